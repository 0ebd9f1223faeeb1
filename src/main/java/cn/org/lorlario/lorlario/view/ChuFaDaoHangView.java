/*
 * Five-step progress bar that highlights one numbered step and scrolls it into view. Each step is
 * a number badge and a caption held at the same index of numberViews and textViews. The step is
 * 1-based, so step n lights index n - 1, and a step outside 1 to 5 lights none. The step passed to
 * the first constructor is painted once in initViews, and the XML constructor starts at 0; setStep
 * repaints all five steps and then posts a short delayed scroll to the highlighted box.
 */
package cn.org.lorlario.lorlario.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.org.lorlario.lorlario.R;

public class ChuFaDaoHangView extends LinearLayout {
    private LayoutInflater inflater;

    private int currentStep = 0;

    private HorizontalScrollView scrollView;

    private TextView[] numberViews = new TextView[5];
    private TextView[] textViews = new TextView[5];


    public ChuFaDaoHangView(Context context, int step) {
        super(context);
        this.currentStep = step;
        initViews();
    }

    public ChuFaDaoHangView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.chufa_daohang_view, this);
        scrollView = view.findViewById(R.id.chufa_daohang_buzhou_scrollview);
        numberViews[0] = view.findViewById(R.id.chufa_daohang_buzhou_1_shuzi);
        numberViews[1] = view.findViewById(R.id.chufa_daohang_buzhou_2_shuzi);
        numberViews[2] = view.findViewById(R.id.chufa_daohang_buzhou_3_shuzi);
        numberViews[3] = view.findViewById(R.id.chufa_daohang_buzhou_4_shuzi);
        numberViews[4] = view.findViewById(R.id.chufa_daohang_buzhou_5_shuzi);

        textViews[0] = view.findViewById(R.id.chufa_daohang_buzhou_1_wenzi);
        textViews[1] = view.findViewById(R.id.chufa_daohang_buzhou_2_wenzi);
        textViews[2] = view.findViewById(R.id.chufa_daohang_buzhou_3_wenzi);
        textViews[3] = view.findViewById(R.id.chufa_daohang_buzhou_4_wenzi);
        textViews[4] = view.findViewById(R.id.chufa_daohang_buzhou_5_wenzi);

        // Only the badge background and caption color are set here, so the badge text keeps its
        // layout color until setStep runs.
        for (int i = 0; i < 5; i++) {
            if (i == currentStep - 1) {
                numberViews[i].setBackgroundResource(R.drawable.cicle_textview6f60ff);
                textViews[i].setTextColor(Color.parseColor("#6f60ff"));
            } else {
                numberViews[i].setBackgroundResource(R.drawable.cicle_textviewdedede);
                textViews[i].setTextColor(Color.parseColor("#dedede"));
            }
        }

    }

    public void setStep(int step) {

        // Returning early on an unchanged step skips both the repaint and the scroll.
        if (currentStep == step) {
            return;
        }

        currentStep = step;

        for (int i = 0; i < 5; i++) {
            if (i == currentStep - 1) {
                numberViews[i].setBackgroundResource(R.drawable.cicle_textview6f60ff);
                numberViews[i].setTextColor(Color.parseColor("#ffffff"));
                textViews[i].setTextColor(Color.parseColor("#6f60ff"));
            } else {
                numberViews[i].setBackgroundResource(R.drawable.cicle_textviewdedede);
                numberViews[i].setTextColor(Color.parseColor("#000000"));
                textViews[i].setTextColor(Color.parseColor("#dedede"));
            }
        }
        // new Handler() binds to the calling thread's Looper, so setStep must run on a thread that
        // has one, normally the main thread. The box position is then read 5 ms later. The code
        // assumes the scroll view's first child is a LinearLayout whose children are the step
        // boxes in order, so step 3 scrolls to the left edge of child 2.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                LinearLayout layout = (LinearLayout) scrollView.getChildAt(0);
                LinearLayout box = (LinearLayout) layout.getChildAt(currentStep - 1);
                int left = box.getLeft();
                scrollView.scrollTo(left, 5);
            }
        }, 5);


    }

}
