package com.obsavel.videoeditor.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.Toolbar;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.common.FileManager;
import com.obsavel.videoeditor.imageutil.BitmapUtils;
import com.obsavel.videoeditor.paintviews.ColorPickerSeekBar;
import com.obsavel.videoeditor.paintviews.PaintView2;
import com.obsavel.videoeditor.tool.ToastManager;
import com.obsavel.videoeditor.util.FileUtil;

import java.io.File;

import org.dradelor.videoeditor.database.MediaDatabase;

/**
 * 手绘新片段: 在与预览同比例的白色画板上作画, 保存为图片片段; 以requestCode 5的结果交回只含该片段的serializableImgData
 */
public class PaintNewClipActivity extends BaseActivity implements View.OnClickListener {
    private PaintView2 paintView;
    private View undoButton;
    private View redoButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawsticker);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.editor_draw_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int width = getIntent().getIntExtra("glWidthEditor", screenWidth);
        int height = getIntent().getIntExtra("glHeightEditor", screenWidth);
        if (width <= 0 || height <= 0) {
            width = height = screenWidth;
        }
        if (width > screenWidth) {
            height = height * screenWidth / width;
            width = screenWidth;
        }
        LinearLayout paintLayout = (LinearLayout) findViewById(R.id.paintViewLayout_drawsticker);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER;
        paintLayout.setLayoutParams(params);
        paintView = new PaintView2(this, width, height);
        paintView.setBackGroundColor(Color.WHITE);
        paintLayout.addView(paintView);
        undoButton = findViewById(R.id.rb_undo_drawsticker);
        redoButton = findViewById(R.id.rb_redo_drawsticker);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        ((ColorPickerSeekBar) findViewById(R.id.cpsb_color_picker_seekbar)).setOnColorSeekbarChangeListener(
                new ColorPickerSeekBar.OnColorChangeListener() {
                    @Override
                    public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {
                        paintView.setPenColor(color);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
        ((SeekBar) findViewById(R.id.sb_penSizeSeekBar_drawsticker)).setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        paintView.setPenSize(progress + 6);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v == undoButton) {
            paintView.undo();
        } else if (v == redoButton) {
            paintView.redo();
        }
    }

    private void save() {
        if (!paintView.canUndo()) {
            ToastManager.showResource(R.string.paintpad_no_operation);
            return;
        }
        String dir = FileManager.getMaterialDir() + File.separator + "UserPaint" + File.separator;
        FileUtil.createDir(dir);
        String path = dir + "paint" + System.currentTimeMillis() + ".png";
        BitmapUtils.saveBitmap(path, paintView.getSnapShoot());
        MediaDatabase clips = new MediaDatabase(dir, FileManager.getTmpRootDir());
        if (clips.addClip(path, "image", false) != 0) {
            ToastManager.showResource(R.string.error_sd);
            return;
        }
        Intent data = new Intent();
        data.putExtra("serializableImgData", clips);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_config_editor_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.action_next_tick) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
