package cn.lorlario.third.client.zxing;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * Owns the camera of the scanner: opens it on the preview surface, runs the preview, hands single
 * preview frames and auto-focus results to a handler, and knows the framing rectangle in which
 * codes are read.
 */
public final class CameraManager {

    private static CameraManager cameraManager;

    private final Context context;
    private final AutoFocusHelper autoFocusHelper = new AutoFocusHelper();
    private final PreviewHelper previewHelper = new PreviewHelper();
    private Camera camera;
    private Rect framingRect;
    private boolean previewing;

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    private CameraManager(Context context) {
        this.context = context;
    }

    public void openCamera(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
            // Frames stay landscape; the decoder turns them for the portrait screen.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
        }
    }

    public void closeCamera() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewHelper.setHandler(null, 0);
            autoFocusHelper.setHandler(null, 0);
            previewing = false;
        }
    }

    /**
     * Sends the next preview frame to the handler as message: obj is the YUV data, arg1 and arg2
     * are its width and height.
     */
    public void requestPreviewFrame(Handler handler, int message) {
        if (camera != null && previewing) {
            previewHelper.setHandler(handler, message);
            camera.setOneShotPreviewCallback(previewHelper);
        }
    }

    /** Focuses once and then sends message to the handler. */
    public void requestAutoFocus(Handler handler, int message) {
        if (camera != null && previewing) {
            autoFocusHelper.setHandler(handler, message);
            try {
                camera.autoFocus(autoFocusHelper);
            } catch (RuntimeException e) {
                autoFocusHelper.setHandler(null, 0);
            }
        }
    }

    /**
     * The centred square, three quarters of the shorter screen side, in which codes are read (in
     * screen pixels).
     */
    public Rect getFramingRect() {
        if (framingRect == null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int side = Math.min(dm.widthPixels, dm.heightPixels) * 3 / 4;
            int left = (dm.widthPixels - side) / 2;
            int top = (dm.heightPixels - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    /**
     * The part of a portrait frame of width x height luminance bytes that lies under the framing
     * rectangle.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Rect frame = getFramingRect();
        int left = frame.left * width / dm.widthPixels;
        int top = frame.top * height / dm.heightPixels;
        int frameWidth = frame.width() * width / dm.widthPixels;
        int frameHeight = frame.height() * height / dm.heightPixels;
        return new PlanarYUVLuminanceSource(data, width, height, left, top, frameWidth, frameHeight, false);
    }

    private static final class PreviewHelper implements Camera.PreviewCallback {
        private Handler handler;
        private int message;

        void setHandler(Handler handler, int message) {
            this.handler = handler;
            this.message = message;
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (handler != null) {
                Camera.Size size = camera.getParameters().getPreviewSize();
                handler.obtainMessage(message, size.width, size.height, data).sendToTarget();
                handler = null;
            }
        }
    }
}
