/*
 * Shows the driving licences bound to the phone number passed in the launching Intent and lets the
 * user unbind selected ones or all of them. loadModels fetches a page of BindZhengModel rows into
 * bindModels, and refreshAdapter pushes that list into the pull-to-refresh list. Row clicks, the
 * select-all box and the unbind buttons all read and write each model's isChecked flag, so the
 * count shown on unbindSelectedButton is recomputed after every change. unbindCars sends the
 * chosen rows (or an unbind-all request) and, once the user confirms the result dialog on success,
 * removes them from bindModels locally.
 */
package cn.org.lorlario.lorlario;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.org.lorlario.lorlario.adapter.BaseListAdapter;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.model.BindZhengModel;
import cn.org.lorlario.lorlario.refreshView.PullToRefreshBase;
import cn.org.lorlario.lorlario.refreshView.PullToRefreshListView;
import cn.org.lorlario.lorlario.view.EmptyView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnBondZhengUI extends BaseActivity {


    private EditText idNumberInput; // 身份证查询码输入框
    private TextView licenseLabel; // 驾驶证查询结果提示
    private PullToRefreshListView refreshListView;
    private BaseListAdapter<BindZhengModel> adapter;
    private Button checkButton;
    /**
     * Next page number requested from the server. It starts at 1, is set back to 1 by the query
     * button and pull-down, and is advanced in loadModels' response only when the returned page
     * had rows.
     */
    private int page = 1;
    /**
     * Each row's isChecked flag is the selection state that every handler below reads. The
     * reference is replaced when page 1 arrives, which is why refreshAdapter hands the current
     * list to the adapter each time.
     */
    private List<BindZhengModel> bindModels = new ArrayList<BindZhengModel>(); // 绑定驾驶证数组
    private CheckBox selectAllCheckBox; // 全选按钮
    private Button unbindSelectedButton; // 解绑选中的驾驶证
    private Button unbindAllButton; // 解绑所有驾驶证
    private String phoneNumber; // 接收传递过来的手机号码

    /**
     * Launch helper; the phone goes into the "sjhm" extra that onCreate reads back into
     * phoneNumber, which both requests send.
     */
    public static void start(Activity from, String phone) {
        Intent intent = new Intent(from, UnBondZhengUI.class);
        intent.putExtra("sjhm", phone);
        from.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lorlario_unbind_zheng_ui);
        phoneNumber = getIntent().getStringExtra("sjhm");
        bindHeadViews();
        headTitleView.setText("驾驶证解绑");
        leftTopButton.setVisibility(View.VISIBLE);
        leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
        leftTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        unbindAllButton = (Button) findViewById(R.id.unbind_all_car_info);
        refreshListView = (PullToRefreshListView) findViewById(R.id.all_dadui_list);
        unbindSelectedButton = (Button) findViewById(R.id.unbind_current_selected);
        selectAllCheckBox = (CheckBox) findViewById(R.id.unbind_all_car_info_all_select);
        licenseLabel = (TextView) findViewById(R.id.jiashizheng_tv_label);
        idNumberInput = (EditText) findViewById(R.id.shenfenzheng_number_input);
        checkButton = (Button) findViewById(R.id.check_current_sfzmhm);
        // Shown by the list whenever the adapter has no rows, including after a -153 response or
        // an unbind-all clears bindModels.
        refreshListView.setEmptyView(new EmptyView(this).setIconAndText(R.drawable.ic_launcher, "当前没有绑定驾驶证，请下拉刷新"));
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resetting to page 1 makes the response replace the list instead of appending, so
                // a new query code starts a fresh result set.
                page = 1;
                loadModels();
            }
        });
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Ignores clicks before any rows are loaded.
                if (bindModels == null || bindModels.size() <= 0) {
                    return;
                }
                // The click position is treated as one past the row's index in bindModels, so
                // position 1 toggles the first model.
                bindModels.get(position - 1).isChecked = !bindModels.get(position - 1).isChecked;
                // The select-all box is ticked only if every row is now checked, e.g. unchecking
                // one of three rows clears it.
                boolean isAllCheck = true;
                for (BindZhengModel model : bindModels) {
                    if (!model.isChecked) {
                        isAllCheck = false;
                        break;
                    }
                }
                selectAllCheckBox.setChecked(isAllCheck);
                // Recounts checked rows for the button label; e.g. two of three checked gives
                // "(2)".
                int size = 0;
                for (BindZhengModel model : bindModels) {
                    if (model.isChecked) {
                        size++;
                    }
                }
                unbindSelectedButton.setText("解绑选中驾驶证(" + size + ")");
                adapter.notifyDataSetChanged();
            }
        });
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Pull-down restarts at page 1 so the reply replaces bindModels.
                page = 1;
                loadModels();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Pull-up keeps the current page value, so the reply is appended to bindModels.
                loadModels();
            }
        });
        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bindModels == null || bindModels.size() <= 0) {
                    return;
                }
                // isSelect becomes true if any row is unchecked; then all rows are checked,
                // otherwise all are unchecked. E.g. three rows with two checked become three
                // checked and the label reads "(3)"; pressing again clears all and shows "(0)".
                boolean isSelect = false;
                for (BindZhengModel model : bindModels) {
                    if (!model.isChecked) {
                        isSelect = true;
                        break;
                    }
                }
                if (isSelect) {
                    for (BindZhengModel model : bindModels) {
                        model.isChecked = true;
                    }
                    selectAllCheckBox.setChecked(true);
                } else {
                    for (BindZhengModel model : bindModels) {
                        model.isChecked = false;
                    }
                    selectAllCheckBox.setChecked(false);
                }
                // The adapter is created only by refreshAdapter, so this guards the case where it
                // has not run yet.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                int size = 0;
                for (BindZhengModel model : bindModels) {
                    if (model.isChecked) {
                        size++;
                    }
                }
                unbindSelectedButton.setText("解绑选中驾驶证(" + size + ")");
            }
        });
        unbindSelectedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty list and a list with nothing checked both give the same toast and send
                // no request.
                if (bindModels == null || bindModels.size() <= 0) {
                    showToast("请先选择一个驾驶证");
                    return;
                }
                boolean isPerfect = false;
                for (BindZhengModel model : bindModels) {
                    if (model.isChecked) {
                        isPerfect = true;
                        break;
                    }
                }   // 是否包含有选中的
                if (!isPerfect) {
                    showToast("请先选择一个驾驶证");
                    return;
                }
                final AlertDialog.Builder builder = new AlertDialog.Builder(UnBondZhengUI.this);
                builder.setTitle("提示");
                builder.setMessage("您确定解绑当前选中的所有驾驶证信息吗？");
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Collects the checked rows in list order; these models are what
                        // unbindCars sends and later removes on success.
                        List<BindZhengModel> temp = new ArrayList<BindZhengModel>();
                        for (BindZhengModel model : bindModels) {
                            if (model.isChecked) {
                                temp.add(model);
                            }
                        }
                        // E.g. 51 checked rows stop here with a toast and nothing is sent.
                        if (temp.size() > 50) {   // 一次最多解绑50个驾驶证
                            showToast("一次解绑不能超过50个驾驶证");
                            return;
                        }
                        // dataType 0 means only the listed models are unbound.
                        unbindCars(temp, 0);
                    }
                });
                Dialog dialog = builder.create();
                // With cancel and outside touches disabled, only the two buttons close the dialog.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });
        unbindAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(UnBondZhengUI.this);
                builder.setTitle("提示");
                builder.setMessage("您确定解绑所有绑定的驾驶证吗？解绑成功后会清空所有绑定的驾驶证信息，如需增加绑定请到“修改联系方式”模块进行修改。");
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // dataType 1 with no list sends an empty data array and, on success,
                        // clears the whole local list.
                        unbindCars(null, 1);
                    }
                });
                Dialog dialog = builder.create();
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });
        // Initial fetch with page still 1.
        loadModels();
    }

    @Override
    public void initDataHook() {

    }

    /**
     * Requests one page of bound licences (50 per page) for phoneNumber and the query code typed
     * in idNumberInput. The callback is handed to handleResponse; its onResponse hides the loading
     * indicator, ends the pull-to-refresh animation and updates bindModels.
     */
    private void loadModels() {
        showLoading();
        ResponseCallback callback = new ResponseCallback() {

            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams params = new RequestParams();
                    params.put("optype", 1104);
                    params.put("taskid", "get_zizhu_chufa_code");
                    params.put("jblx", 0);
                    params.put("sjhm", phoneNumber);
                    // The current page value is sent as the start parameter, so pull-up asks for
                    // the page after the last non-empty one.
                    params.put("start", page);
                    params.put("sfzmhm", idNumberInput.getText().toString());
                    params.put("pageSize", 50);
                    return params;
                } catch (Exception e) {
                }
                return null;
            }

            @Override
            public String getTag() {
                return UnBondZhengUI.this.getClass().getSimpleName();
            }

            @Override
            public int getOpType() {
                return 1104;
            }

            @Override
            public void onResponse(JSONObject response) {
                hideLoading();
                refreshListView.onRefreshComplete();
                // Any message getResultMessage extracts is toasted before the result code is
                // examined.
                String message = getResultMessage(response, "获取驾驶证信息失败");
                if (!TextUtils.isEmpty(message)) {
                    showToast(message);
                }
                if (response != null) {
                    if (response.optInt("result") == 0) { // 有绑定的驾驶证信息
                        if (response.optInt("result") == 0) {
                            licenseLabel.setText("查询结果提示：" + response.optString("text"));
                        } else {
                            licenseLabel.setText("查询结果提示：" + response.optString("msg"));
                        }
                        // Paging example: page 1 returns 50 rows, so bindModels becomes those
                        // rows, the label resets to "(0)" and page becomes 2. A pull-up then sends
                        // start=2; if it returns 0 rows, nothing is appended and page stays 2, so
                        // the next pull-up repeats start=2.
                        List<BindZhengModel> temp = BindZhengModel.jsonToModel(response);
                        if (page == 1) {
                            bindModels = temp;
                            unbindSelectedButton.setText("解绑选中驾驶证(0)");
                        } else {
                            bindModels.addAll(temp);
                        }
                        if (temp.size() > 0)
                            page++;
                        refreshAdapter();
                    } else if (response.optInt("result") == -153) {
                        bindModels.clear();
                        refreshAdapter();
                    }
                }
            }
        };
        handleResponse(callback);
    }

    /**
     * Creates the adapter on the first call and attaches it to the list; later calls give it the
     * current bindModels, which may be a new list object after a page-1 load. A null bindModels
     * leaves the list untouched.
     */
    private void refreshAdapter() {
        if (bindModels == null) return;
        if (adapter == null) {
            adapter = new BaseListAdapter<BindZhengModel>(this, bindModels) {
                @Override
                public View bindItemView(int position, View convertView, BindZhengModel bean) {
                    ZhengViewHolder viewHolder = null;
                    // A recycled row is reused only if it carries a holder tag; otherwise the row
                    // layout is inflated and its views cached in a new holder.
                    if (convertView == null || convertView.getTag() == null) {
                        convertView = inflater.inflate(R.layout.select_car_to_unbind_child_view, null);
                        viewHolder = new ZhengViewHolder();
                        viewHolder.nameText = (TextView) convertView.findViewById(R.id.select_car_hphm);
                        viewHolder.typeText = (TextView) convertView.findViewById(R.id.select_car_hpzl);
                        viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.select_car_checkbox);
                        convertView.setTag(viewHolder);
                    } else {
                        viewHolder = (ZhengViewHolder) convertView.getTag();
                    }
                    viewHolder.nameText.setText("证件姓名：" + bean.name);
                    // Only the name line is used; the second text view is hidden for every row.
                    viewHolder.typeText.setVisibility(View.GONE);
                    // The checkbox mirrors the model flag, so toggling isChecked and calling
                    // notifyDataSetChanged is how the handlers update it.
                    viewHolder.checkBox.setChecked(bean.isChecked);
                    return convertView;
                }
            };
            refreshListView.setAdapter(adapter);
        } else {
            adapter.setItems(bindModels);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Caches a row's views so recycled rows skip repeated findViewById calls.
     */
    private class ZhengViewHolder {
        public TextView nameText, typeText;
        public CheckBox checkBox;
    }


    /**
     * Sends the unbind request; dataType 0 unbinds the given models by their zhengjianhao, and
     * dataType 1 with a null list unbinds all. The local list changes only after the user presses
     * the positive button of the result dialog and the result code is 0.
     */
    private void unbindCars(final List<BindZhengModel> models, final int dataType) {
        showLoading();
        ResponseCallback callback = new ResponseCallback() {

            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams params = new RequestParams();
                    params.put("optype", 1105);
                    params.put("taskid", "get_zizhu_chufa_code");
                    params.put("jblx", 0);
                    params.put("jszh", "");
                    params.put("dabh", "");
                    params.put("xm", "");
                    params.put("sjhm", phoneNumber);
                    JSONArray array = new JSONArray();
                    // For dataType 0 each model becomes one object in the data array, e.g. two
                    // selected rows give two entries; for dataType 1 the array stays empty.
                    if (dataType == 0) {
                        if (models != null && models.size() > 0) {
                            for (int i = 0; i < models.size(); i++) {
                                JSONObject imod = new JSONObject();
                                imod.put("sfzmhm", models.get(i).zhengjianhao);
                                array.put(imod);
                            }
                        }
                    }
                    params.put("data_type", dataType);
                    params.put("data", array);
                    params.put("sfzmhm", "");
                    return params;
                } catch (Exception e) {
                }
                return null;
            }

            @Override
            public String getTag() {
                return UnBondZhengUI.this.getClass().getSimpleName();
            }

            @Override
            public int getOpType() {
                return 1105;
            }

            @Override
            public void onResponse(final JSONObject response) {
                hideLoading();
                if (response != null) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(UnBondZhengUI.this);
                    builder.setTitle("提示");
                    // The dialog shows the server message or the default text whatever the result
                    // code is; success is checked only when the dialog is confirmed.
                    builder.setMessage(getMessageOrDefault("请求成功"));
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Pressing the negative button closes the dialog without touching
                            // bindModels or the label.
                            if (response.optInt("result") == 0) {
                                if (dataType == 0) {
                                    if (models != null && models.size() > 0) {
                                        // Iterates over a copy because removing from bindModels
                                        // while looping over it would throw
                                        // ConcurrentModificationException.
                                        List<BindZhengModel> t = new ArrayList<BindZhengModel>(bindModels);
                                        for (int i = 0; i < models.size(); i++) {
                                            for (BindZhengModel itemM : t) {
                                                // A row is removed when both name and zhengjianhao
                                                // match a sent model, so duplicate rows with the
                                                // same pair are all removed.
                                                if (itemM.name.equals(models.get(i).name) && itemM.zhengjianhao.equals(models.get(i).zhengjianhao)) {
                                                    bindModels.remove(itemM);
                                                }
                                            }
                                        }
                                        t.clear();
                                    }
                                } else {
                                    bindModels.clear();
                                }
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                // All remaining rows keep their flags, but the label is reset to
                                // zero.
                                unbindSelectedButton.setText("解绑选中驾驶证(0)");
                            }
                        }
                    });
                    Dialog dialog = builder.create();
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                } else {
                    showToast(getMessageOrDefault("解绑驾驶证失败"));
                }
            }
        };
        handleResponse(callback);
    }
}
