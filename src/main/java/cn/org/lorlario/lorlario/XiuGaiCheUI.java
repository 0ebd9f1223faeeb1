/*
 * Queries a registered vehicle's bound phone number and submits a change to it through a two-page
 * pager, with plate data on the car page and the new number plus ID on the phone page. The car
 * page's submit stores the plate fields and sends request 1010; a zero result starts the handler,
 * which polls request 1011 until a final answer or the retry count runs out. The phone page's
 * submit sends 1066 and, on a zero result, polls 1067 the same way. The retry counters, plate
 * fields and progress dialog are shared between the senders, the handler and the response
 * callbacks.
 */
package cn.org.lorlario.lorlario;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.lorlario.lorlario.adapter.PagerListAdapter;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.AppDataManager;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.model.CarInfo;
import cn.org.lorlario.lorlario.utils.GZJJLog;
import cn.org.lorlario.lorlario.view.ControlScrollViewPager;
import cn.org.lorlario.lorlario.view.XiuGaiChe_1;
import cn.org.lorlario.lorlario.view.XiuGaiChe_2;
import cn.org.lorlario.lorlario.view.YuyueShenChe_1;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 功能:查询车辆绑定手机号
 *
 */
public class XiuGaiCheUI extends BaseActivity implements AppDataManager.ChangeListener {
	private ControlScrollViewPager pager;
	private XiuGaiChe_1 carPage;
	private XiuGaiChe_2 phonePage;
	private List<View> pageViews = new ArrayList<>();
	private List<CarInfo> carInfos = new ArrayList<>();
	private String plateHead;
	private String plateNumber;
	private String plateType;
	private String engineNo;
	private String phoneNo;
	private String idCardNo;
	private ProgressDialog progressDialog;
	private AlertDialog carDialog;
	/**
	 * Message codes for the two polling loops, so each loop can be cancelled alone with
	 * removeMessages.
	 */
	private final int queryMessageWhat = 10000;
	private final int updateMessageWhat = 10001;
	/**
	 * Remaining poll attempts; the value 3 also marks a loop as idle, so the poll callbacks drop
	 * responses while it holds.
	 */
	private int queryRetries = 3;
	private int updateRetries = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiugai_lianxifangshi_by_car);
		bindHeadViews();
		leftTopButton.setVisibility(View.VISIBLE);
		leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
		leftTopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The back button first returns from the phone page to the car page and only
				// closes the screen from the car page.
				if (pager.getCurrentItem() == 1)
					pager.setCurrentItem(0);
				else
					finish();
			}
		});
		setupViews();
		// Registers for car-list changes; onDestroy removes the registration, so the manager keeps
		// no reference after the screen is gone.
		AppDataManager.getInstance().addListener(this);
		carInfos = AppDataManager.getInstance().getCarInfos();
		fillFirstCarInfo(true);
	}

	@Override
	protected void onDestroy() {
		AppDataManager.getInstance().removeListener(this);
		// Drops queued poll messages so no request is sent for a destroyed screen.
		messageHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	// Polls the server every 5 seconds until the retry budget is used up
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case queryMessageWhat:
				// The counter is decremented before the check, so from 3 a loop fires at 2, 1 and
				// 0 (three requests 5 s apart) and stops at -1 without scheduling another.
				queryRetries--;
				if (queryRetries >= 0) {
					queryPhoneNumber();
					messageHandler.sendEmptyMessageDelayed(queryMessageWhat, 5000);
				}
				break;

			case updateMessageWhat:
				updateRetries--;
				if (updateRetries >= 0) {
					sendUpdatePhoneTwo();
					messageHandler.sendEmptyMessageDelayed(updateMessageWhat, 5000);
				}
				break;
			}
		}
	};

	/**
	 * Lists every saved car in a dialog; tapping a row copies its plate number and engine number
	 * into the car page, and each row's delete icon asks before removing that record.
	 */
	public void showAllChePai(View v) {
		if (carInfos != null && carInfos.size() > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("以下车牌号供您选择");
			ListView listView = new ListView(this);
			listView.setAdapter(new BaseAdapter() {

				@Override
				public Object getItem(int position) {
					return getCarInfo(position);
				}

				@Override
				public int getCount() {
					return carInfos.size();
				}

				public CarInfo getCarInfo(int p) {
					return carInfos.get(p);
				}

				@Override
				public View getView(final int position, View v, ViewGroup parent) {
					View view = inflater.inflate(R.layout.dialig_item_layout, null);
					TextView text = (TextView) view.findViewById(R.id.lorlario_dialog_item_layout_text);
					TextView text1 = (TextView) view.findViewById(R.id.lorlario_dialog_item_layout_text1);
					TextView text2 = (TextView) view.findViewById(R.id.lorlario_dialog_item_layout_text2);
					ImageView delete = (ImageView) view.findViewById(R.id.lorlario_dialog_item_layout_delete);
					delete.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AlertDialog.Builder builder1 = new AlertDialog.Builder(XiuGaiCheUI.this);
							builder1.setTitle("提示");
							builder1.setMessage("确定删除该条记录信息吗?");
							builder1.setPositiveButton("取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							// The removal runs from the negative button, whose label is the
							// confirm text; the positive button only closes the prompt.
							builder1.setNegativeButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// The car list dialog is closed before removal, so it never
									// shows a row for a record that was just deleted.
									if (carDialog != null) {
										carDialog.dismiss();
									}
									// The record is identified by a single string of plate area,
									// plate number, plate type and engine number joined by commas
									// and ending in "。", and the manager's boolean result selects
									// the toast.
									if (AppDataManager.getInstance()
											.removeCarInfo(getCarInfo(position).hpdd + "," + getCarInfo(position).hphm + ","
													+ getCarInfo(position).hpzl + "," + getCarInfo(position).fdjh + "。")) {
										Toast.makeText(XiuGaiCheUI.this, "清除成功", Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(XiuGaiCheUI.this, "清除失败", Toast.LENGTH_SHORT).show();
									}
								}
							});
							AlertDialog create = builder1.create();
							create.show();
						}
					});
					text.setText("号牌号码：" + getCarInfo(position).hpdd + ":" + getCarInfo(position).hphm.toUpperCase());
					text1.setText("号牌种类：" + getCarInfo(position).hpzl);
					text2.setText("发动机号：" + getCarInfo(position).fdjh.toUpperCase());
					return view;
				}

				@Override
				public long getItemId(int position) {
					return position;
				}
			});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					carDialog.dismiss();
					CarInfo carInfo = carInfos.get(position);
					carPage.getHaoma().setText(carInfos.get(position).hphm.toUpperCase());
					carPage.getFadongji().setText(carInfos.get(position).fdjh.toUpperCase());
				}
			});
			builder.setView(listView);
			carDialog = builder.create();
			carDialog.show();
		} else {
			Toast.makeText(this, "您还没有输入过任何车辆信息", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Prefills the car page from the first saved car only when fill is true; onCreate passes true,
	 * while onDataChanged passes false so the user's typing is not overwritten.
	 */
	private void fillFirstCarInfo(boolean fill) {
		if (carInfos != null && carInfos.size() > 0 && fill) {
			carPage.getHaoma().setText(carInfos.get(0).hphm.toUpperCase());
			carPage.getFadongji().setText(carInfos.get(0).fdjh.toUpperCase());
		}
	}

	private void setupViews() {
		pager = (ControlScrollViewPager) findViewById(R.id.xiugai_lianxi_car);
		pager.setScrollable(false);
		carPage = new XiuGaiChe_1(this).setListener(new YuyueShenChe_1.SubmitListener() {
			@Override
			public void submit(String... params) {
				// A first parameter of "*" from the car page means go to the phone page, not a
				// query; otherwise the four values are plate head, plate number, plate type and
				// engine number in that order.
				if (params[0].equalsIgnoreCase("*")) {
					pager.setCurrentItem(1);
				} else {
					plateHead = params[0];
					plateNumber = params[1];
					plateType = params[2];
					engineNo = params[3];
					// Resetting to 3 before the query lets a new search start a full polling cycle
					// even after an earlier one ended part way.
					queryRetries = 3;
					queryCarInfo();
				}
			}
		});
		phonePage = new XiuGaiChe_2(this).setListener(new YuyueShenChe_1.SubmitListener() {

			@Override
			public void submit(String... params) {
				phoneNo = params[0];
				idCardNo = params[1];
				updateRetries = 3;
				sendUpdatePhoneOne();
			}
		});
		pageViews.add(carPage);
		pageViews.add(phonePage);
		// Each page is a view built once here; createPage hands back the same view and destroyPage
		// does nothing, so the page state survives switching pages.
		pager.setAdapter(new PagerListAdapter(this, pageViews) {
			@Override
			public void destroyPage(View container, int position, Object object) {
				removePage(container, position, (View) object);
			}

			@Override
			public View createPage(View container, int position, Object object) {
				return pageOf(container, position, (View) object);
			}

			public View pageOf(View container, int position, View view) {
				return view;
			}

			public void removePage(View container, int position, View view) {
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					headTitleView.setText("查询车辆绑定手机号");
				} else {
					headTitleView.setText("修改车辆绑定手机号");
				}
			}
		});
		headTitleView.setText("查询车辆绑定手机号");
	}

	/**
	 * First step of the change: sends 1066 with the stored plate data, ID number and new phone
	 * number, and only a zero result starts the 1067 polling.
	 */
	private void sendUpdatePhoneOne() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("提示");
		progressDialog.setMessage("请稍等...");
		progressDialog.show();
		handleResponse(new ResponseCallback() {
			@Override
			public String getTag() {
				return XiuGaiCheUI.this.getClass().getSimpleName();
			}

			@Override
			public JSONObject createRequest() {
				try {
					RequestParams params = new RequestParams();
					params.put("optype", 1066);
					params.put("taskid", "update_phone_one");
					// The plate is sent as head and number joined, for example head "A" with
					// number "12345" gives "A12345".
					params.put("hphm", plateHead + plateNumber);
					params.put("hpzl", plateType);
					params.put("fdjh", engineNo);
					params.put("sfzmhm", idCardNo);
					params.put("jszh", "");
					params.put("dabh", "");
					params.put("xm", "");
					params.put("sjhm", phoneNo);
					params.put("mode", 1);
					return params;
				} catch (Exception ex) {
					return null;
				}
			}

			@Override
			public int getOpType() {
				return 1066;
			}

			@Override
			public void onResponse(JSONObject json) {
				GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "<><><<>><><><>---" + "1066" + "---" + json + "   this json "
						+ createRequest());
				// A zero result queues the first poll at once; the progress dialog stays open
				// until a 1067 response or a failure closes it.
				if (json != null && json.optInt("result") == 0) {
					messageHandler.sendEmptyMessage(updateMessageWhat);
				} else {
					progressDialog.dismiss();
					Toast.makeText(XiuGaiCheUI.this,
							json != null && !TextUtils.isEmpty(json.optString("msg")) ? json.optString("msg") : "提交失败",
									Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Polled step of the change, resent by the handler every 5 s; it carries the same fields as
	 * 1066 under a different operation type.
	 */
	private void sendUpdatePhoneTwo() {
		handleResponse(new ResponseCallback() {
			@Override
			public String getTag() {
				return XiuGaiCheUI.this.getClass().getSimpleName();
			}

			@Override
			public JSONObject createRequest() {
				try {
					RequestParams params = new RequestParams();
					params.put("optype", 1067);
					params.put("taskid", "update_phone_two");
					params.put("hphm", plateHead + plateNumber);
					params.put("hpzl", plateType);
					params.put("fdjh", engineNo);
					params.put("sfzmhm", idCardNo);
					params.put("jszh", "");
					params.put("dabh", "");
					params.put("xm", "");
					params.put("sjhm", phoneNo);
					params.put("mode", 1);
					return params;
				} catch (Exception ex) {
					return null;
				}
			}

			@Override
			public int getOpType() {
				return 1067;
			}

			@Override
			public void onResponse(JSONObject json) {
				// A counter of 3 means the loop was already ended by a final result and reset, so
				// late responses are ignored.
				if (updateRetries == 3)
					return;
				GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "<><><<>><><><>---" + "1067" + "---" + json + "   this json "
						+ createRequest());
				if (json != null) {
					String def = "修改失败,请稍候重试";
					// -99 is treated as not ready yet: while attempts remain the next poll is
					// awaited, and on the last attempt (counter 0) the dialog closes with the
					// query-failure message.
					if (json.optInt("result") == -99) {
						if (updateRetries > 0) {
							return;
						} else {
							progressDialog.dismiss();
							showToast(getMessageOrDefault("查询失败,请稍候重试"));
						}
					} else {
						// Any other result is final, so pending polls are cancelled and the
						// counter reset before the outcome is shown.
						messageHandler.removeMessages(updateMessageWhat);
						progressDialog.dismiss();
						updateRetries = 3;
						// On success the dialog cannot be cancelled and its button closes the
						// screen, so the user must acknowledge before leaving.
						if (json.optInt("result") == 0) {
							AlertDialog.Builder builder = new AlertDialog.Builder(XiuGaiCheUI.this);
							builder.setTitle("提示");
							builder.setMessage("该车辆绑定的手机号码已修改成功，预计一分钟后生效，请一分钟后再查询您的手机号是否更换成功");
							builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									finish();
								}
							});
							AlertDialog create = builder.create();
							create.setCanceledOnTouchOutside(false);
							create.setCancelable(false);
							create.show();
						} else {
							// The server's msg is shown when present, otherwise the fixed
							// change-failure text.
							String msg = !TextUtils.isEmpty(json.optString("msg")) ? json.optString("msg") : def;
							AlertDialog.Builder builder = new AlertDialog.Builder(XiuGaiCheUI.this);
							builder.setTitle("提示");
							builder.setMessage(msg);
							builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							AlertDialog create = builder.create();
							create.setCanceledOnTouchOutside(false);
							create.setCancelable(false);
							create.show();
						}
					}
				} else {
					// A null response ends the loop at once instead of waiting for further polls.
					progressDialog.dismiss();
					updateRetries = 3;
					messageHandler.removeMessages(updateMessageWhat);
					String def = "修改失败,请稍候重试";
					showToast(getMessageOrDefault(def));
				}
			}
		});
	}

	/**
	 * Starts a phone-number query: sends 1010 with the plate and engine data, and only a zero
	 * result starts polling 1011 for the number.
	 */
	private void queryCarInfo() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("提示");
		progressDialog.setMessage("请稍等...");
		progressDialog.show();
		handleResponse(new ResponseCallback() {
			@Override
			public String getTag() {
				return XiuGaiCheUI.this.getClass().getSimpleName();
			}

			@Override
			public JSONObject createRequest() {
				try {
					RequestParams params = new RequestParams();
					params.put("optype", 1010);
					params.put("taskid", "jdcxx");
					params.put("hphm", plateHead + plateNumber);
					params.put("hpzl", plateType);
					params.put("fdjh", engineNo);
					return params;
				} catch (Exception ex) {
					return null;
				}
			}

			@Override
			public int getOpType() {
				return 1010;
			}

			@Override
			public void onResponse(JSONObject json) {
				GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "<><><<>><><><>---" + "1010" + "---" + json + "   this json "
						+ createRequest());
				if (json != null && json.optInt("result") == 0) {
					messageHandler.sendEmptyMessage(queryMessageWhat);
				} else {
					progressDialog.dismiss();
					Toast.makeText(XiuGaiCheUI.this,
							json != null && !TextUtils.isEmpty(json.optString("msg")) ? json.optString("msg") : "查询失败",
									Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Polled request for the bound phone number, resent by the handler every 5 s while the counter
	 * allows.
	 */
	private void queryPhoneNumber() {
		handleResponse(new ResponseCallback() {
			@Override
			public String getTag() {
				return XiuGaiCheUI.this.getClass().getSimpleName();
			}

			@Override
			public JSONObject createRequest() {
				try {
					RequestParams params = new RequestParams();
					params.put("optype", 1011);
					params.put("taskid", "jdcxx");
					params.put("hphm", plateHead + plateNumber);
					params.put("hpzl", plateType);
					params.put("fdjh", engineNo);
					return params;
				} catch (Exception ex) {
					return null;
				}
			}

			@Override
			public int getOpType() {
				return 1011;
			}

			@Override
			public void onResponse(JSONObject json) {
				// A counter of 3 means the loop already ended and was reset, so this response is
				// ignored.
				if (queryRetries == 3)
					return;
				GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "<><><<>><><><>---" + "1011" + "---" + json + "   this json "
						+ createRequest());
				if (json != null) {
					String def = "查询失败,请稍候重试";
					// -99 means the answer is not ready; the loop waits for the next poll until
					// the counter reaches 0, which is the last attempt and ends with the failure
					// message.
					if (json.optInt("result") == -99) {
						if (queryRetries > 0) {
							return;
						} else {
							progressDialog.dismiss();
							showToast(getMessageOrDefault(def));
						}
					} else {
						messageHandler.removeMessages(queryMessageWhat);
						progressDialog.dismiss();
						queryRetries = 3;
						// The number is read from the first element of the data array's sjhm
						// field; a zero result with a missing array or first element falls to the
						// message branch.
						if (json.optInt("result") == 0 && json.optJSONArray("data") != null
								&& json.optJSONArray("data").optJSONObject(0) != null) {
							String phoneNumber = json.optJSONArray("data").optJSONObject(0).optString("sjhm");
							carPage.setShoujiHao(phoneNumber);
						} else {
							String msg = !TextUtils.isEmpty(json.optString("msg")) ? json.optString("msg") : def;
							Toast.makeText(XiuGaiCheUI.this, msg, Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					progressDialog.dismiss();
					queryRetries = 3;
					messageHandler.removeMessages(queryMessageWhat);
					String def = "查询失败,请稍候重试";
					showToast(getMessageOrDefault(def));
				}
			}
		});
	}

	@Override
	public void initDataHook() {
		// Closes any open progress dialog when this hook runs, so a pending wait indicator is not
		// left on screen.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onDataChanged() {
		// Takes the manager's current list so later dialogs and deletions use fresh data; passing
		// false leaves the input fields as they are.
		carInfos = AppDataManager.getInstance().getCarInfos();
		fillFirstCarInfo(false);
	}
}
