/*
 * Custom horizontal seek bar View that draws a track, a progress bar in the theme colour and a
 * bitmap thumb, and reports touch positions as values from 0 to max. The measured width drives the
 * mapping both ways: setProgress turns a value into thumbX through progressToX, while touch
 * handling clamps thumbX and converts it back through pixelToValue for the OnSeekListener. The
 * dragging flag is set by moves and cleared on release, and it stops setProgress from moving the
 * thumb while the user drags. Touches are ignored until setTouchable(true).
 */
package com.obsavel.videoeditor.tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.nex.screenrecorder.videorecorder.videoeditor.R;

import org.dradelor.videoeditor.database.MediaDatabase;

public class mSeekbar extends View {
    private Bitmap thumbBitmap;
    private Bitmap thumbPressedBitmap;
    /**
     * Thumb size in pixels, taken from the bitmap. The half sizes centre the bitmap vertically and
     * inset the track horizontally.
     */
    private final float thumbWidth;
    /**
     * The thumb's left edge in pixels, kept between 0 and width - thumbWidth while dragging.
     */
    float thumbX;
    /**
     * Equal to halfThumbWidth. It is used only to set the minimum usable width in pixelToValue.
     */
    private final float thumbOffset;
    private final float halfThumbWidth;
    private final float halfThumbHeight;
    private float max;
    private MediaDatabase mediaDatabase;
    private final Paint paint = new Paint();
    private int trackColor;
    private RectF trackRect;
    private RectF progressRect;
    private float trackThickness;
    /**
     * Stays 0 until onMeasure runs. Until then, progressToX yields 0 and pixelToValue returns 0.
     */
    private int width = 0;
    /**
     * True from the first ACTION_MOVE until ACTION_UP or ACTION_CANCEL.
     */
    private boolean dragging = false;
    private boolean singleBackground;

    /**
     * The last x reported to the listener. Moves of 0.1 px or less from it produce no callback.
     */
    private float lastX = 0;

    private boolean touchable;

    private OnSeekListener listener = null;

    private Handler handler;


    /**
     * Every value passed to these callbacks is in the same units as max.
     */
    public interface OnSeekListener {

        void onStopTracking(float value);

        void onStartTracking(float value);

        void onProgressChanged(float value);
    }

    public mSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The no-argument Handler binds to the looper of the thread that constructs the view.
        handler = new Handler();
        thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_editor_buttom);
        // Decoded from the same drawable as thumbBitmap, so the pressed and normal thumbs look
        // identical.
        thumbPressedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_editor_buttom);
        thumbWidth = thumbBitmap.getWidth();
        halfThumbWidth = this.thumbWidth * 0.5f;
        halfThumbHeight = thumbBitmap.getHeight() * 0.5f;
        thumbOffset = halfThumbWidth;
        trackColor = Color.parseColor("#515151");
        // Converts 1 dp to pixels. The track is drawn 2 * trackThickness tall, centred vertically.
        trackThickness = 1f * getResources().getDisplayMetrics().density;
        // At construction the height and width are still 0, so these rects are placeholders that
        // onMeasure replaces.
        trackRect = new RectF(0, (getHeight() >> 1) - trackThickness, width, (getHeight() >> 1) + trackThickness);
        progressRect = new RectF(0, (getHeight() >> 1) - trackThickness, width, (getHeight() >> 1) + trackThickness);
    }

    /**
     * @param CurrentX 播放位置（0~duration）
     */
    public void setCurrentX(float CurrentX) {
        if (CurrentX <= 0)
            return;
        // the computed position is not applied to the thumb
        progressToX(CurrentX);
    }

    /**
     * 设置当前所有片段的信息。
     */
    public void setList(MediaDatabase mediaDatabase) {
        this.mediaDatabase = mediaDatabase;
        invalidate();
    }

    private float pixelToValue(float f) {
        float totalWidth = (float) width;
        // A width no larger than one thumb width yields 0.
        if (totalWidth <= thumbOffset * 2) {
            return 0;
        }

        // The pixel position is taken as a fraction of the full width, clamped to [0, 1], then
        // scaled by max. For example, width 1000, max 60000 and f 250 give 15000.
        return (float) (max * Math.min(1.0, Math.max(0.0, f / totalWidth)));
    }

    public synchronized void setMax(float value) {
        max = value;
    }

    /**
     * A value of 0 or less puts the thumb at the left edge. invalidate runs even while dragging,
     * but thumbX is left alone then.
     */
    public void setProgress(float value) {
        if (!dragging) {
            // translate value to thumbX position
            Logger.info("mSeekbar", "setProgress value=" + value);
            if (value <= 0) {
                thumbX = 0;
            } else {
                thumbX = progressToX(value);
            }
        }
        invalidate();

    }

    private float progressToX(float value) {
        // Inverse of pixelToValue without clamping. For example, width 1000, max 60000 and value
        // 15000 give 250. setMax needs a positive value first, because with max 0 the float
        // division gives Infinity or NaN.
        return width * value / max;
    }

    /**
     * 绘制滑块
     *
     * @param left     滑块的left位置（跟随手指移动）
     * @param pressed  滑块当前是否被按下
     * @param canvas   画布
     */
    private void drawThumb(float left, boolean pressed, Canvas canvas) {
        // Keeps the thumb bitmap inside the view's right edge.
        if (left >= width - thumbWidth) {
            left = width - thumbWidth;
        }
        // The progress bar runs from the track's start to the thumb's centre.
        progressRect.right = halfThumbWidth + left;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.theme_color));
        canvas.drawRect(progressRect, paint);
        Bitmap thumb = pressed ? thumbPressedBitmap : thumbBitmap;
        // The thumb bitmap is centred vertically on the view.
        canvas.drawBitmap(thumb, left, getHeight() * 0.5f - halfThumbHeight, paint);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(trackColor);
        canvas.drawRect(trackRect, paint);
        if (singleBackground) {
        } else {
        }
        // Always drawn in the unpressed state, even during a drag.
        drawThumb(thumbX, false, canvas);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Recomputed on every measure pass. The track is inset by half a thumb on each side so
        // that it spans from the leftmost to the rightmost thumb centre, and the progress rect
        // starts with zero length.
        width = getMeasuredWidth();
        trackRect = new RectF(halfThumbWidth, (getMeasuredHeight() >> 1) - trackThickness, width - halfThumbWidth, (getMeasuredHeight() >> 1) + trackThickness);
        progressRect = new RectF(halfThumbWidth, (getMeasuredHeight() >> 1) - trackThickness, halfThumbWidth, (getMeasuredHeight() >> 1) + trackThickness);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning false leaves the event unconsumed, so this view receives no further events of
        // that gesture.
        if (!touchable) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // On touch down, the thumb jumps to the touch point without clamping. Only moves
                // clamp it.
                thumbX = event.getX();
                if (listener != null) {
                    listener.onStartTracking(pixelToValue(thumbX));
                }
                invalidate();
                lastX = thumbX;
                break;
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                // Clamps the left edge to [0, width - thumbWidth].
                if (event.getX() < 0) {
                    thumbX = 0;
                } else if (event.getX() > width - thumbWidth) {
                    thumbX = width - thumbWidth;
                } else {
                    thumbX = event.getX();
                }
                invalidate();
                if (Math.abs(lastX - thumbX) > 0.1f && listener != null) {
                    if (listener != null) {
                        Logger.info("mSeekbar", "mSeekbar gap1:" + (width - thumbWidth) + " screen_value:" + thumbX);
                        // At the right clamp, the reported value uses width - 1 instead of thumbX,
                        // so the end reports nearly max. For example, width 1000, thumbWidth 40
                        // and max 60000 give 59940 instead of 57600.
                        if (thumbX == (width - thumbWidth)) {
                            listener.onProgressChanged(pixelToValue(width - 1));
                        } else {
                            listener.onProgressChanged(pixelToValue(thumbX));
                        }
                    }
                    lastX = thumbX;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    Logger.info("mSeekbar", "mSeekbar gap2:" + (width - thumbWidth) + " screen_value:" + thumbX);
                    if (thumbX == (width - thumbWidth)) {
                        listener.onStopTracking(pixelToValue(width - 1));
                    } else {
                        listener.onStopTracking(pixelToValue(thumbX));
                    }
                }
                // Cleared only after onStopTracking, so setProgress calls made from inside the
                // listener still leave the thumb where the user released it.
                dragging = false;
                invalidate();
                break;
        }

        return true;
    }

    /**
     * touchable defaults to false, so touches are ignored until this is called with true.
     */
    public void setTouchable(boolean isTouchable) {
        touchable = isTouchable;

    }

    public void setmOnSeekBarChangeListener(OnSeekListener listener) {
        this.listener = listener;
    }

    public void setSingleBackGround(boolean singleBackground) {
        this.singleBackground = singleBackground;
        if (!this.singleBackground) {
            // Passing false writes to mediaDatabase, so setList must already have been called.
            mediaDatabase.isExecution = true;
        }
        // The redraw is posted to the handler, so it runs later on that handler's thread rather
        // than inside this call.
        handler.post(new Runnable() {

            @Override
            public void run() {
                postInvalidate();
            }
        });
    }
}
