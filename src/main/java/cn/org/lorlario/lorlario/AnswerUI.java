/*
 * Runs a traffic-rule quiz with one question per page. loadQuestions fetches the question list
 * with a 1180 request, and setupList builds one pager page per question. Tapping an answer records
 * its leading letter in the model's note and moves to the next page. Swiping is disabled, so only
 * answer taps change pages. After the last answer, a finish dialog offers exit or a review dialog
 * built from the same list with its recorded notes. Leaving early through the header button or the
 * back key asks for confirmation first.
 */
package cn.org.lorlario.lorlario;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.org.lorlario.lorlario.adapter.PagerListAdapter;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.manager.VersionManager;
import cn.org.lorlario.lorlario.model.QuestionModel;
import cn.org.lorlario.lorlario.utils.BitmapEx;
import cn.org.lorlario.lorlario.utils.GZJJLog;
import cn.org.lorlario.lorlario.utils.ImageLoader;
import cn.org.lorlario.lorlario.utils.Md5Utils;
import cn.org.lorlario.lorlario.view.AnswerBackDialog;
import cn.org.lorlario.lorlario.view.ControlScrollViewPager;
import cn.org.lorlario.lorlario.view.YuyueShenChe_1;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AnswerUI extends BaseActivity {
    private ControlScrollViewPager pager;
    /**
     * Replaced wholesale by the parsed response; the pager adapter and the review dialog both read
     * this list.
     */
    private List<QuestionModel> questions = new ArrayList<>();
    private ProgressDialog progressDialog;
    private AnswerBackDialog reviewDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gzjj_answer_ui);
        bindHeadViews();
        initPager();
        leftTopButton.setVisibility(View.VISIBLE);
        leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
        leftTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
        headTitleView.setText("交规练习");
        loadQuestions();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // the back key asks once per press before leaving the practice
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getRepeatCount() == 0) {
                showExitDialog();
            }
            // Returning true consumes the key, including repeats, so back never ends the activity
            // without the dialog's confirmation.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initPager() {
        pager = (ControlScrollViewPager) findViewById(R.id.gzjj_answer_container);
        // With swiping disabled, answers cannot be skipped by dragging; pages move only through
        // setCurrentItem in the answer handler.
        pager.setScrollable(false);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // position is zero-based, so the third page of ten reads "交规练习3/10".
                headTitleView.setText("交规练习" + (position + 1) + "/" + questions.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("您确定要结束交规练习吗?");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.create().show();

    }

    /**
     * Neither this dialog nor the review dialog can be cancelled by an outside touch or by back,
     * so the user must pick exit or review.
     */
    private void showFinishDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("您练习结束，请选择退出，或者答题回顾");
        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setPositiveButton("答题回顾", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The review dialog's submit callback finishes the activity, whatever values it
                // passes.
                reviewDialog = new AnswerBackDialog(AnswerUI.this, new YuyueShenChe_1.SubmitListener() {
                    @Override
                    public void submit(String... values) {
                        finish();
                    }
                });
                reviewDialog.showAnswerRecords(questions);
                reviewDialog.setCanceledOnTouchOutside(false);
                reviewDialog.setCancelable(false);
                reviewDialog.show();
            }
        });
        Dialog dialog =  builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Called when an answer is chosen on the last page.
     */
    private void onQuizFinished() {
        showFinishDialog();
    }

    /**
     * The progress dialog is kept in a field so that both onResponse and initDataHook can dismiss
     * it.
     */
    private void loadQuestions() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("查询");
        progressDialog.setMessage("正在查询，请稍候....");
        progressDialog.show();
        handleResponse(new ResponseCallback() {
            @Override
            public int getOpType() {
                return 1180;
            }

            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams params = new RequestParams();
                    params.put("optype", getOpType());
                    // Every fetch sends a fixed ctype of 1 and the app version from VersionManager
                    // as cver.
                    params.put("ctype", 1);
                    params.put("cver", VersionManager.getInstance().getCurrentVersion());
                    params.put("taskid", "get_answer");
                    return params;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public String getTag() {
                return AnswerUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject json) {
                GZJJLog.log(GZJJLog.LOGINFO.D, "zj", "get _answoer _ json " + json);
                // The dismissal is posted through runOnUiThread, so it runs on the UI thread
                // wherever onResponse is called from.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
                // A null response only removes the dialog and leaves the pager empty; an empty or
                // null parsed list does the same. A non-zero result shows a toast and closes the
                // screen.
                if (json != null) {
                    if (json.optInt("result") == 0) {
                        questions = QuestionModel.jsonToModel(json);
                        if (questions != null && questions.size() > 0) {
                            setupList();
                        }
                    } else {
                        showToast(getMessageOrDefault("数据获取异常，请重新进入"));
                        finish();
                    }
                }
            }
        });
    }

    private void setupList() {
        pager.setAdapter(new PagerListAdapter<QuestionModel>(this, questions) {
            @Override
            public View createPage(View convertView, int position, final QuestionModel model) {
                // convertView is ignored and a fresh page is inflated on each call; destroyPage
                // below does no clean-up.
                convertView = inflater.inflate(R.layout.answer_item, null);
                TextView questionView = (TextView) convertView.findViewById(R.id.answer_item_timu);
                ImageView carPhoto = (ImageView) convertView.findViewById(R.id.answer_item_image);
                LinearLayout answerContainer = (LinearLayout) convertView.findViewById(R.id.answer_item_all_answer);
                for (int i = 0; i < model.getAnswers().size(); i++) {
                    // Empty answer strings are skipped, so a question with four slots, two of them
                    // blank, shows two choices.
                    if (!TextUtils.isEmpty(model.getAnswers().get(i))) {
                        View view = inflater.inflate(R.layout.answer_item_line, null);
                        TextView answerView = (TextView) view.findViewById(R.id.answer_item_answer);
                        answerView.setText(model.getAnswers().get(i));
                        // The letter is the first character of the answer text, so an answer
                        // beginning with B records "B" in note.
                        final String letter = String.valueOf(model.getAnswers().get(i).charAt(0));
                        answerView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                model.note = letter;
                                // With ten questions, a tap on page index 9 opens the finish
                                // dialog instead of advancing; a tap on any earlier page moves to
                                // index + 1.
                                if (pager.getCurrentItem() == questions.size() - 1) {
                                    onQuizFinished();
                                    return;
                                }
                                pager.setCurrentItem(pager.getCurrentItem() + 1);
                            }
                        });
                        answerContainer.addView(view);
                    }
                }
                questionView.setText(model.sortIndex + "：" + model.question);
                // A photo appears only when fileType is "jpg" and fileUrl is non-empty, cached
                // under the MD5 of the URL; every other page hides the image view.
                if (model.fileType.equals("jpg") && !TextUtils.isEmpty(model.fileUrl)) {
                    carPhoto.setVisibility(View.VISIBLE);
                    ImageLoader.loadImage(carPhoto, Md5Utils.md5(model.fileUrl), model.fileUrl, BitmapEx.SHAPE.NORMAL, BitmapEx.ESUFFIX.NORMAL);
                } else {
                    carPhoto.setVisibility(View.GONE);
                }
                // Consumes every touch that reaches the page view itself so it does not pass on to
                // the pager; the answer rows, as children, still receive their clicks first.
                convertView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
                return convertView;
            }

            @Override
            public void destroyPage(View convertView, int position, QuestionModel model) {
            }
        });
        // onPageSelected does not fire for the first page shown by a new adapter, so the title is
        // set to 1/N here.
        headTitleView.setText("交规练习" + 1 + "/" + questions.size());
    }


    @Override
    public void initDataHook() {
        // Dismisses the loading dialog if it is still showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
