/*
 * Lays out a near-opaque white row of five 48 dp icon buttons, tagged 0 to 4, and sends every tap
 * through one onClick. Taps toggle the floating camera preview, open a drawing screen, toggle the
 * screenshot floating window or open the main screen, working through static state and calls on
 * FloatWindowManager and Prefs. Whatever was tapped, the click ends by removing the toast window,
 * so tag 4 does nothing else.
 */
package com.obsavel.videoeditor.windowmanager;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.milelia.theme.ThemeManager;
import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.activity.PaintBrushActivity;
import com.obsavel.videoeditor.activity.PaintBrushOnRecordActivity;
import com.obsavel.videoeditor.tool.Prefs;

import app.analytics.Analytics;

/**
 * 悬浮窗工具面板: 摄像头, 画笔, 截图悬浮球, 首页
 */
public class FloatToolsView extends LinearLayout implements View.OnClickListener {

    public FloatToolsView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        int padding = VideoCodecUtils.dpToPx(context, 16);
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(0xEEFFFFFF);
        // One TypedValue is reused for the three theme attributes, so each resourceId is copied
        // out before the next lookup overwrites it; the last one goes straight into the array.
        TypedValue tv = new TypedValue();
        // Resolving through ThemeManager makes the icons follow the skin currently chosen.
        Context themeContext = ThemeManager.getInstance().resolveContext(context);
        themeContext.getTheme().resolveAttribute(R.attr.floating_ic_draw, tv, true);
        int draw = tv.resourceId;
        themeContext.getTheme().resolveAttribute(R.attr.floating_ic_capture, tv, true);
        int capture = tv.resourceId;
        themeContext.getTheme().resolveAttribute(R.attr.floating_ic_home, tv, true);
        // 顺序即点击时的tag: 0摄像头 1画笔 2截图悬浮球 3首页 4关闭
        int[] icons = {android.R.drawable.ic_menu_camera, draw, capture, tv.resourceId,
                android.R.drawable.ic_menu_close_clear_cancel};
        int size = VideoCodecUtils.dpToPx(context, 48);
        for (int i = 0; i < icons.length; i++) {
            ImageView iv = new ImageView(context);
            iv.setTag(i);
            iv.setImageResource(icons[i]);
            iv.setOnClickListener(this);
            addView(iv, new LayoutParams(size, size));
        }
    }

    @Override
    public void onClick(View v) {
        Context context = getContext();
        // The cast assumes the clicked view carries an Integer tag, which the constructor sets on
        // each icon.
        switch ((Integer) v.getTag()) {
            case 0:
                // A null preview view means none is shown; inited keeps whether showing it
                // succeeded and is cleared before removal.
                if (FloatWindowManager.cameraPreviewView == null) {
                    FloatWindowManager.inited = FloatWindowManager.showCameraPreview(context);
                } else {
                    FloatWindowManager.inited = false;
                    FloatWindowManager.removeCameraPreview(context);
                }
                Analytics.getInstance(context).logAction("FLOAT_TOOL_CLICK_CAMERA", "FloatToolsView");
                break;
            case 1:
                // Pro-ready users get the record-time drawing activity, others the plain one;
                // NEW_TASK is set because starting an activity from a context that is not an
                // activity requires it.
                Intent paint = new Intent(context, Prefs.isProReady() ? PaintBrushOnRecordActivity.class
                        : PaintBrushActivity.class);
                paint.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(paint);
                break;
            case 2:
                // The stored open flag decides the toggle, and only the opening branch writes it
                // here.
                if (Prefs.isFloatScreenShotOpen(context)) {
                    FloatWindowManager.removeScreenShotWindow(context, false);
                } else {
                    Prefs.setFloatScreenShotOpen(context, true);
                    FloatWindowManager.showScreenShotWindow(context, false);
                }
                break;
            case 3:
                Intent home = new Intent(context, MainPagerActivity.class);
                home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(home);
                break;
            default:
                break;
        }
        FloatWindowManager.removeToastWindow(context);
    }
}
