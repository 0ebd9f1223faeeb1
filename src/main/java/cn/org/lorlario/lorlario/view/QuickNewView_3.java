package cn.org.lorlario.lorlario.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.LinearLayout;

/**
 * onTouch consumes touches only once registered; this constructor does not register the view as
 * its own listener.
 */
public class QuickNewView_3 extends LinearLayout implements OnTouchListener {



    public QuickNewView_3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private YuyueShenChe_1.SubmitListener listener;

    public QuickNewView_3(Context context, YuyueShenChe_1.SubmitListener listener) {
        super(context);
        this.listener = listener;
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //防止事件穿透
        // The page has no content of its own: a tap on it goes on to the next page.
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            listener.submit();
        }
        return true;
    }



}
