/*
 * Maps a JSON "data" array to WangBanModel objects with eight string fields and two integer
 * fields, each copied from the key with the same name.
 */
package cn.org.lorlario.lorlario.model;

import cn.org.lorlario.lorlario.utilsDB.QDWObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WangBanModel extends QDWObject {
    public String rowno;
    public String busy;
    public String title;
    public String pkname;
    public String pkvalue;
    public String starttime;
    public int status;
    public String status_str;
    public String starttime_str;
    public int sfpl;

    public static List<WangBanModel> jsonToModel(JSONObject j) {
        // Returns null for null input and also, through the else branch, for a missing or empty
        // "data" array. Callers must therefore treat null as no rows, and a non-null result always
        // has at least one element.
        if (j == null) {
            return null;
        }
        List<WangBanModel> models = new ArrayList<WangBanModel>();
        JSONArray arr = j.optJSONArray("data");
        if (arr != null && arr.length() > 0) {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.optJSONObject(i);
                WangBanModel m = new WangBanModel();
                m.rowno = o.optString("rowno");
                m.busy = o.optString("busy");
                m.title = o.optString("title");
                m.pkname = o.optString("pkname");
                m.pkvalue = o.optString("pkvalue");
                m.starttime = o.optString("starttime");
                // status and sfpl use optInt and default to 0 when absent or not numeric.
                // status_str and starttime_str are read from their own keys, not derived from
                // status or starttime.
                m.status = o.optInt("status");
                m.status_str = o.optString("status_str");
                m.starttime_str = o.optString("starttime_str");
                m.sfpl = o.optInt("sfpl");
                models.add(m);
            }
        } else {
            return null;
        }
        return models;
    }
}
