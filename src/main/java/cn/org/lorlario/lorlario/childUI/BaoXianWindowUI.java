/*
 * Shows a screen of insurance companies fetched from the server. onCreate binds the header and
 * views, then calls loadData, which shows a loading indicator and hands a ResponseCallback to
 * handleResponse. That callback builds the request; in onResponse it hides loading and passes the
 * JSON to showCompanies. showCompanies parses the response into companies and either lays out one
 * tappable button per company or switches to the no-data view. onResponse then reads companies to
 * choose the failure text.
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

public class BaoXianWindowUI extends BaseActivity{
    /**
     * Starts empty and is replaced by each parsed response; it can become null if parsing yields
     * null, which both onResponse and showCompanies check.
     */
    private List<BaoXianGongSiModel> companies = new ArrayList<>();
    private LinearLayout container;
    private TextView noDataView;
    private ScrollView scrollView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lorlario_baoxian_window_ui);
        bindHeadViews();
        headTitleView.setText("保险窗口");
        leftTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        container = (LinearLayout) findViewById(R.id.lorlario_baoxian_windows_container);
        noDataView = (TextView) findViewById(R.id.lorlario_baoxian_windows_nodata_view);
        // The scroll view and the no-data view are toggled as a pair in showCompanies, so both
        // must be found before loadData runs.
        scrollView= (ScrollView) findViewById(R.id.lorlario_baoxian_windows_layout);
        loadData();
    }

    @Override
    public void initDataHook() {

    }

    public void loadData(){
        showLoading();
        handleResponse(new ResponseCallback() {
            @Override
            public JSONObject createRequest() {
                try {

                    RequestParams object = new RequestParams();
                    // The optype must match the 1157 returned by getOpType below.
                    object.put("optype", 1157);
                    object.put("taskid","get_all_baoxian_chuangkou");
                    return object;
                } catch (Exception e) {
                    return null;
                }
            }
            @Override
            public String getTag() {
                // The tag is the runtime class's simple name, so a subclass would report its own
                // name.
                return BaoXianWindowUI.this.getClass().getSimpleName();
            }
            @Override
            public void onResponse(JSONObject response) {
                GZJJLog.log(GZJJLog.LOGINFO.I,"zj", "yanzhengma---->1057:"+response);
                hideLoading();
                showCompanies(response);
                // The failure text is the default only when no company could be shown from the response.
                String message = getMessageOrDefault(companies == null || companies.size() == 0 ? "获取保险公司信息失败，请重新进入该页面尝试" : "");
                if (!TextUtils.isEmpty(message)) {
                    showToast(message);
                }
            }
            @Override
            public int getOpType() {
                return 1157;
            }
        });
    }
    private void showCompanies(JSONObject response){
        companies = BaoXianGongSiModel.jsonToModel(response);
        // Both checks are needed because the parsed list can be null as well as empty.
        if (companies != null && companies.size() > 0){
            noDataView.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            List<MenuButton> menuButtons = new ArrayList<>();
            for (final BaoXianGongSiModel model : companies){
                // model is final, so each click listener opens the URL of its own company; the
                // WebView is started for a result with request code 0.
                menuButtons.add(new MenuButton(BaoXianWindowUI.this).setUrlItem(model.title,model.image, new MenuButton.OnMenuClickListener() {
                    @Override
                    public void onMenuClick(View v) {
                        WebViewActivity.startForResult(BaoXianWindowUI.this,model.turnurl,true,0);
                    }
                }));
            }
            MainView mainView = new MainView(this);
            // All buttons go into one MainView with an empty title and the value 4, and that view
            // is appended to the container.
            mainView.setMenuButtons("",menuButtons,4);
            container.addView(mainView);

        }else {
            noDataView.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        }
    }
}
