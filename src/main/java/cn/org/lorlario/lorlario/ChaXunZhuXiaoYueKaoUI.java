/*
 * Queries the server for records that match a name, a certificate type and a certificate number,
 * and lists them with audit status, opinion, times and region. initViews wires the form. The
 * submit click saves the form to a local file and calls requestRevokeQuery. That response fills
 * records through RecordItem.parseList, and refreshList pushes records into the list adapter.
 * certTypes is shared by the spinner, the prefill lookup and row rendering, which maps codes back
 * to names.
 */
package cn.org.lorlario.lorlario;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.org.lorlario.lorlario.ZhuXiaoYueKaoUI.IdentityItem;
import cn.org.lorlario.lorlario.adapter.BaseListAdapter;
import cn.org.lorlario.lorlario.adapter.ModelSpinnerAdapter;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.AppDataManager;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.refreshView.PullToRefreshListView;
import cn.org.lorlario.lorlario.utils.GZJJLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChaXunZhuXiaoYueKaoUI extends BaseActivity {
	private EditText nameEdit;
	private EditText idNumberEdit;
	private Spinner typeSpinner;
	private PullToRefreshListView listView;
	private BaseListAdapter<RecordItem> adapter;
	private Button submitButton;
	/**
	 * Replaced as a whole by each result-0 response; refreshList hands it to the adapter.
	 */
	private List<RecordItem> records = new ArrayList<RecordItem>();
	/**
	 * Filled once in initViews; its order is the spinner's order, so a spinner index maps straight
	 * to an entry here.
	 */
	private List<IdentityItem> certTypes = new ArrayList<IdentityItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lorlario_chaxun_zhuxiao_yuekao_ui);

		bindHeadViews();
		headTitleView.setVisibility(View.VISIBLE);
		headTitleView.setText("查询注销约考");
		leftTopButton.setVisibility(View.VISIBLE);
		leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
		leftTopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		initViews();
	}

	private void initViews() {
		nameEdit = (EditText) findViewById(R.id.chaxun_yuekao_name);
		idNumberEdit = (EditText) findViewById(R.id.chaxun_yuekao_shenfen_number);
		typeSpinner = (Spinner) findViewById(R.id.chaxun_yuekao_shenfenleixing);
		listView = (PullToRefreshListView) findViewById(R.id.pullListView);
		submitButton = (Button) findViewById(R.id.zhuxiao_yuekao_final_submit);

		// Each entry pairs the code sent as sfzmlx with the name shown in the spinner and written
		// to the saved file.
		certTypes.add(new IdentityItem("A", "居民身份证"));
		certTypes.add(new IdentityItem("B", "组织机构代码证书"));
		certTypes.add(new IdentityItem("C", "军官证"));
		certTypes.add(new IdentityItem("D", "士兵证"));
		certTypes.add(new IdentityItem("E", "军官离退休证"));
		certTypes.add(new IdentityItem("F", "境外人员身份证明"));
		certTypes.add(new IdentityItem("G", "外交人员身份证明"));
		certTypes.add(new IdentityItem("H", "居民户口簿"));
		certTypes.add(new IdentityItem("J", "单位注销证明"));
		certTypes.add(new IdentityItem("K", "居住暂住证明"));
		certTypes.add(new IdentityItem("L", "驻华机构证明"));
		certTypes.add(new IdentityItem("M", "临时居民身份证"));
		certTypes.add(new IdentityItem("N", "统一社会信用代码"));
		typeSpinner.setAdapter(new ModelSpinnerAdapter(this, certTypes));

		// Starts disabled because both text fields begin empty; the watcher below keeps this state
		// in step with the fields.
		submitButton.setEnabled(false);
		submitButton.setBackgroundResource(R.drawable.btn_blue1);
		submitButton.setText("请完成必填的信息");

		TextWatcher submitWatchter = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only length is checked, so a field holding just spaces counts as filled even
				// though the values are trimmed at submit.
				if (TextUtils.isEmpty(nameEdit.getText())
						|| TextUtils.isEmpty(idNumberEdit.getText())) {
					submitButton.setEnabled(false);
					submitButton.setBackgroundResource(R.drawable.btn_blue1);
					submitButton.setText("请完成必填的信息");
					return;
				} else {
					submitButton.setEnabled(true);
					submitButton.setBackgroundResource(R.drawable.btn_blue);
					submitButton.setText("提交");
				}
			}
		};

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Saved as name, certificate name, number, e.g. name X with type 居民身份证 and number
				// 123 becomes "X,居民身份证,123"; the prefill below reads this exact layout.
				String zhuxiaoinfo = nameEdit.getText().toString().trim() + ","
						+ ((IdentityItem) typeSpinner.getSelectedItem()).name.toString() + ","
						+ idNumberEdit.getText().toString().trim();
				AppDataManager.getInstance().writeDataFile(zhuxiaoinfo, "zhuxiao_phone.txt");
				hideKeyboard(nameEdit);
				requestRevokeQuery();
			}
		});

		// The watcher is attached before the prefill, so the setText calls there re-run the check
		// and enable the button when both saved fields are non-empty.
		nameEdit.addTextChangedListener(submitWatchter);
		idNumberEdit.addTextChangedListener(submitWatchter);

		// Prefill the form with the last submitted query
		String info = AppDataManager.getInstance().readDataFile("zhuxiao_phone.txt");
		// Prefill runs only for exactly three parts; a name or number containing a comma gives
		// more parts and the whole prefill is skipped.
		String[] parts = info.split(",");
		if (parts.length == 3) {
			nameEdit.setText(parts[0]);
			// The type is matched by display name, since that is what was saved; no match leaves
			// the spinner at its default position.
			for (int index = 0; index < certTypes.size(); index++) {
				if (certTypes.get(index).name.equals(parts[1])) {
					typeSpinner.setSelection(index);
					break;
				}
			}
			idNumberEdit.setText(parts[2]);
		}

	}

	private void requestRevokeQuery() {
		showLoading("查询中，请稍候...");
		handleResponse(new ResponseCallback() {
			@Override
			public JSONObject createRequest() {
				// Any exception while building the params makes this return null.
				try {
					RequestParams params = new RequestParams();
					params.put("task_id", "get_weifa_tiaoshu");
					params.put("xm", nameEdit.getText().toString().trim());
					params.put("sfzmlx", ((IdentityItem) typeSpinner.getSelectedItem()).code.toString());
					params.put("sfzmhm", idNumberEdit.getText().toString().trim());
					// op_type is always 1083, taken from getOpType.
					params.put("op_type", getOpType());
					return params;
				} catch (Exception e) {

				}
				return null;
			}

			@Override
			public void onResponse(JSONObject response) {
				// createRequest is called again here only to log a freshly built request beside
				// the response.
				GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "yanzhengma---->" + getOpType() + ":" + response + "    " + createRequest());
				// The refresh indicator and loading dialog are cleared before any branching, so
				// they close on every response path.
				listView.onRefreshComplete();
				hideLoading();
				if (response != null) {
					int resultCode = response.optInt("result");
					if (resultCode == 0) {
						// A missing data array still falls through to parseList, which returns an
						// empty list, so the shown list is cleared after the toast.
						if (response.optJSONArray("data") == null) {
							showToast(getMessageOrDefault("没有查询到您提交的信息，请核对后重新查询"));
						}
						records = RecordItem.parseList(response);
						refreshList();

					} else {
						// For a non-zero result the server's msg is shown, or a generic failure
						// text when msg is empty.
						showToast(TextUtils.isEmpty(response.optString("msg")) ? "查询失败" : response.optString("msg"));
					}
				} else {
					showToast(getMessageOrDefault("查询注销约考失败"));
				}
			}

			@Override
			public int getOpType() {
				return 1083;
			}

			@Override
			public String getTag() {
				return ChaXunZhuXiaoYueKaoUI.this.getClass().getSimpleName();
			}
		});

	}

	/**
	 * Caches a row's text views in the row's tag so recycled rows skip the findViewById lookups.
	 */
	class ItemViewHolder {
		public TextView nameView;
		public TextView typeView;
		public TextView numberView;
		public TextView statusView;
		public TextView opinionView;
		public TextView timeView;
		public TextView submitTimeView;
		public TextView regionView;
	}

	/**
	 * Creates the adapter on the first call and afterwards only swaps its items; records is null
	 * only when parseList got a null response.
	 */
	private void refreshList() {
		if (records == null) {
			return;
		}
		if (adapter == null) {
			adapter = new BaseListAdapter<RecordItem>(ChaXunZhuXiaoYueKaoUI.this, records) {
				@Override
				public View bindItemView(int position, View convertView, RecordItem item) {
					ItemViewHolder viewHolder = null;
					// A recycled view with no holder tag is treated like no view and inflated
					// fresh.
					if (convertView == null || convertView.getTag() == null) {
						convertView = inflater.inflate(R.layout.chaxun_zhuxiao_imte_child, null);
						viewHolder = new ItemViewHolder();
						viewHolder.nameView = (TextView) convertView.findViewById(R.id.zhuxiao_name);
						viewHolder.typeView = (TextView) convertView.findViewById(R.id.zhuxiao_leixing);
						viewHolder.numberView = (TextView) convertView.findViewById(R.id.zhuxiao_number);
						viewHolder.statusView = (TextView) convertView.findViewById(R.id.zhuxiao_zhuangtai);
						viewHolder.opinionView = (TextView) convertView.findViewById(R.id.zhuxiao_yijian);
						viewHolder.timeView = (TextView) convertView.findViewById(R.id.zhuxiao_shijian);
						viewHolder.submitTimeView = (TextView) convertView.findViewById(R.id.tijiao_shijian);
						viewHolder.regionView = (TextView) convertView.findViewById(R.id.zhuxiao_shenqingdiqu);
						convertView.setTag(viewHolder);
					} else {
						viewHolder = (ItemViewHolder) convertView.getTag();
					}
					viewHolder.nameView.setText("姓名：" + item.name);
					viewHolder.typeView.setText("身份证件类型：" + getCertTypeName(item.certType));
					viewHolder.numberView.setText("身份证证明号码：" + item.idNumber);
					// Maps shzt: "-1" is not passed, "0" is unreviewed, "1" is passed, and any
					// other value, including empty, shows as under review.
					String auditStatue = item.auditStatus.equals("-1") ? "不通过"
							: (item.auditStatus.equals("0") ? "未审核" : (item.auditStatus.equals("1") ? "通过" : "审核中"));
					viewHolder.statusView.setText("审核状态：" + auditStatue);
					viewHolder.opinionView.setText("处理意见：" + item.auditOpinion);
					viewHolder.submitTimeView.setText("提交时间：" + item.submitTime);
					viewHolder.timeView.setText("处理时间：" + item.handleTime);
					viewHolder.regionView.setText("申请地区：" + item.applyRegion);

					return convertView;
				}
			};
			listView.setAdapter(adapter);
		} else {
			adapter.setItems(records);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Linear scan of certTypes; an unknown or empty code yields an empty string, so the row shows
	 * only its label.
	 */
	private String getCertTypeName(String codename) {
		for (IdentityItem item : certTypes) {
			if (item.code.equals(codename)) {
				return item.name;
			}
		}
		return "";
	}

	@Override
	public void initDataHook() {

	}

	static class RecordItem {
		public String name;
		public String certType;
		public String idNumber;
		public String auditStatus;
		public String auditOpinion;
		public String submitTime;
		public String handleTime;
		public String applyRegion;

		/**
		 * Turns each element of the response's data array into a RecordItem, with absent keys
		 * giving empty strings through optString.
		 */
		public static List<RecordItem> parseList(JSONObject response) {
			if (response == null) {
				return null;
			}
			JSONArray data = response.optJSONArray("data");
			List<RecordItem> items = new ArrayList<RecordItem>();
			// An absent or empty data array gives an empty list rather than null.
			if (data != null && data.length() > 0) {
				for (int i = 0; i < data.length(); i++) {
					JSONObject object = data.optJSONObject(i);
					RecordItem item = new RecordItem();
					item.name = object.optString("xm");
					item.certType = object.optString("sfzmlx");
					item.idNumber = object.optString("sfzmhm");
					item.auditStatus = object.optString("shzt");
					item.auditOpinion = object.optString("shyj");
					item.submitTime = object.optString("time");
					item.handleTime = object.optString("cl_time");
					item.applyRegion = object.optString("ssdq");
					items.add(item);
				}
			}
			return items;
		}
	}
}
