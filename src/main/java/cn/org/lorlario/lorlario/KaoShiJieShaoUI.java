/*
 * Shows an exam-booking introduction screen built on AnswerBeForeUI, in an ordinary mode or an
 * out-of-town mode chosen by the "is_yidi" intent extra. setupIntro reads that extra into isYidi
 * and then picks the intro text, start-button label and title from it. startAnswer passes isYidi
 * on to KaoShiUI, and the two other handlers open the query screens.
 */
package cn.org.lorlario.lorlario;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class KaoShiJieShaoUI  extends
		AnswerBeForeUI{

	/**
	 * Stays false until setupIntro reads the extra, so startAnswer forwards false if it runs
	 * first.
	 */
	private boolean isYidi = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		vehicleCheckButton.setVisibility(View.VISIBLE);
		vehicleCheckButton.setText("预约结果查询");
		plateQueryButton.setVisibility(View.VISIBLE);
		plateQueryButton.setText("查询考试计划");
		leftTopButton.setVisibility(View.VISIBLE);
	}
	@Override
	public void setupIntro() {
		// A missing extra also gives false, which is the ordinary booking mode.
		isYidi = this.getIntent().getBooleanExtra("is_yidi", false);		
		// Items 10 and 11 appear only in out-of-town mode; otherwise each becomes a bare newline,
		// so the phone list follows after blank lines in both modes.
		introView
				.setText(
						"1.本系统提供贵州省内驾驶证申领各个科目考试预约服务。\n" +
						"2.申请人请根据实际情况自主预约考试科目、考试时间及考试地点。\n" +
						"3.预约确认时需要提交申请人本人手持身份证原件的自拍照片供后台工作人员审核，如未提供或照片不清晰的，不能通过审核。\n" +
						"4.审核提交后，请在《预约结果查询》中查看后台审核情况，如果通过审核，请在预约时间携带二代身份证到考场缴纳考试费后参加考试，如果没有通过审核的，请根据不通过的原因重新提交预约申请。\n" +
						"5.系统后台审核各科目学时未满学员将不能通过审核，请在培训学时满后重新提交申请。\n" +
						"6.提交预约申请时所填写手机后必须与学员在车管所登记手机号相同，如不相同则不能通过审核，请学员本人持身份证至车管所窗口申请更改登记手机号后，重新提交预约申请。\n"+
						"7.后台审核工作时间为每日9:00-15:00，此时间段外提交的审核请耐心等待\n" +
						"8.申请人因故不能按照预约时间参加考试的，应当提前一个工作日携带身份证明到车管所窗口办理取消预约业务或使用预约成功手机号码提前一个工作日拨打车管所电话办理取消预约业务；对申请人未按照预约考试时间参加考试的，判定该次考试不合格，再次约考前须先到缺考考场辖区车管所补缴考试费，才能预约成功。\n" +
						"9.驾校学员请勿同时使用“由驾校统一代约考试”和“个人手机APP预约考试”两种预约途径，否则将产生系统逻辑冲突，造成系统内无预约信息无法进行考试或考试合格成绩无法与跟人信息绑定的后果。\n" + 
						(isYidi?"10.参加异地考试的申请人考试合格的，须将考场封装的考试合格成绩单带回交驾校（驾校学员）或车管所（注销直接约考学员）。\n":"\n") +
						(isYidi?"11.目前支持科目一和科目三道路驾驶技能考试异地预约。\n\n":"\n") +
						"驾驶人自主约考各地咨询电话：\n" +
						"贵阳:  0851-5550100\n" +
						"六盘水:  0858-5550101\n" +
						"遵义:  0851-5550102\n" +
						"铜仁:  0856-5550103\t\n" +
						"毕节:  0857-5550104\n" +
						"安顺:  0851-5550105\n" +
						"黔西南:  0859-5550106\n" +
						"黔东南:  0855-5550107\n" +
						"黔南:  0854-5550108\n" +
						"仁怀:  0851-5550109\n" +
						"威宁:  0857-5550110\n" 
						);
		startButton.setText(isYidi?"异地考试预约":"驾照考试预约");
		headTitleView.setText(isYidi?"异地考试预约":"驾照考试预约");
	}
	
	@Override
	public void startAnswer(View v) {	
			Intent intent=new Intent(this, KaoShiUI.class);
			// KaoShiUI gets the same mode this screen was opened with.
			intent.putExtra("is_yidi", isYidi);
			startActivity(intent);
	}
	@Override
	public void startCheck(View v)
	{
		Intent i=new Intent(this,ChaxunKaoshiUI.class);
		startActivity(i);
	}
	@Override
	public void startChaHao(View v)
	{
		Intent i=new Intent(this,ChaXunKaoShiPlayUI.class);
		startActivity(i);
	}
}
