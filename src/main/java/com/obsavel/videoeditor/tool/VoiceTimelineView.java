/*
 * Draws a scrollable strip of video thumbnails with the voice sounds laid over it, and lets the
 * user select, move and record those sounds. Times are in milliseconds and are turned into x
 * positions relative to a fixed center line: a time t lands at -timelinePosition + centerX +
 * pixelsPerSecond * t / msecPerFrame. State is shared through curSoundEntity (the selected sound),
 * mode (how touches are read) and timelinePosition (the scroll offset), and each change is
 * reported to the TimelineListener. Recording runs in order: beginRecord, addSoundEntity at the
 * center time, repeated decodeFrameBitmap calls to grow the sound, then finishRecording or
 * applyRecordedPath to read the real length from the file and clear the selection.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;

import org.dradelor.videoeditor.database.SoundEntity;

import com.obsavel.videoeditor.entity.ClipEntity;
import com.obsavel.videoeditor.util.FileUtil;

public class VoiceTimelineView extends BaseTimelineView2 {

    /**
     * The sound that gets the highlight paint, the outline and the trim handles; scrolling,
     * removal and the end of recording set it back to null.
     */
    private SoundEntity curSoundEntity;
    /**
     * Starts as TOUCH, so a drag scrolls the timeline. SLIDE means a handle is being dragged, and
     * RECORD and RECORD_DONE are set by the recording methods.
     */
    private TimelineTouchMode mode = TimelineTouchMode.TOUCH;
    private TimelineListener timelineListener;
    /**
     * When true, onDraw skips the outline and handles of the selected sound, as it also does when
     * locked.
     */
    private boolean curSound;
    /**
     * When true, handle drags are ignored and the handles are not drawn.
     */
    private boolean locked = false;

    /**
     * Callbacks for scroll and edit events. The side argument is 0 for the left handle and 1 for
     * the right, and seek_pos is in seconds. Every call in this view passes false for
     * byCenterline.
     */
    public static interface TimelineListener {
        public void onTimelineChanged(int timeline);

        public void onSoundChanged(SoundEntity sound);

        public void onSoundTrimmed(int side, SoundEntity sound);

        public void onSoundTrimEnd(int side, SoundEntity sound);

        public void onSeek(boolean byCenterline, float seek_pos);

        public void onTouchDown(VoiceTimelineView source);
    }

    /**
     * Every constructor runs the base constructor first and then loads the same set of timeline
     * bitmaps.
     */
    public VoiceTimelineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadTimelineBitmaps("VoiceTimeline");
    }

    public VoiceTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadTimelineBitmaps("VoiceTimeline");
    }

    public VoiceTimelineView(Context context) {
        super(context);
        loadTimelineBitmaps("VoiceTimeline");
    }

    /**
     * Returns the handle of the selected sound under touch x, or null. Touch zones reach
     * handleTouchWidth past each edge, so on a short sound they overlap and the order of the tests
     * decides. In the left sixth of the view, or at or past the right edge, the right handle is
     * tried first; elsewhere the left handle is. For example, with left=100, right=120 and a touch
     * width of 30, x=110 in mid view gives LEFT. The same split decides in onDraw which handle is
     * drawn on top. Needs curSoundEntity to be non-null.
     */
    protected HandleSide hitTestHandle(float x) {
        float left = -timelinePosition + centerX + (int) (pixelsPerSecond * curSoundEntity.gVideoStartTime
                * 1.0f / msecPerFrame);
        float width = (int) ((curSoundEntity.gVideoEndTime - curSoundEntity.gVideoStartTime) * 1.0f
                * pixelsPerSecond / msecPerFrame);
        float right = left + width;
        if (x <= viewWidth / 6 || x >= right) {
            if (x > left && x > right - handleTouchWidth && x < right + handleTouchWidth) {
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
     * Converts the center-line position to milliseconds and reports the position and the sound
     * under it. Only when isUp is that sound also made current and a seek is sent, in seconds, so
     * 2500 ms becomes 2.5.
     */
    @Override
    protected void onScrollStateChanged(boolean isUp) {
        if (timelineListener != null) {
            int i = timelineToMsec(timelinePosition);
            SoundEntity sound = findSoundEntityAt(i);
            timelineListener.onTimelineChanged(getTimeline());
            timelineListener.onSoundChanged(sound);
            Logger.info("VoiceTimelineView", "VoiceTimelineView.refreshUI isDoingInertiaMoving:" + fastScrolling + " isUp:" + isUp);
            if (isUp) {
                curSoundEntity = sound;
                timelineListener.onSeek(false, i / 1000f);
            }

        }

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing can be placed until the base view has a database and a nonzero width.
        if (mediaDatabase == null || totalWidth == 0)
            return;
        Logger.info("VoiceTimelineView", "VoiceTimelineView.onDraw is called~");
        // Screen x where the thumbnail strip starts (left) and where the timeline ends (right).
        // Clips and handles are clamped to right.
        int[] startEnd = calStartEnd(timelinePosition);
        Logger.info("VoiceTimelineView", "VoiceTimelineView.onDraw startTimeline:" + timelinePosition + " startIndex:"
                + startEnd[0] + " endIndex:" + startEnd[1]);
        setPaint(5);
        float left = -timelinePosition + centerX + startEnd[0] * pixelsPerSecond;
        float right = -timelinePosition + centerX + totalWidth;
        Logger.info("VoiceTimelineView", "VoiceTimelineView.onDraw minx:" + left + " maxx:" + right);
        if (frameBitmaps != null) {
            // Thumbnails are counted back from the end of the list so the last frame meets the
            // right edge. For example, drawlen 250 with frameWidth 100 and five bitmaps gives
            // endIndex 2, remainder 50 and current_index 3. The right 50 px of frame 2 then go at
            // left, and frames 3 and 4 follow at left+50 and left+150.
            int drawlen = Math.round(right - left - tailWidth);
            int endIndex = drawlen / frameWidth;
            // A tail means one more slot at the end.
            if (tailWidth > 0) {
                endIndex++;
            }
            float remainder = drawlen % frameWidth;
            int current_index = frameBitmaps.size() - endIndex;
            int offset = Math.round(remainder);
            // the first frame is only partly visible: draw its right part
            if (offset > 0) {
                current_index--;
                Bitmap bitmap = frameBitmaps.get(current_index);
                if (bitmap != null) {
                    // Crops the rightmost offset pixels of the frame so the partial frame lines up
                    // with the full frames after it.
                    Bitmap partBitmap = Bitmap.createBitmap(bitmap, Math.abs(bitmap.getWidth() - offset), 0, offset,
                            bitmap.getHeight());
                    Logger.info("VoiceTimelineView", "VoiceTimelineView.onDraw left:" + left + " top:"
                            + timelineTop);
                    canvas.drawBitmap(partBitmap, left, 0.0f + timelineTop, null);
                }
                current_index++;
            }
            // When the strip is wider than the bitmaps, drawing starts at the first one.
            if (current_index < 0) {
                current_index = 0;
            }
            int seekBitmapSize = frameCount;
            for (int i = current_index; i < seekBitmapSize; i++) {
                int j = i - current_index;
                Logger.info("VoiceTimelineView", "VoiceTimelineView.onDraw current_index:" + current_index
                        + " seekBitmapSize:" + seekBitmapSize + " i:" + i + " j:" + j);
                Bitmap bitmap = frameBitmaps.get(i);
                if (bitmap != null) {
                    float bitmap_left = offset + left + frameWidth * j;
                    Logger.info("VoiceTimelineView", "VoiceTimelineView.onDraw left:" + bitmap_left + " top:"
                            + timelineTop);
                    canvas.drawBitmap(bitmap, bitmap_left, 0.0f + timelineTop,
                            null);
                }
            }
        }

        float startX = 0;
        float endX = 0;

        // Sounds are drawn in list order, and drawing stops at the first one that starts past the
        // timeline end, so the list is treated as sorted by start time.
        if (mediaDatabase != null && mediaDatabase.getVoiceList() != null) {
            ArrayList<SoundEntity> clips = mediaDatabase.getVoiceList();
            for (int index = 0; index < clips.size(); index++) {
                SoundEntity clip = clips.get(index);
                float clipStartX = (-timelinePosition + centerX)
                        + (int) (pixelsPerSecond * clip.gVideoStartTime * 1.0f / msecPerFrame);
                float clipEndX = (int) ((clip.gVideoEndTime - clip.gVideoStartTime)
                        * 1.0f * pixelsPerSecond / msecPerFrame) + clipStartX;
                if (clipStartX > right)
                    break;
                // The clamped end is written back into gVideoEndTime, so drawing also shortens a
                // sound that runs past the timeline end.
                if (clipEndX > right) {
                    clip.gVideoEndTime = (int) ((right - clipStartX) * msecPerFrame / pixelsPerSecond)
                            + clip.gVideoStartTime;
                    clipEndX = right;
                }
                if (curSoundEntity != null && clip.equals(curSoundEntity)) {
                    setPaint(4);
                } else {
                    setPaint(0);
                }
                canvas.drawRect(clipStartX, timelineTop + 0, clipEndX, lineBottom,
                        paint);
                // Keeps the drawn span of the selected sound for the outline below. If the sound
                // is not in the list, both stay 0.
                if (curSoundEntity != null && clip.equals(curSoundEntity)) {
                    startX = clipStartX;
                    endX = clipEndX;
                }
            }
        }

        // The center line and its marker are hidden while a handle is dragged.
        if (mode != TimelineTouchMode.SLIDE) {
            setPaint(2);
            canvas.drawBitmap(axisBitmap, null, centerLineRect, null);
            canvas.drawBitmap(triangleBitmap, null, centerHandleRect, null);
        }
        if (!locked && !curSound) {
            if (curSoundEntity != null && (mode == TimelineTouchMode.CLICK || mode == TimelineTouchMode.SLIDE || mode == TimelineTouchMode.TOUCH)) {
                // Draws one-pixel lines along the top and bottom of the span saved from the clip
                // loop.
                paint.setColor(seekLineColor);
                canvas.drawRect(startX, timelineTop + 0, endX, timelineTop + 0
                        + 1, paint);
                canvas.drawRect(startX, lineBottom - 1, endX, lineBottom, paint);
                // Handle positions are worked out again from the entity, then clamped to the
                // timeline end, with start kept no later than end.
                startX = (-timelinePosition + centerX) + (int) (pixelsPerSecond
                        * curSoundEntity.gVideoStartTime * 1.0f / msecPerFrame);
                endX = startX
                        + (int) ((curSoundEntity.gVideoEndTime - curSoundEntity.gVideoStartTime)
                        * 1.0f * pixelsPerSecond / msecPerFrame);
                if (endX > right)
                    endX = right;
                if (startX > endX)
                    startX = endX;

                // The handle being dragged is drawn last, so it is on top, and it is the only one
                // drawn with true.
                if (mode == TimelineTouchMode.SLIDE && dragSide == HandleSide.LEFT) {
                    drawHandle(endX, false, canvas, HandleSide.RIGHT);
                    drawHandle(startX, true, canvas, HandleSide.LEFT);
                } else if (mode == TimelineTouchMode.SLIDE && dragSide == HandleSide.RIGHT) {
                    drawHandle(startX, false, canvas, HandleSide.LEFT);
                    drawHandle(endX, true, canvas, HandleSide.RIGHT);
                } else {
                    // This matches the preference in hitTestHandle. Near the left edge the right
                    // handle is drawn last, so it is on top; elsewhere the left handle is.
                    if (startX <= viewWidth / 6) {
                        drawHandle(startX, false, canvas, HandleSide.LEFT);
                        drawHandle(endX, false, canvas, HandleSide.RIGHT);
                    } else {
                        drawHandle(endX, false, canvas, HandleSide.RIGHT);
                        drawHandle(startX, false, canvas, HandleSide.LEFT);
                    }
                }
            }
        }
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLock(boolean locked) {
        this.locked = locked;
    }

    public SoundEntity getCurSoundEntity() {
        return curSoundEntity;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops any fling and keeps the parent from taking over the gesture until the
                // finger lifts.
                resetInertiaState();
                if (timelineListener != null)
                    timelineListener.onTouchDown(VoiceTimelineView.this);
                getParent().requestDisallowInterceptTouchEvent(true);
                timelineTouchX = (int) ev.getX();
                timelineTouchY = (int) ev.getX();
                // With a sound selected, a touch on a handle starts a drag (SLIDE) and any other
                // touch scrolls (TOUCH). With no sound selected, mode is left unchanged.
                if (curSoundEntity != null) {
                    dragSide = hitTestHandle(ev.getX());
                    if (dragSide != null) {
                        mode = TimelineTouchMode.SLIDE;
                    } else {
                        mode = TimelineTouchMode.TOUCH;
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                float currentX = ev.getX();
                float dx = currentX - timelineTouchX;
                // Tiny moves are dropped so that a steady finger does not reset state.
                if (Math.abs(dx) < 0.01) {
                    return true;
                }
                updateScrollSpeed(dx);
                // Scrolling clears the selection. The timeline moves against the finger and is
                // clamped to [0, totalWidth], so a drag to the right shows earlier time.
                if (mode == TimelineTouchMode.TOUCH
                        || mode == TimelineTouchMode.RECORD_DONE) {
                    Logger.info("VoiceTimelineView",
                            "VoiceTimelineView RECORD_DONE  --- 777");
                    curSoundEntity = null;
                    timelinePosition -= dx;
                    if (timelinePosition < 0) {
                        timelinePosition = 0;
                    } else if (timelinePosition > totalWidth) {
                        timelinePosition = totalWidth;
                    }
                } else if (mode == TimelineTouchMode.SLIDE && curSoundEntity != null) {
                    if (locked) {
                        return true;
                    }
                    // dragging a handle near a screen edge also scrolls the timeline
                    if (currentX < halfWidth && dx < 0) {
                        if (timelinePosition >= sideMargin) {
                            float tmp = sideMargin
                                    * ((halfWidth - currentX) / halfWidth);
                            timelinePosition -= tmp;
                            dx -= tmp;
                        } else {
                            // Near the start, only the remaining offset is used up, and the
                            // position stops at 0.
                            dx -= timelinePosition;
                            timelinePosition = 0;
                        }
                    } else if (currentX > displayMetrics.widthPixels
                            - halfWidth && dx > 0) {
                        // Near the end, the move is capped at the remaining width, and the
                        // position stops at totalWidth.
                        if (timelinePosition + sideMargin > totalWidth) {
                            dx += (totalWidth - timelinePosition);
                            timelinePosition = totalWidth;
                        } else {
                            float tmp = sideMargin
                                    * ((halfWidth - displayMetrics.widthPixels + currentX) / halfWidth);
                            timelinePosition += tmp;
                            dx += tmp;
                        }
                    }
                    // Applies the combined pixel delta to the selected sound and reports which
                    // handle moved.
                    trimCurSound(dx);
                    if (timelineListener != null) {
                        int trim_side = 1;
                        if (dragSide == HandleSide.LEFT) {
                            trim_side = 0;
                        }
                        timelineListener.onSoundTrimmed(trim_side, curSoundEntity);
                    }
                }
                invalidate();
                timelineTouchX = currentX;
                // Position and sound-under-center updates go out on every real move, including
                // drags while recording.
                if (timelineListener != null) {
                    int i = timelineToMsec(timelinePosition);
                    SoundEntity sound = findSoundEntityAt(i);
                    timelineListener.onTimelineChanged(getTimeline());
                    timelineListener.onSoundChanged(sound);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ending a handle drag reports the final sound for the dragged side and goes back
                // to scroll mode.
                if (mode == TimelineTouchMode.SLIDE && curSoundEntity != null && timelineListener != null) {
                    int trim_side = 1;
                    if (dragSide == HandleSide.LEFT) {
                        trim_side = 0;
                    }
                    timelineListener.onSoundTrimEnd(trim_side, curSoundEntity);

                    mode = TimelineTouchMode.TOUCH;
                } else {
                    timelineTouchX = 0;
                    ev.getX();
                    dragSide = null;
                    mode = TimelineTouchMode.TOUCH;
                    // A slow release selects the sound under the center and seeks to it at once. A
                    // fast one hands off to inertia scrolling.
                    if (!isSpeedAboveThreshold()) {
                        int i = timelineToMsec(timelinePosition);
                        Logger.info("VoiceTimelineView",
                                "VoiceTimelineView RECORD_DONE  --- ccc");
                        curSoundEntity = findSoundEntityAt(i);
                        if (timelineListener != null) {
                            timelineListener.onSeek(false, i / 1000f);
                        }
                    } else {
                        startInertiaScroll();
                    }
                }
                invalidate();
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }

        return true;
    }

    /**
     * Converts a pixel delta to milliseconds and moves the selected sound. Either handle shifts
     * the whole sound, because the other end is always set from duration, so the length stays the
     * same. The list order is taken as timeline order: index-1 and index+1 are the neighbors that
     * bound the move.
     */
    private void trimCurSound(float dx) {
        int msec = timelineToMsec((int) dx);
        // With a single sound the upper clamp is applied before the lower one, so if duration
        // exceeds durationMsec the start ends at 0.
        if (mediaDatabase.getVoiceList().size() == 1) {
            if (dragSide == HandleSide.LEFT) {
                curSoundEntity.gVideoStartTime += msec;
                int right = durationMsec - curSoundEntity.duration;
                if (curSoundEntity.gVideoStartTime > right)
                    curSoundEntity.gVideoStartTime = right;
                if (curSoundEntity.gVideoStartTime < 0)
                    curSoundEntity.gVideoStartTime = 0;
                curSoundEntity.gVideoEndTime = curSoundEntity.gVideoStartTime
                        + curSoundEntity.duration;
            } else {
                curSoundEntity.gVideoEndTime += msec;
                if (curSoundEntity.gVideoEndTime < curSoundEntity.duration)
                    curSoundEntity.gVideoEndTime = curSoundEntity.duration;
                int right = timelineToMsec(totalWidth);
                if (curSoundEntity.gVideoEndTime > right)
                    curSoundEntity.gVideoEndTime = right;
                curSoundEntity.gVideoStartTime = curSoundEntity.gVideoEndTime
                        - curSoundEntity.duration;
            }
        } else if (mediaDatabase.getVoiceList().size() > 1) {
            int index = mediaDatabase.getVoiceList().indexOf(curSoundEntity);
            // The start is kept at or after the previous sound's end (or at 0 for the first), and
            // at or before the point where the sound would reach the next start or the timeline
            // end. The upper bound is applied second, so it wins when the two conflict. For
            // example, previous end 1000, next start 5000, duration 2000, and start 1500 moved by
            // -800 gives 700, clamped to 1000, with end 3000.
            if (dragSide == HandleSide.LEFT) {
                curSoundEntity.gVideoStartTime += msec;
                if (index == 0) {
                    if (curSoundEntity.gVideoStartTime < 0)
                        curSoundEntity.gVideoStartTime = 0;
                } else {
                    SoundEntity previous = mediaDatabase.getVoiceList().get(
                            index - 1);
                    if (curSoundEntity.gVideoStartTime < previous.gVideoEndTime) {
                        curSoundEntity.gVideoStartTime = previous.gVideoEndTime;
                    }
                }
                if (index != mediaDatabase.getVoiceList().size() - 1) {
                    SoundEntity next = mediaDatabase.getVoiceList().get(
                            index + 1);
                    int maxLeft = next.gVideoStartTime - curSoundEntity.duration;
                    if (curSoundEntity.gVideoStartTime > maxLeft) {
                        curSoundEntity.gVideoStartTime = maxLeft;
                    }
                } else {
                    int right = timelineToMsec(totalWidth);
                    if (curSoundEntity.gVideoStartTime > right
                            - curSoundEntity.duration) {
                        curSoundEntity.gVideoStartTime = right
                                - curSoundEntity.duration;
                    }
                }
                curSoundEntity.gVideoEndTime = curSoundEntity.gVideoStartTime
                        + curSoundEntity.duration;
            } else {
                // The end is first kept at or before the next start (or the timeline end), then at
                // or after previous end plus duration (or duration itself). The lower bound wins
                // when they conflict.
                curSoundEntity.gVideoEndTime += msec;
                if (index == mediaDatabase.getVoiceList().size() - 1) {
                    int right = timelineToMsec(totalWidth);
                    if (curSoundEntity.gVideoEndTime > right) {
                        curSoundEntity.gVideoEndTime = right;
                    }
                } else {
                    SoundEntity next = mediaDatabase.getVoiceList().get(
                            index + 1);
                    if (curSoundEntity.gVideoEndTime > next.gVideoStartTime)
                        curSoundEntity.gVideoEndTime = next.gVideoStartTime;
                }
                if (index != 0) {
                    SoundEntity previous = mediaDatabase.getVoiceList().get(
                            index - 1);
                    int minRight = previous.gVideoEndTime
                            + curSoundEntity.duration;
                    if (curSoundEntity.gVideoEndTime < minRight) {
                        curSoundEntity.gVideoEndTime = minRight;
                    }
                } else {
                    if (curSoundEntity.gVideoEndTime < curSoundEntity.duration)
                        curSoundEntity.gVideoEndTime = curSoundEntity.duration;
                }
                curSoundEntity.gVideoStartTime = curSoundEntity.gVideoEndTime
                        - curSoundEntity.duration;
            }
        }
    }

    /**
     * Selects the given sound, which may be null, puts touches back into scroll mode, and redraws.
     */
    public void setCurSoundEntity(SoundEntity curSound) {
        Logger.info("VoiceTimelineView",
                "VoiceTimelineView RECORD_DONE  --- 999");
        curSoundEntity = curSound;
        mode = TimelineTouchMode.TOUCH;
        invalidate();
    }

    public void setTimelineMsec(int msec, boolean trigger_listeners) {
        // The inverse of the time-to-x mapping. With 1000 ms per frame and 100 px per second, 2500
        // ms gives 250 px. Listeners are told only when asked to.
        timelinePosition = (int) (1.0f * msec / msecPerFrame * pixelsPerSecond);
        invalidate();
        if (!trigger_listeners)
            return;
        if (timelineListener != null) {
            SoundEntity entity = findSoundEntityAt(msec);
            timelineListener.onTimelineChanged(getTimeline());
            timelineListener.onSoundChanged(entity);
        }
    }

    /**
     * Removes the selected sound from the list and clears the selection. Unlike removeVoiceEntity,
     * it never deletes the sound's file.
     */
    public void decodeVideoFrames() {
        if (curSoundEntity == null)
            return;
        mediaDatabase.getVoiceList().remove(curSoundEntity);
        Logger.info("VoiceTimelineView",
                "VoiceTimelineView RECORD_DONE  --- 555");
        curSoundEntity = null;
        invalidate();
    }

    /**
     * Sets a recorded file on the selected sound and returns {status, msec}: {0, 0} if there is no
     * selection or no path, {1, 0} if the sound was shorter than clipMinMsec and was removed, and
     * otherwise {2, final end time}.
     */
    public int[] applyRecordedPath(Context context, String path) {
        if (curSoundEntity == null || path == null || "".equals(path))
            return new int[]{0, 0};
        curSoundEntity.path = path;
        Uri uri = Uri.parse(path);
        if (uri != null) {
            // The length comes from the file through MediaPlayer. If no player can be created, the
            // earlier times are kept. end_time is stored as the sound's length, not as an absolute
            // time.
            MediaPlayer mp = MediaPlayer.create(context, uri);
            if (mp != null) {
                curSoundEntity.duration = mp.getDuration();
                mp.release();
                curSoundEntity.gVideoEndTime = curSoundEntity.gVideoStartTime
                        + curSoundEntity.duration;
                curSoundEntity.end_time = curSoundEntity.gVideoEndTime
                        - curSoundEntity.gVideoStartTime;
            }
        } else {
            curSoundEntity.duration = curSoundEntity.gVideoEndTime
                    - curSoundEntity.gVideoStartTime;
            curSoundEntity.end_time = curSoundEntity.gVideoEndTime
                    - curSoundEntity.gVideoStartTime;
        }
        // Moves the position one pixel forward unless it is already at the end.
        if (timelinePosition < totalWidth) {
            timelinePosition += 1.f;
        }
        if (curSoundEntity.duration < clipMinMsec) {
            removeVoiceEntity(curSoundEntity, true);
            return new int[]{1, 0};
        }
        // The sound is cut so it ends no later than the next sound's start, or the timeline end if
        // it is last.
        int index = mediaDatabase.getVoiceList().indexOf(curSoundEntity);
        int right = timelineToMsec(totalWidth);
        if (mediaDatabase.getVoiceList().size() == 1
                || index == mediaDatabase.getVoiceList().size() - 1) {
            if (curSoundEntity.gVideoEndTime > right) {
                curSoundEntity.gVideoEndTime = right;
                curSoundEntity.end_time = curSoundEntity.gVideoEndTime
                        - curSoundEntity.gVideoStartTime;
            }
        } else {
            SoundEntity next = mediaDatabase.getVoiceList().get(index + 1);
            if (curSoundEntity.gVideoEndTime > next.gVideoStartTime) {
                curSoundEntity.gVideoEndTime = next.gVideoStartTime;
                curSoundEntity.end_time = curSoundEntity.gVideoEndTime
                        - curSoundEntity.gVideoStartTime;
            }
        }
        invalidate();
        if (timelineListener != null) {
            timelineListener.onTimelineChanged(getTimeline());
            int i = timelineToMsec(timelinePosition);
            SoundEntity entity = findSoundEntityAt(i);
            timelineListener.onSoundChanged(entity);
        }
        int msec = curSoundEntity.gVideoEndTime;
        Logger.info("VoiceTimelineView",
                "VoiceTimelineView RECORD_DONE  --- 666");
        // The selection is cleared after the end time has been read for the result.
        curSoundEntity = null;
        return new int[]{2, msec};

    }

    /**
     * Sets RECORD_DONE before any check, so even an early return leaves later drags scrolling the
     * timeline. Returns 0 with no selection or no path, 1 if the reported or measured length is
     * under 1000 ms (the sound is then removed), and 2 otherwise. Unlike applyRecordedPath, it
     * does not cut the sound at its neighbor or at the timeline end. It is synchronized with
     * beginRecord.
     */
    public synchronized int finishRecording(Context context, String path,
                                            long duration) {
        mode = TimelineTouchMode.RECORD_DONE;
        if (curSoundEntity == null || path == null)
            return 0;
        curSoundEntity.path = path;
        Uri uri = Uri.parse(path);
        if (uri != null) {
            MediaPlayer mp = MediaPlayer.create(context, uri);
            if (mp != null) {
                curSoundEntity.duration = mp.getDuration();
                mp.release();
                curSoundEntity.gVideoEndTime = curSoundEntity.gVideoStartTime
                        + curSoundEntity.duration;
            }
        } else {
            curSoundEntity.duration = curSoundEntity.gVideoEndTime
                    - curSoundEntity.gVideoStartTime;
        }
        if (timelinePosition < totalWidth) {
            timelinePosition += 1.f;
        }
        if (duration < 1 * 1000 || curSoundEntity.duration < 1 * 1000) {
            removeVoiceEntity(curSoundEntity, true);
            return 1;
        }
        invalidate();
        if (timelineListener != null) {
            timelineListener.onTimelineChanged(getTimeline());
            int i = timelineToMsec(timelinePosition);
            SoundEntity entity = findSoundEntityAt(i);
            timelineListener.onSoundChanged(entity);
        }
        Logger.info("VoiceTimelineView",
                "VoiceTimelineView RECORD_DONE  --- 444");
        curSoundEntity = null;
        return 2;
    }

    /**
     * Only clears the selection and redraws; the voice list is left as it is.
     */
    public void loadClips() {
        Logger.info("VoiceTimelineView",
                "VoiceTimelineView RECORD_DONE  --- 111");
        curSoundEntity = null;
        invalidate();
    }

    /**
     * Deletes the sound's file only when it is marked deletable, then removes the sound from the
     * list. The selection is cleared and touches go back to scroll mode even when the removed
     * sound was not the selected one.
     */
    public void removeVoiceEntity(final SoundEntity soundEntity,
                                  boolean needInvalidate) {
        if (mediaDatabase == null || soundEntity == null)
            return;
        if (mediaDatabase.getVoiceList() == null) {
            Logger.info("VoiceTimelineView",
                    "VoiceTimelineView RECORD_DONE  --- 222");
            curSoundEntity = null;
            return;
        }
        if (soundEntity.deletable)
            FileUtil.deleteFile(soundEntity.path);
        mediaDatabase.getVoiceList().remove(soundEntity);
        Logger.info("VoiceTimelineView",
                "VoiceTimelineView RECORD_DONE  --- 333");
        curSoundEntity = null;
        mode = TimelineTouchMode.TOUCH;
        if (needInvalidate)
            invalidate();
    }

    /**
     * Creates a sound that starts at the center-line time and adds it to the database, which
     * decides its list position, so the index is looked up after the add. Returns null with no
     * database, or when less than clipMinMsec is left before the next sound or the timeline end.
     * In that case the sound is removed again without a redraw. On success the new sound becomes
     * the selection.
     */
    public SoundEntity addSoundEntity(ClipEntity clipAt, boolean isAdjust, boolean isHasShow,
                                      String soundColorPath, boolean isImport, boolean deleteable) {
        if (mediaDatabase == null) {
            return null;
        }

        SoundEntity soundEntity = SoundEntity.createSoundEntity("", "", isAdjust, isHasShow, soundColorPath, 0, 0, 0, 0, isImport, 50);
        soundEntity.deletable = deleteable;

        soundEntity.gVideoStartTime = getMsecForTimeline();

        mediaDatabase.addVoiceEntity(soundEntity);

        int index = mediaDatabase.getVoiceList().indexOf(soundEntity);
        int right = timelineToMsec(totalWidth);
        if (mediaDatabase.getVoiceList().size() == 1
                || index == mediaDatabase.getVoiceList().size() - 1) {
            if (right - getMsecForTimeline() < clipMinMsec) {
                removeVoiceEntity(soundEntity, false);
                return null;
            }
            // The end is set from the entity's start_time and end_time and cut at the timeline
            // end. The next branch does the same and cuts at the next sound's start instead.
            soundEntity.gVideoEndTime = soundEntity.gVideoStartTime + soundEntity.end_time - soundEntity.start_time;
            if (soundEntity.gVideoEndTime > right) {
                soundEntity.gVideoEndTime = right;
            }
        } else {
            SoundEntity next = mediaDatabase.getVoiceList().get(index + 1);
            if (next.gVideoStartTime - getMsecForTimeline() < clipMinMsec) {
                removeVoiceEntity(soundEntity, false);
                return null;
            }
            soundEntity.gVideoEndTime = soundEntity.gVideoStartTime + soundEntity.end_time - soundEntity.start_time;
            if (soundEntity.gVideoEndTime > next.gVideoStartTime) {
                soundEntity.gVideoEndTime = next.gVideoStartTime;
            }
        }
        Logger.info("VoiceTimelineView",
                "VoiceTimelineView RECORD_DONE  --- 888");
        curSoundEntity = soundEntity;
        invalidate();
        return soundEntity;
    }

    /**
     * Returns the sound under the center line. It becomes the selection only when pickFlag is set.
     */
    public SoundEntity pickCurSound(boolean pickFlag) {
        int msec = timelineToMsec(timelinePosition);
        SoundEntity sound = findSoundEntityAt(msec);
        if (pickFlag) {
            Logger.info("VoiceTimelineView",
                    "VoiceTimelineView RECORD_DONE  --- ddd");
            curSoundEntity = sound;
            invalidate();
        }
        return sound;
    }

    /**
     * Returns the first sound, in list order, whose range includes msec; both bounds count. With A
     * at 0 to 1000 and B at 1000 to 2000, msec 1000 returns A. Returns null when there is no
     * database, no list or no match.
     */
    public SoundEntity findSoundEntityAt(int msec) {
        SoundEntity sound = null;
        if (mediaDatabase == null)
            return sound;
        if (mediaDatabase.getVoiceList() == null)
            return null;

        boolean found = false;
        for (SoundEntity clip : mediaDatabase.getVoiceList()) {
            if (msec >= clip.gVideoStartTime && msec <= clip.gVideoEndTime) {
                sound = clip;
                found = true;
            }
            if (found)
                break;
        }
        return sound;
    }

    // 0: no current sound, 1: clip was cut short at the next sound or the end, 2: clip grew by the full msec
    public int decodeFrameBitmap(int msec) {
        // Grows the selected sound by msec while recording, and scrolls so the center follows its
        // new end. Here end_time is set to the absolute end, not the length.
        if (curSoundEntity == null)
            return 0;
        int currentIndex = mediaDatabase.getVoiceList().indexOf(curSoundEntity);
        curSoundEntity.gVideoEndTime += msec;
        curSoundEntity.end_time = curSoundEntity.gVideoEndTime;
        int tmpmsec = msec;
        if (currentIndex == mediaDatabase.getVoiceList().size() - 1) {
            int rightMax = timelineToMsec(totalWidth);
            Logger.info("VoiceTimelineView",
                    "VoiceTimelineView.addRecordClip rightMax:" + rightMax + " curSound.gVideoEndTime:"
                            + curSoundEntity.gVideoEndTime);
            // tmpmsec keeps only the part that fit. For example, end 4800 plus 500 is 5300; if the
            // next sound starts at 5000, tmpmsec becomes 200, the end becomes 5000, and the result
            // is 1.
            if (curSoundEntity.gVideoEndTime > rightMax) {
                tmpmsec -= (curSoundEntity.gVideoEndTime - rightMax);
                curSoundEntity.gVideoEndTime = rightMax;
                curSoundEntity.end_time = curSoundEntity.gVideoEndTime;

            }
        } else {
            SoundEntity next = mediaDatabase.getVoiceList().get(currentIndex + 1);
            if (curSoundEntity.gVideoEndTime > next.gVideoStartTime) {
                tmpmsec -= (curSoundEntity.gVideoEndTime - next.gVideoStartTime);
                curSoundEntity.gVideoEndTime = next.gVideoStartTime;
                curSoundEntity.end_time = curSoundEntity.gVideoEndTime;
            }
        }

        timelinePosition += msecToPixel(tmpmsec);
        Logger.info("VoiceTimelineView", "VoiceTimelineView.addRecordClip msec:" + msec + " tmpmsec:" + tmpmsec + " startTimeline:" + timelinePosition);
        invalidate();
        if (timelineListener != null) {
            timelineListener.onTimelineChanged(getTimeline());
            timelineListener.onSoundChanged(curSoundEntity);
        }
        if (tmpmsec < msec) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Gives the free range a sound may occupy, leaving one millisecond clear of each neighbor. For
     * example, previous end 3000 and next start 8000 give [3001, 7999]. A single sound may use the
     * whole timeline. With an empty list, the sound's own range is returned.
     */
    public int[] getSoundBounds(SoundEntity sound) {
        int[] bounds = new int[]{sound.gVideoStartTime, sound.gVideoEndTime};
        if (mediaDatabase.getVoiceList().size() == 1) {
            bounds[0] = 0;
            bounds[1] = timelineToMsec(totalWidth);
        } else if (mediaDatabase.getVoiceList().size() > 1) {
            int index = mediaDatabase.getVoiceList().indexOf(sound);
            if (index == 0) {
                bounds[0] = 0;
            } else {
                bounds[0] = 1 + mediaDatabase.getVoiceList().get(
                        index - 1).gVideoEndTime;
            }
            if (index == mediaDatabase.getVoiceList().size() - 1) {
                bounds[1] = timelineToMsec(totalWidth);
            } else {
                bounds[1] = mediaDatabase.getVoiceList().get(index + 1).gVideoStartTime - 1;
            }
        }

        return bounds;
    }

    /**
     * Marks the view as recording. A drag in this mode neither scrolls nor moves a handle, though
     * listeners are still told of the move.
     */
    public synchronized void beginRecord() {
        mode = TimelineTouchMode.RECORD;
    }

    /**
     * True hides the selected sound's outline and handles in onDraw.
     */
    public void setCurSound(boolean curSound) {
        this.curSound = curSound;
    }

    public void setOnTimelineListener(TimelineListener listener) {
        timelineListener = listener;
    }
}
