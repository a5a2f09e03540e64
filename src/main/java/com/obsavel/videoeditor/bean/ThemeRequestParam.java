/*
 * Request bean for a material query. It holds language, OS type, version and package strings, a
 * material type, a start id, a client-version flag, a version code and a screen resolution. Each
 * field has a plain getter and setter.
 */
package com.obsavel.videoeditor.bean;

public class ThemeRequestParam {
	private String lang;
	private String osType;
	private String versionName;
	private String pkgName;
	private String materialType;
	/**
	 * startId and isClientVer are ints, so they read 0 until set, while the string fields start
	 * out null.
	 */
	private int startId;
	private int isClientVer;
	/**
	 * The version code is a string here, like versionName.
	 */
	private String versionCode;
	private String screenResolution;

	public int getIsClientVer() {
		return isClientVer;
	}

	public String getLang() {
		return lang;
	}

	public String getMaterialType() {
		return materialType;
	}

	public String getOsType() {
		return osType;
	}

	public String getPkgName() {
		return pkgName;
	}

	public int getStartId() {
		return startId;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setIsClientVer(int isClientVer) {
		this.isClientVer = isClientVer;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public void setMaterialType(String materialType) {
		this.materialType = materialType;
	}

	public void setOsType(String osType) {
		this.osType = osType;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public void setStartId(int startId) {
		this.startId = startId;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	/**
	 * The screen resolution is a free string, and no format is enforced by the setter.
	 */
	public String getScreenResolution() {
		return screenResolution;
	}

	public void setScreenResolution(String screenResolution) {
		this.screenResolution = screenResolution;
	}
}
