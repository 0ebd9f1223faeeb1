/*
 * A single callback through which an integer progress value is reported.
 */
package cn.org.lorlario.lorlario.utils;

/**
 * 回调进度
 */
public interface ProgressCallback {
    void setProgress(int progress);
}
