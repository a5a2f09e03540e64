/*
 * Shows a two-thumb trim range over a strip of ten video thumbnails, with a playhead when trim
 * mode is off. onWindowFocusChanged sets all geometry once (view width, the minLimit..maxLimit
 * track, frame cell size), and until then onDraw paints only the background. Touch input moves
 * minPosition and maxPosition in pixels, clamped to the track and kept at least 0.1 apart, and
 * reports normalised values to SeekBarListener. startFrameExtraction fills every slot with one
 * first frame, then three threads share one retriever and a synchronized counter to replace slots
 * 1 to 9. The last worker to finish releases the retriever.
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

import com.obsavel.videoeditor.util.ThumbnailHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * TrimToolSeekBar is a slider that has two thumbs which the user can
 * use to define a value range.
 */
public class TrimToolSeekBar extends View {
    private static float barTop;
    /**
     * Left thumb x in pixels. It stays between minLimit and below maxPosition while dragging, and
     * getMinValue turns it into a 0..1 fraction.
     */
    private float minPosition;
    /**
     * Right thumb x in pixels. It stays above minPosition and at most maxLimit while dragging.
     */
    private float maxPosition;
    private final Paint paint = new Paint();
    private float lastTouchX;
    private SeekBarListener listener;
    /**
     * Created on the first extraction and reused. It ensures the shared retriever is released only
     * once across worker threads.
     */
    private AtomicBoolean released;
    /**
     * Count of extraction threads still running. The worker that brings it to zero releases the
     * retriever.
     */
    private final AtomicInteger runningWorkers = new AtomicInteger();
    /**
     * Step values kept from setTrimRange so onWindowFocusChanged can apply them if they arrive
     * before the view has a width.
     */
    private int savedMinProgress;
    private int savedMaxProgress;
    private int progressSteps;
    private DisplayMetrics displayMetrics;
    private float viewWidth;// 剪切条控件的宽度
    private float trackBottom;
    private Handler frameHandler;
    private final Bitmap leftThumbBitmap = BitmapFactory.decodeResource(getResources(),
            com.nex.screenrecorder.videorecorder.videoeditor.R.drawable.btn_timeline_left);// 剪切左滑块
    private final Bitmap leftThumbPressedBitmap = BitmapFactory.decodeResource(getResources(),
            com.nex.screenrecorder.videorecorder.videoeditor.R.drawable.btn_timeline_leftpress);// 剪切左滑块按下的状态
    private final Bitmap rightThumbBitmap = BitmapFactory.decodeResource(getResources(),
            com.nex.screenrecorder.videorecorder.videoeditor.R.drawable.btn_timeline_right);// 剪切右滑块
    private final Bitmap rightThumbPressedBitmap = BitmapFactory.decodeResource(getResources(),
            com.nex.screenrecorder.videorecorder.videoeditor.R.drawable.btn_timeline_rightpress);// 剪切右滑块按下的状态
    private final Bitmap axisBitmap = BitmapFactory.decodeResource(getResources(),
            com.nex.screenrecorder.videorecorder.videoeditor.R.drawable.btn_conf_music_axis);// 剪切的轴，也选中的中间区域的轴
    private final Bitmap triangleBitmap = BitmapFactory.decodeResource(getResources(),
            com.nex.screenrecorder.videorecorder.videoeditor.R.drawable.bg_editor_triangle);// 剪切的轴的顶端
    private RectF indicatorRect = new RectF();
    private RectF triangleRect = new RectF();
    private float indicatorWidth = 3f;
    private float triangleWidth = 8.5f;
    private float topOffset=7f;
    /**
     * Base size for thumb geometry, taken from the left thumb image. A drawn thumb is handleUnit
     * wide, and it also scales the touch slop and side padding.
     */
    private final float handleUnit= leftThumbBitmap.getWidth() / 2.679f;
    private final float handleHalf = handleUnit * 0.5f;
    private final float paddingX = handleUnit * 0.8f;
    private int selectedColor = 0xFF000000;
    private int backgroundColor = 0xFFFFFFFF;
    private int activeColor = 0xFFFFFFFF;
    /**
     * Distance from the screen's left edge to the view's, assuming the view is centred: (screen
     * width - view width) / 2.
     */
    private float horizontalOffset=0;
    /**
     * Playhead position as a fraction of the selected span, 0 at minPosition and 1 at maxPosition.
     */
    private float progress = 0;
    private float minLimit = 0;
    private float maxLimit = 0;
    private int activeHandleIndex=-1;
    private Thumb pressedThumb = null;
    private boolean trimMode = true;
    private MediaMetadataRetriever retriever=null;
    private String videoPath=null;
    private int durationSec = 0;
    private int frameIntervalMs = 0;
    /**
     * Ten thumbnail slots. Several slots can hold the same Bitmap object until workers replace
     * them.
     */
    private List<Bitmap> frameBitmaps = null;
    private Bitmap firstFrame = null;
    private int frameWidth = 0;
    private int frameHeight = 0;
    /**
     * Shared slot counter. It is only advanced through getBitmapIndex, so the three workers never
     * take the same slot.
     */
    private int frameCounter = 0;
    private enum Thumb {
        LEFT, RIGHT
    }
    public TrimToolSeekBar(Context context) {
        super(context);
        init(context);
    }

    public TrimToolSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TrimToolSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        init(context);
    }
    /**
     * 初始化
     * */
    private void init(Context context) {
        // barTop is topOffset dp plus 2 dp, which leaves room above the strip for the playhead
        // triangle. For example, at density 3 it is 21 + 6 = 27 px.
        displayMetrics=context.getResources().getDisplayMetrics();
        barTop= (topOffset*displayMetrics.density)+2*displayMetrics.density;
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2 * displayMetrics.density);
        selectedColor = Color.parseColor("#363636");
        backgroundColor = super.getResources().getColor(
                com.nex.screenrecorder.videorecorder.videoeditor.R.color.seek_bar_bg_gray_color);
        paint.setColor(backgroundColor);
    }
    /** 
    * 抽取下一帧缩略图并继续，全部抽取完后释放retriever
    */
    private void extractFrames() {
        // The counter is incremented before it is returned, so indexes start at 1 and slot 0 keeps
        // the frame from loadFrame.
        int bitmapIndex = getBitmapIndex();
        if (bitmapIndex < 10) {
            try {
                // Samples the middle of each slot's interval. For example, with frameIntervalMs
                // 2000 and index 3, this gives 6000 + 1000 = 7000.
                long sampleTime=(long) ((frameIntervalMs * bitmapIndex) + frameIntervalMs * 0.5);
                Bitmap bitmap = retriever.getFrameAtTime(sampleTime);
                if (bitmap != null) {
                    int bmpWidth = bitmap.getWidth();
                    int bmpHeight = bitmap.getHeight();
                     // Only a frame larger than the cell in some dimension is stored. A frame that
                     // already fits is not stored, and its slot keeps the first frame.
                     if (frameWidth < bmpWidth || frameHeight < bmpHeight) {
                        float scalx = (frameWidth) / (bmpWidth * 1.0f);
                        float scaly = (frameHeight) / (bmpHeight * 1.0f);
                        // Taking the larger factor makes the frame cover the whole cell. For
                        // example, a 1280x720 frame for a 100x60 cell uses max(0.078, 0.083),
                        // which gives about 107x60, and the code then crops x = (107-100)/2 = 3.
                        float scale = Math.max(scaly, scalx);
                        Matrix matrix = new Matrix();
                        matrix.postScale(scale, scale);
                        Bitmap scalBitmap = Bitmap.createBitmap(bitmap, 0, 0,bmpWidth,bmpHeight,matrix,true);
                        if (null != bitmap && !bitmap.isRecycled()) {
                              bitmap.recycle();
                        }
                        bmpWidth = scalBitmap.getWidth();
                        bmpHeight = scalBitmap.getHeight();
                        // 因为缩放计算会有误差, 宽度可能大于或者小于目标宽度
                         if (bmpWidth != frameWidth) {
                            // 实际缩放后图片的宽度与目标裁剪宽度的差值的一半为裁剪的x
                            int x = (bmpWidth - frameWidth) / 2;
                            Bitmap bitmap1 = Bitmap.createBitmap(scalBitmap, x,
                                    0, frameWidth, frameHeight);
                            if (null != scalBitmap && !scalBitmap.isRecycled()) {
                                scalBitmap.recycle();
                            }
                            frameBitmaps.set(bitmapIndex, bitmap1);
                         } else {
                            // 实际缩放后图片的高度与目标裁剪高度的差值的一半为裁剪的y
                            int y = (bmpHeight - frameHeight) / 2;
                            Bitmap bitmap1 = Bitmap.createBitmap(scalBitmap, 0,
                                    y, frameWidth, frameHeight);
                            // createBitmap can return its source when the crop covers the whole
                            // image, so the scaled bitmap is recycled only if a distinct copy was
                            // made.
                            if (null != scalBitmap && scalBitmap != bitmap1 && !scalBitmap.isRecycled()) {
                                scalBitmap.recycle();
                            }
                            frameBitmaps.set(bitmapIndex, bitmap1);
                         }
                         // Sent once per replaced slot, so the handler can trigger a redraw of the
                         // strip. Skipped or failed frames send nothing.
                         frameHandler.sendEmptyMessage(10);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Recursion takes the next slot even after an exception, so one bad frame does not
            // stop the worker. Each worker stops once its index reaches 10.
            extractFrames();
        } else if (runningWorkers.decrementAndGet() == 0 && !released.get()) {
            released.set(true);
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                retriever = null;
            }
        }
     }
    /**
     * Synchronized because three worker threads call it at once. Each value from 1 upward is
     * handed out exactly once.
     */
    public synchronized int getBitmapIndex() {
        frameCounter++;
        return frameCounter;
    }
    /**
     * Returns the maximum value selected.
     *
     * @return The maximum value selected
     */
    public float getMaxValue() {
        // maxPosition minus minLimit, divided by the track width. For example, with a view 1000
        // wide, paddingX 40 and offset 40, minLimit is 80 and the track is 920, so a maxPosition
        // of 1000 gives 920/920 = 1.0.
        return (maxPosition - paddingX-horizontalOffset) /(viewWidth-(paddingX*2));
    }

    /**
     * Returns the minimum value selected.
     *
     * @return The minimum value selected
     */
    public float getMinValue() {
        // Same mapping as getMaxValue: minPosition at minLimit gives 0.
        return (minPosition- paddingX-horizontalOffset) /(viewWidth-(paddingX*2));
    }

    public float getProgress() {
        return progress;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawARGB(0xFF, 0x1F, 0x1F, 0x1F);
        // Before onWindowFocusChanged has measured the view, no positions or limits exist yet, so
        // only the background is drawn.
        if(viewWidth==0){
            return;
        }
        paint.setColor(selectedColor);
        if (null != frameBitmaps && frameBitmaps.size() > 0) {
            for (int i = 0; i < frameBitmaps.size(); i++) {
                Bitmap bitmap = frameBitmaps.get(i);
                if (bitmap != null) {
                    int removeWidth = frameWidth * i;
                    // Cells are laid out left to right from minLimit, each frameWidth wide, so ten
                    // cells span the track.
                    float left = minLimit + removeWidth;
                    canvas.drawBitmap(bitmap, left, barTop, null);
                }
            }
        }
        paint.setColor(backgroundColor);
        float minX=minPosition;
        float maxX=maxPosition;
        // If the right thumb is left of the left one, the selection is treated as empty so the two
        // grey masks do not overlap oddly.
        if(maxPosition<minPosition){
            maxX=minX;
        }
        // Grey masks cover the parts of the strip outside the selected range.
        canvas.drawRect(minLimit, barTop, minX, trackBottom, paint);
        canvas.drawRect(maxX, barTop, maxLimit, trackBottom, paint);
        if(pressedThumb == null && !trimMode){
            // Maps the progress fraction onto the selected span. For example, min 100, max 500 and
            // progress 0.5 gives 300.
            float pos= minPosition+(maxPosition-minPosition)*progress;
            indicatorRect.left=pos;
            indicatorRect.right=indicatorRect.left+indicatorWidth*displayMetrics.density;
            // The indicator bar is skipped once its right edge would reach maxLimit, but the
            // triangle is still drawn.
            if(indicatorRect.right<maxLimit){
                canvas.drawBitmap(axisBitmap,null,indicatorRect,null);
            }
            // Centres the triangle over the indicator bar: it is triangleWidth dp wide around pos
            // plus half the bar width.
            triangleRect.left=pos-triangleWidth*displayMetrics.density/2+indicatorWidth*displayMetrics.density/2;
            triangleRect.right=pos+triangleWidth*displayMetrics.density/2+indicatorWidth*displayMetrics.density/2;
            canvas.drawBitmap(triangleBitmap,null,triangleRect,null);
        }
        if (this.trimMode){
            paint.setColor(activeColor);
            // White lines along the top and bottom of the selection, about 2 px thick.
            canvas.drawRect(minX, barTop -0.5f, maxX, barTop + 1.5f, paint);
            canvas.drawRect(minX, trackBottom -0.5f, maxX, trackBottom + 1.5f, paint);
            // The thumb drawn last appears on top. Near the left edge the right thumb is drawn
            // last, and elsewhere the left thumb is, which matches the order findThumbAt tests
            // them.
            if (minPosition <=(viewWidth /6)){
                if(pressedThumb == Thumb.LEFT){
                    // Thumbs are shifted outward by a sixth of handleUnit so they sit just outside
                    // the selection edges.
                    drawThumb(minPosition - handleHalf/ 3, true, canvas, Thumb.LEFT);
                    drawThumb(maxPosition + handleHalf / 3, false, canvas, Thumb.RIGHT);
                }
                else if(pressedThumb == Thumb.RIGHT){
                    drawThumb(minPosition - handleHalf/ 3, false, canvas, Thumb.LEFT);
                    drawThumb(maxPosition + handleHalf / 3, true, canvas, Thumb.RIGHT);
                }else{
                    drawThumb(minPosition - handleHalf/ 3, false, canvas, Thumb.LEFT);
                    drawThumb(maxPosition + handleHalf / 3, false, canvas, Thumb.RIGHT);
                }
            }else{
                if(pressedThumb == Thumb.LEFT){
                    drawThumb(maxPosition + handleHalf / 3, false, canvas, Thumb.RIGHT);
                    drawThumb(minPosition - handleHalf/ 3, true, canvas, Thumb.LEFT);
                }
                else if(pressedThumb == Thumb.RIGHT){
                    drawThumb(maxPosition + handleHalf / 3, true, canvas, Thumb.RIGHT);
                    drawThumb(minPosition - handleHalf/ 3, false, canvas, Thumb.LEFT);
                }else{
                    drawThumb(maxPosition + handleHalf / 3, false, canvas, Thumb.RIGHT);
                    drawThumb(minPosition - handleHalf/ 3, false, canvas, Thumb.LEFT);
                }
            }
        }
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    @Override
    protected void onRestoreInstanceState(Parcelable parcelable) {
        // Expects the Bundle built by onSaveInstanceState. The restored pixel positions are
        // non-zero, so onWindowFocusChanged keeps them when no trim range was set.
        Bundle bundle = (Bundle) parcelable;
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
        minPosition = bundle.getFloat("MIN");
        maxPosition = bundle.getFloat("MAX");
    }
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        bundle.putFloat("MIN", minPosition);
        bundle.putFloat("MAX", maxPosition);
        return bundle;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Stops the parent from intercepting the rest of this gesture, so a drag is not
                // taken as scrolling. It is released on UP or CANCEL.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastTouchX = event.getX();
                pressedThumb=findThumbAt(event.getX());
                if(Thumb.LEFT==pressedThumb){
                    progress = 0;
                    activeHandleIndex = 0;
                    if(minPosition<minLimit){
                        minPosition=minLimit;
                    }
                    // Keeps the left thumb strictly before the right one by at least 0.1 px.
                    if(minPosition>=maxPosition){
                        minPosition=maxPosition-0.1f;
                    }
                }else if(Thumb.RIGHT==pressedThumb){
                    progress = 0;
                    activeHandleIndex = 1;
                    if(maxPosition>maxLimit){
                        maxPosition=maxLimit;
                    }
                    if(maxPosition<=minPosition){
                        maxPosition=minPosition+0.1f;
                    }
                }else{
                    activeHandleIndex=-1;
                }
                invalidate();
                if (listener != null) {
                    // activeHandleIndex is 0 for the left thumb, 1 for the right, and -1 when the
                    // touch hit neither.
                    listener.onRangeChanged(this, getMinValue(), getMaxValue(),activeHandleIndex,event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != null) {
                    float x = event.getX();
                    float delta=x-lastTouchX;
                    // Movements under 0.1 px only update the reference x and cause no redraw or
                    // callback.
                    if(Math.abs(delta)<0.1f){
                        lastTouchX = x;
                        return true;
                    }
                    progress = 0f;
                    if(Thumb.LEFT==pressedThumb) {
                        // Moves by the change since the last event, not to the touch x, so the
                        // thumb keeps its offset from the finger.
                        minPosition += delta;
                        if (minPosition < minLimit) {
                            minPosition = minLimit;
                        }
                        if (minPosition >= maxPosition) {
                            minPosition = maxPosition - 0.1f;
                        }
                    }else if(Thumb.RIGHT==pressedThumb){
                        maxPosition +=delta;
                        if(maxPosition>maxLimit){
                            maxPosition=maxLimit;
                        }
                        if(maxPosition<=minPosition){
                            maxPosition=minPosition+0.1f;
                        }
                    }
                    invalidate();
                    lastTouchX = x;
                    if (listener != null) {
                        listener.onRangeChanged(this, getMinValue(), getMaxValue(),activeHandleIndex,event);
                    }
                }
                // With trim mode off, findThumbAt returns null, so this is the only path. Touches
                // at or outside either thumb are ignored. For example, min 100, max 500 and x 300
                // gives progress 0.5.
                if (!trimMode) {
                    float x = event.getX();
                    if(x<=minPosition){
                        return true;
                    }
                    if(x>=maxPosition){
                        return true;
                    }
                    progress = (x - minPosition) / (maxPosition - minPosition);
                    invalidate();
                    if (listener != null) {
                        listener.onProgressChanged(this, progress);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // onTouchReleased fires before the final onRangeChanged, which reports
                // activeHandleIndex -1.
                if (listener != null) {
                    listener.onTouchReleased();
                }
                lastTouchX = 0;
                pressedThumb = null;
                activeHandleIndex=-1;
                invalidate();
                if (listener != null) {
                    listener.onRangeChanged(this, getMinValue(), getMaxValue(),activeHandleIndex,event);
                }
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        return true;
    }
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Runs once, on the first focus gain after the view has a width. Later focus changes keep
        // the current geometry.
        if(viewWidth == 0 && hasWindowFocus){
            viewWidth= getWidth();
            float viewHeight = this.getHeight();
            // The strip runs from barTop down to 5 dp above the bottom edge.
            trackBottom = viewHeight-5*displayMetrics.density;
            horizontalOffset = (displayMetrics.widthPixels - viewWidth)/2f;
            minLimit = paddingX+horizontalOffset;
            // Mirrors minLimit across the screen width, so the track is symmetric. For example, a
            // screen 1080 wide with minLimit 80 gives maxLimit 1000.
            maxLimit = displayMetrics.widthPixels-minLimit;
            indicatorRect = new RectF(minLimit-indicatorWidth*displayMetrics.density,barTop,minLimit-indicatorWidth*displayMetrics.density+indicatorWidth*displayMetrics.density,trackBottom);
            triangleRect = new RectF(minLimit-indicatorWidth*displayMetrics.density-triangleWidth*displayMetrics.density/2+indicatorWidth*displayMetrics.density/2,0,minLimit-indicatorWidth*displayMetrics.density+indicatorWidth*displayMetrics.density/2+triangleWidth*displayMetrics.density/2,topOffset*displayMetrics.density);
            // With no trim range given, the full track is selected unless restored state already
            // set a position.
            if(savedMinProgress == 0 && savedMaxProgress == 0 && progressSteps == 0){
                if(minPosition == 0){
                    minPosition=minLimit;
                }
                if(maxPosition == 0){
                    maxPosition=maxLimit;
                }
            }
            else{
                if(savedMinProgress == 0){
                    minPosition=minLimit;
                }else{
                    // Step to pixels. For example, step 2 of 10 on a track 920 wide with minLimit
                    // 80 gives 184 + 80 = 264.
                    minPosition=(viewWidth-(paddingX*2))*(savedMinProgress *1.0f/progressSteps)+minLimit;
                }
                if(savedMaxProgress == 0){
                    maxPosition=maxLimit;
                }else{
                    maxPosition=(viewWidth-(paddingX*2))*(savedMaxProgress *1.0f/progressSteps)+minLimit;
                }
            }
            // Ten cells across the track. For example, (1000 - 80) / 10 gives 92 px, truncated to
            // int.
            frameWidth =(int)((maxLimit-minLimit)/10f);
            // Strip height less one pixel, so a scaled frame fits between barTop and trackBottom.
            frameHeight =(int)(trackBottom-barTop-1);
        }
    }
    public void setProgress(float value){
        progress = value;
        invalidate();
    }
    public void setSeekBarListener(final SeekBarListener listener) {
        this.listener = listener;
    }
    public void setTriming(boolean triming){
        this.trimMode = triming;
        invalidate();
    }
    /**
     * 设置要剪切的视频filePath
     * @param _videoPath 要剪切的视频文件
     */
    public void setVideoPath(String _videoPath){
        this.videoPath=_videoPath;
    }
    /**
     * 循环回收frameBitmaps里的图片
     * */
    public void recycleFrames() {
        if (null != frameBitmaps) {
        for (int i = 0; i < frameBitmaps.size(); i++) {
            Bitmap bitmap = frameBitmaps.get(i);
            // Slots may share one Bitmap object, so the isRecycled check avoids recycling the same
            // object twice.
            if (null != bitmap && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        }
    }

     /**
     * 开始帧抽取
     * @param durationS 视频时长
     * @param handler 回调
     * */
    public void startFrameExtraction(int durationS, Handler handler) {
        durationSec = durationS;
        frameHandler = handler;
        int len = 10;
        // Ten equal intervals in integer math. For example, 25 s gives 2500 per slot.
        frameIntervalMs = (durationSec * 1000) / len;
        frameBitmaps = new ArrayList<Bitmap>();
        // Also creates the retriever that the worker threads share, so it must run before they
        // start.
        firstFrame = loadFrame(0);
        for (int i = 0; i < len; i++) {
            // Every slot starts as the same first-frame object, so the strip is filled at once.
            // Workers then replace slots 1 to 9.
            frameBitmaps.add(firstFrame);
         }

        if (null == released) {
            released = new AtomicBoolean();
        }
        released.set(false);
        // Must equal the number of threads started below, or the retriever is released early or
        // never.
        runningWorkers.set(3);
        new Thread(()-> extractFrames()).start();
        new Thread(()-> extractFrames()).start();
        new Thread(()-> extractFrames()).start();
    }
    /**
     * 抽取帧
     */
    private Bitmap loadFrame(int bit) {
        Bitmap bitmap = null;
        Bitmap scale_bitmap = null;
        Bitmap result;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            // Samples the middle of the first interval, matching what extractFrames would pick for
            // slot 0.
            bitmap = retriever.getFrameAtTime((long) (frameIntervalMs * 0.5));
            if (bitmap == null) {
                // Falls back to ThumbnailHelper at the cell size, then at 120x120, if the
                // retriever yields nothing.
                bitmap = ThumbnailHelper.createVideoThumbnail(videoPath, frameWidth,frameHeight);
            }
            if (bitmap == null) {
                bitmap = ThumbnailHelper.createVideoThumbnail(videoPath, 120, 120);
            }
            if (bitmap != null){
                int bmpWidth = bitmap.getWidth();
                int bmpHeight = bitmap.getHeight();
                // A frame that already fits the cell is returned unscaled and is not recycled.
                if (frameWidth >= bmpWidth && frameHeight >= bmpHeight) {
                    return bitmap;
                }
                float scalx = (frameWidth) / (bmpWidth * 1.0f);
                float scaly = (frameHeight) / (bmpHeight * 1.0f);
                float scale = Math.max(scaly, scalx);
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                scale_bitmap = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);

                bmpWidth = scale_bitmap.getWidth();
                bmpHeight = scale_bitmap.getHeight();
                if (bmpWidth != frameWidth) {
                    int x = (bmpWidth - frameWidth) / 2;
                    result = Bitmap.createBitmap(scale_bitmap, x, 0,frameWidth, frameHeight);
                } else {
                    int y = (bmpHeight - frameHeight) / 2;
                    result = Bitmap.createBitmap(scale_bitmap, 0, y,frameWidth, frameHeight);
                }
            } else {
                result = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        // The source frame is always recycled after scaling. The scaled copy is kept only when the
        // crop returned it as the result.
        if (null != scale_bitmap && scale_bitmap != result && !scale_bitmap.isRecycled()) {
            scale_bitmap.recycle();
        }
        return result;
    }
    private void drawThumb(float xPos, boolean pressed, Canvas canvas, Thumb thumb) {
        Bitmap thumbBitmap=null;
        if(Thumb.LEFT==thumb){
            if(pressed){
                thumbBitmap= leftThumbPressedBitmap;
            }else{
                thumbBitmap= leftThumbBitmap;
            }
        }else{
            if(pressed){
                thumbBitmap= rightThumbPressedBitmap;
            }else{
                thumbBitmap= rightThumbBitmap;
            }
        }
        // Stretches the whole thumb image to handleUnit wide and 1 px beyond the strip at top and
        // bottom.
        canvas.drawBitmap(thumbBitmap,new Rect(0,0,thumbBitmap.getWidth(),thumbBitmap.getHeight()),new RectF(xPos - handleHalf, barTop -1, xPos + handleHalf, trackBottom +1),null);
    }
    private Thumb findThumbAt(float touchX) {
        // A touch counts if it lands within 1.2 handleUnit of either thumb centre.
        float touchAccuracy=handleUnit*1.2f;
        if(!trimMode){
            return null;
        }
        // In the left sixth, or right of the right thumb, the right thumb is tested first, but
        // only for touches right of the left thumb. For example, with min 100, max 120 and slop
        // 30, x 110 selects the right thumb and x 95 the left.
        if(touchX<=(viewWidth /6) || touchX>=maxPosition){
            if(touchX>minPosition&&touchX>( maxPosition - touchAccuracy)&& (touchX < (maxPosition + touchAccuracy))){
                return Thumb.RIGHT;
            }
            if (touchX > ( minPosition - touchAccuracy)&& (touchX < (minPosition + touchAccuracy))) {
                return Thumb.LEFT;
            }
        }else {
            if (touchX > ( minPosition - touchAccuracy)&& (touchX < (minPosition + touchAccuracy))) {
                return Thumb.LEFT;
            }
            if(touchX>( maxPosition - touchAccuracy)&& (touchX < (maxPosition + touchAccuracy))){
                return Thumb.RIGHT;
            }
        }
        return null;
    }
    /**
     * 设置剪切条剪切时候的范围
     * @param minRate 剪切结果的最小点
     * @param maxRate 剪切结果的最大点
     * @param rateSize 剪切范围内要分成的总块数
     */
    public void setTrimRange(int minRate, int maxRate,int rateSize) {
        savedMinProgress = minRate;
        savedMaxProgress = maxRate;
        progressSteps = rateSize;
        if(viewWidth==0){
            return;
        }
        // A zero step puts a thumb on its track end, so maxRate 0 selects up to maxLimit rather
        // than the left edge.
        if(minRate == 0){
            minPosition=minLimit;
        }else{
            minPosition=(viewWidth-(paddingX*2))*(1.0f*minRate/rateSize)+minLimit;
        }
        if(maxRate == 0){
            maxPosition=maxLimit;
        }else{
            maxPosition=(viewWidth-(paddingX*2))*(1.0f*maxRate/rateSize)+minLimit;
        }
        invalidate();
    }
    /**
     * Callbacks run on the touch thread. onRangeChanged follows DOWN, each real MOVE and UP, and
     * onProgressChanged comes only from playhead drags with trim mode off.
     */
    public interface SeekBarListener {
        void onRangeChanged(TrimToolSeekBar rangeSeekBar, float minValue,
                            float maxValue,int activeHandleIndex,MotionEvent event);
        void onProgressChanged(TrimToolSeekBar seekBar, float progress);
        void onTouchReleased();
    }
}
