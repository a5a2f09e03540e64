/*
 * A horizontal timeline view, built on BaseTimelineView2, that draws video frame thumbnails and
 * the text entities of mediaDatabase as time bars. The user can scroll it, select a bar, and drag
 * that bar's left or right handle to change its start or end. The fields selectedEntity, touchMode
 * and dragSide are written by onTouchEvent and read by onDraw and getHandleAt. Scroll position,
 * selection, handle drags and seek requests are reported through TimelineListener. Pixel positions
 * come from timelinePosition, centerX, pixelsPerSecond and msecPerFrame. Entity times are held in
 * milliseconds in gVideoStartTime and gVideoEndTime.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.List;

import org.dradelor.videoeditor.database.TextEntity;

public class TextTimelineView extends BaseTimelineView2 {
    /**
     * The entity that is highlighted and has drag handles; null means nothing is selected.
     */
    private TextEntity selectedEntity;
    /**
     * The entity under the cursor during a scroll; it is cleared on touch down and on release.
     */
    private TextEntity cursorEntity;
    /**
     * TOUCH and CLICK scroll the timeline, SLIDE drags a handle, and the centre marker is hidden
     * while in SLIDE.
     */
    private TimelineTouchMode touchMode;
    /**
     * When true, handles are neither drawn nor draggable.
     */
    private boolean locked;
    private TimelineListener listener;

    public TextTimelineView(Context context) {
        super(context);
        touchMode = TimelineTouchMode.TOUCH;
        locked = false;
        loadTimelineBitmaps("TextTimeline");
    }

    public TextTimelineView(Context context, AttributeSet attrs){
        super(context, attrs);
        touchMode = TimelineTouchMode.TOUCH;
        locked = false;
        loadTimelineBitmaps("TextTimeline");
    }

    public TextTimelineView(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
        touchMode = TimelineTouchMode.TOUCH;
        locked = false;
        loadTimelineBitmaps("TextTimeline");
    }

    /**
     * Copies startTime and endTime into the millisecond fields, so 1.5 and 4.0 become 1500 and
     * 4000, before selecting the entity.
     */
    public boolean selectEntity(TextEntity textEntity) {
        textEntity.gVideoStartTime = (int) (textEntity.startTime * 1000);
        textEntity.gVideoEndTime = (int) (textEntity.endTime * 1000);
        selectedEntity = textEntity;
        invalidate();
        return true;
    }

    public TextEntity getEntityAtCursor(boolean selectIt) {
        int msec = this.timelineToMsec(timelinePosition);
        // Maps the scroll position to a time, then finds the entity that covers it.
        TextEntity entity = decodeFrameBitmap(msec);
        // like click to find:select mode
        if (selectIt) {
            selectedEntity = entity;
            invalidate();
        }
        return entity;
    }

    /**
     * Returns the entity whose range contains msec, with both ends included; when several match,
     * the one with the highest sort wins, and on a tie the earlier one in the list is kept.
     */
    public TextEntity decodeFrameBitmap(int msec) {
        TextEntity curTextEntity = null;
        if (mediaDatabase == null) {
            return null;
        }
        if (mediaDatabase.getTextList() == null) {
            return null;
        }
        for (TextEntity text : mediaDatabase.getTextList()) {
            if (msec >= text.gVideoStartTime && msec <= text.gVideoEndTime) {
                if (curTextEntity == null) {
                    curTextEntity = text;
                } else if (text.sort > curTextEntity.sort) {
                    curTextEntity = text;
                }
            }
        }
        return curTextEntity;
    }


    /**
     * Returns the first entity with a matching TextId, or null if there is none or no list.
     */
    public TextEntity getEntityById(int id) {
        if (mediaDatabase == null) {
            return null;
        }
        if (mediaDatabase.getTextList() == null) {
            return null;
        }
        for (TextEntity text : mediaDatabase.getTextList()) {
            if (text.TextId == id) {
                return text;
            }
        }
        return null;
    }

    /**
     * Only clears the selection and redraws.
     */
    public void decodeVideoFrames() {
        selectedEntity = null;
        invalidate();
    }

    /**
     * Returns the lock flag set by setLock.
     */
    public boolean loadClips() {
        return locked;
    }

    @Override
    protected void onScrollStateChanged(boolean up) {
        if (listener != null) {
            int msec = this.timelineToMsec(timelinePosition);
            TextEntity entity = decodeFrameBitmap(msec);
            listener.onScrollPositionChanged(getTimeline());
            listener.onEntitySelected(entity);
            // Reports the current time and the entity at the cursor each time the scroll state
            // changes.
            Logger.info("TextTimelineView", "TextTimelineView.refreshUI isDoingInertiaMoving:" + fastScrolling + " isUp:" + up);
            // 如果松手后最后停了滚动停在了某个文字上,seek一次位置
            if (fastScrolling && up) {
                selectedEntity = entity;
                listener.onSeekRequested(false, msec / 1000.0f);
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mediaDatabase == null || this.totalWidth == 0) {
            return;
        }

        int[] cp = this.calStartEnd(timelinePosition);
        setPaint(5);
        float x = -timelinePosition + centerX + pixelsPerSecond * (cp[0] * 1);
        float endX = -timelinePosition + centerX + totalWidth;
        // draw frame videos
        if (frameBitmaps != null) {
            // cut is the width of the frame strip without the tail, and i counts the frames to
            // draw. For example, with frameWidth 100 and cut 350, i is 3, or 4 with a tail, and
            // the remainder is 50.
            int cut = Math.round(endX - x - tailWidth);
            int i = cut / frameWidth;
            if (tailWidth > 0) {
                i++; // 1 tail
            }
            float r = cut % frameWidth;
            int startX = frameBitmaps.size() - i;
            int rct = Math.round(r);
            // A partial remainder is drawn first from the bitmap just before startX, cropped to
            // its rightmost rct pixels; the full frames that follow are then shifted right by rct.
            if (rct > 0) {
                startX = startX - 1;
                int f = startX + 1;
                Bitmap origin = frameBitmaps.get(startX);
                if (origin != null) {
                    int offset = Math.abs(origin.getWidth() - rct);
                    Bitmap frameBitmap = Bitmap.createBitmap(origin, offset, 0, rct, origin.getHeight());
                    canvas.drawBitmap(frameBitmap, x, timelineTop, null);
                }
                startX = f;
            }
            if (startX < 0) {
                startX = 0;
            }
            // Frames are drawn from startX up to frameCount, each frameWidth apart.
            for (int k = startX; k < frameCount; ++k) {
                int j = k - startX;
                Bitmap frameBitmap = frameBitmaps.get(k);
                if (frameBitmap != null) {
                    canvas.drawBitmap(frameBitmap, x + rct + frameWidth * j, timelineTop, null);
                }
            }
        }

        // 画文字
        float fontStartX = 0;
        float fontEndX = 0;
        if (mediaDatabase != null && mediaDatabase.getTextList() != null) {
            List<TextEntity> textList = mediaDatabase.getTextList();
            for (int i = 0; i < textList.size(); i++) {
                TextEntity textEntity = textList.get(i);
                // Each bar starts at centerX minus the scroll position, plus its start time scaled
                // by pixelsPerSecond / msecPerFrame; its width is its duration scaled the same
                // way.
                float entityStartX = centerX - timelinePosition * 1 + (int) (pixelsPerSecond * textEntity.gVideoStartTime * 1.0f / msecPerFrame);
                float entityEndX = entityStartX + (int) ((textEntity.gVideoEndTime - textEntity.gVideoStartTime) * 1.0f * pixelsPerSecond / msecPerFrame);
                // The loop stops at the first entity that starts past the end of the timeline, so
                // entities after it in list order are not drawn.
                if (entityStartX > endX) {
                    break;
                }
                // A bar running past the end is clipped, and the entity's stored gVideoEndTime is
                // rewritten to match the clipped width.
                if (entityEndX > endX) {
                    textEntity.gVideoEndTime = (int) ((endX - entityStartX) * msecPerFrame / pixelsPerSecond) + textEntity.gVideoStartTime;
                    entityEndX = endX;
                }

                if (selectedEntity != null && textEntity.equals(selectedEntity)) {
                    setPaint(4);
                } else {
                    setPaint(0);
                }

                canvas.drawRect(entityStartX, timelineTop + 0, entityEndX, lineBottom, paint);
                // The selected bar's edges are saved for the outline lines drawn below.
                if (selectedEntity != null && textEntity.equals(selectedEntity)) {
                    fontEndX = entityEndX;
                    fontStartX = entityStartX;
                }
            }

        }

        // center line and marker
        if (touchMode != TimelineTouchMode.SLIDE) {
            setPaint(2);
            canvas.drawBitmap(axisBitmap, null, centerLineRect, null);
            canvas.drawBitmap(triangleBitmap, null, centerHandleRect, null);
        }
        // Handles and the outline appear only when the view is unlocked, an entity is selected and
        // no drag-select is in progress.
        if (!locked && selectedEntity != null && dragSelect == false
                && (touchMode == TimelineTouchMode.CLICK
                || touchMode == TimelineTouchMode.SLIDE
                || touchMode == TimelineTouchMode.TOUCH)) {
            //select:draw time line and handle line
            paint.setColor(seekLineColor);
            canvas.drawRect(fontStartX, 0 + timelineTop,
                    fontEndX, 0 + timelineTop + 1, paint);

            canvas.drawRect(fontStartX, lineBottom - 1,
                    fontEndX, lineBottom, paint);

            float leftHandleStart = centerX - timelinePosition * 1 + (int) (pixelsPerSecond * selectedEntity.gVideoStartTime * 1.0f / msecPerFrame);
            float rightHandleEnd = leftHandleStart + (int) ((selectedEntity.gVideoEndTime - selectedEntity.gVideoStartTime) * 1.0f * pixelsPerSecond / msecPerFrame);
            // The handle positions are clamped so the right one never passes the timeline end and
            // the left one never passes the right one.
            rightHandleEnd = (rightHandleEnd > endX) ? endX : rightHandleEnd;
            leftHandleStart = (leftHandleStart > rightHandleEnd) ? rightHandleEnd : leftHandleStart;
            // Whichever handle is drawn last is on top. While sliding, the handle being dragged is
            // drawn last and gets true.
            if (touchMode == TimelineTouchMode.SLIDE && dragSide == HandleSide.LEFT) {
                drawHandle(rightHandleEnd, false, canvas, HandleSide.RIGHT);
                drawHandle(leftHandleStart, true, canvas, HandleSide.LEFT);
            } else if (touchMode == TimelineTouchMode.SLIDE && dragSide == HandleSide.RIGHT) {
                drawHandle(leftHandleStart, false, canvas, HandleSide.LEFT);
                drawHandle(rightHandleEnd, true, canvas, HandleSide.RIGHT);
            } else {
                // In the left sixth of the view the right handle is drawn on top; elsewhere the
                // left one is.
                if (leftHandleStart <= viewWidth / 6) {
                    //靠近左边缘时先画左手柄，右手柄画在上层
                    drawHandle(leftHandleStart, false, canvas, HandleSide.LEFT);
                    drawHandle(rightHandleEnd, false, canvas, HandleSide.RIGHT);
                } else {
                    drawHandle(rightHandleEnd, false, canvas, HandleSide.RIGHT);
                    drawHandle(leftHandleStart, false, canvas, HandleSide.LEFT);
                }
            }
        }
    }

    /**
     * Assumes selectedEntity is non-null. A handle is hit when x is within handleTouchWidth of the
     * bar's start or end. In the left sixth of the view, or at or past the end, the right handle
     * is tested first and also needs x greater than startX; elsewhere the left handle is tested
     * first. This decides which handle wins when the two hit zones overlap on a short bar. Returns
     * null if neither is hit.
     */
    protected HandleSide getHandleAt(float x) {
        float startX = centerX - timelinePosition * 1 + (int) (pixelsPerSecond * selectedEntity.gVideoStartTime * 1.0f / msecPerFrame);
        float endX = startX + (int) ((selectedEntity.gVideoEndTime - selectedEntity.gVideoStartTime) * 1.0f * pixelsPerSecond / msecPerFrame);
        if (x <= (viewWidth / 6) || x >= endX) {
            if (x > startX && x > endX - handleTouchWidth && x < endX + handleTouchWidth) {
                return HandleSide.RIGHT;
            } else if (x > startX - handleTouchWidth && x < startX + handleTouchWidth) {
                return HandleSide.LEFT;
            }
        } else {
            if (x > startX - handleTouchWidth && x < startX + handleTouchWidth) {
                return HandleSide.LEFT;
            } else if (x > endX - handleTouchWidth && x < endX + handleTouchWidth) {
                return HandleSide.RIGHT;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any inertia scroll and keeps the parent from taking over the
                // gesture.
                resetInertiaState();
                if (listener != null) {
                    listener.onTimelineTouched(this);
                }
                this.getParent().requestDisallowInterceptTouchEvent(true);
                timelineTouchX = event.getX();
                timelineTouchY = event.getX();
                cursorEntity = null;
                if (selectedEntity != null) {
                    // Touching a handle of the selected entity starts a drag; any other touch goes
                    // back to scrolling.
                    dragSide = getHandleAt(event.getX());//是否点中handle
                    if (dragSide != null) {
                        touchMode = TimelineTouchMode.SLIDE;
                    } else {
                        touchMode = TimelineTouchMode.TOUCH;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mediaDatabase == null) {
                    return true;
                }
                float currentX = event.getX();
                float deltaX = currentX - timelineTouchX;
                // Very small moves are ignored, and timelineTouchX is not updated for them.
                if (Math.abs(deltaX) < 0.01) {
                    return true;
                }
                updateScrollSpeed(deltaX);
                if (touchMode == TimelineTouchMode.TOUCH
                        || touchMode == TimelineTouchMode.CLICK) {
                    // scroll timeline or seek video
                    selectedEntity = null;
                    timelinePosition -= deltaX;
                    if (timelinePosition < 0) {
                        timelinePosition = 0;
                    } else if (timelinePosition > totalWidth) {
                        timelinePosition = totalWidth;
                    }
                } else if (touchMode == TimelineTouchMode.SLIDE && selectedEntity != null) {
                    // Update Entity
                    if (locked) {
                        return true;
                    }
                    // auto scroll
                    if (currentX < halfWidth && deltaX < 0) {
                        if (timelinePosition >= sideMargin) {
                            float autoDeltaX = sideMargin * ((halfWidth - currentX) / halfWidth);
                            deltaX -= autoDeltaX;
                            timelinePosition -= autoDeltaX;
                        } else {
                            deltaX -= timelinePosition;
                            timelinePosition = 0;
                        }
                    } else if (currentX > displayMetrics.widthPixels - halfWidth && deltaX > 0) {
                        if (timelinePosition + sideMargin <= totalWidth) {
                            float autoDeltaX = sideMargin * ((halfWidth - displayMetrics.widthPixels + currentX) / halfWidth);
                            deltaX += autoDeltaX;
                            timelinePosition += autoDeltaX;
                        } else {
                            deltaX += totalWidth - timelinePosition;
                            timelinePosition = totalWidth;
                        }
                    }

                    int deltaMsec = timelineToMsec(deltaX); // positive or negative

                    // The start is clamped to at most end minus clipMinMsec, then to at least 0,
                    // and finally to at least 50. Because the 50 floor comes last, it overrides
                    // the others.
                    if (dragSide == HandleSide.LEFT) {
                        selectedEntity.gVideoStartTime += deltaMsec;
                        int maxValue = selectedEntity.gVideoEndTime - clipMinMsec;
                        if (selectedEntity.gVideoStartTime > maxValue) {
                            selectedEntity.gVideoStartTime = maxValue;
                        }
                        if (selectedEntity.gVideoStartTime < 0) {
                            selectedEntity.gVideoStartTime = 0;
                        }

                        if (selectedEntity.gVideoStartTime < 50) {
                            selectedEntity.gVideoStartTime = 50;
                        }
                    } else {
                        // The end stays at least clipMinMsec after the start, and no later than
                        // the time at totalWidth.
                        selectedEntity.gVideoEndTime += deltaMsec;
                        int minValue = selectedEntity.gVideoStartTime
                                + clipMinMsec;
                        if (selectedEntity.gVideoEndTime < minValue) {
                            selectedEntity.gVideoEndTime = minValue;
                        }
                        int maxMsec = timelineToMsec(totalWidth);
                        if (selectedEntity.gVideoEndTime > maxMsec) {
                            selectedEntity.gVideoEndTime = maxMsec;
                        }
                    }
                    if (listener != null) {
                        // Side is reported as 0 for left and 1 for right.
                        listener.onHandleDragged(dragSide == HandleSide.LEFT ? 0 : 1, selectedEntity);
                    }
                }

                // During a scroll, the current time and the entity under the cursor are reported
                // on every move.
                if (listener != null && touchMode != TimelineTouchMode.SLIDE) {
                    int selectedMsec = this.timelineToMsec(timelinePosition);
                    cursorEntity = decodeFrameBitmap(selectedMsec);
                    listener.onScrollPositionChanged(getTimeline());
                    listener.onEntitySelected(cursorEntity);
                }
                invalidate();

                // Storing the last x makes each move's delta relative to the previous event rather
                // than to the touch-down point.
                timelineTouchX = currentX;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing a handle reports the final entity and returns to TOUCH. If the
                // listener is null, the else branch runs instead.
                if (touchMode == TimelineTouchMode.SLIDE && selectedEntity != null && listener != null) {
                    listener.onHandleReleased(dragSide == HandleSide.LEFT ? 0 : 1, selectedEntity);
                    touchMode = TimelineTouchMode.TOUCH; //还原到Touch状态
                } else {
                    timelineTouchX = 0.0f;
                    event.getX();
                    dragSide = null;
                    touchMode = TimelineTouchMode.TOUCH;
                    // A slow release selects the entity at the cursor and seeks there; a fast one
                    // hands off to the inertia scroll.
                    if (!isSpeedAboveThreshold()) {
                        int selectedMsec = this.timelineToMsec(timelinePosition);
                        selectedEntity = decodeFrameBitmap(selectedMsec);
                        if (listener != null) {
                            listener.onSeekRequested(false, selectedMsec / 1000.0f);
                        }
                    } else {
                        startInertiaScroll();
                    }
                }

                invalidate();

                cursorEntity = null;
                // Lets the parent intercept touches again once the gesture ends.
                this.getParent().requestDisallowInterceptTouchEvent(false);
        }

        return true;
    }

    /**
     * Selects the given entity and resets the mode to TOUCH, so a drag in progress stops being a
     * SLIDE.
     */
    public void setCurTextEntity(TextEntity entity) {
        selectedEntity = entity;
        touchMode = TimelineTouchMode.TOUCH;
        invalidate();
    }

    public void setLock(boolean value) {
        locked = value;
    }

    public void setOnTimelineListener(TimelineListener listener) {
        this.listener = listener;
    }


    /**
     * Compares x against startTime and endTime, not the millisecond fields, with the end excluded;
     * on overlap the highest sort wins.
     */
    public TextEntity getEntityAtX(float x) {
        TextEntity curTextEntity = null;
        if (mediaDatabase == null) {
            return null;
        }
        if (mediaDatabase.getTextList() == null) {
            return null;
        }
        for (TextEntity text : mediaDatabase.getTextList()) {
            if (x >= text.startTime && x < text.endTime) {
                if (curTextEntity == null) {
                    curTextEntity = text;
                } else if (text.sort > curTextEntity.sort) {
                    curTextEntity = text;
                }
            }
        }
        return curTextEntity;
    }

    /**
     * Counts entities whose millisecond range contains msec, with the end excluded, so an entity
     * ending exactly at msec is not counted.
     */
    public int countEntitiesAt(int msec) {
        int count = 0;
        if (mediaDatabase == null) {
            return 0;
        }
        if (mediaDatabase.getTextList() == null) {
            return 0;
        }
        for (TextEntity text : mediaDatabase.getTextList()) {
            if (msec >= text.gVideoStartTime && msec < text.gVideoEndTime) {
                count++;

            }
        }
        return count;
    }

    public void seekTo(int msec, boolean notify) {
        // Turns a time into a scroll position with the inverse of timelineToMsec's scale; with
        // notify false, it only redraws.
        timelinePosition = (int) (msec * 1.0f / msecPerFrame * pixelsPerSecond);

        invalidate();
        if (!notify) {
            return;
        }
        if (listener != null) {
            TextEntity entity = decodeFrameBitmap(msec);
            listener.onScrollPositionChanged(getTimelineF());
            listener.onEntitySelected(entity);
        }
    }

    /**
     * In the callbacks, side is 0 for the left handle and 1 for the right, and time values are in
     * seconds.
     */
    public interface TimelineListener {
        /**
         * 是否选中了某个entity
         *
         * @param text
         */
        public void onEntitySelected(TextEntity text);

        /**
         * 改变滑动门的位置
         *
         * @param side
         */
        public void onHandleReleased(int side, TextEntity text);

        /**
         * 拖动手柄
         *
         * @param side
         */
        public void onHandleDragged(int side, TextEntity text);

        /**
         * timeline滚动
         *
         * @param time
         */
        public void onScrollPositionChanged(float time);

        /**
         * 触摸
         */
        public void onTimelineTouched(TextTimelineView view);

        /**
         * 请求跳转
         */
        public void onSeekRequested(boolean disableHandle, float time);
    }
}
