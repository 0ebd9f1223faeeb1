/*
 * Lists the user's vehicle mortgage-release applications, ten rows per page, with pull-down to
 * reload and pull-up to load more. The page field is the only paging state: loadRecords sends it,
 * and onResponse moves it forward after a successful page. onResponse replaces or extends records,
 * and showRecords passes them to one adapter that it reuses. Tapping a row opens JieDiYaDetailUI
 * with that row's model.
 */
package cn.org.lorlario.lorlario.childUI;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.org.lorlario.lorlario.BaseActivity;
import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.adapter.BaseListAdapter;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.model.DiYaModel;
import cn.org.lorlario.lorlario.refreshView.PullToRefreshBase;
import cn.org.lorlario.lorlario.refreshView.PullToRefreshListView;
import cn.org.lorlario.lorlario.view.EmptyView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class JieDiYaUI extends BaseActivity {

    private PullToRefreshListView listView;

    private List<DiYaModel> records = new ArrayList<DiYaModel>();

    private BaseListAdapter<DiYaModel> adapter;

    /**
     * The next page to request, starting at 1; it goes up only after a successful response that
     * has rows or is the first page, so a failed request retries the same page.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diya_list_ui);
        bindHeadViews();
        headTitleView.setText("车辆解抵押");
        leftTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (PullToRefreshListView) findViewById(R.id.diya_list_ui_listview);
        listView.setEmptyView(new EmptyView(this).setIconAndText(R.drawable.ic_launcher,
                "当前没有解抵押事项"));
        // Pull-down resets page to 1 before loading; pull-up keeps the current page unless nothing
        // is loaded, in which case it also starts from 1.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                page = 1;
                loadRecords();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                if (records != null && records.size() > 0) {
                    loadRecords();
                } else {
                    page = 1;
                    loadRecords();
                }
            }
        });
        // One is subtracted from the list position before indexing records, so the row at position
        // 1 opens records.get(0).
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (records == null || records.size() <= 0) {
                    return;
                }
                JieDiYaDetailUI.startByModel(JieDiYaUI.this, records.get(position - 1));
            }
        });
        loadRecords();
    }

    /**
     * Requests the page held in page and hands the result to onResponse; it takes no arguments
     * because all paging state is in the field.
     */
    private void loadRecords() {
        showLoading();
        handleResponse(new ResponseCallback() {
            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams params = new RequestParams();
                    params.put("task_id", "get_shenp_list");
                    // start carries the page number rather than a row offset, and pageSize fixes
                    // each page at ten rows.
                    params.put("start", page);
                    params.put("pageSize", 10);
                    params.put("type", 1);
                    // Keep in step with getOpType, which returns the same 1164.
                    params.put("op_type", 1164);
                    return params;
                } catch (Exception e) {
                }
                return null;
            }

            @Override
            public String getTag() {
                // The tag is this activity's simple class name.
                return JieDiYaUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                hideLoading();
                listView.onRefreshComplete();
                // On failure, the server's msg is shown if there is one, otherwise a generic
                // message; records and page stay as they were.
                if (jsonObject == null || jsonObject.optInt("result") != 0) {
                    String msg = "获取列表失败";
                    if (jsonObject != null && !TextUtils.isEmpty(jsonObject.optString("msg"))) {
                        msg = jsonObject.optString("msg");
                    }
                    showToast(msg);
                    return;
                }
                List<DiYaModel> models = DiYaModel.jsonToModel(true, jsonObject);
                // First page: a null or empty result becomes an empty list, so the empty view
                // appears; then page moves to 2. For example, the initial load sends start 1 and
                // leaves page at 2, and the next pull-up sends start 2.
                if (page <= 1) {
                    if (models == null || models.size() <= 0) {
                        models = new ArrayList<DiYaModel>();
                    }
                    page++;
                    records = models;
                } else {
                    // A later page with no rows only shows a "no more" toast; page stays the same,
                    // so another pull-up asks for the same page again.
                    if (models == null || models.size() <= 0) {
                        showToast("没有更多了");
                        return;
                    }
                    page++;
                    records.addAll(models);
                }
                showRecords();
            }

            @Override
            public int getOpType() {
                return 1164;
            }
        });
    }

    /**
     * Builds the adapter once and after that swaps in the current records, because the first-page
     * branch may have replaced the list object.
     */
    private void showRecords() {
        if (records == null) {
            return;
        }
        if (adapter == null) {
            adapter = new BaseListAdapter<DiYaModel>(JieDiYaUI.this, records) {
                @Override
                public View bindItemView(int position, View convertView, DiYaModel item) {
                    DiYaItemHolder holder;
                    // Reuses the holder stored in a recycled row's tag; a new one is inflated only
                    // when there is no view or no tag.
                    if (convertView == null || convertView.getTag() == null) {
                        holder = new DiYaItemHolder();
                        convertView = inflater.inflate(R.layout.diya_list_item_child, null);
                        holder.plateNumberView = (TextView) convertView.findViewById(R.id.textView3);
                        holder.plateTypeView = (TextView) convertView.findViewById(R.id.textView4);
                        holder.statusView = (TextView) convertView.findViewById(R.id.textView5);
                        holder.pledgerView = (TextView) convertView.findViewById(R.id.textView6);
                        holder.applyDateView = (TextView) convertView.findViewById(R.id.textView2);
                        convertView.setTag(holder);
                    } else {
                        holder = (DiYaItemHolder) convertView.getTag();
                    }
                    holder.plateNumberView.setText("号牌号码：" + item.hphm);
                    holder.plateTypeView.setText("号牌种类：" + findVehicleType(item.hpzl));
                    holder.statusView.setText("申请状态：" + item.status_str);
                    holder.pledgerView.setText("抵押权人：" + item.dyqr);
                    holder.applyDateView.setText("申请日期：" + item.tjsj);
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
     * Holds the five text views of one application row, so that recycled rows skip findViewById.
     */
    public class DiYaItemHolder {
        public TextView plateNumberView;
        public TextView plateTypeView;
        public TextView statusView;
        public TextView pledgerView;
        public TextView applyDateView;
    }
}
