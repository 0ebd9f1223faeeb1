/*
 * Hosts a WebView that opens a URL from the launching Intent, optionally sending its query string
 * as POST data. It exposes a JavaScript object named gzjj through which the page can start
 * payments, close the screen or open a violation list. onCreate reads the intent, configures the
 * WebView and its bridge, binds the back, forward and refresh controls, then loads the page;
 * loadPage depends on the url and postData set by initFromIntent. Each bridge method first calls
 * isTrustedPage, which compares the host of the most recently started page with the host of the
 * launch URL. Payment results from onActivityResult reach the page by calling the JavaScript
 * function named in payCallback, and a ticket-download button shown only on two ticket payment
 * pages saves a server-provided image to the album.
 */
package cn.org.lorlario.lorlario;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.manager.CarCardManager;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.model.MyCarAndCard;
import cn.org.lorlario.lorlario.utils.HttpUtils;
import cn.org.lorlario.lorlario.utils.ImageLoader;
import cn.org.lorlario.lorlario.utils.ImageUtils;
import cn.org.lorlario.lorlario.utils.Md5Utils;
import cn.org.lorlario.lorlario.utils.WebViewBridge;
import cn.org.lorlario.lorlario.view.ChuFaDaoHangView;

import com.unionpay.UPPayAssistEx;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class WebViewActivity extends BaseActivity implements OnClickListener {

    private WebView webView;

    private ImageView leftButton;

    private ImageView rightButton;

    private ImageView refreshButton;

    private ProgressBar progressBar;

    /**
     * The initializer is overwritten in initFromIntent, where the "showOtherControl" extra
     * defaults to true.
     */
    private boolean showControls = false;
    private ChuFaDaoHangView navView;

    /**
     * Passed unchanged as the mode argument of UPPayAssistEx.startPay.
     */
    private final String payMode = "00";
    /**
     * Set by UpacpPay and used by onActivityResult as the name of the JavaScript function that
     * receives the payment outcome.
     */
    private String payCallback;
    /**
     * Holds the address without its query after splitUrlQuery, and is later overwritten in
     * shouldOverrideUrlLoading with each URL navigated to.
     */
    private String url;
    private String postData;
    private boolean dealGet = true;
    /**
     * Fixed from the launch URL; bridge calls are honoured only while the current page has this
     * host.
     */
    private String trustedHost;
    /**
     * Bridge calls run on a WebView background thread while onPageStarted writes this field on the
     * UI thread, so volatile makes the latest write visible to isTrustedPage.
     */
    private volatile String currentPageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webviewui);
        bindHeadViews();
        headTitleView.setText("");
        leftTopButton.setVisibility(View.VISIBLE);
        leftTopButton.setBackgroundResource(R.drawable.bg_btn_back);
        leftTopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // initFromIntent must run before loadPage, which needs url and postData, and before
        // initWebView, which reads showControls.
        initFromIntent();
        initWebView();
        bindClickListeners();
        loadPage();

        navView = (ChuFaDaoHangView) findViewById(R.id.daohang_view_layout);
        // This tests this.url after splitUrlQuery, so when deal_get is true a marker in the query
        // string has already moved into postData.
        if (this.url.contains("&jrlx=2")) {
            navView.setVisibility(View.VISIBLE);
            navView.setStep(5);
        } else {
            navView.setVisibility(View.GONE);
        }
    }

    /**
     * 下载电子票
     */
    private void downloadEInvoice(final int type, final String qryStr) {
        // Sends op 1176 with type and qryStr; the anonymous callback supplies the op type, request
        // body and tag to handleResponse and receives the reply in onResponse.
        showLoading();
        handleResponse(new ResponseCallback() {
            @Override
            public int getOpType() {
                return 1176;
            }

            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams params = new RequestParams();
                    params.put("task_id", "get_shenp_list");
                    params.put("type", type);
                    params.put("qryStr", qryStr);
                    // Repeats the value that getOpType returns.
                    params.put("op_type", 1176);
                    return params;
                } catch (Exception e) {
                    // Any exception while building the parameters yields a null request.
                    return null;
                }
            }

            @Override
            public String getTag() {
                return WebViewActivity.this.getClass().getSimpleName();
            }

            @Override
            public void onResponse(JSONObject object) {
                hideLoading();
                final String dir = Environment.getExternalStorageDirectory() + "/lorlario/dianzipiao";
                // Success requires result 0 and a non-empty imgUrl; otherwise the server's msg is
                // shown, or a fixed fallback when msg is absent.
                if (object != null && object.optInt("result") == 0 && !TextUtils.isEmpty(object.optString("imgUrl"))) {
                    // The download runs on a new thread, and its outcome goes back to the UI
                    // thread through runOnUiThread. The file name is the MD5 of imgUrl plus
                    // ".png", so the same URL always maps to the same file in dir.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final String result = HttpUtils.downloadFile(object.optString("imgUrl"), dir, Md5Utils.md5(object.optString("imgUrl")) + ".png", null);
                            WebViewActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Any returned string containing the character 0 counts as a
                                    // finished download.
                                    if (result.contains("0")) {
                                        Bitmap bitmap = ImageLoader.decodeBitmap(dir + "/" + Md5Utils.md5(object.optString("imgUrl")) + ".png");
                                        // The downloaded file is deleted only after the album save
                                        // succeeds; on failure it stays in dir.
                                        if (ImageUtils.saveBitmapToAlbum(bitmap, Md5Utils.md5(object.optString("imgUrl")) + ".png")) {
                                            File fp = new File(dir + "/" + Md5Utils.md5(object.optString("imgUrl")) + ".png");
                                            if (fp.exists()) {
                                                fp.delete();
                                            }
                                            showToast("已保存到系统相册");
                                        } else {
                                            showToast("下载失败");
                                        }
                                    } else {
                                        showToast("下载失败");
                                    }
                                }
                            });
                        }
                    }).start();
                } else {
                    showToast((object != null && !TextUtils.isEmpty(object.optString("msg"))) ? object.optString("msg") : "获取图片地址失败");
                }
            }
        });
    }

    private void splitUrlQuery(String url) {
        if (url.contains("?") && dealGet) {
            this.url = url.substring(0, url.indexOf("?"));
            this.postData = url.substring(url.indexOf("?") + 1, url.length());
        } else {
            this.url = url;
            this.postData = null;
        }
    }

    private void initFromIntent() {
        Intent intent = getIntent();
        showControls = intent.getBooleanExtra("showOtherControl", true);
        dealGet = intent.getBooleanExtra("deal_get", true);
        // url_name must be present, because startsWith is called on it directly.
        String intentUrl = intent.getStringExtra("url_name");
        if (!intentUrl.startsWith("http://") && !intentUrl.startsWith("https://")) {
            intentUrl = "http://" + intentUrl;
        }

        splitUrlQuery(intentUrl);
        trustedHost = Uri.parse(intentUrl).getHost();
        // Seeding currentPageUrl means bridge calls made before the first onPageStarted are
        // checked against the launch URL.
        currentPageUrl = intentUrl;

        if (intent.getBooleanExtra("is_menu_tab", false)) {
            leftTopButton.setVisibility(View.GONE);
        }

        int visible = View.GONE;
        // Matching by prefix lets these two ticket pages carry any query string and still show the
        // download button.
        if (intentUrl.startsWith("https://api.ticketquery.example/PayTicketGf.aspx") || intentUrl.startsWith("https://api.ticketquery.example/PayTicket.aspx")) {
            visible = View.VISIBLE;
        }
        rightTopButton.setVisibility(visible);
        rightTopButton.setText("下载电子票");
        rightTopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the type (default 0) and query string at click time from the launch
                // intent; only startForResultWithType puts them there.
                Intent intent = getIntent();
                int type = intent.getIntExtra("url_type", 0);
                String qryStr = intent.getStringExtra("url_qurstr");
                downloadEInvoice(type, qryStr);
            }
        });
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.webview_namewv_browser);
        leftButton = (ImageView) findViewById(R.id.control_left);
        rightButton = (ImageView) findViewById(R.id.control_right);
        refreshButton = (ImageView) findViewById(R.id.control_refresh);
        progressBar = (ProgressBar) findViewById(R.id.Loading_progressBar);
        if (showControls) {
            findViewById(R.id.webview_namelayout_browser).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.webview_namelayout_browser).setVisibility(View.GONE);
        }
        WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setUseWideViewPort(false);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        // With LOAD_CACHE_ELSE_NETWORK, cached resources are used even when stale, and the network
        // is used only for uncached ones.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Every download is handed to an external ACTION_VIEW intent instead of being saved here.
        webView.setDownloadListener(new ExternalDownloadListener());
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);


        class InJavaScriptLocalObj {

            @JavascriptInterface
            public void returnWeiFaList(String hphm, String hpzl) {
                if (!isTrustedPage()) return;
                // Both plate fields are required. An open WfxxActivity is finished before a new
                // one starts, and the engine number comes from CarCardManager, or "" when no card
                // matches. The two other screens and this one are then closed.
                if (TextUtils.isEmpty(hphm) || TextUtils.isEmpty(hpzl)) {
                    showToast("号牌号码或号牌种类错误");
                    return;
                }
                if (WfxxActivity.currentInstance != null) {
                    WfxxActivity.currentInstance.onFinish();
                }
                Intent intent = new Intent(WebViewActivity.this, WfxxActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("hphm", hphm);
                bundle.putString("hpzl", hpzl);
                MyCarAndCard myCarAndCard = CarCardManager.getInstance().findCard(hphm, hpzl);
                bundle.putString("fdjh", myCarAndCard == null ? "" : myCarAndCard.fdjh);
                intent.putExtras(bundle);
                startActivity(intent);
                if (JdcSyrActivity.activeInstance != null) {
                    JdcSyrActivity.activeInstance.onFinish();
                }
                if (LookJueDingShuUI.finishListener != null) {
                    LookJueDingShuUI.finishListener.onFinish();
                }
                finish();
            }

            @JavascriptInterface
            public void weixinPayCommit(final String jds, final String callback) {
                if (!isTrustedPage()) return;
                WebViewBridge bridge = WebViewBridge.getInstance();
                // Hands the WebView, the callback name and jds to the WebViewBridge singleton.
                bridge.bindWebView(webView, callback, jds);
            }

            @JavascriptInterface
            public void weixinPayApp(String noncestr, String packages, String sign, String partnerid, String prepayid, String timestamp, String appid,
                                     String callback) {
                if (!isTrustedPage()) return;
                WebViewBridge bridge = WebViewBridge.getInstance();
                // The JavaScript argument order differs from the bridge's (appid, partnerid,
                // prepayid, packages, noncestr, timestamp, sign), so any change to either
                // signature must keep this mapping.
                bridge.bindWebViewFull(webView, callback, appid, partnerid, prepayid, packages, noncestr, timestamp, sign);

            }

            @JavascriptInterface
            public void closeWebView() {
                if (!isTrustedPage()) return;
                finish();
            }

            @JavascriptInterface
            public void UpacpPay(String tn, String callback) {
                if (!isTrustedPage()) return;
                // The callback name is stored before the UnionPay screen starts so that
                // onActivityResult can reach the page.
                payCallback = callback;
                UPPayAssistEx.startPay(WebViewActivity.this, null, null, tn, payMode);
            }

            @JavascriptInterface
            public void IcbcPay(String merId, String orderAmt, String interfaceName, String interfaceVersion, String tranData, String merSignMsg, String merCert, String payType, String payCallBack) {
                if (!isTrustedPage()) return;
                // payType "1" calls bindActivity without the type, "24" calls bindActivityFull
                // with it, and any other non-empty value does nothing.
                if (TextUtils.isEmpty(payType)) {
                    showToast("支付类型错误");
                    return;
                }
                if (payType.equals("1")) {
                    WebViewBridge bridge = WebViewBridge.getInstance();
                    bridge.bindActivity(WebViewActivity.this, webView, interfaceName, interfaceVersion, tranData, merSignMsg, merCert, payCallBack);
                } else if (payType.equals("24")) {
                    WebViewBridge bridge = WebViewBridge.getInstance();
                    bridge.bindActivityFull(WebViewActivity.this, webView, interfaceName, interfaceVersion, tranData, merSignMsg, merCert, payType, payCallBack);
                }
            }

        }

        // Page scripts reach these methods under the name gzjj, as in gzjj.closeWebView().
        webView.addJavascriptInterface(new InJavaScriptLocalObj(), "gzjj");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result that has data is read as a payment result from "pay_result", whatever the
        // request code.
        if (data == null) {
            return;
        }

        String msg = "";
        String str = data.getExtras().getString("pay_result");

        // "success" gives 0, "fail" gives -1 and "cancel" gives -2, each with a message; any other
        // value leaves -1 and an empty message. For success with callback cb the page runs
        // cb('0','支付成功！').
        int payStatus = -1;
        if (str.equalsIgnoreCase("success")) {
            payStatus = 0;
            msg = "支付成功！";
        } else if (str.equalsIgnoreCase("fail")) {
            msg = "支付失败！";
        } else if (str.equalsIgnoreCase("cancel")) {
            payStatus = -2;
            msg = "用户取消了支付";
        }
        webView.loadUrl("javascript:" + payCallback + "('" + payStatus + "','" + msg + "')");
    }

    private void bindClickListeners() {
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
    }

    private void loadPage() {
        // A null url shows a toast and closes the screen before anything loads.
        if (null == url) {
            Toast.makeText(this,
                    R.string.url_wrong_check_you_url, Toast.LENGTH_SHORT).show();

            finish();
            return;
        }
        // With a split query the page is POSTed the query bytes; otherwise it is a plain GET.
        if (TextUtils.isEmpty(postData)) {
            webView.loadUrl(url);
        } else {
            webView.postUrl(url, postData.getBytes());
        }

        // Sets the arrow states before any history exists; onPageFinished refreshes them after
        // each page.
        updateNavButtons();

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops any page with a certificate error from loading.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Records each started page so that isTrustedPage checks the host actually being
                // shown.
                currentPageUrl = url;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                updateNavButtons();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each navigation records its URL and resets the progress bar. alipays links are
                // opened through an external intent. Below API 26 the WebView loads the URL itself
                // and returns true; from 26 on it returns false so the WebView continues on its
                // own.
                WebViewActivity.this.url = url;
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                if (url.contains("alipays://platformapi")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return false;
                }
                if (Build.VERSION.SDK_INT < 26)
                    view.loadUrl(WebViewActivity.this.url);
                else
                    return false;
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Titles longer than six characters are cut: "abcdefgh" becomes "abcdef...".
                if (title.length() > 6) {
                    title = title.substring(0, 6) + "...";
                }
                headTitleView.setText(title);
                super.onReceivedTitle(view, title);
            }
        });
    }

    private void updateNavButtons() {
        if (webView.canGoBack()) {
            leftButton.setImageResource(R.drawable.left_enable);
            leftButton.setEnabled(true);
        } else {
            leftButton.setImageResource(R.drawable.left_disable);
            leftButton.setEnabled(false);
        }

        if (webView.canGoForward()) {
            rightButton.setImageResource(R.drawable.right_enable);
            rightButton.setEnabled(true);
        } else {
            rightButton.setImageResource(R.drawable.right_disable);
            rightButton.setEnabled(false);
        }
    }

    private boolean isTrustedPage() {
        String current = currentPageUrl;
        // The host comparison ignores case, and a URL with no host or a null field gives false.
        return current != null && trustedHost != null && trustedHost.equalsIgnoreCase(Uri.parse(current).getHost());
    }

    private class ExternalDownloadListener implements
            DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimeType,
                                    long contentLength) {
            // external browser
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

    }

    @Override
    protected void onDestroy() {
        // Clears the cache and history, then sets result code 10000 for the caller before the base
        // teardown.
        webView.clearCache(true);
        webView.clearHistory();
        setResult(10000);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        invokeWebViewMethod("onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        invokeWebViewMethod("onResume");
        super.onResume();
    }

    /**
     * Calls the named no-argument WebView method by reflection and ignores every lookup or
     * invocation failure.
     */
    private void invokeWebViewMethod(String method) {
        if (null != webView) {
            try {
                Method invoked = WebView.class.getMethod(method);
                invoked.invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.control_left:
                // Back and forward act only when history allows; refresh restarts the progress bar
                // from 0 before reloading.
                if (webView.canGoBack()) {
                    webView.goBack();
                }
                break;

            case R.id.control_right:
                if (webView.canGoForward()) {
                    webView.goForward();
                }
                break;

            case R.id.control_refresh:
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                webView.reload();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * context must be an Activity because of the cast. This is the only starter that sets url_type
     * and url_qurstr, which the download button needs.
     */
    public static void startForResultWithType(Context context, String url, boolean showControls, int requestCode, int type, String qurStr) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("showOtherControl", showControls);
        intent.putExtra("url_type", type);
        intent.putExtra("url_qurstr", qurStr);
        intent.putExtra("url_name", url);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    public static void startForResult(Context context, String url, boolean showControls, int requestCode) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("showOtherControl", showControls);
        intent.putExtra("url_name", url);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * This is the only starter that sets deal_get; the others leave it to default to true, which
     * splits the query into POST data.
     */
    public static void startForResultDeal(Context context, String url, boolean showControls, boolean dealGet, int requestCode) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("showOtherControl", showControls);
        intent.putExtra("url_name", url);
        intent.putExtra("deal_get", dealGet);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    public void initDataHook() {

    }

    public interface FinishListener {
        void onFinish();
    }

}
