/*
 * Shows a screen with a fixed title and a back button that closes it; initDataHook is empty, so it
 * loads no data.
 */
package cn.org.lorlario.lorlario;

import android.os.Bundle;
import android.view.View;

public class ChaXunZiZhuXuanHaoUI extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chaxun_zizhu_xuanhao_ui);
		bindHeadViews();
		headTitleView.setText("自主选号");
		leftTopButton.setVisibility(View.VISIBLE);
		leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
		leftTopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void initDataHook() {

	}

}
