/*
 * Abstract Android View base for a horizontal editing timeline: it converts between milliseconds
 * and pixels, draws drag handles, and fills a strip of frame thumbnails for the clips of a
 * MediaDatabase. setData stores the database and duration, derives totalWidth and calls loadClips,
 * which decodes one frame and puts it in every slot; setMEventHandler then starts three threads
 * that claim slots through the synchronized getBitmapIndex, replace them with their own frames and
 * message the handler after each one. Frame sizes and pixelsPerSecond come from the view height in
 * onWindowFocusChanged, and setData depends on frameWidth, which stays zero until that has run.
 * Touch speed tracking feeds an inertia thread that moves timelinePosition and reports progress to
 * subclasses through onScrollStateChanged.
 */
package com.obsavel.videoeditor.tool;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.bitmap.BitmapRotator;
import com.obsavel.videoeditor.imageutil.DateUtils2;
import com.obsavel.videoeditor.util.EaseUtils;
import com.obsavel.videoeditor.util.ThumbnailHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.dradelor.videoeditor.database.FxTransEntityNew;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.VideoEditData;

public abstract class BaseTimelineView2 extends View {
    /**
     * 每秒对应的像素数
     */
    public static int pixelsPerSecond = 25;
    /**
     * 每帧的毫秒数
     */
    public static int msecPerFrame = 1000;

    /**
     * Overwritten in initialize from the clip_min_msec resource; like the other static fields,
     * every instance shares the value that was loaded last.
     */
    public static int clipMinMsec = 150;

    /**
     * Top edge in pixels of the frame strip, the handles and the center line, set in initialize;
     * frameHeight is measured from here down to lineBottom.
     */
    protected static float timelineTop;
    /**
     * Set in initialize from the screen width: halfWidth is a third of it and sideMargin a
     * twelfth.
     */
    protected static int halfWidth;
    protected static int sideMargin;

    /**
     * Fill color applied by setPaint(0).
     */
    private static int defaultPaintColor = Color.parseColor("#99fc5730");

    /**
     * Selects which pair of handle bitmaps drawHandle uses and which way it shifts them.
     */
    public enum HandleSide {
        LEFT,
        RIGHT,
    }

    protected enum TimelineTouchMode {
        TOUCH,
        SLIDE,
        CLICK,
        RECORD,
        RECORD_DONE
    }

    protected MediaDatabase mediaDatabase;

    /**
     * Pixel length of the whole timeline, pixelsPerSecond * durationMsec / msecPerFrame, computed
     * in setData; it bounds timelinePosition during inertia and the range from calStartEnd.
     */
    protected float totalWidth;
    /**
     * Current scroll offset in timeline pixels; getMsecForTimeline converts it to milliseconds and
     * the inertia steps keep it within 0..totalWidth.
     */
    protected float timelinePosition;
    protected float timelineTouchX, timelineTouchY;
    /**
     * Receives message 10 each time a decoder thread stores a new frame in frameBitmaps.
     */
    protected Handler eventHandler;

    protected Bitmap leftBitmap = null;
    protected Bitmap leftPressedBitmap = null;
    protected Bitmap rightBitmap = null;
    protected Bitmap rightPressedBitmap = null;
    /**
     * Decoded while the field initializers run, which happens after the View superclass
     * constructor, so getResources is already available.
     */
    protected final Bitmap axisBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_conf_music_axis);
    protected final Bitmap triangleBitmap = BitmapFactory.
            decodeResource(getResources(), R.drawable.bg_editor_triangle);

    protected int darkColor = 0xff000000;
    /**
     * lineBottom and centerX stay 0 until onWindowFocusChanged first sees a nonzero width.
     */
    protected int lineBottom;
    protected int centerX;

    protected int viewWidth;
    protected int seekLineColor = 0xffffffff;
    /**
     * These sizes are in dp and are multiplied by density where they are used: the center line
     * extends this far on each side of centerX, handleHalfDp is the total width of the center
     * handle, and handleDp is its height.
     */
    private float centerLineWidthDp = 3f;
    private float handleHalfDp = 8.5f;
    private float handleDp = 7;
    protected HandleSide dragSide = null;

    protected RectF centerLineRect;
    protected RectF centerHandleRect;
    /**
     * Derived from the left handle bitmap in loadTimelineBitmaps; drawHandle reads the half width
     * and the shift, so they stay 0 until that method has run.
     */
    protected float handleWidth;
    protected float handleHalfWidth;
    protected float handleTouchWidth;
    protected float handleShift;

    protected Paint paint;
    protected DisplayMetrics displayMetrics;

    /**
     * Never negative; setData clamps it to at least 0, and getBitmapIndex stops moving to new
     * clips beyond it.
     */
    protected int durationMsec = 0;


    public boolean dragSelect = false;
    /**
     * Created by decodeFrameBitmap and released by the first decoder thread that runs out of
     * slots.
     */
    protected MediaMetadataRetriever retriever = null;

    protected String currentPath = null;
    protected List<MediaClip> clips = null;
    protected int clipCount = 0;
    protected MediaClip currentClip = null;
    /**
     * clipStartLength is the timeline time in ms at which the clip being decoded begins;
     * totalDuration is the running end time in ms up to and including that clip, and both advance
     * in getBitmapIndex.
     */
    protected float clipStartLength = 0f;
    protected float totalDuration = 0f;
    protected int clipIndex = 0;

    /**
     * Each thumbnail slot covers this many milliseconds; slot i samples its frame one second after
     * i * 2000 ms of timeline.
     */
    protected int frameIntervalMsec = 2000;
    /**
     * One entry per slot. loadClips first fills it with the same Bitmap object again and again,
     * and the decoder threads later replace entries by index.
     */
    protected List<Bitmap> frameBitmaps = null;
    protected int frameCount = 0;
    /**
     * Pixels left over when totalWidth is not a whole number of frame widths; the last slot holds
     * a frame cropped to this width.
     */
    protected int tailWidth = 0;
    protected Bitmap firstFrame = null;
    protected Bitmap tailFrame = null;

    protected int frameWidth = 0;
    protected int frameHeight = 0;
    protected int frameIndex = 0;

    /**
     * Set to false when the decoder threads start, and set to true by the thread that finishes the
     * work and releases retriever.
     */
    private AtomicBoolean decodeFinished;
    /**
     * When the first clip is an append clip, its length is split into whole slots, which become
     * the starting frameIndex, and a remainder in ms, which is subtracted from later sample times.
     */
    protected int appendDuration = 0;
    protected int appendRemainder = 0;
    /**
     * Set by getBitmapIndex when the last clip is an append clip; from then on decodeVideoFrames
     * samples 100 ms before the end of the clip.
     */
    protected boolean isAppendEnd = false;

    //	惯性滚动时间
    protected long lastTime = 0L;
    //	惯性滚动最大加速度滚动速度
    protected double maxSpeed = 0;
    //	惯性滚动当前加速度滚动速度
    protected double curSpeed = 0;
    //	惯性滚动状态

    protected boolean fastScrolling = false;

    /**
     * All three constructors hand off to initialize, which fills the shared static sizes and the
     * paint.
     */
    public BaseTimelineView2(Context context) {
        super(context);
        initialize(context);
    }

    public BaseTimelineView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public BaseTimelineView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {
        Resources resource = getResources();
        // Loads the timing constants from integer resources into the static fields, so every
        // conversion method uses these values rather than the declared defaults.
        msecPerFrame = resource.getInteger(R.integer.msec_frame);
        resource.getInteger(R.integer.frame_margin);
        clipMinMsec = resource.getInteger(R.integer.clip_min_msec);

        displayMetrics = context.getResources().getDisplayMetrics();
        halfWidth = displayMetrics.widthPixels / 3;
        sideMargin = displayMetrics.widthPixels / 12;

        // Places the strip below the center handle, which spans 0..handleDp dp, with a 2 dp gap;
        // at density 2 this gives 7*2 + 2*2 = 18 px.
        timelineTop = handleDp * displayMetrics.density + 2 * displayMetrics.density;
        paint = new Paint();
        darkColor = Color.parseColor("#363636");
        paint.setColor(darkColor);

        seekLineColor = getResources().getColor(R.color.seek_bar_line_color);
    }

    /**
     * 加载时间轴图片
     *
     * @param timelineType "VoiceTimeline"=>加载录音,其他参数加载特效
     */
    protected void loadTimelineBitmaps(String timelineType) {

        // A case-insensitive match on "VoiceTimeline" loads the recording handles; null or any
        // other value loads the effect handles.
        if (timelineType != null && timelineType.equalsIgnoreCase("VoiceTimeline")) {
            leftBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_timeline_left1);
            leftPressedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_timeline_leftpress1);
            rightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_timeline_right1);
            rightPressedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_timeline_rightpress1);
        } else {
            leftBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.new1_btn_timeline_left);
            leftPressedBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.new1_btn_timeline_left);
            rightBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.new1_btn_timeline_right);
            rightPressedBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.new1_btn_timeline_right);
        }

        // Handle geometry scales with the loaded artwork; for example a 67 px wide bitmap gives
        // handleWidth 25, half width 12.5, touch width 20 and shift about 3.9 px.
        handleWidth = leftBitmap.getWidth() / 2.679f;
        handleHalfWidth = handleWidth * 0.5f;
        handleTouchWidth = handleWidth * 0.80f;
        handleShift = handleWidth * 0.155f;
    }

    /**
     * 绘制拖拽帧
     *
     * @param cx
     * @param pressed
     * @param canvas
     * @param side 左或右拖拽帧
     */
    protected void drawHandle(float cx, boolean pressed, Canvas canvas, HandleSide side) {
        // Picks one of the four handle bitmaps by side and pressed state; loadTimelineBitmaps must
        // have run, or bitmap stays null and getWidth throws.
        Bitmap bitmap = null;
        if (side == HandleSide.LEFT) {
            if (pressed) {
                bitmap = leftPressedBitmap;
            } else {
                bitmap = leftBitmap;
            }
        } else {
            if (pressed) {
                bitmap = rightPressedBitmap;
            } else {
                bitmap = rightBitmap;
            }
        }
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The destination is centered on cx, runs from 1 px above timelineTop to 1 px below
        // lineBottom, and is then moved left by handleShift for the left handle and right for the
        // right one.
        RectF dst = new RectF(cx - handleHalfWidth, timelineTop + 0 - 1, cx
                + handleHalfWidth, lineBottom + 1);
        if (side == HandleSide.LEFT) {
            dst.left -= handleShift;
            dst.right -= handleShift;
        } else {
            dst.left += handleShift;
            dst.right += handleShift;
        }
        canvas.drawBitmap(bitmap, src, dst, null);
    }

    /**
     * Switches the shared paint to one of six presets (kinds 0 to 5), all with FILL style; any
     * other kind leaves the paint as it was.
     */
    protected void setPaint(int kind) {
        switch (kind) {
            case 0:
                paint.setColor(defaultPaintColor);
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(1 * displayMetrics.density);
                break;
            case 1:
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(2 * displayMetrics.density);
                break;
            case 2:
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(1 * displayMetrics.density);
                break;
            case 3:
                paint.setColor(Color.BLACK);
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(2 * displayMetrics.density);
                break;
            case 4:
                paint.setColor(Color.parseColor("#802590cf"));
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(1 * displayMetrics.density);
                break;
            case 5:
                //深灰色
                paint.setColor(darkColor);
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(1 * displayMetrics.density);
                break;
        }
    }

    /**
     * 解码当前片段的首帧，并按帧尺寸裁剪
     */
    private Bitmap decodeFrameBitmap(int index) {
        // Decodes one frame of currentClip at currentPath, scales it to cover frameWidth by
        // frameHeight, center-crops it and, when a tail exists, also sets tailFrame from its left
        // edge; any exception returns null.
        Bitmap bitmap = null;
        Bitmap scaledBitmap = null;
        Bitmap frameBitmap = null;
        int areaWidth = frameWidth;
        int areaHeight = frameHeight;

        try {
            // Kept in the field rather than a local, so it stays open until the decoder threads
            // finish and release it.
            retriever = new MediaMetadataRetriever();

            if (currentClip.mediaType == VideoEditData.VIDEO_TYPE) {
                retriever.setDataSource(currentPath);
                // Converts the clip start from ms to microseconds and adds one second; startTime
                // 500 gives 1,500,000 µs.
                long time = currentClip.startTime * 1000 + 1000000;

                bitmap = retriever.getFrameAtTime(time);
                // Falls back first to a thumbnail at frame size and then to a fixed 120 by 120
                // thumbnail when the retriever yields no frame.
                if (bitmap == null) {
                    /**
                     * 如果获取的原视频帧图片为空，则获取视频的缩略图
                     */
                    bitmap = ThumbnailHelper.createVideoThumbnail(currentPath, areaWidth, areaHeight);
                }
                if (bitmap == null) {
                    bitmap = ThumbnailHelper.createVideoThumbnail(currentPath, 120, 120);
                }
                // Video frames are rotated only when the clip is flagged isFFRotation and has a
                // nonzero video_rotate.
                if (bitmap != null && currentClip.isFFRotation && currentClip.video_rotate != 0) {
                    bitmap = BitmapRotator.rotateBitmap(currentClip.video_rotate, bitmap, true);
                }
            } else {
                // For images at least as large as the frame, inSampleSize is the smaller source
                // side divided by the larger frame side, for example 1080 / 100 = 10, which
                // BitmapFactory rounds down to a power of two.
                if (Math.min(currentClip.video_w_real, currentClip.video_h_real) >= Math.max(areaWidth, areaHeight)) {
                    Options o = new Options();
                    o.inJustDecodeBounds = false;
                    o.inSampleSize = Math.min(currentClip.video_w_real, currentClip.video_h_real)
                            / Math.max(areaWidth, areaHeight);
                    bitmap = BitmapFactory.decodeFile(currentPath, o);
                } else {
                    bitmap = BitmapFactory.decodeFile(currentPath);
                }
                if (bitmap != null && currentClip.video_rotate != 0) {
                    bitmap = BitmapRotator.rotateBitmap(currentClip.video_rotate, bitmap, true);
                }
            }
            // For a 90 or 270 degree lastRotation the target area is swapped, so the size check
            // and scale are computed in the orientation the bitmap has before the rotation is
            // applied.
            int rotate = currentClip.lastRotation;
            if (bitmap != null) {
                if (rotate == 90 || rotate == 270) {
                    int tmp = areaWidth;
                    areaWidth = areaHeight;
                    areaHeight = tmp;
                }

                int outWidth = bitmap.getWidth();
                int outHeight = bitmap.getHeight();
                // A bitmap that already fits inside the area is returned as it is, without
                // scaling, rotating, cropping or setting tailFrame.
                if (areaWidth >= outWidth && areaHeight >= outHeight) {
                    return bitmap;
                }
                // The larger of the two ratios makes the scaled image cover the area on both axes;
                // 1280x720 into 100x50 gives max(0.069, 0.078) = 0.078, so about 100x56.
                float scale = Math.max((float) areaHeight / outHeight, (float) areaWidth / outWidth);

                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                matrix.postRotate(rotate);

                // The matrix scales first and then rotates, and filtering is on, so the result is
                // already in display orientation.
                scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, outWidth, outHeight, matrix, true);
                int outWidth1 = scaledBitmap.getWidth();
                int outHeight1 = scaledBitmap.getHeight();
                int width = frameWidth;
                int height = frameHeight;
                int x = 0;
                int y = 0;
                // Crops on the axis that does not match exactly, centered; 100x56 cropped to
                // 100x50 gives x = 0 and y = (56 - 50) / 2 = 3.
                if (outWidth1 != width) {
                    x = (outWidth1 - width) / 2;
                } else {
                    y = (outHeight1 - height) / 2;
                }
                frameBitmap = Bitmap.createBitmap(scaledBitmap, x, y, width, height);

                // tailFrame keeps the left tailWidth pixels; loadClips puts it in the last slot.
                if (tailWidth > 0) {
                    tailFrame = Bitmap.createBitmap(frameBitmap, 0, 0, tailWidth, frameBitmap.getHeight());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // scaledBitmap is kept when it is the same object as frameBitmap, since createBitmap may
        // return its source unchanged.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        if (scaledBitmap != null && scaledBitmap != frameBitmap && !scaledBitmap.isRecycled()) {
            scaledBitmap.recycle();
        }

        return frameBitmap;
    }

    /**
     * Resets the decode state from mediaDatabase, chooses the first clip to decode (the second one
     * when the first is an append clip), sizes the slot list and fills it from a single decoded
     * frame.
     */
    private void loadClips() {
        frameIndex = 0;
        clips = mediaDatabase.getClipArray();
        clipCount = clips.size();
        clipIndex = 0;
        // With no clips it returns before frameBitmaps, frameCount and tailWidth are rebuilt, so
        // they keep their earlier values.
        if (clipCount == 0) {
            return;
        }
        currentClip = clips.get(clipIndex);
        currentPath = currentClip.path;
        totalDuration = currentClip.getClipDuration();
        //如果当前是追加导致成为的分割分段视频，需要累加
        if (currentClip.isAppendClip && clips.size() > 1) {
            // Example: a 5000 ms append clip with 2000 ms slots gives frameIndex 2 and
            // appendRemainder 1000, and totalDuration then covers both clips.
            appendDuration = currentClip.getClipDuration();
            appendRemainder = appendDuration % frameIntervalMsec;
            frameIndex = appendDuration / frameIntervalMsec;
            clipIndex++;
            currentClip = clips.get(clipIndex);
            currentPath = currentClip.path;
            totalDuration += currentClip.getClipDuration();
        }

        //加上图片在终端的时长
        if (currentClip.mediaType == VideoEditData.IMAGE_TYPE) {
            FxTransEntityNew fxTransEntityNew = currentClip.fxTransEntityNew;
            // && binds tighter than ||, so the transition time is added when transId > 0, or when
            // effectMode is 1 and effectPath is not empty; duration is in seconds and becomes ms.
            if (fxTransEntityNew != null
                    && (fxTransEntityNew.transId > 0
                    || fxTransEntityNew.effectMode == 1
                    && !TextUtils.isEmpty(fxTransEntityNew.effectPath))) {
                totalDuration = (totalDuration + currentClip.fxTransEntityNew.duration * 1000f);
            }
        }

        frameBitmaps = new ArrayList<Bitmap>();
        // Whole slots plus one partial slot for the tail; totalWidth 1030 with frameWidth 100
        // gives 10 full slots, tailWidth 30, and 11 slots.
        frameCount = (int) (totalWidth / frameWidth);
        tailWidth = Math.round(totalWidth % frameWidth);
        if (tailWidth > 0) {
            frameCount += 1;
            int time = tailWidth / frameWidth;
        }
        // Every slot except the last gets the same firstFrame object; if decoding fails,
        // frameIndex becomes -1 so the first getBitmapIndex call hands out slot 0, and otherwise
        // decoding resumes after the slots already covered.
        firstFrame = decodeFrameBitmap(0);
        for (int i1 = 0; i1 < frameCount - 1; i1++) {
            Logger.info("BaseTimelineView", "initVideoBitmap i:" + i1);
            frameBitmaps.add(firstFrame);
        }
        if (tailWidth > 0) {
            frameBitmaps.add(tailFrame);
        } else {
            frameBitmaps.add(firstFrame);
        }
        if (firstFrame == null) {
            frameIndex = -1;
        }
    }

    /**
     * 解码视频帧
     */
    private void decodeVideoFrames() {
        Logger.error("BaseTimelineView", "decodeVideoFrameThread: " + Thread.currentThread().getId());
        int areaWidth = frameWidth;
        int areaHeight = frameHeight;
        // index[0] is the slot and index[1] is the clip; the local clipIndex hides the field of
        // the same name.
        int[] index = getBitmapIndex();
        int iindex = index[0];
        int clipIndex = index[1];
        Bitmap bitmap = null;
        if (iindex < frameCount) {
            try {
                MediaClip mediaClip = clips.get(clipIndex);
                String path = mediaClip.path;
                if (mediaClip.mediaType == VideoEditData.VIDEO_TYPE) {
                    MediaMetadataRetriever frameRetriever = new MediaMetadataRetriever();
                    try {
                        frameRetriever.setDataSource(path);

                        // Sample time is the slot start plus one second, made relative to the clip
                        // by subtracting clipStartLength and appendRemainder, then moved by the
                        // clip startTime and turned into µs; slot 3 with clipStartLength 4000 and
                        // no offsets gives 3000 ms, which is 3,000,000 µs.
                        long time = (long) (iindex * frameIntervalMsec + 1000 - clipStartLength - appendRemainder + mediaClip.startTime) * 1000L;
                        if (isAppendEnd) {
                            time = (mediaClip.endTime - 100) * 1000;
                        }
                        bitmap = frameRetriever.getFrameAtTime(time);
                    } finally {
                        try {
                            frameRetriever.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (bitmap != null && mediaClip.isFFRotation && mediaClip.video_rotate != 0) {
                        bitmap = BitmapRotator.rotateBitmap(mediaClip.video_rotate, bitmap, true);
                    }
                } else {
                    if (Math.min(mediaClip.video_w_real, mediaClip.video_h_real) >= Math.max(areaWidth, areaHeight)) {
                        Options o = new Options();
                        o.inJustDecodeBounds = false;
                        o.inSampleSize = Math.min(mediaClip.video_w_real, mediaClip.video_h_real) / Math.max(areaWidth, areaHeight);
                        bitmap = BitmapFactory.decodeFile(path, o);
                    } else {
                        bitmap = BitmapFactory.decodeFile(path);
                    }
                    if (bitmap != null && mediaClip.video_rotate != 0) {
                        bitmap = BitmapRotator.rotateBitmap(mediaClip.video_rotate, bitmap, true);
                    }
                }
                // The scaling, rotation and cropping below repeat decodeFrameBitmap, so the slots
                // match the first frame in size.
                int rotate = mediaClip.lastRotation;
                if (bitmap != null) {
                    if (rotate == 90 || rotate == 270) {
                        int tmp = areaWidth;
                        areaWidth = areaHeight;
                        areaHeight = tmp;
                    }

                    int outWidth = bitmap.getWidth();
                    int outHeight = bitmap.getHeight();
                    // When the decoded bitmap already fits, the slot keeps its placeholder and no
                    // message is sent, but finally still moves on to the next slot.
                    if (areaWidth >= outWidth && areaHeight >= outHeight) {
                        return;
                    }
                    float scale = Math.max((float) areaHeight / outHeight, (float) areaWidth / outWidth);

                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    matrix.postRotate(rotate);

                    Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, outWidth, outHeight, matrix, true);
                    int outWidth1 = scaledBitmap.getWidth();
                    int outHeight1 = scaledBitmap.getHeight();
                    int width = frameWidth;
                    int height = frameHeight;
                    int x = 0;
                    int y = 0;
                    if (outWidth1 != width) {
                        x = (outWidth1 - width) / 2;
                    } else {
                        y = (outHeight1 - height) / 2;
                    }
                    Bitmap frameBitmap = Bitmap.createBitmap(scaledBitmap, x, y, width, height);

                    // The last slot is cut to tailWidth and the full-width frame is recycled, so
                    // the final thumbnail ends exactly at totalWidth.
                    if (tailWidth > 0 && iindex == (frameCount - 1)) {
                        Bitmap tailBitmap = Bitmap.createBitmap(frameBitmap, 0, 0, tailWidth, frameBitmap.getHeight());
                        if (frameBitmap != null && !frameBitmap.isRecycled()) {
                            frameBitmap.recycle();
                        }
                        frameBitmap = tailBitmap;
                    }

                    // getBitmapIndex hands each index out only once, so each thread writes a
                    // different position in the list.
                    frameBitmaps.set(iindex, frameBitmap);
                    if (eventHandler != null) {
                        eventHandler.sendEmptyMessage(10);
                    }
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    if (scaledBitmap != null && scaledBitmap != frameBitmap && !scaledBitmap.isRecycled()) {
                        scaledBitmap.recycle();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                decodeVideoFrames();
            }
        } else if (!decodeFinished.get()) {
            decodeFinished.set(true);
            Logger.error("BaseTimelineView", "decodeVideoFrameThread end: " + Thread.currentThread().getId());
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
     * Takes a window of width 2 * centerX around timelinePx, clamps it to 0..totalWidth and turns
     * it into units of pixelsPerSecond, rounding the start down and the end up; timelinePx 300,
     * centerX 200, pixelsPerSecond 50 give [2, 10], and an end of 510 gives 11.
     */
    protected int[] calStartEnd(float timelinePx) {
        float startx = timelinePx - centerX;
        float endx = timelinePx + centerX;
        Logger.info("BaseTimelineView", "BaseTimelineView.calStartEnd timeline:" + timelinePx
                + " centerX:" + centerX);
        Logger.info("BaseTimelineView", "BaseTimelineView.calStartEnd startx:" + startx + " endx:" + endx);
        startx = startx < 0f ? 0f : startx;
        endx = endx > totalWidth ? totalWidth : endx;
        int sindz = (int) startx / pixelsPerSecond;
        int emod = (int) endx % pixelsPerSecond;
        int eindz = (int) endx / pixelsPerSecond;
        eindz = (emod == 0) ? eindz : eindz + 1;
        Logger.info("BaseTimelineView", "BaseTimelineView.calStartEnd sindz:" + sindz + " eindz:" + eindz);
        return new int[]{sindz, eindz};
    }

    /**
     * 时间轴像素换算成毫秒
     *
     * @param timelinePx
     * @return 毫秒数
     */
    public int timelineToMsec(float timelinePx) {
        Logger.info("BaseTimelineView", "BaseTimelineView.timelineToMsec timeline:"
                + timelinePx);
        // Truncates toward zero; 125 px with msecPerFrame 1000 and pixelsPerSecond 50 gives 2500
        // ms.
        return (int) (timelinePx * 1f * msecPerFrame / pixelsPerSecond);
    }

    /**
     * 毫秒换成pixel
     *
     * @param msec
     * @return 时间轴像素
     */
    public int msecToPixel(int msec) {
        Logger.info("BaseTimelineView", "BaseTimelineView.msecToTimeline msec:"
                + msec);
        // The inverse of timelineToMsec, truncated; 2500 ms gives 125 px under the same values.
        return (int) (msec * 1f / msecPerFrame * pixelsPerSecond);
    }


    /**
     * Same conversion as timelineToMsec but keeps the fraction.
     */
    public float timelineToMsecFloat(float timelinePx) {
        Logger.info("BaseTimelineView", "BaseTimelineView.timelineToMsec timeline:"
                + timelinePx);
        return (timelinePx * 1f * msecPerFrame / pixelsPerSecond);
    }

    /**
     * Same conversion as msecToPixel but keeps the fraction.
     */
    public float msecToTimeline(int msec) {
        Logger.info("BaseTimelineView", "BaseTimelineView.msecToTimeline msec:"
                + msec);
        return msec * 1f / msecPerFrame * pixelsPerSecond;
    }

    /**
     * The same Bitmap may fill several slots, so the isRecycled check keeps it from being recycled
     * twice; the list itself stays in place.
     */
    public void recycleBitmaps() {
        if (frameBitmaps != null) {
            for (int i = 0; i < frameBitmaps.size(); i++) {
                Bitmap frameBitmap = frameBitmaps.get(i);
                if (frameBitmap != null && !frameBitmap.isRecycled()) {
                    frameBitmap.recycle();
                }
            }
        }
    }


    /**
     * Synchronized so the concurrent decoder threads each get a different slot and move the clip
     * bookkeeping forward consistently; it moves to the next clip when the slot start passes
     * totalDuration while staying within durationMsec.
     */
    public synchronized int[] getBitmapIndex() {
        int[] data = new int[2];
        frameIndex++;
        // Example: totalDuration 5000 and new frameIndex 3 gives 6001 > 5000, so if 6000 <=
        // durationMsec the next clip starts and clipStartLength becomes 5000.
        if ((frameIndex * frameIntervalMsec + 1) > totalDuration
                && (frameIndex * frameIntervalMsec) <= durationMsec) {
            clipIndex++;
            if (clipIndex < clipCount) {
                MediaClip mediaClip = clips.get(clipIndex);
                String cPath = mediaClip.path;
                clipStartLength = totalDuration;
                totalDuration = totalDuration + mediaClip.getClipDuration();
                //加上图片在终端的时长
                if (mediaClip.mediaType == VideoEditData.IMAGE_TYPE
                        && mediaClip.fxTransEntityNew != null
                        && (mediaClip.fxTransEntityNew.transId > 0
                        || mediaClip.fxTransEntityNew.effectMode == 1
                        && !TextUtils.isEmpty(mediaClip.fxTransEntityNew.effectPath))) {
                    totalDuration = (totalDuration + mediaClip.fxTransEntityNew.duration * 1000f);
                }
                // When the final clip is an append clip, the returned clip index steps back to the
                // previous clip and isAppendEnd makes later frames come from its end.
                if (clipIndex == clipCount - 1 && mediaClip.isAppendClip) {
                    isAppendEnd = true;
                    clipIndex--;
                    cPath = clips.get(clipIndex).path;
                }
            }
        }
        data[0] = frameIndex;
        data[1] = clipIndex;

        return data;
    }


    /**
     * 惯性滑动计算第一步(开始)
     */
    protected void resetInertiaState() {
        lastTime = DateUtils2.now();
        maxSpeed = 0;
        curSpeed = 0;
        fastScrolling = false;
    }

    /**
     * 惯性滑动第二步(加速度)
     *
     * @param disX
     */
    protected void updateScrollSpeed(float disX) {
        long nowTime = DateUtils2.now();
        long gapTime = nowTime - lastTime;
        lastTime = nowTime;
        // Speed is in px/ms for this move event; maxSpeed keeps the value with the largest
        // magnitude, sign included, while curSpeed holds only the latest one.
        double speed = (disX * 1.0 / gapTime);
        if (Math.abs(maxSpeed) < Math.abs(speed)) {
            maxSpeed = speed;
        }
        curSpeed = speed;
        Logger.info("BaseTimelineView", "BaseTimelineView.initInertiaOnMoveHandler fastScrollMaxSpeed:"
                + maxSpeed + " curSpeed:" + speed + " disx:" + disX + " gapTime:" + gapTime);
    }

    /**
     * 当前速度是否大于0.15个pixel/毫秒
     *
     * @return
     */
    protected boolean isSpeedAboveThreshold() {
        // 0.15 px/ms is 150 px per second.
        if (Math.abs(curSpeed) > 0.15) {
            return true;
        }
        return false;
    }

    /**
     * 惯性滑动第三步骤
     */
    protected void startInertiaScroll() {
        Logger.info("BaseTimelineView", "fastScrollUpSpeed----1:" + curSpeed);
        if (isSpeedAboveThreshold()) {
            // Speeds between the threshold and 1 px/ms are raised to 1 with the same sign, so
            // every fling moves a minimum distance.
            if (Math.abs(curSpeed) < 1) {
                if (curSpeed > 0) {
                    curSpeed = 1;
                } else {
                    curSpeed = -1;
                }
            }
            Logger.info("BaseTimelineView", "fastScrollUpSpeed----2:" + curSpeed);
            startInertia(curSpeed);
        }
    }


    /**
     * 惯性滑动第四步(加速度衰减)
     *
     * @param startSpeed
     */
    private void startInertia(final double startSpeed) {
        final int animationDuration;

        double maxV = Math.abs(startSpeed); // pixel / ms
        // Base duration is |v| * 200 ms, then clamped: below 600 ms it becomes 600, from 1220 ms
        // up it becomes 1200, and between those it is kept; v = 4 gives 800 ms and v = 1 gives 600
        // ms.
        int duration = (int) (maxV * 1000 / 5);
        int timeTemp = duration / 20;
        if (timeTemp < 30) {
            animationDuration = 600;
        } else if (timeTemp > 60) {
            animationDuration = 1200;
        } else {
            animationDuration = duration;
        }
        fastScrolling = true;
        // The background loop posts one step to the UI thread about every 20 ms until the duration
        // has passed or fastScrolling is cleared.
        new Thread(new Runnable() {
            @Override
            public void run() {
                long startTime = DateUtils2.now();
                while (true) {
                    long gapTime = DateUtils2.now() - startTime;
                    Logger.info("BaseTimelineView", "isDoingInertiaMoving:" + fastScrolling + " gapTime:" + gapTime);
                    if (!fastScrolling || gapTime >= animationDuration) {
                        break;
                    }
                    final long elapsed = gapTime;
                    BaseTimelineView2.this.post(new Runnable() {
                        @Override
                        public void run() {
                            final double tmpHeightSpeed = Math.abs(startSpeed) / 5 * 2;
                            // Progress is the elapsed fraction of the animation, and the Bezier
                            // control values scale with 0.4 * |startSpeed|, so faster flings take
                            // larger steps.
                            final double y = EaseUtils.getBezierValue(1 - (animationDuration - elapsed) * 1.0 / animationDuration,
                                    1.0 * tmpHeightSpeed * 50, 1.0 * tmpHeightSpeed * 30, 1.0 * tmpHeightSpeed * 10, 1.0 * tmpHeightSpeed * 1);
                            int disX = (int) (startSpeed * y);
                            // Each step moves at least 1 px in the fling direction, even when the
                            // eased value rounds to zero.
                            if (disX == 0) {
                                if (startSpeed > 0) {
                                    disX = 1;
                                } else {
                                    disX = -1;
                                }
                            }
                            Logger.info("BaseTimelineView", "BaseTimelineView.refreshUI startSpeed:" + startSpeed
                                    + " disX:" + disX + " y:" + y + " animationDuration:" + animationDuration);
                            // Positive speed lowers timelinePosition; the result is clamped to
                            // 0..totalWidth.
                            timelinePosition -= disX;
                            if (timelinePosition < 0) {
                                timelinePosition = 0;
                            } else if (timelinePosition > totalWidth) {
                                timelinePosition = totalWidth;
                            }
                            // Reaching position 0 ends the scroll and reports it as stopped, while
                            // reaching totalWidth only stops the position from growing until the
                            // time runs out.
                            if (timelinePosition != 0f) {
                                onScrollStateChanged(false);
                                invalidate();
                            } else {
                                fastScrolling = false;
                                onScrollStateChanged(true);
                                invalidate();
                            }
                        }
                    });
                    try {
                        Thread.sleep(20);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Once the loop exits, a final stopped state is posted, so subclasses always
                // receive true at the end.
                BaseTimelineView2.this.post(new Runnable() {
                    @Override
                    public void run() {
                        onScrollStateChanged(true);
                        invalidate();
                    }
                });
            }
        }).start();
    }

    public void setTimelineByMsec(int msec) {
        // Stores the truncated pixel position and does not call invalidate.
        timelinePosition = msecToPixel(msec);
    }

    public void setData(MediaDatabase mediaDatabase, int durationMs) {
        this.mediaDatabase = mediaDatabase;
        // A zero or negative duration becomes 0, which gives a totalWidth of 0; loadClips then
        // decodes the first frame on the calling thread.
        durationMsec = (durationMs > 0) ? durationMs : 0;
        totalWidth = pixelsPerSecond * 1f * durationMsec / msecPerFrame;
        loadClips();
        invalidate();
    }

    public void setMediaDatabase(MediaDatabase mediaDatabase) {
        if (mediaDatabase != null) {
            // A null database is ignored and the current one kept.
            this.mediaDatabase = mediaDatabase;
        }
    }

    /**
     * 启动三个线程解码视频帧
     *
     * @param mEventHandler 接收帧刷新消息
     */
    public void setMEventHandler(Handler mEventHandler) {
        // Must follow setData, since the threads read clips, frameCount and frameBitmaps; if the
        // hosting Activity is finishing, no threads start.
        this.eventHandler = mEventHandler;

        if (decodeFinished == null) {
            decodeFinished = new AtomicBoolean();
        }
        decodeFinished.set(false);
        if (getContext() != null) {
            if (getContext() instanceof Activity
                    && ((Activity) getContext()).isFinishing()) {
                return;
            }
            new Thread(() -> decodeVideoFrames()).start();
            new Thread(() -> decodeVideoFrames()).start();
            new Thread(() -> decodeVideoFrames()).start();
        }
    }

    public void setIsDragSelect(boolean isTouch) {
        dragSelect = isTouch;
        invalidate();
    }

    /**
     * @return 时长
     */
    public int getDurationMsec() {
        return durationMsec;
    }

    /**
     * 获取需要拖拽的位置ms毫秒数
     *
     * @return
     */
    public int getMsecForTimeline() {
        // Same conversion as timelineToMsec applied to the current position, truncated to whole
        // milliseconds.
        return (int) (timelinePosition * 1f * msecPerFrame / pixelsPerSecond);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Layout sizes are computed once, the first time focus changes while viewWidth is 0; if
        // the width is still 0 it tries again on the next focus change.
        if (viewWidth == 0) {
            viewWidth = getWidth();
            lineBottom = (int) (getHeight() - 5 * displayMetrics.density);
            centerX = viewWidth / 2;
            centerLineRect = new RectF(
                    centerX - centerLineWidthDp * displayMetrics.density, timelineTop,
                    centerX + centerLineWidthDp * displayMetrics.density, lineBottom);
            centerHandleRect = new RectF(
                    centerX - handleHalfDp * displayMetrics.density / 2, 0,
                    centerX + handleHalfDp * displayMetrics.density / 2,
                    handleDp * displayMetrics.density
            );
            // pixelsPerSecond is half the strip height rounded to a multiple of ten, with a
            // remainder of 5 rounding down; height 100 px at density 2 gives 100 - 10 - 18 = 72,
            // then 36, then 40, and frameWidth 80.
            frameHeight = (int) (lineBottom - timelineTop);
            if (frameHeight > 0) {
                //取整到10的倍数
                pixelsPerSecond = frameHeight / 2;
                if ((pixelsPerSecond % 10) > 5) {
                    pixelsPerSecond = (pixelsPerSecond / 10) * 10 + 10;
                } else {
                    pixelsPerSecond = (pixelsPerSecond / 10) * 10;
                }
                frameWidth = pixelsPerSecond * 2;
            }
        }

    }

    /**
     * 设置移动调整状态
     *
     * @param fastScrollingIng
     */
    public void setFastScrollMoving(boolean fastScrollingIng) {
        // Passing false makes the inertia thread leave its loop at its next check, about every 20
        // ms.
        fastScrolling = fastScrollingIng;
    }

    public boolean getFastScrollMovingState() {
        return fastScrolling;
    }

    public float getTimelineF() {
        return timelinePosition;
    }

    public int getTimeline() {
        return (int) timelinePosition;
    }

    public MediaDatabase getMediaDatabase() {
        return mediaDatabase;
    }

    /**
     * Called on the UI thread during inertia: false for each step while moving, true when the
     * scroll stops or reaches position 0.
     */
    protected abstract void onScrollStateChanged(boolean isActivity);

}
