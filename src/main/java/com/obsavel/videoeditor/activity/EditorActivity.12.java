package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import app.render.player.RenderPlayer;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.EditorDataManager;
import com.obsavel.videoeditor.adapter.EditAdvanceAdapter;
import com.obsavel.videoeditor.adapter.ThemeFilterAdapter;
import com.obsavel.videoeditor.common.FileManager;
import com.obsavel.videoeditor.common.FxManager;
import com.obsavel.videoeditor.entity.FxThemeU3DEntity;
import com.obsavel.videoeditor.entity.SimpleInf;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.tool.ProgressWheelDialog;
import com.obsavel.videoeditor.tool.Prefs;
import com.obsavel.videoeditor.util.AnalyticsUtil;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.view.HorizontalListView;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;

/**
 * 编辑页面
 */
public class EditorActivity extends BaseActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener,
    MaterialDownloadListener, View.OnClickListener {

    private HorizontalListView bottomListView;
    private HorizontalListView effectList;
    private HorizontalListView musicList;
    private LinearLayout bottomControls;
    private HorizontalListView themeListView;

    private HorizontalListView filterListView;

    private HorizontalListView stickerListView;
    private HorizontalListView effectListView;
    private RelativeLayout musicLayout;

    private LinearLayout bottomBarLayout;
    private RelativeLayout secondaryStickerLayout;
    private RelativeLayout secondaryMusicLayout;

    private EditAdvanceAdapter mEditAdvanceAdapter;
    private EditAdvanceAdapter musicAdapter;
    private ThemeFilterAdapter mFxAdapter;
    private ThemeFilterAdapter themeAdapter;
    private ThemeFilterAdapter secondaryThemeAdapter;

    private int batchClipDuration;
    private int batchDurationCount;

    int exportState = 0;
    boolean isPaused = false;
    int selectedPosition = 0;
    boolean hasUserSelectedTheme = false;
    boolean themeChanged = false;

    private LinearLayout addMusicLayout;
    private ProgressWheelDialog m_fxThemeHelper;
    private RelativeLayout musicDeleteLayout;

    private HorizontalListView advanceList;
    private TextView musicNameText;
    private RelativeLayout secondaryMusicDeleteLayout;
    private LinearLayout replaceMusicLayout;
    private TextView musicDurationText;
    private LinearLayout secondaryAddMusicLayout;

    public boolean isBusy = false;
    private boolean autoPlayEnabled = true;
    private String editorMode;

    public Context context;
    private String loadType;

    private int currentPosition = 0;

    private int clipIndexCache;

    private LinearLayout musicInfoLayout;

    private TextView soundNameText;
    private TextView soundDurationText;
    private TextView musicVolumeText;

    private TextView currentTimeText;

    private RelativeLayout trimPanel;

    public static int glViewWidth = 0;
    public static int glViewHeight = 0;

    private AudioClipService audioClipService = null;
    private RenderPlayer player = null;
    private EditorDataManager mediaController = null;
    private MediaDatabase mediaDatabase = null;
    private Dialog loadingDialog;

    private View.OnClickListener clickListener;

    private View.OnTouchListener itemTouchListener;
    private boolean filterChanged = false;

    private boolean isInitialized = false;
    private boolean isMediaChanged;

    private boolean fullscreenLocked = false;
    private int clickCount = 0;

    private int currentFxIndex = 0;

    private void updateSecondaryPanels(int controlType, boolean restrictShow) {
        bottomListView.setVisibility(View.GONE);
        effectList.setVisibility(View.GONE);
        musicList.setVisibility(View.GONE);
        advanceList.setVisibility(View.GONE);
        secondaryStickerLayout.setVisibility(View.GONE);
        secondaryMusicLayout.setVisibility(View.GONE);

        if (controlType == 2 && restrictShow) {
            AnalyticsUtil.logEvent("点击配乐", new JSONObject());
            secondaryMusicLayout.setVisibility(View.VISIBLE);
            if (mediaDatabase != null && mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() > 0) {
                secondaryAddMusicLayout.setVisibility(View.GONE);
                replaceMusicLayout.setVisibility(View.VISIBLE);
                musicDurationText.setVisibility(View.VISIBLE);
                secondaryMusicDeleteLayout.setVisibility(View.VISIBLE);
                SoundEntity sound = mediaDatabase.getSoundList().get(0);
                musicNameText.setText(sound.name);
                musicDurationText.setText(SystemUtility.getTimeMinSecFormt(sound.duration));
                updateVolumeView(sound);
            } else {
                secondaryAddMusicLayout.setVisibility(View.VISIBLE);
                replaceMusicLayout.setVisibility(View.GONE);
                musicDurationText.setVisibility(View.GONE);
                secondaryMusicDeleteLayout.setVisibility(View.GONE);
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
                        secondaryThemeAdapter.setSelectedThemeId(themeId);
                    } else {
                        secondaryThemeAdapter.setSelectedIndex(1);
                    }
                } else if (mediaDatabase.getTitleEntity() != null && mediaDatabase.getTitleEntity().fxThemeId == 1) {
                    secondaryThemeAdapter.setSelectedThemeId(1);
                } else {
                    secondaryThemeAdapter.setSelectedIndex(1);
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
                                mItemSelected = FxManager.getIndexById(fxFilterId, 0);
                            } else {
                                mItemSelected = firstClip.fxFilterEntity.index;
                            }
                        }
                    }
                    mFxAdapter.setSelectedIndex(mItemSelected);
                    effectList.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                if (musicAdapter == null) {
                    List<SimpleInf> musicItems = buildEditorItems(3);
                    musicAdapter = new EditAdvanceAdapter(context, musicItems, clickListener, itemTouchListener);
                    musicAdapter.setShowSelected(false);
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
                initStickerPanel();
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
            AnalyticsUtil.logEvent("点击配乐", new JSONObject());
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
                        themeAdapter.setSelectedThemeId(themeId);
                    } else {
                        themeAdapter.setSelectedIndex(1);
                    }
                } else if (mediaDatabase.getTitleEntity() != null && mediaDatabase.getTitleEntity().fxThemeId == 1) {
                    themeAdapter.setSelectedThemeId(1);
                } else {
                    themeAdapter.setSelectedIndex(1);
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
                                mItemSelected = FxManager.getIndexById(fxFilterId, 0);
                            } else {
                                mItemSelected = firstClip.fxFilterEntity.index;
                            }
                        }
                    }
                    mFxAdapter.setSelectedIndex(mItemSelected);
                    filterListView.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                if (mEditAdvanceAdapter == null) {
                    List<SimpleInf> musicItems = buildEditorItems(3);
                    mEditAdvanceAdapter = new EditAdvanceAdapter(context, musicItems, clickListener, itemTouchListener);
                    mEditAdvanceAdapter.setShowSelected(false);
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
        if (player == null || mediaController == null) {
            return;
        }
        if (VideoEditorApplication.getInstance().isProcessing()) {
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
            if (!Prefs.isFirstThemeItemClicked(context)) {
                Prefs.setFirstThemeItemClicked(context, true);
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
            if (FxManager.getMaterialType(themeId, 1) != 0) {
                AnalyticsEvents.logEvent(this, FxManager.getMaterialName(themeId, 3));
            } else {
                AnalyticsEvents.logEvent(this, "CLICK_EDITOR_SCREEN_3DTHEME_" + thumb.id);
            }
            JSONObject anaDur = new JSONObject();
            try {
                anaDur.put("主题", thumb.text);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AnalyticsUtil.logEvent("使用主题", anaDur);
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
            themeAdapter.setSelectedIndex(position);
            themeAdapter.setSelectedThemeId(themeId);
            //点击后启动背景加载
            if (m_fxThemeHelper == null) {
                m_fxThemeHelper = ProgressWheelDialog.createProgressDialog(this);
            }
            showLoadingDialog();
            new Thread(new Runnable() {

                @Override
                public void run() {
                    mediaDatabase.titleEntity = null;
                    FxThemeU3DEntity themeU3D = FxManager
                        .createThemeU3DEntity(themeId, position, editorMode, mediaDatabase, context);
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
                                    .getThemeMusicMap()
                                    .get(themeU3D.musicConfig);
                                if (soundMap != null) {
                                    String soundPath =
                                        FileManager.getThemeMusicDir() + soundMap.get("fileName");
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
                                            audioClipService.setSoundList((mediaDatabase
                                                .getSoundList()));
                                        }
                                    }
                                }
                            } else {
                                JSONObject obj = new JSONObject(themeU3D.musicConfig);
                                String soundPath =
                                    themeU3D.u3dThemePath + obj.getString("path");
                                if (new File(soundPath).exists()) {
                                    String language = DeviceUtil.getLocaleLanguage();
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
                                            audioClipService.setSoundList((mediaDatabase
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
}
