package cn.lorlario.third.client;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView with JavaScript on, for pages that call the app through a WebBridge. The page reaches
 * the bridge as window.WebBridge.
 */
public class JWTWebView extends WebView {

	public JWTWebView(Context context) {
		super(context);
		init();
	}

	public JWTWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDefaultTextEncodingName("UTF-8");
	}

	@SuppressLint("JavascriptInterface")
	public void setWebBridge(WebBridge bridge) {
		addJavascriptInterface(bridge, "WebBridge");
	}
}
