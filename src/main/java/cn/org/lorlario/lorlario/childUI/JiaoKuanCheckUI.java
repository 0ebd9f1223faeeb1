/*
 * Shows a paged, pull-to-refresh history of fine payments and lets the user open a payment's
 * electronic receipt. Callers open it through start, which packs the query keys into the Intent;
 * onCreate unpacks them into fields, and every loadRecords request then reuses those fields.
 * JiaoKuanPreUI passes mode 0 with a plate number and type, 1 with a licence number, and 2 with a
 * decision number. Each response either replaces or extends the records list, and showRecords
 * passes that list to a single adapter that it creates once and reuses.
 */
package cn.org.lorlario.lorlario.childUI;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.org.lorlario.lorlario.BaseActivity;
import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.WebViewActivity;
import cn.org.lorlario.lorlario.adapter.BaseListAdapter;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.model.JiaoKuanMoedel;
import cn.org.lorlario.lorlario.refreshView.PullToRefreshBase;
import cn.org.lorlario.lorlario.refreshView.PullToRefreshListView;
import cn.org.lorlario.lorlario.view.EmptyView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class JiaoKuanCheckUI extends BaseActivity {

    private PullToRefreshListView listView;

    private List<JiaoKuanMoedel> records = new ArrayList<JiaoKuanMoedel>();

    private String jdsh;

    private String hphm;

    private BaseListAdapter<JiaoKuanMoedel> adapter;

    private String hpzl;

    private int mode;

    private String jszh;

    /**
     * Builds the Intent with the five underscore-prefixed keys that onCreate reads back, so a key
     * renamed here must also be renamed there; callers pass empty strings for keys their query
     * mode does not use.
     */
    public static void start(Activity context, String hphm, String hpzl, int mode, String jszh,
                             String jdsh) {
        Intent intent = new Intent(context, JiaoKuanCheckUI.class);
        intent.putExtra("_hphm", hphm);
        intent.putExtra("_hpzl", hpzl);
        intent.putExtra("_mode", mode);
        intent.putExtra("_jszh", jszh);
        intent.putExtra("_jdsh", jdsh);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lorlario_jiaokuan_history_ui);
        // Any extra left out of the Intent comes back null here, and createRequest later turns it
        // into an empty string; mode falls back to 0 when absent.
        hphm = getIntent().getStringExtra("_hphm");
        hpzl = getIntent().getStringExtra("_hpzl");
        jszh = getIntent().getStringExtra("_jszh");
        jdsh = getIntent().getStringExtra("_jdsh");
        mode = getIntent().getIntExtra("_mode", 0);
        bindHeadViews();
        headTitleView.setText("交款历史记录");
        leftTopButton.setVisibility(View.VISIBLE);
        leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
        leftTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.yijiaokuan_lishi_tishi).setVisibility(View.VISIBLE);

        listView = (PullToRefreshListView) findViewById(R.id.jiaokuan_lishi_listview);
        listView.setEmptyView(new EmptyView(this).setIconAndText(R.drawable.ic_launcher,
                "当前没有交款历史记录，请下拉刷新再试"));
        // Pulling down always asks for the first page again, while pulling up continues from the
        // oldest loaded record, so both gestures go through loadRecords and differ only in the
        // cursor they pass.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                loadRecords("");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // load the next page starting from the last record's violation time
                if (records != null && records.size() > 0) {
                    loadRecords(records.get(records.size() - 1).wfsj);
                } else {
                    // With nothing loaded yet there is no cursor, so pulling up acts like a fresh
                    // first-page load.
                    loadRecords("");
                }
            }
        });
        loadRecords("");
    }

    /**
     * Sends one history query and merges its result into records; wfsj is the paging cursor, with
     * an empty string meaning start over and any other value meaning append the rows that come
     * after that time.
     */
    private void loadRecords(final String wfsj) {
        showLoading();
        handleResponse(new ResponseCallback() {

            @Override
            public String getTag() {
                return "che_zheng_manger";
            }

            @Override
            public JSONObject createRequest() {
                // Every query field is sent, even those that do not apply to the current mode;
                // null or empty fields go out as empty strings, so the server always receives the
                // same set of keys.
                try {
                    RequestParams params = new RequestParams();
                    // Keep in step with getOpType, which returns the same 4007.
                    params.put("op_type", 4007);
                    params.put("mode", mode);
                    params.put("jszh", TextUtils.isEmpty(jszh) ? "" : jszh);
                    params.put("jdsbh", TextUtils.isEmpty(jdsh) ? "" : jdsh);
                    params.put("hphm", TextUtils.isEmpty(hphm) ? "" : hphm);
                    params.put("hpzl", !TextUtils.isEmpty(hpzl) ? hpzl : "");
                    // The cursor is sent unchanged, so the first load and pull-down send an empty
                    // wfsj.
                    params.put("wfsj", wfsj);
                    params.put("taskid", "get_jiaokuai_lishi");
                    return params;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached only when building the parameters throws; the callback then has no
                // request body to send.
                return null;
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                // The loading indicator and refresh spinner are stopped before any result check,
                // so they also stop when the request fails or returns an error.
                hideLoading();
                listView.onRefreshComplete();
                // The server's message is shown whenever it is non-empty, so it can also appear on
                // a successful response.
                String message = getResultMessage(jsonObject, "获取历史记录失败");
                if (!TextUtils.isEmpty(message)) {
                    showToast(message);
                }
                // A missing response or a non-zero result leaves records and the list exactly as
                // they were.
                if (jsonObject == null || jsonObject.optInt("result") != 0) {
                    return;
                }
                List<JiaoKuanMoedel> moedels = JiaoKuanMoedel.jsonModel(jsonObject);
                // An empty cursor means the user asked for a fresh load, so the new page replaces
                // the old records; otherwise the page is added after the rows already shown.
                if (TextUtils.isEmpty(wfsj)) {
                    records = moedels;
                } else {
                    records.addAll(moedels);
                }
                showRecords();
            }

            @Override
            public int getOpType() {
                return 4007;
            }
        });
    }

    private void showRecords() {
        // The adapter is built only once; afterwards setItems is required because the replace
        // branch in onResponse points records at a new list object that the adapter would not
        // otherwise see.
        if (adapter == null) {
            adapter = new BaseListAdapter<JiaoKuanMoedel>(this, records) {

                @Override
                public View bindItemView(int position, View convertView, final JiaoKuanMoedel item) {
                    JiaoKuanCheckHolder holder;
                    // Rows are recycled: a new view and holder are created only when there is no
                    // reusable view or it carries no holder tag; otherwise the cached holder
                    // avoids repeated findViewById calls.
                    if (convertView == null || convertView.getTag() == null) {
                        holder = new JiaoKuanCheckHolder();
                        convertView = inflater.inflate(R.layout.jiaokuan_lishi_item_child, null);
                        holder.plateNumberView = (TextView) convertView.findViewById(R.id.jiaokuan_lishi_hphm);
                        holder.plateTypeView = (TextView) convertView.findViewById(R.id.jiaokuan_lishi_hpzl);
                        holder.violationTimeView = (TextView) convertView.findViewById(R.id.jiaokuan_lishi_wfsj);
                        holder.violationActView = (TextView) convertView.findViewById(R.id.jiaokuan_lishi_wfxw);
                        holder.violationPlaceView = (TextView) convertView.findViewById(R.id.jiaokuan_lishi_wfdz);
                        holder.decisionNoView = (TextView) convertView.findViewById(R.id.jiaokuan_lishi_jdsbh);
                        holder.receiptOrgView = (TextView) convertView.findViewById(R.id.jiaokuan_lishi_skjg);
                        holder.tradeOrderView = (TextView) convertView.findViewById(R.id.jiaokuan_lishi_jyddh);
                        holder.handleTimeView = (TextView) convertView.findViewById(R.id.jiaokuan_lishi_clsj);
                        holder.payDateView = (TextView) convertView.findViewById(R.id.jiaokuan_lishi_jkrq);
                        holder.fineView = (TextView) convertView.findViewById(R.id.jiaokuan_lishi_fkje);
                        holder.lateFeeView = (TextView) convertView.findViewById(R.id.jiaokuan_lishi_znj);
                        holder.receiptButton = (Button) convertView.findViewById(R.id.chakan_dianzi_piaoju);
                        convertView.setTag(holder);
                    } else {
                        holder = (JiaoKuanCheckHolder) convertView.getTag();
                    }
                    holder.plateNumberView.setText("号牌号码：" + item.hphm);
                    holder.plateTypeView.setText("号牌种类：" + findVehicleType(item.hpzl));
                    holder.violationTimeView.setText("违法时间：" + item.wfsj);
                    holder.violationActView.setText("违法行为：" + item.wfxw);
                    holder.violationPlaceView.setText("违法地址：" + item.wfdz);
                    holder.decisionNoView.setText("决定书编号：" + item.jdsbh);
                    holder.receiptOrgView.setText("收款机构：" + item.skjg);
                    holder.tradeOrderView.setText("交易订单号：" + item.jyddh);
                    holder.handleTimeView.setText("处理时间：" + item.clsj);
                    holder.payDateView.setText("交款日期：" + item.jkrq);
                    holder.fineView.setText("罚款金额：" + item.fkje);
                    holder.lateFeeView.setText("滞纳金：" + item.znj);
                    // The receipt button shows only when the record has a receipt URL, and because
                    // views are recycled, visibility must be set on every bind.
                    holder.receiptButton.setVisibility(TextUtils.isEmpty(item.pzurl) ? View.GONE : View.VISIBLE);
                    holder.receiptButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The URL is checked again when tapped, and the toast covers the case
                            // where the button is visible but the URL is empty.
                            if (TextUtils.isEmpty(item.pzurl)) {
                                showToast("票据地址为空，无法查看");
                            } else {
                                WebViewActivity.startForResultWithType(JiaoKuanCheckUI.this, item.pzurl, true, 0, 3, item.jdsbh);
                            }
                        }
                    });
                    return convertView;
                }
            };

            listView.setAdapter(adapter);
        } else {
            adapter.setItems(records);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initDataHook() {
    }

    /**
     * Caches the thirteen child views of one history row, and is stored as the row view's tag so
     * that recycled rows can be refilled without another lookup.
     */
    private class JiaoKuanCheckHolder {
        public TextView plateNumberView;
        public TextView plateTypeView;
        public TextView violationTimeView;
        public TextView violationActView;
        public TextView violationPlaceView;
        public TextView decisionNoView;
        public TextView receiptOrgView;
        public TextView tradeOrderView;
        public TextView handleTimeView;
        public TextView payDateView;
        public TextView fineView;
        public TextView lateFeeView;
        public Button receiptButton;
    }

}
