/*
 * Persists video records in the myvideo_prj table, converting rows to and from VideoInfo. Each
 * method opens a handle from the VideoShowDbHelper, runs one statement or query, and closes the
 * handle before returning on the normal path. Row reads fill an empty video_name from the file
 * name in file_path, and listPage drops entries that FileUtil.isHiddenName marks as hidden.
 * VideoManager sets videoId to getMaxId() + 1 before calling insert.
 */
package app.video.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obsavel.videoeditor.database.VideoShowDbHelper;
import com.obsavel.videoeditor.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class VideoDao {
	
	private VideoShowDbHelper dbHelper;
	
	public VideoDao(Context context) {
		dbHelper = new VideoShowDbHelper(context);
	}

	public void insert(VideoInfo v) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// A videoId of 0 leaves video_id out of the column list so the table supplies it. A
		// non-zero id, as VideoManager.add always sets, is written explicitly.
		if(v.videoId == 0) {
			db.execSQL("insert into myvideo_prj(file_path, file_size, video_name, show_time, video_duration, is_show_name, video_new_name,video_ordinal) values(?,?,?,?,?,?,?,?)", new Object[]{ v.filePath, v.fileSize, v.videoName, v.showTime, v.videoDuration, v.isShowName, v.newName, v.ordinal });
		} else {
			db.execSQL("insert into myvideo_prj(video_id, file_path, file_size, video_name, show_time, video_duration, is_show_name, video_new_name,video_ordinal) values(?,?,?,?,?,?,?,?,?)", new Object[]{ v.videoId, v.filePath, v.fileSize, v.videoName, v.showTime, v.videoDuration, v.isShowName, v.newName, v.ordinal });
		}
		
		
		if(db != null) {
			db.close();
		}
	}
	
	public void update(VideoInfo v) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Rewrites all stored columns of the row whose video_id matches. isSelect and adType are
		// not stored.
		db.execSQL("update myvideo_prj set file_path=?,file_size=?,video_name=?,show_time=?,video_duration=?,is_show_name=?,video_new_name=?,video_ordinal=? where video_id=?", 
					new Object[] { v.filePath, v.fileSize, v.videoName, v.showTime, v.videoDuration, v.isShowName, v.newName, v.ordinal, v.videoId });
		if(db != null) {
			db.close();
		}
	}
	
	/**
	 * Removes every row whose file_path equals the argument exactly, which may be more than one
	 * row.
	 */
	public void deleteByPath(String filePath) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("delete from myvideo_prj where file_path=?", new Object[] { filePath });
		if(db != null) {
			db.close();
		}
	}
	
	public void deleteById(Integer id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("delete from myvideo_prj where video_id=?", new Object[] { id });
		if(db != null) {
			db.close();
		}
	}
	
	/**
	 * Builds a quoted id list like "('3','7')" and appends it directly after "in", so all listed
	 * videos go in one statement. An empty list yields "()".
	 */
	public void deleteByIds(List<VideoInfo> videos) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		StringBuilder sb = new StringBuilder();
		sb.append("(");
		boolean isFirst = true;
		for(VideoInfo v : videos) {
			if(isFirst) {
				isFirst = false;
				sb.append("'");
				sb.append(v.videoId);
				sb.append("'");
			} else {
				sb.append(",'");
				sb.append(v.videoId);
				sb.append("'");
			}
		}
		sb.append(")");
		db.execSQL("delete from myvideo_prj where video_id in" + sb.toString());
		if(db != null) {
			db.close();
		}
	}
	
	/**
	 * Returns the row with the given video_new_name and the highest video_ordinal, or null when
	 * none match.
	 */
	public VideoInfo findByNewName(String newName) {
		SQLiteDatabase db = dbHelper.getDatabase();
		Cursor cursor = db.rawQuery("select * from myvideo_prj where video_new_name=? order by video_ordinal desc limit 1", new String[]{newName} );
		// The entity is built first and set to null on the no-row path, so one close sequence
		// below serves both outcomes.
		VideoInfo v = new VideoInfo();;
		if(cursor.moveToFirst()) {
			v.videoId = cursor.getInt(cursor.getColumnIndex("video_id"));
			v.filePath = cursor.getString(cursor.getColumnIndex("file_path"));
			v.fileSize = cursor.getString(cursor.getColumnIndex("file_size"));
			v.videoName = cursor.getString(cursor.getColumnIndex("video_name"));
			if(TextUtils.isEmpty(v.videoName)) {
				try {
					// "/movies/trip.mp4" gives "trip". A null path, a path with no '.', or a '.'
					// before the last '/' throws inside substring, and the exception is caught,
					// leaving videoName unchanged.
					v.videoName = v.filePath.substring(v.filePath.lastIndexOf("/") + 1, v.filePath.lastIndexOf("."));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			v.showTime = cursor.getLong(cursor.getColumnIndex("show_time"));
			v.videoDuration = cursor.getString(cursor.getColumnIndex("video_duration"));
			v.isShowName = cursor.getInt(cursor.getColumnIndex("is_show_name"));
			v.newName = cursor.getString(cursor.getColumnIndex("video_new_name"));
			v.ordinal = cursor.getInt(cursor.getColumnIndex("video_ordinal"));
		} else {
			v = null;
		}
		cursor.close();
		if(db != null) {
			db.close();
		}
		
		return v;
	}
	
	public List<VideoInfo> listPage(int page, int size) {
		List<VideoInfo> videos = new ArrayList<VideoInfo>();
		SQLiteDatabase db = dbHelper.getDatabase();
		// page is the row offset, not a page number. For example, page 0 and size 10 return up to
		// the 10 videos with the latest show_time.
		Cursor cursor = db.rawQuery("select * from myvideo_prj order by show_time desc limit ?,?", new String[]{ String.valueOf(page), String.valueOf(size) } );
		while(cursor.moveToNext()) {
			VideoInfo v = new VideoInfo();
			v.videoId = cursor.getInt(cursor.getColumnIndex("video_id"));
			v.filePath = cursor.getString(cursor.getColumnIndex("file_path"));
			v.fileSize = cursor.getString(cursor.getColumnIndex("file_size"));
			v.videoName = cursor.getString(cursor.getColumnIndex("video_name"));
			if(TextUtils.isEmpty(v.videoName)) {
				try {
					v.videoName = v.filePath.substring(v.filePath.lastIndexOf("/") + 1, v.filePath.lastIndexOf("."));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			v.showTime = cursor.getLong(cursor.getColumnIndex("show_time"));
			v.videoDuration = cursor.getString(cursor.getColumnIndex("video_duration"));
			v.isShowName = cursor.getInt(cursor.getColumnIndex("is_show_name"));
			v.newName = cursor.getString(cursor.getColumnIndex("video_new_name"));
			v.ordinal = cursor.getInt(cursor.getColumnIndex("video_ordinal"));
			
			// Filtering happens after the limit, so a page may contain fewer than size videos.
			if(!FileUtil.isHiddenName(v.videoName)){
				videos.add(v);
			}
		}
		cursor.close();
		if(db != null) {
			db.close();
		}
		return videos;
	}
	
	/**
	 * Returns the largest video_id, or 0 if any exception is thrown. VideoManager.add adds 1 to
	 * this value to pick the next id.
	 */
	public int getMaxId() {
		try {
			SQLiteDatabase db = dbHelper.getDatabase();
			Cursor cursor = db.rawQuery("select max(video_id) from myvideo_prj", null);
			cursor.moveToFirst();
			int id = cursor.getInt(0);
			cursor.close();
			if(db != null) {
				db.close();
			}
			return id;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Counts all rows, including those listPage skips as hidden.
	 */
	public int count() {
		SQLiteDatabase db = dbHelper.getDatabase();
		Cursor cursor = db.rawQuery("select count(*) from myvideo_prj", null);
		cursor.moveToFirst();
		int c = cursor.getInt(0);
		cursor.close();
		if(db != null) {
			db.close();
		}
		return c;
	}

	
}
