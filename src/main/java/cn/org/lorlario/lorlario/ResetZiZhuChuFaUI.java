/*
 * Shows one traffic violation record handed over in an Intent, asks the server for its
 * self-service penalty status as soon as the screen opens, and lets the user request a reset after
 * confirming. launch packs the record and three strings into extras. onCreate reads them back,
 * fills the labels through bindViews, then sends the status query. resetChuFa refuses records
 * whose handled flag is "1"; otherwise it confirms and calls doReset. Both requests go through the
 * inherited handleResponse with a ResponseCallback that supplies the tag, request body, op type
 * and reply handling.
 */
package cn.org.lorlario.lorlario;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.model.jdcWfxx;

import org.json.JSONObject;

public class ResetZiZhuChuFaUI extends BaseActivity {

    /**
     * Read by bindViews, both request bodies and resetChuFa, so it must be present in the extras
     * before bindViews runs; launch always puts it there.
     */
    private jdcWfxx violationInfo;
    /**
     * These three strings are sent only with the reset request, as hphm, hpzl and wfjfs.
     */
    private String plateNumber;
    private String plateType;
    private String pointsText;

    private TextView weifaTimeView;
    private TextView weifaPlaceView;
    private TextView weifaActionView;
    private TextView collectAgencyView;
    private TextView weifaPointsView;
    private TextView fineAmountView;
    private TextView paidFlagView;
    private TextView handledFlagView;
    private TextView handleTimeView;
    private TextView failReasonView;
    private TextView decisionNumberView;
    private TextView policeTeamNumberView;

    /**
     * params needs at least three entries, in the order plate number, plate type, points; fewer
     * throws ArrayIndexOutOfBoundsException, and any beyond the third are ignored. The extra keys
     * must match the ones onCreate reads.
     */
    public static void launch(final Activity activity, final jdcWfxx wfxx, String... params) {
        Intent intent = new Intent(activity, ResetZiZhuChuFaUI.class);
        intent.putExtra("jdc_info", wfxx);
        intent.putExtra("jdc_haoma", params[0]);
        intent.putExtra("jdc_zhonglei", params[1]);
        intent.putExtra("jdc_fenshu", params[2]);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lorlario_reset_zizhuchufa_ui);

        bindHeadViews();
        headTitleView.setVisibility(View.VISIBLE);
        headTitleView.setText("查询自主处罚");

        leftTopButton.setVisibility(View.VISIBLE);
        leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
        leftTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                finish();
            }
        });

        // Extras are read before bindViews because bindViews dereferences violationInfo straight
        // away.
        violationInfo = (jdcWfxx) getIntent().getSerializableExtra("jdc_info");
        plateNumber = getIntent().getStringExtra("jdc_haoma");
        plateType = getIntent().getStringExtra("jdc_zhonglei");
        pointsText = getIntent().getStringExtra("jdc_fenshu");

        bindViews();
        // Started at once so the failure-reason label set to a loading text in bindViews gets
        // replaced by the server's answer.
        queryChuFaStatus();
    }

    private void bindViews() {
        weifaTimeView = (TextView) findViewById(R.id.weifashijian);
        weifaPlaceView = (TextView) findViewById(R.id.weifadidian);
        weifaActionView = (TextView) findViewById(R.id.weifaxingwei);
        collectAgencyView = (TextView) findViewById(R.id.caijijiguan);
        weifaPointsView = (TextView) findViewById(R.id.weifajifenshu);
        fineAmountView = (TextView) findViewById(R.id.fakuanjine);
        paidFlagView = (TextView) findViewById(R.id.jiaokuanbiaoji);
        handledFlagView = (TextView) findViewById(R.id.chulibiaoji);
        handleTimeView = (TextView) findViewById(R.id.chuli_shijian);
        failReasonView = (TextView) findViewById(R.id.shibaiyuanyin);
        decisionNumberView = (TextView) findViewById(R.id.juedingshuhao);
        policeTeamNumberView = (TextView) findViewById(R.id.jiaojingduihao);

        weifaTimeView.setText("违法时间：" + violationInfo.getWfsj());
        weifaPlaceView.setText("违法地点：" + violationInfo.getWfdz());
        weifaActionView.setText("违法行为：" + violationInfo.getWfxw());
        collectAgencyView.setText("采集机关：" + violationInfo.getCjjg());
        weifaPointsView.setText("违法记分数：" + violationInfo.getWfjfs());
        fineAmountView.setText("罚款金额：" + violationInfo.getFkje());

        // A null or empty flag hides its row. Otherwise "0" shows unpaid and any other value shows
        // paid, so "2" also reads as paid.
        if (TextUtils.isEmpty(violationInfo.jkbj)) {
            paidFlagView.setVisibility(View.GONE);
        } else {
            paidFlagView.setVisibility(View.VISIBLE);
            paidFlagView.setText("交款标记：" + (violationInfo.jkbj.equals("0") ? "未交款" : "已交款"));
        }

        if (TextUtils.isEmpty(violationInfo.clbj)) {
            handledFlagView.setVisibility(View.GONE);
        } else {
            handledFlagView.setVisibility(View.VISIBLE);
            // Only "0" shows unhandled; every other non-empty value shows that a decision has been
            // generated.
            handledFlagView.setText("处理标记：" + (violationInfo.clbj.equals("0") ? "未处理" : "已生成决定书"));
        }

        if (TextUtils.isEmpty(violationInfo.clsj)) {
            handleTimeView.setVisibility(View.GONE);
        } else {
            handleTimeView.setVisibility(View.VISIBLE);
            handleTimeView.setText("处理时间：" + violationInfo.clsj);
        }

        // Placeholder overwritten by the status query's onResponse.
        failReasonView.setText("失败原因：获取中...");
    }

    private void queryChuFaStatus() {
        showLoading("查询中，请稍候...");
        handleResponse(new ResponseCallback() {
            @Override
            public String getTag() {
                return ResetZiZhuChuFaUI.this.getClass().getSimpleName();
            }

            @Override
            public JSONObject createRequest() {
                // If building the params throws, the exception is dropped and null is returned in
                // place of a body.
                try {
                    RequestParams params = new RequestParams();
                    params.put("task_id", "check_reset_weifa");
                    params.put("xh", violationInfo.getXh());
                    // The body carries the same op type that getOpType reports, 1046 here.
                    params.put("op_type", getOpType());
                    return params;
                } catch (Exception e) {
                }
                return null;
            }

            @Override
            public void onResponse(final JSONObject resp) {
                hideLoading();
                if (resp != null) {
                    // optInt gives 0 when result is missing or not a number, so such a reply also
                    // takes this branch as long as a data array is present.
                    if (resp.optInt("result") == 0 &&
                            resp.optJSONArray("data") != null) {
                        // Only the first element of data is used. The decision and team rows
                        // appear only when it exists, but the message is labelled as the penalty
                        // result either way.
                        final JSONObject data = resp.optJSONArray("data").optJSONObject(0);
                        if (data != null) {
                            decisionNumberView.setVisibility(View.VISIBLE);
                            policeTeamNumberView.setVisibility(View.VISIBLE);
                            decisionNumberView.setText("决定书号：" + data.optString("jdsbh"));
                            policeTeamNumberView.setText("交警队号：" + data.optString("jjdh"));
                        }
                        failReasonView.setText("处罚结果：" + resp.optString("msg"));
                    } else {
                        // A non-zero result, or a missing data array, turns the same label into a
                        // failure reason.
                        failReasonView.setText("失败原因：" + resp.optString("msg"));
                    }
                } else {
                    // With no reply object, getMessageOrDefault supplies the toast text, using the
                    // generic query failure text as its fallback.
                    showToast(getMessageOrDefault("查询失败，请稍候重试"));
                }
            }

            @Override
            public int getOpType() {
                return 1046;
            }
        });
    }

    private void doReset() {
        showLoading("重置中，请稍候...");
        handleResponse(new ResponseCallback() {
            @Override
            public String getTag() {
                return ResetZiZhuChuFaUI.this.getClass().getSimpleName();
            }

            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams params = new RequestParams();
                    params.put("task_id", "reset_weifa_chuli");
                    params.put("xh", violationInfo.getXh());
                    params.put("hphm", plateNumber);
                    params.put("hpzl", plateType);
                    // pointsText goes out exactly as received from the launching screen; it is not
                    // checked against the record's own getWfjfs value.
                    params.put("wfjfs", pointsText);
                    params.put("op_type", getOpType());
                    return params;
                } catch (Exception e) {
                }
                return null;
            }

            @Override
            public void onResponse(final JSONObject response) {
                hideLoading();
                if (response != null) {
                    // The server message is shown for success and failure alike. An empty msg
                    // falls back to the failure text, even when result is 0.
                    showToast(TextUtils.isEmpty(response.optString("msg")) ? "重置失败，请稍候重试" : response.optString("msg"));
                    // Only result 0 closes this screen. On any other result the user stays here
                    // and can try again.
                    if (response.optInt("result") == 0) {
                        finish();
                    }
                } else {
                    showToast(getMessageOrDefault("重置失败，请稍候重试"));
                }
            }

            @Override
            public int getOpType() {
                // The reset uses op type 1071, also written into the body, while the status query
                // uses 1046.
                return 1071;
            }
        });
    }

    /**
     * Takes a View so it can act as a click handler.
     */
    public void resetChuFa(View v) {
        // The check is null-safe. Only exactly "1" blocks the reset, so a flag of "2" shows a
        // generated decision in bindViews yet can still be reset.
        if ("1".equals(violationInfo.clbj)) {
            showToast("该违法已经处罚成功，无法重置，请点击缴纳罚款进行交款操作");
            return;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("重置");
        builder.setMessage("您确定要重置您的违法信息吗？");
        // The request starts only from the positive button, after the dialog is dismissed.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                doReset();
            }
        });
        // The negative button only closes the dialog; no request is sent.
        builder.setNegativeButton("再想想", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Left empty; this screen loads its data from onCreate instead.
     */
    @Override
    public void initDataHook() {

    }
}
