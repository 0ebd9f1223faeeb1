/*
 * First step of a password-reset flow: collects two text inputs and passes them to a
 * SelectionCallback once both are non-empty, otherwise shows a toast.
 */
package cn.org.lorlario.lorlario.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.org.lorlario.lorlario.R;

public class ForgetPWDView_1 extends SuperViewLY {

    private EditText idCardInput;
    private EditText passwordInput;
    private Button submitButton;


    public ForgetPWDView_1(Context context) {
        super(context, R.layout.lorlario_forget_pwd_one);
    }

    @Override
    public void initViews() {
        idCardInput = (EditText) findViewById(R.id.input_shenfenzheng_haoma);
        passwordInput = (EditText) findViewById(R.id.login_input_password);
        submitButton = (Button) findViewById(R.id.forget_password_btn);
    }

    /**
     * submitButton is only assigned in initViews, so this must run after initViews has run. Each
     * call replaces the previous click listener.
     */
    public void setListener(final SelectionCallback selectionCallback) {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order, so only the first empty field is reported. On success the
                // callback gets the idCardInput text first and the passwordInput text second.
                if (TextUtils.isEmpty(idCardInput.getText())) {
                    showToast("请输入身份证号码");
                } else if (TextUtils.isEmpty(passwordInput.getText())) {
                    showToast("请输入姓名");
                } else {
                    selectionCallback.onSelected(idCardInput.getText().toString(), passwordInput.getText().toString());
                }

            }
        });
    }
}
