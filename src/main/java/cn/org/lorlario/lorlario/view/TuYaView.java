/*
 * Provides a finger-drawing surface over a fixed background image. Construction decodes the
 * background, scales it to the screen width and displays it. Each touch-down starts a new
 * StrokePath in the current color, and each move extends that path. onDraw paints every recorded
 * stroke into the background bitmap itself, so the drawing ends up in the bitmap that
 * getSucessBitmap returns. clear drops all strokes and reloads a fresh background.
 */
package cn.org.lorlario.lorlario.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import cn.org.lorlario.lorlario.R;

import java.util.ArrayList;
import java.util.List;

public class TuYaView extends ImageView {
    /**
     * Bitmap that is both displayed and drawn into; the strokes end up in its pixels.
     */
    private Bitmap canvasBitmap;
    private Path path = new Path();
    /**
     * All strokes since the last clear, in drawing order, each with its own Path and color.
     */
    private List<StrokePath> strokePaths;

    /**
     * Color put back on the paint after onDraw has switched it for each stroke.
     */
    private int paintColor;
    private Paint paint = new Paint();

    /**
     * Ratio of view width to background width; a 1080 px screen and a 540 px image give 2.0.
     */
    private float scale;
    private int canvasHeight;
    private int canvasWidth;
    private int bitmapWidth;

    public TuYaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        canvasHeight = getResources().getDisplayMetrics().heightPixels - 25 - 70;
        canvasWidth = getResources().getDisplayMetrics().widthPixels;
        initPaint();
    }

    public TuYaView(Context context) {
        super(context);
        canvasHeight = getResources().getDisplayMetrics().heightPixels - 25 - 70;
        canvasWidth = getResources().getDisplayMetrics().widthPixels;
        initPaint();
    }

    public TuYaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        canvasHeight = getResources().getDisplayMetrics().heightPixels - 25 - 70;
        canvasWidth = getResources().getDisplayMetrics().widthPixels;
        initPaint();
    }

    private void computeScale() {
        scale = (float) canvasWidth / bitmapWidth;
    }

    private void initPaint() {
        paint.setTextSize(20.0f);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(10f);

        path.moveTo(0, 0);

        this.paintColor = paint.getColor();
        strokePaths = new ArrayList<TuYaView.StrokePath>();

        loadBackground();
    }

    /**
     * Returns true only if the background decoded and the scaled copy was created and shown. An
     * OutOfMemoryError gives false and leaves the previous canvasBitmap in place.
     */
    public boolean loadBackground() {
        boolean flag = false;
        Bitmap bm = null;
        try {
            bm = BitmapFactory.decodeResource(getContext().getResources(),
                    R.drawable.tuya_baise_bg);
            if (bm == null) {
                return false;
            }
            bitmapWidth = bm.getWidth();

            Matrix matrix = new Matrix();
            computeScale();
            matrix.postScale(scale, scale); // 长和宽放大缩小的比例
            // The crop is the full source width and at most a square of it, taken before scaling,
            // so after scaling it spans canvasWidth and stays inside the source.
            canvasBitmap = Bitmap.createBitmap(bm, 0, 0, bitmapWidth,
                    Math.min(bitmapWidth, bm.getHeight()), matrix, true);
            flag = true;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            flag = false;
        }

        // The decoded source is freed unless createBitmap returned that same object, which it may
        // do when nothing needs scaling or cropping.
        if (null != bm && !bm.isRecycled()) {
            if (bm != canvasBitmap) {
                bm.recycle();
            }
        }

        if (flag) {
            if (canvasBitmap == null) {
                flag = false;
            } else {
                setImageBitmap(canvasBitmap);
            }
        }
        return flag;
    }

    /**
     * Swaps the drawing target without calling setImageBitmap, so the view keeps showing its
     * current bitmap while new strokes go into this one.
     */
    public void setBitmap(Bitmap image) {
        this.canvasBitmap = image;
    }

    /**
     * 设置背景图片
     */
    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no live bitmap, nothing is drawn, not even the ImageView content.
        if (this.canvasBitmap == null || this.canvasBitmap.isRecycled()) {
            return;
        }

        super.onDraw(canvas);
        // Strokes are painted into canvasBitmap, not onto the view's canvas; they reach the screen
        // because the ImageView displays that same bitmap.
        Canvas canvas2 = new Canvas(this.canvasBitmap);

        if (strokePaths != null && strokePaths.size() > 0) {
            for (StrokePath dp : strokePaths) {
                paint.setColor(dp.color);
                canvas2.drawPath(dp.path, paint);
            }
        }

        paint.setColor(this.paintColor);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A new Path on each touch keeps strokes separate, so each keeps the color that
                // was in effect when it began.
                path = new Path();
                path.moveTo((int) event.getX(), (int) event.getY());
                StrokePath sp = new StrokePath();
                sp.path = path;
                sp.color = paint.getColor();
                strokePaths.add(sp);
                invalidate(); // Redraw
                return true;
            case MotionEvent.ACTION_MOVE:
                path.lineTo((int) event.getX(), (int) event.getY());
                invalidate(); // Redraw
                return true;
            default:
                break;
        }

        // Other actions, ACTION_UP included, go to ImageView; the stroke already recorded stays as
        // it is.
        return super.onTouchEvent(event);
    }

    /**
     * Drops all strokes and starts again on a fresh background bitmap. A bitmap returned earlier by
     * getSucessBitmap keeps its drawing.
     */
    public void clear() {
        strokePaths.clear();
        path = new Path();
        loadBackground();
        invalidate();
    }

    /**
     * Returns the live bitmap itself, so later strokes keep changing it until clear swaps in a new
     * one.
     */
    public Bitmap getSucessBitmap() {
        return canvasBitmap;
    }

    private class StrokePath {
        public Path path;
        public int color;
    }

}
