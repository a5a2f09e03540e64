/*
 * Runs the screen where sound-effect clips are placed, trimmed, re-volumed and deleted on a
 * video's audio timeline, while a render view previews the video and a bound voice service plays
 * the placed clips alongside it. onCreate reads the project and preview geometry from the intent
 * and keeps a deep copy of the voice list. The first window focus then builds the renderer and
 * data manager, whose results come back through PreviewHandler messages. Timeline callbacks,
 * button taps, picker results and mainHandler messages all read and write the shared fields
 * currentSound, recordState, isDraggingOutside and hasChanges, which drive the visible buttons.
 * finishEditing returns the project to the editor with result code 6, after first restoring the
 * backup list when changes are discarded.
 */
package com.obsavel.videoeditor.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog.Builder;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.render.RenderView;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.EditorDataManager;
import com.obsavel.videoeditor.entity.ClipEntity;
import com.obsavel.videoeditor.common.FxManager;
import com.obsavel.videoeditor.common.NumericEffectUtil;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.VoiceTimelineView;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastManager;
import com.obsavel.videoeditor.tool.TipsPopupHelper;
import com.obsavel.videoeditor.tool.AudioRecorderUtil;
import com.obsavel.videoeditor.util.PermissionUtil;
import com.obsavel.videoeditor.util.DialogUtils;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.SerializeUtil;
import com.obsavel.videoeditor.util.AnalyticsUtil;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.MediaType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.VideoEditData;

/**
 * Implements the timeline and seek bar listeners itself, so both views report straight into this
 * activity and act on the same shared editing state.
 */
public class ConfigSoundEffectActivity extends BaseActivity
        implements VoiceTimelineView.TimelineListener,SeekBar.OnSeekBarChangeListener {


    private Toolbar toolbar;
    /**
     * Set to true whenever a sound is added, removed, trimmed or recorded; onBackPressed reads it
     * to decide between asking to save and discarding silently.
     */
    private Boolean hasChanges = false;

    /**
     * Starts at a value equal to neither RECORD_ING nor RECORD_DONE, so every "recording in
     * progress" branch stays inactive until recordState is set to RECORD_ING.
     */
    private int recordState = 2457;

    /**
     * These two constants serve both as recordState values and as Message.what codes that
     * PreviewHandler switches on.
     */
    private final static int RECORD_ING = 2458;
    private final static int RECORD_DONE = 2459;
    /**
     * Passed to timelineView.decodeFrameBitmap on each RECORD_ING message, whose return value
     * decides whether recording goes on.
     */
    private int recordLevel = 100;
    private int recordTime;
    /**
     * Subtracted from the current time in the RECORD_DONE branch to give the recorded length in
     * milliseconds that is passed to finishRecording.
     */
    private long recordStartMillis = 0;
    private boolean isMuteTouching = false;
    private boolean isRecording;
    /**
     * Becomes true in onTimelineChanged when the cursor has no current sound or leaves the current
     * sound's range. onSeek and applySoundState then hide the volume panel and swap the edit and
     * add buttons. Picker results and the edit button reset it to false.
     */
    private boolean isDraggingOutside = false;
    /**
     * Playback position in seconds, taken from the intent; it is multiplied by 1000 wherever the
     * timeline or the seek text needs milliseconds.
     */
    private float editorRenderTime = 0;
    /**
     * Timeline position in ms that the RECORD_DONE branch restores when a recording turns out too
     * short.
     */
    private int timelineRestoreMsec;
    private int editorClipIndex = 0;
    /**
     * Delay in ms, read from an integer resource in onCreate, before the "record too short" tip is
     * shown.
     */
    private int popupDelayMs = 0;
    /**
     * Lets the first time-update message pick and show the sound under the cursor once, whatever
     * the playing state is.
     */
    private boolean firstTimeUpdate = true;
    private Context context;
    /**
     * Set by onPause when rendering was active; onResume uses it to restart video and voice
     * playback.
     */
    boolean wasPlayingBeforePause = false;
    /**
     * Flipped by the edit button. While it is true the delete button is shown in place of the add
     * and edit buttons.
     */
    private boolean isEditMode = false;

    private RenderView videoPlayer;
    private Handler previewHandler;
    private Handler timelineHandler;
    private EditorDataManager clipManager;
    private Dialog loadingDialog;
    private VoiceTimelineView timelineView;
    private ImageButton addMusicButton;
    private ImageButton editorMusicButton;
    private ImageButton deleteMusicButton;
    private Button changeVoiceButton;
    private Button addAudioButton;
    private LinearLayout volumeLayout;
    private TextView videoVolumeText;
    private ImageView musicVolumeIcon;
    private TextView musicVolumeText;
    private SeekBar volumeSeekBar;
    private Button durationSelectionButton;
    /**
     * Deep copy of the voice list taken at start; finishEditing(false) puts it back, so edits made
     * here are undone on discard.
     */
    private ArrayList<SoundEntity> backupVoiceList;
    /**
     * Checked by message 44 before the sound data is pushed into the data manager.
     */
    public boolean isRefreshing = false;
    /**
     * True after a recreated instance; the first return from the settings screen then skips the
     * refusal dialog once.
     */
    private boolean permissionRequested;
    /**
     * True from the first focus change until onPause; the delayed "too short" tip is shown only
     * while it is true.
     */
    private boolean isActivityVisible = false;
    /**
     * These sizes are static, so they are shared by every instance. glWidth and glHeight come from
     * the intent, and previewWidth and previewHeight serve as intent defaults for a later launch
     * and are returned to the editor.
     */
    public static int screenWidth;
    public static int glWidth;
    public static int glHeight;
    private static int previewWidth;
    private static int previewHeight;
    /**
     * Controls whether onPrepareOptionsMenu shows the tick (save) item.
     */
    private boolean showNextItem = true;
    /**
     * Progress widgets updated by mainHandler message 5; that message does nothing while either of
     * them or loadingDialog is null.
     */
    ProgressBar progressBar = null;
    TextView progressText = null;

    private MediaDatabase mediaDatabase;
    private SoundEntity currentSound;
    /**
     * When mainHandler message 5 reports completion, the file at tempPath is moved to outputPath.
     * Message 8 deletes tempPath.
     */
    String outputPath;
    String tempPath;

    /**
     * Tag passed to addSoundEntity when mainHandler message 7 inserts a finished file as a sound.
     */
    private String effectTag = "";

    public ConfigSoundEffectActivity() {
        NumericEffectUtil.getValue(2000000, 10);
    }


    /**
     * Inflates the menu that holds the tick item, whose visibility onPrepareOptionsMenu sets.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(
                R.menu.menu_config_editor_activity, menu);
        return true;
    }


    /**
     * The home arrow goes through onBackPressed so unsaved changes still prompt; the tick saves
     * directly through finishEditing(true).
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_next_tick:
                finishEditing(true);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The same item is shown or hidden on every menu preparation according to showNextItem.
        if (showNextItem) {
            menu.findItem(R.id.action_next_tick).setVisible(true);
        } else {
            menu.findItem(R.id.action_next_tick).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Holds the RenderView's surface; it is emptied both when the preview is rebuilt and when
     * editing finishes.
     */
    private RelativeLayout previewContainer;


    /**
     * Render time in ms recorded on each RECORD_ING message.
     */
    int lastRenderMsec;
    /**
     * Ensures the preview is built only on the first focus gain, not on later focus changes.
     */
    boolean firstFocus = true;

    /**
     * Marks the activity visible and, on the first focus only, builds the renderer and then
     * restores the playback position passed in by the editor.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        isActivityVisible = true;
        if (firstFocus) {
            firstFocus = false;

            final float containerY = previewContainer.getY();

            recreatePreview();

            // recreatePreview has already queued message 8, but the handler runs it only after
            // this callback returns. The flag is therefore set in time for message 8 to load the
            // media data.
            pendingInitialLoad = true;

            if (previewHandler != null) {
                // Posted after message 8 and the duration runnable queued by recreatePreview, so
                // it runs once the data manager has loaded the clips.
                previewHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        MediaClip preClip = mediaDatabase.getClip(editorClipIndex);
                        if (preClip != null) {
                            if (preClip.mediaType == VideoEditData.VIDEO_TYPE) {
                                // Seeks the decoder inside the clip at editorClipIndex. For
                                // example, editorRenderTime 5.0 s, clip start 3.0 s and trim start
                                // 500 ms seek to 500 + 2000 = 2500 ms.
                                float startTime = clipManager
                                        .getClipStartTimeAt(editorClipIndex);
                                videoPlayer
                                        .seekTo(preClip.getTrimStartTime()
                                                + (int) ((editorRenderTime - startTime) * 1000));
                            }
                        }
                        // Moves the timeline and the seek label to the same position in ms, then
                        // selects whatever sound lies under it.
                        timelineView.setTimelineMsec(
                                (int) (editorRenderTime * 1000),false);
                        seekText.setText(SystemUtility.getTimeMinSecFormt(
                                (int) (editorRenderTime * 1000)));
                        currentSound = timelineView.pickCurSound(false);
                        applySoundState(currentSound,recordState);

                    }
                });
            }
        }
    }


    /**
     * Preview frames, the play and mute buttons, and the total-length and current-time labels; all
     * are bound in initViews.
     */
    private FrameLayout previewContainerFrame, previewFrame;
    private Button previewButton, muteButton;
    private TextView lengthText, seekText;


    /**
     * Total project length in ms. It stays 0 until the post in recreatePreview runs, and
     * seekPlayerToTimeline does nothing while it is 0.
     */
    private int displayDurationMsec;

    /**
     * Tears down any existing renderer, then builds a new RenderView of glWidth by glHeight that
     * reports to previewHandler. It also creates the data manager and queues the initial data load
     * and duration read on the handler.
     */
    private void recreatePreview() {
        // The old view is removed and its background released before being replaced, so only one
        // render surface stays in the container.
        if (videoPlayer != null) {
            previewContainer.removeView(videoPlayer.getRenderView());
            videoPlayer.releaseBackground();
            videoPlayer = null;
        }
        FxManager.init();
        clipManager = null;
        videoPlayer = new RenderView(this, previewHandler);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(glWidth, glHeight);
        videoPlayer.getRenderView().setLayoutParams(lp);

        FxManager.setSurfaceSize(glWidth, glHeight);
        videoPlayer.getRenderView().setVisibility(View.VISIBLE);
        previewContainer.removeAllViews();
        previewContainer.addView(videoPlayer.getRenderView());

        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(glWidth, glHeight, Gravity.CENTER);
        previewFrame.setLayoutParams(flp);
        Logger.info("OpenGL", "changeGlViewSizeDynamic width:" + glWidth + " height:" + glHeight);

        // A view that has not been laid out yet reports width and height 0, so the GL size is used
        // instead.
        previewWidth = videoPlayer.getRenderView().getWidth() == 0 ? glWidth : videoPlayer
                .getRenderView().getWidth();
        previewHeight = videoPlayer.getRenderView().getHeight() == 0 ? glHeight : videoPlayer
                .getRenderView().getHeight();
        // clipManager was cleared just above, so this block runs on every call.
        if (clipManager == null) {
            videoPlayer.seekRender(editorRenderTime);
            // Limits the render range to the single clip at editorClipIndex, from index
            // editorClipIndex to editorClipIndex + 1.
            videoPlayer.setExportRange(editorClipIndex, editorClipIndex + 1);
            clipManager = new EditorDataManager(this, videoPlayer, previewHandler);
            // Message 8 is sent before the runnable below is posted, and the handler processes
            // both in order. The data therefore loads before getTotalDuration is read.
            Message refreshMessage = new Message();
            refreshMessage.what = 8;
            previewHandler.sendMessage(refreshMessage);

            previewHandler.post(new Runnable() {
                @Override
                public void run() {
                    // These controls stay disabled from initViews until the data manager exists,
                    // so they cannot act on a missing project.
                    volumeSeekBar.setEnabled(true);
                    deleteMusicButton.setEnabled(true);
                    float duration = clipManager.getMediaData().getTotalDuration();
                    // The duration in seconds is converted to ms; for example 12.34 s gives 12340,
                    // which sizes the timeline and fills the length label.
                    displayDurationMsec = (int) (1000 * duration);

                    timelineView.setData(mediaDatabase, displayDurationMsec);
                    timelineView.setMEventHandler(timelineHandler);
                    lengthText.setText(""
                            + SystemUtility.getTimeMinSecFormt(displayDurationMsec));
                    Logger.info("FX_STATE_PLAY_RESET_MEDIABASE",
                            "changeGlViewSizeDynamic--->" + duration);
                }
            });

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conf_voice);

        context = this;
        // A non-null bundle means the activity is being recreated, which sets permissionRequested.
        if (savedInstanceState != null) {
            permissionRequested = true;
        }
        Intent intent = getIntent();
        mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
        // If the intent lacks a size, the static preview size left by an earlier instance is used.
        glWidth = intent.getIntExtra("glWidthEditor", previewWidth);
        glHeight = intent.getIntExtra("glHeightEditor", previewHeight);
        editorRenderTime = intent.getFloatExtra("editorRenderTime", 0);
        editorClipIndex = intent.getIntExtra("editorClipIndex", 0);

        backupVoiceList = new ArrayList<SoundEntity>();
        if (mediaDatabase.getVoiceList() != null) {
            backupVoiceList.addAll(SerializeUtil.deepCopyList(mediaDatabase.getVoiceList()));
        }

        // screenWidth has to be set before initViews, which uses it as the height of the preview
        // area.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        final int screenHeight = metrics.heightPixels;

        initViews();
        initTimelineHandler();
        // Drops unusable voice entries from the loaded project before the timeline is given the
        // data.
        removeInvalidVoices();
        final Resources resources = getResources();
        popupDelayMs = resources.getInteger(R.integer.popup_delay_time);
    }

    /**
     * The timeline receives this handler in recreatePreview and sends it message 10 to request a
     * redraw.
     */
    @SuppressLint("HandlerLeak")
    private void initTimelineHandler() {
        timelineHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // redraw request from the timeline
                if (msg.what == 10) {
                    timelineView.invalidate();
                }
            }
        };
    }

    /**
     * Removes voice entries whose end is not after their start or whose duration is under 1000.
     * For example, an entry of 2000 to 2000 or one with duration 800 is removed.
     */
    private void removeInvalidVoices() {
        if (mediaDatabase != null) {
            ArrayList<SoundEntity> list = mediaDatabase.getVoiceList();
            if (list != null) {

                // Walks from the end so that removing an entry does not shift the indexes still to
                // be checked.
                for (int i = list.size() - 1; i >= 0; i--) {
                    SoundEntity e = list.get(i);
                    if (e.gVideoEndTime <= e.gVideoStartTime
                            || e.duration < 1000) {
                        list.remove(i);
                    }
                }
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Frees the timeline bitmaps, then clears the queues of all three handlers and sets them to
     * null, so no posted runnable or message runs after destruction.
     */
    @Override
    public void onDestroy() {
        if (timelineView != null) {
            timelineView.recycleBitmaps();
        }
        super.onDestroy();

        if (previewHandler != null) {
            previewHandler.removeCallbacksAndMessages(null);
            previewHandler = null;
        }
        if (timelineHandler != null) {
            timelineHandler.removeCallbacksAndMessages(null);
            timelineHandler = null;
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 comes back from the app-details settings screen opened below, when the
        // user may have granted microphone access there.
        if (requestCode == 2) {
            // 录音
            if (PermissionUtil.isPermissionGranted(this, Manifest.permission.RECORD_AUDIO)) {
                ToastManager.showResource(R.string.user_permit_permission_audio_recorder_tip);
            } else {
                // After a recreation the first return skips the dialog and resets the flag; later
                // refusals show it again.
                if (permissionRequested) {
                    permissionRequested = false;
                } else {
                    AnalyticsEvents.logEvent(context, "AUTH_VOICE_SHOW");
                    Builder builder = new Builder(this);
                    builder.setMessage(R.string.refuse_allow_audio_permission);
                    builder.setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AnalyticsEvents.logEvent(context, "AUTH_VOICE_ALLOW");
                            //前往系统设置，授予录音权限
                            Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivityForResult(localIntent, 2);
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(R.string.refuse, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AnalyticsEvents.logEvent(context, "AUTH_VOICE_REFUSE");
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        } else {
            // Any other request code is dispatched on resultCode: 1 means the sound picker
            // returned a file path in "extra_data".
            int resultId = resultCode;
            switch (resultId) {
                case 1:

                    timelineView.setCurSound(false);
                    String result = data.getStringExtra("extra_data");
                    Logger.info("ConfigVoiceActivity", "111111111111====>result:" + result + " render_time:"
                            + timelineView.getMsecForTimeline());

                    // Status 2 means the path was attached to the pending sound entity, so the
                    // voice service gets the new list. Status 1 means the audio was too short and
                    // is only logged.
                    int[] statusAudio = timelineView.applyRecordedPath(this, result);
                    if (statusAudio[0] == 2) {
                        AnalyticsEvents.logEvent(this, "CLICK_VOICE_ADD_AUDIO_SUCCESS");
                        if (voiceService != null) {
                            voiceService.setClips(mediaDatabase.getVoiceList());
                        }
                        hasChanges = true;
                    } else if (statusAudio[0] == 1) {
                        Logger.info("ConfigVoiceActivity", "音效时长太短！");
                    }
                    timelineView.setLock(false);
                    isDraggingOutside = false;
                    break;
                // Any other result code, such as a cancelled picker, unlocks the timeline,
                // redecodes its frames and clears the current sound.
                default:
                    timelineView.setLock(false);
                    isDraggingOutside = false;
                    timelineView.setCurSound(false);
                    timelineView.decodeVideoFrames();
                    currentSound = null;
                    break;
            }
        }
    }

    /**
     * Stops both the video render and the voice service if playing, and remembers that playback
     * was active.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isActivityVisible = false;
        AnalyticsEvents.stop(this);
        if (videoPlayer != null && videoPlayer.isRenderActive()) {
            wasPlayingBeforePause = true;
            videoPlayer.pauseRenderer();
            videoPlayer.stopRender();
            pauseVoice();
        } else {
            wasPlayingBeforePause = false;
        }
    }

    /**
     * Unmutes the video. If playback was active when paused, video and voice resume after an 800
     * ms delay.
     */
    @Override
    public void onResume() {
        super.onResume();
        AnalyticsEvents.start(this);
        if (videoPlayer != null) {
            videoPlayer.setVideoMuteExt(false, true);
        }
        if (wasPlayingBeforePause) {
            wasPlayingBeforePause = false;
            previewHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    videoPlayer.resumeRender();
                    resumeVoice();
                    previewButton.setVisibility(View.GONE);
                }
            }, 800);
        }
    }

    /**
     * Handles request code 1, the microphone permission. A grant shows a toast; a denial shows one
     * of two refusal dialogs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.info(null, "onRequestPermissionsResult requestCode:" + requestCode
                + " permissions:" + Logger.join(permissions) + " grantResults:" + Logger.join(grantResults));
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ToastManager.showResource(R.string.user_permit_permission_audio_recorder_tip);
                } else {
                    // When the system still allows a rationale, "allow" asks for the permission
                    // again with the same request code 1.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.RECORD_AUDIO)) {
                        AnalyticsEvents.logEvent(context, "AUTH_VOICE_SHOW");
                        Builder builder = new Builder(this);
                        builder.setMessage(R.string.refuse_allow_audio_permission);
                        builder.setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AnalyticsEvents.logEvent(context, "AUTH_VOICE_ALLOW");
                                dialog.dismiss();
                                ActivityCompat.requestPermissions(ConfigSoundEffectActivity.this,
                                        new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                            }
                        });
                        builder.setNegativeButton(R.string.refuse, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AnalyticsEvents.logEvent(context, "AUTH_VOICE_REFUSE");
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    } else {
                        // With no rationale allowed, asking again would not show the system
                        // prompt, so "allow" opens the app's settings page instead.
                        AnalyticsEvents.logEvent(context, "AUTH_VOICE_SHOW");
                        Builder builder = new Builder(this);
                        builder.setMessage(R.string.refuse_allow_audio_permission);
                        builder.setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AnalyticsEvents.logEvent(context, "AUTH_VOICE_ALLOW");
                                //前往系统设置，授予录音权限
                                Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                                localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(localIntent);
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(R.string.refuse, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AnalyticsEvents.logEvent(context, "AUTH_VOICE_REFUSE");
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                }
                break;
        }
    }

    /**
     * Receives state messages from the renderer and the data manager, plus the RECORD_* and
     * numeric codes this activity sends to itself. Every branch runs on the main thread.
     */
    private class PreviewHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive before recreatePreview has set both objects are dropped.
            if (videoPlayer == null || clipManager == null) {
                return;
            }

            Bundle bundle = null;

            switch (msg.what) {
                // Playback reached its end or stopped. The play button returns, a running
                // recording is closed, and voice playback rewinds to 0 without playing.
                case 0:
                    Logger.info("ConfigVoiceActivity", "ConfigVoiceActivity PreviewHandler.handleMessage FX_STATE_PLAY_STOP");
                    videoPlayer.resetPlayState();
                    previewButton.setVisibility(View.VISIBLE);
                    if (recordState == RECORD_ING) {
                        Logger.info("ConfigVoiceActivity", "ConfigVoiceActivity.setOnTouchListener RECORD_DONE---555");
                        onRecordDone();
                        setTimelineTouchEnabled(false);
                    }
                    if (voiceService != null) {
                        voiceService.seekAudio(0, false);
                    }

                    break;

                // Sent while recording; each message checks the frame decode state to decide
                // whether recording goes on.
                case RECORD_ING:
                    Logger.info("ConfigVoiceActivity", "ConfigVoiceActivity PreviewHandler.handleMessage RECORD_ING recordTime:" + recordTime);

                    // 获取当前渲染时间
                    float renderTimeTmp2 = videoPlayer.getRenderTime();
                    int time = (int) (renderTimeTmp2 * 1000);

                    int state = timelineView.decodeFrameBitmap(recordLevel);
                    lastRenderMsec = time;
                    Logger.info("ConfigVoiceActivity", "ConfigVoiceActivity PreviewHandler.handleMessage state:" + state);

                    switch (state) {
                        case 1:
                            Logger.info("ConfigVoiceActivity", "ConfigVoiceActivity PreviewHandler.handleMessage RECORD_ING record_done!");
                            // The guard sends RECORD_DONE only once, even if several RECORD_ING
                            // messages report an end.
                            if (recordState != RECORD_DONE) {
                                Logger.info("ConfigVoiceActivity", "ConfigVoiceActivity.setOnTouchListener RECORD_DONE---444");
                                recordState = RECORD_DONE;
                                this.sendEmptyMessage(RECORD_DONE);
                            }
                            break;
                        case 0:
                            Logger.info("ConfigVoiceActivity", "ConfigVoiceActivity PreviewHandler.handleMessage RECORD_ING record_ing error!");
                            if (recordState != RECORD_DONE) {
                                Logger.info("ConfigVoiceActivity", "ConfigVoiceActivity.setOnTouchListener RECORD_DONE---333");
                                recordState = RECORD_DONE;
                                this.sendEmptyMessage(RECORD_DONE);
                            }
                            break;
                        case 2:
                            Logger.info("ConfigVoiceActivity", "ConfigVoiceActivity PreviewHandler.handleMessage RECORD_ING recording...");
                            break;
                        default:
                            break;
                    }
                    break;

                // Finishes a recording: stops the recorder, and finishRecording turns the file and
                // elapsed ms into a result type. Type 1 means too short, 0 means error, 2 means
                // success.
                case RECORD_DONE:

                    videoPlayer.setSeekEnabled(true);
                    Logger.info("ConfigVoiceActivity", "ConfigVoiceActivity PreviewHandler.handleMessage RECORD_DONE");

                    long timeTmp = System.currentTimeMillis() - recordStartMillis;
                    String path = AudioRecorderUtil.stopRecording(ConfigSoundEffectActivity.this);
                    int type = timelineView.finishRecording(ConfigSoundEffectActivity.this, path, timeTmp);

                    Logger.info("ConfigVoiceActivity", "ConfigVoiceActivity PreviewHandler.handleMessage type:" + type);

                    switch (type) {
                        case 1:
                            Logger.warn("ConfigVoiceActivity", "ConfigVoiceActivity PreviewHandler.handleMessage RECORD_DONE recorded too short~");

                            // A too-short recording leaves no sound: the cursor and player return
                            // to timelineRestoreMsec and the add button is shown again.
                            currentSound = null;
                            timelineView.setTimelineMsec(timelineRestoreMsec,true);
                            seekPlayerToTimeline(timelineRestoreMsec);
                            // 录音时间太短
                            addMusicButton.setVisibility(View.VISIBLE);
                            deleteMusicButton.setVisibility(View.GONE);

                            // The tip waits popupDelayMs and is skipped if the activity is
                            // finishing or no longer visible.
                            addMusicButton.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFinishing() && isActivityVisible) {
                                        TipsPopupHelper.showTipsAtLocationSafely(ConfigSoundEffectActivity.this, addMusicButton,
                                                R.string.record_too_short, 0, 0, 0);
                                    }
                                }
                            }, popupDelayMs);
                            break;
                        case 0:
                            Logger.warn("ConfigVoiceActivity", "ConfigVoiceActivity PreviewHandler.handleMessage RECORD_DONE recorded error~");

                            break;
                        case 2:
                            Logger.info("ConfigVoiceActivity", "ConfigVoiceActivity PreviewHandler.handleMessage RECORD_DONE recorded ok~");
                            // On success the voice service gets the updated list so the new clip
                            // plays back.
                            if (voiceService != null) {
                                voiceService.setClips(mediaDatabase.getVoiceList());
                            }
                            hasChanges = true;
                            ToastManager.showResource(R.string.record_completed);

                            break;
                    }

                    // Runs after every result type: playback pauses, timeline touches pass through
                    // again and invalid entries are pruned.
                    videoPlayer.pauseRenderer();
                    previewButton.setVisibility(View.VISIBLE);
                    setTimelineTouchEnabled(false);
                    isRecording = false;
                    removeInvalidVoices();
                    Logger.info("ConfigVoiceActivity", "ConfigVoiceActivity PreviewHandler.handleMessage recordTime=" + recordTime
                            + "  path=" + path + "<timeTmp--->" + timeTmp);

                    break;

                // Re-seeks the decoder inside the current clip to the renderer's present time.
                case 26: {
                    boolean render_isplay = msg.getData().getBoolean("state");
                    seekToClipTime(videoPlayer.getRenderTime());
                    break;
                }

                // Periodic time update carrying cur_time and total_time in seconds. It updates the
                // voice service, the timeline and the sound selection, and reloads the video when
                // the clip type changes.
                case 3: {
                    bundle = msg.getData();
                    float curTime = bundle.getFloat("cur_time");
                    float duration = bundle.getFloat("total_time");
                    int timeMsec = (int) (curTime * 1000);
                    int totalMsec = (int) (duration * 1000);

                    // For example, cur 2.5 s and total 10.0 s give 2500 and 10000; since 2500 ≠
                    // 9999 the timeline shows 2500. Only at 9999 does it show the full 10000.
                    if (timeMsec != totalMsec - 1) {
                        totalMsec = timeMsec;
                    }
                    int currentRenderTime = (int) (videoPlayer.getRenderTime() * 1000);
                    if (voiceService != null) {
                        voiceService.setRenderTime(currentRenderTime);
                    }
                    Logger.info("ConfigVoiceActivity", "FX_STATE_PLAY_UPDATE_CURRENT_TIME renderTime:" + curTime
                            + "--->currentRenderTime:" + currentRenderTime);
                    // Time 0 means playback wrapped or was reset. The timeline returns to 0 and,
                    // 300 ms later, the sound at the start is picked.
                    if (curTime == 0.0f) {
                        if (!videoPlayer.isRenderActive()) pauseVoice();
                        timelineView.setTimelineMsec(0,false);
                        seekText.setText(SystemUtility.getTimeMinSecFormt(0));
                        if (previewHandler != null) {
                            previewHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    currentSound = timelineView.pickCurSound(true);
                                    applySoundState(currentSound,recordState);
                                }
                            }, 300);
                        }
                        seekToClipTime(curTime);

                    } else {
                        // While playing, and not recording, the selection and the cursor follow
                        // playback.
                        if (videoPlayer.isRenderActive() && recordState != RECORD_ING) {
                            currentSound = timelineView.pickCurSound(false);
                            applySoundState(currentSound,recordState);

                            timelineView.setTimelineMsec(totalMsec,false);
                            seekText.setText(SystemUtility.getTimeMinSecFormt(totalMsec));
                        }
                    }

                    if (firstTimeUpdate) {
                        firstTimeUpdate = false;
                        // 显示音效
                        currentSound = timelineView.pickCurSound(true);
                        applySoundState(currentSound,recordState);
                    }


                    // lastClipIndex starts at -1, so the first update always counts as a clip
                    // change.
                    Integer tmp_cur_clip_index = Integer.valueOf(clipManager.getClipIndexByTime(curTime));
                    if (lastClipIndex != tmp_cur_clip_index) {
                        // 切换到不同类型的片段时重新加载视频
                        ArrayList<ClipEntity> draftClipList = clipManager.getMediaData().getClipList();
                        // Both indexes are checked against the clip list before the two clips are
                        // compared.
                        if (lastClipIndex >= 0 && lastClipIndex <= draftClipList.size() - 1
                                && tmp_cur_clip_index >= 0 && tmp_cur_clip_index <= draftClipList.size() - 1) {

                            ClipEntity lastClip = draftClipList.get(lastClipIndex);
                            ClipEntity curClip = draftClipList.get(tmp_cur_clip_index);
                            // Going from video to image stops the decoder before redrawing; going
                            // from image to video only redraws.
                            if (lastClip.type == MediaType.Video && curClip.type == MediaType.Image) {
                                videoPlayer.stopPlayback();
                                videoPlayer.refreshRender();
                            } else if (lastClip.type == MediaType.Image && curClip.type == MediaType.Video) {
                                videoPlayer.refreshRender();
                            }
                        }
                        lastClipIndex = tmp_cur_clip_index;
                    }
                }
                break;

                case 8:
                    // Loads the project into the data manager and sets the render start time. This
                    // only happens after onWindowFocusChanged has set pendingInitialLoad.
                    if (pendingInitialLoad) {
                        clipManager.setMediaDatabase(mediaDatabase);
                        clipManager.refreshData(true, 0);
                        videoPlayer.setRenderStartTime(1);
                    }
                    break;

                //编辑音量
                case 44: {
                    // Message 44 pushes the edited volume and sound lists into the data manager;
                    // the volume seek bar and deletion both send it.
                    if (!isRefreshing) {
                        if (clipManager != null) {
                            clipManager.updateSoundData(mediaDatabase);
                            isRefreshing = false;
                        }
                    }
                }
                break;

            }

        }
    }


    /**
     * Binds every view and listener and sizes the preview area. It leaves the controls that need
     * loaded data disabled and creates previewHandler.
     */
    private void initViews() {

        //设置播放view大小
        previewContainerFrame = (FrameLayout) findViewById(R.id.conf_preview_container);
        // The preview frame matches the parent's width and is screenWidth tall, which gives a
        // square area on screen.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, screenWidth);
        previewContainerFrame.setLayoutParams(params);

        previewButton = (Button) findViewById(R.id.conf_btn_preview);
        // 视频预览组件
        previewFrame = (FrameLayout) findViewById(R.id.fl_preview_container_common);

        muteButton = (Button) findViewById(R.id.bt_video_sound_mute);
        muteButton.setVisibility(View.INVISIBLE);
        lengthText = (TextView) findViewById(R.id.conf_text_length);
        seekText = (TextView) findViewById(R.id.conf_text_seek);
        timelineView = (VoiceTimelineView) findViewById(R.id.conf_timeline_view);

        addMusicButton = (ImageButton) findViewById(R.id.conf_add_music);
        addMusicButton.setImageResource(R.drawable.btn_conf_add_selector);
        deleteMusicButton = (ImageButton) findViewById(R.id.conf_del_music);
        editorMusicButton = (ImageButton) findViewById(R.id.conf_editor_music);
        changeVoiceButton = (Button) findViewById(R.id.conf_change_voice);
        addAudioButton = (Button) findViewById(R.id.conf_add_audio);
        addAudioButton.setVisibility(View.GONE);
        changeVoiceButton.setVisibility(View.GONE);
        previewContainer = (RelativeLayout) findViewById(R.id.conf_rl_fx_openglview);

        volumeLayout = (LinearLayout) findViewById(R.id.conf_ln_seek_volume);
        videoVolumeText = (TextView) findViewById(R.id.conf_volume_video);
        musicVolumeIcon = (ImageView) findViewById(R.id.conf_volume_music_label);
        musicVolumeText = (TextView) findViewById(R.id.conf_volume_music);
        musicVolumeIcon.setImageResource(R.drawable.ic_sound_volumn);

        volumeSeekBar = (SeekBar) findViewById(R.id.conf_volume_seek);

        ControlClickListener listener = new ControlClickListener();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.toolbox_sound_effect));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_cross_white);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.color_toolbar));


        previewContainerFrame
                .setOnClickListener(listener);
        previewButton.setOnClickListener(listener);
        deleteMusicButton.setOnClickListener(listener);
        editorMusicButton.setOnClickListener(listener);
        changeVoiceButton.setOnClickListener(listener);
        addAudioButton.setOnClickListener(listener);
        addMusicButton.setOnClickListener(listener);
        muteButton.setOnClickListener(listener);
        volumeSeekBar.setOnSeekBarChangeListener(this);

        // Add, volume and delete stay disabled until data is ready. The post in recreatePreview
        // enables volume and delete, and applySoundState enables add.
        addMusicButton.setEnabled(false);
        volumeSeekBar.setEnabled(false);
        deleteMusicButton.setEnabled(false);


        // Created here, before onWindowFocusChanged, which hands it to the RenderView and the data
        // manager.
        previewHandler = new PreviewHandler();
        timelineView.setOnTimelineListener(this);

        seekText.setText(SystemUtility.getTimeMinSecFormt(0));

        durationSelectionButton = (Button) findViewById(R.id.bt_duration_selection);
        durationSelectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDurationSelection();
            }
        });

    }

    /**
     * Dispatches taps for play, pause-by-tapping-preview, add, edit, delete and mute.
     */
    private class ControlClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.conf_btn_preview:
                    // Play is ignored while recording.
                    if (videoPlayer == null || recordState == RECORD_ING)
                        return;

                    // 播放
                    if (!videoPlayer.isRenderActive()) {
                        // While the timeline is still fast-scrolling, scrolling is stopped first
                        // and playback starts 500 ms later.
                        if (timelineView.getFastScrollMovingState()) {
                            timelineView.setFastScrollMoving(false);
                            if (previewHandler != null) {
                                previewHandler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        togglePlayback(false);
                                    }
                                }, 500);
                            }

                            break;
                        } else {
                            togglePlayback(false);
                        }
                    }
                    break;
                // Tapping the preview area only pauses; it never starts playback.
                case R.id.conf_preview_container:
                    if (videoPlayer == null || recordState == RECORD_ING)
                        return;

                    // 暂停
                    if (videoPlayer.isRenderActive()) {
                        togglePlayback(true);
                    }
                    break;
                case R.id.conf_add_music:
                    timelineView.setCurSound(true);
                    // Adding checks three things in order: at most 50 voice entries, free time on
                    // the timeline at the cursor, and whether addSoundEntity returns an entry. Any
                    // failure shows a toast and stops.
                    AnalyticsEvents.logEvent(ConfigSoundEffectActivity.this, "CLICK_VOICE_ADD_AUDIO");

                    // 检测数量
                    if (mediaDatabase != null && mediaDatabase.getVoiceList() != null && mediaDatabase.getVoiceList().size() >= 50) {
                        ToastManager.showResource(R.string.tip_config_sound_add_count_50);
                        return;
                    }

                    // 检测空间
                    boolean flag = mediaDatabase.requestAudioSpace(timelineView.getMsecForTimeline(), timelineView.getDurationMsec());
                    // requestAudioSpace is given the cursor ms and the timeline length, and false
                    // means no gap is free there.
                    if (!flag) {
                        ToastManager.showResource(R.string.timeline_not_space);
                        AnalyticsEvents.logEvent(ConfigSoundEffectActivity.this, "CLICK_VOICE_ADD_AUDIO_NO_SPACE");
                        return;
                    }

                    // The new entry is anchored to the clip under the current render time, and the
                    // timeline is moved to that time first.
                    int clipIndex = clipManager.getClipIndexByTime(videoPlayer.getRenderTime());
                    timelineView.setTimelineByMsec(((int) (videoPlayer.getRenderTime() * 1000)));
                    ClipEntity clip = clipManager.getClip(clipIndex);

                    currentSound = timelineView.addSoundEntity(clip, false, false, "", false, false);
                    if (currentSound == null) {
                        ToastManager.showResource(R.string.timeline_not_space);
                        AnalyticsEvents.logEvent(ConfigSoundEffectActivity.this, "CLICK_VOICE_ADD_AUDIO_NO_SPACE");
                        return;
                    }

                    // Opens the picker; its result arrives in onActivityResult with resultCode 1
                    // and fills the entry created above.
                    SoundEffectPicker.open(ConfigSoundEffectActivity.this, null, 0);
                    isDraggingOutside = false;
                    timelineView.setLock(false);

                    break;
                case R.id.conf_editor_music:
                    // Leaving edit mode requires the timeline to be unlocked; otherwise each tap
                    // enters or stays in edit mode, with delete shown.
                    if (isEditMode && timelineView.isLocked() == false) {
                        isEditMode = false;
                        addMusicButton.setVisibility(View.GONE);
                        deleteMusicButton.setVisibility(View.GONE);
                        editorMusicButton.setVisibility(View.VISIBLE);

                    } else {
                        isEditMode = true;
                        addMusicButton.setVisibility(View.GONE);
                        deleteMusicButton.setVisibility(View.VISIBLE);
                        editorMusicButton.setVisibility(View.GONE);
                    }
                    timelineView.setLock(false);
                    timelineView.invalidate();
                    volumeLayout.setVisibility(View.VISIBLE);
                    isDraggingOutside = false;

                    break;

                case R.id.conf_del_music:

                    if (videoPlayer == null)
                        return;
                    // Playback pauses before the dialog, and the sound is removed only if the user
                    // confirms.
                    videoPlayer.pauseRenderer();

                    DialogUtils.showConfirmDialog(ConfigSoundEffectActivity.this,
                            getString(R.string.editor_text_dialog_title), getString(R.string.sure_delete_file),
                            false, new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    hasChanges = true;

                                    timelineView.removeVoiceEntity(currentSound, true);
                                    currentSound = timelineView.pickCurSound(false);
                                    applySoundState(currentSound, recordState);

                                    // soundListSize serves only as an empty-or-not flag. 0 means
                                    // both the voice list and the sound list (when present) are
                                    // empty, and only then is message 44 sent.
                                    int soundListSize = 0;
                                    if (mediaDatabase.getSoundList() != null) {
                                        if (mediaDatabase.getVoiceList().size() == 0 && mediaDatabase.getSoundList().size() == 0) {
                                            soundListSize = 0;
                                        } else {
                                            soundListSize = 2;
                                        }
                                    } else {
                                        if (mediaDatabase.getVoiceList().size() == 0) {
                                            soundListSize = 0;
                                        } else {
                                            soundListSize = 2;
                                        }
                                    }

                                    if (soundListSize == 0) {
                                        Message msg = new Message();
                                        msg.what = 44;
                                        previewHandler.sendMessage(msg);
                                    }
                                }
                            });
                    previewButton.setVisibility(View.VISIBLE);

                    break;

                case R.id.bt_video_sound_mute:
                    if (videoPlayer == null) {
                        return;
                    }

                    // The button is disabled for 1000 ms so that quick repeated taps cannot toggle
                    // mute twice.
                    muteButton.setEnabled(false);
                    muteButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            muteButton.setEnabled(true);
                        }
                    }, 1000);
                    // Muting pauses playback and rewinds the render to 0 before the volumes are
                    // changed.
                    if (videoPlayer.isRenderActive()) {
                        togglePlayback(true);
                    }
                    videoPlayer.seekRender(0);
                    videoPlayer.refreshRender();

                    ArrayList<SoundEntity> sounds_mute = mediaDatabase.getSoundList();
                    if (sounds_mute != null && sounds_mute.size() > 0) {
                        // The first entry's non-zero volume is saved so unmuting can restore it.
                        // For example, with 60 saved, muting sets every entry to 0 and the next
                        // tap sets them back to 60.
                        int musicsetVideoSound = sounds_mute.get(0).musicset_video;

                        if (musicsetVideoSound != 0) {
                            savedMusicVolume = musicsetVideoSound;
                        }

                        for (int i = 0; i < sounds_mute.size(); i++) {
                            SoundEntity vi_s = sounds_mute.get(i);
                            // An unselected button means "currently unmuted", so this tap mutes;
                            // the selection is flipped afterwards.
                            if (!muteButton.isSelected()) {
                                vi_s.musicset_video = 0;
                            } else {
                                vi_s.musicset_video = savedMusicVolume;
                            }

                        }
                    }

                    List<SoundEntity> sounds_mute_voice = mediaDatabase.getVoiceList();
                    if (sounds_mute_voice != null && sounds_mute_voice.size() > 0) {
                        int musicsetVideoVoice = sounds_mute.get(0).musicset_video;

                        if (musicsetVideoVoice != 0) {
                            savedMusicVolume = musicsetVideoVoice;
                        }

                        for (int i = 0; i < sounds_mute_voice.size(); i++) {
                            SoundEntity vi_s = sounds_mute_voice.get(i);
                            if (!muteButton.isSelected()) {
                                vi_s.musicset_video = 0;
                            } else {
                                vi_s.musicset_video = savedMusicVolume;
                            }

                        }
                    }
                    muteButton.setSelected(!muteButton.isSelected());
                    // The sound data is pushed into the data manager on a background AsyncTask;
                    // nothing is done on completion.
                    AsyncTask<Void, Void, Void> refreshMediaDatabaseTask = new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            clipManager.updateSoundData(mediaDatabase);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                        }
                    };
                    refreshMediaDatabaseTask.execute();

                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Last non-zero video volume seen by the mute button; 0 until the first mute.
     */
    private int savedMusicVolume = 0;

    /**
     * Null until the service connection reports connected, and cleared on disconnect and in
     * unbindVoiceService.
     */
    private VoiceClipService voiceService = null;

    /**
     * Once bound, the service gets the voice list, starts playing and is tied to the current
     * RenderView.
     */
    private ServiceConnection voiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.info("ConfigVoiceActivity", "onServiceConnected=============绑定成功============");

            voiceService = ((VoiceClipService.VoiceClipBinder) service).getService();
            if (voiceService != null) {
                voiceService.setClips(mediaDatabase.getVoiceList());
                Logger.info("ConfigVoiceActivity", "onServiceConnected====>" + timelineView.getMsecForTimeline());

                voiceService.startPlay();
                voiceService.setRenderView(videoPlayer);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            voiceService = null;
            Logger.info("ConfigVoiceActivity", "onServiceDisconnected=============断开绑定============");
        }

    };

    /**
     * Both methods are synchronized on the activity so that pausing and resuming do not interleave
     * on voiceService.
     */
    private synchronized void pauseVoice() {
        if (voiceService != null) {
            voiceService.pausePlay();
        }
    }

    /**
     * If the service is not bound yet, this only starts the binding; playback then begins
     * asynchronously in onServiceConnected.
     */
    private synchronized void resumeVoice() {
        if (voiceService != null) {
            voiceService.startPlay();
            voiceService.setRenderView(videoPlayer);
        } else {
            bindVoiceService();
        }
    }

    /**
     * Does nothing if already bound. BIND_AUTO_CREATE creates the service if it is not running.
     */
    private void bindVoiceService() {
        if (voiceService != null) {
            return;
        }
        Intent intent = new Intent(this, VoiceClipService.class);
        bindService(intent, voiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Ends a recording from the stop path. It sets the player state, and a posted runnable undoes
     * a mute-touch. RECORD_DONE is sent at most once, guarded by recordState.
     */
    private void onRecordDone() {

        videoPlayer.setPlayState(4);
        videoPlayer.setSeekEnabled(true);

        if (previewHandler != null) {
            previewHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isMuteTouching) {
                        isMuteTouching = false;
                        videoPlayer.pauseRenderer();
                        previewButton.setVisibility(View.VISIBLE);
                        Logger.info("setVideoVol", "ConfigVoiceActivity.setOnTouchListener ACTION_UP mute:false");

                        videoPlayer.setVideoMuteExt(false, true);
                    }
                }
            });

        }
        if (recordState == RECORD_ING) {
            Logger.info("ConfigVoiceActivity", "ConfigVoiceActivity.setOnTouchListener RECORD_DONE---111");
            recordState = RECORD_DONE;
            if (previewHandler != null) {
                previewHandler.sendEmptyMessage(RECORD_DONE);
            }
        }
    }

    /**
     * Stops playback and clears the reference before unbinding. Any exception from stopping or
     * unbinding is printed and ignored.
     */
    private void unbindVoiceService() {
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
     * A true argument makes the listener consume every touch so the timeline ignores it; false
     * lets touches reach the timeline.
     */
    private void setTimelineTouchEnabled(final boolean enable) {
        timelineView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch before the timeline handles it
                return enable;
            }
        });
    }

    /**
     * true pauses, false plays. Pausing also re-picks and shows the sound under the cursor;
     * playing reloads timeline clips, resumes voice and video, and hides the play and duration
     * buttons.
     */
    private void togglePlayback(boolean b) {
        if (b) {
            pauseVoice();
            videoPlayer.pauseRenderer();

            previewButton.setVisibility(View.VISIBLE);

            // 显示音效
            currentSound = timelineView.pickCurSound(true);
            applySoundState(currentSound,recordState);

        } else {
            timelineView.loadClips();

            resumeVoice();

            videoPlayer.resumeRender();
            // -1 clears any render start time set by the initial load, so playback continues from
            // the current position.
            if (videoPlayer.getRenderStartTime() != -1)
                videoPlayer.setRenderStartTime(-1);
            previewButton.setVisibility(View.GONE);
            durationSelectionButton.setVisibility(View.GONE);
        }
    }

    /**
     * Clip index seen in the last time update, compared to detect a change of clip type.
     */
    int lastClipIndex = -1;// 恢复之前相邻的缩略图片段index

    /**
     * Seeks the video decoder to the render time inside the clip containing time; image clips are
     * skipped. The seek and a redraw are both posted to previewHandler.
     */
    private void seekToClipTime(float time) {
        if (videoPlayer == null || clipManager == null) {
            return;
        }
        int tmp_cur_clip_index = clipManager.getClipIndexByTime(time);
        ArrayList<ClipEntity> clips = clipManager.getMediaData().getClipList();
        if (clips == null) {
            return;
        }
        Logger.info("ClearVideoPath", "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:" + tmp_cur_clip_index);
        final ClipEntity clip = clips.get(tmp_cur_clip_index);
        if (clip.type == MediaType.Image) {
            return;
        }
        // Position in the clip's source in seconds. For example, render 3.2 s, clip start 2.0 s
        // and trim 0 give 1.2 s, which is sought as 1210 ms. Values of 0.1 s or less skip the
        // seek.
        final float clipTime = videoPlayer.getRenderTime() - clip.gVideoClipStartTime + clip.trimStartTime;
        Logger.info("ConfigVoiceActivity", "prepared===" + videoPlayer.getRenderTime() + "===" + clip.gVideoClipStartTime + "===" + clip.trimStartTime);
        if (clipTime > 0.1) {
            if (previewHandler != null) {
                previewHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.info("Seek", "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                        videoPlayer.seekTo((int) (clipTime * 1000) + 10);
                    }
                }, 0);
            }
        }

        if (previewHandler != null) {
            previewHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (videoPlayer == null) {
                        return;
                    }
                    videoPlayer.refreshRender();
                }
            }, 0);

        }
    }

    /**
     * Moves the render to time seconds and, for a video clip, the decoder to the matching source
     * ms. It returns the clip index, or 0 without a player.
     */
    private int seekToTime(float time) {
        if (videoPlayer == null) {
            return 0;
        }
        videoPlayer.seekRender(time);
        int index = clipManager.getClipIndexByTime(time);
        MediaClip clip = mediaDatabase.getClip(index);
        if (clip != null) {
            if (clip.mediaType == VideoEditData.VIDEO_TYPE) {
                float startTime = clipManager.getClipStartTimeAt(index);
                // For example, trim start 500 ms, time 5.0 s and clip start 3.0 s seek to 500 +
                // 2000 = 2500 ms.
                videoPlayer.seekTo(clip.getTrimStartTime() + (int) ((time - startTime) * 1000));
            }
        }
        return index;
    }

    /**
     * Seeks both render and decoder to a timeline ms. It runs only while paused, with data loaded
     * and not recording.
     */
    private void seekPlayerToTimeline(int msec) {
        if (videoPlayer != null && clipManager != null && !videoPlayer.isRenderActive()) {
            if (displayDurationMsec == 0) {
                return;
            }
            // keep the last frame inside the render range
            float time = (msec == displayDurationMsec ? msec - 1 : msec) / 1000.0f;
            // The last ms is pulled one back to stay inside the render range: with a length of
            // 10000, msec 10000 becomes 9.999 s. A clip starting at 8.0 s with 0.5 s trim then
            // seeks to 2499 ms. Negative clip times are not sought.
            if (recordState != RECORD_ING) {
                videoPlayer.seekRender(time);
                ArrayList<ClipEntity> clips = clipManager.getMediaData().getClipList();
                if (clips != null) {
                    ClipEntity clip = clips.get(clipManager.getClipIndexByTime(time));
                    if (clip.type == MediaType.Video) {
                        float clipTime = time - clip.gVideoClipStartTime + clip.trimStartTime;
                        if (clipTime >= 0.0f) {
                            videoPlayer.seekTo((int) (clipTime * 1000));
                        }
                    }
                }
            }
        }
    }

    /**
     * true keeps the edits and false restores the backup voice list. Either way the renderer and
     * service are released and the project is returned to the editor.
     */
    private void finishEditing(boolean state) {
        if (!state) {
            mediaDatabase.setVoiceList(backupVoiceList);
        }
        if (videoPlayer != null) {
            videoPlayer.stopPlayback();
            videoPlayer.releaseBackground();
        }
        previewContainer.removeAllViews();

        unbindVoiceService();
        Intent intent = new Intent(this, EditorActivity.class);
        intent.putExtra("serializableImgData", mediaDatabase);
        intent.putExtra("isConfigTextEditor", true);
        intent.putExtra("isConfigStickerEditor", true);
        intent.putExtra("isConfigDrawEditor", true);
        intent.putExtra("glWidthConfig", previewWidth);
        intent.putExtra("glHeightConfig", previewHeight);
        // Result code 6 carries the project back along with the preview size and the three editor
        // flags.
        setResult(6, intent);
        finish();

    }

    /**
     * Without changes the activity exits and discards at once; with changes it asks first.
     */
    @Override
    public void onBackPressed() {
        if (hasChanges) {
            confirmExit();
        } else {
            finishEditing(false);
        }
    }

    /**
     * The first listener saves, the second discards; the key listener only dismisses the dialog.
     */
    private void confirmExit() {
        DialogUtils.showConfirmDialog(this, "", getString(R.string.save_operation), false, false,
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finishEditing(true);
                    }
                }, new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finishEditing(false);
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
     * Called while the timeline moves. It converts the position to ms, updates the label and seeks
     * the paused player, and marks whether the cursor has left the current sound.
     */
    @Override
    public void onTimelineChanged(int timelinePosition) {
        int msec = timelineView.timelineToMsec(timelinePosition);
        Logger.info("ConfigVoiceActivity", "ConfigVoiceActivity onTimeline msec:" + msec+" timeline:"+timelinePosition);
        seekText.setText(SystemUtility.getTimeMinSecFormt(msec));
        videoPlayer.setSeekMoving(true);
        // 跳转
        seekPlayerToTimeline(msec);
        if (videoPlayer.getRenderStartTime() != -1)
            videoPlayer.setRenderStartTime(-1);
        if (currentSound == null) {
            isDraggingOutside = true;
        }

        // The start gets 20 ms of slack. For a sound of 2000–5000, msec 1985 still counts as
        // inside, while 1975 or 5001 count as outside.
        if (currentSound != null && (msec > currentSound.gVideoEndTime || msec < currentSound.gVideoStartTime - 20)) {
            isDraggingOutside = true;
        }

        Logger.info("isDragOutTimenline", "================>" + isDraggingOutside + timelineView.findSoundEntityAt(msec));

    }

    /**
     * Any touch on the timeline pauses playback so that dragging seeks a still frame.
     */
    @Override
    public void onTouchDown(VoiceTimelineView timelineView) {
        if (videoPlayer == null) return;
        if (videoPlayer.isRenderActive()) {
            videoPlayer.pauseRenderer();
            pauseVoice();
            previewButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called when a seek settles. It refreshes the panel from the timeline's selected sound, and
     * when outside a sound it locks the timeline and shows edit or add according to what lies
     * under the cursor.
     */
    @Override
    public void onSeek(boolean dragging, final float seconds) {
        SoundEntity removeSold = timelineView.getCurSoundEntity();
        applySoundState(removeSold, recordState);

        if (isDraggingOutside) {
            SoundEntity se = timelineView.findSoundEntityAt((int) (seconds * 1000));
            Logger.info("fxU3DEntity", se + "333333333333  SoundEntity");
            timelineView.setLock(true);
            volumeLayout.setVisibility(View.GONE);

            if (se != null) {
                editorMusicButton.setVisibility(View.VISIBLE);
                addMusicButton.setVisibility(View.GONE);
                deleteMusicButton.setVisibility(View.GONE);
            } else {
                editorMusicButton.setVisibility(View.GONE);
                addMusicButton.setVisibility(View.VISIBLE);
                deleteMusicButton.setVisibility(View.GONE);
            }
        }
        // After 200 ms the voice service seeks to the same ms and plays only if the video is
        // playing; then seek-moving is cleared.
        if (previewHandler != null) {
            previewHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (voiceService != null) {
                        voiceService.seekAudio((int) (seconds * 1000), videoPlayer.isRenderActive());
                    }
                    videoPlayer.setSeekMoving(false);
                }
            }, 200);
        }
    }


    /**
     * Type 0 means the start edge was trimmed and moves the cursor to the sound's start; any other
     * type moves it to the sound's end.
     */
    @Override
    public void onSoundTrimEnd(int type, SoundEntity sound) {
        float second = 0;
        if (type == 0) {
            second = (sound.gVideoStartTime) / 1000f;
            seekToTime(second);
        } else {
            second = (sound.gVideoEndTime) / 1000f;
            seekToTime(second);
        }
        timelineView.setTimelineMsec((int) (second * 1000),false);
        seekText.setText(SystemUtility.getTimeMinSecFormt((int) (second * 1000)));

        applySoundState(sound, recordState);
        hasChanges = true;

        // Sends message 34 to previewHandler after the trim.
        Message msg = new Message();
        msg.what = 34;
        if (previewHandler != null) {
            previewHandler.sendMessage(msg);
        }
    }

    /**
     * Makes sound the current selection and sets the add, delete and duration buttons and the
     * volume panel from it and the record state. It enables the add button on every call.
     */
    private void applySoundState(SoundEntity sound, int rState) {
        currentSound = sound;
        if (sound != null) {
            // While recording, the add button stays visible and selected and the volume panel is
            // hidden, but the labels still track the sound's volume.
            if (rState == RECORD_ING) {
                addMusicButton.setSelected(true);
                addMusicButton.setVisibility(View.VISIBLE);
                deleteMusicButton.setVisibility(View.GONE);
                durationSelectionButton.setVisibility(View.GONE);
                volumeLayout.setVisibility(View.GONE);
                volumeSeekBar.setProgress(sound.musicset_video);
                videoVolumeText.setText(sound.musicset_video + "%");
                musicVolumeText.setText((100 - sound.musicset_video) + "%");
            } else {
                // A selected sound outside recording shows delete in place of add. The volume
                // panel is hidden only while the cursor is outside the sound.
                addMusicButton.setSelected(false);
                addMusicButton.setVisibility(View.GONE);
                deleteMusicButton.setVisibility(View.VISIBLE);
                // For voice entries that have not been changed yet, the onVoiceSelectionChanged
                // hook is called.
                if(currentSound.isVoice){
                    if(!currentSound.isVoiceChanged) {
                        onVoiceSelectionChanged();
                    }
                }

                durationSelectionButton.setVisibility(View.GONE);
                if (isDraggingOutside) {
                    volumeLayout.setVisibility(View.GONE);
                } else {
                    volumeLayout.setVisibility(View.VISIBLE);
                }
                volumeSeekBar.setProgress(sound.musicset_video);

                // The two labels always add up to 100: a musicset_video of 40 shows 40% video and
                // 60% music.
                videoVolumeText.setText(sound.musicset_video + "%");
                musicVolumeText.setText((100 - sound.musicset_video) + "%");
            }
        } else {
            // With no sound under the cursor only the add button shows; its selected state mirrors
            // whether recording is in progress.
            addMusicButton.setVisibility(View.VISIBLE);
            deleteMusicButton.setVisibility(View.GONE);
            durationSelectionButton.setVisibility(View.GONE);
            volumeLayout.setVisibility(View.GONE);
            if (rState == RECORD_ING) {
                addMusicButton.setSelected(true);
            } else {
                addMusicButton.setSelected(false);
            }
        }
        if (!addMusicButton.isEnabled()) {
            addMusicButton.setEnabled(true);
        }
    }
    public void onVoiceSelectionChanged() {

    }

    /**
     * Last progress value shown by mainHandler message 5, clamped to the total count.
     */
    public static int progressValue;
    /**
     * Handles file-processing messages: 5 reports progress and completion, 6 opens the output in
     * an external audio player, 7 inserts it as a sound, and 8 aborts a reverse and deletes the
     * temporary file.
     */
    @SuppressLint("HandlerLeak")
    Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String pathString = "";
            Intent intent;
            switch (msg.what) {
                case 5:
                    if (loadingDialog == null || progressBar == null) {
                        return;
                    }
                    int pos = msg.arg1;
                    int count = msg.arg2;
                    boolean rece = (Boolean) msg.obj;

                    // Progress above the count is clamped. For example, pos 45 of count 60 shows
                    // 75%, and pos 70 of 60 shows 100%.
                    if (pos <= count) {
                        progressValue = pos;
                    } else {
                        progressValue = count;
                    }


                    if (!isReversing) {
                        progressBar.setMax(count);
                        progressBar.setProgress(progressValue);
                        progressText.setText((((progressValue * 100) / count)) + "%");
                    }

                    // msg.obj true means processing finished: the temp file becomes outputPath,
                    // the dialog closes, and shouldExport picks message 6 or 7.
                    if (rece && !isReversing) {
                        FileUtil.moveFile(tempPath, outputPath);
                        if (null != ConfigSoundEffectActivity.this &&
                                !ConfigSoundEffectActivity.this.isFinishing()
                                && !VideoEditorApplication.isActivityDestroyed(ConfigSoundEffectActivity.this)) {
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                        loadingDialog = null;
                        if (shouldExport) {
                            Message newMsg = new Message();
                            newMsg.what = 6;
                            pathString = outputPath;
                            newMsg.obj = pathString;
                            if (mainHandler != null) {
                                mainHandler.sendMessage(newMsg);
                            }
                        } else {
                            Message newMsg = new Message();
                            newMsg.what = 7;
                            newMsg.obj = outputPath;
                            if (mainHandler != null) {
                                mainHandler.sendMessage(newMsg);
                            }
                        }

                    }
                    break;
                case 6:
                    intent = new Intent("android.intent.action.VIEW");
                    pathString = (String) msg.obj;
                    try {
                        // From API 24 on, file URIs cannot be shared, so a FileProvider content
                        // URI with a read grant is used instead; older versions pass the file URI
                        // directly.
                        if (Build.VERSION.SDK_INT >= 24) {
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(pathString));
                            intent.setDataAndType(contentUri, "audio/*");
                        } else {
                            intent.setDataAndType(Uri.fromFile(new File(pathString)), "audio/*");
                        }
                        startActivity(intent);
                        // 播放
                    } catch (Throwable e) {
                        Logger.error("ConfigVoiceActivity", e.toString());
                    }
                    break;
                // Replaces the current sound with the processed file. The old entry is removed,
                // and a new one is added at the render time with effectTag and filled from the
                // path.
                case 7:


                    if (currentSound != null) {
                        timelineView.setTimelineMsec(currentSound.gVideoStartTime, true);
                        seekPlayerToTimeline(currentSound.gVideoStartTime);

                        hasChanges = true;
                        timelineView.removeVoiceEntity(currentSound, true);
                        timelineView.setCurSound(true);

                        // The same 50-entry and free-space checks as the add button apply to the
                        // replacement.
                        if (mediaDatabase != null && mediaDatabase.getVoiceList() != null && mediaDatabase.getVoiceList().size() >= 50) {
                            ToastManager.showResource(R.string.tip_config_sound_add_count_50);
                            return;
                        }

                        // 检测空间
                        boolean flag = mediaDatabase.requestAudioSpace(timelineView.getMsecForTimeline(), timelineView.getDurationMsec());
                        if (!flag) {
                            ToastManager.showResource(R.string.timeline_not_space);
                            return;
                        }

                        int index = clipManager.getClipIndexByTime(videoPlayer.getRenderTime());
                        timelineView.setTimelineByMsec(((int) (videoPlayer.getRenderTime() * 1000)));
                        ClipEntity clip = clipManager.getClip(index);

                        currentSound = timelineView.addSoundEntity(clip, true,
                                true, effectTag, false, false);
                        if (currentSound == null) {
                            ToastManager.showResource(R.string.timeline_not_space);
                            AnalyticsEvents.logEvent(ConfigSoundEffectActivity.this, "CLICK_VOICE_ADD_AUDIO_NO_SPACE");

                            return;
                        }
                        timelineView.setCurSound(false);
                        String pathStr = (String) msg.obj;
                        // Status 2 means the file was attached and the service gets the new list;
                        // status 1 means the audio was too short and is only logged.
                        int[] statusArray = timelineView
                                .applyRecordedPath(context, pathStr);
                        if (statusArray[0] == 2) {
                            AnalyticsEvents.logEvent(ConfigSoundEffectActivity.this, "CLICK_VOICE_ADD_AUDIO_SUCCESS");
                            if (voiceService != null) {
                                voiceService.setClips(mediaDatabase
                                        .getVoiceList());
                            }
                            hasChanges = true;

                            applySoundState(currentSound, recordState);
                        } else if (statusArray[0] == 1) {
                            Logger.info("ConfigVoiceActivity", "音效时长太短！");
                        }
                    }

                    break;

                //reverse video
                case 8:
                    // The flag pauses message 5's progress and completion handling until the
                    // temporary file is gone.
                    isReversing = true;
                    Thread subThread = new Thread(new Runnable() {
                                                      @Override
                                                      public void run() {
                                                          boolean result = false;
                                                          // A background thread repeatedly aborts transcoding
                                                          // and sleeps 100 ms until the reverse reports idle,
                                                          // then deletes tempPath and closes the dialog on the
                                                          // main thread.
                                                          try {
                                                              // 等待转码结束后再删除临时文件
                                                              while (!Tools.reverseIdle) {
                                                                  Logger.info(null, "ReverseVideo nativeVideoReverse delete file waitting....");
                                                                  Tools.nativeAbortTranscoding();
                                                                  Thread.sleep(100);
                                                              }
                                                              result = FileUtil.deleteFile(tempPath);
                                                              isReversing = false;
                                                              if (mainHandler != null) {
                                                                  mainHandler.post(new Runnable() {
                                                                      @Override
                                                                      public void run() {

                                                                          if (loadingDialog != null
                                                                                  && loadingDialog.isShowing()) {
                                                                              loadingDialog.dismiss();
                                                                              loadingDialog = null;
                                                                          }
                                                                      }
                                                                  });
                                                              }
                                                              Logger.info(null, "ReverseVideo delete file result:" + result);
                                                          } catch (Exception e) {

                                                          }
                                                      }
                                                  }
                    );
                    subThread.start();
                    break;
            }
        }
    };


    /**
     * Set after the first focus, so message 8 loads the project into the data manager.
     */
    private boolean pendingInitialLoad = false;


    /**
     * Decides whether a finished file is opened externally (true) or inserted as a sound (false).
     */
    private boolean shouldExport = false;
    /**
     * Static and written from a background thread in mainHandler message 8.
     */
    public static boolean isReversing = false;


    /**
     * Refreshes the buttons and volume panel for currentSound when the timeline reports a change.
     */
    @Override
    public void onSoundChanged(SoundEntity sound) {
        applySoundState(currentSound, recordState);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Applies the volume split: progress is the video share and 100 − progress the music share.
     * The split goes to the labels, the sound entries and the voice service.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // 100 is capped at 99. setProgress calls this listener again with 99 and fromUser false,
        // and this call then also goes on with 99.
        if (progress == 100) {
            progress--;
            volumeSeekBar.setProgress(progress);
        }

        int p = 100 - progress;

        videoVolumeText.setText(progress + "%");
        musicVolumeText.setText(p + "%");

        // With FxConfig.enableM2, only a user drag changes the selected sound's volume; otherwise
        // every voice and sound entry gets the new value.
        if (FxConfig.enableM2) {
            if (fromUser) {
                boolean isMute = mediaDatabase.isVideosMute;

                if (currentSound != null) {
                    currentSound.musicset_video = progress;
                    currentSound.musicset_video_tmp = progress;

                }
            }

        } else {
            List<SoundEntity> sounds_volume = mediaDatabase.getVoiceList();
            if (sounds_volume != null) {
                int k = sounds_volume.size();
                for (int i = 0; i < k; i++) {
                    SoundEntity st = sounds_volume.get(i);
                    if (st != null)
                        st.musicset_video = progress;
                }
            }

            // 视频音量
            List<SoundEntity> sounds_volume_videos = mediaDatabase.getSoundList();
            if (sounds_volume_videos != null) {
                int k = sounds_volume_videos.size();
                for (int i = 0; i < k; i++) {
                    SoundEntity st = sounds_volume_videos.get(i);
                    if (st != null)
                        st.musicset_video = progress;
                }
            }
        }
        // For example, progress 30 shows 30% video and 70% music and sets the service volume to
        // 0.7 on both channels.
        if (voiceService != null) {
            float m = p / 100.0f;
            voiceService.setVolume(m, m);
        }

        // A user drag to 0 shows the mute tip, and any user drag marks the project's volume as
        // adjusted.
        if (fromUser) {
            if (progress == 0) {
                ToastManager.showResource(R.string.video_mute_tip);
            }
            mediaDatabase.isVideosMuteAdjustVolume = true;
        }

        // Message 44 is sent on every change, including the recursive call from the cap, so the
        // data manager gets the new volumes.
        Message msg = new Message();
        msg.what = 44;
        if (previewHandler != null) {
            previewHandler.sendMessage(msg);
        }

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }


    /**
     * Opens the numeric start/end dialog for the current sound. It needs the player, data and a
     * selection, and shows a toast instead while playing.
     */
    private void showDurationSelection() {
        if (videoPlayer == null || clipManager == null) {
            return;
        }


        if (currentSound == null) {
            return;
        }

        if (videoPlayer.isRenderActive()) {
            ToastManager.showResource(R.string.voice_info1);
            return;
        }

        OnClickListener onOk = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog puts the chosen {start, end} in ms into the view's tag. Only values
                // that differ are written back, and only then are the timeline and message 13
                // updated.
                int[] arr = (int[]) v.getTag();
                boolean isUpdate = false;
                if (arr[0] != currentSound.gVideoStartTime) {
                    currentSound.gVideoStartTime = arr[0];
                    isUpdate = true;
                }

                if (arr[1] != currentSound.gVideoEndTime) {
                    currentSound.gVideoEndTime = arr[1];
                    isUpdate = true;
                }

                if (isUpdate) {
                    JSONObject jsObj = new JSONObject();
                    AnalyticsUtil.trackEvent("使用FastSetting", jsObj);
                    timelineView.setCurSoundEntity(currentSound);
                    // The cursor is set 100 ms past the new start so that it lies inside the
                    // edited sound.
                    timelineView.setTimelineMsec(currentSound.gVideoStartTime + 100,true);

                    Message msg = new Message();
                    msg.what = 13;
                    if (previewHandler != null) {
                        previewHandler.sendMessage(msg);
                    }
                }
            }
        };

        int[] dragRange = timelineView
                .getSoundBounds(currentSound);
        // The upper bound given to the dialog is the bound minus the sound's duration. For
        // example, bounds 0–20000 with a 3000 ms sound give 0–17000.
        dragRange[1] -= currentSound.duration;// 差额
        DialogUtils.showDurationInputDialog(ConfigSoundEffectActivity.this, onOk, null, dragRange[0], dragRange[1],
                ((int) (videoPlayer.getRenderTime() * 1000)),
                currentSound.gVideoStartTime, currentSound.gVideoEndTime, true,
                currentSound.duration, 13);

    }


    /**
     * Called while trimming. It moves the cursor to the trimmed edge (type 0 means start),
     * refreshes the panel, sends message 34 and seeks the player.
     */
    @Override
    public void onSoundTrimmed(int type, SoundEntity sound) {
        int time = 0;

        if (type == 0) {
            time = sound.gVideoStartTime;
        } else {
            time = sound.gVideoEndTime;
        }
        float second = time / 1000f;

        timelineView.setTimelineMsec((int) (second * 1000),false);
        applySoundState(sound, recordState);

        if (previewHandler != null) {
            previewHandler.sendEmptyMessage(34);
        }
        seekToTime(second);
    }

}
