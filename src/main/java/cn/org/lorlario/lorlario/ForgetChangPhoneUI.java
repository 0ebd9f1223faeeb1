/*
 * Lets the user change the phone number tied to an account during password recovery, using the ID
 * number and name passed in the intent. Choosing the licence option hides the vehicle fields and
 * sends them empty; choosing the vehicle option requires a plate number and engine number.
 * submitRequest first sends op type 1118 and shows the returned phone number for confirmation.
 * Confirming resends the same fields as op type 1119. When that succeeds, ForgotPWDUI's static
 * resetListener sends the wizard back to its first page and this screen closes.
 */
package cn.org.lorlario.lorlario;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;

import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.RequestParams;

import org.json.JSONObject;

public class ForgetChangPhoneUI extends BaseActivity {

	private RadioGroup typeRadioGroup;
	private LinearLayout bottomLayout;
	private Spinner haopaiSpinner;
	private EditText hphmText,etFdjh;
	private Button nextBtn;
	private String sfzmhm;
	private Spinner  spHphm;
	private String xm;
	
	//号牌种类
	private static final String[] chelianguankong = {"02-小型汽车",
		"01-大型汽车","03-使馆汽车","04-领馆汽车","05-境外汽车","06-外籍汽车","07-普通摩托车","08-轻便摩托车","09-使馆摩托车","10-领馆摩托车",
		"11-境外摩托车","12-外籍摩托车","13-低速车","14-拖拉机","15-挂车","16-教练汽车","17-教练摩托车","18-试验汽车","19-试验摩托车",
		"20-临时入境汽车","21-临时入境摩托车","22-临时行驶车","23-警用汽车","24-警用摩托","25-原农机号牌","26-香港入出境车","27-澳门入出境车",
		"31-武警号牌","32-军队号牌","41-无号牌","42-假号牌","43-挪用号牌","51-大型新能源汽车","52-小型新能源汽车","99-其他号牌"};
	
	/*贵   A  B  C  D  E  F  G  H  J  O */
	private static final String[] chepai = {"贵A","贵B","贵C","贵D","贵E","贵F","贵G","贵H","贵J","贵O",};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_pwd_change_phone_ui);
		
		// Both intent extras are sent unchanged with every request from this screen.
		sfzmhm = getIntent().getStringExtra("sfzmhm");
		
		xm = getIntent().getStringExtra("xm");
		
		bindHeadViews(); 
		leftTopButton.setOnClickListener(new View.OnClickListener(){
			@Override
            public void onClick(View v) 
			{
				finish();
			}
		});
		
		typeRadioGroup = (RadioGroup)findViewById(R.id.register_ui_zhuce_type);
		bottomLayout = (LinearLayout)findViewById(R.id.register_ui_zhuce_bottom_layout);
		
		haopaiSpinner = (Spinner)findViewById(R.id.register_ui_haopai_zhonglei);
		hphmText = (EditText)findViewById(R.id.hphmText);
		etFdjh = (EditText)findViewById(R.id.register_ui_fadongjihao);
		
		nextBtn = (Button)findViewById(R.id.register_xiayibu);
		
		spHphm = 	(Spinner)findViewById(R.id.hphmSpin);
		
		// The licence option hides the plate and engine fields; any other checked id shows them.
		typeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.register_ui_zhuce_jiazhao)
				{
					bottomLayout.setVisibility(View.GONE);
				}
				else
				{
					bottomLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		
		ArrayAdapter<String> spAdapter = new ArrayAdapter<String>(this, R.layout.yuyueshenche_spinner_item, chelianguankong);
		spAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		haopaiSpinner.setAdapter(spAdapter);
		
		ArrayAdapter<String> spAdapter2 = new ArrayAdapter<String>(this, R.layout.yuyueshenche_spinner_item, chepai);
		spAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spHphm.setAdapter(spAdapter2);
		
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int typeId = typeRadioGroup.getCheckedRadioButtonId();
				// Only the vehicle option is validated, and only for emptiness; the licence option
				// submits at once.
				if(typeId == R.id.register_ui_zhuce_cheliang){
					if(TextUtils.isEmpty(hphmText.getText()))
					{
						showToast("请输入号牌号码");
						return;
					}
					
					if (TextUtils.isEmpty(etFdjh.getText())) {
						showToast("请输入该机动车对应的发动机号后六位");
						return;
					}
				}
				submitRequest(1118);
			}
		});
		headTitleView.setText("重置账号手机号");
	}
	
	/**
	 * Implemented by ForgotPWDUI and called through its static resetListener once op type 1119
	 * succeeds.
	 */
	public static interface ResetCallback
	{
		public void resetToFirstPage();
	}

	@Override
	public void initDataHook() {
		
	}
	
	/**
	 * Both steps go through this method; opType is final so the anonymous callback can read it to
	 * build the request and to pick the follow-up in onResponse.
	 */
	private void submitRequest(final int opType)
	{
		showLoading();
		handleResponse(new ResponseCallback() {
			@Override
            public int getOpType() 
			{
				return opType;
			}
			@Override
            public JSONObject createRequest() 
			{
				// The field values are read from the views when this runs, so the 1119 request
				// carries whatever the fields hold when the dialog is confirmed.
				try {
					RequestParams params = new RequestParams();
					params.put("op_type", opType);
					params.put("sfzmhm", sfzmhm);
					params.put("xm", xm);
					int typeId = typeRadioGroup.getCheckedRadioButtonId();
					if (typeId == R.id.register_ui_zhuce_jiazhao) {// 驾照
						params.put("hphm", "");
						params.put("hpzl", "");
						params.put("fdjh", "");
					} else {
						// For example, prefix "贵A" and typed text "12345" give "贵A12345".
						params.put("hphm", (String)spHphm.getSelectedItem() + hphmText.getText().toString());
						// "02-小型汽车" becomes "02".
						params.put("hpzl", ((String)haopaiSpinner.getSelectedItem()).substring(0, 2));
						params.put("fdjh", etFdjh.getText().toString());
					}
					// Sends 1 for the licence option and 2 for every other checked id, including
					// no selection.
					params.put("czlx", typeRadioGroup.getCheckedRadioButtonId() == R.id.register_ui_zhuce_jiazhao ? 1 : 2);
					params.put("taskid", "forget_one");
					return params;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
            public String getTag() 
			{
				return ForgetChangPhoneUI.this.getClass().getSimpleName();
			}

			@Override
			public void onResponse(JSONObject response) {
				hideLoading();
				// The server message, or the fallback text, is shown whenever it is non-empty, on
				// success as well as failure.
				String message = getResultMessage(response, "请求失败，请稍后重试");
				if (!TextUtils.isEmpty(message)) {
					showToast(message);
				}
				// A result of 0 counts as success; other results and a null response stop here
				// after the toast.
				if (response != null && response.optInt("result") == 0) {
					if (opType == 1118) {
						AlertDialog.Builder builder = new AlertDialog.Builder(ForgetChangPhoneUI.this);
						builder.setTitle("提示");
						// Declining only closes the dialog, so the user can edit the fields and
						// submit again.
						builder.setMessage("请确认是否是当前这个手机号码?" + response.optString("sjhm"));
						builder.setNegativeButton("不是该号码", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.setPositiveButton("就是该号码", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								submitRequest(1119);
							}
						});
						builder.create().show();
					} else {
						// The listener is null once ForgotPWDUI has been destroyed, so the call is
						// skipped and this screen still closes.
						if (ForgotPWDUI.resetListener != null) {
							ForgotPWDUI.resetListener.resetToFirstPage();
						}
						finish();
					}
				}
			}
		});
	}
	
}
