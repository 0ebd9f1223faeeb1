package cn.org.lorlario.lorlario.utils;

import android.app.Activity;
import android.webkit.WebView;

import cn.org.lorlario.lorlario.pay.DefaultPayChannel;
import cn.org.lorlario.lorlario.pay.PaymentChannel;

public class WebViewBridge {
    private static WebViewBridge instance = null;
    private static PaymentChannel bridge = null;
    private static BridgeListener listener = null;
    private WebView webView = null;
    private String callbackName;

    public static void setListener(BridgeListener listener) {
        WebViewBridge.listener = listener;
    }

    /**
     * This uses double-checked locking.
     */
    public static WebViewBridge getInstance() {
        if (instance == null) {
            synchronized (WebViewBridge.class) {
                if (instance == null) {
                    instance = new WebViewBridge();
                }
            }
        }

        return instance;
    }

    /**
     * Every construction replaces the shared static payment channel.
     */
    public WebViewBridge() {
        bridge = new DefaultPayChannel();
    }

    public PaymentChannel getBridge() {
        return bridge;
    }

    /**
     * 分发给第三方
     */
    public void sendData(String path, String content, int type) {
        // Zero or a negative type shares plain text, and a positive type shares an image.
        if (type <= 0) {
            bridge.shareText(content);
        } else {
            bridge.shareImage(path, content, type);
        }
    }

    /**
     * 设置WebView
     */
    public void bindWebView(WebView webView, String name, String path) {
        // The view and callback name must be stored before the channel starts, so a later callJs
        // reaches this page.
        this.webView = webView;
        callbackName = name;
        bridge.launchMiniProgram(path);
    }

    public void bindWebViewFull(WebView webView, String callbackName, String domain, String params, String callbackUrl,
                                String order_type, String extend_params, String requestParams, String path) {
        this.webView = webView;
        this.callbackName = callbackName;

        bridge.payWithWeChat(domain, params, callbackUrl, order_type, extend_params, requestParams, path);
    }

    public void callJs(String orderId, String payType) {
        // With no bound WebView the result is silently dropped.
        if (webView != null) {
            webView.loadUrl("javascript:" + callbackName + "('" + escapeJs(orderId) + "'" + "," + "'" + escapeJs(payType) + "')");
        }
    }

    public void callJsWithExtra(String orderId, String amount, String extras) {
        if (webView != null) {
            webView.loadUrl("javascript:" + callbackName + "('" + escapeJs(orderId) + "'" + "," + "'" + escapeJs(amount) + "'" + ", " + "'" + escapeJs(extras) + "')");
        }
    }

    public void notifyJs(String controlId, String value) {
        if (webView != null) {
            webView.loadUrl("javascript:" + callbackName + "('" + escapeJs(controlId) + "'" + "," + "'" + escapeJs(value) + "')");
        }
    }

    // 转义参数，避免破坏拼接出的 JavaScript 字符串
    private static String escapeJs(String value) {
        // A null value becomes the literal text 'null' once it is concatenated into the script.
        if (value == null) {
            return null;
        }
        // Backslashes are escaped first so the backslashes added for quotes are not doubled, for
        // example it's becomes it\'s.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * 设置Activity
     */
    public void bindActivity(Activity activity, WebView webView, String params, String extend_params, String requestParams, String pageId, String domain, String callbackName) {
        this.webView = webView;
        this.callbackName = callbackName;
        bridge.payWithIcbc(activity, params, extend_params, requestParams, pageId, domain);
    }

    public void bindActivityFull(Activity activity,WebView webView, String domain, String params, String extend_params, String callbackUrl,
                                String app_id, String requestParams, String callbackName) {
        this.webView = webView;
        this.callbackName = callbackName;

        bridge.payWithAlipay(activity, domain, params, extend_params, callbackUrl, app_id, requestParams);
    }


    public interface BridgeListener {
    }

}
