/*
 * Shows an applicant's interview-signing ("面签") records in one of two pull-to-refresh lists, one
 * searched by licence number plus file number and one by plate type, prefix, number and engine
 * number, with a radio group deciding which form and list are visible. Pulls, and the checkHistory
 * click handler, validate the visible form and call loadHistory, which builds request 1123 from
 * the current radio choice and page counter. The reply either replaces or extends the matching
 * list and refreshList pushes it into a lazily created adapter. A row still at status 0 can be
 * withdrawn through a confirm dialog and cancelSign, which marks the row locally once the reply
 * reports success.
 */
package cn.org.lorlario.lorlario;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import cn.org.lorlario.lorlario.adapter.BaseListAdapter;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.model.MianQianModel;
import cn.org.lorlario.lorlario.refreshView.PullToRefreshBase;
import cn.org.lorlario.lorlario.refreshView.PullToRefreshListView;
import cn.org.lorlario.lorlario.utils.GZJJLog;
import cn.org.lorlario.lorlario.view.EmptyView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 面签记录
 */
public class MianQianListUI extends BaseActivity {
	/**
	 * Items for platePrefixSpinner; the selected prefix is concatenated in front of the typed
	 * plate number to form the hphm request value.
	 */
	private static final String[] PLATE_PREFIXES = {
		"贵A","贵B","贵C","贵D","贵E","贵F","贵G","贵H","贵J","贵O"
	};
	/**
	 * 驾驶证面签记录列表
	 */
	private PullToRefreshListView licenseListView;
	/**
	 * Created on the first refreshList call for the licence mode and reused afterwards, when only
	 * its items are swapped.
	 */
	private BaseListAdapter<MianQianModel> licenseAdapter;
	/**
	 * Shown in place of licenseListView when the radio group is not on the licence option.
	 */
	private PullToRefreshListView plateListView;
	private BaseListAdapter<MianQianModel> plateAdapter;

	/**
	 * 切换信息类型按钮(修改驾照:1，修改车辆:2)
	 */
	private RadioGroup typeRadioGroup;

	/**
	 * 车辆类的布局
	 */
	private LinearLayout licenseBottomLayout;

	/**
	 * 驾照布局
	 */
	private LinearLayout licenseLayout;

	/**
	 * 车辆号牌种类
	 */
	private Spinner plateTypeSpinner;

	/**
	 * 车辆号牌号码
	 */
	private EditText plateNumberText;

	/**
	 * 车辆号牌前缀
	 */
	private Spinner platePrefixSpinner;

	/**
	 * 驾照号码
	 */
	private EditText licenseNumberText;

	/**
	 * 档案编号、档案号
	 */
	private EditText fileNumberText;

	/**
	 * 发动机编号
	 */
	private EditText engineNumberText;

	/**
	 * 驾照记录
	 */
	private List<MianQianModel> licenseList = new ArrayList<MianQianModel>();
	/**
	 * Next page to request for licence records: reset to 1 for a fresh search and incremented
	 * after each successful reply, so the first load sends start=1 and the following pull-up sends
	 * start=2.
	 */
	private int licensePage = 1;

	/**
	 * 车辆记录
	 */
	private List<MianQianModel> plateList = new ArrayList<MianQianModel>();
	/**
	 * Plate-mode counterpart of licensePage, kept separately so switching modes does not disturb
	 * the other list's paging.
	 */
	private int platePage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lorlario_mianqian_list_ui);

		// bindHeadViews must run before leftTopButton and headTitleView are touched, since those
		// header fields are used right after it.
		bindHeadViews();
		leftTopButton.setVisibility(View.VISIBLE);
		leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
		headTitleView.setText("面签记录");
		leftTopButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// initViews assigns every list, form and spinner field, so the empty views and refresh
		// listeners below can only be attached after it.
		initViews();
		licenseListView.setEmptyView(new EmptyView(this).setIconAndText(R.drawable.ic_launcher, "当前驾驶证无面签数据"));
		plateListView.setEmptyView(new EmptyView(this).setIconAndText(R.drawable.ic_launcher, "当前车辆无面签数据"));
		// Both licence pull directions first require a non-empty licence number and file number;
		// on a failed check the refresh spinner is stopped at once, because no reply will arrive
		// to stop it.
		licenseListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				if (TextUtils.isEmpty(licenseNumberText.getText().toString())) {
					showToast("请输入驾驶证号");
					licenseListView.onRefreshComplete();
					return;
				}
				if (TextUtils.isEmpty(fileNumberText.getText().toString())) {
					showToast("请输入档案编号");
					licenseListView.onRefreshComplete();
					return;
				}
				// Pulling down restarts paging, so the reply replaces the list instead of
				// appending to it.
				licensePage = 1;
				loadHistory();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				if (TextUtils.isEmpty(licenseNumberText.getText().toString())) {
					showToast("请输入驾驶证号");
					licenseListView.onRefreshComplete();
					return;
				}
				if (TextUtils.isEmpty(fileNumberText.getText().toString())) {
					showToast("请输入档案编号");
					licenseListView.onRefreshComplete();
					return;
				}
				// A pull-up with nothing loaded yet acts as a first search (page 1); otherwise it
				// requests the page already held in licensePage.
				if (licenseList != null && licenseList.size() > 0) {
					loadHistory();
				} else {
					licensePage = 1;
					loadHistory();
				}

			}
		});

		// Same validation and paging rules as the licence list, checking plate number and engine
		// number instead.
		plateListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				if (TextUtils.isEmpty(plateNumberText.getText().toString())) {
					showToast("请输入号牌号码");
					plateListView.onRefreshComplete();
					return;
				}
				if (TextUtils.isEmpty(engineNumberText.getText().toString())) {
					showToast("请输入发动机号后六位");
					plateListView.onRefreshComplete();
					return;
				}
				platePage = 1;
				loadHistory();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				if (TextUtils.isEmpty(plateNumberText.getText().toString())) {
					showToast("请输入号牌号码");
					plateListView.onRefreshComplete();
					return;
				}
				if (TextUtils.isEmpty(engineNumberText.getText().toString())) {
					showToast("请输入发动机号后六位");
					plateListView.onRefreshComplete();
					return;
				}
				if (plateList != null && plateList.size() > 0) {
					loadHistory();
				} else {
					platePage = 1;
					loadHistory();
				}
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		licenseListView = (PullToRefreshListView) findViewById(R.id.lorlario_mianqian_list_ui_listview);
		plateListView = (PullToRefreshListView) findViewById(R.id.lorlario_mianqian_list_ui_listview1);
		typeRadioGroup = (RadioGroup) findViewById(R.id.register_ui_zhuce_type);
		licenseBottomLayout = (LinearLayout) findViewById(R.id.register_ui_zhuce_bottom_layout);
		licenseLayout = (LinearLayout) findViewById(R.id.register_ui_zhuce_jszh_layout);
		plateTypeSpinner = (Spinner) findViewById(R.id.register_ui_haopai_zhonglei);
		plateNumberText = (EditText) findViewById(R.id.hphmText);
		platePrefixSpinner = (Spinner) findViewById(R.id.hphmSpin);
		licenseNumberText = (EditText) findViewById(R.id.jdzhtext);
		fileNumberText = (EditText) findViewById(R.id.dzbhtext);
		engineNumberText = (EditText) findViewById(R.id.fdjhtext);

		// Toggles the form and list pairs together; any checked id other than the licence button
		// counts as plate mode.
		typeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.register_ui_zhuce_jiazhao) {
					licenseLayout.setVisibility(View.VISIBLE);
					licenseBottomLayout.setVisibility(View.GONE);
					licenseListView.setVisibility(View.VISIBLE);
					plateListView.setVisibility(View.GONE);
				} else {
					licenseLayout.setVisibility(View.GONE);
					licenseBottomLayout.setVisibility(View.VISIBLE);
					licenseListView.setVisibility(View.GONE);
					plateListView.setVisibility(View.VISIBLE);
				}
			}
		});

		// 设置spinner控件的适配器
		ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this,
				R.layout.yuyueshenche_spinner_item, vehicleTypes);
		// Spinner items come from vehicleTypes; createRequest later sends only the first two
		// characters of the chosen item as hpzl.
		typeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		plateTypeSpinner.setAdapter(typeAdapter);
		ArrayAdapter<String> platePrefixAdapter = new ArrayAdapter<String>(this,
				R.layout.yuyueshenche_spinner_item, PLATE_PREFIXES);
		platePrefixAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		platePrefixSpinner.setAdapter(platePrefixAdapter);
	}

	/**
	 * 校验输入后从第一页查询面签记录
	 */
	public void checkHistory(View submit) {
		// Validates only the form for the currently checked mode and stops that list's refresh
		// indicator on failure, then always starts again from page 1.
		if (this.typeRadioGroup.getCheckedRadioButtonId() == R.id.register_ui_zhuce_jiazhao) {
			if (TextUtils.isEmpty(licenseNumberText.getText().toString())) {
				showToast("请输入驾驶证号");
				licenseListView.onRefreshComplete();
				return;
			}
			if (TextUtils.isEmpty(fileNumberText.getText().toString())) {
				showToast("请输入档案编号");
				licenseListView.onRefreshComplete();
				return;
			}
			licensePage = 1;
		} else {
			if (TextUtils.isEmpty(plateNumberText.getText().toString())) {
				showToast("请输入号牌号码");
				plateListView.onRefreshComplete();
				return;
			}
			if (TextUtils.isEmpty(engineNumberText.getText().toString())) {
				showToast("请输入发动机号后六位");
				plateListView.onRefreshComplete();
				return;
			}
			platePage = 1;
		}
		loadHistory();
	}

	/**
	 * 查询面签记录
	 */
	private void loadHistory() {
		// handleResponse receives a callback that supplies the op type, tag and request body and
		// handles the reply; hideLoading is called in onResponse.
		showLoading();
		handleResponse(new ResponseCallback() {

			@Override
			public int getOpType() {
				return 1123;
			}

			@Override
			public String getTag() {
				return "che_zheng_manger";
			}

			@Override
			public void onResponse(JSONObject json) {
				// Both refresh indicators are stopped whatever mode issued the request, so neither
				// list is left spinning.
				hideLoading();
				licenseListView.onRefreshComplete();
				plateListView.onRefreshComplete();
				// Any message returned by getResultMessage is toasted, including on success,
				// before the result code is checked.
				String message = getResultMessage(json, "获取面签记录失败");
				if (!TextUtils.isEmpty(message)) {
					showToast(message);
				}
				// A null reply or a result other than 0 leaves lists and page counters unchanged,
				// so a retry asks for the same page.
				if (json == null || json.optInt("result") != 0) {
					return;
				}
				List<MianQianModel> tempList = MianQianModel.jsonModel(json);
				// The list that receives the records is chosen by the radio selection at the
				// moment the reply is handled.
				if (typeRadioGroup.getCheckedRadioButtonId() == R.id.register_ui_zhuce_jiazhao) {
					// On page 1 the parsed list replaces the old one; refreshList then hands the
					// new reference to the adapter through setItems.
					if (licensePage <= 1) {
						licenseList = tempList;
					} else {
						licenseList.addAll(tempList);
					}
					// The counter advances only after a successful reply; with pageSize 10, three
					// successful loads hold up to 30 rows and leave licensePage at 4.
					licensePage++;
				} else {
					if (platePage <= 1) {
						plateList = tempList;
					} else {
						plateList.addAll(tempList);
					}
					platePage++;
				}
				refreshList();
			}

			@Override
			public JSONObject createRequest() {
				try {
					RequestParams params = new RequestParams();
					// 消息id
					params.put("op_type", 1123);
					// The fields of the inactive mode are still sent, as empty strings, so the
					// request always carries the same keys.
					if (typeRadioGroup.getCheckedRadioButtonId() == R.id.register_ui_zhuce_jiazhao) {
						params.put("jszh", licenseNumberText.getText()
								.toString());
						params.put("dabh", fileNumberText.getText().toString());
						params.put("hpzl", "");
						params.put("hphm", "");
						params.put("fdjh", "");
						// 分页
						params.put("start", licensePage);
					} else {
						params.put("jszh", "");
						params.put("dabh", "");
						params.put("hpzl",
								((String) plateTypeSpinner.getSelectedItem()).substring(0, 2));
						params.put("hphm", (String) platePrefixSpinner.getSelectedItem() + plateNumberText.getText().toString());
						params.put("fdjh", engineNumberText.getText().toString());
						// 分页
						params.put("start", platePage);
					}
					// Mode flag matching the radio group: 1 for the licence option, 2 otherwise.
					params.put(
							"xglx",
							typeRadioGroup.getCheckedRadioButtonId() == R.id.register_ui_zhuce_jiazhao ? 1
									: 2);
					params.put("sjhm", "");
					params.put("pageSize", 10);
					params.put("taskid", "get_tuijian_data");
					return params;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached only when building the parameters threw; the trace is printed and null
				// is returned as the request.
				return null;
			}
		});
	}

	/**
	 * 刷新历史数据列表
	 */
	public void refreshList() {
		// Picks the adapter by the current mode; the first call for a mode builds and attaches the
		// adapter, later calls only swap in the current list and notify.
		if (this.typeRadioGroup.getCheckedRadioButtonId() == R.id.register_ui_zhuce_jiazhao) {
			if (licenseAdapter == null) {
				licenseAdapter = new BaseListAdapter<MianQianModel>(this,
						licenseList) {

					@Override
					public View bindItemView(int position, View view,
							final MianQianModel model) {
						// Reuses the ViewHolder stored in a recycled row's tag; otherwise inflates
						// the row layout and caches its TextViews in a new holder.
						ViewHolder holder = null;
						if (view != null && view.getTag() != null) {
							holder = (ViewHolder) view.getTag();
						} else {
							holder = new ViewHolder();
							view = inflater.inflate(
									R.layout.lorlario_mianqian_lishi_item_view,
									null);
							holder.modifyTypeText = (TextView) view
									.findViewById(R.id.xiugaileixing);
							holder.licenseTagText = (TextView) view
									.findViewById(R.id.jiashizhenghao);
							holder.phoneText = (TextView) view
									.findViewById(R.id.shoujihaoma);
							holder.auditStatusText = (TextView) view
									.findViewById(R.id.shenhezhuangtai);
							holder.submitTimeText = (TextView) view
									.findViewById(R.id.tijiaoshijian);
							holder.auditTimeText = (TextView) view
									.findViewById(R.id.shenheshijian);
							holder.auditRemarkText = (TextView) view
									.findViewById(R.id.shenhebeizhu);
							holder.cancelButton = (TextView) view
									.findViewById(R.id.chexiao);
							view.setTag(holder);
						}
						// An xglx of "1" is shown as a licence change with jszh; every other value
						// is shown as a vehicle change with hphm and the plate type looked up
						// through findVehicleType.
						holder.modifyTypeText.setText("修改类型："
								+ (model.xglx.equals("1") ? "修改驾驶证" : "修改车辆"));
						if (model.xglx.equals("1")) {
							holder.licenseTagText.setText("驾驶证号："
									+ model.jszh);
						} else {
							holder.licenseTagText.setText("号牌号码："
									+ model.hphm + "，号牌种类："
									+ findVehicleType(model.hpzl));
						}
						holder.phoneText.setText("修改手机号：" + model.sjhm);
						// Status mapping: 0, 1 and 2 get their own labels and any other value,
						// including the 3 written by cancelSign, shows the withdrawn label.
						holder.auditStatusText
								.setText("审核状态："
										+ (model.mqshzt == 0 ? "未审核" : (model.mqshzt == 1 ? "审核通过" : (model.mqshzt == 2 ? "不通过" : "已撤销"))));
						holder.submitTimeText.setText("提交时间：" + model.insert_time);
						holder.auditTimeText.setText("审核时间：" + model.shsj);
						holder.auditRemarkText.setText("审核备注：" + model.bz);
						// Only status 0 rows get the active background, an enabled button and the
						// withdraw text; all others show a disabled button.
						holder.cancelButton
								.setBackgroundResource(model.mqshzt == 0 ? R.drawable.bg_input_full_normal
										: R.drawable.jwt_input_bg_use);
						holder.cancelButton.setEnabled(model.mqshzt == 0);
						holder.cancelButton
								.setText(model.mqshzt == 0 ? "点击撤销" : "已无法撤销");
						// The listener is reattached on every bind so a recycled row always
						// withdraws the model it currently shows; the dialog's positive button
						// passes that model's id to cancelSign.
						holder.cancelButton
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										AlertDialog.Builder builder = new AlertDialog.Builder(
												MianQianListUI.this);
										builder.setTitle("提示");
										builder.setMessage("您确定要撤销该条面签申请吗?");
										builder.setNegativeButton(
												"取消",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
													}
												});
										builder.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
														cancelSign(model.id);
													}
												});
										builder.create().show();
									}
								});
						return view;
					}

				};
				licenseListView.setAdapter(licenseAdapter);
			} else {
				// licenseList may be a new object after a page-1 load, so the adapter must be
				// given it again before notifying.
				licenseAdapter.setItems(licenseList);
				licenseAdapter.notifyDataSetChanged();
			}
		} else {
			if (plateAdapter == null) {
				// Same row binding as the licence adapter, attached to plateListView and fed from
				// plateList.
				plateAdapter = new BaseListAdapter<MianQianModel>(this,
						plateList) {

					@Override
					public View bindItemView(int position, View view,
							final MianQianModel model) {
						ViewHolder holder = null;
						if (view != null && view.getTag() != null) {
							holder = (ViewHolder) view.getTag();
						} else {
							holder = new ViewHolder();
							view = inflater.inflate(
									R.layout.lorlario_mianqian_lishi_item_view,
									null);
							holder.modifyTypeText = (TextView) view
									.findViewById(R.id.xiugaileixing);
							holder.licenseTagText = (TextView) view
									.findViewById(R.id.jiashizhenghao);
							holder.phoneText = (TextView) view
									.findViewById(R.id.shoujihaoma);
							holder.auditStatusText = (TextView) view
									.findViewById(R.id.shenhezhuangtai);
							holder.submitTimeText = (TextView) view
									.findViewById(R.id.tijiaoshijian);
							holder.auditTimeText = (TextView) view
									.findViewById(R.id.shenheshijian);
							holder.auditRemarkText = (TextView) view
									.findViewById(R.id.shenhebeizhu);
							holder.cancelButton = (TextView) view
									.findViewById(R.id.chexiao);
							view.setTag(holder);
						}
						holder.modifyTypeText.setText("修改类型："
								+ (model.xglx.equals("1") ? "修改驾驶证" : "修改车辆"));
						if (model.xglx.equals("1")) {
							holder.licenseTagText.setText("驾驶证号："
									+ model.jszh);
						} else {
							holder.licenseTagText.setText("号牌号码："
									+ model.hphm + "，号牌种类："
									+ findVehicleType(model.hpzl));
						}
						holder.phoneText.setText("修改手机号：" + model.sjhm);
						holder.auditStatusText
								.setText("审核状态："
										+ (model.mqshzt == 0 ? "未审核" : (model.mqshzt == 1 ? "审核通过" : (model.mqshzt == 2 ? "不通过" : "已撤销"))));
						holder.submitTimeText.setText("提交时间：" + model.insert_time);
						holder.auditTimeText.setText("审核时间：" + model.shsj);
						holder.auditRemarkText.setText("审核备注：" + model.bz);
						holder.cancelButton
								.setBackgroundResource(model.mqshzt == 0 ? R.drawable.bg_input_full_normal
										: R.drawable.jwt_input_bg_use);
						holder.cancelButton.setEnabled(model.mqshzt == 0);
						holder.cancelButton
								.setText(model.mqshzt == 0 ? "点击撤销" : "已无法撤销");
						holder.cancelButton
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										AlertDialog.Builder builder = new AlertDialog.Builder(
												MianQianListUI.this);
										builder.setTitle("提示");
										builder.setMessage("您确定要撤销该条面签申请吗?");
										builder.setNegativeButton(
												"取消",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
													}
												});
										builder.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
														cancelSign(model.id);
													}
												});
										builder.create().show();
									}
								});
						return view;
					}

				};
				plateListView.setAdapter(plateAdapter);
			} else {
				plateAdapter.setItems(plateList);
				plateAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 撤销面签申请
	 */
	private void cancelSign(final String id) {
		// Sends request 1124 for the given record id and, on success, updates only local state
		// instead of reloading from the server.
		showLoading();
		handleResponse(new ResponseCallback() {

			@Override
			public int getOpType() {
				return 1124;
			}

			@Override
			public JSONObject createRequest() {
				try {
					RequestParams params = new RequestParams();
					// This request puts its op type under optype, not the op_type key used by
					// loadHistory.
					params.put("optype", 1124);// 消息id
					params.put("id", id);
					params.put("taskid", "update_email");
					return params;
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			public String getTag() {
				// The tag is this activity's simple class name, not the fixed tag used by
				// loadHistory.
				return MianQianListUI.this.getClass().getSimpleName();
			}

			@Override
			public void onResponse(JSONObject json) {
				GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "yanzhengma---->1124:" + json);
				hideLoading();
				String message = getResultMessage(json, "修改失败");
				if (!TextUtils.isEmpty(message)) {
					showToast(message);
				}
				// On a null reply or non-zero result nothing is changed, so the row stays
				// withdrawable.
				if (json == null || json.optInt("result") != 0) {
					return;
				}
				// The id is searched in both lists, since the same record may be held in either
				// one; each loop stops at the first match.
				for (MianQianModel licenseModel : licenseList) {
					if (licenseModel.id.equals(id)) {
						// Setting 3 makes the row render with the withdrawn label and a disabled
						// button on the next bind.
						licenseModel.mqshzt = 3;
						break;
					}
				}
				for (MianQianModel plateModel : plateList) {
					if (plateModel.id.equals(id)) {
						plateModel.mqshzt = 3;
						break;
					}
				}
				// An adapter exists only after its mode has been shown once, hence the null checks
				// before notifying.
				if (licenseAdapter != null) {
					licenseAdapter.notifyDataSetChanged();
				}
				if (plateAdapter != null) {
					plateAdapter.notifyDataSetChanged();
				}
			}

		});
	}

	/**
	 * Holds a row's TextViews in its tag so recycled rows skip findViewById; cancelButton is a
	 * TextView used as the withdraw button.
	 */
	public class ViewHolder {
		public TextView modifyTypeText;
		public TextView licenseTagText;
		public TextView phoneText;
		public TextView auditStatusText;
		public TextView submitTimeText;
		public TextView auditTimeText;
		public TextView auditRemarkText;
		public TextView cancelButton;
	}

	/**
	 * Empty override; this screen loads data only when the user searches or pulls a list.
	 */
	@Override
	public void initDataHook() {
	}
}
