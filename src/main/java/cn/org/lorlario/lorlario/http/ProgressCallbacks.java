/*
 * Holds the nested ProgressListener interface, which receives total and current progress as ints.
 */
package cn.org.lorlario.lorlario.http;

public class ProgressCallbacks {

    /**
     *
     * 下载(上传)进度的回调
     */

    public interface ProgressListener {
        // 总进度 和 当前进度
        void onProgress(int total, int progress);
    }
}
