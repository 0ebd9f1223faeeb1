/*
 * Second step of the password-reset flow: shows a masked phone number, collects a code, and
 * reports one of three button actions through a SelectionCallback. The first argument tells the
 * actions apart: "0" with the entered code, "1", or "2".
 */
package cn.org.lorlario.lorlario.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.org.lorlario.lorlario.R;

public class ForgetPWDView_2 extends SuperViewLY {

    private Button passwordButton;
    private EditText codeInput;
    private TextView hintText;
    private Button nextButton;
    private Button changePhoneButton;

    public ForgetPWDView_2(Context context) {
        super(context, R.layout.lorlario_forget_pwd_two);
    }

    @Override
    public void initViews() {
        hintText = (TextView) findViewById(R.id.login_forget_next_show);
        codeInput = (EditText) findViewById(R.id.forget_password_yanzhengma);
        passwordButton = (Button) findViewById(R.id.login_forget_password);
        nextButton = (Button) findViewById(R.id.login_forget_next);
        changePhoneButton = (Button) findViewById(R.id.login_forget_change_phone);
    }

    /**
     * An empty or null phone returns early and leaves the hint text as it was.
     */
    public void setPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        // Keeps the first three characters and everything from index 7 onward, and puts four
        // asterisks between them. For example, "12345678901" becomes "123****8901".
        hintText.setText("请输入" + phone.substring(0, 3) + "****" + phone.substring(7, phone.length()) + "的短信验证码");
    }

    /**
     * Buttons exist only after initViews. Calling this again replaces all three listeners.
     */
    public void setListener(final SelectionCallback selectionCallback) {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(codeInput.getText())) {
                    showToast("请输入收到的验证码");
                } else {
                    // Only the "0" action carries a second argument, and it is sent only when the
                    // code field is non-empty.
                    selectionCallback.onSelected("0", codeInput.getText().toString());
                }
            }
        });
        passwordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectionCallback.onSelected("1");
            }
        });
        changePhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectionCallback.onSelected("2");

            }
        });
    }
}
