/*
 * Turns a media query cursor into a list of albums, one for each parent folder of the file paths.
 * loadAlbums walks the cursor once and builds an ImageDetailInfo for each usable row. A map keyed
 * by folder path decides whether the row joins an existing Album or starts a new one. A parallel
 * list keeps the albums in the order their folders were first seen. The cursor is closed before
 * returning, so callers must not reuse it.
 */
package com.obsavel.videoeditor.tool;

import android.database.Cursor;

import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumLoader {
    /**
     * 按所在文件夹将cursor中的媒体文件分组为相册，读取完后关闭cursor。
     *
     * @param albumOrAlbums 为0时读取"path"和"albums"列
     * @param cursor        媒体查询结果
     * @param mMediaType    为"image"时不读取时长
     * @return 相册列表，出错时返回已读取的部分
     */
    public static List<Album> loadAlbums(int albumOrAlbums, Cursor cursor, String mMediaType) {
        Map<String, Album> albumMap = new HashMap<String, Album>();
        List<Album> albumList = new ArrayList<Album>();
        String folderPath;
        String colPath = "_data";
        String colName = "bucket_display_name";
        // The path and folder-name columns switch together; any other value keeps _data and
        // bucket_display_name.
        if (albumOrAlbums == 0) {
            colPath = "path";
            colName = "albums";
        }
        // mMediaType must not be null: equals runs before the try, so a null throws before the
        // cursor is closed.
        boolean isImage = mMediaType.equals("image");
        // A null cursor fails inside the try, so the result is just an empty list.
        try {
            if (cursor.moveToFirst()) {
                do {
                    String coverPath = cursor.getString(cursor.getColumnIndex(colPath));
                    // skip entries without a directory or with an empty file
                    if (coverPath.indexOf("/") == -1 || FileUtil.getFileSize(coverPath) <= 0) {
                        // continue inside do-while still evaluates moveToNext, so a skipped row
                        // only advances the cursor.
                        continue;
                    }

                    int bucketId = cursor.getInt(cursor.getColumnIndex("_id"));
                    String name = cursor.getString(cursor.getColumnIndex(colName));
                    String displayName = cursor.getString(cursor.getColumnIndex("_display_name"));
                    long dateAdded = 0;
                    // date_added is optional: a missing column is logged and the value stays 0,
                    // which falls back to date_modified; that read uses getColumnIndexOrThrow
                    // outside this inner try, so its absence ends the whole scan.
                    try {
                        dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow("date_added"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (dateAdded == 0) {
                        dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow("date_modified"));
                    }
                    if (displayName == null) {
                        displayName = "";
                    }
                    long duration = 0;
                    if (!isImage) {
                        duration = cursor.getLong(cursor.getColumnIndexOrThrow("duration"));
                    }
                    ImageDetailInfo imageDetailInfo = new ImageDetailInfo();

                    // The row id goes into width, the added (or modified) time into dateModified,
                    // and the duration, 0 for images, into dateAdded.
                    imageDetailInfo.width = bucketId;
                    imageDetailInfo.path = coverPath;
                    imageDetailInfo.dateModified = dateAdded;
                    imageDetailInfo.dateAdded = duration;
                    imageDetailInfo.mimeType = displayName == null ? "" : displayName;
                    imageDetailInfo.title = TimeUtil.formatDateFromSeconds(dateAdded);
                    // The folder is everything before the last slash, e.g.
                    // /sdcard/DCIM/Camera/a.jpg gives /sdcard/DCIM/Camera; the earlier indexOf
                    // check guarantees a slash exists.
                    folderPath = coverPath.substring(0, coverPath.lastIndexOf("/"));
                    // The first row seen for a folder supplies the album's id, name and cover
                    // path; later rows only raise count and append to images.
                    if (albumMap.containsKey(folderPath)) {
                        Album album = albumMap.get(folderPath);
                        album.count += 1;
                        album.images.add(imageDetailInfo);
                    } else {
                        Album album = new Album();
                        album.bucketId = bucketId;
                        album.name = name;
                        album.count += 1;
                        album.folderPath = folderPath;
                        album.coverPath = coverPath;

                        List<ImageDetailInfo> images = new ArrayList<ImageDetailInfo>();
                        images.add(imageDetailInfo);
                        album.images = images;
                        albumMap.put(folderPath, album);
                        albumList.add(album);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            // Clearing the map drops only the lookup entries; the Album objects stay reachable
            // through albumList.
            albumMap.clear();
        }
        return albumList;
    }
}
