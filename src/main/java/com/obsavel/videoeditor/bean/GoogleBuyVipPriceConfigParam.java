/*
 * Request bean of four public string fields: version name, version code, uuId and package name.
 */
package com.obsavel.videoeditor.bean;

public class GoogleBuyVipPriceConfigParam {
    public String versionName;
    public String versionCode;
    public String uuId;
    public String pkgName;
}
