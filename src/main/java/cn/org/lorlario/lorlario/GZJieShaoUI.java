/*
 * Intro screen built on AnswerBeForeUI. onCreate sets the title and reveals the check button,
 * setupIntro sets the button labels and intro text, and the two click overrides open ChaXunGZUI
 * for querying and QuanMinGZUI for submitting.
 */
package cn.org.lorlario.lorlario;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class GZJieShaoUI extends AnswerBeForeUI
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        headTitleView.setText("全民共治");
        vehicleCheckButton.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void setupIntro()
    {
        vehicleCheckButton.setText("查询信息");
        startButton.setText("提交信息");
        introView.setText("本模块适用于收集广大人民群众在日常生活中发现的交通安全隐患、交通管理对策建议、交通违法线索等有关改善交通环境，提升市民文明交通意识，确保交通安全的意见及建议。\n如您的建议文字较多，可通过电子邮件发送至：contact@mail.example\n感谢您对交通管理工作的支持。\n");
    }

    @Override
    public void startCheck(View view)
    {
        startActivity(new Intent(this, ChaXunGZUI.class));
    }

    @Override
    public void startAnswer(View view)
    {
        startActivity(new Intent(this, QuanMinGZUI.class));
    }

}
