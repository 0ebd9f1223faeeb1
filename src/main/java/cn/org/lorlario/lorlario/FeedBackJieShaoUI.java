/*
 * A feedback intro screen on AnswerBeForeUI. It shows the feedback explanation and relabels the
 * start button, and it reveals a second button for looking up earlier feedback. Starting first
 * asks the user, through a dialog, whether to read the FAQ or go straight to the feedback form.
 * The check action opens ChaXunFeedBackUI.
 */
package cn.org.lorlario.lorlario;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.org.lorlario.lorlario.manager.AppConstants;

public class FeedBackJieShaoUI extends AnswerBeForeUI {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		headTitleView.setText("意见反馈");
		// The vehicle-check button is reused here. It is made visible and relabelled, and
		// startCheck opens the feedback lookup screen for it.
		vehicleCheckButton.setVisibility(View.VISIBLE);
		startButton.setText("意见反馈");
		vehicleCheckButton.setText("查询反馈结果");
	}

	@Override
	public void setupIntro() {
		introView.setText("您可以在下方点击意见反馈将您宝贵的意见反馈给我们，然后请记住您的回执编号用于查询相应的反馈结果，“意见反馈”会在5个工作日内对咨询的问题作出回复");
	}

	@Override
	public void startAnswer(View v) {
		// Both choices dismiss the dialog first. "使用帮助" opens the FAQ page under host8088Url with
		// request code 0; "继续提交" opens FeedBackUI.
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("建议您先查询使用帮助,如未解决您的问题,再继续提交反馈信息");
		builder.setNegativeButton("使用帮助", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				WebViewActivity.startForResult(FeedBackJieShaoUI.this,
						AppConstants.host8088Url + "/faq.aspx", false, 0);
			}
		});
		builder.setPositiveButton("继续提交", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				startActivity(new Intent(FeedBackJieShaoUI.this,
						FeedBackUI.class));
			}
		});

		builder.create().show();

	}

	@Override
	public void startCheck(View v) {
		// Opens the screen for looking up the result of earlier feedback by its receipt number.
		startActivity(new Intent(this, ChaXunFeedBackUI.class));
	}
}
