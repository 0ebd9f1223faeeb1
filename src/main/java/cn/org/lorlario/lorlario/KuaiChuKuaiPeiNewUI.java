/*
 * Hosts a web page in a JWTWebView with a WebBridge and keeps every link inside that view.
 * Activity results are sent back to the page by running the JavaScript function named in the
 * inherited field jsCallback, with callbackKey as its second argument. The inherited fields
 * targetDir, fileName and scanRequestCode decide how each result is judged, so they must hold the
 * values for the pending request when the result arrives. getPageUrl turns the current location
 * data from LocationMGR into a string of named parameters.
 */
package cn.org.lorlario.lorlario;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.http.SslError;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.lorlario.third.client.JARUseUI;
import cn.lorlario.third.client.JWTWebView;
import cn.lorlario.third.client.WebBridge;
import cn.lorlario.third.client.DeviceHelper;
import cn.org.lorlario.lorlario.manager.LocationMGR;
import cn.org.lorlario.lorlario.manager.LocationMGR.MAPENUM;
import cn.org.lorlario.lorlario.manager.RequestParams;

import java.io.File;

/**
 * Hosts a page in a JWTWebView and reports activity results back to the page by calling the
 * JavaScript function named by jsCallback, with callbackKey.
 */
public class KuaiChuKuaiPeiNewUI extends JARUseUI{
	
	@Override
	public JWTWebView getWebView() {
		return this.webView;
	}
	
	/**
	 * Set in onCreate, so getWebView returns null before then.
	 */
	JWTWebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jwttools_test_ui);
		
		webView = (JWTWebView) findViewById(R.id.jwt_web_test_view);
		webView.loadUrl("https://service.example/KCKPNEW/index0.aspx");
		WebBridge bridge = new WebBridge(this);
		webView.setWebBridge(bridge);
		
	    webView.setWebViewClient(new WebViewClient() {
	    	
	        @Override
	        public void onReceivedSslError(WebView view, SslErrorHandler handler,
	                SslError error) {
	            // Refuse pages whose certificate cannot be verified
	            handler.cancel();
	        }

	        @Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        	// Each link is loaded in this same view, and returning true stops the default
	        	// handling, so navigation never leaves the activity.
	        	view.loadUrl(url);
	            return true;
			}
	    }
		);
	}
	
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		// Each result is reported back to the page's JavaScript callback
		try {
		// The picked image's file path is read from the MediaStore DATA column and copied to
		// targetDir/fileName. The page then gets the literal "sucess" or "failed".
		if (requestCode == 999) {
			String[] proj = {MediaStore.Images.Media.DATA};
			// No resultCode check is made for 999; if the picker returns no intent, data.getData()
			// throws, and the catch reports 'failed' to the page.
			Cursor actualimagecursor = managedQuery(data.getData(), proj, null, null, null);
			int actual_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			actualimagecursor.moveToFirst();
			String img_path = actualimagecursor.getString(actual_column_index);
			boolean b = DeviceHelper.getInstance(this).copyFile(img_path, targetDir+"/"+fileName);
			
			// With jsCallback "onPick" and callbackKey "k1", a successful copy runs
			// javascript:onPick('sucess','k1').
			webView.loadUrl("javascript:"+jsCallback+"('"+(b?"sucess":"failed")+"','"+callbackKey+"')");
			
		}
		
		else if (requestCode == 998 && resultCode == Activity.RESULT_OK) {
			// For 998 and 997, success means only that the file fileName exists under targetDir. The
			// returned intent is not read.
			File of = new File(targetDir, fileName);
			boolean b = of.exists();
			
			webView.loadUrl("javascript:"+jsCallback+"('"+(b?"sucess":"failed")+"','"+callbackKey+"')");
		}
		
		else if (requestCode == 997 && resultCode == 1) {
			
			// Here the expected resultCode is 1, not Activity.RESULT_OK, which is -1.
			File of = new File(targetDir, fileName);
			boolean b = of.exists();
			
			webView.loadUrl("javascript:"+jsCallback+"('"+(b?"sucess":"failed")+"','"+callbackKey+"')");
		}
		
		else if (requestCode == Integer.valueOf(scanRequestCode) && resultCode == Integer.valueOf(scanRequestCode)) {
			// Reached only when requestCode and resultCode both equal scanRequestCode parsed as an
			// integer; a non-numeric value throws NumberFormatException, which the catch only
			// logs.
			String jsonstr = data.getStringExtra("tiaoxingma");
			// The scanned text is escaped because it is placed inside a single-quoted JavaScript
			// string.
			webView.loadUrl("javascript:"+jsCallback+"('"+escapeJsString(jsonstr)+"', '"+callbackKey+"')");
		}
		}
		catch (Exception e) {
			e.printStackTrace();
			// Only the image-pick request reports failure to the page; for every other request
			// code the exception is just logged.
			if (requestCode == 999) {
				webView.loadUrl("javascript:"+jsCallback+"('failed','"+callbackKey+"')");
			}
		}
	}
	
	private static String escapeJsString(String s) {
		String value = String.valueOf(s);
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c < 128 && Character.isLetterOrDigit(c)) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}
	
	@Override
	public String getPageUrl() {
		RequestParams params = new RequestParams();
		
		// The first exception stops the remaining puts, but the string is still built from the
		// values already added.
		try {
			params.put("country",LocationMGR.getInstance().getLocationInfo(MAPENUM.COUNTRY));
			params.put("province",LocationMGR.getInstance().getLocationInfo(MAPENUM.PROVINCE));
			params.put("city",LocationMGR.getInstance().getLocationInfo(MAPENUM.CITY));
			params.put("district",LocationMGR.getInstance().getLocationInfo(MAPENUM.DISTRICT));
			params.put("road",LocationMGR.getInstance().getLocationInfo(MAPENUM.RODE));
			params.put("street",LocationMGR.getInstance().getLocationInfo(MAPENUM.STREET));
			params.put("longitude",LocationMGR.getInstance().getLocationInfo(MAPENUM.LONTITUDE));
			params.put("latitude",LocationMGR.getInstance().getLocationInfo(MAPENUM.LATITUDE));
			params.put("altitude",LocationMGR.getInstance().getLocationInfo(MAPENUM.ALTITUDE));
			params.put("bering",LocationMGR.getInstance().getLocationInfo(MAPENUM.BEARING));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return params.toString();
	}
}
