/*
 * Lets the user place mosaic regions on a video preview and set the time range over which each one
 * is shown. The project arrives as a MediaDatabase in the launching intent, and any appended head
 * and tail clips are removed from it before editing. It then drives three views: a RenderView
 * preview, a MosaicTimelineView of time ranges, and a FreePuzzleView overlay of draggable cells,
 * each cell linked to a Mosaic by its id. Playback, seek and save events all pass through
 * eventHandler, whose message 34 pushes mosaic data into EditorDataManager, while three bound
 * sound services are paused and seeked together with the render. Dragging a cell during playback
 * records time-stamped FxMoveDragEntity segments, so the mosaic follows that path over time. On
 * exit the database, with the original mosaic list restored if changes were discarded, is returned
 * to the caller as the activity result.
 */
package com.obsavel.videoeditor.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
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
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.EditorDataManager;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.common.FxManager;
import com.obsavel.videoeditor.entity.ClipEntity;
import app.ads.EventLogger;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.FreePuzzleView;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.Mosaic;
import com.obsavel.videoeditor.tool.MosaicTimelineView;
import com.obsavel.videoeditor.tool.PuzzleItem;
import com.obsavel.videoeditor.tool.Prefs;
import com.obsavel.videoeditor.tool.ToastManager;
import com.obsavel.videoeditor.tool.TipsPopupHelper;
import com.obsavel.videoeditor.util.AnalyticsUtil;
import com.obsavel.videoeditor.util.DialogUtils;
import com.obsavel.videoeditor.util.SerializeUtil;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;

import app.util.AppStatusUtil;

import app.render.RenderView;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.FxMoveDragEntity;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;

/**
 * Implements the timeline, click and overlay-touch callbacks itself, so bindListeners registers
 * this single instance with the timeline, the overlay and the buttons.
 */
public class ConfigMosaicActivity extends ConfigBaseActivity implements
        MosaicTimelineView.TimelineListener, View.OnClickListener,
        FreePuzzleView.TouchListener {

    /**
     * 屏幕宽度
     */
    private static int screenWidth;
    private Toolbar toolbar;
    /**
     * Reference to this activity, used as the Context for service intents, preferences, analytics
     * and dialogs.
     */
    private ConfigMosaicActivity activityRef;
    private Button previewButton;
    private FrameLayout previewContainer;
    private TextView seekText;
    private ImageButton addButton;
    private ImageButton deleteButton;
    private TextView lengthText;
    private Button durationSelectButton;
    /**
     * Stays null until rebuildGlView creates it; almost every handler case and callback returns
     * early while it is null.
     */
    private EditorDataManager editorController;
    /**
     * Project data read from the intent; mosaic edits are written into it directly, and exitEditor
     * returns it to the caller.
     */
    private MediaDatabase mediaDatabase;
    /**
     * Mosaic currently being edited, or null when none covers the render time; pause, seek,
     * timeline release and deletion all reassign it from the timeline.
     */
    private Mosaic currentMosaic;
    /**
     * Overlay cell found under the last timeline release on a mosaic range; while an edge is
     * trimmed, its offset is kept equal to the mosaic's millisecond range.
     */
    private PuzzleItem currentToken;
    /**
     * Overlay that draws one cell per mosaic; each cell is created with type 5 and its index set
     * to the mosaic id, which is how selectCellAt and findCellAt find it.
     */
    private FreePuzzleView freePuzzleView;
    /**
     * 底层预览框架
     */
    private RelativeLayout glContainer;
    /**
     * 顶层预览框架
     */
    private FrameLayout commonContainer;
    private RenderView renderView;
    private MosaicTimelineView timelineView;
    float previewX;
    float previewY;
    /**
     * Clip index at the latest progress time, updated by message 3; it starts at -1, so the first
     * update always assigns.
     */
    int currentClipIndex = -1;
    /**
     * Project length in milliseconds, set in rebuildGlView once the data manager has media data;
     * seekToTimelineMsec does nothing while it is 0.
     */
    private int totalDurationMsec;
    /**
     * Same project length in seconds, used in analytics text and by the entry-time nudge in
     * findMosaicForRenderTime.
     */
    float totalDuration = 0;
    /**
     * 屏幕暂停后，是否继续播放
     */
    boolean resumePending = false;

    /**
     * Unsaved edits open the save dialog; otherwise the editor exits with the original mosaic list
     * restored.
     */
    @Override
    public void onBackPressed() {
        if (isDirty) {
            showSaveDialog();
        } else {
            exitEditor(false);
        }
    }

    /**
     * Handles the preview area, the play button and the add button; any other view id falls
     * through to default without effect.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the preview only pauses; a tap while already paused does nothing.
            case R.id.fl_preview_container_conf_sticker:
                if (renderView == null) {
                    return;
                }
                if (renderView.isRenderActive()) {
                    togglePlayback(true);
                }
                break;
            case R.id.btn_preview_conf_sticker:
                if (renderView == null) {
                    return;
                }
                if (!renderView.isRenderActive()) {
                    // If the timeline is still fast-scrolling, the scroll is stopped first and
                    // playback starts 500 ms later; otherwise it starts at once.
                    if (timelineView.getFastScrollMovingState()) {
                        timelineView.setFastScrollMoving(false);
                        eventHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                togglePlayback(false);
                            }
                        }, 500);
                    } else {
                        togglePlayback(false);
                    }
                }
                break;
            case R.id.ib_add_sticker_conf_sticker:
                if (renderView == null) {
                    return;
                }
                // Asks the database whether the current timeline position has room for the
                // duration the timeline reports; if not, a toast is shown and nothing is added.
                boolean isSpaceAvail = mediaDatabase.requestMultipleSpace(
                        timelineView.getMsecForTimeline(),
                        timelineView.getDurationMsec());
                if (!isSpaceAvail) {
                    ToastManager.showResource(R.string.timeline_not_space);
                    return;
                }
                // Counts the mosaics that cover the current render time in milliseconds; for
                // example, 2.5 s is checked as 2500 ms. At five or more, no new mosaic is added.
                int curFxMosaicCount =
                        timelineView
                                .countMosaicsAtMsec((int) (renderView.getRenderTime() * 1000));
                if (curFxMosaicCount >= 5) {
                    ToastManager.showResource(R.string.mosaic_count_limit_info);
                    return;
                }
                // Playback is halted with the same call the pause path of togglePlayback uses, and
                // the play button is shown again before the new mosaic is created.
                renderView.resumeRender();
                previewButton.setVisibility(View.VISIBLE);
                prepareNewMosaic();
                break;
            default:
                break;
        }
    }

    /**
     * Reads the project, preview size and entry position from the intent, removes appended clips
     * and shifts the entry position to match, snapshots the mosaic list for cancel, then finds and
     * wires the views. The GL preview itself is built later, on first window focus.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityRef = this;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen width is also the fallback for both GL dimensions, so the preview is square when
        // the intent gives no size.
        screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        setContentView(R.layout.activity_conf_mosaic);
        Intent intent = getIntent();
        mediaDatabase =
                (MediaDatabase) intent
                        .getSerializableExtra("serializableImgData");
        editorType =
                intent.getStringExtra("editor_type");
        // A missing or empty editor type falls back to "editor_video".
        if (TextUtils.isEmpty(editorType)) {
            editorType = "editor_video";
        }
        glWidth =
                intent.getIntExtra("glWidthEditor",
                        screenWidth);
        glHeight = intent.getIntExtra(
                "glHeightEditor", screenWidth);
        editorRenderTime =
                intent.getFloatExtra(
                        "editorRenderTime", 0);
        editorClipIndex =
                intent.getIntExtra("editorClipIndex",
                        0);

        // Appended clips at either end are removed from this list; headClip and tailClip keep
        // them, or become null when the end clip is not appended.
        List<MediaClip> tmpClipList = mediaDatabase.getClipArray();

        // The clip list must not be empty: size() - 1 on an empty list throws
        // IndexOutOfBoundsException.
        tailClip = tmpClipList.get(tmpClipList.size() - 1);
        if (tailClip.isAppendClip) {
            tmpClipList.remove(tmpClipList.size() - 1);
        } else {
            tailClip = null;
        }
        headClip = tmpClipList.get(0);
        if (headClip.isAppendClip) {
            tmpClipList.remove(0);
            appendClipDuration = headClip.duration;
            // Render time is in seconds and the head clip's duration is an int in milliseconds, so
            // duration / 1000 uses integer division. Example: a 2500 ms head gives 2, and an entry
            // at 5.0 s becomes 3.0 s with the clip index one lower. An entry inside the head clip
            // resets to the start.
            if (editorRenderTime > appendClipDuration / 1000) {
                editorRenderTime = editorRenderTime
                        - (appendClipDuration / 1000);
                editorClipIndex = editorClipIndex - 1;
            } else {
                editorRenderTime = 0;
                editorClipIndex = 0;
            }

        } else {
            headClip = null;
        }
        // If the index now points past the last remaining clip, it is clamped to that clip and the
        // entry time is set 100 ms before the total; for example, a total of 12000 gives 11.9 s.
        if (editorClipIndex >= tmpClipList.size()) {
            editorClipIndex = tmpClipList.size() - 1;
            editorRenderTime =
                    (mediaDatabase.getTotalDuration() - 100) / 1000.0f;
        }

        Logger.debug("Sticker", "onCreate editorRenderTime:" + editorRenderTime
                + " | editorClipIndex:" + editorClipIndex);

        // The copy comes from SerializeUtil.deepCopyList and is what exitEditor(false) puts back.
        // If the database has no mosaic list, the snapshot stays null.
        if (mediaDatabase.getMosaicList() != null) {
            originalMosaicList =
                    SerializeUtil.deepCopyList(mediaDatabase.getMosaicList());
        }
        // findViews must run before bindListeners, because bindListeners attaches listeners to the
        // fields findViews fills.
        findViews();
        bindListeners();

        int doresid = activityRef.getResources().getInteger(
                R.integer.popup_delay_time);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the toolbar menu; onPrepareOptionsMenu then decides whether the tick item
        // shows.
        getMenuInflater().inflate(R.menu.menu_config_editor_activity, menu);
        return true;
    }

    @Override
    public void onDestroy() {

        // Frees the bitmaps held by the timeline and the overlay before the activity is torn down.
        if (timelineView != null) {
            timelineView.recycleBitmaps();
        }

        if (freePuzzleView != null) {
            freePuzzleView.recycleBitmaps();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home arrow behaves like Back; the tick exits and saves directly, without the dialog.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                return true;

            case R.id.action_next_tick:
                exitEditor(true);
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * When paused while playing, remembers to resume, halts rendering and pins, and pauses the
     * sound services; onResume consumes resumePending.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isWindowActive = false;
        AnalyticsEvents.stop(this);
        if (renderView != null && renderView.isRenderActive()) {
            resumePending = true;
            renderView.resumeRender();
            renderView.pauseAllPins();
            pauseServices();
        } else {
            resumePending = false;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The tick item is visible only while showNextAction is true.
        if (showNextAction == true) {
            menu.findItem(R.id.action_next_tick).setVisible(true);
        } else {
            menu.findItem(R.id.action_next_tick).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Marks the render as in the foreground. If onPause interrupted playback, playback and the
     * sound services restart 800 ms later and the play button is hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        AnalyticsEvents.start(this);
        if (renderView != null) {
            renderView.setBackgroundPaused(true);
        }
        if (resumePending) {
            resumePending = false;
            eventHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    renderView.togglePlay();
                    resumeServices();
                    previewButton.setVisibility(View.GONE);
                }
            }, 800);
        }

    }

    /**
     * Marks the render as backgrounded and, when FxConfig.clearSurfaceOnStop is set and a render
     * view exists, clears the GL surface.
     */
    @Override
    public void onStop() {
        super.onStop();
        Logger.info("ConfigStickerActivity", "ConfigStickerActivity stopped");
        if (renderView != null) {
            renderView.setBackgroundPaused(false);
            if (true == FxConfig.clearSurfaceOnStop) {
                if (renderView.getRenderView() != null) {
                    HLRenderThread.clearSurface();
                }
            }
        }
    }

    /**
     * The first focus builds the GL preview once. Then, on the next loop pass, it refreshes the
     * render, moves the timeline and time label to the entry time, and creates the overlay cells
     * for existing mosaics.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        isWindowActive = true;
        if (isFirstFocus == true) {
            isFirstFocus = false;
            rebuildGlView();
            // rebuildGlView only queues message 8, so setting the flag right after still takes
            // effect when the handler runs; the flag makes that message load the database into the
            // new data manager.
            needsInitialSeek = true;
            eventHandler.post(new Runnable() {
                @Override
                public void run() {

                    // Runs after the queued message 8 on the same looper, so the data manager
                    // already holds the project when the timeline position is set.
                    renderView.refreshRender();
                    timelineView
                            .setTimelinePosition((int) (editorRenderTime * 1000), false);
                    seekText.setText(SystemUtility.getTimeMinSecFormt((int) (editorRenderTime * 1000)));
                    initMosaicViews();

                }
            });
        }
    }

    /**
     * A ServiceConnection used to bind the {@link AudioClipService}.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        // Takes the bound service, sets both volume channels to the project's music level, hands
        // it the sound clips and starts it, then gives it the render view.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioService =
                    ((AudioClipService.AudioClipBinder) service).getService();
            if (audioService != null) {
                audioService.setVolume(mediaDatabase.f_music,
                        mediaDatabase.f_music);
                audioService.setSoundClips(mediaDatabase.getSoundList());
                audioService.startPlayback();
                audioService.setView(renderView);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the field makes the bind helpers call bindService again the next time
            // playback starts.
            audioService = null;
        }
    };

    /**
     * A ServiceConnection used to bind the {@link VoiceClipService}.
     */
    private ServiceConnection voiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Configures the voice service like the audio one, but also seeks it first to the
            // current position, passing whether the render is playing.
            voiceService =
                    ((VoiceClipService.VoiceClipBinder) service).getService();
            if (voiceService != null) {
                voiceService.setVolume(mediaDatabase.f_music,
                        mediaDatabase.f_music);
                voiceService.setClips(mediaDatabase.getVoiceList());
                // The voice position is the render time in ms plus timelineOffset plus the removed
                // head clip's length, so it matches the project timeline that still contains the
                // head clip. Example: 3.2 s, offset 0 and a 2000 ms head give 5200.
                voiceService
                        .seekAudio(
                                (int) (renderView.getRenderTime() * 1000)
                                        + timelineOffset + appendClipDuration,
                                renderView.isRenderActive());
                voiceService.startPlay();
                voiceService.setRenderView(renderView);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            voiceService = null;
        }
    };

    /**
     * A ServiceConnection used to bind the {@link FxSoundService}.
     */
    private ServiceConnection fxSoundConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Gives the effect-sound service its clips and the current render time in ms when a
            // render view exists, then starts it.
            fxSoundService =
                    ((FxSoundService.FxSoundBinder) service).getService();
            if (fxSoundService != null) {
                fxSoundService.setClips(mediaDatabase
                        .getFxSoundEntityList());
                if (renderView != null) {
                    fxSoundService.setRenderTime((int) (renderView
                            .getRenderTime() * 1000));
                }
                fxSoundService.startPlay();
                fxSoundService.setRenderView(renderView);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            fxSoundService = null;
        }
    };

    /**
     * Starts all three sound services, binding any that are not connected yet; called when
     * playback begins.
     */
    private synchronized void rebindServices() {
        bindAudioService();
        bindVoiceService();
        bindFxSoundService();
    }

    /**
     * A connected service is restarted and given the current render view; otherwise bindService is
     * called, and fxSoundConnection starts it once connected.
     */
    private synchronized void bindFxSoundService() {
        if (fxSoundService != null) {
            fxSoundService.startPlay();
            fxSoundService.setRenderView(renderView);
        } else {
            Intent intent = new Intent(this, FxSoundService.class);
            bindService(intent, fxSoundConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Set on first focus; tells message 8 to load the database into the data manager.
     */
    private boolean needsInitialSeek = false;

    /**
     * Same pattern as bindFxSoundService: restart when connected, otherwise bind and let
     * voiceConnection start it.
     */
    private synchronized void bindVoiceService() {
        if (voiceService != null) {
            voiceService.startPlay();
            voiceService.setRenderView(renderView);
        } else {
            Intent intent = new Intent(activityRef, VoiceClipService.class);
            bindService(intent, voiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Same pattern: restart when connected, otherwise bind through audioConnection.
     */
    private synchronized void bindAudioService() {
        if (audioService != null) {
            audioService.startPlayback();
            audioService.setView(renderView);
        } else {
            Intent intent = new Intent(activityRef, AudioClipService.class);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Pauses whichever sound services are connected; unconnected ones are skipped.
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
     * Restarts connected services and binds the rest; the bind helpers also start a service whose
     * field is already set.
     */
    private synchronized void resumeServices() {
        if (audioService != null) {
            audioService.startPlayback();
        } else {
            bindAudioService();
        }
        if (voiceService != null) {
            voiceService.startPlay();
        } else {
            bindVoiceService();
        }
        if (fxSoundService != null) {
            fxSoundService.startPlay();
        } else {
            bindFxSoundService();
        }
    }

    /**
     * Handler created on the UI thread and passed to RenderView, EditorDataManager and the
     * timeline. Each case reacts to the integer message code its senders use.
     */
    private Handler eventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Ends any live drag recording, rewinds all sound services and the render to the
                // start, and reselects the mosaic that covers time 0.
                case 0:
                    // 播放或暂停结束
                    if (renderView == null || editorController == null) {
                        return;
                    }

                    // A drag still recording when playback ends is closed here: the pending
                    // segments join the mosaic's path, the mosaic is extended to 0.01 s before the
                    // project end, and the active cell's time range is updated.
                    if (isDragMoving) {
                        isDragMoving = false;
                        freePuzzleView.setVisibility(View.GONE);
                        // A path that already has segments gets only the latest pending segment;
                        // an empty path takes the whole pending list.
                        if (currentMosaic.moveDragList.size() > 0) {
                            currentMosaic.moveDragList.add(pendingMoveEntity);
                        } else {
                            currentMosaic.moveDragList.addAll(pendingMoveList);
                        }
                        // End time is in seconds, and gVideoEndTime is the same value in ms; for
                        // example, a 10.0 s project gives 9.99 s and 9990.
                        currentMosaic.endTime = (editorController.getMediaData()
                                .getTotalDuration()) - 0.01f;
                        currentMosaic.gVideoEndTime = (int) (currentMosaic.endTime * 1000);
                        freePuzzleView.endDrag();

                        PuzzleItem curToken = freePuzzleView.getTokenList()
                                .getActiveCell();
                        if (curToken != null)
                            curToken.setOffset(currentMosaic.gVideoStartTime,
                                    currentMosaic.gVideoEndTime);
                        ToastManager.showResource(R.string.move_drag_video_play_stop);

                        pendingMoveList = null;
                        pendingMoveEntity = null;
                    }

                    if (audioService != null) {
                        audioService.seekAudio2(0, false);
                    }
                    if (voiceService != null) {
                        voiceService.seekAudio(0, false);
                    }
                    if (fxSoundService != null) {
                        fxSoundService.seekAudio(0, false);
                    }

                    renderView.resetPlayState();

                    freePuzzleView.setVisibility(View.VISIBLE);
                    // Selects the mosaic that covers time 0, shows its cell and saves its
                    // position; when none does, all cells are hidden.
                    currentMosaic = timelineView
                            .getMosaicAtMsec(0);
                    if (currentMosaic != null) {
                        freePuzzleView.getTokenList().selectCellAt(
                                5,
                                currentMosaic.id);
                        syncMosaicPosition(true);
                        freePuzzleView.setIsDrawShow(true);
                    } else {
                        freePuzzleView.setIsDrawShowAll(false);
                    }
                    timelineView.dragSelect = false;
                    timelineView
                            .setCurFxMosaic(currentMosaic);

                    refreshCellControls(currentMosaic);
                    break;
                case 3:
                    // 播放进度更新
                    if (renderView == null || editorController == null) {
                        return;
                    }
                    Bundle bPlayTime = msg.getData();
                    float curPlayingTime = bPlayTime.getFloat("cur_time");
                    float fTotalDuration = bPlayTime.getFloat("total_time");

                    // Converts to ms. totalTime keeps the project length only when the render sits
                    // exactly at its last millisecond; otherwise it becomes the render time, for
                    // example 4.25 s gives 4250. The label and timeline show this value.
                    int renderTime = (int) (curPlayingTime * 1000);
                    int totalTime = (int) (fTotalDuration * 1000);
                    if (renderTime != totalTime - 1) {
                        totalTime = renderTime;
                    }
                    // 获取timeline时间轴的等待位移时间
                    int mWaitNextMove = timelineView.getMsecForTimeline();
                    // Sound services get the timeline's position plus offset and head-clip length,
                    // so they follow the full project time.
                    if (audioService != null) {
                        audioService.setCurrentTime(
                                mWaitNextMove + timelineOffset
                                        + appendClipDuration);
                        audioService
                                .setTimeline(editorController, totalTime
                                        + timelineOffset + appendClipDuration);
                    }

                    if (voiceService != null) {
                        voiceService.setRenderTime(mWaitNextMove
                                + timelineOffset + appendClipDuration);
                    }
                    if (fxSoundService != null) {
                        fxSoundService.setRenderTime(mWaitNextMove
                                + timelineOffset + appendClipDuration);
                    }
                    seekText.setText("" + SystemUtility.getTimeMinSecFormt(totalTime));
                    Logger.info("ConfigStickerActivity", "================>"
                            + curPlayingTime + "--->" + totalTime);
                    // A time of zero means playback went back to the start. When not playing, the
                    // sound services are stopped outright; timeline and label go to 0, and the
                    // play button shows only while paused.
                    if (curPlayingTime == 0) {
                        if (!renderView.isRenderActive()) {
                            if (voiceService != null) {
                                voiceService.stopPlay();
                            }
                            if (audioService != null) {
                                audioService.stopPlayback();
                            }
                            if (fxSoundService != null) {
                                fxSoundService.stopPlay();
                            }
                        }
                        timelineView.setTimelinePosition(0, false);
                        seekText.setText(SystemUtility.getTimeMinSecFormt(0));

                        if (renderView.isRenderActive()) {
                            previewButton.setVisibility(View.GONE);
                        } else {
                            previewButton.setVisibility(View.VISIBLE);
                        }

                        prepareClipSeek(curPlayingTime);

                    } else {
                        if (renderView.isRenderActive()) {
                            // While a drag records, a mosaic whose end is less than 0.25 s after
                            // the current time has its end set to the render time. Example: end
                            // 5000 at 4.8 s gives 5050 > 5000, so the end becomes 4800; at 4.7 s,
                            // 4950 leaves it unchanged.
                            if (isDragMoving
                                    && currentMosaic != null
                                    && ((curPlayingTime + 0.25f) * 1000) > currentMosaic.gVideoEndTime) {
                                currentMosaic.gVideoEndTime = renderTime;
                            }
                            timelineView.setTimelinePosition(totalTime, false);
                            seekText.setText("" + SystemUtility.getTimeMinSecFormt(totalTime));
                        }
                    }
                    // 更新片段设置当前编辑片段ID
                    Integer clipIndex =
                            Integer.valueOf(editorController
                                    .getClipIndexByTime(curPlayingTime));

                    if (currentClipIndex != clipIndex) {
                        currentClipIndex = clipIndex;
                    }
                    break;
                // Acts only when needsInitialSeek is set: it gives the data manager the view size
                // and the database, refreshes it from 0, and sets the render start marker to 1,
                // which later seeks reset to -1.
                case 8:
                    if (renderView == null || editorController == null) {
                        return;
                    }
                    if (needsInitialSeek) {
                        editorController.setViewSize(glWidth, glHeight);
                        editorController.setMediaDatabase(mediaDatabase);
                        editorController.refreshData(true, 0);
                        renderView.setRenderStartTime(1);
                    }

                    break;
                case 34:
                    // 保存马赛克数据
                    if (renderView == null || editorController == null) {
                        return;
                    }
                    // isSavingDatabase is true only during the synchronous updateMosaicData call,
                    // so a save that arrives during that call is skipped.
                    if (!isSavingDatabase) {
                        if (editorController != null) {
                            isSavingDatabase = true;
                            editorController.updateMosaicData(mediaDatabase);
                            isSavingDatabase = false;
                        }
                    }
                    break;
                case 26:
                    // seek结束
                    if (renderView == null || editorController == null) {
                        return;
                    }
                    // Whatever the reported state, the clip at the render time is prepared for
                    // playback.
                    Bundle bFinished = msg.getData();
                    bFinished.getBoolean("state");
                    float finishPlayTime = renderView.getRenderTime();
                    prepareClipSeek(finishPlayTime);
                    break;
                // Redraws the timeline when another component asks for it.
                case 20:
                    timelineView.invalidate();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Looks up all views, sets up the toolbar, and makes the preview container as tall as the
     * screen is wide.
     */
    private void findViews() {
        previewContainer =
                (FrameLayout) findViewById(R.id.fl_preview_container_conf_sticker);
        LinearLayout.LayoutParams previewParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        screenWidth);
        previewContainer.setLayoutParams(previewParams);

        previewButton = (Button) findViewById(R.id.btn_preview_conf_sticker);
        lengthText = (TextView) findViewById(R.id.tv_length_conf_sticker);
        seekText = (TextView) findViewById(R.id.tv_seek_conf_sticker);
        timelineView =
                (MosaicTimelineView) findViewById(R.id.timeline_view_conf_sticker);
        addButton = (ImageButton) findViewById(R.id.ib_add_sticker_conf_sticker);
        deleteButton =
                (ImageButton) findViewById(R.id.ib_del_sticker_conf_sticker);
        glContainer =
                (RelativeLayout) findViewById(R.id.rl_fx_openglview_conf_sticker);
        commonContainer =
                (FrameLayout) findViewById(R.id.fl_preview_container_common);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.mosaic));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_cross_white);
        toolbar.setBackgroundColor(ContextCompat.getColor(
                this, R.color.color_toolbar));

        // Add stays disabled until refreshCellControls runs, and delete until rebuildGlView has
        // data.
        addButton.setEnabled(false);
        deleteButton.setEnabled(false);
        seekText.setText("" + SystemUtility.getTimeMinSecFormt(0));
        Logger.info("texSeek          ", seekText + "22222222222222texSeek");

        freePuzzleView = (FreePuzzleView) findViewById(R.id.freepuzzleview_sticker);
        durationSelectButton =
                (Button) findViewById(R.id.bt_duration_selection);
    }

    /**
     * Seeks the render to a time in seconds and returns the index of the clip there. Without a
     * render view it returns 0. With one, editorController must already exist.
     */
    private int seekToRenderTime(float position) {
        if (renderView == null) {
            return 0;
        }
        renderView.seekRender(position);

        int tmp_cur_clip_index = editorController.getClipIndexByTime(position);
        renderView.refreshRender();
        return tmp_cur_clip_index;
    }

    /**
     * Snapshot of the mosaic list taken in onCreate; exitEditor(false) puts it back into the
     * database.
     */
    private ArrayList<Mosaic> originalMosaicList = null;
    /**
     * Set after the first cell chosen by touch, so the extra resize sync in onTouchPoint runs only
     * the first time.
     */
    private boolean hasTouchedCell = false;

    /**
     * Called while the timeline scrolls. It converts the position to ms, updates the label, and
     * seeks the paused render. It flags isDragOutOfTimeline when the new time has no mosaic or
     * lies outside the current mosaic's range.
     */
    @Override
    public void onTimelineChanged(float fxTime) {

        int mSeekTime = 0;
        mSeekTime = timelineView.timelineToMsec(fxTime);
        Logger.info("ConfigStickerActivity", "================>" + mSeekTime);
        seekText.setText(SystemUtility.getTimeMinSecFormt(mSeekTime));

        if (renderView != null) {
            renderView.setSeekMoving(true);
        }
        seekToTimelineMsec(mSeekTime);
        // A render start marker other than -1 is cleared once the user seeks.
        if (renderView.getRenderStartTime() != -1) {
            renderView.setRenderStartTime(-1);
        }
        if (timelineView
                .getMosaicAtMsec(mSeekTime) == null) {
            isDragOutOfTimeline = true;
        }

        if (currentMosaic != null
                && (mSeekTime > currentMosaic.gVideoEndTime || mSeekTime < currentMosaic.gVideoStartTime)) {
            isDragOutOfTimeline = true;
        }
        Logger.info("isDragOutTimenline", "================>"
                + isDragOutOfTimeline);
    }

    /**
     * True from touch-down on a cell until the drag is closed, either on release or when playback
     * ends; while true, moves are recorded as time-stamped path segments.
     */
    private boolean isDragMoving;
    /**
     * Render time in seconds where the new recording starts; it may move to the end of the last
     * kept path segment.
     */
    private float moveDragDownTime;
    /**
     * Mosaic end time before the drag, used on release when the recording ends earlier.
     */
    private float moveDragEndTime;
    /**
     * Segments recorded during the current drag; null outside a drag.
     */
    private List<FxMoveDragEntity> pendingMoveList = null;
    private FxMoveDragEntity pendingMoveEntity = null;

    /**
     * On touch-down over a cell, cuts the mosaic's path back to the current time, extends the
     * mosaic to near the project end, saves, and starts playback so the drag is recorded against
     * the moving video.
     */
    @Override
    public void onTouchStateChanged(final boolean isTouching) {

        Logger.info("onUpDateChanged22", isTouching + "onUpDateChanged11");
        if (isTouching) {
            Logger.info("onUpDateChanged22", isTouching + "onUpDateChanged1122");
            if (currentMosaic == null || renderView == null
                    || editorController == null) {

                return;
            }

            pendingMoveList = new ArrayList<FxMoveDragEntity>();
            moveDragDownTime = renderView.getRenderTime();
            moveDragEndTime = currentMosaic.endTime;

            Logger.info("moveDragDownTime", moveDragDownTime
                    + "moveDragDownTime" + moveDragEndTime + "moveDragEndTime");
            // Segments that start at or before the touch time are kept, and the loop stops at the
            // first later one. Example: segments 0–1, 1–2 and 2–3 with a touch at 1.5 keep the
            // first two, and recording resumes from 2.
            if (currentMosaic.moveDragList.size() > 0) {
                List<FxMoveDragEntity> moveDragList = new ArrayList<FxMoveDragEntity>();
                for (FxMoveDragEntity moveDragEntity : currentMosaic.moveDragList) {
                    if (moveDragEntity.startTime <= moveDragDownTime) {
                        moveDragList.add(moveDragEntity);
                    } else if (moveDragEntity.endTime > moveDragDownTime) {
                        break;
                    }
                }
                if (moveDragList.size() > 0) {
                    moveDragDownTime = moveDragList.get(moveDragList.size() - 1).endTime;
                } else if (freePuzzleView.getTokenList() != null
                        && freePuzzleView.getTokenList().getActiveCell() != null) {
                    PointF pointCenter = freePuzzleView.getTokenList()
                            .getActiveCell().getCenter();
                    currentMosaic.setMosaicCneterX(pointCenter.x);
                    currentMosaic.setMosaicCneterY(pointCenter.y);
                }
                currentMosaic.moveDragList = moveDragList;
            }
            // The end is in seconds, 0.01 s before the data manager's total; for example, a 10.0 s
            // project gives 9.99.
            currentMosaic.endTime = (editorController.getMediaData()
                    .getTotalDuration()) - 0.01f;
            Logger.info("myView.getRenderTime()", renderView.getRenderTime()
                    + "  myView.getRenderTime()");

            Message endMsg = new Message();
            endMsg.what = 34;
            eventHandler.sendMessage(endMsg);
            // Playback is started only when paused, so an ongoing playback is not toggled off.
            if (!renderView.isRenderActive()) {
                renderView.togglePlay();
            }
            isDragMoving = true;
        }
    }

    /**
     * Seeks only while paused. A time equal to the project length steps back 1 ms; for example,
     * 10000 of 10000 seeks to 9.999 s.
     */
    private void seekToTimelineMsec(int mSeekTime) {
        if (renderView == null || editorController == null) {
            return;
        }
        if (!renderView.isRenderActive()) {
            if (totalDurationMsec == 0) {
                // 当前时间线上为空值时，停止操作
                return;
            }
            if (mSeekTime == totalDurationMsec) {
                mSeekTime = mSeekTime - 1;
            }
            float position = mSeekTime / 1000f;
            renderView.seekRender(position);
            if (renderView.getRenderStartTime() != -1) {
                renderView.setRenderStartTime(-1);
            }
            renderView.refreshRender();
        }
    }

    /**
     * Set when the overlay was centered from FreePuzzleView's stored center; the new cell's first
     * matrix change then snaps it back to the mosaic's saved center once.
     */
    private boolean needsCenterSync;
    /**
     * Zero on both axes makes addMosaic place the new cell at the preview center; any other value
     * is clamped to the preview.
     */
    private float newCellCenterX = 0;
    private float newCellCenterY = 0;
    /**
     * Time range in seconds for the next new mosaic, taken from the clip under the render
     * position.
     */
    private float newCellStartTime = 0;
    private float newCellEndTime = 0;

    /**
     * Finishes dragging an edge of a mosaic's range on the timeline: flag 0 moves the start, any
     * other flag the end. It then seeks, updates the timeline and label, shows or hides the cell
     * for the new time, marks the edit and saves.
     */
    @Override
    public void onMosaicDragEnd(int flag, final Mosaic cell) {
        float seekPositionMsec;
        if (flag == 0) {
            int tmp_cur_clip_index = seekToRenderTime(cell.gVideoStartTime
                    / 1000f);

            ClipEntity curClip = editorController
                    .getClip(tmp_cur_clip_index);
            // For a video clip, the start snaps to where the decoder actually landed. Example: a
            // clip starting at 4 s with a 1 s trim and seekVideo returning 3500 gives (4 − 1) ×
            // 1000 + 3500 = 6500 ms.
            if (curClip != null && curClip.type == MediaType.Video) {
                int curPlayingTime = renderView.seekVideo();
                Logger.info("Sticker", "ConfigStickerActivity"
                        + " onTouchThumbUp curPlayingTime:" + curPlayingTime
                        + " render_time:" + renderView.getRenderTime() * 1000);
                int render_time = 0;
                if (((int) curClip.gVideoClipStartTime) == 0
                        && ((int) curClip.trimStartTime == 0)
                        || curPlayingTime == 0) {

                    render_time = (int) (renderView.getRenderTime() * 1000);
                } else {
                    render_time = (int) ((curClip.gVideoClipStartTime - curClip.trimStartTime) * 1000)
                            + curPlayingTime;
                }
                Logger.info("Sticker",
                        "ConfigStickerActivity" + " onTouchThumbUp render_time:"
                                + render_time);

                // The start is kept at least 500 ms before the end, and values of 20 ms or less
                // snap to 0. Example: with an end of 6000, a computed 6200 becomes 5500.
                if (render_time >= cell.gVideoEndTime) {
                    render_time = cell.gVideoEndTime - 500;
                }
                if (render_time <= 20) {
                    render_time = 0;
                }

                seekToRenderTime(render_time / 1000f);
                cell.gVideoStartTime = render_time;

            }

            if (currentToken != null) {
                currentToken.setOffset(cell.gVideoStartTime,
                        cell.gVideoEndTime);
            }

            cell.startTime = cell.gVideoStartTime / 1000f;
            freePuzzleView.getTokenList()
                    .selectCellAt(
                            5,
                            cell.id);
            seekPositionMsec = cell.startTime;
        } else {
            // When a moving mosaic's end reaches within 100 ms of the project end, it is set to
            // exactly 100 ms before it; for example, a 10 s project and an end of 9950 give 9900.
            if (cell.moveDragList.size() > 0
                    && editorController != null
                    && cell.gVideoEndTime >= (editorController.getMediaData()
                            .getTotalDuration()) * 1000
                            - 100.0f) {
                cell.gVideoEndTime = (int) (editorController.getMediaData()
                        .getTotalDuration() * 1000 - 100.0f);
            }
            if (currentToken != null) {
                currentToken.setOffset(cell.gVideoStartTime,
                        cell.gVideoEndTime);
            }

            cell.endTime = cell.gVideoEndTime / 1000f;
            freePuzzleView.getTokenList()
                    .selectCellAt(
                            5,
                            cell.id);

            // Seeks 1 ms before the end so the render stays inside the range, whose upper bound
            // the visibility check below treats as exclusive.
            seekPositionMsec = cell.endTime - 0.001f;
            seekToRenderTime(seekPositionMsec);
        }
        // 设置滚动条位置
        timelineView
                .setTimelinePosition((int) (seekPositionMsec * 1000),
                        false);
        // 设置特效显示时间
        seekText.setText(SystemUtility.getTimeMinSecFormt((int) (seekPositionMsec * 1000)));
        refreshCellControls(cell);

        final PuzzleItem token = freePuzzleView.getTokenList()
                .getActiveCell();
        if (token != null)
            token.setOffset(cell.gVideoStartTime, cell.gVideoEndTime);

        // Only mosaics with a recorded path need their cell moved to the path position at the new
        // time.
        if (cell.moveDragList.size() > 0) {
            syncMosaicPosition(false);
        }
        // After 50 ms, the cell is drawn only if the render time is at least the token's offsetX
        // and below its offsetY.
        eventHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (renderView != null && token != null) {
                    int renderTime = (int) (renderView.getRenderTime() * 1000);
                    if (renderTime >= token.offsetX
                            && renderTime < token.offsetY) {
                        freePuzzleView.setIsDrawShow(true);
                    } else {
                        freePuzzleView.setIsDrawShow(false);
                    }
                }
            }
        }, 50);

        isDirty = true;
        Message endMsg = new Message();
        endMsg.what = 34;
        eventHandler.sendMessage(endMsg);
    }

    /**
     * Set when the timeline moved outside the selected mosaic or after a deletion; while set,
     * refreshCellControls keeps the duration button hidden.
     */
    private boolean isDragOutOfTimeline = false;

    /**
     * A click on the overlay leaves drag mode, re-enables the active cell, unlocks the timeline
     * and shows the duration button.
     */
    @Override
    public void onClick() {
        Logger.info("onClick", "========onClick");

        if (freePuzzleView != null) {
            freePuzzleView.setTouchDrag(false);
            PuzzleItem token = freePuzzleView.getTokenList().getActiveCell();
            if (token != null)
                token.setDisabled(false);
        }

        timelineView.setLock(false);
        timelineView.invalidate();
        durationSelectButton.setVisibility(View.VISIBLE);
        isDragOutOfTimeline = false;
    }

    /**
     * Touching the timeline halts playback and the sound services, shows the play button, and
     * hides all cells and the duration button until release.
     */
    @Override
    public void onTimelineTouched(MosaicTimelineView timeline) {
        Logger.info("onTouchTimeline", "   111111onTouchTimeline");

        if (renderView != null && renderView.isRenderActive()) {
            renderView.resumeRender();
            if (voiceService != null) {
                voiceService.pausePlay();
            }
            if (audioService != null) {
                audioService.pausePlayback();
            }
            if (fxSoundService != null) {
                fxSoundService.pausePlay();
            }
            previewButton.setVisibility(View.VISIBLE);
            freePuzzleView.setVisibility(View.VISIBLE);
        }

        if (freePuzzleView != null) {
            freePuzzleView.setIsDrawShowAll(false);
        }

        durationSelectButton.setVisibility(View.GONE);
    }

    /**
     * Called when a timeline touch is released. On a mosaic's range it picks that mosaic and seeks
     * just inside its nearer edge; elsewhere it takes any mosaic at the render time. It then
     * selects that mosaic's cell, saves, and 200 ms later reseeks the sound services and ends seek
     * mode.
     */
    @Override
    public void onTimeChanged(boolean onMosaicTimeRange, float upRenderTime) {
        Logger.info("xxw2", "onTouchTimelineUp:" + onMosaicTimeRange
                + " upRenderTime:" + upRenderTime);

        if (renderView == null) {
            return;
        }
        float seekPositionMsec;
        if (onMosaicTimeRange) {
            currentMosaic = findMosaicForRenderTime(upRenderTime);
            if (currentMosaic != null) {

                currentMosaic.startTime = currentMosaic.gVideoStartTime / 1000f;
                currentMosaic.endTime = currentMosaic.gVideoEndTime / 1000f;
                // A release at or past the midpoint seeks 1 ms before the end, otherwise 1 ms
                // after the start. Example: for a range of 2–6 s, a release at 4.5 s seeks to
                // 5.999 s.
                seekPositionMsec = (upRenderTime >= (currentMosaic.startTime + currentMosaic.endTime) / 2) ? currentMosaic.endTime
                        - 0.001f
                        : currentMosaic.startTime
                                + 0.001f;
                seekToRenderTime(seekPositionMsec);
                timelineView
                        .setTimelinePosition((int) (seekPositionMsec * 1000),
                                false);
                seekText.setText(SystemUtility.getTimeMinSecFormt((int) (seekPositionMsec * 1000)));

                // Finds the type 5 cell at the release time in ms for later offset updates.
                currentToken = freePuzzleView.getTokenList()
                        .findCellAt(5,
                                (int) (upRenderTime * 1000));
            }
        } else {
            currentToken = null;
            float j = renderView.getRenderTime();
            currentMosaic = timelineView
                    .findMosaicAtSec(j);
        }

        if (currentMosaic != null) {
            freePuzzleView.getTokenList().selectCellAt(
                    5,
                    currentMosaic.id);
            syncMosaicPosition(false);
            freePuzzleView.setIsDrawShow(true);
            Message endMsg = new Message();
            endMsg.what = 34;
            eventHandler.sendMessage(endMsg);
        }

        refreshCellControls(currentMosaic);

        // If the seek left the mosaic, the cell is disabled and the timeline locked here; the
        // block after the delayed post re-enables both and clears the flag within the same call.
        if (isDragOutOfTimeline) {
            if (freePuzzleView != null) {
                PuzzleItem token = freePuzzleView.getTokenList().getActiveCell();
                if (token != null)
                    token.setDisabled(true);

                freePuzzleView.setTouchDrag(true);
            }
            timelineView.setLock(true);
            isDragOutOfTimeline = false;
            durationSelectButton.setVisibility(View.GONE);
        }

        // The 200 ms delay lets the seek settle before the services are moved to the render time;
        // this is also where seek mode ends.
        eventHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (audioService != null) {
                    audioService
                            .seekAudio2(
                                    (int) (renderView.getRenderTime() * 1000),
                                    renderView.isRenderActive());
                }

                if (voiceService != null) {
                    voiceService
                            .seekAudio(
                                    (int) (renderView.getRenderTime() * 1000),
                                    renderView.isRenderActive());
                }
                if (fxSoundService != null) {
                    fxSoundService
                            .seekAudio((int) (renderView.getRenderTime() * 1000),
                                    renderView.isRenderActive());
                }

                renderView.setSeekMoving(false);
            }
        }, 200);

        if (freePuzzleView != null) {
            freePuzzleView.setTouchDrag(false);
            PuzzleItem item = freePuzzleView.getTokenList().getActiveCell();
            if (item != null)
                item.setDisabled(false);
        }

        timelineView.setLock(false);
        timelineView.invalidate();
        durationSelectButton.setVisibility(View.VISIBLE);
        isDragOutOfTimeline = false;
    }

    @Override
    public void onTouchEnd() {
        Logger.info("ConfigStickerActivity", "111111111111111");
    }

    /**
     * Discarding puts the mosaic snapshot back. Saving with mosaics is refused, with an event
     * logged and the screen left open, when the "mosaic" preference is not 1 and
     * AppStatusUtil.isVip is false. A stored 1 is reset to 0 and saving continues.
     */
    private void exitEditor(boolean isSave) {
        if (!isSave) {

            mediaDatabase.setMosaicList(originalMosaicList);
        } else {
            if (mediaDatabase.isHasMosaic()) {
                int isNeedPay =
                        Prefs.getIntPref(activityRef,
                                "mosaic", 0);

                if (isNeedPay != 1) {
                    if (!AppStatusUtil.isVip(activityRef)) {
                        EventLogger.logEvent3(activityRef,
                                "mosaic");
                        return;
                    }
                } else {
                    Prefs.putIntPref(activityRef,
                            "mosaic", 0);
                }
            }

        }

        // Stops playback and disables rendering before the GL view is removed from its container.
        if (renderView != null) {
            renderView.stopPlayback();
            renderView.disableRender();
        }
        glContainer.removeAllViews();

        // Only the effect-sound service is unbound here. The database then goes back with result
        // code 19 on an intent addressed to EditorActivity.
        releaseFxSoundService();
        Intent intent = new Intent(this, EditorActivity.class);
        intent.putExtra("serializableImgData",
                mediaDatabase);
        setResult(19, intent);
        finish();
    }

    /**
     * Moves overlay cells to where their mosaics should be at the current render time. It also
     * rescales the current mosaic when the preview size differs from the size it was last edited
     * at. A stored size of 0 counts as the current size.
     */
    private void syncMosaicPosition(boolean saveData) {
        PuzzleItem curToken = freePuzzleView.getTokenList()
                .getActiveCell();
        if (curToken != null && currentMosaic != null) {
            float cellModifyViewWidth = currentMosaic.mosaicModifyViewWidth;
            if (cellModifyViewWidth == 0) {
                cellModifyViewWidth = glWidth;
            }
            float cellModifyViewHeight = currentMosaic.mosaicModifyViewHeight;
            if (cellModifyViewHeight == 0) {
                cellModifyViewHeight = glHeight;
            }
            // Uses the smaller of the two axis ratios; for example, edited at 1080×1920 and shown
            // at 720×1280 gives 0.667.
            float scaleFactor =
                    Math.min(1.0f * glWidth / cellModifyViewWidth, 1.0f
                            * glHeight / cellModifyViewHeight);

            boolean needsScale = false;
            float curPlayTime = renderView.getRenderTime();
            // Other mosaics with a path that are active now have their cells moved to the path
            // position; mosaics without a path are skipped.
            for (Mosaic entity : mediaDatabase.getMosaicList()) {
                if (entity.id != currentMosaic.id) {
                    if (entity.moveDragList.size() == 0) {
                        continue;
                    }
                    if (curPlayTime >= entity.startTime
                            && curPlayTime < entity.endTime) {
                        freePuzzleView
                                .getTokenList()
                                .selectCellAt(
                                        5,
                                        entity.id);

                        float cellCenterX = entity.mosaicCneterX;
                        float cellCenterY = entity.mosaicCneterY;
                        // 添加拖动滤镜处理，获取当前位移下的滤镜位置
                        if (entity.moveDragList.size() > 0) {
                            FxMoveDragEntity findMoveDragEntity =
                                    findMoveDragEntity(entity, curPlayTime);
                            if (findMoveDragEntity != null) {
                                cellCenterX = findMoveDragEntity.posX;
                                cellCenterY = findMoveDragEntity.posY;
                            }
                        }
                        // Position is center × current size ÷ edit-time size; for example, center
                        // 540, glWidth 720 and edited width 1080 give 360.
                        float entityCenterX = cellCenterX * glWidth;
                        float entityCenterY = cellCenterY * glHeight;

                        float newStickerPosX =
                                entityCenterX / cellModifyViewWidth;
                        float newStickerPosY =
                                entityCenterY / cellModifyViewHeight;

                        PointF curPointCenter = curToken.getCenter();
                        int curStickerPosX = (int) curPointCenter.x;
                        int curStickerPosY = (int) curPointCenter.y;
                        if (curStickerPosX != (int) newStickerPosX
                                || curStickerPosY != (int) newStickerPosY) {
                            freePuzzleView.moveToCenter(newStickerPosX,
                                    newStickerPosY);
                        }

                    }
                }
            }

            // The current mosaic's cell is reselected last, so it remains the active cell after
            // the loop.
            freePuzzleView
                    .getTokenList()
                    .selectCellAt(
                            5,
                            currentMosaic.id);

            float cellCenterX = currentMosaic.mosaicCneterX;
            float cellCenterY = currentMosaic.mosaicCneterY;
            // 添加拖动滤镜处理，获取当前位移下的滤镜位置
            FxMoveDragEntity findMoveDragEntity = null;
            if (currentMosaic.moveDragList.size() > 0) {
                findMoveDragEntity =
                        findMoveDragEntity(currentMosaic, curPlayTime);
                if (findMoveDragEntity != null) {
                    cellCenterX = findMoveDragEntity.posX;
                    cellCenterY = findMoveDragEntity.posY;
                }
            }
            float entityCenterX = cellCenterX * glWidth;
            float entityCenterY = cellCenterY * glHeight;

            float newStickerPosX =
                    entityCenterX / cellModifyViewWidth;
            float newStickerPosY =
                    entityCenterY / cellModifyViewHeight;

            PointF curPointCenter = curToken.getCenter();
            int curStickerPosX = (int) curPointCenter.x;
            int curStickerPosY = (int) curPointCenter.y;

            // 如果位置没动态则不动态调整位置
            if (curStickerPosX != (int) newStickerPosX
                    || curStickerPosY != (int) newStickerPosY) {
                freePuzzleView.moveToCenter(newStickerPosX, newStickerPosY);
                needsScale = true;
            }

            // A factor other than 1 also scales the cell.
            if (scaleFactor != 1.0f) {
                freePuzzleView.scaleAndRotate(scaleFactor, scaleFactor, 0.0f);
                needsScale = true;
            }

            // After a move or scale, the mosaic's size is scaled once and its edit-time size is
            // set to the current preview, so the next call sees a factor of 1. The matrix is
            // stored only when no path segment supplied the position.
            if (needsScale) {
                if (currentMosaic.mosaicModifyViewWidth != glWidth
                        || currentMosaic.mosaicModifyViewHeight != glHeight) {
                    currentMosaic.mosaicWidth *= scaleFactor;
                    currentMosaic.mosaicHeight *= scaleFactor;

                    currentMosaic.mosaicModifyViewWidth = glWidth;
                    currentMosaic.mosaicModifyViewHeight = glHeight;
                }
                if (findMoveDragEntity == null) {
                    curToken.getMatrix().getValues(
                            currentMosaic.matrix_value_mosaic);
                }
            }

            // Only callers passing true queue a save.
            if (saveData) {
                Message endMsg = new Message();
                endMsg.what = 34;
                eventHandler.sendMessage(endMsg);
            }
        }
    }

    /**
     * Replaces any existing RenderView and sizes it and the overlay container to glWidth ×
     * glHeight. It seeks to the entry time with the export range limited to the entry clip,
     * creates the data manager, and after message 8 loads data, fills in the timeline and length
     * label.
     */
    private void rebuildGlView() {
        if (renderView != null) {
            glContainer.removeView(renderView.getRenderView());
            renderView.disableRender();
            renderView = null;
        }

        FxManager.init();
        // Clearing the manager makes the block below always run and create a new one bound to the
        // new render view.
        editorController = null;
        renderView = new RenderView(this, eventHandler);
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(glWidth, glHeight);
        renderView.getRenderView().setLayoutParams(
                layoutParams);

        FxManager.setSurfaceSize(glWidth, glHeight);
        renderView.getRenderView().setVisibility(View.VISIBLE);
        glContainer.removeAllViews();
        glContainer.addView(renderView.getRenderView());
        glContainer.setVisibility(View.VISIBLE);
        freePuzzleView.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams flParams =
                new FrameLayout.LayoutParams(glWidth, glHeight, Gravity.CENTER);
        commonContainer.setLayoutParams(flParams);

        Logger.info("StickerActivity", "StickerActivity: 1:"
                + commonContainer.getWidth() + "-"
                + commonContainer.getHeight());
        Logger.info("StickerActivity", "StickerActivity: 2:"
                + glContainer.getWidth() + "-" + glContainer.getHeight());
        Logger.info("StickerActivity", "StickerActivity: 3:"
                + freePuzzleView.getWidth() + "-"
                + freePuzzleView.getHeight());

        Logger.info("OpenGL", "changeGlViewSizeDynamic width:" + glWidth
                + " height:" + glHeight);
        if (editorController == null) {
            renderView.seekRender(editorRenderTime);
            // Range covers only the entry clip index, from index to index + 1.
            renderView.setExportRange(editorClipIndex, editorClipIndex + 1);
            editorController =
                    new EditorDataManager(this, renderView, eventHandler);

            Message msg = new Message();
            msg.what = 8;
            eventHandler.sendMessage(msg);

            // Queued after message 8 on the same looper, so it runs after the data manager has
            // been loaded.
            eventHandler.post(new Runnable() {
                @Override
                public void run() {

                    if (editorController.getMediaData() != null) {
                        totalDuration =
                                (editorController.getMediaData()
                                        .getTotalDuration());
                        totalDurationMsec = (int) (totalDuration * 1000);
                        timelineView.setMediaData(mediaDatabase,
                                renderView.getMediaDatabase(),
                                totalDurationMsec);
                        timelineView.setMEventHandler(eventHandler);
                        lengthText.setText("" + SystemUtility.getTimeMinSecFormt((int) (totalDuration * 1000)));
                        Logger.info("FX_STATE_PLAY_RESET_MEDIABASE",
                                "changeGlViewSizeDynamic--->" + totalDuration);
                    }

                    // Delete is enabled only once the data manager exists, since deletion reads
                    // the render time.
                    deleteButton.setEnabled(true);
                    previewX = renderView.getRenderView()
                            .getX();
                    previewY = renderView.getRenderView()
                            .getY();
                }
            });
        }
    }

    /**
     * Wires clicks and touch callbacks to this activity; the duration button opens the quick time
     * dialog.
     */
    private void bindListeners() {
        previewContainer.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        timelineView.setOnTimelineListener(this);
        freePuzzleView.setTouchListener(this);
        durationSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFastSettingDialog();
            }
        });
    }

    /**
     * Creates one overlay cell per saved mosaic from its size, top-left corner and stored matrix.
     * It then selects the mosaic at the render time and syncs its cell 50 ms later. The duration
     * button is refreshed in every case.
     */
    private void initMosaicViews() {
        // An overlay with no center yet is centered on FreePuzzleView's stored static center, and
        // needsCenterSync is set.
        if (freePuzzleView.centerX == 0
                && freePuzzleView.centerY == 0) {
            Logger.debug("xxw2", "initStickerFreePuzzleView centerX:"
                    + freePuzzleView.centerX + "  | centerY:"
                    + freePuzzleView.centerY);
            Logger.debug("xxw2", "initStickerFreePuzzleView centerTmpX:"
                    + FreePuzzleView.centerTmpX + "  | centerTmpY:"
                    + FreePuzzleView.centerTmpY);

            freePuzzleView.moveToCenter(FreePuzzleView.centerTmpX,
                    FreePuzzleView.centerTmpY);
            needsCenterSync = true;
        }

        if (mediaDatabase.isHasMosaic()) {
            FxConfig.mosaicFxEnabled = true;
            freePuzzleView
                    .setTokenList("FreePuzzleViewFxMosaic");
            freePuzzleView.setVisibility(View.VISIBLE);
            for (final Mosaic mosaic : mediaDatabase
                    .getMosaicList()) {

                PuzzleItem token;
                float mosaicWidth = mosaic.mosaicWidth;
                float mosaicHeight = mosaic.mosaicHeight;
                // Center is the top-left corner plus half the size; for example, a top-left x of
                // 100 and width 200 give 200.
                float centerX = mosaic.mosaicTopleftX + mosaicWidth / 2f;
                float centerY = mosaic.mosaicTopleftY + mosaicHeight / 2f;
                token =
                        freePuzzleView.addTextAt("s", new int[] { 0, 0,
                                (int) mosaicWidth, (int) mosaicHeight, },
                                5, 0, centerX,
                                centerY);

                freePuzzleView.cancelDrag();

                // Removing a cell through the overlay deletes its mosaic via onTokenRemoved.
                freePuzzleView.setCellMirrorListener(new FreePuzzleView.CellMirrorListener() {

                    @Override
                    public void onCellMirror(PuzzleItem token) {
                        onTokenRemoved(token);
                    }
                });

                // Restored cells get a listener that does nothing; their edits reach the mosaic
                // through onCellTransform and onCellTransformFull.
                token.setMatrixListener(new PuzzleItem.MatrixListener() {

                    @Override
                    public void onMatrixChanged(float[] matrixValues,
                            Matrix curMatrix) {

                    }
                });

                freePuzzleView.setResetLayout(false);
                token.setIndex(mosaic.id);

                token.setOffset(mosaic.getGVideoStartTime(),
                        mosaic.getGVideoEndTime());
                // The cell starts inactive, and its position, size and rotation come from the
                // saved matrix values.
                token.active = false;
                Matrix freePuzzleMatrix = new Matrix();
                freePuzzleMatrix.setValues(mosaic.matrix_value_mosaic);
                // 根据matrix设置控件的位置
                token.setMatrix(freePuzzleMatrix);

            }

            // The first lookup may nudge the entry time off a mosaic's exact end; see
            // findMosaicForRenderTime.
            currentMosaic = findMosaicForRenderTime(renderView.getRenderTime());
            if (currentMosaic != null) {
                freePuzzleView
                        .getTokenList()
                        .selectCellAt(
                                5,
                                currentMosaic.id);

                eventHandler.postDelayed(new Thread() {
                    @Override
                    public void run() {
                        freePuzzleView.setVisibility(View.VISIBLE);
                        freePuzzleView
                                .setIsDrawShow(true);
                        // When the edit size differs, the first sync rescales and records the new
                        // size, and the second only repositions with a factor of 1.
                        if (currentMosaic.mosaicModifyViewWidth != glWidth
                                || currentMosaic.mosaicModifyViewHeight != glHeight) {
                            syncMosaicPosition(false);
                        }
                        syncMosaicPosition(false);
                    }
                }, 50);
            }
        }
        refreshCellControls(currentMosaic);
    }

    /**
     * A new mosaic spans the whole clip under the render position. Clips shorter than 0.5 s are
     * refused with a toast and an analytics event. Afterwards the overlay and timeline are
     * unlocked.
     */
    private void prepareNewMosaic() {
        if (renderView == null || mediaDatabase == null
                || editorController == null) {
            return;
        }

        int seekClipIndex =
                editorController.getClipIndexByTime(renderView
                        .getRenderTime());
        ClipEntity currentClip = editorController.getClip(seekClipIndex);
        newCellStartTime = currentClip.gVideoClipStartTime;
        newCellEndTime = currentClip.gVideoClipEndTime;

        Logger.info(
                "FreeCell",
                " stickerStartTime=" + newCellStartTime + " | stickerEndTime="
                        + newCellEndTime);

        if (newCellEndTime - newCellStartTime < 0.5f) {
            ToastManager.showResource(R.string.timeline_not_space);
            AnalyticsEvents
                    .logEventWithValue(
                            this,
                            "CONFIG_STICKER_NO_SPACE_NEW_1",
                            "stickerStartTime:" + newCellStartTime
                                    + " stickerEndTime:" + newCellEndTime
                                    + " totalDuration:" + totalDuration
                                    + " listSize:"
                                    + mediaDatabase
                                            .getStickerList().size()
                                    + " editorRenderTime:" + editorRenderTime);
            return;
        }

        // When the project has no stickers, the overlay is switched to the mosaic token list
        // before the cell is added.
        if (mediaDatabase.getStickerList()
                .size() == 0) {
            freePuzzleView
                    .setTokenList("FreePuzzleViewFxMosaic");
        }

        if (freePuzzleView.centerX == 0
                && freePuzzleView.centerY == 0) {
            Logger.debug("xxw2", "addMosaicMethod centerX:"
                    + freePuzzleView.centerX + "  | centerY:"
                    + freePuzzleView.centerY);
            Logger.debug("xxw2", "addMosaicMethod centerTmpX:"
                    + FreePuzzleView.centerTmpX + "  | centerTmpY:"
                    + FreePuzzleView.centerTmpY);
            freePuzzleView.moveToCenter(FreePuzzleView.centerTmpX,
                    FreePuzzleView.centerTmpY);
            needsCenterSync = true;
        }

        addMosaic();

        eventHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showPreciseTimeTip();
            }
        }, 300);
        // The application-wide flag is set the first time a mosaic is added in this process.
        if (!VideoEditorApplication.addMosaicTipShown) {
            VideoEditorApplication.addMosaicTipShown = true;
            if (eventHandler != null) {
                eventHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 300);
            }
        }

        // Leaves drag mode and unlocks the timeline so the new cell can be edited right away.
        if (freePuzzleView != null) {
            freePuzzleView.setTouchDrag(false);
            PuzzleItem token = freePuzzleView.getTokenList().getActiveCell();
            if (token != null)
                token.setDisabled(false);
        }
        timelineView.setLock(false);
        isDragOutOfTimeline = false;
        durationSelectButton.setVisibility(View.VISIBLE);

    }

    /**
     * Creates a Mosaic and its cell at the chosen center and copies the cell's matrix and center
     * into it. It then adds the mosaic to the database and keeps the returned instance, whose id
     * links the cell. It always returns true, even when the timeline cannot select the mosaic.
     */
    private boolean addMosaic() {
        AnalyticsEvents.logEvent(activityRef, "MOSAICS_ADD_CLICK");
        if (newCellCenterX == 0 && newCellCenterY == 0) {
            // Integer division; an odd width such as 721 gives 360.
            newCellCenterX = glWidth / 2;
            newCellCenterY = glHeight / 2;
        } else {
            // 限制中心点在预览区域内
            if (newCellCenterX < 0) {
                newCellCenterX = 0;
            }
            if (newCellCenterY < 0) {
                newCellCenterY = 0;
            }
            if (newCellCenterX > glWidth) {
                newCellCenterX = glWidth;
            }
            if (newCellCenterY > glHeight) {
                newCellCenterY = glHeight;
            }
        }

        // The new mosaic's default width and height set the size of the cell created for it.
        currentMosaic = new Mosaic();
        freePuzzleView.setVisibility(View.VISIBLE);
        freePuzzleView.setIsDrawShow(true);
        freePuzzleView.setTokenList("FreePuzzleViewFxMosaic");
        final PuzzleItem token =
                freePuzzleView.addTextAt("s", new int[] { 0, 0,
                        (int) currentMosaic.mosaicWidth,
                        (int) currentMosaic.mosaicHeight, },
                        5, 0, newCellCenterX, newCellCenterY);
        freePuzzleView.cancelDrag();
        timelineView.dragSelect = false;
        freePuzzleView.setCellMirrorListener(new FreePuzzleView.CellMirrorListener() {

            @Override
            public void onCellMirror(PuzzleItem item) {
                onTokenRemoved(item);
            }
        });

        currentMosaic.startTime = newCellStartTime;
        currentMosaic.endTime = newCellEndTime;
        // Seconds to ms; for example, 3.25 s becomes 3250.
        currentMosaic.gVideoStartTime = (int) (currentMosaic.startTime * 1000);
        currentMosaic.gVideoEndTime = (int) (currentMosaic.endTime * 1000);
        token.getMatrix().getValues(currentMosaic.matrix_value_mosaic);
        PointF pointCenter = token.getCenter();
        currentMosaic.setMosaicCneterX(pointCenter.x);
        currentMosaic.setMosaicCneterY(pointCenter.y);
        currentMosaic.viewWidth = renderView.getRenderView().getWidth();
        currentMosaic.viewHeight = renderView.getRenderView().getHeight();
        currentMosaic = mediaDatabase.addMosaic(currentMosaic);
        token.setOffset(currentMosaic.gVideoStartTime,
                currentMosaic.gVideoEndTime);
        token.setIndex(currentMosaic.id);
        // The listener reads the currentMosaic field when it fires, not the mosaic created here,
        // so edits go to whichever mosaic is selected at that moment.
        token.setMatrixListener(new PuzzleItem.MatrixListener() {

            @Override
            public void onMatrixChanged(float[] matrixValues,
                    Matrix curMatrix) {
                if (currentMosaic == null) {
                    return;
                }
                isDirty = true;
                // Once, after centering from stored values, a cell whose y differs from the saved
                // center is moved back to that center, truncated to whole pixels.
                if (needsCenterSync
                        && (int) token.getCenter().y != currentMosaic.mosaicCneterY) {
                    needsCenterSync = false;
                    Logger.debug("xxw2", "OnInitCell centerY:"
                            + token.getCenter().y + "  | stickerPosY:"
                            + currentMosaic.mosaicCneterY);
                    freePuzzleView.moveToCenter(
                            (float) (int) currentMosaic.mosaicCneterX,
                            (float) (int) currentMosaic.mosaicCneterY);
                }
                token.getMatrix().getValues(currentMosaic.matrix_value_mosaic);
                PointF center = token.getCenter();
                currentMosaic.setMosaicCneterX(center.x);
                currentMosaic.setMosaicCneterY(center.y);
                // Mosaic effects are switched on when this is the only mosaic.
                if (mediaDatabase.getMosaicList().size() <= 1) {
                    FxConfig.mosaicFxEnabled = true;
                }
                Message endMsg = new Message();
                endMsg.what = 34;
                eventHandler.sendMessage(endMsg);
            }
        });

        // The timeline selects the new mosaic if its range fits; otherwise a no-space toast and an
        // analytics event follow, but the mosaic stays in the database.
        if (timelineView.selectMosaic(currentMosaic)) {
            refreshCellControls(currentMosaic);
        } else {
            ToastManager.showResource(R.string.timeline_not_space);
            AnalyticsEvents.logEventWithValue(this, "CONFIG_STICKER_NO_SPACE_NEW_2",
                    "stickerStartTime" + newCellStartTime + "stickerEndTime"
                            + newCellEndTime);
        }
        return true;
    }

    /**
     * Confirm saves and cancel discards; the key listener dismisses the dialog on any key.
     */
    private void showSaveDialog() {
        DialogUtils.showConfirmDialog(this, "",
                getString(R.string.save_operation), false, false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitEditor(true);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitEditor(false);
                    }
                }, new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                            KeyEvent event) {
                        dialog.dismiss();
                        return false;
                    }
                }, true);
    }

    /**
     * Pausing halts the render and services, then reselects the mosaic at the render time and
     * syncs its cell. Playing hides the overlay and duration button, starts the services and the
     * render, and clears the timeline's selection.
     */
    private void togglePlayback(boolean pause) {
        if (pause) {
            previewButton.setVisibility(View.VISIBLE);
            freePuzzleView.setVisibility(View.VISIBLE);
            renderView.resumeRender();
            pauseServices();
            float renderTime = renderView.getRenderTime();
            currentMosaic = timelineView.selectMosaicAt(true, renderTime);
            if (currentMosaic != null) {
                freePuzzleView.getTokenList().selectCellAt(5, currentMosaic.id);
                syncMosaicPosition(true);
                freePuzzleView.setIsDrawShow(true);
            }
            refreshCellControls(currentMosaic);
            Logger.info("myView.getRenderTime()", renderView.getRenderTime()
                    + "1111111myView.getRenderTime()");
        } else {
            previewButton.setVisibility(View.GONE);
            freePuzzleView.setVisibility(View.GONE);
            freePuzzleView.setIsDrawShowAll(false);
            durationSelectButton.setVisibility(View.GONE);
            // Services are started before the render is toggled, so sound and picture begin
            // together.
            rebindServices();
            renderView.togglePlay();
            timelineView.clearCurrentMosaic();
            if (renderView.getRenderStartTime() != -1) {
                renderView.setRenderStartTime(-1);
            }
            Logger.info("myView.getRenderTime()", renderView.getRenderTime()
                    + "222222myView.getRenderTime()");
        }
    }

    /**
     * Removes the current mosaic from the database. With isSyncData false it also removes the
     * active cell from the overlay, as onTokenRemoved does. It then selects the mosaic at the
     * render time and saves.
     */
    private void deleteCurrentMosaic(boolean isSyncData) {
        if (renderView != null && currentMosaic != null) {
            AnalyticsEvents.logEvent(activityRef,
                    "MOSAIC_CLICK_DELETE");
            mediaDatabase.deleteMosaic(currentMosaic);
            currentMosaic = null;
            isDirty = true;

            if (!isSyncData) {
                if (freePuzzleView != null) {
                    freePuzzleView.rotation = 0f;
                    if (freePuzzleView
                            .getTokenList() != null) {
                        PuzzleItem token = freePuzzleView
                                .getTokenList().getActiveCell();
                        if (token != null) {
                            freePuzzleView
                                    .getTokenList().removeCell(token);
                            freePuzzleView.setIsDrawShowAll(false);
                        }
                    }
                }
            }

            // The next selection is whichever mosaic covers the current render time, possibly
            // none.
            currentMosaic = timelineView
                    .findMosaicAtSec(renderView.getRenderTime());
            timelineView
                    .setCurFxMosaic(currentMosaic);
            refreshCellControls(currentMosaic);

            if (currentMosaic != null
                    && freePuzzleView.getTokenList() != null) {
                freePuzzleView.getTokenList().selectCellAt(
                        5,
                        currentMosaic.id);
                freePuzzleView.setIsDrawShow(true);
                syncMosaicPosition(false);
            }

            Message msg = new Message();
            msg.what = 34;
            eventHandler.sendMessage(msg);
        }

        // The method always ends with the overlay in drag mode, the active cell disabled, the
        // timeline locked and isDragOutOfTimeline set, until a click or timeline release unlocks
        // them.
        if (freePuzzleView != null) {
            freePuzzleView.setTouchDrag(true);
            PuzzleItem item = freePuzzleView.getTokenList().getActiveCell();
            if (item != null)
                item.setDisabled(true);
        }

        timelineView.setLock(true);
        timelineView.invalidate();
        isDragOutOfTimeline = true;
        durationSelectButton.setVisibility(View.GONE);
    }

    /**
     * The duration button shows only for a selected mosaic, and only when not out of range and not
     * fast-scrolling. The first call also enables Add.
     */
    private void refreshCellControls(Mosaic curCell) {
        if (curCell != null) {
            if (!isDragOutOfTimeline && !timelineView.getFastScrollMovingState()) {
                durationSelectButton.setVisibility(View.VISIBLE);
            }
        } else {
            durationSelectButton.setVisibility(View.GONE);
        }

        if (!addButton.isEnabled()) {
            addButton.setEnabled(true);
        }
    }

    /**
     * Passes the overlay's drag-select state to the timeline and logs an analytics event when it
     * turns on.
     */
    @Override
    public void onDrawShowChanged(boolean isDragSelect) {
        Logger.info("" + isDragSelect, isDragSelect + "8888888888888888isDragSelect");
        timelineView.setIsDragSelect(isDragSelect);
        if (isDragSelect) {
            AnalyticsEvents.logEvent(activityRef, "MOSAIC_CLICK_TRACK");
        }
    }

    /**
     * Live update while an edge is dragged: it updates the label and seeks to the edge, and the
     * seconds range is set one second past the edge. Example: a start edge at 3200 ms sets
     * startTime to 2.2 s and seeks to 3.2 s. onMosaicDragEnd later resets the seconds from the ms.
     */
    @Override
    public void onMosaicDragged(int flag, Mosaic cell) {
        float mosaicEndTime = 0;
        if (flag == 0) {
            if (currentToken != null) {
                currentToken.setOffset(cell.gVideoStartTime,
                        cell.gVideoEndTime);
            }
            seekText.setText(SystemUtility.getTimeMinSecFormt(cell.gVideoStartTime));
            mosaicEndTime = cell.gVideoStartTime / 1000f;
            cell.startTime = mosaicEndTime - 1;
        } else {
            if (currentToken != null) {
                currentToken.setOffset(cell.gVideoStartTime,
                        cell.gVideoEndTime);
            }
            seekText.setText(SystemUtility.getTimeMinSecFormt(cell.gVideoEndTime));

            mosaicEndTime = cell.gVideoEndTime / 1000f;
            cell.endTime = 1 + mosaicEndTime;
        }
        eventHandler.sendEmptyMessage(34);
        seekToRenderTime(mosaicEndTime);
    }

    private boolean isFirstFocus = true;
    private boolean isFirstLookup = true;
    private boolean hasShownTimeTip = false;

    /**
     * Returns the path segment for a time: the first segment at or before its start, the last at
     * or after its end, otherwise the segment whose span, counted from the previous segment's end,
     * contains the time. A null mosaic or empty path gives null. Example: first start 0.5, ends 1,
     * 2 and 3, time 1.4 gives the second.
     */
    private FxMoveDragEntity findMoveDragEntity(
            final Mosaic findMosaicEntity, float position) {
        if (findMosaicEntity != null) {
            int size = findMosaicEntity.moveDragList.size();
            if (size > 0) {
                FxMoveDragEntity firstEntity = findMosaicEntity.moveDragList.get(0);
                float startTime = firstEntity.startTime;
                if (position <= startTime) {
                    return firstEntity;
                }
                FxMoveDragEntity lastEntity =
                        findMosaicEntity.moveDragList.get(size - 1);
                if (lastEntity != null && position >= lastEntity.endTime) {
                    return lastEntity;
                }
                // 每段从上一段的结束时间开始计算
                for (FxMoveDragEntity moveDragEntity : findMosaicEntity.moveDragList) {
                    if (position >= startTime
                            && position < moveDragEntity.endTime) {
                        return moveDragEntity;
                    }
                    startTime = moveDragEntity.endTime;
                }
            }
        }
        return null;
    }

    /**
     * The first call after opening uses selectMosaicAt; later calls look up the mosaic at the time
     * in ms.
     */
    private Mosaic findMosaicForRenderTime(float position) {
        Logger.info("ConfigStickerActivity", "====>findStickerEntityForRenderTime");
        if (isFirstLookup) {
            isFirstLookup = false;
            Mosaic findMosaicEntity =
                    timelineView
                            .selectMosaicAt(true, position);
            // If the entry time sits exactly on the found mosaic's end, the render moves 1 ms
            // forward and returns the mosaic there. At or past the project length it moves 1 ms
            // back and returns the found one.
            if (findMosaicEntity != null
                    && editorRenderTime == findMosaicEntity.endTime) {
                if (editorRenderTime < totalDuration) {
                    editorRenderTime = editorRenderTime + 0.001f;
                    renderView.seekRender(editorRenderTime);
                    Logger.info("ConfigStickerActivity", "editorRenderTime="
                            + editorRenderTime);
                    return timelineView
                            .getMosaicAtMsec(
                                    (int) (editorRenderTime * 1000));
                }
                editorRenderTime = editorRenderTime - 0.001f;
                Logger.info("ConfigStickerActivity", "editorRenderTime="
                        + editorRenderTime);
                renderView.seekRender(editorRenderTime);
            }
            return findMosaicEntity;
        }

        return timelineView.getMosaicAtMsec(
                (int) (position * 1000));
    }

    /**
     * Deletion is posted to the handler, so it runs after the overlay's own removal handling; only
     * type 5 cells delete a mosaic.
     */
    public void onTokenRemoved(final PuzzleItem token) {
        eventHandler.post(new Runnable() {

            @Override
            public void run() {
                if (token.type == 5 && freePuzzleView != null) {
                    deleteCurrentMosaic(false);
                }

            }
        });
    }

    /**
     * Receives every cell transform. With no selection, it looks up a mosaic 10 ms past the render
     * time and gives up if there is none. Modes 3 and 6 store the top-left corner, scaled size and
     * matrix. Mode 1 records a path segment while dragging, or otherwise edits the segment at the
     * current time, then stores center and matrix.
     */
    @Override
    public void onCellTransformFull(int mode, Matrix matrix, float translateDx,
            float translateDy, float scaleSx, float scaleSy,
            float rotateDegrees, float[] points, float posX, float posY,
            float rotationChange, double cosDegree, float lastRotation,
            boolean keepPlaying) {
        Logger.info("Sticker",
                "freePuzzleView_sticker.OnCellDateListener mode:" + mode
                        + " translate_dx:" + translateDx + " translate_dy:"
                        + translateDy + " scale_sx:" + scaleSx + " scale_sy:"
                        + scaleSy + " rotate_degrees:" + rotateDegrees
                        + " centerX:" + posX + " centerY:" + posY
                        + " rotationChange:" + rotationChange + " cosDegree:"
                        + cosDegree);
        if (currentMosaic == null) {
            currentMosaic = findMosaicForRenderTime(renderView.getRenderTime() + 0.01f);
            if (currentMosaic == null) {
                return;
            }
        }
        if (renderView == null) {
            return;
        }
        if (mode != 1) {
            if ((mode == 3 || mode == 6)
                    && freePuzzleView.getTokenList() != null) {
                PuzzleItem token = freePuzzleView.getTokenList().getActiveCell();
                if (token != null && currentMosaic != null) {
                    currentMosaic.mosaicTopleftX = points[0];
                    currentMosaic.mosaicTopleftY = points[1];
                    PointF size = token.getScaledSize(matrix);
                    currentMosaic.mosaicWidth = size.x;
                    currentMosaic.mosaicHeight = size.y;
                    matrix.getValues(currentMosaic.matrix_value_mosaic);
                    mediaDatabase.updateMosaic(currentMosaic);
                    Message endMsg = new Message();
                    endMsg.what = 34;
                    eventHandler.sendMessage(endMsg);
                }
            }
        } else {
            if (isDragMoving) {
                // The first segment runs from the touch-down time to now; each later one from the
                // previous segment's end to now, at the finger's center. Example: down at 2.0 s
                // with moves at 2.3 and 2.7 s gives 2.0–2.3 and 2.3–2.7.
                int size = pendingMoveList.size();
                if (size == 0) {
                    pendingMoveEntity = new FxMoveDragEntity(moveDragDownTime,
                            renderView.getRenderTime(), posX, posY);
                    pendingMoveList.add(pendingMoveEntity);
                } else {
                    float upRenderTime = renderView.getRenderTime();
                    Logger.info("upRenderTime22222", upRenderTime + "upRenderTime");
                    if (upRenderTime > 0) {
                        pendingMoveEntity = new FxMoveDragEntity(
                                pendingMoveList.get(size - 1).endTime,
                                upRenderTime, posX, posY);
                        pendingMoveList.add(pendingMoveEntity);
                        if (currentMosaic.moveDragList.size() > 0) {
                            currentMosaic.moveDragList.add(pendingMoveEntity);
                        }
                    }
                }
            } else {
                updateMoveDragPosition(posX, posY);
            }
            Logger.info("stickerPosX", currentMosaic.mosaicTopleftX + "==="
                    + currentMosaic.mosaicTopleftY);
            // Unless the overlay asks to keep playing, playback is halted once the move is
            // handled.
            if (!keepPlaying && renderView.isRenderActive()) {
                renderView.resumeRender();
            }
            if (currentMosaic != null) {
                currentMosaic.setMosaicCneterX(posX);
                currentMosaic.setMosaicCneterY(posY);
                matrix.getValues(currentMosaic.matrix_value_mosaic);
                Message endMsg = new Message();
                endMsg.what = 34;
                eventHandler.sendMessage(endMsg);
            }
        }
    }

    /**
     * 更新当前播放时间所在拖动段的位置
     */
    private void updateMoveDragPosition(float posX, float posY) {
        // Before the first segment, the first one is edited; at or after the end of the last, the
        // last one; otherwise the segment containing the time. The loop relies on segments being
        // in time order and stops at the first one that starts later.
        int size = currentMosaic.moveDragList.size();
        if (size > 0) {
            float curTime = renderView.getRenderTime();
            FxMoveDragEntity firstEntity = currentMosaic.moveDragList.get(0);
            if (curTime <= firstEntity.startTime) {
                firstEntity.posX = posX;
                firstEntity.posY = posY;
            } else {
                FxMoveDragEntity lastEntity = currentMosaic.moveDragList.get(size - 1);
                if (!(curTime >= lastEntity.endTime)) {
                    for (FxMoveDragEntity moveDragEntity : currentMosaic.moveDragList) {
                        if (curTime >= moveDragEntity.startTime
                                && curTime < moveDragEntity.endTime) {
                            moveDragEntity.posX = posX;
                            moveDragEntity.posY = posY;
                            continue;
                        }
                        if (moveDragEntity.startTime > curTime) {
                            break;
                        }
                    }
                } else {
                    lastEntity.posX = posX;
                    lastEntity.posY = posY;
                }
            }
        }
    }

    /**
     * Called when a cell transform completes. With mode 1 during a drag, it closes the recording
     * and, 100 ms later, seeks 1 ms before the new end. Without a drag it edits the path segment
     * at the current time. Either way it stores center and matrix and saves unless skipSave is
     * set.
     */
    @Override
    public void onCellTransform(int mode, Matrix matrix, float offsetX,
            float offsetY, float scale, float posX, float posY,
            boolean skipSave, boolean isScaled) {
        Logger.info("onUpDateChanged11", mode + "onUpDateChanged11");
        isDirty = true;
        if (currentMosaic == null) {
            currentMosaic = findMosaicForRenderTime(renderView.getRenderTime() + 0.01f);
            if (currentMosaic == null) {
                return;
            }
        }
        if (mode == 1) {
            if (isDragMoving) {
                isDragMoving = false;
                timelineView.setIsDragSelect(false);
                if (renderView.isRenderActive()) {
                    renderView.resumeRender();
                }
                // A final segment runs from the last segment's end to now; if that would end less
                // than 0.5 s after the mosaic start, it is extended. Example: start 3.0 s and now
                // 3.2 s gives an end of 3.5 s.
                if (pendingMoveList != null && pendingMoveList.size() > 0) {
                    float upRenderTime = renderView.getRenderTime();
                    if (upRenderTime > 0) {
                        pendingMoveEntity = new FxMoveDragEntity(0, upRenderTime, posX, posY);
                        pendingMoveEntity.startTime =
                                pendingMoveList.get(pendingMoveList.size() - 1).endTime;
                        if (pendingMoveEntity.endTime - currentMosaic.startTime < 0.5f) {
                            pendingMoveEntity.endTime = currentMosaic.startTime + 0.5f;
                        }
                        pendingMoveList.add(pendingMoveEntity);
                    } else {
                        pendingMoveEntity =
                                pendingMoveList.get(pendingMoveList.size() - 1);
                    }
                    // The mosaic ends at the later of the final segment's end and the pre-drag
                    // end; for example, a segment end of 6.0 and an earlier end of 8.0 keep 8.0.
                    if (pendingMoveEntity.endTime >= moveDragEndTime) {
                        currentMosaic.endTime = pendingMoveEntity.endTime;
                    } else {
                        currentMosaic.endTime = moveDragEndTime;
                    }
                    currentMosaic.gVideoEndTime = (int) (currentMosaic.endTime * 1000);
                    // As when playback ends, a path that already has segments gains only the last
                    // pending segment, while an empty path takes them all.
                    if (currentMosaic.moveDragList.size() > 0) {
                        currentMosaic.moveDragList.add(pendingMoveEntity);
                    } else {
                        currentMosaic.moveDragList.addAll(pendingMoveList);
                    }
                } else {
                    // A drag with no recorded movement just restores the pre-drag end.
                    currentMosaic.endTime = moveDragEndTime;
                    currentMosaic.gVideoEndTime = (int) (currentMosaic.endTime * 1000);
                }
                freePuzzleView.cancelDrag();
                pendingMoveList = null;
                pendingMoveEntity = null;
                eventHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        float seekPosition = currentMosaic.endTime - 0.001f;
                        seekToRenderTime(seekPosition);
                        int seekMsec = (int) (seekPosition * 1000);
                        timelineView.setTimelinePosition(seekMsec, false);
                        seekText.setText(SystemUtility.getTimeMinSecFormt(seekMsec));
                        PuzzleItem token = freePuzzleView.getTokenList().getActiveCell();
                        if (token != null) {
                            token.setOffset(currentMosaic.gVideoStartTime,
                                    currentMosaic.gVideoEndTime);
                        }
                        syncMosaicPosition(false);
                    }
                }, 100);
            } else {
                updateMoveDragPosition(posX, posY);
            }
            currentMosaic.setMosaicCneterX(posX);
            currentMosaic.setMosaicCneterY(posY);
            matrix.getValues(currentMosaic.matrix_value_mosaic);
            mediaDatabase.updateMosaic(currentMosaic);
            if (!skipSave) {
                Message endMsg = new Message();
                endMsg.what = 34;
                eventHandler.sendMessage(endMsg);
            }
        }
        // The current size is recorded as the origin size after every transform, whatever the
        // mode.
        currentMosaic.mosaicOriginWidth = currentMosaic.mosaicWidth;
        currentMosaic.mosaicOriginHeight = currentMosaic.mosaicHeight;
    }

    /**
     * A tap on a different mosaic's cell at the current time switches the selection to it. The
     * overlay and timeline are locked while its cell is selected and synced, then unlocked.
     */
    @Override
    public void onTouchPoint(float x, float y) {
        Logger.info("onTouchCell", x + "onTouchCell");
        if (currentMosaic != null && renderView != null
                && freePuzzleView.getTokenList() != null) {
            float renderTime = renderView.getRenderTime();
            PuzzleItem token = freePuzzleView.getTokenList().findCellForDrag(5,
                    currentMosaic.id, (int) (renderTime * 1000), x, y);
            if (token != null && currentMosaic.id != token.index) {
                if (freePuzzleView != null) {
                    freePuzzleView.setTouchDrag(true);
                }
                token.setDisabled(true);
                timelineView.setLock(true);
                timelineView.invalidate();
                currentMosaic = timelineView.getMosaicById(token.index);
                if (currentMosaic != null) {
                    timelineView.setCurFxMosaic(currentMosaic);
                    freePuzzleView.getTokenList().selectCellAt(5, currentMosaic.id);
                    // On the first such switch, a mosaic edited at another preview size gets an
                    // extra sync that rescales it first.
                    if (!hasTouchedCell) {
                        if (currentMosaic.mosaicModifyViewWidth != glWidth
                                || currentMosaic.mosaicModifyViewHeight != glHeight) {
                            syncMosaicPosition(false);
                        }
                    }
                    syncMosaicPosition(false);
                    hasTouchedCell = true;
                    freePuzzleView.setIsDrawShow(true);
                }
                if (freePuzzleView != null) {
                    freePuzzleView.setTouchDrag(false);
                    if (token != null) {
                        token.setDisabled(false);
                    }
                }
                timelineView.setLock(false);
                timelineView.invalidate();
                durationSelectButton.setVisibility(View.VISIBLE);
                isDragOutOfTimeline = false;
            }
        }
    }

    /**
     * Logs an analytics event when rotate-and-scale selection turns on.
     */
    @Override
    public void onSelectChanged(boolean isScaleSelect) {
        Logger.info("" + isScaleSelect, isScaleSelect + "8888888888888888isScaleSelect");
        if (isScaleSelect) {
            AnalyticsEvents.logEvent(activityRef, "MOSAIC_CLICK_ROTATIONSCALE");
        }
    }

    @Override
    public void onMosaicSelected(Mosaic mosaic) {
    }

    /**
     * Set by the service connections and cleared on disconnect; null means not bound yet, so the
     * helpers bind instead of starting.
     */
    private AudioClipService audioService = null;
    private VoiceClipService voiceService = null;
    private FxSoundService fxSoundService = null;
    /**
     * True only during the synchronous updateMosaicData call in message 34.
     */
    private boolean isSavingDatabase = false;
    /**
     * Entry position in seconds, already shifted past any removed head clip.
     */
    private float editorRenderTime = 0;
    private int editorClipIndex = 0;
    /**
     * Preview size in pixels from the intent, defaulting to screen width; being static, it is
     * shared by every instance of this activity.
     */
    private static int glWidth;
    private static int glHeight;
    private MediaClip headClip;
    private MediaClip tailClip;
    /**
     * Length in ms of the removed head clip, 0 when there is none; added to every sound-service
     * time.
     */
    private int appendClipDuration = 0;
    /**
     * Added with appendClipDuration to sound-service times; stays 0 in this class.
     */
    private int timelineOffset = 0;
    private String editorType;
    /**
     * Set by any edit; makes Back ask before discarding.
     */
    private boolean isDirty = false;
    private boolean showNextAction = true;

    /**
     * Takes a position in seconds. For a video clip, when the render is more than 0.1 s into the
     * trimmed source, a refresh is posted. Example: render 5.0, clip start 4.0, trim 0.5 gives
     * 1.5. Pins are always resumed; image clips return first.
     */
    private void prepareClipSeek(float seekPositionMsec) {
        if (renderView == null)
            return;
        if (editorController == null)
            return;

        int tmp_cur_clip_index =
                editorController.getClipIndexByTime(seekPositionMsec);
        ArrayList<ClipEntity> clipList = editorController.getMediaData().getClipList();
        if (clipList == null) {
            return;
        }
        Logger.info(
                "ClearVideoPath",
                "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:"
                        + tmp_cur_clip_index);

        // The index from getClipIndexByTime must be within the clip list, or get throws.
        ClipEntity curClip = clipList.get(tmp_cur_clip_index);
        if (curClip.type == MediaType.Image) {
            return;
        }

        float seek_delta_msec =
                renderView.getRenderTime() - curClip.gVideoClipStartTime
                        + curClip.trimStartTime;

        Logger.info("ConfigStickerActivity", "prepared==="
                + renderView.getRenderTime() + "==="
                + curClip.gVideoClipStartTime + "==="
                + curClip.trimStartTime);
        if (seek_delta_msec > 0.1) {
            eventHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.info(
                            "Seek",
                            "seekVideo EditorActivity.EditorActivityStatesEntity."
                                    + "FX_STATE_PLAY_VIDEO_PREPARED 2: ~");

                    renderView.refreshRender();
                }
            }, 0);
        }

        // 继续其它的数据的播放
        eventHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (renderView == null) {
                    return;
                }
                renderView.resumeAllPins();

            }
        }, 0);

    }

    /**
     * Opens the quick time dialog only while paused with a mosaic selected. The ms range is
     * resynced from the seconds first, and the dialog is given the range from the mosaic start to
     * its end, capped at the project length.
     */
    private void showFastSettingDialog() {
        if (renderView == null || editorController == null
                || currentMosaic == null) {
            return;
        }
        if (renderView.isRenderActive()) {
            ToastManager.showResource(R.string.voice_info1);
            return;
        }

        currentMosaic.gVideoStartTime =
                (int) (currentMosaic.startTime * 1000);
        currentMosaic.gVideoEndTime = (int) (currentMosaic.endTime * 1000);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isUpdate = false;

                int[] timeArray = (int[]) v.getTag();
                // When both start and end differ, both are set and the timeline goes 1 ms past the
                // start; when only the start differs, it is set the same way. When only the end
                // differs, it is stored 1 ms later and the timeline goes to the chosen end: 7000
                // stores 7001.
                if ((timeArray[0] != currentMosaic.gVideoStartTime)
                        && (timeArray[1] != currentMosaic.gVideoEndTime)) {
                    // 都不相等时处理，才跳到起始时间点
                    currentMosaic.gVideoStartTime = timeArray[0];
                    currentMosaic.startTime =
                            currentMosaic.gVideoStartTime / 1000f;
                    currentMosaic.gVideoEndTime = timeArray[1];
                    currentMosaic.endTime =
                            currentMosaic.gVideoEndTime / 1000f;
                    timelineView.setTimelinePosition(
                            currentMosaic.gVideoStartTime + 1, true);
                    isUpdate = true;
                } else if (timeArray[0] != currentMosaic.gVideoStartTime) {
                    // 开始时间不相等
                    currentMosaic.gVideoStartTime = timeArray[0];
                    currentMosaic.startTime =
                            currentMosaic.gVideoStartTime / 1000f;
                    timelineView.setTimelinePosition(
                            currentMosaic.gVideoStartTime + 1, true);
                    isUpdate = true;
                } else if (timeArray[1] != currentMosaic.gVideoEndTime) {
                    // 结束时间不相等
                    currentMosaic.gVideoEndTime = timeArray[1] + 1;
                    currentMosaic.endTime =
                            currentMosaic.gVideoEndTime / 1000f;
                    timelineView.setTimelinePosition(
                            currentMosaic.gVideoEndTime - 1, true);
                    isUpdate = true;
                }

                // Only a real change marks the edit, updates the cell's range and position, and
                // saves.
                if (isUpdate) {
                    AnalyticsUtil.trackEvent("使用FastSetting", new JSONObject());
                    isDirty = true;
                    PuzzleItem token =
                            freePuzzleView.getTokenList()
                                    .getActiveCell();
                    if (token != null) {
                        token.setOffset(currentMosaic.gVideoStartTime,
                                currentMosaic.gVideoEndTime);
                        syncMosaicPosition(false);
                    }
                    Message msg = new Message();
                    msg.what = 34;
                    eventHandler.sendMessage(msg);
                }
            }
        };

        int currentTime = (int) (renderView.getRenderTime() * 1000);
        int videoTotalDuration = (int) (editorController.getMediaData().getTotalDuration() * 1000);
        int rightTimeDuration = currentMosaic.gVideoEndTime;
        // The end passed to the dialog never exceeds the project length.
        if (currentMosaic.gVideoEndTime > videoTotalDuration) {
            rightTimeDuration = videoTotalDuration;
        }
        DialogUtils.showDurationInputDialogShort(
                activityRef,
                listener,
                null,
                videoTotalDuration,
                currentTime,
                currentMosaic.gVideoStartTime,
                rightTimeDuration,
                9);
    }

    /**
     * Shown at most once per activity and only when Prefs allows. After the configured delay, it
     * appears below the duration button if the activity is still active and not finishing.
     */
    private void showPreciseTimeTip() {
        if (!hasShownTimeTip) {
            hasShownTimeTip = true;
            if (Prefs.shouldShowFastSettingTip(this)) {
                int delayTime = getResources().getInteger(
                        R.integer.popup_delay_time);
                if (eventHandler != null) {
                    eventHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing() && isWindowActive) {
                                TipsPopupHelper.showTipsBelow(ConfigMosaicActivity.this,
                                        durationSelectButton,
                                        R.string.set_precise_time, 0, 5, 3,
                                        null);
                            }
                        }
                    }, delayTime);
                }
            }
        }
    }

    /**
     * Stops and unbinds the effect-sound service when bound, then clears the field; any exception
     * is printed and swallowed.
     */
    private synchronized void releaseFxSoundService() {
        try {
            if (fxSoundService != null) {
                fxSoundService.stopPlay();
                unbindService(fxSoundConnection);
                fxSoundService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
