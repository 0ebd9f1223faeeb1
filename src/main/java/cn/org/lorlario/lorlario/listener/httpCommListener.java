package cn.org.lorlario.lorlario.listener;

/**
 * Results of the old Java transport (http.HttpConnection) for the version check and uploads.
 */
public interface httpCommListener {
    void onGetVsersionStateChanged(String taskFlag, String action, String resultInfo, String taskID);

    void onUploadFileStateChanged(String taskFlag, String action, String taskID);
}
