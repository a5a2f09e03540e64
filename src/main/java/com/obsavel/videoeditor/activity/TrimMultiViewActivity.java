/*
 * Takes a video handed over by another app, checks it, and forwards it to the multi-clip trim
 * screen. onCreate sets up the application and effects environment, then parseIntentMedia fills
 * the mediaPath field from the intent's data or stream extras. The same ordered checks follow: a
 * Tools file-type check, a name-based format check, file rejection, device support, and the
 * encoder check on the decoded width and height. Each rejection leaves through
 * VideoEditorApplication.exitActivity; on success TrimMultiSelectClipActivity is started with
 * editor type "multi_trim" and this screen finishes.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastManager;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;
import hl.productor.fxlib.FxConfig;

import java.util.ArrayList;

import org.melvetor.danmaku.helper.SystemUtility;

/**
 * 单独视频裁剪界面快捷键入口（多段裁剪）
 */
public class TrimMultiViewActivity extends BaseActivity {
    // 外部传入的媒体文件路径
    private String mediaPath = "";
    /**
     * Both fields hold this activity and are assigned before any helper call that takes a context.
     */
    private Activity activity = null;
    private Context                     context             = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        activity = this;
        context = this;

        Handler gotoHandler = new Handler();
        // Application and effects setup runs before the path is parsed or checked.
        VideoEditorApplication.getInstance().init();
        VideoEditorApplication.getInstance();
        VideoEditorApplication.initFxEnvironment();
        // Parse failure or an empty path finishes directly; isEmpty also treats a null path as
        // empty.
        if (!parseIntentMedia() || TextUtils.isEmpty(mediaPath)) {
            AnalyticsEvents.logEvent(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL");
            finish();
        } else {

            // 非支持的媒体格式查检
            if (Tools.isOtherVideoFile(mediaPath)) {
                ToastManager.show(getResources().getString(R.string.unregnizeformat),
                        -1, 1);
                AnalyticsEvents.logEvent(context, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY");
                VideoEditorApplication.exitActivity(activity);
            } else {
                // The file name is the text after the last slash, so "/movies/clip.mkv" gives
                // "clip.mkv"; the name-based format check and the forwarded extras both use it.
                String name = mediaPath.substring(mediaPath.lastIndexOf("/") + 1,
                        mediaPath.length());
                //非支持的媒体格式查检
                if (!SystemUtility.isSupVideoFormatPont(name)) {
                    ToastManager.show(getResources().getString(R.string.unregnizeformat),
                            -1, 1);
                    AnalyticsEvents.logEventWithValue(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", name);
                    VideoEditorApplication.exitActivity(activity);
                    return;
                }

                // This rejection exits without a toast or analytics event from this class.
                if (FileUtil.isFileRejected(context, mediaPath, false)) {
                    VideoEditorApplication.exitActivity(activity);
                    return;
                }
                // FxConfig is initialized only while modeW is still 0, before the support and size
                // checks read it.
                if (FxConfig.modeW == 0) {
                    ((VideoEditorApplication) (getApplicationContext())).initFxConfig();
                }

                // The result is kept for the later pixel-count check as well.
                boolean isSupported = DeviceUtil.videoIsSupportedOrNot(mediaPath);
                //编辑视频大小
                if (!isSupported) {
                    ToastManager.showResourceWithOptions(R.string.too_big_video, -1, 1);
                    VideoEditorApplication.exitActivity(activity);
                    AnalyticsEvents.logEventWithValue(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", "VIDEO_IS_SUPPORTED_OR_NOTBMP");
                    return;
                }

                // 检查视频格式是否受支持
                Tools.loadFfmpegLibrary();
                // Dimensions are read after the ffmpeg library is loaded; the returned array
                // replaces the new int[2].
                int[] videoWidthAndHeight = new int[2];
                videoWidthAndHeight = Tools.getVideoRealWidthHeight(mediaPath);
                boolean flag=SystemUtility.isSupportVideoEnFormat(mediaPath, videoWidthAndHeight);
                if(!flag){
                    ToastManager.show(getResources().getString(R.string.unregnizeformat),
                            -1, 1);
                    AnalyticsEvents.logEventWithValue(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", "VIDEO_SUPPORT_NOT_FROMT_ENCODE_TrimMultiViewActivity");
                    VideoEditorApplication.exitActivity(activity);
                    return;
                }
                // 检测当前剪辑视频大小是否过大
                if ((!isSupported)) {
                    // Pixel count against padded screen bounds, for example screenMaxWidth 1280
                    // and screenWidth 720 give 1288 × 728 = 937,664, so a 1920 × 1080 video at
                    // 2,073,600 pixels is rejected.
                    if (videoWidthAndHeight[0] * videoWidthAndHeight[1] > (FxConfig.screenMaxWidth + 8) * (FxConfig.screenWidth + 8)) {
                        ToastManager.showResourceWithOptions(R.string.too_big_video, -1, 1);
                        VideoEditorApplication.exitActivity(activity);
                        AnalyticsEvents.logEventWithValue(context, "TRIM_ACTIVITY_ACTION_VIEW_FAIL", "TOO_BIG_VIDEO");
                        return;
                    }
                }
                // The multi-select screen gets index 0 into a one-item playlist plus the file name
                // and full path.
                Intent intent2 = new Intent(TrimMultiViewActivity.this, TrimMultiSelectClipActivity.class);
                ArrayList<String> arrayList = new ArrayList<>();
                arrayList.add(mediaPath);
                intent2.putExtra("editor_type", "multi_trim");
                intent2.putExtra("selected", 0);
                intent2.putExtra("playlist", arrayList);
                intent2.putExtra("name", name);
                intent2.putExtra("path", mediaPath);
                startActivity(intent2);
                AnalyticsEvents.logEvent(context, "Video_outactivity_click_Ultracut");
                // Finishing after the launch removes this entry screen from the back stack.
                finish();
            }
        }
    }

    /**
     * 解析外部传入的媒体文件路径
     */
    protected boolean parseIntentMedia() {
        Intent intent = getIntent();
        String action = intent.getAction();
        if (action == null) {
            return false;
        }
        if (action.equals(Intent.ACTION_SEND)
                || action.equals(Intent.ACTION_SEND_MULTIPLE)
                || action.equals(Intent.ACTION_EDIT)) {

            Bundle extras = intent.getExtras();
            if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
                try {
                    ArrayList<Uri> uriList = new ArrayList<>();
                    if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
                        // May return null; the size check below handles it.
                        uriList = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
                    } else {
                        Uri uri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
                        if(uri != null) {
                            uriList.add(uri);
                        }
                    }
                    // An empty or missing stream list returns false without the toast.
                    if(uriList == null || uriList.size() == 0) {
                        return false;
                    }
                    // 以最后一个 uri 的解析结果为准
                    for(Uri uri : uriList) {
                        mediaPath = FileUtil.getPathFromUri(context, uri);
                        // Each Uri overwrites mediaPath, so a null from a later Uri replaces a
                        // path found earlier.
                        if(mediaPath == null) {
                            Logger.error("VIDEO EDITOR", "intent.getDataString is null!222");
                            if(uri.toString().contains("file://")) {
                                mediaPath = uri.getPath();
                            }
                        }
                    }
                    if(mediaPath != null) {
                        return true;
                    }
                } catch (Exception e) {
                    // Exceptions are logged and fall through to the toast and false.
                    Logger.error("VIDEO EDITOR", e.toString());
                }

            } else if (extras != null) {
                if (extras.containsKey(Intent.EXTRA_TEXT)) {
                }
            }
        } else if(action.equals(Intent.ACTION_VIEW)) {
            Uri data = intent.getData();
            if (data == null) {
                return false;
            }
            mediaPath = FileUtil.getPathFromUri(context, data);
            if(mediaPath == null) {
                if (data.toString().contains("file://")) {
                    mediaPath = data.getPath();
                }
            }
            // Unresolved VIEW data returns false without the toast.
            if(mediaPath == null) {
                return false;
            }
            if(mediaPath != null){
                return true;
            }
        }
        // Reached for other actions, missing stream extras, caught exceptions, or a stream path
        // that stayed null.
        ToastManager.show(getResources().getString(R.string.unvailable_video), -1, 1);
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back exits through exitActivity like every rejection path.
        VideoEditorApplication.exitActivity(activity);
    }
}
