/*
 * Feeds a ListView with one row per ViolationRecord, or with one full-screen placeholder row when
 * the list is null or empty. getCount reports 1 in that case, and getView then draws a tip chosen
 * by emptyState. Each real row has two buttons whose listeners capture the row position and look
 * up the record only when tapped. One button hands the record to the OnPayClickListener given to
 * the constructor. The other builds a payment page address from the constructor's plate details,
 * the current user's yhbh and logontoken, and the app version, then opens that address in
 * WebViewActivity.
 */
package cn.org.lorlario.lorlario.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.WebViewActivity;
import cn.org.lorlario.lorlario.manager.AppConstants;
import cn.org.lorlario.lorlario.manager.UserManager;
import cn.org.lorlario.lorlario.manager.VersionManager;
import cn.org.lorlario.lorlario.model.ViolationRecord;
import cn.org.lorlario.lorlario.utils.GZJJLog;

import java.util.List;

/**
 * 描述：适用于自主处罚信息列表的Adapter<br>
 */

public class ZzcfListAdapter extends BaseAdapter {
    /**
     * Needed both to create the inflater and to launch WebViewActivity from a row's button.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * A null or empty list makes getCount return 1 and getView draw the placeholder.
     */
    private List<ViolationRecord> items;

    /**
     * 列表为空时显示的状态
     * 0-未知状态（正在请求中）
     * 1-网络异常
     * 2-没有查询到数据
     * 3-正常（没有已生成决定书号的处罚信息）
     */
    private int emptyState = 0;

    /**
     * 自主处罚的自定义ViewHolder
     */
    public final class ZzcfViewHolder {
        public TextView wfsjView; //违法时间
        public TextView wfdzView; //违法地址
        public TextView wfxwView; //违法行为
        public TextView cjjgView; //采集机关
        public TextView wfjfsView; //违法记分数
        public TextView fkjeView; //罚款金额
        public TextView clsjView; //处理时间
        public TextView jdsbhView;  //决定书编号
        /**
         * Filled from getJjdh with no label added.
         */
        public TextView jjdhView;

        public Button checkPayResultButton; //查询支付结果
        public Button goToPayButton; //去缴费

    }

    /**
     * 自定义空view
     */
    public final class ZzcfEmptyViewHolder {
        public TextView tipView;
        public ImageView imageView;
    }

    /**
     * These three values are fixed for the adapter's lifetime, are the same for every row, and are
     * used only in the payment address.
     */
    private String licensePlate;

    private String licensePlateType;

    private String engineNumber;

    /**
     * 构造方法
     *
     * @param context1 上下文
     * @param items1   信息列表
     */
    public ZzcfListAdapter(Context context1, List<ViolationRecord> items1, OnPayClickListener payClickListener, String licensePlate, String licensePlateType, String engineNumber) {
        // payListener is stored here, and every row's check button calls it.
        context = context1;
        inflater = LayoutInflater.from(context);
        items = items1;
        this.payListener = payClickListener;
        this.licensePlate = licensePlate;
        this.licensePlateType = licensePlateType;
        this.engineNumber = engineNumber;

    }

    /**
     * 更新列表
     *
     * @param items1 新的信息列表
     */
    public void setItems(List<ViolationRecord> items1) {
        // Only swaps the reference, and the caller still has to call notifyDataSetChanged.
        // Listeners that are already bound read this field when tapped, so a tap uses the new list
        // even before the redraw.
        this.items = items1;
    }

    /**
     * 设置列表页面ListView为空时显示的状态
     */
    public void setEmptyState(int state) {
        // Read only while the placeholder is drawn; 0 or an unknown value leaves the tip text
        // unchanged.
        this.emptyState = state;
    }

    /**
     * For example, an empty list gives 1, with position 0 drawn as the placeholder; a list of 3
     * records gives 3 real rows.
     */
    @Override
    public int getCount() {
        // 没有数据时候，返回1是为了让listview显示 加载为空 
        return (items == null || items.size() == 0) ? 1 : items.size();
    }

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
        // Same null-or-empty test as getCount, so the placeholder appears exactly when getCount
        // returned its single fake row.
        if (items != null && items.size() != 0) {
            ZzcfViewHolder holder = null;
            // A recycled view may be the placeholder layout, so the holder class in its tag
            // decides whether to inflate afresh.
            if (convertView == null || !(convertView.getTag() instanceof ZzcfViewHolder)) {
                // 初始化ViewHolder
                holder = new ZzcfViewHolder();
                //  获取item的布局对象view
                convertView = inflater.inflate(R.layout.zzcf_list_item, null);
                holder.wfsjView = (TextView) convertView.findViewById(R.id.text_wfsj);
                holder.wfdzView = (TextView) convertView.findViewById(R.id.text_wfdz);
                holder.wfxwView = (TextView) convertView.findViewById(R.id.text_wfxx);
                holder.cjjgView = (TextView) convertView.findViewById(R.id.text_cjjg);
                holder.wfjfsView = (TextView) convertView.findViewById(R.id.text_wfjfs);
                holder.fkjeView = (TextView) convertView.findViewById(R.id.text_fkje);
                holder.clsjView = (TextView) convertView.findViewById(R.id.text_clsj);
                holder.jdsbhView = (TextView) convertView.findViewById(R.id.text_jdsbh);
                holder.jjdhView = (TextView) convertView.findViewById(R.id.text_jjdh);
                holder.checkPayResultButton = (Button) convertView.findViewById(R.id.check_pay_result);
                holder.goToPayButton = (Button) convertView.findViewById(R.id.go_to_pay_money);

                convertView.setTag(holder);
            } else {
                // 取出holder    	    			
                holder = (ZzcfViewHolder) convertView.getTag();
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
            // Unlike the other text views in this layout's sibling adapter, the processing time
            // and decision number are always shown, without a label and without being hidden when
            // empty.
            holder.clsjView.setText(items.get(position).getClsj());
            holder.jdsbhView.setText(items.get(position).getJdsbh());
            holder.jjdhView.setText(items.get(position).getJjdh());

            /**
             * 支持操作的点击事件
             */
            holder.checkPayResultButton.setOnClickListener(new View.OnClickListener() {
                // Looks up items.get(position) at tap time, so it reads whatever list the adapter
                // holds then.
                @Override
                public void onClick(View view) {
                    payListener.onPayClick(items.get(position));
                }
            });

            holder.goToPayButton.setOnClickListener(new View.OnClickListener() {
                // The address is assembled at tap time, so it uses the user's current yhbh and
                // logontoken and the record's jdsbh as punishNumber; ctype is always 1.
                @Override
                public void onClick(View view) {
                    // 拼接在线缴款页面地址
                    String url = AppConstants.payUrl + "?licensePlate=" + licensePlate + "&licensePlateType=" +
                            licensePlateType + "&engineNumber=" + engineNumber + "&punishNumber="
                            + items.get(position).getJdsbh() + "&yhbh=" + UserManager.getInstance().getUser().yhbh
                            + "&logontoken=" + UserManager.getInstance().getUser().logontoken
                            + "&ctype=1&cver=" + VersionManager.getInstance().getCurrentVersion();
                    // 日志中隐藏登录令牌
                    GZJJLog.log(GZJJLog.LOGINFO.E, "zj", "this is url i " + url.replaceAll("logontoken=[^&]*", "logontoken=***"));
                    // Opens the full address. Only the logged copy had its token replaced, so
                    // "logontoken=abc&ctype=1" appears in the log as "logontoken=***&ctype=1".
                    WebViewActivity.startForResult(context, url, false, 10000);
                }
            });

        } else {
            ZzcfEmptyViewHolder holder = new ZzcfEmptyViewHolder();
            // The holder-class check keeps a recycled real row from being reused as the
            // placeholder.
            if (convertView == null || !(convertView.getTag() instanceof ZzcfEmptyViewHolder)) {
                convertView = inflater.inflate(R.layout.list_empty, null);
                holder.tipView = (TextView) convertView.findViewById(R.id.empty_tip);
                holder.imageView = (ImageView) convertView.findViewById(R.id.empty_img);

                DisplayMetrics dm = new DisplayMetrics();
                //获取屏幕高度，设置空view的最小高度
                dm = context.getResources().getDisplayMetrics();
                // Screen height minus 100 px, for example 2340 − 100 = 2240 px. It is set only
                // when the placeholder is inflated, not when it is recycled.
                int height = dm.heightPixels - 100;
                convertView.setMinimumHeight(height);

                convertView.setTag(holder);
            } else {
                holder = (ZzcfEmptyViewHolder) convertView.getTag();
            }

            // State 0, or any value above 3, matches no branch and keeps the tip's earlier text.
            if (emptyState == 1) {
                holder.tipView.setText("网络异常");
            } else if (emptyState == 2) {
                holder.tipView.setText("没有查询到数据，请稍后刷新重试");
            } else if (emptyState == 3) {
                holder.tipView.setText("您当前没有已生成决定书号的处罚信息，如您已经提交处罚，请稍后下拉刷新");
            }
        }

        return convertView;
    }

    /**
     * Assigned only in the constructor and called from each row's check-pay-result button.
     */
    private OnPayClickListener payListener;

    /**
     * Implemented by the screen to receive the record of the row whose check button was tapped.
     */
    public interface OnPayClickListener {
        void onPayClick(ViolationRecord bill);
    }

}
