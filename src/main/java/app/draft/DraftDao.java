/*
 * Reads and writes draft project records in the drafbox_prj table, converting each row to or from
 * a DraftEntity. On the normal path, every method gets a database handle from the helper, runs one
 * statement or query, and closes the handle before returning, so no connection is kept between
 * calls. The three methods that build entities fill a blank draf_name from the file name in
 * file_path. listPage also leaves out drafts whose names FileUtil.isHiddenName flags.
 */
package app.draft;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obsavel.videoeditor.database.VideoShowDbHelper;
import com.obsavel.videoeditor.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class DraftDao {
	
	/**
	 * Created once in the constructor. Each method asks it for a fresh handle and closes that
	 * handle itself.
	 */
	private VideoShowDbHelper dbHelper;
	
	public DraftDao(Context context) {
		dbHelper = new VideoShowDbHelper(context);
	}

	public void insert(DraftEntity de) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// A draftId of 0 means no id was chosen, so draf_id is left out of the column list and the
		// table supplies it. Any other value is written as the row's id.
		if(de.draftId == 0) {
			db.execSQL("insert into drafbox_prj(file_path, draf_name, editor_time, show_pic_path,show_time,show_duration,is_show_name,ordinal,ordinal_name) values(?,?,?,?,?,?,?,?,?)", new Object[]{ de.filePath, de.drafName, de.editorTime, de.showPicPath, de.showTime, de.drafDuration, de.isShowName, de.ordinal, de.ordinalName });
		} else {
			db.execSQL("insert into drafbox_prj(draf_id, file_path, draf_name, editor_time, show_pic_path,show_time,show_duration,is_show_name,ordinal,ordinal_name) values(?,?,?,?,?,?,?,?,?,?)", new Object[]{ de.draftId, de.filePath, de.drafName, de.editorTime, de.showPicPath, de.showTime, de.drafDuration, de.isShowName, de.ordinal, de.ordinalName });
		}
		// Closing after each write means the next call reopens the database through the helper.
		if(db != null) {
			db.close();
		}
	}
	
	/**
	 * Overwrites every stored column of the row whose draf_id equals de.draftId. If no row has
	 * that id, the statement changes nothing and raises no error.
	 */
	public void update(DraftEntity de) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("update drafbox_prj set file_path=?,draf_name=?,editor_time=?,show_pic_path=?,show_time=?,show_duration=?,is_show_name=?,ordinal=?,ordinal_name=? where draf_id=?",
				new Object[]{ de.filePath, de.drafName, de.editorTime, de.showPicPath,
						 de.showTime, de.drafDuration, de.isShowName, 
						 de.ordinal, de.ordinalName, de.draftId });
		if(db != null) {
			db.close();
		}
	}

	/**
	 * Returns the draft whose draf_name or ordinal_name equals name. When several rows match, the
	 * one with the largest ordinal wins. Returns null when none match.
	 */
	public DraftEntity findByNameOrOrdinal(String name) {
		SQLiteDatabase db = dbHelper.getDatabase();
		Cursor cursor = db.rawQuery("select * from drafbox_prj where draf_name = ? or ordinal_name=? order by ordinal desc limit 1", new String[]{ name, name} );
		if(cursor.moveToFirst()) {
			DraftEntity v = new DraftEntity();
			v.draftId = cursor.getInt(cursor.getColumnIndex("draf_id"));
			v.filePath = cursor.getString(cursor.getColumnIndex("file_path"));
			v.drafName = cursor.getString(cursor.getColumnIndex("draf_name"));
			// A stored name that is null or empty is replaced by the file name taken from
			// file_path.
			if(TextUtils.isEmpty(v.drafName)) {
				try {
					// Takes the text between the last '/' and the last '.', so
					// "/data/drafts/clip1.xml" gives "clip1". A null path, a path with no '.', or
					// a '.' before the last '/' makes this throw, which is caught and leaves
					// drafName as it was read.
					v.drafName = v.filePath.substring(v.filePath.lastIndexOf("/") + 1, v.filePath.lastIndexOf("."));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			v.editorTime = cursor.getLong(cursor.getColumnIndex("editor_time"));
			v.showPicPath = cursor.getString(cursor.getColumnIndex("show_pic_path"));
			v.showTime = cursor.getLong(cursor.getColumnIndex("show_time"));
			v.drafDuration = cursor.getInt(cursor.getColumnIndex("show_duration"));
			v.isShowName = cursor.getInt(cursor.getColumnIndex("is_show_name"));
			v.ordinal = cursor.getInt(cursor.getColumnIndex("ordinal"));
			v.ordinalName = cursor.getString(cursor.getColumnIndex("ordinal_name"));
			// The cursor and database are closed on both the match and no-match paths before
			// returning.
			cursor.close();
			if(db != null) {
				db.close();
			}
			return v;
		} 
		cursor.close();
		if(db != null) {
			db.close();
		}
		return null;
	}
	
	public void deleteById(Integer id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("delete from drafbox_prj where draf_id=?", new Object[] { id });
		if(db != null) {
			db.close();
		}
	}
	
	/**
	 * Deletes all listed drafts in one statement by joining their ids into a quoted list appended
	 * straight after "in". For example, ids 3 and 7 give "('3','7')" and an empty list gives "()".
	 */
	public void deleteByIds(List<DraftEntity> drafts) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		StringBuilder sb = new StringBuilder();
		sb.append("(");
		boolean isFirst = true;
		for(DraftEntity de : drafts) {
			if(isFirst) {
				isFirst = false;
				sb.append("'");
				sb.append(de.draftId);
				sb.append("'");
			} else {
				sb.append(",'");
				sb.append(de.draftId);
				sb.append("'");
			}
		}
		sb.append(")");
		db.execSQL("delete from drafbox_prj where draf_id in" + sb.toString());
		if(db != null) {
			db.close();
		}
	}

	/**
	 * Same lookup as findByNameOrOrdinal but matching draf_name only, so a row that matches only
	 * through ordinal_name is not returned.
	 */
	public DraftEntity findByName(String name) {
		SQLiteDatabase db = dbHelper.getDatabase();
		Cursor cursor = db.rawQuery("select * from drafbox_prj where draf_name = ? order by ordinal desc limit 1", new String[]{ name } );
		if(cursor.moveToFirst()) {
			DraftEntity v = new DraftEntity();
			v.draftId = cursor.getInt(cursor.getColumnIndex("draf_id"));
			v.filePath = cursor.getString(cursor.getColumnIndex("file_path"));
			v.drafName = cursor.getString(cursor.getColumnIndex("draf_name"));
			if(TextUtils.isEmpty(v.drafName)) {
				try {
					v.drafName = v.filePath.substring(v.filePath.lastIndexOf("/") + 1, v.filePath.lastIndexOf("."));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			v.editorTime = cursor.getLong(cursor.getColumnIndex("editor_time"));
			v.showPicPath = cursor.getString(cursor.getColumnIndex("show_pic_path"));
			v.showTime = cursor.getLong(cursor.getColumnIndex("show_time"));
			v.drafDuration = cursor.getInt(cursor.getColumnIndex("show_duration"));
			v.isShowName = cursor.getInt(cursor.getColumnIndex("is_show_name"));
			v.ordinal = cursor.getInt(cursor.getColumnIndex("ordinal"));
			v.ordinalName = cursor.getString(cursor.getColumnIndex("ordinal_name"));
			cursor.close();
			if(db != null) {
				db.close();
			}
			return v;
		} 
		cursor.close();
		if(db != null) {
			db.close();
		}
		return null;
	}
	
	/**
	 * Returns the largest draf_id. Any exception during the open or the query is printed and 0 is
	 * returned.
	 */
	public int getMaxId() {
		try {
			SQLiteDatabase db = dbHelper.getDatabase();
			Cursor cursor = db.rawQuery("select max(draf_id) from drafbox_prj", null);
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
	 * page is bound as the row offset of "limit offset,count", not as a page index. For example,
	 * page 20 and size 10 skip the 20 drafts with the latest show_time and read the next 10.
	 */
	public List<DraftEntity> listPage(int page, int size) {
		List<DraftEntity> drafts = new ArrayList<DraftEntity>();
		SQLiteDatabase db = dbHelper.getDatabase();
		Cursor cursor = db.rawQuery("select * from drafbox_prj order by show_time desc limit ?,?", new String[]{ String.valueOf(page), String.valueOf(size) } );
		while(cursor.moveToNext()) {
			DraftEntity v = new DraftEntity();
			v.draftId = cursor.getInt(cursor.getColumnIndex("draf_id"));
			v.filePath = cursor.getString(cursor.getColumnIndex("file_path"));
			v.drafName = cursor.getString(cursor.getColumnIndex("draf_name"));
			if(TextUtils.isEmpty(v.drafName)) {
				try {
					v.drafName = v.filePath.substring(v.filePath.lastIndexOf("/") + 1, v.filePath.lastIndexOf("."));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			v.editorTime = cursor.getLong(cursor.getColumnIndex("editor_time"));
			v.showPicPath = cursor.getString(cursor.getColumnIndex("show_pic_path"));
			v.showTime = cursor.getLong(cursor.getColumnIndex("show_time"));
			
			v.drafDuration = cursor.getInt(cursor.getColumnIndex("show_duration"));
			v.isShowName = cursor.getInt(cursor.getColumnIndex("is_show_name"));
			v.ordinal = cursor.getInt(cursor.getColumnIndex("ordinal"));
			v.ordinalName = cursor.getString(cursor.getColumnIndex("ordinal_name"));
			// Hidden names are filtered after the limit is applied, so a page can hold fewer than
			// size drafts even when more rows exist.
			if(!FileUtil.isHiddenName(v.drafName)){
				drafts.add(v);
			}
		}
		cursor.close();
		if(db != null) {
			db.close();
		}
		return drafts;
	}
	
	/**
	 * Counts every row, including drafts that listPage would skip as hidden.
	 */
	public int count() {
		SQLiteDatabase db = dbHelper.getDatabase();
		Cursor cursor = db.rawQuery("select count(*) from drafbox_prj", null);
		cursor.moveToFirst();
		int c = cursor.getInt(0);
		cursor.close();
		if(db != null) {
			db.close();
		}
		return c;
	}
}
