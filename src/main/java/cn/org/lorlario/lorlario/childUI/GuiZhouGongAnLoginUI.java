/*
 * Collects a user name and password, checks that both are non-empty, and sends a login request
 * with op type 1150 through the inherited handleResponse callback, hashing the password with
 * Md5Utils. When the result is 0 it asks the user whether to continue, and on confirmation it
 * passes the whole response to GuiZhouGongAnShowUI, which prefills its registration form from that
 * response. Any other outcome shows a toast.
 */
package cn.org.lorlario.lorlario.childUI;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.org.lorlario.lorlario.BaseActivity;
import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.utils.GZJJLog;
import cn.org.lorlario.lorlario.utils.Md5Utils;

import org.json.JSONObject;

/**
 * 功能:贵州公安账号登录，登录后进入注册信息确认
 */
public class GuiZhouGongAnLoginUI extends BaseActivity{
    private EditText idNumberInput;
    private EditText passwordInput;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guizhou_gongan_login_ui);
        bindHeadViews();
        headTitleView.setText("贵州公安注册");
        leftTopButton.setVisibility(View.VISIBLE);
        leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
        leftTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GuiZhouGongAnLoginUI.this.finish();
            }
        });
        idNumberInput = (EditText) findViewById(R.id.gongan_login_shenfenzheng_haoma);
        passwordInput = (EditText) findViewById(R.id.gongan_login_input_password);
    }
    /**
     * Click handler that checks the user name first and then the password, so only the first empty
     * field is reported; requestLogin runs only when both fields contain text.
     */
    public void gonganLogin(View view){
        if(TextUtils.isEmpty(idNumberInput.getText())){
            showToast("请输入贵州公安的用户名");
        }else if(TextUtils.isEmpty(passwordInput.getText())){
            showToast("请输入贵州公安的登陆密码");
        }else{
            requestLogin();
        }
    }
    /**
     * 登录接口
     * */
    private void requestLogin(){
        // The loading indicator shown here is hidden at the start of onResponse, on both the
        // success and the failure path.
        showLoading();
        handleResponse(new ResponseCallback() {
            @Override
            public JSONObject createRequest() {
                // Any exception while building the request is caught, and null is returned instead
                // of a request.
                try {
                    RequestParams jsonObject = new RequestParams();
                    jsonObject.put("optype", 1150);
                    jsonObject.put("taskid", "shouquan_gongan_login");
                    jsonObject.put("yhm", idNumberInput.getText().toString().trim());
                    // Both inputs are trimmed, and the password is sent only as its MD5 hash.
                    jsonObject.put("pwd", Md5Utils.md5(passwordInput.getText().toString().trim()));
                    return jsonObject;
                }catch(Exception e){
                    return null;
                }
            }
            @Override
            public void onResponse(final JSONObject response) {
                GZJJLog.log( GZJJLog.LOGINFO.I, "zj", "yanzhengma---->1150:" + response);
                hideLoading();
                // optInt returns 0 for a missing result key, so a non-null response without result
                // also takes the success branch.
                if(response!=null&&response.optInt("result")==0){
                    AlertDialog.Builder builder = new AlertDialog.Builder(GuiZhouGongAnLoginUI.this);
                    builder.setTitle("提示");
                    builder.setMessage("登录成功，是否前往校验您的身份信息，然后注册");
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
                            // The full response, not just its data array, is handed on; the next
                            // screen stores it as a String extra and reads data[0] from it.
                            GuiZhouGongAnShowUI.launch(GuiZhouGongAnLoginUI.this, response);
                        }
                    });
                    builder.create().show();
                }else{
                    showToast(getMessageOrDefault("登录失败，请稍后再试"));
                }
            }
            @Override
            public String getTag() {
                return  GuiZhouGongAnLoginUI.this.getClass().getSimpleName();
            }

            @Override
            public int getOpType() {
                // Matches the optype put into the request body.
                return  1150;
            }
        });
    }

    @Override
    public void initDataHook() {

    }
}
