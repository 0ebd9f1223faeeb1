/*
 * Stores and reads strings in one private SharedPreferences file, "efun_data". putString commits
 * on the calling thread and reports whether the write succeeded, while getString yields an empty
 * string for a missing key.
 */
package cn.org.lorlario.lorlario.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {

    public static boolean putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = context
                .getSharedPreferences("efun_data", Context.MODE_PRIVATE)
                .edit();

        editor.putString(key, value);

        // commit writes synchronously and returns false when the write fails, unlike apply.
        return editor.commit();
    }

    public static String getString(
            Context context,
            String name) {
        return getStringWithDefault(context, name, "");
    }

    public static String getStringWithDefault(
            Context context,
            String name,
            String defaultValue) {
        return context
                .getSharedPreferences("efun_data", Context.MODE_PRIVATE)
                .getString(name, defaultValue);
    }
}
