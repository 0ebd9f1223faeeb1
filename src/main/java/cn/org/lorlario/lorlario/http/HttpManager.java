/*
 * Wraps a native HTTP layer behind one shared instance that is created lazily. Building the
 * instance creates the JNI object and runs init, which sends a config request to native code. Only
 * when that returns zero does init mark the manager usable and load server root addresses from a
 * local JSON file into AppConstants. Every public network or cipher call checks the initialized
 * flag first and returns a fixed fallback when init failed or release has run. release drops the
 * shared instance, so the next getInstance builds a new manager and runs init again.
 */
package cn.org.lorlario.lorlario.http;

import cn.org.lorlario.lorlario.callback.ResponseDispatcher;
import cn.org.lorlario.lorlario.manager.AppConstants;
import cn.org.lorlario.lorlario.manager.RequestParams;
import cn.org.lorlario.lorlario.utils.GZJJLog;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;

import org.json.JSONObject;

public class HttpManager {
	private HTTPCallJNI jni;
	
	/**
	 * Gates every public call below. It is set only by a zero code from the native init and
	 * cleared by release.
	 */
	private boolean initialized = false;
	
	/**
	 * Kept after init so postRequest can report the native failure code in its fallback reply.
	 */
	private int errorCode = 0;

	private static HttpManager instance;

	public HttpManager() {
		if (jni == null) {
			jni = new HTTPCallJNI();
		}
		init();
	}

	public static HttpManager getInstance() {
		if (instance == null) {
			synchronized (HttpManager.class) {
				if (instance == null) {
					instance = new HttpManager();
				}
			}
		}

		return instance;
	}
	
	private void init() {
		try {
			RequestParams params = new RequestParams();
			params.put("op_type", "conf");
			params.put("task_id", "duang_duang");
			errorCode = jni.init(params.toString(), GZJJLog.enabled);
			// A nonzero code stops here, so the root addresses are not loaded. The caller is told
			// through the dispatcher with code -2000 and the request params.
			if(errorCode != 0){
				initialized = false;
				ResponseDispatcher.dispatch("错误码：" + errorCode + "，网络初始化异常，是否重试", -2000, params);
				return;
			} else {
				initialized = true;	
			}


			// Server root addresses are read from the locally cached config file
			try {
				// Exceptions in this block are caught separately. A missing or malformed file
				// therefore leaves initialized true and the root fields not updated.
				InputStream in = new BufferedInputStream(new FileInputStream("/data/data/cn.org.lorlario.lorlario/tempc_00.png"));
				byte[] data = new byte[in.available()];
				in.read(data);
				String j = new String(data);
				JSONObject json = new JSONObject(j);

				AppConstants.payRoot = json.optString("payRoot");
				AppConstants.kckpRoot = json.optString("KCKPRoot");
				AppConstants.platRoot = json.optString("platRoot");
				AppConstants.k4t4Root = json.optString("K4T4Root");
				AppConstants.falvfaguiRoot = json.optString("FALVFAGUIRoot");
				AppConstants.xinyongjifenRoot = json.optString("XINYONGJIFENRoot");
				AppConstants.gaodeRoot = json.optString("GAODERoot");
				AppConstants.dzjzRoot = json.optString("DZJZRoot");

				if (!AppConstants.payRoot.startsWith("http://")
						&& !AppConstants.payRoot.startsWith("https://")) {
					AppConstants.payRoot = "http://" + AppConstants.payRoot;
				}
				if (!AppConstants.kckpRoot.startsWith("http://")
						&& !AppConstants.kckpRoot.startsWith("https://")) {
					AppConstants.kckpRoot = "http://" + AppConstants.kckpRoot;
				}
				if (!AppConstants.platRoot.startsWith("http://")
						&& !AppConstants.platRoot.startsWith("https://")) {
					AppConstants.platRoot = "http://" + AppConstants.platRoot;
				}
				if (!AppConstants.k4t4Root.startsWith("http://")
						&& !AppConstants.k4t4Root.startsWith("https://")) {
					AppConstants.k4t4Root = "http://" + AppConstants.k4t4Root;
				}
				if (!AppConstants.falvfaguiRoot.startsWith("http://")
						&& !AppConstants.falvfaguiRoot.startsWith("https://")) {
					AppConstants.falvfaguiRoot = "http://" + AppConstants.falvfaguiRoot;
				}
				if (!AppConstants.xinyongjifenRoot.startsWith("http://")
						&& !AppConstants.xinyongjifenRoot.startsWith("https://")) {
					AppConstants.xinyongjifenRoot = "http://" + AppConstants.xinyongjifenRoot;
				}

				if (!AppConstants.gaodeRoot.startsWith("http://")
						&& !AppConstants.gaodeRoot.startsWith("https://")) {
					AppConstants.gaodeRoot = "http://" + AppConstants.gaodeRoot;
				}

				if (!AppConstants.dzjzRoot.startsWith("http://")
						&& !AppConstants.dzjzRoot.startsWith("https://")) {
					AppConstants.dzjzRoot = "http://" + AppConstants.dzjzRoot;
				}
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}


		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public boolean isInitialized() {
		return initialized;
	}
	
	/**
	 * The shared reference and the flag are cleared before uninit. This object then refuses
	 * further calls, and the next getInstance builds a fresh manager that runs init again.
	 */
	public String release() {
		instance = null;
		initialized = false;
		return jni.uninit();
	}

	public String postRequest(String opType, String params, String filePath, String tag) {
		// Without init the caller still gets a JSON reply shaped like a server result, with result
		// -2001 and the stored init code in msg. An empty string is returned only if building that
		// JSON throws.
		if(!initialized) {
			try{
				JSONObject json = new JSONObject();
				json.put("result", -2001);
				json.put("msg", "错误码：" + errorCode + "，网络初始化异常");
				return json.toString();
			} catch (Exception e){
			}
			return "";
		}
		return jni.post(opType, params, filePath, tag);
	}
	
	public int download(String requestJson, String remotePath, String localPath, DownloadCallback callback, String tag) {
		// Returns -1 instead of calling native code when not initialized. Otherwise the native
		// return code is passed back unchanged.
		if(!initialized) {
			return -1;
		}
		return jni.download(requestJson, remotePath, localPath, callback,tag);
	}
	
	public String encrypt(String contents) {
		// Both cipher calls return an empty string when not initialized, without reaching native
		// code.
		if(!initialized) {
			return "";
		}
		return jni.encriptSM(contents);
	}
	
	public String decrypt(String contents) {
		if(!initialized) {
			return "";
		}
		return jni.descriptSM(contents);
	}
}
