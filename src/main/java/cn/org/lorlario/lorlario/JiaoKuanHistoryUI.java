/*
 * Shows a paged, pull-to-refresh list of history records fetched with operation 1121 and gives
 * each row picture, query and payment actions. loadHistory requests the page held in pageIndex
 * and, on success, either replaces or extends historyRecords, which refreshHistoryList then pushes
 * into an adapter it creates lazily. The picture button chains requestPhotoIds (1018) into
 * fetchPhotos (1019); fetchPhotos retries through handler on result "-99", saves images with
 * savePhoto into photoPaths, then opens a preview screen. The payment button opens a dialog that
 * either starts a web payment page or runs queryDecisionBook (4003) and lists the results in a
 * ChuFaOrderDialog. pageIndex, retryCount and photoPaths are shared state that these callbacks
 * read and change.
 */
package cn.org.lorlario.lorlario;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.lorlario.lorlario.adapter.BaseListAdapter;
import cn.org.lorlario.lorlario.adapter.WfxxListAdapter;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.AppConstants;
import cn.org.lorlario.lorlario.manager.AppDataManager;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.manager.UserManager;
import cn.org.lorlario.lorlario.manager.VersionManager;
import cn.org.lorlario.lorlario.model.WeiFaHistoryModel;
import cn.org.lorlario.lorlario.model.PunishRecord;
import cn.org.lorlario.lorlario.model.jdcWfxx;
import cn.org.lorlario.lorlario.refreshView.PullToRefreshBase;
import cn.org.lorlario.lorlario.refreshView.PullToRefreshListView;
import cn.lorlario.third.client.BitmapUtil;
import cn.org.lorlario.lorlario.utils.GZJJLog;
import cn.org.lorlario.lorlario.utils.HttpUtils;
import cn.org.lorlario.lorlario.utils.ThreadPool;
import cn.org.lorlario.lorlario.view.EmptyView;
import cn.org.lorlario.lorlario.view.ChuFaOrderDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JiaoKuanHistoryUI extends BaseActivity 
{

    /**
     * List that supports pulling both down (reload from page 1) and up (load the next page).
     */
    private PullToRefreshListView historyListView;
    
    /**
     * Next page number to request, starting at 1. It is reset to 1 on pull-down and raised by one
     * after each successful load, so it always points one past the last page received.
     */
    private int pageIndex = 1;
    
    /**
     * Rows currently shown. A page-1 response replaces the whole list object, and later pages are
     * appended to it.
     */
    private List<WeiFaHistoryModel> historyRecords = new ArrayList<>();
    
    /**
     * Created on the first refresh only; later refreshes hand it the current historyRecords and
     * notify it.
     */
    private BaseListAdapter<WeiFaHistoryModel> historyAdapter;
    
    /**
     * Local file paths gathered by savePhoto for one picture query. It is cleared before each
     * query and passed to the preview screen.
     */
    private ArrayList<String> photoPaths = new ArrayList<String>();
    
    /**
     * Kept in a field so the buttons inside the payment dialog can dismiss it.
     */
    private Dialog actionDialog;
    
    /**
     * Result of the last successful query made through queryDecisionBook.
     */
    private List<PunishRecord> decisionBooks;
    
    /**
     * Created on the activity's thread and used to post delayed photo retries; its pending
     * callbacks are removed in onDestroy.
     */
    private Handler handler = new Handler();
    
    /**
     * Count of delayed fetchPhotos retries after a "-99" result. It is reset to 0 when
     * requestPhotoIds succeeds, and no new retry is scheduled once it reaches 3.
     */
    private int retryCount = 0;
    
    /**
     * Created on the first non-empty query result and reused after that, with its orders replaced
     * each time.
     */
    private ChuFaOrderDialog decisionBookDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindHeadViews and findViewById, which look up views inside
        // it.
        setContentView(R.layout.lorlario_jiaokuan_history_ui);
        bindHeadViews();
        headTitleView.setText("处罚历史");
        leftTopButton.setVisibility(View.VISIBLE);
        leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
        leftTopButton.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                finish();
            }
        });
        
        historyListView = (PullToRefreshListView)findViewById(R.id.jiaokuan_lishi_listview);
        // The empty view appears when the adapter has no rows, and its text asks the user to pull
        // down to refresh.
        historyListView.setEmptyView(new EmptyView(this).setIconAndText(R.drawable.ic_launcher, "当前没有历史记录，请下拉刷新再试"));
        historyListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() 
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) 
            {
                // Pull-down always restarts at page 1, so the response replaces the list instead
                // of appending to it.
                pageIndex = 1;
                loadHistory();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) 
            {
                // Pull-up loads the next page when rows exist. With an empty list it starts again
                // from page 1, so nothing is appended to an empty result.
                if(historyRecords != null && historyRecords.size() > 0)
                {
                    loadHistory();
                }
                else
                {
                    pageIndex = 1;
                    loadHistory();
                }
            }
            
        });
        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
            {
                if(historyRecords != null)
                {
                    historyRecords.size();
                }
            }
        });
        // Initial load; pageIndex is still 1 here, so the first response fills the list.
        loadHistory();
    }

    /**
     * Sends one page request through handleResponse. The callback builds the request from the
     * current pageIndex and, on result 0, merges the parsed models into historyRecords before
     * refreshing the list.
     */
    private void loadHistory() 
    {
        // The loading indicator is hidden again in onResponse, which also ends the pull-to-refresh
        // animation.
        showLoading();
        handleResponse(new ResponseCallback() 
        {
            @Override
            public String getTag() 
            {
                return "che_zheng_manger";
            }
            
            @Override
            public int getOpType() 
            {
                return 1121;
            }
            
            @Override
            public JSONObject createRequest() 
            {
                try
                {
                    RequestParams params = new RequestParams();
                    params.put("op_type", 1121);
                    params.put("yhbh", UserManager.getInstance().getUser().yhbh);
                    // start carries the page number, not a row offset, and pageSize is fixed at
                    // 10.
                    params.put("start", pageIndex);
                    params.put("pageSize", 10);
                    params.put("taskid", "get_tuijian_data");
                    return params;
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                // A null request is returned when building the parameters throws.
                return null;
            }
            
            @Override
            public void onResponse(JSONObject response) 
            {
                // Both resets run before the null check, so the spinner and the pull header clear
                // even when the response is null or reports an error.
                hideLoading();
                historyListView.onRefreshComplete();
                // A toast appears whenever getResultMessage returns non-empty text, which can
                // happen independently of the result branch below.
                String message = getResultMessage(response, "获取历史记录失败");
                if (!TextUtils.isEmpty(message)) {
                    showToast(message);
                }
                if(response != null)
                {
                    int result = response.optInt("result");
                    if(result == 0)
                    {
                        List<WeiFaHistoryModel> models = WeiFaHistoryModel.jsonModel(response);
                        // Example: the first load has pageIndex 1, so it replaces the list and
                        // pageIndex becomes 2. A pull-up then sends start=2, appends the models,
                        // and pageIndex becomes 3.
                        if(pageIndex <= 1)
                        {
                            historyRecords = models;
                        }
                        else
                        {
                            historyRecords.addAll(models);
                        }
                        // pageIndex only advances on result 0, so a failed page is requested again
                        // on the next pull.
                        pageIndex++;
                        refreshHistoryList();
                    }
                }
            }
        });
    }
    
    /**
     * Binds historyRecords to the list view. On the first call it builds an adapter whose rows
     * show one record each and wire three buttons; on later calls it gives the existing adapter
     * the current list.
     */
    private void refreshHistoryList()
    {
        if(historyAdapter == null)
        {
            historyAdapter = new BaseListAdapter<WeiFaHistoryModel>(this, historyRecords)
            {

                @Override
                public View bindItemView(int position, View convertView, final WeiFaHistoryModel model) 
                {
                    WfxxListAdapter.WfxxViewHolder holder = null;
                    // A new row is inflated when there is nothing to recycle or the recycled view
                    // has no holder tag. Otherwise the holder stored in the tag is reused.
                    if (convertView == null || convertView.getTag() == null) 
                    {
                        holder = new WfxxListAdapter.WfxxViewHolder();
                        convertView = inflater.inflate(R.layout.wfxx_list_item_history, null);
                        holder.headerText = (TextView) convertView.findViewById(R.id.text_hphm);
                        holder.subHeaderText = (TextView) convertView.findViewById(R.id.text_hpzl);
                        holder.wfsjView = (TextView)convertView.findViewById(R.id.text_wfsj);
                        holder.wfdzView = (TextView)convertView.findViewById(R.id.text_wfdz);
                        holder.wfxwView = (TextView)convertView.findViewById(R.id.text_wfxx);
                        holder.cjjgView = (TextView)convertView.findViewById(R.id.text_cjjg);
                        holder.wfjfsView = (TextView)convertView.findViewById(R.id.text_wfjfs);
                        holder.fkjeView = (TextView)convertView.findViewById(R.id.text_fkje);
                        holder.tpcxButton = (Button) convertView.findViewById(R.id.btn_tpcx);
                        holder.zizhuchufaButton = (Button) convertView.findViewById(R.id.btn_zizhuchufa);
                        holder.jiaonafakuanButton = (Button) convertView.findViewById(R.id.btn_jiaonafakuan);
                        holder.jkbjView = (TextView)convertView.findViewById(R.id.text_jkbj);
                        holder.clbjView = (TextView)convertView.findViewById(R.id.text_clbj);
                        holder.dsrView = (TextView)convertView.findViewById(R.id.text_dsr);
                        holder.jdsbhView = (TextView)convertView.findViewById(R.id.text_jdsbh);
                        holder.clsjView = (TextView)convertView.findViewById(R.id.text_clsj);
                        holder.feeText = (TextView)convertView.findViewById(R.id.text_cfms);
                        holder.remarkText = (TextView)convertView.findViewById(R.id.text_cdjf);
                        holder.noticeText = (TextView)convertView.findViewById(R.id.text_cljg);
                        convertView.setTag(holder);
                    } 
                    else 
                    {
                        holder = (WfxxListAdapter.WfxxViewHolder) convertView.getTag();
                    }
                    holder.headerText.setText(model.hphm);
                    // The hpzl code is turned into display text through findVehicleType.
                    holder.subHeaderText.setText(findVehicleType(model.hpzl));
                    holder.wfsjView.setText(model.wfsj);
                    holder.wfdzView.setText(model.wfdz);
                    holder.wfxwView.setText(model.wfxw);
                    holder.cjjgView.setText(model.cjjgmc);
                    holder.wfjfsView.setText(model.wfjfs);
                    holder.fkjeView.setText(model.fkje);
                    // The shared holder's self-punish button is relabelled for this screen; its
                    // click handler opens ResetZiZhuChuFaUI below.
                    holder.zizhuchufaButton.setText("查询");
                    // Each optional field is hidden when empty and shown otherwise. Both cases
                    // must be set every time because recycled rows would otherwise keep the
                    // visibility and text of an earlier record.
                    if(TextUtils.isEmpty(model.jkbj))
                    {
                        holder.jkbjView.setVisibility(View.GONE);
                    }
                    else
                    {
                        holder.jkbjView.setVisibility(View.VISIBLE);
                        // jkbj "0" and "1" get their own labels, and any other non-empty value
                        // falls through to the third label.
                        holder.jkbjView.setText("交款标记："+(model.jkbj.equals("0")?"未交款":(model.jkbj.equals("1")?"已交款":"无需交款")));
                    }
                    if(TextUtils.isEmpty(model.status))
                    {
                        holder.clbjView.setVisibility(View.GONE);
                    }
                    else
                    {
                        holder.clbjView.setVisibility(View.VISIBLE);
                        // status "0", "1" and "2" get their own labels, and any other non-empty
                        // value gets the error label.
                        holder.clbjView.setText("处理标记："+(model.status.equals("0")?"待处理":(model.status.equals("1")?"处理成功":(model.status.equals("2")?"重置记录":"发生错误"))));
                    }
                    if (TextUtils.isEmpty(model.cljg)) 
                    {
                        holder.noticeText.setVisibility(View.GONE);
                    } 
                    else 
                    {
                        holder.noticeText.setVisibility(View.VISIBLE);
                        holder.noticeText.setText("处理结果：" + model.cljg);
                    }
                    if (TextUtils.isEmpty(model.dsr)) 
                    {
                        holder.dsrView.setVisibility(View.GONE);
                    } 
                    else 
                    {
                        holder.dsrView.setVisibility(View.VISIBLE);
                        holder.dsrView.setText("当事人：" + model.dsr);
                    }
                    if (TextUtils.isEmpty(model.jdsbh)) 
                    {
                        holder.jdsbhView.setVisibility(View.GONE);
                    } 
                    else 
                    {
                        holder.jdsbhView.setVisibility(View.VISIBLE);
                        holder.jdsbhView.setText("决定书编号：" + model.jdsbh);
                    }
                    if (TextUtils.isEmpty(model.clsj)) 
                    {
                        holder.clsjView.setVisibility(View.GONE);
                    } 
                    else 
                    {
                        holder.clsjView.setVisibility(View.VISIBLE);
                        holder.clsjView.setText("处理时间：" + model.clsj);
                    }
                    if (TextUtils.isEmpty(model.cfmodel)) 
                    {
                        holder.feeText.setVisibility(View.GONE);
                    } 
                    else 
                    {
                        holder.feeText.setVisibility(View.VISIBLE);
                        holder.feeText.setText("处罚模式：" + model.cfmodel);
                    }
                    if (TextUtils.isEmpty(model.cdjf)) 
                    {
                        holder.remarkText.setVisibility(View.GONE);
                    } 
                    else 
                    {
                        holder.remarkText.setVisibility(View.VISIBLE);
                        holder.remarkText.setText("冲抵积分：" + model.cdjf);
                    }
                    holder.tpcxButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v) 
                        {
                            // Only records whose xh starts with "52" go on to the picture request;
                            // any other prefix just shows a toast. xh must have at least two
                            // characters for substring to succeed.
                            String qfjg = model.xh.substring(0, 2);
                            if (qfjg.equals("52"))
                            {
                                showLoading();
                                // The list is cleared before requesting, so the preview only shows
                                // files saved for this record.
                                photoPaths.clear();
                                requestPhotoIds(model.xh);
                                
                            }
                            else
                            {
                                Toast.makeText(JiaoKuanHistoryUI.this, "外省采集信息，无法查询图片", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    
                    holder.zizhuchufaButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v) 
                        {
                            // Copies the row into a jdcWfxx for the next screen. Note the field
                            // mapping: wfxw goes to wfxx and cjjgmc goes to cjjg, while clbj is
                            // copied rather than status.
                            jdcWfxx mModel = new jdcWfxx();
                            mModel.xh = model.xh;
                            mModel.wfsj = model.wfsj;
                            mModel.wfdz = model.wfdz;
                            mModel.wfxx = model.wfxw;
                            mModel.cjjg = model.cjjgmc;
                            mModel.wfjfs = model.wfjfs;
                            mModel.fkje = model.fkje;
                            mModel.jkbj = model.jkbj;
                            mModel.clbj = model.clbj;
                            mModel.dsr = model.dsr;
                            mModel.jdsbh = model.jdsbh;
                            mModel.clsj = model.clsj;
                            ResetZiZhuChuFaUI.launch(JiaoKuanHistoryUI.this, mModel, model.hphm, model.hpzl, model.wfjfs);
                        }
                    });
                    holder.jiaonafakuanButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v) 
                        {
                            // Payment is blocked only when status is non-empty and not "1". An
                            // empty status passes straight through to the dialog.
                            if(!TextUtils.isEmpty(model.status) && !model.status.equals("1"))
                            {
                                showToast("您需要自主处罚成功后，才能进行缴纳罚款操作。注：如您已经做过自主处罚请先至“处罚历史”确定该笔违法是否处罚成功");
                                return;
                            }
                            showPaymentDialog(model);
                        }
                    });
                    
                    
                    return convertView;
                }
            };
            historyListView.setAdapter(historyAdapter);
        }
        else
        {
            // The list is set again because a page-1 reload assigns a new list object that the
            // adapter would not otherwise see.
            historyAdapter.setItems(historyRecords);
            historyAdapter.notifyDataSetChanged();
        }
    }
    /**
     * First step of the picture query. On result "0" it resets retryCount and calls fetchPhotos
     * for the same xh; any other result ends the chain after the toast.
     */
    private void requestPhotoIds(final String xh) {
        showLoading();
        handleResponse(new ResponseCallback() {
            @Override
            public int getOpType() {
                return 1018;
            }

            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams params = new RequestParams();
                    params.put("optype", 1018);
                    params.put("taskid", xh);
                    params.put("xh", xh);
                    return params;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onResponse(JSONObject response) {
                hideLoading();
                // The argument is empty when the response has result "0" and holds a failure text
                // otherwise; a toast appears only if getMessageOrDefault returns non-empty text.
                String message = getMessageOrDefault(response != null && "0".equals(response.optString("result")) ? "" : "获取图片失败，请稍候再试");
                if (!TextUtils.isEmpty(message)) {
                    showToast(message);
                }
                if (response != null) {
                    String result = response.optString("result");
                    if (result.equals("0")) {
                        retryCount = 0;
                        fetchPhotos(xh);
                    }
                }
            }
        });
    }

    /**
     * Second step of the picture query. On result "0" it downloads the listed images on the
     * ThreadPool and opens the preview. On "-99" it schedules another attempt through handler, 5
     * seconds later.
     */
    private void fetchPhotos(final String xh) {
        showLoading();
        handleResponse(new ResponseCallback() {
            @Override
            public String getTag() {
                return "che_zheng_manger";
            }

            @Override
            public int getOpType() {
                return 1019;
            }

            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams params = new RequestParams();
                    params.put("optype", 1019);
                    params.put("taskid", xh);
                    params.put("xh", xh);
                    return params;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onResponse(JSONObject response) {
                hideLoading();
                String message = getMessageOrDefault(response != null && "0".equals(response.optString("result")) ? "" : "查询错误，请稍候重试");
                if (!TextUtils.isEmpty(message)) {
                    showToast(message);
                }
                if (response != null) {
                    String result = response.optString("result");
                    // Each data item adds six entries in a fixed order: zp1, zp2, zp3, pic1, pic2,
                    // pic3. The loop below depends on that order.
                    final ArrayList<String> picPaths = new ArrayList<String>();
                    if (response.has("data")) {
                        JSONArray array = response.optJSONArray("data");
                        if (array != null && array.length() > 0) {
                            int size = array.length();
                            JSONObject object;
                            for (int i = 0; i < size; i++) {
                                object = array.optJSONObject(i);
                                if (object != null) {
                                    picPaths.add(object.optString("zp1"));
                                    picPaths.add(object.optString("zp2"));
                                    picPaths.add(object.optString("zp3"));
                                    picPaths.add(object.optString("pic1"));
                                    picPaths.add(object.optString("pic2"));
                                    picPaths.add(object.optString("pic3"));
                                }
                            }
                        }
                    }
                    // The paths are collected before the result check but used only on success.
                    if (result.equals("0")) {
                        ThreadPool.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                // 优先使用pic地址，没有时再下载对应的zp文件
                                for (int i = 0; i < picPaths.size() / 2; i++) {
                                    // Index i is paired with i+3. With one data item (six
                                    // entries), i runs 0 to 2, so pic1 is tried before zp1, pic2
                                    // before zp2, and pic3 before zp3. When the pic entry is
                                    // empty, the matching zp entry is fetched as a file instead.
                                    String thumbUrl = picPaths.get(i + 3);

                                    if (TextUtils.isEmpty(thumbUrl)) {
                                        if (!TextUtils.isEmpty(picPaths.get(i))) {
                                            savePhoto(i, false, picPaths
                                                    .get(i), xh);
                                        }
                                        continue;
                                    }
                                    // The index i also names the saved file, so each pair writes
                                    // zp<i>.jpg.
                                    savePhoto(i, true, thumbUrl, xh);
                                }
                                // This check runs after every savePhoto call has finished in this
                                // same task. It opens the preview only if at least one file was
                                // saved, starting at the first image.
                                if (photoPaths != null && photoPaths.size() > 0) {
                                    Intent intent = new Intent(
                                            JiaoKuanHistoryUI.this,
                                            CommonPicSlidingPriviewUI.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("currentIndex", 0);
                                    bundle.putSerializable("thumb_filepaths",
                                            photoPaths);
                                    bundle.putString("src_act", "wfxx");
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                } else {
                                    // The toast is posted to the UI thread because this code runs
                                    // inside the ThreadPool task.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showToast("照片下载失败，请稍后重试");
                                        }
                                    });
                                }
                            }
                        });
                    } else if (result.equals("-99")) {
                        // This check stops scheduling once three retries have run. The delayed
                        // runnable checks again before calling fetchPhotos.
                        if (retryCount >= 3) {
                            return;
                        }
                        // Retries are spaced 5 seconds apart. Each retry that still gets "-99"
                        // schedules the next one, so at most three run per query.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (retryCount < 3) {
                                    fetchPhotos(xh);
                                    retryCount++;
                                } else {
                                    handler.removeCallbacks(this);
                                }
                            }
                        }, 5 * 1000);
                    }
                }
            }

        });
    }

    /**
     * Saves one image for xh under <sdcard>/lorlario/jkjl/<xh> and adds its local path to
     * photoPaths. A URL is decoded to a bitmap and written as zp<index>.jpg; a file path is
     * downloaded under its own name unless that file already exists.
     */
    @SuppressWarnings("resource")
    private void savePhoto(int index, boolean isUrl, String destUrl, String xh) {
        if (isUrl) {
            // 加载图片
            Bitmap bitmap = BitmapUtil.getBitmapFromUrl(destUrl);
            if (bitmap != null) {
                // The record's directory is created before the output stream is opened in it.
                AppDataManager.getInstance().createJkjlDir(xh);
                String dirPath = AppDataManager.getSdCardPath();
                dirPath += "/lorlario/jkjl/" + xh;
                String photoPath = dirPath + "/zp" + index + ".jpg";
                FileOutputStream outputStream = null;
                try {
                    outputStream = new FileOutputStream(photoPath);
                    // The image is written as JPEG at quality 100.
                    bitmap.compress(Bitmap.CompressFormat.JPEG,
                            100, outputStream);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    // The stream is flushed and closed, and the bitmap recycled, whether or not
                    // the write succeeded.
                    try {
                        if (outputStream != null) {
                            outputStream.flush();
                            outputStream.close();
                        }
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                photoPaths.add(photoPath);
            }
        } else {
            AppDataManager.getInstance().createJkjlDir(xh);
            // In this mode only the last path segment of destUrl is kept as the local file name.
            String fileName = new File(destUrl).getName();
            String dirPath = AppDataManager.getSdCardPath();
            dirPath += "/lorlario/jkjl/" + xh;
            String realPath = dirPath + "/" + fileName;
            File file = new File(realPath);
            // A file already on disk is reused and not downloaded again.
            if (file.exists()) {
                photoPaths.add(realPath);
            } else {
                String result = HttpUtils.downloadFile(destUrl, dirPath,
                        fileName, null);
                // The download counts as successful when the returned string contains the
                // character "0".
                if (result.contains("0")) {
                    photoPaths.add(realPath);
                }
            }
        }
    }
    
    /**
     * 弹出缴款对话框
     * @param record
     */
    private void showPaymentDialog(final WeiFaHistoryModel record)
    {
        // Record fields and login values are appended to the query string as they are.
        String params = "?licensePlate=" + record.hphm
                + "&licensePlateType=" + record.hpzl
                + "&engineNumber=" + record.fdjh
                + "&punishNumber=" + record.jdsbh
                + "&yhbh=" + UserManager.getInstance().getUser().yhbh
                + "&logontoken=" + UserManager.getInstance().getUser().logontoken
                + "&ctype=1"
                + "&cver=" + VersionManager.getInstance().getCurrentVersion();
        final String url = AppConstants.payUrl + params;
        // Only the base payUrl is logged, not the full URL with parameters.
        GZJJLog.log(GZJJLog.LOGINFO.E, "zj", "this is url i " + AppConstants.payUrl);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("缴纳罚款");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button paymentButton = new Button(this);
        Button searchButton = new Button(this);
        // One LayoutParams object gives both buttons full width and a top margin of 10.
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params2.setMargins(0, 10, 0, 0);
        paymentButton.setLayoutParams(params2);
        searchButton.setLayoutParams(params2);
        paymentButton.setText("缴纳罚款");
        searchButton.setText("查询交款记录");
        paymentButton.setTextColor(Color.parseColor("#000000"));
        searchButton.setTextColor(Color.parseColor("#000000"));
        paymentButton.setBackgroundResource(R.drawable.btn_blue1);
        searchButton.setBackgroundResource(R.drawable.btn_blue1);
        paymentButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog is dismissed first in every branch. The checks run in order: jkbj not
                // "0", then clbj "0", then clbj "9", and only a record that passes all three opens
                // the payment page. jkbj and clbj must be non-null, because equals is called on
                // them directly.
                actionDialog.dismiss();
                if(!record.jkbj.equals("0"))
                {
                    showToast("此条违法已交款或无需交款");
                }
                else if (record.clbj.equals("0"))
                {
                    Toast.makeText(JiaoKuanHistoryUI.this, "您需要自主处罚成功后，才能进行缴纳罚款操作。注：如您已经做过自主处罚请先至“处罚历史”确定该笔违法是否处罚成功", Toast.LENGTH_SHORT).show();
                    return;
                }
                else if (record.clbj.equals("9"))
                {
                    Toast.makeText(JiaoKuanHistoryUI.this, "该违法是警告违法，无需进行交款", Toast.LENGTH_SHORT).show();
                    return;
                }
                else
                {
                        // Opens the payment page with request code 10000.
                        WebViewActivity.startForResult(JiaoKuanHistoryUI.this, url, false, 10000);
                }
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                actionDialog.dismiss();
                // Looks up the records for this row's jdsbh.
                queryDecisionBook(record.jdsbh);
                
            }
        });
        layout.addView(paymentButton);
        layout.addView(searchButton);
        builder.setView(layout);
        // The positive button only closes the dialog.
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        // Stored in actionDialog before show so the button listeners above can dismiss it.
        actionDialog = builder.create();
        actionDialog.show();
    }
    
    /**
     * Requests the records for one jdsbh and, when the parsed list is non-empty, shows them in the
     * reused ChuFaOrderDialog.
     */
    private void queryDecisionBook(final String jdsbh) 
    {
        showLoading();
        handleResponse(new ResponseCallback() 
        {
            @Override
            public String getTag() 
            {
                // The tag is the activity's simple class name, unlike the fixed tag used by
                // loadHistory.
                return JiaoKuanHistoryUI.this.getClass().getSimpleName();
            }
            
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
                }
                catch(Exception e)
                {
                }
                // An exception while building the request is ignored and null is returned.
                return null;
            }
            
            @Override
            public void onResponse(JSONObject response) 
            {
                hideLoading();
                // Calling createRequest here builds a fresh request just for the log line.
                GZJJLog.log(GZJJLog.LOGINFO.E, "zj", " this all order is " + response + "   this get json " + createRequest());
                String message = getResultMessage(response, "决定书查询失败,请稍后重试");
                if (!TextUtils.isEmpty(message)) {
                    showToast(message);
                }
                if(response != null)
                {
                    int result = response.optInt("result");
                    if(result == 0)
                    {
                        // decisionBooks is replaced on every successful response, even when the
                        // parsed list is empty.
                        decisionBooks = PunishRecord.jsonToModel(response);
                        if(decisionBooks != null && decisionBooks.size() > 0)
                        {
                            if(decisionBookDialog == null)
                            {
                                decisionBookDialog = new ChuFaOrderDialog(JiaoKuanHistoryUI.this);
                            }
                            // Orders are set before show so the dialog displays this query's
                            // results and not earlier ones.
                            decisionBookDialog.setOrders(decisionBooks);
                            decisionBookDialog.show();
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() 
    {
        // Removes pending fetchPhotos retries so none run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Left empty; this screen starts its loading from onCreate.
     */
    @Override
    public void initDataHook() 
    {
        
    }
}
