/*
 * Inflates the last booking page into this LinearLayout and passes a click on its finish button to
 * the shared submit listener. The layout also takes every touch that reaches it, so touches do not
 * pass through to what lies behind the page.
 */
package cn.org.lorlario.lorlario.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.org.lorlario.lorlario.R;

/**
 * 预约完成
 * Last page of the inspection booking: the booking is done, the finish button ends the flow.
 */
public class YuyueShenChe_5 extends LinearLayout implements View.OnTouchListener {

    /**
     * May stay null; the finish button then does nothing.
     */
    private YuyueShenChe_1.SubmitListener listener;

    public YuyueShenChe_5(Context context) {
        super(context);
        init();
    }

    public YuyueShenChe_5(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with this view as root, so the page's views become its children.
        View view = inflater.inflate(R.layout.shenche_step_5, this);
        Button finishButton = (Button) view.findViewById(R.id.wancheng);
        finishButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // An empty string is passed because this page collects no input.
                    listener.submit("");
                }
            }
        });

        this.setOnTouchListener(this);
    }

    /**
     * Returns this so the listener can be set in the same expression that creates the page.
     */
    public YuyueShenChe_5 setListener(YuyueShenChe_1.SubmitListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch that no child handled.
        return true;
    }
}
