/*
 * Shows the 违法交款 screen, where a back button closes the activity and two View-argument handlers
 * open either Jdc1Activity or JueDingShuUI.
 */
package cn.org.lorlario.lorlario;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class WeiFaJiaoKuanUI extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lorlario_wf_jiaokuan_ui);
        bindHeadViews();
        leftTopButton.setVisibility(View.VISIBLE);
        leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
        leftTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        headTitleView.setText("违法交款");
    }

    @Override
    public void initDataHook() {
    }

    /**
     * Takes a View so it has the signature Android uses for layout onClick handlers, and it passes
     * no extras to the started screen.
     */
    public void jidongcheJK(View v){
        startActivity(new Intent(this, Jdc1Activity.class));
    }

    public void juedingshuJK(View v){
        startActivity(new Intent(this, JueDingShuUI.class));
    }
}
