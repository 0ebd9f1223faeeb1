/*
 * Binds a reusable row layout. initViews caches the four divider lines, the text, the arrow image
 * and the clickable area. update or updateWithIcon then sets all of them in one call and returns
 * the view for chaining.
 */
package cn.org.lorlario.lorlario.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.org.lorlario.lorlario.R;

/**
 * One row with optional top and bottom divider lines, a text and an optional arrow or icon. update
 * and updateWithIcon may only be called after initViews has bound the views.
 */
public class InfoView extends SuperViewLY {

    private View topLineHasDp;

    private View topLineNotDp;

    private View bottomLineHasDp;

    private View bottomLineNotDp;

    private TextView middleText;

    private ImageView arrowImage;

    private RelativeLayout contentLayout;

    public InfoView(Context context) {
        super(context, R.layout.lorlario_info_view_item);
    }

    @Override
    public void initViews() {
        topLineHasDp = findViewById(R.id.top_line_has_dp);
        topLineNotDp = findViewById(R.id.top_line_not_dp);
        bottomLineHasDp = findViewById(R.id.bottom_line_has_dp);
        bottomLineNotDp = findViewById(R.id.bottom_line_not_dp);
        arrowImage = (ImageView) findViewById(R.id.can_click_arrow);
        middleText = (TextView) findViewById(R.id.middle_textview);
        contentLayout = (RelativeLayout) findViewById(R.id.content_click_layout);
    }

    /**
     * Each flag maps to VISIBLE or GONE, so hidden lines take no space. The type string is stored
     * as the text view's tag. A null listener both hides the arrow and clears the row's click
     * handler.
     */
    public InfoView update(boolean topDp, boolean topNotDp, boolean bottomDp, boolean bottomnotDp, String content,
                           String type, OnClickListener clickListener) {
        topLineHasDp.setVisibility(topDp ? View.VISIBLE : View.GONE);
        topLineNotDp.setVisibility(topNotDp ? View.VISIBLE : View.GONE);
        bottomLineHasDp.setVisibility(bottomDp ? View.VISIBLE : View.GONE);
        bottomLineNotDp.setVisibility(bottomnotDp ? View.VISIBLE : View.GONE);

        middleText.setText(content);
        middleText.setTag(type);
        arrowImage.setVisibility(clickListener != null ? View.VISIBLE : View.GONE);
        contentLayout.setOnClickListener(clickListener);
        return this;
    }

    /**
     * Unlike update, the image shows iconResId and takes clickListener itself, while the row takes
     * contentClickListener. The image is still shown only when clickListener is non-null.
     */
    public InfoView updateWithIcon(boolean topDp, boolean topNotDp, boolean bottomDp, boolean bottomnotDp,
                                   int iconResId, String content, String type,
                                   OnClickListener clickListener, OnClickListener contentClickListener) {
        topLineHasDp.setVisibility(topDp ? View.VISIBLE : View.GONE);
        topLineNotDp.setVisibility(topNotDp ? View.VISIBLE : View.GONE);
        bottomLineHasDp.setVisibility(bottomDp ? View.VISIBLE : View.GONE);
        bottomLineNotDp.setVisibility(bottomnotDp ? View.VISIBLE : View.GONE);

        middleText.setText(content);
        middleText.setTag(type);
        arrowImage.setVisibility(clickListener != null ? View.VISIBLE : View.GONE);
        arrowImage.setImageResource(iconResId);
        arrowImage.setOnClickListener(clickListener);
        contentLayout.setOnClickListener(contentClickListener);
        return this;
    }

    /**
     * Changes only the text; the tag, lines and listeners set by update stay as they were.
     */
    public void setMiddleText(String string) {
        middleText.setText(string);
    }

}
