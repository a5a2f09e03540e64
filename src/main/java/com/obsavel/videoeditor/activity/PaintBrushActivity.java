package com.obsavel.videoeditor.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.common.FileManager;
import com.obsavel.videoeditor.paintviews.PaintView2;
import com.obsavel.videoeditor.tool.ScreenCapturePopup;
import com.obsavel.videoeditor.tool.ToastManager;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.windowmanager.ShareItem;
import com.obsavel.videoeditor.windowmanager.VideoCodecUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.analytics.Analytics;

/**
 * 画笔: 在屏幕上涂鸦, 保存成图片(截图目录)后弹出截图结果窗
 */
public class PaintBrushActivity extends AppCompatActivity implements View.OnClickListener {
    protected PaintView2 paintView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        paintView = new PaintView2(this, dm.widthPixels, dm.heightPixels);
        paintView.setBackGroundColor(Color.TRANSPARENT);
        paintView.setPenColor(Color.RED);
        root.addView(paintView);
        // 按钮tag: 0撤销 1保存 2关闭
        LinearLayout bar = new LinearLayout(this);
        int[] icons = {android.R.drawable.ic_menu_revert, android.R.drawable.ic_menu_save,
                android.R.drawable.ic_menu_close_clear_cancel};
        int size = VideoCodecUtils.dpToPx(this, 48);
        for (int i = 0; i < icons.length; i++) {
            ImageView iv = new ImageView(this);
            iv.setTag(i);
            iv.setImageResource(icons[i]);
            iv.setOnClickListener(this);
            bar.addView(iv, new LinearLayout.LayoutParams(size, size));
        }
        root.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);
        if (getIntent().getBooleanExtra("isFromFloatScreenShot", false)) {
            Analytics.getInstance(this).logAction("FLOAT_SCREENSHOT_OPEN_BRUSH", "PaintBrushActivity");
        }
    }

    @Override
    public void onClick(View v) {
        switch ((Integer) v.getTag()) {
            case 0:
                paintView.undo();
                break;
            case 1:
                if (paintView.canUndo()) {
                    save();
                } else {
                    ToastManager.show(getString(R.string.paintpad_no_operation));
                }
                break;
            default:
                finish();
                break;
        }
    }

    /** 保存涂鸦图片到截图目录 */
    protected void save() {
        File dcim = FileManager.getDcimDir();
        File dir = new File(dcim != null ? dcim : getExternalFilesDir(null), "Screenshots");
        File file = new File(dir, "Screenshot_" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US)
                .format(new Date()) + ".png");
        if (FileUtil.saveBitmap(paintView.getSnapShoot(), file.getAbsolutePath(), 100)) {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            sendBroadcast(new Intent("imageDbRefresh"));
            ToastManager.show(getString(R.string.new1_saved_to) + " " + file.getAbsolutePath());
            // 截图结果: 查看/分享/编辑/删除
            ShareItem item = new ShareItem();
            item.setName(file.getAbsolutePath());
            item.setPath(file.getAbsolutePath());
            new ScreenCapturePopup(this, item).showAtLocation(paintView, Gravity.BOTTOM, 0, 0);
        }
    }
}
