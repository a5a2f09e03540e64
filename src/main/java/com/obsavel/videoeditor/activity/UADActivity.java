/*
 * Shows a layout and closes itself shortly after each resume. onResume starts analytics and spawns
 * a background thread that writes progress lines to the logger and the UAD.txt debug file, sleeps
 * about one second and then finishes the activity; onPause stops analytics.
 */
package com.obsavel.videoeditor.activity;

import android.os.Bundle;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.util.DebugFileLogger;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;

public class UADActivity extends BaseActivity {
	private final static String TAG = "UADActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.info(TAG, "Thread test start.....onCreate");
		DebugFileLogger.getInstance().write("UAD.txt",
				"Thread test start.....onCreate");
		// Registers this screen with the application under the name "UADActivity".
		VideoEditorApplication.registerActivity(this,"UADActivity");
		setContentView(R.layout.activity_uad);
	}


	@Override
	protected void onPause() {
		super.onPause();
		Logger.info(TAG, "Thread test start.....onPause");
		DebugFileLogger.getInstance().write("UAD.txt",
				"Thread test start.....onPause");
		AnalyticsEvents.stop(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsEvents.start(this);
		Logger.info(TAG, "Thread test start.....onResume");
		DebugFileLogger.getInstance().write("UAD.txt","Thread test start.....onResume");
		// Each resume starts a new thread, so the activity finishes about a second after it
		// becomes visible.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Logger.info("UmengReportReceiver", "Thread test start.....");
				DebugFileLogger.getInstance().write("UAD.txt","Thread test start.....");
				try {
					Thread.sleep(1000);
					// Inside the Runnable, this is the Runnable itself, so the log shows its
					// toString rather than the activity.
					Logger.info("UmengReportReceiver", "Thread test this....."+this);
					DebugFileLogger.getInstance().write("UAD.txt","Thread test this....."+this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Logger.info("UmengReportReceiver", "Thread test end.....");
				DebugFileLogger.getInstance().write("UAD.txt","Thread test end.....");
				// The catch falls through, so finish is still called when the sleep is
				// interrupted; UADActivity.this reaches the activity from the Runnable.
				UADActivity.this.finish();
			}
		}).start();

	}

}
