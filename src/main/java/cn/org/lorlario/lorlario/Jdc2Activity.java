/*
 * Lists the user's bound vehicles and, on a tap, runs a two-step server exchange before opening
 * JdcSyr1Activity. The tap goes through only when the vehicle has a plate number and an engine
 * number. queryVehicle sends operation 1010, and only a result of 0 resets retryCount and starts
 * queryVehicleWithRetry, which sends operation 1011. There, result 0 opens the next screen with
 * hphm, hpzl and fdjh, while -99 posts another 1011 attempt on handler after 5000 ms until
 * retryCount reaches maxRetries. handler and retryCount are shared by every pending attempt, and
 * onDestroy drops any attempt still queued.
 */
package cn.org.lorlario.lorlario;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.lorlario.lorlario.adapter.BaseListAdapter;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.CarCardManager;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.model.MyCarAndCard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 用户选取车辆后查询机动车信息，服务器还没有信息时每5秒钟重试，最多重试3次
 */
public class Jdc2Activity extends BaseActivity {

    private ListView listView;
    /**
     * Replaced by the list delivered to the load callback; it is null-checked before use because
     * that list may be null.
     */
    private List<MyCarAndCard> cars = new ArrayList<>();

    /**
     * Created in onCreate, so delayed retries run on the main thread's looper; onDestroy uses it
     * without a null check.
     */
    private Handler handler;
    /**
     * Counts the delayed 1011 attempts already issued. It is set back to 0 only when a 1010
     * request returns result 0, and one counter serves whichever vehicle was queried last.
     */
    private int retryCount = 0;
    private int maxRetries = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jdc2);
        bindHeadViews();
        headTitleView.setText("机动车信息");
        leftTopButton.setVisibility(View.VISIBLE);
        leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
        leftTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.all_bind_jidongche);

        // Must exist before any query can run, because retry scheduling and onDestroy both use it.
        handler = new Handler();

        loadCars();
    }

    // 加载已绑定车辆列表
    private void loadCars() {
        CarCardManager.getInstance().loadCards(new CarCardManager.CardRequestCallback() {
            @Override
            public void onCards(JSONObject data, List<MyCarAndCard> cards) {
                // A null list is stored but nothing is shown, while an empty list leads to the "no
                // vehicles" toast in showCars.
                cars = cards;
                if (cars != null) {
                    showCars();
                }
            }

            @Override
            public boolean wantsCards() {
                return true;
            }
        });
    }

    // 显示车辆给用户选取
    public void showCars() {

        if (cars != null && cars.size() > 0) {

            listView.setAdapter(new BaseListAdapter<MyCarAndCard>(Jdc2Activity.this, cars) {

                @Override
                public View bindItemView(int position, View layoutView, final MyCarAndCard item) {
                    // Each position inflates a new row and ignores the recycled layoutView, so the
                    // click listener always captures that row's own item.
                    layoutView = inflater.inflate(R.layout.dialig_item_layout, null);

                    TextView zfView = layoutView.findViewById(R.id.lorlario_dialog_item_layout_text);
                    TextView wfzView = layoutView.findViewById(R.id.lorlario_dialog_item_layout_text1);
                    TextView jfView = layoutView.findViewById(R.id.lorlario_dialog_item_layout_text2);

                    layoutView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            handleCardClick(item);
                        }
                    });

                    zfView.setText("号牌号码：" + item.hphm);
                    wfzView.setText("号牌种类：" + findVehicleType(item.hpzl));
                    jfView.setVisibility(View.GONE);

                    return layoutView;
                }
            });
        } else {
            Toast.makeText(this, "您还没有输入过任何车辆信息", Toast.LENGTH_SHORT).show();
        }
    }

    // 处理车辆点击，校验后查询机动车信息
    private void handleCardClick(MyCarAndCard item) {
        // An empty plate number or engine number stops here with a toast and no request. hpzl is
        // not checked and may be sent empty or null.
        if (TextUtils.isEmpty(item.hphm)) {
            Toast.makeText(this, "请输入正确的号牌号码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(item.fdjh)) {
            Toast.makeText(Jdc2Activity.this, "请输入发动机号后6位", Toast.LENGTH_SHORT).show();
            return;
        }

        // 请求网络
        queryVehicle(item.hphm, item.hpzl, item.fdjh);
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every callback and message posted to this handler, so a queued
        // 5-second retry cannot start a request after the screen is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 请求服务器（optype 1010），成功后再查询机动车信息
     *
     * @param hphm 车牌号码
     * @param hpzl 号牌种类
     * @param fdjh 发动机号码
     */
    private void queryVehicle(final String hphm, final String hpzl, final String fdjh) {

        // The loading indicator stays up until onResponse calls hideLoading.
        showLoading();
        handleResponse(new ResponseCallback() {
            @Override
            public JSONObject createRequest() {
                // RequestParams is returned as the JSONObject request. If building it throws, a
                // toast is shown and null is returned instead.
                try {
                    RequestParams params = new RequestParams();
                    params.put("optype", 1010);
                    params.put("taskid", "jdcxx");
                    params.put("hphm", hphm);
                    params.put("hpzl", hpzl);
                    params.put("fdjh", fdjh);

                    return params;
                } catch (Exception e) {
                    Toast.makeText(Jdc2Activity.this, "查询错误，请稍候重试", Toast.LENGTH_SHORT).show();
                    return null;
                }
            }

            @Override
            public String getTag() {
                return Jdc2Activity.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject result) {
                hideLoading();
                // Any non-empty message from getResultMessage is toasted whatever the outcome,
                // including when the result is 0.
                String toastMessage = getResultMessage(result, "网络异常");
                if (!TextUtils.isEmpty(toastMessage)) {
                    showToast(toastMessage);
                }
                if (result != null && result.optInt("result") == 0) {
                    // 重置重试次数后开始查询
                    retryCount = 0;
                    // A successful 1010 gives the following 1011 polling a fresh budget of
                    // maxRetries attempts.
                    queryVehicleWithRetry(hphm, hpzl, fdjh);
                }
            }

            @Override
            public int getOpType() {
                // Matches the optype placed in the request body.
                return 1010;
            }
        });
    }

    /**
     * 请求服务器，获得机动车信息 ，如果没有获得，每5秒钟轮询，最多轮询3次
     *
     * @param hphm 车牌号码
     * @param hpzl 号牌种类
     * @param fdjh 发动机号码
     */
    private void queryVehicleWithRetry(final String hphm, final String hpzl, final String fdjh) {
        showLoading();
        handleResponse(new ResponseCallback() {
            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams params = new RequestParams();
                    // Carries the same fields as the 1010 request; only the optype differs.
                    params.put("optype", 1011);
                    params.put("taskid", "jdcxx");
                    params.put("hphm", hphm);
                    params.put("hpzl", hpzl);
                    params.put("fdjh", fdjh);
                    return params;
                } catch (Exception e) {
                    Toast.makeText(Jdc2Activity.this, "查询错误，请稍候重试", Toast.LENGTH_SHORT).show();
                    return null;
                }
            }

            @Override
            public String getTag() {
                return Jdc2Activity.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject result) {
                hideLoading();
                String message = getResultMessage(result, "网络异常");
                if (!TextUtils.isEmpty(message)) {
                    showToast(message);
                }
                if (result != null && result.optInt("result") == 0) {
                    // 停止轮询，跳转到 JdcSyr1Activity
                    Intent intent = new Intent(Jdc2Activity.this, JdcSyr1Activity.class);
                    Bundle bd = new Bundle();
                    bd.putString("hphm", hphm);
                    bd.putString("hpzl", hpzl);
                    bd.putString("fdjh", fdjh);
                    intent.putExtras(bd);
                    startActivity(intent);
                } else if (result != null && result.optInt("result") == -99) {

                    // Trace with maxRetries 3: the first -99 sees count 0 and schedules a run.
                    // That run issues a request and raises the count to 1. Replies seen at counts
                    // 1 and 2 schedule again, and a -99 seen at count 3 shows the final toast. One
                    // 1010 success therefore leads to at most four 1011 requests.
                    if (retryCount >= maxRetries) {
                        showToast(getMessageOrDefault("没有查询到机动车信息，请稍候重试"));
                        return;
                    }

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The limit is checked again when the delayed run fires, since the
                            // shared count may change during the 5000 ms wait. At the limit the
                            // runnable removes itself and sends nothing. The count rises only
                            // after the new request has been issued.
                            if (retryCount < maxRetries) {
                                queryVehicleWithRetry(hphm, hpzl, fdjh);
                                retryCount++;
                            } else {
                                handler.removeCallbacks(this);
                            }
                        }
                    }, 5000);
                }
            }

            @Override
            public int getOpType() {
                return 1011;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Hides the soft keyboard on any touch the activity receives, and reports the touch as
        // unhandled when nothing has focus.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusView = this.getCurrentFocus();
        if (focusView == null) {
            return false;
        }
        return imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
    }

    @Override
    public void initDataHook() {

    }

}
