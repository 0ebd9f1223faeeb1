/*
 * Inherits the UrlConfig.Urls addresses and adds a user id key and an APK name.
 */
package cn.org.lorlario.lorlario.manager;

public class AppConstants extends UrlConfig.Urls {
    public static String userIdKey = "cons_share_db_user_id";

    public static String apkName = "lorlario.apk";

}
