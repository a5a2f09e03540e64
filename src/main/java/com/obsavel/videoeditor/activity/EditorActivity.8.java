package com.obsavel.videoeditor.activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.bean.MediaClipBean;
import com.obsavel.videoeditor.EditorDataManager;
import com.obsavel.videoeditor.VideoCreator;
import com.obsavel.videoeditor.entity.PositionEntity;
import com.obsavel.videoeditor.event.EventCenter;
import com.obsavel.videoeditor.event.EventListener;
import com.obsavel.videoeditor.event.EventMessage;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.AdaptiveDialog;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastManager;
import com.obsavel.videoeditor.util.EaseUtils;
import com.obsavel.videoeditor.util.ConfigUtil;
import com.obsavel.videoeditor.util.AnalyticsUtil;
import com.obsavel.videoeditor.view.HorizontalListView;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;

import app.render.RenderView;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.VideoEncoder;

import java.io.File;
import java.util.ArrayList;
import org.json.JSONObject;
import org.melvetor.danmaku.helper.SystemUtility;
import org.melvetor.danmaku.player.VideoMuxer;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;

/**
 * 媒体编辑主界面
 */
public class EditorActivity extends BaseActivity implements View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener, MaterialDownloadListener,
        android.view.View.OnClickListener {

    public Context context;

    private Handler uiHandler;

    private PlaybackEventHandler eventListener;

    private Button actionButton;

    private Button playButton;

    private TextView currentTimeText;
    private TextView durationText;

    private LinearLayout controlBar;
    private RelativeLayout topLayout;

    private HorizontalListView themeListView;

    private Button btnBack;
    private Button btnSave;

    private int clipIndexCache;

    public static int screenWidth;

    public static int screenHeight;

    int glWidth;

    int glHeight;

    int exportState = 0;

    boolean initialized = false;

    int pendingCount = 0;

    private String editorMode;

    int glOriginWidth = 0;

    public static int glViewWidth = 0;

    public static int glViewHeight = 0;

    int selectedClipIndex = -1;

    private PositionEntity sceneEntity;

    private int durationBatchType;

    Dialog exportDialog = null;

    boolean exportCompleted = false;
    boolean isExporting = false;

    boolean hasUserSelectedTheme = false;

    private PopupWindow optionsPopup;

    private int totalTransDuration;

    private int batchClipDuration;
    public static boolean autoFxPending = true;
    private boolean stopRequested;
    private int durationProgress;
    private boolean fullscreenStarted;
    private boolean hasPendingDuration;
    private boolean isInitialized = false;
    private View contentView;

    private VoiceClipService voiceClipService = null;

    private FxSoundService fxSoundService = null;

    private AudioClipService audioClipService = null;

    private RenderView player = null;
    private boolean isPaused;
    private int currentClipIndex = 0;
    private EditorDataManager mediaController = null;

    private MediaDatabase mediaDatabase = null;

    private boolean isFirstLoad = false;
    private boolean isMediaChanged;

    private class PlaybackEventHandler implements EventListener {

        @Override
        public void onEvent(EventMessage msg) {
            switch (msg.getId()) {
                case 6:
                case 7:
                case 8:
                case 9:
                    refreshThemeAdapters();
                    break;
            }
        }
    }

    private void showDurationBatchDialog() {
        if (player == null || mediaController == null || mediaDatabase == null) {
            return;
        }
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_duration_batch_editor, null);
        final Dialog dialog = new AdaptiveDialog(context, R.style.fade_dialog_style);
        dialog.setContentView(view);
        durationBatchType = mediaDatabase.durationBatchType;
        //总的转场特效持续时间
        totalTransDuration = mediaDatabase.getTotalTransDuration();
        int numofCanUpdate = mediaDatabase.getClipArray().size();  //所有剪辑总数

        final int batchCount;  //计算所有的可编辑剪辑数目
        final int fixedDuration;

        int firstFixedDuration = 0;
        MediaClip firstMediaClip = (MediaClip) mediaDatabase.getClipArray().get(0);
        if (firstMediaClip.isAppendClip) {
            firstFixedDuration = firstMediaClip.duration;
            numofCanUpdate--;
        }

        int lastFixedDuration = 0;
        MediaClip lastMediaClip = (MediaClip) mediaDatabase.getClipArray().get(mediaDatabase.getClipArray().size() - 1);
        if (lastMediaClip.isAppendClip) {
            lastFixedDuration = lastMediaClip.duration;
            numofCanUpdate--;
        }
        batchCount = numofCanUpdate;
        fixedDuration = firstFixedDuration + lastFixedDuration;
        final String prefix = getString(R.string.duration_batch_video_char) + ": ";
        final String suffix = "s " + getString(R.string.duration_batch_clip_char);
        final TextView titleView = (TextView) dialog
                .findViewById(R.id.tv_dialog_duration_title);

        int totalDuration = mediaDatabase.getTotalDuration();  //时间轴上的整体持续时间

        //计算批量修改时间
        batchClipDuration = Math.round((totalDuration - totalTransDuration - fixedDuration) / (float) batchCount);
        titleView.setText(prefix
                + SystemUtility.getTimeMinSecFormt(totalDuration) + " / "
                + EaseUtils.formatSeconds(batchClipDuration / 1000f) + suffix);
        //seeker初始化设置
        SeekBar batchSeekBar = (SeekBar) dialog
                .findViewById(R.id.seekbar_duration_batch);
        final RadioGroup group = (RadioGroup) dialog
                .findViewById(R.id.rg_group);
        switch (mediaDatabase.durationBatchType) {
            case 0:
                group.check(R.id.rb_0);
                break;
            case 1:
                group.check(R.id.rb_1);
                break;
        }
        RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_0:
                        durationBatchType = 0;
                        int batchTotalDuration = (batchClipDuration * batchCount + totalTransDuration + fixedDuration);
                        titleView.setText(prefix
                                + SystemUtility
                                .getTimeMinSecFormt(batchTotalDuration)
                                + " / "
                                + EaseUtils.formatSeconds(batchClipDuration / 1000f)
                                + suffix);
                        batchSeekBar
                                .setProgress((int) (10 * (batchClipDuration / 1000f)));
                        break;
                    case R.id.rb_1:
                        durationBatchType = 1;
                        batchClipDuration = (15000 - totalTransDuration - fixedDuration ) / batchCount;

                        if(totalTransDuration > 0 && batchClipDuration < 1000){
                            batchClipDuration = 15000 / batchCount;
                        }
                        final int oldBatchTotalDuration = 15000;
                        titleView.setText(prefix + SystemUtility.getTimeMinSecFormt(oldBatchTotalDuration)
                                + " / " + EaseUtils.formatSeconds(batchClipDuration / 1000f) + suffix);
                        batchSeekBar.setProgress((int) (10 * (batchClipDuration / 1000f)));

                        break;
                }
            }

        };
        // init duration seeker
        batchSeekBar.setMax(100);
        batchSeekBar.setProgress((int) (10 * (batchClipDuration / 1000f)));
        batchSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    public void onStopTrackingTouch(SeekBar bar) {

                    }

                    public void onStartTrackingTouch(SeekBar bar) {

                        group.check(R.id.rb_0);
                    }

                    public void onProgressChanged(SeekBar bar, int progress,
                                                  boolean fromUser) {
                        //防止拖拽条为0
                        if (progress == 0) {
                            progress = 1;
                        }
                        durationProgress = progress;
                        batchClipDuration = (durationProgress * 1000) / 10;
                        int GeneerCurrBatchTotalDuration = (batchClipDuration * batchCount + totalTransDuration + fixedDuration);
                        titleView.setText(prefix
                                + SystemUtility
                                .getTimeMinSecFormt(GeneerCurrBatchTotalDuration)
                                + " / "
                                + EaseUtils.formatSeconds(batchClipDuration / 1000f)
                                + suffix);
                    }
                });
        group.setOnCheckedChangeListener(listener);
        Button velocityBtn = (Button) dialog
                .findViewById(R.id.bt_dialog_ok);
        velocityBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int currentBatchTotalDuration = 0;
                boolean isCorrected = false;
                if (durationBatchType == 0) {
                    currentBatchTotalDuration = (batchClipDuration * batchCount + totalTransDuration + fixedDuration);
                    AnalyticsEvents.logEvent(context, "EDITOR_ACTIVITY_CLICK_TIME_BATCH_DEFINED");
                } else {
                    currentBatchTotalDuration = 15000;
                    /**
                     * 减去首尾两段片段时长
                     */
                    batchClipDuration = (currentBatchTotalDuration - totalTransDuration - fixedDuration ) / batchCount;
                    if(totalTransDuration > 0 && batchClipDuration < 1000){
                        batchClipDuration = 15000 / batchCount;
                        isCorrected = true;
                    }
                    AnalyticsEvents.logEvent(context, "EDITOR_ACTIVITY_CLICK_TIME_BATCH_INSTAGRAM");
                }
                updateImageDurations(batchClipDuration, currentBatchTotalDuration,
                        durationBatchType, isCorrected);
                mediaDatabase.durationBatchType = durationBatchType;
                dialog.dismiss();
            }

        });
        Button cancelBtn = (Button) dialog
                .findViewById(R.id.bt_dialog_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });
        dialog.show();
    }

    /**
     * 绑定music
     */
    private synchronized void bindAudioClipService() {

        if (audioClipService != null) {
            audioClipService.startPlayback();
            audioClipService.setView(player);
        } else {
            Intent it = new Intent(EditorActivity.this, AudioClipService.class);
            bindService(it, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private synchronized void bindAllServices() {

        bindAudioClipService();
        bindVoiceClipService();
        bindFxSoundService();
    }

    private void openFxActivity() {
        fullscreenStarted = true;
        autoFxPending = false;
        Logger.info("EditorActivity", "entry FX activity");
        Intent fxIntent = new Intent(context, ConfigMosaicActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("serializableImgData", mediaDatabase);
        //把当前player时间带入FX activity中
        float editorRenderTime = player.getRenderTime();
        fxIntent.putExtra("editorRenderTime", editorRenderTime);
        fxIntent.putExtra("editorClipIndex", mediaController.getClipIndexByTime(editorRenderTime));
        fxIntent.putExtra("glWidthEditor", glWidth);
        fxIntent.putExtra("glHeightEditor", glHeight);
        fxIntent.putExtras(bundle);
        startActivityForResult(fxIntent, 2);
    }

    private synchronized void bindFxSoundService() {

        if (fxSoundService != null) {
            fxSoundService.startPlay();
            fxSoundService.setRenderView(player);
        } else {
            Intent it = new Intent(EditorActivity.this, FxSoundService.class);
            bindService(it, fxServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private synchronized void bindVoiceClipService() {
        if (voiceClipService != null) {
            voiceClipService.startPlay();
            voiceClipService.setRenderView(player);
        } else {
            Intent it = new Intent(EditorActivity.this, VoiceClipService.class);
            bindService(it, voiceServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private synchronized void unbindAudioClipService() {
        if (audioClipService == null) {
            return;
        }
        try {
            audioClipService.stopPlayback();
            audioClipService = null;
            unbindService(audioServiceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void unbindAllServices() {
        unbindAudioClipService();
        unbindVoiceClipService();
        unbindFxSoundService();
    }

    private void abortExport() {
        if (stopRequested) {
            if (1 == exportState) {
                // Abort Running Info
                VideoMuxer.nativeAbortTranscodingRunningInfo();
            } else if (exportState == 0) {
                if (!FxConfig.hwEncodeEnabled) {
                    Logger.info("JNIMsg", "VideoEncoder.AbortEncode called");
                    VideoEncoder.AbortEncode();
                } else {
                    Logger.info("JNIMsg", "hw VideoEncoder.AbortEncode called");
                    // 在硬编码情况下添加如下代码
                    RenderView.encodeFrameOk = false;
                    Logger.info(
                            "EditorActivity",
                            "Set encodeFrameIsNotEnded----1 = "
                                    + RenderView.encodeFrameOk);
                    if (FxConfig.hwMuxEnabled) {
                        // Abort Running Info
                        VideoMuxer.nativeAbortTranscodingRunningInfo();
                    }
                }
            }
            exportCompleted = true;

            AnalyticsEvents.logEvent(context, "OUTPUT_STOP_EXPORTING");

            if (true == FxConfig.useRenderThread) {
                HLRenderThread.clearSurface();
                HLRenderThread.requestSurfaceChange();
            }
            ConfigUtil.getInstance().reset();
            if (VideoCreator.getEncodeType() == 2) {
                RenderView.exportMode = false;
                RenderView.exportStarted = false;
                FxConfig.exportRunning = false;
                Logger.info("EditorActivity", "Set MyView.outPutMode----2 = "
                        + RenderView.exportMode);
                isExporting = false;
                if (exportDialog != null && exportDialog.isShowing()) {
                    exportDialog.dismiss();
                }
                exportDialog = null;
            }
        } else {
            ToastManager.show(getResources().getString(
                    R.string.stop_exporting_video_tip),-1, 1);
            new Thread() {
                @Override
                public void run() {
                    stopRequested = true;
                    //stopRequested停留两秒
                    try {
                        Thread.sleep(2000);
                        stopRequested = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    private synchronized void unbindFxSoundService() {
        if (fxSoundService == null) {
            return;
        }
        try {
            fxSoundService.stopPlay();
            fxSoundService = null;
            unbindService(fxServiceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void resumeEditing() {

        player.resumeRender();

        player.pauseAllPins();
        releaseClipServices();
        controlBar.setVisibility(View.VISIBLE);
    }

    private synchronized void unbindVoiceClipService() {
        if (voiceClipService == null)
            return;
        try {
            voiceClipService.stopPlay();
            voiceClipService = null;
            unbindService(voiceServiceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void registerRenderListener() {

        if (eventListener == null) {
            eventListener = new PlaybackEventHandler();
        }
        EventCenter.getInstance().register(6, eventListener);
        EventCenter.getInstance().register(7, eventListener);
        EventCenter.getInstance().register(8, eventListener);
        EventCenter.getInstance().register(9, eventListener);
    }

    private void openMusicActivity() {
        AnalyticsUtil.trackEvent("点击添加配乐", new JSONObject());
        AnalyticsEvents.logEvent(context, "CLICK_EDITOR_SCREEN_MUSIC");
        fullscreenStarted = true;
        autoFxPending = false;
        updateVolumeView((SoundEntity) null);
        Intent musicIntent = new Intent(context, MusicActivityNew.class);
        musicIntent.putExtra("REQUEST_CODE", 12);
        musicIntent.putExtra("RESULT_CODE", 12);
        musicIntent.putExtra("editor_mode", editorMode);
        musicIntent.putExtra("serializableImgData", mediaDatabase);
        startActivityForResult(musicIntent, 12);
    }

    /**
     * 根据背景模式设置背景颜色
     */
    private void applyBackgroundColor2() {
        glViewWidth = 0;
        glViewHeight = 0;
        initialized = true;
        isInitialized = true;
        mediaDatabase.background_color = FxConfig.graphicsMode;
        mediaDatabase.setCurrentClip(0);

        if (1 == FxConfig.graphicsMode) {
            FxConfig.defaultIndex = 0xffffffff;
        } else if (2 == FxConfig.graphicsMode) {
            FxConfig.defaultIndex = 0xff000000;
        } else if (3 == FxConfig.graphicsMode) {
            FxConfig.defaultIndex = 0xff000000;
        } else {
            FxConfig.defaultIndex = getResources().getColor(sceneEntity.fxType);
        }

        FxConfig.needRelayout = true;
    }

    /**
     * 对播放状态进行修改
     */
    private void resetPlaybackState() {
        glViewWidth = 0;
        glViewHeight = 0;

        initialized = true;
        isInitialized = true;
        mediaDatabase.setCurrentClip(0);
        FxConfig.needRelayout = true;
    }

    private int[] computeOutputSize() {
        if(null == mediaDatabase){
            return new int[]{0, glViewWidth, glViewHeight};
        }
        ArrayList<MediaClip> mediaClips = mediaDatabase.getClipArray();
        if (null == mediaClips) {
            return new int[]{0, glViewWidth, glViewHeight};
        }
        int fitWidth = glViewWidth;
        int maxHeight = glViewHeight;
        int clipType = 0;
        ArrayList<MediaClipBean> mMedia = null;

        Object[] clipTypeResult = mediaDatabase.getClipType();

        clipType = (Integer) clipTypeResult[0];

        mMedia = (ArrayList<MediaClipBean>) clipTypeResult[1];

        hasPendingDuration = (Boolean) clipTypeResult[2];

        int videoMode = mediaDatabase.videoMode;
        if (videoMode == -1
                || (mediaDatabase.getFxThemeU3DEntity() != null
                && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1 && !mediaDatabase
                .getIsThemeSupportSize(3))) {
            switch (clipType) {
                case 0:
                case 1:
                    videoMode = 0;
                    break;
                case 2:
                    videoMode = 2;
                    break;
                case 3:
                    videoMode = 1;
                    break;
            }
        }
        if (mediaDatabase.getFxThemeU3DEntity() == null
                || mediaDatabase.getFxThemeU3DEntity().fxThemeId <= 0) {
            mediaDatabase.videoMode = videoMode;
        }
        System.out.println("videoMode:" + mediaDatabase.videoMode);
        switch (videoMode) {
            case 0:
                if (clipType == 2) {
                    fitWidth = screenWidth;
                    maxHeight = fitWidth * 9 / 16;
                } else {
                    FxConfig.keepClipRatio = true;
                    fitWidth = glOriginWidth;
                    int count = mMedia.size();
                    if (count != 0) {
                        int selectIndex = 0;
                        MediaClipBean cbean;
                        float setWH;
                        float maxWH = 0.0f;
                        for (int i = 0; i < count; i++) {
                            cbean = mMedia.get(i);
                            if (0 != cbean.width && 0 == cbean.orientationType) {
                                setWH = (1.0f * cbean.width / cbean.height);
                                if (setWH > maxWH) {
                                    maxWH = setWH;
                                    selectIndex = i;
                                }
                            }
                        }
                        cbean = mMedia.get(selectIndex);
                        int clipWidth = cbean.width;
                        int clipHeight = cbean.height;
                        selectedClipIndex = -1;
                        if (0 != clipWidth) {
                            maxHeight = clipHeight * fitWidth / clipWidth;
                        }

                        float wh1 = (float) maxHeight / fitWidth;
                        if (wh1 < 9f / 16) {
                            maxHeight = screenWidth * 9 / 16;
                        }
                    }
                }
                break;
            case 1:
                fitWidth = screenWidth;
                FxConfig.keepClipRatio = false;
                FxConfig.needRelayout = true;
                maxHeight = fitWidth;
                break;
            case 2:
                FxConfig.keepClipRatio = true;
                maxHeight = pendingCount;
                int count1 = mMedia.size();
                if (count1 != 0) {
                    int selectIndex = 0;
                    MediaClipBean cbean;
                    float setWH;
                    float maxWH = 0.0f;
                    for (int i = 0; i < count1; i++) {
                        cbean = mMedia.get(i);
                        if (0 != cbean.height) {
                            setWH = (1.0f * cbean.width / cbean.height);
                            if (setWH > maxWH) {
                                maxWH = setWH;
                                selectIndex = i;
                            }
                        }
                    }
                    cbean = mMedia.get(selectIndex);
                    int clipWidth = cbean.width;
                    int clipHeight = cbean.height;
                    selectedClipIndex = -1;
                    if (0 != clipWidth) {
                        fitWidth = clipWidth * maxHeight / clipHeight;
                    }
                }
                break;
        }
        if (fitWidth > screenWidth) {
            fitWidth = screenWidth;
        }
        if (maxHeight > screenHeight) {
            maxHeight = screenHeight;
        }

        if (mediaDatabase.getFxThemeU3DEntity() == null
                || mediaDatabase.getFxThemeU3DEntity().fxThemeId <= 1) {
            if (!mediaDatabase.squareModeEnabled && mediaDatabase.videoMode != 1 && null != mediaDatabase.titleEntity
                    && mediaDatabase.titleEntity.foldSize > 0) {
                float percent = (float) fitWidth / maxHeight;
                fitWidth = screenWidth;
                if (1 == mediaDatabase.titleEntity.foldSize && fitWidth != maxHeight) {
                    FxConfig.needRelayout = true;
                    maxHeight = fitWidth;
                } else if (percent <= 20.0 / 18) {// 方形 18:18
                    FxConfig.needRelayout = true;
                    maxHeight = fitWidth;
                } else if (percent <= 28.0 / 18) {// 4:3 24:18
                    maxHeight = (int) (fitWidth * 3.0 / 4.0);
                    FxConfig.needRelayout = true;
                    if(!new File(
                            mediaDatabase.titleEntity.themeFilePath
                                    + "4").isDirectory()){
                        maxHeight = fitWidth;
                    }
                } else {// 16:9 32:18
                    maxHeight = (int) (fitWidth * 9.0 / 16.0);
                    FxConfig.needRelayout = true;
                    if(!new File(
                            mediaDatabase.titleEntity.themeFilePath
                                    + "16").isDirectory()){
                        maxHeight = fitWidth;
                    }
                }
            } else if (mediaDatabase.getFxU3DEntityList().size() > 0) {
                float percent = (float) fitWidth / maxHeight;
                fitWidth = screenWidth;
                if (percent <= 20.0 / 18) {// 方形 18:18
                    FxConfig.needRelayout = true;
                    maxHeight = fitWidth;
                } else if (percent <= 28.0 / 18) {// 4:3 24:18
                    maxHeight = (int) (fitWidth * 3.0 / 4.0);
                    FxConfig.needRelayout = true;
                } else {// 16:9 32:18
                    maxHeight = (int) (fitWidth * 9.0 / 16.0);
                    FxConfig.needRelayout = true;
                }

            }
        } else {
            float percent = (float) fitWidth / maxHeight;
            fitWidth = screenWidth;
            if (percent <= 20.0 / 18) {// 方形 18:18
                if (!mediaDatabase.getIsThemeSupportSize(3)) {
                    maxHeight = (int) (fitWidth * 3.0 / 4.0);
                    FxConfig.needRelayout = true;
                } else {
                    FxConfig.needRelayout = true;
                    maxHeight = fitWidth;
                }
            } else if (percent <= 28.0 / 18) {// 4:3 24:18
                maxHeight = (int) (fitWidth * 3.0 / 4.0);
                FxConfig.needRelayout = true;
            } else {// 16:9 32:18
                maxHeight = (int) (fitWidth * 9.0 / 16.0);
                FxConfig.needRelayout = true;
            }
        }

        System.out.println("after videoMode:" + mediaDatabase.videoMode);
        return new int[]{clipType, fitWidth, maxHeight};
    }
}
