/*
 * Shows the tracking history of one item as a vertical run of rows. start packs five values into
 * an Intent under fixed keys, and onCreate reads them back under the same keys before calling
 * loadDetail once. loadDetail sends request 1172 whose parameters depend on mortgageFlag, and on
 * success showTrackItems adds one TongYongShowView per entry to container, with the row's position
 * type chosen by its index.
 */
package cn.org.lorlario.lorlario.childUI;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import cn.org.lorlario.lorlario.BaseActivity;
import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.AppConfig;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.view.TongYongShowView;

import org.json.JSONArray;
import org.json.JSONObject;

public class WuLiuShowUI extends BaseActivity {
	
	private LinearLayout container ;
	private boolean mortgageFlag ;
	private String type ;
	private String morId ;
	private String flowId ;
	private String emsFlow ;
	/**
	 * 打开物流详情页面
	 */
	public static void start(Activity activity,boolean mortgageFlag,String type,String morId,String flowId,String emsFlow){
		final Intent intent=new Intent(activity, WuLiuShowUI.class);
		intent.putExtra("wuliu_diya", mortgageFlag);
		intent.putExtra("wuliu_type", type);
		intent.putExtra("wuliu_mor", morId);
		intent.putExtra("wuliu_flow", flowId);
		intent.putExtra("wuliu_emsflow", emsFlow);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lorlario_wuliu_ui);
		mortgageFlag=getIntent().getBooleanExtra("wuliu_diya", true);
		type=getIntent().getStringExtra("wuliu_type");
		morId=getIntent().getStringExtra("wuliu_mor");
		flowId=getIntent().getStringExtra("wuliu_flow");
		emsFlow=getIntent().getStringExtra("wuliu_emsflow");
		bindHeadViews();
		headTitleView.setText("物流详情");
		leftTopButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WuLiuShowUI.this.finish();
			}
		});
		container=(LinearLayout) findViewById(R.id.wuliu_show_container);
		loadDetail();
	}
	private void loadDetail() {
		showLoading();
		handleResponse(new ResponseCallback() {
			@Override
			public JSONObject createRequest() {
				try {
					RequestParams params=new RequestParams();
					params.put("task_id", "get_shenp_list");
					// With the flag set, type, morId and flowId go out as type, morid and flowid;
					// otherwise they are sent as busy, pkvalue and starttime, and emsFlow is sent
					// only in this second case.
					if(mortgageFlag){//抵押
						params.put("type", type);
						params.put("morid", morId);
						params.put("flowid", flowId);
					}else{
						params.put("busy", type);
						params.put("pkvalue", morId);
						params.put("starttime", flowId);
						params.put("emsflow", emsFlow);
					}
					params.put("delekey", AppConfig.getInstance().getDelegateFaceKey());
					params.put("op_type", 1172);
					return params;
				} catch (Exception e) {}
				return null;
			}
			@Override
			public String getTag() {
				return WuLiuShowUI.this.getClass().getSimpleName();
			}
			@Override
			public void onResponse(JSONObject jsonObject) {
				hideLoading();
				if(null!=jsonObject&&jsonObject.optInt("result")==0){
					showTrackItems(jsonObject);
				}else{
					// The null check comes first so a missing reply still gets the default failure
					// text instead of reading msg.
					showToast(null==jsonObject||TextUtils.isEmpty(jsonObject.optString("msg"))?"获取物流详细失败":jsonObject.optString("msg"));
				}
			}
			@Override
			public int getOpType() {
				return 1172;
			}
		});
	}
	/**
	 * A missing or empty data array adds no rows; rows are appended and never cleared, which
	 * matches the single load from onCreate.
	 */
	private void showTrackItems(JSONObject jsonObject) {
		JSONArray array=jsonObject.optJSONArray("data");
		if(null!=array&&array.length()>0){
			for(int i=0;i<array.length();i++){
				JSONObject obj=array.optJSONObject(i);
				// A lone entry uses SIGNAL; otherwise the first is TOP, the last BOTTOM and the
				// rest MIDDLE, so three entries give TOP, MIDDLE, BOTTOM, each showing time and bz
				// joined by a full-width colon.
				if(array.length()==1){
					container.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.SIGNAL, obj.optString("time")+"："+obj.optString("bz"),null));
				}else{
					if(i==0){
						container.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.TOP, obj.optString("time")+"："+obj.optString("bz"),null));
					}else if(i==array.length()-1){
						container.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.BOTTOM, obj.optString("time")+"："+obj.optString("bz"),null));
					}else{
						container.addView(new TongYongShowView(this).show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.MIDDLE, obj.optString("time")+"："+obj.optString("bz"),null));
					}
				}
			}
		}
	}
	@Override
	public void initDataHook() {

	}

}
