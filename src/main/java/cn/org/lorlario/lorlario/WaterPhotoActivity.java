/*
 * Shows a captured photo beneath a watermark page carrying the date and time, plus the address and
 * coordinates once a location fix arrives, then saves the whole watermark layout as an image.
 * onCreate formats the date and time once, and initViews sizes the preview. initData then loads
 * and rotates the photo, wires the buttons and builds the pager, and only after that does
 * startLocation begin requesting fixes. Location callbacks write address, longitude and latitude
 * into fields and call updateLocationText, which writes into hourView; initPager must create that
 * view before the first fix. Confirming captures rl_water, passes it to ImageUtils with the
 * incoming path, and returns result code 7 when that call returns 1.
 */
package cn.org.lorlario.lorlario;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.org.lorlario.lorlario.utils.GZJJLog;
import cn.org.lorlario.lorlario.utils.ImageUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WaterPhotoActivity extends BaseActivity {
    private ImageView photoView;
    private ViewPager viewPager;
    private TextView cancelButton;
    private TextView sureButton;
    private RelativeLayout waterLayout;

    private LayoutInflater inflater;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;

    /**
     * Backs ViewPagerAdapter; initPager adds a single page, so the pager holds one item.
     */
    private List<View> pages = new ArrayList<>();
    private AMapLocationClient locationClient;
    private AMapLocationClientOption clientOption = new AMapLocationClientOption();

    /**
     * dateText and timeText are set once in onCreate, so the watermark shows when the screen
     * opened, not when Save was pressed.
     */
    private String dateText;
    private String timeText;
    private String address;
    /**
     * Longitude and latitude stay null until the first successful fix, and updateLocationText
     * writes nothing until both are set.
     */
    private String longitude;
    private String latitude;

    private TextView hourView;
    private TextView dayView;

    private int screenWidth;
    private int screenHeight;
    /**
     * Defaults to the front-facing constant when the extra is missing, which makes showPhoto
     * rotate the image.
     */
    private int cameraPosition;
    private int rotation = 0;
    private String photoPath = "";

    /**
     * The screen answers with result code 7 and "save_path" once the watermark is saved.
     */
    public static void start(Activity activity, int cameraPosition, String path) {
        // The request code is also 7, and these extra keys must match the ones initData reads
        // back.
        Intent intent = new Intent(activity, WaterPhotoActivity.class);
        intent.putExtra("cameraPosition", cameraPosition);
        intent.putExtra("path", path);
        activity.startActivityForResult(intent, 7);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waterphoto);
        //手机屏幕宽高
        Display display = getWindowManager().getDefaultDisplay();
        // These screen bounds become the sampling limits passed to decodeSampledBitmap in
        // initData.
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        //时间格式化
        timeFormat = new SimpleDateFormat("HH:mm");
        Date date = new Date();
        // Both strings come from the same Date, so date and time agree: a four-digit year with
        // two-digit month and day, and a 24-hour hours:minutes time.
        dateText = dateFormat.format(date);
        timeText = timeFormat.format(date);
        // initViews must run first because initData uses the views it looks up, and initData
        // builds hourView through initPager before startLocation can deliver a fix to it.
        initViews();
        initData();
        showToast("定位中，请稍后...");
        startLocation();
    }

    //开始定位
    private void startLocation() {
        locationClient = new AMapLocationClient(this.getApplicationContext());
        locationClient.setLocationOption(createLocationOption());
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation loc) {
                // A callback with error code 0 replaces the address and coordinates and refreshes
                // the text; a non-zero code only logs, so the last good values stay on screen.
                if (null != loc) {
                    try {
                        //解析定位结果
                        int errorCode = loc.getErrorCode();
                        if (errorCode == 0) {
                            // The country is followed by two spaces and the other parts by one;
                            // trim removes only leading and trailing blanks, so an empty middle
                            // part leaves a run of spaces.
                            address = loc.getCountry() + "  " + loc.getProvince() + " " + loc.getCity()
                                    + " " + loc.getRoad() + " "
                                    + loc.getStreet();
                            address = address.trim();//除去地址的头尾空格
                            // Concatenating with "" turns each double into its default decimal
                            // string.
                            longitude = loc.getLongitude() + "";
                            latitude = loc.getLatitude() + "";
                            updateLocationText();
                        } else {
                            GZJJLog.log(GZJJLog.LOGINFO.E, "AmapError", "location Error, ErrCode:"
                                    + errorCode + ", errInfo:" + loc.getErrorInfo());
                        }
                    } catch (Exception error) {
                        error.printStackTrace();
                    }
                }
            }
        });
        //设置定位参数
        locationClient.setLocationOption(clientOption);
        // 启动定位
        locationClient.startLocation();
    }

    private AMapLocationClientOption createLocationOption() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        //设置定位模式
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否GPS优先
        option.setGpsFirst(false);
        //设置定位请求超时时间
        option.setHttpTimeOut(30000);
        //设置定位间隔
        option.setInterval(2000);
        //设置是否返回地址信息
        option.setNeedAddress(true);
        //设置是否只定位一次
        option.setOnceLocation(false);
        option.setOnceLocationLatest(false);
        //设置是否使用传感器
        option.setSensorEnable(false);
        //设置是否开启WiFi主动扫描
        option.setWifiScan(true);
        option.setMockEnable(true);
        //设置发送定位请求协议
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        return option;
    }

    //销毁定位
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before startLocation created the client.
        if (null != locationClient) {
            locationClient.onDestroy();
        }
    }

    //初始化控件
    private void initViews() {
        photoView = (ImageView) findViewById(R.id.water_photo);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        cancelButton = (TextView) findViewById(R.id.cancle);
        sureButton = (TextView) findViewById(R.id.sure);
        waterLayout = (RelativeLayout) findViewById(R.id.rl_water);
        // Makes the preview square: both width and height are the screen width in pixels.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().widthPixels);
        photoView.setLayoutParams(params);
    }

    //初始化数据
    private void initData() {
        Intent intent = getIntent();
        cameraPosition = intent.getIntExtra("cameraPosition", Camera.CameraInfo.CAMERA_FACING_FRONT);
        photoPath = intent.getStringExtra("path");
        // The decoded bitmap goes straight to showPhoto, which reads its width and height, so
        // decoding must return a bitmap.
        Bitmap cachedBitmap = ImageUtils.decodeSampledBitmap(photoPath, screenWidth, screenHeight);
        showPhoto(cachedBitmap);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Captures the watermark layout, the photo with the pager overlay, at its current
                // on-screen size.
                Bitmap waterBitmap = captureLayout(waterLayout);
                // The original photo path is passed as the save target, and the same path is
                // returned to the caller.
                int result = ImageUtils.saveBitmapToFile(photoPath, waterBitmap);
                // Only a return of 1 sets the result and closes the screen; any other value leaves
                // it open with no message.
                if (result == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("current_camera", cameraPosition);
                    intent.putExtra("save_path", photoPath);
                    // current_camera lets the caller resume with the same camera.
                    setResult(7, intent);
                    finish();
                }
            }
        });
        initPager();
    }

    //更新定位文本
    private void updateLocationText() {
        // Both coordinates are required; the address line is prepended only when non-empty, giving
        // "address\n经度：X,纬度：Y", or just the second line.
        if (!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude)) {
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(address)) {
                builder.append(address + "\n");
            }
            builder.append("经度：" + longitude + ",纬度：" + latitude);
            hourView.setText(builder.toString());
        }
    }

    //设置水印内容
    void initPager() {
        // Inflated with no parent; the adapter adds it to the pager container itself.
        View camera_page1 = LayoutInflater.from(this).inflate(
                R.layout.water_camera_page1, null);
        hourView = (TextView) camera_page1
                .findViewById(R.id.tv_hour);
        dayView = (TextView) camera_page1.findViewById(R.id.tv_day);

        StringBuilder dayBuilder = new StringBuilder();
        dayBuilder.append(dateText);
        dayBuilder.append(" ");
        dayBuilder.append(timeText);
        // dayView shows the date and time separated by a single space.
        dayView.setText(dayBuilder.toString());
        // When called from onCreate the location fields are still null, so this sets nothing; the
        // text arrives later from the location listener.
        updateLocationText();
        pages.add(camera_page1);
        viewPager.setAdapter(new ViewPagerAdapter());
        viewPager.setCurrentItem(0);
    }

    //显示预览图
    private void showPhoto(Bitmap cachedBitmap) {
        // Only front-facing photos get -90 degrees; for others rotation stays 0. A -90 rotation
        // swaps the dimensions, so a W×H bitmap becomes H×W.
        if (cameraPosition == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            rotation = -90;
        }
        Matrix matrix = new Matrix();
        matrix.preRotate(rotation);
        Bitmap resultBitmap = Bitmap.createBitmap(cachedBitmap, 0, 0,
                cachedBitmap.getWidth(), cachedBitmap.getHeight(), matrix, true);
        photoView.setImageBitmap(resultBitmap);
    }

    /**
     * 获取带水印的图片
     * @param layout 水印控件
     * @return 返回带水印的bitmap
     */
    private Bitmap captureLayout(RelativeLayout layout) {
        // Builds the drawing cache, takes a bitmap of the layout's width and height from its
        // origin, then releases the cache.
        layout.setDrawingCacheEnabled(true);
        layout.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(layout.getDrawingCache(), 0,
                0, layout.getWidth(), layout.getHeight());
        layout.destroyDrawingCache();
        return bitmap;
    }

    /**
     * Left empty; this screen does its setup in initData, called from onCreate.
     */
    @Override
    public void initDataHook() {

    }

    /**
     * instantiateItem adds the stored view and returns that view as the page key, so
     * isViewFromObject is an identity check and destroyItem removes the same view so it can be
     * added again.
     */
    private class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }
}
