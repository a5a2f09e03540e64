/*
 * A custom View that draws a strip of ten video thumbnails with two draggable trim handles. When
 * trimming is off, it draws a playhead marker between the handles instead. Handle positions are
 * kept as pixel x values. getMinValue and getMaxValue turn them into fractions of the track, and
 * these fractions are sent to a SeekBarListener on each touch step. Geometry is fixed once, on the
 * first window focus after layout. Thumbnails are filled in this order: setSource, then
 * setupFrames, which decodes one placeholder frame and starts three worker thread chains. The
 * chains share a counter to claim slots and post message 10 to the caller's Handler after each
 * slot they fill.
 */
package com.obsavel.videoeditor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.bitmap.BitmapRotator;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.util.ThumbnailHelper;

import java.util.ArrayList;
import java.util.List;

import org.dradelor.videoeditor.database.MediaClip;

public class TrimSeekBar extends View {

    /**
     * Identifies the handle a touch grabbed; a null pressedSide means no handle is held.
     */
    private enum HandleSide {
        LEFT, RIGHT
    }

    public interface SeekBarListener {
        public void onProgressChanged(TrimSeekBar seekBar, float progress);

        /**
         * handleIndex is 0 for the left handle, 1 for the right and -1 when none is held;
         * ACTION_UP and ACTION_CANCEL always report -1.
         */
        public void onRangeChanged(TrimSeekBar sender, float minValue, float maxValue, int handleIndex, MotionEvent touchEvent);

        /**
         * Called on ACTION_UP or ACTION_CANCEL only when trim mode is off, which ends a playhead
         * scrub.
         */
        public void onTrimFinished(TrimSeekBar sender);
    }

    /**
     * Static, so the value computed by the most recent initialize call is shared by every
     * instance; it is the y of the track's top edge.
     */
    private static float trackTop;

    private final Paint trackPaint = new Paint();
    private Bitmap leftBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_timeline_left);
    private Bitmap leftPressedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_timeline_leftpress);
    private Bitmap rightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_timeline_right);
    private Bitmap rightPressedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_timeline_rightpress);
    private DisplayMetrics displayMetrics;
    private int bgColor = Color.WHITE;
    private int trimColor = Color.WHITE;
    private final Bitmap axisBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_conf_music_axis);
    private final Bitmap triangleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_editor_triangle);
    private RectF leftRect = new RectF();
    private float triangleWidthDp = 3.0f;
    private float triangleSizeDp = 8.5f;
    private RectF triangleRect = new RectF();
    private float triangleHeightDp = 7.0f;
    private float viewWidth;
    /**
     * Sets the drawn handle width and the touch slop in hitTestHandle; initialize replaces it with
     * 36 when the version code is 1.
     */
    private float handleWidth = leftBitmap.getWidth() / 2.679f;
    private float handleHalfWidth = handleWidth * 0.5f;
    /**
     * Margin at each end of the track; leftLimit equals it, and getMinValue and getMaxValue
     * subtract it before dividing.
     */
    private float padding = handleHalfWidth;
    private float trackBottom;
    /**
     * View-pixel positions of the handles; drags keep left within leftLimit, right within
     * rightLimit, and left at least 0.1 px below right.
     */
    private float leftHandleX, rightHandleX;
    /**
     * Fraction from the left handle to the right handle where the playhead sits; touch moves keep
     * it in [0, 1).
     */
    private float progress = 0;
    private float leftLimit = 0;
    private float rightLimit = 0;
    private int activeHandleIndex = -1;
    private HandleSide pressedSide = null;

    private boolean trimMode = true;
    private MediaMetadataRetriever metadataRetriever = null;
    private String filePath = null;
    private MediaClip currentClip = null;
    private int durationSeconds = 0;
    /**
     * One tenth of the clip length in milliseconds; a 30 second clip gives 3000.
     */
    private int frameIntervalMs = 0;
    /**
     * Ten slots drawn side by side; setupFrames fills every slot with the same first frame before
     * the worker threads replace them.
     */
    private List<Bitmap> thumbnails = null;
    private Bitmap firstThumbnail = null;
    private int thumbWidth = 0;
    private int thumbHeight = 0;
    private float lastTouchX;
    private SeekBarListener seekBarListener;
    /**
     * Shared slot counter for the three worker chains; decodeFirstFrame resets it to 0.
     */
    private int frameCounter = 0;
    /**
     * Each worker chain sets its own flag once it claims an index of 10 or more; the chain that
     * sees the other two set releases the retriever.
     */
    private boolean extractorBFinished = false;
    private boolean extractorCFinished = false;
    private boolean extractorAFinished = false;
    private Handler updateHandler;

    /**
     * defStyle is not passed on to View.
     */
    public TrimSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        initialize(context);
    }

    public TrimSeekBar(Context context, AttributeSet t) {
        super(context, t);
        initialize(context);
    }

    public TrimSeekBar(Context context) {
        super(context);
        initialize(context);
    }

    /**
     * Synchronized, so concurrent worker threads each get a distinct value. After a reset the
     * first call returns 1, so slot 0 keeps the placeholder frame.
     */
    public synchronized int getBitmapIndex() {
        frameCounter++;
        return frameCounter;
    }

    /**
     * Maps rightHandleX onto the track width minus padding at both ends. With viewWidth 1000,
     * padding 20 and rightHandleX 980, this gives 960 / 960 = 1.0.
     */
    public float getMaxValue() {
        final float occupiedWidth = viewWidth - padding * 2;
        return (rightHandleX - padding) / occupiedWidth;
    }

    /**
     * Same mapping for the left handle; leftHandleX 212 with the numbers above gives 192 / 960 =
     * 0.2.
     */
    public float getMinValue() {
        final float occupiedWidth = viewWidth - padding * 2;
        return (leftHandleX - padding) / occupiedWidth;
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Clears the canvas, then fills it with an opaque dark gray.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawARGB(255, 33, 33, 33);
        // Until onWindowFocusChanged has measured the view, only the background is drawn.
        if (viewWidth == 0) {
            return;
        }
        trackPaint.setColor(getResources().getColor(R.color.theme_bg_color));

        // thumbWidth is a tenth of the span from leftLimit to rightLimit, so the ten tiles cover
        // the track from leftLimit onward. Null slots are skipped.
        if (thumbnails != null) {
            for (int i = 0; i < thumbnails.size(); i++) {
                Bitmap b = thumbnails.get(i);
                if (b != null) {
                    canvas.drawBitmap(b, leftLimit + thumbWidth * i, trackTop + 0, null);
                }
            }

        }
        // The areas outside the selection are shaded with bgColor over the thumbnails.
        trackPaint.setColor(bgColor);

        final float leftX = leftHandleX + handleWidth / 4 * 0;
        // rightX is never less than leftX, so the right shaded rectangle never starts inside the
        // left one.
        final float rightX = Math.max(leftX, rightHandleX - handleWidth / 4 * 0);
        canvas.drawRect(leftLimit, trackTop + 0, leftX, trackBottom, trackPaint);
        canvas.drawRect(rightX, trackTop + 0, rightLimit, trackBottom, trackPaint);

        // The playhead shows only when trim mode is off and no handle is held. Its x is
        // leftHandleX + (rightHandleX - leftHandleX) * progress; with handles at 100 and 500 and
        // progress 0.25, that is 200.
        if (pressedSide == null && !trimMode) {
            float axisX = leftHandleX + (rightHandleX - leftHandleX) * progress;
            leftRect.left = axisX;
            leftRect.right = axisX + triangleWidthDp * displayMetrics.density;
            canvas.drawBitmap(axisBitmap, null, leftRect, null);

            // Centers the triangle on the middle of the axis line, which is axisX plus half the
            // line width.
            triangleRect.left = axisX - triangleSizeDp * displayMetrics.density / 2 + triangleWidthDp * displayMetrics.density / 2;
            triangleRect.right = axisX + triangleSizeDp * displayMetrics.density / 2 + triangleWidthDp * displayMetrics.density / 2;

            canvas.drawBitmap(triangleBitmap, null, triangleRect, null);
        }

        // Trim mode draws thin lines along the top and bottom of the selection, then both handles,
        // each shifted outward by a third of half the handle width.
        if (trimMode) {
            trackPaint.setColor(trimColor);

            float lineWidth = 1.5f;
            canvas.drawRect(leftX, trackTop - lineWidth / 3, rightX, trackTop + 0 + lineWidth, trackPaint);
            canvas.drawRect(leftX, trackBottom - lineWidth / 3, rightX, trackBottom + lineWidth, trackPaint);

            // Whichever handle is drawn second lands on top. When the left handle is in the
            // leftmost sixth of the view, the right handle is drawn last; otherwise the left one
            // is. This matches the order hitTestHandle checks them in. The held handle uses its
            // pressed bitmap.
            if (leftHandleX <= viewWidth / 6) {
                if (pressedSide == HandleSide.LEFT) {
                    drawHandle(leftHandleX - handleHalfWidth / 3, true, canvas, HandleSide.LEFT);
                    drawHandle(rightHandleX + handleHalfWidth / 3, false, canvas, HandleSide.RIGHT);
                } else if (pressedSide == HandleSide.RIGHT) {
                    drawHandle(leftHandleX - handleHalfWidth / 3, false, canvas, HandleSide.LEFT);
                    drawHandle(rightHandleX + handleHalfWidth / 3, true, canvas, HandleSide.RIGHT);
                } else {
                    drawHandle(leftHandleX - handleHalfWidth / 3, false, canvas, HandleSide.LEFT);
                    drawHandle(rightHandleX + handleHalfWidth / 3, false, canvas, HandleSide.RIGHT);
                }
            } else {
                if (pressedSide == HandleSide.LEFT) {
                    drawHandle(rightHandleX + handleHalfWidth / 3, false, canvas, HandleSide.RIGHT);
                    drawHandle(leftHandleX - handleHalfWidth / 3, true, canvas, HandleSide.LEFT);
                } else if (pressedSide == HandleSide.RIGHT) {
                    drawHandle(rightHandleX + handleHalfWidth / 3, true, canvas, HandleSide.RIGHT);
                    drawHandle(leftHandleX - handleHalfWidth / 3, false, canvas, HandleSide.LEFT);
                } else {
                    drawHandle(rightHandleX + handleHalfWidth / 3, false, canvas, HandleSide.RIGHT);
                    drawHandle(leftHandleX - handleHalfWidth / 3, false, canvas, HandleSide.LEFT);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Expects the Bundle built by onSaveInstanceState; only the two pixel positions are
        // restored, not progress or the clip.
        Bundle b = (Bundle) state;
        super.onRestoreInstanceState(b.getParcelable("SUPER"));
        leftHandleX = b.getFloat("MIN");
        rightHandleX = b.getFloat("MAX");
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle b = new Bundle();
        b.putParcelable("SUPER", super.onSaveInstanceState());
        b.putFloat("MIN", leftHandleX);
        b.putFloat("MAX", rightHandleX);
        return b;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a parent from taking over the drag; it is allowed again on ACTION_UP or
                // ACTION_CANCEL.
                getParent().requestDisallowInterceptTouchEvent(true);

                lastTouchX = event.getX();
                // Returns null whenever trim mode is off, so outside trim mode no handle is ever
                // held.
                pressedSide = hitTestHandle(event.getX());
                if (HandleSide.LEFT == pressedSide) {
                    progress = 0;
                    activeHandleIndex = 0;
                    // Runs the same clamps as ACTION_MOVE, so a pressed handle is pulled back
                    // inside its limit and off the other handle at once.
                    if (leftHandleX < leftLimit) {
                        leftHandleX = leftLimit;
                    }
                    if (leftHandleX >= rightHandleX) {
                        leftHandleX = rightHandleX - 0.1f;
                    }
                } else if (HandleSide.RIGHT == pressedSide) {
                    progress = 0;
                    activeHandleIndex = 1;
                    if (rightHandleX > rightLimit) {
                        rightHandleX = rightLimit;
                    }
                    if (rightHandleX <= leftHandleX) {
                        rightHandleX = leftHandleX + 0.1f;
                    }
                } else {
                    activeHandleIndex = -1;
                }

                invalidate();
                // Reported even when the touch missed both handles, with index -1.
                if (seekBarListener != null && trimMode) {
                    seekBarListener.onRangeChanged(this, getMinValue(), getMaxValue(), activeHandleIndex, event);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (pressedSide != null) {
                    float currentX = event.getX();
                    float distance = currentX - lastTouchX;
                    // Moves under 0.1 px are absorbed but still update lastTouchX, so they do not
                    // build up into a jump later.
                    if (Math.abs(distance) < 0.1f) {
                        lastTouchX = currentX;
                        return true;
                    }
                    progress = 0;
                    if (HandleSide.LEFT == pressedSide) {
                        // The handle moves by the finger's change in x rather than jumping to it,
                        // so the offset inside the slop zone stays the same during the drag.
                        leftHandleX = leftHandleX + distance;
                        if (leftHandleX < leftLimit) {
                            leftHandleX = leftLimit;
                        }
                        if (leftHandleX >= rightHandleX) {
                            leftHandleX = rightHandleX - 0.1f;
                        }
                    } else if (HandleSide.RIGHT == pressedSide) {
                        rightHandleX = rightHandleX + distance;
                        if (rightHandleX > rightLimit) {
                            rightHandleX = rightLimit;
                        }
                        if (rightHandleX <= leftHandleX) {
                            rightHandleX = leftHandleX + 0.1f;
                        }
                    }

                    invalidate();
                    lastTouchX = currentX;

                    if (seekBarListener != null && trimMode) {
                        seekBarListener.onRangeChanged(this, getMinValue(), getMaxValue(), activeHandleIndex, event);
                    }
                }

                // Outside trim mode, a move sets progress only between the handles; touches left
                // of the left handle or at or beyond the right one are ignored. With handles at
                // 100 and 500, x = 300 gives 0.5.
                if (!trimMode) {
                    float moveX = event.getX();
                    if (moveX < leftHandleX) {
                        return true;
                    }
                    if (moveX >= rightHandleX) {
                        return true;
                    }
                    progress = (moveX - leftHandleX) / (rightHandleX - leftHandleX);
                    invalidate();
                    if (seekBarListener != null) {
                        seekBarListener.onProgressChanged(this, progress);
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clears the drag state before notifying, so the final onRangeChanged carries
                // index -1.
                lastTouchX = 0;
                pressedSide = null;
                activeHandleIndex = -1;
                invalidate();

                if (seekBarListener != null && trimMode) {
                    seekBarListener.onRangeChanged(this, getMinValue(), getMaxValue(), activeHandleIndex, event);
                }
                if (!trimMode && seekBarListener != null) {
                    seekBarListener.onTrimFinished(this);
                }
                getParent().requestDisallowInterceptTouchEvent(false);

                break;
        }
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Runs only once: the first time focus is gained while viewWidth is still 0.
        if (viewWidth == 0 && hasWindowFocus) {
            viewWidth = getWidth();
            float bottom = getHeight();
            // The track runs from trackTop, set in initialize, to 5 dp above the bottom of the
            // view.
            trackBottom = bottom - 5 * displayMetrics.density;
            float triangleTop = trackBottom;
            float triangleBottom = trackTop;
            leftLimit = padding;
            // Uses the screen width, not the view width. With a 1080 px screen, density 2 and
            // padding 20, this gives 1080 - 20 - 60 = 1000.
            rightLimit = displayMetrics.widthPixels - leftLimit - 15 * displayMetrics.density * 2;

            // The axis line starts just left of leftLimit and spans the track; the triangle sits
            // above it, from y 0 to triangleHeightDp.
            float trianleLeft = 0 + leftLimit - (triangleWidthDp) * displayMetrics.density;
            leftRect = new RectF(trianleLeft, triangleBottom, trianleLeft + triangleWidthDp * displayMetrics.density,
                    triangleTop);
            triangleRect = new RectF(trianleLeft - triangleSizeDp * displayMetrics.density / 2 + triangleWidthDp
                    * displayMetrics.density / 2, 0, trianleLeft + triangleWidthDp * displayMetrics.density / 2
                    + triangleSizeDp * displayMetrics.density / 2, triangleHeightDp * displayMetrics.density);

            // Without a clip, positions restored from saved state are kept, and only zero values
            // are set to the limits.
            if (clip == null) {
                if (leftHandleX == 0) {
                    leftHandleX = leftLimit;
                }

                if (rightHandleX == 0) {
                    rightHandleX = rightLimit;
                }
            } else {
                if (clip.startTime == 0) {
                    leftHandleX = leftLimit;
                } else {
                    // Inverse of getMinValue: startTime / duration scaled to the track width and
                    // offset by leftLimit. startTime 2000 of 10000 with width 1000 and padding 20
                    // gives 20 + 960 * 0.2 = 212.
                    leftHandleX = leftLimit + (viewWidth - padding * 2) * ((clip.startTime * 1.0f) / clip.duration);
                }

                if (clip.endTime == 0) {
                    rightHandleX = rightLimit;
                } else {
                    rightHandleX = leftLimit + (viewWidth - padding * 2) * ((clip.endTime * 1.0f) / clip.duration);
                }
            }
            // A tenth of the span between the limits, so ten thumbnails tile it; the height is the
            // track height minus 1.
            thumbWidth = (int) ((rightLimit - leftLimit) / 10);
            thumbHeight = (int) (trackBottom - trackTop - 1);
            Logger.error("test", "=1==momentWidth=" + thumbWidth + "===momentHeight=" + thumbHeight);

        }
    }

    /**
     * Set by setMinMaxValue and read by onWindowFocusChanged when geometry becomes available.
     */
    private MediaClip clip;

    /**
     * A null clip is ignored. A startTime or endTime of 0 puts that handle at its limit. Before
     * the view is measured, only the clip is stored, and handles are placed later in
     * onWindowFocusChanged.
     */
    public void setMinMaxValue(MediaClip clip) {
        if (clip == null) {
            return;
        }
        this.clip = clip;

        if (viewWidth != 0) {
            if (this.clip.startTime == 0) {
                leftHandleX = leftLimit;
            } else {
                leftHandleX = leftLimit + (viewWidth - padding * 2) * ((this.clip.startTime * 1.0f) / this.clip.duration);
            }

            if (this.clip.endTime == 0) {
                rightHandleX = rightLimit;
            } else {
                rightHandleX = leftLimit + (viewWidth - padding * 2) * ((this.clip.endTime * 1.0f) / this.clip.duration);
            }
            invalidate();
        }
    }

    // 百分比
    public void setProgress(float value) {
        // Does not notify the listener, so setting progress from code does not start a callback
        // loop.
        progress = value;
        invalidate();
    }

    public void setSeekBarListener(SeekBarListener listener) {
        seekBarListener = listener;
    }


    public void setTriming(boolean trimming) {
        // Switching modes changes both drawing and touch handling: off means playhead scrubbing,
        // on means handle dragging.
        trimMode = trimming;
        invalidate();
    }

    /**
     * Each run claims the next slot index from the shared counter and fetches the frame at
     * frameIntervalMs * index plus half an interval, for example 3000 * 2 + 1500 = 7500 for index
     * 2. After filling the slot it starts a new thread for the next index. A null frame, a frame
     * no larger than the thumbnail, or an exception ends the chain without setting its finished
     * flag.
     */
    private void loadFramesFirst() {
        new Thread(new Runnable() {
            public void run() {
                int index = getBitmapIndex();
                if (index < 10) {
                    Bitmap frame = null;
                    try {
                        frame = metadataRetriever.getFrameAtTime((long) (frameIntervalMs * index + frameIntervalMs * 0.5));

                        // Applies the clip's recorded rotation first, then any user rotation.
                        if (frame != null && currentClip.isFFRotation && currentClip.video_rotate != 0) {
                            frame = BitmapRotator.rotateBitmap(currentClip.video_rotate, frame, true);
                        }

                        if (frame != null && currentClip.lastRotation != 0) {
                            frame = BitmapRotator.rotateBitmap(currentClip.lastRotation, frame, true);
                        }

                        if (frame != null) {
                            int frameWidth = frame.getWidth();
                            int frameHeight = frame.getHeight();
                            // Scales by the larger ratio so the frame covers the thumbnail, then
                            // crops from the center. A 1920x1080 frame with a 100x60 thumbnail
                            // scales by 60/1080 to about 107x60, and the crop starts at x = 3.
                            if (thumbWidth < frameWidth || thumbHeight < frameHeight) {
                                float ratio = (float) Math.max((float) thumbHeight / frameHeight, (float) thumbWidth / frameWidth);
                                Matrix matrix = new Matrix();
                                matrix.postScale(ratio, ratio);
                                Bitmap temNewBitmap = Bitmap.createBitmap(frame, 0, 0, frameWidth, frameHeight, matrix,
                                        true);
                                frame.recycle();
                                frame = temNewBitmap;
                                int frameWidthAfter = frame.getWidth();
                                int frameHeightAfter = frame.getHeight();
                                int x = 0;
                                int y = 0;
                                if (frameWidthAfter != thumbWidth) {
                                    x = (frameWidthAfter - thumbWidth) / 2;
                                } else {
                                    y = (frameHeightAfter - thumbHeight) / 2;
                                }
                                Bitmap bitmapClip = Bitmap.createBitmap(frame, x, y, thumbWidth, thumbHeight);
                                // createBitmap can return its source unchanged when the crop
                                // covers all of it, so the scaled bitmap is recycled only when it
                                // is a separate object.
                                if (bitmapClip != temNewBitmap) {
                                    temNewBitmap.recycle();
                                }
                                // Replaces the placeholder in the slot; the message tells the
                                // handler given to setupFrames that a slot has changed.
                                thumbnails.set(index, bitmapClip);
                                updateHandler.sendEmptyMessage(10);
                                loadFramesFirst();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // This chain is done. The retriever is released and cleared only when the
                    // other two chains have also finished.
                    extractorAFinished = true;
                    if (metadataRetriever != null && extractorBFinished && extractorCFinished) {
                        try {
                            metadataRetriever.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        metadataRetriever = null;
                    }
                }
            }
        }).start();
    }

    /**
     * Identical to loadFramesFirst except that it sets and checks extractorBFinished as its own
     * flag.
     */
    private void loadFramesSecond() {
        new Thread(new Runnable() {
            public void run() {
                int index = getBitmapIndex();
                if (index < 10) {
                    Bitmap frame = null;
                    try {
                        frame = metadataRetriever.getFrameAtTime((long) (frameIntervalMs * index + frameIntervalMs * 0.5));

                        if (frame != null && currentClip.isFFRotation && currentClip.video_rotate != 0) {
                            frame = BitmapRotator.rotateBitmap(currentClip.video_rotate, frame, true);
                        }

                        if (frame != null && currentClip.lastRotation != 0) {
                            frame = BitmapRotator.rotateBitmap(currentClip.lastRotation, frame, true);
                        }

                        if (frame != null) {
                            int frameWidth = frame.getWidth();
                            int frameHeight = frame.getHeight();
                            if (thumbWidth < frameWidth || thumbHeight < frameHeight) {
                                float ratio = (float) Math.max((float) thumbHeight / frameHeight, (float) thumbWidth / frameWidth);
                                Matrix matrix = new Matrix();
                                matrix.postScale(ratio, ratio);
                                Bitmap temNewBitmap = Bitmap.createBitmap(frame, 0, 0, frameWidth, frameHeight, matrix,
                                        true);
                                frame.recycle();
                                frame = temNewBitmap;
                                int frameWidthAfter = frame.getWidth();
                                int frameHeightAfter = frame.getHeight();
                                int x = 0;
                                int y = 0;
                                if (frameWidthAfter != thumbWidth) {
                                    x = (frameWidthAfter - thumbWidth) / 2;
                                } else {
                                    y = (frameHeightAfter - thumbHeight) / 2;
                                }
                                Bitmap bitmapClip = Bitmap.createBitmap(frame, x, y, thumbWidth, thumbHeight);
                                if (bitmapClip != temNewBitmap) {
                                    temNewBitmap.recycle();
                                }
                                thumbnails.set(index, bitmapClip);
                                updateHandler.sendEmptyMessage(10);
                                loadFramesSecond();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    extractorBFinished = true;
                    if (metadataRetriever != null && extractorCFinished && extractorAFinished) {
                        try {
                            metadataRetriever.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        metadataRetriever = null;
                    }
                }
            }
        }).start();
    }

    /**
     * Identical to loadFramesFirst except that it sets and checks extractorCFinished as its own
     * flag.
     */
    private void loadFramesThird() {
        new Thread(new Runnable() {
            public void run() {
                int index = getBitmapIndex();
                if (index < 10) {
                    Bitmap frame = null;
                    try {
                        frame = metadataRetriever.getFrameAtTime((long) (frameIntervalMs * index + frameIntervalMs * 0.5));

                        if (frame != null && currentClip.isFFRotation && currentClip.video_rotate != 0) {
                            frame = BitmapRotator.rotateBitmap(currentClip.video_rotate, frame, true);
                        }

                        if (frame != null && currentClip.lastRotation != 0) {
                            frame = BitmapRotator.rotateBitmap(currentClip.lastRotation, frame, true);
                        }

                        if (frame != null) {
                            int frameWidth = frame.getWidth();
                            int frameHeight = frame.getHeight();
                            if (thumbWidth < frameWidth || thumbHeight < frameHeight) {
                                float ratio = (float) Math.max((float) thumbHeight / frameHeight, (float) thumbWidth / frameWidth);
                                Matrix matrix = new Matrix();
                                matrix.postScale(ratio, ratio);
                                Bitmap temNewBitmap = Bitmap.createBitmap(frame, 0, 0, frameWidth, frameHeight, matrix,
                                        true);
                                frame.recycle();
                                frame = temNewBitmap;

                                int frameWidthAfter = frame.getWidth();
                                int frameHeightAfter = frame.getHeight();
                                int x = 0;
                                int y = 0;
                                if (frameWidthAfter != thumbWidth) {
                                    x = (frameWidthAfter - thumbWidth) / 2;
                                } else {
                                    y = (frameHeightAfter - thumbHeight) / 2;
                                }
                                Bitmap bitmapClip = Bitmap.createBitmap(frame, x, y, thumbWidth, thumbHeight);
                                if (bitmapClip != temNewBitmap) {
                                    temNewBitmap.recycle();
                                }
                                thumbnails.set(index, bitmapClip);
                                updateHandler.sendEmptyMessage(10);
                                loadFramesThird();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    extractorCFinished = true;
                    if (metadataRetriever != null && extractorBFinished && extractorAFinished) {
                        try {
                            metadataRetriever.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        metadataRetriever = null;
                    }
                }
            }
        }).start();
    }

    private void initialize(Context context) {
        displayMetrics = context.getResources().getDisplayMetrics();
        // Leaves room above the track for the playhead triangle plus 2 dp.
        trackTop = triangleHeightDp * displayMetrics.density + 2 * displayMetrics.density;

        trackPaint.setStyle(Paint.Style.FILL);
        trackPaint.setStrokeWidth(2 * displayMetrics.density);
        String barColor = "#363636";
        Color.parseColor(barColor);
        // Default shade for the areas outside the trim selection.
        bgColor = getResources().getColor(R.color.seek_bar_bg_gray_color);

        trackPaint.setColor(bgColor);

        // When the version code is 1, different handle bitmaps are loaded, the same ones for
        // pressed and normal states, and the handle width is fixed at 36 px.
        if (app.ads.BuildFlavor.getVersionCode() == 1) {
            leftBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.new1_btn_timeline_left);
            leftPressedBitmap =  BitmapFactory.decodeResource(getResources(), R.mipmap.new1_btn_timeline_left);
            rightBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.new1_btn_timeline_right);
            rightPressedBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.new1_btn_timeline_right);
            handleWidth = 36.0f;
            handleHalfWidth = handleWidth * 0.5f;
        }
    }

    /**
     * All slots start out pointing at one shared placeholder bitmap; the isRecycled check stops
     * that bitmap from being recycled twice.
     */
    public void recycleBitmaps() {
        if (thumbnails != null) {
            for (int i = 0; i < thumbnails.size(); i++) {
                Bitmap b = thumbnails.get(i);
                if (b != null && !b.isRecycled())
                    b.recycle();
            }
        }
    }

    public boolean setSource(String filePath, MediaClip clip) {
        // Returns true, and stores the new source, when no source was set yet or the path or clip
        // index changed. clip.index is read only once an earlier source exists.
        if (this.filePath == null || currentClip == null || currentClip.index != clip.index
                || !this.filePath.equals(filePath)) {
            this.filePath = filePath;
            currentClip = clip;
            return true;
        }
        return false;
    }

    /**
     * Needs setSource to have set filePath and currentClip, and onWindowFocusChanged to have set
     * the thumbnail size. With integer math, 30 seconds gives an interval of 30000 / 10 = 3000 ms.
     */
    public void setupFrames(int seconds, Handler updateHandler) {
        durationSeconds = seconds;
        frameIntervalMs = durationSeconds * 1000 / 10;
        recycleBitmaps();
        this.updateHandler = updateHandler;
        extractorAFinished = false;
        extractorBFinished = false;
        extractorCFinished = false;
        thumbnails = new ArrayList<Bitmap>();
        // Synchronous: it opens the retriever the worker threads use, resets the slot counter, and
        // returns the placeholder shared by all ten slots. It returns null on failure.
        firstThumbnail = decodeFirstFrame(0);
        for (int i = 0; i < 10; i++) {
            thumbnails.add(firstThumbnail);
        }
        // The three chains start only after the retriever exists and then run at the same time,
        // taking slot indexes from the shared counter.
        loadFramesSecond();
        loadFramesThird();
        loadFramesFirst();
    }

    private void drawHandle(float x, boolean pressed, Canvas canvas, HandleSide side) {
        Bitmap bitmap = null;

        if (side == HandleSide.LEFT) {
            bitmap = pressed ? leftPressedBitmap : leftBitmap;
        } else {
            bitmap = pressed ? rightPressedBitmap : rightBitmap;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Rect imageRect = new Rect(0, 0, width, height);
        // Stretches the bitmap to handleWidth and 1 px beyond the top and bottom of the track,
        // centered on x.
        RectF drawRect = new RectF(x - handleHalfWidth, trackTop - 1f, x + handleHalfWidth, trackBottom + 1);

        canvas.drawBitmap(bitmap, imageRect, drawRect, null);
    }

    /**
     * Opens a retriever stored in the field and reads the frame at half an interval. If that
     * returns null, it falls back to ThumbnailHelper at the thumbnail size, then at 120x120. A
     * frame no larger than the thumbnail is returned as is; a larger one is scaled to cover and
     * center-cropped. An exception returns null and leaves the retriever field set.
     */
    private Bitmap decodeFirstFrame(int frameIndex) {
        Bitmap frame = null, scaledFrame = null, copiedframe = null;
        frameCounter = 0;
        try {
            metadataRetriever = new MediaMetadataRetriever();
            metadataRetriever.setDataSource(filePath);
            frame = metadataRetriever.getFrameAtTime((long) (frameIntervalMs * 0.5));
            if (frame == null) {
                frame = ThumbnailHelper.createVideoThumbnail(filePath, thumbWidth, thumbHeight);
                if (frame == null) {
                    frame = ThumbnailHelper.createVideoThumbnail(filePath, 120, 120);
                }
            }
            if (frame != null && currentClip.isFFRotation && currentClip.video_rotate != 0) {
                frame = BitmapRotator.rotateBitmap(currentClip.video_rotate, frame, true);
            }
            if (frame != null && currentClip.lastRotation != 0) {
                frame = BitmapRotator.rotateBitmap(currentClip.lastRotation, frame, true);
            }
            if (frame != null) {
                int frameWidth = frame.getWidth();
                int frameHeight = frame.getHeight();
                if (thumbWidth < frameWidth || thumbHeight < frameHeight) {
                    float ratio = (float) Math.max((float) thumbHeight / frameHeight, (float) thumbWidth / frameWidth);
                    Matrix matrix = new Matrix();
                    matrix.postScale(ratio, ratio);
                    scaledFrame = Bitmap.createBitmap(frame, 0, 0, frameWidth, frameHeight, matrix, true);
                    int frameWidthAfter = scaledFrame.getWidth();
                    int frameHeightAfter = scaledFrame.getHeight();
                    int x = 0;
                    int y = 0;
                    if (frameWidthAfter != thumbWidth) {
                        x = (frameWidthAfter - thumbWidth) / 2;
                    } else {
                        y = (frameHeightAfter - thumbHeight) / 2;
                    }
                    copiedframe = Bitmap.createBitmap(scaledFrame, x, y, thumbWidth, thumbHeight);
                } else {
                    // Frame already fits the thumbnail size, use it as is
                    return frame;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Recycles the source frame and the scaled copy, keeping the scaled copy when the crop
        // returned it itself.
        if (frame != null && !frame.isRecycled()) {
            frame.recycle();
        }
        if (scaledFrame != null && scaledFrame != copiedframe && !scaledFrame.isRecycled()) {
            scaledFrame.recycle();
        }
        return copiedframe;
    }

    /**
     * Uses a slop of 1.2 handle widths on each side. Between the leftmost sixth and the right
     * handle, the left handle is tested first; elsewhere the right handle wins when the touch is
     * right of the left handle. With handles at 100 and 130, a 36 px handle (slop 43.2) and a 1000
     * px view, a touch at 120 returns RIGHT, so handles that overlap near the start can be pulled
     * apart.
     */
    private HandleSide hitTestHandle(float screenX) {
        // Add some slop to the handles so the user doesn't have to be pixel
        // perfect
        float slop = handleWidth * 1.2f;

        if (!trimMode) {
            return null;
        }

        if (screenX > viewWidth / 6 && screenX < rightHandleX) {
            if (screenX < leftHandleX - slop || screenX > leftHandleX + slop) {
                if (screenX < rightHandleX - slop || screenX > rightHandleX + slop) {
                    return null;
                } else {
                    return HandleSide.RIGHT;
                }
            } else {
                return HandleSide.LEFT;
            }
        } else {
            if (screenX > leftHandleX && screenX >= rightHandleX - slop && screenX <= rightHandleX + slop) {
                return HandleSide.RIGHT;
            }
            if (screenX < leftHandleX - slop || screenX > leftHandleX + slop) {
                return null;
            } else {
                return HandleSide.LEFT;
            }
        }
    }

}
