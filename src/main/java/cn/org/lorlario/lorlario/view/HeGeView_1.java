/*
 * Lists the user's bound vehicles and reports the tapped one's plate number and plate type through
 * a YuYueChuFaView_1.OnSubmitListener. initViews starts an asynchronous load through
 * CarCardManager. When the callback delivers the list, it is stored in cars and a fresh adapter is
 * built from it.
 */
package cn.org.lorlario.lorlario.view;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.adapter.BaseListAdapter;
import cn.org.lorlario.lorlario.manager.CarCardManager;
import cn.org.lorlario.lorlario.model.MyCarAndCard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HeGeView_1 extends SuperViewLY {

    private ListView listView;
    /**
     * Starts empty and is replaced by the list handed to onCards, so the adapter always reads the
     * most recently delivered list.
     */
    private List<MyCarAndCard> cars = new ArrayList<MyCarAndCard>();
    private YuYueChuFaView_1.OnSubmitListener listener;

    public HeGeView_1(Context context, YuYueChuFaView_1.OnSubmitListener onSubmitListener) {
        super(context, R.layout.lorlario_shenling_hege_view_1);
        listener = onSubmitListener;
    }

    @Override
    public void initViews() {
        listView = (ListView) inflatedView.findViewById(R.id.all_bind_jidongche);
        // Loading starts as soon as the list view is looked up, so the callback can already use
        // listView.
        getData();
    }

    private void getData() {
        CarCardManager.getInstance().loadCards(new CarCardManager.CardRequestCallback() {
            @Override
            public boolean wantsCards() {
                return true;
            }

            @Override
            public void onCards(JSONObject xxhb, List<MyCarAndCard> list) {
                // A null result still overwrites cars but leaves the list view without an adapter.
                cars = list;
                if (cars != null) {
                    setupAdapter();
                }
            }
        });
    }

    /**
     * Builds a new adapter each call, so calling it again redraws the list from the current cars.
     */
    public void setupAdapter() {
        listView.setAdapter(new BaseListAdapter<MyCarAndCard>(getContext(), cars) {
            @Override
            public View bindItemView(final int position, View convertView, final MyCarAndCard car) {
                // A fresh row is inflated for every position and convertView is never reused.
                View view = inflater.inflate(R.layout.dialig_item_layout, null);
                TextView text1 = (TextView) view.findViewById(R.id.lorlario_dialog_item_layout_text);
                TextView text2 = (TextView) view.findViewById(R.id.lorlario_dialog_item_layout_text1);
                TextView text3 = (TextView) view.findViewById(R.id.lorlario_dialog_item_layout_text2);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCardSelected(car);
                    }
                });

                text1.setText("号牌号码：" + car.hphm);
                text2.setText("号牌种类：" + findPlateType(car.hpzl));
                // Rows show only plate number and plate type, so the third line is hidden.
                text3.setVisibility(View.GONE);
                return view;
            }
        });
    }

    /**
     * Does nothing when no listener was supplied. Otherwise it passes the hphm value first and the
     * hpzl value second.
     */
    private void onCardSelected(final MyCarAndCard car) {
        if (null != listener) {
            listener.onSubmit(car.hphm, car.hpzl);
        }
    }

}
