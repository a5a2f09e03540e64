/*
 * Describes one downloadable material as held in a MaterialResult list: identity, names, prices
 * and flags, download URLs, and local state such as save path, progress and status. Besides
 * accessors it works out where the material's audio, music and face-effect files live under
 * directories supplied by FileManager. The audio and music lookups read material_pic to choose a
 * preferred extension and build a base path from the id. If that file is missing they fall back to
 * the same base name with the other two audio extensions.
 */
package com.obsavel.videoeditor.gsonentity;

import com.obsavel.videoeditor.common.FileManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class Material implements Serializable {

	/**
	 * Possible values for status through setStatus; nothing in this class checks them, so any int
	 * can be stored.
	 */
	public static final int STATUS_NONE = 0;
	public static final int STATUS_PROCESSING = 1;
	public static final int STATUS_UNZIPING = 2;
	public static final int STATUS_DONE = 3;
	public static final int STATUS_FAILED = -1;
	private static final long serialVersionUID = 1L;
	private int id;
	private String itemlist_str;
	private ArrayList<ItemList> itemlist;
	private String material_pic;
	private String material_icon;
	private String material_name;
	private int ver_code;
	private String ver_update_lmt;
	private int is_ver_update;
	private String down_zip_url;
	private String down_zip_music_url;
	private String material_detail;
	private int material_type;
	private int is_new;
	private int is_hot;
	private double price;
	private String pub_time;
	private int is_pro;
	private String material_paper;
	private int material_sort = 0;

	private int is_free;
	private int is_music;
	/**
	 * Public as well as wrapped by getMusic_id and setMusic_id, so writes can bypass the setter.
	 */
	public int music_id;
	private String music_timeStamp;

	private String save_path;
	private int progress;
	private String tag_name_merge;
	private int file_size = 0;
	private boolean isPlaying;
	public String font_name;

	/**
	 * Public with no accessors; no method in this class reads or writes these two fields.
	 */
	public int defaultDrawable;
	public boolean isSelect;

	private int status;
	private int adType;

	public int getAdType() {
		return adType;
	}

	public void setAdType(int adType) {
		this.adType = adType;
	}

	/**
	 * Builds the base path audio dir/<id>material/audio, appends the extension from
	 * getAudioExtension and returns it if that file exists; otherwise getMusicOrAudioPath tries
	 * the other extensions and may return an empty string. Example: id 12 and material_pic ending
	 * in .mp3 checks 12material/audio.mp3, then audio.m4a, then audio.aac.
	 */
	public String getAudioPath() {
		String extension = getAudioExtension();

		String audioDownloadDir = FileManager.getAudioDir() + File.separator
				+ getId() + "material" + File.separator + "audio";
		String pathString = audioDownloadDir + extension;
		if (new File(pathString).exists()) {
			return pathString;
		}
		return getMusicOrAudioPath(audioDownloadDir, extension);
	}

	/**
	 * Takes the text from the last dot of material_pic verbatim, for example .mp3 for x/song.mp3,
	 * so anything after that dot becomes part of the extension. A null or empty value, or one with
	 * no dot, yields .aac.
	 */
	public String getAudioExtension() {
		String mp3Url = getMaterial_pic();
		if (mp3Url == null || "".equals(mp3Url)) {
			return ".aac";
		}
		int lastPointIndex = mp3Url.lastIndexOf(".");
		String extension = ".aac";
		if (lastPointIndex > -1) {
			extension = mp3Url.substring(lastPointIndex);
		}
		return extension;
	}

	public String getDown_zip_music_url() {
		return down_zip_music_url;
	}

	public void setDown_zip_music_url(String down_zip_music_url) {
		this.down_zip_music_url = down_zip_music_url;
	}

	public String getFont_name() {
		return font_name;
	}

	public void setFont_name(String font_name) {
		this.font_name = font_name;
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}

	public int getFile_size() {
		return file_size;
	}

	public void setFile_size(int file_size) {
		this.file_size = file_size;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getSave_path() {
		return save_path;
	}

	public void setSave_path(String save_path) {
		this.save_path = save_path;
	}

	/**
	 * 获取音乐路径
	 * 
	 * @return
	 */
	public String getMusicPath() {
		// Same lookup as getAudioPath, but under FileManager.getMusicDownloadDir() with the base
		// name music and the extension from getMusicExtension, so it shares that method's need for
		// a dot in material_pic.
		String extension = getMusicExtension();

		String audioDownloadDir = FileManager.getMusicDownloadDir()
				+ File.separator + getId() + "material" + File.separator
				+ "music";
		String pathString = audioDownloadDir + extension;
		if (new File(pathString).exists()) {
			return pathString;
		}
		return getMusicOrAudioPath(audioDownloadDir, extension);
	}

	/**
	 * Takes a base path without an extension and the extension already tried, checks the remaining
	 * two of .aac, .m4a and .mp3 in a fixed order, and returns the first file that exists, or an
	 * empty string if neither does. For .aac it tries .m4a then .mp3; for .mp3 it tries .m4a then
	 * .aac; for .m4a it tries .aac then .mp3. Any other extension matches no branch and returns an
	 * empty string without touching the disk.
	 */
	public String getMusicOrAudioPath(String audioDownloadDir, String extension) {
		String pathString = "";
		if (".aac".equals(extension)) {
			pathString = audioDownloadDir + ".m4a";
			if (!new File(pathString).exists()) {
				pathString = audioDownloadDir + ".mp3";
				if (!new File(pathString).exists()) {
					return "";
				}
			}
		} else if (".mp3".equals(extension)) {
			pathString = audioDownloadDir + ".m4a";
			if (!new File(pathString).exists()) {
				pathString = audioDownloadDir + ".aac";
				if (!new File(pathString).exists()) {
					return "";
				}
			}
		} else if (".m4a".equals(extension)) {
			pathString = audioDownloadDir + ".aac";
			if (!new File(pathString).exists()) {
				pathString = audioDownloadDir + ".mp3";
				if (!new File(pathString).exists()) {
					return "";
				}
			}
		}
		return pathString;
	}

	/**
	 * Null or empty material_pic gives .aac, but a non-empty value must contain a dot: with none,
	 * lastIndexOf returns -1 and substring throws StringIndexOutOfBoundsException, unlike
	 * getAudioExtension.
	 */
	public String getMusicExtension() {
		String mp3Url = getMaterial_pic();
		if (mp3Url == null || "".equals(mp3Url)) {
			return ".aac";
		}
		return mp3Url.substring(mp3Url.lastIndexOf("."));

	}

	/**
	 * 获取表情下载路径
	 * 
	 * @return
	 */
	public String getFaceMaterialPath() {
		// Appends <id>material directly to the face-effects directory without adding
		// File.separator, unlike the audio and music paths, and returns the path whether or not it
		// exists.
		String faceMaterialPath = FileManager.getFaceUnityEffectsDir() + getId()
				+ "material";
		if (new File(faceMaterialPath).exists()) {

		}
		return faceMaterialPath;
	}

	public String getTag_name_merge() {
		return tag_name_merge;
	}

	public void setTag_name_merge(String tag_name_merge) {
		this.tag_name_merge = tag_name_merge;
	}

	public int getIs_free() {
		return is_free;
	}

	public void setIs_free(int is_free) {
		this.is_free = is_free;
	}

	public int getIs_music() {
		return is_music;
	}

	public void setIs_music(int is_music) {
		this.is_music = is_music;
	}

	public int getMusic_id() {
		return music_id;
	}

	public void setMusic_id(int music_id) {
		this.music_id = music_id;
	}

	public String getMusic_timeStamp() {
		return music_timeStamp;
	}

	public void setMusic_timeStamp(String music_timeStamp) {
		this.music_timeStamp = music_timeStamp;
	}

	public int getMaterial_sort() {
		return material_sort;
	}

	public void setMaterial_sort(int material_sort) {
		this.material_sort = material_sort;
	}

	public String getMaterial_paper() {
		return material_paper;
	}

	public void setMaterial_paper(String material_paper) {
		this.material_paper = material_paper;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getItemlist_str() {
		return itemlist_str;
	}

	public void setItemlist_str(String itemlist_str) {
		this.itemlist_str = itemlist_str;
	}

	public String getMaterial_pic() {
		return material_pic;
	}

	public void setMaterial_pic(String material_pic) {
		this.material_pic = material_pic;
	}

	public String getMaterial_icon() {
		return material_icon;
	}

	public void setMaterial_icon(String material_icon) {
		this.material_icon = material_icon;
	}

	public String getMaterial_name() {
		return material_name;
	}

	public void setMaterial_name(String material_name) {
		this.material_name = material_name;
	}

	public int getVer_code() {
		return ver_code;
	}

	public void setVer_code(int ver_code) {
		this.ver_code = ver_code;
	}

	public String getVer_update_lmt() {
		return ver_update_lmt;
	}

	public void setVer_update_lmt(String ver_update_lmt) {
		this.ver_update_lmt = ver_update_lmt;
	}

	public int getIs_ver_update() {
		return is_ver_update;
	}

	public void setIs_ver_update(int is_ver_update) {
		this.is_ver_update = is_ver_update;
	}

	public ArrayList<ItemList> getItemlist() {
		return itemlist;
	}

	public void setItemlist(ArrayList<ItemList> itemlist) {
		this.itemlist = itemlist;
	}

	public String getDown_zip_url() {
		return down_zip_url;
	}

	public void setDown_zip_url(String down_zip_url) {
		this.down_zip_url = down_zip_url;
	}

	public String getMaterial_detail() {
		return material_detail;
	}

	public void setMaterial_detail(String material_detail) {
		this.material_detail = material_detail;
	}

	public int getMaterial_type() {
		return material_type;
	}

	public void setMaterial_type(int material_type) {
		this.material_type = material_type;
	}

	public int getIs_new() {
		return is_new;
	}

	public void setIs_new(int is_new) {
		this.is_new = is_new;
	}

	public int getIs_hot() {
		return is_hot;
	}

	public void setIs_hot(int is_hot) {
		this.is_hot = is_hot;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getPub_time() {
		return pub_time;
	}

	public void setPub_time(String pub_time) {
		this.pub_time = pub_time;
	}

	public int getIs_pro() {
		return is_pro;
	}

	public void setIs_pro(int is_pro) {
		this.is_pro = is_pro;
	}

}
