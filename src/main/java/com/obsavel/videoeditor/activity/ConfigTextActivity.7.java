package com.obsavel.videoeditor.activity;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import app.render.RenderView;
import com.obsavel.videoeditor.EditorDataManager;
import com.obsavel.videoeditor.UserPrefs;
import com.obsavel.videoeditor.entity.ClipEntity;
import com.obsavel.videoeditor.imageutil.BitmapUtils;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.paintviews.ColorPickerOvalView;
import com.obsavel.videoeditor.paintviews.ColorPickerSeekBar;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.FreePuzzleView;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.PuzzleItem;
import com.obsavel.videoeditor.tool.TextTimelineView;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaType;
import java.util.ArrayList;
import java.util.List;
import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.FxMoveDragEntity;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.TextEntity;

public class ConfigTextActivity extends BaseActivity implements TextTimelineView.TimelineListener, MaterialDownloadListener {

    private RelativeLayout rootLayout;
    private ConfigTextActivity context;
    private MediaDatabase mediaDatabase;
    private FrameLayout container;
    FreePuzzleView puzzleView;
    private RenderView player;
    private EditorDataManager player2;
    private AudioClipService audioClipService = null;
    private VoiceClipService voiceClipService = null;
    private FxSoundService soundService = null;

    public static boolean isRtlLayout = false;

    public static boolean hasSelectedText = false;

    public static int glViewWidth;

    Handler handler;
    Messenger messenger;
    ViewPager viewPager;

    private boolean canDrag;

    private PuzzleItem selectedItem;
    private int selectedColor = 0xFFFFFFFF;
    private boolean isSubtitleLoaded = false;

    private int currentIndex;
    private PopupWindow popupWindow;
    private Thread colorThread;
    private float lastTouchX;
    private boolean clickHandled = false;

    private TextView timeText;
    private TextTimelineView timeline;
    private Button previewButton;
    TextEntity currentText;
    private ColorPickerSeekBar colorSeekBar;
    private ColorPickerOvalView colorPanel;

    private ImageButton addTextButton;

    private Button leftButton;
    private Button rightButton;
    float currentTime = 0;
    List<String> subtitlePaths = new ArrayList<String>();
    private Boolean fastSettingUsed = false;

    private boolean isPlayingSubtitle = false;
    boolean isAllLoaded = false;

    @Override
    public void onHandleDragged(int flag, TextEntity textFx) {
        float time;
        if (0 == flag) {
            if (null != selectedItem) {
                selectedItem.setOffset(textFx.gVideoStartTime, textFx.gVideoEndTime);
            }
            time = textFx.gVideoStartTime / 1000.0F;
            textFx.startTime = time - 1.0F;
            timeText.setText(SystemUtility.getTimeMinSecFormt(textFx.gVideoStartTime));
        } else {
            if (null != selectedItem) {
                selectedItem.setOffset(textFx.gVideoStartTime, textFx.gVideoEndTime);
            }
            time = textFx.gVideoEndTime / 1000.0F;
            textFx.endTime = time + 1.0F;
            timeText.setText(SystemUtility.getTimeMinSecFormt(textFx.gVideoEndTime));
            if (time >= currentTime) {
                time = currentTime - 0.001F;
            }
        }

        hasSelectedText = true;

        Message message = new Message();
        message.obj = textFx.effectMode;
        message.what = 13;
        seekToTime(time);
    }

    @Override
    public void onScrollPositionChanged(float timeMs) {
        // 滑动时不在选中文字状态
        hasSelectedText = false;

        float renderTime = timeline.timelineToMsecFloat(timeMs);
        int time = (int) renderTime;
        Logger.info("ConfigTextActivity", "================>" + renderTime+" | "+time+" | "+player.getRenderTime()+" previewStatus:"+isPlayingSubtitle);
        timeText.setText(SystemUtility.getTimeMinSecFormt(time));
        player.setSeekMoving(true);
        seekByProgress(time);
        Logger.info("ConfigTextActivity", "================>" + player.getRenderTime());

        if (timeline.decodeFrameBitmap(time) == null) {
            clickHandled = true;
        }
        if (currentText != null) {
            if (renderTime > currentText.gVideoEndTime || renderTime < currentText.gVideoStartTime) {
                clickHandled = true;
            }
        }
        Logger.info("isDragOutTimenline", "================>" + clickHandled);
    }

    @Override
    public void onTimelineTouched(TextTimelineView schedule) {
        if (player != null) {
            if (player.isRenderActive()) {
                player.resumeRender();
                player.setRenderStartTime(-1);
                if (voiceClipService != null) {
                    voiceClipService.pausePlay();
                }
                if (audioClipService != null) {
                    audioClipService.pausePlayback();
                }
                if (soundService != null) {
                    soundService.pausePlay();
                }
                previewButton.setVisibility(View.VISIBLE);
                puzzleView.setVisibility(View.VISIBLE);
            }
        }

        if (puzzleView != null) {
            hasSelectedText = false;
            puzzleView.setIsDrawShowAll(false);
        }
        leftButton.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
    }

    private void updateTextControls(TextEntity textFx) {
        if (textFx != null) {
            textFx.subtitleIsFadeShow = 1;
            if (!clickHandled) {
                timeline.loadClips();
            }
            if (!isSubtitleLoaded) {
                showPreciseTimeTip();
            }
        } else {
            leftButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
        }
        if (!addTextButton.isEnabled()) {
            addTextButton.setEnabled(true);
        }
    }

    public void updateTextTitle(String title) {
        if (currentText == null || player == null) {
            return;
        }

        currentText.title = title;
        float f = currentText.size;
        mediaDatabase.updateText(currentText);

        if (currentText.effectMode == 1) {
            BitmapUtils.writeSubtitleBitmap(currentText, glViewWidth);
            subtitlePaths.add(currentText.subtitleTextPath);
            lastTouchX = currentText.subtitleScale;
            currentText.text_width = Math.round(currentText.subtitleWidth * lastTouchX)+1;
            currentText.text_height = Math.round(currentText.subtitleHeight * currentText.subtitleScale)+1;
            currentText.subtitleIsFadeShow = 1;

        }

        int[] border = new int[4];
        border[0] = 0;
        border[1] = 0;
        border[2] = currentText.text_width;
        border[3] = currentText.text_height;
        currentText.setBorder(border);
        float rotate_init = 0;

        if (puzzleView != null && puzzleView.getTokenList() != null) {
            PuzzleItem cell = puzzleView.getTokenList().getCurrentItem();
            if (currentText.rotate_rest != 0 &&cell!=null) {
                rotate_init = puzzleView.getCellRotation(cell);
            }
            if(cell!=null){
                puzzleView.getTokenList().removeItem(cell);
            }
            final PuzzleItem newCell = puzzleView.addTextAt(currentText.title, currentText.border, 0, currentText.effectMode, currentText.offset_x, currentText.offset_y);

            puzzleView.setCellSelectListener(new FreePuzzleView.CellSelectListener(){
                @Override
                public void onCellSelect(PuzzleItem cell){
                    confirmDelete(cell);
                }
            });
            puzzleView.setCellTapListener(new FreePuzzleView.CellTapListener(){
                @Override
                public void onCellTap(PuzzleItem cell){
                    Log.d("scl", "-----------1111111-------4233");
                    toggleMirror();
                }
            });
            newCell.setOffset((int) (currentText.startTime * 1000), (int) (currentText.endTime * 1000));

            puzzleView.setResetLayout(false);
            puzzleView.setBorder(currentText.border);
            newCell.setLocked(true);
            newCell.setTextSize(f);
            newCell.setTextColor(currentText.color);
            newCell.setTypeface(null, currentText.font_type);
            newCell.setIndex(currentText.TextId);
            final float initialRotation = rotate_init;
            newCell.setMatrixListener(new PuzzleItem.MatrixListener() {
                @Override
                public void onMatrixChanged(float[] floats, Matrix newMatrix) {
                    if (currentText == null) {
                        return;
                    }

                    float rotate_init = puzzleView.resetCellPivot(newCell);

                    currentText.rotate_init = rotate_init;

                    float posX = currentText.offset_x;
                    float posY = currentText.offset_y;
                    float timeMs = player.getRenderTime();

                    if (currentText.moveDragList.size() > 0) {
                        FxMoveDragEntity fxMoveDragEntity = getMoveDragAt(currentText, timeMs);
                        if (fxMoveDragEntity != null) {
                            posX = fxMoveDragEntity.posX;
                            posY = fxMoveDragEntity.posY;
                        }
                    }

                    puzzleView.moveToCenter(posX, posY);
                    puzzleView.scaleAndRotate(1, 1, initialRotation);

                    currentText.scale_sx = 1;
                    currentText.scale_sy = 1;

                    newCell.getMatrix().getValues(currentText.matrix_value);
                    PointF wh = newCell.getDisplaySize();
                    Logger.info("FreeCell", "cellW:" + wh.x + "| cellH:" + wh.y);
                    currentText.cellWidth = wh.x;
                    currentText.cellHeight = wh.y;

                    currentText.size = f;
                    newCell.setLocked(false);
                    Message message = new Message();
                    message.obj = currentText.effectMode;
                    message.what = 13;
                    if (handler != null) {
                        handler.sendMessage(message);
                    }

                    copyTextValues(currentText);
                }
            });
        }
    }

    private void initColorPicker(View view) {
        LinearLayout colorLayout = (LinearLayout) view.findViewById(com.nex.screenrecorder.videorecorder.videoeditor.R.id.layout_config_text_color);
        colorSeekBar = (ColorPickerSeekBar) view.findViewById(com.nex.screenrecorder.videorecorder.videoeditor.R.id.cpsb_color_picker_seekbar);
        colorPanel = (ColorPickerOvalView) view.findViewById(com.nex.screenrecorder.videorecorder.videoeditor.R.id.color_panel);
        colorSeekBar.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.OnColorChangeListener() {

            @Override
            public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {
                if (popupWindow == null || !popupWindow.isShowing()) {
                    return;
                }
                //更改color_panel当前的颜色
                selectedColor = color;
                colorPanel.setColor(color);
                if (colorThread != null) {
                    colorThread = null;
                }

                colorThread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        Looper.prepare();
                        UserPrefs.setFontColorProgress(context, colorSeekBar.getProgress());
                        if (currentText != null) {
                            if (currentText.color == selectedColor) {
                                return;
                            }
                            currentText.color = selectedColor;
                            if (puzzleView.getTokenList() != null && puzzleView.getTokenList().getCurrentItem() != null) {
                                puzzleView.getTokenList().getCurrentItem().setTextColor(currentText.color);
                                puzzleView.postInvalidate();
                            }
                            if (currentText.effectMode == 1) {
                                BitmapUtils.writeSubtitleBitmap(currentText, glViewWidth);
                                subtitlePaths.add(currentText.subtitleTextPath);
                            }
                            Message message = new Message();
                            message.obj = currentText.effectMode;
                            message.what = 13;
                            if (handler != null) {
                                handler.sendMessage(message);
                            }
                        }
                    }
                });
                colorThread.start();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        int progress = UserPrefs.getFontColorProgress(context);
        colorSeekBar.setProgress(progress);
        if (currentText != null) {
            colorPanel.setColor(currentText.color);
        }
    }

    @Override
    public void onHandleReleased(int icon, final TextEntity textFx) {
        if(player==null){
            return;
        }
        float time = 0;

        if (0 == icon) {
            int clipIndex = seekToTime(textFx.gVideoStartTime / 1000.0F);

            ClipEntity clip = player2.getClip(clipIndex);
            if (clip != null) {
                if (clip.type==MediaType.Video) {
                    int curPlayingTime = MediaPin.getCurrentPositionStatic();

                    Logger.info("Text", "ConfigTextActivity onTouchThumbUp curPlayingTime:" + curPlayingTime + " render_time:" + player.getRenderTime()*1000.0F);

                    int render_time = curPlayingTime + (int) (clip.gVideoClipStartTime - clip.trimStartTime) * 1000;

                    Logger.info("Text", "ConfigTextActivity onTouchThumbUp render_time:" + render_time);

                    if (render_time >= textFx.gVideoEndTime) {
                        render_time = textFx.gVideoEndTime - 500;
                    }
                    if (render_time <= 20) {
                        render_time = 0;
                    }
                    seekToTime(render_time / 1000.0f);
                    textFx.gVideoStartTime = render_time;
                }
            }

            if (null != selectedItem) {
                selectedItem.setOffset(textFx.gVideoStartTime, textFx.gVideoEndTime);
            }
            textFx.startTime = textFx.gVideoStartTime / 1000.0F;
            puzzleView.getTokenList().selectItem(0, textFx.TextId);
            time = textFx.startTime;
        } else {
            if(textFx.moveDragList.size()>0&&player2!=null&&textFx.gVideoEndTime>=player2.getProjectData().getTotalDuration()*1000.0F-100.0F){
                textFx.gVideoEndTime= (int) (player2.getProjectData().getTotalDuration()*1000.0F-100.0F);
            }
            if (null != selectedItem) {
                selectedItem.setOffset(textFx.gVideoStartTime, textFx.gVideoEndTime);
            }
            textFx.endTime = textFx.gVideoEndTime / 1000.0F;
            puzzleView.getTokenList().selectItem(0, textFx.TextId);
            time = textFx.endTime - 0.001F;
            seekToTime(time);
        }
        timeline.seekTo((int) (time * 1000), false);
        timeText.setText(SystemUtility.getTimeMinSecFormt((int) (time * 1000)));
        updateTextControls(textFx);
        final PuzzleItem cell = puzzleView.getTokenList().getCurrentItem();
        if (cell != null) {
            cell.setOffset(textFx.gVideoStartTime, textFx.gVideoEndTime);
        }

        if(textFx.moveDragList.size()>0){
            applyFreeCellMatrix(false);
        }

        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (player != null
                            && cell != null) {
                        int current = (int) (player.getRenderTime() * 1000);
                        if (current >= cell.offsetX && current < cell.offsetY) {
                            hasSelectedText = true;
                            puzzleView.setIsDrawShow(true);
                        } else {
                            puzzleView.setIsDrawShow(false);
                        }
                    }
                }
            }, 50);
        }

        fastSettingUsed = true;
        Message message = new Message();
        message.obj = textFx.effectMode;
        message.what = 13;
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    @Override
    public void onSeekRequested(boolean down, float mDownTime) {
        Logger.info("xxw2", "onTouchTimelineUp:" + down);

        float renderTime = 0;

        if (down) {
            currentText = findTextEntityForTime(mDownTime);
            if (currentText != null) {
                currentText.startTime = currentText.gVideoStartTime / 1000.0F;
                currentText.endTime = currentText.gVideoEndTime / 1000.0F;
                float startTime = currentText.startTime;
                float endTime = currentText.endTime;
                if (mDownTime >= (startTime + endTime) / 2) {
                    renderTime = endTime - 0.001F;
                } else {
                    renderTime = startTime + 0.001F;
                }
                seekToTime(renderTime);
                timeline.seekTo((int) (renderTime * 1000), false);
                timeText.setText(SystemUtility.getTimeMinSecFormt((int) (renderTime * 1000)));
                selectedItem = puzzleView.getTokenList().getItemAt(0, (int) (mDownTime * 1000));
            }
        } else {
            selectedItem = null;
            if (player != null) {
                float currentTimeMs = player.getRenderTime();
                currentText = timeline.getEntityAtX(currentTimeMs);
            }
        }

        if (currentText != null) {
            updateTextControls(currentText);
            puzzleView.getTokenList().selectItem(0, currentText.TextId);
            hasSelectedText = true;
            puzzleView.setIsDrawShow(true);

            if (currentText.matrix_value == null) {
                bindTextEntity();
            }else{
                selectedItem = puzzleView.getTokenList().getCurrentItem();
                if(selectedItem!=null){
                    applyFreeCellMatrix(false);
                }
            }

            Message message = new Message();
            message.obj = currentText.effectMode;
            message.what = 13;
            if (handler != null) {
                handler.sendMessage(message);
            }
            mediaDatabase.updateTextSort(currentText);
        }
        updateTextControls(currentText);

        if (clickHandled) {
            if (puzzleView != null) {
                PuzzleItem cell = puzzleView.getTokenList().getCurrentItem();
                if (cell != null) {
                    cell.setDisabled(true);
                }
                puzzleView.setTouchDrag(true);
            }
            timeline.setLock(true);
            rightButton.setVisibility(View.GONE);
            leftButton.setVisibility(View.GONE);
            canDrag = false;
        }
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (audioClipService != null) {
                        audioClipService.seekAudio2((int) (player.getRenderTime() * 1000), player.isRenderActive());
                    }
                    if (voiceClipService != null) {
                        voiceClipService.seekAudio((int) (player.getRenderTime() * 1000), player.isRenderActive());
                    }

                    if (soundService != null) {
                        soundService.seekAudio((int) (player.getRenderTime() * 1000), player.isRenderActive());
                    }

                    player.setSeekMoving(false);
                }
            }, 200);
        }
    }

    private FxMoveDragEntity getMoveDragAt(TextEntity textEntity, float timeMs) {
        if(textEntity==null){
            return null;
        }
        FxMoveDragEntity fxMoveDragEntity = null;
        int size = textEntity.moveDragList.size();
        if(size>0){
            fxMoveDragEntity = textEntity.moveDragList.get(0);
            if(fxMoveDragEntity!=null){
                float minTime = fxMoveDragEntity.startTime;
                if(timeMs<=minTime){
                    return fxMoveDragEntity;
                }
                fxMoveDragEntity = textEntity.moveDragList.get(size-1);
                if(fxMoveDragEntity!=null&&timeMs>=fxMoveDragEntity.endTime){
                    return fxMoveDragEntity;
                }
                for(FxMoveDragEntity itemMoveEntity:textEntity.moveDragList){
                    if(itemMoveEntity==null){
                        return null;
                    }
                    if(timeMs>=minTime&&timeMs<itemMoveEntity.endTime){
                        return itemMoveEntity;
                    }else{
                        minTime=itemMoveEntity.endTime;
                    }
                }
            }
        }
        return null;
    }
}
