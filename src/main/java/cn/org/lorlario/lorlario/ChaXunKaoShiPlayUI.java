/*
 * Screen that queries an exam plan from a city, a chosen year and month, and one of four subject
 * options, then opens KaoShiJiHuaShowUI with the results. onCreate sets up the header and calls
 * initViews, which fills the city list and wires listeners so the confirm button is enabled only
 * when a date is shown and a subject is checked. startSelectRiqi stores the picked year and month
 * in fields, and startChaxun shows a progress dialog and passes a ResponseCallback to the
 * inherited handleResponse. The callback builds the request from the current widget state, and its
 * onResponse reads back the stored year and month.
 */
package cn.org.lorlario.lorlario;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.model.KaoShiPlay;
import cn.org.lorlario.lorlario.utils.GZJJLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class ChaXunKaoShiPlayUI extends BaseActivity {
    /**
     * Static, so all instances share this array, and each initViews call refills its nine slots
     * from string resources before the spinner adapter is built on it.
     */
    private static final String[] cityNames = new String[9];

    private Spinner citySpinner;
    private TextView dateView;
    private RadioButton subjectRadio1;
    private RadioButton subjectRadio2;
    private RadioButton subjectRadio3;
    private RadioButton subjectRadio4;
    private Button confirmButton;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chaxun_kaoshi_jihua_ui);
        bindHeadViews();
        // leftTopButton and headTitleView come from BaseActivity and are only usable after
        // bindHeadViews has run on the inflated layout.
        leftTopButton.setVisibility(View.VISIBLE);
        leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
        leftTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChaXunKaoShiPlayUI.this.finish();
            }
        });
        headTitleView.setText("查询考试计划");
        initViews();
    }

    private void initViews() {
        cityNames[0] = getString(R.string.guiyang);
        cityNames[1] = getString(R.string.liuyanshui);
        cityNames[2] = getString(R.string.zunyi);
        cityNames[3] = getString(R.string.tongren);
        cityNames[4] = getString(R.string.qianxinan);
        cityNames[5] = getString(R.string.bijie);
        cityNames[6] = getString(R.string.anshun);
        cityNames[7] = getString(R.string.qiandongnan);
        cityNames[8] = getString(R.string.qiannan);

        citySpinner = (Spinner) findViewById(R.id.jianshengchengshi);
        dateView = (TextView) findViewById(R.id.shiguriqi_show);
        subjectRadio1 = (RadioButton) findViewById(R.id.kemu_1);
        subjectRadio2 = (RadioButton) findViewById(R.id.kemu_2);
        subjectRadio3 = (RadioButton) findViewById(R.id.kemu_3);
        subjectRadio4 = (RadioButton) findViewById(R.id.kemu_4);
        confirmButton = (Button) findViewById(R.id.button3);

        // The adapter wraps the static array, so the spinner shows the cities in the slot order
        // filled above, and getSelectedItem in createRequest returns one of these strings.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.yuyueshenche_spinner_item, cityNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        citySpinner.setAdapter(adapter);

        // Setting the date text triggers this watcher, so picking a date re-checks whether the
        // form is complete without any other hook.
        dateView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same gate as the radio listener below: the button is enabled only with a
                // non-empty date and at least one checked subject; otherwise it is greyed out and
                // prompts for complete input.
                if (!TextUtils.isEmpty(dateView.getText())) {
                    if (subjectRadio1.isChecked() || subjectRadio2.isChecked() || subjectRadio3.isChecked() || subjectRadio4.isChecked()) {
                        confirmButton.setEnabled(true);
                        confirmButton.setBackgroundResource(R.drawable.btn_blue);
                        confirmButton.setText("确定");
                    } else {
                        confirmButton.setEnabled(false);
                        confirmButton.setBackgroundResource(R.drawable.btn_blue1);
                        confirmButton.setText("请输入完整信息");
                    }
                } else {
                    confirmButton.setEnabled(false);
                    confirmButton.setBackgroundResource(R.drawable.btn_blue1);
                    confirmButton.setText("请输入完整信息");
                }
            }
        });

        // One listener shared by all four subject buttons, so checking or unchecking any of them
        // re-runs the completeness check against the current date text.
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!TextUtils.isEmpty(dateView.getText())) {
                    if (subjectRadio1.isChecked() || subjectRadio2.isChecked() || subjectRadio3.isChecked() || subjectRadio4.isChecked()) {
                        confirmButton.setEnabled(true);
                        confirmButton.setBackgroundResource(R.drawable.btn_blue);
                        confirmButton.setText("确定");
                    } else {
                        confirmButton.setEnabled(false);
                        confirmButton.setBackgroundResource(R.drawable.btn_blue1);
                        confirmButton.setText("请输入完整信息");
                    }
                } else {
                    confirmButton.setEnabled(false);
                    confirmButton.setBackgroundResource(R.drawable.btn_blue1);
                    confirmButton.setText("请输入完整信息");
                }
            }
        };
        subjectRadio1.setOnCheckedChangeListener(listener);
        subjectRadio2.setOnCheckedChangeListener(listener);
        subjectRadio3.setOnCheckedChangeListener(listener);
        subjectRadio4.setOnCheckedChangeListener(listener);
    }

    /**
     * Set only in onDateSet and forwarded as the "nian" and "yue" extras after a successful query,
     * so they describe the last date picked, not necessarily the text sent in the request.
     */
    private int year;
    private String month;

    public void startSelectRiqi(View view) {
        // The locals declared here hide the year and month fields. They only seed the picker with
        // today's date, and the fields stay unchanged until a date is confirmed.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTime(new Date());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int dayOfDate = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int i, int i2, int i3) {
                // The picker's month is zero-based, so 1 is added and single-digit results get a
                // leading zero. For example, i2 = 2 gives "03", while i2 = 9 gives "10". The day
                // argument is ignored, so the text is only year/month.
                String mouth = "";
                if (i2 < 9) {
                    mouth = "0" + (i2 + 1);
                } else {
                    mouth = "" + (i2 + 1);
                }
                ChaXunKaoShiPlayUI.this.year = i;
                ChaXunKaoShiPlayUI.this.month = mouth;
                // The shown text "Y/MM" also becomes the request's "rq" value once createRequest
                // strips the slash, giving "YMM".
                dateView.setText(i + "/" + mouth);
            }
        }, year, month, dayOfDate);
        dialog.show();
    }

    public void startChaxun(View view) {
        // Each query creates a new dialog and overwrites the field, so initDataHook only
        // reaches the latest one.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("提示");
        progressDialog.setMessage("请稍等...");
        progressDialog.show();

        handleResponse(new ResponseCallback(){

            @Override
            public JSONObject createRequest() {
                // Stays null if building the parameters throws, so the callback then returns null.
                JSONObject sendJson = null;
                try {
                    CharSequence kemu = "";
                    RequestParams requestParams = new RequestParams();
                    requestParams.put("optype", getOpType());
                    requestParams.put("ssdq", citySpinner.getSelectedItem().toString().trim());
                    requestParams.put("rq", dateView.getText().toString().trim().replace("/", ""));
                    // The subject is sent as the checked button's visible label, and the first
                    // checked button in order 1 to 4 wins. If none is checked, "kskm" is the empty
                    // string.
                    if (subjectRadio1.isChecked()) {
                        kemu = subjectRadio1.getText();
                    } else if (subjectRadio2.isChecked()) {
                        kemu = subjectRadio2.getText();
                    } else if (subjectRadio3.isChecked()) {
                        kemu = subjectRadio3.getText();
                    } else if (subjectRadio4.isChecked()) {
                        kemu = subjectRadio4.getText();
                    }
                    requestParams.put("kskm", kemu);
                    requestParams.put("taskid", "chaxun_kaoshi_jihua");
                    // RequestParams is assigned to a JSONObject, so it is used directly as the
                    // request body.
                    sendJson = requestParams;
                } catch (Exception e) {
                }

                return sendJson;
            }

            @Override
            public String getTag() {
                return ChaXunKaoShiPlayUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject response) {
                // The log calls createRequest again, which rebuilds the parameters from the
                // widgets as they are now, not as they were when the query was sent.
                GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "this jihua is " + response + "   send json : " + createRequest());
                // The dialog is dismissed before any branch, so both the success path and the
                // failure toast run with it closed.
                progressDialog.dismiss();
                if (response != null) {
                    int result = response.optInt("result");
                    // Only result 0 with a non-null parsed list leads to the result screen. A null
                    // response, any other code, or a null list falls through to the toast.
                    if (result == 0) {
                        ArrayList<KaoShiPlay> plays = KaoShiPlay.jsonToModel(response);
                        if (plays != null) {
                            Intent intent = new Intent(ChaXunKaoShiPlayUI.this, KaoShiJiHuaShowUI.class);
                            intent.putExtra("all_jihua", plays);
                            intent.putExtra("nian", year);
                            intent.putExtra("yue", month);
                            startActivity(intent);
                            return;
                        }
                    }
                }
                // getMessageOrDefault comes from the base class and receives the fallback text
                // "查询考试计划失败" (failed to query the exam plan).
                showToast(getMessageOrDefault("查询考试计划失败"));
            }

            @Override
            public int getOpType() {
                // Returned value is placed in the request as "optype" by createRequest.
                return 1059;
            }

        });

    }

    @Override
    public void initDataHook() {
        // Closes only the dialog in the field; the null check covers a call before any query has
        // created one.
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
