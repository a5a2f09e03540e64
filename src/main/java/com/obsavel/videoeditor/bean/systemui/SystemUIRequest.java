/*
 * Lazily created shared instance whose method fills an UpSystemUIDeviceRequestParam with the
 * locale tag, version name, package name and two caller strings. The parameter object is kept as a
 * local only.
 */
package com.obsavel.videoeditor.bean.systemui;

import android.content.Context;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.util.DeviceUtil;

public class SystemUIRequest {
	private static final String TAG = "system_ui";
	private static SystemUIRequest systemUIRequest;

	/**
	 * Creates the instance on the first call; later calls return that same object.
	 */
	public static SystemUIRequest getInstace() {
		if (systemUIRequest == null) {
			systemUIRequest = new SystemUIRequest();
		}
		return systemUIRequest;
	}

	public void getSystemUI(Context context, String manifactor, String model) {
		UpSystemUIDeviceRequestParam param = new UpSystemUIDeviceRequestParam();
		param.setLang(DeviceUtil.getLocaleTag());
		param.setVersionName(DeviceUtil.getVersionName(VideoEditorApplication.getInstance()));
		param.setPkgName(DeviceUtil.getPackageName(context));
		// manifactor is stored as the mobile model, and model is stored as the Android version.
		param.setMobileModel(manifactor);
		param.setAndroidVersion(model);
	}
}
