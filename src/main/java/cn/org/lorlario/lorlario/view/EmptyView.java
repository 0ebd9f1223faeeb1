/*
 * Empty-state panel that shows a small icon and a caption. Tapping the icon reveals a large copy
 * of it, and tapping that large layer hides it again. Callers fill in both images and the caption
 * through setIconAndText.
 */
package cn.org.lorlario.lorlario.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.org.lorlario.lorlario.R;

public class EmptyView extends RelativeLayout {

    private ImageView icon;
    private ImageView iconBig;
    private TextView nameText;
    private RelativeLayout iconBigLayout;

    public EmptyView(Context context) {
        super(context);
        initViews();
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as the parent attaches the layout's children straight onto this
        // RelativeLayout.
        View view = layoutInflater.inflate(R.layout.lorlario_not_data_view, this);

        icon = (ImageView) view.findViewById(R.id.qiandw_not_data_view_icon);
        nameText = (TextView) view.findViewById(R.id.qiandw_not_data_view_name);
        iconBigLayout = (RelativeLayout) view.findViewById(R.id.qiandw_not_data_view_icon_big_layout);
        iconBig = (ImageView) view.findViewById(R.id.qiandw_not_data_view_icon_big);

        // One listener serves both the small icon and the big layer, so a tap on either one flips
        // the big layer between VISIBLE and GONE.
        View.OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                iconBigLayout.setVisibility(iconBigLayout.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        };
        icon.setOnClickListener(onClickListener);
        iconBigLayout.setOnClickListener(onClickListener);
    }

    /**
     * Sets the same drawable on the small and the big image so the two always match. Returns this
     * so calls can be chained after construction.
     */
    public EmptyView setIconAndText(int icon, String text) {
        this.icon.setImageResource(icon);
        this.iconBig.setImageResource(icon);
        nameText.setText(text);
        return this;
    }


}
