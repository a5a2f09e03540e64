package com.obsavel.videoeditor.activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.EditorDataManager;
import com.obsavel.videoeditor.UserPrefs;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.MSeekbarNew;
import com.obsavel.videoeditor.tool.Prefs;
import com.obsavel.videoeditor.tool.ToastManager;
import com.obsavel.videoeditor.tool.ToastUtils;
import com.obsavel.videoeditor.tool.TipsPopupHelper;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;
import app.render.RenderView;
import java.util.ArrayList;
import java.util.List;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;

public class EditorActivity extends BaseActivity
        implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener,
        MaterialDownloadListener, View.OnClickListener {

    private static final int MSG_SEEK_BAR = 5;

    public static int screenWidth;

    public static int screenHeight;

    private RadioButton clipRadio;

    private RelativeLayout containerLayout;

    private ImageView playButtonIcon;

    private RelativeLayout topLayout;

    private Toolbar toolbar;

    private LinearLayout bottomBarLayout;

    private LinearLayout bottomLayout;

    private LinearLayout bottomLayout2;

    private RelativeLayout glViewContainer;

    private boolean isBackPressed;

    private RelativeLayout bottomBar;

    private MSeekbarNew timelineSeekBar;

    private TextView currentTimeText;

    private TextView durationText;

    private LinearLayout controlBar;

    private Button playButton;

    private String loadType;

    private Button actionButton;

    private String editorMode;

    private View contentView;

    private Button btnBack;

    private Button btnSave;

    private boolean fullscreenStarted;

    private Handler uiHandler;

    private boolean pendingFlag;

    public Context context;

    private int durationProgress;

    private Button actionButton2;

    private boolean isTrimming;

    private boolean isShowingTooltip;

    int glWidth;

    int glHeight;

    private CallbackManager callbackManager;

    private ShareDialog shareDialog;

    public boolean isBusy = false;

    boolean initialized = false;

    int pendingCount = 0;

    private int currentPosition = 0;

    private VoiceClipService voiceClipService = null;

    private RenderView player = null;

    private int currentClipIndex = 0;

    private EditorDataManager mediaController = null;

    private MediaDatabase mediaDatabase = null;

    private boolean canShowMutePopup = false;

    private boolean fullscreenLocked = false;

    private boolean isExportEnabled = false;

    private int clickCount = 0;

    private boolean filterChanged = false;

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
        getSupportActionBar().d(true);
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
                if (player.isPlaying()) {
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
                    setPlayPauseState(player.isPlaying(), true);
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

                if (player.isPlaying()) {
                    isTrimming = true;
                    player.pause();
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
                            player.isPlaying());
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
                        if (player.isPlaying()) {
                            setPlayPauseState(player.isPlaying(), true);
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
                if (player.isPlaying()) {
                    player.pause();
                    player.stopPlayback();
                    releaseClipServices();
                }
                player.setRenderTime(0.0f);
                player.resetPlayback();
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
                        setPlayPauseState(player.isPlaying(), false);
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
                setPlayPauseState(player.isPlaying(), true);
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

}
