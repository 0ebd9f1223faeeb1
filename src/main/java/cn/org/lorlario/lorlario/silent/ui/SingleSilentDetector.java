/*
 * Wraps one STSilentLivenessDetector in a process-wide singleton and relays its callbacks to any
 * number of registered listeners. Callers get the object through getInstance and must call init
 * first. They then set the target rectangle and orientation and push camera frames through
 * feedFrame. The detector is built with this object as its callback, so face location, count,
 * status, success and failure events arrive here and are passed, in registration order, to each
 * listener in the list. Until init has run, every public method returns early and only writes a
 * debug log, so listeners added before init are dropped.
 */
package cn.org.lorlario.lorlario.silent.ui;

import android.graphics.Rect;
import android.util.Log;

import com.sensetime.ssidmobile.sdk.liveness.silent.OnLogsCallback;
import com.sensetime.ssidmobile.sdk.liveness.silent.OnSilentLivenessListener;
import com.sensetime.ssidmobile.sdk.liveness.silent.STSilentLivenessDetector;
import com.sensetime.ssidmobile.sdk.liveness.silent.model.Location;
import com.sensetime.ssidmobile.sdk.liveness.silent.model.SilentResult;

import java.util.ArrayList;
import java.util.List;

public class SingleSilentDetector implements OnLogsCallback, OnSilentLivenessListener {

    // 保证单例对象
    private static SingleSilentDetector instance;

    /**
     * Synchronized so that two threads calling at the same moment cannot each build their own
     * instance.
     */
    public static synchronized SingleSilentDetector getInstance() {
        if (instance == null) {
            instance = new SingleSilentDetector();
        }
        return instance;
    }

    // 声明变量
    private STSilentLivenessDetector detector;
    /**
     * Listeners get events in the order they were added, and a listener added twice is called
     * twice for each event.
     */
    private List<OnSilentLivenessListener> listeners = new ArrayList<>();

    /**
     * 初始化相关
     */
    private SingleSilentDetector() {
        listeners = new ArrayList<>();
    }

    /**
     * 创建检测器，只创建一次；检测器的回调经本对象分发给监听器
     */
    public void init() {
        // A second call keeps the existing detector, so its settings and internal state are not
        // reset.
        if (detector == null) {
            detector = new STSilentLivenessDetector(this);
        }
    }

    /**
     * 检测区相关
     */

    /**
     * 提供检查区域设置接口
     */
    public void setTargetRect(Rect rect) {

        if (isDetectorNull()) {
            return;
        }
        detector.setTargetRect(rect);
    }

    /**
     * 方向设置接口
     */
    public void setOrientation(int orientation) {
        if (isDetectorNull()) {
            return;
        }
        detector.setOrientation(orientation);
    }


    /**
     * 监听器相关
     */
    /**
     * 提供重新启动检测器接口
     */
    public void restartDetector() {
        if (isDetectorNull()) {
            return;
        }
        detector.reStart();
    }

    /**
     * 提供设置监听器移除接口
     */
    public void removeListener(OnSilentLivenessListener listener) {
        if (isDetectorNull()) {
            return;
        }
        // Null and unregistered listeners are ignored. List.remove drops only the first match, so
        // a listener added twice stays registered once.
        if (null == listener || !listeners.contains(listener)) {
            return;
        }
        listeners.remove(listener);
    }

    /**
     * 提供设置监听器添加接口
     */
    public void addListener(OnSilentLivenessListener listener) {
        // Returns before adding anything when init has not run, so registration must come after
        // init.
        if (isDetectorNull()) {
            return;
        }
        listeners.add(listener);
    }

    /**
     * 提供接收输入接口
     */
    public void feedFrame(byte[] data, int width, int height, int cameraRotation) {
        // Frames that arrive before init are discarded, leaving only the debug log.
        if (isDetectorNull()) {
            return;
        }
        // 将相机数据输入到检测器进行处理
        detector.input(data, width, height, cameraRotation);
    }


    /**
     * listener 监听接口+日志
     */
    @Override
    public void onLogs(int logLevel, String message) {
        if (isDetectorNull()) {
            return;
        }
    }

    /**
     * 回调接口+解析
     */

    @Override
    public void onFaceLocation(Location rect) {
        // 提供脸部位置的回调接口
        if (isDetectorNull()) {
            return;
        }
        if (null == listeners) {
            return;
        }

        // Listeners are called one after another, so an exception thrown by one stops delivery to
        // the listeners after it.
        for (OnSilentLivenessListener listener : listeners) {
            listener.onFaceLocation(rect);
        }
    }

    @Override
    public void onFaceCount(int i) {
        if (isDetectorNull()) {
            return;
        }
        // 提供脸部数量变化的回调接口
        if (null == listeners) {
            return;
        }

        for (OnSilentLivenessListener listener : listeners) {
            listener.onFaceCount(i);
        }
    }

    @Override
    public void onFaceStatus(int i) {
        // 提供脸部状态变化的回调接口
        if (isDetectorNull()) {
            return;
        }
        if (null == listeners) {
            return;
        }
        for (OnSilentLivenessListener listener : listeners) {
            listener.onFaceStatus(i);
        }
    }

    @Override
    public void onSuccess(SilentResult result) {
        // 提供成功回调接口
        if (isDetectorNull()) {
            return;
        }
        if (null == listeners) {
            return;
        }
        for (OnSilentLivenessListener listener : listeners) {
            listener.onSuccess(result);
        }

    }

    @Override
    public void onFailure(int i, SilentResult result) {
        // 提供失败回调接口
        if (isDetectorNull()) {
            return;
        }
        if (null == listeners) {
            return;
        }
        for (OnSilentLivenessListener listener : listeners) {
            listener.onFailure(i, result);
        }
    }


    /**
     * 私有方法接口
      */
    // 检查检测器是否为空
    private boolean isDetectorNull() {
        // Shared guard for every public and callback method; when it returns true the caller skips
        // its work.
        if (null == detector) {
            Log.d("SingleSilentDetector", "checkNull: stSilentLivenessDetector is null");
            return true;
        }
        return false;
    }

}
