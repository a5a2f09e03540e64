/*
 * A RelativeLayout that fixes its own height after its first layout. Construction posts a task
 * that records the measured height and sets the layout height to that value when expanded, or to 0
 * when not.
 */
package com.obsavel.videoeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class ExpandLayout extends RelativeLayout {
    private boolean expanded;
    private int expandedHeight;

    private View contentView;

    private void initExpand() {
        //获得初始高度
        contentView = this;
        expanded = true;
        scheduleHeightUpdate();
    }

    public static void setViewHeight(View view, int height) {
        view.getLayoutParams().height = height;
        view.requestLayout();
    }

    /**
     * Posting defers the read until the view has been measured; reading the height inside the
     * constructor would give 0.
     */
    private void scheduleHeightUpdate() {
        // 推迟到布局完成后再获取高度
        contentView.post(new Runnable() {
            @Override
            public void run() {
                // Only a non-positive value is replaced, so the first measured height is kept.
                if (expandedHeight <= 0) {
                    expandedHeight = contentView.getMeasuredHeight();
                }
                int height = expanded ? expandedHeight : 0;
                setViewHeight(contentView, height);
            }
        });
    }

    public void setAnimationDuration(long duration) {
    }

    public ExpandLayout(Context context) {
        this(context, null);
    }

    public ExpandLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initExpand();
    }
}
