/*
 * Runs a foreground service that keeps a notification up and acts on the extras of each start
 * intent. A start carrying video_exit hands over to RecordExitServer and returns START_NOT_STICKY;
 * one carrying pauseState syncs the floating state and publishes it; any other start shows the
 * small floating window, or asks for the overlay permission first. onDestroy calls
 * FloatWindowManager.removeAllViews before leaving the foreground.
 */
package com.obsavel.videoeditor.windowmanager;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.obsavel.videoeditor.activity.New1TransparentPermissionActivity;
import com.obsavel.videoeditor.message.EventCenter;
import com.obsavel.videoeditor.tool.Prefs;

/**
 * 悬浮窗服务: 常驻通知 + 悬浮球
 */
public class FloatWindowService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        RecorderNotification notification = new RecorderNotification(this);
        // The flag picks separate notification layouts for two device makers; pro users get the
        // update variant, which reflects floatingEnabled.
        boolean xiaomi = Build.MANUFACTURER.equals("OPPO") || Build.BRAND.equalsIgnoreCase("Xiaomi");
        Notification n;
        if (Prefs.isProFlagSet(this)) {
            n = xiaomi ? notification.buildXiaomiUpdateNotification(FloatWindowManager.floatingEnabled)
                    : notification.buildUpdateNotification(FloatWindowManager.floatingEnabled);
        } else {
            n = xiaomi ? notification.buildXiaomiRecordNotification() : notification.buildRecordNotification();
        }
        // Going foreground in onCreate happens as soon as the service exists; 34 is the
        // notification id a later update has to reuse.
        startForeground(34, n);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system restarts this sticky service after killing it, and
        // nothing is redone then.
        if (intent == null) {
            return START_STICKY;
        }
        if (intent.getBooleanExtra("video_exit", false)) {
            // 退出: 交给退出服务
            Intent exitIntent = new Intent(this, RecordExitServer.class);
            exitIntent.putExtra("video_exit", "video_exit");
            startService(exitIntent);
            return START_NOT_STICKY;
        }
        if (intent.hasExtra("pauseState")) {
            boolean pause = intent.getBooleanExtra("pauseState", false);
            // Only a change is applied: with a bubble on screen its own toggle flips the state,
            // otherwise the field is set directly; the event and the window update below run
            // either way.
            if (pause != FloatWindowManager.floatingEnabled) {
                if (FloatWindowManager.bubbleView != null) {
                    FloatWindowManager.bubbleView.toggleRecordState();
                } else {
                    FloatWindowManager.floatingEnabled = pause;
                }
            }
            EventCenter.getInstance().publish(pause ? 201 : 200, true);
            FloatingWindowSetter.applyFloatingWindow(this, pause);
            return START_STICKY;
        }
        if (!FloatWindowManager.canDrawOverlays(this)) {
            New1TransparentPermissionActivity.requestOverlayPermission(this);
        } else if (!Prefs.isProFlagSet(this) || !Prefs.isVideoFloatWindow(this)) {
            FloatWindowManager.showSmallWindow(this, false);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        FloatWindowManager.removeAllViews(this);
        stopForeground(true);
        super.onDestroy();
    }
}
