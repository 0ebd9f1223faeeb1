package cn.org.lorlario.lorlario.http;

/**
 * Passed through unchanged to the native download call, which reports progress through onBackCall.
 */
public interface DownloadCallback {
    void onBackCall(double total, double now, int state);
}
