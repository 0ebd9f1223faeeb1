/*
 * Validates an 18-character licence number, then runs a two-step lookup. Request type 1003 submits
 * the number, and on result "0" type 1004 fetches accumulated points, status, validity and review
 * date. Both steps share requestHelper, and its listener is swapped before each request so replies
 * reach submitCallback first and pointsCallback second. A "-99" reply from the points step
 * schedules delayed re-polls, which share retryCount and maxRetries. The progress dialog is shown
 * when a query starts and dismissed in each ending branch.
 */
package cn.org.lorlario.lorlario;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.http.HttpRequestTask;
import cn.org.lorlario.lorlario.manager.AppDataManager;
import cn.org.lorlario.lorlario.manager.CarCardManager;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.manager.VersionManager;
import cn.org.lorlario.lorlario.model.MyCarAndCard;
import cn.org.lorlario.lorlario.utils.IdCardUtils;

import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class JszActivity extends BaseActivity {
	private EditText licenseInput;
	private TextView resultText;
	private Button queryButton;
	private ProgressDialog progressDialog;
	private Handler handler;
	/**
	 * Counts re-polls of the points request. It is reset to 0 when the submit step succeeds, so
	 * each query gets a fresh budget of maxRetries.
	 */
	private int retryCount = 0;
	private int maxRetries = 3;
	private ResponseCallback submitCallback = new ResponseCallback() {
		@Override
		public void onInfo(String opType, String resultCode, String taskId) {
			if (resultCode.equals("0")) {
				retryCount = 0;
				// Re-reads the trimmed input field instead of using the submitted value, so the
				// points request uses whatever the field holds when this reply arrives.
				queryPoints(licenseInput.getText().toString().trim());
			} else if (resultCode.equals("-1000")) {
				showNetworkError();
				progressDialog.dismiss();
			} else {
				showNoResult();
				progressDialog.dismiss();
			}
		}

		@Override
		public String getTag() {
			return JszActivity.this.getClass().getSimpleName();
		}
	};

	private ResponseCallback pointsCallback = new ResponseCallback() {
		@Override
		public void onLicensePoints(String opType, String resultCode, String points, String taskId,
				String reviewDate, String validUntil, String status) {
			log("1004 retult is " + resultCode + "  leiji " + points + "  shijian : "
					+ reviewDate + "   yxq : " + validUntil);
			if (resultCode.equals("0")) {
				progressDialog.dismiss();
				// The pattern "[0-9]*" also matches an empty string, so empty points still
				// produces the full result text.
				if (Pattern.compile("[0-9]*").matcher(points).matches()) {
					resultText.setText(
							"您的驾驶证：" + licenseInput.getText().toString().trim()
									+ "\n累积记分为： " + points + " 分"
									+ "\n驾驶证状态为：" + status + " \n驾驶证有效期止："
									+ validUntil + "\n驾驶证审验日期：" + reviewDate
									+ "\n备注：持有大型客车、牵引车、城市公交车、中型客车、大型货车驾驶证的驾驶人，"
									+ "应当在每个记分周期结束后三十日内到公安机关交通管理部门接受审验。但在一个"
									+ "记分周期内没有记分记录的，免于本记分周期审验。");
				} else {
					showNoResult();
				}
			} else if (resultCode.equals("-1000")) {
				showNetworkError();
				progressDialog.dismiss();
			} else if (resultCode.equals("-99")) {
				// Example: the first "-99" with retryCount 0 schedules a poll that re-queries and
				// raises the count to 1. After three polls the count is 3, so the next "-99" ends
				// with no result.
				if (retryCount >= maxRetries) {
					showNoResult();
					progressDialog.dismiss();
					return;
				}
				// Result not ready yet: query again after 5 seconds
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Checked again when the runnable runs, because retryCount can change
						// during the 5000 ms delay. removeCallbacks(this) drops any pending copy
						// of this runnable.
						if (retryCount < maxRetries) {
							queryPoints(licenseInput.getText().toString().trim());
							retryCount++;
						} else {
							handler.removeCallbacks(this);
						}
					}
				}, 5000);
			} else {
				// Any code other than "0", "-1000" or "-99" shows a toast and the no-result text.
				showToast(getMessageOrDefault("未知错误"));
				showNoResult();
				progressDialog.dismiss();
			}
		}

		@Override
		public String getTag() {
			return JszActivity.this.getClass().getSimpleName();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jsz);
		bindHeadViews();
		leftTopButton.setVisibility(View.VISIBLE);
		leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
		leftTopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		headTitleView.setText("驾驶证累积记分查询");
		resultText = (TextView) findViewById(R.id.jszljjfText);
		licenseInput = (EditText) findViewById(R.id.jszhText);
		progressDialog = new ProgressDialog(this);
		handler = new Handler();
		requestHelper = new HttpRequestTask();
		queryButton = (Button) findViewById(R.id.button2);
		queryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideKeyboard(JszActivity.this);
				// The input is upper-cased before checking, so the saved and queried value is the
				// upper-case form.
				String license = licenseInput.getText().toString().trim()
						.toUpperCase();
				if (license.length() != 18) {
					Toast.makeText(JszActivity.this, "请输入18位驾驶证号", Toast.LENGTH_SHORT)
							.show();
				} else if (!IdCardUtils.isValidIdCard(license)) {
					Toast.makeText(JszActivity.this, "驾驶证号不正确", Toast.LENGTH_SHORT)
							.show();
				} else {
					// Saved before querying. onCreate reads it back on the next launch to prefill
					// the field.
					AppDataManager.getInstance().saveJszInfo(license);
					startQuery(license);
				}
			}
		});
		AppDataManager.getInstance();
		// Only a saved value of exactly 18 characters is restored into the field.
		String saved = AppDataManager.readJszInfo();
		if (saved != null && saved.length() == 18) {
			licenseInput.setText(saved);
		}
		Bundle b = getIntent().getExtras();
		// With "saomiao" true and a non-empty "jiashizheng" extra, the query starts at once
		// without the length and ID checks that the button applies.
		if (b != null && b.getBoolean("saomiao", false)
				&& !TextUtils.isEmpty(b.getString("jiashizheng"))) {
			startQuery(b.getString("jiashizheng"));
			licenseInput.setText(b.getString("jiashizheng"));
		}
		// Runs last. If its callback delivers a non-empty list, the first card's sfzmhm replaces
		// whatever number the field holds at that moment.
		loadCurrentLicense();
	}

	private void loadCurrentLicense() {
		CarCardManager.getInstance().loadApprovedCards(
				new CarCardManager.CardRequestCallback() {
					@Override
					public void onCards(JSONObject response, List<MyCarAndCard> cards) {
						if (cards != null && cards.size() > 0) {
							MyCarAndCard card = cards.get(0);
							licenseInput.setText(card.sfzmhm);
						}
					}

					@Override
					public boolean wantsCards() {
						return false;
					}
				});
	}

	private void startQuery(String license) {
		progressDialog.setTitle("查询");
		progressDialog.setMessage("正在查询，请稍候....");
		// The dialog is shown before submitting. Each failure path in the requests and callbacks
		// dismisses it.
		progressDialog.show();
		submitQuery(license);
	}

	public void hideKeyboard(Context paramActivity) {
		((InputMethodManager) paramActivity
				.getSystemService("input_method"))
				.hideSoftInputFromWindow(
						licenseInput.getWindowToken(), 0);
	}

	private void submitQuery(String license) {
		try {
			RequestParams params = new RequestParams();
			params.put("optype", 1003);
			params.put("taskid", "setljjf");
			params.put("jszh", license);
			String json = params.toString();
			// The listener is set before queuing so the 1003 reply is routed to submitCallback.
			requestHelper.setListener(submitCallback);
			requestHelper.queuePostWithType(1003, json, "setljjf");
		} catch (Exception e) {
			Toast.makeText(this, "查询错误，请稍候重试", Toast.LENGTH_SHORT).show();
			progressDialog.dismiss();
		}
	}

	private void queryPoints(String license) {
		try {
			RequestParams params = new RequestParams();
			params.put("optype", 1004);
			params.put("ctype", 1);
			params.put("cver", VersionManager.getInstance().getCurrentVersion());
			params.put("taskid", "get_jsz_ljjf");
			params.put("jszh", license);
			String json = params.toString();
			// After this swap, replies on the shared requestHelper go to pointsCallback, including
			// those from re-polls.
			requestHelper.setListener(pointsCallback);
			requestHelper.queuePostWithType(1004, json, "getljjf");
		} catch (Exception e) {
			Toast.makeText(this, "查询错误，请稍候重试", Toast.LENGTH_SHORT).show();
			progressDialog.dismiss();
		}
	}

	private void showNoResult() {
		resultText.setText("没有查询到结果，请核对后重新查询");
	}

	private void showNetworkError() {
		resultText.setText("网络异常");
	}

	@Override
	public boolean onTouchEvent(MotionEvent paramMotionEvent) {
		// A touch that reaches the activity hides the keyboard for the focused view. The return
		// value reports whether the keyboard was hidden.
		return ((InputMethodManager) getSystemService("input_method"))
				.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}

	@Override
	public void initDataHook() {
		// Dismisses the progress dialog only if one exists and is showing.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

}
