/*
 * Keeps a per-song music history in the music_history table of the shared VideoShowUserDB
 * database. saveMusic writes one MusicInfo as a row keyed by song_id, updating the existing row
 * for that key or inserting a new one, and listMusic reads pages back newest first by last_time.
 * toContentValues and toMusicInfo map between MusicInfo fields and columns in both directions.
 * Every public call opens its own connection through the inherited openDatabase and releases it
 * with closeResources.
 */
package com.obsavel.videoeditor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.obsavel.videoeditor.entity.MusicInfo;
import com.obsavel.videoeditor.tool.Prefs;
import com.obsavel.videoeditor.util.EaseUtils;
import com.obsavel.videoeditor.util.PathKeyUtil;

import java.util.ArrayList;
import java.util.Locale;

public class MusicHistoryDao extends VideoShowDbHelper {

	public MusicHistoryDao(Context context) {
		super(context);
	}

	public void saveMusic(MusicInfo info) {
		SQLiteDatabase db = getWritableDatabase();
		String selectSql = String.format("select * from %s where song_id=?",
				"music_history");
		// The lookup key must equal the song_id that toContentValues writes: both use info.songId,
		// or when it is 0 derive one from info.path with PathKeyUtil.getSongId.
		String songIdArg = "";
		if (info.songId == 0) {
			songIdArg = String.valueOf(PathKeyUtil.getSongId(info.path));
		} else {
			songIdArg = String.valueOf(info.songId);
		}
		Cursor c = null;
		try {
			try {
				c = db.rawQuery(selectSql, new String[] { songIdArg });
			} catch (SQLiteException e) {
				// 表不存在时先建表再查询
				db.execSQL(Prefs.getProperty("music_history"));
				// Retried once after the music_history DDL from Prefs has run; a second failure
				// falls to the outer catch.
				c = db.rawQuery(selectSql, new String[] { songIdArg });
			}
			ContentValues contentValues = toContentValues(info);
			// A row with the same song_id is overwritten in place, so saving the same song twice
			// keeps one history entry; otherwise a new row is inserted.
			if (c.getCount() > 0) {
				c.moveToFirst();
				db.update("music_history", contentValues,
						" song_id = ? ", new String[] { contentValues.get("song_id") + "" });
			} else {
				db.insert("music_history", null, contentValues);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeResources(db, c);
		}
	}

	/**
	 * i is the row offset and j the page size; an editor_mode of "editor_mode_easy" limits results
	 * to rows with a non-empty music_time_stamp. A null editor_mode or a failed query is caught
	 * and yields an empty list.
	 */
	public ArrayList<MusicInfo> listMusic(int i, int j, String editor_mode) {
		ArrayList<MusicInfo> datas = new ArrayList<MusicInfo>();
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = getDatabase();
			String selectSql = "";
			if (editor_mode.equalsIgnoreCase("editor_mode_easy")) {
				selectSql = String
						.format(Locale.US,
								"select * from %s where "
										+ "(music_time_stamp is not null and music_time_stamp <> '') "
										+ "order by %s desc limit %d,%d",
								"music_history", "last_time", i, j);
			} else {
				// With i = 20 and j = 10 this reads "limit 20,10": skip the 20 newest rows and
				// return the next 10. Locale.US keeps the numbers in ASCII digits that SQL can
				// parse.
				selectSql = String.format(Locale.US,
					"select * from %s order by %s desc limit %d,%d",
					"music_history", "last_time", i, j);
			}
			c = db.rawQuery(selectSql, null);
			for (int m = 0; m < c.getCount(); m++) {
				c.moveToPosition(m);
				datas.add(toMusicInfo(c));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeResources(db, c);
		}
		return datas;
	}

	private ContentValues toContentValues(MusicInfo musicInfo) {
		ContentValues values = new ContentValues();
		values.put("name", musicInfo.name);
		values.put("artist", musicInfo.artist);
		values.put("time", musicInfo.time);
		values.put("duration", musicInfo.duration);
		values.put("album_artist", musicInfo.albumArtist);
		values.put("express", musicInfo.express);
		values.put("music_name", musicInfo.musicName);
		values.put("music_express", musicInfo.musicExpress);
		if (musicInfo.songId == 0) {
			values.put("song_id", PathKeyUtil.getSongId(musicInfo.path));
		} else {
			values.put("song_id", musicInfo.songId);
		}
		values.put("album_id", musicInfo.albumId);
		values.put("path", musicInfo.path);
		values.put("type", musicInfo.type ? 1 : 0);
		// isplay is always stored as 0, whatever the MusicInfo holds.
		values.put("isplay", 0);
		values.put("file_state", musicInfo.fileState);
		values.put("last_time", musicInfo.last_time);
		values.put("music_time_stamp", musicInfo.musicTimeStamp);
		return values;
	}

	private MusicInfo toMusicInfo(Cursor c) {
		MusicInfo data = new MusicInfo();
		data.name = c.getString(c.getColumnIndex("name"));
		data.artist = c.getString(c.getColumnIndex("artist"));
		data.time = c.getString(c.getColumnIndex("time"));
		data.duration = c.getInt(c.getColumnIndex("duration"));
		data.albumArtist = c.getString(c.getColumnIndex("album_artist"));
		data.express = c.getString(c.getColumnIndex("express"));
		data.musicName = c.getString(c.getColumnIndex("music_name"));
		data.musicExpress = c.getString(c.getColumnIndex("music_express"));
		// song_id is read as text and parsed only when EaseUtils.isInteger accepts it; anything
		// else becomes 0.
		String songIdStr = c.getString(c.getColumnIndex("song_id"));
		if (EaseUtils.isInteger(songIdStr)) {
			data.songId = Long.parseLong(songIdStr);
		} else {
			data.songId = 0;
		}
		data.albumId = c.getLong(c.getColumnIndex("album_id"));
		data.path = c.getString(c.getColumnIndex("path"));
		data.type = c.getInt(c.getColumnIndex("type")) == 0 ? false : true;
		data.isplay = c.getInt(c.getColumnIndex("isplay")) == 0 ? false : true;
		data.fileState = c.getInt(c.getColumnIndex("file_state"));
		data.last_time = c.getLong(c.getColumnIndex("last_time"));
		data.musicTimeStamp = c.getString(c.getColumnIndex("music_time_stamp"));
		return data;
	}

}
