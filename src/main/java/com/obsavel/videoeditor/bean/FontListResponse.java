/*
 * Response bean holding a list of Material entries, two URL strings, a next start id, and a result
 * code and message. Each field is read and written through a plain getter and setter with no
 * checks.
 */
package com.obsavel.videoeditor.bean;

import com.obsavel.videoeditor.gsonentity.Material;

import java.util.List;

public class FontListResponse {
	private List<Material> materiallist;
	private String interface_url;
	private String resource_url;

	/**
	 * The int fields read 0 until set, and the object fields start out null.
	 */
	private int nextStartId;
	private int retCode;
	private String retMsg;

	/**
	 * Returns the stored list reference itself, so changes the caller makes to it show up here. It
	 * is null until set.
	 */
	public List<Material> getMateriallist() {
		return materiallist;
	}

	public String getInterface_url() {
		return interface_url;
	}

	public String getResource_url() {
		return resource_url;
	}

	public int getNextStartId() {
		return nextStartId;
	}

	public int getRetCode() {
		return retCode;
	}

	public String getRetMsg() {
		return retMsg;
	}

	public void setMateriallist(List<Material> materiallist) {
		this.materiallist = materiallist;
	}

	public void setInterface_url(String interface_url) {
		this.interface_url = interface_url;
	}

	public void setResource_url(String resource_url) {
		this.resource_url = resource_url;
	}

	public void setNextStartId(int nextStartId) {
		this.nextStartId = nextStartId;
	}

	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}

	public void setRetMsg(String retMsg) {
		this.retMsg = retMsg;
	}
}
