package cn.org.lorlario.lorlario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import host.AppHost;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs each test on a fresh app under the host (stubs/host) with the replacement server (stubs/server) started
 * in-process on fresh seed data. The app's singletons are dropped between tests, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {

    private static final String[] SINGLETONS = {"database.SystemDbHelper", "utilsShare.ShareUtils",
            "utilsDB.DBManager", "manager.UserManager", "manager.LocationMGR", "manager.CarCardManager",
            "manager.AppDataManager", "manager.VersionManager", "manager.ServerConfig", "manager.AdvertManager",
            "manager.AppConfig", "manager.AreaManager", "utils.WebViewBridge"};

    protected AppHost host;

    @Before
    public void startHost() throws Exception {
        for (String name : SINGLETONS) {
            for (Field f : Class.forName("cn.org.lorlario.lorlario." + name).getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == f.getDeclaringClass()) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        Field activities = GZJJApp.class.getDeclaredField("activities");
        activities.setAccessible(true);
        ((java.util.List<?>) activities.get(null)).clear();
        if (System.getProperty("lorlario.server.port") == null) {
            try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
                System.setProperty("lorlario.server.port", String.valueOf(s.getLocalPort()));
            }
        }
        AppHost.startServer();
        host = new AppHost();
    }

    @After
    public void stopHost() {
        System.setSecurityManager(null);
        stubserver.StubServer.stop();
    }

    /** Starts from the launcher and agrees to the privacy terms, as a user does on a first launch. */
    protected Activity launchAgreed() throws Exception {
        host.launch();
        host.click("yinsi_xieyi_wzhidaol");
        return host.top();
    }

    /** From a first launch through the guide to the login screen. */
    protected void toLogin() throws Exception {
        launchAgreed();
        host.swipe("flash_ui_view_pager", true);
        host.swipe("flash_ui_view_pager", true);
        host.click("flash_ui_view_item_btn");
        assertScreen(LoginUI.class);
    }

    /** Seed user U0001 of stubs/server (password 123456, phone 13800000001). */
    protected static final String USER_ID = "520101199001011233";
    protected static final String USER_PASSWORD = "123456";
    protected static final String USER_PHONE = "13800000001";

    /** Logs in through LoginUI with the SMS code that the server's SMS gateway log shows; ends on the tabs. */
    protected void login() throws Exception {
        toLogin();
        host.type("login_shenfenzheng_haoma", USER_ID);
        host.type("login_input_password", USER_PASSWORD);
        host.click("login_forget_password_yzm");
        host.type("login_input_password_yzm", stubserver.StubServer.smsCode(USER_PHONE, "1109"));
        host.click("登录");
    }

    /** Logs in and sets the gesture lock (pattern 1235) that MainActivity1 asks for; ends on the home tab. */
    protected void loginToTabs() throws Exception {
        login();
        host.draw("qiandw_shoushi_password_relative_pwd", "1235");
        host.draw("qiandw_shoushi_password_relative_pwd", "1235");
        assertScreen(MainActivity1.class);
    }

    /** A row of the replacement server's data, as its back office sees and edits it. */
    protected static com.google.gson.JsonObject row(String table, String key, String value) throws Exception {
        java.lang.reflect.Method one = Class.forName("stubserver.Ops").getDeclaredMethod("one", String.class, String.class, String.class);
        one.setAccessible(true);
        return (com.google.gson.JsonObject) one.invoke(null, table, key, value);
    }

    /** Each text is on the screen (or in its open dialog or last toast). */
    protected void assertShows(String... texts) {
        String s = host.screen();
        for (String t : texts) {
            assertTrue(t + " in\n" + s, s.contains(t));
        }
    }

    /** Starts a screen by an explicit Intent, as the host can for a screen that nothing in the app starts. */
    protected void start(Class<? extends Activity> screen) throws Exception {
        host.start(new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen));
    }

    /** The first list view in a view's tree (the view itself included), or null. */
    protected static android.widget.ListView list(android.view.View v) {
        if (v instanceof android.widget.ListView) {
            return (android.widget.ListView) v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.widget.ListView l = list(((android.view.ViewGroup) v).getChildAt(i));
            if (l != null) {
                return l;
            }
        }
        return null;
    }

    /** Opens the app's camera, points it at a picture and takes it, then confirms the crop screen. */
    protected void takePicture() throws Exception {
        host.click("打开相机");
        assertScreen(FinalCameraUi.class);
        // a blue field with a white disc in its middle
        android.graphics.Bitmap scene = android.graphics.Bitmap.createBitmap(160, 120,
                android.graphics.Bitmap.Config.ARGB_8888);
        scene.eraseColor(0xff3366cc);
        android.graphics.Paint white = new android.graphics.Paint();
        white.setColor(0xffffffff);
        new android.graphics.Canvas(scene).drawCircle(80, 60, 30, white);
        host.camera(file(scene));
        host.click("camera_btn_take_picture");
        assertScreen(CropUi.class);
        host.click("crop_btn_ok");
    }

    /** A white card with a QR code or barcode of the text in its middle, as the camera sees it. */
    protected static java.io.File codePicture(com.google.zxing.BarcodeFormat format, String text) throws Exception {
        com.google.zxing.common.BitMatrix m = new com.google.zxing.MultiFormatWriter().encode(text, format, 400,
                format == com.google.zxing.BarcodeFormat.QR_CODE ? 400 : 160,
                java.util.Collections.singletonMap(com.google.zxing.EncodeHintType.CHARACTER_SET, "UTF-8"));
        android.graphics.Bitmap card = android.graphics.Bitmap.createBitmap(720, 1280,
                android.graphics.Bitmap.Config.ARGB_8888);
        card.eraseColor(0xffffffff);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                if (m.get(x, y)) {
                    card.setPixel((720 - m.getWidth()) / 2 + x, (1280 - m.getHeight()) / 2 + y, 0xff000000);
                }
            }
        }
        return file(card);
    }

    /** A picture in a file on the phone, as the camera's subject or a photo the album holds. */
    protected static java.io.File file(android.graphics.Bitmap picture) throws java.io.IOException {
        java.io.File f = java.io.File.createTempFile("picture", ".png",
                org.robolectric.RuntimeEnvironment.getApplication().getCacheDir());
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
            picture.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    protected void assertScreen(Class<? extends Activity> expected) {
        assertNotNull("the app ended", host.top());
        assertEquals(host.screen(), expected, host.focused().getClass() == expected
                ? expected : host.top().getClass());
    }
}
