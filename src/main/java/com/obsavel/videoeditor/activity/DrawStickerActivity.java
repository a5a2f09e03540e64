/*
 * Lets the user draw a sticker on a PaintView2 canvas over the frame stored at
 * FileManager.getVideoCapturePath(); the canvas takes that frame's size, shrunk to screen width.
 * onCreate measures the screen and the frame before initViews builds the canvas and the colour,
 * pen and eraser panels, which restore their slider positions from the drawsticker_info
 * preferences. The radio group switches panels and slides the indicator, while the undo and redo
 * buttons follow the canvas history. Saving stores the sliders, then a delayed message to handler
 * writes a PNG and returns its path and size as the activity result.
 */
package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.n.Lifecycle;
import com.obsavel.videoeditor.common.FileManager;
import com.obsavel.videoeditor.imageutil.BitmapUtils;
import com.obsavel.videoeditor.imageutil.ColorPalette;
import com.obsavel.videoeditor.imageutil.DateUtils2;
import com.obsavel.videoeditor.paintviews.ColorPickerOvalView;
import com.obsavel.videoeditor.paintviews.ColorPickerSeekBar;
import com.obsavel.videoeditor.paintviews.PaintView2;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastManager;
import com.obsavel.videoeditor.util.DialogUtils;
import com.obsavel.videoeditor.windowmanager.AnalyticsEvents;

import java.io.File;

/**
 * Owns the paint view and every tool panel. It serves as the radio-group listener for switching
 * panels and as the click listener for the undo and redo buttons.
 */
public class DrawStickerActivity extends BaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    private Toolbar toolbar;
    /**
     * 消息处理器
     */
    @SuppressLint("HandlerLeak")
    public Handler handler;
    private PaintView2 paintView = null;
    private ImageView navIndicator;
    private View sizeView;
    private RadioGroup toolRadioGroup;
    private LinearLayout paintViewLayout = null;
    private ColorPickerSeekBar colorPickerSeekBar;
    private ColorPickerOvalView colorPanel;
    private LinearLayout eraserLayout;
    private LinearLayout penLayout;
    private RelativeLayout colorPickerLayout;
    private SeekBar eraserSizeSeekBar;
    private SeekBar penSizeSeekBar;
    /**
     * Starting value only; initEraserSize replaces it with the saved eraser progress, which
     * defaults to 40.
     */
    private int eraserSize = 40;
    /**
     * Screen width in pixels, read in onCreate and used as the upper limit for the canvas width.
     */
    private int screenWidth;
    /**
     * Canvas size in pixels, computed by setupCanvasSize from bitmapWidth/bitmapHeight. It is also
     * sent back in the result intent.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Size of the captured reference frame, or screenWidth by screenWidth if it could not be
     * decoded.
     */
    private int bitmapWidth;
    private int bitmapHeight;
    private RadioButton undoButton;
    private RadioButton redoButton;
    /**
     * Value passed back to the paint view whenever the pen panel is shown or eraser mode is left.
     */
    private int penType = 1;// 1：笔；2：橡皮
    private int penColor;
    private int backgroundColor;
    /**
     * Always the pen slider progress plus 6, so the default progress of 12 gives 18.
     */
    private int penSize = 10;
    /**
     * Left x of the last selected tab, used as the start point of the next indicator slide.
     */
    private int lastSliderX = 0;

    /**
     * The handler is built here, so it is bound to the looper of the thread that creates the
     * activity. Messages sent from sendDelayedMessage's worker thread therefore run on that
     * looper.
     */
    public DrawStickerActivity() {
        int paletteColor = ColorPalette.primaryColor;
        this.handler = new Handler() {
            private String savePath;
            private String timeStamp;
            private long startTime;

            @Override
            public void handleMessage(Message msg) {
                // Stores the current canvas background colour in the activity field. Inside case 1
                // a local of the same name shadows this field.
                backgroundColor = paintView.getBackGroundColor();
                startTime = DateUtils2.now();
                // The formatted time becomes part of the file name, so each save gets its own
                // sticker<time>.png under <material dir>/UserSticker/.
                timeStamp = DateUtils2.formatDate(startTime, false);
                String dir = FileManager.getMaterialDir() + File.separator + "UserSticker" + File.separator;
                // The folder is created and the path computed only when external storage is
                // mounted; otherwise a toast shows and no message case runs.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    File dirFile = new File(dir);
                    if (!dirFile.exists()) {
                        dirFile.mkdirs();
                    }
                    savePath = dir + "sticker" + timeStamp + ".png";
                    switch (msg.what) {
                        // Message 0 has no action of its own beyond creating the folder and
                        // computing the path.
                        case 0:
                            break;
                        case 1:
                            AnalyticsEvents.logEvent(DrawStickerActivity.this,"DRAW_STICKER_SAVE_SUCCESS");
                            // Before the snapshot, the canvas background is switched from the
                            // reference frame to a transparent colour plus the
                            // paintpad_bg_transparent drawable, scaled to viewWidth x viewHeight.
                            int backgroundColor = getResources().getColor(R.color.transparent);
                            paintView.setBackGroundColor(backgroundColor);
                            Bitmap resizedBitmap = Bitmap
                                    .createScaledBitmap(((BitmapDrawable) getResources()
                                                    .getDrawable(R.drawable.paintpad_bg_transparent))
                                                    .getBitmap(),
                                            viewWidth, viewHeight, false);
                            paintView.setBackgroundBitmap(resizedBitmap, viewWidth, viewHeight);
                            //需要获取的大图
                            Bitmap snapShoot = paintView.getSnapShoot();
                            BitmapUtils.saveBitmap(savePath, snapShoot);
                            // The caller receives the file path and the canvas size, which can
                            // differ from the original frame size after scaling.
                            Intent intent = new Intent();
                            intent.putExtra("draw_sticker_path", savePath);
                            intent.putExtra("draw_sticker_width", viewWidth);
                            intent.putExtra("draw_sticker_height", viewHeight);
                            DrawStickerActivity.this.setResult(RESULT_OK, intent);
                            DrawStickerActivity.this.finish();
                            break;

                    }
                } else {
                    ToastManager.show(getResources().getString(R.string.error_sd));
                }
            }
        };
    }

    /**
     * 显示画笔设置面板
     */
    private void showPenPanel() {
        // Re-applies the pen type, so choosing the pen tab leaves eraser mode.
        paintView.setCurrentPainterType(penType);
        colorPickerLayout.setVisibility(View.INVISIBLE);
        penLayout.setVisibility(View.VISIBLE);
        eraserLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * 显示橡皮面板
     */
    private void showEraserPanel() {
        colorPickerLayout.setVisibility(View.INVISIBLE);
        penLayout.setVisibility(View.INVISIBLE);
        eraserLayout.setVisibility(View.VISIBLE);
        // Type 2 puts the canvas into eraser mode; the panel's slider sets the eraser size.
        paintView.setCurrentPainterType(2);

    }

    /**
     * 重做
     */
    private void redo() {
        paintView.redo();
        updateUndoRedoState();
    }

    /**
     * 保存到SD卡
     */
    private void save() {
        // The empty branch means mounted storage simply lets the method continue; otherwise it
        // shows an error toast and stops.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
        } else {
            ToastManager.show(getResources().getString(R.string.error_sd), -1, 1);
            return;
        }

        // Saves only if the canvas has any history to undo or redo. A canvas whose strokes were
        // all undone still counts, because redo is then available.
        if (paintView.canUndo() || paintView.canRedo()) {
            SharedPreferences sharedPreferences = getSharedPreferences("drawsticker_info",
                    MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Persists the three slider positions so the next visit restores them; confirmExit
            // writes the same keys.
            editor.putInt("penColorProgress", colorPickerSeekBar.getProgress());
            editor.putInt("penSizeProgress", penSizeSeekBar.getProgress());
            editor.putInt("eraserSizeProgress", eraserSizeSeekBar.getProgress());
            editor.commit();
            ToastManager.show(getResources().getString(R.string.paintdraft_saving), -1, 0);
            // The save itself runs in the handler's case 1 about 50 ms later, after this toast has
            // been queued.
            sendDelayedMessage(1);
        } else {
            ToastManager.show(getResources().getString(R.string.paintpad_no_operation), -1, 0);

        }
    }

    /**
     * 显示颜色选择器
     */
    private void showColorPanel() {
        AnalyticsEvents.logEvent(this, "CLICK_PAINTPAD_PEN_COLOR_PICKER");
        // Picking a colour also switches the canvas out of eraser mode, so the new colour is used
        // for drawing.
        restorePenType();
        colorPickerLayout.setVisibility(View.VISIBLE);
        penLayout.setVisibility(View.INVISIBLE);
        eraserLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * 撤销
     */
    private void undo() {
        paintView.undo();
        updateUndoRedoState();
    }

    /**
     * 初始化撤销与重做按钮
     */
    private void initUndoRedoButtons() {
        // Both buttons start disabled; the paint callback and updateUndoRedoState enable them
        // later.
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
    }

    private void restorePenType() {
        // Changes the type only when the eraser (2) is active, leaving the pen setting alone
        // otherwise.
        if (paintView.getCurrentPainter() == 2) {
            paintView.setCurrentPainterType(penType);
        }
    }

    /**
     * 更新撤销与重做按钮
     */
    private void updateUndoRedoState() {
        // Re-reads both states from the canvas after each undo or redo, so the buttons match its
        // history.
        if (paintView.canUndo()) {
            enableUndo();
        } else {
            disableUndo();
        }
        if (paintView.canRedo()) {
            enableRedo();
        } else {
            disableRedo();
        }
    }

    /**
     * 应用橡皮尺寸
     */
    private void applyEraserSize() {
        paintView.setEraserSize(eraserSize);
    }

    /**
     * 应用画笔尺寸
     */
    private void applyPenSize() {
        paintView.getPenColor();
        paintView.setPenSize(penSize);
    }

    /**
     * 确认退出
     */
    private void confirmExit() {
        // On confirmation it saves the slider positions, as save() does, but ends with result code
        // 100 and no intent. No sticker file is written.
        DialogUtils.showConfirmDialog(this, getString(R.string.editor_exit_title),
                getString(R.string.confirm_exit_editor), false, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SharedPreferences sharedPreferences = getSharedPreferences("drawsticker_info",
                                MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt("penColorProgress", colorPickerSeekBar.getProgress());
                        editor.putInt("penSizeProgress", penSizeSeekBar.getProgress());
                        editor.putInt("eraserSizeProgress", eraserSizeSeekBar.getProgress());
                        editor.commit();
                        setResult(100);
                        finish();
                    }
                });
    }

    /**
     * 禁用重做
     */
    private void disableRedo() {
        redoButton.setEnabled(false);
    }

    /**
     * 禁用撤销
     */
    private void disableUndo() {
        undoButton.setEnabled(false);
    }

    /**
     * 启用重做
     */
    private void enableRedo() {
        redoButton.setEnabled(true);
    }

    /**
     * 启用撤销
     */
    private void enableUndo() {
        undoButton.setEnabled(true);

    }

    /**
     * 初始化标题栏
     */
    private void initToolbar() {
        // Also wires the tool radio group and finds the undo/redo buttons, so it must run before
        // initUndoRedoButtons.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.editor_draw_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_cross_white);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.color_toolbar));
        toolRadioGroup = (RadioGroup) findViewById(R.id.rg_btnlist_drawsticker);
        toolRadioGroup.setOnCheckedChangeListener(this);
        RadioButton colorRadio = (RadioButton) findViewById(R.id.rb_color_select_drawsticker);
        RadioButton penRadio = (RadioButton) findViewById(R.id.rb_pen_size_drawsticker);
        RadioButton eraserRadio = (RadioButton) findViewById(R.id.rb_eraser_size_drawsticker);
        undoButton = (RadioButton) findViewById(R.id.rb_undo_drawsticker);
        redoButton = (RadioButton) findViewById(R.id.rb_redo_drawsticker);
    }

    /**
     * 创建用户界面
     */
    private void initViews() {
        // Order matters: setupCanvasSize computes viewWidth/viewHeight and finds paintViewLayout
        // before createPaintView uses them. The paint view must exist before the callback and the
        // three panel initialisers call into it.
        setupCanvasSize();

        initToolbarAndButtons();
        createPaintView();
        setupPaintCallback();
        initColorPicker();
        initPenSize();
        initEraserSize();
    }

    private void initToolbarAndButtons() {
        initToolbar();
        initUndoRedoButtons();
    }

    private void setupPaintCallback() {
        // When the canvas reports start(), undo is enabled and redo disabled; finish() changes
        // nothing.
        paintView.setCallBack(new Lifecycle() {
            @Override
            public void start() {
                enableUndo();
                disableRedo();
            }

            @Override
            public void finish() {

            }
        });
    }

    private void setupCanvasSize() {
        viewWidth = bitmapWidth;
        viewHeight = bitmapHeight;
        // Only frames wider than the screen are scaled, keeping the aspect ratio with integer
        // division. For example, 1920x1080 on a 1080-wide screen gives 1080*1080/1920 = 607 high
        // and 1080 wide. Narrower frames keep their own size.
        if (viewWidth > screenWidth) {
            viewHeight = viewHeight * screenWidth / viewWidth;
            viewWidth = screenWidth;
        }
        paintViewLayout = (LinearLayout) findViewById(R.id.paintViewLayout_drawsticker);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(viewWidth, viewHeight);
        params.gravity = Gravity.CENTER;
        paintViewLayout.setLayoutParams(params);
        navIndicator = (ImageView) findViewById(R.id.editor_nav_indicator);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The indicator is 10/45 of the screen width, for example 1080 * 10 / 45 = 240 px.
        final int width = 10 * displayMetrics.widthPixels / 45;
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams)
                navIndicator.getLayoutParams();
        params1.width = width;
        navIndicator.setLayoutParams(params1);
        sizeView = findViewById(R.id.view_size);
    }

    private void createPaintView() {
        // The canvas is created at the computed size and added to the layout that was sized to
        // match, then given the default background colour.
        paintView = new PaintView2(DrawStickerActivity.this, viewWidth, viewHeight);
        paintViewLayout.addView(paintView);
        paintView.setBackGroundColor(getResources().getColor(R.color.paintpad_view_bg));
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // currentId is the child index in toolRadioGroup of the chosen tab: 0 colour, 1 pen, 2
        // eraser. Any other id gives 3, which skips the indicator animation.
        int currentId;
        switch (checkedId) {
            case R.id.rb_color_select_drawsticker:
                currentId = 0;
                AnalyticsEvents.logEvent(this, "CLICK_DRAW_STICKER_COLORLAYOUT");
                showColorPanel();
                break;
            case R.id.rb_pen_size_drawsticker:
                AnalyticsEvents.logEvent(this, "CLICK_DRAW_STICKER_PEN");
                showPenPanel();
                currentId = 1;
                break;
            case R.id.rb_eraser_size_drawsticker:
                currentId = 2;
                AnalyticsEvents.logEvent(this, "CLICK_DRAW_STICKER_ERASER");
                showEraserPanel();
                break;
            default:
                currentId = 3;
                break;
        }

        if (currentId != -1 && currentId != 3) {
            // Slides the indicator from the previous tab's left edge to the new tab's left edge.
            // This relies on the first three children of the group being the colour, pen and
            // eraser tabs, in that order.
            TranslateAnimation animation = new TranslateAnimation(lastSliderX,
                    toolRadioGroup.getChildAt(currentId).getLeft(), 0, 0);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setDuration(getResources().getInteger(R.integer.slider_anim_duration));
            // 设置一个动画后图片就呆在哪个位置
            animation.setFillAfter(true);
            navIndicator.startAnimation(animation);
            // Remembered so the next animation starts where this one ended.
            lastSliderX = toolRadioGroup.getChildAt(currentId).getLeft();

        }

    }

    @Override
    public void onClick(View v) {
        // Undo and redo are handled as clicks rather than radio checks; onCheckedChanged maps any
        // such id to index 3.
        switch (v.getId()) {
            case R.id.rb_undo_drawsticker:
                undo();
                break;
            case R.id.rb_redo_drawsticker:
                redo();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawsticker);

        // 显示器信息
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Must be set before initViews, since setupCanvasSize limits the canvas width to it.
        screenWidth = displayMetrics.widthPixels;

        // 参考图片
        Bitmap bitmap = BitmapFactory.decodeFile(FileManager.getVideoCapturePath());
        File f = new File(FileManager.getVideoCapturePath());
        // A missing file only logs an analytics event. decodeFile then yields null and the
        // fallback size below is used.
        if (!f.exists()) {
            AnalyticsEvents.logEvent(this,"DRAW_STICKER_CAPTURE_FAILED");
        }
        if (bitmap != null) {
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
        } else {
            // Without a frame the canvas becomes a screen-wide square.
            bitmapWidth = screenWidth;
            bitmapHeight = screenWidth;
        }

        // 初始化
        initViews();

        Logger.debug("DrawSticker", "FileManager.getCaptureVideoSaveFilePath()==" + FileManager
                .getVideoCapturePath());
        // Done after initViews because paintView is created there; with no frame the canvas keeps
        // its plain background colour.
        if (bitmap != null) {
            paintView.setBackgroundBitmap(bitmap, viewWidth, viewHeight);
        }

        VideoEditorApplication.captureFlag = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_config_editor_activity, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key on release is consumed and routed to the same exit confirmation as the
        // toolbar's home button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            // The tick action starts the save flow in save().
            case R.id.action_next_tick:
                save();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void initColorPicker() {
        colorPickerLayout = (RelativeLayout) findViewById(R.id.rl_color_picker_drawsticker);
        colorPanel = (ColorPickerOvalView) findViewById(R.id.color_panel);
        colorPickerSeekBar = (ColorPickerSeekBar) findViewById(R.id.cpsb_color_picker_seekbar);
        colorPickerSeekBar
                .setOnColorSeekbarChangeListener(new ColorPickerSeekBar.OnColorChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {
                        // Each colour change updates the stored colour, the canvas pen and the
                        // preview oval together.
                        penColor = color;
                        paintView.setPenColor(color);
                        colorPanel.setColor(color);
                        Logger.info("pencolor", paintView.getPenColor() + "onColorChanged");
                    }
                });

        SharedPreferences sharedPreferences = getSharedPreferences("drawsticker_info", MODE_PRIVATE);
        // With no saved value the colour slider starts at 1386. The listener is attached first,
        // and the preview oval is then set from the paint view's pen colour.
        int progress = sharedPreferences.getInt("penColorProgress", 1386);
        colorPickerSeekBar.setProgress(progress);
        colorPanel.setColor(paintView.getPenColor());
    }

    public void initPenSize() {
        penLayout = (LinearLayout) findViewById(R.id.ll_setpenlayout_drawsticker);
        penSizeSeekBar = (SeekBar) findViewById(R.id.sb_penSizeSeekBar_drawsticker);
        SharedPreferences sharedPreferences = getSharedPreferences("drawsticker_info", MODE_PRIVATE);
        // Default progress 12 gives pen size 18; the +6 offset keeps the pen at least 6 px at
        // progress 0.
        int progress = sharedPreferences.getInt("penSizeProgress", 12);
        penSize = progress + 6;
        penSizeSeekBar.setProgress(progress);
        penSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sizeView.setVisibility(View.GONE);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The size preview is visible only while the slider is being dragged.
                sizeView.setVisibility(View.VISIBLE);

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                penSize = progress + 6;
                applyPenSize();
                // Resizes the preview to a penSize-pixel square so the user sees the current
                // width.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(penSize,
                        penSize);
                params.addRule(17);
                sizeView.setLayoutParams(params);

            }
        });

        // Applies the restored size to the canvas directly, without depending on a listener
        // callback.
        paintView.setPenSize(penSize);
    }

    public void initEraserSize() {
        eraserLayout = (LinearLayout) findViewById(R.id.ll_seteraserlayout_drawsticker);
        eraserSizeSeekBar = (SeekBar) findViewById(R.id.sb_eraserSizeSeekBar_drawsticker);
        SharedPreferences sharedPreferences = getSharedPreferences("drawsticker_info", MODE_PRIVATE);
        // The eraser uses the progress with no offset, so the default gives 40 and progress 0
        // gives 0.
        int progress = sharedPreferences.getInt("eraserSizeProgress", 40);
        eraserSize = progress;
        eraserSizeSeekBar.setProgress(progress);
        eraserSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sizeView.setVisibility(View.GONE);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                sizeView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                eraserSize = progress;
                applyEraserSize();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(eraserSize,
                        eraserSize);
                params.addRule(17);
                sizeView.setLayoutParams(params);

            }
        });

        paintView.setEraserSize(eraserSize);
    }

    /**
     * A worker thread only enqueues the message; handleMessage then runs on the handler's looper
     * after a 50 ms delay, not on the worker thread.
     */
    private void sendDelayedMessage(final int what) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message m = Message.obtain();
                m.what = what;
                handler.sendMessageDelayed(m, 50L);
            }
        }).start();
    }

}
