/*
 * A two-thumb range bar that keeps the range as fractions 0..1 and reports it to a listener scaled
 * to 0..100. A touch down picks the nearer thumb if it lies within two radii. Moves then update
 * that thumb through the clamping setters, so the left thumb never passes the right. The listener
 * hears every handled touch event, including the down and the final up or cancel, along with its
 * action. setProgress only moves the playback line drawn inside the selected range.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 音乐区间选择条: 两个滑块选取区间(取值0~100), 中间的竖线表示区间内的播放进度
 */
public class MusicRangeSeekBar<T extends Number> extends View {
    private static final double ABSOLUTE_MAX = 100d;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Ten density units; the radius is also the margin at each end, so a thumb at 0 or 1 is drawn
     * fully.
     */
    private final float thumbRadius;
    private double normalizedMinValue = 0d;
    private double normalizedMaxValue = 1d;
    /** 区间内播放进度 0~1 */
    private float progress;
    private int pressedThumbIndex = -1;
    private OnRangeSeekBarChangeListener<T> listener;

    public interface OnRangeSeekBarChangeListener<T extends Number> {
        /**
         * @param pressedThumbIndex 0: 左滑块, 1: 右滑块, -1: 无
         * @param type              MotionEvent的动作
         */
        void onRangeSeekBarValuesChanged(MusicRangeSeekBar<T> bar, int pressedThumbIndex, T minValue, T maxValue, int type);
    }

    public MusicRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 10 * getResources().getDisplayMetrics().density;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> l) {
        this.listener = l;
    }

    public void setNormalizedMinValue(double value) {
        // The min is clamped to [0, current max] and the max to [current min, 1], so pushing one
        // past the other pins it there. The order of calls matters: with 0.2..0.4, setting the min
        // to 0.6 first gives 0.4, so move the max first when shifting the range up.
        normalizedMinValue = Math.max(0d, Math.min(value, normalizedMaxValue));
        invalidate();
    }

    public void setNormalizedMaxValue(double value) {
        normalizedMaxValue = Math.max(normalizedMinValue, Math.min(1d, value));
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    private float toScreenX(double normalized) {
        // For example, with width 220 px and radius 10 the usable span is 200 px, so 0.5 maps to
        // 10 + 100 = 110.
        return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
    }

    private double toNormalized(float x) {
        double width = getWidth() - 2 * thumbRadius;
        // Before layout the width is 0, so the span is not positive and the result is 0 instead of
        // a division by zero.
        return width <= 0 ? 0d : Math.max(0d, Math.min(1d, (x - thumbRadius) / width));
    }

    @SuppressWarnings("unchecked")
    private void notifyChanged(int action) {
        if (listener != null) {
            // Values are boxed as Double and cast to T without a check, so a listener gets Double
            // values in 0..100.
            listener.onRangeSeekBarValuesChanged(this, pressedThumbIndex, (T) Double.valueOf(normalizedMinValue * ABSOLUTE_MAX),
                    (T) Double.valueOf(normalizedMaxValue * ABSOLUTE_MAX), action);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int action = event.getActionMasked();
        float x = event.getX();
        if (action == MotionEvent.ACTION_DOWN) {
            float minX = toScreenX(normalizedMinValue);
            float maxX = toScreenX(normalizedMaxValue);
            float dMin = Math.abs(x - minX);
            float dMax = Math.abs(x - maxX);
            // A touch farther than two radii from both thumbs is refused by returning false, so
            // the rest of that gesture is not delivered here.
            if (Math.min(dMin, dMax) > 2 * thumbRadius) {
                pressedThumbIndex = -1;
                return false;
            }
            // On a tie, as when both thumbs sit at 110, a touch at 105 takes the left thumb and
            // one at 110 or 115 takes the right, so either thumb can be dragged out of an overlap.
            pressedThumbIndex = dMin < dMax || (dMin == dMax && x < minX) ? 0 : 1;
            if (getParent() != null) {
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            setPressed(true);
        } else if (pressedThumbIndex == -1) {
            return false;
        } else if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            if (pressedThumbIndex == 0) {
                setNormalizedMinValue(toNormalized(x));
            } else {
                setNormalizedMaxValue(toNormalized(x));
            }
        }
        // Also runs for ACTION_DOWN and ACTION_CANCEL, which move no thumb, so the listener gets
        // the unchanged values with that action.
        notifyChanged(action);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            pressedThumbIndex = -1;
            setPressed(false);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        float minX = toScreenX(normalizedMinValue);
        float maxX = toScreenX(normalizedMaxValue);
        paint.setStrokeWidth(thumbRadius / 3);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(thumbRadius, cy, getWidth() - thumbRadius, cy, paint);
        paint.setColor(Color.parseColor("#f99e30"));
        canvas.drawLine(minX, cy, maxX, cy, paint);
        // For example, thumbs at 50 and 150 with progress 0.25 put the line at 75.
        float progressX = minX + progress * (maxX - minX);
        paint.setStrokeWidth(thumbRadius / 5);
        canvas.drawLine(progressX, cy - thumbRadius, progressX, cy + thumbRadius, paint);
        paint.setColor(Color.WHITE);
        // The pressed thumb is drawn 20% larger. Thumbs are drawn last so they cover the track and
        // the progress line.
        canvas.drawCircle(minX, cy, thumbRadius * (pressedThumbIndex == 0 ? 1.2f : 1f), paint);
        canvas.drawCircle(maxX, cy, thumbRadius * (pressedThumbIndex == 1 ? 1.2f : 1f), paint);
    }
}
