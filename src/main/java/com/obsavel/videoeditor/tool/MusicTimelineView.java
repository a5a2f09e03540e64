/*
 * Draws the music segments of the shared mediaDatabase sound list as coloured rectangles over a
 * strip of frame bitmaps, under a fixed centre cursor, and turns touch input into either scrolling
 * or trimming. timelinePosition is the scroll offset in pixels. The content pixel at that offset
 * sits under centerX, so every screen x is -timelinePosition + centerX + contentX. ACTION_DOWN
 * sets touchMode and dragSide. Later MOVE events then either scroll the timeline or trim
 * curSoundEntity through trimCurSound, which keeps each edge between its neighbours, zero and the
 * total length. The listener is told the cursor time, the segment under the cursor, handle moves
 * and releases, and playback seeks.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.obsavel.videoeditor.entity.ClipEntity;

import java.util.ArrayList;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;

public class MusicTimelineView extends BaseTimelineView2 {
    private SoundEntity curSoundEntity; // 当前选中的SoundEntity
    private OnTimelineListener timelineListener;
    /**
     * TOUCH means finger scrolling and SLIDE means a handle of the selected segment is being
     * dragged; onDraw and every MOVE event branch on this value.
     */
    private TimelineTouchMode touchMode = TimelineTouchMode.TOUCH;
    /**
     * When true the selection stays put. Scrolling is confined inside it, ACTION_DOWN never starts
     * a handle drag, no handles are drawn, and the selected rectangle is cut off at the centre
     * line.
     */
    public boolean fixedSoundMode = false;

    // 是否锁定
    private boolean locked = false;

    public MusicTimelineView(Context context) {
        super(context);
        // Each constructor loads the same bitmap set after the base constructor, so all three
        // entry points end in the same state.
        loadTimelineBitmaps("MusicTimeline");  // 加载对应时间线的图片
    }

    public MusicTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadTimelineBitmaps("MusicTimeline");
    }

    public MusicTimelineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadTimelineBitmaps("MusicTimeline");
    }

    /**
     * 修剪选中的音频   当前的curSoundEntity
     *
     * @param distance 偏移量
     */
    private void trimCurSound(float distance) {
        // The pixel drag becomes a millisecond delta, which is added to one edge and then clamped.
        // For example, with segment 1000–5000 and clipMinMsec 500, a left drag worth +4300 ms
        // gives start 5300, which is clamped to 4500.
        int curDistance = timelineToMsec((int) distance);
        // With a single segment, the edges are bounded only by zero and by the length of the whole
        // timeline.
        if (mediaDatabase.getSoundList().size() == 1) {
            // 当时间轴中只有一段音频时的情况
            if (dragSide == HandleSide.LEFT) {
                // ＝＝＝＝左边
                curSoundEntity.gVideoStartTime += curDistance;
                // 防止开始时间超过结束时间
                int diff = curSoundEntity.gVideoEndTime - clipMinMsec;
                // Keeps at least clipMinMsec between start and end.
                if (curSoundEntity.gVideoStartTime > diff) {
                    curSoundEntity.gVideoStartTime = diff;
                }
                // The zero clamp runs after the minimum-length clamp, so it wins when the end is
                // closer than clipMinMsec to zero.
                if (curSoundEntity.gVideoStartTime < 0) {
                    // 防止小于0
                    curSoundEntity.gVideoStartTime = 0;
                }
            } else {
                // ＝＝＝＝右边
                curSoundEntity.gVideoEndTime += curDistance;
                // 防止结束时间小于开始时间
                int diff = curSoundEntity.gVideoStartTime + clipMinMsec;
                if (curSoundEntity.gVideoEndTime < diff) {
                    curSoundEntity.gVideoEndTime = diff;
                }
                // 防止结束时间大于音乐长度
                int duration = timelineToMsec(totalWidth);
                // timelineToMsec(totalWidth) is the time at the far end of the timeline, so the
                // end can never pass it.
                if (curSoundEntity.gVideoEndTime > duration) {
                    curSoundEntity.gVideoEndTime = duration;
                }
            }
        } else if (mediaDatabase.getSoundList().size() > 1) {
            // 当时间轴上有多个音频时的情况
            int curSoundEntityIndex = mediaDatabase.getSoundList()
                    .indexOf(curSoundEntity);
            if (dragSide == HandleSide.LEFT) {
                // ＝＝＝＝左边
                curSoundEntity.gVideoStartTime += curDistance;
                // The first segment has no predecessor, so only zero bounds its start.
                if (curSoundEntityIndex == 0) {
                    // 防止小于0
                    if (curSoundEntity.gVideoStartTime < 0) {
                        curSoundEntity.gVideoStartTime = 0;
                    }
                } else {
                    SoundEntity prevSound = mediaDatabase.getSoundList().get(
                            curSoundEntityIndex - 1);
                    // A start that would overlap the previous segment is pulled back to that
                    // segment's end.
                    if (curSoundEntity.gVideoStartTime < prevSound.gVideoEndTime) {
                        // 开始时间小于上一个音频的结束时间
                        curSoundEntity.gVideoStartTime = prevSound.gVideoEndTime;
                    }
                }
                // 防止开始时间超过结束时间
                int diff = curSoundEntity.gVideoEndTime - clipMinMsec;
                if (curSoundEntity.gVideoStartTime > diff) {
                    curSoundEntity.gVideoStartTime = diff;
                }
            } else {
                // 右边
                curSoundEntity.gVideoEndTime += curDistance;
                // The last segment may reach the end of the timeline but not go past it.
                if (curSoundEntityIndex == mediaDatabase.getSoundList().size() - 1) {
                    // 防止结束时间大于音乐长度
                    int duration = timelineToMsec(totalWidth);
                    if (curSoundEntity.gVideoEndTime > duration) {
                        curSoundEntity.gVideoEndTime = duration;
                    }
                } else {
                    SoundEntity nextSound = mediaDatabase.getSoundList().get(
                            curSoundEntityIndex + 1);
                    // An end that would overlap the next segment is pulled back to that segment's
                    // start.
                    if (curSoundEntity.gVideoEndTime > nextSound.gVideoStartTime) {
                        curSoundEntity.gVideoEndTime = nextSound.gVideoStartTime;
                    }
                }
                // 防止结束时间小于开始时间
                int diff = curSoundEntity.gVideoStartTime + clipMinMsec;
                if (curSoundEntity.gVideoEndTime < diff) {
                    curSoundEntity.gVideoEndTime = diff;
                }
            }
        }

        // A final pass for both list sizes that applies again the inversion, zero and durationMsec
        // limits on whichever edge was dragged.
        if (dragSide == HandleSide.LEFT) {
            // ＝＝＝＝左边
            // 防止开始时间超过结束时间
            if (curSoundEntity.gVideoStartTime > curSoundEntity.gVideoEndTime) {
                // If start passed end, it is set clipMinMsec before the end rather than equal to
                // it.
                curSoundEntity.gVideoStartTime = curSoundEntity.gVideoEndTime
                        - clipMinMsec;
            }
            if (curSoundEntity.gVideoStartTime < 0) {
                // 防止小于0
                curSoundEntity.gVideoStartTime = 0;
            }
        } else {
            // 防止结束时间小于开始时间
            if (curSoundEntity.gVideoEndTime < curSoundEntity.gVideoStartTime) {
                curSoundEntity.gVideoEndTime = curSoundEntity.gVideoStartTime
                        + clipMinMsec;
            }
            // 防止结束时间大于总时长
            if (curSoundEntity.gVideoEndTime > durationMsec) {
                curSoundEntity.gVideoEndTime = durationMsec;
            }
        }
    }

    // 时间线事件监听
    public interface OnTimelineListener {
        // 时间线改变
        void onTimelineChanged(int currentTimeline);

        // 拖动句柄移动
        void onSoundHandleMoved(int handleIndex, SoundEntity soundEntity);

        // 拖动句柄释放
        void onSoundHandleReleased(int handleIndex, SoundEntity soundEntity);

        // 时间线触摸
        void onTimelineTouchDown(MusicTimelineView view);

        // 音频片段被选中
        void onSoundSelected(SoundEntity soundEntity);

        // 可视播放seek点
        void onPlaybackSeek(boolean shouldPause, float seekTime);
    }

    /**
     * 移除音乐片段
     *
     * @param soundEntity soundEntity 移除的音乐片段
     */
    public void removeSoundEntity(SoundEntity soundEntity) {
        // Does nothing when there is no database or no sound list.
        if (mediaDatabase == null) {
            return;
        }
        if (mediaDatabase.getSoundList() == null) {
            return;
        }
        mediaDatabase.getSoundList().remove(soundEntity);
        // Clearing the selection and returning to TOUCH stops onDraw from drawing handles for a
        // segment that is no longer in the list.
        curSoundEntity = null;
        touchMode = TimelineTouchMode.TOUCH;
        invalidate();
    }

    /**
     * @param isUsedBySound 为true时将该音频片段设为当前选中的片段
     */
    public SoundEntity selectSoundAtCursor(boolean isUsedBySound) {
        // Looks up the segment that covers the cursor's time; the result is returned whether or
        // not it becomes the selection.
        SoundEntity sound = decodeFrameBitmap(timelineToMsec(timelinePosition));
        if (isUsedBySound) {
            curSoundEntity = sound;
            invalidate();
        }
        return sound;
    }

    /**
     * A linear scan that returns the first segment whose inclusive [start, end] range contains the
     * time, or null. With segments 0–2000 and 2000–4000, a time of 2000 returns the first one.
     */
    public SoundEntity decodeFrameBitmap(int targetMsTime) {
        if (mediaDatabase == null) {
            return null;
        }
        if (mediaDatabase.getSoundList() == null) {
            return null;
        }
        for (int n = 0; n < mediaDatabase.getSoundList().size(); n++) {
            SoundEntity sound = mediaDatabase.getSoundList().get(n);
            if (targetMsTime >= sound.gVideoStartTime
                    && targetMsTime <= sound.gVideoEndTime) {
                return sound;
            }
        }
        return null;
    }

    public void decodeVideoFrames() {
        if (mediaDatabase == null) {
            return;
        }
        if (mediaDatabase.getSoundList() == null) {
            return;
        }
        // Empties the shared sound list itself, not a copy, and resets the selection and touch
        // mode.
        mediaDatabase.getSoundList().clear();
        curSoundEntity = null;
        touchMode = TimelineTouchMode.TOUCH;
        invalidate();

        // The cursor is moved back to zero and reported only when a listener is set.
        if (timelineListener != null) {
            setTimelineByMsec(0);
            timelineListener.onTimelineChanged(getTimeline());
        }
    }

    /**
     * 获取锁定状态
     *
     * @return 锁定状态
     */
    public boolean isLocked() {
        return locked;
    }

    /**
     * 获取目前选中的音频片段
     *
     * @return 选中的音频片段
     */
    public SoundEntity getCurSoundEntity() {
        return curSoundEntity;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mediaDatabase == null) {
            return;
        }
        // Nothing is drawn until the timeline has a width, which avoids an empty frame span.
        if (totalWidth == 0) {
            return;
        }
        int[] startEnd = calStartEnd(timelinePosition);
        int start = startEnd[0];

        setPaint(5);
        float rectRight = 0;
        float rectLeft = 0;
        // startOff is the screen x of the first visible second and endX is the screen x of the
        // timeline's end. For example, with timelinePosition 300 and centerX 540, content pixel 0
        // lands at x 240.
        float startOff = -timelinePosition + centerX
                + start * pixelsPerSecond;
        float endX = -timelinePosition + centerX + totalWidth;

        // 画背景
        if (this.frameBitmaps != null) {
            // Frames are laid out from the right end. This counts the whole frames that fit
            // between startOff and endX less tailWidth, and adds one for the tail.
            int frameDrawCount = Math.round(endX - startOff - tailWidth)
                    / frameWidth;
            if (tailWidth > 0) {
                frameDrawCount++;
            }
            float screenRest = Math.round(endX - startOff - tailWidth)
                    % frameWidth;
            // Frames are indexed from the end of frameBitmaps. With a span of 1050, tailWidth 0
            // and frameWidth 100, 10 whole frames fit and 50 px are left over. The 50 px are taken
            // from frame size-11 and the full frames start at size-10.
            int frameDrawIndex = frameBitmaps.size() - frameDrawCount;

            if (Math.round(screenRest) > 0) {
                frameDrawIndex--;
                Bitmap frameBitmap = frameBitmaps.get(frameDrawIndex);
                if (frameBitmap != null) {
                    int cutWidth = Math.round(screenRest);
                    // Crops the rightmost cutWidth pixels of the frame, so the partial frame joins
                    // up with the full frame that follows it.
                    Bitmap cutFrameBitmap = Bitmap.createBitmap(frameBitmap,
                            Math.abs(frameBitmap.getWidth() - cutWidth), 0, cutWidth,
                            frameBitmap.getHeight());
                    canvas.drawBitmap(cutFrameBitmap, startOff, timelineTop + 0, null);
                }
                frameDrawIndex++;
            }
            // Keeps the loop start from going negative when there are more frames to draw than
            // bitmaps.
            if (frameDrawIndex < 0) {
                frameDrawIndex = 0;
            }

            for (int i = frameDrawIndex; i < frameCount; i++) {
                int index = i - frameDrawIndex;
                Bitmap frameBitmap = frameBitmaps.get(i);

                if (frameBitmap != null) {
                    // Full frames start after the partial frame's width and advance by frameWidth.
                    canvas.drawBitmap(frameBitmap, startOff + Math.round(screenRest)
                            + frameWidth * index, timelineTop + 0, null);
                }
            }
        }

        // 画音频
        if (mediaDatabase != null && mediaDatabase.getSoundList() != null) {
            // 画音频片段
            ArrayList<SoundEntity> soundList = mediaDatabase.getSoundList();
            for (int i = 0; i < soundList.size(); i++) {
                SoundEntity sound = soundList.get(i);
                // Milliseconds become pixels through pixelsPerSecond / msecPerFrame. The width is
                // truncated to whole pixels, as it is in getTouchedHandle, so the drawn rectangles
                // and the touch zones match.
                float left = -timelinePosition + centerX
                        + (int) (pixelsPerSecond * sound.gVideoStartTime * 1.0f / msecPerFrame);
                float right = left
                        + (int) (1.0f
                        * (sound.gVideoEndTime - sound.gVideoStartTime)
                        * pixelsPerSecond / msecPerFrame);
                // 当前canvas范围以外
                if (left > endX) {
                    // Stops at the first segment that starts past the end, which assumes later
                    // segments start further right.
                    break;
                } else if (right > endX) {
                    // 超出canvas长度
                    sound.gVideoEndTime = (int) (1.0f * (endX - left)
                            * msecPerFrame / pixelsPerSecond)
                            + sound.gVideoStartTime;
                    right = endX;
                }
                if (curSoundEntity != null && sound.equals(curSoundEntity)) {
                    // 设置音频被选中之后的颜色
                    setPaint(4);
                    if (fixedSoundMode) {
                        // In fixedSoundMode the selected segment is drawn only up to the centre
                        // line.
                        right = centerX;
                    }
                } else {
                    // 设置默认音频的画笔颜色
                    setPaint(0);
                }
                // 画音频片段
                canvas.drawRect(left, timelineTop + 0, right, lineBottom, paint);
                // These hold the last rectangle drawn; the selection outline below computes its
                // own values again.
                rectRight = right;
                rectLeft = left;
            }
        }

        // The centre line and its handle are hidden while a segment handle is being dragged.
        if (touchMode != TimelineTouchMode.SLIDE) {

            // 画中线
            setPaint(2);
            canvas.drawBitmap(axisBitmap, null, centerLineRect, null);
            canvas.drawBitmap(triangleBitmap, null, centerHandleRect, null);
        }

        // 画选中音频的上下边线和两端句柄
        if (!locked && !fixedSoundMode && curSoundEntity != null
                && (touchMode == TimelineTouchMode.CLICK
                || touchMode == TimelineTouchMode.SLIDE
                || touchMode == TimelineTouchMode.TOUCH)) {

            // Computed from the selection itself rather than from the loop's last rectangle, then
            // clamped to endX and kept from inverting.
            rectLeft = -timelinePosition + centerX
                    + (int) (pixelsPerSecond * curSoundEntity.gVideoStartTime * 1.0f
                    / msecPerFrame);
            rectRight = rectLeft
                    + (int) (1.0f
                    * (curSoundEntity.gVideoEndTime - curSoundEntity.gVideoStartTime)
                    * pixelsPerSecond / msecPerFrame);
            if (rectRight > endX) {
                rectRight = endX;
            }
            if (rectLeft > rectRight) {
                rectLeft = rectRight;
            }
            paint.setColor(seekLineColor);
            // 上边线
            canvas.drawRect(rectLeft, timelineTop + 0, rectRight, timelineTop + 0
                    + 1, paint);
            // 下
            canvas.drawRect(rectLeft, lineBottom - 1, rectRight, lineBottom, paint);

            // The dragged side is drawn last, with the flag set to true, so it appears above the
            // other handle.
            if (touchMode == TimelineTouchMode.SLIDE
                    && dragSide == HandleSide.LEFT) {
                drawHandle(rectRight, false, canvas, HandleSide.RIGHT);
                drawHandle(rectLeft, true, canvas, HandleSide.LEFT);
            } else if (touchMode == TimelineTouchMode.SLIDE
                    && dragSide == HandleSide.RIGHT) {
                drawHandle(rectLeft, false, canvas, HandleSide.LEFT);
                drawHandle(rectRight, true, canvas, HandleSide.RIGHT);
            } else if (rectLeft <= viewWidth / 6) {
                drawHandle(rectLeft, false, canvas, HandleSide.LEFT);
                drawHandle(rectRight, false, canvas, HandleSide.RIGHT);
            } else {
                drawHandle(rectRight, false, canvas, HandleSide.RIGHT);
                drawHandle(rectLeft, false, canvas, HandleSide.LEFT);
            }
        }
    }

    // 触摸事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ending a handle drag reports the release as 0 for the left handle and 1 for the
                // right handle, then returns to scrolling mode.
                if (touchMode == TimelineTouchMode.SLIDE
                        && curSoundEntity != null) {
                    // 释放句柄
                    timelineListener
                            .onSoundHandleReleased(
                                    dragSide == HandleSide.LEFT ? 0
                                            : 1,
                                    curSoundEntity);
                    touchMode = TimelineTouchMode.TOUCH;
                } else {
                    // 重置触摸点
                    timelineTouchX = 0;
                    dragSide = null;

                    touchMode = TimelineTouchMode.TOUCH;
                    float x = event.getX();
                    // 判断是否需要进行惯性滚动
                    if (fixedSoundMode || !isSpeedAboveThreshold()) {
                        int msec = timelineToMsec(timelinePosition);
                        // 获取当前时间点所在的音频片段，没有则为null
                        curSoundEntity = decodeFrameBitmap(msec);
                        if (timelineListener != null) {
                            // The seek time is in seconds; for example, 2500 ms becomes 2.5f.
                            timelineListener.onPlaybackSeek(false, msec / 1000f); // 播放器跳转，用户看到预览时间
                        }
                    } else {
                        // 惯性滚动
                        startInertiaScroll();
                    }
                }
                invalidate();
                // Lets ancestors intercept touches again once the gesture ends.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_DOWN:
                //手势交互
                resetInertiaState();
                if (timelineListener != null) {
                    timelineListener.onTimelineTouchDown(this);
                }
                // Stops a scrolling parent from taking over the gesture while the finger is on the
                // timeline.
                getParent().requestDisallowInterceptTouchEvent(true);
                timelineTouchX = event.getX();
                timelineTouchY = timelineTouchX;

                // A handle drag can start only when a segment is selected outside fixed mode.
                // Otherwise touchMode keeps the TOUCH value that the last UP set.
                if (!fixedSoundMode && curSoundEntity != null) {
                    // 获取touchMode
                    dragSide = getTouchedHandle(event.getX());
                    if (dragSide != null) {
                        touchMode = TimelineTouchMode.SLIDE;
                    } else {
                        touchMode = TimelineTouchMode.TOUCH;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float curx = event.getX();
                // disx is the finger movement since the last handled event; a positive value means
                // the finger moved right.
                float disx = curx - timelineTouchX;
                Logger.info("TimelineView","MusicTimelineView.onMove===" +"disx:"+disx+" curx:"+curx+" lastx:"+timelineTouchX+" startTimeline:" + timelinePosition);
                if(Math.abs(disx)<0.01){
                    // Tiny moves return before timelineTouchX is updated, so they add up until
                    // they pass the threshold.
                    return true;
                }
                // 更新滑动速度（惯性）
                updateScrollSpeed(disx);
                // Scrolling moves the timeline opposite to the finger; outside fixed mode it also
                // drops the selection.
                if(touchMode == TimelineTouchMode.TOUCH || touchMode == TimelineTouchMode.CLICK){
                    if (!fixedSoundMode) {
                        curSoundEntity = null;  // 当前的音频片段
                    }
                    if (fixedSoundMode && curSoundEntity != null) {
                        // In fixed mode a step is taken only if the target time stays between
                        // start + clipMinMsec and end - 10. Otherwise the step is ignored.
                        int msGoto = timelineToMsec(timelinePosition - disx);
                        // 防止滚动超出选中区域的范围
                        if (msGoto < curSoundEntity.gVideoStartTime + clipMinMsec
                                || msGoto > curSoundEntity.gVideoEndTime - 10) {
                        } else {
                            timelinePosition -= disx;   // 滚动线
                        }
                    } else {
                        timelinePosition -= disx;
                    }
                    // Keeps the scroll offset within 0..totalWidth.
                    if (timelinePosition < 0) {
                        timelinePosition = 0;
                    }
                    else if (timelinePosition > totalWidth) {
                        timelinePosition = totalWidth;
                    }
                }
                else if(touchMode == TimelineTouchMode.SLIDE && curSoundEntity != null){
                    if (locked) {
                        // While locked, drag moves are swallowed without a redraw and without
                        // updating timelineTouchX.
                        return true;
                    }
                    // 手指靠近左边缘且继续往左拖动时，时间线随之滚动
                    if (curx < halfWidth && disx < 0 && timelinePosition >= sideMargin) {
                        // 越靠近边缘滚动越多
                        float rate = (halfWidth - curx) / halfWidth;
                        // 最多偏移
                        timelinePosition -= sideMargin * rate;
                        disx -= sideMargin * rate;
                    }
                    else if (curx < halfWidth && disx < 0 && timelinePosition < sideMargin) {
                        // Near the start, the timeline scrolls only to zero and the drag takes on
                        // the remaining offset.
                        disx -= timelinePosition;
                        timelinePosition = 0;
                    }
                    else if (curx > displayMetrics.widthPixels - halfWidth
                            && disx > 0) {
                        if (timelinePosition + sideMargin > totalWidth) {
                            disx += totalWidth - timelinePosition;
                            timelinePosition = totalWidth;
                        } else {
                            // The mirror of the left-edge rate. It grows from 0 at widthPixels -
                            // halfWidth to 1 at the screen's right edge; near the end, the scroll
                            // is capped at totalWidth instead.
                            float rate = (halfWidth - displayMetrics.widthPixels + curx)
                                    / halfWidth;
                            timelinePosition += sideMargin * rate;
                            disx += sideMargin * rate;
                        }
                    }
                    // The trim applies both the finger movement and any auto-scroll that was added
                    // to it.
                    trimCurSound(disx);
                    if (timelineListener != null) {
                        timelineListener
                                .onSoundHandleMoved(
                                        dragSide == HandleSide.LEFT ? 0
                                                : 1,
                                        curSoundEntity);
                    }
                }
                invalidate();
                timelineTouchX = curx;
                if (timelineListener != null) {
                    // During a handle drag the cursor time and the segment under it are not
                    // reported, only the handle movement.
                    if (touchMode != TimelineTouchMode.SLIDE) {
                        int msec = timelineToMsec(timelinePosition);
                        SoundEntity sound = decodeFrameBitmap(msec);
                        timelineListener.onTimelineChanged(getTimeline());
                        timelineListener.onSoundSelected(sound);
                    }
                }
                break;
        }
        return true;
    }

    public void setCurSoundEntity(SoundEntity curSoundEntity) {
        this.curSoundEntity = curSoundEntity;
        // Returning to TOUCH means no stale drag state applies to the new selection.
        touchMode = TimelineTouchMode.TOUCH;
        invalidate();
    }

    public void setLock(boolean locked) {
        this.locked = locked;
    }

    public void setOnTimelineListener(
            OnTimelineListener onTimelineListener) {
        this.timelineListener = onTimelineListener;
    }

    /**
     * 将时间点转化为像素点
     *
     * @param msec 时间点
     */
    @Override
    public void setTimelineByMsec(int msec) {
        Logger.info("Music","TimelineView setTimelineByMsec msec:"+msec+" startTimeline:" + timelinePosition);
        // Only converts milliseconds to a scroll offset. Unlike scrollToMsec it does not call
        // invalidate.
        timelinePosition = msecToPixel(msec);
        Logger.info("Music","TimelineView setTimelineByMsec startTimeline:" + timelinePosition);
    }

    /**
     * 返回音频时间线的左右边距
     *
     * @param sound 选中的音频片段
     * @return 左右边距的时间点
     */
    public int[] getSoundBounds(SoundEntity sound) {
        // Returns the widest [start, end] range the segment could be trimmed to: the gap between
        // its neighbours, or zero and the timeline length at the ends. With segments 0–2000,
        // 3000–5000 and 6000–9000, the middle one gives [2000, 6000]. An empty list returns the
        // segment's own times.
        int[] bounds = {sound.gVideoStartTime, sound.gVideoEndTime};

        if (mediaDatabase.getSoundList().size() == 1) {
            bounds[0] = 0;
            bounds[1] = timelineToMsec(totalWidth);
        } else if (mediaDatabase.getSoundList().size() > 1) {

            int index = mediaDatabase.getSoundList().indexOf(sound);
            if (index == 0) {
                bounds[0] = 0;
            } else {
                bounds[0] = mediaDatabase.getSoundList().get(index - 1).gVideoEndTime;
            }
            if (index == mediaDatabase.getSoundList().size() - 1) {
                bounds[1] = timelineToMsec(totalWidth);
            } else {
                bounds[1] = mediaDatabase.getSoundList().get(index + 1).gVideoStartTime;
            }
        }
        return bounds;
    }

    @Override
    protected void onScrollStateChanged(boolean isDoingInertiaMoving) {
        if (timelineListener != null) {
            // Reports the cursor time and the segment under it each time the base class signals a
            // change of scroll state.
            int msec = timelineToMsec(timelinePosition);
            SoundEntity note = decodeFrameBitmap(msec);
            timelineListener.onTimelineChanged(getTimeline());
            timelineListener.onSoundSelected(note);
            Logger.info("TimelineView","MusicTimelineView.refreshUI isDoingInertiaMoving:"+fastScrolling+" isUp:" + isDoingInertiaMoving);
            // 滑动结束
            if (isDoingInertiaMoving) {
                curSoundEntity = note;
                timelineListener.onPlaybackSeek(false, msec / 1000f);
            }
        }
    }

    public boolean addSoundEntity(SoundEntity sound, ClipEntity mediaClip) {
        if (mediaDatabase == null) {
            return false;
        }

        // The new segment starts at the cursor time, or 100 ms after the end of any segment the
        // cursor is inside.
        sound.gVideoStartTime = getMsecForTimeline();
        SoundEntity es_bak = decodeFrameBitmap(sound.gVideoStartTime);
        // 为了防止音频的开始时间与其他音频一样，设置了100ms的间隔
        if (es_bak != null) {
            sound.gVideoStartTime = es_bak.gVideoEndTime + 100;
        }
        // The database decides where the sound is inserted, and its index then decides which
        // neighbour limits its end.
        mediaDatabase.addSoundEntity(sound);
        int curSelectedSoundIndex = mediaDatabase.getSoundList().indexOf(sound);
        int maxEndTime = timelineToMsec(totalWidth);
        // The last segment, including a lone one, runs to the end of the timeline. Any other
        // segment runs to its next neighbour.
        if (mediaDatabase.getSoundList().size() == 1 || curSelectedSoundIndex == mediaDatabase.getSoundList().size() - 1) {
            if (maxEndTime - sound.gVideoStartTime < clipMinMsec) {
                // If there is less than clipMinMsec of room, the sound is taken out again and
                // false is returned. For example, a start of 3100 with the next segment at 3400
                // and clipMinMsec 500 is rejected.
                mediaDatabase.getSoundList().remove(sound);
                return false;
            }
            sound.gVideoEndTime = maxEndTime;
        } else {
            SoundEntity nextSound = mediaDatabase.getSoundList().get(curSelectedSoundIndex + 1);
            if (nextSound.gVideoStartTime - sound.gVideoStartTime < clipMinMsec) {
                mediaDatabase.getSoundList().remove(sound);
                return false;
            }
            sound.gVideoEndTime = nextSound.gVideoStartTime;
        }
        // A sound that was added becomes the selection.
        curSoundEntity = sound;
        Logger.info("TimelineView", "addSoundEntity="
                + sound.gVideoStartTime + "---" + sound.gVideoEndTime
                + "---" + sound.start_time + "---" + sound.end_time);
        return true;
    }

    // 返回触摸点所在的句柄：左边、右边，都不在时为null
    protected HandleSide getTouchedHandle(float touchX) {
        // Needs curSoundEntity to be set; both callers check this. The edges are computed the same
        // way as in onDraw.
        float startX = -timelinePosition + centerX
                + (int) (pixelsPerSecond * curSoundEntity.gVideoStartTime * 1.0f / msecPerFrame);
        float endX = startX
                + (int) (1.0f
                * (curSoundEntity.gVideoEndTime - curSoundEntity.gVideoStartTime)
                * pixelsPerSecond / msecPerFrame);

        // Decides which handle wins when the two touch zones overlap on a short segment. In the
        // first sixth of the view, or at or past the right edge, the right handle is tested first.
        // Elsewhere the left handle is tested first. With startX 100, endX 120, handleTouchWidth
        // 30 and a touch at 110, the result is RIGHT in the first branch and LEFT otherwise.
        if (touchX <= viewWidth / 6 || touchX >= endX) {
            if (touchX > startX
                    && touchX > endX - handleTouchWidth
                    && touchX < endX + handleTouchWidth) {
                return HandleSide.RIGHT;
            } else if (touchX > startX - handleTouchWidth
                    && touchX < startX + handleTouchWidth) {
                return  HandleSide.LEFT;
            }
        } else if (touchX > startX - handleTouchWidth
                && touchX < startX + handleTouchWidth) {
            return HandleSide.LEFT;
        } else if (touchX > endX - handleTouchWidth
                && touchX < endX + handleTouchWidth) {
            return  HandleSide.RIGHT;
        }

        return null;
    }

    public void scrollToMsec(int msec, boolean isUpdateCurSoundEntity) {

        // Fixed mode refuses targets earlier than start + clipMinMsec, the same margin that
        // scrolling uses.
        if (fixedSoundMode && (null != curSoundEntity)) {
            if (msec < curSoundEntity.gVideoStartTime + clipMinMsec) {
                return;
            }
        }
        // With msecPerFrame 1000 and pixelsPerSecond 100, 2500 ms becomes 250 px. The result is
        // truncated to a whole pixel.
        int scrollPixs = (int) (1.0f * msec / msecPerFrame * pixelsPerSecond);
        timelinePosition = scrollPixs;
        invalidate();
        if (!isUpdateCurSoundEntity) {
            return;
        }
        // Listeners hear about the move only when asked to update, and only if a listener is set.
        if (timelineListener != null) {
            SoundEntity note = decodeFrameBitmap(msec);
            timelineListener.onTimelineChanged(getTimeline());
            timelineListener.onSoundSelected(note);
        }
    }

    public void loadClips() {
        // Outside fixed mode, reloading clears the selection; in fixed mode it is kept.
        if (fixedSoundMode == false) {
            curSoundEntity = null;
            invalidate();
        }
    }

}
