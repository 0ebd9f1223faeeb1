/*
 * Parses each element of a response's "data" array into a ChuFaWindow holding identifiers, an
 * address, an appointment date and time, two counts, a phone value, coordinates and gzsj. A null
 * input and a missing or empty array return null.
 */
package cn.org.lorlario.lorlario.model;

import cn.org.lorlario.lorlario.utilsDB.QDWObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChuFaWindow extends QDWObject {
    public String windowID;
    public String windowName;
    public String xiangxiAddress;
    /**
     * 预约日期
     */
    public String yuyueDate;
    /**
     * 预约时间
     */
    public String yuyueTime;

    /**
     * From "yyrs"; 0 when the key is absent or not numeric.
     */
    public int yuyueNumber;

    /**
     * From "syrs", with the same default of 0.
     */
    public int shengyuNumber;
    public String lianxidnahua;

    /**
     * Coordinates are kept as the raw strings read from "longitude" and "latitude"; converting
     * them to numbers is left to the caller.
     */
    public String jingdu;
    public String weidu;
    public String gzsj;

    public static ArrayList<ChuFaWindow> jsonToModel(JSONObject jsonObject) {
        if (jsonObject == null)
            return null;

        ArrayList<ChuFaWindow> daDuiModels = new ArrayList<>();

        JSONArray ja = jsonObject.optJSONArray("data");
        if (ja != null && ja.length() > 0) {
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jsonObject1 = ja.optJSONObject(i);
                ChuFaWindow chuFaWindow = new ChuFaWindow();
                chuFaWindow.windowID = jsonObject1.optString("ckid");
                chuFaWindow.windowName = jsonObject1.optString("ckmc");
                chuFaWindow.xiangxiAddress = jsonObject1.optString("xxdz");
                chuFaWindow.yuyueDate = jsonObject1.optString("yyrq");
                chuFaWindow.yuyueTime = jsonObject1.optString("yysj");
                chuFaWindow.yuyueNumber = jsonObject1.optInt("yyrs");
                chuFaWindow.shengyuNumber = jsonObject1.optInt("syrs");
                chuFaWindow.lianxidnahua = jsonObject1.optString("lxdh");
                // jingdu takes "longitude" and weidu takes "latitude"; keep this pairing when
                // changing either field.
                chuFaWindow.jingdu = jsonObject1.optString("longitude");
                chuFaWindow.weidu = jsonObject1.optString("latitude");
                chuFaWindow.gzsj=jsonObject1.optString("gzsj");
                daDuiModels.add(chuFaWindow);
            }

            return daDuiModels;
        }
        return null;
    }
}
