/*
 * Entry screen for looking up payment history in three ways: by a bound vehicle, by a bound
 * driving licence, or by a typed decision number. onCreate calls loadCards, which makes two
 * CarCardManager requests whose callbacks fill cars and drivers and render them into two scrolling
 * lists. Tapping a row or submitting the decision number checks the required fields, then opens
 * JiaoKuanCheckUI with mode 0, 1 or 2 and only the keys that mode needs.
 */
package cn.org.lorlario.lorlario.childUI;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.lorlario.lorlario.BaseActivity;
import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.adapter.BaseListAdapter;
import cn.org.lorlario.lorlario.manager.CarCardManager;
import cn.org.lorlario.lorlario.model.MyCarAndCard;
import cn.org.lorlario.lorlario.view.ListViewScroll;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 已交款查询界面
 */
public class JiaoKuanPreUI extends BaseActivity {

    private ListViewScroll vehicleList;

    private ListViewScroll licenseList;

    private EditText decisionNoInput;

    /**
     * This field and drivers are replaced by the objects the CarCardManager callbacks return, not
     * copied into, so the initial empty lists only matter until those callbacks run.
     */
    private List<MyCarAndCard> cars = new ArrayList<MyCarAndCard>();

    private List<MyCarAndCard> drivers = new ArrayList<MyCarAndCard>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jiaokuan_pre_ui);
        bindHeadViews();
        leftTopButton.setVisibility(View.VISIBLE);
        headTitleView.setText("已交款查询");
        leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
        leftTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        vehicleList = (ListViewScroll) findViewById(R.id.all_bind_jidongche);
        licenseList = (ListViewScroll) findViewById(R.id.all_bind_jiashizheng);
        decisionNoInput = (EditText) findViewById(R.id.all_bind_juedingshu_input);
        loadCards();
    }

    /**
     * Takes a View argument so it can act as a click handler; it validates the typed decision
     * number and then opens the history screen in mode 2.
     */
    public void chakanJDS(View v){
        if(decisionNoInput.getText()==null||TextUtils.isEmpty(decisionNoInput.getText().toString())){
            showToast("请输入正确的决定书编号");
            return;
        }
        // The length check counts the raw text, but the trimmed text is what gets passed on.
        if(decisionNoInput.getText().toString().length()!=16){
            showToast("处罚决定书号必须是16位");
            return;
        }
        JiaoKuanCheckUI.start(this,"","",2,"",decisionNoInput.getText().toString().trim());
    }

    /**
     * Starts the vehicle request and the licence request independently, so either list can be
     * shown first, and a callback that returns null leaves its list untouched.
     */
    private void loadCards() {
        CarCardManager.getInstance().loadCards(new CarCardManager.CardRequestCallback() {
            @Override
            public void onCards(JSONObject jsonObject, List<MyCarAndCard> cards) {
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
        CarCardManager.getInstance().loadApprovedCards(new CarCardManager.CardRequestCallback() {
            @Override
            public void onCards(JSONObject jsonObject, List<MyCarAndCard> cards) {
                drivers = cards;
                if (drivers != null) {
                    showDrivers();
                }
            }

            @Override
            public boolean wantsCards() {
                return true;
            }
        });
    }

    /**
     * Both plate number and engine number must be present before the query opens, yet only the
     * plate number and plate type are forwarded, in mode 0.
     */
    private void queryByCar(MyCarAndCard model) {
        if (TextUtils.isEmpty(model.hphm)) {
            Toast.makeText(this, "号牌号码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(model.fdjh)) {
            Toast.makeText(this, "发动机号后6位不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        JiaoKuanCheckUI.start(this, model.hphm, model.hpzl, 0, "", "");
    }

    private void queryByLicense(MyCarAndCard model) {
        if (TextUtils.isEmpty(model.sfzmhm)) {
            Toast.makeText(this, "驾驶证号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // In mode 1, the licence holder's ID number is sent as the licence-number key, and every
        // other key is empty.
        JiaoKuanCheckUI.start(this, "", "", 1, model.sfzmhm, "");
    }

    /**
     * When the licence list is null or empty, shows a toast and leaves the list without an
     * adapter; otherwise binds rows that each call queryByLicense when tapped.
     */
    public void showDrivers() {
        if (drivers == null || drivers.size() <= 0) {
            Toast.makeText(this, "您还没有输入过驾驶证信息", Toast.LENGTH_SHORT).show();
            return;
        }
        licenseList.setAdapter(new BaseListAdapter<MyCarAndCard>(JiaoKuanPreUI.this, drivers) {
            @Override
            public View bindItemView(int position, View converView, final MyCarAndCard model) {
                // A new row is inflated on every bind and the passed-in view is ignored, so no
                // views are recycled in this list.
                converView = inflater.inflate(R.layout.dialig_item_layout, null);
                TextView nameView = (TextView) converView.findViewById(R.id.lorlario_dialog_item_layout_text);
                TextView idNoView = (TextView) converView.findViewById(R.id.lorlario_dialog_item_layout_text1);
                TextView scoreView = (TextView) converView.findViewById(R.id.lorlario_dialog_item_layout_text2);
                converView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        queryByLicense(model);
                    }
                });
                nameView.setText("姓名：" + model.xm);
                idNoView.setText("驾驶证号：" + model.sfzmhm);
                // The row layout has a third text field that neither list uses, so it is hidden.
                scoreView.setVisibility(View.GONE);
                return converView;
            }
        });
    }

    @Override
    public void initDataHook() {

    }

    /**
     * Same flow as showDrivers for the vehicle list: shows a toast when there are no cars,
     * otherwise binds rows that call queryByCar when tapped.
     */
    public void showCars() {
        if (cars == null || cars.size() <= 0) {
            Toast.makeText(this, "您还没有输入过任何车辆信息", Toast.LENGTH_SHORT).show();
            return;
        }
        vehicleList.setAdapter(new BaseListAdapter<MyCarAndCard>(JiaoKuanPreUI.this, cars) {
            @Override
            public View bindItemView(int position, View converView, final MyCarAndCard model) {
                converView = inflater.inflate(R.layout.dialig_item_layout, null);
                TextView nameView = (TextView) converView.findViewById(R.id.lorlario_dialog_item_layout_text);
                TextView idNoView = (TextView) converView.findViewById(R.id.lorlario_dialog_item_layout_text1);
                TextView scoreView = (TextView) converView.findViewById(R.id.lorlario_dialog_item_layout_text2);
                converView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        queryByCar(model);
                    }
                });
                nameView.setText("号牌号码：" + model.hphm);
                // The plate type code is converted to its display text by findVehicleType before
                // it is shown.
                idNoView.setText("号牌种类：" + findVehicleType(model.hpzl));
                scoreView.setVisibility(View.GONE);
                return converView;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
