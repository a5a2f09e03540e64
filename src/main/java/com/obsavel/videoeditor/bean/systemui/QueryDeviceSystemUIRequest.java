/*
 * Lazily created shared instance whose single method fills an UpSystemUIDeviceRequestParam. The
 * filled values are the locale tag, version name, package name and the two strings passed in. The
 * parameter object is a local variable, and the method returns nothing.
 */
package com.obsavel.videoeditor.bean.systemui;

import android.content.Context;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.util.DeviceUtil;

public class QueryDeviceSystemUIRequest {
	private static final String TAG = "device_system_ui";
	private static QueryDeviceSystemUIRequest systemUIRequest;
	
	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static QueryDeviceSystemUIRequest getInstace() {
		if(systemUIRequest == null) {
			systemUIRequest = new QueryDeviceSystemUIRequest();
		}
		return systemUIRequest;
	}
	
	public void getSystemUIDevice(Context context,String manifactor,String model) {
		 
		UpSystemUIDeviceRequestParam param = new UpSystemUIDeviceRequestParam();
		param.setLang(DeviceUtil.getLocaleTag());
		param.setVersionName(DeviceUtil.getVersionName(VideoEditorApplication.getInstance()));
		param.setPkgName(DeviceUtil.getPackageName(context));
		// The manifactor argument goes into mobileModel, and the model argument goes into
		// androidVersion.
		param.setMobileModel(manifactor);
		param.setAndroidVersion(model);

	}
	
}
