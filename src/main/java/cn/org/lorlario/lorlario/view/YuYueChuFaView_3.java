/*
 * Shows a pull-to-refresh list of bookable windows and lets the user pick one after a confirmation
 * dialog. setListenerBack registers three callbacks. Pulling down or up only signals the host. A
 * confirmed pick passes the window's id, date, time, name and address to the selection callback.
 * Rows arrive through setData, which builds the adapter on its first call and appends on later
 * ones, and the host ends each pull with finishRefresh. The department string is stored and
 * returned for the host and is not read here.
 */
package cn.org.lorlario.lorlario.view;

import android.app.Activity;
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

import cn.org.lorlario.lorlario.QianDaoUI;
import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.adapter.BaseListAdapter;
import cn.org.lorlario.lorlario.model.ChuFaWindow;
import cn.org.lorlario.lorlario.refreshView.PullToRefreshBase;
import cn.org.lorlario.lorlario.refreshView.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class YuYueChuFaView_3 extends LinearLayout implements View.OnTouchListener {
	private LayoutInflater inflater;
	private PullToRefreshListView lv;
	private BaseListAdapter<ChuFaWindow> adapter;
	/**
	 * Backing rows for the adapter. After the first non-null setData this is the caller's own
	 * list, so clearData and later appends change that list too.
	 */
	private List<ChuFaWindow> windowList = new ArrayList<>();
	/**
	 * Selection callback. Rows bound while it is null hide their select button.
	 */
	private YuYueChuFaView_1.OnSubmitListener listener;
	public String buMen;

	public YuYueChuFaView_3(Context context) {
		super(context);
		initView();
	}

	public YuYueChuFaView_3(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.yuyue_chufa_view_3, this);
		lv = (PullToRefreshListView) findViewById(R.id.all_dadui_list);
		// The list shows this in place of rows when it has none, telling the user that no bookable
		// window exists.
		lv.setEmptyView(new EmptyView(getContext()).setIconAndText(R.drawable.ic_launcher, "当前没有可以预约的窗口信息"));

		setOnTouchListener(this);
	}

	/**
	 * 设置窗口选择及下拉、上拉加载数据的处理
	 * 
	 * @param listener
	 * @param pullDownListener
	 * @param pullUpListener
	 */
	public void setListenerBack(YuYueChuFaView_1.OnSubmitListener listener,
			final YuYueChuFaView_1.OnSubmitListener pullDownListener,
			final YuYueChuFaView_1.OnSubmitListener pullUpListener) {
		this.listener = listener;
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Both pull directions only notify the host with an empty string. Loading data,
				// then calling setData and finishRefresh, is left to the host, and a null callback
				// here throws when the user pulls.
				pullDownListener.onSubmit("");
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				pullUpListener.onSubmit("");
			}
		});
	}

	public void setCurrentBuMen(String mc) {
		this.buMen = mc;
	}

	public String getCurrentBuMen(){
		return this.buMen;
	}
	public int getDataSize(){
		return windowList == null ? 0 : windowList.size();
	}
	
	public void finishRefresh(){
		lv.onRefreshComplete();
	}

	/**
	 * Empties the rows in place and leaves the adapter built, so the next setData appends to the
	 * now-empty list instead of adopting a new one.
	 */
	public void clearData() {
		if (windowList != null) {
			windowList.clear();
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * A null list is ignored. The first non-null list is adopted as it is and wrapped in a new
	 * adapter, and every later call appends: two pages of 10 give 20 rows, so callers wanting a
	 * fresh list call clearData first.
	 */
	public void setData(List<ChuFaWindow> windows) {
		if (windows == null) {
			return;
		}
		if (adapter == null) {
			windowList = windows;
			adapter = new BaseListAdapter<ChuFaWindow>(getContext(), windowList) {
				@Override
				public View bindItemView(int position, View convertView,
						final ChuFaWindow window) {
					WindowViewHolder holder;
					// A recycled row without a holder tag is inflated again, so the cast in the
					// else branch only ever sees rows built here.
					if (convertView == null || convertView.getTag() == null) {
						convertView = YuYueChuFaView_3.this.inflater.inflate(
								R.layout.yuyue_chufa_chuangkou_item_view, null);
						holder = new WindowViewHolder();
						holder.infoText = (TextView) convertView
								.findViewById(R.id.xianshi_dadui_mingzi);
						holder.selectButton = (Button) convertView
								.findViewById(R.id.xuanze_gai_dadui);
						holder.locateButton = (Button) convertView
								.findViewById(R.id.xuanze_gai_dadui_position);
						convertView.setTag(holder);
					} else {
						holder = (WindowViewHolder) convertView.getTag();
					}
					// Fields are appended as they are, so a null field appears as the text "null".
					StringBuilder sb = new StringBuilder();
					sb.append("预约日期(时间)：").append(window.yuyueDate)
							.append("  ").append(window.yuyueTime).append("\n");
					sb.append("处罚窗口：").append(window.windowName).append("\n");
					sb.append("工作时间：").append(window.gzsj).append("\n");
					sb.append("当前预约人数：").append(window.yuyueNumber).append("\n");
					sb.append("剩余可预约人数：").append(window.shengyuNumber).append("\n");
					sb.append("联系电话：").append(window.lianxidnahua).append("\n");
					sb.append("详细地址：").append(window.xiangxiAddress);

					holder.infoText.setText(sb.toString());

					// 经纬度都为空时不能定位
					holder.locateButton.setVisibility(View.VISIBLE);
					// Locating is disabled only when both coordinates are empty. If jingdu is ""
					// but weidu is filled, the button stays enabled and gets the normal
					// background.
					if (TextUtils.isEmpty(window.jingdu)
							&& TextUtils.isEmpty(window.weidu)) {
						holder.locateButton.setEnabled(false);
						holder.locateButton
								.setBackgroundResource(R.drawable.btn_blue1);
					} else {
						holder.locateButton.setEnabled(true);
						holder.locateButton
								.setBackgroundResource(R.drawable.btn_blue);
						holder.locateButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The view's context must be an Activity, or this cast throws when
								// the button is clicked.
								QianDaoUI.start(
										(Activity) YuYueChuFaView_3.this.getContext(),
										window.jingdu, window.weidu);
							}
						});
					}

					// Reset on every bind because rows are recycled, and shown again only while a
					// selection callback exists.
					holder.selectButton.setVisibility(View.GONE);
					if (YuYueChuFaView_3.this.listener != null) {
						holder.selectButton.setVisibility(View.VISIBLE);
						holder.selectButton.setText("选择该窗口");
						holder.selectButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Checked again at click time, because setListenerBack may have
								// replaced the callback after the row was bound.
								if (YuYueChuFaView_3.this.listener != null) {
									AlertDialog.Builder builder = new AlertDialog.Builder(
											YuYueChuFaView_3.this.getContext());
									builder.setTitle("提示");
									builder.setMessage("您确定预约"
											+ window.xiangxiAddress
											+ window.windowName
											+ window.yuyueDate + "  "
											+ window.yuyueTime + "处罚窗口进行处罚吗？");
									builder.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog, int which) {
													dialog.dismiss();
													YuYueChuFaView_3.this.listener.onSubmit(
															window.windowID,
															window.yuyueDate,
															window.yuyueTime,
															window.windowName,
															window.xiangxiAddress);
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
					}
					return convertView;
				}
			};
			lv.setAdapter(adapter);
		} else {
			// Appends into the list adopted on the first call, hands it back to the adapter and
			// redraws.
			windowList.addAll(windows);
			adapter.setItems(windowList);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 在ui中用于显示数据的实体载体
	 * 
	 */
	public class WindowViewHolder {
		// 用于对外进行定位的按钮
		public Button locateButton;
		// 窗口信息选择按钮
		public Button selectButton;
		// 显示窗口信息的文本
		public TextView infoText;
	}

	/**
	 * 消费当前视图上的所有触摸事件
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true ends dispatch here, so touches that no child takes do not fall through to
		// views behind this container.
		return true;
	}
}
