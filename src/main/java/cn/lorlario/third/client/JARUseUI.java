/*
 * Abstract activity base that keeps file and callback settings for subclasses and calls JavaScript
 * functions in the subclass's web view by loading javascript: URLs on the UI thread. setInfo and
 * setExtraInfo both write jsCallback and callbackKey, so the later call wins. Every argument is
 * escaped by escapeJs and wrapped in single quotes.
 */
package cn.lorlario.third.client;

import android.app.Activity;

public abstract class JARUseUI extends Activity {
	protected String targetDir;
	protected String fileName;
	protected String jsCallback;
	protected String callbackKey;
	protected String scanRequestCode;
	
	/**
	 * jsCallback and callbackKey are overwritten by a later setExtraInfo call.
	 */
	public void setInfo(String targetDir, String fileName, String jsCallback, String callbackKey) {
		this.targetDir = targetDir;
		this.fileName = fileName;
		this.jsCallback = jsCallback;
		this.callbackKey = callbackKey;
	}
	
	public void setExtraInfo(String jsCallback, String scanRequestCode, String callbackKey) {
		this.scanRequestCode = scanRequestCode;
		this.jsCallback = jsCallback;
		this.callbackKey = callbackKey;
	}
	
	public void callJsFunction(final String funcName, final String param) {
		this.runOnUiThread(new Runnable() {
			public void run() {
				getWebView().loadUrl("javascript:" + funcName + "('" + escapeJs(param) + "')");
			}
		});
	}
	
	public void callJsFunctionWithArgs(final String funcName, final String... args) {
		this.runOnUiThread(new Runnable() {
			public void run() {
				String string = "";
				for(String str : args) {
					string += "'" + escapeJs(str) + "'" + ",";
				}
				// Strips the trailing comma: args a and b give funcName('a','b'), and no args give
				// funcName().
				if (string.length() > 0) {
					string = string.substring(0, string.length() - 1);
				}
				getWebView().loadUrl("javascript:" + funcName + "(" + string + ")");
			}
		});
	}
	
	// 转义参数中的特殊字符，避免破坏 JavaScript 字符串
	private static String escapeJs(String value) {
		// A null argument becomes the text null, which the caller wraps as the string 'null'.
		if (value == null) {
			return "null";
		}
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}
	
	public abstract JWTWebView getWebView();
	
	public abstract String getPageUrl();
}
