/*
 * A LinearLayout final step with one confirm button that calls the SubmitListener with an empty
 * string. It sets itself as its own touch listener and returns true for every event it receives.
 * setListener must be called before the button is pressed.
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

public class KaoshiView_4 extends LinearLayout implements View.OnTouchListener {

    private LayoutInflater inflater;
    private Button confirmButton;
    private YuyueShenChe_1.SubmitListener listener;

    public KaoshiView_4(Context context) {
        super(context);
        initViews();
    }

    public KaoshiView_4(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

	@SuppressWarnings("deprecation")
	private void initViews() {
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.kaoshi_view_step_4, this);
        
        confirmButton = (Button) contentView.findViewById(R.id.queding);
        
        confirmButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty string is the only argument; a press before setListener throws
				// NullPointerException.
				listener.submit("");
			}
		});
        
        // Paired with onTouch returning true, so this view consumes every touch event delivered to
        // it.
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    public KaoshiView_4 setListener(YuyueShenChe_1.SubmitListener listener) {
        this.listener = listener;
        return this;
    }
}
