/*
 * Serializable record of one music item's playback state: material id, an online flag, a file
 * path, and integer progress, buffering progress and duration. The fields are public and also
 * wrapped by getters and setters, so they can be changed either way.
 */
package com.obsavel.videoeditor.gsonentity;

import java.io.Serializable;

public class MusicInfoBean implements Serializable{
	private static final long serialVersionUID = 1L;
	public int materialID;
	/**
	 * Boxed Boolean, so it can hold null when set that way, and unboxing a null into a boolean
	 * throws NullPointerException.
	 */
	public Boolean isOnline;
	public String music_path;
	public  int music_progress;
	public int music_buffering_progress;
	public int music_duration;
	public int getMusic_duration() {
		return music_duration;
	}

	public void setMusic_duration(int music_duration) {
		this.music_duration = music_duration;
	}

	/**
	 * Defaults are id 0, online true, an empty path and zero for progress, buffering progress and
	 * duration.
	 */
	public MusicInfoBean() {
		this(0, true, "", 0, 0, 0);
	}

	public MusicInfoBean(int materialID,Boolean isOnline,
			String music_path,int music_progress,int music_buffering_progress,int music_duration) {
		this.materialID=materialID;
		this.isOnline=isOnline;
		this.music_path=music_path;
		this.music_progress=music_progress;
		this.music_buffering_progress = music_buffering_progress;
		this.music_duration=music_duration;
	}

	public Boolean getIsOnline() {
		return isOnline;
	}

	public int getMaterialID() {
		return materialID;
	}

	public String getMusic_path() {
		return music_path;
	}

	public int getMusic_progress() {
		return music_progress;
	}

	public void setIsOnline(Boolean isOnline) {
		this.isOnline = isOnline;
	}

	public void setMaterialID(int materialID) {
		this.materialID = materialID;
	}

	public void setMusic_path(String music_path) {
		this.music_path = music_path;
	}

	public void setMusic_progress(int music_progress) {
		this.music_progress = music_progress;
	}

	public int getMusic_buffering_progress() {
		return music_buffering_progress;
	}

	public void setMusic_buffering_progress(int music_buffering_progress) {
		this.music_buffering_progress = music_buffering_progress;
	}
}
