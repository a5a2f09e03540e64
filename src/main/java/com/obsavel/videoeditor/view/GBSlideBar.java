/*
 * Draws a row of equal-width cells, one per adapter position, each showing the adapter's state
 * drawable above its label. A touch maps the finger's x to a cell: down and move only mark it
 * pressed, up makes it the current position and calls the listener, and cancel clears the press.
 * The current and pressed positions set the drawable states on the next draw.
 */
package com.obsavel.videoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 分档滑块; 各档的数据由SpeedProvider提供
 */
public class GBSlideBar extends View {
    public interface SpeedProvider {
        String getLabel(int position);

        int getValue(int position);

        int getCount();

        StateListDrawable getItem(int position);
    }

    /** 用户点到或滑到某档后松手时回调 */
    public interface OnGbSlideBarListener {
        void onPositionSelected(int position);
    }

    private SpeedProvider adapter;
    private OnGbSlideBarListener listener;
    /**
     * Position drawn as selected; -1 selects none.
     */
    private int currentPosition = -1;
    /**
     * Cell under the finger while a touch is held, or -1 otherwise; it is drawn with the pressed
     * state.
     */
    private int pressedPosition = -1;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GBSlideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setAdapter(SpeedProvider adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public void setOnGbSlideBarListener(OnGbSlideBarListener listener) {
        this.listener = listener;
    }

    /** 选中的档, -1 不选 */
    public void setPosition(int position) {
        currentPosition = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        float cell = getWidth() / (float) count;
        // The icon is a square no wider than a cell, leaving 1.5 text sizes of height below it for
        // the label.
        int size = (int) Math.min(cell, getHeight() - textPaint.getTextSize() * 1.5f);
        for (int i = 0; i < count; i++) {
            int cx = (int) (cell * i + cell / 2);
            StateListDrawable item = adapter.getItem(i);
            int[] state = new int[3];// a 0 ends a state set: the states held come first
            int n = 0;
            if (isEnabled()) {
                state[n++] = android.R.attr.state_enabled;
            }
            if (i == currentPosition) {
                state[n++] = android.R.attr.state_selected;
            }
            if (i == pressedPosition) {
                // This is the last possible state, so n needs no increment; the array holds at
                // most three states.
                state[n] = android.R.attr.state_pressed;
            }
            item.setState(state);
            item.setBounds(cx - size / 2, 0, cx + size / 2, size);
            item.draw(canvas);
            canvas.drawText(adapter.getLabel(i), cx, size + textPaint.getTextSize() * 1.2f, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || adapter == null || adapter.getCount() == 0) {
            return false;
        }
        int count = adapter.getCount();
        // Maps x to a cell and clamps the result. For example, with width 400 and 4 cells, x 250
        // gives 250*4/400 = 2 after truncation, and an x past either edge gives 0 or 3.
        int position = Math.max(0, Math.min(count - 1, (int) (event.getX() * count / getWidth())));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                pressedPosition = position;
                invalidate();
                return true;
            // Only lifting the finger commits a choice, and the listener is called even when the
            // position is unchanged.
            case MotionEvent.ACTION_UP:
                pressedPosition = -1;
                setPosition(position);
                if (listener != null) {
                    listener.onPositionSelected(position);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                pressedPosition = -1;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
