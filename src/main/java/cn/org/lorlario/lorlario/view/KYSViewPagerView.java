/*
 * A ViewPager whose page-change animation length comes from a layout attribute, and whose taking
 * of child touches is a flag set from outside. initScroller swaps in a DurationScroller through
 * reflection only when the duration is positive.
 */
package cn.org.lorlario.lorlario.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import cn.org.lorlario.lorlario.R;

import java.lang.reflect.Field;

public class KYSViewPagerView extends ViewPager {

    private DurationScroller scroller = null;

    /**
     * This default holds only for the code-only constructor. The XML constructor overwrites it
     * with the attribute value, or with 0 when the attribute is absent.
     */
    private int duration = 200;

    private boolean interceptTouch = false;

    public KYSViewPagerView(Context context) {
        super(context);
        initScroller(null);
    }

    public KYSViewPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller(attrs);
    }

    private void initScroller(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.view_page_duration);
            // Index 0 is the first attribute in the styleable. When it is missing the result is 0,
            // so the swap below is skipped and the stock scroller is kept.
            duration = typedArray.getInt(0, 0);
            typedArray.recycle();
        }
        if (duration > 0) {
            try {
                // Replace ViewPager's private scroller so page switches use the configured duration
                Field mScroller = ViewPager.class.getDeclaredField("mScroller");
                mScroller.setAccessible(true);
                scroller = new DurationScroller(getContext(), new AccelerateInterpolator());
                mScroller.set(this, scroller);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setInterceptTouchEvent(boolean interceptTouch) {
        this.interceptTouch = interceptTouch;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // super is never consulted. With false, the default, the pager does not take gestures that
        // child views handle; with true it takes every gesture from its children.
        return interceptTouch;
    }

    class DurationScroller extends Scroller {

        public DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        /**
         * Both overloads drop the requested duration and read the outer field at each call, so
         * every page scroll lasts that many milliseconds.
         */
        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, KYSViewPagerView.this.duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, KYSViewPagerView.this.duration);
        }

    }

}
