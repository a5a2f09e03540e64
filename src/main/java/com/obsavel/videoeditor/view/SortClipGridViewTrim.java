/*
 * Lets the user long-press a clip cell in a grid, lift a translucent bitmap copy of it into a
 * floating window, and drag it to reorder the clips held by ClipTrimAdapter. A press is first
 * caught in onInterceptTouchEvent, which binds a long-click listener to that press. The listener
 * snapshots the cell, hides it and shows the floating copy. After that, onTouchEvent sends moves
 * to moveDragView and dragToPosition, and the release to dropItem. dragToPosition animates each
 * cell between the start and hovered positions one slot over, and when the last of those
 * animations ends it asks the adapter to move the clip. shiftItemsAfter reuses the same shift
 * animation to close the gap when a clip is removed, while the position fields, the dragging and
 * swapping flags and lastAnimationTag are state shared by these steps and their animation
 * callbacks.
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
import com.obsavel.videoeditor.adapter.ClipTrimAdapter;
import com.obsavel.videoeditor.tool.Logger;

public class SortClipGridViewTrim extends GridView {
    private View dragView = null; // 拖动的Item
    private int startPosition; // 开始拖动Item的位置
    private int dragPosition; // 拖动Item的当前位置
    private int dropPosition; // 放下Item的位置
    private int holdPosition; // 拖动时经过的Item的位置
    private int itemWidth;
    private int itemHeight;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams dragLayoutParams = null;
    /**
     * Holds the toString of the animation started for the cell that ends a shift; end callbacks
     * compare against it so only that one callback commits the adapter change.
     */
    private String lastAnimationTag;
    private int touchX, touchY;
    private int offsetX, offsetY;
    /**
     * Row length used by the shift math, fixed at 4; the offsets computed in dragToPosition and
     * shiftItemsAfter assume rows of exactly this many cells.
     */
    private int columnCount = 4;
    private Vibrator vibrator;
    /**
     * Set while shift animations run; onTouchEvent skips dragToPosition while it is true, so a new
     * shift does not start over a running one.
     */
    private boolean dragging = false;
    /**
     * Multiplier for the floating copy's size relative to the snapshot bitmap; 1.00 keeps it the
     * same size.
     */
    private double dragScale = 1.00;
    /**
     * Gap between cells in pixels; every constructor overwrites it from
     * R.dimen.sort_gridview_spacing and copies it to verticalSpacing.
     */
    private int horizontalSpacing = 10;
    private int verticalSpacing = 10;
    /**
     * Extra milliseconds added to the duration of each successive shift animation, so the i-th
     * cell animates for animationDuration + i * staggerDelay.
     */
    private int staggerDelay = 20;
    private int animationDuration = 300;
    private ClipTrimAdapter adapter = null;
    /**
     * Set when a shift is scheduled, cleared when any shift animation starts or the tagged one
     * ends; dropItem reads it on release.
     */
    private boolean swapping = false;

    /**
     * Distance between the raw screen coordinates and the grid-local coordinates of the press,
     * recorded on long press.
     */
    int rootOffsetX;
    int rootOffsetY;
    private int upBound;
    private int downBound;

    /**
     * Splits the grid height into thirds: touches above upBound or below downBound make autoScroll
     * scroll. For a 900 px grid the bounds are 300 and 600.
     */
    private void getSpacing() {
        upBound = this.getHeight() / 3;
        downBound = this.getHeight() * 2 / 3;
    }



    /**
     * Last scroll distance computed by autoScroll, in pixels; negative values scroll toward the
     * top.
     */
    private int currentStep;

    public SortClipGridViewTrim(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initVibratorAndSpacing(context);

    }

    public SortClipGridViewTrim(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVibratorAndSpacing(context);

    }

    public SortClipGridViewTrim(Context context) {
        super(context);
        initVibratorAndSpacing(context);

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Any exception thrown while children draw is printed and swallowed, so it does not leave
        // this draw pass.
        try {
            super.dispatchDraw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }



    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only the press is handled here; later events of the gesture reach onTouchEvent once the
        // long-press listener has set up a drag.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchX = (int) ev.getX();
            touchY = (int) ev.getY();
            if (adapter == null) {
                adapter = (ClipTrimAdapter) getAdapter();
            }
            int position = pointToPosition(touchX, touchY);
            // Only the cell at position 0 is checked for a tap on its delete control; the touch
            // point, in grid coordinates, is tested against the clip_del view's left, right, top
            // and bottom values.
            if (position == 0) {
                //获取点击所处的ItemView
                ViewGroup itemView = null;
                try {
                    itemView = (ViewGroup) this.getChildAt(position - this.getFirstVisiblePosition());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (itemView != null) {
                    //获取点击所处的clip_del控件
                    View clipDeleteView = itemView.findViewById(R.id.clip_del);
                    if (clipDeleteView != null && touchX >= clipDeleteView.getLeft() && touchX <= clipDeleteView.getRight() && touchY >= clipDeleteView.getTop() && touchY <= clipDeleteView.getBottom()) {
                        // A hit on the delete control is handed to the adapter, and no long-click
                        // listener is bound for this press.
                        adapter.triggerClick(position);
                        return super.onInterceptTouchEvent(ev);
                    }
                }
            }
            // The scroll bounds are refreshed on each press so they follow the current height, and
            // a fresh long-click listener is bound to this press so the drag can use its
            // coordinates.
            getSpacing();
            setOnItemClickListener(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Pass the measuring on to our parent.  
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Nothing happens here until a long press has created the floating view; the event is
        // still passed on to GridView in every case.
        if (dragView != null && dragPosition != -1) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            switch (ev.getAction()) { //拖动item  
                case MotionEvent.ACTION_DOWN:
                    touchX = (int) ev.getX();
                    touchY = (int) ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The floating copy follows every move, but a new shift starts only when no
                    // shift animation is running.
                    moveDragView(x, y, (int) ev.getRawX(), (int) ev.getRawY());
                    if (!dragging) {
                        dragToPosition(x, y);
                    }
                    pointToPosition(x, y);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The floating window is removed before the drop is resolved, and the parent
                    // may intercept touches again afterwards.
                    removeDragView();
                    dropItem(x, y);
                    this.requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Binds a long-click listener that closes over the given press event, so the drag offsets come
     * from where that press landed; onInterceptTouchEvent calls it on each ACTION_DOWN.
     */
    public void setOnItemClickListener(final MotionEvent ev) {
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final int curPosition;
                int x = (int) ev.getX();
                int y = (int) ev.getY();
                startPosition = position;
                dragPosition = startPosition;
                if (startPosition > -1) {
                    // getChildAt sees only visible children, so the adapter position is turned
                    // into a child index by subtracting the first visible position; for example,
                    // position 9 with 4 cells scrolled off gives child 5.
                    curPosition = dragPosition - getFirstVisiblePosition();
                    Logger.info("SortClipGridViewTrim", "curPosition:" + curPosition + "--" + dragPosition + "--" + getFirstVisiblePosition());
                    ViewGroup draggedView = (ViewGroup) getChildAt(curPosition);
                    itemHeight = draggedView.getHeight();
                    itemWidth = draggedView.getWidth();
                    if (dragPosition != INVALID_POSITION) {
                        // offsetX and offsetY keep the grab point inside the cell, so the floating
                        // copy stays under the finger at the spot where it was pressed rather than
                        // jumping to its corner.
                        offsetX = touchX - draggedView.getLeft();
                        offsetY = touchY - draggedView.getTop();
                        rootOffsetX = (int) (ev.getRawX() - x);
                        rootOffsetY = (int) (ev.getRawY() - y);
                        // The drawing cache is rebuilt and copied into a new bitmap, so the
                        // floating copy keeps the cell's look after the cell is hidden.
                        draggedView.destroyDrawingCache();
                        draggedView.setDrawingCacheEnabled(true);
                        Bitmap bm = Bitmap.createBitmap(draggedView.getDrawingCache());
                        vibrator.vibrate(50);
                        showDragView(bm, (int) ev.getRawX(), (int) ev.getRawY());
                        // Selection suppression is lifted when the drag starts. The cell is then
                        // hidden so only the floating copy shows, and the parent is told not to
                        // take the rest of the gesture.
                        endDrag();
                        draggedView.setVisibility(View.INVISIBLE);
                        dragging = false;
                        SortClipGridViewTrim.this.requestDisallowInterceptTouchEvent(true);
                    } else {
                        return false;
                    }

                    return true;
                }
                return false;
            }

        });
    }

    /**
     * Resolves the release point to a position. The adapter is asked to move a clip here only when
     * a shift is still pending and the drag went from position 1 to 0; otherwise moves are
     * committed by the animation callback in dragToPosition. In either case selection is
     * suppressed and the grid rebinds.
     */
    private void dropItem(int x, int y) {
        dropPosition = pointToPosition(x, y);
        if (adapter == null) {
            adapter = (ClipTrimAdapter) getAdapter();
        }

        if (swapping) {
            if (startPosition == 1 && dropPosition == 0) {
                adapter.moveClip(startPosition, dropPosition);
                dragging = false;
                swapping = false;
            }
        }
        adapter.setSuppressSelection(true);
        adapter.notifyDataSetChanged();
    }

    /**
     * Called from each constructor; reads the spacing from resources so the shift math uses the
     * same gap as the layout.
     */
    public void initVibratorAndSpacing(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        horizontalSpacing = getResources().getDimensionPixelSize(R.dimen.sort_gridview_spacing);
        verticalSpacing = horizontalSpacing;

    }

    private void moveDragView(int x, int y, int rawX, int rawY) {
        if (dragView != null) {
            // The copy is drawn at 60% opacity while it moves.
            dragLayoutParams.alpha = 0.6f;
            int winX = rawX - offsetX;
            int winY = rawY - offsetY;
            int[] locationOnScreen = new int[2];
            getLocationOnScreen(locationOnScreen);
            int top = getPaddingTop();
            int bottom = getPaddingBottom();
            Logger.info("SortClipGridViewTrim", "loc x:" + locationOnScreen[0]
                    + " y:" + locationOnScreen[1]
                    + " top:" + top
                    + " bottom:" + bottom);
            Logger.info("SortClipGridViewTrim", "winX:" + winX + "--winY:" + winY + "--rawx:" + rawX + "--rawy:" + rawY +
                    "--wvx:" + offsetX + "--wvy:" + offsetY);
            // The vertical position is clamped to the grid's on-screen area inside its padding,
            // leaving room for one cell height, while the horizontal position is not clamped. For
            // a grid at screen y 200, 1000 high, with no padding and cells 250 high, winY stays
            // between 200 and 950.
            winY = winY < locationOnScreen[1] + top ? locationOnScreen[1] + top : winY > locationOnScreen[1] + getHeight() - itemHeight - bottom ? locationOnScreen[1] + getHeight() - itemHeight - bottom : winY;

            dragLayoutParams.x = winX;
            dragLayoutParams.y = winY;
            windowManager.updateViewLayout(dragView, dragLayoutParams);
            // Scrolling is driven by the grid-local y, not the window position.
            autoScroll(y);

        }
    }

    /**
     * Scrolls by a tenth of how far the touch is past a bound, using integer division. With
     * upBound 300, y = 100 gives -(201)/10 = -20 px; with downBound 600, y = 750 gives 151/10 = 15
     * px; between the bounds the step is 0. smoothScrollBy is given a duration of 0.
     */
    public void autoScroll(int y) {
        if (y < upBound) {
            currentStep = -(upBound + 1 - y) / 10;
        } else if (y > downBound) {
            currentStep = (y + 1 - downBound) / 10;
        } else {
            currentStep = 0;
        }
        Logger.info("SortClipGridViewTrim", "y:" + y + "--currentStep:" + currentStep + "--upBounce:" + upBound + "--downBounce:" + downBound);
        smoothScrollBy(currentStep, 0);

    }

    private void removeDragView() {
        if (dragView != null) {
            windowManager.removeView(dragView);
            dragView = null;
        }
    }

    public void showDragView(Bitmap bm, int x, int y) {
        // Any earlier floating copy is removed first, so only one exists at a time.
        removeDragView();
        dragLayoutParams = new WindowManager.LayoutParams();
        dragLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        dragLayoutParams.x = x - offsetX;
        dragLayoutParams.y = y - offsetY;
        dragLayoutParams.width = (int) (dragScale * bm.getWidth());
        dragLayoutParams.height = (int) (dragScale * bm.getHeight());
        // Not focusable and not touchable, so touches pass through the floating window to the grid
        // beneath and moves keep arriving in onTouchEvent.
        dragLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        dragLayoutParams.format = PixelFormat.TRANSLUCENT;
        dragLayoutParams.windowAnimations = 0;

        ImageView imageView = new ImageView(getContext());
        imageView.setImageBitmap(bm);
        // windowManager is first assigned here; moveDragView and removeDragView use it only while
        // dragView is set, and dragView is set just after this addView.
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(imageView, dragLayoutParams);
        dragView = imageView;
    }

    /**
     * Clears selection suppression on the adapter when a drag is set up; dropItem turns it back
     * on.
     */
    private void endDrag() {
        if (adapter == null) {
            adapter = (ClipTrimAdapter) getAdapter();
        }
        adapter.setSuppressSelection(false);

    }

    /**
     * Builds a shift whose x and y are fractions of the cell's own size, so 1.1 moves one cell
     * plus a gap when the spacing is a tenth of the width. The delay lengthens the duration rather
     * than postponing the start, and fillAfter keeps the cell at its shifted spot until the
     * adapter rebinds.
     */
    public Animation createShiftAnimation(float x, float y, int delay) {
        TranslateAnimation result = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, x, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, y);
        result.setFillAfter(true);
        result.setDuration(animationDuration + delay);
        return result;

    }

    /**
     * Animates each cell between the drag start and the hovered position one slot toward the
     * start, so the hidden start cell seems to have moved there. When the tagged animation ends,
     * the clip is moved in the adapter and the start becomes the drop.
     */
    public void dragToPosition(int x, int y) {
        swapping = false;
        int tempPosition = pointToPosition(x, y);
        if (tempPosition > -1 && tempPosition != INVALID_POSITION) {
            if (tempPosition == dragPosition) {
                return;
            }
            dropPosition = tempPosition;
            int dragOffset = 0;
            // dragPosition is reset to the start, so the test below always holds and dragOffset is
            // the drop minus the start; a positive offset means dragging toward later positions.
            if (dragPosition != startPosition) {
                dragPosition = startPosition;
            }


            if (dragPosition == startPosition || dragPosition != dropPosition) {
                dragOffset = dropPosition - dragPosition;
            }

            if (dragOffset == 0) {
                return;
            }
            final int dragCount = Math.abs(dragOffset);
            if (tempPosition != dragPosition) {
                final int curDragPosition = dragPosition - getFirstVisiblePosition();
                Logger.info("SortClipGridViewTrim", "curDragPosition:" + curDragPosition + "--dragPosition:" + dragPosition + "--firstPosition:" + getFirstVisiblePosition());
                final ViewGroup draggedView = (ViewGroup) getChildAt(curDragPosition);
                if (draggedView == null) {
                    return;
                }
                draggedView.setVisibility(INVISIBLE);
                // One step is the cell size plus the spacing, expressed as a fraction of the cell:
                // a spacing of 10 and a width of 100 give 1.1.
                float x_vlaue_temp = (float) horizontalSpacing / (float) itemWidth;
                final float x_vlaue = x_vlaue_temp + 1;
                float y_vlaue_temp = (float) verticalSpacing / (float) itemHeight;
                final float y_vlaue = y_vlaue_temp + 1;
                Logger.debug("x_vlaue", "x_vlaue = " + x_vlaue);
                for (int i = 0; i < dragCount; i++) {
                    float v;
                    float h;

                    if (dragOffset > 0) {   //拖动item向后移动(位置序号增大)
                        holdPosition = dragPosition + i + 1;
                        // When moving forward, each passed cell moves one slot back, and a cell in
                        // the first column of a later row wraps to the end of the row above. With
                        // 4 columns, start 2 and drop 5: cell 3 gets h = -1.1; cell 4 gets h = 3.3
                        // and v = -1 row; cell 5 gets h = -1.1.
                        if (dragPosition / columnCount != (holdPosition) / columnCount && (holdPosition) % columnCount == 0) {
                            h = (columnCount - 1) * x_vlaue;
                            v = -y_vlaue;
                        } else {
                            h = -x_vlaue;
                            v = 0;
                        }
                    } else {    //拖动item向前移动(位置序号减小)
                        holdPosition = dragPosition - i - 1;
                        // When moving backward, each passed cell moves one slot forward, and a
                        // cell in the last column of an earlier row wraps to the start of the row
                        // below. With start 5 and drop 2: cell 4 gets h = 1.1; cell 3 gets h =
                        // -3.3 and v = +1 row; cell 2 gets h = 1.1.
                        if (dragPosition / columnCount != (holdPosition) / columnCount) {
                            if ((holdPosition + 1) % columnCount == 0) {
                                h = -(columnCount - 1) * x_vlaue;
                                v = y_vlaue;
                            } else {
                                h = x_vlaue;
                                v = 0;
                            }
                        } else {
                            h = x_vlaue;
                            v = 0;
                        }
                    }
                    Logger.info("SortClipGridViewTrim", "holdPosition:" + holdPosition + "--firstPosition:" + getFirstVisiblePosition() + "--count:" + getChildCount());
                    ViewGroup view = (ViewGroup) getChildAt(holdPosition - getFirstVisiblePosition());
                    Animation animation = createShiftAnimation(h, v, (i * staggerDelay));
                    // Only the hovered cell's animation is tagged, so its end callback alone
                    // commits the move.
                    if (holdPosition == dropPosition) {
                        lastAnimationTag = animation.toString();
                    }
                    swapping = true;

                    animation.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationStart(Animation animation) {

                            // Starting any shift animation sets dragging, which blocks further
                            // dragToPosition calls until the tagged animation ends or a drop
                            // resets it.
                            dragging = true;
                            swapping = false;

                        }

                        public void onAnimationRepeat(Animation animation) {
                        }

                        public void onAnimationEnd(Animation animation) {

                            if (animation.toString().equalsIgnoreCase(lastAnimationTag)) {
                                if (adapter == null) {
                                    adapter = (ClipTrimAdapter) getAdapter();
                                }
                                if (startPosition > -1 && dropPosition > -1) {
                                    adapter.moveClip(startPosition, dropPosition);
                                }
                                // After the adapter move, the new slot becomes the start, so the
                                // next shift is measured from there.
                                startPosition = dropPosition;
                                dragPosition = dropPosition;
                                dragging = false;
                                swapping = false;

                            }
                        }

                    });
                    view.startAnimation(animation);
                }
            }
        }
    }


    /**
     * Animates the visible cells after droppedPosition one slot back to close the gap, then
     * removes that clip from the adapter when the last animation ends and forwards the end to
     * listener. Position 0, the last visible position, or a cell with no visible child is removed
     * right away, and listener.onAnimationEnd gets null.
     */
    public void shiftItemsAfter(final int droppedPosition, final Animation.AnimationListener listener) {
        if (adapter == null) {
            adapter = (ClipTrimAdapter) getAdapter();
        }
        final int lastPosition = getLastVisiblePosition();
        final int dragOffset = lastPosition - droppedPosition;
        if (droppedPosition == 0 || dragOffset == 0) {
            adapter.removeClip(droppedPosition);
            if (listener != null) {
                listener.onAnimationEnd(null);
            }

            return;
        }
        ViewGroup v = (ViewGroup) getChildAt(droppedPosition - getFirstVisiblePosition());
        if (v == null) {
            adapter.removeClip(droppedPosition);
            if (listener != null) {
                listener.onAnimationEnd(null);
            }

            return;
        }
        v.setVisibility(INVISIBLE);
        itemWidth = v.getWidth();
        itemHeight = v.getHeight();
        float x_vlaue_temp = (float) horizontalSpacing / (float) itemWidth;
        final float x_vlaue = x_vlaue_temp + 1;
        float y_vlaue_temp = (float) verticalSpacing / (float) itemHeight;
        float y_vlaue = y_vlaue_temp + 1;
        Logger.debug("x_vlaue", "x_vlaue = " + x_vlaue);
        for (int i = 0; i < dragOffset; i++) {
            float v1;
            float h;
            holdPosition = droppedPosition + i + 1;
            // Cells in the first column wrap to the last column of the row above; other cells move
            // one slot left.
            if ((holdPosition) % columnCount == 0) {
                h = (columnCount - 1) * x_vlaue;
                v1 = -y_vlaue;
            } else {
                h = -x_vlaue;
                v1 = 0;
            }
            int firstPosition = getFirstVisiblePosition();
            int newPosition = holdPosition - firstPosition;
            ViewGroup view = (ViewGroup) getChildAt(newPosition);
            // An index with no visible child gets a view built by the adapter, so there is still
            // something to animate.
            if (view == null) {
                view = (ViewGroup) adapter.getView(newPosition, null, SortClipGridViewTrim.this);
            }

            Animation animation = createShiftAnimation(h, v1, (i * staggerDelay));
            // Only the last shifted cell is tagged, so the removal and the listener's end call
            // happen once.
            if (i == (dragOffset - 1)) {
                lastAnimationTag = animation.toString();

            }
            animation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {

                    dragging = true;
                    if (listener != null) {
                        listener.onAnimationStart(animation);
                    }

                }

                public void onAnimationRepeat(Animation animation) {
                    if (listener != null) {
                        listener.onAnimationRepeat(animation);
                    }

                }

                public void onAnimationEnd(Animation animation) {
                    if (animation.toString().equalsIgnoreCase(lastAnimationTag)) {
                        if (adapter == null) {
                            adapter = (ClipTrimAdapter) getAdapter();
                        }
                        adapter.removeClip(droppedPosition);
                        if (listener != null) {
                            listener.onAnimationEnd(animation);
                        }

                    }
                }

            });
            view.startAnimation(animation);
        }
    }
}
