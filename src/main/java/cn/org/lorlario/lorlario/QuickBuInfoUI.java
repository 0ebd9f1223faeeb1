/*
 * Collects extra details for a quick-handling accident case and uploads them, then hands off to
 * QuickBuXingTaiUI. A QuickNewView_10 form receives the submitted values, an accident-type picker
 * dialog, and a location-derived place string from AMap updates. Barcode results returned through
 * onActivityResult start a two-stage lookup. queryBarcodeResult submits the code, and a Handler
 * then polls queryCheckResult every 5 seconds while retryCount allows. The first non-pending reply
 * fills vehicle or driving-licence fields into the form. retryCount, barcode and the handler's
 * pending messages are shared state across these steps, so each new scan resets retryCount before
 * querying.
 */
package cn.org.lorlario.lorlario;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.org.lorlario.lorlario.adapter.BaseListAdapter;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.model.QuickCheckModel;
import cn.org.lorlario.lorlario.request.CaseData;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.view.QuickNewView_10;
import cn.org.lorlario.lorlario.view.YuyueShenChe_1;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 补传快处快赔详细信息，并按条形码查询车辆和驾驶证信息
 */
public class QuickBuInfoUI extends BaseActivity {

    private LinearLayout contentLayout;
    private Dialog dialog;
    /**
     * Filled once in onCreate; the picker dialog's adapter and click handler both index into this
     * list by position.
     */
    private List<String> accidentTypes = new ArrayList<>(); //保存事故类型
    private QuickNewView_10 quickView;
    /**
     * Created in onCreate and released in onDestroy, so it lives exactly as long as the activity.
     */
    private LocationManagerProxy locationManager;
    private String address;
    /**
     * phoneNumber and keyId come from the launching Intent and are sent with every upload;
     * otherPhone is read but not used by the code here.
     */
    private String otherPhone,phoneNumber,keyId;
    private  int type;

    //扫描得到的条形码
    private String barcode;

    //存放当前model信息
    private QuickCheckModel checkModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.quick_buchuan_info_ui);

        bindHeadViews();

        headTitleView.setText("补传详细信息");
        leftTopButton.setVisibility(View.VISIBLE);
        leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
        leftTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        accidentTypes.add("追尾");
        accidentTypes.add("并线");
        accidentTypes.add("逆行");
        accidentTypes.add("倒车");
        accidentTypes.add("溜车");
        accidentTypes.add("开关车门");
        accidentTypes.add("违反交通信号");
        accidentTypes.add("其他");

        contentLayout = (LinearLayout) findViewById(R.id.quick_buchuan_info_content);


        phoneNumber = getIntent().getStringExtra("phone1");
        keyId = getIntent().getStringExtra("key_id");
        type = getIntent().getIntExtra("type",0);

        otherPhone = getIntent().getStringExtra("phone2");
        //获取checkModel信息
        checkModel = (QuickCheckModel) getIntent().getSerializableExtra("what_model");
        quickView = new QuickNewView_10(this, new YuyueShenChe_1.SubmitListener() {
            @Override
            public void submit(String... path) {

                try {
                    //记录我的车牌号和对方车牌号
                    checkModel.wodeChePai = path[4];
                    checkModel.yourChePai = path[6];
                    RequestParams params = new RequestParams(path[0]);

                    // op_type 1090 matches getOpType in uploadQuickInfo, and the phone and key id
                    // tie the upload to the existing case.
                    params.put("op_type",1090);
                    params.put("task_id","upload_new_quick_info");
                    params.put("lxdh",phoneNumber);
                    params.put("id",keyId);

                    uploadQuickInfo(params);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        quickView.setShiGuListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built lazily on first tap and reused afterwards, so the list and
                // adapter are created only once.
                if (dialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(QuickBuInfoUI.this);
                    builder.setTitle("请选择事故类型");
                    ListView listView = new ListView(QuickBuInfoUI.this);
                    listView.setAdapter(new BaseListAdapter<String>(QuickBuInfoUI.this, accidentTypes) {
                        @Override
                        public View bindItemView(int position, View convertView, String s) {
                            TextView textView = new TextView(QuickBuInfoUI.this);
                            textView.setPadding(20, 20, 20, 20);
                            textView.setText(s);
                            return textView;
                        }
                    });
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Dismisses first, then writes the chosen label from accidentTypes
                            // into the form by the clicked position.
                            dialog.dismiss();
                            quickView.setShuguLeiXing(accidentTypes.get(position));
                        }
                    });

                    builder.setView(listView);
                    dialog = builder.create();
                }
                dialog.show();

            }
        });


        contentLayout.addView(quickView);

        locationManager = LocationManagerProxy.getInstance(this);
        // Asks AMap for repeated updates, passing 2000 and 10 as the interval and distance
        // arguments; each callback may overwrite the place field again.
        locationManager.requestLocationData("lbs",
                2000, 10, new AMapLocationListener() {
                    @Override
                    public void onLocationChanged(AMapLocation aMapLocation) {
                        // The result is applied on the UI thread because it touches views and
                        // shows toasts.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (aMapLocation != null) {
                                    // Country, province, city, road and street are joined with
                                    // spaces; if every part is empty, only spaces remain, so the
                                    // trimmed check below treats that as a failed fix.
                                    address = aMapLocation.getCountry() +
                                            "  " + aMapLocation.getProvince() +
                                            " " + aMapLocation.getCity() + " " +
                                            aMapLocation.getRoad() + " " +
                                            aMapLocation.getStreet();
                                    if (TextUtils.isEmpty(address.trim())) {
                                        showToast("定位失败,请检查您的网络状态");
                                    } else {
                                        quickView.setShiGuDidian(address.trim());
                                    }
                                } else {
                                    showToast("定位失败,请检查您的网络状态");
                                }
                            }
                        });
                    }

                    @Override
                    public void onLocationChanged(Location location) {

                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {

                    }

                    @Override
                    public void onProviderEnabled(String provider) {

                    }

                    @Override
                    public void onProviderDisabled(String provider) {

                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Stops location updates before the activity is torn down, so callbacks no longer reach a
        // dead view.
        locationManager.destroy();
        super.onDestroy();
    }

    @Override
    public void initDataHook() {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request and result code 100000 means a driving-licence scan (query type 1); 100001 means
        // a vehicle scan (type 0). Both reset retryCount to 3 so a new scan gets the full set of
        // polls.
        if (requestCode == 100000 && resultCode == 100000 && data != null) {
            barcode = data.getStringExtra("tiaoxingma");
            //查询驾驶证信息
            retryCount = 3;
            queryBarcodeResult(1);
        }else if (requestCode == 100001 && resultCode == 100001 && data != null) {
            barcode = data.getStringExtra("tiaoxingma");
            retryCount = 3;
            queryBarcodeResult(0);
        }
    }


    /**
     * 上传补传的基本信息，成功后进入事故形态补传
     */
    private void uploadQuickInfo(final RequestParams params){
            // Loading stays visible until onResponse runs; every branch there hides it first.
            showLoading("信息上传中，请稍候...");
            handleResponse(new ResponseCallback() {
                @Override
                public String getTag() {
                    return QuickBuInfoUI.this.getClass().getSimpleName();
                }

                @Override
                public JSONObject createRequest() {
                    return params;
                }

                @Override
                public int getOpType() {
                    return 1090;
                }

                @Override
                public void onResponse(JSONObject jsonObject) {
                    hideLoading();
                    if(jsonObject != null){
                        // A result of 0 means the upload was accepted; anything else, or a null
                        // reply, shows the server message or the default text.
                        if(jsonObject.optInt("result") == 0){
                            //提示信息
                            AlertDialog.Builder builder = new AlertDialog.Builder(QuickBuInfoUI.this);
                            builder.setTitle("提示")
                                    .setMessage("您的基本信息已经填写完毕，请继续补传事故信息。")
                                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                                // Continues to the accident-form screen with the
                                                // updated checkModel, asks any registered list to
                                                // refresh, then closes this screen so Back does not
                                                // return to the finished form.
                                                QuickBuXingTaiUI.start(QuickBuInfoUI.this,0,checkModel);
                                                if(CaseData.callback != null)
                                                    CaseData.callback.onRefresh();
                                                QuickBuInfoUI.this.finish();
                                        }
                                    });

                            AlertDialog dialog = builder.create();
                            // Touches outside are ignored, but Back can still cancel; that path
                            // skips the positive-button handler, so no navigation happens.
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(true);
                            dialog.show();

                        }else{
                            showToast(getMessageOrDefault("信息上传失败，请稍后重试"));
                        }
                    }else{
                        showToast(getMessageOrDefault("信息上传失败，请稍后重试"));
                    }


                }
            });

    }

    //剩余的轮询次数
    private int retryCount = 3;
    /**
     * First stage of a barcode lookup: type 0 uses op 1093 (vehicle) and type 1 uses op 1062
     * (driving licence). The request only submits the barcode; results come from later polls.
     */
    private void queryBarcodeResult(final int type){
        showLoading("查询中,请稍后...");
        handleResponse(new ResponseCallback() {
            @Override
            public String getTag() {
                return QuickBuInfoUI.this.getClass().getSimpleName();
            }

            @Override
            public JSONObject createRequest() {
                JSONObject good = null;
                try{
                    good = new RequestParams();
                    good.put("optype",type == 0?1093:1062);
                    good.put("taskid","chekc_zxbh_1062");
                    good.put("zxbh",barcode);
                    good.put("cxtype",type);
                }catch (Exception e){
                    // If building the parameters throws, a null request is returned to
                    // handleResponse.
                    good = null;
                }
                return good;
            }

            @Override
            public int getOpType() {
                return type == 0?1093:1062;
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                // A failed submit ends the flow here: loading is hidden and no poll is scheduled.
                if (jsonObject == null || jsonObject.optInt("result") != 0) {
                    hideLoading();
                    showToast(getMessageOrDefault("查询失败"));
                } else {
                    // On acceptance the loading indicator stays up and the first poll is posted
                    // immediately; type travels in arg1 so the handler can pass it on.
                    Message msg = new Message();
                    msg.what = pollMessageWhat;
                    msg.arg1 = type;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    //轮询查询结果，-99 表示结果尚未就绪
    private void queryCheckResult(final int type){
        handleResponse(new ResponseCallback() {
            @Override
            public String getTag() {
                return QuickBuInfoUI.this.getClass().getSimpleName();
            }

            @Override
            public JSONObject createRequest() {
                JSONObject good = null;
                try {
                    good = new RequestParams();
                    // Poll ops pair with the submit ops: 1094 follows 1093 for vehicles, and 1063
                    // follows 1062 for licences.
                    good.put("optype", type == 0? 1094:1063);
                    good.put("taskid", "check_er_weima_result");
                    good.put("zxbh", barcode);
                    good.put("cxtype", type);
                } catch (Exception e) {
                    good = null;
                }

                return good;
            }

            @Override
            public int getOpType() {
                return type == 0? 1094:1063;
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                if(jsonObject != null){
                    // While the result is still -99, the loading indicator stays up. The failure
                    // message appears only once retryCount has reached zero, meaning this is the
                    // reply to the last poll the handler sends.
                    if(jsonObject.optInt("result") == -99){
                        if(retryCount <= 0){
                            hideLoading();
                            showToast(getMessageOrDefault("查询失败,请稍候重试"));
                        }
                    }else{
                        hideLoading();
                        // Any final answer cancels the poll already scheduled, so no further
                        // queries run for this barcode.
                        handler.removeMessages(pollMessageWhat);
                        if(jsonObject.optInt("result") == 0){
                            JSONArray array = jsonObject.optJSONArray("data");
                            if (array != null && array.length() > 0) {
                                // Each entry is written into the form in turn, so with several
                                // entries the last one wins: hpzl/hphm for vehicles, sfzmhm/xm for
                                // licences.
                                for(int n = 0; n < array.length(); n++){
                                    if(type == 0){
                                        //返回的车牌信息
                                        quickView.setCheLiangInfo(array.optJSONObject(n).optString("hpzl"),
                                                array.optJSONObject(n).optString("hphm"));
                                    }else{
                                        //返回的驾驶证信息
                                        quickView.setJiaShiZheng(array.optJSONObject(n).optString("sfzmhm"),
                                                array.optJSONObject(n).optString("xm"));
                                    }
                                }
                            }
                        }else{
                            // Falls back to a generic message when the server sends no "msg".
                            showToast(TextUtils.isEmpty(jsonObject.optString("msg"))?"查询失败":jsonObject.optString("msg"));
                        }
                    }
                }else{
                    // A null reply also stops polling, so a network failure does not leave further
                    // queries scheduled.
                    handler.removeMessages(pollMessageWhat);
                    hideLoading();
                    showToast("查询失败");
                }
            }
        });
    }

    /**
     * Message code shared by the immediate first poll and every delayed re-post; removeMessages
     * relies on it to cancel pending polls.
     */
    private final int pollMessageWhat = 1000;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case pollMessageWhat:
                    // With retryCount at 3, three messages query (3→2, 2→1, 1→0). The fourth drops
                    // it to -1 and stops without querying. Each query also schedules the next
                    // message 5000 ms later.
                    retryCount--;
                    if(retryCount >= 0){
                        queryCheckResult(msg.arg1);
                        // arg1 carries the query type forward so every later poll uses the same op
                        // codes as the first.
                        handler.sendMessageDelayed(handler.obtainMessage(pollMessageWhat, msg.arg1, 0),5000);
                    }
                    break;

                default:
                    break;
            }
        }
    };

}
