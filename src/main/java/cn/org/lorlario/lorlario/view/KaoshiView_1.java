/*
 * A step form for picking a region and a subject. Both constructors inflate the layout and wire
 * the listeners in initViews. The host then calls setCallback and setYiDi to fill the spinner, and
 * optionally setInfo and setYIDI. The submit button starts disabled and is checked again after
 * every text change or check change. A click validates the plate field as an ID card number and
 * the spinner selection, saves that number through AppDataManager, and passes the region and
 * subject label to the callback.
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.manager.AppDataManager;
import cn.org.lorlario.lorlario.utils.IdCardUtils;

import java.util.List;

public class KaoshiView_1 extends LinearLayout implements View.OnTouchListener {


	private LayoutInflater inflater;
	private Spinner citySpinner;
	private EditText nameInput;
	private EditText plateInput;
	private EditText engineInput;
	private RadioButton subject1;
	private RadioButton subject2;
	private RadioButton subject3;
	private RadioButton subject4;
	private Button submitButton;
	/**
	 * Assigned only by setCallback, which must run before the button can be clicked.
	 */
	private YuyueShenChe_1.SubmitListener callback;

	public KaoshiView_1(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public KaoshiView_1(Context context) {
		super(context);
		initViews();
	}

	public KaoshiView_1 setCallback(YuyueShenChe_1.SubmitListener callback) {
		this.callback = callback;
		return this;
	}

	/**
	 * Both branches show the same list; the flag only picks the row layout of the closed spinner.
	 * An empty list leaves no selection, and the submit click rejects that.
	 */
	public void setYiDi(boolean isYiDi, List<String> selectCities) {
		if (isYiDi) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.yuyue_kaoshi_hongse_tishi_item, selectCities);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			citySpinner.setAdapter(adapter);
		} else {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.yuyueshenche_spinner_item, selectCities);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			citySpinner.setAdapter(adapter);
		}
	}

	private void initViews() {
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.kaoshi_view_step_1, this);
		citySpinner = (Spinner) view.findViewById(R.id.jianchesheng_ex);
		nameInput = (EditText) view.findViewById(R.id.jiashiyuan_mingzi);
		plateInput = (EditText) view.findViewById(R.id.chepaihao_input);
		engineInput = (EditText) view.findViewById(R.id.fadongji_input);
		subject1 = (RadioButton) view.findViewById(R.id.kemu_1);
		subject2 = (RadioButton) view.findViewById(R.id.kemu_2);
		subject3 = (RadioButton) view.findViewById(R.id.kemu_3);
		subject4 = (RadioButton) view.findViewById(R.id.kemu_4);
		submitButton = (Button) view.findViewById(R.id.kaishi_yuyue);
		// Starts disabled; only the listeners below can enable it.
		submitButton.setEnabled(false);
		submitButton.setBackgroundResource(R.drawable.btn_blue1);
		submitButton.setText("请填写完整信息");

		nameInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Enables submit only when name, plate and engine are all non-empty and at least
				// one of the four subjects is checked. For example, all three fields filled with
				// no subject checked keeps it disabled. The same rule repeats in the other two
				// watchers and in the check listener.
				if (!TextUtils.isEmpty(nameInput.getText()) && !TextUtils.isEmpty(plateInput.getText()) && !TextUtils.isEmpty(engineInput.getText()) && (subject1.isChecked() || subject2.isChecked() || subject3.isChecked() || subject4.isChecked())) {
					submitButton.setEnabled(true);
					submitButton.setBackgroundResource(R.drawable.btn_blue);
					submitButton.setText("开始预约");
				} else {
					submitButton.setEnabled(false);
					submitButton.setBackgroundResource(R.drawable.btn_blue1);
					submitButton.setText("请填写完整信息");
				}
			}

		});
		plateInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(nameInput.getText()) && !TextUtils.isEmpty(plateInput.getText()) && !TextUtils.isEmpty(engineInput.getText()) && (subject1.isChecked() || subject2.isChecked() || subject3.isChecked() || subject4.isChecked())) {
					submitButton.setEnabled(true);
					submitButton.setBackgroundResource(R.drawable.btn_blue);
					submitButton.setText("开始预约");
				} else {
					submitButton.setEnabled(false);
					submitButton.setBackgroundResource(R.drawable.btn_blue1);
					submitButton.setText("请填写完整信息");
				}
			}


		});
		engineInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(nameInput.getText()) && !TextUtils.isEmpty(plateInput.getText()) && !TextUtils.isEmpty(engineInput.getText()) && (subject1.isChecked() || subject2.isChecked() || subject3.isChecked() || subject4.isChecked())) {
					submitButton.setEnabled(true);
					submitButton.setBackgroundResource(R.drawable.btn_blue);
					submitButton.setText("开始预约");
				} else {
					submitButton.setEnabled(false);
					submitButton.setBackgroundResource(R.drawable.btn_blue1);
					submitButton.setText("请填写完整信息");
				}
			}

		});
		// One listener is shared by all four radio buttons, so checking or unchecking any of them
		// re-runs the rule.
		CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!TextUtils.isEmpty(nameInput.getText()) && !TextUtils.isEmpty(plateInput.getText()) && !TextUtils.isEmpty(engineInput.getText()) && (subject1.isChecked() || subject2.isChecked() || subject3.isChecked() || subject4.isChecked())) {
					submitButton.setEnabled(true);
					submitButton.setBackgroundResource(R.drawable.btn_blue);
					submitButton.setText("开始预约");
				} else {
					submitButton.setEnabled(false);
					submitButton.setBackgroundResource(R.drawable.btn_blue1);
					submitButton.setText("请填写完整信息");
				}
			}
		};
		subject1.setOnCheckedChangeListener(onCheckedChangeListener);
		subject2.setOnCheckedChangeListener(onCheckedChangeListener);
		subject3.setOnCheckedChangeListener(onCheckedChangeListener);
		subject4.setOnCheckedChangeListener(onCheckedChangeListener);
		submitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The trimmed text of plateInput is what gets validated here and saved below.
				if (!IdCardUtils.isValidIdCard(plateInput.getText().toString().trim())) {
					Toast.makeText(getContext(), "身份证号不正确", Toast.LENGTH_SHORT).show();
					return;
				}
				// No adapter, or an empty one, leaves getSelectedItem() null.
				if (citySpinner.getSelectedItem() == null) {
					Toast.makeText(getContext(), "请选择地区", Toast.LENGTH_SHORT).show();
					return;
				}
				AppDataManager.getInstance().saveJszInfo(plateInput.getText().toString().trim());
				// Takes the label of the first checked button, in order 1 to 4, and stays empty
				// only if none is checked.
				String kemu = "";
				if (subject1.isChecked()) {
					kemu = subject1.getText().toString();
				} else if (subject2.isChecked()) {
					kemu = subject2.getText().toString();
				} else if (subject3.isChecked()) {
					kemu = subject3.getText().toString();
				} else if (subject4.isChecked()) {
					kemu = subject4.getText().toString();
				}
				callback.submit(citySpinner.getSelectedItem().toString().trim(), kemu);
			}
		});
		// Together with onTouch returning true, touches that reach this layout stop here instead
		// of passing to views behind it.
		this.setOnTouchListener(this);
	}

	/**
	 * setText fires the text watchers, so the button state updates. engineNumber goes to
	 * engineInput and plateNumber to plateInput.
	 */
	public void setInfo(String name, String engineNumber, String plateNumber) {
		nameInput.setText(name);
		engineInput.setText(engineNumber);
		plateInput.setText(plateNumber);
	}

	/**
	 * A true flag hides subject2 and subject4 and false shows both. Hiding a button does not
	 * change its checked state.
	 */
	public void setYIDI(boolean isYiDi) {
		subject2.setVisibility(isYiDi ? GONE : VISIBLE);
		subject4.setVisibility(!isYiDi ? VISIBLE : GONE);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
