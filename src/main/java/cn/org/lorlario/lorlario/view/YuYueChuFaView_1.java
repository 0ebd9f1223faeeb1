/*
 * A form view for a licence number, an archive number and a name, plus a two-way radio choice; it
 * inflates its layout into itself on construction. Previously saved values are read from the
 * comma-separated file chufa_chuangkou.txt and prefill the three fields. setListenerBack validates
 * each submit in a fixed order, saves the trimmed values back to the same file and passes four
 * strings to the listener. getData returns the same four values with only empty-field checks, or
 * null. onTouch consumes every touch that reaches the layout itself, so those touches are not
 * handed on to the parent.
 */
package cn.org.lorlario.lorlario.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.manager.AppDataManager;
import cn.org.lorlario.lorlario.utils.IdCardUtils;

public class YuYueChuFaView_1 extends LinearLayout implements View.OnTouchListener{
    private LayoutInflater inflater;
    private EditText jiashizhengNumber;
    private EditText danganbianhaoNumber;
    private EditText xingming;
    private RadioGroup radioGroup;
    private Button submitBtn;
    private RelativeLayout bottomOne;
    private LinearLayout bottomTwo;

    public YuYueChuFaView_1(Context context) {
        super(context);
        initViews();
    }

    public YuYueChuFaView_1(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.yuyue_chufa_view_1, this);
        // The layout ids do not match the field names; each field is bound to the id shown.
        danganbianhaoNumber= findViewById(R.id.jubao_shoujihaoma);
        jiashizhengNumber = findViewById(R.id.input_jiashizheng_et);
        xingming = findViewById(R.id.xingming_shoujihaoma_input);
        radioGroup = findViewById(R.id.yuyue_chufa_waishengzheng_group);
        submitBtn = findViewById(R.id.yuyue_chufa_sure_btn);
        bottomOne = findViewById(R.id.bottom_waisheng_layout_one);
        bottomTwo = findViewById(R.id.bottom_waisheng_layout_two);

        // The file holds "licence,archive,name" as written on a successful submit; if it is empty
        // or missing text, the fields stay blank.
        String json = AppDataManager.getInstance().readDataFileText("chufa_chuangkou.txt");
        if (!TextUtils.isEmpty(json)) {
            String[] array = (json).split(",");
            // Fewer than three parts, for example a file holding only "A,B", leaves every field
            // blank; parts beyond the third are ignored, so a name that contains a comma is cut at
            // that comma.
            if (array != null && array.length >= 3) {
                jiashizhengNumber.setText(array[0]);
                danganbianhaoNumber.setText(array[1]);
                xingming.setText(array[2]);
            }
        }
        setOnTouchListener(this);
    }

    /**
     * Hides the second bottom section and switches the first section to the normal input
     * background.
     */
    public void setWaiShengGone(){
        bottomOne.setBackgroundResource(R.drawable.bg_input_bottom_normal);
        bottomTwo.setVisibility(GONE);
    }

    /**
     * Toasts the first empty field in the order licence, archive, name and returns null; otherwise
     * returns the text as typed, without trimming, upper-casing or the ID check that submit
     * applies.
     */
    public String[] getData() {
        if (TextUtils.isEmpty(jiashizhengNumber.getText())) {
            Toast.makeText(getContext(), "请输入驾驶证号", Toast.LENGTH_SHORT).show();
            return null;
        }
        if (TextUtils.isEmpty(danganbianhaoNumber.getText())) {
            Toast.makeText(getContext(), "请输入档案编号", Toast.LENGTH_SHORT).show();
            return null;
        }
        if (TextUtils.isEmpty(xingming.getText())) {
            Toast.makeText(getContext(), "请输入姓名", Toast.LENGTH_SHORT).show();
            return null;
        }
        final String[] data = new String[4];
        data[0] = this.jiashizhengNumber.getText().toString();
        data[1] = this.danganbianhaoNumber.getText().toString();
        data[2] = this.xingming.getText().toString();
        // Gives "1" only when the radio button with id ..._cb is checked; any other choice, or no
        // choice, gives "0".
        data[3] = radioGroup.getCheckedRadioButtonId() == R.id.yuyue_chufa_waishengzheng_cb ? "1" : "0";
        return data;
    }

    public interface OnSubmitListener {
        void onSubmit(String... datas);
    }


    public void setListenerBack(final OnSubmitListener listener) {
        submitBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The licence number is upper-cased before IdCardUtils checks it, so a lowercase
                // letter is accepted as its uppercase form. Only the first failing check shows a
                // toast, and nothing is saved in that case.
                if (TextUtils.isEmpty(jiashizhengNumber.getText()) || !IdCardUtils.isValidIdCard(jiashizhengNumber.getText().toString().toUpperCase())) {
                    Toast.makeText(getContext(), "请输入正确驾驶证号", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(danganbianhaoNumber.getText())) {
                    Toast.makeText(getContext(), "请输入档案编号", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(xingming.getText())) {
                    Toast.makeText(getContext(), "请输入姓名", Toast.LENGTH_SHORT).show();
                }
                else if (danganbianhaoNumber.getText().toString().startsWith("52") && radioGroup.getCheckedRadioButtonId() == R.id.yuyue_chufa_waishengzheng_wai) {
                    Toast.makeText(getContext(), "本省驾驶证请勿勾选外省证复选框", Toast.LENGTH_SHORT).show();
                } else {
                    // Saved before the listener runs, so the prefill is kept even if the listener
                    // fails; the saved values are trimmed, but the values passed on are not.
                    String json = jiashizhengNumber.getText().toString().trim() + "," + danganbianhaoNumber.getText().toString().trim() + "," + xingming.getText().toString().trim();
                    AppDataManager.getInstance().overwriteDataFile(json, "chufa_chuangkou.txt");
                    // The listener is called without a null check, so a non-null listener is
                    // required.
                    listener.onSubmit(jiashizhengNumber.getText().toString().toUpperCase(),
                            danganbianhaoNumber.getText().toString(),
                            xingming.getText().toString(),
                            radioGroup.getCheckedRadioButtonId() == R.id.yuyue_chufa_waishengzheng_cb ? "1" : "0"
                    );
                }
            }
        });

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
