/*
 * Shows the outcome of a scanned barcode: it reads the query type and barcode from the launching
 * intent, sends a 1062 check request, and on success polls with a handler every 5 seconds (up to
 * three polls) until the server returns a final answer. A vehicle result fills a masked car list;
 * tapping an item opens a dialog that asks the user to type the plate, checks it against the
 * item's stored hash, and only then offers the violation and unpaid-fine queries. A licence result
 * shows the first licence number and lets the two buttons open score or fine screens with it. The
 * progress dialog, the car and licence lists and the retry counter are shared by these steps.
 */
package cn.org.lorlario.lorlario;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.AppDataManager;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.model.CarInfo;
import cn.org.lorlario.lorlario.utils.CommonUtils;
import cn.org.lorlario.lorlario.utils.GZJJLog;
import cn.org.lorlario.lorlario.utils.Md5Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaoMiaoResultUI extends BaseActivity
		implements OnClickListener {
	/**
	 * 说明：上一个扫一扫页面传入的data为 type--查询车牌(type==0)或者查询驾驶证(其他值)
	 * tiaoxingma--条形码
	 */
	private Button scoreButton, fineButton;
	/**
	 * Replaced wholesale by CarInfo.jsonToModel on a successful vehicle poll; the adapter and the
	 * item dialog read it by list position.
	 */
	private ArrayList<CarInfo> carInfos = new ArrayList<>();
	/**
	 * Appended to on each successful licence poll and never cleared; the buttons and showResult
	 * read only index 0, so they need at least one entry to be present.
	 */
	private ArrayList<String> licenseNumbers = new ArrayList<>();
	private TextView licenseInfoText;// 驾驶证信息
	private ProgressDialog progressDialog;
	/**
	 * Is -1 when the intent lacks "type", which makes onCreate finish; 0 selects vehicle mode and
	 * any other non-negative value selects licence mode.
	 */
	private int queryType;// 查询类型
	/**
	 * 条形码
	 */
	private String barcode;// 条形码
	private ListView carList;
	private LinearLayout drivingLicenseLayout, registrationLayout;
	/**
	 * Entries are "code-name"; findCarType returns the first entry containing the given code, e.g.
	 * "02" gives "02-小型汽车".
	 */
	private static final String[] carTypeNames = { "02-小型汽车", "01-大型汽车", "03-使馆汽车", "04-领馆汽车", "05-境外汽车",
			"06-外籍汽车", "07-普通摩托车", "08-轻便摩托车", "09-使馆摩托车", "10-领馆摩托车", "11-境外摩托车", "12-外籍摩托车", "13-低速车",
			"14-拖拉机", "15-挂车", "16-教练汽车", "17-教练摩托车", "18-试验汽车", "19-试验摩托车", "20-临时入境汽车", "21-临时入境摩托车",
			"22-临时行驶车", "23-警用汽车", "24-警用摩托", "25-原农机号牌", "26-香港入出境车", "27-澳门入出境车", "31-武警号牌", "32-军队号牌",
			"41-无号牌", "42-假号牌", "43-挪用号牌", "51-大型新能源汽车", "52-小型新能源汽车", "99-其他号牌" };
	/**
	 * Plate prefixes offered in the dialog spinner; the chosen prefix is joined with the typed
	 * remainder before hashing and before building hphm for queries.
	 */
	private static final String[] plateSeries = { "贵A", "贵B", "贵C", "贵D", "贵E", "贵F", "贵G", "贵H", "贵J", "贵O" };


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.saomiao_result_ui);
		bindHeadViews();
		leftTopButton.setVisibility(View.VISIBLE);
		leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
		leftTopButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Intent it = this.getIntent();
		// Views and listeners are bound before the validity check so finish() below can run
		// without partially set up fields being touched later.
		queryType = it.getIntExtra("type", -1);
		barcode = it.getStringExtra("tiaoxingma");

		drivingLicenseLayout = (LinearLayout) findViewById(R.id.jiashizheng_layout);
		registrationLayout = (LinearLayout) findViewById(R.id.xingzhizheng_layout);
		carList = (ListView) findViewById(R.id.cheliang_kechaxun);
		scoreButton = (Button) findViewById(R.id.chajifen);
		fineButton = (Button) findViewById(R.id.chaweifa_jiaokuan);
		licenseInfoText = (TextView) findViewById(R.id.jiashizheng_xiuanshi);
		scoreButton.setOnClickListener(this);
		fineButton.setOnClickListener(this);

		//获取intent信息
		//如果获取失败就直接关闭activity
		if (queryType < 0 || TextUtils.isEmpty(barcode)) {

			finish();
			return;
		}

		if (queryType == 0) {// 汽车查询
			registrationLayout.setVisibility(View.VISIBLE);
			drivingLicenseLayout.setVisibility(View.GONE);
		} else {
			registrationLayout.setVisibility(View.GONE);
			drivingLicenseLayout.setVisibility(View.VISIBLE);
		}

		headTitleView.setText("请选择对应的操作");
		// Starts the request chain; the progress dialog shown there stays up until a final poll
		// answer or a failure calls initDataHook.
		checkBarcode();
	}

	/**
	 * Counts remaining poll ticks; with 3 the ticks see 2, 1, 0 and poll, the fourth sees -1 and
	 * stops, so at most three 1063 requests go out. Reset to 3 after any final answer.
	 */
	private int retryCount = 3;
	private final int POLL_MESSAGE = 1000;
	/**
	 * Each tick decrements the counter, polls, and queues the next tick 5 seconds later; the
	 * queued tick is what onResponse checks to know polling is still live.
	 */
	private Handler pollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == POLL_MESSAGE) {
				retryCount -= 1;
				if (retryCount >= 0) {
					pollCarList();
					pollHandler.sendEmptyMessageDelayed(POLL_MESSAGE, 5 * 1000);// 调用
				}
			}
		}

	}

	;

	private void pollCarList() {// 轮询查询结果
		ResponseCallback callback = new ResponseCallback() {
			@Override
			public String getTag() {
				return SaoMiaoResultUI.this.getClass().getSimpleName();
			}

			@Override
			public JSONObject createRequest() {
				try {
					RequestParams request = new RequestParams();
					request.put("optype", 1063);
					request.put("taskid", "chekc_zxbh_1062");

					request.put("zxbh", barcode);
					request.put("cxtype", queryType);

					return request;
				} catch (Exception ex) {
					return null;
				}
			}

			@Override
			public int getOpType() {
				return 1062;
			}

			@Override
			public void onResponse(JSONObject json) {
				log("this json is 1063 <><><>" + json);

				// No pending tick means polling ended (either the -1 tick ran or a final answer
				// removed it), so a late response only dismisses the progress dialog.
				if (!pollHandler.hasMessages(POLL_MESSAGE)) {
					initDataHook();
					return;
				}
				String defaultErrorMsg = "查询失败";

				if (json != null) {
					// -99 表示结果尚未就绪，等待下一次轮询
					if (json.optInt("result") == -99 && retryCount > 0) {
						return;
					} else {
						initDataHook();
					}
					// Cancelling the queued tick stops further polls once a final answer has
					// arrived.
					pollHandler.removeMessages(POLL_MESSAGE);
					if (json.optInt("result") == 0) {

						if (queryType == 0) {// 车牌
							// Vehicle mode replaces the list; licence mode below appends each
							// element's sfzmhm to licenseNumbers.
							carInfos = CarInfo.jsonToModel(json);
						} else {// 驾驶证

							JSONArray jszlist = json.optJSONArray("data");

							if (jszlist != null && jszlist.length() > 0) {
								for (int i = 0; i < jszlist.length(); i++) {
									JSONObject jsonobject = jszlist
											.optJSONObject(i);
									String jszdata = jsonobject
											.optString("sfzmhm");
									licenseNumbers.add(jszdata);
								}
							}

						}
						showResult();
					} else {
						// Uses the server's "msg" when present, otherwise the default "查询失败".
						showToast(!TextUtils.isEmpty(json.optString("msg")) ? json.optString(
								"msg") :
								defaultErrorMsg);
					}
					retryCount = 3;
				} else {
					// A null response ends the wait and shows the default message.
					initDataHook();
					showToast(json != null && !TextUtils.isEmpty(json.optString("msg"))
							? json.optString("msg") :
							defaultErrorMsg);
				}
			}
		};
		handleResponse(callback);
	}

	/**
	 * 查询条形码
	 */
	private void checkBarcode() {
		// Created here and dismissed only through initDataHook, so on success it remains visible
		// for the whole polling period.
		progressDialog = new ProgressDialog(SaoMiaoResultUI.this);
		progressDialog.setTitle("提示");
		progressDialog.setMessage("查询中,请稍后...");
		progressDialog.show();
		ResponseCallback callback = new ResponseCallback() {

			@Override
			public String getTag() {
				return SaoMiaoResultUI.this.getClass().getSimpleName();
			}

			@Override
			public JSONObject createRequest() {
				try {
					RequestParams request = new RequestParams();
					request.put("optype", 1062);
					request.put("taskid", "chekc_zxbh_1062");

					request.put("zxbh", barcode);
					request.put("cxtype", queryType);

					return request;
				} catch (Exception ex) {
					return null;
				}
			}

			@Override
			public int getOpType() {
				return 1062;
			}

			@Override
			public void onResponse(JSONObject json) {

				log("this json is 1062 <><><>" + json);

				// A result of 0 sends the first tick immediately; any other outcome dismisses the
				// dialog and shows the message or "查询失败".
				if (json != null && json.optInt("result") == 0) {

					pollHandler.sendEmptyMessage(POLL_MESSAGE);// 调用

				} else {
					initDataHook();
					Toast.makeText(SaoMiaoResultUI.this, (json != null &&
							!TextUtils.isEmpty(json.optString("msg")) ? json.optString("msg") :
							"查询失败"),
							Toast.LENGTH_SHORT).show();
				}

			}
		};
		handleResponse(callback);
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		// Both buttons forward the first licence number with "saomiao" true; they differ only in
		// the target activity.
		switch (v.getId()) {
			case R.id.chajifen:
				Intent intent = new Intent(SaoMiaoResultUI.this,
						JszActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("jiashizheng", licenseNumbers.get(0));
				bundle.putBoolean("saomiao", true);
				intent.putExtras(bundle);
				startActivity(intent);

				break;
			case R.id.chaweifa_jiaokuan:
				Intent intent2 = new Intent(SaoMiaoResultUI.this,
						ZzcfListActivity.class);
				Bundle bundle2 = new Bundle();
				bundle2.putString("jiashizheng", licenseNumbers.get(0));
				bundle2.putBoolean("saomiao", true);
				intent2.putExtras(bundle2);
				startActivity(intent2);

				break;

		}

	}

	/**
	 * Vehicle mode installs an adapter and item-click dialog over carInfos; licence mode just
	 * writes the first licence number into the text view.
	 */
	private void showResult() {// 显示结果
		if (queryType == 0) {// 汽车
			BaseAdapter adapter = new BaseAdapter() {

				public CarInfo getCarInfo(int position) {
					return carInfos.get(position);
				}

				@Override
				public int getCount() {
					return carInfos.size();
				}

				@Override
				public Object getItem(int position) {
					return getCarInfo(position);
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public View getView(int position, View convertView,
									ViewGroup parent) {
					ViewHolder vh = null;
					// A recycled view without a holder tag is inflated again, so each bound view
					// always has a ViewHolder.
					if (convertView == null || convertView.getTag() == null) {
						vh = new ViewHolder();
						convertView = inflater.inflate(R.layout.all_bind_car_item,
								null);
						vh.hphmText = (TextView) convertView
								.findViewById(R.id.bind_car_hphm);
						vh.hpzlText = (TextView) convertView
								.findViewById(R.id.bind_car_hpzl);
						vh.benjiText = (TextView) convertView
								.findViewById(R.id.bind_car_isbenji);
						vh.jcbdButton = (Button) convertView
								.findViewById(R.id.bind_car_jcbd);
						convertView.setTag(vh);
					} else {
						vh = (ViewHolder) convertView.getTag();
					}

					// The plate is always masked; only the type and part of the engine number come
					// from the item.
					vh.hphmText.setText("号牌号码：贵******");


					vh.hpzlText.setText("号牌种类：" + findCarType(getCarInfo(position).hpzl));

					// Shows characters 2 to 5 of fdjh, so fdjh needs at least six characters;
					// "123456" is shown as "**3456".
					vh.benjiText.setText("发动机后六位：**"
							+ getCarInfo(position).fdjh.substring(2, 6));

					vh.jcbdButton.setVisibility(View.GONE);
					return convertView;
				}
			};
			carList.setAdapter(adapter);
			carList.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										final int position, long id) {
					// Each tap builds a fresh dialog bound to the tapped position; the query
					// buttons inside stay hidden until the plate check passes.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							SaoMiaoResultUI.this);
					builder.setTitle("请选择您要进行的操作");
					final View inflate = inflater.inflate(
							R.layout.saomiao_dialog_view_builder, null);
					final Button tijiao_chepaihao = (Button) inflate.findViewById(R.id.tijiao_chepaihao);
					final EditText input_chepaihao = (EditText) inflate.findViewById(R.id.input_chepaihao);
					final Spinner hphm = (Spinner) inflate.findViewById(R.id.saomiao_hphm);
					final LinearLayout lay = (LinearLayout) inflate.findViewById(R.id.tiaozhuan_layout);
					final Button chaxun_weifa = (Button) inflate.findViewById(R.id.chaxun_weifa);
					final Button chaxun_weifa_weijiaokuan = (Button) inflate.findViewById(R.id.chaxun_weifa_weijiaokuan);
					//初始化spinner
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							SaoMiaoResultUI.this,
							R.layout.yuyueshenche_spinner_item, plateSeries);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					hphm.setAdapter(adapter);

					//提交号牌号码按钮的点击监听
					tijiao_chepaihao.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (TextUtils.isEmpty(input_chepaihao.getText())) {
								showToast("请输入你的车牌号进行确认");
								return;
							}

							// The spinner prefix plus the trimmed input, e.g. "贵A"+"12345", is
							// hashed with Md5Utils.md5 and compared ignoring case with the item's
							// hphm.
							if (Md5Utils.md5(hphm.getSelectedItem().toString() + input_chepaihao.getText().toString().trim()).equalsIgnoreCase(carInfos.get(position).hphm)) {

								showToast("校验成功");

								// Stored as "prefix,plate,type name,engine number", e.g.
								// "贵A,12345,02-小型汽车,<fdjh>", through AppDataManager.addCarInfo.
								final String data = hphm.getSelectedItem().toString() + "," + input_chepaihao.getText().toString().trim() + "," + findCarType(carInfos.get(position).hpzl) + "," + carInfos.get(position).fdjh;

								AppDataManager.getInstance().addCarInfo(data);
								hideKeyboard(SaoMiaoResultUI.this, input_chepaihao);

								// Swapping visibility here is the only way the two query buttons
								// become reachable.
								lay.setVisibility(View.VISIBLE);
								tijiao_chepaihao.setVisibility(View.GONE);


							} else {
								showToast("你输入的车牌号不匹配");
							}
						}
					});

					builder.setView(inflate);
					// The dialog is built before the query listeners are attached because those
					// listeners dismiss this same instance.
					final AlertDialog dialog = builder.create();
					dialog.show();


					//查询车辆违法
					chaxun_weifa.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {


							dialog.dismiss();
							// The plate is rebuilt from the current spinner and text values and
							// sent with the item's type code and engine number.
							String hphm2 = hphm.getSelectedItem().toString()
									+ input_chepaihao.getText().toString().trim();
							String hpzl2 = carInfos.get(position).hpzl;
							String fdjh = carInfos.get(position).fdjh;
							queryVehicle(hphm2, hpzl2, fdjh);

						}
					});
					//车辆违法未缴款
					chaxun_weifa_weijiaokuan.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();

							// Opens the unpaid-fine list with the same hphm, hpzl and fdjh keys
							// that queryVehicle passes to WfxxActivity.
							Intent intent1 = new Intent(SaoMiaoResultUI.this,
									ZzcfListActivity.class);
							Bundle bundle = new Bundle();
							String hphm2 = hphm.getSelectedItem().toString()
									+ input_chepaihao.getText().toString().trim();
							String hpzl2 = carInfos.get(position).hpzl;
							String fdjh = carInfos.get(position).fdjh;
							bundle.putString("hphm", hphm2);
							bundle.putString("hpzl", hpzl2);
							bundle.putString("fdjh", fdjh);
							intent1.putExtras(bundle);
							startActivity(intent1);


						}
					});


				}
			});
		} else {
			// Relies on licenseNumbers having at least one entry when a licence-mode success
			// reaches showResult.
			licenseInfoText.setText("驾驶证信息：" + licenseNumbers.get(0));
		}
	}

	/**
	 * 车辆查询
	 */
	private void queryVehicle(final String hphm, final String hpzl,
							  final String fdjh) {
		// Sends a 1010 request with plate, type code and engine number; a result of "0" opens
		// WfxxActivity with those three values.
		progressDialog = new ProgressDialog(SaoMiaoResultUI.this);
		progressDialog.setTitle("查询");
		progressDialog.setMessage("正在查询，请稍候....");

		ResponseCallback callback = new ResponseCallback() {
			@Override
			public JSONObject createRequest() {
				try {
					RequestParams request = new RequestParams();
					request.put("optype", 1010);
					request.put("taskid", "jdcxx");

					request.put("hphm", hphm);
					request.put("hpzl", hpzl);
					request.put("fdjh", fdjh);

					return request;
				} catch (Exception ex) {
					return null;
				}
			}

			@Override
			public String getTag() {
				return SaoMiaoResultUI.this.getClass().getSimpleName();
			}

			@Override
			public int getOpType() {
				return 1010;
			}

			@Override
			public void onResponse(JSONObject json) {

				GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "SaomiaoResult ui _chaxun _json " + json);
				progressDialog.dismiss();
				// A null response stops here without navigation.
				if (json == null) {
					CommonUtils.getErrorMessage("网络异常");
					return;
				}
				String result = json.optString("result");
				// The result is compared as the string "0", so a missing "result" (empty string)
				// goes to the error branch.
				if (result.equals("0")) {
					Intent intent = new Intent(SaoMiaoResultUI.this,
							WfxxActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("hphm", hphm);
					bundle.putString("hpzl", hpzl);
					bundle.putString("fdjh", fdjh);
					intent.putExtras(bundle);
					startActivity(intent);

				} else {
					// The text from CommonUtils.getErrorMessage(result) passes through
					// findCarType, which returns it unchanged unless some car type name contains
					// it.
					String errorString = findCarType(CommonUtils
							.getErrorMessage(result));
					showToast(errorString);
				}
			}
		};

		handleResponse(callback);
	}

	/**
	 * Linear scan in array order, so the first entry that contains hpzl wins; with no match the
	 * input is returned as given.
	 */
	private String findCarType(String hpzl) {
		for (String name : carTypeNames) {
			if (name.contains(hpzl)) {
				return name;
			}
		}
		return hpzl;
	}

	private class ViewHolder {
		public TextView hphmText, hpzlText, benjiText;
		public Button jcbdButton;
	}

	// 隐藏输入键盘
	public void hideKeyboard(Context context, EditText edit) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
	}

	/**
	 * Called on every final or failing response path to close whichever progress dialog is
	 * current.
	 */
	@Override
	public void initDataHook() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
