/*
 * Lets the user pick a driving license bound to the vehicle named in the intent extras and settle
 * one traffic violation with it through a self-punish submission. Two lists are filled: a local
 * one through requestHelper's queue (op 1006, answered in licenseListCallback) and a remote one
 * through handleResponse (op 1136), switched by a radio group or forced to the remote list when
 * the user is not verified. A tap runs onLicenseSelected, which checks status and dates and then
 * either fetches a missing accumulated score (op 1003, then op 1004) or calls
 * checkViolationRecord, whose success leads to processPunishment and one of the confirmation
 * dialogs. Those dialogs gather an SMS code or a face key and end in submitSelfPunish, which opens
 * LookJueDingShuUI on success. Steps pass state through fields rather than arguments:
 * selectedLicense, currentJszh, jszSource and processType are set early and read by later
 * callbacks, so a new selection in between changes what is submitted.
 */
package cn.org.lorlario.lorlario;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.org.lorlario.lorlario.adapter.JdcSyrAdapter;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.childUI.ShiBieActivity;
import cn.org.lorlario.lorlario.http.HttpRequestTask;
import cn.org.lorlario.lorlario.manager.AppConfig;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.manager.VersionManager;
import cn.org.lorlario.lorlario.model.jdcSyr;
import cn.org.lorlario.lorlario.model.jdcWfxx;
import cn.org.lorlario.lorlario.refreshView.PullToRefreshBase;
import cn.org.lorlario.lorlario.refreshView.PullToRefreshListView;
import cn.org.lorlario.lorlario.utils.CommonUtils;
import cn.org.lorlario.lorlario.utils.GZJJLog;
import cn.org.lorlario.lorlario.view.ChuFaDaoHangView;
import cn.org.lorlario.lorlario.view.EmptyView;
import cn.org.lorlario.lorlario.view.PrivacyDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements FinishListener so code outside this class can close the screen through
 * activeInstance, which onCreate sets and onDestroy clears.
 */
public class JdcSyrActivity extends BaseActivity implements WebViewActivity.FinishListener {
	private PullToRefreshListView localListView,remoteListView;

	/**
	 * localLicenses feeds localAdapter and is replaced wholesale by licenseListCallback, so other
	 * code must read the field each time instead of caching the list. remoteLicenses is cleared
	 * and refilled in place by loadRemoteLicenses.
	 */
	private List<jdcSyr> localLicenses,remoteLicenses;
	/**
	 * Null until the first successful onLicenseSelected; every later dialog, face recognition
	 * launch and submit reads jszh and scores from it.
	 */
	private jdcSyr selectedLicense;
	private JdcSyrAdapter localAdapter,remoteAdapter;
	private Button addLicenseButton;
	/**
	 * License number whose accumulated score is being set and queried; the score callbacks and the
	 * delayed retry read it, so it must stay unchanged while that chain runs.
	 */
	private String currentJszh;
	private jdcWfxx violationInfo;
	private Handler handler;
	private RadioGroup listTypeGroup;
	private LinearLayout licenseLayout,remoteLayout;
	/**
	 * jszSource is "gzjj" for a local-list selection and "12123" for a remote one, and is sent as
	 * jszly when submitting. The other values come from intent extras in onCreate.
	 */
	private String plateType,plateNumber,violationScore,violationId,engineNumber,jszSource="gzjj";
	private ChuFaDaoHangView punishNavView;
	/**
	 * From the "wfsj" extra; onLicenseSelected reads its first ten characters as a hyphenated
	 * date, and CommonUtils.parseDate reads the full value.
	 */
	private String violationTime;
	/**
	 * Counts delayed re-queries after a "-99" score reply; reset to zero each time the set-score
	 * step succeeds, and capped by MAX_RETRIES.
	 */
	private int retryCount = 0;
	private static final int MAX_RETRIES = 3;


	/**
	 * Unbind action, wired only into the local adapter. Records in status "0" are refused;
	 * otherwise a confirm dialog names the holder, license and plate before sending the unbind
	 * request.
	 */
	private JdcSyrAdapter.ButtonClickListener unbindListener = new JdcSyrAdapter.ButtonClickListener() {
		@Override
		public void onButtonClick(final int position, View v) {

			final jdcSyr license = localLicenses.get(position);
			if (license.getMqshzt().equals("0")){
				Toast.makeText(JdcSyrActivity.this, "当前驾驶证状态是待审核，不能解除绑定", Toast.LENGTH_SHORT).show();
				return;
			}

			AlertDialog.Builder alert = new AlertDialog.Builder(JdcSyrActivity.this);

			alert.setTitle("解除绑定").setMessage("您确定解除：" + license.xm + "，驾驶证号：" + license.jszh + "，与机动车：" + plateNumber + "的绑定吗？");
			alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showLoading();
					// The row position travels as the request's task id so removeCallback can
					// remove the same row when the server confirms.
					unbindLicense(plateNumber, plateType, license.jszh, position + "");
				}
			});
			alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alert.create().show();
		}
	};
	
	/**
	 * Click positions are shifted down by one before indexing the list, while the adapter action
	 * callbacks in onCreate pass their position unchanged.
	 */
	private AdapterView.OnItemClickListener licenseItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			onLicenseSelected(position-1,false);
		}
	};
	
	/**
	 * Same as the local listener but flags the remote list, which also switches jszSource to
	 * "12123".
	 */
	private AdapterView.OnItemClickListener licenseItemListener2 = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			onLicenseSelected(position-1,true);
		}
	};

	/**
	 * Status "1" continues; "0" and "2" show waiting-review and rejected messages; any other
	 * status does nothing. With status "1" the license's first-issue date and violationTime must
	 * both be present, and the violation must not be earlier. If the score is still the "点击查询"
	 * placeholder, only the score is fetched and the user must tap again to go on. A non-owner
	 * license may only settle violations committed at or after its binding time, checked by
	 * subtracting parsed times.
	 */
	private void onLicenseSelected(int position,boolean fromRemoteList) {
		List<jdcSyr> items =  fromRemoteList ?	remoteLicenses :  localLicenses;
		// Set before the empty-list check, so it changes even when the tap returns early.
		jszSource = fromRemoteList?"12123":"gzjj";
		if (items == null || items.size()==0) return;
		selectedLicense = items.get(position);
		if (selectedLicense.mqshzt.toString().equals("1")) {
			if (TextUtils.isEmpty(selectedLicense.cclzrq)||TextUtils.isEmpty(violationTime)||violationTime.length()<10){
				showToast("数据异常，请解除绑定后再重新绑定");
				return;
			}
			// A violationTime beginning "yyyy-MM-dd" becomes the integer yyyyMMdd, so a plain
			// integer comparison follows calendar order. cclzrq is reduced the same way without
			// truncation, so it must hold only the date.
			int clrq = Integer.parseInt(violationTime.substring(0,10).replace("-",""));
			int zsrq = Integer.parseInt(selectedLicense.cclzrq.replace("-",""));
			if(clrq<zsrq){
				Toast.makeText(this,"违法时间早于驾驶证初次领证日期，不能处理。",Toast.LENGTH_SHORT).show();
				return;
			}
			currentJszh = selectedLicense.jszh;
			// getScoreCallback only updates the stored score; it does not resume this flow.
			if (selectedLicense.getLjjf().toString().equals("点击查询")) {
				showLoading();
				setAccumulatedScore(currentJszh);
			}else{
				if (!selectedLicense.isBenRen){
					long tjTime = CommonUtils.parseDate(violationTime);
					long bdTime = CommonUtils.parseDate(selectedLicense.bdsj);
					if (tjTime - bdTime < 0){
						Toast.makeText(this,"非车主驾驶证只能处理绑定时间之后的违法。",Toast.LENGTH_SHORT).show();
						return;
					}
				}
				checkViolationRecord();
			}
		}else if(selectedLicense.mqshzt.toString().equals("0")){
			Toast.makeText(this,"当前信息状态为：等待审核，请等待管理员审核后再处理。",Toast.LENGTH_SHORT).show();
		}else if(selectedLicense.mqshzt.toString().equals("2")){
			Toast.makeText(this,"当前信息状态为：审核不通过，不能处理，请按要求重新提交资料。",Toast.LENGTH_SHORT).show();
		}




	}
	/**
	 * Submission mode: "1" for a plain self-punish, "8" for offsetting the score with answer
	 * points. Set by showSelfPunishDialog and processPunishment and read at submit time, including
	 * after face recognition returns.
	 */
	private String processType = "1";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requires intent extras; getExtras() must not be null, and the same Bundle is later
		// reused to launch AnsBeforeUI.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jdc_syr);
		bindHeadViews();
		headTitleView.setText("绑定驾驶证");
		listTypeGroup = (RadioGroup) findViewById(R.id.all_liebiao_layout);
		licenseLayout = (LinearLayout) findViewById(R.id.jiaojing_jiashizheng_layout);
		remoteLayout = (LinearLayout) findViewById(R.id.jiashizheng_12123__layout);
		remoteListView = (PullToRefreshListView) findViewById(R.id.pull_listView_12123);

		// Only pull-down is handled; with mode PULL_FROM_START a pull reloads the remote list from
		// the server.
		remoteListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				loadRemoteLicenses();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			}
		});
		remoteListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);


		// The selected tab gets white text and the other red. Each tab loads its list only when
		// that list is still empty, so switching back does not refetch; pull-down forces a reload.
		listTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.kaidan_liebiao_feixianchang) {
					licenseLayout.setVisibility(View.VISIBLE);
					remoteLayout.setVisibility(View.GONE);
					RadioButton btn =(RadioButton) findViewById(R.id.kaidan_liebiao_feixianchang);
					btn.setTextColor(Color.parseColor("#ffffff"));
					btn = (RadioButton) findViewById(R.id.kaidan_liebiao_qiangzhicuoshi);
					btn.setTextColor(Color.parseColor("#ff0000"));
					if (localLicenses == null || localLicenses.size() <= 0)
					loadLocalLicenses();
				} else {
					licenseLayout.setVisibility(View.GONE);
					remoteLayout.setVisibility(View.VISIBLE);

					RadioButton btn =(RadioButton) findViewById(R.id.kaidan_liebiao_feixianchang);
					btn.setTextColor(Color.parseColor("#ff0000"));
					btn = (RadioButton) findViewById(R.id.kaidan_liebiao_qiangzhicuoshi);
					btn.setTextColor(Color.parseColor("#ffffff"));
					if (remoteLicenses == null || remoteLicenses.size() <= 0)
					loadRemoteLicenses();
				}
			}
		});
		leftTopButton.setVisibility(View.VISIBLE);
		leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
		// Pending score retries are dropped before finishing so a delayed query does not run after
		// the screen closes.
		leftTopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			handler.removeCallbacksAndMessages(null);
				finish();

			}
		});
		handler = new Handler();
		requestHelper = new HttpRequestTask();
		// Shown until the first list response calls hideLoading.
		showLoading();
		final Bundle bundle = getIntent().getExtras();
		plateNumber = bundle.getString("hphm");
		plateType = bundle.getString("hpzl");
		violationId = bundle.getString("xh");
		violationScore = bundle.getString("wfjfs");
		engineNumber = bundle.getString("fdjh");
		violationTime = bundle.getString("wfsj");
		violationInfo = (jdcWfxx) this.getIntent().getSerializableExtra("jdc_info");

			// Both lists exist before the adapters are built, so selection and the add-button
			// count never see null.
			localLicenses = new ArrayList<>();
			remoteLicenses = new ArrayList<>();

		// The remote adapter gets no unbind listener, so only local records can be unbound. Its
		// second listener opens AnsBeforeUI; its third starts the same selection flow as a tap,
		// without the one-row shift.
		remoteAdapter  = new JdcSyrAdapter(this,remoteLicenses,null,
				//查看
				new JdcSyrAdapter.OnItemActionListener() {
					@Override
					public void onItemAction(jdcSyr item, int position) {
						Intent intent = new Intent(JdcSyrActivity.this, AnsBeforeUI.class);
						// Writes into the shared extras Bundle, so AnsBeforeUI receives every
						// original extra plus these three keys, and each tap overwrites the
						// previous values.
						bundle.putSerializable("answer_model",item);
						bundle.putSerializable("hphm_str",plateNumber);
						bundle.putSerializable("hpzl_str",plateType);
						intent.putExtras(bundle);
						JdcSyrActivity.this.startActivity(intent);
					}
				}, //自动处罚
				new JdcSyrAdapter.OnItemActionListener() {
					@Override
					public void onItemAction(jdcSyr item, int position) {
						onLicenseSelected(position, true);
					}
				});
		remoteListView.setAdapter(remoteAdapter);



		// Mirrors the remote adapter but passes unbindListener and flags selections as local.
		localAdapter  = new JdcSyrAdapter(this,localLicenses,unbindListener,
				//查看
				new JdcSyrAdapter.OnItemActionListener() {
					@Override
					public void onItemAction(jdcSyr item, int position) {
						Intent intent = new Intent(JdcSyrActivity.this, AnsBeforeUI.class);
						bundle.putSerializable("answer_model",item);
						bundle.putSerializable("hphm_str",plateNumber);
						bundle.putSerializable("hpzl_str",plateType);
						intent.putExtras(bundle);
						JdcSyrActivity.this.startActivity(intent);
					}
				}, //自动处罚
				new JdcSyrAdapter.OnItemActionListener() {
					@Override
					public void onItemAction(jdcSyr item, int position) {
						onLicenseSelected(position,false);
					}
				});
		localListView = (PullToRefreshListView) findViewById(R.id.pullListView);
		localListView.setAdapter(localAdapter);
		localListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				loadLocalLicenses();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			}
		});
		localListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// Empty views shown when the lists have no rows; their text tells the user to pull down to
		// refresh.
		localListView.setEmptyView(new EmptyView(this).setIconAndText(R.drawable.ic_launcher, "当前尚未绑定驾驶证，请点击按钮添加，如您已经提交信息，请稍后下拉刷新"));
		remoteListView.setEmptyView(new EmptyView(this).setIconAndText(R.drawable.ic_launcher, "当前12123上没有您的驾驶证信息，请稍后下拉刷新"));
		localListView.setOnItemClickListener(licenseItemListener);
		remoteListView.setOnItemClickListener(licenseItemListener2);
		addLicenseButton = (Button) findViewById(R.id.btn_add_jsz);
		// Counts non-owner records in status "1" or "0" and refuses when the count exceeds 2. With
		// three such records the count is 3 and adding is blocked; with two it is allowed, so at
		// most three non-owner licenses can be active or pending. Owner records and rejected ones
		// are not counted.
		addLicenseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//除本人外，有效或待审核的驾驶证最多三个
				if (localLicenses!=null&&localLicenses.size()!=0){
					int yyxCount = 0;
					for (int i=0;i<localLicenses.size();i++){
						jdcSyr item = localLicenses.get(i);
						if (item.isBenRen) continue;
						if (item.getMqshzt().toString().equals("1")||item.getMqshzt().toString().equals("0")){
							yyxCount ++;
						}
					}
					if (yyxCount>2){
						Toast.makeText(JdcSyrActivity.this,"一个车辆最多只能绑定除本人之外的三个驾驶证",Toast.LENGTH_SHORT).show();
						return;
					}
				}
				AddBindJSZUI.launch(JdcSyrActivity.this, plateNumber, plateType);
			}
		});
		// Published for FinishListener callers; onDestroy clears it.
		JdcSyrActivity.activeInstance = this;

		//获取信息与绑定步骤的headView
		punishNavView = (ChuFaDaoHangView) findViewById(R.id.daohang_view_layout);
		// Marks step 3 in the navigation header.
		punishNavView.setStep(3);
		// An unverified user sees only the remote list with the tab group hidden; a verified user
		// starts on the local list.
		if (!AppConfig.getInstance().isVerified()){
			listTypeGroup.setVisibility(View.GONE);
			licenseLayout.setVisibility(View.GONE);
			remoteLayout.setVisibility(View.VISIBLE);
			RadioButton btn =(RadioButton) findViewById(R.id.kaidan_liebiao_feixianchang);
			btn.setTextColor(Color.parseColor("#ff0000"));
			btn = (RadioButton) findViewById(R.id.kaidan_liebiao_qiangzhicuoshi);
			btn.setTextColor(Color.parseColor("#ffffff"));
			if (remoteLicenses == null || remoteLicenses.size() <= 0)
				loadRemoteLicenses();
		}else{
			loadLocalLicenses();
		}
	}
	/**
	 * Resets processType to "1", so the cancel buttons of the offset dialog fall back to a plain
	 * submission. Refuses when the stored score plus this violation's score reaches 12: ljjf "9"
	 * with wfjfs "3" gives 12 and is refused, while "8" plus "3" gives 11 and the message shows
	 * 11. Both values must parse as integers.
	 */
	private void showSelfPunishDialog(){
		processType = "1";
		int ytfs = Integer.parseInt(selectedLicense.ljjf);
		int thisScore = Integer.parseInt(violationScore);
		int totalScore = thisScore + ytfs;
		//处罚后累积记分达到12分则不能处理
		if (totalScore>=12){
			Toast.makeText(this,"当前驾驶证处理此条违法后累积记分将超12分，不能处理，请到处罚窗口接受处罚。",Toast.LENGTH_SHORT).show();
			return;
		}
		Dialog dialog = null;
		String message = "您确定使用" + selectedLicense.xm + "的驾驶证(证号：" + selectedLicense.jszh + ")处理此条记分为" + violationScore + "分的违法记录吗？处理成功后，驾驶证累积记分为" + totalScore  + "分。";
		// When isOpenable is set, the SMS-code path is used and the code is requested while the
		// input dialog opens at once. Otherwise a stored face key is offered for reuse, or face
		// recognition is started when no key is stored.
		if(AppConfig.getInstance().isOpenable()){
			message +="进行自主处罚需要对您驾驶证的预留手机进行短信验证，请点击获取验证码。请勿将验证码泄露给他人，否则将影响您的自主处罚结果。验证码的有效期为1小时，在1小时内可以使用同一个验证码进行自主处罚。";
			dialog = new AlertDialog.Builder(JdcSyrActivity.this)
					.setTitle("自主处罚")
					.setMessage(message)
					.setPositiveButton("获取验证码", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showLoading();
							//请求验证码
							requestVerifyCode(selectedLicense.jszh);
							showVerifyCodeDialog(selectedLicense.jszh);
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						} })
					.create();
		}else{
			dialog = new AlertDialog.Builder(JdcSyrActivity.this)
					.setTitle("自主处罚")
					.setMessage(message)
					.setPositiveButton("确定处理", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (TextUtils.isEmpty(AppConfig.getInstance().getFaceKey())) {
								new AlertDialog.Builder(JdcSyrActivity.this)
										.setTitle("自主处罚")
										.setMessage("进行自主处罚需要对驾驶人本人进行人脸识别，请点击人脸识别。人脸识别的有效期为1小时，在1小时内可以使用同一个识别结果进行自主处罚。")
										.setPositiveButton("人脸识别", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												startFaceRecognition();
											}
										})
										.setNegativeButton("取消", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
											}
										})
										.create().show();
							}else {
								new AlertDialog.Builder(JdcSyrActivity.this)
										.setTitle("自主处罚")
										.setMessage("检测到您当前保有上次的人脸识别记录，点击自主处罚直接进行处理，点击重新识别进行人脸识别。")
										.setPositiveButton("自主处罚", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												submitSelfPunish(violationId, selectedLicense.jszh, processType, AppConfig.getInstance().getFaceKey());
											}
										})
										.setNegativeButton("重新识别", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												startFaceRecognition();
											}
										})
										.create().show();
							}
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						} })
					.create();
		}
		dialog.show();
	}



	//进行人脸识别
	private void startFaceRecognition(){
		// Request code 1001 is what onActivityResult checks; "1007" matches the op type of the
		// submit request.
		ShiBieActivity.startWithDiyaType(this, selectedLicense.jszh, selectedLicense.getXm(), "1007", 1001);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request or result code is ignored with no message, leaving the user on this
		// screen.
		if (requestCode == 1001&& resultCode == 1001){
			// The penalty is submitted with the face key from AppConfig, not with data from
			// the result intent.
			submitSelfPunish(violationId, selectedLicense.jszh, processType, AppConfig.getInstance().getFaceKey());
		}
	}

	//请求自主处罚所需的验证码
	private void requestVerifyCode(final String jszh){
		// Sends op 1057 with targetOptype 1007, the submit op, and an empty phone field; the
		// reply's msg, or a default, is shown as a toast.
		handleResponse(new ResponseCallback() {
			@Override
			public JSONObject createRequest() {
				JSONObject jsonObject = null;
				try {
					RequestParams rp = new RequestParams();
					rp.put("optype", 1057);
					rp.put("taskid", "get_zizhu_chufa_code");
					rp.put("phone","");
					rp.put("jszh",jszh);
					rp.put("targetOptype", 1007);
					jsonObject = rp;

				} catch (Exception e) {

				}
				return jsonObject;
			}

			@Override
			public String getTag() {
				return JdcSyrActivity.this.getClass().getSimpleName();
			}

			@Override
			public void onResponse(JSONObject jsonObject) {
				GZJJLog.log(GZJJLog.LOGINFO.I,"zj","yanzhengma---->5002:"+jsonObject);
				hideLoading();
				if (jsonObject != null) {
					showToast(getMessageOrDefault(jsonObject.optString("msg")));
				}else{
					showToast(getMessageOrDefault("验证码获取失败"));
				}
			}

			@Override
			public int getOpType() {
				return 1057;
			}
		});

	}

	//弹出验证码输入框，进行输入
	private void showVerifyCodeDialog(final String jszh){
		View view = inflater.inflate(R.layout.zizhuchufa_input_layout, null);
		final EditText et = (EditText) view.findViewById(R.id.chayan_dialog_tijiao);
		final Button closeButton = (Button) view.findViewById(R.id.chayan_dialog_check);
		final Button tijiaoButton = (Button) view.findViewById(R.id.chayan_dialog_check_allqiangzhi);
		final Button requestButton = (Button) view.findViewById(R.id.chayan_dialog_check_resend_yzm);
		final PrivacyDialog dialog = new PrivacyDialog(this, view);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		requestButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoading();
				requestVerifyCode(jszh);

			}
		});
		tijiaoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(et.getText()))
					showToast("请输入验证码");
				else {
					dialog.dismiss();
					showLoading();
					submitSelfPunish(violationId, jszh, processType, et.getText().toString());
				}
			}
		});
		dialog.show();
	}

	//校验驾驶证
	public void checkViolationRecord(){
		// Sends op 1153 for the selected license. The server's msg is shown either way; only
		// result 0 stores the forceFace flag and moves on to processPunishment, and any other
		// result stops here.
		showLoading("驾驶证校验中...");
		handleResponse(new ResponseCallback() {
			@Override
			public JSONObject createRequest() {
				JSONObject jsonObject = null;
				try {
					RequestParams rp = new RequestParams();
					rp.put("task_id", "jubao_weifa_tiaoshu");
					rp.put("jszh",selectedLicense.jszh);
					rp.put("targetOptype",1007);
					rp.put("op_type",1153);
					jsonObject = rp;
				} catch (Exception e) {
				}
				return jsonObject;
			}

			@Override
			public String getTag() {
				return JdcSyrActivity.this.getClass().getSimpleName();
			}

			@Override
			public void onResponse(JSONObject jsonObject) {
				GZJJLog.log(GZJJLog.LOGINFO.I,"zj","yanzhengma---->2006:"+jsonObject+"   "+createRequest());
				hideLoading();
				if(jsonObject!=null) {
					showToast(jsonObject.optString("msg"));
					if(jsonObject.optInt("result") == 0) {
						AppConfig.getInstance().setForceFace(jsonObject.optInt("forceFace"));
						processPunishment();
					}
				}else {
					showToast(getMessageOrDefault("校验失败"));
				}
			}

			@Override
			public int getOpType() {
				return 1153;
			}
		});

	}



	/**
	 * A locked config or a zero score goes straight to the plain dialog. For scores 1 to 6,
	 * offsetting is offered when violationInfo.jfcl is not "0" and the answer points cover the
	 * score: score 3 with dtjf "5" gets the offset dialog, with dtjf "2" the plain one. Scores
	 * outside 0 to 6 match no branch and the method returns without a dialog.
	 */
	private void processPunishment(){
		if (AppConfig.getInstance().isLocked()){
			showSelfPunishDialog();
			return;
		}
		if (Integer.valueOf(violationScore) == 0){
			showSelfPunishDialog();
			return;
		}
		//记分在1到6分之间时，答题积分足够则可选择用积分冲抵
		if (Integer.valueOf(violationScore) > 0 && Integer.valueOf(violationScore) <= 6){
			if (!violationInfo.jfcl.equals("0") && Integer.valueOf(selectedLicense.getDtjf()) >= Integer.valueOf(violationScore)){
				// Set before the dialog appears so every confirm route submits in offset mode;
				// each cancel route calls showSelfPunishDialog, which switches the mode back to
				// "1".
				processType = "8";
				Dialog dialog = null;
				if(AppConfig.getInstance().isOpenable()){
					dialog = new AlertDialog.Builder(JdcSyrActivity.this)
							.setTitle("提示")
							.setMessage("您当前答题积分有" + selectedLicense.getDtjf() + "分，是否使用积分冲抵本次" + violationScore + "分的违法记分？进行自主处罚需要对您驾驶证的预留手机进行短信验证，请点击获取验证码。请勿将验证码泄露给他人，否则将影响您的自主处罚结果。验证码的有效期为1小时，在1小时内可以使用同一个验证码进行自主处罚。")
							.setPositiveButton("获取验证码", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									//请求验证码
									requestVerifyCode(selectedLicense.jszh);
									showVerifyCodeDialog(selectedLicense.jszh);
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									showSelfPunishDialog();
								} })
							.create();
				}else{
					dialog = new AlertDialog.Builder(JdcSyrActivity.this)
							.setTitle("提示")
							.setMessage("您当前答题积分有" + selectedLicense.getDtjf() + "分，是否使用积分冲抵本次" + violationScore + "分的违法记分？")
							.setPositiveButton("确定冲抵", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (TextUtils.isEmpty(AppConfig.getInstance().getFaceKey())) {
										new AlertDialog.Builder(JdcSyrActivity.this)
												.setTitle("提示")
												.setMessage("进行自主处罚需要对驾驶人本人进行人脸识别，请点击人脸识别。人脸识别的有效期为1小时，在1小时内可以使用同一个识别结果进行自主处罚。")
												.setPositiveButton("人脸识别", new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														startFaceRecognition();
													}
												})
												.setNegativeButton("取消", new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
													}
												})
												.create().show();
									}else {
										new AlertDialog.Builder(JdcSyrActivity.this)
												.setTitle("提示")
												.setMessage("检测到您当前保有上次的人脸识别记录，点击自主处罚直接进行处理，点击重新识别进行人脸识别。")
												.setPositiveButton("自主处罚", new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														submitSelfPunish(violationId, selectedLicense.jszh, processType, AppConfig.getInstance().getFaceKey());
													}
												})
												.setNegativeButton("重新识别", new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														startFaceRecognition();
													}
												})
												.create().show();
									}
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									showSelfPunishDialog();
								} })
							.create();
				}
				dialog.show();
			}else{
				showSelfPunishDialog();
			}
		}
	}

	//向服务器提交处罚信息
	private void submitSelfPunish(final String xh, final String jszh, final String 	mode, final String yzm){
		showLoading();
		handleResponse(new ResponseCallback() {
			@Override
			public JSONObject createRequest() {
				JSONObject jsonObject = null;
				try {
					RequestParams rp = new RequestParams();
					rp.put("optype", 1007);
					rp.put("taskid", "zzcfinfo");
					rp.put("hphm",plateNumber);
					rp.put("hpzl",plateType);
					rp.put("fdjh",engineNumber);
					rp.put("xh",xh);
					rp.put("jszh",jszh);
					rp.put("xtbz","APP处罚");
					rp.put("mode",mode);
					rp.put(AppConfig.getInstance().isOpenable()?"yzm":"facekey",yzm);
					rp.put("jszly",jszSource);
					jsonObject = rp;

				} catch (Exception e) {

				}
				return jsonObject;
			}

			@Override
			public String getTag() {
				return JdcSyrActivity.this.getClass().getSimpleName();
			}

			@Override
			public void onResponse(JSONObject jsonObject) {
				GZJJLog.log(GZJJLog.LOGINFO.I,"zj","yanzhengma---->5002:"+jsonObject+"----"+mode);
				hideLoading();
				if(jsonObject==null){
					showToast(getMessageOrDefault("自主处罚失败，请稍后再试"));
				}else if(jsonObject.optInt("result")==0){
					LookJueDingShuUI.start(JdcSyrActivity.this,violationInfo,plateNumber,plateType,violationScore);
				} else if (jsonObject.optInt("result")== -236){
					String msg = "对不起，您当前的自主处罚信息失败，失败原因：（"+jsonObject.optString("msg")+"）";
					AlertDialog.Builder mDialog = new AlertDialog.Builder(JdcSyrActivity.this);
					mDialog.setTitle("提示");
					mDialog.setMessage(msg);
					mDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					Dialog dialog = mDialog.create();
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);
					dialog.show();
				} else{
					showToast(getMessageOrDefault("自主处罚失败，请稍后再试"));
				}
			}

			@Override
			public int getOpType() {
				return 1007;
			}
		});

	}

	@Override
	public void onFinish() {
		finish();
	}

	/**
	 * Step one of the score fetch: sends op 1003 and installs setScoreCallback right before
	 * queuing, so its reply goes to that callback. A failure while building the request hides the
	 * loader and shows a toast.
	 */
	private void setAccumulatedScore(String jszh){
		try {
			RequestParams rp = new RequestParams();
			rp.put("optype", 1003);
			rp.put("ctype", 1);
			rp.put("cver", VersionManager.getInstance().getCurrentVersion());
			rp.put("taskid", "setljjf");
			rp.put("jszh",jszh);
			String data = rp.toString();
			requestHelper.setListener(setScoreCallback);
			requestHelper.queuePostWithType(1003, data, "setljjf");
		} catch (Exception e) {
			Toast.makeText(JdcSyrActivity.this, "查询错误，请稍候重试", Toast.LENGTH_SHORT).show();
			hideLoading();
		}
	}

	/**
	 * Step two: op 1004 answered by getScoreCallback. Also used by the delayed retries.
	 */
	private void queryAccumulatedScore(String jszh){
		try {
			RequestParams rp = new RequestParams();
			rp.put("optype", 1004);
			rp.put("ctype", 1);
			rp.put("cver", VersionManager.getInstance().getCurrentVersion());
			rp.put("taskid", "getljjf");
			rp.put("jszh",jszh);
			String data = rp.toString();
			requestHelper.setListener(getScoreCallback);
			requestHelper.queuePostWithType(1004, data, "getljjf");
		} catch (Exception e) {
			Toast.makeText(JdcSyrActivity.this, "查询错误，请稍候重试", Toast.LENGTH_SHORT).show();
			hideLoading();
		}
	}
	
	/**
	 * On code "0" the retry count is reset and the score query starts, so the loader stays up
	 * across both requests. "-1000" reports a network error; any other code shows a generic error
	 * and ends the chain.
	 */
	private ResponseCallback setScoreCallback = new ResponseCallback() {
		@Override
		public String getTag() {
			return JdcSyrActivity.this.getClass().getSimpleName();
		}
		
		@Override
		public void onInfo(String opType, String code, String taskId) {
			if (code.equals("0")) {
				retryCount = 0;
				queryAccumulatedScore(currentJszh);
			} else if(code.equals("-1000")){
				showToast(getMessageOrDefault("网络异常"));
				hideLoading();
			}else{
				showToast(getMessageOrDefault("查询错误，请稍候重试"));
				hideLoading();
			}
		}
	};
	
	/**
	 * On success the loader closes and a digits-only score is written into each local row with the
	 * current license number, so the next tap skips the fetch. Only localLicenses is searched, so
	 * a remote row with the same number keeps its placeholder.
	 */
	private ResponseCallback getScoreCallback = new ResponseCallback() {
		@Override
		public String getTag() {
			return JdcSyrActivity.this.getClass().getSimpleName();
		}
		
		@Override
		public void onLicensePoints(String opType, String resultCode, String points, String taskId, String reviewDate, String validUntil, String status) {
			if (resultCode.equals("0")) {
				hideLoading();
				// The score arrives in the points argument of this callback. An empty score is
				// refused like any other non-number.
				Pattern pattern = Pattern.compile("[0-9]+");
				if(pattern.matcher(points).matches()){
					for (int i=0;i<localLicenses.size();i++) {
						jdcSyr syr = localLicenses.get(i);
						if(syr.jszh.equals(currentJszh)){
							syr.setLjjf(points);
							localLicenses.set(i, syr);
							localAdapter.setItems(localLicenses);
							localAdapter.notifyDataSetChanged();
						}
					}
				}else{
					showToast(getMessageOrDefault("查询驾驶证累积记分错误，请稍候重试"));
				}
			} else if(resultCode.equals("-1000")){
				showToast(getMessageOrDefault("网络异常"));
				hideLoading();
			}else if(resultCode.equals("-99")){
				// Each "-99" reply schedules one query five seconds later, raising retryCount.
				// Trace: replies one to three find counts 0, 1 and 2 and retry; the fourth finds 3
				// and reports failure. That gives at most four queries, with the loader shown
				// throughout.
				if(retryCount >= MAX_RETRIES){
					showToast(getMessageOrDefault("查询累积记分失败，请稍候重试"));
					hideLoading();
				}else{
					//服务器异常，5秒后自动重发
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(retryCount < MAX_RETRIES) {
								queryAccumulatedScore(currentJszh);
								retryCount++;
							}else{
								handler.removeCallbacks(this);
							}
						}
					}, 5000);
				}
			}else{
				showToast(getMessageOrDefault("未知错误"));
				hideLoading();
			}
		}
	};
	
	/**
	 * Ends the refresh and loader whatever the result. Only a successful, non-empty reply replaces
	 * the list; an empty or failed reply keeps the rows already shown.
	 */
	private ResponseCallback licenseListCallback = new ResponseCallback() {
		@Override
		public String getTag() {
			return JdcSyrActivity.this.getClass().getSimpleName();
		}
		
		@Override
		public void onOwnerList(String opType, String resultCode, ArrayList<jdcSyr> items,String taskId) {
			hideLoading();
			localListView.onRefreshComplete();
			if (resultCode.equals("0")&&items!=null&&items.size()!=0) {
				localLicenses.clear();
				localLicenses = items;
				localAdapter.setItems(localLicenses);
				localAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Every reply with a body shows its msg as a toast. When "data" is present the list is
	 * cleared, then rebuilt from each object in the array; xm, jszh, dabh, cclzrq, ljjf, mqshzt
	 * and bz are required, and a missing one throws, ending the loop with the rows parsed so far.
	 * dtjf and bdsj default to "0", and syrbz "1" marks the owner's license.
	 */
	private void loadRemoteLicenses(){
		handleResponse(new ResponseCallback() {
			@Override
			public JSONObject createRequest() {
				JSONObject jsonObject = null;
				try {
					RequestParams rp = new RequestParams();
					rp.put("optype", 1136);
					rp.put("taskid", "jdcsyr");
					rp.put("hphm",plateNumber);
					rp.put("hpzl",plateType);
					jsonObject = rp;

				} catch (Exception e) {

				}
				return jsonObject;
			}

			@Override
			public String getTag() {
				return JdcSyrActivity.this.getClass().getSimpleName();
			}

			@Override
			public void onResponse(JSONObject jsonObject) {
				GZJJLog.log(GZJJLog.LOGINFO.I,"zj","yanzhengma---->5002:"+jsonObject);
				hideLoading();
				remoteListView.onRefreshComplete();
				if(jsonObject!=null) {
					showToast(getMessageOrDefault(jsonObject.optString("msg")));
					try{
						if (jsonObject.has("data")){
							remoteLicenses.clear();
							JSONArray js = jsonObject.getJSONArray("data");
							if (js!=null && js.length()>0){
								int count = js.length();
								for (int i = 0;i<count;i++){
									JSONObject json = js.optJSONObject(i);
									if (json!=null){
										jdcSyr syr = new jdcSyr();
										syr.setXm(json.getString("xm"));
										syr.setJszh(json.getString("jszh"));
										syr.setDabh(json.getString("dabh"));
										syr.setCclzrq(json.getString("cclzrq"));
										syr.setDtjf(json.optString("dtjf","0"));
										syr.bdsj = json.optString("bdsj","0");
										syr.isBenRen = json.optString("syrbz","0").equals("1");
										// An empty or non-numeric score becomes the "点击查询"
										// placeholder that makes onLicenseSelected fetch the
										// score: "4" is kept, "-" is replaced. The empty case is
										// caught first because the pattern also matches an empty
										// string.
										String ljjf = json.getString("ljjf").toString();
										if (ljjf.equals("")){
											syr.setLjjf("点击查询");
										}else{
											Pattern pattern = Pattern.compile("[0-9]*");
											if(pattern.matcher(ljjf).matches()){
												syr.setLjjf(ljjf);
											}else{
												syr.setLjjf("点击查询");
											}
										}
										syr.setMqshzt(json.getString("mqshzt"));
										syr.setBz(json.getString("bz"));
										remoteLicenses.add(syr);
									}
								}
							}
							// The adapter is refreshed only when at least one row was parsed.
							if (remoteLicenses!=null && remoteLicenses.size()>0){
								remoteAdapter.setItems(remoteLicenses);
								remoteAdapter.notifyDataSetChanged();
							}
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				}else{
					showToast(getMessageOrDefault("获取12123驾驶证列表失败"));
				}
			}

			@Override
			public int getOpType() {
				return 1136;
			}
		});

	}
	
	/**
	 * Loads the local list with op 1006; licenseListCallback is installed right before queuing so
	 * the reply reaches it.
	 */
	private void loadLocalLicenses(){
		try {
			RequestParams rp = new RequestParams();
			rp.put("optype", 1006);
			rp.put("ctype", 1);
			rp.put("cver", VersionManager.getInstance().getCurrentVersion());
			rp.put("taskid", "jdcsyr");
			rp.put("hphm",plateNumber);
			rp.put("hpzl",plateType);
			String data = rp.toString();
			requestHelper.setListener(licenseListCallback);
			requestHelper.queuePostWithType(1006, data, "jdcsyr");
		} catch (Exception e) {
			Toast.makeText(JdcSyrActivity.this, "查询错误，请稍候重试", Toast.LENGTH_SHORT).show();
			hideLoading();
		}
	}
	
	/**
	 * Success removes the row at the index carried back in the task id; failure shows a toast and
	 * leaves the list unchanged.
	 */
	private ResponseCallback removeCallback = new ResponseCallback() {
		@Override
		public String getTag() {
			return JdcSyrActivity.this.getClass().getSimpleName();
		}
		
		@Override
		public void onTextResult(String opType, String resultCode, String taskId) {
			hideLoading();
			if (resultCode.equals("0")) {
				// The task id sent by unbindLicense is the row position as a string, and it comes
				// back here in taskId. The position must still point to the same row when the reply
				// arrives.
				localLicenses.remove(Integer.parseInt(taskId));
				localAdapter.setItems(localLicenses);
				localAdapter.notifyDataSetChanged();
			} else {
				showToast(getMessageOrDefault("操作失败，请稍候重试"));
				hideLoading();
			}
		}
	};
	
	/**
	 * The task id is the row position from unbindListener and is used as both the taskid parameter
	 * and the queue tag. The plate parameters are the ones the caller passes, which are the
	 * activity's own values.
	 */
	private void unbindLicense(String plateNumber, String plateType, String jszh, String taskId){
		try {
			RequestParams rp = new RequestParams();
			rp.put("optype", 1020);
			rp.put("ctype", 1);
			rp.put("cver", VersionManager.getInstance().getCurrentVersion());
			rp.put("taskid", taskId);
			rp.put("hphm",plateNumber);
			rp.put("hpzl",plateType);
			rp.put("jszh",jszh);
			String data = rp.toString();
			requestHelper.setListener(removeCallback);
			requestHelper.queuePostWithType(1020, data, taskId);
		} catch (Exception e) {
			Toast.makeText(JdcSyrActivity.this, "查询错误，请稍候重试", Toast.LENGTH_SHORT).show();
			hideLoading();
		}
	}

	@Override
	public void initDataHook() {

	}

	/**
	 * Clearing the static reference keeps activeInstance from pointing at a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		JdcSyrActivity.activeInstance = null;
	}

	/**
	 * Static handle to the live screen; null before onCreate and after onDestroy, so callers must
	 * check it before calling onFinish.
	 */
	public static  WebViewActivity.FinishListener activeInstance = null;
}
