package com.obsavel.videoeditor.activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.EditorDataManager;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.FontListAdapter;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.imageutil.BitmapUtils;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.FreePuzzleView;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.PuzzleItem;
import com.obsavel.videoeditor.tool.Prefs;
import com.obsavel.videoeditor.tool.TextTimelineView;
import com.obsavel.videoeditor.tool.ToastManager;
import com.obsavel.videoeditor.tool.TipsPopupHelper;
import com.obsavel.videoeditor.util.AnalyticsUtil;
import com.obsavel.videoeditor.util.DialogUtils;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;
import app.render.RenderView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.MyFontEntity;
import org.dradelor.videoeditor.database.TextEntity;

public class ConfigTextActivity extends BaseActivity
        implements TextTimelineView.TextTimelineListener,
        com.obsavel.videoeditor.materialdownload.MaterialDownloadListener {
    private ConfigTextActivity context;
    private EditorDataManager player2;
    FreePuzzleView puzzleView;
    private ImageButton addTextButton;
    Handler handler;
    private int currentIndex;
    private RelativeLayout rootLayout;
    private RenderView player;
    private Button leftButton;
    private Button rightButton;
    private TextTimelineView timeline;
    private RecyclerView fontRecyclerView2;
    private FrameLayout commonPreviewContainer;
    private ImageButton playButton;
    private MediaDatabase mediaDatabase;
    List<String> fontNames2;
    private FontListAdapter fontAdapter;
    List<String> fontIds;
    private boolean fontLoadStarted;
    private List<String> colorNames;
    private boolean fontLoadCancelled;
    private Handler delayHandler;
    TextEntity currentText;
    private int clipIndex;
    List<String> subtitlePaths = new ArrayList<>();
    float currentTime = 0;
    boolean hasChanges = false;
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    private PuzzleItem selectedItem;
    public static int glViewWidth;
    private AudioClipService audioClipService = null;
    private VoiceClipService voiceClipService = null;
    private FxSoundService soundService = null;
    public static int glViewHeight;
    private ArrayList<TextEntity> textEntities;
    private int[] borderValues;
    private boolean isPaused = false;
    ViewPager viewPager;
    private String fontId = "9";
    private boolean tipAllowed = false;
    private Boolean fastSettingUsed = false;
    private boolean preciseTipShown = false;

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
        int sdCardInfo = 1;
        if (VideoEditorApplication.isSecondSdCardInUse()) {
            sdCardInfo = 2;
        }
        long freeSpace = Tools.getFreeSpaceKb(sdCardInfo);
        Tools.showExportSpaceInfo(freeSpace, ex, w, h, 0L);
        if (ex > freeSpace) {
            long otherSdCardFreeSpace = 0;
            int stringid = 0;
            int tipid = 0;
            if (!VideoEditorApplication.hasTwoSdCards) {
                String spaceInfo = getResources()
                        .getString(R.string.share_no_enough_space)
                        + getResources().getString(R.string.noenough_space_ex_need)
                        + " " + FileUtil.formatFileSize(ex << 10, 1073741824L)
                        + ". " + getResources().getString(R.string.noenough_space_ex_cur)
                        + " " + FileUtil.formatFileSize(freeSpace << 10, 1073741824L)
                        + ". " + getResources().getString(R.string.share_please_free_your);

                AnalyticsEvents.logEventValue(context, "NOT_ENOUGHSPACE_EX",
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
                DialogUtils.showSdCardNotEnoughDialog(context, spaceInfo, dialogSureClick);
                Logger.info("ConfigTextActivity", "siezInfo:" + spaceInfo);
                return false;
            }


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
                AnalyticsEvents.logEventValue(context, "NOT_ENOUGHSPACE_EX",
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

    private void loadFontList() {
        colorNames = new ArrayList<>();
        Map<String, MyFontEntity> instance = VideoEditorApplication.myFontMap;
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
        for (int i = 0; i < fontNames2.size(); i++) {
            if (!fontNames2.get(i).equals("9")) {
                fontIds.add(fontNames2.get(i));
            }

        }
        List<Material> fontMaterial = VideoEditorApplication.getInstance().getDataManager()
                .materialDao.getMaterialsByType(25);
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
                        fontAdapter.setDownloadIds(borderValues);
                        fontAdapter.setItems(fontIds);
                        fontAdapter.setSelectedPosition(indexOfPath(fontId));
                    }
                }
            });
        }
    }

    private void toggleMirror() {
        AnalyticsEvents.logEventValue(this, "MIRROR_CLICK", "ConfigTextActivity");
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

    private void showSaveDialog() {
        getString(R.string.save_operation);
        DialogUtils.showMoreCutDialog(this, "",
                getString(R.string.save_operation), false, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoEditorApplication.confirmSave(ConfigTextActivity.this);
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
                if (timeChanged) {
                    AnalyticsUtil.trackEvent("使用FastSetting", new JSONObject());
                    fastSettingUsed = true;
                    PuzzleItem token = puzzleView.getTokenList().getActiveToken();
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

        int currentTime = (int) (player.getRenderTime() * 1000);
        int videoDurationMsec = (int) (player2.getMediaData().getTotalDuration() * 1000);

        int timelineMax = videoDurationMsec;
        int timelineLeft = currentText.gVideoStartTime;
        int timelineRight = currentText.gVideoEndTime <= videoDurationMsec ? currentText.gVideoEndTime
                : videoDurationMsec;
        int videoSelectItemMsec = 8;

        DialogUtils.showDurationInputDialog(context, onGalleryVideoDurationChanged, null, timelineMax, currentTime, timelineLeft, timelineRight, videoSelectItemMsec);
    }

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

    private void showSaveConfirmDialog() {
        DialogUtils.showEditorTipsDialog(this, "", getString(R.string.save_operation),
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
        bindService(intent, fxSoundConnection, Context.BIND_AUTO_CREATE);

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
                unbindService(fxSoundConnection);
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


}
