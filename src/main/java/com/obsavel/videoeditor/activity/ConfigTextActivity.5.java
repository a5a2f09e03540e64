package com.obsavel.videoeditor.activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.EditorDataManager;
import com.obsavel.videoeditor.adapter.SimpleInfAdapter;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.common.FileManager;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.service.FxBgExportService;
import com.obsavel.videoeditor.tool.FreePuzzleView;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.PuzzleItem;
import com.obsavel.videoeditor.tool.Prefs;
import com.obsavel.videoeditor.tool.TextTimelineView;
import com.obsavel.videoeditor.tool.ToastManager;
import com.obsavel.videoeditor.util.DialogUtils;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxRenderer;
import app.render.RenderView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.dradelor.videoeditor.database.FxMoveDragEntity;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.TextEntity;

public class ConfigTextActivity extends BaseActivity implements TextTimelineView.TextTimelineListener,
        MaterialDownloadListener {

    public static int glViewWidth = 0;

    public static int glViewHeight = 0;

    private FrameLayout commonPreviewContainer;
    private RenderView player;

    private EditorDataManager player2;

    private TextTimelineView timeline;

    private ImageButton addTextButton;

    private FrameLayout container;

    private RelativeLayout rootLayout;

    private Button previewButton;

    private Button leftButton;
    private Button rightButton;

    private RecyclerView fontRecyclerView;

    private ArrayList<TextEntity> textEntities;

    RadioGroup radioGroup;

    private SimpleInfAdapter fontAdapter2;

    List<String> fontIds;

    List<String> fontNames2;

    private ConfigTextActivity context;

    private MediaDatabase mediaDatabase;

    FreePuzzleView puzzleView;

    private String editorType;

    private int clipIndex;

    float currentTime = 0f;

    List<String> subtitlePaths = new ArrayList<>();

    TextEntity currentText;

    Handler handler;

    int exportTag = 0;

    boolean hasChanges = false;

    private boolean stateFlag;

    private PuzzleItem selectedItem;

    private boolean hasFontList = false;

    private boolean isSubtitleLoaded = false;

    private String exportName = "";

    private int exportOrdinal = 0;

    private String editorType2 = "";

    private boolean clickHandled = false;

    public void showAddFontTipDialog() {

        Button btn_dialog_ok;
        String btn_one_right_text = getString(R.string.add);
        Dialog dialog = DialogUtils.showTipsDialogWithOptions(ConfigTextActivity.this,
                getString(R.string.add_font_tip_title), getString(R.string.add_font_tip_content), true, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            File fontDir = new File(FileManager.getFontsDir());
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                Uri contentUri = FileProvider.getUriForFile(context,
                                        context.getPackageName() + ".fileprovider", fontDir);
                                intent.setDataAndType(contentUri, "*/*");
                            } else {
                                intent.setDataAndType(Uri.fromFile(fontDir), "*/*");
                            }
                            Intent createChooser = Intent.createChooser(intent, getString(R.string.choose_other_font_localapp));
                            startActivity(createChooser);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                }, null);
        btn_dialog_ok = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        btn_dialog_ok.setText(btn_one_right_text);

        Button btn_dialog_cancel = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
        btn_dialog_cancel.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }

    public void unbindExportService() {
        if (exportServiceConnection != null) {
            unbindService(exportServiceConnection);
        }
        FxRenderer.bkExporting = false;
    }

    public void showEditTextDialog() {
        if (currentText == null) {
            currentText = timeline.getEntityAtX(player.getRenderTime());
            if (currentText == null) {
                return;
            }
        }
        final Dialog dialog = DialogUtils.showInputDialog(context, null, null);
        final EditText editText = (EditText) dialog.findViewById(R.id.dialog_edit);
        if (currentText.title == null) {
            currentText.title = "";
        }
        editText.setText(currentText.title);
        editText.setSelection(currentText.title.length());
        Button btn_dialog_ok = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        btn_dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (player == null) {
                    return;
                }
                String textContent = editText.getText().toString();
                if (textContent == null || textContent.equals("")) {
                    ToastManager.show(R.string.editor_text_info2, -1, 0);
                    return;
                }
                if (currentText == null) {
                    currentText = timeline.getEntityAtX(player.getRenderTime());
                    if (currentText == null) {
                        return;
                    }
                }
                if (textContent.equals(currentText.title)) {
                    return;
                }
                updateTextTitle(textContent);
            }
        });
        Button btn_dialog_cancel = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
        btn_dialog_cancel.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }

    private ServiceConnection exportServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            messenger = new Messenger(service);
        }

        public void onServiceDisconnected(ComponentName name) {
            messenger = null;
        }
    };

    Messenger messenger;

    private void setEditMode(boolean isEcectMode) {
        if (isEcectMode) {
            previewButton.setVisibility(View.VISIBLE);
            puzzleView.setVisibility(View.VISIBLE);
            player.resumeRender();
            stopServices();
            currentText = timeline.getEntityAtCursor(true);
            updateTextControls(currentText);
            if (currentText != null) {
                puzzleView.getTokenList().setCurrentToken(0, currentText.TextId);
                applyFreeCellMatrix(true);
                puzzleView.setIsDrawShow(true);
                mediaDatabase.updateTextSort(currentText);
            }
        } else {
            previewButton.setVisibility(View.GONE);
            puzzleView.setVisibility(View.GONE);
            puzzleView.setIsDrawShowAll(false);
            leftButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
            bindServices();
            player.togglePlay();
            if (player.getRenderStartTime() != -1) {
                player.setRenderStartTime(-1);
            }
            timeline.decodeVideoFrames();
        }
    }

    public void showAddTextDialog() {
        final Dialog dialog = DialogUtils.showInputDialog(context, null, null);
        final EditText editText = (EditText) dialog.findViewById(R.id.dialog_edit);
        final Button confirmButton = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmButton.setEnabled(false);
                String textContent = editText.getText().toString();
                if (textContent == null || textContent.equals("")) {
                    ToastManager.show(R.string.editor_text_info2, -1, 0);
                    confirmButton.setEnabled(true);
                    return;
                }
                isSubtitleLoaded = true;
                dialog.dismiss();
                addText(textContent);
                Logger.info("VideoEditorApplication.isFirstShowDargFunction", "VideoEditorApplication.isFirstShowDargFunction" + VideoEditorApplication.isFirstShowDargFunction);
                if (!VideoEditorApplication.isFirstShowDargFunction) {
                    VideoEditorApplication.isFirstShowDargFunction = true;
                    if (handler != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            }
                        }, 300);
                    }
                }
                if (puzzleView != null) {
                    puzzleView.setTouchDrag(false);
                    PuzzleItem puzzleItem = puzzleView.getTokenList().getCurrentToken();
                    if (puzzleItem != null) {
                        puzzleItem.setDraggable(false);
                    }
                }
                timeline.setLock(false);
                clickHandled = false;
            }
        });
        Button btn_dialog_cancel = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
        btn_dialog_cancel.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }

    public void refreshFontList() {
        if (fontNames2 != null) {
            if (fontNames2.size() < 100) {
                scheduleFontLoad();
            }
        }
        if (hasFontList && handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (fontAdapter2 != null && fontRecyclerView != null) {
                        List simpleInfList = buildSimpleInfList();
                        fontAdapter2.setItems(simpleInfList);
                    }
                }
            });
        }
    }

    private boolean isMediaDataValid(boolean showToast) {
        Logger.info("ConfigTextActivity", "isExportMediaDataValid is called~ showToast：" + showToast + " mMediaDB:" + mediaDatabase);
        if (mediaDatabase != null && mediaDatabase.getClipsSize("image/video") > 0) {
            return true;
        }
        if (showToast) {
            ToastManager.show(R.string.toast_unexpected_error);
        }
        return false;
    }

    final void applyFreeCellMatrix(boolean isPlay) {
        PuzzleItem pi = puzzleView.getTokenList().getCurrentToken();
        if (pi == null || currentText == null) {
            return;
        }

        float viewW = currentText.textModifyViewWidth == 0 ? glViewWidth : currentText.textModifyViewWidth;
        float viewH = currentText.textModifyViewHeight == 0 ? glViewHeight : currentText.textModifyViewHeight;
        float scale = Math.min(glViewWidth / viewW, glViewHeight / viewH);

        boolean hasChanged2 = false;
        float currentPos2 = player.getRenderTime();
        for (TextEntity textEntity : mediaDatabase.getTextList()) {
            textEntity.subtitleIsFadeShow = 0;
            if (textEntity.id == currentText.id) {
                // Skip self
                continue;
            }
            if (textEntity.moveDragList.size() == 0) {
                continue;
            }
            if (!(currentPos2 >= textEntity.startTime && currentPos2 < textEntity.endTime)) {
                continue;
            }

            puzzleView.getTokenList().setCurrentToken(0, textEntity.TextId);
            float posX = textEntity.offset_x;
            float posY = textEntity.offset_y;
            if (textEntity.moveDragList.size() > 0) {
                FxMoveDragEntity fxMoveDragEntity = getMoveDragAt(textEntity, currentPos2);
                if (fxMoveDragEntity != null) {
                    posX = fxMoveDragEntity.posX;
                    posY = fxMoveDragEntity.posY;
                }
            }
            float newViewX = glViewWidth * posX / viewW;
            float newViewY = glViewHeight * posY / viewH;
            PointF vc = pi.getCenter();
            if ((int) vc.x != (int) newViewX || (int) vc.y != (int) newViewY) {
                puzzleView.moveToCenter(newViewX, newViewY);
            }
        }

        currentText.subtitleIsFadeShow = 1;
        puzzleView.getTokenList().setCurrentToken(0, currentText.TextId);

        float moX = currentText.offset_x;
        float moY = currentText.offset_y;
        FxMoveDragEntity findMoveDrag = null;
        if (currentText.moveDragList.size() > 0) {
            findMoveDrag = getMoveDragAt(currentText, currentPos2);
            if (findMoveDrag != null) {
                moX = findMoveDrag.posX;
                moY = findMoveDrag.posY;
            }
        }
        float newViewX = glViewWidth * moX / (viewW);
        float newViewY = glViewHeight * moY / (viewH);
        PointF vc = pi.getCenter();
        if ((int) vc.x != (int) newViewX || (int) vc.y != (int) newViewY) {
            hasChanged2 = true;
            puzzleView.moveToCenter(newViewX, newViewY);
        }

        if (scale != 1.0f) {
            hasChanged2 = true;
            puzzleView.scaleAndRotate(scale, scale, 0);
        }

        if (hasChanged2) {
            if (currentText.textModifyViewWidth != glViewWidth
                    || currentText.textModifyViewHeight != glViewHeight) {
                currentText.size *= scale;
                if (currentText.effectMode == 1) {
                    currentText.subtitleScale *= scale;
                }
                currentText.textModifyViewWidth = glViewWidth;
                currentText.textModifyViewHeight = glViewHeight;
            }
            if (findMoveDrag == null) {
                pi.getMatrix().getValues(currentText.matrix_value);
            }
        }

        if (isPlay) {
            Logger.info("SubtitleByStyle", "setFreeCellMatrix() findText.subtitleIsFadeShow:" + currentText.subtitleIsFadeShow);
            Message m = new Message();
            m.obj = currentText.effectMode;
            m.what = 13;
            if (handler != null) {
                handler.sendMessage(m);
            }
        }
    }

    private boolean isMaterialIdUnused(String materialId) {
        boolean unused = true;
        List<Material> subtitleMaterialList = VideoEditorApplication.getInstance().getDaoManager().materialDao.getMaterialsByType(25);
        Material material;
        String id;
        for (int i = 0; i < subtitleMaterialList.size(); i++) {
            material = subtitleMaterialList.get(i);
            id = String.valueOf(material.getId());
            if (id.equals(materialId)) {
                unused = false;
                break;
            }
        }
        return unused;
    }

    private void showGifQualityDialog(final boolean isClearUnused) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    for (String filePath : subtitlePaths) {
                        boolean shouldDelete = true;
                        if (isClearUnused) {
                            for (TextEntity textEntity : mediaDatabase.getTextList()) {
                                if (textEntity.effectMode == 1) {
                                    if (textEntity.subtitleTextPath.equals(filePath)) {
                                        shouldDelete = false;
                                    }
                                }
                            }
                        }
                        if (shouldDelete) {
                            FileUtil.deleteFile(FileManager.getSubtitleTextPicDir() + filePath);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (player != null) {
                    player.stopPlayback();
                    player.releaseBackground();
                    rootLayout.removeAllViews();
                }
                switch (checkedId) {
                    case R.id.rb_0:
                        clipIndex = 1;
                        exportGif(1, null);
                        break;
                    case R.id.rb_1:
                        clipIndex = 2;
                        exportGif(1, null);
                        break;
                    case R.id.rb_2:
                        clipIndex = 3;
                        exportGif(1, null);
                        break;
                }
            }
        };
        String dialogTitle = getResources().getString(R.string.select_gif_resolution);
        String[] items = context.getResources().getStringArray(R.array.gif_quality);
        DialogUtils.showSingleOptionDialog(this, dialogTitle, items, -1, onCheckedChangeListener);
    }

    private void exportGif(int shareChannel, ResolveInfo paramResolveInfo) {
        AnalyticsEvents.logEventValue(context, "EXPORT_GIF_CLICK", "" + clipIndex);
        if (FxConfig.savedPreviewWidthSmall == 0 && FxConfig.savedPreviewWidth == 0) {
            FxConfig.savedPreviewWidthSmall = FxConfig.previewWidthSmall;
            FxConfig.savedPreviewWidth = FxConfig.previewWidth;
        }
        FxConfig.previewWidthSmall = FxConfig.savedPreviewWidthSmall;
        FxConfig.previewWidth = FxConfig.savedPreviewWidth;
        startExport(shareChannel, paramResolveInfo);
    }

    private void exportInFullScreen(int shareChannel, ResolveInfo paramResolveInfo) {
        Logger.info("ConfigTextActivity", "exportInFullScreenExportActivity showExportDialog---77777");
        if (FxConfig.computeDuration) {
            mediaDatabase.getTotalDuration();
        }
        if (FxConfig.bgExportEnabled) {
            int outputBackgroundType = Prefs.getOutputBackgroundType(context, 0);
            if (outputBackgroundType == 0 && !FxConfig.bgExportDisabled) {
                Intent compBgIntent = new Intent(this, FxBgExportService.class);
                compBgIntent.putExtra("serializableImgData", mediaDatabase);
                compBgIntent.putExtra("glViewWidth", glViewWidth);
                compBgIntent.putExtra("glViewHeight", glViewHeight);
                compBgIntent.putExtra("exportvideoquality", clipIndex);
                compBgIntent.putExtra("shareChannel", shareChannel);
                compBgIntent.putExtra("editorType", editorType2);
                compBgIntent.putExtra("name", exportName);
                compBgIntent.putExtra("ordinal", exportOrdinal);
                compBgIntent.putExtra("gif_video_activity", "gif_video_activity");
                compBgIntent.putExtra("gif_photo_activity", "gif_photo_activity");
                compBgIntent.putExtra("tag", exportTag);
                if (null != paramResolveInfo) {
                    compBgIntent.putExtra("paramResolveInfo", paramResolveInfo);
                }
                compBgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                FxBgExportService.exportActivity = this;
                bindService(compBgIntent, exportServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                if (outputBackgroundType == 0) {
                    Prefs.setOutputBackgroundType(this, 1);
                }
                Intent intent = new Intent(this, FullScreenExportActivity.class);
                intent.putExtra("serializableImgData", mediaDatabase);
                intent.putExtra("glViewWidth", glViewWidth);
                intent.putExtra("glViewHeight", glViewHeight);
                intent.putExtra("exportvideoquality", clipIndex);
                intent.putExtra("shareChannel", shareChannel);
                intent.putExtra("name", exportName);
                intent.putExtra("gif_video_activity", "gif_video_activity");
                intent.putExtra("gif_photo_activity", "gif_photo_activity");
                intent.putExtra("ordinal", exportOrdinal);
                intent.putExtra("editorType", editorType2);
                intent.putExtra("tag", exportTag);
                if (null != paramResolveInfo) {
                    intent.putExtra("paramResolveInfo", paramResolveInfo);
                }
                startActivity(intent);
                if (shareChannel != 5) {
                    finish();
                }
            }
        } else {
            Intent intent = new Intent(this, FullScreenExportActivity.class);
            intent.putExtra("serializableImgData", mediaDatabase);
            intent.putExtra("glViewWidth", glViewWidth);
            intent.putExtra("glViewHeight", glViewHeight);
            intent.putExtra("exportvideoquality", clipIndex);
            intent.putExtra("name", exportName);
            intent.putExtra("ordinal", exportOrdinal);
            intent.putExtra("gif_video_activity", editorType);
            intent.putExtra("gif_photo_activity", editorType);
            intent.putExtra("shareChannel", shareChannel);
            intent.putExtra("tag", exportTag);
            if (null != paramResolveInfo) {
                intent.putExtra("paramResolveInfo", paramResolveInfo);
            }
            startActivity(intent);
            finish();
        }
    }
}
