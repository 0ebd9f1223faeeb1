package cn.org.lorlario.lorlario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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

    protected void assertScreen(Class<? extends Activity> expected) {
        assertNotNull("the app ended", host.top());
        assertEquals(host.screen(), expected, host.focused().getClass() == expected
                ? expected : host.top().getClass());
    }
}
