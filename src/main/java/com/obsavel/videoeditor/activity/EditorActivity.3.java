package com.obsavel.videoeditor.activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.EditorDataManager;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.sort.ClipSortHelper;
import com.obsavel.videoeditor.tool.MSeekbarNew;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastManager;
import com.obsavel.videoeditor.view.HorizontalListView;
import java.util.ArrayList;
import engine.media.core.MediaEngine;
import hl.productor.fxlib.FxConfig;
import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;

public class EditorActivity extends BaseActivity implements View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener, MaterialDownloadListener, View.OnClickListener {

    public static int glViewWidth = 0;
    public static int glViewHeight = 0;
    public static boolean autoFxPending = true;

    private LinearLayout addNoMusic;//无背景音乐
    private LinearLayout existMusic;//添加的背景音乐
    private RelativeLayout musicDeleteLayout;
    private RadioButton clipRadio;
    private TextView musicName;//mp3的名字
    private TextView musicTime;//音乐时间显示
    private RadioButton clipRadioSecondary;
    private LinearLayout ll_add_double;
    private LinearLayout ll_repalce;
    private TextView tv_music_time;
    private RadioGroup rg_bar;
    private RelativeLayout ll_cover;
    private TextView tv_name;
    private LinearLayout bottomLayout2;
    private boolean isInitialized;

    /**
     * 时间进度
     */
    private MSeekbarNew timeLineBar;
    private ClipSortHelper sortHelper;
    private String loadType;
    private String editorMode;
    private boolean fullscreenStarted;
    private Handler uiHandler;
    private Button actionButton2;
    int glWidth;
    private HorizontalListView effectList;
    private TextView tv_title;
    private CallbackManager callbackManager;
    private SeekBar seekBar;
    boolean initialized = false;
    int selectedClipIndex = -1;
    boolean isOperatingZoneClip = false;
    private int currentPosition = 0;
    private MediaEngine mediaEngine = null;
    private EditorDataManager mediaController = null;
    private MediaDatabase mediaDatabase = null;
    private MediaClip currentClip = null;
    private String auto_run_export = "false";
    private float totalDuration = 0.0F;
    private boolean isFromChooseActivity = false; //是否从选择界面返回
    private int lastSeekTarget = -1;
    private boolean isExportEnabled = false;
    private int currentThemeId = 0;
    private boolean needsRefresh = false;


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
                        timeLineBar.setList(mediaDatabase);
                        timeLineBar.setMax((float) mediaDatabase.getTotalDuration() / 1000);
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
                        ToastManager.showToast(R.string.editor_fx_info, -1, 1);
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
                        timeLineBar.setList(mediaDatabase);
                        timeLineBar.setMax((float) new_total_durtion / 1000);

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
                        mediaDatabase.addClip(tempList.getClip(i).path, tempList.getClip(i).clipType);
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
                        timeLineBar.setList(mediaDatabase);
                        timeLineBar.setMax((float) new_total_durtion / 1000);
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
                        timeLineBar.setList(mediaDatabase);
                        int new_total_durtion = mediaDatabase.getTotalDuration();
                        old_total_durtion = old_total_durtion != 0 ? old_total_durtion : new_total_durtion;
                        timeLineBar.setMax((float) new_total_durtion / 1000);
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
                        timeLineBar.setList(mediaDatabase);
                        timeLineBar.setMax((float) mediaDatabase.getTotalDuration() / 1000);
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
                        if (mediaController != null && mediaController.getPlayer() != null) {
                            sound.gVideoEndTime = (int) (mediaController.getPlayer().getDuration() * 1000f);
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
                    timeLineBar.setList(mediaDatabase);
                    timeLineBar.setMax((float) mediaDatabase.getTotalDuration() / 1000);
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
                            ll_add_double.setVisibility(View.GONE);
                            ll_repalce.setVisibility(View.VISIBLE);
                            tv_music_time.setVisibility(View.VISIBLE);
                            ll_cover.setVisibility(View.VISIBLE);

                            SoundEntity musicEntity = mediaDatabase.getSoundList().get(0);
                            tv_name.setText(musicEntity.name);
                            tv_music_time.setText(SystemUtility.getTimeMinSecFormt(musicEntity.duration));
                        } else {
                            ll_add_double.setVisibility(View.VISIBLE);
                            ll_repalce.setVisibility(View.GONE);
                            tv_music_time.setVisibility(View.GONE);
                            ll_cover.setVisibility(View.GONE);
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
                        timeLineBar.setList(mediaDatabase);
                        timeLineBar.setMax((float) mediaDatabase.getTotalDuration() / 1000);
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
                    restoreState();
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
                }
                break;
            }
            default:
                break;
        }
    }

}
