/*
 * Draws a horizontal timeline that scrolls over frame thumbnails and paints each draw-sticker's
 * time span as a bar, letting the user pick a sticker and drag its start or end handle.
 * onTouchEvent either scrolls timelinePosition (pixels scrolled) or, when ACTION_DOWN lands on a
 * handle of the selected sticker, edits that sticker's gVideoStartTime or gVideoEndTime in
 * milliseconds; onDraw reads the same state. A time maps to x as centerX - timelinePosition + time
 * * pixelsPerSecond / msecPerFrame, so the centre line marks the current time. Results reach the
 * host through OnTimelineListener as position updates, sticker selection, seek requests, and edge
 * drag and release events.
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

public class DrawStickerTimelineView extends BaseTimelineView2 {
	
	/**
	 * 当前选中的贴纸
	 */
	private FxStickerEntity curStickerEntity;
    private TimelineTouchMode touchState = TimelineTouchMode.TOUCH;
	/**
	 * 画笔时间轴是否加锁
	 */
	private boolean locked = false;

	public interface OnTimelineListener {
		
		void onTimelineUpdate(int timeMs);
		/**
		 * Requests a seek to the given position.
		 * 
		 * @param i
		 *            position in seconds
		 */
		void onSeekRequested(boolean xfure,float i);
		
		void onEdgeDragged(int leftOfRight, FxStickerEntity sticker);
		
		void onEdgeReleased(int leftOfRight, FxStickerEntity sticker);
		
		void onTouchStart(DrawStickerTimelineView view);
		
		void onStickerSelected(FxStickerEntity stickerEntity);
	}

	private OnTimelineListener listener;

	public DrawStickerTimelineView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		loadTimelineBitmaps("DrawStickerTimeline");
	}

	public DrawStickerTimelineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadTimelineBitmaps("DrawStickerTimeline");
	}

	public DrawStickerTimelineView(Context context) {
		super(context);
		loadTimelineBitmaps("DrawStickerTimeline");
	}

	/**
	 * Selecting a sticker also drops any drag mode back to TOUCH and forces a redraw.
	 */
	public void setCurStickerEntity(FxStickerEntity stickerEntity) {
		this.curStickerEntity = stickerEntity;
		touchState = TimelineTouchMode.TOUCH;
		this.invalidate();
	}

	/**
	 * Returns the sticker whose span covers position in ms, both ends inclusive; when several
	 * cover it, the highest sort wins, and on equal sort the earlier list entry is kept. Returns
	 * null without a database, without a list, or when nothing covers the position.
	 */
	public FxStickerEntity decodeFrameBitmap(int position) {

		if (mediaDatabase == null) {
			return null;
		}
		if (mediaDatabase.getDrawStickerList() == null) {
			return null;
		}
		// 查找需要显示的贴纸
		FxStickerEntity curStickerEntity = null;
		for (FxStickerEntity fxStickerEntity : mediaDatabase
				.getDrawStickerList()) {
			// 当前贴纸在显示范围内
			if (position >= fxStickerEntity.gVideoStartTime
					&& position <= fxStickerEntity.gVideoEndTime) {
				if (curStickerEntity == null) {
					curStickerEntity = fxStickerEntity;
				} else {
					// 取显示层级高的贴纸
					if (fxStickerEntity.sort > curStickerEntity.sort) {
						curStickerEntity = fxStickerEntity;
					}
				}
			}
		}
		return curStickerEntity;
	}

	/**
	 * Requires curStickerEntity to be non-null, which onTouchEvent checks first. Handle x
	 * positions are computed as in onDraw. Near the left sixth of the view or at or past the end
	 * line, the right handle is tested first; elsewhere the left one is. Example with viewWidth
	 * 600, handleTouchWidth 20, startX 100, endX 120: a touch at 115 takes the else branch and
	 * returns LEFT, while a touch at 125 is at or past endX and returns RIGHT.
	 */
	protected HandleSide getTouchedEdge(float touchX) {
		float curScreenX = -timelinePosition * 1.0f + centerX;
		FxStickerEntity curVideo = curStickerEntity;
		// 左侧，当前贴纸开始位置的坐标
		float startX = curScreenX
				+ (int) ((curVideo.gVideoStartTime * 1.0f * pixelsPerSecond)
						/ msecPerFrame);
		// 右侧，当前贴纸结束位置的坐标
		float endX = startX
				+ (int) (((curVideo.gVideoEndTime - curVideo.gVideoStartTime)
						* 1.0f * pixelsPerSecond / msecPerFrame));
		// 判断touch点与开始位置线、结束位置线的位置关系
		if ((touchX <= (viewWidth / 6)) || (touchX >= (endX))) {

			if ((touchX > startX)
					&& ((touchX > (endX - this.handleTouchWidth)) && (touchX < (endX + this.handleTouchWidth)))) {
				return HandleSide.RIGHT;
			}
			if ((touchX > (startX - this.handleTouchWidth))
					&& (touchX < (startX + this.handleTouchWidth))) {
				return HandleSide.LEFT;
			}
		} else {
			if ((touchX > (startX - this.handleTouchWidth))
					&& (touchX < (startX + this.handleTouchWidth))) {
				return HandleSide.LEFT;
			}
			if ((touchX > (endX - this.handleTouchWidth))
					&& (touchX < (endX + this.handleTouchWidth))) {
				return HandleSide.RIGHT;
			}
		}
		return null;
	}

	/*
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mediaDatabase == null || totalWidth == 0) {
			return;
		}
		
		int[] startEnd = calStartEnd(timelinePosition);
		setPaint(5);
		float vLeft = -timelinePosition + centerX + startEnd[0]
				* pixelsPerSecond;
		float vRight = -timelinePosition + centerX + totalWidth;
		if (frameBitmaps != null) {
			// Thumbnails are laid out from the right end. Example: length 250 and frameWidth 100
			// give 2 full frames and a 50 px remainder, so the frame before them is cut to its
			// right-most 50 px and drawn at vLeft, with the full frames following it.
			int length = Math.round(vRight - vLeft - tailWidth);// draw length
			int frameNumber = length / frameWidth;
			// A nonzero tailWidth adds one more frame counted back from the end of the list.
			int thumbnailIndex = tailWidth > 0 ? frameNumber + 1 : frameNumber;
			length = length % frameWidth;
			int startIndex = frameBitmaps.size() - thumbnailIndex;
			int frameWidthRemainder = Math.round(length);

			if (frameWidthRemainder > 0) {
				startIndex--;
				Bitmap leftBm = frameBitmaps.get(startIndex++);
				if (leftBm != null) {
					leftBm = Bitmap.createBitmap(
							leftBm,
							Math.abs(leftBm.getWidth()
									- frameWidthRemainder),
							0,
							frameWidthRemainder,
							leftBm.getHeight());
					canvas.drawBitmap(
							leftBm,
							vLeft,
							timelineTop + 0, null);
				}
			}
			if (startIndex < 0) {
				startIndex = 0;
			}
			for (int i = startIndex; i < frameCount; i++) {
				Bitmap bitmap = frameBitmaps.get(i);
				if (bitmap != null) {
					canvas.drawBitmap(bitmap, vLeft + frameWidthRemainder
							+ (i - startIndex) * frameWidth, timelineTop + 0,
							null);
				}
			}
		}
		float startX = 0;
		float endX = 0; // 初始化 startX 和 endX
		if (mediaDatabase != null && mediaDatabase.getDrawStickerList() != null) {
			// Draw the background at each start and end timestamp
			List<FxStickerEntity> thumList = mediaDatabase.getDrawStickerList();
			// Bars are drawn in list order with the selected sticker in paint 4, and the loop
			// stops at the first sticker starting past vRight.
			for (int i = 0; i < thumList.size(); ++i) {
				FxStickerEntity entity = thumList.get(i);
				float curScreenX = -timelinePosition * 1.0f + centerX;
				float entityStartX = curScreenX
						+ (int) ((entity.gVideoStartTime * 1.0f * pixelsPerSecond) / msecPerFrame);
				float entityEndX = entityStartX
						+ (int) (((entity.gVideoEndTime - entity.gVideoStartTime)
								* 1.0f * pixelsPerSecond / msecPerFrame));
				// Break if the background will be out of the screen
				if (entityStartX > vRight) {
					break;
				}
				// Reset the ending time and draw to the end of screen
				if (entityEndX > vRight) {
					entityEndX = vRight;
					entity.gVideoEndTime = (int) ((entityEndX - entityStartX)
							* msecPerFrame / pixelsPerSecond)
							+ entity.gVideoStartTime;
				}
				
				// 当前选中贴纸
				if (curStickerEntity != null
						&& entity.equals(curStickerEntity)) {
					// 选中贴纸时切换画笔
					setPaint(4);
				} else {
					setPaint(0);
				}
				canvas.drawRect(entityStartX, timelineTop + 0, entityEndX, lineBottom,
						paint);
				// Remembers the selected bar's edges for the outline drawn below.
				if (curStickerEntity != null && entity.equals(curStickerEntity)) {
					startX = entityStartX;
					endX = entityEndX;
				}
			}
		}
		// The centre axis and its triangle are hidden while a handle is being dragged.
		if (touchState != TimelineTouchMode.SLIDE) {
			setPaint(2);
			canvas.drawBitmap(axisBitmap, null, centerLineRect, null);
			canvas.drawBitmap(
					triangleBitmap,
					null,
					centerHandleRect,
					null);
		}
		if (!locked && curStickerEntity != null && dragSelect == false) {
			if (touchState == TimelineTouchMode.CLICK
					|| touchState == TimelineTouchMode.SLIDE
					|| touchState == TimelineTouchMode.TOUCH) {
				paint.setColor(seekLineColor);
				canvas.drawRect(startX,
						timelineTop + 0,
						endX, timelineTop + 0 + 1, paint);
				canvas.drawRect(startX, lineBottom - 1, endX, lineBottom, paint);
				float curScreenX = -timelinePosition + centerX;
				FxStickerEntity curStickerEntity = this.curStickerEntity;
				// Handle positions are recomputed from the sticker times, capped at vRight, and
				// start is never allowed past end.
				startX = curScreenX
						+ (int) ((curStickerEntity.gVideoStartTime * 1.0f * pixelsPerSecond) / msecPerFrame);
				endX = startX
						+ (int) (((curStickerEntity.gVideoEndTime - curStickerEntity.gVideoStartTime)
								* 1.0f * pixelsPerSecond / msecPerFrame));
				if (endX > vRight) {
					endX = vRight;
				}
				if (startX > endX) {
					startX = endX;
				}
				// The dragged handle is drawn second with the flag true so it sits on top; with no
				// drag, the right handle goes on top unless the start lies in the left sixth of
				// the view.
				if (touchState == TimelineTouchMode.SLIDE
						&& dragSide == HandleSide.LEFT) {
					drawHandle(endX, false, canvas, HandleSide.RIGHT);
					drawHandle(startX, true, canvas, HandleSide.LEFT);
				} else if (touchState == TimelineTouchMode.SLIDE
						&& dragSide == HandleSide.RIGHT) {
					drawHandle(startX, false, canvas, HandleSide.LEFT);
					drawHandle(endX, true, canvas, HandleSide.RIGHT);
				} else if (startX <= (viewWidth / 6)) {
					drawHandle(startX, false, canvas, HandleSide.LEFT);
					drawHandle(endX, false, canvas, HandleSide.RIGHT);
				} else {
					drawHandle(endX, false, canvas, HandleSide.RIGHT);
					drawHandle(startX, false, canvas, HandleSide.LEFT);
				}
			}
		}
	}

	/*
	 * @see
	 * android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			resetInertiaState();

			if (listener != null) {
				listener.onTouchStart(this);
			}

			getParent().requestDisallowInterceptTouchEvent(true);

			timelineTouchX = event.getX();
			timelineTouchY = event.getX();
			// A press on a handle of the selected sticker enters SLIDE (edge drag); any other
			// press stays in TOUCH (scrolling).
			if (curStickerEntity != null) {
				dragSide = getTouchedEdge(event.getX());
				if (dragSide != null) {
                   touchState = TimelineTouchMode.SLIDE;
				} else {
					touchState = TimelineTouchMode.TOUCH;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:

			if (mediaDatabase == null) {
				return true;
			}

			float curScrollX = event.getX();
			float dx = curScrollX - timelineTouchX;

			// Movements under 0.01 px are ignored so that a held finger causes no updates.
			if (Math.abs(dx) < 0.01) {
				return true;
			}
			updateScrollSpeed(dx);

			// Scrolling clears the selection and keeps timelinePosition within 0..totalWidth.
			if (touchState == TimelineTouchMode.TOUCH
					|| touchState == TimelineTouchMode.CLICK) {
				curStickerEntity = null;
				timelinePosition -= dx;
				if (timelinePosition < 0) {
					timelinePosition = 0;
				} else if (timelinePosition > totalWidth) {
					timelinePosition = totalWidth;
				}

			} else if (touchState == TimelineTouchMode.SLIDE
					&& curStickerEntity != null) {
				if(locked){
					return true;
				}
				// While a handle is dragged within halfWidth of a screen edge, the timeline
				// auto-scrolls by up to sideMargin, scaled by closeness to the edge, and dx grows
				// by the same amount so the handle follows. Example: halfWidth 100, sideMargin 40
				// and a finger at x 25 moving left scroll an extra (75 / 100) * 40 = 30 px.
				if (curScrollX < halfWidth && dx < 0) {
					if (timelinePosition >= sideMargin) {
						dx = dx - (halfWidth - curScrollX) / halfWidth
								* sideMargin;
						timelinePosition = timelinePosition
								- (halfWidth - curScrollX) / halfWidth
								* sideMargin;
					} else {
						dx = dx - timelinePosition;
						timelinePosition = 0;
					}
				} else if (curScrollX > (displayMetrics.widthPixels - halfWidth) && dx > 0) {
					if (timelinePosition + sideMargin > totalWidth) {
						dx = dx + (totalWidth - timelinePosition);
						timelinePosition = totalWidth;
					} else {
						dx = dx
								+ (halfWidth - displayMetrics.widthPixels + curScrollX)
										/ halfWidth * sideMargin;
						timelinePosition = timelinePosition
								+ (halfWidth - displayMetrics.widthPixels + curScrollX)
										/ halfWidth * sideMargin;
					}
				}
				// The start stays within 0..end - clipMinMsec and the end within start +
				// clipMinMsec..total timeline time, so a sticker never gets shorter than
				// clipMinMsec.
				int dt = timelineToMsec(dx);
				if (dragSide == HandleSide.LEFT) {
					curStickerEntity.gVideoStartTime += dt;
					int maxStartTime = curStickerEntity.gVideoEndTime - clipMinMsec;
					if (curStickerEntity.gVideoStartTime > maxStartTime) {
						curStickerEntity.gVideoStartTime = maxStartTime;
					}
					if (curStickerEntity.gVideoStartTime < 0) {
						curStickerEntity.gVideoStartTime = 0;
					}
				} else {
					curStickerEntity.gVideoEndTime += dt;
					int minEndTime = curStickerEntity.gVideoStartTime
							+ clipMinMsec;
					if (curStickerEntity.gVideoEndTime < minEndTime) {
						curStickerEntity.gVideoEndTime = minEndTime;
					}
					int totalTime = timelineToMsec(totalWidth);
					if (curStickerEntity.gVideoEndTime > totalTime) {
						curStickerEntity.gVideoEndTime = totalTime;
					}
				}
				if (listener != null) {
					// Edges are reported as 0 for the left handle and 1 for the right.
					listener.onEdgeDragged(dragSide == HandleSide.LEFT ? 0
							: 1, curStickerEntity);
				}
			}
			this.invalidate();
			timelineTouchX = curScrollX;
			// Only a scroll reports the new time and the sticker under the centre line; an edge
			// drag reports through onEdgeDragged.
			if (listener != null && touchState != TimelineTouchMode.SLIDE) {
				FxStickerEntity decodeFrameBitmap = decodeFrameBitmap(timelineToMsec(timelinePosition));
				listener.onTimelineUpdate(getTimeline());
				listener.onStickerSelected(decodeFrameBitmap);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Ending an edge drag reports the release and returns to TOUCH without seeking.
			if (touchState == TimelineTouchMode.SLIDE
					&& curStickerEntity != null && listener != null) {
				listener.onEdgeReleased(dragSide == HandleSide.LEFT ? 0 : 1,
						curStickerEntity);
				touchState = TimelineTouchMode.TOUCH;
			} else {
				timelineTouchX = 0;
				float x = event.getX();
				dragSide = null;
				touchState = TimelineTouchMode.TOUCH;
				// A slow release seeks to the centre-line time and selects the sticker there; a
				// fast one starts an inertia scroll instead. The seek is sent in seconds, so 2500
				// ms becomes 2.5.
				if(!isSpeedAboveThreshold()) {
					// touch => seek
					int pos = timelineToMsec(timelinePosition);
					curStickerEntity = decodeFrameBitmap(pos);
					if (listener != null) {
						listener.onSeekRequested(false, (float) pos / 1000);
					}
				} else {
					startInertiaScroll();
				}
			}
			this.invalidate();
			getParent().requestDisallowInterceptTouchEvent(false);
			break;
		}
		return true;
	}

	/**
	 * 画笔时间轴加锁
	 */
	public void setLock(boolean lock) {
		locked = lock;
	}
	
	public void setOnTimelineListener(OnTimelineListener listener){
		this.listener = listener;
	}
	
	@Override
	protected void onScrollStateChanged(boolean isUp) {
		if(listener!=null){
			int curPos = timelineToMsec(timelinePosition);
			FxStickerEntity curStickerEntity = decodeFrameBitmap(curPos);
			
			listener.onTimelineUpdate(getTimeline());
			listener.onStickerSelected(curStickerEntity);
			Logger.info("StickerTimelineView", "DrawStickerTimelineView.refreshUI isDoingInertiaMoving:"+fastScrolling+" isUp:" + isUp);
			if (fastScrolling && isUp) {
				this.curStickerEntity = curStickerEntity;
				listener.onSeekRequested(false,(float)curPos/1000);
			}
		}
	}
}
