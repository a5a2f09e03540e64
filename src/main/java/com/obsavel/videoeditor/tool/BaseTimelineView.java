/*
 * Draws a horizontal video timeline on which milliseconds map to pixels through scaleUnit and
 * frameMsec, showing a filmstrip of thumbnail tiles taken from the clips of a MediaDatabase and
 * supporting inertial scrolling. The calls must run in order: onWindowFocusChanged sizes the
 * tiles, setMediaData sets the total width and has initBitmaps fill every tile with one decoded
 * placeholder, and setMEventHandler then starts three threads that replace tiles one by one. The
 * threads share the frame counter and clip cursor through the synchronized getBitmapIndex, and
 * share the frame retriever under decodeLock. For scrolling, initInertiaOnMove records finger
 * speed and startInertia runs a thread that posts position updates to the UI thread, reporting
 * progress through the abstract onScrollStateChanged.
 */
package com.obsavel.videoeditor.tool;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.util.SparseIntArray;
import android.view.View;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.bitmap.BitmapRotator;
import com.obsavel.videoeditor.entity.ClipEntity;
import com.obsavel.videoeditor.entity.EditProject;
import com.obsavel.videoeditor.imageutil.DateUtils2;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.EaseUtils;
import com.obsavel.videoeditor.util.ThumbnailHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.VideoEditData;

/**
 * Subclasses supply onScrollStateChanged and draw with the paint, handle bitmaps and tile list
 * prepared here.
 */
public abstract class BaseTimelineView extends View {

    /**
     * Pixels per frameMsec of timeline. It is static, so every instance shares it, and
     * onWindowFocusChanged overwrites it from the frame height. With 90 px per 1000 ms, 2500 ms
     * maps to 225 px.
     */
    public static int scaleUnit = 25;
    /**
     * Milliseconds covered by one scaleUnit of pixels; init replaces this default with the
     * msec_mosaic_frame resource.
     */
    public static int frameMsec = 1000;
    /**
     * Overwritten from the clip_min_msec resource in init.
     */
    public static int minClipMsec = 150;
    /**
     * Space above the strip of rectHeight dp plus 2 dp, for example 21 + 6 = 27 px at density 3.
     * Thumbnails and handles are drawn below it.
     */
    protected static float topOffset;
    /**
     * Set in init to a third of the screen width, for example 360 px on a 1080 px wide display.
     */
    protected static int sideWidth;
    /**
     * A twelfth of the screen width, for example 90 px on a 1080 px display.
     */
    protected static int tickSpacing;
    // 刻度间隔
    private static int defaultColor = Color.parseColor("#99fc5730");
    protected final Bitmap axisBitmap = BitmapFactory.decodeResource(getResources(),
            R.drawable.btn_conf_music_axis);
    protected final Bitmap triangleBitmap = BitmapFactory.decodeResource(getResources(),
            R.drawable.bg_editor_triangle);
    /**
     * Strip length in pixels, scaleUnit * durationMsec / frameMsec. For example, 10000 ms at 90 px
     * per 1000 ms gives 900. Inertia clamps timelinePos to the range 0 to this value.
     */
    protected float totalTimeline;
    /**
     * Scroll position in timeline pixels; getMsecForTimeline and getTimeline read it back.
     */
    protected float timelinePos;
    protected float touchStartX;
    protected float touchDownX;
    protected int scrollRange;
    protected int viewWidth;
    /**
     * Bottom of the thumbnail strip, 5 dp above the view's bottom edge.
     */
    protected int bottomY;
    /**
     * Horizontal centre of the view; calcStartEnd treats it as half the visible span.
     */
    protected int centerX;
    protected int lineColor = Color.BLACK, seekLineColor = Color.WHITE;
    /**
     * Drawn handle width, derived from the left handle bitmap in loadHandleBitmaps; handleOffset
     * is half of it, so a handle is drawn centred on its x.
     */
    protected float handleWidth;
    protected float handleOffset;
    protected float handleSpacing;
    /**
     * Sideways nudge of a drawn handle, to the left for LEFT and to the right for RIGHT.
     */
    protected float handleShift;
    protected RectF leftHandleRect;
    protected RectF rightHandleRect;
    protected MediaDatabase mediaDatabase;
    protected DisplayMetrics displayMetrics;
    /**
     * Assigned by decodeBitmap, then reused by every decoder thread under decodeLock; the first
     * thread to run out of tiles releases it and sets it to null.
     */
    protected MediaMetadataRetriever retriever = null;
    protected int clipCount = 0;
    // 素材数量
    protected float previousDuration = 0;
    /**
     * Running end time of the clips entered so far, including transition time added for image
     * clips; getBitmapIndex moves to the next clip once a tile starts past it.
     */
    protected float clipEndMsec = 0;
    protected int clipIndex = 0;
    // 当前剪辑索引
    protected int bitmapCount = 0;
    // 要解码的位图数量
    protected Bitmap fullBitmap = null;
    /**
     * Copy of the placeholder trimmed to lastBitmapWidth, used for a partial final tile.
     */
    protected Bitmap lastBitmap = null;
    protected int frameWidth = 0;
    // 帧宽度
    protected int frameHeight = 0;
    // 帧高度
    protected int bitmapCounter = 0;
    //帧计数器
    protected Handler eventHandler;
    // 用来向UI发送消息
    protected int appendDuration = 0;
    /**
     * Set by getBitmapIndex when the last clip is an append clip; decodeVideoFrames then samples
     * 100 ms before the clip end instead of the tile midpoint.
     */
    protected boolean isLastAppend = false;
    protected Bitmap leftHandle = null;
    protected Bitmap leftHandlePressed = null;
    protected Bitmap rightHandle = null;
    protected Bitmap rightHandlePressed = null;
    protected Bitmap dividerBitmap = null;
    protected Bitmap spareBitmap = null;
    protected Paint paint;
    public boolean dragSelect = false;
    protected String currentPath = null;
    // 当前路径
    private float rightRectWidth = 8.5f;
    private float rectHeight = 7.0f;
    private float leftRectWidth = 3f;
    /**
     * Created on the first setMEventHandler call and reset to false on each call; the first thread
     * to exhaust the tiles flips it to true.
     */
    private AtomicBoolean decodeFinished;
    // 解码是否完成
    private final Object decodeLock = new Object();
    // 解码线程共享retriever时使用的锁
    protected HandleSide activeSide = null;
    protected long lastMoveTime = 0;
    //上次移动时间
    protected double maxSpeed = 0;
    // 最快速度
    protected double curSpeed = 0;
    // 当前速度
    protected boolean inertiaMoving = false;
    // 是否启动惯性
    protected SparseIntArray clipEndTimes = new SparseIntArray();
    // 素材结束时间和长度
    protected int durationMsec = 0;
    // 时间轴的总时长
    protected int bitmapIntervalMsec = 2 * 1000;
    // 每2000ms生成一张帧
    protected List<Bitmap> bitmaps = null;
    // 位图数组
    protected int lastBitmapWidth = 0;
    // 最后一帧的宽度
    protected List<MediaClip> clips = null;
    // 媒体列表
    protected int appendRemainder = 0;
    /**
     * Clip whose path decodeBitmap reads; initBitmaps sets it to the first clip, or to the second
     * clip when the first is an append clip.
     */
    protected MediaClip currentClip = null;

    public BaseTimelineView(Context context) {
        super(context);
        init(context);
    }

    public BaseTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseTimelineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * All constructors route here. Because it writes static fields (frameMsec, minClipMsec,
     * sideWidth, tickSpacing, topOffset), creating any instance changes them for all instances.
     */
    private void init(Context context) {
        frameMsec = getResources().getInteger(R.integer.msec_mosaic_frame);
        getResources().getInteger(R.integer.frame_margin);
        minClipMsec = getResources().getInteger(R.integer.clip_min_msec);

        // Pixel sizes below are derived from display density so that they match dp values across
        // screens.
        displayMetrics = context.getResources().getDisplayMetrics();
        sideWidth = displayMetrics.widthPixels / 3;
        tickSpacing = displayMetrics.widthPixels / 12;
        topOffset = rectHeight * displayMetrics.density + 2 * displayMetrics.density;

        paint = new Paint();
        lineColor = Color.parseColor("#363636");
        paint.setColor(lineColor);
        seekLineColor = getResources().getColor(R.color.seek_bar_line_color);
    }

    /**
     * 视频首次加载的处理过程：解码位图，裁切并旋转。
     */
    private Bitmap decodeBitmap(int index) {
        // Builds the first tile for currentClip. It grabs a frame or decodes the image, applies
        // any rotation, scales the result to cover the frame, and centre-crops it to frameWidth x
        // frameHeight. Any exception yields null, which initBitmaps records by setting
        // bitmapCounter to -1.
        int w = frameWidth;
        int h = frameHeight;
        Bitmap bmp;
        Bitmap bitmap;
        Bitmap result;

        try {
            // The new retriever is stored in the shared field, and the decoder threads rely on it,
            // so setMediaData must run before setMEventHandler.
            retriever = new MediaMetadataRetriever();
            if (currentClip.mediaType == VideoEditData.VIDEO_TYPE) { // 判断媒体类型
                retriever.setDataSource(currentPath);
                // startTime is multiplied by 1000 to get microseconds for getFrameAtTime, then one
                // second is added. With a startTime of 2000, the frame at 3,000,000 µs is
                // requested.
                long time = currentClip.startTime * 1000 + 1000000;

                bmp = retriever.getFrameAtTime(time);
                if (bmp == null) {
                    // First fallback when the retriever returns no frame: a thumbnail at the
                    // target frame size, then a 120 x 120 one.
                    bmp = ThumbnailHelper.createVideoThumbnail(currentPath, w, h);
                }
                if (bmp == null) {
                    bmp = ThumbnailHelper.createVideoThumbnail(currentPath, 120, 120);
                }
                // 处理视频数据时...

                if (bmp != null && currentClip.isFFRotation && currentClip.video_rotate != 0) {
                    // 旋转位图
                    bmp = BitmapRotator.rotateBitmap(currentClip.video_rotate, bmp, true);
                }
            } else {
                // Subsamples only when the image's short side is at least the frame's long side.
                // For a 4000x3000 image and a 180x173 frame, inSampleSize is 3000 / 180 = 16.
                if (Math.min(currentClip.video_w_real, currentClip.video_h_real) >= Math.max(w, h)) {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = false;
                    opts.inSampleSize = Math.min(currentClip.video_w_real, currentClip.video_h_real)
                            / Math.max(w, h);
                    bmp = BitmapFactory.decodeFile(currentPath, opts);
                } else {
                    bmp = BitmapFactory.decodeFile(currentPath);
                }
                // 处理图片...
                if (bmp != null && currentClip.video_rotate != 0) {
                    // 旋转位图
                    bmp = BitmapRotator.rotateBitmap(currentClip.video_rotate, bmp, true);
                }
            }

            int rotation = currentClip.lastRotation;

            // The matrix below rotates after scaling, so for 90 or 270 degrees the target sides
            // are swapped; this makes the rotated result cover the unrotated frame.
            if (bmp != null && (rotation == 90 || rotation == 270)) {
                int t = h;
                h = w;
                w = t;
            }

            // 这里我们做一个剪裁

            if (bmp != null) {
                int width = bmp.getWidth();
                int height = bmp.getHeight();
                // A source that already fits inside the target is returned as is, without
                // cropping, and lastBitmap is left unchanged on this path.
                if (w >= width && h >= height) {
                    return bmp;
                }

                float scaleWidth = ((float) w / width);
                float scaleHeight = ((float) h / height);
                // Taking the larger ratio makes the scaled image cover both sides. For a 1920x1080
                // frame and a 180x173 target, the scale is 173/1080, about 0.16, which gives
                // roughly 307x173.
                float scale = Math.max(scaleHeight, scaleWidth);
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                matrix.postRotate(rotation);
                bitmap = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);

                width = bitmap.getWidth();
                height = bitmap.getHeight();
                int x = 0, y = 0;
                // One side now matches the frame, so the crop is centred on the other. In the
                // example above, x = (307 - 180) / 2 = 63 and y = 0.
                if (width != frameWidth) {
                    x = (width - frameWidth) / 2;
                } else {
                    y = (height - frameHeight) / 2;
                }

                result = Bitmap.createBitmap(bitmap, x, y, frameWidth, frameHeight);

                // Keeps the left lastBitmapWidth pixels as the partial last tile. The field
                // lastBitmapWidth is computed by initBitmaps before this call.
                if (lastBitmapWidth > 0) {
                    lastBitmap = Bitmap.createBitmap(result, 0, 0, lastBitmapWidth,
                            result.getHeight());
                }

            } else {
                bitmap = null;
                result = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
        }
        // The bitmap != result check matters because createBitmap can hand back its source when
        // the crop covers the whole bitmap; recycling it would destroy the returned tile.
        if (bitmap != null && bitmap != result && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return result;
    }

    /**
     * 视频解码，在后台线程中递归解码各帧。
     */
    private void decodeVideoFrames() {
        // Runs on each of the three threads started by setMEventHandler. Each call claims the next
        // tile and clip from the synchronized getBitmapIndex, decodes that tile, stores it in
        // bitmaps and recurses. A thread keeps going until the index it claims is at or past
        // bitmapCount.
        Logger.error("BaseTimelineView", "decodeVideoFrameThread: " + Thread.currentThread().getId());
        int w = frameWidth;
        int h = frameHeight;

        // 在这里获取当前应该解码的帧，从0开始
        int[] bitmapIndex = getBitmapIndex();
        int index = bitmapIndex[0];
        // 第index引索帧
        int clipIndex = bitmapIndex[1];
        // 第clipIndex片段

        // 先解码当前片段结束，然后再来解码下一片段，最终解码递归实现最终全部解码完成
        if (index < bitmapCount) {
            try {
                MediaClip currentClip_new = clips.get(clipIndex);
                String currentPath_new = currentClip_new.path;
                Bitmap bmp;
                if (currentClip_new.mediaType == VideoEditData.VIDEO_TYPE) { // 处理视频
                    // One retriever is shared by all threads, so setting the source and fetching
                    // the frame must be one locked step; otherwise another thread could switch the
                    // source between the two calls.
                    synchronized (decodeLock) {
                        retriever.setDataSource(currentPath_new);
                        // 这里减掉previousDuration是因为上一个并不是按照2000ms整切割的
                        long time = (long) (index * bitmapIntervalMsec + 1000 - previousDuration
                                - appendRemainder + currentClip_new.startTime) * 1000L;
                        // The time computed above is the tile midpoint minus the clip start, in
                        // ms, then scaled to µs. For tile 3 with previousDuration 5000, no
                        // remainder and startTime 0: 6000 + 1000 - 5000 = 2000 ms, so 2,000,000 µs
                        // is requested. For a trailing append clip, the frame 100 ms before the
                        // clip's end is used instead.
                        if (isLastAppend) {
                            time = (currentClip_new.endTime - 100) * 1000;
                        }
                        bmp = retriever.getFrameAtTime(time);
                    }
                    // 处理视频数据时候，旋转位
                    if (bmp != null && currentClip_new.isFFRotation
                            && currentClip_new.video_rotate != 0) {
                        bmp = BitmapRotator.rotateBitmap(currentClip_new.video_rotate, bmp, true);
                    }
                } else {    // 处理图片
                    // Uses the same subsampling rule as decodeBitmap: subsample only when the
                    // short side of the image covers the long side of the frame.
                    if (Math.min(currentClip_new.video_w_real, currentClip_new.video_h_real) 
                            >= Math.max(w, h)) {
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inJustDecodeBounds = false;
                        opts.inSampleSize = Math.min(currentClip_new.video_w_real,
                                currentClip_new.video_h_real) / Math.max(w, h);
                        bmp = BitmapFactory.decodeFile(currentPath_new, opts);
                    } else {
                        bmp = BitmapFactory.decodeFile(currentPath_new);
                    }
                    // 处理图片的时候，旋转处理orientation
                    if (bmp != null && currentClip_new.video_rotate != 0) {
                        bmp = BitmapRotator.rotateBitmap(currentClip_new.video_rotate, bmp, true);
                    }
                }

                // 如果出现剪辑的旋转改变，那么这里就能进行获得
                int rotation = currentClip_new.lastRotation;
                // Swaps the target sides for 90 or 270 degree rotations, as in decodeBitmap,
                // because the matrix rotates after scaling.
                if (bmp != null && (rotation == 90 || rotation == 270)) {
                    int t = h;
                    h = w;
                    w = t;
                }

                if (bmp != null) {
                    int width = bmp.getWidth();
                    int height = bmp.getHeight();
                    // Only a source larger than the target replaces the slot; smaller sources
                    // leave the placeholder from initBitmaps in place.
                    if (w < width || h < height) {

                        float scaleWidth = ((float) w / width);
                        float scaleHeight = ((float) h / height);
                        float scale = Math.max(scaleHeight, scaleWidth);
                        Matrix matrix = new Matrix();
                        matrix.postScale(scale, scale);
                        matrix.postRotate(rotation);
                        Bitmap bitmap = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);

                        width = bitmap.getWidth();
                        height = bitmap.getHeight();
                        int x = 0;
                        int y = 0;
                        // 这里是避免标尺高度没有填满
                        if (width != frameWidth) {
                            x = (width - frameWidth) / 2;
                        } else {
                            y = (height - frameHeight) / 2;
                        }
                        // 剪切图片
                        Bitmap result = Bitmap.createBitmap(bitmap, x, y, frameWidth, frameHeight);
                        // Only the final tile is trimmed to lastBitmapWidth, and the full-width
                        // crop is recycled once the trimmed copy exists.
                        if (lastBitmapWidth > 0 && index == bitmapCount - 1) {
                            Bitmap bmp_new = Bitmap.createBitmap(result, 0, 0, lastBitmapWidth,
                                    result.getHeight());
                            if (result != null && !result.isRecycled()) {
                                result.recycle();
                                result = null;
                            }
                            result = bmp_new;
                        }
                        // 把result给bitmaps
                        bitmaps.set(index, result);
                        // Message 10 is sent once per stored tile so that the handler's owner can
                        // redraw.
                        if (eventHandler != null) {
                            // 发送刷新UI信息
                            eventHandler.sendEmptyMessage(10);
                        }
                        if (bmp != null && !bmp.isRecycled()) {
                            bmp.recycle();
                            bmp = null;
                        }
                        if (bitmap != null && bitmap != result && !bitmap.isRecycled()) {
                            bitmap.recycle();
                            bitmap = null;
                        }
                    }
                }
            } catch (Exception e) {
                // An error loses only this tile; the recursive call that follows still claims the
                // next index.
                e.printStackTrace();
            }
            // 递归调用decodeVideoFrame
            decodeVideoFrames();
        } else {
            // Several threads can reach this branch. The flag lets only the first one log the end
            // and release the shared retriever, and the release is done under the same lock as the
            // frame grabs.
            if (!decodeFinished.get()) {
                decodeFinished.set(true);
                Logger.error("BaseTimelineView", "decodeVideoFrameThread end: " + Thread.currentThread().getId());
                synchronized (decodeLock) {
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
        }
    }

    /**
     * 初始化位图。
     */
    private void initBitmaps() {
        // Called from setMediaData. It needs frameWidth from onWindowFocusChanged and
        // totalTimeline from setMediaData. It resets the decode cursor, picks the clip that
        // supplies the placeholder, sizes the tile list and fills every slot with the placeholder.
        bitmapCounter = 0;
        clips = mediaDatabase.getClipArray();
        // 获取媒体列表
        clipCount = clips.size();
        clipIndex = 0;
        // With no clips, bitmaps and bitmapCount keep their earlier values and nothing is decoded.
        if (clipCount == 0) {
            return;
        }
        currentClip = clips.get(clipIndex);
        // 总是用第一个作为标尺
        currentPath = currentClip.path;
        // 获得路径

        clipEndMsec = currentClip.getClipDuration();
        // A leading append clip is skipped for the placeholder when more clips follow. The counter
        // starts past the tiles that clip covers, so decoding resumes at the second clip.
        if (currentClip.isAppendClip && clips.size() > 1) {
            appendDuration = currentClip.getClipDuration();
            // For example, an append duration of 5000 ms gives a remainder of 1000 and a counter
            // of 2, so the first getBitmapIndex call returns tile 3.
            appendRemainder = appendDuration % bitmapIntervalMsec;
            bitmapCounter = appendDuration / bitmapIntervalMsec;
            clipIndex++;
            currentClip = clips.get(clipIndex);
            currentPath = currentClip.path;
            clipEndMsec += currentClip.getClipDuration();
        }

        // Image clips with a transition (a positive transId, or effectMode 1 with an effect path)
        // extend clipEndMsec by the transition length in seconds times 1000.
        if (currentClip.mediaType == VideoEditData.IMAGE_TYPE
                && currentClip.fxTransEntityNew != null
                && (currentClip.fxTransEntityNew.transId > 0 || (currentClip
                        .fxTransEntityNew.effectMode == 1 && !TextUtils
                        .isEmpty(
                                currentClip.fxTransEntityNew.effectPath)))) {
            clipEndMsec += currentClip.fxTransEntityNew.duration * 1000f;
        }
        // 如果当前是图片，并且带图片切换，效果，那么在此加上时长

        bitmaps = new ArrayList<Bitmap>();
        int msec = 0;
        final float totalmsec = totalTimeline;
        // Number of whole tiles. For a 950 px strip with 180 px tiles, that is 5 whole tiles and a
        // remainder of 50 px, so 6 slots, the last 50 px wide.
        msec = (int) (totalmsec / frameWidth);
        lastBitmapWidth = Math.round(totalmsec % frameWidth);
        // 总时长与标尺宽的比值

        if (lastBitmapWidth > 0) {
            msec++;
        }

        bitmapCount = msec;

        // Tile 0 comes from here. Since bitmapCounter starts at 0 and getBitmapIndex increments
        // before returning, the threads begin at tile 1.
        fullBitmap = decodeBitmap(0);

        // All these slots share one Bitmap instance until the decoder threads replace them.
        for (int i = 0; i < bitmapCount - 1; i++) {
            // 分配标尺
            Logger.info("BaseTimelineView", "initVideoBitmap i:" + i);
            bitmaps.add(fullBitmap);
        }
        // 最后一个
        if (lastBitmapWidth > 0) {
            bitmaps.add(lastBitmap);
        } else {
            bitmaps.add(fullBitmap);
        }

        // If the placeholder failed, the counter is set to -1 so that the first claimed index is 0
        // and tile 0 is decoded by the threads too.
        if (fullBitmap == null) {
            bitmapCounter = -1;
        }
    }

    /**
     * 将时间轴坐标转为毫秒
     */
    public int timelineToMsec(float timeline) {
        // Inverse of msecToTimeline. With frameMsec 1000 and scaleUnit 90, 450 px gives 5000 ms.
        Logger.info("BaseTimelineView", "BaseTimelineView.timelineToMsec timeline:" + timeline);
        return (int) (timeline * 1.0f * frameMsec / scaleUnit);
    }

    /**
     * 回收所有视频帧
     */
    public void recycleBitmaps() {
        // Slots can share one Bitmap instance, so the isRecycled check keeps a shared instance
        // from being recycled twice. The list itself is kept.
        if (bitmaps != null) {
            for (int i = 0; i < bitmaps.size(); i++) {
                Bitmap bmp = bitmaps.get(i);
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                    bmp = null;
                }
            }
        }
    }

    /**
     * 得到下一个要解码的帧索引和所在片段索引
     */
    public synchronized int[] getBitmapIndex() {
        // Synchronized on the view so that the three decoder threads never claim the same tile.
        // The counter, clip index, clip end and previous duration move together.
        int[] index2 = new int[2];
        bitmapCounter++;
        // Advances to the next clip once a tile starts after the current clip end but still within
        // the total duration. With a 5000 ms first clip, tile 3 (6000 + 1 > 5000) moves to clip 1.
        // Only one clip is advanced per call.
        if (bitmapCounter * bitmapIntervalMsec + 1 > clipEndMsec
                && bitmapCounter * bitmapIntervalMsec <= durationMsec) {

            clipIndex++;

            // 按照索引获取下一个MediaClip文件
            if (clipIndex < clipCount) {
                MediaClip previousClip = clips.get(clipIndex);
                // 获取当前的媒体对象
                String previousPath = previousClip.path;
                // 得到路径

                previousDuration = clipEndMsec;
                // previousDuration is first set to the old end, so tile times in the new clip are
                // measured from where it begins.
                clipEndMsec += previousClip.getClipDuration();
                if (previousClip.mediaType == VideoEditData.IMAGE_TYPE
                        && previousClip.fxTransEntityNew != null
                        && (previousClip.fxTransEntityNew.transId > 0 || (previousClip
                                .fxTransEntityNew.effectMode == 1 && !TextUtils
                                        .isEmpty(
                                                previousClip.fxTransEntityNew.effectPath)))) {
                    clipEndMsec += previousClip.fxTransEntityNew.duration * 1000f;
                }
                // When the new clip is the last one and is an append clip, the flag is set and the
                // index steps back to the clip before it, which is the clip the decoder then
                // reads.
                if (clipIndex == clipCount - 1 && previousClip.isAppendClip) {
                    isLastAppend = true;
                    clipIndex--;
                    previousClip = clips.get(clipIndex);
                    previousPath = previousClip.path;
                }
            }
        }

        index2[0] = bitmapCounter;
        index2[1] = clipIndex;
        return index2;
    }

    /**
     * 时间轴总时长
     */
    public int getDurationMsec() {
        return durationMsec;
    }

    /**
     * 是否正在惯性滑动
     */
    public boolean getFastScrollMovingState() {
        return inertiaMoving;
    }

    /**
     * 得到媒体数据库
     */
    public MediaDatabase getMediaDatabase() {
        return mediaDatabase;
    }

    /**
     * 将当前时间轴位置转换为毫秒
     */
    public int getMsecForTimeline() {
        // Truncates toward zero. At 225 px, scaleUnit 90 and frameMsec 1000, the result is 2500
        // ms.
        int result = (int) ((timelinePos) * 1.0f * frameMsec / scaleUnit);
        return result;
    }

    /**
     * 得到当前时间轴位置
     */
    public int getTimeline() {
        // Drops the fractional pixel; getTimelineF keeps it.
        return (int) timelinePos;
    }

    public float getTimelineF() {
        return timelinePos;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpecint) {
        super.onMeasure(widthSpec, heightSpecint);
    }

    /**
     * 首次获得窗口焦点时计算各区域尺寸
     * 
     * @param hasWindowFocus
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Layout is computed only once, on the first focus change that finds viewWidth still 0.
        // getWidth and getHeight are nonzero by then.
        super.onWindowFocusChanged(hasWindowFocus);
        if (viewWidth == 0) {

            viewWidth = getWidth();
            bottomY = (int) (getHeight() - 5 * displayMetrics.density);

            centerX = viewWidth / 2;

            // Both rects are centred on centerX. At density 3, the first spans centerX ± 9 px from
            // topOffset to bottomY, and the second spans centerX ± 12.75 px over the top 21 px.
            leftHandleRect = new RectF(centerX - leftRectWidth * displayMetrics.density, topOffset,
                    centerX + leftRectWidth * displayMetrics.density, bottomY);
            rightHandleRect = new RectF(centerX - rightRectWidth * displayMetrics.density / 2, 0,
                    centerX + rightRectWidth * displayMetrics.density / 2,
                    rectHeight * displayMetrics.density);

            // The tile height is the strip between topOffset and bottomY.
            frameHeight = (int) (bottomY - topOffset);

            if (frameHeight > 0) {
                // scaleUnit becomes half the tile height rounded to a multiple of 10, where a last
                // digit of 5 rounds down. A height of 173 gives 86, then 90 and frameWidth 180; a
                // height of 150 gives 75, then 70 and frameWidth 140.
                scaleUnit = frameHeight / 2;
                if (scaleUnit % 10 > 5) {
                    scaleUnit = scaleUnit / 10 * 10 + 10;
                } else {
                    scaleUnit = scaleUnit / 10 * 10;
                }
                frameWidth = scaleUnit * 2;
            }
        }
    }

    public void setFastScrollMoving(boolean fastScrollMoving) {
        inertiaMoving = fastScrollMoving;
    }

    public void setIsDragSelect(boolean isDragSelect) {
        dragSelect = isDragSelect;
        invalidate();
    }

    /**
     * 开始解码视频
     * 
     * @param handler
     */
    public void setMEventHandler(Handler handler) {
        // Starts decoding, so setMediaData must already have run: the threads read clips, bitmaps,
        // bitmapCount and the retriever it creates. No thread starts if the host Activity is
        // finishing, and decodeFinished then stays false.
        eventHandler = handler;
        if (decodeFinished == null) {
            decodeFinished = new AtomicBoolean();
        }
        decodeFinished.set(false);
        // 没有解码完毕
        if (getContext() != null) {
            if (getContext() instanceof Activity
                    && ((Activity) getContext()).isFinishing()) {
                return;
            }
            // 三个线程并行解码
            new Thread(() -> {
                // The three threads all run the same loop and split tiles through getBitmapIndex,
                // so tiles finish in no fixed order.
                decodeVideoFrames();
            }).start();

            new Thread(() -> {
                decodeVideoFrames();
            }).start();

            new Thread(() -> {
                decodeVideoFrames();
            }).start();
        }
    }

    /**
     * 设置新的媒体列表 数据源
     * 
     * @param list
     */
    public void setMediaDatabase(MediaDatabase list) {
        // A null argument is ignored and keeps the current database.
        if (list != null) {
            mediaDatabase = list;
        }
    }

    /**
     * 根据画笔的颜色不同绘制不同的操作
     * 
     * @param paintType
     */
    protected void setPaint(int paintType) {
        // Selects one of six colour and stroke presets by number; any other value leaves the paint
        // unchanged.
        switch (paintType) {
            case 0:
                paint.setColor(defaultColor);
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth((float) (1 * displayMetrics.density));
                break;
            case 1:
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth((float) (2 * displayMetrics.density));
                break;
            case 2:
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth((float) (1 * displayMetrics.density));
                break;
            case 3:
                paint.setColor(Color.BLACK);
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth((float) (2 * displayMetrics.density));
                break;
            case 4:
                paint.setColor(getResources().getColor(R.color.time_line_view_bg_color));
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth((float) (1 * displayMetrics.density));
                break;
            case 5:
                paint.setColor(lineColor);
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth((float) (1 * displayMetrics.density));
                break;
        }
    }

    /**
     * 设置时间轴，毫秒时间转为显示的时间轴坐标
     * 
     * @param msec
     */
    public void setTimelineByMsec(int msec) {
        // Rounds through msecToTimeline's int result, so the position snaps to whole pixels.
        timelinePos = msecToTimeline(msec);
    }

    /**
     * 判断是否在惯性滑动，滑动的最低速度为1
     */
    protected boolean isFastScrolling() {
        // Speed is in pixels per ms, as computed by initInertiaOnMove.
        if (Math.abs(curSpeed) > 1) {
            return true;
        }
        return false;
    }

    /**
     * 加载左右手柄
     */
    protected void loadHandleBitmaps(String tag) {
        // Picks one of three handle bitmap sets by tag, compared case-insensitively; null or any
        // other tag gets the default set. The handle metrics below all scale from the chosen left
        // handle's width.
        String bitmapTags = "MosaicTimeline";
        if (tag != null && tag.equalsIgnoreCase("VoiceTimeline")) {
            leftHandle = BitmapFactory.decodeResource(getResources(),
                    R.drawable.btn_timeline_left1);
            leftHandlePressed = BitmapFactory
                    .decodeResource(getResources(), R.drawable.btn_timeline_leftpress1);
            rightHandle = BitmapFactory
                    .decodeResource(getResources(), R.drawable.btn_timeline_right1);
            rightHandlePressed = BitmapFactory
                    .decodeResource(getResources(), R.drawable.btn_timeline_rightpress1);
        } else if (tag != null && tag.equalsIgnoreCase(bitmapTags)) {
            leftHandle = BitmapFactory.decodeResource(getResources(),
                    R.drawable.btn_timeline_left_drag);
            leftHandlePressed = BitmapFactory
                    .decodeResource(getResources(), R.drawable.btn_timeline_left_drag_press);
            rightHandle = BitmapFactory
                    .decodeResource(getResources(), R.drawable.btn_timeline_right_drag);
            rightHandlePressed = BitmapFactory
                    .decodeResource(getResources(), R.drawable.btn_timeline_right_drag_press);
        } else {
            leftHandle = BitmapFactory.decodeResource(getResources(),
                    R.drawable.btn_timeline_left);
            leftHandlePressed = BitmapFactory
                    .decodeResource(getResources(), R.drawable.btn_timeline_leftpress);
            rightHandle = BitmapFactory
                    .decodeResource(getResources(), R.drawable.btn_timeline_right);
            rightHandlePressed = BitmapFactory
                    .decodeResource(getResources(), R.drawable.btn_timeline_rightpress);
        }
        dividerBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.btn_timeline_divider);
        handleWidth = leftHandle.getWidth() / (2.679f);
        handleOffset = handleWidth * 0.5f;
        handleSpacing = handleWidth * 0.8f;
        handleShift = handleWidth * 0.155f;
    }

    /**
     * 画单个手柄
     * 
     * @param handleNumber
     *            手柄横坐标
     * @param pressed
     *            是否时点中状态
     * @param canvas
     *            画布
     * @param side
     *            画的左边手柄还是右边手柄
     */
    protected void drawHandle(float handleNumber, boolean pressed, Canvas canvas,
            HandleSide side) {
        // The pressed flag and side choose one of the four bitmaps from loadHandleBitmaps, so
        // loadHandleBitmaps must have run first.
        Bitmap handleImage = side == HandleSide.LEFT ? (pressed ? leftHandlePressed : leftHandle)
                : (pressed ? rightHandlePressed : rightHandle);

        Rect rect = new Rect(0, 0, handleImage.getWidth(), handleImage.getHeight());
        // 手柄高度等于整个view的高度，居中居上，topOffset顶部当然不能让手柄给沾到了
        RectF bounds = new RectF(handleNumber - handleOffset, topOffset + 0 - 1, handleNumber
                + handleOffset,
                bottomY + 1);

        // The handle is moved outward by handleShift: a left handle to the left of its x, a right
        // handle to the right.
        if (side == HandleSide.LEFT) {
            bounds.left -= handleShift;
            bounds.right -= handleShift;
        } else {
            bounds.left += handleShift;
            bounds.right += handleShift;
        }
        canvas.drawBitmap(handleImage, rect, bounds, null);

        if (pressed) {//选中状态的时候，显示手柄顶部的点
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            int offset = DeviceUtil.dipToPx(getContext(), 2);
            // The dot sits 2 dp above topOffset, with a 2 dp radius.
            canvas.drawCircle(handleNumber, topOffset - 1 - offset * 2, offset, paint);
        }
    }

    /**
     * 重设惯性参数
     */
    protected void resetState() {
        // Resets the speed tracking at the start of a gesture so that the first initInertiaOnMove
        // measures time from now.
        lastMoveTime = DateUtils2.now();
        maxSpeed = 0;
        curSpeed = 0;
        inertiaMoving = false;
    }

    /**
     * 设置媒体数据类
     * 
     * @param _mediaDatabase
     *            媒体数据库
     * @param editproj
     *            编辑工程
     */
    public void setMediaData(final MediaDatabase _mediaDatabase, EditProject editproj, int max) {
        // The view is first filled from the project's clip end times. It then fixes the total
        // duration, rebuilds the placeholder tiles and redraws. Call it after layout and before
        // setMEventHandler.
        mediaDatabase = _mediaDatabase;
        if (editproj.getClipList() != null) {
            for (int i = 0; i < editproj.getClipList().size(); i++) {
                ClipEntity clip = (ClipEntity) editproj.getClipList().get(i);
                // Ends are stored under their whole second. For example, 3.5 s becomes key 3 with
                // value 3500. Two clips ending within the same second keep only the later one.
                int endTime = (int) (clip.gVideoClipEndTime * 1000);
                if (endTime > 0) {
                    clipEndTimes.put(endTime / 1000, endTime);
                }
            }
        }
        // A negative or zero max gives a zero duration and an empty strip.
        max = (max <= 0 ? 0 : max);
        durationMsec = max;
        final float totalmsec = durationMsec;
        // For example, 10000 ms with scaleUnit 90 and frameMsec 1000 gives 900 px.
        totalTimeline = scaleUnit * 1.0f * totalmsec / frameMsec;
        initBitmaps();
        invalidate();
    }

    /**
     * 惯性移动，设定最快移动速度
     * 
     * @param disx
     */
    protected void initInertiaOnMove(float disx) {
        // Speed is the pixels moved divided by the ms since the last move or reset. maxSpeed keeps
        // the largest magnitude seen.
        long timeTemp = DateUtils2.now();
        long gapTime = timeTemp - lastMoveTime;
        lastMoveTime = timeTemp;
        double curspeed = disx * 1.0 / gapTime;
        if (Math.abs(maxSpeed) < Math.abs(curspeed)) {
            maxSpeed = curspeed;
        }
        curSpeed = curspeed;
        Logger.info("BaseTimelineView", "BaseTimelineView.initInertiaOnMoveHandler fastScrollMaxSpeed:"
                + maxSpeed + " curSpeed:" + curspeed + " disx:" + disx
                + " gapTime:" + gapTime);
    }

    /**
     * 将时间轴时间单位毫秒转为时间轴坐标
     * 
     * @param msec
     * @return
     */
    public int msecToTimeline(int msec) {
        Logger.info("BaseTimelineView", "BaseTimelineView.msecToTimeline msec:" + msec);
        // With scaleUnit 90 and frameMsec 1000, 2500 ms maps to 225 px.
        int result = (int) (msec * 1f / frameMsec * scaleUnit);
        return result;
    }

    /**
     * 计算开始帧和结束帧
     * 
     * @param centerTimeline
     *            当前中间值
     * @return
     */
    protected int[] calcStartEnd(float centerTimeline) {
        // Returns the first and last scaleUnit slot that are visible around the centre, clamped to
        // the strip. With centre 500, centerX 540, totalTimeline 900 and scaleUnit 90, the range
        // runs from 0 to 10.
        float startx = centerTimeline - centerX;
        float endx = centerTimeline + centerX;

        Logger.info("BaseTimelineView", "BaseTimelineView.calStartEnd timeline:" + centerTimeline
                + " centerX:" + centerX);
        Logger.info("BaseTimelineView", "BaseTimelineView.calStartEnd startx:" + startx + " endx:"
                + endx);
        if (startx < 0) {
            startx = 0;
        }
        if (endx > totalTimeline) {
            endx = totalTimeline;
        }

        int sz = (int) (startx / scaleUnit);
        // The end is rounded up, so a partly visible slot is included.
        int ez = (int) endx % scaleUnit == 0 ? (int) (endx / scaleUnit)
                : (int) (endx / scaleUnit) + 1;

        Logger.info("BaseTimelineView", "BaseTimelineView.calStartEnd sindz:" + sz + " eindz:" + ez);

        return new int[] {
                sz, ez
        };
    }

    /**
     * 启动惯性移动
     */
    protected void startInertia() {
        // Inertia starts only when the last measured speed is above 1 px per ms in magnitude.
        Logger.info("BaseTimelineView", "fastScrollUpSpeed----1:" + curSpeed);
        if (!isFastScrolling()) {
            return;
        }
        if (Math.abs(curSpeed) < 1) {
            if (curSpeed > 0) {
                curSpeed = 1;
            } else {
                curSpeed = -1;
            }
        }
        Logger.info("BaseTimelineView", "fastScrollUpSpeed----2:" + curSpeed);
        startInertiaAnimation(curSpeed);
    }

    /**
     * 启动惯性移动动画
     * 
     * @param inertiaSpeed
     *            启动前最后一帧速度
     */
    private void startInertiaAnimation(final double inertiaSpeed) {

        // Maps the speed to an animation length: speed * 1000 / 5 ms. Speed 2 gives 400, which is
        // raised to 600; speed 7 gives 1400, which becomes 1200; speed 5 keeps 1000.
        final double startSpeed = inertiaSpeed;
        // 使用一个scaled来缩放初始速度，以此来计算动画时间
        final int animationDuration = (int) (Math.abs(inertiaSpeed) * 1000 / 5);

        // 设定一个动画时长范围
        final int duration;
        if (animationDuration / 20 < 30) {
            duration = 600;
        } else if (animationDuration / 20 > 60) {
            duration = 1200;
        } else {
            duration = animationDuration;
        }
        // Clearing this flag, from setFastScrollMoving or resetState, makes the worker loop stop
        // at its next tick.
        inertiaMoving = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The worker thread only measures time and sleeps. Every change to timelinePos and
                // every callback runs in posted Runnables on the UI thread.
                final long startTime = DateUtils2.now();
                while (true) {
                    final long gapTime = DateUtils2.now() - startTime;
                    Logger.info("BaseTimelineView", "isDoingInertiaMoving:" + inertiaMoving + " gapTime:" + gapTime);
                    // The loop ends when the time is used up or inertia has been cancelled.
                    if (!inertiaMoving || gapTime >= duration) {
                        break;
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            final double maxY = Math.abs(inertiaSpeed) / 5 * 2;
                            // This reduces to elapsed / duration, rising from 0 to 1. For example,
                            // 300 ms into a 600 ms run gives 0.5.
                            double y = 1 - (duration - gapTime) * 1.0 / duration;
                            double easeY = EaseUtils.getBezierValue(y, maxY * 50, maxY * 30,
                                    maxY * 10, maxY * 1);
                            // The step is at least 1 px in the direction of the start speed, so
                            // the strip never stalls before time runs out.
                            int disX = (int) (startSpeed * easeY);
                            if (disX == 0) {
                                if (startSpeed > 0) {
                                    disX = 1;
                                } else {
                                    disX = -1;
                                }
                            }
                            Logger.info("BaseTimelineView",
                                    "BaseTimelineView.refreshUI startSpeed:" + startSpeed + " disX:"
                                            + disX + " y:" + easeY
                                            + " animationDuration:" + duration);
                            // A positive speed lowers the position. The result is clamped to the
                            // range 0 to totalTimeline.
                            timelinePos = timelinePos - disX;
                            if (timelinePos < 0) {
                                timelinePos = 0;
                            } else if (timelinePos > totalTimeline) {
                                timelinePos = totalTimeline;
                            }

                            // Reaching position 0 ends inertia at once and reports the scroll as
                            // finished; otherwise an in-progress state is reported.
                            if (timelinePos != 0) {
                                onScrollStateChanged(false);
                                invalidate();
                            } else {
                                inertiaMoving = false;
                                onScrollStateChanged(true);
                                invalidate();
                            }
                        }
                    });
                    try {
                        // Ticks come about every 20 ms, so a 600 ms run posts roughly 30 updates.
                        Thread.sleep(20);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Always reports the end state once more after the loop, whether time ran out or
                // inertia was cancelled.
                post(new Runnable() {
                    @Override
                    public void run() {
                        onScrollStateChanged(true);
                        invalidate();
                    }
                });
            }
        }).start();

    }

    /**
     * 时间轴滚动状态变化，finished为true表示滚动结束
     */
    protected abstract void onScrollStateChanged(boolean finished);

    /**
     * 手柄的方向
     */
    public enum HandleSide {
        /**
         * drawHandle uses the side to choose the bitmaps and the direction of the handleShift
         * nudge.
         */
        LEFT, RIGHT
    }

    /**
     * 触摸状态。
     */
    protected enum TouchState {
        /**
         * Touch phases for subclasses that track gestures.
         */
        TOUCH, SLIDE, CLICK, RECORD, RECORD_DONE
    }

}
