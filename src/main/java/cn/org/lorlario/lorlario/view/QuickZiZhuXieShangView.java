/*
 * Shows two choice buttons; each click reports a fixed key ("zizhuxieshang" or "jiaojingdingze")
 * with an empty second argument to the listener, and the view also takes every touch that lands on
 * it.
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

public class QuickZiZhuXieShangView extends LinearLayout implements View.OnTouchListener {
	private LayoutInflater inflater;
	public QuickZiZhuXieShangView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private Button zizhuXieShangButton;
	private Button jiaoJingDingZeButton;
	/**
	 * Both buttons report through this listener; each click is ignored while it is null.
	 */
	private YuyueShenChe_1.SubmitListener listener;
	
	private void initViews(){
		inflater = (LayoutInflater) getContext().getSystemService("layout_inflater");
		View view = inflater.inflate(R.layout.quick_zizhu_xieshang_view, this);
		zizhuXieShangButton = (Button) view.findViewById(R.id.zizhuxieashang);
		jiaoJingDingZeButton = (Button) view.findViewById(R.id.jiaojingdingze);
		zizhuXieShangButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				// The second argument is always empty; the key alone tells which button was
				// pressed.
				if (listener != null) {
					listener.submit("zizhuxieshang", "");
				}
			}
		});
		jiaoJingDingZeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				if (listener != null) {
					listener.submit("jiaojingdingze", "");
				}
			}
		});
		
		setOnTouchListener(this);
	}
	
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		// Consume all touches so they don't reach the views underneath
		return true;
	}

}
