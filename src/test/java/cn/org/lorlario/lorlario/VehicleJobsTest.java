/*
 * Drives the vehicle, driving-licence and phone-binding screens through the AppTestBase host,
 * tapping, typing and pulling lists as a user would, and checks the text shown after each server
 * reply. Private helpers turn a list id and a data-row index into header-adjusted positions, build
 * a pull gesture from raw touch events, find popup buttons by their text, supply a photo file to
 * the picker and decode QR codes from image views with ZXing. Most tests begin with loginToTabs.
 * Several rely on state that an earlier step of the same test changed, such as a binding added or
 * removed.
 */
package cn.org.lorlario.lorlario;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import cn.org.lorlario.lorlario.manager.AppDataManager;
import cn.org.lorlario.lorlario.manager.CarCardManager;
import cn.org.lorlario.lorlario.model.MyCarAndCard;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Vehicle, licence and phone-binding jobs against the replacement server. */
public class VehicleJobsTest extends AppTestBase {

    /**
     * Returns the view itself when the id names a ListView. Otherwise it returns the
     * android.R.id.list child inside that view, and null if there is no such child.
     */
    private ListView list(String id) {
        View v = host.find(id);
        return v instanceof ListView ? (ListView) v : (ListView) v.findViewById(android.R.id.list);
    }

    /** Scrolls a list to row n (0 = the first data row) as the user does. */
    private ListView scroll(String id, int n) throws Exception {
        ListView l = list(id);
        // Header rows take the first positions, so data row n is at getHeaderViewsCount() + n.
        // With one header, row 0 is position 1.
        l.setSelection(l.getHeaderViewsCount() + n);
        host.settle();
        return l;
    }

    /** Taps row n of a list (0 = the first data row) as a finger does. */
    private void row(String id, int n) throws Exception {
        ListView l = scroll(id, n);
        // host.item needs the id of the ListView itself. That is the given id when it named the
        // list, and android:list when the list sits inside a wrapper.
        host.item(l == host.find(id) ? id : "android:list", l.getHeaderViewsCount() + n);
    }

    /** Taps the view with the id name in row n of a list. */
    private void tapInRow(String id, int n, String viewId) throws Exception {
        ListView l = scroll(id, n);
        // getChildAt counts only the rows on screen, so the first visible position is subtracted
        // from the adapter position. With one header, row 2 and position 1 first on screen, the
        // child index is 1 + 2 - 1 = 2.
        View r = l.getChildAt(l.getHeaderViewsCount() + n - l.getFirstVisiblePosition());
        // The id name is looked up at run time in the app's package, so any id in the row layout
        // can be given as a string.
        r.findViewById(r.getResources().getIdentifier(viewId, "id", r.getContext().getPackageName())).performClick();
        host.settle();
    }

    /** Pulls a pull-to-refresh list down past its release point, as a finger does. */
    private void pull(String id) throws Exception {
        View v = host.find(id);
        long t = android.os.SystemClock.uptimeMillis();
        // These are the y coordinates of the down and move events. The last move, at 900, drags
        // far past the release point before the finger lifts.
        int[] ys = {20, 80, 400, 900};
        // The loop runs ys.length + 1 times. Step 0 is ACTION_DOWN at 20, steps 1 to 3 move to 80,
        // 400 and 900, and step 4 is ACTION_UP at the last y, 900.
        for (int i = 0; i <= ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Event times advance by 50 ms per step from one shared down time, and x stays at 50,
            // so the drag is purely vertical.
            MotionEvent e = MotionEvent.obtain(t, t + i * 50, action, 50, ys[Math.min(i, ys.length - 1)], 0);
            v.dispatchTouchEvent(e);
        }
        host.settle();
    }

    /** Taps a button of the photo menu (a popup window) by its text. */
    private void popup(String text) throws Exception {
        // The photo menu is its own window, so the search starts from the window manager's root
        // views. It takes the last root in the list to be the popup.
        List<View> roots = android.view.WindowManagerGlobal.getInstance().getWindowViews();
        View b = find(roots.get(roots.size() - 1), text);
        b.performClick();
        host.settle();
    }

    /**
     * This is a depth-first search for the first TextView whose text equals the string exactly,
     * and buttons are TextViews too. It returns null when nothing matches.
     */
    private static View find(View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
            return v;
        }
        // The loop condition also tests for ViewGroup, so a leaf view skips the loop and returns
        // null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** Picks a drawn photo in the system's picker and confirms the crop. */
    private void pickPhoto(String name) throws Exception {
        popup("相册选取");
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // A 400 by 300 solid-colour JPEG is written to the cache directory and handed to the
        // picker as the chosen image.
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        host.pickImage(f);
        assertScreen(CropUi.class);
        host.click("crop_btn_ok");
        // Polls up to 50 times at 200 ms, about 10 seconds, until the crop screen leaves the top.
        // If it is still there after that, the caller's next assertScreen fails.
        for (int i = 0; i < 50 && host.top() instanceof CropUi; i++) {
            host.waitFor(200); // the crop is saved off the main thread
        }
    }

    private void select(String spinnerId, int position) throws Exception {
        ((Spinner) host.find(spinnerId)).setSelection(position);
        host.settle();
    }

    /** The text of the QR code shown in an image view. */
    private static String qr(ImageView v) throws Exception {
        // The view must hold a BitmapDrawable. Its pixels are copied row by row into an ARGB int
        // array, the form RGBLuminanceSource takes.
        Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // PURE_BARCODE tells the reader the image holds only an upright code, which fits a
        // generated QR image. decode throws if it finds no code.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))), java.util.Collections.singletonMap(
                com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    private void toMyCars() throws Exception {
        loginToTabs();
        host.click("我的机动车");
        assertScreen(MyCarUI.class);
    }

    // ---------------------------------------------------------------- my vehicles

    @Test
    public void myVehiclesListAndPullToRefresh() throws Exception {
        toMyCars();
        assertShows("贵A12345", "机动车所有人：张三", "联系方式：138****0001", "检验有效期止：2031-06-30",
                "审核状态：审核通过");
        // The pull reloads the list from the server. The success toast and the same plate show
        // that the refresh ran and kept the data.
        pull("lorlario_car_ui_listview");
        assertShows("[toast] 查询成功", "贵A12345");
    }

    @Test
    public void bindAVehicleThenItsMissingPolicyIsReported() throws Exception {
        toMyCars();
        host.click("添加");
        host.click("绑定机动车");
        assertScreen(JDCAddUI.class);
        host.click("确定");
        assertShows("[toast] 请输入号牌号码");
        // A wrong engine number is tried before the matching one, to get the mismatch toast. Only
        // the matching number binds and returns to the list.
        select("hphmSpin", 1);
        host.type("hphmText", "54321");
        host.type("register_ui_fadongjihao", "999999");
        host.click("确定");
        assertShows("[toast] 无此车辆或发动机号不匹配");
        host.type("register_ui_fadongjihao", "654321");
        host.click("确定");
        assertScreen(MyCarUI.class);
        assertShows("[toast] 绑定成功", "贵B54321", "机动车所有人：李四", "审核状态：等待审核");
        // Row 1 is the vehicle just bound, below the one already there. Its policy query finds
        // nothing, so no policy fields appear.
        tapInRow("lorlario_car_ui_listview", 1, "car_item_chaxun_baoxian");
        assertShows("[toast] 未查询到该车辆的保单");
        assertFalse(host.screen().contains("保险单号"));
    }

    @Test
    public void unbindAVehicle() throws Exception {
        toMyCars();
        host.click("解除绑定");
        host.dialog("确定");
        assertShows("[toast] 解绑成功", "当前没有绑定机动车信息");
        assertFalse(host.screen().contains("贵A12345"));
    }

    @Test
    public void compulsoryInsurancePolicy() throws Exception {
        toMyCars();
        host.click("查询保险");
        assertScreen(cn.org.lorlario.lorlario.childUI.CheckCarBaoDanInfoUI.class);
        assertShows("号牌号码：贵A12345", "保险单号：PDAA2024000001", "被保险人：张三", "保险公司名称：示例保险公司",
                "生效日期：2024-06-30", "终止日期：2025-06-29", "[toast] 查询成功");
    }

    @Test
    public void inspectionStickerQr() throws Exception {
        toMyCars();
        host.click("查询合格标志");
        assertScreen(cn.org.lorlario.lorlario.childUI.HeGeBiaoZhiCheckUI.class);
        assertShows("LSVAB1234C5678901", "HG0000001", "示例机动车检测站");
        // The sticker's code is decoded from the drawn image. It must start with qrCodeUrl plus a
        // json query whose token is built from the plate.
        String code = qr((ImageView) host.find("hege_biaozhi_erweima"));
        assertTrue(code, code.startsWith(cn.org.lorlario.lorlario.manager.AppConstants.qrCodeUrl + "?json=")
                && code.contains("\"token\":\"HGBZ-贵A12345\""));
    }

    // ---------------------------------------------------------------- licences bound to a vehicle

    @Test
    public void licencesOfAVehiclePointsAndUnbind() throws Exception {
        toMyCars();
        // Tapping the first vehicle row opens the licences bound to that vehicle.
        row("lorlario_car_ui_listview", 0);
        assertScreen(JdcSyr1Activity.class);
        assertShows("张三", "520101199001011233", "李四", "点击查询");
        // 李四's points are not synced with the binding: a tap asks for them (1003, then 1004)
        row("pullListView", 1);
        // The placeholder text goes away once that row's points have been fetched.
        assertFalse(host.screen().contains("点击查询"));
        // On the 12123驾驶证 view only 张三 appears. Switching back to 已绑定驾驶证 lists 李四 again so he can
        // be unbound.
        host.click("12123驾驶证");
        assertShows("[toast] 查询成功", "张三");
        assertFalse(host.screen().contains("李四"));
        host.click("已绑定驾驶证");
        tapInRow("pullListView", 1, "add_cancel_btn");
        assertShows("您确定解除：李四，驾驶证号：520102198505052348，与机动车：贵A12345的绑定吗？");
        host.dialog("确定");
        assertFalse(host.screen().contains("李四"));
        // The score button on the first remaining row opens the answer screen.
        tapInRow("pullListView", 0, "add_cancel_btn_score");
        assertScreen(AnsBeforeUI.class);
    }

    @Test
    public void bindALicenceWithPhotos() throws Exception {
        toMyCars();
        row("lorlario_car_ui_listview", 0);
        host.click("添加驾驶证");
        assertScreen(AddBindJSZUI.class);
        // Each tap of button2 stops at the first bad field, so the test fixes them one at a time:
        // the name, the ID number's check digit (568, then 567), the archive number's province
        // prefix, the first-issue date and the attachment.
        host.click("button2");
        assertShows("[toast] 请输入正确的姓名");
        host.type("add_syr_xmText", "钱七");
        host.type("add_syr_jszhText", "520103199203034568");
        host.click("button2");
        assertShows("[toast] 驾驶证号不正确");
        host.type("add_syr_jszhText", "520103199203034567");
        host.type("add_syr_dabhText", "450100246810");
        host.click("button2");
        assertShows("[toast] 外省驾驶证不能提交绑定");
        host.type("add_syr_dabhText", "520100246810");
        host.click("add_syr_cclzrqText");
        host.date("2014-03-01");
        host.dialog("OK");
        host.click("button2");
        assertShows("[toast] 请增加附件");
        host.click("fujian_select_show_layout");
        pickPhoto("jsz.jpg");
        assertScreen(AddBindJSZUI.class);
        host.click("button2");
        assertShows("[toast] 上传成功");
        assertScreen(JdcSyr1Activity.class);
        // the new binding waits for review: it can't be unbound yet
        pull("pullListView");
        scroll("pullListView", 2);
        assertShows("钱七", "520103199203034567", "2014-03-01");
        tapInRow("pullListView", 2, "add_cancel_btn");
        assertShows("[toast] 当前驾驶证状态是待审核，不能解除绑定");
    }

    // ---------------------------------------------------------------- my driving licence

    @Test
    public void myLicenceAndItsQr() throws Exception {
        loginToTabs();
        host.click("我的驾驶证");
        assertScreen(MyCardUI.class);
        assertShows("520101199001011233", "准驾车型：C1", "累积记分：3", "答题积分：2", "当前状态：A");
        // The licence screen stores the front photo under the SD-card path, named by the ID
        // number. A non-zero length shows that something was written there.
        File dir = new File(AppDataManager.getSdCardPath() + "/lorlario/dianziJZ");
        assertTrue(new File(dir, "520101199001011233_zhengben.jpg").length() > 0);
        host.click("生成电子驾照二维码");
        String code = qr((ImageView) host.find("saomiao_erweima_show_image"));
        assertTrue(code, code.startsWith(cn.org.lorlario.lorlario.manager.AppConstants.qrCodeUrl + "?json=")
                && code.contains("\"token\":\"JSZ-520101199001011233\""));
    }

    @Test
    public void uploadELicencePhotos() throws Exception {
        loginToTabs();
        host.click("我的驾驶证");
        host.click("上传");
        assertShows("[toast] 路径错误");
        host.click("my_jiashizheng_zhengmian");
        pickPhoto("zb.jpg");
        assertScreen(MyCardUI.class);
        // The stored file must be modified no earlier than two seconds before the tap. A copy left
        // by an earlier run therefore fails unless this upload rewrites it.
        long since = System.currentTimeMillis() - 2000;
        host.click("上传");
        assertShows("[toast] 上传成功");
        // The stub server keeps the upload under its data directory, in a folder named by USER_ID
        // and with a file name made from USER_ID.
        File stored = new File(stubserver.StubServer.dataDir,
                "uploads/2016/" + USER_ID + "/" + USER_ID + "_zhengben.jpg");
        assertTrue(stored.lastModified() >= since);
    }

    @Test
    public void previewShowsTheLicencePhotos() throws Exception {
        loginToTabs();
        host.click("我的驾驶证");
        host.click("my_jiashizheng_zhengmian");
        popup("预览图片");
        assertScreen(TouchImageActivity.class);
        assertTrue(((ImageView) ((ViewGroup) host.find("viewPager")).getChildAt(0)).getDrawable() != null);
    }

    // ---------------------------------------------------------------- bindings of a phone / device

    @Test
    public void unbindWronglyBoundPhone() throws Exception {
        loginToTabs();
        host.click("手机号码误绑定解绑");
        assertScreen(ShouJiHaoMaJieBangUI.class);
        host.click("获取验证码");
        assertShows("[toast] 请输入手机号码");
        host.type("hphmText", USER_PHONE);
        host.click("获取验证码");
        assertShows("[toast] 验证码已发送至手机138****0001");
        // Chooses a code that is surely wrong: 111111 if the server's current code for this phone
        // and op 1104 is 000000, otherwise 000000.
        host.type("yanzhengma_input", "000000".equals(stubserver.StubServer.smsCode(USER_PHONE, "1104")) ? "111111" : "000000");
        host.click("验证");
        assertShows("[toast] 验证码错误");
        // The real code is read from the stub server for the same phone and op, so the check
        // passes.
        host.type("yanzhengma_input", stubserver.StubServer.smsCode(USER_PHONE, "1104"));
        host.click("验证");
        host.click("机动车解绑");
        assertScreen(UnBondCarUI.class);
        assertShows("共有1条绑定记录", "号牌号码：贵A12345");
        host.click("unbind_current_selected");
        assertShows("[toast] 请先选择一辆车");
        row("all_dadui_list", 0);
        // The button label carries the number of selected rows, (1) after the single row was
        // tapped.
        host.click("解绑选中车辆(1)");
        host.dialog("确定");
        assertShows("已解除1条绑定");
        host.dialog("确定");
        assertFalse(host.screen().contains("贵A12345"));
        host.back();
        // the chooser stays open (it can't be cancelled) under the screens it started
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            // Only showing dialogs are searched, and the 驾驶证解绑 button is clicked in whichever one
            // contains it.
            View b = d.isShowing() ? find(d.getWindow().getDecorView(), "驾驶证解绑") : null;
            if (b != null) {
                b.performClick();
            }
        }
        host.settle();
        assertScreen(UnBondZhengUI.class);
        assertShows("证件姓名：张三");
        host.click("解绑所有驾驶证");
        host.dialog("确定");
        assertShows("已解除1条绑定");
    }

    @Test
    public void vehiclesBoundToThisPhone() throws Exception {
        loginToTabs();
        host.click("交通违法处理");
        host.click("号牌号码：贵A12345");
        assertScreen(WfxxActivity.class);
        host.click("check_already_bind_car");
        assertScreen(AlreadyBindCarUI.class);
        assertShows("号牌号码：贵A12345", "号牌种类：02-小型汽车", "可解绑时间：");
        host.click("解除绑定");
        host.dialog("确定");
        assertShows("[toast] 解绑成功", "当前本机没有绑定任何车辆信息");
    }

    @Test
    public void changeThePhoneOfAVehicle() throws Exception {
        loginToTabs();
        start(XiuGaiCheUI.class);
        host.type("hphmText", "12345");
        host.type("fdjhText", "123456");
        host.click("查询");
        assertShows("dangqianbangding_shoujihao: 13800000001");
        host.click("修改");
        host.type("sjhmText", "13900000009");
        // On this page fdjhText takes the owner's ID number. Another person's ID is refused and
        // USER_ID is accepted.
        host.type("fdjhText", "520102198505052348");
        host.click("button2");
        assertShows("[toast] 身份证号码与机动车所有人不符");
        host.type("fdjhText", USER_ID);
        host.click("button2");
        assertShows("该车辆绑定的手机号码已修改成功");
        host.dialog("确定");
        start(XiuGaiCheUI.class); // the last plate queried is filled in again
        host.click("查询");
        assertShows("dangqianbangding_shoujihao: 13900000009");
    }

    @Test
    public void changeThePhoneOfALicence() throws Exception {
        loginToTabs();
        start(XiuGaiHaoUI.class);
        host.type("fdjhText", "520103199203034567");
        host.click("button2");
        // The field shows the phone currently bound to this licence, before it is changed.
        assertShows("dangqianbangding_shoujihao: 13800000005");
        host.click("修改");
        host.type("shoujihaoinput", "13900000008");
        host.type("danganbianhaoinput", "520100246810");
        host.type("xingminginput", "钱七");
        host.click("button2");
        assertShows("该驾驶证绑定的手机号码已修改成功");
        host.dialog("确定");
        start(XiuGaiHaoUI.class);
        host.type("fdjhText", "520103199203034567");
        host.click("button2");
        assertShows("dangqianbangding_shoujihao: 13900000008");
    }

    @Test
    public void eLicenceViewerFetchesThePhoto() throws Exception {
        loginToTabs();
        final MyCarAndCard[] card = new MyCarAndCard[1];
        // card[0] is read right after this call, so the test needs onCards to have run by then
        // with at least one approved card.
        CarCardManager.getInstance().loadApprovedCards(new CarCardManager.CardRequestCallback() {
            @Override
            public void onCards(org.json.JSONObject json, List<MyCarAndCard> cards) {
                card[0] = cards.get(0);
            }

            @Override
            public boolean wantsCards() {
                return false;
            }
        });
        host.start(new Intent(RuntimeEnvironment.getApplication(), cn.org.lorlario.lorlario.childUI.DianZiJZUI.class)
                .putExtra("my_model", card[0]));
        // The viewer saves the fetched photo as USER_ID.jpg. A non-null decode shows the file is a
        // readable image.
        File photo = new File(AppDataManager.getSdCardPath() + "/lorlario/dianziJZ/" + USER_ID + ".jpg");
        assertTrue(android.graphics.BitmapFactory.decodeFile(photo.getPath()) != null);
        // the card is drawn with the holder's fields on it
        View licence = host.find("lorlario_dianzi_ui_content_view");
        Bitmap shot = Bitmap.createBitmap(licence.getWidth(), licence.getHeight(), Bitmap.Config.ARGB_8888);
        licence.draw(new android.graphics.Canvas(shot));
        // The pixel at (2, 2) is taken as the background. The card passes when that colour is not
        // 0, which is fully transparent, and more than 100 pixels differ from it.
        int background = shot.getPixel(2, 2), inked = 0;
        for (int y = 0; y < shot.getHeight(); y++) {
            for (int x = 0; x < shot.getWidth(); x++) {
                inked += shot.getPixel(x, y) != background ? 1 : 0;
            }
        }
        assertTrue(background != 0 && inked > 100);
    }

    @Test
    public void scannedVehicleAfterPlateCheck() throws Exception {
        loginToTabs();
        // With type 0 and a vehicle-number code, the screen shows the vehicle with its plate and
        // engine number partly masked.
        host.start(new Intent(RuntimeEnvironment.getApplication(), SaoMiaoResultUI.class).putExtra("type", 0)
                .putExtra("tiaoxingma", "LSVAB1234C5678901"));
        assertShows("号牌号码：贵******", "发动机后六位：**8123");
        row("cheliang_kechaxun", 0);
        // The full plate must be typed to unlock the queries. 12346 is refused and 12345 is
        // accepted.
        host.type("input_chepaihao", "12346");
        host.click("tijiao_chepaihao");
        assertShows("[toast] 你输入的车牌号不匹配");
        host.type("input_chepaihao", "12345");
        host.click("tijiao_chepaihao");
        assertShows("[toast] 校验成功");
        host.click("chaxun_weifa");
        assertScreen(WfxxActivity.class);
        assertShows("违法详情", "text_wfdz: ");
    }

    @Test
    public void scannedLicencePoints() throws Exception {
        loginToTabs();
        // With type 1 and a JSZ- token, the screen shows the licence it names.
        host.start(new Intent(RuntimeEnvironment.getApplication(), SaoMiaoResultUI.class).putExtra("type", 1)
                .putExtra("tiaoxingma", "JSZ-520101199001011233"));
        assertShows("驾驶证信息：520101199001011233");
        host.click("查询记分");
        assertScreen(JszActivity.class);
        assertShows("累积记分为： 3 分");
        // Going back returns to the result screen so its second button can be used.
        host.back();
        host.click("查询违法并交款");
        assertScreen(ZzcfListActivity.class);
        assertShows("text_jdsbh: 5201001234567890", "去交款");
    }

    @Test
    public void vehicleInfoToItsLicences() throws Exception {
        loginToTabs();
        start(Jdc2Activity.class);
        host.click("号牌号码：贵A12345");
        assertScreen(JdcSyr1Activity.class);
    }
}
