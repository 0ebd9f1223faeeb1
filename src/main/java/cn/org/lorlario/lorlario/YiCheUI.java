/*
 * Runs a form for asking the owner of another car to move it: the user's own plate, type and
 * engine number, the other car's plate and type, a phone number and a location picked in
 * SearchActivity. initViews wires the views, restores the saved other-car entry and the first
 * saved car, and a text watcher enables submit only while the three required text fields hold
 * text. On submit, both cars are saved to AppDataManager and submitApply sends one request built
 * from the current field values, then shows the server's answer. The activity registers as an
 * AppDataManager listener in initViews and unregisters in onDestroy, and showAllChePai lets the
 * user pick or delete a saved car.
 */
package cn.org.lorlario.lorlario;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.lorlario.lorlario.childUI.SearchActivity;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.AppDataManager;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.model.CarInfo;
import cn.org.lorlario.lorlario.utils.GZJJLog;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * As a ChangeListener the activity is added in initViews and removed in onDestroy, so
 * onDataChanged is only called between those two points.
 */
public class YiCheUI extends BaseActivity implements AppDataManager.ChangeListener {

    /**
     * Each entry starts with a two-character code and a dash. createRequest sends only that code,
     * for example "52-小型新能源汽车" gives "52", while saved records keep the whole label so
     * selectSpinnerItem can match it exactly.
     */
    private static final String[]    plateTypeOptions    = {"02-小型汽车", "01-大型汽车", "03-使馆汽车", "04-领馆汽车",
            "05-境外汽车", "06-外籍汽车", "07-普通摩托车", "08-轻便摩托车", "09-使馆摩托车", "10-领馆摩托车", "11-境外摩托车",
            "12-外籍摩托车", "13-低速车", "14-拖拉机", "15-挂车", "16-教练汽车", "17-教练摩托车", "18-试验汽车", "19-试验摩托车",
            "20-临时入境汽车", "21-临时入境摩托车", "22-临时行驶车", "23-警用汽车", "24-警用摩托", "25-原农机号牌", "26-香港入出境车",
            "27-澳门入出境车", "31-武警号牌", "32-军队号牌", "41-无号牌", "42-假号牌", "43-挪用号牌", "51-大型新能源汽车",
            "52-小型新能源汽车", "99-其他号牌"};

    /**
     * Shared by both region spinners. The selected region is joined directly to the typed number
     * for the request, so "贵A" and "12345" give "贵A12345".
     */
    private static final String[]    plateRegionOptions  = {"贵A", "贵B", "贵C", "贵D", "贵E", "贵F", "贵G", "贵H", "贵J",
            "贵O"};

    /**
     * A fresh dialog is assigned on each submission; onResponse and initDataHook dismiss whichever
     * one is stored here.
     */
    private ProgressDialog           progressDialog;

    /**
     * The user's saved cars. The list is replaced in initViews and onDataChanged, and the picker
     * adapter reads this field on every call, so it always sees the latest list.
     */
    private List<CarInfo>            carInfos            = new ArrayList<CarInfo>();

    private Button                   submitButton;

    private EditText                 plateNumberEdit;
    private EditText                 engineNumberEdit;

    private EditText                 phoneEdit;
    private EditText                 otherPlateNumberEdit;

    private TextView                 locationText;

    private Spinner                  plateRegionSpinner;
    private Spinner                  plateTypeSpinner;

    private Spinner                  otherPlateRegionSpinner;
    private Spinner                  otherPlateTypeSpinner;
    /**
     * The most recent picker from showAllChePai. Item clicks and confirmed deletions dismiss it
     * through this field.
     */
    private AlertDialog              listDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.yiche_ui);
        super.bindHeadViews();
        headTitleView.setText("申请移车");
        leftTopButton.setVisibility(View.VISIBLE);
        leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);

        leftTopButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });

        // Must follow setContentView, because findViewById returns null before the layout is set.
        initViews();
    }

    @Override
    protected void onDestroy() {

        // Pairs with addListener in initViews, so the manager stops calling back into a destroyed
        // activity.
        AppDataManager.getInstance().removeListener(this);

        super.onDestroy();
    }

    /**
     * Finds all views, fills the spinners, wires the listeners, then restores saved data. The
     * watcher is attached before any setText call, so restoring fields also updates the submit
     * button.
     */
    private void initViews() {

        plateNumberEdit = (EditText) this.findViewById(R.id.hphmText);
        engineNumberEdit = (EditText) this.findViewById(R.id.fdjhText);

        phoneEdit = (EditText) this.findViewById(R.id.shoujihaoma);
        otherPlateNumberEdit = (EditText) this.findViewById(R.id.duifang_hphmText);

        locationText = (TextView) this.findViewById(R.id.suozaiweizhi);

        plateRegionSpinner = (Spinner) this.findViewById(R.id.hphmSpin);
        plateTypeSpinner = (Spinner) this.findViewById(R.id.hpzlText);

        otherPlateRegionSpinner = (Spinner) this.findViewById(R.id.duifang_hphmSpin);
        otherPlateTypeSpinner = (Spinner) this.findViewById(R.id.duifang_hpzlText);

        submitButton = (Button) this.findViewById(R.id.btn_submit);

        ArrayAdapter<String> plateRegionAdapter = new ArrayAdapter<String>(this, R.layout.yuyueshenche_spinner_item,
                plateRegionOptions);
        plateRegionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // One adapter backs both region spinners, and one backs both type spinners, so the own-car
        // and other-car choices always list the same strings.
        plateRegionSpinner.setAdapter(plateRegionAdapter);
        otherPlateRegionSpinner.setAdapter(plateRegionAdapter);

        ArrayAdapter<String> plateTypeAdapter = new ArrayAdapter<String>(this, R.layout.yuyueshenche_spinner_item, plateTypeOptions);
        plateTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        plateTypeSpinner.setAdapter(plateTypeAdapter);
        otherPlateTypeSpinner.setAdapter(plateTypeAdapter);

        // Starts in the disabled state that the watcher also uses for incomplete input. The phone
        // and location are never checked before submit.
        submitButton.setEnabled(false);
        submitButton.setBackgroundResource(R.drawable.btn_blue1);
        submitButton.setText("请填写相关信息");
        locationText.setText("点击获取位置信息");
        locationText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // 1001 is the request code that onActivityResult checks for.
                startActivityForResult(new Intent(YiCheUI.this, SearchActivity.class), 1001);
            }
        });

        // One watcher is shared by three fields, and each edit re-checks all three, not only the
        // field that changed.
        TextWatcher watcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // TextUtils.isEmpty is only true for zero-length text, so a field holding just
                // spaces counts as filled here even though the request trims it to empty.
                if (TextUtils.isEmpty(plateNumberEdit.getText()) || TextUtils.isEmpty(engineNumberEdit.getText())
                        || TextUtils.isEmpty(otherPlateNumberEdit.getText())) {
                    submitButton.setEnabled(false);
                    submitButton.setBackgroundResource(R.drawable.btn_blue1);
                    submitButton.setText("请填写相关信息");
                } else {
                    submitButton.setEnabled(true);
                    submitButton.setBackgroundResource(R.drawable.btn_blue);
                    submitButton.setText("提交");
                }
            }
        };

        plateNumberEdit.addTextChangedListener(watcher);
        engineNumberEdit.addTextChangedListener(watcher);
        otherPlateNumberEdit.addTextChangedListener(watcher);

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Saved as region,number,type,engine with the full type label. For example, "贵A",
                // "12345", "02-小型汽车" and "E99" give "贵A,12345,02-小型汽车,E99".
                String carNumberString = plateRegionSpinner.getSelectedItem().toString() + ","
                        + plateNumberEdit.getText().toString().trim() + ","
                        + plateTypeSpinner.getSelectedItem().toString() + "," + engineNumberEdit.getText().toString().trim();

                // Saved before the request is sent, so the car is kept even when submission fails.
                AppDataManager.getInstance().addCarInfo(carNumberString);

                // The other car is saved with three parts and no engine number. The restore code
                // in initViews expects exactly three parts.
                String otherCarNumberString = otherPlateRegionSpinner.getSelectedItem().toString().trim() + ","
                        + otherPlateNumberEdit.getText().toString().trim() + ","
                        + otherPlateTypeSpinner.getSelectedItem().toString().trim();

                AppDataManager.getInstance().saveYicheTwo(otherCarNumberString);

                submitApply();
            }
        });

        // String.split drops trailing empty parts, so "贵B,,02-小型汽车" still gives three parts with
        // an empty number, while "贵B,XY9," gives two and nothing is restored.
        String readYicheTwo = AppDataManager.getInstance().readYicheTwo();
        String[] split = readYicheTwo.split(",");
        if (split != null && split.length == 3) {
            selectSpinnerItem(otherPlateRegionSpinner, split[0]);
            otherPlateNumberEdit.setText(split[1].toUpperCase());
            selectSpinnerItem(otherPlateTypeSpinner, split[2]);
        }

        // Registered before the list is read, so later changes reach onDataChanged.
        AppDataManager.getInstance().addListener(this);

        carInfos = AppDataManager.getInstance().getCarInfos();
        // true makes fillFirstCarInfo copy the first saved car into the own-car fields.
        fillFirstCarInfo(true);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // the picked location comes back from SearchActivity
        if (requestCode == 1001) {

            // The request code must be 1001 and the result RESULT_OK. Any other result leaves the
            // current location text unchanged.
            if (resultCode == RESULT_OK) {

                if (data != null) {
                    try {
                        // Any exception while reading the extra is printed and leaves the location
                        // text as it was.
                        PoiItem poiItem = data.getParcelableExtra("searchInfo");
                        if (poiItem != null) {
                            // Title and snippet are joined without a separator. This text is what
                            // createRequest later sends.
                            locationText.setText(poiItem.getTitle() + poiItem.getSnippet());

                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }

            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the progress dialog, then hands handleResponse a callback that builds the request from
     * the field values at the time handleResponse calls createRequest.
     */
    private void submitApply() {

        // A new dialog is made for each submission. initDataHook and onResponse close the
        // most recent one.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("提示");
        progressDialog.setMessage("正在提交,请稍后...");
        progressDialog.show();

        handleResponse(new ResponseCallback() {

            @Override
            public int getOpType() {

                // The same value, 1060, is also put into the request body as "optype".
                return 1060;
            }

            @Override
            public JSONObject createRequest() {

                try {

                    RequestParams requestParams = new RequestParams();

                    requestParams.put("optype", 1060);
                    requestParams.put("taskid", "yiche_submit");

                    requestParams.put("hphm", plateRegionSpinner.getSelectedItem().toString()
                            + plateNumberEdit.getText().toString().trim());
                    // All options have at least two characters, so substring(0, 2) cannot go out
                    // of range here.
                    requestParams.put("hpzl", plateTypeSpinner.getSelectedItem().toString().substring(0, 2));

                    requestParams.put("fdjh", engineNumberEdit.getText().toString().trim());

                    requestParams.put("sfdd", locationText.getText().toString().trim());

                    requestParams.put("lxdh", phoneEdit.getText().toString().trim());

                    requestParams.put("ydhphm", otherPlateRegionSpinner.getSelectedItem().toString()
                            + otherPlateNumberEdit.getText().toString().trim());
                    requestParams.put("ydhpzl", otherPlateTypeSpinner.getSelectedItem().toString().substring(0, 2));

                    return requestParams;

                } catch (Exception e) {
                    // Any failure while building gives null rather than a partially filled
                    // request.
                    return null;
                }

            }

            @Override
            public String getTag() {

                // Gives "YiCheUI", the simple class name.
                return YiCheUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject json) {

                GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "yiche_submit json is " + json);

                // Dismissed first, so the result dialog below never appears behind it.
                progressDialog.dismiss();

                boolean success = false;
                String msgString;
                if (json != null) {
                    // A result of 0 means success. Any other value shows the server's "msg", which
                    // optString returns as an empty string when it is absent.
                    if (json.optInt("result") == 0) {

                        success = true;
                        msgString = "提交成功，请到查询界面查询对方是否收到信息";
                    } else {
                        msgString = json.optString("msg");
                    }

                } else {
                    msgString = "提交失败，请稍后重试";
                }

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(YiCheUI.this);
                dialogBuilder.setTitle("提示");
                dialogBuilder.setMessage(msgString);
                // A final copy, because the anonymous click listener cannot capture the reassigned
                // local.
                final boolean _success = success;
                dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                        // Only a success closes the form. After a failure the filled fields stay
                        // for another try.
                        if (_success) {
                            YiCheUI.this.finish();
                        }

                    }
                });

                dialogBuilder.create().show();
            }
        });

    }

    /**
     * Opens a dialog listing carInfos. Tapping a row copies that car into the own-car fields, and
     * a row's delete icon asks for confirmation and then removes that car from AppDataManager. An
     * empty or null list shows a toast instead.
     */
    public void showAllChePai(View v) {

        if (carInfos != null && carInfos.size() > 0) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("以下车牌号供您选择");
            // A new ListView and adapter are built on every call, so each opening reflects the
            // current carInfos.
            final ListView listview = new ListView(this);
            listview.setAdapter(new BaseAdapter() {

                @Override
                public long getItemId(int position) {

                    return position;
                }

                @Override
                public Object getItem(int position) {

                    return getCarInfoAt(position);
                }

                @Override
                public int getCount() {

                    return carInfos.size();
                }

                public CarInfo getCarInfoAt(int position) {

                    return carInfos.get(position);
                }

                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {

                    // A new row view is inflated for every call; convertView is not reused.
                    View itemView = inflater.inflate(R.layout.dialig_item_layout, null);

                    TextView hphmTextView = (TextView) itemView.findViewById(R.id.lorlario_dialog_item_layout_text);
                    TextView fdjhTextView = (TextView) itemView.findViewById(R.id.lorlario_dialog_item_layout_text2);

                    TextView hpzlTextView = (TextView) itemView.findViewById(R.id.lorlario_dialog_item_layout_text1);

                    ImageView deleteImageView = (ImageView) itemView.findViewById(R.id.lorlario_dialog_item_layout_delete);

                    // The listener captures this row's position and uses it later to look up the
                    // car to delete.
                    deleteImageView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            AlertDialog.Builder clearDialog = new AlertDialog.Builder(YiCheUI.this);
                            clearDialog.setTitle("提示");
                            clearDialog.setMessage("确定删除该条记录信息吗?");
                            clearDialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dlg, int which) {

                                    dlg.dismiss();
                                }
                            });

                            clearDialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dlg, int which) {

                                    dlg.dismiss();

                                    // Closing the picker means the user must reopen it to see the
                                    // list without the removed car.
                                    if (listDialog != null) {
                                        listDialog.dismiss();
                                    }

                                    // saved records are region,number,type,engine followed by a full stop
                                    boolean removeCarInfo = AppDataManager.getInstance().removeCarInfo(
                                            getCarInfoAt(position).hpdd + "," + getCarInfoAt(position).hphm + ","
                                                    + getCarInfoAt(position).hpzl + "," + getCarInfoAt(position).fdjh + "。");
                                    // The toast only reports the boolean that removeCarInfo
                                    // returned.
                                    if (removeCarInfo) {
                                        Toast.makeText(YiCheUI.this, "清除成功", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(YiCheUI.this, "清除失败", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                            clearDialog.create().show();
                        }
                    });

                    // Shows region and number separated by a colon, for example "贵A:12345".
                    hphmTextView.setText("号牌号码：" + getCarInfoAt(position).hpdd + ":" + getCarInfoAt(position).hphm.toUpperCase());
                    hpzlTextView.setText("号牌种类：" + getCarInfoAt(position).hpzl);
                    fdjhTextView.setText("发动机号：" + getCarInfoAt(position).fdjh.toUpperCase());

                    return itemView;
                }
            });

            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {

                    listDialog.dismiss();

                    CarInfo carInfo = carInfos.get(position);
                    // A saved region or type missing from the options leaves that spinner's
                    // current selection unchanged.
                    selectSpinnerItem(plateRegionSpinner, carInfo.hpdd);
                    plateNumberEdit.setText(carInfo.hphm.toUpperCase());
                    selectSpinnerItem(plateTypeSpinner, carInfo.hpzl);
                    engineNumberEdit.setText(carInfo.fdjh.toUpperCase());
                }
            });

            builder.setView(listview);
            listDialog = builder.create();
            listDialog.show();
        } else {
            Toast.makeText(this, "您还没有输入过任何车辆信息", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Scans the adapter in order and selects the first item whose toString equals selectItem
     * exactly, including the full type label. If nothing matches, the selection stays as it was.
     */
    public static void selectSpinnerItem(final Spinner spinner, String selectItem) {

        final SpinnerAdapter spinnerAdapter = spinner.getAdapter();

        int count = spinnerAdapter.getCount();

        for (int i = 0; i < count; i++) {

            if (selectItem.equals(spinnerAdapter.getItem(i).toString())) {

                spinner.setSelection(i, true);

                break;
            }
        }

    }

    /**
     * Closes the submission progress dialog if it is still showing; it does nothing when no
     * submission has been made.
     */
    @Override
    public void initDataHook() {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Reloads the list but passes false, so a data change never overwrites what the user has
     * typed.
     */
    @Override
    public void onDataChanged() {

        carInfos = AppDataManager.getInstance().getCarInfos();

        fillFirstCarInfo(false);
    }

    /**
     * Copies the first saved car into the own-car fields, only when isInit is true and the list is
     * non-empty. Both numbers are upper-cased.
     */
    private void fillFirstCarInfo(boolean isInit) {

        if (carInfos != null && carInfos.size() > 0 && isInit) {

            selectSpinnerItem(plateRegionSpinner, carInfos.get(0).hpdd);

            plateNumberEdit.setText(carInfos.get(0).hphm.toUpperCase());

            selectSpinnerItem(plateTypeSpinner, carInfos.get(0).hpzl);

            engineNumberEdit.setText(carInfos.get(0).fdjh.toUpperCase());

        }
    }
}
