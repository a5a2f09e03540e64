/*
 * Serializable holder for a music-tag reply: return code, message and a list of MusicAllTag
 * entries; unlike the category results it has no nextStartId.
 */
package com.obsavel.videoeditor.gsonentity;

import java.io.Serializable;
import java.util.List;

/**
 * Json results for music tags
 */
public class MaterialMusicTagResult implements Serializable{
	private static final long serialVersionUID = 1L;
	private int retCode;
	private String retMsg;
	private List<MusicAllTag> musicTaglist;

	public int getRetCode() {
		return retCode;
	}
	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}
	public String getRetMsg() {
		return retMsg;
	}
	public void setRetMsg(String retMsg) {
		this.retMsg = retMsg;
	}
	public List<MusicAllTag> getMusicTaglist() {
		return musicTaglist;
	}
	public void setMusicTaglist(List<MusicAllTag> musicTaglist) {
		this.musicTaglist = musicTaglist;
	}
	/**
	 * Static getter for the pinned serialVersionUID, which is 1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
