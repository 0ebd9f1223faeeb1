/*
 * Runs a two-page sign-up wizard inside a pager that cannot be swiped, so pages change only
 * through the setCurrentItem calls here. Page 1's first callback stores the account values and
 * moves to page 2. Page 2's callback passes the registration type to requestRegister, which
 * combines it with the stored account values into one op 1106 request. Both the back button and
 * the back key step back one page before leaving the screen. A successful reply shows a dialog
 * that closes the activity.
 */
package cn.org.lorlario.lorlario;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import cn.org.lorlario.lorlario.adapter.PagerListAdapter;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.childUI.GuiZhouGongAnLoginUI;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.view.ControlScrollViewPager;
import cn.org.lorlario.lorlario.view.RegisterView_1;
import cn.org.lorlario.lorlario.view.RegisterView_2;
import cn.org.lorlario.lorlario.view.SuperViewLY;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * New account: page 1 takes the account data, page 2 whether the account is tied to a driving
 * licence or to a vehicle plate; then op 1106 registers it.
 */
public class RegisterUI extends BaseActivity {

	private RegisterView_1 first;
	private RegisterView_2 second;
	/**
	 * Scrolling is turned off in initPages, so the user cannot swipe to page 2 without going
	 * through page 1's callback.
	 */
	private ControlScrollViewPager pager;
	/**
	 * The order of the list sets the page index: first is 0 and second is 1.
	 */
	private List<View> list = new ArrayList<>();

	/** Page 1 values: user type, id type, id number, name, phone, email, md5 password. */
	private String[] account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lorlario_register_ui);
		bindHeadViews();
		leftTopButton.setVisibility(View.VISIBLE);
		leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
		leftTopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps back one page from page 2 and closes the screen only from page 1, the same
				// as onKeyDown.
				if (pager.getCurrentItem() > 0) {
					pager.setCurrentItem(pager.getCurrentItem() - 1);
				} else {
					finish();
				}
			}
		});
		// The pager starts at position 0, so the title starts at 1/2; onPageSelected updates it
		// after each page change.
		headTitleView.setText("注册1/2");
		initPages();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On page 2 the back key returns to page 1 and returning true consumes the event; on page
		// 1 the key takes the default path, which leaves the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && pager.getCurrentItem() > 0) {
			pager.setCurrentItem(pager.getCurrentItem() - 1);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void initDataHook() {

	}

	private void initPages() {
		pager = (ControlScrollViewPager) findViewById(R.id.register_ui_container);
		first = new RegisterView_1(this);
		second = new RegisterView_2(this);
		first.setListener(new SuperViewLY.SelectionCallback() {
			@Override
			public void onSelected(String... params) {
				// requestRegister reads indexes 0 to 6 of this array, so page 1 must pass at least
				// seven values.
				account = params;
				pager.setCurrentItem(1);
			}
		}, new SuperViewLY.SelectionCallback() {
			@Override
			public void onSelected(String... params) {
				// Registration with the provincial public-security account
				startActivity(new Intent(RegisterUI.this, GuiZhouGongAnLoginUI.class));
			}
		});
		second.setListener(new SuperViewLY.SelectionCallback() {
			@Override
			public void onSelected(String... params) {
				// The page-2 values become the type argument; their count decides whether plate
				// fields are sent.
				requestRegister(params);
			}
		});
		list.add(first);
		list.add(second);
		// With swiping off, page 2 is reached only after page 1's callback has set account.
		pager.setScrollable(false);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Position 0 gives "注册1/2" and position 1 gives "注册2/2".
				headTitleView.setText("注册" + (position + 1) + "/2");
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// createPage returns the view already held in list and destroyPage does nothing, so the
		// same two view objects are reused.
		pager.setAdapter(new PagerListAdapter<View>(RegisterUI.this, list) {
			@Override
			public void destroyPage(View container, int position, View page) {

			}

			@Override
			public View createPage(View container, int position, View page) {
				return page;
			}
		});
	}

	/**
	 * type is "1" for a licence account (the id number is the licence number), or "2" with the plate
	 * type code and the full plate.
	 */
	private void requestRegister(final String... type) {
		// hideLoading runs in onResponse on both the success and the failure branch.
		showLoading();
		handleResponse(new ResponseCallback() {
			@Override
			public JSONObject createRequest() {
				try {
					RequestParams params = new RequestParams();
					params.put("op_type", 1106);
					params.put("taskid", "register");
					params.put("yhlx", account[0]);
					params.put("sfzmlx", account[1]);
					params.put("sfzmhm", account[2]);
					params.put("xm", account[3]);
					params.put("sjhm", account[4]);
					params.put("email", account[5]);
					params.put("mm", account[6]);
					params.put("zclx", type[0]);
					// The plate fields are filled only when more than two values arrive. For
					// example, {"2", code, plate} sends code and plate, while {"1"} or any
					// two-value array sends empty strings.
					params.put("hpzl", type.length > 2 ? type[1] : "");
					params.put("hphm", type.length > 2 ? type[2] : "");
					return params;
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			public String getTag() {
				// The tag is the simple class name, "RegisterUI".
				return RegisterUI.this.getClass().getSimpleName();
			}

			@Override
			public void onResponse(JSONObject response) {
				hideLoading();
				// optInt returns 0 when "result" is absent or not a number, so a non-null reply
				// without that key also takes the success branch.
				if (response != null && response.optInt("result") == 0) {
					new AlertDialog.Builder(RegisterUI.this).setTitle("提示")
							.setMessage("注册成功，请返回登录您的账号")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// Closes the register screen only after the user confirms the
									// dialog.
									finish();
								}
							}).create().show();
				} else {
					showToast(getMessageOrDefault("注册失败，请稍后再试"));
				}
			}

			@Override
			public int getOpType() {
				// Must match the op_type put into the request above.
				return 1106;
			}
		});
	}
}
