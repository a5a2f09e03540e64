/*
 * Shows a horizontal video timeline of frame thumbnails with clip dividers, draws each mosaic's
 * time range as a rectangle over it, and lets the user scroll the timeline or drag the selected
 * mosaic's start and end handles. Pixel positions come from millisecond times as ms * scaleUnit /
 * frameMsec, shifted by -timelinePos + centerX, so the time at timelinePos sits at the view
 * centre. onTouchEvent changes timelinePos and the mosaic's millisecond fields, then calls
 * invalidate so onDraw repaints from that shared state. On release a dragged edge snaps to a
 * nearby clip end, and the listener hears of every selection, drag and time change.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;

import java.util.List;

import org.dradelor.videoeditor.database.MediaDatabase;

public class MosaicTimelineView extends BaseTimelineView
{

    /**
     * Mosaic whose outline and handles are drawn and whose times handle drags edit; null means
     * nothing is selected, and scrolling the timeline by touch clears it.
     */
    private Mosaic currentMosaic;
    /**
     * Mosaic found under the centre line while the timeline is scrolled by touch; reset to null on
     * every down and up.
     */
    private Mosaic tempMosaic;
    private TouchState touchState = TouchState.TOUCH;
    /**
     * Finger movement in pixels since the last handled move event; edge auto-scroll adds its own
     * scroll to it so a dragged handle keeps pace with the moving content.
     */
    private float moveDelta;
    /**
     * When set, the outline and handles are not drawn and handle drags are ignored, but plain
     * scrolling still works.
     */
    private boolean locked = false;
    private TimelineListener listener;

    /**
     * Callbacks for the host; times are in seconds, and the int type passed with drags is 0 for
     * the left handle and 1 for the right.
     */
    public interface TimelineListener
    {
        void onTimelineChanged(float sec);

        void onTimeChanged(boolean fromUser, float sec);

        void onMosaicSelected(Mosaic mosaic);

        void onMosaicDragged(int type, Mosaic mosaic);

        void onMosaicDragEnd(int type, Mosaic mosaic);

        void onTimelineTouched(MosaicTimelineView view);
    }


    /**
     * Each constructor loads the handle bitmaps under the same key, so the view is ready however
     * it is created.
     */
    public MosaicTimelineView(Context context)
    {
        super(context);
        loadHandleBitmaps("MosaicTimeline");
    }

    public MosaicTimelineView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        loadHandleBitmaps("MosaicTimeline");
    }

    public MosaicTimelineView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        loadHandleBitmaps("MosaicTimeline");
    }

    public boolean selectMosaic(Mosaic mosaicEntity)
    {
    	// Copies the seconds fields into the millisecond fields that drawing and dragging use,
    	// truncating; for example startTime 1.2345 becomes 1234 ms.
    	mosaicEntity.gVideoStartTime = (int)(mosaicEntity.startTime * 1000);
    	mosaicEntity.gVideoEndTime = (int)(mosaicEntity.endTime * 1000);
    	this.currentMosaic = mosaicEntity;
        invalidate();
        return true;
    }
    public Mosaic selectMosaicAt(boolean select, float curTimeS)
    {
        // The lookup runs either way, but the result is kept only when select is true; otherwise
        // the earlier selection is returned unchanged.
        Mosaic mosaicEntity = getMosaicAtMsec((int)(curTimeS * 1000));
        if (select)
        {
            this.currentMosaic = mosaicEntity;
            invalidate();
        }

        return this.currentMosaic;
    }

    public Mosaic getMosaicAtMsec(int curMsec)
    {
        // Converts to seconds because the lookup compares against the mosaic's seconds fields, not
        // its millisecond fields.
        return findMosaicAtSec(curMsec / 1000.0f);
    }

    public Mosaic getMosaicById(int id)
    {
    	if(mediaDatabase == null)
    	{
    		return null;
    	}
    	else if(mediaDatabase.getMosaicList() == null)
    	{
    		return null;
    	}
    	else
    	{
    		// Returns the first mosaic in list order with a matching id, or null when there is no
    		// database, no list or no match.
    		for(Mosaic tempMosaic :mediaDatabase.getMosaicList())
    		{
    			if(tempMosaic.id == id)
    			{
    				return tempMosaic;
    			}
    		}
    	}
    	return null;
    }
    public int countMosaicsAtMsec(int curMsec)
    {
    	int result = 0;
    	if(mediaDatabase == null)
    	{
    		return result;
    	}
    	else if(mediaDatabase.getMosaicList() == null)
    	{
    		return result;
    	}
    	else
    	{
    		for(Mosaic tempMosaic :mediaDatabase.getMosaicList())
    		{
    			// Half-open range on the millisecond fields: a mosaic from 1000 to 2000 ms counts
    			// at 1000 but not at 2000, unlike findMosaicAtSec, which includes both ends.
    			if(curMsec>=tempMosaic.getGVideoStartTime()&&curMsec<tempMosaic.getGVideoEndTime())
    			{
    				result ++;
    			}
    		}
    	}
        return result;
    }

    public void clearCurrentMosaic()
    {
        this.currentMosaic = null;
        invalidate();
    }

    public boolean isLocked()
    {
        return this.locked;
    }

    @Override
	public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if ((mediaDatabase != null) && (this.totalTimeline != 0.0F))
        {
            // range[0] is a frame index; multiplying by scaleUnit gives the pixel where the
            // thumbnail strip starts, and realEndX is the screen x of the end of the whole
            // timeline.
            int[] range = calcStartEnd(timelinePos);
            setPaint(5);
            float realStartX = -timelinePos + centerX + range[0] * scaleUnit;
            float realEndX = -timelinePos + centerX + totalTimeline;
            int remainWidth;
            int bitmaps;
            float timelineRemain;
            if (this.bitmaps != null)
            {
                // Works back from the end of the timeline: the width left after the last, possibly
                // narrower, thumbnail is split into whole frames plus a remainder. With a span of
                // 555 px, lastBitmapWidth 30 and frameWidth 100, remainWidth is 525, giving 5
                // frames plus 1 for the last, and a 25 px remainder.
                remainWidth = Math.round(realEndX - realStartX - lastBitmapWidth);
                bitmaps = remainWidth / frameWidth;
                if (lastBitmapWidth > 0)
                {
                    bitmaps += 1;
                }
                timelineRemain = remainWidth % frameWidth;
                int startIndex = this.bitmaps.size() - bitmaps;
                remainWidth = Math.round(timelineRemain);
                // A remainder is filled with the right-hand slice of the thumbnail before
                // startIndex, drawn at realStartX; startIndex is then restored so whole frames
                // begin remainWidth pixels further right.
                if (remainWidth > 0)
                {
                    startIndex--;
                    Bitmap startBitmap = this.bitmaps.get(startIndex);
                    if (startBitmap != null)
                    {
                        Bitmap startBitmap2 = Bitmap.createBitmap(startBitmap, startBitmap.getWidth() - remainWidth, 0, remainWidth, startBitmap.getHeight());
                        canvas.drawBitmap(startBitmap2, realStartX, topOffset + 0.0F, null);
                    }

                    startIndex++;
                }

                // Stops the frame loop from reading a negative index when there are fewer
                // thumbnails than the timeline needs.
                if (startIndex < 0)
                {
                    startIndex = 0;
                }

                int endIndex = bitmapCount;
                for (int i = startIndex; i < endIndex; i++)
                {
                    float left = remainWidth + realStartX + frameWidth * (i - startIndex);
                    Bitmap bitmap = this.bitmaps.get(i);
                    if (bitmap != null)
                    {
                        canvas.drawBitmap(bitmap, left, topOffset + 0.0F, null);
                    }

                    // clipEndTimes maps a frame index to a clip end time in ms, and ms % 1000 is
                    // the position inside that frame. A clip ending in the frame before startIndex
                    // still has its divider drawn, measured back from the first whole frame by the
                    // part of that frame after the clip end.
                    if (startIndex > 0 && clipEndTimes.indexOfKey(startIndex - 1) >= 0)
                    {
                        int ms = clipEndTimes.valueAt(clipEndTimes.indexOfKey(startIndex - 1)) % 1000;
                        spareBitmap = Bitmap.createBitmap(dividerBitmap, 0, 0, dividerBitmap.getWidth(), frameHeight);
                        canvas.drawBitmap(spareBitmap, remainWidth + realStartX - msecToTimeline(1000 - ms), topOffset + 0.0F, null);
                    }

                    if (clipEndTimes.indexOfKey(i) >= 0)
                    {
                        int ms = clipEndTimes.valueAt(clipEndTimes.indexOfKey(i)) % 1000;
                        // The divider goes ms % 1000 into frame i; one ending within a pixel of
                        // realEndX is not drawn, so the end of the timeline shows no divider.
                        float rightX = left + msecToTimeline(ms);
                        if (rightX < realEndX - 1.0F)
                        {
                            spareBitmap = Bitmap.createBitmap(dividerBitmap, 0, 0, dividerBitmap.getWidth(), frameHeight);
                            canvas.drawBitmap(spareBitmap, rightX, topOffset + 0.0F, null);
                        }
                    }
                }
            }
            if ((this.mediaDatabase != null) && (this.mediaDatabase.getMosaicList() != null))
            {
                List<Mosaic> mosaicEntities = this.mediaDatabase.getMosaicList();
                for (int i = 0; i < mosaicEntities.size(); i++)
                {
                    Mosaic mosaicEntity = mosaicEntities.get(i);
                    // Pixel positions are cast to int before the offset is added, so rectangles
                    // land on whole-pixel steps.
                    float start = 1.0F * -timelinePos + this.centerX + (int)(mosaicEntity.getGVideoStartTime() * scaleUnit * 1.0F / frameMsec);
                    float end = start + (int)(1.0F * (mosaicEntity.getGVideoEndTime() - mosaicEntity.getGVideoStartTime()) * scaleUnit / frameMsec);
                    // Drawing stops at the first mosaic in list order whose start lies past the
                    // end of the timeline; later entries are not drawn.
                    if (start > realEndX)
                    {
                        break;
                    }
                    if (end > realEndX)
                    {
                    	// milliseconds left until the end of the timeline
                        timelineRemain = 1.0F * (realEndX - start) * frameMsec  / scaleUnit;
                        mosaicEntity.gVideoEndTime = mosaicEntity.gVideoStartTime + (int)timelineRemain;
                        end = realEndX;
                    }
                    // The selected mosaic gets its own paint; rectangles are drawn in list order,
                    // so a later mosaic covers an earlier one where they overlap.
                    if ((this.currentMosaic != null) && (mosaicEntity.equals(this.currentMosaic)))
                    {
                        setPaint(4);
                    }
                    else
                    {
                        setPaint(0);
                    }
                    canvas.drawRect(start, topOffset + 0.0F, end, this.bottomY, this.paint);
                }
            }
            if (this.touchState != TouchState.SLIDE)
            {
                setPaint(2);
                canvas.drawBitmap(axisBitmap, null, leftHandleRect, null);
                canvas.drawBitmap(this.triangleBitmap, null, rightHandleRect, null);
            }
            // The outline and handles are drawn only for an unlocked selection when dragSelect is
            // off and the touch state is CLICK, SLIDE or TOUCH.
            if ((this.locked) || (this.currentMosaic == null) || (dragSelect))
            {
                return;
            }
            if ((this.touchState != TouchState.CLICK) && (this.touchState != TouchState.SLIDE) && (this.touchState != TouchState.TOUCH))
            {
                return;
            }

            float startX = -timelinePos + this.centerX + (int)(currentMosaic.getGVideoStartTime() * scaleUnit * 1.0F / frameMsec);
            float endX = startX + (int)(1.0F * (currentMosaic.getGVideoEndTime() - currentMosaic.getGVideoStartTime()) * scaleUnit / frameMsec);
            // Clamping keeps the outline inside the timeline, and a start past the clamped end
            // collapses to zero width instead of drawing backwards.
            if (endX > realEndX)
            {
                endX = realEndX;
            }
            if (startX > endX)
            {
                startX = endX;
            }
            this.paint.setColor(seekLineColor);
            canvas.drawRect(startX, topOffset + 0.0F, endX, topOffset + 0.0F + 1.0F, this.paint);
            canvas.drawRect(startX, this.bottomY - 1, endX, this.bottomY, this.paint);
            // The handle drawn last is on top. While sliding, the active handle is drawn last and
            // highlighted. Otherwise the right handle is on top when startX is in the left sixth
            // of the view, and the left handle is on top elsewhere, the same preference
            // getHandleSideAt uses when both hit zones overlap.
            if ((this.touchState == TouchState.SLIDE) && (this.activeSide == HandleSide.LEFT))
            {
                drawHandle(endX, false, canvas, HandleSide.RIGHT);
                drawHandle(startX, true, canvas, HandleSide.LEFT);
            }
            else if ((this.touchState == TouchState.SLIDE) && (this.activeSide == HandleSide.RIGHT))
            {
                drawHandle(startX, false, canvas, HandleSide.LEFT);
                drawHandle(endX, true, canvas, HandleSide.RIGHT);
            }
            else
            {
                if (startX <= viewWidth / 6)
                {
                    drawHandle(startX, false, canvas, HandleSide.LEFT);
                    drawHandle(endX, false, canvas, HandleSide.RIGHT);
                }
                else
                {
                    drawHandle(endX, false, canvas, HandleSide.RIGHT);
                    drawHandle(startX, false, canvas, HandleSide.LEFT);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        float now;
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
            	resetState();
                now = event.getX();
                if (this.listener != null)
                {
                    this.listener.onTimelineTouched(this);
                }
                // Stops a scrolling parent from taking the horizontal drag until the finger lifts;
                // it is released again at the end of the up and cancel case.
                getParent().requestDisallowInterceptTouchEvent(true);
                // touchStartX is the base for the next move delta and moves with each move event,
                // while touchDownX keeps the first touch position.
                this.touchStartX = now;
                touchDownX = now;
                if (this.currentMosaic != null)
                {
                    // A touch on either handle of the selected mosaic starts a handle drag
                    // (SLIDE); any other touch scrolls the timeline.
                    this.activeSide = getHandleSideAt(now);
                    if (this.activeSide != null)
                    {
                        this.touchState = TouchState.SLIDE;
                    }
                    else
                    {
                        this.touchState = TouchState.TOUCH;
                    }
                }
                this.tempMosaic = null;

                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            {
            	if ((this.touchState == TouchState.SLIDE) && (this.currentMosaic != null) && (this.listener != null))
            	{
            		// Snapping runs once, on release. It is skipped unless there is a listener, so
            		// without a listener a drag ends without snapping.
            		this.listener.onMosaicDragEnd(this.activeSide == HandleSide.LEFT ? 0 : 1, this.currentMosaic);
            		this.touchState = TouchState.TOUCH;
            		int width = dividerBitmap.getWidth();
            		if (activeSide ==  HandleSide.LEFT)//当前拖动的是左侧
            		{
            			for (int i = 0; i < this.clipEndTimes.size(); i++) {
            				// Snaps when the start lies strictly within 200 ms of a clip end on
            				// either side. For example, startTime 4.9 s against a clip end of 5000
            				// ms gives 100 ms, so both millisecond fields move by +100 and the
            				// mosaic keeps its length. The distance is taken from the seconds
            				// field startTime.
            				if ((currentMosaic.startTime * 1000 < clipEndTimes.valueAt(i) && clipEndTimes.valueAt(i) - currentMosaic.startTime * 1000 < 200)
            						|| (currentMosaic.startTime * 1000 > clipEndTimes.valueAt(i) && currentMosaic.startTime * 1000 - clipEndTimes.valueAt(i) < 200)) {
            					currentMosaic.gVideoStartTime = (int) (currentMosaic.gVideoStartTime + clipEndTimes.valueAt(i) - currentMosaic.startTime * 1000);
            					currentMosaic.gVideoEndTime = (int) (currentMosaic.gVideoEndTime + clipEndTimes.valueAt(i) - currentMosaic.startTime * 1000);
            					currentMosaic.startTime = currentMosaic.gVideoStartTime / 1000.0f;
            					currentMosaic.endTime = currentMosaic.gVideoEndTime / 1000.0f;
            					// After a snap the view shifts by 50 px and reports the new time,
            					// and the device vibrates for 300 ms so the user feels the snap.
            					this.timelinePos += 50;
            					if (this.listener != null) {
            						this.listener.onTimeChanged(false, timelineToMsec(timelinePos) / 1000.0f);
            					}
            					Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            					vibrator.vibrate(300);
            				}

            			}
            		}
            		else if (activeSide ==  HandleSide.RIGHT)//当前拖动的是右侧
            		{
            			for (int i = 0; i < this.clipEndTimes.size(); i++) {

            				// Only the end moves. It snaps when it lies up to 200 ms before a clip
            				// end or up to 400 ms after one. The new end is the clip end plus half
            				// the divider width in ms, so it lines up with the centre of the
            				// divider drawn at that boundary. For example, an end of 5.3 s against
            				// 5000 ms becomes 5000 ms plus that half width.
            				if ((currentMosaic.endTime* 1000 < clipEndTimes.valueAt(i) && clipEndTimes.valueAt(i) - currentMosaic.endTime* 1000 < 200)) {
            					currentMosaic.gVideoEndTime = (int) (currentMosaic.gVideoEndTime + clipEndTimes.valueAt(i) - currentMosaic.endTime * 1000 + timelineToMsec(width/2));
            					currentMosaic.endTime = currentMosaic.gVideoEndTime / 1000.0f;
            					this.timelinePos -= 50;
            					if (this.listener != null) {
            						this.listener.onTimeChanged(false, timelineToMsec(timelinePos) / 1000.0f);
            					}
            					Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            					vibrator.vibrate(300);
            				}
            				else if((currentMosaic.endTime* 1000 > clipEndTimes.valueAt(i)) && currentMosaic.endTime * 1000 - clipEndTimes.valueAt(i) < 400)
            				{
            					currentMosaic.gVideoEndTime = (int) (currentMosaic.gVideoEndTime + clipEndTimes.valueAt(i) - currentMosaic.endTime * 1000 + timelineToMsec(width/2));
            					currentMosaic.endTime = currentMosaic.gVideoEndTime / 1000.0f;
            					this.timelinePos -= 50;
            					if (this.listener != null) {
            						this.listener.onTimeChanged(false, timelineToMsec(timelinePos) / 1000.0f);
            					}
            					Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            					vibrator.vibrate(300);
            				}

            			}
            		}
            	}
            	else
            	{
            		this.touchStartX = 0;
                	now = event.getX();
                	this.activeSide = null;
                	this.touchState = TouchState.TOUCH;

                	// A slow release selects the mosaic under the centre line at once. A fast
                	// fling starts inertia instead, and selection then waits for
                	// onScrollStateChanged.
                	if(!isFastScrolling())
                	{
                		int msec = timelineToMsec(this.timelinePos);
                		this.currentMosaic = this.getMosaicAtMsec(msec);
                		if(listener != null)
                		{
                			listener.onTimeChanged(false, msec / 1000.0f);
                		}
                	}
                	else
                	{
                		startInertia();
                	}
            	}
                invalidate();
                this.tempMosaic = null;

                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            }

            case MotionEvent.ACTION_MOVE:
            {
                if (this.mediaDatabase == null)
                {
                    return true;
                }
                now = event.getX();
                this.moveDelta = (now - this.touchStartX);
                // Movement under 0.01 px returns without updating touchStartX, so tiny moves add
                // up until they pass the threshold.
                if (Math.abs(this.moveDelta) < 0.01)
                {
                    return true;
                }

                initInertiaOnMove(moveDelta);

                if ((this.touchState == TouchState.TOUCH) || (this.touchState == TouchState.CLICK))
                {
                    this.currentMosaic = null;
                    // The finger and the content move together: dragging right lowers timelinePos,
                    // which is kept between 0 and totalTimeline.
                    this.timelinePos -= this.moveDelta;
                    if (this.timelinePos < 0.0F)
                    {
                        this.timelinePos = 0.0F;
                    }
                    else if (this.timelinePos > this.totalTimeline)
                    {
                        this.timelinePos = this.totalTimeline;
                    }
                }
                else if ((this.touchState == TouchState.SLIDE) && (this.currentMosaic != null))
                {
                    if (this.locked)
                    {
                        return true;
                    }

                    // Edge auto-scroll: a finger in the left sideWidth zone moving left scrolls by
                    // up to tickSpacing, scaled by how deep it is in the zone. With sideWidth 100
                    // and the finger at x 25, the scroll is 0.75 tickSpacing. The same amount goes
                    // into moveDelta so the handle follows the scroll.
                    if ((now < sideWidth) && (this.moveDelta < 0.0F))
                    {
                        if (this.timelinePos >= tickSpacing)
                        {
                            this.moveDelta -= tickSpacing * ((sideWidth - now) / sideWidth);
                            this.timelinePos -= tickSpacing * ((sideWidth - now) / sideWidth);
                        }
                        else
                        {
                            // Near the start only the distance left to 0 is scrolled, so
                            // timelinePos never goes negative.
                            this.moveDelta -= this.timelinePos;
                            this.timelinePos = 0.0F;
                        }
                    }
                    else if ((now > this.displayMetrics.widthPixels - sideWidth) && (this.moveDelta > 0.0F))
                    {
                        if (this.timelinePos + tickSpacing > this.totalTimeline)
                        {
                            this.moveDelta += this.totalTimeline - this.timelinePos;
                            this.timelinePos = this.totalTimeline;
                        }
                        else
                        {
                            this.moveDelta += tickSpacing * ((sideWidth - this.displayMetrics.widthPixels + now) / sideWidth);
                            this.timelinePos += tickSpacing * ((sideWidth - this.displayMetrics.widthPixels + now) / sideWidth);
                        }

                    }

                    int mosaicEntityMsecDelta = timelineToMsec(this.moveDelta);
                    if (this.activeSide ==  HandleSide.LEFT)
                    {
                        // The start moves only while it is above 0, or at 0 and moving right, so a
                        // left handle resting at zero can't be pushed further left.
                        if ((this.currentMosaic.gVideoStartTime > 0) || ((this.currentMosaic.gVideoStartTime == 0) && (mosaicEntityMsecDelta > 0)))
                        {
                            // If the end is already past durationMsec it is clamped there, and the
                            // start is placed scrollRange before it to keep the last length.
                            if (this.currentMosaic.gVideoEndTime > this.durationMsec)
                            {
                                this.currentMosaic.gVideoEndTime = this.durationMsec;
                                this.currentMosaic.endTime = (this.currentMosaic.gVideoEndTime / 1000.0f);
                                if (this.scrollRange != 0)
                                {
                                    this.currentMosaic.gVideoStartTime = (this.currentMosaic.gVideoEndTime - this.scrollRange);
                                }
                            }
                            else
                            {
                                this.currentMosaic.gVideoStartTime += mosaicEntityMsecDelta;
                                this.currentMosaic.endTime = (this.currentMosaic.gVideoEndTime / 1000.0f);
                            }
                            // scrollRange holds the current length so later clamps can keep it.
                            this.scrollRange = (this.currentMosaic.gVideoEndTime - this.currentMosaic.gVideoStartTime);
                        }

                        // Keeps at least minClipMsec between start and end by stopping the start,
                        // never by pushing the end.
                        int startTime = this.currentMosaic.getGVideoEndTime() - minClipMsec;
                        if (this.currentMosaic.getGVideoStartTime() > startTime)
                        {
                            this.currentMosaic.gVideoStartTime = startTime;
                        }
                        // A start pushed below zero moves the whole range right instead. For
                        // example, start -100 and end 900 give scrollRange 1000, so the result is
                        // 0 to 1000 ms.
                        if (this.currentMosaic.getGVideoStartTime() < 0)
                        {
                            this.currentMosaic.gVideoStartTime = 0;
                            this.currentMosaic.gVideoEndTime = this.scrollRange;
                        }
                    }
                    else
                    {
                        this.currentMosaic.gVideoEndTime += mosaicEntityMsecDelta;

                        // The right handle keeps at least minClipMsec after the start and stops at
                        // the millisecond length of the whole timeline.
                        int endTime = this.currentMosaic.getGVideoStartTime() + minClipMsec;
                        if (this.currentMosaic.getGVideoEndTime() < endTime)
                        {
                            this.currentMosaic.gVideoEndTime = endTime;
                        }

                        int i = timelineToMsec(this.totalTimeline);
                        if (this.currentMosaic.getGVideoEndTime() > i)
                        {
                            this.currentMosaic.gVideoEndTime = i;
                        }

                        this.scrollRange = (this.currentMosaic.gVideoEndTime - this.currentMosaic.gVideoStartTime);
                    }

                    if (this.listener != null)
                    {
                        this.listener.onMosaicDragged(this.activeSide == HandleSide.LEFT ? 0 : 1, this.currentMosaic);
                    }
                }

                // While the timeline itself scrolls, the host hears the new position and the
                // mosaic now under the centre line, which may be null.
                if ((this.listener != null) && (this.touchState != TouchState.SLIDE))
                {
                    this.tempMosaic = getMosaicAtMsec(timelineToMsec(this.timelinePos));
                    this.listener.onTimelineChanged(getTimeline());
                    this.listener.onMosaicSelected(this.tempMosaic);
                }
                this.invalidate();
                // Moving the base to the current x makes each move delta incremental instead of
                // counted from the first touch.
                this.touchStartX = now;
                break;
            }
        }

        // Every event is consumed, so this view keeps the whole gesture once it starts.
        return true;
    }

    public void setCurFxMosaic(Mosaic mosaicEntity)
    {
        this.currentMosaic = mosaicEntity;
        // Setting the state to TOUCH lets onDraw show the outline and handles for the new
        // selection straight away.
        this.touchState = TouchState.TOUCH;
        this.invalidate();
    }

    public void setLock(boolean locked)
    {
        this.locked = locked;
    }

    public void setOnTimelineListener(TimelineListener listener)
    {
        this.listener = listener;
    }

    public Mosaic findMosaicAtSec(float curSec)
    {
        if (this.mediaDatabase == null)
        {
            return null;
        }

        if (this.mediaDatabase.getMosaicList() == null)
        {
            return null;
        }

        Mosaic result = null;
        // Both ends are inclusive and the loop does not stop early, so of several overlapping
        // mosaics the last one in the list wins, the same one drawn on top.
        for (Mosaic mosaicEntity : this.mediaDatabase.getMosaicList())
        {
            if ((curSec >= mosaicEntity.getStartTime()) && (curSec  <= mosaicEntity.getEndTime()) )
            {
                result = mosaicEntity;
            }
        }
        return result;
    }
    /**
     * Needs a non-null currentMosaic, which the only caller here checks first. Each hit zone
     * reaches handleSpacing pixels either side of its edge.
     */
    protected HandleSide getHandleSideAt(float touchX)
    {
    	float startX = -timelinePos * 1.0f + centerX + (int)(currentMosaic.getGVideoStartTime() * scaleUnit * 1.0F / frameMsec);
		float endX = startX + (int)(1.0F * (currentMosaic.getGVideoEndTime() - currentMosaic.getGVideoStartTime()) * scaleUnit / frameMsec);

		// Where the two zones overlap, a touch right of the left sixth of the view and before endX
		// prefers the left handle. Elsewhere the right handle wins, but only for touches past
		// startX.
		if ((touchX > viewWidth / 6) && (touchX < endX))
        {
            if ((touchX > startX - handleSpacing) && (touchX < startX + handleSpacing))
            {
                return HandleSide.LEFT;
            }
            if ((touchX > endX - handleSpacing) && (touchX < endX + handleSpacing))
            {
                return HandleSide.RIGHT;
            }
        }
        else
        {
            if ((touchX > startX)
                    && ((touchX > endX - handleSpacing) && (touchX < endX + handleSpacing)))
            {
                return HandleSide.RIGHT;
            }
            if ((touchX > startX - handleSpacing) && (touchX < startX + handleSpacing))
            {
                return HandleSide.LEFT;
            }
        }
        return null;
    }


	public void setTimelinePosition(int msec, boolean notify) {

		// Converts ms to pixels and truncates; with frameMsec 1000 and scaleUnit 100, 2345 ms
		// becomes 234 px.
		this.timelinePos = (int) (1.0F * msec  / frameMsec * scaleUnit);
		invalidate();
		// When notify is false, only the view is repainted and the listener hears nothing.
		if (!notify) {
			return;
		}
		if (this.listener != null) {
			Mosaic mosaicEntity = getMosaicAtMsec(msec);
			this.listener.onTimelineChanged(getTimelineF());
			this.listener.onMosaicSelected(mosaicEntity);
		}
		
	}

	@Override
	protected void onScrollStateChanged(boolean isUp) {
		if (listener != null) {
			int msec = timelineToMsec(this.timelinePos);
			Mosaic mosaic = getMosaicAtMsec(msec);
			listener.onTimelineChanged(getTimeline());
			listener.onMosaicSelected(mosaic);
			Logger.info("MosaicTimelineView", "MosaicTimelineView.refreshUI isDoingInertiaMoving:" + inertiaMoving + " isUp:" + isUp);
			// When inertia stops after a fling release, this does what a slow release does in
			// onTouchEvent: it selects the mosaic under the centre line and reports the time.
			if(inertiaMoving == true && isUp)
			{
				this.currentMosaic = mosaic;
				listener.onTimeChanged(false, msec * 1.0F / 1000f);
			}
		}
	}
}
