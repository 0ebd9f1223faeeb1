/*
 * Shows, for one vehicle (plate number and plate type from the launching Intent), two lists of
 * driving licences: the bound list from request 1006 and a 12123 list from request 1136, with a
 * radio group switching between them. Each request sets its own ResponseCallback on the shared
 * requestHelper just before it is queued, so whichever method ran last owns the listener. Tapping
 * an approved bound licence whose score reads "点击查询" starts a two-step chain: 1003 (setljjf), then
 * on success 1004 (getljjf). A -99 result from 1004 is retried after 5 seconds, up to three times.
 * The unbind button asks for confirmation and sends 1020 with the row index as taskid, and the
 * callback uses that index to drop the row.
 */
package cn.org.lorlario.lorlario;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.org.lorlario.lorlario.adapter.JdcSyrAdapter;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.http.HttpRequestTask;
import cn.org.lorlario.lorlario.manager.AppConfig;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.manager.VersionManager;
import cn.org.lorlario.lorlario.model.jdcSyr;
import cn.org.lorlario.lorlario.refreshView.PullToRefreshBase;
import cn.org.lorlario.lorlario.refreshView.PullToRefreshListView;
import cn.org.lorlario.lorlario.utils.GZJJLog;
import cn.org.lorlario.lorlario.view.EmptyView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 机动车使用人
 * 
 */
public class JdcSyr1Activity extends BaseActivity
{
    /**
     * listView shows boundLicenses; listView12123 shows licenses12123. Both are pull-to-refresh
     * lists, so row positions from their item clicks include a header row.
     */
    private PullToRefreshListView listView;
    private PullToRefreshListView listView12123;
    
    // 成功绑定过的列表
    private List<jdcSyr> boundLicenses;
    // 12123列表
    private List<jdcSyr> licenses12123;

    /**
     * Only boundAdapter gets the unbind button listener; adapter12123 is given null there, so
     * 12123 rows offer no unbind action.
     */
    private JdcSyrAdapter boundAdapter;
    private JdcSyrAdapter adapter12123;

    private String plateNumber; // 车牌号
    private String plateType; // 车牌类型
    /**
     * Set in handleItemClick and read later by the 1003 and 1004 steps and by scoreCallback, which
     * uses it to find the row to update. A second tap before the chain finishes replaces it.
     */
    private String selectedLicenseNo; // 选中的驾驶证

    private RadioGroup listTypeGroup;
    private LinearLayout jiaojingLayout;
    private LinearLayout layout12123;

    private Button addLicenseButton;

    /**
     * These four values come from the Intent extras and stay in the same Bundle that is later
     * forwarded to AnsBeforeUI.
     */
    private String serialNumber; // 卡单号
    private String violationPoints; // 累计折分
    private String engineNumber; // 发动机号
    private String violationTime; // 违法时间

    // Handler和重试相关变量
    private Handler handler;
    /**
     * Counts delayed 1004 retries after a -99 result. It is reset to 0 each time a 1003 call
     * succeeds, so each new score query gets a fresh allowance of maxRetries.
     */
    private int retryCount = 0;
    private final int maxRetries = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jdc_syr1);

        // Must run before headTitleView and leftTopButton are used on the next lines.
        bindHeadViews();

        headTitleView.setText("绑定驾驶证");
        leftTopButton.setVisibility(View.VISIBLE);
        leftTopButton.setBackgroundResource(cn.org.lorlario.lorlario.R.drawable.bg_btn_back);
        // Removing every pending Handler callback stops a queued 5-second score retry from sending
        // a request after the activity has finished.
        leftTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 清理Handler回调
                handler.removeCallbacksAndMessages(null);
                JdcSyr1Activity.this.finish();
                
            }
        });
        
        // 初始化Handler
        handler = new Handler();

        // One HttpRequestTask serves every request on this screen. Each request method calls
        // setListener before queueing, so the listener set last receives the response.
        requestHelper = new HttpRequestTask();
        listView =  this.findViewById(R.id.pullListView);
        listTypeGroup = this.findViewById(R.id.all_liebiao_layout);
        jiaojingLayout = this.findViewById(R.id.jiaojing_jiashizheng_layout);
        layout12123 = this.findViewById(R.id.jiashizheng_12123__layout);
        listView12123 = this.findViewById(R.id.pull_listView_12123);
        // Pull-down reloads the 12123 list. Pull-up does nothing, and PULL_FROM_START below
        // enables only the pull-down gesture.
        listView12123.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                load12123Licenses();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        listView12123.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // 设置选择监听器
        listTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching tabs loads a list only while it is empty. A list that already has rows
                // is shown as it is, and only a pull-down refreshes it.
                if (checkedId == R.id.kaidan_liebiao_feixianchang) {
                    // 显示交警列表布局，隐藏12123列表布局
                    jiaojingLayout.setVisibility(View.VISIBLE);
                    layout12123.setVisibility(View.GONE);
                    RadioButton radioButton = findViewById(R.id.kaidan_liebiao_feixianchang);
                    RadioButton radioButton1 = findViewById(R.id.kaidan_liebiao_qiangzhicuoshi);
                    radioButton.setTextColor(Color.parseColor("#ffffff"));
                    radioButton1.setTextColor(Color.parseColor("#ff0000"));
                    if(boundLicenses == null || boundLicenses.size() <= 0) {
                        loadBoundLicenses();
                    }
                } else {
                    // 隐藏交警列表布局，显示12123列表布局
                    jiaojingLayout.setVisibility(View.GONE);
                    layout12123.setVisibility(View.VISIBLE);
                    RadioButton radioButton = findViewById(R.id.kaidan_liebiao_feixianchang);
                    RadioButton radioButton1 = findViewById(R.id.kaidan_liebiao_qiangzhicuoshi);
                    radioButton.setTextColor(Color.parseColor("#ff0000"));
                    radioButton1.setTextColor(Color.parseColor("#ffffff"));
                    if(licenses12123 == null || licenses12123.size() <= 0) {
                        load12123Licenses();
                    }
                }
            }
        });

        // 显示等待对话框
        showLoading();
        // The Intent extras are read directly, and the same Bundle object is reused by both
        // item-action listeners below.
        final Bundle extras = getIntent().getExtras();
        plateNumber = extras.getString("hphm");
        plateType = extras.getString("hpzl");
        // 使用卡单列表传过来的信息 卡单号，累积分 发动机号 违法时间
        serialNumber = extras.getString("xh");
        violationPoints = extras.getString("wfjfs");
        engineNumber = extras.getString("fdjh");
        violationTime = extras.getString("wfsj");
        // Both lists must exist before the adapters are built, because each adapter is constructed
        // with its list.
        boundLicenses = new ArrayList<>();
        licenses12123 = new ArrayList<>();
        // On an item action, the selected jdcSyr and the plate number and plate type are written
        // into the shared extras Bundle, and the whole Bundle goes to AnsBeforeUI. Keys written by
        // an earlier tap are overwritten, so only the latest item is passed on.
        adapter12123 = new JdcSyrAdapter(this, licenses12123,null, new JdcSyrAdapter.OnItemActionListener() {
            @Override
            public void onItemAction(jdcSyr item, int position) {
                Intent intent = new Intent(JdcSyr1Activity.this,AnsBeforeUI.class);
                extras.putSerializable("answer_model",item);
                extras.putSerializable("hphm_str",plateNumber);
                extras.putSerializable("hpzl_str",plateType);
                intent.putExtras(extras);
                startActivity(intent);
            }
        }, null);
        listView12123.setAdapter(adapter12123);
        boundAdapter = new JdcSyrAdapter(this, boundLicenses, unbindClickListener, new JdcSyrAdapter.OnItemActionListener() {
            @Override
            public void onItemAction(jdcSyr item, int position) {
                Intent intent = new Intent(JdcSyr1Activity.this,AnsBeforeUI.class);
                extras.putSerializable("answer_model",item);
                extras.putSerializable("hphm_str",plateNumber);
                extras.putSerializable("hpzl_str",plateType);
                intent.putExtras(extras);
                startActivity(intent);
            }
        }, null);
        listView.setAdapter(boundAdapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadBoundLicenses();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // 设置空列表视图
        listView.setEmptyView(new EmptyView(this).setIconAndText(R.drawable.ic_launcher,"当前尚未绑定驾驶证，请点击按钮添加，如您已经提交信息，请稍后下拉刷新"));
        // 设置空列表视图
        listView12123.setEmptyView(new EmptyView(this).setIconAndText(R.drawable.ic_launcher,"当前12123上没有您的驾驶证信息，请稍后下拉刷新"));
        //点击列表事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The raw ListView position is passed here; handleItemClick subtracts one for the
                // refresh header.
                handleItemClick(position, false);
            }
        });

        addLicenseButton = this.findViewById(R.id.btn_add_jsz);
        addLicenseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(boundLicenses != null && boundLicenses.size() != 0) {
                    // Counts non-owner licences whose status is "0" (pending) or "1" (approved);
                    // rejected ones do not count. For example, two pending and one approved
                    // non-owner licence give count 3, which is greater than 2, so the toast is
                    // shown and AddBindJSZUI is not started.
                    int count = 0;
                    for (int i = 0; i < boundLicenses.size(); i++) {
                        jdcSyr license = boundLicenses.get(i);
                        // 不是本人并且是待审核或通过的驾驶证
                        if (license.isBenRen == false && (license.getMqshzt().toString().equals("1") || license.getMqshzt().toString().equals("0"))) {
                            count++;
                        }
                    }
                    // 大于2个，表示超出绑定限制
                    if (count > 2) {
                        Toast.makeText(JdcSyr1Activity.this, "一个车辆最多只能绑定除本人之外的三个驾驶证", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // 启动添加驾驶证界面
                AddBindJSZUI.launch(JdcSyr1Activity.this, plateNumber, plateType);
            }
        });
        // An unverified user never sees the tab switch or the bound list. Only the 12123 list is
        // shown and loaded, and request 1006 is not sent from onCreate.
        if (AppConfig.getInstance().isVerified() == false) {
            listTypeGroup.setVisibility(View.GONE);
            // 隐藏交警列表布局，显示12123列表布局
            jiaojingLayout.setVisibility(View.GONE);
            layout12123.setVisibility(View.VISIBLE);
            RadioButton radioButton = findViewById(R.id.kaidan_liebiao_feixianchang);
            RadioButton radioButton1 = findViewById(R.id.kaidan_liebiao_qiangzhicuoshi);
            radioButton.setTextColor(Color.parseColor("#ff0000"));
            radioButton1.setTextColor(Color.parseColor("#ffffff"));
            if (licenses12123 == null || licenses12123.size() <= 0) {
                load12123Licenses();
            }
        } else {
            // 加载已绑定的驾驶证列表
            loadBoundLicenses();
        }
    }

    @Override
    public void initDataHook() {
    }

    /**
     * Handles a tap on the bound list only. The status string decides the outcome: "1" may start
     * the score query, "0" and "2" show a toast, and any other value does nothing.
     */
    private void handleItemClick(int position, boolean isKaiDanList) {
        List<jdcSyr> currentList;
        currentList = boundLicenses;
        if (currentList == null || currentList.size() == 0) {
            return;
        }

        // 列表带下拉刷新头部，位置需减一
        jdcSyr license = boundLicenses.get(position - 1);

        // 审核通过的驾驶证才查询累积记分
        if (license.mqshzt.toString().equals("1")) {
            // The score is requested only while the row still shows the "点击查询" placeholder. A row
            // that already holds a numeric score does not query again, and loading is shown only
            // on that path.
            selectedLicenseNo = license.jszh;
            //查询累计分数
            if(license.getLjjf().toString().equals("点击查询")){
                showLoading();
                requestAccumulatedScore(selectedLicenseNo);
            }
        } else if (license.mqshzt.toString().equals("0")) {
            Toast.makeText(this, "当前信息状态为：等待审核。", Toast.LENGTH_SHORT).show();
        } else if (license.mqshzt.toString().equals("2")) {
            Toast.makeText(this, "当前信息状态为：审核不通过，请按要求重新提交资料。", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Step one of the score chain (optype 1003, taskid setljjf). Its result goes to queryCallback,
     * which starts step two only when the result is "0".
     */
    private void requestAccumulatedScore(String jszh) {

        try {
            RequestParams params = new RequestParams();
            params.put("optype", 1003);
            params.put("ctype", 1);
            params.put("cver", VersionManager.getInstance().getCurrentVersion());
            params.put("taskid", "setljjf");
            params.put("jszh", jszh);
            String requestData = params.toString();
            requestHelper.setListener(queryCallback);
            requestHelper.queuePostWithType(1003, requestData,"setljjf");
        } catch (Exception e) {
            Toast.makeText(this, "查询错误，请稍候重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Step two (optype 1004, taskid getljjf). The response goes to scoreCallback. This method is
     * also what the delayed retry Runnable calls again.
     */
    private void queryAccumulatedScore(String jszh) {
        try {
            RequestParams params = new RequestParams();
            params.put("optype", 1004);
            params.put("ctype", 1);
            params.put("cver", VersionManager.getInstance().getCurrentVersion());
            params.put("taskid", "getljjf");
            params.put("jszh", jszh);
            String requestData = params.toString();
            requestHelper.setListener(scoreCallback);
            requestHelper.queuePostWithType(1004, requestData,"getljjf");
        } catch (Exception e) {
            Toast.makeText(this, "查询错误，请稍候重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the 12123 list through handleResponse. createRequest returns the RequestParams object
     * as the request JSON, and it returns null if building the parameters throws.
     */
    private void load12123Licenses() {
        handleResponse(new ResponseCallback() {
            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams params = new RequestParams();
                    params.put("optype", 1136);
                    params.put("taskid", "jdcsyr");
                    params.put("hphm", plateNumber);
                    params.put("hpzl", plateType);
                    return params;
                }catch (Exception e){

                }
                return null;
            }

            @Override
            public void onResponse(JSONObject response) {
                GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "yanzhengma---->5002:" + response);
                JdcSyr1Activity.this.hideLoading();
                listView12123.onRefreshComplete();
                if (response != null) {
                    // Any msg text from the response is shown as a toast before the data is
                    // parsed, whether the call succeeded or not.
                    JdcSyr1Activity.this.showToast(getMessageOrDefault(response.optString("msg")));
                    try {
                        if (response.has("data")) {
                            // The old rows are cleared only when the response has a data key. A
                            // response without data leaves the previous 12123 rows in place.
                            licenses12123.clear();
                            JSONArray jsonArray = response.getJSONArray("data");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                int count = jsonArray.length();

                                for (int i = 0; i < count; i++) {
                                    final JSONObject jsonObject = jsonArray.optJSONObject(i);
                                    if (jsonObject == null) {
                                        continue;
                                    }
                                    jdcSyr appointUser = new jdcSyr();
                                    // getString throws when a key is missing. The catch below then
                                    // stops the loop, so rows parsed before the bad entry stay in
                                    // the list.
                                    appointUser.setXm(jsonObject.getString("xm"));
                                    appointUser.setJszh(jsonObject.getString("jszh"));
                                    appointUser.setDabh(jsonObject.getString("dabh"));
                                    appointUser.setCclzrq(jsonObject.getString("cclzrq"));
                                    appointUser.setDtjf(jsonObject.optString("dtjf","0"));
                                    appointUser.bdsj = jsonObject.optString("bdsj","0");
                                    appointUser.isBenRen = jsonObject.optString("syrbz","0").equals("1");
                                    // The score is normalised for display. "" becomes "点击查询",
                                    // all-digit text such as "12" is kept, and any other text such
                                    // as "N/A" also becomes "点击查询".
                                    String ljjf = jsonObject.getString("ljjf").toString();
                                    if (ljjf.equals("")) {
                                        appointUser.setLjjf("点击查询");
                                    } else if (Pattern.compile("[0-9]*").matcher(ljjf).matches()) {
                                        appointUser.setLjjf((ljjf));
                                    } else {
                                        appointUser.setLjjf("点击查询");
                                    }
                                    appointUser.setMqshzt(jsonObject.getString("mqshzt"));
                                    appointUser.setBz(jsonObject.getString("bz"));
                                    licenses12123.add(appointUser);
                                }
                            }
                            // The adapter is refreshed only when at least one row was parsed.
                            if(licenses12123 != null && licenses12123.size() > 0){
                                adapter12123.setItems(licenses12123);
                                adapter12123.notifyDataSetChanged();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    JdcSyr1Activity.this.showToast(getMessageOrDefault("获取12123驾驶证列表失败"));
                }
            }

            @Override
            public int getOpType() {
                return 1136;
            }

            @Override
            public String getTag() {
                return JdcSyr1Activity.this.getClass().getSimpleName();
            }
        });

    }

    /**
     * Requests the bound list (optype 1006, taskid jdcsyr) for the current plate. listCallback
     * handles the reply, and the same method serves both the initial load and pull-down refresh.
     */
    private void loadBoundLicenses() {
        try {
            RequestParams params = new RequestParams();
            params.put("optype", 1006);
            params.put("ctype", 1);
            params.put("cver", VersionManager.getInstance().getCurrentVersion());
            params.put("taskid", "jdcsyr");
            params.put("hphm", plateNumber);
            params.put("hpzl", plateType);
            String requestData = params.toString();
            requestHelper.setListener(listCallback);
            requestHelper.queuePostWithType(1006, requestData,"jdcsyr");
        } catch (Exception e) {
            Toast.makeText(this, "查询错误，请稍候重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the unbind request (optype 1020). The caller passes the row index as taskid so that
     * unbindCallback can find which row to remove.
     */
    private void unbindLicense(String hphm, String hpzl, String jszh, String taskid) {
        try {
            RequestParams params = new RequestParams();
            params.put("optype", 1020);
            params.put("ctype", 1);
            params.put("cver", VersionManager.getInstance().getCurrentVersion());
            params.put("taskid", taskid);
            params.put("hphm", hphm);
            params.put("hpzl", hpzl);
            params.put("jszh", jszh);
            String requestData = params.toString();
            requestHelper.setListener(unbindCallback);
            requestHelper.queuePostWithType(1020, requestData,taskid);
        } catch (Exception e) {
            Toast.makeText(this, "查询错误，请稍候重试", Toast.LENGTH_SHORT).show();
        }
    }

    // 解除绑定回调，taskid 为列表位置
    private ResponseCallback unbindCallback = new ResponseCallback() {
        @Override
        public void onTextResult(String opType, String result, String taskId) {
            JdcSyr1Activity.this.hideLoading();
            // On "0" the row is removed locally with no reload from the server, and the adapter is
            // reattached. Any other result keeps the list as it is and shows a toast.
            if (result.equals("0")) {
                // Relies on taskId carrying back the row index that was sent as taskid.
                // Integer.parseInt throws NumberFormatException if it is not a plain integer, and
                // the row must still be at that index in boundLicenses.
                boundLicenses.remove(Integer.parseInt(taskId));
                boundAdapter.setItems(boundLicenses);
                boundAdapter.notifyDataSetChanged();
                listView.setAdapter(boundAdapter);
            } else {
                JdcSyr1Activity.this.showToast(getMessageOrDefault("操作失败，请稍候重试"));
            }
        }

        @Override
        public String getTag() {
            return JdcSyr1Activity.this.getClass().getSimpleName();
        }
    };

    // 1006已绑定驾驶证列表回调
    private ResponseCallback listCallback = new ResponseCallback() {
        // Receives the parsed 1006 list. The refresh spinner and the loading dialog are closed in
        // every case.
        @Override
        public void onOwnerList(String opType, String result, ArrayList<jdcSyr> list, String taskId) {
            JdcSyr1Activity.this.hideLoading();
            listView.onRefreshComplete();
            // Rows are replaced only on result "0" with a non-empty list. An error or an empty
            // reply keeps the rows already shown.
            if (result.equals("0") && list != null && list.size() != 0) {
                boundLicenses.clear();
                // The field now refers to the list delivered by the callback. setItems passes that
                // same list to the adapter, so later index lookups and removals act on the rows
                // the adapter shows.
                boundLicenses = list;
                boundAdapter.setItems(boundLicenses);
                boundAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public String getTag() {
            return JdcSyr1Activity.this.getClass().getSimpleName();
        }
    };

    // 1003专用回调
    private ResponseCallback queryCallback = new ResponseCallback() {
        // Handles the 1003 reply. On success it moves straight to the 1004 query for
        // selectedLicenseNo. On failure it shows a toast without hiding the loading dialog.
        @Override
        public void onInfo(String opType, String result, String taskId) {
            if (result.equals("0")) {
                // A successful 1003 starts a new query, so the retry counter is reset before 1004
                // is sent.
                retryCount = 0;
                queryAccumulatedScore(selectedLicenseNo);
            } else if (result.equals("-1000")) {
                JdcSyr1Activity.this.showToast(getMessageOrDefault("网络异常"));
            } else {
                JdcSyr1Activity.this.showToast(getMessageOrDefault("查询错误，请稍候重试"));
            }
        }

        @Override
        public String getTag() {
            return JdcSyr1Activity.this.getClass().getSimpleName();
        }
    };

    // 1004专用回调
    private ResponseCallback scoreCallback = new ResponseCallback() {
        // Handles the 1004 reply. "0" applies the score, "-1000" reports a network error, "-99"
        // schedules a retry, and any other result shows a generic error.
        @Override
        public void onLicensePoints(String opType, String result, String ljjf,
                                    String taskId, String reviewDate, String validUntil, String status) {
            JdcSyr1Activity.this.hideLoading();
            if (result.equals("0")) {
                // Only all-digit scores are applied. Note that "[0-9]*" also matches an empty
                // string, so "" would be written into the row.
                if (Pattern.compile("[0-9]*").matcher(ljjf).matches()) {
                    for (int i = 0; i < boundLicenses.size(); i++) {
                        jdcSyr license = boundLicenses.get(i);
                        // Every row whose licence number equals selectedLicenseNo gets the new
                        // score, for example "6" in place of "点击查询", and the adapter is refreshed
                        // and reattached for each match.
                        if (license.jszh.equals(selectedLicenseNo)) {
                            license.setLjjf(ljjf);
                            boundLicenses.set(i, license);
                            boundAdapter.setItems(boundLicenses);
                            boundAdapter.notifyDataSetChanged();
                            // 重新设置适配器
                            listView.setAdapter(boundAdapter);
                        }
                    }
                } else {
                    JdcSyr1Activity.this.showToast(getMessageOrDefault("查询驾驶证累积记分错误，请稍候重试"));
                }
            } else if (result.equals("-1000")) {
                JdcSyr1Activity.this.showToast(getMessageOrDefault("网络异常"));
            } else if (result.equals("-99")) {
                // Worked trace: the first -99 arrives with retryCount 0, and the Runnable resends
                // 1004 after 5000 ms and sets retryCount to 1. The same happens at 1 and 2. The
                // fourth -99 finds retryCount 3 and shows the failure toast.
                if (retryCount >= maxRetries) {
                    JdcSyr1Activity.this.showToast(getMessageOrDefault("查询累积记分失败，请稍候重试"));
                    return;
                }

                // 延时重试查询
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (retryCount < maxRetries) {
                            queryAccumulatedScore(selectedLicenseNo);
                            retryCount++;
                        } else {
                            // 清理回调
                            handler.removeCallbacks(this);
                        }
                    }
                }, 5000);
            } else {
                JdcSyr1Activity.this.showToast(getMessageOrDefault("未知错误"));
            }
        }

        @Override
        public String getTag() {
            return JdcSyr1Activity.this.getClass().getSimpleName();
        }
    };

    //机动车删除使用人
    private JdcSyrAdapter.ButtonClickListener unbindClickListener = new JdcSyrAdapter.ButtonClickListener() {
        // Here position is the adapter row index with no header offset, so it indexes
        // boundLicenses directly. The same index is later sent as taskid.
        @Override
        public void onButtonClick(final int position, View item) {
            final jdcSyr license = boundLicenses.get(position);
            // A pending licence (status "0") cannot be unbound. Every other status goes to the
            // confirmation dialog.
            if(license.getMqshzt().equals("0")){
                Toast.makeText(JdcSyr1Activity.this, "当前驾驶证状态是待审核，不能解除绑定", Toast.LENGTH_SHORT).show();

            }else {
                AlertDialog dialog = new AlertDialog.Builder(JdcSyr1Activity.this)
                        .setTitle("解除绑定")
                        .setMessage("您确定解除：" + license.xm + "，驾驶证号："
                                + license.jszh + "，与机动车：" + plateNumber + "的绑定吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                JdcSyr1Activity.this.showLoading();
                                // The position is turned into a string for taskid. If rows change
                                // between this call and the reply, unbindCallback removes whatever
                                // row is then at that index.
                                unbindLicense(plateNumber, plateType, license.jszh, "" + position);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .create();
                dialog.show();
            }
        }
    };
}
