/*
 * A second-step view lets the user pick an inspection date and accepts only dates from tomorrow to
 * ten days ahead. The fields year, month and day start at today and are overwritten by the date
 * picker callback; the dialog reopens at them and getCurrentTime reads them, with month zero-based
 * as in Calendar. Each pick writes a padded yyyy-MM-dd text and enables the next button only when
 * isWithinTenDays accepts the date. Next passes that text as the single value to the shared
 * SubmitListener.
 */
package cn.org.lorlario.lorlario.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.utils.GZJJLog;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 选择预约验车时间
 */

public class YuyueShenChe_2 extends LinearLayout implements View.OnTouchListener {

    private LayoutInflater inflater;

    private RelativeLayout timeLayout;
    private TextView timeText;
    private Button nextButton;
    private TextView promptText;

    private YuyueShenChe_1.SubmitListener listener;

    /**
     * Month is zero-based, the same as Calendar and DatePicker, so display code adds one.
     */
    private int year;
    private int month;
    private int day;

    /**
     * The picker gives year, zero-based month and day in that order, and they are stored before
     * updateDisplay reads them.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
            year = i;
            month = i1;
            day = i2;

            updateDisplay();
        }
        private void updateDisplay(){
            // 显示到文本框里
            String mo = "" + (month + 1);
            // Pads to two digits: month index 8 becomes "9" and then "09", while day 15 stays
            // "15", which gives text such as year-09-15.
            String da = "" + day;
            if(mo.length()==1){
                mo = "0" + mo;
            }
            if(da.length()==1){
                da = "0" + da;
            }
            timeText.setText("" + year + "-" + mo + "-" + da);

            // 只能选择10天内的日期
            if(isWithinTenDays(year, month, day)){
                // The button follows the last pick only; picking an allowed date and then a date
                // outside the range disables it again.
                nextButton.setEnabled(true);
                nextButton.setBackgroundResource(R.drawable.btn_blue);
                nextButton.setText(getContext().getString(R.string.next));
            }else{
                nextButton.setEnabled(false);
                nextButton.setBackgroundResource(R.drawable.btn_blue1);
                nextButton.setText(getContext().getString(R.string.please_select_sure_time));
            }
        }
    };





    public YuyueShenChe_2(Context context) {
        super(context);
        init();
    }

    public YuyueShenChe_2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 获取起始日期（所选日期加一天）
     */
    public String getCurrentTime() {
        Calendar start = Calendar.getInstance(Locale.CHINA);
        // clear drops the current time of day, so set leaves the calendar at midnight of the
        // chosen date before one day is added.
        start.clear();
        start.set(year, month, day);
        // add rolls the month and year over: month 11, day 31 becomes month 0, day 1 of the next
        // year.
        start.add(Calendar.DATE, 1);
        // Uses slashes and no zero padding, unlike the dash-separated padded text in timeText.
        return start.get(Calendar.YEAR) + "/" + (start.get(Calendar.MONTH)+1) + "/" + start.get(Calendar.DATE);
    }

    /**
     * 获取 10天后的日期
     */
    public String getEndTime(){
        Calendar today = Calendar.getInstance(Locale.CHINA);
        Date date = new Date();
        // Adds 10 days of milliseconds in int arithmetic; 864,000,000 fits in an int, and
        // multipliers up to 24 days fit, but 25 days overflows.
        today.setTimeInMillis(System.currentTimeMillis() + (1000 * 60 * 60 * 24 * 10));
        return today.get(Calendar.YEAR) + "/" + (today.get(Calendar.MONTH)+1) + "/" + today.get(Calendar.DATE);
    }

    /**
     * Today is the default date, and the next button starts disabled because today itself is
     * outside the allowed window.
     */
    private void init(){
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.shenche_step_2, this);
        // 日期选择
        timeLayout = (RelativeLayout) view.findViewById(R.id.select_time_layout);
        timeText = (TextView) view.findViewById(R.id.jszhText);
        nextButton = (Button) view.findViewById(R.id.time_xiabuyi);
        promptText = (TextView)view.findViewById(R.id.showprompt);

        // 默认为当前日期
        Calendar today = Calendar.getInstance(Locale.CHINA);
        Date date = new Date();
        today.setTime(date);
        year = today.get(Calendar.YEAR);
        month = today.get(Calendar.MONTH);
        day = today.get(Calendar.DATE);

        nextButton.setEnabled(false);
        nextButton.setBackgroundResource(R.drawable.btn_blue1);
        nextButton.setText(getContext().getString(R.string.please_select_sure_time));

        timeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens at the stored date, so a second opening shows the last pick.
                new DatePickerDialog(getContext(), dateSetListener, year, month, day).show();
            }
        });

        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the displayed yyyy-MM-dd text; the button is enabled only after a valid
                // pick has written it.
                listener.submit(timeText.getText().toString());
            }
        });

        this.setOnTouchListener(this);
    }

    /**
     * 判断是否在 10天内（明天起的10天）
     * @param year 年
     * @param month 月，从0开始
     * @param day 日
     * @return 是否在范围内
     */
    private boolean isWithinTenDays(int year, int month, int day){
        // Checks ten candidate days, i from 1 to 10, each worked out as now plus i times 24 hours,
        // and compares year, one-based month and day; i never takes the value 0, so today is
        // always rejected.
        boolean inSeldays = false;
        // 查询 10天内的时间
        for (int i = 1; i < 11; i++) {
            Calendar today = Calendar.getInstance(Locale.CHINA);
            Date date = new Date();
            // The product stays within int range for i up to 10, since the largest value is
            // 864,000,000.
            today.setTimeInMillis(System.currentTimeMillis() + (1000 * 60 * 60 * 24 * i));
            int inYear = today.get(Calendar.YEAR);
            int inMonth = today.get(Calendar.MONTH) + 1;
            int inDay = today.get(Calendar.DATE);

            GZJJLog.log(GZJJLog.LOGINFO.D, "zj"," input time is " + year + "  " + month + "  " + day + "    standerd: " + inYear + "  " + inMonth + "  " + inDay);
            // month is zero-based on input, so it gets one added before it is compared with
            // inMonth.
            if(year==inYear && (month+1)==inMonth && day == inDay){
                inSeldays = true;
                break;
            }
        }
        return inSeldays;
    }

    /**
     * Sets the prompt text view at the top of this step.
     */
    public void setShowPrompt(String prompte){
        promptText.setText(prompte);
    }

    public YuyueShenChe_2 setListener(YuyueShenChe_1.SubmitListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
