/*
 * Keeps the server-reported version and path, plus network type and screen sizes, in static
 * fields. getInstance returns one shared object, but every accessor shown is static and works
 * without it. VersionManager.checkVersion sets version and path from a reply whose result is 0.
 */
package cn.org.lorlario.lorlario.manager;

public class ServerConfig {


    private static ServerConfig instance;
    /**
     * version and path stay "" until a check succeeds with result 0. The ints stay 0 until set;
     * networkType is 0 without a network, 1 on Wi-Fi and 2 on mobile data.
     */
    private static String version = "";

    private static String path = "";

    private static int networkType;

    private static int screenWidth;
    private static int maxVersion;
    private static int minVersion;
    private static int screenHeight;

    /**
     * The instance carries no state of its own. It is created under the same double-checked lock
     * as the other managers.
     */
    public static ServerConfig getInstance() {
        if (ServerConfig.instance == null) {
            synchronized (ServerConfig.class) {
                if (ServerConfig.instance == null) {
                    ServerConfig.instance = new ServerConfig();
                }
            }
        }
        return ServerConfig.instance;
    }

    public static void setScreenHeight(int screenHeight) {
        ServerConfig.screenHeight = screenHeight;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static void setScreenWidth(int screenWidth) {
        ServerConfig.screenWidth = screenWidth;

    }


    public static String getPath() {
        return path;
    }

    /**
     * Stores the value as given, so a null here makes getPath return null.
     */
    public static void setPath(String path) {
        ServerConfig.path = path;
    }

    public static int getNetworkType() {
        return networkType;
    }

    public static void setNetworkType(int networkType) {
        ServerConfig.networkType = networkType;
    }

    public static String getVersion() {
        return version;
    }

    /**
     * VersionManager reads this back straight after setting it and compares it with the installed
     * version name.
     */
    public static void setVersion(String version) {
        ServerConfig.version = version;
    }
}
