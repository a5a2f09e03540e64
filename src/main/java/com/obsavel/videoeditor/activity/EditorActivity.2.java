package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.EditorDataManager;
import com.obsavel.videoeditor.VideoCreator;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.EditorAdapter;
import com.obsavel.videoeditor.adapter.ThemeFilterAdapter;
import com.obsavel.videoeditor.bean.ExportNotifyBean;
import com.obsavel.videoeditor.common.ExportNotifier;
import com.obsavel.videoeditor.common.FileManager;
import com.obsavel.videoeditor.common.FxManager;
import com.obsavel.videoeditor.entity.ClipEntity;
import com.obsavel.videoeditor.event.EventListener;
import com.obsavel.videoeditor.event.EventMessage;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.MSeekbarNew;
import com.obsavel.videoeditor.tool.ProgressWheelDialog;
import com.obsavel.videoeditor.util.ConfigUtil;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.view.HorizontalListView;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;
import app.render.RenderView;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaType;
import hl.productor.fxlib.VideoEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;

public class EditorActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener,
        MaterialDownloadListener, View.OnClickListener, View.OnTouchListener {
    public static int screenWidth;
    public static int screenHeight;
    public static int glViewWidth = 0;
    public static int glViewHeight = 0;
    public static boolean autoFxPending = true;
    private int currentPosition;
    private RelativeLayout topLayout;
    private RadioGroup modeRadioGroup;
    private RelativeLayout containerLayout;
    private boolean isPlaying;
    private MSeekbarNew timelineSeekBar;
    private TextView currentTimeText;
    private TextView durationText;
    private LinearLayout controlBar;
    private Button playButton;
    private Button actionButton;
    private String editorMode;
    private boolean fullscreenStarted;
    private boolean hasPendingDuration;
    private boolean previewStarted;
    public Context context;
    private boolean isTrimming;
    private boolean isShowingTooltip;
    int glWidth;
    int glHeight;
    private HorizontalListView stickerListView;
    private ThemeFilterAdapter soundAdapter;
    private TextView musicVolumeText;
    private ProgressWheelDialog fxThemeHelper;
    private int clipCount;
    private SeekBar durationSeekBar;
    public boolean isBusy = false;
    int exportState = 0;
    float offsetValue = 0;
    boolean initialized = false;
    int pendingCount = 0;
    Dialog exportDialog = null;
    SeekBar exportProgressBar = null;
    TextView exportProgressText = null;
    boolean exportCompleted = false;
    boolean isExporting = false;
    private int modeIndex = 0;
    boolean hasSpecialEffect = false;
    boolean hasUserSelectedTheme = false;
    private AudioClipService audioClipService = null;
    private VoiceClipService voiceClipService = null;
    private FxSoundService fxSoundService = null;
    private int currentFxIndex = 0;
    private RenderView player = null;
    private boolean autoPlayEnabled = true;
    private EditorDataManager mediaController = null;
    private MediaDatabase mediaDatabase = null;
    private MediaClip currentClip = null;
    private int clipIndex = 0;
    private float currentTime = 0;
    private float lastPreparedTime = 0;
    private float totalDuration = 0;
    private int currentClipIndex2 = -1;
    private boolean isFirstLoad = false;
    private String clipPathBuffer = "";
    private int exportOrdinal = 0;
    private boolean fullscreenLocked = false;
    private ExportNotifier notifier = null;
    private boolean selectionFlag = false;
    private boolean isGlSizeSet = false;
    private boolean isPendingSeek = false;

    private class PlaybackEventHandler implements
            EventListener {
        @Override
        public void onEvent(EventMessage msg) {
            switch (msg.getType()) {
                case 6:
                case 7:
                case 8:
                case 9:
                    refreshThemeAdapters();
                    break;
                default:
                    break;
            }
        }
    }

    //主要消息处理
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @SuppressWarnings({"deprecation", "unchecked"})
        @Override
        public void handleMessage(Message msg) {

            if (player == null || mediaController == null) {
                return;
            }
            Bundle bundle;
            switch (msg.what) {
                case 0:
                    if (!isShowingTooltip) {
                        resumeEditing();
                        currentTime = 0;
                        currentClipIndex2 = -1;
                        selectClip(0, true);
                        timelineSeekBar.setProgress(0.0F);
                        if (audioClipService != null) {
                            //播放服务设置进度
                            audioClipService.seekAudio2(0, false);
                        }
                        if (voiceClipService != null) {
                            voiceClipService.seekAudio(0, false);
                        }
                        if (fxSoundService != null) {
                            fxSoundService.seekAudio(0, false);
                        }
                        if (selectionFlag) {
                            selectionFlag = false;
                            player.seekRender(0f);
                            player.seekTo(currentClip.getTrimStartTime());
                        } else {
                            player.resetPlayState();
                        }

                    }
                    break;
                case 26:
                    /**
                     * 文件准备好之后，可能需要调用seek接口进行seek，保证仍然渲染上次的画面
                     */
                    if (isShowingTooltip) {
                        break;
                    }
                    boolean playing = msg.getData().getBoolean("state");
                    if (isFirstLoad || lastPreparedTime != currentTime || playing) {
                        lastPreparedTime = currentTime;
                    } else {
                        Logger.info("Seek", "prepared: break; fx_play_cur_time:" + currentTime);
                        break;
                    }
                    final int tmp_cur_clip_index = mediaController.getClipIndexByTime(player
                            .getRenderTime());
                    ArrayList<ClipEntity> data = mediaController.getMediaData()
                            .getClipList();
                    Logger.info("ClearVideoPath", "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:" + tmp_cur_clip_index);
                    if (data == null || data.size() == 0) {
                        break;
                    }
                    ClipEntity clipCur1 = data.get(tmp_cur_clip_index);
                    if (clipCur1.type == MediaType.Image) {
                        break;
                    }
                    final float local_time = (currentTime - clipCur1.gVideoClipStartTime
                            + (float) clipCur1.trimStartTime);
                    Logger.info("Seek", "prepared: fx_play_cur_time:" + currentTime + " clipCur1.gVideoClipStartTime:" + clipCur1.gVideoClipStartTime + " clipCur1.trimStartTime:" + clipCur1.trimStartTime);
                    Logger.info("Seek", "prepared: local_time:" + local_time + " needSeekVideo:" + isFirstLoad);
                    if (clipCur1.trimStartTime > 0 || isFirstLoad) {
                        if (local_time > 0.1 || isFirstLoad) {
                            if (messageHandler != null) {
                                messageHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Logger.info("Seek", "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                                        if (player == null) {
                                            return;
                                        }
                                        player.seekTo((int) (local_time * 1000) + 10);
                                    }
                                }, 0);
                            }
                        }
                        isFirstLoad = false;
                    }

                    if (messageHandler != null) {
                        messageHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (player == null) {
                                    return;
                                }
                                player.resumeAllPins();
                            }
                        }, 0);
                    }
                    break;
                case 3: {
                    if (isShowingTooltip) {
                        break;
                    }
                    bundle = msg.getData();
                    currentTime = bundle.getFloat("cur_time");
                    totalDuration = bundle.getFloat("total_time");
                    currentPosition = (int) (player.getRenderTime() * 1000);
                    if (audioClipService != null) {
                        audioClipService.setCurrentTime(currentPosition);
                        audioClipService.setTimeline(mediaController, currentPosition);
                    }
                    if (voiceClipService != null) {
                        voiceClipService.setRenderTime(currentPosition);
                    }
                    if (fxSoundService != null) {
                        fxSoundService.setRenderTime(currentPosition);
                    }
                    if ((totalDuration - currentTime) * 1000 < 50) {
                        currentTimeText.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (totalDuration * 1000)));
                    } else {
                        currentTimeText.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (currentTime * 1000)));
                    }
                    timelineSeekBar.setMax(totalDuration);
                    timelineSeekBar.setProgress(currentTime);
                    int index = Integer.valueOf(mediaController.getClipIndexByTime(currentTime));
                    mediaController.setSelectClipState(false);
                    if (currentClipIndex2 != index) {
                        Logger.info("ClearVideoPath", "EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_UPDATE_CURRENT_TIME cur_clip_index:" + currentClipIndex2
                                + "index:" + index + "fx_play_cur_time:" + currentTime);
                        ArrayList<ClipEntity> data1 = mediaController
                                .getMediaData().getClipList();
                        if (currentClipIndex2 >= 0 && data1 != null
                                && data1.size() - 1 >= currentClipIndex2 && index >= 0
                                && data1.size() - 1 >= index) {
                            try {
                                ClipEntity clipCur = data1.get(currentClipIndex2);
                                ClipEntity clip = data1.get(index);

                                if (clipCur != null && clip != null && clipCur.type == MediaType.Video
                                        && clip.type == MediaType.Image) {
                                    player
                                            .stopPlayback();
                                    player.resetVideoPath();
                                }
                            } catch (IndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                        }
                        currentClipIndex2 = index;
                    }
                    Logger.info("handler", "index:" + index);
                    break;
                }
                case 4:
                    totalDuration = (Float) msg.obj;
                    currentTimeText.setText(SystemUtility.getTimeMinSecNoMilliFormt(0));
                    durationText.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (totalDuration * 1000)));
                    timelineSeekBar.setMax(totalDuration);
                    break;
                case 5: {
                    bundle = msg.getData();
                    player.setRenderStartTime(-1);
                    currentTime = (Float) msg.obj;
                    int total_time = (int) (totalDuration * 1000);
                    int check_time = (int) (currentTime * 1000);
                    if (check_time != 0) {
                        int check_per_time = total_time / check_time;
                        if (check_per_time >= 50) {
                            currentTime = 0;
                        }
                    }
                    if ((total_time - check_time) < 50) {
                        currentTimeText.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (totalDuration * 1000)));
                    } else {
                        currentTimeText.setText(SystemUtility.getTimeMinSecNoMilliFormt((int) (currentTime * 1000)));
                    }

                    float check_time_float = player.getRenderTime();
                    player.seekRender(currentTime);
                    syncServicesPosition(-1);
                    int index = Integer.valueOf(mediaController.getClipIndexByTime(
                            currentTime));
                    ArrayList<ClipEntity> data2 = mediaController.getMediaData().getClipList();
                    if (data2 == null) {
                        break;
                    }
                    if (currentClipIndex2 < 0) {
                        currentClipIndex2 = mediaController.getClipIndexByTime(player
                                .getRenderTime());
                    }
                    int clip_size = data2.size();
                    if (currentClipIndex2 >= clip_size || index >= clip_size) {
                        break;
                    }
                    ClipEntity clipCur = data2.get(currentClipIndex2);
                    ClipEntity clip = data2.get(index);
                    Logger.info("EDITORACTIVITY", "cur_clip_index:" + currentClipIndex2 + ",index:" + index + "clipCur.type=" + clipCur.type.toString());
                    int dragStateCheck = bundle.getInt("state");
                    //如果当前为拖动状态
                    if (dragStateCheck == 2) {
                        player.setSeekMoving(true);
                    } else if (messageHandler != null) {
                        messageHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (player != null) {
                                    player.setSeekMoving(false);
                                }
                            }
                        }, 200);
                    }
                    if (MediaPin.isVideoPrepared == false) {
                        if (currentClipIndex2 == index) {
                            if (bundle.getInt("state") == 2) {
                                isFirstLoad = true;
                                break;
                            }
                        }
                    }
                    if (currentClipIndex2 != index && clipCur.type == MediaType.Video
                            && clip.type == MediaType.Image) {
                        player.stopPlayback();
                        player.resetVideoPath();
                    } else if (currentClipIndex2 == index && clipCur.type == MediaType.Video) {
                        float seekTime = currentTime - (float) clipCur.gVideoClipStartTime
                                + (float) clipCur.trimStartTime;
                        Logger.info("Seek", "seek FX_STATE_PLAY_DRAG_PROGRESS seekTime=" + seekTime);
                        player.seekTo((int) (seekTime * 1000));
                    }
                    if (currentClipIndex2 != index) {
                        Logger.info("ClearVideoPath", "FX_STATE_PLAY_DRAG_PROGRESS cur_clip_index:" + currentClipIndex2 + " index" + index);
                        MediaPin.stopVideoStatic();
                        if (clip.type == MediaType.Video) {
                            isFirstLoad = true;
                            Logger.info("ClearVideoPath", "FX_STATE_PLAY_DRAG_PROGRESS MyView.resetVideoFilePath");
                            player.resetVideoPath();
                        } else {
                            player.requestBufferClear();
                        }
                        currentClipIndex2 = index;
                        selectClip(index, true);
                    }
                    if (isTrimming) {
                        isTrimming = false;
                        player.togglePlay();
                        player.resumeAllPins();
                        if (currentTime < (totalDuration - 0.1f)) {
                            bindAllServices();
                        }
                    }
                    isShowingTooltip = false;
                    break;
                }

                case 27: {
                    if (isShowingTooltip) {
                        break;
                    }
                    if (currentClipIndex2 < 0) {
                        currentClipIndex2 = mediaController.getClipIndexByTime(player
                                .getRenderTime());
                    }
                    int cur_time = msg.getData().getInt("cur_time_seek_complete");
                    ArrayList<ClipEntity> data1 = mediaController.getMediaData().getClipList();
                    if (data1 != null && data1.size() != 0) {
                        if (currentClipIndex2 >= data1.size()) {
                            currentClipIndex2 = mediaController.getClipIndexByTime(player
                                    .getRenderTime());
                        }
                        float trim_s = (float) data1.get(currentClipIndex2).trimStartTime;
                        float new_time = (float) (cur_time / 1000f - trim_s);
                        float new_time_float = new_time
                                + mediaController.getClipStartTimeAt(currentClipIndex2);
                        Logger.info("Seek", "seek FX_STATE_PLAY_VIDEO_SEEK_COMPLETE seek_complete=" + cur_time + " trimStartTime=" + trim_s + " new_time_float=" + new_time_float);
                    }
                    break;
                }
                case 6: {
                    int auto_play = msg.arg1;
                    int index = (Integer) msg.obj;
                    ArrayList<ClipEntity> data1 = mediaController.getMediaData().getClipList();
                    if (data1 != null && data1.size() > 0) {
                        if (index >= data1.size()) {
                            index = 0;
                        }
                        Logger.info("ClearVideoPath", "FX_STATE_PLAY_CLICK_CLIPS cur_clip_index:" + currentClipIndex2 + " index:" + index + " auto:" + auto_play);
                        boolean currentVideoRestart = false;
                        if (currentClipIndex2 == index) {
                            currentVideoRestart = true;
                        }
                        currentClipIndex2 = index;
                        ClipEntity clip = data1.get(currentClipIndex2);
                        if (auto_play == 0) {
                            player.setRenderStartTime(1);
                        }
                        if (clip.type == MediaType.Video) {
                            if (auto_play == 0) {
                                isFirstLoad = true;
                                Logger.info("ClearVideoPath", "FX_STATE_PLAY_CLICK_CLIPS MyView.resetVideoFilePath");
                                if (!currentVideoRestart) {
                                    player.resetVideoPath();
                                }
                            }
                            float trim_s_seek = (float) clip.trimStartTime;
                            float seekTime;
                            if (trim_s_seek != 0) {
                                float new_time = currentTime - (float) clip.gVideoClipStartTime
                                        + (float) trim_s_seek;
                                seekTime = (float) new_time + 0.0f;
                                player.seekTo((int) (seekTime * 1000));
                            } else {
                                player.seekTo((int) clip.gVideoClipStartTime);
                            }
                        } else {
                            player.stopPlayback();
                            if (auto_play == 0) {
                                player.resetVideoPath();
                            }
                            player.requestBufferClear();
                        }

                        if (auto_play == 0) {
                            player.seekRender(mediaController.getSelectedClipStartTime(index));
                        }
                        currentTime = player.getRenderTime();
                        selectClip(index, auto_play == 1);
                        mediaController.setSelectMediaClipState(true);
                        ensureCurrentClip(currentClipIndex2);
                    }
                    break;
                }
                case 7: {
                    bundle = msg.getData();
                    int position = bundle.getInt("position");
                    bundle.getString("path");
                    mediaController.refreshClip(position, true);
                    refreshClipList();
                    break;
                }
                /**
                 * 更新界面
                 */
                case 8: {
                    if (isGlSizeSet == false) {
                        break;
                    }
                    if (fullscreenStarted) {
                        return;
                    }
                    mediaDatabase.deleteWaterMarkSticker("WaterMark");
                    mediaController.setMediaDatabase(mediaDatabase);
                    mediaController.refreshData(true, 0);
                    Logger.info("FX_STATE_PLAY_RESET_MEDIABASE", String.format("!isExporting=%s,canAutoPlay=%s,!myView.isPlaying()=%s", Boolean.toString(!isExporting), Boolean.toString(autoFxPending), Boolean.toString(!player.isRenderActive())) + "@" +
                            Boolean.toString(!isExporting && autoFxPending && !player.isRenderActive()));
                    if (!isExporting && autoFxPending && !player.isRenderActive()) {
                        setPlayPauseState(player.isRenderActive(), true);
                    }
                    autoFxPending = true;
                    if (messageHandler != null) {
                        messageHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Message msg = new Message();
                                msg.what = 6;
                                msg.obj = mediaController.getClipIndexByTime(currentTime);
                                msg.arg1 = 1;
                                if (messageHandler != null) {
                                    messageHandler.sendMessage(msg);
                                }
                            }
                        }, 200);
                    }
                    break;
                }

                case 9: {
                    if (isGlSizeSet == false) {
                        break;
                    }

                    if (fullscreenStarted) {
                        return;
                    }
                    if (fxThemeHelper == null) {
                        fxThemeHelper = ProgressWheelDialog.createProgressDialog(
                                EditorActivity.this);
                    }
                    showLoadingDialog();
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            releaseClipServices();
                            mediaDatabase.deleteWaterMarkSticker("WaterMark");
                            mediaController.setMediaDatabase(mediaDatabase);
                            mediaController.resetData(true, 0, true);
                            fullscreenLocked = false;
                        }
                    }).start();
                    break;
                }

                case 18: {
                    autoFxPending = false;
                    Logger.info("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_INSERT_OLD_CLIP");
                    if (messageHandler != null) {
                        messageHandler.sendEmptyMessage(8);
                    }
                    break;
                }

                case 42: {
                    Logger.info("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_THEME_EFFECT");
                    if (messageHandler != null) {
                        messageHandler.sendEmptyMessage(8);
                    }
                    break;
                }
                case 10: {
                    Logger.info("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_FILTER_EFFECT");
                    if (messageHandler != null) {
                        messageHandler.sendEmptyMessage(8);
                    }
                    break;
                }
                case 11: {
                    Logger.info("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_TRANS_EFFECT");
                    if (messageHandler != null) {
                        messageHandler.sendEmptyMessage(8);
                    }
                    break;
                }
                case 44: {
                    if (!isBusy && mediaController != null) {
                        isBusy = true;
                        mediaDatabase.isVideosMute = false;
                        mediaController.updateSoundData(mediaDatabase);
                        isBusy = false;
                    }
                    break;
                }
                case 45: {
                    changeGlViewSizeDynamic(true);
                    break;
                }

                case 28:
                case 31:
                case 32:
                case 33:
                    break;

                /**
                 * 开始导出视频
                 */
                case 20: {
                    Logger.info("showExportDialog", "showExportDialog---22222");
                    exportCompleted = false;
                    isExporting = true;
                    unbindAllServices();
                    if (player.isRenderActive()) {
                        setPlayPauseState(player.isRenderActive(), true);
                    }
                    if (null != messageHandler) {
                        messageHandler.sendEmptyMessage(21);
                    }
                    break;
                }
                case 21:
                    Logger.info("showExportDialog", "showExportDialog---11111");
                    if (VideoCreator.getExportType() != 4) {
                        showExportDialog2();
                    }
                    if (VideoCreator.getExportType() == 4) {
                        fullscreenStarted = true;
                        Intent startShare = new Intent(EditorActivity.this, ShareActivity.class);
                        startShare.putExtra("serializableImgData", mediaDatabase);
                        startShare.putExtra("glViewWidth", glWidth);
                        startShare.putExtra("glViewHeight", glHeight);
                        startShare.putExtra("exportvideoquality", clipIndex);
                        startShare.putExtra("exporttype", "4");
                        startShare.putExtra("videoLength", SystemUtility.getTimeMinSecFormt(
                                (int) (totalDuration * 1000)));
                        startShare.putExtra("exportVideoTotalTime", totalDuration);
                        startShare.putExtra("tag", 2);
                        startShare.putExtra("contest_id", clipCount);
                        startShare.putExtra("isClip1080p",hasPendingDuration);
                        startShare.putExtra("name", clipPathBuffer);
                        startShare.putExtra("ordinal", exportOrdinal);
                        startShare.putExtra("editor_mode", editorMode);
                        VideoEditorApplication.pendingAdCount = 0;
                        startActivity(startShare);
                    } else if (VideoCreator.getExportType() == 0) {
                        if (player != null) {
                            player.fixMuteState();
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ConfigUtil.getInstance().onExportStart(player.getProjectData(), 2);
                                VideoCreator.createVideo(VideoEditorApplication.getInstance(),
                                        FileManager.getDefaultAppDir(),
                                        FileManager.getEncodeVideoPath(),
                                        100, clipPathBuffer);
                            }
                        }).start();

                    } else if (VideoCreator.getExportType() == 3) {
                        if (player != null) {
                            player.fixMuteState();
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ConfigUtil.getInstance().onExportStart(player.getProjectData(), 1);
                                player.beginOutput(clipIndex, player
                                        .getRenderView().getWidth(), player
                                        .getRenderView().getHeight());
                            }
                        }).start();

                    } else if (VideoCreator.getExportType() == 2) {
                        MediaClip copyClip = (MediaClip) mediaDatabase.getClipArray().get(0);
                        if (copyClip == null) {
                            break;
                        }
                        final Handler mhandler = new Handler() {
                            /* (non-Javadoc)
                             * @see android.os.Handler#handleMessage(android.os.Message)
                             */
                            @SuppressWarnings("deprecation")
                            @Override
                            public void handleMessage(Message msg) {
                                switch (msg.what) {
                                    case 0:
                                        Bundle bundle = msg.getData();
                                        int progress = (int) (bundle.getLong("progress") * 100 / bundle.getLong(
                                                "total"));
                                        exportProgressBar.setProgress(progress);
                                        exportProgressBar.setMax(100);
                                        break;
                                    case 1:
                                        Intent i = new Intent();
                                        i.setClass(context, ShareActivity.class);
                                        i.putExtra("path", VideoCreator.exportPath);
                                        i.putExtra("exporttype", "2");
                                        i.putExtra("date", mediaDatabase);
                                        i.putExtra("isDraft", true);
                                        i.putExtra("enableads", true);
                                        i.putExtra("export2share", false);
                                        i.putExtra("tag", 1);
                                        i.putExtra("contest_id", clipCount);
                                        i.putExtra("isClip1080p",hasPendingDuration);
                                        i.putExtra("name", clipPathBuffer);
                                        i.putExtra("ordinal", exportOrdinal);
                                        i.putExtra("editor_mode", editorMode);
                                        VideoEditorApplication.pendingAdCount = 0;

                                        if (true == FxConfig.backgroundExport) {
                                            player.getRenderView().setVisibility(
                                                    View.INVISIBLE);
                                        }
                                        player.releaseBackground();
                                        startActivity(i);
                                        RenderView.exportMode = false;
                                        RenderView.outputActive = false;
                                        FxConfig.exportRunning = false;
                                        Logger.info("EditorActivity", ("Set MyView.outPutMode----2 = " + RenderView.exportMode));

                                        isExporting = false;

                                        ConfigUtil.getInstance().reset();
                                        if (exportDialog != null
                                                && true == exportDialog.isShowing()) {
                                            exportDialog.dismiss();
                                        }
                                        exportDialog = null;
                                        finish();
                                    case 2:
                                        break;
                                }
                            }
                        };
                        final String seq_path = copyClip.path;
                        //启动线程
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                ConfigUtil.getInstance().onExportStart(player.getProjectData(), 3);
                                String exportPathOrigin = FileManager.getDefaultAppDir();
                                VideoCreator.exportPath = exportPathOrigin + FileManager.buildExportFileName(EditorActivity.this, ".mp4", clipPathBuffer);
                                if (FileUtil.copyFile(seq_path,
                                        VideoCreator.exportPath, mhandler)) {
                                    mhandler.sendEmptyMessage(1);
                                } else {
                                    mhandler.sendEmptyMessage(2);
                                }
                            }
                        }).start();
                    }

                    break;
                case 22:
                    if (isExporting == false) {
                        break;
                    }
                    Bundle state_exporting = msg.getData();
                    exportState = state_exporting
                            .getInt("state");
                    int export_progress = state_exporting.getInt("progress");
                    ConfigUtil.getInstance().setProgressValue(export_progress + "");
                    if (exportProgressBar != null && exportProgressText != null) {
                        exportProgressBar.setProgress(export_progress);
                        exportProgressText.setText(
                                getResources().getString(R.string.export_output_title) + String.format("   %d/100", export_progress));
                    }
                    if (1 == exportState) {
                        if (exportProgressText != null) {
                            exportProgressText.setText(R.string.export_output_muxer_tip);
                        }
                    }
                    if (FxConfig.backgroundExport) {
                        ExportNotifyBean notifyInfo = new ExportNotifyBean();
                        notifyInfo.title = getResources().getString(R.string.app_name);
                        notifyInfo.progress = export_progress;
                        notifyInfo.speedStr = "";
                        notifyInfo.exportInfo = "";
                        if (1 == exportState && exportProgressText != null) {
                            exportProgressText.setText(R.string.export_output_muxer_tip);
                            notifyInfo.tip = getString(R.string.export_output_muxer_tip);
                        } else if (exportState == 0) {
                            notifyInfo.tip = getString(R.string.export_output_title);
                        }
                        if (null == notifier) {
                            notifier = new ExportNotifier(EditorActivity.this);
                        }
                        notifier.updateExportNotification(notifyInfo, false);
                    }
                    break;

                case 23:
                    RenderView.exportMode = false;
                    RenderView.outputActive = false;
                    FxConfig.exportRunning = false;
                    Logger.info("EditorActivity", ("Set MyView.outPutMode----4 = " + RenderView.exportMode));
                    isExporting = false;
                    currentTime = 0;
                    if (exportDialog != null && true == exportDialog.isShowing()) {
                        exportDialog.dismiss();
                    }
                    exportDialog = null;
                    //导出完成，清空状态栏的通知数据
                    if (FxConfig.backgroundExport && null != notifier) {
                        notifier.updateExportNotification(null, true);
                    }
                    FxManager.setScreenSize(EditorActivity.glViewWidth,
                            EditorActivity.glViewHeight);
                    exportCompleted = true;
                    if (messageHandler != null) {
                        messageHandler
                                .sendEmptyMessage(24);
                    }
                    break;
                //释放相关资源
                case 24:
                    RenderView.exportMode = false;
                    RenderView.outputActive = false;
                    FxConfig.exportRunning = false;
                    Logger.info("EditorActivity", ("Set MyView.outPutMode----5 = " + RenderView.exportMode));

                    isExporting = false;
                    ConfigUtil.getInstance().reset();
                    VideoEncoder.ReleaseEncodingBuffer();
                    Logger.info("showExportDialog", "showExportDialog---00000");
                    if (exportDialog != null && true == exportDialog.isShowing() && !EditorActivity.this.isFinishing()) {
                        Logger.info("showExportDialog", "showExportDialog---aaaaa");
                        exportDialog.dismiss();
                    }
                    exportDialog = null;
                    if (exportCompleted) {
                        currentTime = 0;
                        /**
                         * 重置播放
                         */
                        player.resetPlayState();
                        FileUtil.deleteFile(
                                VideoCreator.exportPath);
                        exportCompleted = false;
                        Logger.info("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_VIDEO_EXPORT_END");
                        if (messageHandler != null) {
                            messageHandler.sendEmptyMessage(8);
                        }
                        break;
                    }
                    if (FxConfig.backgroundExport && null != notifier) {
                        ExportNotifyBean notifyInfo = new ExportNotifyBean();
                        notifyInfo.title = getResources().getString(R.string.app_name);
                        notifyInfo.progress = 100;
                        notifyInfo.speedStr = "";
                        notifyInfo.exportInfo = "";
                        notifyInfo.tip = getResources()
                                .getString(R.string.export_output_complete);
                        notifyInfo.clsName = "activity.ShareActivity";
                        notifier.updateExportNotification(notifyInfo, false);
                    }
                    if (RenderView.renderRate > 5) {
                        if (FxConfig.isSupported(context)) {
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("appver", DeviceUtil.getVersionName(context));
                            map.put("rate", "1-" + RenderView.renderRate);
                            map.put("passtime", RenderView.passedTime + "");
                            map.put("outwh", RenderView.outputVideoWidth + "*" + RenderView.outputVideoHeight);
                            map.put("phonewh", EditorActivity.screenWidth + "*" + EditorActivity.screenHeight);
                            map.put("os:", DeviceUtil.getSdkInt()+"");
                            map.put("cpuname", DeviceUtil.getCpuName());
                            map.put("cpunum", DeviceUtil.getCpuCount()+"");
                            map.put("cpufreq", DeviceUtil.getMaxCpuFreqFormatted());
                            map.put("model", DeviceUtil.getModel());
                            AnalyticsEvents.logEventValue(context,
                                    "EXPORT_VIDEO_SPEED_INFO", map.toString());
                        }
                    }
                    VideoEditorApplication.getInstance().recordExport(VideoCreator.exportPath, !TextUtils.isEmpty(clipPathBuffer), exportOrdinal, "");
                    Intent intent = new Intent();
                    intent.setClass(context, ShareActivity.class);
                    intent.putExtra("path", VideoCreator.exportPath);
                    intent.putExtra("exporttype", "3");
                    intent.putExtra("serializableImgData", mediaDatabase);
                    intent.putExtra("tag", 1);
                    intent.putExtra("isDraft", true);
                    intent.putExtra("enableads", true);
                    intent.putExtra("export2share", true);
                    intent.putExtra("contest_id", clipCount);
                    intent.putExtra("isClip1080p",hasPendingDuration);
                    intent.putExtra("name", clipPathBuffer);
                    intent.putExtra("ordinal", exportOrdinal);
                    intent.putExtra("editor_mode", editorMode);
                    VideoEditorApplication.pendingAdCount = 0;
                    startActivity(intent);
                    ((Activity) context).finish();

                    if (true == FxConfig.backgroundExport) {
                        player.getRenderView().setVisibility(View.INVISIBLE);
                    }
                    player.releaseBackground();
                    VideoCreator.exportPath = null;
                    break;
                case 25: {
                    mediaController.updateTextEntities(mediaDatabase);
                    break;
                }

                case 29: {
                    Logger.info("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_VIDEO_TRIM_OK");
                    String type = msg.getData().getString("state");
                    if (messageHandler != null) {
                        messageHandler.sendEmptyMessage(8);
                    }
                    if (type.equals("play")) {
                        if (messageHandler != null) {
                            messageHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    player.setRenderStartTime(1);
                                    player.seekRender(offsetValue);
                                    player.togglePlay();
                                    unbindAllServices();
                                }
                            });
                        }
                    } else if (type.equals("exit")) {
                        if (messageHandler != null) {
                            messageHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    player.resetVideoPath();
                                    player.setRenderStartTime(-1);
                                    player.seekRender(0f);
                                }
                            });
                        }
                    }
                    break;
                }
                //更新裁剪进度等信息
                case 30: {
                    Bundle b = msg.getData();
                    int tmpSeekTime = 0;
                    int trim_start_time = b.getInt("trim_start_time");
                    int trim_end_time = b.getInt("trim_end_time");
                    int trim_select_thumb = b.getInt("trim_select_thumb");
                    if (player != null) {
                        if (player.isRenderActive()) {
                            player.pauseRenderer();
                            player.stopPlayback();
                            playButton.setBackgroundResource(
                                    R.drawable.btn_preview_play_select);
                            controlBar.setVisibility(View.VISIBLE);
                        }
                    }
                    Logger.info("Seek", "seek FX_STATE_PLAY_VIDEO_TRIM_UPDATE_INFO trim_select_thumb=" + trim_select_thumb);
                    if (trim_select_thumb == 0) {
                        tmpSeekTime = trim_start_time;
                        Logger.info("Seek", "seek FX_STATE_PLAY_VIDEO_TRIM_UPDATE_INFO seekTime=" + tmpSeekTime);
                        player.seekTo(tmpSeekTime);
                    } else if (trim_select_thumb == 1) {
                        tmpSeekTime = trim_end_time;
                        Logger.info("Seek", "seek FX_STATE_PLAY_VIDEO_TRIM_UPDATE_INFO seekTime=" + tmpSeekTime);
                        player.seekTo(tmpSeekTime);
                    }

                    break;
                }

                case 19:
                    Logger.info("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_HIDE_RECORD_UI");

                    messageHandler.sendEmptyMessage(8);
                    break;
                case 54: {
                    int type = (Integer) msg.obj;
                    if (type == 0 || type == 8 || type == 10) {
                        if (type != 8) {
                            hasSpecialEffectType();
                        }
                        dismissProgressDialog();
                        if (!isExporting && autoFxPending && !player.isRenderActive()) {
                            setPlayPauseState(player.isRenderActive(), true);
                        }
                        autoFxPending = true;
                        if (messageHandler != null) {
                            messageHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Message msg = new Message();
                                    msg.what = 6;
                                    msg.obj = mediaController.getClipIndexByTime(currentTime);
                                    msg.arg1 = 1;
                                    if (messageHandler != null) {
                                        messageHandler.sendMessage(msg);
                                    }
                                }
                            }, 200);
                        }
                        fullscreenLocked = false;
                    }
                    break;
                }
                case 37:
                    refreshEditorViews();
                    break;
                case 38:
                    onFxStateChanged(10);
                    break;
                case 41:
                    onFxStateChanged(12);
                    break;
                case 40:
                    //挂起准备seek
                    if(isPendingSeek) {
                        float seekTime;
                        int time = msg.arg1;
                        if(time >= 0) {
                            seekTime = (float)time / 1000;
                        } else {
                            seekTime = mediaController.getClipStartTimeAt(currentClipIndex2);
                        }
                        player.seekRender(seekTime);
                        isPendingSeek = false;
                    }
                    break;
                case 46:
                case 47:
                {
                    if(fullscreenLocked) {
                        return;
                    } else {
                        if(mediaController != null) {
                            fullscreenLocked = true;
                            if(msg.what == 47) {
                                if(fxThemeHelper == null) {
                                    fxThemeHelper = ProgressWheelDialog.createProgressDialog(EditorActivity.this);
                                }
                                showLoadingDialog();
                                (new Thread(new Runnable() {
                                    public void run() {
                                        mediaController.updateClipData(mediaDatabase);
                                        fullscreenLocked = false;
                                    }
                                })).start();
                            } else {
                                mediaController.updateThemeData(mediaDatabase);
                                Message reMsg = new Message();
                                reMsg.what = 54;
                                reMsg.obj = Integer.valueOf(8);
                                if(messageHandler != null) {
                                    messageHandler.sendMessage(reMsg);
                                }
                            }
                        }
                    }
                }
                    break;
                default:
                    break;
            }
        }
    };
    private View.OnClickListener emptyClickListener;
    private long touchDownTime;
    private long touchUpTime;
    private View.OnTouchListener itemTouchListener;
    private EditorAdapter editorAdapter;
    private Dialog extraDialog;
    private RadioGroup optionRadioGroup;
    private int clipIndexCache;
    private int batchDurationCount;
    private int pendingIndex;
    private boolean hasChanges;
    private boolean needRefresh;

    public EditorActivity() {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int what = msg.what;
            }
        };
        emptyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {}
        };
        touchDownTime = 0L;
        touchUpTime = 0L;
        // a press held longer than one second selects the item stored in the view's tag
        itemTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                if (action != 0) {
                    if (action == 1) {
                        touchUpTime = System.currentTimeMillis();
                        if (touchUpTime - touchDownTime > 1000L) {
                            int index = Integer.parseInt(view.getTag().toString());
                            onToolItemClick(null, view, index, 0L);
                        }
                    }
                } else {
                    touchDownTime = System.currentTimeMillis();
                }
                return false;
            }
        };
        editorAdapter = null;
        extraDialog = null;
        optionRadioGroup = null;
        clipIndexCache = 0;
        batchDurationCount = 0;
        pendingIndex = 0;
        hasChanges = false;
        needRefresh = false;
    }

}
