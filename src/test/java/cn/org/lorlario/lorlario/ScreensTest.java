/*
 * Checks that the app's resources and screens load under Robolectric. One test inflates every
 * layout in R.layout into a throwaway parent and collects the failures. Another starts one
 * activity from each of three packages by class name and looks up one view id in it, using the
 * host helpers from AppTestBase.
 */
package cn.org.lorlario.lorlario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Every layout inflates with the app's own view classes, and a screen of each package comes up with its layout. */
public class ScreensTest extends AppTestBase {

    @Test
    public void everyLayoutInflates() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> failed = new ArrayList<>();
        // Each public static field of R.layout holds one layout's resource id, which getInt(null)
        // reads because the fields are static.
        for (Field f : R.layout.class.getFields()) {
            try {
                // Inflating into a fresh FrameLayout with attach set to true gives the root real
                // layout params and lets merge-rooted layouts inflate. Only RuntimeExceptions are
                // caught, so an Error still stops the test.
                LayoutInflater.from(activity).inflate(f.getInt(null), new FrameLayout(activity), true);
            } catch (RuntimeException e) {
                failed.add(f.getName() + ": " + e);
            }
        }
        // Failures are gathered instead of thrown one at a time, so the message lists every broken
        // layout together. An empty list passes.
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }

    @Test
    public void aScreenOfEachPackageShowsItsLayout() throws Exception {
        String[][] screens = {
                {"cn.org.lorlario.lorlario.AboutUSUI", "tv_head"},
                {"cn.org.lorlario.lorlario.childUI.SearchActivity", "et_search"},
                {"cn.lorlario.third.client.FinalCameraUi", "camera_btn_take_picture"}};
        for (String[] s : screens) {
            // The class is resolved from the name string when the activity starts, so the names
            // must match the manifest entries exactly.
            Activity a = host.start(new Intent().setClassName(RuntimeEnvironment.getApplication(), s[0]));
            assertEquals(s[0], a.getClass().getName());
            assertNotNull(s[0] + " lacks " + s[1], host.find(s[1]));
        }
    }
}
