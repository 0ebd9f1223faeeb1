/*
 * Links a WebView page to payment and sharing actions. A lazily created singleton keeps a
 * DefaultPayChannel in a static field. The bind methods record the WebView and the name of a
 * JavaScript function, then start a WeChat, ICBC or Alipay payment or a mini program launch
 * through that channel. callJs, callJsWithExtra and notifyJs later call that function with escaped
 * string arguments, and they do nothing until some bind method has set webView. Only one WebView
 * and function name are held at a time; each bind replaces the previous ones.
 */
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
     * Created on first call inside a lock on the class, with the null check repeated inside so two
     * threads cannot both construct it.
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
     * The constructor is public, and every new instance replaces the static channel, so building
     * another instance also changes the channel the singleton uses.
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
    public void sendData(String from, String text, int imageResId) {
        // Zero or a negative imageResId shares plain text, and a positive one shares that image.
        if (imageResId <= 0) {
            bridge.shareText(text);
        } else {
            bridge.shareImage(from, text, imageResId);
        }
    }

    /**
     * 设置WebView
     */
    public void bindWebView(WebView webView, String callbackName, String jds) {
        this.webView = webView;
        this.callbackName = callbackName;
        bridge.launchMiniProgram(jds);
    }

    public void bindWebViewFull(WebView webView, String callbackName, String appId, String partnerId, String prepayId,
                                String packageValue, String nonceStr, String timeStamp, String sign) {
        this.webView = webView;
        this.callbackName = callbackName;

        bridge.payWithWeChat(appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign);
    }

    public void callJs(String orderId, String payType) {
        if (webView != null) {
            // With callbackName "onPay", orderId "A1" and payType "wx" this loads
            // javascript:onPay('A1','wx'). A null argument becomes the text null inside the
            // quotes.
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
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added by later replacements are not
        // doubled again; "it's" becomes "it\'s".
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * 设置Activity
     */
    public void bindActivity(Activity activity, WebView webView, String interfaceName, String interfaceVersion, String tranData, String merSignMsg, String merCert, String callbackName) {
        this.webView = webView;
        this.callbackName = callbackName;
        bridge.payWithIcbc(activity, interfaceName, interfaceVersion, tranData, merSignMsg, merCert);
    }

    public void bindActivityFull(Activity activity,WebView webView, String interfaceName, String interfaceVersion, String tranData, String merSignMsg,
                                String merCert, String clientType, String callbackName) {
        this.webView = webView;
        this.callbackName = callbackName;

        bridge.payWithAlipay(activity, interfaceName, interfaceVersion, tranData, merSignMsg, merCert, clientType);
    }


    public interface BridgeListener {
    }

}
