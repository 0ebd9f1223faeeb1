/*
 * Takes a 16-character decision number and opens a payment page for it in WebViewActivity. The
 * user's yhbh, logontoken, ctype=1 and the current app version are appended as query parameters.
 */
package cn.org.lorlario.lorlario;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.org.lorlario.lorlario.manager.UserManager;
import cn.org.lorlario.lorlario.manager.VersionManager;

public class JueDingShuUI extends BaseActivity {

	private EditText numberInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lorlario_juedingshu_jk_ui);
		bindHeadViews();
		leftTopButton.setVisibility(View.VISIBLE);
		leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
		leftTopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		headTitleView.setText("决定书直接交款");
		numberInput = (EditText) findViewById(R.id.please_input_juedingshu_hao);
	}

	public void turnJiaoKuan(View view) {
		if (TextUtils.isEmpty(numberInput.getText())) {
			showToast("请输入处罚决定书号");
		} else if (numberInput.getText().toString().length() != 16) {
			showToast("处罚决定书号必须是16位");
		} else {
			// The number, token and version are joined into the URL as they are, without URL
			// encoding.
			WebViewActivity
					.startForResult(
							JueDingShuUI.this,
							"https://pay.example:9000/Pages/PayActionGzjjJds.aspx?punishNumber="
									+ numberInput.getText().toString()
									+ "&yhbh="
									+ UserManager.getInstance().getUser().yhbh
									+ "&logontoken="
									+ UserManager.getInstance().getUser().logontoken
									+ "&ctype=1&cver="
									+ VersionManager.getInstance()
											.getCurrentVersion(), true, 0);
		}
	}

	@Override
	public void initDataHook() {
	}
}
