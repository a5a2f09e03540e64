package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.EditorDataManager;
import com.obsavel.videoeditor.adapter.ThemeFilterAdapter;
import com.obsavel.videoeditor.entity.PositionEntity;
import com.obsavel.videoeditor.event.EventCenter;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastManager;
import com.obsavel.videoeditor.util.AnalyticsUtil;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;
import app.render.RenderView;
import hl.productor.fxlib.FxConfig;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;

/**
 * Video editor screen.
 */
public class EditorActivity extends BaseActivity 
        implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener, MaterialDownloadListener,
        View.OnClickListener {

    private RadioGroup modeGroup;
    
    private ImageView playButtonIcon;
    private RadioButton clipRadio;
    private RadioButton presetMusicToggle;
    private RadioButton editToggle;
    private RadioButton radioOptionFive;
    private RadioButton radioOptionNine;
    private RadioButton secondaryGroupRadio;
    
    private RadioGroup modeRadioGroup;
    private RadioButton radioOptionThree;
    private RadioButton radioOptionEight;
    
    private RelativeLayout topLayout;
    private RelativeLayout bottomBarLayout;
    private ImageView navIndicator;
    private LinearLayout settingsLayout;
    
    private LinearLayout bottomPanel;
    private TextView musicVolumeText;
    private TextView musicVolumeText2;
    private SeekBar volumeSeekBar;
    private TextView durationText;
    private LinearLayout durationSettingsLayout;
    private SeekBar durationSeekBar;
    private LinearLayout bottomLayout2;
    
    private LinearLayout addMusicLayout2;
    private LinearLayout replaceMusicLayout;
    private RelativeLayout deleteMusicLayout;
    private TextView musicNameText;
    private TextView musicDurationText;
    private LinearLayout bottomLayout;

    private RelativeLayout containerLayout;
    private boolean hasPendingClip;
    private ThemeFilterAdapter themeAdapter;
    private ThemeFilterAdapter secondaryThemeAdapter;
    private PopupWindow optionsPopup;
    
    private RelativeLayout glViewContainer;
    private LinearLayout addMusicLayout;
    int glWidth;
    int glHeight;
    public Context context;
    public boolean isBusy = false;
    int clipPosition = 0;
    private int currentPosition = 0;
    
    private AudioClipService audioClipService = null;
    private VoiceClipService voiceClipService = null;
    private FxSoundService fxSoundService = null;

    private int currentFxIndex = 0;
    private int lastSeekTarget = -1;

    private RenderView player = null;

    private EditorDataManager mediaController = null;
    private MediaDatabase mediaDatabase = null;
    private PlaybackEventHandler eventListener;
    
    // Music volume percentage last set from the volume seek bar
    private int downPosition = 0;

    private boolean hasPendingDuration;
    private int pendingIndex;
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
                            togglePlayback(player.isRenderActive(), true);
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
        settingsLayout = findViewById(R.id.ln_editor_settings_cloud_eye);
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

    private void refreshThemeAdapters() {
        Logger.d("DownMaterial", "refreshAdapterTheme() adapter_theme:" + themeAdapter);
        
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
        EventCenter.getInstance().register(Integer.valueOf(6), eventListener);
        EventCenter.getInstance().register(Integer.valueOf(7), eventListener);
        EventCenter.getInstance().register(Integer.valueOf(8), eventListener);
        EventCenter.getInstance().register(Integer.valueOf(9), eventListener);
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
            secondaryGroupRadio.setTextColor(getResources().getColor(R.color.toolbox_edit_text_color));
            
            updateSecondaryPanels(0, true);
            
            radioOptionEight.setChecked(true);
            presetMusicToggle.setChecked(false);
            radioOptionNine.setChecked(false);
            secondaryGroupRadio.setChecked(false);
            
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
                        .getInstance().getColorList().get(mode - 4);
                FxConfig.defaultIndex = resources.getColor(entity.fxType);
                FxConfig.backgroundEffectEnabled = false;
            }
        }
    }
}
