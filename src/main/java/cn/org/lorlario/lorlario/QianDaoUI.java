/*
 * Displays a single location on an AMap map: a caller passes longitude and latitude strings
 * through start, onCreate parses them, centres the camera there and drops a red marker. The
 * MapView must receive the activity lifecycle calls, so each override forwards to it.
 */
package cn.org.lorlario.lorlario;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;

public class QianDaoUI extends BaseActivity {

    private MapView mapView;
    private AMap aMap;

    private String longitude ;
    private String latitude ;


    /**
     * jingdu is stored as longitude and weidu as latitude; both must be decimal strings, because
     * onCreate parses them with Double.valueOf.
     */
    public static void start(Activity activity,String jingdu,String weidu){
        Intent intent =new Intent(activity,QianDaoUI.class);
        intent.putExtra("jingdu",jingdu);
        intent.putExtra("weidu",weidu);
        activity.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jingwutong_qiandao_ui);

        // A missing extra yields null, which makes Double.valueOf throw below.
        longitude = getIntent().getStringExtra("jingdu");
        latitude = getIntent().getStringExtra("weidu");

        bindHeadViews();

        headTitleView.setVisibility(View.VISIBLE);
        headTitleView.setText("查看位置");
        leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
        leftTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initMap();

        // The MapView must get onCreate with the saved state before getMap is called.
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        aMap = mapView.getMap();

        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        // 设置定位的类型为定位模式 ，可以由定位、跟随或地图根据面向方向旋转几种
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);

        // LatLng takes latitude first, then longitude.
        LatLng latLng = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
        // Reuses the map's current zoom, so only the centre moves.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, aMap.getCameraPosition().zoom));

        MarkerOptions options = new MarkerOptions();
        options.position(latLng);
        // The marker can be dragged, but its new position is not read anywhere.
        options.draggable(true);
        options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));

        aMap.addMarker(options);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();

    }

    /**
     * 方法必须重写
     */
    @Override
    public void onDestroy() {
        // The map is released before super.onDestroy tears down the activity.
        mapView.onDestroy();
        super.onDestroy();
    }


    private void initMap() {
        mapView = (MapView) findViewById(R.id.qiandao_diliweizhi_map);
    }

    @Override
    public void initDataHook() {
    }
}
