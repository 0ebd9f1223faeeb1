/*
 * Extends Gallery so each fling moves exactly one picture and the optional listener hears about
 * taps, touch ends and selection changes. A fling is turned into a single left or right key press
 * instead of a free scroll. Taps and touches still go through Gallery's own handling before or
 * after the listener is told. Page changes are detected in onLayout by comparing the selected
 * position with the last one reported.
 */
package cn.org.lorlario.lorlario.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Gallery that moves one picture per fling and reports taps, the end of a touch and page changes
 * to its listener.
 */
public class CustomPictureGallery extends Gallery {

    public interface GalleryListener {
        void onSingleTap();

        /** The finger left the gallery; it settles on the selected picture. */
        void onGalleryIdle();

        void onPageSelected(int position);
    }

    private GalleryListener listener;
    /**
     * Starts as INVALID_POSITION so the first layout with a selection always reports it.
     */
    private int lastPosition = INVALID_POSITION;

    public CustomPictureGallery(Context context) {
        super(context);
    }

    public CustomPictureGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only one listener is held; a new call replaces the old one, and null stops all callbacks.
     */
    public void setOnScrollListener(GalleryListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A positive velocityX means the finger moved right, which maps to DPAD_LEFT and the
        // previous picture; the key press moves one item however fast the fling was.
        onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (listener != null) {
            listener.onSingleTap();
        }
        // Gallery's own tap handling still runs after the listener is told.
        return super.onSingleTapUp(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Gallery handles the event first, so the listener is told after the touch has been
        // processed.
        boolean handled = super.onTouchEvent(event);
        int action = event.getAction();
        // Both lifting the finger and a cancelled gesture count as the end of a touch.
        if (listener != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            listener.onGalleryIdle();
        }
        return handled;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Selection changes lead to a new layout, so comparing the selected position here catches
        // each page change once.
        int position = getSelectedItemPosition();
        if (listener != null && position != lastPosition) {
            lastPosition = position;
            listener.onPageSelected(position);
        }
    }
}
