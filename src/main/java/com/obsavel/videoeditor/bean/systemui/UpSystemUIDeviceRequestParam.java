/*
 * Request bean of five string fields: language, package name, version name, Android version and
 * mobile model. All start null and are set through plain setters. SystemUIRequest and
 * QueryDeviceSystemUIRequest both fill every field.
 */
package com.obsavel.videoeditor.bean.systemui;

public class UpSystemUIDeviceRequestParam {

    private String lang;
    private String pkgName;
    private String versionName;
    /**
     * Holds whatever setAndroidVersion receives; both request classes pass their model argument
     * into it.
     */
    private String androidVersion;
    /** 移动手机型号 */
    private String mobileModel;

    public String getAndroidVersion() {
        return androidVersion;
    }

    public String getLang() {
        return lang;
    }

    public String getMobileModel() {
        return mobileModel;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }


    public void setLang(String lang) {
        this.lang = lang;
    }


    /**
     * Both request classes pass their manifactor argument into this setter.
     */
    public void setMobileModel(String mobileModel) {
        this.mobileModel = mobileModel;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
