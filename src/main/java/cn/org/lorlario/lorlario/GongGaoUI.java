/*
 * Shows one notice text handed over by the caller, with a back button that closes the screen;
 * launch stores the text under the same extra key that onCreate reads back.
 */
package cn.org.lorlario.lorlario;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

public class GongGaoUI extends BaseActivity {

    /**
     * Callers should open the screen through this method, or use the "gonggao_str" extra key,
     * because onCreate reads only that key.
     */
    public static void launch(Activity activity, String text) {
        Intent intent = new Intent(activity, GongGaoUI.class);
        intent.putExtra("gonggao_str", text);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.police_gonggao_ui);
        bindHeadViews();
        headTitleView.setText("公告查看");
        leftTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GongGaoUI.this.finish();
            }
        });
        String notice = getIntent().getStringExtra("gonggao_str");
        TextView text = (TextView) findViewById(R.id.police_gonggao_textview);
        // A missing extra and an empty string both end up showing the placeholder text.
        if (TextUtils.isEmpty(notice)) {
            text.setText("当前公告无内容");
        } else {
            text.setText(notice);
        }
    }

    @Override
    public void initDataHook() {

    }
}
