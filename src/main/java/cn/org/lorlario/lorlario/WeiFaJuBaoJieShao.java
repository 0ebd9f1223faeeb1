/*
 * Fills the inherited intro screen for violation reporting with a title, two button labels and the
 * numbered rules text. The secondary button is made visible here. The two click handlers route to
 * the report-results query screen and the report-submission screen. All view fields come from
 * AnswerBeForeUI.
 */
package cn.org.lorlario.lorlario;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class WeiFaJuBaoJieShao extends AnswerBeForeUI {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        headTitleView.setText("违法举报");
        vehicleCheckButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void setupIntro() {
        vehicleCheckButton.setText("查询举报结果");
        startButton.setText("进入违法举报");
        // The six rules are joined into one string, and each ends with a newline so that every
        // rule starts on its own line in introView.
        introView.setText("1、本模块可以对系统所列举的违法行为进行举报；\n" +
                "2、举报内容应当是发生在贵州省行政区域内且自发生之日起七日内的道路交通安全违法行为；\n" +
                "3、举报内容应当以图片、视频资料格式上传。上传的图片、视频应当清晰记录机动车交通违法行为过程证据，能清晰辨别机动车车型、车身颜色、号牌号码等基本特征，其中：图片分辨率应不少于(1280×720)个像素点、图片数量不少于2幅,视频格式不低于720P、视频长度不低于10S；\n" +
                "4、举报的道路交通违法行为经公安机关交通管理部门审核，符合证据要求的，作为违法信息录入公安交通管理综合应用平台。\n" +
                "5、2020年5月1日及以后的群众交通违法举报，我局将以“鼓励无偿举报”为原则，继续开展相关审核采信工作，但不再予以有偿奖励。\n" +
                "6、举报应当本着实事求是的原则，故意虚构或恶意举报的，一经查实，将依据相关法律、法规予以追究责任，构成犯罪的，依法追究刑事责任。\n");
    }

    @Override
    public void startCheck(View v) {
        // Opens ChaXunWeiFaJuBaoUI with no extras, and this activity stays on the back stack.
        startActivity(new Intent(this, ChaXunWeiFaJuBaoUI.class));
    }

    @Override
    public void startAnswer(View v) {
        startActivity(new Intent(this, WeiFaJuBaoUI.class));
    }
}
