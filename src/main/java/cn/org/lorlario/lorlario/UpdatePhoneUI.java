/*
 * Runs a two-page flow for changing the user's phone number on a pager that the user cannot swipe.
 * On page one, the user first asks for a code sent for the current account, then submits it for
 * checking. Only a successful check moves the pager to page two. There the user asks for a code
 * for the new number, then submits the number and code to make the change. Fields are shared
 * across the steps: the 1113 response fills phoneNumber and serverVerifyCode, which the later
 * requests read. That makes the page-one code request a prerequisite for both submissions.
 */
package cn.org.lorlario.lorlario;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.org.lorlario.lorlario.adapter.PagerListAdapter;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.manager.UserManager;
import cn.org.lorlario.lorlario.utils.GZJJLog;
import cn.org.lorlario.lorlario.view.ControlScrollViewPager;
import cn.org.lorlario.lorlario.view.SuperViewLY;
import cn.org.lorlario.lorlario.view.UpdatePhoneView_1;
import cn.org.lorlario.lorlario.view.UpdatePhoneView_2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UpdatePhoneUI extends BaseActivity {

    private UpdatePhoneView_1 firstStepView;
    private UpdatePhoneView_2 secondStepView;

    private ControlScrollViewPager viewPager;

    private List<View> pageViews = new ArrayList<>();

    /**
     * Phone number returned by the page-one code request. submitVerifyCode sends it with the
     * entered code.
     */
    private String phoneNumber;

    private String verifyCode;
    /**
     * Value from the "fwqjym" field of the page-one response. submitPhoneChange echoes it back
     * with the new number.
     */
    private String serverVerifyCode;

    private String newPhone;
    /**
     * newPhone and smsCode are copied from page two's callback just before each request that reads
     * them.
     */
    private String smsCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lorlario_update_phone_ui);
        bindHeadViews();
        headTitleView.setText("修改联系方式(1/2)");
        leftTopButton.setVisibility(View.VISIBLE);
        leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
        leftTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        viewPager = (ControlScrollViewPager) findViewById(R.id.lorlario_update_phone_ui_container);
        initViews();
    }

    @Override
    public void initDataHook() {

    }

    /**
     * Builds the two step views, wires their callbacks to the request methods and installs them in
     * the pager in order, so index 0 is step one and index 1 is step two.
     */
    private void initViews() {
        firstStepView = new UpdatePhoneView_1(this);
        secondStepView = new UpdatePhoneView_2(this);

        pageViews.add(firstStepView);
        pageViews.add(secondStepView);


        firstStepView.setListener(new SuperViewLY.SelectionCallback() {
            @Override
            public void onSelected(String... ids) {
                // Step one signals with the argument count. A single argument asks for a code. Two
                // or more arguments mean ids[1] holds the code the user typed.
                if (ids.length == 1) {
                    requestVerifyCode(1113);
                } else {
                    verifyCode = ids[1];
                    submitVerifyCode();
                }
            }
        });

        secondStepView.setListener(new SuperViewLY.SelectionCallback() {
            @Override
            public void onSelected(String... ids) {
                // Step two signals with a "1" in ids[0] to request a code for the number in
                // ids[1]. Any other marker submits the change and needs ids[2] as the entered
                // code; a shorter array would throw here.
                if (ids[0].equals("1")) {
                    newPhone = ids[1];
                    requestVerifyCode(1114);
                } else {
                    newPhone = ids[1];
                    smsCode = ids[2];
                    submitPhoneChange();
                }
            }
        });

        // Swiping is turned off, so the only way to page two is setCurrentItem(1) after
        // submitVerifyCode succeeds.
        viewPager.setScrollable(false);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position is zero-based. Example: moving to index 1 sets the title to
                // "修改联系方式2/2".
                headTitleView.setText("修改联系方式"+(position+1) +"/2");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The Object-typed overrides cast to View and forward to the View-typed overloads.
        // createPage returns the page view unchanged and destroyPage does nothing, so both views
        // are kept for the life of the pager.
        viewPager.setAdapter(new PagerListAdapter(this, pageViews) {

            public void destroyPage(View container, int position, View fragment) {

            }

            @Override
            public void destroyPage(View container, int position, Object content) {
                destroyPage(container, position, (View) content);
            }

            public View createPage(View container, int position, View content) {
                return content;
            }

            @Override
            public View createPage(View container, int position, Object content) {
                return createPage(container, position, (View) content);
            }
        });
    }

    /**
     * Asks the server to send a code. The type chooses the body: 1113 sends the current user's
     * number with that optype. 1114 sends optype 1057 with the new phone, empty licence and plate
     * fields, and 1114 as targetOptype. getOpType still reports the original type in both cases.
     */
    private void requestVerifyCode(final int type) {
        showLoading();
        handleResponse(new ResponseCallback() {
            @Override
            public int getOpType() {
                return type;
            }

            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams requestJson = new RequestParams();
                    requestJson.put("taskid", "get_zizhu_chufa_code");
                    if (type == 1114) {
                        requestJson.put("optype", 1057);
                        requestJson.put("phone", newPhone);//手机号码
                        requestJson.put("jszh", "");//驾驶证号
                        requestJson.put("hphm", "");//号牌号码
                        requestJson.put("hpzl", "");//号牌种类
                        requestJson.put("targetOptype", type);
                    } else {
                        requestJson.put("optype", type);
                        requestJson.put("yhbh", UserManager.getInstance().getUser().yhbh);
                    }
                    return requestJson;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public String getTag() {
                return UpdatePhoneUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                hideLoading();
                showToast(getMessageOrDefault("获取验证码失败"));
                if (jsonObject != null) {
                    if (jsonObject.optInt("result") == 0) {
                        // Only the 1113 response fills the shared fields. A 1114 response changes
                        // no state; it just hides the loader and shows the toast.
                        if (type == 1113) {
                            phoneNumber = jsonObject.optString("phone");
                            serverVerifyCode = jsonObject.optString("fwqjym");
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends the new number, the code the user entered for it and the saved server value. On a zero
     * result it updates the cached user's phone in UserManager and closes the activity.
     */
    private void submitPhoneChange() {
        showLoading();
        handleResponse(new ResponseCallback() {
            @Override
            public int getOpType() {
                return 1114;
            }

            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams jsonObject = new RequestParams();
                    jsonObject.put("optype", 1114);
                    jsonObject.put("yhbh", UserManager.getInstance().getUser().yhbh);
                    jsonObject.put("fwqjym", serverVerifyCode);
                    jsonObject.put("yzm", smsCode);
                    jsonObject.put("sjhm", newPhone);
                    jsonObject.put("taskid", "update_phone");
                    return jsonObject;
                } catch (Exception e) {

                }
                // Reached only if building the body throws, for example when UserManager has no
                // current user.
                return null;
            }

            @Override
            public String getTag() {
                return UpdatePhoneUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "yanzhengma---->5002:"
                        + jsonObject);
                hideLoading();
                showToast(getMessageOrDefault("验证码验证失败"));
                if (jsonObject != null) {
                    if (jsonObject.optInt("result") == 0) {
                        UserManager.getInstance().updatePhone(newPhone);

                        finish();
                    }
                }
            }
        });
    }

    /**
     * Checks the page-one code against phoneNumber, with 1113 as targetOptype. If phoneNumber is
     * still null because the 1113 request has not succeeded, it is sent as null.
     */
    private void submitVerifyCode() {
        showLoading();
        handleResponse(new ResponseCallback() {
            @Override
            public int getOpType() {
                return 1098;
            }

            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams jsonObject = new RequestParams();
                    jsonObject.put("optype", 1098);
                    jsonObject.put("taskid", "get_forget_code");
                    jsonObject.put("phone", phoneNumber);
                    jsonObject.put("yzm", verifyCode);
                    jsonObject.put("targetOptype", 1113);
                    return jsonObject;
                } catch (Exception e) {

                }
                return null;
            }

            @Override
            public String getTag() {
                return UpdatePhoneUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "yanzhengma---->5002:"
                        + jsonObject);
                hideLoading();
                showToast(getMessageOrDefault("验证码验证失败"));
                if (jsonObject != null) {
                    if (jsonObject.optInt("result") == 0) {
                        // Success is the only path to page two, which in turn fires onPageSelected
                        // and updates the title.
                        viewPager.setCurrentItem(1);

                    }
                }
            }
        });
    }

    public interface ResultListener {
        void onResult(String phone, String yzm, String sfzhm, String smdlzh);

    }
}
