/*
 * Lets a user undo a wrong phone-number binding in two network steps: request a verification code
 * for the entered number, then submit the number and the code for checking. Each step passes a
 * ResponseCallback to the inherited handleResponse; the callback builds the JSON request, tags it
 * with the activity's class name and handles the reply. A successful check stores the number in
 * unbind_phone.txt, which onCreate reads back to prefill the field. It also opens a dialog
 * offering vehicle or driving-licence unbinding for that number.
 */
package cn.org.lorlario.lorlario;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.AppDataManager;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.utils.GZJJLog;

import org.json.JSONObject;

public class ShouJiHaoMaJieBangUI extends BaseActivity {
	
	private EditText phoneInput;
	private EditText codeInput;
	private Button getCodeButton;
	private Button checkCodeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lorlario_shoujihaoma_jiebang_ui);
		bindHeadViews();
		headTitleView.setText("手机号码误绑定解绑");
		leftTopButton.setVisibility(View.VISIBLE);
		leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
		leftTopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		phoneInput = (EditText)findViewById(R.id.hphmText);
		codeInput = (EditText)findViewById(R.id.yanzhengma_input);
		getCodeButton = (Button)findViewById(R.id.get_yanzhengma);
		checkCodeButton = (Button)findViewById(R.id.check_yanzhengma);
		getCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only emptiness is checked, so a number made of spaces or in the wrong format is
				// still sent.
				if(TextUtils.isEmpty(phoneInput.getText())){
					showToast("请输入手机号码");
					return;
				}
				requestCode();
			}
		});
		checkCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(phoneInput.getText())){
					showToast("请输入手机号码");
					return;
				}
				if(TextUtils.isEmpty(codeInput.getText())){
					showToast("请输入验证码");
					return;
				}
				submitCode();
			}
		});
		// 回填上次验证通过的手机号码
		String phone = AppDataManager.getInstance().readDataFileText("unbind_phone.txt");
		// TextUtils.isEmpty covers both null and empty text, so with no stored number the field
		// stays blank.
		if(!TextUtils.isEmpty(phone)){
			phoneInput.setText(phone);
		}
	}

	@Override
	public void initDataHook() {
		
	}
	
	private void requestCode(){
		// The loading indicator is hidden only in onResponse, so the screen leaves its loading
		// state only once the reply callback runs.
		showLoading();
		handleResponse(new ResponseCallback() {
			
			@Override
			public JSONObject createRequest() {
				JSONObject json = null;
				// If filling the params throws, createRequest returns null rather than a
				// half-built request; jszh, hphm and hpzl go out as blank strings.
				try {
					json = new RequestParams();
					json.put("optype", 1057);
					json.put("taskid", "get_zizhu_chufa_code");
					json.put("phone", phoneInput.getText().toString());
					json.put("jszh", "");
					json.put("hphm", "");
					json.put("hpzl", "");
					json.put("targetOptype", 1104);
				} catch (Exception e) {
					return null;
				}
				return json;
			}
			
			@Override
			public String getTag() {
				return ShouJiHaoMaJieBangUI.this.getClass().getSimpleName();
			}
			
			@Override
			public void onResponse(JSONObject result) {
				// The reply is not inspected: whatever the result, the user gets a toast from
				// getMessageOrDefault, with the send-failure text as its fallback argument.
				hideLoading();
				showToast(getMessageOrDefault("验证码发送失败，请稍后再试"));
			}
			
			@Override
			public int getOpType() {
				return 1057;
			}
		});
	}
	private void submitCode(){
		showLoading();
		handleResponse(new ResponseCallback() {
			
			@Override
			public JSONObject createRequest() {
				JSONObject json = null;
				try {
					json = new RequestParams();
					json.put("op_type", 1098);
					json.put("phone", phoneInput.getText().toString());
					json.put("yzm", codeInput.getText().toString());
					json.put("taskid", "check_window_info");
					json.put("targetOptype", 1104);
				} catch (Exception e) {
					return null;
				}
				return json;
			}
			
			@Override
			public String getTag() {
				return ShouJiHaoMaJieBangUI.this.getClass().getSimpleName();
			}
			
			@Override
			public void onResponse(JSONObject result) {
				// The log line calls createRequest again, which builds a second request from the
				// current field values instead of reusing the one that was sent.
				GZJJLog.log(GZJJLog.LOGINFO.D, "zj", "send _answoer _ json "+result+"   send json : "+createRequest());
				hideLoading();
				String message = getResultMessage(result, "验证失败，请稍后再试");
				if (!TextUtils.isEmpty(message)) {
					showToast(message);
				}
				
				// Only a non-null reply whose result is 0 counts as success; optInt also yields 0
				// when the key is absent.
				if(result != null && result.optInt("result") == 0){
					// The number is trimmed before it is saved, so the value restored in onCreate
					// has no surrounding spaces even if the typed one did.
					AppDataManager.getInstance().overwriteDataFile(phoneInput.getText().toString().trim(), "unbind_phone.txt");
					showOptionDialog();
				}
			}
			
			@Override
			public int getOpType() {
				return 1098;
			}
		});
	}
	
	/**
	 * Built in code rather than from a layout: two full-width buttons stacked vertically, each
	 * passing the current phone field text to its unbind screen.
	 */
	public void showOptionDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择您的操作");
		
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		
		Button bangdingchepai = new Button(this);
		Button bangdingjiashizheng = new Button(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Both buttons share this one LayoutParams object, so each gets the same 10-pixel top
		// margin.
		params.setMargins(0, 10, 0, 0);
		bangdingchepai.setLayoutParams(params);
		bangdingjiashizheng.setLayoutParams(params);
		bangdingchepai.setText("机动车解绑");
		bangdingjiashizheng.setText("驾驶证解绑");
		bangdingchepai.setTextColor(Color.parseColor("#000000"));
		bangdingjiashizheng.setTextColor(Color.parseColor("#000000"));
		bangdingchepai.setBackgroundResource(R.drawable.btn_blue1);
		bangdingjiashizheng.setBackgroundResource(R.drawable.btn_blue1);
		
		bangdingchepai.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UnBondCarUI.start(ShouJiHaoMaJieBangUI.this, phoneInput.getText().toString());
			}
		});
		bangdingjiashizheng.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UnBondZhengUI.start(ShouJiHaoMaJieBangUI.this, phoneInput.getText().toString());
			}
		});
		ll.addView(bangdingchepai);
		ll.addView(bangdingjiashizheng);
		builder.setView(ll);
		
		// This button is the only way to close the dialog, because outside touches and the back
		// key are disabled below.
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog dialog = builder.create();
		/** 设置点击屏幕外Dialog不消失**/
		dialog.setCanceledOnTouchOutside(false);
		/** 设置按返回键Dialog不关闭**/
		dialog.setCancelable(false);
		dialog.show();
	}

}
