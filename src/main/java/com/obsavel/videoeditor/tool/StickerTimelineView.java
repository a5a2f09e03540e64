/*
 * Draws sticker spans as rectangles on a scrolling timeline over a strip of frame bitmaps. The
 * user can scroll it, pick the topmost sticker at the current position, and drag a selected
 * sticker's left or right handle to change its start or end time in milliseconds. The sticker list
 * comes from the inherited media database and is shared: drags and drawing write gVideoStartTime
 * and gVideoEndTime directly on its entries. Touch handling sets touchMode and dragSide, which
 * onDraw reads to decide how handles are drawn, and changes are reported through the optional
 * TimelineListener. Where stickers overlap, the time lookups that return one sticker pick the one
 * with the highest sort value.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.List;

import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.MediaDatabase;

/**
 * 贴纸时间轴
 */
public class StickerTimelineView extends BaseTimelineView2 {

    /**
     * The selected sticker, which is drawn with paint 4 and given an outline and handles. Null
     * means no selection and turns off handle hit-testing on touch down.
     */
    private FxStickerEntity curSticker;
    /**
     * SLIDE while a handle is being dragged and TOUCH otherwise; wherever CLICK is tested, it is
     * handled like TOUCH.
     */
    private TimelineTouchMode touchMode = TimelineTouchMode.TOUCH;
    private TimelineListener timelineListener;
    /**
     * When true, handle drags are swallowed and onDraw stops before the outline and handles.
     */
    private boolean locked = false;

    /**
     * Sides are reported as 0 for the left handle and 1 for the right. onTimeChanged receives
     * seconds, and every call from this class passes byUser as false.
     */
    public interface TimelineListener {
        void onTimeChanged(boolean byUser, float value);

        void onTimelineTouched(StickerTimelineView view);

        void onTimelineChanged(int position);

        void onStickerSelected(FxStickerEntity sticker);

        void onStickerTrimmed(int leftSide, FxStickerEntity sticker);

        void onStickerMoved(int leftSide, FxStickerEntity sticker);
    }

    /**
     * All three constructors load the same named bitmap set after the base setup.
     */
    public StickerTimelineView(Context context) {
        super(context);
        loadTimelineBitmaps("StickerTimeline");
    }

    public StickerTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadTimelineBitmaps("StickerTimeline");
    }

    public StickerTimelineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadTimelineBitmaps("StickerTimeline");
    }


    /**
     * Converts seconds to whole milliseconds (2.5 s gives 2500) and finds the top sticker there.
     * The sticker is returned either way, but it becomes the selection and triggers a redraw only
     * when isSelect is true.
     */
    public FxStickerEntity selectStickerAt(boolean isSelect,float time) {
        int curTime = (int) (time * 1000);
        FxStickerEntity sticker = getTopStickerAt(curTime);
        if (isSelect) {
            curSticker = sticker;
            invalidate();
        }
        return sticker;
    }

    /**
     * Same search as getTopStickerAt, but the span is half-open, so a sticker is not matched at
     * its own gVideoEndTime. For A spanning 1000 to 3000 with sort 1 and B spanning 2000 to 4000
     * with sort 2, msec 2500 gives B; on equal sort the earlier list entry is kept.
     */
    public FxStickerEntity decodeFrameBitmap(int msec) {
        if (mediaDatabase == null) {
            return null;
        }
        if (mediaDatabase.getStickerList() == null) {
            return null;
        }
        List<FxStickerEntity> stickerEntityList = mediaDatabase.getStickerList();
        FxStickerEntity stickerEntity = null;
        for (FxStickerEntity s : stickerEntityList) {
            if (msec >= s.gVideoStartTime && msec < s.gVideoEndTime) {
                if (stickerEntity == null) {
                    stickerEntity = s;
                } else {
                    if (s.sort > stickerEntity.sort) {
                        stickerEntity = s;
                    }
                }
            }
        }
        return stickerEntity;
    }

    /**
     * Counts stickers whose half-open span holds msec, so two stickers meeting at 3000 are not
     * both counted at 3000.
     */
    public int countStickersAt(int msec) {
        if (mediaDatabase == null) {
            return 0;
        }
        if (mediaDatabase.getStickerList() == null) {
            return 0;
        }
        List<FxStickerEntity> stickerEntityList = mediaDatabase.getStickerList();
        int count = 0;
        for (FxStickerEntity s : stickerEntityList) {
            if (msec >= s.gVideoStartTime && msec < s.gVideoEndTime) {
                count++;
            }
        }
        return count;
    }


    /**
     * Clears the selection and redraws; the sticker list itself is left as it is.
     */
    public void decodeVideoFrames() {
        curSticker = null;
        invalidate();
    }

    /**
     * Returns the lock flag set by setLock.
     */
    public boolean loadClips() {
        return this.locked;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Logger.info("isLock", this.locked + "======isLock");
        if (mediaDatabase == null || totalWidth == 0) {
            return;
        }
        // Only startEnd[0] is used, scaled by pixelsPerSecond to give the left edge of the frame
        // strip; the right edge is the track end at totalWidth.
        int[] startEnd = calStartEnd(timelinePosition);

        setPaint(5);
        float startX = centerX - timelinePosition + startEnd[0] * pixelsPerSecond;
        float endX = centerX - timelinePosition + totalWidth;

        List<Bitmap> bitmapList = frameBitmaps;
        if (bitmapList != null && bitmapList.size() > 0) {
            // Bitmaps fill the strip from the right: keepCount whole frames, plus one when
            // tailWidth is positive, and the remainder becomes a cropped first piece. With totalW
            // 250 and frameWidth 100, keepCount is 2 (3 with a tail), lastWidth is 50, and drawing
            // starts at size minus keepCount.
            int totalW = Math.round(endX - startX - tailWidth);
            int keepCount = totalW / frameWidth;
            if (tailWidth > 0) {
                keepCount++;
            }
            float lastWidthF = totalW % frameWidth;
            int startBitmap = bitmapList.size() - keepCount;
            int lastWidth = Math.round(lastWidthF);
            if (lastWidth > 0) {
                // Steps back one bitmap, draws its right-hand lastWidth pixels at startX, then
                // steps forward again so the whole frames start lastWidth pixels further right.
                startBitmap--;
                Bitmap bitmap = bitmapList.get(startBitmap);
                if (bitmap != null) {
                    //使用bitmap的右侧
                    Bitmap last = Bitmap.createBitmap(bitmap, Math.abs(bitmap.getWidth() - lastWidth), 0, lastWidth, bitmap.getHeight());
                    canvas.drawBitmap(last, startX, timelineTop, null);
                }
                startBitmap++;
            }
            // Clamped so that a strip wider than the available bitmaps starts at the first one.
            if (startBitmap < 0) {
                startBitmap = 0;
            }
            // The loop runs to frameCount, so frameCount must not exceed the list size.
            for (int i = startBitmap; i < frameCount; i++) {
                int index = i - startBitmap;
                Bitmap bitmap = bitmapList.get(i);
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, startX + lastWidth + frameWidth * index, timelineTop, null);
                }
            }
        }

        float lastX = 0;
        float lastEndX = 0;

        if (mediaDatabase != null && mediaDatabase.getStickerList() != null) {
            List<FxStickerEntity> stickerList = mediaDatabase.getStickerList();
            for (int i = 0; i < stickerList.size(); i++) {
                FxStickerEntity sticker = stickerList.get(i);
                int time = sticker.gVideoStartTime;
                // Millisecond times map to pixels as time times pixelsPerSecond over msecPerFrame,
                // offset so that timelinePosition sits at centerX. With pixelsPerSecond 100 and
                // msecPerFrame 1000, a 2500 ms start lies 250 px from the track start.
                float sX = centerX - timelinePosition * 1.0f + (int) (pixelsPerSecond * time * 1.0f / msecPerFrame);
                float eX = (int) ((sticker.gVideoEndTime - time) * 1.0f * pixelsPerSecond / msecPerFrame) + sX;
                // Stops at the first sticker that starts past the track end, which skips every
                // later entry whatever its own times.
                if (sX > endX) {
                    break;
                }
                // A span reaching past the track end is cut at the track end, and the sticker's
                // stored end time is rewritten to match, so the shortening persists in the shared
                // list.
                if (eX > endX) {
                    // 超出时间轴的部分截掉
                    sticker.gVideoEndTime = (int) ((endX - sX) * msecPerFrame / pixelsPerSecond) + time;
                    eX = endX;
                }
                // The selected sticker's drawn edges are kept for the outline lines drawn after
                // the axis.
                if (curSticker != null && sticker.equals(curSticker)) {
                    setPaint(4);
                } else {
                    setPaint(0);
                }
                canvas.drawRect(sX, timelineTop, eX, lineBottom, paint);
                if (curSticker != null && sticker.equals(curSticker)) {
                    lastX = sX;
                    lastEndX = eX;
                }
            }
        }

        // The centre axis and its triangle are hidden while a handle is being dragged.
        if (touchMode != TimelineTouchMode.SLIDE) {
            setPaint(2);
            canvas.drawBitmap(axisBitmap, null, centerLineRect, null);
            canvas.drawBitmap(triangleBitmap, null, centerHandleRect, null);
        }
        if (locked) {
            return;
        }
        if (curSticker != null) {
            // dragSelect comes from the base view; when it is set, the outline and handles are
            // skipped.
            if (dragSelect) {
                return;
            }
            if (touchMode == TimelineTouchMode.CLICK || touchMode == TimelineTouchMode.SLIDE || touchMode == TimelineTouchMode.TOUCH) {

                paint.setColor(seekLineColor);
                canvas.drawRect(lastX, timelineTop, lastEndX, timelineTop + 1, paint);
                canvas.drawRect(lastX, lineBottom - 1, lastEndX, lineBottom, paint);

                // The edges are recomputed from the stored times rather than taken from lastX and
                // lastEndX. They are clamped to the track end and kept so that left never passes
                // right.
                startX = centerX - timelinePosition * 1.0f;
                int timeF = (int) (pixelsPerSecond * curSticker.gVideoStartTime * 1.0f / msecPerFrame);//主视频区域开始位置
                int timeT = (int) ((curSticker.gVideoEndTime - curSticker.gVideoStartTime) * 1.0f * pixelsPerSecond / msecPerFrame);
                float left = startX + timeF;
                float right = left + timeT;
                if (right > endX) {
                    right = endX;
                }
                if (left > right) {
                    left = right;
                }
                // Handles are drawn so the one meant to be on top comes last. While sliding, that
                // is the dragged handle, drawn with the flag true. Otherwise it is the right
                // handle when the left edge lies in the first sixth of the view, and the left
                // handle in any other case; getHandleAt uses the same priority when hit areas
                // overlap.
                if (touchMode == TimelineTouchMode.SLIDE && dragSide == HandleSide.LEFT) {
                    drawHandle(right, false, canvas, HandleSide.RIGHT);
                    drawHandle(left, true, canvas, HandleSide.LEFT);
                } else if (touchMode == TimelineTouchMode.SLIDE && dragSide == HandleSide.RIGHT) {
                    drawHandle(left, false, canvas, HandleSide.LEFT);
                    drawHandle(right, true, canvas, HandleSide.RIGHT);
                } else {
                    if (left <= viewWidth / 6) {
                        drawHandle(left, false, canvas, HandleSide.LEFT);
                        drawHandle(right, false, canvas, HandleSide.RIGHT);
                    } else {
                        drawHandle(right, false, canvas, HandleSide.RIGHT);
                        drawHandle(left, false, canvas, HandleSide.LEFT);
                    }
                }
            }
        }

    }


    /**
     * Reports the position and the top sticker under it on every call. Only when fastScrolling and
     * isUp are both true does that sticker become the selection and its time get sent in seconds.
     */
    @Override
    protected void onScrollStateChanged(boolean isUp) {
        Logger.info("StickerTimelineView", "refreshUI isCalled~ state:" + (touchMode != TimelineTouchMode.SLIDE));
        if (timelineListener != null) {
            int render_time = timelineToMsec(timelinePosition);//根据左右滑动的时间轴的位移算出render_time
            FxStickerEntity sticker = getTopStickerAt(render_time);//根据时间位置找到贴纸
            Logger.info("StickerTimelineView", "refreshUI startTimeline:" + timelinePosition + " render_time:" + render_time + " isUp:" + isUp + " curSticker:" + sticker);
            timelineListener.onTimelineChanged(getTimeline());
            timelineListener.onStickerSelected(sticker);
            Logger.info("StickerTimelineView", "StickerTimelineView.refreshUI isDoingInertiaMoving:" + fastScrolling + " isUp:" + isUp);
            if (fastScrolling && isUp) {
                curSticker = sticker;
                timelineListener.onTimeChanged(false, render_time / 1000f);
            }
        }
    }

    /**
     * Always consumes the event. Touch down chooses between dragging a handle (SLIDE) and
     * scrolling (TOUCH). Moves either scroll the track or retime the selected sticker, and release
     * either reports a finished trim or settles the scroll.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                resetInertiaState();
                if (timelineListener != null) {
                    timelineListener.onTimelineTouched(this);
                }
                // Stops parent views from taking the gesture while the finger is down; this is
                // released again on up or cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                timelineTouchX = ev.getX();
                timelineTouchY = timelineTouchX;
                // Handle hit-testing needs a selection; with none, touchMode keeps its previous
                // value.
                if (curSticker != null) {
                    dragSide = getHandleAt(ev.getX());
                    if (dragSide != null) {
                        touchMode = TimelineTouchMode.SLIDE;
                    } else {
                        touchMode = TimelineTouchMode.TOUCH;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchMode == TimelineTouchMode.SLIDE && curSticker != null && timelineListener != null) {
                    // side stays 1 if dragSide is neither LEFT nor RIGHT.
                    int side = 1;
                    if (dragSide == HandleSide.LEFT) {
                        side = 0;
                    } else if (dragSide == HandleSide.RIGHT) {
                        side = 1;
                    }
                    timelineListener.onStickerTrimmed(side, curSticker);
                    touchMode = TimelineTouchMode.TOUCH;
                } else {
                    timelineTouchX = 0;
                    ev.getX();
                    dragSide = null;
                    touchMode = TimelineTouchMode.TOUCH;
                    // A fast release hands off to inertia scrolling. A slow one selects the top
                    // sticker at the resting position and reports that time in seconds.
                    if (isSpeedAboveThreshold()) {
                        // 触发惯性滑动
                        startInertiaScroll();
                    } else {
                        int render_time = timelineToMsec(timelinePosition);
                        curSticker = getTopStickerAt(render_time);
                        if (timelineListener != null) {
                            timelineListener.onTimeChanged(false, render_time / 1000f);
                        }
                    }
                }
                invalidate();
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mediaDatabase == null) {
                    break;
                }

                float curScrollX = ev.getX();
                float diffX = curScrollX - timelineTouchX;
                // Moves under 0.01 px are dropped without updating the last touch x, so small
                // steps add up until one passes the limit.
                if (Math.abs(diffX) < 0.01) {
                    break;
                }
                updateScrollSpeed(diffX);
                if (touchMode == TimelineTouchMode.TOUCH || touchMode == TimelineTouchMode.CLICK) {

                    // Scrolling clears the selection and moves the track against the finger,
                    // clamped to the range 0 through totalWidth.
                    curSticker = null;
                    timelinePosition -= diffX;

                    if (timelinePosition < 0) {
                        timelinePosition = 0;
                    } else if (timelinePosition > totalWidth) {
                        timelinePosition = totalWidth;
                    }
                } else if (touchMode == TimelineTouchMode.SLIDE && curSticker != null) {
                    // While locked, the drag is swallowed: there is no redraw and the last touch x
                    // is not updated.
                    if (locked) {
                        return true;
                    }
                    float offsetX = 0;
                    // 拖动到屏幕边缘时自动滚动时间轴
                    if (curScrollX < halfWidth && diffX < 0 && timelinePosition >= sideMargin) {
                        offsetX = diffX - sideMargin * ((halfWidth - curScrollX) / halfWidth);
                        timelinePosition = timelinePosition - sideMargin * ((halfWidth - curScrollX) / halfWidth);
                    } else if (curScrollX < halfWidth && diffX < 0 && timelinePosition < sideMargin) {
                        offsetX = diffX - timelinePosition;
                        timelinePosition = 0;
                    } else if (curScrollX > displayMetrics.widthPixels - halfWidth && diffX > 0 && timelinePosition + sideMargin > totalWidth) {
                        offsetX = diffX + (totalWidth - timelinePosition);
                        timelinePosition = totalWidth;
                    } else if (curScrollX > displayMetrics.widthPixels - halfWidth && diffX > 0 && timelinePosition + sideMargin <= totalWidth) {
                        offsetX = diffX + sideMargin * ((halfWidth - displayMetrics.widthPixels + curScrollX) / halfWidth);
                        timelinePosition = timelinePosition + sideMargin * ((halfWidth - displayMetrics.widthPixels + curScrollX) / halfWidth);
                    } else {
                        offsetX = diffX;
                    }
                    // The pixel offset becomes a millisecond change that is added to the dragged
                    // edge.
                    int timef = timelineToMsec(offsetX);
                    if (dragSide == HandleSide.LEFT) {
                        curSticker.gVideoStartTime += timef;//移动进度条
                        // The start is held at least clipMinMsec before the end, then at 0 or
                        // later. Because 0 is checked last, it wins when the end is under
                        // clipMinMsec.
                        if (curSticker.gVideoStartTime > (curSticker.gVideoEndTime - clipMinMsec)) {
                            curSticker.gVideoStartTime = (curSticker.gVideoEndTime - clipMinMsec);
                        }
                        if (curSticker.gVideoStartTime < 0) {
                            curSticker.gVideoStartTime = 0;
                        }
                    } else {
                        curSticker.gVideoEndTime += timef;//移动进度条
                        // The end is held at least clipMinMsec after the start, then capped at the
                        // track end in milliseconds; that cap is checked last and wins.
                        if (curSticker.gVideoEndTime < (curSticker.gVideoStartTime + clipMinMsec)) {
                            curSticker.gVideoEndTime = (curSticker.gVideoStartTime + clipMinMsec);
                        }
                        int endTimelineTemp = timelineToMsec(totalWidth);
                        if (curSticker.gVideoEndTime > endTimelineTemp) {
                            curSticker.gVideoEndTime = endTimelineTemp;
                        }
                    }
                    // Reported on every move while the finger is still down; onStickerTrimmed
                    // follows on release.
                    if (timelineListener != null) {
                        int side = 1;
                        if (dragSide == HandleSide.LEFT) {
                            side = 0;
                        }
                        timelineListener.onStickerMoved(side, curSticker);
                    }
                }
                invalidate();
                timelineTouchX = curScrollX;
                // While scrolling, the selection has just been cleared, so the listener hears the
                // new position and the top sticker under it on every move.
                if (timelineListener != null && touchMode != TimelineTouchMode.SLIDE
                        && curSticker == null) {
                    int render_time = timelineToMsec(timelinePosition);
                    FxStickerEntity sticker = getTopStickerAt(render_time);
                    timelineListener.onTimelineChanged(getTimeline());
                    timelineListener.onStickerSelected(sticker);

                }
                break;
        }

        return true;
    }

    /**
     * Sets the selection and returns to TOUCH mode, so handles are drawn as not being dragged.
     */
    public void setCurStickerEntity(FxStickerEntity fxStickerEntity) {
        curSticker = fxStickerEntity;
        touchMode = TimelineTouchMode.TOUCH;
        invalidate();
    }

    /**
     * Takes effect on the next draw and the next drag move.
     */
    public void setLock(boolean isLock) {
        this.locked = isLock;
    }

    public void setOnTimelineListener(TimelineListener timelineListener) {
        this.timelineListener = timelineListener;
    }

    /**
     * Finds the sticker spanning msec with both ends inclusive, unlike decodeFrameBitmap. The
     * highest sort wins and ties keep the earlier list entry; returns null when there is no
     * database, no list or no match.
     */
    public FxStickerEntity getTopStickerAt(int msec) {
        if (mediaDatabase == null) {
            return null;
        }
        if (mediaDatabase.getStickerList() == null) {
            return null;
        }
        List<FxStickerEntity> stickerEntityList = mediaDatabase.getStickerList();
        FxStickerEntity stickerEntity = null;
        for (FxStickerEntity s : stickerEntityList) {
            if (msec >= s.gVideoStartTime && msec <= s.gVideoEndTime) {
                if (stickerEntity == null) {
                    stickerEntity = s;
                } else {
                    if (s.sort > stickerEntity.sort) {
                        stickerEntity = s;
                    }
                }
            }
        }
        return stickerEntity;
    }

    /**
     * Returns the first entry with the given id, or null.
     */
    public FxStickerEntity getStickerById(int id) {
        if (mediaDatabase == null) {
            return null;
        }
        if (mediaDatabase.getStickerList() == null) {
            return null;
        }
        List<FxStickerEntity> stickerEntityList = mediaDatabase.getStickerList();
        for (FxStickerEntity s : stickerEntityList) {
            if (s.id == id) {
                return s;
            }
        }
        return null;
    }

    /**
     * Copies the sticker's second-based start and end into its millisecond fields, truncating
     * (1.25 s becomes 1250), then selects it. Returns true in every case.
     */
    public boolean selectSticker(FxStickerEntity touchSticker) {
        touchSticker.gVideoStartTime = (int) (touchSticker.startTime * 1000.0f);
        touchSticker.gVideoEndTime = (int) (touchSticker.endTime * 1000.0f);
        curSticker = touchSticker;
        invalidate();
        return true;
    }

    /**
     * Needs a non-null curSticker; onTouchEvent checks this first. Returns the handle whose hit
     * area, handleTouchWidth either side of an edge, holds x, or null.
     */
    protected HandleSide getHandleAt(float x) {
        float startX;

        startX = centerX - timelinePosition * 1.0f;
        int timeF = (int) (pixelsPerSecond * curSticker.gVideoStartTime * 1.0f / msecPerFrame);//主视频区域开始位置
        int timeT = (int) ((curSticker.gVideoEndTime - curSticker.gVideoStartTime) * 1.0f * pixelsPerSecond / msecPerFrame);
        float left = startX + timeF;
        float right = left + timeT;

        // In the first sixth of the view, or past the right edge, the right handle is tested first
        // and also requires x to be past the left edge. Elsewhere the left handle is tested first,
        // matching the draw order in onDraw.
        if (x <= viewWidth / 6 || x >= right) {
            if (x > left && (x > right - handleTouchWidth && x < right + handleTouchWidth)) {
                return HandleSide.RIGHT;
            } else if (x > left - handleTouchWidth && x < left + handleTouchWidth) {
                return HandleSide.LEFT;
            }

        } else {
            if (x > left - handleTouchWidth && x < left + handleTouchWidth) {
                return HandleSide.LEFT;
            } else if (x > right - handleTouchWidth && x < right + handleTouchWidth) {
                return HandleSide.RIGHT;
            }
        }
        return null;
    }

    /**
     * Matches on the second-based startTime and endTime fields, half-open, not on the millisecond
     * fields.
     */
    public FxStickerEntity getStickerAtSeconds(float time) {
        if (mediaDatabase == null) {
            return null;
        }
        if (mediaDatabase.getStickerList() == null) {
            return null;
        }
        List<FxStickerEntity> stickerEntityList = mediaDatabase.getStickerList();
        FxStickerEntity stickerEntity = null;
        for (FxStickerEntity s : stickerEntityList) {
            if (time >= s.startTime && time < s.endTime) {
                if (stickerEntity == null) {
                    stickerEntity = s;
                } else {
                    if (s.sort > stickerEntity.sort) {
                        stickerEntity = s;
                    }
                }
            }
        }
        return stickerEntity;
    }

    /**
     * Converts milliseconds to a track position, the inverse of the draw mapping, and redraws. The
     * listener is told only when fromUser is true.
     */
    public void seekTo(int time, boolean fromUser) {
        timelinePosition = (int) (time * 1.0f / msecPerFrame * pixelsPerSecond);
        invalidate();
        if (!fromUser) {
            return;
        }
        if (timelineListener != null) {
            FxStickerEntity sticker = getTopStickerAt(time);
            timelineListener.onTimelineChanged(getTimeline());
            timelineListener.onStickerSelected(sticker);
        }
    }
}
