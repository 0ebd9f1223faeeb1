/*
 * Introduction screen for self-chosen plate numbers that reuses AnswerBeForeUI, sets its title,
 * relabels and shows its buttons, and sends its three button handlers to the new-car, transfer-in
 * and selection-result screens.
 */
package cn.org.lorlario.lorlario;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class SelectNumberJieShaoUI extends AnswerBeForeUI {
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        headTitleView.setText("自主选号");
        startButton.setText("新车注册");
        vehicleCheckButton.setText("转入登记");
        vehicleCheckButton.setVisibility(View.VISIBLE);
        plateQueryButton.setVisibility(View.VISIBLE);
        plateQueryButton.setText("查询选号结果");
    }

    @Override
    public void setupIntro() {
        introView.setText(getString(R.string.xuanhao_jieshao));
    }

    /**
     * Opens the multi-page new-car flow.
     */
    @Override
    public void startAnswer(View v) {
        startActivity(new Intent(this, SelectNumberUI.class));
    }

    @Override
    public void startCheck(View v) {
        startActivity(new Intent(this, ZhuanRuDengjiUI.class));
    }

    @Override
    public void startChaHao(View v) {
        startActivity(new Intent(this, ChaXunXuanHaoUI.class));
    }
}
