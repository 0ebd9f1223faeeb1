/*
 * Lets the user look up and cancel appointments across two pager pages: a form page and a results
 * page. Submitting the form, refreshing or loading more all call queryAppointments with the form's
 * four values and the shared pageNo, and every response moves the pager to the results page. A
 * cancel from the results page calls cancelAppointment, which removes that entry locally once the
 * server answers success. The back button and the back key both go through handleBack, which steps
 * from results to the form, or asks before leaving from the form.
 */
package cn.org.lorlario.lorlario;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import cn.org.lorlario.lorlario.adapter.PagerListAdapter;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.model.YuYueResult;
import cn.org.lorlario.lorlario.utils.GZJJLog;
import cn.org.lorlario.lorlario.view.ControlScrollViewPager;
import cn.org.lorlario.lorlario.view.YuYueChuFaView_1;
import cn.org.lorlario.lorlario.view.YuYueChuFaView_4;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class YuYueChuFaCheckUI extends BaseActivity {

    private ControlScrollViewPager pagerView;

    /**
     * The order of this list gives the pager positions: 0 is the form page and 1 is the results
     * page.
     */
    private List<View>             pageViews = new ArrayList<View>();

    private YuYueChuFaView_1       firstPageView;

    private YuYueChuFaView_4       secondPageView;

    /**
     * The next page number to request. It starts at 1, is reset to 1 on refresh, and rises only
     * when a response brings at least one item.
     */
    private int                    pageNo    = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.lorlario_chaxun_chufa_window_ui);
        super.bindHeadViews();
        super.headTitleView.setText("查询预约结果");
        leftTopButton.setVisibility(View.VISIBLE);
        leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);

        leftTopButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Uses the same logic as the hardware back key.
                handleBack();
            }
        });

        initPages();
    }

    private boolean handleBack() {

        // With two pages this condition holds only on the results page, position 1.
        if (pagerView.getCurrentItem() > 0 && pagerView.getCurrentItem() < 2) {
            pagerView.setCurrentItem(pagerView.getCurrentItem() - 1);
            // going back one page leaves the key event unconsumed
            return false;
        } else if (pagerView.getCurrentItem() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("您确定要退出吗?");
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
        } else {
            finish();
        }

        // Consumes the key when the exit dialog is shown or the activity finishes.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            return handleBack();

        }

        return super.onKeyDown(keyCode, event);
    }

    private void initPages() {

        pagerView = (ControlScrollViewPager) findViewById(R.id.xiugai_lianxi_hao);
        // Pages change only through setCurrentItem, here in handleBack and onResponse.
        pagerView.setScrollable(false);
        firstPageView = new YuYueChuFaView_1(this);
        secondPageView = new YuYueChuFaView_4(this);

        firstPageView.setWaiShengGone();
        firstPageView.setListenerBack(new YuYueChuFaView_1.OnSubmitListener() {

            @Override
            public void onSubmit(String... datas) {

                // The form values arrive in the order jszh, dabh, xm, jszgsd, matching
                // queryAppointments' parameters.
                queryAppointments(datas[0], datas[1], datas[2], datas[3]);
            }
        });

        secondPageView.setListenerBack(new YuYueChuFaView_1.OnSubmitListener() {

            @Override
            public void onSubmit(String... datas) {

                // Resetting to 1 makes the response clear the result list before adding the first
                // page again.
                pageNo = 1;

                queryAppointments(firstPageView.getData()[0], firstPageView.getData()[1], firstPageView.getData()[2],
                        firstPageView.getData()[3]);

            }

        }, new YuYueChuFaView_1.OnSubmitListener() {

            @Override
            public void onSubmit(String... datas) {

                // pageNo is kept here, so this call fetches the next page and appends it.
                queryAppointments(firstPageView.getData()[0], firstPageView.getData()[1], firstPageView.getData()[2],
                        firstPageView.getData()[3]);
            }

        }, new YuYueChuFaView_1.OnSubmitListener() {

            @Override
            public void onSubmit(String... datas) {

                // datas[0] is passed as the yyid of the appointment to cancel.
                cancelAppointment(datas[0]);
            }

        });

        pageViews.add(firstPageView);
        pageViews.add(secondPageView);

        // createPage returns the stored view unchanged and destroyPage does nothing, so both pages
        // keep their state.
        pagerView.setAdapter(new PagerListAdapter(this, pageViews) {

            @Override
            public void destroyPage(View container, int position, Object object) {

                removePageView(container, position, (View) object);

            }

            @Override
            public View createPage(View container, int position, Object object) {

                return getPageView(container, position, (View) object);
            }

            public void removePageView(View container, int position, View view) {

            }

            public View getPageView(View container, int position, View view) {

                return view;
            }
        });

    }

    @Override
    public void initDataHook() {

    }

    /**
     * Shows loading, then sends a paged query. The response handler clears the list on page 1,
     * appends the new items and advances pageNo.
     */
    private void queryAppointments(final String jszh, final String dabh, final String xm, final String jszgsd) {

        showLoading();

        handleResponse(new ResponseCallback() {

            @Override
            public int getOpType() {

                return 1102;
            }

            @Override
            public JSONObject createRequest() {

                try {
                    RequestParams requestParams = new RequestParams();
                    requestParams.put("op_type", 1102);
                    requestParams.put("phone", "");
                    requestParams.put("dabh", dabh);
                    requestParams.put("xm", xm);
                    requestParams.put("jszh", jszh);
                    requestParams.put("yylx", "预约处罚");
                    // Sends pageNo as "start" with a fixed page size of 10; for example, after two
                    // non-empty responses "start" is 3.
                    requestParams.put("start", pageNo);
                    requestParams.put("pageSize", 10);

                    requestParams.put("jszgsd", jszgsd);

                    requestParams.put("taskid", "check_window_info");

                    return requestParams;
                } catch (Exception e) {
                }

                return null;
            }

            @Override
            public String getTag() {

                return YuYueChuFaCheckUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject json) {

                // createRequest is called again just for this log line, which builds a second
                // parameter object.
                GZJJLog.log(GZJJLog.LOGINFO.D, "zj", "send _answoer _ json " + json + "   send json : " + createRequest());

                YuYueChuFaCheckUI.this.hideLoading();

                // A toast appears on every response. The refresh indicator is stopped and the
                // results page is shown even when the query failed.
                YuYueChuFaCheckUI.this.showToast(getMessageOrDefault("获取信息失败"));
                secondPageView.finishRefresh();
                pagerView.setCurrentItem(1);
                if (json != null) {
                    if (json.optInt("result") == 0) {
                        List<YuYueResult> yuYueJsonResultToModelList = YuYueResult.jsonToModel(json);
                        // Checked before pageNo is increased: a refresh sends 1, clears the list,
                        // appends the items, and leaves pageNo at 2.
                        if (pageNo == 1) {
                            secondPageView.clearData();
                        }

                        // An empty page leaves pageNo unchanged, so the next load-more asks for
                        // the same page again.
                        if (yuYueJsonResultToModelList.size() > 0) {
                            pageNo += 1;
                        }

                        secondPageView.setData(yuYueJsonResultToModelList);
                    }

                }

            }
        });
    }

    /**
     * Asks the server to cancel the appointment with this yyid.
     */
    private void cancelAppointment(final String yyid) {

        showLoading();

        handleResponse(new ResponseCallback() {

            @Override
            public int getOpType() {

                return 1103;
            }

            @Override
            public JSONObject createRequest() {

                try {
                    RequestParams requestParams = new RequestParams();
                    requestParams.put("op_type", 1103);
                    requestParams.put("phone", "");
                    requestParams.put("yyid", yyid);
                    requestParams.put("taskid", "check_window_info");

                    return requestParams;
                } catch (Exception e) {
                }

                return null;
            }

            @Override
            public String getTag() {

                return YuYueChuFaCheckUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject json) {

                GZJJLog.log(GZJJLog.LOGINFO.D, "zj", "send _answoer _ json " + json + "   send json : " + createRequest());

                YuYueChuFaCheckUI.this.hideLoading();

                YuYueChuFaCheckUI.this.showToast(getMessageOrDefault("取消预约失败"));
                if (json != null) {
                    if (json.optInt("result") == 0) {
                        // On success the entry is removed from the results page directly, without
                        // querying the list again.
                        secondPageView.cancelReservation(yyid);
                    }

                }

            }
        });
    }
}
