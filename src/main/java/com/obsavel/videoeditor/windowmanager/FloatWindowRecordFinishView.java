/*
 * Builds the floating panel shown after a recording finishes: a thumbnail of the video, one native
 * ad and a row of action buttons. Every click first calls FloatWindowManager.showSmallWindow. It
 * then dispatches on the view id to play, delete, edit, a general share, or a share aimed at one
 * installed app. Each share on Android N and later swaps the file URI for a FileProvider content
 * URI. Detaching the view updates a daily recording counter for non-VIP users. Ad setup shows an
 * ad from AdManager's cache and then asks AdManager to load more.
 */
package com.obsavel.videoeditor.windowmanager;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;

import app.ads.AdManager;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.nativetemplates.TemplateView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nativetemplates.NativeTemplateStyle;
import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.UserPrefs;
import com.obsavel.videoeditor.activity.EditorActivity;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.activity.VideoPreviewActivity;
import app.ads.EventLogger;
import com.obsavel.videoeditor.image.ImageLoader;
import com.obsavel.videoeditor.common.FileManager;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastManager;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.ImageLoadConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.analytics.Analytics;
import app.util.AppStatusUtil;
import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaDatabase;

/**
 * 录制完成窗体页面
 *
 */
public class FloatWindowRecordFinishView extends RelativeLayout implements View.OnClickListener {
    /**
     * Context the panel was built with; used for activities, resources and analytics calls.
     */
    private final Context context;
    /**
     * Absolute path of the recorded file, fixed at construction; every action works on this one
     * path.
     */
    private final String videoPath;

    /**
     * 广告容器
     */
    private RelativeLayout adContainer;
    /**
     * The loader argument is not read by the constructor.
     */
    public FloatWindowRecordFinishView(ImageLoader loader, Context context, String videoPath) {
        super(context);
        this.context = context;
        this.videoPath = videoPath;
        // Inflating with this view as root attaches the layout to the panel itself, so the later
        // findViewById calls on this find the same children as view.findViewById.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_record_video_finish, this);
        RelativeLayout llLayout = (RelativeLayout) view.findViewById(R.id.rl_record_video_finish_window);

        LinearLayout mLLVideoData = (LinearLayout) findViewById(R.id.ll_content_video);;

        ImageView mIvClose = (ImageView) findViewById(R.id.iv_record_video_window_close);
        ImageView mPhotoImg = (ImageView) findViewById(R.id.iv_record_video_play);
        LinearLayout linearLayoutEdit = (LinearLayout) findViewById(R.id.ll_record_video_edit);
        LinearLayout linearLayoutDel = (LinearLayout) findViewById(R.id.ll_record_video_del);
        LinearLayout linearLayoutShare = (LinearLayout) findViewById(R.id.ll_record_video_share);
        LinearLayout linearLayoutYouTobe = (LinearLayout) findViewById(R.id.ll_record_video_youtobe);
        LinearLayout linearLayoutWhatsApp = (LinearLayout) findViewById(R.id.ll_record_video_whatsapp);
        LinearLayout linearLayoutFaceBook = (LinearLayout) findViewById(R.id.ll_record_video_facebook);
        LinearLayout linearLayoutEditShare = (LinearLayout) findViewById(R.id.ll_record_video_window);
        LinearLayout mLinearLayoutShare = (LinearLayout) findViewById(R.id.ll_record_video_share_more);
        // The root layout is also wired, so a tap on empty panel space still runs the
        // showSmallWindow call at the top of onClick; its case does nothing more.
        llLayout.setOnClickListener(this);
        mIvClose.setOnClickListener(this);
        mPhotoImg.setOnClickListener(this);
        linearLayoutEdit.setOnClickListener(this);
        linearLayoutDel.setOnClickListener(this);
        linearLayoutShare.setOnClickListener(this);
        linearLayoutYouTobe.setOnClickListener(this);
        linearLayoutWhatsApp.setOnClickListener(this);
        linearLayoutFaceBook.setOnClickListener(this);
        mLinearLayoutShare.setOnClickListener(this);

        linearLayoutEditShare.setOnClickListener(this);
        // Glide is given the video file itself and decodes a frame from it for the thumbnail.
        Glide.with(context).load(new File(videoPath)).into(mPhotoImg);
        // Ad setup runs last, after the thumbnail request, so adContainer is assigned by
        // initAdView before loadNativeAd reads it.
        initAdView(view);
    }

    /**
     * Handles every button in the panel. The youtube, whatsapp and facebook cases leave the panel
     * open, and so do share-more and the root layout. Play, delete, share and edit close it
     * through removeInfoWindow first. The three app-targeted cases return early with a toast when
     * no matching share activity is found; nothing follows the switch, so that has the same effect
     * as break.
     */
    @Override
    public void onClick(View v) {
        // Runs before the switch, so it happens for every click, including ones that then do
        // nothing else.
        FloatWindowManager.showSmallWindow(context,false);
        switch (v.getId()) {
            case R.id.rl_record_video_finish_window:
                break;
            case R.id.iv_record_video_window_close:
                FloatWindowManager.removeInfoWindow(context);
                FloatWindowManager.showRatingPrompt(context);
                AnalyticsEvents.logEvent(getContext(), "FLOAT_EXPORT_CLICK_QUIT");
                Analytics.getInstance(context).logAction("FLOAT_EXPORT_CLICK_QUIT", "Recording finish");
                break;
            case R.id.iv_record_video_play:
                FloatWindowManager.removeInfoWindow(context);
                AnalyticsEvents.logEvent(getContext(), "FLOAT_EXPORT_CLICK_PLAY");
                Analytics.getInstance(context).logAction("FLOAT_EXPORT_CLICK_PLAY", "Recording finish");
                try {
                    if (videoPath != null) {
                        if (videoPath != null) {
                            if (context != null) {
                                // Takes the text after the last slash as the display name, e.g.
                                // "/sdcard/rec/a.mp4" gives "a.mp4"; with no slash, lastIndexOf
                                // returns -1, the start becomes 0 and the whole path is kept.
                                String EDITOR_SHOW_BYNAME = videoPath.substring(videoPath.lastIndexOf("/") + 1, videoPath.length());
                                // When the name fails the format check, a toast is shown and break
                                // leaves the switch from inside the try, so no activity starts.
                                if (!SystemUtility.isSupVideoFormatPont(EDITOR_SHOW_BYNAME)) {// 格式检测
                                    ToastManager.showResourceWithOptions(R.string.unregnizeformat, -1, 1);
                                    break;
                                }
                                // The library is loaded before getVideoRealWidthHeight is called
                                // on the same path.
                                Tools.loadFfmpegLibrary();
                                String EDITOR_SHOW_PATH = videoPath;
                                int realSize[] = Tools.getVideoRealWidthHeight(EDITOR_SHOW_PATH);
                                // The preview gets a playlist of one item with index 0 selected,
                                // plus the name, path and measured size of that item.
                                Intent intent = new Intent(context, VideoPreviewActivity.class);
                                ArrayList<String> playlist = new ArrayList<String>();
                                playlist.add(EDITOR_SHOW_PATH);
                                intent.putExtra("selected", 0);
                                intent.putExtra("playlist", playlist);
                                intent.putExtra("name", EDITOR_SHOW_BYNAME);
                                intent.putExtra("path", EDITOR_SHOW_PATH);
                                intent.putExtra("realSize", realSize);
                                // The context may not be an Activity, and starting an activity
                                // from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ll_record_video_del:
                FloatWindowManager.removeInfoWindow(context);
                AnalyticsEvents.logEvent(getContext(), "FLOAT_EXPORT_CLICK_DELETE");
                Analytics.getInstance(context).logAction("FLOAT_EXPORT_CLICK_DELETE", "Recording finish");
                // The path goes to another floating window; this case itself does not touch the
                // file.
                FloatWindowManager.showTextWindow(context, videoPath);
                break;
            case R.id.ll_record_video_share:
                FloatWindowManager.removeInfoWindow(context);
                AnalyticsEvents.logEvent(context, "MYVIDEOS_CLICK_MORE_SHARE");

                Analytics.getInstance(context).logAction("MYVIDEOS_CLICK_MORE_SHARE", "RecordVideoListAdapter");

                if (videoPath != null) {
                    try {
                        File f = new File(videoPath);
                        Uri u = Uri.fromFile(f);
                        Intent share = new Intent();
                        // From Android N a plain file URI passed to another app raises
                        // FileUriExposedException, so the URI is rebuilt through FileProvider and
                        // the receiver gets read permission. The authority must match a provider
                        // declared for this package, or getUriForFile throws; that is caught
                        // below.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // setFlags replaces any flags already set, so it comes before the
                                // addFlags calls that follow.
                                share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                u = FileProvider.getUriForFile(context,
                                        context.getPackageName() + ".fileprovider",
                                        f);
                        }
                        share.setAction(android.content.Intent.ACTION_SEND);
                        share.putExtra(Intent.EXTRA_STREAM, u);
                        share.setType("video/*");
                        share.putExtra(Intent.EXTRA_SUBJECT, "Created by DemoCapture");
                        share.putExtra(Intent.EXTRA_TEXT, "#DemoCaptureApp made with @DemoCaptureApp");
                        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The chooser wraps the send intent, so NEW_TASK is added again on the
                        // chooser, which is the intent actually started.
                        share = Intent.createChooser(share, "share");
                        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(share);
                    } catch (Throwable e) {
                        Logger.error("FloatWindowRecordFinishView", e.toString());
                    }
                }

                break;
            case R.id.ll_record_video_edit:
                FloatWindowManager.removeInfoWindow(context);
                AnalyticsEvents.logEvent(getContext(), "FLOAT_EXPORT_CLICK_EDIT");
                Analytics.getInstance(getContext()).logAction("FLOAT_EXPORT_CLICK_EDIT", "FloatWindowRecordFinishView");
                // The editor project is prepared on a new thread, so directory creation and
                // building the media list run off the click thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(context, EditorActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Two directories are created before the MediaDatabase is built from them:
                        // the project directory and the temporary root.
                        String tempProjectPathTemp = FileManager.ensureVideoEditDir(3);
                        FileUtil.createDir(tempProjectPathTemp);

                        String draftPath = FileManager.getTmpRootDir();
                        FileUtil.createDir(draftPath);
                        MediaDatabase mSelectedMediaList = new MediaDatabase(tempProjectPathTemp, draftPath);
                        // The list holds the recorded video as its single clip and is passed
                        // whole, serialized, in the bundle.
                        mSelectedMediaList.addClip(videoPath, "video", true);
                        Bundle bundle = new Bundle();
                        bundle.putString("load_type", "video");
                        bundle.putSerializable("serializableImgData", mSelectedMediaList);
                        intent.putExtras(bundle);
                        intent.putExtra("mainpagerinsert", "mainpagerinsert");
                        // Sending through a PendingIntent starts the editor from this background
                        // thread; if the intent has been cancelled, the exception is printed and
                        // nothing opens.
                        PendingIntent pi = PendingIntent.getActivity(getContext(), 0, intent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        try {
                            pi.send();
                        } catch (PendingIntent.CanceledException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                break;
            case R.id.ll_record_video_youtobe:
                AnalyticsEvents.logEvent(getContext(), "FLOAT_EXPORT_CLICK_SHARE");
                Analytics.getInstance(getContext()).logAction("FLOAT_EXPORT_CLICK_SHARE", "FloatWindowRecordFinishView");
                // Looks for any ACTION_SEND video activity whose package or class name contains
                // the given string; its activityInfo then names the exact component to launch.
                ResolveInfo resolveInfo = findShareActivity(context, "com.google.android.youtube");
                if (resolveInfo == null) {
                    ToastManager.show("Youtube "+context.getString(R.string.string_facebook_is_uninstalled_text));
                    return;
                }
                // The file is written to the media store before the share intent is built.
                // DATE_ADDED is in seconds, hence the division of currentTimeMillis by 1000. The
                // insert also runs when videoPath is null, since the null check comes after it.
                ContentValues values = new ContentValues(4);
                values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                values.put(MediaStore.Video.Media.DATA, videoPath);
                context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                if (videoPath != null) {
                    ActivityInfo activity = resolveInfo.activityInfo;
                    Uri u = Uri.fromFile(new File(videoPath));
                    ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                    Intent share = new Intent(Intent.ACTION_SEND);
                    try {
                        // Same content-URI swap as the general share, applied to an intent aimed
                        // at one component rather than a chooser.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                u = FileProvider.getUriForFile(context,
                                        context.getPackageName() + ".fileprovider",
                                        new File(videoPath));
                        }
                        share.setType("video/*");
                        share.setComponent(name);
                        share.putExtra(Intent.EXTRA_TITLE, "Title");
                        share.putExtra(Intent.EXTRA_SUBJECT, "Created by DemoCapture");
                        share.putExtra(Intent.EXTRA_TEXT, "#DemoCaptureApp made with @DemoCaptureApp");
                        share.putExtra(Intent.EXTRA_STREAM, u);
                        context.startActivity(share);
                    } catch (Throwable e) {
                        Logger.error("FloatWindowRecordFinishView", e.toString());
                    }
                }
                break;
            case R.id.ll_record_video_whatsapp:
                AnalyticsEvents.logEvent(getContext(), "FLOAT_EXPORT_CLICK_SHARE");
                Analytics.getInstance(getContext()).logAction("FLOAT_EXPORT_CLICK_SHARE", "FloatWindowRecordFinishView");
                // Here the lookup result only confirms that some matching share activity exists;
                // the component used below is fixed and does not come from it.
                ResolveInfo resolveInfoWhatsapp = findShareActivity(context, "com.whatsapp");
                if (resolveInfoWhatsapp == null) {
                    ToastManager.show("Whatsapp "+context.getString(R.string.string_facebook_is_uninstalled_text));
                    return;
                }
                if (videoPath != null) {

                    Uri u = Uri.fromFile(new File(videoPath));
                    // The intent goes straight to this class in the package, so no chooser is
                    // shown.
                    ComponentName name = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");

                    Intent share = new Intent(Intent.ACTION_SEND);
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                u = FileProvider.getUriForFile(context,
                                        context.getPackageName() + ".fileprovider",
                                        new File(videoPath));
                        }
                        share.setType("video/*");
                        share.setComponent(name);
                        share.putExtra(Intent.EXTRA_TITLE, "Title");
                        share.putExtra(Intent.EXTRA_SUBJECT, "Created by DemoCapture");
                        share.putExtra(Intent.EXTRA_TEXT, "#DemoCaptureApp made with @DemoCaptureApp");
                        share.putExtra(Intent.EXTRA_STREAM, u);
                        context.startActivity(share);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;
            case R.id.ll_record_video_facebook:
                AnalyticsEvents.logEvent(getContext(), "FLOAT_EXPORT_CLICK_SHARE");
                Analytics.getInstance(getContext()).logAction("FLOAT_EXPORT_CLICK_SHARE", "FloatWindowRecordFinishView");
                // As in the youtube case, the component comes from the found activity's package
                // and class name.
                ResolveInfo resolveInfoFacebook = findShareActivity(context, "com.facebook.katana");
                if (resolveInfoFacebook == null) {
                    ToastManager.show("Facebook "+context.getString(R.string.string_facebook_is_uninstalled_text));
                    return;
                }
                if (videoPath != null) {

                    Uri u = Uri.fromFile(new File(videoPath));
                    ActivityInfo activity = resolveInfoFacebook.activityInfo;
                    ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);

                    Intent share = new Intent(Intent.ACTION_SEND);
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                u = FileProvider.getUriForFile(context,
                                        context.getPackageName() + ".fileprovider",
                                        new File(videoPath));
                        }
                        share.setType("video/*");
                        share.setComponent(name);
                        share.putExtra(Intent.EXTRA_SUBJECT, "Created by DemoCapture");
                        share.putExtra(Intent.EXTRA_TEXT, "#DemoCaptureApp made with @DemoCaptureApp");
                        share.putExtra(Intent.EXTRA_STREAM, u);
                        context.startActivity(share);
                    } catch (Throwable e) {
                        Logger.error("FloatWindowRecordFinishView", e.toString());
                    }

                }

                break;

            // The chooser is started without adding FLAG_ACTIVITY_NEW_TASK, unlike the share case
            // above. This case does not close the panel.
            case R.id.ll_record_video_share_more:
                AnalyticsEvents.logEvent(getContext(), "FLOAT_EXPORT_CLICK_MORE");
                Analytics.getInstance(context).logAction("FLOAT_EXPORT_CLICK_MORE", "Recording finish");
                try {
                    if (videoPath != null) {

                        Uri u = Uri.fromFile(new File(videoPath));
                        Intent share = new Intent();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                u = FileProvider.getUriForFile(context,
                                        context.getPackageName() + ".fileprovider",
                                        new File(videoPath));
                        }
                        share.setAction(Intent.ACTION_SEND);
                        share.putExtra(Intent.EXTRA_STREAM, u);
                        share.putExtra(Intent.EXTRA_SUBJECT, "Created by DemoCapture");
                        share.putExtra(Intent.EXTRA_TEXT, "#DemoCaptureApp made with @DemoCaptureApp");
                        share.setType("video/*");
                        context.startActivity(Intent.createChooser(share, "share"));
                    }
                } catch (Throwable e) {
                    Logger.error("FloatWindowRecordFinishView", e.toString());
                }
                break;

            default: {
                break;
            }

        }
    }

    /**
     * Every detach of the panel, however it is closed, counts as one finished recording for the
     * counter.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
            updateRecordCount();
    }


    /**
     * 加载广告
     */
    private void loadNativeAd(View view) {
        // Only the first cached ad is shown; with an empty cache the container is hidden and the
        // panel shows no ad space.
        if (AdManager.getInstance().nativeAds.size() > 0) {
            adContainer.setVisibility(View.VISIBLE);
            UnifiedNativeAd ad = AdManager.getInstance().nativeAds.get(0);
            NativeTemplateStyle.Builder styles = new NativeTemplateStyle.Builder();
            ColorDrawable backgroundText = new ColorDrawable(Color.WHITE);
            styles.withMainBackgroundColor(backgroundText);
            NativeTemplateStyle styles1 = styles.build();
            TemplateView template = findViewById(R.id.my_template);
            template.setStyles(styles1);
            template.setNativeAd(ad);
            // The whole cache is cleared, not just the ad shown, so no later panel reuses any of
            // these ads.
            AdManager.getInstance().nativeAds.clear();
        } else {
            adContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Keeps a per-day count of finished recordings for non-VIP users and logs "record_finish"
     * once, when the count reaches 3. Example: a stored 2 becomes 3, which is saved and logged. A
     * stored 3 becomes 4, which is not saved, so the count stays at 3 and the event is not logged
     * again. VIP users return at once and change nothing.
     */
    public void updateRecordCount(){
        if (AppStatusUtil.isVip(getContext())) {
            return;
        }
        if (UserPrefs.isShowBuyVipDateToday(getContext())) {
            // The stored count is read with a default of 0, so the first call on a day that passes
            // the date check gives 1.
            int recordTimes = UserPrefs.getRecordTimes(getContext(), 0) + 1;
            if (recordTimes < 3) {
                UserPrefs.setRecordTimes(getContext(), recordTimes);
            } else if (recordTimes == 3) {
                UserPrefs.setRecordTimes(getContext(), recordTimes);
                EventLogger.logEvent3(context, "record_finish");
            }
        } else {
            // When the date check fails, the current time is stored as the new date and the count
            // restarts at 1.
            UserPrefs.setShowBuyVipDate(getContext(), System.currentTimeMillis());
            UserPrefs.setRecordTimes(getContext(), 1);
        }
    }

    /**
     * 查找可分享视频的应用
     *
     * @param mContext
     * @param packageName 包名
     * @return
     */
    public static ResolveInfo findShareActivity(Context mContext, String packageName) {
        Intent mIntent = new Intent(Intent.ACTION_SEND);
        mIntent.setType("video/*");
        List<ResolveInfo> setShareList = mContext.getPackageManager().queryIntentActivities(mIntent, 0);
        for (ResolveInfo info : setShareList) {
            String s = info.activityInfo.packageName;
            if (s.contains(packageName)) {
                return info;
            } else if (info.activityInfo.name.contains(packageName)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Sets up the ad area: it shows whatever ad is cached now, then requests new ads for later
     * use. This method calls loadNativeAd only once, so an ad loaded by that request is not shown
     * in this panel.
     */
    private void initAdView(View view) {
        /* ads start */
        adContainer = (RelativeLayout) view.findViewById(R.id.rl_ad_container);
        // Width is the screen width minus the dialog margin, and height is width / 1.99 truncated:
        // 1000 px wide gives 1000 / 1.99 = 502.5, so 502 px.
        int outMetricsWidth = getResources().getDisplayMetrics().widthPixels - context.getResources().getDimensionPixelSize(R.dimen.record_finish_dialog_margin);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(outMetricsWidth, ((int) (outMetricsWidth / 1.99d)));
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
        options.considerExifParams(true);
        options.bitmapConfig(Bitmap.Config.RGB_565);
        options.cacheInMemory(true);
        options.resetViewBeforeLoading(true);
        options.build();
        ImageLoadConfig.buildOptions(R.drawable.exit_empty_photo, true, true, true);
        // The cached ad is shown before the new request is made, so this panel uses only ads
        // loaded earlier.
        loadNativeAd(adContainer);
        // The request uses the unit id held by AdManager and refills the cache that loadNativeAd
        // just cleared.
        AdManager.getInstance().loadNativeAds(context,AdManager.getInstance().nativeAdUnitId);
    }
}
