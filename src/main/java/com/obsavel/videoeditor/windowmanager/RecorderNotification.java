/*
 * Builds and posts the one ongoing screen-recording notification, using custom RemoteViews layouts
 * in the low-importance "record_channel_id" channel. The constructor creates the channel and one
 * shared builder. Each build method fills a fresh RemoteViews with icons, backgrounds and text
 * colors resolved from the current theme, localized strings and click PendingIntents. It then sets
 * that view as both the collapsed and the expanded content and builds from the shared builder. The
 * "record" variants show the idle state before recording, and the "update" variants show the
 * active state with pause/resume and stop. Every show method posts under id 34, so each call
 * replaces whatever was shown before.
 */
package com.obsavel.videoeditor.windowmanager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.milelia.theme.ThemeManager;

import com.obsavel.videoeditor.tool.Logger;

import my.receiver.MyReceiver;

public class RecorderNotification
{
    private Context  context;
    /**
     * Assigned in initNotificationChannel. All show methods and bindCommonActions post through it
     * under the same id, 34.
     */
    NotificationManager notificationManager;
    /**
     * One builder is reused by every build method. Settings made once in initNotificationChannel
     * (ongoing, icon, group, timestamp) carry into every notification, and each build only swaps
     * the custom content views.
     */
    private NotificationCompat.Builder builder;

    public RecorderNotification(Context context)
    {
        this.context = context;
        initNotificationChannel();
    }

    /**
     * Must run before any build or show call, because it assigns both notificationManager and
     * builder.
     */
    private void initNotificationChannel()
    {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26. On older versions the builder's channel id
        // is ignored, and the priority set below controls ranking instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("record_channel_id", "record channel",
                    NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("record notification");
            notificationManager.createNotificationChannel(channel);
        }
        // The builder is created with the application context, so it does not hold the caller's
        // context.
        builder = new NotificationCompat.Builder(context.getApplicationContext(),"record_channel_id");
        // Ongoing plus no auto-cancel keeps the notification from being swiped away or dismissed
        // by a tap.
        builder.setOngoing(true);
        builder.setSmallIcon(R.mipmap.ic_launcher_white);
        builder.setCategory(NotificationCompat.CATEGORY_EVENT);
        builder.setPriority(NotificationCompat.PRIORITY_LOW);
        // Set only once at construction, so every rebuilt notification keeps the same timestamp.
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(false);
        builder.setGroup("nex_group");

    }

    public Notification buildRecordNotification()
    {
        RemoteViews remoteView = null;
        remoteView = new RemoteViews(context.getPackageName(), R.layout.layout_set_self_notification);
        // This single TypedValue is overwritten by each resolveAttribute call, so its resourceId
        // has to be read before the next attribute is resolved.
        TypedValue attr = new TypedValue();

        // Attributes are resolved against the theme of the context returned by ThemeManager, so
        // icons and colors follow the app's chosen theme rather than the caller context's own
        // theme.
        Resources.Theme theme = ThemeManager.getInstance().resolveContext(context).getTheme();
        theme.resolveAttribute(R.attr.ic_notice_exit, attr, true);
        remoteView.setImageViewResource(R.id.iv_notice_exit, attr.resourceId);

        theme.resolveAttribute(R.attr.ic_notice_home, attr, true);
        remoteView.setImageViewResource(R.id.iv_notice_home, attr.resourceId);

        theme.resolveAttribute(R.attr.ic_notice_record, attr, true);
        remoteView.setImageViewResource(R.id.iv_notice_recorder, attr.resourceId);

        //背景
        theme.resolveAttribute(R.attr.bg_notice_content, attr, true);
        // RemoteViews can only call a view setter by name. Here it invokes setBackgroundResource
        // on the remote view with the resolved drawable id.
        remoteView.setInt(R.id.rl_notification_content,"setBackgroundResource",attr.resourceId);

        theme.resolveAttribute(R.attr.bg_notice_body, attr, true);
        remoteView.setInt(R.id.rl_notification_body,"setBackgroundResource",attr.resourceId);

        // ContextCompat.getColor throws if the resolved id is not a color resource, for example 0
        // when the theme lacks the attribute. Catching it leaves the layout's default text colors
        // and still builds the notification.
        try
        {
            int colorRes;
            //标题
            theme.resolveAttribute(R.attr.notice_title, attr, true);
            colorRes = attr.resourceId;
            remoteView.setTextColor(R.id.tv_record_video_title,ContextCompat.getColor(context,colorRes));

            //描述
            theme.resolveAttribute(R.attr.notice_des, attr, true);
            colorRes = attr.resourceId;
            remoteView.setTextColor(R.id.tv_record_video_content,ContextCompat.getColor(context,colorRes));

            theme.resolveAttribute(R.attr.notice_btn, attr, true);

        }catch (Throwable t){
            Logger.error(t);
        }
        // The texts are set in code so the strings follow the current locale when the notification
        // is rebuilt.
        remoteView.setTextViewText(R.id.tv_record_video_title, context.getString(R.string.string_notification_start_recording));
        remoteView.setTextViewText(R.id.tv_record_video_content, context.getString(R.string.string_notification_start_tap));
        remoteView.setTextViewText(R.id.tv_notice_home, context.getString(R.string.stirng_home_text));
        remoteView.setTextViewText(R.id.tv_notice_recorder, context.getString(R.string.string_record_text));
        remoteView.setTextViewText(R.id.tv_notice_exit, context.getString(R.string.string_exit_text));

        // Request code 0 also becomes the HomePagerIndex extra, so tapping the body opens
        // MainPagerActivity on page 0.
        PendingIntent homePendingIntent =buildHomePendingIntent(0);
        remoteView.setOnClickPendingIntent(R.id.ll_video_main_pager, homePendingIntent);


        Intent recordIntent = new Intent(context, StartRecorderBackgroundActivity.class);
        recordIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // One PendingIntent serves both start-record views. FLAG_UPDATE_CURRENT reuses an existing
        // matching PendingIntent and refreshes its extras.
        PendingIntent recordPendingIntent = PendingIntent.getActivity(context, 0, recordIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteView.setOnClickPendingIntent(R.id.ll_video_record_start, recordPendingIntent);
        remoteView.setOnClickPendingIntent(R.id.ll_record_start_video, recordPendingIntent);


        // The screenshot and tool broadcasts go explicitly to MyReceiver, with their own actions
        // and request codes 256 and 257. The tool PendingIntent has the same action, class and
        // code as the one in bindCommonActions, so both resolve to the same PendingIntent.
        Intent screenshotIntent = new Intent("ACTION_NOTIFY_SCREENSHOT").setClass(context, MyReceiver.class);
        //使用getbroadcast方法获取pendingintent对象
        PendingIntent screenshotPendingIntent = PendingIntent.getBroadcast(context, 256, screenshotIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        //点击事件绑定pendingintent对象
        remoteView.setOnClickPendingIntent(R.id.ll_video_screenshot, screenshotPendingIntent);


        Intent toolsIntent = new Intent("ACTION_NOTIFY_TOOL").setClass(context, MyReceiver.class);
        //使用getbroadcast方法获取pendingintent对象
        PendingIntent toolsPendingIntent = PendingIntent.getBroadcast(context, 257, toolsIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        //点击事件绑定pendingintent对象
        remoteView.setOnClickPendingIntent(R.id.ll_video_tools, toolsPendingIntent);

        // Exit goes to FloatWindowService with video_exit=true. FLAG_CANCEL_CURRENT cancels any
        // matching PendingIntent first and creates a new one. Extras do not take part in
        // PendingIntent matching, which is why the pause intent for the same service uses request
        // code 288 instead of 0.
        Intent exitIntent = new Intent(context, FloatWindowService.class);
        exitIntent.putExtra("video_exit", true);
        PendingIntent exitPendingIntent = PendingIntent.getService(context, 0, exitIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        remoteView.setOnClickPendingIntent(R.id.ll_video_exit, exitPendingIntent);
        // The same RemoteViews is used for the collapsed and the expanded layout, so the expanded
        // notification looks the same as the collapsed one.
        builder.setCustomContentView(remoteView);
        builder.setCustomBigContentView(remoteView);
        Notification notification = builder.build();
        return notification;
    }

    /**
     * Idle-state variant with its own layout. It themes only the three icons and the content
     * background; text colors and strings come from the layout itself. It wires home, start and
     * exit.
     */
    public Notification buildXiaomiRecordNotification()
    {
        RemoteViews remoteView = null;
        remoteView = new RemoteViews(context.getPackageName(), R.layout.layout_xiaomi_self_notification);
        TypedValue attr = new TypedValue();
        Resources.Theme theme = ThemeManager.getInstance().resolveContext(context).getTheme();

        theme.resolveAttribute(R.attr.ic_notice_exit, attr, true);
        remoteView.setImageViewResource(R.id.iv_notice_exit, attr.resourceId);

        theme.resolveAttribute(R.attr.ic_notice_home, attr, true);
        remoteView.setImageViewResource(R.id.iv_notice_home, attr.resourceId);

        theme.resolveAttribute(R.attr.ic_notice_record, attr, true);
        remoteView.setImageViewResource(R.id.iv_notice_recorder, attr.resourceId);

        //背景
        theme.resolveAttribute(R.attr.bg_notice_content, attr, true);
        remoteView.setInt(R.id.rl_notification_content,"setBackgroundResource",attr.resourceId);

        builder.setCustomContentView(remoteView);
        builder.setCustomBigContentView(remoteView);
        // Request code 0 gives the same home PendingIntent as the other variants, refreshed
        // through FLAG_UPDATE_CURRENT.
        PendingIntent homePendingIntent =buildHomePendingIntent(0);
        remoteView.setOnClickPendingIntent(R.id.ll_video_record_main, homePendingIntent);

        Intent startIntent = new Intent(context, StartRecorderBackgroundActivity.class);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent startPendingIntent = PendingIntent.getActivity(context, 0, startIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteView.setOnClickPendingIntent(R.id.ll_video_record_start, startPendingIntent);

        Intent exitIntent = new Intent(context, FloatWindowService.class);
        exitIntent.putExtra("video_exit", true);
        PendingIntent exitPendingIntent = PendingIntent.getService(context, 0, exitIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        remoteView.setOnClickPendingIntent(R.id.ll_video_record_exit, exitPendingIntent);

        Notification notification = builder.build();
        return notification;
    }

    public void showRecordNotification()
    {
        Notification notification = buildRecordNotification();
        // Id 34 is shared with every other show method, so calling this replaces any update-state
        // notification with the idle one.
        notificationManager.notify(34, notification);

    }

    public void showXiaomiRecordNotification(){
        Notification notification = buildXiaomiRecordNotification();
        notificationManager.notify(34, notification);
    }

    public void showUpdateNotification(boolean status)
    {
        // status is passed on as pauseState: true means recording is paused, so the notification
        // offers resume.
        Notification notification = buildUpdateNotification(status);
        notificationManager.notify(34, notification);
    }

    public void showXiaomiUpdateNotification(boolean status){
        Notification notification = buildXiaomiUpdateNotification(status);
        notificationManager.notify(34, notification);
    }

    //小米更新通知
    public Notification buildXiaomiUpdateNotification(boolean pauseState){
        RemoteViews remoteView = null;
        remoteView = new RemoteViews(context.getPackageName(), R.layout.layout_xiaomi_self_update_notification);

        if (pauseState)
        {
            remoteView.setImageViewResource(R.id.notificationPauseIv, R.drawable.notification_ic_start);
        }
        else
        {
            remoteView.setImageViewResource(R.id.notificationPauseIv, R.drawable.notification_ic_pause);
        }
        // bindCommonActions also posts builder.build() under id 34 right away. The builder still
        // holds the previous content views at that point; the new view is attached and built just
        // below.
        bindCommonActions(pauseState, remoteView);

        builder.setCustomContentView(remoteView);
        builder.setCustomBigContentView(remoteView);

        // The stop tap reaches StartRecorderService directly, with the extra action="notifStop".
        Intent stopIntent = new Intent(context, StartRecorderService.class);
        stopIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        stopIntent.putExtra("action","notifStop");
        PendingIntent stopPendingIntent = PendingIntent.getService(context,0,stopIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        remoteView.setOnClickPendingIntent(R.id.ll_video_record_stop, stopPendingIntent);

        Notification notification = builder.build();
        return notification;
    }

    /**
     * requestCode is used both as the PendingIntent request code and as the HomePagerIndex extra
     * for MainPagerActivity. Every caller in this class passes 0.
     */
    private PendingIntent buildHomePendingIntent(int requestCode){
        //点击界面跳转到首页
        Intent launchIntent = new Intent(context, MainPagerActivity.class);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchIntent.putExtra("notifHome", "notifHome");
        launchIntent.putExtra("HomePagerIndex",requestCode);
        return PendingIntent.getActivity(context, requestCode, launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Recording-state notification for the standard layout. The pause/resume icon and label follow
     * pauseState, and the stop route depends on the overlay permission. The result posts over the
     * idle notification because both use id 34.
     */
    public Notification buildUpdateNotification(boolean pauseState)
    {
        TypedValue attr;
        RemoteViews remoteView = null;
        remoteView = new RemoteViews(context.getPackageName(), R.layout.layout_set_self_update_notification);
        attr = new TypedValue();
        Resources.Theme theme = ThemeManager.getInstance().resolveContext(context).getTheme();
        // A paused recording (true) shows the start icon and, further down, the start label, so
        // the button reads as resume. A running recording shows pause.
        if (pauseState)
        {
            theme.resolveAttribute(R.attr.ic_notice_start, attr, true);
        }
        else
        {
            theme.resolveAttribute(R.attr.ic_notice_pause, attr, true);
        }
        remoteView.setImageViewResource(R.id.notificationPauseIv, attr.resourceId);
        theme.resolveAttribute(R.attr.ic_notice_home, attr, true);
        remoteView.setImageViewResource(R.id.iv_notice_home, attr.resourceId);
        theme.resolveAttribute(R.attr.ic_notice_tools, attr, true);
        remoteView.setImageViewResource(R.id.iv_notice_tool, attr.resourceId);
        theme.resolveAttribute(R.attr.ic_notice_stop, attr, true);
        remoteView.setImageViewResource(R.id.iv_video_record_stop, attr.resourceId);

        //背景
        theme.resolveAttribute(R.attr.bg_notice_content, attr, true);
        // This background goes on the stop button container rl_video_record_stop, not on
        // rl_notification_content as in buildRecordNotification.
        remoteView.setInt(R.id.rl_video_record_stop,"setBackgroundResource",attr.resourceId);

        theme.resolveAttribute(R.attr.bg_notice_body, attr, true);
        remoteView.setInt(R.id.rl_notification_body,"setBackgroundResource",attr.resourceId);

        //设置文字
        try
        {
            int colorRes;
            //标题
            theme.resolveAttribute(R.attr.notice_title, attr, true);
            colorRes = attr.resourceId;
            remoteView.setTextColor(R.id.tv_record_video_title,ContextCompat.getColor(context,colorRes));

            //描述
            theme.resolveAttribute(R.attr.notice_des, attr, true);
            colorRes = attr.resourceId;
            remoteView.setTextColor(R.id.tv_record_video_content,ContextCompat.getColor(context,colorRes));

            // One button color is applied to the home, tool and pause labels.
            theme.resolveAttribute(R.attr.notice_btn, attr, true);
            colorRes = attr.resourceId;

            remoteView.setTextColor(R.id.tv_notice_home,ContextCompat.getColor(context,colorRes));
            remoteView.setTextColor(R.id.tv_notice_tool,ContextCompat.getColor(context,colorRes));
            remoteView.setTextColor(R.id.notificationPauseTv,ContextCompat.getColor(context,colorRes));

        }catch (Throwable t){
            Logger.error(t);
        }

        remoteView.setTextViewText(R.id.tv_record_video_title, context.getString(R.string.string_notification_stop_recording));
        remoteView.setTextViewText(R.id.tv_record_video_content, context.getString(R.string.string_notification_stop_tap));
        remoteView.setTextViewText(R.id.tv_notice_home, context.getString(R.string.stirng_home_text));
        remoteView.setTextViewText(R.id.tv_notice_tool, context.getString(R.string.tools));
        if (pauseState)
        {
            remoteView.setTextViewText(R.id.notificationPauseTv, context.getString(R.string.start_make_video_editorchoose));
        }
        else
        {
            remoteView.setTextViewText(R.id.notificationPauseTv, context.getString(R.string.material_pause_state));
        }

        // With overlay permission, stop goes straight to StartRecorderService. Without it, the tap
        // sends ACTION_NOTIFY_STOP_RECORDER to MyReceiver instead.
        if(FloatWindowManager.canDrawOverlays(context)) {
            Intent stopIntent = new Intent(context, StartRecorderService.class);
            stopIntent.putExtra("action", "notifStop");
            PendingIntent stopPendingIntent = PendingIntent.getService(context, 0, stopIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            remoteView.setOnClickPendingIntent(R.id.rl_video_record_stop, stopPendingIntent);
        }else{
            Intent stopIntent = new Intent(context, MyReceiver.class);
            stopIntent.setAction("ACTION_NOTIFY_STOP_RECORDER");
            PendingIntent stopPendingIntent = PendingIntent.getBroadcast(context, 0, stopIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            remoteView.setOnClickPendingIntent(R.id.rl_video_record_stop, stopPendingIntent);
        }


        // Called before the content views are set, so the notify inside bindCommonActions posts
        // the builder's earlier view, and the build below posts the new one.
        bindCommonActions(pauseState, remoteView);
        builder.setCustomContentView(remoteView);
        builder.setCustomBigContentView(remoteView);
        Notification notification = builder.build();
        return notification;
    }

    /**
     * Wires home, tools and pause/resume, which the two update layouts share, then posts the
     * builder's current state under id 34. The pause intent carries the inverted state, so a tap
     * toggles it: with pauseState=true (paused) it sends pauseState=false to FloatWindowService.
     */
    private void bindCommonActions(boolean pauseState,RemoteViews remoteView){
        PendingIntent homePendingIntent =buildHomePendingIntent(0);
        remoteView.setOnClickPendingIntent(R.id.mainPagerLayout, homePendingIntent);

        Intent toolIntent = new Intent("ACTION_NOTIFY_TOOL").setClass(context, MyReceiver.class);
        PendingIntent toolPendingIntent =
                PendingIntent.getBroadcast(context, 257, toolIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteView.setOnClickPendingIntent(R.id.toolsLayout, toolPendingIntent);

        Intent pauseIntent = new Intent(context, FloatWindowService.class);
        pauseIntent.putExtra("pauseState",!pauseState);
        // Keeps this PendingIntent apart from the exit PendingIntent for FloatWindowService, which
        // uses request code 0 and differs only in extras.
        int requestCodePause = 288;
        PendingIntent pausePendingIntent =
                PendingIntent.getService(context,requestCodePause, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteView.setOnClickPendingIntent(R.id.videoPauseLayout, pausePendingIntent);
        notificationManager.notify(34, builder.build());
    }

}
