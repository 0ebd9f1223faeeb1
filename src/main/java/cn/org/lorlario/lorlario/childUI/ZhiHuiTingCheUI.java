/*
 * ZhiHuiTingCheUI is a screen that loads a list of smart-parking entries with request 1159 and
 * shows them as MenuButtons inside one MainView. When the list is null or empty, the no-data label
 * takes the scroll view's place instead. Tapping an entry sends request 1156 for an access token
 * and opens the entry's turnurl in WebViewActivity with the token and the entry id appended. Both
 * exchanges are ResponseCallback subclasses passed to handleResponse. Each shows loading before it
 * is sent and hides it first thing in onResponse.
 */
package cn.org.lorlario.lorlario.childUI;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.org.lorlario.lorlario.BaseActivity;
import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.WebViewActivity;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.model.BaoXianGongSiModel;
import cn.org.lorlario.lorlario.utils.GZJJLog;
import cn.org.lorlario.lorlario.view.MainView;
import cn.org.lorlario.lorlario.view.MenuButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ZhiHuiTingCheUI extends BaseActivity {

    private LinearLayout containerLayout;
    private TextView noDataView;
    private ScrollView scrollView;

    /**
     * Starts empty and is replaced by each call to showParkingList; onResponse checks it
     * afterwards to decide whether to fall back to the failure text.
     */
    private List<BaoXianGongSiModel> models = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lorlario_baoxian_window_ui);
        bindHeadViews();
        headTitleView.setText("智能泊车");
        leftTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        containerLayout = findViewById(R.id.lorlario_baoxian_windows_container);
        noDataView = findViewById(R.id.lorlario_baoxian_windows_nodata_view);
        scrollView = findViewById(R.id.lorlario_baoxian_windows_layout);

        noDataView.setText("当前暂无智能泊车信息");

        loadParkingData();
    }

    /**
     * Sends request 1159. The handler is matched by getOpType, so that value must stay equal
     * to the optype sent.
     */
    public void loadParkingData() {
        showLoading();
        handleResponse(new ResponseCallback() {
            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams p = new RequestParams();
                    p.put("optype", 1159);
                    // This request uses the keys optype and taskid, while the 1156 request uses
                    // op_type and task_id; keep each spelling as written.
                    p.put("taskid", "get_all_tingche_chuangkou");
                    return p;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public int getOpType() {
                return 1159;
            }

            @Override
            public String getTag() {
                return ZhiHuiTingCheUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject json) {
                GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "yanzhengma---->1159:" + json);
                hideLoading();
                showParkingList(json);
                // The failure text is the fallback only when no models were parsed; otherwise the
                // fallback is "". getMessageOrDefault still prefers smsMsg or msg from the stored
                // response. Example: models loaded and a reply without either key gives "", so no
                // toast is shown.
                String message = getMessageOrDefault(models == null || models.isEmpty() ? "获取智能泊车信息失败，请重新进入该页面尝试" : "");
                if (!TextUtils.isEmpty(message)) {
                    showToast(message);
                }
            }
        });
    }

    private void showParkingList(JSONObject json){
        // jsonToModel may return null. Both null and an empty list show the no-data label and
        // return before any view is built.
        models = BaoXianGongSiModel.jsonToModel(json);

        if (models != null && models.size() > 0){
            noDataView.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        }else {
            noDataView.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            return;
        }
        List<MenuButton> list = new ArrayList<>();
        // model is final, so each click listener captures its own entry.
        for (final BaoXianGongSiModel model: models){
            MenuButton mb = new MenuButton(this).setUrlItem(model.title,model.image,
                    new MenuButton.OnMenuClickListener() {
                        @Override
                        public void onMenuClick(View v) {
                            openThirdPartyPage(model);
                        }
                    });
            list.add(mb);
        }

        // A new MainView is added each time the load succeeds, without removing earlier children
        // of containerLayout.
        MainView mainView = new MainView(this);
        mainView.setMenuButtons("",list,4);
        containerLayout.addView(mainView);
    }

    private void openThirdPartyPage(final BaoXianGongSiModel model){
        showLoading();
        handleResponse(new ResponseCallback() {
            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams p = new RequestParams();
                    p.put("task_id", "get_third_h5_token");
                    // The token is requested for this entry's appID, together with the app's own
                    // package name.
                    p.put("appid", model.appID);
                    p.put("package", "cn.org.lorlario.lorlario");
                    p.put("op_type", 1156);
                    return p;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public int getOpType() {
                return 1156;
            }

            @Override
            public String getTag() {
                return ZhiHuiTingCheUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject json) {
                hideLoading();
                // result 0 with a non-empty access_token opens the page, and result 0 without a
                // token toasts msg. Any other result toasts msg, and a null reply toasts a fixed
                // retry text.
                if (json != null && json.optInt("result") == 0){
                    String token = json.optString("access_token");
                    if (TextUtils.isEmpty(token)){
                        showToast(json.optString("msg"));
                        return;
                    }
                    // "?" is appended directly, so turnurl is expected to have no query of its
                    // own. Example: turnurl U, token T and id 7 give U?access_token=T&id=7.
                    WebViewActivity.startForResult(ZhiHuiTingCheUI.this, model.turnurl + "?access_token="+token+"&id="+model.id,true,0);
                }else {
                    showToast(json == null ? "获取token失败，请重新尝试" : json.optString("msg"));
                }

            }
        });
    }

    @Override
    public void initDataHook() {

    }
}
