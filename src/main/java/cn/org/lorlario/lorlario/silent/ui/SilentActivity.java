/*
 * Runs one silent liveness check and returns its outcome as the activity result. The preview
 * surface opens the front camera and feeds every preview frame, with its size and the camera's
 * rotation, to the shared SingleSilentDetector. The detector reports back through this activity's
 * listener methods. Success turns the latest NV21 frame into a Bitmap for
 * SilentLivenessImageHolder, while failure or a camera error becomes the result code. The done
 * flag makes the first outcome final: after it, frames are ignored and the camera is not reopened.
 * The camera is released when the surface goes away and again in onDestroy, which is harmless
 * because releaseCamera clears the field.
 */
package cn.org.lorlario.lorlario.silent.ui;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.silent.widget.FaceOverlayView;

import com.sensetime.liveness.silent.SilentLivenessImageHolder;
import com.sensetime.ssidmobile.sdk.liveness.silent.OnSilentLivenessListener;
import com.sensetime.ssidmobile.sdk.liveness.silent.model.Location;
import com.sensetime.ssidmobile.sdk.liveness.silent.model.SilentResult;

import java.io.ByteArrayOutputStream;

/**
 * Silent liveness capture: the front camera preview goes frame by frame to SingleSilentDetector.
 * On success the last frame is left in SilentLivenessImageHolder and the result is RESULT_OK;
 * on failure the result code is the detector's error code; back press gives RESULT_CANCELED.
 */
public class SilentActivity extends Activity implements OnSilentLivenessListener,
        SurfaceHolder.Callback, Camera.PreviewCallback {

    /** No usable camera: reported like a missing camera permission. */
    private static final int ERROR_CAMERA = 2;

    /**
     * Supplies the mask bounds that the detector uses as its target area.
     */
    private FaceOverlayView overlayView;
    private Camera camera;
    /**
     * Sensor orientation in degrees, passed with each frame to the detector.
     */
    private int cameraRotation;
    private int previewWidth;
    private int previewHeight;
    /**
     * Latest preview frame, kept so onSuccess can build the result image from it.
     */
    private byte[] lastFrame;
    /**
     * Set once by finishWith; later frames, outcomes and surface creations are ignored.
     */
    private boolean done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_silent);
        overlayView = (FaceOverlayView) findViewById(R.id.silent_overlay);
        ((SurfaceView) findViewById(R.id.silent_preview)).getHolder().addCallback(this);

        // The detector is initialised, then subscribed to, then restarted, so this screen starts
        // from a fresh detection.
        SingleSilentDetector.getInstance().init();
        SingleSilentDetector.getInstance().addListener(this);
        SingleSilentDetector.getInstance().restartDetector();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing first means no detector callback reaches this activity once it is gone.
        SingleSilentDetector.getInstance().removeListener(this);
        releaseCamera();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A surface created after an outcome must not reopen the camera.
        if (done) {
            return;
        }
        try {
            // Camera 0 is used when no front-facing camera is found; the loop stops at the first
            // front camera.
            int id = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    id = i;
                    break;
                }
            }
            camera = Camera.open(id);
            Camera.getCameraInfo(id, info);
            cameraRotation = info.orientation;
            // For example, an orientation of 270 gives 90 and an orientation of 0 gives 0.
            camera.setDisplayOrientation((360 - info.orientation) % 360);
            // The preview size is read from the camera's current parameters, not chosen; frames
            // fed to the detector use these dimensions.
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while opening or starting the camera ends the screen with ERROR_CAMERA.
            finishWith(ERROR_CAMERA);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Reapplied on every surface size change so the detector's target follows the overlay's
        // mask.
        SingleSilentDetector.getInstance().setTargetRect(overlayView.getMaskBounds());
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (done) {
            return;
        }
        lastFrame = data;
        SingleSilentDetector.getInstance().feedFrame(data, previewWidth, previewHeight, cameraRotation);
    }

    @Override
    public void onFaceLocation(Location location) {
    }

    @Override
    public void onFaceCount(int count) {
    }

    @Override
    public void onFaceStatus(int status) {
    }

    @Override
    public void onSuccess(SilentResult result) {
        // A success that arrives before any frame was stored is ignored.
        if (done || lastFrame == null) {
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The whole frame is compressed to JPEG at quality 90 and then decoded, producing a Bitmap
        // from the NV21 data.
        new YuvImage(lastFrame, ImageFormat.NV21, previewWidth, previewHeight, null)
                .compressToJpeg(new Rect(0, 0, previewWidth, previewHeight), 90, out);
        byte[] jpeg = out.toByteArray();
        SilentLivenessImageHolder.setImageData(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
        finishWith(RESULT_OK);
    }

    @Override
    public void onFailure(int code, SilentResult result) {
        finishWith(code);
    }

    /**
     * Only the first outcome counts. The listener is removed in onDestroy, not here, because the
     * detector is still walking its listener list.
     */
    private void finishWith(int resultCode) {
        // Later outcomes, such as a failure reported after success, do not overwrite the result.
        if (done) {
            return;
        }
        done = true;
        // The result must be set before finish so the caller receives it.
        setResult(resultCode);
        finish();
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared before stopping so no frame is delivered to a released
            // camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Nulling the field makes a second call, from onDestroy after surfaceDestroyed, do
            // nothing.
            camera = null;
        }
    }
}
