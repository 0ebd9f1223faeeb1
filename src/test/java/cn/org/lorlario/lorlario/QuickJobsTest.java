package cn.org.lorlario.lorlario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import cn.lorlario.third.client.WebBridge;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Quick handling of a minor accident, and the same as a web app. */
public class QuickJobsTest extends AppTestBase {

    @org.junit.After
    public void noFix() {
        System.clearProperty("lorlario.location");
    }

    /** From the intro through the four pages before the evidence page (each page goes on with a tap). */
    private void toEvidencePage() throws Exception {
        loginToTabs();
        System.setProperty("lorlario.location", "26.58,106.71,贵州省,贵阳市,云岩区,示例路");
        host.start(new Intent(RuntimeEnvironment.getApplication(), QuickJieShaoUI.class));
        host.click("jieshao_btn");
        host.dialog("继续提交");
        assertScreen(QuickNewUI.class);
        for (int i = 0; i < 4; i++) {
            host.draw("quick_new_viewpage", "5");
        }
        assertEquals("快处快赔(5/10)", text("tv_head"));
    }

    /** Fills one party's part of the accident page. */
    private void party(String part, String name, String plate, String licence, String policy) throws Exception {
        View v = host.find(part);
        int[] ids = {R.id.jiashiren_input, R.id.chepaihao_input, R.id.jiashizhenghao_input, R.id.baoxianpinzheng_input};
        String[] values = {name, plate, licence, policy};
        for (int i = 0; i < ids.length; i++) {
            ((android.widget.EditText) v.findViewById(ids[i])).setText(values[i]);
        }
        v.findViewById(R.id.baoxianyouxiaoqi_input).performClick();
        host.settle();
        pickDate();
    }

    /** Accepts the date picker's date (today). */
    private void pickDate() throws Exception {
        host.dialog("OK");
    }

    private String text(String id) {
        return ((android.widget.TextView) host.find(id)).getText().toString();
    }

    /** Taps the picture of the photo tile with the given title. */
    private void tapTile(String title) throws Exception {
        View tile = host.find(title);
        while (!(tile instanceof cn.org.lorlario.lorlario.view.ClickImageSelectView)) {
            tile = (View) tile.getParent();
        }
        View image = tile.findViewById(R.id.qucik_photo_image);
        assertNotNull("an empty tile shows a placeholder", image.getBackground());
        image.performClick();
        host.settle();
    }

    /** Takes the photo of one slot: camera (its picture stands in for the hardware's), crop, watermark. */
    private void photo(String slot) throws Exception {
        Class<?> caller = host.top().getClass();
        tapTile(slot);
        takePicture();
        assertScreen(WaterPhotoActivity.class);
        host.click("sure");
        assertEquals(caller, host.top().getClass());
    }

    // report with both phones and four watermarked scene photos (2008), the parties on the accident page
    // (1090); the query by the other party's phone and the date (1089) shows the stored case.
    @Test
    public void reportEvidenceThenQueryCase() throws Exception {
        toEvidencePage();
        host.type("lianxidianhua_input_mine", "1380000000");
        assertEquals("请正确填写自己的联系电话", text("tijiao_btn"));
        host.type("lianxidianhua_input_mine", "13800000001");
        assertEquals("请正确填写对方的联系电话", text("tijiao_btn"));
        host.type("lianxidianhua_input_your", "13800000002");
        assertEquals("请上传事故照片", text("tijiao_btn"));
        for (String slot : new String[] {"车辆侧前方拍摄全景照片(含车牌,道路标线)", "车辆侧后方拍摄全景照片(含车牌,道路标线)",
                "拍摄车辆碰撞部位照片(1)", "拍摄车辆碰撞部位照片(2)"}) {
            photo(slot);
        }
        assertEquals("提交", text("tijiao_btn"));
        host.click("tijiao_btn");
        host.dialog("确定");
        assertTrue(host.screen(), host.screen().contains("现场证据已保存并提交保险公司和交警部门"));
        host.dialog("确定");
        assertEquals("快处快赔(6/10)", text("tv_head"));

        // an ID number whose check digit is wrong counts as no licence
        party("qucik_view_mine", "张三", "12345", "520101199001011234", "PZ001");
        assertEquals("请填写我的驾驶证", text("tijiao_btn"));
        party("qucik_view_mine", "张三", "12345", "520101199001011233", "PZ001");
        assertEquals("请填写对方的驾驶证", text("tijiao_btn"));
        party("qucik_view_your", "李四", "54321", "520102198505052348", "PZ002");
        // the place comes from the location fix
        assertTrue(text("shigudidian_input"), text("shigudidian_input").contains("贵州省 贵阳市"));
        assertEquals("确定", text("tijiao_btn"));
        host.click("tijiao_btn");
        host.dialog("确定");
        assertEquals("快处快赔(7/10)", text("tv_head"));

        // responsibility and the position from the location fix (1092), then the preview page
        host.click("追尾碰撞");
        host.click("ziji_shigu_zeren_quanbu");
        host.click("queding_gezhong_xinxi_tijiao");
        assertTrue(host.screen(), host.screen().contains("甲方：贵A12345全部责任\n乙方：贵A54321无责任"));
        host.dialog("确定");
        host.dialog("确定");
        assertScreen(WebViewActivity.class);
        host.back();
        assertEquals("快处快赔(8/10)", text("tv_head"));

        // both signatures, drawn by hand (2009)
        host.click("tijiaoqianming");
        assertTrue(host.screen(), host.screen().contains("[toast] 请填写自己签名"));
        for (String side : new String[] {"我方签名", "对方签名"}) {
            host.click(side);
            host.draw("lorlario_tuya_tuya_layout", "1598");
            host.click("lorlario_tuya_save_btn");
            host.click("lorlario_tuya_qianmingend_btn");
        }
        host.click("tijiaoqianming");
        assertTrue(host.screen(), host.screen().contains("您的签名已上传成功"));
        host.dialog("确定");
        assertEquals("快处快赔(9/10)", text("tv_head"));

        // close-ups of both damaged parts (2008 to the same case), then the report to the insurers (1095)
        photo("拍摄自己车辆碰撞部位特写照片");
        photo("拍摄对方车辆碰撞部位特写照片");
        host.click("tijiao_btn");
        host.dialog("确定");
        assertTrue(host.screen(), host.screen().contains("交警正在处理，请您向承保的保险公司打电话报案。"));
        host.dialog("确定");
        assertEquals("快处快赔(10/10)", text("tv_head"));
        host.click("tijiaobaoxianbaoan");
        assertTrue(host.screen(), host.screen().contains("[toast] 请输入甲方的保险报案号"));
        host.type("baoxianbaoan1_input", "PA2024001");
        host.click("tijiaobaoxianbaoan");
        // the other party's insurer was reported to by the server, which gave its claim number
        String reported = host.screen();
        assertTrue(reported, reported.matches("(?s).*baoxianbaoan2_input: \\[BA\\d+-2].*"));
        assertTrue(reported, reported.contains("报案成功，请点击确认预览已生成报案号的自行协商认定书。"));
        host.dialog("确定");
        assertScreen(WebViewActivity.class);
        host.back();
        assertScreen(QuickJieShaoUI.class);
        host.click("查询快处快赔");
        host.type("dangshiren_dianhua", "13800000002");
        host.click("shiguriqi_show");
        pickDate();
        host.click("确定");
        assertScreen(QuickDealAndPayShowUI.class);
        String shown = host.screen();
        for (String t : new String[] {"车主姓名：李四", "联系电话：13800000002", "车牌号：贵A12345", "车主姓名：张三",
                "保险凭证号：PZ001", "保险报案号：PA2024001"}) {
            assertTrue(shown, shown.contains(t));
        }
    }

    // re-upload: the police rejected one scene photo of a case (seed A0001); the query leads to it and the new
    // photo goes up for review again (2008 on the same case).
    @Test
    public void rejectedPhotoIsTakenAgain() throws Exception {
        loginToTabs();
        host.start(new Intent(RuntimeEnvironment.getApplication(), QuickJieShaoUI.class));
        host.click("查询快处快赔");
        assertEquals("请输入完整信息", text("button3"));
        host.type("dangshiren_dianhua", "13800000006");
        host.click("shiguriqi_show");
        host.date("2024-03-05");
        pickDate();
        assertEquals("2024/03/05", text("shiguriqi_show"));
        host.click("确定");
        assertTrue(host.screen(), host.screen().contains("交警审核结果：车辆侧后方照片不清晰"));
        host.click("等待交警确认事故照片，点击查看已上传照片");
        assertScreen(QuickLasePicUI.class);
        assertEquals("请补传需要修改的照片", text("tijiao_btn"));
        tapTile("车辆侧前方拍摄全景照片（含车牌，道路标线）\n审核通过");
        assertTrue(host.screen(), host.screen().contains("[toast] 审核通过，无需修改"));
        photo("车辆侧后方拍摄全景照片（含车牌，道路标线）\n审核不通过，请点击修改");
        host.click("tijiao_btn");
        host.dialog("确定");
        assertTrue(host.screen(), host.screen().contains("您选择的照片补交成功，点击确定查看当前状态"));
        host.dialog("确定");
        assertTrue(host.screen(), host.screen().contains("车辆侧后方拍摄全景照片（含车牌，道路标线）\n审核中"));
    }

    /** The script the page was last asked to run. */
    private String js(KuaiChuKuaiPeiNewUI ui) throws Exception {
        host.settle();
        return shadowOf(ui.getWebView()).getLastLoadedUrl();
    }

    // the web app's bridge calls reach the app's code and answer the page through callJsFunction.
    @Test
    public void webAppBridgeAnswersThePage() throws Exception {
        loginToTabs();
        host.start(new Intent(RuntimeEnvironment.getApplication(), KuaiChuKuaiPeiNewUI.class));
        KuaiChuKuaiPeiNewUI ui = (KuaiChuKuaiPeiNewUI) host.top();
        assertEquals("https://service.example/KCKPNEW/index0.aspx", shadowOf(ui.getWebView()).getLastLoadedUrl());
        WebBridge bridge = (WebBridge) shadowOf(ui.getWebView()).getJavascriptInterface("WebBridge");
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "kckp");
        dir.mkdirs();

        // camera: the app's camera screen saves the picture, and the page hears of it
        bridge.cameraDevice(dir.getPath(), "a.jpg", "onPhoto", "k1", "0", "1");
        host.settle();
        assertEquals(cn.lorlario.third.client.FinalCameraUi.class, host.top().getClass());
        host.camera(file(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        host.click("camera_btn_take_picture");
        assertEquals("javascript:onPhoto('sucess','k1')", js(ui));

        bridge.cropImage(new File(dir, "a.jpg").getPath(), new File(dir, "b.jpg").getPath(), "onCrop", "1", "c1");
        assertEquals("javascript:onCrop('sucess','c1')", js(ui));
        // 16:9 out of the 4:3 shot: the window stays inside the picture
        bridge.cropImage(new File(dir, "a.jpg").getPath(), new File(dir, "d.jpg").getPath(), "onCrop", "2", "c3");
        assertEquals("javascript:onCrop('sucess','c3')", js(ui));
        bridge.cropImage(new File(dir, "none.jpg").getPath(), new File(dir, "c.jpg").getPath(), "onCrop", "1", "c2");
        assertEquals("javascript:onCrop('failed','c2')", js(ui));
        bridge.compressZip(dir.getPath(), "onZip", "z1");
        assertEquals("javascript:onZip('sucess','z1')", js(ui));
        assertTrue(new File(dir.getPath() + ".zip").length() > 0);
        bridge.compressZip(new File(dir, "missing").getPath(), "onZip", "z2");
        assertEquals("javascript:onZip('failed','z2')", js(ui));

        bridge.getPhoneInfo("onPhone");
        assertTrue(js(ui), js(ui).startsWith("javascript:onPhone('{") && js(ui).contains("\"os_name\":\"android\""));
        bridge.getPosition("onPosition");
        assertTrue(js(ui), js(ui).startsWith("javascript:onPosition('{") && js(ui).contains("\"longitude\""));

        // scan: the scanner's answer goes to the page, escaped
        bridge.barcodeScan("5", "onScan", "s1");
        host.settle();
        Activity scanner = host.top();
        assertEquals(CaptureActivity.class, scanner.getClass());
        scanner.setResult(5, new Intent().putExtra("tiaoxingma", "贵A12345"));
        scanner.finish();
        assertEquals("javascript:onScan('\\u8d35A12345', 's1')", js(ui));

        bridge.pick(dir.getPath(), "p.jpg", "onPick", "k2");
        bridge.dial("12122");
        host.settle();
        String shown = host.screen();
        assertTrue(shown, shown.contains("android.intent.action.PICK"));
        assertTrue(shown, shown.contains("android.intent.action.DIAL tel:12122"));
    }
}
