/*
 * Form for choosing a plate prefix and a vehicle type from fixed lists, typing a plate number and
 * an engine number, and passing them to a SubmitListener. initView inflates the layout into this
 * LinearLayout, fills both spinners and starts both buttons disabled. One TextWatcher shared by
 * the two text fields enables the query button only while both are non-empty. Clicking it submits,
 * records the car through AppDataManager and disables modify again. setShoujiHao re-enables
 * modify, and clicking modify submits "*".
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.manager.AppDataManager;

public class XiuGaiChe_1 extends LinearLayout implements View.OnTouchListener{

	/**
	 * Each entry begins with a two-digit code and a hyphen, and submit sends only those first two
	 * characters, so any new entry must keep that shape. The first entry is what the spinner shows
	 * selected by default.
	 */
	private static final String[] CAR_TYPES = {"02-小型汽车","01-大型汽车","03-使馆汽车","04-领馆汽车",
        "05-境外汽车","06-外籍汽车","07-普通摩托车","08-轻便摩托车","09-使馆摩托车","10-领馆摩托车",
        "11-境外摩托车","12-外籍摩托车","13-低速车","14-拖拉机","15-挂车", "16-教练汽车","17-教练摩托车",
        "18-试验汽车","19-试验摩托车","20-临时入境汽车","21-临时入境摩托车","22-临时行驶车","23-警用汽车",
        "24-警用摩托","25-原农机号牌","26-香港入出境车","27-澳门入出境车","31-武警号牌","32-军队号牌","41-无号牌",
        "42-假号牌","43-挪用号牌","51-大型新能源汽车","52-小型新能源汽车","99-其他号牌"};
	/**
	 * These are shown in the diqu spinner, and the selected prefix is sent as the first submit
	 * value.
	 */
	private static final String[] PLATE_PREFIXES = {
        "贵A", "贵B", "贵C", "贵D", "贵E", "贵F", "贵G", "贵H", "贵J", "贵O"
    };
    private LayoutInflater inflater;
    private Spinner diqu;
    private Spinner zhonglei;
    private EditText haoma;
    private EditText fadongji;
    private TextView shoujihao;
    private Button submitButton;
    private Button modifyButton;
    /**
     * Stays null until setListener is called; both click handlers check it and do nothing without
     * it.
     */
    private YuyueShenChe_1.SubmitListener listener;

	public XiuGaiChe_1(Context context) {
		super(context);
		initView();
	}

	 /**
	  * These getters hand out the live widgets, so callers can read or preset the form directly.
	  */
	 public Spinner getDiqu() {
		return diqu;
	}

	public Spinner getZhonglei() {
		return zhonglei;
	}

	public EditText getHaoma() {
		return haoma;
	}

	public EditText getFadongji() {
		return fadongji;
	}

	public XiuGaiChe_1(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView(){
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.xiugai_che_1, this);
        
        diqu = (Spinner) rootView.findViewById(R.id.hphmSpin);
        zhonglei = (Spinner) rootView.findViewById(R.id.hpzlText);
        haoma = (EditText) rootView.findViewById(R.id.hphmText);
        fadongji = (EditText) rootView.findViewById(R.id.fdjhText);
        shoujihao = (TextView) rootView.findViewById(R.id.dangqianbangding_shoujihao);
        submitButton = (Button) rootView.findViewById(R.id.button2);
        modifyButton = (Button) rootView.findViewById(R.id.button3);
        
        // 设置车种适配器
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(getContext(), R.layout.yuyueshenche_spinner_item, CAR_TYPES);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        zhonglei.setAdapter(typeAdapter);
        
        // 设置地区适配器（车牌前缀）
        ArrayAdapter<String> plateAdapter = new ArrayAdapter<String>(getContext(), R.layout.yuyueshenche_spinner_item, PLATE_PREFIXES);
        plateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        diqu.setAdapter(plateAdapter);
        
        // The button stays disabled until one of the text fields changes, because the watcher is
        // the only code that enables it.
        submitButton.setEnabled(false);
        submitButton.setText("请完成输入");
        submitButton.setBackgroundResource(R.drawable.btn_blue1);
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
                // 检查所有输入框是否都有内容
                if (TextUtils.isEmpty(haoma.getText()) || TextUtils.isEmpty(fadongji.getText())) {
                    submitButton.setEnabled(false);
                    submitButton.setText("请填写完整信息");
                    submitButton.setBackgroundResource(R.drawable.btn_blue1);
                } else {
                    submitButton.setEnabled(true);
                    submitButton.setText("查询");
                    submitButton.setBackgroundResource(R.drawable.btn_blue);
                }
            }
        };
        
        // 为输入框添加监听器
        haoma.addTextChangedListener(textWatcher);
        fadongji.addTextChangedListener(textWatcher);
        
        submitButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View view) {
                if(listener != null){
                    // Values go in the order prefix, plate number, type code, engine number. For
                    // "02-小型汽车" the type code is "02".
                    listener.submit(diqu.getSelectedItem().toString().trim(),
                                   haoma.getText().toString().trim(),
                                   zhonglei.getSelectedItem().toString().substring(0, 2),//只要前两位
                                   fadongji.getText().toString().trim());
                    // The stored record keeps the full type label rather than the two-digit code,
                    // joined by commas as prefix,number,type label,engine. The prefix here is not
                    // trimmed.
                    String strCar = diqu.getSelectedItem().toString()+","+haoma.getText().toString().trim()+","+zhonglei.getSelectedItem().toString()+","+fadongji.getText().toString().trim();
                    AppDataManager.getInstance().addCarInfo(strCar);                    
                    // After a submit, modify goes back to disabled until setShoujiHao supplies a
                    // phone number again.
                    modifyButton.setEnabled(false);
        			modifyButton.setText("修改");
        			modifyButton.setBackgroundResource(R.drawable.btn_blue1);
                }
            }
        });
        
        modifyButton.setOnClickListener(new OnClickListener() {
        
        @Override
        public void onClick(View view) {
            if(listener != null){
                // "*" is the only value this button sends.
                listener.submit("*");
            }
        }
    });
        
        this.setOnTouchListener(this);
	}
	
	public XiuGaiChe_1 setListener(YuyueShenChe_1.SubmitListener listener){
		this.listener = listener;
		return this;
	}
	
	public void setShoujiHao(String shoujihao){
		// Null or empty input leaves the modify button and the phone text as they were.
		if(TextUtils.isEmpty(shoujihao))return;
		modifyButton.setEnabled(true);
		modifyButton.setText("修改");
		modifyButton.setBackgroundResource(R.drawable.btn_blue);
		this.shoujihao.setText(shoujihao);
	}
	
	/**
	 * Returning true consumes every touch that reaches the layout itself, so it is not handed on
	 * to the parent.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		//touch absorb
		return true;
	}

}
