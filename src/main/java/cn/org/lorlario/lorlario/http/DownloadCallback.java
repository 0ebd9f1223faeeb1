package cn.org.lorlario.lorlario.http;

/**
 * Passed through unchanged to the native download call and declares no methods.
 */
public interface DownloadCallback {
}
