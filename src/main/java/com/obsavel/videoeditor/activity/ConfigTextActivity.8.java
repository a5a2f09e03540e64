package com.obsavel.videoeditor.activity;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.EditorDataManager;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.SimpleInfAdapter;
import com.obsavel.videoeditor.common.FxManager;
import com.obsavel.videoeditor.imageutil.BitmapUtils;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.tool.FreePuzzleView;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.PuzzleItem;
import com.obsavel.videoeditor.tool.TextTimelineView;
import com.obsavel.videoeditor.tool.ToastManager;
import com.obsavel.videoeditor.util.DialogUtils;
import com.obsavel.videoeditor.util.SerializeUtil;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;
import hl.productor.fxlib.FxConfig;
import app.render.RenderView;
import java.util.ArrayList;
import java.util.List;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.TextEntity;

/**
 * 添加字幕页面
 */
public class ConfigTextActivity extends BaseActivity implements
        TextTimelineView.OnTimelineListener, MaterialDownloadListener {

    public static boolean hasSelectedText;
    RadioGroup radioGroup;
    List<String> fontNames2;
    List<String> fontIds;
    FreePuzzleView puzzleView;
    Messenger messenger;
    private PuzzleItem puzzleItem;
    TextEntity currentText;
    private TextTimelineView timeline;
    private FrameLayout container;
    private RenderView player;
    private int currentIndex;
    private ConfigTextActivity context;
    private ImageButton playButton;
    private Button leftButton, rightButton;
    float currentTime = 0f;
    /**
     * 本地数据数据库类
     */
    private MediaDatabase mediaDatabase;
    private EditorDataManager dataManager;
    /**
     * 字幕图片路径列表
     */
    List<String> subtitlePaths = new ArrayList<String>();
    List<View> pageViews;
    Handler handler;

    ArrayList<String> pathList = new ArrayList<String>();
    private int selectedColor = Color.WHITE;

    private String fontId = "9";
    /**
     * 字幕当前x坐标
     */
    private float posX = 0;
    /**
     * 字幕当前y坐标
     */
    private float posY = 0;
    /**
     * 选择的字幕文件路径
     */
    private String pendingSubtitlePath = null;
    private int selectedTimelineIndex = -1;
    private float subtitleSizeBackup = 50.0f;
    private float defaultTextSize = 50.0f;
    private Boolean fastSettingUsed = false;
    private Handler delayHandler;

    private boolean isPuzzleViewReady;
    private boolean isPlayingSubtitle = false;

    private SimpleInfAdapter fontAdapter2;

    private boolean clickHandled = false;
    /**
     * 字幕的开始时间
     */
    private float textStartTime = 0;
    /**
     * 字幕的结束时间
     */
    private float textEndTime = 0;

    private boolean isBold = false;
    private boolean isEditing = false;
    private boolean isEditing2 = false;

    private int alpha = 255;
    private int shadowOffset = 0;

    /**
     * 视频播放区域的宽
     */
    public static int glViewWidth;
    /**
     * 视频播放区域的高
     */
    public static int glViewHeight;

    /**
     * 执行保存字幕逻辑 分两种情况
     * <p>
     * 1--编辑状态 复制时间轴中所选字幕 作为新字幕插入
     * 2--新建字幕 加入项目文件
     * <p>
     * 完成之后在时间轴中选中该字幕
     *
     * @param isEdit        是否编辑状态
     * @param subtitleU3dId 字幕特效id
     * @param u3dPath       字幕特效路径
     * @param title         字幕文字
     * @return 添加字幕不成功时返回false
     */
    private boolean saveText(boolean isEdit, int subtitleU3dId, String u3dPath, String title) {
        // 记录字幕信息-根据返回信息渲染字幕
        copyTextValues(currentText);

        if (posX == 0 && posY == 0) {
            posX = glViewWidth / 2;
            posY = glViewHeight / 2;
        } else {
            if (posX < 0) {
                posX = 0;
            }
            if (posY < 0) {
                posY = 0;
            }
            if (posX > glViewWidth) {
                posX = glViewWidth;
            }
            if (posY > glViewHeight) {
                posY = glViewHeight;
            }
        }
        // 字幕最终完成 取消隐藏
        currentText = null;
        puzzleView.setVisibility(View.VISIBLE);
        puzzleView.setTokenList("FreePuzzleViewFxTextEntity");
        hasSelectedText = false;
        puzzleView.setIsDrawShow(true);

        if (Math.min(VideoEditorApplication.screenWidth,
                VideoEditorApplication.screenHeight) >= 1080
                && subtitleSizeBackup == defaultTextSize
                && title != null && title.getBytes().length <= 10) {
            subtitleSizeBackup = 100.0f;
        }
        // 添加字幕
        MediaDatabase dataBase = mediaDatabase;
        // 编辑状态 同时时间轴中存在所选字幕
        if (isEdit && !TextUtils.isEmpty(pendingSubtitlePath) && (currentText = timeline.getEntityById(selectedTimelineIndex)) != null) {
            currentText = (TextEntity) SerializeUtil.deepCopy(currentText);

            int id = dataBase.textCount;
            int sort = dataBase.textSort;
            currentText.TextId = id;
            currentText.sort = sort;
            currentText.id = String.valueOf(id);
            currentText.title = title;
            currentText.startTime = textStartTime;
            currentText.endTime = textEndTime;

            if (currentText.subtitleDuration != textEndTime - textStartTime) {
                if (currentTime <= currentText.subtitleDuration) {
                    textEndTime = currentTime;
                } else {
                    textEndTime = textStartTime
                            + currentText.subtitleDuration;
                    if (textEndTime > currentTime) {
                        textEndTime = currentTime;
                    }
                }
                currentText.endTime = textEndTime;
            }
            BitmapUtils.writeSubtitleBitmap(currentText, glViewWidth);
            // 记录字幕图片
            subtitlePaths.add(currentText.subtitleTextPath);
            currentText.subtitleIsFadeShow = 1;
            // 字幕无限累计增大
            dataBase.textCount++;
            dataBase.textSort++;

            dataBase.getTextList().add(currentText);
            this.mediaDatabase.updateText(currentText);

            PuzzleItem textItem = puzzleView.addTextAt(currentText.title, currentText.border, 0,
                    currentText.effectMode, currentText.offset_x, currentText.offset_y);
            puzzleView.setCellSelectListener(new FreePuzzleView.CellSelectListener() {
                @Override
                public void onCellSelect(PuzzleItem item) {

                    confirmDelete(item);
                }
            });

            puzzleView.setCellTapListener(new FreePuzzleView.CellTapListener() {
                @Override
                public void onCellTap(PuzzleItem item) {
                    Log.d("scl","-----------1111111-------3592");
                    toggleMirror();
                }
            });
            textItem.setIndex(currentText.TextId);

            textItem.setOffset((int) (currentText.startTime * 1000.0f), (int) (currentText.endTime * 1000.0f));
            puzzleView.setBorder(currentText.border);
            textItem.setSelected(false);
            textItem.setTextSize(currentText.freeTextSize);
            textItem.setTextColor(currentText.color);
            textItem.setTypeface(null, currentText.font_type);
            textItem.setOffset((int) (currentText.startTime * 1000.0f), (int) (currentText.endTime * 1000.0f));
            float rotate_init = currentText.rotate_init;
            if (rotate_init != 0.0f) {
                textItem.rotation = rotate_init;
                textItem.active = false;
            }
            Matrix mtx = new Matrix();
            mtx.setValues(currentText.matrix_value);
            textItem.setMatrix(mtx);

            textItem.setMatrixListener(new PuzzleItem.MatrixListener() {
                @Override
                public void onMatrixChanged(float[] src, Matrix matrix) {
                    isPlayingSubtitle = true;
                    Message msg = new Message();
                    msg.obj = currentText.effectMode;
                    msg.what = 13;
                    if (handler != null) {
                        handler.sendMessage(msg);
                    }

                    Logger.info("xxw", "cur myView.getRenderTime() : " + player.getRenderTime());

                    copyTextValues(currentText);
                }
            });

            if (fontAdapter2 != null && pathList != null && pathList.size() > 0) {
                fontAdapter2.setSelectedIndex(pathList.indexOf(currentText.subtitleU3dPath));
            }
        } else {

            // 有字幕特效路径时 effectMode为1
            String subtitleU3dPath = u3dPath;
            int effectMode = 0;
            if (!TextUtils.isEmpty(u3dPath)) {
                effectMode = 1;
            } else {
                if (isEdit && !TextUtils.isEmpty(pendingSubtitlePath)) {
                    subtitleU3dPath = pendingSubtitlePath;
                    if (fontAdapter2 != null && pathList != null && pathList.size() > 0) {
                        fontAdapter2.setSelectedIndex(pathList.indexOf(pendingSubtitlePath));
                    }
                    effectMode = 1;
                }
            }

            // 在给项目文件加入字幕fx
            currentText = dataBase.addText(effectMode, title, subtitleSizeBackup, selectedColor,
                    posX, posY, 0.0f, textStartTime, textEndTime, fontId,
                    player.getRenderView().getX(), player.getRenderView().getY(),
                    glViewWidth, glViewHeight, isBold, isEditing2, isEditing, alpha, shadowOffset);
            if (currentText == null) {// 添加字幕不成功--弹窗吐司提示
                ToastManager.showResource(R.string.editor_text_info2, -1, 0);
                return false;
            }

            if (effectMode == 1) {
                currentText.subtitleU3dPath = subtitleU3dPath;
                currentText.subtitleU3dId = subtitleU3dId;
                FxManager.applySubtitleConfig(currentText, glViewWidth, glViewHeight);

                // 记录字幕图片
                subtitlePaths.add(currentText.subtitleTextPath);

                if (currentText.subtitleDuration != textEndTime - textStartTime) {
                    if (currentTime <= currentText.subtitleDuration) {
                        textEndTime = currentTime;
                    } else {
                        textEndTime = textStartTime
                                + currentText.subtitleDuration;
                        if (textEndTime > currentTime) {
                            textEndTime = currentTime;
                        }
                    }
                    currentText.endTime = textEndTime;
                }

                currentText.subtitleIsFadeShow = 0;
                if (isEdit || currentText.subtitleInitIsGravity == 1) {
                    switch (currentText.subtitleInitGravity) {
                        case 1:// 左上
                            currentText.offset_x = currentText.cellWidth / 2f;
                            currentText.offset_y = currentText.cellHeight / 2f;
                            break;
                        case 2:
                            currentText.offset_x = glViewWidth / 2f;
                            currentText.offset_y = currentText.cellHeight / 2f;
                            break;
                        case 3:
                            currentText.offset_x = glViewWidth - currentText.cellWidth
                                    / 2f;
                            currentText.offset_y = currentText.cellHeight / 2f;
                            break;
                        case 4:
                            currentText.offset_x = currentText.cellWidth / 2f;
                            currentText.offset_y = glViewHeight / 2f;
                            break;
                        case 5:
                            currentText.offset_x = glViewWidth / 2f;
                            currentText.offset_y = glViewHeight / 2f;
                            break;
                        case 6:
                            currentText.offset_x = glViewWidth - currentText.cellWidth
                                    / 2f;
                            currentText.offset_y = glViewHeight / 2f;
                            break;
                        case 7:// 左下
                            currentText.offset_x = currentText.cellWidth / 2f;
                            currentText.offset_y = glViewHeight
                                    - currentText.cellHeight / 2f;
                            break;
                        case 8:
                            currentText.offset_x = glViewWidth / 2f;
                            currentText.offset_y = glViewHeight
                                    - currentText.cellHeight / 2f;
                            break;
                        case 9:
                            currentText.offset_x = glViewWidth - currentText.cellWidth
                                    / 2f;
                            currentText.offset_y = glViewHeight
                                    - currentText.cellHeight / 2f;
                            break;
                        default:
                            break;
                    }
                }
            }
            int[] border = new int[]{0, 0, currentText.text_width, currentText.text_height};
            Logger.info("xxw", "findText.startTime : " + currentText.startTime + " | " + currentText.endTime + " | findText.text_width:" + currentText.text_width + " | findText.text_height:" + currentText.text_height);
            Logger.info("xxw", "glViewWidth:" + glViewWidth + " | glViewHeight:" + glViewHeight);

            final PuzzleItem textItem = puzzleView.addTextAt(title, border, 0,
                    effectMode, currentText.offset_x, currentText.offset_y);
            puzzleView.setCellSelectListener(new FreePuzzleView.CellSelectListener() {
                @Override
                public void onCellSelect(PuzzleItem item) {

                    confirmDelete(item);
                }
            });
            puzzleView.setCellTapListener(new FreePuzzleView.CellTapListener() {
                @Override
                public void onCellTap(PuzzleItem item) {
                    Log.d("scl","-----------1111111-------3741");
                    toggleMirror();
                }
            });
            currentText.hightLines = textItem.lineCount;
            currentText.setBorder(border);
            textItem.setTextSize(currentText.freeTextSize = currentText.size);
            textItem.setTextColor(currentText.color);
            textItem.setTypeface(null, currentText.font_type);
            puzzleView.cancelDrag();
            timeline.dragSelect = false;

            currentText.gVideoStartTime = (int) (textStartTime * 1000.0f);
            currentText.gVideoEndTime = (int) (textEndTime * 1000.0f);
            textItem.setOffset(currentText.gVideoStartTime, currentText.gVideoEndTime);

            textItem.setIndex(currentText.TextId);
            textItem.setMatrixListener(new PuzzleItem.MatrixListener() {
                @Override
                public void onMatrixChanged(float[] src, Matrix matrix) {

                    if (currentText == null) {
                        return;
                    }

                    fastSettingUsed = true;
                    if (isPuzzleViewReady) {
                        if ((int) textItem.getCenter().y != currentText.offset_y) {
                            isPuzzleViewReady = false;
                            Logger.debug("xxw2", "OnInitCell centerY:" + textItem.getCenter().y + "  | textPosY:" + currentText.offset_y);
                            puzzleView.moveToCenter((float) (int) currentText.offset_x,
                                    (float) (int) currentText.offset_y);
                        }
                    }

                    textItem.getMatrix().getValues(currentText.matrix_value);
                    PointF center = textItem.getCenter();
                    currentText.offset_x = center.x;
                    currentText.offset_y = center.y;
                    if (mediaDatabase.getTextList().size() <= 1) {
                        FxConfig.enableR0 = true;
                        if (!isEdit && currentText.effectMode != 1 && handler != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (player != null) {
                                        if (player.getRenderTime() >= currentText.startTime && player.getRenderTime() < currentText.endTime) {
                                            // 在字幕时间范围内-不跳转
                                            return;
                                        }
                                        seekToTime(currentText.startTime);
                                    }
                                }
                            }, 250);
                        }

                    }

                    isPlayingSubtitle = true;

                    Message msg = new Message();
                    msg.obj = currentText.effectMode;
                    msg.what = 13;
                    if (handler != null) {
                        handler.sendMessage(msg);
                    }

                    Logger.info("xxw", "cur myView.getRenderTime() : " + player.getRenderTime());

                    copyTextValues(currentText);
                }
            });

        }
        if (!isEdit) {
            if (currentText.effectMode != 1) {

                if (timeline.getMsecForTimeline() < currentText.gVideoStartTime
                        || timeline.getMsecForTimeline() >= currentText.gVideoEndTime) {
                    seekToTime(textStartTime);
                    timeline.setTimelineByMsec((int) (textStartTime * 1000.0f));
                }
            }
        }

        if (timeline.selectEntity(currentText)) {
            updateTextControls(currentText);
            if (currentText != null && leftButton != null) {
                showPopup(leftButton);
            }
        } else {
            ToastManager.showResource(R.string.timeline_not_space);
            AnalyticsEvents.logEventValue(this, "CONFIG_TEXT_NO_SPACE_NEW_2", "textStartTime" + textStartTime + "textEndTime" + textEndTime);
        }
        // 还原解锁状态
        if (puzzleView != null) {
            puzzleView.setTouchDrag(false);
            PuzzleItem mainItem = puzzleView.getTokenList().getCurrentToken();
            if (mainItem != null) {
                mainItem.setLocked(false);
            }
        }
        timeline.setLock(false);
        clickHandled = false;
        return true;
    }

    public void confirmDelete(final PuzzleItem item) {
        String fontDelete = getString(R.string.delete_subtitle_tips);
        DialogUtils.showTwoButtonDialog(context, fontDelete, new DeleteConfirmListener(this, item), new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * 删除当前字幕 变更为不选中
     */
    private void reloadText(boolean isTimerShow, boolean isPlay) {
        if (currentText != null && player != null) {
            int effectMode = currentText.effectMode;
            this.mediaDatabase.deleteText(currentText);
            currentText = null;
            fastSettingUsed = true;
            if (!isTimerShow) {
                if (puzzleView != null) {
                    puzzleView.rotation = 0.0f;
                    if (puzzleView.getTokenList() != null) {
                        PuzzleItem item = puzzleView.getTokenList().getCurrentToken();
                        if (item != null) {
                            puzzleView.getTokenList().removeToken(item);
                            puzzleView.setIsDrawShowAll(false);
                        }
                    }
                }
            }

            this.currentText = timeline.getEntityAtX(player.getRenderTime());
            timeline.setCurTextEntity(this.currentText);
            updateTextControls(currentText);
            if (currentText != null && puzzleView.getTokenList() != null) {
                puzzleView.getTokenList().selectToken(0, currentText.TextId);
                hasSelectedText = true;
                puzzleView.setIsDrawShow(true);
                applyFreeCellMatrix(false);
                copyTextValues(currentText);
            }

            // 通知渲染重载字幕删除fx
            FxConfig.enableR0 = true;
            if (isPlay) {
                Message msg = new Message();
                msg.obj = effectMode;
                msg.what = 13;
                if (handler != null) {
                    handler.sendMessage(msg);
                }

            }
        }
        // 还原解锁状态
        if (puzzleView != null) {
            puzzleView.setTouchDrag(true);
            PuzzleItem mainItem = puzzleView.getTokenList().getCurrentToken();
            if (mainItem != null) {
                mainItem.setLocked(true);
            }

        }

        timeline.setLock(true);
        timeline.invalidate();
        clickHandled = true;
        rightButton.setVisibility(View.GONE);


    }


    /**
     * Get the position of the element in the collection
     *
     * @param font
     * @return index的值 -1 表示这个数据值 不存在
     */
    public int indexOfPath(String font) {
        if (font != null && fontIds != null) {
            for (int i = 0; i < fontIds.size(); i++) {
                if (fontIds.get(i).equals(font)) {
                    return i;
                }
            }
        }

        return -1;
    }


}
