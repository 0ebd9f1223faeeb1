/*
 * The first step of a sync flow, choosing which of four options to use and, for options 3 and 4,
 * which bound vehicle. Selecting option 3 or 4 builds a dialog, asks CarCardManager for the user's
 * vehicles, fills a list with the ones kept by the filter, and stores the tapped vehicle's plate
 * number and type in fields. The confirm button, wired only once setListener is called, passes the
 * option code and those stored fields to the caller. The plate fields are only written by a tap in
 * the dialog, so they stay null until a vehicle is picked and keep an earlier pick when the option
 * changes.
 */
package cn.org.lorlario.lorlario.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.adapter.BaseListAdapter;
import cn.org.lorlario.lorlario.manager.CarCardManager;
import cn.org.lorlario.lorlario.model.MyCarAndCard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TongBuPhoneView_1 extends SuperViewLY {

    private RadioGroup typeGroup;
    TextView selectCarInfo;
    private Button sureButton;
    String plateType;
    String plateNumber;


    public TongBuPhoneView_1(Context context) {
        super(context, R.layout.tongbu_view_1);
    }

    @Override
    public void initViews() {
        typeGroup = findViewById(R.id.tongbu_leixing);
        selectCarInfo = findViewById(R.id.show_select_car_info);
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only options 3 and 4 need a vehicle; every change to either one builds a new
                // dialog and loads the vehicles again.
                if (checkedId == R.id.tongbu_leixing_3 || checkedId == R.id.tongbu_leixing_4) {
                    final View view = inflater.inflate(R.layout.select_all_bind_car, null);
                    final ListView listView = view.findViewById(R.id.all_bind_select_car);
                    final TextView emptyView = view.findViewById(R.id.all_bind_select_car_empty);
                    Button button = view.findViewById(R.id.chayan_dialog_check_all);
                    // The dialog is created before the load so the row click handlers and the
                    // close button can dismiss it.
                    final PrivacyDialog dialog = new PrivacyDialog(getContext(), view);
                    CarCardManager.getInstance().loadCards(new CarCardManager.CardRequestCallback() {
                        @Override
                        public void onCards(JSONObject jo, List<MyCarAndCard> cardAndCars) {
                            // A null or empty result shows the empty view instead of the list.
                            if (cardAndCars != null && cardAndCars.size() > 0) {
                                // Keep personal vehicles and those that passed review
                                List<MyCarAndCard> list = new ArrayList<>();
                                for (MyCarAndCard card : cardAndCars) {
                                    if (card.ssr.contains("个人")) {
                                        list.add(card);
                                    } else {
                                        if (card.shzt.equals("审核通过")) {
                                            list.add(card);
                                        }
                                    }
                                }
                                listView.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                                BaseListAdapter<MyCarAndCard> adapter = new BaseListAdapter<MyCarAndCard>(getContext(), list) {
                                    @Override
                                    public View bindItemView( int i, View view, final MyCarAndCard card) {
                                        // A fresh row is inflated on every call, so the passed-in
                                        // view is not reused.
                                        view = inflater.inflate(R.layout.dialig_item_layout,null);
                                        TextView hphmTextView = view.findViewById(R.id.lorlario_dialog_item_layout_text);
                                        TextView hpzlTextView = view.findViewById(R.id.lorlario_dialog_item_layout_text1);
                                        TextView hpzlTextView1 = view.findViewById(R.id.lorlario_dialog_item_layout_text2);
                                        view.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                                // Picking a row records its plate and closes the
                                                // dialog; the summary then shows, for hpzl "02",
                                                // "…号牌种类为：02-小型汽车".
                                                plateNumber = card.hphm;
                                                plateType = card.hpzl;
                                                selectCarInfo.setVisibility(View.VISIBLE);
                                                selectCarInfo.setText("当前已选择车辆信息：\n"+plateNumber+"，号牌种类为："+ findPlateType(plateType));
                                            }
                                        });
                                        hphmTextView.setText("号牌号码：" + card.hphm);
                                        hpzlTextView.setText("号牌种类：" + findPlateType(card.hpzl));
                                        // Only the plate number and plate type rows are used here.
                                        hpzlTextView1.setVisibility(View.GONE);
                                        return view;
                                    }
                                };
                                listView.setAdapter(adapter);
                            } else {
                                listView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public boolean wantsCards() {
                            return true;
                        }
                    });
                    // Closes the dialog without changing the current selection.
                    button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }else {
                    // Options 1 and 2 only hide the summary; plateNumber and plateType keep their
                    // values.
                    selectCarInfo.setVisibility(View.GONE);
                }
            }
        });

        sureButton = findViewById(R.id.tongbu_sure_button);

    }

    /**
     * Must be called after construction, since sureButton is found in initViews; calling it again
     * replaces the earlier listener.
     */
    public void setListener(final SelectionCallback callback) {
        sureButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = "";
                // Maps the checked radio button to "1" to "3"; any other id, including no
                // selection at all, falls through to "4".
                if (typeGroup.getCheckedRadioButtonId() == R.id.tongbu_leixing_1) {
                    msg = "1";
                } else if (typeGroup.getCheckedRadioButtonId() == R.id.tongbu_leixing_2) {
                    msg = "2";
                } else if (typeGroup.getCheckedRadioButtonId() == R.id.tongbu_leixing_3) {
                    msg = "3";
                } else {
                    msg = "4";
                }
                // Always passes three values; the plate values are null if no vehicle was ever
                // picked.
                callback.onSelected(msg,plateNumber,plateType);
            }
        });
    }

}
