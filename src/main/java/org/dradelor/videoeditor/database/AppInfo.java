/*
 * Holds an app entry and converts it to and from JSON, but only title and info take part. After
 * parsing, appID, ImageUrl and ApkUrl keep their defaults, and they are never written out.
 */
package org.dradelor.videoeditor.database;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo {
	public int appID=0;
	public String title=null;
	public String ImageUrl=null;
	public String ApkUrl=null;
	public String info=null;

	/**
	 * Returns null when the text is not a JSON object or lacks either key, because getString
	 * throws JSONException, which is caught here.
	 */
	public static AppInfo initFromJson(String str) {
		try {
			JSONObject jobject = new JSONObject(str);
			String title = jobject.getString("title");
			String info = jobject.getString("info");
			return new AppInfo(title, info);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Elements that fail to parse are skipped. If the array itself fails, the items read so far
	 * are returned, so the result is never null but may be empty.
	 */
	public static ArrayList<AppInfo> initFromJsonArray(String str) {
		ArrayList<AppInfo> alist = new ArrayList<AppInfo>();
		try {
			JSONArray jarray = new JSONArray(str);
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject object = jarray.getJSONObject(i);
				// Each element goes back through its string form so that initFromJson's parsing
				// and null handling apply to it.
				String header = object.toString();
				AppInfo seg = AppInfo.initFromJson(header);
				if (seg != null) {
					alist.add(seg);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return alist;
	}

	public String toJson() {
		JSONObject jobject = toJsonObject();
		if (jobject == null)
			return "";
		else {
			return jobject.toString();
		}
	}

	public JSONObject toJsonObject() {
		JSONObject jobject = null;
		try {
			jobject = new JSONObject();
			jobject.put("title", title);
			jobject.put("info", info);
		} catch (JSONException ex) {
			ex.printStackTrace();
			jobject = null;
		}
		return jobject;
	}
	
	public AppInfo(){
		
	}

	public AppInfo(String title, String info) {
		this.title = title;
		this.info = info;
	}
}
