/*
 * Shows the registration details returned by the earlier login, lets the user fill in what is
 * missing and set a password, and submits the form as op type 1151. launch serialises the login
 * response into the Intent, and onCreate parses it back into infoJson. bindViews wires the widgets
 * and the password strength listener, then fillData copies data[0] into the form and disables
 * editing of text fields the server already filled. shouquanSure validates the two password fields
 * and sends the form together with serverVerifyCode; on success a dialog closes the screen.
 */
package cn.org.lorlario.lorlario.childUI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.org.lorlario.lorlario.BaseActivity;
import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.utils.GZJJLog;
import cn.org.lorlario.lorlario.utils.Md5Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能:贵州公安注册信息确认
 */
public class GuiZhouGongAnShowUI extends BaseActivity{
    /**
     * Null when the Intent extra is missing or cannot be parsed; fillData checks for that.
     */
    private JSONObject infoJson;
    /**
     * Each entry starts with a one-letter code. fillData matches the server's sfzmlx against these
     * strings with contains, and the request sends back only the first character of the selected
     * entry; for example, selecting index 7 sends "H".
     */
    private static final String[] certTypes = new String[]{
            "A居民身份证","B组织机构代码证书","C军官证","D士兵证", "E军官离退休证","F境外人员身份证明","G外交人员身份证明","H居民户口簿","J单位注销证明","K居住暂住证明","L驻华机构证明","M临时居民身份证","N统一社会信用代码","P个体工商户营业执照注册号"};
    private EditText nameInput;
    private EditText phoneInput;
    private EditText idCardNumberInput;
    private Spinner certTypeSpinner;
    private EditText emailInput;
    private EditText postcodeInput;
    private CheckBox authCheckBox;
    /**
     * Three bars that afterTextChanged lights according to countCharClasses: 0 lights none, 1 the
     * first, 2 the first two and 3 all three.
     */
    private TextView weakStrengthView;
    private TextView mediumStrengthView;
    private TextView strongStrengthView;
    private EditText passwordInput;
    private EditText passwordAgainInput;
    private String serverVerifyCode;//取自1150登录返回的fwqjym，注册时回传

    /**
     * The caller must pass a non-null response. It travels as a String extra because JSONObject is
     * neither Parcelable nor Serializable.
     */
    public static  void launch(Activity activity, JSONObject infoJson){
        Intent intent = new Intent(activity, GuiZhouGongAnShowUI.class);
        intent.putExtra("json_info", infoJson.toString());
        activity.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guizhou_gongan_show_ui);
        // finish() does not stop onCreate, so the views are still bound and fillData still runs;
        // its null check on infoJson keeps a missing or unparseable extra from filling anything.
        try{
            infoJson = new JSONObject(getIntent().getStringExtra("json_info"));
        }catch(Exception e){
            e.printStackTrace();
            finish();
        }
        bindHeadViews();
        headTitleView.setText("注册信息确认");
        leftTopButton.setVisibility(View.VISIBLE);
        leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
        leftTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GuiZhouGongAnShowUI.this.finish();
            }
        });
        // bindViews must run before fillData, which writes into the widgets that bindViews looks
        // up.
        bindViews();
        fillData();
    }
    /**
     * 功能：返回一个密码强度（包含数字、小写字母、大写字母的种类数）
     * */
    private int countCharClasses(String password){
        if(TextUtils.isEmpty(password)){
            return 0;
        }
        char[] passwordChar = password.toCharArray();
        int count = 0;
        boolean b0 = false;
        boolean b1 = false;
        boolean b2 = false;
        for(char c: passwordChar){
            // The ranges are 0-9 (0x30-0x39), a-z (0x61-0x7A) and A-Z (0x41-0x5A). Once a flag is
            // set, later characters of that class fail every branch and are skipped.
            if(!b0&&Integer.valueOf(c)>= 0x30&&Integer.valueOf(c)<=0x39){
                count++;
                b0 = true;
            }else if(!b1&&Integer.valueOf(c)>=0x61&&Integer.valueOf(c)<=0x7A){
                count++;
                b1 = true;
            }else if(!b2&&Integer.valueOf(c)>=0x41&&Integer.valueOf(c)<=0x5A){
                count++;
                b2 = true;
            }
        }
        return count;
    }

    private void fillData(){
        // A missing data array leaves every field empty and editable, and leaves serverVerifyCode
        // null.
        if (infoJson == null||infoJson.optJSONArray("data")==null) return;
        JSONArray array = infoJson.optJSONArray("data");
        // Only the first element of data is used.
        JSONObject info = array.optJSONObject(0);
        serverVerifyCode = info.optString("fwqjym");
        nameInput.setText(info.optString("xm"));
        // A field stays editable only when the server left it empty, so prefilled values cannot be
        // changed before they are submitted.
        nameInput.setEnabled(TextUtils.isEmpty(info.optString("xm")));
        phoneInput.setText(info.optString("sjhm"));
        phoneInput.setEnabled(TextUtils.isEmpty(info.optString("sjhm")));
        idCardNumberInput.setText(info.optString("sfzmhm"));
        idCardNumberInput.setEnabled(TextUtils.isEmpty(info.optString("sfzmhm")));
        // The spinner is locked only when a matching entry is found; for example, sfzmlx "A"
        // selects index 0. With no match the spinner keeps its default selection and stays
        // editable.
        if(!TextUtils.isEmpty(info.optString("sfzmlx"))){
            for(int i=0;i<certTypes.length;i++){
                if(certTypes[i].contains(info.optString("sfzmlx"))){
                    certTypeSpinner.setSelection(i);
                    certTypeSpinner.setEnabled(false);
                    break;
                }
            }
        }
        emailInput.setText(info.optString("email"));
        emailInput.setEnabled(TextUtils.isEmpty(info.optString("email")));
        postcodeInput.setText(info.optString("yzbm"));
        postcodeInput.setEnabled(TextUtils.isEmpty(info.optString("yzbm")));
        // Only an isauth of 1 checks the box; a missing key gives 0 and leaves it unchecked.
        authCheckBox.setChecked(info.optInt("isauth")==1?true:false);
    }

    private void bindViews() {
        nameInput = (EditText) findViewById(R.id.gongan_zhuce_fname_et);
        phoneInput = (EditText) findViewById(R.id.login_shenfenzheng_lxdz_et);
        idCardNumberInput = (EditText) findViewById(R.id.login_zhuce_sfzmhm_et);
        certTypeSpinner = (Spinner) findViewById(R.id.login_shenfenzheng_sfzmlx_et);
        emailInput = (EditText) findViewById(R.id.login_shenfenzheng_email_et);
        postcodeInput = (EditText) findViewById(R.id.login_shenfenzheng_yzbm_et);
        authCheckBox = (CheckBox) findViewById(R.id.login_shenfenzheng_isauth_et);
        weakStrengthView = (TextView) findViewById(R.id.gongan_login_pwd_ruo);
        mediumStrengthView = (TextView) findViewById(R.id.gongan_login_pwd_zhong);
        strongStrengthView = (TextView) findViewById(R.id.gongan_login_pwd_qiang);
        passwordInput = (EditText) findViewById(R.id.gongan_login_ui_password);
        passwordAgainInput = (EditText) findViewById(R.id.gongan_login_ui_password_again);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so the bars follow the current text, including dropping
                // back to 0 when the field is cleared.
                int strength = countCharClasses(s.toString());
                switch (strength){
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

        // certTypes is the adapter's data, so spinner positions equal certTypes indices, which the
        // selection loop in fillData relies on.
        ArrayAdapter arrayAdapter = new ArrayAdapter(GuiZhouGongAnShowUI.this, R.layout.yuyueshenche_spinner_item,certTypes);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        certTypeSpinner.setAdapter(arrayAdapter);
    }

    /**
     * Checks in order that the password is present, has at least 6 characters as typed, that the
     * confirmation is present, and that both are equal; only the first failing check is shown. For
     * example, "abc12" fails on length before the confirmation is looked at.
     */
    public void shouquanSure(View view){
        if(TextUtils.isEmpty(passwordInput.getText())){
            showToast("请设置登录密码");
        }else if(passwordInput.getText().toString().length()<6){
            showToast("密码最少设置六位");
        }else if(TextUtils.isEmpty(passwordAgainInput.getText())){
            showToast("请确认你的密码");
        }else if(!passwordInput.getText().toString().equals(passwordAgainInput.getText().toString())){
            showToast("密码不一致");
        }else{
            showLoading();
            handleResponse(new ResponseCallback() {
                @Override
                public JSONObject createRequest() {
                    try {
                        RequestParams jsonObject = new RequestParams();
                        jsonObject.put("optype", 1151);
                        jsonObject.put("taskid", "shouquan_gongan_login_sure");
                        jsonObject.put("sjhm", phoneInput.getText().toString());
                        // Sends only the leading letter code of the selected entry; the String
                        // cast holds because the adapter is built from certTypes.
                        jsonObject.put("sfzmlx", ((String)certTypeSpinner.getSelectedItem()).substring(0, 1));
                        jsonObject.put("xm", nameInput.getText().toString());
                        jsonObject.put("sfzmhm", idCardNumberInput.getText().toString());
                        jsonObject.put("email", emailInput.getText().toString());
                        // Unlike the other fields, the password is trimmed before it is hashed.
                        jsonObject.put("mm", Md5Utils.md5(passwordInput.getText().toString().trim()));
                        // Echoes back the fwqjym value that fillData read from the login response.
                        jsonObject.put("fwqjym", serverVerifyCode);
                        return jsonObject;
                    }catch(Exception e){
                        return null;
                    }
                }
                @Override
                public void onResponse(final JSONObject response) {
                    GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "yanzhengma---->1151:" + response);
                    hideLoading();
                    if(response!=null&&response.optInt("result")==0){
                        AlertDialog.Builder builder = new AlertDialog.Builder(GuiZhouGongAnShowUI.this);
                        builder.setTitle("提示");
                        // The server's msg is put in front of the fixed success text; optString
                        // gives an empty prefix when msg is absent.
                        builder.setMessage(response.optString("msg") + "，注册成功，请返回首页登陆您的账号");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The login screen was not finished when it launched this one, so
                                // closing here returns to it.
                                GuiZhouGongAnShowUI.this.finish();
                            }
                        });
                        builder.create().show();
                    }else{
                        showToast(getMessageOrDefault("注册失败，请稍后再试"));
                    }
                }
                @Override
                public String getTag() {
                    return  GuiZhouGongAnShowUI.this.getClass().getSimpleName();
                }

                @Override
                public int getOpType() {
                    return  1151;
                }
            });
        }
    }

    @Override
    public void initDataHook() {

    }
}
