/*
 * Intro screen for choosing a plate number yourself: both buttons open the barcode scanner, start
 * with request code 10001 and check with 10002. onActivityResult routes a scan whose result code
 * matches to ZhuanRuDengjiUI or ChaXunXuanHaoUI, passing the scanned tiaoxingma and type.
 */
package cn.org.lorlario.lorlario;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class ZiZhuXuanHaoJieShaoUI extends AnswerBeForeUI {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		headTitleView.setText("");
		vehicleCheckButton.setVisibility(View.VISIBLE);
		vehicleCheckButton.setText("查询自主选号");
	}

	@Override
	public void setupIntro() {
		startButton.setText("进入自主选号");
		introView.setText("");
	}

	@Override
	public void startAnswer(View view) {
		CaptureActivity.start(ZiZhuXuanHaoJieShaoUI.this, false,
				10001, "请扫描车管所提供给您的流水单一维条码。");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null intent is ignored, and type defaults to 0 when absent.
		if (requestCode == 10001 && resultCode == 10001) {
			if (data != null) {
				ZhuanRuDengjiUI.launch(ZiZhuXuanHaoJieShaoUI.this, data.getStringExtra("tiaoxingma"), data.getIntExtra("type", 0));
			}
		} else if (requestCode == 10002 && resultCode == 10002) {
			if (data != null) {
				ChaXunXuanHaoUI.start(ZiZhuXuanHaoJieShaoUI.this, data.getStringExtra("tiaoxingma"), data.getIntExtra("type", 0));
			}
		}
	}

	@Override
	public void startCheck(View view) {
		CaptureActivity.start(ZiZhuXuanHaoJieShaoUI.this, false,
				10002, "请扫描车管所提供给您的流水单一维条码。");
	}

}
