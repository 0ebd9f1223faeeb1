/*
 * Login screen that takes an ID number, a password and an SMS code. It can request the code and
 * submits the login through the inherited handleResponse callback flow, then opens MainActivity1
 * on success. Previously used ID numbers are kept as a comma-separated list in login.txt. A
 * background thread reads that list at creation to fill the ID input and build a drop-down of
 * InfoView rows, and a successful login appends the new ID. Requesting a code starts a one-second
 * Handler countdown that locks the code button. On first launch a non-cancelable privacy dialog
 * must be accepted before permissions are checked, or the process exits.
 */
package cn.org.lorlario.lorlario;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.AppDataManager;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.manager.UserManager;
import cn.org.lorlario.lorlario.manager.VersionManager;
import cn.org.lorlario.lorlario.model.QDWMasterMM;
import cn.org.lorlario.lorlario.utils.GZJJLog;
import cn.org.lorlario.lorlario.utils.Md5Utils;
import cn.org.lorlario.lorlario.utilsShare.ShareUtils;
import cn.org.lorlario.lorlario.view.InfoView;
import cn.org.lorlario.lorlario.view.PrivacyDialog;
import cn.org.lorlario.lorlario.view.QrCodeDialog;
import cn.org.lorlario.lorlario.view.YinSiDialog;

import org.json.JSONObject;

public class LoginUI extends  BaseActivity{

    private EditText idNumberInput,passwordInput,captchaInput;
    private LinearLayout savedAccountLayout;
    private ImageView expandArrow;
    private QrCodeDialog scanDialog;
    private PrivacyDialog privacyDialog;
    private Button getCodeButton;

    /**
     * Remaining countdown seconds. It starts at 60, drops by one on each handler tick and is reset
     * to 60 when the countdown ends, so the next request starts fresh.
     */
    private int secondsLeft = 60;

    /**
     * Message code for the countdown handler; the handler does no countdown work for any other
     * what value.
     */
    private final int  MSG_COUNTDOWN=1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gjjjzd_login_ui);
        idNumberInput= (EditText) findViewById(R.id.login_shenfenzheng_haoma);
        passwordInput= (EditText) findViewById(R.id.login_input_password);
        captchaInput= (EditText) findViewById(R.id.login_input_password_yzm);
        savedAccountLayout= (LinearLayout) findViewById(R.id.login_shenfenzheng_haoma_save_layout);
        expandArrow= (ImageView) findViewById(R.id.login_shenfenzheng_haoma22);
        getCodeButton = (Button)findViewById(R.id.login_forget_password_yzm);
        // Toggles the saved-account list. With no rows yet it only shows a toast, so an empty list
        // is never expanded. The arrow image follows the new visibility: up when shown, down when
        // hidden.
        expandArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (savedAccountLayout.getChildCount()<=0){
                    showToast("当前没有输入记录");
                    return;
                }
                savedAccountLayout.setVisibility(savedAccountLayout.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
                expandArrow.setImageResource(savedAccountLayout.getVisibility()==View.VISIBLE?R.drawable.up:R.drawable.down);
            }
        });

        // Leaves for MainActivity1 without logging in; finish() takes this screen off the back
        // stack.
        findViewById(R.id.mian_login_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(LoginUI.this, MainActivity1.class);
                startActivity(intent);
                finish();
            }
        });
        // Opens MianQianUI on top of this screen, which stays on the back stack underneath.
        findViewById(R.id.yichangyonghu_mianqian_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginUI.this,MianQianUI.class));
            }
        });
        // The file is read off the main thread, and view changes such as setText and addView are
        // posted back with runOnUiThread, because views may only be changed on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String savedAccounts= AppDataManager.getInstance().readDataFileText("login.txt");
                if (!TextUtils.isEmpty(savedAccounts)){
                    // The file holds IDs each followed by a comma, e.g. "A,B,". split drops the
                    // trailing empty piece and gives [A, B], and the first entry pre-fills the ID
                    // field.
                    final String []accounts=savedAccounts.split(",");
                    if (accounts.length>0){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                idNumberInput.setText(accounts[0]);
                            }
                        });
                        for (String account:accounts){
                            final InfoView infoView=
                                    new InfoView(LoginUI.this);
                            // The first listener passed here deletes this entry and the second one
                            // selects it.
                            infoView.updateWithIcon(false,true,false,false,R.drawable.zc_09,account,account,new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Removes the entry from the text as it was read at
                                            // load time and rewrites the file. For example,
                                            // deleting B from "A,B," leaves "A,". The row is then
                                            // taken out of the list.
                                            String values=savedAccounts.replace(account+",","");
                                            AppDataManager.getInstance().overwriteDataFile(values,"login.txt");
                                            savedAccountLayout.removeView(infoView);
                                        }
                                    });

                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Picking a row fills the ID field and toggles the
                                            // list closed, keeping the arrow image in step.
                                            idNumberInput.setText(account);
                                            savedAccountLayout.setVisibility(savedAccountLayout.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
                                            expandArrow.setImageResource(savedAccountLayout.getVisibility()==View.VISIBLE?R.drawable.up:R.drawable.down);
                                        }
                                    });

                                }
                            });
                            // Rows are added in file order, so the list shows the saved order.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    savedAccountLayout.addView(infoView);
                                }
                            });

                        }
                    }
                }
            }
        }).start();
        // The version check runs once for each creation of this screen.
        VersionManager.getInstance().checkVersionIfPermitted(this);

        // The SYS preference already_show records that the privacy dialog was accepted. Until it
        // is true, the dialog appears on every creation.
        boolean alreadyShow= (boolean) ShareUtils.getInstance().getValue(ShareUtils.ESHARE.SYS,"already_show", ShareUtils.ETYPE.BOOL);
        if(!alreadyShow){
            privacyDialog=new PrivacyDialog(this,new YinSiDialog(this).setButtonListeners(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    privacyDialog.dismiss();
                    // Accepting stores the flag before checkPermissions(), so the dialog does not
                    // appear on later launches.
                    ShareUtils.getInstance().putValue(ShareUtils.ESHARE.SYS,"already_show",true);
                    checkPermissions();

                }
            },new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    privacyDialog.dismiss();
                    // Refusing ends the whole process, not just this activity.
                    System.exit(0);
                }
            }));
            // Neither the back key nor an outside tap can dismiss the dialog, so the user must
            // press one of its two buttons.
            privacyDialog.setCancelable(false);
            privacyDialog.setCanceledOnTouchOutside(false);
            privacyDialog.show();
        }
    }

    /**
     * 获取验证码
     */
    public void getYAM(View view) {
        // Requests a verification code for the entered ID number. An empty ID stops here with a
        // toast and sends no request.
        if (TextUtils.isEmpty(idNumberInput.getText())){
            showToast("请输入身份证号码");
            return;
        }
        showLoading();
        handleResponse(new ResponseCallback() {
            @Override
            public String getTag() {
                return LoginUI.this.getClass().getSimpleName();
            }

            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams params = new RequestParams();
                    params.put("optype", getOpType());
                    // The task is get_forget_code with targetOptype 1109, the same op type that
                    // login() sends. The phone and vehicle fields are sent empty, and any
                    // exception while building the request yields a null request.
                    params.put("taskid", "get_forget_code");
                    params.put("phone", "");
                    params.put("jszh", "");
                    params.put("hphm", "");
                    params.put("hpzl", "");
                    params.put("sfzmhm", idNumberInput.getText().toString());
                    params.put("targetOptype",1109);
                    return params;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public void onResponse(JSONObject obj) {
                GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "yanzhengma---->5002:" + obj);
                hideLoading();
                // Only a result of 0 starts the countdown; the toast after it runs in both cases.
                if (obj != null && obj.optInt("result") == 0) {
                    countdownHandler.sendEmptyMessage(MSG_COUNTDOWN);
                }
                showToast(getMessageOrDefault("获取验证码失败"));
            }

            @Override
            public int getOpType() {
                return 1057;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Registers this screen with VersionManager under its toString() key; onDestroy removes
        // the listener using the same key.
        VersionManager.getInstance().addListener(toString(),this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        VersionManager.getInstance().removeListener(toString());

    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the activity, which is the main thread. That lets it change the button directly.
     */
    private Handler countdownHandler  = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==MSG_COUNTDOWN){
                // Trace from 60: the first tick shows 59 and schedules the next tick one second
                // later. After 60 ticks the value is 0, and the next tick restores the button
                // text, enables the button and resets the count to 60. That is about 60 seconds
                // after the first message.
                if (secondsLeft > 0) {
                    secondsLeft--;
                    countdownHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
                    getCodeButton.setEnabled(false);
                    getCodeButton.setText(secondsLeft+"秒后获取");
                } else {
                    getCodeButton.setText("获取验证码");
                    getCodeButton.setEnabled(true);
                    secondsLeft = 60;
                }

            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void initDataHook() {

    }

    /**
     * The scan dialog is created on first use, and the same instance is shown on later taps.
     */
    public void saomaDown(View v){
        if (scanDialog==null){
            scanDialog=new QrCodeDialog(this);
        }
        scanDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the activity closes only when the confirm
        // button calls finish(); cancel just dismisses the dialog.
        if (keyCode==KeyEvent.KEYCODE_BACK){
            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("确定退出贵州交警?");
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
                    finish();
                }
            });
            AlertDialog dialog=builder.create();
            dialog.show();
            return  true;
        } else{
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Checks the ID, the password and the code in that order, stopping at the first empty one with
     * a matching toast, then submits the login with op type 1109.
     */
    public void login(View view){
        if (TextUtils.isEmpty(idNumberInput.getText())){
            showToast("请输入身份证号码");
            return;
        }
        if (TextUtils.isEmpty(passwordInput.getText())){
            showToast("请输入登录密码");
            return;
        }
        if (TextUtils.isEmpty(captchaInput.getText())){
            showToast("请输入验证码");
            return;
        }


        showLoading();
        handleResponse(new ResponseCallback() {
            @Override
            public String getTag() {
                return LoginUI.this .getClass().getSimpleName();
            }

            @Override
            public JSONObject createRequest() {
                try{
                    RequestParams params=new RequestParams();
                    params.put("op_type",getOpType());
                    params.put("yhbh",idNumberInput.getText().toString());
                    // The password goes out as its MD5 hash from Md5Utils instead of the typed
                    // text, and autologin is fixed at 0.
                    params.put("mm", Md5Utils.md5(passwordInput.getText().toString()));
                    params.put("autologin",0);
                    params.put("yzm",captchaInput.getText().toString());
                    params.put("taskid","goto_login");
                    return params;
                }catch (Exception e){
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public void onResponse(final JSONObject obj) {
                hideLoading();
                // Success needs result 0, a non-null model from QDWMasterMM.jsonToMode and a true
                // return from saveUser. If either of the later two steps fails, the loading
                // indicator is hidden and nothing else happens.
                if (obj!=null&&obj.optInt("result")==0){
                    QDWMasterMM mm = QDWMasterMM.jsonToMode(obj);
                    if (mm  != null){
                        // The saved model gets the same MD5 hash of the password that was sent.
                        mm.mima = Md5Utils.md5(passwordInput.getText().toString());
                        if (UserManager.getInstance().saveUser(mm)){

                            String values= AppDataManager.getInstance().readDataFileText("login.txt");
                            // Appends the ID plus a trailing comma when the saved text does not
                            // already contain it. For example, "A," becomes "A,C," after logging
                            // in as C, which keeps the format the loader splits.
                            if (!values.contains(idNumberInput.getText().toString())){
                                AppDataManager.getInstance().overwriteDataFile(values+idNumberInput.getText().toString()+",","login.txt");
                            }

                            // A non-empty smsMsg is shown in a dialog that cannot be cancelled, so
                            // navigation waits until the user presses a button.
                            if (!TextUtils.isEmpty(obj.optString("smsMsg"))){
                                AlertDialog.Builder builder=new AlertDialog.Builder(LoginUI.this);
                                builder.setTitle("提示");
                                builder.setMessage(obj.optString("smsMsg"));
                                builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent intent=new Intent(LoginUI.this, MainActivity1.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                                // The help button exists only when smsurl is set; it opens
                                // MainActivity1 with that URL in the sms_url extra.
                                if (!TextUtils.isEmpty(obj.optString("smsurl"))){
                                    builder.setPositiveButton("查看帮助", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent=new Intent(LoginUI.this, MainActivity1.class);
                                            intent.putExtra("sms_url",obj.optString("smsurl"));
                                            startActivity(intent);
                                            finish();
                                        }
                                    });
                                }
                                AlertDialog dialog=builder.create();
                                dialog.setCancelable(false);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.show();
                            }else {
                                // Without smsMsg the main screen opens at once and this screen
                                // finishes.
                                Intent intent=new Intent(LoginUI.this, MainActivity1.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }

                }else {
                    showToast(getMessageOrDefault("登录失败，请稍后重试"));
                }
            }

            @Override
            public int getOpType() {
                return 1109;
            }
        });
    }

    /**
     * Opens RegisterUI on top of this screen, leaving the login screen underneath.
     */
    public void register(View v){
        startActivity(new Intent(this,RegisterUI.class));
    }

    /**
     * Opens ForgotPWDUI on top of this screen, leaving the login screen underneath.
     */
    public void forget(View v){
        startActivity(new Intent(this,ForgotPWDUI.class));
    }


}
