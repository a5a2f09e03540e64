/*
 * Turns raw touches on a RecyclerView into item tap and long-press callbacks. Each event reaching
 * onInterceptTouchEvent goes to a gesture detector, whose listener finds the child under the touch
 * point. That child's ViewHolder is handed to the abstract onItemClick or onItemLongPress.
 * Intercept returns false, so scrolling and the children's own touch handling carry on.
 */
package com.obsavel.videoeditor.view;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

public abstract  class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private RecyclerView recyclerView;

    private GestureDetectorCompat gestureDetector;

    public RecyclerItemClickListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new GestureListener());
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            // Uses the RecyclerView given to the constructor, so this listener must be added to
            // that same view; touches on empty space find no child and are ignored.
            View view = recyclerView.findChildViewUnder(event.getX(), event.getY());
            if (view != null) {
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(view);
                onItemClick(viewHolder);
            }
            // onInterceptTouchEvent ignores the detector's result, so returning true here consumes
            // nothing.
            return true;
        }

        @Override
        public void onLongPress(MotionEvent event) {
            View view = recyclerView.findChildViewUnder(event.getX(), event.getY());
            if (view != null) {
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(view);
                onItemLongPress(viewHolder);
            }
        }
    }

    /**
     * 单击事件
     */
    public abstract  void onItemClick( RecyclerView.ViewHolder viewHolder);

    /**
     * 长按事件
     */
    public abstract  void onItemLongPress( RecyclerView.ViewHolder viewHolder);



    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        // Returning false leaves the gesture with RecyclerView and its children while the detector
        // still sees every event.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
