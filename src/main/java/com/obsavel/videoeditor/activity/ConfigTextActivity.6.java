package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.render.RenderView;
import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.EditorDataManager;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.FontListAdapter;
import com.obsavel.videoeditor.common.FileManager;
import com.obsavel.videoeditor.entity.ClipEntity;
import com.obsavel.videoeditor.imageutil.BitmapUtils;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.tool.FreePuzzleView;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.PuzzleItem;
import com.obsavel.videoeditor.tool.Prefs;
import com.obsavel.videoeditor.tool.TextTimelineView;
import com.obsavel.videoeditor.tool.ToastManager;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.PermissionUtil;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.MediaType;
import java.util.ArrayList;
import java.util.List;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.TextEntity;
import org.dradelor.videoeditor.database.VideoEditData;

/**
 * Configuring text settings
 *
 */
public class ConfigTextActivity extends BaseActivity implements
        TextTimelineView.TextTimelineListener, MaterialDownloadListener {
    public static boolean isConfigActive = false;

    private RelativeLayout rootLayout;
    private RecyclerView fontRecyclerView2;
    RadioGroup radioGroup;
    private ImageView addIcon;
    FreePuzzleView puzzleView;
    private FontListAdapter fontAdapter;
    private TextTimelineView timeline;
    private ArrayList<TextEntity> textEntities;

    public static int glViewWidth;
    public static int glViewHeight;
    private EditorDataManager player2;
    private RenderView player;
    private int currentIndex;
    private ConfigTextActivity context;
    Handler handler;
    private PopupWindow popupWindow;
    private DisplayMetrics displayMetrics;

    private PuzzleItem puzzleItem;
    private boolean isPuzzleViewReady;
    TextEntity currentText;

    private ImageView boldButton;
    private ImageView alignIcon;
    private ImageView shadowButton;

    private ImageView alignLeftButton;
    private ImageView alignCenterButton;
    private ImageView alignRightButton;

    private SeekBar alphaSeekBar;
    private TextView alphaText;

    private MediaClip headerClip;

    private MediaClip tailClip;

    float currentTime = 0;

    List<String> subtitlePaths = new ArrayList<String>();

    /**
     * 选中的字体颜色
     */
    private int selectedColor = Color.WHITE;
    /**
     * 字体类型
     */
    private String fontId = "9";
    /**
     * 文字框x坐标
     */
    private float posX = 0;
    /**
     * 文字框y坐标
     */
    private float posY = 0;
    /**
     * 文字bitmap路径
     */
    private String pendingSubtitlePath = null;

    private int selectedTimelineIndex = -1;

    /**
     * 备份选字体size
     */
    private float subtitleSizeBackup = 50;

    /**
     * 缓存最后的播放位置
     */
    private float startPosition = 0.0f;

    private boolean isFirstEntityLookup = true;

    private int indicatorLeft = 0;

    /**
     * 标记是否正在播放文字特效
     */
    private boolean isPlayingSubtitle = false;

    /**
     * 当前添加进来的文字特效开始时间
     */
    private float textStartTime = 0.0f;

    /**
     * 当前添加进来的文字特效结束时间
     */
    private float textEndTime = 0.0f;
    private MediaDatabase mediaDatabase;
    private boolean isBold = false;
    private boolean isEditing = false;
    private boolean isEditing2 = false;
    private int alpha = 255;
    private int shadowOffset = 0;
    List<String> fontNames2;
    private boolean fontLoadStarted;

    private void returnToEditor(final boolean isConfigTextEditor) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (String que : subtitlePaths) {
                        boolean isDel = true;
                        if (isConfigTextEditor) {
                            ArrayList<TextEntity> texts =
                                    mediaDatabase.getTextList();
                            for (TextEntity entity : texts) {
                                if (entity.effectMode == 1) {
                                    if (entity.subtitleTextPath.equals(que)) {
                                        isDel = false;
                                    }
                                }
                            }
                        }
                        if (isDel) {
                            String pathName =
                                    FileManager.getSubtitleTextPicDir() +
                                            que;
                            FileUtil.deleteFile(pathName);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        if (!isConfigTextEditor) {
            mediaDatabase.setTextList(textEntities);
        }
        if (headerClip != null) {
            mediaDatabase.getClipArray().add(0, headerClip);
        }
        if (tailClip != null) {
            mediaDatabase.getClipArray().
                    add(mediaDatabase.getClipArray().size(), tailClip);
        }

        if (player != null) {
            player.stopPlayback();
            player.releaseBackground();
        }
        rootLayout.removeAllViews();
        releasePlayers();
        Intent intent = new Intent(ConfigTextActivity.this,
                EditorActivity.class);
        intent.putExtra("serializableImgData",
                mediaDatabase);
        intent.putExtra("glWidthConfig", glViewWidth);
        intent.putExtra("glHeightConfig", glViewHeight);
        intent.putExtra("isConfigTextEditor", isConfigTextEditor);
        intent.putExtra("isConfigStickerEditor", true);
        intent.putExtra("isConfigDrawEditor", true);
        setResult(8, intent);
        isConfigActive = false;
        finish();
    }

    /**
     * 移动选项卡指示器
     */
    private void slideToTab(int anInt) {
        int radioGroupChildIndex = anInt + 1;
        TranslateAnimation animation = new TranslateAnimation(indicatorLeft,
                radioGroup.getChildAt(radioGroupChildIndex).getLeft(), 0f, 0f);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setDuration(getResources().getInteger(com.nex.screenrecorder.videorecorder.videoeditor.R.integer.slider_anim_duration));
        animation.setFillAfter(true);
        addIcon.startAnimation(animation);
        indicatorLeft = radioGroup.getChildAt(radioGroupChildIndex).getLeft();
    }


    /**
     * 根据时间轴更新播放器
     */
    private void seekPreviewToTime(float playTime) {
        if (player == null || player2 == null) {
            return;
        }

        int tmp_cur_clip_index =
                player2.getClipIndexByTime(playTime);
        ArrayList<ClipEntity> clipArray = player2.getMediaData().
                getClipList();
        if (clipArray == null) {
            return;
        }
        Logger.info(
                "ClearVideoPath",
                "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:"
                        + tmp_cur_clip_index);
        ClipEntity currentClip = clipArray.get(tmp_cur_clip_index);
        if (currentClip.type == MediaType.Image) {
            return;
        }

        final float clipCurrentTime =
                player.getRenderTime()
                        - currentClip.gVideoClipStartTime
                        + currentClip.trimStartTime;
        final float renderTimeShow =
                player.getRenderTime();
        Logger.info(
                ConfigTextActivity.class.getSimpleName(),
                "prepared==="
                        + renderTimeShow + "==="
                        + currentClip.gVideoClipStartTime + "==="
                        + currentClip.trimStartTime +" previewStatus " +
                        isPlayingSubtitle);
        if (clipCurrentTime > 0.1 && !isPlayingSubtitle) {
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.info("Seek",
                                "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                        player.seekTo(10
                                + (int) (clipCurrentTime * 1000));
                    }
                }, 0);
            }
        }

        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (player == null) {
                        return;
                    }
                    player.resumeAllPins();
                }
            }, 0);
        }
    }

    public static void prepareExport(Context context, int msg, int previewMode) {
        VideoEditorApplication.setPreviewMode(previewMode == 1);
        VideoEditorApplication.getInstance().clearCache();
        ToastManager
                .showResourceAt(msg, -1, 6000);
    }

    /**
     * 开始导出
     */
    private void startExport(int selectIndex, ResolveInfo resolveInfo) {
        Logger.info("ConfigTextActivity", "checkFloatPermission is called~");

        if (!isMediaDataValid(true)) {
            finish();
            return;
        }

        FxConfig.savedVideoHwEncodeEnable = FxConfig.videoHwEncodeEnable;
        Logger.info("ConfigTextActivity",
                "exportInFullScreenExportActivity isSWEncodeMode:"
                        + mediaDatabase.isSWEncodeMode
                        + " video_hw_encode_enable:" + FxConfig.videoHwEncodeEnable);

        FxConfig.savedVideoHwDecodeEnable = FxConfig.videoHwDecodeEnable;
        Logger.info("ConfigTextActivity",
                "exportInFullScreenExportActivity isSWDecodeMode:"
                        + mediaDatabase.isSWDecodeMode
                        + " video_hw_decode_enable:" + FxConfig.videoHwDecodeEnable);

        if (!isEnoughSpace2()) {
            Logger.info("ConfigTextActivity", "Export Video Space Is Not Enough~");
            return;
        } else {
            Logger.info("ConfigTextActivity", "Export Video Space Is Enough~");
        }

        if (mediaDatabase.isDraftExportSuccessful == -1) {
            mediaDatabase.isDraftExportSuccessful = 0;
        } else if (mediaDatabase.isDraftExportSuccessful == 0) {
            if (FxConfig.getVideoRateControlId() != 2) {
                Logger.info("ConfigTextActivity",
                        "EXPORT_VIDEO_NOT_BITRATE_MODE_CBR");
                FxConfig.setVideoRateControlId(2);
            } else {
                mediaDatabase.isSWDecodeMode = true;
                mediaDatabase.isSWEncodeMode = true;
            }
        }

        if (mediaDatabase.isSWDecodeMode) {
            FxConfig.videoHwDecodeEnable = false;
        }

        if (mediaDatabase.isSWEncodeMode) {
            FxConfig.videoHwEncodeEnable = false;
        } else {
            ArrayList<MediaClip> arrClip =
                    mediaDatabase.getClipArray();
            boolean minHWSupport = false;
            if (arrClip != null) {
                int clipSize = arrClip.size();
                for (int i = 0; i < clipSize; i++) {
                    int sourceWidth;
                    int sourceHeight;
                    int minSourceWidth;
                    int minSourceHeight;
                    int mediaWidth;
                    int mediaHeight;
                    int minMediaWidth;
                    MediaClip clipTmp = arrClip.get(i);
                    Logger.info("ConfigTextActivity", "exportInFullScreenExportActivity cacheImagePath:" + clipTmp.cacheImagePath);
                    if (clipTmp.cacheImagePath != null) {
                        mediaWidth = clipTmp.getCachePictrueRealWidth();
                        mediaHeight = clipTmp.getCachePictrueRealHeight();
                        mediaWidth = Math.max(mediaWidth, mediaHeight);
                        minMediaWidth = Math.min(clipTmp.getCachePictrueRealWidth(),
                                        clipTmp.getCachePictrueRealHeight());
                        mediaHeight = minMediaWidth;
                    } else {
                        mediaWidth = clipTmp.getWidthReal();
                        mediaHeight = clipTmp.getHeightReal();
                        mediaWidth = Math.max(mediaWidth, mediaHeight);
                        minMediaWidth = Math.min(clipTmp.getWidthReal(),
                                clipTmp.getHeightReal());
                        mediaHeight = minMediaWidth;
                    }
                    // 硬件编码支持的最小分辨率
                    sourceWidth = 176;
                    sourceHeight = 144;

                    minSourceWidth = Math.max(sourceWidth, sourceHeight);
                    minSourceHeight = Math.min(sourceWidth, sourceHeight);
                    Logger.info("ConfigTextActivity",
                            "exportInFullScreenExportActivity mediaWH[" + mediaWidth
                                    + "," + mediaHeight + "]" + ", supportWH[" +
                                    minSourceWidth + "," + minSourceHeight + "]");
                    if (mediaWidth >= minSourceWidth
                            && minMediaWidth >= minSourceHeight) {
                        minHWSupport = true;
                        break;
                    }
                }
            }
            Logger.info("ConfigTextActivity",
                    "exportInFullScreenExportActivity minHWSupport:"
                            + minHWSupport);
            if (!minHWSupport) {
                FxConfig.videoHwEncodeEnable = false;
                FxConfig.videoHwDecodeEnable = false;
            }
        }

        if (DeviceUtil.getSdkInt() >= android.os.Build.VERSION_CODES.M) {
            FxConfig.floatExportEnable = false;
        }

        if (!FxConfig.floatExportEnable) {
            exportInFullScreen(selectIndex, resolveInfo);
            return;
        } else {
            FxConfig.floatExportRequested = true;
        }

        // 获取保存的后台导出模式
        int video_export_background = Prefs.getOutputBackgroundType(context,
                0);
        Logger.info("ConfigTextActivity",
                "checkFloatPermission video_export_background:"
                        + video_export_background + " video_hw_encode_enable:"
                        + FxConfig.videoHwEncodeEnable);
        if (video_export_background == 1
                || FxConfig.videoHwEncodeEnable) {
            exportInFullScreen(selectIndex, resolveInfo);
        } else {
            if (PermissionUtil.hasOverlayPermission(this)) {
                exportInFullScreen(selectIndex, resolveInfo);
            } else if (DeviceUtil.getSdkInt() >= android.os.Build.VERSION_CODES.M) {
                exportInFullScreen(selectIndex, resolveInfo);
            }
        }
    }


    /**
     * 添加单条文字
     */
    private void addText(String glU3dResPath) {
        if (player == null) {
            return;
        }
        if (mediaDatabase == null) {
            return;
        }

        textStartTime = player.getRenderTime();
        if (currentTime == 0) {
            currentTime = mediaDatabase.getTotalDuration();
        }
        if (currentTime <= 2.0f) {
            textEndTime = currentTime;
        } else {
            textEndTime = textStartTime + 2.0f;
            if (textEndTime > currentTime) {
                textEndTime = currentTime;
            }
        }
        Logger.info("FreeCell", " textStartTime=" + textStartTime +
                " | textEndTime=" + textEndTime);
        if (textEndTime - textStartTime < 0.50f) {// 少于0.5秒不能添加
            AnalyticsEvents.
                    logEventValue(this, "CONFIG_TEXT_NO_SPACE_NEW_1",
                            "textStartTime:" + textStartTime + " textEndTime:" +
                                    textEndTime
                                    + " totalDuration:" +
                                    currentTime + " listSize:" +
                                    mediaDatabase.getTextList().size()
                                    + " editorRenderTime:" +
                                    startPosition);
            ToastManager.showResource(R.string.timeline_not_space);
            return;
        }

        if (mediaDatabase.getTextList().size() == 0) {
            puzzleView.setTokenList("FreePuzzleViewFxTextEntity");
        }

        if (puzzleView.centerX == 0 && puzzleView.centerY == 0) {
            Logger
                    .debug("xxw2", "addTextMethod centerX:" +
                            puzzleView.centerX + "  | centerY:" +
                            puzzleView.centerY);
            Logger.debug("xxw2", "addtextMethod centerTmpX:" +
                    FreePuzzleView.centerTmpX + "  | centerTmpY:" +
                    FreePuzzleView.centerTmpY);
            puzzleView.
                    setCenter(FreePuzzleView.centerTmpX,
                            FreePuzzleView.centerTmpY);
            isPuzzleViewReady = true;
        }

        saveText(true, 0, "", glU3dResPath);
    }

    /**
     * 播放进度选择监听
     */
    private void seekByProgress(int progress) {
        if (!player.isRenderActive()) {
            if (currentIndex == 0) {
                return;
            }
            if (progress == currentIndex) {
                progress = progress - 1;
            }
            float position = progress / 1000f;
            player.seekRender(position);
            ArrayList<ClipEntity> clipArray = player2.getMediaData().
                    getClipList();
            if (clipArray == null) {
                return;
            }
            int tmp_cur_clip_index =
                    player2.getClipIndexByTime(position);
            ClipEntity currentClip = clipArray.get(tmp_cur_clip_index);
            if (currentClip.type == MediaType.Video) {
                float clipCurrentTime =
                        position
                                - currentClip.gVideoClipStartTime
                                + currentClip.trimStartTime;
                if (clipCurrentTime >= 0) {
                    player.seekTo((int) (clipCurrentTime * 1000));
                }
            }
        }
    }

    /**
     * 播放进度选择
     */
    private int seekToTime(float renderTime) {
        if (player == null) {
            return 0;
        }
        player.seekRender(renderTime);
        int index =
                player2.getClipIndexByTime(renderTime);
        MediaClip mediaClip = mediaDatabase.getClip(index);
        if (mediaClip != null && mediaClip.mediaType == VideoEditData.VIDEO_TYPE) {
            float videoTime =
                    player2.getClipStartTimeAt(index);
            Logger.info("seekVideo", "renderTime:" + renderTime +
                    "  previewStatus:" + isPlayingSubtitle);
            player.
                    seekTo(mediaClip.getTrimStartTime() + (int) ((renderTime -
                            videoTime) * 1000));
        }

        return index;
    }

    /**
     * 绑定设置界面ViewId
     */
    private void bindSettingViews(View v) {
        /** 显示设置布局 */
        RelativeLayout layoutConfigSettingText =
                (RelativeLayout)
                        v.findViewById(R.id.layout_config_setting_text);
        boldButton = (ImageView) v
                .findViewById(R.id.iv_text_bold);
        alignIcon = (ImageView) v
                .findViewById(R.id.iv_text_skew);//斜体
        shadowButton = (ImageView) v.
                findViewById(R.id.iv_text_shadow);
        alignLeftButton = (ImageView) v
                .findViewById(R.id.iv_text_align_left);
        alignCenterButton = (ImageView) v
                .findViewById(R.id.iv_text_align_center);
        alignRightButton = (ImageView) v
                .findViewById(R.id.iv_text_align_right);
        alphaSeekBar = (SeekBar) v
                .findViewById(R.id.seekbar_text_alpha);
        alphaText = (TextView) v
                .findViewById(R.id.tv_text_alpha);

        boldButton.setOnClickListener(new SettingClickListener());
        alignIcon.setOnClickListener(new SettingClickListener());
        shadowButton.setOnClickListener(new SettingClickListener());
        alignLeftButton.setOnClickListener(new SettingClickListener());
        alignCenterButton
                .setOnClickListener(new SettingClickListener());
        alignRightButton
                .setOnClickListener(new SettingClickListener());

        alphaSeekBar.setMax(255);
        alphaSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        if (currentText == null) {
                            return;
                        }
                        if (currentText.textAlpha == alpha) {
                            return;
                        }
                        currentText.textAlpha = alpha;
                        if (currentText.effectMode == 1) {
                            BitmapUtils.
                                    writeSubtitleBitmap(currentText,
                                            glViewWidth);
                            subtitlePaths.add(currentText.subtitleTextPath);
                        }

                        Message msg = new Message();
                        msg.obj = currentText.effectMode;
                        msg.what = 13;
                        if (handler != null) {
                            handler.sendMessage(msg);
                        }
                        AnalyticsEvents.
                                logEvent(context,
                                        "CLICK_CONFIGTEXT_FONT_SETTING_OPACITY");
                        copyTextValues(currentText);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        alpha = progress;
                        alphaText.setText(Math.round(progress / 255.0f *
                                100) + "%");
                    }
                });
    }

    private void bindFontViews(View v) {
        LinearLayout fontListLayout =
                (LinearLayout) v
                        .findViewById(R.id.layout_config_text_my_font);
        fontRecyclerView2 = (RecyclerView) v.
                findViewById(R.id.rv_effect_text_font);
        fontRecyclerView2.setLayoutManager(new
                GridLayoutManager(context, 3));
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().
                getMetrics(displayMetrics);
        fontAdapter =
                new FontListAdapter(context,
                        displayMetrics.widthPixels / 5, popupWindow);
        fontRecyclerView2.setAdapter(fontAdapter);

    }

    /**
     * 拷贝属性值
     */
    private void copyTextValues(TextEntity currentEntity) {
        if (currentEntity != null) {
            posX = currentEntity.offset_x;//将文字框的X坐标赋给posX
            posY = currentEntity.offset_y;
            fontId = currentEntity.font_type;
            selectedColor = currentEntity.color;
            if (currentEntity.effectMode == 0) {
                subtitleSizeBackup = currentEntity.size;
            }
            pendingSubtitlePath = currentEntity.subtitleU3dPath;
            selectedTimelineIndex = currentEntity.TextId;
            isBold = currentEntity.isBold;
            isEditing2 = currentEntity.isSkew;
            isEditing = currentEntity.isShadow;
            alpha = currentEntity.textAlpha;
            int textAlign = currentEntity.subtitleTextAlign;
            if (textAlign != currentEntity.subtitleTextAlignInit) {
                shadowOffset = textAlign;
            } else {
                shadowOffset = 0;
            }
            Logger.
                    info("xxw", " copyTextValue textAlign: " + shadowOffset);
        }
    }


    private TextEntity findTextEntityForTime(float renderTime) {
        Logger.info("ConfigTextActivity",
                "====>findTextEntityForRenderTime");
        if (isFirstEntityLookup) {
            isFirstEntityLookup = false;
            TextEntity first = timeline.getEntityAtCursor(true);
            if (first != null) {
                if (startPosition == first.endTime) {
                    if (startPosition < currentTime) {
                        startPosition += 0.001f;
                        player.seekRender(startPosition);
                        Logger.info("ConfigTextActivity",
                                "editorRenderTime=" + startPosition);
                        return timeline.getTextEntityAtTime((int) (startPosition * 1000));
                    } else {
                        startPosition -= 0.001f;
                        Logger.info("ConfigTextActivity",
                                "editorRenderTime=" + startPosition);
                        player.seekRender(startPosition);
                    }
                }
            }

            return first;
        }
        return timeline.getTextEntityAtTime((int) (renderTime * 1000));
    }

}
