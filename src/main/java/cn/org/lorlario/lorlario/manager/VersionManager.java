/*
 * Compares the installed version with the one the server reports and tells registered listeners
 * whether a newer one exists. checkVersionIfPermitted starts a background thread only when both
 * storage permissions are granted. checkVersion encrypts a RequestParams body, posts it, and hands
 * the reply to the main thread, where it is decrypted, stored in ServerConfig and compared. A
 * result of -2 instead shows a dialog that cannot be dismissed and whose button ends the app.
 */
package cn.org.lorlario.lorlario.manager;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import cn.org.lorlario.lorlario.GZJJApp;
import cn.org.lorlario.lorlario.http.HttpManager;
import cn.org.lorlario.lorlario.utils.GZJJLog;
import cn.org.lorlario.lorlario.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VersionManager {
    private static VersionManager instance;

    /**
     * Keyed by caller name, so adding under an existing key replaces that listener. HashMap gives
     * no fixed order of notification.
     */
    private HashMap<String, VersionListener> listeners = new HashMap<>();

    public interface VersionListener {

        void onVersionResult(boolean isNewVersion);

    }

    public void addListener(String key, VersionListener listener) {
        this.listeners.put(key, listener);
    }

    public void removeListener(String key) {
        this.listeners.remove(key);
    }

    /**
     * Calls each listener on the current thread, which is the main thread when called from
     * checkVersion. A listener must not add or remove listeners inside onVersionResult, since the
     * map is being iterated.
     */
    public void notifyListeners(boolean isNewVersion) {

        for (Map.Entry<String, VersionListener> listener : this.listeners
                .entrySet()) {
            GZJJLog.log(GZJJLog.LOGINFO.E, "zj", "notify version new ---->"
                    + listener.getKey() + "   " + listener.getValue());
            listener.getValue().onVersionResult(isNewVersion);
        }
    }

    public static VersionManager getInstance() {
        if (VersionManager.instance == null) {
            synchronized (VersionManager.class) {
                if (VersionManager.instance == null) {
                    VersionManager.instance = new VersionManager();
                }
            }
        }
        return VersionManager.instance;
    }

    /**
     * Returns versionName from the package manager, or "" if the lookup throws.
     */
    public String getCurrentVersion() {
        String vers = "";

        try {
            PackageInfo pInfo = GZJJApp.getAppContext().getPackageManager()
                    .getPackageInfo(GZJJApp.getAppContext().getPackageName(), 0);
            vers = pInfo.versionName;
            GZJJLog.log(GZJJLog.LOGINFO.E, "zj", " current version is " + vers);
        } catch (Exception e) {

        }

        return vers;

    }

    /**
     * Missing trailing parts count as 0, so "1.2" equals "1.2.0", and each part is trimmed before
     * parsing. An empty string splits into one empty part, which fails to parse and throws.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
            int y = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
            if (x != y) {
                // For "1.2.3" against "1.3": part 0 is 1 in both, then 2 < 3 gives -1.
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    public void checkVersion(final Context context) {
        try {
            RequestParams info = new RequestParams();

            info.put("xmlx", "gzjj");
            info.put("gjbh", "");

            boolean enabled = GZJJLog.enabled;

            String data = info.toString();
            // The body is encrypted here, and the reply is decrypted on the main thread, both by
            // HttpManager.
            data = HttpManager.getInstance().encrypt(data);
            // postJson hands back the reply body directly, which is why checkVersionIfPermitted
            // runs this on its own thread.
            final String responseBody = HttpUtils.postJson(UrlConfig.Urls.host8082Url + "/AppVerConfig.aspx", data);

            // Listener calls and the dialog run on the main thread, which the dialog needs.
            Handler handler = new Handler(Looper.getMainLooper());

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // An empty or null reply does nothing, and no listener is told.
                    if (!TextUtils.isEmpty(responseBody)) {
                        try {
                            JSONObject resultJson = new JSONObject(
                                    HttpManager.getInstance().decrypt(
                                            responseBody));

                            if (!resultJson.equals("")) {

                                if (resultJson.optInt("result") == 0) {
                                    // Version and path are stored before the comparison, so
                                    // ServerConfig keeps them even if the comparison throws.
                                    ServerConfig.setVersion(resultJson.optString("version"));
                                    ServerConfig.setPath(resultJson.optString("path"));

                                    // Both names are compared part by part as dot-separated
                                    // integers. "1.10" against "1.9" gives 10 > 9, so listeners
                                    // get true. A name with a non-numeric part throws, the catch
                                    // swallows it, and no listener is told anything.
                                    String cur = getCurrentVersion();
                                    String bi = ServerConfig.getVersion();

                                    GZJJLog.log(GZJJLog.LOGINFO.E, "zj",
                                            " current bijiao is " + bi
                                                    + "   current : " + cur);
                                    // Only a strictly higher server version counts as new. Equal
                                    // or lower gives false.
                                    if (compareVersions(bi, cur) > 0) {

                                        notifyListeners(true);
                                    } else {

                                        notifyListeners(false);
                                    }

                                } else if (resultJson.optInt("result") == -2) {
                                    // Shows the server's error text. setCancelable(false) and
                                    // setCanceledOnTouchOutside(false) block the back button and
                                    // outside taps, leaving only the button.
                                    AlertDialog builder = new AlertDialog.Builder(
                                            context)
                                            .setTitle("警告")
                                            .setMessage(
                                                    resultJson
                                                            .optString("error"))
                                            .setPositiveButton(
                                                    "确定",
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialogInterface,
                                                                int i) {
                                                            // Finishes all activities before ending the process.
                                                            GZJJApp.finishAll();
                                                            android.os.Process.killProcess(android.os.Process.myPid());
                                                            System.exit(0);
                                                        }
                                                    }).create();

                                    builder.setCancelable(false);
                                    builder.setCanceledOnTouchOutside(false);
                                    builder.show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            });

        } catch (Exception e) {
            // Failures while building, encrypting or posting are printed, and no listener is told.
            e.printStackTrace();
        }
    }

    /**
     * With either storage permission missing, nothing runs and no listener is told.
     */
    public void checkVersionIfPermitted(final Context context) {

        if ((ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat
                .checkSelfPermission(
                        context,
                        Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {

            // Each call starts a new thread, so repeated calls can run checks at the same time.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    GZJJLog.log(GZJJLog.LOGINFO.E, "zj",
                            " current server is "
                                    + ServerConfig.getInstance()
                                    .getVersion());

                    VersionManager.this.checkVersion(context);

                }
            }).start();
        }
    }
}
