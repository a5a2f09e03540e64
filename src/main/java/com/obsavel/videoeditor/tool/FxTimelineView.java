/*
 * Shows the effect segments held in the media database as a horizontal strip that scrolls and lets
 * the user resize the selected segment. It draws frame thumbnails, one coloured bar per segment, a
 * centre axis, and an outline with handles on the selected segment. A touch that starts on a
 * handle of the selected segment puts the view in SLIDE mode, and moving then shifts that edge
 * through adjustFxTime. Any other drag scrolls timelinePosition, and the segment under the centre
 * line is reported to the listener. ACTION_DOWN sets touchMode and dragSide, and the later MOVE
 * and UP events rely on them; curFxEntity is shared by drawing, hit testing and resizing.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.List;

import org.dradelor.videoeditor.database.MediaDatabase;

import com.obsavel.videoeditor.entity.FxU3DEntity;

public class FxTimelineView extends BaseTimelineView2 {

  /**
   * SLIDE means a handle of curFxEntity is being dragged; in TOUCH or CLICK mode a move scrolls
   * the timeline instead.
   */
  private TimelineTouchMode touchMode = TimelineTouchMode.TOUCH;
  /**
   * When true, onDraw skips the outline and handles, and a handle drag returns before any time is
   * changed.
   */
  private boolean locked = false;

  /**
   * The selected segment, matched against list entries with equals. It is cleared whenever a plain
   * scroll moves the timeline.
   */
  private FxU3DEntity curFxEntity;


  public FxTimelineView(Context context) {
    super(context);
    // All three constructors load the same bitmap set, so the view looks the same however it is
    // created.
    loadTimelineBitmaps("FxTimeline");
  }


  public FxTimelineView(Context context, AttributeSet attrs) {
    super(context, attrs);
    loadTimelineBitmaps("FxTimeline");
  }


  public FxTimelineView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    loadTimelineBitmaps("FxTimeline");
  }

  @Override
  protected void onScrollStateChanged(boolean fromRefreshRunnable) {
    if (listener != null) {
      int oldTime = timelineToMsec(timelinePosition);
      FxU3DEntity currentFx = decodeFrameBitmap(oldTime);
      listener.onTimelineScrolled(getTimeline());
      listener.onCurrentFxChanged(currentFx);
      Logger.info("TimelineView", "FxTimelineView.refreshUI isDoingInertiaMoving:" + fastScrolling +
          " isUp:" + fromRefreshRunnable);
      if (fastScrolling && fromRefreshRunnable) {
        curFxEntity = currentFx;
        listener.onTimelineSeek(false, (float) oldTime / 1000);
      }
    }
  }

  /**
   * Returns the first entity in list order whose start..end range, both bounds inclusive, holds
   * the time, or null. A time equal to one segment's end and the next one's start therefore
   * matches the earlier segment.
   */
  public FxU3DEntity decodeFrameBitmap(int timeslineMsec) {
    if (mediaDatabase == null) {
      return null;
    }
    if (mediaDatabase.getFxU3DEntityList() == null) {
      return null;
    }
    for (FxU3DEntity fxU3DEntity : mediaDatabase.getFxU3DEntityList()) {
      if (timeslineMsec >= fxU3DEntity.gVideoStartTime
          && timeslineMsec <= fxU3DEntity.gVideoEndTime) {
        return fxU3DEntity;
      }
    }
    return null;
  }

  /**
   * Hit-tests the selected segment's edges in screen x, where an edge sits at -timelinePosition +
   * centerX + its pixel offset. Needs curFxEntity to be non-null, which the caller checks. For a
   * touch in the left sixth of the view or at or past the right edge, the right handle is tried
   * first; otherwise the left one is. E.g. edges at 300 and 320, handleTouchWidth 30, x 310 on a
   * 1080-wide view gives LEFT, because 270 < 310 < 330 and the left edge is tested first.
   */
  protected HandleSide getTouchedSide(float x) {

    float realLeft =
        -timelinePosition + centerX + msecToTimeline(curFxEntity.gVideoStartTime);
    float realRight = realLeft + msecToTimeline(curFxEntity.gVideoEndTime -
        curFxEntity.gVideoStartTime);
    if (x <= (viewWidth / 6)
        || x >= realRight) {
      if (x > realLeft && x > (realRight - handleTouchWidth) && x < (realRight +
          handleTouchWidth)) {
        return HandleSide.RIGHT;
      } else if (x > (realLeft - handleTouchWidth) && x < (realLeft + handleTouchWidth)) {
        return HandleSide.LEFT;
      }
    } else {
      if (x > (realLeft - handleTouchWidth) && x < (realLeft + handleTouchWidth)) {
        return HandleSide.LEFT;
      } else if (x > (realRight - handleTouchWidth) && x < (realRight + handleTouchWidth)) {
        return HandleSide.RIGHT;
      }
    }
    return null;
  }

  /**
   * Moves the dragged edge by the pixel delta converted to milliseconds and clamps it. With one
   * segment, start stays in 0..end-clipMinMsec and end stays in start+clipMinMsec..timeline end.
   * With several, an edge may not cross the neighbouring segment, and the minimum length is
   * applied after the neighbour clamp, so the minimum wins when both cannot hold.
   */
  private void adjustFxTime(float delta) {
    // The delta is cast to int first, so fractional pixels are dropped toward zero.
    int msec = timelineToMsec((int) delta);

    if (mediaDatabase.getFxU3DEntityList().size() == 1) {
      if (dragSide == HandleSide.LEFT) {
        curFxEntity.gVideoStartTime += msec;
        if (curFxEntity.gVideoStartTime > curFxEntity.gVideoEndTime - clipMinMsec) {
          curFxEntity.gVideoStartTime = curFxEntity.gVideoEndTime - clipMinMsec;
        }
        if (curFxEntity.gVideoStartTime < 0) {
          curFxEntity.gVideoStartTime = 0;
        }
      } else {
        curFxEntity.gVideoEndTime += msec;
        if (curFxEntity.gVideoEndTime < curFxEntity.gVideoStartTime + clipMinMsec) {
          curFxEntity.gVideoEndTime = curFxEntity.gVideoStartTime + clipMinMsec;
        }
        int totalEndMsec = timelineToMsec(totalWidth);
        if (curFxEntity.gVideoEndTime > totalEndMsec) {
          curFxEntity.gVideoEndTime = totalEndMsec;
        }
      }
    } else if (mediaDatabase.getFxU3DEntityList().size() > 1) {
      // Neighbours are found by position in the list, so the list is expected to be in time order.
      int curIndex = mediaDatabase.getFxU3DEntityList().indexOf(curFxEntity);
      if (dragSide == HandleSide.LEFT) {
        curFxEntity.gVideoStartTime += msec;
        if (curIndex == 0) {
          if (curFxEntity.gVideoStartTime < 0) {
            curFxEntity.gVideoStartTime = 0;
          }
        } else {
          // E.g. start 1000 moved by -400 gives 600; a previous segment ending at 800 pulls it
          // back to 800.
          FxU3DEntity entityTmp = mediaDatabase.getFxU3DEntityList().get(curIndex - 1);
          if (curFxEntity.gVideoStartTime < entityTmp.gVideoEndTime) {
            curFxEntity.gVideoStartTime = entityTmp.gVideoEndTime;
          }
        }
        if (curFxEntity.gVideoStartTime > curFxEntity.gVideoEndTime - clipMinMsec) {
          curFxEntity.gVideoStartTime = curFxEntity.gVideoEndTime - clipMinMsec;
        }
      } else {
        curFxEntity.gVideoEndTime += msec;
        if (curIndex == mediaDatabase.getFxU3DEntityList().size() - 1) {
          int totalEndMsec = timelineToMsec(totalWidth);
          if (curFxEntity.gVideoEndTime > totalEndMsec) {
            curFxEntity.gVideoEndTime = totalEndMsec;
          }
        } else {
          FxU3DEntity entityTmp = mediaDatabase.getFxU3DEntityList().get(curIndex + 1);
          if (curFxEntity.gVideoEndTime > entityTmp.gVideoStartTime) {
            curFxEntity.gVideoEndTime = entityTmp.gVideoStartTime;
          }
        }
        if (curFxEntity.gVideoEndTime < curFxEntity.gVideoStartTime + clipMinMsec) {
          curFxEntity.gVideoEndTime = curFxEntity.gVideoStartTime + clipMinMsec;
        }
      }
    }
    // For safe
    if (dragSide == HandleSide.LEFT) {
      // Runs after both branches. An inverted range is reset to clipMinMsec long, which can push
      // start below zero, so the zero check follows it. The right edge is finally capped at
      // durationMsec.
      if (curFxEntity.gVideoStartTime > curFxEntity.gVideoEndTime) {
        curFxEntity.gVideoStartTime = curFxEntity.gVideoEndTime - clipMinMsec;
      }

      if (curFxEntity.gVideoStartTime < 0) {
        curFxEntity.gVideoStartTime = 0;
      }
    } else {
      if (curFxEntity.gVideoEndTime < curFxEntity.gVideoStartTime) {
        curFxEntity.gVideoEndTime = curFxEntity.gVideoStartTime + clipMinMsec;
      }
      if (curFxEntity.gVideoEndTime > durationMsec) {
        curFxEntity.gVideoEndTime = durationMsec;
      }
    }
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if (mediaDatabase == null || totalWidth == 0) {
      return;
    }

    // draw background
    int[] timeRange = calStartEnd(timelinePosition);
    int start = timeRange[0];

    setPaint(5);

    // totalLeft is the screen x of the range start from calStartEnd, scaled by pixelsPerSecond;
    // totalRight is the screen x of the timeline end.
    float totalLeft =
        -timelinePosition + centerX + start * pixelsPerSecond;
    float totalRight = -timelinePosition + centerX + totalWidth;

    // draw frame bitmap
    if (frameBitmaps != null) {
      // Thumbnails are laid out from the end of frameBitmaps backwards. The remainder narrower
      // than one frame is drawn as a cropped frame at totalLeft. E.g. span 250, frameWidth 100, no
      // tail and 5 bitmaps: the right 50 px of bitmap 2 goes at totalLeft, and bitmaps 3 and 4 go
      // at +50 and +150.
      int showBitmapWidth = Math.round(totalRight - totalLeft - tailWidth);
      int firstIndex;
      int visibleWidth = 0;
      int firstBitmapXOffset = 0;
      {
        firstIndex = showBitmapWidth / frameWidth;
        // A tail pushes the start one more frame from the end.
        firstBitmapXOffset = tailWidth > 0 ? 1 : 0;
        visibleWidth = showBitmapWidth % frameWidth;
        firstIndex = firstIndex + firstBitmapXOffset;

        int j = frameBitmaps.size() - firstIndex;
        int firstFullIndex;
        if (visibleWidth > 0) {
          j--;
          firstFullIndex = j + 1;
          Bitmap bmpTmp = frameBitmaps.get(j);
          if (bmpTmp != null) {
            // The crop starts here so that the right-hand part of the bitmap is kept.
            int x = Math.abs(bmpTmp.getWidth() - visibleWidth);
            canvas.drawBitmap(Bitmap.createBitmap(bmpTmp, x, 0, visibleWidth, bmpTmp.getHeight()),
                totalLeft, 0 + timelineTop, null);
          }
        } else {
          firstFullIndex = j;
        }

        // Clamped when more frames fit than exist.
        if (firstFullIndex < 0) {
          firstFullIndex = 0;
        }
        for (j = firstFullIndex; j < frameCount; j++) {
          float left = totalLeft + visibleWidth + frameWidth * (j - firstFullIndex);

          Bitmap bmp = frameBitmaps.get(j);
          if (bmp != null) {
            canvas.drawBitmap(bmp, left, 0 + timelineTop, null);
          }
        }
      }

    }

    if (mediaDatabase == null) {
      return;
    }

    float startX = 0;
    float stopX = 0;
    List<FxU3DEntity> fxU3DEntities = mediaDatabase.getFxU3DEntityList();
    if (fxU3DEntities != null && fxU3DEntities.size() > 0) {
      FxU3DEntity entityTmp;
      float entityLeft;
      float entityRight;
      for (int i = 0; i < fxU3DEntities.size(); i++) {
        entityTmp = fxU3DEntities.get(i);

        entityLeft = -timelinePosition + centerX +
            msecToTimeline(entityTmp.gVideoStartTime);
        entityRight = entityLeft + msecToTimeline(entityTmp.gVideoEndTime -
            entityTmp.gVideoStartTime);

        // Segments are taken in list order, so the first one starting past the drawn end stops the
        // loop.
        if (entityLeft > totalRight) {
          break;
        }
        // The bar is cut at totalRight, and the shortened end time is written back into the
        // entity, so drawing can change the stored data.
        if (entityRight > totalRight) {
          entityRight = totalRight;
          int stopMsec = (int) ((entityRight - entityLeft) * msecPerFrame / pixelsPerSecond)+entityTmp.gVideoStartTime;
          entityTmp.gVideoEndTime = stopMsec;
        }
        // The selected segment gets paint 4 and the others paint 0; its bounds are kept for the
        // outline below.
        if (curFxEntity != null && entityTmp.equals(curFxEntity)) {
          setPaint(4);
        } else {
          setPaint(0);
        }
        canvas.drawRect(entityLeft, 0 + timelineTop, entityRight, lineBottom, paint);
        if (curFxEntity != null && entityTmp.equals(curFxEntity)) {
          startX = entityLeft;
          stopX = entityRight;
        }
      }
    }

    // The centre axis and its marker are hidden while a handle is dragged.
    if (touchMode != TimelineTouchMode.SLIDE) {
      setPaint(2);
      canvas.drawBitmap(axisBitmap, null, centerLineRect, null);
      canvas.drawBitmap(triangleBitmap, null, centerHandleRect, null);
    }
    if (!locked) {
      if (curFxEntity == null) {
        return;
      }
      if (touchMode == TimelineTouchMode.CLICK
          || touchMode == TimelineTouchMode.SLIDE || touchMode == TimelineTouchMode.TOUCH) {
        paint.setColor(seekLineColor);
        // draw select rect line
        canvas.drawRect(startX, 0 + timelineTop, stopX, (0 + timelineTop) + 1, paint);
        canvas.drawRect(startX, lineBottom - 1, stopX, lineBottom - 1 + 1, paint);

        float realLeft =
            -timelinePosition + centerX + msecToTimeline(curFxEntity.gVideoStartTime);
        float realRight = realLeft + msecToTimeline(curFxEntity.gVideoEndTime -
            curFxEntity.gVideoStartTime);
        if (realRight > totalRight) {
          realRight = totalRight;
        }
        if (realLeft > realRight) {
          realLeft = realRight;
        }
        // The handle drawn last appears on top. A dragged handle is drawn last and highlighted.
        // Otherwise the left handle goes underneath when it lies in the left sixth, the same rule
        // getTouchedSide uses to choose which handle wins.
        if (touchMode == TimelineTouchMode.SLIDE && dragSide == HandleSide.LEFT) {
          drawHandle(realRight, false, canvas, HandleSide.RIGHT);
          drawHandle(realLeft, true, canvas, HandleSide.LEFT);
        } else if (touchMode == TimelineTouchMode.SLIDE && dragSide == HandleSide.RIGHT) {
          drawHandle(realLeft, false, canvas, HandleSide.LEFT);
          drawHandle(realRight, true, canvas, HandleSide.RIGHT);
        } else if (realLeft <= (viewWidth / 6)) {
          drawHandle(realLeft, false, canvas, HandleSide.LEFT);
          drawHandle(realRight, false, canvas, HandleSide.RIGHT);
        } else {
          drawHandle(realRight, false, canvas, HandleSide.RIGHT);
          drawHandle(realLeft, false, canvas, HandleSide.LEFT);
        }
      }
    }

  }

  @Override
  public void setTimelineByMsec(int msec) {
    Logger.info("Music", "TimelineView setTimelineByMsec msec:"
        + msec + " startTimeline:" + timelinePosition);
    timelinePosition = msecToTimeline(msec);
    Logger.info("Music", "TimelineView setTimelineByMsec startTimeline:"
        + timelinePosition);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // Stops any inertia and keeps the parent from intercepting, so the whole drag stays with
        // this view until UP or CANCEL.
        resetInertiaState();
        if (listener != null) {
          listener.onTimelineTouched(this);
        }
        getParent().requestDisallowInterceptTouchEvent(true);
        timelineTouchX = event.getX();
        timelineTouchY = timelineTouchX;
        // Without a selected segment, touchMode keeps its previous value.
        if (curFxEntity != null) {
          dragSide = getTouchedSide(event.getX());
          if (dragSide != null) {
            touchMode = TimelineTouchMode.SLIDE;
          } else {
            touchMode = TimelineTouchMode.TOUCH;
          }
        }
        break;
      case MotionEvent.ACTION_MOVE:
        float currentX = event.getX();
        float distance = currentX - timelineTouchX;
        Logger.info("TimelineView", "timeline===curx=" + currentX + "===" +
            "disx===" +
            distance + "===lastx===" + timelineTouchX + "===");
        // Moves under 0.01 px are ignored without updating timelineTouchX, so they build up until
        // one counts.
        if (Math.abs(distance) < 0.01) {
          break;
        }

        updateScrollSpeed(distance);

        // A plain drag deselects and moves the position against the finger, e.g. a 20 px move
        // right lowers it by 20, clamped to 0..totalWidth.
        if (touchMode == TimelineTouchMode.TOUCH || touchMode == TimelineTouchMode.CLICK) {
          curFxEntity = null;
          timelinePosition -= distance;
          if (timelinePosition < 0) {
            timelinePosition = 0;
          } else if (timelinePosition > totalWidth) {
            timelinePosition = totalWidth;
          }
        } else if (touchMode == TimelineTouchMode.SLIDE && curFxEntity != null) {
          if (locked) {
            return true;
          }

          // Near a screen edge a handle drag also scrolls the timeline. The step is sideMargin
          // times a rate that grows from 0 to 1 toward the edge, and the same step is added to
          // distance so the handle keeps up. E.g. halfWidth 540, x 135, sideMargin 40 gives rate
          // 0.75, a 30 px scroll and distance lowered by 30.
          if (currentX < halfWidth && distance < 0) {
            if (timelinePosition >= sideMargin) {
              float rate = (halfWidth - currentX) / halfWidth;
              timelinePosition = timelinePosition - sideMargin * rate;
              distance -= sideMargin * rate;
            } else {
              distance -= timelinePosition;
              timelinePosition = 0;
            }
          } else if (currentX > displayMetrics.widthPixels - halfWidth && distance > 0) {
            if (timelinePosition + sideMargin > totalWidth) {
              distance = distance + (totalWidth - timelinePosition);
              timelinePosition = totalWidth;
            } else {
              float rate = (halfWidth - displayMetrics.widthPixels + currentX) / halfWidth;
              timelinePosition = timelinePosition + sideMargin * rate;
              distance += sideMargin * rate;
            }
          }

          // Listener side codes are 0 for the left edge and 1 for the right.
          adjustFxTime(distance);

          if (listener != null) {
            listener.onFxSlide((dragSide == HandleSide.LEFT) ? 0 : 1, curFxEntity);
          }
        }

        invalidate();
        timelineTouchX = currentX;
        // Calculate current frame entity and notify listener
        if (listener != null) {
          // While a handle is dragged, the segment under the centre line is not reported.
          if (touchMode != TimelineTouchMode.SLIDE) {
            int oldTime = timelineToMsec(timelinePosition);
            FxU3DEntity newfxEntity = decodeFrameBitmap(oldTime);
            listener.onTimelineScrolled(getTimeline());
            listener.onCurrentFxChanged(newfxEntity);
          }
        }
        return true;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        // Ending a handle drag reports the final range and returns to TOUCH mode without seeking.
        if (touchMode == TimelineTouchMode.SLIDE && curFxEntity != null) {
          listener.onFxSlideEnd(
              (dragSide == HandleSide.LEFT) ? 0 : 1,
              curFxEntity);
          touchMode = TimelineTouchMode.TOUCH;
        } else {
          timelineTouchX = 0;
          event.getX();
          dragSide = null;
          touchMode = TimelineTouchMode.TOUCH;

          // A slow release selects the segment under the centre line and seeks there. A fast one
          // starts inertia scrolling.
          if (!isSpeedAboveThreshold()) {
            int oldTime = timelineToMsec(timelinePosition);
            // when timeline motion is standstill, notify listener to seek
            curFxEntity = decodeFrameBitmap(oldTime);
            if (listener != null) {
              listener.onTimelineSeek(false, (float) oldTime / 1000);
            }
          } else {
            startInertiaScroll();
          }
        }
        // There is no break before default, but default only breaks, so the fall-through has no
        // effect.
        invalidate();
        getParent().requestDisallowInterceptTouchEvent(false);

      default:
        break;
    }
    return true;
  }

  /**
   * Selects a segment from outside, resets the mode and redraws.
   */
  public void setCurFxU3DEntity(FxU3DEntity entity) {
    curFxEntity = entity;
    touchMode = TimelineTouchMode.TOUCH;
    invalidate();
  }

  /**
   * Does not redraw, so the change shows on the next draw.
   */
  public void setLock(boolean locked) {
    this.locked = locked;
  }

  public FxU3DEntity getCurFxU3DEntity() {
    return curFxEntity;
  }

  private TimelineListener listener;

  public void setOnTimelineListener(TimelineListener listener) {
    this.listener = listener;
  }

  /**
   * Callbacks from this view. Times passed to onTimelineSeek are in seconds, and leftOrRight is 0
   * for the start edge and 1 for the end edge.
   */
  public interface TimelineListener {
    public void onTimelineScrolled(float timeline);

    public void onFxSlide(int leftOrRight, FxU3DEntity entity);

    public void onFxSlideEnd(int leftOrRight, FxU3DEntity entity);

    public void onCurrentFxChanged(FxU3DEntity fxEntity);

    public void onTimelineTouched(FxTimelineView timeline);

    public void onTimelineSeek(boolean fromMagneticAdsorption, float time);
  }
}
