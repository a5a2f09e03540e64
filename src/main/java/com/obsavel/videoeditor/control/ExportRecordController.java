/*
 * Shows and updates one progress notification per export, keyed by the caller's notification id.
 * showDownloadNotification has to run first, because it stores the context, the notification
 * manager and the builder in static fields. updateDownloadProgress and cancelNotification then
 * reuse those fields. The builder is shared, so each show call replaces it, and later updates for
 * any id are built from the newest builder.
 */
package com.obsavel.videoeditor.control;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.common.FileManager;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.util.DebugFileLogger;

public class ExportRecordController {
    private static Context context;
    private static NotificationCompat.Builder builder;
    private static NotificationManager notificationManager;

    public static void showDownloadNotification(String fileName, int notificationId, Context c) {
        context = c;
        notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);

        if (FileManager.isFeatureEnabled()) {
            DebugFileLogger.getInstance().write("notification.txt",
                    Thread.currentThread().getStackTrace()[2].getFileName() + ","
                            + Thread.currentThread().getStackTrace()[2].getLineNumber() + ","
                            + Thread.currentThread().getStackTrace()[2].getMethodName());
        }

        // Channels exist only from API 26 on. Creating the same channel again on each call keeps
        // the one already there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("download_channel",
                    "download channel",
                    NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("download notification");
            notificationManager.createNotificationChannel(channel);
        }
        Logger.info("cxs","class name = "+c.getClass());
        // Tapping the notification relaunches the caller's own class as a launcher entry. The id
        // travels as the app_id extra, in string form.
        Intent intent = new Intent(context,c.getClass());

        intent.setData(Uri.parse("package:"));
        intent.putExtra("app_id",notificationId+"");
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Passing notificationId as the request code keeps the pending intents of different
        // exports apart. FLAG_UPDATE_CURRENT refreshes the extras of an intent that already
        // exists.
        PendingIntent pi = PendingIntent.getActivity(c, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder = new NotificationCompat.Builder(c, "download_channel");
        builder.setContentIntent(pi);
        builder.setContentTitle(fileName);
        builder.setContentText(c.getResources().getString(R.string.export_output_init));
        builder.setProgress(100, 0, false);
        builder.setSmallIcon(R.drawable.main_title_save);
        // Progress updates post the same notification again many times, so only the first post may
        // alert.
        builder.setOnlyAlertOnce(true);
        builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        notificationManager.notify(notificationId, builder.build());
    }

    public static void updateDownloadProgress(String fileName, int notificationId, int progress) {
        // Values of 100 or more are clamped to 100 and show the success text. A value of -1 resets
        // the bar to 0 and shows the failure text. Any other value only moves the bar: 150 shows
        // 100 with success, and 40 keeps the current text.
        if (progress >= 100) {
            progress = 100;
            String Success =  context.getResources().getString(R.string.export_output_success);
            builder.setContentText(Success);
        } else if (progress == -1) {
            progress = 0;
            String fail = context.getResources().getString(R.string.export_output_faild);
            builder.setContentText(fail);
        }
        Logger.info("cxs","progress update="+progress);
        builder.setProgress(100, progress, false);
        builder.setContentTitle(fileName);

        notificationManager.notify(notificationId, builder.build());
    }

    public static void cancelNotification(int notificationId) {
        notificationManager.cancel(notificationId);
    }
}
