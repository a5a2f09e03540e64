/*
 * Drags a watermark view with the finger and records where it lands as center ratios on the shared
 * item, leaving the actual move to the view's next layout. DOWN stores the raw screen point. Each
 * MOVE shifts the view's current bounds by the raw delta and keeps them inside the parent. The new
 * top-left plus half the measured size becomes a ratio of the parent's measured size. The item
 * then goes back to the view, whose layout reads it through PositionHelper.
 */
package com.obsavel.cstwtmk.view;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obsavel.cstwtmk.CustomWatermarkActivity;
import com.obsavel.cstwtmk.OrientationState;

/**
 * 触摸拖动辅助类
 *
 */
public class TouchMoveHelper {
    /**
     * Raw screen coordinates, so the delta is not skewed as the view moves under the finger.
     */
    private float lastRawX = 0;
    private float lastRawY = 0;
    CustomWatermarkActivity.WatermarkItem itemInfo;

    public TouchMoveHelper(CustomWatermarkActivity.WatermarkItem itemInfo) {
        this.itemInfo = itemInfo;
    }

    public boolean handleTouch(View child, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float rawX = event.getRawX();
                float rawY = event.getRawY();
                int dx = (int) (rawX - lastRawX);
                int dy = (int) (rawY - lastRawY);
                int l = child.getLeft() + dx;
                int t = child.getTop() + dy;
                int r = child.getRight() + dx;
                int b = child.getBottom() + dy;
                if (l < 0) {
                    l = 0;
                    r = l + child.getWidth();
                }
                if (t < 0) {
                    t = 0;
                    b = t + child.getHeight();
                }
                ViewGroup parent = (ViewGroup) child.getParent();
                // E.g. parent width 1080, child width 200, new left 900: right 1100 overflows, so
                // left becomes 880.
                if (r > parent.getWidth()) {
                    l = parent.getWidth() - child.getWidth();
                }
                if (b > parent.getHeight()) {
                    t = parent.getHeight() - child.getHeight();
                }
                float offsetXRatio = child.getMeasuredWidth() / 2.0f;
                float offsetYRatio = child.getMeasuredHeight() / 2.0f;
                // With that left of 880: (880 + 100) / 1080 ≈ 0.907.
                float pointXRatio = (l + offsetXRatio) / parent.getMeasuredWidth();
                float pointYRatio = (t + offsetYRatio) / parent.getMeasuredHeight();
                if (OrientationState.isVertical()) {
                    itemInfo.vCenterX = pointXRatio;
                    itemInfo.vCenterY = pointYRatio;
                } else {
                    itemInfo.hCenterX = pointXRatio;
                    itemInfo.hCenterY = pointYRatio;
                }
                if (child instanceof WatermarkImageView) {
                    ((WatermarkImageView) child).updateItemInfo(itemInfo);
                } else if (child instanceof WatermarkTextView) {
                    ((WatermarkTextView) child).updateItemInfo(itemInfo);
                }

                lastRawX = rawX;
                lastRawY = rawY;
                break;
            // UP and CANCEL are consumed without changes; DOWN and MOVE also return true, and
            // other actions return false so the view falls back to default handling.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                return true;
            default:
                return false;
        }
        return true;
    }

}
