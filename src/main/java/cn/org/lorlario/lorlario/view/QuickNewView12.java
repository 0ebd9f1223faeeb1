/*
 * Shows two insurance report-number inputs and three buttons, and passes the user's choice to a
 * SubmitListener as a code string. The button handlers send "1" for automatic reporting, "3" for
 * no report needed, or "2" together with both numbers. Before "2" is sent, the mode set through
 * setResponsibilityType decides which inputs must be filled. The click handlers call the listener
 * directly, so it must be supplied through the listener constructor.
 */
package cn.org.lorlario.lorlario.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.org.lorlario.lorlario.R;

public class QuickNewView12 extends LinearLayout {

    private LayoutInflater inflater;

    private YuyueShenChe_1.SubmitListener listener;

    private RelativeLayout layoutBaoan1;
    private RelativeLayout layoutBaoan2;
    private EditText baoan1Input;
    private EditText baoan2Input;
    private Button autoBaoanButton;
    private Button submitBaoanButton;
    private Button noBaoanButton;

    /**
     * Selects which inputs must be non-empty before "2" is sent: 0 needs the first party's number,
     * 1 needs both, 2 needs the second party's. Any other value needs none.
     */
    private int mode = 0;

    public QuickNewView12(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Chains to the AttributeSet constructor with null so the layout is inflated and the views are
     * bound before the listener is stored.
     */
    public QuickNewView12(Context context, YuyueShenChe_1.SubmitListener listener) {
        this(context, (AttributeSet) null);
        this.listener = listener;
    }

    /**
     * Accident responsibility of the first party, which decides the required numbers (see mode).
     */
    public void setResponsibilityType(int type) {
        this.mode = type;
    }

    /**
     * 初始化保案号
     *
     * @param baoanhao1 甲方的保案号
     * @param baoanhao2 乙方的保案号
     */
    public void setBaoanHao(String baoanhao1, String baoanhao2) {
        // Works right after construction, because every constructor path runs initViews first.
        baoan1Input.setText(baoanhao1);
        baoan2Input.setText(baoanhao2);
    }

    private void initViews() {

        inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the layout's children to this LinearLayout, so the
        // findViewById calls below search those children.
        View view = inflater.inflate(R.layout.quick_new_view_12, this);

        layoutBaoan1 = (RelativeLayout) view.findViewById(R.id.baoxianbaoan1_layout);
        layoutBaoan2 = (RelativeLayout) view.findViewById(R.id.baoxianbaoan2_layout);
        baoan1Input = (EditText) view.findViewById(R.id.baoxianbaoan1_input);
        baoan2Input = (EditText) view.findViewById(R.id.baoxianbaoan2_input);
        autoBaoanButton = (Button) view.findViewById(R.id.zidongbaoan);
        submitBaoanButton = (Button) view.findViewById(R.id.tijiaobaoxianbaoan);
        noBaoanButton = (Button) view.findViewById(R.id.wuxubaoan);


        autoBaoanButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.submit("1");//1为自动保案
            }
        });

        submitBaoanButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each branch returns after its toast when a required number is empty, so the
                // listener only fires once every number the current mode requires is present.
                if (mode == 0) {
                    if (TextUtils.isEmpty(baoan1Input.getText())) {
                        Toast.makeText(getContext(), "请输入甲方的保险报案号", Toast.LENGTH_SHORT).show();
                        return;
                    }

                } else if (mode == 1) {

                    if (TextUtils.isEmpty(baoan1Input.getText())) {
                        Toast.makeText(getContext(), "请输入甲方的保险报案号", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (TextUtils.isEmpty(baoan2Input.getText())) {
                        Toast.makeText(getContext(), "请输入乙方的保险报案号", Toast.LENGTH_SHORT).show();
                        return;
                    }

                } else if (mode == 2) {
                    if (TextUtils.isEmpty(baoan2Input.getText())) {
                        Toast.makeText(getContext(), "请输入乙方的保险报案号", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Empty inputs are sent as "" rather than as the text of an empty Editable. For
                // example, mode 2 with only the second field set to "A1" calls submit("2", "",
                // "A1").
                listener.submit("2", TextUtils.isEmpty(baoan1Input.getText()) ? "" : baoan1Input.getText().toString(),
                        TextUtils.isEmpty(baoan2Input.getText()) ? "" : baoan2Input.getText().toString());//2为提交保案号
            }
        });

        noBaoanButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.submit("3");//3为无需保案
            }
        });
    }
}
