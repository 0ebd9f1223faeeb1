/*
 * A fourth-step view shows the booking details for the user to confirm. setInfo writes eight
 * values into read-only text views in parameter order, and the caller must pass them in that
 * order. The next button is enabled only while the agree box is checked, and pressing it calls the
 * shared SubmitListener with one empty string, which only marks the step as done.
 */
package cn.org.lorlario.lorlario.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.org.lorlario.lorlario.R;

/**
 * 确认信息
 * Comfirm information.
 */

public class YuyueShenChe_4 extends LinearLayout implements View.OnTouchListener {
    private LayoutInflater inflater;

    private TextView timeText;  // 选择日期
    private TextView inspectionUnitText;    // 检测单位
    private TextView addressText;   // 地址
    private TextView plateNumberText;   // 车牌号
    private TextView engineNumberText;  // 发动机号
    private TextView contactText;   // 联系人
    private TextView phoneText; // 联系电话
    private CheckBox agreeCheck;    // 确认预约信息
    private TextView inspectionTypeText;    // 检测项目
    private Button nextButton;  // 下一步
    private TextView promptText;    // 提示文本

    private YuyueShenChe_1.SubmitListener listener;

    public YuyueShenChe_4(Context context) {
        super(context);
        init();
    }

    public YuyueShenChe_4(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The position of each argument decides which label it fills; two swapped arguments of type
     * String would show in the wrong rows without any error.
     */
    public void setInfo(String time, String inspectionUnit, String address, String plateNumber, String engineNumber, String contact, String phone, String inspectionType) {
        timeText.setText(time);
        inspectionUnitText.setText(inspectionUnit);
        addressText.setText(address);
        plateNumberText.setText(plateNumber);
        engineNumberText.setText(engineNumber);
        contactText.setText(contact);
        phoneText.setText(phone);
        inspectionTypeText.setText(inspectionType);
    }

    private void init(){
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.shenche_step_4, this);
        promptText = (TextView)view.findViewById(R.id.step_4_show_prompte);
        timeText = (TextView) view.findViewById(R.id.yuyueshijian_show);
        inspectionUnitText = (TextView) view.findViewById(R.id.jiancedanwei_show);
        addressText = (TextView) view.findViewById(R.id.dizhi_show);
        plateNumberText = (TextView) view.findViewById(R.id.chepaihao_show);
        engineNumberText = (TextView) view.findViewById(R.id.fadongjihao_show);
        contactText = (TextView) view.findViewById(R.id.lianxiren_show);
        phoneText = (TextView) view.findViewById(R.id.lianxidianhua_show);
        agreeCheck = (CheckBox) view.findViewById(R.id.is_agree);
        inspectionTypeText = (TextView) view.findViewById(R.id.jianceleixing_show);
        nextButton = (Button) view.findViewById(R.id.xiayibu);

        // The button starts disabled with the reading prompt, so it cannot be pressed before the
        // agree box is checked.
        nextButton.setEnabled(false);
        nextButton.setBackgroundResource(R.drawable.btn_blue1);
        nextButton.setText("请仔细阅读信息并确认信息");
        // Unchecking disables the button again and restores the prompt text.
        agreeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    nextButton.setEnabled(true);
                    nextButton.setBackgroundResource(R.drawable.btn_blue);
                    nextButton.setText("下一步");
                }else{
                    nextButton.setEnabled(false);
                    nextButton.setBackgroundResource(R.drawable.btn_blue1);
                    nextButton.setText("请仔细阅读信息并确认信息");
                }
            }
        });

        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes one empty string and no data; the receiver must already hold the booking
                // values.
                listener.submit("");
            }
        });

        this.setOnTouchListener(this);
    }

    public void setPrompt(String prompt){
        promptText.setText(prompt);
    }

    public YuyueShenChe_4 setListener(YuyueShenChe_1.SubmitListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Returning true consumes touches that no child takes, so they do not pass through this step.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
