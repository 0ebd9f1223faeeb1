/*
 * Fills the AnswerBeForeUI intro screen for changing contact numbers. It sets the title, makes the
 * second button visible with a driving-licence label, and supplies the numbered intro text and the
 * start button label. Its two hooks open XiuGaiCheUI for the vehicle contact change and
 * XiuGaiHaoUI for the licence phone change.
 */
package cn.org.lorlario.lorlario;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class XiuGaiLianXiJieShaoUI extends AnswerBeForeUI {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        headTitleView.setText("联系方式修改");
        // The second button is hidden unless a screen shows it, and this one labels it for the
        // driving-licence contact change.
        vehicleCheckButton.setVisibility(View.VISIBLE);
        vehicleCheckButton.setText("修改驾驶证联系方式");
    }

    @Override
    public void setupIntro() {
        String textString = "1此模块提供机动车所有人、驾驶证持有人联系电话修改功能。\n"
                +"2如机动车所有人、驾驶证持有人在公安机关交通管理部门预留的联系电话与实际使用的不一致，需要修改联系电话的，可通过此模块完成自主修改，不需再到车管窗口办理。\n";
        introView.setText(textString);
        startButton.setText("修改机动车联系方式");
    }

    @Override
    public void startAnswer(View v) {
        Intent intent = new Intent(XiuGaiLianXiJieShaoUI.this,XiuGaiCheUI.class);
        startActivity(intent);
    }

    @Override
    public void startCheck(View v) {
        Intent intent = new Intent(XiuGaiLianXiJieShaoUI.this,XiuGaiHaoUI.class);
        startActivity(intent);
    }
}
