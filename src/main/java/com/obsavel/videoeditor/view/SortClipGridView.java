/*
 * Lets the user reorder clips in a grid by long-pressing one, dragging a bitmap copy of it in a
 * floating window, and dropping it. A down event seen in onInterceptTouchEvent records the touch
 * point and the scroll thresholds, and arms a long-click listener. That listener snapshots the
 * item, opens the overlay via startDrag and hides the original cell. While dragView is set,
 * onTouchEvent moves the overlay, autoscrolls and calls reorderItems, which slides the cells
 * between start and target with staggered animations and has the adapter move the clip when the
 * last animation ends; up or cancel removes the overlay and calls drop. deleteWithAnimation uses
 * the same slide math to close the gap left by a removed clip.
 */
package com.obsavel.videoeditor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.adapter.SortClipAdapter;
import com.obsavel.videoeditor.tool.Logger;

public class SortClipGridView extends GridView {
	
	/**
	 * Gap between cells in pixels; init replaces these defaults with the sort_gridview_spacing
	 * dimension, and the gap feeds the slide distance of each animation.
	 */
	private int spacingX = 10;
	private int spacingY = 10;
	/**
	 * Extra milliseconds added per item to an animation's duration, so the i-th sliding cell runs
	 * 300 + 20*i ms and the farthest one ends last.
	 */
	private int animationDelayStep = 20;
	private int animationDuration = 300;
	
	private View dragView = null;
	private WindowManager windowManager = null;
	private WindowManager.LayoutParams dragLayoutParams = null;
	private int dragPosition; //current drag position
	/**
	 * Offset of the finger inside the pressed item, subtracted from raw coordinates so the overlay
	 * stays under the same point of the finger.
	 */
	private int touchOffsetX;
	private int touchOffsetY;
	private int downX;
	private int downY;
	int windowOffsetX;
	int windowOffsetY;
	/**
	 * Adapter index where the current drag segment began; after each completed slide it is reset
	 * to the drop index, so the next reorder starts from there.
	 */
	private int startPosition;
	private int dropPosition;
	private int holdPosition;
	private int itemWidth;
	private int itemHeight;
	/**
	 * Fixed column count used for all row and column arithmetic; it is not read from the
	 * GridView's own column setting.
	 */
	private int numColumns = 4;

	/**
	 * String form of the one animation whose end should commit the change; other animations ending
	 * in the same batch are ignored.
	 */
	private String lastAnimationTag;
	/**
	 * True while slide animations run; onTouchEvent skips reorderItems meanwhile so batches don't
	 * overlap.
	 */
	private boolean animating = false;
	/**
	 * Size factor of the overlay relative to the snapshot bitmap.
	 */
	private double dragScale = 1.0;

	private int scrollStep;
	/**
	 * Vertical thresholds set to one third and two thirds of the view height; touches above or
	 * below them scroll the grid.
	 */
	private int upBounce;
	private int downBounce;
	private Vibrator vibrator;
	
	private SortClipAdapter adapter = null;
	/**
	 * Set when a slide batch is queued and cleared once it starts or ends; drop reads it to apply
	 * a move whose animation never began.
	 */
	private boolean reorderPending = false;
	
	public SortClipGridView(Context context) {
		super(context);
		init(context);
	}
	
	public SortClipGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public SortClipGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * Recomputes the autoscroll thresholds from the current height; for example, a height of 900
	 * gives 300 and 600.
	 */
	private void getSpacing() {
		final int height = getHeight();
		upBounce = height / 3;
		downBounce = height * 2 / 3;
	}
	
	/**
	 * If drawing the children throws, the error is swallowed and the adapter is notified, so the
	 * grid rebuilds its children from the data on the next pass.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		try {
			super.dispatchDraw(canvas);
		} catch (Exception e) {
			if(adapter == null) {
				adapter = (SortClipAdapter) getAdapter();
			}
			adapter.notifyDataSetChanged();	
			e.printStackTrace();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	/**
	 * Runs from every constructor; getResources works here because the super constructor has
	 * already attached the context.
	 */
	public void init(Context context) {
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		spacingX = getResources().getDimensionPixelSize(R.dimen.sort_gridview_spacing);
		spacingY = getResources().getDimensionPixelSize(R.dimen.sort_gridview_spacing);
	}

	/**
	 * Only the down event does work here; the event is always passed on to GridView so its own
	 * long-press and scrolling still run.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch(ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int)ev.getX();
			downY = (int)ev.getY();
			if(adapter == null) {
				adapter = (SortClipAdapter) getAdapter();
			}
			final int position = pointToPosition((int)downX, (int)downY);
			
			// Only the first item is checked for a press on its clip_del child; on a hit the
			// adapter handles the click and the long-press listener is not re-armed with this
			// event.
			if (position == 0) {
				ViewGroup item = null;
				try {
					item = (ViewGroup) getChildAt(position - getFirstVisiblePosition());
				} catch (Exception e) {
					e.printStackTrace();
				} 
				if (item != null) {
					View delView = (View) item.findViewById(R.id.clip_del);
					if (delView != null) {
						if (downX >= delView.getLeft() && downX <= delView.getRight()) {
							if (downY >= delView.getTop() && downY <= delView.getBottom()) {
								adapter.triggerClick(position);
								return super.onInterceptTouchEvent(ev);
							}
						}
					}			
				}
			}
			// The listener is replaced on every down so it captures this event's coordinates for
			// computing the overlay offset.
			getSpacing();
			setOnItemClickListener(ev);
		break;
		case MotionEvent.ACTION_MOVE:

		break;
		case MotionEvent.ACTION_UP:
			
		break;
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {	
		
		// Without an active overlay, or with dragPosition at -1, touches fall through to normal
		// GridView handling.
		if (null == dragView) {
			return super.onTouchEvent(ev);
		}
		if(dragPosition == -1) {
			return super.onTouchEvent(ev);
		}
		
		final int x = (int)ev.getX();
		final int y = (int)ev.getY();
		int action = ev.getAction();
		switch (action) {
		
		case MotionEvent.ACTION_DOWN:
			downX = (int)ev.getX();
			downY = (int)ev.getY();
		break;
		
		case MotionEvent.ACTION_MOVE:
			// Raw screen coordinates place the overlay window, while view coordinates drive
			// autoscroll and hit tests.
			int moveX = (int)ev.getRawX();
			int moveY = (int)ev.getRawY();
			moveDragView(x, y, moveX, moveY);
			if (false == animating) {
				reorderItems((int)ev.getX(), (int)ev.getY());
			}
			pointToPosition((int)ev.getX(), (int)ev.getY());
			break;
			
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The overlay goes first, then drop commits the data, then parents may intercept
			// touches again.
			removeDragView();
			drop(x, y);
			requestDisallowInterceptTouchEvent(false);
		break;
		}
		
		return super.onTouchEvent(ev);
	}
	
	/**
	 * Despite its name, installs a long-click listener bound to the given down event; a long press
	 * turns that touch into a drag.
	 */
	public void setOnItemClickListener(final MotionEvent ev) {
		setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Items whose addMadiaClip is 1 can't be dragged; returning true consumes the long
				// press without starting a drag.
				if (adapter != null && adapter.getItem(position).addMadiaClip == 1) {
					return true;
				}
				
				int x = (int)ev.getX();
				int y = (int)ev.getY();
				startPosition = position;
				dragPosition = startPosition;
				
				if (startPosition > -1) {
					int curPosition = dragPosition - getFirstVisiblePosition();
					Logger.info("SortClipGridView", "curPosition:" + curPosition + "--" + dragPosition + "--" + getFirstVisiblePosition());
					ViewGroup item = (ViewGroup) getChildAt(curPosition);
				
					itemHeight = item.getHeight();
					itemWidth = item.getWidth();
					
					if (dragPosition != AdapterView.INVALID_POSITION) {
						touchOffsetX = downX - item.getLeft();
						touchOffsetY = downY - item.getTop();
						// Difference between the raw and view coordinates of the down event, that
						// is, the grid's offset on screen.
						windowOffsetX = (int) (ev.getRawX() - x);
						windowOffsetY = (int) (ev.getRawY() - y);
						// The drawing cache is rebuilt so the snapshot reflects the item's current
						// look.
						item.destroyDrawingCache();
						item.setDrawingCacheEnabled(true);
						Bitmap bmp = Bitmap.createBitmap(item.getDrawingCache());
						vibrator.vibrate(50);
						startDrag(bmp, (int)ev.getRawX(), (int)ev.getRawY());
						// endDrag re-enables selection on the adapter. The original cell is then
						// hidden so only the overlay shows, and parents are told not to steal the
						// following moves.
						endDrag();
						item.setVisibility(View.INVISIBLE);
						animating = false;
						requestDisallowInterceptTouchEvent(true);
						return true;
					} else {
						return false;
					}
				} else {
					return false;
				}
				
			}

		});
	}
	
	/** 
	 *拖动放下，交换数据
	 *  
	 */  
	private void drop(int x, int y) {  
		
		// Looks up the cell under the finger. If a slide batch was queued but never started and
		// the drag went from index 1 to 0, the move is applied directly; the adapter is then told
		// to finish any pending move, selection is suppressed and the grid is refreshed.
		dropPosition = pointToPosition(x, y);  
		if(adapter == null) {
			adapter = (SortClipAdapter) getAdapter();
		}
        if(reorderPending) {
            if(startPosition == 1 && dropPosition == 0) {
            	adapter.moveClip(startPosition, dropPosition);
                animating = false;
                reorderPending = false;
            }
        }

        if(adapter != null){
        	adapter.finishPendingMove();
        }
        adapter.setSuppressSelection(true);
    	adapter.notifyDataSetChanged();
	}  
	
	/**
	 * Turns adapter selection suppression off at the start of a drag; drop turns it back on.
	 */
	private void endDrag() {  
		if(adapter == null) {
			adapter = (SortClipAdapter) getAdapter();
		}
		adapter.setSuppressSelection(false);
	}
	
	/**
	 * Shows the snapshot as an unfocusable, untouchable window pinned at the top-left, so touches
	 * keep reaching the grid; any earlier overlay is removed first so at most one exists.
	 */
	public void startDrag(Bitmap dbmp, int x, int y) {
		removeDragView();
		
		dragLayoutParams = new WindowManager.LayoutParams();  
		dragLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		// Placing the window at the raw point minus the finger offset lines the copy up with the
		// original cell.
		dragLayoutParams.x = x - touchOffsetX;  
		dragLayoutParams.y = y - touchOffsetY ;  
		dragLayoutParams.width = (int) (dragScale * dbmp.getWidth());  
		dragLayoutParams.height = (int) (dragScale * dbmp.getHeight());  
		dragLayoutParams.flags=WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE    
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE  
                |WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON  
                |WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;  
		
		dragLayoutParams.format = PixelFormat.TRANSLUCENT;  
		dragLayoutParams.windowAnimations = 0;  
		
		ImageView iv = new ImageView(getContext());  
		iv.setImageBitmap(dbmp);   
		windowManager = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);//"window"  
		windowManager.addView(iv, dragLayoutParams);  
		dragView = iv;
	}
	
	/**
	 * Follows the finger in raw coordinates but clamps the top edge between the grid's padded top
	 * and the lowest position where a whole item still fits. For example, a grid at screen y 200
	 * with height 1000, item height 250 and no padding allows a top from 200 to 950.
	 */
	private void moveDragView(int x, int y, int dx, int dy) {
		if (null != dragView) {	
			dragLayoutParams.alpha = 0.6f;
			final int left = dx - touchOffsetX;
			int top = dy - touchOffsetY;
			int[] location = new int[2];
			getLocationOnScreen(location);
			// keep the drag view vertically inside the grid
			int bounceAdd=getPaddingTop();
			int top_bounce = location[1]+bounceAdd;
			int bottomAdd = getPaddingBottom();
			int bottom_bounce = location[1] + getHeight() - itemHeight - bottomAdd;
			Logger.info("SortClipGridView", "loc x:"+location[0]+" y:"+location[1]+" top:"+bounceAdd+" bottom:"+bottomAdd);
			Logger.info("SortClipGridView", "winX:"+left+"--winY:"+top + "--rawx:"+dx+"--rawy:"+dy+"--wvx:"+touchOffsetX+"--wvy:"+touchOffsetY);
			if(top<top_bounce) {  
				top = top_bounce;
			}else if(top>bottom_bounce){  
				top = bottom_bounce;
			}  
			dragLayoutParams.x = left;
			dragLayoutParams.y = top;
			windowManager.updateViewLayout(dragView, dragLayoutParams);  
			autoScroll(y);
		}
	}
	
	/**
	 * Does nothing when no overlay is shown, so startDrag and the up handler can both call it.
	 */
	private void removeDragView() {
		if (null != dragView) {
			windowManager.removeView(dragView);
			dragView = null;
		}
	}
	
	/**
	 * On each move, scrolls by a tenth of the distance past a threshold. With thresholds 300 and
	 * 600, y 100 gives (100-301)/10 = -20 and y 800 gives (801-600)/10 = 20 pixels, applied with
	 * zero duration.
	 */
	public void autoScroll(int y) {
		int currentStep = 0;
		if(y<upBounce){  
			currentStep = (y - (upBounce +1))/10;
		}else if(y>downBounce){  
			currentStep = (y + 1 - downBounce)/10;
		}else{  
			currentStep = 0;  
		}
		scrollStep = currentStep;
	    Logger.info("SortClipGridView", "y:" + y + "--currentStep:" + currentStep + "--upBounce:" + upBounce + "--downBounce:" + downBounce);
		smoothScrollBy(currentStep, 0);  
	}
	
	/**
	 * Offsets are in multiples of the item's own size, and fillAfter keeps the cell at its end
	 * point until the adapter's data change lays the grid out again.
	 */
	public Animation createMoveAnimation(float xKoef, float yKoef, final int animationDelay) {
		Animation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, xKoef,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, yKoef);
		anim.setFillAfter(true);
		anim.setDuration(animationDuration + animationDelay);
		return anim;
	}
	
	/**
	 * Called on each move while no batch runs. Targets that are the dragged cell itself or an
	 * addMadiaClip item are ignored; otherwise every cell between startPosition and the target
	 * slides one slot toward the start, and the end of the target's animation moves the clip in
	 * the adapter and makes the target the new start.
	 */
	public void reorderItems(int x, int y) {
		reorderPending = false;
		int itemPosition = pointToPosition(x, y);
		if (itemPosition > -1) {
			boolean valid = true;
			boolean result = false;
			if (AdapterView.INVALID_POSITION == itemPosition) {
				valid = false;
			} else {
				try {
					if (itemPosition == dragPosition) {
						result = true;
						valid = false;
					} else {
						if (adapter != null && adapter.getItem(itemPosition).addMadiaClip == 1) {
							result = true;
							valid = false;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (result) {
				return;
			}
			
			dropPosition = itemPosition;
			if(dragPosition != startPosition) {
				dragPosition = startPosition;
			}
			int delta;
			// After the reset above the two positions are equal, so delta is dropPosition minus
			// dragPosition; for example, dragging from 2 to 5 gives 3 cells to slide.
			if(dragPosition != startPosition && dragPosition == dropPosition) {
				delta = 0;
			} else {
				delta = dropPosition - dragPosition;
			}
    		if(delta == 0) {
    			return;
    		}

    		float xKoef;
    		float yKoef;
    		int absDelta = Math.abs(delta);
    		if(valid && itemPosition != dragPosition) {
    			int curDragPosition = dragPosition - getFirstVisiblePosition();
    			Logger.info("SortClipGridView", "curDragPosition:" + curDragPosition + "--" +
    					"dragPosition:" + dragPosition + 
    					"--firstPosition:" + getFirstVisiblePosition());
    			ViewGroup dragChild = (ViewGroup) getChildAt(curDragPosition);
    			if(dragChild == null){
    				return;
    			}
    			dragChild.setVisibility(View.INVISIBLE);
				// One cell pitch as a fraction of the item size; spacing 10 and width 200 give
				// 1.05, that is, 210 pixels.
				float x_value = (float)((float)(spacingX)/itemWidth + 1);
				float y_value = (float)((float)(spacingY)/itemHeight + 1);
				Logger.debug("x_vlaue","x_vlaue = " + x_value);
				for (int i = 0; i < absDelta; i++) {
					// Moving forward, cells shift left one slot, and a cell in column 0 wraps to
					// the previous row's last column. For example, with 4 columns, dragging from 2
					// to 5 moves cell 3 left, moves cell 4 up one row and right three slots, and
					// moves cell 5 left.
					if (delta > 0) {
						holdPosition = dragPosition + i + 1;
						if(dragPosition/numColumns != (holdPosition)/numColumns && (holdPosition)%numColumns == 0){
                            xKoef = numColumns -1;
                            xKoef *= x_value;
                            yKoef = -1 * y_value;
                        }else {
                            xKoef = -1 * x_value;
                            yKoef = 0;
                        }
                    } else {
						// Moving backward, cells shift right, and a last-column cell on a
						// different row from the drag start wraps to the next row's first column.
						holdPosition = dragPosition - i - 1;
						if(dragPosition/numColumns != (holdPosition)/numColumns){
							if((holdPosition+1)%numColumns == 0){
								xKoef = -1* (numColumns - 1);
								xKoef *= x_value;
								yKoef = y_value;
							}else{
								xKoef = x_value;
								yKoef = 0;
							}

						}else {
							xKoef = x_value;
							yKoef = 0;
						}
					}

					Logger.info("SortClipGridView", "holdPosition:" + holdPosition + "--firstPosition:" + getFirstVisiblePosition() + "--count:" + getChildCount());
					ViewGroup holdChild = (ViewGroup) getChildAt(holdPosition - getFirstVisiblePosition());
					Animation moveAnimation = createMoveAnimation(xKoef, yKoef, animationDelayStep * i);
					// The cell at the target gets the longest animation (the largest i), so its
					// end marks the end of the batch.
					if (holdPosition == dropPosition) {
						lastAnimationTag = moveAnimation.toString();
					}
					
					reorderPending = true;
					moveAnimation.setAnimationListener(new Animation.AnimationListener() {

                		@Override
                		public void onAnimationStart(Animation animation) {

                			animating = true;   
                			reorderPending = false;

                		} 

                		@Override
                		public void onAnimationRepeat(Animation animation) {

                		} 

                		@Override
                		public void onAnimationEnd(Animation animation) {  

                			// Only the tagged animation commits. The clip then moves in the
                			// adapter, and the drop slot becomes both the start and the drag
                			// position for further moves.
                			if (animation.toString().equalsIgnoreCase(lastAnimationTag)) { 
                				if(adapter == null) {
                     	    		adapter = (SortClipAdapter) getAdapter();
                     	    	}
                				if (startPosition > -1 && dropPosition > -1) {
	                				adapter.moveClip(startPosition, dropPosition);
                				}  	
		                		startPosition = dropPosition;
		                		dragPosition = dropPosition;
		                		animating = false;
		                		reorderPending = false;

                			}

                		}
                	});
					holdChild.startAnimation(moveAnimation);
				} 
			}
		}
	}
	
	/**
	 * Removes the clip at position, first sliding every later visible cell one slot back with the
	 * same staggered animations. The listener gets the start and repeat of each animation and a
	 * single end call after the removal.
	 */
	public void deleteWithAnimation(final int position, final Animation.AnimationListener l) {
    	if(adapter == null) {
    		adapter = (SortClipAdapter) getAdapter();    		
    	}
    	int endPosition = getLastVisiblePosition() - position;
    	// The first item, or the last visible one, has nothing to slide, so it is removed at once
    	// and the listener's end is called with null.
    	if(position == 0 || endPosition ==0){
    		adapter.removeClip(position);
        	if (l != null) {
        		l.onAnimationEnd(null);
        	}
        	return;
    	}
    	ViewGroup dragChild = (ViewGroup) getChildAt(position - getFirstVisiblePosition());
		if(dragChild == null){
			adapter.removeClip(position);
			if (l != null) {
        		l.onAnimationEnd(null);
        	}
			return;
		}
    	dragChild.setVisibility(View.INVISIBLE);
		itemWidth = dragChild.getWidth();
		itemHeight = dragChild.getHeight();
		float x_value = (float)((float)(spacingX)/itemWidth + 1);
		float y_value = (float)((float)(spacingY)/itemHeight + 1);
		Logger.debug("x_vlaue","x_vlaue = " + x_value);
		// For example, position 5 with last visible 9 gives 4 moving cells, 6 to 9; cell 8 sits in
		// column 0 and wraps up to cell 7's slot.
		for (int i = 0; i < endPosition; i++) {
			float xKoef;
			float yKoef;
			holdPosition = position + i + 1;
			if((holdPosition)%numColumns == 0){
                xKoef = numColumns -1;
                xKoef *= x_value;
                yKoef = -1 * y_value;
            }else {
                xKoef = -1 * x_value;
                yKoef = 0;
            }
			int holdChildPosition = holdPosition - getFirstVisiblePosition();
			ViewGroup holdChild = (ViewGroup) getChildAt(holdChildPosition);
			// A cell not in the child list is built from the adapter so the loop still has a view
			// to animate.
			if(holdChild == null) {
				holdChild = (ViewGroup) adapter.getView(holdChildPosition, null, this);
			}
			Animation moveAnimation = createMoveAnimation(xKoef, yKoef, animationDelayStep * i);
			// The last cell's animation is the longest, and its end is the one that removes the
			// clip and notifies the listener.
			if (i == endPosition -1) {
				lastAnimationTag = moveAnimation.toString();
			}
			moveAnimation.setAnimationListener(new Animation.AnimationListener() {

        		@Override
        		public void onAnimationStart(Animation animation) {

        			animating = true;   
        			if (l != null) {
        				l.onAnimationStart(animation);
                	}
        		} 

        		@Override
        		public void onAnimationRepeat(Animation animation) {
        			if (l != null) {
        				l.onAnimationRepeat(animation);
                	}
        		} 

        		@Override
        		public void onAnimationEnd(Animation animation) {  
        		    if (animation.toString().equalsIgnoreCase(lastAnimationTag)){
        		    	if(adapter == null) {
                 	    	adapter = (SortClipAdapter) getAdapter();
                 	    }
   	        			adapter.removeClip(position);
	        			if (l != null) {
	        				l.onAnimationEnd(animation);
	                	}
	        			
        		    }
        		}
        	});
			holdChild.startAnimation(moveAnimation);
		}
	}
}
