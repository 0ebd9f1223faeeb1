/*
 * Shows a read-only appointment summary. init inflates chaxun_yuyue_show into this LinearLayout
 * and looks up the text views and a cancel button. setInfo then fills seven of those views, and
 * setOnCancelListener connects the caller's handler to the button. Both constructors call init, so
 * the setters can be used straight after construction.
 */
package cn.org.lorlario.lorlario.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.org.lorlario.lorlario.R;

/**
 * 查询预约界面
 */
public class ChaXunYuYue extends LinearLayout {

    private LayoutInflater inflater;
    private TextView promptView;
    private TextView timeView;
    private TextView unitView;
    private TextView addressView;
    private TextView plateView;
    private TextView engineView;
    private TextView contactView;
    private TextView phoneView;
    private Button cancelButton;

    public ChaXunYuYue(Context context) {
        super(context);
        init();
    }

    public ChaXunYuYue(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The arguments fill views in this order: time, unit, address, plate, engine, contact, phone.
     * Passing the strings in another order shows them in the wrong fields, because there is no
     * check.
     */
    public void setInfo(String time,String unit,String address,String plate,String engine,String contact,String phone) {
        timeView.setText(time);
        unitView.setText(unit);
        addressView.setText(address);
        plateView.setText(plate);
        engineView.setText(engine);
        contactView.setText(contact);
        phoneView.setText(phone);

    }

    private void init() {
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.chaxun_yuyue_show, this);
        promptView = (TextView) view.findViewById(R.id.step_4_show_prompte);
        timeView = (TextView) view.findViewById(R.id.yuyueshijian_show);
        unitView = (TextView) view.findViewById(R.id.jiancedanwei_show);
        addressView = (TextView) view.findViewById(R.id.dizhi_show);
        plateView = (TextView) view.findViewById(R.id.chepaihao_show);
        engineView = (TextView) view.findViewById(R.id.fadongjihao_show);
        contactView = (TextView) view.findViewById(R.id.lianxiren_show);
        phoneView = (TextView) view.findViewById(R.id.lianxidianhua_show);
        cancelButton = (Button) view.findViewById(R.id.cancel_yuyue);
    }

    /**
     * The listener is attached to the cancel button as given and replaces any earlier one; this
     * view does nothing else when cancel is pressed.
     */
    public void setOnCancelListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }
}
