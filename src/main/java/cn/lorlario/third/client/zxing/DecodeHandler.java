/*
 * Turns camera preview frames into scan results on the decode thread, whose looper this handler
 * belongs to. Each frame is turned to portrait, cropped to the framing rectangle through
 * CameraManager and read. The outcome goes to whatever handler the activity returns at that
 * moment.
 */
package cn.lorlario.third.client.zxing;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;

import cn.org.lorlario.lorlario.CaptureActivity;
import cn.org.lorlario.lorlario.R;

/**
 * Decodes one preview frame per R.id.decode message with MultiFormatReader and answers the
 * activity's handler with R.id.decode_succeeded (the Result, and the framed picture in the data)
 * or R.id.decode_failed. R.id.quit ends the decode thread.
 */
final class DecodeHandler extends Handler {

    private final CaptureActivity activity;
    private final MultiFormatReader multiFormatReader = new MultiFormatReader();

    DecodeHandler(CaptureActivity activity, Hashtable<DecodeHintType, Object> hints) {
        this.activity = activity;
        multiFormatReader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        // obj, arg1 and arg2 are the YUV bytes, width and height that CameraManager's preview
        // callback puts in the message.
        if (message.what == R.id.decode) {
            decode((byte[]) message.obj, message.arg1, message.arg2);
        } else if (message.what == R.id.quit) {
            Looper.myLooper().quit();
        }
    }

    /**
     * Only the first width * height bytes, the luminance plane, are read; chroma is ignored.
     * Source pixel (x, y) lands at row x, column height - 1 - y of a frame height wide: with width
     * 4 and height 2, (0, 0) goes to index 1 and (3, 1) to index 6.
     */
    private void decode(byte[] data, int width, int height) {
        // The frame is landscape and the screen portrait: turn the luminance plane a quarter turn
        // clockwise.
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        // Width and height are swapped because the turned frame is height wide and width tall.
        PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(rotated, height, width);
        Result rawResult = null;
        try {
            rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException re) {
            // No code in this frame.
        } finally {
            // Clears the reader's per-decode state whether or not a code was found.
            multiFormatReader.reset();
        }

        Handler handler = activity.getHandler();
        // With no activity handler the result is dropped and no further frame is requested from
        // here.
        if (handler == null) {
            return;
        }
        if (rawResult != null) {
            Message message = Message.obtain(handler, R.id.decode_succeeded, rawResult);
            Bundle bundle = new Bundle();
            int[] pixels = source.renderThumbnail();
            bundle.putParcelable(DecodeThread.BARCODE_BITMAP, Bitmap.createBitmap(pixels, 0,
                    source.getThumbnailWidth(), source.getThumbnailWidth(), source.getThumbnailHeight(),
                    Bitmap.Config.ARGB_8888));
            message.setData(bundle);
            message.sendToTarget();
        } else {
            Message.obtain(handler, R.id.decode_failed).sendToTarget();
        }
    }
}
