/*
 * Runs a two-page flow that syncs the user's phone number. The first page reports a modify type
 * plus an optional plate number and plate type, and these are sent as request 1125. If the user
 * confirms the server's reply, the phone number from that reply is shown on the second page and a
 * verification code is requested with 1057. Submitting the code sends 1126 with the same type and
 * plate fields, then ends the activity. The fields set by the first page callback and by the 1125
 * reply are shared state, so each request depends on the steps before it having run.
 */
package cn.org.lorlario.lorlario;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import cn.org.lorlario.lorlario.adapter.PagerListAdapter;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.manager.UserManager;
import cn.org.lorlario.lorlario.utils.CommonUtils;
import cn.org.lorlario.lorlario.view.ControlScrollViewPager;
import cn.org.lorlario.lorlario.view.SuperViewLY;
import cn.org.lorlario.lorlario.view.TongBuPhoneView_1;
import cn.org.lorlario.lorlario.view.TongBuPhoneView_2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TongBuPhoneUI extends BaseActivity {

    private ControlScrollViewPager viewPager;
    private TongBuPhoneView_1 firstView;
    private TongBuPhoneView_2 secondView;
    /**
     * Set only by the first page callback and read again by submitVerifyCode, where the values "1"
     * and "3" decide whether the stored phone is updated.
     */
    private String modifyType;
    /**
     * Filled from the "sjhm" field of a successful 1125 reply, before the second page is shown,
     * then sent with 1057 and saved after 1126.
     */
    private String phoneNumber;
    private String plateNumber, plateType;
    private List<View> pageViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lorlario_tongbu_phone_ui);
        bindHeadViews();
        leftTopButton.setVisibility(View.VISIBLE);
        leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
        leftTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back button goes back one page, and on the first page it closes
                // the activity.
                if (viewPager.getCurrentItem() > 0) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                } else {
                    finish();
                }
            }
        });
        headTitleView.setText("手机号码同步");
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is consumed only when a later page is showing; on page 0 the
        // default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && viewPager.getCurrentItem() > 0) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void initDataHook() {

    }

    private void initViews() {
        viewPager = (ControlScrollViewPager) findViewById(R.id.lorlario_tongbu_content_view);
        firstView = new TongBuPhoneView_1(this);
        secondView = new TongBuPhoneView_2(this);
        firstView.setListener(new SuperViewLY.SelectionCallback() {
            @Override
            public void onSelected(String... params) {
                // Params are positional: [0] modify type, [1] plate number, [2] plate type.
                modifyType = params[0];
                plateNumber = params[1];
                plateType = params[2];
                // Types "3" and "4" need a vehicle, but they are blocked only when both plate
                // fields are empty. For example, type "3" with plate type "02" and no number still
                // goes on to requestSync.
                if ((modifyType.equals("3") || modifyType.equals("4"))
                        && (TextUtils.isEmpty(plateNumber) && TextUtils.isEmpty(plateType))) {
                    showToast("当前没有选择任何车辆");
                    return;
                }
                requestSync();
            }
        });
        secondView.setListener(new SuperViewLY.SelectionCallback() {
            @Override
            public void onSelected(String... params) {
                // An empty first param means "send the code again"; any other value is taken as
                // the entered code.
                if (TextUtils.isEmpty(params[0])) {
                    requestVerifyCode();
                } else {
                    submitVerifyCode(params[0]);
                }

            }
        });
        pageViews.add(firstView);
        pageViews.add(secondView);
        // Swiping is turned off, so pages change only through setCurrentItem. The second page is
        // reached only from the confirm button in requestSync.
        viewPager.setScrollable(false);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The position is zero-based, so the second page shows "2/3". The denominator is
                // fixed at 3 whatever the page count.
                headTitleView.setText("同步手机号" + (position + 1) + "/3");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The adapter hands back the prebuilt views as pages, and destroying a page does nothing,
        // so both views and their state are kept when moving back and forth.
        viewPager.setAdapter(new PagerListAdapter(this, pageViews) {
            @Override
            public void destroyPage(View container, int position, Object object) {
                destroyPageView(container, position, ((View) object));
            }

            @Override
            public View createPage(View container, int position, Object bean) {
                return createPageView(container, position, ((View) bean));
            }

            public View createPageView(View view, int page, View item) {
                return item;
            }

            public void destroyPageView(View view, int page, View item) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 请求同步手机号码
     */
    private void requestSync() {
        // The loading indicator shown here is hidden at the start of onResponse, whatever the
        // outcome.
        showLoading();
        handleResponse(new ResponseCallback() {
            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams requestParams = new RequestParams();
                    requestParams.put("op_type", 1125);
                    requestParams.put("xglx", modifyType);
                    // Empty strings stand in for missing plate values, so the hphm and hpzl keys
                    // are always sent.
                    requestParams.put("hphm", TextUtils.isEmpty(plateNumber) ? "" : plateNumber);
                    requestParams.put("hpzl", !TextUtils.isEmpty(plateType) ? plateType : "");
                    requestParams.put("taskid", "tongbu_first");
                    return requestParams;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public String getTag() {
                // All three requests use the activity's simple class name as their tag.
                return TongBuPhoneUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(final JSONObject response) {
                hideLoading();
                // A result of 0 counts as success. The user then confirms the server's "confirm"
                // text, and Cancel leaves them on the first page.
                if (response != null && response.optInt("result") == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(TongBuPhoneUI.this);
                    builder.setTitle("提示");
                    builder.setMessage(response.optString("confirm"));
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
                            // The number must be stored before requestVerifyCode runs, because
                            // that request sends phoneNumber. It is passed through
                            // CommonUtils.maskString with 3 and 4 before it is displayed.
                            phoneNumber = response.optString("sjhm");
                            secondView.setShowText("接收验证码的手机号码为：" + CommonUtils.maskString(phoneNumber, 3, 4));
                            viewPager.setCurrentItem(1);
                            requestVerifyCode();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    // On a null reply or a nonzero result, the toast text comes from
                    // getMessageOrDefault with this fallback.
                    showToast(getMessageOrDefault("手机号码同步，请稍后重试"));
                }
            }

            @Override
            public int getOpType() {
                // Matches the op_type put into the request body.
                return 1125;
            }
        });
    }

    /**
     * 请求验证码
     */
    private void requestVerifyCode() {
        showLoading();
        handleResponse(new ResponseCallback() {
            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams requestParams = new RequestParams();
                    requestParams.put("optype", 1057);
                    requestParams.put("taskid", "get_tongbu_verfycode");
                    // This sends the number taken from the 1125 reply; the licence and plate
                    // fields are sent as empty strings.
                    requestParams.put("phone", phoneNumber);
                    requestParams.put("jszh", "");
                    requestParams.put("hphm", "");
                    requestParams.put("hpzl", "");
                    // targetOptype names 1126, the submit operation this code will be used for.
                    requestParams.put("targetOptype", 1126);
                    return requestParams;
                }catch (Exception e){
                    return null;
                }
            }

            @Override
            public String getTag() {
                return TongBuPhoneUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject response) {
                // Every reply, successful or not, only hides the loading indicator and shows a
                // toast from getMessageOrDefault with the failure text as fallback. The page stays
                // the same.
                hideLoading();
                showToast(getMessageOrDefault("获取验证码失败"));
            }

            @Override
            public int getOpType() {
                return 1057;
            }
        });
    }

    /**
     * 提交验证码
     */
    private void submitVerifyCode(final String verfyCode) {
        showLoading();
        handleResponse(new ResponseCallback() {
            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams requestParams = new RequestParams();
                    requestParams.put("op_type", 1126);
                    // The type and plate values sent here are the ones chosen on the first page,
                    // so they match the 1125 request.
                    requestParams.put("xglx", modifyType);
                    requestParams.put("hphm", TextUtils.isEmpty(plateNumber) ? "" : plateNumber);
                    requestParams.put("hpzl", !TextUtils.isEmpty(plateType) ? plateType : "");
                    requestParams.put("yzm", verfyCode);
                    requestParams.put("taskid", "tongbu_second");
                    return requestParams;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public String getTag() {
                return TongBuPhoneUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(final JSONObject response) {
                hideLoading();
                // Success follows the same rule as 1125: a non-null reply with result 0.
                if (response != null && response.optInt("result") == 0) {
                    showToast("手机号码同步成功");
                    // Only types "1" and "3" save the new number locally and return result code
                    // 1000 to the caller. Other types just finish with no result set.
                    if (modifyType.equals("1") || modifyType.equals("3")) {
                        UserManager.getInstance().updatePhone(phoneNumber);
                        setResult(1000, new Intent());
                    }
                    finish();
                } else {
                    showToast(getMessageOrDefault("手机号码同步，请稍后重试"));
                }
            }

            @Override
            public int getOpType() {
                // Matches the op_type in this request and the targetOptype sent with the
                // verification code request.
                return 1126;
            }
        });
    }
}
