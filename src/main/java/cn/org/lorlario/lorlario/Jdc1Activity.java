/*
 * Lists the user's bound vehicles from CarCardManager and, when a row is tapped, opens
 * ZzcfListActivity with that vehicle's hphm, hpzl and fdjh. The vehicle must have a non-empty
 * plate number and engine number first. Loading is asynchronous: loadCars requests the cards, its
 * callback stores them in cars, and only then does showCars build the list adapter.
 */
package cn.org.lorlario.lorlario;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.lorlario.lorlario.adapter.BaseListAdapter;
import cn.org.lorlario.lorlario.manager.CarCardManager;
import cn.org.lorlario.lorlario.model.MyCarAndCard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Jdc1Activity extends BaseActivity {

    private ListView listView;
    /**
     * Starts as an empty list; the load callback replaces the reference with the list it receives
     * instead of copying into it.
     */
    private List<MyCarAndCard> cars = new ArrayList<MyCarAndCard>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jdc1);
        bindHeadViews();
        leftTopButton.setVisibility(View.VISIBLE);
        headTitleView.setText("自主处罚决定书信息");
        leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
        leftTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.all_bind_jidongche);
        // Runs after listView is found, because the callback's showCars sets an adapter on
        // listView.
        loadCars();

    }

    // 加载已绑定车辆列表
    private void loadCars() {
        CarCardManager.getInstance().loadCards(new CarCardManager.CardRequestCallback() {
            @Override
            public void onCards(JSONObject data, List<MyCarAndCard> cards) {
                // A null list is stored but not shown, so neither rows nor a toast appear. An
                // empty list does reach showCars and produces the "no vehicles" toast.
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

            listView.setAdapter(new BaseListAdapter<MyCarAndCard>(Jdc1Activity.this, cars) {
                @Override
                public View bindItemView(int position, View layoutView, final MyCarAndCard item) {

                    // A fresh row is inflated for every position and the passed-in layoutView is
                    // ignored, so each row gets its own click listener bound to its own item.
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
                    // The third text view is hidden, so each row shows only the plate number and
                    // plate type.
                    jfView.setVisibility(View.GONE);

                    return layoutView;
                }
            });
        } else {
            Toast.makeText(this, "您还没有输入过任何车辆信息", Toast.LENGTH_SHORT).show();
        }
    }

    // 处理车辆点击，校验后打开处罚决定书列表
    private void handleCardClick(MyCarAndCard item) {
        // Both checks must pass before navigating, so the next screen never receives an empty hphm
        // or fdjh. hpzl is passed along unchecked.
        if (TextUtils.isEmpty(item.hphm)) {
            Toast.makeText(Jdc1Activity.this, "请输入正确的号牌号码", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(item.fdjh)) {
            Toast.makeText(Jdc1Activity.this, "请输入发动机号后6位", Toast.LENGTH_SHORT).show();
            return;
        }

        // The extras are keyed by the plain strings hphm, hpzl and fdjh, and whatever reads them
        // must use the same keys.
        Intent dt = new Intent(Jdc1Activity.this, ZzcfListActivity.class);
        Bundle bd = new Bundle();
        bd.putString("hphm", item.hphm);
        bd.putString("hpzl", item.hpzl);
        bd.putString("fdjh", item.fdjh);
        dt.putExtras(bd);
        startActivity(dt);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity hides the soft keyboard. With no focused view there
        // is nothing to hide, and the touch is reported as unhandled.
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
