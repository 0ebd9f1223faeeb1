/*
 * Gathers the service addresses as public static, non-final strings in the nested Urls class, so
 * any code can read them directly or reassign them while the app runs.
 */
package cn.org.lorlario.lorlario.manager;

public class UrlConfig {

    /**
     * Because the fields are not final, each read sees the latest assigned value.
     */
    public static class Urls {
        /**
         * The page fields carry a full path. The Root fields further down hold only scheme and
         * host, plus a port for pay.
         */
        public static String payUrl = "https://pay.traffic-portal.example:9000/Pages/PayAction.aspx";
        public static String kckpUrl = "https://booking.traffic-portal.example/KCKP/index.aspx";

        public static String host8088Url = "https://web.traffic-portal.example";

        public static String calendarUrl = "https://calendar.traffic-portal.example/ygjw_client/K4T4Calendar.ASPX";

        public static String blogUrl = "https://blog.traffic-portal.example/Blog/HtmlPreViewClass";

        public static String jsrUrl = "https://blog.traffic-portal.example/JsrXyjf/Index";

        /**
         * VersionManager.checkVersion posts to this address with "/AppVerConfig.aspx" appended.
         */
        public static String host8082Url = "https://config.traffic-portal.example";

        public static String apiUrl = "https://api.traffic-portal.example/dzjz.aspx";

        /**
         * QR code pages; callers append "?json=" and the card data.
         */
        public static String qrCodeUrl = "https://web.traffic-portal.example/qrcode.aspx";

        /**
         * Service roots, replaced by HttpManager.init from the cached server config when it exists.
         */
        public static String payRoot = "https://pay.traffic-portal.example:9000";
        public static String kckpRoot = "https://booking.traffic-portal.example";
        public static String platRoot = "https://plat.traffic-portal.example";
        public static String k4t4Root = "https://calendar.traffic-portal.example";
        public static String falvfaguiRoot = "https://law.traffic-portal.example";
        public static String xinyongjifenRoot = "https://blog.traffic-portal.example";
        public static String gaodeRoot = "https://map.traffic-portal.example";
        public static String dzjzRoot = "https://api.traffic-portal.example";
    }
}
