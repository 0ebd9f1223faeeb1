/*
 * Feeds a ListView with one row per jdcWfxx record, or with a single full-screen placeholder row
 * when the list is null or empty. getCount reports 1 in the empty case, so getView is still called
 * once. getView then picks the placeholder layout and words its tip from emptyState, which the
 * screen sets through setEmptyState. For real rows, each of the three active buttons gets the row
 * position as its tag, and the ItemClickListener callbacks read that tag back on click to learn
 * which record was tapped. Recycled views are told apart by the class of the holder stored in
 * their tag.
 */
package cn.org.lorlario.lorlario.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.model.jdcWfxx;

import java.util.List;

/**
 * 描述：适用于违法信息列表的Adapter<br>
 */

public class WfxxListAdapter extends BaseAdapter {
    /**
     * Built once from the constructor's context and reused for every row and for the placeholder.
     */
    private LayoutInflater inflater;

    /**
     * Kept by reference and replaced wholesale by setItems; null and an empty list both count as
     * "no data" in getCount and getView.
     */
    private List<jdcWfxx> items;

    /**
     * Set directly as the query button's listener, so its onClick gets the button itself and reads
     * the row position from the button's tag.
     */
    private ItemClickListener tpcxListener;

    /**
     * Reached through a wrapper listener created in getView rather than set on the button
     * directly; the position still comes from the clicked button's tag.
     */
    private ItemClickListener zizhuchufaListener;

    private ItemClickListener jiaonafakuanListener;

    /**
     * 列表为空时显示的状态
     * 0-未知状态（正在请求中）
     * 1-网络异常
     * 2-没有查询到数据
     * 3-正常（没有违法记录）
     */
    private int emptyState = 0;

    /**
     * Used to create the inflater and, later, to read the screen height when sizing the
     * placeholder.
     */
    private Context context;


    /**
     * 违法信息的自定义ViewHolder
     */
    public static class WfxxViewHolder {
        public TextView headerText;
        public TextView subHeaderText;
        public TextView wfsjView; //违法时间
        public TextView wfdzView; //违法地址
        public TextView wfxwView; //违法行为
        public TextView cjjgView; //采集机关
        public TextView wfjfsView; //违法记分数
        public TextView fkjeView; //罚款金额
        public Button tpcxButton;
        public Button zizhuchufaButton; //自主处罚
        public Button jiaonafakuanButton; //缴罚款
        public Button feishuiDuizhangButton; //非税对账
        public TextView feeText;
        public TextView remarkText;
        public TextView noticeText;


        /**
         * The five views from here on are hidden when their record field is empty, and otherwise
         * shown with a label in front of the value.
         */
        public TextView jkbjView; //交款标记
        public TextView clbjView; //处理标记
        public TextView dsrView; //当事人
        public TextView jdsbhView; //决定书编号
        public TextView clsjView; //处理时间


    }

    /**
     * 自定义空view
     */
    public final class WfxxEmptyViewHolder {
        public TextView tipView;
        public ImageView imageView;
    }

    /**
     * 点击事件，按钮的tag保存了所在行的位置
     */
    public abstract static class ItemClickListener implements View.OnClickListener {
        /**
         * Requires the clicked view's tag to be an Integer row position, which getView sets on
         * every active button.
         */
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            onItemClick(position, v);
        }

        /**
         * Receives the row index into the adapter's list, together with the button that was
         * tapped.
         */
        public abstract void onItemClick(int position, View v);
    }


    /**
     * 构造方法
     *
     * @param context1  上下文
     * @param items     信息列表
     * @param listener0 tpcx按钮点击事件
     * @param listener1 自主处罚按钮点击事件
     * @param listener2 缴罚款按钮点击事件
     */
    public WfxxListAdapter(Context context1, List<jdcWfxx> items, ItemClickListener listener0, ItemClickListener listener1, ItemClickListener listener2) {
        context = context1;
        inflater = LayoutInflater.from(context);
        // Only the reference is stored, so later changes made through the same list appear on the
        // next redraw.
        this.items = items;
        tpcxListener = listener0;
        zizhuchufaListener = listener1;
        jiaonafakuanListener = listener2;
    }

    /**
     * 更新列表
     *
     * @param items1 新的信息列表
     */
    public void setItems(List<jdcWfxx> items1) {
        // Only swaps the reference; the ListView redraws once the caller calls
        // notifyDataSetChanged on this adapter.
        this.items = items1;
    }

    /**
     * 设置列表页面ListView为空时显示的状态
     */
    public void setEmptyState(int state) {
        // Read only while the placeholder is drawn: 1, 2 and 3 each choose a tip text, while 0 or
        // any other value leaves the tip's current text as it is.
        this.emptyState = state;
    }

    /**
     * For example, an empty list gives 1, and getView(0) then draws the placeholder; a list of 4
     * records gives 4 real rows.
     */
    @Override
    public int getCount() {
        // 没有数据时候，返回1是为了让listview显示 加载为空 
        return (items == null || items.size() == 0) ? 1 : items.size();
    }

    /**
     * Both return constants; rows are reached through items and the button tags instead of these
     * lookups.
     */
    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Same null-or-empty test as getCount, so the placeholder is drawn exactly when getCount
        // reported its single fake row.
        if (items != null && items.size() != 0) {
            WfxxViewHolder holder = null;
            // A recycled view may hold the placeholder layout; checking the holder class in its
            // tag forces a fresh inflate instead of a wrong cast.
            if (convertView == null || !(convertView.getTag() instanceof WfxxViewHolder)) {
                // 初始化ViewHolder
                holder = new WfxxViewHolder();
                //  获取item的布局对象view
                convertView = inflater.inflate(R.layout.wfxx_list_item, null);
                holder.wfsjView = (TextView) convertView.findViewById(R.id.text_wfsj);
                holder.wfdzView = (TextView) convertView.findViewById(R.id.text_wfdz);
                holder.wfxwView = (TextView) convertView.findViewById(R.id.text_wfxx);
                holder.cjjgView = (TextView) convertView.findViewById(R.id.text_cjjg);
                holder.wfjfsView = (TextView) convertView.findViewById(R.id.text_wfjfs);
                holder.fkjeView = (TextView) convertView.findViewById(R.id.text_fkje);
                holder.tpcxButton = (Button) convertView.findViewById(R.id.btn_tpcx);
                holder.zizhuchufaButton = (Button) convertView.findViewById(R.id.btn_zizhuchufa);
                holder.jiaonafakuanButton = (Button) convertView.findViewById(R.id.btn_jiaonafakuan);
                holder.feishuiDuizhangButton = (Button) convertView.findViewById(R.id.btn_feishui_duizhang);
                holder.jkbjView = (TextView) convertView.findViewById(R.id.text_jkbj);
                holder.clbjView = (TextView) convertView.findViewById(R.id.text_clbj);
                holder.dsrView = (TextView) convertView.findViewById(R.id.text_dsr);
                holder.jdsbhView = (TextView) convertView.findViewById(R.id.text_jdsbh);
                holder.clsjView = (TextView) convertView.findViewById(R.id.text_clsj);

                // The holder tag lets later recycling skip the findViewById calls; button tags are
                // set separately and carry positions.
                convertView.setTag(holder);
            } else {
                // 取出holder    	    			
                holder = (WfxxViewHolder) convertView.getTag();
            }

            /**
             * 设置列表值
             */
            holder.wfsjView.setText(items.get(position).getWfsj());
            holder.wfdzView.setText(items.get(position).getWfdz());
            holder.wfxwView.setText(items.get(position).getWfxw());
            holder.cjjgView.setText(items.get(position).getCjjg());
            holder.wfjfsView.setText(items.get(position).getWfjfs());
            holder.fkjeView.setText(items.get(position).getFkje());
            // Visibility is set in both branches because a recycled row may still carry the
            // previous record's state. jkbj "0" shows the not-paid text, "1" shows the paid text,
            // and any other non-empty value, such as "2", shows the no-payment-needed text.
            if (TextUtils.isEmpty(items.get(position).jkbj)) {
                holder.jkbjView.setVisibility(View.GONE);
            } else {
                holder.jkbjView.setVisibility(View.VISIBLE);
                holder.jkbjView.setText("交款标记：" + (items.get(position).jkbj.equals("0") ? "未交款"
                        : items.get(position).jkbj.equals("1") ? "已交款" : "无需交款"));
            }
            // clbj "0" shows the not-handled text; any other non-empty value shows that a decision
            // has been issued.
            if (TextUtils.isEmpty(items.get(position).clbj)) {
                holder.clbjView.setVisibility(View.GONE);
            } else {
                holder.clbjView.setVisibility(View.VISIBLE);
                holder.clbjView.setText("处理标记：" + (items.get(position).clbj.equals("0") ? "未处理"
                        : "已生成决定书"));
            }
            if (TextUtils.isEmpty(items.get(position).dsr)) {
                holder.dsrView.setVisibility(View.GONE);
            } else {
                holder.dsrView.setVisibility(View.VISIBLE);
                holder.dsrView.setText("当事人：" + items.get(position).dsr);
            }
            if (TextUtils.isEmpty(items.get(position).jdsbh)) {
                holder.jdsbhView.setVisibility(View.GONE);
            } else {
                holder.jdsbhView.setVisibility(View.VISIBLE);
                holder.jdsbhView.setText("决定书编号：" + items.get(position).jdsbh);
            }
            if (TextUtils.isEmpty(items.get(position).clsj)) {
                holder.clsjView.setVisibility(View.GONE);
            } else {
                holder.clsjView.setVisibility(View.VISIBLE);
                holder.clsjView.setText("处理时间：" + items.get(position).clsj);
            }

            /**
             * 设置支持操作
             */
            holder.tpcxButton.setOnClickListener(tpcxListener);
            // A fresh wrapper is created on each bind and forwards the click to the shared
            // listener's onClick, which still reads the position from the tag.
            holder.zizhuchufaButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    zizhuchufaListener.onClick(view);
                }
            });
            holder.jiaonafakuanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    jiaonafakuanListener.onClick(view);
                }
            });
            // The reconciliation button is hidden on every row and never receives a position tag.
            holder.feishuiDuizhangButton.setVisibility(View.GONE);
            // Tags are rewritten on every bind because a recycled row's buttons still hold the old
            // position. Listeners read the tag only at click time, so setting the tags after the
            // listeners works.
            holder.tpcxButton.setTag(Integer.valueOf(position));
            holder.zizhuchufaButton.setTag(Integer.valueOf(position));
            holder.jiaonafakuanButton.setTag(Integer.valueOf(position));

        } else {
            // On a recycled placeholder view this fresh holder is replaced by the one stored in the
            // view's tag.
            WfxxEmptyViewHolder holder = new WfxxEmptyViewHolder();
            // The holder-class check keeps a recycled real row from being reused as the
            // placeholder.
            if (convertView == null || !(convertView.getTag() instanceof WfxxEmptyViewHolder)) {
                convertView = inflater.inflate(R.layout.list_empty, null);
                holder.tipView = (TextView) convertView.findViewById(R.id.empty_tip);
                holder.imageView = (ImageView) convertView.findViewById(R.id.empty_img);

                DisplayMetrics dm = new DisplayMetrics();
                //获取屏幕高度，设置空view的最小高度
                dm = context.getResources().getDisplayMetrics();
                // Screen height minus 100 px, for example 1920 − 100 = 1820 px, so the tip fills
                // most of the screen. It is applied only on inflate; a recycled placeholder keeps
                // the height it was given then.
                int height = dm.heightPixels - 100;
                convertView.setMinimumHeight(height);

                convertView.setTag(holder);
            } else {
                holder = (WfxxEmptyViewHolder) convertView.getTag();
            }

            // State 0, or any value above 3, matches no branch and leaves the tip text unchanged.
            if (emptyState == 1) {
                holder.tipView.setText("网络异常");
            } else if (emptyState == 2) {
                holder.tipView.setText("没有查询到数据，请稍后刷新重试");
            } else if (emptyState == 3) {
                holder.tipView.setText("您当前没有交通违法记录，请继续保持。");
            }
        }

        // Returns either a bound record row or the placeholder, whichever branch ran.
        return convertView;
    }

}
