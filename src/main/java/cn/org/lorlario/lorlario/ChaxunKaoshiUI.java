/*
 * Looks up a booked exam by ID number and subject, and can cancel it. onCreate wires the views:
 * the confirm button is enabled only while the ID field is non-empty and one of four subject
 * radios is checked. A click validates the ID, saves it through AppDataManager and calls
 * queryBooking. queryBooking and cancelBooking each show a ProgressDialog held in the shared
 * progressDialog field, build a ResponseCallback whose request carries the trimmed ID and the
 * checked radio's label, and pass it to handleResponse. A successful query fills and shows
 * showView, whose cancel control asks for confirmation and then runs cancelBooking.
 */
package cn.org.lorlario.lorlario;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.AppDataManager;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.manager.VersionManager;
import cn.org.lorlario.lorlario.utils.GZJJLog;
import cn.org.lorlario.lorlario.utils.IdCardUtils;
import cn.org.lorlario.lorlario.view.ChaxunShowkaoshiView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询预约考试信息
 */
public class ChaxunKaoshiUI extends BaseActivity {

    /**
     * Read directly by both request builders when the request is created, so the ID text and
     * subject come from the widgets as they are at that moment.
     */
    private EditText idCardEdit;
    private RadioButton kemu1Radio, kemu2Radio, kemu3Radio, kemu4Radio;
    private Button confirmButton;
    private ChaxunShowkaoshiView showView;
    /**
     * Shared by queryBooking and cancelBooking, and dismissed by their response handlers and by
     * initDataHook.
     */
    private ProgressDialog progressDialog;

    /**
     * 标准入口方法
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 初始化
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chaxun_jiashizheng_kaoshi_ui);

        bindHeadViews();
        headTitleView.setText("预约结果查询");
        leftTopButton.setVisibility(View.VISIBLE);
        leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);

        leftTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 获取视图layout中控件
        idCardEdit = (EditText) findViewById(R.id.jszhText);
        kemu1Radio = (RadioButton) findViewById(R.id.kemu_1);
        kemu2Radio = (RadioButton) findViewById(R.id.kemu_2);
        kemu3Radio = (RadioButton) findViewById(R.id.kemu_3);
        kemu4Radio = (RadioButton) findViewById(R.id.kemu_4);
        confirmButton = (Button) findViewById(R.id.button2);
        showView = (ChaxunShowkaoshiView) findViewById(R.id.chaxunkaishi_show_view);

        // 初始化按钮状态
        confirmButton.setEnabled(false);
        // The starting state matches the else branch of the two listeners below, so the button
        // looks the same before and after the first evaluation.
        confirmButton.setBackgroundResource(R.drawable.btn_blue1);
        confirmButton.setText("请输入完整信息");

        // 读取本地身份证信息
        String id = AppDataManager.getInstance().readJszInfo();
        // Only a saved value of exactly 18 characters is prefilled; null or a 15-character value
        // leaves the field empty. This setText runs before the TextWatcher is attached, so it does
        // not enable the button; that happens once a subject radio is checked, because the radio
        // listener also sees the non-empty ID.
        if (id != null && id.length() == 18) {
            idCardEdit.setText(id);
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Being enabled only guarantees non-empty text and a checked subject, so a short
                // or malformed ID still reaches this check and gets the toast instead of a
                // request.
                if (!IdCardUtils.isValidIdCard(idCardEdit.getText().toString().trim())) {// 判断身份证是否有效
                    Toast.makeText(ChaxunKaoshiUI.this, "身份证号不正确", Toast.LENGTH_SHORT).show();
                } else {
                    // The ID is stored only after it passes validation, so a later onCreate can
                    // prefill it through readJszInfo.
                    AppDataManager.getInstance().saveJszInfo(idCardEdit.getText().toString().trim());// 将用户输入的身份证存入本地
                    queryBooking();// 访问服务器 请求考试信息
                }
            }
        });


        idCardEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Concatenates the four checked states, for example
                // "============falsetruefalsefalse" when only the second subject is selected.
                GZJJLog.log(GZJJLog.LOGINFO.D, "zj",
                        "============" + kemu1Radio.isChecked() + kemu2Radio.isChecked() + kemu3Radio.isChecked() + kemu4Radio.isChecked());
                // 都填写了,按钮可用
                if (!TextUtils.isEmpty(idCardEdit.getText()) && (kemu1Radio.isChecked() || kemu2Radio.isChecked() || kemu3Radio.isChecked() || kemu4Radio.isChecked())) {
                    confirmButton.setEnabled(true);
                    confirmButton.setBackgroundResource(R.drawable.btn_blue);
                    confirmButton.setText("确定");
                }
                // 有一个没填写,不可用
                else {
                    confirmButton.setEnabled(false);
                    confirmButton.setBackgroundResource(R.drawable.btn_blue1);
                    confirmButton.setText("请输入完整信息");
                }
            }
        });

        // 监听radioButton
        CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 都填写了,按钮可用
                if (!TextUtils.isEmpty(idCardEdit.getText()) && (kemu1Radio.isChecked() || kemu2Radio.isChecked() || kemu3Radio.isChecked() || kemu4Radio.isChecked())) {
                    confirmButton.setEnabled(true);
                    confirmButton.setBackgroundResource(R.drawable.btn_blue);
                    confirmButton.setText("确定");
                }
                // 有一个没填写,不可用
                else {
                    confirmButton.setEnabled(false);
                    confirmButton.setBackgroundResource(R.drawable.btn_blue1);
                    confirmButton.setText("请输入完整信息");
                }
            }
        };

        kemu1Radio.setOnCheckedChangeListener(checkedChangeListener);
        kemu2Radio.setOnCheckedChangeListener(checkedChangeListener);
        kemu3Radio.setOnCheckedChangeListener(checkedChangeListener);
        kemu4Radio.setOnCheckedChangeListener(checkedChangeListener);

        // 取消预约
        showView.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder b = new AlertDialog.Builder(ChaxunKaoshiUI.this);
                b.setTitle("提示");
                b.setMessage("您确定要取消吗?");

                // The labels are swapped against the usual roles: the negative button "是的"
                // confirms and runs cancelBooking, while the positive "再想想" only closes the
                // dialog.
                b.setNegativeButton("是的", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        cancelBooking();//将取消预约发送服务器
                    }
                });
                b.setPositiveButton("再想想", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                b.create().show();
            }
        });

    }

    /**
     * Sends op type 1035 with the same ID and subject fields as the query, but with taskid
     * "cancel_kaoshi"; a result of 0 hides showView, since the shown booking no longer applies.
     */
    private void cancelBooking() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("提示");
        progressDialog.setMessage("请稍等...");
        progressDialog.show();

        final ResponseCallback responseCallback = new ResponseCallback() {

            @Override
            public int getOpType() {
                return 1035;
            }

            @Override
            public JSONObject createRequest() {
                try {
                    // The first checked radio in order one to four supplies its label text as the
                    // subject; if none is checked the subject is sent as an empty string.
                    String kmStr = "";
                    if (kemu1Radio.isChecked()) {
                        kmStr = kemu1Radio.getText().toString();
                    } else if (kemu2Radio.isChecked()) {
                        kmStr = kemu2Radio.getText().toString();
                    } else if (kemu3Radio.isChecked()) {
                        kmStr = kemu3Radio.getText().toString();
                    } else if (kemu4Radio.isChecked()) {
                        kmStr = kemu4Radio.getText().toString();
                    }

                    RequestParams params = new RequestParams();
                    // optype must match getOpType() above, or the reply may not be routed to
                    // this callback.
                    params.put("optype", 1035);
                    params.put("ctype", 1);
                    params.put("cver", VersionManager.getInstance().getCurrentVersion());
                    params.put("jszh", idCardEdit.getText().toString().trim());// 身份证
                    params.put("km", kmStr);// 考试科目
                    params.put("taskid", "cancel_kaoshi");

                    return params;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public String getTag() {
                return ChaxunKaoshiUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject response) {

                // The log calls createRequest() again, which rebuilds the parameters from the
                // current widgets rather than reusing the object that was sent.
                GZJJLog.log(GZJJLog.LOGINFO.D, "zj", "chaxun_yuyue-----------<><><<><> " + response + "   send json " + createRequest().toString());
                progressDialog.dismiss();
                if (response != null) {
                    // optInt returns 0 when "result" is missing, so a reply without that key is
                    // treated as a successful cancellation.
                    int result = response.optInt("result");
                    if (result == 0) {
                        showView.setVisibility(View.GONE);
                        showToast(getMessageOrDefault("该次预约取消成功"));
                    } else {
                        showToast(getMessageOrDefault("该次预约取消失败"));
                    }
                } else {
                    showToast(getMessageOrDefault("该次预约取消失败"));
                }
            }
        };

        handleResponse(responseCallback);
    }


    /**
     * Queries with op type 1031 and taskid "chaxun_kaoshi"; on success the first returned booking
     * is shown in showView, otherwise showView is hidden and a toast explains why.
     */
    private void queryBooking() {
        // Each request creates a new dialog and overwrites the field, so initDataHook only
        // reaches the most recent one.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("提示");
        progressDialog.setMessage("请稍等...");
        progressDialog.show();

        final ResponseCallback responseCallback = new ResponseCallback() {

            @Override
            public int getOpType() {
                return 1031;
            }

            @Override
            public JSONObject createRequest() {
                try {
                    String kmStr = "";
                    if (kemu1Radio.isChecked()) {
                        kmStr = kemu1Radio.getText().toString();
                    } else if (kemu2Radio.isChecked()) {
                        kmStr = kemu2Radio.getText().toString();
                    } else if (kemu3Radio.isChecked()) {
                        kmStr = kemu3Radio.getText().toString();
                    } else if (kemu4Radio.isChecked()) {
                        kmStr = kemu4Radio.getText().toString();
                    }

                    RequestParams params = new RequestParams();
                    params.put("optype", 1031);
                    params.put("ctype", 1);
                    params.put("cver", VersionManager.getInstance().getCurrentVersion());
                    params.put("jszh", idCardEdit.getText().toString().trim());// 身份证
                    params.put("km", kmStr);// 考试科目
                    params.put("taskid", "chaxun_kaoshi");

                    return params;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public String getTag() {
                return ChaxunKaoshiUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject response) {

                // The dismissal is posted with runOnUiThread, so it also works if onResponse is
                // invoked off the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
                GZJJLog.log(GZJJLog.LOGINFO.D, "zj",
                        "<><><<>><><><>------" + response);
                if (response != null) {
                    int result = response.optInt("result");
                    if (result == 0) {
                        // Only the first element is displayed; a reply with two bookings shows the
                        // first and ignores the second. A missing or empty "data" array hides the
                        // view and reports that nothing was found.
                        JSONArray array = response.optJSONArray("data");
                        if (array != null && array.length() > 0) {
                            JSONObject obj = array.optJSONObject(0);
                            showView.setVisibility(View.VISIBLE);
                            // optString yields an empty string for any missing key, so a partial
                            // record still displays, with blanks.
                            showView.setInfo(obj.optString("ksdd"), obj.optString("xm"), obj.optString("jszh"),
                                    obj.optString("sjhm"), obj.optString("kskm"));
                            showView.setInfoEx(obj.optString("yykc"), obj.optString("kcdz"), obj.optString("yyrq"),
                                    obj.optString("yysj"), obj.optString("shzt"), obj.optString("shjg"));
                        } else {
                            showView.setVisibility(View.GONE);
                            showToast(getMessageOrDefault("没有查询到您的信息"));
                        }
                    } else {
                        showView.setVisibility(View.GONE);
                        showToast(getMessageOrDefault("没有查询到您的信息"));
                    }
                } else {
                    showView.setVisibility(View.GONE);
                    showToast(getMessageOrDefault("查询已预约考试信息失败"));
                }
            }
        };

        handleResponse(responseCallback);
    }

    @Override
    public void initDataHook() {
        // The null check covers the case where no request has been made yet, and isShowing avoids
        // dismissing a dialog already closed by a response.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
