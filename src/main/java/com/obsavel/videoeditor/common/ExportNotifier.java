/*
 * Shows an export's progress as one notification that each update replaces. The constructor gets
 * the system NotificationManager first and then builds the inner ChannelHelper, which registers a
 * low-importance channel through that manager on Android 8.0 and later. updateExportNotification
 * then reuses the helper's context and channel id, and it posts under one fixed id so that later
 * calls overwrite the earlier notification.
 */
package com.obsavel.videoeditor.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.obsavel.videoeditor.bean.ExportNotifyBean;
import com.obsavel.videoeditor.util.DebugFileLogger;

/**
 * @className:com.obsavel.videoeditor.common.ExportNotifier
 * @description:视频导出进度提醒工具类
 */
public class ExportNotifier {

    private NotificationManager notificationManager = null;
    private ChannelHelper channelHelper = null;
    private static final int NOTIFY_ID = 35;

    public ExportNotifier(Context context)
    {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // isFeatureEnabled returns true as coded, so each construction appends the file name,
            // line number and method name from one frame of the current stack trace to
            // notification.txt.
            if (FileManager.isFeatureEnabled()) {
                DebugFileLogger.getInstance().write("notification.txt",
                        Thread.currentThread().getStackTrace()[2].getFileName() + ","
                                + Thread.currentThread().getStackTrace()[2].getLineNumber() + ","
                                + Thread.currentThread().getStackTrace()[2].getMethodName());
            }
        }
        if(channelHelper==null)
        {
            // Must come after the manager is set, because the helper's constructor registers its
            // channel through the outer instance's notificationManager.
            channelHelper = new ChannelHelper(context);
        }
    }

    /**
     * The progress bar's maximum is fixed at 100, so progress is on a 0–100 scale; for example, 42
     * fills 42 percent of the bar. Auto-cancel is on only when isSuccess is true, so tapping
     * dismisses a finished export but not one still running.
     */
    public void updateExportNotification(final ExportNotifyBean expBean,
                                      final boolean isSuccess) {
        Context context = channelHelper.context;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, ChannelHelper.CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(expBean.title)
                .setContentText(expBean.tip)
                .setOnlyAlertOnce(true)
                .setAutoCancel(isSuccess)
                .setProgress(100, expBean.progress, false);
        if (expBean.clsName != null) {
            Intent intent = new Intent();
            // The activity class is clsName appended to the com.obsavel.videoeditor. prefix.
            // NEW_TASK lets it start from outside an activity, and request code 0 with
            // FLAG_UPDATE_CURRENT makes repeat calls refresh one pending intent.
            intent.setClassName(context, "com.obsavel.videoeditor." + expBean.clsName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        notificationManager.notify(NOTIFY_ID, builder.build());
    }

    /**
     * A non-static inner class, because it reaches the outer instance's notificationManager; the
     * context it stores serves all later updates.
     */
    class ChannelHelper {

        private static final String CHANNEL_ID = "export_notification";
        private Context context=null;

        public ChannelHelper(Context context) {
            this.context=context;
            createNotification();
        }

        private void createNotification() {
            // 创建Notification通道

            //android8.0才可用
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "record channel", NotificationManager.IMPORTANCE_LOW);
                channel.setDescription("record notification");
                notificationManager.createNotificationChannel(channel);
            }

            // 创建Notification生成器

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);

            notificationBuilder.setCategory(NotificationCompat.CATEGORY_EVENT);
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
            notificationBuilder.setProgress(100, 0, false);   //设置带进度条
            notificationBuilder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
            notificationBuilder.setOnlyAlertOnce(true);


        }




    }
}
