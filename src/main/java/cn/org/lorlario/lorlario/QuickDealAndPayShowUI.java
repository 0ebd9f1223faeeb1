/*
 * Shows the quick-handling and quick-compensation records for one phone number and accident date,
 * one record per swipeable page. onCreate reads the phone number and date from the launching
 * Intent, registers the activity as the static CaseData callback and calls queryDetails. The
 * query's response is turned into QuickCheckModel objects, and setupAdapter rebuilds the pager
 * from them. The refresh button and onRefresh both run the same query again. Each page's status
 * line chooses the follow-up screen to open from the record's status and detailStep, and onDestroy
 * clears the static callback.
 */
package cn.org.lorlario.lorlario;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.org.lorlario.lorlario.adapter.PagerListAdapter;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.request.CaseData;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.model.QuickCheckModel;
import cn.org.lorlario.lorlario.view.ControlScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 快处快赔详细页面
 */
public class QuickDealAndPayShowUI extends BaseActivity implements CaseData.CaseCallback{
	/**
	 * Pager holding one inflated kuaichu_kuaipei_item page per record; setupAdapter gives it a new
	 * adapter after each successful query.
	 */
	private ControlScrollViewPager infoPager;
	/** 提示语TextView */
	private TextView tipText;
	/**
	 * Records from the latest successful query; onResponse replaces this reference with the newly
	 * parsed list, so the title counter and the adapter read whichever list was current when
	 * setupAdapter ran.
	 */
	private List<QuickCheckModel> quickCheckList = new ArrayList<QuickCheckModel>();
	private PagerListAdapter<QuickCheckModel> adapter;
	/** 电话 */
	private String phone;
	/** 事故日期 */
	private String accidentDate;
	
	
	/**
	 * Plate-type labels, each a two-digit code, a dash and a name; findPlateType returns the first
	 * entry that contains the given code, so the order decides which label wins when several
	 * entries match.
	 */
	private static final String [] PLATE_TYPES = {
		"02-小型汽车",
		"01-大型汽车",
		"03-使馆汽车",
		"04-领馆汽车",
		"05-境外汽车",
		"06-外籍汽车",
		"07-普通摩托车",
		"08-轻便摩托车",
		"09-使馆摩托车",
		"10-领馆摩托车",
		"11-境外摩托车",
		"12-外籍摩托车",
		"13-低速车",
		"14-拖拉机",
		"15-挂车",
		"16-教练汽车",
		"17-教练摩托车",
		"18-试验汽车",
		"19-试验摩托车",
		"20-临时入境汽车",
		"21-临时入境摩托车",
		"22-临时行驶车",
		"23-警用汽车",
		"24-警用摩托",
		"25-原农机号牌",
		"26-香港入出境车",
		"27-澳门入出境车",
		"31-武警号牌",
		"32-军队号牌",
		"41-无号牌",
		"42-假号牌",
		"43-挪用号牌",
		"51-大型新能源汽车",
		"52-小型新能源汽车",
		"99-其他号牌",
	};
	
	/**
	 * Wires the back and refresh buttons, reads the query keys, registers the callback and starts
	 * the first query, so the page is filled only once the response arrives.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quick_deal_and_pay_show_ui);
		bindHeadViews();
		leftTopButton.setVisibility(View.VISIBLE);
		rightTopButton.setVisibility(View.VISIBLE);
		rightTopButton.setText("刷新");
		rightTopButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				queryDetails();
			}
		});
		leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
		leftTopButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tipText = (TextView) findViewById(R.id.kuaichu_kuaipei_tishi_text);
		infoPager = (ControlScrollViewPager) findViewById(R.id.kuaichu_kuaipei_info);
		// Both values become request parameters in createRequest, so they must be set before
		// queryDetails runs; getExtras() must return a Bundle here.
		phone = getIntent().getExtras().getString("dianhua");
		accidentDate = getIntent().getExtras().getString("shigu_riqi");
		// Static registration lets CaseData reach this activity through onRefresh; onDestroy sets
		// it back to null.
		CaseData.callback = this;
        headTitleView.setText("快处快赔详细");
		queryDetails();
		} 
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Does nothing for a null or empty list, which leaves any earlier pages in place. Otherwise it
	 * sets the title to page 1 of n and builds a new adapter over the current list.
	 */
	private void setupAdapter() {
		if (quickCheckList != null && quickCheckList.size() > 0) {
			headTitleView.setText("快处快赔详细(1/" + quickCheckList.size() + ")");
			// Keeps the title counter 1-based: with 3 records, selecting position 2 shows "(3/3)".
			infoPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					headTitleView.setText("快处快赔详细(" + (position + 1) + "/"
							+ quickCheckList.size() + ")");
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
			adapter = new PagerListAdapter<QuickCheckModel>(
					QuickDealAndPayShowUI.this, quickCheckList) {
				
				@Override
				public View createPage(View container,
						final int position, final QuickCheckModel model) {
					// Each page is inflated fresh. The first block of views shows the "wode"
					// party, the second block shows the "your" party, and the rest show accident
					// data and the action row.
					View view = inflater.inflate(
							R.layout.kuaichu_kuaipei_item, null);
					TextView chePaiHao = (TextView) view.findViewById(R.id.chepaihao1);
					TextView haoPai = (TextView) view.findViewById(R.id.haopai1);
					TextView mingZi = (TextView) view.findViewById(R.id.mingzi1);
					TextView jiaShiZheng = (TextView) view.findViewById(R.id.jiashizheng1);
					TextView dianHua = (TextView) view.findViewById(R.id.lianxidianhua1);
					TextView baoXianGongSi = (TextView) view.findViewById(R.id.baoxiangongsi1);
					TextView baoXianPingZheng = (TextView) view.findViewById(R.id.baoxiangpingzheng1);
					TextView chePaiHao2 = (TextView) view.findViewById(R.id.chepaihao2);
					TextView haoPai2 = (TextView) view.findViewById(R.id.haopai2);
					TextView mingZi2 = (TextView) view.findViewById(R.id.mingzi2);
					TextView jiaShiZheng2 = (TextView) view.findViewById(R.id.jiashizheng2);
					TextView dianHua2 = (TextView) view.findViewById(R.id.lianxidianhua2);
					TextView baoXianGongSi2 = (TextView) view.findViewById(R.id.baoxiangongsi2);
					TextView baoXianPingZheng2 = (TextView) view.findViewById(R.id.baoxiangpingzheng2);
					TextView shiGuRiQi = (TextView) view.findViewById(R.id.shiguriqi);
					TextView shiGuDiDian = (TextView) view.findViewById(R.id.shigudidian);
					TextView shiGuLeiXin = (TextView) view.findViewById(R.id.shigumiaoshu);
					TextView tianQi = (TextView) view.findViewById(R.id.shigutianqi);
					TextView jiaoJingShenHeRen = (TextView) view.findViewById(R.id.jiaojingshenheren);
					TextView jiaoJingShenHeYiJian = (TextView) view.findViewById(R.id.jiaojingshenheyijian);
					TextView shiGuRenDingShuBiaoHao = (TextView) view.findViewById(R.id.shigurendingshubiaohao);
					//保险报案号
					TextView shiGuBaoAnHao1 = (TextView) view.findViewById(R.id.baoxianbaoanhao1);
					TextView shiGuBaoAnHao2 = (TextView) view.findViewById(R.id.baoxianbaoanhao2);
					haoPai.setText("车牌号：" + model.wodeChePai);
					chePaiHao.setText("号牌种类：" + findPlateType(model.wodeZhonglei));
					mingZi.setText("车主姓名：" + model.wodexingming);
					jiaShiZheng.setText("驾驶证号：" + model.wodeJiaShiZheng);
					baoXianGongSi.setText("保险公司：" + model.wodeBaoxianGongsi);
					baoXianPingZheng.setText("保险凭证号:" + model.wodeBaoxianPingZheng);
					dianHua.setText("联系电话：" + model.wodeDianhua);
					haoPai2.setText("车牌号：" + model.yourChePai);
					chePaiHao2.setText("号牌种类：" + findPlateType(model.yourZhonglei));
					mingZi2.setText("车主姓名：" + model.yourxingming );
					jiaShiZheng2.setText("驾驶证号：" + model.yourJiaShiZheng);
					baoXianGongSi2.setText("保险公司：" + model.yourBaoxianGongsi);
					baoXianPingZheng2.setText("保险凭证号：" + model.yourBaoxianPingZheng);
					dianHua2.setText("联系电话：" + model.yourDianhua);
					shiGuRiQi.setText("事故日期：" + model.shijian);
					shiGuDiDian.setText("事故地点：" + model.shigudidian);
					shiGuLeiXin.setText("事故类型：" + model.shiguleixing);
					tianQi.setText("天气：" + model.tianqiqingkuang);
					shiGuBaoAnHao1.setText("保险报案号：" + model.baoxianbaoan1);
					shiGuBaoAnHao2.setText("保险报案号：" + model.baoxianbaoan2);
					jiaoJingShenHeRen.setText("交警审核结果：" + model.jiaojing_shenhe_jieguo);
					// Only statuses 0, 1 and 2 attach a click action, so statuses 3 to 6 and
					// unknown values leave the status row with no click action.
					jiaoJingShenHeYiJian.setOnClickListener(null);
					// Status 0 opens the photo viewer, 1 opens the extra-information form, and 2
					// opens the loss-assessment upload; 3 to 6 only show text, and any other value
					// leaves the row's text unset.
					switch (model.status) {
					case 0:
						jiaoJingShenHeYiJian.setText("等待交警确认事故照片，点击查看已上传照片");
						jiaoJingShenHeYiJian.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(QuickDealAndPayShowUI.this,QuickLasePicUI.class);
								intent.putExtra("is_view", false);
								intent.putExtra("dianhua", phone);
								intent.putExtra("id", model.id);
								intent.putExtra("type", model.Type);
								intent.putExtra("zhaopian_leixing", 0);
								intent.putExtra("what_model", model);
								QuickDealAndPayShowUI.this.startActivity(intent);
							}
						});
						break;
					case 1:
						jiaoJingShenHeYiJian.setText("事故照片通过，点击补传详细信息");
						jiaoJingShenHeYiJian.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(QuickDealAndPayShowUI.this,QuickBuInfoUI.class);
								intent.putExtra("phone1", model.wodeDianhua);
								intent.putExtra("phone2", model.yourDianhua);
								intent.putExtra("key_id",model.id);
								intent.putExtra("type", model.Type);
								intent.putExtra("what_model", model);
								QuickDealAndPayShowUI.this.startActivity(intent);
							}
						});
						break;
					case 2:
						jiaoJingShenHeYiJian.setText("等待定损照片或定损照片待审核，点击查看");
						jiaoJingShenHeYiJian.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View view) {
								// Maps this party's liability text to a code: full liability
								// becomes 0, equal liability becomes 1, and no liability becomes
								// 2. Any other text keeps -1. wodeshiguzeren must be non-null
								// here.
								int personType = -1;
								if (model.wodeshiguzeren.equals("全部责任")) {
									personType = 0;
								}else if (model.wodeshiguzeren.equals("同等责任")) {
									personType = 1;
								}else if (model.wodeshiguzeren.equals("无责任")) {
									personType = 2;
								}
								QuickBuZhengjianUI.launch(QuickDealAndPayShowUI.this, model.wodeDianhua,model.yourDianhua,model.id,model.Type,personType);
							}
						});
						break;
					case 3:
						jiaoJingShenHeYiJian.setText("定损照片审核通过，等待处理");
						break;
					case 4:
						jiaoJingShenHeYiJian.setText("处理完毕");
						break;
					case 5:
						jiaoJingShenHeYiJian.setText("干警审核不通过");
						break;
					case 6:
						jiaoJingShenHeYiJian.setText("保险公司已受理完成");
						break;
					default:
						break;
					}
					// Checked after the switch, so detailStep 21 or 22 replaces both the text and
					// the click action chosen by status. 21 opens QuickBuXingTaiUI in mode 0 for
					// the accident form and liability, and 22 opens it in mode 1 for the
					// signature.
					if (model.detailStep == 21) {
						jiaoJingShenHeYiJian.setText("尚未提交事故形态责任");
						jiaoJingShenHeYiJian.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								QuickBuXingTaiUI.start(QuickDealAndPayShowUI.this, 0, model);
							}
						});
					}else if (model.detailStep == 22) {
						jiaoJingShenHeYiJian.setText("尚未上传签名");
						jiaoJingShenHeYiJian.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								QuickBuXingTaiUI.start(QuickDealAndPayShowUI.this, 1, model);
							}
						});
					}
					
					// The label and the click handler below test the same field, so an empty
					// agreement URL gives a toast and never opens the WebView.
					if (TextUtils.isEmpty(model.redingshuURL)) {
						shiGuRenDingShuBiaoHao.setText("没有生成自行协商协议书");
					}else {
						shiGuRenDingShuBiaoHao.setText("点击查看自行协商协议书");
					}
					shiGuRenDingShuBiaoHao.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (TextUtils.isEmpty(model.redingshuURL)) {
								QuickDealAndPayShowUI.this.showToast("没有生成自行协商协议书");
							}else {
								WebViewActivity.startForResult(QuickDealAndPayShowUI.this, model.redingshuURL, false, 0);
							}
						}
					});
					
					return view;
				}

				// Left empty; the adapter itself handles any page cleanup.
				@Override
				public void destroyPage(View container, int position,
						QuickCheckModel value) {
					
				}
			};
			infoPager.setAdapter(adapter);
		} 
	}
	/**
	 * Shows a progress dialog and sends op_type 1089 through handleResponse; onResponse always
	 * hides the dialog before it checks the result.
	 */
	private void queryDetails() {
		showProgressDialog("查询中，请稍候...");
		handleResponse(new ResponseCallback() {
			
			@Override
			public String getTag() {
				return QuickDealAndPayShowUI.this.getClass().getSimpleName();
			}
			
			@Override
			public JSONObject createRequest() {
				// If building the parameters throws, the method returns null instead of the
				// request.
				RequestParams params;
				try {
					params = new RequestParams();
					params.put("op_type", 1089);
					params.put("task_id", "check_new_quick");
					params.put("lxdh", phone);
					params.put("time", accidentDate);
				} catch (Exception e) {
					e.printStackTrace();
					params = null;
				}
				return params;
			}
			
			@Override
			public int getOpType() {
				return 1089;
			}
			
			@Override
			public void onResponse(JSONObject jsonObject) {
				QuickDealAndPayShowUI.this.hideProgressDialog();
				if (jsonObject != null) {
					// A result of 0 with a data array is the only path that rebuilds the pages. A
					// result of 0 with no data array reports no results for this phone and date. A
					// non-zero result shows the server's msg, or a default text when msg is empty.
					if (jsonObject.optInt("result") == 0) {
						if (jsonObject.optJSONArray("data") != null) {
							List<QuickCheckModel> infoList = QuickCheckModel.jsonToModel(jsonObject,phone);
							if (infoList != null && infoList.size() > 0) {
								// The new list replaces the field only when parsing produced at
								// least one record, so an empty or unparsable reply keeps the
								// pages already shown.
								quickCheckList.clear();
								quickCheckList = infoList;
								setupAdapter();
							}else {
								QuickDealAndPayShowUI.this.showToast(getMessageOrDefault("没有获取到文件，请稍后重试"));
							}
						}else {
							QuickDealAndPayShowUI.this.showToast(phone + "在" + accidentDate
									+ "没有快处快赔结果");
						}
					}else {
						QuickDealAndPayShowUI.this.showToast(TextUtils.isEmpty(jsonObject.optString("msg")) ? "查询状态失败，请稍后重试":jsonObject.optString("msg"));
					}
				}else {
					QuickDealAndPayShowUI.this.showToast(getMessageOrDefault("查询状态失败，请稍后重试"));
				}
			}
		});
	}
	/**
	 * Clears the static callback before teardown so that CaseData no longer refers to this
	 * finished activity.
	 */
	@Override
	protected void onDestroy() {
		CaseData.callback = null;
		super.onDestroy();
	}
	/**
	 * Returns the first PLATE_TYPES entry containing licenseType as a substring: "02" gives
	 * "02-小型汽车", and "99" gives "99-其他号牌". Null, empty or unmatched codes give "", so the page
	 * then shows only the prefix.
	 */
	private String findPlateType(String licenseType) {

		if (!TextUtils.isEmpty(licenseType)) {
			for (int i = 0; i < PLATE_TYPES.length; i++) {
				if (PLATE_TYPES[i].contains(licenseType)) {
					return  PLATE_TYPES[i];
				}
			}
		}else {
			return  "";
		}
		
		return  "";
	}
	
	@Override
	public void initDataHook() {
	}
	/**
	 * Entry point for CaseData through the registered callback; it runs the same query as the
	 * refresh button.
	 */
	@Override
	public void onRefresh(String... params) {
		queryDetails();
	}
}
