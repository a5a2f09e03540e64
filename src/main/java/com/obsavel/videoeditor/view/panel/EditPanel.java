/*
 * A LinearLayout whose removeSelectedItem removes every child that has its selected flag set.
 */
package com.obsavel.videoeditor.view.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 编辑项面板: 子View为编辑项, 选中的项可被移除
 */
public class EditPanel extends LinearLayout {
    public EditPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 移除当前选中(isSelected)的编辑项 */
    public void removeSelectedItem() {
        // Iterates from the end so that removing a child does not shift indexes that are still to
        // be checked.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i).isSelected()) {
                removeViewAt(i);
            }
        }
    }
}
