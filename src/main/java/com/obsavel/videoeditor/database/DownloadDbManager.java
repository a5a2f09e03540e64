/*
 * Creates the image cache directory when external storage is mounted, and closes a SQLite helper
 * held in a static field under a shared lock. initStoragePath only sets storagePath; closeDatabase
 * works only on the helper instance.
 */
package com.obsavel.videoeditor.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.obsavel.videoeditor.common.FileManager;
import com.obsavel.videoeditor.util.FileUtil;

public class DownloadDbManager {
	/**
	 * Stays empty unless initStoragePath ran while external storage was mounted.
	 */
	public static String storagePath = "";
	private static OpenHelper instance;
	/**
	 * Zero-length array serving only as the monitor that closeDatabase synchronizes on.
	 */
	public static final byte[] lock = new byte[0];

	public static void initStoragePath(final Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			storagePath = FileManager.getImageCacheDir();
			FileUtil.createDir(storagePath);
		}
	}

	public static void closeDatabase() {
		synchronized (lock) {
			if (instance != null) {
				try {
					// Any failure while closing is swallowed, so callers never see it.
					instance.close();
				} catch (Exception ignored) {
				}
			}

		}
	}

	private static class OpenHelper extends SQLiteOpenHelper {

		protected OpenHelper() {
			super(null, null, 0, (SQLiteDatabase.OpenParams) null);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

}
