/*
 * A ViewGroup that wraps its children into rows, plus a filePath string with a setter, a getter
 * and a clear method that the layout code does not use. onMeasure measures each visible child
 * against the content width, counts how often a row wraps and uses the tallest child height plus 6
 * as one shared row height. onLayout applies the same wrapping rule and reads the stored rowHeight
 * to step down rows. Because of this, onLayout relies on an onMeasure pass having run first.
 */
package cn.org.lorlario.lorlario.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays out its children from left to right, wrapping to a new row when the width is exceeded.
 */
public class AdapterSelectView extends ViewGroup {

    /**
     * Set by onMeasure to the largest measured child height plus 6; onLayout uses it as the step
     * between rows.
     */
    private int rowHeight;

    public AdapterSelectView(Context context)
    {
        super(context);
    }

    public String filePath;

    public void setFilePath(String path) {

        this.filePath = path;
    }

    public void clearFilePath() {

        this.filePath = null;
    }

    public String getFilePath () {

        return this.filePath;
    }

    public AdapterSelectView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        assert (widthMode != MeasureSpec.UNSPECIFIED);

        // Content width and height are the spec sizes minus padding; the width limit here is what
        // decides when a row wraps during measuring.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        int count = getChildCount();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rows = 0;

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int childHeightSpec = 0;

        // Under AT_MOST, children are capped at the available content height; under EXACTLY or
        // UNSPECIFIED, children pick their own height.
        if (heightMode == MeasureSpec.AT_MOST)
        {
            childHeightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        else
        {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }

        this.rowHeight = 0;

        for (int index = 0; index < count; index++)
        {
            View child = getChildAt(index);

            if (child.getVisibility() == GONE) {
                continue;
            }

            int childWidthSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);

            child.measure(childWidthSpec, childHeightSpec);

                int childWidth = child.getMeasuredWidth() + 0;

                    this.rowHeight = Math.max(this.rowHeight, child.getMeasuredHeight() + 6);

                // With maxWidth 300, paddingLeft 0 and three children each 120 wide, x goes 0,
                // 120, 240, and the third child wraps because 240+120 > 300, so rows becomes 1.
                // rows counts wraps, so the number of rows is rows+1.
                if (x + child.getMeasuredWidth() > maxWidth) {

                    x = getPaddingLeft();

                    rows++;
                }

                x += childWidth;
        }

        // y becomes the top of the last row, and adding rowHeight below gives the content bottom.
        y += rows * this.rowHeight;

        // UNSPECIFIED takes the content height; AT_MOST takes the content height only if it is
        // smaller than the limit; EXACTLY keeps the spec height minus padding.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {

            maxHeight = y + this.rowHeight;
        }
        else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {

            if (y + this.rowHeight < maxHeight) {

                maxHeight = y + this.rowHeight;
            }
        }

        // For example, a tallest child of 34 gives rowHeight 40; with one wrap, paddingTop 0 and
        // UNSPECIFIED height, maxHeight is 80 and the measured height is 85. The width is always
        // the content width.
        setMeasuredDimension(maxWidth, maxHeight + 5);
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        int width = right - left;
        int x = getPaddingLeft();
        int y = getPaddingTop();
        for (int index = 0; index < getChildCount(); index++)
        {
            View child = getChildAt(index);
            if (child.getVisibility() == GONE) {
                continue;
            }

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // Wrapping here is checked against the full width right-left; y moves down by the
            // shared rowHeight whatever the child heights in the row.
            if (x + child.getMeasuredWidth() > width)
            {
                x = getPaddingLeft();
                y += this.rowHeight;
            }

            // Each child keeps its measured size and sits at the top of its row.
            child.layout(x, y, x + childWidth, y + childHeight);

            x += childWidth + 0;
        }
    }


}
