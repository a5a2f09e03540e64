/*
 * Runs the text overlay editor of a project. onCreate reads a MediaDatabase from the intent, sets
 * aside appended first and last clips and deep-copies the text list. The first window focus then
 * builds a RenderView preview with an EditorDataManager, a FreePuzzleView of movable text cells
 * over it and the TextTimelineView of time ranges. Edits change the shared currentText in place
 * and post message 13 or 25 to PlaybackHandler, which pushes the text list into the renderer,
 * while three bound audio services follow the render clock. A normal exit restores the set-aside
 * clips and returns result 8; GIF sessions exit or export instead.
 */
package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.obsavel.videoeditor.EditorDataManager;
import com.obsavel.videoeditor.windowmanager.VideoCodecUtils;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.FontListAdapter;
import com.obsavel.videoeditor.adapter.SimpleInfAdapter;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.paintviews.ColorPickerOvalView;
import com.obsavel.videoeditor.paintviews.ColorPickerSeekBar;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.FreePuzzleView;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.PuzzleItem;
import com.obsavel.videoeditor.tool.TextTimelineView;
import com.obsavel.videoeditor.util.ClickThrottle;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.SerializeUtil;
import com.obsavel.videoeditor.view.RobotoBoldButton;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;
import app.text.TextMeasure;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import java.util.ArrayList;
import java.util.List;
import app.render.RenderView;
import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.FxMoveDragEntity;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.TextEntity;
import org.dradelor.videoeditor.database.VideoEditData;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import androidx.core.content.ContextCompat;
import com.nex.screenrecorder.videorecorder.videoeditor.R;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.KeyEvent;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.imageutil.BitmapUtils;
import com.obsavel.videoeditor.tool.Prefs;
import com.obsavel.videoeditor.tool.ToastManager;
import com.obsavel.videoeditor.tool.TipsPopupHelper;
import com.obsavel.videoeditor.util.AnalyticsUtil;
import com.obsavel.videoeditor.util.DialogUtils;
import com.obsavel.videoeditor.util.FileUtil;
import java.util.Collections;
import java.util.Map;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.MyFontEntity;
import android.view.Gravity;
import com.google.gson.Gson;
import com.obsavel.videoeditor.ExportBackgroundConfig;
import com.obsavel.videoeditor.UserPrefs;
import com.obsavel.videoeditor.bean.FontListResponse;
import com.obsavel.videoeditor.bean.MediaClipBean;
import com.obsavel.videoeditor.common.FxManager;
import com.obsavel.videoeditor.common.SubtitleEffect3D;
import com.obsavel.videoeditor.entity.SimpleInf;
import com.obsavel.videoeditor.materialdownload.ServiceUtils;
import java.io.File;
import android.app.Dialog;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.EditText;
import androidx.core.content.FileProvider;
import com.obsavel.videoeditor.common.FileManager;
import com.obsavel.videoeditor.service.FxBgExportService;
import hl.productor.fxlib.FxRenderer;
import android.graphics.Color;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import androidx.recyclerview.widget.GridLayoutManager;
import com.obsavel.videoeditor.entity.ClipEntity;
import com.obsavel.videoeditor.util.PermissionUtil;
import hl.productor.fxlib.MediaType;
import android.os.Looper;
import hl.productor.fxlib.MediaPin;
import android.text.TextUtils;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;
import androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener;
import com.obsavel.videoeditor.util.EaseUtils;

/**
 * Editor screen for adding and editing text overlays of a project.
 */
public class ConfigTextActivity extends BaseActivity implements TextTimelineView.TimelineListener, MaterialDownloadListener {
    /**
     * Display size in pixels, read in onCreate; computeVideoSize caps the preview at these bounds
     * and isEnoughSpace2 fits the preview aspect ratio into them after turning them to landscape.
     */
    private static int screenWidth;
    private static int screenHeight;
    /**
     * Static flag set true whenever a text is picked for display (first focus, seeks, handle
     * releases, end of playback) and false when the timeline is scrolled or touched; onDestroy
     * clears it so a later instance starts with no text selected.
     */
    public static boolean hasSelectedText;
    /**
     * Preview surface size in pixels. It starts from the glWidthEditor and glHeightEditor extras,
     * falls back to the screen size, is recomputed by computeVideoSize for GIF sessions and goes
     * back to the caller as glWidthConfig and glHeightConfig. Text offsets, borders and
     * textModifyView sizes are all in this space, so a new size rescales texts through
     * applyFreeCellMatrix.
     */
    public static int glViewWidth;
    public static int glViewHeight;
    private TextView lengthText;
    private FontListAdapter fontAdapter;
    private TextView timeText;
    private TextTimelineView timeline;
    private String editorType;
    private ImageButton playButton;
    private int fontPosition;
    private ImageButton addTextButton;
    private int currentTextId;
    /**
     * Deep copy of the project's text list taken in onCreate; returnToEditor(false) writes it
     * back, so a discarded session leaves the texts as they were on entry.
     */
    private ArrayList<TextEntity> textEntities;
    private boolean isExporting;
    private RelativeLayout rootLayout;
    private FrameLayout previewContainer;
    private float touchStartX;
    /**
     * player is the preview renderer and player2 the data manager built on it; setupPreview
     * replaces both, and most callbacks and PlaybackHandler return early while either is null.
     */
    private RenderView player;
    private float touchStartY;
    private EditorDataManager player2;
    private boolean isDragging;
    /**
     * PlaybackHandler created in initViews; it receives render progress from RenderView and the
     * update messages this class posts. onDestroy clears and nulls it, which is why posts check it
     * for null first.
     */
    Handler handler;
    private boolean isTextMoved;
    private PuzzleItem selectedPuzzleItem;
    FreePuzzleView puzzleView;
    private Button leftButton;
    private Button rightButton;
    /**
     * Set once the puzzle view's center is first moved off the temporary center; a cell's matrix
     * listener then re-centers it on the stored offset once if the laid-out y disagrees, and
     * clears the flag.
     */
    private boolean isPuzzleViewReady;
    private RobotoBoldButton applyButton;
    private RecyclerView colorRecyclerView;
    private SimpleInfAdapter styleAdapter;
    private ColorPickerSeekBar colorSeekBar;
    private ColorPickerOvalView colorPanel;
    private float textRotation;
    private Thread loadThread;
    private DisplayMetrics displayMetrics;
    /**
     * The TextEntity being edited. Touch listeners, dialogs, timeline callbacks and
     * PlaybackHandler all read and replace it; it is null when no text covers the play head, and
     * nearly every path checks for that before use.
     */
    TextEntity currentText;
    private ImageView boldButton;
    private ImageView shadowButton;
    private ImageView alignLeftButton;
    private ImageView alignCenterButton;
    private ImageView alignRightButton;
    private PopupWindow popupWindow;
    private ImageView colorPreview;
    List<String> fontTitles;
    private SeekBar alphaSeekBar;
    List<String> fontPaths;
    private ImageView deleteIcon;
    private TextView alphaText;
    /**
     * Set by both messengerConnection and exportServiceConnection when their service connects, and
     * cleared on disconnect.
     */
    Messenger messenger;
    /**
     * Appended clips removed from the clip list in onCreate so they are not shown here;
     * returnToEditor puts them back at the head and tail before returning the database.
     */
    private MediaClip headerClip;
    private MediaClip tailClip;
    private Handler delayHandler;
    private boolean isDownloading;
    private boolean isColorTab;
    private boolean isStyleTab;
    List<View> pageViews;
    /**
     * One slot per entry of ExportBackgroundConfig.emptyStringArray; loadFontIds writes into each
     * slot the id of the saved font material whose name matches that entry, leaving 0 where none
     * does.
     */
    private int[] textStyleValues;
    RadioGroup tabGroup;
    ViewPager viewPager;
    private Toolbar toolbar;
    private MediaDatabase mediaDatabase;
    private FrameLayout bottomLayout;
    List<String> fontIds;
    private Button previewButton;
    /**
     * Clip index seen in the previous progress message; -1 until the first one, so the first
     * message only stores an index and clip change handling starts from the second.
     */
    int currentIndex2 = -1;
	/**
	 * Total project duration in seconds, set once the preview data is ready; addText and
	 * onHandleDragged treat it as the last valid time.
	 */
	float currentTime = 0;
	/**
	 * Names of subtitle bitmap files written during this session. On exit they are deleted in the
	 * background unless the kept text list still references them.
	 */
	List<String> subtitlePaths = new ArrayList<String>();
    int exportTag = 0;
    /**
     * Records in onPause whether the preview was rendering, so onResume can restart the render and
     * the audio services.
     */
    boolean wasPlaying = false;
    ArrayList<String> materialIds = new ArrayList<>();
    int fallbackHeight = 0;
    int fallbackWidth = 0;
    /**
     * True until the first onWindowFocusChanged, which builds the preview exactly once.
     */
    boolean firstWindowFocus = true;
    private FxSoundService soundService = null;
    private boolean isPlaying = false;
    private int selectedIndex = -1;
    private String defaultFontType = "9";
    private float textPosX = 0.0F;
    private float textPosY = 0.0F;
    private String textTitle = null;
    private int textColor = -1;
    private float textSize = 50.0F;
    private float defaultTextSize = 50.0F;
    /**
     * Analytics names for the built-in numeric font ids 0 to 9, indexed by id in the font list
     * click handler.
     */
    private String[] fontNames = {"AA_NORMAL", "CYILLIC_FONT_LOBSTER", "IMPACT", "POINTY", "HELVETICA_NEUE_LT_PRO_BD",
            "UN_FINISHED", "FUTURA_MD_BT", "DIDOT", "BIRTH_OF_A_HERO", "HELVETICA_INSERAT_LT"};
    private float startPosition = 0.0F;
    private int startIndex = 0;
    private boolean isFirstShow = true;
    private boolean tipAllowed = false;
    private int alignType = 0;
    private Boolean isModified = false;
    /**
     * Duration of the appended header clip removed in onCreate, 0 when there is none. It is added
     * to render times given to the audio services so their clocks still count the header.
     */
    private int timeOffset = 0;
    private boolean isSeeking = false;
    private boolean skipRefreshOnResume = false;
    private boolean isFontLoaded = false;
    private boolean isTextChanged = false;
    private boolean nextTickVisible = true;
    private boolean isMaterialLoaded = false;
    private String selectedFontPath = "";
    private int downloadProgress = 0;
    private String fontName = "";
    /**
     * True during a drag-recording session: touch down in onTouchStateChanged starts playback,
     * each release adds a path segment, and the next transform or the end of playback closes the
     * session.
     */
    private boolean isMoveDrag = false;
    private FxMoveDragEntity currentMoveDrag = null;
    private List<FxMoveDragEntity> moveDragList = null;
    /**
     * Keeps a Messenger on the service binder while connected.
     */
    private ServiceConnection messengerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            messenger = new Messenger(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            messenger = null;
        }
    };
    /**
     * On connect, sets the music volume, hands over the sound clips, starts playback and attaches
     * the renderer so the service can follow it.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            audioClipService = ((AudioClipService.AudioClipBinder) binder).getService();
            if (audioClipService != null) {
                audioClipService.setVolume(mediaDatabase.f_music, mediaDatabase.f_music);
                audioClipService.setSoundClips(mediaDatabase.getSoundList());
                audioClipService.startPlayback();
                audioClipService.setView(player);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioClipService = null;
        }
    };
    private ServiceConnection voiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            voiceClipService = ((VoiceClipService.VoiceClipBinder) binder).getService();
            if (voiceClipService != null) {
                voiceClipService.setVolume(mediaDatabase.f_music, mediaDatabase.f_music);
                voiceClipService.setClips(mediaDatabase.getVoiceList());
                // The voice service is sought to the render time in milliseconds plus timeOffset
                // before starting, so voices line up with the header clip set aside in onCreate.
                voiceClipService.seekAudio((int) (player.getRenderTime() * 1000.0F) + timeOffset, player.isRenderActive());
                voiceClipService.startPlay();
                voiceClipService.setRenderView(player);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            voiceClipService = null;
        }
    };
    /**
     * The effect sound service is told the render time, without timeOffset, before it starts
     * playing.
     */
    private ServiceConnection soundConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            soundService = ((FxSoundService.FxSoundBinder) binder).getService();
            if (soundService != null) {
                soundService.setClips(mediaDatabase.getFxSoundEntityList());
                if (player != null) {
                    soundService.setRenderTime((int) (player.getRenderTime() * 1000.0F));
                }
                soundService.startPlay();
                soundService.setRenderView(player);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            soundService = null;
        }
    };
    /**
     * Set on the first window focus after setupPreview queued message 8; since sendMessage only
     * queues, the flag is already true when PlaybackHandler handles message 8 and loads the
     * database into player2.
     */
    private boolean bindingPending = false;
    private float moveStartX = 0.0F;
    private float moveStartY = 0.0F;
    private boolean isBold = false;
    private boolean isEditing = false;
    private boolean isEditing2 = false;
    /**
     * Opacity 0 to 255 from the alpha seek bar, copied from the selected text by copyTextValues
     * and passed to addText for new texts.
     */
    private int alpha = 255;
    /**
     * Holds the copied subtitleTextAlign when it differs from subtitleTextAlignInit, otherwise 0;
     * saveText passes it as the last argument of addText.
     */
    private int shadowOffset = 0;
    @SuppressLint("HandlerLeak")
    private Handler messageHandler;
    public ConfigTextActivity() {
        new ArrayList<>();
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                int what = message.what;
            }
        };
    }
    /**
     * Only logs the result code; nothing returned from a started activity is applied here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Logger.info("ConfigTextActivity", "kpt onActivityResult>> resultCode:" + resultCode);
    }
    /**
     * Both GIF editor types exit through releaseAndExit without a result. Otherwise a modified
     * session asks through showSaveDialog, and an unmodified one returns with
     * returnToEditor(false), which writes back the text list copied in onCreate.
     */
    @Override
    public void onBackPressed() {
        if (editorType != null && editorType.equals("gif_video_activity")) {
            releaseAndExit();
        } else if (editorType != null && editorType.equals("gif_photo_activity")) {
            releaseAndExit();
        } else if (isModified) {
            showSaveDialog();
        } else {
            returnToEditor(false);
        }
    }
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        context = this;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // Right-to-left layout is assumed for locale tags starting with ar- or fa-.
        isRtlLayout = false;
        VideoEditorApplication.localeTag = VideoCodecUtils.getLanguageCode(context);
        if (VideoEditorApplication.localeTag.startsWith("ar-")
                || VideoEditorApplication.localeTag.startsWith("fa-")) {
            isRtlLayout = true;
        }
        setContentView(com.nex.screenrecorder.videorecorder.videoeditor.R.layout.activity_conf_text);
        Intent intent = getIntent();
        // The intent must carry serializableImgData; it is dereferenced just below without a null
        // check.
        mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
        glViewWidth = intent.getIntExtra("glWidthEditor", screenWidth);
        glViewHeight = intent.getIntExtra("glHeightEditor", screenHeight);
        startPosition = intent.getFloatExtra("editorRenderTime", 0.0F);
        startIndex = intent.getIntExtra("editorClipIndex", 0);
        editorType = intent.getStringExtra("editor_type");
        // Appended clips at either end of the list are kept aside and not edited here
        ArrayList<MediaClip> clipArray = mediaDatabase.getClipArray();
        // The tail is checked first so removing it cannot shift index 0. Example: clips [A
        // appended, B, C appended] lose C, then A, leaving [B]; A's duration goes to timeOffset.
        int lastIndex = clipArray.size() - 1;
        if (lastIndex >= 0) {
            tailClip = clipArray.get(lastIndex);
            if (tailClip.isAppendClip) {
                clipArray.remove(lastIndex);
            } else {
                tailClip = null;
            }
        }
        if (clipArray.size() > 0) {
            headerClip = clipArray.get(0);
            if (headerClip.isAppendClip) {
                clipArray.remove(0);
                // With the header removed, the start position is reset to 0 and the header's
                // duration kept in timeOffset for the audio services.
                startPosition = 0.0F;
                timeOffset = headerClip.duration;
            } else {
                headerClip = null;
            }
        }
        // If the start index now points past the remaining clips, as when it named the removed
        // tail, the last clip is used and the start is set 100 before the total; a total of 12000
        // gives 11.9.
        if (clipArray.size() > 0 && startIndex >= clipArray.size()) {
            startIndex = clipArray.size() - 1;
            startPosition = (mediaDatabase.getTotalDuration() - 100) / 1000.0F;
        }
        // Sized to the font name table; filled later by loadFontIds.
        textStyleValues = new int[ExportBackgroundConfig.emptyStringArray.length];
        // run() is called directly, so the copy happens on this thread before initViews, and
        // textEntities is ready for every later method.
        new Thread() {
            @Override
            public void run() {
                textEntities = new ArrayList<>();
                if (mediaDatabase.getTextList() != null) {
                    textEntities.addAll(SerializeUtil.deepCopyList(mediaDatabase.getTextList()));
                }
            }
        }.run();
        // initViews creates the PlaybackHandler, the timeline and the puzzle view listeners,
        // initHandler the timeline redraw handler, and initButtons the style and duration buttons
        // that touch callbacks later click.
        initViews();
        initHandler();
        initButtons();
        getResources().getInteger(com.nex.screenrecorder.videorecorder.videoeditor.R.integer.popup_delay_time);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater()
                .inflate(com.nex.screenrecorder.videorecorder.videoeditor.R.menu.menu_config_editor_activity, menu);
        return true;
    }
    /**
     * Recycles timeline and cell bitmaps, resets the static selection flag, and removes every
     * pending message and runnable from the three handlers so delayed callbacks do not run after
     * destruction; later code checks the nulled handlers before posting.
     */
    @Override
    public void onDestroy() {
        if (timeline != null) {
            timeline.recycleBitmaps();
        }
        if (puzzleView != null) {
            puzzleView.recycleBitmaps();
        }
        hasSelectedText = false;
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
            delayHandler = null;
        }
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
    }
    /**
     * Home acts as back. The confirm item returns to the editor keeping edits, except in the two
     * GIF modes, where it opens the GIF quality dialog unless ClickThrottle reports a repeat
     * within 1000 ms.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (itemId == com.nex.screenrecorder.videorecorder.videoeditor.R.id.action_next_tick) {
            if (editorType == null || !editorType.equals("gif_video_activity")) {
                if (editorType == null || !editorType.equals("gif_photo_activity")) {
                    returnToEditor(true);
                    return true;
                }
            }
            if (!ClickThrottle.isRapidRepeat(1000)) {
                showGifQualityDialog(true);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Remembers whether the preview was rendering and, if so, pauses the renderer, its pins and
     * the audio services so onResume can restart them.
     */
    @Override
    protected void onPause() {
        super.onPause();
        tipAllowed = false;
        AnalyticsEvents.stop(this);
        if (player != null && player.isRenderActive()) {
            wasPlaying = true;
            player.pauseRenderer();
            player.pauseAllPins();
            stopServices();
        } else {
            wasPlaying = false;
        }
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (nextTickVisible) {
            menu.findItem(com.nex.screenrecorder.videorecorder.videoeditor.R.id.action_next_tick).setVisible(true);
        } else {
            menu.findItem(com.nex.screenrecorder.videorecorder.videoeditor.R.id.action_next_tick).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }
    @Override
    protected void onRestart() {
        super.onRestart();
    }
    /**
     * Marks the renderer as in foreground, restarts a preview paused by onPause 800 ms later and
     * reloads the font list unless skipRefreshOnResume asked to skip it once; that flag is cleared
     * on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        AnalyticsEvents.start(this);
        VideoEditorApplication.getInstance().currentActivity = this;
        if (player != null) {
            player.setBackgroundPaused(true);
        }
        if (wasPlaying) {
            wasPlaying = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    player.resumeRender();
                    resumeServices();
                    previewButton.setVisibility(View.GONE);
                }
            }, 800L);
        }
        if (!skipRefreshOnResume) {
            refreshFontList();
        }
        skipRefreshOnResume = false;
    }
    /**
     * Reverses setBackgroundPaused(true) from onResume and, when the shared render thread is
     * enabled, clears its surface.
     */
    @Override
    public void onStop() {
        super.onStop();
        Logger.info("ConfigTextActivity", "ConfigTextActivity stopped");
        if (player != null) {
            player.setBackgroundPaused(false);
            if (true == FxConfig.renderThreadEnabled && player.getRenderView() != null) {
                HLRenderThread.clearSurface();
            }
        }
    }
    /**
     * Runs on every focus change but does the setup once. It snapshots the preview size for
     * computeVideoSize, picks the text at the start time, builds the preview and then posts the
     * initial seek and cell creation, so they run after setupPreview has created player2.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        tipAllowed = true;
        if (firstWindowFocus) {
            firstWindowFocus = false;
            fallbackHeight = glViewHeight;
            fallbackWidth = glViewWidth;
            currentText = mediaDatabase.findTextByTime(startPosition);
            if (currentText != null && currentText.effectMode == 1) {
                currentText.subtitleIsFadeShow = 1;
                hasSelectedText = true;
            }
            setupPreview();
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MediaClip clip = mediaDatabase.getClip(startIndex);
                        // For a video clip, the video is sought to its local time: trim start plus
                        // the offset into the clip. Example: trim start 2000 ms, a clip starting
                        // at 5.0 s and a start of 6.5 s give seekTo(3500).
                        if (clip != null && clip.mediaType == VideoEditData.VIDEO_TYPE) {
                            float clipStartTime = player2.getClipStartTimeAt(startIndex);
                            player.seekTo(clip.getTrimStartTime()
                                    + (int) ((startPosition - clipStartTime) * 1000.0F));
                        }
                        timeline.seekTo((int) (startPosition * 1000.0F), false);
                        timeText.setText(SystemUtility.getTimeMinSecFormt((int) (startPosition * 1000.0F)));
                        initTextPuzzleView();
                    }
                });
            }
            bindingPending = true;
        }
    }
    /**
     * Creates one puzzle cell per saved text that already has a matrix, restoring its title, size,
     * color, font, time range, rotation and matrix, then selects the text at the render time.
     * Texts without a matrix get no cell here; initPuzzleView creates one when such a text becomes
     * current.
     */
    private void initTextPuzzleView() {
        // A view still centered at (0,0) is moved to the temporary center first, and
        // isPuzzleViewReady lets the next matrix callback re-center once.
        if (puzzleView.centerX == 0 && puzzleView.centerY == 0) {
            Logger.debug("kpt2", "initTextFreePuzzleView centerX:" + puzzleView.centerX + "  | centerY:"
                    + puzzleView.centerY);
            Logger.debug("kpt2", "initTextFreePuzzleView centerTmpX:" + FreePuzzleView.centerTmpX
                    + "  | centerTmpY:" + FreePuzzleView.centerTmpY);
            puzzleView.moveToCenter(FreePuzzleView.centerTmpX, FreePuzzleView.centerTmpY);
            isPuzzleViewReady = true;
        }
        if (mediaDatabase.getTextList().size() > 0) {
            FxConfig.textRenderEnabled = true;
            puzzleView.setTokenList("FreePuzzleViewFxTextEntity");
            for (TextEntity textEntity : mediaDatabase.getTextList()) {
                if (textEntity.matrix_value == null) {
                    continue;
                }
                int[] borderArray = textEntity.border;
                // A border not starting at the origin is replaced by one at (0,0) sized by
                // measuring the title at the default text size and the text's font.
                if (borderArray[0] != 0 || borderArray[1] != 0) {
                    int[] textBorder = TextMeasure.measureText(textEntity.title, defaultTextSize,
                            textEntity.font_type);
                    textEntity.setBorder(new int[]{0, 0, textBorder[0], textBorder[1]});
                }
                PuzzleItem puzzleItem = puzzleView.addTextAt(textEntity.title, textEntity.border, 0,
                        textEntity.effectMode, textEntity.offset_x, textEntity.offset_y);
                // The listeners belong to the view, not the cell, so each loop pass replaces the
                // previous ones with the same handlers: selecting a cell asks to delete it,
                // tapping cycles its mirror mode.
                puzzleView.setCellSelectListener(new FreePuzzleView.CellSelectListener() {
                    @Override
                    public void onCellSelect(PuzzleItem item) {
                        confirmDelete(item);
                    }
                });
                puzzleView.setCellTapListener(new FreePuzzleView.CellTapListener() {
                    @Override
                    public void onCellTap(PuzzleItem item) {
                        Log.d("rvn", "-----------1111111-------3285-----------" + glViewWidth);
                        toggleMirror();
                    }
                });
                // The index links the cell to its TextEntity through TextId; the range is in
                // milliseconds, so 1.5 to 4.0 seconds becomes 1500 to 4000.
                puzzleItem.setIndex(textEntity.TextId);
                puzzleItem.setOffset((int) (textEntity.startTime * 1000.0F), (int) (textEntity.endTime * 1000.0F));
                puzzleItem.setMatrixListener(new PuzzleItem.MatrixListener() {
                    @Override
                    public void onMatrixChanged(float[] matrix, Matrix newMatrix) {}
                });
                puzzleView.setResetLayout(false);
                puzzleView.setBorder(textEntity.border);
                puzzleItem.setLocked(false);
                puzzleItem.setTextSize(textEntity.freeTextSize);
                puzzleItem.setTextColor(textEntity.color);
                puzzleItem.setTypeface(null, textEntity.font_type);
                puzzleItem.setOffset((int) (textEntity.startTime * 1000.0F), (int) (textEntity.endTime * 1000.0F));
                float rotateInit = textEntity.rotate_init;
                // A saved rotation is applied directly and the cell marked inactive.
                if (rotateInit != 0.0F) {
                    puzzleItem.rotation = rotateInit;
                    puzzleItem.active = false;
                }
                Matrix matrix = new Matrix();
                matrix.setValues(textEntity.matrix_value);
                puzzleItem.setMatrix(matrix);
                // copyTextValues refreshes the style fields each time, so after the loop they hold
                // the values of the last text with sort above -1, until currentText is copied
                // below.
                if (textEntity.sort > -1) {
                    copyTextValues(textEntity);
                }
            }
            // On its first call findTextEntityForTime uses the timeline cursor entity and may move
            // the start by 1 ms off that text's end.
            float renderTime = player.getRenderTime();
            currentText = findTextEntityForTime(renderTime);
            if (currentText != null) {
                currentText.subtitleIsFadeShow = 1;
                hasSelectedText = true;
                // A current text without a matrix has no cell yet, so one is created; otherwise
                // its cell is selected and RenderTimeRunnable, 250 ms later, shows it and
                // reapplies its matrix for the current preview size.
                if (currentText.matrix_value == null) {
                    puzzleView.setIsDrawShow(true);
                    initPuzzleView();
                } else {
                    puzzleView.getTokenList().selectCellAt(0, currentText.TextId);
                    if (handler != null) {
                        handler.postDelayed(new RenderTimeRunnable(this, renderTime), 250L);
                    }
                }
                copyTextValues(currentText);
            }
        }
        // Called even with no current text, which hides the edit buttons and enables the add
        // button.
        updateTextControls(currentText);
    }
	private ConfigTextActivity context;
	private FrameLayout container,commonPreviewContainer;
	boolean hasChanges = false;
	/**
	 * Font size before a scale gesture, captured on touch down for plain texts; the new size is
	 * derived from it and the gesture's scale.
	 */
	private float subtitleSizeBackup = 50f;
	/**
	 * subtitleScale at touch start; for effect texts the gesture's x scale multiplies it.
	 */
	private float lastTouchX;
	private PuzzleItem puzzleItem;
	private Boolean fastSettingUsed = false;
	private boolean isPlayingSubtitle = false;
	/**
	 * Toggled by taps on a cell: a tap while it is true, or while timeline.loadClips() returns
	 * false, opens the title editor.
	 */
	private boolean canDrag;
	private boolean hasInitialized;
	/**
	 * True when the play head is off the current text or over no text. onSeekRequested then
	 * disables the active cell and locks the timeline; adding a text or tapping a cell clears it.
	 */
	private boolean clickHandled = false;
	/**
	 * Start of the first path segment of a drag-recording session, moved forward past existing
	 * segments on touch down.
	 */
	private float moveDragStartTime;
	// 拖动前字幕的结束时间
	private float playbackTime;
	private List<FxMoveDragEntity> moveDragBuffer = null;// 拖动字幕区域的数据缓存
	/**
	 * Binds the preview widgets, toolbar and buttons and installs the puzzle view touch listener,
	 * which drives selection, gestures and drag-recording. The play and add buttons stay disabled
	 * until the preview data arrives and updateTextControls runs.
	 */
	private void initViews() {
		container = (FrameLayout) findViewById(R.id.fl_preview_container_conf_text);
		// The preview container is given a height equal to the screen width.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, screenWidth);
		container.setLayoutParams(lp);
		previewButton = (Button) findViewById(R.id.btn_preview_conf_text);
		lengthText = (TextView) findViewById(R.id.tv_length_conf_text);

		timeText = (TextView) findViewById(R.id.tv_seek_conf_text);
		timeline = (TextTimelineView) findViewById(R.id.timeline_view_conf_text);
		addTextButton = (ImageButton) findViewById(R.id.ib_add_text_conf_text);
		playButton = (ImageButton) findViewById(R.id.ib_del_text_conf_text);
		rootLayout = (RelativeLayout) findViewById(R.id.rl_fx_openglview_conf_text);
		commonPreviewContainer=(FrameLayout) findViewById(R.id.fl_preview_container_common);
		ButtonClickListener buttonClickListener = new ButtonClickListener();
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getResources().getText(R.string.toolbox_text));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationIcon(R.drawable.ic_cross_white);
		toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.color_toolbar));

		container.setOnClickListener(buttonClickListener);
		previewButton.setOnClickListener(buttonClickListener);
		playButton.setOnClickListener(buttonClickListener);
		addTextButton.setOnClickListener(buttonClickListener);
		playButton.setEnabled(false);
		addTextButton.setEnabled(false);
		handler = new PlaybackHandler();
		timeline.setOnTimelineListener(this);

		timeText.setText("" + SystemUtility.getTimeMinSecFormt(0));
		puzzleView = (FreePuzzleView) findViewById(R.id.freepuzzleview_conf_text);
		// Every text gesture arrives through this listener; each handler works on currentText and
		// reports changes by posting message 13 or 25 to PlaybackHandler.
		puzzleView.setTouchListener(new FreePuzzleView.TouchListener() {
			@Override
			public void onTouchPoint(float x, float y) {
				if (currentText == null || player == null || puzzleView.getTokenList() == null) {
					return;
				}
				float time = player.getRenderTime();
				int clickPosition = (int) (time * 1000);
				PuzzleItem oldPuzzle = puzzleView.getTokenList().findCellForDrag(0, currentText.TextId, clickPosition, x, y);
				if (oldPuzzle != null && currentText.TextId != oldPuzzle.index) {
					if (puzzleView != null) {
						puzzleView.setTouchDrag(true);
					}
					oldPuzzle.setDisabled(true);
					timeline.setLock(true);
					timeline.invalidate();

					currentText.subtitleIsFadeShow = 0;
					currentText = timeline.getEntityById(oldPuzzle.index);
					if (currentText != null) {
						currentText.subtitleIsFadeShow = 1;
						timeline.setCurTextEntity(currentText);

						//更新手势工具的id
						puzzleView.getTokenList().selectCellAt(0,currentText.TextId);

						// When the text was last edited at another preview size and no rescale has
						// run yet, the matrix is adapted once without rendering before the regular
						// call, which also renders when effectMode is 1.
						boolean hasChangedScreen = (currentText.textModifyViewWidth != glViewWidth ||
								currentText.textModifyViewHeight != glViewHeight);
						//如果视频尺寸改变了，需要重新计算显示区域
						if (!hasInitialized && hasChangedScreen) {
							applyFreeCellMatrix(false);
						}
						applyFreeCellMatrix(currentText.effectMode == 1);
						hasInitialized = true;
						puzzleView.setIsDrawShow(true);

						// The database re-sorts with this text through updateTextSort, and its
						// style becomes the default for the next text.
						mediaDatabase.updateTextSort(currentText);
						copyTextValues(currentText);

					}

				}
			}

			@Override
			public void onSelectChanged(boolean selected) {

			}

			@Override
			public void onCellTransform(int action, Matrix matrix,
										float relativeOffsetX, float relativeOffsetY,
										float distance,
										final float totalTranslateX, final float totalTranslateY, boolean translateXAdd, boolean translateYAdd) {
				fastSettingUsed = true;
				if (currentText != null) {
					if (action == 3) {
						Logger.info("Text", "onUpDateChanged rotate_init: " + currentText.rotate_init + " | rotationChange:"+currentText.rotate_rest);

					} else {
						if (isMoveDrag) {
							isMoveDrag = false;
							puzzleView.cancelDrag();
							timeline.setIsDragSelect(false);
							if (player.isRenderActive()) {
								player.resumeRender();
							}

							// With recorded segments, a last one runs from the end of the previous
							// segment to now and is stretched to at least 0.5 s after the text
							// start. Example: text start 3.0 and now 3.2 give an end of 3.5.
							if(moveDragBuffer != null && moveDragBuffer.size() > 0)
							{
								float time = player.getRenderTime();
								// A render time of 0 adds nothing and reuses the last buffered
								// segment.
								if (time > 0.00f) {
									currentMoveDrag = new FxMoveDragEntity(0f, time, totalTranslateX, totalTranslateY);
									currentMoveDrag.startTime = moveDragBuffer.get(moveDragBuffer.size() - 1).endTime; // 每段拖动时间衔接起来

									if(currentMoveDrag.endTime - currentText.startTime < 0.5f)
									{
										currentMoveDrag.endTime = currentText.startTime + 0.5f;
									}
									moveDragBuffer.add(currentMoveDrag);
								} else {
									currentMoveDrag = moveDragBuffer.get(moveDragBuffer.size() - 1);
								}

								// The text ends at the later of the segment end and the end saved
								// on touch down. Example: saved end 6.0 and segment end 4.2 keep
								// 6.0.
								if(currentMoveDrag.endTime >= playbackTime)
								{
									currentText.endTime = currentMoveDrag.endTime;
								}
								else {
									currentText.endTime = playbackTime;
								}

								// The millisecond end follows the seconds end. If the text already
								// had a path, only this final segment is appended, because the
								// earlier ones were appended on each release; a text without a
								// path takes the whole buffer.
								currentText.gVideoEndTime = (int)(currentText.endTime * 1000);
								// 添加缓存数据
								if(currentText.moveDragList.size() > 0) {
									currentText.moveDragList.add(currentMoveDrag);
								} else {
									currentText.moveDragList.addAll(moveDragBuffer);
								}
							} else {
								// No segments were recorded, so the end saved on touch down comes
								// back.
								currentText.endTime = playbackTime;
								currentText.gVideoEndTime = (int)(currentText.endTime * 1000);
							}
							// Clearing the buffer and the current segment ends the session.
							moveDragBuffer = null;
							currentMoveDrag = null;

							// 100 ms later the preview seeks 1 ms before the text end, which keeps
							// it inside the range checks that treat the end as exclusive, and the
							// active cell gets the new range.
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									if(currentText == null)
									{
										return;
									}

									float seekTime = currentText.endTime - 0.001f;
									seekToTime(seekTime);
									timeline.seekTo((int)(seekTime * 1000), false);
									timeText.setText(SystemUtility.getTimeMinSecFormt((int)(seekTime * 1000)));

									PuzzleItem cell = puzzleView.getTokenList().getActiveCell();
									if (cell != null) {
										cell.setOffset(currentText.gVideoStartTime, currentText.gVideoEndTime);//添加时间范围控制
									}
									applyFreeCellMatrix(false);
								}
							}, 100);

						} else {

							// 根据当前时间点获取当前位置
							int dataSize = currentText.moveDragList.size();
							// Outside a session, a move edits the path point covering now: before
							// the first start the first point, at or after the last end the last
							// point, else the segment with start <= now < end; the loop stops once
							// segments start later.
							if(dataSize > 0) {
								float time = player.getRenderTime();
								FxMoveDragEntity moveDragFirsetItem = currentText.moveDragList.get(0);
								if(moveDragFirsetItem == null)
								{
									return;
								}

								if (time <= moveDragFirsetItem.startTime) {
									moveDragFirsetItem.posX = totalTranslateX;
									moveDragFirsetItem.posY = totalTranslateY;
								} else {
									FxMoveDragEntity moveDragLastItem = currentText.moveDragList.get(dataSize - 1);
									if (moveDragLastItem != null && time >= moveDragLastItem.endTime) {
										moveDragLastItem.posX = totalTranslateX;
										moveDragLastItem.posY = totalTranslateY;
									}
									else {
										for (FxMoveDragEntity entity : currentText.moveDragList) {
											if (entity == null) {
												continue;
											} else if (time >= entity.startTime && time < entity.endTime) {
												entity.posX = totalTranslateX;
												entity.posY = totalTranslateY;
											}
											else if(entity.startTime > time)
											{
												break;
											}
										}
									}
								}
							}
						}
						// Offsets take the total translation, truncated to whole pixels;
						// matrix_value must already be a 9-element array.
						currentText.offset_x = (int) totalTranslateX;
						currentText.offset_y = (int) totalTranslateY;
						matrix.getValues(currentText.matrix_value);

						// Message 25 reloads the text data into the renderer without the playback
						// start that message 13 can trigger.
						if (!translateXAdd) {
							Message msg = new Message();
							msg.obj = currentText.effectMode;
							msg.what = 25;
							handler.sendMessage(msg);
						}
					}

				}
			}

			@Override
			public void onCellTransformFull(int action, Matrix matrix,
											final float relativeOffsetX, final float relativeOffsetY,
											float scale_sx, float scale_sy,
											final float distance,
											final float[] matrixValues, final float totalTranslateX, final float totalTranslateY, float rotate_rest,
											double rotationChange, float scaleChange, boolean isSelected) {
				if(action == MotionEvent.ACTION_UP) {
					// If nothing is current, the text at the render time is used; without one the
					// gesture is dropped.
					if (currentText == null) {
						currentText = findTextEntityForTime(player.getRenderTime());
						Logger.info("xxw3", "findText is null 找不到字幕");
						if (currentText == null) {

							return;
						}
					}
					Logger.info("isMoveDrag是否", isMoveDrag + "111111111111111111isMoveDrag");

					// 拖动状态
					if (isMoveDrag) {
						// 每次最后一次的松手都进行拿一次最后的拖动位置数据
						int dataSize = moveDragBuffer.size();
						// During a session each release adds a segment; the first starts at
						// moveDragStartTime and the next ones chain from the previous end.
						// Example: start 2.0 and releases at 2.8 and 3.5 give [2.0, 2.8] and [2.8,
						// 3.5].
						if (dataSize == 0) {
							currentMoveDrag = new FxMoveDragEntity(moveDragStartTime, player.getRenderTime(), totalTranslateX, totalTranslateY);
							moveDragBuffer.add(currentMoveDrag);
						} else {

							float time = player.getRenderTime();
							if (time > 0.00f) {
								currentMoveDrag = new FxMoveDragEntity(moveDragBuffer.get(dataSize - 1).endTime, time, totalTranslateX, totalTranslateY);
								moveDragBuffer.add(currentMoveDrag);

								// 添加缓存数据，这些数据时间可能不连续，但是为了保证路径的连续性，先加进去路径点
								if(currentText.moveDragList.size() > 0) {
									// A text that already had a path gets each new segment right
									// away, even if its times leave gaps, so the drawn path stays
									// connected.
									currentText.moveDragList.add(currentMoveDrag);
								}
							}
						}
					} else {

						// 根据当前时间点获取当前位置
						int dataSize = currentText.moveDragList.size();
						// Same point lookup as in onCellTransform, without its null checks.
						if(dataSize > 0) {
							float time = player.getRenderTime();
							FxMoveDragEntity moveDragFirsetItem = currentText.moveDragList.get(0);
							 if (time <= moveDragFirsetItem.startTime) {
								moveDragFirsetItem.posX = totalTranslateX;
								moveDragFirsetItem.posY = totalTranslateY;
							} else {
								FxMoveDragEntity moveDragLastItem = currentText.moveDragList.get(dataSize - 1);
								if (time >= moveDragLastItem.endTime) {
									moveDragLastItem.posX = totalTranslateX;
									moveDragLastItem.posY = totalTranslateY;
								}
								else {
									for (FxMoveDragEntity entity : currentText.moveDragList) {
										if (time >= entity.startTime && time < entity.endTime) {
											entity.posX = totalTranslateX;
											entity.posY = totalTranslateY;
										}
										else if(entity.startTime > time)
										{
											break;
										}
									}
								}
							}
						}
					}

					currentText.offset_x = (int) totalTranslateX;
					currentText.offset_y = (int) totalTranslateY;

					// 更新信息
					matrix.getValues(currentText.matrix_value);

					isPlayingSubtitle = false;
					Message msg = new Message();
					msg.obj = currentText.effectMode;
					msg.what = 13;
					handler.sendMessage(msg);

					// An unselected cell calls resumeRender when the preview is rendering.
					if (!isSelected) {
						if (player.isRenderActive()) {
							player.resumeRender();
						}
					}
				} else if(action == 3) {
					if (currentText != null) {
						if (puzzleView.getTokenList() != null) {
							PuzzleItem currentPuzzleItem = puzzleView.getTokenList().getActiveCell();
							if (currentPuzzleItem != null) {
								currentText.rotate_init = currentPuzzleItem.rotation;
								//保存当前缩放前尺寸
								PointF cellSize = currentPuzzleItem.getScaledSize(matrix);
								// Cell size is stored as scaled by the gesture matrix, truncated
								// to whole pixels.
								currentText.cellWidth = (int) cellSize.x;
								currentText.cellHeight = (int) cellSize.y;
							}
						}

						currentText.scale_sx = scale_sx;
						currentText.scale_sy = scale_sy;

						// For effect texts the scale multiplies the subtitleScale saved at touch
						// start; 1.2 at touch and scale_sx 1.5 give 1.8.
						if (currentText.effectMode == 1) {
                            currentText.subtitleScale = lastTouchX * scale_sx;
                            Logger.info("","CENTER_ROTATE scale_sx: "+scale_sx+" | subtitleScale2: " +
                                    currentText.subtitleScale+" | findText.cellWidth:"+currentText.cellWidth);
                        }

						// Font size is recomputed from the size saved at touch start and the
						// current scale, not from the previous size.
						if(scale_sx > 0 ){
							currentText.size=Tools.scaleFontSize(subtitleSizeBackup, currentText.scale_sx);
						}

						matrix.getValues(currentText.matrix_value);
						if(action == 3) {
							Logger.info("Text", "rotate_init: " + currentText.rotate_init + " | rotationChange:"+ rotate_rest);
							currentText.rotate_rest = rotate_rest;
						}

						isPlayingSubtitle = false;
						Message msg = new Message();
						msg.obj = currentText.effectMode;
						msg.what = 13;
						handler.sendMessage(msg);
					}
				}

			}

			@Override
			public void onTouchStateChanged(final boolean isDown) {
				// Touch down starts a drag-recording session; touch up only refreshes the size
				// backups. Needs currentText and both player objects.
				if (currentText == null || player == null || player2 == null) {
					return;
				}

				if (currentText.effectMode == 0) {
					subtitleSizeBackup = currentText.size;
				}
                // lastTouchX is refreshed on both down and up.
                lastTouchX=currentText.subtitleScale;

				if (isDown) {
					// Clicking the style button opens the style popup, which returns early while
					// rendering.
					leftButton.performClick();
					// 添加设置拖动路径的开始，根据是否是拖动状态序列进行判定处理
					moveDragBuffer = new ArrayList<FxMoveDragEntity>();
					// The session starts at the current render time, and the current end is saved
					// so it can be restored when the session ends.
					moveDragStartTime = player.getRenderTime();

					playbackTime = currentText.endTime; // 保存当前结束时间，在修改时间轴之前需要进行还原

					// 需要进行遍历文本的拖动路径，看拖动的起始点是否和某一段拖动路径相交，如果有，则需要将起始的拖动点往后根据相交的位置进行相应移动
					if(currentText.moveDragList.size() > 0)
					{
						// Segments starting at or before the touch time are kept, and the first
						// later segment that ends after it stops the scan. Example: [1,2], [2,3],
						// [3,4] touched at 2.5 keep the first two, and the session starts at 3.0,
						// the last kept end.
						List<FxMoveDragEntity> newMoveDragList = new ArrayList<FxMoveDragEntity>();

						for(FxMoveDragEntity entity : currentText.moveDragList)
						{
							if(entity == null)
							{
								continue;
							}
							else if(entity.startTime <= moveDragStartTime)
							{
								newMoveDragList.add(entity);
							}
							else if(entity.endTime > moveDragStartTime)
							{
								break;
							}
						}

						if(newMoveDragList.size() > 0)
						{
							moveDragStartTime = newMoveDragList.get(newMoveDragList.size() - 1).endTime;
						} else {
							// With no kept segment, the offset returns to the active cell's
							// center.
							if(puzzleView.getTokenList() != null && puzzleView.getTokenList().getActiveCell() != null)
							{
								PuzzleItem currentPuzzleItem = puzzleView.getTokenList().getActiveCell();
								PointF centerPoint = currentPuzzleItem.getCenter();
								currentText.offset_x = centerPoint.x;
								currentText.offset_y = centerPoint.y;
							}
						}
						currentText.moveDragList = newMoveDragList;
					}

					// The text is stretched to 0.01 s before the end of the project while
					// recording; the release or the end of playback sets the final end.
					currentText.endTime = player2.getMediaData().getTotalDuration() - 0.01f; // 调整结束时间到视频最后
					isPlayingSubtitle = false;
					Message msg = new Message();
					msg.obj = currentText.effectMode;
					msg.what = 13;
					handler.sendMessage(msg);
					// Playback starts if paused, so the path follows the playing video.
					if (!player.isRenderActive()) {
						player.togglePlay();
					}

					isMoveDrag = true;

				}
			}

			@Override
			public void onDrawShowChanged(boolean isShow) {
				timeline.setIsDragSelect(isShow);
				if(isShow)
				{
					AnalyticsEvents.logEvent(context,"CLICK_TOUCH_EVENT_TEXT_DRAG_POINT");
				}
			}

			@Override
			public void onTouchEnd() {
				// After any touch, the scale backup and style fields are refreshed from
				// currentText.
				if (currentText == null) {
					return;
				}

                lastTouchX=currentText.subtitleScale;
				copyTextValues(currentText);

			}

			// A tap outside a session alternates between arming and opening the title editor; it
			// opens at once when timeline.loadClips() returns false. Then the active cell is
			// re-enabled, the timeline unlocked and clickHandled cleared.
			@Override
			public void onClick() {
				// 在拖动状态时不进行弹窗
				if(isMoveDrag)
				{
					return;
				}
				// 首字幕唤出键盘
				if (canDrag || !timeline.loadClips()) {
					canDrag = false;
					showEditTextDialog();
				} else {
					canDrag = true;
				}
				Logger.info("isFirstText", canDrag + "            isFirstText");
				if (puzzleView != null) {
					puzzleView.setTouchDrag(false);
					PuzzleItem oldPuzzle = puzzleView.getTokenList().getActiveCell();
					if (oldPuzzle != null)
						oldPuzzle.setDisabled(false);
				}


				timeline.setLock(false);
				timeline.invalidate();
				clickHandled = false;

			}
		});

	}
    private int currentIndex;
    /**
     * Font grid in the popup's font page; loadFontList updates the adapter only once it exists.
     */
    private RecyclerView fontRecyclerView2;
    /**
     * Keys of the font map not matching a downloaded type 25 material, filled by loadFontList2 in
     * reverse order.
     */
    List<String> fontNames2;
    private boolean fontLoadStarted;
    private List<String> colorNames;
    private boolean fontLoadCancelled;
    /**
     * Export quality chosen in the GIF dialog, 1 to 3, passed to RenderView.setOutputQuality and
     * to the export screens.
     */
    private int clipIndex;
    /**
     * Cell picked on a timeline touch; handle drags and releases keep its time range in step with
     * the text.
     */
    private PuzzleItem selectedItem;
    private AudioClipService audioClipService = null;
    private VoiceClipService voiceClipService = null;
    /**
     * Guards message 13 against reentry while the renderer data is updated.
     */
    private boolean isPaused = false;
    /**
     * Font id for new texts and the font page's selection; copied from the selected text by
     * copyTextValues.
     */
    private String fontId = "9";
    /**
     * Limits the precise-time tip to one attempt per activity instance.
     */
    private boolean preciseTipShown = false;
    /**
     * Estimates the export size and compares it with free storage, returning false after telling
     * the user when it does not fit. The preview ratio is first fitted into the screen taken as
     * landscape. Example: screen 1080x2340 gives w 2340 and h 1080; a 1080x1080 preview has r 1,
     * under 2.17, so w becomes 1080. RenderView.getBestOutSize then picks the output size.
     */
    private boolean isEnoughSpace2() {
        Logger.info("ConfigTextActivity", "isEnoughSpace() is called~");
        int w = Math.max(ConfigTextActivity.screenWidth, ConfigTextActivity.screenHeight);
        int h = Math.min(ConfigTextActivity.screenWidth, ConfigTextActivity.screenHeight);
        float r = (float) ConfigTextActivity.glViewWidth / (float) ConfigTextActivity.glViewHeight;
        float sr = (float) w / (float) h;
        if (r <= sr) {
            w = ConfigTextActivity.glViewWidth * h / ConfigTextActivity.glViewHeight;
        } else {
            h = ConfigTextActivity.glViewHeight * w / ConfigTextActivity.glViewWidth;
        }

        EditorDataManager dataManager = new EditorDataManager(context, null, null);
        dataManager.setMediaDatabase(mediaDatabase);

        float s = dataManager.getMediaData().getTotalDuration();
        if (s == 0) {
            s = dataManager.getMediaData().getTotalDuration();
        }
        RenderView.setOutputQuality(clipIndex);
        int[] nCompositeWandH = RenderView.getBestOutSize(dataManager.getMediaData(), w, h);
        w = nCompositeWandH[0];
        h = nCompositeWandH[1];
        final int clipNum = mediaDatabase.getClipArray().size();
        // Estimated export size in KB
        long ex = ((long) (w * h * s * 3.2) + (long) (s * 40960.0F)) / 1024L;
        // The estimate ex is in KB: w*h*s*3.2 plus 40960 per unit of duration, over 1024. Example:
        // 1280x720 with s 10 gives (29491200 + 409600) / 1024 = 29200. Storage 1 or 2 is chosen by
        // useExternalStorage.
        int sdCardInfo = 1;
        if (VideoEditorApplication.useExternalStorage()) {
            sdCardInfo = 2;
        }
        // Free space is in KB like ex; the << 10 shifts below multiply both by 1024 for
        // formatFileSize.
        long freeSpace = Tools.getFreeSpaceKb(sdCardInfo);
        Tools.showExportSpaceInfo(freeSpace, ex, w, h, 0L);
        if (ex > freeSpace) {
            long otherSdCardFreeSpace = 0;
            int stringid = 0;
            int tipid = 0;
            // With a single storage, a dialog reports the shortfall and offers to open the clip
            // editor on the same project, finishing this activity.
            if (!VideoEditorApplication.hasTwoSdCards) {
                String spaceInfo = getResources()
                        .getString(R.string.share_no_enough_space)
                        + getResources().getString(R.string.noenough_space_ex_need)
                        + " " + FileUtil.formatFileSize(ex << 10, 1073741824L)
                        + ". " + getResources().getString(R.string.noenough_space_ex_cur)
                        + " " + FileUtil.formatFileSize(freeSpace << 10, 1073741824L)
                        + ". " + getResources().getString(R.string.share_please_free_your);

                AnalyticsEvents.logEventWithValue(context, "NOT_ENOUGHSPACE_EX",
                        "clipCount:" + clipNum + " model:" + Build.MODEL + ":" + spaceInfo);
                View.OnClickListener dialogSureClick = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AnalyticsEvents.logEvent(context, "NOT_ENOUGHSPACE_CLICK_GO_TO_CLIP_EDIT");
                        Intent it_clip_edit = new Intent(context, EditorClipActivity.class);
                        Bundle bunlde_0 = new Bundle();
                        bunlde_0.putSerializable("serializableImgData", mediaDatabase);
                        it_clip_edit.putExtra("editorRenderTime", 0d);
                        it_clip_edit.putExtra("editorClipIndex", 0);
                        it_clip_edit.putExtra("glWidthEditor", glViewWidth);
                        it_clip_edit.putExtra("glHeightEditor", glViewHeight);
                        it_clip_edit.putExtra("load_type", "image/video");
                        it_clip_edit.putExtra("isShareActivityto", true);
                        it_clip_edit.putExtras(bunlde_0);
                        startActivity(it_clip_edit);
                        finish();
                    }
                };
                DialogUtils.showConfirmDialog(context, null, spaceInfo, true, dialogSureClick);
                Logger.info("ConfigTextActivity", "siezInfo:" + spaceInfo);
                return false;
            }


            // With two storages the other one is checked; if it also lacks room a toast reports
            // it, otherwise prepareExport sets the app's preview mode from tipid and shows a hint,
            // and the export goes on.
            if (sdCardInfo == 1) {
                otherSdCardFreeSpace = Tools.getFreeSpaceKb(2);
                stringid = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                tipid = 1;

            } else {
                otherSdCardFreeSpace = Tools.getFreeSpaceKb(1);
                stringid = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                tipid = 0;
            }
            if (ex >= otherSdCardFreeSpace) {
                String spaceInfo = "Have two sd card~" + getResources()
                        .getString(R.string.noenough_space_ex)
                        + ", " + getResources().getString(R.string.noenough_space_ex_need)
                        + " " + FileUtil.formatFileSize(ex << 10, 1073741824L)
                        + ", " + getResources().getString(R.string.noenough_space_ex_cur)
                        + " " + FileUtil.formatFileSize(otherSdCardFreeSpace << 10, 1073741824L);
                AnalyticsEvents.logEventWithValue(context, "NOT_ENOUGHSPACE_EX",
                        "clipCount:" + clipNum + " model:" + Build.MODEL + ":" + spaceInfo);
                ToastManager.show(spaceInfo, -1, 6000);
                Logger.info("ConfigTextActivity", "siezInfo:" + spaceInfo);
                return false;
            }

            ConfigTextActivity.prepareExport(context, stringid, tipid);
        }
        Logger.info("ConfigTextActivity", "isEnoughSpace() is end~");
        return true;
    }
    /**
     * Starts a fresh fontIds list and loads it 250 ms later unless fontLoadCancelled was set
     * meanwhile.
     */
    private void scheduleFontLoad() {
        fontLoadCancelled = false;
        fontIds = new ArrayList<>();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!fontLoadCancelled) {
                    fontLoadStarted = true;
                    loadFontList();
                }
            }
        }, 250);
    }
    /**
     * Builds the font id list in this order: "9", the slots from loadFontIds including zeros for
     * unmatched names, the font map keys reversed, fontNames2 except "9", then downloaded type 25
     * materials. Only the last step skips ids already present, so earlier steps can repeat ids.
     * The adapter is then updated on the handler and selects fontId.
     */
    private void loadFontList() {
        colorNames = new ArrayList<>();
        Map<String, MyFontEntity> instance = VideoEditorApplication.getFontMap();
        if (instance != null) {
            for (String key : instance.keySet()) {
                colorNames.add(key);
            }
            Collections.reverse(this.colorNames);
        }
        fontIds.add("9");
        int[] arr = loadFontIds();
        for (int aLong : arr) {
            fontIds.add(aLong + "");
        }

        fontIds.addAll(colorNames);
        for (int i = 0; fontNames2 != null && i < fontNames2.size(); i++) {
            if (!fontNames2.get(i).equals("9")) {
                fontIds.add(fontNames2.get(i));
            }

        }
        List<Material> fontMaterial = VideoEditorApplication.getInstance().getSiteInfoLoader().siteStore.getMaterialsByType(25);
        for (int i = 0; i < fontMaterial.size(); i++) {
            if (!fontIds.contains(String.valueOf(fontMaterial.get(i).getId()))) {
                fontIds.add(String.valueOf(fontMaterial.get(i).getId()));
            }
        }

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (fontAdapter != null && fontRecyclerView2 != null) {
                        fontAdapter.setDownloadIds(textStyleValues);
                        fontAdapter.setItems(fontIds);
                        fontAdapter.setSelectedPosition(indexOfPath(fontId));
                    }
                }
            });
        }
    }
    /**
     * Cycles mirrorType 0, 1, 2, 3 and back to 0; any other value stays as it is. Effect texts get
     * their bitmap rewritten and recorded for cleanup, and message 13 updates the renderer.
     */
    private void toggleMirror() {
        AnalyticsEvents.logEventWithValue(this, "MIRROR_CLICK", "ConfigTextActivity");
        if (currentText == null) {
            return;
        }
        if (currentText.mirrorType == 0) {
            currentText.mirrorType = 1;
        } else if (currentText.mirrorType == 1) {
            currentText.mirrorType = 2;
        } else if (currentText.mirrorType == 2) {
            currentText.mirrorType = 3;
        } else if (currentText.mirrorType == 3) {
            currentText.mirrorType = 0;
        }

        if (currentText.effectMode == 1) {
            BitmapUtils.writeSubtitleBitmap(currentText, glViewWidth);
            subtitlePaths.add(currentText.subtitleTextPath);
        }

        Message msg = new Message();
        msg.obj = currentText.effectMode;
        msg.what = 13;
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }
    /**
     * Pauses each of the three audio services that is bound; unbound ones are skipped.
     */
    private synchronized void stopServices() {
        if (audioClipService != null) {
            audioClipService.pausePlayback();
        }
        if (voiceClipService != null) {
            voiceClipService.pausePlay();
        }
        if (soundService != null) {
            soundService.pausePlay();
        }
    }
    /**
     * Restarts bound services and binds the ones not yet bound; the connection callbacks start
     * those.
     */
    private synchronized void resumeServices() {
        if (audioClipService != null) {
            audioClipService.startPlayback();
        } else {
            bindAudioService();
        }
        if (voiceClipService != null) {
            voiceClipService.startPlay();
        } else {
            bindVoiceService();
        }
        if (soundService != null) {
            soundService.startPlay();
        } else {
            bindFxSoundService();
        }
    }
    /**
     * Confirming closes the activity through VideoEditorApplication.exitActivity; the key listener
     * dismisses the dialog on any key.
     */
    private void showSaveDialog() {
        getString(R.string.save_operation);
        DialogUtils.showConfirmDialog(this, "",
                getString(R.string.save_operation), false, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoEditorApplication.exitActivity(ConfigTextActivity.this);
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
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
     * Opens the precise start and end dialog for the current text, only while the preview is
     * paused. The millisecond fields are synced from the seconds fields first, since the dialog
     * works in milliseconds.
     */
    private void showTimeRangeDialog() {
        if (player == null || player2 == null || currentText == null) {
            return;
        }
        if (player.isRenderActive()) {
            ToastManager.showResource(R.string.voice_info1);
            return;
        }


        currentText.gVideoStartTime = (int) (currentText.startTime * 1000);
        currentText.gVideoEndTime = (int) (currentText.endTime * 1000);
        View.OnClickListener onGalleryVideoDurationChanged = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds [start, end] in ms. Both changed sets both; only start sets start;
                // only end sets end plus 1 ms. Example: start 1000 to 1500 with end 4000 unchanged
                // moves just the start and seeks to 1501, just inside the range.
                int tag[] = (int[]) v.getTag();
                boolean timeChanged = false;
                if (tag[0] != currentText.gVideoStartTime
                        && tag[1] != currentText.gVideoEndTime) {
                    currentText.gVideoStartTime = tag[0];
                    currentText.startTime = currentText.gVideoStartTime / 1000f;
                    currentText.gVideoEndTime = tag[1];
                    currentText.endTime = currentText.gVideoEndTime / 1000f;
                    timeline.seekTo(currentText.gVideoStartTime + 1, true);
                    timeChanged = true;
                } else if (tag[0] != currentText.gVideoStartTime) {
                    currentText.gVideoStartTime = tag[0];
                    currentText.startTime = currentText.gVideoStartTime / 1000f;
                    timeline.seekTo(currentText.gVideoStartTime + 1, true);
                    timeChanged = true;
                } else if (tag[1] != currentText.gVideoEndTime) {
                    currentText.gVideoEndTime = tag[1] + 1;
                    currentText.endTime = currentText.gVideoEndTime / 1000f;
                    timeline.seekTo(currentText.gVideoEndTime - 1, true);
                    timeChanged = true;
                }
                // A change updates the active cell's range and sends message 13.
                if (timeChanged) {
                    AnalyticsUtil.trackEvent("使用FastSetting", new JSONObject());
                    fastSettingUsed = true;
                    PuzzleItem token = puzzleView.getTokenList().getActiveCell();
                    if (token != null) {
                        token.setOffset(currentText.gVideoStartTime, currentText.gVideoEndTime);
                    }
                    Message msg = new Message();
                    msg.obj = currentText.effectMode;
                    msg.what = 13;
                    if (handler != null) {
                        handler.sendMessage(msg);
                    }
                }
            }
        };

        // Dialog bounds in ms: the project length, the current time, the current start and an end
        // clamped to the length.
        int currentTime = (int) (player.getRenderTime() * 1000);
        int videoDurationMsec = (int) (player2.getMediaData().getTotalDuration() * 1000);

        int timelineMax = videoDurationMsec;
        int timelineLeft = currentText.gVideoStartTime;
        int timelineRight = currentText.gVideoEndTime <= videoDurationMsec ? currentText.gVideoEndTime
                : videoDurationMsec;
        int videoSelectItemMsec = 8;

        DialogUtils.showDurationInputDialogShort(context, onGalleryVideoDurationChanged, null, timelineMax, currentTime, timelineLeft, timelineRight, videoSelectItemMsec);
    }
    /**
     * Shows the precise-time tip below the duration button once per instance, when preferences
     * allow, after the popup delay, and only if the activity is not finishing and has had window
     * focus since the last pause.
     */
    private void showPreciseTimeTip() {
        if (preciseTipShown) {
            return;
        }
        preciseTipShown = true;
        if (!Prefs.shouldShowFastSettingTip(this)) {
            return;
        }

        int delay = getResources().getInteger(R.integer.popup_delay_time);

        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (! (isFinishing() || !tipAllowed)) {
                    TipsPopupHelper.showTipsBelow(ConfigTextActivity.this, rightButton,
                            R.string.set_precise_time, 0, 5, 3, null);
                }
            }
        }, delay);
    }
    /**
     * Confirm keeps the edits and the other button restores the text list; a key press only
     * dismisses.
     */
    private void showSaveConfirmDialog() {
        DialogUtils.showConfirmDialog(this, "", getString(R.string.save_operation),
                false, false,
                //确定
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        returnToEditor(true);
                    }
                },
                //放弃
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        returnToEditor(false);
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
     * Restarts an already bound service, else binds it; the connection callback configures and
     * starts it. Synchronized with the other bind and unbind methods on this activity.
     */
    private synchronized void bindAudioService() {
        if (audioClipService != null) {
            audioClipService.startPlayback();
            audioClipService.setView(player);
            return;
        }
        Intent intent = new Intent(context, AudioClipService.class);
        bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    }
    private synchronized void bindServices() {
        bindAudioService();
        bindVoiceService();
        bindFxSoundService();
    }
    private synchronized void bindFxSoundService() {
        if (soundService != null) {
            soundService.startPlay();
            soundService.setRenderView(player);
            return;
        }
        Intent intent = new Intent(this, FxSoundService.class);
        bindService(intent, soundConnection, Context.BIND_AUTO_CREATE);

    }
    private synchronized void bindVoiceService() {
        if (voiceClipService != null) {
            voiceClipService.startPlay();
            voiceClipService.setRenderView(player);
            return;
        }
        Intent intent = new Intent(context, VoiceClipService.class);
        bindService(intent, voiceConnection, Context.BIND_AUTO_CREATE);
    }
    /**
     * Stops playback, unbinds and forgets the service; any exception, such as unbinding a
     * connection that is not registered, is only logged.
     */
    private synchronized void unbindAudioService() {
        try {
            if (audioClipService != null) {
                audioClipService.stopPlayback();
                unbindService(audioConnection);
                audioClipService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private synchronized void unbindServices() {
        unbindAudioService();
        unbindVoiceService();
        unbindFxSoundService();
    }
    private synchronized void unbindFxSoundService() {
        try {
            if (soundService != null) {
                soundService.stopPlay();
                unbindService(soundConnection);
                soundService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    private synchronized void unbindVoiceService() {
        try {
            if (voiceClipService != null) {
                voiceClipService.stopPlay();
                unbindService(voiceConnection);
                voiceClipService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
	private TextView titleTextView;
	List<View> viewList;
	RadioGroup radioGroup;
	/**
	 * Effect paths parallel to buildSimpleInfList's items, so an index found here selects the same
	 * row in fontAdapter2.
	 */
	ArrayList<String> pathList = new ArrayList<String>();
	// Picks the preview size from the clip types, the theme and the title settings.
	private int[] computeVideoSize() {
		// Returns {typeS, width, height}. Without a database or clip list the current preview size
		// is kept with type 0. Only setupPreview calls it, and only for GIF sessions.
		if (mediaDatabase == null) {
			return new int[]{0, glViewWidth, glViewHeight};
		}
		ArrayList<MediaClip> mediaClips = mediaDatabase.getClipArray();
		if (mediaClips == null) {
			return new int[]{0, glViewWidth, glViewHeight};
		}
		int width = glViewWidth;
		int height = glViewHeight;
		Object[] VideoLengthSize = mediaDatabase.getClipType();
		int typeS = (Integer) VideoLengthSize[0];
		ArrayList<MediaClipBean> MediaClip = (ArrayList<MediaClipBean>) VideoLengthSize[1];
		int videoMode = mediaDatabase.videoMode;

		// A video mode of -1, or a theme above 1 without size 3 support, derives the mode from
		// typeS: 0 and 1 give 0, 2 gives 2, 3 gives 1, others keep it. The result is stored back
		// only when no theme above 0 is set.
		if (videoMode == -1
				|| (mediaDatabase.getFxThemeU3DEntity() != null
						&& mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1 && !mediaDatabase
						.getIsThemeSupportSize(3))) {
			switch (typeS) {
			case 0:
				videoMode = 0;
				break;
			case 1:
				videoMode = 0;
				break;
			case 2:
				videoMode = 2;
				break;
			case 3:
				videoMode = 1;
				break;
			default:
				break;
			}
		}
		if (mediaDatabase.getFxThemeU3DEntity() == null
				|| mediaDatabase.getFxThemeU3DEntity().fxThemeId <= 0) {
			mediaDatabase.videoMode = videoMode;
		}

		System.out.println("videoMode:"+mediaDatabase.videoMode);
		switch (videoMode) {
		case 0:
			// Mode 0: typeS 2 gives 16:9 at screen width; otherwise the width is fallbackWidth and
			// the height follows the widest clip with orientationType 0 (clip 0 if none
			// qualifies). Example: width 1080 and a 1920x1080 clip give 607; 607/1080 is under
			// 0.5625, so the height becomes screenWidth*9/16.
			if(typeS==2){
				width = screenWidth;
				height = width * 9 / 16;
			}
			else{
				FxConfig.enableU = true;
				width = fallbackWidth;
				int clipCount = MediaClip.size();
				if (clipCount != 0) {
					int maxIndex = 0;
					float maxVideoArea = 0;
					for (int i = 0; i < clipCount; i++) {
						MediaClipBean clip = MediaClip.get(i);
						int currentW = clip.width;
						if (currentW != 0 && clip.orientationType == 0) {
							float tempArea = currentW * 1.0f / clip.height;
							if (tempArea > maxVideoArea) {
								maxVideoArea = tempArea;
								maxIndex = i;
							}
						}
					}
					MediaClipBean widestClip = MediaClip.get(maxIndex);
					if (widestClip.width != 0) {
						height = widestClip.height * width / widestClip.width;
					}
					if((float)height/width<0.5625f){
						height = screenWidth * 9 / 16;
					}
				}
			}
			break;
		// Mode 1 is a square of screen width.
		case 1:
			width = screenWidth;
			FxConfig.enableU = false;
			FxConfig.disableN = true;
			height = width;
			break;
		// Mode 2 keeps fallbackHeight and sets the width from the widest clip's ratio, skipping
		// clips with zero height.
		case 2:
			FxConfig.enableU = true;
			height = fallbackHeight;
			int clipCount = MediaClip.size();
			if (clipCount != 0) {
				int maxIndex = 0;
				float maxVideoArea = 0;
				for (int i = 0; i < clipCount; i++) {
					MediaClipBean clip = MediaClip.get(i);
					int currentH = clip.height;
					if (currentH != 0) {
						float tempArea = clip.width * 1.0f / currentH;
						if (tempArea > maxVideoArea) {
							maxVideoArea = tempArea;
							maxIndex = i;
						}
					}
				}
				MediaClipBean widestClip = MediaClip.get(maxIndex);
				if (widestClip.width != 0) {
					width = widestClip.width * height / widestClip.height;
				}
			}
			break;
		}
		// The size is capped at the screen before theme adjustments.
		int matchParent = screenWidth;
		if (width > matchParent) {
			width = matchParent;
		}
		if (height > screenHeight) {
			height = screenHeight;
		}
		// A theme above 1, an active title with a fold size outside square mode and mode 1, or any
		// U3D effect forces screen width and snaps the ratio: up to 10/9 square, up to 14/9 4:3,
		// beyond that 16:9. A theme without size 3 support uses 4:3 instead of square.
		if (mediaDatabase.getFxThemeU3DEntity() != null
				&& mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
			double scaleVideo = width / (float) height;
			width = screenWidth;
			if (scaleVideo <= 10d / 9d) {
				if (!mediaDatabase.getIsThemeSupportSize(3)) {
					height = (int) (width * 3.0 / 4.0);
					FxConfig.disableN = true;
				} else {
					FxConfig.disableN = true;
					height = width;
				}
			} else if (scaleVideo <= 14d / 9d) {
				height = (int) (width * 3.0 / 4.0);
				FxConfig.disableN = true;
			} else {
				height = (int) (width * 9.0 / 16.0);
				FxConfig.disableN = true;
			}
		} else if (!mediaDatabase.squareModeEnabled
				&& mediaDatabase.videoMode != 1
				&& mediaDatabase.titleEntity != null
				&& mediaDatabase.titleEntity.foldSize > 0) {
			double scaleVideo = width / (float) height;
			width = screenWidth;
			// A title with fold size 1 is square; 4:3 and 16:9 fall back to square when no folder
			// exists at the theme path with suffix 4 or 16.
			if (mediaDatabase.titleEntity.foldSize == 1 && width != height) {
				FxConfig.disableN = true;
				height = width;
			} else if (scaleVideo <= 10d / 9d) {
				FxConfig.disableN = true;
				height = width;
			} else if (scaleVideo <= 14d / 9d) {
				height = (int) (width * 3.0 / 4.0);
				FxConfig.disableN = true;
				if (!new File(mediaDatabase.titleEntity.themeFilePath + "4")
						.isDirectory()) {
					height = width;
				}
			} else {
				height = (int) (width * 9.0 / 16.0);
				FxConfig.disableN = true;
				if (!new File(mediaDatabase.titleEntity.themeFilePath + "16")
						.isDirectory()) {
					height = width;
				}
			}
		} else if (mediaDatabase.getFxU3DEntityList().size() > 0) {
			double scaleVideo = width / (float) height;
			width = screenWidth;
			if (scaleVideo <= 10d / 9d) {
				FxConfig.disableN = true;
				height = width;
			} else if (scaleVideo <= 14d / 9d) {
				height = (int) (width * 3.0 / 4.0);
				FxConfig.disableN = true;
			} else {
				height = (int) (width * 9.0 / 16.0);
				FxConfig.disableN = true;
			}
		}
		System.out.println("after videoMode:"+mediaDatabase.videoMode);
		return new int[]{typeS,width, height};
	}
	/**
	 * Builds a new preview: GIF sessions first resize through computeVideoSize; an old renderer is
	 * removed and released, then a RenderView is sized to the preview, placed in rootLayout and
	 * started at the start position with a fresh EditorDataManager. The queued message 8 loads the
	 * project, and a posted runnable reads the total duration, feeds the timeline and enables the
	 * play button.
	 */
	private void setupPreview() {
		if(editorType!=null&&
				(editorType.equalsIgnoreCase("gif_photo_activity")||
				editorType.equalsIgnoreCase("gif_video_activity"))){
		int[] videosize=computeVideoSize();
		int videoMode=videosize[0];
		 glViewWidth=videosize[1];
		 glViewHeight=videosize[2];
		}
		if (player != null) {
            rootLayout.removeView(player.getRenderView());
			player.releaseBackground();
			player = null;
		}

		// FxManager is reset before the new renderer and told the surface size after it.
		FxManager.init();

		if (player2 != null) {
			player2 = null;
		}

        player = new RenderView(this,handler);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(glViewWidth, glViewHeight);
        player.getRenderView().setLayoutParams(layoutParams);
		FxManager.setSurfaceSize(glViewWidth, glViewHeight);
        player.getRenderView().setVisibility(View.VISIBLE);
		rootLayout.removeAllViews();
        rootLayout.addView(player.getRenderView());
		rootLayout.setVisibility(View.VISIBLE);
		puzzleView.setVisibility(View.VISIBLE);
        commonPreviewContainer.setLayoutParams(new FrameLayout.LayoutParams(
                glViewWidth, glViewHeight,Gravity.CENTER));

		// Always true here, since player2 was just cleared.
		if (player2 == null) {
			player.seekRender(startPosition);
			player.setExportRange(startIndex,startIndex+1);
            player2 = new EditorDataManager(this,player,handler);
            Message msgVal = new Message();
            msgVal.what = 8;
            if (handler != null)
            {
                handler.sendMessage(msgVal);
                // Posted after message 8 on the same queue, so message 8 has been handled when the
                // duration is read.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (player2.getMediaData() != null) {
                            currentTime = player2.getMediaData().getTotalDuration();
                            currentIndex = (int) (currentTime * 1000);
                            timeline.setData(mediaDatabase, currentIndex);
                            timeline.setMEventHandler(delayHandler);
                            lengthText.setText(""+ SystemUtility.getTimeMinSecFormt((int) (currentTime * 1000)));
                            Logger.info("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic--->" + currentTime);
                        }
                        playButton.setEnabled(true);
                    }
                });
            }
		}
	}
	/**
	 * Creates the cell for a current text that has no matrix yet, on the handler's thread: the
	 * posted Thread is used only as a Runnable. Its matrix listener moves the cell to the stored
	 * offset, re-centers once when needed, then stores matrix and center and sends message 13.
	 */
	private void initPuzzleView() {
		if (handler != null) {
			handler.post(new Thread() {
				@Override
				public void run() {
					// A fresh 9-element array receives the cell matrix in the listener below.
					currentText.matrix_value = new float[9];
					final PuzzleItem item = puzzleView.addTextAt(currentText.title,
							currentText.border, 0, currentText.effectMode,
							currentText.offset_x, currentText.offset_y);
					puzzleView.setCellSelectListener(new FreePuzzleView.CellSelectListener() {
						@Override
						public void onCellSelect(PuzzleItem changedItem) {
							confirmDelete(changedItem);
						}
					});
					puzzleView.setCellTapListener(new FreePuzzleView.CellTapListener() {
						@Override
						public void onCellTap(PuzzleItem clickedItem) {
							Log.d("scl", "-----------1111111-------3183");
							toggleMirror();
						}
					});
					currentText.hightLines = item.lineCount;
					item.setTextSize(currentText.size);
					item.setTextColor(currentText.color);
					item.setTypeface(null, currentText.font_type);
					item.setOffset((int) (currentText.startTime * 1000.0F),
							(int) (currentText.endTime * 1000.0F));
					puzzleView.setVisibility(View.VISIBLE);
					item.setEditable(false);
					item.setIndex(currentText.TextId);
					item.setMatrixListener(new PuzzleItem.MatrixListener() {
						@Override
						public void onMatrixChanged(float[] values, Matrix matrix) {
							if (currentText == null) {
								return;
							}
							item.translate((int) currentText.offset_x, (int) currentText.offset_y);
							// Re-centering happens once after the view itself was centered; the
							// flag is cleared first.
							if (isPuzzleViewReady && (int) item.getCenter().y != currentText.offset_y) {
								isPuzzleViewReady = false;
								Logger.debug("xxw2",
										"OnInitCell centerY:" + item.getCenter().y + "  | textPosY:"
										+ currentText.offset_y);
								puzzleView.moveToCenter((float) (int) currentText.offset_x,
										(float) (int) currentText.offset_y);
							}
							item.getMatrix().getValues(currentText.matrix_value);
							PointF center = item.getCenter();
							currentText.offset_x = center.x;
							currentText.offset_y = center.y;
							Message message = new Message();
							message.obj = currentText.effectMode;
							message.what = 13;
							if (handler != null) {
								handler.sendMessage(message);
							}
						}
					});
				}
			});
		}
	}
	/**
	 * Builds the effect list shown by fontAdapter2: a download entry, the default effect, each
	 * downloaded type 8 material, then built-in effects. pathList is rebuilt in parallel so
	 * positions match.
	 */
	private List<SimpleInf> buildSimpleInfList(){
        List<SimpleInf> list = new ArrayList<SimpleInf>();
        pathList = new ArrayList<String>();
        SimpleInf simpleinf = new SimpleInf();
        simpleinf.drawable = R.drawable.theme_down;
        simpleinf.text = getResources().getString(R.string.download_so_ok);
        simpleinf.id = -2;
        list.add(simpleinf);
        pathList.add(SubtitleEffect3D.getString(0, 6));

        SimpleInf simpleinf1 = new SimpleInf();
        simpleinf1.drawable = SubtitleEffect3D.getIntValue(0, 1);
        simpleinf1.text = getResources().getString(
                FxManager.getThemeInfoInt(0, 2).intValue());
        list.add(simpleinf1);
        pathList.add(SubtitleEffect3D.getString(0, 6));

        List<Material> newMateriallist = VideoEditorApplication.getInstance().getSiteInfoLoader().siteStore.getMaterialsByType(8);

        int len = newMateriallist.size();
        for(int i=0;i<len;i++){
            Material tempMaterial = newMateriallist.get(i);
            SimpleInf tem = new SimpleInf();
            tem.id = tempMaterial.getId();
            tem.drawable = 0;
            tem.path = tempMaterial.getSave_path();
            // Material paths are given a trailing separator.
            if (!tem.path.endsWith(File.separator)) {
                tem.path += File.separator;
            }
            tem.text = tempMaterial.getMaterial_name();
            list.add(tem);
            pathList.add(tem.path);
        }

        // Built-in subtitle effects use the ids for indexes 3 to 23.
        ArrayList<Material> subMaterials = new ArrayList<Material>();
        // Loop indexes 2 to 22 map through toSubtitleId of 3 to 23. An effect needing download
        // counts as present when config.json exists in its folder; otherwise a type 11 material is
        // made for it and its state checked with the others at the end.
        for (int i = 2; i < 23; i++) {
            SimpleInf simpleinf2 = new SimpleInf();
            int sid = SubtitleEffect3D.toSubtitleId(i + 1);
            simpleinf2.id = sid;
            simpleinf2.drawable = SubtitleEffect3D.getIntValue(sid, 1);
            simpleinf2.text = getResources().getString(SubtitleEffect3D.getIntValue(sid, 2).intValue());

            String subPath = SubtitleEffect3D.getString(sid, 6);
            int needDownload = SubtitleEffect3D.getIntValue(sid, 5);
            if (needDownload == 1 && FileUtil.fileExists(subPath + "config.json")) {
                needDownload = 0;
            }
            if (needDownload == 1) {
                Material mtemp = new Material();
                mtemp.setId(simpleinf2.id);
                mtemp.setMaterial_name(simpleinf2.text);
                mtemp.setMaterial_type(11);
                mtemp.setMusic_id(simpleinf2.musicId);
                subMaterials.add(mtemp);
                simpleinf2.setMaterial(mtemp);
            }
            simpleinf2.progress = 0;
            simpleinf2.downloadState = needDownload;
            simpleinf2.path = subPath;
            list.add(simpleinf2);
            pathList.add(subPath);
        }

        ServiceUtils.checkMaterialStates(context, subMaterials);
        return list;
    }
    /**
     * Returns textStyleValues, filled from the saved font list JSON when there is one. Each
     * material sets the slot of the first table name matching its material or font name, ignoring
     * case; later materials can overwrite a slot. With no saved list the array is returned
     * unchanged.
     */
    private int[] loadFontIds(){
        if(UserPrefs.getFontList(context).isEmpty()){
            return textStyleValues;
        }else {
            FontListResponse fontListResponse = new Gson().fromJson(UserPrefs.getFontList(context), FontListResponse.class);
            List<Material>list=fontListResponse.getMateriallist();
            for(Material material:list){
                for(int i=0;i<=ExportBackgroundConfig.emptyStringArray.length-1;i++){

                    if((material.getMaterial_name()!=null&&material.getMaterial_name().equalsIgnoreCase(ExportBackgroundConfig.emptyStringArray[i]))
                            ||((material.getFont_name()!=null&&material.getFont_name().equalsIgnoreCase(ExportBackgroundConfig.emptyStringArray[i])))){
                        textStyleValues[i]=material.getId();
                        break;
                    }
                }
            }
            return textStyleValues;
        }
    }
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		// delayHandler only redraws the timeline on message 10; setupPreview hands it to the
		// timeline.
		delayHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 10:
					timeline.invalidate();
					break;

				default:
					break;
				}
			}
		};
	}
	/**
	 * Wires the add-font, duration and style buttons.
	 */
	private void initButtons(){
        ((Button) findViewById(R.id.bt_add_font)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showAddFontTipDialog();
            }
        });
        rightButton = (Button)findViewById(R.id.bt_duration_selection);
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              showTimeRangeDialog();
            }
        });
        leftButton = (Button)findViewById(R.id.bt_text_set);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopup(v);
                AnalyticsEvents.logEvent(context, "CLICK_CONFIGTEXT_FONT_SET");
            }
        });
	}
	/**
	 * Keeps font map keys that are not the id of a downloaded type 25 material, in reverse order.
	 */
	public void loadFontList2() {
		fontNames2 = new ArrayList<String>();
		for (String fontKey : VideoEditorApplication.getFontMap().keySet()) {
			if(isMaterialIdUnused(fontKey)){
				fontNames2.add(fontKey);
			}
		}

		Collections.reverse(fontNames2);
	}
    private SimpleInfAdapter fontAdapter2;
    private boolean stateFlag;
    private boolean hasFontList = false;
    private boolean isSubtitleLoaded = false;
    private String exportName = "";
    private int exportOrdinal = 0;
    private String editorType2 = "";
    /**
     * Explains how to add fonts and, on confirm, asks the system to open the fonts folder. From
     * Android N on, a FileProvider content URI with read permission is used, since file URIs
     * cannot be shared with other apps there; failures are only logged.
     */
    public void showAddFontTipDialog() {

        Button btn_dialog_ok;
        String btn_one_right_text = getString(R.string.add);
        Dialog dialog = DialogUtils.showConfirmDialog(ConfigTextActivity.this,
                getString(R.string.add_font_tip_title), getString(R.string.add_font_tip_content), true, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            File fontDir = new File(FileManager.getFontsDir());
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                Uri contentUri = FileProvider.getUriForFile(context,
                                        context.getPackageName() + ".fileprovider", fontDir);
                                intent.setDataAndType(contentUri, "*/*");
                            } else {
                                intent.setDataAndType(Uri.fromFile(fontDir), "*/*");
                            }
                            Intent createChooser = Intent.createChooser(intent, getString(R.string.choose_other_font_localapp));
                            startActivity(createChooser);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                }, null, null, true);
        btn_dialog_ok = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        btn_dialog_ok.setText(btn_one_right_text);

        Button btn_dialog_cancel = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
        btn_dialog_cancel.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }
    /**
     * Unbinds the export service and clears FxRenderer.bkExporting.
     */
    public void unbindExportService() {
        if (exportServiceConnection != null) {
            unbindService(exportServiceConnection);
        }
        FxRenderer.bkExporting = false;
    }
    /**
     * Edits the current text's title, falling back to the text at the render time. Empty input is
     * refused with a toast, an unchanged title is ignored, and anything else goes to
     * updateTextTitle.
     */
    public void showEditTextDialog() {
        if (currentText == null) {
            currentText = timeline.getEntityAtX(player.getRenderTime());
            if (currentText == null) {
                return;
            }
        }
        final Dialog dialog = DialogUtils.showInputWithTitleDialog(context, null, null, null, null);
        final EditText editText = (EditText) dialog.findViewById(R.id.dialog_edit);
        if (currentText.title == null) {
            currentText.title = "";
        }
        editText.setText(currentText.title);
        editText.setSelection(currentText.title.length());
        Button btn_dialog_ok = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        btn_dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (player == null) {
                    return;
                }
                String textContent = editText.getText().toString();
                if (textContent == null || textContent.equals("")) {
                    ToastManager.showResourceWithOptions(R.string.editor_text_info2, -1, 0);
                    return;
                }
                if (currentText == null) {
                    currentText = timeline.getEntityAtX(player.getRenderTime());
                    if (currentText == null) {
                        return;
                    }
                }
                if (textContent.equals(currentText.title)) {
                    return;
                }
                updateTextTitle(textContent);
            }
        });
        Button btn_dialog_cancel = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
        btn_dialog_cancel.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }
    /**
     * Connection used for background export binds; stores the Messenger like messengerConnection.
     */
    private ServiceConnection exportServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            messenger = new Messenger(service);
        }

        public void onServiceDisconnected(ComponentName name) {
            messenger = null;
        }
    };
    /**
     * true: calls resumeRender, stops the audio services, shows the overlay and selects the text
     * under the timeline cursor. false: hides the overlay and edit buttons, binds the services,
     * starts the render with togglePlay and clears a set render start time.
     */
    private void setEditMode(boolean isEcectMode) {
        if (isEcectMode) {
            previewButton.setVisibility(View.VISIBLE);
            puzzleView.setVisibility(View.VISIBLE);
            player.resumeRender();
            stopServices();
            currentText = timeline.getEntityAtCursor(true);
            updateTextControls(currentText);
            if (currentText != null) {
                puzzleView.getTokenList().selectCellAt(0, currentText.TextId);
                applyFreeCellMatrix(true);
                puzzleView.setIsDrawShow(true);
                mediaDatabase.updateTextSort(currentText);
            }
        } else {
            previewButton.setVisibility(View.GONE);
            puzzleView.setVisibility(View.GONE);
            puzzleView.setIsDrawShowAll(false);
            leftButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
            bindServices();
            player.togglePlay();
            if (player.getRenderStartTime() != -1) {
                player.setRenderStartTime(-1);
            }
            timeline.decodeVideoFrames();
        }
    }
    /**
     * Asks for a new text title; the confirm button is disabled at once against double adds and
     * enabled again only when the input is empty. A valid title goes to addText, then the active
     * cell and timeline are unlocked.
     */
    public void showAddTextDialog() {
        final Dialog dialog = DialogUtils.showInputWithTitleDialog(context, null, null, null, null);
        final EditText editText = (EditText) dialog.findViewById(R.id.dialog_edit);
        final Button confirmButton = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmButton.setEnabled(false);
                String textContent = editText.getText().toString();
                if (textContent == null || textContent.equals("")) {
                    ToastManager.showResourceWithOptions(R.string.editor_text_info2, -1, 0);
                    confirmButton.setEnabled(true);
                    return;
                }
                // Marks that a text was added in this session, which stops updateTextControls from
                // offering the precise-time tip.
                isSubtitleLoaded = true;
                dialog.dismiss();
                addText(textContent);
                Logger.info("VideoEditorApplication.isFirstShowDargFunction", "VideoEditorApplication.isFirstShowDargFunction" + VideoEditorApplication.isFirstShowDargFunction);
                if (!VideoEditorApplication.isFirstShowDargFunction) {
                    VideoEditorApplication.isFirstShowDargFunction = true;
                    if (handler != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            }
                        }, 300);
                    }
                }
                if (puzzleView != null) {
                    puzzleView.setTouchDrag(false);
                    PuzzleItem puzzleItem = puzzleView.getTokenList().getActiveCell();
                    if (puzzleItem != null) {
                        puzzleItem.setDisabled(false);
                    }
                }
                timeline.setLock(false);
                clickHandled = false;
            }
        });
        Button btn_dialog_cancel = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
        btn_dialog_cancel.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }
    /**
     * Reschedules the font list while fewer than 100 names are known and, when hasFontList is set,
     * rebuilds the effect list on the handler.
     */
    public void refreshFontList() {
        if (fontNames2 != null) {
            if (fontNames2.size() < 100) {
                scheduleFontLoad();
            }
        }
        if (hasFontList && handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (fontAdapter2 != null && fontRecyclerView2 != null) {
                        List simpleInfList = buildSimpleInfList();
                        fontAdapter2.setItems(simpleInfList);
                    }
                }
            });
        }
    }
    /**
     * Valid when the database has at least one image or video clip; otherwise optionally toasts.
     */
    private boolean isMediaDataValid(boolean showToast) {
        Logger.info("ConfigTextActivity", "isExportMediaDataValid is called~ showToast：" + showToast + " mMediaDB:" + mediaDatabase);
        if (mediaDatabase != null && mediaDatabase.getClipsSize("image/video") > 0) {
            return true;
        }
        if (showToast) {
            ToastManager.showResource(R.string.toast_unexpected_error);
        }
        return false;
    }
    /**
     * Moves and scales cells for the current preview size. scale is the smaller ratio of the
     * preview to the size the text was last edited at (0 counts as the current size). Example:
     * edited at 1080x1080 and shown at 1080x608 gives min(1, 0.563) = 0.563. Other texts with a
     * path visible now are moved to their path point first; then currentText is selected, moved
     * and scaled. isPlay sends message 13.
     */
    final void applyFreeCellMatrix(boolean isPlay) {
        PuzzleItem pi = puzzleView.getTokenList().getActiveCell();
        if (pi == null || currentText == null) {
            return;
        }

        float viewW = currentText.textModifyViewWidth == 0 ? glViewWidth : currentText.textModifyViewWidth;
        float viewH = currentText.textModifyViewHeight == 0 ? glViewHeight : currentText.textModifyViewHeight;
        float scale = Math.min(glViewWidth / viewW, glViewHeight / viewH);

        boolean hasChanged2 = false;
        float currentPos2 = player.getRenderTime();
        for (TextEntity textEntity : mediaDatabase.getTextList()) {
            textEntity.subtitleIsFadeShow = 0;
            // Texts are compared by id string; every text first loses its fade-show mark.
            if (textEntity.id == currentText.id) {
                // Skip self
                continue;
            }
            if (textEntity.moveDragList.size() == 0) {
                continue;
            }
            if (!(currentPos2 >= textEntity.startTime && currentPos2 < textEntity.endTime)) {
                continue;
            }

            puzzleView.getTokenList().selectCellAt(0, textEntity.TextId);
            float posX = textEntity.offset_x;
            float posY = textEntity.offset_y;
            if (textEntity.moveDragList.size() > 0) {
                FxMoveDragEntity fxMoveDragEntity = getMoveDragAt(textEntity, currentPos2);
                if (fxMoveDragEntity != null) {
                    posX = fxMoveDragEntity.posX;
                    posY = fxMoveDragEntity.posY;
                }
            }
            // Positions scale per axis: y 540 edited at height 1080 becomes 304 at height 608.
            float newViewX = glViewWidth * posX / viewW;
            float newViewY = glViewHeight * posY / viewH;
            PointF vc = pi.getCenter();
            // Moves only when the integer pixel center differs.
            if ((int) vc.x != (int) newViewX || (int) vc.y != (int) newViewY) {
                puzzleView.moveToCenter(newViewX, newViewY);
            }
        }

        currentText.subtitleIsFadeShow = 1;
        puzzleView.getTokenList().selectCellAt(0, currentText.TextId);

        float moX = currentText.offset_x;
        float moY = currentText.offset_y;
        FxMoveDragEntity findMoveDrag = null;
        if (currentText.moveDragList.size() > 0) {
            findMoveDrag = getMoveDragAt(currentText, currentPos2);
            if (findMoveDrag != null) {
                moX = findMoveDrag.posX;
                moY = findMoveDrag.posY;
            }
        }
        float newViewX = glViewWidth * moX / (viewW);
        float newViewY = glViewHeight * moY / (viewH);
        PointF vc = pi.getCenter();
        if ((int) vc.x != (int) newViewX || (int) vc.y != (int) newViewY) {
            hasChanged2 = true;
            puzzleView.moveToCenter(newViewX, newViewY);
        }

        if (scale != 1.0f) {
            hasChanged2 = true;
            puzzleView.scaleAndRotate(scale, scale, 0);
        }

        // After a change made for a new preview size, the font size and effect scale are
        // multiplied by scale and the new size recorded, so the next call sees scale 1. The matrix
        // is stored only when no path point decided the position.
        if (hasChanged2) {
            if (currentText.textModifyViewWidth != glViewWidth
                    || currentText.textModifyViewHeight != glViewHeight) {
                currentText.size *= scale;
                if (currentText.effectMode == 1) {
                    currentText.subtitleScale *= scale;
                }
                currentText.textModifyViewWidth = glViewWidth;
                currentText.textModifyViewHeight = glViewHeight;
            }
            if (findMoveDrag == null) {
                pi.getMatrix().getValues(currentText.matrix_value);
            }
        }

        if (isPlay) {
            Logger.info("SubtitleByStyle", "setFreeCellMatrix() findText.subtitleIsFadeShow:" + currentText.subtitleIsFadeShow);
            Message m = new Message();
            m.obj = currentText.effectMode;
            m.what = 13;
            if (handler != null) {
                handler.sendMessage(m);
            }
        }
    }
    /**
     * True when no downloaded type 25 material has this id.
     */
    private boolean isMaterialIdUnused(String materialId) {
        boolean unused = true;
        List<Material> subtitleMaterialList = VideoEditorApplication.getInstance().getSiteInfoLoader().siteStore.getMaterialsByType(25);
        Material material;
        String id;
        for (int i = 0; i < subtitleMaterialList.size(); i++) {
            material = subtitleMaterialList.get(i);
            id = String.valueOf(material.getId());
            if (id.equals(materialId)) {
                unused = false;
                break;
            }
        }
        return unused;
    }
    /**
     * Deletes session subtitle bitmaps in the background, keeping files still used by effect texts
     * when isClearUnused, then offers GIF qualities; choosing one stops the preview and exports
     * with clipIndex 1, 2 or 3.
     */
    private void showGifQualityDialog(final boolean isClearUnused) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    for (String filePath : subtitlePaths) {
                        boolean shouldDelete = true;
                        if (isClearUnused) {
                            for (TextEntity textEntity : mediaDatabase.getTextList()) {
                                if (textEntity.effectMode == 1) {
                                    if (textEntity.subtitleTextPath.equals(filePath)) {
                                        shouldDelete = false;
                                    }
                                }
                            }
                        }
                        if (shouldDelete) {
                            FileUtil.deleteFile(FileManager.getSubtitleTextPicDir() + filePath);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (player != null) {
                    player.stopPlayback();
                    player.releaseBackground();
                    rootLayout.removeAllViews();
                }
                switch (checkedId) {
                    case R.id.rb_0:
                        clipIndex = 1;
                        exportGif(1, null);
                        break;
                    case R.id.rb_1:
                        clipIndex = 2;
                        exportGif(1, null);
                        break;
                    case R.id.rb_2:
                        clipIndex = 3;
                        exportGif(1, null);
                        break;
                }
            }
        };
        String dialogTitle = getResources().getString(R.string.select_gif_resolution);
        String[] items = context.getResources().getStringArray(R.array.gif_quality);
        DialogUtils.showSingleOptionDialog(this, dialogTitle, items, -1, onCheckedChangeListener);
    }
    /**
     * Backs up the preview widths on the first export (both backups 0), restores them from the
     * backups before every export, then starts it.
     */
    private void exportGif(int shareChannel, ResolveInfo paramResolveInfo) {
        AnalyticsEvents.logEventWithValue(context, "EXPORT_GIF_CLICK", "" + clipIndex);
        if (FxConfig.previewWidthSmallBak == 0 && FxConfig.previewWidthBak == 0) {
            FxConfig.previewWidthSmallBak = FxConfig.previewWidthSmall;
            FxConfig.previewWidthBak = FxConfig.previewWidth;
        }
        FxConfig.previewWidthSmall = FxConfig.previewWidthSmallBak;
        FxConfig.previewWidth = FxConfig.previewWidthBak;
        startExport(shareChannel, paramResolveInfo);
    }
    /**
     * Starts the export: with background export enabled, preference 0 and not disabled, binds
     * FxBgExportService with the project; otherwise opens FullScreenExportActivity, finishing
     * unless shareChannel is 5. Preference 0 is switched to 1 when the background service is not
     * used.
     */
    private void exportInFullScreen(int shareChannel, ResolveInfo paramResolveInfo) {
        Logger.info("ConfigTextActivity", "exportInFullScreenExportActivity showExportDialog---77777");
        if (FxConfig.computeDuration) {
            mediaDatabase.getTotalDuration();
        }
        if (FxConfig.bgExportEnabled) {
            int outputBackgroundType = Prefs.getOutputBackgroundType(context, 0);
            if (outputBackgroundType == 0 && !FxConfig.bgExportDisabled) {
                Intent compBgIntent = new Intent(this, FxBgExportService.class);
                compBgIntent.putExtra("serializableImgData", mediaDatabase);
                compBgIntent.putExtra("glViewWidth", glViewWidth);
                compBgIntent.putExtra("glViewHeight", glViewHeight);
                compBgIntent.putExtra("exportvideoquality", clipIndex);
                compBgIntent.putExtra("shareChannel", shareChannel);
                compBgIntent.putExtra("editorType", editorType2);
                compBgIntent.putExtra("name", exportName);
                compBgIntent.putExtra("ordinal", exportOrdinal);
                compBgIntent.putExtra("gif_video_activity", "gif_video_activity");
                compBgIntent.putExtra("gif_photo_activity", "gif_photo_activity");
                compBgIntent.putExtra("tag", exportTag);
                if (null != paramResolveInfo) {
                    compBgIntent.putExtra("paramResolveInfo", paramResolveInfo);
                }
                compBgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                FxBgExportService.exportActivity = this;
                bindService(compBgIntent, exportServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                if (outputBackgroundType == 0) {
                    Prefs.setOutputBackgroundType(this, 1);
                }
                Intent intent = new Intent(this, FullScreenExportActivity.class);
                intent.putExtra("serializableImgData", mediaDatabase);
                intent.putExtra("glViewWidth", glViewWidth);
                intent.putExtra("glViewHeight", glViewHeight);
                intent.putExtra("exportvideoquality", clipIndex);
                intent.putExtra("shareChannel", shareChannel);
                intent.putExtra("name", exportName);
                intent.putExtra("gif_video_activity", "gif_video_activity");
                intent.putExtra("gif_photo_activity", "gif_photo_activity");
                intent.putExtra("ordinal", exportOrdinal);
                intent.putExtra("editorType", editorType2);
                intent.putExtra("tag", exportTag);
                if (null != paramResolveInfo) {
                    intent.putExtra("paramResolveInfo", paramResolveInfo);
                }
                startActivity(intent);
                if (shareChannel != 5) {
                    finish();
                }
            }
        } else {
            Intent intent = new Intent(this, FullScreenExportActivity.class);
            intent.putExtra("serializableImgData", mediaDatabase);
            intent.putExtra("glViewWidth", glViewWidth);
            intent.putExtra("glViewHeight", glViewHeight);
            intent.putExtra("exportvideoquality", clipIndex);
            intent.putExtra("name", exportName);
            intent.putExtra("ordinal", exportOrdinal);
            intent.putExtra("gif_video_activity", editorType);
            intent.putExtra("gif_photo_activity", editorType);
            intent.putExtra("shareChannel", shareChannel);
            intent.putExtra("tag", exportTag);
            if (null != paramResolveInfo) {
                intent.putExtra("paramResolveInfo", paramResolveInfo);
            }
            startActivity(intent);
            finish();
        }
    }
    /**
     * Cleared when the activity leaves through releaseAndExit or returnToEditor.
     */
    public static boolean isConfigActive = false;
    private ImageView addIcon;
    private ImageView alignIcon;
    /**
     * 选中的字体颜色
     */
    private int selectedColor = Color.WHITE;
    /**
     * 文字框x坐标
     */
    private float posX = 0;
    /**
     * 文字框y坐标
     */
    private float posY = 0;
    /**
     * 文字bitmap路径
     */
    private String pendingSubtitlePath = null;
    /**
     * TextId copied from the selected text; saveText looks it up to duplicate that text.
     */
    private int selectedTimelineIndex = -1;
    /**
     * Makes the first findTextEntityForTime call use the cursor entity.
     */
    private boolean isFirstEntityLookup = true;
    /**
     * x of the tab indicator after the last slide; the next animation starts there.
     */
    private int indicatorLeft = 0;
    /**
     * 当前添加进来的文字特效开始时间
     */
    private float textStartTime = 0.0f;
    /**
     * 当前添加进来的文字特效结束时间
     */
    private float textEndTime = 0.0f;
    // a GIF edit has no editor to return to: stop the preview and close
    private void releaseAndExit() {
        if (player != null) {
            player.stopPlayback();
            player.releaseBackground();
        }
        rootLayout.removeAllViews();
        // Services are unbound and the renderer released before finishing; no result is set.
        unbindServices();
        isConfigActive = false;
        finish();
    }
    /**
     * Returns to the editor. isConfigTextEditor true keeps the edited texts; false writes back the
     * copy from onCreate. A background thread deletes session bitmaps not used by kept effect
     * texts, all of them when discarding. Header and tail clips return to their places, the
     * renderer and services are released, and result 8 carries the database and preview size.
     */
    private void returnToEditor(final boolean isConfigTextEditor) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (String que : subtitlePaths) {
                        boolean isDel = true;
                        if (isConfigTextEditor) {
                            ArrayList<TextEntity> texts =
                                    mediaDatabase.getTextList();
                            for (TextEntity entity : texts) {
                                if (entity.effectMode == 1) {
                                    if (entity.subtitleTextPath.equals(que)) {
                                        isDel = false;
                                    }
                                }
                            }
                        }
                        if (isDel) {
                            String pathName =
                                    FileManager.getSubtitleTextPicDir() +
                                            que;
                            FileUtil.deleteFile(pathName);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        if (!isConfigTextEditor) {
            mediaDatabase.setTextList(textEntities);
        }
        // Header first at 0, tail after the last clip, giving the order the list had on entry.
        if (headerClip != null) {
            mediaDatabase.getClipArray().add(0, headerClip);
        }
        if (tailClip != null) {
            mediaDatabase.getClipArray().
                    add(mediaDatabase.getClipArray().size(), tailClip);
        }

        if (player != null) {
            player.stopPlayback();
            player.releaseBackground();
        }
        rootLayout.removeAllViews();
        unbindServices();
        Intent intent = new Intent(ConfigTextActivity.this,
                EditorActivity.class);
        intent.putExtra("serializableImgData",
                mediaDatabase);
        intent.putExtra("glWidthConfig", glViewWidth);
        intent.putExtra("glHeightConfig", glViewHeight);
        intent.putExtra("isConfigTextEditor", isConfigTextEditor);
        intent.putExtra("isConfigStickerEditor", true);
        intent.putExtra("isConfigDrawEditor", true);
        setResult(8, intent);
        isConfigActive = false;
        finish();
    }
    /**
     * 移动选项卡指示器
     */
    private void slideToTab(int anInt) {
        // Page i maps to radio group child i + 1; the indicator animates from its last x to that
        // child's left edge and stays there.
        int radioGroupChildIndex = anInt + 1;
        TranslateAnimation animation = new TranslateAnimation(indicatorLeft,
                radioGroup.getChildAt(radioGroupChildIndex).getLeft(), 0f, 0f);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setDuration(getResources().getInteger(com.nex.screenrecorder.videorecorder.videoeditor.R.integer.slider_anim_duration));
        animation.setFillAfter(true);
        addIcon.startAnimation(animation);
        indicatorLeft = radioGroup.getChildAt(radioGroupChildIndex).getLeft();
    }

    /**
     * 根据时间轴更新播放器
     */
    private void seekPreviewToTime(float playTime) {
        // Realigns the video with the render time for a video clip: local time is render time
        // minus clip start plus trim start, and the seek adds 10 ms. Example: render 7.0, clip
        // start 5.0 and trim 1.0 give seekTo(3010). Images stop early; local times up to 0.1 s or
        // a subtitle preview skip the seek, and pins resume otherwise.
        if (player == null || player2 == null) {
            return;
        }

        int tmp_cur_clip_index =
                player2.getClipIndexByTime(playTime);
        ArrayList<ClipEntity> clipArray = player2.getMediaData().
                getClipList();
        if (clipArray == null) {
            return;
        }
        Logger.info(
                "ClearVideoPath",
                "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:"
                        + tmp_cur_clip_index);
        ClipEntity currentClip = clipArray.get(tmp_cur_clip_index);
        if (currentClip.type == MediaType.Image) {
            return;
        }

        final float clipCurrentTime =
                player.getRenderTime()
                        - currentClip.gVideoClipStartTime
                        + currentClip.trimStartTime;
        final float renderTimeShow =
                player.getRenderTime();
        Logger.info(
                ConfigTextActivity.class.getSimpleName(),
                "prepared==="
                        + renderTimeShow + "==="
                        + currentClip.gVideoClipStartTime + "==="
                        + currentClip.trimStartTime +" previewStatus " +
                        isPlayingSubtitle);
        if (clipCurrentTime > 0.1 && !isPlayingSubtitle) {
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.info("Seek",
                                "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                        player.seekTo(10
                                + (int) (clipCurrentTime * 1000));
                    }
                }, 0);
            }
        }

        if (handler != null) {
            handler.postDelayed(new Runnable() {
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
    /**
     * Sets the app preview mode from previewMode, clears the app cache and shows msg through
     * ToastManager.
     */
    public static void prepareExport(Context context, int msg, int previewMode) {
        VideoEditorApplication.setPreviewMode(previewMode == 1);
        VideoEditorApplication.getInstance().clearCache();
        ToastManager
                .showResourceWithOptions(msg, -1, 6000);
    }
    /**
     * 开始导出
     */
    private void startExport(int selectIndex, ResolveInfo resolveInfo) {
        // Validates the project, checks space, picks hardware or software codecs and hands over to
        // exportInFullScreen. Finishes when the project has no clips.
        Logger.info("ConfigTextActivity", "checkFloatPermission is called~");

        if (!isMediaDataValid(true)) {
            finish();
            return;
        }

        // Current hardware flags are backed up before this method may turn them off.
        FxConfig.video_hw_encode_enable_bak = FxConfig.video_hw_encode_enable;
        Logger.info("ConfigTextActivity",
                "exportInFullScreenExportActivity isSWEncodeMode:"
                        + mediaDatabase.isSWEncodeMode
                        + " video_hw_encode_enable:" + FxConfig.video_hw_encode_enable);

        FxConfig.video_hw_decode_enable_bak = FxConfig.video_hw_decode_enable;
        Logger.info("ConfigTextActivity",
                "exportInFullScreenExportActivity isSWDecodeMode:"
                        + mediaDatabase.isSWDecodeMode
                        + " video_hw_decode_enable:" + FxConfig.video_hw_decode_enable);

        if (!isEnoughSpace2()) {
            Logger.info("ConfigTextActivity", "Export Video Space Is Not Enough~");
            return;
        } else {
            Logger.info("ConfigTextActivity", "Export Video Space Is Enough~");
        }

        // Draft export state: -1 becomes 0; at 0, a rate control other than 2 is switched to 2,
        // and once it is 2 both software modes are set.
        if (mediaDatabase.isDraftExportSuccessful == -1) {
            mediaDatabase.isDraftExportSuccessful = 0;
        } else if (mediaDatabase.isDraftExportSuccessful == 0) {
            if (FxConfig.getVideoRateControlId() != 2) {
                Logger.info("ConfigTextActivity",
                        "EXPORT_VIDEO_NOT_BITRATE_MODE_CBR");
                FxConfig.setVideoRateControlId(2);
            } else {
                mediaDatabase.isSWDecodeMode = true;
                mediaDatabase.isSWEncodeMode = true;
            }
        }

        if (mediaDatabase.isSWDecodeMode) {
            FxConfig.video_hw_decode_enable = false;
        }

        if (mediaDatabase.isSWEncodeMode) {
            FxConfig.video_hw_encode_enable = false;
        } else {
            // Hardware encoding stays on only if some clip reaches 176x144 by its long and short
            // sides. Example: a 160x120 clip fails since 160 < 176; a 1280x720 clip passes and
            // ends the scan.
            ArrayList<MediaClip> arrClip =
                    mediaDatabase.getClipArray();
            boolean minHWSupport = false;
            if (arrClip != null) {
                int clipSize = arrClip.size();
                for (int i = 0; i < clipSize; i++) {
                    int sourceWidth;
                    int sourceHeight;
                    int minSourceWidth;
                    int minSourceHeight;
                    int mediaWidth;
                    int mediaHeight;
                    int minMediaWidth;
                    MediaClip clipTmp = arrClip.get(i);
                    Logger.info("ConfigTextActivity", "exportInFullScreenExportActivity cacheImagePath:" + clipTmp.cacheImagePath);
                    if (clipTmp.cacheImagePath != null) {
                        mediaWidth = clipTmp.getCachePictrueRealWidth();
                        mediaHeight = clipTmp.getCachePictrueRealHeight();
                        mediaWidth = Math.max(mediaWidth, mediaHeight);
                        minMediaWidth = Math.min(clipTmp.getCachePictrueRealWidth(),
                                        clipTmp.getCachePictrueRealHeight());
                        mediaHeight = minMediaWidth;
                    } else {
                        mediaWidth = clipTmp.getWidthReal();
                        mediaHeight = clipTmp.getHeightReal();
                        mediaWidth = Math.max(mediaWidth, mediaHeight);
                        minMediaWidth = Math.min(clipTmp.getWidthReal(),
                                clipTmp.getHeightReal());
                        mediaHeight = minMediaWidth;
                    }
                    // 硬件编码支持的最小分辨率
                    sourceWidth = 176;
                    sourceHeight = 144;

                    minSourceWidth = Math.max(sourceWidth, sourceHeight);
                    minSourceHeight = Math.min(sourceWidth, sourceHeight);
                    Logger.info("ConfigTextActivity",
                            "exportInFullScreenExportActivity mediaWH[" + mediaWidth
                                    + "," + mediaHeight + "]" + ", supportWH[" +
                                    minSourceWidth + "," + minSourceHeight + "]");
                    if (mediaWidth >= minSourceWidth
                            && minMediaWidth >= minSourceHeight) {
                        minHWSupport = true;
                        break;
                    }
                }
            }
            Logger.info("ConfigTextActivity",
                    "exportInFullScreenExportActivity minHWSupport:"
                            + minHWSupport);
            if (!minHWSupport) {
                FxConfig.video_hw_encode_enable = false;
                FxConfig.video_hw_decode_enable = false;
            }
        }

        // From Android M on the floating export path is turned off, so export goes straight to
        // exportInFullScreen.
        if (DeviceUtil.getSdkInt() >= android.os.Build.VERSION_CODES.M) {
            FxConfig.floatExportEnable = false;
        }

        if (!FxConfig.floatExportEnable) {
            exportInFullScreen(selectIndex, resolveInfo);
            return;
        } else {
            FxConfig.floatExportRequested = true;
        }

        // 获取保存的后台导出模式
        int video_export_background = Prefs.getOutputBackgroundType(context,
                0);
        Logger.info("ConfigTextActivity",
                "checkFloatPermission video_export_background:"
                        + video_export_background + " video_hw_encode_enable:"
                        + FxConfig.video_hw_encode_enable);
        // On the floating path, background preference 1, hardware encoding, overlay permission or
        // Android M and later each lead to exportInFullScreen.
        if (video_export_background == 1
                || FxConfig.video_hw_encode_enable) {
            exportInFullScreen(selectIndex, resolveInfo);
        } else {
            if (PermissionUtil.hasOverlayPermission(this)) {
                exportInFullScreen(selectIndex, resolveInfo);
            } else if (DeviceUtil.getSdkInt() >= android.os.Build.VERSION_CODES.M) {
                exportInFullScreen(selectIndex, resolveInfo);
            }
        }
    }

    /**
     * 添加单条文字
     */
    private void addText(String glU3dResPath) {
        // Adds a text with the entered words over a default range: from the render time for 2 s,
        // capped at the project end, or the whole project when it is 2 s or shorter. Example:
        // total 10.0 and render 9.7 give 9.7 to 10.0, under 0.5 s, so the add is refused with a
        // toast.
        if (player == null) {
            return;
        }
        if (mediaDatabase == null) {
            return;
        }

        textStartTime = player.getRenderTime();
        if (currentTime == 0) {
            currentTime = mediaDatabase.getTotalDuration();
        }
        if (currentTime <= 2.0f) {
            textEndTime = currentTime;
        } else {
            textEndTime = textStartTime + 2.0f;
            if (textEndTime > currentTime) {
                textEndTime = currentTime;
            }
        }
        Logger.info("FreeCell", " textStartTime=" + textStartTime +
                " | textEndTime=" + textEndTime);
        if (textEndTime - textStartTime < 0.50f) {// 少于0.5秒不能添加
            AnalyticsEvents.
                    logEventWithValue(this, "CONFIG_TEXT_NO_SPACE_NEW_1",
                            "textStartTime:" + textStartTime + " textEndTime:" +
                                    textEndTime
                                    + " totalDuration:" +
                                    currentTime + " listSize:" +
                                    mediaDatabase.getTextList().size()
                                    + " editorRenderTime:" +
                                    startPosition);
            ToastManager.showResource(R.string.timeline_not_space);
            return;
        }

        // The first text creates the token list that cells go into.
        if (mediaDatabase.getTextList().size() == 0) {
            puzzleView.setTokenList("FreePuzzleViewFxTextEntity");
        }

        // An uncentered view is centered at the temporary center and isPuzzleViewReady arms a
        // one-time re-center.
        if (puzzleView.centerX == 0 && puzzleView.centerY == 0) {
            Logger
                    .debug("xxw2", "addTextMethod centerX:" +
                            puzzleView.centerX + "  | centerY:" +
                            puzzleView.centerY);
            Logger.debug("xxw2", "addtextMethod centerTmpX:" +
                    FreePuzzleView.centerTmpX + "  | centerTmpY:" +
                    FreePuzzleView.centerTmpY);
            puzzleView.
                    setCenter(FreePuzzleView.centerTmpX,
                            FreePuzzleView.centerTmpY);
            isPuzzleViewReady = true;
        }

        // isEdit is true, so when the selected text has an effect path and still exists on the
        // timeline it is duplicated with the new words; otherwise a new text is added.
        saveText(true, 0, "", glU3dResPath);
    }
    /**
     * 播放进度选择监听
     */
    private void seekByProgress(int progress) {
        // Seeks by timeline position in ms while paused. With no duration known it does nothing;
        // the exact end is stepped back 1 ms. For a video clip the video also seeks to local time:
        // 6.2 s in a clip starting at 5.0 with trim 0.5 gives 1700 ms.
        if (!player.isRenderActive()) {
            if (currentIndex == 0) {
                return;
            }
            if (progress == currentIndex) {
                progress = progress - 1;
            }
            float position = progress / 1000f;
            player.seekRender(position);
            ArrayList<ClipEntity> clipArray = player2.getMediaData().
                    getClipList();
            if (clipArray == null) {
                return;
            }
            int tmp_cur_clip_index =
                    player2.getClipIndexByTime(position);
            ClipEntity currentClip = clipArray.get(tmp_cur_clip_index);
            if (currentClip.type == MediaType.Video) {
                float clipCurrentTime =
                        position
                                - currentClip.gVideoClipStartTime
                                + currentClip.trimStartTime;
                if (clipCurrentTime >= 0) {
                    player.seekTo((int) (clipCurrentTime * 1000));
                }
            }
        }
    }
    /**
     * 播放进度选择
     */
    private int seekToTime(float renderTime) {
        // Seeks the renderer and, for a video clip, the video to trim start plus the time into the
        // clip; returns the clip index. player2 must exist.
        if (player == null) {
            return 0;
        }
        player.seekRender(renderTime);
        int index =
                player2.getClipIndexByTime(renderTime);
        MediaClip mediaClip = mediaDatabase.getClip(index);
        if (mediaClip != null && mediaClip.mediaType == VideoEditData.VIDEO_TYPE) {
            float videoTime =
                    player2.getClipStartTimeAt(index);
            Logger.info("seekVideo", "renderTime:" + renderTime +
                    "  previewStatus:" + isPlayingSubtitle);
            player.
                    seekTo(mediaClip.getTrimStartTime() + (int) ((renderTime -
                            videoTime) * 1000));
        }

        return index;
    }
    /**
     * 绑定设置界面ViewId
     */
    private void bindSettingViews(View v) {
        /** 显示设置布局 */
        RelativeLayout layoutConfigSettingText =
                (RelativeLayout)
                        v.findViewById(R.id.layout_config_setting_text);
        // Binds the style page: bold, italic, shadow and alignment buttons share
        // SettingClickListener, and the seek bar sets opacity.
        boldButton = (ImageView) v
                .findViewById(R.id.iv_text_bold);
        alignIcon = (ImageView) v
                .findViewById(R.id.iv_text_skew);//斜体
        shadowButton = (ImageView) v.
                findViewById(R.id.iv_text_shadow);
        alignLeftButton = (ImageView) v
                .findViewById(R.id.iv_text_align_left);
        alignCenterButton = (ImageView) v
                .findViewById(R.id.iv_text_align_center);
        alignRightButton = (ImageView) v
                .findViewById(R.id.iv_text_align_right);
        alphaSeekBar = (SeekBar) v
                .findViewById(R.id.seekbar_text_alpha);
        alphaText = (TextView) v
                .findViewById(R.id.tv_text_alpha);

        boldButton.setOnClickListener(new SettingClickListener());
        alignIcon.setOnClickListener(new SettingClickListener());
        shadowButton.setOnClickListener(new SettingClickListener());
        alignLeftButton.setOnClickListener(new SettingClickListener());
        alignCenterButton
                .setOnClickListener(new SettingClickListener());
        alignRightButton
                .setOnClickListener(new SettingClickListener());

        // Range 0 to 255; dragging updates the alpha field and the percent label, and release
        // applies it.
        alphaSeekBar.setMax(255);
        alphaSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        if (currentText == null) {
                            return;
                        }
                        // Release applies a changed opacity, rewrites effect bitmaps and sends
                        // message 13.
                        if (currentText.textAlpha == alpha) {
                            return;
                        }
                        currentText.textAlpha = alpha;
                        if (currentText.effectMode == 1) {
                            BitmapUtils.
                                    writeSubtitleBitmap(currentText,
                                            glViewWidth);
                            subtitlePaths.add(currentText.subtitleTextPath);
                        }

                        Message msg = new Message();
                        msg.obj = currentText.effectMode;
                        msg.what = 13;
                        if (handler != null) {
                            handler.sendMessage(msg);
                        }
                        AnalyticsEvents.
                                logEvent(context,
                                        "CLICK_CONFIGTEXT_FONT_SETTING_OPACITY");
                        copyTextValues(currentText);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        // Percent shown rounded: 128 gives 50%.
                        alpha = progress;
                        alphaText.setText(Math.round(progress / 255.0f *
                                100) + "%");
                    }
                });
    }
    /**
     * Font page: a three-column grid whose adapter gets a fifth of the screen width.
     */
    private void bindFontViews(View v) {
        LinearLayout fontListLayout =
                (LinearLayout) v
                        .findViewById(R.id.layout_config_text_my_font);
        fontRecyclerView2 = (RecyclerView) v.
                findViewById(R.id.rv_effect_text_font);
        fontRecyclerView2.setLayoutManager(new
                GridLayoutManager(context, 3));
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().
                getMetrics(displayMetrics);
        fontAdapter =
                new FontListAdapter(context,
                        displayMetrics.widthPixels / 5, popupWindow);
        fontRecyclerView2.setAdapter(fontAdapter);

    }
    /**
     * 拷贝属性值
     */
    private void copyTextValues(TextEntity currentEntity) {
        // Copies the selected text's position, font, color, size, style, alpha and alignment into
        // the fields saveText uses for the next text, so a new text starts in the same style.
        if (currentEntity != null) {
            posX = currentEntity.offset_x;//将文字框的X坐标赋给posX
            posY = currentEntity.offset_y;
            fontId = currentEntity.font_type;
            selectedColor = currentEntity.color;
            if (currentEntity.effectMode == 0) {
                subtitleSizeBackup = currentEntity.size;
            }
            pendingSubtitlePath = currentEntity.subtitleU3dPath;
            selectedTimelineIndex = currentEntity.TextId;
            isBold = currentEntity.isBold;
            isEditing2 = currentEntity.isSkew;
            isEditing = currentEntity.isShadow;
            alpha = currentEntity.textAlpha;
            // Alignment is kept only when it differs from the initial alignment; otherwise 0.
            int textAlign = currentEntity.subtitleTextAlign;
            if (textAlign != currentEntity.subtitleTextAlignInit) {
                shadowOffset = textAlign;
            } else {
                shadowOffset = 0;
            }
            Logger.
                    info("xxw", " copyTextValue textAlign: " + shadowOffset);
        }
    }

    /**
     * Returns the text for a render time. The first call uses the timeline cursor entity and, when
     * the start position equals its end, moves the start 1 ms: forward with a new lookup if the
     * project goes on, else backward. Later calls ask the timeline by milliseconds.
     */
    private TextEntity findTextEntityForTime(float renderTime) {
        Logger.info("ConfigTextActivity",
                "====>findTextEntityForRenderTime");
        if (isFirstEntityLookup) {
            isFirstEntityLookup = false;
            TextEntity first = timeline.getEntityAtCursor(true);
            if (first != null) {
                if (startPosition == first.endTime) {
                    if (startPosition < currentTime) {
                        startPosition += 0.001f;
                        player.seekRender(startPosition);
                        Logger.info("ConfigTextActivity",
                                "editorRenderTime=" + startPosition);
                        return timeline.decodeFrameBitmap((int) (startPosition * 1000));
                    } else {
                        startPosition -= 0.001f;
                        Logger.info("ConfigTextActivity",
                                "editorRenderTime=" + startPosition);
                        player.seekRender(startPosition);
                    }
                }
            }

            return first;
        }
        return timeline.decodeFrameBitmap((int) (renderTime * 1000));
    }
    public static boolean isRtlLayout = false;
    private Thread colorThread;
    boolean isAllLoaded = false;
    @Override
    public void onHandleDragged(int flag, TextEntity textFx) {
        float time;
        if (0 == flag) {
            if (null != selectedItem) {
                selectedItem.setOffset(textFx.gVideoStartTime, textFx.gVideoEndTime);
            }
            time = textFx.gVideoStartTime / 1000.0F;
            textFx.startTime = time - 1.0F;
            timeText.setText(SystemUtility.getTimeMinSecFormt(textFx.gVideoStartTime));
        } else {
            if (null != selectedItem) {
                selectedItem.setOffset(textFx.gVideoStartTime, textFx.gVideoEndTime);
            }
            time = textFx.gVideoEndTime / 1000.0F;
            textFx.endTime = time + 1.0F;
            timeText.setText(SystemUtility.getTimeMinSecFormt(textFx.gVideoEndTime));
            if (time >= currentTime) {
                time = currentTime - 0.001F;
            }
        }

        hasSelectedText = true;

        Message message = new Message();
        message.obj = textFx.effectMode;
        message.what = 13;
        seekToTime(time);
    }
    /**
     * Seeks while the timeline scrolls. clickHandled becomes true when no text lies at the new
     * time or the time leaves the current text's ms range.
     */
    @Override
    public void onScrollPositionChanged(float timeMs) {
        // 滑动时不在选中文字状态
        hasSelectedText = false;

        // timelineToMsecFloat gives milliseconds, compared below with the ms range fields.
        float renderTime = timeline.timelineToMsecFloat(timeMs);
        int time = (int) renderTime;
        Logger.info("ConfigTextActivity", "================>" + renderTime+" | "+time+" | "+player.getRenderTime()+" previewStatus:"+isPlayingSubtitle);
        timeText.setText(SystemUtility.getTimeMinSecFormt(time));
        // setSeekMoving(true) stays until onSeekRequested clears it 200 ms after release.
        player.setSeekMoving(true);
        seekByProgress(time);
        Logger.info("ConfigTextActivity", "================>" + player.getRenderTime());

        if (timeline.decodeFrameBitmap(time) == null) {
            clickHandled = true;
        }
        if (currentText != null) {
            if (renderTime > currentText.gVideoEndTime || renderTime < currentText.gVideoStartTime) {
                clickHandled = true;
            }
        }
        Logger.info("isDragOutTimenline", "================>" + clickHandled);
    }
    @Override
    public void onTimelineTouched(TextTimelineView schedule) {
        if (player != null) {
            if (player.isRenderActive()) {
                player.resumeRender();
                player.setRenderStartTime(-1);
                if (voiceClipService != null) {
                    voiceClipService.pausePlay();
                }
                if (audioClipService != null) {
                    audioClipService.pausePlayback();
                }
                if (soundService != null) {
                    soundService.pausePlay();
                }
                previewButton.setVisibility(View.VISIBLE);
                puzzleView.setVisibility(View.VISIBLE);
            }
        }

        if (puzzleView != null) {
            hasSelectedText = false;
            puzzleView.setIsDrawShowAll(false);
        }
        leftButton.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
    }
    /**
     * Marks the text shown, refreshes timeline clips unless clickHandled, and offers the
     * precise-time tip until a text has been added; with no text the edit buttons hide. The add
     * button is enabled either way.
     */
    private void updateTextControls(TextEntity textFx) {
        if (textFx != null) {
            textFx.subtitleIsFadeShow = 1;
            if (!clickHandled) {
                timeline.loadClips();
            }
            if (!isSubtitleLoaded) {
                showPreciseTimeTip();
            }
        } else {
            leftButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
        }
        if (!addTextButton.isEnabled()) {
            addTextButton.setEnabled(true);
        }
    }
    /**
     * Applies a changed title or style by replacing the active cell. Effect texts get a new bitmap
     * and sizes from subtitle size times scale plus 1, so width 200 at scale 1.5 gives 301; plain
     * texts keep their width and height. The new cell is locked until its first matrix callback
     * restores position, rotation and size.
     */
    public void updateTextTitle(String title) {
        if (currentText == null || player == null) {
            return;
        }

        currentText.title = title;
        // Size captured now; the callback writes it back after layout.
        float f = currentText.size;
        mediaDatabase.updateText(currentText);

        if (currentText.effectMode == 1) {
            BitmapUtils.writeSubtitleBitmap(currentText, glViewWidth);
            subtitlePaths.add(currentText.subtitleTextPath);
            lastTouchX = currentText.subtitleScale;
            currentText.text_width = Math.round(currentText.subtitleWidth * lastTouchX)+1;
            currentText.text_height = Math.round(currentText.subtitleHeight * currentText.subtitleScale)+1;
            currentText.subtitleIsFadeShow = 1;

        }

        int[] border = new int[4];
        border[0] = 0;
        border[1] = 0;
        border[2] = currentText.text_width;
        border[3] = currentText.text_height;
        currentText.setBorder(border);
        float rotate_init = 0;

        if (puzzleView != null && puzzleView.getTokenList() != null) {
            PuzzleItem cell = puzzleView.getTokenList().getActiveCell();
            // The old cell's rotation is kept only when rotate_rest is non-zero.
            if (currentText.rotate_rest != 0 &&cell!=null) {
                rotate_init = puzzleView.getCellRotation(cell);
            }
            if(cell!=null){
                puzzleView.getTokenList().removeCell(cell);
            }
            final PuzzleItem newCell = puzzleView.addTextAt(currentText.title, currentText.border, 0, currentText.effectMode, currentText.offset_x, currentText.offset_y);

            puzzleView.setCellSelectListener(new FreePuzzleView.CellSelectListener(){
                @Override
                public void onCellSelect(PuzzleItem cell){
                    confirmDelete(cell);
                }
            });
            puzzleView.setCellTapListener(new FreePuzzleView.CellTapListener(){
                @Override
                public void onCellTap(PuzzleItem cell){
                    Log.d("scl", "-----------1111111-------4233");
                    toggleMirror();
                }
            });
            newCell.setOffset((int) (currentText.startTime * 1000), (int) (currentText.endTime * 1000));

            puzzleView.setResetLayout(false);
            puzzleView.setBorder(currentText.border);
            newCell.setLocked(true);
            newCell.setTextSize(f);
            newCell.setTextColor(currentText.color);
            newCell.setTypeface(null, currentText.font_type);
            newCell.setIndex(currentText.TextId);
            final float initialRotation = rotate_init;
            newCell.setMatrixListener(new PuzzleItem.MatrixListener() {
                @Override
                public void onMatrixChanged(float[] floats, Matrix newMatrix) {
                    if (currentText == null) {
                        return;
                    }

                    // The callback resets the cell's pivot, moves it to the path point at the
                    // render time or to the stored offset, applies scale 1 with the kept rotation,
                    // and stores matrix and displayed size.
                    float rotate_init = puzzleView.resetCellPivot(newCell);

                    currentText.rotate_init = rotate_init;

                    float posX = currentText.offset_x;
                    float posY = currentText.offset_y;
                    float timeMs = player.getRenderTime();

                    if (currentText.moveDragList.size() > 0) {
                        FxMoveDragEntity fxMoveDragEntity = getMoveDragAt(currentText, timeMs);
                        if (fxMoveDragEntity != null) {
                            posX = fxMoveDragEntity.posX;
                            posY = fxMoveDragEntity.posY;
                        }
                    }

                    puzzleView.moveToCenter(posX, posY);
                    puzzleView.scaleAndRotate(1, 1, initialRotation);

                    currentText.scale_sx = 1;
                    currentText.scale_sy = 1;

                    newCell.getMatrix().getValues(currentText.matrix_value);
                    PointF wh = newCell.getDisplaySize();
                    Logger.info("FreeCell", "cellW:" + wh.x + "| cellH:" + wh.y);
                    currentText.cellWidth = (int) wh.x;
                    currentText.cellHeight = (int) wh.y;

                    currentText.size = f;
                    // Unlocked only after the first layout has been applied.
                    newCell.setLocked(false);
                    Message message = new Message();
                    message.obj = currentText.effectMode;
                    message.what = 13;
                    if (handler != null) {
                        handler.sendMessage(message);
                    }

                    copyTextValues(currentText);
                }
            });
        }
    }
    /**
     * Binds the color page. Changes count only while the popup is showing; the panel updates at
     * once and a worker thread saves the seek bar progress, sets the text color, updates the
     * active cell, rewrites effect bitmaps and sends message 13. An unchanged color stops early.
     * The seek bar starts at the saved progress.
     */
    private void initColorPicker(View view) {
        LinearLayout colorLayout = (LinearLayout) view.findViewById(com.nex.screenrecorder.videorecorder.videoeditor.R.id.layout_config_text_color);
        colorSeekBar = (ColorPickerSeekBar) view.findViewById(com.nex.screenrecorder.videorecorder.videoeditor.R.id.cpsb_color_picker_seekbar);
        colorPanel = (ColorPickerOvalView) view.findViewById(com.nex.screenrecorder.videorecorder.videoeditor.R.id.color_panel);
        colorSeekBar.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.OnColorChangeListener() {

            @Override
            public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {
                if (popupWindow == null || !popupWindow.isShowing()) {
                    return;
                }
                //更改color_panel当前的颜色
                selectedColor = color;
                colorPanel.setColor(color);
                if (colorThread != null) {
                    colorThread = null;
                }

                colorThread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        Looper.prepare();
                        UserPrefs.setFontColorProgress(context, colorSeekBar.getProgress());
                        if (currentText != null) {
                            if (currentText.color == selectedColor) {
                                return;
                            }
                            currentText.color = selectedColor;
                            if (puzzleView.getTokenList() != null && puzzleView.getTokenList().getActiveCell() != null) {
                                puzzleView.getTokenList().getActiveCell().setTextColor(currentText.color);
                                puzzleView.postInvalidate();
                            }
                            if (currentText.effectMode == 1) {
                                BitmapUtils.writeSubtitleBitmap(currentText, glViewWidth);
                                subtitlePaths.add(currentText.subtitleTextPath);
                            }
                            Message message = new Message();
                            message.obj = currentText.effectMode;
                            message.what = 13;
                            if (handler != null) {
                                handler.sendMessage(message);
                            }
                        }
                    }
                });
                colorThread.start();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        int progress = UserPrefs.getFontColorProgress(context);
        colorSeekBar.setProgress(progress);
        if (currentText != null) {
            colorPanel.setColor(currentText.color);
        }
    }
    @Override
    public void onHandleReleased(int icon, final TextEntity textFx) {
        if(player==null){
            return;
        }
        float time = 0;

        if (0 == icon) {
            int clipIndex = seekToTime(textFx.gVideoStartTime / 1000.0F);

            ClipEntity clip = player2.getClip(clipIndex);
            if (clip != null) {
                if (clip.type==MediaType.Video) {
                    int curPlayingTime = MediaPin.getCurrentPositionStatic();

                    Logger.info("Text", "ConfigTextActivity onTouchThumbUp curPlayingTime:" + curPlayingTime + " render_time:" + player.getRenderTime()*1000.0F);

                    // Render ms = video position + (clip start - trim start) * 1000. Example:
                    // position 4200, clip start 3.0 and trim 1.0 give 6200.
                    int render_time = curPlayingTime + (int) ((clip.gVideoClipStartTime - clip.trimStartTime) * 1000);

                    Logger.info("Text", "ConfigTextActivity onTouchThumbUp render_time:" + render_time);

                    if (render_time >= textFx.gVideoEndTime) {
                        render_time = textFx.gVideoEndTime - 500;
                    }
                    if (render_time <= 20) {
                        render_time = 0;
                    }
                    seekToTime(render_time / 1000.0f);
                    textFx.gVideoStartTime = render_time;
                }
            }

            if (null != selectedItem) {
                selectedItem.setOffset(textFx.gVideoStartTime, textFx.gVideoEndTime);
            }
            textFx.startTime = textFx.gVideoStartTime / 1000.0F;
            puzzleView.getTokenList().selectCellAt(0, textFx.TextId);
            time = textFx.startTime;
        } else {
            if(textFx.moveDragList.size()>0&&player2!=null&&textFx.gVideoEndTime>=player2.getMediaData().getTotalDuration()*1000.0F-100.0F){
                textFx.gVideoEndTime= (int) (player2.getMediaData().getTotalDuration()*1000.0F-100.0F);
            }
            if (null != selectedItem) {
                selectedItem.setOffset(textFx.gVideoStartTime, textFx.gVideoEndTime);
            }
            textFx.endTime = textFx.gVideoEndTime / 1000.0F;
            puzzleView.getTokenList().selectCellAt(0, textFx.TextId);
            time = textFx.endTime - 0.001F;
            seekToTime(time);
        }
        timeline.seekTo((int) (time * 1000), false);
        timeText.setText(SystemUtility.getTimeMinSecFormt((int) (time * 1000)));
        updateTextControls(textFx);
        final PuzzleItem cell = puzzleView.getTokenList().getActiveCell();
        if (cell != null) {
            cell.setOffset(textFx.gVideoStartTime, textFx.gVideoEndTime);
        }

        if(textFx.moveDragList.size()>0){
            applyFreeCellMatrix(false);
        }

        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (player != null
                            && cell != null) {
                        int current = (int) (player.getRenderTime() * 1000);
                        // Checked 50 ms later against the cell range, end excluded.
                        if (current >= cell.offsetX && current < cell.offsetY) {
                            hasSelectedText = true;
                            puzzleView.setIsDrawShow(true);
                        } else {
                            puzzleView.setIsDrawShow(false);
                        }
                    }
                }
            }, 50);
        }

        fastSettingUsed = true;
        Message message = new Message();
        message.obj = textFx.effectMode;
        message.what = 13;
        if (handler != null) {
            handler.sendMessage(message);
        }
    }
    @Override
    public void onSeekRequested(boolean down, float mDownTime) {
        Logger.info("xxw2", "onTouchTimelineUp:" + down);

        float renderTime = 0;

        if (down) {
            currentText = findTextEntityForTime(mDownTime);
            if (currentText != null) {
                currentText.startTime = currentText.gVideoStartTime / 1000.0F;
                currentText.endTime = currentText.gVideoEndTime / 1000.0F;
                float startTime = currentText.startTime;
                float endTime = currentText.endTime;
                // Example: range 2.0 to 6.0 touched at 4.5, past the midpoint 4.0, seeks to 5.999;
                // touched at 3.0 it seeks to 2.001.
                if (mDownTime >= (startTime + endTime) / 2) {
                    renderTime = endTime - 0.001F;
                } else {
                    renderTime = startTime + 0.001F;
                }
                seekToTime(renderTime);
                timeline.seekTo((int) (renderTime * 1000), false);
                timeText.setText(SystemUtility.getTimeMinSecFormt((int) (renderTime * 1000)));
                selectedItem = puzzleView.getTokenList().findCellAt(0, (int) (mDownTime * 1000));
            }
        } else {
            selectedItem = null;
            if (player != null) {
                float currentTimeMs = player.getRenderTime();
                currentText = timeline.getEntityAtX(currentTimeMs);
            }
        }

        if (currentText != null) {
            updateTextControls(currentText);
            puzzleView.getTokenList().selectCellAt(0, currentText.TextId);
            hasSelectedText = true;
            puzzleView.setIsDrawShow(true);

            // A text without a matrix gets its cell created; one with a matrix is rescaled for the
            // current preview.
            if (currentText.matrix_value == null) {
                initPuzzleView();
            }else{
                selectedItem = puzzleView.getTokenList().getActiveCell();
                if(selectedItem!=null){
                    applyFreeCellMatrix(false);
                }
            }

            Message message = new Message();
            message.obj = currentText.effectMode;
            message.what = 13;
            if (handler != null) {
                handler.sendMessage(message);
            }
            mediaDatabase.updateTextSort(currentText);
        }
        updateTextControls(currentText);

        if (clickHandled) {
            if (puzzleView != null) {
                PuzzleItem cell = puzzleView.getTokenList().getActiveCell();
                if (cell != null) {
                    cell.setDisabled(true);
                }
                puzzleView.setTouchDrag(true);
            }
            timeline.setLock(true);
            rightButton.setVisibility(View.GONE);
            leftButton.setVisibility(View.GONE);
            canDrag = false;
        }
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (audioClipService != null) {
                        audioClipService.seekAudio2((int) (player.getRenderTime() * 1000), player.isRenderActive());
                    }
                    if (voiceClipService != null) {
                        voiceClipService.seekAudio((int) (player.getRenderTime() * 1000), player.isRenderActive());
                    }

                    if (soundService != null) {
                        soundService.seekAudio((int) (player.getRenderTime() * 1000), player.isRenderActive());
                    }

                    player.setSeekMoving(false);
                }
            }, 200);
        }
    }
    /**
     * Returns the path segment for a time: before the first start the first, at or after the last
     * end the last, else the first segment with previous end <= time < its end; a null entry
     * returns null. Example: [1,2], [2,3.5] give the first at 0.5, the last at 4 and the second at
     * 2.7.
     */
    private FxMoveDragEntity getMoveDragAt(TextEntity textEntity, float timeMs) {
        if(textEntity==null){
            return null;
        }
        FxMoveDragEntity fxMoveDragEntity = null;
        int size = textEntity.moveDragList.size();
        if(size>0){
            fxMoveDragEntity = textEntity.moveDragList.get(0);
            if(fxMoveDragEntity!=null){
                float minTime = fxMoveDragEntity.startTime;
                if(timeMs<=minTime){
                    return fxMoveDragEntity;
                }
                fxMoveDragEntity = textEntity.moveDragList.get(size-1);
                if(fxMoveDragEntity!=null&&timeMs>=fxMoveDragEntity.endTime){
                    return fxMoveDragEntity;
                }
                for(FxMoveDragEntity itemMoveEntity:textEntity.moveDragList){
                    if(itemMoveEntity==null){
                        return null;
                    }
                    if(timeMs>=minTime&&timeMs<itemMoveEntity.endTime){
                        return itemMoveEntity;
                    }else{
                        minTime=itemMoveEntity.endTime;
                    }
                }
            }
        }
        return null;
    }
    private EditorDataManager dataManager;
    /**
     * 执行保存字幕逻辑 分两种情况
     * <p>
     * 1--编辑状态 复制时间轴中所选字幕 作为新字幕插入
     * 2--新建字幕 加入项目文件
     * <p>
     * 完成之后在时间轴中选中该字幕
     *
     * @param isEdit        是否编辑状态
     * @param subtitleU3dId 字幕特效id
     * @param u3dPath       字幕特效路径
     * @param title         字幕文字
     * @return 添加字幕不成功时返回false
     */
    private boolean saveText(boolean isEdit, int subtitleU3dId, String u3dPath, String title) {
        // 记录字幕信息-根据返回信息渲染字幕
        copyTextValues(currentText);

        // A text at (0,0) is put at the preview center; other positions are clamped into the
        // preview, so x -20 becomes 0.
        if (posX == 0 && posY == 0) {
            posX = glViewWidth / 2;
            posY = glViewHeight / 2;
        } else {
            if (posX < 0) {
                posX = 0;
            }
            if (posY < 0) {
                posY = 0;
            }
            if (posX > glViewWidth) {
                posX = glViewWidth;
            }
            if (posY > glViewHeight) {
                posY = glViewHeight;
            }
        }
        // 字幕最终完成 取消隐藏
        currentText = null;
        // currentText was cleared just above, so the copied or new text becomes current below.
        puzzleView.setVisibility(View.VISIBLE);
        puzzleView.setTokenList("FreePuzzleViewFxTextEntity");
        hasSelectedText = false;
        puzzleView.setIsDrawShow(true);

        // On screens with a short side of 1080 or more, a default-size text whose title is at most
        // 10 bytes starts at size 100.
        if (Math.min(VideoEditorApplication.screenWidth,
                VideoEditorApplication.screenHeight) >= 1080
                && subtitleSizeBackup == defaultTextSize
                && title != null && title.getBytes().length <= 10) {
            subtitleSizeBackup = 100.0f;
        }
        // 添加字幕
        MediaDatabase dataBase = mediaDatabase;
        // 编辑状态 同时时间轴中存在所选字幕
        if (isEdit && !TextUtils.isEmpty(pendingSubtitlePath) && (currentText = timeline.getEntityById(selectedTimelineIndex)) != null) {
            // Duplicate branch: the selected effect text is deep-copied and gets the next id and
            // sort from the database counters, the new title and the default range.
            currentText = (TextEntity) SerializeUtil.deepCopy(currentText);

            int id = dataBase.textCount;
            int sort = dataBase.textSort;
            currentText.TextId = id;
            currentText.sort = sort;
            currentText.id = String.valueOf(id);
            currentText.title = title;
            currentText.startTime = textStartTime;
            currentText.endTime = textEndTime;

            // An effect with its own duration sets the end: start plus duration capped at the
            // project end, or the project end when the project is not longer than the duration.
            // Example: start 3, duration 4 and total 10 give 7.
            if (currentText.subtitleDuration != textEndTime - textStartTime) {
                if (currentTime <= currentText.subtitleDuration) {
                    textEndTime = currentTime;
                } else {
                    textEndTime = textStartTime
                            + currentText.subtitleDuration;
                    if (textEndTime > currentTime) {
                        textEndTime = currentTime;
                    }
                }
                currentText.endTime = textEndTime;
            }
            BitmapUtils.writeSubtitleBitmap(currentText, glViewWidth);
            // 记录字幕图片
            subtitlePaths.add(currentText.subtitleTextPath);
            currentText.subtitleIsFadeShow = 1;
            // 字幕无限累计增大
            dataBase.textCount++;
            // Both counters are incremented here for the next text.
            dataBase.textSort++;

            dataBase.getTextList().add(currentText);
            this.mediaDatabase.updateText(currentText);

            PuzzleItem textItem = puzzleView.addTextAt(currentText.title, currentText.border, 0,
                    currentText.effectMode, currentText.offset_x, currentText.offset_y);
            puzzleView.setCellSelectListener(new FreePuzzleView.CellSelectListener() {
                @Override
                public void onCellSelect(PuzzleItem item) {

                    confirmDelete(item);
                }
            });

            puzzleView.setCellTapListener(new FreePuzzleView.CellTapListener() {
                @Override
                public void onCellTap(PuzzleItem item) {
                    Log.d("scl","-----------1111111-------3592");
                    toggleMirror();
                }
            });
            textItem.setIndex(currentText.TextId);

            textItem.setOffset((int) (currentText.startTime * 1000.0f), (int) (currentText.endTime * 1000.0f));
            puzzleView.setBorder(currentText.border);
            textItem.setLocked(false);
            textItem.setTextSize(currentText.freeTextSize);
            textItem.setTextColor(currentText.color);
            textItem.setTypeface(null, currentText.font_type);
            textItem.setOffset((int) (currentText.startTime * 1000.0f), (int) (currentText.endTime * 1000.0f));
            float rotate_init = currentText.rotate_init;
            if (rotate_init != 0.0f) {
                textItem.rotation = rotate_init;
                textItem.active = false;
            }
            Matrix mtx = new Matrix();
            mtx.setValues(currentText.matrix_value);
            textItem.setMatrix(mtx);

            textItem.setMatrixListener(new PuzzleItem.MatrixListener() {
                @Override
                public void onMatrixChanged(float[] src, Matrix matrix) {
                    isPlayingSubtitle = true;
                    Message msg = new Message();
                    msg.obj = currentText.effectMode;
                    msg.what = 13;
                    if (handler != null) {
                        handler.sendMessage(msg);
                    }

                    Logger.info("xxw", "cur myView.getRenderTime() : " + player.getRenderTime());

                    copyTextValues(currentText);
                }
            });

            // The effect list selects the copied effect's row through the parallel pathList.
            if (fontAdapter2 != null && pathList != null && pathList.size() > 0) {
                fontAdapter2.setSelectedIndex(pathList.indexOf(currentText.subtitleU3dPath));
            }
        } else {

            // 有字幕特效路径时 effectMode为1
            String subtitleU3dPath = u3dPath;
            int effectMode = 0;
            // New text branch: an effect path, given or pending from the selected text, makes
            // effectMode 1.
            if (!TextUtils.isEmpty(u3dPath)) {
                effectMode = 1;
            } else {
                if (isEdit && !TextUtils.isEmpty(pendingSubtitlePath)) {
                    subtitleU3dPath = pendingSubtitlePath;
                    if (fontAdapter2 != null && pathList != null && pathList.size() > 0) {
                        fontAdapter2.setSelectedIndex(pathList.indexOf(pendingSubtitlePath));
                    }
                    effectMode = 1;
                }
            }

            // 在给项目文件加入字幕fx
            currentText = dataBase.addText(effectMode, title, subtitleSizeBackup, selectedColor,
                    posX, posY, 0.0f, textStartTime, textEndTime, fontId,
                    player.getRenderView().getX(), player.getRenderView().getY(),
                    glViewWidth, glViewHeight, isBold, isEditing2, isEditing, alpha, shadowOffset);
            // A null result means the database did not add the text.
            if (currentText == null) {// 添加字幕不成功--弹窗吐司提示
                ToastManager.showResourceWithOptions(R.string.editor_text_info2, -1, 0);
                return false;
            }

            if (effectMode == 1) {
                currentText.subtitleU3dPath = subtitleU3dPath;
                currentText.subtitleU3dId = subtitleU3dId;
                // initSubtitleU3dConfig prepares the effect for the preview size before its bitmap
                // path is recorded.
                FxManager.initSubtitleU3dConfig(currentText, glViewWidth, glViewHeight);

                // 记录字幕图片
                subtitlePaths.add(currentText.subtitleTextPath);

                if (currentText.subtitleDuration != textEndTime - textStartTime) {
                    if (currentTime <= currentText.subtitleDuration) {
                        textEndTime = currentTime;
                    } else {
                        textEndTime = textStartTime
                                + currentText.subtitleDuration;
                        if (textEndTime > currentTime) {
                            textEndTime = currentTime;
                        }
                    }
                    currentText.endTime = textEndTime;
                }

                currentText.subtitleIsFadeShow = 0;
                // Effect texts placed by gravity: 1 to 9 is a 3x3 grid read row by row, columns at
                // half a cell from the left, the center, half a cell from the right, rows likewise
                // top, middle, bottom. Example: gravity 9 on 1080x1080 with a 200x80 cell gives
                // (980, 1040).
                if (isEdit || currentText.subtitleInitIsGravity == 1) {
                    switch (currentText.subtitleInitGravity) {
                        case 1:// 左上
                            currentText.offset_x = currentText.cellWidth / 2f;
                            currentText.offset_y = currentText.cellHeight / 2f;
                            break;
                        case 2:
                            currentText.offset_x = glViewWidth / 2f;
                            currentText.offset_y = currentText.cellHeight / 2f;
                            break;
                        case 3:
                            currentText.offset_x = glViewWidth - currentText.cellWidth
                                    / 2f;
                            currentText.offset_y = currentText.cellHeight / 2f;
                            break;
                        case 4:
                            currentText.offset_x = currentText.cellWidth / 2f;
                            currentText.offset_y = glViewHeight / 2f;
                            break;
                        case 5:
                            currentText.offset_x = glViewWidth / 2f;
                            currentText.offset_y = glViewHeight / 2f;
                            break;
                        case 6:
                            currentText.offset_x = glViewWidth - currentText.cellWidth
                                    / 2f;
                            currentText.offset_y = glViewHeight / 2f;
                            break;
                        case 7:// 左下
                            currentText.offset_x = currentText.cellWidth / 2f;
                            currentText.offset_y = glViewHeight
                                    - currentText.cellHeight / 2f;
                            break;
                        case 8:
                            currentText.offset_x = glViewWidth / 2f;
                            currentText.offset_y = glViewHeight
                                    - currentText.cellHeight / 2f;
                            break;
                        case 9:
                            currentText.offset_x = glViewWidth - currentText.cellWidth
                                    / 2f;
                            currentText.offset_y = glViewHeight
                                    - currentText.cellHeight / 2f;
                            break;
                        default:
                            break;
                    }
                }
            }
            // The border spans the text's measured width and height from the origin.
            int[] border = new int[]{0, 0, currentText.text_width, currentText.text_height};
            Logger.info("xxw", "findText.startTime : " + currentText.startTime + " | " + currentText.endTime + " | findText.text_width:" + currentText.text_width + " | findText.text_height:" + currentText.text_height);
            Logger.info("xxw", "glViewWidth:" + glViewWidth + " | glViewHeight:" + glViewHeight);

            final PuzzleItem textItem = puzzleView.addTextAt(title, border, 0,
                    effectMode, currentText.offset_x, currentText.offset_y);
            puzzleView.setCellSelectListener(new FreePuzzleView.CellSelectListener() {
                @Override
                public void onCellSelect(PuzzleItem item) {

                    confirmDelete(item);
                }
            });
            puzzleView.setCellTapListener(new FreePuzzleView.CellTapListener() {
                @Override
                public void onCellTap(PuzzleItem item) {
                    Log.d("scl","-----------1111111-------3741");
                    toggleMirror();
                }
            });
            currentText.hightLines = textItem.lineCount;
            currentText.setBorder(border);
            // freeTextSize takes the size, which the cell also uses.
            textItem.setTextSize(currentText.freeTextSize = currentText.size);
            textItem.setTextColor(currentText.color);
            textItem.setTypeface(null, currentText.font_type);
            puzzleView.cancelDrag();
            timeline.dragSelect = false;

            // Millisecond range from the local start and end: 2.5 to 4.5 s becomes 2500 to 4500.
            currentText.gVideoStartTime = (int) (textStartTime * 1000.0f);
            currentText.gVideoEndTime = (int) (textEndTime * 1000.0f);
            textItem.setOffset(currentText.gVideoStartTime, currentText.gVideoEndTime);

            textItem.setIndex(currentText.TextId);
            textItem.setMatrixListener(new PuzzleItem.MatrixListener() {
                @Override
                public void onMatrixChanged(float[] src, Matrix matrix) {

                    if (currentText == null) {
                        return;
                    }

                    fastSettingUsed = true;
                    // Re-centers once when the laid-out y differs from the stored offset, then
                    // stores matrix and center.
                    if (isPuzzleViewReady) {
                        if ((int) textItem.getCenter().y != currentText.offset_y) {
                            isPuzzleViewReady = false;
                            Logger.debug("xxw2", "OnInitCell centerY:" + textItem.getCenter().y + "  | textPosY:" + currentText.offset_y);
                            puzzleView.moveToCenter((float) (int) currentText.offset_x,
                                    (float) (int) currentText.offset_y);
                        }
                    }

                    textItem.getMatrix().getValues(currentText.matrix_value);
                    PointF center = textItem.getCenter();
                    currentText.offset_x = center.x;
                    currentText.offset_y = center.y;
                    // For the only text, enableR0 is set and, for a new plain text, the preview
                    // jumps to its start 250 ms later unless already inside its range.
                    if (mediaDatabase.getTextList().size() <= 1) {
                        FxConfig.enableR0 = true;
                        if (!isEdit && currentText.effectMode != 1 && handler != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (player != null) {
                                        if (player.getRenderTime() >= currentText.startTime && player.getRenderTime() < currentText.endTime) {
                                            // 在字幕时间范围内-不跳转
                                            return;
                                        }
                                        seekToTime(currentText.startTime);
                                    }
                                }
                            }, 250);
                        }

                    }

                    // isPlayingSubtitle makes message 13 start a preview when the text's
                    // effectMode is 1.
                    isPlayingSubtitle = true;

                    Message msg = new Message();
                    msg.obj = currentText.effectMode;
                    msg.what = 13;
                    if (handler != null) {
                        handler.sendMessage(msg);
                    }

                    Logger.info("xxw", "cur myView.getRenderTime() : " + player.getRenderTime());

                    copyTextValues(currentText);
                }
            });

        }
        // A new plain text moves the timeline to its start when the cursor lies outside its range.
        if (!isEdit) {
            if (currentText.effectMode != 1) {

                if (timeline.getMsecForTimeline() < currentText.gVideoStartTime
                        || timeline.getMsecForTimeline() >= currentText.gVideoEndTime) {
                    seekToTime(textStartTime);
                    timeline.setTimelineByMsec((int) (textStartTime * 1000.0f));
                }
            }
        }

        // selectEntity false means no free room on the timeline; the text stays in the database
        // and a toast reports it.
        if (timeline.selectEntity(currentText)) {
            updateTextControls(currentText);
            if (currentText != null && leftButton != null) {
                showPopup(leftButton);
            }
        } else {
            ToastManager.showResource(R.string.timeline_not_space);
            AnalyticsEvents.logEventWithValue(this, "CONFIG_TEXT_NO_SPACE_NEW_2", "textStartTime" + textStartTime + "textEndTime" + textEndTime);
        }
        // 还原解锁状态
        if (puzzleView != null) {
            // Unlocks the active cell and timeline and clears clickHandled.
            puzzleView.setTouchDrag(false);
            PuzzleItem mainItem = puzzleView.getTokenList().getActiveCell();
            if (mainItem != null) {
                mainItem.setLocked(false);
            }
        }
        timeline.setLock(false);
        clickHandled = false;
        return true;
    }
    /**
     * Asks before deleting; DeleteConfirmListener gets this activity and the cell.
     */
    public void confirmDelete(final PuzzleItem item) {
        String fontDelete = getString(R.string.delete_subtitle_tips);
        DialogUtils.showCustomButtonsDialog(context, null, fontDelete, null, null, new DeleteConfirmListener(this, item), new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        }, null, true);
    }
    /**
     * 删除当前字幕 变更为不选中
     */
    void reloadText(boolean isTimerShow, boolean isPlay) {
        // Deletes the current text from the database and selects the text now under the cursor.
        // isTimerShow false also removes the active cell. enableR0 is set and isPlay sends message
        // 13 with the deleted text's mode. The active cell and timeline end locked with
        // clickHandled true.
        if (currentText != null && player != null) {
            int effectMode = currentText.effectMode;
            this.mediaDatabase.deleteText(currentText);
            currentText = null;
            fastSettingUsed = true;
            if (!isTimerShow) {
                if (puzzleView != null) {
                    puzzleView.rotation = 0.0f;
                    if (puzzleView.getTokenList() != null) {
                        PuzzleItem item = puzzleView.getTokenList().getActiveCell();
                        if (item != null) {
                            puzzleView.getTokenList().removeCell(item);
                            puzzleView.setIsDrawShowAll(false);
                        }
                    }
                }
            }

            this.currentText = timeline.getEntityAtX(player.getRenderTime());
            timeline.setCurTextEntity(this.currentText);
            updateTextControls(currentText);
            if (currentText != null && puzzleView.getTokenList() != null) {
                puzzleView.getTokenList().selectCellAt(0, currentText.TextId);
                hasSelectedText = true;
                puzzleView.setIsDrawShow(true);
                applyFreeCellMatrix(false);
                copyTextValues(currentText);
            }

            // 通知渲染重载字幕删除fx
            FxConfig.enableR0 = true;
            if (isPlay) {
                Message msg = new Message();
                msg.obj = effectMode;
                msg.what = 13;
                if (handler != null) {
                    handler.sendMessage(msg);
                }

            }
        }
        // 还原解锁状态
        if (puzzleView != null) {
            puzzleView.setTouchDrag(true);
            PuzzleItem mainItem = puzzleView.getTokenList().getActiveCell();
            if (mainItem != null) {
                mainItem.setLocked(true);
            }

        }

        timeline.setLock(true);
        timeline.invalidate();
        clickHandled = true;
        rightButton.setVisibility(View.GONE);


    }

    /**
     * Get the position of the element in the collection
     *
     * @param font
     * @return index的值 -1 表示这个数据值 不存在
     */
    public int indexOfPath(String font) {
        // Linear search; -1 for a null id, a null list or no match.
        if (font != null && fontIds != null) {
            for (int i = 0; i < fontIds.size(); i++) {
                if (fontIds.get(i).equals(font)) {
                    return i;
                }
            }
        }

        return -1;
    }
	private boolean isTextMoving;
	private boolean fontSelectionLocked;
	private boolean popupReady = true;
	private ImageButton editButton;
	/**
	 * Opens the style popup for the current text, built on first use and rebuilt after each
	 * dismiss, since dismissing clears popupWindow. Nothing opens while rendering.
	 */
	private void showPopup(View sender)
	{
		if (player == null || player2 == null || currentText == null)
			return;
		// nothing to do while the render is playing
		if (player.isRenderActive())
		{
			return;
		}
		if (popupWindow == null)
		{
			LayoutInflater layoutInflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout pop = (LinearLayout) layoutInflater.inflate(
					R.layout.popwindow_config_text, null);
			radioGroup = (RadioGroup) pop
					.findViewById(R.id.toolbox_group_config_text);
			applyButton = (RobotoBoldButton) pop
					.findViewById(R.id.btn_config_text_ok);

			addIcon = (ImageView)pop.findViewById(R.id.editor_nav_indicator);
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			// The tab indicator is a third of the screen wide.
			int tabWidth = metrics.widthPixels / 3;
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(tabWidth,
					getResources().getDimensionPixelSize(R.dimen.slider_height));
			addIcon.setLayoutParams(layoutParams);
			
			viewPager = (ViewPager) pop.findViewById(R.id.emojis_pager);
			pageViews = new ArrayList<View>();
			View pageEmojis = layoutInflater.inflate(
					R.layout.layout_config_text_color, null);
			View pageText = layoutInflater.inflate(
					R.layout.layout_config_text_my_font, null);
			View pageSetting = layoutInflater.inflate(
					R.layout.layout_config_text_setting, null);
			// Pages in order: color, font, settings.
			initColorPicker(pageEmojis);
			bindFontViews(pageText);
			bindSettingViews(pageSetting);
			pageViews.add(pageEmojis);
			pageViews.add(pageText);
			pageViews.add(pageSetting);
			// Pages are created once and kept; the adapter only adds and removes the same views.
			PagerAdapter pagerAdapter = new PagerAdapter()
			{
				@Override
				public boolean isViewFromObject(View arg0, Object arg1)
				{
					return arg0 == arg1;
				}

				@Override
				public int getCount()
				{
					return pageViews.size();
				}

				@Override
				public Object instantiateItem(ViewGroup container, int position)
				{
					container.addView(pageViews.get(position));
					return pageViews.get(position);
				}

				@Override
				public void destroyItem(ViewGroup container, int position,
						Object object)
				{
					container.removeView(pageViews.get(position));
				}
			};
			viewPager.setAdapter(pagerAdapter);
			
			// Swiping checks the matching radio button, whose listener refreshes the page.
			OnPageChangeListener mOnPageChangeListener = new SimpleOnPageChangeListener() {
		        @Override
		        public void onPageSelected(int i) {
		            super.onPageSelected(i);
		            slideToTab(i);
		            viewPager.setCurrentItem(i);
		            switch (i) {
		                case -1:
		                    radioGroup.check(R.id.toolbox_effect);
		                    break;

		                case 0:
		                    radioGroup.check(R.id.toolbox_color);
		                    break;
		                case 1:
		                    radioGroup.check(R.id.toolbox_font);
		                    break;
		                case 2:
		                    radioGroup.check(R.id.toolbox_setting);
		                    break;
		            }
		        }

		    };
		    viewPager.setOnPageChangeListener(mOnPageChangeListener);
			// Tab buttons slide the indicator, refresh the tab and switch page; the refreshTab
			// index is one above the page, and the effect button goes to page 0.
			radioGroup
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
					{
						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId)
						{
							switch (checkedId)
							{
							case R.id.toolbox_color:
								slideToTab(0);
								refreshTab(1, true);
								viewPager.setCurrentItem(0);
								AnalyticsEvents.logEvent(context,"CLICK_CONFIGTEXT_FONT_SET_COLOR");
								break;
							case R.id.toolbox_font:
								slideToTab(1);
								refreshTab(2, true);
								viewPager.setCurrentItem(1);
								AnalyticsEvents.logEvent(context,"CLICK_CONFIGTEXT_FONT_SET_DEFAULT_FONT");
								break;
							case R.id.toolbox_setting:
								slideToTab(2);
								refreshTab(3, true);
								viewPager.setCurrentItem(2);
								AnalyticsEvents.logEvent(context,"CLICK_CONFIGTEXT_FONT_SETTING");
								break;
							case R.id.toolbox_effect:
								slideToTab(0);
								refreshTab(0, true);
								viewPager.setCurrentItem(0);
								AnalyticsEvents.logEvent(context,"CLICK_CONFIGTEXT_FONT_SET_PRECISE_TIME");
								break;
							}
						}
					});
			// Height is half the screen width plus the tab height.
			int popHeight = (screenWidth / 2)
					+ getResources().getDimensionPixelSize(
							R.dimen.emoji_tab_height);
			popupWindow = new PopupWindow(pop,
					ViewGroup.LayoutParams.MATCH_PARENT, popHeight);
			// Dismissing clears the window so the next show builds a new one, offers the
			// precise-time tip and refreshes the menu.
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
			{
				@Override
				public void onDismiss()
				{
					popupWindow = null;
					showPreciseTimeTip();
					popupReady = true;
					invalidateOptionsMenu();
				}
			});
			popupWindow
					.setAnimationStyle(R.style.sticker_popup_animation);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			ColorDrawable dw = new ColorDrawable(0);
			popupWindow.setBackgroundDrawable(dw);
			popupWindow
					.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		// Shown at the bottom, opening on the color tab; 400 ms later popupReady is cleared and
		// the menu redrawn.
		popupWindow.showAtLocation(sender, Gravity.BOTTOM, 0, 0);
		refreshTab(1, true);

		new Handler().postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				popupReady = false;
				invalidateOptionsMenu();
			}
		}, 400);
	}
	private void updateAlignIcons(boolean show, int currentAlign)
	{
		// Highlights left, center or right for alignment 1, 2 or 3; 0 highlights none.
		switch (currentAlign)
		{
		case 0:
			alignLeftButton.setImageDrawable(getResources().getDrawable(
					R.drawable.subtitle_btn_left));
			alignCenterButton.setImageDrawable(getResources().getDrawable(
					R.drawable.subtitle_btn_center));
			alignRightButton.setImageDrawable(getResources().getDrawable(
					R.drawable.subtitle_btn_right));
			break;
		case 1:
			alignLeftButton.setImageDrawable(getResources().getDrawable(
					R.drawable.subtitle_btn_left_press));
			alignRightButton.setImageDrawable(getResources().getDrawable(
					R.drawable.subtitle_btn_right));
			alignCenterButton.setImageDrawable(getResources().getDrawable(
					R.drawable.subtitle_btn_center));
			break;
		case 2:
			alignLeftButton.setImageDrawable(getResources().getDrawable(
					R.drawable.subtitle_btn_left));
			alignCenterButton.setImageDrawable(getResources().getDrawable(
					R.drawable.subtitle_btn_center_press));
			alignRightButton.setImageDrawable(getResources().getDrawable(
					R.drawable.subtitle_btn_right));
			break;
		case 3:
			alignLeftButton.setImageDrawable(getResources().getDrawable(
					R.drawable.subtitle_btn_left));
			alignRightButton.setImageDrawable(getResources().getDrawable(
					R.drawable.subtitle_btn_right_press));
			alignCenterButton.setImageDrawable(getResources().getDrawable(
					R.drawable.subtitle_btn_center));
			break;
		default:
		}
	}
	/**
	 * Refreshes a popup tab: 1 color, 2 font, 3 settings, 0 effects. Tabs 1 to 3 set the OK button
	 * to dismiss the popup.
	 */
	private void refreshTab(int index, boolean show)
	{
		switch (index)
		{
		case 0:
			if (show && fontAdapter2 != null)
			{
				// 埋点统计 字幕 当前选中的特效tab
				AnalyticsEvents.logEvent(context, "SELECT_SUBTITLE_EFFECT_TAB");
				if (pathList != null)
				{
					fontAdapter2.getItemCount();
					throw null;
				}
				List<SimpleInf> allInfoList = buildSimpleInfList();
				fontAdapter2.setItems(allInfoList);
				throw null;
			}
			break;
		case 1:
			if (show)
			{
				applyButton.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (popupWindow != null && popupWindow.isShowing())
						{
							popupWindow.dismiss();
						}
					}
				});
			}
			break;
		case 2:
			if (show)
			{
				// The font list loads on first opening unless the app is still initializing; this
				// activity then receives download events.
				if (fontIds == null || fontAdapter.getItemCount() == 0) {
					if (VideoEditorApplication.isInitializing()) return;
					VideoEditorApplication.getInstance().downloadListener = this;
					scheduleFontLoad();
					fontAdapter.setListener(new FontListAdapter.FontItemListener() {
						@Override
						public void onItemClicked(int pos, String id) {
							// Ids that EaseUtils.isInteger accepts update the selection highlight
							// by hand; others just select. Either way the text takes the font
							// through updateTextTitle, which rebuilds its cell.
							boolean downloaded = EaseUtils.isInteger(id);
							if (downloaded) {
								if (pos == fontAdapter.getSelectedPosition()) return;
								fontSelectionLocked = false;
								fontAdapter.setSuppressHighlight(true);
								fontAdapter.notifyItemChanged(fontAdapter.getSelectedPosition());
								fontAdapter.setSuppressHighlight(false);

								fontAdapter.selectPosition(pos);
								fontAdapter.notifyItemChanged(fontAdapter.getSelectedPosition());
								fontId = id;
								// The font name is logged only when both position and id are below
								// 10.
								if (pos < fontNames.length && Integer.parseInt(id) < fontNames.length) {
									AnalyticsEvents.logEvent(context, "CLICK_CONFIGTEXT_FONT_TYPE_" + fontNames[Integer.valueOf(id)]);
								} else {
									AnalyticsEvents.logEvent(context, "CLICK_CONFIGTEXT_FONT_TYPE_OTHER");
								}
								if (currentText != null) {
									if (fontId == currentText.font_type) return;
									currentText.font_type = fontId;
									updateTextTitle(currentText.title);
								}
								return;
							}
							fontAdapter.setSelectedPosition(pos);
							fontId = id;
							AnalyticsEvents.logEvent(context, "CLICK_CONFIGTEXT_FONT_TYPE_OTHER");
							if (currentText != null) {
								if (fontId == currentText.font_type) return;
								currentText.font_type = fontId;
								updateTextTitle(currentText.title);
							}
						}
						// Records whether a font download is running.
						@Override
						public void onDownloadStateChanged(boolean downloading) {
							fontSelectionLocked = downloading;
						}
					});
				}
				applyButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v)
					{
						if (popupWindow != null && popupWindow.isShowing())
						{
							popupWindow.dismiss();
						}
					}
				});
			}
			break;
		// The settings tab mirrors the text's bold, italic, shadow, alignment and opacity, so
		// alpha 191 shows 75%; without a text it shows defaults.
		case 3:
			if (currentText != null)
			{
				if (currentText.isBold)
				{
					boldButton.setImageDrawable(getResources().getDrawable(
							R.drawable.subtitle_btn_bold_press));
				}
				else
				{
					boldButton.setImageDrawable(getResources().getDrawable(
							R.drawable.subtitle_btn_bold));
				}
				if (currentText.isSkew)
				{

					alignIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.subtitle_btn_italic_press));
				}
				else
				{
					alignIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.subtitle_btn_italic));
				}
				if (currentText.isShadow)
				{
					shadowButton.setImageDrawable(getResources().getDrawable(
							R.drawable.subtitle_btn_shadow_press));
				}
				else
				{
					shadowButton.setImageDrawable(getResources().getDrawable(
							R.drawable.subtitle_btn_shadow));
				}

				updateAlignIcons(
						currentText.effectMode == 1 ? true : false,
						currentText.subtitleTextAlign);
				alphaSeekBar.setProgress(currentText.textAlpha);
				alphaText
				.setText(Math.round(((float) currentText.textAlpha) / 255 * 100)
						+ "%");
			}else
			{
				boldButton.setImageDrawable(getResources().getDrawable(
						R.drawable.subtitle_btn_bold));
				alignIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.subtitle_btn_italic));
				shadowButton.setImageDrawable(getResources().getDrawable(
						R.drawable.subtitle_btn_shadow));

				updateAlignIcons(false, 0);
				alphaSeekBar.setProgress(0);
				alphaText.setText("0%");
			}
			applyButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (popupWindow != null && popupWindow.isShowing())
					{
						popupWindow.dismiss();
					}

				}
			});
			break;
		}
	}
	private void reset() {
	}
	@Override
	public void onEntitySelected(TextEntity entity)
	{
	}
    private TextView textView;
    /**
     * Static: true after tapping the preview, false after pressing play.
     */
    public static boolean isTextEditMode = false;
    public static int previewHeight = 0;
    private boolean previewPending = false;
    private boolean textChanged = false;
    boolean changedFlag = false;
    /**
     * Handles the preview container, the play button and the add button.
     */
    private class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Tapping the preview while rendering switches to edit mode.
                case R.id.fl_preview_container_conf_text:
                    if (player == null) {
                        return;
                    }
                    isTextEditMode = true;

                    if (player.isRenderActive()) {
                        setEditMode(true);
                    }

                    break;
                // Play is ignored while rendering; during a fast timeline scroll the scroll stops
                // first and play starts 500 ms later.
                case R.id.btn_preview_conf_text:
                    if (player == null) {
                        return;
                    }
                    isTextEditMode = false;
                    previewPending = false;
                    if (player.isRenderActive()) {
                        return;
                    }
                    if (timeline.getFastScrollMovingState()) {
                        timeline.setFastScrollMoving(false);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setEditMode(false);
                            }
                        }, 500);
                    } else {
                        setEditMode(false);

                    }
                    break;
                case R.id.ib_add_text_conf_text:

                    if (player == null) {
                        return;
                    }
                    // The add button is disabled during the checks and re-enabled on every exit
                    // below.
                    addTextButton.setEnabled(false);
                    if (player.isRenderActive()) {
                        addTextButton.setEnabled(true);
                    }
                    // requestMultipleSpace gets the cursor ms and the timeline duration; false
                    // refuses the add.
                    if (!mediaDatabase.requestMultipleSpace(timeline.getMsecForTimeline(),
                            timeline.getDurationMsec())) {
                        ToastManager.showResource(R.string.timeline_not_space);
                        addTextButton.setEnabled(true);
                        return;
                    }
                    int textCountCurrTimeline = timeline
                            .countEntitiesAt((int) (player.getRenderTime() * 1000));
                    // At most five texts may overlap at one point of the timeline
                    if (textCountCurrTimeline >= 5) {
                        ToastManager.showResource(R.string.text_count_limit_info);
                        addTextButton.setEnabled(true);
                        AnalyticsEvents.logEvent(context, "EDITOR_ADD_TEXT_SHOW_TOAST");
                        return;
                    } else {
                        // Logs how many texts will overlap after adding, 2 to 5.
                        int textEntityCountAtCurrTimeline = textCountCurrTimeline + 1;
                        if (textEntityCountAtCurrTimeline == 2) {
                            AnalyticsEvents.logEvent(context, "EDITOR_ADD_TEXT_SAMETIME_2");
                        } else if (textEntityCountAtCurrTimeline == 3) {
                            AnalyticsEvents.logEvent(context, "EDITOR_ADD_TEXT_SAMETIME_3");
                        } else if (textEntityCountAtCurrTimeline == 4) {
                            AnalyticsEvents.logEvent(context, "EDITOR_ADD_TEXT_SAMETIME_4");
                        } else if (textEntityCountAtCurrTimeline == 5) {
                            AnalyticsEvents.logEvent(context, "EDITOR_ADD_TEXT_SAMETIME_5");
                        }
                    }
                    // resumeRender is called before the dialog opens and the preview button is
                    // shown.
                    player.resumeRender();
                    showAddTextDialog();
                    addTextButton.setEnabled(true);
                    previewButton.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }
    /**
     * Style buttons. Bold, italic and shadow toggle and rebuild the cell through updateTextTitle;
     * alignment sets 1, 2 or 3, rewrites effect bitmaps and sends message 13, returning early when
     * unchanged.
     */
    private class SettingClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            VideoEditorApplication.getInstance();
            // Ignore clicks that follow too quickly
            if (VideoEditorApplication.isFastDoubleClick())
                return;
            switch (v.getId()) {
                case R.id.iv_text_bold:
                    if (currentText != null) {
                        AnalyticsEvents.logEvent(context, "CLICK_CONFIGTEXT_FONT_SETTING_BOLD");
                        currentText.isBold = !currentText.isBold;
                        updateTextTitle(currentText.title);
                        if (currentText.isBold) {
                            boldButton.setImageDrawable(getResources().getDrawable(
                                    R.drawable.subtitle_btn_bold_press));
                        } else {
                            boldButton.setImageDrawable(getResources().getDrawable(
                                    R.drawable.subtitle_btn_bold));
                        }
                    }
                    break;
                case R.id.iv_text_skew:
                    if (currentText != null) {
                        AnalyticsEvents.logEvent(context, "CLICK_CONFIGTEXT_FONT_SETTING_ITALIC");
                        currentText.isSkew = !currentText.isSkew;
                        updateTextTitle(currentText.title);
                        if (currentText.isSkew) {
                            alignIcon.setImageDrawable(getResources().getDrawable(
                                    R.drawable.subtitle_btn_italic_press));
                        } else {
                            alignIcon.setImageDrawable(getResources().getDrawable(
                                    R.drawable.subtitle_btn_italic));
                        }
                    }
                    break;
                case R.id.iv_text_shadow:
                    if (currentText != null) {
                        AnalyticsEvents.logEvent(context, "CLICK_CONFIGTEXT_FONT_SETTING_SHADOW");
                        currentText.isShadow = !currentText.isShadow;
                        updateTextTitle(currentText.title);
                        if (currentText.isShadow) {
                            shadowButton.setImageDrawable(getResources().getDrawable(
                                    R.drawable.subtitle_btn_shadow_press));
                        } else {
                            shadowButton.setImageDrawable(getResources().getDrawable(
                                    R.drawable.subtitle_btn_shadow));
                        }
                    }
                    break;
                case R.id.iv_text_align_left:
                    if (currentText != null) {
                        if (currentText.subtitleTextAlign == 1) {
                            return;
                        }
                        AnalyticsEvents.logEvent(context, "CLICK_CONFIGTEXT_FONT_SETTING_LEFT");
                        currentText.subtitleTextAlign = 1;
                        if (currentText.effectMode == 1) {
                            BitmapUtils.writeSubtitleBitmap(currentText, glViewWidth);
                            subtitlePaths.add(currentText.subtitleTextPath);
                        }
                        Message message = new Message();
                        message.what = 13;
                        message.obj = currentText.effectMode;
                        handler.sendMessage(message);
                        updateAlignIcons(currentText.effectMode == 1, currentText.subtitleTextAlign);
                        copyTextValues(currentText);

                    }
                    break;
                case R.id.iv_text_align_center:
                    if (currentText != null) {
                        if (currentText.subtitleTextAlign == 2) {
                            return;
                        }
                        AnalyticsEvents.logEvent(context, "CLICK_CONFIGTEXT_FONT_SETTING_MIDDLE");
                        currentText.subtitleTextAlign = 2;
                        if (currentText.effectMode == 1) {
                            BitmapUtils.writeSubtitleBitmap(currentText, glViewWidth);
                            subtitlePaths.add(currentText.subtitleTextPath);
                        }
                        Message message = new Message();
                        message.what = 13;
                        message.obj = currentText.effectMode;
                        if (handler != null) {
                            handler.sendMessage(message);
                        }
                        updateAlignIcons(currentText.effectMode == 1, currentText.subtitleTextAlign);
                        copyTextValues(currentText);
                    }
                    break;
                case R.id.iv_text_align_right:
                    if (currentText != null) {
                        if (currentText.subtitleTextAlign == 3) {
                            return;
                        }
                        AnalyticsEvents.logEvent(context, "CLICK_CONFIGTEXT_FONT_SETTING_RGHT");
                        currentText.subtitleTextAlign = 3;
                        if (currentText.effectMode == 1) {
                            BitmapUtils.writeSubtitleBitmap(currentText, glViewWidth);
                            subtitlePaths.add(currentText.subtitleTextPath);
                        }
                        Message message = new Message();
                        message.what = 13;
                        message.obj = currentText.effectMode;
                        if (handler != null) {
                            handler.sendMessage(message);
                        }
                        updateAlignIcons(currentText.effectMode == 1, currentText.subtitleTextAlign);
                        copyTextValues(currentText);
                    }
                    break;
            }
        }
    }
        List<String> textList = new ArrayList<>();
        private boolean isDataLoaded = false;

        /**
         * Runs render events and update requests on the main thread: 0 end of playback, 3
         * progress, 8 load data, 13 and 25 refresh texts, 26 resync video. Every message is
         * ignored until both player objects exist.
         */
        private class PlaybackHandler extends Handler {

            @Override
            public void handleMessage(Message msg) {
                if(player == null || player2 == null) {
                    return;
                }
                switch (msg.what) {
                    // playback reached the end
                    case 0: {
                        // A subtitle preview rewinds to the text start, pauses and re-selects 250
                        // ms later if the timeline moved.
                        if (isPlayingSubtitle && currentText != null) {
                            isPlayingSubtitle = false;
                            player.resumeRender();
                            stopServices();
                            seekToTime(currentText.startTime);
                            final int startMsec = (int) (currentText.startTime * 1000.0F);
                            timeline.seekTo(startMsec, true);
                            timeText.setText(SystemUtility.getTimeMinSecFormt(startMsec));
                            if (handler != null) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (timeline.getMsecForTimeline() != startMsec) {
                                            timeline.seekTo(startMsec, false);
                                            updateTextControls(currentText);
                                        }
                                    }
                                }, 250L);
                            }
                        } else {
                            // An open drag session is closed at the end of playback: its segments
                            // join the path and the text ends 0.01 s before the project end.
                            if (isMoveDrag) {
                                Logger.info("isMoveDrag", isMoveDrag + "  \u662fisMoveDrag");
                                isMoveDrag = false;
                                puzzleView.setVisibility(View.GONE);
                                if (currentText.moveDragList.size() > 0) {
                                    currentText.moveDragList.add(currentMoveDrag);
                                } else {
                                    currentText.moveDragList.addAll(moveDragBuffer);
                                }
                                currentText.endTime = player2.getMediaData().getTotalDuration() - 0.01F;
                                currentText.gVideoEndTime = (int) (currentText.endTime * 1000.0F);
                                puzzleView.invalidate();
                                PuzzleItem item = puzzleView.getTokenList().getActiveCell();
                                if (item != null) {
                                    item.setOffset(currentText.gVideoStartTime, currentText.gVideoEndTime);
                                }
                                ToastManager.showResource(com.nex.screenrecorder.videorecorder.videoeditor.R.string.move_drag_video_play_stop);
                                moveDragBuffer = null;
                                currentMoveDrag = null;
                            }
                            // Audio services rewind to 0, the play state resets and the text at 0
                            // is selected in edit mode, or no cell is shown.
                            if (audioClipService != null) {
                                audioClipService.seekAudio2(0, false);
                            }
                            if (voiceClipService != null) {
                                voiceClipService.seekAudio(0, false);
                            }
                            if (soundService != null) {
                                soundService.seekAudio(0, false);
                            }
                            isPlayingSubtitle = false;
                            player.resetPlayState();
                            puzzleView.setVisibility(View.VISIBLE);
                            currentText = timeline.decodeFrameBitmap(0);
                            if (currentText != null) {
                                puzzleView.getTokenList().selectCellAt(0, currentText.TextId);
                                setEditMode(true);
                                hasSelectedText = true;
                                puzzleView.setIsDrawShow(true);
                            } else {
                                puzzleView.setIsDrawShowAll(false);
                            }
                            timeline.dragSelect = false;
                            timeline.setCurTextEntity(currentText);
                            updateTextControls(currentText);
                        }
                        break;
                    }
                    // playback progress
                    case 3: {
                        Bundle data = msg.getData();
                        float total_time = data.getFloat("total_time");
                        float cur_time = data.getFloat("cur_time");
                        // Times arrive in seconds. The shown time is the current ms, except when
                        // it is exactly 1 ms short of the total, which shows the total: total
                        // 10.000 and current 9.999 show 10000.
                        int render_time = (int) (cur_time * 1000);
                        int render_time2 = (int) (total_time * 1000);
                        if(render_time != render_time2 -1) {
                            render_time2 = render_time;
                        }
                        // Audio services get the timeline ms plus timeOffset; the audio clip
                        // service also gets the shown time.
                        int msecForTimeline = timeline.getMsecForTimeline();
                        if (audioClipService != null) {
                            audioClipService.setCurrentTime(timeOffset + msecForTimeline);
                            audioClipService.setTimeline(player2, timeOffset + render_time2);
                        }
                        if (voiceClipService != null) {
                            voiceClipService.setRenderTime(timeOffset + msecForTimeline);
                        }
                        if (soundService != null) {
                            soundService.setRenderTime(msecForTimeline + timeOffset);
                        }
                        timeText.setText("" + SystemUtility.getTimeMinSecFormt(render_time2));
                        Logger.info("ConfigTextActivity", "================>"+cur_time+"--->"+ render_time2);
                        // At time 0 paused services stop, the timeline resets and the video is
                        // realigned.
                        if (cur_time == 0) {
                            if (!player.isRenderActive()) {
                                if (voiceClipService != null) {
                                    voiceClipService.stopPlay();
                                }
                                if (audioClipService != null) {
                                    audioClipService.stopPlayback();
                                }
                                if (soundService != null) {
                                    soundService.stopPlay();
                                }
                            }
                            timeline.seekTo(0,false);
                            timeText.setText(SystemUtility.getTimeMinSecFormt(0));
                            if (player.isRenderActive()) {
                                previewButton.setVisibility(View.GONE);
                            } else {
                                previewButton.setVisibility(View.VISIBLE);
                            }
                            seekPreviewToTime(cur_time);
                        } else {
                            if (player.isRenderActive()) {
                                Logger.info("myView.isPlaying()", "myView.isPlaying()    is" );
                                // A subtitle preview ends 100 ms before the text's ms end:
                                // playback pauses, services stop and the preview returns to the
                                // text start.
                                if(isPlayingSubtitle && currentText != null &&
                                        cur_time * 1000 >= (currentText.gVideoEndTime - 100)) {
                                    Logger.info("myView.isPlaying()", "myView.isPlaying()   no" );
                                    isPlayingSubtitle  =false;
                                    player.resumeRender();
                                    stopServices();
                                    hasSelectedText = true;
                                    currentText.subtitleIsFadeShow = 1;
                                    seekToTime(currentText.startTime);
                                    timeline.seekTo((int) (currentText.startTime * 1000),false);
                                    System.out.println(currentText.startTime
                                            + " ================>SubtitleByStyle");

                                    System.out.println(player.getRenderTime() + " ================>SubtitleByStyle");
                                    puzzleView.setVisibility(View.VISIBLE);
                                    puzzleView.setIsDrawShow(true);
                                    timeText.setText(""
                                            + SystemUtility.getTimeMinSecFormt((int) (currentText.startTime * 1000)));
                                    updateTextControls(currentText);
                                } else {
                                    Logger.info("myView.isPlaying()", "myView.isPlaying()  isyes ");
                                    // While recording, the ms end is set to the current time once
                                    // playback is within 250 ms of it.
                                    if(isMoveDrag && currentText != null) {
                                        if((cur_time + 0.25f) * 1000 > currentText.gVideoEndTime) {
                                            currentText.gVideoEndTime = render_time;
                                        }
                                    }
                                    timeline.seekTo(render_time2,false);
                                    Logger.info("render_time11", render_time2 + "  render_time");

                                    timeText.setText("" + SystemUtility.getTimeMinSecFormt(render_time2));
                                }
                            }
                        }
                        // Outside subtitle previews, a move from a video clip to an image stops
                        // playback and resets the video path; image to image resets the path.
                        if(!isPlayingSubtitle) {
                            int currentIndex = Integer.valueOf(player2.getClipIndexByTime(cur_time));
                            if (currentIndex2 != currentIndex) {
                                ArrayList<ClipEntity> mediaClipList = player2.getMediaData().getClipList();
                                if (mediaClipList != null) {
                                    if (currentIndex2 >= 0 && (mediaClipList.size() - 1) >= currentIndex2 &&
                                            currentIndex >= 0 && (mediaClipList.size() - 1) >= currentIndex) {
                                        ClipEntity mediaClip2 = mediaClipList.get(currentIndex2);
                                        ClipEntity mediaClip = mediaClipList.get(currentIndex);

                                        if(mediaClip2.type == MediaType.Video && mediaClip.type == MediaType.Image) {
                                            player.stopPlayback();
                                            player.resetVideoPath();
                                        } else if(mediaClip2.type == MediaType.Image && mediaClip.type == MediaType.Image) {
                                            player.resetVideoPath();
                                        }
                                    }
                                    currentIndex2 = currentIndex;
                                }
                            }
                        }
                        break;
                    }
                    // Loads the database into player2, refreshes it and sets the render start time
                    // to 1, only once the first focus set bindingPending.
                    case 8: {
                        if (bindingPending) {
                            player2.setMediaDatabase(mediaDatabase);
                            player2.refreshData(true, 0);
                            player.setRenderStartTime(1);
                        }
                        break;
                    }
                    // isPaused guards against reentry. Type 1 reloads subtitle data and, during a
                    // subtitle preview, starts playback, resumes services and hides the overlay;
                    // other types reload text entities.
                    case 13: {
                        if(colorThread != null) {
                            colorThread = null;
                        }

                        if(!isPaused && player2 != null) {
                            int type = (Integer) msg.obj;
                            isPaused = true;
                            if (type == 1) {
                                player2.updateSubtitleData(mediaDatabase);
                                if(isPlayingSubtitle) {
                                    player.togglePlay();
                                    resumeServices();
                                    puzzleView.setVisibility(View.GONE);
                                    puzzleView.setIsDrawShow(false);
                                }
                            } else {
                                player2.updateTextEntities(mediaDatabase);
                            }
                            isPaused = false;
                        }
                        break;
                    }
                    // Like 13 but without the reentry check or playback.
                    case 25: {
                        if(player2 != null) {
                            isPaused = true;
                            int type = (Integer) msg.obj;
                            if(type == 1) {
                                player2.updateSubtitleData(mediaDatabase);
                            } else {
                                player2.updateTextEntities(mediaDatabase);
                            }
                            isPaused = false;
                        }
                        break;
                    }
                    // Realigns the video with the current render time.
                    case 26: {
                        msg.getData().getBoolean("state");
                        seekPreviewToTime(player.getRenderTime());
                        break;
                    }
                }
            }

        }

    /**
     * Posted with a delay as a Runnable, so run executes on the handler's thread. It shows the
     * overlay, reapplies the current text's matrix and, for an effect text edited at another
     * preview size, sends message 13 and reselects 500 ms later through onSeekRequested(false,
     * ...).
     */
    static class RenderTimeRunnable extends Thread {

        final ConfigTextActivity activity;
        private final float seekTime;

        RenderTimeRunnable(ConfigTextActivity activity, float seekTime) {
            this.activity = activity;
            this.seekTime = seekTime;
        }

        @Override
        public void run() {
            this.activity.puzzleView.setVisibility(View.VISIBLE);
            this.activity.puzzleView.setIsDrawShow(true);
            if (this.activity.currentText == null) {
                return;
            }
            boolean isEffectFlg = (this.activity.currentText.textModifyViewWidth != ConfigTextActivity.glViewWidth
                    || this.activity.currentText.textModifyViewHeight != ConfigTextActivity.glViewHeight);
            if (isEffectFlg && this.activity.currentText.effectMode == 1) {
                Message message = new Message();
                message.obj = this.activity.currentText.effectMode;
                message.what = 13;
                if (this.activity.handler != null) {
                    this.activity.handler.sendMessage(message);
                }
            }

            // When sizes differ, the first applyFreeCellMatrix rescales and records the new size,
            // so the second sees scale 1 and only repositions.
            if ((this.activity.currentText.textModifyViewWidth != ConfigTextActivity.glViewWidth)
                    || (this.activity.currentText.textModifyViewHeight != ConfigTextActivity.glViewHeight)) {
                this.activity.applyFreeCellMatrix(false);
            }

            this.activity.applyFreeCellMatrix(false);
            if (isEffectFlg && this.activity.currentText.effectMode == 1) {
                if (this.activity.handler != null) {
                    this.activity.handler.postDelayed(new Thread() {
                        @Override
                        public void run() {
                            activity.onSeekRequested(false, seekTime);
                        }
                    }, 500L);
                }
            }

        }
    }
}
