/*
 * A factory for a centred dialog that shows a progress wheel layout.
 */
package com.obsavel.videoeditor.tool;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

import com.nex.screenrecorder.videorecorder.videoeditor.R;

public class ProgressWheelDialog extends Dialog {
	private static ProgressWheelDialog instance;
	
	public ProgressWheelDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 创建实例
	 * 
	 * @param context
	 * @return
	 */
	public static ProgressWheelDialog createProgressDialog(Context context) {
		// Each call builds a new dialog and stores it in the static instance field, replacing any
		// earlier one.
		instance = new ProgressWheelDialog(context, R.style.CustomProgressDialog);
		instance.setContentView(R.layout.view_custom_progress_wheel);
		WindowManager.LayoutParams lps = instance.getWindow().getAttributes();
		// 设置背景层透明度，范围（0.0--1.0）
		lps.dimAmount = 0f;
		lps.gravity = Gravity.CENTER;
		instance.getWindow().setAttributes(lps);
		// 启用背景变暗
		instance.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		return instance;
	}
}
