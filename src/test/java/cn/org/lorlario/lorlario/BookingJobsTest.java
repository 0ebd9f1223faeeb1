package cn.org.lorlario.lorlario;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Bookings, exams, plates and study: screens nothing in the app starts, opened by Intent. */
/** A phone-sized screen: the long booking forms fit as on a device. */
@Config(qualifiers = "w360dp-h800dp-xxhdpi")
public class BookingJobsTest extends AppTestBase {

    /** Seed licence of 钱七, phone 13800000005. */
    private static final String JSZH = "520103199203034567";
    private static final String DABH = "520100246810";

    /** Logs in and starts a screen by an explicit Intent (String extras as key, value pairs). */
    private void open(Class<? extends Activity> screen, String... extras) throws Exception {
        loginToTabs();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int k = 0; k < extras.length; k += 2) {
            i.putExtra(extras[k], extras[k + 1]);
        }
        host.start(i);
        assertScreen(screen);
    }

    /** Taps row n of the list inside a view by id name ("dialog" = the open dialog's list). */
    private void row(String id, int n) throws Exception {
        ListView l = list(id.equals("dialog") ? ShadowDialog.getLatestDialog().getWindow().getDecorView()
                : host.find(id));
        l.performItemClick(l.getChildAt(n - l.getFirstVisiblePosition()), n, n);
        host.settle();
    }

    /** Sets the open date picker to today plus the given days and confirms it. */
    private void pickDate(int plusDays) throws Exception {
        host.date(day(plusDays));
        host.dialog("OK");
    }

    private static String day(int plus) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + plus * 86400000L));
    }

    private String text(String id) {
        return String.valueOf(((TextView) host.find(id)).getText());
    }

    /** A picture on the phone's storage, as the system's image picker hands it back. */
    private static File image() throws Exception {
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        return file(b);
    }

    // ---------------------------------------------------------------- answer questions

    @Test
    public void answerQuestionsAndReviewThem() throws Exception {
        open(DaTiJieshaoUI.class, "answer_model", "1");
        host.click("jieshao_btn");
        assertScreen(AnswerUI.class);
        assertShows("交规练习1/2", "1：机动车在高速公路上行驶");
        host.click("A：100公里/小时");
        assertShows("交规练习2/2", "2：饮酒后可以驾驶机动车。");
        host.click("B：错误");
        host.dialog("答题回顾");
        assertShows("正确答案：C", "您的答案：A", "解析：高速公路最高车速为每小时120公里。");
        host.click("退出");
        assertScreen(DaTiJieshaoUI.class);
    }

    // ---------------------------------------------------------------- error paths

    @Test
    public void windowBookingChecksTheLicenceAndTheCode() throws Exception {
        open(YuYueChuFaJieShaoUI.class);
        host.click("jieshao_btn");
        // the check digit of the licence number is checked on the phone
        host.type("input_jiashizheng_et", "520101199001011234");
        host.type("jubao_shoujihaoma", DABH);
        host.type("xingming_shoujihaoma_input", "钱七");
        host.click("yuyue_chufa_sure_btn");
        assertShows("请输入正确驾驶证号");
        // a licence whose file number does not match is refused by the server
        host.type("input_jiashizheng_et", JSZH);
        host.type("jubao_shoujihaoma", "520100000000");
        host.click("yuyue_chufa_sure_btn");
        assertShows("无此驾驶证");
        // a wrong code keeps the code dialog open
        verifyWindowLicence();
        host.type("chayan_dialog_tijiao", "000000");
        host.click("chayan_dialog_check_resend_yzm");
        assertShows("验证码错误", "chayan_dialog_tijiao");
    }

    // ---------------------------------------------------------------- vehicle inspection

    /** From the car list through the five steps to the confirmation; left is the slot's remaining count. */
    private void bookInspection(int left) throws Exception {
        host.click("号牌号码：贵A12345");
        assertScreen(ShenCheUI.class);
        host.type("shoujihao_input", USER_PHONE);
        host.click("shenche_one_anjian");
        host.click("kaishi_yuyue");
        assertShows("选择预约日期(2/5)");
        host.click("select_time_layout");
        pickDate(3);
        host.click("time_xiabuyi");
        assertShows("机构名称：示例机动车检测站", "机构名称：样板检测中心");
        row("shenche_select_jigou", 1);
        assertShows("时间:10:00-11:00", "余量:" + left);
        row("dialog", 1);
        assertShows("确认预约信息(4/5)", "10:00-11:00", "示例机动车检测站");
        host.click("is_agree");
        host.click("xiayibu");
    }

    @Test
    public void bookInspectionThenQueryAndCancelIt() throws Exception {
        open(ShenCheJieShaoUI.class);
        host.click("jieshao_btn");
        bookInspection(3);
        assertShows("预约完成(5/5)", "预约成功");
        host.click("wancheng");
        // the slot now has one place less, and the same car can't book twice
        bookInspection(2);
        assertShows("该车辆已有预约");
        for (int i = 0; i < 4; i++) {
            host.click("btn_leftTop");
        }
        host.dialog("确定");
        host.back();
        host.click("chaxun_shenche");
        host.click("号牌号码：贵A12345");
        assertScreen(ChaXunYuYueUI.class);
        host.click("button2");
        assertShows("yuyueshijian_show: " + day(3) + " 10:00-11:00", "lianxiren_show: 安检", "lianxidianhua_show: " + USER_PHONE);
        host.click("cancel_yuyue");
        host.dialog("是的");
        assertShows("该次预约取消成功");
        host.click("button2");
        assertShows("没有预约记录");
        assertFalse(host.screen().contains("cancel_yuyue"));
    }

    // ---------------------------------------------------------------- violation window

    private void verifyWindowLicence() throws Exception {
        host.type("input_jiashizheng_et", JSZH);
        host.type("jubao_shoujihaoma", DABH);
        host.type("xingming_shoujihaoma_input", "钱七");
        host.click("yuyue_chufa_sure_btn");
    }

    @Test
    public void bookWindowSeeItOnTheMapAndCancel() throws Exception {
        open(YuYueChuFaJieShaoUI.class);
        host.click("jieshao_btn");
        verifyWindowLicence();
        assertShows("验证码已发送至手机138****0005");
        host.type("chayan_dialog_tijiao", stubserver.StubServer.smsCode("13800000005", "1098"));
        host.click("chayan_dialog_check_resend_yzm");
        host.click("yuyue_chufa_sure_btn");
        assertShows("大队名称：示例市交警支队一大队");
        host.click("xuanze_gai_dadui");
        assertShows("处罚窗口：处罚1号窗口", "剩余可预约人数：10");
        host.click("xuanze_gai_dadui_position");
        assertScreen(QianDaoUI.class);
        host.back();
        host.click("xuanze_gai_dadui");
        host.dialog("确定");
        assertShows("姓名：钱七", "预约日期：" + day(1), "预约窗口：处罚1号窗口", "预约状态：预约中", "预约序号：1");
        host.back();
        // the published slots count the booking
        host.click("chaxun_xuanhao");
        assertScreen(YuYuePlanChaXunUI.class);
        host.click("yuyue_chufa_sure_btn");
        host.click("xuanze_gai_dadui");
        assertShows("剩余可预约人数：9");
        host.click("btn_leftTop");
        host.click("btn_leftTop");
        host.dialog("确定");
        // query it and cancel it there
        host.click("chaxun_shenche");
        assertScreen(YuYueChuFaCheckUI.class);
        verifyWindowLicence();
        assertShows("预约状态：预约中");
        host.click("xuanze_gai_dadui");
        host.dialog("确定");
        assertShows("预约状态：预约取消", "取消预约成功");
    }

    // ---------------------------------------------------------------- plate-number choice

    /** Points the camera at the flow slip's barcode, which the scanner reads when it opens. */
    private void scan(String code) throws Exception {
        host.camera(codePicture(com.google.zxing.BarcodeFormat.CODE_128, code));
    }

    @Test
    public void choosePlateByScanAndShakeThenQuery() throws Exception {
        open(ZiZhuXuanHaoJieShaoUI.class);
        scan("LS20240001");
        host.click("jieshao_btn");
        assertScreen(ZhuanRuDengjiUI.class);
        assertShows("每个车辆一共可以摇3次，您还有3次机会");
        // the last six characters of the VIN on the slip unlock the draw
        host.type("lorlario_ab_study_layout_edittext", "567");
        assertShows("输入错误");
        host.type("lorlario_ab_study_layout_edittext", "234567");
        assertShows("所有人：王五", "车辆识别代号：LSVEF5678G1234567");
        host.dialog("确定");
        host.shake();
        host.waitFor(3000);
        assertShows("您还有2次机会", "号牌1 : 贵A", "号牌5 : 贵A");
        String plate = text("zizhuxuanhao_show_haopai").substring(6);
        host.item("shake_content_id", 0);
        host.dialog("确定");
        assertScreen(ChaXunXuanHaoUI.class);
        assertShows("恭喜您！", "已选车牌：" + plate, "所有人：王五", "备注：选号成功：" + plate);
        // the query by scanning the slip again shows the same result
        host.back();
        assertScreen(ZhuanRuDengjiUI.class);
        host.click("btn_leftTop");
        assertScreen(ZiZhuXuanHaoJieShaoUI.class);
        host.click("chaxun_shenche");
        assertScreen(ChaXunXuanHaoUI.class);
        assertShows("已选车牌：" + plate);
    }

    @Test
    public void plateChoiceNeedsAKnownFlowSlip() throws Exception {
        // 转入登记 of the plate intro starts the draw with no scanned slip: the server refuses it
        open(SelectNumberJieShaoUI.class);
        host.click("chaxun_shenche");
        assertShows("参数不完整");
        assertScreen(SelectNumberJieShaoUI.class);
        // a slip the registry doesn't know
        host.start(new Intent(RuntimeEnvironment.getApplication(), ZiZhuXuanHaoJieShaoUI.class));
        scan("LS19990000");
        host.click("jieshao_btn");
        assertShows("无此流水号");
        assertScreen(ZiZhuXuanHaoJieShaoUI.class);
    }

    // ---------------------------------------------------------------- inspection sticker

    /** Picks an image in the system's picker and confirms the crop screen the app shows next. */
    private void pickPhoto() throws Exception {
        host.click("btn_pick_photo");
        host.pickImage(image());
        assertScreen(CropUi.class);
        host.click("crop_btn_ok");
        for (int i = 0; i < 50 && host.top() instanceof CropUi; i++) {
            host.waitFor(200);
        }
    }

    @Test
    public void applyForStickerWithPhotoThenQueryIt() throws Exception {
        open(ShenLingJieShaoUI.class);
        host.click("jieshao_btn");
        host.click("号牌号码：贵A12345");
        assertShows("合格标志申领2/3", "保险公司：示例保险公司", "能否申领：可以正常申领");
        host.click("shenling_hege_next");
        host.click("fujian_select_show_layout");
        pickPhoto();
        assertShows("合格标志申领3/3", "fujian_select_show_image_name: ");
        host.type("lianxiren_xingming", "张三");
        host.type("lianxi_dianhua", USER_PHONE);
        host.click("shenling_hege_tijiao");
        assertShows("联系地址必须填写");
        host.type("xiangxi_dizhi", "样板路1号");
        host.click("shenling_hege_tijiao");
        assertShows("提交合格标志申领请求成功，请到查询列表处查看！");
        host.dialog("确定");
        assertScreen(ShenLingJieShaoUI.class);
        host.click("chaxun_shenche");
        assertShows("号牌号码：贵A12345", "当前状态：待处理");
        row("chaxun_shenling_hege_container", 1);
        assertScreen(HeGeShenLingDetailUI.class);
        assertShows("联系人姓名：张三", "联系地址：样板路1号", "保险公司：示例保险公司", "当前状态：待处理");
    }

    // ---------------------------------------------------------------- driving-test booking

    @Test
    public void bookExamAfterReviewThenQueryCancelAndSeeThePlan() throws Exception {
        open(KaoShiJieShaoUI.class);
        host.click("jieshao_btn");
        assertScreen(KaoShiUI.class);
        assertShows("身份信息核实(1/5)", "提交审核");
        host.type("jiashiyuan_mingzi", "钱七");
        host.type("chepaihao_input", JSZH);
        host.type("fadongji_input", "13800000005");
        host.click("step_4_show_image");
        host.click("btn_pick_photo");
        host.pickImage(image());
        // the ID is bound to this phone first (1052), then the applicant and photo go up (1041, 1042, 2004)
        host.click("queding");
        assertShows("您是否将" + JSZH + "与本机绑定？");
        host.dialog("确定");
        host.click("check_already_bind_shenfenzheng");
        assertScreen(AlreadyBindSFZUI.class);
        assertShows("身份证号码：" + JSZH);
        host.back();
        host.click("queding");
        assertShows("[toast] 提交成功", "查询审核");
        host.click("queding");
        assertShows("审核通过，点击下一步继续");
        host.click("kaishi_yuyue");
        assertShows("填写基本信息(2/5)", "贵阳");
        host.click("kemu_1");
        host.click("kaishi_yuyue");
        assertShows("示例考场一", day(3));
        row("shenche_select_jigou", 2);
        assertShows("确认信息(4/5)", "kaochangmingcheng_show: 示例考场一", "kaochangyuyueriqi_show: " + day(3),
                "yueyueshijianduan_show: 08:30-12:00");
        host.click("is_agree");
        host.click("get_yanzhengma");
        host.dialog("确定");
        host.type("kaoshi_yanzhengma", "000000");
        host.click("xiayibu");
        assertShows("验证码错误");
        host.dialog("确定");
        host.type("kaoshi_yanzhengma", stubserver.StubServer.smsCode("13800000005", "1058"));
        host.click("xiayibu");
        assertShows("预约成功(5/5)");
        host.click("queding");
        assertScreen(KaoShiJieShaoUI.class);
        // query and cancel the booking
        host.click("chaxun_shenche");
        assertScreen(ChaxunKaoshiUI.class);
        host.click("kemu_1");
        host.click("button2");
        assertShows("kaochangmingcheng_show: 示例考场一", "kaochangyuyueriqi_show: " + day(3), "kaoshizhuangtai_show: 待审核");
        host.click("cancel_yuyue");
        host.dialog("是的");
        assertShows("[toast] 取消成功");
        host.click("button2");
        assertShows("没有预约记录");
        host.back();
        // the exam plan of a month
        host.click("chaxun_xuanhao");
        assertScreen(ChaXunKaoShiPlayUI.class);
        host.click("shiguriqi_show");
        pickDate(3);
        host.click("kemu_1");
        host.click("button3");
        assertScreen(KaoShiJiHuaShowUI.class);
        String month = day(3).substring(0, 7);
        assertShows(month.replace("-", "年") + "月考试计划", "考场名称：示例考场一", "所属地区：贵阳市", "预约的日期：" + day(3),
                "预约科目：科目一", "考试时间段：08:30-12:00", "预约的数量：20");
    }

    // ---------------------------------------------------------------- A/B licence study

    /** Lets study time pass on the app's clock (its one-second timer runs through it). */
    private void study(int minutes) throws Exception {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
        host.settle();
    }

    @Test
    public void studyThirtyMinutesPassTheQuizAndQueryTheResult() throws Exception {
        open(JiaShiABJieShaoUI.class, "title_name", "审验学习");
        host.click("jieshao_btn");
        assertScreen(JiaShiZhengABStudyUI.class);
        host.type("jiashizheng_input", JSZH);
        host.type("xingming_input", "钱七");
        host.type("danganbianhao_input", DABH);
        host.click("submit_inpu");
        assertShows("审验学习1/30", "正确答案：B", "答案注解：我国实行右侧通行。");
        // halfway the app asks for the code it shows, then the study time runs out
        study(16);
        Matcher m = Pattern.compile("请输入验证码:(\\S+)").matcher(host.screen());
        assertTrue(host.screen(), m.find());
        host.type("lorlario_ab_study_layout_edittext", m.group(1));
        study(16);
        assertShows("当前学习结束");
        host.dialog("确定");
        host.waitFor(2500);
        // the quiz: 10 of the 30 questions, answered as the study showed
        JSONArray bank = new JSONObject(new String(Files.readAllBytes(
                Paths.get(getClass().getResource("/stubserver/seed.json").toURI())), "UTF-8")).getJSONArray("studyQuestions");
        for (int n = 1; n <= 10; n++) {
            assertShows("审验学习" + n + "/10");
            String q = text("answer_item_timu");
            for (int k = 0; k < bank.length(); k++) {
                JSONObject o = bank.getJSONObject(k);
                if (o.getString("tm").equals(q)) {
                    String l = o.getString("da");
                    host.click(l + " : " + o.getString(l.toLowerCase()));
                }
            }
        }
        assertShows("10道交通安全知识问题您全部答对了");
        host.dialog("确定");
        assertShows("答题提交成功，请到查询学习结果处查询！");
        host.dialog("确定");
        assertScreen(JiaShiABJieShaoUI.class);
        host.click("chaxun_shenche");
        assertScreen(ChaXunABStudyUI.class);
        host.type("jiashizheng_input_chaxun", JSZH);
        host.type("xingming_input_chaxun", "钱七");
        host.type("danganbianhao_input_chaxun", DABH);
        host.click("submit_inpu_chaxun");
        assertShows("您当前一共学习成功1次", "姓名：钱七", "答题时间：" + day(0), "学习结果：学习成功");
    }

    // ---------------------------------------------------------------- cancelled-licence exam registration

    @Test
    public void queryCancelledLicenceExamRegistration() throws Exception {
        open(ZhuXiaoYueKaoJieShaoUI.class);
        // the application needs the ID photo before it can be sent
        host.click("jieshao_btn");
        assertScreen(ZhuXiaoYueKaoUI.class);
        host.type("zhuxiao_yuekao_name", "钱七");
        host.type("zhuxiao_yuekao_shenfen_number", JSZH);
        assertFalse(host.find("zhuxiao_yuekao_final_submit").isEnabled());
        assertShows("zhuxiao_yuekao_final_submit: 请完成必填的信息");
        // a long press on the photo asks to delete it, and opens no photo menu over that question
        host.press("zhuxiao_yuekao_shenfen_photo");
        assertShows("确定要删除当前照片文件吗？");
        assertFalse(host.screen().contains("[popup]"));
        host.dialog("");
        host.click("btn_leftTop");
        host.click("chaxun_shenche");
        assertScreen(ChaXunZhuXiaoYueKaoUI.class);
        host.type("chaxun_yuekao_name", "钱七");
        host.type("chaxun_yuekao_shenfen_number", JSZH);
        host.click("zhuxiao_yuekao_final_submit");
        assertShows("身份证件类型：居民身份证", "申请地区：贵阳市", "审核状态：通过", "处理时间：2024-04-02 09:30:00");
        // another person's number finds nothing
        host.type("chaxun_yuekao_shenfen_number", USER_ID);
        host.click("zhuxiao_yuekao_final_submit");
        assertFalse(host.screen().contains("zhuxiao_name"));
    }
}
