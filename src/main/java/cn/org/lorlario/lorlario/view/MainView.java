/*
 * Inflates a layout with a title and a content container, then fills the container through
 * setMenuButtons with rows of MenuButton views. Rows hold a fixed number of columns, and the last
 * row is padded with blank white cells so its cells line up with those of full rows.
 */
package cn.org.lorlario.lorlario.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.org.lorlario.lorlario.R;

import java.util.List;

public class MainView extends LinearLayout {
    private LayoutInflater inflater;
    private TextView titleText;
    private LinearLayout contentLayout;

    public MainView(Context context) {
        super(context);
        this.initViews();
    }

    public MainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews();
    }

    private void initViews() {
        inflater = (LayoutInflater) getContext().getSystemService("layout_inflater");
        View view = inflater.inflate(R.layout.lorlario_main_ui_new_main_view, this);
        titleText = (TextView) view.findViewById(R.id.lorlario_new_main_view_title);
        contentLayout = (LinearLayout) view.findViewById(R.id.lorlario_new_main_view_content);
    }

    /**
     * menuButtons must be non-null. Each call appends rows without removing earlier ones, and a
     * MenuButton that already has a parent makes addView throw, so passing the same list twice
     * fails.
     */
    public void setMenuButtons(String title, List<MenuButton> menuButtons, int columns) {
        titleText.setText(title);
        if (TextUtils.isEmpty(title)) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setVisibility(View.VISIBLE);
        }
        // With an empty list or columns of zero or less, only the title is updated.
        if (menuButtons.size() > 0 && columns > 0) {
            int rows;
            // Rounds up: 7 buttons in 3 columns give 7 / 3 = 2, remainder 1, so 3 rows.
            if (menuButtons.size() % columns == 0) {
                rows = menuButtons.size() / columns;
            } else {
                rows = menuButtons.size() / columns + 1;
            }

            for (int row = 0; row < rows; ++row) {
                LinearLayout ll = new LinearLayout(getContext());
                ll.setOrientation(HORIZONTAL);

                for (int column = 0; column < columns; ++column) {
                    int index = row * columns + column;
                    // Fills the rest of the last row; in the 7-by-3 case, index 6 holds a button
                    // and indexes 7 and 8 become blank TextViews.
                    if (index >= menuButtons.size()) {
                        TextView text = new TextView(getContext());
                        // Each cell starts as a square one quarter of the screen width, and weight
                        // 1 shares the row's leftover width equally among its cells.
                        int btnHeight = getContext().getResources().getDisplayMetrics().widthPixels / 4;
                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(btnHeight, btnHeight);
                        param.weight = 1;
                        param.setMargins(1, 1, 1, 1);
                        text.setLayoutParams(param);
                        text.setBackgroundColor(Color.parseColor("#ffffff"));
                        ll.addView(text);
                    } else {
                        MenuButton btn = menuButtons.get(index);
                        int btnHeight = getContext().getResources().getDisplayMetrics().widthPixels / 4;
                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(btnHeight, btnHeight);
                        param.weight = 1;
                        param.setMargins(1, 1, 1, 1);
                        btn.setLayoutParams(param);
                        ll.addView(btn);
                    }
                }

                // Added in order, so row 0 holds indexes 0 to columns - 1.
                contentLayout.addView(ll);
            }
        }

    }
}
