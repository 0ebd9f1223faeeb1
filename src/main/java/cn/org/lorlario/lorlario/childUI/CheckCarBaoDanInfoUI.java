/*
 * Shows the compulsory traffic insurance policy for one vehicle, identified by the plate number
 * and plate type passed in the launch intent. start packs the two values under the keys that
 * onCreate reads back. onCreate closes the page if either is empty; otherwise loadInsurance sends
 * op type 1158. The response goes to showInsurance, which appends one row per field to the
 * container, and then to getResultMessage, whose non-empty result is shown as a toast.
 */
package cn.org.lorlario.lorlario.childUI;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import cn.org.lorlario.lorlario.BaseActivity;
import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.utils.GZJJLog;
import cn.org.lorlario.lorlario.view.TongYongShowView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 车辆交强险保单信息
 */
public class CheckCarBaoDanInfoUI extends BaseActivity {
    private String plateNumber;
    private String plateType;
    private LinearLayout container;

    /**
     * Launch helper; the extra keys used here must match those read in onCreate.
     */
    public static void start(Activity context, String hphm, String hpzl) {
        Intent intent = new Intent(context, CheckCarBaoDanInfoUI.class);
        intent.putExtra("_hphm", hphm);
        intent.putExtra("_hpzl", hpzl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lorlario_check_car_baodan_info_ui);

        plateNumber = getIntent().getStringExtra("_hphm");
        plateType = getIntent().getStringExtra("_hpzl");

        // Returning before bindHeadViews and findViewById means no request is sent and no views
        // are set up when either plate value is missing.
        if (TextUtils.isEmpty(plateNumber) || TextUtils.isEmpty(plateType)) {
            showToast("车辆信息错误，请退出重试");
            finish();
            return;
        }
        container = (LinearLayout) findViewById(R.id.lorlario_check_car_info_container);

        bindHeadViews();
        headTitleView.setText("交强险保单信息");
        leftTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        loadInsurance();
    }

    public void loadInsurance() {
        showLoading();
        handleResponse(new ResponseCallback() {
            @Override
            public int getOpType() {
                return 1158;
            }

            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams params = new RequestParams();
                    params.put("optype", 1158);
                    params.put("hphm", plateNumber);
                    params.put("hpzl", plateType);
                    params.put("taskid", "get_all_baoxian_chuangkou");
                    return params;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public String getTag() {
                return CheckCarBaoDanInfoUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject response) {
                // Logs the raw response, which may be null, before any handling.
                GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "yanzhengma---->1057:" + response);
                hideLoading();
                // showInsurance runs first and may toast its own failure text; getResultMessage is
                // then asked for a message with the given fallback, and a second toast appears
                // only if it returns non-empty text.
                showInsurance(response);
                String message = getResultMessage(response, "获取信息失败，请重新进入该页面尝试");
                if (!TextUtils.isEmpty(message)) {
                    showToast(message);
                }
            }
        });
    }

    private void showInsurance(JSONObject response) {
        // A null response or any result other than 0 shows a failure toast and adds no rows.
        if (response == null || response.optInt("result") != 0) {
            showToast("车辆保险信息获取失败，请稍后重试");
            return;
        }
        // 显示车辆保险信息
        JSONArray data = response.optJSONArray("data");
        // Only the first element of the data array is shown; a missing or empty array, or a first
        // element that is not an object, leaves the container untouched.
        JSONObject jo = data == null ? null : data.optJSONObject(0);
        if (jo == null) {
            return;
        }
        // Each row gets its own TongYongShowView, with TOP for the first, BOTTOM for the last and
        // MIDDLE between, so the seven rows form one block. Plate number and type come from the
        // intent rather than the response, and missing response keys show as empty text because
        // optString returns an empty string.
        TongYongShowView bean = new TongYongShowView(CheckCarBaoDanInfoUI.this);
        container.addView(bean.show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.TOP, "号牌号码：" + plateNumber, null));


        bean = new TongYongShowView(CheckCarBaoDanInfoUI.this);
        // The raw plate type code is passed through findVehicleType before it is displayed.
        container.addView(bean.show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE, "号牌种类："
                + findVehicleType(plateType), null));

        bean = new TongYongShowView(CheckCarBaoDanInfoUI.this);
        container.addView(bean.show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE, "保险单号：" +
                jo.optString("bxdh"), null));

        bean = new TongYongShowView(CheckCarBaoDanInfoUI.this);
        container.addView(bean.show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE, "被保险人：" +
                jo.optString("bbxr"), null));

        bean = new TongYongShowView(CheckCarBaoDanInfoUI.this);
        container.addView(bean.show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE, "保险公司名称："
                + jo.optString("bxname"), null));

        bean = new TongYongShowView(CheckCarBaoDanInfoUI.this);
        container.addView(bean.show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE, "生效日期："
                + jo.optString("sxrq"), null));

        bean = new TongYongShowView(CheckCarBaoDanInfoUI.this);
        container.addView(bean.show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.BOTTOM,
                "终止日期：" + jo.optString("zzrq"), null));
    }

    @Override
    public void initDataHook() {
    }
}
