/*
 * Shows the outcome of a self-selected plate application, identified by a serial number passed in
 * through start. onCreate reads the serial, then initContent displays it and calls querySerial,
 * which submits op 1084. Only when that returns result 0 does pollHandler begin polling op 1085
 * through pollResult, five seconds apart. A poll reply of -99 means the result is not ready yet;
 * any other reply stops polling and either fills the detail views or shows a message and closes
 * the screen. onDestroy clears pending poll messages so that none fire after the screen is gone.
 */
package cn.org.lorlario.lorlario;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.utils.GZJJLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChaXunXuanHaoUI extends BaseActivity {
	private TextView ownerView, plateTypeView, serialView, remarkView, selectedPlateView, applyDateView;
	private TextView resultPromptView;
	private String serialNumber;
	private final int pollMessageWhat = 10001;
	/**
	 * Polls remaining. Each poll message decrements this count first and polls only while it is
	 * still 0 or more.
	 */
	private int pollRetries = 3;
	/**
	 * Starting from 3, the first three messages leave 2, 1 and 0 and send a poll each time, about
	 * five seconds apart. The fourth message leaves -1 and neither polls nor reposts, so at most
	 * three polls are sent.
	 */
	private Handler pollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == pollMessageWhat) {
				pollRetries = pollRetries - 1;
				if (pollRetries >= 0) {
					pollResult();
					pollHandler.sendEmptyMessageDelayed(pollMessageWhat, 5000);
				}
			}
		}
	};

	/**
	 * The serial travels under the "tiaoxingma" extra, which onCreate reads.
	 */
	public static void start(Activity context, String tiaoxingma,int type) {
		Intent intent = new Intent(context, ChaXunXuanHaoUI.class);
		intent.putExtra("tiaoxingma", tiaoxingma);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chaxun_xuanhao_ui);
		serialNumber = getIntent().getStringExtra("tiaoxingma");
		bindHeadViews();
		initTitle();
		findViews();
		initContent();
	}

	protected void initTitle() {
		headTitleView.setText("自主选号查询");
		leftTopButton.setVisibility(View.VISIBLE);
		leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
		leftTopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChaXunXuanHaoUI.this.finish();
			}
		});
	}

	private void findViews() {
		resultPromptView = (TextView) findViewById(R.id.shifou_sucess_prompt);
		plateTypeView = (TextView) findViewById(R.id.cheliangshibiedaihao);
		ownerView = (TextView) findViewById(R.id.suoyouren);
		serialView = (TextView) findViewById(R.id.liushuihao);
		remarkView = (TextView) findViewById(R.id.beizhu);
		selectedPlateView = (TextView) findViewById(R.id.suoxuanchepai);
		applyDateView = (TextView) findViewById(R.id.shenqingriqi);
	}

	private void initContent() {
		serialView.setText("流水号：" + serialNumber);
		resultPromptView.setText("");
		querySerial();
	}

	private void querySerial() {
		showProgressDialog("查询中,请稍候...");
		handleResponse(new ResponseCallback() {
			@Override
			public JSONObject createRequest() {
				try {
					RequestParams request = new RequestParams();
					request.put("optype", 1084);
					request.put("task_id", "check_liushuihao_nei");
					request.put("lsh", serialNumber);
					request.put("type", 1);
					return request;
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			public int getOpType() {
				return 1084;
			}

			@Override
			public String getTag() {
				return ChaXunXuanHaoUI.this.getClass().getSimpleName();
			}

			@Override
			public void onResponse(JSONObject originalRequest) {
				GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "zizhuxuanhao json is 1084 " + originalRequest);
				// On failure the dialog is closed here. On success it stays open through polling
				// and is closed later by pollResult.
				if (originalRequest == null||originalRequest.optInt("result")!=0) {
					hideProgressDialog();
					showToast(originalRequest == null || TextUtils.isEmpty(originalRequest.optString("msg")) ? "查询失败"
							: originalRequest.optString("msg"));
				} else {					
					pollHandler.sendEmptyMessage(pollMessageWhat);
				}
			}
		});
	}

	private void pollResult() {
		handleResponse(new ResponseCallback() {
			@Override
			public String getTag() {
				return ChaXunXuanHaoUI.this.getClass().getSimpleName();
			}

			@Override
			public JSONObject createRequest() {
				try {
					RequestParams request = new RequestParams();
					request.put("optype", 1085);
					request.put("lsh", serialNumber);
					request.put("taskid", "get_jazh_address_wai");
					request.put("type", 1);
					return request;
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			public void onResponse(JSONObject originalRequest) {
				GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "this json is 1085 " + originalRequest + "   send json " + createRequest());
				String defaultStr = "查询失败,请稍候重试";
				// A null reply ends polling at once.
				if (originalRequest == null) {
					hideProgressDialog();
					pollHandler.removeMessages(pollMessageWhat);
					showToast(getMessageOrDefault("查询失败,请稍候重试"));
				} else if (originalRequest.optInt("result") == -99) {
					// result not ready yet: keep polling while retries remain
					if (pollRetries > 0) {
						// pollRetries is read when the reply arrives. A value above 0 means
						// another poll message is still pending, so the dialog stays up and no
						// message is shown.
						return;
					} else {
						// With no retries left, the -99 reply is treated as final, so the dialog
						// is closed and a failure message is shown.
						hideProgressDialog();
						showToast(getMessageOrDefault("查询失败,请稍候重试。"));
						return;
					}
				} else {
					// Any other result ends polling, whether or not usable data came back.
					pollHandler.removeMessages(pollMessageWhat);
					if (originalRequest.optInt("result") == 0 && originalRequest.optJSONArray("data") != null
							&& originalRequest.optJSONArray("data").optJSONObject(0) != null) {
						hideProgressDialog();
						JSONArray json = originalRequest.optJSONArray("data");
						JSONObject js = json.optJSONObject(0);
						String cheliangshibiedaihao = js.optString("clsbdh", "");
						selectedPlateView.setText("已选车牌：" + js.optString("xzhp", ""));
						// A clzt value of 2 shows the success prompt; every other value shows the
						// failure prompt that points to the remark.
						if (js.optInt("clzt") == 2) {
							resultPromptView.setText("恭喜您！\n请您尽快按车管部门指示，及时办结业务。");
						} else {
							resultPromptView.setText("对不起！\n您通过摇一摇选择的号牌未成功办理，原因见备注。");
						}
						// mask the last six characters of the vehicle identification code
						if (!TextUtils.isEmpty(cheliangshibiedaihao) && cheliangshibiedaihao.length() > 6) {
							// For example, a 17-character code keeps its first 11 characters
							// followed by six asterisks. Codes of six characters or fewer leave
							// this view unchanged.
							plateTypeView.setText("车辆识别代码："
									+ cheliangshibiedaihao.substring(0, (cheliangshibiedaihao.length() - 6)) + "******");
						}
						ownerView.setText("所有人：" + js.optString("syr", ""));
						applyDateView.setText("申请日期：" + js.optString("sqrq", ""));
						remarkView.setText("备注：" + js.optString("bz", ""));
					} else {
						// A non-zero result, or a missing or empty "data", shows the server message or the
						// default text and closes this screen.
						showToast(originalRequest == null || TextUtils.isEmpty(originalRequest.optString("msg")) ? defaultStr
								: originalRequest.optString("msg"));
						ChaXunXuanHaoUI.this.finish();
					}
				}
			}

			@Override
			public int getOpType() {
				return 1085;
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Removing queued messages ensures that no pending poll fires after the activity is
		// destroyed.
		pollHandler.removeMessages(pollMessageWhat);
		super.onDestroy();
	}

	@Override
	public void initDataHook() {
	}

}
