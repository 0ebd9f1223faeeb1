package cn.org.lorlario.lorlario.receiver;

import android.util.Log;

/**
 * Log lines of the push (alias) setup.
 */
public class PushLog {

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }
}
