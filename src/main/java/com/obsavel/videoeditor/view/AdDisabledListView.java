/*
 * A ListView that filters touches. Vertical moves are reported to an optional listener and passed
 * to the list only when scrolling is enabled, so by default the list cannot be scrolled by
 * dragging. A release over a different row than the press is swallowed.
 */
package com.obsavel.videoeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.obsavel.videoeditor.tool.Logger;

public class AdDisabledListView extends ListView {
    private boolean scrollEnabled = false;
    private int downPosition;
    float lastRawY = 0;
    private OnMoveListener moveListener;

    public AdDisabledListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked() & MotionEvent.ACTION_MASK;
        float currRawY = ev.getRawY();

        // The row under the press is stored so the release can be compared against it.
        if (action == MotionEvent.ACTION_DOWN) {
            // 记录按下的位置
            downPosition = this.pointToPosition((int) ev.getX(), (int) ev.getY());
            lastRawY = currRawY;
        } else if (action == MotionEvent.ACTION_MOVE) {

            float offsetY = currRawY - lastRawY;
            Logger.debug("AdDisabledListView", "offsetY =" + offsetY);
            lastRawY = currRawY;
            // A jump of more than 400 px between two move events is consumed without notifying the
            // listener or scrolling.
            if (offsetY > 400) {
                return true;
            } else if (offsetY < -400) {
                return true;
            }
            if (moveListener != null) {
                moveListener.onMove((int) offsetY, 19);
            }

            if (scrollEnabled) {
                return super.dispatchTouchEvent(ev);
            } else {
                return true;
            }
        } else if ((action == MotionEvent.ACTION_UP) || action == MotionEvent.ACTION_CANCEL) {

            // Lifting over another row, or off any row, clears the pressed state and consumes the
            // event. The list never sees that release, so no item click fires.
            if (this.pointToPosition((int) ev.getX(), (int) ev.getY()) != downPosition) {
                this.setPressed(false);
                invalidate();
                return true;
            }
            return super.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setScroll(boolean scroll) {
        scrollEnabled = scroll;
    }

    public void setmMoveEvent(OnMoveListener mMoveEvent) {
        moveListener = mMoveEvent;
    }

    public interface OnMoveListener {
        void onMove(int offsetY, int mAction);
    }


    public AdDisabledListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdDisabledListView(Context context) {
        super(context);
    }

}
