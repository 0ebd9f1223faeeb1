/*
 * Lets the user release data bound to a phone number through three requests in order: getVerfyCode
 * asks the server to send a verification code, getList sends the phone and code and fills items
 * with the bound records, and unbindData sends the checked records' numbers, rereading both text
 * fields at request time. Each request goes through handleResponse with a ResponseCallback whose
 * createRequest builds the parameters and whose onResponse handles the reply. The items list is
 * shared by the adapter, the row click listeners (which store each row's checked state on its
 * UnbindItem) and removeUnbound, which drops released records and redraws the list.
 */
package cn.org.lorlario.lorlario.childUI;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.org.lorlario.lorlario.BaseActivity;
import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.adapter.BaseListAdapter;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.utils.GZJJLog;
import cn.org.lorlario.lorlario.view.EmptyView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UnBindPhoneUI extends BaseActivity {

	private EditText phoneEditText;
	private EditText codeEditText;
	private ListView listView ;
	/**
	 * Holds the records from the last successful list request; it is cleared and refilled on each
	 * one and pruned after a successful release.
	 */
	private List<UnbindItem> items = new ArrayList<UnBindPhoneUI.UnbindItem>();
	/**
	 * Stays null until the first successful list request, which is also why unbindData returns
	 * early before any list has loaded.
	 */
	private BaseListAdapter<UnbindItem> adapter ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lorlario_unbind_phone_ui);
		bindHeadViews();
		leftTopButton.setVisibility(View.VISIBLE);
		leftTopButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UnBindPhoneUI.this.finish();
			}
		});
		headTitleView.setText("手机号码解绑");
		phoneEditText=(EditText) findViewById(R.id.need_unbind_phonenumber);
		codeEditText=(EditText) findViewById(R.id.need_unbind_verfy_code);
		listView=(ListView) findViewById(R.id.unbind_phone_listview_data);
		// The empty view is added to the list's parent so it is in the layout; setEmptyView only
		// switches between it and the list, so it shows while no adapter or no rows exist.
		EmptyView emptyView2=new EmptyView(this);
		emptyView2.setIconAndText(R.drawable.ic_launcher, "当前手机号没有绑定的数据");
		((ViewGroup) listView.getParent()).addView(emptyView2);
		listView.setEmptyView(emptyView2);
	}

	@Override
	public void initDataHook() {

	}
	/**
	 * 获取验证码
	 * @param v
	 */
	public void getVerfyCode(View v) {
		if(TextUtils.isEmpty(phoneEditText.getText())){
			showToast("请输入需要解绑的手机号码");
			return;
		}
		showLoading();
		//执行网络请求
		handleResponse(new ResponseCallback(){
			@Override
			public JSONObject createRequest() {
				try {
					RequestParams params = new RequestParams();
					//设置基础请求信息
			        params.put("optype",1057);//执行的请求类型
			        params.put("taskid", "get_unbind_phone_code");//任务号
			        params.put("phone", phoneEditText.getText().toString());
			        params.put("jszh", "");
			        params.put("hphm", "");
			        params.put("hpzl", "");
			        params.put("targetOptype", 1148);
					return params;
				} catch (Exception e) {}
				return null;
			}

			@Override
			public String getTag() {
				return UnBindPhoneUI.this.getClass().getSimpleName();
			}

			@Override
			public void onResponse(JSONObject jsonObject) {
				GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "yanzhengma---->1057:"+jsonObject);
				hideLoading();
				showToast(getMessageOrDefault("获取验证码失败"));
			}

			@Override
			public int getOpType() {
				return 1057;
			}
		});
	}
	/**
	 * 获取解绑列表
	 * @param v
	 */
	public void getList(View v) {
		if(TextUtils.isEmpty(phoneEditText.getText())){
			showToast("请输入需要解绑的手机号码");
			return;
		}
		if(TextUtils.isEmpty(codeEditText.getText())){
			showToast("请输入您收到的验证码");
			return;
		}
		showLoading();
		//执行网络请求
		handleResponse(new ResponseCallback(){
			@Override
			public JSONObject createRequest() {
				try {
					RequestParams params = new RequestParams();
					//设置基础请求信息
			        params.put("optype",1148);//执行的请求类型
			        params.put("taskid", "get_unbind_phone_code");//任务号
			        params.put("sjhm", phoneEditText.getText().toString());
			        params.put("yzm", codeEditText.getText().toString());
					return params;
				} catch (Exception e) {}
				return null;
			}
			@Override
			public String getTag() {
				return UnBindPhoneUI.this.getClass().getSimpleName();
			}
			@Override
			public void onResponse(JSONObject jsonObject) {
				GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "yanzhengma---->1057:"+jsonObject);
				hideLoading();
				// A result of 0 means success; each non-null object in data becomes one unchecked
				// row built from its yhbh and xm values.
				if(null!=jsonObject&&jsonObject.optInt("result")==0){
					items.clear();
					for(int i=0;i<jsonObject.optJSONArray("data").length();i++){
						JSONObject obj=jsonObject.optJSONArray("data").optJSONObject(i);
						if(null!=obj){
							items.add(new UnbindItem(obj.optString("yhbh"), obj.optString("xm")));
						}
					}
					refreshList();
				}else{
					showToast(getMessageOrDefault("获取解绑列表失败"));
				}
			}

			@Override
			public int getOpType() {
				return 1148;
			}
		});
	}
		
	/**
	 * 刷新list显示
	 */
	private void refreshList() {
		if(null==adapter){
			adapter=new BaseListAdapter<UnbindItem>(UnBindPhoneUI.this,items) {
				
				@Override
				public View bindItemView(int position, View convertView,
						final UnbindItem item) {
					final ViewHolder holder;
					// A recycled row keeps its ViewHolder in its tag, so the child views are
					// looked up only when a row is first inflated.
					if(null!=convertView&&null!=convertView.getTag()){
						holder=(ViewHolder) convertView.getTag();
					}else{
						convertView=inflater.inflate(R.layout.unbind_child_view, null);
						holder=new ViewHolder();
						holder.nameView=(TextView) convertView.findViewById(R.id.uynbind_child_view_name);
						holder.numberView=(TextView) convertView.findViewById(R.id.uynbind_child_view_user_number);
						holder.checkBox=(CheckBox) convertView.findViewById(R.id.uynbind_child_view_user_check);
						convertView.setTag(holder);
					}
					// The checked state lives on the item, not the view, so a recycled row is
					// reset to its own item's state here.
					holder.checkBox.setChecked(item.checked);
					// The row and its checkbox share one listener that flips item.checked and then
					// sets the box to match, so either tap toggles the same state.
					OnClickListener lietener=new OnClickListener() {
						@Override
						public void onClick(View v) {
							item.checked=!item.checked;
							holder.checkBox.setChecked(item.checked);
						}
					};
					holder.checkBox.setOnCheckedChangeListener(null);
					convertView.setOnClickListener(lietener);
					holder.checkBox.setOnClickListener(lietener);
					holder.nameView.setText("姓名："+item.userName);
					holder.numberView.setText("用户编号："+item.userNumber);
					return convertView;
				}
			};
			listView.setAdapter(adapter);
		}else{
			adapter.setItems(items);
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * 解绑数据信息
	 * @param v
	 */
	public void unbindData(View v) {
		if(null==listView.getAdapter()){
			return;
		}
		List<UnbindItem> list=((BaseListAdapter<UnbindItem>)listView.getAdapter()).getItems();
		if(null!=list&&list.size()>0){
			String ids="";
			for(UnbindItem item:list){
				if(item.checked){
					ids+=item.userNumber+"|";
				}
			}
			if(TextUtils.isEmpty(ids)){
				showToast("请至少勾选一条数据");
				return;
			}
			unbindPhones(ids);
		}
	}
	/**
	 * 执行解绑请求
	 * @param ids
	 */
	private void unbindPhones(final String ids) {
		showLoading();
		//执行网络请求
		handleResponse(new ResponseCallback(){
			@Override
			public JSONObject createRequest() {
				try {
					RequestParams params = new RequestParams();
					//设置基础请求信息
			        params.put("optype",1149);//执行的请求类型
			        params.put("taskid", "get_unbind_phone_code");//任务号
			        params.put("sjhm", phoneEditText.getText().toString());
			        params.put("yzm", codeEditText.getText().toString());
			        params.put("jbyh", ids);
					return params;
				} catch (Exception e) {}
				return null;
			}
			@Override
			public String getTag() {
				return UnBindPhoneUI.this.getClass().getSimpleName();
			}
			@Override
			public void onResponse(JSONObject jsonObject) {
				GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "yanzhengma---->1057:"+jsonObject);
				hideLoading();
				if(null!=jsonObject&&jsonObject.optInt("result")==0){
					// Shows the server's msg when present, otherwise the default success text,
					// then removes the released rows locally without reloading the list.
					showToast(TextUtils.isEmpty(jsonObject.optString("msg"))?"解绑成功":jsonObject.optString("msg"));
					removeUnbound(ids);
				}else{
					showToast(getMessageOrDefault("解绑失败，请稍后再试"));
				}
			}
			@Override
			public int getOpType() {
				return 1149;
			}
		});
	}
	/**
	 * 移除选择的数据
	 * @param ids
	 */
	private void removeUnbound(String ids) {
		if(null!=items&&items.size()>0){
			List<UnbindItem> list=new ArrayList<UnBindPhoneUI.UnbindItem>(items);
			for(UnbindItem item:list){
				if(ids.contains(item.userNumber)){
					items.remove(item);
				}
			}
			list.clear();
			refreshList();
		}
	}
	/**
	 * One bound record; userNumber is what gets sent for release and checked starts false for each
	 * new record.
	 */
	private class UnbindItem{
		public String userNumber;
		public String userName;
		public boolean checked;
		public UnbindItem(String number,String name) {
			this.userNumber=number;
			this.userName=name;
			this.checked=false;
		}
	}
	private class ViewHolder{
		public TextView nameView;
		public TextView numberView;
		public CheckBox checkBox;
	}
}
