/*
 * Lists the ID cards bound to this device and lets the user unbind entries whose jb is 1. It reads
 * them from the same "all_bind_car" extra and uses the same layouts as the car screen. Rows reuse
 * the car row with the plate type view hidden and jszh shown in the number slot. A confirmed tap
 * calls unbindIdCard, which sends the request through handleResponse. On a zero result it removes
 * the first entry with a matching jszh, notifies the BindCarListenerHolder listener and refreshes
 * the adapter.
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

public class AlreadyBindSFZUI extends BaseActivity {

	private RTPullListView listView;
	/**
	 * The adapter reads this list directly, and onResponse shrinks it in place.
	 */
	private ArrayList<BindCarModel> bindCardList;
	/**
	 * Kept in a field so that the response callback and initDataHook can close it. Each unbind
	 * replaces it.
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

		headTitleView.setText("本机已绑定的身份证");
		leftTopButton.setVisibility(View.VISIBLE);
		leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
		leftTopButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView = (RTPullListView) findViewById(R.id.check_bind_car_listview);
		// The empty view must be added to the list's parent before setEmptyView, because
		// setEmptyView only switches visibility.
		final EmptyView emptyView = new EmptyView(this);
		emptyView.setIconAndText(R.drawable.ic_launcher, "当前本机没有绑定任何身份证信息");
		((ViewGroup) listView.getParent()).addView(emptyView);
		listView.setEmptyView(emptyView);

		// Unchecked cast with no null check on getExtras(), so the launching intent must carry the
		// list under this key.
		bindCardList = (ArrayList<BindCarModel>) getIntent().getExtras().getSerializable("all_bind_car");
		adapter = new BaseAdapter() {

			@Override
			public Object getItem(int position) {
				return getBindCar(position);
			}

			@Override
			public int getCount() {
				return bindCardList.size();
			}

			public BindCarModel getBindCar(int position) {
				return bindCardList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {

				ViewHolder holder = null;
				// Only a row tagged with a ViewHolder is reused. Any other row is inflated fresh
				// and tagged.
				if (convertView != null && convertView.getTag() != null) {
					holder = (ViewHolder) convertView.getTag();
				} else {
					holder = new ViewHolder();
					convertView = inflater.inflate(R.layout.all_bind_car_item, null);
					holder.idCardText = (TextView) convertView.findViewById(R.id.bind_car_hphm);
					holder.plateTypeText = (TextView) convertView.findViewById(R.id.bind_car_hpzl);
					holder.validTimeText = (TextView) convertView.findViewById(R.id.bind_car_isbenji);
					holder.unbindButton = (Button) convertView.findViewById(R.id.bind_car_jcbd);
					convertView.setTag(holder);
				}

				// 隐藏号牌种类
				holder.plateTypeText.setVisibility(View.GONE);
				// 显示身份证号码
				holder.idCardText.setText("身份证号码：" + getBindCar(position).jszh);
				// 显示可解绑时间
				holder.validTimeText.setText("可解绑时间：" + getBindCar(position).jbtime);

				// Recycled rows carry another entry's button state, so both branches reset the
				// text, enabled flag and background.
				holder.unbindButton.setBackgroundResource(R.drawable.btn_blue1);
				// jb == 1 表示可以解除绑定
				if (getBindCar(position).jb == 1) {
					holder.unbindButton.setText("解除绑定");
					holder.unbindButton.setEnabled(true);
					holder.unbindButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							AlertDialog.Builder builder = new AlertDialog.Builder(AlreadyBindSFZUI.this);
							builder.setTitle("提示");
							builder.setMessage("您确定解除该身份证和该手机的绑定吗?");
							builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							// The confirming label sits on the negative button, which triggers the
							// unbind. The positive button just closes the dialog.
							builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									unbindIdCard(getBindCar(position));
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
	 * Only jszh and bind 0 identify the card in the request. The matching in onResponse also
	 * relies on jszh alone.
	 */
	private void unbindIdCard(final BindCarModel model) {

		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("提示");
		progressDialog.setMessage("正在解绑，请稍候...");
		progressDialog.show();

		// optype and getOpType are both 1052 and must stay equal. The taskid is the same one
		// the car unbind sends.
		handleResponse(new ResponseCallback() {

			@Override
			public String getTag() {
				return AlreadyBindSFZUI.this.getClass().getSimpleName();
			}

			@Override
			public JSONObject createRequest() {
				try {
					RequestParams params = new RequestParams();
					params.put("optype", 1052);
					params.put("bind", 0);
					params.put("jszh", model.jszh);
					params.put("taskid", "bind_or_unbind_car");
					return params;
				} catch (Exception e) {
				}
				// Reached only if building the params throws. The exception is dropped and null is
				// returned.
				return null;
			}

			@Override
			public void onResponse(JSONObject json) {
				// createRequest runs again here, solely to build a params object for the log.
				GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "unbind _car is  is " + json + createRequest());
				progressDialog.dismiss();
				// optInt yields 0 for a missing "result" key, so such a non-null response counts
				// as success.
				if (json != null && json.optInt("result") == 0) {
					showToast(getMessageOrDefault("解绑成功"));
					
					// Matching is on jszh ignoring case. The first match is removed and the loop
					// breaks at once so the iterator is not used after the change. If nothing
					// matches, the list stays as it was but the adapter is still notified.
					for (BindCarModel item : bindCardList) {
						if (item.jszh.equalsIgnoreCase(model.jszh)){
							bindCardList.remove(item);
							if(BindCarListenerHolder.listener != null) {
								// The listener receives the unbound model through onCarBound, the
								// same call the car screen makes.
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
				return 1052;
			}
		});
	}

	/**
	 * Caches a row's views so that getView avoids findViewById on reused rows.
	 */
	private class ViewHolder {

		public TextView idCardText;
		public TextView plateTypeText;
		public TextView validTimeText;
		public Button unbindButton;
	}

	@Override
	public void initDataHook() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
