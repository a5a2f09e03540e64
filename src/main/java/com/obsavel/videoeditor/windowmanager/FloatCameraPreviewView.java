/*
 * Inflates a camera preview TextureView into a floating window that can be dragged. Every touch
 * goes first to FloatWindowCamera. Single-finger moves shift the window's params by the distance
 * from the touch-down point, and lifting the finger saves the position, sizes and texture bottom
 * margin to Prefs.
 */
package com.obsavel.videoeditor.windowmanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.tool.Prefs;
import com.obsavel.videoeditor.util.OrientationDetector;

/**
 * 前置摄像头悬浮预览: 拖动移动位置, 双指缩放/点按对焦交给FloatWindowCamera
 */
public class FloatCameraPreviewView extends RelativeLayout {
    /** 预览 高/宽, 由FloatWindowCamera按相机预览尺寸设置 */
    public static float MARGIN_RATIO = 0.75f;
    private final TextureView textureView;
    /**
     * Kept only so it can be saved with the position when a drag ends.
     */
    private int cameraSize;
    private float downRawX;
    private float downRawY;
    private int downX;
    private int downY;

    public FloatCameraPreviewView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_float_camera_preview, this);
        getChildAt(0).setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        textureView = findViewById(R.id.textureView);
    }

    public void setCameraSize(int cameraSize) {
        this.cameraSize = cameraSize;
    }

    /** 让预览按相机比例铺满宽度, 多出的高度用负的底边距裁掉 */
    public void applyScaleMargins(int width) {
        if (width <= 0 || getHeight() <= 0) {
            return;
        }
        int rotation = OrientationDetector.getDisplayRotation(getContext());
        // On a rotated display the texture height is the width times the ratio; otherwise it is
        // the width divided by the ratio. For example, width 300 at rotation 0 gives 400, and a
        // view 300 high gets a bottom margin of -100.
        float textureHeight = rotation == 90 || rotation == 270 ? width * MARGIN_RATIO : width / MARGIN_RATIO;
        LayoutParams params = (LayoutParams) textureView.getLayoutParams();
        params.setMargins(0, 0, 0, getHeight() - (int) textureHeight);
        textureView.setLayoutParams(params);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        WindowManager.LayoutParams params = FloatWindowManager.cameraPreviewParams;
        FloatWindowCamera.getInstance().handleTouch(event);
        // Multi-finger events go only to the camera handling and never move the window; without
        // window params there is nothing to move.
        if (params == null || event.getPointerCount() > 1) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = params.x;
                downY = params.y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates do not change as the window moves, so each move is
                // measured from the touch-down point.
                params.x = downX + (int) (event.getRawX() - downRawX);
                params.y = downY + (int) (event.getRawY() - downRawY);
                FloatWindowManager.getWindowManager(getContext()).updateViewLayout(this, params);
                break;
            case MotionEvent.ACTION_UP:
                LayoutParams lp = (LayoutParams) textureView.getLayoutParams();
                Prefs.savePosition(getContext(), params.x, params.y, cameraSize, params.height, lp.bottomMargin);
                break;
            default:
                break;
        }
        return true;
    }
}
