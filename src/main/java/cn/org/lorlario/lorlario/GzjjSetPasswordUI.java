/*
 * Runs a gesture-password screen in one of three modes taken from an intent extra: setting a new
 * pattern, replacing the stored one, or checking it to unlock. Setting and replacing go through
 * the view's draw-then-confirm listener, which masks and hashes the pattern and stores it through
 * UserManager. Checking, or fingerprint when the user has enabled it, leads to an automatic login
 * request built from the saved credentials. The login response either saves the refreshed user and
 * closes the screen, or logs out and sends the user to LoginUI. A version listener is registered
 * in onPause and removed in onDestroy under the same toString() key.
 */
package cn.org.lorlario.lorlario;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;

import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.manager.UserManager;
import cn.org.lorlario.lorlario.manager.VersionManager;
import cn.org.lorlario.lorlario.model.QDWMasterMM;
import cn.org.lorlario.lorlario.utils.Md5Utils;
import cn.org.lorlario.lorlario.utils.StringMasker;
import cn.org.lorlario.lorlario.utilsShare.ShareUtils;
import cn.org.lorlario.lorlario.view.QDWPasswordDraw;
import cn.org.lorlario.lorlario.view.QDWPasswordFinalView;

import com.nestia.biometriclib.BiometricPromptManager;

import org.json.JSONObject;

/**
 * 手势密码设置界面
 */

public class GzjjSetPasswordUI extends BaseActivity {

    /**
     * Fixed once in initViews; onDestroy, the delayed fingerprint check and the unlock flow all
     * read it.
     */
    private ESETPWD mode;
    private QDWPasswordFinalView passwordView;
    // 修改手势密码前备份的原密码
    private String savedPassword;
    /**
     * Stays empty until a pattern is confirmed; onDestroy uses its emptiness to tell whether a
     * reset finished.
     */
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GzjjSetPasswordUI.this.setContentView(R.layout.qiandw_set_password_ui);

        initViews();
    }

    /**
     * Adds the listener on every pause under this activity's toString() key, so repeated pauses
     * reuse the same key that onDestroy removes.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // 添加监听
        VersionManager.getInstance().addListener(toString(), this);
    }

    @Override
    public void initDataHook() {
    }

    /**
     * If a reset is left before a new pattern is confirmed, the backed-up pattern is put back so
     * the user is not left with the blank value written in initViews.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 修改手势密码未完成时，恢复原密码
        if (mode == ESETPWD.RESET && TextUtils.isEmpty(password)) {
            UserManager.getInstance().getUser().shou_shi_pwd = savedPassword;
        }
        // 移除
        VersionManager.getInstance().removeListener(toString());
    }

    public void initViews() {
        passwordView = (QDWPasswordFinalView) GzjjSetPasswordUI.this
                .findViewById(R.id.qiandw_register_sucess_shoushi_pwd);

        // 0 maps to SET and 1 to RESET, and any other value maps to CHECK; start() sends the
        // enum's value, so CHECK arrives as 2 and takes the last branch.
        int isreset = getIntent().getIntExtra("cons_is_reset_shoushi_pwd", 0);
        if (isreset == 0) {
            // 设置手势密码
            mode = ESETPWD.SET;
        } else {
            if (isreset == 1) {
                // 修改手势密码
                mode = ESETPWD.RESET;
                // 备份原数据
                savedPassword = UserManager.getInstance().getUser().shou_shi_pwd;
                // Blanking the stored pattern makes the view treat this as a fresh setup; the
                // backup lets onDestroy undo it.
                UserManager.getInstance().getUser().shou_shi_pwd = "";
            } else {
                // An empty stored pattern cannot be checked, so the mode falls back to RESET and
                // the user draws a new one instead.
                mode = ESETPWD.CHECK;
                // 验证手势密码
                if (TextUtils.isEmpty(UserManager.getInstance().getUser().shou_shi_pwd)) {
                    // 原手势为空，则切换到设置
                    mode = ESETPWD.RESET;
                } else {
                    // Only a real check switches the view to its unlock state; SET and RESET keep
                    // its default drawing state.
                    passwordView.showUnlockState();
                }
            }
        }

        // The view drives the flow: a first drawing calls onSetPassword, the second calls
        // onConfirmMatch or onConfirmMismatch, and in unlock state it reports onUnlockSuccess or
        // onUnlockFailed.
        passwordView.showPasswordView(new QDWPasswordDraw.PasswordListener() {
            @Override
            public void onConfirmMatch(String password) {

                // 密码设置成功
                String s_password = StringMasker.mask(password);
                // Only the MD5 of the masked pattern is kept; setting this field also tells
                // onDestroy that the reset completed.
                GzjjSetPasswordUI.this.password = Md5Utils.md5(s_password);
                UserManager.getInstance().updateGesturePassword(GzjjSetPasswordUI.this.password);
                GzjjSetPasswordUI.this.showToast(getString(R.string.password_set_sucess));

                finish();
            }

            @Override
            public void onSetPassword(String password) {
                passwordView.showConfirmState();
                GzjjSetPasswordUI.this.showToast(getString(R.string.please_sure_pwd_again));
            }

            @Override
            public void onConfirmMismatch() {
                // On mismatch, the view is sent back to its setPassword step so the pair is drawn
                // again from the start.
                passwordView.setPassword();
                GzjjSetPasswordUI.this.showToast(getString(R.string.twice_password_not_same));
            }

            @Override
            public void onUnlockSuccess() {
                GzjjSetPasswordUI.this.showToast(getString(R.string.unlock_password_sucess));
                // A correct pattern does not close the screen by itself; closing happens in
                // login() once the response is handled.
                login();
            }

            @Override
            public void onUnlockFailed() {
                GzjjSetPasswordUI.this.showToast(getString(R.string.unlock_password_faield));
            }
        });


        // The fingerprint prompt is offered only while a session exists, and it is posted to the
        // main thread 200 ms later.
        if (!UserManager.getInstance().isLoggedOut()) {
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The preference key is per user: the fixed prefix joined with the user's
                    // sfzmhm, read as a boolean from the SYS store.
                    boolean iszw = (Boolean) ShareUtils.getInstance().getValue(
                            ShareUtils.ESHARE.SYS, "use_zhiwen" + UserManager.getInstance().getUser().sfzmhm,
                            ShareUtils.ETYPE.BOOL);
                    // Fingerprint is offered only in CHECK mode, only when the user enabled it and
                    // only when the device reports the prompt as available.
                    if (mode == ESETPWD.CHECK && iszw) {
                        BiometricPromptManager manager = BiometricPromptManager.from(GzjjSetPasswordUI.this);
                        if (manager.isBiometricPromptEnable()) {
                            manager.authenticate(new BiometricPromptManager.OnBiometricIdentifyCallback() {
                                // Every callback except onSucceeded does nothing, so after a
                                // cancel, failure or error the user can still unlock by drawing
                                // the pattern.
                                @Override
                                public void onUsePassword() {
                                }

                                @Override
                                public void onSucceeded() {

                                    login();
                                }

                                @Override
                                public void onFailed() {
                                }

                                @Override
                                public void onError(int code, String error) {
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                        }
                    }
                }
            }, 200);
        }
    }

    /**
     * 登录请求
     */
    private void login() {
        // Unlocking by pattern and by fingerprint both arrive here; the loading dialog is hidden
        // at the start of onResponse.
        showLoading("登录中...");
        handleResponse(new ResponseCallback() {
            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams params = new RequestParams();
                    // This must match getOpType, which also returns 1109.
                    params.put("op_type", 1109);
                    // The request reuses the yhbh and mima already held in memory, so no
                    // credentials are typed on this screen.
                    params.put("yhbh", UserManager.getInstance().getUser().yhbh);
                    params.put("mm", UserManager.getInstance().getUser().mima);
                    params.put("autologin", 1);
                    params.put("yzm", "");
                    params.put("taskid", "goto_login");

                    return params;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            public String getTag() {
                return GzjjSetPasswordUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject object) {
                GzjjSetPasswordUI.this.hideLoading();
                // A null response or any nonzero result counts as failure; with result 0 but an
                // unparseable user, the screen simply stays open.
                if (object != null && object.optInt("result") == 0) {
                    QDWMasterMM user = QDWMasterMM.jsonToMode(object);
                    if (user != null) {
                        // 保留本地的手势密码和登录密码
                        user.shou_shi_pwd = UserManager.getInstance().getUser().shou_shi_pwd;
                        user.mima = UserManager.getInstance().getUser().mima;

                        UserManager.getInstance().saveUser(user);

                        // A non-empty smsMsg is shown in a dialog before closing; without it the
                        // screen finishes at once.
                        if (!TextUtils.isEmpty(object.optString("smsMsg"))) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(GzjjSetPasswordUI.this);
                            builder.setTitle("提示");
                            builder.setMessage(object.optString("smsMsg"));
                            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                            // The help button exists only when smsurl is present; it opens the
                            // page with request code 0 and closes this screen.
                            if (!TextUtils.isEmpty(object.optString("smsurl"))) {
                                builder.setPositiveButton("查看帮助", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        WebViewActivity.startForResult(GzjjSetPasswordUI.this, object.optString("smsurl"), true, 0);
                                        finish();
                                    }
                                });
                            }

                            AlertDialog dialog = builder.create();
                            // Back and outside taps cannot close the dialog, so it always ends
                            // through one of its buttons, and both call finish().
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);

                            dialog.show();
                        } else {
                            finish();
                        }
                    }
                } else {
                    // Failure clears the session, notifies MainActivity1's static callback if one
                    // is set, and replaces this screen with LoginUI.
                    UserManager.getInstance().logout();
                    if (MainActivity1.passwordCallback != null) {
                        MainActivity1.passwordCallback.onAction();
                    }
                    GzjjSetPasswordUI.this.showToast(getMessageOrDefault("登录失败，请重新登录"));

                    Intent intent = new Intent(GzjjSetPasswordUI.this, LoginUI.class);
                    GzjjSetPasswordUI.this.startActivity(intent);
                    finish();
                }
            }

            @Override
            public int getOpType() {
                return 1109;
            }
        });
    }

    /**
     * Back is consumed, so this screen can only be left through its own flows; other keys keep the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 手势密码设置
     */
    public enum ESETPWD {
        /**
         * Each value matches the extra that initViews decodes: 0 for SET, 1 for RESET, 2 for
         * CHECK.
         */
        SET (0), RESET (1), CHECK (2);

        private int value;

        ESETPWD(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 函数回调
     */
    public interface ResultCallback {
        /**
         * One action callback with no arguments or result.
         */
        void onAction();
    }

    /**
     * 设置手势密码
     * @param context
     * @param esetpwd
     */
    public static void start(Context context, ESETPWD esetpwd) {
        // The mode travels as its int value under the same extra key that initViews reads.
        Intent intent = new Intent(context, GzjjSetPasswordUI.class);
        intent.putExtra("cons_is_reset_shoushi_pwd", esetpwd.getValue());
        context.startActivity(intent);
    }

}
