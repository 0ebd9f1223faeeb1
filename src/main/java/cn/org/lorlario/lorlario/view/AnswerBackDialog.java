/*
 * Full-window dialog that reviews quiz answers as a plain text list, with an exit button at the
 * bottom. Each show method clears the adapter, then adds one text block per question: its number
 * and text, the options, the correct answer, the user's answer or a placeholder, and the
 * explanation when present. Practice questions are numbered by their own sortIndex; study answers
 * are numbered by list order. The exit button dismisses the dialog before calling the listener's
 * submit.
 */
package cn.org.lorlario.lorlario.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.org.lorlario.lorlario.model.ABAnswerMM;
import cn.org.lorlario.lorlario.model.QuestionModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the questions of a finished quiz with their options, the right answer and the
 * explanation. Its exit button closes it and tells the listener.
 */
public class AnswerBackDialog extends Dialog {

    private final ArrayAdapter<String> adapter;

    public AnswerBackDialog(Context context, final YuyueShenChe_1.SubmitListener listener) {
        super(context);
        setTitle("答题回顾");
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        ListView listView = new ListView(context);
        // Backed by a growable ArrayList, since the show methods call clear and add on the
        // adapter.
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        // A zero height with weight 1 lets the list take all space left above the exit button.
        layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        Button exitButton = new Button(context);
        exitButton.setText("退出");
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the listener runs, so the listener acts with it
                // already gone.
                dismiss();
                listener.submit();
            }
        });
        layout.addView(exitButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
        // Called after setContentView so the window fills the screen rather than wrapping its
        // content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** Practice questions (AnswerUI). */
    public void showAnswerRecords(List<QuestionModel> questions) {
        // Each call replaces the previous contents instead of appending to them.
        adapter.clear();
        for (QuestionModel q : questions) {
            StringBuilder sb = new StringBuilder();
            sb.append(q.sortIndex).append(". ").append(q.question);
            // Empty option strings are skipped, so questions with fewer options show no blank
            // lines.
            for (String option : q.getAnswers()) {
                if (!TextUtils.isEmpty(option)) {
                    sb.append('\n').append(option);
                }
            }
            sb.append("\n正确答案：").append(q.answer);
            // An empty note means the question was not answered, and a placeholder text is shown
            // instead.
            sb.append("\n您的答案：").append(TextUtils.isEmpty(q.note) ? "未作答" : q.note);
            if (!TextUtils.isEmpty(q.tip)) {
                sb.append("\n解析：").append(q.tip);
            }
            adapter.add(sb.toString());
        }
    }

    /** Study check answers (JiaShiZhengABStudyUI), with the user's own answer. */
    public void showAnswers(List<ABAnswerMM> answers) {
        adapter.clear();
        // Numbers follow list order from 1, whereas showAnswerRecords uses each question's
        // sortIndex.
        int index = 1;
        for (ABAnswerMM a : answers) {
            StringBuilder sb = new StringBuilder();
            sb.append(index++).append(". ").append(a.timu);
            // Unlike showAnswerRecords, options are appended without filtering out empty ones.
            for (String option : a.allDaan) {
                sb.append('\n').append(option);
            }
            sb.append("\n正确答案：").append(a.daan);
            sb.append("\n您的答案：").append(TextUtils.isEmpty(a.youAnswer) ? "未作答" : a.youAnswer);
            if (!TextUtils.isEmpty(a.jieshi)) {
                sb.append("\n解析：").append(a.jieshi);
            }
            adapter.add(sb.toString());
        }
    }
}
