/*
 * Manages the "uniplayer" SQLite database at version 2. onCreate builds four tables, and onUpgrade
 * drops three of them and runs onCreate again. The installation table holds at most one value,
 * written by saveInstallation and read by getInstallation. Both share the db field through
 * openDatabase and closeDatabase, and each closes it before returning.
 */
package com.obsavel.videoeditor.activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UniplayerDbHelper extends SQLiteOpenHelper {

	/**
	 * Shared connection for the instance methods; null means closed. openDatabase fills it, and
	 * closeDatabase closes it and sets it back to null.
	 */
	public SQLiteDatabase db = null;
	
	public UniplayerDbHelper(Context context) {
		// Opening an existing database stored at a lower version than 2 runs onUpgrade.
		super(context, "uniplayer", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE  IF NOT EXISTS videoInfoCache"
				+ "(_id INTEGER PRIMARY KEY autoincrement,"
				+ "video_name INTEGER," 
				+ "video_size INTEGER," 
				+ "video_duration TEXT," 
				+ "video_scale TEXT," 
				+ "thumbnail_url TEXT," 
				+ "video_framerate TEXT," 
				+ "video_bitrate TEXT"+ ")");
		db.execSQL("CREATE TABLE  IF NOT EXISTS privateList"
				+ "(_id INTEGER PRIMARY KEY autoincrement,"
				+ "video_name INTEGER," 
				+ "video_size INTEGER," 
				+ "video_namereal TEXT," 
				+ "video_path TEXT," 
				+ "thumbnail_url TEXT," 
				+ "mime_type TEXT" + ")");
		// The likes statement has no "if not exists", so it relies on running only on a fresh
		// database or after onUpgrade has dropped table_likes.
		db.execSQL(getCreateLikesSql());
		db.execSQL(getCreateInstallationSql());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The installation table is not dropped here, and its create statement uses "if not
		// exists", so its stored row survives an upgrade.
		db.execSQL("drop table if exists videoInfoCache");
		db.execSQL("drop table if exists privateList");
		db.execSQL(getDropLikesSql());
		onCreate(db);
	}
	
	private String getCreateInstallationSql() {
		return "create table if not exists installation(id integer primary key autoincrement,installation text)";
	}
	
	private String getDropInstallationSql() {
		return "drop table if exists installation";
	}
	
	public void saveInstallation(String installation) {
		// A null value returns early and leaves any stored row in place.
		if (installation == null) {
			return;
		}
		openDatabase();
		try {
			// Dropping and recreating the table before the insert keeps at most one row, so
			// getInstallation reads the latest saved value.
			db.execSQL(getDropInstallationSql());
			db.execSQL(getCreateInstallationSql());
			ContentValues values = new ContentValues();
			values.put("installation", installation);
			db.insert("installation", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs even after a failure, and closes the shared connection even if the caller had
			// opened it earlier.
			closeDatabase();
		}
	}
	
	public String getInstallation() {
		openDatabase();
		Cursor c = null;
		try {
			c = db.query("installation", null, null, null, null, null, null);
			// Returns the first row's value; an empty table, or a query that throws, ends at the
			// null return below.
			while (c.moveToNext()) {
				String installation = c.getString(c.getColumnIndex("installation"));
				return installation;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally { 
			if (c != null) {
				c.close();
			}
			closeDatabase();
		}
		return null;
	}
	
	private String getCreateLikesSql() {
		return "create table table_likes(id integer primary key autoincrement,videourl text,likestate integer,userid text,videoowner text)";
	}
	private String getDropLikesSql() {
		return "drop table if exists table_likes";
	}
	
	
	public void openDatabase() {
		if (db == null) {
			db = getWritableDatabase();
		}
	}
	
	public void closeDatabase() {
		if (db != null) {
			db.close();
			db = null;
		}
	}
}
