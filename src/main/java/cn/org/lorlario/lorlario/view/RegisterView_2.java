/*
 * Shows the second registration step, where a radio choice picks between a driving-licence path
 * and a plate-number path. initViews looks up the widgets, hides the plate inputs while the
 * licence option is checked and fills two spinners from the fixed arrays. setListener then wires
 * the next button so it reports the chosen path, with plate details when needed, to the caller's
 * callback. setListener reads nextButton, so it must run after initViews has assigned it.
 */
package cn.org.lorlario.lorlario.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;

import cn.org.lorlario.lorlario.R;

public class RegisterView_2 extends SuperViewLY {
    private RadioGroup typeRadioGroup;
    private LinearLayout bottomLayout;
    private Spinner typeSpinner;
    private EditText plateNumberText;
    private Button nextButton;
    private Spinner prefixSpinner;

    /**
     * Each entry starts with a two-digit code before the dash, and setListener sends only the
     * first two characters, so any new entry must keep that shape.
     */
    private static final String[] vehicleTypes = new String[]{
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
            "99-其他号牌"};

    /**
     * Entries fill the prefix spinner, and the selected one is joined in front of the typed plate
     * text to form one plate string.
     */
    private static final String[] plateProvinces = new String[]{
            "贵A",
            "贵B",
            "贵C",
            "贵D",
            "贵E",
            "贵F",
            "贵G",
            "贵H",
            "贵J",
            "贵O"
    };

    public RegisterView_2(Context context) {
        super(context, R.layout.register_view_2);
    }

    @Override
    public void initViews() {
        typeRadioGroup = findViewById(R.id.register_ui_zhuce_type);
        bottomLayout = findViewById(R.id.register_ui_zhuce_bottom_layout);
        typeSpinner = findViewById(R.id.register_ui_haopai_zhonglei);
        plateNumberText = findViewById(R.id.hphmText);
        nextButton = findViewById(R.id.register_xiayibu);
        prefixSpinner = findViewById(R.id.hphmSpin);

        // Visibility follows only later check changes; the state before the first change comes
        // from the layout.
        typeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == R.id.register_ui_zhuce_jiazhao) {
                    bottomLayout.setVisibility(View.GONE);
                } else {
                    bottomLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // The custom item layout draws the closed spinner, while the system dropdown layout draws
        // the open list.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.yuyueshenche_spinner_item, vehicleTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(adapter);

        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(getContext(), R.layout.yuyueshenche_spinner_item, plateProvinces);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        prefixSpinner.setAdapter(adapter2);
    }

    public void setListener(SelectionCallback callback) {
        // Each click rereads the radio group, so the path follows the current check rather than
        // the one at wiring time; the licence path sends only "1".
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //判断注册类型
                if (typeRadioGroup.getCheckedRadioButtonId() == R.id.register_ui_zhuce_jiazhao) {
                    //驾驶证注册
                    callback.onSelected("1");
                } else {
                    //号牌注册
                    if (TextUtils.isEmpty(plateNumberText.getText().toString())) {
                        // Empty plate text stops here with a prompt and no callback; text made
                        // only of spaces is not empty and passes.
                        showToast("请输入号牌号码");
                        return;
                    }
                    // Example: the first vehicle type, the first prefix and typed "12345" yield
                    // onSelected("2", "02", "贵A12345").
                    callback.onSelected("2",
                            ((String) typeSpinner.getSelectedItem()).substring(0, 2),
                            (String) prefixSpinner.getSelectedItem() + plateNumberText.getText().toString());
                }
            }
        });

    }
}
