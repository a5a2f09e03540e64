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
import com.obsavel.videoeditor.event.EventListener;
import com.obsavel.videoeditor.event.EventMessage;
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

public class EditorActivity extends BaseActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener, MaterialDownloadListener, View.OnClickListener {

	// Refreshes the theme adapters for event types 6 to 9.
	private class PlaybackEventHandler implements EventListener {

		@Override
		public void onEvent(EventMessage event) {
			switch (event.getType()) {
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
	private RelativeLayout trimPanel;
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
	private EditAdvanceAdapter effectAdapter;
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
	private boolean isFirstLoad;
	private HorizontalListView bottomListView;
	public Context context;
	private ThemeFilterAdapter themeItemAdapter;
	private ThemeFilterAdapter secondaryThemeAdapter;
	private int surfaceWidth;
	private Button confirmButton;
	private PopupWindow popupWindow;
	private int surfaceHeight;
	private boolean isGlSizeSet;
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
	private boolean isOperatingZoneClip;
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
	float offsetValue = 0.0F;
	boolean initialized = false;
	int totalTransDuration = 0;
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
				EditorActivity.this.fxSoundService.setSoundList(EditorActivity.this.mediaDatabase.getFxSoundEntityList());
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
}
