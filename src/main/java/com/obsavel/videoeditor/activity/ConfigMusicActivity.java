package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.render.RenderView;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.EditorDataManager;
import com.obsavel.videoeditor.common.FxManager;
import com.obsavel.videoeditor.entity.ClipEntity;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.tool.BaseTimelineView2;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.MusicTimelineView;
import com.obsavel.videoeditor.tool.Prefs;
import com.obsavel.videoeditor.tool.TipsPopupHelper;
import com.obsavel.videoeditor.tool.ToastManager;
import com.obsavel.videoeditor.util.AnalyticsUtil;
import com.obsavel.videoeditor.util.DialogUtils;
import com.obsavel.videoeditor.util.SerializeUtil;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.VideoEditData;

/**
 * @ClassName ConfigMusicActivity
 * @Description 多段音乐编辑 Activity
 * <p>
 * 负责管理音轨时间轴、音量控制、音乐片段的增删改以及与 {@link AudioClipService}
 * 的绑定协作。在 {@link #onPause()} 中会暂停预览渲染，在返回 {@link #exitEditor(boolean)}
 * 时将音乐片段写回 {@link MediaDatabase} 并通知主编辑器。
 * </p>
 */
@SuppressWarnings("deprecation")
public class ConfigMusicActivity extends BaseActivity
        implements MusicTimelineView.OnTimelineListener, SeekBar.OnSeekBarChangeListener {

    private static final String TAG = "ConfigMusicActivity";
    /**
     * Length of the whole project in milliseconds, filled in by the runnable that rebuildPreview
     * posts (for example 12.5 s becomes 12500); it stays 0 until then, and seekToTimelineMsec does
     * nothing while it is 0.
     */
    private int totalDurationMs;
    /**
     * Last non-zero musicset_video read from the first music segment by the mute button, written
     * back to every segment when the mute is switched off again.
     */
    private int savedVolume = 0;
    private Button previewButton; // 预览按钮
    private Button muteButton; // 静音按钮
    private Button durationButton; // 精确时间设置按钮
    private FrameLayout previewContainer; // 预览容器
    /**
     * Holds only the RenderView's view; rebuildPreview and exitEditor empty it with
     * removeAllViews.
     */
    private RelativeLayout openGlContainer;
    /**
     * Resized in rebuildPreview to exactly glWidth by glHeight and centred inside its FrameLayout
     * parent.
     */
    private FrameLayout commonPreviewContainer;
    private TextView lengthText; // 显示编辑的视频长度
    private MediaDatabase mediaDatabase; // 视频片段数据
    private LinearLayout volumeSeekLayout; // 音量调节条布局，音乐调节
    private TextView videoVolumeText; // 视频音量
    private TextView musicVolumeText; // 音乐音量
    private SeekBar volumeSeek; // 音量
    private TextView seekTimeText; // 拖动条时间
    private MusicTimelineView timelineView; // 新的时间线视图
    private ImageButton cancelMusicButton; // 取消按钮
    private ImageButton editMusicButton; // 编辑按钮
    private ImageButton addMusicButton; // 添加按钮
    private ImageButton confirmMusicButton; // 确认按钮
    private ImageButton deleteMusicButton; // 删除按钮
    private EditorDataManager clipManager; // 多个视频数据管理者
    /**
     * Screen width in pixels, taken from the display metrics in onCreate before initViews runs,
     * because initViews uses it as the height of the preview container.
     */
    public static int screenWidth;
    /**
     * Static, so it survives into the next instance: onCreate uses it as the default for glWidth
     * when the intent lacks glWidthEditor, and exitEditor sends it back as glWidthConfig.
     */
    private static int previewWidth;
    /**
     * Same role as previewWidth, for the height: default for glHeight in onCreate and sent back as
     * glHeightConfig.
     */
    private static int previewHeight;
    /**
     * Preview size passed in by the editor; rebuildPreview gives both the render view and
     * FxManager's surface this size.
     */
    public static int glWidth;
    public static int glHeight;
    /**
     * Null until onServiceConnected stores the binder's service; set back to null on disconnect
     * and in unbindAudioService, and the methods that use it check for null first.
     */
    private AudioClipService audioService = null; // 本地ClipService实例

    /**
     * Created only in rebuildPreview; most handlers and callbacks return early while it is null.
     */
    private RenderView player; // 视频预览

    /**
     * A PlaybackHandler created in initViews and handed to the RenderView, so render progress and
     * state messages arrive in PlaybackHandler.handleMessage; onDestroy clears and nulls it.
     */
    private Handler mainHandler; // Handler,处理消息
    /**
     * Handles message 10 from the timeline by redrawing it, and carries the delayed precise-time
     * tip runnable.
     */
    private Handler eventHandler; // Handler,处理消息
    /**
     * Index of the clip seen in the previous progress message; -1 means none yet, so the first
     * progress message only records the index and resets no video path.
     */
    int lastClipIndex = -1;
    /**
     * Set only while message 44 runs updateSoundData, so a second 44 that arrives during that call
     * is skipped.
     */
    public boolean refreshing = false; // 音乐数据刷新标记

    /**
     * Start position in seconds from the editor; used for the first seek in rebuildPreview and
     * onWindowFocusChanged, and can be replaced by MusicActivityNew's cached value in
     * onActivityResult.
     */
    private float renderTime = 0.0f;
    private int clipIndex = 0;
    /**
     * Lets the first progress message select the segment under the cursor even when playback is
     * not running.
     */
    private boolean firstTimeUpdate = true;
    /**
     * Set to true on every focus change callback and to false in onPause; the delayed tip is shown
     * only while it is true.
     */
    private boolean windowFocused = false;
    /**
     * Set when a segment is inserted, deleted or has a handle dragged; onBackPressed uses it to
     * choose between the save dialog and discarding straight away.
     */
    private Boolean soundChanged = false;
    private boolean popupShown = false; // 记录提示是否已弹出
    /**
     * Set in onTimelineChanged when the cursor leaves every segment or the current one; cleared by
     * the confirm and edit buttons. While it is set, updateSoundControls hides the volume and
     * duration controls.
     */
    private boolean dragOutOfTimeline = false; // 记录拖动时间轴以外时的提示
    /**
     * Toggled by the edit button to switch between the delete panel and the edit panel.
     */
    private boolean editMode = false; // 记录编辑模式的切换
    private ArrayList<SoundEntity> backupSoundList; // 音乐列表备份 item 取消编辑时使用
    /**
     * Segment under the cursor. updateSoundControls stores into this field on every call, so
     * handlers set it and refresh the panel together.
     */
    private SoundEntity currentSound; // 当前音乐播放片段
    private Toolbar toolbar;

    /**
     * @param savedInstanceState savedInstanceState
     * @Title: onCreate
     * @Description: 初始化视频和音频数据及界面
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the editor's state from the intent, backs up the sound list, measures the screen
        // and builds the views; the OpenGL preview is not created here but on the first
        // onWindowFocusChanged.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conf_music);
        Logger.info(TAG, "xxw onCreate===>");

        Intent intent = getIntent();
        // Everything below dereferences this database without a check, so callers must supply
        // serializableImgData.
        mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
        intent.getStringExtra("load_type");
        // When the extra is missing, the static previewWidth or previewHeight is used, which may
        // still hold a value from an earlier instance or be 0.
        glWidth = intent.getIntExtra("glWidthEditor", previewWidth);
        glHeight = intent.getIntExtra("glHeightEditor", previewHeight);
        renderTime = intent.getFloatExtra("editorRenderTime", 0);
        clipIndex = intent.getIntExtra("editorClipIndex", 0);
        // 对音乐片段数据做备份 深拷贝
        backupSoundList = new ArrayList<SoundEntity>();
        // With a null sound list the backup stays empty, so cancelling later sets an empty list on
        // the database rather than null.
        if (mediaDatabase.getSoundList() != null) {
            backupSoundList.addAll(SerializeUtil.deepCopyList(mediaDatabase.getSoundList()));
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Must be set before initViews, which sizes the preview container to this width in both
        // directions.
        screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // initViews creates mainHandler, so it must run before anything posts to that handler.
        initViews();
        initMessageHandler();
        getResources().getInteger(R.integer.popup_delay_time);
    }

    /**
     * @Title: rebuildPreview
     * @Description: 初始化OpenGL预览视图
     */
    private void rebuildPreview() {
        // Replaces any earlier player: its view is taken out of the container and it releases its
        // background work before a new one is built.
        if (player != null) {
            openGlContainer.removeView(player.getRenderView());
            player.releaseBackground();
            player = null;
        }
        FxManager.init();
        // Clearing the manager here means the setup block further down runs on every rebuild.
        clipManager = null;
        // mainHandler is passed in so that the render's progress and state messages reach
        // PlaybackHandler.
        player = new RenderView(this, mainHandler);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(glWidth, glHeight);
        player.getRenderView().setLayoutParams(layoutParams);
        FxManager.setSurfaceSize(glWidth, glHeight);
        player.getRenderView().setVisibility(View.VISIBLE);
        openGlContainer.removeAllViews();
        openGlContainer.addView(player.getRenderView());
        FrameLayout.LayoutParams params;
        params = new FrameLayout.LayoutParams(glWidth, glHeight,
                Gravity.CENTER);
        commonPreviewContainer.setLayoutParams(params);
        Logger.info("OpenGL", "changeGlViewSizeDynamic width:" + glWidth + " height:"
                + glHeight);
        // Before layout the render view can report 0, in which case the gl sizes are used; for
        // example a 720 by 0 result becomes 720 by glHeight.
        previewWidth = player.getRenderView().getWidth();
        previewHeight = player.getRenderView().getHeight();
        if (previewWidth == 0) {
            previewWidth = glWidth;
        }
        if (previewHeight == 0) {
            previewHeight = glHeight;
        }
        if (clipManager == null) {
            // Positions the new render at the editor's time, then limits export to the single clip
            // at clipIndex, for example the range 2 to 3 for clipIndex 2.
            player.seekRender(renderTime);
            player.setExportRange(clipIndex, clipIndex + 1);
            clipManager = new EditorDataManager(this, player, mainHandler);
            Message msg = new Message();
            // Message 8 reaches PlaybackHandler only after this method returns; by then
            // onWindowFocusChanged has set needsInit, so the handler loads the database into the
            // new manager.
            msg.what = 8;
            mainHandler.sendMessage(msg);
            // 在主线程中读取总时长并初始化时间轴
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (clipManager.getMediaData() != null) {
                        float seconds = clipManager.getMediaData()
                                .getTotalDuration();
                        Logger.info(TAG, "视频片段的总时间：" + seconds);
                        totalDurationMs = (int) (seconds * 1000);
                        timelineView.setData(mediaDatabase, totalDurationMs);
                        timelineView.setMEventHandler(eventHandler); // 设置时间轴的Handler
                        lengthText.setText("" + SystemUtility.getTimeMinSecFormt(totalDurationMs));
                        Logger.info("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic--->" + seconds);
                    }
                    // 音量调节条初始化
                    volumeSeek.setEnabled(true);
                    deleteMusicButton.setEnabled(true);
                }
            });
        }
    }

    @SuppressLint("HandlerLeak")
    private void initMessageHandler() {
        // 初始化handler
        eventHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 10:
                        // 刷新时间轴
                        timelineView.invalidate();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * @Title: initViews()
     * @Description: 初始化
     */
    private void initViews() {
        // Looks up every control, wires them to one shared click listener and the seek bar
        // listener, and disables the controls that need preview data.
        previewContainer = (FrameLayout) findViewById(R.id.conf_preview_container);
        previewButton = (Button) findViewById(R.id.conf_btn_preview);
        muteButton = (Button) findViewById(R.id.bt_video_sound_mute);
        // The mute button starts invisible and is not made visible anywhere in this class.
        muteButton.setVisibility(View.INVISIBLE);
        lengthText = (TextView) findViewById(R.id.conf_text_length);
        volumeSeekLayout = (LinearLayout) findViewById(R.id.conf_ln_seek_volume);
        videoVolumeText = (TextView) findViewById(R.id.conf_volume_video);
        musicVolumeText = (TextView) findViewById(R.id.conf_volume_music);
        volumeSeek = (SeekBar) findViewById(R.id.conf_volume_seek);
        seekTimeText = (TextView) findViewById(R.id.conf_text_seek);
        timelineView = (MusicTimelineView) findViewById(R.id.conf_timeline_view);
        addMusicButton = (ImageButton) findViewById(R.id.conf_add_music);
        confirmMusicButton = (ImageButton) findViewById(R.id.conf_confirm_music);
        deleteMusicButton = (ImageButton) findViewById(R.id.conf_del_music);
        cancelMusicButton = (ImageButton) findViewById(R.id.conf_cancel_music);
        editMusicButton = (ImageButton) findViewById(R.id.conf_editor_music);
        // Full width and a height equal to the screen width give a square preview area.
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, screenWidth);
        previewContainer.setLayoutParams(llp);
        openGlContainer = (RelativeLayout) findViewById(R.id.conf_rl_fx_openglview);
        commonPreviewContainer = (FrameLayout) findViewById(R.id.fl_preview_container_common);

        ControlClickListener controlClickListener = new ControlClickListener();

        // ------ToolBar Settings ----------------
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.toolbox_multi_music));
        setSupportActionBar(toolbar);
        // The navigation icon is replaced by a cross; its clicks come to onOptionsItemSelected as
        // android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_cross_white);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.color_toolbar));
        // -----------------------------------
        previewContainer.setOnClickListener(controlClickListener);
        previewButton.setOnClickListener(controlClickListener);
        addMusicButton.setOnClickListener(controlClickListener);
        confirmMusicButton.setOnClickListener(controlClickListener);
        deleteMusicButton.setOnClickListener(controlClickListener);
        editMusicButton.setOnClickListener(controlClickListener);
        cancelMusicButton.setOnClickListener(controlClickListener);
        // 音量改变的监听
        volumeSeek.setOnSeekBarChangeListener(this);
        muteButton.setOnClickListener(controlClickListener);

        // Add is enabled later by updateSoundControls, volume and delete by the runnable posted in
        // rebuildPreview, and confirm by insertNewSound.
        addMusicButton.setEnabled(false);
        volumeSeek.setEnabled(false);
        deleteMusicButton.setEnabled(false);
        confirmMusicButton.setEnabled(false);

        // Created before rebuildPreview can run, because the RenderView constructor receives this
        // handler.
        mainHandler = new PlaybackHandler();
        timelineView.setOnTimelineListener(this);
        seekTimeText.setText("" + SystemUtility.getTimeMinSecFormt(0));

        // 精确时间设置按钮
        durationButton = findViewById(R.id.bt_duration_selection);
        // The precise time dialog is not offered while a new segment is being placed.
        durationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 插入音乐模式下不弹出对话框
                if (timelineView.fixedSoundMode)
                    return;
                showDurationSelector();
            }
        });

    }

    /**
     * @ClassName: ControlClickListener
     * @Description: 事件响应类
     */
    private class ControlClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // One listener for preview, pause, add, confirm, delete, edit and mute; the
            // preview-based branches do nothing until the player exists.
            int viewId = view.getId();
            switch (viewId) {
                case R.id.conf_btn_preview:
                    // 播放
                    if (player == null)
                        break;
                    // 修改片段情况下屏蔽预览按钮的事件
                    if (timelineView.fixedSoundMode)
                        return;
                    // Sound data is pushed to the manager through message 44 before playback
                    // starts, so the render uses the current segments.
                    Message message = new Message();
                    message.what = 44;
                    if (mainHandler != null) {
                        mainHandler.sendMessage(message);
                    }
                    if (!player.isRenderActive()) {
                        // If the timeline is still fast-scrolling, the scroll is stopped first and
                        // playback starts 500 ms later instead of straight away.
                        if (timelineView.getFastScrollMovingState()) {
                            timelineView.setFastScrollMoving(false);
                            if (mainHandler != null) {
                                mainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        togglePlayback(false);
                                    }
                                }, 500);
                            }
                        } else {
                            togglePlayback(false);
                        }
                    }
                    break;
                case R.id.conf_preview_container:
                    // 暂停
                    if (player == null)
                        break;
                    // 修改片段情况下屏蔽点击画面暂停
                    if (timelineView.fixedSoundMode)
                        break;
                    // Tapping the preview only pauses; it does not start playback.
                    if (player.isRenderActive()) {
                        togglePlayback(true);
                    }
                    break;
                case R.id.conf_del_music:
                    // 删除后更新时间轴
                    if (player == null)
                        break;
                    // resumeRender is the call this class makes on each pause path, so a delete
                    // also stops the render.
                    player.resumeRender();
                    soundChanged = true;
                    // After the removal the segment under the cursor, if any, becomes current and
                    // the panel is redrawn for it.
                    timelineView.removeSoundEntity(currentSound);
                    currentSound = timelineView.selectSoundAtCursor(false);
                    updateSoundControls(currentSound);
                    // The audio service gets the shortened list and releases its player.
                    if (audioService != null) {
                        audioService.setSoundClips(mediaDatabase.getSoundList());
                        audioService.releasePlayer();
                    }
                    // True when no music is left and the voice list is null or empty; only then is
                    // one more message 44 sent.
                    boolean b = (mediaDatabase.getVoiceList() != null ?
                            (mediaDatabase.getVoiceList().size() == 0 && mediaDatabase.getSoundList().size() == 0)
                            : mediaDatabase.getSoundList().size() == 0);
                    if (b) {
                        Message msg = new Message();
                        msg.what = 44;
                        if (mainHandler != null) {
                            mainHandler.sendMessage(msg);
                        }
                    }
                    break;
                case R.id.conf_confirm_music:
                    // 音乐编辑完成
                    if (!timelineView.fixedSoundMode)
                        return;
                    // The mode is left before the null check, so a confirm with no player still
                    // ends placement mode.
                    timelineView.fixedSoundMode = false;
                    if (player == null || clipManager == null) {
                        return;
                    }
                    // 添加音效确定统计事件
                    AnalyticsEvents.logEvent(ConfigMusicActivity.this,
                            "MULTI_MUSIC_PLAYING_CLICK_CONFIRM");

                    if (player.isRenderActive()) {
                        togglePlayback(true);
                    } else {
                        previewButton.setVisibility(View.VISIBLE);
                    }
                    // The new segment's end is set to the cursor position read here. If more than
                    // clipMinMsec plus 100 ms remained before the old end, the cursor is first
                    // moved 100 ms forward: with the cursor at 5000 and the end at 9000, the
                    // render seeks to 5.1 s, the timeline to 5100, and the end becomes 5000.
                    int curentMsec = timelineView.getMsecForTimeline();
                    int soundEnd = currentSound != null ? currentSound.gVideoEndTime : 0;
                    if (currentSound != null && (soundEnd - curentMsec) > BaseTimelineView2.clipMinMsec + 100) {
                        seekToSeconds((curentMsec + 100) / 1000f);
                        timelineView.setTimelineByMsec(curentMsec + 100);

                    }
                    if (currentSound != null) {
                        currentSound.gVideoEndTime = curentMsec;
                    }
                    // true is passed here, as on the other paths that end placement or pause
                    // playback, and the menu is refreshed so the tick shows again.
                    currentSound = timelineView.selectSoundAtCursor(true);
                    updateSoundControls(currentSound);
                    invalidateOptionsMenu();
                    Message musicMsg = new Message();
                    musicMsg.what = 44;
                    if (mainHandler != null)
                        mainHandler.sendMessage(musicMsg);
                    dragOutOfTimeline = false;
                    // A timeline locked after dragging outside a segment is released once the
                    // segment is confirmed.
                    timelineView.setLock(false);
                    break;

                case R.id.conf_add_music:
                    // 添加音乐编辑项
                    if (player == null || mediaDatabase == null) {
                        break;
                    }
                    // 添加音乐不能超过10个
                    if (mediaDatabase != null && mediaDatabase.getSoundList() != null
                            && mediaDatabase.getSoundList().size() >= 10) {
                        ToastManager.show(
                                String.format(getString(R.string.music_add_limit_tip), "10"));
                        AnalyticsEvents.logEvent(ConfigMusicActivity.this, "MUSIC_10_TOAST_SHOW");

                        return;
                    }

                    // 音乐空间判断
                    boolean iresult = mediaDatabase.requestMusicSpace(
                            timelineView.getMsecForTimeline(),
                            timelineView.getDurationMsec());

                    if (iresult == false) {
                        ToastManager.showResource(R.string.timeline_not_space);
                        break;
                    } else {
                        // 请求音乐空间成功后，暂停视频播放
                        player.resumeRender();
                    }

                    Intent intentNew = new Intent(ConfigMusicActivity.this,
                            MusicActivityNew.class);
                    // Request code 1; the picker's answer comes back through onActivityResult,
                    // which switches on resultCode and ignores the request code.
                    intentNew.putExtra("REQUEST_CODE", 1);
                    intentNew.putExtra("RESULT_CODE", 1);

                    // 传递已有的数据列表
                    if (mediaDatabase.getSoundList() != null) {
                        Bundle bundle = new Bundle();
                        ArrayList<SoundEntity> infoList = mediaDatabase.getSoundList();
                        bundle.putSerializable("soundList", infoList);
                        intentNew.putExtras(bundle);
                    }

                    if (clipManager != null) {
                        float tmp_render_time = player.getRenderTime();

                        Logger.info(TAG, "xxw conf_add_music===>" + tmp_render_time);
                        intentNew.putExtra("editorRenderTime", tmp_render_time);
                        intentNew.putExtra("editorClipIndex",
                                clipManager.getClipIndexByTime(tmp_render_time));
                    }
                    intentNew.putExtra("serializableImgData", mediaDatabase);
                    startActivityForResult(intentNew, 1);

                    previewButton.setVisibility(View.VISIBLE);
                    break;

                case R.id.conf_editor_music:
                    // Enters edit mode when not yet in it, or when the timeline is locked even if
                    // already in it; otherwise it leaves edit mode. Either way the timeline is
                    // unlocked, and the volume and duration controls are shown.
                    if (!editMode
                            || timelineView.isLocked()) {
                        editMode = true;
                        addMusicButton.setVisibility(View.GONE);
                        deleteMusicButton.setVisibility(View.VISIBLE);
                        editMusicButton.setVisibility(View.GONE);
                    } else {
                        editMode = false;
                        addMusicButton.setVisibility(View.GONE);
                        deleteMusicButton.setVisibility(View.GONE);
                        editMusicButton.setVisibility(View.VISIBLE);
                        editMusicButton.setClickable(true);

                    }
                    timelineView.setLock(false);
                    timelineView.invalidate();
                    durationButton.setVisibility(View.VISIBLE);
                    volumeSeekLayout.setVisibility(View.VISIBLE);
                    dragOutOfTimeline = false;
                    break;
                case R.id.bt_video_sound_mute:
                    // 静音/播放有声
                    if (player == null)
                        break;
                    // The button is disabled for 1000 ms so repeated taps cannot toggle the mute
                    // twice before the background update.
                    muteButton.setEnabled(false);
                    muteButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            muteButton.setEnabled(true);
                        }
                    }, 1000);
                    // Playback is paused and rewound to 0, and the video path is reset before the
                    // volumes change.
                    if (player.isRenderActive()) {
                        togglePlayback(true);
                    }
                    player.seekRender(0);
                    player.resetVideoPath();

                    ArrayList<SoundEntity> sound = mediaDatabase.getSoundList();
                    if (sound != null && sound.size() > 0) {
                        // Not yet selected means mute: each segment's musicset_video goes to 0
                        // after the first non-zero value is saved. When selected, the saved value
                        // is written back; with a first segment at 40, one tap sets all segments
                        // to 0 and the next restores 40.
                        int value = sound.get(0).musicset_video;
                        if (value != 0) {
                            //保存上次的音量
                            savedVolume = value;
                        }
                        for (int i = 0; i < sound.size(); i++) {
                            SoundEntity soundEntity = sound.get(i);
                            if (!muteButton.isSelected()) {
                                soundEntity.musicset_video = 0;
                            } else {
                                soundEntity.musicset_video = savedVolume;
                            }
                        }
                    }

                    // Voice segments get the same change, and the saved volume is again taken from
                    // the first music segment.
                    List<SoundEntity> voice = mediaDatabase.getVoiceList();
                    if (voice != null && voice.size() > 0) {
                        int value = sound.get(0).musicset_video;
                        if (value != 0) {
                            //保存上次的音量
                            savedVolume = value;
                        }

                        for (int i = 0; i < voice.size(); i++) {
                            SoundEntity soundEntity = voice.get(i);
                            if (!muteButton.isSelected()) {
                                soundEntity.musicset_video = 0;
                            } else {
                                soundEntity.musicset_video = savedVolume;
                            }
                        }
                    }

                    // Toggled only after both loops, so the loops read the state from before the
                    // tap.
                    muteButton.setSelected(!muteButton.isSelected());

                    // updateSoundData runs on a background thread here, unlike message 44, which
                    // runs it on the main thread.
                    new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... params) {
                            // 根据视频的列表的数据，更新数据(耗时)
                            clipManager.updateSoundData(mediaDatabase);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {

                        }
                    }.execute();

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 手指触摸时间轴
     */
    @Override
    public void onTimelineTouchDown(MusicTimelineView timeline) {
        // Touching the timeline stops the render and the audio service while playing; the preview
        // button comes back unless a new segment is being placed. The duration button is hidden
        // either way.
        if (player == null)
            return;
        // 如果处于播放状态，手指触摸时间轴将其停止播放
        if (player.isRenderActive()) {
            player.resumeRender();
            if (audioService != null) {
                audioService.pausePlayback();
            }
            if (!timelineView.fixedSoundMode) {
                previewButton.setVisibility(View.VISIBLE);

            }
        }
        durationButton.setVisibility(View.GONE);
    }

    /**
     * 在时间轴上Seek时间
     *
     * @param seconds 拖动到的时间（秒）
     */
    @Override
    public void onPlaybackSeek(boolean b, float seconds) {
        // 手指触摸时时间轴拖动到指定位置 视频播放位置相应改变
        final float sec = seconds;
        // While a new segment is being placed, seeking keeps playback running: it starts playback
        // if paused, or just hides the preview button. Otherwise the panel is refreshed for the
        // segment the timeline reports as current.
        if (timelineView.fixedSoundMode) {
            if (!player.isRenderActive()) {
                this.togglePlayback(false);
            } else {
                previewButton.setVisibility(View.GONE);
            }
        } else {
            updateSoundControls(timelineView.getCurSoundEntity());
        }
        // 时间轴拖动块在片段外
        if (previewButton.getVisibility() == View.VISIBLE
                && dragOutOfTimeline) {
            SoundEntity fxSoundEntity = timelineView.decodeFrameBitmap((int) (seconds * 1000));
            Logger.info("fxU3DEntity", fxSoundEntity + "333333333333  SoundEntity");
            timelineView.setLock(true);
            volumeSeekLayout.setVisibility(View.GONE);
            durationButton.setVisibility(View.GONE);
            if (fxSoundEntity != null) {
                //当前时间有音乐，切至编辑模式
                editMusicButton.setVisibility(View.VISIBLE);
                addMusicButton.setVisibility(View.GONE);
                deleteMusicButton.setVisibility(View.GONE);
            } else {
                //否则，切至空白状态
                editMusicButton.setVisibility(View.GONE);
                addMusicButton.setVisibility(View.VISIBLE);
                deleteMusicButton.setVisibility(View.GONE);
            }
        }
        // The audio seek waits 200 ms and then clears the seek-moving flag that onTimelineChanged
        // set; for example 3.25 s seeks the audio to 3250 ms.
        if (mainHandler != null) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (audioService != null) {
                        audioService.seekAudio2((int) (sec * 1000),
                                player.isRenderActive());
                    }
                    player.setSeekMoving(false);
                }
            }, 200);
        }
    }


    /**
     * Discarding puts the deep-copied backup back on the database; saving calls upCameraClipAudio.
     * In both cases the player is stopped and released, the GL views are removed and the audio
     * service is unbound before the database returns to EditorActivity with result code 6.
     */
    private void exitEditor(boolean save) {
        if (!save) { //取消编辑，还原备份的数据
            mediaDatabase.setSoundList(backupSoundList);
        } else {
            mediaDatabase.upCameraClipAudio();
        }
        // 所有操作结束需要释放player
        if (player != null) {
            player.stopPlayback();
            player.releaseBackground();
        }
        openGlContainer.removeAllViews();
        unbindAudioService();
        Intent intentView = new Intent(this, EditorActivity.class);
        intentView.putExtra("serializableImgData", mediaDatabase);
        intentView.putExtra("isConfigTextEditor", true);
        intentView.putExtra("isConfigStickerEditor", true);
        intentView.putExtra("isConfigDrawEditor", true);
        intentView.putExtra("glWidthConfig", previewWidth);
        intentView.putExtra("glHeightConfig", previewHeight);
        setResult(6, intentView);
        finish();
    }

    /**
     * @param requestCode requestCode
     * @param resultCode  resultCode
     * @param intent      intent
     * @Title onActivityResult
     * @Description activity返回事件
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Logger.info(TAG, "xxw onActivityResult>> resultCode:" + resultCode);
        // Result codes 0 and 2 carry a picked segment; 12 carries either a mute change or a
        // segment. The request code is not checked.
        switch (resultCode) {
            case 0:
            case 2:
                //选中音乐
                pendingSound = null;
                // A result of 0 with no intent is read from MusicActivityNew's static fields
                // instead, including its cached sound list, which replaces the database's list.
                if (resultCode == 0 && intent == null) {
                    // intent 为 null 时读取缓存数据
                    if (MusicActivityNew.selectedSound != null) {
                        pendingSound = MusicActivityNew.selectedSound;
                        clipIndex = MusicActivityNew.editorClipIndex;
                        renderTime = MusicActivityNew.editorRenderTime;
                        if (mediaDatabase != null)
                            mediaDatabase.setSoundList(MusicActivityNew.soundListCache);
                    }
                } else if (intent != null) {
                    // 获取音乐数据对象
                    pendingSound = (SoundEntity) intent.getSerializableExtra("item");
                }
                // The static hand-over fields are cleared after each such result so a later result
                // cannot pick up the same segment.
                MusicActivityNew.selectedSound = null; //清空静态变量
                MusicActivityNew.soundListCache = null;

                if (pendingSound == null) {
                    break;
                }

                // When the preview is not built yet, pendingSound is kept, and the runnable posted
                // in onWindowFocusChanged inserts it 800 ms after the preview is ready.
                if (clipManager == null || player == null) {
                    break;
                } else {
                    insertNewSound(pendingSound);
                    pendingSound = null;
                    break;
                }

            case 12:
                if (intent == null) {
                    break;
                }

                boolean temp_isVideosMuteFlag = intent.getBooleanExtra("isVideosMuteFlag", false);
                // On a mute result the whole database is replaced by the returned copy, its mute
                // flag is set, and the new database goes to the manager through message 44 and to
                // the timeline.
                if (temp_isVideosMuteFlag) {
                    boolean temp_isVideosMute = intent.getBooleanExtra("isVideosMute", false);
                    mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");

                    mediaDatabase.isVideosMute = temp_isVideosMute;
                    Message msg = new Message();
                    msg.what = 44;
                    mainHandler.sendMessage(msg);
                    timelineView.setMediaDatabase(mediaDatabase);
                } else {
                    boolean cancelMusic = intent.getBooleanExtra("cancelMusic", false);
                    // A cancelled pick only makes the timeline decode its video frames and leaves
                    // the result handling.
                    if (cancelMusic) {
                        timelineView.decodeVideoFrames();
                        return;
                    }
                    pendingSound = (SoundEntity) intent.getSerializableExtra("item");
                    if (pendingSound == null) {
                        break;
                    }
                    // As for codes 0 and 2, the segment stays in pendingSound until the player and
                    // manager exist.
                    if (clipManager == null || player == null) {
                        // 播放器未准备好，等待后续处理
                    } else {
                        insertNewSound(pendingSound);
                        pendingSound = null;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 返回键处理
     */
    @Override
    public void onBackPressed() {
        // During placement, back cancels the new segment: the current segment is removed from the
        // list, playback pauses and the panel returns to normal. Otherwise the user is asked to
        // save only when something changed.
        if (timelineView.fixedSoundMode) {
            timelineView.fixedSoundMode = false;
            if (player == null || clipManager == null) {
                return;
            }

            if (currentSound != null) {
                // 处于精确时长编辑时点击返回，移除正在添加的片段
                mediaDatabase.getSoundList().remove(currentSound);
            }
            if (player.isRenderActive()) {
                togglePlayback(true);
            } else {
                previewButton.setVisibility(View.VISIBLE);
            }
            currentSound = timelineView.selectSoundAtCursor(true);
            updateSoundControls(currentSound);
            invalidateOptionsMenu();
        } else {
            // 未处于精确编辑状态时点击返回
            if (soundChanged) {
                //弹出保存提示，让用户选择是否保存
                showExitDialog();
            } else {
                exitEditor(false);
            }
        }
    }

    /**
     * @param time 秒
     * @return int 所在片段序号
     * @Description: 跳转到指定时间
     */
    private int seekToSeconds(float time) {
        // Returns the index of the clip at the given time, or 0 when there is no player. For a
        // video clip the timeline time is turned into a position in the source: at 7.5 s in a clip
        // that starts at 5.0 s with a trim start of 2000, the video seeks to 2000 + 2500 = 4500.
        if (player == null)
            return 0;

        player.seekRender(time);
        int clipIndex = clipManager.getClipIndexByTime(time);
        MediaClip newClip = mediaDatabase.getClip(clipIndex);
        if (newClip != null) {
            if (newClip.mediaType == VideoEditData.VIDEO_TYPE) {
                float startTime = clipManager.getClipStartTimeAt(clipIndex);
                int sec = (int) ((time - startTime) * 1000);
                player.seekTo(newClip.getTrimStartTime() + sec);
            }
        }
        return clipIndex;
    }

    /**
     * 处理单个视频预览
     *
     */
    private class PlaybackHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Messages are dropped until both the player and the data manager exist.
            if (player == null) {
                return;
            }
            if (clipManager == null) {
                return;
            }
            switch (msg.what) {
                case 8:
                    // Data is loaded only once needsInit is set, which onWindowFocusChanged does
                    // after it builds the preview.
                    if (needsInit) {
                        clipManager.setMediaDatabase(mediaDatabase);
                        clipManager.refreshData(true, 0);
                        player.setRenderStartTime(1);
                    }
                    break;
                // 进度条滚动消息
                case 3:
                    Bundle b = msg.getData();
                    // 视频播放进度(剪辑时间)
                    float time_cur_f = b.getFloat("cur_time");
                    // 视频总长度(剪辑后总时长)
                    float video_total_f = b.getFloat("total_time");
                    // A current time one millisecond short of the total snaps to the total: with a
                    // total of 12.5 s, 12499 becomes 12500.
                    int currentMsec = (int) (time_cur_f * 1000);
                    int total_msec = (int) (video_total_f * 1000);
                    if (currentMsec == (total_msec - 1)) {
                        currentMsec = total_msec;
                    }
                    // The audio service follows the render clock through both the current time and
                    // the manager's timeline.
                    if (audioService != null) {
                        audioService.setCurrentTime(currentMsec);
                        audioService.setTimeline(clipManager, currentMsec);

                    }
                    Logger.info(TAG, "FX_STATE_PLAY_UPDATE_CURRENT_TIME=======>" + time_cur_f + "--->" + currentMsec);
                    seekTimeText.setText("" + SystemUtility.getTimeMinSecFormt(currentMsec));
                    // A time of 0 means playback went back to the start: audio pauses if the
                    // render stopped, the timeline and label go to 0, the segment at the start is
                    // selected, and the video is re-seeked.
                    if (time_cur_f == 0) { // 停止播放时更新UI并重置播放状态
                        if (!player.isRenderActive()) {
                            pauseAudioPlayback();
                        }
                        timelineView.scrollToMsec(0, false);
                        seekTimeText.setText(SystemUtility.getTimeMinSecFormt(0));
                        currentSound = timelineView.selectSoundAtCursor(true);
                        updateSoundControls(currentSound);
                        seekAfterPrepared(time_cur_f);
                    } else if (player.isRenderActive()) {
                        // While a new segment plays, reaching within 100 ms of its end confirms it
                        // by itself: with the end at 9000 and the current time at 8920, the 80 ms
                        // gap ends the mode, pauses playback and pushes the sound data.
                        if (timelineView.fixedSoundMode && currentSound != null) {
                            // 精确时间设置时播放到片段末尾自动实现"确定操作"
                            if (timelineView.getCurSoundEntity() != null
                                    && (timelineView.getCurSoundEntity().gVideoEndTime
                                    - currentMsec) <= 100) {
                                timelineView.fixedSoundMode = false;
                                togglePlayback(true);
                                timelineView.invalidate();
                                updateSoundControls(currentSound);
                                Message musicMsg = new Message();
                                musicMsg.what = 44;
                                if (mainHandler != null)
                                    mainHandler.sendMessage(musicMsg);
                                invalidateOptionsMenu();
                                AnalyticsEvents.logEvent(ConfigMusicActivity.this, "MULTI_MUSIC_STOP_CLICK_CONFIRM");
                            } else { // 播放过程中，根据时间轴调整状态
                                timelineView.scrollToMsec(currentMsec, false);
                                seekTimeText.setText(""
                                        + SystemUtility.getTimeMinSecFormt(currentMsec));
                                currentSound = timelineView.selectSoundAtCursor(false);
                                updateSoundControls(currentSound);
                            }
                        } else { // 播放期间，根据时间轴调整状态
                            timelineView.scrollToMsec(currentMsec, false);
                            seekTimeText.setText(""
                                    + SystemUtility.getTimeMinSecFormt(currentMsec));
                            // update current sound
                            currentSound = timelineView.selectSoundAtCursor(false);
                            updateSoundControls(currentSound);
                        }
                    }

                    if (firstTimeUpdate) {
                        firstTimeUpdate = false;
                        // 初始化时选择的片段
                        currentSound = timelineView.selectSoundAtCursor(true);
                        updateSoundControls(currentSound);
                    }
                    // 片段切换时重置视频
                    int clipIndex = Integer.valueOf(clipManager.getClipIndexByTime(time_cur_f));
                    if (lastClipIndex != clipIndex) {
                        ArrayList<ClipEntity> tempClipList = clipManager.getMediaData()
                                .getClipList();
                        if (lastClipIndex >= 0
                                && (tempClipList.size() - 1) >= lastClipIndex
                                && clipIndex >= 0
                                && (tempClipList.size() - 1) >= clipIndex) {
                            ClipEntity lastClip = tempClipList
                                    .get(lastClipIndex);
                            ClipEntity currentClip = tempClipList.get(clipIndex);
                            // 视频切换到图片
                            if (lastClip.type == MediaType.Video
                                    && currentClip.type == MediaType.Image) {
                                player.stopPlayback();
                                player.resetVideoPath();
                            }
                            // 图片切换到图片
                            else if (lastClip.type == MediaType.Image
                                    && currentClip.type == MediaType.Image) {
                                player.resetVideoPath();
                            }
                        }
                        lastClipIndex = clipIndex;
                    }
                    break;

                case 26:
                    Bundle bundle = msg.getData();
                    boolean fromSeek = bundle.getBoolean("state");
                    // Re-seeks the prepared video from the player's current render time; the state
                    // flag read above does not affect this.
                    seekAfterPrepared(player.getRenderTime());

                    break;
                case 0:
                    // Resets the play state, rewinds the audio to 0 and shows the preview button;
                    // if a new segment was being placed, that placement is confirmed as on the
                    // confirm button and logged.
                    player.resetPlayState();
                    if (audioService != null) {
                        audioService.seekAudio2(0, false);
                    }
                    previewButton.setVisibility(View.VISIBLE);
                    if (timelineView.fixedSoundMode) {
                        timelineView.fixedSoundMode = false;
                        if (currentSound != null) {
                            timelineView.invalidate();
                            updateSoundControls(currentSound);
                        }
                        Message musicMsg = new Message();
                        musicMsg.what = 44;
                        if (mainHandler != null)
                            mainHandler.sendMessage(musicMsg);
                        invalidateOptionsMenu();
                        AnalyticsEvents.logEvent(ConfigMusicActivity.this, "MULTI_MUSIC_STOP_CLICK_CONFIRM");
                    }

                    break;

                case 44:
                    // Pushes the database's current sound data into the manager on the main
                    // thread, guarded by refreshing.
                    if (!refreshing && clipManager != null) {
                        refreshing = true;
                        clipManager.updateSoundData(mediaDatabase);
                        refreshing = false;
                    }
                    break;
            }
        }
    }


    /**
     * Needs a segment, the database, the manager and the player; otherwise it returns without
     * changes. The timeline's placement mode is set before addSoundEntity, and the cursor is moved
     * to the render time, for example 3.2 s as 3200 ms.
     */
    public void insertNewSound(SoundEntity newSound) {
        if (newSound == null)
            return;
        if ((mediaDatabase == null))
            return;
        if (clipManager == null || player == null)
            return;

        timelineView.fixedSoundMode = true; //指示插入新音乐模式
        currentSound = null; //置null
        timelineView.setCurSoundEntity(null);

        timelineView.setMediaDatabase(mediaDatabase);
        int timelineMsec = (int) (player.getRenderTime() * 1000);
        timelineView.setTimelineByMsec(timelineMsec); //设置时间轴当前时间
        // On success playback starts so the new segment is heard from its start, the confirm
        // button is enabled, and the menu refresh hides the tick.
        if (timelineView.addSoundEntity(newSound, null)) {
            seekTimeText.setText(SystemUtility.getTimeMinSecFormt(newSound.gVideoStartTime));
            if (audioService != null)
                audioService.setSoundClips(mediaDatabase.getSoundList());
            soundChanged = true; //有音乐状态改变

            currentSound = timelineView.selectSoundAtCursor(false);
            updateSoundControls(currentSound);

            if (!player.isRenderActive()) {
                togglePlayback(false);
            } else {
                previewButton.setVisibility(View.GONE);
            }
            confirmMusicButton.setEnabled(true);
            invalidateOptionsMenu();
        } else {
            // When there is no room, placement mode is undone, a toast is shown, and the duration,
            // cursor and every segment's bounds are logged, for example "dura=12500 -
            // cur=3200{g0=0-g1=4000 | }".
            timelineView.fixedSoundMode = false;
            ToastManager.showResource(R.string.timeline_not_space);


            String str = "dura=" + totalDurationMs + " - cur=" + timelineView.getMsecForTimeline() + "{";
            for (int i = 0; i < mediaDatabase.getSoundList().size(); i++) {
                SoundEntity tmpS = mediaDatabase.getSoundList().get(i);
                str += "g0=" + tmpS.gVideoStartTime + "-g1=" + tmpS.gVideoEndTime + " | ";
            }
            str += "}";
            System.out.println("====" + str);
            AnalyticsEvents.logEventWithValue(this, "CONFIG_MUSIC_NO_SPACE_NEW", str);
        }
    }


    /**
     * @Title: showPreciseTimeTip
     * @Description: 显示精确时间设置提示
     */
    private void showPreciseTimeTip() {
        // Shown at most once per activity instance, only when Prefs allows it, after
        // popup_delay_time milliseconds, and only if the activity is still focused and not
        // finishing at that moment.
        if (popupShown)
            return;
        popupShown = true;
        if (Prefs.shouldShowFastSettingTip(this)) { // 判断此气泡是否需要显示
            int time = getResources().getInteger(
                    R.integer.popup_delay_time);
            eventHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing() && windowFocused) {
                        TipsPopupHelper.showTipsBelow(
                                ConfigMusicActivity.this, durationButton,
                                R.string.set_precise_time, 0, 5,
                                3, null);
                    }
                }
            }, time);
        }
    }

    /**
     * @param soundCur 当前选中的音乐片段
     * @description 编辑面板状态修改函数 根据当前时间轴选择的音乐片段刷新编辑面板状态
     */
    private void updateSoundControls(SoundEntity soundCur) {
        // Stores the given segment as current and picks one of three panels: placement shows
        // confirm, no segment shows add (enabling it on first use), and a segment shows delete
        // plus, unless the cursor was dragged outside, volume and duration.
        currentSound = soundCur;
        if (timelineView.fixedSoundMode || soundCur == null) {
            if (timelineView.fixedSoundMode) {
                // 新增音乐效果面板
                addMusicButton.setVisibility(View.GONE);
                confirmMusicButton.setVisibility(View.VISIBLE);
            } else {
                addMusicButton.setVisibility(View.VISIBLE);
                confirmMusicButton.setVisibility(View.GONE);
                if (!addMusicButton.isEnabled()) {
                    addMusicButton.setEnabled(true);
                }
            }
            deleteMusicButton.setVisibility(View.GONE);
            volumeSeekLayout.setVisibility(View.GONE);
            durationButton.setVisibility(View.GONE);
        } else {
            // 音乐编辑项存在
            addMusicButton.setVisibility(View.GONE);
            deleteMusicButton.setVisibility(View.VISIBLE);
            confirmMusicButton.setVisibility(View.GONE);
            if (dragOutOfTimeline) {
                // 时间线在片段外边
                volumeSeekLayout.setVisibility(View.GONE);
                durationButton.setVisibility(View.GONE);
            } else {
                volumeSeekLayout.setVisibility(View.VISIBLE);
                durationButton.setVisibility(View.VISIBLE);
            }

            // The bar's value is the video share and the rest is music: 30 gives 30% video and 70%
            // music. Changing the progress here calls onProgressChanged with fromUser false.
            volumeSeek.setProgress(soundCur.musicset_video);
            videoVolumeText.setText(soundCur.musicset_video + "%");
            musicVolumeText.setText((100 - soundCur.musicset_video) + "%");
            showPreciseTimeTip();
        }
    }

    //拖拽音乐片段的左/右手柄时触发，跳转到对应时间
    @Override
    public void onSoundHandleMoved(int barIndex, SoundEntity sound) {
        // Handle 0 is the start and any other index the end; the label and the render follow it,
        // for example a start of 2500 seeks to 2.5 s.
        float seconds = 0;
        if (barIndex == 0)
            seconds = sound.gVideoStartTime / 1000f;
        else
            seconds = sound.gVideoEndTime / 1000f;
        soundChanged = true;
        seekTimeText.setText(SystemUtility.getTimeMinSecFormt((int) (seconds * 1000)));
        seekToSeconds(seconds);
    }

    /**
     * Redraws the panel from the currentSound field.
     */
    @Override
    public void onSoundSelected(SoundEntity sound) {
        // 刷新编辑面板状态
        updateSoundControls(currentSound);
    }

    //松开左/右手柄以后，跳转到对应时间
    @Override
    public void onSoundHandleReleased(int barIndex, SoundEntity sound) {
        // For the start handle of the first segment in the list over a video clip, the start is
        // taken from the real playing position: a pin position of 1500 with a clip start of 4.0 s
        // and a trim start of 1.0 s gives 1500 + 3000 = 4500 ms.
        if (player == null)
            return;

        float f;
        if (barIndex == 0) {
            int newClipIndex = seekToSeconds(sound.gVideoStartTime / 1000f);
            ClipEntity clip = clipManager.getClip(newClipIndex);
            if (clip != null) {
                if (clip.type == MediaType.Video) {
                    if (mediaDatabase.getSoundList().indexOf(sound) == 0) {
                        int curPlayingTime = MediaPin.getCurrentPositionStatic();
                        Logger.info("Music", "ConfigMusicActivity onTouchThumbUp " + "curPlayingTime:" + curPlayingTime + " render_time:" + player.getRenderTime() * 1000);
                        int render_time = curPlayingTime + (int) ((clip.gVideoClipStartTime - clip.trimStartTime) * 1000);
                        Logger.info("Music", "ConfigMusicActivity onTouchThumbUp " + "render_time:" + render_time);
                        // The start is kept 500 ms before the segment's end if it reached it, and
                        // anything at or below 20 ms snaps to 0.
                        render_time = render_time >= sound.gVideoEndTime ? (sound.gVideoEndTime - 500) : render_time;
                        render_time = render_time <= 20 ? 0 : render_time;
                        player.seekRender(render_time / 1000f);
                        sound.gVideoStartTime = (int) render_time;
                        seekToSeconds(render_time / 1000f);
                    }
                }
            }
            f = sound.gVideoStartTime / 1000f;
        } else {
            f = sound.gVideoEndTime / 1000f;
            seekToSeconds(f);
        }

        // The audio service gets the edited list and seeks to the released handle's time, playing
        // only if the render is running.
        if (audioService != null) {
            audioService.setSoundClips(mediaDatabase.getSoundList());
            // 拖动音乐开始点顺序播放
            audioService.seekAudio2((int) (f * 1000), player.isRenderActive());
        }

        // 编辑完成将精确设置按钮展示
        durationButton.setVisibility(View.VISIBLE);
        showPreciseTimeTip();
        //调整时间轴至实际的时间戳
        timelineView.setTimelineByMsec((int) (f * 1000));
        seekTimeText.setText(SystemUtility.getTimeMinSecFormt((int) (f * 1000)));
    }

    /**
     * Remembers whether playback was running; if so the render, every pin and the audio service
     * are paused so onResume can restart them.
     */
    @Override
    protected void onPause() {
        super.onPause();
        windowFocused = false;
        AnalyticsEvents.stop(this);
        if (player != null && player.isRenderActive()) {
            resumePlayback = true;
            //暂停视频
            player.resumeRender();
            player.pauseAllPins();

            pauseAudioPlayback();
        } else {
            resumePlayback = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsEvents.start(this);
        // Playback restarts 800 ms after resume, if it was running when paused.
        if (resumePlayback) {
            resumePlayback = false;
            if (mainHandler != null) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        player.togglePlay();
                        startAudioPlayback();
                        previewButton.setVisibility(View.GONE);
                    }
                }, 800);
            }
        }
        if (player != null) {
            // onResume sets the player's background-paused flag to true and onStop sets it back to
            // false.
            player.setBackgroundPaused(true);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.info("ConfigMusicActivity", "xxw onSaveInstanceState===>");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.info(TAG, "ConfigMusicActivity stopped");
        if (player != null) {
            player.setBackgroundPaused(false);
            // When FxConfig.disableB is set and a render view exists, the render thread's surface
            // is cleared on stop.
            if (true == FxConfig.disableB
                    && player.getRenderView() != null) {
                HLRenderThread.clearSurface();
            }
        }
    }

    @Override
    public void onDestroy() {
        // The timeline's bitmaps are recycled before super.onDestroy. Clearing both handlers
        // removes pending delayed work, such as the 800 ms resume, the pending insert and the tip,
        // which would otherwise run after destruction.
        if (timelineView != null) {
            timelineView.recycleBitmaps();
        }
        super.onDestroy();
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }

        if (eventHandler != null) {
            eventHandler.removeCallbacksAndMessages(null);
            eventHandler = null;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // 100 is clamped to 99, and setProgress calls this method again with 99, so the music
        // share never drops below 1%: 100 gives 99% video and 1% music.
        if (progress == 100) {
            progress = progress - 1;
            volumeSeek.setProgress(progress);
        }

        int mp = 100 - progress;
        videoVolumeText.setText(progress + "%");
        musicVolumeText.setText(mp + "%");

        // With FxConfig.enableM2 only user drags change the current segment. Otherwise each music
        // and voice segment takes the value, including changes made through setProgress.
        if (FxConfig.enableM2) {
            if (fromUser) {
                boolean isVideosMute = mediaDatabase.isVideosMute;
                if (currentSound != null) {
                    currentSound.musicset_video = progress;
                    currentSound.musicset_video_tmp = progress;
                }
            }
        } else {
            ArrayList<SoundEntity> sound = mediaDatabase.getSoundList();
            if (sound != null) {
                int size = sound.size();
                for (int i = 0; i < size; i++) {
                    SoundEntity soundEntity = sound.get(i);
                    if (soundEntity != null) {
                        soundEntity.musicset_video = progress;
                    }
                }
            }
            List<SoundEntity> voice = mediaDatabase.getVoiceList();
            if (voice != null) {
                int size = voice.size();
                for (int i = 0; i < size; i++) {
                    SoundEntity soundEntity = voice.get(i);
                    if (soundEntity != null) {
                        soundEntity.musicset_video = progress;
                    }
                }
            }

        }
        if (audioService != null) {
            // The audio service's volume is the music share on both channels: progress 30 gives mp
            // 70 and a volume of 0.7.
            float video = ((float) mp) / 100;
            audioService.setVolume(video, video);
        }
        // A user drag to 0 shows the mute tip, and any user drag sets isVideosMuteAdjustVolume on
        // the database.
        if (fromUser) {
            if (progress == 0) {
                ToastManager.showResource(R.string.video_mute_tip);
            }
            mediaDatabase.isVideosMuteAdjustVolume = true;
        }
        // Each change, from the user or not, sends message 44 so the manager picks up the new
        // volumes.
        Message msg = new Message();
        msg.what = 44;
        mainHandler.sendMessage(msg);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    // 退出时询问是否保存
    private void showExitDialog() {
        // Confirming saves through exitEditor(true) and declining discards through
        // exitEditor(false); a key press only closes the dialog.
        DialogUtils.showConfirmDialog(this, "",
                getString(R.string.save_operation), false,
                false, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        exitEditor(true);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        exitEditor(false);
                    }
                }, new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        dialog.dismiss();
                        return false;
                    }
                }, true);

    }
    /**
     * @param menu menu
     * @Description 创建确认菜单
     * "确认"进入下一步
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_config_editor_activity, menu);
        return true;
    }


    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // The tick is hidden during placement; the calls to invalidateOptionsMenu after each mode
        // change run this again.
        if (timelineView.fixedSoundMode) {
            menu.findItem(R.id.action_next_tick).setVisible(false);
        } else {
            menu.findItem(R.id.action_next_tick).setVisible(true);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The back button on action bar
     * "确认"进入下一步
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's cross goes through onBackPressed, so it handles placement and the save
        // prompt the same way as the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_next_tick) {
            // The tick is ignored during placement, so a segment must be confirmed before the
            // editor can be left with a save.
            if (timelineView.fixedSoundMode) {
                return true;
            } else {
                exitEditor(true);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The preview is built only on the first focus. needsInit is set after rebuildPreview
        // returns but before its queued message 8 is handled, so that message loads the data.
        windowFocused = true;
        if (firstFocus) {
            firstFocus = false;
            rebuildPreview();
            needsInit = true;

            // Posted after the messages and runnable queued by rebuildPreview: it seeks the video
            // source to renderTime (as seekToSeconds does), scrolls the timeline, selects the
            // segment there, and inserts a segment left by onActivityResult 800 ms later.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MediaClip newClip = mediaDatabase.getClip(clipIndex);
                    if (newClip != null) {
                        if (newClip.mediaType == VideoEditData.VIDEO_TYPE) {
                            float startTime = clipManager.getClipStartTimeAt(clipIndex);
                            int msec = (int) ((renderTime - startTime) * 1000);
                            player.seekTo(newClip.getTrimStartTime() + msec);
                        }
                    }
                    timelineView.scrollToMsec((int) (renderTime * 1000), false);
                    seekTimeText.setText(SystemUtility.getTimeMinSecFormt((int) (renderTime * 1000)));

                    currentSound = timelineView.selectSoundAtCursor(false);
                    updateSoundControls(currentSound);
                    if (pendingSound != null) {
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                insertNewSound(pendingSound);
                                pendingSound = null;
                            }
                        }, 800);
                    }
                }
            });
        }
    }


    /**
     * 播放/暂停视频
     *
     * @param ifPause true 暂停，false 播放
     */
    private void togglePlayback(boolean ifPause) {

        // Pausing stops the audio before the render and reselects the segment at the cursor.
        // Playing hides the controls, reloads the timeline's clips, starts the audio (binding the
        // service if needed) and the render, then sets the render start time to -1.
        if (ifPause) {
            pauseAudioPlayback();
            player.resumeRender();
            previewButton.setVisibility(View.VISIBLE);
            //时间轴选择
            currentSound = timelineView.selectSoundAtCursor(true);
            updateSoundControls(currentSound);
        } else {
            previewButton.setVisibility(View.GONE);
            durationButton.setVisibility(View.GONE);
            timelineView.loadClips();
            startAudioPlayback();
            player.togglePlay();
            if (player.getRenderStartTime() != -1) {
                player.setRenderStartTime(-1);
            }

        }
    }

    private void startAudioPlayback() {
        // When the service is not bound yet, only a bind is requested; onServiceConnected then
        // starts the playback itself.
        synchronized (this) {
            if (audioService != null) {
                audioService.startPlayback();
                audioService.setView(player);
            } else {
                //重绑定
                bindAudioService();
            }
        }
    }

    private void pauseAudioPlayback() {
        synchronized (this) {
            if (audioService != null) {
                audioService.pausePlayback();
            }
        }
    }

    /**
     * Set by onPause when it paused a running render, and consumed by onResume.
     */
    boolean resumePlayback = false;
    private SoundEntity pendingSound = null; //存放待处理的音乐，等待播放器准备好后再插入
    /**
     * Lets message 8 load data only once the first focus has built the preview.
     */
    private boolean needsInit = false;
    /**
     * Makes onWindowFocusChanged build the preview only once.
     */
    boolean firstFocus = true;


    //弹出精确设置对话框
    private void showDurationSelector() {
        // Needs a current segment and a paused player; while playing, a toast is shown instead of
        // the dialog.
        if (player == null || clipManager == null)
            return;

        if (currentSound == null)
            return;

        if (player.isRenderActive()) {
            //如果在播放状态，则忽略
            ToastManager.showResource(R.string.voice_info1);
            return;
        }
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's tag holds the chosen start at index 0 and end at index 1. If both
                // differ from the segment, both are written and the timeline scrolls to the start;
                // if only the end differs, it scrolls to the end; if only the start differs, to
                // the start; if neither differs, nothing happens.
                int[] a = (int[]) v.getTag();
                if (currentSound == null)
                    return;
                if (a[1] != currentSound.gVideoEndTime && a[0] != currentSound.gVideoStartTime) {
                    currentSound.gVideoEndTime = a[1];
                    currentSound.gVideoStartTime = a[0];
                    timelineView.scrollToMsec(currentSound.gVideoStartTime, true);
                    sendFastSettingEvent();
                } else if (a[1] != currentSound.gVideoEndTime) {
                    currentSound.gVideoEndTime = a[1];
                    timelineView.scrollToMsec(currentSound.gVideoEndTime, true);
                    sendFastSettingEvent();
                } else if (a[0] != currentSound.gVideoStartTime) {
                    currentSound.gVideoStartTime = a[0];
                    timelineView.scrollToMsec(currentSound.gVideoStartTime, true);
                    sendFastSettingEvent();
                }
            }
        };
        // The allowed range comes from the timeline, and the shown end is capped at the project
        // length: an end of 13000 with a total of 12500 appears as 12500.
        int[] btn = timelineView.getSoundBounds(currentSound);
        int cursor = (int) (player.getRenderTime() * 1000);
        // 片段结束时间不能超过总时长
        int totalDuration = (int) (clipManager.getMediaData().getTotalDuration() * 1000);
        int start = btn[0];
        int end = btn[1];
        int cur_start = currentSound.gVideoStartTime;
        int cur_end = currentSound.gVideoEndTime;
        int duration = totalDuration;
        DialogUtils.showDurationInputDialog(ConfigMusicActivity.this
                , listener, null, cursor, start, end,
                cur_start, (cur_end > duration ? duration : cur_end), false, currentSound.duration, 6);

    }

    /**
     * 服务连接
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        // On connect the service gets the sound list, starts playing and is tied to the player,
        // which completes the startAudioPlayback that requested the bind.
        @Override
        public void onServiceConnected(ComponentName classname, IBinder service) {
            Logger.info(TAG, "onServiceConnected =============绑定成功============");
            audioService = ((AudioClipService.AudioClipBinder) service).getService();
            if (audioService != null) {
                // 设置播放的音乐片段
                audioService.setSoundClips(mediaDatabase.getSoundList());
                Logger.info(TAG, "onServiceConnected====>" + timelineView.getMsecForTimeline());

                audioService.startPlayback();
                audioService.setView(player);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName classname) {
            audioService = null;
            Logger.info(TAG, "onServiceDisconnected=============断开绑定============");
        }
    };

    /**
     * @Title bindAudioService
     * @Description 绑定播放服务
     */
    private void bindAudioService() {
        // Binding is skipped when already connected; BIND_AUTO_CREATE creates the service if it is
        // not running.
        if (audioService != null)
            return;
        Intent serviceIntent = new Intent(this, AudioClipService.class);
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    //解除绑定
    private void unbindAudioService() {
        // Does nothing when never connected. The field is cleared before unbindService, and an
        // exception from stopping or unbinding is only printed.
        if (audioService == null)
            return;

        try {
            audioService.stopPlayback();
            audioService = null;
            unbindService(serviceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送音乐精确设置事件统计
     */
    private void sendFastSettingEvent() {
        // Logs one analytics event with an empty JSON payload each time the precise dialog changes
        // a bound.
        AnalyticsUtil.trackEvent(
                "使用FastSetting",
                new JSONObject());
    }

    /**
     * 手指拖动时间线时
     * 指定播放最新时间线时间
     *
     * @param curTimeMs 时间线时间（毫秒）
     */
    private void seekToTimelineMsec(int curTimeMs) {
        // Only while paused and once the total duration is known. A position equal to the total
        // backs off one millisecond, for example 12500 to 12.499 s, and the render start time is
        // set to -1.
        if (player == null || clipManager == null)
            return;
        if (player.isRenderActive()) {
            // 播放中则忽略
        } else {
            int msec = curTimeMs;
            if (totalDurationMs == 0)
                return;
            if (msec == totalDurationMs) {
                msec = msec - 1;
            }
            float deltaTime = ((float) msec) / 1000;

            player.seekRender(deltaTime);
            if (player.getRenderStartTime() != -1) {
                player.setRenderStartTime(-1);
            }

            ArrayList<ClipEntity> clipEntities = clipManager.getMediaData().getClipList();
            if (clipEntities != null) {
                int clipIndex = clipManager.getClipIndexByTime(deltaTime);
                ClipEntity tmpClip = clipEntities.get(clipIndex);
                // For a video clip the timeline time is converted to a source time: 7.0 s in a
                // clip starting at 5.0 s with a trim start of 1.5 s gives 3.5 s, so the video
                // seeks to 3500; a negative result is not sought.
                if (tmpClip.type == MediaType.Video) {
                    deltaTime = deltaTime - tmpClip.gVideoClipStartTime + tmpClip.trimStartTime;
                    if (deltaTime >= 0) {
                        player.seekTo((int) (deltaTime * 1000));
                    }
                }
            }

        }
    }

    /**
     * 视频准备好后 seek 到正确的时间戳
     *
     */
    private void seekAfterPrepared(final float value) {
        // The value only picks the clip; the seek itself uses the player's current render time.
        // Image clips return before resumeAllPins. A video seeks only when more than 0.1 s into
        // its source, plus 10 ms: 2.35 s seeks to 2360.
        if (player == null) {
            return;
        }
        if (clipManager == null) {
            return;
        }

        final int tmp_cur_clip_index = clipManager.getClipIndexByTime(value);

        ArrayList<ClipEntity> clipEntities = clipManager.getMediaData().getClipList();
        if (clipEntities != null) {
            Logger.info("ClearVideoPath", "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:"
                    + tmp_cur_clip_index);
            ClipEntity tmpClip = clipEntities.get(tmp_cur_clip_index);
            if (tmpClip.type == MediaType.Image) {
                return;
            }
            final float seekTime = player.getRenderTime() - tmpClip.gVideoClipStartTime +
                    tmpClip.trimStartTime;
            Logger.info(TAG, "prepared===" + player.getRenderTime() + "===" + tmpClip
                    .gVideoClipStartTime + "===" + tmpClip.trimStartTime);
            if (seekTime > 0.1) {
                if (mainHandler != null) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Logger.info("Seek", "seekVideo EditorActivity.EditorActivityStatesEntity"
                                    + ".FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                            player.seekTo((int) (seekTime * 1000) + 10);
                        }
                    }, 0);
                }
            }
            // Both runnables are posted with zero delay, so they run after the current message and
            // in the order posted, the seek before the pins resume.
            if (mainHandler != null) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (player == null) {
                            return;
                        }
                        player.resumeAllPins();
                    }
                }, 0);
            }
        }
    }

    // 时间轴滚动时更新时间、跳转视频并记录是否拖出片段
    @Override
    public void onTimelineChanged(int currentMsec) {
        // Converts the timeline position to milliseconds, marks the player as seek-moving
        // (onPlaybackSeek clears it 200 ms later) and seeks while paused.
        int msec = timelineView.timelineToMsec((float) currentMsec);
        Logger.info(TAG, "================>" + msec);
        seekTimeText.setText("" + SystemUtility.getTimeMinSecFormt(msec));
        if (player != null) {
            player.setSeekMoving(true);
        }
        seekToTimelineMsec(msec);
        // dragOutOfTimeline is set when no segment lies at the position or the cursor is outside
        // the current segment's start and end; it is not cleared here.
        if (timelineView.decodeFrameBitmap(msec) == null) {
            dragOutOfTimeline = true;
        }
        if (currentSound != null
                && (msec > currentSound.gVideoEndTime || msec < currentSound.gVideoStartTime)) {
            dragOutOfTimeline = true;
        }
        Logger.info("isDragOutTimenline", "================>" + dragOutOfTimeline);
    }
}
