/*
 * A plate-number search view with five text inputs, an area-letter spinner, and a GridView that
 * shows results supplied later through setData. A shared TextWatcher enables the search button
 * only while all five inputs hold text. The click handler passes the five trimmed values to the
 * SubmitListener. The caller then feeds matching numbers back through setData, which installs a
 * fresh grid adapter. Each grid cell shows the number prefixed by a fixed character and the letter
 * currently selected in the spinner.
 */
package cn.org.lorlario.lorlario.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.org.lorlario.lorlario.R;

import java.util.List;

public class XuanHao_2 extends LinearLayout implements View.OnTouchListener {
    private GridView gridView;
    private LayoutInflater inflater;
    private EditText xuanhao_first_number_EditText;
    private EditText xuanhao_second_number_EditText;
    private EditText xuanhao_third_number_EditText;
    private EditText xuanhao_fourth_number_EditText;
    private EditText xuanhao_five_number_EditText;
    /**
     * Set via setCallback; the click handler calls it directly, so it must be set before the
     * button is pressed.
     */
    private YuyueShenChe_1.SubmitListener callback;
    private Spinner Spinner;
    private Button button;
    /**
     * Choices for the area spinner; the selected letter is read when grid cells are drawn, not
     * when setData is called.
     */
    private final String[] AREA_LETTERS = {"B", "C", "D", "E", "F", "G", "H", "J"};

    public XuanHao_2(Context context) {
        super(context);
        initView();
    }

    public XuanHao_2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.xuanhao_view_2, this);
        xuanhao_first_number_EditText = (EditText) view.findViewById(R.id.xuanhao_first_number);
        xuanhao_second_number_EditText = (EditText) view.findViewById(R.id.xuanhao_second_number);
        xuanhao_third_number_EditText = (EditText) view.findViewById(R.id.xuanhao_third_number);
        xuanhao_fourth_number_EditText = (EditText) view.findViewById(R.id.xuanhao_fourth_number);
        xuanhao_five_number_EditText = (EditText) view.findViewById(R.id.xuanhao_five_number);
        Spinner = (Spinner) view.findViewById(R.id.xuanhao_diqu_spinner);
        gridView = (GridView) view.findViewById(R.id.xuanhao_all_number);
        button = (Button) view.findViewById(R.id.search);
        final ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getContext(), R.layout.yuyueshenche_spinner_item, AREA_LETTERS);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner.setAdapter(spinnerAdapter);


        // Disabled at start because all five inputs are empty after inflation.
        button.setText("请输入完整的信息");
        button.setEnabled(false);
        button.setBackgroundResource(R.drawable.btn_blue1);


        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text made only of spaces counts as filled here, yet it is submitted as "" after
                // trimming.
                if (!TextUtils.isEmpty(xuanhao_first_number_EditText.getText())
                        && !TextUtils.isEmpty(xuanhao_second_number_EditText.getText())
                        && !TextUtils.isEmpty(xuanhao_third_number_EditText.getText())
                        && !TextUtils.isEmpty(xuanhao_fourth_number_EditText.getText())
                        && !TextUtils.isEmpty(xuanhao_five_number_EditText.getText())
                        ) {
                    button.setText("搜索");
                    button.setEnabled(true);
                    button.setBackgroundResource(R.drawable.btn_blue);
                } else {
                    button.setText("请输入完整的信息");
                    button.setEnabled(false);
                    button.setBackgroundResource(R.drawable.btn_blue1);
                }
            }
        };

        xuanhao_first_number_EditText.addTextChangedListener(watcher);
        xuanhao_second_number_EditText.addTextChangedListener(watcher);
        xuanhao_third_number_EditText.addTextChangedListener(watcher);
        xuanhao_fourth_number_EditText.addTextChangedListener(watcher);
        xuanhao_five_number_EditText.addTextChangedListener(watcher);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values go in field order, first to fifth; the spinner letter is not passed to
                // the listener.
                callback.submit(xuanhao_first_number_EditText.getText().toString().trim(),
                        xuanhao_second_number_EditText.getText().toString().trim(),
                        xuanhao_third_number_EditText.getText().toString().trim(),
                        xuanhao_fourth_number_EditText.getText().toString().trim(),
                        xuanhao_five_number_EditText.getText().toString().trim()
                );

            }
        });

        setOnTouchListener(this);
    }

    public XuanHao_2 setCallback(YuyueShenChe_1.SubmitListener callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Returning true consumes touches that reach this layout itself, so they do not fall through
     * to views beneath it.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * A null or empty list returns without touching the grid, so results from an earlier call stay
     * on screen.
     */
    public void setData(final List<String> numbers) {
        if (numbers != null && numbers.size() > 0) {
            int width = getContext().getResources().getDisplayMetrics().widthPixels
                    / 3;
            // Cell height is a quarter of the screen width in pixels; a 1080-pixel-wide screen
            // gives 270-pixel-tall cells.
            final int itemHeight = getContext().getResources().getDisplayMetrics().widthPixels
                    / 4;
            // A new adapter is built on each call, and it reads numbers directly in getCount and
            // getView rather than copying it.
            gridView.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return numbers.size();
                }

                @Override
                public Object getItem(int position) {
                    return getItemText(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                public String getItemText(int position) {
                    return numbers.get(position);
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // A fresh TextView is created on every call and convertView is ignored, so
                    // scrolling builds new cell views each time.
                    TextView textView = new TextView(getContext());
                    textView.setGravity(Gravity.CENTER);
                    textView.setHeight(itemHeight);
                    // The label is built at draw time: with "C" selected and item "12345" it reads
                    // "贵C12345". A later spinner change affects only cells drawn after it.
                    textView.setText("贵"+Spinner.getSelectedItem().toString().trim() + getItemText(position));
                    textView.setBackgroundResource(R.drawable.setting_bg_selector);
                    // Setting a listener marks the cell clickable, so it can take pressed state
                    // for its selector background, although the click itself does nothing.
                    textView.setOnClickListener(new OnClickListener(){
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    return textView;
                }
            });
        }
    }
}
