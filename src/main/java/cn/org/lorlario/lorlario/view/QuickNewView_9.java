/*
 * Builds a two-party accident form: one radio group picks which party's damage and situation
 * sections are shown, checkbox sections collect the collision form, damaged parts and situation,
 * and two linked radio groups record each party's responsibility. The three init helpers fill each
 * section with checkboxes, and getCheckedConditions reads any section back into one pipe-joined
 * string. On submit, the click handler builds one JSON object per party, adds the phones and
 * coordinates stored by setPhone and setJingWeiDu, and passes everything to SubmitListener. Those
 * setters must run before the button is pressed, or their fields are still null when read.
 */
package cn.org.lorlario.lorlario.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.org.lorlario.lorlario.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuickNewView_9 extends LinearLayout{
	private LayoutInflater inflater;
	private RadioGroup partyGroup;
	/**
	 * These five references are shared scratch fields: each init helper overwrites them with the
	 * views of the section it is filling, so after initViews they point at the last section
	 * filled, otherFormView.
	 */
	private TextView otherTitleText;
	private LinearLayout selfConditionContainer;
	private LinearLayout otherConditionContainer;
	private TextView otherPromptText;
	private EditText otherConditionInput;
	private RadioGroup selfResponsibilityGroup;
	private RadioGroup otherResponsibilityGroup;
	private Button submitButton;
	/**
	 * Held as strings and passed to the listener unparsed; set only through setJingWeiDu.
	 */
	private String latitude;
	private String longitude;
	private String selfPhone;
	private String otherPhone;
	/**
	 * Called on every submit click; only the two-argument constructor assigns it.
	 */
	private SubmitListener submitListener;

	public QuickNewView_9(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	/**
	 * Chains to the layout constructor with null attributes, so all views and click handlers exist
	 * before the listener is stored; the listener is only read later, on click.
	 */
	public QuickNewView_9(Context context, SubmitListener submitListener) {
		this(context, (AttributeSet) null);
		this.submitListener = submitListener;
	}

	/**
	 * Both numbers are stored as given and only read at submit time, where each becomes the "lxdh"
	 * entry of its party's object.
	 */
	public void setPhone(String selfPhone, String otherPhone) {
		this.selfPhone = selfPhone;
		this.otherPhone = otherPhone;
	}
	
	/**
	 * The first argument is stored as longitude and the second as latitude, and onSubmit receives
	 * them in that same order, longitude first.
	 */
	public void setJingWeiDu(String jingdu, String weidu){
		longitude = jingdu;
		latitude = weidu;
	}
	
	/**
	 * Inflates the layout straight into this LinearLayout, wires the party switch, fills the five
	 * checkbox sections, links the responsibility groups and installs the submit handler.
	 */
	private void initViews() {
		inflater = (LayoutInflater) getContext().getSystemService("layout_inflater");
		View view = inflater.inflate(R.layout.quick_new_view_9, this);
		final View conditionTypeView = view.findViewById(R.id.ziji_shigu_xingtai);
		final View selfDamageView = view.findViewById(R.id.ziji_chesun_buwei);
		final View otherDamageView = view.findViewById(R.id.duifang_chesun_buwei);
		final View selfFormView = view.findViewById(R.id.ziji_shigu_qingxing);
		final View otherFormView = view.findViewById(R.id.duifang_shigu_qingxing);
		partyGroup = (RadioGroup) view.findViewById(R.id.xuanze_jiafang_yifang_layout);
		selfResponsibilityGroup = (RadioGroup) view.findViewById(R.id.ziji_shigu_zeren);
		otherResponsibilityGroup = (RadioGroup) view.findViewById(R.id.duifang_shigu_zeren);
		submitButton = (Button) view.findViewById(R.id.queding_gezhong_xinxi_tijiao);
		// One color marks the self party's sections and the other marks the other party's, so the
		// visible section shows whose data is being edited.
		selfDamageView.setBackgroundColor(Color.parseColor("#bd84cd"));
		selfFormView.setBackgroundColor(Color.parseColor("#bd84cd"));
		otherDamageView.setBackgroundColor(Color.parseColor("#ff8e6b"));
		otherFormView.setBackgroundColor(Color.parseColor("#ff8e6b"));
		// Shows only the chosen party's damage and situation sections; the collision-form section
		// is never hidden, and any other checked id leaves visibility unchanged.
		partyGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup paramRadioGroup, int paramInt) {
				if (paramInt == R.id.xuanze_jiafang_button) {
					selfDamageView.setVisibility(View.VISIBLE);
					otherDamageView.setVisibility(View.GONE);
					selfFormView.setVisibility(View.VISIBLE);
					otherFormView.setVisibility(View.GONE);
				} else if (paramInt == R.id.xuanze_yifang_button) {
					selfDamageView.setVisibility(View.GONE);
					otherDamageView.setVisibility(View.VISIBLE);
					selfFormView.setVisibility(View.GONE);
					otherFormView.setVisibility(View.VISIBLE);
				}
			}
		});
		// Checked after the listener is registered, so the listener runs and hides the other
		// party's sections, unless the layout already had this button checked.
		partyGroup.check(R.id.xuanze_jiafang_button);
		// All five sections share one inner layout, so each helper finds the same ids under the
		// root it is given; calling a helper twice on one root would add a second set of
		// checkboxes.
		this.initFormOptions(conditionTypeView);
		this.initDamageOptions(selfDamageView);
		this.initDamageOptions(otherDamageView);
		this.initSituationOptions(selfFormView);
		this.initSituationOptions(otherFormView);
		// One-way link: choosing the self party's responsibility sets the opposite or matching
		// choice for the other party (quanbu to wu, wu to quanbu, you to you), while changes in
		// the other group leave the self group alone.
		selfResponsibilityGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup paramRadioGroup, int paramInt) {
				switch (paramInt) {
				case R.id.ziji_shigu_zeren_quanbu:
					otherResponsibilityGroup.check(R.id.duifang_shigu_zeren_wu);
					break;
				case R.id.ziji_shigu_zeren_wu:
					otherResponsibilityGroup.check(R.id.duifang_shigu_zeren_quanbu);
					break;
				case R.id.ziji_shigu_zeren_you:
					otherResponsibilityGroup.check(R.id.duifang_shigu_zeren_you);
					break;
				default:
					break;
				}
			}

		});
		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				// Start empty, so if a try block fails before reading its radio group, the
				// listener still receives "" for that party.
				String selfResp = "";
				String otherResp = "";
				JSONArray submitDatas = new JSONArray();
				// Each party is built in its own try block, so a failure for one party still lets
				// the other's object be added; the array can end up holding two, one or no
				// objects.
				try {
					JSONObject selfData = new JSONObject();
					// Both objects read the same conditionTypeView, so their "sgxt" values are
					// always identical.
					selfData.put("sgxt", getCheckedConditions(conditionTypeView));
					selfData.put("csbw", getCheckedConditions(selfDamageView));
					selfData.put("sgqx", getCheckedConditions(selfFormView));
					// When no button is checked the id is -1 and the lookup finds no view; the
					// exception that follows is caught below, leaving selfResp empty and this
					// object out of the array.
					RadioButton temp = (RadioButton) selfResponsibilityGroup.findViewById(selfResponsibilityGroup.getCheckedRadioButtonId());
					selfResp = temp.getText().toString();
					selfData.put("sgzr",selfResp);
					selfData.put("lxdh", selfPhone);	
					submitDatas.put(selfData);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {

					JSONObject otherData = new JSONObject();
					otherData.put("sgxt", getCheckedConditions(conditionTypeView));
					otherData.put("csbw", getCheckedConditions(otherDamageView));
					otherData.put("sgqx", getCheckedConditions(otherFormView));
					RadioButton temp2 = (RadioButton)otherResponsibilityGroup.findViewById(otherResponsibilityGroup.getCheckedRadioButtonId());
					otherResp = temp2.getText().toString();
					otherData.put("sgzr", otherResp);
					otherData.put("lxdh", otherPhone);
					submitDatas.put(otherData);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Extra arguments go in this order: longitude, latitude, the self responsibility
				// label and the other party's label.
				submitListener.onSubmit(submitDatas, longitude, latitude, selfResp, otherResp);
			}
		});
	}

	/**
	 * Walks the first container and then the second in child order, appending each checked label
	 * followed by "|", then appends the free text with no separator; for example, checked "停车" and
	 * "倒车" with text "X" give "停车|倒车|X", and nothing checked or typed gives "". Every child of
	 * both containers must be a CheckBox or the cast throws.
	 */
	private String getCheckedConditions(View paramView) {
		String selfCondition = "";
		LinearLayout firstContainer = (LinearLayout) paramView.findViewById(R.id.xingtai_contaner_one);
		for (int i = 0; i < firstContainer.getChildCount(); i++) {
			CheckBox child = (CheckBox) firstContainer.getChildAt(i);
			if (child.isChecked()) {
				selfCondition = selfCondition + child.getText().toString() + "|";
			}
		}
		LinearLayout secondContainer = (LinearLayout) paramView.findViewById(R.id.xingtai_contaner_two);
		for (int i = 0; i < secondContainer.getChildCount(); i++) {
			CheckBox checkBox = (CheckBox) secondContainer.getChildAt(i);
			if (checkBox.isChecked()) {
				selfCondition = selfCondition + checkBox.getText().toString() + "|";
			}
		}
		// The damage sections hide this input, but it is still read here; its text is added only
		// when non-empty.
		EditText editText = (EditText) paramView.findViewById(R.id.qita_xingtai_pinput);
		if (!TextUtils.isEmpty(editText.getText())) {
			selfCondition = selfCondition + editText.getText();
		}
		return selfCondition;
	}

	/**
	 * Adds five situation checkboxes to the first container and four to the second; the explicit
	 * indices put them ahead of any children the layout already places there.
	 */
	private void initSituationOptions(View paramView) {
		otherTitleText = (TextView) paramView.findViewById(R.id.xingtai_tis);
		selfConditionContainer = (LinearLayout) paramView.findViewById(R.id.xingtai_contaner_one);
		otherConditionContainer = (LinearLayout) paramView.findViewById(R.id.xingtai_contaner_two);
		otherPromptText = (TextView) paramView.findViewById(R.id.qita_xingtai_prompt);
		otherConditionInput = (EditText) paramView.findViewById(R.id.qita_xingtai_pinput);
		otherTitleText.setText("请选择事故情形");
		otherPromptText.setText("其他事故情形:");
		otherConditionInput.setHint("请输入其他事故情形");
		CheckBox parkingCheckbox = new CheckBox(getContext());
		parkingCheckbox.setText("停车");
		selfConditionContainer.addView(parkingCheckbox, 0);
		CheckBox reverseCheckBox = new CheckBox(getContext());
		reverseCheckBox.setText("逆行");
		selfConditionContainer.addView(reverseCheckBox, 1);
		CheckBox openDoorCheckbox = new CheckBox(getContext());
		openDoorCheckbox.setText("开关车门");
		selfConditionContainer.addView(openDoorCheckbox, 2);
		CheckBox changePathCheckbox = new CheckBox(getContext());
		changePathCheckbox.setText("变更车道与其他车辆刮擦");
		selfConditionContainer.addView(changePathCheckbox, 3);
		CheckBox noRuleCheckbox = new CheckBox(getContext());
		noRuleCheckbox.setText("未按规定让行");
		selfConditionContainer.addView(noRuleCheckbox, 4);
		CheckBox upsideDownCheckbox = new CheckBox(getContext());
		upsideDownCheckbox.setText("倒车");
		otherConditionContainer.addView(upsideDownCheckbox, 0);
		CheckBox rollingDownCheckbox = new CheckBox(getContext());
		rollingDownCheckbox.setText("溜车");
		otherConditionContainer.addView(rollingDownCheckbox, 1);
		CheckBox signalLightCheckbox = new CheckBox(getContext());
		signalLightCheckbox.setText("违反交通信号灯");
		otherConditionContainer.addView(signalLightCheckbox, 2);
		CheckBox noSecurityCheckbox = new CheckBox(getContext());
		noSecurityCheckbox.setText("未保持安全车距与前车追尾");
		otherConditionContainer.addView(noSecurityCheckbox, 3);
	}

	/**
	 * Adds four damaged-part checkboxes to each container and hides the free-text prompt and
	 * input, so damage sections offer checkboxes only.
	 */
	private void initDamageOptions(View paramView) {
		otherTitleText = (TextView) paramView.findViewById(R.id.xingtai_tis);
		selfConditionContainer = (LinearLayout) paramView.findViewById(R.id.xingtai_contaner_one);
		otherConditionContainer = (LinearLayout) paramView.findViewById(R.id.xingtai_contaner_two);
		otherPromptText = (TextView) paramView.findViewById(R.id.qita_xingtai_prompt);
		otherConditionInput = (EditText) paramView.findViewById(R.id.qita_xingtai_pinput);
		otherTitleText.setText("请选择车损部位");
		otherPromptText.setText("其他车损部位:");
		otherConditionInput.setHint("请输入其他车损部位");
		otherPromptText.setVisibility(View.GONE);
		otherConditionInput.setVisibility(View.GONE);
		CheckBox frontCheckbox = new CheckBox(getContext());
		frontCheckbox.setText("车头");
		selfConditionContainer.addView(frontCheckbox, 0);
		CheckBox rightfrontCheckBox = new CheckBox(getContext());
		rightfrontCheckBox.setText("右前角");
		selfConditionContainer.addView(rightfrontCheckBox, 1);
		CheckBox leftBackCheckBox = new CheckBox(getContext());
		leftBackCheckBox.setText("左后角");
		selfConditionContainer.addView(leftBackCheckBox, 2);
		CheckBox leftCheckBox = new CheckBox(getContext());
		leftCheckBox.setText("车身左侧");
		selfConditionContainer.addView(leftCheckBox, 3);
		CheckBox leftFrontCheckbox = new CheckBox(getContext());
		leftFrontCheckbox.setText("左前角");
		otherConditionContainer.addView(leftFrontCheckbox, 0);
		CheckBox endCheckbox = new CheckBox(getContext());
		endCheckbox.setText("车尾");
		otherConditionContainer.addView(endCheckbox, 1);
		CheckBox rightBack = new CheckBox(getContext());
		rightBack.setText("右后角");
		otherConditionContainer.addView(rightBack, 2);
		CheckBox rightCheckbox = new CheckBox(getContext());
		rightCheckbox.setText("车身右侧");
		otherConditionContainer.addView(rightCheckbox, 3);
	}

	/**
	 * Adds four collision-form checkboxes to each container and keeps the free-text input visible.
	 */
	private void initFormOptions(View paramView) {
		otherTitleText = (TextView) paramView.findViewById(R.id.xingtai_tis);
		selfConditionContainer = (LinearLayout) paramView.findViewById(R.id.xingtai_contaner_one);
		otherConditionContainer = (LinearLayout) paramView.findViewById(R.id.xingtai_contaner_two);
		otherPromptText = (TextView) paramView.findViewById(R.id.qita_xingtai_prompt);
		otherConditionInput = (EditText) paramView.findViewById(R.id.qita_xingtai_pinput);
		otherTitleText.setText("请选择事故形态");
		otherPromptText.setText("其他事故形态:");
		otherConditionInput.setHint("请输入其他事故形态");
		CheckBox behindCheckbox = new CheckBox(getContext());
		behindCheckbox.setText("追尾碰撞");
		selfConditionContainer.addView(behindCheckbox, 0);
		CheckBox sameDegreeCheckBox = new CheckBox(getContext());
		sameDegreeCheckBox.setText("侧面碰撞(同向)");
		selfConditionContainer.addView(sameDegreeCheckBox, 1);
		CheckBox rightDegreeCheckBox = new CheckBox(getContext());
		rightDegreeCheckBox.setText("侧面碰撞(直角)");
		selfConditionContainer.addView(rightDegreeCheckBox, 2);
		CheckBox sameDegreeRCCheckBox = new CheckBox(getContext());
		sameDegreeRCCheckBox.setText("同向刮擦");
		selfConditionContainer.addView(sameDegreeRCCheckBox, 3);
		CheckBox frontCheckbox = new CheckBox(getContext());
		frontCheckbox.setText("正面碰撞");
		otherConditionContainer.addView(frontCheckbox, 0);
		CheckBox rightDegreeCheckbox = new CheckBox(getContext());
		rightDegreeCheckbox.setText("侧面碰撞(对向)");
		otherConditionContainer.addView(rightDegreeCheckbox, 1);
		CheckBox ninetyDegreeCheckbox = new CheckBox(getContext());
		ninetyDegreeCheckbox.setText("侧面碰撞(角度不确定)");
		otherConditionContainer.addView(ninetyDegreeCheckbox, 2);
		CheckBox rightDegreeRCCheckbox = new CheckBox(getContext());
		rightDegreeRCCheckbox.setText("对向刮擦");
		otherConditionContainer.addView(rightDegreeRCCheckbox, 3);
	}

	//提交监听
	public interface SubmitListener {
		/**
		 * In this class it is called with longitude, latitude, self responsibility and other
		 * responsibility, in that order.
		 */
		public void onSubmit(JSONArray datas, String... data);
	}
}
