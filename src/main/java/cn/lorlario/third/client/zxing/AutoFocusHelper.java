/*
 * Forwards one camera auto-focus result, success or failure, to a Handler as a message delayed by
 * 1500 ms.
 */
package cn.lorlario.third.client.zxing;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class AutoFocusHelper implements Camera.AutoFocusCallback {

    private static final String TAG = AutoFocusHelper.class.getSimpleName();

    private Handler handler;
    private int message;

    void setHandler(Handler handler, int message) {
        this.handler = handler;
        this.message = message;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (handler != null) {
            Message message = handler.obtainMessage(this.message, success);
            // 焦距成功和焦距失败都会走到这里，此处延时1500ms
            handler.sendMessageDelayed(message, 1500L);
            // Clearing the handler makes each setHandler last for one callback; a later callback
            // with no new setHandler only logs.
            handler = null;
        } else {
            Log.d(TAG, "Got auto-focus callback, but no handler for it");
        }
    }

}
