/*
 * Converts each element of a JSON "data" array into a WeiFaHistoryModel whose string fields are
 * copied from keys with the same names. The one exception is cfmodel, which is turned from a code
 * into a display label. All values, including numeric-looking ones, are kept as strings.
 */
package cn.org.lorlario.lorlario.model;

import cn.org.lorlario.lorlario.utilsDB.QDWObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeiFaHistoryModel extends QDWObject {

    public String hphm;
    public String hpzl;
    public String xh;
    public String jszh;
    public String status;
    public String cljg;
    public String jdsbh;
    public String wfjfs;
    public String fkje;
    public String cjjgmc;
    public String wfsj;
    public String wfdz;
    public String wfxw;
    public String tjsj;
    public String clsj;
    public String jkbj;
    public String clbj;
    public String dsr;
    public String fdjh;
    public String cfmodel;
    public String cdjf;

    public static List<WeiFaHistoryModel> jsonModel(JSONObject j) {
        // Null input yields null; a missing or empty "data" array yields an empty list.
        if (j == null) {
            return null;
        }
        JSONArray jarr = j.optJSONArray("data");
        List<WeiFaHistoryModel> wefaList = new ArrayList<WeiFaHistoryModel>();
        if (jarr != null && jarr.length() > 0) {
            for (int i = 0; i < jarr.length(); i++) {
                JSONObject jobj = jarr.optJSONObject(i);
                WeiFaHistoryModel wf = new WeiFaHistoryModel();
                wf.hphm = jobj.optString("hphm");
                wf.hpzl = jobj.optString("hpzl");
                wf.xh = jobj.optString("xh");
                wf.jszh = jobj.optString("jszh");
                wf.status = jobj.optString("status");
                wf.cljg = jobj.optString("cljg");
                wf.jdsbh = jobj.optString("jdsbh");
                wf.wfjfs = jobj.optString("wfjfs");
                wf.fkje = jobj.optString("fkje");

                wf.cjjgmc = jobj.optString("cjjgmc");
                wf.wfsj = jobj.optString("wfsj");
                wf.wfdz = jobj.optString("wfdz");
                wf.wfxw = jobj.optString("wfxw");
                wf.tjsj = jobj.optString("tjsj");
                wf.clsj = jobj.optString("clsj");
                wf.jkbj = jobj.optString("jkbj");
                wf.clbj = jobj.optString("clbj");
                wf.dsr = jobj.optString("dsr");
                wf.fdjh = jobj.optString("fdjh");
                // Only the exact string "1" maps to "驾驶证累积记分处罚". Every other value, including the
                // empty string from a missing key or a code such as 2, maps to "答题积分抵扣". Because
                // optString renders a JSON number 1 as "1", numeric and string codes behave the
                // same.
                wf.cfmodel = jobj.optString("cfmodel").equals("1") ? "驾驶证累积记分处罚" : "答题积分抵扣";
                wf.cdjf = jobj.optString("cdjf");
                wefaList.add(wf);

            }
        }
        return wefaList;
    }

}
