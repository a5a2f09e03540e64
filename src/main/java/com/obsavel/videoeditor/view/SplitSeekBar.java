/*
 * Draws a strip of ten video frames with a draggable split-line marker over it, and reports
 * touches as a 0–1 progress along the track. The caller passes the video and clip to setVideo,
 * then calls setup. setup builds a placeholder first frame and starts three threads that share one
 * MediaMetadataRetriever and a synchronized slot counter to fill the remaining slots. Track bounds
 * and the cell size of each frame are set the first time the window gains focus, and frame
 * cropping reads them. Each stored frame posts a message to the caller's handler, and onDraw
 * paints the filled slots plus the marker at the current progress.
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
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.dradelor.videoeditor.database.MediaClip;

public class SplitSeekBar extends View {

    private final Paint paint = new Paint();
    /**
     * Decoded once per instance and stretched into thumbRect each time onDraw paints the marker.
     */
    private final Bitmap splitLineBitmap = BitmapFactory.decodeResource(getResources(),
            R.drawable.ic_split_line);
    private Handler handler;
    /**
     * Becomes true once an extraction thread finds the slot counter past the last slot; setup
     * resets it to false for each new video.
     */
    private AtomicBoolean framesDone;
    private SeekBarListener seekBarListener;
    private DisplayMetrics displayMetrics;
    private RectF thumbRect = new RectF();
    /**
     * Held in dp units, since drawing multiplies it by density; onWindowFocusChanged replaces it
     * with height / (2 * density), so the drawn marker is half the view height wide in pixels.
     */
    private float thumbWidth = 27f;
    /**
     * Fraction of the track, where 0 is trackStart and 1 is trackEnd; set by touches or by
     * setProgress.
     */
    private float progress = 0f;
    private float trackStart = 0f;
    private float trackEnd = 0f;
    private MediaMetadataRetriever retriever = null;
    private String videoPath = null;
    private MediaClip clip = null;
    private int totalDuration = 0;
    private int frameInterval = 0;
    /**
     * Ten slots drawn left to right; setup first fills every slot with the same placeholder
     * bitmap, and extraction threads replace slots by index.
     */
    private List<Bitmap> frames = null;
    private Bitmap placeholderBitmap = null;
    /**
     * Pixel size of one filmstrip cell; every extracted frame is scaled and cropped to exactly
     * this size.
     */
    private int momentWidth = 0;
    private int momentHeight = 0;
    /**
     * Static, so every instance shares one value, and each init overwrites it with 5 dp; it is the
     * vertical offset of the frames and the gap subtracted from the track height.
     */
    private static float thumbSize;

    public SplitSeekBar(Context context) {
        super(context);
        init(context);
    }

    public SplitSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SplitSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        init(context);
    }

    private float viewWidth;
    private float trackHeight;
    private float thumbLeft;
    private int bgColor = Color.WHITE;
    private float touchLastX;
    /**
     * Computed once at construction from the initial thumbWidth of 27, so it stays 13.5 even after
     * onWindowFocusChanged changes thumbWidth.
     */
    private final float halfThumbWidth = thumbWidth * 0.5f;

    private void init(Context context) {
        displayMetrics = context.getResources().getDisplayMetrics();
        thumbSize =  displayMetrics.density * 5;

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2 * displayMetrics.density);
        bgColor = Color.parseColor("#363636");
        // This resource color replaces the color parsed on the line above, so only the resource
        // value is used for bgColor.
        bgColor = getResources().getColor(R.color.seek_bar_bg_gray_color);

        paint.setColor(bgColor);

    }

    private int bitmapCounter;

    /**
     * The lock makes each call return a distinct index even when the three extraction threads call
     * it at once, so no two threads fill the same slot.
     */
    public int getBitmapIndex() {
        synchronized (SplitSeekBar.this) {
            bitmapCounter++;
            return bitmapCounter;
        }
    }

    /**
     * Each call claims the next free slot, stores one frame there, and then calls itself again. A
     * thread therefore keeps working until the counter passes 9, or until a frame is null, an
     * exception is thrown, or the frame is already no larger than the cell. Only slots 1–9 are
     * claimed after a zero start; slot 0 is also claimed after a non-zero start.
     */
    private void extractFrames(int start) {
        int i;
        // Once the index reaches 10 and framesDone is still false, this thread sets framesDone to
        // true.
        if ((i = getBitmapIndex()) < 10) {
            Bitmap bitmap = null;
            try {
                // Frame times are in microseconds, taken from the middle of each slot's interval
                // and shifted by start. With a frameInterval of 2,000,000 and a start of 0, slot 3
                // is read at 6,000,000 + 1,000,000 = 7,000,000.
                bitmap = retriever.getFrameAtTime((long) (frameInterval * i + frameInterval * 0.5) + start);
                if (bitmap != null &&
                        clip.isFFRotation &&
                        clip.video_rotate != 0) {
                    // The video_rotate angle is applied only when the clip is flagged
                    // isFFRotation; lastRotation below is applied whenever it is non-zero.
                    bitmap = BitmapRotator.rotateBitmap(clip.video_rotate, bitmap, true);
                }

                if (bitmap != null &&
                        clip.lastRotation != 0) {
                    bitmap = BitmapRotator.rotateBitmap(clip.lastRotation, bitmap, true);
                }

                if (bitmap != null) {
                    Bitmap resultScaledBitmap;
                    int bitmapWidth = bitmap.getWidth();
                    int bitmapHeight = bitmap.getHeight();
                    // When the frame already fits inside the cell, this call neither stores it nor
                    // recurses, so this thread does no more extraction.
                    if (momentWidth >= bitmapWidth && momentHeight >= bitmapHeight) {
                    } else {
                        // The larger ratio makes the scaled frame cover the whole cell. For a
                        // 100x80 cell and a 1920x1080 frame, the scale is max(80/1080, 100/1920) ≈
                        // 0.074, giving about 142x80.
                        float scale = Math.max(((float) momentHeight) / bitmapHeight, ((float) momentWidth) / bitmapWidth);
                        Matrix matrix = new Matrix();
                        matrix.postScale(scale, scale);
                        resultScaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                            bitmap = null;
                        }

                        int resultWidth = resultScaledBitmap.getWidth();
                        int resutlHeight = resultScaledBitmap.getHeight();
                        // 从图中截取正中间的图片部分
                        int startX = 0;
                        int startY = 0;
                        // The axis that overshoots is centered: in the 142x80 example, startX =
                        // (142 - 100) / 2 = 21 and the crop is 100x80. If the width matches
                        // exactly, the height is cropped instead.
                        if (resultWidth != momentWidth) {
                            startX = (resultWidth - momentWidth) / 2;
                        } else {
                            startY = (resutlHeight - momentHeight) / 2;
                        }
                        Bitmap resultWantedFrameBitmap = Bitmap.createBitmap(resultScaledBitmap, startX, startY, momentWidth, momentHeight);
                        if (resultScaledBitmap != null && !resultScaledBitmap.isRecycled()) {
                            resultScaledBitmap.recycle();
                            resultScaledBitmap = null;
                        }
                        // Frames are stored from a background thread into a plain ArrayList that
                        // onDraw reads on the UI thread.
                        frames.set(i, resultWantedFrameBitmap);

                        // Message 11 tells the handler passed to setup that a slot changed; the
                        // view does not redraw itself here.
                        handler.sendEmptyMessage(11);
                        extractFrames(start);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!framesDone.get()) {
            // 所有帧都已提取
            framesDone.set(true);
        }
    }

    /**
     * Each of the three threads calls this in its finally block, and only the one that brings the
     * count to zero releases the retriever it captured. The field is cleared only if it still
     * holds that same retriever, so a retriever that a later setup installed stays in place.
     */
    private void releaseRetrieverIfLast(AtomicInteger running, MediaMetadataRetriever owned) {
        if (running.decrementAndGet() != 0 || owned == null) return;
        try {
            owned.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (retriever == owned) {
            retriever = null;
        }
    }

    /**
     * Opens a new retriever on videoPath and stores it in the field, which setup then hands to the
     * extraction threads. Returns the first frame cropped to one cell, or null on failure.
     */
    private Bitmap createFirstFrame(final int start) {
        // Zero start leaves slot 0 to this frame, because the counter's first increment yields 1.
        // A non-zero start sets the counter to -1, so the threads also re-extract slot 0 with the
        // start offset applied.
        if(start==0) {
            bitmapCounter=0;
        }
        else {
            bitmapCounter=-1;
        }
        Bitmap orignalBitmap;
        Bitmap resultScaledBitmap = null;
        Bitmap resultFrameBitmap;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);

            // Read without the start offset, at half a frame interval.
            Bitmap firstFrameBitmap = retriever.getFrameAtTime((long) (  frameInterval*0.5 ));
            if(firstFrameBitmap==null){
                // Falls back to a thumbnail at cell size, then at 120x120, if the retriever
                // returns no frame.
                firstFrameBitmap = ThumbnailHelper.createVideoThumbnail(videoPath,momentWidth,momentHeight);
            }
            if(firstFrameBitmap==null){
                firstFrameBitmap = ThumbnailHelper.createVideoThumbnail(videoPath,120,120);
            }

            if (firstFrameBitmap != null &&
                    clip.isFFRotation &&
                    clip.video_rotate != 0) {
                firstFrameBitmap = BitmapRotator.rotateBitmap(clip.video_rotate, firstFrameBitmap, true);
            }

            if (firstFrameBitmap != null &&
                    clip.lastRotation != 0) {
                firstFrameBitmap =
                        BitmapRotator.rotateBitmap(clip.lastRotation, firstFrameBitmap, true);
            }
            orignalBitmap = firstFrameBitmap;


            if (orignalBitmap!=null) {
                int bitmapWidth = orignalBitmap.getWidth();
                int bitmapHeight = orignalBitmap.getHeight();

                // A frame no larger than the cell is returned as is and is not recycled below.
                if (momentWidth >= bitmapWidth && momentHeight >= bitmapHeight) {
                    return orignalBitmap;
                } else {
                    float scale = Math.max(((float) momentHeight) / bitmapHeight, ((float) momentWidth) / bitmapWidth);
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    resultScaledBitmap = Bitmap.createBitmap(orignalBitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);

                    int resultWidth = resultScaledBitmap.getWidth();
                    int resutlHeight = resultScaledBitmap.getHeight();
                    //从图中截取正中间的图片部分
                    int fristframeStartX = 0;
                    int fristframeStartY = 0;

                    if (resultWidth != momentWidth) {
                        fristframeStartX = (resultWidth - momentWidth) / 2;
                    } else {
                        fristframeStartY = (resutlHeight - momentHeight) / 2;
                    }
                    resultFrameBitmap = Bitmap.createBitmap(resultScaledBitmap, fristframeStartX, fristframeStartY, momentWidth, momentHeight);
                }
            } else {
                resultFrameBitmap = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Only the cropped copy survives: the source frame and the intermediate scaled bitmap are
        // recycled before returning.
        if(orignalBitmap!=null&&!orignalBitmap.isRecycled()){
            orignalBitmap.recycle();
            orignalBitmap = null;
        }
        if(resultScaledBitmap!=null&&!resultScaledBitmap.isRecycled()){
            resultScaledBitmap.recycle();
            resultScaledBitmap = null;
        }
        return resultFrameBitmap;
    }

    public float getProgress() {
        return progress;
    }

    public float getThumbValue() {
        // Maps thumbLeft to a 0–1 value over the view width minus one thumb width; with viewWidth
        // 1080, thumbLeft 540 gives (540 - 13.5) / 1053 = 0.5.
        return (thumbLeft - halfThumbWidth) / (viewWidth - halfThumbWidth * 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The canvas is cleared and then filled opaque dark gray on every draw.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawARGB(255,33,33,33);

        // Nothing but the background is drawn until onWindowFocusChanged has measured the view.
        if (viewWidth == 0) return;
        paint.setColor(getResources().getColor(R.color.theme_bg_color));
        if (null != frames) {
            for (int i = 0; i < frames.size(); i++) {
                Bitmap bitmap = frames.get(i);
                if (null != bitmap) {
                    // Slot i is drawn at trackStart + i * momentWidth, so ten cells span the
                    // track; null slots leave gaps.
                    canvas.drawBitmap(bitmap, trackStart + i * momentWidth, thumbSize + 0, null);
                }
            }
        }

        paint.setColor(bgColor);
        // The marker is centered at the progress point: trackStart 43.5, trackEnd 976.5 and
        // progress 0.5 give x = 933 * 0.5 + 43.5 = 510.
        float drawThumbLeft = (trackEnd - trackStart) * progress + trackStart;
        thumbRect.left = drawThumbLeft - (thumbWidth * displayMetrics.density / 2);
        thumbRect.right = drawThumbLeft + (thumbWidth * displayMetrics.density / 2);
        canvas.drawBitmap(splitLineBitmap, null, thumbRect, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Assumes the state is the Bundle built by onSaveInstanceState, keyed "SUPER" and "MIN".
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
        this.thumbLeft = bundle.getFloat("MIN");
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        bundle.putFloat("MIN", this.thumbLeft);
        return bundle;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true, so this view keeps receiving the rest of a gesture once it accepts
        // a down event.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 防止view在touch时，parent控制了拦截事件
                getParent().requestDisallowInterceptTouchEvent(true);
                touchLastX = event.getX();

                // Progress is computed before the bounds checks, so a down event outside the track
                // still changes it, but without a redraw or a callback.
                progress = (touchLastX - trackStart) / (trackEnd - trackStart);

                // 小于左边界，不处理
                if (touchLastX < trackStart) return true;
                // 大于右边界， 不处理
                if (touchLastX >= trackEnd) return true;
                if(this.thumbLeft<trackStart){
                    this.thumbLeft = trackStart;
                }else if(this.thumbLeft>trackEnd){
                    this.thumbLeft = trackEnd;
                }
                invalidate();
                if (this.seekBarListener != null) {
                    this.seekBarListener.onTouchProgress(this, progress,event);
                }
                break;

            case MotionEvent.ACTION_MOVE: {
                float x = event.getX();
                // Moves smaller than 0.1 px only update touchLastX and are not reported.
                float diffX = x - touchLastX;
                //小于0.1不处理
                if (Math.abs(diffX) < 0.1f) {
                    touchLastX = x;
                    return true;
                }
                thumbLeft += diffX;
                // thumbLeft follows the finger by delta and is clamped to the track, while
                // progress below comes from the absolute finger position.
                if (thumbLeft < trackStart) {
                    thumbLeft = trackStart;
                } else if (thumbLeft > trackEnd) {
                    thumbLeft = trackEnd;
                }
                touchLastX = x;
                if (touchLastX < trackStart) return true;
                if (touchLastX >= trackEnd) return true;
                // Outside the track the move returns early, so progress keeps its last in-track
                // value.
                progress = (touchLastX - trackStart) / (trackEnd - trackStart);
                invalidate();
                if (this.seekBarListener != null) {
                    this.seekBarListener.onProgressChanged(this, progress);
                }
                break;
            }
            // Reports the final progress through onTouchProgress before onStopTrackingTouch, then
            // lets the parent intercept touches again.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                touchLastX = 0;
                invalidate();
                if (this.seekBarListener != null) {
                    this.seekBarListener.onTouchProgress(this, progress,event);
                }
                if (this.seekBarListener != null) {
                    this.seekBarListener.onStopTrackingTouch(this);
                }

                getParent().requestDisallowInterceptTouchEvent(false);

                break;
            }
        }

        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Runs only the first time the window gains focus, because viewWidth becomes non-zero
        // here.
        if (viewWidth == 0 && hasWindowFocus) {
            viewWidth = getWidth();
            // thumbWidth is stored in dp: a 120 px high view at density 2 gives 30, which onDraw
            // draws 60 px wide.
            thumbWidth = getHeight() / (displayMetrics.density * 2);
            trackHeight = getHeight() - thumbSize;
            // At density 2 on a 1080 px screen, trackStart = 13.5 + 30 = 43.5 and trackEnd = 1080
            // - 43.5 - 60 = 976.5. The end is based on the screen width, not the view width.
            trackStart = halfThumbWidth + 15 * displayMetrics.density;
            trackEnd = displayMetrics.widthPixels - trackStart - 2 * displayMetrics.density * 15;

            thumbRect = new RectF(
                    viewWidth / 2 - thumbWidth * displayMetrics.density / 2, 0,
                    viewWidth / 2 + thumbWidth * displayMetrics.density / 2,
                    thumbSize + trackHeight);
            // A restored thumbLeft is kept; otherwise the thumb starts centered.
            if (this.thumbLeft == 0) {
                this.thumbLeft = viewWidth / 2 ;
            }

            // Ten cells fill the track: (976.5 - 43.5) / 10 gives 93. With thumbSize 10 and height
            // 120, trackHeight is 110 and momentHeight is 110 - 10 - 1 = 99.
            momentWidth = (int) ((trackEnd - trackStart) / 10);
            momentHeight = (int) (trackHeight - thumbSize - 1 + 0);

            Logger.error("test", "=1==momentWidth=" + momentWidth + "===momentHeight=" + momentHeight);
        }
    }


    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * 设置监听器
     *
     * @param seekBarListener
     */
    public void setSeekBarListener(SeekBarListener seekBarListener) {
        this.seekBarListener = seekBarListener;
    }

    /**
     * Recenters the thumb once the view has been measured; the clip is only checked for null.
     */
    public void setThumbValueOriginal(MediaClip clip) {
        if (clip == null) return;
        if (viewWidth != 0) {
            thumbLeft = viewWidth / 2;
            invalidate();
        }
    }

    public void setTriming(boolean triming) {
        invalidate();
    }


    /**
     * Placeholder slots share one bitmap, so the isRecycled check avoids recycling it twice. The
     * list keeps its references, and setup replaces it right after.
     */
    public void clearFrames() {
        if (frames != null) {
            for (int i = 0; i < frames.size(); i++) {
                Bitmap bitmap = frames.get(i);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                    bitmap = null;
                }
            }
        }
    }

    /**
     * Returns false, keeping the current state, only when the path, clip index, startTime and
     * endTime all match the stored clip. Otherwise it stores both values and returns true, meaning
     * frames should be rebuilt.
     */
    public boolean setVideo(String videoPath, MediaClip clip) {
        if (this.videoPath != null &&
                this.clip != null &&
                this.clip.index == clip.index &&
                this.videoPath.equals(videoPath)) {
            //素材相同的情况下判断trim参数是否相同
            //有如果素材和trim参数都相同则直接返回false
            if (this.clip.startTime != clip.startTime ||
                    this.clip.endTime != clip.endTime) {
            } else {
                return false;
            }
        }

        this.videoPath = videoPath;
        this.clip = clip;
        return true;
    }

    /**
     * Must follow setVideo, which supplies videoPath and clip, and the first window focus, which
     * supplies the cell size. Duration and start are multiplied by 1000 to get microsecond times
     * for the retriever.
     */
    public void setup(int totalDuration, final int start, Handler draggerHandler) {

        this.totalDuration = totalDuration;
        this.handler = draggerHandler;
        // 每帧间隔
        this.frameInterval = (this.totalDuration * 1000) / 10;
        // For a totalDuration of 20000, frameInterval is 20,000,000 / 10 = 2,000,000.
        final int startTime = start * 1000;
        clearFrames();
        frames = new ArrayList<>();
        // Also creates the retriever that the extraction threads share.
        placeholderBitmap = createFirstFrame(startTime);
        for (int i = 0; i < 10; i++)
            frames.add(placeholderBitmap);

        if (framesDone == null)
            framesDone = new AtomicBoolean();
        framesDone.set(false);
        // Counts the three extraction threads still running; the last to finish releases the
        // retriever.
        final AtomicInteger running = new AtomicInteger(3);
        // Captured now so that each thread releases this retriever, even if a later setup replaces
        // the field.
        final MediaMetadataRetriever ownRetriever = retriever;
        // 三个线程并行提取帧
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    extractFrames(startTime);
                } finally {
                    releaseRetrieverIfLast(running, ownRetriever);
                }
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    extractFrames(startTime);
                } finally {
                    releaseRetrieverIfLast(running, ownRetriever);
                }
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    extractFrames(startTime);
                } finally {
                    releaseRetrieverIfLast(running, ownRetriever);
                }
            }
        }).start();
    }


    /**
     * onTouchProgress fires on press and release, onProgressChanged on each accepted move, and
     * onStopTrackingTouch after release or cancel.
     */
    public interface SeekBarListener {
        /**
         * 进度改变(手指在屏幕滑动 钩子方法)
         */
        void onProgressChanged(SplitSeekBar seekBar, float progress);

        /**
         * 开始拖动(手指在屏幕滑动 钩子方法)
         */
        void onTouchProgress(SplitSeekBar seekBar, float progress,MotionEvent event);

        /**
         * 停止拖动(手指从屏幕滑动 钩子方法)
         */
        void onStopTrackingTouch(SplitSeekBar seekBar);
    }
}
