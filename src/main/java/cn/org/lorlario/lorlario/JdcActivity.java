/*
 * Lists the user's bound vehicles so one can be chosen for handling. It also marks step 1 in the
 * ChuFaDaoHangView and turns the top-right button into a link to JiaoKuanHistoryUI. A tapped
 * vehicle must have a plate number and an engine number. The first character of its plate then
 * picks the path: plates starting with "贵" first send operation 1010 and open WfxxActivity only on
 * result 0, while all others open WfxxActivity directly. Both paths pass the same three extras.
 */
package cn.org.lorlario.lorlario;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.lorlario.lorlario.adapter.BaseListAdapter;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.AppConfig;
import cn.org.lorlario.lorlario.manager.CarCardManager;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.manager.VersionManager;
import cn.org.lorlario.lorlario.model.MyCarAndCard;
import cn.org.lorlario.lorlario.view.ChuFaDaoHangView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 选择处罚车辆界面
 */
public class JdcActivity extends BaseActivity {

    private ListView listView;
    private ChuFaDaoHangView daohangView;
    /**
     * Replaced by whatever list the load callback delivers; a null list is never handed to
     * showCars.
     */
    private List<MyCarAndCard> cars = new ArrayList<MyCarAndCard>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jdc);
        bindHeadViews();
        leftTopButton.setVisibility(View.VISIBLE);
        headTitleView.setText("机动车违法自主处罚");
        leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
        leftTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rightTopButton.setVisibility(View.VISIBLE);
        // Removing the background and setting red text makes the right header button look like a
        // text link.
        rightTopButton.setBackgroundDrawable(null);
        rightTopButton.setText("处罚历史");
        rightTopButton.setTextColor(Color.parseColor("#ff0000"));
        rightTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JdcActivity.this, JiaoKuanHistoryUI.class);
                startActivity(intent);
            }
        });

        listView = (ListView) findViewById(R.id.all_bind_jidongche);
        daohangView = (ChuFaDaoHangView) findViewById(R.id.daohang_view_layout);
        daohangView.setStep(1);

        // Cleared here and again in onDestroy, so this screen starts and ends without a face key
        // left from an earlier face check.
        AppConfig.getInstance().clearFaceKey();

        // Runs after listView is found, because the load callback ends in showCars, which sets the
        // adapter.
        loadCars();
    }

    // 加载已绑定车辆列表
    private void loadCars() {
        CarCardManager.getInstance().loadCards(new CarCardManager.CardRequestCallback() {
            @Override
            public void onCards(JSONObject data, List<MyCarAndCard> cards) {
                // A null list is kept but nothing is shown, while an empty list makes showCars
                // toast that no vehicles exist.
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

            listView.setAdapter(new BaseListAdapter<MyCarAndCard>(JdcActivity.this, cars) {
                @Override
                public View bindItemView(int position, View layoutView, final MyCarAndCard item) {

                    // Each position inflates its own row instead of reusing layoutView, so every
                    // row's click listener holds its own item.
                    layoutView = inflater.inflate(R.layout.dialig_item_layout, null);

                    TextView zfView = layoutView.findViewById(R.id.lorlario_dialog_item_layout_text);
                    TextView wfzView = layoutView.findViewById(R.id.lorlario_dialog_item_layout_text1);
                    TextView jfView = layoutView.findViewById(R.id.lorlario_dialog_item_layout_text2);

                    layoutView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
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

    // 处理车辆点击
    private void handleCardClick(final MyCarAndCard item) {
        // These checks run before any branching, so both paths below always receive a non-empty
        // hphm and fdjh.
        if (TextUtils.isEmpty(item.hphm)) {
            Toast.makeText(JdcActivity.this, "请输入正确的号牌号码", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(item.fdjh)) {
            Toast.makeText(JdcActivity.this, "请输入发动机号后6位", Toast.LENGTH_SHORT).show();
            return;
        }

        // 判断用户是否为贵州车辆
        String getChar = item.hphm.substring(0, 1);
        if (getChar.equals("贵")) { // 贵州车辆查询
            // 先请求服务器，成功后再查看违法信息
            showLoading();
            queryVehicle(item.hphm, item.hpzl, item.fdjh);
        } else { // 其他省份车辆直接查看违法信息
            // Plates not starting with "贵" make no server call at all, and reach WfxxActivity with
            // the same keys used after a successful 1010 reply.
            Intent dt = new Intent(JdcActivity.this, WfxxActivity.class);
            Bundle bd = new Bundle();
            bd.putString("hphm", item.hphm);
            bd.putString("hpzl", item.hpzl);
            bd.putString("fdjh", item.fdjh);
            dt.putExtras(bd);
            startActivity(dt);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppConfig.getInstance().clearFaceKey();
    }

    /**
     * 处理贵州车辆处罚逻辑
     *
     * @param hphm 车牌号码
     * @param hpzl 号牌种类
     * @param fdjh 发动机号码
     */
    private void queryVehicle(final String hphm, final String hpzl, final String fdjh) {
        showLoading();
        handleResponse(new ResponseCallback() {
            @Override
            public JSONObject createRequest() {
                try {
                    // Unlike the 1010 request in Jdc2Activity, this one also sends ctype 1 and the
                    // current app version as cver.
                    RequestParams params = new RequestParams();
                    params.put("optype", 1010);
                    params.put("ctype", 1);
                    params.put("cver", VersionManager.getInstance().getCurrentVersion());
                    params.put("taskid", "jdcxx");
                    params.put("hphm", hphm);
                    params.put("hpzl", hpzl);
                    params.put("fdjh", fdjh);
                    return params;
                } catch (Exception e) {
                    Toast.makeText(JdcActivity.this, "查询错误，请稍候重试", Toast.LENGTH_SHORT).show();
                    return null;
                }
            }

            @Override
            public String getTag() {
                return JdcActivity.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject result) {
                hideLoading();
                // A non-empty message from getResultMessage is toasted for every outcome,
                // including success.
                String toastMessage = getResultMessage(result, "网络异常");
                if (!TextUtils.isEmpty(toastMessage)) {
                    showToast(toastMessage);
                }
                // Only result 0 moves on. A null result or any other value leaves the user on this
                // list after the toast.
                if (result != null && result.optInt("result") == 0) {
                    // 跳转到查询违法信息
                    Intent dt = new Intent(JdcActivity.this, WfxxActivity.class);
                    Bundle bd = new Bundle();
                    bd.putString("hphm", hphm);
                    bd.putString("hpzl", hpzl);
                    bd.putString("fdjh", fdjh);
                    dt.putExtras(bd);
                    startActivity(dt);
                }
            }

            @Override
            public int getOpType() {
                // Matches the optype written into the request body.
                return 1010;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch reaching the activity hides the soft keyboard. With no focused view the touch
        // is reported as unhandled.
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
