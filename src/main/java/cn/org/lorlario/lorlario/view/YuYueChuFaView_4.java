/*
 * Shows a pull-to-refresh list of the user's appointments with their details and status. Only an
 * appointment whose status is 预约中 can be cancelled, and only after a confirmation dialog.
 * setListenerBack connects pull-down and pull-up to host callbacks and keeps a cancel callback
 * that receives the appointment's yyid. Rows come through setData, which builds the adapter once
 * and then appends. cancelReservation changes a row's status to 预约取消 locally, so on redraw that
 * row drops its sequence line and disables its button.
 */
package cn.org.lorlario.lorlario.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.adapter.BaseListAdapter;
import cn.org.lorlario.lorlario.model.YuYueResult;
import cn.org.lorlario.lorlario.refreshView.PullToRefreshBase;
import cn.org.lorlario.lorlario.refreshView.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class YuYueChuFaView_4 extends LinearLayout implements View.OnTouchListener {
	private LayoutInflater inflater;
	private PullToRefreshListView lv;
	private BaseListAdapter<YuYueResult> adapter;
	/**
	 * After the first non-null setData this is the caller's own list, so clearData, appends and
	 * status changes act on that list.
	 */
	private List<YuYueResult> resultList = new ArrayList<>();
	private YuYueChuFaView_1.OnSubmitListener listener;

	public YuYueChuFaView_4(Context context) {
		super(context);
		initView();
	}

	public YuYueChuFaView_4(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}


	private void initView() {
		inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.yuyue_chufa_view_4, this);
		lv = (PullToRefreshListView) findViewById(R.id.all_dadui_list);
		lv.setEmptyView(new EmptyView(getContext()).setIconAndText(R.drawable.ic_launcher, "当前没有可以预约的窗口信息"));

		setOnTouchListener(this);
	}

	/**
	 * 设置加载数据和取消预约的处理
	 * 
	 * @param pullDownListener
	 * @param pullUpListener
	 * @param cancelListener
	 */
	public void setListenerBack(final YuYueChuFaView_1.OnSubmitListener pullDownListener,
			final YuYueChuFaView_1.OnSubmitListener pullUpListener, YuYueChuFaView_1.OnSubmitListener cancelListener) {
		// Only the cancel callback is stored. The pull callbacks live inside the refresh listener,
		// and a null one throws when the user pulls.
		this.listener = cancelListener;
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				pullDownListener.onSubmit("");
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				pullUpListener.onSubmit("");
			}
		});
	}
	
	public void finishRefresh(){
		lv.onRefreshComplete();
	}

	/**
	 * Empties rows in place and keeps the adapter, so the next setData appends instead of
	 * rebuilding.
	 */
	public void clearData() {
		if (resultList != null) {
			resultList.clear();
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * An empty id or an empty list does nothing. A non-empty list means setData has already built
	 * the adapter, so the redraw call cannot hit a null adapter. Each yyid compared must be
	 * non-null.
	 */
	public void cancelReservation(String yyid) {
		if(!TextUtils.isEmpty(yyid) && resultList != null && resultList.size() > 0){
			Iterator<YuYueResult> iterator = resultList.iterator();
			while (iterator.hasNext()) {
				YuYueResult result = iterator.next();
				if(result.yyid.equals(yyid)){
					result.status = "预约取消";
					adapter.notifyDataSetChanged();
					// Stops at the first match, so later rows with the same yyid keep their
					// status.
					break;
				}
			}
		}
	}

	/**
	 * A null list is ignored. The first non-null list is adopted and wrapped in a new adapter, and
	 * later calls append: two pages of 10 give 20 rows.
	 */
	public void setData(List<YuYueResult> results) {
		if (results == null) {
			return;
		}
		if (adapter == null) {
			resultList = results;
			adapter = new BaseListAdapter<YuYueResult>(getContext(), resultList) {
				@Override
				public View bindItemView(int position, View convertView,
						final YuYueResult result) {
					ResultViewHolder holder;
					if (convertView == null || convertView.getTag() == null) {
						convertView = YuYueChuFaView_4.this.inflater.inflate(
								R.layout.yuyue_chufa_chuangkou_item_view, null);
						holder = new ResultViewHolder();
						holder.infoText = (TextView) convertView
								.findViewById(R.id.xianshi_dadui_mingzi);
						holder.cancelButton = (Button) convertView
								.findViewById(R.id.xuanze_gai_dadui);
						convertView.setTag(holder);
					} else {
						holder = (ResultViewHolder) convertView.getTag();
					}
					StringBuilder sb = new StringBuilder();
					// 预约日期(时间)：窗口名称：当前预约状态
					sb.append("预约日期(时间)：").append(result.yyrq).append("  ")
							.append(result.yysj).append("\n");
					sb.append("窗口名称：").append(result.ckmc).append("\n");
					sb.append("预约状态：").append(result.status).append("\n");
					// status must be non-null here. The sequence number line appears only for an
					// active booking.
					if(result.status.equals("预约中")){
						sb.append("预约序号：").append(result.xh).append("\n");
					}
					sb.append("工作时间：").append(result.gzsj).append("\n");
					sb.append("经办人：").append(result.jbr).append("\n");
					sb.append("备注：").append(result.bz).append("\n");
					sb.append("详细地址：").append(result.xxdz);
					holder.infoText.setText(sb.toString());
					
					// 取消预约按钮
					holder.cancelButton.setText("取消预约");
					// A status of 预约中 gives an enabled button with the normal background. 预约取消, or
					// any other status, gives a disabled button, so the click handler below fires
					// only for active bookings.
					boolean isEnable = result.status.equals("预约中");
					holder.cancelButton.setEnabled(isEnable);
					holder.cancelButton.setBackgroundResource(isEnable ? R.drawable.btn_blue : R.drawable.btn_blue1);
					
					holder.cancelButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Without a cancel callback the click does nothing.
							if (YuYueChuFaView_4.this.listener != null) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										YuYueChuFaView_4.this.getContext());
								builder.setTitle("提示");
								builder.setMessage("您确定取消本次处罚窗口进行处罚吗？");
								builder.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog, int which) {
												// The dialog closes before the callback runs, and
												// only the appointment's yyid is passed on.
												dialog.dismiss();
												/*
												 * 预约ID
												 */
												YuYueChuFaView_4.this.listener.onSubmit(result.yyid);
											}
										});
								builder.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								Dialog dialog = builder.create();
								// With both flags off, neither the back key nor an outside tap
								// closes the dialog; only its two buttons can.
								dialog.setCanceledOnTouchOutside(false);
								dialog.setCancelable(false);
								dialog.show();
							}
						}
					});
					return convertView;
				}
			};
			lv.setAdapter(adapter);
		} else {
			// 添加所有的数据
			resultList.addAll(results);
			// 重新设置数据集合
			adapter.setItems(resultList);
			// 进行更新
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 在ui中用于显示数据的实体载体
	 * 
	 */
	public class ResultViewHolder {
		// 取消预约按钮
		public Button cancelButton;
		// 显示窗口信息的文本
		public TextView infoText;
	}

	/**
	 * 消费当前视图上的所有触摸事件
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true ends dispatch here, so touches that no child takes do not reach views
		// behind this container.
		return true;
	}
}
