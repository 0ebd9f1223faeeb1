/*
 * Asks the current user to re-enter the login password before continuing to an Intent supplied
 * through start(). It shows the user's xm and a masked sfzmhm. The typed password's MD5 digest is
 * compared with the stored mima, and only on a match is the wrapped Intent launched.
 */
package cn.org.lorlario.lorlario;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.org.lorlario.lorlario.manager.UserManager;
import cn.org.lorlario.lorlario.utils.Md5Utils;

/**
 * 判断密码与登录密码是否一致
 */

public class JudgeLoginPWDUI extends BaseActivity {
	private EditText pwdInput;
	private TextView nameText;
	private Intent nextIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lorlario_judge_login_pwd_ui);
		bindHeadViews();
		leftTopButton.setVisibility(View.VISIBLE);
		leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
		leftTopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		headTitleView.setText("密码登录验证");
		pwdInput = (EditText) findViewById(R.id.register_ui_password_again);
		nameText = (TextView) findViewById(R.id.register_ui_show_name);
		nextIntent = (Intent) getIntent().getParcelableExtra("intent");
		int start = 4;
		int end = 4;
		// Keeps the first and last 4 characters, or 2 and 2 when sfzmhm has 8 or fewer characters.
		// An 18-character value shows 4 characters, then "******", then the last 4.
		if (UserManager.getInstance().getUser().sfzmhm.length() <= 8) {
			start = 2;
			end = 2;
		}
		String head = UserManager.getInstance().getUser().sfzmhm.substring(0, start);
		String foot = UserManager.getInstance().getUser().sfzmhm.substring(
				(UserManager.getInstance().getUser().sfzmhm.length() - end),
				UserManager.getInstance().getUser().sfzmhm.length());
		nameText.setText(UserManager.getInstance().getUser().xm
				+ "\n" + head + "******" + foot);
	}

	public static void start(Activity activity, Intent intent) {
		Intent newIntent = new Intent(activity, JudgeLoginPWDUI.class);
		// The target Intent travels as the Parcelable extra "intent", which onCreate reads back
		// into nextIntent.
		newIntent.putExtra("intent", intent);
		activity.startActivity(newIntent);
	}

	/**
	 * Empty input and a digest mismatch both return early with a toast. Only a match launches
	 * nextIntent and finishes this screen, so going back skips it.
	 */
	public void verfy(View v) {
		if (TextUtils.isEmpty(pwdInput.getText())) {
			showToast("请输入登录密码");
			return;
		} else if (!Md5Utils.md5(pwdInput.getText().toString()).equals(
				UserManager.getInstance().getUser().mima)) {
			showToast("密码验证错误");
			return;
		}
		startActivity(nextIntent);
		finish();
	}

	@Override
	public void initDataHook() {
	}
}
