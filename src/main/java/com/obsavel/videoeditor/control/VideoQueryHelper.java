/*
 * Queries the device media store for images, videos or both, and groups the rows into albums
 * through AlbumLoader. queryMediaInFolder is the entry point: it picks the media type, calls
 * queryMediaForType once or twice, and in mixed mode merges video albums into image albums that
 * share a folder path. albumMode is shared static state; it chooses the grouping column in the
 * query and is also passed to AlbumLoader. isVideoFile is a separate check based on the file
 * extension.
 */
package com.obsavel.videoeditor.control;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.obsavel.videoeditor.tool.Album;
import com.obsavel.videoeditor.tool.AlbumLoader;
import com.obsavel.videoeditor.tool.Logger;

import java.util.ArrayList;
import java.util.List;

import org.melvetor.danmaku.helper.SystemUtility;

public class VideoQueryHelper {
    /**
     * A value of 1 groups by bucket_display_name and 0 switches the column to albums. The field is
     * package-visible, so code in this package can change the mode for later queries.
     */
    static int albumMode = 1;
    private static boolean merged;

    public static List<Album> queryMedia(Context context, int mediaType) {
        return queryMediaInFolder(context, mediaType, null, null);
    }

    /**
     * Returns the albums for one media type, or null if the query or the album loading throws. The
     * cursor is closed in either case.
     */
    private static List<Album> queryMediaForType(Context context, int mediaType, String albumName, String folderPath) {
        List<Album> albums = null;
        Cursor cursorMedia = null;
        String src_path = folderPath;
        try {
            Uri uri;
            String where;
            // The cursor handed to AlbumLoader lists the most recently modified files first.
            String sortOrder="date_modified desc" ;
            String videoWhere;
            String imageWhere = MediaStore.Images.Media.DATA + " LIKE  '%.jpg' or " + MediaStore.Images.Media.DATA
                    + " LIKE  '%.jpeg' or " + MediaStore.Images.Media.DATA
                    + " LIKE  '%.png' or " + MediaStore.Images.Media.DATA
                    + " LIKE  '%.bmp'";

                  videoWhere = MediaStore.Video.Media.DATA + " LIKE  '%.mp4' or " + MediaStore.Video.Media.DATA
                    + " LIKE  '%.3gp' or " + MediaStore.Video.Media.DATA + " LIKE  '%.m4v'";
            String media_type;
            String[] selectionArgs = null;
            String column = "bucket_display_name";
            if (albumMode == 0){
                column = "albums";
            }
            // For example, album "Camera" with folder "/sdcard/DCIM/Camera" binds "Camera" and
            // "/sdcard/DCIM/Camera%". The extension ORs sit in parentheses so they stay inside the
            // AND conditions.
            if(albumName!=null){
                // album name and folder prefix are bound as arguments
                imageWhere=column+"=? and "+MediaStore.Images.Media.DATA
                    + " LIKE ? and "
                    + "("+ MediaStore.Images.Media.DATA + " LIKE  '%.jpg' or " + MediaStore.Images.Media.DATA
                    + " LIKE  '%.jpeg' or " + MediaStore.Images.Media.DATA
                    + " LIKE  '%.png' or " + MediaStore.Images.Media.DATA
                    + " LIKE  '%.bmp')";

                    videoWhere = column+"=? and "+MediaStore.Video.Media.DATA
                    + " LIKE ? and "
                    + "("+ MediaStore.Video.Media.DATA + " LIKE  '%.mp4' or " + MediaStore.Video.Media.DATA
                    + " LIKE  '%.3gp' or " + MediaStore.Video.Media.DATA + " LIKE  '%.m4v')";
                selectionArgs = new String[]{albumName, src_path + "%"};
            }
            // Type 0 reads image rows, while types 1 and 2 both read video rows. The media_type
            // label tells AlbumLoader which kind of item to build.
            switch (mediaType) {
                case 0:
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    where = imageWhere;
                    media_type = "image";
                    break;
                case 1:
                case 2:
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    where = videoWhere;
                    media_type = "video";
                    break;
                default:
                    where = "";
                    uri = null;
                    media_type = "";
                    break;
            }
            try {
                long begin3=System.currentTimeMillis();
                cursorMedia = context.getContentResolver().query(uri, null, where, selectionArgs, sortOrder);
                Logger.info("ClipThumbLoad", "queryMediaForType cursor == " + (System.currentTimeMillis() - begin3));
                long begin4=System.currentTimeMillis();
                albums = AlbumLoader.loadAlbums(albumMode,cursorMedia,media_type);
                long end4=System.currentTimeMillis();
                Logger.info("ClipThumbLoad", "queryMediaForType albums == " + (end4 - begin4));
                long begin5=System.currentTimeMillis();
                long end5=System.currentTimeMillis();
                Logger.info("ClipThumbLoad", "queryMediaForType albums it == " + (end5 - begin5));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (cursorMedia != null && !cursorMedia.isClosed()) {
                cursorMedia.close();
            }
        }
        return albums;

    }

    /**
     * Types 0 and 2 return the albums of a single query, type 1 returns images and videos
     * combined, and any other value gives an empty list. queryMedia calls this with no album and
     * no folder, so every album of that type comes back.
     */
    public static List<Album> queryMediaInFolder(Context context, int mediaType, String albumName, String folderPath) {
        List<Album> images = new ArrayList();

        switch (mediaType) {
            case 0:

                images = queryMediaForType(context, mediaType, albumName, folderPath);
                break;
            case 1:

                List<Album> albumImages = queryMediaForType(context, 0, albumName, folderPath);


                // When a folder is given and more than one album comes back, only albums whose
                // folderPath equals folderPath exactly are kept. A single album is kept as it is.
                if (folderPath != null && albumImages.size() > 1) {
                    List<Album> videosList = new ArrayList<>();
                    for (Album m : albumImages) {
                        if (m != null && m.folderPath != null) {
                            if (m.folderPath.equals(folderPath)) {
                                videosList.add(m);
                            }
                        }
                    }
                    albumImages = videosList;
                }


                // Videos are queried as type 2, which reads the same video rows as type 1.
                List<Album> albumVideos = queryMediaForType(context, 2, albumName, folderPath);
                if (folderPath != null && albumVideos.size() > 1) {
                    List<Album> videosList = new ArrayList<>();
                    for (Album m : albumVideos) {
                        if (m != null && m.folderPath != null) {
                            if (m.folderPath.equals(folderPath)) {
                                videosList.add(m);
                            }
                        }
                    }
                    albumVideos = videosList;
                }
                images.addAll(albumImages);
                // Each video album merges into the first image album with the same folder path:
                // its items are appended and sortOrder is set to 1. If no such album exists, the
                // video album is appended as its own entry. For example, image albums A and B plus
                // video albums B and C give A, then B with its videos added, then C.
                for (Album album : albumVideos) {
                    merged = false;
                    for (Album alb : images) {
                        if (alb.folderPath.equals(album.folderPath)) {
                            alb.images.addAll(album.images);
                            merged = true;
                            alb.sortOrder = 1;
                            break;
                        }
                    }
                    if (!merged) {
                        images.add(album);
                    }
                }
                break;
            case 2:
                images = queryMediaForType(context, mediaType, albumName, folderPath);
                break;
        }
        return images;
    }
    /**
     * Null or empty names, and names without a dot, are not videos. Otherwise the text from the
     * last dot on, dot included, decides through SystemUtility.isSupVideoFormatPont; for clip.mp4
     * that text is .mp4.
     */
    public static boolean isVideoFile(String filename){
        boolean isVideoFile=false;
        if(filename==null || filename.equals("")){
            return isVideoFile;
        }
        String fileFormat="";
        int index=filename.lastIndexOf(".");
        if(index!=-1){
            fileFormat=filename.substring(index);
            if(SystemUtility.isSupVideoFormatPont(fileFormat)){
                isVideoFile=true;
            }
        }
        return isVideoFile;

    }
}
