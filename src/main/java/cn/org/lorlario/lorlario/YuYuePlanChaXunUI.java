/*
 * Screen that queries appointment windows for a department across two pager pages: a list page and
 * a detail page. Swiping is disabled, so pages change only from code. Submit listeners on each
 * page call loadList or loadDetail, which send paged requests (op_type 1099 or 1100, ten rows per
 * page) through handleResponse and put the parsed models back into the matching view. The listPage
 * and detailPage counters are shared by the listeners and the response handlers: listeners reset
 * them to 1 for a fresh query, and each non-empty reply advances them so the next load asks for
 * the following page.
 */
package cn.org.lorlario.lorlario;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import cn.org.lorlario.lorlario.adapter.PagerListAdapter;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.model.ChuFaWindow;
import cn.org.lorlario.lorlario.model.DaDuiModel;
import cn.org.lorlario.lorlario.utils.GZJJLog;
import cn.org.lorlario.lorlario.view.ControlScrollViewPager;
import cn.org.lorlario.lorlario.view.YuYueChuFaView_1;
import cn.org.lorlario.lorlario.view.YuYueChuFaView_2;
import cn.org.lorlario.lorlario.view.YuYueChuFaView_3;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class YuYuePlanChaXunUI extends BaseActivity {

	private ControlScrollViewPager viewPager;
	/**
	 * Holds the list view at index 0 and the detail view at index 1; the adapter serves these
	 * fixed instances.
	 */
	private List<View> pageViews = new ArrayList<View>();

	private YuYueChuFaView_2 listView;
	private YuYueChuFaView_3 detailView;

	/**
	 * 列表的页码
	 */
	private int listPage = 1;
	/**
	 * 详情页的页码
	 */
	private int detailPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lorlario_chaxun_yuyue_window_plan_ui);
		bindHeadViews();

		headTitleView.setText("查询预约发布情况");
		leftTopButton.setVisibility(View.VISIBLE);
		leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
		leftTopButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleBack();
			}
		});

		initViews();

	}

	/**
	 * On the detail page (index 1) it steps back one page and returns false. On the list page it
	 * asks for confirmation before finishing, and at any other index it finishes at once; both of
	 * these cases return true.
	 */
	private boolean handleBack() {
		if (viewPager.getCurrentItem() > 0 && viewPager.getCurrentItem() < 2) {
			viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
			return false;
		} else if (viewPager.getCurrentItem() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(YuYuePlanChaXunUI.this);
			builder.setTitle("提示");
			builder.setMessage("您确定要退出吗?");
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});
			builder.create().show();
		} else {
			finish();
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return handleBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void initDataHook() {

	}

	/**
	 * 初始化页面
	 */
	private void initViews() {
		// Scrolling is turned off, so the detail page is reached only through the list view's
		// listener and left only through handleBack.
		viewPager = (ControlScrollViewPager) findViewById(R.id.xiugai_lianxi_hao);
		viewPager.setScrollable(false);

		listView = new YuYueChuFaView_2(this);
		detailView = new YuYueChuFaView_3(this);

		// Of the four listeners, the first and third start a fresh list query at page 1, and the
		// second opens the detail page for the department in s[0]. The fourth fetches the next
		// list page without resetting the counter.
		listView.setListenerBack(new YuYueChuFaView_1.OnSubmitListener() {

			@Override
			public void onSubmit(String... s) {
				listPage = 1;
				loadList(s[0]);
			}
		}, new YuYueChuFaView_1.OnSubmitListener() {

			@Override
			public void onSubmit(String... s) {
				detailPage = 1;
				viewPager.setCurrentItem(1);
				// Old rows and the department are replaced before loading, so the detail listeners
				// below, which read getCurrentBuMen, page through the newly chosen department.
				detailView.clearData();
				detailView.setCurrentBuMen(s[0]);
				loadDetail(s[0]);
			}
		}, new YuYueChuFaView_1.OnSubmitListener() {

			@Override
			public void onSubmit(String... s) {
				listPage = 1;
				loadList(s[0]);
			}
		}, new YuYueChuFaView_1.OnSubmitListener() {

			@Override
			public void onSubmit(String... s) {
				loadList(s[0]);
			}
		});

		// No first listener is given; the second reloads the current department from page 1 and
		// the third loads its next page.
		detailView.setListenerBack(null, new YuYueChuFaView_1.OnSubmitListener() {

			@Override
			public void onSubmit(String... s) {
				detailPage = 1;
				loadDetail(detailView.getCurrentBuMen());
			}
		}, new YuYueChuFaView_1.OnSubmitListener() {

			@Override
			public void onSubmit(String... s) {
				loadDetail(detailView.getCurrentBuMen());
			}
		});

		pageViews.add(listView);
		pageViews.add(detailView);

		// Pages are never rebuilt or removed: createPage returns the stored view and destroyPage
		// does nothing.
		viewPager.setAdapter(new PagerListAdapter<View>(this, pageViews) {
			@Override
			public View createPage(View view, int position, View item) {
				return item;
			}

			@Override
			public void destroyPage(View view, int position, View item) {

			}
		});
	}

	private void loadList(final String glbm) {
		showLoading();

		handleResponse(new ResponseCallback() {
			@Override
			public int getOpType() {
				return 1099;
			}

			@Override
			public JSONObject createRequest() {
				try {
					RequestParams params = new RequestParams();
					params.put("op_type", 1099);
					params.put("glbm", glbm);
					params.put("yylx", "预约处罚");
					params.put("pageSize", 10);
					// start carries a page number, not a row offset; with pageSize 10, listPage 3
					// asks for the third batch of ten.
					params.put("start", listPage);
					params.put("taskid", "check_window_info");
					return params;
				} catch (Exception e) {
				}
				return null;
			}

			@Override
			public void onResponse(final JSONObject object) {
				GZJJLog.log(GZJJLog.LOGINFO.D, "zj", "send _answoer _ json " + object + "   send json : " +
						createRequest());
				hideLoading();
				showToast(getMessageOrDefault("获取失败，请稍后再试"));

				listView.onRefreshComplete();
				if (object != null) {
					// Result -138 is handled like success here, while loadDetail accepts only 0.
					if (object.optInt("result") == 0 ||
							object.optInt("result") == -138) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// model列表
								List datas = DaDuiModel.jsonToModel(object);
								// Example: a fresh query with listPage 1 clears old rows, gets 10
								// models and moves listPage to 2. The next load sends start 2, and
								// an empty reply leaves the counter at 2, so a later load asks for
								// that page again.
								if (listPage == 1) {
									listView.clearData();
								}
								if (datas.size() > 0) {
									listPage++;
								}

								listView.setData(datas);
							}
						});
					}
				}
			}

			@Override
			public String getTag() {
				return YuYuePlanChaXunUI.this.getClass().getSimpleName();
			}
		});
	}

	private void loadDetail(final String glbm) {
		showLoading();

		handleResponse(new ResponseCallback() {
			@Override
			public int getOpType() {
				return 1100;
			}

			@Override
			public JSONObject createRequest() {
				try {
					RequestParams params = new RequestParams();
					params.put("op_type", 1100);
					params.put("glbm", glbm);
					params.put("yylx", "预约处罚");
					params.put("start", detailPage);
					params.put("pageSize", 10);
					params.put("taskid", "check_window_info");
					return params;
				} catch (Exception e) {
				}
				return null;
			}

			@Override
			public void onResponse(final JSONObject json) {
				GZJJLog.log(GZJJLog.LOGINFO.D, "zj", "send _answer _ json " + json + "   send json : " +
						createRequest() );
				hideLoading();
				showToast(getMessageOrDefault("获取失败，请稍后再试"));

				detailView.finishRefresh();
				if (json != null && json.optInt("result") == 0) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// model列表
							List datas = ChuFaWindow.jsonToModel(json);
							// Same paging rule as the list: clear on page 1 and advance only on a
							// non-empty batch.
							if (detailPage == 1) {
								detailView.clearData();
							}
							if (datas.size() > 0) {
								detailPage++;
							}

							detailView.setData(datas);
						}
					});
				}
			}

			@Override
			public String getTag() {
				return YuYuePlanChaXunUI.this.getClass().getSimpleName();
			}
		});
	}
}
