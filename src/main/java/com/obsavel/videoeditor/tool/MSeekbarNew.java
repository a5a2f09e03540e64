/*
 * Horizontal seek bar that draws a rounded grey track, a colored progress fill and a thumb bitmap,
 * and reports touches as values in 0..maxValue through SeekBarChangeListener. The thumb position
 * is kept in screen pixels as screenValue: setProgress maps a value to pixels with toScreenX and
 * toProgress maps pixels back, both scaling by viewWidth and the maximum from setMax. Touches are
 * ignored until setTouchable(true), and setProgress leaves the thumb alone while a drag is in
 * progress.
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

import com.obsavel.videoeditor.util.DeviceUtil;

import org.dradelor.videoeditor.database.MediaDatabase;

public class MSeekbarNew extends View {
    private final Paint paint = new Paint();

    private MediaDatabase mediaDatabase;
    private Bitmap thumb =
            BitmapFactory.decodeResource(getResources(), R.mipmap.new1_editor_thumb);
    private Bitmap thumbPressed =
            BitmapFactory.decodeResource(getResources(), R.mipmap.new1_editor_thumb);

    /**
     * Thumb sizes come from the default bitmap at construction; useYellowTheme swaps the bitmaps
     * without changing these sizes.
     */
    private final float thumbWidth = thumb.getWidth();
    private final float halfThumbWidth = thumbWidth * 0.5f;
    private final float halfThumbHeight = thumb.getHeight() * 0.5f;


    private final float thumbRadius = halfThumbWidth;
    private float maxValue;

    private int trackColor = Color.parseColor("#3e3e3e");

    float screenValue;
    int cornerRadius = 6;

    /**
     * Half the bar thickness: 3.7 dp in pixels.
     */
    private float barHalfHeight = getResources().getDisplayMetrics().density * 3.7f; //粗细
    private boolean dragging = false;
    private boolean singleBackground;
    private boolean touchable;

    private SeekBarChangeListener seekListener = null;

    private int viewWidth = 0;
    /**
     * getHeight() is 0 while fields initialize, so these rects are placeholders until onMeasure
     * replaces both.
     */
    private RectF trackRect = new RectF(0, (getHeight() >> 1) - barHalfHeight, viewWidth, (getHeight() >> 1) + barHalfHeight);
    private RectF progressRect = new RectF(0, (getHeight() >> 1) - barHalfHeight, viewWidth, (getHeight() >> 1) + barHalfHeight);
    int progressColor = getResources().getColor(R.color.new1_theme_color);
    private float lastX = 0;

    private Handler handler = new Handler();

    /**
     * Switches the thumb bitmaps and fill color used by later draws.
     */
    public void useYellowTheme(){
        thumb =
                BitmapFactory.decodeResource(getResources(), R.mipmap.new1_editor_thumb_yellow);
        thumbPressed =
                BitmapFactory.decodeResource(getResources(), R.mipmap.new1_editor_thumb_yellow);
        progressColor = getResources().getColor(R.color.new1_main_color);
    }

    public MSeekbarNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        cornerRadius = DeviceUtil.dipToPx(context, 6.0f);
    }

    /**
     * Maps a value to pixels: with viewWidth 1000 and maxValue 60000, 15000 becomes 250.
     */
    private float toScreenX(float progress) {
        return progress * viewWidth / maxValue;
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setStyle(Paint.Style.FILL);

        paint.setColor(trackColor);
        canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, paint);

        drawThumb(screenValue, false, canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        // The track reaches half a thumb past each side so the thumb can sit over its ends; the
        // fill starts at 0 and drawThumb sets its right edge on every draw.
        trackRect = new RectF(-halfThumbWidth, (getMeasuredHeight() >> 1) - barHalfHeight, viewWidth + halfThumbWidth, (getMeasuredHeight() >> 1) + barHalfHeight);
        progressRect = new RectF(0, (getMeasuredHeight() >> 1) - barHalfHeight, halfThumbWidth, (getMeasuredHeight() >> 1) + barHalfHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while not touchable lets the event go on to other handlers.
        if (!touchable) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press jumps the thumb straight to the finger before any drag.
                screenValue = event.getX();
                if (seekListener != null)
                seekListener.onStartTracking(toProgress(screenValue));

                invalidate();
                lastX = screenValue;
                break;
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                // The thumb is clamped between 0 and viewWidth + halfThumbWidth.
                if (event.getX() < 0) {
                    screenValue = 0;
                } else if (event.getX() > viewWidth + halfThumbWidth) {
                    screenValue = viewWidth + halfThumbWidth;
                } else {
                    screenValue = event.getX();
                }
                invalidate();
                // The listener is called only when the thumb moved more than 0.1 px since the last
                // report.
                if (Math.abs(lastX - screenValue) > 0.1f) {
                    if (seekListener != null) {
                        if (seekListener != null) {

                            Logger.info("mSeekbar","mSeekbar gap1:" + (viewWidth - thumbWidth)
                                    + " screen_value:" + screenValue );
                            // At the far clamp the value is taken at viewWidth - 1, just under the
                            // maximum: with viewWidth 1000 and maxValue 60000 it reports 59940.
                            if (screenValue == viewWidth + halfThumbWidth) {
                                seekListener.onProgressChanged(
                                        toProgress(viewWidth - 1));
                            } else {
                                seekListener.onProgressChanged(
                                        toProgress(screenValue));
                            }

                        }

                        lastX = screenValue;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (seekListener != null) {

                    Logger.info("mSeekbar","mSeekbar gap2:" + (viewWidth - thumbWidth)
                            + " screen_value:" + screenValue );
                    // Same end-clamp rule as during the drag, so a release at the right edge stops
                    // just under the maximum.
                    if ( screenValue == viewWidth + halfThumbWidth) {
                        seekListener.onStopTracking(
                                toProgress(viewWidth - 1));
                    } else {
                        seekListener.onStopTracking(
                                toProgress(screenValue));
                    }
                }

                // Clearing dragging lets setProgress move the thumb again.
                dragging = false;
                invalidate();
                break;
        }
        return true;
    }

    public void setCurrentX(float currentX) {
        if (currentX <= 0) {
            return;
        }
        float progress = toScreenX(currentX);
    }

    public void setList(MediaDatabase Msc) {
        this.mediaDatabase = Msc;
        invalidate();
    }

    public synchronized void setMax(float max) {
        this.maxValue = max;
    }

    /**
     * Ignored while the user drags, so outside updates do not fight the finger; values at or below
     * 0 put the thumb at 0.
     */
    public void setProgress(float value) {
        if (!dragging) {
            Logger.info("mSeekbar","setProgress value=" + value);
            if (value <= 0) {
                screenValue = 0;
            } else {
                screenValue = toScreenX(value);
            }
        }
        invalidate();

    }

    /**
     * Passing false writes isExecution on the media database, so setList must have been called
     * first; the redraw is posted through a Handler bound to the thread that created the view.
     */
    public void setSingleBackGround(boolean isSingleBackGround) {
        this.singleBackground = isSingleBackGround;
        if (!this.singleBackground) {
            mediaDatabase.isExecution = true;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                postInvalidate();
            }
        });
    }


    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }


    public void setmOnSeekBarChangeListener(SeekBarChangeListener mOnSeekBarChangeListener) {
        this.seekListener = mOnSeekBarChangeListener;
    }

    /**
     * Converts pixels to a value clamped to 0..maxValue: with viewWidth 1000 and maxValue 60000, x
     * 250 gives 15000 and x 1200 gives 60000. Returns 0 when the view is no wider than the thumb.
     */
    private float toProgress(float screenValue) {
        if (viewWidth <= thumbRadius * 2) {
            return 0;
        }
        double pos = screenValue / viewWidth;
        double val = Math.min(1.0, Math.max(0.0, pos));
        return (float) ((val * maxValue));
    }

    private void drawThumb(float screen_value, boolean pressed, Canvas canvas) {
        // The fill and thumb center sit 8 dp right of screenValue; if that shift reaches the
        // track's right end, the center is pulled back to viewWidth minus 8 dp so the thumb stays
        // on the bar.
        float s_value = screen_value + DeviceUtil.dipToPx(getContext(), 8.0f);
        int margin = DeviceUtil.dipToPx(getContext(), 8.0f);
        if (margin + s_value >= viewWidth + halfThumbWidth) {
            s_value = viewWidth - margin;
        }
        progressRect.right = s_value;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(progressColor);
        canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, paint);
        canvas.drawBitmap(pressed ? thumbPressed : thumb, s_value - halfThumbWidth,
                getHeight() * 0.5f - halfThumbHeight, paint);
    }

    /**
     * Every value passed here comes from toProgress and lies in 0..maxValue.
     */
    public interface SeekBarChangeListener {
        void onProgressChanged(
                float value);


        void onStartTracking(float value);


        void onStopTracking(float value);

    }
}
