/*
 * Forwards native download progress to BaseActivity.currentListener, casting both double totals to
 * int. The state argument is ignored, and nothing happens while no listener is set.
 */
package cn.org.lorlario.lorlario.http;

import cn.org.lorlario.lorlario.BaseActivity;

public class HTTPDownLoadListener implements DownloadCallback{
    @Override
    public void onBackCall(double dltotal, double dlnow, int state) {
        if (BaseActivity.currentListener != null) {

            int tempDLTotal = (int)dltotal;
            int tempDLNow = (int)dlnow;

            BaseActivity.currentListener.onProgress(tempDLTotal,tempDLNow);
        }
    }
}
