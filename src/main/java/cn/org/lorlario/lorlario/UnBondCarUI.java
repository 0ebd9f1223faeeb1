/*
 * Shows the cars bound to the phone number passed in at launch, and lets the user unbind some or
 * all of them. loadCars pages through the bound cars, filtered by the id number typed into the
 * input, and stores them in carList. Each car's isChecked flag holds its selection. Row clicks and
 * the select-all box update these flags and the count on the unbind-selected button. unbindCars
 * sends either the checked cars or an unbind-all request. After the user confirms the result
 * dialog, it removes the matching rows locally or clears them all.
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
import cn.org.lorlario.lorlario.model.AlreadyBindCarModel;
import cn.org.lorlario.lorlario.refreshView.PullToRefreshBase;
import cn.org.lorlario.lorlario.refreshView.PullToRefreshListView;
import cn.org.lorlario.lorlario.view.EmptyView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 机动车解绑界面
 */
public class UnBondCarUI extends BaseActivity {

    /**
     * Page counter sent as "start". It is reset to 1 for a new query or pull-down, and advanced
     * only after a non-empty page arrives.
     */
    private int pageIndex = 1;

    private Button checkIdButton;

    /**
     * Its text is read on every load request and sent as sfzmhm, so edits take effect on the next
     * query.
     */
    private EditText idNumberInput;

    private Button unbindAllButton;

    /**
     * Read from the intent extra "sjhm" and sent with both the load and the unbind requests.
     */
    private String phoneNumber;

    /**
     * Its label carries the number of checked cars. Row clicks, select-all, a page-one reload and
     * a confirmed unbind each rewrite it.
     */
    private Button unbindSelectedButton;

    private CheckBox selectAllCheckBox;

    private PullToRefreshListView carListView;

    /**
     * Backing rows for the list. It is replaced outright when page 1 loads and appended to for
     * later pages. Selection lives in each model's isChecked.
     */
    private List<AlreadyBindCarModel> carList = new ArrayList<AlreadyBindCarModel>();

    /**
     * Created on the first refreshList call that finds carList non-null, then reused with setItems
     * for later loads.
     */
    private BaseListAdapter<AlreadyBindCarModel> adapter;

    private TextView queryResultLabel;

    /**
     * 启动该界面的方法
     *
     * @param activity      当前Activity对象
     * @param phoneNumber   手机号
     */
    public static void start(Activity activity, String phoneNumber) {
        Intent intent = new Intent(activity, UnBondCarUI.class);
        // The extra key must match the one read back in onCreate, or phoneNumber arrives as null.
        intent.putExtra("sjhm", phoneNumber);
        activity.startActivity(intent);
    }

    @Override
    public void initDataHook() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.lorlario_unbind_car_ui);
        phoneNumber = getIntent().getStringExtra("sjhm");
        bindHeadViews();
        headTitleView.setText("机动车解绑");
        leftTopButton.setVisibility(View.VISIBLE);
        leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
        leftTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        unbindAllButton = (Button) findViewById(R.id.unbind_all_car_info);
        carListView = (PullToRefreshListView) findViewById(R.id.all_dadui_list);
        unbindSelectedButton = (Button) findViewById(R.id.unbind_current_selected);
        selectAllCheckBox = (CheckBox) findViewById(R.id.unbind_all_car_info_all_select);
        queryResultLabel = (TextView) findViewById(R.id.jiashizheng_tv_label);
        idNumberInput = (EditText) findViewById(R.id.shenfenzheng_number_input);
        checkIdButton = (Button) findViewById(R.id.check_current_sfzmhm);

        // Shown by the list whenever it has no rows, including before the first load returns.
        carListView.setEmptyView(new EmptyView(this).setIconAndText(R.drawable.ic_launcher, "当前没有绑定车辆，请下拉刷新"));

        checkIdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting to page 1 makes the new query's result replace the current rows
                // instead of being appended to them.
                pageIndex = 1;
                loadCars();
            }
        });

        carListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An empty list ignores clicks, so no index lookup is attempted.
                if (carList != null && carList.size() > 0) {
                    // the list view's header takes position 0
                    carList.get(position - 1).isChecked = !carList.get(position - 1).isChecked;
                    // Recomputes the select-all state from every row so the box follows single
                    // toggles. For example, with 3 cars and 2 checked, checking the third leaves
                    // all checked and ticks the box.
                    boolean allSelected = true;
                    for (AlreadyBindCarModel c: carList) {
                        if (!c.isChecked) {
                            allSelected = false;
                            break;
                        }
                    }
                    selectAllCheckBox.setChecked(allSelected);
                    // Counts checked rows afresh rather than adjusting by one, so the label stays
                    // right however the flags were set.
                    int selectedCount = 0;
                    for (AlreadyBindCarModel c: carList) {
                        if (c.isChecked) {
                            selectedCount += 1;
                        }
                    }
                    unbindSelectedButton.setText("解绑选中车辆(" + selectedCount + ")");
                    // Redraws the rows so each row checkbox reflects its model's new isChecked.
                    adapter.notifyDataSetChanged();
                }
            }
        });

        carListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down starts over from page 1, so the result replaces the list.
                pageIndex = 1;
                loadCars();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-up keeps pageIndex, which already points past the last non-empty page, so
                // its rows are appended.
                loadCars();
            }
        });

        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (carList != null && carList.size() > 0) {
                    // Toggles all rows. If any row is unchecked, every row is checked; otherwise
                    // every row is unchecked. For example, with 2 of 3 checked, a click checks all
                    // 3.
                    boolean hasUnSelected = false;
                    for (AlreadyBindCarModel c: carList) {
                        if (!c.isChecked) {
                            hasUnSelected = true;
                            break;
                        }
                    }
                    if (hasUnSelected) {
                        for (AlreadyBindCarModel car: carList) {
                            car.isChecked = true;
                        }
                        // The box is set explicitly because the widget has already flipped its own
                        // state on click. This keeps it equal to the models' state.
                        selectAllCheckBox.setChecked(true);
                    } else {
                        for (AlreadyBindCarModel car: carList) {
                            car.isChecked = false;
                        }
                        selectAllCheckBox.setChecked(false);
                    }
                    // The adapter may not exist yet if no load has completed with data.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    int selectedCount = 0;
                    for (AlreadyBindCarModel c: carList) {
                        if (c.isChecked) {
                            selectedCount += 1;
                        }
                    }
                    unbindSelectedButton.setText("解绑选中车辆(" + selectedCount + ")");
                }
            }
        });

        unbindSelectedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list gets the same prompt as having nothing checked.
                if (carList != null && carList.size() > 0) {
                    boolean hasSelected = false;
                    for (AlreadyBindCarModel c : carList) {
                        if (c.isChecked) {
                            hasSelected = true;
                            break;
                        }
                    }
                    if (!hasSelected) {
                        showToast("请先选择一辆车");
                        return;
                    }
                    // Asks for confirmation first. The dialog is made non-cancelable below, so
                    // only its two buttons close it.
                    AlertDialog.Builder b = new AlertDialog.Builder(UnBondCarUI.this);
                    b.setTitle("提示");
                    b.setMessage("您确定解绑当前选中的所有车辆信息吗？");
                    b.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Selection is collected when the user confirms, not when the dialog
                            // opened.
                            List<AlreadyBindCarModel> unbindCars = new ArrayList<AlreadyBindCarModel>();
                            for (AlreadyBindCarModel car : carList) {
                                if (car.isChecked) {
                                    unbindCars.add(car);
                                }

                            }
                            // More than 50 checked cars are rejected before any request is sent.
                            // Exactly 50 is allowed; 51 shows the toast.
                            if (unbindCars.size() > 50) {
                                showToast("一次解绑不能超过50辆车");
                                return;
                            }
                            // Data type 0 means only the listed cars are sent for unbinding.
                            unbindCars(unbindCars, 0);
                        }
                    });
                    Dialog d = b.create();
                    d.setCancelable(false);
                    d.setCanceledOnTouchOutside(false);
                    d.show();
                } else {
                    showToast("请先选择一辆车");
                }
            }
        });

        unbindAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same non-cancelable confirmation pattern as the selected-cars dialog, but
                // without any local selection check.
                AlertDialog.Builder b = new AlertDialog.Builder(UnBondCarUI.this);
                b.setTitle("提示");
                b.setMessage("您确定解绑所有绑定的车辆吗？解绑成功后会清空所有绑定的车辆信息，如需增加绑定请到“修改联系方式”模块进行修改。");
                b.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // No list is needed here. Data type 1 sends an empty data array, and a
                        // confirmed success clears every local row.
                        unbindCars(null, 1);
                    }
                });
                Dialog d = b.create();
                d.setCancelable(false);
                d.setCanceledOnTouchOutside(false);
                d.show();
            }
        });

        loadCars();
    }

    private void loadCars() {
        // The matching hideLoading is in onResponse, which runs for both success and failure.
        showLoading();
        handleResponse(new ResponseCallback() {
            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams params = new RequestParams();
                    // Must stay equal to what getOpType returns below.
                    params.put("optype", 1104);
                    params.put("taskid", "get_zizhu_chufa_code");
                    params.put("jblx", 1);
                    params.put("sjhm", phoneNumber);
                    // Carries the page counter (1, 2, 3...) rather than a row offset, with 50 rows
                    // per page.
                    params.put("start", pageIndex);
                    params.put("sfzmhm", idNumberInput.getText().toString());
                    params.put("pageSize", 50);
                    return params;
                } catch (Exception ex) {
                    // Any exception while building the parameters yields a null request instead of
                    // propagating.
                    return null;
                }
            }

            @Override
            public String getTag() {
                return UnBondCarUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(final JSONObject response) {
                // Loading and the pull-to-refresh animation are stopped before the result is
                // checked, so they end even on failure.
                hideLoading();
                carListView.onRefreshComplete();
                // Any non-empty message from getResultMessage is toasted before the success check,
                // using the given default text.
                String message = getResultMessage(response, "获取已绑定的机动车信息失败");
                if (!TextUtils.isEmpty(message)) {
                    showToast(message);
                }
                // Only result 0 touches the list. Any other result leaves carList and pageIndex
                // unchanged.
                if (response != null && response.optInt("result") == 0) {
                    // List, label and button updates are posted with runOnUiThread so they run on
                    // the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (response.optInt("result") == 0) {
                                queryResultLabel.setText("查询结果提示：" + response.optString("text"));
                            } else {
                                queryResultLabel.setText("查询结果提示：" + response.optString("msg"));
                            }
                            List<AlreadyBindCarModel> list = AlreadyBindCarModel.jsonToModel(response);
                            // On page 1 the parsed rows become carList and the selected count is
                            // reset to zero. Later pages are appended to the existing rows.
                            if (pageIndex == 1) {
                                carList = list;
                                unbindSelectedButton.setText("解绑选中车辆(0)");
                            } else {
                                carList.addAll(list);
                            }
                            // The page counter advances only when rows came back. For example,
                            // page 1 with 50 rows moves it to 2. An empty page 2 leaves it at 2,
                            // so the next pull-up asks for page 2 again.
                            if (list.size() > 0) {
                                pageIndex += 1;
                            }
                            refreshList();
                        }
                    });
                }
            }

            @Override
            public int getOpType() {
                return 1104;
            }
        });
    }

    /**
     * Builds the adapter on first use; otherwise it hands over carList again, since a page-1 load
     * may have replaced it with a new list object.
     */
    private void refreshList() {
        if (carList == null) {
            return;
        }
        if (adapter == null) {
            adapter = new BaseListAdapter<AlreadyBindCarModel>(UnBondCarUI.this,
                    carList) {
                @Override
                public View bindItemView(int position, View convertView,
                                         AlreadyBindCarModel itemData) {
                    // Reuses the holder cached in a recycled row's tag. Otherwise it inflates a
                    // new row and caches its view lookups.
                    CarViewHolder cVH = null;
                    if (convertView != null && convertView.getTag() != null) {
                        cVH = (CarViewHolder) convertView.getTag();
                    } else {
                        convertView = inflater.inflate(
                                R.layout.select_car_to_unbind_child_view, null);
                        cVH = new CarViewHolder();
                        cVH.plateNumberView = (TextView) convertView.findViewById(R.id.select_car_hphm);
                        cVH.plateTypeView = (TextView) convertView.findViewById(R.id.select_car_hpzl);
                        cVH.checkBox = (CheckBox) convertView.findViewById(R.id.select_car_checkbox);
                        convertView.setTag(cVH);
                    }
                    cVH.plateNumberView.setText("号牌号码：" + itemData.hphm);
                    // The shown type text comes from findVehicleType applied to the row's hpzl
                    // value.
                    cVH.plateTypeView.setText("号牌种类：" + UnBondCarUI.this.findVehicleType(itemData.hpzl));
                    // The checkbox is set every time because a recycled row still shows the
                    // previous row's state.
                    cVH.checkBox.setChecked(itemData.isChecked);
                    return convertView;
                }
            };
            carListView.setAdapter(adapter);
        } else {
            adapter.setItems(carList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends an unbind request. Callers pass data type 0 with the checked cars, or 1 with null to
     * unbind all. The same dataType later decides how the local list is updated.
     */
    private void unbindCars(final List<AlreadyBindCarModel> cars, final int dataType) {
        showLoading();
        handleResponse(new ResponseCallback() {
            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams params = new RequestParams();
                    params.put("optype", 1105);
                    params.put("taskid", "get_zizhu_chufa_code");
                    params.put("jblx", 1);
                    JSONArray data = new JSONArray();
                    // The data array is filled only for type 0 with a non-empty list. Each entry
                    // holds the car's hphm and hpzl.
                    if (dataType == 0 && cars != null && cars.size() > 0) {
                        for (int i = 0; i < cars.size(); i++) {
                            JSONObject jo = new JSONObject();
                            jo.put("hphm", cars.get(i).hphm);
                            jo.put("hpzl", cars.get(i).hpzl);
                            data.put(jo);
                        }
                    }
                    params.put("data_type", dataType);
                    params.put("data", data);
                    params.put("sjhm", phoneNumber);
                    // These four fields are always sent as empty strings in this request.
                    params.put("jszh", "");
                    params.put("dabh", "");
                    params.put("xm", "");
                    params.put("sfzmhm", "");
                    return params;
                } catch (Exception ex) {
                    return null;
                }
            }

            @Override
            public String getTag() {
                return UnBondCarUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(final JSONObject response) {
                hideLoading();
                // Any non-null response opens the dialog, whatever its result. The local list
                // changes only when result is 0 and the user presses the confirm button. Pressing
                // cancel leaves the rows on screen unchanged.
                if (response != null) {
                    AlertDialog.Builder b = new AlertDialog.Builder(UnBondCarUI.this);
                    b.setTitle("提示");
                    b.setMessage(getMessageOrDefault("请求成功"));
                    b.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (response.optInt("result") == 0) {
                                if (dataType == 0) { //解绑部分车辆
                                    if (cars != null && cars.size() > 0) {
                                        // The loop walks a copy so that rows can be removed from
                                        // carList without a ConcurrentModificationException. A row
                                        // is removed only when both hphm and hpzl match. For
                                        // example, a selected car A/02 removes row A/02 but keeps
                                        // row A/01.
                                        List<AlreadyBindCarModel> _cars = new ArrayList<AlreadyBindCarModel>(carList);
                                        for (int i = 0; i < cars.size(); i++) {
                                            for (AlreadyBindCarModel car : _cars) {
                                                if (car.hphm.equals(cars.get(i).hphm) && car.hpzl.equals(cars.get(i).hpzl)) {
                                                    carList.remove(car);
                                                }
                                            }
                                        }
                                        _cars.clear();
                                    }
                                } else { //解绑所有车辆
                                    // Clears every row for the unbind-all case without checking
                                    // the response's contents further.
                                    carList.clear();
                                }
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                // No rows remain checked after a successful unbind, so the count
                                // resets to zero.
                                unbindSelectedButton.setText("解绑选中车辆(0)");
                            }
                        }
                    });
                    Dialog d = b.create();
                    d.setCancelable(false);
                    d.setCanceledOnTouchOutside(false);
                    d.show();
                } else {
                    // A null response gets a toast instead of a dialog, and the list is left
                    // unchanged.
                    showToast(getMessageOrDefault("解绑机动车失败"));
                }
            }

            @Override
            public int getOpType() {
                // Must stay equal to the optype put into the request above.
                return 1105;
            }
        });
    }

    /**
     * Cached as a row view's tag so bindItemView can skip findViewById on reuse.
     */
    private class CarViewHolder {
        public TextView plateNumberView;
        public TextView plateTypeView;
        public CheckBox checkBox;
    }

}
