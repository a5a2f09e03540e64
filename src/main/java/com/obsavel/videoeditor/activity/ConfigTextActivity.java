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
import com.obsavel.videoeditor.TextStyleConfig;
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
import com.obsavel.videoeditor.util.ClickUtil;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.SerializeUtil;
import com.obsavel.videoeditor.view.RobotoBoldButton;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;

import gfx.text.util.TextMeasureUtil;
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

/**
 * Editor screen for adding and editing text overlays of a project.
 */
public class ConfigTextActivity extends BaseActivity implements TextTimelineView.TextTimelineListener,
        MaterialDownloadListener {
    private static int screenWidth;
    private static int screenHeight;
    public static boolean isRtlLanguage;
    public static boolean hasSelectedText;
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
    private ArrayList<TextEntity> textEntities;
    private boolean isExporting;
    private RelativeLayout rootLayout;
    private FrameLayout previewContainer;
    private float touchStartX;
    private RenderView player;
    private float touchStartY;
    private EditorDataManager player2;
    private boolean isDragging;
    Handler handler;
    private boolean isTextMoved;
    private ConfigTextActivity activity;
    private PuzzleItem selectedPuzzleItem;
    FreePuzzleView puzzleView;
    private Button leftButton;
    private Button rightButton;
    private boolean isPuzzleViewReady;
    private RobotoBoldButton applyButton;
    private RecyclerView colorRecyclerView;
    private SimpleInfAdapter styleAdapter;
    private ColorPickerSeekBar colorSeekBar;
    private ColorPickerOvalView colorPanel;
    private float textRotation;
    private Thread loadThread;
    private DisplayMetrics displayMetrics;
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
    Messenger messenger;
    private MediaClip headerClip;
    private MediaClip tailClip;
    private Handler delayHandler;
    private boolean isDownloading;
    private boolean isColorTab;
    private boolean isStyleTab;
    List<View> pageViews;
    private int[] textStyleValues;
    RadioGroup tabGroup;
    ViewPager viewPager;
    private Toolbar toolbar;
    private MediaDatabase mediaDatabase;
    private FrameLayout bottomLayout;
    private List<String> fontIds;
    private Button previewButton;
    private RecyclerView fontRecyclerView;
    int currentIndex2 = -1;
    float currentTime = 0.0F;
    List<String> subtitlePaths = new ArrayList<>();
    int exportTag = 0;
    boolean wasPlaying = false;
    ArrayList<String> materialIds = new ArrayList<>();
    int fallbackHeight = 0;
    int fallbackWidth = 0;
    boolean firstWindowFocus = true;
    private AudioClipService audioService = null;
    private VoiceClipService voiceService = null;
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
    private String[] fontNames = {"AA_NORMAL", "CYILLIC_FONT_LOBSTER", "IMPACT", "POINTY", "HELVETICA_NEUE_LT_PRO_BD",
            "UN_FINISHED", "FUTURA_MD_BT", "DIDOT", "BIRTH_OF_A_HERO", "HELVETICA_INSERAT_LT"};
    private float startPosition = 0.0F;
    private int startIndex = 0;
    private boolean isFirstShow = true;
    private boolean tipAllowed = false;
    private int alignType = 0;
    private Boolean isModified = false;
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
    private boolean isMoveDrag = false;
    private FxMoveDragEntity currentMoveDrag = null;
    private List<FxMoveDragEntity> moveDragList = null;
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
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            audioService = ((AudioClipService.LocalBinder) binder).getService();
            if (audioService != null) {
                audioService.setMusicType(mediaDatabase.f_music, mediaDatabase.f_music);
                audioService.setSoundList(mediaDatabase.getSoundList());
                audioService.startPlay();
                audioService.setPlayer(player);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioService = null;
        }
    };
    private ServiceConnection voiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            voiceService = ((VoiceClipService.LocalBinder) binder).getService();
            if (voiceService != null) {
                voiceService.setMusicType(mediaDatabase.f_music, mediaDatabase.f_music);
                voiceService.setVoiceList(mediaDatabase.getVoiceList());
                voiceService.seekTo((int) (player.getRenderTime() * 1000.0F) + timeOffset, player.isPlaying());
                voiceService.startPlay();
                voiceService.setPlayer(player);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            voiceService = null;
        }
    };
    private ServiceConnection soundConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            soundService = ((FxSoundService.LocalBinder) binder).getService();
            if (soundService != null) {
                soundService.setFxSoundList(mediaDatabase.getFxSoundEntityList());
                if (player != null) {
                    soundService.seekTo((int) (player.getRenderTime() * 1000.0F));
                }
                soundService.startPlay();
                soundService.setPlayer(player);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            soundService = null;
        }
    };
    private boolean bindingPending = false;
    private float moveStartX = 0.0F;
    private float moveStartY = 0.0F;
    private boolean isBold = false;
    private boolean isEditing = false;
    private boolean isEditing2 = false;
    private int alpha = 255;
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Logger.i("ConfigTextActivity", "kpt onActivityResult>> resultCode:" + resultCode);
    }

    @Override
    public void onBackPressed() {
        if (editorType != null && editorType.equals("gif_video_activity")) {
            if (player != null) {
                player.stop();
                player.release();
            }
            rootLayout.removeAllViews();
            releaseAndExit();
        } else if (editorType != null && editorType.equals("gif_photo_activity")) {
            exitGifPhotoEditor();
        } else if (isModified) {
            showSaveDialog();
        } else {
            finishEditing(false);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        activity = this;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        isRtlLanguage = false;
        VideoEditorApplication.currentLanguage = DeviceUtil.getLanguageCode(activity);
        if (VideoEditorApplication.currentLanguage.startsWith("ar-")
                || VideoEditorApplication.currentLanguage.startsWith("fa-")) {
            isRtlLanguage = true;
        }
        setContentView(com.nex.screenrecorder.videorecorder.videoeditor.R.layout.activity_conf_text);
        Intent intent = getIntent();
        mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
        glViewWidth = intent.getIntExtra("glWidthEditor", screenWidth);
        glViewHeight = intent.getIntExtra("glHeightEditor", screenHeight);
        startPosition = intent.getFloatExtra("editorRenderTime", 0.0F);
        startIndex = intent.getIntExtra("editorClipIndex", 0);
        editorType = intent.getStringExtra("editor_type");
        // Appended clips at either end of the list are kept aside and not edited here
        ArrayList<MediaClip> clipArray = mediaDatabase.getClipArray();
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
                startPosition = 0.0F;
                timeOffset = headerClip.duration;
            } else {
                headerClip = null;
            }
        }
        if (clipArray.size() > 0 && startIndex >= clipArray.size()) {
            startIndex = lastIndex;
            startPosition = (mediaDatabase.getTotalDuration() - 100) / 1000.0F;
        }
        textStyleValues = new int[TextStyleConfig.STYLES.length];
        new Thread() {
            @Override
            public void run() {
                textEntities = new ArrayList<>();
                if (mediaDatabase.getTextList() != null) {
                    textEntities.addAll(SerializeUtil.deepCopyList(mediaDatabase.getTextList()));
                }
            }
        }.start();
        initViews();
        initHandlers();
        initToolbar();
        initTextPanel();
        initColorPanel();
        getResources().getInteger(com.nex.screenrecorder.videorecorder.videoeditor.R.integer.popup_delay_time);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater()
                .inflate(com.nex.screenrecorder.videorecorder.videoeditor.R.menu.menu_config_editor_activity, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        if (timeline != null) {
            timeline.release();
        }
        if (puzzleView != null) {
            puzzleView.release();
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
                    finishEditing(true);
                    return true;
                }
            }
            if (!ClickUtil.getInstance().isFastClick(item.getActionView(), 1000L)) {
                saveGifResult(true);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        tipAllowed = false;
        AnalyticsEvents.onPause(this);
        if (player != null && player.isPlaying()) {
            wasPlaying = true;
            player.pause();
            player.pauseAudio();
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

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsEvents.onResume(this);
        VideoEditorApplication.getInstance().currentActivity = this;
        if (player != null) {
            player.setActive(true);
        }
        if (wasPlaying) {
            wasPlaying = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    player.play();
                    resumeServices();
                    previewButton.setVisibility(View.GONE);
                }
            }, 800L);
        }
        if (!skipRefreshOnResume) {
            updateMaterialList();
        }
        skipRefreshOnResume = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.i("ConfigTextActivity", "ConfigTextActivity stopped");
        if (player != null) {
            player.setActive(false);
            if (true == FxConfig.renderThreadEnabled && player.getRenderer() != null) {
                HLRenderThread.release();
            }
        }
    }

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

    private void initTextPuzzleView() {
        if (puzzleView.centerX == 0 && puzzleView.centerY == 0) {
            Logger.d("kpt2", "initTextFreePuzzleView centerX:" + puzzleView.centerX + "  | centerY:"
                    + puzzleView.centerY);
            Logger.d("kpt2", "initTextFreePuzzleView centerTmpX:" + FreePuzzleView.centerTmpX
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
                if (borderArray[0] != 0 || borderArray[1] != 0) {
                    int[] textBorder = TextMeasureUtil.measureText(textEntity.title, defaultTextSize,
                            textEntity.font_type);
                    textEntity.setBorder(new int[]{0, 0, textBorder[0], textBorder[1]});
                }
                PuzzleItem puzzleItem = puzzleView.addTextAt(textEntity.title, textEntity.border, 0,
                        textEntity.effectMode, textEntity.offset_x, textEntity.offset_y);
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
                if (rotateInit != 0.0F) {
                    puzzleItem.rotation = rotateInit;
                    puzzleItem.active = false;
                }
                Matrix matrix = new Matrix();
                matrix.setValues(textEntity.matrix_value);
                puzzleItem.setMatrix(matrix);
                if (textEntity.sort > -1) {
                    copyTextValues(textEntity);
                }
            }
            float renderTime = player.getRenderTime();
            currentText = findTextEntityForTime(renderTime);
            if (currentText != null) {
                currentText.subtitleIsFadeShow = 1;
                hasSelectedText = true;
                if (currentText.matrix_value == null) {
                    puzzleView.setIsDrawShow(true);
                    bindTextEntity();
                } else {
                    puzzleView.getTokenList().selectToken(0, currentText.TextId);
                    if (handler != null) {
                        handler.postDelayed(new RenderTimeRunnable(this, renderTime), 250L);
                    }
                }
                copyTextValues(currentText);
            }
        }
        updateTextControls(currentText);
    }
}
