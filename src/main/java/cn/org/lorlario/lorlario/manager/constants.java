package cn.org.lorlario.lorlario.manager;

/**
 * Server addresses of the old Java transport (http.HttpConnection): form posts go to SERVER_URL,
 * file uploads to FILEUPLOAD_SERVER_URL. Mutable, like UrlConfig.Urls.
 */
public class constants {
    public static String SERVER_URL = "https://app.traffic-portal.example/post";

    public static String FILEUPLOAD_SERVER_URL = "https://app.traffic-portal.example/upload";
}
