/*
 * Draws a horizontal trim strip: up to ten thumbnails laid between leftBound and rightBound, grey
 * covers outside the selected pixel range minPosition..maxPosition, and either two draggable
 * handles (trim mode) or a moving progress marker (progress mode). Layout values are computed only
 * at the first window focus, and startLoadingFrames has to run after that because thumbnails are
 * sized from frameWidth and frameHeight. Loading fills a shared frames list: createFrame makes the
 * placeholder and opens the MediaMetadataRetriever, then three worker threads call loadNextFrame,
 * which claims slots from getBitmapIndex and posts to a main-thread handler to redraw.
 * onTouchEvent moves the handles or the progress and reports the range as 0–1 fractions of the
 * usable width through SeekBarListener.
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
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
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

import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.VideoEditData;

/**
 * Seek bar with min/max handles.
 */
public class TrimGifSeekBar extends View {

    /**
     * Static, so every instance shares it; init rewrites it on each construction with 9 dp in
     * pixels (the 7 dp handleHeight plus 2 dp), which is the top of the thumbnail strip and of the
     * handles.
     */
    private static float topMargin;
    /**
     * Shared by the grey covers and the trim border lines in onDraw; its colour is switched before
     * each use.
     */
    private final Paint paint = new Paint();

    private enum Handle {
        LEFT,
        RIGHT
    }

    /**
     * Handle bitmaps are decoded once per instance while fields initialize; the pressed variants
     * are drawn for the handle being dragged.
     */
    private final Bitmap leftHandleBitmap = BitmapFactory.decodeResource(getResources(),
            R.drawable.btn_timeline_left);
    private final Bitmap leftHandlePressedBitmap =
            BitmapFactory.decodeResource(getResources(), R.drawable.btn_timeline_leftpress);
    private final Bitmap rightHandleBitmap = BitmapFactory.decodeResource(getResources(),
            R.drawable.btn_timeline_right);
    private final Bitmap rightHandlePressedBitmap =
            BitmapFactory.decodeResource(getResources(), R.drawable.btn_timeline_rightpress);

    /**
     * Fill for the parts of the strip outside the selected range; init replaces it with the
     * resource colour.
     */
    private int bgColor = -1;

    /**
     * Colour of the top and bottom border lines drawn between the handles in trim mode.
     */
    private int activeColor = -1;
    /**
     * Stretched into progressRect as the vertical progress line in progress mode; triangleBitmap
     * is stretched into triangleRect above it.
     */
    private final Bitmap axisBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_conf_music_axis);

    private final Bitmap triangleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_editor_triangle);

    /**
     * Reused by onDraw so nothing is allocated per draw; onDraw changes only left and right, while
     * top and bottom come from onWindowFocusChanged.
     */
    private RectF progressRect = new RectF();


    /**
     * onRangeChanged receives min and max as fractions from getMinValue and getMaxValue, plus
     * index 0 for the left handle, 1 for the right and -1 when none is held; it fires only in trim
     * mode. onProgressChanged and onRangeTouchUp fire only in progress mode.
     */
    public interface SeekBarListener {
        void onRangeTouchUp(TrimGifSeekBar seekBar);

        void onProgressChanged(TrimGifSeekBar seekBar, float progress);

        void onRangeChanged(TrimGifSeekBar seekBar, float min, float max, int index, MotionEvent event);
    }
    /**
     * May be null; every callback site checks it first.
     */
    private SeekBarListener seekBarListener;

    /**
     * 初始最小滑动位置
     */
    private float minPosition;


    /**
     * 初始最大滑动位置
     */
    private float maxPosition;
    /**
     * Reused the same way as progressRect; its vertical extent is handleHeight dp from the top of
     * the view.
     */
    private RectF triangleRect = new RectF();

    /**
     * progressWidth, triangleWidth and handleHeight are in dp and multiplied by density wherever
     * they are drawn.
     */
    private float progressWidth = 3f;
    private float triangleWidth = 8.5f;

    private float handleHeight = 7f;
    /**
     * Derived from the left handle bitmap width by a fixed ratio; all four handle bitmaps are
     * stretched to this width in drawHandle.
     */
    private final float handleWidth = leftHandleBitmap.getWidth() / 2.679f;

    private final float handleHalfWidth = handleWidth * 0.5f;
    /**
     * Becomes leftBound, and is subtracted on both sides of viewWidth to get the usable width that
     * getMinValue and getMaxValue divide by.
     */
    private final float handlePadding = handleHalfWidth;

    /**
     * 因为是进度条所以是0%--100%，因为进度条百分比分布在x坐标上
     */
    private float progress = 0f;

    /**
     * 最左侧像素X坐标
     */
    private float leftBound = 0f;

    /**
     * 最右侧像素X坐标
     */
    private float rightBound = 0f;


    /**
     * 上次触摸的X坐标
     */
    private float lastTouchX;
    /**
     * Optional initial selection in frame indexes; while initialMaxIndex stays negative,
     * onWindowFocusChanged uses the full range instead of mapping these to pixels.
     */
    private int initialMinIndex  = -1;
    private int initialMaxIndex = -1;
    /**
     * 0 while the left handle is dragged, 1 for the right, -1 otherwise; passed as the index
     * argument of onRangeChanged.
     */
    private int touchedIndex = -1;
    /**
     * Null when no handle is held, and always null in progress mode because getTouchedHandle
     * returns null there; onDraw shows the progress marker only while it is null.
     */
    private Handle touchedHandle = null;
    /**
     * true: handles and range editing; false: progress scrubbing inside the range.
     */
    private boolean trimMode = true;

    /**
     * Opened in createFrame and reused by loadNextFrame for video clips; released and set to null
     * once the slot index reaches frameLimit.
     */
    private MediaMetadataRetriever retriever = null;
    private String sourcePath = null;
    private MediaClip sourceClip = null;
    /**
     * Feeds the minimum handle gap in onTouchEvent; when it is 0 the gap is only the 0.1 px
     * margin.
     */
    private int pixelDuration = 0;
    /**
     * Timeline time covered by one thumbnail slot, in the same unit as clipEnd and clipsDuration;
     * loadNextFrame multiplies the resulting offset by 1000 for the microseconds getFrameAtTime
     * expects.
     */
    private int frameDuration = 0;
    /**
     * Holds ten entries once loading starts; slots keep blankFrame until a worker replaces them.
     */
    private List<Bitmap> frames = null;
    private Bitmap blankFrame = null;
    private int frameWidth = 0;
    private int frameHeight = 0;
    private Handler handler;
    /**
     * Only changed inside the synchronized getBitmapIndex, so each worker gets a distinct slot
     * index; it is pre-incremented, so the first index handed out is 1.
     */
    private int frameIndexCounter = 0;
    protected int clipsDuration = 0;
    protected List<MediaClip> clips = null;
    protected int clipCount = 0;
    /**
     * prevClipEnd and clipEnd are the timeline start and end of the clip at clipIndex;
     * getBitmapIndex moves both forward as slot times pass clipEnd.
     */
    protected float prevClipEnd = 0.0f;
    protected float clipEnd = 0.0f;
    protected int clipIndex = 0;
    /**
     * Subtracted from the timeline time when loadNextFrame computes a video seek offset.
     */
    protected int startOffset = 0;
    /**
     * Set when getBitmapIndex reaches a final append clip; from then on loadNextFrame samples 100
     * ms before the clip end instead of at the slot time.
     */
    protected boolean hasAppendClip = false;
    /**
     * loadNextFrame stops at this index, which matches the ten slots created in startLoadingFrames
     * and the tenth of the strip used as frameWidth.
     */
    protected int frameLimit = 10;


    /**
     * 为true时，窗口得到焦点后加载帧图片
     */
    public boolean loadOnFocus = false;
    /**
     * viewWidth stays 0 until the first window focus, and onDraw draws only the background while
     * it is 0.
     */
    private float barBottom;
    private float viewWidth;
    private DisplayMetrics displayMetrics;
    /**
     * Null until startLoadingFrames first runs, which onWindowFocusChanged relies on to start
     * loading at most once; set true when the first worker passes the last slot.
     */
    private AtomicBoolean framesLoaded;

    /**
     * Every constructor ends in init, which reads the display metrics and resources of context.
     */
    public TrimGifSeekBar(Context context) {
        super(context);
        init(context);
    }

    public TrimGifSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public TrimGifSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);

        init(context);
    }


    private void init(final Context context) {
        displayMetrics = context.getResources().getDisplayMetrics();

        //決定黃色滑杆區域高度
        topMargin = handleHeight * displayMetrics.density + 2f * displayMetrics.density;
        // FILL makes the grey covers and border lines solid rectangles.
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2f * displayMetrics.density);

        //抠除的背景变暗颜色
        String strColor="#363636";
        bgColor = Color.parseColor(strColor);

        //选择未选择的颜色区域
        bgColor= getResources().getColor(R.color.seek_bar_bg_gray_color);
        paint.setColor(bgColor);
        // Any message triggers invalidate on the main thread; this is how the worker threads in
        // loadNextFrame ask for a redraw after storing a frame.
        handler = new Handler(Looper.getMainLooper(), msg -> {
            invalidate();
            return true;
        });
    }

    /**
     * 加载下一帧
     */
    private synchronized void loadNextFrame() {
        // Claims the next slot and clip from getBitmapIndex, decodes one picture for that slot,
        // scales and crops it to frameWidth x frameHeight, stores it and recurses for the next
        // slot. Because the method is synchronized on the view, the three workers from
        // startLoadingFrames take turns. Any exception is printed and ends that worker's chain.
        int blockWidth = frameWidth;
        int blockHeight = frameHeight;
        int[] indexes = getBitmapIndex();
        int bmpWidth = blockWidth;
        int bmpHeight = blockHeight;
        int bmpIndex = indexes[0];
        int clipIndex = indexes[1];
        try {
            // Slots 1 to 9 are filled here; the first worker to draw an index at or past
            // frameLimit marks loading done and releases the retriever.
            if (bmpIndex < frameLimit) {
                boolean isFFRotation = false;
                int rotationDegrees = 0;
                MediaClip clipInfo = clips.get(clipIndex);
                String clipPath = clipInfo.path;
                Bitmap bmp = null;
                Bitmap resizedBitmap = null;
                long clipMediaOffset = 0;
                if (clipInfo.mediaType == VideoEditData.VIDEO_TYPE) {
                    retriever.setDataSource(clipPath);
                    // Maps the slot to a time inside the clip: slot time plus 1000 ms, minus the
                    // clip's timeline start and startOffset, plus the clip's own startTime, then
                    // to microseconds. Example: slot 2, frameDuration 1500, prevClipEnd 1000,
                    // startOffset 0 and startTime 500 give 1000+3000-1000+500 = 3500 ms, so
                    // 3,500,000 µs.
                    clipMediaOffset = (long) (1000 + bmpIndex * frameDuration - prevClipEnd -
                            startOffset + clipInfo.startTime) * 1000L;
                    if (hasAppendClip) {
                        clipMediaOffset = (clipInfo.endTime - 100) * 1000;
                    }
                    bmp = retriever.getFrameAtTime(clipMediaOffset);
                    isFFRotation = clipInfo.isFFRotation;
                    rotationDegrees = clipInfo.video_rotate;

                    // Video frames are rotated here only for clips flagged isFFRotation; images
                    // are rotated whenever video_rotate is non-zero.
                    if (bmp != null && isFFRotation && rotationDegrees != 0) {
                        bmp = BitmapRotator.rotateBitmap(rotationDegrees, bmp, true);
                    }
                } else if (Math.min(clipInfo.video_w_real, clipInfo.video_h_real) >=
                        Math.max(blockWidth, blockHeight)) {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = false;
                    // Samples down by the ratio of the image's short side to the slot's long side;
                    // a 1080x1920 image and a 95x60 slot request a sample size of 1080/95 = 11.
                    opts.inSampleSize =
                            Math.min(clipInfo.video_w_real, clipInfo.video_h_real) /
                                    Math.max(blockWidth, blockHeight);
                    bmp = BitmapFactory.decodeFile(clipPath, opts);
                    if (bmp != null && clipInfo.video_rotate != 0) {
                        rotationDegrees = clipInfo.video_rotate;
                        bmp = BitmapRotator.rotateBitmap(rotationDegrees, bmp, true);
                    }
                } else {
                    bmp = BitmapFactory.decodeFile(clipPath);
                    if (bmp != null && clipInfo.video_rotate != 0) {
                        rotationDegrees = clipInfo.video_rotate;
                        bmp = BitmapRotator.rotateBitmap(rotationDegrees, bmp, true);
                    }
                }
                // lastRotation, not video_rotate, is the angle the matrix below applies; for 90 or
                // 270 the target box is swapped so the result matches frameWidth x frameHeight
                // after rotating.
                rotationDegrees = clipInfo.lastRotation;
                if (bmp != null) {
                    if (rotationDegrees == 90 || rotationDegrees == 270) {
                        bmpWidth = blockHeight;
                        bmpHeight = blockWidth;
                    }
                    int width = bmp.getWidth();
                    int height = bmp.getHeight();
                    if (bmpWidth < width || bmpHeight < height) {
                        // Takes the larger of the two ratios so the scaled picture covers the
                        // target box in both dimensions. Example: 1920x1080 into 95x60 gives
                        // max(60/1080 = 0.0556, 95/1920 = 0.0495) = 0.0556, about 107x60, and the
                        // crop below trims (107-95)/2 = 6 px from the left.
                        float widthChange = (float) bmpHeight / (float) height;
                        float heightChange = (float) bmpWidth / (float) width;
                        float scale = Math.max(widthChange, heightChange);
                        Matrix matrix = new Matrix();
                        matrix.postScale(scale, scale);
                        matrix.postRotate(rotationDegrees);
                        resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
                        if (bmp != null && !bmp.isRecycled()) {
                            bmp.recycle();
                            bmp = null;
                        }
                        width = resizedBitmap.getWidth();
                        height = resizedBitmap.getHeight();
                        blockWidth = frameWidth;
                        blockHeight = frameHeight;
                        // 宽度不同时只水平居中裁剪，否则只垂直居中裁剪
                        if (width != blockWidth) {
                            width = (width - blockWidth) / 2;
                            height = 0;
                        } else {
                            width = 0;
                            height = (height - blockHeight) / 2;
                        }
                        bmp = Bitmap.createBitmap(resizedBitmap, width, height, blockWidth, blockHeight);
                        if (resizedBitmap != null && !resizedBitmap.isRecycled()) {
                            resizedBitmap.recycle();
                        }
                        // Replaces the placeholder for this slot without resizing the list, so
                        // indexes stay aligned with the strip positions onDraw computes.
                        frames.set(bmpIndex, bmp);
                        handler.sendEmptyMessage(10);
                        // Only this branch stores a frame and recurses; a null decode, or a bitmap
                        // no larger than the slot in both dimensions, leaves the placeholder and
                        // ends this worker's chain.
                        loadNextFrame();
                    }
                }
            } else if (!framesLoaded.get()) {
                // Checking and setting framesLoaded inside the synchronized method lets only one
                // worker release the retriever.
                framesLoaded.set(true);
                if (retriever != null) {
                    try {
                        retriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    retriever = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Must run after the first window focus, because createFrame sizes the placeholder from
     * frameWidth and frameHeight and also opens the retriever the workers use. It recycles any
     * previous frames, fills ten slots with one placeholder, resets framesLoaded and then starts
     * three workers.
     */
    public void startLoadingFrames() {
        recycleFrames();
        frames = new ArrayList<Bitmap>();
        blankFrame = createFrame(0);
        // All ten slots share one placeholder bitmap; recycleFrames copes with this through its
        // isRecycled check.
        for (int i = 0; i < 10; i++) {
            frames.add(blankFrame);
        }
        if (framesLoaded == null) {
            framesLoaded = new AtomicBoolean();
        }
        framesLoaded.set(false);
        new Thread(() -> loadNextFrame()).start();
        new Thread(() -> loadNextFrame()).start();
        new Thread(() -> loadNextFrame()).start();
    }

    /**
     * Hands out the next slot index and the clip it belongs to as {slot, clip}. When the slot's
     * start time passes clipEnd and is still within clipsDuration, it moves to the next clip and
     * extends clipEnd by that clip's duration. Example: frameDuration 1000 and clipEnd 2500: slot
     * 2 starts at 2001 and stays in the clip, slot 3 starts at 3001 and advances it. At most one
     * clip is advanced per call.
     */
    public synchronized int[] getBitmapIndex(){
        int[] i =new int[2];
        int frameIndex = ++frameIndexCounter;
        int curFrameTimeStart = frameIndex * frameDuration + 1;
        int clipIndex = this.clipIndex;
        if (curFrameTimeStart > clipEnd && frameIndex * frameDuration <= clipsDuration) {
            clipIndex = ++this.clipIndex;
            if (clipIndex < clipCount) {
                MediaClip clipInfo = clips.get(clipIndex);
                String clipPath = clipInfo.path;
                prevClipEnd = clipEnd;
                clipEnd += clipInfo.getClipDuration();
                if (clipInfo.mediaType == VideoEditData.IMAGE_TYPE) {
                    // Image clips with a transition (an id above 0, or effect mode 1 with a path)
                    // also occupy the transition's duration, scaled by 1000 into the timeline
                    // unit.
                    if (clipInfo.fxTransEntityNew != null && (clipInfo.fxTransEntityNew.transId > 0 ||
                            clipInfo.fxTransEntityNew.effectMode == 1 && !TextUtils.isEmpty(clipInfo.fxTransEntityNew.effectPath))) {
                        clipEnd += clipInfo.fxTransEntityNew.duration * 1000.0f;
                    }
                }
                // A final append clip is not sampled itself; the index steps back to the clip
                // before it, and hasAppendClip switches loadNextFrame to sampling near that clip's
                // end.
                if (clipIndex == clipCount - 1) {
                    if (clipInfo.isAppendClip) {
                        hasAppendClip = true;
                        clipIndex = --this.clipIndex;
                        clipInfo = clips.get(clipIndex);
                        clipPath = clipInfo.path;
                    }
                }
            }
        }
        i[0]=frameIndex;
        i[1]=clipIndex;
        return i;
    }

    /**
     * 滑动是百分比。
     */
    public float getMaxValue() {
        // Fraction of the usable width between the two paddings. Example: viewWidth 1000 and
        // handlePadding 20: maxPosition 980 gives 960/960 = 1.0, and minPosition 20 gives 0.
        return (maxPosition - handlePadding) / ((float) viewWidth - handlePadding * 2.0f);
    }

    /**
     * 滑动是百分比
     */
    public float getMinValue() {
        // Same mapping as getMaxValue, applied to the left handle.
        return (minPosition - handlePadding) / ((float) viewWidth - handlePadding * 2.0f);
    }

    /**
     * Fraction 0..1 of the way from minPosition to maxPosition, set by scrubbing in progress mode
     * or by setProgress; touching or dragging a handle resets it to 0.
     */
    public float getProgress() {
        return progress;
    }

    /**
     * Paints in order: dark background, thumbnails, grey covers outside the range, then either the
     * progress marker (progress mode, no handle held) or the border lines and handles (trim mode),
     * so later layers lie on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawARGB(0xff, 0x21, 0x21, 0x21);

        // Before the first window focus no layout values exist, so only the background is shown.
        if (viewWidth == 0) {
            return;
        }
        //填充背景
        paint.setColor(getResources().getColor(R.color.theme_bg_color));
        //绘制帧
        if (frames != null) {
            for (int i = 0; i < frames.size(); i++) {
                Bitmap bitmap = frames.get(i);
                if (bitmap != null) {
                    // Slot i sits at leftBound + i x frameWidth, so the ten slots span leftBound
                    // to rightBound.
                    float rectLeft = (leftBound + i * frameWidth);
                    float rectTop = 0 + topMargin;
                    canvas.drawBitmap(bitmap, rectLeft, rectTop, null);
                }
            }
        }

        //设置抠除区域空区域背景
        paint.setColor(bgColor);
        //动态的滑动区域
        float padding2 = 0 * handleWidth;
        float curLineX = minPosition + padding2;
        float curLineX1 = maxPosition - padding2;
        // Keeps the right cover from starting left of the left cover if the handles cross.
        if (curLineX > curLineX1) {
            curLineX1 = curLineX;
        }

        //绘制2个抠除区域
        canvas.drawRect(leftBound, 0 + topMargin, curLineX, barBottom, paint);
        canvas.drawRect(curLineX1, 0 + topMargin, rightBound, barBottom, paint);


        //播放模式不再画刻度和抠除区域黄色线，而是连续滑动
        if (touchedHandle == null && !trimMode) {
            // Linear position inside the range; minPosition 100, maxPosition 500 and progress 0.25
            // give x 200.
            float curLineX2 = (maxPosition - minPosition) * progress + minPosition;
            RectF rectF = progressRect;
            rectF.left = curLineX2;
            rectF.right = curLineX2 + progressWidth * displayMetrics.density;
            //底部滚动刻度刻度线
            canvas.drawBitmap(axisBitmap, null, rectF, null);

            RectF rectF1 = triangleRect;
            //绘制顶部滑动时进度条三角形
            rectF1.left = curLineX2 - triangleWidth * displayMetrics.density / 2f + progressWidth * displayMetrics.density / 2f;
            rectF1.right = curLineX2 + triangleWidth * displayMetrics.density / 2f + progressWidth * displayMetrics.density / 2f;
            canvas.drawBitmap(triangleBitmap, null, rectF1, null);
        }



        if (trimMode) {
            paint.setColor(activeColor);
            //绘制上下两个黄色触摸框线
            canvas.drawRect(curLineX, (0 + topMargin) - 0.5f, curLineX1, (0 + topMargin) + 1.5f, paint);
            canvas.drawRect(curLineX, barBottom - 0.5f, curLineX1, barBottom + 1.5f, paint);

            // Drawing order decides which handle is on top when they overlap: within the left
            // sixth of the view the right handle is drawn last, elsewhere the left one.
            // getTouchedHandle uses the same split to decide which handle a touch grabs. Each
            // handle is shifted outward by a third of its half width.
            if (minPosition <= viewWidth / 6.0f) {
                if ( touchedHandle == Handle.LEFT) {
                    drawHandle(minPosition - handleHalfWidth / 3f, true, canvas, Handle.LEFT);
                    drawHandle(maxPosition + handleHalfWidth / 3f, false, canvas, Handle.RIGHT);
                } else if ( touchedHandle == Handle.RIGHT) {
                    drawHandle(minPosition - handleHalfWidth / 3f, false, canvas, Handle.LEFT);
                    drawHandle(maxPosition + handleHalfWidth / 3f, true, canvas, Handle.RIGHT);
                } else {
                    drawHandle(minPosition - handleHalfWidth / 3f, false, canvas, Handle.LEFT);
                    drawHandle(maxPosition + handleHalfWidth / 3f, false, canvas, Handle.RIGHT);
                }
            } else {
                if ( touchedHandle == Handle.LEFT) {
                    drawHandle(maxPosition + handleHalfWidth / 3f, false, canvas, Handle.RIGHT);
                    drawHandle(minPosition - handleHalfWidth / 3f, true, canvas, Handle.LEFT);
                } else if ( touchedHandle == Handle.RIGHT) {
                    drawHandle(maxPosition + handleHalfWidth / 3f, true, canvas, Handle.RIGHT);
                    drawHandle(minPosition - handleHalfWidth / 3f, false, canvas, Handle.LEFT);
                } else {
                    drawHandle(maxPosition + handleHalfWidth / 3f, false, canvas, Handle.RIGHT);
                    drawHandle(minPosition - handleHalfWidth / 3f, false, canvas, Handle.LEFT);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Expects the Bundle built by onSaveInstanceState; only the pixel positions come back, and
     * onWindowFocusChanged keeps them when initialMaxIndex is negative because they are non-zero.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        final Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
        minPosition = bundle.getFloat("MIN");
        maxPosition = bundle.getFloat("MAX");

    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        bundle.putFloat("MIN", minPosition);
        bundle.putFloat("MAX", maxPosition);
        return bundle;
    }

    /**
     * Down picks a handle and clamps it into bounds, move drags that handle or scrubs progress in
     * progress mode, and up or cancel clears the touch state. The parent is kept from intercepting
     * from down until up so horizontal drags stay with this view. Every event is consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                //最后点的x赋值
                lastTouchX = event.getX();
                touchedHandle = getTouchedHandle(event.getX());
                if (Handle.LEFT ==  touchedHandle) {
                    progress = 0;
                    touchedIndex = 0;
                    // Clamps the left handle to leftBound and keeps it at least 0.1 px left of the
                    // right handle.
                    if (minPosition < leftBound) {
                        minPosition = leftBound;
                    }
                    if (minPosition >= maxPosition) {
                        minPosition = maxPosition - 0.1f;
                    }
                } else if (Handle.RIGHT ==  touchedHandle) {
                    progress = 0;
                    touchedIndex = 1;
                    if (maxPosition > rightBound) {
                        maxPosition = rightBound;
                    }
                    if (maxPosition <= minPosition) {
                        maxPosition = minPosition + 0.1f;
                    }
                } else {
                    touchedIndex = -1;
                }
                invalidate();
                if (seekBarListener != null && trimMode) {
                    seekBarListener.onRangeChanged(this, getMinValue(), getMaxValue(), touchedIndex, event);
                }

                break;

            case MotionEvent.ACTION_MOVE: {
                if ( touchedHandle != null) {
                    float newX = event.getX();
                    float delta = newX - lastTouchX;
                    // Moves under 0.1 px are consumed without redrawing or notifying.
                    if (Math.abs(delta) < 0.1f) {
                        lastTouchX = newX;
                        return true;
                    }
                    progress = 0;
                    float pixelDuration =10.0f;
                    // Minimum gap between the handles in pixels: 10 / pixelDuration of the usable
                    // width, plus handlePadding minus leftBound, which cancel once leftBound is
                    // set. Example: pixelDuration 10000 and usable width 960 give 0.96 px, and
                    // each clamp adds another 0.1 px.
                    float minDuration =
                            (this.pixelDuration > 0 ? pixelDuration / this.pixelDuration * (viewWidth - handlePadding * 2) : 0f) +
                                    handlePadding - leftBound;

                    if (Handle.LEFT ==  touchedHandle) {
                        minPosition += delta;
                        // The left handle is clamped to leftBound first and then pushed left to
                        // keep the gap; the right handle mirrors this against rightBound.
                        if (minPosition < leftBound) {
                            minPosition = leftBound;
                        }
                        if (minPosition >= maxPosition - minDuration) {
                            minPosition = maxPosition - 0.1f - minDuration;
                        }
                    } else if (Handle.RIGHT ==  touchedHandle) {
                        maxPosition += delta;
                        if (maxPosition > rightBound) {
                            maxPosition = rightBound;
                        }
                        if (maxPosition <= minPosition + minDuration) {
                            maxPosition = minPosition + 0.1f + minDuration;
                        }
                    }
                    invalidate();
                    lastTouchX = newX;
                    // 只在触摸时调用
                    if (seekBarListener != null && trimMode) {
                        seekBarListener.onRangeChanged(this, getMinValue(), getMaxValue(), touchedIndex, event);
                    }
                }

                //进度条模式，独立进度条移动变化
                if (!trimMode) {
                    // Touches outside [minPosition, maxPosition) are consumed without changing
                    // progress; minPosition 100, maxPosition 500 and x 300 give progress 0.5. The
                    // down event never sets progress, so scrubbing starts with the first move.
                    float pos = event.getX();
                    if (pos < minPosition) {
                        return true;
                    } else if (pos >= maxPosition) {
                        return true;
                    }
                    progress = (pos - minPosition) / (maxPosition - minPosition);
                    invalidate();
                    if (seekBarListener != null) {
                        seekBarListener.onProgressChanged(this, progress);
                    }
                }

                break;
            }

            // In trim mode the listener gets a final onRangeChanged with index -1; in progress
            // mode onRangeTouchUp marks the end of scrubbing.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                lastTouchX = 0;
                touchedHandle = null;
                touchedIndex = -1;
                invalidate();
                if (seekBarListener != null && trimMode) {
                    seekBarListener.onRangeChanged(this, getMinValue(), getMaxValue(), touchedIndex, event);
                }

                if (!trimMode) {
                    if (seekBarListener != null) {
                        seekBarListener.onRangeTouchUp(this);
                    }
                }
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return true;
    }

    /**
     * On the first focus while viewWidth is 0, computes the strip layout from the view size and
     * display metrics: bounds, initial handle positions, marker rectangles and slot size.
     * Afterwards, if loadOnFocus is set and loading has never started, it begins frame loading, so
     * the slot size is known by then.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        /****** determine ViewWith **/
        if (viewWidth == 0 && hasFocus) {

            viewWidth = getWidth();
            float viewHeight = getHeight();
            // Leaves 5 dp below the strip for the bottom border line.
            barBottom = viewHeight - 5 * displayMetrics.density;
            float rectTop = 0 + topMargin;
            //保留一些最左侧空闲区域
            leftBound = handlePadding;
            //保留最右侧的空闲区域
            rightBound = (displayMetrics.widthPixels - leftBound) - 15f * 2f * displayMetrics.density;

            // rightBound above comes from the screen width minus leftBound and 30 dp, not from
            // viewWidth; a 1080 px screen at density 3 with leftBound 20 gives 970. The marker
            // rectangles start just left of leftBound, and onDraw moves them sideways.
            float rectLeft = leftBound - progressWidth * displayMetrics.density;
            float rectRight =rectLeft+progressWidth * displayMetrics.density;
            progressRect = new RectF(rectLeft, rectTop, rectRight, barBottom);

            triangleRect =
                    new RectF(rectLeft - triangleWidth * displayMetrics.density / 2f + progressWidth * displayMetrics.density / 2f, 0f, rectLeft + triangleWidth *
                            displayMetrics.density / 2f + progressWidth * displayMetrics.density / 2f, handleHeight * displayMetrics.density);

            // Without initial indexes, positions already restored from saved state are kept and
            // only zero ones are set to the bounds.
            if (initialMaxIndex < 0) {
                if(minPosition==0) {
                    //设置截取起点是0
                    minPosition =  leftBound;
                }
                if( maxPosition==0) {
                    maxPosition = rightBound;
                }
            } else {
                //从0开始截取
                if (initialMinIndex == 0) {
                    minPosition =  leftBound;
                } else {
                    // Maps the index proportionally across the usable width; initialMinIndex 3,
                    // initialMaxIndex 10, usable width 960 and leftBound 20 give 288 + 20 = 308.
                    minPosition =  (viewWidth - handlePadding * 2) * ((initialMinIndex * 1.0f) / initialMaxIndex) + leftBound;
                }
                //结束位置是 最后一帧
                if (initialMaxIndex == 0) {
                    maxPosition = rightBound;
                } else {
                    // With a positive initialMaxIndex the ratio is 1, so maxPosition lands at
                    // viewWidth - handlePadding.
                    maxPosition=(viewWidth - handlePadding * 2) * ((initialMaxIndex * 1.0f) / initialMaxIndex) + leftBound;
                }
            }

            // Ten equal slots across the bounds; bounds 20 and 970 give slots 95 px wide,
            // truncated to int.
            frameWidth =(int)( (rightBound-leftBound) / 10.0f);

            //黄色框之间的高度
            frameHeight =(int)( barBottom - 0 - topMargin - 1f);
            Logger.error("test","=1==momentWidth="+ frameWidth+"===momentHeight="+frameHeight);
        }

        //为true就是窗口得到焦点. 就会执行图片的逻辑
        if (loadOnFocus && framesLoaded == null) {
            // framesLoaded stays non-null after the first start, so later focus changes do not
            // reload.
            startLoadingFrames();
        }
    }

    /**
     * Takes a fraction 0..1 of the range; it is drawn only in progress mode.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * 绑定滚动函数
     */
    public void setSeekBarListener(SeekBarListener seekBarListener) {
        this.seekBarListener = seekBarListener;
    }

    /**
     * Switching modes only changes what is drawn and how touches are read; positions and progress
     * are kept.
     */
    public void setTriming( boolean trimMode) {
        this.trimMode = trimMode;
        invalidate();
    }

    /**
     * Recycles every slot's bitmap, and the shared placeholder only once thanks to the isRecycled
     * check; the list itself stays until startLoadingFrames replaces it.
     */
    public void recycleFrames() {
        if (frames != null) {
            for (int i = 0; i < frames.size(); i++) {
                Bitmap bmp = frames.get(i);
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                    bmp = null;
                }
            }
        }
    }

    /**
     * 获取源片段的缩略帧
     */
    private Bitmap createFrame(int momentTime) {
        // Builds the placeholder for every slot from sourceClip and sourcePath and creates the
        // retriever that loadNextFrame reuses. Returns the decoded picture unscaled when it
        // already fits frameWidth x frameHeight, a scaled and centre-cropped copy when it does
        // not, and null if anything throws, including when sourceClip is null; onDraw skips null
        // slots.
        int bmpWidth, bmpHeight;
        bmpWidth = frameWidth;
        bmpHeight = frameHeight;
        Bitmap bmp = null;
        Bitmap resizedBmp = null;
        Bitmap result = null;
        try {
            retriever = new MediaMetadataRetriever();
            if (sourceClip.mediaType == VideoEditData.VIDEO_TYPE) {
                retriever.setDataSource(sourcePath);
                // Samples one second after the clip's start time: startTime 2000 ms gives
                // 2,000,000 + 1,000,000 = 3,000,000 µs.
                long timeUs = sourceClip.startTime  * 1000+1000000;
                bmp = retriever.getFrameAtTime(timeUs);
                // When no frame comes back for that time, falls back to a thumbnail at slot size,
                // then at 120 x 120.
                if (bmp == null) {
                    bmp = ThumbnailHelper.createVideoThumbnail(sourcePath, bmpWidth, bmpHeight);
                }
                if (bmp == null) {
                    bmp = ThumbnailHelper.createVideoThumbnail(sourcePath, 120, 120);
                }
                if (bmp != null && sourceClip.isFFRotation && sourceClip.video_rotate != 0) {
                    bmp = BitmapRotator.rotateBitmap(sourceClip.video_rotate, bmp, true);
                }
            } else if (Math.min(sourceClip.video_w_real, sourceClip.video_h_real) >=
                    Math.max(bmpWidth, bmpHeight)) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = false;
                opts.inSampleSize =
                        Math.min(sourceClip.video_w_real, sourceClip.video_h_real) /
                                Math.max(bmpWidth, bmpHeight);
                bmp = BitmapFactory.decodeFile(sourcePath, opts);
                if (bmp != null && sourceClip.video_rotate != 0) {
                    int rotate_degress = sourceClip.video_rotate;
                    bmp = BitmapRotator.rotateBitmap(rotate_degress, bmp, true);
                }
            } else {
                bmp = BitmapFactory.decodeFile(sourcePath);
                if (bmp != null && sourceClip.video_rotate != 0) {
                    int rotate_degress = sourceClip.video_rotate;
                    bmp = BitmapRotator.rotateBitmap(rotate_degress, bmp, true);
                }
            }
            int rotate_degress = sourceClip.lastRotation;
            if (bmp != null) {
                if (rotate_degress == 90 || rotate_degress == 270) {
                    //宽高互换
                    bmpWidth = frameHeight;
                    bmpHeight = frameWidth;
                }
                int w = bmp.getWidth();
                int h = bmp.getHeight();
                // Same cover scaling and centre crop as in loadNextFrame; the intermediate bitmaps
                // are recycled after the crop, while the early return hands back the original.
                if (bmpWidth < w || bmpHeight < h) {
                    float scaleWidth = ((float) bmpHeight) / h;
                    float scaleHeight = ((float) bmpWidth) / w;
                    float scale = Math.max(scaleWidth, scaleHeight);
                    // 取得想要缩放的matrix参数
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    matrix.postRotate(rotate_degress);
                    resizedBmp = Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true);

                    w = resizedBmp.getWidth();
                    h = resizedBmp.getHeight();

                    bmpWidth = frameWidth;
                    bmpHeight =frameHeight;

                    // 宽度不同时只水平居中裁剪，否则只垂直居中裁剪
                    int wOffset = 0;
                    int hOffset = 0;
                    if (w != bmpWidth) {
                        wOffset = (w - bmpWidth) / 2;
                    } else {
                        hOffset = (h - bmpHeight) / 2;
                    }
                    result = Bitmap.createBitmap(resizedBmp, wOffset, hOffset, bmpWidth, bmpHeight);
                } else {
                    return bmp;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
            bmp = null;
        }
        if (resizedBmp != null && !resizedBmp.isRecycled()) {
            resizedBmp.recycle();
            resizedBmp = null;
        }
        return result;
    }

    /**
     * Stretches the whole handle bitmap to handleWidth, centred on x and reaching 1 px past the
     * top and bottom border lines.
     */
    private void drawHandle(float x, boolean pressed, Canvas canvas, Handle handle) {
        Bitmap handleBmp;
        if (handle == Handle.LEFT) {
            if (pressed) {
                handleBmp = leftHandlePressedBitmap;
            } else {
                handleBmp = leftHandleBitmap;
            }
        } else {
            if (pressed) {
                handleBmp = rightHandlePressedBitmap;
            } else {
                handleBmp = rightHandleBitmap;
            }
        }
        //上下滑动bitmap不要超出那2根黄色线
        Rect src = new Rect(0, 0, handleBmp.getWidth(), handleBmp.getHeight());
        RectF dst = new RectF(x - handleHalfWidth, 0 + topMargin - 1, x + handleHalfWidth, barBottom + 1);
        canvas.drawBitmap(handleBmp, src, dst, null);
    }

    /**
     * 获取触摸的是左还是右滑动条
     */
    private Handle getTouchedHandle(float x) {
        // Returns null in progress mode. A touch grabs a handle within 1.2 handle widths of it; in
        // the left sixth of the view, or at or past maxPosition, the right handle is tried first
        // and only for x right of minPosition, elsewhere the left handle is tried first. Example:
        // minPosition 30 and maxPosition 40 near the left edge with x 38 pick the right handle, so
        // a range squeezed against the left edge can still be widened.
        float handleTouchableArea = handleWidth * 1.2f;

        if (!trimMode) {
            return null;
        }

        if (x <= viewWidth / 6.0f || x >= maxPosition) {
            if (x > minPosition && (x >= maxPosition - handleTouchableArea) && (x <= maxPosition + handleTouchableArea)) {
                return Handle.RIGHT;
            } else if ((x >= minPosition - handleTouchableArea) && (x <= minPosition + handleTouchableArea)) {
                return Handle.LEFT;
            } else {
                return null;
            }
        } else {
            if ((x >= minPosition - handleTouchableArea) && (x <= minPosition + handleTouchableArea)) {
                return Handle.LEFT;
            } else if ((x >= maxPosition - handleTouchableArea) && (x <= maxPosition + handleTouchableArea)) {
                return Handle.RIGHT;
            } else {
                return null;
            }
        }
    }
}
