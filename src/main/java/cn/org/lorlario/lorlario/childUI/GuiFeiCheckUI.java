/*
 * Looks up a fee e-ticket: the user enters a serial or ticket number and chooses which kind it is,
 * then the query page opens in a web view. turnDianZiPiao checks the input and builds the query
 * URL from the selected radio button and the entered text.
 */
package cn.org.lorlario.lorlario.childUI;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import cn.org.lorlario.lorlario.BaseActivity;
import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.WebViewActivity;

public class GuiFeiCheckUI extends BaseActivity
{
    private EditText inputView;
    private RadioGroup typeGroup;

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);

        setContentView(R.layout.lorlario_guifei_check_ui);

        bindHeadViews();

        leftTopButton.setVisibility(View.VISIBLE);
        leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
        leftTopButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        headTitleView.setText("规费电子票查询");

        inputView = (EditText) findViewById(R.id.please_input_guifei_hao);
        typeGroup = (RadioGroup) findViewById(R.id.please_select_guifei_group);
    }
    
    /**
     * Click handler; it takes the clicked View. An empty field shows a prompt and stops before any
     * page opens. The same type code and text go into the URL and are also passed as separate
     * arguments.
     */
    public void turnDianZiPiao(View view)
    {
        if (TextUtils.isEmpty(inputView.getText()))
        {
            showToast("请输入流水号或票据号码");
            return;
        }
        
        // type 1: serial number, type 2: ticket number
        WebViewActivity.startForResultWithType(this, "https://api.ticketquery.example/PayTicketGf.aspx?type="+ (typeGroup.getCheckedRadioButtonId() == R.id.please_select_guifei_liushui ? 1 : 2) + "&qryStr=" + inputView.getText().toString(), true, 0, 
                typeGroup.getCheckedRadioButtonId() == R.id.please_select_guifei_liushui ? 1 : 2, inputView.getText().toString());
    }

    @Override
    public void initDataHook()
    {

    }
}
