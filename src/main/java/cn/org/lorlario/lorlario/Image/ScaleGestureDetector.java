/*
 * Adapts the platform pinch detector to a ScaleListener, passing the pinch focus as arguments and
 * handing listeners this wrapper, which forwards getScaleFactor and isInProgress. Touch events
 * must be fed through onTouchEvent.
 */
package cn.org.lorlario.lorlario.Image;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Detects two-finger pinches. onScale gets the focus point of the pinch; getScaleFactor is the
 * scale change since the previous onScale.
 */
public class ScaleGestureDetector {

    public static class ScaleListener {
        /**
         * Under the platform detector's contract, false here keeps it accumulating, so the next
         * factor is measured from the last event that returned true.
         */
        public boolean onScale(ScaleGestureDetector detector, float focusX, float focusY) {
            return false;
        }

        /**
         * Returning true lets the pinch proceed; false makes the platform detector ignore the rest
         * of that gesture.
         */
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }

    private final android.view.ScaleGestureDetector detector;

    public ScaleGestureDetector(Context context, final ScaleListener listener) {
        detector = new android.view.ScaleGestureDetector(context,
                new android.view.ScaleGestureDetector.OnScaleGestureListener() {
                    @Override
                    public boolean onScale(android.view.ScaleGestureDetector d) {
                        // The wrapper, not the platform detector, goes to the listener.
                        return listener.onScale(ScaleGestureDetector.this, d.getFocusX(), d.getFocusY());
                    }

                    @Override
                    public boolean onScaleBegin(android.view.ScaleGestureDetector d) {
                        return listener.onScaleBegin(ScaleGestureDetector.this);
                    }

                    @Override
                    public void onScaleEnd(android.view.ScaleGestureDetector d) {
                        listener.onScaleEnd(ScaleGestureDetector.this);
                    }
                });
    }

    public boolean onTouchEvent(MotionEvent ev) {
        return detector.onTouchEvent(ev);
    }

    public float getScaleFactor() {
        return detector.getScaleFactor();
    }

    public boolean isInProgress() {
        return detector.isInProgress();
    }
}
