/*
 * Reads and writes download records in the filedownlog table through the provider inherited from
 * DbHolder. Each synchronized method fetches its own handle, wraps its work in a transaction and
 * closes the handle in finally. Reads turn rows into SiteInfoBean or Material objects by column
 * position or by column name. saveSiteInfo writes with INSERT OR REPLACE, and for beans with a
 * nonzero category it first takes a new id from getMaxMaterialId on the same handle.
 * getSiteInfoMap also rebuilds the application's downloaded-id collection as a side effect.
 */
package com.obsavel.videoeditor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.tool.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The provider field comes from DbHolder, and every query below goes through it.
 */
public class FileDownloadDao extends DbHolder {

	public FileDownloadDao(Context context) {
		super(context);
	}

	// load all download records from filedownlog
	public synchronized Hashtable<String, SiteInfoBean> getSiteInfoMap() {
		// Hashtable rejects null keys and values, which is why the giphy id is normalized before
		// the put below.
		Hashtable<String, SiteInfoBean> hashtable = new Hashtable<String, SiteInfoBean>();
		// Cleared first and filled again inside the loop; if the query fails partway, null is
		// returned and the collection stays cleared or only partly rebuilt.
		VideoEditorApplication.getInstance().getDownloadedMaterialIds().clear();
		Cursor cursor = null;
		SQLiteDatabase sqLiteDatabase = null;
		try {
			sqLiteDatabase = provider.getDatabase();
			sqLiteDatabase.beginTransaction();
			cursor = sqLiteDatabase.query("filedownlog",
					new String[] { "downpath", "savepath", "icon", "savename",
							"material_name", "material_id", "music_id",
							"material_type", "material_vercode",
							"material_price", "material_paper", "material_tag",
							"material_detail", "material_pub_time",
							"material_is_new", "material_pic", "material_sort",
							"filesize", "downlength", "downstate",
							"downstateheader", "is_first_url", "log_id",
							"material_giphy" }, null, null, null, null, null,
					null);
			// Rows are walked by count from the first position; with zero rows the loop body never
			// runs and an empty map is returned.
			int count = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				SiteInfoBean bean = new SiteInfoBean();
				bean.zipUrl = cursor.getString(0);
				bean.sFilePath = cursor.getString(1);
				bean.materialIcon = cursor.getString(2);
				bean.sFileName = cursor.getString(3);
				bean.materialName = cursor.getString(4);
				// The integer column becomes a string id, so a stored 42 becomes "42", matching
				// the string keys used below.
				bean.materialID = cursor.getInt(5) + "";
				bean.musicID = cursor.getInt(6);
				bean.materialType = cursor.getInt(7);
				bean.materialVerCode = cursor.getInt(8);
				bean.materialPrice = cursor.getDouble(9);
				bean.materialPaper = cursor.getString(10);
				bean.materialTag = cursor.getString(11);
				bean.materialDetail = cursor.getString(12);
				bean.materialPubTime = cursor.getString(13);
				bean.materialIsNew = cursor.getInt(14);
				bean.materialPic = cursor.getString(15);
				bean.materialSort = cursor.getInt(16);
				bean.fileSize = cursor.getInt(17);
				bean.downloadLength = cursor.getInt(18);
				bean.state = cursor.getInt(19);
				bean.downloadstateHeader = cursor.getInt(20);
				bean.isFirstUrl = cursor.getInt(21);
				bean.logId = cursor.getString(22);
				// Guarded on its own so that a failure on this one column only blanks the giphy id
				// instead of aborting the whole load.
				try {
					bean.materialGiphyId = cursor.getString(23);
				} catch (Exception e) {
					bean.materialGiphyId = "";
					e.printStackTrace();
				}

				// A NULL column becomes an empty string, so the map key and the collection entry
				// below are not null.
				if (bean.materialGiphyId == null) {
					bean.materialGiphyId = "";
				}
				// states 0 and -1 are reported as state 1
				if (bean.state == 0 || bean.state == -1) {
					bean.state = 1;
				}
				// Type 12 rows are keyed by giphy id and all others by material id; a later row
				// with the same key overwrites the earlier one.
				hashtable.put(bean.materialType != 12 ? bean.materialID
						: bean.materialGiphyId, bean);
				// Picks the id by materialCategory rather than materialType, unlike the map key;
				// the contains check keeps each id in the collection once.
				if (!VideoEditorApplication.getInstance().getDownloadedMaterialIds()
						.contains(
								bean.materialCategory == 0 ? bean.materialID
										: bean.materialGiphyId)) {
					VideoEditorApplication
							.getInstance()
							.getDownloadedMaterialIds()
							.add(bean.materialCategory == 0 ? bean.materialID
									: bean.materialGiphyId);
				}

				cursor.moveToNext();
			}
			sqLiteDatabase.setTransactionSuccessful();
			sqLiteDatabase.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure yields null rather than a partial map, so callers must handle null.
			return null;
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Closed on both the success and the failure path.
			if (sqLiteDatabase != null)
				sqLiteDatabase.close();
		}
		return hashtable;
	}

	// select material by material_id from filedownlog
	public synchronized SiteInfoBean getSiteInfo(int material_id) {
		Cursor cursor = null;
		SQLiteDatabase sqLiteDatabase = null;
		try {
			sqLiteDatabase = provider.getDatabase();
			sqLiteDatabase.beginTransaction();
			// The column order differs from getSiteInfoMap, so the indexes below belong to this
			// projection only; adding a column means shifting them.
			cursor = sqLiteDatabase.query("filedownlog",
					new String[] { "downpath", "savepath", "icon", "savename",
							"material_name", "material_id", "music_id",
							"material_type", "material_vercode", "filesize",
							"downlength", "downstate", "downstateheader",
							"is_first_url", "log_id", "music_time_stamp",
							"is_music", "is_pro" }, "material_id = ?",
					new String[] { String.valueOf(material_id) }, null, null,
					null, null);
			Logger.error("FileDownLoadDB", "cursor.getCount()" + cursor.getCount());
			// No matching row closes the transaction normally and returns null, the same value the
			// exception path gives, so callers cannot tell the two apart.
			if(cursor.getCount()==0){
				sqLiteDatabase.setTransactionSuccessful();
				sqLiteDatabase.endTransaction();
				return null;
			}
			SiteInfoBean bean = new SiteInfoBean();
			// If several rows share the material_id, only the first one returned is used.
			cursor.moveToFirst();
			bean.zipUrl = cursor.getString(0);
			bean.sFilePath = cursor.getString(1);
			bean.materialIcon = cursor.getString(2);
			bean.sFileName = cursor.getString(3);
			bean.materialName = cursor.getString(4);
			bean.materialID = cursor.getInt(5) + "";
			bean.musicID = cursor.getInt(6);
			bean.materialType = cursor.getInt(7);
			bean.materialVerCode = cursor.getInt(8);
			bean.fileSize = cursor.getInt(9);
			bean.downloadLength = cursor.getInt(10);
			bean.state = cursor.getInt(11);
			bean.downloadstateHeader = cursor.getInt(12);
			bean.isFirstUrl = cursor.getInt(13);
			bean.logId = cursor.getString(14);
			bean.music_timeStamp = cursor.getString(15);
			bean.is_music = cursor.getInt(16);
			// Price, paper, tag, detail and giphy id are not read here, so they keep whatever the
			// new SiteInfoBean holds.
			bean.is_pro = cursor.getInt(17);

			sqLiteDatabase.setTransactionSuccessful();
			sqLiteDatabase.endTransaction();
			return bean;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (sqLiteDatabase != null)
				sqLiteDatabase.close();
		}

	}

	// select finished downloads of the given material type from filedownlog
	public synchronized List<Material> getMaterialsByType(int materialType) {
		List<Material> materials = new ArrayList<Material>();
		Cursor cursor = null;
		SQLiteDatabase sqLiteDatabase = null;
		try {
			sqLiteDatabase = provider.getDatabase();
			sqLiteDatabase.beginTransaction();
			// Only rows whose downstate equals 3 are returned, with the highest material_sort
			// first.
			cursor = sqLiteDatabase.query("filedownlog",
					new String[] { "material_sort", "material_id",
							"music_id", "icon", "material_name",
							"material_type", "material_vercode",
							"material_price", "material_pub_time",
							"material_is_new", "material_paper", "material_tag",
							"material_detail", "material_pic",
							"savepath", "music_time_stamp", "is_music",
							"is_pro" }, "material_type=? and downstate=? ",
					new String[] { materialType + "", "3" }, null, null,
					"material_sort desc", null);
			int count = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				Material m = new Material();
				m.setMaterial_sort(cursor.getInt(0));
				m.setId(cursor.getInt(1));
				m.setMusic_id(cursor.getInt(2));
				m.setMaterial_icon(cursor.getString(3));
				m.setMaterial_name(cursor.getString(4));
				m.setMaterial_type(cursor.getInt(5));
				m.setVer_code(cursor.getInt(6));
				// The price is read as a float, narrowing the double written by saveSiteInfo.
				m.setPrice(cursor.getFloat(7));
				m.setPub_time(cursor.getString(8));
				m.setIs_new(cursor.getInt(9));
				m.setMaterial_paper(cursor.getString(10));
				m.setTag_name_merge(cursor.getString(11));
				m.setMaterial_detail(cursor.getString(12));
				m.setMaterial_pic(cursor.getString(13));
				// types 4 and 7 point to their audio file
				if (materialType == 4
						|| materialType == 7) {
					// For example, savepath "/x" and id 42 give "/x/42material/audio.mp3".
					m.setSave_path(cursor.getString(14) + File.separator
							+ m.getId() + "material" + File.separator
							+ "audio.mp3");
				} else {
					// Every other type gets an empty save path, not null.
					m.setSave_path("");
				}
				m.setMusic_timeStamp(cursor.getString(15));
				m.setIs_music(cursor.getInt(16));
				m.setIs_pro(cursor.getInt(17));
				materials.add(m);
				cursor.moveToNext();
			}
			sqLiteDatabase.setTransactionSuccessful();
			sqLiteDatabase.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			// The handle passed here is null if getDatabase itself threw; the method still returns
			// null after this call.
			provider.addFiledownlogLogId(sqLiteDatabase);
			return null;
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (sqLiteDatabase != null)
				sqLiteDatabase.close();
		}
		return materials;
	}

	// select finished downloads of the given material type with their folders
	public synchronized List<Material> getMaterialsWithPaths(int materialType) {
		List<Material> materials = new ArrayList<Material>();
		Cursor cursor = null;
		SQLiteDatabase sqLiteDatabase = null;
		try {
			sqLiteDatabase = provider.getDatabase();
			sqLiteDatabase.beginTransaction();
			String[] columns = { "material_id", "music_id", "material_name",
					"icon", "material_type", "savepath", "item_list",
					"is_music", "is_pro", "material_vercode", "material_paper" };
			// Uses the same filter and ordering as getMaterialsByType, but reads columns by name
			// below, so the order of the columns array does not matter.
			cursor = sqLiteDatabase.query("filedownlog", columns,
					"material_type=? and downstate=?",
					new String[] { materialType + "", "3" }, null, null,
					"material_sort desc", null);
			int count = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				Material m = new Material();
				m.setId(cursor.getInt(cursor.getColumnIndex("material_id")));
				m.setMusic_id(cursor.getInt(cursor.getColumnIndex("music_id")));
				m.setMaterial_name(cursor.getString(cursor
						.getColumnIndex("material_name")));
				m.setMaterial_icon(cursor.getString(cursor
						.getColumnIndex("icon")));
				m.setMaterial_type(cursor.getInt(cursor
						.getColumnIndex("material_type")));
				// The result is the material's folder with a trailing separator: savepath "/x" and
				// id 42 give "/x/42material/", and a NULL savepath gives "null/42material/".
				m.setSave_path(cursor.getString(cursor
						.getColumnIndex("savepath"))
						+ File.separator
						+ m.getId()
						+ "material"
						+ File.separator);
				m.setItemlist_str(cursor.getString(cursor
						.getColumnIndex("item_list")));
				m.setIs_music(cursor.getInt(cursor.getColumnIndex("is_music")));
				m.setIs_pro(cursor.getInt(cursor.getColumnIndex("is_pro")));
				m.setVer_code(cursor.getInt(cursor
						.getColumnIndex("material_vercode")));
				m.setMaterial_paper(cursor.getString(cursor
						.getColumnIndex("material_paper")));
				materials.add(m);
				cursor.moveToNext();
			}
			sqLiteDatabase.setTransactionSuccessful();
			sqLiteDatabase.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			// On failure an empty list is returned, never null, unlike getMaterialsByType.
			materials.clear();
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (sqLiteDatabase != null)
				sqLiteDatabase.close();
		}
		return materials;
	}

	// insert or replace material information in filedownlog
	public synchronized void saveSiteInfo(SiteInfoBean bean) {
		SQLiteDatabase sqLiteDatabase = null;
		try {
			sqLiteDatabase = provider.getWritableDatabase();
			sqLiteDatabase.beginTransaction();
			// materials with a category get the next free id of their type
			if (bean.materialCategory != 0) {
				// Runs on this same open handle, so getMaxMaterialId neither opens nor closes one.
				// For type 12 with no rows, the fallback 1200000 makes the new id 1200001. The
				// caller's bean is changed in place.
				int maxId = getMaxMaterialId(sqLiteDatabase, bean.materialType) + 1;
				bean.materialID = maxId + "";
			}

			ContentValues values = new ContentValues();
			values.put("downpath", bean.zipUrl);
			values.put("savepath", bean.sFilePath);
			values.put("icon", bean.materialIcon);
			values.put("savename", bean.sFileName);
			values.put("material_name", bean.materialName);
			// parseInt throws on a non-numeric id; the catch below only prints the error, so the
			// caller is not told that nothing was saved.
			values.put("material_id", Integer.parseInt(bean.materialID));
			values.put("music_id", bean.musicID);
			values.put("material_type", bean.materialType);
			values.put("material_vercode", bean.materialVerCode);
			values.put("material_price", bean.materialPrice);
			values.put("material_paper", bean.materialPaper);
			values.put("material_tag", bean.materialTag);
			values.put("material_detail", bean.materialDetail);
			values.put("material_pub_time", bean.materialPubTime);
			values.put("material_is_new", bean.materialIsNew);
			values.put("material_pic", bean.materialPic);
			values.put("material_sort", bean.materialSort);
			values.put("music_time_stamp", bean.music_timeStamp);
			values.put("item_list", bean.itemList);
			values.put("filesize", bean.fileSize);
			values.put("downlength", bean.downloadLength);
			values.put("downstate", bean.state);
			values.put("downstateheader", bean.downloadstateHeader);
			values.put("is_first_url", bean.isFirstUrl);
			values.put("log_id", bean.logId);
			if (bean.materialGiphyId == null) {
				bean.materialGiphyId = "";
			}
			values.put("material_giphy", bean.materialGiphyId);
			values.put("is_music", bean.is_music);
			values.put("is_pro", bean.is_pro);

			// INSERT OR REPLACE overwrites any existing row that conflicts on a unique key instead
			// of failing. material_id is only the column named for an otherwise empty insert.
			sqLiteDatabase
					.replace("filedownlog", "material_id", values);
			sqLiteDatabase.setTransactionSuccessful();
			if (sqLiteDatabase != null) {
				sqLiteDatabase.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (sqLiteDatabase != null)
				sqLiteDatabase.close();
		}

	}

	/**
	 * Removes the rows for one material_id; errors are dropped without any log, unlike in the
	 * other methods.
	 */
	public synchronized void deleteSiteInfo(int id) {
		SQLiteDatabase sqLiteDatabase = null;
		try {
			sqLiteDatabase = provider.getWritableDatabase();
			sqLiteDatabase.beginTransaction();
			sqLiteDatabase.execSQL(
					"delete from filedownlog where material_id=?",
					new Object[] { id });
			sqLiteDatabase.setTransactionSuccessful();
			sqLiteDatabase.endTransaction();
		} catch (Exception e) {
			return;
		} finally {
			if (sqLiteDatabase != null)
				sqLiteDatabase.close();
		}
	}

	/**
	 * Returns the highest material_id stored for a type, or 0 when the query fails. Type 12 is
	 * raised to 1200000 when it would be 0. With a null db it opens and closes its own handle;
	 * otherwise the caller keeps ownership of db.
	 */
	public int getMaxMaterialId(SQLiteDatabase db, int type) {
		int id = 0;
		try {
			boolean isLocalSqliteDB = false;
			if (db == null) {
				isLocalSqliteDB = true;
				db = provider.getDatabase();
			}
			// Ids equal to Integer.MAX_VALUE are excluded, so the +1 in saveSiteInfo cannot
			// overflow.
			Cursor cursor = db.rawQuery(
					"select max(material_id) from filedownlog where "
							+ "material_type=?"
							+ " and material_id <2147483647", new String[] { type
							+ "" });
			cursor.moveToFirst();
			id = cursor.getInt(0);
			cursor.close();
			// Only a handle opened here is closed, so the handle from saveSiteInfo stays open for
			// its transaction.
			if (db != null && isLocalSqliteDB)
				db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// type 12 ids start at 1200000
		if (type == 12 && id == 0) {
			id = 1200000;
		}

		return id;
	}
}
