/*
 * Shows a paged pull-to-refresh list of HeGeModel records fetched with op_type 1138, loading the
 * first page as soon as the screen is created. Pull-down restarts at page 1 and pull-up fetches
 * the next page. Each successful response replaces the list on page 1 or is appended to it; page
 * then advances and refreshAdapter pushes the list to the adapter. Tapping a row opens
 * HeGeShenLingDetailUI for that record. No login state or phone input is checked here.
 */
package cn.org.lorlario.lorlario;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.org.lorlario.lorlario.adapter.BaseListAdapter;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.model.HeGeModel;
import cn.org.lorlario.lorlario.refreshView.PullToRefreshBase;
import cn.org.lorlario.lorlario.refreshView.PullToRefreshListView;
import cn.org.lorlario.lorlario.view.EmptyView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChaXunHeGeBiaoZhiUI extends BaseActivity {

	private PullToRefreshListView listView;
	private BaseListAdapter<HeGeModel> adapter;
	/**
	 * Backing list for the adapter; a page-1 response replaces it with a new list, and later pages
	 * are appended to it.
	 */
	private List<HeGeModel> models = new ArrayList<HeGeModel>();

	/**
	 * Next page to request; it advances only after a successful response and is reset to 1 by
	 * pull-down.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lorlario_chaxun_hege_ui);
		bindHeadViews();
		headTitleView.setText("查询合格标志申领");
		leftTopButton.setVisibility(View.VISIBLE);
		leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
		leftTopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		listView = (PullToRefreshListView) findViewById(R.id.chaxun_shenling_hege_container);

		listView.setEmptyView(new EmptyView(this)
				.setIconAndText(R.drawable.ic_launcher, "当前没有结果，请先提交再查询"));

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
				page = 1;
				loadRecords();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
				// A non-empty list fetches the page that page already points to; an empty list
				// starts over at page 1.
				if (models != null && models.size() > 0) {
					loadRecords();
				} else {
					page = 1;
					loadRecords();
				}
			}
		});


		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (models != null && models.size() > 0) {
					// List positions run one ahead of the model index, so position 1 maps to
					// models.get(0).
					HeGeModel model = models.get(position -1);
					HeGeShenLingDetailUI.start(ChaXunHeGeBiaoZhiUI.this, model );
				}
			}
		});

		// Loads page 1 immediately on creation, with no input check.
		loadRecords();
	}


	private void loadRecords() {

		showLoading();

		handleResponse(new ResponseCallback() {

			@Override
			public JSONObject createRequest() {
				try {
					RequestParams params = new RequestParams();
					params.put("task_id", "get_weifa_tiaoshu");
					// Records are requested ten per page.
					params.put("page", page);
					params.put("rows", 10);
					// Same task_id as the appeal query. This op_type and getOpType both use
					// 1138.
					params.put("op_type", 1138);
					return params;
				} catch (Exception e) {
					return null;
				}

			}
			@Override
			public String getTag() {
				return ChaXunHeGeBiaoZhiUI.this.getClass().getSimpleName();
			}

			@Override
			public void onResponse(JSONObject response) {
				listView.onRefreshComplete();
				hideLoading();
				if (response != null) {

					if (response.optInt("result") == 0) {
						List<HeGeModel> models = HeGeModel.jsonToModel(response);
						// A null parse result becomes an empty list, so neither addAll nor the
						// adapter is given null.
						if (models == null) {
							models = new ArrayList<HeGeModel>();
						}
						// Example: page 1 replaces the list and page becomes 2. A pull-up then
						// sends page 2, its rows are appended, and page becomes 3.
						if (page <= 1) {
							ChaXunHeGeBiaoZhiUI.this.models = models;
						} else {
							ChaXunHeGeBiaoZhiUI.this.models.addAll(models);
						}
						page ++;
						// 刷新列表
						refreshAdapter();
						showToast(getMessageOrDefault("查询成功"));
					} else {
						showToast(response.optString("msg"));
					}
				} else {
					showToast(getMessageOrDefault("查询失败"));
				}
			}

			@Override
			public int getOpType() {
				return 1138;
			}
		});
	}




	private void refreshAdapter() {
		if (models == null) return;
		// The first call builds the adapter. Afterwards the list is passed in again, since page-1
		// responses swap in a new list object.
		if (adapter == null) {
			// 创建adapter
			adapter = new BaseListAdapter<HeGeModel>(this, models) {
				@Override
				public View bindItemView(int position, View view, HeGeModel item) {
					HeGeViewHolder holder = null;
					if (view != null && view.getTag()!=null) {
						holder = (HeGeViewHolder) view.getTag();
					} else {
						// Uses the same row layout and view ids as ChaXunGongZhiUI, mapped here to
						// different HeGeModel fields.
						view = inflater.inflate(R.layout.chaxun_weifa_list_item, null);
						holder = new HeGeViewHolder();
						holder.plateType = (TextView) view.findViewById(R.id.weifa_didian);
						holder.usage = (TextView) view.findViewById(R.id.weifa_event);
						holder.vehicleStatus = (TextView) view.findViewById(R.id.weifa_haopai);
						holder.status = (TextView) view.findViewById(R.id.weifa_zhonglei);
						holder.handleTime = (TextView) view.findViewById(R.id.weifa_dangqian_zhuangtai);
						holder.handler = (TextView) view.findViewById(R.id.weifa_shijian);
						holder.remark = (TextView)  view.findViewById(R.id.weifa_yijian);
						holder.plateNumber = (TextView)  view.findViewById(R.id.weifa_diqu);

						view.setTag(holder);
					}

					holder.plateNumber.setText("号牌号码：" + item.hphm);
					// The hpzl value is shown through findVehicleType rather than as stored.
					holder.plateType.setText("号牌种类：" + findVehicleType(item.hpzl));
					holder.usage.setText("使用性质：" + item.syxz);
					holder.vehicleStatus.setText("车辆状态：" + item.zt);
					// handleTime and handler are hidden on every row. handler still gets its text
					// below, and handleTime is never filled.
					holder.handleTime.setVisibility(View.GONE);
					// Status "0" shows pending, "1" shows handled successfully, and any other
					// value shows handling failed.
					holder.status.setText("当前状态："+(item.status.equals("0") ? "待处理" : (item.status.equals("1") ? "处理成功" : "处理失败")));
					holder.handler.setVisibility(View.GONE);

					holder.handler.setText("处理人：" + item.handler);
					holder.remark.setText("备注：" + item.bz);

					return view;
				}
			};
			// 设置adapter
			listView.setAdapter(adapter);
		} else {
			adapter.setItems(models);
			adapter.notifyDataSetChanged();
		}
	}



	public class HeGeViewHolder {
		public TextView plateType;
		public TextView usage;
		public TextView vehicleStatus;
		public TextView status;
		public TextView handleTime;
		public TextView handler;
		public TextView remark;
		public TextView plateNumber;
	}

	/**
	 * Left empty; setup happens in onCreate.
	 */
	@Override
	public void initDataHook() {

	}
}
