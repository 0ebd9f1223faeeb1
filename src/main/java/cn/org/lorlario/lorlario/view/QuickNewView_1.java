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
        return true;
    }

    protected QuickNewView_1() {
        super(null);
    }

    public QuickNewView_1(Context context, YuyueShenChe_1.SubmitListener listener) {
        super(context);
        setOnTouchListener(this);
    }
}
