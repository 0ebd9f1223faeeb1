/*
 * A non-tax reconciliation screen. It pre-fills a document number from the "wsbh" extra and offers
 * two actions, submitDZ and checkDZ. Each one requires exactly 16 characters, shows loading and
 * hands a ResponseCallback to handleResponse. Both send the same request body: task_id
 * "get_login_verfy", the number under "jdsbh" and op_type 0. They differ only in the fallback
 * message and in which response fields they write to resultText.
 */
package cn.org.lorlario.lorlario;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.RequestParams;

import org.json.JSONObject;

public class FeiShuiDuiZhangUI extends BaseActivity {

	private EditText inputEditText;
	private TextView resultText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jwt_feishui_duizhang_ui);

		String code = getIntent().getStringExtra("wsbh");

		bindHeadViews();

		// The button is made visible again a few lines below, so it ends up shown with a back
		// background.
		leftTopButton.setVisibility(View.INVISIBLE);

		headTitleView.setText("非税对账");
		leftTopButton.setVisibility(View.VISIBLE);
		leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);

		leftTopButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		inputEditText = (EditText) findViewById(R.id.feishui_duizhang_wenshubianhao);
		resultText = (TextView) findViewById(R.id.feishui_duizhang_wenshubianhao_show);

		// Pre-fills the field only when the extra is present and non-empty.
		if (!TextUtils.isEmpty(code))
			inputEditText.setText(code);
	}

	public void submitDZ(View v) {
		// Rejects an empty field, then any length other than 16. For example, a 15-character
		// number only shows the prompt and sends nothing.
		if (TextUtils.isEmpty(inputEditText.getText())) {
			showToast("请输入文书编号");
			return;
		}

		if (inputEditText.getText().toString().length() != 16) {
			showToast("请输入正确的16位文书编号");
			return;
		}

		showLoading();
		ResponseCallback callback = new ResponseCallback() {

			@Override
			public String getTag() {
				return FeiShuiDuiZhangUI.this.getClass().getSimpleName();
			}

			@Override
			public JSONObject createRequest() {
				// Any exception while filling the params makes createRequest return null instead
				// of a request.
				try {
					RequestParams json = new RequestParams();
					json.put("task_id", "get_login_verfy");
					json.put("jdsbh", inputEditText.getText()
							.toString());
					json.put("op_type", 0);
					return json;
				} catch (Exception e) {

				}

				return null;
			}

			@Override
			public void onResponse(JSONObject res) {
				hideLoading();
				// The result text changes only when "result" is 0.
				String message = getResultMessage(res, "提交失败");
				// A non-empty message from getResultMessage is shown as a toast on success and on
				// failure alike.
				if (!TextUtils.isEmpty(message)) {
					showToast(message);
				}
				// optInt returns 0 for a missing key, so a response without "result" is treated as
				// a success and shows an empty "tjjg".
				if (res != null && res.optInt("result") == 0) {
					// 提交成功
					resultText.setText("查询结果： "
							+ res.optString("tjjg"));
				}
			}

			@Override
			public int getOpType() {
				return 0;
			}
		};

		handleResponse(callback);
	}

	public void checkDZ(View v) {
		// Uses the same validation and the same request as submitDZ.
		if (TextUtils.isEmpty(inputEditText.getText())) {
			showToast("请输入文书编号");
			return;
		}

		if (inputEditText.getText().toString().length() != 16) {
			showToast("请输入正确的16位文书编号");
			return;
		}

		showLoading();
		ResponseCallback callback = new ResponseCallback() {

			@Override
			public String getTag() {
				return FeiShuiDuiZhangUI.this.getClass().getSimpleName();
			}

			@Override
			public JSONObject createRequest() {
				try {
					RequestParams json = new RequestParams();
					json.put("task_id", "get_login_verfy");
					json.put("jdsbh", inputEditText.getText()
							.toString());
					json.put("op_type", 0);
					return json;
				} catch (Exception e) {

				}

				return null;
			}

			@Override
			public void onResponse(JSONObject res) {
				hideLoading();
				String message = getResultMessage(res, "查询失败");
				if (!TextUtils.isEmpty(message)) {
					showToast(message);
				}
				// On result 0, shows three lines: the query result ("cxjg"), the handling result
				// ("cljg") and the reconciliation result ("dzjg").
				if (res != null && res.optInt("result") == 0) {
					// 查询成功
					resultText.setText("查询结果： "
							+ res.optString("cxjg") + "\n处理结果： "
							+ res.optString("cljg") + "\n对账结果： "
							+ res.optString("dzjg"));
				}
			}

			@Override
			public int getOpType() {
				return 0;
			}
		};

		handleResponse(callback);
	}

	@Override
	public void initDataHook() {

	}
}
