/*
 * Runs the full-screen export screen for the quick tools. For video reverse it sizes the output,
 * checks free space, starts the native reverse through Tools, and then follows progress, success
 * and cancel through two main-thread Handlers. handler receives the reverse job's messages (5
 * progress, 7 success, 8 user cancel, 9 close without export) and its own 1000 tip ticks.
 * exportHandler is registered with ExportHandlerRegistry and reacts to engine export states -1 and
 * 21 to 24. The start is deferred from onCreate to the first window focus through
 * pendingWindowInit. On success the file is recorded with the application and then shared to the
 * target chosen by shareChannel, or handed to ShareActivity or ShareResultActivity.
 */
package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.VideoCreator;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.bean.ExportNotifyBean;
import com.obsavel.videoeditor.common.ExportNotifier;
import com.obsavel.videoeditor.common.FileManager;
import com.obsavel.videoeditor.control.MediaScanner;
import com.obsavel.videoeditor.imageutil.DateUtils2;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastManager;
import com.obsavel.videoeditor.util.AnalyticsUtil;
import com.obsavel.videoeditor.util.ConfigUtil;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.ScreenStateReceiver;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;
import com.obsavel.videoeditor.windowmanager.ExportHandlerRegistry;

import hl.productor.fxlib.FxConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for the quick-tool export; the public static instance set in onCreate lets
 * shareToMessenger and other screens reach the live activity.
 */
public class FullScreenExportToolsActivity extends BaseActivity{
    /**
     * Assigned in onCreate and not cleared in this class; shareToMessenger passes it to
     * MessengerUtils as the calling activity.
     */
    public static FullScreenExportToolsActivity instance = null;
    private ScreenStateReceiver screenStateReceiver;
    /**
     * Kept in step with the display by the ScreenStateReceiver listener registered in onCreate.
     */
    private boolean screenOn;
    /**
     * Path of the finished video used by the share branches. It is set from
     * VideoCreator.outputPath when the engine reports completion (exportHandler message 24), or
     * from the reverse result in onExportSuccess.
     */
    private String exportPath;
    /**
     * Final reverse destination. It comes from the trim_bundle extra or, when that is empty, is
     * built by prepareReverseOutput; if this file already exists, no encoding is done and the path
     * is reported as a success.
     */
    String outputPath;
    /**
     * File the native reverse writes to. Message 5 moves it onto outputPath once the job reports
     * completion, and message 8 deletes it after a cancel, so in these paths outputPath only
     * receives a finished file.
     */
    String tempOutputPath;
    /**
     * Scratch directory passed to Tools.startReverseExport; prepareReverseOutput may move it to
     * the other storage when space is short.
     */
    String reverseTempDir;
    /**
     * Encoder frame size from prepareReverseOutput: the longer side is capped at 1280 and the
     * shorter side is scaled to match.
     */
    int outputWidth;
    int outputHeight;
    private TextView fullContextText;
    private RelativeLayout exportLayout;
    private ProgressBar progressBar;
    private TextView progressText,exportTips;
    private Button cancelButton, backstageButton;
    private String[] tipTexts;
    private String tag = "FullScreenExportToolsActivity";
    /**
     * Position in tipTexts of the next tip to show; message 1000 wraps it back to 0 at the end of
     * the array.
     */
    private int tipIndex=0;
    private Context context = null;
    /**
     * Raised by initViews and cleared on the first window focus, so the deferred start in
     * onWindowFocusChanged runs only once per activity instance.
     */
    private boolean pendingWindowInit = false;
    private ExportNotifier notificationHelper = null;
    /**
     * Set by a user cancel (handleCancel) or by engine cancel message 23; onDestroy clears the
     * export notification only while this is false.
     */
    private boolean exportCancelled = false;
    /**
     * True from startReverse until success or cancel; exportHandler message 22 drops progress
     * updates while it is false.
     */
    private boolean exporting = false;
    /**
     * Phase reported alongside progress in message 22: 1 selects the muxer tip and the upper band
     * of the bar, 0 selects the lower band.
     */
    private int exportState = 0;
    /**
     * Only a value of 3 makes initViews show the 1080p tip; this class does not change it from 1.
     */
    private int exportVideoQuality = 1;
    /**
     * True for 2 s after a first cancel press; a second press in that window actually cancels.
     */
    private boolean backPressedOnce = false;
    /**
     * Share target chosen by the caller through the shareChannel extra; 0 means no direct share,
     * and the non-zero codes select the branches in exportHandler message 24 and in
     * onExportSuccess.
     */
    private int shareChannel = 0;
    private int exportType = -1;
    private String editorType = "";
    private String exportMetaName = "";
    private int exportSource = 0;
    /**
     * Source clips for the reverse, read from trim_bundle and passed unchanged to
     * Tools.startReverseExport.
     */
    private ArrayList<String> inputPathList = null;
    /**
     * Tool kind from the editor_type extra, normalised to an empty string when missing; only
     * "video_reverse" starts an encode from this screen.
     */
    private String editType = null;
    private int editTypeNew = 0;
    /**
     * Trim range and clip length in milliseconds, as the 30000-based duration buckets in message 7
     * show; an endTime of 0 is treated as the end of the clip.
     */
    private int startTime = 0;
    private int endTime = 0;
    private int duration = 0;
    private String oldPath="";
    /**
     * Set when an export finishes; onResume uses it to move on to ShareResultActivity once the
     * user returns, then clears it.
     */
    private boolean exportSucceeded = false;
    /**
     * Screen-bright wake lock held between onResume and onPause.
     */
    private PowerManager.WakeLock wakeLock = null;

    /**
     * 处理导出转码反馈消息
     */
    final Handler handler = new Handler() {
        // Messages arrive on the thread that created the activity. Tools.startReverseExport posts
        // 5, startReverse and message 5 post 7, handleCancel posts 8, startReverse posts 9, and
        // startProgressTicker posts 1000.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    // The index is wrapped before reading, so it stays inside tipTexts; with four
                    // tips the order shown is 0, 1, 2, 3, 0 and so on.
                    if (tipIndex>=tipTexts.length){
                        tipIndex=0;
                    }
                    fullContextText.setText(tipTexts[tipIndex]);
                    tipIndex++;
                    break;
                case 5:
                    // arg1 and arg2 carry the current progress and its maximum; obj is a Boolean
                    // that becomes true when the reverse job has finished.
                    int progress = msg.arg1;
                    int max = msg.arg2;
                    boolean result = (Boolean) msg.obj;
                    // Published to the static EditorClipActivity.exportProgress before the cancel
                    // check, so the value keeps moving even while the bar is frozen.
                    EditorClipActivity.exportProgress = progress;
                    // After a cancel request the bar stays at its last value instead of advancing
                    // while the job winds down.
                    if (!EditorClipActivity.cancelExport) {
                        updateProgress(progress, max);
                    }
                    if (result && !EditorClipActivity.cancelExport) {
                        // The temp file is moved into place before success is announced, so
                        // message 7 and the share branches work on the final path.
                        FileUtil.moveFile(tempOutputPath, outputPath);
                        Message msgSucc = new Message();
                        msgSucc.what = 7;
                        msgSucc.obj = outputPath;
                        if (handler != null) {
                            handler.sendMessage(msgSucc);
                        }
                    }
                    break;
                case 7:
                    exporting = false;
                    String path = (String) msg.obj;
                    // An endTime of 0 means the clip ran to its end, so the full duration counts.
                    // For example, startTime 0, endTime 0 and duration 45000 give 45000 ms, which
                    // logs the 31–60 s bucket.
                    int tempEndTime = endTime == 0 ? duration : endTime;
                    int newDuration = tempEndTime - startTime;
                    //埋点
                    if (newDuration > 0 && newDuration <= 30000) {
                        AnalyticsEvents.logEvent(context, "OUTPUT_VIDEO_DURATION_1S_30S");
                    } else if (newDuration > 30000 && newDuration <= 60000) {
                        AnalyticsEvents.logEvent(context, "OUTPUT_VIDEO_DURATION_31S_60S");
                    } else if (newDuration > 60000 && newDuration <= 90 * 1000) {
                        AnalyticsEvents.logEvent(context, "OUTPUT_VIDEO_DURATION_61S_90S");
                    } else if (newDuration > 90000 && newDuration <= 120 * 1000) {
                        AnalyticsEvents.logEvent(context, "OUTPUT_VIDEO_DURATION_91S_120S");
                    } else if (newDuration > 120 * 1000 && newDuration <= 180 * 1000) {
                        AnalyticsEvents.logEvent(context, "OUTPUT_VIDEO_DURATION_121S_180S");
                    } else if (newDuration > 180000) {
                        AnalyticsEvents.logEvent(context, "OUTPUT_VIDEO_DURATION_ABOVE_180S");
                    }
                    // onExportSuccess records the file and starts any share before the screens
                    // that led here are closed.
                    onExportSuccess(path);
                    // Finishes the ShareActivity and TrimActivity behind this screen unless they
                    // are already finishing, and nulls their static references so later code does
                    // not touch a dead activity.
                    if (ShareActivity.instance != null && !ShareActivity.instance.finishing) {
                        ShareActivity.instance.finish();
                    }
                    ShareActivity.instance = null;
                    if (TrimActivity.instance != null && !TrimActivity.instance.finishing) {
                        TrimActivity.instance.finish();
                    }
                    TrimActivity.instance = null;
                    break;
                case 8:
                    // The static flag is raised first: it freezes progress in message 5, makes
                    // handleCancel ignore further presses, and blocks the move in message 5 if
                    // completion races with the cancel.
                    EditorClipActivity.cancelExport = true;
                    AnalyticsEvents.logEvent(context, "REVERSE_TOOLS_STOP_ENCODING");
                    exportTips.setText(getString(R.string.editor_clip_ff_stop_encode_tip)+"...");
                    // Waiting for the native job runs on a worker thread because the polling loop
                    // sleeps, and the main thread must keep receiving the job's messages.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // The abort is repeated every 100 ms until Tools.reverseIdle
                                // reports the job stopped; only then is the temp file deleted,
                                // because the encoder could still be writing to it.
                                while (!Tools.reverseIdle) {
                                    Logger.info(null, "ReverseVideo nativeVideoReverse delete file waitting....");
                                    Tools.nativeAbortTranscoding();
                                    Thread.sleep(100);
                                }
                                boolean result = FileUtil.deleteFile(tempOutputPath);
                                // The flag is cleared after the wait, so a later export starts
                                // unblocked.
                                EditorClipActivity.cancelExport = false;
                                exporting = false;
                                // finish and the ShareActivity cleanup are posted back to the
                                // handler's thread rather than being run on the worker.
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        ShareActivity.finishedByBackPress = true;
                                        finish();
                                        if (ShareActivity.instance != null && !ShareActivity.instance.finishing) {
                                            ShareActivity.instance.finish();
                                        }
                                        ShareActivity.instance = null;
                                    }
                                });
                                Logger.info(null, "ReverseVideo delete file result:" + result);
                            } catch (Exception e) {
                            }
                        }
                    }).start();

                    break;
                case 9:
                    // Reached when prepareReverseOutput reports too little space: this screen and
                    // the ShareActivity behind it close without writing anything.
                    ShareActivity.finishedByBackPress = true;
                    finish();
                    if (ShareActivity.instance != null && !ShareActivity.instance.finishing) {
                        ShareActivity.instance.finish();
                    }
                    ShareActivity.instance = null;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Engine export handler wrapped by ExportHandlerRegistry in onCreate. Its codes are -1 (error
     * text), 21 (prepared), 22 (progress in msg data), 23 (cancelled) and 24 (done); 52 is only
     * logged and 53 is ignored.
     */
    @SuppressLint("HandlerLeak")
    final Handler exportHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1: {
                    Object obj = msg.obj;
                    if (obj != null) {
                        String exInfo = (String) obj;
                        Logger.info(null, "FullScreenExportActivity exInfo:" + exInfo);
                        // A hardware encoder failure is recognised by the class or thread name in
                        // the error text. The user is told the export switches to the software
                        // encoder, and the device and storage details are logged as one map
                        // string.
                        if (exInfo != null && (exInfo.contains("MediaCodecRecorder") || exInfo.contains("EncodeThread"))) {
                            ToastManager.showResource(R.string.export_hw_encoder_err_auto_change_to_sw);
                            AnalyticsEvents.logEvent(context, "HW_ENCODER_ERR");
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("osVersion", DeviceUtil.getAndroidVersionName() + " " + DeviceUtil.getSdkVersion());
                            map.put("device", DeviceUtil.getModel());
                            map.put("cpuCommand", DeviceUtil.getCpuAbi());
                            map.put("cpuName", DeviceUtil.getCpuName());
                            map.put("cpuCoreNum", "" + DeviceUtil.getCpuCount());
                            map.put("romMemory", "" + FileUtil.formatFileSize(Tools.getSdCardTotalSize(1), 1073741824L));
                            map.put("screenWH", DeviceUtil.getScreenWidth(context) + "*" + VideoEditorApplication.getScreenWidth(context, false));
                            AnalyticsEvents.logEventWithValue(context, "HW_ENCODER_ERR_DEVICE_INFO", map.toString());
                            // 52 only writes a log line in this handler.
                            exportHandler.sendEmptyMessage(52);
                        }
                    }
                    break;
                }
                case 52:
                    Logger.info(null, "Export FX_STATE_BACKGROUND_EXPORT_INIT_FINISHED received~");
                    break;
                case 53:
                    break;
                case 21:
                    // Prepared: the VideoCreator export mode is set to 4 and the export layout is
                    // revealed.
                    VideoCreator.setExportMode(4);
                    exportLayout.setVisibility(View.VISIBLE);
                    AnalyticsEvents.logEvent(context, "FG_EXPORT_PREPARED");
                    break;
                case 22: {
                    // Progress that arrives while no export is marked running, such as after
                    // success or cancel, is dropped.
                    if (!exporting) {
                        break;
                    }
                    Bundle b = msg.getData();
                    exportState = b.getInt("state");
                    int progress = b.getInt("progress");
                    Logger.info(tag,
                            "FullScreenExportActivity FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS progress1:"+progress);
                    // Two phases share one 0–100 bar: state 0 is scaled into the lower part (0 to
                    // 100·rate) and state 1 into the rest. With rate 0.8, state 0 at 50 shows 40,
                    // and state 1 starts at 80.
                    float rate = 0.8f;
                    if (FxConfig.disableA) {
                        rate = 0.95f;
                    }
                    Logger.info(tag, "FullScreenExportActivity rate:" + rate);
                    if (1 == exportState) {
                        progress = (int) (progress * (1 - rate)) + (int) (100 * rate);
                    } else if (exportState == 0) {
                        progress = (int) (progress * rate);
                    }
                    // The mapped value, not the raw engine value, is stored as a string in
                    // ConfigUtil.
                    ConfigUtil.getInstance().setExportProgress("" + progress);
                    updateProgress(progress, 100);
                    Logger.info(null,
                            "FullScreenExportActivity FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS progress2:"+progress);
                    if (1 == exportState) {
                    } else if (exportState == 0) {
                    }
                    // A notification is posted only when FxConfig.disableB or hardware encoding is
                    // on; otherwise this progress update ends here.
                    if (!FxConfig.disableB && !FxConfig.video_hw_encode_enable) {
                        break;
                    }
                    ExportNotifyBean exportNotifyBean = new ExportNotifyBean();
                    exportNotifyBean.title = getResources().getString(R.string.app_name);
                    exportNotifyBean.progress = progress;
                    exportNotifyBean.speedStr = "";
                    exportNotifyBean.exportInfo = "";
                    if (1 == exportState) {
                        exportNotifyBean.tip = getString(R.string.export_output_muxer_tip);
                    } else if (exportState == 0) {
                        exportNotifyBean.tip = context.getString(R.string.export_output_title);
                    }
                    // The notifier is created on the first notified progress and shared through
                    // VideoEditorApplication.exportNotifier, so onDestroy can clear it later.
                    if (notificationHelper == null) {
                        notificationHelper = new ExportNotifier(context);
                        VideoEditorApplication.exportNotifier = notificationHelper;
                    }
                    notificationHelper.updateExportNotification(exportNotifyBean, false);
                    break;
                }
                case 23: {
                    // Clears the notification and marks the export cancelled, then sends 24, so a
                    // cancel also runs the completion handling below.
                    if (notificationHelper != null) {
                        notificationHelper.updateExportNotification(null, true);
                    }
                    exportCancelled = true;
                    exportHandler.sendEmptyMessage(24);
                    break;
                }
                case 24: {
                    // The completion notification is shown at 100% and targets
                    // activity.MyStudioActivity, but only when a notifier was created during
                    // progress.
                    if ((FxConfig.disableB || FxConfig.video_hw_encode_enable) && notificationHelper != null) {
                        ExportNotifyBean exportNotifyBean = new ExportNotifyBean();
                        exportNotifyBean.title = getResources().getString(R.string.app_name);
                        exportNotifyBean.progress = 100;
                        exportNotifyBean.speedStr = "";
                        exportNotifyBean.exportInfo = "";
                        exportNotifyBean.tip = getResources().getString(R.string.export_output_complete);
                        exportNotifyBean.clsName = "activity.MyStudioActivity";
                        notificationHelper.updateExportNotification(exportNotifyBean, false);
                    }
                    // Engine flags are reset before the result is handled, so the next export
                    // starts from defaults.
                    FxConfig.enableS0 = false;
                    exporting = false;
                    FxConfig.disableB = false;
                    AnalyticsEvents.logEvent(context, "VIDEO_EXPORT_SUCCESS_FULLSCREEN");
                    exportSucceeded = true;
                    // The engine's output path is copied and then cleared from VideoCreator, so a
                    // later export does not pick up this file.
                    exportPath = VideoCreator.outputPath;
                    VideoEditorApplication.getInstance().addExportedVideo(exportPath,
                            !TextUtils.isEmpty(exportMetaName), exportSource, "");
                    VideoCreator.outputPath = null;
                    // A non-zero channel shares directly and then breaks out of the switch; only
                    // channel 0 reaches the ShareActivity hand-off after this block.
                    if (shareChannel != 0) {
                        // Channel 1 opens ShareResultActivity with the export details instead of
                        // an external app and finishes this screen.
                        if (shareChannel == 1) {
                            Intent intent = new Intent();
                            intent.setClass(context, ShareResultActivity.class);
                            intent.putExtra("shareChannel", shareChannel);
                            intent.putExtra("export2share", true);
                            intent.putExtra("path", exportPath);
                            intent.putExtra("trimOrCompress", false);
                            intent.putExtra("exporttype", exportType);
                            intent.putExtra("editorType", editorType);
                            intent.putExtra("exportvideoquality", exportVideoQuality);
                            context.startActivity(intent);
                            ((Activity) context).finish();
                        } else if (shareChannel == 15) {
                        } else if (shareChannel == 2) {
                            // Channel 2 uses a fixed chat component; shareFile sends only when
                            // exportPath names an existing regular file.
                            if (exportPath != null) {
                                Intent i = new Intent();
                                i.setComponent(new ComponentName("com.tencent.mm",
                                        "com.tencent.mm.ui.tools.ShareImgUI"));
                                i.setAction(Intent.ACTION_SEND);
                                i.setType("video/*");
                                shareFile(i);
                            }
                        } else if (shareChannel == 3) {
                            // Channels 3, 4, 5, 6, 7, 8 and 11 read the target activity from the
                            // paramResolveInfo extra that started this screen.
                            ResolveInfo appInfo = (ResolveInfo) getIntent().getParcelableExtra(
                                    "paramResolveInfo");
                            if (exportPath != null) {
                                ComponentName comp = new ComponentName(appInfo.activityInfo.applicationInfo.packageName,
                                        appInfo.activityInfo.name);
                                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("video/*");
                                sendIntent.setComponent(comp);
                                shareFile(sendIntent);
                            }
                        } else if (shareChannel == 4) {
                            ResolveInfo appInfo = (ResolveInfo) getIntent().getParcelableExtra(
                                    "paramResolveInfo");
                            if (exportPath != null) {
                                Intent shareIntent = new Intent();
                                shareIntent.setComponent(new ComponentName(appInfo.activityInfo.applicationInfo.packageName,
                                        appInfo.activityInfo.name));
                                shareIntent.setAction(Intent.ACTION_SEND);
                                shareIntent.setType("video/*");
                                shareFile(shareIntent);
                            }
                        } else if (shareChannel == 5) {
                            ResolveInfo appInfo = (ResolveInfo) getIntent().getParcelableExtra(
                                    "paramResolveInfo");
                            if (exportPath != null) {
                                // Uri.parse of a plain path gives a Uri with no scheme; startShare
                                // replaces it with a FileProvider Uri on API 24 and later.
                                Uri contentUri = Uri.parse(exportPath);
                                ComponentName comp = new ComponentName(appInfo.activityInfo.applicationInfo.packageName,
                                        appInfo.activityInfo.name);
                                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("video/*");
                                sendIntent.setComponent(comp);
                                sendIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Created by DemoStudio");
                                sendIntent.putExtra(Intent.EXTRA_TEXT,
                                        "#DemoStudio made with @DemoStudio");
                                startShare(contentUri, sendIntent);
                            }
                        } else if (shareChannel == 6) {
                            // Channel 6 inserts the file into MediaStore to get a content Uri. If
                            // the insert returns null, an existing row for the path is looked up,
                            // and if that also fails the share is dropped with a toast.
                            ContentValues values = new ContentValues(4);
                            values.put(MediaStore.Video.Media.DATE_ADDED,
                                    System.currentTimeMillis() / 1000);
                            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                            Logger.info("ShareLog", "share path = " + exportPath);
                            values.put(MediaStore.Video.Media.DATA, exportPath);
                            Uri uri = context.getContentResolver().insert(
                                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                            if (uri == null) {
                                String videoUriStr = queryVideoUri(context, exportPath);
                                if (videoUriStr == null) {
                                    ToastManager.show(
                                            context.getResources().getString(R.string.share_info_error), -1, 1);
                                    AnalyticsEvents.logEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
                                    // Returns from handleMessage, ending this message without
                                    // starting any share.
                                    return;
                                }
                                uri = Uri.parse(videoUriStr);
                            }
                            ResolveInfo appInfo = (ResolveInfo) getIntent().getParcelableExtra(
                                    "paramResolveInfo");
                            ComponentName comp = new ComponentName(appInfo.activityInfo.applicationInfo.packageName,
                                    appInfo.activityInfo.name);
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("video/*");
                            sendIntent.setComponent(comp);
                            sendIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Created by DemoStudio");
                            sendIntent.putExtra(Intent.EXTRA_TEXT,
                                    "#DemoStudio made with @DemoStudio");
                            startShare(uri, sendIntent);
                        } else if (shareChannel == 8) {
                            Uri contentUri = Uri.parse(exportPath);
                            ResolveInfo appInfo = (ResolveInfo) getIntent().getParcelableExtra(
                                    "paramResolveInfo");
                            // Channel 8 builds the component from activityInfo.packageName rather
                            // than from applicationInfo.packageName.
                            ComponentName comp = new ComponentName(appInfo.activityInfo.packageName,
                                    appInfo.activityInfo.name);
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("video/*");
                            sendIntent.setComponent(comp);
                            sendIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Created by DemoStudio");
                            sendIntent.putExtra(Intent.EXTRA_TEXT,
                                    "#DemoStudio made with @DemoStudio");
                            startShare(contentUri, sendIntent);
                        } else if (shareChannel == 9) {
                            Uri contentUri = Uri.parse(exportPath);
                            // Channel 9 targets the WhatsApp contact picker directly, without
                            // reading paramResolveInfo.
                            ComponentName comps = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("video/*");
                            sendIntent.setComponent(comps);
                            sendIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Created by DemoStudio");
                            sendIntent.putExtra(Intent.EXTRA_TEXT,
                                    "#DemoStudio made with @DemoStudio");
                            startShare(contentUri, sendIntent);
                        } else if (shareChannel == 10) {
                            File localFile = new File(exportPath);
                            // Channel 10 sends ACTION_SEND with smsto: data and the file name as
                            // subject, and sets no component, so the system resolves the receiver.
                            Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse("smsto:"));
                            intent.putExtra(Intent.EXTRA_SUBJECT, localFile.getName());
                            intent.setType("video/*");
                            intent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(
                                    R.string.send_to_friend_sms));
                            Uri contentUri = Uri.fromFile(localFile);
                            startShare(contentUri, intent);
                        } else if (shareChannel == 11) {
                            ResolveInfo appInfo = (ResolveInfo) getIntent().getParcelableExtra(
                                    "paramResolveInfo");
                            Uri contentUri = Uri.fromFile(new File(exportPath));
                            ComponentName comp = new ComponentName(appInfo.activityInfo.applicationInfo.packageName,
                                    appInfo.activityInfo.name);
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("video/*");
                            sendIntent.setComponent(comp);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, "#DemoStudio made with @DemoStudio");
                            startShare(contentUri, sendIntent);
                        } else if (shareChannel == 14) {
                            // Channel 14 goes through the Messenger SDK rather than an Intent
                            // built here.
                            shareToMessenger();
                        } else if (shareChannel == 13) {
                            File localFile = new File(exportPath);
                            // Channel 13 is the same as channel 10 without the smsto: data.
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, localFile.getName());
                            sendIntent.setType("video/*");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(
                                    R.string.send_to_friend_sms));
                            Uri contentUri = Uri.fromFile(localFile);
                            startShare(contentUri, sendIntent);
                        } else if (shareChannel == 7) {
                            ResolveInfo appInfo = (ResolveInfo) getIntent().getParcelableExtra(
                                    "paramResolveInfo");
                            Uri contentUri = Uri.fromFile(new File(exportPath));
                            // Any target other than the YouTube package gets the file Uri
                            // directly, while YouTube goes through the MediaStore route used by
                            // channel 6.
                            if (!appInfo.activityInfo.packageName.equals("com.google.android.youtube")) {
                                Logger.debug("shareDefault", "packageName"
                                        + appInfo.activityInfo.packageName + "name"
                                        + appInfo.activityInfo.name);
                                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("video/*");
                                sendIntent.putExtra(Intent.EXTRA_TEXT,
                                        "#DemoStudio made with @DemoStudio");
                                sendIntent.setComponent(new ComponentName(appInfo.activityInfo.packageName,
                                        appInfo.activityInfo.name));
                                startShare(contentUri, sendIntent);
                            } else {
                                ContentValues values = new ContentValues(4);
                                values.put(MediaStore.Video.Media.DATE_ADDED,
                                        System.currentTimeMillis() / 1000);
                                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                                Logger.info("ShareLog", "share path = " + exportPath);
                                values.put(MediaStore.Video.Media.DATA, exportPath);
                                Uri uri = context.getContentResolver().insert(
                                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                                if (uri == null) {
                                    String videoUriStr = queryVideoUri(context, exportPath);
                                    if (videoUriStr == null) {
                                        ToastManager.show(
                                                context.getResources().getString(R.string.share_info_error), -1, 1);
                                        AnalyticsEvents.logEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
                                        return;
                                    }
                                    uri = Uri.parse(videoUriStr);
                                }
                                ComponentName comp = new ComponentName(appInfo.activityInfo.applicationInfo.packageName,
                                        appInfo.activityInfo.name);
                                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("video/*");
                                sendIntent.setComponent(comp);
                                sendIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Created by DemoStudio");
                                sendIntent.putExtra(Intent.EXTRA_TEXT,
                                        "#DemoStudio made with @DemoStudio");
                                startShare(uri, sendIntent);
                            }
                        }
                        break;
                    }
                    // Channel 0 hands over to ShareActivity, passing exporttype as the string "4"
                    // with the draft and ads flags, after resetting pendingShareMode.
                    Intent intent = new Intent();
                    intent.setClass(context, ShareActivity.class);
                    intent.putExtra("path", exportPath);
                    intent.putExtra("exporttype", "4");
                    intent.putExtra("isDraft", true);
                    intent.putExtra("enableads", true);
                    intent.putExtra("export2share", true);
                    intent.putExtra("shareChannel", shareChannel);
                    VideoEditorApplication.pendingShareMode = 0;
                    context.startActivity(intent);
                    ((Activity) context).finish();
                    VideoCreator.outputPath = null;
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Intended as a JavaScript bridge method when the activity is added as a WebView interface;
     * prefixing "" turns a null argument into the text "null".
     */
    @JavascriptInterface
    public void add(String str) {
        Toast.makeText(context, ""+str, Toast.LENGTH_SHORT).show();
    }

    /**
     * Back goes through the same two-press cancel as the cancel button instead of closing the
     * screen at once.
     */
    @Override
    public void onBackPressed() {
        handleCancel();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.info(tag, "onConfigurationChanged begin");
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Reads the trim_bundle extra (inputs, trim range, paths), picks the layout, builds the views
     * and starts watching screen state; the export itself starts later, in onWindowFocusChanged.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.info(tag, "onCreate begin");
        super.onCreate(savedInstanceState);
        context = this;
        instance = this;
        // Keeps the display on for as long as this window is shown during the export.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // exportHandler is wrapped before any export starts, so engine states from the first frame
        // reach it.
        ExportHandlerRegistry.wrapHandler(exportHandler);

        getPackageManager();
        Intent intent = getIntent();
        editType = intent.getStringExtra("editor_type");
        // A missing extra becomes an empty string, so the later equals calls on editType are safe.
        if (editType == null) {
            editType = "";
        }

        shareChannel = intent.getIntExtra("shareChannel", 0);
        Bundle bundle = intent.getBundleExtra("trim_bundle");
        // getBundleExtra returns null when the extra is absent, so callers must supply trim_bundle
        // for these reads to work.
        inputPathList = bundle.getStringArrayList("inputPathList");
        startTime = bundle.getInt("startTime", 0);
        endTime = bundle.getInt("endTime", 0);
        duration = bundle.getInt("duration", 0);
        oldPath = bundle.getString("oldPath", "");
        editTypeNew = bundle.getInt("editTypeNew", 0);
        outputPath = bundle.getString("outputPath", "");

        //获取当前分辨率宽高
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;

        // A screen whose width times height equals 153600 gets the 480x320 layout variant; every
        // other size uses the default layout.
        if (VideoEditorApplication.getScreenWidth(context, true)
                * VideoEditorApplication.screenHeight == 153600) {
            setContentView(R.layout.activity_fullscreen_export_tools_480x320);
        } else {
            setContentView(R.layout.activity_fullscreen_export_tools);
        }

        initViews();

        // The receiver's listener only updates screenOn; it is unregistered in onDestroy.
        screenStateReceiver = new ScreenStateReceiver(this);
        screenStateReceiver.registerListener(new ScreenStateReceiver.ScreenStateListener() {
            @Override
            public void onScreenOn() {
                Logger.info(tag,"onScreenOn");
                screenOn =true;
            }
            @Override
            public void onScreenOff() {
                Logger.info(tag,"onScreenOff");
                screenOn =false;
            }
        });

    }

    /**
     * Removing all callbacks and messages stops the 5 s tip ticker, which would otherwise keep
     * reposting itself after the activity is gone.
     */
    @Override protected void onDestroy() {
        Logger.info(tag, "onDestroy begin");
        Logger.debug("WebViewURLAd", "onDestroy");
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        screenStateReceiver.unregister();
        // When the export ended normally, the shared notification is cleared here; the cancel path
        // already cleared it in message 23.
        if(!exportCancelled && VideoEditorApplication.exportNotifier != null){
            VideoEditorApplication.exportNotifier.updateExportNotification(null, true);
            VideoEditorApplication.exportNotifier = null;
        }
    }

    /**
     * Releases the wake lock taken in onResume, so it is held only while this screen is in front.
     */
    @Override protected void onPause() {
        Logger.info(tag, "onPause begin");
        if (wakeLock != null) {
            // 释放掉wakelock
            wakeLock.release();
            wakeLock = null;
        }
        super.onPause();
    }

    @Override protected void onRestart() {
        Logger.info(tag, "onRestart begin");
        super.onRestart();
    }

    /**
     * A new wake lock is acquired on each resume where none is held; onPause releases it and
     * clears the field.
     */
    @Override protected void onResume() {
        Logger.info(tag, "onResume begin");
        super.onResume();
        if(wakeLock == null){
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                    "XYTEST");
            wakeLock.acquire();
        }
        // exportSucceeded is set by onExportSuccess or message 24. When the user returns, for
        // example from a share target, this opens ShareResultActivity once and clears the flag
        // first, so a second resume does nothing.
        if (exportSucceeded) {
            exportSucceeded = false;
            Intent intent = new Intent();
            intent.setClass(context, ShareResultActivity.class);
            intent.putExtra("shareChannel", shareChannel);
            intent.putExtra("export2share", true);
            intent.putExtra("path", exportPath);
            intent.putExtra("trimOrCompress", false);
            intent.putExtra("exporttype", exportType);
            intent.putExtra("editorType", editorType);
            intent.putExtra("exportvideoquality", exportVideoQuality);
            context.startActivity(intent);
            ((Activity) context).finish();
            VideoCreator.outputPath = null;
        }
    }

    @Override protected void onStart() {
        Logger.info(tag, "onStart begin");
        super.onStart();
    }

    @Override protected void onStop() {
        Logger.info(tag, "onStop begin");
        super.onStop();
    }

    /**
     * The first focus after initViews runs the deferred start once: progress is reset to 0%, then
     * the reverse starts if editType is video_reverse.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Logger.info(tag, "onWindowFocusChanged begin  hasFocus:" + hasFocus);
        super.onWindowFocusChanged(hasFocus);

        if (!hasFocus) {
            Logger.info(tag, "onWindowFocusChanged-wh hasFocus == false");
        }else {
            if(pendingWindowInit){
                pendingWindowInit =false;
                reserved();
                // updateProgress(0, 0) displays 0% because a zero maximum is replaced by 1.
                updateProgress(0, 0);
                startReverseIfNeeded();
                Logger.info(tag, "onWindowFocusChanged glWidth:");
            }
        }

    }

    /**
     * Rotates the view about its centre from 0 to 270 degrees over 10 ms and keeps the end state,
     * so the view is left turned 270 degrees almost at once.
     */
    public void showAnimation(View view){
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 270f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(10);
        rotateAnimation.setFillAfter(true);
        view.startAnimation(rotateAnimation);
    }

    /**
     * Sends one analytics event with a per-tool key set to the yes value. Nothing is sent when
     * editType is empty, and the event goes out with an empty object for an unlisted type.
     */
    private void trackExportSuccess() {
        // 进行埋点统计
        if (!editType.equals("")) {
            JSONObject jsonValue = new JSONObject();
            try {
                if (editType.equals("trim")) {
                    jsonValue.put("快速剪切导出成功", "是");
                } else if (editType.equals("mp3")) {
                    jsonValue.put("视频转MP3导出成功", "是");
                } else if (editType.equals("compress") || editorType.equals("compress_send")) {
                    jsonValue.put("视频压缩导出成功", "是");
                } else if (editType.equals("multi_trim")) {
                    jsonValue.put("多段剪切导出成功", "是");
                } else if (editType.equals("video_reverse")) {
                    jsonValue.put("倒放导出成功", "是");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AnalyticsUtil.trackEvent("导出视频成功", jsonValue);
        }
    }

    /**
     * Returns 4 if a reverse is already running, 0 if outputPath already exists, 2 if space is
     * short and the user was told, and 1 when the caller should start encoding. Along the way it
     * fixes outputPath, tempOutputPath, reverseTempDir and the output size.
     */
    private int prepareReverseOutput() {
        if (!Tools.reverseIdle) {
            // reverse is running, don't open again
            return 4;
        }

        String outFileName;
        reverseTempDir = FileManager.getReverseVideoTmpDir(3);
        FileUtil.createDir(reverseTempDir);

        // Without a given output path, the name is built from the source name without its
        // extension plus the times. For example, clip.mp4 with duration 20000, start 1000 and end
        // 5000 gives clip_reversevideo_20000_1000_5000_0.mp4.
        if (TextUtils.isEmpty(outputPath)) {
            String reverseOutTmpDir = FileManager.getExportDirFor(3);
            FileUtil.createDir(FileManager.getTmpRootDir());
            FileUtil.createDir(reverseOutTmpDir);
            String name = FileUtil.getFileName(oldPath);
            String nameWithoutExt = FileUtil.removeExtension(name);
            outFileName = nameWithoutExt + "_" + "reversevideo" + "_"
                    + duration + "_" + startTime
                    + "_" + endTime + "_0.mp4";
            outputPath = reverseOutTmpDir + outFileName;
        } else {
            outFileName = FileUtil.getFileName(outputPath);
        }
        // The temp name appends an underscore, the current date string and .mp4 to the full output
        // name, so runs at different times write to different temp files.
        tempOutputPath = reverseTempDir + outFileName + "_"
                + DateUtils2.formatDate(DateUtils2.now(), false)
                + ".mp4";

        Logger.info("REVERSE","outFilePath:"+outputPath);
        Logger.info("REVERSE","outFilePathTmp:"+tempOutputPath);
        Logger.info("REVERSE","reverseTempDir:"+reverseTempDir);

        // This check runs after the paths are set, so a 0 result still leaves outputPath ready for
        // message 7.
        if (FileUtil.fileExists(outputPath)) {
            // 已存在,不重新压缩
            return 0;
        }

        Intent intent = getIntent();
        Bundle b = intent.getBundleExtra("trim_bundle");
        int width = b.getInt("compressWidth", 0);
        int height = b.getInt("compressHeight", 0);
        // The size is first ordered as longest and shortest side. For example, 1920x1080 becomes
        // 1280x720, and portrait 1080x1920 becomes 720x1280, with the original orientation kept.
        outputWidth = Math.max(height, width);
        outputHeight = Math.min(height, width);
        if (outputWidth >= 1280) {
            if (outputWidth == width) {
                outputWidth = 1280;
                // The other side is scaled in proportion and rounded down to a multiple of 8. For
                // example, 1366x768 gives 1280·768/1366 = 719, trimmed to 712.
                outputHeight = (outputWidth * height) / width;
                outputHeight = outputHeight - outputHeight % 8;
            } else {
                outputHeight = 1280;
                outputWidth = (outputHeight * width) / height;
                outputWidth = outputWidth - outputWidth % 8;
            }
        } else {
            // Sources whose longer side is under 1280 keep their width and height unchanged.
            outputWidth = width;
            outputHeight = height;
        }

        // The estimate uses the source size and the trim length, at 2/3 byte per pixel per second.
        // For example, 1920x1080 over 10000 ms gives 2073600·10·2/3 = 13824000 bytes, or 13500 KB.
        long needKb = (long) (width * height
                * ((endTime - startTime) * 1.0f / 1000.0f)
                * 2.0f / 3.0f) / 1024;

        // 2 selects external storage and 1 the other storage; the same codes are used for the
        // Tools free-space query and the temp directory.
        int sdType = 0;
        if(VideoEditorApplication.useExternalStorage()){
            sdType = 2;
        }else{
            sdType = 1;
        }
        long freeSpace = Tools.getFreeSpaceKb(sdType);
        if (needKb > freeSpace) {
            // With skipSpaceCheck, the other storage is tried. If it has enough room, the temp
            // directory and file move there, a dialog names the switch, and the method goes on to
            // return 1; otherwise the needed and free KB are shown and 2 is returned.
            if (VideoEditorApplication.skipSpaceCheck) {

                int runSdType = 0;
                int dialogTipInt = 0;
                if(sdType == 1){
                    runSdType = 1;
                    freeSpace = Tools.getFreeSpaceKb(2);
                    dialogTipInt = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                }else{
                    runSdType = 0;
                    freeSpace = Tools.getFreeSpaceKb(1);
                    dialogTipInt = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                }

                if (needKb < freeSpace) {

                    // sdType 1 switches the temp directory to storage 2, and storage 2 switches to
                    // 1.
                    reverseTempDir = FileManager.getReverseVideoTmpDir(sdType == 1 ? 2 : 1);
                    FileUtil.createDir(reverseTempDir);
                    tempOutputPath = reverseTempDir + outFileName + "_"
                            + DateUtils2.formatDate(DateUtils2.now(), false)
                            + ".mp4";
                    FileUtil.createDir(FileManager.getTmpRootDir());

                    EditorActivity.showMessage(context,dialogTipInt,runSdType);

                }else{

                    String tip = "Have two sd card~";
                    tip += getResources().getString(
                            R.string.noenough_space_ex);
                    tip+= ", ";
                    tip += getResources().getString(
                            R.string.noenough_space_ex_need);
                    tip+= " " + needKb + " KB, ";
                    tip += getResources().getString(
                            R.string.noenough_space_ex_cur);
                    tip+= " " + freeSpace + " KB ";

                    AnalyticsEvents
                            .logEventWithValue(context,
                                    "NOT_ENOUGHSPACE_EX_REVERSE",
                                    "model:"+Build.MODEL+":" +
                                            tip);
                    ToastManager.show(tip,-1,5000);
                    return 2;
                }

            }else {
                // 记录空间不足的出错信息
                String tip = getResources().getString(
                        R.string.share_no_enough_space);
                tip += getResources().getString(
                        R.string.noenough_space_ex);
                tip += ", ";
                tip += getResources().getString(
                        R.string.noenough_space_ex_need);
                tip += " " + needKb + " KB. ";
                tip += getResources().getString(
                        R.string.noenough_space_ex_cur);
                tip += " " + freeSpace + " KB. ";

                AnalyticsEvents
                        .logEventWithValue(context,
                                "NOT_ENOUGHSPACE_EX_REVERSE",
                                "model:" + Build.MODEL + ":" + tip);
                ToastManager.show(tip, -1, 5000);
                return 2;
            }
        }

        return 1;
    }

    /**
     * Only the reverse tool starts an encode from here; other editType values leave the screen
     * waiting.
     */
    private void startReverseIfNeeded() {
        if (editType.equals("video_reverse")) {
            startReverse();
        }
    }

    /**
     * Raises pendingWindowInit so onWindowFocusChanged starts the work later, binds the progress
     * views and buttons, loads the tips and starts the tip ticker.
     */
    private void initViews() {
        pendingWindowInit =true;
        exportLayout = (RelativeLayout) findViewById(R.id.fm_export);
        progressBar = (ProgressBar) findViewById(R.id.ProgressBar_circular);
        progressBar.setProgress(0);
        progressText = (TextView) findViewById(R.id.ProgressBar_circular_text);
        progressText.setText("0%");
        exportTips = (TextView) findViewById(R.id.tv_export_tips);
        if (exportVideoQuality == 3) {
            findViewById(R.id.tv_export_1080p_tips).setVisibility(View.VISIBLE);
        }
        cancelButton = (Button) findViewById(R.id.bt_export_cancel);
        backstageButton = (Button) findViewById(R.id.bt_export_backstage);
        backstageButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        backstageButton.getPaint().setAntiAlias(true);//抗锯齿
        // The background button starts hidden; when it is shown, its listener only sends the user
        // to the home screen and leaves the export running.
        backstageButton.setVisibility(View.GONE);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleCancel();
            }
        };

        cancelButton.setOnClickListener(listener);
        backstageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            }
        });

        fullContextText = (TextView) findViewById(R.id.tv_full_context);
        // Tip texts are loaded only for video_reverse; the ticker started below cycles through
        // them.
        if(editType.equals("video_reverse")){
            tipTexts=new String[]{getString(R.string.reverse_text_full_context_0),
                    getString(R.string.reverse_text_full_context_1),
                    getString(R.string.reverse_text_full_context_2),
                    getString(R.string.reverse_text_full_context_3)};
        }
        startProgressTicker();
    }

    /**
     * Resets the shared static progress and cancel flag, marks the export running, then acts on
     * prepareReverseOutput's result code.
     */
    private void startReverse() {
        EditorClipActivity.exportProgress = 0;
        EditorClipActivity.cancelExport = false;
        exporting = true;
        int result = prepareReverseOutput();
        if (result == 1) {
            // With no trim range (both times 0), 0 and 0 are passed for the whole clip; otherwise
            // the range is passed. Both calls hand over handler, so progress comes back as message
            // 5.
            if (startTime != 0 || endTime != 0) {
                Tools.startReverseExport((Activity) context, handler, inputPathList,
                        tempOutputPath, startTime, endTime, 1,
                        outputWidth, outputHeight, reverseTempDir, true);
            } else {
                Tools.startReverseExport((Activity) context, handler, inputPathList,
                        tempOutputPath, 0, 0, 1,
                        outputWidth, outputHeight, reverseTempDir, true);
            }
        } else if (result == 0) {
            AnalyticsEvents.logEvent(context, "REVERSE_ENCODE_FILE_EXIST");
            Message msgSucc = new Message();
            msgSucc.what = 7;
            msgSucc.obj = outputPath;
            if (handler != null) {
                handler.sendMessage(msgSucc);
            }
        } else if (result == 2) {
            //空间不足情况
            AnalyticsEvents.logEvent(context, "REVERSE_ENCODE_NO_SPACE");
            // Message 9 closes this screen and the ShareActivity behind it.
            Message msgSucc = new Message();
            msgSucc.what = 9;
            msgSucc.obj = outputPath;
            if (handler != null) {
                handler.sendMessage(msgSucc);
            }
        } else if (result == 3) {
            AnalyticsEvents.logEvent(context, "REVERSE_ENCODE_TOO_SHORT");
        } else if (result == 4) {
            AnalyticsEvents.logEvent(context, "REVERSE_ENCODE_TRANSCOING");
            ToastManager.showResource(R.string.loading_shuffle_ad_toast);
        }
    }

    /**
     * 分享至facebook messenger
     */
    private void shareToMessenger() {
        try {
            Uri uri = Uri.parse("file://" + exportPath);
            ShareToMessengerParams shareToMessengerParams =
                    ShareToMessengerParams.newBuilder(Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",
                            new File(exportPath)) : uri, "video/mp4")
                            .setMetaData("{ \"video\" : \"video\" }")
                            .build();
            MessengerUtils.shareToMessenger(
                    FullScreenExportToolsActivity.instance,
                    1,
                    shareToMessengerParams);
        } catch (Throwable e) {
            Logger.error(tag, e.toString());
        }
    }

    /**
     * The runnable sends message 1000 and reposts itself every 5000 ms, so the first tip shows at
     * once; it runs until onDestroy removes the handler's callbacks.
     */
    private void startProgressTicker() {
        handler.post(new Runnable() {
            @Override
            public void run() {

                Message msg = new Message();
                msg.what = 1000;
                handler.sendMessage(msg);
                handler.postDelayed(this, 5000);
            }
        });
    }

    /**
     * A first press shows a toast and opens a 2 s window in which a second press sends message 8.
     * Presses after a cancel has begun are ignored because of the static flag.
     */
    private void handleCancel() {
        if (EditorClipActivity.cancelExport) {
            return;
        }
        if (backPressedOnce) {
            exportCancelled = true;
            if (!EditorClipActivity.cancelExport) {
                handler.sendEmptyMessage(8);
            }
        } else {
            ToastManager.show(context.getResources().getString(R.string.pressagain_stopexport), -1, 1);
            // The flag is raised on a separate thread that sleeps 2000 ms and then lowers it, so
            // the main thread is not blocked during the window.
            Thread pressThread = new Thread() {
                @Override
                public void run() {
                    backPressedOnce = true;

                    try {
                        Thread.sleep(2000);
                        backPressedOnce = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };
            pressThread.start();
        }
    }

    /**
     * Sends only when exportPath names an existing regular file; otherwise nothing happens and
     * nothing is shown, and exceptions are logged.
     */
    private void shareFile(Intent shareIntent) {
        try {
            File destFile = new File(exportPath);
            if (destFile.exists() && destFile.isFile()) {
                shareIntent.setType("video/*");
                startShare(Uri.fromFile(destFile), shareIntent);
            }
        } catch (Throwable e) {
            Logger.error(tag, e.toString());
        }
    }

    /**
     * Clamps first, then guards the divisor. For example, 150 of 100 shows 100%, 37 of 200 shows
     * 18% by integer division, and 5 of 0 becomes 0 of 1, showing 0%.
     */
    private void updateProgress(int progress, int maxProgress) {
        if (progress > maxProgress) {
            progress = maxProgress;
        }
        if (maxProgress == 0) {
            maxProgress = 1;
        }
        progressBar.setMax(maxProgress);
        progressBar.setProgress(progress);
        int temp = progress * 100 / maxProgress;
        progressText.setText(temp + "%");
    }

    /**
     * Called from message 7 with the reverse output path. It logs success, closes EditorActivity,
     * records the file with the application and the media scanner, sets exportSucceeded, and then
     * shares by shareChannel as exportHandler message 24 does.
     */
    private void onExportSuccess(String outputPath) {
        trackExportSuccess();
        AnalyticsEvents.logEvent(context, "EXPORT_VIDEO_SUCCESS");
        Logger.info(tag, "EXPORT_VIDEO_SUCCESS---1");

        AnalyticsEvents.logEvent(context, "EXPORT_VIDEO_SUCCESS_NEW_NORMAL");
        Logger.info(tag, "EXPORT_VIDEO_SUCCESS_NEW_NORMAL TOOLS");

        BaseActivity activity = EditorActivity.instance;
        if (activity != null) {
            activity.finish();
            EditorActivity.instance = null;
        }
        exportPath = outputPath;
        // Read once here and used by the channels that target an app the caller picked.
        ResolveInfo paramResolveInfo = (ResolveInfo) getIntent().getParcelableExtra(
                "paramResolveInfo");
        VideoEditorApplication.getInstance().addExportedVideo(exportPath,
                !TextUtils.isEmpty(exportMetaName), exportSource, "");
        // Runs a MediaScanner on the new file through its constructor.
        new MediaScanner(context, new File(exportPath));
        MainActivity.debugModeEnabled = true;
        exportSucceeded = true;

        VideoCreator.outputPath = null;
        // Channel 1 here also passes trimOrCompress true, editTypeNew and oldPath, which message
        // 24 does not.
        if (shareChannel == 1) {
            Intent intent = new Intent();
            intent.setClass(context, ShareResultActivity.class);
            intent.putExtra("shareChannel", shareChannel);
            intent.putExtra("export2share", true);
            intent.putExtra("trimOrCompress", true);
            intent.putExtra("path", exportPath);
            intent.putExtra("exporttype", exportType);
            intent.putExtra("editorType", editorType);
            intent.putExtra("editTypeNew", editTypeNew);
            intent.putExtra("oldPath", oldPath);
            context.startActivity(intent);
            finish();
        } else if (shareChannel == 15) {
        } else if (shareChannel == 2) {
            if (exportPath != null) {
                Intent i = new Intent();
                i.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
                i.setAction(Intent.ACTION_SEND);
                i.setType("video/*");
                shareFile(i);
            }
        } else if (shareChannel == 3) {
            if (exportPath != null) {
                ComponentName comp = new ComponentName(paramResolveInfo.activityInfo.applicationInfo.packageName,
                        paramResolveInfo.activityInfo.name);
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("video/*");
                sendIntent.setComponent(comp);
                shareFile(sendIntent);
            }
        } else if(shareChannel==4){
            if (exportPath != null) {
                Intent shareIntent = new Intent();
                ComponentName comp = new ComponentName(paramResolveInfo.activityInfo.applicationInfo.packageName,
                        paramResolveInfo.activityInfo.name);
                shareIntent.setComponent(comp);
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("video/*");
                shareFile(shareIntent);
            }
        } else if (shareChannel == 5) {
            if (exportPath != null) {
                final Uri localUri = Uri.parse(exportPath);
                ComponentName comp = new ComponentName(
                        paramResolveInfo.activityInfo.applicationInfo.packageName,
                        paramResolveInfo.activityInfo.name);
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("video/*");
                sendIntent.setComponent(comp);
                sendIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Created by DemoStudio");
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "#DemoStudio made with @DemoStudio");
                startShare(localUri, sendIntent);
            }
        } else if (shareChannel == 6) {
            ContentValues values = new ContentValues(4);
            values.put(MediaStore.Video.Media.DATE_ADDED,
                    System.currentTimeMillis() / 1000);
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            Logger.info("ShareLog","share path = " + exportPath);
            values.put(MediaStore.Video.Media.DATA, exportPath);
            Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    values);
            if (uri == null) {
                String videoUriStr = queryVideoUri(context, exportPath);
                if (videoUriStr == null) {
                    ToastManager.show(context.getResources().getString(R.string.share_info_error), -1, 1);

                    AnalyticsEvents.logEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
                    return;
                }
                uri = Uri.parse(videoUriStr);
            }

            ComponentName comp = new ComponentName(paramResolveInfo.activityInfo.applicationInfo.packageName,
                    paramResolveInfo.activityInfo.name);
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("video/*");
            sendIntent.setComponent(comp);
            sendIntent.putExtra(Intent.EXTRA_TITLE, "Title");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Created by DemoStudio");
            sendIntent.putExtra(Intent.EXTRA_TEXT,
                    "#DemoStudio made with @DemoStudio");
            startShare(uri, sendIntent);
        } else if (shareChannel == 8) {
            Uri uri = Uri.parse(exportPath);
            ComponentName comp = new ComponentName(paramResolveInfo.activityInfo.applicationInfo.packageName,
                    paramResolveInfo.activityInfo.name);
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("video/*");
            sendIntent.setComponent(comp);
            sendIntent.putExtra(Intent.EXTRA_TITLE, "Title");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Created by DemoStudio");
            sendIntent.putExtra(Intent.EXTRA_TEXT,
                    "#DemoStudio made with @DemoStudio");
            startShare(uri, sendIntent);
        } else if (shareChannel == 9) {
            Uri uri = Uri.parse(exportPath);
            ComponentName comp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("video/*");
            sendIntent.setComponent(comp);
            sendIntent.putExtra(Intent.EXTRA_TITLE, "Title");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Created by DemoStudio");
            sendIntent.putExtra(Intent.EXTRA_TEXT,
                    "#DemoStudio made with @DemoStudio");
            startShare(uri, sendIntent);
        } else if (shareChannel == 10) {
            File localFile = new File(exportPath);
            Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse("smsto:"));
            intent.putExtra(Intent.EXTRA_SUBJECT, localFile.getName());
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(
                    R.string.send_to_friend_sms));
            startShare(Uri.fromFile(localFile), intent);
        } else if (shareChannel == 11) {
            File file = new File(exportPath);
            Uri contentUri = Uri.fromFile(file);
            ComponentName comp = new ComponentName(paramResolveInfo.activityInfo.applicationInfo.packageName,
                    paramResolveInfo.activityInfo.name);
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("video/*");
            sendIntent.setComponent(comp);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "#DemoStudio made with @DemoStudio");
            startShare(contentUri, sendIntent);
        } else if (shareChannel == 14) {
            shareToMessenger();
        } else if (shareChannel == 13) {
            File localFile = new File(exportPath);
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, localFile.getName());
            sendIntent.setType("video/*");
            sendIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(
                    R.string.send_to_friend_sms));
            startShare(Uri.fromFile(localFile), sendIntent);
        } else if (shareChannel == 7) {
            Uri contentUri = Uri.fromFile(new File(exportPath));
            // Non-YouTube targets get the file Uri directly; YouTube goes through the MediaStore
            // insert-or-query route also used by channel 6.
            if (!paramResolveInfo.activityInfo.packageName.equals("com.google.android.youtube")) {
                Logger.debug("shareDefault", "packageName"
                        + paramResolveInfo.activityInfo.packageName + "name"
                        + paramResolveInfo.activityInfo.name);
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("video/*");
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "#DemoStudio made with @DemoStudio");
                sendIntent.setComponent(new ComponentName(
                        paramResolveInfo.activityInfo.packageName,
                        paramResolveInfo.activityInfo.name));
                startShare(contentUri, sendIntent);
            } else {
                ContentValues values = new ContentValues(4);
                values.put(MediaStore.Video.Media.DATE_ADDED,
                        System.currentTimeMillis() / 1000);
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                Logger.info("ShareLog","share path = " + exportPath);
                values.put(MediaStore.Video.Media.DATA, exportPath);
                Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        values);
                if (uri == null) {
                    String videoUriStr = queryVideoUri(context, exportPath);
                    if (videoUriStr == null) {
                        ToastManager.show(context.getResources().getString(R.string.share_info_error), -1, 1);

                        AnalyticsEvents.logEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
                        return;
                    }
                    uri = Uri.parse(videoUriStr);
                }
                ComponentName comp = new ComponentName(paramResolveInfo.activityInfo.applicationInfo.packageName,
                        paramResolveInfo.activityInfo.name);
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("video/*");
                sendIntent.setComponent(comp);
                sendIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Created by DemoStudio");
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "#DemoStudio made with @DemoStudio");
                startShare(uri, sendIntent);
            }
        }
    }

    /**
     * On API 24 and later the passed Uri is ignored: a FileProvider Uri for exportPath is sent
     * with read permission, and setFlags overwrites any earlier flags. Below that, the given Uri
     * goes out as EXTRA_STREAM, and failures such as no matching activity are only logged.
     */
    private void startShare(Uri path, Intent shareIntent) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 临时赋予读取Uri的权限
                path = FileProvider.getUriForFile(context,context.getPackageName()+".fileprovider",new File(exportPath));
            }
            shareIntent.putExtra(Intent.EXTRA_STREAM, path);
            startActivity(shareIntent);
        } catch (Throwable e) {
            Logger.error(tag, e.toString());
        }
    }

    /**
     * Finds the MediaStore row whose DATA matches videoPath with LIKE and returns the base content
     * Uri plus "/" and the row id. For example, id 42 gives the external video Uri followed by
     * /42; when no row matches it returns null.
     */
    public static String queryVideoUri(Context context, String videoPath) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri mBaseUri = MediaStore.Video.Media.getContentUri("external");

        String videoUriStr = null;
        try {
            Cursor cursor = contentResolver.query(mBaseUri,
                    new String[]{MediaStore.Video.VideoColumns._ID},
                    MediaStore.Video.VideoColumns.DATA + " LIKE ?",
                    new String[]{videoPath}, null);

            // moveToFirst runs before the count check, so getLong is reached only when at least
            // one row exists.
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(
                    MediaStore.Video.VideoColumns._ID);
            Logger.debug("ShareLog","columnIndex=" + columnIndex);
            if (cursor.getCount() == 0) {
                return null;
            }
            long id = cursor.getLong(columnIndex);
            cursor.close();
            if (id != -1) {
                videoUriStr = mBaseUri + "/" + id;
            }
            Logger.info("ShareLog","videoUriStr=" + videoUriStr);
            return videoUriStr;
        } catch (Exception e) {
            ToastManager.show(context.getResources().getString(R.string.share_info_error), -1, 1);
            AnalyticsEvents.logEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
            return videoUriStr;
        }
    }

    /**
     * Empty body; onWindowFocusChanged calls it once before the deferred start.
     */
    private void reserved(){}
}
