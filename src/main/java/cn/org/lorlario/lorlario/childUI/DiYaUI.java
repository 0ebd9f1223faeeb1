/*
 * Shows a paged, pull-to-refresh list of vehicle mortgage applications loaded from the server, and
 * opens a detail screen when a row is tapped. onCreate wires up the list listeners and starts the
 * first loadData. Each loadData requests page pageIndex. Its onResponse either replaces dataList
 * (first page) or appends to it (later pages), then calls refreshAdapter to push dataList into a
 * single adapter. The refresh listeners, the request callback and the adapter all share pageIndex
 * and dataList. The counter advances after every successful first-page load and after each
 * non-empty later page.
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

public class DiYaUI extends BaseActivity
{
    private PullToRefreshListView listView;
    private BaseListAdapter<DiYaModel> adapter;

    /**
     * Current rows. A first-page response replaces this list outright, later pages are appended to
     * it, and it is handed to the adapter on each refresh.
     */
    private List<DiYaModel> dataList = new ArrayList<>();
    /**
     * Next page to request, counting from 1. After page 1 loads it becomes 2, so a pull-up asks
     * for page 2. Pull-down resets it to 1 so the response replaces the list instead of appending.
     */
    private int pageIndex = 1;

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);

        setContentView(R.layout.diya_list_ui);

        bindHeadViews();

        headTitleView.setText("车辆抵押");

        leftTopButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        listView = (PullToRefreshListView) findViewById(R.id.diya_list_ui_listview);
        listView.setEmptyView(new EmptyView(this).setIconAndText(R.drawable.ic_launcher, "当前没有抵押事项"));
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView)
            {
                pageIndex = 1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView)
            {
                // Pull-up keeps paging only when rows are already shown. With an empty list it
                // falls back to a first-page load, so the result replaces the list rather than
                // appending to it.
                if (dataList != null && dataList.size() > 0)
                {
                    loadData();
                }
                else
                {
                    pageIndex = 1;
                    loadData();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                // Ignores clicks while no rows are loaded, since dataList.get(i - 1) needs at
                // least one row to read.
                if (dataList != null && dataList.size() > 0)
                {
                    // position 0 is the pull-to-refresh header
                    DiYaModel model = dataList.get(i - 1);
                    DiYaDetailUI.startByModel(DiYaUI.this, model);
                }
            }
        });

        // Initial load, with pageIndex still 1, so the first response fills dataList.
        loadData();
    }

    private void loadData()
    {
        // onResponse dismisses the loading indicator on both the failure path and the success
        // path.
        showLoading();
        handleResponse(new ResponseCallback()
        {
            @Override
            public JSONObject createRequest()
            {
                try
                {
                    RequestParams params = new RequestParams();
                    params.put("task_id", "get_shenp_list");
                    // start receives pageIndex, which advances by one per loaded page while
                    // pageSize stays 10.
                    params.put("start", pageIndex);
                    params.put("pageSize", 10);
                    params.put("type", 0);
                    params.put("op_type", getOpType());
                    return params;
                }
                catch (Exception e)
                {
                    return null;
                }
            }

            @Override
            public String getTag()
            {
                return DiYaUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject result)
            {
                hideLoading();

                // Ends the pull animation before any early return, so a failed request still stops
                // the refresh indicator.
                listView.onRefreshComplete();
                // A missing response or any nonzero result code counts as failure. The server's
                // msg is shown when present, otherwise a generic failure text, and dataList and
                // pageIndex are left unchanged.
                if (result == null || result.optInt("result") != 0)
                {
                    showToast((result != null && !TextUtils.isEmpty(result.optString("msg"))) ? result.optString("msg") : "获取列表失败");
                    return;
                }

                List<DiYaModel> models = DiYaModel.jsonToModel(true, result);
                // pageIndex <= 1 means this was a first-page request: the initial load, a
                // pull-down, or a pull-up on an empty list.
                if (pageIndex <= 1)
                {
                    // A null or empty parse still yields an empty list rather than null, so
                    // refreshAdapter runs and the empty view can appear. pageIndex still moves to
                    // 2.
                    dataList = models == null || models.size() <= 0 ? new ArrayList<DiYaModel>() : models;
                    pageIndex++;
                }
                else
                {
                    // An empty later page shows a "no more" toast and returns without advancing
                    // pageIndex, so the next pull-up asks for the same page again.
                    if (models == null || models.size() <= 0)
                    {
                        showToast("没有更多了");
                        return;
                    }
                    pageIndex++;
                    dataList.addAll(models);
                }

                refreshAdapter();
            }

            @Override
            public int getOpType()
            {
                return 1164;
            }
        });
    }

    /**
     * Creates and attaches the adapter on the first call only. Later calls pass it the current
     * dataList, which matters because a first-page response replaces dataList with a new list
     * object.
     */
    private void refreshAdapter()
    {
        if (dataList == null)
            return;

        if (adapter == null)
        {
            adapter = new BaseListAdapter<DiYaModel>(this, dataList)
            {
                @Override
                public View bindItemView(int i, View view, DiYaModel data)
                {
                    ViewHolder holder;
                    // Reuses a recycled row when it carries a ViewHolder tag. Otherwise it
                    // inflates a fresh row and caches its five text views in the tag, so
                    // findViewById runs once per row view.
                    if (view == null || view.getTag() == null)
                    {
                        holder = new ViewHolder();

                        view = inflater.inflate(R.layout.diya_list_item_child, null);

                        holder.plateView = (TextView) view.findViewById(R.id.textView3);
                        holder.typeView = (TextView) view.findViewById(R.id.textView4);
                        holder.statusView = (TextView) view.findViewById(R.id.textView5);
                        holder.holderView = (TextView) view.findViewById(R.id.textView6);
                        holder.dateView = (TextView) view.findViewById(R.id.textView2);

                        view.setTag(holder);
                    }
                    else
                    {
                        holder = (ViewHolder) view.getTag();
                    }

                    holder.plateView.setText("号牌号码：" + data.hphm);
                    holder.typeView.setText("号牌种类：" + findVehicleType(data.hpzl));
                    holder.statusView.setText("申请状态：" + data.status_str);
                    holder.holderView.setText("抵押权人：" + data.dyqr);
                    holder.dateView.setText("申请日期：" + data.tjsj);

                    return view;
                }
            };
            listView.setAdapter(adapter);
        }
        else
        {
            adapter.setItems(dataList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initDataHook()
    {

    }

    /**
     * Keeps a row's text views between binds; it is stored as the row view's tag.
     */
    public class ViewHolder
    {
        public TextView plateView;
        public TextView typeView;
        public TextView statusView;
        public TextView holderView;
        public TextView dateView;
    }
}
