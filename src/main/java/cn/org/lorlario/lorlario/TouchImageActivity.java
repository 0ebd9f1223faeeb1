/*
 * Shows a swipeable, zoomable gallery of image files whose paths arrive in the intent extras under
 * "list". The pager adapter builds each page lazily as an ImageViewTouch from a downsampled bitmap
 * and records it in a position-to-view map, which currentImageView and the zoom, rotate and
 * gesture code read. One touch listener on the pager sends each event to a gesture detector (pan,
 * double-tap zoom, tap to toggle controls) and a pinch detector. It passes the event to the pager
 * only when the image does not overhang both side edges. The shared flags scaling, pageScrolling
 * and stopped decide which of these receive events.
 */
package cn.org.lorlario.lorlario;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import cn.org.lorlario.lorlario.Image.GestureDetector2;
import cn.org.lorlario.lorlario.Image.ImageViewTouch;
import cn.org.lorlario.lorlario.Image.PagerAdapterBase;
import cn.org.lorlario.lorlario.Image.ScaleGestureDetector;
import cn.org.lorlario.lorlario.Image.ViewPager;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TouchImageActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = TouchImageActivity.class.getSimpleName();

    private Button rotateButton;
    /**
     * Index of the page shown. It is set by the page-change listener and the previous/next
     * buttons, and it drives the page counter and the enabled state of those buttons.
     */
    private int currentIndex;
    /**
     * True from onScaleBegin until 300 ms after onScaleEnd. While it is set, the gesture detector
     * gets no events, scrolls do not pan, and the pager is not fed.
     */
    private boolean scaling = false;
    /**
     * Set by every onPageScrolled callback and by scroll state 1, and cleared by any other state.
     * While it is set, neither detector receives touch events.
     */
    private boolean pageScrolling = false;
    private boolean controlsVisible = false;
    /**
     * True between onStop and onStart. dispatchTouchEvent then swallows every touch, and the
     * double-tap and scroll handlers decline.
     */
    private boolean stopped;

    private Matrix matrix;
    private RelativeLayout rootLayout;
    private ViewPager viewPager;
    private ViewGroup headerLayout;
    private ViewGroup bottomLayout;
    private TextView pageText;
    private TextView picNameText;
    private Button nextButton;
    private Button preButton;
    private ZoomControls zoomControls;
    private ArrayList<String> imagePaths;
    private String currentPath;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector2 gestureDetector;
    private ImagePagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewpager);
        bindHeadViews();
        headTitleView.setText("图片查看");
        leftTopButton.setVisibility(View.VISIBLE);
        leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
        rotateButton = (Button) findViewById(R.id.rotate_btn);

        initViews();
    }

    private void initViews() {
        matrix = new Matrix();
        rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        headerLayout = (ViewGroup) findViewById(R.id.ll_header);
        bottomLayout = (ViewGroup) findViewById(R.id.ll_bottom);
        pageText = (TextView) findViewById(R.id.tv_page);
        picNameText = (TextView) findViewById(R.id.tv_pic_name);
        nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        preButton = (Button) findViewById(R.id.btn_pre);
        preButton.setOnClickListener(this);
        zoomControls = (ZoomControls) findViewById(R.id.zoomButtons);
        // Interval used by ZoomControls to repeat zoom clicks while a button is held.
        zoomControls.setZoomSpeed(100);

        // button listeners
        leftTopButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        rotateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Null when the current position has not been instantiated yet, so the rotate call
                // is skipped.
                ImageViewTouch imageView = pagerAdapter.getImageView(
                        viewPager.getCurrentItem());
                if (null != imageView)
                    imageView.rotate();
            }
        });

        rightTopButton.setVisibility(View.VISIBLE);
        rightTopButton.setText("保存");
        rightTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Guards the list lookup below, which would throw on an empty list.
                if (imagePaths.size() == 0)
                    return;
                showToast("已保存到本地目录" + imagePaths.get(viewPager.getCurrentItem()));
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position, int previousPosition) {
                currentPath = imagePaths.get(position);
                headTitleView.setText("图片:" + (position + 1) + "/" + imagePaths.size());
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
        });
        // currentImageView can be null if the page is not built yet; updateZoomButtons then
        // refreshes the enabled state against the new scale.
        zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                currentImageView().zoomIn();
                updateZoomButtons();
            }
        });
        zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                currentImageView().zoomOut();
                updateZoomButtons();
            }
        });

        // 图片之间的间隙
        int margin = (int) (getResources().getDisplayMetrics().density * 40 + 0.5f);
        viewPager.setPageMargin(margin);
        viewPager.setPageMarginDrawable(new ColorDrawable(Color.BLACK));

        pagerAdapter = new ImagePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
        setupTouchListener(viewPager);

        // 设置图片URI列表及当前的position

        Bundle b = this.getIntent().getExtras();
        // Requires the intent to carry extras holding a string list under "list"; a missing bundle
        // or list makes the later size calls throw.
        imagePaths = b.getStringArrayList("list");

        // When the flag is true the save button is hidden; an absent flag reads as false and keeps
        // it visible.
        rightTopButton.setVisibility(b.getBoolean("gone_visible") ? View.GONE : View.VISIBLE);

        if (imagePaths.size() > 0)
            currentPath = imagePaths.get(0);
        // The viewer always opens at the first image, whatever the list holds.
        currentIndex = 0;

        viewPager.setCurrentItem(currentIndex, false);

        updatePageText();
        updateNavButtons();
        // Controls start hidden and appear on the first single tap.
        hideControls();
    }

    /**
     * Writes a 1-based counter such as "3/10" plus the file name; nothing is written for an empty
     * list.
     */
    private void updatePageText() {
        if (imagePaths.size() > 0) {
            pageText.setText(String.format("%d/%d", currentIndex + 1,
                    imagePaths.size()));
            picNameText.setText(getFileName(currentIndex));
        }
    }

    /**
     * With an empty list both buttons end up disabled, because 0 > 0 and 0 < -1 are both false.
     */
    private void updateNavButtons() {
        preButton.setEnabled(currentIndex > 0);
        nextButton.setEnabled(currentIndex < imagePaths.size() - 1);
    }

    /**
     * Enables zoom-in only below the view's maxZoom and zoom-out only above its minZoom. Nothing
     * changes when the page has no view yet.
     */
    private void updateZoomButtons() {
        ImageViewTouch imageView = currentImageView();
        if (imageView != null) {
            float zoom = imageView.getScale();
            zoomControls.setIsZoomInEnabled(zoom < imageView.maxZoom);
            zoomControls.setIsZoomOutEnabled(zoom > imageView.minZoom);
        }
    }

    private void showControls() {
        // fillAfter keeps the final alpha after the 500 ms fade. Visibility is switched at once,
        // so the fade runs on a view that is already visible.
        AlphaAnimation aa = new AlphaAnimation(0, 1);
        aa.setFillAfter(true);
        aa.setDuration(500);
        zoomControls.startAnimation(aa);
        headerLayout.startAnimation(aa);
        bottomLayout.startAnimation(aa);

        controlsVisible = true;
        zoomControls.setVisibility(View.VISIBLE);
        headerLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
    }

    private void hideControls() {
        // Same fade as showControls, reversed. The views are set to GONE right away, and
        // controlsVisible lets a single tap toggle back.
        AlphaAnimation aa = new AlphaAnimation(1, 0);
        aa.setFillAfter(true);
        aa.setDuration(500);
        zoomControls.startAnimation(aa);
        headerLayout.startAnimation(aa);
        bottomLayout.startAnimation(aa);

        controlsVisible = false;
        zoomControls.setVisibility(View.GONE);
        headerLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
    }

    /**
     * Returns the text after the last '/'. "a/b/c.jpg" gives "c.jpg", and "a/b/" gives "b" because
     * split drops trailing empty pieces. "/" splits to an empty array, which is why the length
     * check falls back to "".
     */
    private String getFileName(int pos) {
        String[] strings = imagePaths.get(pos).split("/");
        String fileName = "";
        if (strings.length > 0)
            fileName = strings[strings.length - 1];
        return fileName;
    }

    /**
     * Decodes in two passes. The first reads only the dimensions. The second decodes with a
     * power-of-two sample size that keeps both halved sides at least 400 pixels. Returns null if
     * the file cannot be opened.
     */
    private Bitmap decodeSampledBitmap(File file) {
        try {
            int max = 400;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            FileInputStream in = new FileInputStream(file);
            try {
                BitmapFactory.decodeStream(in, null, options);
            } finally {
                closeQuietly(in);
            }
            final int width = options.outWidth;
            final int height = options.outHeight;
            int inSampleSize = 1;
            int w = width;
            int h = height;
            // Halves both sides until one half would drop below max. For 3200x2400 the steps are
            // 1600x1200 (size 2), then 800x600 (size 4), then 300 < 400 stops, so inSampleSize is
            // 4. If the bounds pass fails, outWidth is -1 and the loop exits at size 1.
            while (true) {
                if (w / 2 < max || h / 2 < max)
                    break;
                w /= 2;
                h /= 2;
                inSampleSize *= 2;
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = inSampleSize;
            in = new FileInputStream(file);
            Bitmap bit;
            try {
                bit = BitmapFactory.decodeStream(in, null, opts);
            } finally {
                closeQuietly(in);
            }
            return bit;
        } catch (FileNotFoundException e) {
        }
        return null;
    }

    /**
     * Ignores close failures so they cannot hide the decode result.
     */
    private static void closeQuietly(Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
    }

    private class ImageScaleListener extends ScaleGestureDetector.ScaleListener {
        /**
         * Holds the last scale and focus point computed in onScale so that onScaleEnd can settle
         * the zoom there.
         */
        float currentScale;
        float focusX;
        float focusY;

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            updateZoomButtons();
            ImageViewTouch imageView = currentImageView();
            if (imageView == null)
                return;
            Log.d(TAG, "currentScale: " + currentScale + ", maxZoom: " + imageView.maxZoom);
            // A pinch past maxZoom is pulled back to maxZoom and one below minZoom is raised to
            // minZoom, both animated. For example, currentScale 6 with maxZoom 4 passes a ratio of
            // 1.5 to animateScale. An in-range scale is applied directly.
            if (currentScale > imageView.maxZoom) {
                imageView.animateScale(currentScale / imageView.maxZoom,
                        1, focusX, focusY);
                currentScale = imageView.maxZoom;
                imageView.zoomAtAnimated(currentScale, focusX, focusY);
            } else if (currentScale < imageView.minZoom) {
                currentScale = imageView.minZoom;
                imageView.zoomAtAnimated(currentScale, focusX, focusY);
            } else {
                imageView.zoomAt(currentScale, focusX, focusY);
            }
            imageView.center(true, true);

            // scaling is cleared only after 300 ms, so the last fingers lifting from a pinch are
            // not taken as a pan or a page swipe.
            imageView.postDelayed(new Runnable() {
                public void run() {
                    scaling = false;
                }
            }, 300);
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            scaling = true;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector, float x, float y) {
            ImageViewTouch imageView = currentImageView();
            if (imageView == null)
                return true;
            // Scale is relative to the view's current scale. For example, 2.0 × a factor of 1.1
            // gives 2.2, which is applied live only while the detector reports a gesture in
            // progress.
            currentScale = imageView.getScale() * detector.getScaleFactor();
            focusX = x;
            focusY = y;
            if (detector.isInProgress()) {
                imageView.zoomAt(currentScale, x, y);
            }
            return true;
        }

    }

    private class ImageGestureListener extends GestureDetector2.GestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (stopped)
                return false;

            ImageViewTouch imageView = currentImageView();
            if (imageView == null)
                return true;

            // Below a fitScale of 1, a double tap toggles between scale 1 and 3× at the tap point,
            // with 2 as the threshold. Otherwise it toggles between minZoom and maxZoom, split at
            // their midpoint; for example, min 1 and max 4 switch at 2.5.
            if (imageView.fitScale < 1) {
                if (imageView.getScale() > 2.0F) {
                    imageView.zoomTo(1.0f);
                } else {
                    imageView.zoomToPoint(3.0f, e.getX(), e.getY());
                }
            } else {
                if (imageView.getScale() > (imageView.minZoom + imageView.maxZoom) / 2) {
                    imageView.zoomTo(imageView.minZoom);
                } else {
                    imageView.zoomToPoint(imageView.maxZoom, e.getX(), e.getY());
                }
            }
            updateZoomButtons();

            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Scroll events are consumed without panning while a pinch is active or settling.
            if (scaling)
                return true;
            if (stopped)
                return false;

            ImageViewTouch imageView = currentImageView();
            if (imageView == null)
                return true;

            // The detector's distances are negated before panning, and the image is then
            // re-centred on both axes.
            imageView.panBy(-distanceX, -distanceY);
            imageView.center(true, true);
            imageView.center(true, true);
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Zoom buttons are refreshed before the controls appear so their enabled state matches
            // the current scale.
            if (controlsVisible) {
                hideControls();
            } else {
                updateZoomButtons();
                showControls();
            }
            return true;
        }

    }

    // pageChangeListener处理ViewPager切换效果
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position, int previousPosition) {
            // Re-sets the bitmap of the page just left with its base reset, so its zoom is not
            // kept when it comes back into view. Null means that page is no longer instantiated.
            ImageViewTouch imageView = pagerAdapter.touchViews.get(previousPosition);
            if (imageView != null) {
                imageView.setImageBitmapResetBase(imageView.bitmapDisplayed.getBitmap(), true);
            }

            currentIndex = position;

            updateZoomButtons();
            updatePageText();
            updateNavButtons();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            pageScrolling = true;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Only state 1 marks the pager as scrolling; every other state clears the flag.
            switch (state) {
                case 1:
                    pageScrolling = true;
                    break;
                case 2:
                    pageScrolling = false;
                    break;
                default:
                    pageScrolling = false;
                    break;
            }
        }

    };

    private class ImagePagerAdapter extends PagerAdapterBase {
        /**
         * Maps each instantiated position to its view. It is filled in instantiateItem and emptied
         * in destroyItem, so lookups return null for pages that are not live.
         */
        public Map<Integer, ImageViewTouch> touchViews = new HashMap<Integer, ImageViewTouch>();

        @Override
        public int getCount() {
            return imagePaths.size();
        }

        /**
         * Returns the view stored for that position, or null when it is absent or the map is
         * empty.
         */
        public ImageViewTouch getImageView(int iter) {
            if (touchViews != null && touchViews.size() > 0) {
                for (int i = 0; i < touchViews.size(); i++) {
                    if (touchViews.containsKey(iter)) {
                        return touchViews.get(iter);
                    }
                }

            }
            return null;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ImageViewTouch imageView = new ImageViewTouch(TouchImageActivity.this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setBackgroundColor(Color.BLACK);
            imageView.setFocusableInTouchMode(true);
            // Decoding runs synchronously on the calling thread. A missing file passes a null
            // bitmap here.
            imageView.setImageBitmapResetBase(
                    decodeSampledBitmap(new File(imagePaths.get(position))), true);
            ((ViewPager) container).addView(imageView);
            touchViews.put(position, imageView);
            return imageView;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ImageViewTouch imageView = (ImageViewTouch) object;
            // The bitmap is recycled and the map entry removed, so currentImageView and
            // getImageView never hand back this destroyed view.
            imageView.bitmapDisplayed.recycle();
            imageView.clear();
            ((ViewPager) container).removeView(imageView);
            touchViews.remove(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are matched by identity, because instantiateItem returns the view itself as
            // the key object.
            return view == (ImageViewTouch) object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, and restoreState ignores its input, so the pages are
            // rebuilt from imagePaths.
            return null;
        }

        @Override
        public void startUpdate(View view) {
        }

        @Override
        public void finishUpdate(View view) {
        }

    }

    private void setupTouchListener(View view) {
        // The scale detector is only created on API 7 and above. The same check guards its use
        // below, so it is never touched when null.
        if (android.os.Build.VERSION.SDK_INT >= 7) {
            scaleDetector = new ScaleGestureDetector(this, new ImageScaleListener());
        }
        gestureDetector = new GestureDetector2(this, new ImageGestureListener());
        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent ev) {
                // The gesture detector is skipped during a pinch or a page swipe; the scale
                // detector is skipped only during a page swipe.
                if (scaling || pageScrolling) {
                } else {
                    gestureDetector.onTouchEvent(ev);
                }
                if (android.os.Build.VERSION.SDK_INT >= 7 &&
                        !pageScrolling) {
                    scaleDetector.onTouchEvent(ev);
                }
                ImageViewTouch imageView = currentImageView();
                if (imageView == null)
                    return true;
                // Pager routing is skipped while scaling or when the page has no bitmap.
                if (imageView.bitmapDisplayed.getBitmap() == null || scaling) {
                } else {
                    Matrix m = imageView.getImageViewMatrix();
                    RectF rect = new RectF(0, 0,
                            imageView.bitmapDisplayed.getBitmap().getWidth(),
                            imageView.bitmapDisplayed.getBitmap().getHeight());
                    // Maps the bitmap bounds into view coordinates to see how far the zoomed image
                    // extends past the view.
                    m.mapRect(rect);

                    // Check if we need to scroll viewpager
                    if ((rect.right > imageView.getWidth() + 0.1) &&
                            rect.left < -0.1) {

                    } else {
                        // The pager gets the event unless the image overhangs both sides by more
                        // than 0.1 px. For example, with a width of 1080 and a mapped rect from
                        // -200 to 1500, the drag pans the image instead of turning the page. Index
                        // errors thrown by the pager are swallowed.
                        try {
                            viewPager.onTouchEvent(ev);
                        } catch (ArrayIndexOutOfBoundsException e) {

                        }
                    }
                }
                // Always consumes the event, so the pager's own touch handling runs only through
                // the explicit call above.
                return true;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Drops all touches while stopped.
        if (stopped)
            return true;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        // Only the current page's bitmap is recycled here; other live pages are left as they are.
        ImageViewTouch imageView = currentImageView();
        if (imageView != null) {
            imageView.bitmapDisplayed.recycle();
            imageView.clear();
        }
        super.onDestroy();
    }

    private ImageViewTouch currentImageView() {
        // Null when the current position has no instantiated view.
        return pagerAdapter.touchViews.get(viewPager.getCurrentItem());
    }

    @Override
    public void initDataHook() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // Moves one page within bounds. The page-change listener also sets currentIndex
                // and refreshes the counter and zoom buttons when the page actually changes.
                if (currentIndex < imagePaths.size() - 1) {
                    currentIndex++;
                    viewPager.setCurrentItem(currentIndex);
                }
                updateNavButtons();
                break;

            case R.id.btn_pre:
                if (currentIndex > 0) {
                    currentIndex--;
                    viewPager.setCurrentItem(currentIndex);
                }
                updateNavButtons();
                break;
            default:
                break;
        }
    }
}
