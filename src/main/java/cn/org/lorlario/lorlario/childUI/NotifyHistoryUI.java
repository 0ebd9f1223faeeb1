/*
 * Android screen that lists notifications fetched from a server in pages and lets the user mark
 * one or all of them as read. onCreate wires the header buttons and pull-to-refresh, then loads
 * the first page; every request goes through handleResponse with a ResponseCallback that supplies
 * the parameters, op type and tag, and handles the reply. Replies update the shared notifyModels
 * list, which updateAdapter hands to a lazily created adapter. The mark-read handlers change the
 * state field of loaded items in place and then refresh the adapter, so a row with state "1" shows
 * as read.
 */
package cn.org.lorlario.lorlario.childUI;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.org.lorlario.lorlario.BaseActivity;
import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.adapter.BaseListAdapter;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.model.NotifyModel;
import cn.org.lorlario.lorlario.refreshView.PullToRefreshBase;
import cn.org.lorlario.lorlario.refreshView.PullToRefreshListView;
import cn.org.lorlario.lorlario.view.EmptyView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NotifyHistoryUI extends BaseActivity {

    /**
     * Shared by loadList, markRead, markAllRead and the adapter. A reload replaces this list with
     * a new object, and paging appends to it, so the adapter must be handed the current reference
     * after each reload.
     */
    private List<NotifyModel> notifyModels = new ArrayList<NotifyModel>();
    private PullToRefreshListView listView;
    /**
     * Stays null until the first successful load reaches updateAdapter, which is why the mark-read
     * handlers check it before notifying.
     */
    private BaseListAdapter<NotifyModel> adapter;

    /**
     * Launches the screen with no extras, so every load starts from an empty fyid.
     */
    public static void start(Activity context) {

        Intent intent = new Intent(context, NotifyHistoryUI.class);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.liupanshui_notify_history_ui);
        bindHeadViews();

        headTitleView.setText("个人消息");

        rightTopButton.setVisibility(View.VISIBLE);
        rightTopButton.setText("一键设置已读");
        rightTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markAllRead();
            }
        });
        leftTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (PullToRefreshListView) findViewById(R.id.liupanshui_tongzhi_list_view);
        listView.setEmptyView(new EmptyView(this).setIconAndText(R.drawable.ic_launcher, "当前没有通知"));
        // Pull-down always reloads from the start, while pull-up pages forward from the last
        // loaded item.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadList("");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The fyid of the last item is the paging cursor. For example, with 20 items
                // loaded, the 20th item's fyid is sent and the reply is appended. With nothing
                // loaded, this falls back to a full reload.
                if (notifyModels != null && notifyModels.size() > 0) {
                    loadList(notifyModels.get(notifyModels.size() - 1).fyid);
                } else {
                    loadList("");
                }
            }
        });
        // Loads the first page as soon as the screen opens.
        loadList("");
    }

    /**
     * Sends a mark-read request for one notification id. On a reply it sets state "1" on the first
     * loaded item whose fyid equals that id, stops at that first match, and redraws the rows.
     */
    private void markRead(final String id) {
        showLoading();
        handleResponse(new ResponseCallback() {
            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams params = new RequestParams();
                    params.put("task_id", "get_shenp_list");
                    params.put("id", id);
                    params.put("op_type", 1161);
                    return params;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public int getOpType() {
                return 1161;
            }

            @Override
            public void onResponse(JSONObject response) {
                hideLoading();
                if (notifyModels != null && notifyModels.size() > 0) {
                    for (NotifyModel m : notifyModels) {
                        if (m.fyid.equals(id)) {
                            m.state = "1";
                            break;
                        }
                    }
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
            }

            @Override
            public String getTag() {
                return NotifyHistoryUI.this.getClass().getSimpleName();
            }
        });
    }

    // An empty fyid reloads the list from the start; otherwise the items after that fyid are appended.
    private void loadList(final String fyid) {
        showLoading();
        handleResponse(new ResponseCallback() {
            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams params = new RequestParams();
                    params.put("task_id", "get_shenp_list");
                    params.put("fyid", fyid);
                    params.put("op_type", 1160);
                    return params;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public int getOpType() {
                return 1160;
            }

            @Override
            public void onResponse(JSONObject response) {
                hideLoading();
                // Ends the pull-to-refresh spinner on every reply, whether the request succeeded
                // or failed.
                listView.onRefreshComplete();
                // A result of 0 counts as success. Anything else, including a null response, goes
                // to the error toast.
                if (response != null && response.optInt("result") == 0) {
                    List<NotifyModel> ll = NotifyModel.jsonToModel(response);
                    if (TextUtils.isEmpty(fyid)) {
                        // A reload replaces the whole list. An empty or null page becomes a fresh
                        // empty list so that notifyModels stays non-null and the empty view can
                        // show.
                        notifyModels = ll != null && ll.size() > 0 ? ll : new ArrayList<NotifyModel>();
                        updateAdapter();
                    } else {
                        // When paging, a non-empty page is appended. An empty page leaves the list
                        // unchanged and only shows a "no more" toast.
                        if (ll != null && ll.size() > 0) {
                            notifyModels.addAll(ll);
                            updateAdapter();
                        } else {
                            showToast("没有更多了");
                        }
                    }
                } else {
                    // Prefers the server's msg text and falls back to a fixed failure message.
                    showToast(response != null && !TextUtils.isEmpty(response.optString("msg")) ? response.optString("msg") : "获取列表失败");
                }
            }

            @Override
            public String getTag() {
                return NotifyHistoryUI.this.getClass().getSimpleName();
            }
        });
    }

    /**
     * The first call builds the adapter around the current list and attaches it to the list view.
     * Later calls pass the list in through setItems, because a reload may have replaced the list
     * object.
     */
    private void updateAdapter() {
        if (notifyModels == null) return;
        if (adapter == null) {
            adapter = new BaseListAdapter<NotifyModel>(this, notifyModels) {

                @Override
                public View bindItemView(int index, View convertView, final NotifyModel model) {
                    ViewHolder item = null;
                    // Reuses the ViewHolder stored in a recycled row's tag. Otherwise it inflates
                    // a new row and caches its two child views in the tag.
                    if (convertView != null && convertView.getTag() != null) {
                        item = (ViewHolder) convertView.getTag();
                    } else {
                        item = new ViewHolder();
                        convertView = inflater.inflate(R.layout.notify_item_child_view, null);
                        item.infoView = (TextView) convertView.findViewById(R.id.shenpi_list_shenpi_id);
                        item.readButton = (Button) convertView.findViewById(R.id.shenpi_list_shenpi_weidu);

                        convertView.setTag(item);
                    }
                    // State "1" gives the read styling: the read label, black text, the btn_blue1
                    // background and a disabled button. Any other state gives the unread label in
                    // red with an enabled button.
                    item.readButton.setText(model.state.equals("1") ? "已读" : "未读");
                    item.readButton.setTextColor(Color.parseColor(model.state.equals("1") ? "#000000" : "#ff0000"));
                    // The <br> tags, rendered through Html.fromHtml, place the title, content,
                    // sender and send time on separate lines.
                    item.infoView.setText(Html.fromHtml("通知标题：" + model.title + "<br>" +
                            "通知内容：" + model.msg + "<br>" +
                            "发送人：" + model.sender + "<br>" +
                            "发送时间：" + model.fssj));
                    item.readButton.setBackgroundResource(model.state.equals("1") ? R.drawable.btn_blue1 : R.drawable.btn_blue);
                    item.readButton.setEnabled(!model.state.equals("1"));
                    item.readButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only state "0" triggers a request. A row with some other state that
                            // is not "1" still shows as unread and stays enabled, but clicking it
                            // does nothing.
                            if (model.state.equals("0")) {
                                markRead(model.fyid);
                            }
                        }
                    });
                    return convertView;
                }
            };
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(notifyModels);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends a single request to mark everything read. It always toasts the server's msg, or a
     * fixed failure text if there is none. On result 0 it sets state "1" on each loaded item;
     * items not yet paged in are not touched locally.
     */
    private void markAllRead() {
        showLoading();
        handleResponse(new ResponseCallback() {
            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams params = new RequestParams();
                    params.put("task_id", "get_shenp_list");
                    params.put("op_type", 1162);
                    return params;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public int getOpType() {
                return 1162;
            }

            @Override
            public void onResponse(JSONObject response) {
                hideLoading();
                showToast(response != null && !TextUtils.isEmpty(response.optString("msg")) ? response.optString("msg") : "设置失败");
                if (response != null && response.optInt("result") == 0 && notifyModels != null) {
                    for (NotifyModel m : notifyModels) {
                        m.state = "1";
                    }

                    if (adapter != null) adapter.notifyDataSetChanged();
                }
            }

            @Override
            public String getTag() {
                return NotifyHistoryUI.this.getClass().getSimpleName();
            }
        });
    }

    /**
     * Left empty because loading starts from onCreate.
     */
    @Override
    public void initDataHook() {

    }

    /**
     * Holds the two child views of a row so that recycled rows skip findViewById.
     */
    public class ViewHolder {
        public TextView infoView;
        public Button readButton;

    }
}
