package com.obsavel.videoeditor.entity;

import com.obsavel.videoeditor.gsonentity.Material;

/** an item of the editor's lists: a tool, a theme, a filter, a font... */
public class SimpleInf {
	public int id;
	/**
	 * Kept apart from id; getMaterialId() never returns it.
	 */
	public int musicId;
	public int drawable;
	public String text;
	public String path;
	public String config;
	public int verCode;
	public int isPro;
	public int downloadState;
	public int progress;
	public int status;
	public int downloadFlag;
	public int lockFlag;
	public int proFlag;
	private String downZipUrl;
	private String downZipMusicUrl;
	private Material material;
	private String clickEvent;

	public String getDownZipUrl() {
		return downZipUrl;
	}

	public void setDownZipUrl(String downZipUrl) {
		this.downZipUrl = downZipUrl;
	}

	public String getDownZipMusicUrl() {
		return downZipMusicUrl;
	}

	public void setDownZipMusicUrl(String downZipMusicUrl) {
		this.downZipMusicUrl = downZipMusicUrl;
	}

	public Material getMaterial() {
		return material;
	}

	public void setMaterial(Material material) {
		this.material = material;
	}

	/** the id of the downloadable material, else the item's own id */
	public int getMaterialId() {
		// A set material always wins, even if id is also set. Without one, the item's own id is
		// used.
		return material != null ? material.getId() : id;
	}

	public void setClickEvent(String clickEvent) {
		this.clickEvent = clickEvent;
	}

	public String getClickEvent() {
		return clickEvent;
	}
}
