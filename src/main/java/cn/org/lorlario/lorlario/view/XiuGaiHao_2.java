/*
 * A three-field form view that inflates its layout into itself and enables a submit button only
 * while all three inputs hold text. On click, it passes the trimmed values to a SubmitListener set
 * through setCallback. One shared TextWatcher re-checks the button after any field changes. The
 * button starts disabled with a prompt label and switches to the active label and background once
 * every field is filled. The click handler adds one more check before calling submit: the phone
 * text must be exactly 11 characters after trimming.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.org.lorlario.lorlario.R;

public class XiuGaiHao_2 extends LinearLayout implements View.OnTouchListener {

    private LayoutInflater inflater;
    /**
     * Stays null until setCallback is called, and until then the click handler does nothing.
     */
    private YuyueShenChe_1.SubmitListener callback;
    private EditText shoujihaoinput_EditText, danganbianhaoinput_EditText, xingmingError_EditText;
    private Button button;

    public XiuGaiHao_2(Context context) {
        super(context);
        initView();
    }

    public XiuGaiHao_2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.xiugai_hao_2, this);
        shoujihaoinput_EditText = (EditText) view.findViewById(R.id.shoujihaoinput);
        danganbianhaoinput_EditText = (EditText) view.findViewById(R.id.danganbianhaoinput);
        xingmingError_EditText = (EditText) view.findViewById(R.id.xingminginput);
        button = (Button) view.findViewById(R.id.button2);
        // Starts disabled because every field is empty after inflation, and the watcher only runs
        // once some text changes.
        button.setEnabled(false);
        button.setText("请完成输入");
        button.setBackgroundResource(R.drawable.btn_blue1);


        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptiness is tested on the raw text, so a field holding only spaces counts as
                // filled here but is submitted as "" after trimming.
                if (!TextUtils.isEmpty(shoujihaoinput_EditText.getText())
                        && !TextUtils.isEmpty(danganbianhaoinput_EditText.getText())
                        && !TextUtils.isEmpty(xingmingError_EditText.getText())
                        ) {
                    button.setEnabled(true);
                    button.setText("修改");
                    button.setBackgroundResource(R.drawable.btn_blue);
                } else {
                    button.setEnabled(false);
                    button.setText("请完成输入");
                    button.setBackgroundResource(R.drawable.btn_blue1);
                }
            }
        };

        shoujihaoinput_EditText.addTextChangedListener(watcher);

        danganbianhaoinput_EditText.addTextChangedListener(watcher);

        xingmingError_EditText.addTextChangedListener(watcher);

        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // Only the character count is checked: "13800138000" passes, while a 10-digit
                    // entry such as "1380013800" shows the toast and nothing is submitted.
                    if (shoujihaoinput_EditText.getText().toString().trim().length() !=  11) {
                        Toast.makeText(getContext(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                    }else {
                        // Arguments follow field order: phone, the second input, then the third,
                        // each trimmed.
                        callback.submit(shoujihaoinput_EditText.getText().toString().trim(),
                               danganbianhaoinput_EditText.getText().toString().trim(),
                                xingmingError_EditText.getText().toString().trim());
                    }
                }
            }
        });
        setOnTouchListener(this);
    }

    /**
     * Returns this so setting the listener can be chained after construction.
     */
    public XiuGaiHao_2 setCallback(YuyueShenChe_1.SubmitListener callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Returning true consumes every touch that reaches this layout itself, so taps on its empty
     * areas do not fall through to views beneath it.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
