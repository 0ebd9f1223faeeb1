/*
 * Draws a circular face mask for an overlay whose base class asks for the mask path at the current
 * view size. It also reports that circle's bounding square as a Rect for callers that need the
 * mask area.
 */
package cn.org.lorlario.lorlario.silent.widget;

import android.content.Context;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

public class FaceOverlayView extends AbstractOverlayView {

    private int orientation = 1;
    private RectF maskRect = new RectF();

    public FaceOverlayView(Context context) {
        super(context);
    }

    public FaceOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FaceOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        invalidate();
    }

    @Override
    protected void buildMaskPath(Path path, int width, int height) {
        float padding = 0.1f;

        // Insets the view by 10% on each side. A 1000×1600 view gives left 100, top 160, right 900
        // and bottom 1440, so the circle is centred at (500, 800) with radius 400; the radius
        // comes from the width alone.
        maskRect.set(width * padding, height * padding, width * (1 - padding), height * (1 - padding));
        float radius = maskRect.width() / 2;

        path.addCircle(maskRect.centerX(), maskRect.centerY(), radius, Path.Direction.CCW);
    }

    @Override
    public Rect getMaskBounds() {
        // Reads maskRect as the last buildMaskPath left it, so before the first build the result
        // is a zero-size rectangle. With the numbers above it is (100, 400, 900, 1200).
        float cx = maskRect.centerX();
        float cy = maskRect.centerY();
        float radius = maskRect.width() / 2;
        Rect rect = new Rect((int) (cx - radius), (int) (cy - radius), (int) (cx + radius), (int) (cy + radius));
        return rect;
    }

}
