/*
 * First step of changing the phone number: shows the current user's number and lets the user
 * request a code and verify it. initViews prefills the number from UserManager, and setListener
 * routes both buttons to a SelectionCallback once the required fields are filled. A code request
 * passes only "1"; verify passes the phone field text and the code.
 */
package cn.org.lorlario.lorlario.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.manager.UserManager;
import cn.org.lorlario.lorlario.utils.CommonUtils;

public class UpdatePhoneView_1 extends SuperViewLY {

    private EditText phoneEdit;//手机号码
    private EditText codeEdit;//验证码
    private Button verifyButton;//验证
    private Button getCodeButton;//获取验证码

    public UpdatePhoneView_1(Context context) {
        super(context, R.layout.lorlario_update_phone_view_1);
    }

    @Override
    public void initViews() {
        phoneEdit = (EditText)findViewById(R.id.input_old_cell_phone);
        codeEdit = (EditText)findViewById(R.id.input_old_cell_phone_code);
        verifyButton = (Button)findViewById(R.id.input_old_cell_phone_verfy);
        getCodeButton = (Button)findViewById(R.id.input_old_get_verfy_code);
        // Numbers of 11 or more characters are shown through CommonUtils.maskString with 3 and 4.
        // An empty number gives an empty field, and a shorter one is shown as stored.
        if(!TextUtils.isEmpty(UserManager.getInstance().getUser().sjhm)
                && UserManager.getInstance().getUser().sjhm.length() >= 11) {
            phoneEdit.setText(CommonUtils.maskString(UserManager.getInstance().getUser().sjhm, 3, 4));
        } else if(TextUtils.isEmpty(UserManager.getInstance().getUser().sjhm)) {
            phoneEdit.setText("");
        } else {
            phoneEdit.setText(UserManager.getInstance().getUser().sjhm);
        }
    }

    public void setListener(final SelectionCallback callback) {

        getCodeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(phoneEdit.getText())) {
                    showToast("请输入原始手机号码");
                    return;
                }
                // Unlike verify, a code request sends no phone text.
                callback.onSelected("1");
            }
        });

        verifyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(phoneEdit.getText())) {
                    showToast("请输入原始手机号码");
                    return;
                }
                if(TextUtils.isEmpty(codeEdit.getText())) {
                    showToast("请输入验证码");
                    return;
                }
                // The phone value sent is the field text, which holds the masked form when it was
                // prefilled and not edited.
                callback.onSelected(phoneEdit.getText().toString(), codeEdit.getText().toString());
            }
        });

    }

}
