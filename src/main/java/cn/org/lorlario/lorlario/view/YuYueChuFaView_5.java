/*
 * Shows the details of one appointment as text, with a button to cancel it. setShowText fills in
 * the text and records the appointment id. setListenerBack makes the button open a confirmation
 * dialog whose confirm choice passes that id to the host callback. The id is read when the user
 * confirms, so a later setShowText changes which appointment is cancelled.
 */
package cn.org.lorlario.lorlario.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.org.lorlario.lorlario.R;

public class YuYueChuFaView_5 extends LinearLayout implements View.OnTouchListener{
	private LayoutInflater inflater;
	private Button resultButton;
	private TextView resultText;
	/**
	 * Set only by setShowText, and null until then; a confirm before that passes null to the
	 * callback.
	 */
	private String reservationId;
	
	public YuYueChuFaView_5(Context context) {
		super(context);
		initView();
	}
	
	public YuYueChuFaView_5(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.yuyue_chufa_view_5, this);
		resultText = (TextView) view.findViewById(R.id.yuyue_result_show_text);
		resultButton = (Button) view.findViewById(R.id.yuyue_result_show_btn);
		setOnTouchListener(this);
	}

	/**
	 * 设置取消预约的处理
	 * 
	 * @param listener
	 */
	public void setListenerBack(final YuYueChuFaView_1.OnSubmitListener listener) {
		// Each call replaces the button's handler. Until the first call, the button has no
		// handler.
		resultButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(YuYueChuFaView_5.this.getContext());
				builder.setTitle("提示");
				builder.setMessage("您确定取消本次处罚窗口进行处罚吗？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Reads the id at confirm time, not when the handler was registered.
						listener.onSubmit(YuYueChuFaView_5.this.reservationId);
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				Dialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.show();
			}
		});
	}

	/**
	 * Expects at least nine tips: index 0 is the id kept for cancelling, 1 to 7 are shown in
	 * order, and 8 is the sequence number. Fewer tips throws ArrayIndexOutOfBoundsException before
	 * any text is set.
	 */
	public void setShowText(int state, String... tips){
		reservationId = tips[0];
		StringBuilder sb = new StringBuilder();
		sb.append("驾驶证号：").append(tips[1]).append("\n");
		sb.append("档案编号：").append(tips[2]).append("\n");
		sb.append("姓名：").append(tips[3]).append("\n");
		sb.append("预约日期：").append(tips[4]).append("\n");
		sb.append("预约时间：").append(tips[5]).append("\n");
		sb.append("预约窗口：").append(tips[6]).append("\n");
		sb.append("详细地址：").append(tips[7]).append("\n");
		String stateStr = "";
		// States 0, 1 and 2 map to 预约中, 处理完成 and 预约取消. Any other value, such as 3 or -1, shows 违约.
		if(state == 0){
			stateStr = "预约中";
		}else if(state == 1){
			stateStr = "处理完成";
		}else if(state == 2){
			stateStr = "预约取消";
		}else{
			stateStr = "违约";
		}
		sb.append("预约状态：").append(stateStr).append("\n");
		sb.append("预约序号：").append(tips[8]);
		resultText.setText(sb.toString());
	}
	
	/**
	 * 消费当前视图上的所有触摸事件
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Consumes every touch that reaches this container, so touches that no child takes stop
		// here.
		return true;
	}
}
