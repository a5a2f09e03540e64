/*
 * Runs a full-screen video or GIF export and then hands the result to a share step. onCreate reads
 * the project (a serialized MediaDatabase) and the sizing extras from the Intent, fits the render
 * view to the display and derives the output width and height. initViews then builds a transparent
 * RenderView and the progress UI. On the first window focus, startExport creates an
 * EditorDataManager wired to the shared handler, and numbered handler messages drive the rest: 21
 * hands over the output buffer, 52 starts output on a worker thread, 22 reports progress, -1
 * reports encoder errors, 23 marks a cancel and 24 ends the run. Much of the state is static and
 * shared with the render and encoder classes (RenderView.exportMode, FxConfig flags, VideoCreator
 * fields), so every end path resets it explicitly.
 */
package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.opengl.GLES20;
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
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.EditorDataManager;
import com.obsavel.videoeditor.UserPrefs;
import com.obsavel.videoeditor.VideoCreator;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.bean.ExportNotifyBean;
import com.obsavel.videoeditor.callback.EmptyCallback;
import com.obsavel.videoeditor.common.ExportNotifier;
import com.obsavel.videoeditor.common.FileManager;
import com.obsavel.videoeditor.common.FxManager;
import com.obsavel.videoeditor.imageloader.ImageDisplayHelper;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.Prefs;
import com.obsavel.videoeditor.tool.ToastManager;
import com.obsavel.videoeditor.util.AnalyticsUtil;
import com.obsavel.videoeditor.util.ConfigUtil;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.ScreenStateReceiver;
import com.obsavel.videoeditor.view.BezierImageView;
import com.obsavel.videoeditor.view.WaveLoadingView;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;
import com.obsavel.videoeditor.windowmanager.ExportHandlerRegistry;

import app.render.RenderView;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxRenderer;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.RenderMode;
import hl.productor.fxlib.VideoEncoder;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;
import org.melvetor.danmaku.helper.SystemUtility;
import org.melvetor.danmaku.player.VideoMuxer;
import org.dradelor.videoeditor.database.MediaDatabase;

/**
 * 视频导出页面
 */
public class FullScreenExportActivity extends BaseActivity implements EmptyCallback {

    private String TAG = "FullScreenExportActivity";
    /**
     * 父容器
     */
    private RelativeLayout glContainer;

    /**
     * OpenGLES 编辑预览区域
     */
    private RenderView glView = null;
    /**
     * 视频编辑和导出管理器
     */
    private EditorDataManager exporter = null;
    /**
     * 片段数据集
     */
    private MediaDatabase mediaDatabase = null;
    private Context context = null;
    /**
     * Set in onCreate to the most recently created page; the channel 14 share passes it as the
     * activity argument of MessengerUtils.shareToMessenger.
     */
    public static FullScreenExportActivity instance = null;

    /**
     * Set by initViews and consumed by the first onWindowFocusChanged that has focus, so the
     * export start runs at most once per activity even when focus comes back later.
     */
    private boolean needsInit = false;
    /**
     * 屏幕宽
     */
    private int screenWidth;
    /**
     * 屏幕高
     */
    private int screenHeight;
    /**
     * GLView的宽
     */
    private int glViewWidth;
    /**
     * Pairs with glViewWidth: both start from the intent's glViewWidth/glViewHeight extras
     * (default: display size), are rescaled in onCreate to fit the display, and become the layout
     * size of the render view in initViews.
     */
    private int glViewHeight;
    /**
     * 导出视频保存的高和宽
     */
    private int exportWidth;
    /**
     * Derived in onCreate from the fitted view size: the longer side goes to exportWidth for
     * landscape output and to exportHeight otherwise, and GIF exports then scale the longer side
     * to 320, 480 or 640. Used for the render surface, beginOutput, the GIF size and the share
     * activities.
     */
    private int exportHeight;
    /**
     * 导出进度界面显示的进度条
     */
    ProgressBar progressBar;

    // 圆弧ProgressBar
    private ProgressBar circularProgressBar;
    private TextView circularProgressText;

    /**
     * Only touched when exportQuality is 3: shown for GIF sources and hidden for plain video.
     */
    private TextView exportTipsView;

    // 取消按钮
    private Button cancelButton;
    //转入后台按钮
    private Button backstageButton;

    // 导出通知
    private ExportNotifier exportNotification = null;
    // 是否取消导出
    private boolean exportCancelled = false;
    // 是否初始化导出
    private boolean isExporting = false;

    // 导出状态
    private int exportState = 0; // 0为视频，1为混音，2为GIF

    // 屏幕开关监控
    private ScreenStateReceiver screenStateReceiver;
    private boolean isScreenOn;


    // GIF导出相关的变量
    private String gifVideoSource;
    /**
     * gifVideoSource and gifPhotoSource turn on GIF output only when they equal their own extra
     * key names, compared ignoring case; singleVideoToGif selects GIF-only output and also makes
     * the back key do nothing.
     */
    private String gifPhotoSource;
    private String singleVideoToGif;
    /**
     * Only forwarded to ShareResultActivity; nothing else here reads it.
     */
    private String editorMode;

    // 波浪ProgressBar
    private WaveLoadingView waveLoadingView;
    /**
     * Five images that fly into the wave progress view in three timed groups after the export
     * starts. They, the wave view and the ad slots are only looked up on the standard layout and
     * stay null on the reduced one.
     */
    private BezierImageView leftFirstImage;
    private BezierImageView rightFirstImage;
    private BezierImageView leftSecondImage;
    private BezierImageView rightSecondImage;
    private BezierImageView middleImage;

    /**
     * Two ad slots that take turns: onScrollAdView puts each new ad into whichever slot is hidden
     * and slides it in while the other slides out.
     */
    private RelativeLayout stayInPageLayout;
    private RelativeLayout nextAdLayout;
    /**
     * Created only on the standard layout and only when UserPrefs.isGooglePlaySub returns false;
     * it is refreshed and stopped on a confirmed cancel and again in onDestroy.
     */
    private ImageDisplayHelper adManager;
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    /**
     * Holds the render view. With hardware encoding the view is not added in initViews and only
     * gets added by the software fallback in the -1 message.
     */
    private RelativeLayout glViewContainer;

    /**
     * From the exportvideoquality extra, default 1. Values 2 and 3 make FxConfig.previewWidthSmall
     * the size basis in onCreate; for GIF output 1, 2 and 3 give a long side of 320, 480 and 640,
     * and any other value keeps 640.
     */
    private int exportQuality = 1;

    /**
     * Copied from VideoCreator.outputPath when the export succeeds, before that static is cleared,
     * so the share branches and onResume still have the file path.
     */
    private String exportPath;

    public FullScreenExportActivity() {
        String instagramUrl = VideoEditorApplication.marketUrlPrefix
                + "apps/details?id=com.instagram.android";
        String youtubeUrl = VideoEditorApplication.marketUrlPrefix
                + "apps/details?id=com.google.android.youtube";
        String facebookUrl = VideoEditorApplication.marketUrlPrefix
                + "apps/details?id=com.facebook.katana";
        String whatsappUrl = VideoEditorApplication.marketUrlPrefix
                + "apps/details?id=com.whatsapp";
        String lineUrl = VideoEditorApplication.marketUrlPrefix
                + "apps/details?id=jp.naver.line.android";
    }

    /**
     * 导出完成后分享
     */
    private int shareChannel = 0;

    @JavascriptInterface
    public void add(String msg) {

        Toast.makeText(context, "" + msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * From the name extra; passed to RenderView.initViews, and whether it is empty is stored with
     * the exported video record.
     */
    private String exportName = "";

    /**
     * From the ordinal extra, default 0; only passed on to addExportedVideo.
     */
    private int exportOrdinal = 0;

    /**
     * Stays -1 unless the exporttype extra is present; Integer.valueOf throws
     * NumberFormatException if that extra holds non-numeric text.
     */
    private int exportType = -1;
    /**
     * Replaced with an empty string when the extra is missing, so the value forwarded to
     * ShareResultActivity is never null.
     */
    private String editorType = "";

    /**
     * In single-video-to-GIF mode the back key is swallowed; otherwise it goes through
     * requestCancelExport, so leaving needs a confirmation dialog or, on the reduced layout, a
     * second press.
     */
    @Override
    public void onBackPressed() {
        if (singleVideoToGif != null && singleVideoToGif.equals("single_video_to_gif")) {
            // 不执行物理返回按键
        } else {
            requestCancelExport();
        }
    }

    /**
     * Only logs and defers to the base class; none of the view or export sizes are recalculated on
     * a configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.info(TAG, "onConfigurationChanged begin");
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Order matters here: the sizes must be final before initViews, which uses
     * glViewWidth/glViewHeight for the render view layout and exportWidth/exportHeight for
     * FxManager.setSurfaceSize.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.info(TAG, "onCreate begin");
        super.onCreate(savedInstanceState);
        this.context = this;
        instance = this;

        // 设置不锁屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 注册全局handler
        ExportHandlerRegistry.wrapHandler(handler);

        getPackageManager();

        Intent intent = getIntent();
        // May be null when the extra is absent; the end-of-export, error and cancel paths check it
        // for null before using it.
        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra(
                "serializableImgData");
        exportQuality = getIntent().getIntExtra("exportvideoquality", 1);

        // 屏幕信息
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Missing size extras default to the whole display, so the view counts as landscape only
        // when the display itself is wider than tall.
        glViewWidth = intent.getIntExtra("glViewWidth", screenWidth);
        glViewHeight = intent.getIntExtra("glViewHeight", screenHeight);
        // 分享到渠道
        shareChannel = intent.getIntExtra("shareChannel", 0);

        exportName = intent.getStringExtra("name");
        exportOrdinal = intent.getIntExtra("ordinal", 0);

        //GIF导出参数
        gifVideoSource = intent.getStringExtra("gif_video_activity");
        gifPhotoSource = intent.getStringExtra("gif_photo_activity");
        singleVideoToGif = intent.getStringExtra("singleVideoToGif");
        editorMode = intent.getStringExtra("editor_mode");

        String exportTypeString = intent.getStringExtra("exporttype");
        if (exportTypeString != null) {
            exportType = Integer.valueOf(exportTypeString).intValue();
        }

        editorType = intent.getStringExtra("editorType");
        if (editorType == null) {
            editorType = "";
        }

        // A wider-than-tall view starts out as landscape output. isSwitch marks the case where a
        // landscape view is fitted into the unrotated display frame; the two flags decide below
        // which export side gets the longer length.
        boolean isReverseLandScape = false;
        if (glViewWidth > glViewHeight) {
            isReverseLandScape = true;
        }
        boolean isSwitch = false;
        if (isReverseLandScape) {
            // Ratio of long side to short side, for example about 1.78 for 1280x720. Quality 2 or
            // 3 keeps FxConfig.previewWidthSmall as base size; otherwise the base is picked by
            // ratio bands: below 1.3, below 1.7, and the rest.
            float tempWHScale = (float) (glViewWidth * 1.0f / glViewHeight);
            int tempSize = FxConfig.previewWidthSmall;
            if (exportQuality == 2 || exportQuality == 3) {
                tempSize = FxConfig.previewWidthSmall;
            } else {
                if (tempWHScale < 1.3f) {
                    tempSize = FxConfig.thumbWidth;
                } else if (tempWHScale < 1.7f) {
                    tempSize = FxConfig.thumbHeight;
                } else {
                    tempSize = FxConfig.lowWidth;
                }
            }

            // Estimated render width, rounded down to a multiple of 8 by the integer /8*8, then
            // compared with the display width to choose how the view is fitted.
            int tempWidth = (int) (tempSize * tempWHScale) / 8 * 8;
            int tempHeight = tempSize / 8;
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            //尺寸缩放
            if (tempWidth > screenWidth) {
                // The estimate is wider than the display, so the display sides are swapped and the
                // view is fitted into that landscape frame, keeping the landscape flag. Fitting
                // pins the limiting side: if the height at full width would exceed the frame
                // height, the height is pinned and the width scaled, otherwise the width is
                // pinned.
                screenHeight = dm.widthPixels;
                screenWidth = dm.heightPixels;
                if ((glViewHeight * screenWidth / glViewWidth) > screenHeight) {
                    glViewWidth = glViewWidth * screenHeight / glViewHeight;
                    glViewHeight = screenHeight;
                } else {
                    glViewHeight = glViewHeight * screenWidth / glViewWidth;
                    glViewWidth = screenWidth;
                }
            } else {
                // The estimate fits, so the view is fitted into the display as it stands, and
                // landscape output is carried by isSwitch instead, which still puts the longer
                // side into exportWidth but leaves the render view unswapped.
                if ((glViewWidth * screenHeight / glViewHeight) > screenWidth) {
                    glViewHeight = glViewHeight * screenWidth / glViewWidth;
                    glViewWidth = screenWidth;
                } else {
                    glViewWidth = glViewWidth * screenHeight / glViewHeight;
                    glViewHeight = screenHeight;
                }
                isReverseLandScape = false;
                isSwitch = true;
            }
        } else {
            // Portrait or square view: scaled to the display by its limiting side. Example:
            // 720x1280 on a 1080x1920 display gives 720*1920/1280 = 1080, which is not above 1080,
            // so the width becomes 1080 and the height 1920.
            float tempWHScale = (float) (glViewHeight * 1.0f / glViewWidth);
            int tempSize = FxConfig.previewWidthSmall;
            if (exportQuality == 2 || exportQuality == 3) {
                tempSize = FxConfig.previewWidthSmall;
            } else {
                if (tempWHScale < 1.3f) {
                    tempSize = FxConfig.thumbWidth;
                } else if (tempWHScale < 1.7f) {
                    tempSize = FxConfig.thumbHeight;
                } else {
                    tempSize = FxConfig.lowWidth;
                }
            }

            int tempWidth = (int) (tempSize * tempWHScale) / 8;
            int tempHeight = tempSize / 8;
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            if ((glViewWidth * screenHeight / glViewHeight) > screenWidth) {
                glViewHeight = glViewHeight * screenWidth / glViewWidth;
                glViewWidth = screenWidth;
            } else {
                glViewWidth = glViewWidth * screenHeight / glViewHeight;
                glViewHeight = screenHeight;
            }
        }
        Logger.info(TAG, "onCreate formatExportSize befor glWidth:" + glViewWidth + " glHeight:" + glViewHeight);

        // Sizes within 16 pixels of 720x1280 or 1280x720 are snapped to the exact pair, for
        // example 718x1276 becomes 720x1280, so the drift from the integer fitting above ends on
        // the standard size.
        if (Math.abs(glViewWidth - 720) <= 16 && Math.abs(glViewHeight - 1280) <= 16) {
            glViewWidth = 720;
            glViewHeight = 1280;
        } else if (Math.abs(glViewHeight - 720) <= 16 && Math.abs(glViewWidth - 1280) <= 16) {
            glViewWidth = 1280;
            glViewHeight = 720;

        }

        // Same snap for 1080x1920 in either orientation; a size can only be near one of the two
        // pairs, since their sides differ by far more than 32.
        if (Math.abs(glViewWidth - 1080) <= 16 && Math.abs(glViewHeight - 1920) <= 16) {
            glViewWidth = 1080;
            glViewHeight = 1920;
        } else if (Math.abs(glViewHeight - 1080) <= 16 && Math.abs(glViewWidth - 1920) <= 16) {
            glViewWidth = 1920;
            glViewHeight = 1080;

        }

        Logger.info(TAG, "onCreate formatExportSize after glWidth:" + glViewWidth + " glHeight:" + glViewHeight);

        // Landscape output puts the longer side in exportWidth and swaps the render view to
        // portrait shape; isSwitch also gives landscape output but keeps the view as fitted; any
        // other case is portrait output with the longer side in exportHeight. Continuing the
        // example, 1080x1920 gives an export 1080 wide and 1920 high.
        if (isReverseLandScape) {
            exportWidth = Math.max(glViewWidth, glViewHeight);
            exportHeight = Math.min(glViewWidth, glViewHeight);
            // 交换glWidth和glHeight
            glViewWidth = exportHeight;
            glViewHeight = exportWidth;
        } else {
            if (isSwitch) {
                exportWidth = Math.max(glViewWidth, glViewHeight);
                exportHeight = Math.min(glViewWidth, glViewHeight);
            } else {
                exportHeight = Math.max(glViewWidth, glViewHeight);
                exportWidth = Math.min(glViewWidth, glViewHeight);
            }
        }

        // && binds tighter than ||, so either source flag alone makes this a GIF export. The
        // longer side becomes the quality size and the other follows the aspect ratio, truncated:
        // quality 2 on a 1280x720 export gives 480 wide and about 270 high.
        if (gifPhotoSource != null && gifPhotoSource.equalsIgnoreCase("gif_photo_activity") ||
                gifVideoSource != null && gifVideoSource.equalsIgnoreCase("gif_video_activity")) {

            int size = 640;
            switch (exportQuality) {
                case 2:
                    size = 480;
                    break;
                case 3:
                    size = 640;
                    break;
                case 1:
                    size = 320;
                    break;
            }

            float whScale = exportWidth * 1.0f / (float) exportHeight;
            if (exportWidth > exportHeight) {
                exportWidth = size;
                exportHeight = (int) (exportWidth / whScale);
            } else {
                exportHeight = size;
                exportWidth = (int) (exportHeight * whScale);
            }
        }

        // A display width times VideoEditorApplication.screenHeight of exactly 153600 picks the
        // reduced layout. The same test elsewhere skips the wave view, fly-in images and ads, and
        // swaps the cancel dialog for a double press.
        if (VideoEditorApplication.getScreenWidth(context, true) * VideoEditorApplication.screenHeight == 153600) {
            setContentView(R.layout.activity_fullscreen_export_480x320);
        } else {
            setContentView(R.layout.activity_fullscreen_export);
        }
        // Must follow setContentView because every view it looks up comes from the chosen layout;
        // it also creates the render view from the sizes computed above.
        initViews();

        // 屏幕开关监控
        screenStateReceiver = new ScreenStateReceiver(this);
        // Screen changes only update isScreenOn; the export keeps running either way. The receiver
        // is unregistered in onDestroy.
        screenStateReceiver.registerListener(new ScreenStateReceiver.ScreenStateListener() {

            @Override
            public void onScreenOn() {
                Logger.info(TAG, "onScreenOn");
                isScreenOn = true;
            }

            @Override
            public void onScreenOff() {
                Logger.info(TAG, "onScreenOff");
                isScreenOn = false;
            }
        });

    }

    /**
     * Export state machine, bound to the main looper because the activity is constructed on the
     * main thread. It is registered with ExportHandlerRegistry and passed to RenderView,
     * EditorDataManager and ImageDisplayHelper so they can post the numbered messages; this class
     * itself sends 21, 24 and 52.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent once by startExport: switches VideoCreator to export mode 4, shows the
                // export container and gives the render view's output buffer to ConfigUtil;
                // message 24 undoes that with clearExportBuffer.
                case 21: {
                    VideoCreator.setExportMode(4);

                    glContainer.setVisibility(View.VISIBLE);

                    ConfigUtil.getInstance().setExportBuffer(glView.getOutBuffer(), 1);

                    AnalyticsEvents.logEvent(context, "FG_EXPORT_PREPARED");
                }
                break;
                case 22: {
                    // 未处于导出状态时忽略进度消息
                    if (!isExporting ) {
                        return;
                    }

                    // The bundle carries the current stage and its progress, treated as a percent
                    // of that stage; the code below maps it onto one 0 to 100 range that spans all
                    // stages.
                    Bundle data = msg.getData();
                    // 0为视频，1为混音，2为GIF
                    exportState = data.getInt("state");
                    int progress = data.getInt("progress");
                    Logger.info(TAG, "FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS progress1:" + progress);

                    // Stage weights: video takes 80% by default, or 90% with GIF and 95% without
                    // when FxConfig.video_hw_decode_encode_asymutex_enable is set. GIF takes the
                    // remainder when it follows a video, or everything when only a GIF is made;
                    // muxing gets 1 - rateVideo - rateGif.
                    float rateVideo = 0.8f;
                    float rateGif = 0.00f;

                    if (FxConfig.video_hw_decode_encode_asymutex_enable) {
                        if (VideoCreator.exportGif) {
                            rateVideo = 0.90f;
                        } else {
                            rateVideo = 0.95f;
                        }
                    }
                    if (VideoCreator.exportGif) {
                        if (VideoCreator.gifOnly) {
                            rateVideo = 0;
                            rateGif = 1;
                        } else {
                            rateGif = 1.0f - rateVideo;
                        }
                    }
                    Logger.info(TAG, "FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS rate:" + rateVideo + " rateGif:" + rateGif + " state:" + exportState);
                    // Each stage is shifted past the ones before it. Example with no GIF and
                    // default weights: video progress 50 shows 40, and muxing progress 50 shows
                    // about 50*0.2 + 80 = 90, sometimes one less because of the float-to-int
                    // truncation. GIF progress starts at (1 - rateGif)*100.
                    if (2 == exportState) {
                        progress = (int) (rateGif * progress) + (int) ((1.00f - rateGif) * 100.0f);
                    } else if (1 == exportState) {
                        progress = (int) (progress * (1.00f - rateVideo - rateGif)) + (int) (100.0f * rateVideo);
                    } else if (0 == exportState) {
                        if (!VideoCreator.gifOnly) {
                            progress = (int) (progress * rateVideo);
                        } else {
                            progress = (int) (progress * rateGif) + (int) ((1.00f - rateGif) * 100.0f);
                        }
                    }
                    ConfigUtil.getInstance().setExportProgress("" + progress);
                    // 设置新的进度
                    updateProgress(progress);
                    Logger.info(null, "FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS progress2:" + progress);

                    // The status-bar notification mirrors progress only for background export or
                    // hardware encoding. The notifier is created on first use and also stored in
                    // VideoEditorApplication.exportNotifier so onDestroy can clear it; stage 2
                    // sets no tip text.
                    if (FxConfig.backgroundExportMode || FxConfig.video_hw_encode_enable) {
                        ExportNotifyBean exportNotifyBean = new ExportNotifyBean();
                        exportNotifyBean.title = getResources().getString(R.string.app_name);

                        exportNotifyBean.progress = progress;
                        exportNotifyBean.speedStr = "";
                        exportNotifyBean.exportInfo = "";
                        if (1 == exportState) {
                            exportNotifyBean.tip = getString(R.string.export_output_muxer_tip);
                        } else if (0 == exportState) {
                            exportNotifyBean.tip = context.getString(R.string.export_output_title);
                        }
                        if (null == exportNotification) {
                            exportNotification = new ExportNotifier(context);
                            VideoEditorApplication.exportNotifier = exportNotification;
                        }
                        exportNotification.updateExportNotification(exportNotifyBean, false);
                    }
                }
                break;
                // Cancel signal: passes the notifier a null bean with true, the same call
                // onDestroy makes on teardown, marks the export cancelled and forwards to message
                // 24 so the shared end cleanup runs its cancel branch.
                case 23: {
                    // 更新状态栏通知
                    if (null != exportNotification) {
                        exportNotification.updateExportNotification(null, true);
                    }
                    exportCancelled = true;
                    handler.sendEmptyMessage(24);
                }
                break;
                // End of export, for success and cancel alike. isDraftExportSuccessful is only
                // changed while it is 0, to -1 on cancel or 1 on success, then saved on a
                // background thread, so a draft already marked keeps its first result.
                case 24:
                    // makevideo end
                    if (exportCancelled == true) {
                        if (mediaDatabase != null && mediaDatabase.isDraftExportSuccessful == 0) {
                            mediaDatabase.isDraftExportSuccessful = -1;// 标记取消
                            saveDraftToDatabase();
                        }
                    } else {
                        if (mediaDatabase != null && mediaDatabase.isDraftExportSuccessful == 0) {
                            mediaDatabase.isDraftExportSuccessful = 1;// 标记成功
                            saveDraftToDatabase();
                        }
                    }

                    // The hardware encode and decode flags are restored from their _bak copies one
                    // second later, so the branches below still read the current
                    // video_hw_encode_enable when they choose the analytics events.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            Logger.info(TAG, "FX_STATE_VIDEO_EXPORT_END FxConfig.video_hw_encode_enable:"
                                    + FxConfig.video_hw_encode_enable + " FxConfig.video_hw_encode_enable_bak:" + FxConfig.video_hw_encode_enable_bak);
                            FxConfig.video_hw_encode_enable = FxConfig.video_hw_encode_enable_bak;
                            // 恢复硬件编解码设置
                            Logger.info(TAG, "FX_STATE_VIDEO_EXPORT_END FxConfig.video_hw_decode_enable:"
                                    + FxConfig.video_hw_decode_enable + " FxConfig.video_hw_decode_enable_bak:" + FxConfig.video_hw_decode_enable_bak);
                            FxConfig.video_hw_decode_enable = FxConfig.video_hw_decode_enable_bak;
                        }
                    }, 1000);
                    // Releases the export and encoder buffers and puts the renderer back into
                    // preview mode before the render view is detached and dropped.
                    ConfigUtil.getInstance().clearExportBuffer();
                    VideoEncoder.ReleaseEncodingBuffer();

                    GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                    FxRenderer.setRenderMode(RenderMode.Preview);
                    // glView becomes null here, so a later message 52 finds no view and starts
                    // nothing.
                    if (glView != null) {
                        glView.setBackgroundPaused(false);
                        glView.releaseBackground();

                        glViewContainer.removeView(glView.getRenderView());
                        if (true == FxConfig.backgroundExportMode) {
                            if (glView.getRenderView() != null) {
                                HLRenderThread.clearSurface();
                            }
                        }
                        glView = null;
                    }

                    // Cancel path: deletes the partial output without asking, resets the static
                    // export flags and reopens EditorActivity with the same project and the
                    // current draft. exportCancelled is reset to false before finish(), so
                    // onDestroy still clears the stored notifier.
                    if (exportCancelled == true) {
                        // 直接删除文件，不询问
                        FileUtil.deleteFile(VideoCreator.outputPath);
                        exportCancelled = false;
                        Logger.info("FX_STATE_PLAY_RESET_MEDIABASE",
                                "FX_STATE_VIDEO_EXPORT_END");

                        // 重置硬编状态
                        FxConfig.backgroundExportMode = false;
                        RenderView.exportMode = false;
                        RenderView.exportStarted = false;
                        FxConfig.outputModeActive = false;
                        Logger.info(TAG, "Set MyView.outPutMode----7 = " + RenderView.exportMode);
                        isExporting = false;
                        // 取消导出后返回编辑页面
                        Intent intent = new Intent(FullScreenExportActivity.this,
                                EditorActivity.class);
                        intent.putExtra("serializableImgData", mediaDatabase);
                        intent.putExtra("draftboxentity", VideoEditorApplication.getInstance().getDraftManager().getDraft());
                        startActivity(intent);
                        finish();
                        if (FxConfig.video_hw_encode_enable == false) {
                            AnalyticsEvents.logEvent(context, "EXPORT_SW_FG_CANCEL");
                        } else {
                            AnalyticsEvents.logEvent(context, "EXPORT_HW_BG_CANCEL");
                        }
                    } else {
                        // Success path: the first successful hardware-encoded export sets
                        // Prefs.setHwEncoderSuccessful. The notification is set to 100 percent
                        // with a completion tip and a target class name, but only if a notifier
                        // was created during progress.
                        if (FxConfig.video_hw_encode_enable == false) {
                            AnalyticsEvents.logEvent(context, "EXPORT_SW_FG_SUCCESSFUL");
                        } else {
                            AnalyticsEvents.logEvent(context, "EXPORT_HW_BG_SUCCESSFUL");
                            if (!Prefs.isHwEncoderSuccessful(context)) {
                                Prefs.setHwEncoderSuccessful(context, true);
                            }
                        }
                        if (FxConfig.backgroundExportMode || FxConfig.video_hw_encode_enable) {
                            if (null != exportNotification) {
                                ExportNotifyBean exportNotifyBean = new ExportNotifyBean();
                                exportNotifyBean.title = getResources().getString(R.string.app_name);

                                exportNotifyBean.progress = 100;
                                exportNotifyBean.speedStr = "";
                                exportNotifyBean.exportInfo = "";
                                exportNotifyBean.tip = getResources().getString(R.string.export_output_complete);
                                exportNotifyBean.clsName = "activity.MyStudioActivity";
                                exportNotification.updateExportNotification(exportNotifyBean, false);
                            }
                        }
                        // Same static resets as the cancel path; with isExporting false, any late
                        // progress message is ignored.
                        RenderView.exportMode = false;
                        RenderView.exportStarted = false;
                        FxConfig.outputModeActive = false;
                        Logger.info(TAG, "Set MyView.outPutMode----8 = " + RenderView.exportMode);
                        isExporting = false;
                        // 重置硬编状态
                        FxConfig.backgroundExportMode = false;
                        AnalyticsEvents.logEvent(context, "VIDEO_EXPORT_SUCCESS_FULLSCREEN");
                        // shareResultPending makes the next onResume open ShareResultActivity,
                        // which covers share targets that leave this page and come back;
                        // exportPath takes the file before VideoCreator.outputPath is cleared.
                        shareResultPending = true;
                        exportPath = VideoCreator.outputPath;
                        String duration = "";
                        if (mediaDatabase != null) {
                            duration = SystemUtility.getTimeMinSecFormt(mediaDatabase.getTotalDuration());
                        }
                        // Records the export with its path, whether a name was given, the ordinal
                        // and the total duration formatted by SystemUtility.getTimeMinSecFormt;
                        // the duration stays empty when there is no project.
                        VideoEditorApplication.getInstance().addExportedVideo(exportPath, !TextUtils.isEmpty(exportName), exportOrdinal, duration);

                        // When a GIF follows a video, the .mp4 with the same base name in the same
                        // folder is deleted; for an exportPath of /dir/clip.gif this removes
                        // /dir/clip.mp4.
                        if (VideoCreator.exportGif && !VideoCreator.gifOnly) {
                            FileUtil.deleteFile(FileUtil.getParentPath(exportPath) + File.separator + FileUtil.removeExtension(FileUtil.getFileName(exportPath)) + ".mp4");
                        }

                        VideoCreator.outputPath = null;

                        // Routing by the shareChannel extra: 0 goes to ShareActivity, 1 to
                        // ShareResultActivity, and the other handled values send the file straight
                        // to a target app with ACTION_SEND. A value with no branch starts nothing
                        // here; the page then waits for shareResultPending on a later onResume.
                        if (shareChannel != 0) {
                            if (shareChannel == 1) {
                                // Forwards the export parameters, with the final export size sent
                                // as glViewWidth/glViewHeight, and finishes this page.
                                Intent intent = new Intent();
                                intent.setClass(FullScreenExportActivity.this.context,
                                        ShareResultActivity.class);

                                intent.putExtra("shareChannel", shareChannel);
                                intent.putExtra("export2share", true);
                                intent.putExtra("path", exportPath);
                                intent.putExtra("trimOrCompress", false);
                                intent.putExtra("exporttype", exportType);
                                intent.putExtra("editorType", editorType);
                                intent.putExtra("gif_video_activity", gifVideoSource);
                                intent.putExtra("gif_photo_activity", gifPhotoSource);
                                intent.putExtra("glViewWidth", exportWidth);
                                intent.putExtra("glViewHeight", exportHeight);
                                intent.putExtra("date", mediaDatabase);
                                intent.putExtra("exportvideoquality", exportQuality);
                                intent.putExtra("editor_mode", editorMode);
                                VideoEditorApplication.shareEntryState = 0;
                                FullScreenExportActivity.this.context.startActivity(intent);
                                ((Activity) FullScreenExportActivity.this.context).finish();
                            } else if (shareChannel == 2) {
                                // Sends to a fixed component named by package and class literals;
                                // nothing is sent when the file is missing or is not a regular
                                // file.
                                if (exportPath != null) {
                                    Intent shareIntent = new Intent();
                                    ComponentName comp = new ComponentName("com.tencent.mm",
                                            "com.tencent.mm.ui.tools.ShareImgUI");
                                    shareIntent.setComponent(comp);
                                    shareIntent.setAction(Intent.ACTION_SEND);
                                    shareIntent.setType("video/*");

                                    File myFile = new File(exportPath);
                                    if (myFile.exists() && myFile.isFile()) {
                                        shareIntent.setType("video/*");
                                        shareViaFile(shareIntent, myFile);
                                    }
                                }
                            } else if (shareChannel == 3) {
                                // Channels 3 and 4 target the activity in the paramResolveInfo
                                // extra of the launching intent and share through shareViaFile;
                                // that extra must be present, because info is dereferenced without
                                // a check.
                                ResolveInfo info = (ResolveInfo) getIntent().getParcelableExtra(
                                        "paramResolveInfo");
                                if (exportPath != null) {
                                    ActivityInfo activity = info.activityInfo;
                                    ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                    shareIntent.setType("video/*");
                                    shareIntent.setComponent(name);

                                    File myFile = new File(exportPath);
                                    if (myFile.exists() && myFile.isFile()) {
                                        shareIntent.setType("video/*");
                                        shareViaFile(shareIntent, myFile);
                                    }
                                }
                            } else if (shareChannel == 4) {
                                ResolveInfo info = (ResolveInfo) getIntent().getParcelableExtra(
                                        "paramResolveInfo");
                                if (exportPath != null) {
                                    Intent shareIntent = new Intent();
                                    ActivityInfo activity = info.activityInfo;
                                    shareIntent.setComponent(new ComponentName(activity.applicationInfo.packageName, activity.name));
                                    shareIntent.setAction(Intent.ACTION_SEND);
                                    shareIntent.setType("video/*");

                                    File myFile = new File(exportPath);
                                    if (myFile.exists() && myFile.isFile()) {
                                        shareIntent.setType("video/*");
                                        shareViaFile(shareIntent, myFile);
                                    }
                                }
                            } else if (shareChannel == 5) {
                                // Uri.parse of a plain path gives a URI with no scheme;
                                // shareViaUri only uses it below Android N, and on N or later
                                // builds a FileProvider URI from exportPath instead.
                                ResolveInfo info = (ResolveInfo) getIntent().getParcelableExtra(
                                        "paramResolveInfo");
                                if (exportPath != null) {
                                    Uri uri = Uri.parse(exportPath);
                                    ActivityInfo activity = info.activityInfo;
                                    ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                    shareIntent.setType("video/*");
                                    shareIntent.setComponent(name);
                                    shareIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Created by DemoCam");
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, "#DemoCamApp made with @DemoCamApp");
                                    shareViaUri(uri, shareIntent);
                                }

                            } else if (shareChannel == 6) {
                                // Registers the file in MediaStore with its path, MIME type and
                                // DATE_ADDED in seconds. If insert returns null, the existing row
                                // is looked up with findVideoUri, and if that also fails a toast
                                // is shown and sharing stops. On Android N or later, shareViaUri
                                // replaces this content URI with a FileProvider one.
                                ContentValues content = new ContentValues(4);
                                content.put(MediaStore.Video.Media.DATE_ADDED,
                                        System.currentTimeMillis() / 1000);
                                content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                                Logger.info("ShareExport", "share path = " + exportPath);
                                content.put(MediaStore.Video.Media.DATA, exportPath);
                                Uri uri = getContentResolver().insert(
                                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);
                                if (uri == null) {
                                    String videoUriString = findVideoUri(context, exportPath);
                                    if (videoUriString == null) {
                                        ToastManager.show(context.getResources().getString(R.string.share_info_error), -1, 1);
                                        AnalyticsEvents.logEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
                                        return;
                                    }
                                    uri = Uri.parse(videoUriString);
                                }

                                ResolveInfo info = (ResolveInfo) getIntent().getParcelableExtra(
                                        "paramResolveInfo");
                                ActivityInfo activity = info.activityInfo;
                                ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("video/*");
                                shareIntent.setComponent(name);
                                shareIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Created by DemoCam");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, "#DemoCamApp made with @DemoCamApp");
                                shareViaUri(uri, shareIntent);

                            } else if (shareChannel == 8) {
                                // Unlike the other ResolveInfo channels, the component's package
                                // comes from activityInfo.packageName rather than
                                // applicationInfo.packageName.
                                Uri Imguri = Uri.parse(exportPath);
                                ActivityInfo activity = ((ResolveInfo) getIntent().getParcelableExtra(
                                        "paramResolveInfo")).activityInfo;
                                ComponentName name = new ComponentName(activity.packageName, activity.name);
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("video/*");
                                shareIntent.setComponent(name);
                                shareIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Created by DemoCam");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, "#DemoCamApp made with @DemoCamApp");
                                shareViaUri(Imguri, shareIntent);
                            } else if (shareChannel == 9) {
                                // Fixed component from literals, so no ResolveInfo extra is
                                // needed.
                                Uri Imguri = Uri.parse(exportPath);
                                ComponentName name = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("video/*");
                                shareIntent.setComponent(name);
                                shareIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Created by DemoCam");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, "#DemoCamApp made with @DemoCamApp");
                                shareViaUri(Imguri, shareIntent);
                            } else if (shareChannel == 10) {
                                File myFile = new File(exportPath);
                                // ACTION_SEND built with an smsto: data URI and no component, so
                                // the system chooses the receiver; the subject is the file name.
                                Intent shareIntent = new Intent(Intent.ACTION_SEND, Uri.parse("smsto:"));
                                shareIntent.putExtra(Intent.EXTRA_SUBJECT, myFile.getName());
                                shareIntent.setType("video/*");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.send_to_friend_sms));
                                Uri uri = Uri.fromFile(myFile);
                                shareViaUri(uri, shareIntent);
                            } else if (shareChannel == 11) {
                                ResolveInfo info = (ResolveInfo) getIntent().getParcelableExtra(
                                        "paramResolveInfo");
                                Uri uri = Uri.fromFile(new File(exportPath));
                                ActivityInfo activity = info.activityInfo;
                                ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("video/*");
                                shareIntent.setComponent(name);
                                shareIntent.putExtra(Intent.EXTRA_TEXT, "#DemoCamApp made with @DemoCamApp");
                                shareViaUri(uri, shareIntent);
                            } else if (shareChannel == 14) {
                                Uri uri = Uri.parse("file://" + exportPath);
                                try {
                                    ShareToMessengerParams shareToMessengerParams;
                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                        Uri imageUri = FileProvider.getUriForFile(FullScreenExportActivity.this, FullScreenExportActivity.this.context.getPackageName() + ".fileprovider",
                                                new File(exportPath));
                                        shareToMessengerParams = ShareToMessengerParams.newBuilder(imageUri, "video/mp4")
                                                .setMetaData("{ \"video\" : \"video\" }")
                                                .build();
                                    } else {
                                        shareToMessengerParams = ShareToMessengerParams.newBuilder(uri, "video/mp4")
                                                .setMetaData("{ \"video\" : \"video\" }")
                                                .build();
                                    }
                                    MessengerUtils.shareToMessenger(instance, 1, shareToMessengerParams);
                                } catch (Throwable t) {
                                    Logger.error(TAG, t.toString());
                                }
                            } else if (shareChannel == 13) {
                                // Like channel 10 but without the smsto: data; the system chooses
                                // the receiver.
                                File myFile = new File(exportPath);
                                Intent shareIntent = new Intent();
                                shareIntent.setAction(Intent.ACTION_SEND);
                                shareIntent.putExtra(Intent.EXTRA_SUBJECT, myFile.getName());
                                shareIntent.setType("video/*");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.send_to_friend_sms));
                                Uri uri = Uri.fromFile(myFile);
                                shareViaUri(uri, shareIntent);
                            } else if (shareChannel == 7) {
                                // Only the one package literal checked here gets the MediaStore
                                // content URI handling of channel 6; every other target gets a
                                // file URI and is addressed by activityInfo.packageName.
                                ResolveInfo info = (ResolveInfo) getIntent().getParcelableExtra(
                                        "paramResolveInfo");
                                Uri uri = Uri.fromFile(new File(exportPath));
                                // 只针对Youtube通过媒体库Uri分享
                                if (info.activityInfo.packageName
                                        .equals("com.google.android.youtube")) {
                                    ContentValues content = new ContentValues(4);
                                    content.put(MediaStore.Video.Media.DATE_ADDED,
                                            System.currentTimeMillis() / 1000);
                                    content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                                    Logger.info("ShareExport", "share path = " + exportPath);
                                    content.put(MediaStore.Video.Media.DATA, exportPath);
                                    Uri YtBeuri = getContentResolver().insert(
                                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);
                                    if (YtBeuri == null) {
                                        String videoUriString = findVideoUri(context, exportPath);
                                        if (videoUriString == null) {
                                            ToastManager.show(context.getResources().getString(R.string.share_info_error), -1, 1);
                                            AnalyticsEvents.logEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
                                            return;
                                        }
                                        YtBeuri = Uri.parse(videoUriString);
                                    }
                                    ActivityInfo activity = info.activityInfo;
                                    ComponentName ytName = new ComponentName(
                                            activity.applicationInfo.packageName,
                                            activity.name);
                                    Intent YtBeshareIntent = new Intent(Intent.ACTION_SEND);
                                    YtBeshareIntent.setType("video/*");
                                    YtBeshareIntent.setComponent(ytName);
                                    YtBeshareIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                                    YtBeshareIntent.putExtra(Intent.EXTRA_SUBJECT, "Created by DemoCam");
                                    YtBeshareIntent.putExtra(Intent.EXTRA_TEXT, "#DemoCamApp made with @DemoCamApp");
                                    shareViaUri(YtBeuri, YtBeshareIntent);
                                } else {
                                    Logger.debug("shareDefault","packageName" + info.activityInfo.packageName+ "name" + info.activityInfo.name);
                                    Intent otherintent=new Intent(Intent.ACTION_SEND);
                                    otherintent.setType("video/*");
                                    otherintent.putExtra(Intent.EXTRA_TEXT, "#DemoCamApp made with @DemoCamApp");
                                    otherintent.setComponent(new ComponentName(info.activityInfo.packageName,info.activityInfo.name));
                                    shareViaUri(uri, otherintent);

                                }
                            }
                        } else {
                            // Default flow: opens ShareActivity with exporttype passed as the
                            // string "4" (the ShareResultActivity paths pass the int exportType),
                            // marks the project as a draft, enables ads and finishes.
                            Intent intent = new Intent();
                            intent.setClass(context, ShareActivity.class);
                            intent.putExtra("path", exportPath);
                            intent.putExtra("exporttype", "4");
                            intent.putExtra("date", mediaDatabase);
                            intent.putExtra("isDraft", true);
                            intent.putExtra("enableads", true);
                            intent.putExtra("export2share", true);
                            intent.putExtra("shareChannel", shareChannel);
                            VideoEditorApplication.shareEntryState = 0;
                            context.startActivity(intent);
                            ((Activity) context).finish();
                            VideoCreator.outputPath = null;
                        }
                    }
                    break;
                // Error report with a text payload in msg.obj. Only texts naming
                // MediaCodecRecorder or EncodeThread are handled: a toast, a device profile event,
                // and then a restart through message 52. The first such error only switches the
                // rate control id to 2; a later one with the id already 2 records the error in
                // Prefs, turns hardware encoding off, re-adds the render view and marks the draft
                // for software encoding.
                case -1: {
                    Object exInfo = msg.obj;
                    if (null != exInfo) {
                        String info = (String) exInfo;
                        Logger.info(null, "FullScreenExportActivity exInfo:" + info);
                        if (null != info && (info.contains("MediaCodecRecorder") || info.contains("EncodeThread"))) {
                            ToastManager.showResource(R.string.export_hw_encoder_err_auto_change_to_sw);
                            AnalyticsEvents.logEvent(context, "HW_ENCODER_ERR");
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("osVersion", DeviceUtil.getSdkInt() + " " + DeviceUtil.getAndroidVersionName());
                            map.put("device", DeviceUtil.getModel());
                            map.put("cpuCommand", DeviceUtil.getCpuAbi());
                            map.put("cpuName", DeviceUtil.getCpuName());
                            map.put("cpuCoreNum", "" + DeviceUtil.getCpuCount());
                            map.put("romMemory", "" + FileUtil.formatFileSize(Tools.getSdCardTotalSize(1), 1073741824L));
                            map.put("screenWH", "" + DeviceUtil.getScreenLongSide(context) + "*" + DeviceUtil.getScreenShortSide(context));
                            AnalyticsEvents.logEventWithValue(context, "HW_ENCODER_ERR_DEVICE_INFO", map.toString());

                            if (FxConfig.getVideoRateControlId() != 2) {
                                Logger.info(TAG, "EXPORT_VIDEO_NOT_BITRATE_MODE_CBR");
                                AnalyticsEvents.logEvent(context, "EXPORT_VIDEO_NOT_BITRATE_MODE_CBR");
                                FxConfig.setVideoRateControlId(2);
                            } else {
                                Prefs.setHwEncoderErr(context, true);
                                Prefs.setOutputBackgroundType(context, 0);
                                Prefs.setHwEncoderErrTipCounter(context, Prefs.getHwEncoderErrTipCounter(context) + 1);
                                // In hardware mode initViews never added the render view, so it
                                // has to be attached here before software encoding takes over.
                                if (FxConfig.video_hw_encode_enable) {
                                    glViewContainer.addView(glView.getRenderView());
                                }
                                FxConfig.video_hw_encode_enable = false;

                                FxConfig.swEncodeFallback = true;
                                if (mediaDatabase != null) {
                                    mediaDatabase.isSWEncodeMode = true;
                                    saveDraftToDatabase();
                                }
                            }

                            handler.sendEmptyMessage(52);
                        }
                    }
                }
                break;
                // Starts output on a new thread so the export calls do not run on the main thread.
                // The GIF flags are set on VideoCreator first, from the same extras as onCreate;
                // GIF-only output goes through VideoCreator.exportMain, everything else through
                // glView.beginOutput with the quality and computed size.
                case 52: {
                    Logger.info(null, "Export FX_STATE_BACKGROUND_EXPORT_INIT_FINISHED received~");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            if (null != glView) {
                                Logger.info(null, "Export BeginOutput start~");
                                if (gifPhotoSource != null && gifPhotoSource.equalsIgnoreCase("gif_photo_activity") ||
                                        gifVideoSource != null && gifVideoSource.equalsIgnoreCase("gif_video_activity")) {
                                    VideoCreator.exportGif = true;
                                    VideoCreator.gifWidth = exportWidth;
                                    VideoCreator.gifHeight = exportHeight;
                                } else {
                                    VideoCreator.exportGif = false;
                                }

                                if (singleVideoToGif != null && singleVideoToGif.equalsIgnoreCase("single_video_to_gif")) {
                                    VideoCreator.gifOnly = true;
                                    VideoCreator.gifWidth = exportWidth;
                                    VideoCreator.gifHeight = exportHeight;
                                } else {
                                    VideoCreator.gifOnly = false;
                                }

                                if (VideoCreator.gifOnly) {
                                    VideoCreator.exportMain(context, FileManager.getDefaultAppDir(),
                                            FileManager.getEncodeVideoPath(), 0, "");
                                } else {
                                    glView.beginOutput(exportQuality, exportWidth, exportHeight);
                                }
                            }

                        }
                    }).start();
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Set when an export succeeds; onResume consumes it once.
     */
    private boolean shareResultPending = false;
    /**
     * Held only while the page is resumed: acquired in onResume and released in onPause, alongside
     * FLAG_KEEP_SCREEN_ON.
     */
    private PowerManager.WakeLock wakeLock = null;

    @Override
    protected void onPause() {
        Logger.info(TAG, "onPause begin");
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        super.onPause();
    }

    @Override
    protected void onRestart() {
        Logger.info(TAG, "onRestart begin");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        Logger.info(TAG, "onResume begin");
        super.onResume();
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "XYTEST");
            wakeLock.acquire();
        }

        // Consumed once: opens ShareResultActivity with the same extras as share channel 1 and
        // finishes this page. It fires on the first resume after a successful export, such as
        // returning from a share target.
        if (shareResultPending) {
            shareResultPending = false;
            Intent intent = new Intent();
            intent.setClass(context,
                    ShareResultActivity.class);
            intent.putExtra("gif_video_activity", gifVideoSource);
            intent.putExtra("gif_photo_activity", gifPhotoSource);

            intent.putExtra("shareChannel", shareChannel);
            intent.putExtra("export2share", true);
            intent.putExtra("path", exportPath);
            intent.putExtra("trimOrCompress", false);
            intent.putExtra("exporttype", exportType);
            intent.putExtra("editorType", editorType);
            intent.putExtra("glViewWidth", exportWidth);
            intent.putExtra("glViewHeight", exportHeight);
            intent.putExtra("date", mediaDatabase);
            intent.putExtra("exportvideoquality", exportQuality);
            intent.putExtra("editor_mode", editorMode);
            context.startActivity(intent);
            ((Activity) context).finish();
            VideoCreator.outputPath = null;
        }
    }

    /**
     * Clears the static export flags on every teardown, mid-export included. When
     * previewWidthSmall is 1080 and both backups are non-zero, the preview widths are restored and
     * the backups zeroed, so the restore runs once.
     */
    @Override
    protected void onDestroy() {
        Logger.info(TAG, "onDestroy begin");
        Logger.debug("WebViewURLAd", "onDestroy");
        if (adManager != null) {
            adManager.refresh();
            adManager.setLoading(false);
        }
        RenderView.exportStarted = false;
        RenderView.exportMode = false;
        FxConfig.outputModeActive = false;
        Logger.info(TAG, "Set MyView.outPutMode----6 = " + RenderView.exportMode);
        super.onDestroy();
        screenStateReceiver.unregister();

        if (FxConfig.previewWidthSmall == 1080
                && FxConfig.previewWidthSmallBak != 0
                && FxConfig.previewWidthBak != 0) {
            FxConfig.previewWidthSmall = FxConfig.previewWidthSmallBak;
            FxConfig.previewWidth = FxConfig.previewWidthBak;
            FxConfig.previewWidthSmallBak = 0;
            FxConfig.previewWidthBak = 0;
        }

        // The stored notifier is cleared unless exportCancelled is still true, which only holds
        // when the page is destroyed after a cancel request but before message 24 has run.
        if (!exportCancelled) {
            if (null != VideoEditorApplication.exportNotifier) {
                VideoEditorApplication.exportNotifier.updateExportNotification(null, true);
                VideoEditorApplication.exportNotifier = null;
            }
        }
    }

    @Override
    protected void onStart() {
        Logger.info(TAG, "onStart begin");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Logger.info(TAG, "onStop begin");
        super.onStop();
    }

    /**
     * At the start of a slide-in, the incoming slot is made visible: nextAdLayout when adOnLeft is
     * true, otherwise stayInPageLayout.
     */
    private Animation.AnimationListener slideAInAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation arg0) {
            if (adOnLeft) {
                if (nextAdLayout != null) {
                    Logger.debug("ViewAD", "gone-VISIBLE");
                    nextAdLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (stayInPageLayout != null) {
                    Logger.debug("ViewAD", "visible-GONE");
                    stayInPageLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }
    };
    /**
     * Set by onScrollAdView: true when the new ad goes into nextAdLayout, false when it goes into
     * stayInPageLayout; both listeners read it to choose the slot.
     */
    private boolean adOnLeft = true;

    /**
     * When a slide-out ends, the outgoing slot is emptied and hidden, which makes it the target of
     * the next onScrollAdView, since that checks nextAdLayout for GONE.
     */
    private Animation.AnimationListener slideOutAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation arg0) {
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (adOnLeft) {
                if (stayInPageLayout != null) {
                    stayInPageLayout.removeAllViews();
                    stayInPageLayout.setVisibility(View.GONE);
                }
            } else {
                if (nextAdLayout != null) {
                    nextAdLayout.removeAllViews();
                    nextAdLayout.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Both animations move one screen width horizontally over 3 seconds and keep their end
     * position. They are shared by both slots. screenWidth is the value left by onCreate, which is
     * the display height when that code swapped the sides.
     */
    private void initAnimations() {
        slideInAnimation = new TranslateAnimation(
                screenWidth, 0.0f, 0.0f, 0.0f);
        slideInAnimation.setDuration(3000);
        slideInAnimation.setRepeatCount(0);
        slideInAnimation.setFillAfter(true);
        slideInAnimation.setAnimationListener(slideAInAnimationListener);
        slideOutAnimation = new TranslateAnimation(
                0.0f, -screenWidth, 0.0f, 0.0f);
        slideOutAnimation.setDuration(3000);
        slideOutAnimation.setRepeatCount(0);
        slideOutAnimation.setFillAfter(true);
        slideOutAnimation.setAnimationListener(slideOutAnimationListener);
    }

    /**
     * The export starts here rather than in onCreate, on the first focus gain after initViews set
     * needsInit; later focus changes only log. Order: debug tip, progress reset to 0, startExport,
     * then on the standard layout three fly-in groups at 300, 800 and 1300 ms, each lasting 1500
     * ms.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Logger.info(TAG, "onWindowFocusChanged begin  hasFocus:" + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {
            Logger.info(TAG, "onWindowFocusChanged-wh hasFocus == false");
            return;
        }
        if (needsInit) {
            needsInit = false;
            showExportInfoTip();

            updateProgress(0);
            startExport();

            if (VideoEditorApplication.getScreenWidth(context, true) * VideoEditorApplication.screenHeight != 153600) {
                //加入动画
                //0.3秒后，切换第一组图片飞入
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        leftFirstImage.setVisibility(View.VISIBLE);
                        rightFirstImage.setVisibility(View.VISIBLE);

                        startFlyAnimation(leftFirstImage, 1500);
                        startFlyAnimation(rightFirstImage, 1500);
                    }
                }, 300);
                //0.8秒后，切换第二组图片飞入
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        leftSecondImage.setVisibility(View.VISIBLE);
                        rightSecondImage.setVisibility(View.VISIBLE);

                        startFlyAnimation(leftSecondImage, 1500);
                        startFlyAnimation(rightSecondImage, 1500);
                    }
                }, 800);
                //1.3秒后，第三组图片飞入
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        middleImage.setVisibility(View.VISIBLE);
                        startFlyAnimation(middleImage, 1500);
                    }
                }, 1300);

                UserPrefs.isGooglePlaySub(context).booleanValue();

            }
            Logger.info(TAG, "onWindowFocusChanged glWidth:" + glView.getRenderView().getWidth() + " glHeight:" + glView.getRenderView().getHeight()
                    + " glExportWidth:" + exportWidth + " glExportHeight:" + exportHeight);
        }
    }

    /**
     * 旋转动画
     *
     * @param view
     */
    public void showAnimation(View view) {
        // Rotates the view 270 degrees about its centre in 10 ms and keeps the end state, so it
        // acts as a near-instant rotation.
        RotateAnimation animation = new RotateAnimation(0, 270, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(10);
        // 设置动画执行完成后，控件保持动画执行完的状态。
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    /**
     * 开始导出
     */
    private void startExport() {
        // Guarded by exporter == null, so a second call does nothing. Sets up the render view
        // (range 0 to 1, data unlocked, volume on), creates the EditorDataManager with the export
        // size and project, and sets isExporting before message 21 so progress messages are
        // accepted from then on.
        if (exporter == null) {
            glView.setExportRange(0, 1);
            glView.setDataInitLocked(false);
            // 打开音量
            glView.setVolumeAdjust(true);

            // 调用导出管理器构造方法
            exporter = new EditorDataManager(this, glView, handler);
            exporter.setViewSize(exportWidth, exportHeight);
            exporter.setMediaDatabase(mediaDatabase);
            exporter.refreshData(true, 0);

            isExporting = true;

            Message msg = new Message();
            msg.what = 21;
            handler.sendMessage(msg);
        }
    }

    /**
     * 显示调试信息
     */
    private void showExportInfoTip() {
        // Debug builds only: a toggle that flips FxConfig's support flag and swaps the label
        // between the close and open texts.
        if (Tools.isDebuggable(context)) {
            final RelativeLayout rl_show_exportinfo_tip = (RelativeLayout) findViewById(R.id.rl_show_exportinfo_tip);
            final TextView tv_show_exportinfo_tip = (TextView) findViewById(R.id.tv_show_exportinfo_tip);

            if (FxConfig.getSupportFlag(context)) {
                tv_show_exportinfo_tip.setText("关闭导出详情");
            } else {
                tv_show_exportinfo_tip.setText("打开导出详情");
            }

            rl_show_exportinfo_tip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean currentflag = FxConfig.getSupportFlag(context);
                    if (!currentflag) {
                        tv_show_exportinfo_tip.setText("关闭导出详情");
                    } else {
                        tv_show_exportinfo_tip.setText("打开导出详情");
                    }
                    FxConfig.setSupportFlag(context, !currentflag);
                }
            });
            rl_show_exportinfo_tip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must run after setContentView. Creates the RenderView fully transparent (alpha 0), so it
     * renders without being seen; with software encoding it is attached at once, with hardware
     * encoding only by the -1 fallback. needsInit is set here so the export starts on first focus.
     */
    private void initViews() {
        this.progressBar = (ProgressBar) this
                .findViewById(R.id.progressBar1);
        glViewContainer = (RelativeLayout) findViewById(R.id.rl_fx_openglview);

        needsInit = true;

        FxManager.init();
        glView = new RenderView(this, handler);
        glView.initViews(exportName);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(glViewWidth,
                glViewHeight);

        glView.getRenderView().setLayoutParams(params);
        glView.getRenderView().setVisibility(View.VISIBLE);
        // The render surface gets the export size, while the view's layout uses the fitted
        // glViewWidth/glViewHeight.
        FxManager.setSurfaceSize(this.exportWidth, exportHeight);

        glView.getRenderView().setAlpha(0.0f);
        if (FxConfig.video_hw_encode_enable == false) {
            glViewContainer.addView(glView.getRenderView());
        }

        glContainer = (RelativeLayout) findViewById(R.id.fm_export);

        if (VideoEditorApplication.getScreenWidth(context, true) * VideoEditorApplication.screenHeight != 153600) {
            stayInPageLayout = (RelativeLayout) findViewById(R.id.re_stay_in_this_page);
            nextAdLayout = (RelativeLayout) findViewById(R.id.re_next_ad);

            leftFirstImage = (BezierImageView) this.findViewById(R.id.riv_left_first);
            rightFirstImage = (BezierImageView) this.findViewById(R.id.riv_right_first);

            leftSecondImage = (BezierImageView) this.findViewById(R.id.riv_left_second);
            rightSecondImage = (BezierImageView) this.findViewById(R.id.riv_right_second);

            middleImage = (BezierImageView) this.findViewById(R.id.riv_middle);

            waveLoadingView = (WaveLoadingView) this.findViewById(R.id.waveLoadingView);

            boolean isGooglePlaySub = UserPrefs.isGooglePlaySub(context);

            if (!isGooglePlaySub) {
                initAnimations();
                adManager = new ImageDisplayHelper(this, handler, this);
            }
        }

        // 圆弧ProgressBar
        circularProgressBar = (ProgressBar) this.findViewById(R.id.ProgressBar_circular);
        circularProgressBar.setProgress(0);

        circularProgressText = (TextView) this.findViewById(R.id.ProgressBar_circular_text);
        circularProgressText.setText("0%");

        exportTipsView = (TextView) findViewById(R.id.tv_export_tips);
        if (exportQuality == 3) {
            if (gifPhotoSource != null && gifPhotoSource.equalsIgnoreCase("gif_photo_activity")) {
                TextView mTextView1080p = (TextView) findViewById(R.id.tv_export_1080p_tips);
                mTextView1080p.setVisibility(View.INVISIBLE);
                exportTipsView.setVisibility(View.VISIBLE);
            } else if (gifVideoSource != null && gifVideoSource.equalsIgnoreCase("gif_video_activity")) {
                TextView mTextView1080p = (TextView) findViewById(R.id.tv_export_1080p_tips);
                mTextView1080p.setVisibility(View.INVISIBLE);
                exportTipsView.setVisibility(View.VISIBLE);
            } else {
                exportTipsView.setVisibility(View.INVISIBLE);
            }
        }
        // 取消按钮
        cancelButton = (Button) findViewById(R.id.bt_export_cancel);
        backstageButton = (Button) findViewById(R.id.bt_export_backstage);
        //给‘后台转入’添加下划线
        backstageButton.getPaint().setFlags(android.graphics.Paint.UNDERLINE_TEXT_FLAG);
        backstageButton.getPaint().setAntiAlias(true);
        // Hidden right after setup; its handler only opens the home screen, which leaves the
        // export running.
        backstageButton.setVisibility(View.GONE);
        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the project's clip count as an analytics event before asking; a failing put
                // is only printed.
                if (mediaDatabase != null && mediaDatabase.getClipArray() != null) {
                    JSONObject object = new JSONObject();

                    try {
                        object.put("片段数", mediaDatabase.getClipArray().size());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AnalyticsUtil.trackEvent("取消导出", object);
                }

                requestCancelExport();
            }
        };
        cancelButton.setOnClickListener(cancelListener);

        backstageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            }
        });

        TextView tv_full_context = (TextView) findViewById(R.id.tv_full_context);
    }

    /**********************
     * Export Begin
     ***********************/
    private boolean exitPending = false;// 等待退出

    /**
     * 申请取消导出
     */
    private void requestCancelExport() {
        // Standard layout: a yes/no dialog. Reduced layout: the first press shows a tip and opens
        // a 2-second window in which a second press cancels. Aborting depends on exportState:
        // muxing aborts the native transcoder; video aborts the software encoder or, with hardware
        // encoding, clears RenderView.encodeFrameOk. A GIF stage gets no abort call, only
        // exportCancelled, which message 24 reads.
        if (VideoEditorApplication.getScreenWidth(context, true) * VideoEditorApplication.screenHeight != 153600) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setMessage(R.string.quit_exporting_your_video);
            dialog.setPositiveButton(R.string.dialog_yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // 处于混音状态
                            if (1 == exportState) {
                                Logger.info("JNIMsg", "VideoMuxer.nativeAbortTranscodingRunningInfo called");
                                VideoMuxer.nativeAbortTranscodingRunningInfo();
                            } else if (0 == exportState) {
                                if (FxConfig.video_hw_encode_enable == false) {
                                    Logger.info("JNIMsg", "VideoEncoder.AbortEncode called");
                                    VideoEncoder.AbortEncode();
                                } else {
                                    // 硬编
                                    Logger.info("JNIMsg", "hw VideoEncoder.AbortEncode called");
                                    RenderView.encodeFrameOk = false;
                                    Logger.info(TAG, "Set encodeFrameIsNotEnded----9 = " + RenderView.encodeFrameOk);
                                    Logger.info(TAG, "video_hw_decode_encode_asymutex_enable:" + FxConfig.video_hw_decode_encode_asymutex_enable);
                                    // With the asymutex flag, hardware cancel also aborts the
                                    // native transcoder and sets skipAudioSteps on VideoCreator.
                                    if (FxConfig.video_hw_decode_encode_asymutex_enable) {
                                        VideoMuxer.nativeAbortTranscodingRunningInfo();
                                        VideoCreator.skipAudioSteps = true;
                                    }
                                }
                            }
                            exportCancelled = true;

                            AnalyticsEvents.logEvent(context, "OUTPUT_STOP_EXPORTING");
                            if (adManager != null) {
                                adManager.refresh();
                                adManager.setLoading(false);
                            }
                        }
                    });
            dialog.setNegativeButton(R.string.dialog_no,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
        } else {

            if (exitPending) {// 点击两次
                // 处于混音状态
                if (1 == exportState) {
                    Logger.info("JNIMsg", "VideoMuxer.nativeAbortTranscodingRunningInfo called");
                    VideoMuxer.nativeAbortTranscodingRunningInfo();
                } else if (0 == exportState) {
                    if (FxConfig.video_hw_encode_enable == false) {
                        Logger.info("JNIMsg", "VideoEncoder.AbortEncode called");
                        VideoEncoder.AbortEncode();
                    } else {
                        // 硬编
                        Logger.info("JNIMsg", "hw VideoEncoder.AbortEncode called");
                        RenderView.encodeFrameOk = false;
                        Logger.info(TAG, "Set encodeFrameIsNotEnded----9 = " + RenderView.encodeFrameOk);
                        Logger.info(TAG, "video_hw_decode_encode_asymutex_enable:" + FxConfig.video_hw_decode_encode_asymutex_enable);
                        if (FxConfig.video_hw_decode_encode_asymutex_enable) {
                            VideoMuxer.nativeAbortTranscodingRunningInfo();
                            VideoCreator.skipAudioSteps = true;
                        }
                    }
                }
                exportCancelled = true;

                AnalyticsEvents.logEvent(context, "OUTPUT_STOP_EXPORTING");
            } else {
                ToastManager.show(context.getResources().getString(R.string.stop_exporting_video_tip), -1, 1);

                // exitPending is set on a plain thread and cleared after a 2000 ms sleep; an
                // interrupt leaves it true.
                new Thread() {
                    public void run() {
                        exitPending = true;
                        try {
                            sleep(2000);
                            exitPending = false;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        }
    }


    /**
     * Saves the current project through the draft manager on a new thread, so the main-thread
     * callers do not wait; each call starts its own thread.
     */
    public void saveDraftToDatabase() {
        new Thread() {
            @Override
            public void run() {
                VideoEditorApplication.getInstance().getDraftManager().saveDraft(mediaDatabase);
            }
        }.start();
    }

    /**********************
     * Export End
     ***********************/


    /**********************
     * Export ProgressUI Begin
     ***********************/

    /**
     * 更新导出进度
     *
     * @param progress
     */
    private void updateProgress(int progress) {
        // Writes the same percent to the circular bar, its text, the linear bar and, on the
        // standard layout only, the wave view; callers pass the already combined 0 to 100 value.
        this.circularProgressBar.setProgress(progress);
        if (VideoEditorApplication.getScreenWidth(context, true) * VideoEditorApplication.screenHeight != 153600) {
            waveLoadingView.setProgressValue(progress);
        }
        this.circularProgressText.setText(progress + "%");
        this.progressBar.setProgress(progress);
    }

    /**
     * 开始飞入动画
     */
    private void startFlyAnimation(BezierImageView imageView, int duration) {
        // Start point: the image's x in the window and the vertical middle of its bounds in its
        // parent. End point: centred on the wave view and resting on its bottom edge, offset by
        // the image size so it lands inside the wave. BezierImageView animates between the two
        // over the given duration.
        int leftTop[] = {0, 0};
        // 获取起始坐标
        imageView.getLocationInWindow(leftTop);
        //设置起始坐标控件位置
        Point startP = new Point(leftTop[0], imageView.getTop() + ((imageView.getBottom() - imageView.getTop()) / 2));
        imageView.setStartPosition(startP);

        // 设置运动后终点坐标
        int endLeftTop[] = {0, 0};
        waveLoadingView.getLocationInWindow(endLeftTop);
        Point endP = new Point(waveLoadingView.getLeft() + ((waveLoadingView.getRight() - waveLoadingView.getLeft()) / 2) - imageView.getWidth() / 2,
                waveLoadingView.getBottom() - imageView.getHeight());
        imageView.setEndPosition(endP);
        // 开start动画
        imageView.startBezierAnimation(duration);

    }

    /**
     * Ignores null. If nextAdLayout is hidden, the ad goes there and slides in while
     * stayInPageLayout slides out; otherwise the roles swap. Both slots exist only on the standard
     * layout.
     */
    public void onScrollAdView(View adView) {
        Logger.info("FullScreenAD", "切换");
        if (adView == null) {
            return;
        }
        if (nextAdLayout.getVisibility() == View.GONE) {
            Logger.debug("ViewAD", "gone");
            adOnLeft = true;
            nextAdLayout.removeAllViews();
            nextAdLayout.addView(adView);
            stayInPageLayout.startAnimation(slideOutAnimation);
            nextAdLayout.startAnimation(slideInAnimation);
        } else {
            Logger.debug("ViewAD", "visible");
            adOnLeft = false;
            stayInPageLayout.removeAllViews();
            stayInPageLayout.addView(adView);
            nextAdLayout.startAnimation(slideOutAnimation);
            stayInPageLayout.startAnimation(slideInAnimation);

        }
    }

    /**
     * Below Android N the given URI becomes EXTRA_STREAM. On N or later it is ignored and a
     * FileProvider URI for exportPath is built under the package name plus .fileprovider, with a
     * read grant; setFlags replaces any flags already set. Any failure, such as no matching
     * activity, is only logged.
     */
    private void shareViaUri(Uri srcFileUri, Intent targetIntent) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                targetIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri imageUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",
                        new File(exportPath));
                targetIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            } else {
                targetIntent.putExtra(Intent.EXTRA_STREAM, srcFileUri);
            }
            startActivity(targetIntent);
        } catch (Throwable t) {
            Logger.error(TAG, t.toString());
        }
    }

    /**
     * Same flow as shareViaUri, but the URI always comes from the given file: a file URI below
     * Android N, a FileProvider URI on N or later.
     */
    private void shareViaFile(Intent shareIntent, File file) {
        try {
            Uri uri = Uri.fromFile(file);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            }
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(shareIntent);
        } catch (Throwable t) {
            Logger.error(TAG, t.toString());
        }
    }

    /**
     * Finds a MediaStore video row whose DATA matches the path with LIKE and returns the external
     * content URI plus "/" plus its _ID, or null when nothing matches. LIKE treats % and _ in the
     * path as wildcards. If the query throws, including on a null cursor, a toast and an analytics
     * event follow and null is returned.
     */
    public static String findVideoUri(Context context, String videoPath) {
        String videoUriStr = null;
        ContentResolver cr = context.getContentResolver();
        try {
            Uri uri = MediaStore.Video.Media.getContentUri("external");
            String[] projection = {MediaStore.Video.Media._ID};

            String selection = MediaStore.Video.Media.DATA + " LIKE ?";

            String[] selectionArgs = {videoPath};

            Cursor cursor = cr.query(uri, projection, selection, selectionArgs,
                    null);
            cursor.moveToFirst();
            int columnIndex = cursor
                    .getColumnIndex(projection[0]);
            Logger.debug("ShareExport", "columnIndex=" + columnIndex);
            int count = cursor.getCount();
            // With no rows the cursor is closed and null returned before any column is read.
            if (count == 0) {
                cursor.close();
                return null;
            }
            long id = cursor.getLong(columnIndex);
            cursor.close();
            if (id != -1) {
                videoUriStr = uri.toString() + "/" + id;
            }
            Logger.info("ShareExport", "videoUriStr=" + videoUriStr);
            return videoUriStr;
        } catch (Exception e) {
            ToastManager.show(context.getResources().getString(R.string.share_info_error), -1, 1);
            AnalyticsEvents.logEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
            return videoUriStr;
        }

    }

}
