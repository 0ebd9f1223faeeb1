package cn.org.lorlario.lorlario.http;

public class HTTPCallJNI {
	static {
		// Runs once when the class is first used; if libjni_curl cannot be loaded, every native
		// method below is unusable.
		System.loadLibrary("jni_curl");
	}
	
	public native int init(String str,boolean b);
	public native String uninit();
	public native int download(String post_dat,String caFile,String url,DownloadCallback callback,String param);
	public native String post(String style,String post_dat,String caFile,String param);
	public native String encriptSM(String src);
	public native String descriptSM(String raw_data);
}
