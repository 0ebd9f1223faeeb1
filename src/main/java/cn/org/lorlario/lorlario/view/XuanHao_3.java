/*
 * A confirmation view with a single button; a click calls the SubmitListener's submit with one
 * empty string and carries no form data. There are no inputs and no button-state logic.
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

public class XuanHao_3 extends LinearLayout implements View.OnTouchListener {
    private LayoutInflater inflater;
    private YuyueShenChe_1.SubmitListener callback;
    private Button button;
    public XuanHao_3(Context context) {
        super(context);
        initView();
    }
    public XuanHao_3(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Returns this so setting the listener can be chained after construction.
     */
    public XuanHao_3 setCallback(YuyueShenChe_1.SubmitListener callback) {
        this.callback = callback;
        return this;
    }

    private void initView() {
        inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.xuanhao_view_3, this);
        button = (Button) view.findViewById(R.id.queding);
        // The listener is called without a null check, so setCallback must run before the button
        // is pressed.
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.submit("");
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
