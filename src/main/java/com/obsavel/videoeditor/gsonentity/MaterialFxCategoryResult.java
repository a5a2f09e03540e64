/*
 * Serializable holder for an effect-category reply: an integer return code, a message, a list of
 * MaterialCategory entries and an integer nextStartId, each exposed through a getter and a setter.
 */
package com.obsavel.videoeditor.gsonentity;

import java.io.Serializable;
import java.util.List;

/**
 * Json results for effect category
 */
public class MaterialFxCategoryResult implements Serializable {
	private static final long serialVersionUID = 1L;
	private int retCode;
	private String retMsg;
	private List<MaterialCategory> fxTypelist;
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
	public List<MaterialCategory> getFxTypelist() {
		return fxTypelist;
	}
	public void setFxTypelist(List<MaterialCategory> fxTypelist) {
		this.fxTypelist = fxTypelist;
	}
	public int getNextStartId() {
		return nextStartId;
	}
	public void setNextStartId(int nextStartId) {
		this.nextStartId = nextStartId;
	}
	/**
	 * Static accessor for the pinned serialVersionUID of 1; it touches no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
