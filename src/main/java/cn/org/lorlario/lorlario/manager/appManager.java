package cn.org.lorlario.lorlario.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.org.lorlario.lorlario.GZJJApp;

/**
 * Device state for the old Java transport.
 */
public class appManager {

    private static appManager instance;

    public static synchronized appManager getInstance() {
        if (instance == null) {
            instance = new appManager();
        }
        return instance;
    }

    /**
     * 0 when there is no connected network, otherwise the ConnectivityManager type of the active
     * network plus one.
     */
    public int getMs_NetState() {
        ConnectivityManager cm = (ConnectivityManager) GZJJApp.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() + 1;
    }
}
