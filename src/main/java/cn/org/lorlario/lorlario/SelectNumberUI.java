/*
 * Runs a three-page new-car number selection flow inside a pager that cannot be swiped, so pages
 * change only through page callbacks and the back handling. The first page's submit moves to the
 * second, the second page's submit loads a list of numbers into itself, and the third page's
 * submit closes the activity. Back, from either the title button or the hardware key, steps one
 * page back from the middle, asks for confirmation on the first page and closes directly on the
 * last.
 */
package cn.org.lorlario.lorlario;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;

import cn.org.lorlario.lorlario.adapter.PagerListAdapter;
import cn.org.lorlario.lorlario.view.ControlScrollViewPager;
import cn.org.lorlario.lorlario.view.XuanHao_1;
import cn.org.lorlario.lorlario.view.XuanHao_2;
import cn.org.lorlario.lorlario.view.XuanHao_3;
import cn.org.lorlario.lorlario.view.YuyueShenChe_1.SubmitListener;

import java.util.ArrayList;
import java.util.List;

public class SelectNumberUI extends BaseActivity {
    /**
     * Holds the three page views in order; handleBackPress uses its size and the second page's
     * callback reads index 1 from it.
     */
    private List<View> pages = new ArrayList<>();
    private ControlScrollViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_number_ui);

        bindHeadViews();
        headTitleView.setText("新车注册");
        leftTopButton.setVisibility(View.VISIBLE);
        leftTopButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                handleBackPress();
            }
        });
        pager = (ControlScrollViewPager) findViewById(R.id.zizhuxuanhao_layout);
        // With swiping off, the only ways to move are setCurrentItem calls in the callbacks and
        // handleBackPress.
        pager.setScrollable(false);// 不可滑动
        setupPages();
    }

    // 中间页面返回上一页；第一页询问是否退出；最后一页直接关闭
    private boolean handleBackPress() {
        if (pager.getCurrentItem() > 0 && pager.getCurrentItem() < pages.size() - 1) {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
            return false;
        } else if (pager.getCurrentItem() <= 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(SelectNumberUI.this);
            builder.setTitle("提示");
            builder.setMessage("您确定要退出吗?");
            // The positive button is labelled "取消" and only dismisses; the negative "确定" button is
            // the one that finishes.
            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();

                }
            });
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    finish();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            finish();
        }

        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return handleBackPress();
        }

        return super.onKeyDown(keyCode, event);
    }

    private void setupPages() {


        XuanHao_1 page1 = new XuanHao_1(this);
        // setCallback returns the page view itself, which is what gets stored in pages.
        pages.add(page1.setCallback(new SubmitListener() {

            @Override
            public void submit(String... val) {
                pager.setCurrentItem(1);
            }
        }));
        XuanHao_2 page2 = new XuanHao_2(this);
        pages.add(page2.setCallback(new SubmitListener() {

            @Override
            public void submit(String... val) {
                // Builds 50 five-character strings by repeating i five times and keeping the first
                // five characters: 0 gives "00000", 7 gives "77777", 12 gives "12121".
                List<String> hhList = new ArrayList<>();
                for(int i = 0;i< 50;i++) {
                    hhList.add((""+i+i+i+i+i).toString().substring(0,5));
                }
                // The cast depends on the second page staying at index 1 of pages.
                XuanHao_2 secondPage = (XuanHao_2)pages.get(1);
                secondPage.setData(hhList);
            }
        }));
        XuanHao_3 page3 = new XuanHao_3(this);
        pages.add(page3.setCallback(new SubmitListener() {

            @Override
            public void submit(String... val) {
               
                finish();
            }
        }));
        // Pages are built once and kept in the list; createPage returns the stored view and
        // destroyPage leaves it in place.
        pager.setAdapter(new PagerListAdapter<View>(this, pages) {

            @Override
            public void destroyPage(View container, int position, View page) {

            }

            @Override
            public View createPage(View container, int position, View page) {
                return page;
            }
        });

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * This screen has no pending requests or dialogs to close.
     */
    @Override
    public void initDataHook() {

    }

}
