/*
 * Binds a vehicle from plate prefix, plate number, plate type and engine number, without photos,
 * by sending an op_type 1117 request with bind set to 1. showBindDialog is the static entry point:
 * users whose yhlx is "2" open this screen directly, while others first see a dialog whose bind
 * button opens it. On a result of 0, the cached cards are cleared, an open MyCarUI is told to
 * complete, and the screen closes.
 */
package cn.org.lorlario.lorlario;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.CarCardManager;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.manager.UserManager;
import cn.org.lorlario.lorlario.view.PrivacyDialog;

import org.json.JSONObject;

public class JDCAddUI extends BaseActivity {
    /**
     * Options for platePrefixSpinner; the selected prefix is prepended to the typed number to
     * build hphm.
     */
    private static final String[] platePrefixes = {"\u8d35A", "\u8d35B", "\u8d35C", "\u8d35D", "\u8d35E", "\u8d35F", "\u8d35G",
            "\u8d35H", "\u8d35J", "\u8d35O"};

    private Spinner plateTypeSpinner;
    private EditText plateNumberEdit;
    private EditText engineNumberEdit;
    private Spinner platePrefixSpinner;

    public interface OnCompleteListener {
        void onComplete();
    }

    /**
     * Needs a logged-in user, since getUser().yhlx is compared with equals and must not be null.
     */
    public static void showBindDialog(LayoutInflater layoutInflater, final Activity activity) {
        if (UserManager.getInstance().getUser().yhlx.equals("2")) {
            activity.startActivity(new Intent(activity,
                    cn.org.lorlario.lorlario.JDCAddUI.class));
        } else {
            View v = layoutInflater.inflate(
                    R.layout.jingwutong_chayan_dialog, null);
            Button tijiao_btn = (Button) v
                    .findViewById(R.id.chayan_dialog_tijiao);
            Button quanzi_btn = (Button) v.findViewById(R.id.chayan_dialog_check);
            Button chexiao_btn = (Button) v
                    .findViewById(R.id.chayan_dialog_check_all);
            chexiao_btn.setVisibility(View.VISIBLE);
            // The inflated view becomes the content of a PrivacyDialog; each visible button's
            // listener dismisses it first.
            final PrivacyDialog dialog = new PrivacyDialog(activity, v);
            tijiao_btn.setText("\u7ed1\u5b9a\u673a\u52a8\u8f66");
            chexiao_btn.setText("\u53d6\u6d88");
            // The quanzi button, whose listener would open JDCAddTwoUI, is hidden, so only the
            // bind and cancel buttons appear.
            quanzi_btn.setVisibility(View.GONE);
            tijiao_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    activity.startActivity(new Intent(activity,
                            cn.org.lorlario.lorlario.JDCAddUI.class));
                }
            });

            quanzi_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    activity.startActivity(new Intent(activity,
                            cn.org.lorlario.lorlario.JDCAddTwoUI.class));
                }
            });
            chexiao_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lorlario_add_jdc_ui);
        bindHeadViews();
        leftTopButton.setVisibility(View.VISIBLE);
        leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
        leftTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headTitleView.setText("\u6dfb\u52a0\u673a\u52a8\u8f66");
        plateTypeSpinner = (Spinner) findViewById(R.id.register_ui_haopai_zhonglei);
        plateNumberEdit = (EditText) findViewById(R.id.hphmText);
        engineNumberEdit = (EditText) findViewById(R.id.register_ui_fadongjihao);
        platePrefixSpinner = (Spinner) findViewById(R.id.hphmSpin);

        ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this,
                R.layout.yuyueshenche_spinner_item, vehicleTypes);
        typeAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        plateTypeSpinner.setAdapter(typeAdapter);

        ArrayAdapter<String> prefixAdapter = new ArrayAdapter<String>(this,
                R.layout.yuyueshenche_spinner_item, platePrefixes);
        prefixAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        platePrefixSpinner.setAdapter(prefixAdapter);
    }


    /**
     * Applies the same two field checks as the photo variant, then sends the request immediately,
     * since there is nothing to zip.
     */
    public void sureBTn(View v) {
        if (TextUtils.isEmpty(plateNumberEdit.getText())) {
            showToast("\u8bf7\u8f93\u5165\u53f7\u724c\u53f7\u7801");
            return;
        }

        if (TextUtils.isEmpty(engineNumberEdit.getText())) {
            showToast("\u8bf7\u8f93\u5165\u53f7\u724c\u53f7\u7801\u5bf9\u5e94\u7684\u53d1\u52a8\u673a\u53f7\u540e\u516d\u4f4d");
            return;
        }

        showLoading();
        handleResponse(new ResponseCallback() {
            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams requestParams = new RequestParams();
                    requestParams.put("op_type", 1117);
                    requestParams.put("hphm", (String) platePrefixSpinner.getSelectedItem() + plateNumberEdit.getText().toString());
                    // hpzl takes the first two characters of the selected type, so a shorter entry
                    // makes substring throw and createRequest return null.
                    requestParams.put("hpzl", ((String) plateTypeSpinner.getSelectedItem()).substring(0, 2));
                    requestParams.put("fdjh", engineNumberEdit.getText().toString());
                    requestParams.put("yhbh", UserManager.getInstance().getUser().yhbh);
                    requestParams.put("taskid", "bind_car");
                    // Unlike the photo screen, this request carries bind = 1 and has no sfzzcf or
                    // file_length field.
                    requestParams.put("bind", 1);
                    return requestParams;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public String getTag() {
                return JDCAddUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject object) {
                hideLoading();
                // Only result 0 drops the cached
                // cards, refreshes MyCarUI if it is open, and closes this screen.
                String toastMessage = getResultMessage(object, "\u6dfb\u52a0\u673a\u52a8\u8f66\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                if (!TextUtils.isEmpty(toastMessage)) {
                    showToast(toastMessage);
                }

                if (object != null && object.optInt("result") == 0) {
                    CarCardManager.getInstance().clearCards();
                    if (MyCarUI.instance != null)
                        MyCarUI.instance.onComplete();
                    finish();
                }
            }

            @Override
            public int getOpType() {
                // Matches the op_type put into the request in createRequest.
                return 1117;
            }

        });
    }

    @Override
    public void initDataHook() {

    }
}
