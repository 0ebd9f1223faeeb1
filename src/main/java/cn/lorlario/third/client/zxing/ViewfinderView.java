/*
 * Draws the scanner overlay from the framing rectangle that CameraManager supplies: a mask outside
 * the scan area, a border, a pulsing middle line, and dots for candidate points passed in through
 * addPossibleResultPoint. The scan area is either the whole rectangle or, for a type other than
 * ERWEIMA, its middle half. While no result bitmap is set, every draw schedules another partial
 * redraw 100 ms later, and this keeps the line pulsing.
 */
package cn.lorlario.third.client.zxing;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.Collection;
import java.util.HashSet;

import cn.lorlario.third.client.ResourceUtil;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder rectangle and partial transparency outside it, as well as the laser scanner animation and result points.
 */
public final class ViewfinderView extends View {

    /**
     * ERWEIMA uses the whole framing rectangle; TIAOXINGMA trims a quarter of its height from the
     * top and from the bottom.
     */
    public enum SAOMIAO
    {
        ERWEIMA,
        TIAOXINGMA,
    }

    /**
     * Eight alpha steps, one per draw; at about 100 ms per redraw, the line brightens and dims
     * over roughly 0.8 s.
     */
    private static final int[] laserAlphas = {0, 64, 128, 192, 255, 192, 128, 64};

    private final Paint paint;
    private Bitmap resultBitmap;
    private final int maskColor;
    private final int resultColor;
    private final int frameColor;
    private final int laserColor;
    private final int pointColor;
    private int alphaIndex;

    /**
     * Points added since the last draw; onDraw swaps this set out and keeps the old one in
     * lastPossibleResultPoints.
     */
    private Collection<ResultPoint> possibleResultPoints;
    private Collection<ResultPoint> lastPossibleResultPoints;

    private SAOMIAO scanType;


    // This constructor is used when the class is built from an XML resource.
    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        scanType = SAOMIAO.ERWEIMA;

        paint = new Paint();

        // Initialize these once for performance rather than calling them every time in onDraw().
        Resources resources = getResources();
        // Each colour is found by its resource name through ResourceUtil.
        maskColor = resources.getColor(ResourceUtil.getResourceId(context, "color", "viewfinder_mask"));

        resultColor = resources.getColor(ResourceUtil.getResourceId(context,"color", "result_view"));

        frameColor = resources.getColor(ResourceUtil.getResourceId(context,"color", "viewfinder_frame"));

        laserColor = resources.getColor(ResourceUtil.getResourceId(context,"color", "viewfinder_laser"));

        pointColor = resources.getColor(ResourceUtil.getResourceId(context,"color", "possible_result_points"));

        alphaIndex = 0;

        possibleResultPoints = new HashSet<ResultPoint>(5);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Rect frame = CameraManager.get().getFramingRect();
        // With no framing rect, nothing is drawn and no redraw is scheduled, so the view stays
        // blank until it is invalidated again.
        if (frame == null) {
            return;
        }

        int screenWidth = canvas.getWidth();
        int screenHeight = canvas.getHeight();

        // A quarter of the frame height: top 100 and bottom 500 give 100, so the TIAOXINGMA band
        // runs from 200 to 400.
        int height = (frame.bottom - frame.top) / 4;

        // Draw the exterior (i.e. outside the framing rect) darkened
        paint.setColor(resultBitmap != null ? resultColor : maskColor);

        if (scanType == SAOMIAO.ERWEIMA)
        {
            canvas.drawRect(0, 0, screenWidth, frame.top, paint);
            // The +1 offsets count frame.right and frame.bottom as pixels inside the scan area,
            // because drawRect leaves out its right and bottom edges.
            canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
            canvas.drawRect(frame.right + 1, frame.top, screenWidth, frame.bottom + 1, paint);
            canvas.drawRect(0, frame.bottom + 1, screenWidth, screenHeight, paint);
        }
        else
        {

            canvas.drawRect(0, 0, screenWidth, frame.top + height, paint);
            canvas.drawRect(0, frame.top + height, frame.left, frame.bottom - height + 1, paint);
            canvas.drawRect(frame.right + 1, frame.top + height, screenWidth, frame.bottom - height + 1, paint);
            canvas.drawRect(0, frame.bottom - height + 1, screenWidth, screenHeight, paint);
        }


        if (resultBitmap != null) {
            // Draw the opaque result bitmap over the scanning rectangle
            paint.setAlpha(0xFF);
            canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
        } else {

            // Draw the frame border
            paint.setColor(frameColor);
            if (scanType == SAOMIAO.ERWEIMA)
            {
                // Four 2-pixel bars laid just inside the frame edges.
                canvas.drawRect(frame.left, frame.top, frame.right + 1, frame.top + 2, paint);
                canvas.drawRect(frame.left, frame.top + 2, frame.left + 2, frame.bottom - 1, paint);
                canvas.drawRect(frame.right - 1, frame.top, frame.right + 1, frame.bottom - 1, paint);
                canvas.drawRect(frame.left, frame.bottom - 1, frame.right + 1, frame.bottom + 1, paint);
            }
            else
            {
                canvas.drawRect(frame.left, frame.top + height, frame.right + 1, frame.top + height + 2, paint);
                canvas.drawRect(frame.left, frame.top + height + 2, frame.left + 2, frame.bottom - height - 1, paint);
                canvas.drawRect(frame.right - 1, frame.top + height, frame.right + 1, frame.bottom - height - 1, paint);
                canvas.drawRect(frame.left, frame.bottom - height - 1, frame.right + 1, frame.bottom - height + 1, paint);
            }


            // Draw a "laser scanner" line through the middle to show decoding is active
            paint.setColor(laserColor);
            paint.setAlpha(laserAlphas[alphaIndex]);
            // Wraps from index 7 back to 0.
            alphaIndex = (alphaIndex + 1) % laserAlphas.length;
            // With top 100 and bottom 500 the middle is 300, and the line covers rows 299 to 301.
            int middle = frame.height() / 2 + frame.top;
            canvas.drawRect(frame.left + 2, middle - 1, frame.right - 1, middle + 2, paint);

            Collection<ResultPoint> currentPossible = possibleResultPoints;
            Collection<ResultPoint> currentLast = lastPossibleResultPoints;
            // Swaps in a fresh set so that points added afterwards go to the next frame. This
            // frame's points are drawn solid with radius 6 and kept so the next draw shows them
            // once more, half transparent with radius 3.
            if (!currentPossible.isEmpty()) {
                possibleResultPoints = new HashSet<ResultPoint>(5);
                lastPossibleResultPoints = currentPossible;
                paint.setAlpha(0xFF);
                paint.setColor(pointColor);
                for (ResultPoint point : currentPossible) {
                    canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 6.0f, paint);
                }
            } else {
                // With no new points, the old ones are still shown this once through currentLast
                // and are then dropped.
                lastPossibleResultPoints = null;
            }
            if (currentLast != null) {
                paint.setAlpha(0x7F);
                paint.setColor(pointColor);
                for (ResultPoint point : currentLast) {
                    canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 3.0f, paint);
                }
            }

            // Request another update at the animation interval, but only repaint the laser line,
            // not the entire viewfinder mask.
            // 此处只对扫描区域重绘，不对整个界面进行重绘
            postInvalidateDelayed(100L, frame.left, frame.top, frame.right, frame.bottom);
        }
    }

    /**
     * 设置扫描方式
     *
     * @param scanType
     */
    public void setSaoMiaoType(SAOMIAO scanType) {
        this.scanType = scanType;
        // invalidate redraws the whole view, so the mask outside the frame matches the new shape.
        invalidate();
    }

    public void drawViewfinder() {
        // Clearing the bitmap brings back the mask colour and the laser loop, because only the
        // branch with no bitmap schedules redraws.
        resultBitmap = null;
        invalidate();
    }

    public void addPossibleResultPoint(ResultPoint point) {
        // Coordinates are offsets from the frame's top-left corner, since onDraw adds frame.left
        // and frame.top.
        possibleResultPoints.add(point);
    }

}
