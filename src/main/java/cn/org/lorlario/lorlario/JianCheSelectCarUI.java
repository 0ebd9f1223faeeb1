/*
 * Lets the user pick one of their bound vehicles, then opens the next step for that vehicle.
 * onCreate reads come_type, keeps the whole extras bundle and sets up the header and list, then
 * loadCars asks CarCardManager for the cards. The callback stores the returned list and calls
 * showCars, which fills the list or shows a toast when the list is empty. Tapping a row calls
 * onCarSelected, which opens the inspection application screen or the appointment query screen
 * depending on comeType.
 */
package cn.org.lorlario.lorlario;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.lorlario.lorlario.adapter.BaseListAdapter;
import cn.org.lorlario.lorlario.manager.CarCardManager;
import cn.org.lorlario.lorlario.model.MyCarAndCard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class JianCheSelectCarUI extends BaseActivity {

    private ListView carListView;

    private List<MyCarAndCard> cars = new ArrayList<>();
    private int comeType = 0;//来自查询还是申请1为查询
    private Bundle extras;//传给审车页面的参数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lorlario_select_car_ui);
        // A missing come_type defaults to 0, which onCarSelected treats as the application path;
        // any non-zero value, not just 1, goes to the query screen.
        comeType = getIntent().getIntExtra("come_type", 0);
        // The bundle is kept whole, including come_type itself, so all of it is forwarded to
        // ShenCheUI.
        extras = getIntent().getExtras();
        bindHeadViews();
        headTitleView.setText("选择机动车");
        leftTopButton.setVisibility(View.VISIBLE);
        leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
        leftTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        carListView = (ListView) findViewById(R.id.all_bind_jidongche);

        loadCars();
    }

    private void loadCars() {
        CarCardManager carManager = CarCardManager.getInstance();
        carManager.loadCards(new CarCardManager.CardRequestCallback() {
            @Override
            public void onCards(JSONObject resultObject, List<MyCarAndCard> dataList) {
                // cars is replaced by whatever the callback delivers. A null list therefore skips
                // showCars, which leaves the screen blank with no toast.
                cars = dataList;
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

    public void showCars() {
        // An empty but non-null list reaches this point and gets the toast, and the adapter is
        // never set.
        if (cars == null || cars.size() <= 0) {
            Toast.makeText(this, "您还没有输入过任何车辆信息", Toast.LENGTH_SHORT).show();
            return;
        }

        carListView.setAdapter(new BaseListAdapter<MyCarAndCard>(this, cars) {
            @Override
            public View bindItemView(int position, View convertView, final MyCarAndCard item) {
                // A new row view is inflated on every call and convertView is ignored. The
                // listener is attached on each call, so it always holds this position's item.
                convertView = inflater.inflate(R.layout.dialig_item_layout, null);
                final TextView carNo = (TextView) convertView.findViewById(R.id.lorlario_dialog_item_layout_text);
                TextView carType = (TextView) convertView.findViewById(R.id.lorlario_dialog_item_layout_text1);
                TextView carStatus = (TextView) convertView.findViewById(R.id.lorlario_dialog_item_layout_text2);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCarSelected(item);
                    }
                });
                carNo.setText("号牌号码：" + item.hphm);
                // The raw hpzl code is shown through findVehicleType, while hphm is shown exactly
                // as stored.
                carType.setText("号牌种类：" + findVehicleType(item.hpzl));
                // The third text view is hidden because this list shows only the plate number and
                // plate type.
                carStatus.setVisibility(View.GONE);
                return convertView;
            }
        });
    }


    private void onCarSelected(MyCarAndCard car) {
        if (comeType == 0) {
            // On the application path, a null extras bundle only means no parameters are copied.
            {
                Intent intent = new Intent(JianCheSelectCarUI.this, ShenCheUI.class);
                if (null != extras) {
                    intent.putExtras(extras);
                }
                // car_model is put after the copied extras, so it overrides any car_model already
                // present in the bundle.
                intent.putExtra("car_model", car);
                startActivity(intent);
            }

        } else {
            // The query path sends only the selected car; the received extras are not forwarded.
            Intent intent = new Intent(JianCheSelectCarUI.this, ChaXunYuYueUI.class);
            intent.putExtra("car_model", car);
            startActivity(intent);
        }

    }

    @Override
    public void initDataHook() {

    }

}
