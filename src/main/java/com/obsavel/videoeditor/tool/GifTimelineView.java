/*
 * Draws a horizontally scrollable strip of video frame thumbnails with a fixed center playhead,
 * overlays one bar per GIF sticker from the media database, and lets the user either scroll the
 * strip or drag a selected sticker's left or right edge to trim its time range. Pixel and
 * millisecond positions are converted with pixelsPerSecond and msecPerFrame, which come from the
 * base view along with timelinePosition and the other layout state, so timelinePosition 0 puts
 * time 0 under centerX. onTouchEvent sets touchMode, dragSide and curSticker, and onDraw reads
 * them to pick the highlighted bar and to decide whether handles or the center axis are drawn.
 * Results go out through TimelineListener: position and sticker-under-playhead while scrolling,
 * trim updates while dragging, and a seek when a gesture settles.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.List;

import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.MediaDatabase;

import com.obsavel.videoeditor.tool.BaseTimelineView2.TimelineTouchMode;

public class GifTimelineView extends BaseTimelineView2 {

    /**
     * Callbacks to the host; side arguments are 0 for the left (start) handle and 1 for the right
     * (end) handle, and onPlaybackSeek timestamps are in seconds.
     */
    public interface TimelineListener {
        /**
         * Receives getTimeline() from the base view, sent on each free-scroll step and on each
         * scroll-state change.
         */
        void onTimelineUpdated(int timeMs);

        void onPlaybackSeek(boolean scrollStop, float timestamp);

        /**
         * Called on every move event while a handle is dragged, after the sticker's times have
         * already been changed and clamped.
         */
        void onStickerTrimming(int side, FxStickerEntity fxStickerEntity);

        void onTimelineTouched(GifTimelineView timeLine);

        void onStickerChanged(FxStickerEntity fxStickerEntity);

        /**
         * Called once when a handle drag ends, on finger up or cancel.
         */
        void onStickerTrimEnd(int side,FxStickerEntity fxStickerEntity);
    }

    private TimelineListener timelineListener;

    /**
     * Sticker whose bar is highlighted and whose handles are drawn, and the target of trim drags;
     * null while the strip is being scrolled by hand.
     */
    private FxStickerEntity curSticker;

    /**
     * TOUCH for plain scrolling and SLIDE while a trim handle is dragged; CLICK is handled the
     * same way as TOUCH in this class.
     */
    private TimelineTouchMode touchMode = TimelineTouchMode.TOUCH;

    /**
     * When true, handles are not drawn and trim drags are ignored, but the strip can still be
     * scrolled.
     */
    private boolean locked = false;

    public GifTimelineView(Context context) {
        super(context);
        // Every constructor makes the same loadTimelineBitmaps call, so views built in code or
        // inflated from XML get the same bitmaps.
        loadTimelineBitmaps("GifTimeline");
    }

    public GifTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadTimelineBitmaps("GifTimeline");
    }

    public GifTimelineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadTimelineBitmaps("GifTimeline");
    }

    /**
     * Reports the playhead time and the sticker under it on each scroll-state change; only when
     * fastScrolling is set and isUp is true does it also select that sticker and ask the host to
     * seek, with milliseconds turned into seconds (2500 ms becomes 2.5f).
     */
    @Override
    protected void onScrollStateChanged(boolean isUp) {
        if (timelineListener != null) {
            int timeMs = timelineToMsec(timelinePosition);
            FxStickerEntity fxStickerEntity = findStickerAt(timeMs);
            timelineListener.onTimelineUpdated(getTimeline());
            timelineListener.onStickerChanged(fxStickerEntity);
            Logger.info("GifTimelineView", "GifTimelineView.refreshUI isDoingInertiaMoving:" + fastScrolling + " isUp:" + isUp);
            if (fastScrolling && isUp) {
                curSticker = fxStickerEntity;
                timelineListener.onPlaybackSeek(false, timeMs / 1000.0f);
            }
        }
    }

    /**
     * Returns the sticker covering timeMs, both ends inclusive; when several overlap, the highest
     * sort wins and ties keep the earlier list entry. For example, A [1000,3000] sort 1 and B
     * [2000,4000] sort 2 give B at 2500 and A at 1500; null when nothing covers the time or no
     * database or list exists.
     */
    public FxStickerEntity findStickerAt(int timeMs) {
        if (mediaDatabase == null) {
            return null;
        }
        if (mediaDatabase.getGifStickerList() == null) {
            return null;
        }

        FxStickerEntity resultSticker = null;
        for (FxStickerEntity sticker : mediaDatabase.getGifStickerList()) {
            if (timeMs >= sticker.gVideoStartTime && timeMs <= sticker.gVideoEndTime) {
                if (resultSticker == null || sticker.sort > resultSticker.sort) {
                    resultSticker = sticker;
                }
            }
        }
        return resultSticker;
    }

    /**
     * Finds which handle of curSticker, if any, lies within handleTouchWidth of screen x;
     * curSticker must be non-null, which onTouchEvent checks before calling. Times map to pixels
     * as ms * pixelsPerSecond / msecPerFrame, offset so timelinePosition sits at centerX. When the
     * two touch zones overlap on a short sticker the order of tests decides: in the left sixth of
     * the view or at and past the end the right handle wins, elsewhere the left one, matching
     * which handle onDraw paints on top.
     */
    protected HandleSide hitTestHandle(float x) {
        float centerpos = -timelinePosition * 1.0f + centerX;
        float startpos = centerpos + (int) (pixelsPerSecond * curSticker.gVideoStartTime * 1.0f / msecPerFrame);
        float endpos = startpos +
                (int) ((curSticker.gVideoEndTime - curSticker.gVideoStartTime) * 1.0f * pixelsPerSecond / msecPerFrame);

        if (x <= viewWidth / 6 || x >= endpos) {
            if (x > startpos && x > endpos - handleTouchWidth && x < endpos + handleTouchWidth) {
                return HandleSide.RIGHT;
            }
            if (x > startpos - handleTouchWidth && x < startpos + handleTouchWidth) {
                return HandleSide.LEFT;
            }
        } else {
            if (x > startpos - handleTouchWidth && x < startpos + handleTouchWidth) {
                return HandleSide.LEFT;
            }
            if (x > endpos - handleTouchWidth && x < endpos + handleTouchWidth) {
                return HandleSide.RIGHT;
            }
        }
        return null;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn here until a database is set and the base view has a nonzero total
        // width.
        if (mediaDatabase == null || totalWidth == 0) {
            return;
        }

        // left is where the frame strip starts on screen (the calStartEnd index scaled by
        // pixelsPerSecond) and right is the screen x of the timeline end; both move left as
        // timelinePosition grows.
        int[] parIndex = calStartEnd(timelinePosition);
        setPaint(5);
        float left = -timelinePosition + centerX + parIndex[0] * pixelsPerSecond;
        float right = -timelinePosition + centerX + totalWidth;

        if (frameBitmaps != null && frameBitmaps.size() > 0) {
            // Fills the span from left to right minus tailWidth with frames counted back from the
            // last bitmap: the whole-frame count gives the first full frame, and the remainder
            // becomes a partial frame cropped from the one before it. For example, a 350 px span
            // with frameWidth 100, tailWidth 0 and 10 bitmaps gives 3 whole frames, 50 px left
            // over and selectIndex 7, so the right 50 px of bitmap 6 go at left and bitmaps 7 to 9
            // follow from left + 50.
            int startIndex = Math.round(right - left - tailWidth);
            int selectHeadIndex = startIndex / frameWidth;
            // A nonzero tail takes one more slot from the end of the list, moving the first full
            // frame one index earlier.
            if (tailWidth > 0) {
                selectHeadIndex += 1;
            }
            float selectHeadWidth = startIndex % frameWidth;
            int selectIndex = frameBitmaps.size() - selectHeadIndex;

            // From here startIndex holds the partial-frame width in pixels, which also offsets
            // every full frame drawn after it.
            startIndex = Math.round(selectHeadWidth);
            if (startIndex > 0) {
                // step1 draw select head frame
                selectIndex -= 1;
                Bitmap bitmap = frameBitmaps.get(selectIndex);
                if (bitmap != null) {
                    Rect rect = new Rect();
                    // Crops the rightmost startIndex pixels so the visible part of the head frame
                    // joins up with the next full frame.
                    rect.left = Math.abs(bitmap.getWidth() - startIndex);
                    rect.top = 0;
                    rect.right = startIndex;
                    rect.bottom = bitmap.getHeight();
                    Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, rect.left, rect.top, startIndex, rect.height());
                    canvas.drawBitmap(croppedBitmap, left, 0 + timelineTop, null);
                }
                // Back to the first full frame after borrowing the previous one for the head.
                selectIndex += 1;
            }

            // step2 draw other frames
            if (selectIndex < 0) {
                // Keeps the loop in range when the span needs more frames than the list holds.
                selectIndex = 0;
            }

            for (int i = selectIndex; i < frameCount; i++) {
                int bitmapIndex = i - selectIndex;
                Bitmap bitmap = frameBitmaps.get(i);
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, left + startIndex + (frameWidth * bitmapIndex), 0 + timelineTop, null);
                }
            }
        }

        float drawstartpos = 0, drawendpos = 0;

        // One bar per sticker from its start to its end time; the selected sticker gets a
        // different paint and its screen edges are kept for the outline drawn below.
        if (mediaDatabase != null && mediaDatabase.getGifStickerList() != null) {
            List<FxStickerEntity> fxStickerEntitys = mediaDatabase.getGifStickerList();
            for (int i = 0; i < fxStickerEntitys.size(); i++) {
                FxStickerEntity fxStickerEntity = fxStickerEntitys.get(i);
                float centerpos = -timelinePosition * 1.0f + centerX;
                float startpos = centerpos + (int) (pixelsPerSecond * fxStickerEntity.gVideoStartTime * 1.0f / msecPerFrame);
                float endpos = startpos + (int) ((fxStickerEntity.gVideoEndTime - fxStickerEntity.gVideoStartTime) * 1.0f * pixelsPerSecond / msecPerFrame);
                // Stops at the first sticker that starts past the timeline end, so later list
                // entries are not drawn this frame.
                if (startpos > right) { // draw stop
                    break;
                }
                // A bar running past the timeline end is cut there and the sticker's stored
                // gVideoEndTime is rewritten to match, so drawing also shortens the entity itself.
                if (endpos > right) { // draw to stop
                    endpos = right;
                    fxStickerEntity.gVideoEndTime = fxStickerEntity.gVideoStartTime
                            + (int) ((endpos - startpos) * msecPerFrame / pixelsPerSecond);
                }

                if (curSticker != null && fxStickerEntity.equals(curSticker)) {
                    setPaint(4);
                } else {
                    setPaint(0);
                }
                canvas.drawRect(startpos, 0 + timelineTop, endpos, lineBottom, paint);

                if (curSticker != null && fxStickerEntity.equals(curSticker)) {
                    drawstartpos = startpos;
                    drawendpos = endpos;
                }
            }
        }

        // The center axis and its triangle are hidden while a handle is being dragged.
        if (touchMode != TimelineTouchMode.SLIDE) {
            setPaint(2);
            canvas.drawBitmap(axisBitmap, null, centerLineRect, null);
            canvas.drawBitmap(triangleBitmap, null, centerHandleRect, null);
        }

        // Outlines the selected bar with thin top and bottom lines and draws both handles, unless
        // the view is locked or a dragSelect is under way.
        if (!locked && curSticker != null && !dragSelect && (touchMode == TimelineTouchMode.CLICK
                || touchMode == TimelineTouchMode.SLIDE || touchMode == TimelineTouchMode.TOUCH)) {
            paint.setColor(seekLineColor);
            canvas.drawRect(drawstartpos, 0 + timelineTop, drawendpos, 0 + timelineTop + 1, paint);
            canvas.drawRect(drawstartpos, lineBottom - 1, drawendpos, lineBottom, paint);

            // Recomputes the selected sticker's edges, cut at the timeline end, with start never
            // past end so the two handles cannot cross.
            float centerpos = -timelinePosition + centerX;
            float startpos = centerpos + (int) (pixelsPerSecond * curSticker.gVideoStartTime * 1.0f / msecPerFrame);
            float endpos = startpos + (int) ((curSticker.gVideoEndTime - curSticker.gVideoStartTime) * 1.0f * pixelsPerSecond / msecPerFrame);
            if (endpos > right) {
                endpos = right;
            }
            if (startpos > endpos) {
                startpos = endpos;
            }

            // The handle drawn second lands on top: a dragged handle is drawn last and flagged
            // true; otherwise the right handle tops the left in the view's left sixth and the left
            // tops the right elsewhere, as hitTestHandle expects.
            if (touchMode == TimelineTouchMode.SLIDE && dragSide == HandleSide.LEFT) {
                drawHandle(endpos, false, canvas, HandleSide.RIGHT);
                drawHandle(startpos, true, canvas, HandleSide.LEFT);
            } else if (touchMode == TimelineTouchMode.SLIDE && dragSide == HandleSide.RIGHT) {
                drawHandle(startpos, false, canvas, HandleSide.LEFT);
                drawHandle(endpos, true, canvas, HandleSide.RIGHT);
            } else if (startpos <= viewWidth / 6) {
                drawHandle(startpos, false, canvas, HandleSide.LEFT);
                drawHandle(endpos, false, canvas, HandleSide.RIGHT);
            } else {
                drawHandle(endpos, false, canvas, HandleSide.RIGHT);
                drawHandle(startpos, false, canvas, HandleSide.LEFT);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // A new touch cancels any inertia scroll, and the parent is stopped from
                // intercepting so horizontal drags keep reaching this view.
                resetInertiaState();
                if (timelineListener != null) {
                    timelineListener.onTimelineTouched(this);
                }
                getParent().requestDisallowInterceptTouchEvent(true);

                timelineTouchY = timelineTouchX = event.getX();
                // With a sticker selected, a press on one of its handles starts a trim (SLIDE) and
                // any other press scrolls (TOUCH); with none selected, touchMode stays as it was.
                if (curSticker != null) {
                    dragSide = hitTestHandle(event.getX());
                    if (dragSide != null) {
                        touchMode = TimelineTouchMode.SLIDE;
                    } else {
                        touchMode = TimelineTouchMode.TOUCH;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mediaDatabase == null) {
                    return true;
                }
                float xPos = event.getX();
                float scrolldistX = xPos - timelineTouchX;
                // Moves under 0.01 px are skipped without updating timelineTouchX, so tiny
                // movements add up until they pass the threshold.
                if (Math.abs(scrolldistX) < 0.01) {
                    break;
                }

                updateScrollSpeed(scrolldistX);
                // Scrolling drops the selection and moves the strip opposite to the finger,
                // clamped to 0..totalWidth.
                if (touchMode == TimelineTouchMode.TOUCH || touchMode == TimelineTouchMode.CLICK) {
                    curSticker = null;
                    timelinePosition -= scrolldistX;
                    if (timelinePosition < 0) {
                        timelinePosition = 0;
                    } else if (timelinePosition > totalWidth) {
                        timelinePosition = totalWidth;
                    }
                } else if (touchMode == TimelineTouchMode.SLIDE && curSticker != null) {
                    if (locked) {
                        return true;
                    }
                    // Dragging a handle near a screen edge also scrolls the timeline by sideMargin
                    // scaled by how deep into the edge zone the finger is, and adds the same
                    // amount to the trim distance; halfWidth 100, xPos 25 and sideMargin 20 move
                    // 15 px further left. At either end of the timeline the extra is limited to
                    // what remains.
                    if (xPos < halfWidth && scrolldistX < 0) {
                        if (timelinePosition >= sideMargin) {
                            scrolldistX = scrolldistX - sideMargin * ((halfWidth - xPos) / halfWidth);
                            timelinePosition = timelinePosition - sideMargin * ((halfWidth - xPos) / halfWidth);
                        } else {
                            scrolldistX = scrolldistX - timelinePosition;
                            timelinePosition = 0;
                        }
                    } else if (xPos > (displayMetrics.widthPixels - halfWidth) && scrolldistX > 0) {
                        if (timelinePosition + sideMargin > totalWidth) {
                            scrolldistX = scrolldistX + (totalWidth - timelinePosition);
                            timelinePosition = totalWidth;
                        } else {
                            scrolldistX = scrolldistX +
                                    sideMargin * ((halfWidth - displayMetrics.widthPixels + xPos) / halfWidth);
                            timelinePosition = timelinePosition + sideMargin *
                                    ((halfWidth - displayMetrics.widthPixels + xPos) / halfWidth);
                        }
                    }

                    // The pixel distance becomes a time change for the dragged edge.
                    int dx = timelineToMsec(scrolldistX);

                    // The left edge is kept at least clipMinMsec before the end and not below 0;
                    // the zero check runs last, so it wins when the end is shorter than
                    // clipMinMsec.
                    if (dragSide == HandleSide.LEFT) {
                        curSticker.gVideoStartTime += dx;
                        if (curSticker.gVideoStartTime > curSticker.gVideoEndTime - clipMinMsec) {
                            curSticker.gVideoStartTime = curSticker.gVideoEndTime - clipMinMsec;
                        }
                        if (curSticker.gVideoStartTime < 0) {
                            curSticker.gVideoStartTime = 0;
                        }
                    } else {
                        // The right edge is kept at least clipMinMsec after the start and not past
                        // the time at totalWidth.
                        curSticker.gVideoEndTime += dx;
                        if (curSticker.gVideoEndTime < curSticker.gVideoStartTime + clipMinMsec) {
                            curSticker.gVideoEndTime = curSticker.gVideoStartTime + clipMinMsec;
                        }
                        int timeEnd = timelineToMsec(totalWidth);
                        if (curSticker.gVideoEndTime > timeEnd) {
                            curSticker.gVideoEndTime = timeEnd;
                        }
                    }

                    if (timelineListener != null) {
                        timelineListener.onStickerTrimming(
                                dragSide == HandleSide.LEFT ? 0 : 1, curSticker);
                    }
                }

                invalidate();
                timelineTouchX = xPos;
                // Host updates go out only while scrolling freely, not during a trim drag.
                if (timelineListener != null && touchMode != TimelineTouchMode.SLIDE
                        && curSticker == null) {
                    int timeMs = timelineToMsec(timelinePosition);
                    FxStickerEntity fxStickerEntity = findStickerAt(timeMs);
                    timelineListener.onTimelineUpdated(getTimeline());
                    timelineListener.onStickerChanged(fxStickerEntity);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Ending a trim notifies the host and returns to scroll mode; dragSide keeps its
                // value and no seek is sent.
                if (touchMode == TimelineTouchMode.SLIDE && curSticker != null && timelineListener != null) {
                    timelineListener.onStickerTrimEnd(dragSide == HandleSide.LEFT ? 0 : 1, curSticker);
                    touchMode = TimelineTouchMode.TOUCH;
                } else {
                    timelineTouchX = 0;

                    float xPos = event.getX();
                    dragSide = null;
                    touchMode = TimelineTouchMode.TOUCH;
                    // A slow release selects the sticker under the playhead and seeks there; a
                    // fast one hands off to inertia scrolling instead.
                    if (!isSpeedAboveThreshold()) {
                        int timeMs = timelineToMsec(timelinePosition);
                        curSticker = findStickerAt(timeMs);
                        if (timelineListener != null) {
                            timelineListener.onPlaybackSeek(false, timeMs / 1000.0f);
                        }
                    } else {
                        startInertiaScroll();
                    }
                }
                invalidate();
                // Lets the parent intercept touches again once the gesture ends.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            }
        }
        return true;
    }

    /**
     * Selects a sticker from outside, leaves any trim mode and redraws; null clears the selection.
     */
    public void setCurStickerEntity(FxStickerEntity curStickerEntity) {
        curSticker = curStickerEntity;
        touchMode = TimelineTouchMode.TOUCH;
        invalidate();
    }

    /**
     * Read on the next draw or move event; this setter does not redraw by itself.
     */
    public void setLock(boolean islock) {
        locked = islock;
    }

    public void setOnTimelineListener(TimelineListener listener) {
        this.timelineListener = listener;
    }
}
