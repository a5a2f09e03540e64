/*
 * Builds a square, 72 dp view holding two icons: a half-size one centred and shown at once, and a
 * full-size one that starts hidden and is handed out by getRecordIv() so other code can show it.
 */
package com.obsavel.videoeditor.windowmanager;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 拖动悬浮球时底部出现的关闭区域, 悬浮球拖到这里松手即退出
 */
public class FloatRecordWindow extends RelativeLayout {
    public static int windowWidth;
    public static int windowHeight;
    private final ImageView recordIv;

    public FloatRecordWindow(Context context) {
        super(context);
        // windowWidth and windowHeight are static, so each new instance rewrites them and other
        // code can read the size without an instance.
        windowWidth = VideoCodecUtils.dpToPx(context, 72);
        windowHeight = windowWidth;
        ImageView closeIv = new ImageView(context);
        closeIv.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        LayoutParams params = new LayoutParams(windowWidth / 2, windowHeight / 2);
        params.addRule(CENTER_IN_PARENT);
        addView(closeIv, params);
        // 悬浮球压在关闭区域上时显示的放大图标
        recordIv = new ImageView(context);
        recordIv.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        recordIv.setVisibility(INVISIBLE);
        addView(recordIv, new LayoutParams(windowWidth, windowHeight));
    }

    public ImageView getRecordIv() {
        return recordIv;
    }
}
