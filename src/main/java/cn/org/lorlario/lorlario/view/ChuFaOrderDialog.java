/*
 * Shows a list of penalty-payment orders in a dialog, one row per PunishRecord, with row buttons
 * to refresh the order, continue payment in a web page, start reconciliation or close the order.
 * Call setOrders after construction: it installs the adapter over the shared orders list.
 * refreshOrder and closeOrder send a request through HttpRequestTask, then copy the server's first
 * returned record onto the matching list entry and tell the adapter to redraw. A LoadingDialog is
 * shown before each request and hidden when the reply arrives. The dialog's context must be a
 * ContextWrapper around an Activity, because several paths cast getBaseContext() to Activity.
 */
package cn.org.lorlario.lorlario.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.WebViewActivity;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.childUI.YiJianDuiZhangUI;
import cn.org.lorlario.lorlario.database.SystemDbHelper;
import cn.org.lorlario.lorlario.http.HttpRequestTask;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.manager.UserManager;
import cn.org.lorlario.lorlario.manager.VersionManager;
import cn.org.lorlario.lorlario.model.HZBHModel;
import cn.org.lorlario.lorlario.model.PunishRecord;
import cn.org.lorlario.lorlario.utils.GZJJLog;
import cn.org.lorlario.lorlario.utilsDB.DBManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ChuFaOrderDialog extends Dialog {
    private LayoutInflater layoutInflater;
    private ListView ordersListView;
    private ImageView deleteButton;
    /**
     * Created only in setOrders, so it stays null until a non-empty list has been supplied; the
     * response handlers call notifyDataSetChanged on it.
     */
    private BaseAdapter adapter;
    /**
     * Created lazily on the first showLoading call and reused by every later request.
     */
    private LoadingDialog loadingDialog;
    /**
     * The list passed to setOrders is held by reference; the refresh and close replies change its
     * elements in place, so the caller's list sees the new values.
     */
    private List<PunishRecord> orders;

    public ChuFaOrderDialog(Context context) {
        super(context, R.style.prompt_dialog_style);
        initViews();
    }

    private void initViews() {
        // Kept so getView can inflate row layouts without fetching the service on every bind.
        layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        setContentView(R.layout.chaxunchufa_dialog);
        ordersListView = (ListView) findViewById(R.id.chaxunchufa_listview);

        deleteButton = (ImageView) findViewById(R.id.chaxunchufa_listview_delete_dialog);
        // The image view acts only as a close control: tapping it dismisses the dialog.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void showLoading(String message) {
        // The loading dialog is built once, and only while the host Activity is not finishing; the
        // cast chain unwraps the dialog's ContextWrapper to reach that Activity.
        if (loadingDialog == null && !((Activity) ((ContextWrapper) getContext()).getBaseContext()).isFinishing()) {
            loadingDialog = new LoadingDialog((Activity) ((ContextWrapper) getContext()).getBaseContext(), message);
        }

        // showMessage replaces the text before showing, so a reused loading dialog shows the
        // current operation's message.
        if (!((Activity) ((ContextWrapper) getContext()).getBaseContext()).isFinishing()) {
            loadingDialog.showMessage(message);
        }
    }

    private void hideLoading() {
        // Dismisses only when the loading dialog exists, is showing and its Activity is still
        // alive; otherwise nothing happens.
        if (loadingDialog != null && loadingDialog.isShowing() && !((Activity) ((ContextWrapper) getContext()).getBaseContext()).isFinishing()) {
            loadingDialog.dismiss();
        }
    }

    public void setOrders(List<PunishRecord> orders) {
        // A null or empty list returns early, leaving any earlier list and adapter in place; on a
        // first call the list view stays without an adapter.
        if (orders == null || orders.size() <= 0 ) {
            return;
        }

        this.orders = orders;
        // A new adapter is built on each call, replacing the one the list view had before.
        adapter = new BaseAdapter() {
            @Override
            public Object getItem(int position) {
                return getOrderAt(position);
            }

            @Override
            public int getCount() {
                // Reads the field rather than the parameter, so it always counts the list stored
                // by the latest setOrders call.
                return ChuFaOrderDialog.this.orders.size();
            }

            // Helper added to the anonymous adapter; position runs from 0 to getCount() - 1.
            public PunishRecord getOrderAt(int position) {
                return ChuFaOrderDialog.this.orders.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Row ids are simply positions, so an id does not follow an order when the list
                // changes.
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                OrderViewHolder orderViewHolder;

                // A recycled row is reused only if it carries a holder tag; otherwise the row
                // layout is inflated and every child view is looked up once and cached in the
                // holder.
                if (convertView == null || convertView.getTag() == null) {
                    orderViewHolder = new OrderViewHolder();
                    convertView = layoutInflater.inflate(R.layout.chufa_order_list_item, null);
                    orderViewHolder.juedingshuhao = (TextView) convertView.findViewById(R.id.juedingshuhao);
                    orderViewHolder.payStepText = (TextView) convertView.findViewById(R.id.payStepStr);
                    orderViewHolder.orderNumberText = (TextView) convertView.findViewById(R.id.dingdanHao);
                    orderViewHolder.feeText = (TextView) convertView.findViewById(R.id.fee);
                    orderViewHolder.penaltyText = (TextView) convertView.findViewById(R.id.zhilajin);
                    orderViewHolder.paidFlagText = (TextView) convertView.findViewById(R.id.jiaokuanbiaoji);
                    orderViewHolder.actualPaymentText = (TextView) convertView.findViewById(R.id.jiaofeijin);
                    orderViewHolder.paymentTimeText = (TextView) convertView.findViewById(R.id.fukuanshijian);
                    orderViewHolder.responsibleText = (TextView) convertView.findViewById(R.id.zerenren);
                    orderViewHolder.licenseText = (TextView) convertView.findViewById(R.id.jiashizhenghao);
                    orderViewHolder.showMoreButton = (TextView) convertView.findViewById(R.id.chakangengduo);
                    orderViewHolder.refreshButton = (Button) convertView.findViewById(R.id.chufa_dingdan_shuaxin);

                    orderViewHolder.continuePayButton = (Button) convertView.findViewById(R.id.chufa_dingdan_jixujiaokuan);
                    orderViewHolder.reconcileButton = (Button) convertView.findViewById(R.id.chufa_dingdan_yijianduizhang);
                    orderViewHolder.closeOrderButton = (Button) convertView.findViewById(R.id.chufa_dingdan_guanbidingdan);

                    orderViewHolder.detailText = (TextView) convertView.findViewById(R.id.dingdanxiangqing);
                    orderViewHolder.detailShowText = (TextView) convertView.findViewById(R.id.dingdanxiangqing_show);
                    orderViewHolder.detailLayout = (LinearLayout) convertView.findViewById(R.id.dingdanxiangqing_layout);

                    convertView.setTag(orderViewHolder);
                } else {
                    orderViewHolder = (OrderViewHolder) convertView.getTag();
                }

                final PunishRecord record = getOrderAt(position);
                // Final copy of the holder so the "show more" listener can reach this row's views.
                final OrderViewHolder capturedHolder = orderViewHolder;

                orderViewHolder.juedingshuhao.setText("决定书号：" + record.punishNumber);
                orderViewHolder.payStepText.setText("当前进度：" + record.resultMsg);
                orderViewHolder.orderNumberText.setText("订单号：" + record.orderId);
                // Amounts are stored in hundredths of the displayed unit and divided by 100.0 as a
                // double; for example, fee 20050 shows as 200.5 and 300 shows as 3.0.
                orderViewHolder.feeText.setText("缴纳费用：" + record.fee / 100.0d + "元");
                orderViewHolder.penaltyText.setText("滞纳金：" + record.lateFee / 100.0d + "元");
                // Only 0 shows the unpaid text; any other value shows the paid text.
                orderViewHolder.paidFlagText.setText("交款标记：" + (record.paidFlag == 0 ? "未交款" : "已交款"));
                orderViewHolder.actualPaymentText.setText("实际缴纳金额：" + record.payFee / 100.0d + "元");

                // The view names do not match what they show: paymentTimeText carries createTime,
                // responsibleText carries payPlatform and licenseText carries payDate.
                orderViewHolder.paymentTimeText.setText("创建时间：" + record.createTime);
                orderViewHolder.responsibleText.setText("交款平台：" + record.payPlatform);
                orderViewHolder.licenseText.setText("付款时间：" + record.payDate);
                // Cleared first because a recycled row still holds the previous order's step text,
                // which the loop below would otherwise append to.
                orderViewHolder.detailShowText.setText("");
                if (!TextUtils.isEmpty(record.stepDescription)) {
                    // 各步骤以“|”分隔，逐条编号显示
                    String[] details = record.stepDescription.split("\\|");
                    // The counter advances only for non-empty segments, so "a||b" produces "1：a"
                    // and "2：b" on separate lines.
                    int i = 1;
                    for (String str : details) {
                        if (TextUtils.isEmpty(str)) {
                            continue;
                        }
                        // The first kept segment is set without a leading newline; each later one
                        // is appended after a newline.
                        if (TextUtils.isEmpty(orderViewHolder.detailShowText.getText())) {
                            orderViewHolder.detailShowText.setText(i++ + "：" + str);
                        } else {
                            orderViewHolder.detailShowText.setText(orderViewHolder.detailShowText.getText() + "\n" + i++ + "：" + str);
                        }
                    }
                }

                // Listeners are reattached on every bind so each button acts on the record now
                // shown in this row. This one reveals the hidden time, platform, date and detail
                // views, then hides itself.
                orderViewHolder.showMoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        capturedHolder.paymentTimeText.setVisibility(View.VISIBLE);
                        capturedHolder.responsibleText.setVisibility(View.VISIBLE);
                        capturedHolder.licenseText.setVisibility(View.VISIBLE);
                        capturedHolder.detailLayout.setVisibility(View.VISIBLE);

                        capturedHolder.showMoreButton.setVisibility(View.GONE);
                    }
                });

                orderViewHolder.refreshButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refreshOrder(record);
                    }
                });

                orderViewHolder.continuePayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The payment page URL is repayUrl plus query parameters for the
                        // punishment number, the current user's yhbh and login token, a fixed
                        // ctype of 1 and the app's current version.
                        String urlString = record.repayUrl + "?punishNumber=" + record.punishNumber + "&yhbh=" + UserManager.getInstance().getUser()
                                .yhbh + "&logontoken=" + UserManager.getInstance().getUser().logontoken + "&ctype=1&cver=" + VersionManager
                                .getInstance().getCurrentVersion();
                        // Opens the page in WebViewActivity, launched from the Activity that the
                        // dialog's context wraps.
                        WebViewActivity.startForResult(((ContextWrapper) getContext()).getBaseContext(), urlString, true, 0);
                    }
                });

                orderViewHolder.reconcileButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        YiJianDuiZhangUI.start((Activity) ((ContextWrapper) getContext()).getBaseContext(), record.punishNumber);
                    }
                });

                orderViewHolder.closeOrderButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeOrder(record);
                    }
                });

                // Each action button is shown only when its flag equals 1. Visibility is set on
                // every bind, so a recycled row shows the buttons for its current record.
                orderViewHolder.continuePayButton.setVisibility(record.continuePayFlag == 1 ? View.VISIBLE : View.GONE);
                orderViewHolder.reconcileButton.setVisibility(record.reconcileFlag == 1 ? View.VISIBLE : View.GONE);
                orderViewHolder.closeOrderButton.setVisibility(record.closeOrderFlag == 1 ? View.VISIBLE : View.GONE);

                return convertView;
            }
        };

        ordersListView.setAdapter(adapter);
    }

    /**
     * Shows the loading dialog, then posts a request carrying the order's orderId and groupId. The
     * reply callback reports the outcome in a toast and merges the returned record into the list.
     */
    private void refreshOrder(final PunishRecord record) {
        showLoading("刷新中...请稍后");

        final HttpRequestTask request;
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public JSONObject createRequest() {
                // If building the parameters throws, the method returns null instead of a partly
                // filled object.
                JSONObject json = null;

                try {
                    json = new RequestParams();
                    json.put("optype", 4004);
                    json.put("order_id", record.orderId);
                    json.put("groupid", record.groupId);
                    json.put("taskid", "get_all_juedinshu");
                } catch (Exception e) {
                    json = null;
                }

                return json;
            }

            @Override
            public void onResponse(JSONObject obj) {
                // Calls createRequest again only to log it; each call builds a fresh parameter
                // object.
                GZJJLog.log(GZJJLog.LOGINFO.E, "zj", " this all order is " + obj + "   this get json " + createRequest());

                // Runs before any early return, so the loading dialog comes down whatever the
                // reply holds.
                hideLoading();
                // Uses the server's non-empty "msg" when there is one; a null reply or an empty
                // message shows the fallback refresh-failure text.
                Toast.makeText(getContext(), obj != null && !TextUtils.isEmpty(obj.optString("msg")) ? obj.optString("msg") : "刷新失败，请稍后再试",
                        Toast.LENGTH_SHORT).show();

                if (obj == null) {
                    return;
                }

                // A result of -239 is treated as a feedback notice. The alert shows yjfksm with
                // the receipt id yjfkid; pressing OK closes this dialog and then offers to save
                // that receipt id.
                if(obj.optInt("result")==-239){
                    new AlertDialog.Builder(getContext()).setTitle("提示").setMessage(obj.optString("yjfksm")+"。（反馈回执编号："
                            +obj.optString("yjfkid")+"）")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dismiss();
                                    showFeedbackSaved(obj.optString("yjfkid"));
                                }
                            }).create().show();
                    return;
                }

                // Only the first parsed record is used. It is matched to a list entry by orderId,
                // so each entry in the list must have a non-null orderId.
                List<PunishRecord> tempRecords = PunishRecord.jsonToModel(obj);
                if (tempRecords != null && tempRecords.size() > 0) {
                    // This loop variable shadows the record parameter captured from the row; it
                    // refers to the list entry being compared.
                    for (PunishRecord record : ChuFaOrderDialog.this.orders) {
                        if (record.orderId.equals(tempRecords.get(0).orderId)) {
                            record.punishNumber = tempRecords.get(0).punishNumber;
                            record.payStep = tempRecords.get(0).payStep;
                            record.resultMsg = tempRecords.get(0).resultMsg;
                            record.orderNumber = tempRecords.get(0).orderNumber;
                            record.fee = tempRecords.get(0).fee;
                            record.lateFee = tempRecords.get(0).lateFee;
                            record.payFee = tempRecords.get(0).payFee;
                            record.payDate = tempRecords.get(0).payDate;
                            record.personLiable = tempRecords.get(0).personLiable;
                            record.drivingLicense = tempRecords.get(0).drivingLicense;
                            record.orderId = tempRecords.get(0).orderId;
                            record.groupId = tempRecords.get(0).groupId;
                            record.createTime = tempRecords.get(0).createTime;
                            record.payPlatform = tempRecords.get(0).payPlatform;
                            record.paidFlag = tempRecords.get(0).paidFlag;
                            record.reconcileFlag = tempRecords.get(0).reconcileFlag;
                            record.closeOrderFlag = tempRecords.get(0).closeOrderFlag;
                            record.continuePayFlag = tempRecords.get(0).continuePayFlag;
                            record.repayUrl = tempRecords.get(0).repayUrl;
                            record.stepDescription = tempRecords.get(0).stepDescription;

                            // Redraws the list so the row shows the copied values, including new
                            // button flags; the loop stops at the first matching entry.
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }

            @Override
            public int getOpType() {
                // Same value as the optype put into the request body.
                return 4004;
            }

            @Override
            public String getTag() {
                // Refresh and close use the same tag.
                return "chaxun_dialog_dingdan";
            }
        };

        // The listener is attached before the request is queued, so the callback is in place when
        // the reply comes back.
        request=new HttpRequestTask();

        request.setListener(callback);
        request.queuePostWithType(4004, callback.createRequest().toString(),
                "version");
    }

    /**
     * Shows the receipt id in an alert. Its "save" button stores an HZBHModel in the local
     * database, holding the current time, the current user's phone number, ID number and name, a
     * fixed feedback type, and empty region, category and plate.
     */
    private void showFeedbackSaved(final String feedbackCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("提示");
        builder.setMessage("请记住你的唯一查询反馈结果的回执编号：" + feedbackCode + ",请在查询意见反馈中点击右边箭头获取");
        builder.setNegativeButton("保存", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 24-hour pattern: year-month-day hour:minute:second.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                HZBHModel model = new HZBHModel();
                model.shijian = format.format(new Date(System.currentTimeMillis()));
                model.shouji = UserManager.getInstance().getUser().sjhm;
                model.shenfen = UserManager.getInstance().getUser().sfzmhm;
                model.xinming = UserManager.getInstance().getUser().xm;
                model.feedback = "一键对账";
                model.huizhibianhao = feedbackCode;
                model.suoshudiqu = "";
                model.suoshufenlei = "";
                model.haopai = "";

                DBManager.getInstance(SystemDbHelper.getInstance()).insert(HZBHModel.class, model);
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Works like refreshOrder, with its own optype and failure text; its reply handler has no -239
     * branch, so every non-null reply goes straight to the merge.
     */
    private void closeOrder(final PunishRecord record) {
        showLoading("关闭中...请稍后");

        final HttpRequestTask request;
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public JSONObject createRequest() {
                JSONObject json = null;

                try {
                    json = new RequestParams();
                    json.put("optype", 4006);
                    json.put("order_id", record.orderId);
                    json.put("groupid", record.groupId);
                    json.put("taskid", "get_all_juedinshu");
                } catch (Exception e) {
                    json = null;
                }

                return json;
            }

            @Override
            public void onResponse(JSONObject obj) {
                GZJJLog.log(GZJJLog.LOGINFO.E, "zj", " this all order is " + obj + "   this get json " + createRequest());

                hideLoading();
                Toast.makeText(getContext(), obj != null && !TextUtils.isEmpty(obj.optString("msg")) ? obj.optString("msg") : "订单关闭失败，请稍后再试",
                        Toast.LENGTH_SHORT).show();

                if (obj == null) {
                    return;
                }

                List<PunishRecord> tempRecords = PunishRecord.jsonToModel(obj);
                if (tempRecords != null && tempRecords.size() > 0) {
                    for (PunishRecord record : ChuFaOrderDialog.this.orders) {
                        if (record.orderId.equals(tempRecords.get(0).orderId)) {
                            record.punishNumber = tempRecords.get(0).punishNumber;
                            record.payStep = tempRecords.get(0).payStep;
                            record.resultMsg = tempRecords.get(0).resultMsg;
                            record.orderNumber = tempRecords.get(0).orderNumber;
                            record.fee = tempRecords.get(0).fee;
                            record.lateFee = tempRecords.get(0).lateFee;
                            record.payFee = tempRecords.get(0).payFee;
                            record.payDate = tempRecords.get(0).payDate;
                            record.personLiable = tempRecords.get(0).personLiable;
                            record.drivingLicense = tempRecords.get(0).drivingLicense;
                            record.orderId = tempRecords.get(0).orderId;
                            record.groupId = tempRecords.get(0).groupId;
                            record.createTime = tempRecords.get(0).createTime;
                            record.payPlatform = tempRecords.get(0).payPlatform;
                            record.paidFlag = tempRecords.get(0).paidFlag;
                            record.reconcileFlag = tempRecords.get(0).reconcileFlag;
                            record.closeOrderFlag = tempRecords.get(0).closeOrderFlag;
                            record.continuePayFlag = tempRecords.get(0).continuePayFlag;
                            record.repayUrl = tempRecords.get(0).repayUrl;
                            record.stepDescription = tempRecords.get(0).stepDescription;

                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }

            @Override
            public int getOpType() {
                return 4006;
            }

            @Override
            public String getTag() {
                return "chaxun_dialog_dingdan";
            }
        };

        request=new HttpRequestTask();
        request.setListener(callback);
        request.queuePostWithType(4003, callback.createRequest().toString(),
                "version");
    }

    /**
     * Caches one row's child views and is stored as the row's tag. It is an inner class, so each
     * instance also holds a reference to the dialog.
     */
    class OrderViewHolder {
        public TextView juedingshuhao;
        public TextView payStepText;
        public TextView orderNumberText;
        public TextView feeText;
        public TextView penaltyText;
        public TextView paidFlagText;
        public TextView actualPaymentText;
        public TextView paymentTimeText;
        public TextView responsibleText;
        public TextView licenseText;

        public TextView showMoreButton;

        public TextView detailText;
        public TextView detailShowText;
        public LinearLayout detailLayout;

        public Button refreshButton;
        public Button continuePayButton;
        public Button reconcileButton;
        public Button closeOrderButton;
    }
}
