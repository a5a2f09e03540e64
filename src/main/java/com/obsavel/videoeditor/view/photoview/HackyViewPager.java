/*
 * Overrides only touch interception; all paging behaviour comes from ViewPager unchanged.
 */
package com.obsavel.videoeditor.view.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 图片浏览用ViewPager: 吞掉多点缩放时ViewPager抛出的IllegalArgumentException
 */
public class HackyViewPager extends ViewPager {
    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // When the superclass throws, the event is not intercepted, so it goes on to the child
            // view and no paging happens for that event.
            return false;
        }
    }
}
