/*
 * Intro screen for booking a vehicle safety inspection, built on AnswerBeForeUI. It sets the intro
 * text and button labels and makes the check button visible. Both buttons open JianCheSelectCarUI,
 * and the come_type extra tells the two paths apart: 0 comes from startAnswer, 1 from startCheck.
 */
package cn.org.lorlario.lorlario;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class ShenCheJieShaoUI extends AnswerBeForeUI {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		headTitleView.setText(getString(R.string.yuyue_shenche));
		vehicleCheckButton.setVisibility(View.VISIBLE);
		vehicleCheckButton.setText("查询已预约的信息");
	}
	@Override
	public void setupIntro() {
		introView.setText("1.本系统为贵州省籍注册登记为个人的机动车提供机动车安全技术检验预约服务\n"
				+ "2.机动车在检验有效期届满前3个月内提出申请\n"
				+ "3.涉及该机动车的交通违法行为和事故已处理完毕\n"
				+ "4.系统提供预约从第二日起十日内的年检服务\n" + "5.进站时请提前出示APP预约信息供工作人员查看\n");
		startButton.setText(getString(R.string.yuyue_shenche));
	}

	@Override
	public void startAnswer(View view) {
		Intent intent = new Intent(this, JianCheSelectCarUI.class);
		// The inherited extras are forwarded only on the booking path; startCheck sends come_type
		// alone.
		if (null != extras) {
			intent.putExtras(extras);
		}
		intent.putExtra("come_type",0);
		startActivity(intent);
	}
	
	@Override
	public void startCheck(View view) {
		Intent intent = new Intent(this, JianCheSelectCarUI.class);
		intent.putExtra("come_type",1);
		startActivity(intent);
	}

}
