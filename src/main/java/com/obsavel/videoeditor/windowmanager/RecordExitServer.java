/*
 * Started service that shuts the app down when it receives the extra "video_exit" with that same
 * value. It cancels this app's notifications, clears the pro flag, stops FloatWindowService,
 * publishes event 109 through EventCenter and then ends the process.
 */
package com.obsavel.videoeditor.windowmanager;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.obsavel.videoeditor.message.EventCenter;
import com.obsavel.videoeditor.tool.Prefs;

/**
 * 录屏退出服务
 */
public class RecordExitServer extends Service {

    private NotificationManager notificationManager;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only works through startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which Android passes when restarting a sticky service, skips all work.
        if (intent != null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            String command = intent.getStringExtra("video_exit");
            if (command != null) {
                if (command.equals("video_exit")) {
                    //关闭所有的notification
                    notificationManager.cancelAll();
                    Prefs.setProFlag(getApplicationContext(),false);
                    //关闭时关闭功能界面
                    stopService(new Intent(this, FloatWindowService.class));
                    EventCenter.getInstance().publish(109,null);
                    // System.exit ends the process here, so stopSelf below only runs for intents
                    // without the exit command.
                    System.exit(0);
                }
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
