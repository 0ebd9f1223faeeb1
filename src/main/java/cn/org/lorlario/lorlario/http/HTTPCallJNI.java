/*
 * Declares native entry points implemented in the jni_curl library. The static block loads that
 * library when the class is first initialized, before any native method can run.
 */
package cn.org.lorlario.lorlario.http;

public class HTTPCallJNI {
	static {
		System.loadLibrary("jni_curl");
	}
	
	public native int init(String config,boolean debug);
	public native String uninit();
	public native int download(String requestJson,String remotePath,String localPath,DownloadCallback callback,String tag);
	public native String post(String opType,String params,String filePath,String tag);
	public native String encriptSM(String src);
	public native String descriptSM(String raw_data);
}
