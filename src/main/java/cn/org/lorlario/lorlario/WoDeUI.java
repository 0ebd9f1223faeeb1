/*
 * Shows a pull-to-refresh, page-by-page list of recommended items, each with a title, time and
 * optional image, and a tap opens the item's blogURL in WebViewActivity. loadTuijianData sends an
 * op_type 1120 request with the current page and a page size of 10. On result 0 its callback
 * either replaces or extends tuijianList, then advances page and calls refreshAdapter. The fields
 * page, tuijianList and adapter are shared between the refresh listeners, the callback and the row
 * binder. Pull-down always restarts at page 1, while pull-up continues from the current page.
 */
package cn.org.lorlario.lorlario;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.org.lorlario.lorlario.adapter.BaseListAdapter;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.manager.UserManager;
import cn.org.lorlario.lorlario.model.TuiJianModel;
import cn.org.lorlario.lorlario.refreshView.PullToRefreshBase;
import cn.org.lorlario.lorlario.refreshView.PullToRefreshListView;
import cn.org.lorlario.lorlario.utils.BitmapEx;
import cn.org.lorlario.lorlario.utils.ImageLoader;
import cn.org.lorlario.lorlario.view.EmptyView;

import java.util.List;

import org.json.JSONObject;

public class WoDeUI extends BaseActivity {

    private PullToRefreshListView listView;

    private BaseListAdapter<TuiJianModel> adapter;
    /**
     * The next page to request, starting at 1. It rises only after a response with result 0, so a
     * failed load asks for the same page again.
     */
    private int page = 1;
    /**
     * Stays null until the first successful load. A load of page 1 replaces it and later pages are
     * appended.
     */
    private List<TuiJianModel> tuijianList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wode_ui);
        bindHeadViews();
        headTitleView.setText("推荐");
        leftTopButton.setVisibility(View.GONE);
        listView = (PullToRefreshListView) findViewById(R.id.main_tuijian_list_view);
        EmptyView emptyView = new EmptyView(this);
        listView.setEmptyView(emptyView.setIconAndText(R.drawable.ic_launcher, "当前没有内容，请更新再试"));

        //下拉刷新、上拉加载更多
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Resetting to 1 makes the response replace the list instead of appending to it.
                page = 1;
                loadTuijianData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // When nothing has been loaded yet, pull-up falls back to a first-page load, which
                // also avoids calling addAll on a null list.
                if (tuijianList != null && tuijianList.size() > 0) {
                    loadTuijianData();
                } else {
                    page = 1;
                    loadTuijianData();
                }
            }
        });

        //列表item 的点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (tuijianList != null && tuijianList.size() > 0) {
                    // The position is shifted down by one before indexing, so position 1 maps to
                    // the first item at index 0. The number 1000 is the request code for the
                    // result.
                    WebViewActivity.startForResult(WoDeUI.this, tuijianList.get(position - 1).blogURL, false, 1000);
                }
            }
        });
        loadTuijianData();
    }

    @Override
    public void initDataHook() {
    }

    private void loadTuijianData() {
        // Paired with hideLoading at the start of onResponse.
        showLoading();
        handleResponse(new ResponseCallback() {
            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams params = new RequestParams();
                    // op_type must match getOpType below.
                    params.put("op_type", 1120);
                    params.put("yhbh", UserManager.getInstance().getUser().yhbh);
                    // The page counter itself is sent as start, rather than an item offset
                    // computed from it.
                    params.put("start", page);
                    params.put("pageSize", 10);
                    params.put("taskid", "get_tuijian_data");
                    return params;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onResponse(JSONObject response) {
                // The spinners are cleared before any check, so they stop even on an error or a
                // null response.
                WoDeUI.this.hideLoading();
                listView.onRefreshComplete();
                // Any non-empty message is toasted, with 获取推荐失败 passed as the default text. The
                // list is still updated below whenever result is 0.
                String errorMessage = getResultMessage(response, "获取推荐失败");
                if (!TextUtils.isEmpty(errorMessage)) {
                    showToast(errorMessage);
                }
                if (response != null) {
                    int result = response.optInt("result");
                    if (result == 0) {
                        List<TuiJianModel> temp = TuiJianModel.jsonModel(response);
                        // For example, after page 1 loads, page becomes 2, and a pull-up then
                        // appends the second batch of ten and moves page to 3.
                        if (page <= 1) {
                            tuijianList = temp;
                        } else {
                            tuijianList.addAll(temp);
                        }
                        page++;
                        refreshAdapter();

                    }
                }
            }

            @Override
            public int getOpType() {
                return 1120;
            }

            @Override
            public String getTag() {
                return "che_zheng_manger";
            }

        });
    }

    private void refreshAdapter() {
        // The first call creates the adapter and attaches it to the list. Later calls hand it the
        // current list and ask it to redraw.
        if (adapter == null) {
            adapter = new BaseListAdapter<TuiJianModel>(this, tuijianList) {

                @Override
                public View bindItemView(int position, View convertView, TuiJianModel item) {

                    ItemViewHolder itemViewHolder;
                    // A new row is inflated only when there is no view to recycle or the recycled
                    // view carries no holder. Otherwise the cached holder is reused.
                    if (convertView == null || convertView.getTag() == null) {
                        itemViewHolder = new ItemViewHolder();
                        convertView = inflater.inflate(R.layout.tuijian_item_child_view, null);
                        itemViewHolder.title = (TextView) convertView.findViewById(R.id.tuijian_item_chil_title);
                        itemViewHolder.time = (TextView) convertView.findViewById(R.id.tuijian_item_chil_time);
                        itemViewHolder.image = (ImageView) convertView.findViewById(R.id.tuijian_item_chil_image);
                        convertView.setTag(itemViewHolder);
                    } else {
                        itemViewHolder = (ItemViewHolder) convertView.getTag();
                    }
                    itemViewHolder.title.setText(item.title);
                    itemViewHolder.time.setText(item.sendTime);
                    if (!TextUtils.isEmpty(item.imagePath)) {
                        ImageLoader.loadRecommendImage(itemViewHolder.image, item.imagePath, item.fileName, BitmapEx.SHAPE.NORMAL, BitmapEx.ESUFFIX.SUOYUE);
                    } else {
                        // Clearing the image keeps a recycled row from showing the previous item's
                        // picture.
                        itemViewHolder.image.setImageDrawable(null);
                    }
                    return convertView;
                }
            };
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(tuijianList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Caches a row's child views so that findViewById runs only once for each inflated row.
     */
    class ItemViewHolder {
        public TextView title;

        public TextView time;

        public ImageView image;
    }

}
