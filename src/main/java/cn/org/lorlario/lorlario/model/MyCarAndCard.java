/*
 * Parses one response into either vehicle or driving-licence entries, depending on isCar, and also
 * pushes the response's unread count into AppConfig. Only the first object of "data" is read, and
 * its "carlist" or "jszlist" array supplies the items. Vehicle items get their owner type, review
 * status and note turned into display text. Each licence item starts a background thread that
 * downloads three images to the SD card and then records lasttime in ShareUtils, so those files
 * may not exist yet when the caller receives the list.
 */
package cn.org.lorlario.lorlario.model;

import android.text.TextUtils;

import cn.org.lorlario.lorlario.manager.AppConfig;
import cn.org.lorlario.lorlario.manager.AppDataManager;
import cn.org.lorlario.lorlario.utils.HttpUtils;
import cn.org.lorlario.lorlario.utilsDB.QDWObject;
import cn.org.lorlario.lorlario.utilsShare.ShareUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 本人车辆及驾驶证模型
public class MyCarAndCard extends QDWObject{

    public String hphm;// 号牌号码
    public String hpzl;// 号牌种类
    public String fdjh;// 发动机号
    public String syr;// 所有人
    public String jdcyxqz; // 有效期止
    public String jdczt;// 车辆状态
    public String ssr;//所属人 1:个人车辆 非1:公司车辆
    public String shzt;//审核状态
    public String sjhm;//手机号码
    public String bz;// 备注
    public boolean isBenren;// 是否是本人车辆
    public String clsbdh;// 车辆识别代号
    public String syxz;// 使用性质
    public String cllx;// 车辆类型
    public String jyjg;// 检验结果
    public String hgbzh;
    public String erweimaJDC;
    // jsz(驾驶证)
    public String sfzmhm;// 证件号码
    public String zjcx;// 证件车型
    public String syyxqz;
    public String jszyxqz;// 有效期止
    public String qfrq;// 签发日期
    public String ljjf;// 累计记分
    public String jszzt;// 驾驶证状态
    public String xm;// 姓名
    public String dabh;// 档案编号
    public String fzjg;// 发证机关
    public String xb;// 性别
    public String gj;// 国籍
    public String djzsxxdz;// 登记住所详细地址
    public String csrq;// 出生日期
    public String cclzrq;// 初次领取
    public String yxqs;// 有效期始
    public String yxqx;// 有效期限
    public String erweimaContent;

    public String zbBase64;
    public String fbBase64;
    public String tmbase64;
    public String lasetime;

    // JSON转化为对象数组
    public static List<MyCarAndCard> jsonModel(JSONObject json, boolean isCar) {
        // A null argument returns before the unread count is touched, so AppConfig keeps its
        // previous value.
        if (json == null) {
            return null;
        }
        // This runs on every call, for either list, before any parsing. A missing "unread" sets
        // unreadCount to 0.
        JSONArray data = json.optJSONArray("data");
        // Elements of "data" after index 0 are ignored. A missing "data" or a non-object first
        // element leaves first null, which sets the count to 0 and yields an empty list.
        JSONObject first = data == null ? null : data.optJSONObject(0);
        AppConfig.getInstance().setUnreadCount(
                first == null ? 0 : first.optInt("unread"));
        // Both lists sit in the same first object, so getting cars and licences from one response
        // takes two calls, and each call sets the unread count again.
        JSONArray arr = first == null ? null : first
                .optJSONArray(isCar ? "carlist" : "jszlist");
        List<MyCarAndCard> carsLists = new ArrayList<MyCarAndCard>();
        if (arr != null && arr.length() > 0) {
            for (int i = 0; i < arr.length(); i++) {
                // A non-object element makes itemJson null, and the first optString call then
                // throws NullPointerException out of this method.
                JSONObject itemJson = arr.optJSONObject(i);
                final MyCarAndCard item = new MyCarAndCard();
                // Each item leaves the other branch's fields null, so a vehicle item has no sfzmhm
                // and a licence item has no hphm.
                if (isCar) {
                    item.hphm = itemJson.optString("hphm");
                    item.hpzl = itemJson.optString("hpzl");
                    item.fdjh = itemJson.optString("fdjh");
                    item.syr = itemJson.optString("syr");
                    item.jdcyxqz = itemJson.optString("yxqz");
                    item.jdczt = itemJson.optString("zt");
                    // Only the exact string "1" gives 个人车辆. Any other value, including an absent
                    // syrxz read as an empty string, gives 公司车辆, so ssr holds this label rather
                    // than the raw code.
                    item.ssr = itemJson.optString("syrxz").equals("1") ? "个人车辆" : "公司车辆";
                    item.shzt = itemJson.optString("mqshzt");
                    item.sjhm = itemJson.optString("sjhm");
                    item.bz = itemJson.optString("bz");
                    // This line must stay after the raw mqshzt assignment above, because it reads
                    // that code and replaces it with a label. "0" gives 未审核, "1" gives 审核通过, "2"
                    // gives 不通过, and anything else, including an empty value, gives 解除绑定.
                    item.shzt = item.shzt.equals("0") ? "未审核" : item.shzt
                            .equals("1") ? "审核通过" : item.shzt.equals("2") ? "不通过"
                            : "解除绑定";
                    // An empty note is shown as 等待审核 whatever the review status is.
                    item.bz = TextUtils.isEmpty(item.bz) ? "等待审核" : item.bz;
                    // syrbz defaults to "0" when absent, so only an explicit "1" marks the vehicle
                    // as the user's own.
                    item.isBenren = itemJson.optString("syrbz", "0").equals("1") ? true : false;
                    item.clsbdh = itemJson.optString("clsbdh");
                    item.syxz = itemJson.optString("syxz");
                    item.cllx = itemJson.optString("cllx");
                    item.jyjg = itemJson.optString("jyjg");
                    item.hgbzh = itemJson.optString("hgbzh");
                    item.erweimaJDC = itemJson.optString("token_hgbz");
                } else {
                    item.sfzmhm = itemJson.optString("sfzmhm");
                    item.zjcx = itemJson.optString("zjcx");
                    item.syyxqz = itemJson.optString("syyxqz");
                    item.jszyxqz = itemJson.optString("yxqz");
                    item.qfrq = itemJson.optString("qfrq");
                    item.ljjf = itemJson.optString("ljjf");
                    item.jszzt = itemJson.optString("zt");
                    item.xm = itemJson.optString("xm");
                    item.dabh = itemJson.optString("dabh");
                    item.sjhm = itemJson.optString("sjhm");
                    item.fzjg = itemJson.optString("fzjg");
                    item.xb = itemJson.optString("xb");
                    item.gj = itemJson.optString("gj");
                    item.djzsxxdz = itemJson.optString("djzsxxdz");
                    item.csrq = itemJson.optString("csrq");
                    item.cclzrq = itemJson.optString("cclzrq");
                    item.yxqs = itemJson.optString("yxqs");
                    item.yxqx = itemJson.optString("yxqx");
                    item.zbBase64 = itemJson.optString("zbbase64");
                    item.fbBase64 = itemJson.optString("fbbase64");
                    item.tmbase64 = itemJson.optString("tmbase64");
                    item.lasetime = itemJson.optString("lasttime");
                    item.erweimaContent = itemJson.optString("token");
                    // The Runnable captures the final item after all its fields are set, and one
                    // thread starts per licence item. Nothing reports the thread's outcome back to
                    // the caller.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Files go under <sdcard>/lorlario/dianziJZ and are named by sfzmhm. Two
                            // licences with the same sfzmhm write to the same files.
                            File file = new File(AppDataManager
                                    .getInstance().getSdCardPath()
                                    + "/" + "lorlario" + "/"
                                    + "dianziJZ" + "");
                            // mkdirs also creates any missing parent folders.
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                            // The three downloads run one after another on this thread, each
                            // writing to sfzmhm plus a fixed suffix. For sfzmhm ABC, the files are
                            // ABC_zhengben.jpg, ABC_fuben.jpg and ABC_tiaoma.jpg.
                            HttpUtils.downloadFile(
                                    item.zbBase64, file.getPath(),
                                    item.sfzmhm + "_zhengben.jpg",
                                    null);
                            HttpUtils.downloadFile(
                                    item.fbBase64, file.getPath(),
                                    item.sfzmhm + "_fuben.jpg",
                                    null);
                            HttpUtils.downloadFile(
                                    item.tmbase64, file.getPath(),
                                    item.sfzmhm + "_tiaoma.jpg",
                                    null);
                            // The time is saved only after all three download calls return, under
                            // sfzmhm + "_jiashiren_photo_time" in the SYS store.
                            ShareUtils
                                    .getInstance()
                                    .putValue(ShareUtils.ESHARE.SYS,
                                            item.sfzmhm
                                                    + "_jiashiren_photo_time",
                                            item.lasetime);
                        }
                    }).start();

                }
                carsLists.add(item);
            }
        }
        return carsLists;
    }
}
