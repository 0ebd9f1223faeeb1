package cn.org.lorlario.lorlario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The start chain: privacy consent, first-run guide, launch advert, QR card, and on to login or the tabs. */
public class StartTest extends AppTestBase {

    @Test
    public void privacyDialogBlocksUntilAgreedAndDisagreeEndsTheApp() throws Exception {
        host.launch();
        assertTrue(host.screen(), host.screen().contains("[dialog]"));
        // started again before agreeing: the consent still stands before any other screen
        host.relaunch();
        assertScreen(FalshUI.class);
        assertTrue(host.screen(), host.screen().contains("[dialog]"));
        host.click("yinsi_xieyi_wzhidaol_ma");
        assertTrue(host.ended());
    }

    @Test
    public void firstRunGuideLeadsToLoginAndAgreementIsKept() throws Exception {
        toLogin();
        host.click("mian_login_mode");
        assertScreen(MainActivity1.class);
        assertEquals(NewMainUI.class, host.focused().getClass());
        // A returning user sees neither the consent nor the guide again, but the launch advert loaded
        // with op 1163; skipping it leads to the tabs.
        host.relaunch();
        assertFalse(host.screen(), host.screen().contains("yinsi_xieyi_wzhidaol"));
        assertScreen(cn.org.lorlario.lorlario.childUI.GuangGaoUI.class);
        host.click("guanggao_tiaoguo");
        assertScreen(MainActivity1.class);
    }

    @Test
    public void tappingTheLaunchAdvertOpensItsPage() throws Exception {
        toLogin();
        host.relaunch();
        assertScreen(cn.org.lorlario.lorlario.childUI.GuangGaoUI.class);
        host.click("guanggao_jpg_view");
        assertScreen(WebViewActivity.class);
    }

    @Test
    public void qrCardShowsFromTheLaunchScreen() throws Exception {
        launchAgreed();
        host.click("falsh_ui_saoyi_sao");
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        assertTrue(d.isShowing());
        assertNotNull(((android.widget.ImageView) d.findViewById(R.id.saomiao_erweima_show_image)).getDrawable());
    }
}
