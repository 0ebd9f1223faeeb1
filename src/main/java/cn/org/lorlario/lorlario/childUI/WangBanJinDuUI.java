/*
 * Shows the user's online-business applications in four tabbed, pull-to-refresh lists: all,
 * accepting, done and cancelled. Each tab has its own data list, page counter and adapter, and the
 * adapter is created only on that tab's first successful load. Tab changes and pull gestures call
 * loadList with the tab's status code (99, 0, 1 or -1); its response replaces or extends that
 * tab's list and passes it to refreshAdapter. Tapping a row calls loadDetail, which stores the
 * response in detailJson and the row in selectedModel before showExplain expands the row's
 * progress steps, and tapping the same row again collapses it. Each row's review button either
 * shows an existing review through openReview or collects a new one in a dialog and sends it with
 * submitReview, which then marks the item as reviewed in all four lists.
 */
package cn.org.lorlario.lorlario.childUI;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.org.lorlario.lorlario.BaseActivity;
import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.adapter.BaseListAdapter;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.model.WangBanModel;
import cn.org.lorlario.lorlario.refreshView.PullToRefreshBase;
import cn.org.lorlario.lorlario.refreshView.PullToRefreshListView;
import cn.org.lorlario.lorlario.view.EmptyView;
import cn.org.lorlario.lorlario.view.PrivacyDialog;
import cn.org.lorlario.lorlario.view.TongYongShowView;
import cn.org.lorlario.lorlario.view.WangBanPinJiaView;
import cn.org.lorlario.lorlario.view.YuYueChuFaView_1;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WangBanJinDuUI extends BaseActivity {
    /**
     * 进度详情
     */
    public JSONObject detailJson;
    /**
     * Each tab has one list view, adapter, data list and page counter. The status code passed to
     * loadList and refreshAdapter picks the set: 0 is accepting, 1 is done, -1 is cancelled, and
     * any other value, here always 99, is the all tab.
     */
    private PullToRefreshListView listAll, listAccepting, listDone, listCancelled;
    private BaseListAdapter<WangBanModel> adapterAll, adapterAccepting, adapterDone, adapterCancelled;
    private List<WangBanModel> dataAll = new ArrayList<>();
    private List<WangBanModel> dataAccepting = new ArrayList<>();
    private List<WangBanModel> dataDone = new ArrayList<>();
    private List<WangBanModel> dataCancelled = new ArrayList<>();
    /**
     * Each counter holds the page the next load of its tab will request. It starts at 1 and is
     * reset to 1 by a pull-down or by opening an empty tab, and loadList adds one after each
     * accepted response. Example: the first load asks for page 1 and leaves 2, so the first
     * pull-up asks for page 2 and leaves 3.
     */
    private int pageAll = 1, pageAccepting = 1, pageCancelled = 1, pageDone = 1;
    /**
     * The row whose progress is currently expanded, matched to other rows by rowno; null means no
     * row is expanded. All four tabs share this one field, and it is cleared whenever any tab's
     * first page arrives.
     */
    private WangBanModel selectedModel;
    /**
     * The review dialog currently shown. The submit listeners dismiss it through this field, and
     * each new dialog replaces the reference.
     */
    private PrivacyDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindHeadViews and initViews look up their views in it.
        setContentView(R.layout.lorlario_wangban_jindu_ui);
        bindHeadViews();
        headTitleView.setText("网办进度");
        leftTopButton.setVisibility(View.GONE);
        // initViews also sends the first list request, so by this point the all tab is already
        // loading.
        initViews();
    }

    @Override
    public void initDataHook() {
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        listAll = (PullToRefreshListView) findViewById(R.id.lorlario_wangban_jindu_quanbu_listview);
        listAccepting = (PullToRefreshListView) findViewById(R.id.lorlario_wangban_jindu_shoulizhong_listview);
        listDone = (PullToRefreshListView) findViewById(R.id.lorlario_wangban_jindu_yibanjie_listview);
        listCancelled = (PullToRefreshListView) findViewById(R.id.lorlario_wangban_jindu_yiquxiao_listview);
        // Each list gets its own empty view, which shows the no-business text while that list has
        // no rows.
        listAll.setEmptyView(new EmptyView(this).setIconAndText(R.drawable.ic_launcher, "当前没有办理的业务"));
        listAccepting.setEmptyView(new EmptyView(this).setIconAndText(R.drawable.ic_launcher, "当前没有办理的业务"));
        listDone.setEmptyView(new EmptyView(this).setIconAndText(R.drawable.ic_launcher, "当前没有办理的业务"));
        listCancelled.setEmptyView(new EmptyView(this).setIconAndText(R.drawable.ic_launcher, "当前没有办理的业务"));
        // A tab change recolors the four buttons, white text for the checked one and black for the
        // rest, and makes only the matching list visible. Page 1 is loaded only if that tab holds
        // no data yet, so returning to a filled tab keeps its rows, page counter and scroll state.
        RadioGroup rg = (RadioGroup) findViewById(R.id.all_liebiao_layout);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.lorlario_wangban_jindu_quanbu:    //全部
                        RadioButton rb_all = (RadioButton) findViewById(R.id.lorlario_wangban_jindu_quanbu);
                        rb_all.setTextColor(Color.parseColor("#ffffff"));
                        RadioButton rb_2 = (RadioButton) findViewById(R.id.lorlario_wangban_jindu_shoulizhong);
                        rb_2.setTextColor(Color.parseColor("#000000"));
                        RadioButton rb_3 = (RadioButton) findViewById(R.id.lorlario_wangban_jindu_yibanjie);
                        rb_3.setTextColor(Color.parseColor("#000000"));
                        RadioButton rb_4 = (RadioButton) findViewById(R.id.lorlario_wangban_jindu_yiquxiao);
                        rb_4.setTextColor(Color.parseColor("#000000"));

                        listAll.setVisibility(View.VISIBLE);
                        listAccepting.setVisibility(View.GONE);
                        listDone.setVisibility(View.GONE);
                        listCancelled.setVisibility(View.GONE);
                        if (dataAll == null || dataAll.size() <= 0) {
                            pageAll = 1;
                            // The all tab uses status code 99, which loadList and refreshAdapter
                            // route to their final else branch.
                            loadList(99, pageAll);
                        }
                        break;
                    case R.id.lorlario_wangban_jindu_shoulizhong://受理中
                        RadioButton rb_1 = (RadioButton) findViewById(R.id.lorlario_wangban_jindu_quanbu);
                        rb_1.setTextColor(Color.parseColor("#000000"));
                        RadioButton rb_21 = (RadioButton) findViewById(R.id.lorlario_wangban_jindu_shoulizhong);
                        rb_21.setTextColor(Color.parseColor("#ffffff"));
                        RadioButton rb_31 = (RadioButton) findViewById(R.id.lorlario_wangban_jindu_yibanjie);
                        rb_31.setTextColor(Color.parseColor("#000000"));
                        RadioButton rb_41 = (RadioButton) findViewById(R.id.lorlario_wangban_jindu_yiquxiao);
                        rb_41.setTextColor(Color.parseColor("#000000"));

                        listAll.setVisibility(View.GONE);
                        listAccepting.setVisibility(View.VISIBLE);
                        listDone.setVisibility(View.GONE);
                        listCancelled.setVisibility(View.GONE);
                        if (dataAccepting == null || dataAccepting.size() <= 0) {
                            pageAccepting = 1;
                            loadList(0, pageAccepting);
                        }
                        break;
                    case R.id.lorlario_wangban_jindu_yibanjie:   //已办结
                        RadioButton rb_12 = (RadioButton) findViewById(R.id.lorlario_wangban_jindu_quanbu);
                        rb_12.setTextColor(Color.parseColor("#000000"));
                        RadioButton rb_22 = (RadioButton) findViewById(R.id.lorlario_wangban_jindu_shoulizhong);
                        rb_22.setTextColor(Color.parseColor("#000000"));
                        RadioButton rb_32 = (RadioButton) findViewById(R.id.lorlario_wangban_jindu_yibanjie);
                        rb_32.setTextColor(Color.parseColor("#ffffff"));
                        RadioButton rb_42 = (RadioButton) findViewById(R.id.lorlario_wangban_jindu_yiquxiao);
                        rb_42.setTextColor(Color.parseColor("#000000"));

                        listAll.setVisibility(View.GONE);
                        listAccepting.setVisibility(View.GONE);
                        listDone.setVisibility(View.VISIBLE);
                        listCancelled.setVisibility(View.GONE);

                        if (dataDone == null || dataDone.size() <= 0) {
                            pageDone = 1;
                            loadList(1, pageDone);
                        }
                        break;
                    case R.id.lorlario_wangban_jindu_yiquxiao: //已取消
                        RadioButton rb_13 = (RadioButton) findViewById(R.id.lorlario_wangban_jindu_quanbu);
                        rb_13.setTextColor(Color.parseColor("#000000"));
                        RadioButton rb_23 = (RadioButton) findViewById(R.id.lorlario_wangban_jindu_shoulizhong);
                        rb_23.setTextColor(Color.parseColor("#000000"));
                        RadioButton rb_33 = (RadioButton) findViewById(R.id.lorlario_wangban_jindu_yibanjie);
                        rb_33.setTextColor(Color.parseColor("#000000"));
                        RadioButton rb_43 = (RadioButton) findViewById(R.id.lorlario_wangban_jindu_yiquxiao);
                        rb_43.setTextColor(Color.parseColor("#ffffff"));

                        listAll.setVisibility(View.GONE);
                        listAccepting.setVisibility(View.GONE);
                        listDone.setVisibility(View.GONE);
                        listCancelled.setVisibility(View.VISIBLE);

                        if (dataCancelled == null || dataCancelled.size() <= 0) {
                            pageCancelled = 1;
                            loadList(-1, pageCancelled);
                        }
                        break;
                }
            }
        });
        // Click positions are reduced by one before indexing the data, so list position 1 maps to
        // the first data row. A click on the row that is already expanded hides its two layouts
        // and clears selectedModel without sending a request. Any other row goes through
        // loadDetail and is expanded only when that response arrives.
        listAll.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An empty list leaves nothing to index, so the click is ignored.
                if (dataAll == null || dataAll.size() <= 0) {
                    return;
                }
                // The match uses rowno of the stored model, so it holds even if the list was
                // replaced by a reload and the row is now a different object.
                if (selectedModel != null && selectedModel.rowno.equals(dataAll.get(position - 1).rowno)) {
                    LinearLayout l = (LinearLayout) view.findViewById(R.id.wangban_explain_layout);
                    LinearLayout l2 = (LinearLayout) view.findViewById(R.id.wangban_explain_jindu_layout);
                    l.setVisibility(View.GONE);
                    l2.setVisibility(View.GONE);
                    selectedModel = null;
                    return;
                }
                loadDetail(parent, 99, dataAll.get(position - 1));
            }
        });
        // Same toggle as the all list, reading the cancelled data and passing code -1.
        listCancelled.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (dataCancelled == null || dataCancelled.size() <= 0) {
                    return;
                }
                if (selectedModel != null && selectedModel.rowno.equals(dataCancelled.get(position - 1).rowno)) {
                    LinearLayout l = (LinearLayout) view.findViewById(R.id.wangban_explain_layout);
                    LinearLayout l2 = (LinearLayout) view.findViewById(R.id.wangban_explain_jindu_layout);
                    l.setVisibility(View.GONE);
                    l2.setVisibility(View.GONE);
                    selectedModel = null;
                    return;
                }
                loadDetail(parent, -1, dataCancelled.get(position - 1));
            }
        });
        // Same toggle, reading the done data and passing code 1.
        listDone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (dataDone == null || dataDone.size() <= 0) {
                    return;
                }
                if (selectedModel != null && selectedModel.rowno.equals(dataDone.get(position - 1).rowno)) {
                    LinearLayout l = (LinearLayout) view.findViewById(R.id.wangban_explain_layout);
                    LinearLayout l2 = (LinearLayout) view.findViewById(R.id.wangban_explain_jindu_layout);
                    l.setVisibility(View.GONE);
                    l2.setVisibility(View.GONE);
                    selectedModel = null;
                    return;
                }
                loadDetail(parent, 1, dataDone.get(position - 1));
            }
        });
        // Same toggle, reading the accepting data and passing code 0.
        listAccepting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (dataAccepting == null || dataAccepting.size() <= 0) {
                    return;
                }
                if (selectedModel != null && selectedModel.rowno.equals(dataAccepting.get(position - 1).rowno)) {
                    LinearLayout l = (LinearLayout) view.findViewById(R.id.wangban_explain_layout);
                    LinearLayout l2 = (LinearLayout) view.findViewById(R.id.wangban_explain_jindu_layout);
                    l.setVisibility(View.GONE);
                    l2.setVisibility(View.GONE);
                    selectedModel = null;
                    return;
                }
                loadDetail(parent, 0, dataAccepting.get(position - 1));
            }
        });
        // A pull-down restarts at page 1, so its response replaces the list. A pull-up requests
        // the stored next page, but on an empty list it restarts at page 1 in the same way.
        listAll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {    //下拉刷新
                pageAll = 1;
                loadList(99, pageAll);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {    //上拉加载更多
                if (dataAll != null && dataAll.size() > 0) {
                    loadList(99, pageAll);
                } else {
                    pageAll = 1;
                    loadList(99, pageAll);
                }
            }
        });
        // Same refresh rules for the accepting tab, with status code 0 and its own page counter.
        listAccepting.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {    //下拉刷新
                pageAccepting = 1;
                loadList(0, pageAccepting);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {    //上拉加载更多
                if (dataAccepting != null && dataAccepting.size() > 0) {
                    loadList(0, pageAccepting);
                } else {
                    pageAccepting = 1;
                    loadList(0, pageAccepting);
                }
            }
        });
        // Same refresh rules for the done tab, with status code 1.
        listDone.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {    //下拉刷新
                pageDone = 1;
                loadList(1, pageDone);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {    //上拉加载更多
                if (dataDone != null && dataDone.size() > 0) {
                    loadList(1, pageDone);
                } else {
                    pageDone = 1;
                    loadList(1, pageDone);
                }
            }
        });
        // Same refresh rules for the cancelled tab, with status code -1.
        listCancelled.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {    //下拉刷新
                pageCancelled = 1;
                loadList(-1, pageCancelled);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {    //上拉加载更多
                if (dataCancelled != null && dataCancelled.size() > 0) {
                    loadList(-1, pageCancelled);
                } else {
                    pageCancelled = 1;
                    loadList(-1, pageCancelled);
                }
            }
        });
        // Only the all tab's first page is requested here. The other tabs load when they are first
        // selected.
        loadList(99, pageAll);
    }

    /**
     * 加载业务详细
     *
     * @param statusType 列表状态类型
     */
    private void loadDetail(final AdapterView view, final int statusType, final WangBanModel model) {
        // The loading indicator shown here is hidden at the start of onResponse.
        showLoading();
        handleResponse(new ResponseCallback() {
            @Override
            public JSONObject createRequest() {
                // The detail request identifies the item by its busy, pkvalue and starttime_str
                // fields. If building it throws, the request is null.
                try {
                    RequestParams mParam = new RequestParams();
                    //请求参数
                    mParam.put("task_id", "get_wangban_detail");
                    mParam.put("busy", model.busy);
                    mParam.put("pkvalue", model.pkvalue);
                    mParam.put("starttime", model.starttime_str);
                    mParam.put("op_type", 1169);
                    return mParam;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public String getTag() {
                return WangBanJinDuUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                hideLoading();
                // Only a result of 0 counts as success. The order then matters: selectedModel and
                // detailJson must be set before showExplain, because it reads both.
                if (jsonObject != null && jsonObject.optInt("result") == 0) {
                    selectedModel = model;
                    detailJson = jsonObject.optJSONObject("data");
                    showExplain(view, model);
                } else {
                    // On failure the server's msg is shown when present, otherwise a fixed
                    // fallback text.
                    showToast(jsonObject != null && !TextUtils.isEmpty(jsonObject.optString("msg")) ? jsonObject.optString("msg") : "获取抵押详情齿白");
                }
            }

            @Override
            public int getOpType() {
                return 1169;
            }
        });
    }

    /**
     * 展开选中项的进度信息，收起其余项
     *
     * @param lis   列表
     * @param model 选中的业务
     */
    private void showExplain(AdapterView lis, WangBanModel model) {
        // getChildCount and getChildAt cover only the row views the list currently holds, not
        // every data item. The row is therefore found by the rowno tag that bindItemView puts on
        // each title view, not by data position.
        for (int j = 0; j < lis.getChildCount(); j++) {
            View view = lis.getChildAt(j);
            LinearLayout l = (LinearLayout) view.findViewById(R.id.wangban_explain_layout);
            LinearLayout l2 = (LinearLayout) view.findViewById(R.id.wangban_explain_jindu_layout);
            TextView textView = (TextView) view.findViewById(R.id.wangban_yewu_biaoti);
            if (textView != null && textView.getTag().equals(model.rowno)) {
                l.setVisibility(View.VISIBLE);
                l2.setVisibility(View.VISIBLE);
                // Both layouts are emptied before refilling, so expanding the same row again does
                // not add a second copy of its details.
                l.removeAllViews();
                l2.removeAllViews();
                //业务标识
                if (!TextUtils.isEmpty(detailJson.optString("title"))) {
                    TongYongShowView v = new TongYongShowView(WangBanJinDuUI.this);
                    l.addView(v.show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.TOP, "业务标识：" + detailJson.optString("title"), null));
                }
                //详细说明
                if (!TextUtils.isEmpty(detailJson.optString("explain"))) {
                    TongYongShowView v = new TongYongShowView(WangBanJinDuUI.this);
                    l.addView(v.show(TongYongShowView.SHOW_TYPE.TEXT, TongYongShowView.POSITION_TYPE.BOTTOM, "业务进度：" + detailJson.optString("explain"), null));
                }
                // Each entry of flows becomes one step row, numbered from 1 in array order, and is
                // appended to the progress layout.
                if (detailJson.optJSONArray("flows") != null && detailJson.optJSONArray("flows").length() > 0) {
                    //循环进度
                    final JSONArray arr = detailJson.optJSONArray("flows");
                    for (int i = 0; i < arr.length(); i++) {
                        View itemLayout = inflater.inflate(R.layout.wangban_list_item_child_jindu, null);
                        RelativeLayout linLayout = (RelativeLayout) itemLayout.findViewById(R.id.wangban_jindu_jindu_beijin_layout);
                        TextView orderTv = (TextView) itemLayout.findViewById(R.id.wangban_jindu_jindu_buzhou_layout);
                        TextView textTv = (TextView) itemLayout.findViewById(R.id.wangban_jindu_jindu_wenzi_layout);
                        TextView lookTv = (TextView) itemLayout.findViewById(R.id.wangban_jindu_jindu_chakan_wuliu);
                        ImageView iv1 = (ImageView) itemLayout.findViewById(R.id.wangban_jindu_jindu_jiantou_1);
                        ImageView iv2 = (ImageView) itemLayout.findViewById(R.id.wangban_jindu_jindu_jiantou_2);
                        //判断当前流程是否有快递
                        if (detailJson.optJSONArray("emsflows") != null && detailJson.optJSONArray("emsflows").length() > 0) {
                            final JSONArray emsArr = detailJson.optJSONArray("emsflows");
                            for (int k = 0; k < emsArr.length(); k++) {
                                try {
                                    if (emsArr.optString(k).equals(arr.get(i).toString())) {
                                        lookTv.setVisibility(View.VISIBLE);
                                        // The index is copied to a final local so the click
                                        // listener can read it later.
                                        final int emsIndex = k;
                                        lookTv.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                WuLiuShowUI.start(WangBanJinDuUI.this, false, model.busy, model.pkvalue,
                                                        model.starttime_str, emsArr.optString(emsIndex));
                                            }
                                        });
                                        break;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // The step whose text equals flow_cur is drawn in blue and the rest in
                        // gray. Example: flows a, b, c with flow_cur b draw step 2 in blue and
                        // steps 1 and 3 in gray. If no step equals flow_cur, all of them are gray.
                        try {
                            if (arr.get(i).toString().equals(detailJson.optString("flow_cur"))) {
                                linLayout.setBackgroundColor(Color.parseColor("#33a3dc"));
                                orderTv.setBackgroundColor(Color.parseColor("#90d7ec"));
                                textTv.setTextColor(Color.parseColor("#33a3dc"));
                                orderTv.setTextColor(Color.parseColor("#33a3dc"));
                            } else {
                                linLayout.setBackgroundColor(Color.parseColor("#8a8c8e"));
                                orderTv.setBackgroundColor(Color.parseColor("#a1a3a6"));
                                textTv.setTextColor(Color.parseColor("#8a8c8e"));
                                orderTv.setTextColor(Color.parseColor("#8a8c8e"));
                            }
                            orderTv.setText("" + (i + 1));
                            textTv.setText(arr.get(i).toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The last step hides both arrow images so the chain ends without a
                        // pointer. With three steps, only step 3 loses them.
                        if (i == (arr.length() - 1)) {
                            iv1.setVisibility(View.GONE);
                            iv2.setVisibility(View.GONE);
                        }
                        l2.addView(itemLayout);
                    }
                }
            } else {
                // Every other child is collapsed, so at most one of the rows the list holds shows
                // details. The null checks cover children that lack the two layouts.
                if (l2 != null) {
                    l2.setVisibility(View.GONE);
                }
                if (l != null) {
                    l.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 加载业务列表
     */
    private void loadList(final int statustype, final int page) {
        // The loading indicator shown here is hidden at the start of onResponse.
        showLoading();
        handleResponse(new ResponseCallback() {
            @Override
            public JSONObject createRequest() {
                // The request sends the page number as start, a fixed page size of 10 and the
                // tab's status code.
                try {
                    RequestParams mParam = new RequestParams();
                    //请求参数
                    mParam.put("task_id", "get_shenp_list");
                    mParam.put("start", page);
                    mParam.put("pageSize", 10);
                    mParam.put("statustype", statustype);
                    mParam.put("op_type", 1168);
                    return mParam;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public String getTag() {
                return WangBanJinDuUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                hideLoading();
                // All four lists end their refresh state, not only the one this status belongs to,
                // so whichever list was pulled stops its indicator.
                listAll.onRefreshComplete();
                listAccepting.onRefreshComplete();
                listDone.onRefreshComplete();
                listCancelled.onRefreshComplete();
                if (jsonObject != null && jsonObject.optInt("result") == 0) {
                    // A first page rebuilds the rows, so any expanded selection is dropped.
                    if (page == 1) {
                        selectedModel = null;
                    }
                    //获取得到的数据集合
                    List<WangBanModel> list = WangBanModel.jsonToModel(jsonObject);
                    // Every branch follows the same pattern. Page 1 replaces the tab's list, and a
                    // null or empty result becomes an empty list so the empty view shows. A later
                    // page appends its rows, and then the counter advances. A later page with no
                    // rows only shows a toast and returns, leaving the counter and adapter
                    // unchanged, so the next pull-up asks for that same page again.
                    if (statustype == 0) {//受理中
                        if (page <= 1) {
                            if (list == null || list.size() <= 0) {
                                list = new ArrayList<>();
                            }
                            dataAccepting = list;
                        } else {
                            if (list == null || list.size() <= 0) {
                                showToast("没有更多了");
                                return;
                            }
                            dataAccepting.addAll(list);
                        }
                        pageAccepting++;
                    } else if (statustype == 1) {
                        if (page <= 1) {
                            if (list == null || list.size() <= 0) {
                                list = new ArrayList<>();
                            }
                            dataDone = list;
                        } else {
                            if (list == null || list.size() <= 0) {
                                showToast("没有更多了");
                                return;
                            }
                            dataDone.addAll(list);
                        }
                        pageDone++;
                    } else if (statustype == -1) {
                        if (page <= 1) {
                            if (list == null || list.size() <= 0) {
                                list = new ArrayList<>();
                            }
                            dataCancelled = list;
                        } else {
                            if (list == null || list.size() <= 0) {
                                showToast("没有更多了");
                                return;
                            }
                            dataCancelled.addAll(list);
                        }
                        pageCancelled++;
                    } else {
                        // Any status other than 0, 1 and -1 lands here in the all tab; callers
                        // pass 99.
                        if (page <= 1) {
                            if (list == null || list.size() <= 0) {
                                list = new ArrayList<>();
                            }
                            dataAll = list;
                        } else {
                            if (list == null || list.size() <= 0) {
                                showToast("没有更多了");
                                return;
                            }
                            dataAll.addAll(list);
                        }
                        pageAll++;
                    }
                    // This point is reached only after a successful response that was not an empty
                    // later page.
                    refreshAdapter(statustype);
                } else {
                    // On failure the server's msg is shown when present, otherwise a fixed
                    // fallback text.
                    showToast(jsonObject != null && !TextUtils.isEmpty(jsonObject.optString("msg")) ? jsonObject.optString("msg") : "获取列表失败");
                }
            }

            @Override
            public int getOpType() {
                return 1168;
            }
        });
    }

    /**
     * 刷新适配器
     */
    private void refreshAdapter(int statustype) {
        // The status code picks the tab's data list and adapter with the same mapping loadList
        // uses.
        List<WangBanModel> list_data;
        if (statustype == 0) {
            list_data = dataAccepting;
        } else if (statustype == 1) {
            list_data = dataDone;
        } else if (statustype == -1) {
            list_data = dataCancelled;
        } else {
            list_data = dataAll;
        }
        BaseListAdapter<WangBanModel> myAdapter;
        if (statustype == 0) {
            myAdapter = adapterAccepting;
        } else if (statustype == 1) {
            myAdapter = adapterDone;
        } else if (statustype == -1) {
            myAdapter = adapterCancelled;
        } else {
            myAdapter = adapterAll;
        }
        final List<WangBanModel> data = list_data;
        // With a null list there is nothing to bind, and the adapter is left as it is.
        if (data == null) {
            return;
        }
        // A tab's first load creates its adapter and attaches it to that tab's list. Later loads
        // hand the current list to the existing adapter with setItems, because a page-1 load
        // replaces the list object the adapter was built with.
        if (myAdapter == null) {
            myAdapter = new BaseListAdapter<WangBanModel>(this, data) {
                @Override
                public View bindItemView(final int position, View convertView, final WangBanModel model) {
                    ViewHolder holder;
                    // A new view, or one without a holder tag, is inflated and gets a fresh
                    // holder. A recycled view reuses its holder, and only the contents below are
                    // rebound.
                    if (convertView == null || convertView.getTag() == null) {
                        holder = new ViewHolder();
                        convertView = inflater.inflate(R.layout.wangban_list_item_child, null);
                        //业务标题
                        holder.titleText = (TextView) convertView.findViewById(R.id.wangban_yewu_biaoti);
                        //评价按钮
                        holder.reviewButton = (TextView) convertView.findViewById(R.id.wangban_list_pingjia);
                        //业务信息
                        holder.pkNameText = (TextView) convertView.findViewById(R.id.textView3);
                        //申请时间
                        holder.timeText = (TextView) convertView.findViewById(R.id.textView5);
                        //当前状态
                        holder.statusText = (TextView) convertView.findViewById(R.id.textView6);
                        //业务说明
                        holder.explainLayout = (LinearLayout) convertView.findViewById(R.id.wangban_explain_layout);
                        //业务进度
                        holder.explainProgressLayout = (LinearLayout) convertView.findViewById(R.id.wangban_explain_jindu_layout);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }

                    holder.titleText.setText("" + model.title);
                    holder.pkNameText.setText(model.pkname + "：" + model.pkvalue);
                    holder.timeText.setText("申请时间：" + model.starttime_str);
                    holder.statusText.setText("当前状态：" + model.status_str);
                    // Expansion is recomputed on every bind from selectedModel, so a recycled row
                    // does not keep another item's expanded layouts visible. The contents of those
                    // layouts are filled only by showExplain.
                    if (selectedModel != null && selectedModel.rowno.equals(model.rowno)) {
                        holder.explainLayout.setVisibility(View.VISIBLE);
                        holder.explainProgressLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.explainLayout.setVisibility(View.GONE);
                        holder.explainProgressLayout.setVisibility(View.GONE);
                    }
                    // The review button is shown only for items whose status is 100 or more.
                    holder.reviewButton.setVisibility(model.status < 100 ? View.GONE : View.VISIBLE);
                    holder.reviewButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // An sfpl of 1 marks an item as already reviewed, so a click loads and
                            // shows that review. Any other value opens a dialog for writing a new
                            // one.
                            if (model.sfpl == 1) {  //如果已经评价过，则进去读取详情
                                openReview(model);
                            } else {
                                WangBanPinJiaView grView = new WangBanPinJiaView(WangBanJinDuUI.this, new YuYueChuFaView_1.OnSubmitListener() {
                                    @Override
                                    public void onSubmit(String... s) {
                                        // The view reports cancel as its first value. Any other
                                        // array is the submitted review and goes to submitReview
                                        // unchanged.
                                        if (s[0].equals("cancel")) {
                                            dialog.dismiss();
                                            return;
                                        }
                                        dialog.dismiss();
                                        submitReview(model, s);
                                    }
                                });
                                // The dialog is kept in the field so the listener above can
                                // dismiss it.
                                dialog = new PrivacyDialog(WangBanJinDuUI.this, grView);
                                dialog.show();
                            }
                        }
                    });
                    // showExplain matches this tag against rowno to find the row to expand.
                    holder.titleText.setTag(model.rowno);
                    return convertView;
                }
            };
            if (statustype == 0) {
                listAccepting.setAdapter(myAdapter);
                adapterAccepting = myAdapter;
            } else if (statustype == 1) {
                listDone.setAdapter(myAdapter);
                adapterDone = myAdapter;
            } else if (statustype == -1) {
                listCancelled.setAdapter(myAdapter);
                adapterCancelled = myAdapter;
            } else {
                listAll.setAdapter(myAdapter);
                adapterAll = myAdapter;
            }
        } else {
            if (statustype == 0) {
                // The adapter gets the tab's current list, which may be a new object after a
                // page-1 reload, before it is told to redraw.
                adapterAccepting.setItems(dataAccepting);
                adapterAccepting.notifyDataSetChanged();
            } else if (statustype == 1) {
                adapterDone.setItems(dataDone);
                adapterDone.notifyDataSetChanged();
            } else if (statustype == -1) {
                adapterCancelled.setItems(dataCancelled);
                adapterCancelled.notifyDataSetChanged();
            } else {
                adapterAll.setItems(dataAll);
                adapterAll.notifyDataSetChanged();
            }
        }
    }

    /**
     * 查看评价
     */
    private void openReview(final WangBanModel model) {
        // The loading indicator shown here is hidden at the start of onResponse.
        showLoading();
        handleResponse(new ResponseCallback() {
            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams mParam = new RequestParams();
                    //请求参数
                    mParam.put("task_id", "get_wangban_detail");
                    mParam.put("busy", model.busy);
                    mParam.put("pkvalue", model.pkvalue);
                    mParam.put("starttime", model.starttime_str);
                    mParam.put("op_type", 1171);
                    return mParam;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public String getTag() {
                return WangBanJinDuUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                hideLoading();
                if (jsonObject != null && jsonObject.optInt("result") == 0) {
                    // This view is only for reading, so its submit listener just dismisses the
                    // dialog.
                    WangBanPinJiaView grView = new WangBanPinJiaView(WangBanJinDuUI.this, new YuYueChuFaView_1.OnSubmitListener() {
                        @Override
                        public void onSubmit(String... s) {
                            dialog.dismiss();
                        }
                    });
                    // The dialog shows the evaluation built from the first entry of the response's
                    // data array.
                    dialog = new PrivacyDialog(WangBanJinDuUI.this, grView.showEvaluation(jsonObject.optJSONArray("data").optJSONObject(0)));
                    dialog.show();
                }
                // This toast runs on success and failure alike. It shows the server's msg when
                // present, otherwise the fallback text.
                showToast(jsonObject != null && !TextUtils.isEmpty(jsonObject.optString("msg")) ? jsonObject.optString("msg") : "评价失败，请稍后重试");
            }

            @Override
            public int getOpType() {
                return 1171;
            }
        });
    }

    /**
     * 提交评价
     */
    private void submitReview(final WangBanModel model, final String... s) {
        // The loading indicator shown here is hidden at the start of onResponse.
        showLoading();
        handleResponse(new ResponseCallback() {
            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams mParam = new RequestParams();
                    //请求参数
                    mParam.put("task_id", "get_wangban_detail");
                    // s[0] is sent as pf. The remaining non-empty strings are joined into pj, each
                    // followed by a bar. Example: s = {"5", "x", "", "y"} gives pf 5 and pj
                    // "x|y|"; with only s[0], pj stays empty.
                    mParam.put("pf", s[0]);
                    String pj = "";
                    for (int i = 1; i < s.length; i++) {
                        if (!TextUtils.isEmpty(s[i])) {
                            pj += s[i] + "|";
                        }
                    }
                    mParam.put("busy", model.busy);
                    mParam.put("pkvalue", model.pkvalue);
                    mParam.put("starttime", model.starttime_str);
                    mParam.put("pj", pj);
                    mParam.put("op_type", 1170);
                    return mParam;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public String getTag() {
                return WangBanJinDuUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                hideLoading();
                // The message toast comes before the result check, so both failure and success are
                // reported.
                showToast(jsonObject != null && !TextUtils.isEmpty(jsonObject.optString("msg")) ? jsonObject.optString("msg") : "评价失败，请稍后重试");
                if (jsonObject == null || jsonObject.optInt("result") != 0) {
                    return;
                }
                // The same rowno can appear in more than one tab's list, so each list is searched
                // and every match is marked reviewed. On its next bind, the row's button then
                // opens the existing review instead of the writing dialog.
                for (WangBanModel mm : dataCancelled) {
                    if (mm.rowno.equals(model.rowno)) {
                        mm.sfpl = 1;
                    }
                }
                for (WangBanModel mm : dataDone) {
                    if (mm.rowno.equals(model.rowno)) {
                        mm.sfpl = 1;
                    }
                }
                for (WangBanModel mm : dataAll) {
                    if (mm.rowno.equals(model.rowno)) {
                        mm.sfpl = 1;
                    }
                }
                for (WangBanModel mm : dataAccepting) {
                    if (mm.rowno.equals(model.rowno)) {
                        mm.sfpl = 1;
                    }
                }
                //未打开过的列表还没有适配器
                if (adapterAll != null) {
                    adapterAll.notifyDataSetChanged();
                }
                if (adapterAccepting != null) {
                    adapterAccepting.notifyDataSetChanged();
                }
                if (adapterDone != null) {
                    adapterDone.notifyDataSetChanged();
                }
                if (adapterCancelled != null) {
                    adapterCancelled.notifyDataSetChanged();
                }
            }

            @Override
            public int getOpType() {
                return 1170;
            }
        });
    }

    /**
     * Holds the views of one row, so rebinding a recycled row skips the findViewById lookups.
     * bindItemView stores it as the row view's tag and tells new views from recycled ones by
     * whether that tag is present.
     */
    public class ViewHolder {
        /**
         * 进度说明
         */
        public LinearLayout explainLayout, explainProgressLayout;
        /**
         * 业务标题
         */
        public TextView titleText;
        /**
         * 评价按钮
         */
        public TextView reviewButton;
        /**
         * 业务信息
         */
        public TextView pkNameText;
        /**
         * 申请时间
         */
        public TextView timeText;
        /**
         * 当前状态
         */
        public TextView statusText;
    }
}
