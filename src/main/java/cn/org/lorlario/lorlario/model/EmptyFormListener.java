package cn.org.lorlario.lorlario.model;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.TextView;

/**
 * Do-nothing listener for the generic form rows of BaseActivity.createItemView; it also gives the
 * yes/no radio labels and clears a TEXTVIEWDEL row when its delete icon is tapped.
 */
public class EmptyFormListener implements TextWatcher, RadioGroup.OnCheckedChangeListener,
        AdapterView.OnItemSelectedListener {

    public String getPositiveLabel() {
        return "是";
    }

    public String getNegativeLabel() {
        return "否";
    }

    public void bindView(TextView textView) {
        textView.setText("");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
