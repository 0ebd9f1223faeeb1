/*
 * Logs a user in with an ID number and a password. login checks both fields and sends the ID with
 * an MD5 hash of the password through handleResponse. On success it builds a QDWMasterMM from the
 * reply, stores it through UserManager and closes the screen.
 */
package cn.org.lorlario.lorlario;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.manager.UserManager;
import cn.org.lorlario.lorlario.model.QDWMasterMM;
import cn.org.lorlario.lorlario.utils.Md5Utils;

import org.json.JSONObject;

public class ThirdLoginUI extends BaseActivity {

    private EditText idInput;
    private EditText passwordInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gjjjzd_third_login_ui);
        idInput = (EditText) findViewById(R.id.login_shenfenzheng_haoma);
        passwordInput = (EditText) findViewById(R.id.login_input_password);
	}
	
	public void login(View v){
        // Each empty field stops the login with its own toast, before the loading indicator or any
        // request starts.
        if(TextUtils.isEmpty(idInput.getText())){
            showToast("请输入身份证号码");
            return;
        }
        if(TextUtils.isEmpty(passwordInput.getText())){
            showToast("请输入登录密码");
            return;
        }
        showLoading();
 		handleResponse(new ResponseCallback() {
 			
 			@Override
 			public JSONObject createRequest() {
 				JSONObject json = null;
 				try {
 					json = new RequestParams();
 					json.put("op_type", 1109);
 					json.put("yhbh", idInput.getText().toString());
 					json.put("autologin",1);
 					json.put("yzm", "");
 					// The password is sent only as its MD5 hash, and the verification-code field
 					// goes out empty.
 					json.put("mm", Md5Utils.md5(passwordInput.getText().toString()));
 					json.put("taskid", "goto_login");
 				} catch (Exception e) {
 					e.printStackTrace();
 					return null;
 				}
 				return json;
 			}
 			
 			@Override
 			public String getTag() {
 				return ThirdLoginUI.this.getClass().getSimpleName();
 			}
 			
 			@Override
 			public void onResponse(JSONObject result) {
 				hideLoading();
 				if(result != null && result.optInt("result") == 0){
                    QDWMasterMM config = QDWMasterMM.jsonToMode(result);
                    // The saved model gets the same MD5 hash that was sent, recomputed from the
                    // field. If jsonToMode returns null or saveUser reports failure, the loading
                    // indicator is hidden, no message is shown and the screen stays open.
                    if(config != null){
                        config.mima = Md5Utils.md5(passwordInput.getText().toString());
                        if(UserManager.getInstance().saveUser(config)){
                            showToast("登录成功");
                            finish();
                        }
                    }
 		        }else {
 		        	showToast(getMessageOrDefault("登录失败，请稍后重试"));
 	            }
 			}
 			
 			@Override
 			public int getOpType() {
 				return 1109;
 			}
 		});
	}

	@Override
	public void initDataHook() {
		
	}
}
