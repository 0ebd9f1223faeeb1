package cn.org.lorlario.lorlario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import cn.org.lorlario.lorlario.childUI.DiYaDetailUI;
import cn.org.lorlario.lorlario.childUI.JieDiYaDetailUI;
import cn.org.lorlario.lorlario.childUI.SearchActivity;
import cn.org.lorlario.lorlario.childUI.ShiBieActivity;
import cn.org.lorlario.lorlario.childUI.WuLiuShowUI;
import cn.org.lorlario.lorlario.manager.AppConstants;
import cn.org.lorlario.lorlario.manager.UserManager;
import cn.org.lorlario.lorlario.utils.Md5Utils;
import cn.org.lorlario.lorlario.view.SelfRatingBar;

import com.amap.api.services.core.PoiItem;
import com.google.zxing.BarcodeFormat;

import host.AppHost;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Home, information and convenience jobs. */
public class HomeJobsTest extends AppTestBase {

    /** The address the open web page was asked to load. */
    private String page() {
        assertScreen(WebViewActivity.class);
        return host.focused().getIntent().getStringExtra("url_name");
    }

    private boolean shows(String text) {
        return host.screen().contains(text);
    }

    /** Points the camera at a QR code of the text and opens the scanner, whose decoder reads it. */
    private void scan(String text) throws Exception {
        host.camera(codePicture(BarcodeFormat.QR_CODE, text));
        host.click("扫一扫");
    }

    private void install(String pkg) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
    }

    // banners and notices of op 1070; the notice opens in full, a clickable banner opens its page
    @Test
    public void homeShowsBannersAndNoticesAndOpensThem() throws Exception {
        loginToTabs();
        assertTrue(shows("1：示例通知：本平台为演示环境，数据均为虚构。2：节假日期间请注意出行安全。"));
        host.click("lingdao_dongtai_show_text");
        assertScreen(GongGaoUI.class);
        assertTrue(shows("2：节假日期间请注意出行安全。"));
        host.back();
        ViewPager pager = (ViewPager) host.find("qiandw_qiandaiwang_advert_content");
        while (pager.getCurrentItem() != 1) {
            host.swipe("qiandw_qiandaiwang_advert_content", pager.getCurrentItem() < 1);
        }
        host.draw("new_main_ui_bannner", "22");
        assertEquals(AppHost.serverUrl() + "/files/web/banner1.html", page());
        host.back();
        // the second banner (type 1) is not clickable
        host.swipe("qiandw_qiandaiwang_advert_content", true);
        host.draw("new_main_ui_bannner", "22");
        assertScreen(MainActivity1.class);
    }

    // inbox of op 1160, one read with 1161, all read with 1162; the badge counts 1112's unread
    @Test
    public void messageInboxMarksMessagesRead() throws Exception {
        loginToTabs();
        assertEquals("1", ((TextView) host.find("main_app_setting_msg_number")).getText().toString());
        host.click("main_app_setting_msg");
        assertScreen(cn.org.lorlario.lorlario.childUI.NotifyHistoryUI.class);
        assertTrue(shows("通知标题：违法提醒"));
        host.click("未读");
        assertFalse(shows("未读"));
        host.click("一键设置已读");
        assertTrue(shows("[toast] 设置成功"));
        host.back();
        assertFalse(shows("main_app_setting_msg_number"));
        // the server kept the state: a fresh load shows no unread message
        host.click("main_app_setting_msg");
        assertTrue(shows("审验提醒") && !shows("未读"));
    }

    // notifications page, laws, weather: web pages opened from home
    @Test
    public void homeWebEntriesOpenTheirPages() throws Exception {
        loginToTabs();
        host.click("消息通知");
        assertEquals(AppHost.serverUrl() + "/notify/notifylist.htm", page());
        host.back();
        host.click("法律法规");
        assertEquals(AppConstants.falvfaguiRoot, page());
        host.back();
        host.click("气象黔行");
        assertEquals("https://h5.fengyunqixiang.com:9300/?from=gzjj", page());
    }

    // recommended articles tab (with the session), help tab
    @Test
    public void recommendedAndHelpTabsOpenTheirPages() throws Exception {
        loginToTabs();
        host.click("main_tab_jsz");
        String token = UserManager.getInstance().getUser().logontoken;
        assertEquals("https://h5.trafficportal.example/Pages/ohterPages/blog/PreViewClass.aspx?yhbh=U0001&logonToken="
                + token + "&ctype=1", page());
        host.click("main_tab_settings");
        assertEquals(AppHost.serverUrl() + "/faq.aspx", page());
    }

    // progress list (1168), detail (1169), parcel trace (1172 via WuLiuShowUI), rating (1170, read back by 1171)
    @Test
    public void progressTabShowsDetailTraceAndRating() throws Exception {
        loginToTabs();
        host.click("main_tab_wbjd");
        assertTrue(shows("流水号：LS20240001") && shows("流水号：LS20240002"));
        host.item("android:list", 2);
        assertTrue(shows("业务进度：驾驶证已制证并寄出"));
        host.click("查看物流");
        assertScreen(WuLiuShowUI.class);
        assertTrue(shows("2024-02-05 15:00:00：已签收"));
        host.back();
        host.click("评价");
        host.draw("wangban_pingjia_tiyan_ratbar", "2");
        float stars = ((SelfRatingBar) host.find("wangban_pingjia_tiyan_ratbar")).getSelectedNumber();
        host.click("服务便捷");
        host.click("提交");
        assertTrue(shows("[toast] 感谢您的评价"));
        host.click("评价");
        assertTrue(shows("[toast] 获取评价成功"));
        assertEquals(stars, ((SelfRatingBar) host.find("wangban_pingjia_tiyan_ratbar")).getSelectedNumber(), 0);
        assertEquals(0xffed1941, ((TextView) host.find("服务便捷")).getCurrentTextColor());
        assertFalse(shows("pingjia_tijiao"));
    }

    // each status tab lists only its businesses; in progress ones offer no rating
    @Test
    public void progressTabsListByStatus() throws Exception {
        loginToTabs();
        host.click("main_tab_wbjd");
        host.click("lorlario_wangban_jindu_shoulizhong");
        assertTrue(shows("LS20240001") && !shows("LS20240002") && !shows("wangban_list_pingjia"));
        host.click("lorlario_wangban_jindu_yibanjie");
        assertTrue(shows("LS20240002") && !shows("LS20240001"));
        host.click("lorlario_wangban_jindu_yiquxiao");
        assertFalse(shows("流水号"));
    }

    // the scanned text is routed to a web page, the signed e-licence page, mortgage details or a face check
    @Test
    public void scannedCodesOpenTheirPages() throws Exception {
        loginToTabs();
        scan("https://example.com/page?x=1");
        assertEquals("https://example.com/page?x=1", page());
        host.back();
        scan("http://e.example/dzjz.aspx?data={\"a\":\"1\"}");
        String json = "{\"a\":\"1\",\"gjbh\":\"U0001\"}";
        assertEquals("http://e.example/dzjz.aspx?data=" + json + "&type=GZJJ&sign="
                + Md5Utils.md5(json + UserManager.getInstance().getUser().logontoken), page());
        host.back();
        scan("MorControl={\"morid\":\"M0001\"}");
        assertScreen(DiYaDetailUI.class);
        assertTrue(shows("号牌号码：贵A12345"));
        host.back();
        scan("DisMorControl={\"morid\":\"M0001\"}");
        assertScreen(JieDiYaDetailUI.class);
        host.back();
        scan("FaceCheck=M0001");
        assertScreen(ShiBieActivity.class);
    }

    // a delegated face check for another person asks first
    @Test
    public void scanOfAnotherPersonsFaceCheckAsksFirst() throws Exception {
        loginToTabs();
        scan("DelegeteMorFace={\"sfzmhm\":\"520101199001011235\",\"xm\":\"李四\",\"morid\":\"M0001\",\"type\":0}");
        assertTrue(shows("代理人不是同一用户"));
        host.dialog("继续使用");
        assertScreen(ShiBieActivity.class);
    }

    // a guest can't open mortgage details, but goes straight to a delegated face check
    @Test
    public void guestScanNeedsLoginForMortgages() throws Exception {
        toLogin();
        host.click("mian_login_mode");
        scan("MorControl={\"morid\":\"M0001\"}");
        assertTrue(shows("[toast] 进入抵押详细需要您先登录"));
        assertScreen(MainActivity1.class);
        scan("DelegeteMorFace={\"sfzmhm\":\"520101199001011235\",\"xm\":\"李四\",\"morid\":\"M0001\",\"type\":0}");
        assertScreen(ShiBieActivity.class);
    }

    // navigation hands the located position to the map app, or asks to install it
    @Test
    public void navigationNeedsTheMapApp() throws Exception {
        System.setProperty("lorlario.location", "26.58,106.71,贵州省,贵阳市,南明区,示例路1号");
        try {
            loginToTabs();
            host.click("百度导航");
            host.dialog("允许");
            assertTrue(shows("[toast] 请先安装百度地图"));
            install("com.autonavi.minimap");
            install("com.baidu.BaiduMap");
            host.click("高德导航");
            host.dialog("允许");
            host.click("百度导航");
            host.dialog("允许");
            String s = host.screen();
            assertTrue(s, s.contains("[system] android.intent.action.VIEW androidamap://viewMap?")
                    && s.contains("&lat=26.58&lon=106.71&"));
            assertTrue(s, s.contains("bdapp://map/marker?coord_type=gcj02&location=26.58,106.71&"));
            host.click("高德导航");
            host.dialog("取消");
            assertTrue(host.systemRequests().isEmpty());
        } finally {
            System.clearProperty("lorlario.location");
        }
    }

    // quiz of op 1180, answered by tapping; the review shows the right and the given answer
    @Test
    public void quizIsAnsweredAndReviewed() throws Exception {
        loginToTabs();
        host.click("交规练习");
        assertScreen(AnsBeforeUI.class);
        host.click("进入练习");
        assertScreen(AnswerUI.class);
        assertTrue(shows("交规练习1/2"));
        host.click("A：100公里/小时");
        assertTrue(shows("交规练习2/2") && shows("2：饮酒后可以驾驶机动车。"));
        host.click("B：错误");
        host.dialog("答题回顾");
        String review = host.screen();
        assertTrue(review, review.contains("正确答案：C\n您的答案：A"));
        host.click("退出");
        assertScreen(AnsBeforeUI.class);
        host.click("进入练习");
        host.back();
        assertTrue(shows("您确定要结束交规练习吗?"));
        host.dialog("取消");
        assertScreen(AnswerUI.class);
        host.back();
        host.dialog("确定");
        assertScreen(AnsBeforeUI.class);
    }

    // parking providers of op 1159; a provider's page opens with the token of op 1156
    @Test
    public void smartParkingOpensProviderWithToken() throws Exception {
        loginToTabs();
        host.click("智能泊车");
        assertTrue(shows("[toast] 获取智能泊车信息成功"));
        host.click("示例停车");
        String url = page();
        assertTrue(url, url.matches(java.util.regex.Pattern.quote(AppHost.serverUrl()
                + "/files/web/park1.html?access_token=") + "[0-9a-f]{16,}&id=1"));
    }

    // insurers of op 1157 open their page
    @Test
    public void insuranceWindowOpensInsurerPage() throws Exception {
        loginToTabs();
        host.click("保险窗口");
        assertTrue(shows("示例保险"));
        host.click("示例保险");
        assertEquals(AppHost.serverUrl() + "/files/web/ins1.html", page());
    }

    // native recommendations of op 1120 open the article
    @Test
    public void recommendationsListOpensArticle() throws Exception {
        loginToTabs();
        host.start(new Intent(RuntimeEnvironment.getApplication(), WoDeUI.class));
        assertTrue(shows("安全驾驶小常识") && shows("新规解读"));
        host.item("android:list", 2);
        assertEquals(AppHost.serverUrl() + "/files/web/article2.html", page());
    }

    // scenic-spot crowding page, road conditions (an empty screen)
    @Test
    public void scenicSpotsAndRoadConditionsOpen() throws Exception {
        host.start(new Intent(RuntimeEnvironment.getApplication(), JingQuReDuUI.class));
        host.click("黄果树瀑布");
        assertEquals(AppHost.serverUrl() + "/jqrdRedirect.html?poi=B0355002MN", page());
        Activity roads = host.start(new Intent(RuntimeEnvironment.getApplication(), LuKuangUI.class));
        assertScreen(LuKuangUI.class);
        assertNotNull(roads.findViewById(android.R.id.content));
    }

    // place search through the POI search stand-in (the server's places); the picked place is the result
    @Test
    public void placeSearchReturnsThePickedPlace() throws Exception {
        Activity search = host.start(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        host.type("et_search", "广场");
        assertTrue(shows("tv_title: 示例广场"));
        host.type("et_search", "公园");
        assertTrue(shows("tv_title: 示例公园"));
        assertFalse(shows("示例广场") || shows("样板商场"));
        host.click("示例公园");
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        PoiItem picked = shadowOf(search).getResultIntent().getParcelableExtra("searchInfo");
        assertEquals("示例公园样板大道20号", picked.getTitle() + picked.getSnippet());
    }
}
