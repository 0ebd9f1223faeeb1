/*
 * Runs account workflows end to end on the app's real screens under Robolectric, driving them
 * through the host object (click, type, draw, dialog, screen). Results are checked against toasts,
 * the server's stored rows read through row(...), and the UserManager singleton. Each test reaches
 * its starting screen through toLogin, loginToTabs or toPersonCenter, and then moves through the
 * screens in the order a user would. It asserts the toast for each refused input before it enters
 * the accepted one. SMS codes are read back from StubServer by phone and operation, so no test
 * hard-codes a code.
 */
package cn.org.lorlario.lorlario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.widget.CheckBox;

import host.AppHost;
import cn.org.lorlario.lorlario.manager.AppDataManager;
import cn.org.lorlario.lorlario.manager.UserManager;
import cn.org.lorlario.lorlario.utils.Md5Utils;
import cn.org.lorlario.lorlario.utilsShare.ShareUtils;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** Account jobs, from the start through the app's own screens. */
public class AccountJobsTest extends AppTestBase {

    /**
     * Takes a single dump of the current screen and asserts that each text is in it, failing with
     * the missing text and the whole dump; with no arguments it only returns the dump, as the
     * logout test uses to check that a label is absent.
     */
    private String see(String... texts) {
        String s = host.screen();
        for (String t : texts) {
            assertTrue("'" + t + "' not in\n" + s, s.contains(t));
        }
        return s;
    }

    /**
     * String.valueOf turns a missing toast into the text "null", so assertEquals reports a text
     * mismatch rather than a comparison with null.
     */
    private static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reads the code the server recorded for this phone and operation; the operation string
     * matches the number given in each test's comment, for example "1109" for login.
     */
    private static String sms(String phone, String op) {
        String code = stubserver.StubServer.smsCode(phone, op);
        assertNotNull("no SMS to " + phone + " for " + op, code);
        return code;
    }

    /**
     * Gson's get returns null for an absent key, so a missing field fails the test with a
     * NullPointerException.
     */
    private static String field(JsonObject o, String k) {
        return o.get(k).getAsString();
    }

    /** The camera's picture (it stands in for the hardware's) where the app asked for it, then the crop. */
    private void takePhoto() throws Exception {
        takePicture();
    }

    private void toPersonCenter() throws Exception {
        loginToTabs();
        host.click("个人中心");
        assertEquals(PersonCenterUI.class, host.focused().getClass());
    }

    /** Starts the app again, as the user does later; the launch advert is skipped. */
    private void relaunch() throws Exception {
        // The skip control is clicked after the relaunch, so callers land on the lock or login
        // screen.
        host.relaunch();
        host.click("guanggao_tiaoguo");
    }

    // log in with ID number, password and SMS code; the user and the account history are stored.
    @Test
    public void loginNeedsPasswordAndSmsCodeAndStoresTheUser() throws Exception {
        toLogin();
        host.click("登录");
        // Clicking login with nothing typed is refused on the missing ID first.
        assertEquals("请输入身份证号码", toast());
        host.type("login_shenfenzheng_haoma", USER_ID);
        // A wrong password; together with a valid code below, it shows that the password is
        // checked even when the code is right.
        host.type("login_input_password", "654321");
        host.click("login_forget_password_yzm");
        // The phone number is shown masked, keeping the first three and last four digits, and the
        // countdown text appears.
        see("验证码已发送至手机138****0001", "秒后获取");
        String code = sms(USER_PHONE, "1109");
        host.type("login_input_password_yzm", code);
        host.click("登录");
        assertEquals("用户名或密码错误", toast());
        host.type("login_input_password", USER_PASSWORD);
        // Picks a code sure to be wrong: "000001" if the sent code happens to be "000000",
        // otherwise "000000".
        host.type("login_input_password_yzm", code.equals("000000") ? "000001" : "000000");
        host.click("登录");
        assertEquals("验证码错误", toast());
        assertScreen(LoginUI.class);
        host.type("login_input_password_yzm", code);
        host.click("登录");
        assertScreen(GzjjSetPasswordUI.class);
        // The logged-in user number and session token must both equal the server's row for that
        // account.
        assertEquals("U0001", UserManager.getInstance().getUser().yhbh);
        assertEquals(field(row("users", "yhbh", "U0001"), "logontoken"), UserManager.getInstance().getUser().logontoken);
        // The login history file holds the ID followed by a comma.
        assertEquals(USER_ID + ",", AppDataManager.getInstance().readDataFileText("login.txt"));
        // The first drawing sets the gesture and the second confirms it; "1235" passes through the
        // dots numbered 1, 2, 3 and 5.
        host.draw("qiandw_shoushi_password_relative_pwd", "1235");
        host.draw("qiandw_shoushi_password_relative_pwd", "1235");
        // the cards loaded after login (1112) are counted on the home tab
        see("shouye_wode_jidongche_new: 1", "shouye_wode_jiashizheng_new: 1");
    }

    // guest mode; a function that needs login leads to the login screen.
    @Test
    public void guestBrowsesTheTabsAndIsSentToLoginForAccountFunctions() throws Exception {
        toLogin();
        host.click("mian_login_mode");
        assertScreen(MainActivity1.class);
        host.click("个人中心");
        // A guest's personal centre title asks the user to log in.
        see("geren_zhongxin_title: 请登录");
        host.click("我的信息");
        assertScreen(LoginUI.class);
    }

    // forgotten password: identity (1110), SMS code (1057, 1098), new password (1111).
    @Test
    public void forgottenPasswordIsResetAfterIdentityAndSmsChecks() throws Exception {
        toLogin();
        host.click("忘记密码");
        host.type("input_shenfenzheng_haoma", USER_ID);
        // The field named login_input_password takes the holder's name on this screen; a name that
        // does not match the ID is refused as an identity mismatch.
        host.type("login_input_password", "李四");
        host.click("forget_password_btn");
        assertEquals("身份信息不匹配", toast());
        host.type("login_input_password", "张三");
        host.click("forget_password_btn");
        see("忘记密码2/3", "请输入138****0001的短信验证码");
        host.click("login_forget_password");
        // "99999x" cannot be a sent code, so this tests the wrong-code path.
        host.type("forget_password_yanzhengma", "99999x");
        host.click("login_forget_next");
        assertEquals("验证码错误", toast());
        host.type("forget_password_yanzhengma", sms(USER_PHONE, "1111"));
        host.click("login_forget_next");
        host.type("register_ui_password", "abc123");
        // The confirmation differs only in its last character and is refused as inconsistent.
        host.type("register_ui_password_again", "abc124");
        host.click("register_ui_password_asubmit");
        assertEquals("密码不一致", toast());
        host.type("register_ui_password_again", "abc123");
        host.click("register_ui_password_asubmit");
        assertEquals("密码重置成功", toast());
        assertScreen(LoginUI.class);
        // The server keeps the MD5 of the new password in mm.
        assertEquals(Md5Utils.md5("abc123"), field(row("users", "yhbh", "U0001"), "mm"));
    }

    // the old phone is lost: the account takes the phone registered with the licence (1118, 1119).
    @Test
    public void lostPhoneIsReplacedByTheOneRegisteredWithTheLicence() throws Exception {
        // The phone registered with the licence is set before the flow, so the replacement takes
        // this number.
        row("licences", "jszh", USER_ID).addProperty("sjhm", "13900000011");
        toLogin();
        host.click("忘记密码");
        host.type("input_shenfenzheng_haoma", USER_ID);
        host.type("login_input_password", "张三");
        host.click("forget_password_btn");
        host.click("login_forget_change_phone");
        assertScreen(ForgetChangPhoneUI.class);
        host.click("register_ui_zhuce_jiazhao");
        host.click("register_xiayibu");
        // The dialog quotes the full number, while the later toast masks it.
        see("请确认是否是当前这个手机号码?13900000011");
        host.dialog("就是该号码");
        assertEquals("账号手机号码已重置为139****0011", toast());
        assertScreen(ForgotPWDUI.class);
        see("忘记密码1/3");
        assertEquals("13900000011", field(row("users", "yhbh", "U0001"), "sjhm"));
    }

    // face-to-face signing with a photo (1057, 2011 upload), its history (1123) and cancelling it (1124).
    @Test
    public void faceToFaceSigningIsSubmittedListedAndCancelled() throws Exception {
        toLogin();
        host.click("yichangyonghu_mianqian_btn");
        assertScreen(MianQianUI.class);
        host.click("register_ui_zhuce_jiazhao");
        host.type("jdzhtext", USER_ID);
        host.type("dzbhtext", "520100123456");
        host.type("input_old_cell_phone", "13900000022");
        host.click("input_old_get_verfy_code");
        host.type("input_old_cell_phone_code", sms("13900000022", "2011"));
        host.click("register_xiayibu");
        // Submitting without an attachment is refused.
        assertEquals("请增加附件", toast());
        host.click("fujian_select_show_layout");
        takePhoto();
        assertScreen(MianQianUI.class);
        host.click("register_xiayibu");
        see("面签申请提交成功");
        host.dialog("确定");
        JsonObject stored = row("mianqian", "jszh", USER_ID);
        assertEquals("13900000022", field(stored, "sjhm"));
        // Exactly one media path is stored; its "/files/" prefix is cut below to resolve the file
        // under StubServer.dataDir.
        assertEquals(1, stored.getAsJsonArray("media").size());
        // the photo is the part inside the crop window: the disc in its middle, no black margin
        Bitmap photo = android.graphics.BitmapFactory.decodeFile(new File(stubserver.StubServer.dataDir,
                stored.getAsJsonArray("media").get(0).getAsString().substring("/files/".length())).getPath());
        // w and h are the last pixel indices; for example, a 400-pixel-wide photo gives w 399, so
        // getPixel(w, 0) reads the top-right corner without going out of range.
        int w = photo.getWidth() - 1, h = photo.getHeight() - 1, centre = photo.getPixel(w / 2, h / 2);
        // Both blue and red above 200 means the centre pixel is bright.
        assertTrue(android.graphics.Color.blue(centre) > 200 && android.graphics.Color.red(centre) > 200);
        for (int corner : new int[] {photo.getPixel(0, 0), photo.getPixel(w, 0), photo.getPixel(0, h),
                photo.getPixel(w, h)}) {
            assertTrue(Integer.toHexString(corner), android.graphics.Color.blue(corner) > 150);
        }
        host.click("面签历史");
        host.click("register_ui_zhuce_jiazhao");
        host.type("jdzhtext", USER_ID);
        host.type("dzbhtext", "520100123456");
        // The history query needs the same licence number and file number as the application.
        host.click("查询");
        see("修改手机号：13900000022", "点击撤销");
        host.click("点击撤销");
        host.dialog("确定");
        // Cancelling sets the row's status field mqshzt to "3".
        assertEquals("3", field(row("mianqian", "jszh", USER_ID), "mqshzt"));
    }

    // the gesture lock on entry, then the silent re-login (1109 with autologin) renews the session. With the trail
    // hidden, a failed gesture shows its trail for two seconds; a new one drawn at once starts from a clear grid.
    @Test
    public void gestureUnlocksOnEntryAndLogsInSilently() throws Exception {
        loginToTabs();
        // The token from the first login is saved so the silent re-login can be shown to issue a
        // new one.
        String firstToken = field(row("users", "yhbh", "U0001"), "logontoken");
        // The setting is stored before the relaunch so the lock screen reads it when it opens.
        ShareUtils.getInstance().putValue(ShareUtils.ESHARE.SYS, "hide_hand_pwd_line", true);
        relaunch();
        assertScreen(GzjjSetPasswordUI.class);
        // Back does not leave the lock screen.
        host.back();
        assertScreen(GzjjSetPasswordUI.class);
        // "1236" differs from the set gesture only in its last dot.
        host.draw("qiandw_shoushi_password_relative_pwd", "1236");
        assertEquals("手势密码错误，请重试", toast());
        host.draw("qiandw_shoushi_password_relative_pwd", "1235");
        assertScreen(MainActivity1.class);
        String token = field(row("users", "yhbh", "U0001"), "logontoken");
        // A changed token proves the re-login really ran after the unlock.
        assertNotEquals(firstToken, token);
        assertEquals(token, UserManager.getInstance().getUser().logontoken);
        // "forgot gesture" logs out and leads to login
        relaunch();
        host.click("忘记手势密码");
        host.dialog("重新登录");
        assertScreen(LoginUI.class);
        assertTrue(UserManager.getInstance().isLoggedOut());
    }

    // the silent re-login fails when the password was changed elsewhere: logged out, to login.
    @Test
    public void failedSilentLoginLeadsToLogin() throws Exception {
        loginToTabs();
        // Changing the stored hash makes the app's saved password stale, so the silent login that
        // follows the correct gesture fails on the server.
        row("users", "yhbh", "U0001").addProperty("mm", Md5Utils.md5("changed"));
        relaunch();
        host.draw("qiandw_shoushi_password_relative_pwd", "1235");
        assertScreen(LoginUI.class);
        assertEquals("用户名或密码错误", toast());
        assertTrue(UserManager.getInstance().isLoggedOut());
    }

    // a new gesture after the login password check.
    @Test
    public void gestureIsChangedAfterThePasswordCheck() throws Exception {
        toPersonCenter();
        host.click("修改手势密码");
        // "111111" is not the login password, so the check refuses it.
        host.type("register_ui_password_again", "111111");
        host.click("验证");
        assertEquals("密码验证错误", toast());
        host.type("register_ui_password_again", USER_PASSWORD);
        host.click("验证");
        assertScreen(GzjjSetPasswordUI.class);
        host.draw("qiandw_shoushi_password_relative_pwd", "14789");
        // The second drawing ends on dot 6 instead of 9 and is refused; the next two drawings set
        // the gesture afresh.
        host.draw("qiandw_shoushi_password_relative_pwd", "14786");
        assertEquals("两次绘制的手势密码不一致", toast());
        host.draw("qiandw_shoushi_password_relative_pwd", "14789");
        host.draw("qiandw_shoushi_password_relative_pwd", "14789");
        assertEquals(PersonCenterUI.class, host.focused().getClass());
        relaunch();
        // The old gesture no longer unlocks; only the new one does.
        host.draw("qiandw_shoushi_password_relative_pwd", "1235");
        assertScreen(GzjjSetPasswordUI.class);
        host.draw("qiandw_shoushi_password_relative_pwd", "14789");
        assertScreen(MainActivity1.class);
    }

    // the fingerprint switch is kept per account; with it on, the lock asks the biometric stand-in
    // (no sensor here), and the gesture still unlocks.
    @Test
    public void fingerprintSwitchIsKeptAndTheGestureStillUnlocks() throws Exception {
        toPersonCenter();
        // The box is looked up once so its state can be read after each click.
        CheckBox box = (CheckBox) host.find("geren_zhongxin_shiyong_zhiwen_denglu");
        host.click("geren_zhongxin_shiyong_zhiwen_denglu");
        assertTrue(box.isChecked());
        // The key joins "use_zhiwen" with the ID, so each account keeps its own switch.
        assertEquals(Boolean.TRUE, ShareUtils.getInstance().getValue(ShareUtils.ESHARE.SYS, "use_zhiwen" + USER_ID,
                ShareUtils.ETYPE.BOOL));
        relaunch();
        // Lets 300 ms pass before asserting that the lock screen is still up with the switch on.
        host.waitFor(300);
        assertScreen(GzjjSetPasswordUI.class);
        host.draw("qiandw_shoushi_password_relative_pwd", "1235");
        host.click("个人中心");
        // The box is looked up again because the relaunch built a new screen; it is still checked,
        // and one click turns it off.
        box = (CheckBox) host.find("geren_zhongxin_shiyong_zhiwen_denglu");
        assertTrue(box.isChecked());
        host.click("geren_zhongxin_shiyong_zhiwen_denglu");
        assertFalse(box.isChecked());
    }

    // change the login password (1116).
    @Test
    public void loginPasswordIsChangedWithTheOldOne() throws Exception {
        toPersonCenter();
        host.click("修改登录密码");
        host.type("please_input_old_pwd", "111111");
        host.type("register_ui_password", "abc123");
        host.type("please_sure_old_pwd", "abc12");
        host.click("确定");
        // The mismatch is reported before the old password is checked, even though the old
        // password typed here is also wrong.
        assertEquals("请保持输入的密码一致", toast());
        host.type("please_sure_old_pwd", "abc123");
        host.click("确定");
        assertEquals("原密码错误", toast());
        assertScreen(UpdateLoginPWDUI.class);
        host.type("please_input_old_pwd", USER_PASSWORD);
        host.click("确定");
        assertEquals("登录密码修改成功", toast());
        assertEquals(PersonCenterUI.class, host.focused().getClass());
        assertEquals(Md5Utils.md5("abc123"), field(row("users", "yhbh", "U0001"), "mm"));
        // The local user's stored hash changes along with the server's.
        assertEquals(Md5Utils.md5("abc123"), UserManager.getInstance().getUser().mima);
    }

    // my information, and a new e-mail address (1115).
    @Test
    public void myInformationShowsTheAccountAndTakesANewEmail() throws Exception {
        toPersonCenter();
        host.click("我的信息");
        // The ID is masked except its first four and last four characters; the phone number is
        // masked as on login.
        see("姓    名：张三", "用户类型：1-个人", "证件号码：5201******1233", "手机号码：138****0001",
                "联系地址：示例市样板路1号", "邮政编码：550001");
        // Clicking the e-mail row opens its editor, where an empty address is refused.
        host.click("电子邮箱：zhangsan@example.com");
        host.type("input_youxiang_edit", "");
        host.click("保存");
        assertEquals("请输入电子邮箱", toast());
        host.type("input_youxiang_edit", "zs@example.org");
        host.click("保存");
        assertEquals("修改成功", toast());
        assertScreen(MyInFoUI.class);
        see("电子邮箱：zs@example.org");
        assertEquals("zs@example.org", field(row("users", "yhbh", "U0001"), "email"));
    }

    // change the account phone: the old phone's code (1113, 1098), then the new phone's (1057, 1114).
    @Test
    public void accountPhoneIsChangedWithCodesToTheOldAndTheNewPhone() throws Exception {
        loginToTabs();
        host.click("修改联系方式");
        // The old-phone field is prefilled with the masked account phone; the brackets show a
        // field's content in the dump.
        see("input_old_cell_phone: [138****0001]");
        host.click("input_old_get_verfy_code");
        host.type("input_old_cell_phone_code", "99999x");
        host.click("input_old_cell_phone_verfy");
        assertEquals("验证码错误", toast());
        // The old phone's code uses operation "1113" and the new phone's code below uses "1114".
        host.type("input_old_cell_phone_code", sms(USER_PHONE, "1113"));
        host.click("input_old_cell_phone_verfy");
        see("修改联系方式2/2");
        host.type("input_old_cell_phone", "13900000009");
        host.click("input_old_get_verfy_code");
        host.type("input_old_cell_phone_code", sms("13900000009", "1114"));
        host.click("input_old_cell_phone_verfy");
        assertEquals("手机号码修改成功", toast());
        assertScreen(MainActivity1.class);
        // The new number is stored both in the local user and in the server's row.
        assertEquals("13900000009", UserManager.getInstance().getUser().sjhm);
        assertEquals("13900000009", field(row("users", "yhbh", "U0001"), "sjhm"));
    }

    // the phone registered with the licence is synced to the account (1125, 1057, 1126).
    @Test
    public void licencePhoneIsSyncedToTheAccount() throws Exception {
        // The licence's registered phone is set before the flow so that the sync offers it.
        row("licences", "jszh", USER_ID).addProperty("sjhm", "13900000033");
        toPersonCenter();
        host.click("同步手机号");
        host.click("tongbu_leixing_1");
        host.click("tongbu_sure_button");
        see("交管系统登记的手机号码为139****0033，是否同步？");
        host.dialog("确定");
        // The code goes to the licence's phone, not to the account's current one.
        see("接收验证码的手机号码为：139****0033");
        host.type("tongbu_input_verfycode", sms("13900000033", "1126"));
        host.click("tongbu_next_sure_btn");
        assertEquals("手机号码同步成功", toast());
        see("139****0033");
        assertEquals("13900000033", field(row("users", "yhbh", "U0001"), "sjhm"));
    }

    // log out from the settings: a guest on the tabs, the cards cleared.
    @Test
    public void logoutLeavesAGuestOnTheTabs() throws Exception {
        toPersonCenter();
        // The logout entry is reached through the top-right settings button.
        host.click("btn_rightTop");
        host.click("退出登录");
        host.dialog("确定");
        assertScreen(MainActivity1.class);
        assertEquals(NewMainUI.class, host.focused().getClass());
        assertTrue(UserManager.getInstance().isLoggedOut());
        // The card counter is gone from the home tab after logout.
        assertFalse(see().contains("shouye_wode_jidongche_new"));
        host.click("个人中心");
        see("geren_zhongxin_title: 请登录");
    }

    // about us and the update check: a served package is downloaded with progress, and one not
    // signed like the installed app is refused.
    @Test
    public void updateIsOfferedDownloadedAndRefusedWhenNotSignedAlike() throws Exception {
        File data = Files.createTempDirectory("acct-server").toFile();
        toPersonCenter();
        host.click("btn_rightTop");
        host.click("关于我们");
        see("当前版本：1.0");
        host.click("检查更新");
        // Before the server gets the data folder, the check reports that the app is already the
        // newest version.
        assertEquals("当前已是最新版本", toast());
        // The property is set before AppHost.startServer and cleared in finally, so it does not
        // outlast this test.
        System.setProperty("lorlario.server.data", data.getPath());
        try {
            AppHost.startServer();
            File apk = new File(data, "files/updateApk/lorlario.apk");
            apk.getParentFile().mkdirs();
            // 300000 zero bytes are served as the new version; this is not a package signed like
            // the installed app.
            Files.write(apk.toPath(), new byte[300000]);
            host.click("检查更新");
            see("版本更新", "当前有新版本，请更新");
            host.dialog("确定");
            host.waitFor(1000);
            // A progress dialog was shown while the package downloaded.
            assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
            assertEquals("安装包校验失败，请重新下载", toast());
            // The refused package is not left in the download folder.
            assertFalse(new File(Environment.getExternalStorageDirectory(), "lorlario/download/lorlario.apk").exists());
        } finally {
            System.clearProperty("lorlario.server.data");
        }
    }

    // invite friends: the WeChat stand-in reports WeChat as not installed.
    @Test
    public void inviteFriendsNeedsWeChat() throws Exception {
        toPersonCenter();
        host.click("btn_rightTop");
        host.click("邀请微信好友");
        // Inviting friends needs an app that is not installed here, so a toast asks the user to
        // install it.
        assertEquals("请安装微信", toast());
    }

    // feedback with a photo (1048, 2014 upload); its receipt number is kept and the reply read (1039).
    @Test
    public void feedbackWithAPhotoGetsAReceiptAndTheReplyIsRead() throws Exception {
        toPersonCenter();
        host.click("意见反馈");
        host.click("jieshao_btn");
        host.dialog("继续提交");
        see("业务咨询");
        host.click("fujian_select_show_layout");
        host.click("相册选取");
        // A 400 by 400 bitmap comes through the album path and is accepted in the crop screen.
        host.pickImage(file(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
        host.click("crop_btn_ok");
        assertScreen(FeedBackUI.class);
        host.type("jiashiyuan_mingzi", "张三");
        // The field named chepaihao_input takes an ID number; one that differs from the account's
        // is refused below.
        host.type("chepaihao_input", "520101199001011234");
        assertEquals("请输入手机号码", ((android.widget.TextView) host.find("fadongji_input")).getHint().toString());
        host.type("fadongji_input", USER_PHONE);
        host.type("feed_back", "年审在哪里办理");
        // Only the plate digits are typed; the stored plate has a prefix added before them, as the
        // check below shows.
        host.type("hphmText", "12345");
        host.click("submit_feedback");
        assertEquals("请输入正确的身份证号", toast());
        host.type("chepaihao_input", USER_ID);
        host.click("submit_feedback");
        // (?s) lets .* span the dump's lines, and the group keeps FK plus its digits; for example,
        // "…回执编号：FK123\n…" gives "FK123".
        String receipt = see("请记住你的唯一查询反馈结果的回执编号：FK").replaceAll("(?s).*回执编号：(FK\\d+).*", "$1");
        JsonObject stored = row("feedbacks", "hzbh", receipt);
        assertEquals("贵A12345", field(stored, "hphm"));
        assertTrue(field(stored, "media_path").endsWith(".jpg"));
        host.dialog("保存");
        assertScreen(FeedBackJieShaoUI.class);
        host.click("chaxun_shenche");
        host.click("select_huizhibianhao");
        // The receipt kept from the submission fills the query field.
        host.click("huizhibiaohao");
        see("jiashiyuan_mingzi: [" + receipt + "]");
        // A receipt number that no feedback has is refused.
        host.type("jiashiyuan_mingzi", "FK000");
        host.click("submit_feedback");
        assertEquals("没有该回执编号的反馈", toast());
        // A receipt held by the server shows its content and reply.
        host.type("jiashiyuan_mingzi", "FK202401010001");
        host.click("submit_feedback");
        see("反馈内容：如何办理年审？", "反馈结果：请携带证件到检测站办理。");
    }

    // register an account for the licence holder (1106), then log in with it.
    @Test
    public void newAccountIsRegisteredForALicenceHolder() throws Exception {
        toLogin();
        host.click("注册");
        assertScreen(RegisterUI.class);
        host.type("register_ui_zhengjian_number", "520104199504044562");
        host.type("register_ui_name", "赵六");
        host.type("register_ui_phonenumber", "13800000004");
        host.type("register_ui_password", "abc123");
        host.type("register_ui_password_again", "abc123");
        host.click("register_xiayibu");
        // Going on without ticking the user agreement is refused.
        assertEquals("请先阅读并同意用户协议", toast());
        host.click("register_wo_tongyi");
        host.click("register_xiayibu");
        see("注册2/2");
        host.click("register_ui_zhuce_jiazhao");
        host.click("register_xiayibu");
        host.dialog("确定");
        assertScreen(LoginUI.class);
        JsonObject user = row("users", "sfzmhm", "520104199504044562");
        assertEquals("赵六", field(user, "xm"));
        // The server stores the new password as an MD5 hash.
        assertEquals(Md5Utils.md5("abc123"), field(user, "mm"));
        host.type("login_shenfenzheng_haoma", "520104199504044562");
        host.type("login_input_password", "abc123");
        host.click("login_forget_password_yzm");
        host.type("login_input_password_yzm", sms("13800000004", "1109"));
        host.click("登录");
        // The new account logs in like the first one and is asked to set a gesture.
        assertScreen(GzjjSetPasswordUI.class);
        assertEquals("赵六", UserManager.getInstance().getUser().xm);
    }

    // the server refuses a second account for an ID number and a plate of someone else.
    @Test
    public void registrationIsRefusedForATakenIdOrAnotherOwnersPlate() throws Exception {
        toLogin();
        host.click("注册");
        host.type("register_ui_zhengjian_number", USER_ID);
        host.type("register_ui_name", "张三");
        host.type("register_ui_phonenumber", USER_PHONE);
        host.type("register_ui_password", "abc123");
        host.type("register_ui_password_again", "abc123");
        host.click("register_wo_tongyi");
        host.click("register_xiayibu");
        host.click("register_ui_zhuce_jiazhao");
        host.click("register_xiayibu");
        // Registering the existing user's ID is refused only at the end of step two.
        assertEquals("该身份证号码已注册", toast());
        // Back returns to step one, where the ID and name are changed to an unused holder.
        host.back();
        host.type("register_ui_zhengjian_number", "520104199504044562");
        host.type("register_ui_name", "赵六");
        host.click("register_xiayibu");
        // The vehicle path with plate digits that belong to another owner is refused.
        host.click("register_ui_zhuce_cheliang");
        host.type("hphmText", "12345");
        host.click("register_xiayibu");
        assertEquals("身份信息与交管登记不符", toast());
        // No user row was created by the refused registration.
        assertNull(row("users", "sfzmhm", "520104199504044562"));
    }

    // a third-party app asks through ServerService for an authorised login (1129, 1130); the
    // auth code goes back to the app's own service; "switch account" logs in another user (1109).
    @Test
    public void thirdPartyAppGetsAnAuthCodeForTheLoggedInUser() throws Exception {
        loginToTabs();
        // Collects each auth_code that the app sends back in a Message to the other app's service.
        List<String> codes = new ArrayList<>();
        Intent callback = new Intent("com.zhy.aidl.calc").setPackage("com.example.demo");
        // Binding an intent like callback now yields this Messenger's binder, whose handler
        // records the codes on the main looper.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(callback,
                new ComponentName("com.example.demo", "com.example.demo.AuthService"),
                new Messenger(new Handler(Looper.getMainLooper(), m -> codes.add(m.getData().getString("auth_code"))))
                        .getBinder());
        // Reset before the service is bound.
        ServiceMessenger.getInstance().reset();
        // The service's binder is wrapped in a Messenger so the test can send to it like a client
        // app.
        Messenger service = new Messenger(Robolectric.setupService(ServerService.class).onBind(new Intent()));
        // A request with what code 9999, carrying the asking package and its app information.
        Message ask = Message.obtain(null, 9999);
        Bundle b = new Bundle();
        b.putString("package_name", "com.example.demo");
        b.putString("auth_info", "{\"app_name\":\"示例应用\",\"package_name\":\"com.example.demo\","
                + "\"lorlario_app_id\":\"demoapp\"}");
        ask.setData(b);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackagesForUid(10123, "com.example.demo");
        // The calling uid maps to the same package that the request names.
        ShadowBinder.setCallingUid(10123);
        service.send(ask);
        // Running the main looper lets the service handle the message and start the authorisation
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GZJJShouQuanLoginUI.class.getName(), started.getComponent().getClassName());
        host.start(started);
        assertEquals("授权应用：示例应用", toast());
        // The account is shown with its name masked after the first character and its phone
        // masked.
        see("张*\n138****0001");
        host.click("切换账户");
        assertScreen(ThirdLoginUI.class);
        // The second account logs in with its user number, without an SMS code.
        host.type("login_shenfenzheng_haoma", "U0002");
        host.type("login_input_password", "654321");
        host.click("登录");
        assertEquals("登录成功", toast());
        see("李*\n138****0002");
        host.click("授权登录");
        // Exactly one code reached the other app's service, and the authorisation screen has
        // finished; a failure dumps the screen.
        assertEquals(1, codes.size());
        assertTrue(host.screen(), host.ended());
        // The switched account stays logged in afterwards.
        assertEquals("U0002", UserManager.getInstance().getUser().yhbh);
    }

    // registration through the provincial public-security account (1150, 1151).
    @Test
    public void publicSecurityAccountRegistersAnAccount() throws Exception {
        toLogin();
        host.click("注册");
        host.click("register_for_guizhou_gongan");
        host.type("gongan_login_shenfenzheng_haoma", "gongan1");
        // A wrong password for the public-security account is refused.
        host.type("gongan_login_input_password", "wrong");
        host.click("登录");
        assertEquals("用户名或密码错误", toast());
        host.type("gongan_login_input_password", "gongan1");
        host.click("登录");
        host.dialog("确定");
        // After confirming, the name and ID fields come prefilled from that account.
        see("gongan_zhuce_fname_et: [王五]", "login_zhuce_sfzmhm_et: [52010319920303345X]");
        host.type("gongan_login_ui_password", "abc123");
        host.type("gongan_login_ui_password_again", "abc123");
        host.click("确认授权");
        see("注册成功");
        // The phone of the public-security account is stored on the new user.
        assertEquals("13800000003", field(row("users", "sfzmhm", "52010319920303345X"), "sjhm"));
    }

    // the older phone unbinding: the accounts on a phone (1057, 1148) and unbinding one (1149).
    @Test
    public void phoneIsUnboundFromTheCheckedAccount() throws Exception {
        // The screen is started directly, without any login.
        host.start(new Intent(RuntimeEnvironment.getApplication(), cn.org.lorlario.lorlario.childUI.UnBindPhoneUI.class));
        host.type("need_unbind_phonenumber", "13800000002");
        host.click("获取验证码");
        host.type("need_unbind_verfy_code", "99999x");
        // A wrong code is refused before any accounts are listed.
        host.click("查询");
        assertEquals("验证码错误", toast());
        host.type("need_unbind_verfy_code", sms("13800000002", "1148"));
        host.click("查询");
        // The accounts bound to the phone are listed by name and user number.
        see("姓名：李四", "用户编号：U0002");
        host.click("解绑");
        // Unbinding with no row ticked is refused.
        assertEquals("请至少勾选一条数据", toast());
        // Clicking an account's name ticks its row.
        host.click("姓名：李四");
        host.click("解绑");
        // Unbinding leaves that account's phone as an empty string.
        assertEquals("", field(row("users", "yhbh", "U0002"), "sjhm"));
    }
}
