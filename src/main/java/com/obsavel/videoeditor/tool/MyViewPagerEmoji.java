/*
 * A ViewPager whose touch paging can be switched off. On the last page it also refuses leftward
 * finger movement, which would page toward a page that does not exist. onInterceptTouchEvent and
 * onTouchEvent apply the same check and share lastTouchX. On the last page, a MOVE or UP to the
 * left of where the finger went down returns false, so the pager neither intercepts nor handles
 * it. All other events go to the normal ViewPager handling.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class MyViewPagerEmoji extends ViewPager {
    private boolean canScroll = true;

    public MyViewPagerEmoji(Context context) {
        super(context);
    }

    public MyViewPagerEmoji(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Set on ACTION_DOWN only while the last page is showing; the MOVE and UP checks compare
     * against it.
     */
    float lastTouchX;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (canScroll) {

            // Needs an adapter to be set, since its count identifies the last page.
            if (getCurrentItem() == getAdapter().getCount() - 1) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouchX = ev.getX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_UP:
                        // A negative difference means the finger moved left of its down point. The
                        // pager then leaves the event to its children.
                        if (ev.getX() - lastTouchX < 0) {
                            return false;
                        }
                        break;
                }
            }
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }

    // 在最后一页时不处理向左的滑动
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (canScroll) {
            if (getCurrentItem() == getAdapter().getCount() - 1) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouchX = ev.getX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_UP:
                        if (ev.getX() - lastTouchX < 0) {
                            return false;
                        }
                        break;
                }
            }
            // Exceptions from the normal ViewPager touch handling are printed and the event is
            // reported as not handled.
            try {
                return super.onTouchEvent(ev);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // Passes the call straight to ViewPager and adds nothing.
        super.scrollTo(x, y);
    }
}
