package com.obsavel.videoeditor.view;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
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

    public GBSlideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
