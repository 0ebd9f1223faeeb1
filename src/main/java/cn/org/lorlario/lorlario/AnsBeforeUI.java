/*
 * Traffic-rule practice intro screen that fills in the base screen's title, intro text and button
 * label; its start handler opens AnswerUI.
 */
package cn.org.lorlario.lorlario;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class AnsBeforeUI extends AnswerBeForeUI {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        headTitleView.setText("交规练习");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setupIntro() {
        introView.setText("本模块为交规练习模块，用于广大驾驶员朋友自主进行交通法规的学习与练习。" + "\n");
        startButton.setText("进入练习");
    }

    @Override
    public void startAnswer(View view) {
        // Opens the practice quiz while this screen stays on the back stack.
        startActivity(new Intent(AnsBeforeUI.this, AnswerUI.class));
    }
}
