/*
 * Shows a three-field form inflated into this LinearLayout, with one submit button that is enabled
 * only while all three fields have text. One TextWatcher is shared by the three fields, so any
 * edit rechecks the whole form. When a listener is set, a click checks the first field with
 * IdCardUtils.isValidIdCard. If the check passes, the trimmed values go to the listener and are
 * then saved as one comma-joined string through AppDataManager. setTextZ fills the form from a
 * MyCarAndCard, which runs the same watcher.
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
import cn.org.lorlario.lorlario.manager.AppDataManager;
import cn.org.lorlario.lorlario.model.MyCarAndCard;
import cn.org.lorlario.lorlario.utils.IdCardUtils;

public class ABStudyView_ONE extends LinearLayout implements View.OnTouchListener {


    public EditText getJSZHInput() {

        return jszhInput;
    }

    private EditText jszhInput;
    private EditText xingmingInput;
    private  EditText danganbianhaoInput;
    private Button submitButton;
    private YuyueShenChe_1.SubmitListener listener;
    private LayoutInflater inflater;

    public ABStudyView_ONE(Context context) {

        super(context);

        init();
    }

    public ABStudyView_ONE(Context context, AttributeSet attrs) {

        super(context, attrs);

        init();
    }

    private void init() {

        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.ab_study_view_first_view, this);

        jszhInput = (EditText) view.findViewById(R.id.jiashizheng_input);
        xingmingInput = (EditText) view.findViewById(R.id.xingming_input);
        danganbianhaoInput = (EditText) view.findViewById(R.id.danganbianhao_input);
        submitButton = (Button) view.findViewById(R.id.submit_inpu);
        // The starting state matches the watcher's else branch, so the button looks and acts the
        // same before the first keystroke as after a field is cleared.
        submitButton.setEnabled(false);
        submitButton.setText("请填写完整信息");
        submitButton.setBackgroundResource(R.drawable.btn_blue1);

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // All three fields are checked each time because the one watcher instance cannot
                // tell which field changed; text made only of spaces counts as filled here, though
                // it is trimmed on submit.
                if (!TextUtils.isEmpty(jszhInput.getText()) && !TextUtils.isEmpty(xingmingInput.getText()) && !TextUtils.isEmpty(danganbianhaoInput.getText())) {
                    submitButton.setEnabled(true);
                    submitButton.setText("提交");
                    submitButton.setBackgroundResource(R.drawable.btn_blue);
                } else {
                    submitButton.setEnabled(false);
                    submitButton.setText("请填写完整信息");
                    submitButton.setBackgroundResource(R.drawable.btn_blue1);
                }
            }
        };

        jszhInput.addTextChangedListener(watcher);
        xingmingInput.addTextChangedListener(watcher);
        danganbianhaoInput.addTextChangedListener(watcher);

        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no listener set, a click does nothing: no validation, no callback and no
                // save.
                if (listener != null) {

                    String SJZHHM = jszhInput.getText().toString().trim();
                    //身份证验证
                    boolean isSzs = IdCardUtils.isValidIdCard(SJZHHM);

                    // A number that fails IdCardUtils.isValidIdCard stops here with a toast, and nothing
                    // is sent or saved.
                    if (!isSzs) {
                        Toast.makeText(getContext(), "驾驶证号不正确", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The listener gets the three trimmed values in field order, before the save
                    // below.
                    listener.submit(jszhInput.getText().toString().trim(), xingmingInput.getText().toString().trim(), danganbianhaoInput.getText().toString().trim());

                    // For example, inputs "A", "B" and "C" are saved as "A,B,C".
                    String content = jszhInput.getText().toString().trim() + "," + xingmingInput.getText().toString().trim() + "," + danganbianhaoInput.getText().toString().trim();

                    AppDataManager.getInstance().saveStudyData(content);
                }
            }
        });


        // The layout's own onTouch returns true, so touches that reach this view are consumed
        // here.
        setOnTouchListener(this);
    }

    /**
     * Setting the text fires the shared watcher, so a card with all three values filled enables
     * the button at once.
     */
    public void setTextZ(MyCarAndCard card) {

        jszhInput.setText(card.sfzmhm);
        xingmingInput.setText(card.xm);
        danganbianhaoInput.setText(card.dabh);

    }

    public ABStudyView_ONE setListener(YuyueShenChe_1.SubmitListener listener) {

        this.listener = listener;

        return this;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        return true;
    }
}
