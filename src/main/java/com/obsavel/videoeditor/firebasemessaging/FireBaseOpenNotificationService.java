/*
 * Records whether a push notification was clicked or ignored, based on the action type in its
 * start intent, and on a click opens MainPagerActivity. Each start runs onStartCommand, whose
 * superclass call hands the intent to onStart, where the work happens; onCreate has stored the
 * context used for logging by then.
 */
package com.obsavel.videoeditor.firebasemessaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;
import com.obsavel.videoeditor.windowmanager.MainPagerActivity;

public class FireBaseOpenNotificationService extends Service {
    private static final String TAG = FireBaseOpenNotificationService.class.getName();
    /**
     * Set in onCreate, which runs before any start call, so onStart can use it for analytics.
     */
    private Context context;

    @Override
    public IBinder onBind(Intent intent) {
        Logger.debug(TAG, "onBind()");
        // Null means clients cannot bind; this service works only through start intents.
        return null;
    }

    @Override
    public void onCreate() {
        Logger.debug(TAG, "onCreate()");
        context = this;
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Logger.debug(TAG, "onStart()");
        super.onStart(intent, startId);
        // A missing extra counts as 0, which is logged as ignored; values other than 0 and 1 log
        // nothing.
        int actionType = intent.getIntExtra("uActionType", 0);
        switch (actionType) {
            case 0:
                AnalyticsEvents.logEventWithValue(context, "NEWPUSH_FCM_MSG_IGNORE", "前台");
                break;
            case 1:
                AnalyticsEvents.logEventWithValue(context, "NEWPUSH_FCM_MSG_CLICK", "前台");
                // Reuses the incoming intent so its extras reach MainPagerActivity.
                intent.setClass(this, MainPagerActivity.class);
                // Required because the activity is started from a service, not from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
        }
        super.stopService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug(TAG, "onStartCommand()");
        // The superclass call is what invokes onStart above.
        super.onStartCommand(intent, flags, startId);
        return START_NOT_STICKY;
    }
}
