/*
 * Sets up the shared AnswerBeForeUI intro screen for vehicle mortgage and mortgage release: it
 * sets the title, reveals the second button, fills in the instructions and sends each button to
 * its own screen.
 */
package cn.org.lorlario.lorlario.childUI;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.org.lorlario.lorlario.AnswerBeForeUI;

/**
 * 机动车抵押、解除抵押须知
 */
public class DiYaJieDiYaUI extends AnswerBeForeUI {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        headTitleView.setText("抵押/解抵押车辆");
        vehicleCheckButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void setupIntro() {

        // vehicleCheckButton carries the release label and startButton the mortgage label; to
        // match them, startCheck opens JieDiYaUI and startAnswer opens DiYaUI.
        vehicleCheckButton.setText("解抵押车辆");
        startButton.setText("抵押车辆");

        introView.setText("示例警务APP办理抵押、解抵押登记业务需知：\n    （一）统一备案。抵押权人通过在示例警务后台进行企业认证备案，备案企业名称、营业执照、法人信息以及业务员身份信息，由交警“网办中心”后台进行资格审核，审核通过的机构可以使用系统办理业务；\n    （二）申请。抵押权人通过系统提交抵押、解抵押申请，按照登记规定，上传档案资料，通过人脸识别确认抵押、解抵押合同关系。\n    （三）登记。警邮合作的“网办中心”网上受理抵押权人申请，审核资料信息，并向所属地区邮政人员派发寄递工单，联系获取登记证书以及申请书等资料，在警邮合作的“网办中心”通过六合一系统签注登记信息后，将登记证书寄递至抵押权人。解除抵押登记完成后，邮政工作人员将登记证书寄递至抵押人，完成解押业务。\n");
    }

    @Override
    public void startCheck(View v) {
        startActivity(new Intent(DiYaJieDiYaUI.this, JieDiYaUI.class));
    }

    @Override
    public void startAnswer(View v) {
        startActivity(new Intent(DiYaJieDiYaUI.this, DiYaUI.class));
    }
}
