/*
 * ViewPager whose swiping can be turned off at run time with setScrollable. While swiping is off,
 * the pager neither intercepts touches from its children nor handles its own, so the pages stay
 * put while their contents still get touches.
 */
package cn.org.lorlario.lorlario.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ControlScrollViewPager extends ViewPager {
    private boolean scrollable = true;

    public ControlScrollViewPager(Context context) {
        super(context);
    }

    public ControlScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (scrollable) {
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Because of the short-circuit, the superclass never sees the event while scrolling is
        // off.
        return scrollable && super.onTouchEvent(event);
    }
}
