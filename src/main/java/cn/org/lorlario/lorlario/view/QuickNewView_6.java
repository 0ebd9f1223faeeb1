/*
 * Shows one of two RadioGroups and disables submitButton while the visible group has no selection.
 */
package cn.org.lorlario.lorlario.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import cn.org.lorlario.lorlario.R;

public class QuickNewView_6 extends LinearLayout implements OnTouchListener {


    private Button submitButton;

    private RadioGroup singleTypeGroup;
    private RadioGroup doubleTypeGroup;

    /**
     * Only the group that matches isDouble is visible. getCheckedRadioButtonId returns -1 when
     * nothing is checked, so any result of zero or less disables the button and sets a prompt
     * text. When a selection exists, the button is left in whatever state it already had.
     */
    public void setDouble(boolean isDouble) {
        doubleTypeGroup.setVisibility(isDouble ? VISIBLE : GONE);
        singleTypeGroup.setVisibility(isDouble ? GONE : VISIBLE);
        if (isDouble) {
            if (doubleTypeGroup.getCheckedRadioButtonId() <= 0) {
                submitButton.setBackgroundResource(R.drawable.btn_blue1);
                submitButton.setEnabled(false);
                submitButton.setText("请选择一种事故类型");
            }

        } else {
            if (singleTypeGroup.getCheckedRadioButtonId() <= 0) {
                submitButton.setBackgroundResource(R.drawable.btn_blue1);
                submitButton.setEnabled(false);
                submitButton.setText("请选择一种事故类型");
            }
        }


    }

    public QuickNewView_6(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Consumes every touch it receives, so nothing passes through to views below.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //防止事件穿透
        return true;
    }


}
