/*
 * Shows the cars bound to this device, read from the launching intent under "all_bind_car", and
 * lets the user unbind any entry whose jb is 1. Each enabled row button opens a confirmation
 * dialog, and confirming calls unbindCar. unbindCar shows a progress dialog and hands a
 * ResponseCallback to handleResponse. On a zero result the matching entry is removed from
 * bindCarList, the BindCarListenerHolder listener is told, and the adapter redraws. initDataHook
 * closes any progress dialog still showing.
 */
package cn.org.lorlario.lorlario;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.org.lorlario.lorlario.callback.BindCarListenerHolder;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.model.BindCarModel;
import cn.org.lorlario.lorlario.utils.GZJJLog;
import cn.org.lorlario.lorlario.view.EmptyView;
import cn.org.lorlario.lorlario.view.RTPullListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class AlreadyBindCarUI extends BaseActivity {

	/**
	 * findPlateTypeName searches these labels. Each label begins with the code that hpzl is
	 * matched against. The search returns the first label containing the code, so the order of
	 * entries decides which label wins.
	 */
	private static final String[] plateTypeNames = new String[]{
		"02-小型汽车",
		"01-大型汽车",
		"03-使馆汽车",
		"04-领馆汽车",
		"05-境外汽车",
		"06-外籍汽车",
		"07-普通摩托车",
		"08-轻便摩托车",
		"09-使馆摩托车",
		"10-领馆摩托车",
		"11-境外摩托车",
		"12-外籍摩托车",
		"13-低速车",
		"14-拖拉机",
		"15-挂车",
		"16-教练汽车",
		"17-教练摩托车",
		"18-试验汽车",
		"19-试验摩托车",
		"20-临时入境汽车",
		"21-临时入境摩托车",
		"22-临时行驶车",
		"23-警用汽车",
		"24-警用摩托",
		"25-原农机号牌",
		"26-香港入出境车",
		"27-澳门入出境车",
		"31-武警号牌",
		"32-军队号牌",
		"41-无号牌",
		"42-假号牌",
		"43-挪用号牌",
		"51-大型新能源汽车",
		"52-小型新能源汽车",
		"99-其他号牌",
	};

	private RTPullListView listView;
	/**
	 * The adapter counts and indexes this list directly, so removing an entry in onResponse is
	 * what makes a row disappear after notifyDataSetChanged.
	 */
	private ArrayList<BindCarModel> bindCarList;
	/**
	 * Kept in a field so that onResponse and initDataHook can close it. Each unbind replaces it
	 * with a new dialog.
	 */
	private ProgressDialog progressDialog;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.already_bind_car_ui);
		bindHeadViews();
		initViews();
	}

	private void initViews() {

		headTitleView.setText("本机已绑定的车辆");
		leftTopButton.setVisibility(View.VISIBLE);
		leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
		leftTopButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView = (RTPullListView) findViewById(R.id.check_bind_car_listview);
		// The empty view is added to the list's parent as well as set on the list, because
		// setEmptyView only toggles visibility and the view must already be in the hierarchy to
		// appear.
		final EmptyView emptyView = new EmptyView(this);
		emptyView.setIconAndText(R.drawable.ic_launcher, "当前本机没有绑定任何车辆信息");
		((ViewGroup) listView.getParent()).addView(emptyView);
		listView.setEmptyView(emptyView);

		// This is an unchecked cast, and getExtras() is not null-checked, so the launching intent
		// must carry the serialized list under this key.
		bindCarList = (ArrayList<BindCarModel>) getIntent().getExtras().getSerializable("all_bind_car");
		adapter = new BaseAdapter() {

			@Override
			public Object getItem(int position) {
				return getBindCar(position);
			}

			@Override
			public int getCount() {
				return bindCarList.size();
			}

			public BindCarModel getBindCar(int position) {
				return bindCarList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {

				ViewHolder holder = null;
				// A recycled row is reused only if it carries a ViewHolder tag; otherwise a fresh
				// row is inflated and tagged.
				if (convertView != null && convertView.getTag() != null) {
					holder = (ViewHolder) convertView.getTag();
				} else {
					holder = new ViewHolder();
					convertView = inflater.inflate(R.layout.all_bind_car_item, null);
					holder.plateNumberText = (TextView) convertView.findViewById(R.id.bind_car_hphm);
					holder.plateTypeText = (TextView) convertView.findViewById(R.id.bind_car_hpzl);
					holder.unbindTimeText = (TextView) convertView.findViewById(R.id.bind_car_isbenji);
					holder.unbindButton = (Button) convertView.findViewById(R.id.bind_car_jcbd);
					convertView.setTag(holder);
				}

				holder.plateNumberText.setText("号牌号码：" + getBindCar(position).hphm);
				holder.plateTypeText.setText("号牌种类：" + findPlateTypeName(getBindCar(position).hpzl));
				holder.unbindTimeText.setText("可解绑时间：" + getBindCar(position).jbtime);

				// A recycled row keeps the button state of whatever entry it last showed, so both
				// branches below set the text, enabled flag and background again.
				holder.unbindButton.setBackgroundResource(R.drawable.btn_blue1);
				if (getBindCar(position).jb == 1) {
					holder.unbindButton.setText("解除绑定");
					holder.unbindButton.setEnabled(true);
					holder.unbindButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							AlertDialog.Builder builder = new AlertDialog.Builder(
									AlreadyBindCarUI.this);
							builder.setTitle("提示");
							builder.setMessage("您确定解除该车辆和该手机的绑定吗?");
							builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							// The negative button carries the confirming label and performs the
							// unbind. The positive button only closes the dialog.
							builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									unbindCar(getBindCar(position));
								}
							});
							builder.create().show();
						}
					});
					holder.unbindButton.setBackgroundResource(R.drawable.btn_blue);
				} else {
					holder.unbindButton.setText("不能解除");
					holder.unbindButton.setEnabled(false);
					holder.unbindButton.setBackgroundResource(R.drawable.btn_blue1);
				}

				return convertView;
			}
		};
		listView.setAdapter(adapter);
	}

	/**
	 * Substring match on the labels, for example "03" gives "03-使馆汽车", while an unlisted code such
	 * as "88" is returned unchanged. A null type throws NullPointerException from contains.
	 */
	private String findPlateTypeName(String type) {
		for (String item : plateTypeNames) {
			if (item.contains(type)) {
				return item;
			}
		}
		return type;
	}

	private void unbindCar(final BindCarModel model) {

		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("提示");
		progressDialog.setMessage("正在解绑，请稍候...");
		progressDialog.show();

		// The request optype and getOpType are both 1050. Keep them equal if the operation
		// changes.
		handleResponse(new ResponseCallback() {

			@Override
			public String getTag() {
				return AlreadyBindCarUI.this.getClass().getSimpleName();
			}

			@Override
			public JSONObject createRequest() {
				try {
					RequestParams params = new RequestParams();
					params.put("optype", 1050);
					params.put("bind", 0);
					params.put("hphm", model.hphm);
					params.put("hpzl", model.hpzl);
					params.put("taskid", "bind_or_unbind_car");
					return params;
				} catch (Exception e) {
				}
				// Reached only when building the params throws. The exception is swallowed and the
				// request becomes null.
				return null;
			}

			@Override
			public void onResponse(JSONObject json) {
				// Calling createRequest here builds a fresh params object used only for this log
				// line.
				GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "unbind _car is  is " + json + createRequest());
				progressDialog.dismiss();
				// optInt returns 0 when "result" is absent, so a non-null response without that
				// key also takes the success path.
				if (json != null && json.optInt("result") == 0) {
					showToast(getMessageOrDefault("解绑成功"));
					
					// An entry matches when hphm, hpzl and device_token are equal ignoring case
					// and jb is equal. Only the first match is removed, and the immediate break
					// keeps the loop from advancing its iterator after the list has changed.
					for (BindCarModel item : bindCarList) {
						if (item.hphm.equalsIgnoreCase(model.hphm)
								&& item.hpzl.equalsIgnoreCase(model.hpzl)
								&& item.device_token.equalsIgnoreCase(model.device_token)
								&& item.jb == model.jb) {
							bindCarList.remove(item);
							if(BindCarListenerHolder.listener != null) {
								// The listener gets the unbound model through onCarBound.
								BindCarListenerHolder.listener.onCarBound(model);
							}
							break;
						}
					}
					adapter.notifyDataSetChanged();
				} else {
					showToast(getMessageOrDefault("解绑失败"));
				}
			}

			@Override
			public int getOpType() {
				return 1050;
			}
		});
	}

	/**
	 * Holds a row's views so that getView can skip findViewById when it reuses a row.
	 */
	private class ViewHolder {

		public TextView plateNumberText;
		public TextView plateTypeText;
		public TextView unbindTimeText;
		public Button unbindButton;
	}

	@Override
	public void initDataHook() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
