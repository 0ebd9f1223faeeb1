/*
 * Pages through adapter items by scrolling itself sideways; page n sits at x = n * (width +
 * pageMargin). populate keeps keys for just the current page and its neighbours, creating and
 * destroying them through the adapter, and onMeasure and onLayout size and place those children.
 * setCurrentItem, drags and the Scroller driven from computeScroll all move the scroll x, and each
 * move and state change is reported to the listener.
 */
package cn.org.lorlario.lorlario.Image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager. It keeps the current page and its two neighbours, lays them out side by side
 * with pageMargin between them and follows horizontal drags given to onTouchEvent, settling on
 * the nearest page or, after a fling, on the next one.
 */
public class ViewPager extends ViewGroup {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position, int previousPosition);

        /** 0 idle, 1 dragged by the user, 2 settling on a page. */
        void onPageScrollStateChanged(int state);
    }

    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_DRAGGING = 1;
    private static final int SCROLL_STATE_SETTLING = 2;

    private PagerAdapterBase adapter;
    /**
     * Maps page position to the key its adapter returned from instantiateItem; it holds up to
     * three entries.
     */
    private final SparseArray<Object> items = new SparseArray<Object>();
    private int curItem;
    private int pageMargin;
    private Drawable marginDrawable;
    private OnPageChangeListener listener;
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private int scrollState = SCROLL_STATE_IDLE;
    /**
     * tracking is set from the first event of a gesture to its end; dragging only once the finger
     * passes the touch slop.
     */
    private boolean tracking;
    private boolean dragging;
    private float downX;
    private float lastMotionX;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    /**
     * The old pages are destroyed through the old adapter; the new one's pages appear at the next
     * measure, since populate runs there. No onPageSelected is sent for the reset to page 0.
     */
    public void setAdapter(PagerAdapterBase adapter) {
        if (this.adapter != null) {
            this.adapter.startUpdate(this);
            for (int i = 0; i < items.size(); i++) {
                this.adapter.destroyItem(this, items.keyAt(i), items.valueAt(i));
            }
            this.adapter.finishUpdate(this);
            items.clear();
        }
        this.adapter = adapter;
        curItem = 0;
        scrollTo(0, 0);
        requestLayout();
    }

    public int getCurrentItem() {
        return curItem;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        // Clamped to the valid range: with 5 pages, 7 becomes 4 and -1 becomes 0.
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        int previous = curItem;
        curItem = item;
        // Creates the target page and its neighbours before scrolling toward them.
        populate();
        int destX = item * pageWidth();
        // Before layout the width is 0, so the jump uses a width of 0; onSizeChanged later
        // realigns to curItem.
        if (smoothScroll && getWidth() > 0) {
            setScrollState(SCROLL_STATE_SETTLING);
            scroller.startScroll(getScrollX(), 0, destX - getScrollX(), 0, 300);
            invalidate();
        } else {
            scroller.abortAnimation();
            scrollTo(destX, 0);
            pageScrolled(destX);
        }
        if (previous != item && listener != null) {
            listener.onPageSelected(item, previous);
        }
    }

    public void setPageMargin(int marginPixels) {
        pageMargin = marginPixels;
        requestLayout();
    }

    public void setPageMarginDrawable(Drawable d) {
        marginDrawable = d;
        // A ViewGroup skips onDraw unless this flag is cleared, so drawing is turned on only while
        // there is a drawable.
        setWillNotDraw(d == null);
        invalidate();
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    /** Keeps pages curItem - 1 to curItem + 1 and destroys the others. */
    private void populate() {
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        adapter.startUpdate(this);
        // Runs backward because removeAt shifts the later entries down.
        for (int i = items.size() - 1; i >= 0; i--) {
            int position = items.keyAt(i);
            // Also drops positions that no longer exist after the adapter's count shrank.
            if (Math.abs(position - curItem) > 1 || position >= count) {
                adapter.destroyItem(this, position, items.valueAt(i));
                items.removeAt(i);
            }
        }
        // With 5 pages and curItem 4 this creates 3 and 4; with count 0 the upper bound is -1 and
        // nothing is created.
        for (int position = Math.max(0, curItem - 1); position <= Math.min(count - 1, curItem + 1); position++) {
            if (items.get(position) == null) {
                items.put(position, adapter.instantiateItem(this, position));
            }
        }
        adapter.finishUpdate(this);
    }

    private int pageWidth() {
        // Distance between the left edges of neighbouring pages: width 720 and margin 20 put page
        // 2 at x 1480.
        return getWidth() + pageMargin;
    }

    private int positionOf(View child) {
        for (int i = 0; i < items.size(); i++) {
            if (adapter.isViewFromObject(child, items.valueAt(i))) {
                return items.keyAt(i);
            }
        }
        // -1 for a child that no key claims; onLayout leaves such children unplaced.
        return -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        populate();
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = positionOf(child);
            if (position >= 0) {
                int left = position * (width + pageMargin);
                child.layout(left, 0, left + width, b - t);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scroller.abortAnimation();
        // Keeps the current page in view when the size changes, since page offsets depend on the
        // width.
        scrollTo(curItem * (w + pageMargin), 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (marginDrawable == null || pageMargin <= 0 || adapter == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            int position = items.keyAt(i);
            // The gap is drawn to the right of every kept page except the last one.
            if (position < adapter.getCount() - 1) {
                int left = position * pageWidth() + getWidth();
                marginDrawable.setBounds(left, 0, left + pageMargin, getHeight());
                marginDrawable.draw(canvas);
            }
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // computeScroll is called while drawing; invalidate asks for another frame until the
            // Scroller finishes, and the next call after that ends the settling state.
            scrollTo(scroller.getCurrX(), 0);
            pageScrolled(scroller.getCurrX());
            invalidate();
        } else if (scrollState == SCROLL_STATE_SETTLING) {
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    private void pageScrolled(int x) {
        int width = pageWidth();
        // Skipped before layout, when the width may be 0 and the division below could be by zero.
        if (listener == null || getWidth() <= 0) {
            return;
        }
        // With page width 740, x 1850 gives position 2, offset 370 pixels and fraction 0.5.
        int position = x / width;
        int offsetPixels = x - position * width;
        listener.onPageScrolled(position, (float) offsetPixels / width, offsetPixels);
    }

    private void setScrollState(int state) {
        if (scrollState != state) {
            scrollState = state;
            if (listener != null) {
                listener.onPageScrollStateChanged(state);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        float x = ev.getX();
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || (!tracking && action == MotionEvent.ACTION_MOVE)) {
            // A move without a down happens when the caller held back the start of the gesture.
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
                // A touch during a settle stops the Scroller and keeps the page where it was
                // stopped.
                scrollTo(scroller.getCurrX(), 0);
                pageScrolled(scroller.getCurrX());
            }
            tracking = true;
            dragging = false;
            downX = lastMotionX = x;
        } else if (action == MotionEvent.ACTION_MOVE) {
            // Moves within the touch slop don't scroll, so a tap is not taken for a drag.
            if (!dragging && Math.abs(x - downX) > touchSlop) {
                dragging = true;
                setScrollState(SCROLL_STATE_DRAGGING);
            }
            if (dragging) {
                int maxX = (adapter.getCount() - 1) * pageWidth();
                // Moving the finger left raises the scroll x; the result is held between page 0
                // and the last page: with 3 pages of 740, between 0 and 1480.
                int newX = (int) Math.max(0, Math.min(maxX, getScrollX() + lastMotionX - x));
                scrollTo(newX, 0);
                pageScrolled(newX);
            }
            lastMotionX = x;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (dragging) {
                // Velocity in pixels per second; negative means the finger moved left.
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                // Nearest page by rounding: scroll x 1110 over 740 is 1.5, which rounds to page 2.
                int target = Math.round((float) getScrollX() / pageWidth());
                // A fast enough release moves one page from curItem in the fling's direction,
                // whatever the offset; a cancel never counts as a fling, and setCurrentItem clamps
                // at either end.
                if (action == MotionEvent.ACTION_UP && Math.abs(velocity) > minFlingVelocity) {
                    target = velocity < 0 ? curItem + 1 : curItem - 1;
                }
                setCurrentItem(target, true);
            }
            tracking = false;
            dragging = false;
            velocityTracker.recycle();
            velocityTracker = null;
        }
        // Every event is consumed while there are pages, so the rest of the gesture keeps arriving
        // here.
        return true;
    }
}
