/*
 * Implements both httpCommListener callbacks with empty bodies, so an instance can stand in
 * wherever that listener is required while ignoring what it is told.
 */
package cn.org.lorlario.lorlario.listener;

public class IPCommListener implements httpCommListener {
    @Override
    public void onGetVsersionStateChanged(String taskFlag, String action, String resultInfo, String taskID) {

    }

    @Override
    public void onUploadFileStateChanged(String taskFlag, String action, String taskID) {

    }
}
