/*
 * Lets the user choose a colour filter for each clip of a project handed over by the editor
 * screen, and previews the result in a render view while background music, voiceover and
 * sound-effect services play along. onCreate reads the intent extras and builds the views. The
 * first window-focus event sizes the preview and creates the player. After that, most playback
 * state passes through a Handler whose message codes (time update, drag seek, clip click, data
 * reset, filter applied) steer the player, the clip highlight and the services. Filter choices are
 * written into the MediaClip entries of the MediaDatabase, either for the selected clip from the
 * filter strip or for every clip through a dialog. On leaving, the clip list is either restored
 * from a deep copy taken at entry or kept, the append clips stripped at entry are put back, and
 * the database is returned as the activity result.
 */
package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.EditorDataManager;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.ThemeFilterAdapter;
import com.obsavel.videoeditor.common.FxManager;
import com.obsavel.videoeditor.entity.ClipEntity;
import com.obsavel.videoeditor.entity.FxFilterEntity;
import com.obsavel.videoeditor.entity.SimpleInf;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.AdaptiveDialog;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.Prefs;
import com.obsavel.videoeditor.tool.ToastManager;
import com.obsavel.videoeditor.tool.TipsPopupHelper;
import com.obsavel.videoeditor.util.DialogUtils;
import com.obsavel.videoeditor.util.SerializeUtil;
import com.obsavel.videoeditor.util.SystemRuntimeInfo;
import com.obsavel.videoeditor.view.HorizontalListView;
import com.obsavel.videoeditor.view.StoryBoardView;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;

import app.render.RenderView;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaType;

import java.util.ArrayList;
import java.util.List;

import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.VideoEditData;

/**
 * The activity serves as the click listener of the storyboard clip grid and as the storyboard's
 * move listener. The lint suppression covers the inner PlaybackHandler, which keeps an implicit
 * reference to the activity.
 */
@SuppressLint("HandlerLeak")
public class ConfigFilterActivity extends BaseActivity implements AdapterView.OnItemClickListener, StoryBoardView.DeleteClipListener,
        StoryBoardView.MoveListener {

    /**
     * Same object as this, set at the start of onCreate; used for service intents, analytics
     * events and string lookups in the auto dialog.
     */
    private Context context;

    /**
     * Size given to the render view, computed once in onWindowFocusChanged from glWidth and
     * glHeight, scaled down to fit the height left over by the other views.
     */
    public int previewWidth = 0;
    public int previewHeight = 0;
    /**
     * Display width in pixels, measured in onCreate; later used as the width of the preview
     * container.
     */
    public static int screenWidth;
    /**
     * GLsurfaceview的宽
     */
    public static int glWidth;
    /**
     * GLsurfaceview的高
     */
    public static int glHeight;

    /**
     * Clip that single-filter changes apply to; set from the intent index, storyboard clicks and
     * selectClip, with the database's current clip as a fallback where it is read.
     */
    private MediaClip currentClip;

    private FrameLayout previewContainer;//预览图片的黑色区域
    private RenderView previewPlayer;
    private Button previewButton;//预览按钮

    private RelativeLayout glViewContainer;//预览区域

    /**
     * Rebuilt by recreatePlayer on every call; the handler drops every message while this or
     * previewPlayer is null.
     */
    private EditorDataManager fxPlayController;
    private Handler handler;

    /**
     * Index of the clip the player is currently on; -1 means none has been matched yet, and the
     * seek cases then recompute it from the render time.
     */
    int currentClipIndex = -1;
    /**
     * Set by onPause when the preview was playing, so onResume restarts it.
     */
    boolean resumeOnShow = false;
    /**
     * Current preview time in seconds, updated by handler messages or read back from the player
     * after a seek.
     */
    float fxPlayTime = 0.0F;
    /**
     * The video-prepared case compares this with fxPlayTime to skip a repeated prepare at the same
     * time.
     */
    float lastPlayTime = 0.0F;
    /**
     * Total preview length in seconds, used by the drag case to compare the drag position against
     * the whole length.
     */
    float totalTime = 0.0F;
    /**
     * Set at the end of initViews so the first onWindowFocusChanged lays out the preview and
     * creates the player exactly once.
     */
    boolean pendingLayout = false;
    /**
     * Start position in seconds from the intent; set to 0 when a head append clip is stripped, or
     * near the end when the clip index is clamped.
     */
    private float renderTime = 0.0f;
    private int playTimeMs;
    private StoryBoardView storyBoardView;
    /**
     * Copy of initialClipIndex after clamping in readIntentData.
     */
    private int clipPosition;
    /**
     * Clip index from the intent, clamped to the list; updated by storyboard clicks and used to
     * limit the player's export range to one clip.
     */
    private int initialClipIndex = 0;

    private MediaDatabase mediaDatabase;

    /**
     * Index of the clip just chosen by a message, either from its payload or mapped from the
     * current time.
     */
    private Integer selectedClipIndex;

    private Toolbar toolbar;
    private HorizontalListView fxListView;
    private ThemeFilterAdapter fxAdapter;
    Button autoFxButton;

    /**
     * Clips flagged isAppendClip are taken off the ends of the list on entry and added back in
     * finishEditing, so they are neither shown in the storyboard nor filtered here.
     */
    private MediaClip headAppendClip;
    private MediaClip tailAppendClip;

    /**
     * 音乐(声音剪辑)(背景音乐)播放服务
     */
    private AudioClipService audioService = null;
    /**
     * 音乐(声音剪辑)(配音)播放服务
     */
    private VoiceClipService voiceService = null;
    /**
     * 声音播放服务
     */
    private FxSoundService fxSoundService = null;

    /**
     * Deep copy of the clip list taken at entry; it replaces the list when the user leaves without
     * saving.
     */
    private ArrayList<MediaClip> originalClips = new ArrayList<MediaClip>();
    /**
     * Set by any filter choice or dialog action; decides whether the back key asks to save.
     */
    private Boolean hasChanges = false;
    /**
     * Keeps showTipPopups from queuing its tips more than once.
     */
    private boolean popupShown = false;

    /**
     * StoryBoardView 的高度
     */
    private int storyBoardHeight = 0;

    /**
     * Makes the first tap on the filter strip take effect even when it matches the clip's existing
     * filter index.
     */
    private boolean isFirstFxSelect = true;
    /**
     * Set by a storyboard click while the player's data is not locked; consumed by handler message
     * 40.
     */
    private boolean pendingSeek = false;
    /**
     * Set when a clip change needs the video to seek once its new source is prepared; the
     * video-prepared case clears it after posting the seek.
     */
    private boolean needSeekVideo = false;

    /**
     * On connect, passes the music volume and sound list, starts playback and attaches the render
     * view; the field goes null on disconnect so startAudioService binds again.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            audioService = ((AudioClipService.AudioClipBinder) binder).getService();
            if (audioService != null) {
                audioService.setVolume(mediaDatabase.f_music, mediaDatabase.f_music);
                audioService.setSoundClips(mediaDatabase.getSoundList());
                audioService.startPlayback();
                audioService.setView(previewPlayer);
            }
        }

        public void onServiceDisconnected(ComponentName arg0) {
            audioService = null;
        }
    };

    /**
     * Same pattern for the voiceover list; both channels use the project's f_music volume.
     */
    private ServiceConnection voiceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder binder) {
            voiceService = ((VoiceClipService.VoiceClipBinder) binder).getService();
            if (voiceService != null) {
                voiceService.setVolume(mediaDatabase.f_music, mediaDatabase.f_music);
                voiceService.setClips(mediaDatabase.getVoiceList());
                voiceService.startPlay();
                voiceService.setRenderView(previewPlayer);
            }
        }

        public void onServiceDisconnected(ComponentName arg0) {
            voiceService = null;
        }
    };

    /**
     * Passes the current render time in milliseconds before starting (2.5 s gives 2500), so
     * effects begin at the preview's position; skipped when no player exists yet.
     */
    private ServiceConnection fxConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder binder) {
            fxSoundService = ((FxSoundService.FxSoundBinder) binder).getService();
            if (fxSoundService != null) {
                fxSoundService.setClips(mediaDatabase.getFxSoundEntityList());
                if (previewPlayer != null) {
                    fxSoundService.setRenderTime((int) (previewPlayer.getRenderTime() * 1000));
                }

                fxSoundService.startPlay();
                fxSoundService.setRenderView(previewPlayer);
            }
        }

        public void onServiceDisconnected(ComponentName arg0) {
            fxSoundService = null;
        }

    };
    /**
     * GL surface size from the editor intent, 0 when absent; onCreate copies it into the static
     * glWidth and glHeight.
     */
    private int editorGlWidth = 0;
    private int editorGlHeight = 0;

    /**
     * 取消绑定音乐(配音)播放服务
     */
    private synchronized void unbindVoiceService() {
        // Returns when nothing is bound; otherwise stops playback, clears the field so a later
        // start binds afresh, then unbinds. Exceptions are printed and swallowed.
        if (voiceService == null) {
            return;
        }
        try {
            voiceService.stopPlay();
            voiceService = null;
            unbindService(voiceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 暂定和显示预览按钮
     */
    private void pausePlaybackAndShowPreview() {
        // Puts the player into the same paused state that onPause and a tap on the preview area
        // use, then pauses the services and shows the play button so the user can restart.
        previewPlayer.resumeRender();
        previewPlayer.pauseAllPins();

        pauseServices();
        previewButton.setVisibility(View.VISIBLE);
    }

    /**
     * With unsaved filter changes the save dialog decides; otherwise the screen closes on the
     * discard path.
     */
    public void onBackPressed() {
        if (hasChanges) {
            showSaveDialog();
        } else {
            finishEditing(false);
        }
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("InlinedApi")
    public void onCreate(Bundle savedInstanceState) {
        // readIntentData must run before initViews, because initViews reads mediaDatabase's clip
        // list and initialClipIndex; the launching intent is therefore expected to carry the
        // serialized project.
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_conf_filter);

        readIntentData();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        initViews();
        glWidth = editorGlWidth;
        glHeight = editorGlHeight;

        int popup_delay_time = getResources().getInteger(R.integer.popup_delay_time);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu supplies the tick action that onOptionsItemSelected treats as save.
        getMenuInflater().inflate(R.menu.menu_config_editor_activity, menu);
        return true;
    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reacts only to the storyboard grid. While the preview is playing, clip changes are refused
     * with a toast. Otherwise it highlights the clip and sends message 6 with arg1 0, which the
     * handler treats as a user click: it resets the video source and moves the render to the clip
     * start.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.clipgridview) {
            if (previewPlayer != null && previewPlayer.isRenderActive()) {
                ToastManager.showResourceWithOptions(R.string.voice_info1, -1, Toast.LENGTH_SHORT);
                return;
            }

            currentClip = storyBoardView.getSortClipAdapter().getItem(position);
            if (currentClip == null) {
                return;
            }
            initialClipIndex = position;
            storyBoardView.getSortClipAdapter().setSelectedIndex(position);

            Message msg = new Message();
            msg.what = 6;
            msg.obj = position;
            msg.arg1 = 0;
            if (handler != null) {
                handler.sendMessage(msg);
            }

            // When the player's data is not locked, a seek is left pending for handler message 40.
            if (!previewPlayer.isDataInitLocked()) {
                pendingSeek = true;
            }
        }
    }

    /**
     * Sums the durations of the clips before clipIndex; for durations 3000, 5000 and 2000, index 2
     * gives 8000. The auto-filter caller divides the result by 1000, so it treats it as
     * milliseconds.
     */
    private int getDurationBeforeClip(int clipIndex) {
        if (clipIndex == 0) {
            return 0;
        } else {
            int sumBeforeDuration = 0;
            for (int i = 0; i < clipIndex; i++) {
                MediaClip mediaClip = mediaDatabase.getClip(i);
                sumBeforeDuration += mediaClip.duration;
            }

            return sumBeforeDuration;
        }
    }

    /**
     * No-op; initViews hides the storyboard's delete control.
     */
    @Override
    public void onClipAdded(MediaClip mediaClip) {

    }

    @Override
    public void onClipDeleted(MediaClip mediaClip) {

    }

    /**
     * After a drag reorder, renumbers the database's clip indexes and sends message 18. The bundle
     * carries both positions, but case 18 rebuilds the preview from the whole database.
     */
    public void onMove(int oldPosition, int newPosition) {
        if (mediaDatabase != null) {
            mediaDatabase.updateIndex();
        }
        Logger.debug("11111", "1111111111fromPosition  " + oldPosition + " toPosition  " + newPosition);

        Message updateMsg = new Message();
        Bundle updateData = new Bundle();
        updateMsg.what = 18;
        updateData.putInt("fromPosition", oldPosition);
        updateData.putInt("toPosition", newPosition);
        updateMsg.setData(updateData);

        // Update preview data
        if (handler != null) {
            handler.sendMessage(updateMsg);
        }
    }

    /**
     * No-op; the reorder is handled in onMove.
     */
    @Override
    public void onDragEnd() {

    }

    /**
     * Home behaves like back and may ask to save; the tick action saves and closes.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (item.getItemId() == R.id.action_next_tick) {
            finishEditing(true);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Pauses an active preview and its services and remembers to restart it; an already paused
     * preview stays paused on return.
     */
    protected void onPause() {
        super.onPause();

        AnalyticsEvents.stop(this);

        if ((previewPlayer != null) && (previewPlayer.isRenderActive())) {
            resumeOnShow = true;
            previewPlayer.resumeRender();
            previewPlayer.pauseAllPins();
            pauseServices();
        } else {
            resumeOnShow = false;
        }
    }

    /**
     * Restarts playback 800 ms after returning, only when onPause found it playing, by toggling
     * the player and hiding the play button; the services are not started on this path.
     */
    public void onResume() {
        super.onResume();
        AnalyticsEvents.start(this);
        if (resumeOnShow) {
            resumeOnShow = false;

            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        previewPlayer.togglePlay();
                        previewButton.setVisibility(View.GONE);
                    }
                }, 800L);
            }
        }
    }

    /**
     * Only writes runtime and log information.
     */
    public void onStop() {
        super.onStop();
        SystemRuntimeInfo.logRuntimeInfo("EditorActivity onStop before:");
        Logger.info("VIDEOEDIT", "EditorActivity onStop");
        Logger.info("ClearVideoPath", "EditorActivity.onStop");
        SystemRuntimeInfo.logRuntimeInfo("EditorActivity onStop after:");
    }

    /**
     * Runs its body only on the first call after initViews, by which time the strip, storyboard
     * and container have heights to measure.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (pendingLayout) {
            pendingLayout = false;
            float actionBarTitleHeight = 0;
            int statusBarHeight = 0;
            float glViewRlY = glViewContainer.getY();
            actionBarTitleHeight = getResources().getDimensionPixelSize(R.dimen.actionbar_title_height);
            statusBarHeight = getResources().getDimensionPixelSize(R.dimen.statusBarHeight);

            LinearLayout lb_clip_tools = (LinearLayout) findViewById(R.id.lb_clip_tools);
            // Height left for the preview, for example 1920 − 112 − 48 − 494 − 200 = 1066 px for
            // screen, action bar, status bar, storyboard and filter strip.
            int availableHeight = VideoEditorApplication.screenHeight - (int) actionBarTitleHeight - statusBarHeight
                    - storyBoardHeight - fxListView.getHeight();

            // Starts from the editor's GL size and, if too tall, keeps the aspect ratio: with
            // 1080×1350 and 1066 available, height becomes 1066 and width 1066 / 1350 × 1080 ≈
            // 852.
            previewWidth = glWidth;
            previewHeight = glHeight;

            if (previewHeight > availableHeight) {
                previewHeight = availableHeight;
                previewWidth = (int) ((float) previewHeight / glHeight * glWidth);
            }

            // The container takes the full screen width and all the available height, centred; the
            // render view inside it gets previewWidth by previewHeight.
            FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(screenWidth,
                    availableHeight);
            contentParams.gravity = Gravity.CENTER_HORIZONTAL;
            glViewContainer.setLayoutParams(contentParams);

            // Must follow the size calculation, because recreatePlayer sizes the render view and
            // the FxManager surface from previewWidth and previewHeight.
            recreatePlayer();


            // Posted so that it runs after the player is set up. For a video clip the video seeks
            // to trim start plus the offset of renderTime into the clip, for example 2000 + (7.5 −
            // 5.0) × 1000 = 4500.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        final MediaClip currentMediaClip = mediaDatabase.getClip(initialClipIndex);
                        if (null != currentMediaClip && currentMediaClip.mediaType == VideoEditData.VIDEO_TYPE) {
                            float start = fxPlayController.getClipStartTimeAt(initialClipIndex);
                            previewPlayer.seekTo(currentMediaClip.getTrimStartTime() + (int) ((renderTime - start) * 1000));
                        }
                    }
                });
            }

            // Tip popups are queued here, once, after the preview has been placed.
            showTipPopups();
        }
    }

    /**
     * Seeks each bound service to the render time in milliseconds and tells it whether the render
     * is running. Then state 0 starts all services, 1 pauses them, and any other value (callers
     * here pass -1) only seeks.
     */
    private synchronized void syncServicesState(int state) {
        if (audioService != null) {
            audioService.seekAudio2((int) (previewPlayer.getRenderTime() * 1000), previewPlayer.isRenderActive());
        }

        if (voiceService != null) {
            voiceService.seekAudio((int) (previewPlayer.getRenderTime() * 1000), previewPlayer.isRenderActive());
        }

        if (fxSoundService != null) {
            fxSoundService.seekAudio((int) (previewPlayer.getRenderTime() * 1000), previewPlayer.isRenderActive());
        }

        switch (state) {
            case 0:
                startAllServices();
                break;
            case 1:
                pauseServices();
                break;
        }
    }

    /**
     * Highlights the strip item that FxManager maps from the clip's filter id, falling back to the
     * database's current clip; expects that clip to carry a filter entity, and does nothing when
     * the strip is hidden.
     */
    private void selectFilterForClip(int clipIndex) {
        if (currentClip == null) {
            currentClip = mediaDatabase.getCurrentClip();
            if (currentClip == null) {
                return;
            }
        }

        if (fxListView != null && fxListView.getVisibility() == View.VISIBLE) {
            fxAdapter.setSelectedPosition(FxManager.getFxInfoInt(currentClip.fxFilterEntity.filterId, 0));
        }
    }

    /**
     * Creates the render view when none exists: initialises FxManager, builds the view with the
     * handler, sizes it and the FxManager surface, and makes it the only child of the container.
     * Both branches null fxPlayController, so the block below runs on every call.
     */
    private void recreatePlayer() {
        if (previewPlayer == null) {
            if (previewPlayer != null) {
                pausePlaybackAndShowPreview();

                glViewContainer.removeView(previewPlayer.getRenderView());
                previewPlayer.releaseBackground();
                previewPlayer = null;
            }

            FxManager.init();
            fxPlayController = null;
            previewPlayer = new RenderView(this, handler);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    previewWidth, previewHeight);
            previewPlayer.getRenderView().setLayoutParams(layoutParams);

            FxManager.setSurfaceSize(previewWidth, previewHeight);
            previewPlayer.getRenderView().setVisibility(View.VISIBLE);
            glViewContainer.removeAllViews();
            glViewContainer.addView(previewPlayer.getRenderView());
        } else {
            fxPlayController = null;
        }

        Logger.info("OpenGL",
                "changeGlViewSizeDynamic width:" + previewWidth + " height:" + glHeight);
        if (fxPlayController == null) {
            // Moves the render to renderTime and limits the export range to the single clip
            // [initialClipIndex, initialClipIndex + 1), for example 2 to 3.
            previewPlayer.seekRender(renderTime);
            previewPlayer.setExportRange(initialClipIndex, initialClipIndex + 1);
            // The handler ignores messages until this exists, so message 8, which loads the
            // database into the new controller, is sent only after it is assigned.
            fxPlayController = new EditorDataManager(this, previewPlayer, handler);

            Logger.info("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic");
            Message msg = new Message();
            msg.what = 8;
            if (handler != null) {
                handler.sendMessage(msg);
            }
        }

    }

    /**
     * Reads the project, the start time in seconds and the clip index. The last and then the first
     * clip are dropped when flagged as append clips: [A*, B, C, D*] becomes [B, C] with renderTime
     * reset to 0.
     */
    private void readIntentData() {
        Bundle data = getIntent().getExtras();
        Logger.debug("ConfigFilterActivity", "getIntentData....bundle:" + data);
        if (data != null) {
            Intent intent = getIntent();

            mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
            renderTime = intent.getFloatExtra("editorRenderTime", 0.0f);
            initialClipIndex = intent.getIntExtra("editorClipIndex", 0);

            ArrayList<MediaClip> mediaList = mediaDatabase.getClipArray();
            int size = mediaList.size() - 1;
            if (size >= 0) {
                tailAppendClip = mediaList.get(size);
                if (tailAppendClip.isAppendClip) {
                    mediaList.remove(size);
                } else {
                    tailAppendClip = null;
                }
            }

            if (mediaList.size() > 0) {
                headAppendClip = mediaList.get(0);
                if (headAppendClip.isAppendClip) {
                    mediaList.remove(0);
                    renderTime = 0.0f;
                } else {
                    headAppendClip = null;
                }
            }

            // Clamps an index past the end to the last clip and starts 100 ms before the end; with
            // 2 clips, index 5 and a total of 12000 ms this gives index 1 and 11.9 s.
            if (mediaList.size() > 0 && initialClipIndex >= mediaList.size()) {
                initialClipIndex = mediaList.size() - 1;
                renderTime = (mediaDatabase.getTotalDuration() - 100) / 1000.0f;
            }

            // run() is called directly, so the deep copy is made on the calling thread and
            // originalClips is complete before this method continues.
            new Thread() {
                @Override
                public void run() {
                    originalClips.addAll(SerializeUtil.deepCopyList(mediaDatabase.getClipArray()));
                }

            }.run();

            editorGlWidth = intent.getIntExtra("glWidthEditor", 0);
            editorGlHeight = intent.getIntExtra("glHeightEditor", 0);

            // clipPosition and currentClip come from the clamped index.
            clipPosition = initialClipIndex;
            Logger.debug("ConfigFilterActivity", "getIntentData....clipPosition:" + clipPosition);
            currentClip = mediaDatabase.getClip(clipPosition);
        }
    }

    /**
     * Builds and wires the views, then creates the handler; it must run after readIntentData,
     * since it reads mediaDatabase.
     */
    private void initViews() {
        storyBoardView = (StoryBoardView) findViewById(R.id.choose_storyboard_view_fx);
        // Storyboard height scales with the screen height as 494/1920, for example 1280 px gives
        // 494 × 1280 / 1920 = 329.
        storyBoardHeight = 494 * VideoEditorApplication.screenHeight / 1920;

        RelativeLayout.LayoutParams sortClipParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                storyBoardHeight);
        sortClipParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        storyBoardView.setAllowLayout(true);
        storyBoardView.setLayoutParams(sortClipParams);

        storyBoardView.setVisibility(View.VISIBLE);
        isFirstFxSelect = true;

        previewContainer = (FrameLayout) findViewById(R.id.conf_preview_container);
        previewButton = (Button) findViewById(R.id.conf_btn_preview);
        glViewContainer = (RelativeLayout) findViewById(R.id.conf_rl_fx_openglview);

        // One listener serves both the preview area and the play button; it branches on the view
        // id.
        PreviewClickListener onSelectClickListener = new PreviewClickListener();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.toolbox_fx));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_cross_white);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.color_toolbar));

        previewContainer.setOnClickListener(onSelectClickListener);
        previewButton.setOnClickListener(onSelectClickListener);

        storyBoardView.setBtnExpandVisible(View.VISIBLE);
        // The storyboard shows the clip list after the append clips have been removed, and starts
        // with initialClipIndex selected.
        storyBoardView.setData(mediaDatabase.getClipArray());
        storyBoardView.getSortClipGridView().smoothScrollToPosition(0);
        storyBoardView.getSortClipGridView().setOnItemClickListener(this);
        storyBoardView.setMoveListener(this);
        storyBoardView.getSortClipAdapter().setSelectMode(true);
        storyBoardView.getSortClipAdapter().setSelectedBackground(R.drawable.edit_clip_select_bg);
        storyBoardView.getSortClipAdapter().setShowDelete(false);
        storyBoardView.getSortClipAdapter().setSelectedIndex(initialClipIndex);

        storyBoardView.setTextBeforeVisible(View.GONE);

        fxListView = (HorizontalListView) findViewById(R.id.hlv_fx);
        // Tab 1 builds the 32 filter entries in FxManager order; a strip position is therefore a
        // filter order index.
        fxAdapter = new ThemeFilterAdapter(this, buildFilterList(1), true, 1);
        fxListView.setAdapter(fxAdapter);
        fxListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap is applied on the first selection, when there is no clip or filter yet, or
                // when the position differs from the clip's filter index; re-tapping the current
                // filter afterwards does nothing.
                if (isFirstFxSelect || currentClip == null || currentClip.fxFilterEntity == null || currentClip.fxFilterEntity.index != position) {
                    hasChanges = true;
                    isFirstFxSelect = false;
                    fxAdapter.setSelectedPosition(position);

                    String fxId = FxManager.getFxInfoString(FxManager.getFxIdByOrder(position), 3);
                    AnalyticsEvents.logEvent(context, fxId);

                    // Applies to the current clip only and is not an all-clips call, so the
                    // preview is refreshed through message 10.
                    applyFilterOperation(position, FxManager.SetValuesType.SET_ONE_SELECT_VALUES, false, true);
                }
            }
        });

        autoFxButton = (Button) findViewById(R.id.bt_autofx_editor_activity);
        autoFxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the display-name resource of the current clip's filter for the dialog
                // title and records that filter as the project's current value, which "apply to
                // all" then uses; currentClip and its filter entity must be non-null.
                int curValues = FxManager.getFxInfoInt(currentClip.fxFilterEntity.filterId, 2);
                mediaDatabase.setFX_CURRENT_VALUES(currentClip.fxFilterEntity.filterId);
                showAutoDialog(FxManager.AutoType.FX_AUTO, new AutoModeClickListener(FxManager.AutoType.FX_AUTO), curValues);
            }
        });

        // The handler is created here, before onWindowFocusChanged passes it to the new RenderView
        // and EditorDataManager.
        handler = new PlaybackHandler();
        pendingLayout = true;
    }

    /**
     * Pauses whichever services are bound; unbound ones are skipped.
     */
    private synchronized void pauseServices() {
        if (audioService != null) {
            audioService.pausePlayback();
        }

        if (voiceService != null) {
            voiceService.pausePlay();
        }

        if (fxSoundService != null) {
            fxSoundService.pausePlay();
        }
    }

    /**
     * Each tip is shown only when its preference allows it, after the resource-defined delay, and
     * is skipped if the activity is finishing when the timer fires.
     */
    private void showTipPopups() {
        if (!popupShown) {
            popupShown = true;

            if (Prefs.shouldShowGlobalSettingTip(this)) {
                int delayMillis = getResources().getInteger(R.integer.popup_delay_time);

                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                TipsPopupHelper.showTipsBelow(ConfigFilterActivity.this, autoFxButton, R.string.global_settings, 0, 5, 3, null);
                            }
                        }
                    }, delayMillis);
                }
            }

            if (Prefs.shouldShowSelectClipTip(this)) {
                storyBoardView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            TipsPopupHelper.showTipsAtLocationSafely(ConfigFilterActivity.this, storyBoardView, R.string.select_a_clip_to_edit, 0, 0, 0);
                        }
                    }
                }, getResources().getInteger(R.integer.popup_delay_time));
            }
        }
    }

    /**
     * The first button saves and closes, the second discards and closes; any key event dismisses
     * the dialog and returns false, so the key is still passed on.
     */
    private void showSaveDialog() {
        DialogUtils.showConfirmDialog(this,
                "",
                this.getString(R.string.save_operation),
                false,
                false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishEditing(true);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishEditing(false);
                    }
                },
                new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        dialog.dismiss();
                        return false;
                    }
                },
                true);
    }

    /**
     * 启动背景音乐服务
     */
    private synchronized void startAudioService() {
        // A bound service is restarted and reattached to the current player; otherwise binding
        // creates it, and audioConnection starts it once connected.
        if (audioService != null) {
            audioService.startPlayback();
            audioService.setView(previewPlayer);
        } else {
            Intent intent = new Intent(context, AudioClipService.class);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * 启动所有服务
     */
    private synchronized void startAllServices() {
        // Starts or binds music, voiceover and sound effects in that order.
        startAudioService();
        startVoiceService();
        startFxSoundService();
    }

    /**
     * Same start-or-bind pattern as the music service, using fxConnection.
     */
    private synchronized void startFxSoundService() {
        if (fxSoundService != null) {
            fxSoundService.startPlay();
            fxSoundService.setRenderView(previewPlayer);
        } else {
            Intent audioIntent = new Intent(this, FxSoundService.class);
            bindService(audioIntent, fxConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * 启动音乐(配音)服务
     */
    private synchronized void startVoiceService() {
        // Same start-or-bind pattern, using voiceConnection.
        if (voiceService != null) {
            voiceService.startPlay();
            voiceService.setRenderView(previewPlayer);
        } else {
            Intent intent = new Intent(context, VoiceClipService.class);
            bindService(intent, voiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * 取消绑定音乐(声音剪辑)(背景音乐)播放服务
     */
    private synchronized void unbindAudioService() {
        // Returns when nothing is bound; stops playback, clears the field, then unbinds, printing
        // and ignoring any exception.
        if (audioService == null) {
            return;
        }
        try {
            audioService.stopPlayback();
            audioService = null;
            unbindService(audioConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 取消绑定所有服务
     */
    private synchronized void unbindAllServices() {
        // Called from finishEditing so no service keeps playing after the screen closes.
        unbindAudioService();
        unbindVoiceService();
        unbindFxSoundService();
    }

    /**
     * Stops and unbinds only when bound; any exception is printed and ignored.
     */
    private synchronized void unbindFxSoundService() {
        try {
            if (fxSoundService != null) {
                fxSoundService.stopPlay();
                unbindService(fxConnection);
                fxSoundService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * For each strip position i, FxManager gives the filter id; its info slot 1 is used as the
     * drawable and slot 2 as the label string resource. Only tab 1 is populated; callers here pass
     * 1.
     */
    private List<SimpleInf> buildFilterList(int tabId) {
        int idValuesFx[] = null;
        int showValuesFx[] = null;
        if (tabId == 1) {
            idValuesFx = new int[32];
            showValuesFx = new int[32];
            for (int i = 0; i < idValuesFx.length; i++) {
                int fxIndex = FxManager.getFxIdByOrder(i);
                idValuesFx[i] = FxManager.getFxInfoInt(fxIndex, 1);
                showValuesFx[i] = FxManager.getFxInfoInt(fxIndex, 2);
            }
        }

        List<SimpleInf> infos = new ArrayList<SimpleInf>();
        for (int i = 0; i < idValuesFx.length; i++) {
            SimpleInf info = new SimpleInf();
            info.drawable = idValuesFx[i];
            info.text = getResources().getString(showValuesFx[i]);
            infos.add(info);
        }
        return infos;
    }

    /**
     * Created on the UI thread in initViews and passed to the player and the controller, so their
     * callbacks are handled here; every message is dropped while the player or controller is
     * missing.
     */
    private class PlaybackHandler extends Handler {

        private PlaybackHandler() {
        }

        public void handleMessage(Message message) {
            if ((ConfigFilterActivity.this.previewPlayer == null) || (ConfigFilterActivity.this.fxPlayController == null)) {

            } else {
                switch (message.what) {
                    // Rewinds to the start: pauses, clears the clip match, selects clip 0, seeks
                    // every service to 0 without playing, and resets the player.
                    case 0: {
                        // reset playback to the first clip
                        pausePlaybackAndShowPreview();

                        fxPlayTime = 0.0F;
                        currentClipIndex = -1;
                        storyBoardView.getSortClipAdapter().setSelectedIndex(0);
                        // Passing true skips selectClip's service sync, because the services are
                        // seeked to 0 just below.
                        selectClip(0, true);

                        if (audioService != null) {
                            audioService.seekAudio2(0, false);
                        }
                        if (voiceService != null) {
                            voiceService.seekAudio(0, false);
                        }
                        if (fxSoundService != null) {
                            fxSoundService.seekAudio(0, false);
                        }

                        previewPlayer.resetPlayState();
                        break;
                    }
                    // Payload is the total length in seconds as a Float.
                    case 4: {
                        // total time
                        Float total_time = (Float) message.obj;
                        totalTime = total_time;
                        break;
                    }
                    // Periodic time update: pushes the render time in milliseconds to the
                    // services, maps the time to a clip, and on a clip change moves the highlight
                    // and filter selection.
                    case 3: {
                        // FX_STATE_PLAY_UPDATE_CURRENT_TIME
                        Bundle data = message.getData();
                        fxPlayTime = data.getFloat("cur_time");
                        totalTime = data.getFloat("total_time");
                        if (previewPlayer == null) {
                            break;
                        }
                        playTimeMs = (int) (previewPlayer.getRenderTime() * 1000);
                        if (audioService != null) {
                            audioService.setCurrentTime(playTimeMs);
                        }
                        if (voiceService != null) {
                            voiceService.setRenderTime(playTimeMs);
                        }
                        if (fxSoundService != null) {
                            fxSoundService.setRenderTime(playTimeMs);
                        }
                        selectedClipIndex = fxPlayController.getClipIndexByTime(fxPlayTime);
                        fxPlayController.setSelectClipState(false);
                        if (currentClipIndex != selectedClipIndex) {
                            Logger.info("ClearVideoPath", "EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_UPDATE_CURRENT_TIME cur_clip_index:" + currentClipIndex + "index:" + selectedClipIndex + "fx_play_cur_time:" + fxPlayTime);
                            storyBoardView.getSortClipAdapter().setSelectedIndex(selectedClipIndex);
                            // On the first match (-1) selectClip is told to sync the services;
                            // later changes skip that.
                            if (currentClipIndex == -1) {
                                selectClip(selectedClipIndex, false);
                            } else {
                                selectClip(selectedClipIndex, true);
                            }
                            previewPlayer.setRenderStartTime(-1);

                            selectFilterForClip(-1);
                            ArrayList<ClipEntity> clips = fxPlayController.getMediaData()
                                    .getClipList();
                            // Both indexes are bounds-checked before reading the clip list; moving
                            // from a video clip to an image clip stops video playback and clears
                            // the video source.
                            if ((currentClipIndex >= 0) && (clips != null)
                                    && (clips.size() - 1 >= currentClipIndex) && (selectedClipIndex >= 0)
                                    && (clips.size() - 1 >= selectedClipIndex)) {
                                ClipEntity clipCur = clips.get(currentClipIndex);
                                ClipEntity clipNext = clips.get(selectedClipIndex);
                                if ((clipCur.type == MediaType.Video)
                                        && (clipNext.type == MediaType.Image)) {
                                    previewPlayer.stopPlayback();
                                    previewPlayer.resetVideoPath();
                                } else if ((clipCur.type == MediaType.Image)
                                        && (clipNext.type == MediaType.Video)) {
                                }
                            }
                            currentClipIndex = selectedClipIndex;
                        }
                        Logger.info("handler", "index:" + selectedClipIndex);
                        break;
                    }
                    // Video source prepared: returns from handleMessage when no seek is pending,
                    // the time has not moved since the last prepare and no refresh is requested.
                    case 26: {
                        // FX_STATE_PLAY_VIDEO_PREPARED
                        final boolean bNeedRefreshPlayImg = message.getData().getBoolean("state");
                        if (!needSeekVideo && (lastPlayTime == fxPlayTime)
                                && (!bNeedRefreshPlayImg)) {
                            Logger.info("Seek",
                                    "prepared: break; fx_play_cur_time:" + fxPlayTime);
                            return;
                        }

                        lastPlayTime = fxPlayTime;
                        final int tmp_cur_clip_index = fxPlayController
                                .getClipIndexByTime(previewPlayer.getRenderTime());
                        ArrayList<ClipEntity> clips = fxPlayController.getMediaData().getClipList();
                        Logger.info("ClearVideoPath",
                                "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:"
                                        + tmp_cur_clip_index);
                        if (clips != null) {
                            // The index comes from mapping the render time and is used without a
                            // range check; image clips need no seek and end the case here.
                            final ClipEntity clipCurVal = clips.get(tmp_cur_clip_index);
                            if (clipCurVal.type == MediaType.Image) {
                                return;
                            }

                            // Position inside the source file, for example 12.0 − 10.0 + 1.5 = 3.5
                            // s for time 12, clip start 10 and trim 1.5; the seek below adds 10
                            // ms, giving 3510.
                            final float localTimeFinal = fxPlayTime
                                    - clipCurVal.gVideoClipStartTime + clipCurVal.trimStartTime;
                            Logger.info("Seek",
                                    "prepared: fx_play_cur_time:" + fxPlayTime
                                            + " clipCur1.gVideoClipStartTime:"
                                            + clipCurVal.gVideoClipStartTime
                                            + " clipCur1.trimStartTime:"
                                            + clipCurVal.trimStartTime);
                            Logger.info("Seek",
                                    "prepared: local_time:" + localTimeFinal + " needSeekVideo:"
                                            + needSeekVideo);

                            // Seeks only for trimmed clips or when a seek is pending, and then
                            // only past 0.1 s unless pending; the pending flag is cleared either
                            // way, and the pins are resumed afterwards.
                            if ((clipCurVal.trimStartTime > 0.0F) || (needSeekVideo)) {
                                if (((localTimeFinal > 0.1D) || (needSeekVideo))
                                        && (ConfigFilterActivity.this.handler != null)) {
                                    handler.postDelayed(
                                            new Runnable() {
                                                public void run() {
                                                    Logger.info("Seek",
                                                            "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                                                    if (ConfigFilterActivity.this.previewPlayer == null) {
                                                        return;
                                                    }
                                                    previewPlayer.seekTo((int) (localTimeFinal * 1000) + 10);
                                                }
                                            },
                                            0L);
                                }
                                needSeekVideo = false;
                            }
                            handler.postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            if (ConfigFilterActivity.this.previewPlayer == null) {
                                                return;
                                            }
                                            previewPlayer.resumeAllPins();
                                        }
                                    },
                                    0L);
                        }
                        break;
                    }
                    // Drag on the progress bar; the payload is the target time in seconds.
                    case 5: {
                        // FX_STATE_PLAY_DRAG_PROGRESS
                        Bundle data = message.getData();
                        previewPlayer.setRenderStartTime(-1);
                        fxPlayTime = ((Float) message.obj);
                        int totalTimeMs = (int) (totalTime * 1000.0F);
                        int curTimeMs = (int) (fxPlayTime * 1000.0F);
                        Logger.info("Seek", "mag: curTime==0");
                        if (curTimeMs != 0) {
                            // Snaps to 0 when the position is under one fiftieth of the total:
                            // 100000 / 1500 = 66 resets a 1.5 s drag, while 100000 / 2500 = 40
                            // keeps 2.5 s.
                            int mag = totalTimeMs / curTimeMs;
                            Logger.info("Seek", "mag:" + mag);
                            if (mag >= 50) {
                                fxPlayTime = (0.0F);
                            }
                        } else {
                            Logger.info("Seek", "mag: curTime==0");
                        }
                        Float last_play_time = previewPlayer.getRenderTime();
                        // Moves the render and seeks the services without starting or pausing
                        // them; a "move" gesture stops here, and the clip switch below is left for
                        // the end of the drag.
                        previewPlayer.seekRender(fxPlayTime);
                        syncServicesState(-1);

                        Logger.info("EDITORACTIVITY", "last_play_time:" + last_play_time
                                + ",fx_play_cur_time:" + fxPlayTime);
                        if (data.getString("state").equals("move")) {
                            break;
                        }
                        selectedClipIndex = fxPlayController.getClipIndexByTime(fxPlayTime);
                        selectFilterForClip(selectedClipIndex);
                        ArrayList<ClipEntity> clips = fxPlayController.getMediaData().getClipList();
                        if (clips == null) {
                            break;
                        }
                        if (currentClipIndex < 0) {
                            currentClipIndex = fxPlayController
                                    .getClipIndexByTime(previewPlayer.getRenderTime());
                        }
                        int size = clips.size();
                        if ((currentClipIndex >= size) || (selectedClipIndex >= size)) {
                            break;
                        }
                        ClipEntity cur_clipCur = clips.get(currentClipIndex);
                        ClipEntity cur_clipNext = clips.get(selectedClipIndex);
                        // Marks the player as seek-moving; otherwise that mark is cleared 200 ms
                        // later.
                        if (data.getInt("state") == 2) {
                            previewPlayer.setSeekMoving(true);
                        } else {
                            handler.postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            previewPlayer.setSeekMoving(false);
                                        }
                                    }, 200L);
                        }
                        Logger.info("EDITORACTIVITY",
                                "cur_clip_index:" + currentClipIndex
                                        + ",index:" + selectedClipIndex
                                        + "clipCur.type=" + cur_clipCur.type.toString());

                        // Crossing from a video clip to an image stops video playback; staying
                        // inside the same video seeks the file, for example 12.0 − 10.0 + 1.5 =
                        // 3.5 s gives 3500 ms.
                        if (currentClipIndex != selectedClipIndex && cur_clipCur.type == MediaType.Video && cur_clipNext.type == MediaType.Image) {
                            previewPlayer.stopPlayback();
                        } else if (currentClipIndex == selectedClipIndex && cur_clipCur.type == MediaType.Video) {
                            float trimStartTime = cur_clipCur.trimStartTime;
                            float seekTime = fxPlayTime - cur_clipCur.gVideoClipStartTime
                                    + trimStartTime;
                            Logger.info("Seek",
                                    "seek FX_STATE_PLAY_DRAG_PROGRESS seekTime=" + seekTime);
                            previewPlayer.seekTo((int) (seekTime * 1000));
                        }
                        // On a clip change the static video is stopped. A next video clip on the
                        // "up" gesture gets a pending seek and a reset source, so the prepared
                        // case seeks it; a next image clip clears the buffer.
                        if (currentClipIndex != selectedClipIndex) {
                            Logger.info("ClearVideoPath",
                                    "FX_STATE_PLAY_DRAG_PROGRESS cur_clip_index:"
                                            + currentClipIndex + " index"
                                            + selectedClipIndex);
                            MediaPin.stopVideoStatic();
                            if (cur_clipNext.type == MediaType.Video) {
                                if (data.getString("state").equals("up")) {
                                    needSeekVideo = true;
                                    Logger.info("ClearVideoPath",
                                            "FX_STATE_PLAY_DRAG_PROGRESS MyView.resetVideoFilePath");
                                    previewPlayer.resetVideoPath();
                                }
                            } else {
                                previewPlayer.requestBufferClear();
                            }
                            currentClipIndex = selectedClipIndex;
                            storyBoardView.getSortClipAdapter().setSelectedIndex(selectedClipIndex);
                            selectClip(selectedClipIndex, true);
                        }
                        Logger.info("handler", "index:" + selectedClipIndex);
                        break;
                    }
                    // Clip selection: arg1 0 is a user click from onItemClick, and 1 is the
                    // automatic reselection posted by case 8. An index beyond the list falls back
                    // to 0.
                    case 6: {
                        // FX_STATE_PLAY_CLICK_CLIPS
                        int auto = message.arg1;
                        selectedClipIndex = (Integer) message.obj;
                        ArrayList<ClipEntity> clips = fxPlayController.getMediaData().getClipList();

                        if (clips != null && clips.size() > 0) {
                            if (selectedClipIndex >= clips.size()) {
                                selectedClipIndex = 0;
                            }

                            Logger.info("ClearVideoPath",
                                    "FX_STATE_PLAY_CLICK_CLIPS cur_clip_index:"
                                            + currentClipIndex + " index:"
                                            + selectedClipIndex + " auto:"
                                            + auto);

                            // Clicking the clip already shown keeps its video source instead of
                            // resetting it.
                            boolean isClickCurrentIndex = currentClipIndex == selectedClipIndex;
                            currentClipIndex = selectedClipIndex;
                            ClipEntity clipCurVal = clips.get(currentClipIndex);
                            if (auto == 0) {
                                previewPlayer.setRenderStartTime(1);
                            }

                            if (clipCurVal.type == MediaType.Video) {
                                if (auto == 0) {
                                    needSeekVideo = true;
                                    Logger.info(
                                            "ClearVideoPath",
                                            "FX_STATE_PLAY_CLICK_CLIPS MyView.resetVideoFilePath");
                                    if (!isClickCurrentIndex) {
                                        previewPlayer.resetVideoPath();
                                    }
                                }
                                // Trimmed clips seek to the offset inside the clip plus the trim
                                // start, in milliseconds: (12.0 − 10.0 + 1.5) × 1000 = 3500.
                                float trimStartTime = clipCurVal.trimStartTime;
                                if (trimStartTime == 0.0F) {
                                    previewPlayer.seekTo((int) clipCurVal.gVideoClipStartTime);
                                } else {
                                    float seekTime = fxPlayTime - clipCurVal.gVideoClipStartTime + trimStartTime;
                                    previewPlayer.seekTo((int) (seekTime * 1000));
                                }
                            } else {
                                // Image clips stop video playback and clear the buffer; a user
                                // click also resets the video source.
                                previewPlayer.stopPlayback();
                                if (auto == 0) {
                                    previewPlayer.resetVideoPath();
                                }
                                previewPlayer.requestBufferClear();
                            }
                            storyBoardView.getSortClipAdapter().setSelectedIndex(selectedClipIndex);
                            // Only a user click moves the render to the clip's start; fxPlayTime
                            // is then read back so later cases use the new position.
                            if (auto == 0) {
                                previewPlayer.seekRender(fxPlayController
                                        .getSelectedClipStartTime(selectedClipIndex));
                            }
                            fxPlayTime = previewPlayer.getRenderTime();
                            // A user click (false) makes selectClip seek the services to the new
                            // render time; automatic reselection skips it.
                            selectClip(selectedClipIndex, auto == 1);
                            fxPlayController.setSelectMediaClipState(true);

                            if (auto == 0) {
                                selectFilterForClip(-1);
                            }
                        }
                        break;
                    }
                    // A clip's data changed: reloads the database into the controller, then
                    // recreatePlayer rebuilds the controller and sends message 8.
                    case 7: {
                        // clip at the given position was updated
                        Bundle data = message.getData();
                        selectedClipIndex = data.getInt("position");
                        data.getString("path");
                        fxPlayController.updateClipData(mediaDatabase);
                        recreatePlayer();
                        break;
                    }
                    // After a reorder, updates the database's camera-clip audio, then triggers the
                    // full data reset in case 8.
                    case 18: {
                        // FX_STATE_PLAY_INSERT_OLD_CLIP
                        mediaDatabase.addCameraClipAudio();
                        Message updateMsg = new Message();
                        Logger.info("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_INSERT_OLD_CLIP");
                        updateMsg.what = 8;
                        handler.sendMessage(updateMsg);
                        break;
                    }
                    // Loads the database into the controller and refreshes it, then after 200 ms
                    // posts an automatic clip selection for the clip at fxPlayTime, so the
                    // highlight follows the rebuilt data without moving the render.
                    case 8: {
                        // FX_STATE_PLAY_RESET_MEDIABASE
                        fxPlayController.setMediaDatabase(mediaDatabase);
                        fxPlayController.refreshData(true, 0);
                        previewPlayer.setRenderStartTime(1);

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Message msg = new Message();
                                msg.what = 6;
                                msg.obj = fxPlayController.getClipIndexByTime(fxPlayTime);
                                msg.arg1 = 1;
                                handler.sendMessage(msg);
                            }
                        }, 200);
                        break;
                    }
                    // A filter was applied: queues the data reset. With a positive arg1 (the
                    // transition id sent by applyFilterOperation), the render start time is set by
                    // a runnable queued behind that reset.
                    case 10: {
                        // FX_STATE_PLAY_SET_FILTER_EFFECT
                        Logger.info("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_FILTER_EFFECT");
                        ConfigFilterActivity.this.handler.sendEmptyMessage(8);
                        int state = message.arg1;
                        if (state > 0) {
                            ConfigFilterActivity.this.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    previewPlayer.setRenderStartTime(1);
                                }
                            });
                        }
                        break;
                    }
                    // Video seek finished: converts the reported milliseconds back to project
                    // time, for example 4500 / 1000 − 1.5 + 10.0 = 13.0 s; a stale or out-of-range
                    // clip index is first recomputed from the render time.
                    case 27: {
                        // FX_STATE_PLAY_VIDEO_SEEK_COMPLETE
                        if (currentClipIndex < 0) {
                            currentClipIndex = fxPlayController
                                    .getClipIndexByTime(previewPlayer.getRenderTime());
                        }
                        int seek_complete = message.getData().getInt(
                                "cur_time_seek_complete");

                        ArrayList<ClipEntity> clips = fxPlayController.getMediaData()
                                .getClipList();
                        if (clips != null) {
                            if (currentClipIndex >= clips.size()) {
                                currentClipIndex = fxPlayController
                                        .getClipIndexByTime(previewPlayer.getRenderTime());
                            }
                            ClipEntity clipCur = clips.get(currentClipIndex);

                            float trimStartTime = clipCur.trimStartTime;
                            float new_time_float = seek_complete / 1000.0F - trimStartTime
                                    + fxPlayController.getClipStartTimeAt(currentClipIndex);
                            Logger
                                    .info("Seek",
                                            "seek FX_STATE_PLAY_VIDEO_SEEK_COMPLETE seek_complete="
                                                    + seek_complete
                                                    + " trimStartTime=" + trimStartTime
                                                    + " new_time_float=" + new_time_float);
                        }
                        break;
                    }
                    // Acts only when a storyboard click left a seek pending: a non-negative arg1
                    // is a time in milliseconds, a negative one means the current clip's start.
                    case 40: {
                        // seek pending after a clip click
                        if (pendingSeek) {
                            int seekTimeMs = message.arg1;
                            float seekTime = seekTimeMs >= 0 ? seekTimeMs / 1000.0f
                                    : fxPlayController.getClipStartTimeAt(currentClipIndex);
                            previewPlayer.seekRender(seekTime);
                            pendingSeek = false;
                        }
                    }
                    break;
                }
            }
        }


    }

    /**
     * Writes filter entities into the clips according to mode, records filterIndex as the filter
     * mode, and, unless isAll, sends message 10 so the preview is rebuilt.
     */
    public void applyFilterOperation(int filterIndex, FxManager.SetValuesType mode, boolean isAll, boolean isEditor) {
        if (mode == FxManager.SetValuesType.SET_ONE_SELECT_VALUES) {

            // One clip: an entity spanning the whole timeline, with index as the strip position
            // and filterId from FxManager's order; also stored as the project's current value.
            FxFilterEntity fx = new FxFilterEntity();
            fx.index = filterIndex;
            fx.startTime = 0.0f;
            fx.endTime = 10000000000.0f;
            fx.filterId = FxManager.getFxIdByOrder(filterIndex);

            if (currentClip == null) {
                currentClip = mediaDatabase.getCurrentClip();

                if (currentClip == null) {
                    return;
                }
            }
            currentClip.setFxFilter(fx);
            mediaDatabase.setFX_CURRENT_VALUES(fx.filterId);
        } else if (mode == FxManager.SetValuesType.SET_ALL_AUTO_VALUES) {

            // Random: one strip position per clip from FxManager. A clip keeps its filter only
            // when isAll is set, isEditor is not, and the clip already has an index above -1.
            int[] autoValues = FxManager.getAllValuesAppear(mediaDatabase.getClipArray().size(), FxManager.AutoType.FX_AUTO, isAll);
            for (int i = 0; i < mediaDatabase.getClipArray().size(); i++) {
                MediaClip mediaClip = mediaDatabase.getClipArray().get(i);
                if (!isAll || isEditor || mediaClip.fxFilterEntity == null || mediaClip.fxFilterEntity.index <= -1) {
                    Logger.debug("autoValues by FX", "" + autoValues[i]);
                    FxFilterEntity fx = new FxFilterEntity();
                    fx.index = autoValues[i];
                    // Integer division gives whole seconds: durations 3500 and 2000 ms give the
                    // second clip a start of 3 and an end of 3 + 2 = 5.
                    fx.startTime = getDurationBeforeClip(i) / 1000;
                    fx.endTime = fx.startTime + mediaClip.duration / 1000;
                    fx.filterId = FxManager.getFxIdByOrder(autoValues[i]);
                    mediaClip.setFxFilter(fx);
                    selectFilterForClip(-1);
                }
            }
        } else if (mode == FxManager.SetValuesType.SET_ALL_SELECT_VALUES) {

            // Every clip gets the project's current value (callers here pass isAll false), with
            // its strip index looked up through FxManager slot 0; the same skip rule as the random
            // mode applies.
            FxFilterEntity filterEntity = new FxFilterEntity();
            filterEntity.index = FxManager.getFxInfoInt(isAll ? filterIndex
                    : mediaDatabase.getFX_CURRENT_VALUES(), 0);
            filterEntity.startTime = 0.0f;
            filterEntity.endTime = 10000000000.0f;
            if (isAll) {
                filterEntity.filterId = filterIndex;
            } else {
                filterEntity.filterId = mediaDatabase.getFX_CURRENT_VALUES();
            }

            ArrayList<MediaClip> mediaClips = mediaDatabase.getClipArray();
            if (mediaClips != null) {
                for (int i = 0; i < mediaClips.size(); i++) {
                    MediaClip mc = mediaDatabase.getClipArray().get(i);
                    if (!isAll || isEditor || mc.fxFilterEntity == null || mc.fxFilterEntity.index <= -1) {
                        mc.setFxFilter(filterEntity);
                    }
                }
            }
        } else if (mode == FxManager.SetValuesType.SET_ALL_NULL) {

            // Clear: every clip gets strip position 0, the current value becomes -1, and the strip
            // highlights position 0.
            FxFilterEntity filterFx = new FxFilterEntity();
            filterFx.index = 0;
            filterFx.filterId = FxManager.getFxIdByOrder(0);
            filterFx.startTime = 0.0f;
            filterFx.endTime = 10000000000.0f;

            for (int i = 0; i < mediaDatabase.getClipArray().size(); i++) {
                MediaClip mc = mediaDatabase.getClipArray().get(i);
                mc.setFxFilter(filterFx);
            }

            mediaDatabase.setFX_CURRENT_VALUES(-1);// Close the FX_type
            fxAdapter.setSelectedPosition(0);
        }

        // Dialog actions pass -1 as filterIndex, so that is what they record here.
        mediaDatabase.setmFilterMode(filterIndex);

        // All-clips calls with isAll set return before the preview refresh; every caller in this
        // class passes false.
        if (isAll) {
            return;
        }

        // update preview
        Message msg = new Message();
        msg.arg1 = currentClip.fxTransEntityNew.transId;
        msg.what = 10;
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    /**
     * Handles the three rows of the auto dialog; each sets hasChanges before calling
     * applyFilterOperation.
     */
    public class AutoModeClickListener implements View.OnClickListener {

        private FxManager.AutoType autoMode;

        public AutoModeClickListener(FxManager.AutoType autoMode) {
            this.autoMode = autoMode;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.opera_current_values:
                    hasChanges = true;
                    applyChoiceToAll();
                    break;
                case R.id.opera_auto_values:
                    hasChanges = true;
                    randomizeAll();
                    break;
                case R.id.opera_all_clear:
                    hasChanges = true;
                    clearAll();
                    break;
            }
        }

        /**
         * Both auto types clear the same way.
         */
        private void clearAll() {
            if (autoMode == FxManager.AutoType.FX_AUTO) {
                applyFilterOperation(-1, FxManager.SetValuesType.SET_ALL_NULL, false, true);
            } else if (autoMode == FxManager.AutoType.TR_AUTO) {
                applyFilterOperation(-1, FxManager.SetValuesType.SET_ALL_NULL, false, true);
            }
        }

        /**
         * Both auto types run the same random filter operation and differ only in the analytics
         * event.
         */
        private void randomizeAll() {
            if (autoMode == FxManager.AutoType.FX_AUTO) {
                AnalyticsEvents.logEvent(context, "CLICK_EDITOR_SCREEN_FX_SET_ALL_RANDOM");
                applyFilterOperation(-1, FxManager.SetValuesType.SET_ALL_AUTO_VALUES, false, true);
            } else if (autoMode == FxManager.AutoType.TR_AUTO) {
                AnalyticsEvents.logEvent(context, "CLICK_EDITOR_SCREEN_TRANS_SET_ALL_RANDOM");
                applyFilterOperation(-1, FxManager.SetValuesType.SET_ALL_AUTO_VALUES, false, true);
            }
        }

        /**
         * Both auto types copy the project's current filter to every clip and differ only in the
         * analytics event.
         */
        private void applyChoiceToAll() {
            if (autoMode == FxManager.AutoType.FX_AUTO) {
                AnalyticsEvents.logEvent(context, "CLICK_EDITOR_SCREEN_FX_SOMEONE_SET_ALL");
                applyFilterOperation(-1, FxManager.SetValuesType.SET_ALL_SELECT_VALUES, false, true);
            } else if (autoMode == FxManager.AutoType.TR_AUTO) {
                AnalyticsEvents.logEvent(context, "CLICK_EDITOR_SCREEN_TRANS_SOMEONE_SET_ALL");
                applyFilterOperation(-1, FxManager.SetValuesType.SET_ALL_SELECT_VALUES, false, true);
            }
        }
    }

    /**
     * The play button starts the preview only when it is stopped; a tap on the preview area pauses
     * it only when it is running.
     */
    private class PreviewClickListener implements View.OnClickListener {

        public PreviewClickListener() {

        }

        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.conf_btn_preview:
                    if (!previewPlayer.isRenderActive()) {
                        // Both controls stay disabled for the resource-defined delay so rapid taps
                        // cannot toggle playback twice.
                        previewButton.setVisibility(View.GONE);
                        previewButton.setEnabled(false);
                        previewContainer.setEnabled(false);

                        // Starts rendering and the media pins, then the three services, so sound
                        // begins with the picture.
                        previewPlayer.togglePlay();
                        previewPlayer.resumeAllPins();
                        startAllServices();
                        previewPlayer.setRenderStartTime(1);

                        int delay_response_time = getResources().getInteger(R.integer.delay_response_time);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                previewButton.setEnabled(true);
                                previewContainer.setEnabled(true);
                            }
                        }, delay_response_time);
                    }
                    break;
                case R.id.conf_preview_container:
                    if (previewPlayer.isRenderActive()) {
                        previewButton.setVisibility(View.VISIBLE);
                        previewButton.setEnabled(false);
                        previewContainer.setEnabled(false);

                        // Mirrors the start path: pins and render are paused and the services
                        // paused, with the same disable-then-re-enable delay.
                        previewPlayer.pauseAllPins();
                        previewPlayer.resumeRender();
                        pauseServices();

                        int delay_response_time = getResources().getInteger(R.integer.delay_response_time);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                previewButton.setEnabled(true);
                                previewContainer.setEnabled(true);
                            }
                        }, delay_response_time);
                    }
                    break;
            }
        }
    }

    /**
     * Restores the deep copy on discard or updates camera-clip audio on save. On both paths the
     * append clips are then put back at the two ends, the player is released, the services are
     * unbound, and the database is returned with result code 11.
     */
    private void finishEditing(boolean isFinished) {
        storyBoardView.removeAllViews();

        if (!isFinished) {
            mediaDatabase.setClipArray(originalClips);
        } else {
            mediaDatabase.addCameraClipAudio();
        }

        if (headAppendClip != null) {
            mediaDatabase.getClipArray().add(0, headAppendClip);
        }

        if (tailAppendClip != null) {
            mediaDatabase.getClipArray().add(mediaDatabase.getClipArray().size(), tailAppendClip);
        }

        if (previewPlayer != null) {
            previewPlayer.stopPlayback();
            previewPlayer.releaseBackground();
        }
        glViewContainer.removeAllViews();
        unbindAllServices();

        Intent editorIntent = new Intent(this, EditorActivity.class);
        editorIntent.putExtra("serializableImgData", mediaDatabase);
        setResult(11, editorIntent);
        finish();
    }

    /**
     * Makes index the project's current clip, falling back to clip 0 when that yields null. With
     * updateAudioPlayer false, the services are seeked to the render time without a start or
     * pause. The database's isExecution flag is then set.
     */
    public void selectClip(int index, boolean updateAudioPlayer) {
        mediaDatabase.setCurrentClip(index);
        currentClip = mediaDatabase.getCurrentClip();

        if (currentClip == null) {
            mediaDatabase.setCurrentClip(0);
            currentClip = mediaDatabase.getCurrentClip();
        }

        if (!updateAudioPlayer) {
            syncServicesState(-1);
        }
        mediaDatabase.isExecution = true;
    }

    /**
     * titleResId is the current filter's name resource. For the "none" name the "current" row is
     * hidden; otherwise that row is prefixed with the quoted name and a colon, for example "X":
     * followed by its own text.
     */
    private void showAutoDialog(FxManager.AutoType autoKind, View.OnClickListener onClickListener, int titleResId) {
        View dialog_layout = LayoutInflater.from(this).inflate(R.layout.popup_auto_select, null);
        final Dialog popup_dl = new AdaptiveDialog(this, R.style.fade_dialog_style);

        popup_dl.setContentView(dialog_layout);

        TextView current_btn = (TextView) popup_dl.findViewById(R.id.opera_current_values);
        TextView auto_btn = (TextView) popup_dl.findViewById(R.id.opera_auto_values);
        TextView clear_btn = (TextView) popup_dl.findViewById(R.id.opera_all_clear);

        if (autoKind == FxManager.AutoType.FX_AUTO) {
            auto_btn.setText(R.string.use_auto_fx_values);
            if (titleResId == R.string.editor_fx_type_none) {
                current_btn.setVisibility(View.GONE);
            } else {
                current_btn.setText(new StringBuffer().append("\"").append(context.getResources().getString(titleResId)).append("\":").append(current_btn.getText()).toString());
            }
        } else if (autoKind == FxManager.AutoType.TR_AUTO) {
            auto_btn.setText(R.string.use_auto_tr_values);
            if (titleResId == R.string.editor_trans_type_none) {
                current_btn.setVisibility(View.GONE);
            } else {
                current_btn.setText(new StringBuffer().append("\"").append(context.getResources().getString(titleResId)).append("\":").append(current_btn.getText()).toString());
            }
        }

        // Each row forwards the click to the listener, then dismisses the dialog if it is still
        // showing and the activity is not finishing.
        current_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onClick(v);
                if (context != null && !isFinishing() && popup_dl != null && popup_dl.isShowing()) {
                    popup_dl.dismiss();
                }
            }
        });

        auto_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onClick(v);
                if (context != null && !isFinishing() && popup_dl != null && popup_dl.isShowing()) {
                    popup_dl.dismiss();
                }
            }
        });

        clear_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onClick(v);
                if (context != null && !isFinishing() && popup_dl != null && popup_dl.isShowing()) {
                    popup_dl.dismiss();
                }
            }
        });
        popup_dl.show();
    }
}
