/*
 * The verification step of the sync flow: it shows a phone text supplied by the caller and reports
 * two actions through one callback. Tapping the get-code text calls the callback with an empty
 * string, while the next button calls it with the entered code only when that code is non-empty.
 * The caller can therefore tell a code request from a submission by whether the value is empty.
 * setListener must be called after construction so both views have listeners.
 */
package cn.org.lorlario.lorlario.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.org.lorlario.lorlario.R;

public class TongBuPhoneView_2 extends SuperViewLY {


    private TextView phoneText;
    private TextView getCodeText;
    private EditText verifyCodeInput;
    private Button nextButton;

    public TongBuPhoneView_2(Context context) {
        super(context, R.layout.tongbu_view_2);
    }

    @Override
    public void initViews() {
        phoneText = findViewById(R.id.tongbu_show_phone);
        getCodeText = findViewById(R.id.tongbu_get_verfy_code);
        verifyCodeInput = findViewById(R.id.tongbu_input_verfycode);
        nextButton = findViewById(R.id.tongbu_next_sure_btn);

    }

    public void setShowText(String phoneStr) {
        phoneText.setText(phoneStr);
    }


    public void setListener(final SelectionCallback callback) {
        getCodeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onSelected("");
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field shows a toast and stops without calling the callback;
                // whitespace-only input is not trimmed and passes.
                if (TextUtils.isEmpty(verifyCodeInput.getText().toString())) {
                    showToast("请输入验证码");
                    return;
                }
                callback.onSelected(verifyCodeInput.getText().toString());
            }
        });
    }

}
