package cn.org.lorlario.lorlario.Image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * ImageView for zooming and panning a bitmap. The base matrix fits the (rotated) bitmap into the
 * view; the user's zoom and pan are kept in a second matrix, so getScale() is 1 when the picture
 * fits the view.
 */
public class ImageViewTouch extends ImageView {

    private static final float ZOOM_STEP = 1.25f;
    private static final int ANIMATION_MS = 300;

    public float maxZoom = 3f;
    public float minZoom = 1f;
    /** Scale from bitmap pixels to view pixels at which the whole picture fits the view. */
    public float fitScale = 1f;
    public final RotateBitmap bitmapDisplayed = new RotateBitmap();

    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    private final Handler handler = new Handler();

    public ImageViewTouch(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            fitBaseMatrix();
            setImageMatrix(getImageViewMatrix());
        }
    }

    /** Shows the bitmap unrotated; resetSupp also drops the user's zoom and pan. */
    public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
        bitmapDisplayed.bitmap = bitmap;
        bitmapDisplayed.rotation = 0;
        super.setImageBitmap(bitmap);
        if (resetSupp) {
            suppMatrix.reset();
        }
        fitBaseMatrix();
        setImageMatrix(getImageViewMatrix());
    }

    private void fitBaseMatrix() {
        baseMatrix.reset();
        Bitmap bitmap = bitmapDisplayed.bitmap;
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float w = bitmapDisplayed.getWidth();
        float h = bitmapDisplayed.getHeight();
        fitScale = Math.min(getWidth() / w, getHeight() / h);
        if (bitmapDisplayed.rotation != 0) {
            baseMatrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
            baseMatrix.postRotate(bitmapDisplayed.rotation);
            baseMatrix.postTranslate(w / 2f, h / 2f);
        }
        baseMatrix.postScale(fitScale, fitScale);
        baseMatrix.postTranslate((getWidth() - w * fitScale) / 2f, (getHeight() - h * fitScale) / 2f);
    }

    public Matrix getImageViewMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    public float getScale() {
        suppMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /** Zooms about the view centre, at most to maxZoom. */
    public void zoomTo(float scale) {
        zoomTo(scale, getWidth() / 2f, getHeight() / 2f);
    }

    private void zoomTo(float scale, float centerX, float centerY) {
        zoomAt(Math.min(scale, maxZoom), centerX, centerY);
        center(true, true);
    }

    public void zoomIn() {
        zoomTo(getScale() * ZOOM_STEP);
    }

    public void zoomOut() {
        zoomTo(Math.max(minZoom, getScale() / ZOOM_STEP));
    }

    /** Sets the zoom with (x, y) kept in place, without limits and without centring. */
    public void zoomAt(float scale, float x, float y) {
        float delta = scale / getScale();
        suppMatrix.postScale(delta, delta, x, y);
        setImageMatrix(getImageViewMatrix());
    }

    /** Zooms to scale about (x, y) over a short animation, centring the picture as it goes. */
    public void zoomAtAnimated(final float scale, final float x, final float y) {
        final float startScale = getScale();
        final long startTime = SystemClock.uptimeMillis();
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                float t = Math.min(1f, (float) (SystemClock.uptimeMillis() - startTime) / ANIMATION_MS);
                zoomAt(startScale + (scale - startScale) * t, x, y);
                center(true, true);
                if (t < 1f) {
                    handler.post(this);
                }
            }
        });
    }

    /** Brings the point (x, y) to the view centre and zooms there. */
    public void zoomToPoint(float scale, float x, float y) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        panBy(centerX - x, centerY - y);
        zoomTo(scale, centerX, centerY);
    }

    /** Shows the view scaled by scale about (x, y), shrinking back to its size in durationMs. */
    public void animateScale(float scale, int durationMs, float x, float y) {
        ScaleAnimation animation = new ScaleAnimation(scale, 1f, scale, 1f, x, y);
        animation.setDuration(durationMs);
        startAnimation(animation);
    }

    public void panBy(float dx, float dy) {
        suppMatrix.postTranslate(dx, dy);
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * Centres a picture smaller than the view and pulls a larger one back so no gap shows at an
     * edge, along the chosen axes.
     */
    public void center(boolean horizontal, boolean vertical) {
        Bitmap bitmap = bitmapDisplayed.bitmap;
        if (bitmap == null) {
            return;
        }
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        getImageViewMatrix().mapRect(rect);
        float dx = horizontal ? centerDelta(rect.left, rect.right, getWidth()) : 0;
        float dy = vertical ? centerDelta(rect.top, rect.bottom, getHeight()) : 0;
        panBy(dx, dy);
    }

    private static float centerDelta(float start, float end, int size) {
        if (end - start < size) {
            return (size - (end - start)) / 2f - start;
        } else if (start > 0) {
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0;
    }

    /** Turns the picture a quarter turn clockwise and fits it again. */
    public void rotate() {
        if (bitmapDisplayed.bitmap == null) {
            return;
        }
        bitmapDisplayed.rotation = (bitmapDisplayed.rotation + 90) % 360;
        suppMatrix.reset();
        fitBaseMatrix();
        setImageMatrix(getImageViewMatrix());
    }

    /** Drops the picture and any running zoom animation. */
    public void clear() {
        handler.removeCallbacksAndMessages(null);
        setImageBitmapResetBase(null, true);
    }

    /** The shown bitmap with its rotation in degrees. */
    public static class RotateBitmap {
        private Bitmap bitmap;
        private int rotation;

        public Bitmap getBitmap() {
            return bitmap;
        }

        /** Frees the bitmap's pixels; the view must not draw it any more. */
        public void recycle() {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
        }

        private boolean isTurned() {
            return rotation % 180 != 0;
        }

        int getWidth() {
            return isTurned() ? bitmap.getHeight() : bitmap.getWidth();
        }

        int getHeight() {
            return isTurned() ? bitmap.getWidth() : bitmap.getHeight();
        }
    }
}
