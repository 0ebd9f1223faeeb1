/*
 * Activity screen that looks up a vehicle's existing reservation and lets the user cancel it. The
 * user fills in the plate prefix, plate number, plate type and engine number. A query (optype
 * 1028) shows the first returned reservation in the ChaXunYuYue view, and that view's cancel
 * action sends a cancel request (optype 1034) after a confirmation dialog. The form is first
 * filled from the stored car list, then overwritten and locked if a MyCarAndCard arrives in the
 * "car_model" intent extra. Both requests go through handleResponse with a ResponseCallback that
 * builds the request from the current form and handles the reply, sharing one progressDialog
 * field.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.AppDataManager;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.manager.VersionManager;
import cn.org.lorlario.lorlario.model.CarInfo;
import cn.org.lorlario.lorlario.model.MyCarAndCard;
import cn.org.lorlario.lorlario.utils.GZJJLog;
import cn.org.lorlario.lorlario.view.ChaXunYuYue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 车辆查询自己已预约的申车
public class ChaXunYuYueUI extends BaseActivity {
    // 选择车辆类型
    private final static String[] vehicleTypes = {
            "02-小型汽车（蓝牌)",
            "01-大型汽车(黄牌)",
            "06-外籍汽车(黑牌)",
    };

    // 车牌前面的字母
    private final static String[] plateLetters = {
            "贵A", "贵B", "贵C", "贵D", "贵E", "贵F", "贵G", "贵H", "贵J", "贵O"
    };

    // 车牌前面的首字母
    private Spinner platePrefixSpinner;
    // 车牌后面的数字部分
    private EditText plateNumberText;
    // 车辆发动机号
    private EditText engineNumberText;
    // 车辆类型选择
    private Spinner plateTypeSpinner;

    /**
     * Stays disabled until both the plate number and the engine number are non-empty; the shared
     * TextWatcher toggles its state, background and label.
     */
    private Button submitButton;

    /**
     * Shown only after a query returns at least one reservation; hidden on an empty or failed
     * query and after a successful cancel.
     */
    private ChaXunYuYue yuyueView;

    /**
     * Shared by the query and cancel flows; each request replaces it with a new dialog, and it is
     * dismissed in onResponse or initDataHook.
     */
    private ProgressDialog progressDialog;
    /**
     * Null when no "car_model" extra was passed, in which case the form stays editable.
     */
    private MyCarAndCard carAndCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_already_yuyue_shenche);
        carAndCard = (MyCarAndCard) getIntent().getSerializableExtra("car_model");

        bindHeadViews();

        // The later VISIBLE call wins, so the back button ends up shown and closes the screen.
        leftTopButton.setVisibility(View.INVISIBLE);
        headTitleView.setText("查询已预约信息");
        leftTopButton.setVisibility(View.VISIBLE);
        leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
        leftTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        plateNumberText = (EditText) findViewById(R.id.hphmText);
        engineNumberText = (EditText) findViewById(R.id.fdjhText);
        submitButton = (Button) findViewById(R.id.button2);

        yuyueView = (ChaXunYuYue) findViewById(R.id.chaxun_show_yuyue);
        plateTypeSpinner = (Spinner) findViewById(R.id.hpzlText);
        ArrayAdapter<String> vehicleTypeAdapter = new ArrayAdapter<String>(
                this, R.layout.yuyueshenche_spinner_item, vehicleTypes);
        vehicleTypeAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        plateTypeSpinner.setAdapter(vehicleTypeAdapter);

        platePrefixSpinner = (Spinner) findViewById(R.id.hphmSpin);
        ArrayAdapter<String> vehicleAdapter = new ArrayAdapter<String>(this,
                R.layout.yuyueshenche_spinner_item, plateLetters);
        vehicleAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        platePrefixSpinner.setAdapter(vehicleAdapter);

        // Sets the initial state by hand because the watcher only runs when text changes, and both
        // fields start empty.
        submitButton.setEnabled(false);
        submitButton.setBackgroundResource(R.drawable.btn_blue1);
        submitButton.setText("请输入完整信息");

        TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both fields are checked rather than only s, so one watcher serves both fields.
                // For example, plate "12345" with an empty engine number keeps the button
                // disabled.
                if (TextUtils.isEmpty(plateNumberText.getText())
                        || TextUtils.isEmpty(engineNumberText.getText())) {
                    submitButton.setEnabled(false);
                    submitButton.setBackgroundResource(R.drawable.btn_blue1);
                    submitButton.setText("请输入完整信息");
                } else {
                    submitButton.setEnabled(true);
                    submitButton.setBackgroundResource(R.drawable.btn_blue);
                    submitButton.setText("确定");
                }
            }
        };
        // Later setText calls during prefill also fire this watcher, so a fully prefilled form
        // enables the button.
        plateNumberText.addTextChangedListener(textWatcher);
        engineNumberText.addTextChangedListener(textWatcher);

        // Replaces the empty list from the field initializer; the result may be null or empty,
        // which fillFormFromCarList tolerates.
        carInfoList = AppDataManager.getInstance().getCarInfos();

        // Runs before the intent block below, so values from carAndCard override the stored first
        // car.
        fillFormFromCarList(true);

        yuyueView.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ChaXunYuYueUI.this);
                builder.setTitle("提示");
                builder.setMessage("您确定要取消吗?");
                // The "是的" (yes) answer sits on the negative button, so cancelYuyue runs from
                // there; the positive "再想想" button only closes the dialog.
                builder.setNegativeButton("是的", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        cancelYuyue();
                    }
                });
                builder.setPositiveButton("再想想", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });

        // 传入了车辆信息时，填写并锁定表单
        if (carAndCard != null) {

            // set vehicle type
            for (int index = 0; index < vehicleTypes.length; index++) {
                String vehicleType = vehicleTypes[index];
                // Matches by substring, and the first entry containing the code wins. For example,
                // hpzl "02" selects index 0, "02-小型汽车（蓝牌)".
                if (vehicleType.contains(carAndCard.hpzl)) {
                    plateTypeSpinner.setSelection(index);
                    break;
                }
            }

            // set hphm prefix letter
            for (int index = 0; index < plateLetters.length; index++) {
                String plateLetter = plateLetters[index];
                // For example, hphm "贵A12345" contains "贵A" and selects index 0.
                if (carAndCard.hphm.contains(plateLetter)) {
                    platePrefixSpinner.setSelection(index);
                    break;
                }
            }
            // Drops the two-character prefix, so "贵A12345" becomes "12345". hphm must be at least
            // two characters or substring throws.
            plateNumberText.setText(carAndCard.hphm.substring(2, carAndCard.hphm.length()));

            engineNumberText.setText(carAndCard.fdjh);

            // Locks the form to the passed vehicle, so queries and cancels always use its values.
            plateTypeSpinner.setEnabled(false);
            platePrefixSpinner.setEnabled(false);
            plateNumberText.setEnabled(false);
            engineNumberText.setEnabled(false);

        }
    }

    /**
     * Initialized at construction, before onCreate, then replaced there by the stored car list.
     */
    private List<CarInfo> carInfoList = new ArrayList<CarInfo>();

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Uses only the first stored car, and only when visibility is true; a null or empty list
     * leaves the form untouched.
     */
    private void fillFormFromCarList(boolean visibility) {
        if (carInfoList != null && carInfoList.size() > 0) {
            if (visibility) {
                selectSpinnerItem(platePrefixSpinner, carInfoList.get(0).hpdd);
                plateNumberText.setText(carInfoList.get(0).hphm);
                // Selection needs an exact match of the whole item text, such as "02-小型汽车（蓝牌)"; a
                // bare "02" selects nothing.
                selectSpinnerItem(plateTypeSpinner, carInfoList.get(0).hpzl);
                engineNumberText.setText(carInfoList.get(0).fdjh);
            }
        }
    }

    /**
     * Scans the adapter and selects the first item whose toString equals item exactly, otherwise
     * leaving the selection unchanged. A null item throws, because equals is called on it.
     */
    public static void selectSpinnerItem(Spinner spinner, String item) {
        SpinnerAdapter adapter = spinner.getAdapter();
        int count = adapter.getCount();

        for (int i = 0; i < count; i++) {
            if (item.equals(adapter.getItem(i).toString())) {
                spinner.setSelection(i, true);
                break;
            }
        }
    }

    // 取消自己已预约的申车
    private void cancelYuyue() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("提示");
        progressDialog.setMessage("请稍等...");
        progressDialog.show();
        handleResponse(new ResponseCallback() {

            @Override
            public String getTag() {
                return ChaXunYuYueUI.this.getClass().getSimpleName();
            }

            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams param = new RequestParams();
                    // Must agree with getOpType below, which returns the same 1034.
                    param.put("optype", 1034);
                    param.put("ctype", 1);
                    param.put("cver", VersionManager.getInstance().getCurrentVersion());
                    // The full plate joins the spinner prefix and the trimmed number, e.g. "贵A" +
                    // "12345" gives "贵A12345".
                    param.put("hphm", platePrefixSpinner.getSelectedItem().toString()
                            + plateNumberText.getText().toString().trim());
                    // Sends only the two-digit code from the selected type, e.g. "02" from
                    // "02-小型汽车（蓝牌)".
                    param.put("hpzl", plateTypeSpinner.getSelectedItem().toString().substring(0, 2));
                    param.put("fdjh", engineNumberText.getText().toString().trim());
                    param.put("taskid", "cancel_shenche");
                    return param;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public void onResponse(JSONObject json) {
                // Calls createRequest again to rebuild the sent request from the current form for
                // the log line.
                GZJJLog.log(GZJJLog.LOGINFO.D, "zj", "chaxun_yuyue-----------<><><<><> " + json + "   send json " +
                        createRequest().toString());
                progressDialog.dismiss();
                // 服务器返回的数据
                if (json != null) {
                    // optInt returns 0 when "result" is missing or not numeric, so such a reply
                    // takes the success branch.
                    int result = json.optInt("result");
                    if (result == 0) {//取消成功
                        // Hides the reservation card, since the shown reservation no longer
                        // applies after cancelling.
                        yuyueView.setVisibility(View.GONE);
                        showToast(getMessageOrDefault("该次预约取消成功"));
                    } else {
                        showToast(getMessageOrDefault("该次预约取消失败"));
                    }
                } else {
                    showToast(getMessageOrDefault("该次预约取消失败"));
                }
            }

            @Override
            public int getOpType() {
                return 1034;
            }
        });
    }

    // 开始查询
    public void startCheck(View v) {
        // Delegates to queryYuyue; the View argument is not used.
        queryYuyue();
    }

    private void queryYuyue() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("提示");
        progressDialog.setMessage("请稍等...");
        progressDialog.show();
        handleResponse(new ResponseCallback() {

            @Override
            public String getTag() {
                return ChaXunYuYueUI.this.getClass().getSimpleName();
            }

            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams param = new RequestParams();
                    // Must agree with getOpType below, which returns the same 1028.
                    param.put("optype", 1028);
                    param.put("ctype", 1);
                    param.put("cver", VersionManager.getInstance().getCurrentVersion());
                    param.put("hphm", platePrefixSpinner.getSelectedItem().toString()
                            + plateNumberText.getText().toString().trim());
                    param.put("hpzl", plateTypeSpinner.getSelectedItem().toString().substring(0, 2));
                    param.put("fdjh", engineNumberText.getText().toString().trim());
                    param.put("taskid", "chaxun_yuyue");
                    return param;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public void onResponse(JSONObject json) {
                GZJJLog.log(GZJJLog.LOGINFO.D, "zj", "chaxun_yuyue-----------<><><<><> " + json + "   send json " +
                        createRequest().toString());
                // Guards against a missing dialog before dismissing.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Built from the form, e.g. "贵A,12345,02-小型汽车（蓝牌),E123", and saved on every reply,
                // including empty or failed ones.
                String carInfoString = platePrefixSpinner.getSelectedItem().toString() + ","
                        + plateNumberText.getText().toString().trim() + "," +
                        plateTypeSpinner.getSelectedItem().toString() + "," +
                        engineNumberText.getText().toString().trim();
                AppDataManager.getInstance().addCarInfo(carInfoString);
                // 服务器返回的数据
                if (json != null) {
                    // Only the first element of "data" is shown, even if more are returned.
                    JSONArray resultData = json.optJSONArray("data");
                    if (resultData != null && resultData.length() > 0) {// 该车辆还有申请
                        JSONObject resultInfo = resultData.optJSONObject(0);
                        yuyueView.setVisibility(View.VISIBLE);
                        // Date "yyrq" and time "yysj" are joined with a space; the plate and
                        // engine number shown come from the form, not the reply.
                        yuyueView.setInfo(resultInfo.optString("yyrq") + " " +
                                        resultInfo.optString("yysj"),
                                resultInfo.optString("jgdz"), resultInfo.optString("jcdd"),
                                platePrefixSpinner.getSelectedItem().toString() + plateNumberText.getText().toString().trim(),
                                engineNumberText.getText().toString().trim(),
                                resultInfo.optString("jylx"), resultInfo.optString("sjhm"));
                    } else {
                        yuyueView.setVisibility(View.GONE);
                        showToast(getMessageOrDefault("没有查询到您的信息"));
                    }
                } else {
                    yuyueView.setVisibility(View.GONE);
                    showToast(getMessageOrDefault("查询已预约的信息失败"));
                }
            }

            @Override
            public int getOpType() {
                return 1028;
            }
        });
    }

    @Override
    public void initDataHook() {
        // Dismisses a still-showing request dialog; the isShowing check skips dialogs that are
        // already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
