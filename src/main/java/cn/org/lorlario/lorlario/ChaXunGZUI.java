/*
 * Shows the user's submitted items (GongZhiModel) page by page in a pull-to-refresh list, fetched
 * with request type 1145. Logged-in users load page 1 on open. Logged-out users see a query area
 * and must enter a phone number of at least 11 characters before any request is sent. Each
 * successful response either replaces dataList (page 1) or appends to it, then advances pageIndex,
 * and showList creates the adapter once and afterwards passes it the current list. While the
 * activity is alive, the static instance exposes it as a CommentCallback so that updateScores can
 * change pf and pl on a listed item.
 */
package cn.org.lorlario.lorlario;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.org.lorlario.lorlario.adapter.BaseListAdapter;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.manager.UserManager;
import cn.org.lorlario.lorlario.model.GongZhiModel;
import cn.org.lorlario.lorlario.refreshView.PullToRefreshBase;
import cn.org.lorlario.lorlario.refreshView.PullToRefreshListView;
import cn.org.lorlario.lorlario.view.EmptyView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChaXunGZUI extends BaseActivity implements GongZhiDetailUI.CommentCallback {

	/**
	 * Set at the end of onCreate and cleared in onDestroy, so it is null whenever no live instance
	 * exists.
	 */
	public static GongZhiDetailUI.CommentCallback instance;

	private PullToRefreshListView refreshListView;
	private List<GongZhiModel> dataList = new ArrayList<>();
	/**
	 * The next page to request. It starts at 1, is reset to 1 by pull-down or checkResult, and is
	 * incremented after every successful response; e.g. after page 1 loads it is 2, so a pull-up
	 * asks for page 2.
	 */
	private int pageIndex = 1;
	private BaseListAdapter<GongZhiModel> adapter;
	private LinearLayout queryLayout;
	private EditText phoneInput;


	@Override
	public void updateScores(String reqid, String pf, String pl) {
		// Updates only the first item whose id equals reqid, then stops; the adapter is not
		// notified here, so rows show the new values when they are next drawn.
		if (dataList != null && dataList.size() > 0) {
			for (GongZhiModel model : dataList) {
				if (model.id.equals(reqid)) {
					model.pf = pf;
					model.pl = pl;
					break;
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lorlario_chaxun_gongzhi_ui);
		bindHeadViews();
		headTitleView.setText("查询全民共治");
		leftTopButton.setVisibility(View.VISIBLE);
		leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
		leftTopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		refreshListView = (PullToRefreshListView) findViewById(R.id.chaxun_gongzhi_container);
		queryLayout = (LinearLayout) findViewById(R.id.chaxun_gongzhi_layout);
		phoneInput = (EditText) findViewById(R.id.chaxun_gongzhi_xingming);
		refreshListView.setEmptyView(new EmptyView(this).setIconAndText(R.drawable.ic_launcher, "当前没有结果，请先提交再查询"));
		queryLayout.setVisibility(UserManager.getInstance().isLoggedOut() ? View.VISIBLE : View.GONE);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				pageIndex = 1;
				queryWeifa();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// A pull-up with an empty list starts over from page 1 rather than asking for a
				// later page.
				if (dataList != null && dataList.size() > 0) {
					queryWeifa();
				} else {
					pageIndex = 1;
					queryWeifa();
				}
			}
		});

		// 列表点击事件
		refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				if (dataList != null && dataList.size() > 0) {
					// Subtracts one from the clicked position to index dataList. The phone passed
					// on is the typed one when logged out, otherwise the logged-in user's sjhm.
					GZDetailUI.start(ChaXunGZUI.this, dataList.get(i - 1), UserManager.getInstance().isLoggedOut() ? phoneInput.getText().toString() : UserManager.getInstance().getUser().sjhm);
				}
			}
		});
		if (!UserManager.getInstance().isLoggedOut()) {
			queryWeifa();
		}
		instance = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	@Override
	public void initDataHook() {

	}

	public void checkResult(View view) {
		// Restarts from page 1 each time, so a new query replaces the list.
		pageIndex = 1;
		queryWeifa();
	}

	private void queryWeifa() {
		if (UserManager.getInstance().isLoggedOut()) {
			// Only the length is checked: an empty value or fewer than 11 characters is rejected,
			// and longer input passes. onRefreshComplete stops the pull spinner because no
			// response will arrive.
			if (TextUtils.isEmpty(phoneInput.getText())) {
				showToast("未登录状态下请输入手机号进行查询");
				refreshListView.onRefreshComplete();
				return;
			} else {
				if (phoneInput.getText().toString().length() < 11) {
					showToast("请输入11位的正确的手机号码");
					refreshListView.onRefreshComplete();
					return;
				}
			}
		}

		showLoading();
		handleResponse(new ResponseCallback() {
			@Override
			public JSONObject createRequest() {
				try {
					RequestParams params = new RequestParams();
					params.put("task_id", "get_weifa_tiaoshu");
					params.put("page", pageIndex);
					params.put("rows", 10);
					// Logged-in requests send an empty sjhm.
					params.put("sjhm", UserManager.getInstance().isLoggedOut() ? phoneInput.getText().toString() : "");
					params.put("op_type", 1145);
					return params;
				} catch (Exception exception) {

				}
				return null;
			}

			@Override
			public String getTag() {
				return ChaXunGZUI.this.getClass().getSimpleName();
			}

			@Override
			public void onResponse(JSONObject response) {
				refreshListView.onRefreshComplete();
				hideLoading();
				if (response != null) {
					if (response.optInt("result") == 0) {
						List<GongZhiModel> modelList = GongZhiModel.jsonToModel(response, true);
						if (modelList == null) {
							modelList = new ArrayList<>();
						}
						// A page that comes back empty still advances pageIndex, so the next
						// pull-up skips past it.
						if (pageIndex <= 1) {
							dataList = modelList;
						} else {
							dataList.addAll(modelList);
						}
						pageIndex++;
						showList();
						showToast(getMessageOrDefault("查询成功"));
					} else {
						// A non-zero result shows the server's msg text as it is.
						showToast(response.optString("msg"));
					}
				} else {
					showToast(getMessageOrDefault("查询失败"));
				}
			}

			@Override
			public int getOpType() {
				return 1145;
			}
		});
	}

	private void showList() {
		if (dataList == null) {
			return;
		}
		if (adapter == null) {
			// Created once with the first list; later pages reach it through setItems, because
			// dataList is reassigned to a new list object on page 1.
			adapter = new BaseListAdapter<GongZhiModel>(this, dataList) {
				@Override
				public View bindItemView(int position, View convertView, GongZhiModel item) {
					ViewHolder holder;
					// A recycled view is reused only when it carries a ViewHolder tag; otherwise a
					// new row is inflated.
					if (convertView == null || convertView.getTag() == null) {
						convertView = inflater.inflate(R.layout.chaxun_weifa_list_item, null);
						holder = new ViewHolder();
						/* 地点 */
						holder.location = (TextView) convertView.findViewById(R.id.weifa_didian);
						/* 事件 */
						holder.event = (TextView) convertView.findViewById(R.id.weifa_event);
						/* 车号牌 */
						holder.plate = (TextView) convertView.findViewById(R.id.weifa_haopai);
						/* 种类 */
						holder.category = (TextView) convertView.findViewById(R.id.weifa_zhonglei);
						/* 当前状态 */
						holder.status = (TextView) convertView.findViewById(R.id.weifa_dangqian_zhuangtai);
						/* 时间 */
						holder.time = (TextView) convertView.findViewById(R.id.weifa_shijian);
						/* 处理意见 */
						holder.opinion = (TextView) convertView.findViewById(R.id.weifa_yijian);
						/* 地区 */
						holder.region = (TextView) convertView.findViewById(R.id.weifa_diqu);
						convertView.setTag(holder);
					} else {
						holder = (ViewHolder) convertView.getTag();
					}
					// Each holder field shows the text set on it here, not the field its name
					// suggests.
					holder.region.setVisibility(View.GONE);
					holder.location.setText("意见或建议：" + item.detail);
					holder.event.setText("提交时间：" + item.insert_time);
					holder.plate.setText("所属地区：" + item.glbm);
					/* 设置当前状态 */
					holder.status.setText("当前状态：" + item.status);

					// All three handling rows are hidden first and shown only when clsj is
					// non-empty, so a recycled row from a handled item does not show stale
					// handling data.
					holder.category.setVisibility(View.GONE);
					holder.time.setVisibility(View.GONE);
					holder.opinion.setVisibility(View.GONE);

					if (!TextUtils.isEmpty(item.clsj)) {
						holder.category.setVisibility(View.VISIBLE);
						holder.time.setVisibility(View.VISIBLE);
						holder.opinion.setVisibility(View.VISIBLE);
						/* 设置处理时间 */
						holder.category.setText("处理时间：" + item.clsj);
						/* 设置处理人 */
						holder.time.setText("处理人：" + item.handler);
						/* 设置处理意见 */
						holder.opinion.setText("处理意见：" + item.clyj);
					}
					return convertView;
				}
			};
			refreshListView.setAdapter(adapter);
		} else {
			adapter.setItems(dataList);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Caches the eight TextViews of one row; it is stored in the row's tag.
	 */
	public class ViewHolder {
		/* 地点 */
		public TextView location;
		/* 事件 */
		public TextView event;
		/* 车号牌 */
		public TextView plate;
		/* 当前状态 */
		public TextView status;
		/* 区域 */
		public TextView region;
		/* 时间 */
		public TextView time;
		/* 处理时间 */
		public TextView category;
		/* 处理意见 */
		public TextView opinion;
	}
}
