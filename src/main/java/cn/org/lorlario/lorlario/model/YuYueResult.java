/*
 * Parses a JSON "data" array into YuYueResult objects, copying string fields and turning the
 * numeric status into a Chinese status label.
 */
package cn.org.lorlario.lorlario.model;

import cn.org.lorlario.lorlario.utilsDB.QDWObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class YuYueResult extends QDWObject {
    public String yyid;
    public String yyrq;
    public String yysj;
    public String ckmc;
    public String xxdz;
    public String status;
    public String jbr;
    public String bz;
    public String gxsj;
    public String gzsj;
    public String xh;

    public static ArrayList<YuYueResult> jsonToModel(JSONObject obj) {
        // Null input, a missing "data" array and an empty one all yield null, so a non-null result
        // is never empty.
        if (obj == null)
            return null;
        ArrayList<YuYueResult> list = new ArrayList<YuYueResult>();
        JSONArray arr = obj.optJSONArray("data");
        if (arr != null && arr.length() > 0) {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject jobj = arr.optJSONObject(i);
                YuYueResult mo = new YuYueResult();
                mo.yyid = jobj.optString("yyid");
                mo.yyrq = jobj.optString("yyrq");
                mo.yysj = jobj.optString("yysj");
                mo.ckmc = jobj.optString("ckmc");
                mo.xxdz = jobj.optString("xxdz");
                // Status 0 gives "预约中", 1 gives "处理完成", 2 gives "预约取消", and any other value gives
                // "违约". A missing or non-numeric status reads as 0 and so shows "预约中".
                mo.status = jobj.optInt("status") == 0 ? "预约中"
                        : jobj.optInt("status") == 1 ? "处理完成"
                        : jobj.optInt("status") == 2 ? "预约取消" : "违约";
                mo.jbr = jobj.optString("jbr");
                mo.bz = jobj.optString("bz");
                mo.gxsj = jobj.optString("gxsj");
                mo.gzsj = jobj.optString("gzsj");
                // xh is filled from the key "dqxh", not "xh".
                mo.xh = jobj.optString("dqxh");
                list.add(mo);
            }
        } else {
            return null;
        }
        return list;
    }
}
