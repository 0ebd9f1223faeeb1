/*
 * Last step of the password-reset flow. A TextWatcher recomputes a 0–3 strength score after every
 * edit of the first password field and colours three indicator bars to match. The submit button
 * checks that both fields are filled and equal, then passes the password to a SelectionCallback.
 */
package cn.org.lorlario.lorlario.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.org.lorlario.lorlario.R;

public class ForgetPWDView_3 extends SuperViewLY {

    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private TextView weakStrengthView;
    private TextView mediumStrengthView;
    private TextView strongStrengthView;
    private Button submitButton;

    public ForgetPWDView_3(Context context) {
        super(context, R.layout.lorlario_forget_pwd_three);
    }

    @Override
    public void initViews() {
        passwordInput = (EditText) findViewById(R.id.register_ui_password);
        confirmPasswordInput = (EditText) findViewById(R.id.register_ui_password_again);
        weakStrengthView = (TextView) findViewById(R.id.login_pwd_ruo);
        mediumStrengthView = (TextView) findViewById(R.id.login_pwd_zhong);
        strongStrengthView = (TextView) findViewById(R.id.login_pwd_qiang);
        submitButton = (Button) findViewById(R.id.register_ui_password_asubmit);

        // The watcher is attached during initViews, so the bars follow every keystroke from the
        // start. The confirm field has no watcher and does not affect the bars.
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each score lights that many bars from left to right and leaves the rest in the
                // neutral colour. A score of 2 colours the weak and medium bars and leaves the
                // strong bar neutral.
                int strength = calcPasswordStrength(s.toString());
                switch (strength) {
                    case 0:
                        weakStrengthView.setBackgroundColor(Color.parseColor("#C9CACB"));
                        mediumStrengthView.setBackgroundColor(Color.parseColor("#C9CACB"));
                        strongStrengthView.setBackgroundColor(Color.parseColor("#C9CACB"));
                        break;
                    case 1:
                        weakStrengthView.setBackgroundColor(Color.parseColor("#E26B6A"));
                        mediumStrengthView.setBackgroundColor(Color.parseColor("#C9CACB"));
                        strongStrengthView.setBackgroundColor(Color.parseColor("#C9CACB"));
                        break;
                    case 2:
                        weakStrengthView.setBackgroundColor(Color.parseColor("#E26B6A"));
                        mediumStrengthView.setBackgroundColor(Color.parseColor("#ECA63B"));
                        strongStrengthView.setBackgroundColor(Color.parseColor("#C9CACB"));
                        break;
                    case 3:
                        weakStrengthView.setBackgroundColor(Color.parseColor("#E26B6A"));
                        mediumStrengthView.setBackgroundColor(Color.parseColor("#ECA63B"));
                        strongStrengthView.setBackgroundColor(Color.parseColor("#30B159"));
                        break;
                }
            }
        });
    }


    public void setListener(final SelectionCallback selectionCallback) {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: password empty, confirmation empty, then mismatch. Only the
                // first failing check shows a toast, and the callback fires only when the two
                // strings are equal.
                if (TextUtils.isEmpty(passwordInput.getText())) {
                    showToast("请设置登录密码");
                } else if (TextUtils.isEmpty(confirmPasswordInput.getText())) {
                    showToast("请确认你的密码");
                } else if (!passwordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
                    showToast("密码不一致");
                } else {
                    selectionCallback.onSelected(passwordInput.getText().toString());
                }
            }
        });
    }


    /**
     * Returns how many of three character classes appear at least once: ASCII digits ('0'–'9',
     * 48–57), lowercase letters (97–122) and uppercase letters (65–90). Empty input and text with
     * none of these score 0. For example, "abc123" scores 2, "Ab1" scores 3 and "!!!" scores 0.
     */
    private int calcPasswordStrength(String password) {
        if (TextUtils.isEmpty(password)) {
            return 0;
        }

        int rating = 0;

        boolean isNum = false, isSmall = false, isBig = false;

        char[] pwdChars = password.toCharArray();
        // Each flag can add at most once, so repeats of a class add nothing. Characters of a class
        // already seen fall through the else-if chain without matching, because the three ranges
        // do not overlap.
        for (char pwdChar : pwdChars) {
            if (!isNum && (Integer.valueOf(pwdChar) >= 48 && Integer.valueOf(pwdChar) <= 57)) {
                rating++;
                isNum = true;
            } else if (!isSmall && (Integer.valueOf(pwdChar) >= 97 && Integer.valueOf(pwdChar) <= 122)) {
                rating++;
                isSmall = true;
            } else if (!isBig && (Integer.valueOf(pwdChar) >= 65 && Integer.valueOf(pwdChar) <= 90)) {
                rating++;
                isBig = true;
            }
        }

        return rating;
    }
}
