/*
 * Settings screen whose six rows lead to a test read, about, feedback, a share invite, a QR
 * download dialog and logout. onCreate looks up every row before bindListeners attaches this
 * activity as their click listener. onClick then dispatches on the clicked view's id. Logout asks
 * for confirmation first, then clears the user and both card lists, opens MainActivity1 and calls
 * GZJJApp.finishAll.
 */
package cn.org.lorlario.lorlario;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import cn.org.lorlario.lorlario.manager.CarCardManager;
import cn.org.lorlario.lorlario.manager.UserManager;
import cn.org.lorlario.lorlario.utils.WebViewBridge;
import cn.org.lorlario.lorlario.view.QrCodeDialog;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout testLayout;
	private RelativeLayout aboutLayout;// 关于我们
	private RelativeLayout feedbackLayout;// 意见反馈
	private RelativeLayout inviteLayout;// 邀请好友
	private RelativeLayout scanDownloadLayout;
	private RelativeLayout logoutLayout; // 退出登录
	private QrCodeDialog scanDialog;
	
	
	

	@Override
	public void initDataHook() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		bindHeadViews();

		headTitleView.setText("设置");
		leftTopButton.setVisibility(View.VISIBLE);
		leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
		leftTopButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SettingActivity.this.finish();
			}
		});

		aboutLayout = (RelativeLayout) this.findViewById(R.id.setting_about_us);
		feedbackLayout = (RelativeLayout) this
				.findViewById(R.id.yijian_fankui);
		inviteLayout = (RelativeLayout) findViewById(R.id.invite_friend_weixin);
		scanDownloadLayout = (RelativeLayout) findViewById(R.id.sao_ma_xiazai);
		testLayout = (RelativeLayout) findViewById(R.id.ceshi_button);
		logoutLayout = (RelativeLayout) findViewById(R.id.tuichu_denglu);
		// Must follow the findViewById calls above, since bindListeners dereferences every row
		// field; a row missing from activity_setting would be null and throw there.
		this.bindListeners();
	}

	private void bindListeners() {
		feedbackLayout.setOnClickListener(this);
		inviteLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		scanDownloadLayout.setOnClickListener(this);
		testLayout.setOnClickListener(this);
		logoutLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ceshi_button:
			try {
				InputStream isInputStream = new BufferedInputStream(
						new FileInputStream(
								"/data/data/cn.org.lorlario.lorlario/icon_320_00.png"));
				// The file is read in one call into a buffer sized by available(). The bytes are
				// then turned into a String with the platform default charset and shown in a toast
				// after the fixed prefix.
				int size = isInputStream.available();
				byte[] test = new byte[size];
				isInputStream.read(test);

				String strString = "this text is " + new String(test);
				showToast(strString);

				isInputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			break;
		case R.id.setting_about_us:
			Intent aboutActivity = new Intent(this, AboutUSUI.class);
			startActivity(aboutActivity);
			break;
		case R.id.yijian_fankui:
			Intent yjfkIntent = new Intent(this, FeedBackJieShaoUI.class);
			startActivity(yjfkIntent);
			break;
		case R.id.invite_friend_weixin:
			// The invite passes a title, a message text and the launcher icon resource to
			// WebViewBridge.sendData.
			WebViewBridge.getInstance().sendData("示例应用",
					"由示例软件工作室开发的首款APP上线了,请点击下载",
					 R.drawable.ic_launcher);
			break;
		case R.id.sao_ma_xiazai:
			// The dialog is built on the first tap only and the same instance is shown again on
			// later taps.
			if(scanDialog == null){
				scanDialog = new QrCodeDialog(this);
			}
			scanDialog.show();
			break;
		case R.id.tuichu_denglu:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("您确定退出当前登录吗?");
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			
			// Only the positive button logs out; the negative button just dismisses, leaving the
			// user and cards untouched.
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					UserManager.getInstance().logout();
					// Both the card list and the approved card list are cleared, so no cards from
					// the logged-out account remain in CarCardManager.
					CarCardManager.getInstance().clearCards();
					CarCardManager.getInstance().clearApprovedCards();
					Intent intent = new Intent(SettingActivity.this,MainActivity1.class);
					startActivity(intent);
					GZJJApp.finishAll();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
			
			break;
		}
	}

	

}
