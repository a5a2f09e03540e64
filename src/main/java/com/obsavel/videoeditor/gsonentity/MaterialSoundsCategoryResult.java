/*
 * Serializable holder for a sound-category reply, shaped like the effect-category result: return
 * code and message, a MaterialCategory list named soundTypelist, and nextStartId.
 */
package com.obsavel.videoeditor.gsonentity;

import java.io.Serializable;
import java.util.List;

/**
 * Json results for Sounds category
 */
public class MaterialSoundsCategoryResult implements Serializable{
	private static final long serialVersionUID = 1L;
	private int retCode;
	private String retMsg;
	/**
	 * Same element type as the effect and music type lists.
	 */
	private List<MaterialCategory> soundTypelist;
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
	public List<MaterialCategory> getSoundTypelist() {
		return soundTypelist;
	}
	public void setSoundTypelist(List<MaterialCategory> soundTypelist) {
		this.soundTypelist = soundTypelist;
	}
	public int getNextStartId() {
		return nextStartId;
	}
	public void setNextStartId(int nextStartId) {
		this.nextStartId = nextStartId;
	}
	/**
	 * Static getter returning the pinned serialVersionUID of 1, independent of any instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
