package cn.org.lorlario.lorlario;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Fills the AnswerBeForeUI intro screen for move-car reminders. It sets the title, makes the
 * second button visible with a label for querying results, and sets the intro text and the start
 * button label. startAnswer opens YiCheUI to file a request, and startCheck opens ChaXunYiCheUI to
 * look up results.
 */
public class YiCheJieShaoUI extends AnswerBeForeUI {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        headTitleView.setText("移车提醒");
        vehicleCheckButton.setVisibility(View.VISIBLE);
        vehicleCheckButton.setText("查询移车结果");
    }

    @Override
    public void setupIntro() {
        startButton.setText("申请移车");
        // The intro warns that a phone number the user enters is passed on to the other party.
        String intro = "1、本功能模块适用于因车辆停放被其他车辆阻挡，不能正常通行，需通知对方移动车辆。\n" +
                "2、使用该功能时请填写双方车辆信息，您可以选择输入您的手机号及所在位置，以便对方联系您，您填写的手机号将发送给对方。\n";
        introView.setText(intro);


    }

    @Override
    public void startAnswer(View v) {
        Intent intent = new Intent(YiCheJieShaoUI.this,YiCheUI.class );
        startActivity(intent);
    }

    @Override
    public void startCheck(View v) {
        Intent intent = new Intent(YiCheJieShaoUI.this,ChaXunYiCheUI.class);
        startActivity(intent);
    }
}
