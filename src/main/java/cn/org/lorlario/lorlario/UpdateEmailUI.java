/*
 * Edits one of three contact fields of the current user (contact address, email or postcode),
 * chosen by the "in_type" Intent extra. onCreate sets the title, hint and prefilled text from
 * UserManager's cached user for that type, and the save button checks for non-empty input before
 * submitUpdate sends it. On a 0 result the matching UserManager update method stores the new text
 * and the screen closes.
 */
package cn.org.lorlario.lorlario;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.manager.UserManager;
import cn.org.lorlario.lorlario.utils.GZJJLog;

import org.json.JSONObject;

/**
 * 修改电子邮箱或者联系地址或者邮政编码
 */
public class UpdateEmailUI extends BaseActivity {

    private EditText emailInput; // 修改信息的输入框
    private int inType; // 标志是修改哪种信息的

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lorlario_update_email_ui);
        // 1 selects the address and 2 the email; any other value is treated as the postcode. A
        // missing extra defaults to 1.
        inType = getIntent().getIntExtra("in_type", 1);
        bindHeadViews();
        leftTopButton.setVisibility(View.VISIBLE);
        leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
        leftTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        rightTopButton.setBackgroundDrawable(null);
        rightTopButton.setVisibility(View.VISIBLE);
        rightTopButton.setText("保存");
        rightTopButton.setTextColor(Color.parseColor("#ff0000"));
        rightTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only emptiness is checked; the prompt matches the field being edited.
                if (TextUtils.isEmpty(emailInput.getText())) {
                    showToast(inType == 1 ? "请输入联系地址" : inType == 2 ? "请输入电子邮箱" : "请输入邮政编码");
                    return;
                }
                submitUpdate();
            }
        });
        emailInput = (EditText) findViewById(R.id.input_youxiang_edit);
        headTitleView.setText(inType == 1 ? "修改联系地址" : inType == 2 ? "修改电子邮箱" : "修改邮政编码");
        emailInput.setHint(inType == 1 ? "请输入联系地址" : inType == 2 ? "请输入电子邮箱" : "请输入邮政编码");
        // Prefills the current cached value, e.g. in_type 3 shows the user's yzbm.
        emailInput.setText(inType == 1 ? UserManager.getInstance().getUser().lxdz : inType == 2 ? UserManager.getInstance().getUser().email : UserManager.getInstance().getUser().yzbm);
    }

    @Override
    public void initDataHook() {

    }

    /**
     * Builds the update request and passes it to handleResponse; onResponse applies the change
     * locally only when the result code is 0.
     */
    private void submitUpdate() {
        showLoading();
        ResponseCallback callback = new ResponseCallback() {

            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams params = new RequestParams();
                    params.put("optype", 1115);
                    params.put("yhbh", UserManager.getInstance().getUser().yhbh);
                    params.put("xglx", inType);
                    // Only the field selected by inType carries the typed text; the other two are
                    // sent as empty strings.
                    if (inType == 1) {
                        params.put("lxdz", emailInput.getText().toString());
                        params.put("email", "");
                        params.put("yzbm", "");
                    } else if (inType == 2) {
                        params.put("lxdz", "");
                        params.put("email", emailInput.getText().toString());
                        params.put("yzbm", "");
                    } else {
                        params.put("lxdz", "");
                        params.put("email", "");
                        params.put("yzbm", emailInput.getText().toString());
                    }
                    params.put("taskid", "update_email");
                    return params;
                } catch (Exception e) {
                }
                return null;
            }

            @Override
            public String getTag() {
                return UpdateEmailUI.this.getClass().getSimpleName();
            }

            @Override
            public int getOpType() {
                return 1114;
            }

            @Override
            public void onResponse(JSONObject response) {
                GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "yanzhengma---->5002:" + response);
                hideLoading();
                // This toast appears for every response, including a null one, showing the server
                // message or the default failure text.
                showToast(getMessageOrDefault("修改失败"));
                if (response != null) {
                    if (response.optInt("result") == 0) {
                        // Updates the cached user with the same text that was sent, then finish()
                        // returns to the previous screen.
                        if (inType == 1) {
                            UserManager.getInstance().updateAddress(emailInput.getText().toString());
                        } else if (inType == 2) {
                            UserManager.getInstance().updateEmail(emailInput.getText().toString());
                        } else {
                            UserManager.getInstance().updatePostcode(emailInput.getText().toString());
                        }
                        finish();
                    }
                }
            }
        };
        handleResponse(callback);
    }
}
