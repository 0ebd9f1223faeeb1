/*
 * Inflates a two-field form with skip and confirm buttons into itself and reports the result
 * through PwdCallback. setSubmit sets both labels and hides any button whose label is empty. A tap
 * does nothing until setListener has wired the buttons. Skip reports one empty string. Confirm
 * first checks the first field with IdCardUtils and the second for emptiness, stopping with a
 * toast at the first failure, and then passes both values.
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
import android.widget.Toast;

import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.utils.IdCardUtils;

public class UpdateDefaultPWD extends LinearLayout  {
    private EditText driverLicenseEdit,nameEdit;
    private Button skipButton,confirmButton;
    private LayoutInflater inflater;

    public UpdateDefaultPWD(Context context) {
        super(context);
        initViews();
    }

    public UpdateDefaultPWD(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.update_default_pwd_view, this);
        driverLicenseEdit = (EditText)view.findViewById(R.id.xiugai_fenshu_xuanze_one);
        nameEdit = (EditText)view.findViewById(R.id.xiugai_fenshu_xuanze_two);
        skipButton = (Button)view.findViewById(R.id.zanbuxiugai);
        confirmButton = (Button)view.findViewById(R.id.lima_xiugai);
    }

    /**
     * Receives either one empty string from skip, or the first and second field values from
     * confirm, in that order.
     */
    public interface PwdCallback {
        public void onConfirm(String... params);
    }

    public void setSubmit(String skipButtonName, String confirmButtonName) {
        skipButton.setText(skipButtonName);
        confirmButton.setText(confirmButtonName);
        // An empty or null label hides its button, so a caller can offer just one choice.
        skipButton.setVisibility(TextUtils.isEmpty(skipButtonName) ? GONE : VISIBLE);
        confirmButton.setVisibility(TextUtils.isEmpty(confirmButtonName) ? GONE : VISIBLE);
    }

    public UpdateDefaultPWD setListener(final PwdCallback callback){

        skipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onConfirm("");
            }
        });

        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!IdCardUtils.isValidIdCard(driverLicenseEdit.getText() .toString()) ) {
                    Toast.makeText(getContext(), "驾驶证号不正确", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(TextUtils.isEmpty(nameEdit.getText()) ) {
                    Toast.makeText(getContext(), "姓名不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Values are passed as typed, without trimming.
                callback.onConfirm(driverLicenseEdit.getText().toString(), nameEdit.getText().toString());
            }
        });

        return this;
    }

    }
