/*
 * A form screen that collects details of the user's own vehicle and of another vehicle and submits
 * them as one request, showing the reply in an alert. initViews fills the spinners, gates the
 * submit button on three text fields, restores the other vehicle from AppDataManager and prefills
 * the own-vehicle fields from the first stored history entry. Submitting saves both vehicles back
 * to AppDataManager before summitChexiao sends the request through handleResponse with a
 * ResponseCallback. showAllChePai shows the stored history in a dialog where an entry can be
 * picked to fill the form or deleted. The activity registers as an AppDataManager listener in
 * initViews and unregisters in onDestroy, and carChaXunHistoryList is refreshed from the manager
 * on each change.
 */
package cn.org.lorlario.lorlario;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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

import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.AppDataManager;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.model.CarInfo;
import cn.org.lorlario.lorlario.utils.GZJJLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChaXunYiCheUI extends BaseActivity implements AppDataManager.ChangeListener {
    /**
     * Every entry starts with a two-digit code and a "-", for example "02-小型汽车". The request sends
     * only that code, while the saved history and the restore logic keep and match the full text.
     */
    private static final String[] LICENSE_PLATE_COLORS = {"02-小型汽车", "01-大型汽车", "03-使馆汽车", "04-领馆汽车",
            "05-境外汽车", "06-外籍汽车", "07-普通摩托车", "08-轻便摩托车", "09-使馆摩托车",
            "10-领馆摩托车", "11-境外摩托车", "12-外籍摩托车", "13-低速车", "14-拖拉机", "15-挂车",
            "16-教练汽车", "17-教练摩托车", "18-试验汽车", "19-试验摩托车", "20-临时入境汽车", "21-临时入境摩托车",
            "22-临时行驶车", "23-警用汽车", "24-警用摩托", "25-原农机号牌", "26-香港入出境车", "27-澳门入出境车",
            "31-武警号牌", "32-军队号牌", "41-无号牌", "42-假号牌", "43-挪用号牌", "51-大型新能源汽车",
            "52-小型新能源汽车", "99-其他号牌"};
    /**
     * One array backs the prefix spinner for both vehicles. Saved prefixes are matched against
     * these entries by exact text, so a stored prefix that is not listed leaves the spinner where
     * it was.
     */
    private static final String[] PREFIX = {"贵A", "贵B", "贵C", "贵D", "贵E", "贵F", "贵G", "贵H", "贵J", "贵O"};
    private EditText mHphmText;
    private EditText mFdjhText;
    private EditText mDuiFanghphmText;
    private Spinner mHphmSpin;
    private Spinner  mHpzlSpin;
    private Spinner  mDuiFangHphmSpin;
    private Spinner  mDuiFangHpzlSpin;
    private Button mSummitButton;
    private ProgressDialog progressDialog = null;

    /**
     * Holds the open history dialog so that picking or deleting an entry can close it.
     */
    private AlertDialog carDialog;
    /**
     * Replaced wholesale by the manager's list in initViews and onDataChanged, never edited here.
     * The history dialog reads rows from whatever list this field holds at that moment.
     */
    private List<CarInfo> carChaXunHistoryList = new ArrayList<CarInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chaxun_yiche_ui);
        bindHeadViews();
        headTitleView.setText("查询移车结果");
        leftTopButton.setVisibility(View.VISIBLE);
        leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
        leftTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Pairs with addListener in initViews so the manager stops calling onDataChanged once the
        // activity is gone.
        AppDataManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    private void initViews(){
        mHphmText = (EditText) findViewById(R.id.hphmText);
        mFdjhText = (EditText) findViewById(R.id.fdjhText);
        mDuiFanghphmText = (EditText) findViewById(R.id.duifang_hphmText);
        mHphmSpin = (Spinner) findViewById(R.id.hphmSpin);
        mHpzlSpin = (Spinner) findViewById(R.id.hpzlText);
        mDuiFangHphmSpin = (Spinner) findViewById(R.id.duifang_hphmSpin);
        mDuiFangHpzlSpin = (Spinner) findViewById(R.id.duifang_hpzlText);
        mSummitButton = (Button) findViewById(R.id.btn_submit);

        // One adapter instance is shared by both prefix spinners, and likewise mPlateAdapter by
        // both type spinners, so the two vehicles always offer the same choices.
        ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(this, R.layout.yuyueshenche_spinner_item, PREFIX);
        mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mHphmSpin.setAdapter(mAdapter);
        mDuiFangHphmSpin.setAdapter(mAdapter);
        ArrayAdapter<String> mPlateAdapter = new ArrayAdapter<String>(this, R.layout.yuyueshenche_spinner_item, LICENSE_PLATE_COLORS);
        mPlateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mHpzlSpin.setAdapter(mPlateAdapter);
        mDuiFangHpzlSpin.setAdapter(mPlateAdapter);
        // The button starts disabled and only the shared TextWatcher below enables it.
        mSummitButton.setEnabled(false);
        mSummitButton.setBackgroundResource(R.drawable.btn_blue1);
        mSummitButton.setText("请填写相关信息");
        TextWatcher mTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // All three text fields must be non-empty for the button to be enabled. The
                // engine-number field is required, but only for the own vehicle. Clearing any one
                // field returns the button to its disabled look and text.
                if(!TextUtils.isEmpty(mHphmText.getText()) && !TextUtils.isEmpty(mFdjhText.getText()) && !TextUtils.isEmpty(mDuiFanghphmText.getText())){
                    mSummitButton.setEnabled(true);
                    mSummitButton.setBackgroundResource(R.drawable.btn_blue);
                    mSummitButton.setText("提交");
                    return;
                }
                mSummitButton.setEnabled(false);
                mSummitButton.setBackgroundResource(R.drawable.btn_blue1);
                mSummitButton.setText("请填写相关信息");

            }
        };
        // The watcher is attached before the stored values are written into the fields below.
        // Those setText calls then fire afterTextChanged, so a fully restored form starts with
        // submit already enabled.
        mHphmText.addTextChangedListener(mTextWatcher);
        mFdjhText.addTextChangedListener(mTextWatcher);
        mDuiFanghphmText.addTextChangedListener(mTextWatcher);

        // Saved other-party vehicle: "prefix,number,type"
        String temp = AppDataManager.getInstance().readYicheTwo();
        // The stored value is expected to be "prefix,number,type" in the same text the spinners
        // show, as written by the submit handler. Any other count of pieces restores nothing. For
        // example, "贵A,x1,02-小型汽车" selects 贵A, fills "X1" in upper case and selects the 02 entry.
        String[] array_yiche_two = temp.split(",");
        if(array_yiche_two != null && array_yiche_two.length == 3){
            setSpinnerText(mDuiFangHphmSpin, array_yiche_two[0]);
            mDuiFanghphmText.setText(array_yiche_two[1].toUpperCase());
            setSpinnerText(mDuiFangHpzlSpin, array_yiche_two[2]);
        }
        // The listener is removed in onDestroy. onDataChanged keeps carChaXunHistoryList in step
        // with AppDataManager while this screen is alive.
        AppDataManager.getInstance().addListener(this);
        // After this the own-vehicle fields are prefilled from entry 0 of the history, if there is
        // one.
        carChaXunHistoryList = AppDataManager.getInstance().getCarInfos();
        setFirstCarInfoView(true);

        mSummitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved as "prefix,number,type,engine", with the type kept as its full spinner
                // text, so setSpinnerText can select it again later. Both vehicles are stored
                // before the request is sent, so they are kept even if the request fails.
                String temp = mHphmSpin.getSelectedItem().toString()+","+mHphmText.getText().toString().trim()+","+mHpzlSpin.getSelectedItem().toString()+","+mFdjhText.getText().toString().trim();
                AppDataManager.getInstance().addCarInfo(temp);
                String temp_duifang = mDuiFangHphmSpin.getSelectedItem().toString().trim()+","+mDuiFanghphmText.getText().toString().trim()+","+mDuiFangHpzlSpin.getSelectedItem().toString().trim();
                AppDataManager.getInstance().saveYicheTwo(temp_duifang);
                summitChexiao();
            }
        });
    }

    private void summitChexiao(){
        // A new dialog is created on each submit, and the field points to the newest one so that
        // onResponse and initDataHook dismiss the right dialog.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("提示");
        progressDialog.setMessage("正在提交,请稍后...");
        progressDialog.show();
        handleResponse(new ResponseCallback() {
            @Override
            public int getOpType() {
                // Matches the "optype" value put into the request below.
                return 1061;
            }
            
            @Override
            public String getTag() {
                return ChaXunYiCheUI.this.getClass().getSimpleName();
            }
            
            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams rp = new RequestParams();
                    rp.put("optype", 1061);
                    rp.put("taskid", "yiche_submit");
                    // Prefix and number are joined with no separator, for example "贵A" + "X1"
                    // gives "贵AX1". The other vehicle's value is built the same way.
                    rp.put("hphm", mHphmSpin.getSelectedItem().toString()
                            + mHphmText.getText().toString().trim());
                    // Keeps only the leading code: "02-小型汽车".substring(0, 2) gives "02".
                    rp.put("hpzl", mHpzlSpin.getSelectedItem().toString()
                            .substring(0, 2));
                    rp.put("fdjh", mFdjhText.getText().toString().trim());
                    rp.put("ydhphm", mDuiFangHphmSpin.getSelectedItem()
                            .toString()
                            + mDuiFanghphmText.getText().toString().trim());
                    rp.put("ydhpzl", mDuiFangHpzlSpin.getSelectedItem().toString()
                            .substring(0, 2));
                    return rp;
                } catch (Exception e) {
                    return null;
                }
            }
            
            @Override
            public void onResponse(JSONObject json) {
                GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "yiche_submit json is "+json);
                // The progress dialog is closed before any result is shown, whether the reply is
                // null, a success or an error.
                progressDialog.dismiss();
                // Kept when the reply is null or carries no text in the chosen field. A result of
                // 0 or more reads "smsMsg", and a negative result reads "msg".
                String msg = "查询失败，请稍后重试";
                if(json != null){
                    if(json.optInt("result")>=0){
                        if(!TextUtils.isEmpty(json.optString("smsMsg"))){
                            msg = json.optString("smsMsg");
                        }
                    } else {
                        if(!TextUtils.isEmpty(json.optString("msg"))){
                            msg = json.optString("msg");
                        }
                    }
                }
                
                AlertDialog.Builder builder = new AlertDialog.Builder(ChaXunYiCheUI.this);
                builder.setTitle("提示");
                builder.setMessage(msg);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
            
                       });
    }

    public void showAllChePai(View view){
        // With a null or empty history this only shows a toast and no dialog.
        if(carChaXunHistoryList != null && carChaXunHistoryList.size()>0){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("以下车牌号供您选择");
            ListView mListView = new ListView(this);
            mListView.setAdapter(new BaseAdapter(){

                @Override
                public int getCount() {
                    return carChaXunHistoryList.size();
                }

                @Override
                public Object getItem(int position) {
                    return getCarInfo(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                // Reads from the field at call time, so a row always reflects the list the
                // activity currently holds.
                private CarInfo getCarInfo(int position){
                    return carChaXunHistoryList.get(position);
                }

                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    // A fresh row view is inflated for every call and convertView is not reused.
                    View mView = inflater.inflate(R.layout.dialig_item_layout, null);
                    TextView mText0 = (TextView) mView.findViewById(R.id.lorlario_dialog_item_layout_text);
                    TextView mText1 = (TextView) mView.findViewById(R.id.lorlario_dialog_item_layout_text1);
                    TextView mText2 = (TextView) mView.findViewById(R.id.lorlario_dialog_item_layout_text2);
                    ImageView mDeleteImage = (ImageView) mView.findViewById(R.id.lorlario_dialog_item_layout_delete);
                    mDeleteImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ChaXunYiCheUI.this);
                            builder.setTitle("提示");
                            builder.setMessage("确定删除该条记录信息吗?");
                            // The buttons are crossed over: the positive button is labelled as
                            // cancel and just closes, and the negative button labelled as confirm
                            // performs the deletion.
                            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The history dialog is closed, not redrawn, because its rows
                                    // would otherwise still show the entry being deleted.
                                    if(carDialog != null){
                                        carDialog.dismiss();
                                    }
                                    // The removal key is the four fields joined by commas with a
                                    // trailing "。". Removal succeeds only when this string matches
                                    // an entry AppDataManager holds.
                                    if(AppDataManager.getInstance().removeCarInfo(getCarInfo(position).hpdd+","+getCarInfo(position).hphm+","+getCarInfo(position).hpzl+","+getCarInfo(position).fdjh+"。")){
                                        Toast.makeText(ChaXunYiCheUI.this, "清除成功", Toast.LENGTH_SHORT).show();
                                    }else {
                                        Toast.makeText(ChaXunYiCheUI.this, "清除失败", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            });
                            builder.create().show();
                        }
                    });

                    // Number and engine text are shown in upper case whatever case was stored.
                    mText0.setText("号牌号码："+getCarInfo(position).hpdd+":"+getCarInfo(position).hphm.toUpperCase());
                    mText1.setText("号牌种类："+getCarInfo(position).hpzl);
                    mText2.setText("发动机号："+getCarInfo(position).fdjh.toUpperCase());
                    return mView;
                }

            });
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Closes the dialog first, then copies the chosen entry into the own-vehicle
                    // fields. The spinners are matched by the stored text, and the text fields get
                    // upper-cased values.
                    carDialog.dismiss();
                    CarInfo mCarInfo = carChaXunHistoryList.get(position);
                    // Writing the two text fields fires the TextWatcher, so the submit button
                    // updates to match the filled form.
                    setSpinnerText(mHphmSpin, mCarInfo.hpdd);
                    mHphmText.setText(mCarInfo.hphm.toUpperCase());
                    setSpinnerText(mHpzlSpin, mCarInfo.hpzl);
                    mFdjhText.setText(mCarInfo.fdjh.toUpperCase());
                }
            });
            builder.setView(mListView);
            carDialog = builder.create();
            carDialog.show();
        }else {
            Toast.makeText(this, "您还没有输入过任何车辆信息", Toast.LENGTH_SHORT).show();
        }
    }

    // Selects the first spinner item whose text equals the given value
    public static void setSpinnerText(Spinner spinner, String text){
        // Scans items in adapter order and stops at the first exact match. Because selection is by
        // position, duplicate entries resolve to the earlier one. When nothing matches, the
        // current selection is left unchanged.
        SpinnerAdapter apsAdapter= spinner.getAdapter();
        int k= apsAdapter.getCount();
        for(int i=0;i < k;i++){
            if(text.equals(apsAdapter.getItem(i).toString())){
                // The true argument asks the spinner to animate the change.
                spinner.setSelection(i,true);
                break;
            }
        }
    }


    /**
     * Only writes the form when isInit is true and the history has at least one entry. Any other
     * call returns without touching the fields.
     */
    private void setFirstCarInfoView(boolean isInit){
        if(carChaXunHistoryList != null && carChaXunHistoryList.size()>0){
            if(isInit){
                // Fills from entry 0, in whatever order AppDataManager.getCarInfos returns the
                // list.
                setSpinnerText(mHphmSpin, carChaXunHistoryList.get(0).hpdd);
                mHphmText.setText(carChaXunHistoryList.get(0).hphm.toUpperCase());
                setSpinnerText(mHpzlSpin, carChaXunHistoryList.get(0).hpzl);
                mFdjhText.setText(carChaXunHistoryList.get(0).fdjh.toUpperCase());
            }

        }
    }

    @Override
    public void initDataHook() {
        // Closes a progress dialog left showing by summitChexiao. The null and isShowing checks
        // cover the cases where nothing was ever submitted or the dialog was already closed in
        // onResponse.
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDataChanged() {
        // Only the list reference is refreshed. The false argument keeps fields the user may be
        // editing from being overwritten, and an already open history dialog keeps its current
        // contents.
        carChaXunHistoryList = AppDataManager.getInstance().getCarInfos();
        setFirstCarInfoView(false);
    }
}
