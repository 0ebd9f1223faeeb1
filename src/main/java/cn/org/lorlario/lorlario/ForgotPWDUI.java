/*
 * Runs a three-page password-reset wizard in a pager. Page one supplies an ID and a name for op
 * type 1110, which returns the phone number shown on page two. Page two can send an SMS code
 * (1057), verify a code (1098), which moves to page three, or open ForgetChangPhoneUI with the
 * same ID and name. Page three's password is MD5-hashed and sent with the ID, name and verified
 * code as op type 1111, and the activity closes on success. The fields userId, userName, phone and
 * smsCode carry data between the steps, so each request depends on the earlier pages having filled
 * them in.
 */
package cn.org.lorlario.lorlario;

import android.text.TextUtils;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import cn.org.lorlario.lorlario.adapter.PagerListAdapter;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.utils.GZJJLog;
import cn.org.lorlario.lorlario.utils.Md5Utils;
import cn.org.lorlario.lorlario.view.ControlScrollViewPager;
import cn.org.lorlario.lorlario.view.ForgetPWDView_1;
import cn.org.lorlario.lorlario.view.ForgetPWDView_2;
import cn.org.lorlario.lorlario.view.ForgetPWDView_3;
import cn.org.lorlario.lorlario.view.SuperViewLY;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ForgotPWDUI extends BaseActivity implements ForgetChangPhoneUI.ResetCallback {
	
	private ForgetPWDView_1 first;
	private ForgetPWDView_2 second;
	private ForgetPWDView_3 third;
	private ControlScrollViewPager pager;
	private List<View> list = new ArrayList<>();
	
	private String userId;
	private String userName;
	private String phone;
	private String smsCode;
	private String newPassword;
	/**
	 * Holds this activity between onCreate and onDestroy so that ForgetChangPhoneUI can call
	 * resetToFirstPage after a phone change.
	 */
	public static ForgetChangPhoneUI.ResetCallback resetListener;
	
	@Override
	public void resetToFirstPage(){
		// Going back to index 0 also fires the page-change listener, which resets the title to
		// 1/3.
		pager.setCurrentItem(0);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lorlario_forget_pwd_ui);
		bindHeadViews();
		leftTopButton.setVisibility(View.VISIBLE);
		leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
		leftTopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps back one page, for example from index 2 to index 1, and closes the
				// activity only on the first page; onKeyDown does the same for the hardware back
				// key.
				if(pager.getCurrentItem() > 0)
				{
					pager.setCurrentItem(pager.getCurrentItem() - 1);
				}
				else
				{
					finish();
				}
			}
		});
		headTitleView.setText("忘记密码1/3");
		initPages();
		// Set after initPages so that the pager exists before resetToFirstPage can be called.
		resetListener = this;
	}
	
	@Override
	protected void onDestroy() {
		// Cleared so the static field does not keep a destroyed activity; ForgetChangPhoneUI
		// checks it for null before use.
		resetListener = null;
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK && pager.getCurrentItem() > 0)
		{
			pager.setCurrentItem(pager.getCurrentItem() - 1);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
    public void initDataHook() {
		
	}
	
	private void initPages(){
		pager = (ControlScrollViewPager)findViewById(R.id.forget_pwd_ui_contanier);
		first = new ForgetPWDView_1(this);
		second = new ForgetPWDView_2(this);
		third = new ForgetPWDView_3(this);
		first.setListener(new SuperViewLY.SelectionCallback() {
			@Override
            public void onSelected(String... params) 
			{
				// params[0] is the ID and params[1] is the name; both are reused by the reset
				// request and passed to ForgetChangPhoneUI.
				userId = params[0];
				userName = params[1];
				requestUserInfo();
			}
		});
		second.setListener(new SuperViewLY.SelectionCallback() {
			@Override
            public void onSelected(String... params) 
			{
				// params[0] selects the action: "0" verifies the code in params[1], "1" requests a
				// new SMS code, and any other value opens the phone-change screen.
				if(params[0].equals("0")) 
				{
					smsCode = params[1];
					requestVerifyCode();
				}
				else if (params[0].equals("1"))
				{
					requestSmsCode();
				}
				else
				{
					Intent reset = new Intent(ForgotPWDUI.this,ForgetChangPhoneUI.class);
					reset.putExtra("sfzmhm",userId);
					reset.putExtra("xm",userName);
					startActivity(reset);
				}
			}
		});
		third.setListener(new SuperViewLY.SelectionCallback() {
			@Override
            public void onSelected(String... params) 
			{
				newPassword = params[0];
				requestResetPassword();
			}
		});
		list.add(first);
		list.add(second);
		list.add(third);
		// Scrolling is switched off on the pager; the steps here move pages with setCurrentItem.
		pager.setScrollable(false);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// arg0 is zero-based, so index 1 gives "忘记密码2/3".
				headTitleView.setText("忘记密码" + (arg0 + 1) + "/" + "3");
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		// The three views are built once in initPages; createPage hands back the view it is given,
		// and releasePage does nothing.
		pager.setAdapter(new PagerListAdapter(ForgotPWDUI.this,list) {
			@Override
			public void destroyPage(View container, int position, Object object) 
			{
				releasePage(container,position,(View)object);
			}
			@Override
			public View createPage(View container, int position, Object obj) 
			{
				return getPage(container,position,(View)obj);
			}
			
			public View getPage(View container, int position, View page)
			{
				return page;
			}
			
			public void releasePage(View container, int position, View page)
			{
				
			}
		});
	}
	
	private void requestUserInfo()
	{
		showLoading();
		handleResponse(new ResponseCallback() {
			@Override
            public JSONObject createRequest() 
			{
				try {
					RequestParams params = new RequestParams();
					params.put("op_type", 1110);
					params.put("yhbh", userId);
					params.put("xm", userName);
					params.put("taskid","forget_one");
					return params;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
			
			@Override
            public String getTag() 
			{
				return ForgotPWDUI.this.getClass().getSimpleName();
			}
			
			@Override
			public void onResponse(JSONObject response) {
				hideLoading();
				String message = getResultMessage(response, "请求失败，请稍后重试");
				if (!TextUtils.isEmpty(message)) {
					showToast(message);
				}
				if(response != null && response.optInt("result")== 0)
				{
					// The phone is stored for the SMS and verify requests and shown on page two
					// before the pager moves there.
					phone = response.optString("phone");
					second.setPhone(phone);
					pager.setCurrentItem(1);
				}
			}
			
			@Override
			public int getOpType() 
			{
				return 1110;
			}
		});
	}
	
	private void requestSmsCode()
	{
		showLoading();
		handleResponse(new ResponseCallback() {
			@Override
            public JSONObject createRequest() 
			{
				try {
					RequestParams params = new RequestParams();
					params.put("optype", 1057);
					params.put("taskid","get_forget_code");
					params.put("phone", phone);
					params.put("jszh", "");
					params.put("hphm", "");
					params.put("hpzl", "");
					// The same value as the op type of the reset request sent by
					// requestResetPassword.
					params.put("targetOptype", 1111);
					return params;
				} catch (Exception e) {
					return null;
				}
			}
			
			@Override
            public String getTag() 
			{
				return ForgotPWDUI.this.getClass().getSimpleName();
			}
			
			@Override
			public void onResponse(JSONObject response) {
				GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "yanzhengma---->5002:" + response);
				hideLoading();
				// A toast is shown whatever the result, and the page does not change.
				showToast(getMessageOrDefault("获取验证码失败"));
			}
			
			@Override
			public int getOpType() 
			{
				return 1057;
			}
		});
	}
	
	private void requestVerifyCode()
	{
		showLoading();
		handleResponse(new ResponseCallback() {
			@Override
            public JSONObject createRequest() 
			{
				try {
					RequestParams params = new RequestParams();
					params.put("optype",1098);
					params.put("taskid","get_forget_code");
					params.put("phone", phone);
					params.put("yzm", smsCode);
					params.put("targetOptype", 1111);
					return params;
				} catch (Exception e) {
					return null;
				}
			}
			
			@Override
            public String getTag() 
			{
				return ForgotPWDUI.this.getClass().getSimpleName();
			}
			
			@Override
			public void onResponse(JSONObject response) {
				GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "yanzhengma---->5002:" + response);
				hideLoading();
				String message = getResultMessage(response, "验证码验证失败");
				if (!TextUtils.isEmpty(message)) {
					showToast(message);
				}
				// Only a successful check moves to page three, so smsCode holds a code the server
				// accepted before the reset request can be sent.
				if (response != null && response.optInt("result") == 0) {
					pager.setCurrentItem(2);
				}
			}
			
			@Override
			public int getOpType() 
			{
				return 1098;
			}
		});
	}
	
	private void requestResetPassword()
	{
		showLoading();
		handleResponse(new ResponseCallback() {
			@Override
            public JSONObject createRequest() 
			{
				try {
					RequestParams params = new RequestParams();
					params.put("op_type", 1111);
					params.put("yhbh", userId);
					params.put("xm", userName);
					params.put("yzm", smsCode);
					// The password is sent as its MD5 hash, together with the code stored at the
					// verify step.
					params.put("mm", Md5Utils.md5(newPassword));
					params.put("taskid","set_password");
					return params;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
			
			@Override
            public String getTag() 
			{
				return ForgotPWDUI.this.getClass().getSimpleName();
			}
			
			@Override
			public void onResponse(JSONObject response) {
				hideLoading();
				String message = getResultMessage(response, "重置失败，请稍后重试");
				if (!TextUtils.isEmpty(message)) {
					showToast(message);
				}
				if(response != null && response.optInt("result")== 0)
				{
					// The activity closes only on success; on failure the user stays on page three
					// with the toast.
					finish();
				}
			}
			
			@Override
			public int getOpType() 
			{
				return 1111;
			}
		});
	}
	
}
