package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.EditorDataManager;
import com.obsavel.videoeditor.adapter.EditAdvanceAdapter;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.Prefs;
import com.obsavel.videoeditor.util.AnalyticsUtil;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;
import app.render.RenderView;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.MediaDatabase;

public class EditorActivity extends BaseActivity implements
        View.OnTouchListener, SeekBar.OnSeekBarChangeListener,
        MaterialDownloadListener, View.OnClickListener {
    public static boolean autoFxPending = true;

    public Context context;
    private int durationProgress;

    private boolean pendingRefresh;

    private int currentPosition = 0;

    private String editorMode;

    private Button actionButton2;
    private Button btnBack;
    private RadioGroup modeGroup;
    private Dialog loadingDialog;

    private RelativeLayout topLayout;

    private MediaDatabase mediaDatabase = null;
    private RenderView player = null;
    private EditorDataManager mediaController = null;
    int glWidth;
    int glHeight;
    private ImageView playButtonIcon;
    private View contentView;
    private TextView totalDurationText;
    private TextView currentTimeText;

    private EditAdvanceAdapter effectAdapter;
    private EditAdvanceAdapter musicAdapter;

    public boolean isBusy = false;

    private SeekBar durationSeekBar;

    private String loadType;

    private boolean fullscreenStarted;
    private boolean fullscreenLocked = false;
    private int clickCount = 0;

    private AudioClipService audioClipService = null;

    private boolean canShowMutePopup = false;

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

        String itemId = musicAdapter.getItem(position).getEventKey();

        AnalyticsEvents.logEvent(this,itemId);
        if (currentPosition == 2) {
            if (musicAdapter != null)
                musicAdapter.setSelectPosition(position);
        } else {
            if (effectAdapter != null)
                effectAdapter.setSelectPosition(position);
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
                        player.setRenderState(1);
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
                        player.setRenderState(1);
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
                    intent21.putParcelableArrayListExtra("ConfigSortList", (ArrayList) musicAdapter.getItemList());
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
            AnalyticsUtil.onEvent("\u70b9\u51fb\u9ad8\u7ea7\u7f16\u8f91", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

}
