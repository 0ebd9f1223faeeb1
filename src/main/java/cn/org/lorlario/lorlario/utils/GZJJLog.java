/*
 * Static switch that forwards messages to android.util.Log at the chosen level, and does nothing
 * unless enabled has been set to true.
 */
package cn.org.lorlario.lorlario.utils;

import android.util.Log;

public class GZJJLog {

    public static boolean enabled;

    public enum LOGINFO {
        I, D, E, V, W
    }

    public static void log(LOGINFO mode, Object tag, Object str) {
        if (!enabled)
            return;

        // Both arguments are cast to String, so callers must pass Strings or null; a null message
        // is logged as the text "null".
        String tag2 = (String) tag;
        String log = "" + (String) str;
        switch (mode) {
            case I:
                Log.i(tag2, log);
                break;
            case D:
                Log.d(tag2, log);
                break;
            case E:
                Log.e(tag2, log);
                break;
            case V:
                Log.v(tag2, log);
                break;
            case W:
                Log.w(tag2, log);
                break;
            default:
                break;
        }
    }

}
