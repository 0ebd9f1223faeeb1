/*
 * Lets the user enter a phone number and pick an accident date, then opens QuickDealAndPayShowUI
 * with both values to look up a quick-handling case. One TextWatcher is shared by the phone field
 * and the date label, so the submit button's state is recomputed whenever either changes.
 * startSelectRiqi writes the chosen date into the label, which fires that same watcher.
 * startChaxun and openDetail then read the trimmed field values and pass them on as Intent extras.
 */
package cn.org.lorlario.lorlario;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The screen is driven by layout-declared click handlers (startChaxun, startSelectRiqi) plus the
 * watcher installed in onCreate; the three view fields are bound there and must exist before
 * either handler runs.
 */
public class ChaxunQuickDealUI extends BaseActivity {
    private EditText phoneEdit;
    private TextView dateText;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.chaxun_kuaichu_kuaipei);

        bindHeadViews();

        headTitleView.setText("查询快处快赔");
        leftTopButton.setVisibility(View.VISIBLE);
        leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
        leftTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        phoneEdit = (EditText) findViewById(R.id.dangshiren_dianhua);
        dateText = (TextView) findViewById(R.id.shiguriqi_show);
        submitButton = (Button) findViewById(R.id.button3);

        // The button starts disabled because both fields are empty on entry; the watcher only runs
        // after a text change, so this initial state has to be set by hand.
        submitButton.setEnabled(false);
        submitButton.setBackgroundResource(R.drawable.btn_blue1);
        submitButton.setText("请输入完整信息");

        TextWatcher ks = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // All three checks must pass: phone not empty, date not empty, and the trimmed
                // phone exactly 11 characters. For example, 11 digits surrounded by spaces still
                // enable the button, while 10 or 12 digits keep it disabled.
                if (!TextUtils.isEmpty(phoneEdit.getText()) && !TextUtils.isEmpty(dateText.getText()) && (phoneEdit.getText().toString().trim().length() == 11)) {
                    submitButton.setEnabled(true);
                    submitButton.setBackgroundResource(R.drawable.btn_blue);
                    submitButton.setText("确定");
                } else {
                    submitButton.setEnabled(false);
                    submitButton.setBackgroundResource(R.drawable.btn_blue1);
                    submitButton.setText("请输入完整信息");
                }

            }
        };

        phoneEdit.addTextChangedListener(ks);
        // Registering the same watcher on the date label means picking a date also re-evaluates
        // the button, even though the user never types into that view.
        dateText.addTextChangedListener(ks);
    }

    public void startChaxun(View view) {
        // Only the date is checked here; the phone length rule is enforced indirectly because the
        // button stays disabled until the watcher accepts it.
        if (!dateText.getText().toString().trim().equals("")) {
            openDetail();
        }
    }

    public void startSelectRiqi(View view) {
        // Reads today's year, month and day so the picker opens on the current date.
        Calendar c = Calendar.getInstance(Locale.CHINA);
        Date mydate = new Date();
        c.setTime(mydate);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);



        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                String m = "", d = "";
                // DatePicker months are zero-based, so one is added before padding: index 8
                // becomes "09" and index 9 becomes "10". The day is not zero-based and is padded
                // as it is.
                if (month + 1 < 10) {
                    m = "0" + (month + 1);
                } else m = "" + (month + 1);

                if (dayOfMonth < 10) {
                    d = "0" + dayOfMonth;
                } else d = "" + dayOfMonth;

                // Produces a fixed-width yyyy/MM/dd string, which is the exact form sent as
                // "shigu_riqi" by openDetail.
                dateText.setText(year + "/" + m + "/" + d);
            }
        };
        DatePickerDialog dialog = new DatePickerDialog(this, dateListener
                , year, month, day);

        dialog.show();

    }


    @Override
    public void initDataHook() {

    }

    /**
     *	打开快处快赔查询结果
     */
    private void openDetail(){
        // The receiving screen reads the values under the keys "dianhua" and "shigu_riqi"; both
        // are trimmed here, as in the watcher check.
        Intent intent = new Intent(this,QuickDealAndPayShowUI.class);
        Bundle bundle = new Bundle();
        bundle.putString("dianhua",phoneEdit.getText().toString().trim());
        bundle.putString("shigu_riqi",dateText.getText().toString().trim());
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
