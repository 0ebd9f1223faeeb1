/*
 * A view for choosing a region from a fixed spinner and browsing a pull-to-refresh list of units
 * for that region. All outgoing actions go through OnSubmitListener callbacks set by
 * setListenerBack. The submit button, pull-down refresh and pull-up load-more each pass the
 * selected region label, and a row's select button passes that row's guanliBUMNE. Results come
 * back through setData: the first non-null call creates the adapter over the given list, and later
 * calls append to it. clearData empties the list in place, and onRefreshComplete ends the pull
 * indicator.
 */
package cn.org.lorlario.lorlario.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.adapter.BaseListAdapter;
import cn.org.lorlario.lorlario.model.DaDuiModel;
import cn.org.lorlario.lorlario.refreshView.PullToRefreshBase;
import cn.org.lorlario.lorlario.refreshView.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class YuYueChuFaView_2 extends LinearLayout implements View.OnTouchListener{
    private LayoutInflater inflater;
    private Spinner area;
    private PullToRefreshListView daduiListView;
    private Button submitBtn;
    /**
     * Listed in spinner order; the callbacks receive the label text, not its index.
     */
    private final String[] area_spinner = {"贵阳", "六盘水", "遵义", "安顺", "铜仁", "黔西南", "毕节","黔东南", "黔南","高速支队","贵安新区"};
    private BaseListAdapter<DaDuiModel> adapter;
    /**
     * Held in a field and read at click time, so rows bound before setListenerBack still use the
     * latest listener.
     */
    private YuYueChuFaView_1.OnSubmitListener itemSelectListener;
    /**
     * Replaced by the caller's list on the first setData call.
     */
    private List<DaDuiModel> daduiList = new ArrayList<>();
    public YuYueChuFaView_2(Context context) {
        super(context);
        initViews();
    }
    public YuYueChuFaView_2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }
    private void initViews() {
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.yuyue_chufa_view_2, this);
        area = findViewById(R.id.hpzlText);
        daduiListView= findViewById(R.id.all_dadui_list);
        submitBtn = findViewById(R.id.yuyue_chufa_sure_btn);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.yuyueshenche_spinner_item, area_spinner);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        area.setAdapter(adapter);

        // Shown while the list has no rows, for example before the first query or after clearData.
        EmptyView emptyView = new EmptyView(getContext())
                .setIconAndText(R.drawable.ic_launcher, "请选择地区后查询相应的大队");
        daduiListView.setEmptyView(emptyView);
        setOnTouchListener(this);
    }

    /**
     * Counts the rows currently held, including appended pages.
     */
    public int getDataSize() {
        return daduiList == null ? 0 : daduiList.size();
    }

    public void setListenerBack(final YuYueChuFaView_1.OnSubmitListener submitListener, final YuYueChuFaView_1.OnSubmitListener itemSelectListener, final YuYueChuFaView_1.OnSubmitListener refreshListener, final YuYueChuFaView_1.OnSubmitListener loadMoreListener) {
        this.itemSelectListener = itemSelectListener;
        submitBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner selects the first label by default, so the first region is sent
                // before the user chooses one; this listener is not null-checked.
                submitListener.onSubmit(
                        area.getSelectedItem().toString()
                );
            }
        });
        daduiListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshListener.onSubmit(area.getSelectedItem().toString());
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMoreListener.onSubmit(area.getSelectedItem().toString());
            }
        });
    }

    public void onRefreshComplete() {
        daduiListView.onRefreshComplete();
    }

    /**
     * The adapter is kept, so the next setData call appends to the now-empty list rather than
     * creating a new adapter.
     */
    public void clearData() {
        if (daduiList != null){
            daduiList.clear();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setData(List<DaDuiModel> models) {
        if (models == null) return;//为空返回
        // On the first call the caller's list object itself becomes the backing list, so later
        // appends also change it. For example, setData with 10 items and then with 10 more leaves
        // 20 items in the first list passed in.
        if (adapter == null) {
            daduiList = models;
            adapter = new BaseListAdapter<DaDuiModel>(getContext(), daduiList) {
                @Override
                public View bindItemView(int position, View view, final DaDuiModel model) {
                    DaDuiViewHolder viewHolder = null;
                    // A view is inflated when none is recycled or when the recycled one has no
                    // holder tag; otherwise its holder is reused.
                    if (view == null || view.getTag() == null) {
                        view = inflater.inflate(R.layout.yuyue_chufa_chuangkou_item_view, null);
                        viewHolder = new DaDuiViewHolder();
                        viewHolder.daduiNameText = view.findViewById(R.id.xianshi_dadui_mingzi);
                        viewHolder.selectButton = view.findViewById(R.id.xuanze_gai_dadui);
                        view.setTag(viewHolder);
                    } else {
                        viewHolder = (DaDuiViewHolder) view.getTag();
                    }
                    viewHolder.daduiNameText.setText("大队名称：" + model.bumenMINGCHENG + "\n联系电话：" + model.lianxidianhua + "\n详细地址：" + model.guanliBUMNEADDRESS);
                    viewHolder.selectButton.setText("选择该大队");
                    // The click listener is set again on every bind so that a recycled row reports
                    // its current model and not the one it showed before.
                    viewHolder.selectButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (itemSelectListener != null) {
                                itemSelectListener.onSubmit(model.guanliBUMNE);
                            }
                        }
                    });
                    return view;
                }
            };
            daduiListView.setAdapter(adapter);
        }
        else {
            // Appends the new page and refreshes the adapter with the same list.
            daduiList.addAll(models);
            adapter.setItems(daduiList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Caches the two row views so that findViewById runs only when a row is inflated.
     */
    public class DaDuiViewHolder {
        public TextView daduiNameText;
        public Button selectButton;
    }

    /**
     * Consumes every touch that reaches the layout itself, so it is not passed up to the parent.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
