/*
 * Lists a user's online petition submissions found by phone number, paging ten at a time from the
 * server, with pull-down to reload and pull-up to append. loadData checks the phone field and
 * sends op type 1178 with the page counter. Its response handler either replaces or extends items,
 * advances page and calls refreshList, which builds the adapter once and afterwards only swaps its
 * list. Tapping a row opens XinFangDetailUI with that record, the identity number from the launch
 * intent and the typed phone. The live instance is published in the static current field between
 * onCreate and onDestroy, so a detail screen can push score changes back through updateScores.
 */
package cn.org.lorlario.lorlario.childUI;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.org.lorlario.lorlario.BaseActivity;
import cn.org.lorlario.lorlario.GongZhiDetailUI;
import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.adapter.BaseListAdapter;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.AppConfig;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.manager.UserManager;
import cn.org.lorlario.lorlario.model.GongZhiModel;
import cn.org.lorlario.lorlario.refreshView.PullToRefreshBase;
import cn.org.lorlario.lorlario.refreshView.PullToRefreshListView;
import cn.org.lorlario.lorlario.view.EmptyView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChaXunXinFangUI extends BaseActivity implements GongZhiDetailUI.CommentCallback {

    /**
     * Holds the running instance so other screens can call updateScores on it; it is assigned at
     * the end of onCreate and cleared in onDestroy, so callers must expect null once the page has
     * closed.
     */
    public static GongZhiDetailUI.CommentCallback current;

    @Override
    public void updateScores(String id, String pf, String pl) {
        if (items == null || items.size() <= 0) {
            return;
        }

        for (GongZhiModel model : items) {
            if (model.id.equals(id)) {
                model.pf = pf;
                model.pl = pl;
                break;
            }
        }
    }

    private PullToRefreshListView listView;
    private BaseListAdapter<GongZhiModel> adapter;

    /**
     * Next page to request, starting at 1; each successful response increments it, so after a load
     * it already points at the following page.
     */
    private int page = 1;
    /**
     * Current result list; a first-page response replaces this reference, so refreshList has to
     * hand the new list to the adapter.
     */
    private List<GongZhiModel> items = new ArrayList<GongZhiModel>();

    private String identityCode;// 身份证明号码
    private EditText phoneEditText;// 手机号码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lorlario_chaxun_xinfang_ui);
        // Identity number passed by the launching screen; it is not checked here and goes as-is
        // into every request and to the detail page.
        identityCode = getIntent().getStringExtra("sf_zm_hm");

        bindHeadViews();

        // 设置标题
        headTitleView.setText("查询在线信访");
        leftTopButton.setVisibility(View.VISIBLE);
        leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
        leftTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        listView = (PullToRefreshListView) findViewById(R.id.chaxun_gongzhi_container);
        phoneEditText = (EditText) findViewById(R.id.chaxun_gongzhi_xingming);

        listView.setEmptyView(new EmptyView(ChaXunXinFangUI.this).setIconAndText(
                R.drawable.ic_launcher, "当前没有结果，请先提交再查询"));
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts from page 1 so the response replaces items instead of
                // appending to them.
                page = 1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With nothing loaded yet, pull-up acts like a fresh query from page 1; otherwise
                // it requests the page already advanced by the last success.
                if (items == null || items.size() <= 0) {
                    page = 1;
                    loadData();
                } else {
                    loadData();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The clicked position is reduced by one before indexing items, so list position 1
                // maps to items.get(0); the phone is checked again because the field can be
                // cleared after results are shown.
                if (items != null && items.size() > 0) {
                    if (TextUtils.isEmpty(phoneEditText.getText()) ) {
                        showToast("手机号码不能为空");
                    	return;
                    }
                    XinFangDetailUI.start(ChaXunXinFangUI.this, items.get(arg2 - 1), identityCode,
                            phoneEditText.getText().toString());
                }
            }
        });

        // A signed-in user gets the stored phone prefilled and an immediate query; otherwise the
        // list stays empty until a number is typed and a load is triggered.
        if (!UserManager.getInstance().isLoggedOut()) {
        	phoneEditText.setText(UserManager.getInstance().getUser().sjhm);
            loadData();
        }

        current = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        current = null;
    }

    /**
     * Starts a new query from the first page with whatever phone number is currently typed.
     */
    public void checkResult(View v) {
        page = 1;
        loadData();
    }

    private void loadData() {
        // Each rejection also ends the refresh gesture, since a pull may have started this call
        // and would otherwise stay in its refreshing state.
        if (TextUtils.isEmpty(phoneEditText.getText())) {
            showToast("请输入您登记的手机号码进行查询");
            listView.onRefreshComplete();
            return;
        }
        // Only the length is checked: fewer than 11 characters, such as 1380013, is rejected,
        // while longer input or non-digits pass on to the server.
        if(phoneEditText.getText().toString().length() < 11){
            showToast("请输入11位的正确的手机号码");
            listView.onRefreshComplete();
            return;
        }
        showLoading();
        handleResponse(new ResponseCallback() {

            @Override
            public int getOpType() {
                return 1178;
            }

            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams params = new RequestParams();
                    params.put("task_id", "get_weifa_tiaoshu");
                    params.put("page", page);
                    params.put("rows", 10);
                    params.put("sfzmhm", identityCode);// 身份证明号码
                    params.put("sjhm", phoneEditText.getText().toString());
                    params.put("facekey", AppConfig.getInstance().getFaceKey());
                    params.put("op_type", 1178);

                    return params;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public String getTag() {
                return ChaXunXinFangUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject response) {
                listView.onRefreshComplete();
                hideLoading();
                if (response != null) {
                    if (response.optInt("result") == 0) {
                        // A null parse is treated as an empty page, so the list still redraws and
                        // page still advances.
                        List<GongZhiModel> tempItems = GongZhiModel.jsonToModel(response,
                                false);

                        if (tempItems == null) {
                            tempItems = new ArrayList<GongZhiModel>();
                        }

                        // Example: the first load with page 1 sets items to the returned records
                        // and page to 2; a pull-up then sends page 2, appends its records and
                        // leaves page at 3.
                        if (page <= 1) {
                            items = tempItems;
                        } else {
                            items.addAll(tempItems);
                        }
                        page++;
                        refreshList();
                        showToast(getMessageOrDefault("查询成功"));
                    } else {
                        // A non-zero result code shows the server's msg and leaves items and page
                        // unchanged, so the same page is requested next time.
                        showToast(response.optString("msg"));
                    }
                } else {
                    showToast(getMessageOrDefault("查询失败"));
                }
            }
        });
    }

    /*
     * 刷新列表的操作
     */
    private void refreshList() {
        if (items == null) {
            return;
        }

        // Builds the adapter on the first call and binds it to the list view; later calls give it
        // the current items reference, which matters after a first-page response has swapped the
        // list.
        if (adapter == null) {
            adapter = new BaseListAdapter<GongZhiModel>(this, items) {

                @Override
                public View bindItemView(int position, View convertView, GongZhiModel item) {
                    ViewHolder holder = null;
                    // Views without a ViewHolder tag are inflated fresh, while recycled ones reuse
                    // their cached lookups.
                    if (convertView == null || convertView.getTag() == null) {
                        convertView = inflater.inflate(R.layout.chaxun_weifa_list_item, null);
                        holder = new ViewHolder();
                        holder.typeText = (TextView) convertView.findViewById(R.id.weifa_diqu);
                        holder.descriptionText = (TextView) convertView.findViewById(R.id.weifa_didian);
                        holder.submitTimeText = (TextView) convertView.findViewById(R.id.weifa_event);
                        holder.departmentText = (TextView) convertView.findViewById(R.id.weifa_haopai);
                        holder.statusText = (TextView) convertView.findViewById(R.id.weifa_dangqian_zhuangtai);
                        holder.handleTimeText = (TextView) convertView.findViewById(R.id.weifa_zhonglei);
                        holder.handlerText = (TextView) convertView.findViewById(R.id.weifa_shijian);
                        holder.opinionText = (TextView) convertView.findViewById(R.id.weifa_yijian);

                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }

                    holder.typeText.setText("信访问题类型："+item.type_ms);
                    holder.descriptionText.setText("信访问题描述："+item.detail);
                    holder.submitTimeText.setText("提交时间：" + item.insert_time);
                    holder.departmentText.setText("管理部门：" + item.glbm);
                    holder.statusText.setText("当前状态：" + item.status);

                    // The three handling rows are hidden first because a recycled row may still
                    // show them from an earlier record; they reappear only when item.clsj is
                    // non-empty.
                    holder.handleTimeText.setVisibility(View.GONE);
                    holder.handlerText.setVisibility(View.GONE);
                    holder.opinionText.setVisibility(View.GONE);

                    if (!TextUtils.isEmpty(item.clsj)) {
                        holder.handleTimeText.setVisibility(View.VISIBLE);
                        holder.handlerText.setVisibility(View.VISIBLE);
                        holder.opinionText.setVisibility(View.VISIBLE);
                        holder.handleTimeText.setText("处理时间：" + item.clsj);
                        holder.handlerText.setText("处理人：" + item.handler);
                        holder.opinionText.setText("处理意见：" + item.clyj);
                    } 
                    return convertView;
                }
            };
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Caches the eight text views of one list row so findViewById runs only when a row is
     * inflated.
     */
    public class ViewHolder {
        public TextView typeText;//信访问题类型
        public TextView descriptionText;//信访问题描述
        public TextView submitTimeText;//提交时间
        public TextView departmentText;//管理部门
        public TextView statusText;//当前状态
        public TextView handleTimeText;//处理时间
        public TextView handlerText;//处理人
        public TextView opinionText;//处理意见

    }

    @Override
    public void initDataHook() {
    }
}
