/*
 * Runs the first registration step: two spinners choose user type and ID type, text fields collect
 * identity, contact and password, and password strength updates three labels as the user types.
 * setListener wires the next button, which checks the fields in a fixed order and passes the coded
 * values and the MD5 of the password to a callback. A separate layout click goes to a second
 * callback. setListener reads views found in initViews, so it must be called after initViews.
 */
package cn.org.lorlario.lorlario.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.WebViewActivity;
import cn.org.lorlario.lorlario.utils.Md5Utils;

public class RegisterView_1 extends SuperViewLY{
	/**
	 * The submitted user type is the spinner position plus one, so "个人" is sent as "1" and "公司" as
	 * "2".
	 */
	private static final String[] userTypes = new String[] {"个人", "公司"};
	/**
	 * Each entry begins with a one-letter code that is sent on submit, so the list order and the
	 * leading letters must be kept.
	 */
	private static final String[] idTypes = new String[] {"A居民身份证", "B组织机构代码证书","C军官证","D士兵证","E军官离退休证","F境外人员身份证明","G外交人员身份证明","H居民户口簿","J单位注销证明","K居住暂住证明","L驻华机构证明","M临时居民身份证","N统一社会信用代码","P个体工商户营业执照注册号"};
	private Spinner userTypeSpinner;
	private Spinner idTypeSpinner;
	private EditText idNumberInput;
	private EditText nameInput;
	private EditText phoneInput;
	private EditText emailInput;
	private EditText passwordInput;
	private EditText passwordAgainInput;
	private CheckBox agreeCheckBox;
	private TextView weakStrengthLabel;
	private TextView mediumStrengthLabel;
	private TextView strongStrengthLabel;
	private Button nextButton;
	private TextView yonghuXieyiText;
	private TextView yinsiXieyiText;
	private LinearLayout weiyiZhifuLayout;
	
	public RegisterView_1(Context context) {
		super(context, R.layout.register_view_1);
	}

	/**
	 * Looks up every view in the layout passed to the super constructor, so that layout must be
	 * inflated before this runs.
	 */
	@Override
	public void initViews() {
		userTypeSpinner = (Spinner) findViewById(R.id.register_ui_user_type);
		idTypeSpinner = (Spinner) findViewById(R.id.register_ui_zhengjian_type);
		passwordInput = (EditText) findViewById(R.id.register_ui_password);
		idNumberInput = (EditText) findViewById(R.id.register_ui_zhengjian_number);
		nameInput = (EditText) findViewById(R.id.register_ui_name);
		phoneInput = (EditText) findViewById(R.id.register_ui_phonenumber);
		emailInput = (EditText) findViewById(R.id.register_ui_email);
		passwordAgainInput = (EditText) findViewById(R.id.register_ui_password_again);
		agreeCheckBox = (CheckBox) findViewById(R.id.register_wo_tongyi);
		weakStrengthLabel = (TextView) findViewById(R.id.login_pwd_ruo);
		mediumStrengthLabel = (TextView)findViewById(R.id.login_pwd_zhong);
		strongStrengthLabel = (TextView) findViewById(R.id.login_pwd_qiang);
		nextButton = (Button) findViewById(R.id.register_xiayibu);
		yonghuXieyiText = (TextView) findViewById(R.id.guizhou_jiaojing_yonghu_xieyi);
		yinsiXieyiText = (TextView) findViewById(R.id.guizhou_jiaojing_yinsi_xieyi);
		weiyiZhifuLayout = (LinearLayout) findViewById(R.id.register_for_guizhou_gongan);
		// Both spinners use the same item layout for the closed view and the platform dropdown
		// layout for the list.
		ArrayAdapter<String> userTypesAdapter = new ArrayAdapter<String>(getContext(), R.layout.yuyueshenche_spinner_item, userTypes);
		userTypesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		userTypeSpinner.setAdapter(userTypesAdapter);
		ArrayAdapter<String> idTypeAdapter = new ArrayAdapter<String>(getContext(), R.layout.yuyueshenche_spinner_item, idTypes);
		idTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		idTypeSpinner.setAdapter(idTypeAdapter);
		// Both agreement links open WebViewActivity with request code 1000 and differ only in the
		// page they load.
		yonghuXieyiText.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View paramView) {
				WebViewActivity.startForResult(getContext(), "https://app.example/register.html", 
						false, 1000);
			}
		});
		
		yinsiXieyiText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View paramView) {
				WebViewActivity.startForResult(getContext(), "https://app.example/yszc.html", 
						false, 1000);
			}
		});
		
		passwordInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable paramEditable) {
				// Levels 0 to 3 light up that many labels from weak to strong, and the rest are
				// reset to the neutral color.
				int level = checkPasswordStrength(paramEditable.toString());
				switch (level) {
				case 0:
					weakStrengthLabel.setBackgroundColor(Color.parseColor("#C9CACB"));
					mediumStrengthLabel.setBackgroundColor(Color.parseColor("#C9CACB"));
					strongStrengthLabel.setBackgroundColor(Color.parseColor("#C9CACB"));
					break;
				case 1:
					weakStrengthLabel.setBackgroundColor(Color.parseColor("#E26B6A"));
					mediumStrengthLabel.setBackgroundColor(Color.parseColor("#C9CACB"));
					strongStrengthLabel.setBackgroundColor(Color.parseColor("#C9CACB"));
					break;
				case 2:
					weakStrengthLabel.setBackgroundColor(Color.parseColor("#E26B6A"));
					mediumStrengthLabel.setBackgroundColor(Color.parseColor("#ECA63B"));
					strongStrengthLabel.setBackgroundColor(Color.parseColor("#C9CACB"));
					break;
				case 3:
					weakStrengthLabel.setBackgroundColor(Color.parseColor("#E26B6A"));
					mediumStrengthLabel.setBackgroundColor(Color.parseColor("#ECA63B"));
					strongStrengthLabel.setBackgroundColor(Color.parseColor("#30B159"));
					break;
				default:
					break;
				}
			}
		});
	}
	/**
	 * The police callback gets no arguments; the submit callback fires only after every check
	 * below passes.
	 */
	public void setListener(final SelectionCallback submitCallback, final SelectionCallback policeCallback) {
		weiyiZhifuLayout.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View paramView) {
				policeCallback.onSelected();
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View paramView) {
				// Checks run in a fixed order and stop at the first failure with a toast; the ID
				// number and email are never checked and may be sent empty.
				if (TextUtils.isEmpty(nameInput.getText())) {
					showToast("请输入姓名");
					return;
				}
				if(TextUtils.isEmpty(phoneInput.getText())) {
					showToast("请输入手机号码");
					return;
				}	
				if (TextUtils.isEmpty(passwordInput.getText())) {
					showToast("请设置登录密码");
					return;
				}
				// Counts characters with String.length, so any six characters pass, whatever their
				// kind.
				if (passwordInput.getText().toString().length() < 6) {
					showToast("密码最少设置六位");
					return;
				}
				if(TextUtils.isEmpty(passwordAgainInput.getText())) {
					showToast("请确认你的密码");
					return;
				}
				if (!passwordInput.getText().toString().equals(passwordAgainInput.getText().toString())) {
					showToast("密码不一致");
					return;
				}
				if(!agreeCheckBox.isChecked()) {
					showToast("请先阅读并同意用户协议");
					return;
				}
				// Arguments in order: user type code, the ID type's leading letter (for example
				// "N统一社会信用代码" gives "N"), ID number, name, phone, email and the MD5 of the
				// password.
				submitCallback.onSelected((userTypeSpinner.getSelectedItemPosition() + 1) + "", ((String) 
						idTypeSpinner.getSelectedItem()).substring(0, 1),  idNumberInput.getText().toString(), 
						nameInput.getText().toString(), phoneInput.getText().toString(), emailInput.getText().toString(), Md5Utils.md5(passwordInput.getText().toString()));
			}
		});
	}
	
	// Counts how many of digit / lowercase / uppercase classes occur (0-3)
	private int checkPasswordStrength(String paramString) {
		// Empty or null input scores 0 before any character is checked.
		if (TextUtils.isEmpty(paramString)) {
			return 0;
		}
		int i = 0;
		char[] cc = paramString.toCharArray();
		boolean hasDigit = false;
		boolean hasLowerCase = false;
		boolean hasUpperCase = false;
		for (char c : cc) {
			// Only the ASCII ranges count: 48 to 57 for digits, 97 to 122 for lowercase and 65 to
			// 90 for uppercase, and each class adds one point at most. For example, "abc123"
			// scores 2, "Abc123" scores 3, and "!!!" scores 0 even though it is not empty.
			if (!hasDigit && (Integer.valueOf(c).intValue() >= 48) && (Integer.valueOf(c).intValue() <= 57)) {
				hasDigit = true;
				i++;
			} else if (hasLowerCase || (Integer.valueOf(c).intValue() < 97) || (Integer.valueOf(c).intValue() > 122)) {
				if ((!hasUpperCase) && (Integer.valueOf(c).intValue() >= 65) && (Integer.valueOf(c).intValue() <= 90)) {
					hasUpperCase = true;
					i++;
				}
			} else {
				hasLowerCase = true;
				i++;
			}
		}
		return i;
	}
}
