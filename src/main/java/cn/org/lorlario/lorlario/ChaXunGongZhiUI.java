/*
 * Shows a paged pull-to-refresh list of GongZhiModel records fetched with op_type 1141. Logged-in
 * users get the first page on creation. Logged-out users must type a phone number into nameInput
 * and trigger checkResult, and loadRecords checks that input before each request. Each successful
 * response either replaces the list on page 1 or is appended to it; page then advances and
 * refreshAdapter pushes the list to the adapter. Tapping a row opens GongZhiDetailUI, and while
 * the activity exists the static instance lets updateScores be called on it to patch a record's pf
 * and pl.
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

public class ChaXunGongZhiUI extends BaseActivity  implements GongZhiDetailUI.CommentCallback{

	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever this screen does not exist;
	 * callers must check for null before use.
	 */
	public static GongZhiDetailUI.CommentCallback instance;

	private LinearLayout containerLayout;
	private EditText nameInput;

	private PullToRefreshListView listView;
	private BaseListAdapter<GongZhiModel> adapter;
	/**
	 * Backing list for the adapter; a page-1 response replaces it with a new list object, and
	 * later pages are appended to it.
	 */
	private List<GongZhiModel> models = new ArrayList<GongZhiModel>();

	/**
	 * Next page to request, starting at 1. It advances only after a successful response, and is
	 * reset to 1 by pull-down, by checkResult, or by pull-up on an empty list.
	 */
	private int page = 1;

	/**
	 * Overwrites pf and pl on the first model whose id equals gzid and stops there. If the list is
	 * empty or no id matches, nothing changes, and the list is not redrawn here.
	 */
	@Override
	public void updateScores(String gzid, String pf, String pl) {
		if (models != null && models.size() > 0) {
			for (GongZhiModel model : models) {
				if (model.id.equals(gzid)) {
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
		headTitleView.setText("查询在线申诉");
		leftTopButton.setVisibility(View.VISIBLE);
		leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
		leftTopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		listView = (PullToRefreshListView) findViewById(R.id.chaxun_gongzhi_container);
		containerLayout = (LinearLayout) findViewById(R.id.chaxun_gongzhi_layout);
		nameInput = (EditText) findViewById(R.id.chaxun_gongzhi_xingming);

		listView.setEmptyView(new EmptyView(this)
				.setIconAndText(R.drawable.ic_launcher, "当前没有结果，请先提交再查询"));
		// The phone-input area is shown only to logged-out users, because logged-in requests send
		// an empty sjhm instead.
		containerLayout.setVisibility(UserManager.getInstance().isLoggedOut()? View.VISIBLE :View.GONE);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
				page = 1;
				loadRecords();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
				// On a non-empty list, pull-up sends the current page value, which already points
				// at the next page; on an empty list it starts over from page 1.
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
					// List positions run one ahead of the model index, so position 1 reads
					// models.get(0).
					GongZhiModel model = models.get(position -1);
					// Passes the typed phone text when logged out, otherwise the logged-in user's
					// sjhm.
					GongZhiDetailUI.start(ChaXunGongZhiUI.this, model ,UserManager.getInstance().isLoggedOut() ? nameInput.getText().toString() :UserManager.getInstance().getUser().sjhm );
				}
			}
		});


		// There is no automatic load when logged out, because loadRecords would reject the empty
		// phone field.
		if (!UserManager.getInstance().isLoggedOut()) {
			loadRecords();
		}
		instance = this;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}
	/**
	 * Takes a View so it can serve as a click handler, and always restarts from page 1.
	 */
	public void checkResult(View v) {
		page = 1;
		loadRecords();
	}


	private void loadRecords() {

		// When logged out, empty text or fewer than 11 characters stops the request.
		// onRefreshComplete ends any pull gesture that triggered the load. Input longer than 11
		// characters is not rejected.
		if (UserManager.getInstance().isLoggedOut()) {
			if (TextUtils.isEmpty(nameInput.getText())) {
				showToast("未登录状态下请输入手机号进行查询");
				listView.onRefreshComplete();
				return;
			}
			if (nameInput.getText().toString().length() < 11) {
				showToast("请输入11位的正确的手机号码");
				listView.onRefreshComplete();
				return;
			}
		}

		showLoading();
		handleResponse(new ResponseCallback() {

			@Override
			public JSONObject createRequest() {
				try {
					RequestParams params = new RequestParams();
					params.put("task_id", "get_weifa_tiaoshu");
					params.put("page", page);
					params.put("rows", 10);
					// Logged-in requests send an empty sjhm. This op_type, 1141, matches getOpType
					// below.
					params.put("sjhm",UserManager.getInstance().isLoggedOut() ? nameInput.getText().toString() : "");
					params.put("op_type", 1141);
					return params;
				} catch (Exception e) {
					return null;
				}

			}
			@Override
			public String getTag() {
				return ChaXunGongZhiUI.this.getClass().getSimpleName();
			}

			@Override
			public void onResponse(JSONObject response) {
				listView.onRefreshComplete();
				ChaXunGongZhiUI.this.hideLoading();
				if (response != null) {

					if (response.optInt("result") == 0) {
						// This local list shadows the field, so the field is reached through
						// ChaXunGongZhiUI.this.
						List<GongZhiModel> models = GongZhiModel.jsonToModel(response ,true);
						if (models == null) {
							models = new ArrayList<GongZhiModel>();
						}
						// Example: the first load sends page 1, replaces the list, and page
						// becomes 2. The next pull-up sends page 2, its rows are appended, and
						// page becomes 3. The page value is read here when the response arrives,
						// not the value that was sent.
						if (page <= 1) {
							ChaXunGongZhiUI.this.models = models;
						} else {
							ChaXunGongZhiUI.this.models.addAll(models);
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
				return 1141;
			}
		});
	}



	private void refreshAdapter() {
		// The first call builds the adapter over the current list. Later calls hand it the list
		// again, because a page-1 response replaces the field with a new list object.
		if (models == null) return;
		if (adapter == null) {
			// 创建adapter
			adapter = new BaseListAdapter<GongZhiModel>(this, models) {
				@Override
				public View bindItemView(int position, View view, GongZhiModel item) {
					GongZhiViewHolder holder = null;
					// Reuses the holder stored in a recycled view's tag; otherwise inflates the
					// row and caches its eight TextViews.
					if (view != null && view.getTag()!=null) {
						holder = (GongZhiViewHolder) view.getTag();
					} else {
						view = inflater.inflate(R.layout.chaxun_weifa_list_item, null);
						holder = new GongZhiViewHolder();
						holder.detail = (TextView) view.findViewById(R.id.weifa_didian);
						holder.insertTime = (TextView) view.findViewById(R.id.weifa_event);
						holder.department = (TextView) view.findViewById(R.id.weifa_haopai);
						holder.status = (TextView) view.findViewById(R.id.weifa_dangqian_zhuangtai);
						holder.handleTime = (TextView) view.findViewById(R.id.weifa_zhonglei);
						holder.handler = (TextView) view.findViewById(R.id.weifa_shijian);
						holder.handleOpinion = (TextView)  view.findViewById(R.id.weifa_yijian);
						holder.problemType = (TextView)  view.findViewById(R.id.weifa_diqu);

						view.setTag(holder);
					}

					holder.problemType.setText("申诉问题类型：" + item.type_ms);
					holder.detail.setText("申诉问题描述：" + item.detail);
					holder.department.setText("管理部门：" + item.glbm);
					holder.insertTime.setText("提交时间：" + item.insert_time);
					holder.status.setText("当前状态："+item.status);
					// The three handling rows are hidden first, so a recycled row that showed them
					// for an earlier item does not keep them. They are shown again only when clsj
					// is non-empty.
					holder.handleTime.setVisibility(View.GONE);
					holder.handler.setVisibility(View.GONE);
					holder.handleOpinion.setVisibility(View.GONE);

					if(!TextUtils.isEmpty(item.clsj)){
						holder.handleTime.setVisibility(View.VISIBLE);
						holder.handler.setVisibility(View.VISIBLE);
						holder.handleOpinion.setVisibility(View.VISIBLE);

						holder.handleTime.setText("处理时间：" + item.clsj);
						holder.handler.setText("处理人：" + item.handler);
						holder.handleOpinion.setText("处理意见：" + item.clyj);
					}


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




	public class GongZhiViewHolder {
		public TextView detail;
		public TextView insertTime;
		public TextView department;
		public TextView status;
		public TextView handleTime;
		public TextView handler;
		public TextView handleOpinion;
		public TextView problemType;
	}

	/**
	 * Left empty; this screen does its setup in onCreate.
	 */
	@Override
	public void initDataHook() {

	}
}
