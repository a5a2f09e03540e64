package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import com.facebook.CallbackManager;
import com.facebook.share.widget.ShareDialog;
import com.nex.screenrecorder.videorecorder.videoeditor.R;
import app.render.RenderView;
import com.obsavel.videoeditor.EditorDataManager;
import com.obsavel.videoeditor.adapter.EditAdvanceAdapter;
import com.obsavel.videoeditor.adapter.ThemeFilterAdapter;
import com.obsavel.videoeditor.common.ExportNotifier;
import com.obsavel.videoeditor.entity.PositionEntity;
import com.obsavel.videoeditor.message.EventListener;
import com.obsavel.videoeditor.message.EventMessage;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.MSeekbarNew;
import com.obsavel.videoeditor.tool.ProgressWheelDialog;
import com.obsavel.videoeditor.view.HorizontalListView;
import com.obsavel.videoeditor.view.panel.EditPanel;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import com.obsavel.videoeditor.VideoCreator;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.EditorAdapter;
import com.obsavel.videoeditor.bean.ExportNotifyBean;
import com.obsavel.videoeditor.common.FileManager;
import com.obsavel.videoeditor.common.FxManager;
import com.obsavel.videoeditor.entity.ClipEntity;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.util.ConfigUtil;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaType;
import hl.productor.fxlib.VideoEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import org.melvetor.danmaku.helper.SystemUtility;
import com.obsavel.videoeditor.sort.ClipSortHelper;
import com.obsavel.videoeditor.tool.ToastManager;
import engine.media.core.MediaEngine;
import org.dradelor.videoeditor.database.SoundEntity;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import com.obsavel.videoeditor.UserPrefs;
import com.obsavel.videoeditor.tool.AdaptiveDialog;
import com.obsavel.videoeditor.tool.Prefs;
import com.obsavel.videoeditor.util.SystemRuntimeInfo;
import com.obsavel.videoeditor.util.DeviceUtil2;
import com.obsavel.videoeditor.util.DialogUtils;
import com.obsavel.videoeditor.windowmanager.FloatWindowManager;
import app.draft.DraftEntity;
import hl.productor.fxlib.HLRenderThread;
import java.io.File;
import java.io.Serializable;
import org.dradelor.videoeditor.database.FxTitleEntity;
import android.graphics.BitmapFactory;
import android.widget.CompoundButton;
import androidx.appcompat.widget.SwitchCompat;
import com.obsavel.videoeditor.util.AnalyticsUtil;
import com.obsavel.videoeditor.util.EaseUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.VideoEditData;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import com.obsavel.videoeditor.message.EventCenter;
import android.widget.AdapterView;
import com.obsavel.videoeditor.adapter.BgSelectAdapter;
import com.obsavel.videoeditor.entity.TextMaterial;
import com.obsavel.videoeditor.imageutil.BitmapUtils;
import com.obsavel.videoeditor.bean.MediaClipBean;
import org.melvetor.danmaku.player.VideoMuxer;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.EditText;
import com.obsavel.videoeditor.entity.FxThemeU3DEntity;
import com.obsavel.videoeditor.entity.SimpleInf;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.materialdownload.ServiceUtils;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import androidx.core.content.ContextCompat;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.obsavel.videoeditor.tool.ToastUtils;
import com.obsavel.videoeditor.tool.TipsPopupHelper;
import android.view.Gravity;
import android.view.Window;
import android.graphics.Color;
import com.obsavel.videoeditor.entity.FxFilterEntity;
import org.dradelor.videoeditor.database.FxTransEntityNew;

public class EditorActivity extends BaseActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener, MaterialDownloadListener, View.OnClickListener {

	// Refreshes the theme adapters for event types 6 to 9.
	private class PlaybackEventHandler implements EventListener {

		@Override
		public void onMessage(EventMessage event) {
			switch (event.getId()) {
				case 6:
				case 7:
				case 8:
				case 9:
					EditorActivity.this.refreshThemeAdapters();
					break;
				default:
					break;
			}
		}
	}
	public static int screenWidth;
	public static int screenHeight;
	public static EditorActivity instance;
	public static Bitmap cachedPreviewBitmap;
	public static int[] iconResIds = {R.drawable.icon_music_local, R.drawable.icon_effect_none};
	public static int[] labelResIds = {R.string.music_preload_loacal, R.string.effectnone};
	public static String[] emptyStringPair = {"", ""};
	public static String[] transitionNames = {"OUTPUT_TRANS_NONE", "OUTPUT_TRANS_CLOCK", "OUTPUT_TRANS_IRIS_INOUT", "OUTPUT_TRANS_DISSOLUTION", "OUTPUT_TRANS_SHUTTERS", "OUTPUT_TRANS_DISSOLVE", "OUTPUT_TRANS_REDUCE", "OUTPUT_TRANS_RIGHT", "OUTPUT_TRANS_WHITE", "OUTPUT_TRANS_BLACK"};
	public static int[] toolIconResIds = {R.mipmap.new1_edit_duration, R.mipmap.new1_edit_text, R.mipmap.new1_edit_music, R.mipmap.new1_edit_slowmotion, R.mipmap.new1_aspectratio, R.mipmap.new1_edit_rotate};
	public static int[] toolLabelResIds = {R.string.quick_trim_title, R.string.toolbox_text, R.string.voice_info11, R.string.editor_clip_ff, R.string.video_setting_ratio, R.string.editor_rotate};
	public static final String[] advanceClickTags = {"CLICK_ADVACNE_EDIT", "CLICK_ADVACNE_TEXT", "CLICK_ADVACNE_MUSIC_BASIC", "CLICK_ADVACNE_SPEED", "CLICK_ADVANCE_RESOLUTION", "CLICK_ADVANCE_ROTATE"};
	public static Intent pendingIntent = null;
	public static int glViewWidth = 0;
	public static int glViewHeight = 0;
	public static boolean autoFxPending = true;
	private RelativeLayout bottomLayoutContainer;
	private Button actionButton;
	private LinearLayout bottomTabLayout;
	private LinearLayout bottomLayoutItem;
	private RadioButton clipRadio;
	private RelativeLayout bottomItemLayout2;
	private RadioButton clipRadioSecondary;
	private int layoutHeight;
	private TextView soundNameText;
	private RadioButton presetMusicToggle;
	private RelativeLayout topLayout;
	private TextView soundDurationText;
	private RadioButton editToggle;
	private RadioGroup modeGroup;
	private LinearLayout effectButton;
	private RadioButton radioOptionOne;
	private ImageView navIndicator;
	private LinearLayout replaceMusicLayout;
	private RadioButton radioOptionThree;
	private TextView musicNameText;
	private RadioButton radioOptionFive;
	private RadioGroup modeRadioGroup;
	private RadioButton radioOptionNine;
	private ImageView playButtonIcon;
	private TextView musicDurationText;
	private RadioButton radioOptionEight;
	private RelativeLayout containerLayout;
	private LinearLayout addMusicLayout;
	private Toolbar toolbar;
	private LinearLayout bottomPanel;
	private LinearLayout addMusicLayout2;
	private LinearLayout alphaPanel;
	private LinearLayout secondaryStickerLayout;
	private LinearLayout bottomLayout;
	private LinearLayout backgroundPanel;
	private RelativeLayout glViewContainer;
	private LinearLayout exportPanel;
	private EditPanel editPanel;
	private boolean isPlaying;
	private RelativeLayout bottomBar;
	private HorizontalListView themeListView;
	private MSeekbarNew timelineSeekBar;
	private ThemeFilterAdapter themeAdapter;
	private RelativeLayout musicDeleteLayout;
	private TextView currentTimeText;
	private HorizontalListView effectList;
	private TextView durationText;
	private EditAdvanceAdapter musicAdapter;
	private LinearLayout controlBar;
	private Button btnSave;
	private String currentMusicPath;
	private Button btnBack;
	private String currentMusicName;
	private View coverView;
	private Button playButton;
	private PlaybackEventHandler eventHandler;
	private Button nextButton;
	private boolean isSeeking;
	private boolean isPaused;
	private long lastClickTime;
	private Handler handler;
	private boolean isExportClicked;
    private boolean isFirstLoad = false;
	private HorizontalListView bottomListView;
	public Context context;
	private ThemeFilterAdapter themeItemAdapter;
	private ThemeFilterAdapter secondaryThemeAdapter;
	private int surfaceWidth;
	private Button confirmButton;
	private PopupWindow popupWindow;
	private int surfaceHeight;
    private boolean isGlSizeSet = false;
	private int previewWidth;
	private boolean isFlagged;
	private int previewHeight;
	int glWidth;
	int glHeight;
	private HorizontalListView stickerListView;
	private ThemeFilterAdapter themeItemAdapter2;
	private HorizontalListView themeItemListView;
	private HorizontalListView effectItemListView;
	private LinearLayout effectPanel;
	private HorizontalListView musicListView;
	private TextView speedText;
	private HorizontalListView soundListView;
	private TextView speedValueText;
	private PositionEntity positionEntity;
	private RelativeLayout.LayoutParams glViewLayoutParams;
	private SeekBar volumeSeekBar;
	private RelativeLayout bottomLayout3;
	private ProgressWheelDialog progressDialog;
    boolean isOperatingZoneClip = false;
	private LinearLayout bottomBarLayout;
	private TextView titleText;
	private CallbackManager callbackManager;
	private ShareDialog shareDialog;
	boolean isResumed;
	private RelativeLayout deleteMusicLayout;
	private int musicStartTime;
	private SeekBar speedSeekBar;
	public boolean isBusy = false;
	int exportState = 0;
    float offsetValue = 0;
	boolean initialized = false;
    private int totalTransDuration;
	int seekPosition = 0;
	int selectedClipIndex = -1;
	Dialog dialog = null;
	SeekBar dialogSeekBar = null;
	TextView dialogText = null;
	boolean isDialogShown = false;
	boolean isTouching = false;
	boolean isMoving = false;
	private int playState = 0;
	boolean isPlayCompleted = false;
	boolean isNeedRefresh = false;
	private AudioClipService audioClipService = null;
	private VoiceClipService voiceClipService = null;
	private FxSoundService fxSoundService = null;
	private int selectedTab = 0;
	private RenderView player = null;
	private int clipIndex = 0;
	private boolean isFirstPlay = true;
	private float glScale = 0.0F;
	private int selectedMusicIndex = -1;
	private String[] musicClickTags = {"CLICK_EDITOR_SCREEN_MUSIC_LOCAL", "CLICK_EDITOR_SCREEN_MUSIC_NONE", "CLICK_EDITOR_SCREEN_MUSIC_HOLIDAY", "CLICK_EDITOR_SCREEN_MUSIC_SMILE", "CLICK_EDITOR_SCREEN_MUSIC_HAPPY", "CLICK_EDITOR_SCREEN_MUSIC_REMEMBER", "CLICK_EDITOR_SCREEN_MUSIC_PARTY", "CLICK_EDITOR_SCREEN_MUSIC_LOVE"};
	private EditorDataManager editorDataManager = null;
	private MediaDatabase mediaDatabase = null;
	private MediaClip mediaClip = null;
	private int editorClipIndex = 0;
	private String loadFlag = "false";
	private PowerManager.WakeLock wakeLock = null;
	private float touchDownX = 0.0F;
	private float touchDownY = 0.0F;
	private float touchMoveX = 0.0F;
	private int selectedEffectIndex = -1;
	private boolean isThemeChanged = false;
	private boolean isMusicChanged = false;
	private String editorType = "";
	private int renderTime = 0;
	private boolean isVoiceChanged = false;
	private boolean isFxChanged = false;
	private ExportNotifier exportNotifier = null;
	private int themeId = 0;
	private boolean isRotated = false;
	private int selectedThemeIndex = -1;
	private boolean isRatioChanged = false;
	private boolean isSpeedChanged = false;
	private boolean isTextChanged = false;
	private int maxDuration = 0;
	private int trimStartTime = 0;
	private int trimEndTime = 0;
	private float lastTouchX = 0.0F;
	private float lastTouchY = 0.0F;
	private boolean isDragging = false;
	private boolean isZooming = false;
	private boolean isScrolling = false;
	private boolean isEditing = false;
	// Binds the audio clip service and starts it with the project's sound list.
	private ServiceConnection audioServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			EditorActivity.this.audioClipService = ((AudioClipService.AudioClipBinder) service).getService();
			if (EditorActivity.this.audioClipService != null) {
				EditorActivity.this.audioClipService.setSoundClips(EditorActivity.this.mediaDatabase.getSoundList());
				if (EditorActivity.this.player != null) {
					EditorActivity.this.audioClipService.setCurrentTime((int) (EditorActivity.this.player.getRenderTime() * 1000.0F));
				}
				EditorActivity.this.audioClipService.setView(EditorActivity.this.player);
				EditorActivity.this.audioClipService.startPlayback();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			EditorActivity.this.audioClipService = null;
		}
	};
	// Binds the voice clip service and starts it with the project's voice list.
	private ServiceConnection voiceServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			EditorActivity.this.voiceClipService = ((VoiceClipService.VoiceClipBinder) service).getService();
			if (EditorActivity.this.voiceClipService != null) {
				EditorActivity.this.voiceClipService.setVolume(EditorActivity.this.mediaDatabase.f_music, EditorActivity.this.mediaDatabase.f_music);
				EditorActivity.this.voiceClipService.setClips(EditorActivity.this.mediaDatabase.getVoiceList());
				if (EditorActivity.this.player != null) {
					EditorActivity.this.voiceClipService.setRenderTime((int) (EditorActivity.this.player.getRenderTime() * 1000.0F));
				}
				EditorActivity.this.voiceClipService.setRenderView(EditorActivity.this.player);
				EditorActivity.this.voiceClipService.startPlay();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			EditorActivity.this.voiceClipService = null;
		}
	};
	// Binds the sound effect service and starts it with the project's sound effect list.
	private ServiceConnection fxSoundServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			EditorActivity.this.fxSoundService = ((FxSoundService.FxSoundBinder) service).getService();
			if (EditorActivity.this.fxSoundService != null) {
				EditorActivity.this.fxSoundService.setClips(EditorActivity.this.mediaDatabase.getFxSoundEntityList());
				if (EditorActivity.this.player != null) {
					EditorActivity.this.fxSoundService.setRenderTime((int) (EditorActivity.this.player.getRenderTime() * 1000.0F));
				}
				EditorActivity.this.fxSoundService.setRenderView(EditorActivity.this.player);
				EditorActivity.this.fxSoundService.startPlay();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			EditorActivity.this.fxSoundService = null;
		}
	};
	private boolean isServiceBound = false;
	private boolean isBackPressed = false;
    private int currentPosition = 0;
    private String editorMode;
    private boolean fullscreenStarted;
    private boolean hasPendingDuration;
    private boolean previewStarted;
    private boolean isTrimming;
    private boolean isShowingTooltip;
    private ThemeFilterAdapter soundAdapter;
    private TextView musicVolumeText;
    private ProgressWheelDialog fxThemeHelper;
    private int clipCount;
    private SeekBar durationSeekBar;
    int pendingCount = 0;
    Dialog exportDialog = null;
    SeekBar exportProgressBar = null;
    TextView exportProgressText = null;
    boolean exportCompleted = false;
    boolean isExporting = false;
    private int modeIndex = 0;
    boolean hasSpecialEffect = false;
    boolean hasUserSelectedTheme = false;
    private int currentFxIndex = 0;
    private boolean autoPlayEnabled = true;
    private EditorDataManager mediaController = null;
    private MediaClip currentClip = null;
    private float currentTime = 0;
    private float lastPreparedTime = 0;
    private float totalDuration = 0;
    private int currentClipIndex2 = -1;
    private String clipPathBuffer = "";
    private int exportOrdinal = 0;
    private boolean fullscreenLocked = false;
    private ExportNotifier notifier = null;
    private boolean selectionFlag = false;
    private boolean isPendingSeek = false;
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
                    mediaController.updateClipData(mediaDatabase);
                    player.refreshRender();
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
                    if (VideoCreator.getExportMode() != 4) {
                        showExportDialog2();
                    }
                    if (VideoCreator.getExportMode() == 4) {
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
                    } else if (VideoCreator.getExportMode() == 0) {
                        if (player != null) {
                            player.fixMuteState();
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ConfigUtil.getInstance().onExportStart(player.getMediaDatabase(), 2);
                                VideoCreator.exportMain(VideoEditorApplication.getInstance(),
                                        FileManager.getDefaultAppDir(),
                                        FileManager.getEncodeVideoPath(),
                                        100, clipPathBuffer);
                            }
                        }).start();

                    } else if (VideoCreator.getExportMode() == 3) {
                        if (player != null) {
                            player.fixMuteState();
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ConfigUtil.getInstance().onExportStart(player.getMediaDatabase(), 1);
                                player.beginOutput(clipIndex, player
                                        .getRenderView().getWidth(), player
                                        .getRenderView().getHeight());
                            }
                        }).start();

                    } else if (VideoCreator.getExportMode() == 2) {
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
                                        i.putExtra("path", VideoCreator.outputPath);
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
                                        RenderView.exportStarted = false;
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
                                ConfigUtil.getInstance().onExportStart(player.getMediaDatabase(), 3);
                                String exportPathOrigin = FileManager.getDefaultAppDir();
                                VideoCreator.outputPath = exportPathOrigin + FileManager.buildExportFileName(EditorActivity.this, ".mp4", clipPathBuffer);
                                if (FileUtil.copyFile(seq_path,
                                        VideoCreator.outputPath)) {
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
                    ConfigUtil.getInstance().setExportProgress(export_progress + "");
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
                    RenderView.exportStarted = false;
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
                    FxManager.setSurfaceSize(EditorActivity.glViewWidth,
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
                    RenderView.exportStarted = false;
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
                                VideoCreator.outputPath);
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
                            AnalyticsEvents.logEventWithValue(context,
                                    "EXPORT_VIDEO_SPEED_INFO", map.toString());
                        }
                    }
                    VideoEditorApplication.getInstance().addExportedVideo(VideoCreator.outputPath, !TextUtils.isEmpty(clipPathBuffer), exportOrdinal, "");
                    Intent intent = new Intent();
                    intent.setClass(context, ShareActivity.class);
                    intent.putExtra("path", VideoCreator.outputPath);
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
                    VideoCreator.outputPath = null;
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
                    resetGlViewSize();
                    break;
                case 38:
                    switchRenderMode(10);
                    break;
                case 41:
                    switchRenderMode(12);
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
                                mediaController.updateMosaicData(mediaDatabase);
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
                            onAdvanceItemClick(null, view, index, 0L);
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
    private LinearLayout addNoMusic;//无背景音乐
    private LinearLayout existMusic;//添加的背景音乐
    private TextView musicName;//mp3的名字
    private TextView musicTime;//音乐时间显示
    private RadioGroup rg_bar;
    private LinearLayout bottomLayout2;
    private boolean isInitialized = false;
    private ClipSortHelper sortHelper;
    private String loadType;
    private Handler uiHandler;
    private Button actionButton2;
    private TextView tv_title;
    private SeekBar seekBar;
    private MediaEngine mediaEngine = null;
    private String auto_run_export = "false";
    private boolean isFromChooseActivity = false; //是否从选择界面返回
    private int lastSeekTarget = -1;
    private boolean isExportEnabled = false;
    private int currentThemeId = 0;
    private boolean needsRefresh;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info("EditorActivity", "onActivityResult===========");
        callbackManager.onActivityResult(requestCode, resultCode, data);
        isExportEnabled = false;
        invalidateOptionsMenu();
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isExportEnabled = true;
                invalidateOptionsMenu();
            }
        }, 2000);
        switch (requestCode) {
            //只有刚开始进行转场处理的
            case 2:
                if (resultCode == 2 || resultCode == 6 || resultCode == 7 || resultCode == 8 || resultCode == 9 || resultCode == 19) {

                    autoFxPending = true;
                    FxConfig.transitionPreview = false;
                    mediaDatabase = (MediaDatabase) data
                            .getSerializableExtra("serializableImgData");

                    if (mediaDatabase.getClipArray().size() > 0) {
                        selectedClipIndex = -1;
                        initialized = true;
                        fullscreenStarted = false;
                        glViewWidth = 0;
                        glViewHeight = 0;
                        mediaDatabase.setCurrentClip(0);
                        currentClip = mediaDatabase.getCurrentClip();

                        mediaDatabase.isExecution = true;
                        timelineSeekBar.setList(mediaDatabase);
                        timelineSeekBar.setMax((float) mediaDatabase.getTotalDuration() / 1000);
                        saveMediaDatabase();
                    }

                }
                break;
            // 滤镜选择返回
            case 3:
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        int filterMode = extras.getInt("filtermode");
                        mediaDatabase.setmFilterMode(filterMode);
                        if (mediaDatabase != null) {
                            for (MediaClip clip : mediaDatabase.getClipArray()) {
                                if (clip.mediaType == 0) {
                                    clip.setFilterMode(filterMode);
                                }
                            }
                        }
                        ToastManager.showResourceWithOptions(R.string.editor_fx_info, -1, 1);
                    }
                }
                break;
            //选取返回
            case 4:
                if (data != null) {
                    Logger.info("cxs", "选取图片返回");
                    int old_total_durtion = (totalDuration > 0) ? (int) (totalDuration * 1000f) : ((mediaDatabase != null) ? mediaDatabase.getTotalDuration() : 0);
                    mediaDatabase = (MediaDatabase) data
                            .getSerializableExtra("serializableImgData");
                    isFromChooseActivity = data
                            .getBooleanExtra("isEditorToChooseToEditor", false);
                    Logger.info("cxs", "list size = " + mediaDatabase.getClipArray().size());
                    if (auto_run_export.equals("true") && mediaDatabase.getClipArray().size() > 1) {
                        auto_run_export = "false";

                    }

                    if (EditorChooseActivityTab.isEditorAddClip && mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
                        boolean isImage = loadType != null && loadType.equals("image");
                        mediaDatabase.initThemeU3D(mediaDatabase.getFxThemeU3DEntity(), false, isImage, false);
                    }

                    if (mediaDatabase.getClipArray().size() > 0) {
                        int new_total_durtion = mediaDatabase.getTotalDuration();
                        old_total_durtion = old_total_durtion != 0 ? old_total_durtion : new_total_durtion;
                        if (EditorChooseActivityTab.isEditorAddClip) {
                            loadType = "image/video";
                            mediaDatabase.load_type = loadType;
                            actionButton2.setVisibility(View.GONE);
                            if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
                                //取到片头视频，判断视频时长与片头长度问题，进行调整
                                if (mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() == 1
                                        && !mediaDatabase.getSoundList().get(0).isCamera
                                        && mediaDatabase.getSoundList().get(0).isTheme) {
                                    int intro_end_time = mediaDatabase.getSoundList().get(0).gVideoEndTime;
                                    if (intro_end_time >= (old_total_durtion - 150)) {
                                        //修改片头视频，进行视频裁切
                                        mediaDatabase.getSoundList().get(0).gVideoEndTime = new_total_durtion;
                                    }
                                }
                            }
                        }
                        if (mediaDatabase != null && mediaDatabase.hasVideo()) {
                            if (clipRadio != null)
                                clipRadio.setText(R.string.clip);
                            if (clipRadioSecondary != null)
                                clipRadioSecondary.setText(R.string.clip);
                            if (lastSeekTarget == 1) {
                                updateTabSelection();
                            }
                        } else {
                            if (clipRadio != null)
                                clipRadio.setText(R.string.setting_clip_duration);
                            if (clipRadioSecondary != null)
                                clipRadioSecondary.setText(R.string.setting_clip_duration);

                        }
                        mediaDatabase.setCurrentClip(0);
                        currentClip = mediaDatabase.getCurrentClip();
                        mediaDatabase.isExecution = true;
                        timelineSeekBar.setList(mediaDatabase);
                        timelineSeekBar.setMax((float) new_total_durtion / 1000);

                        saveMediaDatabase();
                    }

                }
                break;
            //图片退出编辑返回
            case 5:
                if (data != null) {
                    Logger.info("cxs", "手绘图片返回");
                    int old_total_durtion = (totalDuration > 0) ? (int) (totalDuration * 1000f) : ((mediaDatabase != null) ? mediaDatabase.getTotalDuration() : 0);
                    final MediaDatabase tempList = (MediaDatabase) data
                            .getSerializableExtra("serializableImgData");
                    Logger.info("cxs", "list size = " + tempList.getClipArray().size());
                    MediaClip lastAppendClip = null;
                    if (mediaDatabase.getClipArray().get(mediaDatabase.getClipArray().size() - 1).isAppendClip) {
                        //把最后一个MediaClip对象 移除，最后在添加一个MediaClip
                        lastAppendClip = mediaDatabase.getClipArray().get(mediaDatabase.getClipArray().size() - 1);
                        mediaDatabase.getClipArray().remove(mediaDatabase.getClipArray().size() - 1);
                    }
                    for (int i = 0; i < tempList.getClipArray().size(); i++) {
                        mediaDatabase.addClip(tempList.getClip(i).path, tempList.getClip(i).clipType, true);
                    }
                    if (lastAppendClip != null) {
                        mediaDatabase.getClipArray().add(lastAppendClip);
                    }

                    if (auto_run_export.equals("true") && mediaDatabase.getClipArray().size() > 1) {
                        auto_run_export = "false";
                    }

                    if (EditorChooseActivityTab.isEditorAddClip && mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
                        boolean isImage = loadType != null && loadType.equals("image");
                        mediaDatabase.initThemeU3D(mediaDatabase.getFxThemeU3DEntity(), false, isImage, false);
                    }

                    if (mediaDatabase.getClipArray().size() > 0) {
                        mediaDatabase.setCurrentClip(0);
                        currentClip = mediaDatabase.getCurrentClip();

                        mediaDatabase.isExecution = true;
                        int new_total_durtion = mediaDatabase.getTotalDuration();
                        old_total_durtion = old_total_durtion != 0 ? old_total_durtion : new_total_durtion;
                        timelineSeekBar.setList(mediaDatabase);
                        timelineSeekBar.setMax((float) new_total_durtion / 1000);
                        if (EditorChooseActivityTab.isEditorAddClip && mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
                            //取到片头视频，判断视频时长与片头长度问题，进行调整
                            if (mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() == 1
                                    && !mediaDatabase.getSoundList().get(0).isCamera
                                    && mediaDatabase.getSoundList().get(0).isTheme) {
                                int intro_end_time = mediaDatabase.getSoundList().get(0).gVideoEndTime;
                                if (intro_end_time >= (old_total_durtion - 150)) {
                                    //修改片头视频，进行视频裁切
                                    mediaDatabase.getSoundList().get(0).gVideoEndTime = new_total_durtion;
                                }
                            }
                        }

                        if (mediaDatabase != null && mediaDatabase.hasVideo()) {
                            clipRadio.setText(R.string.clip);
                        } else {
                            clipRadio.setText(R.string.setting_clip_duration);
                        }

                        saveMediaDatabase();
                    }
                }

                break;
            // 片段编辑返回
            case 10: {
                if (data != null) {
                    int old_total_durtion = (totalDuration > 0) ? (int) (totalDuration * 1000f) : ((mediaDatabase != null) ? mediaDatabase.getTotalDuration() : 0);
                    mediaDatabase = (MediaDatabase) data
                            .getSerializableExtra("serializableImgData");
                    if (mediaDatabase == null) {
                        return;
                    }
                    Logger.info("EditorActivity", "FILE_RESULT_EDITOR_CLIP list size = " + mediaDatabase.getClipArray().size());
                    if (auto_run_export.equals("true") && mediaDatabase.getClipArray().size() > 1) {
                        auto_run_export = "false";
                    }
                    if (mediaDatabase.getClipArray().size() > 0) {
                        autoFxPending = true;
                        selectedClipIndex = -1;
                        initialized = true;
                        fullscreenStarted = false;
                        glViewWidth = 0;
                        glViewHeight = 0;
                        mediaDatabase.setCurrentClip(0);
                        currentClip = mediaDatabase.getCurrentClip();
                        Logger.info("EditorActivity", "doZoneCip onActivityResult FILE_RESULT_EDITOR_CLIP:"
                                + currentClip.topleftXLoc + " topleftYLoc:" + currentClip.topleftYLoc
                                + " adjustWidth:" + currentClip.adjustWidth + " adjustHeight:"
                                + currentClip.adjustHeight + " clipVideoWidth:" + currentClip.clipVideoWidth
                                + " clipVideoHeight:" + currentClip.clipVideoHeight);
                        try {
                            MediaClip clipOne = mediaDatabase.getClip(1);
                            Logger.info("EditorActivity", "doZoneCip onActivityResult FILE_RESULT_EDITOR_CLIP clipOne:"
                                    + clipOne.topleftXLoc + " topleftYLoc:" + clipOne.topleftYLoc
                                    + " adjustWidth:" + clipOne.adjustWidth + " adjustHeight:"
                                    + clipOne.adjustHeight + " clipVideoWidth:"
                                    + clipOne.clipVideoWidth + " clipVideoHeight:"
                                    + clipOne.clipVideoHeight);
                        } catch (Exception e) {
                            // 只有一个片段时没有第二个可记录
                        }
                        isOperatingZoneClip = currentClip.isOperateZoneClip;
                        mediaDatabase.isExecution = true;
                        timelineSeekBar.setList(mediaDatabase);
                        int new_total_durtion = mediaDatabase.getTotalDuration();
                        old_total_durtion = old_total_durtion != 0 ? old_total_durtion : new_total_durtion;
                        timelineSeekBar.setMax((float) new_total_durtion / 1000);
                        if (isFromChooseActivity && mediaDatabase != null && mediaDatabase.hasVideo()) {
                            if (clipRadio != null) {
                                clipRadio.setText(R.string.clip);
                            }
                            if (lastSeekTarget == 1) {
                                updateTabSelection();
                            }
                        }
                        //取到片头视频，判断视频时长与片头长度问题，进行调整
                        if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0
                                && mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() == 1
                                && !mediaDatabase.getSoundList().get(0).isCamera
                                && mediaDatabase.getSoundList().get(0).isTheme) {
                            int intro_end_time = mediaDatabase.getSoundList().get(0).gVideoEndTime;
                            if (intro_end_time >= (old_total_durtion - 150)) {
                                //修改片头视频，进行视频裁切
                                mediaDatabase.getSoundList().get(0).gVideoEndTime = new_total_durtion;
                            }
                        }

                        if (mediaDatabase != null && mediaDatabase.hasVideo()) {
                            if (clipRadio != null) {
                                clipRadio.setText(R.string.clip);
                            }
                        } else {
                            if (clipRadio != null)
                                clipRadio.setText(R.string.setting_clip_duration);
                        }
                        saveMediaDatabase();
                    }
                }
                break;
            }
            case 11: {
                if (resultCode == 11) {
                    autoFxPending = true;
                    mediaDatabase = (MediaDatabase) data
                            .getSerializableExtra("serializableImgData");
                    saveMediaDatabase();
                    if (mediaDatabase.getClipArray().size() > 0) {
                        selectedClipIndex = -1;
                        initialized = true;
                        fullscreenStarted = false;
                        glViewWidth = 0;
                        glViewHeight = 0;
                        mediaDatabase.setCurrentClip(0);
                        currentClip = mediaDatabase.getCurrentClip();

                        mediaDatabase.isExecution = true;
                        timelineSeekBar.setList(mediaDatabase);
                        timelineSeekBar.setMax((float) mediaDatabase.getTotalDuration() / 1000);
                        saveMediaDatabase();
                    }

                }
                break;
            }
            //选取音乐返回
            case 12: {
                if (data != null && data.getBooleanExtra("isVideosMuteFlag", false)) {
                    mediaDatabase = (MediaDatabase) data
                            .getSerializableExtra("serializableImgData");
                    mediaDatabase.isVideosMute = data.getBooleanExtra("isVideosMute", false);
                }
                SoundEntity sound = null;
                if (data != null) {
                    if (!data.getBooleanExtra("isVideosMuteFlag", false)) {
                        sound = (SoundEntity) data.getSerializableExtra("item");
                        mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
                    }

                } else if (resultCode == 0 && data == null) {
                    sound = MusicActivityNew.selectedSound;
                    if (sound != null) {
                        MusicActivityNew.selectedSound = null;
                    }
                }

                if (mediaDatabase != null && sound != null) {

                    if (mediaDatabase.getSoundList() != null) {
                        mediaDatabase.getSoundList().clear();
                        mediaDatabase.upCameraClipAudio();
                    }
                    sound.gVideoStartTime = 0;
                    sound.gVideoEndTime = mediaDatabase.getTotalDuration();
                    if (sound.gVideoEndTime == 0) {
                        if (mediaController != null && mediaController.getMediaData() != null) {
                            sound.gVideoEndTime = (int) (mediaController.getMediaData().getTotalDuration() * 1000f);
                        } else {
                            if (totalDuration > 0) {
                                sound.gVideoEndTime = (int) (totalDuration * 1000f);
                            }
                        }
                    }
                    mediaDatabase.addSoundEntity(sound);
                }

                if (mediaDatabase != null && mediaDatabase.getClipArray().size() > 0) {
                    autoFxPending = true;
                    selectedClipIndex = -1;
                    initialized = true;
                    fullscreenStarted = false;
                    glViewWidth = 0;
                    glViewHeight = 0;
                    mediaDatabase.setCurrentClip(0);
                    currentClip = mediaDatabase.getCurrentClip();
                    mediaDatabase.isExecution = true;
                    timelineSeekBar.setList(mediaDatabase);
                    timelineSeekBar.setMax((float) mediaDatabase.getTotalDuration() / 1000);
                    saveMediaDatabase();
                }

                if(mediaDatabase != null && mediaDatabase.getSoundList() != null
                        && mediaDatabase.getSoundList().size() > 0){
                    updateVolumeView(mediaDatabase.getSoundList().get(0));
                }else {
                    updateVolumeView((SoundEntity) null);
                }

                if (!editorMode.equalsIgnoreCase("editor_mode_easy")) {
                    if (sound != null) {
                        if (sound.musicTimeStamp != null && !sound.musicTimeStamp.equals("")) {
                            loadThemeMusic(currentThemeId);
                        }
                    }

                    if (currentPosition == 2) {
                        if (mediaDatabase != null && mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() > 0) {
                            addMusicLayout2.setVisibility(View.GONE);
                            replaceMusicLayout.setVisibility(View.VISIBLE);
                            musicDurationText.setVisibility(View.VISIBLE);
                            deleteMusicLayout.setVisibility(View.VISIBLE);

                            SoundEntity musicEntity = mediaDatabase.getSoundList().get(0);
                            musicNameText.setText(musicEntity.name);
                            musicDurationText.setText(SystemUtility.getTimeMinSecFormt(musicEntity.duration));
                        } else {
                            addMusicLayout2.setVisibility(View.VISIBLE);
                            replaceMusicLayout.setVisibility(View.GONE);
                            musicDurationText.setVisibility(View.GONE);
                            deleteMusicLayout.setVisibility(View.GONE);
                        }
                    } else {
                        if (mediaDatabase != null && mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() > 0) {
                            addNoMusic.setVisibility(View.GONE);
                            existMusic.setVisibility(View.VISIBLE);
                            musicTime.setVisibility(View.VISIBLE);
                            musicDeleteLayout.setVisibility(View.VISIBLE);

                            SoundEntity musicEntity = mediaDatabase.getSoundList().get(0);
                            musicName.setText(musicEntity.name);
                            musicTime.setText(SystemUtility.getTimeMinSecFormt(musicEntity.duration));
                        } else {
                            addNoMusic.setVisibility(View.VISIBLE);
                            existMusic.setVisibility(View.GONE);
                            musicTime.setVisibility(View.GONE);
                            musicDeleteLayout.setVisibility(View.GONE);
                        }
                    }


                }
                Message msg = new Message();
                msg.what = 44;
                Handler handler = this.messageHandler;
                if (handler != null) {
                    handler.sendMessage(msg);
                }
                break;
            }
            // 背景设置返回
            case 13: {
                if (data != null && data.getBooleanExtra("is_complete_setting_video", false)) {
                    glViewWidth = 0;
                    glViewHeight = 0;
                    initialized = true;
                    needsRefresh = true;
                    mediaDatabase.background_color = FxConfig.backgroundType;
                    mediaDatabase.setCurrentClip(0);
                    int backgroundType = FxConfig.backgroundType;
                    if (backgroundType == 1) {
                        // 白色
                        FxConfig.backgroundColor = -1;
                    } else if (backgroundType == 2) {
                        // 黑色
                        FxConfig.backgroundColor = -16777216;
                    } else if (backgroundType == 3) {
                        FxConfig.backgroundColor = -16777216;
                    }
                    FxConfig.backgroundChanged = true;
                    saveMediaDatabase();
                    break;
                }
                needsRefresh = false;
                FxConfig.backgroundType = mediaDatabase.background_color;
                break;
            }
            // 主题选择返回
            case 14: {
                if (data != null) {
                    applyTheme(data.getIntExtra("apply_new_theme_id", 0));
                }
                fullscreenStarted = false;
                break;
            }
            //编辑更新图片列表
            case 15: {
                if (resultCode == 15) {
                    autoFxPending = true;
                    mediaDatabase = (MediaDatabase) data
                            .getSerializableExtra("serializableImgData");
                    if (mediaDatabase.getClipArray().size() > 0) {
                        selectedClipIndex = -1;
                        initialized = true;
                        fullscreenStarted = false;
                        glViewWidth = 0;
                        glViewHeight = 0;
                        //设置第一个为初始化clip
                        mediaDatabase.setCurrentClip(0);
                        currentClip = mediaDatabase.getCurrentClip();

                        mediaDatabase.isExecution = true;
                        timelineSeekBar.setList(mediaDatabase);
                        timelineSeekBar.setMax((float) mediaDatabase.getTotalDuration() / 1000);
                    }

                }
                break;
            }
            // 导出结束返回预览
            case 16: {
                boolean exportend = false;
                if (data != null) {
                    exportend = data.getBooleanExtra("exportend", true);
                }
                if (exportend) {
                    finish();
                } else {
                    resetPlaybackState();
                }
                break;
            }
            case 18: {
                if (data != null) {
                    mediaDatabase = (MediaDatabase) data
                            .getSerializableExtra("serializableImgData");
                    initialized = true;
                    fullscreenStarted = false;
                    glViewWidth = 0;
                    glViewHeight = 0;
                    needsRefresh = true;
                    mediaDatabase.setCurrentClip(0);
                    FxConfig.backgroundChanged = true;
                    saveMediaDatabase();
                }
                break;
            }
            // 排序返回
            case 20: {
                if (data != null) {
                    ArrayList sortResult = data.getParcelableArrayListExtra("SortResult");
                    ClipSortHelper helper = sortHelper;
                    if (helper != null) {
                        helper.applySortResult(sortResult);
                    }
                    MediaDatabase sorted = (MediaDatabase) data.getSerializableExtra("serializableImgData");
                    if (sorted != null) {
                        mediaDatabase = sorted;
                        mediaController.updateClipData(mediaDatabase);
                    }
                }
                break;
            }
            default:
                break;
        }
    }
    private boolean isPendingExit = false;
    private boolean shouldReleaseOnPause;
    int glOriginWidth = 0;
    private String cachedFlagText = "false";
    private int applyThemeId = 0;
    private PlaybackEventHandler eventListener;
    private boolean isMediaChanged;
    private boolean canShowMutePopup = false;
    private boolean isAudioFocused = false;
    @Override
    public void onBackPressed() {

        DialogUtils.showCustomButtonsDialog(this.context, null, this.getString(R.string.new1_exit_before_save), null, null, new View.OnClickListener() {
        	            @Override
                            public void onClick(View arg0) {
                                sendBroadcast(new Intent("imageDbRefresh"));
        	                if (!Prefs.isVideoFloatWindow(EditorActivity.this.context)) {
                                FloatWindowManager.showSmallWindow(EditorActivity.this.context, false);
                            }
        	                VideoEditorApplication.exitActivity(EditorActivity.this);
                        }
        	        }, new View.OnClickListener() {
        	            @Override
                            public void onClick(View arg0) {
        	            }
        	        }, new DialogInterface.OnKeyListener() {
        	            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        	                return false;
        	            }
        	        }, true);

        return;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_clip_edit_shortcut: {
                AnalyticsEvents.logEvent(this.context, "CLIP_EDIT_SHORTCUT_CLICK");

            this.openEditorClipActivity();
            }
        }
        return;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoEditorApplication.getInstance().pendingEditorResult = null;
        Logger.info("TimeTag", "EditorActivity.onCreate begin");
        EditorActivity.instance = this;
        VideoEditorApplication.getInstance().init();
        VideoEditorApplication.getInstance().loadBuiltInMaterials();
        VideoEditorApplication.getInstance();
        VideoEditorApplication.initFxEnvironment();
        SystemRuntimeInfo.logRuntimeInfo("EditorActivity onCreate before:");
        this.uiHandler = new Handler();
        FxTitleEntity.getFxTitleEntityInstance().resetState();
        VideoEditorApplication.getInstance().getDraftManager().clearDraft();
        int reload = 0;

        if (this.getIntent() != null) {
            final Serializable serialize = this.getIntent().getSerializableExtra("draftboxentity");
            if (serialize != null) {
                DraftEntity entity = (DraftEntity) serialize;
                if (entity != null) {
                    reload = 1;
                    VideoEditorApplication.getInstance().getDraftManager().setCurrentDraft(entity);
                    this.mediaDatabase = entity.getPreviewProjectDatabase();
                }
            }
        }

        final PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            this.wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "videoshow");
        }

        Tools.loadFfmpegLibrary();
        this.context = this;
        final String cutOneClip = this.getIntent().getStringExtra("isone_clip");
    	Logger.info("cxs", "one_clip=" + cutOneClip);
        if (!TextUtils.isEmpty(cutOneClip)) {
            this.cachedFlagText = cutOneClip;
        }

        this.clipIndexCache = this.getIntent().getIntExtra("contest_id", 0);
        this.applyThemeId = this.getIntent().getIntExtra("apply_new_theme_id", 0);
        this.clipPathBuffer = this.getIntent().getStringExtra("name");
        this.exportOrdinal = this.getIntent().getIntExtra("ordinal", 0);

        if (this.mediaDatabase == null) {
            this.mediaDatabase = (MediaDatabase) this.getIntent().getSerializableExtra(
                    "serializableImgData");
        }

        if (this.mediaDatabase != null && !TextUtils.isEmpty(this.mediaDatabase.load_type)) {
            this.loadType = this.mediaDatabase.load_type;
        } else {
            this.loadType = this.getIntent().getStringExtra("load_type");
        }

        this.isFirstLoad = this.getIntent().getBooleanExtra("is_from_editor_choose", false);
        this.isAudioFocused = this.getIntent().getBooleanExtra("isClipDel", false);
        this.editorMode = this.getIntent().getStringExtra("editor_mode");

        if (this.mediaDatabase != null || this.parseIntent()) {
            if (this.editorMode == null || this.editorMode.equalsIgnoreCase("")) {
                this.editorMode = "editor_mode_pro";
            } else if (!this.editorMode.equalsIgnoreCase("editor_mode_easy")) {
                this.mediaDatabase.isEditorModeEasy = false;
            }

            if (VideoEditorApplication.getScreenWidth(this.context, true) * VideoEditorApplication.screenHeight == 384000) {
                this.setContentView(R.layout.editor_activity_new_800x480);
            } else if (VideoEditorApplication.getScreenWidth(this.context, true)
                    * VideoEditorApplication.screenHeight == 153600) {
                this.setContentView(R.layout.editor_activity_new_480x320);
            } else {
                this.setContentView(R.layout.editor_activity_new);
            }

            try {
                FloatWindowManager.hideSmallWindow(context);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
            this.applyBackgroundColor();
            if (this.applyThemeId > 0) {
                this.loadThemeMusic(this.applyThemeId);
            }

            if (this.mediaDatabase != null && this.mediaDatabase.getFxThemeU3DEntity() != null
                    && this.mediaDatabase.getFxThemeU3DEntity().fxThemeId == 600001) {
                this.applyThemeId = 0;
                this.loadThemeMusic(this.applyThemeId);
            }

            this.init();
            this.showSelectClipsPopup();

            final String object = FileManager.ensureVideoEditDir(3);
            final File file = new File(object);
            if (!file.exists()) {
                file.mkdirs();
            }

            if (this.mediaDatabase != null) {
                this.timelineSeekBar.setList(this.mediaDatabase);
                this.mediaDatabase.setCurrentClip(0);
                this.currentClip = this.mediaDatabase.getCurrentClip();
            }

            glViewWidth = 0;
            glViewHeight = 0;
            SystemRuntimeInfo.logRuntimeInfo("EditorActivity onCreate after:");
            if (!DeviceUtil2.supportsHardwareCodec(this.context)) {
                FxConfig.video_hw_encode_enable = false;
                FxConfig.video_hw_decode_enable = false;
            } else {
                if (FxConfig.hardwareCodecMode == 0) {
                    FxConfig.video_hw_decode_enable = true;
                } else if (FxConfig.hardwareCodecMode == 1) {
                    FxConfig.video_hw_encode_enable = false;
                }
            }
            VideoCreator.setExportMode(3);
            if (reload == 0 && this.mediaDatabase != null) {
                this.saveMediaDatabase();
            }
            Logger.info("TimeTag", "EditorActivity.onCreate end");
            findViewById(R.id.menuView);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_editor_activity, menu);
        return true;
    }
    @Override
    protected void onDestroy() {
        Logger.info("TimeTag", "EditorActivity.onDestroy begin");
        this.unbindAllServices();
        MediaPin.releaseMediaPlayer();

        if (EditorActivity.cachedPreviewBitmap != null && !EditorActivity.cachedPreviewBitmap.isRecycled()) {
            EditorActivity.cachedPreviewBitmap.recycle();
            EditorActivity.cachedPreviewBitmap = null;
        }

        this.dismissProgressDialog();
        super.onDestroy();
        Logger.info("ClearVideoPath", "EditorActivity.onDestroy");
        if (VideoCreator.getExportMode() != 4) {
            MediaPin.clearAll();
        }

        Logger.info("TimeTag", "EditorActivity.onDestroy end");
        EventCenter.getInstance().removeListener(6, eventListener);
        EventCenter.getInstance().removeListener(7, eventListener);
        EventCenter.getInstance().removeListener(8, eventListener);
        EventCenter.getInstance().removeListener(9, eventListener);

        if (this.messageHandler != null) {
            this.messageHandler.removeCallbacksAndMessages(null);
            this.messageHandler = null;
        }
    }
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        final int itemId = menuItem.getItemId();
        if (itemId == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        if (itemId == R.id.action_settings) {
            AnalyticsEvents.logEvent(this, "CLICK_EDITOR_SCREEN_VIDEO_SETTING");

            if (!UserPrefs.isClickVideoSetting(this.context)) {
                UserPrefs.setClickVideoSetting(this.context, true);
                menuItem.setIcon(R.drawable.ic_edit_setting);
            }
            final Intent intent = new Intent();

            intent.putExtra("glViewWidth", EditorActivity.glViewWidth);
            intent.putExtra("glViewHeight", EditorActivity.glViewHeight);
            intent.putExtra("serializableImgData", this.mediaDatabase);

            intent.setClass(this, EditorSettingsActivity.class);
            this.startActivityForResult(intent, 18);

            return true;
        }
        else if (itemId == R.id.action_export) {
            if (this.player == null) {
                return true;
            }

            if (this.mediaDatabase == null) {
                return true;
            }
            if (!isFastClick()) {
                if (this.player.isRenderActive()) {
                    this.setPlayPauseState(this.player.isRenderActive(), true);
                }

                if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId == FxManager.getU3dThemeIdByIndex(2) && !UserPrefs.isAlwaysEnabled(context) && !VideoEditorApplication.isVipUser()) {
                    AnalyticsEvents.logEvent(this, "THEME_LOCK_EXPORT_THEME_HOLIDAY");
                    View holidayDialog = LayoutInflater.from(this.context).inflate(R.layout.dialog_facebook_share, null);
                    final Dialog dialog = new AdaptiveDialog(this.context, R.style.fade_dialog_style);
                    dialog.setContentView(holidayDialog);

                    final LinearLayout shareFacebook = (LinearLayout) dialog.findViewById(R.id.ll_share_facebook);
                    shareFacebook.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                            AnalyticsEvents.logEvent(EditorActivity.this, "THEME_UNLOCK_CLICK_SHARE_FACEBOOK");

                            unlockThemeByShare();
                        }
                    });

                    dialog.show();

                    return true;
                }

                    AnalyticsEvents.logEvent(this, "CLICK_EDITOR_SCREEN_EXPORT");

                    if (this.mediaDatabase.hasAudio()) {
                        AnalyticsEvents.logEvent(this, "EXPORT_HAD_AUDIO");
                    }

                    this.clipIndex = Prefs.getExportType(this.context, 0);
                    this.saveMediaDatabase();
                    Logger.info("showExportDialog", "showExportDialog---77777");
                    this.showExportDialog();

                    return true;
            }
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }
    @Override
    protected void onPause() {
        super.onPause();
        Logger.info("VIDEOEDIT", "EditorActivity onPause");
        this.canShowMutePopup = false;
        SystemRuntimeInfo.logRuntimeInfo("EditorActivity onPause before:");
        AnalyticsEvents.stop(this);
        if (this.isExporting) {
            this.isExporting = false;
            return;
        }

        if (this.fullscreenStarted) {
            if (this.player != null) {
                this.resumeEditing();
                this.containerLayout.removeView(this.player.getRenderView());
                this.player.releaseBackground();
                this.player = null;
            }
            this.controlBar.setVisibility(View.GONE);
        } else {
            if (this.player != null && this.player.isRenderActive()) {
                this.player.resumeRender();
                this.player.pauseAllPins();

                this.releaseClipServices();
            }
        }

        try {
            if (this.wakeLock != null && this.wakeLock.isHeld()) {
                this.wakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (this.player != null) {
            this.player.setBackgroundPaused(false);
            if (this.isFinishing() || this.shouldReleaseOnPause) {
                this.player.releaseBackground();
            }
        }

        SystemRuntimeInfo.logRuntimeInfo("EditorActivity onPause after:");
    }
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        if (this.isExportEnabled) {
            menu.findItem(R.id.action_export).setEnabled(true);
        } else {
            menu.findItem(R.id.action_export).setEnabled(false);
        }

        if (this.currentPosition == 2) {
            menu.findItem(R.id.action_settings).setVisible(false);
        } else {
            menu.findItem(R.id.action_settings).setVisible(true);
        }

        if (UserPrefs.isClickVideoSetting(this.context)) {
            menu.findItem(R.id.action_settings).setIcon(R.drawable.ic_edit_setting);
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

        FxConfig.exportRunning = false;
        this.fullscreenLocked = false;
		VideoEditorApplication.getInstance().currentActivity=this;
        Logger.info("TimeTag", "EditorActivity.onResume begin");
        Logger.info("EditorActivity", "onResume=====");

        SystemRuntimeInfo.logRuntimeInfo("EditorActivity onResume before:");
        AnalyticsEvents.start(this);

        if (this.isExporting) {
            return;
        }

        if (this.wakeLock != null) {
            this.wakeLock.acquire();
        }

        if (EditorActivity.glViewWidth != 0 && EditorActivity.glViewHeight != 0 && !this.fullscreenStarted && !this.isMediaChanged && EditorChooseActivityTab.addedCameraClip == false) {
            if (this.exportDialog == null || !this.exportDialog.isShowing()) {
                if (this.mediaController == null && this.player != null) {
                    this.player.setExportRange(0, this.mediaDatabase.getClipArray().size() - 1);
                    this.mediaController = new EditorDataManager(this, this.player,
                            this.messageHandler);
                }
                if (this.player != null && !this.isExporting && EditorActivity.autoFxPending && !this.player.isRenderActive()) {
                    this.setPlayPauseState(this.player.isRenderActive(), true);
                }
            }
        }

        if (this.player != null) {
            this.player.setBackgroundPaused(true);
        }

        if (this.isMediaChanged) {
            if (this.player != null && !this.player.isRenderActive()) {
                this.setPlayPauseState(this.player.isRenderActive(), true);
            }
            this.isMediaChanged = false;
        }

        SystemRuntimeInfo.logRuntimeInfo("EditorActivity onResume after:");
        Logger.info("TimeTag", "EditorActivity.onResume end");

        if (!UserPrefs.isAdInstalledRecently(this.context)) {
            UserPrefs.isGooglePlaySub(this.context).booleanValue();
        }
    }
    @Override
    protected void onStart() {
        super.onStart();

        new IntentFilter();
    }
    @Override
    public void onStop() {
        Logger.info("TimeTag", "EditorActivity.onStop begin");
        super.onStop();

        if (this.isExporting) {
            return;
        }

        if (this.player != null) {
            this.player.setBackgroundPaused(false);

            if (true == FxConfig.renderThreadEnabled && this.player.getRenderView() != null) {
                HLRenderThread.clearSurface();
            }
        }
        SystemRuntimeInfo.logRuntimeInfo("EditorActivity onStop before:");
        Logger.info("VIDEOEDIT", "EditorActivity onStop");
        this.unbindAllServices();
        Logger.info("ClearVideoPath", "EditorActivity.onStop");
        SystemRuntimeInfo.logRuntimeInfo("EditorActivity onStop after:");
        Logger.info("TimeTag", "EditorActivity.onStop end");
    }
    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        Logger.info("TimeTag", "onWindowFocusChanged begin");
        Logger.info("EditorActivity", "onWindowFocusChanged==============" + hasFocus);
        this.canShowMutePopup = true;

        if (!hasFocus) {
            return;
        }

        if (this.initialized) {
            this.initialized = false;

            EditorActivity.glViewWidth = this.containerLayout.getWidth();
            EditorActivity.glViewHeight = this.containerLayout.getHeight();
            this.pendingCount = EditorActivity.glViewHeight;
            this.glOriginWidth = EditorActivity.glViewWidth;
            if (this.player != null) {
                EditorActivity.glViewWidth = this.player.getRenderView().getWidth();
                EditorActivity.glViewHeight = this.player.getRenderView().getHeight();
            }

            if (this.isOperatingZoneClip) {
                EditorActivity.glViewWidth = this.currentClip.clipVideoWidth;
                EditorActivity.glViewHeight = this.currentClip.clipVideoHeight;
                Logger.info("EditorActivity", "-------doZoneCip------glViewWidth:" + EditorActivity.glViewWidth + ",glViewHeight:" + EditorActivity.glViewHeight);
            }
            this.isGlSizeSet = true;
            Logger.info("EditorActivity", "onWindowFocusChanged glOriginWidth:" + this.glOriginWidth + " glOriginHeight:" + this.pendingCount);

            if (this.mediaDatabase.getFxThemeU3DEntity() != null && this.mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
                this.changeGlViewSizeDynamic(true);
            } else {
                this.changeGlViewSizeDynamic(false);
            }

            // Automatic mode: play, wait for the whole video, then open the export dialog
            if (VideoEditorApplication.autoExportTest) {
                if (this.mediaDatabase.getClipArray().size() > 0) {
                    this.selectClip(0, false);
                    this.timelineSeekBar.setMax(this.mediaDatabase.getTotalDuration() / 1000.0f);
                }
                this.uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!EditorActivity.this.player.isRenderActive()) {
                            EditorActivity.this.setPlayPauseState(
                                    EditorActivity.this.player.isRenderActive(), true);
                        }
                        EditorActivity.this.uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (EditorActivity.this.player.isRenderActive()) {
                                    EditorActivity.this.setPlayPauseState(
                                            EditorActivity.this.player.isRenderActive(), true);
                                }
                                EditorActivity.this.clipIndex = 1;
                                Logger.info("showExportDialog", "showExportDialog---99999");
                                EditorActivity.this.showExportDialog();
                            }
                        }, EditorActivity.this.mediaDatabase.getTotalDuration() + 5000);
                    }
                }, 3000);
            }

            if (this.eventListener == null) {
                this.eventListener = new PlaybackEventHandler();
                this.registerEventListeners();
            }
            if (this.isAudioFocused) {
                this.isAudioFocused = false;
                DialogUtils.showMessageDialog(this.context,
                        this.getString(R.string.draftbox_is_null_tip_revert), new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(final DialogInterface dialog, final int which,
                                         final KeyEvent event) {
                        dialog.dismiss();
                        return false;
                    }
                });
            }
        } else {
            if (EditorChooseActivityTab.addedCameraClip) {
                EditorChooseActivityTab.addedCameraClip = false;
                this.mediaDatabase.addCameraClipAudio();
                this.resetPlaybackState();
            }
		}

        EditorChooseActivityTab.addedCameraClip=false;
        Logger.info("TimeTag", "onWindowFocusChanged end");

        if (this.themeListView != null && this.themeListView.getVisibility() == View.VISIBLE) {
            this.themeAdapter.setShowCheckMark(this.hasSpecialEffect);

            if (this.hasSpecialEffect && this.hasUserSelectedTheme && this.messageHandler != null) {
                this.messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (EditorActivity.this.isPendingExit) {
                            return;
                        }
                        EditorActivity.this.isPendingExit = true;
                    }
                }, 300);
            }

            this.themeAdapter.notifyDataSetChanged();
        }

        if (this.bottomListView != null && this.bottomListView.getVisibility() == View.VISIBLE) {
            this.secondaryThemeAdapter.setShowCheckMark(this.hasSpecialEffect);
            if (this.hasSpecialEffect && this.hasUserSelectedTheme && this.messageHandler != null) {
                this.messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (EditorActivity.this.isPendingExit) {
                            return;
                        }
                        EditorActivity.this.isPendingExit = true;
                    }
                }, 300);
            }
            this.secondaryThemeAdapter.notifyDataSetChanged();
        }
    }
    public void remove(final View view) {
        if (this.editPanel != null) {
            this.editPanel.removeSelectedItem();
            throw null;
        }
    }

    private void showExportDialog() {
        Logger.info("showExportDialog", "showExportDialog---44444");
        if (mediaDatabase.isVideosMute) {
            AnalyticsEvents.logEvent(context, "EXPORT_VIDEO_REMOVE_ORIGINAL_VOICE");
        } else {
            AnalyticsEvents.logEvent(context, "EXPORT_VIDEO_REMAIN_ORIGINAL_VOICE");
        }
        if (ShareActivity.instance != null && ShareActivity.instance.isExporting == false) {
            ShareActivity.instance.finish();
        }
        VideoCreator.setExportMode(4);
        boolean flagBigVideoTemp = false;
        ArrayList<MediaClip> tempList = mediaDatabase.getClipArray();
        int tempListLen = tempList.size();
        for (int i = 0; i < tempListLen; i++) {
            MediaClip tempClip = tempList.get(i);
            if (tempClip.mediaType == VideoEditData.VIDEO_TYPE) {
                if ((tempClip.getHeightReal() * tempClip.getWidthReal()) > (FxConfig.cacheWidth * FxConfig.cacheMaxWidth)) {
                    HashMap<String, String> eventRecordFile = new HashMap<String, String>();
                    eventRecordFile.put("videowh", tempClip.getWidthReal() + "*" + tempClip.getHeightReal());
                    eventRecordFile.put("rotation", tempClip.getVideoRotation() + "");
                    eventRecordFile.put("maxwh", FxConfig.cacheMaxWidth + "*" + FxConfig.cacheWidth);
                    eventRecordFile.put("appver", DeviceUtil.getVersionName(context));
                    eventRecordFile.put("os:", DeviceUtil.getAndroidVersionName());
                    eventRecordFile.put("cpuname", DeviceUtil.getCpuName());
                    eventRecordFile.put("model", DeviceUtil.getModel());
                    eventRecordFile.put("androidid", DeviceUtil.getAndroidId(context));
                    AnalyticsEvents.logEventWithParams(context, "TOO_BIG_VIDEO_EXPORT", eventRecordFile);

                    flagBigVideoTemp = true;
                    break;
                }
            }
        }

        if (flagBigVideoTemp) {
            ToastManager.show(getResources().getString(R.string.too_big_video), -1, 1);
            return;
        }

        RenderView.setOutputQuality(clipIndex);
        Logger.info("EditorActivity", "showExportDialog---33333");
        Message msg = new Message();
        msg.what = 20;
        if (messageHandler != null)
            messageHandler.sendMessage(msg);
    }
    boolean pendingUpdate = false;
    private boolean onExitRequested() {
        finish();
        return false;
    }
    public static Bitmap mPreviewbp;
    public static Bitmap getTransparentBitmap() {
        if (FxConfig.enableS) {
            if (mPreviewbp == null) {
                mPreviewbp = BitmapFactory.decodeResource(
                        VideoEditorApplication.getInstance().getResources(),
                        R.drawable.video_transparency);
            }
        }
        return mPreviewbp;
    }
    private void openEditorClipActivity() {
        if (player != null && mediaController != null) {
            fullscreenStarted = true;
            autoFxPending = false;
            Intent intent = new Intent(context, EditorClipActivity.class);
            Bundle data = new Bundle();
            data.putSerializable("serializableImgData", mediaDatabase);
            float time = player.getRenderTime();
            intent.putExtra("editorRenderTime", time);
            intent.putExtra("editorClipIndex", mediaController.getClipIndexByTime(time));
            intent.putExtra("glWidthEditor", glWidth);
            intent.putExtra("glHeightEditor", glHeight);
            intent.putExtra("load_type", loadType);
            intent.putExtra("startType", "tab_duration");
            intent.putExtras(data);
            startActivityForResult(intent, 10);
        }
    }
    private boolean hasPendingSelection;
    private float pixelsPerPercent = 0;
    private LinearLayout moveLayout;
    private TextView durationLabel;
    private RelativeLayout.LayoutParams moveLayoutParams;
    private int batchClipDuration;
    private int appendDurationTotal;
    private int durationProgress;
    private int durationBatchType;
    private int batchTotalDuration;
    private boolean isInstagramBatch;
    private boolean musicFadeEnabled;
    /**
     * Sets up the inline seek bar that changes the duration of every image clip at once.
     */
    private void setupBatchDurationSeekBar() {
        if (player != null && mediaController != null && mediaDatabase != null) {
            durationBatchType = mediaDatabase.durationBatchType;
            totalTransDuration = mediaDatabase.getTotalTransDuration();


            int startIndex = 0;
            int endIndex = 0;

            int clipCount = mediaDatabase.getClipArray().size();
            MediaClip mediaClip;

            mediaClip = mediaDatabase.getClipArray().get(0);
            int beginAppendClipLen = 0;
            if (mediaClip.isAppendClip) {
                beginAppendClipLen = mediaClip.duration;
                startIndex++;
                clipCount--;
            }

            mediaClip = mediaDatabase.getClipArray().get(mediaDatabase.getClipArray().size() - 1);
            int endAppendClipLen = 0;
            if (mediaClip.isAppendClip) {
                endAppendClipLen = mediaClip.duration;
                clipCount--;
            }

            int nonImageClipDur = 0;
            int nonImageClipCount = 0;
            endIndex = startIndex + clipCount;
            for (int i = startIndex; i < endIndex; i++) {
                mediaClip = mediaDatabase.getClipArray().get(i);
                if (mediaClip.mediaType == 0) {
                    int r = mediaClip.getTrimEndTime() - mediaClip.getTrimStartTime();
                    if (r <= 0 || r >= mediaClip.duration) {
                        nonImageClipDur += mediaClip.duration;
                    } else {
                        nonImageClipDur += r;
                    }
                    nonImageClipCount++;
                }
            }

            batchDurationCount = clipCount - nonImageClipCount;
            appendDurationTotal = beginAppendClipLen + endAppendClipLen + nonImageClipDur;

            int totalDuration = mediaDatabase.getTotalDuration();
            //去除转场
            totalDuration -= totalTransDuration;
            mediaController.getMediaData().refresh();

            batchClipDuration = Math.round((totalDuration - appendDurationTotal) / (float) batchDurationCount);

            int moveLayoutWidth = screenWidth * 119 / 1080;
            int moveLayoutHeight = screenWidth * 76 / 1080;
            int moveLayoutTop = screenWidth * 30 / 1080;
            int moveLayoutLeft = screenWidth * 96 / 1080;
            int sliderWidth = screenWidth * 786 / 1080;
            moveLayoutParams = new RelativeLayout.LayoutParams(moveLayoutWidth, moveLayoutHeight);
            moveLayoutParams.topMargin = moveLayoutTop;
            moveLayout = (LinearLayout) findViewById(R.id.move_layout);
            durationLabel = (TextView) findViewById(R.id.select_duration_textview);
            durationLabel.setText(EaseUtils.formatOneDecimal((float) batchClipDuration / 1000) + "s");
            pixelsPerPercent = (float) sliderWidth / 100f;

            int initProgress = (int) (batchClipDuration / 1000f * 10);
            if (initProgress >= 100) {
                initProgress = 100;
            }
            moveLayoutParams.leftMargin = (int) (initProgress * pixelsPerPercent) + moveLayoutLeft;
            moveLayout.setLayoutParams(moveLayoutParams);
            durationSeekBar = (SeekBar) findViewById(R.id.seekbar_duration_bottom);
            TextView duration = (TextView) findViewById(R.id.seek_text_2);
            durationSeekBar.setMax(100);
            durationSeekBar.setProgress(initProgress);
            durationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    timelineSeekBar.setProgress(0.0F);
                    if (progress <= 99) {
                        durationProgress = progress + 1;
                        batchClipDuration = (1000 * durationProgress) / 10;
                        int tmpBatchTotalDuration = batchClipDuration * batchDurationCount + totalTransDuration + appendDurationTotal;
                        durationText.setText(SystemUtility.getTimeMinSecFormt(tmpBatchTotalDuration));
                        int leftMargin = (int) (progress * pixelsPerPercent) + moveLayoutLeft;
                        moveLayoutParams.leftMargin = leftMargin;
                        moveLayout.setLayoutParams(moveLayoutParams);
                        durationLabel.setText(EaseUtils.formatOneDecimal((float) batchClipDuration / 1000) + "s");
                    } else {
                        durationProgress = 101;
                        batchClipDuration = 10 * 1000;
                        int tmpBatchTotalDuration = batchClipDuration * batchDurationCount + totalTransDuration + appendDurationTotal;
                        durationText.setText(SystemUtility.getTimeMinSecFormt(tmpBatchTotalDuration));
                        durationLabel.setText(EaseUtils.formatOneDecimal((float) batchClipDuration / 1000) + "s");
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }


                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    JSONObject eventParams = new JSONObject();
                    try {
                        eventParams.put("时长", EaseUtils.formatOneDecimal((float) batchClipDuration / 1000) + "s");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AnalyticsUtil.trackEvent("确认时长", eventParams);
                    boolean isInstagram = false;
                    int batchTotalDuration;

                    if (durationBatchType == 0) {
                        if (durationProgress >= 100 + 1) {
                            durationProgress = 100;
                            //启动指定时长逻辑
                            int specClipDur = (1000 * durationProgress) / 10;
                            batchTotalDuration = specClipDur * batchDurationCount + totalTransDuration + appendDurationTotal;
                            updateImageDurations(batchClipDuration, batchTotalDuration, durationBatchType, false);
                            mediaDatabase.durationBatchType = durationBatchType;
                            showDurationDialog();
                            return;
                        }
                        batchTotalDuration = batchClipDuration * batchDurationCount + totalTransDuration + appendDurationTotal;
                        AnalyticsEvents.logEvent(context, "EDITOR_ACTIVITY_CLICK_TIME_BATCH_DEFINED");
                    } else {
                        batchTotalDuration = 15 * 1000;
                        batchClipDuration = (batchTotalDuration - totalTransDuration - appendDurationTotal) / batchDurationCount;
                        if (totalTransDuration > 0 && batchClipDuration < 1 * 1000) {
                            batchClipDuration = batchTotalDuration / batchDurationCount;
                            isInstagram = true;
                        }
                        AnalyticsEvents.logEvent(context, "EDITOR_ACTIVITY_CLICK_TIME_BATCH_INSTAGRAM");
                    }

                    updateImageDurations(batchClipDuration, batchTotalDuration, durationBatchType, isInstagram);
                    mediaDatabase.durationBatchType = durationBatchType;
                }
            });
        }
    }

    /**
     * 时长设置dialog
     */
    private void showBatchDurationDialog() {
        if (player != null && mediaController != null && mediaDatabase != null) {
            durationBatchType = mediaDatabase.durationBatchType;
            totalTransDuration = mediaDatabase.getTotalTransDuration();


            int startIndex = 0;
            int endIndex = 0;

            int clipCount = mediaDatabase.getClipArray().size();
            if (clipCount == 0) {
                return;
            }

            MediaClip mediaClip;
            mediaClip = mediaDatabase.getClipArray().get(0);
            int beginAppendClipLen = 0;
            if (mediaClip.isAppendClip) {
                beginAppendClipLen = mediaClip.duration;
                startIndex++;
                clipCount--;
            }

            mediaClip = mediaDatabase.getClipArray().get(mediaDatabase.getClipArray().size() - 1);
            int endAppendClipLen = 0;
            if (mediaClip.isAppendClip) {
                endAppendClipLen = mediaClip.duration;
                clipCount--;
            }

            int nonImageClipDur = 0;
            int nonImageClipCount = 0;
            endIndex = startIndex + clipCount;
            for (int i = startIndex; i < endIndex; i++) {
                mediaClip = mediaDatabase.getClipArray().get(i);
                if (mediaClip.mediaType == 0) {
                    int r = mediaClip.getTrimEndTime() - mediaClip.getTrimStartTime();
                    if (r <= 0 || r >= mediaClip.duration) {
                        nonImageClipDur += mediaClip.duration;
                    } else {
                        nonImageClipDur += r;
                    }
                    nonImageClipCount++;
                }
            }

            batchDurationCount = clipCount - nonImageClipCount;
            appendDurationTotal = beginAppendClipLen + endAppendClipLen + nonImageClipDur;

            int totalDuration = mediaDatabase.getTotalDuration();
            //去除转场
            totalDuration -= totalTransDuration;
            mediaController.getMediaData().refresh();

            batchClipDuration = Math.round((totalDuration - appendDurationTotal) / (float) batchDurationCount);


            Dialog durationDialog = DialogUtils.showDurationSettingDialog(this, null);
            durationLabel = (TextView) durationDialog.findViewById(R.id.select_duration_textview);
            durationLabel.setText(EaseUtils.formatOneDecimal((float) batchClipDuration / 1000) + "s");


            int initProgress = (int) (batchClipDuration / 1000f * 10);
            if (initProgress >= 100) {
                initProgress = 100;
            }

            durationSeekBar = (SeekBar) durationDialog.findViewById(R.id.seekbar_duration_bottom);
            durationSeekBar.setMax(100);
            durationSeekBar.setProgress(initProgress);
            durationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    timelineSeekBar.setProgress(0.0F);
                    if (progress <= 99) {
                        durationProgress = progress + 1;
                        batchClipDuration = (1000 * durationProgress) / 10;
                        int tmpBatchTotalDuration = batchClipDuration * batchDurationCount + totalTransDuration + appendDurationTotal;
                        durationLabel.setText(EaseUtils.formatOneDecimal((float) batchClipDuration / 1000) + "s");
                    } else {
                        durationProgress = 101;
                        batchClipDuration = 10 * 1000;
                        int tmpBatchTotalDuration = batchClipDuration * batchDurationCount + totalTransDuration + appendDurationTotal;
                        durationLabel.setText(EaseUtils.formatOneDecimal((float) batchClipDuration / 1000) + "s");
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    batchTotalDuration = 0;
                    isInstagramBatch = false;
                    if (durationBatchType == 0) {
                        if (durationProgress >= 100 + 1) {
                            durationProgress = 100;
                            //启动指定时长逻辑
                            int specClipDur = (1000 * durationProgress) / 10;
                            batchTotalDuration = specClipDur * batchDurationCount + totalTransDuration + appendDurationTotal;
                            showDurationDialog();
                            return;
                        }
                        batchTotalDuration = batchClipDuration * batchDurationCount + totalTransDuration + appendDurationTotal;
                        AnalyticsEvents.logEvent(context, "EDITOR_ACTIVITY_CLICK_TIME_BATCH_DEFINED");
                    } else {
                        batchTotalDuration = 15 * 1000;
                        batchClipDuration = (batchTotalDuration - totalTransDuration - appendDurationTotal) / batchDurationCount;
                        if (totalTransDuration > 0 && batchClipDuration < 1 * 1000) {
                            batchClipDuration = batchTotalDuration / batchDurationCount;
                            isInstagramBatch = true;
                        }
                        AnalyticsEvents.logEvent(context, "EDITOR_ACTIVITY_CLICK_TIME_BATCH_INSTAGRAM");
                    }
                }
            });

            confirmButton = (Button) durationDialog.findViewById(R.id.bt_dialog_ok);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    durationDialog.dismiss();
                    JSONObject eventParams = new JSONObject();
                    try {
                        eventParams.put("时长", EaseUtils.formatOneDecimal((float) batchClipDuration / 1000) + "s");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AnalyticsUtil.trackEvent("确认时长", eventParams);
                    updateImageDurations(batchClipDuration, batchTotalDuration, durationBatchType, isInstagramBatch);
                    mediaDatabase.durationBatchType = durationBatchType;
                    durationText.setText(SystemUtility.getTimeMinSecNoMilliFormt(batchTotalDuration));

                }
            });
            durationDialog.show();
        }
    }
    private void showMusicFadeDialog() {
        Dialog musicSettingDialog = DialogUtils.showMusicSettingDialog(context);
        SwitchCompat musicFadeSwitch = (SwitchCompat) musicSettingDialog.findViewById(R.id.sb_setting_music_fade);

        musicFadeEnabled = UserPrefs.isMusicFadeFlag(context);
        musicFadeSwitch.setChecked(musicFadeEnabled);
        musicFadeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                musicFadeEnabled = b;
                if (b) {
                    AnalyticsEvents.logEventWithValue(context, "MUSIC_FADE_ON", "音乐淡入淡出开启");
                } else {
                    AnalyticsEvents.logEventWithValue(context, "MUSIC_FADE_OFF", "音乐淡入淡出关闭");
                }
            }
        });


        Button ok = (Button) musicSettingDialog.findViewById(R.id.bt_dialog_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserPrefs.setMusicFadeFlag(context, musicFadeEnabled);
                musicSettingDialog.dismiss();
            }
        });
        musicSettingDialog.show();
    }
    private TextView musicVolumeText2;
    private LinearLayout durationSettingsLayout;
    private boolean hasPendingClip = false;
    private PopupWindow optionsPopup;
    int clipPosition = 0;
    // Music volume percentage last set from the volume seek bar
    private int downPosition = 0;
    private boolean pendingSave;
    private void initVolumeControls() {
        bottomPanel = findViewById(R.id.conf_ln_seek_volume);
        musicVolumeText = findViewById(R.id.conf_volume_video);
        musicVolumeText2 = findViewById(R.id.conf_volume_music);
        volumeSeekBar = findViewById(R.id.conf_volume_seek);
        
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int musicVolume = 100 - progress;
                downPosition = musicVolume;
                
                if (progress == 100) {
                    volumeSeekBar.setProgress(progress - 1);
                } else {
                    musicVolumeText.setText(progress + "%");
                    musicVolumeText2.setText(musicVolume + "%");
                    
                    // Update the sound playing at the current position
                    if (FxConfig.volumePerSegment) {
                        ArrayList<SoundEntity> soundList = mediaDatabase.getSoundList();
                        if (soundList != null && player != null) {
                            for (int i = 0; i < soundList.size(); i++) {
                                SoundEntity sound = soundList.get(i);
                                int currentTime = (int) (player.getRenderTime() * 1000.0F);
                                if (sound != null && sound.gVideoStartTime <= currentTime 
                                        && sound.gVideoEndTime >= currentTime) {
                                    sound.musicset_video = progress;
                                    break;
                                }
                            }
                        }
                    } else {
                        // Update all sound entities
                        ArrayList<SoundEntity> soundList = mediaDatabase.getSoundList();
                        if (soundList != null) {
                            for (int i = 0; i < soundList.size(); i++) {
                                SoundEntity sound = soundList.get(i);
                                if (sound != null) {
                                    sound.musicset_video = progress;
                                }
                            }
                        }
                        
                        // Update voice list
                        ArrayList<SoundEntity> voiceList = mediaDatabase.getVoiceList();
                        if (voiceList != null) {
                            for (int i = 0; i < voiceList.size(); i++) {
                                SoundEntity voice = voiceList.get(i);
                                if (voice != null) {
                                    voice.musicset_video = progress;
                                }
                            }
                        }
                    }
                    
                    if (audioClipService != null) {
                        float volume = musicVolume / 100f;
                        audioClipService.setVolume(volume, volume);
                    }
                    
                    if (fromUser && progress == 0) {
                        AnalyticsEvents.logEvent(EditorActivity.this, "EDITOR_SCREEN_VOLUME_SEEKBAR_SET_TO_ZERO");
                        ToastManager.showResource(R.string.video_mute_tip);
                    }
                    
                    Message msg = new Message();
                    msg.what = 44;
                    if (messageHandler != null) {
                        messageHandler.sendMessage(msg);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Do nothing when tracking starts
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Record track message
                JSONObject json = new JSONObject();
                try {
                    json.put("百分百", downPosition + "%");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AnalyticsUtil.trackEvent("调节音乐下的音量百分比", json);
                
                AnalyticsEvents.logEvent(EditorActivity.this, "EDITOR_SCREEN_VOLUME_SEEKBAR_SET");
                saveMediaDatabase();
            }
        });
    }
    private void initMusicToolbox() {
        FrameLayout settingsContainer = findViewById(R.id.editor_dynamic_toolbox_cloud_eye);
        
        addMusicLayout2 = findViewById(R.id.ln_click_add_music_cloud_eye);
        replaceMusicLayout = findViewById(R.id.ln_click_replace_music_cloud_eye);
        deleteMusicLayout = findViewById(R.id.rl_delete_music_cloud_eye);
        musicNameText = findViewById(R.id.tv_music_name_cloud_eye);
        musicDurationText = findViewById(R.id.tv_music_duration_cloud_eye);
        
        View.OnClickListener musicClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id == R.id.ln_click_add_music_cloud_eye) {
                    AnalyticsEvents.logEvent(context, "DUMMY_MUSIC_CLICK");
                    openMusicActivity();
                    return;
                }
                
                if (id != R.id.ln_click_replace_music_cloud_eye) {
                    if (id == R.id.rl_delete_music_cloud_eye) {
                        JSONObject json = new JSONObject();
                        AnalyticsUtil.trackEvent("点击删除已添加配乐", json);
                        
                        if (mediaController == null || player == null) {
                            return;
                        }
                        
                        if (player.isRenderActive()) {
                            setPlayPauseState(player.isRenderActive(), true);
                        }
                        
                        if (mediaDatabase.getSoundList() != null) {
                            mediaDatabase.getSoundList().remove(0);
                            mediaDatabase.upCameraClipAudio();
                            mediaController.updateSoundData(mediaDatabase);
                        }
                        
                        addMusicLayout2.setVisibility(View.VISIBLE);
                        replaceMusicLayout.setVisibility(View.GONE);
                        musicDurationText.setVisibility(View.GONE);
                        deleteMusicLayout.setVisibility(View.GONE);
                        
                        if (bottomPanel.getVisibility() == View.VISIBLE) {
                            bottomPanel.setVisibility(View.GONE);
                        }
                        
                        saveMediaDatabase();
                    }
                } else {
                    AnalyticsEvents.logEvent(context, "DUMMY_MUSIC_CLICK");
                    openMusicActivity();
                }
            }
        };
        
        addMusicLayout2.setOnClickListener(musicClickListener);
        replaceMusicLayout.setOnClickListener(musicClickListener);
        deleteMusicLayout.setOnClickListener(musicClickListener);
    }
    private void showSelectClipsPopup() {
        LinearLayout contentView = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.popup_select_clips_editor, null);
        
        RelativeLayout paintClipsItem = contentView.findViewById(R.id.rl_paint_clips_editor);
        RelativeLayout selectClipsItem = contentView.findViewById(R.id.rl_select_clips_editor);
        
        Resources resources = getResources();
        int width = resources.getDimensionPixelSize(R.dimen.select_clips_popup_width);
        int height = resources.getDimensionPixelSize(R.dimen.select_clips_popup_height);
        
        optionsPopup = new PopupWindow(contentView, width, height, true);
        optionsPopup.setAnimationStyle(R.style.select_clips_menu_animation);
        optionsPopup.setFocusable(true);
        optionsPopup.setTouchable(true);
        optionsPopup.setOutsideTouchable(true);
        optionsPopup.setBackgroundDrawable(new ColorDrawable(0));
        
        View.OnClickListener popupClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id == R.id.rl_paint_clips_editor) {
                    // Add new blank clips
                    AnalyticsEvents.logEvent(context, "CLICK_EDITOR_ADD_NEW_BLANK_CLIPS");
                    Intent intent = new Intent();
                    intent.setClass(context, PaintNewClipActivity.class);
                    intent.putExtra("type", "isFromEditorActivity");
                    intent.putExtra("glWidthEditor", glWidth);
                    intent.putExtra("glHeightEditor", glHeight);
                    intent.putExtra("clips_number", mediaDatabase.getClipArray().size());
                    startActivityForResult(intent, 5);
                } else if (id == R.id.rl_select_clips_editor) {
                    // Select more clips
                    if (MainActivity.currentPath != null && !MainActivity.currentPath.equals("image/video")) {
                        MainActivity.debugModeEnabled = true;
                    }
                    
                    Intent intent = new Intent();
                    intent.setClass(EditorActivity.this, EditorChooseActivityTab.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("serializableImgData", mediaDatabase);
                    intent.putExtra("type", "output");
                    intent.putExtra("load_type", "image/video");
                    intent.putExtra("bottom_show", "true");
                    
                    boolean isVideoMode = false;
                    if (mediaDatabase.squareModeEnabled 
                            || mediaDatabase.videoMode == 1) {
                        isVideoMode = true;
                    }
                    intent.putExtra("momentType", isVideoMode);
                    
                    intent.putExtra("editortype", "editor_video");
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 4);
                }
                
                optionsPopup.dismiss();
            }
        };
        
        paintClipsItem.setOnClickListener(popupClickListener);
        selectClipsItem.setOnClickListener(popupClickListener);
    }
    private void initSettingsPanel() {
        secondaryStickerLayout = findViewById(R.id.ln_editor_settings_cloud_eye);
        durationSettingsLayout = findViewById(R.id.ll_settings_duration_cloud_eye);
        
        updateEmptyTrackVisibility();
        
        LinearLayout resolutionSettings = findViewById(R.id.ll_settings_resolution_cloud_eye);
        LinearLayout backgroundSettings = findViewById(R.id.ll_settings_background_cloud_eye);
        LinearLayout musicSettings = findViewById(R.id.ll_settings_music_cloud_eye);
        
        durationSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBatchDurationDialog();
            }
        });
        
        resolutionSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showVideoSizeDialog();
            }
        });
        
        backgroundSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsEvents.logEvent(context, "CLICK_VIDEO_SETTING_BACKGROUND");
                showBackgroundColorDialog();
            }
        });
        
        musicSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMusicFadeDialog();
            }
        });
    }
    private synchronized void releaseClipServices() {
        if (audioClipService != null) {
            audioClipService.pausePlayback();
        }
        if (voiceClipService != null) {
            voiceClipService.pausePlay();
        }
        if (fxSoundService != null) {
            fxSoundService.pausePlay();
        }
    }
    // the holiday theme unlocks once the app's page is shared to Facebook (the share callback set in init())
    private void unlockThemeByShare() {
        shareDialog.show(new ShareLinkContent.Builder().setContentUrl(
                Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())).build());
    }
    private void refreshThemeAdapters() {
        Logger.debug("DownMaterial", "refreshAdapterTheme() adapter_theme:" + themeAdapter);
        
        // Refresh first theme adapter
        if (themeAdapter != null) {
            themeAdapter.setItems(buildEditorItems(0));
            if (mediaDatabase.getFxThemeU3DEntity() != null 
                    && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
                themeAdapter.setSelectedId(mediaDatabase.getFxThemeU3DEntity().fxThemeId);
            } else {
                if (mediaDatabase.getTitleEntity() != null && mediaDatabase.getTitleEntity().fxThemeId == 1) {
                    themeAdapter.setSelectedId(1);
                } else {
                    themeAdapter.setSelectedPosition(1);
                }
            }
        }
        
        // Refresh second theme adapter
        if (secondaryThemeAdapter != null) {
            secondaryThemeAdapter.setItems(buildEditorItems(0));
            if (mediaDatabase.getFxThemeU3DEntity() != null 
                    && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
                secondaryThemeAdapter.setSelectedId(mediaDatabase.getFxThemeU3DEntity().fxThemeId);
            } else {
                if (mediaDatabase.getTitleEntity() != null && mediaDatabase.getTitleEntity().fxThemeId == 1) {
                    secondaryThemeAdapter.setSelectedId(1);
                } else {
                    secondaryThemeAdapter.setSelectedPosition(1);
                }
            }
        }
    }
    private void registerEventListeners() {
        EventCenter.getInstance().addListener(Integer.valueOf(6), eventListener);
        EventCenter.getInstance().addListener(Integer.valueOf(7), eventListener);
        EventCenter.getInstance().addListener(Integer.valueOf(8), eventListener);
        EventCenter.getInstance().addListener(Integer.valueOf(9), eventListener);
    }
    private void updateTabSelection() {
        int currentTab = currentPosition;
        if (currentTab == 0) {
            lastSeekTarget = 0;
            clipRadio.setTextColor(getResources().getColor(R.color.theme_color));
            radioOptionThree.setTextColor(getResources().getColor(R.color.toolbox_edit_text_color));
            editToggle.setTextColor(getResources().getColor(R.color.toolbox_edit_text_color));
            radioOptionFive.setTextColor(getResources().getColor(R.color.toolbox_edit_text_color));
            
            updateBottomPanels(0, true);
            
            clipRadio.setChecked(true);
            
            // Slide the tab indicator under the first tab
            int targetPosition = modeGroup.getChildAt(0).getLeft();
            TranslateAnimation animation = new TranslateAnimation(
                    currentFxIndex, targetPosition, 0.0f, 0.0f);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setDuration(getResources()
                    .getInteger(R.integer.slider_anim_duration));
            animation.setFillAfter(true);
            
            playButtonIcon.startAnimation(animation);
            currentFxIndex = targetPosition;
        } else if (currentTab == 2) {
            lastSeekTarget = 0;
            radioOptionEight.setTextColor(getResources().getColor(R.color.theme_color));
            presetMusicToggle.setTextColor(getResources().getColor(R.color.toolbox_edit_text_color));
            radioOptionNine.setTextColor(getResources().getColor(R.color.toolbox_edit_text_color));
            editToggle.setTextColor(getResources().getColor(R.color.toolbox_edit_text_color));
            
            updateSecondaryPanels(0, true);
            
            radioOptionEight.setChecked(true);
            presetMusicToggle.setChecked(false);
            radioOptionNine.setChecked(false);
            editToggle.setChecked(false);
            
            int targetPosition = modeRadioGroup.getChildAt(0).getLeft();
            TranslateAnimation animation = new TranslateAnimation(
                    currentFxIndex, targetPosition, 0.0f, 0.0f);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setDuration(getResources()
                    .getInteger(R.integer.slider_anim_duration));
            animation.setFillAfter(true);
            
            navIndicator.startAnimation(animation);
            currentFxIndex = targetPosition;
        }
    }
    private void applyBackgroundColor() {
        if (mediaDatabase == null) {
            FxConfig.graphicsMode = 2;
            FxConfig.defaultIndex = 0xff000000;
        } else {
            int mode = 0;
            if (pendingSave) {
                mediaDatabase.background_color = FxConfig.graphicsMode;
            } else {
                mode = mediaDatabase.background_color;
                if (mode == 0) {
                    mediaDatabase.background_color = 2;
                    FxConfig.graphicsMode = 2;
                } else {
                    FxConfig.graphicsMode = mode;
                }
            }
            
            // 1: white, 2: black, 3: black with effect, 4+: preset colors
            mode = FxConfig.graphicsMode;
            if (mode == 1) {
                FxConfig.defaultIndex = 0xffffffff;
                FxConfig.backgroundEffectEnabled = false;
            } else if (mode == 2) {
                FxConfig.defaultIndex = 0xff000000;
                FxConfig.backgroundEffectEnabled = false;
            } else if (mode == 3) {
                FxConfig.defaultIndex = 0xff000000;
                FxConfig.backgroundEffectEnabled = true;
            } else {
                Resources resources = getResources();
                PositionEntity entity = (PositionEntity) VideoEditorApplication
                        .getInstance().getBackgroundColorList().get(mode - 4);
                FxConfig.defaultIndex = resources.getColor(entity.fxType);
                FxConfig.backgroundEffectEnabled = false;
            }
        }
    }
	private int lastVideoIndex   = -1;
	private RadioGroup backgroundColorGroup;
	private float themeStartOffset = 0.0F;
	private float themeEndOffset   = 0.0F;
	private boolean editorFlag;
	private BgSelectAdapter backgroundAdapter;
    private Dialog loadingDialog;
	private PositionEntity  sceneEntity;
    private boolean filterChanged = false;
	private boolean isClearingCheck;
	// update Theme title dialog
	private void showThemeTitleDialog() {
		if (null == player || null == mediaDatabase.getFxThemeU3DEntity()) {
			return;
		}
		if (themeStartOffset < 0 && themeEndOffset < 0) {
			return;
		}
		if (player.isRenderActive()) {
			resumeEditing();
		}
		TextMaterial titleMat = null;
		TextMaterial tailMat  = null;
		for (TextMaterial mat : mediaDatabase.getFxThemeU3DEntity()
		                                     .u3dThemeEffectArr) {
			// type 3 is the theme title, type 4 the theme tail
			if (3 == mat.type) {
				titleMat = mat;
			} else if (4 == mat.type) {
				tailMat = mat;
			}
		}
		final boolean startFlag = mediaDatabase.getFxThemeU3DEntity().clipStartFlag;
		final boolean endFlag   = mediaDatabase.getFxThemeU3DEntity().clipEndFlag;
		final TextMaterial titleMaterial = titleMat;
		final TextMaterial tailMaterial  = tailMat;
		View.OnClickListener dialogListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Object[] obj = (Object[]) v.getTag();
				boolean titleChanged = false;
				boolean hasFlagChanged = false;
				if (null != titleMaterial) {
					boolean isModified = (Boolean) obj[2];
					if (startFlag != isModified) {
						hasFlagChanged = true;
						mediaDatabase.getFxThemeU3DEntity().clipStartFlag = isModified;
					}
					String text = obj[0].toString();
					if (!text.equals(titleMaterial.textTitle)) {
						titleChanged = true;
						titleMaterial.textTitle = text;
						BitmapUtils.writeTextBitmap(mediaDatabase
								.getFxThemeU3DEntity()
								.u3dThemePath, titleMaterial);
						mediaDatabase.themeTitle = titleMaterial.textTitle;
					}
				}
				if (null != tailMaterial) {
					boolean isModified = (Boolean) obj[3];
					if (endFlag != isModified) {
						hasFlagChanged = true;
						mediaDatabase.getFxThemeU3DEntity().clipEndFlag = isModified;
					}
					String text = obj[1].toString();
					if (!text.equals(tailMaterial.textTitle)) {
						titleChanged = true;
						tailMaterial.textTitle = text;
						BitmapUtils.writeTextBitmap(mediaDatabase
								.getFxThemeU3DEntity()
								.u3dThemePath, tailMaterial);
						mediaDatabase.themeTail = tailMaterial.textTitle;
					}
				}

				if (titleChanged || hasFlagChanged) {
					if (hasFlagChanged) {
						mediaDatabase.initThemeU3DClipTitle(mediaDatabase.getFxThemeU3DEntity(), titleChanged);
					}
					filterChanged = true;
					player.seekRender(0.0F);
					MediaClip clip = mediaDatabase.getClip(0);
					if (null != clip) {
						player.seekTo(clip.getTrimStartTime());
					}
					if (null != messageHandler) {
						messageHandler.sendEmptyMessage(47);
					}
					AnalyticsEvents.logEvent(context, "THEME_TITLE_CHANGED");
				}

			}
		};

		String title = null;
		if (null != titleMat && titleMat.textWhRatio > 0) {
			title = titleMat.textTitle;
			if (null == title) {
				title = "";
			}
		}
		String tail = null;
		if (null != tailMat && tailMat.textWhRatio > 0) {
			tail = tailMat.textTitle;
			if (null == tail) {
				tail = "";
			}
		}
		AnalyticsEvents.logEvent(context, "CLICK_THEME_TITLE");
		DialogUtils.showThemeTitleInputDialog(context,
				dialogListener,
				null,
				title,
				tail,
				startFlag,
				endFlag);
	}
	private void showBackgroundColorDialog() {
		int seletedIndex = -1;

		int mode = mediaDatabase.background_color;
		if (mode == 1) {
			seletedIndex = 1;
		} else if (mode == 2) {
			seletedIndex = 2;
		} else if (mode == 3) {
			seletedIndex = 0;
		}
		VideoEditorApplication.getInstance().selectBackgroundColor(mode);

		backgroundAdapter = new BgSelectAdapter(context, VideoEditorApplication.getInstance().getBackgroundColorList());
		AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				sceneEntity = VideoEditorApplication.getInstance().getBackgroundColorList().get(position);
				if (sceneEntity.visible) {
					return;
				}
				VideoEditorApplication.getInstance().selectBackgroundColor(position + 4);
				backgroundAdapter.setItems(VideoEditorApplication.getInstance().getBackgroundColorList());
				isClearingCheck = true;
				backgroundColorGroup.clearCheck();
				isClearingCheck = false;
			}
		};
		RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (!isClearingCheck) {
					VideoEditorApplication.getInstance().selectBackgroundColor(0);
					backgroundAdapter.setItems(VideoEditorApplication.getInstance().getBackgroundColorList());
				}
			}
		};
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (Integer.valueOf(v.getTag().toString())) {
				case R.id.rb_0:
					if (FxConfig.graphicsMode != 3) {
						AnalyticsEvents.logEvent(context, "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_GAUSE");
						Prefs.setVideoBackground(context, 3);
						FxConfig.enableS = true;
						FxConfig.graphicsMode = 3;
						applyBackgroundColor2();
					}
					break;
				case R.id.rb_1:
					if (FxConfig.graphicsMode != 1) {
						AnalyticsEvents.logEvent(context, "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_WHITE");
						Prefs.setVideoBackground(context, 1);
						FxConfig.enableS = false;
						FxConfig.graphicsMode = 1;
						applyBackgroundColor2();
					}
					break;
				case R.id.rb_2:
					if (FxConfig.graphicsMode != 2) {
						AnalyticsEvents.logEvent(context, "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_BLACK");
						Prefs.setVideoBackground(context, 2);
						FxConfig.enableS = false;
						FxConfig.graphicsMode = 2;
						applyBackgroundColor2();
					}
					break;
				default:
					if (null == sceneEntity) {
						sceneEntity = VideoEditorApplication.getInstance().getBackgroundColorEntity(FxConfig.graphicsMode);
					}
					if (FxConfig.graphicsMode != sceneEntity.color) {
						Prefs.setVideoBackground(context, sceneEntity.color);
						FxConfig.enableS = false;
						FxConfig.graphicsMode = sceneEntity.color;
						applyBackgroundColor2();
					}
					break;
				}
				saveMediaDatabase();
			}
		};

		loadingDialog = DialogUtils.showBackgroundColorDialog(context,
				seletedIndex,
				backgroundAdapter,
				onItemClickListener,
				null,
				onClickListener);
		backgroundColorGroup = (RadioGroup) loadingDialog.findViewById(R.id.rg_group);
		backgroundColorGroup.setOnCheckedChangeListener(onCheckedChangeListener);
	}
	private void showExportDialog2() {
		if(exportDialog != null && exportDialog.isShowing()) {
			return;
		}
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_export, null);
		exportDialog = null;
		exportDialog = new AdaptiveDialog(this, R.style.fade_dialog_style);
		exportDialog.setContentView(view);

		exportDialog.setCanceledOnTouchOutside(false);

		exportProgressBar = (SeekBar) view.findViewById(R.id.progressBar1);
		exportProgressBar.setClickable(false);
		exportProgressBar.setEnabled(false);
		exportProgressBar.setFocusableInTouchMode(false);

		exportProgressText = (TextView) view.findViewById(R.id.textView1);
		exportProgressBar.setMax(100);
		exportProgressBar.setProgress(0);

		Button closebtn = (Button) view.findViewById(R.id.bt_dialog_ok);
		closebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				abortExport();
			}
		});
		exportDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0
						&& event.getAction() == KeyEvent.ACTION_UP) {
					abortExport();
				}

				return false;
			}
		});
		exportDialog.setCancelable(false);
		exportDialog.show();
	}
	/**
	 * show loading dialog
	 */
	private void showLoadingDialog() {
		try {
			if (!isFinishing()) {
				if (null != fxThemeHelper && !fxThemeHelper.isShowing()) {
					fxThemeHelper.show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Editor video resolution setting interface with sizes of their respective.
	 */
	private void showVideoSizeDialog() {
		final Dialog dialog = DialogUtils.showVideoSizeDialog(context);
		exportPanel = (LinearLayout) dialog.findViewById(R.id.ll_settings_wide_mode);
		alphaPanel = (LinearLayout) dialog.findViewById(R.id.ll_settings_square_mode);
		backgroundPanel = (LinearLayout) dialog.findViewById(R.id.ll_settings_vertical_mode);
		ImageView iv_square_mode = (ImageView) dialog.findViewById(R.id.iv_settings_square_mode);
		TextView tv_square_mode = (TextView) dialog.findViewById(R.id.tv_settings_square_mode);
		ImageView iv_vertical_mode = (ImageView) dialog.findViewById(R.id.iv_settings_vertical_mode);
		TextView tv_vertical_mode = (TextView) dialog.findViewById(R.id.tv_settings_vertical_mode);
		Button okButton = (Button) dialog.findViewById(R.id.bt_dialog_ok);
		if (glViewHeight == glViewWidth) {
			alphaPanel.setSelected(true);
		} else if (glViewHeight > glViewWidth) {
			backgroundPanel.setSelected(true);
		} else if (glViewHeight < glViewWidth) {
			exportPanel.setSelected(true);
		}

		int clipType = (Integer) mediaDatabase.getClipType()[0];
		if (null != mediaDatabase.getFxThemeU3DEntity() && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1
				&& !mediaDatabase.getIsThemeSupportSize(3)) {
			exportPanel.setSelected(true);
			alphaPanel.setEnabled(false);
			iv_square_mode.setImageResource(R.drawable.resolution_btn_squaremode_unable);
			tv_square_mode.setTextColor(getResources().getColor(R.color.unable_gray));
			backgroundPanel.setEnabled(false);
			iv_vertical_mode.setImageResource(R.drawable.resolution_btn_verticalmode_unable);
			tv_vertical_mode.setTextColor(getResources().getColor(R.color.unable_gray));
		} else {
			if (clipType == 2) {
				if (null != mediaDatabase.getFxThemeU3DEntity() && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1
						&& mediaDatabase.getIsThemeSupportSize(3)) {
					iv_vertical_mode.setImageResource(R.drawable.resolution_btn_verticalmode_unable);
					tv_vertical_mode.setTextColor(getResources().getColor(R.color.unable_gray));
					backgroundPanel.setEnabled(false);
				}
			} else {
				iv_vertical_mode.setImageResource(R.drawable.resolution_btn_verticalmode_unable);
				tv_vertical_mode.setTextColor(getResources().getColor(R.color.unable_gray));
				backgroundPanel.setEnabled(false);
			}
		}

		lastVideoIndex = -1;
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ll_settings_wide_mode:
					lastVideoIndex = 0;
					exportPanel.setSelected(true);
					alphaPanel.setSelected(false);
					backgroundPanel.setSelected(false);
					break;
				case R.id.ll_settings_square_mode:
					lastVideoIndex = 1;
					exportPanel.setSelected(false);
					alphaPanel.setSelected(true);
					backgroundPanel.setSelected(false);
					break;
				case R.id.ll_settings_vertical_mode:
					lastVideoIndex = 2;
					exportPanel.setSelected(false);
					alphaPanel.setSelected(false);
					backgroundPanel.setSelected(true);
					break;
				case R.id.bt_dialog_ok:
					dialog.dismiss();
					// 0 = widescreen, 1 = square, 2 = vertical
					switch (lastVideoIndex) {
					case 0:
						if (mediaDatabase.videoMode != 0) {
							AnalyticsEvents.logEvent(context, "CLICK_VIDEO_SETTING_MODE_WIDESCREEN");
							mediaDatabase.videoMode = 0;
							resetPlaybackState();
						}
						break;
					case 1:
						if (mediaDatabase.videoMode != 1) {
							AnalyticsEvents.logEvent(context, "CLICK_VIDEO_SETTING_MODE_SQUARE");
							mediaDatabase.videoMode = 1;
							resetPlaybackState();
						}
						break;
					case 2:
						if (mediaDatabase.videoMode != 2) {
							AnalyticsEvents.logEvent(context, "CLICK_VIDEO_SETTING_MODE_VERTICAL");
							mediaDatabase.videoMode = 2;
							resetPlaybackState();
						}
						break;
					default:
						break;
					}
					saveMediaDatabase();
					break;
				default:
					break;
				}
			}
		};
		exportPanel.setOnClickListener(onClickListener);
		alphaPanel.setOnClickListener(onClickListener);
		backgroundPanel.setOnClickListener(onClickListener);
		okButton.setOnClickListener(onClickListener);
		dialog.show();
	}
    private boolean stopRequested;
    private View contentView;
    private int currentClipIndex = 0;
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
                + EaseUtils.formatOneDecimal(batchClipDuration / 1000f) + suffix);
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
                                + EaseUtils.formatOneDecimal(batchClipDuration / 1000f)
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
                                + " / " + EaseUtils.formatOneDecimal(batchClipDuration / 1000f) + suffix);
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
                                + EaseUtils.formatOneDecimal(batchClipDuration / 1000f)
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
            bindService(it, fxSoundServiceConnection, Context.BIND_AUTO_CREATE);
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
                if (!FxConfig.video_hw_encode_enable) {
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
            if (VideoCreator.getExportMode() == 2) {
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
            unbindService(fxSoundServiceConnection);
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
        EventCenter.getInstance().addListener(6, eventListener);
        EventCenter.getInstance().addListener(7, eventListener);
        EventCenter.getInstance().addListener(8, eventListener);
        EventCenter.getInstance().addListener(9, eventListener);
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

    private RelativeLayout mHeadLy;
    private boolean isDraggingClip = false;
    private void resetGlViewSize()
    {
        changeGlViewSizeDynamic(false);
    }
    private void dismissProgressDialog()
    {
        try
        {
            if (!isFinishing() && this.fxThemeHelper != null && this.fxThemeHelper.isShowing())
            {
                this.fxThemeHelper.dismiss();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * 显示添加的图片时长设置弹窗
     */
    protected void showDurationDialog() {

        final Dialog dialog = DialogUtils.showInputDurationDialog(this, null, null);
        final EditText durationEdit = (EditText) dialog
                .findViewById(R.id.dialog_edit);
		final ImageView ivMinus = (ImageView) dialog.findViewById(R.id.iv_minus); 
		final ImageView ivPlus = (ImageView) dialog.findViewById(R.id.iv_plus); 
		final Button btnOk = (Button) dialog.findViewById(R.id.bt_dialog_ok);

        durationProgress = 100;
         

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
                //判断时长输入框是否编辑过，若没编辑则取默认值10.0，若编辑了则取编辑后的值
            	float  duration=typedDuration(durationEdit);
                Logger.error("EditorActivity", "onClick duration为"+duration);
                if (duration > 3600 || duration <0.1f) {
                	ToastManager.showResource(R.string.dialog_duration_more_setting_tip);
                }else {
                	durationProgress = (int) (duration * 10);
                	batchClipDuration = durationProgress * 1000 / 10;
                	
                 	int totalDuration=batchDurationCount*batchClipDuration+totalTransDuration+appendDurationTotal;
                	
                	updateImageDurations(batchClipDuration, totalDuration, durationBatchType, false);
    				mediaDatabase.durationBatchType = durationBatchType;
                    durationText.setText(SystemUtility.getTimeMinSecFormt(totalDuration));
                    durationLabel.setText(EaseUtils.formatOneDecimal(batchClipDuration / 1000.0f) + "s");
                    if (durationProgress <= 100+1) {
                    	durationSeekBar.setProgress(durationProgress - 1);
                    }
                	dialog.dismiss();
				}
            }
        });

        ivMinus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				float duration = typedDuration(durationEdit);
				if (duration >= 1.2f) {
					duration -= 1;
					durationEdit.setText(String.valueOf(duration));
				}

			}
		});
        ivPlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				float duration = typedDuration(durationEdit);
				duration += 1;
				durationEdit.setText(String.valueOf(duration));
			}

		});
  
    }
    /** The duration typed in the dialog, 10 s while the field is empty or holds only a dot. */
    private static float typedDuration(EditText durationEdit) {
        String typed = durationEdit.getText().toString();
        return TextUtils.isEmpty(typed) || typed.trim().equals(".") ? 10.0f : Float.parseFloat(typed);
    }

    /**
     * 根据是否有视频文件设置下方添加图片时长布局是否显示
     */
    public void updateEmptyTrackVisibility() {

    	if (mediaDatabase == null) {
            return;
        }
    	
        if (mediaDatabase.hasVideo()) {
        	durationSettingsLayout.setVisibility(View.GONE);
        	
        } else {
        	durationSettingsLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * 保存工程
     */
    public void saveMediaDatabase() {

        new Thread() {

            @Override
            public void run() {

                VideoEditorApplication.getInstance().getDraftManager().saveDraft(mediaDatabase);
            }
        }.start();
    }
    // Applies the theme on a background thread, then either restarts the preview
    // or asks for the GL view to be resized when the output size changed
    private void applyTheme(int themeId)
    {
        if (!autoPlayEnabled && this.mediaDatabase.getFxThemeU3DEntity() != null && this.mediaDatabase.getFxThemeU3DEntity().fxThemeId == themeId)
        {
            if (this.player != null && !this.player.isRenderActive())
            {
                setPlayPauseState(this.player.isRenderActive(), true);
            }
            return;
        }

        if (this.themeAdapter != null)
        {
            this.themeAdapter.setSelectedId(themeId);
        }
        if (this.secondaryThemeAdapter != null)
        {
            this.secondaryThemeAdapter.setSelectedId(themeId);
        }
        if (this.fxThemeHelper == null)
        {
            this.fxThemeHelper = ProgressWheelDialog.createProgressDialog(this);
        }
        this.fxThemeHelper.show();

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                loadThemeMusic(themeId);
                if (EditorActivity.this.player != null)
                {
                    int initialWidth = EditorActivity.glViewWidth;
                    int initialHeight = EditorActivity.glViewHeight;
                    int[] sizelist = EditorActivity.this.computeOutputSize();
                    int desWidth = sizelist[1];
                    int desHeight = sizelist[2];
                    if (EditorActivity.glViewWidth == desWidth && EditorActivity.glViewHeight == desHeight)
                    {
                        if (EditorActivity.this.player.isRenderActive())
                        {
                            EditorActivity.this.player.resumeRender();
                            EditorActivity.this.player.pauseAllPins();
                            EditorActivity.this.releaseClipServices();
                        }
                        EditorActivity.this.filterChanged = true;

                        EditorActivity.this.player.seekRender(0.0f);
                        MediaClip clip = EditorActivity.this.mediaDatabase.getClip(0);
                        if (clip != null)
                        {
                            EditorActivity.this.player.seekTo(clip.getTrimStartTime());
                        }
                        if (EditorActivity.this.messageHandler != null)
                        {
                            EditorActivity.this.messageHandler.sendEmptyMessage(47);
                        }
                        VideoEditorApplication.getInstance().getDraftManager().saveDraft(EditorActivity.this.mediaDatabase);
                    }
                    else
                    {
                        EditorActivity.this.isInitialized = true;
                        if (EditorActivity.this.messageHandler != null)
                        {
                            EditorActivity.this.messageHandler.sendEmptyMessage(45);
                        }
                        VideoEditorApplication.getInstance().getDraftManager().saveDraft(EditorActivity.this.mediaDatabase);
                    }
                }
            }
        }).start();
    }
    private void loadThemeMusic(int themeId)
    {
        if (this.mediaDatabase == null)
        {
            return;
        }
        this.mediaDatabase.titleEntity = null;
        this.currentThemeId = themeId;

        FxThemeU3DEntity fxThemeEntity = FxManager.getFxThemeU3DEntity(themeId, 0, this.editorMode, this.mediaDatabase,
                        this.context);
        boolean imageLoadType = (this.loadType != null) && (this.loadType.equals("image"));
        this.mediaDatabase.initThemeU3D(fxThemeEntity, true, imageLoadType, false);
        applyBackgroundColor(fxThemeEntity);
        this.mediaDatabase.setThemeU3dEntity(fxThemeEntity);
        List<SoundEntity> list = this.mediaDatabase.getSoundList();
        // Theme music is only added when no other music is set and the theme has a music config
        if (((list != null) && (list.size() != 0) && ((list.size() != 1) || (!((SoundEntity) list.get(0)).isTheme)))
                || (fxThemeEntity == null) || TextUtils.isEmpty(fxThemeEntity.musicConfig))
        {
            if ((list != null) && (list.size() > 0))
            {
                if ((list.size() == 1) && (list.get(0).isTheme))
                {
                    this.mediaDatabase.getSoundList().clear();
                }
                else if (((list.size() != 1) || (list.get(0).isCamera)))
                {
                    this.mediaDatabase.addCameraClipAudio();

                }
                else
                {
                    ((SoundEntity) this.mediaDatabase.getSoundList().get(0)).gVideoEndTime = this.mediaDatabase.getTotalDuration();

                }
            }
        }
        else
        {
            int videoMusicSetValue = 50;
            try
            {
                if (list != null)
                {
                    if ((list.size() >= 1) && (!((SoundEntity) list.get(0)).isCamera))
                    {
                        videoMusicSetValue = ((SoundEntity) list.get(0)).musicset_video;
                    }
                    list.clear();
                    this.mediaDatabase.upCameraClipAudio();
                }
                if (this.mediaDatabase.isVideosMuteExceptSoundArea)
                {
                    videoMusicSetValue = 0;
                }

                int duration = this.mediaDatabase.getTotalDuration();
                if (!fxThemeEntity.musicConfig.startsWith("{") || !fxThemeEntity.musicConfig.endsWith("}"))
                {
                    Map<String, String> musicMap = (Map) VideoEditorApplication.getMusicThemeMap().get(fxThemeEntity.musicConfig);
                    if (musicMap != null)
                    {
                        String musicPath = FileManager.getMusicPreloadDir() + (String) musicMap.get("fileName");
                        if (new File(musicPath).exists())
                        {
                            int musicDuration = Integer.valueOf((String) musicMap.get("duration"));
                            this.mediaDatabase.addClipAudio((String) musicMap.get("musicName"), musicPath, 0,
                                            musicDuration, musicDuration, true, 0, duration, false, true);
                            ((SoundEntity) this.mediaDatabase.getSoundList().get(0)).musicset_video = videoMusicSetValue;
                            if (this.audioClipService != null)
                            {
                                this.audioClipService.setSoundClips(this.mediaDatabase.getSoundList());
                            }
                            return;
                        }

                    }
                    return;
                }

                JSONObject musicObject = new JSONObject(fxThemeEntity.musicConfig);
                String musicPath = fxThemeEntity.u3dThemePath + musicObject.getString("path");
                if (!new File(musicPath).exists())
                {
                    return;
                }
                String currentLocaleString = DeviceUtil.getLocaleTag();
                String systemLanguage = DeviceUtil.getLanguage();
                String musicTitle;
                if (!musicObject.isNull(currentLocaleString))
                {
                    musicTitle = musicObject.getString(currentLocaleString);
                }
                else if (!musicObject.isNull(systemLanguage))
                {
                    musicTitle = musicObject.getString(systemLanguage);
                }
                else if (!musicObject.isNull("en"))
                {
                    musicTitle = musicObject.getString("en");
                }
                else
                {
                    musicTitle = "";
                }
                int musicDuration = 0;
                try
                {
                    MediaPlayer localMediaPlayer = MediaPlayer.create(this.context, Uri.parse(musicPath));
                    musicDuration = localMediaPlayer.getDuration();
                    localMediaPlayer.release();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    try
                    {
                        MediaPlayer mp = new MediaPlayer();
                        mp.setDataSource(musicPath);
                        mp.prepare();
                        musicDuration = mp.getDuration();
                        mp.release();
                    }
                    catch (Exception exception)
                    {
                        exception.printStackTrace();
                    }
                }
                if (musicDuration > 0)
                {
                    this.mediaDatabase.addClipAudio(musicTitle, musicPath, 0, musicDuration, musicDuration,
                                    true, 0, duration, false, true);
                    ((SoundEntity) this.mediaDatabase.getSoundList().get(0)).musicset_video = videoMusicSetValue;
                    if (this.audioClipService != null)
                    {
                        this.audioClipService.setSoundClips(this.mediaDatabase.getSoundList());
                    }
                }
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }

    }
    // Build the item list for the editor menu/theme carousel based on tab
    // type
    private List<SimpleInf> buildEditorItems(int type)
    {
        List<SimpleInf> list = new ArrayList<SimpleInf>();
        int[] items = null;
        int[] labels = null;
        switch (type)
        {
            case 3:
            {
                items = toolIconResIds;
                labels = toolLabelResIds;
                break;
            }
            case 2:
            {
                items = iconResIds;
                labels = labelResIds;
                break;
            }
            case 1:
            {
                items = new int[32];
                labels = new int[32];
                for (int i = 0; i < items.length; i++)
                {
                    int filterId = FxManager.getFxIdByOrder(i);
                    items[i] = FxManager.getFxInfoInt(filterId, 1);
                    labels[i] = FxManager.getFxInfoInt(filterId, 2);
                }
                break;
            }
            case 0:
            {
                // More
                SimpleInf inf1 = new SimpleInf();
                inf1.drawable = R.drawable.ic_theme_download;
                inf1.text = getResources().getString(R.string.editor_theme_more);
                inf1.id = -2;
                list.add(inf1);

                SimpleInf inf2 = new SimpleInf();
                inf2.drawable = FxManager.getThemeInfoInt(0, 1);
                inf2.text = getResources().getString(FxManager.getThemeInfoInt(0, 2));
                list.add(inf2);

                List<Material> materials = VideoEditorApplication.getInstance().getSiteInfoLoader().siteStore.getMaterialsByType(5);
                List<Material> downloadedMaterials = VideoEditorApplication.getInstance().getSiteInfoLoader().siteStore.getMaterialsByType(14);
                if (materials == null)
                {
                    materials = downloadedMaterials;
                }
                else
                {
                    materials.addAll(downloadedMaterials);
                }

                ArrayList<SimpleInf> tmpList = new ArrayList<SimpleInf>();
                Map<Integer, SimpleInf> downloadedMaterialsMap = new HashMap<Integer, SimpleInf>();
                ArrayList<Material> needDownloadMaterialList = new ArrayList<Material>();
                int size = materials.size();
                if (size > 0)
                {
                    for (int i = 0; i < size; i++)
                    {
                        Material material = materials.get(i);
                        SimpleInf inf = new SimpleInf();
                        inf.id = material.getId();
                        inf.musicId = material.getMusic_id();
                        inf.drawable = 0;
                        inf.path = material.getSave_path();
                        if (!inf.path.endsWith(File.separator))
                        {
                            inf.path = inf.path + File.separator;
                        }

                        File file = new File(inf.path + "icon.png");
                        if (!file.exists())
                        {
                            file = new File(inf.path + "_icon.png");
                        }
                        if (!file.exists())
                        {
                            inf.path = material.getMaterial_icon();
                        }
                        inf.text = material.getMaterial_name();
                        inf.verCode = material.getVer_code();
                        tmpList.add(inf);
                        downloadedMaterialsMap.put(inf.id, inf);
                        Logger.debug("DownMaterial", "material: " + material.getMaterial_name() + " | inf.verCode: " + inf.verCode);
                    }
                }

                // 从配置接口json中读取需要在APP列表上端推荐的合成主题
                String exportThemes = Prefs.getThemeRecommendMaterialList(context);
                Map<Integer, Integer> recommendId = new HashMap<Integer, Integer>();
                if (!TextUtils.isEmpty(exportThemes))
                {
                    try
                    {
                    	
                        JSONArray array = new JSONArray(exportThemes);
                        for (int i = 0; i < array.length(); i++)
                        {
                            JSONObject obj = array.getJSONObject(i);
                            int id = obj.getInt("id");
                            SimpleInf inf;
                            if (downloadedMaterialsMap.containsKey(id))
                            {
                                inf = downloadedMaterialsMap.get(id);
                            }
                            else
                            {
                                inf = new SimpleInf();
                                inf.id = id;
                                inf.musicId = obj.getInt("music_id");
                                inf.drawable = 0;
                                inf.path = obj.getString("material_icon");
                                inf.text = obj.getString("material_name");
								inf.verCode = obj.getInt("ver_code");
                                inf.isPro = obj.getInt("is_pro");
                                inf.setDownZipUrl(obj.getString("down_zip_url"));
                                inf.setDownZipMusicUrl(obj.getString("down_zip_music_url"));
                                inf.downloadState = 1;
                            }
                            if (inf.downloadState == 1)
                            {
                                Material material = new Material();
                                material.setId(inf.id);
                                material.setMaterial_name(inf.text);
                                material.setMaterial_icon(inf.path);
                                material.setMaterial_type(5);
                                material.setMusic_id(inf.musicId);
                                material.setIs_pro(inf.isPro);
                                material.setDown_zip_url(inf.getDownZipUrl());
                                material.setDown_zip_music_url(inf.getDownZipMusicUrl());
                                needDownloadMaterialList.add(material);
                                inf.setMaterial(material);
                            }
                            list.add(inf);
                            recommendId.put(inf.id, inf.id);
                        }

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                SimpleInf inf3 = new SimpleInf();
                inf3.id = 1;
                inf3.drawable = FxManager.getThemeInfoInt(1, 1);
                inf3.text = getResources().getString(FxManager.getThemeInfoInt(1, 2));
                inf3.downloadState = 0;
                list.add(inf3);

                // Other downloaded themes
                if (size > 0)
                {
                    for (SimpleInf inf : tmpList)
                    {
                        if (!recommendId.containsKey(inf.id))
                        {
                            list.add(inf);
                        }
                    }
                    tmpList.clear();
                }

                // FX (3 items)
                for (int i = 0; i < 3; i++)
                {
                    SimpleInf inf = new SimpleInf();
                    int fxType = FxManager.getU3dThemeIdByIndex(i + 1);
                    inf.id = fxType;
                    inf.musicId = FxManager.getThemeInfoInt(fxType, 7);
                    inf.drawable = FxManager.getThemeInfoInt(fxType, 1);
                    inf.text = getResources().getString(FxManager.getThemeInfoInt(fxType, 2));
                    String path = FxManager.getThemeInfoString(fxType, 6);
                    int state = FxManager.getThemeInfoInt(fxType, 5);
                    if (state == 1 && FileUtil.fileExists(path + "config.json"))
                    {
                        state = 0;
                    }

                    if (state == 1)
                    {
                        Material material = new Material();
                        material.setId(inf.id);
                        material.setMaterial_name(inf.text);
                        material.setMaterial_type(6);
                        material.setMusic_id(inf.musicId);

                        needDownloadMaterialList.add(material);
                        inf.setMaterial(material);
                    }
                    inf.progress = 0;
                    inf.downloadState = state;
                    inf.path = path;
                    list.add(inf);
                }
                // 主题和fx添加到下载管理器
                ServiceUtils.checkMaterialStates(context, needDownloadMaterialList);
                return list;
            }
            default:
            {
                break;
            }
        }

        for (int i = 0; i < items.length; i++)
        {
            SimpleInf inf = new SimpleInf();
            inf.drawable = items[i];
            inf.text = getResources().getString(labels[i]);
            inf.setClickEvent(advanceClickTags[i]);
            list.add(inf);
        }
        return list;
    }
    // Passes the render mode on; mode 4 shows the bottom bar and may start playback from the beginning
    private void switchRenderMode(int mode)
    {
        if (this.mediaController != null)
        {
            this.mediaController.setTrimMode(mode);
        }
        if (this.player != null)
        {
            this.player.setPlayState(mode);
        }
        if (this.currentClip == null)
        {
            return;
        }
        if (this.player != null && this.mediaController != null && mode != 0 && mode != 10 && mode != 12 && mode == 4)
        {
            this.bottomBar.setVisibility(View.VISIBLE);
            if (autoFxPending && !this.isDraggingClip && this.isGlSizeSet && !this.player.isRenderActive())
            {
                this.player.resumeRender();
                this.player.seekRender(0.0f);
                selectClip(0, false);
                setPlayPauseState(this.player.isRenderActive(), false);
            }
            autoFxPending = true;
        }
    }
    /**
     * 获取已添加到列表中的剪辑的开始时间
     */
    private int getClipsStartTime(int clickIndex)
    {
        int startTime = 0;
        if (clickIndex == 0)
        {
            return startTime;
        }
        for (int i = 0; i < clickIndex; i++)
        {
            startTime = startTime + mediaDatabase.getClip(i).duration;
        }
        return startTime;
    }
    /**
     * 同步所有服务的播放位置以及状态。
     */
    private synchronized void syncServicesPosition(int state) {
		
        if (audioClipService != null) {
        	audioClipService.seekAudio2((int) (player.getRenderTime() * 1000), player.isRenderActive());
            
        }
        if (voiceClipService != null) {
        	voiceClipService.seekAudio((int) (player.getRenderTime() * 1000), player.isRenderActive());
            
        }
        if (fxSoundService != null) {
        	fxSoundService.seekAudio((int) (player.getRenderTime() * 1000), player.isRenderActive());
            
        }
		switch (state)
		{
		    case -1:
		    {
		        break;
		    }
		
		    case 0:
		    {
		    	bindAllServices();
		        break;
		    }
		
		    case 1:
		    {
		        releaseClipServices();
		        break;
		    }
		
		    default:
		    {
		        break;
		    }
			
		}
    }
    /**
     * 确保 currentClip 已设置。 如果为空，从数据库加载。
     */
    private void ensureCurrentClip(int clickIndex)
    {
        if (currentClip != null)
        {
            return;
        }
        currentClip = mediaDatabase.getCurrentClip();
        if (currentClip == null)
        {
            return;

        }
    }
    /**
     * 检查是否有特殊效果
     */
    public boolean hasSpecialEffectType()
    {
        hasSpecialEffect = false;
        if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1)
        {
            for (TextMaterial textMaterial : mediaDatabase.getFxThemeU3DEntity().u3dThemeEffectArr)
            {
                if (textMaterial.type == 3)
                {
                    hasSpecialEffect = true;
                }
                else if (textMaterial.type == 4)
                {
                    hasSpecialEffect = true;
                }
                if (hasSpecialEffect)
                {
                    break;
                }
            }
        }
        return hasSpecialEffect;
    }

    private static final int MSG_SEEK_BAR = 5;
    private boolean pendingFlag;
    private int clickCount = 0;
    private boolean isRotating = false;
    public void init() {
        Logger.info("TimeTag", "EditorActivity.init() begin");
        getTransparentBitmap();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.editor));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.color_toolbar));

        // The export menu item is enabled only after a short delay
        isExportEnabled = false;
        invalidateOptionsMenu();
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isExportEnabled = true;
                invalidateOptionsMenu();
            }
        }, 2000);

        clipRadio = (RadioButton) findViewById(R.id.toolbox_preset_time);
        topLayout = (RelativeLayout) findViewById(R.id.fm_float_container);
        bottomBarLayout = (LinearLayout) findViewById(R.id.editor_toolbox_container);

        bottomLayout = (LinearLayout) findViewById(R.id.editor_toolbox_container_cloud_eye);

        bottomLayout2 = (LinearLayout) findViewById(R.id.editor_toolbox_container_synmusic);

        currentPosition = 2;
        int mode = currentPosition;
        if (mode != 1 && mode == 2) {
            bottomBarLayout.setVisibility(View.GONE);

            bottomLayout2.setVisibility(View.GONE);

            bottomLayout.setVisibility(View.VISIBLE);
            if (toolbar != null) {
                if (toolbar.getMenu().findItem(R.id.action_settings) != null) {
                    toolbar.getMenu().findItem(R.id.action_settings).setVisible(false);
                }
            }
            initViews("EDIT1");
        }

        glViewContainer = (RelativeLayout) findViewById(R.id.rl_fx_openglview);

        initialized = true;
        containerLayout = (RelativeLayout) findViewById(R.id.fm_editor);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                screenWidth);

        containerLayout.setLayoutParams(layoutParams);
        containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player == null) {
                    return;
                }
                if (player.isRenderActive()) {
                    controlBar.setVisibility(View.VISIBLE);

                    playButton.setEnabled(false);
                    actionButton.setEnabled(false);
                    if(messageHandler != null){
                    messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playButton.setEnabled(true);
                            actionButton.setEnabled(true);
                        }
                    },getResources().getInteger(R.integer.delay_response_time));
                    }
                    setPlayPauseState(player.isRenderActive(), true);
                }
            }
        });

        bottomBar = (RelativeLayout) findViewById(R.id.rl_seekbar);
        currentTimeText = (TextView) findViewById(R.id.tx_bar_1);
        durationText = (TextView) findViewById(R.id.tx_bar_2);
        timelineSeekBar = (MSeekbarNew) findViewById(R.id.editor_seekbar);
        timelineSeekBar.setTouchable(true);
        timelineSeekBar.setProgress(0.0f);
        timelineSeekBar.setmOnSeekBarChangeListener(new MSeekbarNew.SeekBarChangeListener() {

            @Override
            public void onStopTracking(float posSecond) {

                Message msg = new Message();
                msg.what = MSG_SEEK_BAR;

                Bundle bundle = new Bundle();
                bundle.putInt("state", 1);
                msg.setData(bundle);

                msg.obj = posSecond;
                if(messageHandler != null){
                    messageHandler.sendMessage(msg);
                }
            }

            @Override
            public void onStartTracking(float posSecond) {
                if (player == null) {
                    return;
                }
                isShowingTooltip = true;

                if (player.isRenderActive()) {
                    isTrimming = true;
                    player.pauseRenderer();
                    player.stopPlayback();

                    releaseClipServices();
                }
            }

            @Override
            public void onProgressChanged(float posSecond) {
                Logger.info("cxs", "OnSeekBarChange value=" + posSecond);
                Message msg = new Message();
                msg.what = MSG_SEEK_BAR;

                Bundle bundle = new Bundle();
                bundle.putInt("state", 2);
                msg.setData(bundle);

                msg.obj = posSecond;
                if(messageHandler != null){
                    messageHandler.sendMessage(msg);
                }
            }
        });

        btnBack = (Button) findViewById(R.id.bt_video_sound_mute);
        btnBack.setVisibility(View.INVISIBLE);

        btnSave = (Button) findViewById(R.id.bt_video_fullscreen);
        btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (player == null) {
                    return;
                }
                // While locked, taps are only counted; the lock is lifted after a few taps
                if (fullscreenLocked) {
                    if (clickCount > 2) {
                        fullscreenLocked = false;
                    }
                    clickCount++;
                    return;
                }
                clickCount = 0;

                AnalyticsEvents.logEvent(context,"EDITOR_ACTIVITY_CLICK_FULLSCREEN_BUTTON");

                fullscreenStarted = true;
                Intent intent = new Intent(EditorActivity.this,
                        EditorPreviewActivity.class);
                float renderTime = player.getRenderTime();
                intent.putExtra(
                        "editorRenderTime", renderTime);
                intent.putExtra(
                        "editorClipIndex",
                        mediaController
                                .getClipIndexByTime(renderTime));
                intent.putExtra("serializableImgData",
                        mediaDatabase);
                intent.putExtra("glWidthEditor", glWidth);
                intent.putExtra("glHeightEditor", glHeight);
                if (player != null) {
                    intent.putExtra(
                            "isPlaying",
                            player.isRenderActive());
                } else {

                    intent.putExtra("isPlaying",
                            false);
                }
                startActivityForResult(intent, 15);

            }
        });
        actionButton2 = (Button) findViewById(R.id.bt_time_batch_editor);
        if (loadType != null) {
            if (loadType.equals("image")) {
                actionButton2.setVisibility(View.VISIBLE);
                actionButton2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (player == null) {
                            return;
                        }
                        AnalyticsEvents.logEvent(context,"EDITOR_ACTIVITY_CLICK_TIME_BATCH_EDITOR");
                        if (player.isRenderActive()) {
                            setPlayPauseState(player.isRenderActive(), true);
                        }
                        showDurationBatchDialog();

                    }
                });
            }
        }
        actionButton2.setVisibility(View.GONE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (player == null) {
                    return;
                }
                AnalyticsEvents.logEvent(context,"CLICK_EDITOR_SCREEN_CANCEL_SOUND");
                btnBack.setEnabled(false);
                btnBack.postDelayed(new Runnable() {
                    @Override public void run() {
                        btnBack.setEnabled(true);
                    }
                }, 1000);
                if (!btnBack.isSelected()
                        && Prefs.shouldShowClickToMuteTip(EditorActivity.this)) {
                    uiHandler.postDelayed(new Runnable() {
                        @Override public void run() {
                            if (!isFinishing() && canShowMutePopup) {
                                TipsPopupHelper.showTipsAsDropDownSafely(EditorActivity.this,
                                        btnBack, R.string.click_to_video_mute, 0, 10, 3);
                            }
                        }
                    }, getResources()
                            .getInteger(R.integer.popup_delay_time));
                }
                if (player.isRenderActive()) {
                    player.pauseRenderer();
                    player.stopPlayback();
                    releaseClipServices();
                }
                player.seekRender(0.0f);
                player.resetVideoPath();
                // Toggle the video sound: store the current volume, then set it to 0 or restore it
                ArrayList<SoundEntity> musicList =
                        mediaDatabase.getSoundList();
                if (musicList != null && musicList.size() > 0) {
                    int videoIndex = musicList.get(0).musicset_video;
                    if (videoIndex != 0)
                        currentClipIndex = videoIndex;
                    for (int i = 0; i < musicList.size(); i++) {
                        SoundEntity music =
                                musicList.get(i);
                        if (!btnBack.isSelected()) {
                            music.musicset_video =
                                    (0);
                        } else {
                            music.musicset_video =
                                    (currentClipIndex);
                        }
                    }
                }
                List<SoundEntity> voiceList =
                        mediaDatabase.getVoiceList();
                if (voiceList != null && voiceList.size() > 0) {
                    int videoIndex = voiceList.get(0).musicset_video;
                    if (videoIndex != 0)
                        currentClipIndex = videoIndex;
                    for (int i = 0; i < voiceList.size(); i++) {
                        SoundEntity voice =
                                voiceList.get(i);
                        if (!btnBack.isSelected()) {
                            voice.musicset_video =
                                    (0);
                        } else {
                            voice.musicset_video =
                                    (currentClipIndex);
                        }
                    }
                }
                updateToolbarState(!btnBack.isSelected(), true);

                new AsyncTask<Void, Void, Void>() {
                    @Override protected Void doInBackground(Void... params) {
                        mediaController.updateSoundData(mediaDatabase);
                        return null;
                    }

                    @Override protected void onPostExecute(Void aVoid) {
                        setPlayPauseState(player.isRenderActive(), false);
                    }
                }.execute(new Void[0]);
            }
        });
        controlBar = (LinearLayout) findViewById(R.id.ll_video_control);

        playButton = (Button) findViewById(R.id.bt_video_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (player == null) {
                    return;
                }
                filterChanged = false;
                isRotating = false;
                controlBar.setVisibility(View.GONE);

                playButton.setEnabled(false);
                actionButton.setEnabled(false);
                setPlayPauseState(player.isRenderActive(), true);
                if (messageHandler != null) {
                    messageHandler.postDelayed(new Runnable() {
                        @Override public void run() {
                            playButton.setEnabled(true);
                            actionButton.setEnabled(true);
                        }
                    }, getResources().getInteger(R.integer.delay_response_time));
                }
            }
        });
        contentView = findViewById(R.id.view_line);
        actionButton = (Button) findViewById(R.id.bt_clip_edit_shortcut);
        actionButton.setOnClickListener(this);
        if (!editorMode.equalsIgnoreCase("editor_mode_pro")) {
            contentView.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
        }
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override public void onSuccess(Sharer.Result result) {
                AnalyticsEvents.logEvent(EditorActivity.this,"THEME_UNLOCK_SUCCESS");
                ToastUtils.showIconToast(R.drawable.ic_theme_unlock,R.string.share_facebook_unlocked,17,1);
                UserPrefs.setThemeHolidayLock(context,Boolean.valueOf(true));
                refreshThemeAdapters();
            }

            @Override public void onCancel() {
                ToastManager.showResource(R.string.share_facebook_unlock_fail);
            }

            @Override public void onError(FacebookException error) {
                ToastManager.showResource(R.string.share_facebook_unlock_fail);
            }
        });
        initVolumeControls();

        Logger.info("TimeTag", "EditorActivity.init() end");
    }
    private String requestedLoadType;
    private Dialog cancelSaveWaitDialog;
    protected boolean parseIntent() {
        Intent intent = getIntent();
        requestedLoadType = "image/video";

        if (intent.getIntExtra("fileScanOpenType", 0) == 1) {
            mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("momentImages");
            applyBackgroundColor(mediaDatabase.getFxThemeU3DEntity());
            return true;
        }

        String action = intent.getAction();
        if (action == null) {
            return onExitRequested();
        }
        if (action.equals(Intent.ACTION_SEND) || action.equals(Intent.ACTION_SEND_MULTIPLE)
                || action.equals(Intent.ACTION_EDIT)) {
            if (action.equals(Intent.ACTION_SEND)) {
                AnalyticsEvents.logEvent(context, "EDITOR_ACTIVITY_ACTION_SEND_ALL");
            } else {
                AnalyticsEvents.logEvent(context, "EDITOR_ACTIVITY_ACTION_EDIT");
            }
            Bundle extras = intent.getExtras();
            if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
                try {
                    ArrayList<Uri> sendUris = new ArrayList<Uri>();

                    if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {

                        AnalyticsEvents.logEvent(context, "EDITOR_ACTIVITY_ACTION_SEND_MULTIPLE");
                        sendUris = extras.getParcelableArrayList(Intent.EXTRA_STREAM);

                    } else {
                        AnalyticsEvents.logEvent(context, "EDITOR_ACTIVITY_ACTION_SEND");
                        Uri sendUri = extras.getParcelable(Intent.EXTRA_STREAM);
                        if (sendUri != null) {
                            sendUris.add(sendUri);
                        }
                    }
                    if (sendUris == null || sendUris.size() == 0) {
                        return onExitRequested();
                    }
                    String export_config_path = FileManager.ensureVideoEditDir(3);
                    String config_name = VideoEditorApplication.newProjectName();
                    File config_dir = new File(export_config_path);
                    if (!config_dir.exists()) {
                        config_dir.mkdirs();
                    }
                    mediaDatabase = new MediaDatabase(export_config_path, config_name);
                    for (Uri uri : sendUris) {
                        String path = FileUtil.getPathFromUri(context, uri);
                        Logger.info("EditorActivity", "sendPath-->" + path);
                        if (path == null) {
                            Logger.error("EditorActivity", "intent.getDataString is null!222");
                            if (uri.toString().contains("file://")) {
                                path = uri.getPath();
                            } else if (uri.toString().contains("content://")) {
                                path = uri.getPath();
                                if (path != null) {
                                    path = FileUtil.queryContentPath(this, uri);
                                }
                            }
                            if (path == null) {
                                continue;
                            }
                        }

                        if (Tools.isOtherVideoFile(path)) {
                            ToastManager.showResource(R.string.unregnizeformat);
                            if (sendUris.size() > 1) {
                                AnalyticsEvents.logEvent(context, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY_MULTI");
                            } else {
                                AnalyticsEvents.logEvent(context, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY");
                            }
                            return false;
                        }

                        if (FileUtil.isFileRejected(context, path, false)) {
                            return onExitRequested();
                        }

                        if (FxConfig.modeW == 0)
                            ((VideoEditorApplication) getApplicationContext()).initFxConfig();
                        int code = mediaDatabase.addClip(path, requestedLoadType, true);


                        switch (code) {
                            case 0:
                                break;
                            case 1:
                                ToastManager.showResource(R.string.too_big_video);
                                break;
                            case 4:
                                ToastManager.showResourceWithOptions(R.string.exceed_cliplimit, -1, 1);
                                break;
                            case 5:
                                ToastManager.showResourceWithOptions(R.string.exceed_cliplimit_video, -1, 1);
                                break;
                            case 2:
                                ToastManager.showResource(R.string.unregnizeformat);
                                AnalyticsEvents.logEvent(context, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                                break;
                            case 3:
                                ToastManager.showResource(R.string.unregnizeformat);
                                AnalyticsEvents.logEvent(context, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                                break;
                            case 6://添加视频类型非图片/视频类型,提示暂不支持该文件素材
                                if ("image".equals(requestedLoadType)) {
                                    ToastManager.showResourceWithOptions(R.string.add_video_format, -1, 1);
                                } else if ("video".equals(requestedLoadType)) {
                                    ToastManager.showResourceWithOptions(R.string.add_video_format, -1, 1);

                                }
                                break;
                            case 7:
                                emptyPublicHook();
                                return false;
                            default:
                                break;
                        }
                    }
                    if (mediaDatabase.getClipArray().size() > 0) {
                        return true;
                    } else {
                        return onExitRequested();
                    }
                } catch (Exception e) {
                    Logger.error("EditorActivity", e.toString());
                }
            } else if (extras != null && extras.containsKey(Intent.EXTRA_TEXT)) {
                // Shared text is not taken as a clip source
            } else {
                if (intent.getData() != null && intent.getData().getPath() != null) {
                    String path = FileUtil.getPathFromUri(context, intent.getData());
                    if (path == null) {
                        return onExitRequested();
                    }
                    String export_config_path = FileManager.ensureVideoEditDir(3);
                    String config_name = VideoEditorApplication.newProjectName();
                    File config_dir = new File(export_config_path);
                    if (!config_dir.exists()) {
                        config_dir.mkdirs();
                    }
                    mediaDatabase = new MediaDatabase(export_config_path, config_name);
                    if (FileUtil.isFileRejected(context, path, false)) {
                        return onExitRequested();
                    }
                    if (FxConfig.modeW == 0)
                        ((VideoEditorApplication) getApplicationContext()).initFxConfig();
                    int code = mediaDatabase.addClip(path, requestedLoadType, true);
                    switch (code) {
                        case 0:
                            return true;
                        case 1:
                            ToastManager.showResource(R.string.too_big_video);
                            return onExitRequested();
                        case 4:
                            ToastManager.showResourceWithOptions(R.string.exceed_cliplimit, -1, 1);
                            return onExitRequested();
                        case 5:
                            ToastManager.showResourceWithOptions(R.string.exceed_cliplimit_video, -1, 1);
                            return onExitRequested();
                        case 2:
                            ToastManager.showResource(R.string.unregnizeformat);
                            AnalyticsEvents.logEvent(context, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                            return onExitRequested();
                        case 3:
                            ToastManager.showResource(R.string.unregnizeformat);
                            AnalyticsEvents.logEvent(context, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                            return onExitRequested();
                        case 6://添加视频类型非图片/视频类型,提示暂不支持该文件素材
                            if ("image".equals(requestedLoadType)) {
                                ToastManager.showResourceWithOptions(R.string.add_video_format, -1, 1);
                            } else if ("video".equals(requestedLoadType)) {
                                ToastManager.showResourceWithOptions(R.string.add_video_format, -1, 1);

                            }
                            return onExitRequested();
                        case 7:
                            emptyPublicHook();
                            return false;
                        default:
                            break;
                    }
                }
            }
        } else if (action.equals(Intent.ACTION_VIEW)) {
            Uri uri = intent.getData();
            if (uri == null) {
                return onExitRequested();
            }
            AnalyticsEvents.logEvent(context, "EDITOR_ACTIVITY_ACTION_VIEW");
            String path = FileUtil.getPathFromUri(context, uri);
            if (path == null) {
                Logger.error("EditorActivity", "intent.getDataString is null!222");
                if (uri.toString().contains("file://")) {
                    path = uri.getPath();
                } else if (uri.toString().contains("content://")) {
                    path = uri.getPath();
                    if (path != null) {
                        path = FileUtil.queryContentPath(this, uri);
                    }
                }
                if (path == null) {
                    return onExitRequested();
                }
            }


            if (Tools.isOtherVideoFile(path)) {
                ToastManager.showResource(R.string.unregnizeformat);
                AnalyticsEvents.logEvent(context, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_OUT_ACTIVITY");
                return false;
            }

            String export_config_path = FileManager.ensureVideoEditDir(3);
            String config_name = VideoEditorApplication.newProjectName();
            File config_dir = new File(export_config_path);
            if (!config_dir.exists()) {
                config_dir.mkdirs();
            }
            mediaDatabase = new MediaDatabase(export_config_path, config_name);
            if (FileUtil.isFileRejected(context, path, false)) {
                return onExitRequested();
            }
            if (FxConfig.modeW == 0)
                ((VideoEditorApplication) getApplicationContext()).initFxConfig();
            int code = mediaDatabase.addClip(path, requestedLoadType, true);
            switch (code) {
                case 0:
                    return true;
                case 1:
                    ToastManager.showResource(R.string.too_big_video);
                    return onExitRequested();
                case 4:
                    ToastManager.showResourceWithOptions(R.string.exceed_cliplimit, -1, 1);
                    return onExitRequested();
                case 5:
                    ToastManager.showResourceWithOptions(R.string.exceed_cliplimit_video, -1, 1);
                    return onExitRequested();
                case 2:
                    ToastManager.showResource(R.string.unregnizeformat);
                    AnalyticsEvents.logEvent(context, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                    return onExitRequested();
                case 3:
                    ToastManager.showResource(R.string.unregnizeformat);
                    AnalyticsEvents.logEvent(context, "NOT_SUPPORTED_FORMAT_VIA_OUT_ACTIVITY");
                    return onExitRequested();
                case 6://添加视频类型非图片/视频类型,提示暂不支持该文件素材
                    if ("image".equals(requestedLoadType)) {
                        ToastManager.showResourceWithOptions(R.string.add_video_format, -1, 1);
                    } else if ("video".equals(requestedLoadType)) {
                        ToastManager.showResourceWithOptions(R.string.add_video_format, -1, 1);

                    }
                    return onExitRequested();
                case 7:
                    emptyPublicHook();
                    return false;
                default:
                    break;
            }
        }

        ToastManager.show(getResources().getString(R.string.unvailable_video), -1, 1);
        return onExitRequested();

    }
    public boolean isFastClick() {
        boolean flag = true;
        long currentClickTime = System.currentTimeMillis();
        long elapsedTime = (currentClickTime - lastClickTime);
        if (0L < elapsedTime && elapsedTime < 1000L) {
            return flag;
        }
        flag = false;
        lastClickTime = currentClickTime;
        return flag;

    }

    private void onSoundItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (player == null || mediaController == null)
            return;

        AnalyticsEvents.logEvent(this, musicClickTags[position]);
        if (position == 0) {
            if (!Prefs.isNewMultiMusic(context)) {
                Prefs.setNewMultiMusic(context, true);
                soundAdapter.notifyDataSetChanged();
            }
            fullscreenStarted = true;
            autoFxPending = false;
            updateVolumeView(null);
            Intent intentMusic;
            intentMusic = new Intent(context, MusicActivityNew.class);
            intentMusic.putExtra("REQUEST_CODE", 12);
            intentMusic.putExtra("RESULT_CODE", 12);
            intentMusic.putExtra("serializableImgData", mediaDatabase);
            startActivityForResult(intentMusic, 12);

        } else {
            soundAdapter.setSelectedPosition(position);

            String soundPathString = emptyStringPair[position];
            SoundEntity soundEntity;
            if (this.mediaDatabase.getSoundList() != null) {
                this.mediaDatabase.getSoundList().clear();
                mediaDatabase.upCameraClipAudio();
            }
            String musicPreloadDir = FileManager.musicPreloadDir;
            if (!("").equals(soundPathString)) {
                String path = musicPreloadDir + soundPathString;
                MediaPlayer mp = MediaPlayer.create(this, Uri.parse(path));
                if (mp != null) {
                    if (currentClipIndex == 0) {
                        currentClipIndex = 0x32;
                    }
                    soundEntity = SoundEntity.createSoundEntity(soundPathString, path, false, false,
                            "", 0, 0, mp.getDuration(), mp.getDuration(), true, currentClipIndex);
                    mp.release();
                    soundEntity.gVideoStartTime = 0;
                    soundEntity.gVideoEndTime = (int) (mediaController.getMediaData().getTotalDuration() * 1000);
                    soundEntity.index = position;
                    this.mediaDatabase.addSoundEntity(soundEntity);
                }
            }

            if (mediaController != null)
                mediaController.updateMusicData(mediaDatabase);
            if (audioClipService != null)
                audioClipService.setSoundClips(mediaDatabase.getSoundList());
            if (mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() > 0) {
                updateVolumeView((SoundEntity) mediaDatabase.getSoundList().get(0));
            } else {
                updateVolumeView(null);
            }
            if (player.isRenderActive()) {
                player.resumeRender();
                player.pauseAllPins();

                releaseClipServices();
            }
            // 定位到精准音乐时间

            player.seekRender(0.0F);
            MediaClip currentClip = mediaDatabase.getClip(0);
            if (currentClip != null) {
                player.seekTo(currentClip.getTrimStartTime());
            }

            filterChanged = true;
            setPlayPauseState(player.isRenderActive(), false);
            saveMediaDatabase();

        }
    }
    private void updateVolumeView(SoundEntity se) {
        if (se != null) {
            if (bottomPanel != null) {
                bottomPanel.setVisibility(View.VISIBLE);
            }
            if (volumeSeekBar != null) {
                volumeSeekBar.setProgress(se.musicset_video);
            }
            if (musicVolumeText != null) {
                musicVolumeText.setText(("") + se.musicset_video + "%");
            }
            if (musicVolumeText2 != null) {
                musicVolumeText2.setText(("") + (100 - se.musicset_video) + "%");
            }
        } else {
            if (bottomPanel != null) {
                bottomPanel.setVisibility(View.GONE);
            }
        }
    }
    public static void showMessage(Context context, final int msg, final int type) {
        VideoEditorApplication.setPreviewMode(type == 1 ? true : false);
        VideoEditorApplication.getInstance().clearCache();
        ToastManager.showResourceWithOptions(msg, -1, 6000);
    }
    private void onCloudThemeItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.info("EditorActivity", "-------doZoneCip-----onClickCloudEyeThemeListItem" + "glViewWidth:" + glViewWidth + ",glViewHeight:" + glViewHeight + ",mCurClip.clipVideoWidth:" + currentClip.clipVideoWidth + ",mCurClip.clipVideoHeight:" + currentClip.clipVideoHeight);
        onThemeItemClick((View) parent, view, position, id);
    }
    /**
     * 动态改变按菜单项和操作类型变更gl界面的大小,重新创建播放界面
     */
    private void changeGlViewSizeDynamic(boolean isNotifyEvent) {

        final int[] sizes = computeOutputSize();
        final int index = sizes[0];
        glViewWidth = sizes[1];
        glViewHeight = sizes[2];
        if (selectedClipIndex == index) {
            MediaPin.clearAll();//清除引用,可能造成崩溃.
        }

        if (!isInitialized && selectedClipIndex == index && player != null) {
            mediaController = null;
        } else {
            isInitialized = false;

            if (player != null) {
                resumeEditing();
                glViewContainer.removeView(player.getRenderView());
                player.releaseBackground();
                player = null;
            }
            Logger.info("ClearVideoPath", "EditorActivity.changeGlViewSizeDynamic");
            FxManager.init();
            mediaController = null;
        }

        if (player == null) {
            player = new RenderView(this, messageHandler);
            if (isOperatingZoneClip) {
                glViewWidth = currentClip.clipVideoWidth;
                glViewHeight = currentClip.clipVideoHeight;
            }
            RelativeLayout.LayoutParams glViewContainerLayoutParams = new RelativeLayout.LayoutParams(glViewWidth, glViewHeight);
            player.getRenderView().setLayoutParams(glViewContainerLayoutParams);
            FxManager.setSurfaceSize(glViewWidth, glViewHeight);
            if (VideoEditorApplication.getScreenWidth(context, true) * VideoEditorApplication.screenHeight >= 768 * 500) {
                RelativeLayout.LayoutParams btnSaveLayoutParams = new RelativeLayout.LayoutParams(DeviceUtil.dipToPx(context, 28), DeviceUtil.dipToPx(context, 28));
                btnSaveLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                btnSaveLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                btnSaveLayoutParams.setMargins((screenWidth - glViewWidth) / 2 + DeviceUtil.dipToPx(context, 7), 0, 0, (screenWidth - glViewHeight) / 2 + DeviceUtil.dipToPx(context, 6));
                btnSave.setLayoutParams(btnSaveLayoutParams);
            }
            if (DeviceUtil.isTablet(context)) {
                RelativeLayout.LayoutParams btnSaveLayoutParams = new RelativeLayout.LayoutParams(DeviceUtil.dipToPx(context, 92), DeviceUtil.dipToPx(context, 38));
                if (VideoEditorApplication.getScreenWidth(context, true) * VideoEditorApplication.screenHeight == 768 * 200) {
                    btnSaveLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    btnSaveLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    btnSaveLayoutParams.setMargins(
                            0,
                            (screenWidth - glViewHeight) / 2 + DeviceUtil.dipToPx(context, 6),
                            (screenWidth - glViewWidth) / 2 + DeviceUtil.dipToPx(context, 7),
                            0
                    );
                } else {
                    btnSaveLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    btnSaveLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    btnSaveLayoutParams.setMargins(
                            0,
                            0,
                            (screenWidth - glViewWidth) / 2 + DeviceUtil.dipToPx(context, 7),
                            (screenWidth - glViewHeight) / 2 + DeviceUtil.dipToPx(context, 6)
                    );
                }
            }
            glViewContainer.removeAllViews();
            glViewContainer.addView(player.getRenderView());
            topLayout.bringToFront();
            bottomBarLayout.bringToFront();
            selectedClipIndex = index;
        }
        Logger.info("OpenGL", "changeGlViewSizeDynamic width:" + glViewWidth + " height:" + glViewHeight);
        glWidth = player.getRenderView().getWidth() == 0 ? glViewWidth : player.getRenderView().getWidth();

        glHeight = player.getRenderView().getHeight() == 0 ? glViewHeight : player.getRenderView().getHeight();

        if (mediaController == null) {
            player.setExportRange(0, mediaDatabase.getClipArray().size() - 1);
            mediaController = new EditorDataManager(this, player, messageHandler);
            Logger.info("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic");
            Message msgReadyPlay = new Message();
            msgReadyPlay.what = !isNotifyEvent ? 8 : 9;
            if (null != messageHandler) {
                messageHandler.sendMessage(msgReadyPlay);
            }
        }
    }
    private HorizontalListView musicList;
    private LinearLayout bottomControls;
    private HorizontalListView filterListView;
    private HorizontalListView effectListView;
    private RelativeLayout musicLayout;
    private RelativeLayout secondaryMusicLayout;
    private EditAdvanceAdapter mEditAdvanceAdapter;
    private ThemeFilterAdapter mFxAdapter;
    int selectedPosition = 0;
    boolean themeChanged = false;
    private ProgressWheelDialog m_fxThemeHelper;
    private HorizontalListView advanceList;
    private LinearLayout musicInfoLayout;
    private void updateSecondaryPanels(int controlType, boolean restrictShow) {
        bottomListView.setVisibility(View.GONE);
        effectList.setVisibility(View.GONE);
        musicList.setVisibility(View.GONE);
        advanceList.setVisibility(View.GONE);
        secondaryStickerLayout.setVisibility(View.GONE);
        secondaryMusicLayout.setVisibility(View.GONE);

        if (controlType == 2 && restrictShow) {
            AnalyticsUtil.trackEvent("点击配乐", new JSONObject());
            secondaryMusicLayout.setVisibility(View.VISIBLE);
            if (mediaDatabase != null && mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() > 0) {
                addMusicLayout2.setVisibility(View.GONE);
                replaceMusicLayout.setVisibility(View.VISIBLE);
                musicDurationText.setVisibility(View.VISIBLE);
                deleteMusicLayout.setVisibility(View.VISIBLE);
                SoundEntity sound = mediaDatabase.getSoundList().get(0);
                musicNameText.setText(sound.name);
                musicDurationText.setText(SystemUtility.getTimeMinSecFormt(sound.duration));
                updateVolumeView(sound);
            } else {
                addMusicLayout2.setVisibility(View.VISIBLE);
                replaceMusicLayout.setVisibility(View.GONE);
                musicDurationText.setVisibility(View.GONE);
                deleteMusicLayout.setVisibility(View.GONE);
                updateVolumeView(null);
            }
        } else {
            updateVolumeView(null);
        }
        switch (controlType) {
            case 0:
                if (secondaryThemeAdapter == null) {
                    hasSpecialEffectType();
                    List<SimpleInf> themeListItems = buildEditorItems(0);
                    secondaryThemeAdapter = new ThemeFilterAdapter(this, themeListItems, true, controlType);
                    secondaryThemeAdapter.setShowCheckMark(hasUserSelectedTheme);
                    bottomListView.setAdapter(secondaryThemeAdapter);
                }
                if (restrictShow) {
                    bottomListView.setVisibility(View.VISIBLE);
                }
                if (mediaDatabase.getFxThemeU3DEntity() != null) {
                    int themeId = mediaDatabase.getFxThemeU3DEntity().fxThemeId;
                    if (themeId > 0) {
                        secondaryThemeAdapter.setSelectedId(themeId);
                    } else {
                        secondaryThemeAdapter.setSelectedPosition(1);
                    }
                } else if (mediaDatabase.getTitleEntity() != null && mediaDatabase.getTitleEntity().fxThemeId == 1) {
                    secondaryThemeAdapter.setSelectedId(1);
                } else {
                    secondaryThemeAdapter.setSelectedPosition(1);
                }
                break;
            case 1:
                if (mFxAdapter == null) {
                    List<SimpleInf> themeListItems = buildEditorItems(1);
                    mFxAdapter = new ThemeFilterAdapter(this, themeListItems, false, controlType);
                    effectList.setAdapter(mFxAdapter);
                }
                if (restrictShow) {
                    int mItemSelected = -1;
                    MediaClip firstClip = mediaDatabase.getClip(0);
                    if (firstClip != null) {
                        if (firstClip.fxFilterEntity != null) {
                            int fxFilterId = firstClip.fxFilterEntity.filterId;
                            if (fxFilterId > 0) {
                                mItemSelected = FxManager.getFxInfoInt(fxFilterId, 0);
                            } else {
                                mItemSelected = firstClip.fxFilterEntity.index;
                            }
                        }
                    }
                    mFxAdapter.setSelectedPosition(mItemSelected);
                    effectList.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                if (musicAdapter == null) {
                    List<SimpleInf> musicItems = buildEditorItems(3);
                    musicAdapter = new EditAdvanceAdapter(context, musicItems, emptyClickListener, itemTouchListener);
                    musicAdapter.setSelectionVisible(false);
                    advanceList.setAdapter(musicAdapter);
                }
                if (restrictShow) {
                    advanceList.setVisibility(View.VISIBLE);
                }
                break;
            case 5:
                if (restrictShow) {
                    secondaryStickerLayout.setVisibility(View.VISIBLE);
                }
                initSettingsPanel();
                break;
            default:
                break;
        }
    }
    private void updateBottomPanels(int controlType, boolean restrictShow) {
        themeListView.setVisibility(View.GONE);
        filterListView.setVisibility(View.GONE);
        stickerListView.setVisibility(View.GONE);
        effectListView.setVisibility(View.GONE);
        musicLayout.setVisibility(View.GONE);
        bottomControls.setVisibility(View.GONE);
        if (controlType == 2 && restrictShow) {
            AnalyticsUtil.trackEvent("点击配乐", new JSONObject());
            musicLayout.setVisibility(View.VISIBLE);
            if (mediaDatabase != null && mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() > 0) {
                addMusicLayout.setVisibility(View.GONE);
                musicInfoLayout.setVisibility(View.VISIBLE);
                soundDurationText.setVisibility(View.VISIBLE);
                musicDeleteLayout.setVisibility(View.VISIBLE);
                SoundEntity sound = mediaDatabase.getSoundList().get(0);
                soundNameText.setText(sound.name);
                soundDurationText.setText(SystemUtility.getTimeMinSecFormt(sound.duration));
                updateVolumeView(sound);
            } else {
                addMusicLayout.setVisibility(View.VISIBLE);
                musicInfoLayout.setVisibility(View.GONE);
                soundDurationText.setVisibility(View.GONE);
                musicDeleteLayout.setVisibility(View.GONE);

                updateVolumeView(null);
            }
        } else {
            updateVolumeView(null);
        }
        switch (controlType) {
            case 0:
                if (themeAdapter == null) {
                    hasSpecialEffectType();
                    List<SimpleInf> themeListItems = buildEditorItems(0);
                    themeAdapter = new ThemeFilterAdapter(this, themeListItems, true, controlType);
                    themeAdapter.setShowCheckMark(hasUserSelectedTheme);
                    themeListView.setAdapter(themeAdapter);
                }
                if (restrictShow) {
                    themeListView.setVisibility(View.VISIBLE);
                }
                if (mediaDatabase.getFxThemeU3DEntity() != null) {
                    int themeId = mediaDatabase.getFxThemeU3DEntity().fxThemeId;
                    if (themeId > 0) {
                        themeAdapter.setSelectedId(themeId);
                    } else {
                        themeAdapter.setSelectedPosition(1);
                    }
                } else if (mediaDatabase.getTitleEntity() != null && mediaDatabase.getTitleEntity().fxThemeId == 1) {
                    themeAdapter.setSelectedId(1);
                } else {
                    themeAdapter.setSelectedPosition(1);
                }
                break;
            case 1:
                if (mFxAdapter == null) {
                    List<SimpleInf> filterListItems = buildEditorItems(1);
                    mFxAdapter = new ThemeFilterAdapter(this, filterListItems, false, controlType);
                    filterListView.setAdapter(mFxAdapter);
                }
                if (restrictShow) {
                    int mItemSelected = -1;
                    MediaClip firstClip = mediaDatabase.getClip(0);
                    if (firstClip != null) {
                        if (firstClip.fxFilterEntity != null) {
                            int fxFilterId = firstClip.fxFilterEntity.filterId;
                            if (fxFilterId > 0) {
                                mItemSelected = FxManager.getFxInfoInt(fxFilterId, 0);
                            } else {
                                mItemSelected = firstClip.fxFilterEntity.index;
                            }
                        }
                    }
                    mFxAdapter.setSelectedPosition(mItemSelected);
                    filterListView.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                if (mEditAdvanceAdapter == null) {
                    List<SimpleInf> musicItems = buildEditorItems(3);
                    mEditAdvanceAdapter = new EditAdvanceAdapter(context, musicItems, emptyClickListener, itemTouchListener);
                    mEditAdvanceAdapter.setSelectionVisible(false);
                    effectListView.setAdapter(mEditAdvanceAdapter);
                }
                if (restrictShow) {
                    effectListView.setVisibility(View.VISIBLE);
                }
                break;
            case 8:
                if (restrictShow) {
                    bottomControls.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }
    /**
     * 主题切换处理  U3D特效
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    private void onThemeItemClick(View parent, View view, final int position, long id) {
        ThemeFilterAdapter themeAdapter = (ThemeFilterAdapter) ((AdapterView<?>) parent).getAdapter();// the list clicked
        if (player == null || mediaController == null) {
            return;
        }
        if (VideoEditorApplication.isInitializing()) {
            return;
        }

        if (fullscreenLocked) {
            if (clickCount > 2) {
                fullscreenLocked = false;
            }
            clickCount++;
            return;
        }
        clickCount = 0;
        if (position == 0) {
            if (!Prefs.isNewThemeDownload(context)) {
                Prefs.setNewThemeDownload(context, true);
                themeAdapter.notifyDataSetChanged();
            }
            isMediaChanged = true;
            return;
        }
        themeChanged = true;
        if (autoPlayEnabled) {
            autoPlayEnabled = false;
        }
        Object tag = ((ThemeFilterAdapter.ItemViewHolder) view.getTag()).titleView.getTag();
        if (tag != null) {
            final SimpleInf thumb = (SimpleInf) tag;
            final int themeId = thumb.id;

            if (thumb.status == 1) {
                return;
            }
            if (FxManager.getThemeInfoInt(themeId, 1) != 0) {
                AnalyticsEvents.logEvent(this, FxManager.getThemeInfoString(themeId, 3));
            } else {
                AnalyticsEvents.logEvent(this, "CLICK_EDITOR_SCREEN_3DTHEME_" + thumb.id);
            }
            JSONObject anaDur = new JSONObject();
            try {
                anaDur.put("主题", thumb.text);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AnalyticsUtil.trackEvent("使用主题", anaDur);
            if (!autoPlayEnabled
                && mediaDatabase.getFxThemeU3DEntity() != null
                && mediaDatabase.getFxThemeU3DEntity().fxThemeId == themeId) {
                if (hasUserSelectedTheme) {
                    if (player.isRenderActive()) {
                        setPlayPauseState(player.isRenderActive(), true);
                    }
                    showThemeTitleDialog();
                } else {
                    if (!player.isRenderActive()) {
                        setPlayPauseState(player.isRenderActive(), true);
                    }
                }
                return;
            }

            hasUserSelectedTheme = false;
            themeAdapter.setShowCheckMark(hasUserSelectedTheme);
            themeAdapter.setSelectedPosition(position);
            themeAdapter.setSelectedId(themeId);
            //点击后启动背景加载
            if (m_fxThemeHelper == null) {
                m_fxThemeHelper = ProgressWheelDialog.createProgressDialog(this);
            }
            showLoadingDialog();
            new Thread(new Runnable() {

                @Override
                public void run() {
                    mediaDatabase.titleEntity = null;
                    FxThemeU3DEntity themeU3D = FxManager.getFxThemeU3DEntity(themeId, position, editorMode, mediaDatabase, context);
                    boolean isFastScale = false;
                    if (loadType != null && loadType.equals("image")) {
                        isFastScale = true;
                    }

                    mediaDatabase.initThemeU3D(themeU3D, true, isFastScale, true);
                    applyBackgroundColor(position == 1 ? null : themeU3D);
                    mediaDatabase.setThemeU3dEntity(themeU3D);

                    //更新音乐信息
                    ArrayList<SoundEntity> soundList = mediaDatabase.getSoundList();

                    if (soundList != null && soundList.size() != 0
                        && (soundList.size() != 1 || !soundList.get(0).isTheme)
                        || themeU3D == null || TextUtils.isEmpty(themeU3D.musicConfig)) {
                        if (soundList != null && soundList.size() > 0) {
                            if (soundList.size() == 1 && soundList.get(0).isTheme) {
                                mediaDatabase.getSoundList().clear();
                            } else if (soundList.size() == 1 && !soundList.get(0).isCamera) {
                                mediaDatabase.getSoundList().get(0).gVideoEndTime =
                                    mediaDatabase.getTotalDuration();
                            } else {
                                mediaDatabase.addCameraClipAudio();
                            }
                        }
                    } else {
                        int videoMusicSet = 50;
                        try {
                            if (soundList != null) {
                                if (soundList.size() >= 1) {
                                    if (!soundList.get(0).isCamera) {
                                        videoMusicSet = soundList.get(0).musicset_video;
                                    }
                                }
                                soundList.clear();
                                mediaDatabase.upCameraClipAudio();
                            }
                            if (mediaDatabase.isVideosMuteExceptSoundArea) {
                                videoMusicSet = 0;
                            }
                            int dstEndTime = mediaDatabase.getTotalDuration();
                            if (!(themeU3D.musicConfig.startsWith("{")
                                && themeU3D.musicConfig.endsWith("}"))) {
                                Map<String, String> soundMap = (Map<String, String>) VideoEditorApplication
                                    .getMusicThemeMap()
                                    .get(themeU3D.musicConfig);
                                if (soundMap != null) {
                                    String soundPath =
                                        FileManager.getMusicPreloadDir() + soundMap.get("fileName");
                                    if (new File(soundPath).exists()) {
                                        int musicDuration = Integer.valueOf(soundMap
                                            .get("duration"));
                                        mediaDatabase.addClipAudio(
                                            soundMap.get("musicName"),
                                            soundPath, 0, musicDuration, musicDuration,
                                            true, 0, dstEndTime, false, true);
                                        mediaDatabase.getSoundList().get(0).musicset_video =
                                            videoMusicSet;
                                        if (audioClipService != null) {
                                            audioClipService.setSoundClips((mediaDatabase
                                                .getSoundList()));
                                        }
                                    }
                                }
                            } else {
                                JSONObject obj = new JSONObject(themeU3D.musicConfig);
                                String soundPath =
                                    themeU3D.u3dThemePath + obj.getString("path");
                                if (new File(soundPath).exists()) {
                                    String language = DeviceUtil.getLocaleTag();
                                    String simpleLanguage = DeviceUtil.getLanguage();
                                    String name = "";
                                    if (!obj.isNull(language)) {
                                        name = obj.getString(language);
                                    } else if (!obj.isNull(simpleLanguage)) {
                                        name = obj.getString(simpleLanguage);
                                    } else if (!obj.isNull("en")) {
                                        name = obj.getString("en");
                                    }
                                    int musicTime = 0;
                                    try {
                                        MediaPlayer mp = MediaPlayer.create(context,
                                            Uri.parse(soundPath));
                                        musicTime = mp.getDuration();
                                        mp.release();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        try {
                                            MediaPlayer mediaPlayer = new MediaPlayer();
                                            mediaPlayer.setDataSource(soundPath);
                                            mediaPlayer.prepare();
                                            musicTime = mediaPlayer.getDuration();
                                            mediaPlayer.release();
                                        } catch (Exception err) {
                                            err.printStackTrace();
                                        }
                                    }
                                    if (musicTime > 0) {
                                        mediaDatabase.addClipAudio(name, soundPath, 0,
                                            musicTime,
                                            musicTime, true, 0, dstEndTime, false, true);
                                        mediaDatabase.getSoundList().get(0).musicset_video =
                                            videoMusicSet;
                                        if (audioClipService != null) {
                                            audioClipService.setSoundClips((mediaDatabase
                                                .getSoundList()));
                                        }
                                    }
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    int editor_video_width = glViewWidth;
                    int editor_video_height = glViewHeight;

                    int[] editorInfo =
                        computeOutputSize();
                    int outputWidth = editorInfo[1];
                    int outputHeight = editorInfo[2];

                    if (glViewWidth == outputWidth && glViewHeight == outputHeight) {
                        if (player.isRenderActive()) {
                            player.resumeRender();
                            player.pauseAllPins();
                            releaseClipServices();
                        }
                        filterChanged = true;
                        player.seekRender(0.0f);
                        if (mediaDatabase != null &&
                            mediaDatabase.getClipArray().size() > 0) {
                            player.seekTo(mediaDatabase.getClip(0).getTrimStartTime());
                        }
                        if (messageHandler != null) {
                            messageHandler.sendEmptyMessage(47);
                        }
                        VideoEditorApplication.getInstance().getDraftManager()
                            .saveDraft(mediaDatabase);
                        return;
                    }
                    isInitialized = true;
                    if (messageHandler != null) {
                        messageHandler.sendEmptyMessage(45);
                    }
                    VideoEditorApplication.getInstance().getDraftManager()
                        .saveDraft(mediaDatabase);
                }
            }).start();
        }
    }
    private boolean pendingRefresh;
    private TextView totalDurationText;
    private void updateToolbarState(boolean undoState, boolean init) {
        if (!VideoEditorApplication.isInitialized) {
            return;
        }

        mediaDatabase.getCurrentClip();
        if (undoState) {
            btnBack.setSelected(true);
        } else {
            btnBack.setSelected(false);
        }

        if (init) {
            saveMediaDatabase();
        }
    }
    private void onAdvanceItemClick(AdapterView<?> adapterView, View v, int position, long id) {


        if (player == null || mediaController == null) {
            return;
        }

        // While locked, swallow a few clicks and then unlock
        if (fullscreenLocked) {
            if (clickCount > 2) {
                fullscreenLocked = false;
            }
            clickCount++;
            return;
        } else {
            clickCount = 0;
        }

        String itemId = musicAdapter.getItem(position).getClickEvent();

        AnalyticsEvents.logEvent(this,itemId);
        if (currentPosition == 2) {
            if (musicAdapter != null)
                musicAdapter.setSelectedPosition(position);
        } else {
            if (mEditAdvanceAdapter != null)
                mEditAdvanceAdapter.setSelectedPosition(position);
        }
        try {
            JSONObject jsonObject = new JSONObject();
            switch (itemId) {
                case "CLICK_ADVACNE_SPEED":
                    fullscreenStarted = true;
                    EditorActivity.autoFxPending = false;
                    Intent speed_intent = new Intent(context, EditorClipActivity.class);
                    Bundle speed_bundle = new Bundle();
                    speed_bundle.putSerializable("serializableImgData", mediaDatabase);
                    float renderTime2 = player.getRenderTime();
                    speed_intent.putExtra("editorRenderTime", renderTime2);
                    speed_intent.putExtra("editorClipIndex", mediaController.getClipIndexByTime(renderTime2));
                    speed_intent.putExtra("glWidthEditor", glWidth);
                    speed_intent.putExtra("glHeightEditor", glHeight);
                    speed_intent.putExtra("load_type", loadType);
                    speed_intent.putExtra("startType", "tab_pro_edit");
                    speed_intent.putExtra("clip_edit_type", "SPEED");
                    speed_intent.putExtras(speed_bundle);
                    startActivityForResult(speed_intent, 10);
                    break;
                case "CLICK_ADVACNE_TRANS":
                    jsonObject.put("\u529f\u80fd", "\u8f6c\u573a");
                    fullscreenStarted = true;
                    EditorActivity.autoFxPending = false;
                    Intent trans_intent = new Intent(context, ConfigTransActivity.class);
                    Bundle trans_bundle = new Bundle();
                    trans_bundle.putSerializable("serializableImgData", mediaDatabase);
                    float renderTime3 = player.getRenderTime();
                    trans_intent.putExtra("editorRenderTime", renderTime3);
                    trans_intent.putExtra("editorClipIndex", mediaController.getClipIndexByTime(renderTime3));
                    trans_intent.putExtra("glWidthEditor", glWidth);
                    trans_intent.putExtra("glHeightEditor", glHeight);
                    trans_intent.putExtras(trans_bundle);
                    startActivityForResult(trans_intent, 10);

                    break;
                case "CLICK_ADVANCE_ROTATE":

                    fullscreenStarted = true;
                    EditorActivity.autoFxPending = false;
                    Intent rotate_intent = new Intent(context, EditorClipActivity.class);
                    Bundle rotate_bundle = new Bundle();
                    rotate_bundle.putSerializable("serializableImgData", mediaDatabase);
                    float renderTime1 = player.getRenderTime();
                    rotate_intent.putExtra("editorRenderTime", renderTime1);
                    rotate_intent.putExtra("editorClipIndex", mediaController.getClipIndexByTime(renderTime1));
                    rotate_intent.putExtra("glWidthEditor", glWidth);
                    rotate_intent.putExtra("glHeightEditor", glHeight);
                    rotate_intent.putExtra("load_type", loadType);
                    rotate_intent.putExtra("startType", "tab_pro_edit");
                    rotate_intent.putExtra("clip_edit_type", "ROTATE");
                    rotate_intent.putExtras(rotate_bundle);
                    startActivityForResult(rotate_intent, 10);
                    break;

                case "CLICK_ADVACNE_MUSIC_BASIC":
                    AnalyticsEvents.logEvent(context,"CLICK_EDITOR_SCREEN_MUSIC" );
                    fullscreenStarted = true;
                    EditorActivity.autoFxPending = false;
                    updateVolumeView(null);
                    Intent music_basic_intent = new Intent(context, MusicActivityNew.class);
                    music_basic_intent.putExtra("REQUEST_CODE", 12);
                    music_basic_intent.putExtra("RESULT_CODE", 12);
                    music_basic_intent.putExtra("editor_mode", editorMode);
                    music_basic_intent.putExtra("serializableImgData", mediaDatabase);
                    startActivityForResult(music_basic_intent, 12);
                    break;
                case "CLICK_ADVACNE_MUSIC":
                    jsonObject.put("\u529f\u80fd", "\u914d\u4e50");
                    AnalyticsEvents.logEvent(this,"CLICK_EDITOR_SCREEN_BG_MUSIC" );
                    fullscreenStarted = true;
                    EditorActivity.autoFxPending = false;
                    Logger.info("cxs","toolbox_music");
                    Intent music_intent = new Intent(context, ConfigMusicActivity.class);
                    Bundle music_bundle = new Bundle();
                    music_bundle.putSerializable("serializableImgData", mediaDatabase);
                    music_intent.putExtra("load_type", loadType);
                    music_intent.putExtra("musicset_video", 50);
                    music_intent.putExtra("musicset_voice", 50);

                    float renderTime5 = player.getRenderTime();
                    music_intent.putExtra("editorRenderTime", renderTime5);
                    music_intent.putExtra("editorClipIndex", mediaController.getClipIndexByTime(renderTime5));
                    music_intent.putExtra("glWidthEditor", glWidth);
                    music_intent.putExtra("glHeightEditor", glHeight);
                    music_intent.putExtras(music_bundle);
                    startActivityForResult(music_intent, 2);
                    break;
                case "CLICK_ADVACNE_TEXT":
                    jsonObject.put("\u529f\u80fd", "\u5b57\u5e55");
                    AnalyticsEvents.logEvent(this, "CLICK_EDITOR_SCREEN_TEXT");

                    Logger.info("cxs","toolbox_text");
                    if (Prefs.shouldShowNewTextTip(context)) {
                        Prefs.setNewTextTipFlag(context, false);
                    }
                    fullscreenStarted = true;
                    EditorActivity.autoFxPending = false;
                    Intent text_intent = new Intent(context, ConfigTextActivity.class);
                    Bundle text_bundle = new Bundle();
                    text_bundle.putSerializable("serializableImgData", mediaDatabase);
                    float renderTime6 = player.getRenderTime();
                    text_intent.putExtra("editorRenderTime", renderTime6);
                    text_intent.putExtra("editorClipIndex", mediaController.getClipIndexByTime(renderTime6));
                    text_intent.putExtra("glWidthEditor", glWidth);
                    text_intent.putExtra("glHeightEditor", glHeight);
                    text_intent.putExtra("editor_type", "editor_video_activity");
                    text_intent.putExtras(text_bundle);
                    startActivityForResult(text_intent, 2);
                    break;
                case "CLICK_ADVACNE_STICKER":
                    jsonObject.put("\u529f\u80fd", "\u8868\u60c5");
                    AnalyticsEvents.logEvent(this,"CLICK_EDITOR_SCREEN_STICKER" );
                    fullscreenStarted = true;
                    EditorActivity.autoFxPending = false;
                    Logger.info("cxs","toolbox_sticker");
                    Intent sticker_intent = new Intent(context, ConfigStickerActivity.class);
                    Bundle sticker_bundle = new Bundle();
                    sticker_bundle.putSerializable("serializableImgData", mediaDatabase);
                    float renderTime7 = player.getRenderTime();
                    sticker_intent.putExtra("editorRenderTime", renderTime7);
                    sticker_intent.putExtra("editorClipIndex", mediaController.getClipIndexByTime(renderTime7));
                    sticker_intent.putExtra("glWidthEditor", glWidth);
                    sticker_intent.putExtra("glHeightEditor", glHeight);
                    sticker_intent.putExtras(sticker_bundle);
                    startActivityForResult(sticker_intent, 2);

                    break;
                case "CLICK_ADVACNE_EDIT":
                    jsonObject.put("\u529f\u80fd", "\u7247\u6bb5\u7f16\u8f91");
                    fullscreenStarted = true;
                    EditorActivity.autoFxPending = false;
                    Intent clip_intent = new Intent(context, EditorClipActivity.class);
                    Bundle clip_bundle = new Bundle();
                    clip_bundle.putSerializable("serializableImgData", mediaDatabase);
                    float renderTime2123 = player.getRenderTime();
                    clip_intent.putExtra("editorRenderTime", renderTime2123);
                    clip_intent.putExtra("editorClipIndex", mediaController.getClipIndexByTime(renderTime2123));
                    clip_intent.putExtra("glWidthEditor", glWidth);
                    clip_intent.putExtra("glHeightEditor", glHeight);
                    clip_intent.putExtra("load_type", loadType);
                    clip_intent.putExtra("startType", "tab_pro_edit");
                    clip_intent.putExtra("clip_edit_type", "TIME");
                    clip_intent.putExtras(clip_bundle);
                    startActivityForResult(clip_intent, 10);
                    break;
                case "CLICK_ADVACNE_SOUND":
                    jsonObject.put("\u529f\u80fd", "\u97f3\u6548");
                    fullscreenStarted = true;
                    EditorActivity.autoFxPending = false;
                    Logger.info("EditorActivity", "entry record activity");
                    Intent soundIntent = new Intent(context, ConfigSoundEffectActivity.class);
                    Bundle soundBundle = new Bundle();
                    soundBundle.putSerializable("serializableImgData", mediaDatabase);
                    soundIntent.putExtra("musicset_video", 50);
                    soundIntent.putExtra("musicset_voice", 50);

                    float renderTime = player.getRenderTime();
                    soundIntent.putExtra("editorRenderTime", renderTime);
                    soundIntent.putExtra("editorClipIndex", mediaController.getClipIndexByTime(renderTime));
                    soundIntent.putExtra("glWidthEditor", glWidth);
                    soundIntent.putExtra("glHeightEditor", glHeight);
                    soundIntent.putExtras(soundBundle);
                    startActivityForResult(soundIntent, 2);
                    if (player != null) {
                        player.setPlayState(1);
                    }
                    break;
                case "CLICK_ADVACNE_VOICE":
                    jsonObject.put("\u529f\u80fd", "\u914d\u97f3");
                    if (Prefs.shouldShowVoiceTip(context)) {
                        Prefs.setVoiceTipFlag(context, false);
                    }
                    fullscreenStarted = true;
                    EditorActivity.autoFxPending = false;
                    Logger.info("EditorActivity", "entry record activity");
                    Intent voiceintent = new Intent(context, ConfigVoiceActivity.class);
                    Bundle voicebundle = new Bundle();
                    voicebundle.putSerializable("serializableImgData", mediaDatabase);
                    voiceintent.putExtra("musicset_video", 50);
                    voiceintent.putExtra("musicset_voice", 50);

                    float renderTime12 = player.getRenderTime();
                    voiceintent.putExtra("editorRenderTime", renderTime12);
                    voiceintent.putExtra("editorClipIndex", mediaController.getClipIndexByTime(renderTime12));
                    voiceintent.putExtra("glWidthEditor", glWidth);
                    voiceintent.putExtra("glHeightEditor", glHeight);
                    voiceintent.putExtras(voicebundle);
                    startActivityForResult(voiceintent, 2);
                    if (player != null) {
                        player.setPlayState(1);
                    }
                    break;
                case "CLICK_ADVANCE_MOSAICS":
                    jsonObject.put("\u529f\u80fd", "\u9a6c\u8d5b\u514b");
                    openFxActivity();
                    break;

                case "CLICK_ADVACNE_FX_FILTER":
                    jsonObject.put("\u529f\u80fd", "\u6ee4\u955c");
                    fullscreenStarted = true;
                    EditorActivity.autoFxPending = false;
                    Intent fx_intent = new Intent(context, ConfigFilterActivity.class);
                    Bundle fx_bundle = new Bundle();
                    fx_bundle.putSerializable("serializableImgData", mediaDatabase);
                    float renderTime1234 = player.getRenderTime();
                    fx_intent.putExtra("editorRenderTime", renderTime1234);
                    fx_intent.putExtra("editorClipIndex", mediaController.getClipIndexByTime(renderTime1234));
                    fx_intent.putExtra("glWidthEditor", glWidth);
                    fx_intent.putExtra("glHeightEditor", glHeight);
                    fx_intent.putExtras(fx_bundle);
                    startActivityForResult(fx_intent, 10);
                    break;

                case "CLICK_ADVACNE_SORTING":
                    jsonObject.put("\u529f\u80fd", "\u6392\u5e8f");
                    Intent intent21 = new Intent(context, ConfigSortItemActivity.class);
                    intent21.putParcelableArrayListExtra("ConfigSortList", (ArrayList) musicAdapter.getItems());
                    intent21.putExtra("serializableImgData", mediaDatabase);
                    startActivityForResult(intent21, 20);
                    break;

                case "CLICK_ADVACNE_ADDCLIP":
                    jsonObject.put("\u529f\u80fd", "\u6dfb\u52a0\u7247\u6bb5");
                    LayoutInflater inflater = LayoutInflater.from(EditorActivity.this);
                    View view = inflater.inflate(R.layout.dialog_add_clip_select, null);
                    final Dialog dialog = new Dialog(context,R.style.fade_dialog_style);
                    dialog.setContentView(view);
                    Window window = dialog.getWindow();
                    android.view.WindowManager.LayoutParams params = window.getAttributes();
                    params.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
                    params.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
                    params.gravity = Gravity.BOTTOM;
                    window.setAttributes(params);
                    LinearLayout rv_select_clips = (LinearLayout) view.findViewById(R.id.rv_select_clips_editor);
                    LinearLayout rv_add_blank_clips = (LinearLayout) view.findViewById(R.id.rv_add_blank_clips_editor);
                    rv_select_clips.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            if (MainActivity.currentPath != null) {
                                if (!MainActivity.currentPath.equals("image/video")) {
                                    MainActivity.finishOnResult = true;
                                }
                            }
                            Intent editorIntent = new Intent();
                            editorIntent.setClass(EditorActivity.this, EditorChooseActivityTab.class);
                            Bundle extras = new Bundle();
                            extras.putSerializable("serializableImgData", mediaDatabase);
                            editorIntent.putExtra("type", "output");

                            editorIntent.putExtra("load_type", "image/video");
                            editorIntent.putExtra("bottom_show", "true");
                            editorIntent.putExtra("isEditorAddClip", true);
                            editorIntent.putExtra("momentType",
                                    mediaDatabase.squareModeEnabled || mediaDatabase.videoMode == 1);
                            editorIntent.putExtra("editortype", "editor_video");
                            editorIntent.putExtras(extras);
                            startActivityForResult(editorIntent, 4);
                        }
                    });
                    rv_add_blank_clips.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            AnalyticsEvents.logEvent(context,"CLICK_EDITOR_ADD_NEW_BLANK_CLIPS" );
                            Intent intent4 = new Intent();
                            intent4.setClass(context, PaintNewClipActivity.class);
                            intent4.putExtra("type", "isFromEditorActivity");
                            intent4.putExtra("glWidthEditor", glWidth);
                            intent4.putExtra("glHeightEditor", glHeight);
                            intent4.putExtra("clips_number", mediaDatabase.getClipArray().size());
                            startActivityForResult(intent4, 5);
                        }
                    });
                    if (!EditorActivity.this.isFinishing() && canShowMutePopup) {
                        dialog.show();
                    }
                    break;
                case "CLICK_ADVANCE_RESOLUTION":

                    showVideoSizeDialog();
                    break;
                default:
                    break;
            }
            AnalyticsUtil.trackEvent("\u70b9\u51fb\u9ad8\u7ea7\u7f16\u8f91", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
	boolean isWaitingForSave;
	private RelativeLayout markerLayout;
	public void emptyPublicHook() {
	}
	/**
	 * 初始化工具栏和各个listView
	 */
	private void initViews(String responseBody) {
		navIndicator = (ImageView) findViewById(R.id.editor_nav_indicator_cloud_eye);
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		LinearLayout.LayoutParams animLp = (LinearLayout.LayoutParams) navIndicator
				.getLayoutParams();
		animLp.width = screenWidth / 4;
		navIndicator.setLayoutParams(animLp);
		initSettingsPanel();

		// 主题列表
		bottomListView = (HorizontalListView) findViewById(R.id.ln_editor_theme_cloud_eye);
		
		// 设置编辑总面版
		LinearLayout editLayout = (LinearLayout) findViewById(R.id.ln_editor_settings_cloud_eye);

		// 新的滤镜控制面板layout
		secondaryMusicLayout = (RelativeLayout) findViewById(R.id.ln_editor_music_new_cloud_eye);

		// 设置滤镜列表
		effectList = (HorizontalListView) findViewById(R.id.ln_editor_fx_cloud_eye);
		musicList = (HorizontalListView) findViewById(R.id.ln_editor_music_cloud_eye);

		advanceList = (HorizontalListView) findViewById(R.id.ln_editor_advance_cloud_eye);

		ImageView indicatorView = (ImageView) findViewById(R.id.editor_nav_indicator_cloud_eye);
		radioOptionEight = (RadioButton) findViewById(R.id.toolbox_theme_cloud_eye);
		presetMusicToggle = (RadioButton) findViewById(R.id.toolbox_preset_music_cloud_eye);
		editToggle = (RadioButton) findViewById(R.id.toolbox_edit_cloud_eye);
		radioOptionNine = (RadioButton) findViewById(R.id.toolbox_setting_cloud_eye);
		markerLayout = (RelativeLayout) findViewById(R.id.rl_marker_editor_cloud_eye);
		markerLayout.setVisibility(View.VISIBLE);

			initMusicToolbox();

		modeRadioGroup = (RadioGroup) findViewById(R.id.toolbox_group_cloud_eye);

		editToggle.setTextColor(getResources().getColor(R.color.theme_color));
		presetMusicToggle.setTextColor(getResources()
				.getColor(R.color.toolbox_edit_text_color));
		radioOptionEight.setTextColor(getResources()
				.getColor(R.color.toolbox_edit_text_color));
		radioOptionNine.setTextColor(getResources()
				.getColor(R.color.toolbox_edit_text_color));
		editToggle.setChecked(true);
		presetMusicToggle.setChecked(false);
		radioOptionEight.setChecked(false);
		radioOptionNine.setChecked(false);
		modeRadioGroup.setVisibility(View.GONE);
		markerLayout.setVisibility(View.GONE);

		navIndicator.setVisibility(View.GONE);
		updateSecondaryPanels(3, true);

		modeRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						isRotating = false;
						TranslateAnimation animation;
						// index of the checked button among the group's children
						int mode = 0;
						switch (checkedId) {
						case R.id.toolbox_theme_cloud_eye:
							radioOptionEight.setTextColor(getResources()
									.getColor(R.color.theme_color));
							presetMusicToggle.setTextColor(getResources()
									.getColor(R.color.toolbox_edit_text_color));
							radioOptionNine.setTextColor(getResources()
									.getColor(R.color.toolbox_edit_text_color));
							editToggle.setTextColor(getResources().getColor(
									R.color.toolbox_edit_text_color));
							updateSecondaryPanels(0, true);
							mode = 2;
							AnalyticsEvents
									.logEvent(context, "CLICK_EDITOR_SCREEN_THEME");
							break;
						case R.id.toolbox_edit_cloud_eye:
							radioOptionEight.setTextColor(getResources()
									.getColor(R.color.toolbox_edit_text_color));
							presetMusicToggle.setTextColor(getResources()
									.getColor(R.color.toolbox_edit_text_color));
							editToggle.setTextColor(getResources().getColor(
									R.color.theme_color));
							radioOptionNine.setTextColor(getResources()
									.getColor(R.color.toolbox_edit_text_color));
							updateSecondaryPanels(3, true);
							AnalyticsEvents
									.logEvent(context, "CLICK_EDITOR_SCREEN_ADVACNE");
							mode = 0;
							break;
						case R.id.toolbox_preset_music_cloud_eye:
							radioOptionEight.setTextColor(getResources()
									.getColor(R.color.toolbox_edit_text_color));
							presetMusicToggle.setTextColor(getResources()
									.getColor(R.color.theme_color));
							radioOptionNine.setTextColor(getResources()
									.getColor(R.color.toolbox_edit_text_color));
							editToggle.setTextColor(getResources().getColor(
									R.color.toolbox_edit_text_color));
							updateSecondaryPanels(2, true);
							mode = 1;
							break;
						case R.id.toolbox_setting_cloud_eye:
							radioOptionEight.setTextColor(getResources()
									.getColor(R.color.toolbox_edit_text_color));
							presetMusicToggle.setTextColor(getResources()
									.getColor(R.color.toolbox_edit_text_color));
							editToggle.setTextColor(getResources().getColor(
									R.color.toolbox_edit_text_color));
							radioOptionNine.setTextColor(getResources()
									.getColor(R.color.theme_color));
							updateSecondaryPanels(8, true);
							mode = 3;
							break;
						}
						isWaitingForSave = false;
						lastSeekTarget = mode;
						if (mode == -1) {
							return;
						}
						animation = new TranslateAnimation(currentFxIndex,
								modeRadioGroup.getChildAt(mode).getLeft(), 0, 0);
						animation
								.setInterpolator(new AccelerateDecelerateInterpolator());
						animation
								.setDuration(getResources()
										.getInteger(
												R.integer.slider_anim_duration));
						animation.setFillAfter(true);
						navIndicator.startAnimation(animation);
						currentFxIndex = modeRadioGroup.getChildAt(mode)
								.getLeft();

					}
				});

		// 主题列表
		bottomListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						onCloudThemeItemClick(parent, view, position, id);
					}
				});
		// 滤镜列表
		effectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (player == null) {
					return;
				}
				if (fullscreenLocked) {
					return;
				}
				mFxAdapter.setSelectedPosition(position);
				AnalyticsEvents.logEvent(EditorActivity.this,
						FxManager.getFxInfoString(FxManager.getFxIdByOrder(position),
								3));
				applyFxFilter(position,
						FxManager.SetValuesType.SET_ALL_SELECT_VALUES, false, true);
			}
		});
		// 配乐列表
		musicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onSoundItemClick(parent, view, position, id);
			}
		});
		// 高级列表
		advanceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onAdvanceItemClick(parent, view, position, id);
			}
		});

	}
	private void emptyPrivateHook() {
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	public void setPlayPauseState(boolean needsRefresh, boolean showFx) {
		Logger.info("VIDEOSHOW", "$$$ click play/pause button");
		if (player == null || mediaController == null) {
			return;
		}
		if (isPaused) {
			return;
		}
		if (needsRefresh) {
			controlBar.setVisibility(View.VISIBLE);
			resumeEditing();
			return;
		}
		controlBar.setVisibility(View.GONE);
		player.togglePlay();
		if (filterChanged) {
			filterChanged = false;
			isRotating = true;
		} else {
			player.resumeAllPins();
		}
		if (player.getRenderStartTime() != -1) {
			player.setRenderStartTime(-1);
		}
		if (totalDuration <= 0) {
			totalDuration = mediaController.getMediaData().getTotalDuration();
		}
		if (player.getRenderTime() < totalDuration - 0.1f) {
			bindAllServices();
		}
	}
	//  滤镜
	public void applyFxFilter(int index, FxManager.SetValuesType mode,
			boolean isTheme, boolean needRefresh) {
		if (mode == FxManager.SetValuesType.SET_ONE_SELECT_VALUES) {
			FxFilterEntity fxFilterEntity = new FxFilterEntity();
			fxFilterEntity.index = index;
			fxFilterEntity.startTime = 0;
			fxFilterEntity.endTime = 10000000000f;
			fxFilterEntity.filterId = FxManager.getFxIdByOrder(index);
			fxFilterEntity.isTheme = isTheme;
			if (currentClip == null) {
				currentClip = mediaDatabase.getCurrentClip();
				if (currentClip == null) {
					return;
				}
			}
			currentClip.setFxFilter(fxFilterEntity);
			autoFxPending = false;
			mediaDatabase.setFX_CURRENT_VALUES(fxFilterEntity.filterId);
		} else if (mode == FxManager.SetValuesType.SET_ALL_AUTO_VALUES) {
			int autoValues[];
			autoValues = FxManager.getAllValuesAppear(mediaDatabase.getClipArray()
					.size(), FxManager.AutoType.FX_AUTO, isTheme);
			for (int i = 0; i < mediaDatabase.getClipArray().size(); i++) {
				MediaClip clip = mediaDatabase.getClipArray().get(i);
				if (isTheme) {
					if (!needRefresh && clip.fxFilterEntity != null
							&& clip.fxFilterEntity.index > -1) {
						continue;
					}
				}
				Logger.debug("autoValues by FX", autoValues[i] + "");
				FxFilterEntity fxFilterEntity = new FxFilterEntity();
				fxFilterEntity.index = autoValues[i];
				fxFilterEntity.startTime = getClipsStartTime(i) / 1000;
				fxFilterEntity.endTime = fxFilterEntity.startTime
						+ mediaDatabase.getCurrentClip().duration / 1000;
				fxFilterEntity.filterId = FxManager
						.getFxIdByOrder(autoValues[i]);
				fxFilterEntity.isTheme = isTheme;
				clip.setFxFilter(fxFilterEntity);
			}
		} else if (mode == FxManager.SetValuesType.SET_ALL_SELECT_VALUES) {
			FxFilterEntity fxFilterEntity = new FxFilterEntity();
			fxFilterEntity.index = index;
			fxFilterEntity.startTime = 0;
			fxFilterEntity.endTime = 10000000000f;
			fxFilterEntity.isTheme = isTheme;
			if (isTheme) {
				fxFilterEntity.filterId = index;
			} else {
				fxFilterEntity.filterId = FxManager.getFxIdByOrder(index);
			}
			ArrayList<MediaClip> clips = mediaDatabase.getClipArray();
			if (clips != null) {
				for (int i = 0; i < clips.size(); i++) {
					MediaClip clip = mediaDatabase.getClipArray().get(i);
					if (isTheme) {
						if (!needRefresh && clip.fxFilterEntity != null
								&& clip.fxFilterEntity.index > -1) {
							continue;
						}
					}
					clip.setFxFilter(fxFilterEntity);
				}
			}
		} else if (mode == FxManager.SetValuesType.SET_ALL_NULL) {
			FxFilterEntity fxFilterEntity = new FxFilterEntity();
			fxFilterEntity.index = 0;
			fxFilterEntity.filterId = FxManager.getFxIdByOrder(0);
			fxFilterEntity.startTime = 0;
			fxFilterEntity.endTime = 10000000000f;
			fxFilterEntity.isTheme = isTheme;
			for (int i = 0; i < mediaDatabase.getClipArray().size(); i++) {
				MediaClip clip = mediaDatabase.getClipArray().get(i);
				clip.setFxFilter(fxFilterEntity);
			}
			mediaDatabase.setFX_CURRENT_VALUES(-1);
		}
		mediaDatabase.setmFilterMode(index);
		if (isTheme) {
			return;
		}
		if (player.isRenderActive()) {
			player.resumeRender();
			player.pauseAllPins();
			releaseClipServices();
		}

		player.seekRender(0f);
		MediaClip clip = mediaDatabase.getClip(0);
		if (clip != null) {
			player.seekTo(clip.getTrimStartTime());
		}
		filterChanged = true;
		if (messageHandler != null) {
			Message msg = messageHandler
					.obtainMessage(10);
			/* 通知处理器 */
			messageHandler.sendMessage(msg);
		}
		saveMediaDatabase();
	}
	private void applyBackgroundColor(FxThemeU3DEntity themeInfo) {
		if (themeInfo == null) {
			if (!FxConfig.enableS) {
				mediaDatabase.background_color = 2;
				FxConfig.graphicsMode = 2;
				FxConfig.defaultIndex = Color.BLACK;
				Prefs.setVideoBackground(context, FxConfig.graphicsMode);

			}

		} else {
			if (!FxConfig.enableS) {

				FxConfig.graphicsMode = mediaDatabase.background_color = themeInfo.backgroundColor;
				FxConfig.enableS = false;

				if (FxConfig.graphicsMode == 1) {
					FxConfig.defaultIndex = Color.WHITE;
				} else if (FxConfig.graphicsMode == 2) {
					FxConfig.defaultIndex = Color.BLACK;
				} else if (FxConfig.graphicsMode == 3) {
					FxConfig.defaultIndex = Color.BLACK;
					FxConfig.enableS = true;
					if (!FxConfig.enableU2) {
						FxConfig.graphicsMode = 2;
						FxConfig.defaultIndex = Color.BLACK;
						FxConfig.enableS = false;
					}

				} else {
					FxConfig.enableS = false;
					FxConfig.defaultIndex = getResources()
							.getColor(
									((PositionEntity) VideoEditorApplication
											.getInstance()
											.getBackgroundColorList()
											.get(FxConfig.graphicsMode - 4))
											.fxType);

				}
				Prefs.setVideoBackground(context, FxConfig.graphicsMode);
			} else {
				if (!FxConfig.enableU2) {
					FxConfig.graphicsMode = 2;
					FxConfig.defaultIndex = Color.BLACK;
					FxConfig.enableS = false;
				}
			}
		}

	}

	public void selectClip(int index, boolean unselect) {
		if (mediaDatabase != null && index < mediaDatabase.getClipArray().size()) {
			mediaDatabase.setCurrentClip(index);
			currentClip = mediaDatabase.getCurrentClip();
			if (currentClip == null) {
				mediaDatabase.setCurrentClip(0);
				currentClip = mediaDatabase.getCurrentClip();
			}
			if (!unselect) {
				syncServicesPosition(-1);
			}
			mediaDatabase.isExecution = true;
		}
	}

	private void updateImageDurations(int imageDuration, int lastSoundSeconds, int totalOriginSeconds , boolean hardCut){
		if(mediaController == null || player == null){
			return;
		}
		int totalSeconds = (int) (mediaController.getMediaData().getTotalDuration() * 1000);
		if (totalSeconds == 0) {
			mediaDatabase.getTotalDuration();
		}
	
		ArrayList<MediaClip> clips =  mediaDatabase.getClipArray();
		FxTransEntityNew fxTransEntityNew = null;
		if(clips != null){
			if(hardCut){
				fxTransEntityNew = new FxTransEntityNew();
				int lookUpId = FxManager.getTransIdByIndex(0);
				fxTransEntityNew.index = 0;
				fxTransEntityNew.transId = lookUpId;
				mediaDatabase.setTR_CURRENT_VALUES(lookUpId);
			}
			for (MediaClip o : clips) {
				if(!o.isAppendClip && o.mediaType == VideoEditData.IMAGE_TYPE ){
					o.duration = imageDuration;
					o.durationTmp = 0;
					mediaDatabase.isUpDurtion = true;
					if(hardCut){
						o.fxTransEntityNew = fxTransEntityNew;
					}
				
				}
			}
		}
		if(mediaDatabase.getFxThemeU3DEntity() !=null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0){
			if(mediaDatabase.getSoundList()!=null && mediaDatabase.getSoundList().size() == 1&& mediaDatabase.getSoundList()
					.get(0).isCamera == false&& mediaDatabase.getSoundList()
							.get(0).isTheme == true) {
				int lastSoundTimeLine = mediaDatabase.getSoundList()
						.get(0).gVideoEndTime;
				if( lastSoundTimeLine >= (totalSeconds-150)){
	
					mediaDatabase.getSoundList()
							.get(0).gVideoEndTime = lastSoundSeconds;

				}
			}
	
		}
		autoFxPending = false;

		player.seekRender(0f);
		MediaClip clip = mediaDatabase.getClip(0);
		if (clip != null) {
			player.seekTo(clip.getTrimStartTime());
		}
		Logger.info("FX_STATE_PLAY_RESET_MEDIABASE","updateBathDuration");
		Message message = new Message();
		message.what = 8;
		if (messageHandler != null) {
			messageHandler.sendMessage(message);
		}
		saveMediaDatabase();

	}
}
