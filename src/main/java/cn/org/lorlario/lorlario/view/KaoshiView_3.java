/*
 * A LinearLayout confirmation step that shows vehicle and contact details (setInfo) and the chosen
 * exam (setInfoEx). Before the next button is enabled, the user must enter a verification code and
 * tick the agreement box. The code button asks the listener to send a code using the contact text.
 * updateCodeButton and the Handler then run a countdown that re-enables the code button. The next
 * button refuses a booking for tomorrow once the local hour is 15 or later, and otherwise submits
 * the entered code.
 */
package cn.org.lorlario.lorlario.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.utils.GZJJLog;

import java.util.Calendar;
import java.util.Locale;

public class KaoshiView_3 extends LinearLayout implements View.OnTouchListener {

    private LayoutInflater inflater;
    /**
     * Called in two ways: submit(contact text) from the code button and submit("*", code) from the
     * next button.
     */
    private YuyueShenChe_1.SubmitListener listener;
    private TextView promptView;
    private Button nextButton;
    
    private TextView addressView;
	private TextView plateView;
	private TextView engineView;
	private TextView contactView;
	private TextView phoneView;
	private TextView examNameView;
	private TextView examAddressView;
	private TextView examDateView;
	private TextView examTimeView;
	private CheckBox agreeCheckBox;
	private EditText codeEditText;
	private Button codeButton;

    public KaoshiView_3(Context context) {
        super(context);
        initViews();
    }

    public KaoshiView_3(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public KaoshiView_3 setListener(YuyueShenChe_1.SubmitListener listener) {
        this.listener = listener;
        return this;
    }

    @SuppressWarnings("deprecation")
	private void initViews() {
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        View contentView = inflater.inflate(R.layout.kaoshi_view_step_3, this);
        
        promptView = (TextView) contentView.findViewById(R.id.step_4_show_prompte);
        
        addressView = (TextView) contentView.findViewById(R.id.dizhi_show);
		plateView = (TextView) contentView.findViewById(R.id.chepaihao_show);
		engineView = (TextView) contentView.findViewById(R.id.fadongjihao_show);
		contactView = (TextView) contentView.findViewById(R.id.lianxiren_show);
		phoneView = (TextView) contentView.findViewById(R.id.lianxidianhua_show);
		examNameView = (TextView) contentView.findViewById(R.id.kaochangmingcheng_show);
		examAddressView = (TextView) contentView.findViewById(R.id.kaochangdidian_show);
		examDateView = (TextView) contentView.findViewById(R.id.kaochangyuyueriqi_show);
		examTimeView = (TextView) contentView.findViewById(R.id.yueyueshijianduan_show);
		
		agreeCheckBox = (CheckBox) contentView.findViewById(R.id.is_agree);
		codeEditText = (EditText) contentView.findViewById(R.id.kaoshi_yanzhengma);
		codeButton = (Button) contentView.findViewById(R.id.get_yanzhengma);
        nextButton = (Button) contentView.findViewById(R.id.xiayibu);

        // Starts disabled because at first the code field is empty and the box is unticked.
        nextButton.setEnabled(false);
		nextButton.setBackgroundResource(R.drawable.btn_blue1);
		nextButton.setText("请确认信息并同意");
		
		TextWatcher wather = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			// Recomputes the button from both inputs. An empty code disables it with the "enter
			// code" text. A code without the tick disables it with the "confirm and agree" text. A
			// code with the tick enables it with the "next" text.
			@Override
			public void afterTextChanged(Editable s) {
				if(!TextUtils.isEmpty(codeEditText.getText())){
					if (agreeCheckBox.isChecked()) {
						nextButton.setEnabled(true);
						nextButton.setBackgroundResource(R.drawable.btn_blue);
						nextButton.setText("下一步");
					}else {
						nextButton.setEnabled(false);
						nextButton.setBackgroundResource(R.drawable.btn_blue1);
						nextButton.setText("请确认信息并同意");
					}
				}else {
					nextButton.setEnabled(false);
					nextButton.setBackgroundResource(R.drawable.btn_blue1);
					nextButton.setText("请填写验证码");
				}
			}
		};
		codeEditText.addTextChangedListener(wather);
		// Mirrors the text watcher from the checkbox side, so the result is the same whichever
		// input the user changes last.
		agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					if(TextUtils.isEmpty(codeEditText.getText())){
						nextButton.setEnabled(false);
						nextButton.setBackgroundResource(R.drawable.btn_blue1);
						nextButton.setText("请填写验证码");
					}else {
						nextButton.setEnabled(true);
						nextButton.setBackgroundResource(R.drawable.btn_blue);
						nextButton.setText("下一步");
					}
				}else{
					nextButton.setEnabled(false);
					nextButton.setBackgroundResource(R.drawable.btn_blue1);
					nextButton.setText("请确认信息并同意");
				}
			}
		});
		
		codeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends the trimmed text of contactView, which setInfo fills from its fourth
				// argument.
				listener.submit(contactView.getText().toString().trim());
			}
		});
		
		nextButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!canBookTomorrow()){
					Toast.makeText(getContext(), "当天15点以后不能预约明天的考试", Toast.LENGTH_SHORT).show();
				}else {
					// The first argument is the literal "*", and the second is the trimmed code.
					listener.submit("*",codeEditText.getText().toString().trim());
				}
			}
		});
    }
    
    /**
     * Seconds left before the code button is re-enabled; decremented once per handler tick.
     */
    private int countdown = 60;
	/**
	 * Passing false shows the current countdown and posts a message one second later. The handler
	 * answers it by calling back here, which forms a loop that ends when countdown reaches zero.
	 */
	public void updateCodeButton(boolean enabled){
		if(enabled){
			codeButton.setEnabled(true);
			codeButton.setBackgroundResource(R.drawable.btn_blue);
			codeButton.setText("获取验证码");
		}else {
			codeButton.setEnabled(false);
			codeButton.setBackgroundResource(R.drawable.btn_blue1);
			codeButton.setText(countdown+"s后重新获取");
			
			handler.sendEmptyMessageDelayed(1000, 1000);
		}
	}
	
	/**
	 * Built during construction with no Looper given, so it is tied to the Looper of the thread
	 * creating the view, and updates run on that thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// 1000 is the message code sent by updateCodeButton; it is distinct from the
			// one-second delay.
			if(msg.what==1000){
				countdown--;
				// Trace: starting at 60 the button shows "60s", then ticks show 59 down to 1, and
				// at 0 the count is set to 59 and the button is re-enabled. A later countdown
				// therefore starts its display at 59.
				if(countdown<=0){
					countdown = 59;
					updateCodeButton(true);
				}else {
					updateCodeButton(false);
				}
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Returns false only when the shown exam date equals tomorrow's date and the current hour of
	 * day is 15 or later; in every other case it returns true.
	 */
	private boolean canBookTomorrow(){
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		calendar.setTimeInMillis(System.currentTimeMillis());
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		
		calendar = Calendar.getInstance(Locale.CHINA);
		// 24*60*60*1000 is 86,400,000 ms, which fits in an int, so adding it to the long time
		// gives this moment one day later.
		calendar.setTimeInMillis(System.currentTimeMillis() + 24*60*60*1000);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH)+1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		
		String shijianbidui = examDateView.getText().toString().trim();
		// The month is zero-padded and the day is not; for month 3, day 9 this gives year-03-9,
		// and examDateView must hold exactly that form to match.
		String tempshijian = year+"-"+(month<10?("0"+month):month)+"-"+day;
		
		GZJJLog.log(GZJJLog.LOGINFO.E, "zj", "shijian bidui is "+shijianbidui+"   temp shijian : "+tempshijian + "   hour : "+hour);
		
		if (shijianbidui.equals(tempshijian) && (hour>=15)) {
			return false;
		}
		return true;
	}
    
	/**
	 * 设置考试信息显示
	 * @param str
	 * 依次是  考试名称...考试地址...考试日期...考试时间段
	 */
	public void setInfoEx(String ... str){
		// Needs at least four arguments, or indexing throws ArrayIndexOutOfBoundsException; any
		// extra ones are ignored. The third argument feeds the date compared in canBookTomorrow.
		examNameView.setText(str[0]);
		examAddressView.setText(str[1]);
		examDateView.setText(str[2]);
		examTimeView.setText(str[3]);
	}
    
    /**
     * Fills, in order: the address, plate, engine, contact and phone views; the contact value is
     * later sent by the code button.
     */
    public void setInfo(String str1,String str2,String str3,String str4,String str5){
		addressView.setText(str1);
		plateView.setText(str2);
		engineView.setText(str3);
		contactView.setText(str4);
		phoneView.setText(str5);
    }
    
    public void setPrompt(String prompt) {
    	promptView.setText(prompt);
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

}
