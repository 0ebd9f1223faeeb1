/*
 * Shows a pull-to-refresh list of bound WeChat accounts fetched with a 1147 request, and returns
 * the one whose select button is tapped. onCreate wires the header and list, then
 * queryBindAccounts sends the request. Its response replaces wxModels and calls refreshList, which
 * creates the adapter on first use and afterwards swaps in the new items. The integer passed to
 * start travels as both the request code and an intent extra, and comes back as the result code
 * together with the chosen model.
 */
package cn.org.lorlario.lorlario;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.org.lorlario.lorlario.adapter.BaseListAdapter;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.model.WXModel;
import cn.org.lorlario.lorlario.refreshView.PullToRefreshBase;
import cn.org.lorlario.lorlario.refreshView.PullToRefreshListView;
import cn.org.lorlario.lorlario.utils.BitmapEx;
import cn.org.lorlario.lorlario.utils.GZJJLog;
import cn.org.lorlario.lorlario.utils.ImageLoader;
import cn.org.lorlario.lorlario.view.EmptyView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Lists the WeChat accounts bound to this user and hands the tapped one back to the activity that
 * opened this screen with start.
 */
public class AlreadyBindWXUI extends BaseActivity {
    private PullToRefreshListView listView;
    private BaseListAdapter<WXModel> adapter;
    private List<WXModel> wxModels = new ArrayList<>();
    /**
     * Read from the "result_code" extra in onCreate, defaulting to 0, and returned as the result
     * code when an account is chosen.
     */
    private int resultCode;

    /**
     * 通过startActivityForResult从该页面获取数据
     */
    public static void start(Activity activity, int resultCode) {
        Intent intent = new Intent(activity, AlreadyBindWXUI.class);
        intent.putExtra("result_code", resultCode);
        activity.startActivityForResult(intent, resultCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.already_bind_wx_account_ui);
        resultCode = getIntent().getIntExtra("result_code", 0);
        bindHeadViews();
        headTitleView.setText("已绑定的微信账户");
        leftTopButton.setVisibility(View.VISIBLE);
        leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
        // Back finishes without calling setResult, so the caller receives RESULT_CANCELED and no
        // model.
        leftTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (PullToRefreshListView) findViewById(R.id.bind_weixin_ui_listview);
        // Shown when the list has no rows, with instructions for binding an account through the
        // public account.
        listView.setEmptyView(new EmptyView(AlreadyBindWXUI.this).setIconAndText(R.drawable.guanzhu_gzjj_gongzhong_hao, "举报成功和查实后将通过微信账户奖励举报人，举报奖励会通过微信红包进行发放，请您先关注“贵州省公安厅交通管理局”微信公众号(gzgajg)，并通过公众号菜单进入“违法举报”，完成贵州交警APP用户与微信用户的绑定关系，以便后台发放红包奖励"));
        // Only pulling down from the top is enabled, which is why the pull-up callback below is
        // empty.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                queryBindAccounts();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {

            }
        });
        // The first load runs at once; later loads come from pull-down gestures, and each one
        // shows the progress dialog again.
        queryBindAccounts();
    }

    /**
     * Sends the request through handleResponse; the callback supplies the op type, request body
     * and tag, and its onResponse updates the list.
     */
    private void queryBindAccounts() {
        showProgressDialog("查询中，请稍候...");
        handleResponse(new ResponseCallback() {
            @Override
            public int getOpType() {
                return 1147;
            }

            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams params = new RequestParams();
                    params.put("task_id", "get_weifa_tiaoshu");
                    params.put("op_type", getOpType());
                    return params;
                } catch (Exception e) {
                    // A failure while building the parameters yields a null request body.
                    return null;
                }
            }

            @Override
            public String getTag() {
                return AlreadyBindWXUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject json) {
                GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "yanzhengma---->1079:" + json + "    " + createRequest());
                // The pull indicator and the dialog are both cleared before the result is checked,
                // so they stop on success, on a server error and on a null response.
                listView.onRefreshComplete();
                hideProgressDialog();
                if (json != null) {
                    // A result of 0 means success; any other value shows the server's msg text
                    // instead, and a null response shows a default failure toast.
                    if (json.optInt("result") == 0) {
                        wxModels = WXModel.jsonToModel(json);
                        refreshList();
                        showToast(getMessageOrDefault("查询成功"));
                    } else {
                        showToast(json.optString("msg"));
                    }
                } else {
                    showToast(getMessageOrDefault("查询失败"));
                }
            }
        });
    }

    /**
     * When the parsed list is null, the previous rows stay on screen. The first non-null list
     * creates and attaches the adapter; later calls hand the new list to setItems and redraw.
     */
    private void refreshList() {
        if (wxModels == null) {
            return;
        }
        if (adapter == null) {
            adapter = new BaseListAdapter<WXModel>(AlreadyBindWXUI.this, wxModels) {
                @Override
                public View bindItemView(int position, View view, final WXModel model) {
                    ViewHolder holder;
                    // A recycled row is reused only if it carries a ViewHolder tag; otherwise a
                    // new row is inflated and its views are cached in a new holder.
                    if (view != null && view.getTag() != null) {
                        holder = (ViewHolder) view.getTag();
                    } else {
                        view = inflater.inflate(R.layout.bind_weixin_list_item, null);
                        holder = new ViewHolder();
                        holder.photo = (ImageView) view.findViewById(R.id.wx_account_photo);
                        holder.nameView = (TextView) view.findViewById(R.id.wx_account_name);
                        holder.timeView = (TextView) view.findViewById(R.id.wx_account_time);
                        holder.selectButton = (Button) view.findViewById(R.id.wx_account_select);
                        view.setTag(holder);
                    }

                    if (!TextUtils.isEmpty(model.headimgurl)) {
                        // The cache name is derived from the whole URL, so accounts whose URLs
                        // share a last path segment such as "132" still get separate files.
                        ImageLoader.loadRecommendImage(holder.photo, model.headimgurl, Integer.toHexString(model.headimgurl.hashCode()), BitmapEx.SHAPE.NORMAL, BitmapEx.ESUFFIX.SUOYUE);
                    }
                    holder.nameView.setText("微信昵称：" + model.nickname);
                    holder.timeView.setText("关注时间：" + model.gxsj);
                    // The listener is set on every bind, so a recycled row's button always points
                    // at the model now shown in that row.
                    holder.selectButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            // The model travels as an intent extra, so WXModel must be a type that
                            // putExtra accepts, such as Serializable or Parcelable.
                            intent.putExtra("select_model", model);
                            // The caller sees this value as the result code in onActivityResult,
                            // equal to the request code it passed to start.
                            setResult(resultCode, intent);
                            finish();
                        }
                    });
                    return view;
                }
            };
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(wxModels);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initDataHook() {
    }

    /**
     * Caches the four child views of one row so that bindItemView skips findViewById on reused
     * rows.
     */
    public class ViewHolder {
        public ImageView photo;
        public TextView nameView;
        public TextView timeView;
        public Button selectButton;
    }
}
