/*
 * Abstract intro screen: onCreate inflates the shared layout, finds its buttons and text, and sets
 * up the back button. It then calls setupIntro so a subclass can fill in the text. Subclasses must
 * supply startAnswer; the other three handlers do nothing unless overridden.
 */
package cn.org.lorlario.lorlario;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public abstract class AnswerBeForeUI extends BaseActivity {
    protected Button startButton;
    protected Button vehicleCheckButton;
    protected Button consultButton;
    protected Button plateQueryButton;
    protected TextView introView;
    /**
     * Null when the launching intent carried no extras.
     */
    protected Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lorlario_answer_before_ui);
        introView = (TextView) findViewById(R.id.jieshao_tv);
        startButton = (Button) findViewById(R.id.jieshao_btn);
        vehicleCheckButton = (Button) findViewById(R.id.chaxun_shenche);
        plateQueryButton = (Button) findViewById(R.id.chaxun_xuanhao);
        consultButton = (Button) findViewById(R.id.yewu_zixun);
        bindHeadViews();
        extras = getIntent().getExtras();
        leftTopButton.setVisibility(View.VISIBLE);
        leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
        leftTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Called last, after every field is assigned, so setupIntro can use introView and
        // startButton.
        setupIntro();
    }

    public abstract void setupIntro();

    public abstract void startAnswer(View view);

    /**
     * Empty by default; subclasses may override it.
     */
    public void startCheck(View view) {

    }

    public void startChaHao(View view) {
    }

    public void startZiXun(View view) {
    }

    @Override
    public void initDataHook() {

    }
}
