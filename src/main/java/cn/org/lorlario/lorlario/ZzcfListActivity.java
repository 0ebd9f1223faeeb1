/*
 * Shows a pull-to-refresh list of violation records fetched over HTTP, reached either from a scan
 * that carries a licence number or with plate and engine details. The scan path posts op type
 * 1064, then retryHandler polls op type 1065 every five seconds until a reply other than -99
 * arrives or its tries run out. The plate path posts 1012 through queryCallback and, on success,
 * pages through 1013 with listCallback. Both paths put replies into records, replacing them on a
 * fresh load and appending when loadingMore is set, and updateListFooter rebinds the adapter and
 * shows a load-more footer while the server reports more pages. Tapping pay on a row looks up
 * decision books with op type 4003.
 */
package cn.org.lorlario.lorlario;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.org.lorlario.lorlario.adapter.ZzcfListAdapter;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.http.HttpRequestTask;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.manager.VersionManager;
import cn.org.lorlario.lorlario.model.PunishRecord;
import cn.org.lorlario.lorlario.model.ViolationRecord;
import cn.org.lorlario.lorlario.utils.GZJJLog;
import cn.org.lorlario.lorlario.view.ChuFaOrderDialog;
import cn.org.lorlario.lorlario.view.RTPullListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ZzcfListActivity extends BaseActivity{
	
	
	private RTPullListView listView;
	private List<ViolationRecord> records;
	private ZzcfListAdapter adapter;
	/**
	 * Read by both reply handlers: true appends the reply to records, false replaces them.
	 * loadRecordPage sets it from its task id, and the scan path sets it directly before each
	 * request.
	 */
	private boolean loadingMore = false;
	private ProgressDialog progressDialog;
	private String plateNumber, plateType, engineNo, drivingLicenseNo;
	
	private RelativeLayout footerView;
	private ProgressBar footerProgress;
	/**
	 * Counts delayed 1013 retries after a -99 reply. With maxRetryCount 2, at most two retries are
	 * scheduled before showLoadFailed. The 1012 success resets it to 0.
	 */
	private int retryCount = 0;
	private int maxRetryCount = 2;
	// 来源标志位-是否扫描进入
	private boolean fromScan = false;
	/**
	 * The what-code of the polling message handled by retryHandler. While one is pending,
	 * loadRecordsBefore treats polling as still running.
	 */
	private final int retryMessageId = 1001;
	/**
	 * The first polling message takes this from 3 to 2, so 1065 is sent at 2, 1 and 0. The fourth
	 * message, at -1, ends polling with a failure toast.
	 */
	private int retriesLeft = 3;
	// Set once 1065 polling has ended, so later refresh and load-more replies are applied.
	private boolean pollingDone = false;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zzcf_list);
		bindHeadViews();
		headTitleView.setText("自主处罚信息列表");
		
        leftTopButton.setVisibility(View.VISIBLE);
        leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
        leftTopButton.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				// Drops pending polling messages and delayed 1013 retries, so no request is sent
				// after the screen closes.
				retryHandler.removeCallbacksAndMessages(null);
				ZzcfListActivity.this.finish();
			}
		});
        
        requestHelper = new HttpRequestTask();
        Bundle b = getIntent().getExtras();
        // The scan flag chooses the path. The scan path leaves the plate fields null, and those
        // nulls are also handed to the adapter below.
        if(b.getBoolean("saomiao", false))
        {
        	fromScan = b.getBoolean("saomiao");
            drivingLicenseNo = b.getString("jiashizheng");
            // 调取1064
            queryByLicense();
        } else {
        	plateNumber = b.getString("hphm");
            plateType = b.getString("hpzl");
            engineNo = b.getString("fdjh");
            queryVehicleWfxx(plateNumber, plateType, engineNo);
        }
        
        records = new ArrayList<ViolationRecord>();
        // The pay button on a row passes that record's decision book number to queryDecisionBook.
        adapter = new ZzcfListAdapter(ZzcfListActivity.this, records, new ZzcfListAdapter.OnPayClickListener() {
            @Override
            public void onPayClick(ViolationRecord r) 
            {
            	queryDecisionBook(r.getJdsbh());
            }
        }, plateNumber, plateType, engineNo);
        
        listView = (RTPullListView) this.findViewById(R.id.pullListView);//ListView的初始化
        listView.setOnRefreshListener(new RTPullListView.OnRefreshListener()
        {
            public void onRefresh()
            {
                // Runs off the UI thread: waits one second and reissues the first page for the
                // active path. Message 5 then tells uiHandler to notify the adapter and close the
                // refresh header.
                new Thread(new Runnable() 
                {
                    public void run() 
                    {
                        try 
                        {
                            Thread.sleep(1000);
                            if(fromScan){
                            	loadingMore = false;
                            	loadRecordsBefore("0");
                            } else {
                                loadRecordPage("getNew", "0");
                            }
                            uiHandler.sendEmptyMessage(5);
                        } 
                        catch (Exception e) 
                        {
                            e.printStackTrace();
                        }
                    }
                }).start();	
            }
        });
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
        	{
                if (records != null && records.size() != 0){
                    // Subtracts one from the list position to reach the record, so position 1
                    // shows records index 0.
                    ViolationRecord r = records.get(position - 1);
                    new AlertDialog.Builder(ZzcfListActivity.this).setTitle("自主处罚")
                    .setMessage("处罚决定书号：" + r.getJdsbh() + "\n处罚机关代码："+ r.getJjdh()+"。\n请于处理时间之后15日内通过工行网上银行交款，超过15日未缴纳罚款的，将按日加处3%的罚款。")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) 
                        {
                            // 点击"确定"按钮之后，关闭对话框
                        }
                    }).create().show();
                }
            }
        });
	}
	
	/**
	 * Requests op type 1065 for the licence number, asking for records before wfsj, with "0" for
	 * the first page. The polling loop uses it, and so do refresh and load-more in scan mode.
	 */
	private void loadRecordsBefore(final String wfsj) 
	{
        log("start 1065 check");
        // Captures pollingDone at send time, so a reply is judged by whether polling had ended
        // when its request left, not when the reply arrives.
        final boolean afterPolling = pollingDone;
        handleResponse(new ResponseCallback() 
        {
            @Override
            public int getOpType() 
            {
                return 1065;
            }

            @Override
            public JSONObject createRequest() 
            {
            	try 
            	{
					RequestParams params = new RequestParams();
					params.put("optype", 1065);
					params.put("jszh", drivingLicenseNo);
					params.put("taskid", "getList_by_shenfenzhneg");
					params.put("wfsj", wfsj);
					return params;
				} 
            	catch (Exception e) 
            	{
				}
            	return null;
            }

            @Override
            public void onResponse(JSONObject json) 
            {
                log("this json is 1065  " + json);
                // 表示已经返回了，不需要再计数重新查询
                if(!afterPolling && !retryHandler.hasMessages(retryMessageId))
                {
                	initDataHook();
                	return;
                }
                String reason = "查询失败";
                if (json != null)
                {
                	// A -99 reply leaves the pending retry in place, so the next poll sends 1065
                	// again.
                	if(json.optInt("result")==-99){
                		return;
                	}
                	// Any other non-null reply ends polling: the dialog closes, the next retry is
                	// cancelled, and pollingDone lets later refresh and load-more replies through.
                	initDataHook();
                    retryHandler.removeMessages(retryMessageId);
                    pollingDone = true;
                    if (json.optInt("result") == 0){
                        // A missing finish stays empty, which updateListFooter treats as no
                        // further page, so it removes the footer.
                        String finish = "";
                        if (json.has("finish"))
                        {
                            finish = json.optString("finish");
                        }
                        List<ViolationRecord> records = ViolationRecord.parseList(json);
                        if (loadingMore)
                        {
                            ZzcfListActivity.this.records.addAll(records);
                        } 
                        else 
                        {
                            // On a fresh load the parsed list replaces the field. A null parse
                            // leaves the cleared list, so updateListFooter shows empty state 3.
                            ZzcfListActivity.this.records.clear();
                            if (records != null){
                            	ZzcfListActivity.this.records = records;
                            }
                        }
                        updateListFooter(finish);
                    } 
                    else 
                    {
                        if (!TextUtils.isEmpty(json.optString("msg"))) 
                        {
                            reason = json.optString("msg");
                        }
                        showToast(reason);
                    }
                } 
                else 
                {
                	// A null reply closes the dialog and toasts the default text but leaves the
                	// retry message pending, so polling goes on.
                	initDataHook();
                    if (json != null && !TextUtils.isEmpty(json.optString("msg"))) 
                    {
                        reason = json.optString("msg");
                    }
                    showToast(reason);
                }
            }

            @Override
            public String getTag() {
                return ZzcfListActivity.this.getClass().getSimpleName();
            }

        });
    }
	
	/**
     * 通过驾驶证调取1064
     */
    private void queryByLicense() {
    	// 显示加载条
    	progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("查询");
        progressDialog.setMessage("正在查询，请稍候....");
        progressDialog.show();
    	
        // Op type 1064 only starts the lookup. Result 0 starts polling at once by sending the
        // retry message, and the progress dialog stays up until a 1065 reply or the end of polling
        // closes it. Any other reply closes the dialog and toasts the server msg or the default
        // text.
        handleResponse(new ResponseCallback() {

            @Override
            public int getOpType() {
                return 1064;
            }

            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams params = new RequestParams();
                    params.put("optype", 1064);
                    params.put("jszh", drivingLicenseNo);
                    params.put("taskid", "getList_by_shenfenzhneg");
                    return params;
                } catch (Exception e) {
                }
                return null;
            }

            @Override
            public void onResponse(JSONObject json) {
                log("this json is 1064  " + json);
                if (json != null && json.optInt("result") == 0) {
                    retryHandler.sendEmptyMessage(retryMessageId);
                } else {
                    initDataHook();
                    String reason = "查询失败";
                    if (json != null
                            && !TextUtils.isEmpty(json.optString("msg"))) {
                        reason = json.optString("msg");
                    }
                    showToast(reason);
                }
            }

            @Override
            public String getTag() {
                return ZzcfListActivity.this.getClass().getSimpleName();
            }
        });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// Request code 10000 shows the payment notice whatever resultCode or data came back. Other
    	// request codes do nothing.
    	if(requestCode == 10000)
    	{
    		new AlertDialog.Builder(ZzcfListActivity.this).setTitle("交款提示")
            .setMessage("您已经有了交款记录，请点击每条处罚左下角查询按钮进行查询")
            .setPositiveButton("确定", new DialogInterface.OnClickListener() 
            {
                public void onClick(DialogInterface dialog, int which) 
                {
                	// 点击"确定"按钮之后，关闭对话框
                }
            }).create().show();
    	}
    }
    
    /**
     * Created on first use and reused, so later lookups replace its orders instead of building a
     * new dialog.
     */
    private ChuFaOrderDialog decisionDialog;
    private List<PunishRecord> decisionList;
    /**
     * 决定书查询
     */
    private void queryDecisionBook(final String jdsbh) {
    	// 显示加载条
    	progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("查询");
        progressDialog.setMessage("正在查询，请稍候....");
        progressDialog.show();
        handleResponse(new ResponseCallback() {
			
        	@Override
        	public int getOpType() 
        	{
        		return 4003;
        	}
            @Override
            public JSONObject createRequest() 
            {
                try 
                {
                    RequestParams params = new RequestParams();
                    params.put("optype", 4003);
                    params.put("jdsbh", jdsbh);
                    params.put("taskid", "get_all_juedinshu");
                    return params;
                } catch (Exception e) {}
                return null;
            }
            @Override
            public void onResponse(JSONObject json) 
            {
            	// Dismissed first on every reply, so each branch below only has to choose what to
            	// show.
            	progressDialog.dismiss();
                // createRequest is called again here only to log the parameters, which builds a
                // fresh parameter object.
                GZJJLog.log(GZJJLog.LOGINFO.E, "zj", " this all order is " + json + "   this get json " + createRequest());
                if (json != null)
                {
                    if (json.optInt("result") == 0)
                    {
                        decisionList = PunishRecord.jsonToModel(json);
                        // Only a non-empty list opens the dialog. Result 0 with no records falls
                        // through to the generic failure toast.
                        if (decisionList != null && decisionList.size() > 0) {
                            if (decisionDialog == null) {
                                decisionDialog = new ChuFaOrderDialog(ZzcfListActivity.this);
                            }
                            decisionDialog.setOrders(decisionList);
                            decisionDialog.show();
                            return;
                        }
                    }
                    else if(json.optInt("result") == -38)
                    {
                    	// Result -38 has its own default text. Both it and the generic text go
                    	// through getMessageOrDefault.
                    	String reason = "无此决定书交易信息";
                    	showToast(getMessageOrDefault(reason));
                    	return;
                    }
                }
                String reason = "决定书查询失败,请稍后重试";
                showToast(getMessageOrDefault(reason));
            }
            
            @Override
            public String getTag() 
            {
                return ZzcfListActivity.this.getClass().getSimpleName();
            }
        });
    }
    
    /**
     * <li>方法名：queryVehicleWfxx</li> 
     * <li>简述：调取1012</li>
     * @param hphm // 号牌号码
     * @param hpzl // 号牌种类
     * @param fdjh // 发动机号
     */
    private void queryVehicleWfxx(String hphm, String hpzl, String fdjh)
    {
    	// 显示加载条
    	progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("查询");
        progressDialog.setMessage("正在查询，请稍候....");
        progressDialog.show();
        // Sends op type 1012 with queryCallback as the listener, whose onWarning handles the reply
        // and starts 1013 on success. A failure while building the request toasts and closes the
        // dialog.
        try 
        {
            RequestParams params = new RequestParams();
            params.put("optype", 1012);
            params.put("ctype", 1);
            params.put("cver", VersionManager.getInstance().getCurrentVersion());
            params.put("taskid", "jdcwfxx");
            params.put("hphm", hphm);
            params.put("hpzl", hpzl);
            params.put("fdjh", fdjh);
            String params_ = params.toString();
            requestHelper.setListener(queryCallback);
            requestHelper.queuePostWithType(1012, params_, "jdcwfxx");
        } 
        catch (Exception e) 
        {
            Toast.makeText(ZzcfListActivity.this, "查询错误，请稍候重试", Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        }
    }
    
    /**
     * Handles the 1012 reply: "0" resets the 1013 retry counter and loads the first page, "-1000"
     * shows the empty state, and anything else toasts and shows the load-failed state. On "0" the
     * dialog stays up until listCallback closes it.
     */
    private ResponseCallback queryCallback = new ResponseCallback()
    {
        @Override
        public void onWarning(String opType, String resultCode, String taskId) 
        {
			if (resultCode.equals("0"))
			{
				retryCount = 0;
				loadRecordPage("getNew", "0");
			} 
			else
			{
				if (resultCode.equals("-1000")) 
				{
					showEmptyState();
					progressDialog.dismiss();
				} 
				else 
				{
					showToast(this.getMessageOrDefault("未知错误"));
					showLoadFailed();
					progressDialog.dismiss();
				}
			}
        }

        @Override
        public String getTag() {
            return ZzcfListActivity.this.getClass().getSimpleName();
        }
    };
    
    /**
     * Handles 1013 pages. With maxRetryCount 2, a -99 at count 0 or 1 schedules a retry five
     * seconds later and the count rises, while a third -99, at count 2, shows load failed.
     */
    private ResponseCallback listCallback = new ResponseCallback() {

		@Override
		public void onItemsUpdated(String opType, String resultCode, String finish, ArrayList<ViolationRecord> items, String taskId){
			if (resultCode.equals("0")) {
				progressDialog.dismiss();
				if (loadingMore) {
					records.addAll(items);
				} else {
					records.clear();
					if (items != null) {
						records = items;
					}
				}
				updateListFooter(finish);
			} else {
				if (resultCode.equals("-1000")) {
					showEmptyState();
					progressDialog.dismiss();
				} else if (resultCode.equals("-99")) {
					// -99时延迟重试，超过最大重试次数则显示加载失败
					if (retryCount >= maxRetryCount) {
						showLoadFailed();
						progressDialog.dismiss();
					} else {
						retryHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// The count is checked again when the runnable fires, so a count
								// raised while it waited stops the retry.
								if (retryCount < maxRetryCount) {
									//5秒后重试,同时重试次数+1
									loadRecordPage("getNew", "0");
									retryCount++;
								} else {
									//不再重试
									retryHandler.removeCallbacks(this);
								}
							}
						}, 5000);
					}
				} else {
					showLoadFailed();
					progressDialog.dismiss();
				}
			}
		}

		@Override
		public String getTag() {
			return ZzcfListActivity.this.getClass().getSimpleName();
		}
	};
	
	/**
	 * <li>方法名：loadRecordPage</li> 
	 * <li>简述：调取1013</li>
	 * @param taskid
	 * @param wfsj
	 */
	private void loadRecordPage(String taskid, String wfsj) {
		try {
			RequestParams params = new RequestParams();
			params.put("optype", 1013);
			params.put("cver", VersionManager.getInstance()
					.getCurrentVersion());
			params.put("ctype", 1);
			params.put("taskid", taskid);
			params.put("hphm", plateNumber);
			params.put("hpzl", plateType);
			params.put("fdjh", engineNo);
			params.put("wfsj", wfsj);
			String params_ = params.toString();
			requestHelper.setListener(listCallback);
			requestHelper.queuePostWithType(1013, params_, taskid);
			if (taskid.equals("getNew")) {
				loadingMore = false;
			} else {
				loadingMore = true;
			}
		} catch (Exception e) {
			Toast.makeText(ZzcfListActivity.this, "查询错误，请稍候重试",
					Toast.LENGTH_SHORT).show();
			progressDialog.dismiss();
		}
	}
	
	/**
	 * A finish value of "0" means more records remain: the footer is inflated and added once, then
	 * only shown again. Any other value removes it. The adapter is always rebound to the current
	 * records, because the reply handlers may have swapped in a new list object.
	 */
	private void updateListFooter(String finish) {
		if (finish.equals("0")) {
			if (listView.getFooterViewsCount() == 0) {
				LayoutInflater li = LayoutInflater.from(ZzcfListActivity.this);
				View footerLayout = li
						.inflate(R.layout.list_footview, null);
				footerView = (RelativeLayout) footerLayout
						.findViewById(R.id.list_footview);
				footerProgress = (ProgressBar) footerLayout
						.findViewById(R.id.footer_progress);
				listView.addFooterView(footerView);
				footerView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						footerProgress.setVisibility(View.VISIBLE);
						new Thread(new Runnable() {
							public void run() {
								try {
									// After 1.5 seconds, the last record's wfsj becomes the cursor
									// for the next page. Message 3 then hides the footer and its
									// spinner.
									Thread.sleep(1500);
									
									ViolationRecord r = records
											.get(records.size() - 1);
									if(fromScan){
										loadingMore = true;
										loadRecordsBefore(r.getWfsj());
									} else{
										loadRecordPage("getMore", r.getWfsj());
									}
									uiHandler.sendEmptyMessage(3);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
				});
			} else {
				footerView.setVisibility(View.VISIBLE);
			}
		} else if (listView.getFooterViewsCount() != 0) {
			listView.removeFooterView(footerView);
		}


		// Empty state 3 marks a successful reply with no records, alongside 1 from showEmptyState
		// and 2 from showLoadFailed.
		if (records == null || records.size() == 0) {
			adapter.setEmptyState(3);
		}
		
		adapter.setItems(records);
		adapter.notifyDataSetChanged();
		listView.setAdapter(adapter);
		listView.setSelectionfoot();
	}


    /**
     * 数据加载失败的处理
     */
    private void showLoadFailed() {
        // Clears the shared list in place before marking the adapter with state 2, so no stale
        // rows stay visible.
        records.clear();
        adapter.setEmptyState(2);
        adapter.setItems(records);
        adapter.notifyDataSetChanged();
        listView.setAdapter(adapter);
    }


    private void showEmptyState() {
        records.clear();
        adapter.setEmptyState(1);
        adapter.setItems(records);
        adapter.notifyDataSetChanged();
        listView.setAdapter(adapter);
    }
	
	
	
	/**
	 * Created with the looper of the thread that builds the activity. Message 3 closes the
	 * load-more footer and 5 ends pull-to-refresh, both sent from the worker threads above.
	 */
	private Handler uiHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 3:
				footerProgress.setVisibility(View.GONE);
				footerView.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				break;

			case 5:
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
				break;
			}
		}
	};
	
	@Override
    public void initDataHook() 
	{
        // The null check covers calls made before any query has created the dialog.
        if (progressDialog != null && progressDialog.isShowing()) 
        {
            progressDialog.dismiss();
        }
    }
	private Handler retryHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == retryMessageId)
            {
                retriesLeft--;
                if (retriesLeft >= 0)
                { // 重试
                	// Each poll asks for the first page, so a poll reply replaces the list rather
                	// than appending.
                	loadingMore = false;
                	loadRecordsBefore("0");
                    retryHandler.sendEmptyMessageDelayed(retryMessageId, 5000);// 每隔5秒重试一次
                }
                else
                {
                	// Running out of tries ends polling the same way a reply does, so later
                	// refresh replies are applied.
                	pollingDone = true;
                	initDataHook();
                	Toast.makeText(ZzcfListActivity.this, "查询失败", Toast.LENGTH_SHORT).show();
                }
            }
        };
    };
}
