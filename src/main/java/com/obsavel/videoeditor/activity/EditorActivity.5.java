package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import app.render.RenderView;
import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.EditorDataManager;
import com.obsavel.videoeditor.UserPrefs;
import com.obsavel.videoeditor.VideoCreator;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.MSeekbarNew;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastManager;
import com.obsavel.videoeditor.util.AnalyticsUtil;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.DialogUtils;
import com.obsavel.videoeditor.util.EaseUtils;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;
import hl.productor.fxlib.FxConfig;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONException;
import org.json.JSONObject;
import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.VideoEditData;

public class EditorActivity extends BaseActivity implements View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener, MaterialDownloadListener, View.OnClickListener {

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
        VideoCreator.setState(4);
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
                    AnalyticsEvents.logEventParams(context, "TOO_BIG_VIDEO_EXPORT", eventRecordFile);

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


    boolean initialized = false;
    boolean pendingUpdate = false;

    private boolean onExitRequested() {
        finish();
        return false;
    }

    public static int screenWidth;
    public static boolean autoFxPending = true;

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

    int glWidth;
    int glHeight;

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

    private AudioClipService audioClipService = null;
    private VoiceClipService voiceClipService = null;
    private FxSoundService fxSoundService = null;
    private RenderView player = null;
    private boolean hasPendingSelection;
    private String loadType;
    private MSeekbarNew timelineSeekBar;
    private boolean hasPendingDuration;
    private float pixelsPerPercent = 0;

    private EditorDataManager mediaController = null;

    private MediaDatabase mediaDatabase = null;
    public Context context;

    private int clipIndex = 0;

    private LinearLayout moveLayout;
    private TextView durationLabel;
    private SeekBar durationSeekBar;
    private RelativeLayout.LayoutParams moveLayoutParams;
    private TextView durationText;

    private int batchClipDuration;
    private int totalTransDuration;
    private int batchDurationCount;
    private int clipCount;
    private int appendDurationTotal;
    private int durationProgress;

    private Button confirmButton;
    private RadioGroup modeGroup;
    private int durationBatchType;

    private int batchTotalDuration;
    private boolean isInstagramBatch;
    private int clipIndexCache;
    private RelativeLayout containerLayout;

    private boolean musicFadeEnabled;
    private boolean fullscreenStarted;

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
            durationLabel.setText(EaseUtils.formatSeconds((float) batchClipDuration / 1000) + "s");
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
                        durationLabel.setText(EaseUtils.formatSeconds((float) batchClipDuration / 1000) + "s");
                    } else {
                        durationProgress = 101;
                        batchClipDuration = 10 * 1000;
                        int tmpBatchTotalDuration = batchClipDuration * batchDurationCount + totalTransDuration + appendDurationTotal;
                        durationText.setText(SystemUtility.getTimeMinSecFormt(tmpBatchTotalDuration));
                        durationLabel.setText(EaseUtils.formatSeconds((float) batchClipDuration / 1000) + "s");
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }


                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    JSONObject eventParams = new JSONObject();
                    try {
                        eventParams.put("时长", EaseUtils.formatSeconds((float) batchClipDuration / 1000) + "s");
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
            durationLabel.setText(EaseUtils.formatSeconds((float) batchClipDuration / 1000) + "s");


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
                        durationLabel.setText(EaseUtils.formatSeconds((float) batchClipDuration / 1000) + "s");
                    } else {
                        durationProgress = 101;
                        batchClipDuration = 10 * 1000;
                        int tmpBatchTotalDuration = batchClipDuration * batchDurationCount + totalTransDuration + appendDurationTotal;
                        durationLabel.setText(EaseUtils.formatSeconds((float) batchClipDuration / 1000) + "s");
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
                        eventParams.put("时长", EaseUtils.formatSeconds((float) batchClipDuration / 1000) + "s");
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
                    AnalyticsEvents.logEventValue(context, "MUSIC_FADE_ON", "音乐淡入淡出开启");
                } else {
                    AnalyticsEvents.logEventValue(context, "MUSIC_FADE_OFF", "音乐淡入淡出关闭");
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


}
