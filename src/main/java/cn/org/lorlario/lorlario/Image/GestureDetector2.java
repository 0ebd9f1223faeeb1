package cn.org.lorlario.lorlario.Image;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Detects taps, double taps and scrolls and reports them to a {@link GestureListener}.
 */
public class GestureDetector2 {

    /** Override the gestures of interest; the others report nothing handled. */
    public static class GestureListener extends GestureDetector.SimpleOnGestureListener {
    }

    private final GestureDetector detector;

    public GestureDetector2(Context context, GestureListener listener) {
        detector = new GestureDetector(context, listener);
    }

    public boolean onTouchEvent(MotionEvent ev) {
        return detector.onTouchEvent(ev);
    }
}
