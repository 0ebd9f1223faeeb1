/*
 * Reconciles a penalty decision number with the server and shows the result. The number is typed
 * in and checked by turnJiaoKuan, or supplied through start, in which case onCreate pre-fills it
 * and runs doDuizhang right away. The response follows one of two paths. Result -239 shows a
 * result and a feedback note and records a local receipt row. Any other result lists the
 * reconciliation lines and, when a url is present, adds a tappable link that opens it in
 * WebViewActivity.
 */
package cn.org.lorlario.lorlario.childUI;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.org.lorlario.lorlario.BaseActivity;
import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.WebViewActivity;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.database.SystemDbHelper;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.manager.UserManager;
import cn.org.lorlario.lorlario.model.HZBHModel;
import cn.org.lorlario.lorlario.utils.GZJJLog;
import cn.org.lorlario.lorlario.utilsDB.DBManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class YiJianDuiZhangUI extends BaseActivity {

    private EditText jueDingShuInput;
    private TextView resultText;

    /**
     * Passing an empty jdsbh opens the screen with no automatic request.
     */
    public static void start(Activity activity,String jdsbh){
        Intent charIntent = new Intent(activity,YiJianDuiZhangUI.class);
        charIntent.putExtra("jdsbh",jdsbh);
        activity.startActivity(charIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lorlario_yijian_duizhang_ui);
        String jdsbh = getIntent().getStringExtra("jdsbh");
        bindHeadViews();
        leftTopButton.setVisibility(View.VISIBLE);
        leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
        leftTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headTitleView.setText("一键对账");
        jueDingShuInput = (EditText) findViewById(R.id.please_input_juedingshu_hao_duizhang);
        resultText = (TextView) findViewById(R.id.show_juedingshu_hao_duizhang);
        // An auto-filled number goes straight to doDuizhang, so the 16-character check in
        // turnJiaoKuan applies only to manual submission.
        if(!TextUtils.isEmpty(jdsbh)){
            jueDingShuInput.setText(jdsbh);
            doDuizhang();
        }
    }

    /**
     * Click handler that rejects an empty input or any length other than 16 characters before
     * reconciling.
     */
    public void turnJiaoKuan(View view) {
        if (TextUtils.isEmpty(jueDingShuInput.getText().toString())) {
            showToast("决定书编号不能为空");
        } else if (jueDingShuInput.getText().toString().length() != 16) {
            showToast("决定书编号长度必须是16位");
        } else {
            doDuizhang();
        }
    }

    /**
     * Sends the current input text, not a cached value, so the text field must already hold the
     * number.
     */
    public void doDuizhang() {
        showLoading();
        handleResponse(new ResponseCallback() {
            @Override
            public int getOpType() {
                return 4005;
            }

            @Override
            public String getTag() {
                return YiJianDuiZhangUI.this.getClass().getSimpleName();
            }

            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams params = new RequestParams();
                    params.put("optype", 4005);
                    params.put("jdsbh", jueDingShuInput.getText().toString());
                    params.put("taskid", "get_all_tingche_chuangkou");
                    return params;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public void onResponse(final JSONObject jsonObject) {
                GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "yanzhengma---->1159:" + jsonObject);
                hideLoading();
                if (jsonObject != null) {
                    // The server's "msg" is shown as a toast for every non-null response, before
                    // the result is checked.
                    showToast(jsonObject.optString("msg"));
                    // Only result -239 takes the receipt path; every other code takes the display
                    // path below.
                    if(jsonObject.optInt("result") == -239){
                        resultText.setText("对账结果：" + jsonObject.optString("dzjg")+"\n意见反馈说明："+ jsonObject.optString("yjfksm"));
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        HZBHModel model = new HZBHModel();
                        model.shijian = formatter.format(new Date(System.currentTimeMillis()));
                        // The receipt copies the phone, ID and name of the currently logged-in
                        // user; the region, category and plate fields are stored as empty strings.
                        model.shouji = UserManager.getInstance().getUser().sjhm;
                        model.shenfen = UserManager.getInstance().getUser().sfzmhm;
                        model.xinming = UserManager.getInstance().getUser().xm;
                        model.feedback = "一键对账";
                        model.huizhibianhao = jsonObject.optString("yjfkid");
                        model.suoshudiqu = "";
                        model.suoshufenlei = "";
                        model.haopai = "";
                        // Inserts one row per successful response, so repeating the reconciliation
                        // adds more rows.
                        DBManager.getInstance(SystemDbHelper.getInstance()).insert(HZBHModel.class,model);
                    } else {
                        String showInfo = "";
                        if(!TextUtils.isEmpty(jsonObject.optString("dzjg"))){
                            // "dzjg" holds pipe-separated lines; "A|B" becomes "A\nB\n", each
                            // segment on its own line.
                            String[] principals = jsonObject.optString("dzjg").split("\\|");
                            for(String str : principals){
                                showInfo = showInfo + str + "\n";
                            }
                        }
                        if (TextUtils.isEmpty(jsonObject.optString("url"))) {
                            resultText.setText("对账结果：" + showInfo);
                        } else {
                            // The inline "（联系方式 url）。" text is replaced with "，", and a
                            // "(联系方式：url)" suffix is appended, so the link text always sits at the
                            // end.
                            String s1 = "对账结果：" + showInfo.replace("（联系方式 " + jsonObject.optString("url")+"）。", "，");
                            int len1 = s1.length();
                            // The span runs from len1 to len2 and covers only the appended suffix;
                            // for example, if s1 has 10 characters and the url has 5, the
                            // 12-character suffix gives a span from 10 to 22.
                            String s2 = s1 + "(联系方式：" + jsonObject.optString("url") + ")" ;
                            int len2 = s2.length();
                            SpannableString ss = new SpannableString(s2);
                            ss.setSpan(new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    // jsonObject is final so that this click handler can read the
                                    // url; the page opens for a result with request code 1000.
                                    WebViewActivity.startForResult(YiJianDuiZhangUI.this,jsonObject.optString("url"),false,1000);
                                }
                            },len1,len2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            resultText.setText(ss);
                            // Without LinkMovementMethod, the TextView would not send taps to the
                            // ClickableSpan.
                            resultText.setMovementMethod(LinkMovementMethod.getInstance());
                        }
                    }
                } else {
                    // This fallback text is used only when there is no response object at all.
                    showToast(getMessageOrDefault("一键对账请求失败，请稍后再试"));
                }
            }
        });
    }

    @Override
    public void initDataHook() {}
}
