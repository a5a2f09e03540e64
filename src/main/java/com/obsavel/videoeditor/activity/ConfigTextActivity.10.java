package com.obsavel.videoeditor.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import app.render.RenderView;
import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.imageutil.BitmapUtils;
import com.obsavel.videoeditor.tool.PuzzleItem;
import com.obsavel.videoeditor.tool.TextTimelineView;
import com.obsavel.videoeditor.tool.ToastManager;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;
import java.util.ArrayList;
import java.util.List;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.TextEntity;

@SuppressWarnings("deprecation")
public class ConfigTextActivity extends BaseActivity
    implements
        TextTimelineView.TextTimelineListener,
        MaterialDownloadListener {

    private RenderView player;
    private TextTimelineView timeline;

    private ImageButton addTextButton;
    private ConfigTextActivity context;

    private ImageView skewImageView, shadowImageView, boldImageView;
    private TextView textView;

    public static boolean isTextEditMode = false;
    public static int previewWidth = 0;
    public static int previewHeight = 0;

    private MediaDatabase mediaDatabase;

    private PuzzleItem puzzleItem;

    private Button confirmButton;
    List<String> subtitleTextPaths = new ArrayList<String>();
    private FxSoundService fxSoundService = null;

    private boolean previewPending = false;
    private boolean textChanged = false;
    boolean changedFlag = false;
    Handler handler;

    float currentTime = 0.0f;
    TextEntity currentTextEntity;

    private class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.fl_preview_container_conf_text:
                    if (player == null) {
                        return;
                    }
                    isTextEditMode = true;

                    if (player.isRenderActive()) {
                        setEditMode(true);
                    }

                    break;
                case R.id.btn_preview_conf_text:
                    if (player == null) {
                        return;
                    }
                    isTextEditMode = false;
                    previewPending = false;
                    if (player.isRenderActive()) {
                        return;
                    }
                    if (timeline.getFastScrollMovingState()) {
                        timeline.setFastScrollMoving(false);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setEditMode(false);
                            }
                        }, 500);
                    } else {
                        setEditMode(false);

                    }
                    break;
                case R.id.ib_add_text_conf_text:

                    if (player == null) {
                        return;
                    }
                    addTextButton.setEnabled(false);
                    if (player.isRenderActive()) {
                        addTextButton.setEnabled(true);
                    }
                    if (!mediaDatabase.requestMultipleSpace(timeline.getMsecForTimeline(),
                            timeline.getDurationMsec())) {
                        ToastManager.showResource(R.string.timeline_not_space);
                        addTextButton.setEnabled(true);
                        return;
                    }
                    int textCountCurrTimeline = timeline
                            .countEntitiesAt((int) (player.getRenderTime() * 1000));
                    // At most five texts may overlap at one point of the timeline
                    if (textCountCurrTimeline >= 5) {
                        ToastManager.showResource(R.string.text_count_limit_info);
                        addTextButton.setEnabled(true);
                        AnalyticsEvents.logEvent(context, "EDITOR_ADD_TEXT_SHOW_TOAST");
                        return;
                    } else {
                        int textEntityCountAtCurrTimeline = textCountCurrTimeline + 1;
                        if (textEntityCountAtCurrTimeline == 2) {
                            AnalyticsEvents.logEvent(context, "EDITOR_ADD_TEXT_SAMETIME_2");
                        } else if (textEntityCountAtCurrTimeline == 3) {
                            AnalyticsEvents.logEvent(context, "EDITOR_ADD_TEXT_SAMETIME_3");
                        } else if (textEntityCountAtCurrTimeline == 4) {
                            AnalyticsEvents.logEvent(context, "EDITOR_ADD_TEXT_SAMETIME_4");
                        } else if (textEntityCountAtCurrTimeline == 5) {
                            AnalyticsEvents.logEvent(context, "EDITOR_ADD_TEXT_SAMETIME_5");
                        }
                    }
                    player.resumeRender();
                    showAddTextDialog();
                    addTextButton.setEnabled(true);
                    confirmButton.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    private class SettingClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            VideoEditorApplication.getInstance();
            // Ignore clicks that follow too quickly
            if (VideoEditorApplication.isDoubleClick())
                return;
            switch (v.getId()) {
                case R.id.iv_text_bold:
                    if (currentTextEntity != null) {
                        AnalyticsEvents.logEvent(context, "CLICK_CONFIGTEXT_FONT_SETTING_BOLD");
                        currentTextEntity.isBold = !currentTextEntity.isBold;
                        updateTextTitle(currentTextEntity.title);
                        if (currentTextEntity.isBold) {
                            boldImageView.setImageDrawable(getResources().getDrawable(
                                    R.drawable.subtitle_btn_bold_press));
                        } else {
                            boldImageView.setImageDrawable(getResources().getDrawable(
                                    R.drawable.subtitle_btn_bold));
                        }
                    }
                    break;
                case R.id.iv_text_skew:
                    if (currentTextEntity != null) {
                        AnalyticsEvents.logEvent(context, "CLICK_CONFIGTEXT_FONT_SETTING_ITALIC");
                        currentTextEntity.isSkew = !currentTextEntity.isSkew;
                        updateTextTitle(currentTextEntity.title);
                        if (currentTextEntity.isSkew) {
                            skewImageView.setImageDrawable(getResources().getDrawable(
                                    R.drawable.subtitle_btn_italic_press));
                        } else {
                            skewImageView.setImageDrawable(getResources().getDrawable(
                                    R.drawable.subtitle_btn_italic));
                        }
                    }
                    break;
                case R.id.iv_text_shadow:
                    if (currentTextEntity != null) {
                        AnalyticsEvents.logEvent(context, "CLICK_CONFIGTEXT_FONT_SETTING_SHADOW");
                        currentTextEntity.isShadow = !currentTextEntity.isShadow;
                        updateTextTitle(currentTextEntity.title);
                        if (currentTextEntity.isShadow) {
                            shadowImageView.setImageDrawable(getResources().getDrawable(
                                    R.drawable.subtitle_btn_shadow_press));
                        } else {
                            shadowImageView.setImageDrawable(getResources().getDrawable(
                                    R.drawable.subtitle_btn_shadow));
                        }
                    }
                    break;
                case R.id.iv_text_align_left:
                    if (currentTextEntity != null) {
                        if (currentTextEntity.subtitleTextAlign == 1) {
                            return;
                        }
                        AnalyticsEvents.logEvent(context, "CLICK_CONFIGTEXT_FONT_SETTING_LEFT");
                        currentTextEntity.subtitleTextAlign = 1;
                        if (currentTextEntity.effectMode == 1) {
                            BitmapUtils.writeSubtitleBitmap(currentTextEntity, previewWidth);
                            subtitleTextPaths.add(currentTextEntity.subtitleTextPath);
                        }
                        Message message = new Message();
                        message.what = 13;
                        message.obj = currentTextEntity.effectMode;
                        handler.sendMessage(message);
                        updateAlignIcons(currentTextEntity.effectMode == 1, currentTextEntity.subtitleTextAlign);
                        copyTextValues(currentTextEntity);

                    }
                    break;
                case R.id.iv_text_align_center:
                    if (currentTextEntity != null) {
                        if (currentTextEntity.subtitleTextAlign == 2) {
                            return;
                        }
                        AnalyticsEvents.logEvent(context, "CLICK_CONFIGTEXT_FONT_SETTING_MIDDLE");
                        currentTextEntity.subtitleTextAlign = 2;
                        if (currentTextEntity.effectMode == 1) {
                            BitmapUtils.writeSubtitleBitmap(currentTextEntity, previewWidth);
                            subtitleTextPaths.add(currentTextEntity.subtitleTextPath);
                        }
                        Message message = new Message();
                        message.what = 13;
                        message.obj = currentTextEntity.effectMode;
                        if (handler != null) {
                            handler.sendMessage(message);
                        }
                        updateAlignIcons(currentTextEntity.effectMode == 1, currentTextEntity.subtitleTextAlign);
                        copyTextValues(currentTextEntity);
                    }
                    break;
                case R.id.iv_text_align_right:
                    if (currentTextEntity != null) {
                        if (currentTextEntity.subtitleTextAlign == 3) {
                            return;
                        }
                        AnalyticsEvents.logEvent(context, "CLICK_CONFIGTEXT_FONT_SETTING_RGHT");
                        currentTextEntity.subtitleTextAlign = 3;
                        if (currentTextEntity.effectMode == 1) {
                            BitmapUtils.writeSubtitleBitmap(currentTextEntity, previewWidth);
                            subtitleTextPaths.add(currentTextEntity.subtitleTextPath);
                        }
                        Message message = new Message();
                        message.what = 13;
                        message.obj = currentTextEntity.effectMode;
                        if (handler != null) {
                            handler.sendMessage(message);
                        }
                        updateAlignIcons(currentTextEntity.effectMode == 1, currentTextEntity.subtitleTextAlign);
                        copyTextValues(currentTextEntity);
                    }
                    break;
            }
        }
    }

}
