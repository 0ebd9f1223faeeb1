/*
 * Carries one row of a server list as public String fields. jsonModel fills them from each object
 * of the "data" array, using the key that matches each field name. Numeric-looking values such as
 * fkje and znj stay as strings, so any arithmetic requires the caller to parse them.
 */
package cn.org.lorlario.lorlario.model;

import cn.org.lorlario.lorlario.utilsDB.QDWObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JiaoKuanMoedel extends QDWObject {

    public String hphm; //号牌号码
    public String hpzl; //号牌种类
    public String jbr1;
    public String skjg;
    public String jyddh;
    public String jdsbh;
    public String wfsj;
    public String wfdz;
    public String wfxw;
    public String rn;
    public String clsj; //处理时间
    public String jkrq; //缴款日期
    public String fkje; //罚款金额
    public String znj; //滞纳金
    public String pzurl;

    /**
     * A null argument returns null, and a missing or empty "data" array returns an empty list. A
     * non-object element makes itemJson null, so the first optString call throws
     * NullPointerException out of this method.
     */
    public static List<JiaoKuanMoedel> jsonModel(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        JSONArray array = jsonObject.optJSONArray("data");
        List<JiaoKuanMoedel> list = new ArrayList<JiaoKuanMoedel>();
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject itemJson = array.optJSONObject(i);
                JiaoKuanMoedel model = new JiaoKuanMoedel();
                model.hphm = itemJson.optString("hphm");
                model.hpzl = itemJson.optString("hpzl");
                model.jbr1 = itemJson.optString("jbr1");
                model.skjg = itemJson.optString("skjg");
                model.jyddh = itemJson.optString("jyddh");
                model.jdsbh = itemJson.optString("jdsbh");
                model.wfsj = itemJson.optString("wfsj");
                model.wfdz = itemJson.optString("wfdz");
                model.wfxw = itemJson.optString("wfxw");
                // rn is copied as is; the list order comes from the array, not from this value.
                model.rn = itemJson.optString("rn");
                model.clsj = itemJson.optString("clsj");
                model.jkrq = itemJson.optString("jkrq");
                model.fkje = itemJson.optString("fkje");
                model.znj = itemJson.optString("znj");
                model.pzurl = itemJson.optString("pzurl");
                list.add(model);
            }
        }
        return list;
    }
}
