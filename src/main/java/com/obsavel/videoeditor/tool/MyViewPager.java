/*
 * A ViewPager with two switches. canScroll turns off touch paging, and scrollEnabled turns off
 * scrollTo, so the pager's position stays where it is.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class MyViewPager extends ViewPager{
	private boolean canScroll=true;
	private  boolean scrollEnabled =true;
    public MyViewPager(Context context) {
        super(context);

    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When paging is off, touches are never intercepted, so child views receive them.
		if(canScroll){
			return super.onInterceptTouchEvent(ev);
		}else{
			return false;
		}
    }

	// 不允许滑动时不处理触摸事件
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (canScroll) {
			return super.onTouchEvent(ev);
		}else{
			return false;
		}
	}

	public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }
  	  
    @Override  
	public void scrollTo(int x, int y) {
		// With scrolling disabled, calls that go through scrollTo leave the scroll position
		// unchanged.
		if (scrollEnabled) {
			super.scrollTo(x, y);
		}
	}
    
    public void setScrollTo(boolean scrollEnabled) {
		this.scrollEnabled = scrollEnabled;
	}
}
