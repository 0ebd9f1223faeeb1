/*
 * Runs the change-password screen: three inputs for the old, new and repeated password, plus a
 * three-segment strength bar under the new one. A text watcher on the new password scores it with
 * passwordStrength after every edit and colours the bar. sureSubmit checks the inputs in a fixed
 * order and, only if all pass, calls submitChange. That request sends MD5 hashes of both
 * passwords. On a zero result it stores the new hash in UserManager and closes the screen.
 */
package cn.org.lorlario.lorlario;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.manager.UserManager;
import cn.org.lorlario.lorlario.utils.GZJJLog;
import cn.org.lorlario.lorlario.utils.Md5Utils;

import org.json.JSONObject;

public class UpdateLoginPWDUI extends BaseActivity {

    private EditText oldPwdInput;
    private EditText newPwdInput;
    private EditText confirmPwdInput;

    /**
     * The three strength segments. Each is grey until the score reaches it: weak at 1, medium at
     * 2, strong at 3.
     */
    private TextView weakLevelView;
    private TextView mediumLevelView;
    private TextView strongLevelView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lorlario_update_login_pwd_ui);
        bindHeadViews();
        headTitleView.setText("修改密码");
        leftTopButton.setVisibility(View.VISIBLE);
        leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
        leftTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        oldPwdInput = (EditText) findViewById(R.id.please_input_old_pwd);
        newPwdInput = (EditText) findViewById(R.id.register_ui_password);
        confirmPwdInput = (EditText) findViewById(R.id.please_sure_old_pwd);

        weakLevelView = (TextView) findViewById(R.id.login_pwd_ruo);
        mediumLevelView = (TextView) findViewById(R.id.login_pwd_zhong);
        strongLevelView = (TextView) findViewById(R.id.login_pwd_qiang);

        // Only the new-password field is watched, so the bar always reflects that input alone.
        newPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The score is between 0 and 3. Example: "abc1" has lower case and a digit, so it
                // scores 2, turning weak red and medium orange while strong stays grey. Any score
                // above 2 reaches the default branch and lights all three segments.
                int pwdLevel = passwordStrength(editable.toString());
                switch (pwdLevel) {
                    case 0:
                        weakLevelView.setBackgroundColor(Color.parseColor("#C9CACB"));
                        mediumLevelView.setBackgroundColor(Color.parseColor("#C9CACB"));
                        strongLevelView.setBackgroundColor(Color.parseColor("#C9CACB"));
                        break;
                    case 1:
                        weakLevelView.setBackgroundColor(Color.parseColor("#E26B6A"));
                        mediumLevelView.setBackgroundColor(Color.parseColor("#C9CACB"));
                        strongLevelView.setBackgroundColor(Color.parseColor("#C9CACB"));
                        break;
                    case 2:
                        weakLevelView.setBackgroundColor(Color.parseColor("#E26B6A"));
                        mediumLevelView.setBackgroundColor(Color.parseColor("#ECA63B"));
                        strongLevelView.setBackgroundColor(Color.parseColor("#C9CACB"));
                        break;
                    default:
                        weakLevelView.setBackgroundColor(Color.parseColor("#E26B6A"));
                        mediumLevelView.setBackgroundColor(Color.parseColor("#ECA63B"));
                        strongLevelView.setBackgroundColor(Color.parseColor("#30B159"));
                        break;
                }
            }
        });
    }

    @Override
    public void initDataHook() {

    }

    /**
     * The View parameter matches the shape Android requires for a click handler named in a layout.
     * Each check shows its own toast and stops at the first failure. The empty checks come before
     * the length and equality checks, so an empty field gets the more specific message.
     */
    public void sureSubmit(View v) {
        if (TextUtils.isEmpty(oldPwdInput.getText())) {
            showToast("请输入原始密码");
            return;
        }
        if (TextUtils.isEmpty(newPwdInput.getText())) {
            showToast("请输入新密码");
            return;
        }
        // Only length is enforced here; the strength score does not block submission. Example:
        // "abc12" has 5 characters and is rejected, while "aaaaaa" passes despite scoring 1.
        if (newPwdInput.getText().toString().length() < 6) {
            showToast("密码最少设置六位");
            return;
        }
        if (TextUtils.isEmpty(confirmPwdInput.getText())) {
            showToast("请确认新密码");
            return;
        }
        // The comparison is exact and case-sensitive on the raw text, so "Abc123" and "abc123" do
        // not match.
        if (!confirmPwdInput.getText().toString().equals(newPwdInput.getText().toString())) {
            showToast("请保持输入的密码一致");
            return;
        }
        submitChange();
    }

    /**
     * Sends the change request through handleResponse. The callback supplies the operation type,
     * the request body, a tag built from this activity's class name and the response handler.
     */
    private void submitChange() {
        showLoading();
        handleResponse(new ResponseCallback() {
            @Override
            public int getOpType() {
                return 1116;
            }

            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams jsonObject = new RequestParams();
                    jsonObject.put("optype", 1116);
                    jsonObject.put("yhbh", UserManager.getInstance().getUser().yhbh);
                    // Both passwords go out as MD5 hashes of the typed text. The stored value
                    // later is hashed the same way, so the two stay comparable.
                    jsonObject.put("ymm", Md5Utils.md5(oldPwdInput.getText().toString()));
                    jsonObject.put("mm", Md5Utils.md5(newPwdInput.getText().toString()));
                    jsonObject.put("taskid", "update_login_pwd");
                    return jsonObject;
                } catch (Exception e) {

                }
                // Reached only when building the body throws, for example when UserManager has no
                // current user.
                return null;
            }

            @Override
            public String getTag() {
                return UpdateLoginPWDUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "yanzhengma---->5002:"
                        + jsonObject);
                // The loading indicator is hidden and the toast shown before the result is
                // examined, so both happen whatever the outcome.
                hideLoading();
                showToast(getMessageOrDefault("更新邮箱失败"));
                if (jsonObject != null) {
                    // A result of 0 is treated as success. Any other value, or a null response,
                    // leaves the screen open with the entered text intact.
                    if (jsonObject.optInt("result") == 0) {
                        UserManager.getInstance().updatePassword(Md5Utils.md5(newPwdInput.getText().toString()));

                        finish();
                    }
                }
            }
        });
    }

    /**
     * Counts how many of the three character classes (digits, lower-case, upper-case ASCII
     * letters) appear at least once. An empty or null string scores 0.
     */
    private int passwordStrength(String str) {
        int level = 0;
        if (TextUtils.isEmpty(str))
            return level;
        boolean bDigit = false;
        boolean bLower = false;
        boolean bUpper = false;
        for (char c : str.toCharArray()) {
            // Each flag lets a class add to the level only once. Example: "aB3" reaches 3, but
            // "aaaa" stays at 1. Characters outside the three ranges, such as symbols or non-ASCII
            // letters, never change the score.
            if (!bDigit && c >= '0' && c <= '9') {
                bDigit = true;
                level++;
                // Skips the remaining checks for this character, because one character can belong
                // to only one class.
                continue;
            }
            if (!bLower && c >= 'a' && c <= 'z') {
                bLower = true;
                level++;
                continue;
            }
            if (!bUpper && c >= 'A' && c <= 'Z') {
                bUpper = true;
                level++;
                continue;
            }
        }

        return level;
    }
}
