package cn.org.lorlario.lorlario;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import cn.org.lorlario.lorlario.childUI.ChaXunXinFangUI;
import cn.org.lorlario.lorlario.childUI.DiYaDetailUI;
import cn.org.lorlario.lorlario.childUI.JieDiYaDetailUI;
import cn.org.lorlario.lorlario.childUI.SearchActivity;
import cn.org.lorlario.lorlario.childUI.ShiBieActivity;
import cn.org.lorlario.lorlario.childUI.WuLiuShowUI;
import cn.org.lorlario.lorlario.childUI.XinFangDetailUI;
import cn.org.lorlario.lorlario.childUI.XinFangUI;
import cn.org.lorlario.lorlario.silent.ui.SilentActivity;

import com.sensetime.liveness.silent.SilentLivenessImageHolder;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Public participation, vehicle mortgage and the face-liveness check. */
public class PublicJobsTest extends AppTestBase {

    private boolean shows(String text) {
        return host.screen().contains(text);
    }

    private void select(String spinnerId, int n) throws Exception {
        ((Spinner) host.find(spinnerId)).setSelection(n);
        host.settle();
    }

    /** Types into the form row whose tag is the field key. */
    private void field(String key, String text) throws Exception {
        View row = host.find("gongzhi_container").findViewWithTag(key);
        ((TextView) row.findViewById(R.id.jwt_tongyong_item_input)).setText(text);
        host.settle();
    }

    /** Taps data row n of a pull-to-refresh list. */
    private void row(String listId, int n) throws Exception {
        ListView l = list(host.find(listId));
        int p = l.getHeaderViewsCount() + n;
        l.performItemClick(l.getChildAt(p - l.getFirstVisiblePosition()), p, p);
        host.settle();
    }

    /**
     * The liveness check as the user starts it: its licence check refuses (no valid licence here) and the
     * app shows its licence message. Then the result a passed check hands on (RESULT_OK, the captured
     * face in SilentLivenessImageHolder) is handed back to the screen that started it.
     */
    private void faceCheck() throws Exception {
        assertScreen(ShiBieActivity.class);
        host.click("txt_copyright_cb");
        host.click("btn_start");
        assertScreen(ShiBieActivity.class);
        assertShows("[toast] 授权文件不存在");
        SilentLivenessImageHolder.setImageData(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        shadowOf(host.top()).receiveResult(new Intent(host.top(), SilentActivity.class), -1, null);
        host.settle();
    }

    /** Picks an image through the photo popup and the system's picker, and keeps it uncropped. */
    private void addPhoto() throws Exception {
        host.click("fujian_select_show_layout");
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        w.getContentView().findViewById(R.id.btn_pick_photo).performClick();
        host.settle();
        File f = File.createTempFile("pick", ".jpg");
        try (FileOutputStream o = new FileOutputStream(f)) {
            Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        Intent picked = new Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH,
                new ArrayList<>(Collections.singletonList(f.getPath())));
        shadowOf(host.top()).receiveResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE).putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false), -1, picked);
        host.settle();
        assertScreen(CropUi.class);
        host.click("crop_btn_ok");
    }

    private void rate(String text) throws Exception {
        host.click("评价");
        ((RatingBar) host.find("comment_xingxing")).setRating(4);
        if (host.find("comment_xingxing1") != null) {
            ((RatingBar) host.find("comment_xingxing1")).setRating(5);
        }
        host.type("comment_edittext", text);
        host.click("提交评价");
    }

    /** A guest's move-car request for the seed car 贵A12345, with a place picked by search. */
    private void requestMoveCar(String otherPlate) throws Exception {
        toLogin();
        host.click("mian_login_mode");
        host.click("移车提醒");
        host.click("申请移车");
        assertScreen(YiCheUI.class);
        host.click("suozaiweizhi");
        assertScreen(SearchActivity.class);
        host.type("et_search", "示例");
        host.click("示例广场");
        assertShows("suozaiweizhi: 示例广场样板路1号");
        host.type("hphmText", "C6789");
        assertShows("btn_submit: 请填写相关信息");
        host.type("fdjhText", "E678");
        host.type("duifang_hphmText", otherPlate);
        host.type("shoujihaoma", "13900000009");
        host.click("提交");
    }

    // a guest asks the owner of 贵A12345 to move the car; the place comes from the search screen
    @Test
    public void moveCarRequestIsSent() throws Exception {
        requestMoveCar("12345");
        assertShows("提交成功，请到查询界面查询对方是否收到信息");
        host.dialog("确定");
        assertScreen(YiCheJieShaoUI.class);
    }

    // a plate the service doesn't know gets the server's message and the form stays for a retry
    @Test
    public void moveCarRequestForUnknownCarKeepsTheForm() throws Exception {
        requestMoveCar("99999");
        assertShows("无此机动车");
        host.dialog("确定");
        assertScreen(YiCheUI.class);
    }

    // checking a move-car request: none before it is sent, the owner's SMS notice after
    @Test
    public void moveCarCheckShowsTheNotice() throws Exception {
        requestMoveCar("12345");
        host.dialog("确定");
        host.click("查询移车结果");
        assertScreen(ChaXunYiCheUI.class);
        host.type("hphmText", "C6789");
        host.type("fdjhText", "E678");
        host.type("duifang_hphmText", "12346");
        host.click("提交");
        assertShows("没有挪车记录");
        host.dialog("确定");
        host.type("duifang_hphmText", "12345");
        host.click("提交");
        assertShows("短信通知车主挪车");
    }

    // an online petition after the face check; the petition query then lists it as waiting
    @Test
    public void petitionIsSubmittedAfterTheFaceCheck() throws Exception {
        loginToTabs();
        host.click("在线信访");
        host.click("信访信息提交");
        faceCheck();
        assertScreen(XinFangUI.class);
        assertShows("[toast] 人脸识别通过");
        host.click("提交");
        assertShows("[toast] 请选择问题分类");
        select("gongzhi_leixing", 1);
        select("gongzhi_xingzhengquhua_zhidui", 1);
        assertShows("jwt_tongyong_item_input: [13800000001]");
        field("sjhm", "1380000");
        host.click("提交");
        assertShows("[toast] 请输入正确的11位手机号码");
        field("sjhm", "13800000001");
        field("detail", "执法人员态度问题");
        host.click("提交");
        assertShows("您提交的信息将会有专人处理");
        host.dialog("确定");
        assertScreen(GongZhiJieShaoUI.class);
        host.click("信访信息查询");
        faceCheck();
        assertScreen(ChaXunXinFangUI.class);
        assertShows("信访问题描述：执法人员态度问题");
        assertShows("管理部门：示例市交警一大队");
        assertShows("当前状态：待处理");
    }

    // my petitions after the face check, the handled one's detail, and a rating given once
    @Test
    public void handledPetitionIsRatedOnce() throws Exception {
        loginToTabs();
        host.click("在线信访");
        host.click("信访信息查询");
        faceCheck();
        assertScreen(ChaXunXinFangUI.class);
        assertShows("处理意见：已核实并整改");
        row("chaxun_gongzhi_container", 0);
        assertScreen(XinFangDetailUI.class);
        assertShows("诉求内容：路口执法不规范");
        assertShows("信访渠道：1");
        rate("满意");
        assertShows("[toast] 评价成功");
        assertShows("评价：满意");
        host.click("评价");
        assertShows("[toast] 您已经对该问题评价过，不能重复评价");
    }

    // historic online appeals and the rating of a handled one
    @Test
    public void historicAppealIsRated() throws Exception {
        loginToTabs();
        host.click("在线信访");
        host.click("查询历史在线申述结果");
        assertScreen(ChaXunGongZhiUI.class);
        assertShows("申诉问题描述：信号灯不亮");
        row("chaxun_gongzhi_container", 0);
        assertScreen(GongZhiDetailUI.class);
        assertShows("地点：样板路与示例街路口");
        rate("修得很快");
        assertShows("[toast] 评价成功");
        assertShows("评价：修得很快");
    }

    // the business enquiry dials the hotline
    @Test
    public void enquiryCallsTheHotline() throws Exception {
        loginToTabs();
        host.click("在线信访");
        host.click("业务咨询");
        host.dialog("拨打12123");
        assertTrue(host.systemRequests().contains("android.intent.action.CALL tel:12123"));
    }

    // a co-governance report with a photo; the report query lists it as waiting, so it can't be rated yet
    @Test
    public void governanceReportIsSubmittedWithAPhoto() throws Exception {
        loginToTabs();
        host.click("全民共治");
        host.click("提交信息");
        assertScreen(QuanMinGZUI.class);
        addPhoto();
        assertScreen(QuanMinGZUI.class);
        // an ID number whose check digit is wrong is refused
        field("sfzmhm", "520101199001011234");
        host.click("提交");
        assertShows("[toast] 请输入正确的身份证号码");
        field("sfzmhm", USER_ID);
        host.click("提交");
        assertShows("[toast] 请输入您的意见或建议");
        host.type("gongzhi_feed_back", "路口缺少隔离栏");
        host.click("提交");
        assertShows("您提交的信息将会有专人处理");
        host.dialog("确定");
        host.click("查询信息");
        assertScreen(ChaXunGZUI.class);
        assertShows("意见或建议：路口缺少隔离栏");
        row("chaxun_gongzhi_container", 1);
        assertScreen(GZDetailUI.class);
        assertShows("身份证号码：520101199001011233");
        host.click("评价");
        assertShows("[toast] 当前未办理完成，不能评价");
    }

    // co-governance reports and the rating of a handled one
    @Test
    public void handledGovernanceReportIsRated() throws Exception {
        loginToTabs();
        host.click("全民共治");
        host.click("查询信息");
        assertShows("处理意见：已安排巡逻");
        row("chaxun_gongzhi_container", 0);
        assertScreen(GZDetailUI.class);
        rate("处理及时");
        assertShows("[toast] 评价成功");
        assertShows("评价：处理及时");
    }

    // an online appeal needs its photo; once sent, the historic appeals list it
    @Test
    public void onlineAppealNeedsItsPhoto() throws Exception {
        loginToTabs();
        host.start(new Intent(RuntimeEnvironment.getApplication(), QuanMinGongZhiUI.class));
        select("gongzhi_leixing", 1);
        select("gongzhi_xingzhengquhua_zhidui", 1);
        field("wfdd", "样板路口");
        field("detail", "信号灯常亮红灯");
        host.click("提交");
        assertShows("该问题类型需要上传现场照片，请上传完整的一套照片");
        host.dialog("确定");
        addPhoto();
        host.click("提交");
        assertShows("您提交的信息将会有专人处理");
        host.dialog("确定");
        host.click("在线信访");
        host.click("查询历史在线申述结果");
        assertShows("申诉问题描述：信号灯常亮红灯");
    }

    // a mortgage confirmed by face and signature; the flow gains the signing step
    @Test
    public void mortgageIsConfirmedByFaceAndSignature() throws Exception {
        loginToTabs();
        host.click("车辆抵押/解除抵押");
        host.click("抵押车辆");
        assertShows("申请状态：待抵押人确认");
        row("diya_list_ui_listview", 0);
        assertScreen(DiYaDetailUI.class);
        host.click("点击人脸识别确认");
        faceCheck();
        assertScreen(DiYaDetailUI.class);
        assertShows("[toast] 请进行电子签名");
        host.draw("diya_detail_tuya_view", "14789");
        host.click("上传");
        assertShows("[toast] 签字已提交");
        assertShows("流程状态：已签字，待办结");
        assertShows("操作说明：签字确认。");
        assertFalse(shows("点击人脸识别确认"));
    }

    // a video-checked mortgage (the call's sign-in is refused) offers no confirm button; a finished one
    // sends the release reminder
    @Test
    public void videoMortgageWaitsAndFinishedOneReminds() throws Exception {
        loginToTabs();
        host.click("车辆抵押/解除抵押");
        host.click("抵押车辆");
        row("diya_list_ui_listview", 1);
        assertShows("确认验证方式：视频认证");
        assertFalse(shows("dianji_diya_queren"));
        assertFalse(shows("上传"));
        host.back();
        row("diya_list_ui_listview", 2);
        host.click("解抵押提醒");
        assertShows("[toast] 已提醒示例银行办理解除抵押");
    }

    // a release confirmed by code and signature
    @Test
    public void releaseIsConfirmedByCodeAndSignature() throws Exception {
        loginToTabs();
        host.click("车辆抵押/解除抵押");
        host.click("解抵押车辆");
        row("diya_list_ui_listview", 0);
        assertScreen(JieDiYaDetailUI.class);
        host.click("点击验证码确认");
        assertShows("[toast] 请输入验证码");
        host.type("diya_detail_yanzhengma_edittext", "123456");
        host.click("点击验证码确认");
        host.draw("diya_detail_tuya_view", "3578");
        host.click("上传");
        assertShows("[toast] 签字已提交");
        assertShows("流程状态：已签字，待办结");
    }

    // the delivery of a mortgage step
    @Test
    public void mortgageDeliveryIsTracked() throws Exception {
        loginToTabs();
        host.click("车辆抵押/解除抵押");
        host.click("抵押车辆");
        row("diya_list_ui_listview", 0);
        host.click("查看物流");
        assertScreen(WuLiuShowUI.class);
        assertShows("2024-03-01 15:00:00：示例车管所已交寄");
        assertShows("2024-03-03 11:00:00：示例银行已签收");
    }

    // the agreement comes first; the licence check refuses; a face that doesn't match the entered
    // person is refused, and so is the second check it offers
    @Test
    public void faceCheckRulesAndSecondCheck() throws Exception {
        toLogin();
        host.click("mian_login_mode");
        host.click("在线信访");
        host.click("信访信息提交");
        host.type("xiugai_fenshu_xuanze_one", "520101199001011234");
        host.click("lima_xiugai");
        assertShows("[toast] 驾驶证号不正确");
        host.type("xiugai_fenshu_xuanze_one", "520101199001011233");
        host.type("xiugai_fenshu_xuanze_two", "王五");
        host.click("lima_xiugai");
        assertScreen(ShiBieActivity.class);
        host.click("btn_start");
        assertShows("[toast] 请先阅读并同意协议");
        faceCheck();
        assertShows("人脸比对未通过，是否继续二次认证？");
        host.dialog("确定");
        assertScreen(ShiBieActivity.class);
        assertShows("[toast] 人脸比对未通过");
        host.back();
        assertScreen(GongZhiJieShaoUI.class);
    }
}
