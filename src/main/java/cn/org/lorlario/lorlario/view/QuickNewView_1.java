package cn.org.lorlario.lorlario.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Registers itself as its own touch listener, and onTouch reports every event as handled.
 */
public class QuickNewView_1 extends LinearLayout implements View.OnTouchListener {
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // 消费事件
        // The page has no content of its own: a tap on it goes on to the next page.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP && listener != null) {
            listener.submit();
        }
        return true;
    }

    protected QuickNewView_1() {
        super(null);
    }

    private YuyueShenChe_1.SubmitListener listener;

    public QuickNewView_1(Context context, YuyueShenChe_1.SubmitListener listener) {
        super(context);
        this.listener = listener;
        setOnTouchListener(this);
    }
}
