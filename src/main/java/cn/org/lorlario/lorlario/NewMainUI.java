/*
 * Builds the home screen: it wires the header shortcuts, registers for car and license changes,
 * and on a worker thread restores the cached notice text and stored banners before choosing a
 * path. When the HTTP layer is initialized and a network type is set, it requests banners (op
 * 1070); that response starts the start-config request (op 1091), which then refreshes the
 * liveness license and appends the three menu sections. Otherwise the sections are built at once
 * with every feature flag at its enabled default. Menu actions that need a bound car go through
 * CarCardManager.loadCards and show a bind dialog on an empty list. Scan results with request code
 * 10001 return through onActivityResult and are routed by their text, while shared singletons such
 * as AppConfig, CarCardManager and HttpManager hold the state these steps read and write.
 */
package cn.org.lorlario.lorlario;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lorlario.third.client.Decoder;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.callback.ResponseDispatcher;
import cn.org.lorlario.lorlario.childUI.BaoXianWindowUI;
import cn.org.lorlario.lorlario.childUI.DiYaDetailUI;
import cn.org.lorlario.lorlario.childUI.DiYaJieDiYaUI;
import cn.org.lorlario.lorlario.childUI.GuiFeiCheckUI;
import cn.org.lorlario.lorlario.childUI.JiaoKuanPreUI;
import cn.org.lorlario.lorlario.childUI.JieDiYaDetailUI;
import cn.org.lorlario.lorlario.childUI.NotifyHistoryUI;
import cn.org.lorlario.lorlario.childUI.ShiBieActivity;
import cn.org.lorlario.lorlario.childUI.YiJianDuiZhangUI;
import cn.org.lorlario.lorlario.childUI.ZhiHuiTingCheUI;
import cn.org.lorlario.lorlario.database.SystemDbHelper;
import cn.org.lorlario.lorlario.manager.AppConfig;
import cn.org.lorlario.lorlario.manager.AppConstants;
import cn.org.lorlario.lorlario.manager.AppDataManager;
import cn.org.lorlario.lorlario.manager.CarCardManager;
import cn.org.lorlario.lorlario.manager.LocationMGR;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.manager.ServerConfig;
import cn.org.lorlario.lorlario.manager.UserManager;
import cn.org.lorlario.lorlario.model.BannerMM;
import cn.org.lorlario.lorlario.model.MyCarAndCard;
import cn.org.lorlario.lorlario.http.HttpManager;
import cn.org.lorlario.lorlario.utils.GZJJLog;
import cn.org.lorlario.lorlario.utils.ImageLoader;
import cn.org.lorlario.lorlario.utils.Md5Utils;
import cn.org.lorlario.lorlario.utils.CommonUtils;
import cn.org.lorlario.lorlario.utils.ThreadPool;
import cn.org.lorlario.lorlario.utilsDB.DBManager;
import cn.org.lorlario.lorlario.utilsShare.ShareUtils;
import cn.org.lorlario.lorlario.view.BannerView;
import cn.org.lorlario.lorlario.view.MainView;
import cn.org.lorlario.lorlario.view.MenuButton;
import cn.org.lorlario.lorlario.view.PrivacyDialog;
import cn.org.lorlario.lorlario.view.YinSiDialog;

import com.sensetime.liveness.silent.SilentLivenessActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页
 */
public class NewMainUI extends BaseActivity implements CarCardManager.CardsListener{
    /**
     * Parent layout to which each setup*Services call appends one MainView section; nothing in
     * this class removes them.
     */
    private LinearLayout contentContainer;
    /**
     * Auto scroll is started only after a non-empty banner list has been set, and it is stopped
     * again in onDestroy.
     */
    private BannerView bannerView;//头部轮播图
    /**
     * Shows the notice with its line breaks removed; tapping it opens the cached text, which still
     * has them.
     */
    private TextView noticeText;
    /**
     * Filled from the local database on a worker thread in onCreate, then handed to bannerView on
     * the UI thread.
     */
    private List<BannerMM> banners;
    private PrivacyDialog privacyDialog;
    /**
     * Badge with the number of cars reported by onCardsChanged; hidden when that list is null or
     * empty.
     */
    private TextView carCountView;
    /**
     * Badge with the number of licenses reported by onCardsChanged, following the same rule as the
     * car badge.
     */
    private TextView licenseCountView;
    /**
     * Unread-message badge, refreshed from AppConfig's unread count in onResume and
     * onCardsChanged.
     */
    private TextView msgCountView;
    /**
     * These flags start enabled. loadStartConfig clears a flag when the config text contains the
     * matching busy_type, and the offline path in onCreate sets all three to true again.
     */
    private boolean busyType2Enabled = true;
    private boolean busyType5Enabled = true;
    private boolean busyType6Enabled = true;

    @Override
    protected void onResume() {
        super.onResume();
        // The count is read again on every resume, so a count zeroed by the message button hides
        // the badge when the user comes back. Example: a count of 3 shows "3", and a count of 0
        // hides and empties the badge.
        if(AppConfig.getInstance().getUnreadCount()>0){
            msgCountView.setVisibility(View.VISIBLE);
            msgCountView.setText(AppConfig.getInstance().getUnreadCount()+"");
        }else{
            msgCountView.setVisibility(View.GONE);
            msgCountView.setText("");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_main_ui);
        bannerView= (BannerView) findViewById(R.id.new_main_ui_bannner);
        contentContainer=(LinearLayout)findViewById(R.id.new_main_ui_first_test_view);
        noticeText= (TextView) findViewById(R.id.lingdao_dongtai_show_text);
        carCountView=(TextView)findViewById(R.id.shouye_wode_jidongche_new);
        licenseCountView=(TextView)findViewById(R.id.shouye_wode_jiashizheng_new);
        msgCountView=(TextView)findViewById(R.id.main_app_setting_msg_number);
        // The car and license shortcuts both check login first; when logged out they fire
        // MainActivity1.passwordCallback, if one is set, before opening LoginUI.
        findViewById(R.id.shouye_wode_jidongche).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().isLoggedOut()) {
                    if (MainActivity1.passwordCallback != null) {
                        MainActivity1.passwordCallback.onAction();
                    }
                    startActivity(new Intent(NewMainUI.this, LoginUI.class));
                } else {
                    startActivity(new Intent(NewMainUI.this, MyCarUI.class));
                }
            }
        });
        findViewById(R.id.main_app_setting_msg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count is zeroed before leaving so that onResume hides the badge on return.
                AppConfig.getInstance().setUnreadCount(0);
                NotifyHistoryUI.start(NewMainUI.this);
            }
        });
        findViewById(R.id.shouye_wode_jiashizheng).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().isLoggedOut()) {
                    if (MainActivity1.passwordCallback != null) {
                        MainActivity1.passwordCallback.onAction();
                    }
                    startActivity(new Intent(NewMainUI.this, LoginUI.class));
                } else {
                    startActivity(new Intent(NewMainUI.this, MyCardUI.class));
                }
            }
        });
        findViewById(R.id.shouye_wode_xiaoxi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the notify list page on the host8088Url server with request code 0.
                WebViewActivity.startForResult(NewMainUI.this, AppConstants.host8088Url +"/notify/notifylist.htm",true,0);
            }
        });
        findViewById(R.id.shouye_wode_weifa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onActivityResult matches request code 10001 and reads the scanned text from the
                // "tiaoxingma" extra.
                CaptureActivity.start(NewMainUI.this,false,10001,"请对准识别区域。");
            }
        });
        // The listener is registered before the manager is asked to notify, so the current car and
        // license counts can reach onCardsChanged at once; onDestroy clears the listener.
        CarCardManager.setCardsListener(this);
        CarCardManager.getInstance().notifyCardsChanged();
        // The cache and database reads run off the UI thread, and every view change from here is
        // posted back with runOnUiThread.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final String noticeString= AppConfig.getInstance().getCache(AppConfig.ConfigKeys.noticeKey);//读取缓存的公告栏内容
                if(!TextUtils.isEmpty(noticeString)){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Newlines are stripped only for the single-line display; the cache
                            // keeps them.
                            noticeText.setText(noticeString.replace("\n",""));
                        }
                    });
                }
                //读取本地数据库中 banner信息
                banners= DBManager.getInstance(SystemDbHelper.getInstance()).queryList("","",BannerMM.class);
                if(null!=banners&&banners.size()>0){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Auto scroll starts here only when at least one stored banner exists.
                            bannerView.setBanners(banners);
                            bannerView.startAutoScroll();
                        }
                    });
                }
                // When the HTTP layer is initialized and the network type is non-zero, the menus
                // are built later from the server config; the return skips the offline defaults
                // below.
                if (HttpManager.getInstance().isInitialized() && ServerConfig.getInstance().getNetworkType() != 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadBanners();//联网接口更新banners轮播图片
                        }
                    });
                    return;
                }
                // Offline path: the flags get the same defaults the config handler uses when data
                // is empty or absent, and the three sections are then appended in the fixed order
                // traffic, vehicle, public.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        busyType2Enabled = true;
                        busyType5Enabled = true;
                        busyType6Enabled = true;
                        AppConfig.getInstance().setVerified(true);
                        AppConfig.getInstance().setOnline(true);
                        AppConfig.getInstance().setLocked(true);
                        AppConfig.getInstance().setNoticeEnabled(true);
                        setupTrafficServices();
                        setupVehicleServices();
                        noop();
                        setupPublicServices();
                    }
                });
            }
        });
        noticeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing opens while the notice is empty, for example before any cached or server
                // text has arrived.
                if(TextUtils.isEmpty(noticeText.getText())){
                    return;
                }
                GongGaoUI.launch(NewMainUI.this, AppConfig.getInstance().getCache(AppConfig.ConfigKeys.noticeKey));
            }
        });
        // The dialog appears on each start until the user agrees once; agreeing stores
        // already_show as true in the SYS preferences and then runs checkPermissions.
        if(!(boolean)ShareUtils.getInstance().getValue(ShareUtils.ESHARE.SYS, "already_show", ShareUtils.ETYPE.BOOL)){
            privacyDialog = new PrivacyDialog(this, new YinSiDialog(this).setButtonListeners(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//同意点击隐私协议
                    privacyDialog.dismiss();
                    ShareUtils.getInstance().putValue(ShareUtils.ESHARE.SYS, "already_show", true);
                    checkPermissions();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {//不同意点击隐私协议
                    privacyDialog.dismiss();
                    // Declining ends the whole process, so the app cannot be used without
                    // agreement.
                    System.exit(0);
                }
            }));
            // Neither the back key nor a tap outside can dismiss the dialog, which leaves its two
            // buttons as the only ways out.
            privacyDialog.setCancelable(false);
            privacyDialog.setCanceledOnTouchOutside(false);
            privacyDialog.show();
        }
    }
    // 公共服务
    private void setupPublicServices() {
        // Builds the public-service section of ten buttons and appends it last of the three. Each
        // entry starts an activity, opens a web page, or asks for consent before handing off to a
        // map app.
        List<MenuButton>list=new ArrayList<>();
        list.add(new MenuButton(this).setResItem("移车提醒", R.drawable.yichetixing, new MenuButton.OnMenuClickListener() {
            @Override
            public void onMenuClick(View v1) {
                startActivity(new Intent(NewMainUI.this, YiCheJieShaoUI.class));
            }
        }));
        list.add(new MenuButton(this).setResItem("法律法规", R.drawable.falvfagui, new MenuButton.OnMenuClickListener() {
            @Override
            public void onMenuClick(View v) {
                WebViewActivity.startForResult(NewMainUI.this, AppConstants.falvfaguiRoot,true,0);
            }
        }));
        list.add(new MenuButton(this).setResItem("高德导航", R.drawable.gaodedaohang, new MenuButton.OnMenuClickListener() {
            @Override
            public void onMenuClick(View v) {
                // Asks for consent before leaving the app; only the allow button checks for the
                // map app and builds the intent.
                AlertDialog.Builder builder = new AlertDialog.Builder(NewMainUI.this);
                builder.setTitle("提示");
                builder.setMessage("即将跳转到高德导航，是否允许？");
                builder.setPositiveButton("允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        //跳转到高德地图时，传递一个实时的经纬度。
                        if(CommonUtils.isPackageInstalled(NewMainUI.this,"com.autonavi.minimap")){
                            try {
                                // The URI is built from the current latitude and longitude in
                                // LocationMGR; any failure to parse it or start it is caught and
                                // only printed.
                                Intent intent = Intent.getIntent("androidamap://viewMap?sourceApplication=示例应用&poiname=示例应用&lat="+ LocationMGR.getInstance().getLocationInfo(LocationMGR.MAPENUM.LATITUDE)+"&lon="+LocationMGR.getInstance().getLocationInfo(LocationMGR.MAPENUM.LONTITUDE)+"&dev=0");
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else{
                            showToast("请先安装高德地图");
                        }
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        }));
        list.add(new MenuButton(this).setResItem("百度导航", R.drawable.baidudaohang, new MenuButton.OnMenuClickListener() {
            @Override
            public void onMenuClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(NewMainUI.this);
                builder.setTitle("提示");
                builder.setMessage("即将跳转到百度导航，是否允许？");
                builder.setPositiveButton("允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if(CommonUtils.isPackageInstalled(NewMainUI.this,"com.baidu.BaiduMap")){
                            try {
                                // Follows the same flow as the Amap entry, but uses an intent: URI
                                // that names the target package and passes latitude then longitude
                                // in one location parameter marked as gcj02.
                                Intent intent = Intent.getIntent("intent://map/marker?coord_type=gcj02&location="+ LocationMGR.getInstance().getLocationInfo(LocationMGR.MAPENUM.LATITUDE)+","+LocationMGR.getInstance().getLocationInfo(LocationMGR.MAPENUM.LONTITUDE)+"&title=示例应用&content=示例应用&src=yourCompanyName|yourAppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else{
                            showToast("请先安装百度地图");
                        }
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        }));
        list.add(new MenuButton(this).setResItem("在线信访", R.drawable.quanmin_gongzhi, new MenuButton.OnMenuClickListener() {
            @Override
            public void onMenuClick(View v) {
                Intent intent = new Intent(NewMainUI.this, GongZhiJieShaoUI.class);
                startActivity(intent);
            }
        }));
        list.add(new MenuButton(this).setResItem("全民共治", R.drawable.quanmin_gongzhi_new, new MenuButton.OnMenuClickListener() {
            @Override
            public void onMenuClick(View v) {
                Intent intent = new Intent(NewMainUI.this, GZJieShaoUI.class);
                startActivity(intent);
            }
        }));
        list.add(new MenuButton(this).setResItem("智能泊车", R.drawable.logo_zhihui_tingche, new MenuButton.OnMenuClickListener() {
            @Override
            public void onMenuClick(View v) {
                Intent intent = new Intent(NewMainUI.this, ZhiHuiTingCheUI.class);
                startActivity(intent);
            }
        }));
        list.add(new MenuButton(this).setResItem("保险窗口", R.drawable.logo_baoxian_chuangkou, new MenuButton.OnMenuClickListener() {
            @Override
            public void onMenuClick(View v) {
                Intent intent = new Intent(NewMainUI.this, BaoXianWindowUI.class);
                startActivity(intent);
            }
        }));
        list.add(new MenuButton(this).setResItem("交规练习", R.drawable.logo_kaishi, new MenuButton.OnMenuClickListener() {
            @Override
            public void onMenuClick(View v) {
                Intent intent = new Intent(NewMainUI.this, AnsBeforeUI.class);
                startActivity(intent);
            }
        }));
        list.add(new MenuButton(this).setResItem("气象黔行", R.drawable.guizhou_qixiang_logo, new MenuButton.OnMenuClickListener() {
            @Override
            public void onMenuClick(View v) {
                // Opens an external weather page through startForResultDeal with both flags false
                // and request code 0.
                WebViewActivity.startForResultDeal(NewMainUI.this,"https://h5.fengyunqixiang.com:9300/?from=gzjj",false,false,0);
            }
        }));
        MainView view=new MainView(this);
        view.setMenuButtons("其它便民服务",list,4);
        contentContainer.addView(view);
    }

    private void setupVehicleServices() {
        // Builds the vehicle-administration section of four buttons; only the mortgage entry
        // depends on the user's bound cars.
        List<MenuButton>list=new ArrayList<>();
        list.add(new MenuButton(this).setResItem("手机号码误绑定解绑", R.drawable.shoujihaomawubangding, new MenuButton.OnMenuClickListener() {
            @Override
            public void onMenuClick(View v) {
                startActivity(new Intent(NewMainUI.this, ShouJiHaoMaJieBangUI.class));
            }
        }));
        //修改联系方式
        list.add(new MenuButton(this).setResItem("修改联系方式", R.drawable.xiugailianxifangshi, new MenuButton.OnMenuClickListener() {
            @Override
            public void onMenuClick(View v) {
                startActivity(new Intent(NewMainUI.this, UpdatePhoneUI.class));
            }
        }));
        list.add(new MenuButton(this).setResItem("车辆抵押/解除抵押", R.drawable.cheliang_diya_jiediya, new MenuButton.OnMenuClickListener() {
            @Override
            public void onMenuClick(View v) {
                // The mortgage screen opens only when loadCards yields at least one entry; a null
                // or empty result shows the bind dialog instead.
                CarCardManager.getInstance().loadCards(new CarCardManager.CardRequestCallback() {
                    @Override
                    public void onCards(JSONObject response, List<MyCarAndCard> result) {
                        if (null != result && result.size() > 0) {
                            startActivity(new Intent(NewMainUI.this, DiYaJieDiYaUI.class));
                        } else {
                            JDCAddUI.showBindDialog(inflater, NewMainUI.this);
                        }
                    }

                    @Override
                    public boolean wantsCards() {
                        return true;
                    }
                });

            }
        }));
        //规费电子票查询
        list.add(new MenuButton(this).setResItem("规费电子票查询", R.drawable.guifei_dianzi_check, new MenuButton.OnMenuClickListener() {
            @Override
            public void onMenuClick(View v) {
                startActivity(new Intent(NewMainUI.this, GuiFeiCheckUI.class));
            }
        }));
        MainView view=new MainView(this);
        view.setMenuButtons("车驾管业务",list,4);
        contentContainer.addView(view);
    }

    /**
     * Fetches a newer liveness license with op 1154. When one comes back, it overwrites the
     * SenseID_Liveness.lic file under SilentLivenessActivity.FILES_PATH. The start-config response
     * calls this each time it arrives.
     */
    public void updateLivenessLicense(){
        handleResponse(new ResponseCallback() {
            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams requestParams=new RequestParams();
                    requestParams.put("optype",1154);
                    requestParams.put("taskid","get_unbind_phone_code");

                    // The stored timestamp is sent only when a non-empty license file already
                    // exists; a missing or zero-length file sends an empty lasttime instead.
                    final File file=new File(SilentLivenessActivity.FILES_PATH+"SenseID_Liveness.lic");
                    if(file.exists()&&file.length()>0){
                        requestParams.put("lasttime", (String) ShareUtils.getInstance().getValue(ShareUtils.ESHARE.SYS, "gengxin_lic_file", ShareUtils.ETYPE.STRING));
                    }else{
                        requestParams.put("lasttime","");
                    }
                    return requestParams;
                }catch (Exception e){
                    // Any failure while building the parameters returns null as the request.
                    return null;
                }
            }

            @Override
            public String getTag() {
                // Each of the three requests on this screen uses the simple class name as its tag.
                return NewMainUI.this.getClass().getSimpleName();
            }

            @Override
            public int getOpType() {
                return 1154;
            }

            @Override
            public void onResponse(JSONObject response) {
                GZJJLog.log(GZJJLog.LOGINFO.I,"zj","yanzhengma---->1154:"+response);
                JSONObject object;
                // Proceeds only when data is a non-empty array whose first object has a non-empty
                // liveness field; any other elements are ignored.
                if(null!=response&&null!=response.optJSONArray("data")&&response.optJSONArray("data").length()>0&&null!=(object=response.optJSONArray("data").optJSONObject(0))&&!TextUtils.isEmpty(object.optString("liveness"))){
                    // The timestamp is saved before decoding and becomes the lasttime sent by the
                    // next request.
                    ShareUtils.getInstance().putValue(ShareUtils.ESHARE.SYS, "gengxin_lic_file", object.optString("lasttime"));
                    String license="";
                    license=object.optString("liveness");
                    // The decoded text replaces the whole license file.
                    String sb=decodeLicense(license);
                    AppDataManager.getInstance().writeFileAtPath(sb,SilentLivenessActivity.FILES_PATH+"SenseID_Liveness.lic");
                }

            }
        });
    }
    /**
     * Turns the server's encoded license into text: Decoder.Converter decodes the string to bytes,
     * which are read as GBK. Returns null for null input and for any decoding or charset failure.
     */
    public String decodeLicense(String license){
        if(license==null){
            return null;
        }else{
            Decoder.Converter converter=new Decoder.Converter();
            try {
                byte[] bytes=converter.decode(license);
                String data=new String(bytes,"GBK");
                return data;
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Requests banners and notice text with op 1070. Its response handler also starts the config
     * request, and through that the menu build.
     */
    private void loadBanners() {
        //加载banner
        handleResponse(new ResponseCallback() {
            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams requestParams=new RequestParams();
                    requestParams.put("op_type", 1070);//1070获取banner信息
                    requestParams.put("task_id", "get_all_banner");
                    return requestParams;
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Reached only when building the parameters throws, which leaves the request null.
                return null;
            }

            @Override
            public String getTag() {
                return NewMainUI.this.getClass().getSimpleName();
            }

            @Override
            public int getOpType() {
                return 1070;
            }

            @Override
            public void onResponse(JSONObject response) {
                // Called before the null check, so the config request and the menu build still
                // happen when the banner response is null.
                loadStartConfig();
                log("new main ui this banner is "+response);
                if (response == null) return;
                if(null!=response){
                    JSONArray publicNoticeArray = response.optJSONArray("data");
                    String gongAn = "";
                    if (publicNoticeArray != null && publicNoticeArray.length() > 0) {
                        // Only the noticelist of the first data element is used.
                        JSONArray gaNoticeArray = publicNoticeArray.optJSONObject(0).optJSONArray("noticelist");
                        if (gaNoticeArray != null) {
                            for (int i = 0; i < gaNoticeArray.length(); i++) {
                                JSONObject item = gaNoticeArray.optJSONObject(i);
                                int index = i + 1;
                                // Numbers the notices from 1 and ends each with a newline.
                                // Example: contents "A" and "B" give "1：A\n2：B\n", which is shown
                                // as "1：A2：B" and cached with its newlines.
                                gongAn = gongAn + index + "：" + item.optString("content") + "\n";
                            }
                        }
                    }
                    // An empty or missing notice list leaves both the shown text and the cache
                    // unchanged.
                    if(!TextUtils.isEmpty(gongAn)){//公告栏
                        noticeText.setText(gongAn.replace("\n", ""));
                        AppConfig.getInstance().putCache(AppConfig.ConfigKeys.noticeKey, gongAn);
                    }
                }
                // Banners are parsed from the same response object that supplied the notices.
                final List<BannerMM> banners= BannerMM.jsonToModel(response);
                if(banners!=null&&banners.size()>0){//刷新banner图片
                    // Replaces the stored banners on a worker thread: all rows are deleted, then
                    // each new banner is inserted, so the next start restores this set from the
                    // database.
                    ThreadPool.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            DBManager.getInstance(SystemDbHelper.getInstance()).delete(BannerMM.class, "", "");
                            for(BannerMM b:banners){
                                DBManager.getInstance(SystemDbHelper.getInstance()).insert(BannerMM.class,b);
                            }
                            //刷新Main数据
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Scrolling is stopped before the list changes and restarted
                                    // after, and the view receives its own copy of the list.
                                    bannerView.stopAutoScroll();
                                    List<BannerMM>list=new ArrayList<>(banners);
                                    bannerView.setBanners(list);
                                    bannerView.startAutoScroll();
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**从服务器获取首页各模块的功能启用状态*/
    private void loadStartConfig() {
        // Flags come from substring tests on the whole response text rather than from each element
        // in turn, so a matching busy_type anywhere in the JSON counts.
        handleResponse(new ResponseCallback() {
            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams requestParams = new RequestParams();
                    requestParams.put("op_type", 1091);
                    requestParams.put("task_id", "get_start_config");
                    return requestParams;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public String getTag() {
                return NewMainUI.this.getClass().getSimpleName();
            }

            @Override
            public int getOpType() {
                return 1091;
            }

            @Override
            public void onResponse(JSONObject response) {
                log("new main ui this config is "+response);
                // A null response or a non-zero result changes no flag, but the license refresh
                // and the menu build below still run.
                if(null!=response&&0==response.optInt("result")) {
                    if (response.has("data")) {
                        JSONArray array = response.optJSONArray("data");
                        if (array != null && array.length() > 0) {
                            // org.json writes no spaces around the colon, and these patterns rely
                            // on that. The closing quote keeps "10" from matching "100". Example:
                            // data [{"busy_type":"2"},{"busy_type":"10"}] sets busyType2Enabled
                            // false, leaves 5 and 6 true, and makes setLocked receive true.
                            busyType2Enabled = !response.toString().contains("\"busy_type\":\"2\"");
                            busyType5Enabled = !response.toString().contains("\"busy_type\":\"5\"");
                            busyType6Enabled = !response.toString().contains("\"busy_type\":\"6\"");
                            // Types 7 and 8 turn verification and online state off when present;
                            // types 9, 10 and 14 turn their settings on when present.
                            AppConfig.getInstance().setVerified(!response.toString().contains("\"busy_type\":\"7\""));
                            AppConfig.getInstance().setOnline(!response.toString().contains("\"busy_type\":\"8\""));
                            AppConfig.getInstance().setForceOpen(response.toString().contains("\"busy_type\":\"9\""));
                            AppConfig.getInstance().setLocked(response.toString().contains("\"busy_type\":\"10\""));
                            AppConfig.getInstance().setNoticeEnabled(response.toString().contains("\"busy_type\":\"14\""));
                            // The msg of the first element whose busy_type is "8" becomes the
                            // notice stored in AppConfig.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.optJSONObject(i);
                                if (obj.optString("busy_type").equals("8")) {
                                    AppConfig.getInstance().setNotice(obj.optString("msg"));
                                    break;
                                }
                            }
                        } else {
                            // An empty data array restores the defaults; setForceOpen is not
                            // called in either default branch, so its last value stays.
                            busyType2Enabled = true;
                            busyType5Enabled = true;
                            busyType6Enabled = true;
                            AppConfig.getInstance().setVerified(true);
                            AppConfig.getInstance().setOnline(true);
                            AppConfig.getInstance().setLocked(true);
                            AppConfig.getInstance().setNoticeEnabled(true);
                        }
                    } else {
                        busyType2Enabled = true;
                        busyType5Enabled = true;
                        busyType6Enabled = true;
                        AppConfig.getInstance().setVerified(true);
                        AppConfig.getInstance().setOnline(true);
                        AppConfig.getInstance().setLocked(true);
                        AppConfig.getInstance().setNoticeEnabled(true);
                    }
                }
                // Runs whatever the config outcome was.
                updateLivenessLicense();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Posted to the UI thread and appended in the fixed order traffic,
                        // vehicle, public; each run adds another three sections to
                        // contentContainer.
                        setupTrafficServices();
                        setupVehicleServices();
                        noop();
                        setupPublicServices();
                    }
                });
            }
        });
    }

    // 交通业务
    private void setupTrafficServices() {
        // Builds the traffic-order section of six buttons; five of them load cards first through
        // loadCards, with wantsCards returning true.
        List<MenuButton>list=new ArrayList<>();
        list.add(new MenuButton(this).setResItem("交通违法处理", R.drawable.jiaotongweifachuli, new MenuButton.OnMenuClickListener() {
            @Override
            public void onMenuClick(View v) {
                // Violation handling needs at least one card entry; a null or empty result shows
                // the bind dialog.
                CarCardManager.getInstance().loadCards(new CarCardManager.CardRequestCallback() {
                    @Override
                    public void onCards(JSONObject response, List<MyCarAndCard> result) {
                        if (null != result && result.size() > 0) {
                            startActivity(new Intent(NewMainUI.this, JdcActivity.class));
                        } else {
                            // 显示添加车辆提示
                            JDCAddUI.showBindDialog(inflater, NewMainUI.this);
                        }
                    }

                    @Override
                    public boolean wantsCards() {
                        return true;
                    }
                });

            }
        }));
        list.add(new MenuButton(this).setResItem("机动车违法交款", R.drawable.cheliang_weifa_jiaokuan, new MenuButton.OnMenuClickListener() {
            @Override
            public void onMenuClick(View v) {
                CarCardManager.getInstance().loadCards(new CarCardManager.CardRequestCallback() {
                    @Override
                    public void onCards(JSONObject response, List<MyCarAndCard> result) {
                        if (null != result && result.size() > 0) {
                            startActivity(new Intent(NewMainUI.this, Jdc1Activity.class));
                        } else {
                            // 显示添加车辆提示
                            JDCAddUI.showBindDialog(inflater, NewMainUI.this);
                        }
                    }
                    @Override
                    public boolean wantsCards() {
                        return true;
                    }
                });

            }
        }));
        list.add(new MenuButton(this).setResItem("决定书直接交款", R.drawable.juedingshuwangyingjiaokuan, new MenuButton.OnMenuClickListener() {
            @Override
            public void onMenuClick(View v) {
                CarCardManager.getInstance().loadCards(new CarCardManager.CardRequestCallback() {
                    @Override
                    public void onCards(JSONObject response, List<MyCarAndCard> result) {
                        // This screen opens whatever loadCards returns; the result is not checked.
                        startActivity(new Intent(NewMainUI.this, JueDingShuUI.class));
                    }

                    @Override
                    public boolean wantsCards() {
                        return true;
                    }
                });

            }
        }));
        list.add(new MenuButton(this).setResItem("违法举报", R.drawable.weifajubao, new MenuButton.OnMenuClickListener() {
            @Override
            public void onMenuClick(View v) {
                startActivity(new Intent(NewMainUI.this,WeiFaJuBaoJieShao.class));
            }
        }));
        // 一键对账
        list.add(new MenuButton(this).setResItem("一键对账", R.drawable.yijianduizhang, new MenuButton.OnMenuClickListener() {
            @Override
            public void onMenuClick(View v) {
                CarCardManager.getInstance().loadCards(new CarCardManager.CardRequestCallback() {
                    @Override
                    public void onCards(JSONObject response, List<MyCarAndCard> result) {
                        // Opens whatever loadCards returns, as the decision-notice entry does.
                        startActivity(new Intent(NewMainUI.this, YiJianDuiZhangUI.class));
                    }

                    @Override
                    public boolean wantsCards() {
                        return true;
                    }
                });
            }
        }));
        list.add(new MenuButton(this).setResItem("已交款查询", R.drawable.cheliang_weifa_jiaokuanchaxun, new MenuButton.OnMenuClickListener() {
            @Override
            public void onMenuClick(View v) {
                CarCardManager.getInstance().loadCards(new CarCardManager.CardRequestCallback() {
                    @Override
                    public void onCards(JSONObject response, List<MyCarAndCard> result) {

                        // Payment history, like the violation entries, needs at least one entry
                        // and otherwise shows the bind dialog.
                        if (null != result && result.size() > 0) {
                            startActivity(new Intent(NewMainUI.this, JiaoKuanPreUI.class));
                        } else {
                            // 显示添加车辆提示
                            JDCAddUI.showBindDialog(inflater, NewMainUI.this);
                        }
                    }

                    @Override
                    public boolean wantsCards() {
                        return true;
                    }
                });

            }
        }));


        MainView view=new MainView(this);
        view.setMenuButtons("秩序类业务",list,4);
        contentContainer.addView(view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only scan results for request code 10001 that carry data. The branches are tried
        // in order and the first match wins; unmatched text is opened as a URL.
        if (requestCode==10001&&resultCode==resultCode&&data!=null){
            String gz=data.getStringExtra("tiaoxingma");
            // For a link whose text ends with a JSON object, the final character is dropped, the
            // user's yhbh is added as gjbh and the object is closed again. Then type and an MD5
            // sign over the JSON part plus logontoken are appended. Example: ...{"a":"1"} becomes
            // ...{"a":"1","gjbh":"U"}&type=GZJJ&sign= followed by the md5 of {"a":"1","gjbh":"U"}
            // plus the token.
            if(gz.contains("dzjz.aspx")){
                try {
                    String tepData=gz;
                    tepData= tepData.substring(0, tepData.length()-1)+",\"gjbh\":\""+ UserManager.getInstance().getUser().yhbh + "\"}";
                    // The signed substring starts at the first "{" of the value before the type
                    // and sign are appended.
                    tepData=tepData+"&type=GZJJ&sign="+ Md5Utils.md5(tepData.substring(tepData.indexOf("{"),tepData.length())+UserManager.getInstance().getUser().logontoken);
                    WebViewActivity.startForResult(NewMainUI.this, tepData,true,-1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if(gz.startsWith("MorControl")){//抵押二维码
                if(UserManager.getInstance().isLoggedOut()){
                    showToast("进入抵押详细需要您先登录");
                    return;
                }
                try {
                    DiYaDetailUI.startById(NewMainUI.this,new JSONObject(gz.substring(gz.indexOf("=")+1,gz.length())).optString("morid"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if(gz.startsWith("DisMorControl")){
                if(UserManager.getInstance().isLoggedOut()){
                    showToast("进入解抵押详细需要您先登录");
                    return;
                }
                try {
                    JieDiYaDetailUI.startByDiyaId(NewMainUI.this,new JSONObject(gz.substring(gz.indexOf("=")+1,gz.length())).optString("morid"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if(gz.contains("FaceCheck")){
                // Passes the logged-in user's ID number and name, request code 10002, and
                // everything after the first "=".
                ShiBieActivity.startWithMorId(NewMainUI.this, UserManager.getInstance().getUser().sfzmhm, UserManager.getInstance().getUser().xm, "FaceCheck", 10002,gz.substring(gz.indexOf("=")+1,gz.length()));
            }else if(gz.contains("DelegeteMorFace")){
                try {
                    // Reads sfzmhm, xm, morid and type from the JSON after the first "=". A
                    // logged-out user, or a logged-in user whose ID number matches, goes straight
                    // to ShiBieActivity with request code 10003; any other logged-in user is asked
                    // to choose.
                    final JSONObject obj=new JSONObject(gz.substring(gz.indexOf("=")+1,gz.length()));
                    if(UserManager.getInstance().isLoggedOut()){//未登录
                        ShiBieActivity.startBasic(NewMainUI.this,obj.optString("sfzmhm"), obj.optString("xm"), "DelegeteMorFace", 10003,obj.optString("morid"),gz.substring(gz.indexOf("=")+1,gz.length()),obj.optInt("type"));
                    }else{//判断证件号码是否相等
                        if(obj.optString("sfzmhm").equals(UserManager.getInstance().getUser().sfzmhm)){
                            ShiBieActivity.startBasic(NewMainUI.this,obj.optString("sfzmhm"), obj.optString("xm"), "DelegeteMorFace", 10003,obj.optString("morid"),gz.substring(gz.indexOf("=")+1,gz.length()),obj.optInt("type"));
                        }else{
                            AlertDialog.Builder builder=new AlertDialog.Builder(NewMainUI.this);
                            builder.setTitle("提示");
                            builder.setMessage("检测到您当前登录的用户与该业务的代理人不是同一用户，请先退出登录，登录同一个用户或者直接使用免登陆扫码使用。");
                            builder.setPositiveButton("退出登录", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    // Logging out clears the user and both card lists, starts
                                    // MainActivity1, and finishes every activity through
                                    // GZJJApp.finishAll.
                                    UserManager.getInstance().logout();
                                    CarCardManager.getInstance().clearCards();
                                    CarCardManager.getInstance().clearApprovedCards();
                                    Intent intent = new Intent(NewMainUI.this, MainActivity1.class);
                                    startActivity(intent);
                                    GZJJApp.finishAll();
                                }
                            });
                            builder.setNegativeButton("继续使用",new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    // Continuing keeps the current login and starts the same face
                                    // check as the matching case.
                                    ShiBieActivity.startBasic(NewMainUI.this,obj.optString("sfzmhm"), obj.optString("xm"), "DelegeteMorFace", 10003,obj.optString("morid"),gz.substring(gz.indexOf("=")+1,gz.length()),obj.optInt("type"));

                                }
                            });
                            builder.create().show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                // The fallback treats the raw scan text as a URL.
                WebViewActivity.startForResult(NewMainUI.this, data.getStringExtra("tiaoxingma"),true,-1);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases process-wide helpers along with this screen: the HTTP manager, all response
        // listeners, the image cache and the card listener set in onCreate.
        super.onDestroy();
        bannerView.stopAutoScroll();
        HttpManager.getInstance().release();
        ResponseDispatcher.clearListeners();
        ImageLoader.clearCache();
        CarCardManager.clearCardsListener();
    }

    private void noop() {
    }

    /**车辆证件发生了变化*/
    @Override
    public void onCardsChanged(List<MyCarAndCard> cars, List<MyCarAndCard> cards) {
        // Count badges show the list sizes and are hidden for null or empty lists.
        if (null != cars && cars.size() > 0) {
            carCountView.setVisibility(View.VISIBLE);
            carCountView.setText(cars.size() + "");
        } else {
            carCountView.setVisibility(View.GONE);
        }
        if (null != cards && cards.size() > 0) {
            licenseCountView.setVisibility(View.VISIBLE);
            licenseCountView.setText(cards.size() + "");
        } else {
            licenseCountView.setVisibility(View.GONE);
        }
        // Only shows the unread badge; hiding it is left to onResume.
        if(AppConfig.getInstance().getUnreadCount()>0){
            msgCountView.setVisibility(View.VISIBLE);
            msgCountView.setText(AppConfig.getInstance().getUnreadCount()+"");
        }
    }

    @Override
    public void onBackPressed() {
        // Sends the user to the launcher home screen instead of finishing this activity, so the
        // back key never closes the home page.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        startActivity(intent);
    }

    @Override
    public void initDataHook() {
    }
}
