/*
 * Places one child per adapter item side by side and scrolls them by shifting every child left by
 * offsetX, which is kept between 0 and maxOffsetX. Children are rebuilt whenever the adapter or
 * its data changes, and onLayout recomputes the scroll range from the measured widths. Drags,
 * flings and taps come from a gesture detector that sees each event after the children do. Child
 * indexes equal adapter positions because children are added in item order.
 */
package com.obsavel.videoeditor.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向列表: 子项从左到右排列, 可拖动/甩动滚动, 点击回调OnItemClickListener
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * Pixels the content is scrolled left; 0 puts the first item at the left padding.
     */
    private int offsetX;
    /**
     * Largest allowed offset, set in onLayout: total child width plus horizontal padding minus the
     * view width, never below 0.
     */
    private int maxOffsetX;
    private int selectedPosition = INVALID_POSITION;
    private Scroller scroller;
    private GestureDetector gestureDetector;

    /**
     * Any data change or invalidation rebuilds every child from the adapter.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillChildren();
        }

        @Override
        public void onInvalidated() {
            fillChildren();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stopping a running fling on touch-down lets a new drag start from the current
                // offset.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getParent() != null) {
                    // Keeps the parent from taking over the gesture once a horizontal drag begins.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // distanceX is positive when the finger moves left; this raises the offset and
                // brings later items into view.
                scrollToOffset(offsetX + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated because a leftward swipe has negative velocity but must
                // raise the offset. The fling is bounded to 0..maxOffsetX and is advanced in
                // computeScroll.
                scroller.fling(offsetX, 0, (int) -velocityX, 0, 0, maxOffsetX, 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int index = childIndexAt((int) e.getX(), (int) e.getY());
                if (index >= 0) {
                    // The child index is passed as the adapter position, which holds because there
                    // is one child per item, in order.
                    performItemClick(getChildAt(index), index, adapter.getItemId(index));
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                int index = childIndexAt((int) e.getX(), (int) e.getY());
                if (index >= 0 && getOnItemLongClickListener() != null) {
                    getOnItemLongClickListener().onItemLongClick(HorizontalListView.this, getChildAt(index), index,
                            adapter.getItemId(index));
                }
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataObserver);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        offsetX = 0;
        selectedPosition = INVALID_POSITION;
        scroller.forceFinished(true);
        fillChildren();
    }

    @Override
    public View getSelectedView() {
        return selectedPosition >= 0 ? getChildAt(selectedPosition) : null;
    }

    @Override
    public void setSelection(int position) {
        selectedPosition = position;
        // The position is used as a child index. If that child extends past either edge, the list
        // scrolls just far enough to show it whole.
        View child = getChildAt(position);
        if (child != null) {
            // 让选中项完整可见
            if (child.getLeft() < 0) {
                scrollToOffset(offsetX + child.getLeft());
            } else if (child.getRight() > getWidth()) {
                scrollToOffset(offsetX + child.getRight() - getWidth());
            }
        }
    }

    @Override
    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    /** 每个数据项一个子View */
    private void fillChildren() {
        // getView receives no view to reuse, so every item view is produced again on each rebuild.
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    // Items without layout params take their own width and the list's full height.
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, params, true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams p = child.getLayoutParams();
            // A child with a fixed width is measured at that width; any other child is measured
            // with no width limit.
            int childWidthSpec = p.width >= 0 ? MeasureSpec.makeMeasureSpec(p.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int childHeightSpec;
            if (p.height >= 0) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
            } else if (heightMode == MeasureSpec.UNSPECIFIED) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            } else {
                // Match-parent children get the exact available height only when this view's
                // height is exact; in every other case the height is an upper bound.
                childHeightSpec = MeasureSpec.makeMeasureSpec(heightSize,
                        p.height == ViewGroup.LayoutParams.MATCH_PARENT && heightMode == MeasureSpec.EXACTLY
                                ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
            }
            child.measure(childWidthSpec, childHeightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // With a non-exact height, the view wraps its tallest child plus padding, capped by the
        // parent's limit.
        int height = heightMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec)
                : resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int total = getPaddingLeft() + getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            total += getChildAt(i).getMeasuredWidth();
        }
        // Example: five children of 100 px each, no padding and a width of 300 give a range of
        // 200. The offset is then clamped, so a list that shrinks does not stay scrolled past its
        // end.
        maxOffsetX = Math.max(0, total - getWidth());
        offsetX = Math.max(0, Math.min(offsetX, maxOffsetX));
        positionChildren();
    }

    private void positionChildren() {
        int x = getPaddingLeft() - offsetX;
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            child.layout(x, top, x + w, top + child.getMeasuredHeight());
            x += w;
        }
        invalidate();
    }

    private void scrollToOffset(int x) {
        offsetX = Math.max(0, Math.min(x, maxOffsetX));
        positionChildren();
    }

    /**
     * Returns the index of the child that contains the point, in this view's coordinates, or
     * INVALID_POSITION when the point falls outside every child.
     */
    private int childIndexAt(int x, int y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return i;
            }
        }
        return INVALID_POSITION;
    }

    @Override
    public void computeScroll() {
        // While a fling is running, each frame moves to the scroller's position and schedules the
        // next frame.
        if (scroller.computeScrollOffset()) {
            scrollToOffset(scroller.getCurrX());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children receive the event first. The detector always sees it as well, so a tap on a
        // clickable child can also produce an item click.
        boolean handled = super.dispatchTouchEvent(ev);
        return gestureDetector.onTouchEvent(ev) || handled;
    }
}
