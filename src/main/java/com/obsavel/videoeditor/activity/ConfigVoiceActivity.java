/*
 * Records voice clips over a video timeline, lets the user trim them, set the video and voice
 * volume mix and pitch-shift a recorded clip, then hands the edited MediaDatabase back to
 * EditorActivity. onCreate reads the database and deep-copies its voice list so the user can
 * discard changes, and the first window focus builds the RenderView preview and the
 * EditorDataManager that feeds it. Two handlers split the work: PreviewHandler (mainHandler)
 * handles playback, time and recording messages, and messageHandler handles pitch-change
 * transcoding progress and results. A recording starts in startVoiceRecord, which adds a
 * placeholder SoundEntity and starts a background tick thread, and ends in the RECORD_DONE
 * message, which stores the file on the timeline. Fields such as currentSound, recordState,
 * hasChanges and isDraggedOut are shared by the timeline callbacks, the handlers and the button
 * listeners, and updateSoundUi turns them into button and volume-bar state.
 */
package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.render.RenderView;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.EditorDataManager;
import com.obsavel.videoeditor.adapter.VoiceChangeAdapter;
import com.obsavel.videoeditor.common.FileManager;
import com.obsavel.videoeditor.common.FxManager;
import com.obsavel.videoeditor.common.NumericEffectUtil;
import com.obsavel.videoeditor.entity.ClipEntity;
import com.obsavel.videoeditor.entity.SimpleInf;
import com.obsavel.videoeditor.imageutil.DateUtils2;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.AudioRecorderUtil;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.PopupWindowStub;
import com.obsavel.videoeditor.tool.TipsPopupHelper;
import com.obsavel.videoeditor.tool.ToastManager;
import com.obsavel.videoeditor.tool.VoiceTimelineView;
import com.obsavel.videoeditor.util.AnalyticsUtil;
import com.obsavel.videoeditor.util.DialogUtils;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.PermissionUtil;
import com.obsavel.videoeditor.util.SerializeUtil;
import com.obsavel.videoeditor.view.RobotoBoldButton;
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
 * The timeline view and the volume SeekBar call straight back into this activity through the two
 * listener interfaces, so every seek, trim and volume change arrives here on the UI thread.
 */
public class ConfigVoiceActivity
        extends BaseActivity
        implements VoiceTimelineView.TimelineListener, SeekBar.OnSeekBarChangeListener
{
    private static final String TAG = "ConfigVoiceActivity";
    /**
     * The three record states are also sent as Message.what codes to PreviewHandler, so they must
     * stay distinct from the other codes it handles (0, 3, 8, 26, 44).
     */
    private static final int RECORD_INIT = 2457;
    private static final int RECORD_ING = 2458;
    private static final int RECORD_DONE = 2459;
    /**
     * Passed to requestPermissions and checked again in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_PERMISSION_AUDIO_RECORD = 1;
    /**
     * Used when the app details settings screen is opened for a result; onActivityResult checks
     * the permission again when that screen returns.
     */
    private static final int REQUEST_CODE_APP_SETTINGS = 2;

    /**
     * Set from the display width in onCreate and used by initViews to size the preview frame as a
     * square.
     */
    public static int screenWidth;
    /**
     * Size of the GL preview as given by the editor's intent; resizeGlView lays out the RenderView
     * and its container with it.
     */
    public static int editorGlWidth;
    public static int editorGlHeight;
    /**
     * Clamped progress of the current transcode, written by the message 5 branch of
     * messageHandler.
     */
    public static int progressValue;
    /**
     * Static flag that the cancel thread sets to stop progress updates and the completion move;
     * applyVoiceRate clears it before each new transcode.
     */
    public static boolean isEncodeCancelled;
    /**
     * Static so that a later launch without the "glWidthEditor" extras falls back to the last
     * measured size; it is also returned to the editor in exitWithResult.
     */
    private static int glViewWidth;
    private static int glViewHeight;
    private TextView lengthText;
    private TextView seekText;
    private VoiceTimelineView timelineView;
    private PopupWindowStub tipPopup;
    private ImageButton addMusicButton;
    private ImageButton deleteMusicButton;
    private Button changeVoiceButton;
    private Button addAudioButton;
    private LinearLayout volumeLayout;
    private TextView videoVolumeText;
    private ImageView musicVolumeLabel;
    private TextView musicVolumeText;
    private SeekBar volumeSeekBar;
    /**
     * Total video length in milliseconds. It stays 0 until the runnable posted by resizeGlView
     * runs, and seekPlayerToMsec does nothing while it is 0.
     */
    private int videoMsecDuration;
    /**
     * Deep copy of the voice list taken at start; exitWithResult(false) puts it back so unsaved
     * edits are dropped.
     */
    private ArrayList<SoundEntity> originalVoiceList;
    private RelativeLayout glViewContainer;
    private FrameLayout previewContainer;
    private Button durationButton;
    private RenderView previewPlayer;
    private EditorDataManager clipManager;
    private Handler mainHandler;
    /**
     * Playback position in ms that the recording thread advances by recordStepMs per tick; the
     * thread stops when it reaches videoMsecDuration.
     */
    private int recordTime;
    /**
     * Timeline position at which the current recording began; a recording that is too short seeks
     * back here.
     */
    private int recordStartMsec;
    private Handler previewHandler;
    /**
     * Makes the add button a toggle: the first press starts recording and the next press stops it.
     */
    private boolean isRecordPressed;
    int renderMsec;
    private Toolbar toolbar;
    private ImageButton editorMusicButton;
    /**
     * Source paths for the transcoder. checkReverseState rebuilds it on each call to hold only the
     * current sound's path.
     */
    ArrayList<String> pendingPaths;
    private Context appContext;
    /**
     * Collects every export and temp output path made outside preview mode, each path only once.
     */
    ArrayList<String> reversePaths;
    private PopupWindow changeVoicePopup;
    /**
     * 速度变声涉及的临时变量
     */
    String outFilePath;
    private Button popupOkButton;
    /**
     * Temp output the transcoder writes to; on completion it is moved to outFilePath, and on
     * cancel it is deleted.
     */
    String outFilePathTmp;
    private RecyclerView voiceListView;
    /**
     * Temp directory for voice-change work, created by checkReverseState before outFilePathTmp is
     * built under it.
     */
    String reverseTempDir;
    private VoiceChangeAdapter voiceAdapter;
    private MediaDatabase mediaDatabase;
    private SoundEntity currentSound;
    private Dialog progressDialog;
    private FrameLayout previewFrame;
    private Button previewButton;
    private Button muteButton;
    /**
     * True when the activity was recreated from saved state; onActivityResult uses it once to skip
     * the permission dialog after a return from settings.
     */
    private boolean isRestoredState;
    /**
     * Checked by PreviewHandler message 44 before it pushes sound data to the clip manager.
     */
    public boolean isUpdating = false;
    /**
     * Clip index seen on the previous time update; -1 makes the first update always count as a
     * clip change.
     */
    int lastClipIndex = -1;
    ProgressBar transcodeProgressBar = null;
    TextView transcodeTitle = null;
    TextView transcodeProgressText = null;
    /**
     * Set by onPause when the preview was playing, so onResume restarts playback after a delay.
     */
    boolean wasPlayingBeforePause = false;
    /**
     * Makes the preview setup in onWindowFocusChanged run only on the first focus gain.
     */
    boolean isFirstFocus = true;
    /**
     * Last non-zero music volume, restored when the mute button is toggled back on.
     */
    private int lastMusicVolume = 0;
    /**
     * 绑定音频剪辑Service
     */
    private VoiceClipService voiceClipService = null;
    /**
     * Recording state machine: RECORD_INIT, then RECORD_ING while the tick thread runs, then
     * RECORD_DONE. The tick thread reads it as its loop condition.
     */
    private int recordState = RECORD_INIT;
    /**
     * Length of one recording tick in ms, used both as the thread sleep and as the step given to
     * the timeline's frame decode.
     */
    private int recordStepMs = 100;
    /**
     * Wall-clock start of the recording; RECORD_DONE subtracts it from the current time to get the
     * recorded length.
     */
    private long recordStartTimeMs = 0L;
    /**
     * True while the video is muted for recording; finishRecording reads it to unmute once.
     */
    private boolean isMuted = false;
    /**
     * Position in seconds the editor was at, used to seek the new preview there and place the
     * timeline.
     */
    private float editorRenderTime = 0.0F;
    private int editorClipIndex = 0;
    /**
     * Delay before showing the "too short" tip, read from an integer resource in onCreate.
     */
    private int popupDelayMs = 0;
    private boolean isFirstUpdate = true;
    /**
     * Set by any edit; when true, onBackPressed asks whether to save instead of leaving at once.
     */
    private Boolean hasChanges = false;
    /**
     * Set when the playhead is dragged outside the current sound, or when there is no current
     * sound. onSeek then locks the timeline and shows only the edit or add button.
     */
    private boolean isDraggedOut = false;
    /**
     * Toggled by the editor-music button to switch between showing the delete button and the edit
     * button.
     */
    private boolean isEditorMusicMode = false;
    /**
     * Set by updateSoundUi to true only for a voice clip that has not been pitch-changed yet; the
     * change-voice button refuses to act while it is false.
     */
    private boolean canChangeVoice = false;

    /**
     * Service连接
     */
    private ServiceConnection voiceServiceCon = new ServiceConnection()
    {

        // Once bound, the service gets the current voice list and the render view so its audio can
        // follow the preview's render time.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            Logger.info(TAG, "onServiceConnected=============绑定成功============");
            voiceClipService = ((VoiceClipService.VoiceClipBinder) service).getService();
            if (voiceClipService != null)
            {
                voiceClipService.setClips(mediaDatabase.getVoiceList());
                Logger.info(TAG,
                        "onServiceConnected====>" + timelineView.getMsecForTimeline());
                voiceClipService.startPlay();
                voiceClipService.setRenderView(previewPlayer);
            }
        }

        // Clearing the field makes syncVoiceService bind again the next time preview starts.
        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            voiceClipService = null;
            Logger.info(TAG, "onServiceDisconnected=============断开绑定============");
        }
    };
    /**
     * False from onPause until the next window focus; the "too short" tip is only shown while it
     * is true.
     */
    private boolean isResumed = false;
    /**
     * onPrepareOptionsMenu reads it; it is hidden while the voice-change popup is open so the save
     * tick cannot be pressed mid-selection.
     */
    private boolean isNextTickVisible = true;
    /**
     * Effect type string of the selected voice effect, passed to addSoundEntity when the changed
     * file replaces the clip.
     */
    private String voiceChangeType = "";
    /**
     * Pitch rate for the transcoder; the popup's item click replaces it with the rate of the
     * chosen effect.
     */
    private Double voiceRate = NumericEffectUtil.getDoubleValue(2000000, 10);
    private boolean isFocusInitialized = false;
    /**
     * Chooses between two outcomes of a voice change: when true the output goes to the temp
     * directory and is opened in an external player (message 6), otherwise it goes to the export
     * directory and replaces the current clip (message 7).
     */
    private boolean isReversePreview = false;

    /**
     * Receives the transcoder's messages: 5 progress, 6 open the result, 7 replace the current
     * clip with the result, 8 cancel.
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                // arg1 is progress, arg2 the maximum and obj a Boolean done flag. Progress is
                // clamped to max so the percentage never passes 100, e.g. progress 30 of 120 shows
                // 25%.
                case 5:
                    // 转码进度
                    if (progressDialog != null && transcodeProgressBar != null)
                    {
                        int progress = msg.arg1;
                        int max = msg.arg2;
                        boolean isTranscodeDone = (boolean) msg.obj;
                        if (progress > max)
                        {
                            progress = max;
                        }

                        progressValue = progress;

                        // After a cancel the bar is frozen, so late progress messages from the
                        // aborting transcoder do not move it.
                        if (!isEncodeCancelled)
                        {
                            transcodeProgressBar.setMax(max);
                            transcodeProgressBar.setProgress(progress);
                            transcodeProgressText.setText((progress * 100 / max) + "%");
                        }
                        // The output only appears at outFilePath once the move succeeds, so a
                        // half-written temp file is never treated as finished.
                        if (isTranscodeDone && !isEncodeCancelled)
                        {
                            FileUtil.moveFile(outFilePathTmp, outFilePath);
                            Activity activity = ConfigVoiceActivity.this;
                            // The dialog can only be dismissed while the activity window is alive
                            // and the dialog is still showing.
                            if (
                                    activity != null
                                            && !activity.isFinishing()
                                            && !VideoEditorApplication.isActivityDestroyed(ConfigVoiceActivity.this)
                                            && progressDialog.isShowing()
                            )
                            {
                                progressDialog.dismiss();
                            }

                            // With the dialog field null, the outer check skips any further
                            // progress messages for this job.
                            progressDialog = null;

                            if (isReversePreview)
                            {
                                Message msgVideoPath = new Message();
                                msgVideoPath.what = 6;
                                msgVideoPath.obj = outFilePath;
                                if (messageHandler != null)
                                    messageHandler.sendMessage(msgVideoPath);
                            }
                            else
                            {
                                Message msgVideoPath = new Message();
                                msgVideoPath.what = 7;
                                msgVideoPath.obj = outFilePath;
                                if (messageHandler != null)
                                    messageHandler.sendMessage(msgVideoPath);
                            }
                        }
                    }
                    break;
                // Opens the finished audio in an external player through an ACTION_VIEW intent.
                case 6:
                    // 播放变声后的音频
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String path = (String) msg.obj;
                    try
                    {
                        if (Build.VERSION.SDK_INT >= 24)
                        {
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Uri contentUri = FileProvider.getUriForFile(
                                    appContext,
                                    appContext.getPackageName() + ".fileprovider",
                                    new File(path)
                            );
                            intent.setDataAndType(contentUri, "audio/*");
                        }
                        else
                        {
                            intent.setDataAndType(Uri.fromFile(new File(path)), "audio/*");
                        }
                        startActivity(intent);
                    } catch (Throwable t)
                    {
                        Logger.error(TAG, t.toString());
                    }
                    break;
                // Replaces the current clip with its pitch-changed file: the old entity is removed
                // and a new one is added at the same start with voiceChangeType, then given the
                // new path.
                case 7:
                    // 用变声后的音频替换当前音频
                    if (currentSound != null)
                    {
                        // The timeline and player are moved to the old clip's start first, so the
                        // new entity is created at the same position when it is added from the
                        // player's render time.
                        timelineView.setTimelineMsec(currentSound.gVideoStartTime, true);
                        seekPlayerToMsec(currentSound.gVideoStartTime);
                        hasChanges = true;
                        timelineView.removeVoiceEntity(currentSound, true);
                        timelineView.setCurSound(true);
                        // The 50-voice limit is checked after the old entity is removed, so a
                        // replacement at the limit still fits.
                        if (mediaDatabase != null
                                && mediaDatabase.getVoiceList() != null
                                && mediaDatabase.getVoiceList()
                                .size() >= 50
                                )
                        {
                            ToastManager.showResource(
                                    R.string.tip_config_sound_add_count_50);
                            return;
                        }

                        // Asks the database for room for a clip of the timeline's duration at the
                        // current position; without room the old clip stays removed and only a
                        // toast is shown.
                        if (!mediaDatabase.requestAudioSpace(timelineView.getMsecForTimeline(),
                                timelineView.getDurationMsec()))
                        {
                            ToastManager.showResource(R.string.timeline_not_space);
                            return;
                        }
                        int index = clipManager.getClipIndexByTime(previewPlayer.getRenderTime());
                        timelineView.setTimelineByMsec(
                                (int) (previewPlayer.getRenderTime() * 1000));

                        ClipEntity curClip = clipManager.getClip(index);
                        // A null result means the timeline found no free span at this position.
                        currentSound = timelineView.addSoundEntity(curClip, true, true,
                                voiceChangeType,
                                false, false);
                        if (currentSound == null)
                        {
                            ToastManager.showResource(R.string.timeline_not_space);
                            AnalyticsEvents.logEvent(ConfigVoiceActivity.this,
                                    "CLICK_VOICE_ADD_AUDIO_NO_SPACE");
                            return;
                        }
                        timelineView.setCurSound(false);

                        String result = (String) msg.obj;
                        // applyRecordedPath returns an int array whose first element is 2 on
                        // success and 1 when the file is too short, as the branches and log below
                        // show.
                        int[] type = timelineView.applyRecordedPath(appContext, result);
                        if (type[0] == 2)
                        {
                            AnalyticsEvents.logEvent(ConfigVoiceActivity.this,
                                    "CLICK_VOICE_ADD_AUDIO_SUCCESS");
                            if (voiceClipService != null)
                            {
                                // The preview service gets the updated list so it plays the new
                                // file instead of the removed one.
                                voiceClipService.setClips(mediaDatabase.getVoiceList());
                            }
                            hasChanges = true;
                            updateSoundUi(currentSound,
                                    recordState);
                        } else if (type[0] == 1)
                        {
                            Logger.info(TAG, "音效时长太短！");
                        }
                    }
                    break;
                // Cancel: the flag is set first, then a background thread calls the native abort
                // every 100 ms until Tools.reverseIdle reports the transcoder idle. Only then is
                // the temp output deleted, so a file still being written is never removed.
                case 8:
                    // 取消转码
                    isEncodeCancelled = true;
                    new Thread(
                            new Runnable()
                            {

                                @Override
                                public void run()
                                {
                                    try
                                    {
                                        while (!Tools.reverseIdle)
                                        {
                                            Logger.info(
                                                    null,
                                                    "ReverseVideo nativeVideoReverse delete file waitting...."
                                            );
                                            Tools.nativeAbortTranscoding();
                                            Thread.sleep(100);
                                        }
                                        boolean result = FileUtil.deleteFile(
                                                outFilePathTmp
                                        );
                                        // The flag is cleared only after the abort has finished
                                        // and the file is gone, so the next transcode starts with
                                        // progress updates enabled.
                                        isEncodeCancelled = false;
                                        // The dialog is dismissed through the handler so the view
                                        // is touched on the main thread and not on this worker
                                        // thread.
                                        messageHandler.post(
                                                new Runnable()
                                                {
                                                    @Override
                                                    public void run()
                                                    {
                                                        if (progressDialog != null
                                                                && progressDialog.isShowing())
                                                        {
                                                            progressDialog.dismiss();
                                                            progressDialog = null;
                                                        }
                                                    }
                                                }
                                        );

                                        Logger.info(
                                                null,
                                                "ReverseVideo delete file result:" + result
                                        );
                                    } catch (Exception e)
                                    { }
                                }
                            }
                    ).start();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Handles two kinds of result: a return from the app settings screen, and a result from a
     * recording screen whose resultCode 1 carries the file path in "extra_data".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Back from settings: a granted permission only gets a confirmation toast. After a
        // recreation the flag is cleared without prompting. Otherwise the explanation dialog is
        // shown again.
        if (requestCode == REQUEST_CODE_APP_SETTINGS)
        {
            if (PermissionUtil.isPermissionGranted(this, "android.permission.RECORD_AUDIO"))
            {
                ToastManager.showResource(R.string.user_permit_permission_audio_recorder_tip);
            }
            else if (isRestoredState)
            {
                isRestoredState = false;
            }
            else
            {
                AnalyticsEvents.logEvent(appContext, "AUTH_VOICE_SHOW");
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.refuse_allow_audio_permission);
                builder.setPositiveButton(R.string.allow, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        AnalyticsEvents.logEvent(appContext, "AUTH_VOICE_ALLOW");
                        Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                        // Opened for a result with the same code, so leaving settings comes back
                        // into this branch and checks the permission again.
                        startActivityForResult(localIntent, REQUEST_CODE_APP_SETTINGS);
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.refuse, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        AnalyticsEvents.logEvent(appContext, "AUTH_VOICE_REFUSE");
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
            return;
        }
        // Any code other than 1 is treated as a cancel: the timeline is unlocked, the selection
        // cleared and the frame strip decoded again.
        if (resultCode != 1)
        {
            timelineView.setLock(false);
            isDraggedOut = false;
            timelineView.setCurSound(false);
            timelineView.decodeVideoFrames();
            currentSound = null;
        }
        else
        {
            timelineView.setCurSound(false);
            String result = data.getStringExtra("extra_data");
            Logger.info(
                    TAG,
                    "111111111111====>result:" + result + " render_time:" + timelineView
                            .getMsecForTimeline()
            );

            // The returned path is attached to the timeline's current sound; a too-short file is
            // logged and not counted as a change.
            int[] type = timelineView.applyRecordedPath(this, result);
            if (type[0] == 2)
            {
                AnalyticsEvents.logEvent(ConfigVoiceActivity.this, "CLICK_VOICE_ADD_AUDIO_SUCCESS");
                if (voiceClipService != null)
                {
                    voiceClipService.setClips(mediaDatabase.getVoiceList());
                }
                hasChanges = true;
            }
            else if (type[0] == 1)
            {
                Logger.info(TAG, "音效时长太短！");
            }
            timelineView.setLock(false);
            isDraggedOut = false;
        }
    }

    /**
     * Back asks for confirmation only when hasChanges is set; otherwise it leaves without saving,
     * which restores the original voice list.
     */
    @Override
    public void onBackPressed()
    {
        if (hasChanges)
        {
            confirmExit();
        }
        else
        {
            exitWithResult(false);
        }
    }

    /**
     * The intent must carry a serialized MediaDatabase under "serializableImgData"; the code below
     * reads it without a null check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conf_voice);
        appContext = this;
        if (savedInstanceState != null)
        {
            isRestoredState = true;
        }

        final Intent intent = getIntent();
        mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
        // A missing width or height extra falls back to the static size kept from an earlier run.
        editorGlWidth = intent.getIntExtra("glWidthEditor", glViewWidth);
        editorGlHeight = intent.getIntExtra("glHeightEditor", glViewHeight);
        editorRenderTime = intent.getFloatExtra("editorRenderTime", 0);
        editorClipIndex = intent.getIntExtra("editorClipIndex", 0);
        originalVoiceList = new ArrayList<>();
        // A deep copy is needed because edits change the SoundEntity objects in place; a shallow
        // copy would change the backup along with them.
        if (mediaDatabase.getVoiceList() != null)
        {
            originalVoiceList.addAll(SerializeUtil.deepCopyList(mediaDatabase.getVoiceList()));
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        // initViews creates mainHandler, which resizeGlView and the listeners need later;
        // createPreviewHandler must run before the preview is built because that handler is passed
        // to the timeline there.
        initViews();

        createPreviewHandler();

        // Drops voices with bad ranges or under one second before the timeline first reads the
        // list.
        removeInvalidVoices();

        popupDelayMs = getResources().getInteger(R.integer.popup_delay_time);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_config_editor_activity, menu);
        return true;
    }

    /**
     * Dismisses the tip popup and frees the timeline's bitmaps before the window goes away, then
     * removes every queued message and delayed runnable so none runs against released views.
     */
    @Override
    public void onDestroy()
    {
        if (tipPopup != null)
        {
            tipPopup.dismiss();
            tipPopup = null;
        }
        if (timelineView != null)
        {
            timelineView.recycleBitmaps();
        }
        super.onDestroy();
        // 清除handler缓存，清除延迟handler注册信息
        if (mainHandler != null)
        {
            mainHandler.removeCallbacksAndMessages(null);
            // Code elsewhere checks these handler fields for null before posting, so clearing them
            // stops later posts after destruction.
            mainHandler = null;
        }
        if (previewHandler != null)
        {
            previewHandler.removeCallbacksAndMessages(null);
            previewHandler = null;
        }
        if (messageHandler != null)
        {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
    }

    /**
     * The toolbar's up arrow follows the same confirm-or-leave logic as the back key, and the tick
     * saves and leaves at once.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        switch (id)
        {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_next_tick:
                exitWithResult(true);
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Remembers whether the preview was playing and pauses render, pinned elements and the voice
     * service, so onResume can restart playback.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        isResumed = false;
        AnalyticsEvents.stop(this);

        if (previewPlayer != null && previewPlayer.isRenderActive())
        {
            wasPlayingBeforePause = true;
            previewPlayer.resumeRender();
            previewPlayer.pauseAllPins();
            pausePlayback();
        }
        else
        {
            wasPlayingBeforePause = false;
        }
    }

    /**
     * The next-tick menu item follows isNextTickVisible, which the voice-change popup turns off
     * and its dismissal turns back on; invalidateOptionsMenu makes this run again.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        if (isNextTickVisible)
        {
            menu.findItem(R.id.action_next_tick).setVisible(true);
        }
        else
        {
            menu.findItem(R.id.action_next_tick).setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The bar sets the video share; the voice share is 100 minus it. A value of 100 is pulled back
     * to 99, which calls this method again with fromUser false, so the voice share is at least 1%.
     */
    @Override
    public void onProgressChanged(final SeekBar seekbar, int progress, boolean fromUser)
    {
        if (progress == 100)
        {
            progress = progress - 1;
            volumeSeekBar.setProgress(progress);
        }
        int music = 100 - progress;
        videoVolumeText.setText(progress + "%");
        musicVolumeText.setText(music + "%");

        // With the M2 renderer only the current sound's value changes and only on user input;
        // otherwise every voice and sound entity gets the same video volume.
        if (FxConfig.enableM2)
        {
            if (fromUser)
            {
                boolean isVideosMute = mediaDatabase.isVideosMute;
                if (currentSound != null)
                {
                    currentSound.musicset_video = progress;
                    currentSound.musicset_video_tmp = progress;
                }
            }
        }
        else
        {
            if (mediaDatabase.getVoiceList() != null)
            {
                int size = mediaDatabase.getVoiceList().size();
                for (int i = 0; i < size; i++)
                {
                    SoundEntity soundTmp = mediaDatabase.getVoiceList().get(i);
                    if (soundTmp != null)
                    {
                        soundTmp.musicset_video = progress;
                    }
                }
            }
            if (mediaDatabase.getSoundList() != null)
            {
                int size = mediaDatabase.getSoundList().size();
                for (int i = 0; i < size; i++)
                {
                    SoundEntity soundTmp = mediaDatabase.getSoundList().get(i);
                    if (soundTmp != null)
                    {
                        soundTmp.musicset_video = progress;
                    }
                }
            }
        }

        // 音频预览控制
        if (voiceClipService != null)
        {
            // The preview service plays voices at the voice share, e.g. progress 30 gives music 70
            // and a volume of 0.7 on both channels.
            voiceClipService.setVolume((float) music / 100, (float) music / 100);
        }

        // Only user moves show the mute tip at 0 and mark the database as having an adjusted
        // volume; programmatic setProgress calls do not.
        if (fromUser)
        {
            if (progress == 0)
            {
                ToastManager.showResource(R.string.video_mute_tip);
            }
            mediaDatabase.isVideosMuteAdjustVolume = true;
        }

        // Message 44 makes PreviewHandler push the new volumes into the clip manager so the
        // preview uses them.
        Message msg = new Message();
        msg.what = 44;
        mainHandler.sendMessage(msg);

    }

    /**
     * Handles the record-audio request: a grant only confirms with a toast, and a denial shows an
     * explanation dialog whose action depends on whether the system would still show the request
     * dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions,
            final int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.info(null, "onRequestPermissionsResult requestCode:" + requestCode
                + " permissions:" + Logger.join(permissions)
                + " grantResults:" + Logger.join(grantResults));
        switch (requestCode)
        {
            case REQUEST_CODE_PERMISSION_AUDIO_RECORD:
            {
                if (
                        (grantResults.length > 0 && (grantResults[0]
                                == PackageManager.PERMISSION_GRANTED))
                        )
                {
                    ToastManager.showResource(R.string.user_permit_permission_audio_recorder_tip);
                }
                else
                {
                    // When the system will no longer show a rationale, asking again would return
                    // at once, so the dialog sends the user to the app settings screen instead.
                    boolean isAlwaysDeny = !ActivityCompat.shouldShowRequestPermissionRationale(
                            this,
                            "android.permission.RECORD_AUDIO"
                    );
                    if (isAlwaysDeny)
                    {
                        AnalyticsEvents.logEvent(appContext, "AUTH_VOICE_SHOW");
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(R.string.refuse_allow_audio_permission);
                        builder.setPositiveButton(R.string.allow, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                AnalyticsEvents.logEvent(appContext, "AUTH_VOICE_ALLOW");
                                Intent localIntent = new Intent(
                                        "android.settings.APPLICATION_DETAILS_SETTINGS");
                                localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                                // Started without a result here, so this path does not come back
                                // through onActivityResult to check the permission again.
                                startActivity(localIntent);
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(R.string.refuse, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                AnalyticsEvents.logEvent(appContext, "AUTH_VOICE_REFUSE");
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }

                    else
                    {
                        AnalyticsEvents.logEvent(appContext, "AUTH_VOICE_SHOW");
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(R.string.refuse_allow_audio_permission);
                        builder.setPositiveButton(R.string.allow, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                AnalyticsEvents.logEvent(appContext, "AUTH_VOICE_ALLOW");
                                dialog.dismiss();
                                // The rationale can still be shown, so the permission is requested
                                // again from this dialog.
                                ActivityCompat.requestPermissions(
                                        ConfigVoiceActivity.this,
                                        new String[]{"android.permission.RECORD_AUDIO"},
                                        REQUEST_CODE_PERMISSION_AUDIO_RECORD
                                );
                            }
                        });
                        builder.setNegativeButton(R.string.refuse, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                AnalyticsEvents.logEvent(appContext, "AUTH_VOICE_REFUSE");
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
    }

    /**
     * Unmutes the preview audio; if it was playing at pause, playback restarts after 800 ms and
     * the voice service is rebound or resumed.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        AnalyticsEvents.start(this);
        if (previewPlayer != null)
        {
            previewPlayer.setVideoMuteExt(false, true);
        }
        if (wasPlayingBeforePause)
        {
            wasPlayingBeforePause = false;
            mainHandler.postDelayed(
                    new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            previewPlayer.togglePlay();
                            syncVoiceService(); //从后台再切回前台再绑定Service
                            previewButton.setVisibility(View.GONE);
                        }
                    },
                    800
            );
        }
    }

    /**
     * The preview is built on the first focus gain and not in onCreate, after the window has been
     * laid out. The seek to the editor's position is posted so it runs after the messages that
     * resizeGlView queued.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        isResumed = true;

        if (isFirstFocus)
        {
            isFirstFocus = false;
            glViewContainer.getY();

            resizeGlView();
            // Set after resizeGlView has queued message 8. Because that message runs later on the
            // same handler, the flag is already true when PreviewHandler checks it.
            isFocusInitialized = true;
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    final MediaClip mClip = mediaDatabase.getClip(editorClipIndex);
                    if (mClip != null)
                    {
                        // For a video clip the decoder seeks to the trim start plus the offset
                        // into the clip, e.g. render time 12.5 s in a clip starting at 10 s with a
                        // 3000 ms trim start gives seekTo(5500).
                        if (mClip.mediaType == VideoEditData.VIDEO_TYPE)
                        {
                            float time = clipManager.getClipStartTimeAt(editorClipIndex);
                            previewPlayer.seekTo(mClip.getTrimStartTime() + (int)
                                    ((editorRenderTime - time) * 1000));
                        }
                    }

                    timelineView.setTimelineMsec((int) (editorRenderTime * 1000), false);
                    seekText.setText(SystemUtility.getTimeMinSecFormt(
                            (int) (editorRenderTime * 1000)));
                    currentSound = timelineView.pickCurSound(false);
                    updateSoundUi(currentSound, recordState);
                }
            });
        }
    }

    /**
     * Acts only while the transcode dialog is visible and the handler still exists, so a second
     * tap after the dialog closes does nothing.
     */
    private void cancelTranscoding()
    {
        if (progressDialog == null || !progressDialog.isShowing() || messageHandler == null)
        {
            return;
        }
        transcodeTitle
                .setText(getString(R.string.editor_clip_ff_stop_encode_tip) + "...");
        messageHandler.sendEmptyMessage(8);
    }

    /**
     * 完成音频录制
     */
    private void finishRecording()
    {
        // Restores the play state and re-enables seeking, which startVoiceRecord disabled.
        previewPlayer.setPlayState(4);
        previewPlayer.setSeekEnabled(true);
        if (mainHandler != null)
        {
            mainHandler.post(new Runnable()
            {
                public void run()
                {
                    // Unmuting runs on the handler and only once, because isMuted is cleared on
                    // the first pass.
                    if (isMuted)
                    {
                        isMuted = false;
                        previewPlayer.resumeRender();
                        previewButton.setVisibility(View.VISIBLE);
                        // 恢复录制时静音
                        Logger.info(
                                "setVideoVol",
                                "ConfigVoiceActivity.setOnTouchListener ACTION_UP mute:false"
                        );
                        previewPlayer.setVideoMuteExt(false, true);
                    }
                }
            });
        }

        // Only a running recording moves to RECORD_DONE, so a second call does not queue a second
        // RECORD_DONE that would stop the recorder twice.
        if (recordState == RECORD_ING)
        {
            Logger.info(
                    TAG,
                    "ConfigVoiceActivity.setOnTouchListener RECORD_DONE---111"
            );
            recordState = RECORD_DONE;
            if (mainHandler != null)
            {
                mainHandler.sendEmptyMessage(RECORD_DONE);
            }
        }
    }

    /**
     * Stops playback and clears the field before unbinding, so nothing plays through a service
     * that is no longer bound; unbind errors are printed and ignored.
     */
    private void unbindVoiceService()
    {
        if (voiceClipService == null)
        {
            return;
        }
        try
        {
            voiceClipService.stopPlay();
            voiceClipService = null;
            unbindService(voiceServiceCon);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 准备变声输出路径并检查存储空间
     *
     * @return 0 无当前音频, 1 文件已存在, 2 可以转码, 3 空间不足, 5 正在转码
     */
    private int checkReverseState()
    {
        if (!Tools.reverseIdle)
        {
            return 5;
        }
        if (currentSound == null)
        {
            return 0;
        }

        String dataPath = "";
        if (isReversePreview)
        {
            dataPath = FileManager.getVoiceChangeTmpDir(3);
        }
        else
        {
            dataPath = FileManager.getVoiceChangeExportDir(3);
        }
        FileUtil.createDir(FileManager.getTmpRootDir());
        FileUtil.createDir(dataPath);

        reverseTempDir = FileManager.getVoiceChangeTmpDir(3);
        FileUtil.createDir(reverseTempDir);

        String tmpOutName = FileUtil.removeExtension(FileUtil.getFileName(currentSound.path))
                + "_voice_change_" + currentSound.duration + ".aac";
        outFilePath = dataPath + tmpOutName;
        outFilePathTmp = reverseTempDir + tmpOutName + "_" +
                DateUtils2.formatDate(DateUtils2.now(), false) + ".aac";
        Logger.info("REVERSE", "outFilePath:" + outFilePath);
        Logger.info("REVERSE", "outFilePathTmp:" + outFilePathTmp);
        Logger.info("REVERSE", "reverseTempDir:" + reverseTempDir);

        int messageFlag = 1;
        // An existing output for the same source and duration returns 1 and is reused without
        // transcoding again.
        if (FileUtil.fileExists(outFilePath))
        {
            return 1;
        }

        // Source size in KB (bytes divided by 1024), compared with free space that
        // Tools.getFreeSpaceKb also reports in KB.
        long fileMsize = FileUtil.getFileSize(currentSound.path) / (1024L);
        int freeSdcard;
        // Storage id 2 is used when the app is set to external storage and 1 otherwise; the same
        // ids select the other card below.
        if (VideoEditorApplication.useExternalStorage())
        {
            freeSdcard = 2;
        }
        else
        {
            freeSdcard = 1;
        }
        long sdNeedMsize = Tools.getFreeSpaceKb(freeSdcard);

        // Not enough space: with two cards the other card is checked. If it also lacks room, 3 is
        // returned with a logged toast; otherwise a switch-card message is shown and the method
        // goes on to return 2.
        if (fileMsize > sdNeedMsize)
        {
            if (VideoEditorApplication.hasTwoSdCards)
            {
                long sdNeedMsizeNew;
                int noenoughTip;

                if (freeSdcard == 1)
                {
                    sdNeedMsizeNew = Tools.getFreeSpaceKb(2);
                    noenoughTip =
                            R.string.export_not_enough_space_change_config_tip_sd_udisk;
                }
                else
                {
                    sdNeedMsizeNew = Tools.getFreeSpaceKb(1);
                    noenoughTip =
                            R.string.export_not_enough_space_change_config_tip_udisk_sd;
                    messageFlag = 0;
                }

                if (fileMsize >= sdNeedMsizeNew)
                {
                    String error = "Have two sd card~"
                            + getResources().getString(R.string.noenough_space_ex)
                            + ", "
                            + getResources().getString(R.string.noenough_space_ex_need) + " "
                            + (fileMsize) + " KB, "
                            + getResources().getString(R.string.noenough_space_ex_cur) + " "
                            + (sdNeedMsizeNew)
                            + " KB ";
                    AnalyticsEvents.logEventWithValue(
                            this,
                            "NOT_ENOUGHSPACE_EX_REVERSE",
                            "model:" + Build.MODEL + ":" + error
                    );
                    ToastManager.show(error, -1, 5000);
                    return 3;
                }
                else//提示切换sdcard
                {
                    EditorActivity.showMessage(appContext, noenoughTip, messageFlag);
                }

            }
            else
            {
                String error = "Only one sd card~" + getResources()
                        .getString(R.string.noenough_space_ex)
                        + ", "
                        + getResources().getString(R.string.noenough_space_ex_need) + " "
                        + (fileMsize) + " KB, "
                        + getResources().getString(R.string.noenough_space_ex_cur) + " "
                        + (sdNeedMsize)
                        + " KB ";
                AnalyticsEvents.logEventWithValue(
                        appContext,
                        "NOT_ENOUGHSPACE_EX_REVERSE",
                        "model:" + Build.MODEL + ":" + error
                );
                ToastManager.show(error, -1, 5000);
                return 3;
            }
        }
        // The input list is rebuilt so the transcoder gets only the current sound's path.
        if (pendingPaths != null)
        {
            pendingPaths.clear();
        }
        else
        {
            pendingPaths = new ArrayList<String>();
        }

        String pathTmp = currentSound.path;
        pendingPaths.add(pathTmp);
        // Export outputs and their temp files are recorded; preview outputs are not.
        if (!isReversePreview)
        {
            if (reversePaths == null)
            {
                reversePaths = new ArrayList<String>();
            }
            if (!reversePaths.contains(outFilePath))
            {
                reversePaths.add(outFilePath);
            }
            if (!reversePaths.contains(outFilePathTmp))
            {
                reversePaths.add(outFilePathTmp);
            }
        }
        return 2;

    }


    /**
     * 更改openglview大小并重建预览
     */
    private void resizeGlView()
    {
        if (previewPlayer != null)
        {
            glViewContainer.removeView(previewPlayer.getRenderView());
            previewPlayer.releaseBackground();
            previewPlayer = null;
        }
        FxManager.init();
        clipManager = null;
        previewPlayer = new RenderView(this, mainHandler);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                editorGlWidth,
                editorGlHeight
        );
        previewPlayer.getRenderView().setLayoutParams(params);
        FxManager.setSurfaceSize(editorGlWidth, editorGlHeight);
        previewPlayer.getRenderView().setVisibility(View.VISIBLE);
        glViewContainer.removeAllViews();
        glViewContainer.addView(previewPlayer.getRenderView());
        previewContainer.setLayoutParams(
                new FrameLayout.LayoutParams(
                        editorGlWidth,
                        editorGlHeight,
                        Gravity.CENTER
                )
        );
        Logger.info(
                "OpenGL",
                "changeGlViewSizeDynamic width:" + editorGlWidth
                        + " height:" + editorGlHeight
        );

        // Before layout the view reports 0, so the editor's size is kept instead; these values are
        // what exitWithResult returns.
        glViewWidth = previewPlayer.getRenderView().getWidth()
                == 0 ? editorGlWidth : previewPlayer.getRenderView().getWidth();
        glViewHeight = previewPlayer.getRenderView().getHeight()
                == 0 ? editorGlHeight : previewPlayer.getRenderView().getHeight();

        if (clipManager == null)
        {
            // Seeks to the editor's time and limits rendering to the editor's clip before the data
            // manager is created.
            previewPlayer.seekRender(editorRenderTime);
            previewPlayer.setExportRange(editorClipIndex, editorClipIndex + 1);
            clipManager = new EditorDataManager(this, previewPlayer, mainHandler);
            // Message 8 makes PreviewHandler load the database into the new clip manager once the
            // handler processes it.
            Message msg = new Message();
            msg.what = 8;
            mainHandler.sendMessage(msg);

            // Runs after the data load so the total duration is known: controls are enabled and
            // the timeline gets its data, e.g. a total of 12.345 s gives 12345 ms.
            mainHandler.post(
                    new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            volumeSeekBar.setEnabled(true);
                            deleteMusicButton.setEnabled(true);
                            canChangeVoice = true;
                            float videoDuration = clipManager.getMediaData().getTotalDuration();
                            int durationMsec = (int) (1000.0F * videoDuration);
                            videoMsecDuration = durationMsec;
                            timelineView.setData(mediaDatabase, videoMsecDuration);
                            timelineView.setMEventHandler(previewHandler);
                            lengthText.setText(
                                    "" + SystemUtility.getTimeMinSecFormt(
                                            durationMsec
                                    ));
                            Logger.info(
                                    "FX_STATE_PLAY_RESET_MEDIABASE",
                                    "changeGlViewSizeDynamic--->" + videoDuration
                            );
                        }
                    }
            );
        }
    }

    /**
     * 删除无效音频（结束时间不大于开始时间或时长不足1秒）
     */
    private void removeInvalidVoices()
    {
        if (mediaDatabase != null)
        {
            ArrayList<SoundEntity> voiceList = mediaDatabase.getVoiceList();
            if (voiceList != null)
            {
                for (int i = voiceList.size() - 1; i >= 0; i--)
                {
                    SoundEntity audio = voiceList.get(i);
                    if (audio.gVideoEndTime <= audio.gVideoStartTime || audio.duration < 1000)
                    {
                        voiceList.remove(i);
                    }
                }
            }
        }
    }

    /**
     * Builds the five voice-effect entries for the popup list; each entry's id, icon, label and
     * config are looked up from NumericEffectUtil by the effect id of its index.
     */
    private List<SimpleInf> buildVoiceInfos()
    {
        List<SimpleInf> infos = new ArrayList<>();
        for (int i = 0; i < 5; i++)
        {
            SimpleInf inf = new SimpleInf();
            int voiceType = NumericEffectUtil.toEffectId(i);

            inf.id = voiceType;
            inf.drawable = NumericEffectUtil.getIntValue(voiceType, 1);

            inf.text = this.getResources()
                    .getString(NumericEffectUtil.getIntValue(voiceType, 2).intValue());

            inf.config = NumericEffectUtil.getStringValue(voiceType, 6);

            infos.add(inf);
        }
        return infos;
    }

    /**
     * Handles message 10, which the timeline sends through the handler given by setMEventHandler,
     * by redrawing the timeline.
     */
    @SuppressLint("HandlerLeak")
    private void createPreviewHandler()
    {
        previewHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                if (msg.what == 10)
                {
                    timelineView.invalidate();
                }
            }
        };
    }

    /**
     * Binds the views, sizes the preview frame as a square of screen width, and wires listeners.
     * Add, delete and volume stay disabled until the preview is ready.
     */
    private void initViews()
    {
        previewFrame = (FrameLayout) findViewById(R.id.conf_preview_container);
        LinearLayout.LayoutParams rel = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                screenWidth
        );
        previewFrame.setLayoutParams(rel);
        previewButton = (Button) findViewById(R.id.conf_btn_preview);
        previewContainer = (FrameLayout) findViewById(R.id.fl_preview_container_common);
        muteButton = (Button) findViewById(R.id.bt_video_sound_mute);
        muteButton.setVisibility(View.INVISIBLE);
        lengthText = (TextView) findViewById(R.id.conf_text_length);
        seekText = (TextView) findViewById(R.id.conf_text_seek);
        timelineView = (VoiceTimelineView) findViewById(R.id.conf_timeline_view);
        addMusicButton = (ImageButton) findViewById(R.id.conf_add_music);
        deleteMusicButton = (ImageButton) findViewById(R.id.conf_del_music);
        editorMusicButton = (ImageButton) findViewById(R.id.conf_editor_music);
        changeVoiceButton = (Button) findViewById(R.id.conf_change_voice);
        addAudioButton = (Button) findViewById(R.id.conf_add_audio);
        addAudioButton.setVisibility(View.GONE);
        changeVoiceButton.setVisibility(View.VISIBLE);
        glViewContainer = (RelativeLayout) findViewById(R.id.conf_rl_fx_openglview);
        volumeLayout = (LinearLayout) findViewById(R.id.conf_ln_seek_volume);
        videoVolumeText = (TextView) findViewById(R.id.conf_volume_video);
        musicVolumeLabel = (ImageView) findViewById(R.id.conf_volume_music_label);
        musicVolumeText = (TextView) findViewById(R.id.conf_volume_music);
        musicVolumeLabel.setImageResource(R.drawable.ic_sound_volumn);
        volumeSeekBar = (SeekBar) findViewById(R.id.conf_volume_seek);
        ControlClickListener clickListener = new ControlClickListener();


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.toolbox_sound));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_cross_white);
        toolbar.setBackgroundColor(ContextCompat.getColor(
                this,
                R.color.color_toolbar
        ));

        previewFrame.setOnClickListener(clickListener);
        previewButton.setOnClickListener(clickListener);
        deleteMusicButton.setOnClickListener(clickListener);
        editorMusicButton.setOnClickListener(clickListener);
        changeVoiceButton.setOnClickListener(clickListener);
        muteButton.setOnClickListener(clickListener);

        volumeSeekBar.setOnSeekBarChangeListener(this);
        addMusicButton.setEnabled(false);
        volumeSeekBar.setEnabled(false);
        deleteMusicButton.setEnabled(false);
        addMusicButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Ignored until the first focus has built the preview.
                if (previewPlayer == null)
                {
                    return;
                }
                // The same 50-voice limit applies here as in the voice-change replacement.
                if (mediaDatabase != null
                        && mediaDatabase.getVoiceList() != null
                        && mediaDatabase.getVoiceList()
                        .size() >= 50
                        )
                {
                    ToastManager.showResource(R.string.tip_config_sound_add_count_50);
                    return;
                }
                if (!isRecordPressed)
                {
                    // Recording needs RECORD_AUDIO; without it the system prompt is shown and the
                    // toggle stays off.
                    boolean isAllowed = PermissionUtil.isPermissionGranted(
                            ConfigVoiceActivity.this,
                            "android.permission.RECORD_AUDIO"
                    );
                    if (isAllowed)
                    {
                        startVoiceRecord();
                        isRecordPressed = true;
                        // While recording, the timeline consumes all touches so the playhead
                        // cannot be dragged.
                        if (recordState
                                == RECORD_ING)
                        {
                            setTimelineTouchable(true);
                        }
                    }
                    else
                    {
                        isRecordPressed = false;
                        ActivityCompat.requestPermissions(
                                ConfigVoiceActivity.this,
                                new String[]{"android.permission.RECORD_AUDIO"},
                                REQUEST_CODE_PERMISSION_AUDIO_RECORD
                        );
                    }
                }
                else
                {
                    // Second press: stop the recording and unlock the timeline; touches come back
                    // only if recording really ended.
                    isRecordPressed = false;
                    finishRecording();
                    isDraggedOut = false;
                    timelineView.setLock(false);
                    if (recordState
                            != RECORD_ING)
                    {
                        setTimelineTouchable(false);
                    }
                }
            }
        });

        // Handles the RenderView's state messages and this activity's recording messages;
        // resizeGlView passes it to the RenderView and EditorDataManager.
        mainHandler = new PreviewHandler();
        timelineView.setOnTimelineListener(this);
        seekText.setText(SystemUtility.getTimeMinSecFormt(0));

        durationButton = (Button) findViewById(R.id.bt_duration_selection);
        durationButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showDurationDialog();
            }
        });
    }

    /**
     * Synchronized with syncVoiceService so pause and start on the service field do not
     * interleave.
     */
    private synchronized void pausePlayback()
    {
        if (voiceClipService != null)
        {
            voiceClipService.pausePlay();
        }
    }

    /**
     * Resumes the bound service, or binds it; after binding, onServiceConnected starts playback
     * itself.
     */
    private synchronized void syncVoiceService()
    {
        if (voiceClipService != null)
        {
            voiceClipService.startPlay();
            voiceClipService.setRenderView(previewPlayer);
        }
        else
        {
            //音效预览区域
            bindVoiceService();
        }
    }

    /**
     * Wires the popup list and its OK button. It must run after setupVoiceList has created
     * voiceAdapter and after popupOkButton has been inflated.
     */
    private void setupVoiceChangeList()
    {
        voiceAdapter.setOnItemClickListener(
                new VoiceChangeAdapter.ItemClickListener()
                {
                    @Override
                    public void onItemClick(View view, int position)
                    {
                        VideoEditorApplication.getInstance();
                        if (VideoEditorApplication.isFastDoubleClick())
                        {
                            return;
                        }
                        //当点击不存在的button时进行退出
                        if (position >= voiceAdapter.getItemCount())
                        {
                            return;
                        }
                        VoiceChangeAdapter.ItemHolder holder =
                                (VoiceChangeAdapter.ItemHolder) view.getTag();
                        int type = 0;
                        // The effect id comes from the SimpleInf tagged on the item label; without
                        // a tag, type stays 0 and voiceChangeType keeps its old value while the
                        // rate is still read for type 0.
                        SimpleInf inf = (SimpleInf) holder.label.getTag();
                        if (inf != null)
                        {
                            type = inf.id;
                            voiceChangeType = NumericEffectUtil.getStringValue(
                                    type,
                                    9
                            );
                        }
                        voiceRate = Double.valueOf(
                                NumericEffectUtil.getStringValue(
                                        type,
                                        10
                                )
                        );
                        voiceAdapter.setSelectedPosition(position);
                    }
                }
        );
        popupOkButton.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        //根据类型点统计
                        AnalyticsEvents.logEventWithValue(
                                appContext,
                                "VOICE_CHANGE_CHOOSE_OK",
                                voiceChangeType
                        );
                        // The rate is only applied when OK is pressed with the popup showing; a
                        // dismissal by touching outside applies nothing.
                        if (changeVoicePopup != null && changeVoicePopup.isShowing())
                        {
                            changeVoicePopup.dismiss();
                            applyVoiceRate(voiceRate.doubleValue());
                        }
                    }
                }
        );
    }

    /**
     * Only opens for a selected sound while the preview is paused. The dialog limits the start
     * time so the whole clip fits inside the timeline bounds around it.
     */
    private void showDurationDialog()
    {
        if (previewPlayer == null || clipManager == null || currentSound == null)
        {
            return;
        }
        if (previewPlayer.isRenderActive())
        {
            ToastManager.showResource(R.string.voice_info1);
            return;
        }

        View.OnClickListener control = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog puts the chosen start and end in the button's tag as an int array;
                // nothing is refreshed unless one of them differs.
                int[] newVal = (int[]) v.getTag();
                boolean changed = false;
                if (newVal[0] != currentSound.gVideoStartTime)
                {
                    currentSound.gVideoStartTime = newVal[0];
                    changed = true;
                }
                if (newVal[1] != currentSound.gVideoEndTime)
                {
                    currentSound.gVideoEndTime = newVal[1];
                    changed = true;
                }
                if (changed)
                {
                    AnalyticsUtil.trackEvent("使用FastSetting", new JSONObject());
                    timelineView.setCurSoundEntity(currentSound);
                    // The playhead goes 100 ms past the new start so it falls inside the moved
                    // clip.
                    timelineView.setTimelineMsec(
                            currentSound.gVideoStartTime + 100,
                            true
                    );

                    Message msg = new Message();
                    msg.what = 13;
                    if (mainHandler != null)
                    {
                        mainHandler.sendMessage(msg);
                    }
                }
            }
        };

        int[] range = timelineView.getSoundBounds(currentSound);
        // The upper bound becomes the latest allowed start, e.g. bounds [2000, 15000] with a 4000
        // ms clip allow starts from 2000 to 11000.
        range[1] = range[1] - currentSound.duration;
        int curMsec = (int) (previewPlayer.getRenderTime() * 1000);

        DialogUtils.showDurationInputDialog(this, control, null, range[0], range[1], curMsec,
                currentSound.gVideoStartTime, currentSound.gVideoEndTime,
                true, currentSound.duration, 13);
    }

    /**
     * Shows a bottom-aligned progress dialog that outside touches and the back key cannot dismiss;
     * the cancel button and the back key both go to cancelTranscoding.
     */
    private void showTranscodeDialog()
    {
        if (progressDialog != null && progressDialog.isShowing())
        {
            return;
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        final View layout = inflater.inflate(
                R.layout.dialog_export_ff_speed_transcoding,
                null
        );

        // A new dialog is built each time, and the progress bar and texts are rebound to its views
        // so messageHandler updates this dialog.
        progressDialog = null;

        progressDialog = new Dialog(this, R.style.fade_dialog_style);
        progressDialog.setContentView(layout);

        Window popWindow = progressDialog.getWindow();
        WindowManager.LayoutParams layoutParams = popWindow.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        popWindow.setAttributes(layoutParams);
        popWindow.setWindowAnimations(R.style.sticker_popup_animation);
        transcodeProgressBar = (ProgressBar) layout.findViewById(R.id.progressBar1);
        transcodeProgressBar.setClickable(false);
        transcodeProgressBar.setEnabled(false);
        progressDialog.setCanceledOnTouchOutside(false);
        transcodeProgressBar.setFocusableInTouchMode(false);
        transcodeTitle = (TextView) layout.findViewById(R.id.tv_export_speed_transcoding_title);
        transcodeProgressBar.setMax(100);
        transcodeProgressBar.setProgress(0);
        transcodeProgressText =
                (TextView) layout.findViewById(R.id.tv_export_speed_transcoding_progress);
        transcodeProgressText.setText("0%");

        final Button cancelButton =
                (RobotoBoldButton) layout.findViewById(R.id.bt_dialog_cancel);
        cancelButton.setText(R.string.editor_clip_ff_stop_encode_tip);
        cancelButton.setOnClickListener(
                new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        Logger.info("FForReverse",
                                "showExportSpeedOrReverseDialog() stop_encode_tip 1");
                        if (VideoEditorApplication.isFastDoubleClick())
                        {
                            return;
                        }
                        // Disabled after the first press so a cancel is only requested once.
                        cancelButton.setEnabled(false);
                        cancelTranscoding();
                    }
                }
        );
        progressDialog.setOnKeyListener(
                new DialogInterface.OnKeyListener()
                {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                    {

                        // Reacts only to the release of a non-repeated back press.
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
                                && event.getAction() == KeyEvent.ACTION_UP)
                        {
                            Logger.info(
                                    "FForReverse",
                                    "showExportSpeedOrReverseDialog() stop_encode_tip 2"
                            );
                            if (VideoEditorApplication.isFastDoubleClick())
                            {
                                return false;
                            }
                            cancelButton.setEnabled(false);
                            if (!isEncodeCancelled)
                            {
                                cancelTranscoding();
                            }
                        }
                        // Returns false, but setCancelable(false) keeps the back key from closing
                        // the dialog while the abort runs.
                        return false;
                    }
                }
        );
        progressDialog.setCancelable(false);

        progressDialog.show();
    }

    /**
     * Asks whether to save: confirm saves and leaves, decline restores the original voice list and
     * leaves, and any key just closes the dialog.
     */
    private void confirmExit()
    {
        DialogUtils.showConfirmDialog(
                this,
                "",
                this.getString(R.string.save_operation),
                false,
                false,
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        exitWithResult(true);
                    }
                },
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        exitWithResult(false);
                    }
                },
                new DialogInterface.OnKeyListener()
                {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                    {
                        dialog.dismiss();
                        return false;
                    }
                },
                true
        );
    }

    /**
     * Does nothing when already bound; otherwise BIND_AUTO_CREATE creates the service if needed
     * and voiceServiceCon receives it.
     */
    private void bindVoiceService()
    {
        if (voiceClipService != null)
        {
            return;
        }
        bindService(new Intent(this, VoiceClipService.class), voiceServiceCon, Context.BIND_AUTO_CREATE);
    }

    /**
     * One listener for the preview frame, play, mute, change-voice, delete and editor-music
     * buttons, dispatched on the view id.
     */
    private class ControlClickListener
            implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            switch (view.getId())
            {
                case R.id.conf_preview_container:
                    // Tapping the preview while it plays pauses it; nothing happens while
                    // recording.
                    if (previewPlayer == null || recordState == RECORD_ING)
                    {
                        return;
                    }
                    if (previewPlayer.isRenderActive())
                    {
                        togglePreview(true);
                    }
                    break;
                case R.id.conf_btn_preview:
                    if (previewPlayer == null || recordState == RECORD_ING)
                    {
                        return;
                    }

                    if (!previewPlayer.isRenderActive())
                    {
                        // When the timeline is still fast-scrolling, the scroll is stopped and
                        // play starts 500 ms later, after the scroll has settled.
                        if (timelineView.getFastScrollMovingState())
                        {
                            timelineView.setFastScrollMoving(false);
                            if (mainHandler != null)
                            {
                                mainHandler.postDelayed(
                                        new Runnable()
                                        {
                                            public void run()
                                            {
                                                togglePreview(false);
                                            }
                                        },
                                        500
                                );
                            }
                        }
                        else
                        {
                            togglePreview(false);
                        }
                    }
                    break;
                case R.id.bt_video_sound_mute:
                    if (previewPlayer == null)
                    {
                        return;
                    }
                    // The button is disabled for one second to absorb repeated taps.
                    muteButton.setEnabled(false);
                    muteButton.postDelayed(
                            new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    muteButton.setEnabled(true);
                                }
                            },
                            1000
                    );
                    if (previewPlayer.isRenderActive())
                    {
                        togglePreview(true);
                    }
                    // Muting rewinds the preview to 0 and resets the video path before the volumes
                    // change.
                    previewPlayer.seekRender(0);
                    previewPlayer.resetVideoPath();
                    //视频主音区域与音乐区域添加
                    ArrayList<SoundEntity> musicList = mediaDatabase.getSoundList();
                    // The first music entry's non-zero volume is kept as lastMusicVolume. Entries
                    // are set to 0 when the button is not yet selected and back to lastMusicVolume
                    // when it is, before the selected state flips.
                    if (musicList != null && musicList.size() > 0)
                    {
                        int volume;
                        volume = musicList.get(0).musicset_video;
                        if (volume != 0)
                        {
                            lastMusicVolume = volume;
                        }
                        for (int i = 0; i < musicList.size(); i++)
                        {
                            SoundEntity musicSound = musicList.get(i);
                            if (!muteButton.isSelected())
                            {
                                musicSound.musicset_video = 0;
                            }
                            else
                            {
                                musicSound.musicset_video = lastMusicVolume;
                            }
                        }
                    }
                    List<SoundEntity> mVoiceList = mediaDatabase.getVoiceList();
                    if (mVoiceList != null && mVoiceList.size() > 0)
                    {
                        int volume;
                        volume = musicList.get(0).musicset_video;
                        if (volume != 0)
                        {
                            lastMusicVolume = volume;
                        }
                        for (int i = 0; i < mVoiceList.size(); i++)
                        {
                            SoundEntity musicSound = mVoiceList.get(i);
                            if (!muteButton.isSelected())
                            {
                                musicSound.musicset_video = 0;
                            }
                            else
                            {
                                musicSound.musicset_video = lastMusicVolume;
                            }
                        }
                    }
                    muteButton.setSelected(!muteButton.isSelected());

                    // The new volumes are pushed to the clip manager on a background thread.
                    new AsyncTask<Void, Void, Void>()
                    {

                        @Override
                        protected Void doInBackground(Void... params)
                        {
                            clipManager.updateSoundData(
                                    mediaDatabase
                            );
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result)
                        {
                        }
                    }.execute();
                    break;
                case R.id.conf_change_voice:
                    if (previewPlayer == null)
                    {
                        return;
                    }
                    // Refused unless updateSoundUi marked the current clip as an unchanged voice.
                    if (!canChangeVoice)
                    {
                        ToastManager.show(
                                getResources().getString(R.string.voice_change_click_tips)
                        );
                        return;
                    }
                    previewPlayer.resumeRender();
                    AnalyticsEvents.logEvent(
                            appContext,
                            "VOICE_CHANGE_CLICK"
                    );
                    showChangeVoicePopup(view);
                    break;
                case R.id.conf_del_music:
                    if (previewPlayer == null)
                    {
                        return;
                    }
                    previewPlayer.resumeRender();
                    // Delete asks first; on confirm the clip is removed, the next sound under the
                    // playhead is picked, and when no voice or sound is left message 44 refreshes
                    // the audio data.
                    DialogUtils.showConfirmDialog(
                            ConfigVoiceActivity.this,
                            ConfigVoiceActivity.this.getString(R.string.editor_text_dialog_title),
                            ConfigVoiceActivity.this.getString(R.string.sure_delete_file),
                            false,
                            new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    hasChanges = true;
                                    timelineView.removeVoiceEntity(currentSound, true);
                                    currentSound = timelineView.pickCurSound(false);
                                    updateSoundUi(currentSound, recordState);
                                    boolean isRefreshMusicDB = false;
                                    if (mediaDatabase.getSoundList() != null)
                                    {
                                        if (
                                                mediaDatabase.getVoiceList()
                                                        .size() == 0
                                                        && mediaDatabase
                                                        .getSoundList().size() == 0
                                                )
                                        {
                                            //所有音频都已删除时刷新声音数据
                                            isRefreshMusicDB = true;
                                        }
                                    }
                                    else
                                    {
                                        if (
                                                mediaDatabase.getVoiceList()
                                                        .size() == 0
                                                )
                                        {
                                            isRefreshMusicDB = true;
                                        }
                                    }
                                    if (isRefreshMusicDB)
                                    {
                                        Message msg = new Message();
                                        msg.what = 44;
                                        if (mainHandler != null)
                                        {
                                            mainHandler.sendMessage(msg);
                                        }
                                    }
                                }
                            }
                    );

                    previewButton.setVisibility(View.VISIBLE);
                    break;
                case R.id.conf_editor_music:
                    // Leaving edit mode needs an unlocked timeline; otherwise the press enters
                    // edit mode and shows the delete button. Either way the timeline is unlocked
                    // and the volume bar shown.
                    if (isEditorMusicMode && !timelineView.isLocked())
                    {
                        isEditorMusicMode = false;
                        addMusicButton.setVisibility(View.GONE);
                        deleteMusicButton.setVisibility(View.GONE);
                        editorMusicButton.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        isEditorMusicMode = true;
                        addMusicButton.setVisibility(View.GONE);
                        deleteMusicButton.setVisibility(View.VISIBLE);
                        editorMusicButton.setVisibility(View.GONE);
                    }

                    timelineView.setLock(false);
                    timelineView.invalidate();
                    volumeLayout.setVisibility(View.VISIBLE);
                    isDraggedOut = false;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles render and recording messages on the main thread; every message is dropped until
     * both the preview and the clip manager exist.
     */
    private class PreviewHandler
            extends Handler
    {
        @Override
        public void handleMessage(Message message)
        {
            if (previewPlayer == null || clipManager == null)
            {
                return;
            }
            switch (message.what)
            {
                // Playback reached the end or stopped: the play button comes back, a running
                // recording is finished, and the voice service is rewound to 0.
                case 0:
                    Logger.info(
                            TAG,
                            "ConfigVoiceActivity PreviewHandler.handleMessage FX_STATE_PLAY_STOP"
                    );
                    previewPlayer.resetPlayState();
                    previewButton.setVisibility(View.VISIBLE);
                    if (recordState
                            == RECORD_ING)
                    {
                        Logger.info(
                                TAG,
                                "ConfigVoiceActivity.setOnTouchListener RECORD_DONE---555"
                        );
                        finishRecording();
                        setTimelineTouchable(false);
                    }
                    // 停止，则重置
                    if (voiceClipService != null)
                    {
                        voiceClipService.seekAudio(0, false);
                    }
                    break;

                case 44:
                    if (!isUpdating && clipManager != null)
                    {
                        clipManager.updateSoundData(
                                mediaDatabase
                        );
                        isUpdating = false;
                    }
                    break;
                // Render time update with current and total time in seconds. tTime equals current
                // ms except at total minus 1 ms, e.g. cur 4.2 s shows 4200, while cur 9.999 s of
                // 10 s keeps tTime at 10000 so the end shows the full length.
                case 3:
                    // 播放时间更新
                    Bundle bundle = message.getData();
                    float curTime = bundle.getFloat("cur_time");
                    float totalTime = bundle.getFloat("total_time");

                    int cTime = (int) (curTime * 1000);
                    int tTime = (int) (totalTime * 1000);
                    if (cTime != tTime - 1)
                    {
                        tTime = cTime;
                    }
                    int currentRenderTime = (int) (
                            previewPlayer.getRenderTime() * 1000
                    );


                    if (voiceClipService != null)
                    { //接收渲染时间
                        voiceClipService.setRenderTime(currentRenderTime);
                    }

                    Logger.info(
                            TAG,
                            "FX_STATE_PLAY_UPDATE_CURRENT_TIME renderTime:" + curTime
                                    + "--->currentRenderTime:" + currentRenderTime
                    );

                    // A time of 0 means the preview was reset: the timeline goes to 0, the sound
                    // under it is picked 300 ms later, and the video is seeked for the first clip.
                    if (curTime == 0)
                    {
                        if (!previewPlayer.isRenderActive())
                        {
                            pausePlayback();
                        }
                        timelineView.setTimelineMsec(0, false);
                        seekText.setText(SystemUtility.getTimeMinSecFormt(0));

                        if (mainHandler != null)
                        {
                            mainHandler.postDelayed(
                                    new Runnable()
                                    {
                                        public void run()
                                        {
                                            currentSound = timelineView.pickCurSound(true);
                                            updateSoundUi(
                                                    currentSound,
                                                    recordState
                                            );
                                        }
                                    },
                                    300
                            );
                        }
                        seekToClipPosition(curTime);
                    }
                    else if (previewPlayer.isRenderActive() && recordState != RECORD_ING)
                    {
                        currentSound = timelineView.pickCurSound(false);
                        updateSoundUi(
                                currentSound,
                                recordState
                        );
                        timelineView.setTimelineMsec(tTime, false);
                        seekText.setText(SystemUtility.getTimeMinSecFormt(tTime));
                    }
                    // The first update always picks the sound under the playhead so the buttons
                    // match the starting position.
                    if (isFirstUpdate)
                    {
                        isFirstUpdate = false;
                        currentSound = timelineView.pickCurSound(true);
                        updateSoundUi(
                                currentSound,
                                recordState
                        );
                    }

                    // On a clip change with both indexes in range, a move from video to image
                    // stops playback and clears the video path, and a move from image to video
                    // clears the path so the next video loads.
                    int tmpClipIndex = Integer.valueOf(clipManager.getClipIndexByTime(curTime));
                    if (lastClipIndex != tmpClipIndex)
                    {
                        ArrayList<ClipEntity> clipArray = clipManager.getMediaData()
                                .getClipList();

                        if (lastClipIndex >= 0 && (clipArray.size() - 1) >= lastClipIndex
                                && tmpClipIndex >= 0 && (clipArray.size() - 1) >= tmpClipIndex)
                        {
                            ClipEntity preClipTmp = clipArray.get(lastClipIndex);
                            ClipEntity curClipTmp = clipArray.get(tmpClipIndex);
                            if (preClipTmp.type == MediaType.Video
                                    && curClipTmp.type == MediaType.Image)
                            {//当前是视频,如果是切换到图片
                                previewPlayer.stopPlayback();
                                previewPlayer.resetVideoPath();
                            }
                            else if (preClipTmp.type == MediaType.Image
                                    && curClipTmp.type == MediaType.Video)
                            {//当前是图片,如果是切换到视频
                                previewPlayer.resetVideoPath();
                            }
                        }
                        lastClipIndex = tmpClipIndex;
                    }
                    break;

                // Seeks the video decoder to match the current render time.
                case 26:
                    message.getData().getBoolean("state");
                    seekToClipPosition(previewPlayer.getRenderTime());
                    break;

                // Loads the database into the clip manager; resizeGlView sends this after building
                // the preview.
                case 8:
                    if (isFocusInitialized)
                    {
                        clipManager.setMediaDatabase(mediaDatabase);
                        clipManager.refreshData(true, 0);

                        previewPlayer.setRenderStartTime(1);
                    }
                    break;
                // One recording tick: the timeline decodes frames for the next recordStepMs and
                // returns 0 on error, 1 when the end is reached and 2 while recording goes on.
                case RECORD_ING:
                    Logger.info(
                            TAG,
                            "ConfigVoiceActivity PreviewHandler.handleMessage RECORD_ING recordTime:"
                                    + recordTime
                    );
                    int renderTime = (int) (previewPlayer.getRenderTime() * 1000);
                    int type = timelineView.decodeFrameBitmap(
                            recordStepMs
                    );
                    renderMsec = renderTime;
                    Logger.info(
                            TAG,
                            "ConfigVoiceActivity PreviewHandler.handleMessage state:" + type
                    );

                    switch (type)
                    {
                        case 0://error
                            Logger.info(
                                    TAG,
                                    "ConfigVoiceActivity PreviewHandler.handleMessage RECORD_ING record_ing error!"
                            );
                            // Errors and the end both move to RECORD_DONE once; the check stops a
                            // second transition if finishRecording already moved the state.
                            if (recordState
                                    != RECORD_DONE)
                            {
                                Logger.info(
                                        TAG,
                                        "ConfigVoiceActivity.setOnTouchListener RECORD_DONE---333"
                                );
                                recordState = RECORD_DONE;
                                //如果录音失败，则发送录音完成指令
                                sendEmptyMessage(RECORD_DONE);
                            }
                            break;

                        case 1://record over
                            Logger.info(
                                    TAG,
                                    "ConfigVoiceActivity PreviewHandler.handleMessage RECORD_ING record_done!"
                            );
                            if (recordState
                                    != RECORD_DONE)
                            {
                                Logger.info(
                                        TAG,
                                        "ConfigVoiceActivity.setOnTouchListener RECORD_DONE---444"
                                );
                                recordState = RECORD_DONE;
                                sendEmptyMessage(RECORD_DONE);
                            }
                            break;
                        case 2://recording...
                            Logger.info(
                                    TAG,
                                    "ConfigVoiceActivity PreviewHandler.handleMessage RECORD_ING recording..."
                            );
                            break;
                    }
                    break;
                // Stops the recorder and gives the file and its wall-clock length to the timeline,
                // which returns 0 on error, 1 when too short and 2 when added.
                case RECORD_DONE:
                    previewPlayer.setSeekEnabled(true);
                    Logger.info(
                            TAG,
                            "ConfigVoiceActivity PreviewHandler.handleMessage RECORD_DONE"
                    );
                    long timeTmp = System.currentTimeMillis() - recordStartTimeMs;
                    String result = AudioRecorderUtil.stopRecording(
                            ConfigVoiceActivity.this
                    );
                    //添加音频到时间轴
                    int type2 = timelineView.finishRecording(
                            ConfigVoiceActivity.this,
                            result, timeTmp
                    );
                    Logger.info(
                            TAG,
                            "ConfigVoiceActivity PreviewHandler.handleMessage type:" + type2
                    );
                    switch (type2)
                    {
                        case 0://error
                            Logger.warn(
                                    TAG,
                                    "ConfigVoiceActivity PreviewHandler.handleMessage RECORD_DONE recorded error~"
                            );
                            break;

                        case 1://too short
                            Logger.warn(
                                    TAG,
                                    "ConfigVoiceActivity PreviewHandler.handleMessage RECORD_DONE recorded too short~"
                            );
                            // A too-short take leaves no selection: the playhead goes back to
                            // where recording started and the add button and a tip are shown.
                            currentSound = null;
                            timelineView.setTimelineMsec(recordStartMsec, true);
                            seekPlayerToMsec(recordStartMsec);

                            addMusicButton.setVisibility(View.VISIBLE);
                            deleteMusicButton.setVisibility(View.GONE);
                            canChangeVoice = false;
                            addMusicButton.postDelayed(
                                    new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            // The tip is only shown if the activity has not been
                                            // paused or finished during the delay.
                                            if (!isFinishing() && isResumed)
                                            {
                                                TipsPopupHelper.showTipsAtLocationSafely(
                                                        ConfigVoiceActivity.this,
                                                        addMusicButton,
                                                        R.string.record_too_short,
                                                        0,
                                                        0,
                                                        0
                                                );
                                            }
                                        }
                                    },
                                    popupDelayMs
                            );
                            break;

                        case 2://added ok
                            Logger.info(
                                    TAG,
                                    "ConfigVoiceActivity PreviewHandler.handleMessage RECORD_DONE recorded ok~"
                            );
                            if (voiceClipService != null)
                            {
                                voiceClipService.setClips(mediaDatabase.getVoiceList());
                            }
                            hasChanges = true;
                            ToastManager.showResource(R.string.record_completed);
                            break;
                    }

                    // Shared cleanup for every result: the preview pauses, the timeline accepts
                    // touches again, the toggle resets, and any entry under one second is pruned.
                    previewPlayer.resumeRender();
                    previewButton.setVisibility(View.VISIBLE);
                    setTimelineTouchable(false);
                    isRecordPressed = false;
                    removeInvalidVoices();
                    Logger.info(
                            TAG,
                            "ConfigVoiceActivity PreviewHandler.handleMessage recordTime="
                                    + recordTime + "  path=" + result + "<timeTmp--->" + timeTmp
                    );
                    break;
            }
        }
    }


    /**
     * Seeks render time and, for a video clip, the decoder to trim start plus the offset into that
     * clip; returns the clip index, or 0 when there is no preview.
     */
    private int seekEditorTo(float time)
    {
        if (previewPlayer == null)
        {
            return 0;
        }
        previewPlayer.seekRender(time);

        int clipIndex = clipManager.getClipIndexByTime(time);
        final MediaClip mClip = mediaDatabase.getClip(clipIndex);
        if (mClip != null)
        {
            if (mClip.mediaType == VideoEditData.VIDEO_TYPE)
            {
                float startTime = clipManager.getClipStartTimeAt(clipIndex);
                previewPlayer.seekTo(mClip.getTrimStartTime() + (int) (
                        (time - startTime) * 1000));
            }
        }
        return clipIndex;
    }


    /**
     * 返回结果
     */
    private void exitWithResult(boolean save)
    {
        if (!save)
        {
            mediaDatabase.setVoiceList(
                    originalVoiceList
            );
        }
        if (previewPlayer != null)
        {
            previewPlayer.stopPlayback();
            previewPlayer.releaseBackground();
        }
        glViewContainer.removeAllViews();

        unbindVoiceService();

        Intent intent = new Intent(this, EditorActivity.class);
        intent.putExtra("serializableImgData", mediaDatabase);
        intent.putExtra("isConfigTextEditor", true);
        intent.putExtra("isConfigStickerEditor", true);
        intent.putExtra("isConfigDrawEditor", true);
        intent.putExtra("glWidthConfig", glViewWidth);
        intent.putExtra("glHeightConfig", glViewHeight);
        setResult(6, intent);
        finish();
    }


    /**
     * 设置时间轴是否拦截触控
     *
     * @param enabled 为true时时间轴不响应触控
     */
    private void setTimelineTouchable(final boolean enabled)
    {
        timelineView.setOnTouchListener(
                new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        return enabled;
                    }
                }
        );
    }

    /**
     * Adds a placeholder sound at the playhead, starts the recorder, and on success switches to
     * RECORD_ING. It then starts a tick thread and unmuted video playback stops; a failing
     * recorder removes the placeholder.
     */
    void startVoiceRecord()
    {
        //添加前删除无效音频
        removeInvalidVoices();
        if (recordState != RECORD_ING)
        {
            int index = clipManager.getClipIndexByTime(previewPlayer.getRenderTime());
            timelineView.setTimelineByMsec((int) (previewPlayer.getRenderTime() * 1000));

            ClipEntity curClip = clipManager.getClip(index);
            // A null entity means there is no room at the playhead; the occupied ranges are
            // logged, e.g. "dura=20000 - cur=5000{g0=0-g1=3000 | }".
            currentSound = timelineView.addSoundEntity(curClip, true, false, "", false, true);
            if (currentSound == null)
            {
                ToastManager.showResource(R.string.timeline_not_space);
                try
                {
                    String info = "dura=" + videoMsecDuration +
                            " - cur=" + timelineView.getMsecForTimeline() +
                            "{";
                    for (int i = 0; i < this.mediaDatabase.getVoiceList().size(); i++)
                    {
                        SoundEntity vd = this.mediaDatabase.getVoiceList()
                                .get(i);
                        info +=
                                "g0=" + vd.gVideoStartTime +
                                        "-g1=" + vd.gVideoEndTime + " | ";
                    }
                    info += "}";
                    AnalyticsEvents.logEventWithValue(this,
                            "CONFIG_VOICE_NO_SPACE_NEW", info);
                } catch (Exception e)
                { }
                return;
            }
            previewPlayer.resumeRender();

            // Results 0 to 3 are failures, each removing the placeholder, and only 0, 2 and 3 show
            // a toast; any other value starts the recording.
            int recordType = AudioRecorderUtil.startRecording(this);
            recordStartTimeMs = DateUtils2.now();
            recordStartMsec = timelineView.getMsecForTimeline();

            if (recordType == 0)
            {
                ToastManager.showResource(R.string.unvailable_sd);
                timelineView.removeVoiceEntity(currentSound, true);
            }
            else if (recordType == 1)
            {
                timelineView.removeVoiceEntity(currentSound, true);
            }
            else if (recordType == 2)
            {
                ToastManager.showResource(R.string.disallow_record_tips);
                timelineView.removeVoiceEntity(currentSound, true);
            }
            else if (recordType == 3)
            {
                ToastManager.showResource(R.string.audio_exception);
                timelineView.removeVoiceEntity(currentSound, true);
            }
            else
            {
                Logger.info(
                        TAG,
                        "ConfigVoiceActivity.setOnTouchListener RECORD_ING---111"
                );
                recordState = RECORD_ING;
                timelineView.beginRecord();
                previewPlayer.setPlayState(7);
                // 不允许Seek
                previewPlayer.setSeekEnabled(false);

                // The tick thread starts from the current render time, mutes the video on each
                // pass, and sends RECORD_ING every recordStepMs. When the position reaches the
                // video length it sets RECORD_DONE, and the continue then ends the loop.
                new Thread(
                        new Runnable()
                        {
                            public void run()
                            {
                                recordTime = (int) (previewPlayer.getRenderTime() * 1000);

                                while (recordState
                                        == RECORD_ING)
                                {
                                    Logger.info(
                                            TAG,
                                            "ConfigVoiceActivity.startRecord recording^^^ recordTime："
                                                    + recordTime + " videoMsecDuration:"
                                                    + videoMsecDuration
                                    );
                                    // 持续循环静音
                                    previewPlayer.setVideoMuteExt(true, true);
                                    // 到结尾处，停止
                                    if (recordTime >= videoMsecDuration)
                                    {
                                        recordState = RECORD_DONE;
                                        if (mainHandler != null)
                                        {
                                            mainHandler.sendEmptyMessage(RECORD_DONE);
                                        }
                                        continue;
                                    }
                                    try
                                    {
                                        Thread.sleep(recordStepMs);
                                        recordTime += recordStepMs;
                                        Logger.info(
                                                TAG,
                                                "ConfigVoiceActivity.startRecord recording^^^ recordTime："
                                                        + recordTime
                                                        + " renderTime:" + (int) (
                                                        previewPlayer
                                                                .getRenderTime()
                                                                * 1000
                                                )
                                                        + " videoPos:" + previewPlayer
                                                        .getVideoTimeStatic()
                                        );
                                        if (mainHandler != null)
                                        {
                                            mainHandler.sendEmptyMessage(RECORD_ING);
                                        }
                                    } catch (InterruptedException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        }
                ).start();

                if (mainHandler != null)
                {
                    // Posted so playback starts on the main thread; isMuted is set so
                    // finishRecording unmutes later.
                    mainHandler.post(
                            new Runnable()
                            {
                                public void run()
                                {
                                    isMuted = true;
                                    renderMsec = (int) (previewPlayer.getRenderTime() * 1000);
                                    previewPlayer.togglePlay();
                                    previewButton.setVisibility(View.GONE);

                                    // 录制时静音
                                    Logger.info(
                                            "setVideoVol",
                                            "ConfigVoiceActivity.setOnTouchListener ACTION_DOWN mute:true"
                                    );
                                }
                            }
                    );
                }
                previewButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * With seekOnly the preview and voice service pause and the selection follows the playhead.
     * Otherwise clips are loaded, the service synced, playback started, and the play and duration
     * buttons hidden.
     */
    private void togglePreview(boolean seekOnly)
    {
        if (seekOnly)
        {
            pausePlayback();
            previewPlayer.resumeRender();
            previewButton.setVisibility(View.VISIBLE);
            //片段选择后，更新状态
            currentSound = timelineView.pickCurSound(true);
            updateSoundUi(currentSound, recordState);
        }
        else
        {
            timelineView.loadClips();
            syncVoiceService();
            previewPlayer.togglePlay();
            // The render start time is cleared to -1 once playback starts.
            if (previewPlayer.getRenderStartTime() != -1)
            {
                previewPlayer.setRenderStartTime(-1);
            }

            previewButton.setVisibility(View.GONE);
            durationButton.setVisibility(View.GONE);
        }
    }

    /**
     * For a video clip the source position is render time minus the clip start plus the trim
     * start, e.g. 8.0 s in a clip starting at 5.0 s with 1.5 s trimmed gives 4.5 s, sought as 4510
     * ms. Image clips need no seek.
     */
    private void seekToClipPosition(final float time)
    {
        if (previewPlayer == null || clipManager == null)
        {
            return;
        }
        int tmp_cur_clip_index = clipManager.getClipIndexByTime(time);
        ArrayList<ClipEntity> tmpArray = clipManager.getMediaData().getClipList();
        if (tmpArray == null)
        {
            return;
        }
        Logger.info(
                "ClearVideoPath",
                "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:" + tmp_cur_clip_index
        );
        ClipEntity curClipTmp = tmpArray.get(tmp_cur_clip_index);

        // 当前片段是图片，返回
        if (curClipTmp.type == MediaType.Image)
        {
            return;
        }
        final float initPlayTime = previewPlayer.getRenderTime();
        final float delPlayTime = initPlayTime - curClipTmp.gVideoClipStartTime
                + curClipTmp.trimStartTime;
        Logger.info(
                TAG,
                "prepared===" + previewPlayer.getRenderTime() + "==="
                        + curClipTmp.gVideoClipStartTime + "==="
                        + curClipTmp.trimStartTime
        );
        // Positions within 0.1 s of the clip start are not sought.
        if (delPlayTime > 0.1)
        {
            if (mainHandler != null)
            {
                mainHandler.postDelayed(
                        new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Logger.info(
                                        "Seek",
                                        "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~"
                                );
                                previewPlayer.seekTo(
                                        (int) (delPlayTime * 1000) + 10
                                );
                            }
                        },
                        0
                );
            }
        }
        if (mainHandler != null)
        {
            mainHandler.postDelayed(
                    new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Checked again because the preview can be released before the posted
                            // runnable runs.
                            if (null == previewPlayer)
                            {
                                return;
                            }
                            previewPlayer.resumeRender();
                        }
                    },
                    0
            );
        }
    }

    /**
     * Seeks the preview to a timeline time, but only while paused, once the duration is known and
     * not while recording.
     */
    private void seekPlayerToMsec(int msec)
    {
        if (previewPlayer == null || clipManager == null || previewPlayer.isRenderActive())
        {
            return;
        }
        if (videoMsecDuration == 0)
        {
            return;
        }

        // The exact end is pulled back one ms so the clip lookup stays inside the last clip, e.g.
        // 20000 of 20000 becomes 19.999 s.
        if (msec == videoMsecDuration)
        {
            msec = msec - 1;
        }

        float renderTime = msec / 1000.0f;
        if (recordState == RECORD_ING)
        {
            return;
        }
        previewPlayer.seekRender(renderTime);

        ArrayList<ClipEntity> tmpArray = clipManager.getMediaData().getClipList();
        if (tmpArray != null)
        {
            int clipTmpIndex = clipManager.getClipIndexByTime(renderTime);
            ClipEntity curClipTmp = tmpArray.get(clipTmpIndex);

            if (curClipTmp.type == MediaType.Video)
            {
                float initPlayTime = renderTime
                        - curClipTmp.gVideoClipStartTime
                        + curClipTmp.trimStartTime;
                // A negative source offset is not sought.
                if (initPlayTime >= 0)
                {
                    previewPlayer.seekTo((int) (initPlayTime * 1000));
                }
            }
        }
    }

    /**
     * Called while the timeline scrolls: updates the time text and the paused preview, and sets
     * isDraggedOut when there is no current sound or the time is outside it.
     */
    @Override
    public void onTimelineChanged(int timeline)
    {
        int msec = timelineView.timelineToMsec((float) timeline);
        Logger.info(TAG, "ConfigVoiceActivity onTimeline msec:" + msec + " timeline:" + timeline);

        seekText.setText(SystemUtility.getTimeMinSecFormt(msec));
        //快速移动不更新预览画面
        previewPlayer.setSeekMoving(true);
        seekPlayerToMsec(msec);
        if (previewPlayer.getRenderStartTime() != -1)
        {
            previewPlayer.setRenderStartTime(-1);
        }
        if (currentSound == null)
        {
            isDraggedOut = true;
        }
        if (currentSound != null)
        {
            // The start has 20 ms of slack, e.g. for a sound from 3000 to 7000, 2985 still counts
            // as inside and 2975 as outside.
            if (
                    msec > currentSound.gVideoEndTime
                            || msec < (currentSound.gVideoStartTime - 20)
                    )
            {
                isDraggedOut = true;
            }
        }
        Logger.info(
                "isDragOutTimenline",
                "================>" + isDraggedOut + timelineView
                        .findSoundEntityAt(msec)
        );
    }

    /**
     * Any touch on the timeline pauses a playing preview and its voice audio before the drag
     * starts.
     */
    @Override
    public void onTouchDown(VoiceTimelineView view)
    {
        // 点击后立刻暂停
        if (previewPlayer == null)
        {
            return;
        }
        if (previewPlayer.isRenderActive())
        {
            previewPlayer.resumeRender();
            pausePlayback();
            previewButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called when a seek settles. After a drag out, the timeline locks, the volume bar hides, and
     * the edit button shows over a sound or the add button over a gap.
     */
    @Override
    public void onSeek(boolean bySeekBar, final float time)
    {
        updateSoundUi(timelineView.getCurSoundEntity(), recordState);
        if (isDraggedOut)
        {
            SoundEntity e = timelineView.findSoundEntityAt((int) (time * 1000));
            Logger.info("fxU3DEntity", e + "333333333333  SoundEntity");
            timelineView.setLock(true);
            volumeLayout.setVisibility(View.GONE);
            if (e != null)
            {
                editorMusicButton.setVisibility(View.VISIBLE);
                addMusicButton.setVisibility(View.GONE);
                deleteMusicButton.setVisibility(View.GONE);
            }
            else
            {
                editorMusicButton.setVisibility(View.GONE);
                addMusicButton.setVisibility(View.VISIBLE);
                deleteMusicButton.setVisibility(View.GONE);
            }
        }

        if (mainHandler != null)
        {
            // 200 ms later the voice service seeks to the same time, going on playing only if the
            // preview is playing, and the seek-moving flag is cleared.
            mainHandler.postDelayed(
                    new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (voiceClipService != null)
                            {
                                voiceClipService
                                        .seekAudio((int) (time * 1000), previewPlayer.isRenderActive());
                            }
                            previewPlayer.setSeekMoving(false);
                        }
                    },
                    200
            );
        }
    }

    /**
     * Point 0 is the start handle, otherwise the end handle. The preview seeks to the edge that
     * was dragged, and the trim counts as a change.
     */
    @Override
    public void onSoundTrimEnd(int point, SoundEntity sound)
    {
        float newTime;
        if (point == 0)
        {
            newTime = ((float) sound.gVideoStartTime) / 1000;
            seekEditorTo(newTime);
        }
        else
        {
            newTime = ((float) sound.gVideoEndTime) / 1000;
            seekEditorTo(newTime);
        }
        timelineView.setTimelineMsec((int) (newTime * 1000), false);
        seekText.setText(SystemUtility.getTimeMinSecFormt((int) (newTime * 1000)));
        updateSoundUi(sound, recordState);
        hasChanges = true;

        Message msg = new Message();
        msg.what = 34;
        if (mainHandler != null)
        {
            mainHandler.sendMessage(msg);
        }
    }

    /**
     * Called during a trim: the playhead follows the handle being dragged. hasChanges is set only
     * when the trim ends.
     */
    @Override
    public void onSoundTrimmed(int point, SoundEntity sound)
    {
        float newTime = 0.0f;
        if (point == 0)
        {
            newTime = sound.gVideoStartTime / 1000.f;
        }
        else
        {
            newTime = sound.gVideoEndTime / 1000.f;
        }
        timelineView.setTimelineMsec((int) (newTime * 1000), false);
        updateSoundUi(sound, recordState);
        if (mainHandler != null)
        {
            mainHandler.sendEmptyMessage(34);
        }
        seekEditorTo(newTime);

    }

    /**
     * The SoundEntity argument is not used; the buttons are refreshed from currentSound.
     */
    @Override
    public void onSoundChanged(SoundEntity sound)
    {
        updateSoundUi(currentSound, recordState);
    }

    /**
     * Stores the sound as currentSound and sets the buttons for three cases: recording, a selected
     * sound, or no sound. The volume bar and texts show the sound's video share, e.g. 30 gives
     * "30%" and "70%".
     */
    private void updateSoundUi(SoundEntity sound, int mRecordState)
    {
        currentSound = sound;
        if (currentSound != null)
        {
            if (mRecordState == RECORD_ING)
            {
                addMusicButton.setSelected(true);
                addMusicButton.setVisibility(View.VISIBLE);
                deleteMusicButton.setVisibility(View.GONE);
                canChangeVoice = false;
                durationButton.setVisibility(View.GONE);
                volumeLayout.setVisibility(View.GONE);
                volumeSeekBar.setProgress(sound.musicset_video);
                videoVolumeText.setText(sound.musicset_video + "%");
                musicVolumeText.setText((100 - sound.musicset_video) + "%");
            }
            else
            {
                addMusicButton.setSelected(false);
                addMusicButton.setVisibility(View.GONE);
                deleteMusicButton.setVisibility(View.VISIBLE);
                // Only an unchanged voice recording can be pitch-changed; music and clips already
                // changed cannot.
                if (currentSound.isVoice
                        && !currentSound.isVoiceChanged)
                {
                    canChangeVoice = true;
                }
                else
                {
                    canChangeVoice = false;
                }

                durationButton.setVisibility(View.GONE);
                // The volume bar is hidden after a drag out and only shown again once the playhead
                // is back on the clip.
                if (!isDraggedOut)
                {
                    volumeLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    volumeLayout.setVisibility(View.GONE);
                }

                volumeSeekBar.setProgress(sound.musicset_video);
                videoVolumeText.setText(sound.musicset_video + "%");
                musicVolumeText.setText((100 - sound.musicset_video) + "%");
            }
        }
        else
        {
            addMusicButton.setVisibility(View.VISIBLE);
            deleteMusicButton.setVisibility(View.GONE);
            canChangeVoice = false;
            durationButton.setVisibility(View.GONE);
            volumeLayout.setVisibility(View.GONE);
            if (mRecordState == RECORD_ING)
            {
                addMusicButton.setSelected(true);
            }
            else
            {
                addMusicButton.setSelected(false);
            }
        }
        // The add button starts disabled in initViews and is enabled on the first UI update.
        if (!addMusicButton.isEnabled())
        {
            addMusicButton.setEnabled(true);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekbar)
    {
    }

    /**
     * Fills the popup's horizontal list with the five voice effects from buildVoiceInfos.
     */
    private void setupVoiceList(LinearLayout layout)
    {
        voiceListView = (RecyclerView) layout.findViewById(R.id.rv_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(appContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        voiceListView.setLayoutManager(layoutManager);
        voiceAdapter = new VoiceChangeAdapter(appContext, buildVoiceInfos());
        voiceListView.setAdapter(voiceAdapter);
    }

    /**
     * Needs a paused preview. The dismiss listener clears changeVoicePopup, so the popup is
     * inflated again on each call; dismissal brings back the hidden views and the save tick.
     */
    private void showChangeVoicePopup(View button)
    {
        if (previewPlayer == null)
        {
            return;
        }
        if (previewPlayer.isRenderActive())
        {
            ToastManager.showResource(R.string.voice_info1);
            return;
        }
        previewButton.setVisibility(View.GONE);
        lengthText.setVisibility(View.GONE);
        seekText.setVisibility(View.GONE);

        if (changeVoicePopup == null)
        {
            LayoutInflater inflater = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            LinearLayout layout = (LinearLayout) inflater.inflate(
                    R.layout.popwindow_config_change_voice,
                    null
            );

            popupOkButton = (RobotoBoldButton) layout.findViewById(R.id.btn_config_ok);

            EditText input = (EditText) layout.findViewById(R.id.et_voice_float_input);
            int height = getResources()
                    .getDimensionPixelSize(R.dimen.pop_config_voice_change_height);
            // Full width, with its height from a dimension resource.
            changeVoicePopup = new PopupWindow(
                    layout,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    height
            );

            setupVoiceList(layout);

            changeVoicePopup.setAnimationStyle(R.style.sticker_popup_animation);
            changeVoicePopup.setFocusable(true);
            changeVoicePopup.setOutsideTouchable(true);
            // An int with no alpha bits gives a fully transparent background, so only the inflated
            // layout is visible.
            ColorDrawable cd = new ColorDrawable(0x000000);
            changeVoicePopup.setBackgroundDrawable(cd);
            changeVoicePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        changeVoicePopup.showAtLocation(button, Gravity.BOTTOM, 0, 0);
        changeVoicePopup.setOnDismissListener(
                new PopupWindow.OnDismissListener()
                {
                    @Override
                    public void onDismiss()
                    {
                        changeVoicePopup = null;
                        previewButton.setVisibility(View.VISIBLE);
                        lengthText.setVisibility(View.VISIBLE);
                        seekText.setVisibility(View.VISIBLE);
                        volumeLayout.setVisibility(View.VISIBLE);
                        isNextTickVisible = true;
                        invalidateOptionsMenu();
                    }
                }
        );
        changeVoicePopup.showAtLocation(button, Gravity.BOTTOM, 0, 0);
        // Runs after setupVoiceList in the branch above, so the adapter and OK button it wires
        // already exist.
        setupVoiceChangeList();
        // 400 ms later the save tick and the volume bar are hidden while the popup stays open.
        volumeLayout.postDelayed(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        isNextTickVisible = false;
                        invalidateOptionsMenu();
                        volumeLayout.setVisibility(View.GONE);
                    }
                },
                400
        );
    }

    /**
     * Starts or reuses a pitch change of the current sound depending on checkReverseState: 2
     * transcodes, 1 reuses an existing output, 3 reports no space and 5 reports a running job.
     */
    private void applyVoiceRate(double rate)
    {
        // Cleared before each attempt so progress from the new job is shown even after a previous
        // cancel.
        isEncodeCancelled = false;
        int type = checkReverseState();
        if (type == 2)
        {
            // The rate is range-checked only when a transcode is needed, e.g. 1.5 passes and 5.0
            // is rejected.
            if (rate < 0.25 || rate > 4.0)
            {
                ToastManager.show("请控制变频范围在0.25-4.0");
                return;
            }
            showTranscodeDialog();
            // The transcoder reports through messageHandler with message 5, and on completion the
            // finished file goes on as message 6 or 7.
            Tools.startAudioChangeTone(
                    ((Activity) appContext),
                    messageHandler,
                    pendingPaths,
                    outFilePathTmp,
                    0,
                    0,
                    rate
            );
        }
        else if (type == 1)
        {
            // An existing output skips transcoding and goes straight to the same play or replace
            // step a finished transcode would take.
            if (isReversePreview)
            {
                AnalyticsEvents.logEvent(appContext, "REVERSE_PREVIEW_FILE_EXIST");

                Message msgVideoPath = new Message();
                msgVideoPath.what = 6;
                msgVideoPath.obj = outFilePath;
                if (messageHandler != null)
                    messageHandler.sendMessage(msgVideoPath);
            }
            else
            {
                AnalyticsEvents.logEvent(appContext, "REVERSE_ENCODE_FILE_EXIST");
                Message msgVideoPath = new Message();
                msgVideoPath.what = 7;
                msgVideoPath.obj = outFilePath;
                if (messageHandler != null)
                    messageHandler.sendMessage(msgVideoPath);
            }
        }
        else if (type == 3)
        {
            if (isReversePreview)
            {
                AnalyticsEvents.logEvent(
                        appContext,
                        "REVERSE_PREVIEW_NO_SPACE"
                );
            }
            else
            {
                AnalyticsEvents.logEvent(
                        appContext,
                        "REVERSE_ENCODE_NO_SPACE"
                );
            }

            Message msgPlayError = new Message();
            msgPlayError.what = 9;
            msgPlayError.obj = outFilePath;
            if (messageHandler != null)
                messageHandler.sendMessage(msgPlayError);
        }
        else if (type == 4)
        {
            AnalyticsEvents.logEvent(
                    appContext,
                    "REVERSE_ENCODE_TOO_SHORT"
            );
        }
        else if (type == 5)
        {
            AnalyticsEvents.logEvent(
                    appContext,
                    "REVERSE_ENCODE_TRANSCOING"
            );
            ToastManager.showResource(R.string.loading_shuffle_ad_toast);
        }

    }
}
