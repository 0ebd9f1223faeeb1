/*
 * Shows a layout whose ChuFaDaoHangView is set to step 4, with no back-button handler and no data
 * loading.
 */
package cn.org.lorlario.lorlario;

import android.os.Bundle;

import cn.org.lorlario.lorlario.view.ChuFaDaoHangView;

public class JueDingShuShouUI extends BaseActivity {

	private ChuFaDaoHangView navView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.juedingshu_show_ui);
		bindHeadViews();
		navView = (ChuFaDaoHangView) findViewById(R.id.daohang_view_layout);
		navView.setStep(4);
	}

	@Override
	public void initDataHook() {
	}
}
