package cn.org.lorlario.lorlario.utilsShare;

import android.content.Context;
import android.content.SharedPreferences;

import cn.org.lorlario.lorlario.GZJJApp;

/**
 * App settings kept in SharedPreferences, one file per ESHARE.
 */
public class ShareUtils {

    public enum ESHARE {
        SYS
    }

    public enum ETYPE {
        BOOL, STRING
    }

    private static ShareUtils instance;

    public static synchronized ShareUtils getInstance() {
        if (instance == null) {
            instance = new ShareUtils();
        }
        return instance;
    }

    private SharedPreferences prefs(ESHARE share) {
        return GZJJApp.getAppContext().getSharedPreferences("share_" + share.name().toLowerCase(), Context.MODE_PRIVATE);
    }

    /**
     * A missing key reads as false for BOOL and "" for STRING.
     */
    public Object getValue(ESHARE share, String key, ETYPE type) {
        if (type == ETYPE.BOOL) {
            return prefs(share).getBoolean(key, false);
        }
        return prefs(share).getString(key, "");
    }

    /**
     * Stores a Boolean as a boolean and anything else as its string form.
     */
    public void putValue(ESHARE share, String key, Object value) {
        SharedPreferences.Editor editor = prefs(share).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, value == null ? "" : String.valueOf(value));
        }
        editor.apply();
    }
}
