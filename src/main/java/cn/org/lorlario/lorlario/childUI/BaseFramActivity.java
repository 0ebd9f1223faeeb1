/*
 * Base activity that wires each screen into app-wide services and handles their callbacks with
 * dialogs. On creation it registers with the response dispatcher, the activity registry and the
 * version manager, and it undoes these in onPause and onDestroy. Requests go out through
 * sendRequest, which also remembers the task. Failed results come back to onResponse, which picks
 * a dialog by result code. A positive version check leads to a blocking update prompt, a
 * background APK download, a progress dialog fed by onProgress, and then the system installer once
 * the byte counts match.
 */
package cn.org.lorlario.lorlario.childUI;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.lorlario.lorlario.GZJJApp;
import cn.org.lorlario.lorlario.LoginUI;
import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.WebViewActivity;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.callback.ResponseDispatcher;
import cn.org.lorlario.lorlario.http.HTTPDownLoadListener;
import cn.org.lorlario.lorlario.http.HttpManager;
import cn.org.lorlario.lorlario.http.HttpRequestTask;
import cn.org.lorlario.lorlario.http.ProgressCallbacks;
import cn.org.lorlario.lorlario.manager.AppConstants;
import cn.org.lorlario.lorlario.manager.AppDataManager;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.manager.UserManager;
import cn.org.lorlario.lorlario.manager.VersionManager;
import cn.org.lorlario.lorlario.model.AlertMM;
import cn.org.lorlario.lorlario.utils.Task;
import cn.org.lorlario.lorlario.utils.CommonUtils;
import cn.org.lorlario.lorlario.utils.GZJJLog;
import cn.org.lorlario.lorlario.view.LoadingDialog;
import cn.org.lorlario.lorlario.view.PrivacyDialog;
import cn.org.lorlario.lorlario.view.ShiPeiDialog;

import java.io.File;
import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * Subclasses inherit the header-view fields and the loading and toast helpers. They also inherit
 * the result-code handling in onResponse, so overriding a callback without calling super skips
 * these dialogs.
 */
public class BaseFramActivity extends FragmentActivity implements ResponseDispatcher.ResponseListener, ProgressCallbacks.ProgressListener, VersionManager.VersionListener {
    protected TextView leftTopButton;
    protected TextView rightTopButton;
    protected TextView headTitle;
    protected RelativeLayout headViewLayout;
    /**
     * Holds the task created by the latest sendRequest call. The alert-dialog buttons in
     * onResponse re-dispatch responses through it, so a newer request replaces the task they use.
     */
    private HttpRequestTask httpRequest;
    protected LayoutInflater layoutInflater;

    private ProgressDialog downloadDialog;

    /**
     * Static and reassigned in onCreate and onResume, so it points at whichever activity was
     * created or resumed most recently.
     */
    public static ProgressCallbacks.ProgressListener activeListener;
    private PrivacyDialog matchDialog;
    /**
     * Fixed when the activity is built, under the SD-card path plus "/lorlario/download/" and the
     * APK name. The update prompt deletes this file, the download writes it, and installApk reads
     * it, so all three must use this one path.
     */
    private final String downloadPath = AppDataManager.getInstance().getSdCardPath()+ "/lorlario/download/" + AppConstants.apkName;
    /**
     * Created on the first showLoadingDialog call and reused afterwards, with only its message
     * changed.
     */
    private LoadingDialog loadingDialog;
    private ProgressDialog progressDialog;
    /**
     * Created when the activity is constructed, so posted runnables run on that thread's looper.
     * This lets onProgress touch the dialog from download callbacks.
     */
    private Handler handler = new Handler();


    /**
     * Each entry is a two-digit code, a hyphen and a label. The codes are not contiguous, so an
     * entry's index is not its code; for example, index 0 holds code 02 and index 1 holds code 01.
     */
    public static final String[] CAR_TYPES = new String[]{
            "02-小型汽车",
            "01-大型汽车",
            "03-使馆汽车",
            "04-领馆汽车",
            "05-境外汽车",
            "06-外籍汽车",
            "07-普通摩托车",
            "08-轻便摩托车",
            "09-使馆摩托车",
            "10-领馆摩托车",
            "11-境外摩托车",
            "12-外籍摩托车",
            "13-低速车",
            "14-拖拉机",
            "15-挂车",
            "16-教练汽车",
            "17-教练摩托车",
            "18-试验汽车",
            "19-试验摩托车",
            "20-临时入境汽车",
            "21-临时入境摩托车",
            "22-临时行驶车",
            "23-警用汽车",
            "24-警用摩托",
            "25-原农机号牌",
            "26-香港入出境车",
            "27-澳门入出境车",
            "31-武警号牌",
            "32-军队号牌",
            "41-无号牌",
            "42-假号牌",
            "43-挪用号牌",
            "51-大型新能源汽车",
            "52-小型新能源汽车",
            "99-其他号牌",
    };
    protected Task[] cacheSlots = new Task[5];

    private void init() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The inflater is fetched after super.onCreate so that subclasses can use it in their own
        // onCreate.
        super.onCreate(savedInstanceState);

        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The activity becomes the static progress listener and joins the version manager under
        // its toString() key; onPause removes it under the same key.
        activeListener = this;
        VersionManager.getInstance().addListener(this.toString(), this);

        // Registration here is matched by unregister in onDestroy, so responses can still arrive
        // while the activity is paused.
        ResponseDispatcher.register(this);

        // Adds the activity to the application's list, which GZJJApp.finishAll uses to close every
        // screen on logout.
        GZJJApp.addActivity(this);

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers again on every resume because onPause removed the version listener; the static
        // progress listener moves back to this screen.
        activeListener = this;
        VersionManager.getInstance().addListener(this.toString(), this);
    }

    @Override
    protected void onPause() {
        // Removed before super.onPause so that no update prompt is built for a screen leaving the
        // foreground.
        VersionManager.getInstance().removeListener(this.toString());
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, mirroring the order used in onCreate.
        ResponseDispatcher.unregister(this);

        GZJJApp.removeActivity(this);

        super.onDestroy();
    }

    protected void initViews() {
        // Looks up the shared header views by id, so call it only after the subclass has set a
        // layout containing them; otherwise the fields stay null.
        headViewLayout = (RelativeLayout) findViewById(R.id.head_view_layout);
        leftTopButton = (TextView) findViewById(R.id.btn_leftTop);
        rightTopButton = (TextView) findViewById(R.id.btn_rightTop);
        headTitle = (TextView) findViewById(R.id.tv_head);
    }

    protected void sendRequest(ResponseCallback callback, String keyCodePrefix) {

        // A request with no callback or no tag is dropped silently, and httpRequest keeps its
        // previous task.
        if (callback == null || callback.getTag() == null) {
            return;
        }
        // Each send creates a new task; the callback is set as its listener before queueing, so
        // the response has somewhere to go.
        httpRequest = new HttpRequestTask();
        httpRequest.setListener(callback);

        // The callback supplies the operation type, the request body (serialized with toString)
        // and the tag; the caller supplies the key prefix.
        httpRequest.queueUploadWithType(callback.getOpType(),
                callback.createRequest().toString(),
                keyCodePrefix,
                callback.getTag());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_base, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Returning true consumes the settings item, so subclasses get no further handling for
            // it unless they override this method.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onVersionResult(boolean hasNewVersion) {
        // The loading dialog is hidden for both outcomes, including when no update exists.
        dismissLoadingDialog();
        // Nothing is shown when there is no update, or when the activity is already closing and a
        // dialog could not be attached.
        if (!hasNewVersion || isFinishing()) {
            return;
        }
        GZJJLog.log(GZJJLog.LOGINFO.E,"zj","shengjitishi lailo new ---->");

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("版本更新")
                .setMessage("当前有新版本，请更新")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Any earlier file at the download path is deleted before a new download
                        // starts, so the installer never opens a stale or partial APK.
                        File updateFile = new File(downloadPath);
                        AppDataManager.getInstance().deleteFile(updateFile);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                downloadApk();
                            }
                        });
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        // Swallows the first Back press so the prompt cannot be dismissed;
                        // together with setCancelable(false), the confirm button is the only way
                        // out.
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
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


    /**
     * 开启下载
     */
    public void downloadApk() {
        // Runs on a new thread so that the blocking download does not stall the UI. Progress is
        // reported separately through onProgress.
        new Thread() {
            @Override
            public void run() {
            try {
                RequestParams request = new RequestParams();
                request.put("op_type", "conf");
                request.put("ctype", 1);
                request.put("cver", 2.3);
                request.put("task_id", "duang_conf");
                HTTPDownLoadListener download = new HTTPDownLoadListener();
                final String filePath = downloadPath;
                // Fetches the remote "updateApk/" path for the APK name into downloadPath, tagged
                // "apk_download". The RequestParams built above go as the serialized request.
                HttpManager.getInstance().download(request.toString(),
                        "updateApk/" + AppConstants.apkName, filePath, download,
                        "apk_download");
            } catch (Exception e) {
                // Failures are only logged, so no progress dialog or install follows, and the user
                // is left without an error message.
                GZJJLog.log(GZJJLog.LOGINFO.I, "zj",
                        "down_load_exception: " + e.getMessage());
            }
        }
    }.

    start();
}

    /**
     * Called from onProgress when the download completes; the dialog is cancelled, then
     * installation is launched.
     */
    private void dismissDownloadDialog() {
        if (downloadDialog != null) {
            downloadDialog.cancel();
        }
        installApk();
    }
    /**
     * 安装app
     */
    private void installApk() {
        // Opens the downloaded file with an ACTION_VIEW intent and the APK MIME type; any
        // exception is printed and the install is skipped.
        try {
            File updateFile = new File(downloadPath);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);

            // 最后一个参数为FileProvider的authority
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // 在Intent中添加访问uri的读写权限
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // 对目标应用临时授权该Uri所代表的文件
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // The authority string must match the provider declared in the manifest, or
                // getUriForFile throws and the catch below swallows it.
                Uri contentUri = FileProvider.getUriForFile(this, "cn.org.lorlario.lorlario.provider", updateFile);

                intent.setDataAndType(contentUri,
                        "application/vnd.android.package-archive");
            } else {
                // Below Android N the raw file URI is used, and NEW_TASK is set here as well so
                // the installer starts in its own task.
                intent.setDataAndType(Uri.fromFile(updateFile),
                        "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(String msg, int resultCode, final JSONObject response) {

        // A closing activity cannot host a dialog, so the response is ignored and both loading
        // dialogs stay as they are.
        if (isFinishing()) {
            return;
        }
        dismissLoadingDialog();
        dismissProgressDialog();

        AlertDialog.Builder build;
        // -2001 only shows a toast and returns before any dialog or "alert" handling.
        if (resultCode == -2001) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(msg);
                }
            });
            return;
        } else if (resultCode == -2000) {
            // -2000 offers to rebuild the network layer: release then getInstance re-creates it,
            // and isInitialized decides whether a success or failure toast is shown.
            build = new AlertDialog.Builder(this);
            build.setTitle("提示").setMessage(msg)
                    .setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            HttpManager.getInstance().release();
                            HttpManager.getInstance();
                            dismissLoadingDialog();
                            if (HttpManager.getInstance().isInitialized()) {
                                showToast("网络初始化成功");
                            } else {
                                showToast("网络初始化失败");
                            }
                        }
                    });
            build.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

                @Override

                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }

            });
        } else if (resultCode == -174 || resultCode == -175) {
            // -174 and -175 log the user out and start LoginUI, then finishAll closes every
            // registered activity, including this one.
            build = new AlertDialog.Builder(this);
            build.setTitle("提示").setMessage(msg)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            UserManager.getInstance().logout();
                            Intent intent = new Intent(BaseFramActivity.this, LoginUI.class);
                            startActivity(intent);
                            GZJJApp.finishAll();
                        }
                    });
        }else if(resultCode == -242){
            build = new AlertDialog.Builder(this);
            // -242 packs text and a help link as "text&link". For example, "Please
            // authorize&help-url" gives ss[0]="Please authorize" and ss[1]="help-url", and "查看帮助"
            // opens ss[1] in WebViewActivity.
            final String[] ss = msg.split("&");
            // split never returns null; a message without "&" gives a single part, which goes to
            // the else branch and is shown without a help button.
            if (ss!=null && ss.length>1){
                build.setTitle("提示").setMessage(ss[0])
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();

                            }
                        }).setPositiveButton("查看帮助", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.cancel();
                        WebViewActivity.startForResult(BaseFramActivity.this, ss[1], true, 0);
                    }
                });
            }else{
                // The fixed fallback text is used only when split gives no parts at all. For
                // example, "&&" drops its trailing empty strings and returns an empty array.
                build.setTitle("提示").setMessage(ss==null||ss.length==0
                        ? "\u5f53\u524d\u624b\u673a\u53f7\u7801\u6ca1\u6709\u5728\u201c\u8d35\u5dde\u7701\u516c\u5b89\u5385\u4ea4\u901a\u7ba1\u7406\u5c40\u201d\u5fae\u4fe1\u5c0f\u7a0b\u5e8f\u4e2d\u8fdb\u884c\u6388\u6743\uff0c\u4e3a\u4e86\u60a8\u5728\u4e1a\u52a1\u4f7f\u7528\u4e2d\u6b63\u5e38\u63a5\u6536\u670d\u52a1\u9a8c\u8bc1\u7801\uff0c\u8bf7\u5230\u5c0f\u7a0b\u5e8f\u4e2d\u8fdb\u884c\u6388\u6743\uff0c\u8be6\u60c5\u64cd\u4f5c\u8bf7\u67e5\u770b\u7cfb\u7edf\u516c\u544a\u6216\u5e2e\u52a9\u3002"
                        : ss[0])
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();

                            }
                        });
            }
        } else {
            // Any other code shows the server message with a single "确定" button.
            build = new AlertDialog.Builder(this);
            build.setTitle("提示").setMessage(msg)
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
        }

        // Copied into a final local so that the runnable below can capture it.
        final AlertDialog.Builder builder = build;

        // A missing "alert" object, or one with three or fewer keys, shows the plain builder
        // dialog; it can be closed with Back but not by touching outside it.
        if (response.optJSONObject("alert") == null || response.optJSONObject("alert").length() <= 3) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog alertDialog = builder.create();
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setCancelable(true);
                    alertDialog.show();
                }
            });

        }

        // An "alert" object with more than three keys is turned into an AlertMM model; if parsing
        // yields null, no dialog is shown at all.
        if (response.optJSONObject("alert") != null && response.optJSONObject("alert").length() > 3) {
            AlertMM alert = AlertMM.jsonToModel(response);
            if (alert != null) {
                // All three button handlers behave the same: they dismiss the dialog and, when
                // restart is false, hand the original response back to the latest request task.
                matchDialog = new PrivacyDialog(this, new ShiPeiDialog(this).applyAlert(alert,
                        new ShiPeiDialog.ButtonHandler() {
                            @Override
                            public void onAction(boolean restart) {
                                matchDialog.dismiss();
                                if (!restart) {
                                    if (httpRequest != null) {
                                        if (response != null) {
                                            httpRequest.dispatchResponse(response);
                                        }
                                    }
                                }
                            }
                        }, new ShiPeiDialog.ButtonHandler() {
                            @Override
                            public void onAction(boolean restart) {
                                matchDialog.dismiss();
                                if (!restart) {
                                    if (httpRequest != null) {
                                        if (response != null) {
                                            httpRequest.dispatchResponse(response);
                                        }
                                    }
                                }

                            }
                        }, new ShiPeiDialog.ButtonHandler() {
                            @Override
                            public void onAction(boolean restart) {
                                matchDialog.dismiss();
                                if (!restart) {
                                    if (httpRequest != null) {
                                        if (response != null) {
                                            httpRequest.dispatchResponse(response);
                                        }
                                    }
                                }
                            }
                        }));
                matchDialog.setCanceledOnTouchOutside(false);
                matchDialog.setCancelable(false);
                matchDialog.show();
            }
        }
    }

    /**
     * Posts to the UI thread, so it is safe to call from network or download callbacks.
     */
    protected void showToast(final String str) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseFramActivity.this, str, Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onProgress(final int total, final int current) {
        // A report of 0/0 is ignored before any dialog is created.
        if (total == 0 && current == 0) {
            return;
        }
        if (isFinishing()) {
            return;
        }
        // Posted to the handler because download callbacks may arrive off the UI thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The dialog is created once and reused; show, setMax and setProgress run on every
                // update.
                if (downloadDialog == null) {
                    downloadDialog = new ProgressDialog(BaseFramActivity.this);
                    downloadDialog.setTitle("正在下载");
                    downloadDialog.setMessage("请稍候...");
                    downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    downloadDialog.setCancelable(false);
                    downloadDialog.setCanceledOnTouchOutside(false);
                }
                downloadDialog.show();
                downloadDialog.setMax(total);
                downloadDialog.setProgress(current);
                // Byte counts are shown as megabytes with up to two decimals. For example, current
                // 1572864 and total 5242880 read "已下载(1.5/5M)".
                float percentInfoTotal = (float) total / megaByte;
                float percentInfoNow = (float) current / megaByte;
                DecimalFormat fmt = new DecimalFormat("#.##");
                downloadDialog.setMessage("已下载("
                        + fmt.format(percentInfoNow) + "/"
                        + fmt.format(percentInfoTotal) + "M)");

                // Equal counts mark completion and trigger installation. This is checked on every
                // report, so a 5/5 report starts the installer even if earlier reports were
                // skipped.
                if (total == current) {
                    dismissDownloadDialog();
                }
            }
        });
    }

    protected void showLoadingDialog(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is created only while the activity is alive; later calls reuse it and
                // just change its message.
                if (loadingDialog == null && !isFinishing()) {
                    loadingDialog = new LoadingDialog(BaseFramActivity.this, msg);
                }
                if (!isFinishing()) {
                    loadingDialog.showMessage(msg);
                }

            }
        });

    }

    protected void dismissLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checks isShowing and isFinishing so that dismiss is never called on a hidden
                // dialog or a closing window.
                if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    protected void dismissProgressDialog() {
        // Unlike dismissLoadingDialog, this runs directly on the calling thread without posting.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected DecimalFormat sizeFormat = new DecimalFormat("######0.0");
    protected final long maxSizeBytes = (long) 30 * 1024 * 1024;
    /**
     * Divisor used by onProgress to turn byte counts into megabytes, 1024 × 1024 = 1048576.
     */
    protected final long megaByte = 1024 * 1024;
    protected final long kiloByte = 1024;
    private String uniqueId = CommonUtils.today();

}
