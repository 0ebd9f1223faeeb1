/*
 * Turns accelerometer readings into shake callbacks. start registers for events at game rate and
 * stop unregisters. pause and resume only gate event handling and leave the sensor registered.
 * release stops and then clears the manager, sensor and listener, so the instance cannot be
 * started again after it.
 */
package cn.org.lorlario.lorlario.callback;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import cn.org.lorlario.lorlario.GZJJApp;

public class ShakeDetector implements SensorEventListener {


    /**
     * 传感器管理对象
     */
    private SensorManager sensorManager;

    /**
     * 传感器对象
     */
    private Sensor sensor;

    private float lastX;
    private float lastY;
    private float lastZ;

    /**
     * lastTime starts at zero, so the first event's span is the whole current-millis value. Its
     * speed is therefore near zero, and the first sample never fires onShake, even though lastX,
     * lastY and lastZ start at zero.
     */
    private long lastTime = 0;

    /**
     * 摇晃监听接口
     */
    public interface ShakeListener {
        void onShake();
    }

    // 构造器
    public ShakeDetector(Context ctx) {
        initSensor();

    }

    // 初始化传感器
    private void initSensor() {
        sensorManager = (SensorManager)  GZJJApp.getAppContext().getSystemService(Context.SENSOR_SERVICE);

        sensor = sensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    // 注册摇晃监听
    public void start() {
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    // 取消摇晃监听
    public void stop() {
        sensorManager.unregisterListener(this);
    }

    public void release() {
        stop();
        sensor = null;
        sensorManager = null;
        shakeListener = null;
    }

    ShakeListener shakeListener;

    public void setShakeListener(ShakeListener listener) {
        this.shakeListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (paused) return;
        long now = System.currentTimeMillis();

        long mSpanTime = now - lastTime;

        // Samples less than 70 ms after the last accepted one are dropped without updating
        // lastTime, so the window is always measured from the last accepted sample.
        if (mSpanTime < 70) {
            return;
        }

        lastTime = now;

        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;

        lastX = x;
        lastY = y;
        lastZ = z;

        // The change in the acceleration vector per millisecond, scaled by 10000. Example: a
        // change of 21 m/s² over 70 ms gives 21 / 70 * 10000 = 3000, exactly the trigger value.
        double speed = Math.sqrt(deltaX * deltaX + deltaY* deltaY + deltaZ* deltaZ) / mSpanTime * 10000;

        if (speed >= 3000 /*SPEED_SHRESHOLD*/){
            // setShakeListener must be called before events arrive, because onShake is invoked
            // here without a null check.
            shakeListener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * While paused, events still arrive but return at once, and lastTime and the last axis values
     * stay frozen. The first sample after resume is therefore compared with the reading taken
     * before the pause.
     */
    private boolean paused;
    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

}
