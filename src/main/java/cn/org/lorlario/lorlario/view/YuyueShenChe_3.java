/*
 * A third-step view shows inspection institutions in a pull-to-refresh list and hands the tapped
 * one to the shared SubmitListener as name, address and region. The caller attaches a refresh
 * listener, loads pages, passes them to setData, and then calls completeRefresh to end the refresh
 * state. setData replaces the list for page one and appends later pages, and it creates the
 * adapter on the first non-empty call.
 */
package cn.org.lorlario.lorlario.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.adapter.BaseListAdapter;
import cn.org.lorlario.lorlario.model.OrgModel;
import cn.org.lorlario.lorlario.refreshView.PullToRefreshBase;
import cn.org.lorlario.lorlario.refreshView.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择检测机构
 */

public class YuyueShenChe_3 extends LinearLayout implements View.OnTouchListener {
    private LayoutInflater inflater;
    private PullToRefreshListView listView;

    private TextView promptText;
    private BaseListAdapter<OrgModel> adapter;
    private YuyueShenChe_1.SubmitListener listener;

    /**
     * Holds the rows shown; after a first-page setData, it is the same list object the caller
     * passed in.
     */
    private List<OrgModel> institutions = new ArrayList<>();



    public YuyueShenChe_3(Context context) {
        super(context);
        init();
    }

    public YuyueShenChe_3(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.shenche_step_3, this);
        listView = (PullToRefreshListView) view.findViewById(R.id.shenche_select_jigou);
        promptText = (TextView) view.findViewById(R.id.step_3_show_prompte);
        // An icon and text are shown when the list has no rows.
        listView.setEmptyView(new EmptyView(getContext())
                .setIconAndText(R.drawable.ic_launcher,"当前没有检测机构"));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Subtracts one from the click position before indexing institutions, so the first
                // data row is taken as position 1 of the list view.
                listener.submit(institutions.get(position-1).orgName, institutions.get(position-1).orgAddress, institutions.get(position-1).region);
            }
        });
        this.setOnTouchListener(this);
    }

    /**
     * 设置刷新监听
     */
    public void setRefreshListener(PullToRefreshBase.OnRefreshListener2<ListView> listener){
        // The callback fires on pull gestures; the owner loads data and must call completeRefresh
        // when the load is done.
        listView.setOnRefreshListener(listener);
    }

    /**
     * 获取当前数据
     */
    public List<OrgModel> getData(){
        // Returns the live list, not a copy, so changes made by the caller show in the list at the
        // next refresh.
        return institutions;
    }

    /**
     * 设置数据，page 不大于1时替换，否则追加
     */
    public void setData(List<OrgModel> institutions, int page){
        // A null or empty page is ignored, so earlier rows stay and the list cannot be cleared
        // through this method.
        if(institutions!=null && institutions.size()>0){
            // 集合合并
            if(page<=1){
                // Page 1 or lower takes the caller's list by reference, and later pages are
                // appended into that same object.
                this.institutions = institutions;
            }else{
                this.institutions.addAll(institutions);
            }

            // 展示数据
            if(adapter == null){
                // Built only on the first non-empty call; later calls reuse it through setItems.
                adapter = new BaseListAdapter<OrgModel>(getContext(), this.institutions) {
                    @Override
                    public View bindItemView(int pos, View convertView, OrgModel item) {
                        // Inflates a new row on every call and fills its three labels from the
                        // item at pos.
                        View view = inflater.inflate(R.layout.shenche_3_item, null);

                        TextView jg_name_text = (TextView) view.findViewById(R.id.jiance_name);
                        TextView jg_jiedao_text = (TextView) view.findViewById(R.id.jiance_jiedao);
                        TextView jg_diru_text = (TextView) view.findViewById(R.id.jiance_dizhi);

                        jg_name_text.setText("机构名称：" + ((OrgModel) getItem(pos)).orgName);
                        jg_jiedao_text.setText("机构地址：" + ((OrgModel) getItem(pos)).orgAddress);
                        jg_diru_text.setText("所属地区：" + ((OrgModel) getItem(pos)).region);
                        return view;
                    }
                };
                listView.setAdapter(adapter);
            }else{
                // setItems is needed because a first-page call swaps in a new list object that the
                // adapter would not otherwise see.
                adapter.setItems(this.institutions);
                adapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * 关闭刷新
     */
    public void completeRefresh(){
        // Ends the pull-to-refresh indicator; call this after each load, even one that returns no
        // rows.
        listView.onRefreshComplete();
    }



    public void setPrompt(String prompt){
        promptText.setText(prompt);
    }

    public YuyueShenChe_3 setListener(YuyueShenChe_1.SubmitListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Unlike the other steps, this returns false, so touches that reach this layout are not
     * consumed here.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
