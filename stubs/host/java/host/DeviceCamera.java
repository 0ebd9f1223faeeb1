/*
 * Stand-in for the device's camera under Robolectric, whose own camera gives empty pictures and no preview frames.
 * The camera sees one picture (AppHost.camera, else a plain grey scene) filling its view as the user holds the
 * phone upright: takePicture hands it to the app's PictureCallback as JPEG bytes, and the running preview hands it
 * to the app's preview callbacks as NV21 frames, landscape as a phone's sensor gives them (1280x720). Auto-focus
 * ends after 300 ms. Callbacks come on the main thread, as for a camera opened there.
 */
package host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {

    private static File scene;
    private static int sceneVersion;
    /** The camera whose app waits for a frame, and since when a frame handed over is being read. */
    private static DeviceCamera waiting;
    private static long busySince;

    @RealObject
    private Camera real;
    private Camera.PreviewCallback callback;
    private boolean oneShot;
    private int seenVersion = -1;

    /** The phone's camera: a 1280x720 preview as phones have. */
    static void install() {
        Camera c = Camera.open();
        Camera.Parameters p = c.getParameters();
        p.set("preview-size-values", "1280x720,640x480");
        p.setPreviewSize(1280, 720);
        c.release();
        scene = null;
        waiting = null;
        busySince = 0;
    }

    /** Points the camera at a picture; a frame the app waits for shows it at once. */
    static void see(File picture) {
        scene = picture;
        sceneVersion++;
        if (waiting != null) {
            waiting.deliver(0);
        }
    }

    /** A frame was handed to the app, which hasn't asked for the next one yet (at most 5 s). */
    static boolean busy() {
        return System.currentTimeMillis() - busySince < 5000;
    }

    @Implementation
    protected void setPreviewCallback(Camera.PreviewCallback cb) {
        request(cb, false);
    }

    @Implementation
    protected void setOneShotPreviewCallback(Camera.PreviewCallback cb) {
        request(cb, true);
    }

    private void request(Camera.PreviewCallback cb, boolean once) {
        callback = cb;
        oneShot = once;
        busySince = 0;
        if (cb != null && isPreviewing()) {
            // A still scene that the app has read once comes again only at a slow pace.
            deliver(seenVersion == sceneVersion ? 1000 : 33);
        }
    }

    @Implementation
    protected void startPreview() {
        super.startPreview();
        if (callback != null) {
            deliver(33);
        }
    }

    @Implementation
    protected void stopPreview() {
        super.stopPreview();
        busySince = 0;
        if (waiting == this) {
            waiting = null;
        }
    }

    private void deliver(long delayMs) {
        waiting = this;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            Camera.PreviewCallback cb = callback;
            if (cb == null || !isPreviewing() || isReleased()) {
                return;
            }
            if (oneShot) {
                callback = null;
                waiting = null;
                busySince = System.currentTimeMillis();
            }
            seenVersion = sceneVersion;
            Camera.Size size = getParameters().getPreviewSize();
            cb.onPreviewFrame(nv21(size.width, size.height), real);
        }, delayMs);
    }

    @Implementation
    protected void autoFocus(Camera.AutoFocusCallback cb) {
        super.autoFocus(cb);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (hasRequestedAutoFocus() && !isReleased()) {
                invokeAutoFocusCallback(true, real);
            }
        }, 300);
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
            Camera.PictureCallback jpeg) {
        stopPreview();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (shutter != null) {
                shutter.onShutter();
            }
            if (raw != null) {
                raw.onPictureTaken(null, real);
            }
            if (jpeg != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                picture().compress(Bitmap.CompressFormat.JPEG, 90, out);
                jpeg.onPictureTaken(out.toByteArray(), real);
            }
        });
    }

    private static Bitmap picture() {
        Bitmap b = scene == null ? null : BitmapFactory.decodeFile(scene.getPath());
        if (b == null) {
            b = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
            b.eraseColor(0xff808080);
        }
        return b;
    }

    /** A landscape w x h frame of the upright picture, which fills the portrait view (centre crop). */
    private static byte[] nv21(int w, int h) {
        Bitmap pic = picture();
        Bitmap view = Bitmap.createBitmap(h, w, Bitmap.Config.ARGB_8888);
        float s = Math.max((float) h / pic.getWidth(), (float) w / pic.getHeight());
        Matrix m = new Matrix();
        m.setScale(s, s);
        m.postTranslate((h - pic.getWidth() * s) / 2, (w - pic.getHeight() * s) / 2);
        new Canvas(view).drawBitmap(pic, m, new Paint(Paint.FILTER_BITMAP_FLAG));
        int[] px = new int[w * h];
        view.getPixels(px, 0, h, 0, 0, h, w);
        byte[] out = new byte[w * h * 3 / 2];
        Arrays.fill(out, w * h, out.length, (byte) 128);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = px[x * h + h - 1 - y]; // the sensor lies a quarter turn from the upright view
                out[y * w + x] = (byte) ((299 * (p >> 16 & 255) + 587 * (p >> 8 & 255) + 114 * (p & 255)) / 1000);
            }
        }
        return out;
    }
}
