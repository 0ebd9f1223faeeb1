/*
 * Shows a list of ABAnswerMM questions one per page in a ControlScrollViewPager and reports
 * progress and scores through a SubmitListener. setData stores the list, adds a page-change
 * callback that sends "*" with "page/total", and sets an adapter. The adapter builds each page
 * from the question text, an optional image and one tappable line per answer option. When
 * scrollable is false, a tap records the chosen letter, counts it in correctCount if it is right,
 * and moves to the next page; a tap on the last page sends the count. When scrollable is true,
 * each page also shows the correct answer and its explanation in red.
 */
package cn.org.lorlario.lorlario.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.adapter.PagerListAdapter;
import cn.org.lorlario.lorlario.model.ABAnswerMM;
import cn.org.lorlario.lorlario.utils.BitmapEx;
import cn.org.lorlario.lorlario.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ABStudyView_TWO extends LinearLayout implements View.OnTouchListener {

    private LayoutInflater inflater;
    /**
     * Replaced only by a non-empty list passed to setData; getData returns that same list object.
     */
    private List<ABAnswerMM> data = new ArrayList<ABAnswerMM>();
    private ControlScrollViewPager viewPager;
    private YuyueShenChe_1.SubmitListener listener;
    /**
     * Each correct tap adds one, and nothing in this class resets the count, so it carries over
     * between setData calls.
     */
    public int correctCount = 0;

    public ABStudyView_TWO(Context context) {

        super(context);

        init();
    }

    public ABStudyView_TWO(Context context, AttributeSet attrs) {

        super(context, attrs);

        init();
    }

    private void init() {

        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.ab_study_view_two_view, this);

        viewPager = (ControlScrollViewPager) view.findViewById(R.id.gzjj_ab_xuexi_dati_contaner);

        setOnTouchListener(this);
    }

    public ABStudyView_TWO setListener(YuyueShenChe_1.SubmitListener listener) {

        this.listener = listener;

        return this;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        return true;
    }

    public List<ABAnswerMM> getData() {

        return data;
    }

    // When scrollable, the correct answer and its explanation are shown; otherwise answers are scored
    public void setData(List<ABAnswerMM> data, final boolean scrollable) {

        // A null or empty list leaves the earlier data, adapter and callbacks as they were, and
        // sends no progress.
        if (data != null && data.size() > 0) {

            this.data = data;

            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                    // Both branches send the same progress; for example, selecting index 2 of 10
                    // questions sends "*", "3/10".
                    if (scrollable) {
                        if (listener != null) {
                            listener.submit("*", (position + 1) + "/" + ABStudyView_TWO.this.data.size());
                        }
                    } else {
                        if (listener != null) {
                            listener.submit("*", (position + 1) + "/" + ABStudyView_TWO.this.data.size());
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // The same flag also decides scoring in the option click handler and the return value
            // of each page's touch handler.
            viewPager.setScrollable(scrollable);

            viewPager.setAdapter(new PagerListAdapter(getContext(), this.data) {
                @Override
                public View createPage(View convertView, int position, final Object object) {

                    // convertView is not reused; every page is inflated fresh.
                    convertView = inflater.inflate(R.layout.answer_item, null);

                    TextView timuView = (TextView) convertView.findViewById(R.id.answer_item_timu);
                    ImageView image = (ImageView) convertView.findViewById(R.id.answer_item_image);
                    LinearLayout container = (LinearLayout) convertView.findViewById(R.id.answer_item_all_answer);

                    final ABAnswerMM mm = (ABAnswerMM) object;

                    for (int j = 0; j < mm.allDaan.size(); j++) {

                        View tmp = inflater.inflate(R.layout.answer_item_line, null);

                        TextView answerItem = (TextView) tmp.findViewById(R.id.answer_item_answer);

                        answerItem.setText(mm.allDaan.get(j));

                        final String daan = mm.daan;

                        // The chosen answer is the option's first character, so an option text
                        // such as "B. ..." yields "B", which is compared with mm.daan ignoring
                        // case.
                        final String youAnswer = String.valueOf(mm.allDaan.get(j).charAt(0));

                        answerItem.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // When scrollable, a tap only moves the pager forward; nothing is
                                // recorded or scored.
                                if (!scrollable) {

                                    mm.youAnswer = youAnswer;

                                    // mm.youAnswer keeps the latest tap, and each correct tap adds
                                    // one to the count.
                                    if (mm.youAnswer.equalsIgnoreCase(daan)) {
                                        correctCount++;
                                    }
                                }

                                // With 10 questions, a tap on index 9 ends the set: the count is
                                // sent when scrollable is false, and nothing happens when it is
                                // true.
                                if (viewPager.getCurrentItem() == ABStudyView_TWO.this.data.size() - 1) {

                                    if (!scrollable) {
                                        listener.submit(correctCount + "");
                                    }
                                } else {
                                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                                }
                            }
                        });

                        container.addView(tmp);
                    }

                    if (scrollable) {
                        View tmp = inflater.inflate(R.layout.answer_item_line, null);
                        TextView answerItem = (TextView) tmp.findViewById(R.id.answer_item_answer);
                        answerItem.setText("正确答案：" + mm.daan);
                        answerItem.setTextColor(Color.parseColor("#ff0000"));
                        container.addView(tmp);

                        View tmp2 = inflater.inflate(R.layout.answer_item_line, null);
                        TextView answerItem2 = (TextView) tmp2.findViewById(R.id.answer_item_answer);
                        answerItem2.setText("答案注解：" + mm.jieshi);
                        answerItem2.setTextColor(Color.parseColor("#ff0000"));
                        container.addView(tmp2);
                    }

                    timuView.setText(mm.timu);

                    if (TextUtils.isEmpty(mm.image)) {
                        image.setVisibility(View.GONE);
                    } else {
                        image.setVisibility(View.VISIBLE);

                        ImageLoader.loadImage(image, mm.image, mm.image, BitmapEx.SHAPE.NORMAL, BitmapEx.ESUFFIX.NORMAL);
                    }

                    convertView.setOnTouchListener(new OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {

                            // Returns true when scrollable is false, so the page consumes touches
                            // on its background; when scrollable is true it returns false.
                            return !scrollable;
                        }
                    });

                    return convertView;
                }

                @Override
                public void destroyPage(View convertView, int position, Object object) {


                }
            });

            // Reports the first page, such as "1/10", straight after setup; unlike the page
            // callback there is no null check here, so setListener must be called before setData.
            listener.submit("*", "1/" + this.data.size());
        }
    }
}
