/*
 * The layout is inflated into this view, and the button is enabled only once both fields have
 * text. On click, the phone number must be exactly 11 characters after trimming, or a toast is
 * shown and nothing is sent. Valid input goes to the listener as the phone number then the second
 * number, and the second number is saved for next time. On construction, a saved value of exactly
 * 18 characters is put back into the field.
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

/**
 * Form for a phone number plus the number in idNumberEdit. That number is saved and restored through
 * the jsz store. Touches on the layout itself are absorbed.
 */
public class XiuGaiChe_2 extends LinearLayout implements View.OnTouchListener{

	private LayoutInflater inflater;
    private EditText phoneEdit;
    private EditText idNumberEdit;
    private Button submitButton;
    /**
     * Null until setListener is called. Without it the click handler does nothing, including the
     * length check.
     */
    private YuyueShenChe_1.SubmitListener listener;

	public XiuGaiChe_2(Context context) {
		super(context);
		initView();
	}

	public XiuGaiChe_2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	private void initView(){
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.xiugai_che_2, this);
        
        phoneEdit = (EditText) rootView.findViewById(R.id.sjhmText);
        idNumberEdit = (EditText) rootView.findViewById(R.id.fdjhText);
        submitButton = (Button) rootView.findViewById(R.id.button2);
        // Starts disabled, and only the watcher below can enable it.
        submitButton.setEnabled(false);
        submitButton.setText("请完成输入");
        submitButton.setBackgroundResource(R.drawable.btn_blue1);
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // 不需要实现
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 不需要实现
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // 检查所有输入框是否都有内容
                if (TextUtils.isEmpty(phoneEdit.getText()) || TextUtils.isEmpty(idNumberEdit.getText())) {
                    submitButton.setEnabled(false);
                    submitButton.setText("请填写完整信息");
                    submitButton.setBackgroundResource(R.drawable.btn_blue1);
                } else {
                    submitButton.setEnabled(true);
                    submitButton.setText("修改");
                    submitButton.setBackgroundResource(R.drawable.btn_blue);
                }
            }
        }; 
        // 为输入框添加监听器
        phoneEdit.addTextChangedListener(textWatcher);
        idNumberEdit.addTextChangedListener(textWatcher);
        
        submitButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View view) {
                if(listener != null){
                    // Only the length is checked, so any 11 characters pass.
                    if(phoneEdit.getText().toString().trim().length() != 11){
                        Toast.makeText(getContext(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    listener.submit(phoneEdit.getText().toString().trim(),
                                   idNumberEdit.getText().toString().trim());
                    // 记住驾证号码
                    AppDataManager.getInstance().saveJszInfo(idNumberEdit.getText().toString().trim());
                }
            }
        });
        
        // 读取之前保存的驾证号码
        String lastJszNumber = AppDataManager.getInstance().readJszInfo();
        // A saved value of another length, or none at all, leaves the field empty. Filling the
        // field fires the watcher, but the phone field is still empty, so the button remains
        // disabled.
        if (lastJszNumber != null && lastJszNumber.length() == 18){
        	idNumberEdit.setText(lastJszNumber);
        }
        
        this.setOnTouchListener(this);
	}
	
	public XiuGaiChe_2 setListener(YuyueShenChe_1.SubmitListener listener){
		this.listener = listener;
		return this;
	}

	/**
	 * Consuming every touch on the layout stops it from reaching the parent.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		//touch absorb
		return true;
	}

}
