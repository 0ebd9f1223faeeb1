/*
 * Form for a driver, vehicle and insurance record. It inflates a layout of text inputs, three
 * spinners, a date field filled by a picker, and two image buttons whose click handlers the caller
 * supplies. The vehicle-type and plate-prefix spinners are filled from fixed arrays, and the
 * insurer spinner only once setBaoxianGongsi is called. Setters fill fields from outside,
 * isIncomplete and getErrorMessage check them, and getData returns the values as a seven-element
 * array in a fixed order.
 */
package cn.org.lorlario.lorlario.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.utils.IdCardUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class QUickView extends LinearLayout {


    private LayoutInflater inflater;
    private TextView titleView; //用于显示标题信息的组件
    private EditText plateNumberInput; //不带前缀的车牌号
    private Spinner platePrefixSpinner; //车牌前缀
    private TextView expiryView; //保险有效期
    private EditText nameInput; //开车人或者车主
    private EditText licenseNumberInput; //驾驶证
    private EditText insuranceNoInput; //保险公司报案号

    private Spinner vehicleTypeSpinner; //车牌类型
    private Spinner insurerSpinner; //保险公司
    private EditText policyNoInput;     //保单号
    private ImageView scanLicenseButton; //扫描驾驶证按钮
    private ImageView scanPlateButton; //扫描车辆信息按钮


    /**
     * Each entry begins with a two-character code before the dash; getData returns only those two
     * characters and setHaoPaiZhongLei matches by substring.
     */
    private static final String VEHICLE_TYPES[] = {
            "02-小型汽车","01-大型汽车","03-使馆汽车","04-领馆汽车","05-境外汽车","06-外籍汽车",
            "07-普通摩托车","08-轻便摩托车","09-使馆摩托车","10-领馆摩托车","11-境外摩托车",
            "12-外籍摩托车","13-低速车","14-拖拉机","15-挂车","16-教练汽车","17-教练摩托车",
            "18-试验汽车","19-试验摩托车","20-临时入境汽车","21-临时入境摩托车","22-临时行驶车",
            "23-警用汽车","24-警用摩托","25-原农机号牌","26-香港入出境车","27-澳门入出境车",
            "31-武警号牌","32-军队号牌","41-无号牌","42-假号牌","43-挪用号牌",
            "51-大型新能源汽车","52-小型新能源汽车","99-其他号牌"
    };
    /**
     * Every prefix is two characters long; setHaoPaiHaoma and getData both rely on that length.
     */
    private static final String PLATE_PREFIXES[] = {
            "贵A", "贵B", "贵C", "贵D", "贵E", "贵F", "贵G", "贵H", "贵J", "贵O"
    };
    public QUickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public QUickView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        inflater = (LayoutInflater)getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View childView = inflater.inflate(R.layout.quick_view_child, this);
        platePrefixSpinner = (Spinner) childView.findViewById(R.id.chepaihao_select);
        vehicleTypeSpinner = (Spinner) childView.findViewById(R.id.haopeileixing_select);
        titleView = (TextView) childView.findViewById(R.id.child_title);
        nameInput = (EditText) childView.findViewById(R.id.jiashiren_input);
        plateNumberInput = (EditText) childView.findViewById(R.id.chepaihao_input);
        licenseNumberInput = (EditText) childView.findViewById(R.id.jiashizhenghao_input);
        insurerSpinner = (Spinner) childView.findViewById(R.id.baoxiangongsi_select);
        policyNoInput = (EditText) childView.findViewById(R.id.baoxianpinzheng_input);
        scanLicenseButton = (ImageView) childView.findViewById(R.id.jiashizhenghao_sao_sao);
        insuranceNoInput = (EditText) childView.findViewById(R.id.baoxiangongsibaoanhao_input);
        scanPlateButton = (ImageView)childView.findViewById(R.id.chelianginfohao_sao_sao);
        expiryView = (TextView) childView.findViewById(R.id.baoxianyouxiaoqi_input);

        ArrayAdapter aa = new ArrayAdapter(getContext(), R.layout.yuyueshenche_spinner_item, VEHICLE_TYPES);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.vehicleTypeSpinner.setAdapter(aa);
        aa = new ArrayAdapter(getContext(), R.layout.yuyueshenche_spinner_item, PLATE_PREFIXES);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.platePrefixSpinner.setAdapter(aa);
        // The expiry field is not typed into; it is only filled through the date picker.
        expiryView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showExpiryPicker();
            }
        });
    }
    /**
     * The first listener goes to the licence scan button, the second to the plate scan button.
     */
    public void setErWeiMaListener(OnClickListener jiashizhengListener, OnClickListener chepaiListener){
        scanLicenseButton.setOnClickListener(jiashizhengListener);
        scanPlateButton.setOnClickListener(chepaiListener);
    }

    public void setBaoXianBaoAnHao(String baoAnHao){
        insuranceNoInput.setText(baoAnHao);
    }
    public void setJiaShiZheng(String jiashizheng){
        licenseNumberInput.setText(jiashizheng);
    }
    public String getJisShiZheng(){
        // Trimmed text, or an empty string when the field is empty.
        return TextUtils.isEmpty(licenseNumberInput.getText())? "":licenseNumberInput.getText().toString().trim();
    }
    public void setXingMing(String xingming){
        nameInput.setText(xingming);
    }
    /**
     * Selects the first entry containing the text, e.g. "02" selects "02-小型汽车"; with no match the
     * selection is left as it was.
     */
    public void setHaoPaiZhongLei(String chepaizhonglei){
        for(int i = 0; i< VEHICLE_TYPES.length; i++) {
            if(VEHICLE_TYPES[i].contains(chepaizhonglei)){
                vehicleTypeSpinner.setSelection(i);
                break;
            }
        }
    }
    /**
     * Needs at least two characters. The first two choose the prefix if listed, and the rest fills
     * the number field; e.g. "贵A12345" selects index 0 and sets "12345".
     */
    public void setHaoPaiHaoma(String chepaihao){
        for(int i = 0; i< PLATE_PREFIXES.length; i++) {
            if(PLATE_PREFIXES[i].equals( chepaihao.substring(0, 2))) {
                platePrefixSpinner.setSelection(i);
                break;
            }
        }
        plateNumberInput.setText(chepaihao.substring(2, chepaihao.length()));
    }
    /**
     * An empty field is invalid; otherwise IdCardUtils decides.
     */
    public boolean isLicenseValid(){
        if(TextUtils.isEmpty(licenseNumberInput.getText()))
            return false;
        else
            return IdCardUtils.isValidIdCard(licenseNumberInput.getText().toString());
    }
    /**
     * True when the name, plate, licence or policy number is missing or the licence is invalid;
     * unlike getErrorMessage, the expiry date is not checked.
     */
    public boolean isIncomplete() {
        return (TextUtils.isEmpty(nameInput.getText()) ||
                TextUtils.isEmpty(plateNumberInput.getText()) ||
                TextUtils.isEmpty(licenseNumberInput.getText()) || !isLicenseValid() ||
                TextUtils.isEmpty(policyNoInput.getText()) );
    }

    private void showExpiryPicker() {
        // The picker opens on today's date.
        Calendar c = Calendar.getInstance(Locale.CHINA);
        c.setTime(new Date());
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH); //注意，月份是从“0”开始的，所以你需要进行+1
        int day = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dateDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                String s1, s2;
                // The month from the picker is 0-based and both parts are zero-padded, e.g. month
                // 2 and day 5 give "…年03月05日".
                if(month < 9) s1 = "0"+(month+1); else s1 = (month+1)+"";
                if(dayOfMonth < 10) s2 = "0" + dayOfMonth; else s2 = dayOfMonth + "";
                expiryView.setText(year+"年"+s1+"月"+s2+"日");
            }
        },
                year, month, day);
        dateDialog.show();
    }
    /**
     * Returns the label of the first problem field, in order: licence, name, plate, expiry, policy
     * number. An empty result means every check passed, and an invalid or empty licence always
     * reports the licence first.
     */
    public String getErrorMessage() {
        String ret = "";
        if(!TextUtils.isEmpty(licenseNumberInput.getText()) &&
                        IdCardUtils.isValidIdCard(licenseNumberInput.getText().toString())){
            if(TextUtils.isEmpty(nameInput.getText())){
                ret = "姓名";
            }
            else if(TextUtils.isEmpty(plateNumberInput.getText())) {
                ret = "车牌";
            }
            else if(TextUtils.isEmpty(expiryView.getText())){
                ret = "保险有效期";
            }
            else if(TextUtils.isEmpty(policyNoInput.getText())) {
                ret = "保险凭证号";
            }
        }
        else
            ret = "驾驶证";
        return ret;
    }
    /**
     * One watcher covers all five checked fields; the expiry field is included because the
     * picker's setText fires it.
     */
    public void addInputWatcher(TextWatcher watcher){
        nameInput.addTextChangedListener(watcher);
        plateNumberInput.addTextChangedListener(watcher);
        licenseNumberInput.addTextChangedListener(watcher);
        policyNoInput.addTextChangedListener(watcher);
        expiryView.addTextChangedListener(watcher);
    }
    /**
     * Until this is called the insurer spinner has no items, and getData depends on it having a
     * selection.
     */
    public void setBaoxianGongsi(List<String> gongsi) {
        ArrayAdapter aa = new ArrayAdapter(getContext(), R.layout.yuyueshenche_spinner_item, gongsi);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.insurerSpinner.setAdapter(aa);
    }
    public void setTitle(String title){
        titleView.setText(title);
    }
    public String getTitle(){
        return TextUtils.isEmpty(titleView.getText())?"":titleView.getText().toString();
    }

    /**
     * Order: name, two-character vehicle type code, prefix plus plate number, licence, insurer,
     * policy number, expiry. Each spinner needs a selected item, or the toString calls fail.
     */
    public String[] getData() {
        String data[] = {
                nameInput.getText().toString().trim(),
                vehicleTypeSpinner.getSelectedItem().toString().substring(0, 2),
                platePrefixSpinner.getSelectedItem().toString()+plateNumberInput.getText().toString().trim(),
                licenseNumberInput.getText().toString().trim(),
                insurerSpinner.getSelectedItem().toString(),
                policyNoInput.getText().toString().trim(),
                expiryView.getText().toString().trim()
        };
        return data;
    }
}
