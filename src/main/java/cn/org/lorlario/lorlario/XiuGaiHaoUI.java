/*
 * Lets a user look up and then change the phone number bound to a driving licence, using two pages
 * in a pager that cannot be swiped. Page one submits a licence number, which starts a query
 * request. Page two submits phone, archive and owner values, which start a modify request. Each
 * request only starts a server task. On result 0 it posts a message to the handler, which sends
 * the matching result request every 5 seconds, at most three times, while one shared progress
 * dialog stays up. The queryRetries and modifyRetries counters are shared by the handler and the
 * poll callbacks, and setting one back to 3 marks its flow as finished so that late poll replies
 * are ignored.
 */
package cn.org.lorlario.lorlario;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.org.lorlario.lorlario.adapter.PagerListAdapter;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.utils.GZJJLog;
import cn.org.lorlario.lorlario.view.ControlScrollViewPager;
import cn.org.lorlario.lorlario.view.XiuGaiHao_1;
import cn.org.lorlario.lorlario.view.XiuGaiHao_2;
import cn.org.lorlario.lorlario.view.YuyueShenChe_1;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class XiuGaiHaoUI extends BaseActivity {

    private XiuGaiHao_1 firstPage;
    private XiuGaiHao_2 secondPage;
    private List<View> pageViews = new ArrayList<View>();
    /**
     * A new dialog is created by both requestQuery and requestModify, and the request and poll
     * callbacks dismiss whichever one this field holds at that moment, so it always refers to the
     * dialog of the latest request.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xiugai_che_hao_ui);
        bindHeadViews();
        leftTopButton.setVisibility(View.VISIBLE);
        leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
        leftTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page 1 is the modify form, so from there the back button returns to the query
                // page instead of closing the activity.
                if(pager.getCurrentItem() == 1){
                    pager.setCurrentItem(0);
                }else{
                    finish();
                }
            }
        });
        initViews();
    }

    @Override
    public void initDataHook() {

    }

    /**
     * Scrolling is turned off in initViews, so pages change only through setCurrentItem calls from
     * the back button and from page one's "*" submission.
     */
    private ControlScrollViewPager pager;

    /**
     * These are filled by the two page submissions and read by every createRequest below.
     * licenseNo is set only by a query submission on page one, so it is still null in the modify
     * requests if the user went straight to page two.
     */
    private String licenseNo;
    private String phoneNo;
    private String archiveNo;
    private String ownerName;

    /**
     * Starts the modify task. A reply with result 0 hands control to the handler, which polls
     * pollModifyResult. A null reply or any other result closes the dialog and shows msg, or a
     * default failure toast when msg is empty.
     */
    private void requestModify(){
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("提示");
        progressDialog.setMessage("请稍等...");
        progressDialog.show();

        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public String getTag() {
                return XiuGaiHaoUI.this.getClass().getSimpleName();
            }

            @Override
            public JSONObject createRequest() {
                JSONObject requestJson=null;
                try {
                    RequestParams requestParams=new RequestParams();
                    // Empty strings go out for hphm, hpzl, fdjh and sfzmhm. Only the licence,
                    // archive, owner and phone fields carry form values, and pollModifyResult
                    // sends exactly the same set.
                    requestParams.put("optype",1066);
                    requestParams.put("taskid", "update_phone_one");
                    requestParams.put("hphm","");
                    requestParams.put("hpzl","");
                    requestParams.put("fdjh","");
                    requestParams.put("sfzmhm","");
                    requestParams.put("jszh",licenseNo);
                    requestParams.put("dabh", archiveNo);
                    requestParams.put("xm", ownerName);
                    requestParams.put("sjhm", phoneNo);
                    requestParams.put("mode", 0);
                    // This assignment compiles because RequestParams is a JSONObject. If any put
                    // throws, the empty catch leaves requestJson null.
                    requestJson=requestParams;
                }catch(Exception e){

                }
                return requestJson;
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                // createRequest is called again here only to rebuild a copy of the request for the
                // log line.
                GZJJLog.log(GZJJLog.LOGINFO.I,"zj","<><><<>><><><>---1066---"+jsonObject+"   this json "+createRequest());
                if(jsonObject == null || jsonObject.optInt("result") != 0){
                    progressDialog.dismiss();
                    String message =  "修改失败";
                    if(jsonObject != null && !TextUtils.isEmpty(jsonObject.optString("msg"))){
                        message = jsonObject.optString("msg");
                    }
                    Toast.makeText(XiuGaiHaoUI.this,message,Toast.LENGTH_SHORT).show();
                }else{
                    // The dialog stays open. It is dismissed only once a poll reply is final.
                    handler.sendEmptyMessage(modifyWhat);
                }
            }

            @Override
            public int getOpType() {
                return 1066;
            }
        };
        handleResponse(responseCallback);
    }

    /**
     * Sends the result request and decides from each reply whether polling goes on. For example,
     * with modifyRetries at 3, the handler's first tick lowers it to 2 and polls. A -99 reply then
     * sees 2 left and is ignored, and the next poll follows 5 seconds later. Only a -99 reply that
     * sees 0 or less left gives up with a toast.
     */
    private void pollModifyResult(){
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public String getTag() {
                return XiuGaiHaoUI.this.getClass().getSimpleName();
            }

            @Override
            public JSONObject createRequest() {
                JSONObject requestJson=null;
                try {
                    RequestParams requestParams=new RequestParams();
                    requestParams.put("optype",1067);
                    requestParams.put("taskid", "update_phone_one");
                    requestParams.put("hphm","");
                    requestParams.put("hpzl","");
                    requestParams.put("fdjh","");
                    requestParams.put("sfzmhm","");
                    requestParams.put("jszh",licenseNo);
                    requestParams.put("dabh", archiveNo);
                    requestParams.put("xm", ownerName);
                    requestParams.put("sjhm", phoneNo);
                    requestParams.put("mode", 0);
                    requestJson=requestParams;
                }catch(Exception e){

                }
                return requestJson;
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                // 3 marks a finished flow. Every final branch sets it, and the handler lowers it
                // before each poll, so any reply that arrives after completion is dropped here.
                if(modifyRetries == 3){
                    return ;
                }
                GZJJLog.log(GZJJLog.LOGINFO.I,"zj","<><><<>><><><>---1067---"+jsonObject+"   this json "+createRequest());
                String defaultMessage = "修改失败,请稍候重试";
                // A null reply ends the flow at once. Resetting the counter and removing queued
                // ticks keeps later ticks and replies from acting on it.
                if(jsonObject == null){
                    modifyRetries = 3;
                    progressDialog.dismiss();
                    handler.removeMessages(modifyWhat);
                    showToast(getMessageOrDefault(defaultMessage));
                }else if(jsonObject.optInt("result") == -99){
                    if(modifyRetries > 0){
                        return;
                    }
                    progressDialog.dismiss();
                    showToast(getMessageOrDefault(defaultMessage));
                }else{
                    handler.removeMessages(modifyWhat);
                    progressDialog.dismiss();
                    modifyRetries = 3;
                    // Success shows a dialog whose button also finishes the activity. A failure
                    // dialog shows msg when present and leaves the user on the form to try again.
                    if(jsonObject.optInt("result") == 0){
                        AlertDialog.Builder builder = new AlertDialog.Builder(XiuGaiHaoUI.this);
                        builder.setTitle("提示");
                        builder.setMessage("该驾驶证绑定的手机号码已修改成功，预计一分钟后生效，请一分钟后再查询您的手机号是否更换成功");
                        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                        AlertDialog m = builder.create();
                        m.setCanceledOnTouchOutside(false);
                        // With outside touches and back both blocked, the only way out of this
                        // dialog is its button, so finish() is always reached that way.
                        m.setCancelable(false);
                        m.show();
                    }else{
                        AlertDialog.Builder builder = new AlertDialog.Builder(XiuGaiHaoUI.this);
                        builder.setTitle("提示");
                        String message = defaultMessage;
                        if(!TextUtils.isEmpty(jsonObject.optString("msg"))){
                            message = jsonObject.optString("msg");
                        }
                        builder.setMessage(message);
                        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog m = builder.create();
                        m.setCanceledOnTouchOutside(false);
                        m.setCancelable(false);
                        m.show();
                    }
                }
            }

            @Override
            public int getOpType() {
                return 1067;
            }
        };
        handleResponse(responseCallback);
    }

    /**
     * Starts the lookup task for licenseNo. As in requestModify, result 0 only means the task was
     * accepted, and the number itself comes later from pollQueryResult through the handler.
     */
    private void requestQuery(){
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("提示");
        progressDialog.setMessage("请稍等...");
        progressDialog.show();
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public String getTag() {
                return XiuGaiHaoUI.this.getClass().getSimpleName();
            }

            @Override
            public JSONObject createRequest() {
                JSONObject request = null;
                try{
                    RequestParams requestParams = new RequestParams();
                    requestParams.put("optype",1014);
                    requestParams.put("taskid", "chaxunjiashizheng_shouji");
                    requestParams.put("jszh",licenseNo);
                    request = requestParams;
                }catch(Exception e){
                    request = null;
                }
                return request;
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                GZJJLog.log(GZJJLog.LOGINFO.I,"zj","<><><<>><><><>---1010---"+jsonObject+"   this json "+createRequest());
                if(jsonObject == null || jsonObject.optInt("result") != 0){
                    progressDialog.dismiss();
                    String message =  "查询失败";
                    if(jsonObject != null && !TextUtils.isEmpty(jsonObject.optString("msg"))){
                        message = jsonObject.optString("msg");
                    }
                    Toast.makeText(XiuGaiHaoUI.this,message,Toast.LENGTH_SHORT).show();
                }else{
                    // Polling starts straight away. The handler's first tick lowers queryRetries
                    // from 3 to 2 before sending the first poll.
                    handler.sendEmptyMessage(queryWhat);
                }
            }

            @Override
            public int getOpType() {
                return 1014;
            }
        };
        handleResponse(callback);
    }

    /**
     * Polls for the lookup outcome under the same retry and sentinel rules as pollModifyResult. On
     * success, though, it writes the number into the first page instead of showing a dialog.
     */
    private void pollQueryResult(){
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public String getTag() {
                return XiuGaiHaoUI.this.getClass().getSimpleName();
            }

            @Override
            public JSONObject createRequest() {
                JSONObject request = null;
                try{
                    RequestParams requestParams = new RequestParams();
                    requestParams.put("optype",1015);
                    requestParams.put("taskid", "jdcxx");
                    requestParams.put("jszh",licenseNo);
                    request = requestParams;
                }catch(Exception e){
                    request = null;
                }
                return request;
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                // This is the same check for a finished flow as in pollModifyResult.
                if(queryRetries == 3){
                    return ;
                }
                GZJJLog.log(GZJJLog.LOGINFO.I,"zj","<><><<>><><><>---1011---"+jsonObject+"   this json "+createRequest());
                String defaultMessage = "查询失败,请稍候重试";
                if(jsonObject == null){
                    progressDialog.dismiss();
                    queryRetries = 3;
                    handler.removeMessages(queryWhat);
                    showToast(getMessageOrDefault(defaultMessage));
                }else if(jsonObject.optInt("result") == -99){
                    if(queryRetries > 0){
                        return;
                    }
                    progressDialog.dismiss();
                    showToast(getMessageOrDefault(defaultMessage));
                }else{
                    handler.removeMessages(queryWhat);
                    progressDialog.dismiss();
                    queryRetries = 3;
                    String string = defaultMessage;
                    // Success needs result 0 and a non-null first element in data. sjhm is read
                    // from that element, and optString gives an empty string if it is missing. A
                    // result of 0 without data falls through to the msg or default toast.
                    if(jsonObject.optInt("result") == 0 && jsonObject.optJSONArray("data") != null
                            && jsonObject.optJSONArray("data").optJSONObject(0) != null){
                        String shoujiHao = jsonObject.optJSONArray("data").optJSONObject(0).optString("sjhm");
                        firstPage.setShoujiHao(shoujiHao);
                    }else if(!TextUtils.isEmpty(jsonObject.optString("msg"))){
                        string = jsonObject.optString("msg");
                        Toast.makeText(XiuGaiHaoUI.this,string,Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(XiuGaiHaoUI.this,string,Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public int getOpType() {
                return 1015;
            }
        };
        handleResponse(responseCallback);
    }

    /**
     * These are the message codes for the two poll loops. removeMessages uses them to cancel any
     * pending tick when a flow ends.
     */
    private final int queryWhat = 10000;
    private final int modifyWhat = 10001;

    /**
     * These count the poll ticks left for each flow, and the value 3 also marks a flow as
     * finished. The submit listeners reset a counter to 3 before each new request, so a run that
     * ended at 0 or below still gives the next run three polls.
     */
    private int queryRetries = 3;
    private int modifyRetries = 3;

    // Polls the server every 5 seconds while retries remain
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Each tick lowers its counter first and only then polls and reschedules. Starting
            // from 3, polls run at counts 2, 1 and 0, which makes three polls 5 seconds apart. The
            // fourth tick, at -1, stops without rescheduling.
            switch(msg.what){
                case queryWhat:
                        queryRetries --;
                        if (queryRetries >= 0) {
                            pollQueryResult();
                            sendEmptyMessageDelayed(queryWhat, 5000);
                        }
                    break;
                case modifyWhat:
                        // This follows the same three-poll schedule as the query case. The early
                        // return and the break both end the tick without posting another message.
                        modifyRetries --;
                        if (modifyRetries < 0) {
                            return;
                        } else {
                            pollModifyResult();
                            sendEmptyMessageDelayed(modifyWhat, 5000);
                        }
                    break;
            }
        }
    };



    /**
     * Called from onCreate after setContentView, since it looks up the pager in that layout. It
     * builds both pages, wires their submit listeners and fills the pager.
     */
    private void initViews(){
        pager = (ControlScrollViewPager) findViewById(R.id.xiugai_lianxi_hao);
        pager.setScrollable(false);
        firstPage = new XiuGaiHao_1(this)
                .setListener(new YuyueShenChe_1.SubmitListener() {
                    @Override
                    public void submit(String... values) {
                        // A "*" value, compared ignoring case, is page one's request to open the
                        // modify page. Any other value is taken as the licence number to query.
                        if(values[0].equalsIgnoreCase("*")){
                            pager.setCurrentItem(1);
                        }else{
                            licenseNo = values[0];
                            queryRetries = 3;
                            requestQuery();
                        }
                    }
                });
        secondPage = new XiuGaiHao_2(this)
                .setCallback(new YuyueShenChe_1.SubmitListener() {
                    @Override
                    public void submit(String... values) {
                        // Page two's values arrive in this order: phone, archive number, owner
                        // name.
                        phoneNo = values[0];
                        archiveNo = values[1];
                        ownerName = values[2];
                        modifyRetries = 3;
                        requestModify();
                    }
                 });
        pageViews.add(firstPage);
        pageViews.add(secondPage);
        // Both pages are built once and kept in pageViews. createPage returns the stored view and
        // destroyPage does nothing, so state such as the number shown on page one survives
        // switching pages.
        PagerListAdapter<View> pagerListAdapter = new PagerListAdapter<View>(this,pageViews) {
            @Override
            public void destroyPage(View destroyView, int position, View outView) {

            }

            @Override
            public View createPage(View container, int position, View view) {
                return view;
            }
        };
        pager.setAdapter(pagerListAdapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 is titled for querying the bound number, and page 1 for changing it.
                if(position == 0){
                    headTitleView.setText("查询驾驶证绑定手机号");
                }else{
                    headTitleView.setText("修改驾驶证绑定手机号");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // onPageSelected fires only when the page changes, so the title for the starting page 0 is
        // set here.
        headTitleView.setText("查询驾驶证绑定手机号");
    }

}
