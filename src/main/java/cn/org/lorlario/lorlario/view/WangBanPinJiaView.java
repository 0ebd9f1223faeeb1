/*
 * Builds a rating form with one star bar and six checkboxes, and reports the user's choice to an
 * OnSubmitListener. The same form can later be switched into a read-only display of a stored
 * result. initViews fills every field from inflatedView, so it has to have run before
 * showEvaluation or any click, since both use those fields. Submit sends the rating and six label
 * strings, while cancel sends only "cancel". showEvaluation locks the input, hides submit and
 * colors the labels named in the result.
 */
package cn.org.lorlario.lorlario.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.org.lorlario.lorlario.R;

import org.json.JSONObject;

/**
 * 网办平台评价界面
 */
public class WangBanPinJiaView extends SuperViewLY{
	
    //所有 组件
    private YuYueChuFaView_1.OnSubmitListener callback;
    /**
     * Holds the rating. It is sent as text on submit and filled from the "pf" value in
     * showEvaluation.
     */
    private SelfRatingBar ratingBar;
    private CheckBox box1;
    private CheckBox box2;
    private CheckBox box3;
    private CheckBox box4;
    private CheckBox box5;
    private CheckBox box6;
    private Button cancelButton;
    private Button submitButton;

	public WangBanPinJiaView(Context context, YuYueChuFaView_1.OnSubmitListener listener) {
		super(context, R.layout.wangban_pingjia_child);
		callback = listener;
	}

	@Override
	public void initViews() {
		//所有 组件 find
        ratingBar = (SelfRatingBar) inflatedView.findViewById(R.id.wangban_pingjia_tiyan_ratbar);
        box1 = (CheckBox) inflatedView.findViewById(R.id.fuwi_bianjie);
        box2 = (CheckBox) inflatedView.findViewById(R.id.banli_jindu_qingxi);
        box3 = (CheckBox) inflatedView.findViewById(R.id.liucheng_sheji_heli);
        box4 = (CheckBox) inflatedView.findViewById(R.id.caozuo_jiandan_fangbian);
        box5 = (CheckBox) inflatedView.findViewById(R.id.shengshi_shengxin);
        box6 = (CheckBox) inflatedView.findViewById(R.id.manzu_qunzhong_xuqiu);
        cancelButton = (Button) inflatedView.findViewById(R.id.pingjia_quxiao);
        submitButton = (Button) inflatedView.findViewById(R.id.pingjia_tijiao);
        
        // Each of these six listeners only recolors its own box. Whether a box is checked is read
        // later, when submit is clicked.
        box1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				button.setTextColor(Color.parseColor(isChecked ? "#ed1941" : "#009ad6"));
			}
		});
        box2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				button.setTextColor(Color.parseColor(isChecked ? "#ed1941" : "#009ad6"));
			}
		});
        box3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				button.setTextColor(Color.parseColor(isChecked ? "#ed1941" : "#009ad6"));
			}
		});
        box4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				button.setTextColor(Color.parseColor(isChecked ? "#ed1941" : "#009ad6"));
			}
		});
        box5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				button.setTextColor(Color.parseColor(isChecked ? "#ed1941" : "#009ad6"));
			}
		});
        box6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				button.setTextColor(Color.parseColor(isChecked ? "#ed1941" : "#009ad6"));
			}
		});
        
        //设置监听
        cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				callback.onSubmit("cancel");
			}
		});
        
        submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Arguments keep a fixed order: the rating first, then box1 to box6, with an empty
				// string for each unchecked box, so the receiver tells boxes apart by position.
				// For example, with only box2 checked the call is the rating, "", box2's text, "",
				// "", "", "".
				callback.onSubmit(ratingBar.getSelectedNumber() + "",
						box1.isChecked() ? box1.getText().toString() : "",
						box2.isChecked() ? box2.getText().toString() : "",
						box3.isChecked() ? box3.getText().toString() : "",
						box4.isChecked() ? box4.getText().toString() : "",
						box5.isChecked() ? box5.getText().toString() : "",
						box6.isChecked() ? box6.getText().toString() : "");
			}
		});
        
	} 
	
	
    /**
     * 更改状态 显示评价结果
     */
    public WangBanPinJiaView showEvaluation(JSONObject data){
        
    	//disable components
        ratingBar.setSelectable(false);
        box1.setEnabled(false);
        box2.setEnabled(false);
        box3.setEnabled(false);
        box4.setEnabled(false);
        box5.setEnabled(false);
        box6.setEnabled(false);
        
        // Cancel stays as the only way out of the form and is relabelled, while submit is removed
        // from the layout with GONE.
        cancelButton.setText("确定");
        submitButton.setVisibility(View.GONE);
        
        // With null data the view is only locked, and the bar and labels keep whatever they
        // showed.
        if(data != null){
        	//result came
        	ratingBar.setSelectedNumber(Float.valueOf(data.optString("pf")));
        	String pj = data.optString("pj");
        	// The pipe is escaped because split takes a regular expression. "服务便捷|省时省心" yields two
        	// segments and highlights box1 and box5. Segments are compared exactly, so a segment
        	// with surrounding spaces, or one not in the list, highlights nothing.
        	String[] res = pj.split("\\|");
        	for (String s : res) {
				if(s.equals("服务便捷")){
					box1.setTextColor(Color.parseColor("#ed1941"));
				}
				if(s.equals("办理进度清晰")){
					box2.setTextColor(Color.parseColor("#ed1941"));
				}
				if(s.equals("流程设计合理")){
					box3.setTextColor(Color.parseColor("#ed1941"));
				}
				if(s.equals("操作简单方便")){
					box4.setTextColor(Color.parseColor("#ed1941"));
				}
				if(s.equals("省时省心")){
					box5.setTextColor(Color.parseColor("#ed1941"));
				}
				if(s.equals("满足群众需求")){
					box6.setTextColor(Color.parseColor("#ed1941"));
				}
			}
        }
        
        // Returns this so the call can be chained onto construction.
        return this;
    }

}
