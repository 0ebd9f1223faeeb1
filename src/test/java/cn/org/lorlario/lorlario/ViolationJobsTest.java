/*
 * Drives the app through its violation, self-punishment and fine-payment screens with simulated
 * taps and typing, and checks the texts that screens, dialogs and toasts show. Each test logs in
 * with loginToTabs, moves through the app by visible text or id name through host, and asserts the
 * screen class and the strings shown. The private helpers reach into list rows: row scrolls a list
 * so that the row exists as a child view, and tapInRow and rowText build on it. Dialog buttons are
 * found by walking the latest dialog's view tree. Because no page script runs, the pay page's
 * JavaScript bridge is called by reflection. Many assertions depend on the seed data's row order,
 * for example UNPAID_JDS being row 3 of the violation list and row 1 of the history.
 */
package cn.org.lorlario.lorlario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Violation, self-punishment and fine jobs against the replacement server. */
public class ViolationJobsTest extends AppTestBase {

    /** The decided but unpaid seed violation (row 3 of 贵A12345's list). */
    private static final String UNPAID_JDS = "5201001234567891";

    /** Home → "交通违法处理" → the bound car → its violation list. */
    private void toViolations() throws Exception {
        // Each click needs the screen before it, and each assertScreen stops the test at the first
        // step that lands somewhere else.
        loginToTabs();
        host.click("交通违法处理");
        assertScreen(JdcActivity.class);
        host.click("号牌号码：贵A12345");
        assertScreen(WfxxActivity.class);
    }

    /** Scrolls a list (or pull-to-refresh list) to row n (0 = first data row) as the user does; returns it. */
    private View row(String listId, int n) throws Exception {
        View v = host.find(listId);
        // A pull-to-refresh list is not a ListView itself, and its inner list sits in the private
        // refreshableView field, so it is read by reflection.
        if (!(v instanceof ListView)) {
            java.lang.reflect.Field f = cn.org.lorlario.lorlario.refreshView.PullToRefreshBase.class
                    .getDeclaredField("refreshableView");
            f.setAccessible(true);
            v = (View) f.get(v);
        }
        ListView list = (ListView) v;
        // Adapter positions count header rows, so data row n is at headers plus n; with one
        // header, row 3 is position 4.
        int p = list.getHeaderViewsCount() + n;
        // setSelection scrolls the position into view, and settle lets layout create the child
        // view for it before it is read.
        list.setSelection(p);
        host.settle();
        // getChildAt indexes only the children on screen, so the position is shifted by the first
        // visible one; position 4 with first visible 2 is child 2, and an index outside the
        // visible children gives null.
        return list.getChildAt(p - list.getFirstVisiblePosition());
    }

    /** Taps the view with the id name in row n of a list. */
    private void tapInRow(String listId, int n, String viewId) throws Exception {
        View row = row(listId, n);
        // The id name is turned into an id at run time in the row's own package, so callers pass
        // names such as btn_zizhuchufa as plain strings.
        row.findViewById(row.getResources().getIdentifier(viewId, "id", row.getContext().getPackageName()))
                .performClick();
        // Settling after the click lets the screen or dialog that the tap starts appear before the
        // next step looks for it.
        host.settle();
    }

    /** The texts of row n of a list, one a line. */
    private String rowText(String listId, int n) throws Exception {
        StringBuilder b = new StringBuilder();
        texts(row(listId, n), b);
        return b.toString();
    }

    private static void texts(View v, StringBuilder b) {
        // INVISIBLE and GONE views are skipped with their whole subtree, so text in a hidden part
        // of a row never matches.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            b.append(((TextView) v).getText()).append('\n');
        }
        // The loop condition also checks the type, so a leaf view ends the recursion at once;
        // texts come out depth-first, each parent before its children.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), b);
        }
    }

    /** Taps the button with the text in the open dialog (whose title may carry the same text). */
    private void dialogButton(String text) throws Exception {
        // Only Button instances match in findButton, so a title TextView carrying the same text is
        // passed over.
        Dialog d = ShadowDialog.getLatestDialog();
        findButton(d.getWindow().getDecorView(), text).performClick();
        host.settle();
    }

    private static View findButton(View v, String text) {
        if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = findButton(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    private android.webkit.WebView webView() {
        // The web view is looked up among the focused activity's views, which is the
        // WebViewActivity after a pay page opens.
        return (android.webkit.WebView) host.focused().findViewById(R.id.webview_namewv_browser);
    }

    /** Calls the page's gzjj bridge as the pay page's script does. */
    private void js(String method, String... args) throws Exception {
        // The bridge object is registered under the name gzjj. Every public method whose name
        // matches is invoked with all arguments as strings.
        Object b = shadowOf(webView()).getJavascriptInterface("gzjj");
        for (java.lang.reflect.Method m : b.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                // setAccessible lets a public method be invoked even when the class that declares
                // it is not public.
                m.setAccessible(true);
                m.invoke(b, (Object[]) args);
            }
        }
        host.settle();
    }

    /** The pay page is open on the address (Robolectric renders no web page). */
    private void assertPayPage(String url) {
        assertScreen(WebViewActivity.class);
        // No page is loaded, so the check is on the url_name extra the activity was started with,
        // matched as a substring.
        String shown = host.focused().getIntent().getStringExtra("url_name");
        assertTrue(shown, shown.contains(url));
    }

    /** Self-punishes the newest violation with the owner's licence, verified by SMS. */
    private void selfPunishNewest() throws Exception {
        // Applies on the newest row, confirms, takes the first licence on JdcSyrActivity, then
        // checks the resulting points message before the SMS step.
        tapInRow("pullListView", 0, "btn_zizhuchufa");
        host.click("申请自主处罚");
        host.dialog("确定");
        assertScreen(JdcSyrActivity.class);
        tapInRow("pullListView", 0, "zizhuchufa_btn");
        assertShows("处理成功后，驾驶证累积记分为6分");
        host.dialog("获取验证码");
        // The code typed is the one the replacement server reports for USER_PHONE and "1007", so
        // the server accepts it.
        host.type("chayan_dialog_tijiao", stubserver.StubServer.smsCode(USER_PHONE, "1007"));
        host.click("chayan_dialog_check_allqiangzhi");
        assertScreen(LookJueDingShuUI.class);
        // Five seconds of app time pass so that delayed posts on the decision screen run before
        // the test reads it.
        host.waitFor(5000);
    }

    @Test
    public void violationListAndVehicleDetail() throws Exception {
        toViolations();
        String first = rowText("pullListView", 0);
        // Row 0 is the newest violation and is still unprocessed, while row 2 already carries a
        // decision number.
        assertTrue(first, first.contains("示例路与样板街交叉口") && first.contains("处理标记：未处理"));
        assertTrue(rowText("pullListView", 2).contains("决定书编号：5201001234567890"));
        host.click("车辆详情");
        assertShows("有效期止：2031-06-30", "状态：正常");
    }

    @Test
    public void evidencePhotos() throws Exception {
        toViolations();
        tapInRow("pullListView", 0, "btn_tpcx");
        assertScreen(CommonPicSlidingPriviewUI.class);
        assertShows("图片浏览:1/3");
    }

    @Test // from the punishment history: each of the three photos shows
    public void evidencePhotosFromTheHistory() throws Exception {
        toViolations();
        host.click("处罚历史");
        // The gallery is stepped through positions 0 to 2, and each selected image must have a
        // positive intrinsic width, so each picture was really decoded.
        tapInRow("jiaokuan_lishi_listview", 0, "btn_tpcx");
        assertScreen(CommonPicSlidingPriviewUI.class);
        android.widget.Gallery gallery = (android.widget.Gallery) host.find("feed_picture_preview_gallery");
        for (int i = 0; i < 3; i++) {
            gallery.setSelection(i);
            host.settle();
            assertShows("图片浏览:" + (i + 1) + "/3");
            assertTrue(((android.widget.ImageView) gallery.getSelectedView()).getDrawable().getIntrinsicWidth() > 0);
        }
    }

    @Test
    public void selfPunishBySms() throws Exception {
        toViolations();
        selfPunishNewest();
        assertShows("处罚结果：处理成功，决定书编号52", "交警队号：示例交警大队");
        // Dropping the first five characters of the label's text leaves the number, which must
        // then be 16 characters long.
        String jds = ((TextView) host.find("juedingshuhao")).getText().toString().substring(5);
        assertEquals(16, jds.length());
        host.click("去处理");
        assertPayPage("PayActionGzjjJds.aspx?punishNumber=" + jds);
    }

    @Test
    public void payFineStandInsAnswerUnpaid() throws Exception {
        toViolations();
        tapInRow("pullListView", 3, "btn_jiaonafakuan");
        dialogButton("缴纳罚款");
        assertScreen(WebViewActivity.class);
        // Eight payment fields and a callback name are passed; the install prompt is the expected
        // outcome of this call.
        js("weixinPayApp", "nonce", "Sign=WXPay", "sign", "partner", "prepay", "1700000000", "wxapp", "payDone");
        assertShows("请安装微信");
        js("UpacpPay", "tn123", "payDone");
        // The bridge reports failure by loading a javascript: URL that calls the named callback
        // with -1 and a message.
        assertEquals("javascript:payDone('-1','支付失败！')", shadowOf(webView()).getLastLoadedUrl());
        js("IcbcPay", "mer", "15000", "app", "order1", "url", "3", "jump", "1", "payDone");
        // The pay SDK's recorded last request carries the third argument as its interface name.
        assertEquals("app", com.icbc.paysdk.ICBCAPI.getInstance().lastReq.interfaceName);
        // Leaving the pay page brings up the message that a payment record exists; after it is
        // confirmed, the order query shows the payment still waiting.
        host.click("btn_leftTop");
        assertShows("您已经有了交款记录");
        host.dialog("确定");
        tapInRow("pullListView", 3, "btn_jiaonafakuan");
        host.click("查询交款记录");
        assertShows("当前进度：待缴款", "交款标记：未交款");
    }

    @Test
    public void payByDecisionBookNumber() throws Exception {
        loginToTabs();
        host.click("决定书直接交款");
        // The number is checked in three steps: an empty field gives one message, 3 digits give
        // the 16-digit message, and only a 16-digit number opens the pay page.
        host.click("缴款");
        assertShows("请输入处罚决定书号");
        host.type("please_input_juedingshu_hao", "123");
        host.click("缴款");
        assertShows("处罚决定书号必须是16位");
        host.type("please_input_juedingshu_hao", UNPAID_JDS);
        host.click("缴款");
        assertPayPage("PayActionGzjjJds.aspx?punishNumber=" + UNPAID_JDS);
    }

    @Test
    public void punishmentHistory() throws Exception {
        toViolations();
        host.click("处罚历史");
        assertScreen(JiaoKuanHistoryUI.class);
        // The toast is matched with its [toast] prefix, as assertShows evidently sees it.
        assertShows("[toast] 查询成功");
        String unpaid = rowText("jiaokuan_lishi_listview", 1);
        assertTrue(unpaid, unpaid.contains("决定书编号：" + UNPAID_JDS) && unpaid.contains("交款标记：未交款"));
        // History row 0 is the paid decision, so paying it is refused; row 1 is UNPAID_JDS and
        // opens the pay page.
        tapInRow("jiaokuan_lishi_listview", 0, "btn_jiaonafakuan");
        dialogButton("缴纳罚款");
        assertShows("此条违法已交款或无需交款");
        tapInRow("jiaokuan_lishi_listview", 1, "btn_jiaonafakuan");
        dialogButton("缴纳罚款");
        assertPayPage("punishNumber=" + UNPAID_JDS);
    }

    @Test
    public void checkAndResetSelfPunishment() throws Exception {
        toViolations();
        tapInRow("pullListView", 0, "btn_zizhuchufa");
        host.click("查询自主处罚");
        // Before processing, the query reports the violation as unprocessed; after
        // self-punishment, two backs return to the list, and the same query opens the reset screen
        // instead.
        assertShows("失败原因：该违法尚未处理");
        host.back();
        selfPunishNewest();
        host.back();
        host.back();
        assertScreen(WfxxActivity.class);
        tapInRow("pullListView", 0, "btn_zizhuchufa");
        host.click("查询自主处罚");
        assertScreen(ResetZiZhuChuFaUI.class);
        assertShows("处罚结果：处理成功");
        host.click("重置自主处罚");
        host.dialog("确定");
        assertShows("已重置，可以重新处理");
        assertScreen(WfxxActivity.class);
    }

    @Test
    public void paymentOrders() throws Exception {
        toViolations();
        tapInRow("pullListView", 3, "btn_jiaonafakuan");
        host.click("查询交款记录");
        assertShows("决定书号：" + UNPAID_JDS, "当前进度：待缴款");
        // The order dialog stays open across refresh and close, so its buttons are reached by id
        // on that dialog.
        Dialog orders = ShadowDialog.getLatestDialog();
        orders.findViewById(R.id.chufa_dingdan_shuaxin).performClick();
        host.settle();
        assertShows("订单状态已刷新");
        orders.findViewById(R.id.chufa_dingdan_guanbidingdan).performClick();
        host.settle();
        assertShows("订单已关闭");
        StringBuilder b = new StringBuilder();
        texts(orders.getWindow().getDecorView(), b);
        assertTrue(b.toString(), b.toString().contains("当前进度：订单已关闭"));
        // Once the order is closed, the continue-payment button is hidden with GONE, not merely
        // disabled.
        assertEquals(View.GONE, orders.findViewById(R.id.chufa_dingdan_jixujiaokuan).getVisibility());
    }

    @Test
    public void payVehicleViolations() throws Exception {
        loginToTabs();
        host.click("机动车违法交款");
        host.click("号牌号码：贵A12345");
        assertScreen(ZzcfListActivity.class);
        // In this list, row 1 holds the unpaid decision and row 0 the paid one, whose result query
        // reports success.
        assertTrue(rowText("pullListView", 1).contains(UNPAID_JDS));
        tapInRow("pullListView", 0, "check_pay_result");
        assertShows("决定书号：5201001234567890", "当前进度：缴款成功");
    }

    @Test
    public void oneClickReconciliation() throws Exception {
        loginToTabs();
        host.click("一键对账");
        host.click("对账");
        assertShows("决定书编号不能为空");
        host.type("please_input_juedingshu_hao_duizhang", UNPAID_JDS);
        host.click("对账");
        assertShows("对账结果：决定书" + UNPAID_JDS, "未缴款");
    }

    @Test
    public void paidFinesAndEReceipt() throws Exception {
        loginToTabs();
        host.click("已交款查询");
        host.click("号牌号码：贵A12345");
        assertShows("决定书编号：5201001234567890", "交款日期：2023-11-26 09:00:00");
        host.click("chakan_dianzi_piaoju");
        assertScreen(WebViewActivity.class);
        host.click("下载电子票");
        assertShows("已保存到系统相册");
    }

    @Test
    public void governmentFeeETicket() throws Exception {
        loginToTabs();
        host.click("规费电子票查询");
        host.click("查询");
        assertShows("请输入流水号或票据号码");
        host.type("please_input_guifei_hao", "GF20240001");
        host.click("查询");
        assertScreen(WebViewActivity.class);
        host.click("下载电子票");
        assertShows("已保存到系统相册");
    }

    @Test
    public void checkMyViolationReports() throws Exception {
        loginToTabs();
        host.click("违法举报");
        host.click("查询举报结果");
        assertScreen(ChaXunWeiFaJuBaoUI.class);
        host.type("jubao_shoujihaoma", USER_PHONE);
        host.click("jubao_weifa_get_yanzhengma");
        host.type("jubao_shoujihaoma_yanzhengma", "000000");
        host.click("查询举报");
        assertShows("验证码错误");
        host.type("jubao_shoujihaoma_yanzhengma", stubserver.StubServer.smsCode(USER_PHONE, "1079"));
        host.click("查询举报");
        assertShows("车辆号牌：贵B54321", "违法事件：违法停车", "审核情况：已采纳");
    }

    @Test
    public void nonTaxReconciliation() throws Exception {
        loginToTabs();
        start(FeiShuiDuiZhangUI.class);
        host.click("查询对账");
        assertShows("请输入文书编号");
        host.type("feishui_duizhang_wenshubianhao", UNPAID_JDS);
        host.click("查询对账");
        assertShows("查询结果： 未缴款", "对账结果： 未查询到缴款记录");
        host.click("提交对账");
        assertShows("查询结果： 对账申请已提交");
    }

    @Test
    public void paymentHub() throws Exception {
        loginToTabs();
        start(WeiFaJiaoKuanUI.class);
        host.click("决定书交款");
        assertScreen(JueDingShuUI.class);
        host.back();
        host.click("机动车违法交款");
        assertScreen(Jdc1Activity.class);
    }

    // ---- rules and error paths the jobs rest on

    /** Applies for self-punishment of row n of the violation list. */
    private void applySelfPunish(int n) throws Exception {
        tapInRow("pullListView", n, "btn_zizhuchufa");
        host.click("申请自主处罚");
    }

    @Test // which violations may be self-punished, the quiz-point offset, and which licence may take them
    public void selfPunishEligibilityRules() throws Exception {
        toViolations();
        // Row 5 is refused outright, row 6 asks for confirmation and then is refused, and only row
        // 4 reaches licence choice.
        applySelfPunish(5);
        assertShows("此条违法属于严重违法行为，不能自主处罚，请到处罚窗口处罚");
        applySelfPunish(6);
        assertShows("该违法需核实驾驶人身份");
        host.dialog("确定");
        assertShows("此条违法属于故意违法行为，不能自主处罚，请到处罚窗口处罚");
        applySelfPunish(4);
        host.dialog("确定");
        assertScreen(JdcSyrActivity.class);
        tapInRow("pullListView", 0, "zizhuchufa_btn");
        // The 2 quiz points offered match the violation's 2 points; declining the offset leaves
        // the total at 5 points after processing.
        assertShows("您当前答题积分有2分，是否使用积分冲抵本次2分的违法记分？");
        host.dialog("取消");
        assertShows("处理成功后，驾驶证累积记分为5分");
        host.dialog("取消");
        // Another driver's licence: its points are fetched first (1003/1004), and it may only take
        // violations after the day it was bound. An empty score is not taken for one.
        com.google.gson.JsonObject licence = row("licences", "jszh", "520102198505052348");
        // With ljjf empty, the licence row shows 点击查询 instead of a score; with ljjf "0", the row
        // shows a TextView whose text is exactly 0, which texts writes as "\n0\n".
        licence.addProperty("ljjf", "");
        tapInRow("pullListView", 1, "zizhuchufa_btn");
        assertTrue(rowText("pullListView", 1).contains("点击查询"));
        licence.addProperty("ljjf", "0");
        tapInRow("pullListView", 1, "zizhuchufa_btn");
        assertTrue(rowText("pullListView", 1).contains("\n0\n"));
        // A third tap, with the score now known, goes on to the rule that a non-owner licence only
        // takes violations after its binding day.
        tapInRow("pullListView", 1, "zizhuchufa_btn");
        assertShows("非车主驾驶证只能处理绑定时间之后的违法。");
    }

    @Test // the SMS code is checked by the app (empty) and by the server (wrong); nothing is decided
    public void selfPunishRejectsEmptyAndWrongCode() throws Exception {
        toViolations();
        applySelfPunish(0);
        host.dialog("确定");
        tapInRow("pullListView", 0, "zizhuchufa_btn");
        host.dialog("获取验证码");
        // An empty code is refused before any request is sent, and a wrong one is refused by the
        // server. The app stays on JdcSyrActivity, and the later query shows nothing was decided.
        host.click("chayan_dialog_check_allqiangzhi");
        assertShows("请输入验证码");
        host.type("chayan_dialog_tijiao", "000000");
        host.click("chayan_dialog_check_allqiangzhi");
        assertShows("验证码错误");
        assertScreen(JdcSyrActivity.class);
        host.back();
        tapInRow("pullListView", 0, "btn_zizhuchufa");
        host.click("查询自主处罚");
        assertShows("失败原因：该违法尚未处理");
    }

    @Test // paying needs a decided, unpaid violation; a decided one can't be reset
    public void payAndResetNeedTheRightState() throws Exception {
        toViolations();
        // Row 0 is not yet decided, so paying it asks for self-punishment first.
        tapInRow("pullListView", 0, "btn_jiaonafakuan");
        dialogButton("缴纳罚款");
        assertShows("您需要自主处罚成功后，才能进行缴纳罚款操作");
        host.click("处罚历史");
        tapInRow("jiaokuan_lishi_listview", 0, "btn_jiaonafakuan");
        dialogButton("缴纳罚款");
        assertShows("此条违法已交款或无需交款");
        // History row 1 is already decided, so reset is refused with a pointer to payment.
        tapInRow("jiaokuan_lishi_listview", 1, "btn_zizhuchufa");
        assertScreen(ResetZiZhuChuFaUI.class);
        assertShows("决定书号：" + UNPAID_JDS);
        host.click("重置自主处罚");
        assertShows("该违法已经处罚成功，无法重置，请点击缴纳罚款进行交款操作");
    }

    @Test // decision numbers must have 16 digits; an unpaid one has no paid record
    public void decisionNumberChecks() throws Exception {
        loginToTabs();
        host.click("一键对账");
        // 11 digits are refused by both the reconciliation and the paid-fines query, each with its
        // own 16-digit message.
        host.type("please_input_juedingshu_hao_duizhang", "52010012345");
        host.click("对账");
        assertShows("决定书编号长度必须是16位");
        host.back();
        host.click("已交款查询");
        host.type("all_bind_juedingshu_input", "52010012345");
        host.click("查询");
        assertShows("处罚决定书号必须是16位");
        host.type("all_bind_juedingshu_input", UNPAID_JDS);
        host.click("查询");
        // Going back after the no-record message, the paid decision ending in 890 then shows its
        // transaction order number.
        assertShows("没有已交款记录");
        host.back();
        host.type("all_bind_juedingshu_input", "5201001234567890");
        host.click("查询");
        assertShows("交易订单号：JY520100000000003");
    }
}
