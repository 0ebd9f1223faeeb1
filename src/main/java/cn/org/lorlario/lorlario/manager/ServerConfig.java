package cn.org.lorlario.lorlario.manager;

/**
 * All state is static. getInstance() only creates an object, and the getters and setters act on
 * the statics either way.
 */
public class ServerConfig {


    private static ServerConfig instance;
    /**
     * version and path stay "" until a check succeeds with result 0. The int codes stay 0 until
     * set.
     */
    private static String version = "";

    private static String path = "";

    private static int serverVersionCode;

    private static int localVersionCode;
    private static int maxVersion;
    private static int minVersion;
    private static int newVersionCode;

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

    public static void setNewVersionCode(int code) {
        ServerConfig.newVersionCode = code;
    }

    public static int getLocalVersionCode() {
        return localVersionCode;
    }

    public static void setLocalVersionCode(int localVersionCode) {
        ServerConfig.localVersionCode = localVersionCode;

    }


    public static String getPath() {
        return path;
    }

    public static void setPath(String path) {
        ServerConfig.path = path;
    }

    public static int getServerVersionCode() {
        return serverVersionCode;
    }

    public static void setServerVersionCode(int versionCode) {
        ServerConfig.serverVersionCode = versionCode;
    }

    public static String getVersion() {
        return version;
    }

    /**
     * checkVersion parses this with Double.parseDouble. An empty value, which optString gives for
     * a missing field, will not parse.
     */
    public static void setVersion(String version) {
        ServerConfig.version = version;
    }
}
