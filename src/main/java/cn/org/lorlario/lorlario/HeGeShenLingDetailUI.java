/*
 * Shows one 合格标志 (qualification mark) application as a read-only list. start() puts a HeGeModel
 * into the intent under "detail_model", onCreate reads it back, and showDetails turns each field
 * into a labelled text row in detailContainer. The top-right revoke button gets a label and a
 * confirmation dialog but is set to GONE.
 */
package cn.org.lorlario.lorlario;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.org.lorlario.lorlario.model.HeGeModel;
import cn.org.lorlario.lorlario.view.TongYongShowView;

public class HeGeShenLingDetailUI extends BaseActivity {
    private LinearLayout detailContainer;
    private HeGeModel model;

    /**
     * The extra key written here must match the one read in onCreate. Launching this activity any
     * other way leaves model null, and showDetails then fails on the first field.
     */
    public static void start(Activity activity, HeGeModel model) {
        Intent intent = new Intent(activity, HeGeShenLingDetailUI.class);
        intent.putExtra("detail_model", model);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.lorlario_hege_shenling_detail_ui);
        // The cast relies on the extra being the HeGeModel that start() put in.
        this.model = (HeGeModel) this.getIntent().getSerializableExtra(
                "detail_model");
        this.bindHeadViews();
        this.headTitleView.setText("申领详细");
        this.leftTopButton.setVisibility(View.VISIBLE);
        this.leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);

        this.leftTopButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The button is hidden, although its label and confirm handler are still set below.
        this.rightTopButton.setVisibility(View.GONE);
        this.rightTopButton.setText("撤销此次申领");
        this.rightTopButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        HeGeShenLingDetailUI.this);
                builder.setTitle("提示");
                builder.setMessage("确认需要撤销该条合格标志申领请求吗？");
                builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                // The dialog is dismissed before revokeApplication runs.
                                dialog.dismiss();
                                revokeApplication();
                            }
                        });
                builder.setNegativeButton("再想想",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            }
        });

        // The container must be bound before showDetails, which adds every row to it.
        this.detailContainer = (LinearLayout) this
                .findViewById(R.id.hege_biaozhi_layout);
        this.showDetails();
    }

    private void showDetails() {
        // A fresh TongYongShowView is made for each row. The first row uses TOP, the last uses
        // BOTTOM and all others use MIDDLE, so a new row placed between them should use MIDDLE.
        TongYongShowView view = new TongYongShowView(this);
        this.detailContainer.addView(view.show(TongYongShowView.SHOW_TYPE.TEXT,
                TongYongShowView.POSITION_TYPE.TOP, "号牌号码：" + this.model.hphm,
                null));
        view = new TongYongShowView(this);
        // The plate type code is shown through findVehicleType rather than as the raw hpzl value.
        this.detailContainer.addView(view.show(TongYongShowView.SHOW_TYPE.TEXT,
                TongYongShowView.POSITION_TYPE.MIDDLE,
                "号牌种类：" + this.findVehicleType(this.model.hpzl), null));
        view = new TongYongShowView(this);
        this.detailContainer
                .addView(view.show(TongYongShowView.SHOW_TYPE.TEXT,
                        TongYongShowView.POSITION_TYPE.MIDDLE,
                        "使用性质：" + this.model.syxz, null));
        view = new TongYongShowView(this);
        this.detailContainer.addView(view.show(TongYongShowView.SHOW_TYPE.TEXT,
                TongYongShowView.POSITION_TYPE.MIDDLE, "车辆状态：" + this.model.zt,
                null));
        view = new TongYongShowView(this);
        this.detailContainer.addView(view.show(TongYongShowView.SHOW_TYPE.TEXT,
                TongYongShowView.POSITION_TYPE.MIDDLE,
                "联系人姓名：" + this.model.lxr, null));
        view = new TongYongShowView(this);
        this.detailContainer.addView(view.show(TongYongShowView.SHOW_TYPE.TEXT,
                TongYongShowView.POSITION_TYPE.MIDDLE,
                "联系电话：" + this.model.lxdh, null));
        view = new TongYongShowView(this);
        this.detailContainer.addView(view.show(TongYongShowView.SHOW_TYPE.TEXT,
                TongYongShowView.POSITION_TYPE.MIDDLE,
                "所属地区：" + this.model.zone, null));
        view = new TongYongShowView(this);
        this.detailContainer.addView(view.show(TongYongShowView.SHOW_TYPE.TEXT,
                TongYongShowView.POSITION_TYPE.MIDDLE,
                "联系地址：" + this.model.address, null));
        view = new TongYongShowView(this);
        this.detailContainer.addView(view.show(TongYongShowView.SHOW_TYPE.TEXT,
                TongYongShowView.POSITION_TYPE.MIDDLE,
                "邮政编码：" + this.model.yzbm, null));
        view = new TongYongShowView(this);
        this.detailContainer.addView(view.show(TongYongShowView.SHOW_TYPE.TEXT,
                TongYongShowView.POSITION_TYPE.MIDDLE,
                "有效期止：" + this.model.yxqz, null));
        view = new TongYongShowView(this);
        this.detailContainer.addView(view.show(TongYongShowView.SHOW_TYPE.TEXT,
                TongYongShowView.POSITION_TYPE.MIDDLE,
                "初次登记日期：" + this.model.ccdjrq, null));
        view = new TongYongShowView(this);
        this.detailContainer.addView(view.show(TongYongShowView.SHOW_TYPE.TEXT,
                TongYongShowView.POSITION_TYPE.MIDDLE,
                "保险公司：" + this.model.bxgs, null));
        view = new TongYongShowView(this);
        this.detailContainer.addView(view.show(TongYongShowView.SHOW_TYPE.TEXT,
                TongYongShowView.POSITION_TYPE.MIDDLE,
                "保险有效期止：" + this.model.bxyxqz, null));
        view = new TongYongShowView(this);
        // Status "0" shows 待处理 (pending), "1" shows 处理成功 (succeeded), and any other value shows
        // 处理失败 (failed). status must be non-null, since equals is called on it.
        this.detailContainer
                .addView(view.show(TongYongShowView.SHOW_TYPE.TEXT,
                        TongYongShowView.POSITION_TYPE.MIDDLE,
                        "当前状态："
                                + (this.model.status.equals("0") ? "待处理"
                                : this.model.status
                                .equals("1") ? "处理成功"
                                : "处理失败"), null));
        // The note row closes the list with the BOTTOM position.
        view = new TongYongShowView(this);
        this.detailContainer.addView(view.show(TongYongShowView.SHOW_TYPE.TEXT,
                TongYongShowView.POSITION_TYPE.BOTTOM, "备注：" + this.model.bz,
                null));
    }

    private void revokeApplication() {
    }

    @Override
    public void initDataHook() {
    }

}
