/*
 * Background service that, once started, checks every 300 ms after a 500 ms delay whether this
 * app's process is foreground or visible. When it no longer is, the timer is cancelled and work
 * moves to the main thread, which dismisses the progress dialog opened in onCreate, shows a
 * centered toast if isIncentiveAd is set, and stops the service. onStartCommand reads the flag and
 * starts the timer, and onDestroy cancels the timer and drops pending callbacks.
 */
package com.obsavel.videoeditor.service;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.activity.BaseActivity;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastManager;
import com.obsavel.videoeditor.util.DialogUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AdsService extends Service {
    /**
     * Built during service creation on the main thread, so the runnables posted from the timer
     * thread run on the UI thread.
     */
    private Handler handler = new Handler();
    private Timer timer;
    ActivityManager activityManager;
    private View adView;
    private String adId;
    private Dialog dialog = null;
    /**
     * Stays true unless a start intent carries the isIncentiveAd extra as false.
     */
    private boolean isIncentiveAd = true;




    @Override
    public void onCreate() {
        super.onCreate();
        // The dialog is opened only when BaseActivity holds a current context; otherwise it stays
        // null, which the check before dismiss allows for.
        if (BaseActivity.currentContext!=null){
            dialog = DialogUtils.showProgressDialog(BaseActivity.currentContext);
        }
        adView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_ad_jump, null);
        TextView title = ((TextView)adView.findViewById(R.id.native_ad_title)) ;

    }
    /**
     * Runs on the Timer's own thread, and a TimerTask instance can be scheduled only once, so
     * onStartCommand creates the timer just when none exists.
     */
    private TimerTask checkTask = new TimerTask() {
        @Override
        public void run() {
            Log.d("test", "check back to ground");
            if(!isAppInForeground()){
                // Cancelling inside the task stops further checks, so the stop sequence is posted
                // once.
                timer.cancel();
                // Dialog, toast and stopSelf touch the UI or service state, so they are handed to
                // the main thread instead of running on the timer thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("test", "create view in service");
                        if(dialog!=null&&dialog.isShowing()){
                            dialog.dismiss();
                        }
                        if (isIncentiveAd){
                            ToastManager.show(adId, Gravity.CENTER,6000);
                        }
                        stopSelf();
                    }
                });

            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Calling cancel again after the task's own cancel has no effect, and clearing the
        // handler's queue drops a stop runnable that has not run yet.
        timer.cancel();
        timer = null;
        Logger.debug("ShareActivity","click to onDestroy view in service");
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The default return value lets the system restart the service with a null intent, hence
        // this check.
        if (intent != null){
            this.isIncentiveAd = intent.getBooleanExtra("isIncentiveAd",true);
        }
        // Later start commands only refresh isIncentiveAd and do not reschedule.
        if (timer == null) {
            timer = new Timer();
            Log.d("test", "start to schedual");
            timer.scheduleAtFixedRate(checkTask, 500, 300);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Finds the process whose name equals the package name and counts IMPORTANCE_FOREGROUND or
     * IMPORTANCE_VISIBLE as foreground; a null list or no match counts as background.
     */
    private synchronized boolean isAppInForeground() {//app进程处于前台或可见状态
        boolean isInForeground = false;
        if (activityManager == null) {
            activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        }
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (getApplicationContext().getPackageName().equals(appProcess.processName)) {
                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            || appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                        isInForeground = true;
                    } else {
                        isInForeground = false;
                    }
                    return isInForeground;
                }
            }
        }
        return false;
    }

}
