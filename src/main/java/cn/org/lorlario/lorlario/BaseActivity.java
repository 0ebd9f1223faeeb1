/*
 * Gives the app's screens a shared base. Each activity registers with the response dispatcher, the
 * version manager and the app-wide activity list when it is created, and drops those links in
 * onPause and onDestroy. Server replies arrive in onResponse, which clears the loading indicators,
 * calls the subclass's initDataHook and picks a dialog either by result code or by the size of the
 * reply's "alert" object. When an update is available, onVersionResult leads to downloadUpdate,
 * whose background progress is routed through the static currentListener into onProgress; that
 * method draws a download dialog and, once current equals total, checks the package signature and
 * starts the installer. Subclasses also get form-row building, date and time pickers, and small
 * helpers for toasts, the keyboard and image paths.
 */
package cn.org.lorlario.lorlario;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.org.lorlario.lorlario.adapter.ModelSpinnerAdapter;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.callback.ResponseDispatcher;
import cn.org.lorlario.lorlario.http.HttpManager;
import cn.org.lorlario.lorlario.http.HttpRequestTask;
import cn.org.lorlario.lorlario.http.ProgressCallbacks;
import cn.org.lorlario.lorlario.manager.AppConstants;
import cn.org.lorlario.lorlario.manager.AppDataManager;
import cn.org.lorlario.lorlario.manager.ServerConfig;
import cn.org.lorlario.lorlario.manager.UserManager;
import cn.org.lorlario.lorlario.manager.VersionManager;
import cn.org.lorlario.lorlario.model.AlertMM;
import cn.org.lorlario.lorlario.model.EmptyFormListener;
import cn.org.lorlario.lorlario.model.LabelProvider;
import cn.org.lorlario.lorlario.utils.CommonUtils;
import cn.org.lorlario.lorlario.utils.GZJJLog;
import cn.org.lorlario.lorlario.utils.HttpUtils;
import cn.org.lorlario.lorlario.utils.Task;
import cn.org.lorlario.lorlario.utilsShare.ShareUtils;
import cn.org.lorlario.lorlario.view.AdapterSelectView;
import cn.org.lorlario.lorlario.view.LoadingDialog;
import cn.org.lorlario.lorlario.view.PrivacyDialog;
import cn.org.lorlario.lorlario.view.ShiPeiDialog;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Subclasses must implement initDataHook, which runs at the start of every onResponse call that
 * reaches an activity that is not finishing. Because the class implements all three listener
 * interfaces, one object receives dispatched replies, download progress and version-check results.
 */
public abstract class BaseActivity extends Activity implements ResponseDispatcher.ResponseListener,
        ProgressCallbacks.ProgressListener, VersionManager.VersionListener {

    /**
     * 30MB
     */
    protected final long maxUploadSize = 30 * 1024 * 1024;
    /**
     * 1MB
     */
    protected final long megabyteUnit = 1024 * 1024;
    /**
     * 1KB
     */
    protected final long kilobyteUnit = 1024;
    /**
     * Built once per instance from the SD card path plus "/lorlario/download". The update dialog
     * deletes the old package from this directory, downloadUpdate writes into it and installApk
     * reads from it, so all three must use the same directory and AppConstants.apkName.
     */
    private final String downloadDir = AppDataManager.getInstance().getSdCardPath() + "/lorlario" + "/download";
    /**
     * A Handler made with no arguments binds to the looper of the thread that constructs the
     * activity, which is the main thread. Runnables that onProgress posts from the download thread
     * therefore touch the dialog on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Created on the first showProgressDialog call and then reused for later messages.
     */
    private ProgressDialog progressDialog;
    /**
     * Kept in a field so that the button handlers built inside onResponse can dismiss the dialog
     * they belong to.
     */
    private PrivacyDialog shiPeiDialog;
    /**
     * Created lazily on the first non-zero progress report and cancelled in onDownloadComplete;
     * the same instance is kept for any later download.
     */
    private ProgressDialog downloadDialog;
    /**
     * Each entry is a two-digit code, a hyphen and a label. findVehicleType searches the entries
     * in this order and returns the first one that contains the text it is given.
     */
    public static final String[] vehicleTypes =
            new String[]{"02-小型汽车", "01-大型汽车", "03-使馆汽车", "04-领馆汽车", "05-境外汽车", "06-外籍汽车",
                    "07-普通摩托车", "08-轻便摩托车",
                    "09-使馆摩托车", "10-领馆摩托车", "11-境外摩托车", "12-外籍摩托车", "13-低速车", "14-拖拉机",
                    "15-挂车", "16-教练汽车", "17-教练摩托车",
                    "18-试验汽车", "19-试验摩托车", "20-临时入境汽车", "21-临时入境摩托车", "22-临时行驶车",
                    "23-警用汽车", "24-警用摩托",
                    "25-原农机号牌", "26-香港入出境车", "27-澳门入出境车", "31-武警号牌", "32-军队号牌", "41-无号牌",
                    "42-假号牌", "43-挪用号牌",
                    "51-大型新能源汽车", "52-小型新能源汽车", "99-其他号牌",
            };
    /**
     * Set in onCreate; createItemView inflates rows with it, so rows can be built only after
     * onCreate has run.
     */
    protected LayoutInflater inflater;
    /**
     * LoadingDialog
     */
    private LoadingDialog loadingDialog;
    /**
     * The four header fields stay null until a subclass calls bindHeadViews.
     */
    protected RelativeLayout headViewLayout;
    protected TextView leftTopButton;
    protected TextView rightTopButton;
    protected TextView headTitleView;
    /**
     * Replaced on every handleResponse call, so it always holds the most recent request. The
     * alert-dialog handlers in onResponse dispatch through whichever helper is current when a
     * button is pressed.
     */
    protected HttpRequestTask requestHelper;
    protected Task[] tasks = new Task[5];
    /**
     * Gives at least one integer digit and exactly one decimal digit, for example 3 becomes "3.0"
     * and 12.36 becomes "12.4".
     */
    protected DecimalFormat decimalFormat = new DecimalFormat("######0.0"); // 格式化设置
    /**
     * Starts as CommonUtils.today(). Both pickers overwrite it, and the time picker puts its
     * result in front of the chosen time.
     */
    private String selectedDate = CommonUtils.today();
    /**
     * Being static, the field is shared by every instance and can still point to an activity after
     * another one takes over. downloadUpdate's thread reads it afresh on each progress callback.
     */
    public static ProgressCallbacks.ProgressListener currentListener = null;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Every newly created or resumed activity replaces the static progress target, so download
        // progress always reaches the latest activity to run onCreate or onResume.
        currentListener = this;
        VersionManager.getInstance().addListener(this.toString(), this);
        // Registering with the dispatcher lets replies reach onResponse. Adding this activity to
        // the global list lets GZJJApp.finishAll close it at logout.
        ResponseDispatcher.register(this);
        GZJJApp.addActivity(this);
        // Runs on every creation, so each new screen checks the permissions again.
        checkPermissions();
    }

    protected void checkPermissions() {
        // Prompts are skipped until the SYS preference "already_show" holds true. While it holds
        // false, no permission is requested at all.
        boolean already = (boolean) ShareUtils.getInstance().getValue(ShareUtils.ESHARE.SYS, "already_show", ShareUtils.ETYPE.BOOL);
        if (!already) {
            return;
        }
        // If even one of the seven permissions is not granted, the whole list is requested with
        // request code 1000, not only the missing ones.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                ||ContextCompat.checkSelfPermission(this, Manifest.permission.REQUEST_INSTALL_PACKAGES) != PackageManager.PERMISSION_GRANTED) {
            // An exception thrown by the request is printed and swallowed, so onCreate still
            // finishes.
            try {
                ActivityCompat.requestPermissions(this, new String[]{
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA,
                                Manifest.permission.REQUEST_INSTALL_PACKAGES
                        },
                        1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Puts back the version listener that onPause removed and takes back currentListener, so
     * returning to a screen makes it the target for progress again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        currentListener = this;
        VersionManager.getInstance().addListener(this.toString(), this);
    }

    @Override
    protected void onPause() {
        // The key must be the same toString() value used in onCreate's addListener, or the
        // listener is never removed. onResume adds it again.
        VersionManager.getInstance().removeListener(this.toString());
        super.onPause();
    }

    /**
     * The version listener is not removed here because onPause, which runs before destruction, has
     * already removed it.
     */
    @Override
    protected void onDestroy() {
        ResponseDispatcher.unregister(this);
        GZJJApp.removeActivity(this);
        super.onDestroy();
    }

    /**
     * Call after setContentView with a layout that contains these four ids. Otherwise findViewById
     * returns null; the casts also assume these view types.
     */
    protected void bindHeadViews() {
        headViewLayout = (RelativeLayout) findViewById(R.id.head_view_layout);
        leftTopButton = (TextView) findViewById(R.id.btn_leftTop);
        rightTopButton = (TextView) findViewById(R.id.btn_rightTop);
        headTitleView = (TextView) findViewById(R.id.tv_head);
    }

    /**
     * Called at the start of each onResponse, before any dialog is built, so subclasses can
     * refresh their own state whatever the result code.
     */
    public abstract void initDataHook();

    /**
     * A callback without a tag is ignored. As in the managers, each request gets its own request
     * helper, so its reply reaches this callback.
     */
    protected void handleResponse(ResponseCallback callback) {
        // createRequest() is called once for each submit, and its JSON string becomes the post
        // body. The callback's op type and tag are passed along to route the reply.
        if (callback != null && callback.getTag() != null) {
            requestHelper = new HttpRequestTask();
            requestHelper.setListener(callback);
            requestHelper.queuePostWithType(callback.getOpType(), callback.createRequest().toString(),
                    callback.getTag());
        }
    }

    /**
     * Same as the overload above, but the request is queued as an upload of the file at loadFlag.
     */
    protected void handleResponse(ResponseCallback callback, String loadFlag) {
        // loadFlag is passed through unchanged next to the request body; the tag check works as in
        // the plain overload.
        if (callback != null && callback.getTag() != null) {
            requestHelper = new HttpRequestTask();
            requestHelper.setListener(callback);
            requestHelper.queueUploadWithType(callback.getOpType(),
                    callback.createRequest().toString(), loadFlag, callback.getTag());
        }
    }

    /**
     * Every subclass inflates menu_base unless it overrides this method; returning true shows the
     * menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_base, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed with no action; every other item is passed to the
        // superclass.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onVersionResult(boolean success) {
        // The loading indicator is cleared whatever the result, because a check may have been
        // started behind it.
        hideLoading();
        // A failed check shows a "latest version" toast only on the AboutUSUI screen; on other
        // screens a failure does nothing more.
        if (!success && this instanceof AboutUSUI) {
            showToast("当前已是最新版本");
            return;
        }
        if (success) {
            // The dialog has a single confirm button and cannot be cancelled by touch or by the
            // back key, so confirming is the only way to close it.
            if (!isFinishing()) {
                GZJJLog.log(GZJJLog.LOGINFO.E, "zj", "shengjitishi lailo new ---->");
                AlertDialog dialog =
                        (new AlertDialog.Builder(this)).setTitle("版本更新")
                                .setMessage("当前有新版本，请更新")
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // Any package left over from an earlier download is
                                                // deleted before the new download starts.
                                                File apkFile = new File(downloadDir, AppConstants.apkName);
                                                AppDataManager.getInstance().deleteFile(apkFile);
                                                // The click already runs on the UI thread, so
                                                // runOnUiThread runs this at once; downloadUpdate
                                                // only starts a thread and returns.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        downloadUpdate();
                                                    }
                                                });


                                            }
                                        }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                // Returning true on the first back press consumes the key, so back
                                // cannot close the update prompt.
                                if (keyCode == KeyEvent.KEYCODE_BACK
                                        && event.getRepeatCount() == 0) {// 拦截BACK按钮事件
                                    return true;
                                } else {
                                    return false;
                                }
                            }
                        }).create();
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }
    }


    public void downloadUpdate() {

        Thread th = new Thread() {
            @Override
            public void run() {
                try {
                    // Runs on a background thread. Progress goes to the static currentListener,
                    // which is the activity resumed most recently, not necessarily this one. A
                    // failure is only logged, and no dialog or retry follows.
                    HttpUtils.downloadFile(ServerConfig.getPath(), downloadDir, AppConstants.apkName, new HttpUtils.ProgressListener() {
                        @Override
                        public void onProgress(double total, double current) {
                            // currentListener stays null until the first activity runs onCreate.
                            // The double values are truncated to int, and onProgress treats them
                            // as byte counts.
                            if (currentListener != null) {
                                currentListener.onProgress((int) total, (int) current);
                            }
                        }

                        @Override
                        public long getTotalLength() {
                            return 0;
                        }

                        @Override
                        public void onPercent(int progress) {

                        }

                    });
                } catch (Exception e) {
                    GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "down_load_exception: " + e.getMessage());
                }
            }
        };
        th.start();
    }

    /**
     * Runs inside the runnable that onProgress posts, so it is on the main thread. The progress
     * dialog is closed before the installer starts.
     */
    private void onDownloadComplete() {
        if (downloadDialog != null) {
            downloadDialog.cancel();
        }
        installApk();
    }

    /**
     * The signature check comes first. If it fails, the package is deleted, a toast asks the user
     * to download again, and the installer is never started.
     */
    private void installApk() {
        try {
            //更新应用
            File apkFile = new File(downloadDir, AppConstants.apkName);
            if (!hasMatchingSignature(apkFile)) {
                AppDataManager.getInstance().deleteFile(apkFile);
                showToast("安装包校验失败，请重新下载");
                return;
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Uri uri = FileProvider.getUriForFile(this, "cn.org.lorlario.lorlario.provider", apkFile);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            } else {
                // Older versions accept a plain file Uri for the installer.
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the package name and signatures of the downloaded archive. It returns true only when
     * the package name equals this app's and both signature arrays have the same length, order and
     * contents. A null or empty archive signature list returns false, and so does any exception,
     * which installApk then treats as a failed check.
     */
    private boolean hasMatchingSignature(File apkFile) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return archive.signatures != null && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onResponse(final String message, int resultCode, final JSONObject json) {
        // A finishing activity ignores the reply completely, including initDataHook and the
        // loading cleanup.
        if (isFinishing()) {
            return;
        }
        initDataHook();
        hideLoading();
        hideProgressDialog();
        // This code shows the message as a toast only. No dialog is built and the "alert" object
        // is not checked.
        if (resultCode == -2001) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(message);
                }
            });
            return;
        }
        AlertDialog.Builder builder = null;
        // This code gives a two-button dialog. Confirm releases HttpManager, fetches its instance
        // again and reports whether it is initialized; cancel only closes the dialog.
        if (resultCode == -2000) {
            builder = new AlertDialog.Builder(this)
                    .setTitle("提示").setMessage(message)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                            HttpManager.getInstance().release();
                            // 重新获取网络实例
                            HttpManager.getInstance();

                            hideLoading();
                            if (HttpManager.getInstance().isInitialized()) {
                                showToast("网络初始化成功");
                            } else {
                                showToast("网络初始化失败");
                            }
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    });
        } else if (resultCode == -174 || resultCode == -175) {
            builder = new AlertDialog.Builder(this)
                    .setTitle("提示").setMessage(message)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                            UserManager.getInstance().logout();
                            Intent intent = new Intent(BaseActivity.this, LoginUI.class);
                            BaseActivity.this.startActivity(intent);
                            GZJJApp.finishAll();
                        }
                    });
        } else if (resultCode == -242) {
            builder = new AlertDialog.Builder(this);

            // The message is split on "&". For "text&page" the dialog shows "text", and "查看帮助"
            // opens "page" in WebViewActivity. A message made only of "&", such as "&&", splits
            // into an empty array, and the built-in notice text is shown instead.
            final String[] parts = message.split("&");
            if (parts != null && parts.length > 1) {
                builder.setTitle("提示").setMessage(parts[0])
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();
                            }
                        })
                        .setPositiveButton("查看帮助", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();
                                WebViewActivity.startForResult(BaseActivity.this, parts[1], true, 0);
                            }
                        });
            } else {
                builder.setTitle("提示")
                        .setMessage(parts != null && parts.length != 0 ? parts[0] : "当前手机号码没有在“示例服务平台”微信小程序中进行授权，为了您在业务使用中正常接收服务验证码，请到小程序中进行授权，详情操作请查看系统公告或帮助。" )
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();
                            }
                        });
            }
        } else {

            // Every other result code shows the message in a dialog with one button that only
            // closes it.
            builder = new AlertDialog.Builder(this)
                    .setTitle("提示").setMessage(message)
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    });
        }
        // A final copy so that the runnable below can capture the chosen builder.
        final AlertDialog.Builder builder1 = builder;
        // The plain dialog is shown only when the response has no "alert" object or that object
        // has 3 or fewer keys. The dialog below needs more than 3 keys. Both checks use
        // optJSONObject, so a missing or non-object "alert" counts as absent.
        if (!(json.optJSONObject("alert") != null && json.optJSONObject("alert").length() > 3)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog dialog = builder1.create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);
                    // isFinishing is checked again at show time, because the activity may have
                    // started finishing after the first check.
                    if (!isFinishing()) {
                        dialog.show();
                    }
                }
            });
        }
        // The whole reply, not just "alert", is turned into the model. A null model means neither
        // this dialog nor the plain one is shown.
        if (json.optJSONObject("alert") != null && json.optJSONObject("alert").length() > 3) {
            AlertMM alert = AlertMM.jsonToModel(json);
            if (alert != null) {
                // The three button handlers are identical. Each dismisses the dialog and, when
                // isOk is false, passes the whole reply back through the current requestHelper,
                // that is, the helper of the most recent handleResponse call.
                shiPeiDialog =
                        new PrivacyDialog(this, new ShiPeiDialog(this).applyAlert(alert,
                                new ShiPeiDialog.ButtonHandler() {
                                    @Override
                                    public void onAction(boolean isOk) {
                                        shiPeiDialog.dismiss();
                                        if (!isOk) {
                                            if (requestHelper != null && json != null) {
                                                requestHelper.dispatchResponse(json);
                                            }
                                        }
                                    }
                                }, new ShiPeiDialog.ButtonHandler() {
                            @Override
                            public void onAction(boolean isOk) {
                                shiPeiDialog.dismiss();
                                if (!isOk) {
                                    if (requestHelper != null && json != null) {
                                        requestHelper.dispatchResponse(json);
                                    }
                                }
                            }
                        }, new ShiPeiDialog.ButtonHandler() {
                            @Override
                            public void onAction(boolean isOk) {
                                shiPeiDialog.dismiss();
                                if (!isOk) {
                                    if (requestHelper != null && json != null) {
                                        requestHelper.dispatchResponse(json);
                                    }
                                }
                            }
                        }));
                // Touch and back cannot close this dialog, so one of its buttons must be used.
                shiPeiDialog.setCanceledOnTouchOutside(false);
                shiPeiDialog.setCancelable(false);

                shiPeiDialog.show();

            }
        }

    }

    /**
     * Posts to the UI thread, so it can be called from any thread, including from reply handling
     * or the download thread.
     */
    protected void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });

    }

    protected void log(String message) {
        GZJJLog.log(GZJJLog.LOGINFO.I, "zj", message);
    }

    @Override
    public void onProgress(final int total, final int current) {
        // A report of 0 of 0 is ignored, as is any report that arrives while the activity is
        // finishing.
        if (total == 0 && current == 0) {
            return;
        }
        if (isFinishing()) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The dialog is built once and reused. The maximum is set before the progress on
                // each call so that the new value is not clamped to an older maximum.
                if (downloadDialog == null) {
                    downloadDialog = new ProgressDialog(BaseActivity.this);
                    downloadDialog.setTitle("正在下载");
                    downloadDialog.setMessage("请稍候...");
                    downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    downloadDialog.setCancelable(false);
                    downloadDialog.setCanceledOnTouchOutside(false);
                }
                downloadDialog.show();
                downloadDialog.setMax(total);
                downloadDialog.setProgress(current);

                // Bytes are converted to megabytes and shown with up to two decimals, for example
                // total 5,242,880 and current 2,621,440 give "已下载(2.5/5M)".
                Float totalF = Float.valueOf(total);
                totalF = totalF / megabyteUnit;
                Float currentF = Float.valueOf(current);
                currentF = currentF / megabyteUnit;
                DecimalFormat format = new DecimalFormat("#.##");
                downloadDialog.setMessage("已下载(" + format.format(currentF.doubleValue()) + "/" + format.format(totalF.doubleValue()) + "M" + ")");
                // Completion is detected only when current exactly equals total; it then closes
                // the dialog and moves on to the install.
                if (total == current) {
                    onDownloadComplete();
                }
            }
        });
    }

    protected void showLoading() {
        // Uses an empty message.
        showLoading("");
    }

    protected void showLoading(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is created on the first call with that call's message. Later calls
                // reuse it and only change the text through showMessage. When the activity is
                // finishing, nothing is created or shown.
                if (loadingDialog == null && !isFinishing()) {
                    loadingDialog = new LoadingDialog(BaseActivity.this, message);
                }
                if (!isFinishing()) {
                    loadingDialog.showMessage(message);
                }
            }
        });
    }

    protected void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismisses only a dialog that is showing, and only while the activity is not
                // finishing.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    if (!isFinishing()) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
    }

    protected void showProgressDialog(String message) {
        // Any dialog already showing is hidden first. The one instance is then reused with the new
        // message.
        hideProgressDialog();
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    protected void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    // 隐藏虚拟键盘
    protected void hideKeyboard(EditText editText) {
        // A null view is ignored. The window token of the view identifies the window whose
        // keyboard is closed.
        if (editText == null) {
            return;
        }
        // 隐藏虚拟键盘
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Keeps the text but stops further editing.
     */
    protected void lockInput(EditText editText) {
        editText.setEnabled(false);
    }

    /**
     * The file path of a picked image: the MediaStore DATA column of a content Uri, or the path of a
     * file Uri; null when it cannot be found.
     */
    protected String getImagePath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        // The cursor is closed in finally, even when getColumnIndexOrThrow throws. An empty cursor
        // returns null.
        try {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * An empty or null id returns "". The match is by substring, so "02" returns "02-小型汽车", "1"
     * returns "01-大型汽车" (the first entry containing "1"), and "88" returns "".
     */
    protected String findVehicleType(String carId) {
        if (TextUtils.isEmpty(carId)) {
            return "";
        }
        for (int i = 0; i < vehicleTypes.length; i++) {
            if (vehicleTypes[i].contains(carId)) {
                return vehicleTypes[i];
            }
        }
        return "";
    }

    /*
            * 弹出时间选择器对话框
            */

    public void showDatePicker(final TextView textView) {
        // The picker opens at today's date. Calendar months and onDateSet months both count from
        // 0, so m + 1 is shown. Month index 2 with day 5 gives "<year>-03-05", and month index 9
        // gives "10".
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        Date date = new Date();// 取时间
        calendar.setTime(date);
        int y = calendar.get(Calendar.YEAR);
        int m = calendar.get(Calendar.MONTH);
        int d = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dp =
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int y, int m, int d) {
                        selectedDate =
                                y + "-" + (m < 9 ? "0" + (m + 1) : (m + 1)) + "-"
                                        + (d <= 9 ? ("0" + d) : d);
                        // The result is also kept in selectedDate, so a later time pick uses this
                        // date.
                        textView.setText(selectedDate);
                    }
                }, y, m, d);
        dp.show();
    }

    /**
     * The time dialog is shown first and the date dialog last, so the date dialog appears on top.
     * The date callback only stores selectedDate. The time callback reads selectedDate when the
     * time is set, so if the date dialog is cancelled the earlier or default date is used. Hour 8
     * and minute 5 give "<date> 08:05:00", in 24-hour mode.
     */
    protected void showDateTimePicker(final TextView textView) {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        Date date = new Date();// 取时间
        calendar.setTime(date);
        int y = calendar.get(Calendar.YEAR);
        int m = calendar.get(Calendar.MONTH);
        int d = calendar.get(Calendar.DAY_OF_MONTH);
        TimePickerDialog tp =
                new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int h, int min) {
                        textView.setText(selectedDate
                                + " "
                                + (h <= 9 ? ("0" + h) : h)
                                + ":"
                                + (min <= 9 ? ("0" + min) : min)
                                + ":00");
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        tp.show();
        DatePickerDialog dp =
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int y, int m, int d) {
                        selectedDate =
                                y + "-" + (m < 9 ? "0" + (m + 1) : (m + 1)) + "-"
                                        + (d <= 9 ? ("0" + d) : d);
                    }
                }, y, m, d);
        dp.show();
    }

    protected View createItemView(String keyinput, String keyvalue,
                                  ModelSpinnerAdapter<?> adapter, ECHILD choice, boolean selectable,
                                  boolean spinnerSelectable, boolean radiogroupSelectable,
                                  View.OnClickListener clickListener, String action) {
        // A fresh listener is made for each row, so the rows do not share listener state.
        EmptyFormListener onlyListener = new EmptyFormListener();
        return createItemView(keyinput, keyvalue, adapter, choice, selectable, spinnerSelectable,
                radiogroupSelectable, clickListener, action, onlyListener);
    }

    /**
     * Chooses which widget of the shared row layout stays visible. The value is also stored as the
     * tag of the row's label view.
     */
    public enum ECHILD {TEXTVIEW, EDITTEXT, SPINNER, ARROW, NULLITEM, RADIOGROUP, TEXTVIEWDEL, TONGXUNLU, TOUPIAO}

    protected View createItemView(String keyinput, String keyvalue,
                                  ModelSpinnerAdapter<?> adapter, ECHILD choice, boolean itemSelectable, boolean spinnerSelectable, boolean radiogroupSelectable, View.OnClickListener clickListener, String action, final EmptyFormListener onlyListener) {

        // Every row comes from the same layout, which holds all possible widgets; the branches
        // further down hide the ones this row does not use.
        View mView = inflater.inflate(R.layout.jwt_tongyong_item, null);
        final TextView tv_shishu = (TextView) mView.findViewById(R.id.jwt_tongyong_item_tishi);
        tv_shishu.setText(keyinput);
        tv_shishu.setTag(choice);
        final TextView tishi = (TextView) mView.findViewById(R.id.jwt_tongyong_item_show_text);
        Spinner spinner = null;
        // With a click listener the value becomes a hint, so the row looks empty until the user
        // picks something.
        if (clickListener == null) {
            tishi.setText(keyvalue);
        } else {
            tishi.setHint(keyvalue);
        }
        // The same listener receives text changes from both the text view and the edit field,
        // along with radio and spinner events.
        tishi.addTextChangedListener(onlyListener);
        EditText showview = (EditText) mView.findViewById(R.id.jwt_tongyong_item_input);
        ImageView jt = (ImageView) mView.findViewById(R.id.jwt_tongyong_item_arow);
        LinearLayout toupiao_layout = (LinearLayout) mView.findViewById(R.id.toupiao_jizhi_layout);
        showview.addTextChangedListener(onlyListener);
        // For these actions the field accepts digits and a decimal point but no sign, because
        // DigitsKeyListener is given sign=false and decimal=true.
        if (action.equals("wjfs") || action.equals("gcts") || action.equals("jbsc")
                || action.equals("ycycsl")) {
            showview.setKeyListener(new DigitsKeyListener(false, true));
        }
        // The value is filled in as real text only for the actions xm, sjhm and sfzmhm while the
        // user is logged in. In every other case it is shown as a hint.
        if (UserManager.getInstance().isLoggedOut()
                || (!action.equals("xm") && !action.equals("sjhm") && !action.equals("sfzmhm"))) {
            showview.setHint(keyvalue);
        } else {
            showview.setText(keyvalue);
        }
        showview.setEnabled(itemSelectable);
        showview.setBackgroundResource(itemSelectable ? R.drawable.jwt_input_bg_use
                : R.drawable.jwt_input_bg);
        RadioGroup radioGroup = (RadioGroup) mView.findViewById(R.id.jwt_tongyong_item_radiogroup);
        radioGroup.setOnCheckedChangeListener(onlyListener);
        spinner = (Spinner) mView.findViewById(R.id.jwt_tongyong_item_spinner);
        spinner.setOnItemSelectedListener(onlyListener);
        spinner.setAdapter(adapter);
        spinner.setEnabled(spinnerSelectable);
        // When the spinner is locked, the first item whose label equals keyvalue is selected.
        // Every adapter item is cast to LabelProvider, so items must implement it. With no match
        // the default selection stays.
        if (!spinnerSelectable && adapter != null) {
            for (int k = 0; k < adapter.getCount(); k++) {
                if (((LabelProvider) adapter.getItems().get(k)).getLabel().equals(keyvalue)) {
                    spinner.setSelection(k);
                    break;
                }
            }
        }
        // Both radio buttons follow radiogroupSelectable, and their labels come from the listener.
        radioGroup.findViewById(R.id.jwt_tongyong_item_radiogroup_yes).setEnabled(radiogroupSelectable);
        radioGroup.findViewById(R.id.jwt_tongyong_item_radiogroup_no).setEnabled(radiogroupSelectable);
        ((RadioButton) radioGroup.findViewById(R.id.jwt_tongyong_item_radiogroup_yes))
                .setText(onlyListener.getPositiveLabel());
        ((RadioButton) radioGroup.findViewById(R.id.jwt_tongyong_item_radiogroup_no))
                .setText(onlyListener.getNegativeLabel());

        AdapterSelectView AdapterSelectView =
                (AdapterSelectView) mView.findViewById(R.id.yujing_chuli_ui_bottom_lianxiren);

        // Each branch shows the widget its type needs and hides the others.
        if (choice == ECHILD.TEXTVIEW) {
            tishi.setVisibility(View.VISIBLE);
            showview.setVisibility(View.GONE);
            spinner.setVisibility(View.GONE);
            jt.setVisibility(View.GONE);
            radioGroup.setVisibility(View.GONE);
            AdapterSelectView.setVisibility(View.GONE);
            toupiao_layout.setVisibility(View.GONE);
            tishi.setBackgroundResource(clickListener != null ? R.drawable.jwt_input_bg_use : R.drawable.jwt_input_bg);
        } else if (choice == ECHILD.TEXTVIEWDEL) {
            tishi.setVisibility(View.VISIBLE);
            showview.setVisibility(View.GONE);
            spinner.setVisibility(View.GONE);
            jt.setVisibility(View.VISIBLE);
            jt.setImageResource(R.drawable.delete);
            radioGroup.setVisibility(View.GONE);
            toupiao_layout.setVisibility(View.GONE);
            tishi.setBackgroundResource(clickListener != null ? R.drawable.jwt_input_bg_use : R.drawable.jwt_input_bg);
            AdapterSelectView.setVisibility(View.GONE);
            jt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onlyListener.bindView(tishi);
                }
            });
        } else if (choice == ECHILD.EDITTEXT) {
            tishi.setVisibility(View.GONE);
            showview.setVisibility(View.VISIBLE);
            spinner.setVisibility(View.GONE);
            jt.setVisibility(View.GONE);
            radioGroup.setVisibility(View.GONE);
            AdapterSelectView.setVisibility(View.GONE);
            toupiao_layout.setVisibility(View.GONE);
        } else if (choice == ECHILD.SPINNER) {
            tishi.setVisibility(View.GONE);
            showview.setVisibility(View.GONE);
            spinner.setVisibility(View.VISIBLE);
            radioGroup.setVisibility(View.GONE);
            AdapterSelectView.setVisibility(View.GONE);
            toupiao_layout.setVisibility(View.GONE);
            // The arrow is shown only while the spinner can be changed.
            jt.setVisibility(spinnerSelectable ? View.VISIBLE : View.GONE);
        } else if (choice == ECHILD.RADIOGROUP) {
            // "1" checks the yes button; any other value, including an empty string, checks no.
            if (keyvalue.equals("1")) {
                ((RadioButton) radioGroup.findViewById(R.id.jwt_tongyong_item_radiogroup_yes))
                        .setChecked(true);
            } else {
                ((RadioButton) radioGroup.findViewById(R.id.jwt_tongyong_item_radiogroup_no))
                        .setChecked(true);
            }
            tishi.setVisibility(View.GONE);
            spinner.setVisibility(View.GONE);
            showview.setVisibility(View.GONE);
            jt.setVisibility(View.GONE);
            toupiao_layout.setVisibility(View.GONE);
            radioGroup.setVisibility(View.VISIBLE);
            AdapterSelectView.setVisibility(View.GONE);
        } else if (choice == ECHILD.ARROW) {
            tishi.setVisibility(View.GONE);
            spinner.setVisibility(View.GONE);
            showview.setVisibility(View.GONE);
            jt.setVisibility(View.VISIBLE);
            radioGroup.setVisibility(View.GONE);
            AdapterSelectView.setVisibility(View.GONE);
            toupiao_layout.setVisibility(View.GONE);
            mView.setBackgroundResource(R.drawable.list_bg_selector);
        } else if (choice == ECHILD.TONGXUNLU) {
            tishi.setVisibility(View.GONE);
            spinner.setVisibility(View.GONE);
            showview.setVisibility(View.GONE);
            radioGroup.setVisibility(View.GONE);
            AdapterSelectView.setVisibility(View.VISIBLE);
            jt.setVisibility(View.VISIBLE);
            toupiao_layout.setVisibility(View.GONE);
        } else if (choice == ECHILD.TOUPIAO) {
            tishi.setVisibility(View.GONE);
            spinner.setVisibility(View.GONE);
            showview.setVisibility(View.GONE);
            radioGroup.setVisibility(View.GONE);
            AdapterSelectView.setVisibility(View.GONE);
            jt.setVisibility(View.VISIBLE);
            toupiao_layout.setVisibility(View.GONE);
            toupiao_layout.setVisibility(View.VISIBLE);
        } else {
            tishi.setVisibility(View.GONE);
            spinner.setVisibility(View.GONE);
            showview.setVisibility(View.GONE);
            jt.setVisibility(View.GONE);
            radioGroup.setVisibility(View.GONE);
            AdapterSelectView.setVisibility(View.GONE);
            toupiao_layout.setVisibility(View.GONE);
        }

        // The action string becomes the row's tag, so a single click listener can tell the rows
        // apart.
        mView.setTag(action);
        mView.setOnClickListener(clickListener);
        return mView;

    }

}
