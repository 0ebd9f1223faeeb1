/*
 * Lists the current user's bound vehicles from CarCardManager in a pull-to-refresh list and
 * handles add, detail, insurance, inspection and unbind actions. The list loads in onCreate, again
 * on a pull-down after the manager's cards are cleared, and whenever onComplete is called. While
 * the activity is alive, the static instance field exposes it to other screens as a
 * JDCAddUI.OnCompleteListener. Each row's plate background depends on hpzl, and its phone number
 * is shown raw or masked depending on length. Unbinding sends op type 1117 and, on success, clears
 * the manager's cards and reloads them.
 */
package cn.org.lorlario.lorlario;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.org.lorlario.lorlario.adapter.BaseListAdapter;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.childUI.CheckCarBaoDanInfoUI;
import cn.org.lorlario.lorlario.childUI.HeGeBiaoZhiCheckUI;
import cn.org.lorlario.lorlario.manager.CarCardManager;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.manager.UserManager;
import cn.org.lorlario.lorlario.model.MyCarAndCard;
import cn.org.lorlario.lorlario.refreshView.PullToRefreshBase;
import cn.org.lorlario.lorlario.refreshView.PullToRefreshListView;
import cn.org.lorlario.lorlario.utils.CommonUtils;
import cn.org.lorlario.lorlario.view.EmptyView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的机动车
 */
public class MyCarUI extends BaseActivity implements JDCAddUI.OnCompleteListener{

    private PullToRefreshListView carListView;
    private BaseListAdapter<MyCarAndCard> carAdapter;
    /**
     * Replaced wholesale by each non-null list from the manager and passed to the adapter, so list
     * clicks and the add limit read the same rows that are shown.
     */
    private List<MyCarAndCard> cars = new ArrayList<MyCarAndCard>();
    /**
     * Set in onCreate and nulled in onDestroy, so a holder of this reference reaches this activity
     * only while it exists.
     */
    public static JDCAddUI.OnCompleteListener instance=null;
    @Override
    protected void onDestroy() {
        instance=null;
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lorlario_mycar_ui);
        instance=this;
        bindHeadViews();
        headTitleView.setText("我的机动车");

        leftTopButton.setVisibility(View.VISIBLE);
        leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
        leftTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        rightTopButton.setVisibility(View.VISIBLE);
        rightTopButton.setBackgroundDrawable(null);
        rightTopButton.setText("添加");
        rightTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Counts bound vehicles that are not the user's own and whose shzt is one of the
                // two listed states; vehicles in other states do not count.
                int lxzhang_count=0;
                /**
                 * 限制一个账号最多只能绑定三辆车,但是本人除外
                 */
                if (cars!=null&&cars.size()>0) {
                    for (MyCarAndCard temp : cars) {
                        if(temp.isBenren==false&&(temp.shzt.equals("未审核") || temp.shzt.equals("审核通过")) ){
                            lxzhang_count++;
                        }
                    }
                }
                // A count above 2 blocks adding: with three such vehicles, 3 > 2 shows the limit
                // toast instead of the bind dialog.
                if(lxzhang_count>2){
                        showToast("一个账号最多只能绑定除本人之外的三个车辆");
                }else
                JDCAddUI.showBindDialog(inflater,MyCarUI.this);
            }
        });

        carListView = (PullToRefreshListView) findViewById(R.id.lorlario_car_ui_listview);
        carListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The empty check keeps a click from indexing an empty list.
                if (cars!=null&&cars.size()>0) {
                    Intent intent = new Intent(MyCarUI.this, JdcSyr1Activity.class);
                    Bundle bundle = new Bundle();
                    // The item at click position 1 maps to cars index 0, so every lookup subtracts
                    // one from the position.
                    bundle.putString("hphm", cars.get(i-1).hphm);
                    bundle.putString("hpzl", cars.get(i-1).hpzl);
                    bundle.putString("fdjh", cars.get(i-1).fdjh);
                    intent.putExtras(bundle);
                    startActivity(intent);

                }
            }
        });

        carListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                showLoading();
                // The manager's cards are cleared before loading, in the same order unbindCar
                // uses, so the reload replaces the old cards.
                CarCardManager.getInstance().clearCards();
                CarCardManager.getInstance().loadCards(new CarCardManager.CardRequestCallback() {

                    @Override
                    public boolean wantsCards() {
                        return true;
                    }

                    @Override
                    public void onCards(JSONObject result, List<MyCarAndCard> code) {
                        hideLoading();
                        // A toast appears on every response, with the server msg or "更新失败" as
                        // fallback; the rows change only when a non-null list arrives, so a failed
                        // load keeps the old rows.
                        showToast(result != null && !TextUtils.isEmpty(result.optString("msg")) ? result.optString("msg") : "更新失败");
                        carListView.onRefreshComplete();
                        if(code != null){
                            cars = code;
                            refreshAdapter();
                        }
                    }

                    @Override
                    public boolean returnsAll() {
                        return true;
                    }
                });
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {

            }
        });
        // Only pull-down refresh is enabled, so the empty pull-up handler is not reached through a
        // pull gesture.
        carListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        EmptyView emptyView=new EmptyView(this);
        emptyView.setIconAndText(R.drawable.ic_launcher,"当前没有绑定机动车信息");
        // The empty view shows the "no vehicles" message whenever the adapter has no items.
        carListView.setEmptyView(emptyView);
        loadCars();
    }

    /**
     * 请求服务器加载资料
     */
    private void loadCars(){
        CarCardManager.CardRequestCallback loadCarCallback = new CarCardManager.CardRequestCallback(){

            @Override
            public boolean wantsCards() {
                return true;
            }

            @Override
            public void onCards(JSONObject response, List<MyCarAndCard> code) {
                if(code != null){
                    cars = code;
                    refreshAdapter();
                }
            }

            @Override
            public boolean returnsAll() {
                return true;
            }
        };
        CarCardManager.getInstance().loadCards(loadCarCallback);
    }

    /**
     * 机动车列表更新adapter
     */
    private void refreshAdapter(){
        // The adapter is built and attached once, on the first load; later loads only swap its
        // items and notify it.
        if(carAdapter == null){
            carAdapter = new BaseListAdapter<MyCarAndCard>(this,cars) {
                @Override
                public View bindItemView(int position, View itemView, final MyCarAndCard car) {
                    CarViewHolder holder;
                    // A recycled row carries its CarViewHolder as a tag, so its child views are
                    // looked up only when a row is first inflated.
                    if (itemView != null && itemView.getTag() != null) {
                        holder = (CarViewHolder) itemView.getTag();
                    } else {
                        holder = new CarViewHolder();
                        itemView = inflater.inflate(R.layout.car_adapter_item_view, null);
                        holder.plateView = (TextView) itemView.findViewById(R.id.car_item_hphm);
                        holder.ownerView = (TextView) itemView.findViewById(R.id.car_item_suoyouren);
                        holder.phoneView = (TextView) itemView.findViewById(R.id.car_item_suoyouren_sjhm);
                        holder.validityView = (TextView) itemView.findViewById(R.id.car_item_youxiaoqizhi);
                        holder.statusView = (TextView) itemView.findViewById(R.id.car_item_zhuangtia);
                        holder.engineView = (TextView) itemView.findViewById(R.id.car_item_fadongjihao);
                        holder.auditStatusView = (TextView) itemView.findViewById(R.id.car_item_jidongche_zhuangtai);
                        holder.unbindButton = (Button) itemView.findViewById(R.id.unbind_this_car);
                        holder.logoView = (ImageView) itemView.findViewById(R.id.my_car_item_geren_logo);
                        holder.insuranceView = (TextView) itemView .findViewById(R.id.car_item_chaxun_baoxian);
                        holder.inspectionView= (TextView) itemView .findViewById(R.id.car_item_chaxun_hegebiaozhi);
                        itemView.setTag(holder);
                    }
                    // Each listed hpzl code selects one plate background, and any code not listed
                    // falls back to gray. For example, "02" gives blue, "13" yellow, "51" green
                    // and "03" black.
                    if(car.hpzl.equals("02")||car.hpzl.equals("08")){
                        holder.plateView.setBackgroundResource(R.drawable.blue);
                    }
                    else if (car.hpzl.equals("01") || car.hpzl.equals("07") || car.hpzl.equals("14")
                            || car.hpzl.equals("15") || car.hpzl.equals("17")
                            || car.hpzl.equals("13") || car.hpzl.equals("16")) {
                        holder.plateView.setBackgroundResource(R.drawable.wf_yellow);
                    } else if (car.hpzl.equals("52")||car.hpzl.equals("51")) {
                        holder.plateView.setBackgroundResource(R.drawable.wf_green);
                    } else if (car.hpzl.equals("06") || car.hpzl.equals("05") || car.hpzl.equals("11")
                            || car.hpzl.equals("12") || car.hpzl.equals("04")
                            || car.hpzl.equals("10") || car.hpzl.equals("09") || car.hpzl.equals("03")) {
                        holder.plateView.setBackgroundResource(R.drawable.wf_black);
                    } else {
                        holder.plateView.setBackgroundResource(R.drawable.wf_gray);
                    }
                    // Listeners are set again on every bind because a recycled row must act on the
                    // car it now shows, not the one it was created for.
                    holder.insuranceView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CheckCarBaoDanInfoUI.start(MyCarUI.this, car.hphm, car.hpzl);
                        }
                    });
                    holder.inspectionView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HeGeBiaoZhiCheckUI.launch(MyCarUI.this, car);
                        }
                    });
                    holder.unbindButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MyCarUI.this);
                            builder.setTitle("提示");
                            builder.setMessage("您确定解绑该车辆吗?");
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    unbindCar(car);
                                }
                            });
                            builder.create().show();
                        }
                    });

                    holder.plateView.setText(car.hphm);
                    holder.engineView.setText("发动机号：" + car.fdjh);
                    holder.ownerView.setText("机动车所有人：" + car.syr);
                    // An empty sjhm hides the phone line. A number shorter than 11 characters is
                    // shown as is, and one of 11 or more is passed through CommonUtils.maskString
                    // with 3 and 4, so only numbers of full length are masked.
                    if (TextUtils.isEmpty(car.sjhm)) {
                        holder.phoneView.setVisibility(View.GONE);
                    } else if(car.sjhm.length()<11){
                        holder.phoneView.setVisibility(View.VISIBLE);
                        holder.phoneView.setText("联系方式：" + car.sjhm);
                    }
                    else {
                        holder.phoneView.setVisibility(View.VISIBLE);
                        holder.phoneView.setText("联系方式：" + CommonUtils.maskString(car.sjhm, 3, 4));
                    }
                    holder.validityView.setText("检验有效期止：" + car.jdcyxqz);
                    holder.statusView.setText("机动车状态：" + car.jdczt);

                    // Rows whose ssr contains "个人" get the personal logo; all others get the
                    // enterprise logo.
                    holder.logoView.setImageResource(car.ssr.contains("个人") ? R.drawable.my_car_geren_logo : R.drawable.my_car_qiye_logo);
                    holder.auditStatusView.setText("审核状态：" + car.bz);
                    return itemView;
                }
            };
            carListView.setAdapter(carAdapter);
        }else{
            carAdapter.setItems(cars);
            carAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onComplete() {
        loadCars();
    }

    /**
     * 解绑机动车
     */
    public void unbindCar(final MyCarAndCard car) {
        // Sends the unbind request with bind set to 2 and the current user's yhbh. Only on result 0
        // are the cards cleared and the list reloaded.
        showLoading();
        handleResponse(new ResponseCallback() {
            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams params = new RequestParams();
                    params.put("op_type", 1117);
                    params.put("hphm", car.hphm);
                    params.put("hpzl", car.hpzl);
                    params.put("fdjh",car.fdjh);
                    // If getUser or any other put throws, the catch below returns null instead of
                    // a request.
                    params.put("yhbh", UserManager.getInstance().getUser().yhbh);
                    params.put("taskid", "un_bind_car");
                    params.put("bind", 2);
                    return params;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public int getOpType()
            {
                return 1117;
            }

            @Override
            public String getTag()
            {
                return MyCarUI.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject json)
            {
                hideLoading();
                String message = getResultMessage(json, "解绑机动车失败，请稍后重试");
                // The toast is skipped when getResultMessage yields an empty message, but the
                // reload check below still runs.
                if (!TextUtils.isEmpty(message)) {
                    showToast(message);
                }
                if(json!=null&&json.optInt("result")==0){
                    CarCardManager.getInstance().clearCards();
                    loadCars();
                }
            }
        });
    }

    @Override
    public void initDataHook() {
    }

    /**
     * Holds one row's child views; it is stored as the row's tag so a recycled row can be rebound
     * without further lookups.
     */
    class CarViewHolder {
        public TextView plateView;//牌照

        public TextView ownerView;//持有人
        public TextView validityView;//有效期截止
        public TextView statusView;//机动车状态
        public TextView engineView;//发动机号
        public TextView auditStatusView;//审核状态
        public ImageView logoView;
        public TextView phoneView;
        public Button unbindButton;
        public TextView insuranceView;
        public TextView inspectionView;
    }
}
