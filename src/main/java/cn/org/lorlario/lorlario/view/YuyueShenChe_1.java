/*
 * A form view, the first step of booking a vehicle inspection, collects the region, plate type,
 * plate prefix, plate number, engine number, phone number and checked inspection items. init
 * inflates the layout, fills the three spinners from static arrays and wires one shared readiness
 * check to the three text fields and the three check boxes, so the submit button is enabled only
 * while the form is complete. On submit, seven strings go to the SubmitListener in a fixed order,
 * so setListener must be called before the user can press submit. setCarInfo may prefill and lock
 * the vehicle fields from a stored car record.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.model.MyCarAndCard;

/**
 * 预约申请-预约验车
 *
 */

public class YuyueShenChe_1 extends LinearLayout implements View.OnTouchListener {

    /**
     * Static, so it is shared by every instance; each init overwrites all nine slots with the same
     * string resources before the adapter reads them.
     */
    private static final String[] regionNames = new String[9];
    /**
     * Each entry starts with a two-character code, such as "02", that setCarInfo matches with
     * contains and the submit handler cuts off with substring(0, 2), so any new entry must keep
     * that prefix.
     */
    private static final String[] plateTypes = new String[]{"02-小型汽车(蓝牌)",
            "01-大型汽车(黄牌)", "06-外籍汽车(黑牌)"};
    /**
     * Shared static array of ten plate prefixes, filled by init; setCarInfo compares the first two
     * characters of a plate against these entries.
     */
    private static final String[] plateCodes = new String[10];


    private LayoutInflater inflater;
    private Spinner citySpinner;    // 所属地区
    private Spinner plateTypeSpinner;   // 号牌类型
    private Spinner plateCodeSpinner;   // 车牌号码
    private EditText plateNumberInput;  // 车牌号
    private EditText engineNumberInput; // 发动机号
    private EditText phoneInput;    // 联系电话
    private CheckBox checkAnjian;   // 安检
    private CheckBox checkWeijian;  // 维检
    private CheckBox checkZongjian; // 综检

    private Button submitButton;    // 提交
    private Button cancelButton;    // 取消已有预约

    /**
     * Receives the form values on submit; it is null until setListener is called.
     */
    private SubmitListener listener;

    /**
     * Must run after construction, since it uses spinners that init creates. hphm needs at least
     * two characters, or substring throws. If no entry matches, the spinner keeps its current
     * selection. For a seven-character hphm, the first two characters pick the prefix spinner and
     * the other five go into the plate number field. The setText calls fire the text watcher, so
     * the submit button state is checked again.
     */
    public void setCarInfo(MyCarAndCard myCar) {
        //汽车号牌种类
        for (int i = 0; i < plateTypes.length; i++) {
            // Matches the record's hpzl against the text of each plate type; "02" finds index 0
            // through its "02-" prefix.
            if(plateTypes[i].contains(myCar.hpzl)){
                plateTypeSpinner.setSelection(i);
                break;
            }
        }
        //汽车号牌
        for (int i = 0; i < plateCodes.length; i++) {
            // Matching ignores case, so a lowercase prefix in the record still selects its entry.
            if(myCar.hphm.substring(0,2).equalsIgnoreCase(plateCodes[i])){
                plateCodeSpinner.setSelection(i);
                break;
            }
        }

        //汽车牌照
        plateNumberInput.setText(myCar.hphm.substring(2, myCar.hphm.length()));

        //汽车发动机号
        engineNumberInput.setText(myCar.fdjh);
        // Locking these four fields keeps the values from the car record as the ones later
        // submitted; the region and phone stay editable.
        plateTypeSpinner.setEnabled(false);
        plateCodeSpinner.setEnabled(false);
        plateNumberInput.setEnabled(false);
        engineNumberInput.setEnabled(false);
    }

    public YuyueShenChe_1(Context context) {
        super(context);
        init();
    }

    public YuyueShenChe_1(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        // The index order here is the order shown in the region spinner, and the selected text is
        // sent as the first submit value.
        regionNames[0] = getContext().getString(R.string.guiyang);
        regionNames[1] = getContext().getString(R.string.liuyanshui);
        regionNames[2] = getContext().getString(R.string.zunyi);
        regionNames[3] = getContext().getString(R.string.tongren);
        regionNames[4] = getContext().getString(R.string.qianxinan);
        regionNames[5] = getContext().getString(R.string.bijie);
        regionNames[6] = getContext().getString(R.string.anshun);
        regionNames[7] = getContext().getString(R.string.qiandongnan);
        regionNames[8] = getContext().getString(R.string.qiannan);

        plateCodes[0] = getContext().getString(R.string.guia);
        plateCodes[1] = getContext().getString(R.string.guib);
        plateCodes[2] = getContext().getString(R.string.guic);
        plateCodes[3] = getContext().getString(R.string.guid);
        plateCodes[4] = getContext().getString(R.string.guie);
        plateCodes[5] = getContext().getString(R.string.guif);
        plateCodes[6] = getContext().getString(R.string.guig);
        plateCodes[7] = getContext().getString(R.string.guih);
        plateCodes[8] = getContext().getString(R.string.huij);
        plateCodes[9] = getContext().getString(R.string.gui0);

        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated layout to this LinearLayout, so view and
        // this hold the same child views.
        View view = inflater.inflate(R.layout.yuyueshenche_step_1, this);
        citySpinner = (Spinner) view.findViewById(R.id.jianshengchengshi);
        plateTypeSpinner = (Spinner) view.findViewById(R.id.haopeileixing_select);
        plateCodeSpinner = (Spinner) view.findViewById(R.id.chepaihao_select);
        plateNumberInput = (EditText) view.findViewById(R.id.chepaihao_input);
        engineNumberInput = (EditText) view.findViewById(R.id.fadongji_input);
        phoneInput = (EditText) view.findViewById(R.id.shoujihao_input);
        checkAnjian = (CheckBox) view.findViewById(R.id.shenche_one_anjian);
        checkWeijian = (CheckBox) view.findViewById(R.id.shenche_one_weijian);
        checkZongjian = (CheckBox) view.findViewById(R.id.shenche_one_zongjian);

        submitButton = (Button) view.findViewById(R.id.kaishi_yuyue);
        cancelButton = (Button) view.findViewById(R.id.quxiaoyiyouyuyue);

        // All three spinners use the same item layout for the closed view and the platform
        // dropdown layout for the open list.
        ArrayAdapter<String> regionsAdapter = new ArrayAdapter<>(getContext(),
                R.layout.yuyueshenche_spinner_item,
                regionNames);
        regionsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        citySpinner.setAdapter(regionsAdapter);

        ArrayAdapter<String> plateTypes_adapter = new ArrayAdapter<>(getContext(),
                R.layout.yuyueshenche_spinner_item,
                plateTypes);
        plateTypes_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        plateTypeSpinner.setAdapter(plateTypes_adapter);

        ArrayAdapter<String> plateCodes_adapter = new ArrayAdapter<>(getContext(),
                R.layout.yuyueshenche_spinner_item,
                plateCodes);
        plateCodes_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        plateCodeSpinner.setAdapter(plateCodes_adapter);

        // The button starts disabled with a prompt text, because every field is empty at
        // construction.
        submitButton.setEnabled(false);
        submitButton.setBackgroundResource(R.drawable.btn_blue1);
        submitButton.setText(getContext().getString(R.string.please_input_all_data));
        // Only afterTextChanged does work; it checks all fields on every edit, not just the field
        // that changed.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Ready means all three text fields are non-empty and at least one of the three
                // inspection boxes is checked. Whitespace counts as text here, although submit
                // trims the values later.
                if (!TextUtils.isEmpty(plateNumberInput.getText())
                        && !TextUtils.isEmpty(engineNumberInput.getText())
                        && !TextUtils.isEmpty(phoneInput.getText())
                        && (checkAnjian.isChecked()
                        || checkWeijian.isChecked()
                        || checkZongjian.isChecked())) {
                    submitButton.setEnabled(true);
                    submitButton.setBackgroundResource(R.drawable.btn_blue);
                    submitButton.setText(getContext().getString(R.string.kaishuyuyue));
                } else {
                    submitButton.setEnabled(false);
                    submitButton.setBackgroundResource(R.drawable.btn_blue1);
                    submitButton.setText(getContext().getString(R.string.please_input_all_data));
                }
            }
        };

        CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // This test must stay the same as the one in the text watcher, because either
                // listener can be the last to set the button state.
                if (!TextUtils.isEmpty(plateNumberInput.getText())
                        && !TextUtils.isEmpty(engineNumberInput.getText())
                        && !TextUtils.isEmpty(phoneInput.getText())
                        && (checkAnjian.isChecked()
                        || checkWeijian.isChecked()
                        || checkZongjian.isChecked())) {
                    submitButton.setEnabled(true);
                    submitButton.setBackgroundResource(R.drawable.btn_blue);
                    submitButton.setText(getContext().getString(R.string.kaishuyuyue));
                } else {
                    submitButton.setEnabled(false);
                    submitButton.setBackgroundResource(R.drawable.btn_blue1);
                    submitButton.setText(getContext().getString(R.string.please_input_all_data));
                }

            }
        };

        // One watcher instance serves all three fields, so an edit in any of them checks the whole
        // form.
        plateNumberInput.addTextChangedListener(watcher);
        engineNumberInput.addTextChangedListener(watcher);
        phoneInput.addTextChangedListener(watcher);
        checkAnjian.setOnCheckedChangeListener(changeListener);
        checkWeijian.setOnCheckedChangeListener(changeListener);
        checkZongjian.setOnCheckedChangeListener(changeListener);

        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // yuyuexiangmu joins the labels of the checked boxes in the fixed order anjian,
                // weijian, zongjian with no separator; checking the first and third gives their
                // two labels back to back.
                String yuyuexiangmu = "";
                if (checkAnjian.isChecked()) {
                    yuyuexiangmu = yuyuexiangmu + checkAnjian.getText();
                }
                if(checkWeijian.isChecked()) {
                    yuyuexiangmu = yuyuexiangmu + checkWeijian.getText();
                }
                if (checkZongjian.isChecked()) {
                    yuyuexiangmu = yuyuexiangmu + checkZongjian.getText();
                }
                // Sends only the two-character code; with "01-大型汽车(黄牌)" selected, code is "01".
                String code = plateTypeSpinner.getSelectedItem().toString().substring(0, 2);
                // The receiver reads the values by position: region, plate type code, plate
                // prefix, plate number, engine number, phone, items. The last three text values
                // are trimmed.
                listener.submit(
                        citySpinner.getSelectedItem().toString(),
                        code,
                        plateCodeSpinner.getSelectedItem().toString(),
                        plateNumberInput.getText().toString().trim(),
                        engineNumberInput.getText().toString().trim(),
                        phoneInput.getText().toString().trim(),
                        yuyuexiangmu);
            }
        });

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Together with onTouch returning true, touches on this layout that no child handles stop
        // here and do not reach views behind it.
        this.setOnTouchListener(this);
    }

    /**
     * Returns this so setListener can be chained after the constructor.
     */
    public YuyueShenChe_1 setListener(SubmitListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Varargs lets every step share one callback with a different number of values: seven here,
     * one from the date step, three from the institution step and one empty string from the
     * confirmation step.
     */
    public interface SubmitListener {
        void submit(String... strings);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

}
