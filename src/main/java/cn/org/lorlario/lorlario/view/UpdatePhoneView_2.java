/*
 * Second step of changing the phone number: collects a new number and a code, with nothing
 * prefilled. The first argument to the SelectionCallback tells the actions apart: "1" with the
 * number for a code request, "2" with the number and code for verification. Each button first
 * checks that its fields are non-empty and shows a toast if not.
 */
package cn.org.lorlario.lorlario.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.org.lorlario.lorlario.R;

public class UpdatePhoneView_2 extends SuperViewLY {

    private EditText phoneEdit;//手机号码
    private EditText codeEdit;//验证码
    private Button verifyButton;//验证
    private Button getCodeButton;//获取验证码

    public UpdatePhoneView_2(Context context) {
        super(context, R.layout.lorlario_update_phone_view_2);
    }

    @Override
    public void initViews() {
        phoneEdit = (EditText)findViewById(R.id.input_old_cell_phone);
        codeEdit = (EditText)findViewById(R.id.input_old_cell_phone_code);
        verifyButton = (Button)findViewById(R.id.input_old_cell_phone_verfy);
        getCodeButton = (Button)findViewById(R.id.input_old_get_verfy_code);
    }

    /**
     * Until this is called, taps on either button do nothing.
     */
    public void setListener(final SelectionCallback callback) {

        getCodeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(phoneEdit.getText())) {
                    showToast("请输入手机号码");
                    return;
                }
                callback.onSelected("1", phoneEdit.getText().toString());
            }
        });

        verifyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(phoneEdit.getText())) {
                    showToast("请输入手机号码");
                    return;
                }
                if(TextUtils.isEmpty(codeEdit.getText())) {
                    showToast("请输入验证码");
                    return;
                }
                // The "2" tag lets the callback tell a verification apart from the "1" code
                // request, since both pass the same phone text first.
                callback.onSelected("2",phoneEdit.getText().toString(), codeEdit.getText().toString());
            }
        });

    }

}
