/*
 * Lazily created singleton that reads screen size from the context's display metrics.
 */
package cn.org.lorlario.lorlario.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen measurements.
 */
public class DisplayUtils {

    private static DisplayUtils instance;

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized DisplayUtils getInstance() {
        if (instance == null) {
            instance = new DisplayUtils();
        }
        return instance;
    }

    /**
     * {width, height} of the screen in pixels.
     */
    public int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }
}
