/*
 * Serializable holder for a music-category reply with the same code, message and nextStartId
 * fields as the effect and sound category results, plus a list of MusicTag entries beside its
 * MaterialCategory list.
 */
package com.obsavel.videoeditor.gsonentity;

import java.io.Serializable;
import java.util.List;

/**
 * Json results for music category
 */
public class MaterialMusicCategoryResult implements Serializable{
	private static final long serialVersionUID = 1L;
	private int retCode;
	private String retMsg;
	private List<MaterialCategory> musicTypelist;
	/**
	 * Element type is MusicTag, not the MusicAllTag used by MaterialMusicTagResult, so the two tag
	 * lists are not interchangeable.
	 */
	private List<MusicTag> musicTaglist;
	private int nextStartId;
	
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
	public List<MaterialCategory> getMusicTypelist() {
		return musicTypelist;
	}
	public void setMusicTypelist(List<MaterialCategory> musicTypelist) {
		this.musicTypelist = musicTypelist;
	}
	public List<MusicTag> getMusicTaglist() {
		return musicTaglist;
	}
	public void setMusicTaglist(List<MusicTag> musicTaglist) {
		this.musicTaglist = musicTaglist;
	}
	public int getNextStartId() {
		return nextStartId;
	}
	public void setNextStartId(int nextStartId) {
		this.nextStartId = nextStartId;
	}
	/**
	 * Returns the class constant 1 and is static, so it needs no instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
