package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.EditorDataManager;
import com.obsavel.videoeditor.VideoCreator;
import com.obsavel.videoeditor.UserPrefs;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.tool.MSeekbarNew;
import com.obsavel.videoeditor.tool.AdaptiveDialog;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.Prefs;
import com.obsavel.videoeditor.util.SystemRuntimeInfo;
import com.obsavel.videoeditor.util.DeviceUtil2;
import com.obsavel.videoeditor.util.DialogUtils;
import com.obsavel.videoeditor.view.HorizontalListView;
import com.obsavel.videoeditor.view.panel.EditPanel;
import com.obsavel.videoeditor.windowmanager.FloatWindowManager;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;
import com.obsavel.videoeditor.adapter.ThemeFilterAdapter;
import com.obsavel.videoeditor.common.FileManager;
import com.obsavel.videoeditor.common.FxManager;
import com.obsavel.videoeditor.event.EventListener;
import com.obsavel.videoeditor.event.EventMessage;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import app.render.RenderView;
import app.draft.DraftEntity;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaPin;

import java.io.File;
import java.io.Serializable;
import org.dradelor.videoeditor.database.FxTitleEntity;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;

public class EditorActivity extends BaseActivity implements View.OnTouchListener,
    SeekBar.OnSeekBarChangeListener, MaterialDownloadListener, View.OnClickListener {
    public static int glViewWidth = 0;
    public static int glViewHeight = 0;
    public static EditorActivity instance;
    public Context context;
    int glWidth;
    int glHeight;
    private boolean isPendingExit = false;
    boolean initialized = false;
    private boolean shouldReleaseOnPause;
    int pendingCount = 0;
    int glOriginWidth = 0;
    private FxSoundService fxSoundService = null;
    private RenderView player = null;
    public static Bitmap cachedPreviewBitmap;
    private EditorDataManager mediaController = null;
    public static boolean autoFxPending = true;
    private int clipIndex = 0;

    private LinearLayout controlBar;
    private EditPanel editPanel;
    private HorizontalListView themeListView;
    private HorizontalListView bottomListView;
    private ThemeFilterAdapter themeAdapter;
    private ThemeFilterAdapter secondaryThemeAdapter;
    private int currentPosition = 0;
    private MediaDatabase mediaDatabase = null;
    private MediaClip currentClip = null;
    private String loadType;
    private String editorMode;
    private boolean isPaused;
    private boolean fullscreenStarted;
    boolean isExporting = false;
    boolean isOperatingZoneClip = false;
    Dialog exportDialog = null;
    boolean hasSpecialEffect = false;
    boolean hasUserSelectedTheme = false;
    float seekPosition = 0.0F;

    private RelativeLayout topLayout;
    private RelativeLayout containerLayout;
    private LinearLayout bottomLayout;
    private RadioGroup modeRadioGroup;

    private String cachedFlagText = "false";
    private int clipIndexCache;
    private String clipPathBuffer = "";
    int exportState = 0;
    private boolean isExportEnabled = false;
    private int applyThemeId = 0;
    private boolean isFirstLoad = false;
    private boolean isFirstPlay = false;
    private PowerManager.WakeLock wakeLock = null;
    private Handler uiHandler;
    private PlaybackEventHandler eventListener;
    private boolean isMediaChanged;

    private boolean isGlSizeSet = false;
    private int exportOrdinal = 0;

    private boolean canShowMutePopup = false;
    private MSeekbarNew timelineSeekBar;
    private boolean fullscreenLocked = false;

    private ImageView playButtonIcon;
    private TextView soundNameText;
    private boolean isAudioFocused = false;

    private class PlaybackEventHandler implements EventListener {
        @Override
        public void onEvent(EventMessage msg) {
            switch (msg.getType()) {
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

    @Override
    public void onBackPressed() {

        DialogUtils.showConfirmDialog(this.context, this.getString(R.string.new1_exit_before_save), new View.OnClickListener() {
        	            @Override
                            public void onClick(View arg0) {
                                sendBroadcast(new Intent("imageDbRefresh"));
        	                if (!Prefs.isVideoFloatWindow(EditorActivity.this.context)) {
                                FloatWindowManager.showSmallWindow(EditorActivity.this.context, false);
                            }
        	                VideoEditorApplication.exitEditor(EditorActivity.this);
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
        	        });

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
        VideoEditorApplication.getInstance().prepareEditorSession();
        VideoEditorApplication.getInstance().loadBuiltInMaterials();
        VideoEditorApplication.getInstance();
        VideoEditorApplication.initFxEnvironment();
        SystemRuntimeInfo.logRuntimeInfo("EditorActivity onCreate before:");
        this.uiHandler = new Handler();
        FxTitleEntity.getFxTitleEntityInstance().resetState();
        VideoEditorApplication.getInstance().getDraftBoxManager().resetDraft();
        int reload = 0;

        if (this.getIntent() != null) {
            final Serializable serialize = this.getIntent().getSerializableExtra("draftboxentity");
            if (serialize != null) {
                DraftEntity entity = (DraftEntity) serialize;
                if (entity != null) {
                    reload = 1;
                    VideoEditorApplication.getInstance().getDraftBoxManager().setCurrentDraft(entity);
                    this.mediaDatabase = entity.getPreviewProjectDatabase();
                }
            }
        }

        final PowerManager powerManager = (PowerManager) this.getSystemService("power");
        if (powerManager != null) {
            this.wakeLock = powerManager.newWakeLock(26, "videoshow");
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
                FxConfig.hardwareEncodeEnabled = false;
                FxConfig.hardwareDecodeEnabled = false;
            } else {
                if (FxConfig.hardwareCodecMode == 0) {
                    FxConfig.hardwareDecodeEnabled = true;
                } else if (FxConfig.hardwareCodecMode == 1) {
                    FxConfig.hardwareEncodeEnabled = false;
                }
            }
            VideoCreator.resetExportStatus();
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
        if (VideoCreator.getExportStatus() != 4) {
            MediaPin.clearAll();
        }

        Logger.info("TimeTag", "EditorActivity.onDestroy end");
        this.registerRenderListener();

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

                if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId == FxManager.transToThemeType(2) && !UserPrefs.isAlwaysEnabled(context) && !VideoEditorApplication.isVipUser()) {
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
        AnalyticsEvents.initAnalytics(this);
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
        AnalyticsEvents.onSessionEnd(this);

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
                DialogUtils.showTipDialog(this.context,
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
                this.restoreState();
            }
		}

        EditorChooseActivityTab.addedCameraClip=false;
        Logger.info("TimeTag", "onWindowFocusChanged end");

        if (this.themeListView != null && this.themeListView.getVisibility() == View.VISIBLE) {
            this.themeAdapter.setSpecialEffect(this.hasSpecialEffect);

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
            this.secondaryThemeAdapter.setSpecialEffect(this.hasSpecialEffect);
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
}
