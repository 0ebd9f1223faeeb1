/*
 * A vehicle-and-owner entry form in which four spinners (address kind, plate type, ID type,
 * vehicle office) and four text fields feed one "next" button. Choosing the address kind swaps the
 * choices offered by the ID-type spinner. A shared TextWatcher enables the button only while all
 * four text fields hold text. On click, checkVin validates the vehicle identification number, then
 * vinsMatch compares it with its confirmation, and only then are six values passed to the
 * SubmitListener. Spinner values are read only at click time, so the form keeps no state beyond
 * its views.
 */
package cn.org.lorlario.lorlario.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import cn.org.lorlario.lorlario.R;

public class XuanHao_1 extends LinearLayout implements View.OnTouchListener {
    /**
     * Order matters: position 0 makes the spinner listener install the full ID_TYPES list, and any
     * other position installs the single temporary-residence entry.
     */
    private static final String[] Region = {"常住地址", "暂住地址"};
        private Button button;
    /**
     * Each entry begins with a two-digit code and a dash; the click handler submits only the first
     * two characters, e.g. "16-教练汽车" is sent as "16".
     */
    private static final String[] PLATE_TYPES = {
            "02-小型汽车",
            "01-大型汽车",
            "03-使馆汽车",
            "04-领馆汽车",
            "05-境外汽车",
            "06-外籍汽车",
            "07-普通摩托车",
            "08-轻便摩托车",
            "09-使馆摩托车",
            "10-领馆摩托车",
            "11-境外摩托车",
            "12-外籍摩托车",
            "13-低速车",
            "14-拖拉机",
            "15-挂车",
            "16-教练汽车",
            "17-教练摩托车",
            "18-试验汽车",
            "19-试验摩托车",
            "20-临时入境汽车",
            "21-临时入境摩托车",
            "22-临时行驶车",
            "23-警用汽车",
            "24-警用摩托",
            "25-原农机号牌",
            "26-香港入出境车",
            "27-澳门入出境车",
            "31-武警号牌",
            "32-军队号牌",
            "41-无号牌",
            "42-假号牌",
            "43-挪用号牌",
            "51-大型新能源汽车",
            "52-小型新能源汽车",
            "99-其他号牌",
    };
    private static final String[] ID_TYPES = {"居民身份证", "组织机构代码证书", "军官证", "士兵证", "军官离退休证", "境外人员身份证明", "外交人员身份证明", "居民户口簿", "居住暂住证明", "驻华机构证明",};
    private static final String[] DEPARTMENTS = {"六盘水市", "遵义市", "安顺市", "铜仁地区", "黔西南州", "毕节地区", "黔东南州", "黔南州"};
    /**
     * The only ID type offered when the address spinner is on any position other than 0.
     */
    private static final String[] TEMPORARY_ID_TYPES = {"居住暂住证明"};
    private LayoutInflater inflater;
    private EditText cheliangshibiehao_EditText;
    private EditText queren_cheliangshibiehao_EditText;
    private EditText zhengjianhaoma_EditText;
    private EditText suoyouren_name_EditText;
    private Spinner suozaidiqu_Spinner;
    private Spinner haopaizhonglei_Spinner;
    private Spinner zhengjianzhonglei_Spinner;
    private Spinner jidongche_guanli_bumen_spinner;
    /**
     * Set through setCallback; the click handler calls it without a null check, so it must be set
     * before the button is pressed.
     */
    private YuyueShenChe_1.SubmitListener callback;
    public XuanHao_1(Context context) {
        super(context);
        initView();
    }
    public XuanHao_1(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public XuanHao_1 setCallback(YuyueShenChe_1.SubmitListener callback) {
        this.callback = callback;
        return this;
    }
    private XuanHao_1 initView() {
        inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.xuanhao_view_1, this);
        suozaidiqu_Spinner = (Spinner)view.findViewById(R.id.suozaidiqu_spinner);
                haopaizhonglei_Spinner = (Spinner)view.findViewById(R.id.haopaizhonglei_spinner);
                zhengjianzhonglei_Spinner = (Spinner)view.findViewById(R.id.zhengjianzhonglei_spinner);
                jidongche_guanli_bumen_spinner = (Spinner)view.findViewById(R.id.jidongche_guanli_bumen_spinner);
                cheliangshibiehao_EditText = (EditText) view.findViewById(R.id.cheliangshibiehao_input);
                queren_cheliangshibiehao_EditText = (EditText) view.findViewById(R.id.queren_cheliangshibiehao_input);
                zhengjianhaoma_EditText = (EditText) view.findViewById(R.id.zhengjianhaoma_input);
                suoyouren_name_EditText = (EditText) view.findViewById(R.id.suoyouren_name_input);
                button = (Button) view.findViewById(R.id.xiayibu);
        // Each spinner gets its own adapter, using the shared item layout for the closed view and
        // the platform dropdown layout for the open list.
        ArrayAdapter<String> xuanHaoSpinner = new ArrayAdapter<String>(getContext(), R.layout.yuyueshenche_spinner_item, Region);
        xuanHaoSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        suozaidiqu_Spinner.setAdapter(xuanHaoSpinner);
        ArrayAdapter<String> xuanHaoSpinner2 = new ArrayAdapter<String>(getContext(), R.layout.yuyueshenche_spinner_item, PLATE_TYPES);
        xuanHaoSpinner2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        haopaizhonglei_Spinner.setAdapter(xuanHaoSpinner2);

        // The address listener replaces this adapter with a new one each time it reports a
        // selection.
        ArrayAdapter<String> xuanHaoSpinner3 = new ArrayAdapter<String>(getContext(), R.layout.yuyueshenche_spinner_item, ID_TYPES);
        xuanHaoSpinner3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        zhengjianzhonglei_Spinner.setAdapter(xuanHaoSpinner3);

        ArrayAdapter<String> xuanHaoSpinner4 = new ArrayAdapter<String>(getContext(), R.layout.yuyueshenche_spinner_item, DEPARTMENTS);
        xuanHaoSpinner4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        jidongche_guanli_bumen_spinner.setAdapter(xuanHaoSpinner4);
        // Disabled at start because all four text fields are empty after inflation.
        button.setEnabled(false);
        button.setText("请填写完整的信息");
        button.setBackgroundResource(R.drawable.btn_blue1);
        suozaidiqu_Spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
            @Override
             public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
                  // Setting a new adapter resets the ID-type spinner to its first item, so
                  // switching address kind discards any earlier ID-type choice.
                  if(arg2==0){
                      ArrayAdapter<String> xuanHaoSpinner = new ArrayAdapter<String>(getContext(), R.layout.yuyueshenche_spinner_item, ID_TYPES);
                      xuanHaoSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                      zhengjianzhonglei_Spinner.setAdapter(xuanHaoSpinner);
                  }
                  else{
                      ArrayAdapter<String> xuanHaoSpinner = new ArrayAdapter<String>(getContext(), R.layout.yuyueshenche_spinner_item, TEMPORARY_ID_TYPES);
                      xuanHaoSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                      zhengjianzhonglei_Spinner.setAdapter(xuanHaoSpinner);
                  }
            }
            public void onNothingSelected(AdapterView<?> arg0){

            }
        });
        TextWatcher watcher=new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the four text fields gate the button; spinner selections are not checked.
                // Text made only of spaces counts as filled here.
                if (!TextUtils.isEmpty(cheliangshibiehao_EditText.getText())
                        && !TextUtils.isEmpty(queren_cheliangshibiehao_EditText.getText())
                        && !TextUtils.isEmpty(zhengjianhaoma_EditText.getText())
                        && !TextUtils.isEmpty(suoyouren_name_EditText.getText())
                        ) {
                    button.setEnabled(true);
                    button.setText("下一步");
                    button.setBackgroundResource(R.drawable.btn_blue);
                } else {
                    button.setEnabled(false);
                    button.setText("请填写完整的信息");
                    button.setBackgroundResource(R.drawable.btn_blue1);
                }
            }
        };
        cheliangshibiehao_EditText.addTextChangedListener(watcher);
        queren_cheliangshibiehao_EditText.addTextChangedListener(watcher);
        zhengjianhaoma_EditText.addTextChangedListener(watcher);
        suoyouren_name_EditText.addTextChangedListener(watcher);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkVin runs before vinsMatch, so a mismatched confirmation is reported only
                // once the first VIN has 17 characters and no I, O or Q. checkVin is evaluated
                // again to pick the toast: -1 means wrong length, and any other negative result
                // means a forbidden letter.
                if (checkVin() < 0) {
                    if (checkVin() == -1) {
                        Toast.makeText(getContext(), "您输入的车辆识别号的长度不对,请输入长度为17位的车辆识别号", Toast.LENGTH_SHORT).show();
                    }else  {
                        Toast.makeText(getContext(), "您输入的车辆识别号含有(I、O、Q)或小写(i、o、q)字符,请输入正确的车辆识别号", Toast.LENGTH_SHORT).show();
                    }
                } else if(vinsMatch()) {
                    // Arguments in order: VIN, two-character plate code, owner name, ID type text,
                    // ID number and vehicle office name; plate "02-小型汽车" contributes "02".
                    callback.submit(cheliangshibiehao_EditText.getText().toString().trim(),
                            haopaizhonglei_Spinner.getSelectedItem().toString().trim().substring(0,2),
                            suoyouren_name_EditText.getText().toString().trim(),
                            zhengjianzhonglei_Spinner.getSelectedItem().toString().trim(),
                            zhengjianhaoma_EditText.getText().toString().trim(),
                            jidongche_guanli_bumen_spinner.getSelectedItem().toString().trim()
                    );
                }else {
                    Toast.makeText(getContext(), "您输入的车辆识别号前后部匹配,请仔细输入", Toast.LENGTH_SHORT).show();
                }
            }
        });
        setOnTouchListener(this);
        return this;
    }

    // -1: length is not 17, -2: contains I/O/Q in either case, 0: valid
    private int checkVin() {
        // Trimming first means surrounding spaces don't count toward the 17 characters. Length is
        // tested before letters, so a 16-character input returns -1 even if it also contains an O.
        String vin = cheliangshibiehao_EditText.getText().toString().trim();
        if (vin.length() != 17) {
            return -1;
        } else if (vin.contains("I")
                || vin.contains("i")
                 ||   vin.contains("o")
                || vin.contains("O")
                || vin.contains("Q")
                || vin.contains("q")
                ) {
            return -2;
        } else {
            return 0;
        }
    }
    /**
     * Compares the trimmed texts exactly, including case, so "abc" against "ABC" counts as a
     * mismatch.
     */
    private boolean vinsMatch() {
        return cheliangshibiehao_EditText.getText().toString().trim().equals(queren_cheliangshibiehao_EditText.getText().toString().trim());
    }
    /**
     * Returning true consumes touches that reach this layout itself, so taps on its background do
     * not pass to views behind it.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

}
