/*
 * Runs a four-page booking flow inside one activity: driver details, a department list, the
 * windows of one department, and a result page. The pages sit in a pager that this class moves
 * with setCurrentItem. Each page reports user actions through OnSubmitListener callbacks wired in
 * initPages. Each callback sends one request through handleResponse and moves the pager when the
 * reply's result code is accepted. The first request's reply stores serverVerifyCode, which the
 * booking request later sends, so checkWindowInfo must succeed before submitAppointment. Paging
 * state for the two lists lives in secondPageIndex and thirdPageIndex.
 */
package cn.org.lorlario.lorlario;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.org.lorlario.lorlario.adapter.PagerListAdapter;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.model.ChuFaWindow;
import cn.org.lorlario.lorlario.model.DaDuiModel;
import cn.org.lorlario.lorlario.utils.GZJJLog;
import cn.org.lorlario.lorlario.view.ControlScrollViewPager;
import cn.org.lorlario.lorlario.view.PrivacyDialog;
import cn.org.lorlario.lorlario.view.YuYueChuFaView_1;
import cn.org.lorlario.lorlario.view.YuYueChuFaView_1.OnSubmitListener;
import cn.org.lorlario.lorlario.view.YuYueChuFaView_2;
import cn.org.lorlario.lorlario.view.YuYueChuFaView_3;
import cn.org.lorlario.lorlario.view.YuYueChuFaView_5;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 预约处罚窗口的入口
 */
public class YuYueChuFaUI extends BaseActivity {
	private ControlScrollViewPager pager;// 用于切换预约处罚窗口的对应页面

	private List<View> pageViews = new ArrayList<View>(); // 切换页面的视图

	private YuYueChuFaView_1 firstPage; // 驾驶人信息填写页面
	private YuYueChuFaView_2 secondPage; // 部门列表页面
	private YuYueChuFaView_3 thirdPage; // 可预约的页面
	private YuYueChuFaView_5 resultPage; // 预约结果页面

	/** 分页加载的页码，默认加载第一页 */
	private int secondPageIndex = 1;
	/**
	 * Both indexes hold the next page to request. They are reset to 1 when a list is reloaded and
	 * raised by one only when a reply brings items. For example, a reply of 10 items at index 1
	 * clears the list, appends the items and makes the next load-more send start=2.
	 */
	private int thirdPageIndex = 1;

	private PrivacyDialog verifyDialog; // 用于填充手机验证码

	/**
	 * Set from fwqjym by checkWindowInfo on result 0 or -139 and sent unchanged by
	 * submitAppointment; it is null until then.
	 */
	private String serverVerifyCode; // 服务器返回的校验码。用于填入参数中传递

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yuyue_chufa_chuangkou_ui);
		bindHeadViews();
		headTitleView.setText("处罚窗口预约");
		leftTopButton.setVisibility(View.VISIBLE);
		leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
		leftTopButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				handleBack();
			}
		});

		// All page changes in this class go through setCurrentItem in handleBack and the response
		// handlers; setScrollable(false) is applied to the pager before any of them.
		pager = (ControlScrollViewPager) findViewById(R.id.xiugai_lianxi_hao);
		pager.setScrollable(false);

		// initPages must run before setAdapter so pageViews already holds the four views when the
		// adapter receives the list.
		initPages();
		pager.setAdapter(new PagerListAdapter(YuYueChuFaUI.this, pageViews) {
			// The views are built once and kept in pageViews, so createPage returns the stored
			// view and destroyPage leaves it in place.
			@Override
			public void destroyPage(View container, int position, Object item) {
			}

			@Override
			public View createPage(View container, int position, Object item) {
				return (View) item;
			}
		});

	}

	/**
	 * 处理返回操作：第2、3页返回上一页，第1页提示是否退出，其余页面直接关闭
	 */
	private boolean handleBack() {
		// Pages are indexed 0 to 3. Index 1 or 2 steps back one page and returns false. Index 0
		// asks before finishing, and index 3 finishes at once; both return true.
		if (pager.getCurrentItem() > 0 && pager.getCurrentItem() < 3) {
			// 当前处于第2 3页。点击返回按钮是要返回到上一页，而不是回到第一页
			pager.setCurrentItem(pager.getCurrentItem() - 1);

			return false;
		} else if (pager.getCurrentItem() == 0) {
			// 点击返回按钮提示是否要退出该界面
			AlertDialog.Builder builder = new AlertDialog.Builder(YuYueChuFaUI.this);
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
			// The activity finishes only from the positive button; the negative one leaves the
			// user on the first page.
			builder.create().show();
		} else {
			finish();
		}

		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes to handleBack, so it behaves like the top-left button, and
		// handleBack's boolean becomes this method's return value.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return handleBack();
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void initPages() {
		firstPage = new YuYueChuFaView_1(this);
		secondPage = new YuYueChuFaView_2(this);
		thirdPage = new YuYueChuFaView_3(this);

		resultPage = new YuYueChuFaView_5(this);
		// The first page passes four strings in the order jszh, dabh, xm, jszgsd, matching both
		// checkWindowInfo's parameters and the getData() indexes 0 to 3 read when booking.
		firstPage.setListenerBack(new OnSubmitListener() {

			@Override
			public void onSubmit(String... args) {
				// 驾驶人信息由服务器校验，校验成功后页面进行跳转
				checkWindowInfo(args[0], args[1], args[2], args[3]);
			}
		});
		// Of the four department-list callbacks, the first and third reset secondPageIndex to 1 so
		// the reply replaces the list. The fourth keeps the index so the next page is appended.
		// The second opens page index 2 for one department.
		secondPage.setListenerBack(new OnSubmitListener() { // 加载某个部门的数据
			@Override
			public void onSubmit(String... args) {
				secondPageIndex = 1;
				loadWindowList(args[0]);
			}
		}, new OnSubmitListener() { // 进入某个部门的处罚窗口页面

			@Override
			public void onSubmit(String... args) {
				// Opening a department clears the old window list and stores the department code
				// first, because refresh and load-more on the third page reread it through
				// getCurrentBuMen.
				pager.setCurrentItem(2);
				thirdPage.clearData();
				thirdPage.setCurrentBuMen(args[0]);
				thirdPageIndex = 1;
				loadChuFaWindows(args[0]);
			}
		}, new OnSubmitListener() { // 刷新部门列表
			@Override
			public void onSubmit(String... args) {
				secondPageIndex = 1;
				loadWindowList(args[0]);
			}
		}, new OnSubmitListener() { // 加载更多部门
			@Override
			public void onSubmit(String... args) {
				loadWindowList(args[0]);

			}
		});
		thirdPage.setListenerBack(new OnSubmitListener() { // 提交预约
			@Override
			public void onSubmit(String... args) {
				// Booking combines five values from the window page with the driver details still
				// held by the first page, read again through getData() at submit time.
				submitAppointment(args[0], args[1], args[2], args[3], args[4], firstPage.getData()[0], firstPage.getData()[1], firstPage.getData()[2],
						firstPage.getData()[3]);
			}
		}, new OnSubmitListener() { // 刷新处罚窗口列表
			@Override
			public void onSubmit(String... args) {
				thirdPageIndex = 1;
				loadChuFaWindows(thirdPage.getCurrentBuMen());
			}
		}, new OnSubmitListener() { // 加载更多处罚窗口
			@Override
			public void onSubmit(String... args) {

				loadChuFaWindows(thirdPage.getCurrentBuMen());

			}
		});
		// Cancelling uses the appointment id that the result page passes back.
		resultPage.setListenerBack(new OnSubmitListener() { // 取消预约
			@Override
			public void onSubmit(String... args) {
				cancelAppointment(args[0]);
			}
		});
		// The add order fixes the indexes 0 to 3 that handleBack and every setCurrentItem call
		// rely on.
		pageViews.add(firstPage);
		pageViews.add(secondPage);
		pageViews.add(thirdPage);
		pageViews.add(resultPage);

	}

	/**
	 * 显示验证码的输入框
	 */
	private void showVerifyDialog(final String licenseCode) {
		// A new dialog view is inflated on each call and stored in verifyDialog, which the reply
		// handler in submitVerifyCode later dismisses.
		View view = inflater.inflate(R.layout.zizhuchufa_input_layout, null);
		final EditText inputEdit = (EditText) view.findViewById(R.id.chayan_dialog_tijiao);
		TextView showmsg = (TextView) view.findViewById(R.id.chayan_dialog_tijiao_show);
		Button cancelButton = (Button) view.findViewById(R.id.chayan_dialog_check);
		Button forceSubmit = (Button) view.findViewById(R.id.chayan_dialog_check_allqiangzhi);
		Button submitButton = (Button) view.findViewById(R.id.chayan_dialog_check_resend_yzm);
		verifyDialog = new PrivacyDialog(this, view);

		showmsg.setText("请将您收到的验证码输入并点击确定验证。");
		// Only two buttons are used here; the third is blanked and hidden.
		forceSubmit.setText("");
		forceSubmit.setVisibility(View.GONE);
		cancelButton.setText("取消");
		submitButton.setText("确定");
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				verifyDialog.dismiss();
			}
		});
		submitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty code is rejected with a toast and no request is sent.
				if (TextUtils.isEmpty(inputEdit.getText())) {
					showToast("请输入验证码");
					return;
				}
				submitVerifyCode(licenseCode, inputEdit.getText().toString());
			}
		});

		// The dialog cannot be cancelled by back or an outside touch, so it closes only through
		// the cancel button or a reply to submitVerifyCode.
		verifyDialog.setCancelable(false);
		verifyDialog.setCanceledOnTouchOutside(false);
		verifyDialog.show();

	}

	/**
	 * 提交验证码
	 * 
	 * @param verifyCode
	 */
	private void submitVerifyCode(final String licenseNum, final String verifyCode) {
		showLoading();
		handleResponse(new ResponseCallback() {
			@Override
			public String getTag() {
				return YuYueChuFaUI.this.getClass().getSimpleName();
			}

			@Override
			public JSONObject createRequest() {
				try {
					RequestParams params = new RequestParams();
					// op_type and getOpType share the same value in each request (1097 to
					// 1103).
					params.put("op_type", 1098);
					params.put("jszh", licenseNum);
					params.put("yzm", verifyCode);
					params.put("targetOptype", 1098);
					params.put("taskid", "check_window_info");
					return params;
				} catch (Exception e) {

				}
				return null;
			}

			@Override
			public void onResponse(JSONObject json) {
				GZJJLog.log(GZJJLog.LOGINFO.D, "zj", "send _answoer _ json " + json + "   send json : " + createRequest());
				hideLoading();
				String message = getResultMessage(json, "验证失败，请稍后再试");
				if (!TextUtils.isEmpty(message)) {
					showToast(message);
				}
				// Result 0 closes the dialog and moves to the department list. Result -50 leaves
				// the dialog open for another attempt. Results -136 and -137 close it but stay on
				// the first page. Any other code changes nothing beyond the toast.
				if (json != null && json.optInt("result") == 0) {
					// 验证通过，进入下一页
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							verifyDialog.dismiss();
							pager.setCurrentItem(1);
						}
					});

				} else if (json != null && json.optInt("result") == -50) {
					// 保留输入框

				} else if (json != null && json.optInt("result") == -136) {
					verifyDialog.dismiss();
				} else if (json != null && json.optInt("result") == -137) {
					verifyDialog.dismiss();
				}
			}

			@Override
			public int getOpType() {
				return 1098;
			}
		});
	}

	@Override
	public void initDataHook() {

	}

	/**
	 * 验证驾驶人的基本信息
	 * 
	 * @param jszh
	 * @param dabh
	 * @param xm
	 * @param jszgsd
	 */
	private void checkWindowInfo(final String jszh, final String dabh, final String xm, final String jszgsd) {
		showLoading();
		handleResponse(new ResponseCallback() {
			@Override
			public String getTag() {
				return YuYueChuFaUI.this.getClass().getSimpleName();
			}

			@Override
			public JSONObject createRequest() {
				try {
					RequestParams params = new RequestParams();
					params.put("op_type", 1097);
					// The phone field is sent empty, and targetOptype carries 1098, the op_type
					// that submitVerifyCode sends next.
					params.put("phone", "");
					params.put("targetOptype", 1098);
					params.put("dabh", dabh);
					params.put("xm", xm);
					params.put("jszh", jszh);
					params.put("yylx", "预约处罚");
					params.put("jszgsd", jszgsd);
					params.put("taskid", "check_window_info");
					return params;
				} catch (Exception e) {

				}
				return null;
			}

			@Override
			public void onResponse(JSONObject json) {
				GZJJLog.log(GZJJLog.LOGINFO.D, "zj", "send _answoer _ json " + json + "   send json : " + createRequest());
				hideLoading();
				// The reply is dropped once the pager has left the first page, so a late reply
				// cannot reopen the dialog or move the pager again.
				if (pager.getCurrentItem() != 0) {
					return;
				}
				String message = getResultMessage(json, "信息验证失败");
				if (!TextUtils.isEmpty(message)) {
					showToast(message);
				}
				// Result 0 stores fwqjym and asks for a verification code. Result -139 stores it
				// and goes straight to the department list. Any other result keeps the first page.
				if (json != null && json.optInt("result") == 0) {
					// 需要输入验证码进行校验
					serverVerifyCode = json.optString("fwqjym");// 服务器关联需要的参数
					showVerifyDialog(jszh);
				} else if (json != null && json.optInt("result") == -139) {// 无需验证码，直接进入下一页
					serverVerifyCode = json.optString("fwqjym");// 服务器关联需要的参数
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pager.setCurrentItem(1);
						}
					});
				}
			}

			@Override
			public int getOpType() {
				return 1097;
			}
		});
	}

	/**
	 * 加载部门列表
	 */
	private void loadWindowList(final String bmod) {
		showLoading();
		handleResponse(new ResponseCallback() {
			@Override
			public String getTag() {
				return YuYueChuFaUI.this.getClass().getSimpleName();
			}

			@Override
			public JSONObject createRequest() {
				try {
					RequestParams params = new RequestParams();
					params.put("op_type", 1099);
					// glbm carries the department code passed by the second page's callbacks, and
					// start carries the current secondPageIndex.
					params.put("glbm", bmod);
					params.put("yylx", "预约处罚");
					params.put("pageSize", 10);
					params.put("start", secondPageIndex);
					params.put("taskid", "check_window_info");
					return params;
				} catch (Exception e) {

				}
				return null;
			}

			@Override
			public void onResponse(JSONObject json) {
				GZJJLog.log(GZJJLog.LOGINFO.D, "zj", "send _answoer _ json " + json + "   send json : " + createRequest());
				hideLoading();
				showToast(getMessageOrDefault("获取失败，请稍后再试"));
				secondPage.onRefreshComplete();
				// Both 0 and -138 are accepted as list replies here; other results only end the
				// refresh.
				if (json != null && (json.optInt("result") == 0 || json.optInt("result") == -138)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// 分页加载，有数据时页码加一
							List<DaDuiModel> data = DaDuiModel.jsonToModel(json);
							// Clearing only while the index is still 1 makes a reload replace the
							// list, while load-more appends to it.
							if (secondPageIndex == 1) {
								secondPage.clearData();
							}
							// An empty page leaves the index unchanged, so the next load-more
							// repeats the same start value.
							if (data.size() > 0) {
								secondPageIndex++;
							}
							secondPage.setData(data);
						}
					});
				}
			}

			@Override
			public int getOpType() {
				return 1099;
			}
		});
	}

	/**
	 * 加载某个部门下的处罚窗口
	 */
	private void loadChuFaWindows(final String bmod) {
		showLoading();
		handleResponse(new ResponseCallback() {
			@Override
			public String getTag() {
				return YuYueChuFaUI.this.getClass().getSimpleName();
			}

			@Override
			public JSONObject createRequest() {
				try {
					RequestParams params = new RequestParams();
					params.put("op_type", 1100);
					params.put("glbm", bmod);
					params.put("yylx", "预约处罚");
					params.put("start", thirdPageIndex);
					params.put("pageSize", 10);
					params.put("taskid", "check_window_info");
					return params;
				} catch (Exception e) {

				}
				return null;
			}

			@Override
			public void onResponse(JSONObject json) {
				GZJJLog.log(GZJJLog.LOGINFO.D, "zj", "send _answoer _ json " + json + "   send json : " + createRequest());
				hideLoading();
				String message = getResultMessage(json, "获取失败，请稍后再试");
				if (!TextUtils.isEmpty(message)) {
					showToast(message);
				}
				// finishRefresh runs on every reply, success or not, so the third page's refresh
				// state ends even when loading fails.
				thirdPage.finishRefresh();
				// Unlike the department list, only result 0 is accepted for windows.
				if (json != null && json.optInt("result") == 0) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// 分页加载，有数据时页码加一
							List<ChuFaWindow> data = ChuFaWindow.jsonToModel(json);
							if (thirdPageIndex == 1) {
								thirdPage.clearData();
							}
							if (data.size() > 0) {
								thirdPageIndex++;
							}
							thirdPage.setData(data);
						}
					});
				}
			}

			@Override
			public int getOpType() {
				return 1100;
			}
		});
	}

	/**
	 * 提交预约信息
	 * 
	 * @param ckid
	 * @param yyrq
	 * @param yysj
	 * @param sqx
	 * @param dz
	 * @param jszh
	 * @param dabh
	 * @param xm
	 * @param jszgsd
	 */
	private void submitAppointment(final String ckid, final String yyrq, final String yysj, final String sqx, final String dz, final String jszh,
			final String dabh, final String xm, final String jszgsd) {
		showLoading();
		handleResponse(new ResponseCallback() {
			@Override
			public String getTag() {
				return YuYueChuFaUI.this.getClass().getSimpleName();
			}

			@Override
			public JSONObject createRequest() {
				try {
					RequestParams params = new RequestParams();
					params.put("op_type", 1101);
					params.put("ckid", ckid);
					params.put("yyrq", yyrq);
					params.put("yylx", "预约处罚");
					params.put("yysj", yysj);
					params.put("dabh", dabh);
					params.put("xm", xm);
					params.put("jszh", jszh);
					params.put("jszgsd", jszgsd);
					// This value comes from the earlier checkWindowInfo reply; it is the only
					// state this request takes from outside its parameters.
					params.put("fwqjym", serverVerifyCode);// 填充校验码
					params.put("taskid", "submit_yuyue_window");
					return params;
				} catch (Exception e) {

				}
				return null;
			}

			@Override
			public void onResponse(JSONObject json) {
				GZJJLog.log(GZJJLog.LOGINFO.D, "zj", "send _answoer _ json " + json + "   send json : " + createRequest());
				hideLoading();
				String message = getResultMessage(json, "获取失败，请稍后再试");
				if (!TextUtils.isEmpty(message)) {
					showToast(message);
				}
				// On success, status, yyid and dqxh from the reply are combined with the submitted
				// details on the result page. The pager then jumps to index 3, where back finishes
				// the activity.
				if (json != null && json.optInt("result") == 0) {
					resultPage.setShowText(json.optInt("status"), json.optString("yyid"), jszh, dabh, xm, yyrq, yysj,
							sqx, dz, json.optString("dqxh"));
					pager.setCurrentItem(3);
				}
			}

			@Override
			public int getOpType() {
				return 1101;
			}
		});
	}

	/**
	 * 取消预约
	 * 
	 * @param yyid
	 */
	private void cancelAppointment(final String yyid) {
		showLoading();
		handleResponse(new ResponseCallback() {
			@Override
			public String getTag() {
				return YuYueChuFaUI.this.getClass().getSimpleName();
			}

			@Override
			public JSONObject createRequest() {
				try {
					RequestParams params = new RequestParams();
					// The phone field is sent empty, as in checkWindowInfo; the appointment is
					// identified by yyid alone.
					params.put("op_type", 1103);
					params.put("phone", "");
					params.put("yyid", yyid);
					params.put("taskid", "check_window_info");
					return params;
				} catch (Exception e) {

				}
				return null;
			}

			@Override
			public void onResponse(JSONObject json) {
				GZJJLog.log(GZJJLog.LOGINFO.D, "zj", "send _answoer _ json " + json + "   send json : " + createRequest());
				hideLoading();
				String message = getResultMessage(json, "取消预约失败");
				if (!TextUtils.isEmpty(message)) {
					showToast(message);
				}
				// A successful cancel closes the whole activity; on failure the result page stays
				// open after the toast.
				if (json != null && json.optInt("result") == 0) {
					finish();
				}
			}

			@Override
			public int getOpType() {
				return 1103;
			}
		});
	}

}
