/*
 * Reads and writes rows of the videodetails table through the provider from DbHolder, mapping each
 * row to a VideoItem. Each method opens a database for one query or change and closes it on the
 * normal path. Writes store url in videoName, name in videoPath, thumbnailPath in videoTime, path
 * in videoDate, title in videoSize and position in videoIsMp3; reads use the same mapping by
 * column position.
 */
package com.obsavel.videoeditor.windowmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obsavel.videoeditor.database.DbHolder;

import java.util.ArrayList;
import java.util.List;

public class VideoDao extends DbHolder {

	public VideoDao(Context context) {
		super(context);
	}

	/**
	 * 删除视频item
	 * 
	 * @param path
	 */
	public synchronized void deleteByPath(String path) {
		// Any exception is swallowed, so a failed delete is silent; a path with no row deletes
		// nothing.
		SQLiteDatabase db = null;
		try {
			db = provider.getWritableDatabase();
			db.beginTransaction();
			db.delete("videodetails", "videoPath=?", new String[] { path });
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	public VideoItem getByName(String fileName) {
		SQLiteDatabase db = provider.getDatabase();
		String sql = "select * from  videodetails where videoName=? limit 1";
		// select * relies on column order: index 0 is the id and indexes 1 to 6 follow the write
		// mapping.
		Cursor c = db.rawQuery(sql, new String[] { fileName });
		VideoItem v = new VideoItem();
		// Returns null when no row has that name, so callers must check.
		if (c.moveToFirst()) {
			v.setUrl(c.getString(1));
			v.setName(c.getString(2));
			v.setThumbnailPath(c.getString(3));
			v.setPath(c.getString(4));
			v.setTitle(c.getString(5));
			v.setPosition(c.getInt(6));
			c.close();
			if (db != null) {
				db.close();
			}
			return v;
		} else {
			c.close();
			if (db != null) {
				db.close();
			}
			return null;
		}

	}

	/*
	 * 访问一个记录
	 */
	public synchronized int getIdByPath(String path) {
		// Returns the id of the last matching row, or 0 when none matches.
		int video_id = 0;
		SQLiteDatabase db = provider.getWritableDatabase();

		String sql = "select * from videodetails where videoPath=?";
		Cursor c = db.rawQuery(sql, new String[] { path });
		while (c.moveToNext()) {
			video_id = c.getInt(0);
		}
		c.close();

		if (db != null) {
			db.close();
		}

		return video_id;
	}

	private synchronized void updateRecord(int id, VideoItem vi) {
		SQLiteDatabase db = provider.getWritableDatabase();
		ContentValues cv = new ContentValues();
		// Only videoName and videoPath are rewritten; other columns keep their values.
		cv.put("videoName", vi.getUrl());
		cv.put("videoPath", vi.getName());
		db.update("videodetails", cv, "recordvideo_id=?",
				new String[] { String.valueOf(id) });
		if (db != null) {
			db.close();
		}
	}

	/**
	 * Returns false for a null item or when the update throws, true otherwise, even if no row had
	 * that id.
	 */
	public synchronized boolean updateVideo(int id, VideoItem vi) {
		if (vi == null) {
			return false;
		} else {
			try {
				updateRecord(id, vi);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
	}

	/**
	 * 添加一个视频
	 * 
	 * @param video
	 */

	public synchronized void insertVideo(VideoItem video) {
		SQLiteDatabase db = null;
		try {
			db = provider.getWritableDatabase();
			db.beginTransaction();
			ContentValues cv = new ContentValues();
			cv.put("videoName", video.getUrl());
			cv.put("videoPath", video.getName());
			cv.put("videoTime", video.getThumbnailPath());
			cv.put("videoDate", video.getPath());
			cv.put("videoSize", video.getTitle());
			cv.put("videoIsMp3", video.getPosition());
			db.setTransactionSuccessful();
			// The new row id returned by insert is not used.
			db.insert("videodetails", null, cv);
			if (db != null) {
				db.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Returns an empty list when the table has no rows and null when the query throws.
	 */
	public synchronized List<VideoItem> getAllVideos() {
		try {
			SQLiteDatabase db = provider.getDatabase();
			Cursor c = db.query("videodetails", new String[] {
					"recordvideo_id", "videoName", "videoPath", "videoTime",
					"videoDate", "videoSize", "videoIsMp3" }, null, null, null,
					null, null, null);
			List<VideoItem> videoList = new ArrayList<VideoItem>();
			while (c.moveToNext()) {
				VideoItem v = new VideoItem();
				v.setUrl(c.getString(1));
				v.setName(c.getString(2));
				v.setThumbnailPath(c.getString(3));
				v.setPath(c.getString(4));
				v.setTitle(c.getString(5));
				v.setPosition(c.getInt(6));
				videoList.add(v);
			}
			c.close();
			db.close();
			return videoList;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public synchronized void deleteByName(String fileName) {
		SQLiteDatabase db = null;
		try {
			db = provider.getWritableDatabase();
			db.beginTransaction();
			// Removes every row with that name, not just one; failures are swallowed as in
			// deleteByPath.
			db.delete("videodetails", "videoName=?", new String[] { fileName });
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
}
