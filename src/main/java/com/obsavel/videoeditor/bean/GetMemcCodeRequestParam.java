/*
 * Request bean of five string fields: language, package name, version name, version code and OS
 * type. Each has a plain getter and setter with no validation, and the version code is held as a
 * string rather than a number.
 */
package com.obsavel.videoeditor.bean;

public class GetMemcCodeRequestParam {
    private String lang;
    private String pkgName;
    private String versionName;
    private String versionCode;

    public String getLang() {
        return lang;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }
    /**
     * Declared after the other accessors but otherwise like the rest: a string that starts null.
     */
    private String osType;

    public String getOsType() {
        return osType;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }
}
