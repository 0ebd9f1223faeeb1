/*
 * Hosts five tabs in a TabHost, keeps the custom radio-button bar in step with the current tab,
 * and runs the in-app update from version check to APK install. onCreate builds the tabs, then
 * either jumps to the tab given by the "tab" extra or runs the launch steps: location report,
 * gesture-password screen, optional SMS web page and push alias. VersionManager reports a new
 * version to onVersionResult, which shows a blocking dialog. Confirming it downloads the APK on a
 * worker thread whose progress reaches onProgress through the static progressCallback. onProgress
 * posts to the main-thread handler, updates a progress dialog, and installs once the downloaded
 * byte count equals the total.
 */
package cn.org.lorlario.lorlario;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.org.lorlario.lorlario.childUI.WangBanJinDuUI;
import cn.org.lorlario.lorlario.http.ProgressCallbacks;
import cn.org.lorlario.lorlario.manager.AppConstants;
import cn.org.lorlario.lorlario.manager.AppDataManager;
import cn.org.lorlario.lorlario.manager.CarCardManager;
import cn.org.lorlario.lorlario.manager.LocationMGR;
import cn.org.lorlario.lorlario.manager.ServerConfig;
import cn.org.lorlario.lorlario.manager.UserManager;
import cn.org.lorlario.lorlario.manager.VersionManager;
import cn.org.lorlario.lorlario.receiver.PushLog;
import cn.org.lorlario.lorlario.utils.GZJJLog;
import cn.org.lorlario.lorlario.utils.HttpUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Random;

public class MainActivity1 extends TabActivity implements
        GzjjSetPasswordUI.ResultCallback, ProgressCallbacks.ProgressListener, CarCardManager.NewCountListener, VersionManager.VersionListener {

    /**
     * Set to this activity in onCreate before initData runs, because initData reads the display
     * metrics through it.
     */
    private static Context appContext;

    /**
     * Assigned in setupTabs; the click listeners and the "tab" extra handling switch pages on it
     * by tag string, not by index.
     */
    public static TabHost tabHost;
    private TextView newMessageView;
    private TextView tuijianNewView;

    /**
     * Static hooks that let other screens and the download thread reach the live activity.
     * progressCallback is set on every onCreate, while passwordCallback is set only on the launch
     * path without a "tab" extra and is cleared in onDestroy.
     */
    public static GzjjSetPasswordUI.ResultCallback passwordCallback;
    public static ProgressCallbacks.ProgressListener progressCallback;

    /**
     * Created lazily on the first progress update and reused for later updates, so only one dialog
     * is shown per download.
     */
    private ProgressDialog progressDialog;
    /**
     * Built in the constructor from the SD card path, so the download, the old-file delete and the
     * install all use the same folder.
     */
    private final String downloadDir;
    private final int timeoutMs = 30000;

    /**
     * ResultCallback hook; when it is called, the activity closes.
     */
    @Override
    public void onAction() {
        this.finish();
    }

    /**
     * AppDataManager must already be usable when the activity is constructed, because the path is
     * read here rather than in onCreate.
     */
    public MainActivity1() {
        this.downloadDir = AppDataManager.getInstance().getSdCardPath() + "/lorlario/download";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_activity1);
        // Must come before initData, which reads the display metrics through appContext.
        appContext = MainActivity1.this;
        progressCallback = this;
        this.newMessageView = (TextView) findViewById(R.id.main_tab_new_message);
        this.tuijianNewView = (TextView) findViewById(R.id.main_tab_tuijian_new);
        // Registered under this.toString() before initData starts the version check, so a result
        // can reach onVersionResult. onDestroy removes it with the same key.
        VersionManager.getInstance().addListener(this.toString(), this);
        initData();
        setupTabs();
        // Any value of 0 or more skips the launch steps below. Values 0 to 3 map to the tags 首页,
        // 推荐, 个人中心 and 帮助. Any other value leaves the default first tab selected.
        if (getIntent().getIntExtra("tab", -1) >= 0) {
            try {
                // performClick runs the matching bar listener, so the icons, colours and checked
                // state follow the tab switch.
                if (getIntent().getIntExtra("tab", -1) == 0) {
                    tabHost.setCurrentTabByTag("首页");
                    findViewById(R.id.main_tab_jdc).performClick();
                } else if (getIntent().getIntExtra("tab", -1) == 1) {
                    tabHost.setCurrentTabByTag("推荐");
                    findViewById(R.id.main_tab_jsz).performClick();
                } else if (getIntent().getIntExtra("tab", -1) == 2) {
                    tabHost.setCurrentTabByTag("个人中心");
                    findViewById(R.id.main_tab_zzcf).performClick();
                } else if (getIntent().getIntExtra("tab", -1) == 3) {
                    tabHost.setCurrentTabByTag("帮助");
                    findViewById(R.id.main_tab_settings).performClick();
                }
            } catch (Exception e) {

            }
        } else {
            try {
                MainActivity1.this.getApplicationContext();
            } catch (Exception e) {
            }

            // Paired with the "Background" and "Reback" reports in onPause and onResume.
            LocationMGR.getInstance().sendPosition("Open");

            // A logged-in user with no stored gesture password is sent to set one; otherwise the
            // existing one is checked.
            if (!UserManager.getInstance().isLoggedOut()) {
                if (TextUtils.isEmpty(UserManager.getInstance().getUser().shou_shi_pwd)) {
                    GzjjSetPasswordUI.start(this, GzjjSetPasswordUI.ESETPWD.SET);
                } else {
                    GzjjSetPasswordUI.start(this, GzjjSetPasswordUI.ESETPWD.CHECK);
                }
            }
            // A non-empty "sms_url" extra is opened in WebViewActivity with request code 0, on top
            // of the tabs.
            if (!TextUtils.isEmpty(getIntent().getStringExtra("sms_url"))) {
                WebViewActivity.startForResult(this, getIntent().getStringExtra("sms_url"), true, 0);
            }
            // These listeners are registered only on this path. A launch with a "tab" extra
            // therefore leaves onNewCount and the password result unwired.
            passwordCallback = this;
            CarCardManager.setCountListener(this);
            // Two random ints are used as the sequence numbers of the JPush delete and set calls,
            // and both appear in the log line.
            final int aliasId = new Random().nextInt();
            final int aliasSeq = new Random().nextInt();
            JPushInterface.deleteAlias(this, aliasId);
            final Handler handler = new Handler(getMainLooper());
            // After 30000 ms the alias is set to the current user's sfzmhm, using the main looper
            // so the call runs on the UI thread.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PushLog.logInfo("JIGUANG-TagAliasHelper", "开始执行 set 操作 " + aliasId + "---------" + aliasSeq);
                    JPushInterface.setAlias(MainActivity1.this, aliasSeq, UserManager.getInstance().getUser().sfzmhm);
                }
            }, 30 * 1000);
        }
    }


    /**
     * Adds five tabs, each filled by its own activity, and wires one click listener per bar
     * button. The tab order here does not match the numbering of the "tab" extra.
     */
    private void setupTabs() {
        tabHost = getTabHost();
        Intent home_intent = new Intent().setClass(this, NewMainUI.class);
        TabHost.TabSpec tab_home = tabHost
                .newTabSpec("首页")
                .setIndicator("首页")
                .setContent(home_intent);
        tabHost.addTab(tab_home);

        Intent intent = new Intent().setClass(this, WangBanJinDuUI.class);
        TabHost.TabSpec tab_web = tabHost
                .newTabSpec("网办进度")
                .setIndicator("网办进度")
                .setContent(intent);
        tabHost.addTab(tab_web);

        //web
        Intent intent6 = new Intent().setClass(this, WebViewActivity.class);
        // Extras read by WebViewActivity: the control flag, the page URL, and is_menu_tab marking
        // it as a tab page.
        intent6.putExtra("showOtherControl", true);
        // A logged-out user gets the plain page. A logged-in user gets the same page with the
        // user's yhbh and logon token appended as query parameters.
        if (UserManager.getInstance().isLoggedOut()) {
            intent6.putExtra("url_name", "https://h5.trafficportal.example/Pages/ohterPages/blog/PreViewClass.aspx?ctype=1");
        } else {
            intent6.putExtra("url_name", "https://h5.trafficportal.example/Pages/ohterPages/blog/PreViewClass.aspx?yhbh=" + UserManager.getInstance().getUser().yhbh + "&logonToken=" + UserManager.getInstance().getUser().logontoken + "&ctype=1");
        }
        intent6.putExtra("is_menu_tab", true);
        TabHost.TabSpec tab_group = tabHost
                .newTabSpec("推荐")
                .setIndicator("推荐")
                .setContent(intent6);
        tabHost.addTab(tab_group);

        Intent intent_s = new Intent().setClass(this, PersonCenterUI.class);
        TabHost.TabSpec tab_service = tabHost
                .newTabSpec("个人中心")
                .setIndicator("个人中心")
                .setContent(intent_s);
        tabHost.addTab(tab_service);

        Intent intent7 = new Intent().setClass(this, WebViewActivity.class);
        intent7.putExtra("showOtherControl", false);
        // The help page is the FAQ under AppConstants.host8088Url, with the extra controls hidden.
        intent7.putExtra("url_name", AppConstants.host8088Url + "/faq.aspx");
        intent7.putExtra("is_menu_tab", true);
        TabHost.TabSpec tab_webs = tabHost
                .newTabSpec("帮助")
                .setIndicator("帮助")
                .setContent(intent7);
        tabHost.addTab(tab_webs);

        // The home tab is the start page unless onCreate picks another one afterwards.
        tabHost.setCurrentTabByTag("首页");

        // Each bar listener repeats one pattern. It sets the pressed icon only for the home and
        // help buttons, the only two with pressed drawables. It colours the chosen button #2F87D2
        // and the rest #999999, checks only the chosen button, and then switches the tab by tag.
        findViewById(R.id.main_tab_jdc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RadioButton) findViewById(R.id.main_tab_jdc)).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.home_shouye_press), null, null);
                ((RadioButton) findViewById(R.id.main_tab_settings)).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.home_bangzhu), null, null);
                ((RadioButton) findViewById(R.id.main_tab_jdc)).setTextColor(Color.parseColor("#2F87D2"));
                ((RadioButton) findViewById(R.id.main_tab_wbjd)).setTextColor(Color.parseColor("#999999"));
                ((RadioButton) findViewById(R.id.main_tab_jsz)).setTextColor(Color.parseColor("#999999"));
                ((RadioButton) findViewById(R.id.main_tab_zzcf)).setTextColor(Color.parseColor("#999999"));
                ((RadioButton) findViewById(R.id.main_tab_settings)).setTextColor(Color.parseColor("#999999"));
                ((RadioButton) findViewById(R.id.main_tab_jdc)).setChecked(true);
                ((RadioButton) findViewById(R.id.main_tab_wbjd)).setChecked(false);
                ((RadioButton) findViewById(R.id.main_tab_jsz)).setChecked(false);
                ((RadioButton) findViewById(R.id.main_tab_zzcf)).setChecked(false);
                ((RadioButton) findViewById(R.id.main_tab_settings)).setChecked(false);
                tabHost.setCurrentTabByTag("首页");
            }
        });

        findViewById(R.id.main_tab_wbjd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RadioButton) findViewById(R.id.main_tab_jdc)).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.home_shouye), null, null);
                ((RadioButton) findViewById(R.id.main_tab_settings)).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.home_bangzhu), null, null);
                ((RadioButton) findViewById(R.id.main_tab_jdc)).setTextColor(Color.parseColor("#999999"));
                ((RadioButton) findViewById(R.id.main_tab_wbjd)).setTextColor(Color.parseColor("#2F87D2"));
                ((RadioButton) findViewById(R.id.main_tab_jsz)).setTextColor(Color.parseColor("#999999"));
                ((RadioButton) findViewById(R.id.main_tab_zzcf)).setTextColor(Color.parseColor("#999999"));
                ((RadioButton) findViewById(R.id.main_tab_settings)).setTextColor(Color.parseColor("#999999"));
                ((RadioButton) findViewById(R.id.main_tab_jdc)).setChecked(false);
                ((RadioButton) findViewById(R.id.main_tab_wbjd)).setChecked(true);
                ((RadioButton) findViewById(R.id.main_tab_jsz)).setChecked(false);
                ((RadioButton) findViewById(R.id.main_tab_zzcf)).setChecked(false);
                ((RadioButton) findViewById(R.id.main_tab_settings)).setChecked(false);
                tabHost.setCurrentTabByTag("网办进度");
            }
        });

        findViewById(R.id.main_tab_jsz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RadioButton) findViewById(R.id.main_tab_jdc)).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.home_shouye), null, null);
                ((RadioButton) findViewById(R.id.main_tab_settings)).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.home_bangzhu), null, null);
                ((RadioButton) findViewById(R.id.main_tab_jdc)).setTextColor(Color.parseColor("#999999"));
                ((RadioButton) findViewById(R.id.main_tab_wbjd)).setTextColor(Color.parseColor("#999999"));
                ((RadioButton) findViewById(R.id.main_tab_jsz)).setTextColor(Color.parseColor("#2F87D2"));
                ((RadioButton) findViewById(R.id.main_tab_zzcf)).setTextColor(Color.parseColor("#999999"));
                ((RadioButton) findViewById(R.id.main_tab_settings)).setTextColor(Color.parseColor("#999999"));
                ((RadioButton) findViewById(R.id.main_tab_jdc)).setChecked(false);
                ((RadioButton) findViewById(R.id.main_tab_wbjd)).setChecked(false);
                ((RadioButton) findViewById(R.id.main_tab_jsz)).setChecked(true);
                ((RadioButton) findViewById(R.id.main_tab_zzcf)).setChecked(false);
                ((RadioButton) findViewById(R.id.main_tab_settings)).setChecked(false);
                tabHost.setCurrentTabByTag("推荐");
                // Opening the 推荐 tab hides the badge that onNewCount shows.
                tuijianNewView.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.main_tab_zzcf).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RadioButton) findViewById(R.id.main_tab_jdc)).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.home_shouye), null, null);
                ((RadioButton) findViewById(R.id.main_tab_settings)).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.home_bangzhu), null, null);
                ((RadioButton) findViewById(R.id.main_tab_jdc)).setTextColor(Color.parseColor("#999999"));
                ((RadioButton) findViewById(R.id.main_tab_wbjd)).setTextColor(Color.parseColor("#999999"));
                ((RadioButton) findViewById(R.id.main_tab_jsz)).setTextColor(Color.parseColor("#999999"));
                ((RadioButton) findViewById(R.id.main_tab_zzcf)).setTextColor(Color.parseColor("#2F87D2"));
                ((RadioButton) findViewById(R.id.main_tab_settings)).setTextColor(Color.parseColor("#999999"));
                ((RadioButton) findViewById(R.id.main_tab_jdc)).setChecked(false);
                ((RadioButton) findViewById(R.id.main_tab_wbjd)).setChecked(false);
                ((RadioButton) findViewById(R.id.main_tab_jsz)).setChecked(false);
                ((RadioButton) findViewById(R.id.main_tab_zzcf)).setChecked(true);
                ((RadioButton) findViewById(R.id.main_tab_settings)).setChecked(false);
                tabHost.setCurrentTabByTag("个人中心");
            }
        });

        findViewById(R.id.main_tab_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RadioButton) findViewById(R.id.main_tab_jdc)).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.home_shouye), null, null);
                ((RadioButton) findViewById(R.id.main_tab_settings)).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.home_bangzhu_press), null, null);
                ((RadioButton) findViewById(R.id.main_tab_jdc)).setTextColor(Color.parseColor("#999999"));
                ((RadioButton) findViewById(R.id.main_tab_wbjd)).setTextColor(Color.parseColor("#999999"));
                ((RadioButton) findViewById(R.id.main_tab_jsz)).setTextColor(Color.parseColor("#999999"));
                ((RadioButton) findViewById(R.id.main_tab_zzcf)).setTextColor(Color.parseColor("#999999"));
                ((RadioButton) findViewById(R.id.main_tab_settings)).setTextColor(Color.parseColor("#2F87D2"));
                ((RadioButton) findViewById(R.id.main_tab_jdc)).setChecked(false);
                ((RadioButton) findViewById(R.id.main_tab_wbjd)).setChecked(false);
                ((RadioButton) findViewById(R.id.main_tab_jsz)).setChecked(false);
                ((RadioButton) findViewById(R.id.main_tab_zzcf)).setChecked(false);
                ((RadioButton) findViewById(R.id.main_tab_settings)).setChecked(true);
                tabHost.setCurrentTabByTag("帮助");
            }
        });


    }

    @Override
    protected void onDestroy() {
        // Unhooks the listeners that hold this activity, so managers stop calling a destroyed
        // screen. super.onDestroy runs last.
        VersionManager.getInstance().removeListener(this.toString());
        passwordCallback = null;
        CarCardManager.clearCountListener();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocationMGR.getInstance().sendPosition("Background");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocationMGR.getInstance().sendPosition("Reback");
    }

    /**
     * Stores the screen size in ServerConfig and creates the app folders before the version check.
     * This means the download folder exists if an update follows.
     */
    private void initData() {
        DisplayMetrics dm = appContext.getResources().getDisplayMetrics();
        ServerConfig.getInstance().setScreenHeight(dm.heightPixels);
        ServerConfig.getInstance().setScreenWidth(dm.widthPixels);

        AppDataManager.getInstance().createAppDirs();
        // May end in onVersionResult on this activity, which was registered as a listener earlier
        // in onCreate.
        VersionManager.getInstance().checkVersionIfPermitted(this);
    }

    @Override
    public void onNewCount(int cnt) {
        // A count of zero or less leaves the badge as it is. Only a click on the 推荐 button hides
        // it.
        if (cnt > 0) {
            tuijianNewView.setVisibility(View.VISIBLE);
            tuijianNewView.setText("new");
        }
    }

    @Override
    public void onVersionResult(boolean hasNewVersion) {
        // A false result changes nothing, so no badge or dialog appears.
        if (hasNewVersion) {
            newMessageView.setVisibility(View.VISIBLE);
            newMessageView.setText("new");
            showUpdateDialog();

        }
    }

    /**
     * The dialog has only a confirm button and cannot be dismissed, so the user's only way out is
     * to start the update.
     */
    private void showUpdateDialog() {

        AlertDialog.Builder alert = new AlertDialog.Builder(this)
                .setTitle("版本更新")
                .setMessage("当前有新版本，请更新")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes any earlier APK first, so the downloaded file is written to a
                        // fresh path.
                        File file = new File(downloadDir, AppConstants.apkName);
                        AppDataManager.getInstance().deleteFile(file);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startDownload();
                            }
                        });
                    }
                });

        AlertDialog dialog = alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Consumes the first Back press so it does not close the dialog. Together with
                // setCancelable(false), this also keeps repeated Back presses and outside touches
                // from dismissing it.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        }).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Runs the HTTP download on a new thread so the UI thread is not blocked. Progress returns
     * through the static progressCallback, not through a direct reference.
     */
    public void startDownload() {
        new Thread() {
            public void run() {
                try {
                    // Only onProgress is used; getTotalLength returns 0 and onPercent does
                    // nothing. The doubles are cast to int before they are forwarded.
                    HttpUtils.downloadFile(ServerConfig.getPath(), downloadDir, AppConstants.apkName, new HttpUtils.ProgressListener() {
                        @Override
                        public void onPercent(int percent) {

                        }

                        @Override
                        public long getTotalLength() {
                            return 0;
                        }

                        @Override
                        public void onProgress(double totalLength, double currentLength) {
                            if (progressCallback != null)
                                progressCallback.onProgress((int) totalLength, (int) currentLength);
                        }
                    });

                } catch (Exception e) {
                    // Any download exception is logged with its message, and the thread then ends.
                    GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "down_load_exception: " + e.getMessage());
                }
            }
        }.start();
    }

    /**
     * Called from the main-thread progress runnable once the byte counts are equal. It closes the
     * progress dialog before the installer opens.
     */
    private void onDownloadComplete() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        installApk();
    }

    private void installApk() {
        Intent installIntent = null;
        try {
            File file = new File(downloadDir, AppConstants.apkName);
            installIntent = new Intent();
            installIntent.setAction(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//如果是7.0android系统
                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                installIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Uri apkUri = FileProvider.getUriForFile(this, "cn.org.lorlario.lorlario.provider", file);
                installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                installIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            startActivity(installIntent);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onProgress(int max, int progress) {
        // A 0/0 update is dropped, so the dialog does not open before the total size is known.
        if (max == 0 && progress == 0)
            return;

        // Once the activity is finishing, no dialog may be shown on it, so late updates are
        // ignored.
        if (isFinishing())
            return;

        // Uses the field handler, which is bound to the thread that built the activity. This lets
        // the worker thread's updates touch the dialog on the UI thread.
        handler.post(new Runnable() {
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(MainActivity1.this);

                    progressDialog.setTitle("正在下载");
                    progressDialog.setMessage("请稍候...");
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                }
                progressDialog.show();
                progressDialog.setMax(max);
                progressDialog.setProgress(progress);
                // Converts bytes to megabytes by dividing by 1024*1024 and formats them with up to
                // two decimals. For example, 2621440 of 5242880 bytes shows 已下载(2.5/5M).
                float b = Float.valueOf("" + max);
                float a = 1024 * 1024;
                float maxSize = b / a;
                float c = Float.valueOf(progress + "");
                float progressSize = c / a;
                DecimalFormat df = new DecimalFormat("#.##");
                progressDialog.setMessage("已下载(" + df.format(progressSize) + "/" + df.format(maxSize) + "M)");
                // The install starts only when the last update reports exactly max bytes. Because
                // both counts pass through the int cast, they must match exactly.
                if (max == progress) {
                    onDownloadComplete();
                }
            }
        });


    }

    /**
     * Created when the activity is constructed, so it already exists before onProgress can run.
     */
    private Handler handler = new Handler();
}
