/*
 * Single-field lookup form for a driving licence number, plus a display of the bound phone number.
 * A watcher enables the query button while the field has text. Clicking query validates the number
 * through IdCardUtils, sends it, disables modify and saves the number through AppDataManager. The
 * saved number is restored on construction. setShoujiHao shows a phone number and enables modify,
 * and clicking modify sends "*".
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
import android.widget.TextView;
import android.widget.Toast;

import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.manager.AppDataManager;
import cn.org.lorlario.lorlario.utils.IdCardUtils;

public class XiuGaiHao_1 extends LinearLayout implements View.OnTouchListener{

	private LayoutInflater inflater;
    private EditText idNumberEdit;
    private TextView phoneText;
    private Button queryButton;
    private Button modifyButton;
    /**
     * Null until setListener is called, and neither button does anything without it.
     */
    private YuyueShenChe_1.SubmitListener listener;

	public XiuGaiHao_1(Context context) {
		super(context);
		initView();
	}

	public XiuGaiHao_1(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	private void initView(){
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.xiugai_hao_1, this);
        
        idNumberEdit = (EditText) rootView.findViewById(R.id.fdjhText);
        phoneText = (TextView) rootView.findViewById(R.id.dangqianbangding_shoujihao);
        queryButton = (Button) rootView.findViewById(R.id.button2);
        modifyButton = (Button) rootView.findViewById(R.id.button3);
        
        // Both buttons start disabled: query waits for text, and modify waits for setShoujiHao.
        queryButton.setEnabled(false);
        queryButton.setText("请完成输入");
        queryButton.setBackgroundResource(R.drawable.btn_blue1);
        modifyButton.setEnabled(false);
        modifyButton.setText("修改");
        modifyButton.setBackgroundResource(R.drawable.btn_blue1);
        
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
                // 检查输入框是否有内容
                if (TextUtils.isEmpty(idNumberEdit.getText())) {
                    queryButton.setEnabled(false);
                    queryButton.setText("请完成输入");
                    queryButton.setBackgroundResource(R.drawable.btn_blue1);
                } else {
                    queryButton.setEnabled(true);
                    queryButton.setText("查询");
                    queryButton.setBackgroundResource(R.drawable.btn_blue);
                }
            }
        };
        
        // 为输入框添加监听器
        idNumberEdit.addTextChangedListener(textWatcher);
        
        queryButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View view) {
                if(listener != null){
                    // Validation uses the trimmed, upper-cased text, but the submit and save below
                    // use the trimmed text as typed. So a lower-case letter passes the check yet
                    // is sent in lower case.
                    if(!IdCardUtils.isValidIdCard(idNumberEdit.getText().toString().trim().toUpperCase())){
                        Toast.makeText(getContext(), "驾驶证号不正确", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    listener.submit(idNumberEdit.getText().toString().trim());
                    // After a query, modify is disabled until setShoujiHao is called again with a
                    // non-empty number.
                    modifyButton.setEnabled(false);
        			modifyButton.setText("修改");
        			modifyButton.setBackgroundResource(R.drawable.btn_blue1);
        			//save driver info
        			AppDataManager.getInstance().saveJszInfo(idNumberEdit.getText().toString().trim());
                }
            }
        });
        
        modifyButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.submit("*");
                }
            }
        });
        
        // 读取之前保存的驾驶证号
        String lastJszNumber = AppDataManager.getInstance().readJszInfo();
        // Only an 18-character value is restored. Setting it fires the watcher, which was attached
        // above, so the query button starts enabled.
        if (lastJszNumber != null && lastJszNumber.length() == 18){
        	idNumberEdit.setText(lastJszNumber);
        }
        this.setOnTouchListener(this);
	}
	
	
	public void setShoujiHao(String shoujihao){
		// Empty or null input is ignored, so modify stays disabled if it was.
		if(TextUtils.isEmpty(shoujihao))return;
		modifyButton.setEnabled(true);
		modifyButton.setText("修改");
		modifyButton.setBackgroundResource(R.drawable.btn_blue);
		phoneText.setText(shoujihao);
	}
	
	public XiuGaiHao_1 setListener(YuyueShenChe_1.SubmitListener listener){
		this.listener = listener;
		return this;
	}

	/**
	 * Returning true consumes touches on the layout itself, so they are not passed to the parent.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		//touch absorb
		return true;
	}

}
