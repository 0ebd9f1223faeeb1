/*
 * A looping image banner with indicator dots, timed auto-scroll and tap-to-open. setBanners
 * changes the caller's list in place by padding each end with a copy of the opposite end. It then
 * creates one ImageView and one dot for each padded entry, and sets an adapter that loads each
 * page's image by imageName. The page callback jumps from a padded end to the matching real page
 * and highlights the dot for the current page. startAutoScroll runs a Timer that posts a one-page
 * advance to the UI thread every seven seconds, and stopAutoScroll cancels and clears both
 * objects. onTouch on the pager tells taps from drags with a 100-pixel limit and opens a tapped
 * banner's imageUrl when imagetype is 0.
 */
package cn.org.lorlario.lorlario.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.WebViewActivity;
import cn.org.lorlario.lorlario.adapter.PagerListAdapter;
import cn.org.lorlario.lorlario.model.BannerMM;
import cn.org.lorlario.lorlario.utils.GZJJLog;
import cn.org.lorlario.lorlario.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BannerView extends RelativeLayout implements View.OnTouchListener {

    private LayoutInflater inflater;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Both values are in milliseconds: 7000 ms before the first advance and 7000 ms between
     * advances.
     */
    private final int scrollDelay = 7 * 1000;
    private final int scrollPeriod = 7 * 1000;
    public KYSViewPagerView viewPager;
    public LinearLayout pointContainer;

    private List<BannerMM> bannerList;

    private float downX;
    private float downY;

    /**
     * onTouch returns this flag, so it decides whether the pager's touch listener consumes each
     * event.
     */
    private boolean clicked = false;

    private boolean touchStarted = false;

    public BannerView(Context context) {
        super(context);
        initView();
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {

        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.qiandw_qiandaiwang_advert_item, this);

        viewPager = (KYSViewPagerView) view.findViewById(R.id.qiandw_qiandaiwang_advert_content);

        pointContainer = (LinearLayout) view.findViewById(R.id.qiandw_qiandaiwang_advert_point);

        viewPager.setOnTouchListener(this);

        viewPager.setInterceptTouchEvent(true);
    }

    public void startAutoScroll() {
        // The timer and task are created only when missing; java.util.Timer rejects scheduling a
        // task that is already scheduled, so stopAutoScroll must run before startAutoScroll is
        // called again.
        if (timer == null)
            timer = new Timer();

        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer's own thread, so the page change is posted to
                    // the view's UI thread.
                    BannerView.this.post(new Runnable() {
                        @Override
                        public void run() {
                            int index = viewPager.getCurrentItem();
                            // Moving past the last real page lands on the padded copy, which
                            // onPageSelected then redirects.
                            viewPager.setCurrentItem(index + 1, true);
                        }
                    });
                }
            };
        }

        timer.schedule(timerTask, scrollDelay, scrollPeriod);
    }

    public void stopAutoScroll() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public boolean setBanners(final List<BannerMM> banners) {

        // An empty list returns false and changes nothing, including the dots.
        if (banners.isEmpty()) {

            return false;
        }

        pointContainer.removeAllViews();

        // Pad both ends with copies of the opposite ends so the pager can loop
        banners.add(0, banners.get(banners.size() - 1));
        // For example, [A,B,C] becomes [C,A,B,C] and then [C,A,B,C,A]; a single banner [A] becomes
        // [A,A,A].
        banners.add(banners.size(), banners.get(1));

        final List<ImageView> imageViewList = new ArrayList<ImageView>();

        for (int i = 0; i < banners.size(); i++) {

            ImageView item = new ImageView(getContext());

            item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            item.setScaleType(ImageView.ScaleType.CENTER_CROP);

            imageViewList.add(item);

            ImageView point = new ImageView(getContext());

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);

            params.leftMargin = 30;

            pointContainer.addView(point, params);

            // Dots for the two padded ends are hidden, so the visible dots match the real banners
            // while each dot index still equals its page index.
            if (i == 0 || i == banners.size() - 1) {
                point.setVisibility(View.GONE);
            }
        }

        viewPager.setAdapter(new PagerListAdapter(getContext(), imageViewList) {
            @Override
            public View createPage(View convertView, final int position, Object object) {

                ImageView item = (ImageView) object;

                // position indexes the padded list, so each page shows the banner at the same
                // index.
                ImageLoader.loadAnswerImage(item, banners.get(position).imageName);

                item.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });

                return item;
            }

            @Override
            public void destroyPage(View convertView, int position, Object object) {


            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {

                // With the padded list [C,A,B,C,A] of size 5, landing on 0 jumps to 3 (the real C)
                // and landing on 4 jumps to 1 (the real A), without animation.
                if (position == 0) {
                    viewPager.setCurrentItem(imageViewList.size() - 2, false);
                } else if (position == imageViewList.size() - 1) {
                    viewPager.setCurrentItem(1, false);
                } else {
                    // Only the dot whose index equals the selected page gets the pressed image;
                    // all others get the normal image.
                    for (int i = 0; i < pointContainer.getChildCount(); i++) {
                        ImageView iv = (ImageView) pointContainer.getChildAt(i);
                        if (position == i) {
                            iv.setImageResource(R.drawable.qiandw_point_press);
                        } else {
                            iv.setImageResource(R.drawable.qiandw_point_normal);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // Starts on index 1, the first real banner, because index 0 is the padded copy.
        viewPager.setCurrentItem(1);

        // The padded list is kept so that getCurrentItem indexes it directly in onTouch.
        bannerList = banners;

        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN: {

                if (touchStarted == false) {
                    downX = 0;
                    downY = 0;
                    touchStarted = true;
                }

                // Each new press starts as not-a-click, so ACTION_DOWN returns false.
                clicked = false;

                downX = event.getX();
                downY = event.getY();

                break;
            }
            case MotionEvent.ACTION_UP: {

                touchStarted = false;

                // A release counts as a tap if it is within 100 pixels of the press on both axes;
                // for example, down at (50,50) and up at (120,90) gives 70 and 40, which is a
                // click.
                clicked = Math.abs(event.getX() - downX) <= 100 && Math.abs(event.getY() - downY) <= 100;

                if (bannerList == null || bannerList.isEmpty()) {
                    break;
                }

                BannerMM mm = bannerList.get(viewPager.getCurrentItem());

                GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "onTouch------->: " + clicked + "  " + String.valueOf(bannerList.get(viewPager.getCurrentItem())));

                // Only image type 0 with a non-empty imageUrl opens WebViewActivity, using request
                // code 100.
                if (clicked && mm.imagetype == 0 && !TextUtils.isEmpty(mm.imageUrl)) {

                    WebViewActivity.startForResult(getContext(), mm.imageUrl, false, 100);
                }

                break;
            }
            case MotionEvent.ACTION_MOVE: {

                float offsetX = event.getX() - downX;

                float offsetY = event.getY() - downY;

                // Moving more than 100 pixels on either axis returns false, leaving the drag to
                // the pager; a smaller movement returns true.
                if (Math.abs(offsetX) > 100 || Math.abs(offsetY) > 100) {
                    clicked = false;
                } else {
                    clicked = true;
                }

                break;
            }
        }

        return clicked;
    }
}
