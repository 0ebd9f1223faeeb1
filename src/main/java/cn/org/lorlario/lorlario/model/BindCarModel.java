/*
 * Serializable holder for bound vehicle records, parsed from each element of a response's "data"
 * array. Unlike the other parsers here, it never returns null: a null input, a missing array or an
 * empty array all give an empty list.
 */
package cn.org.lorlario.lorlario.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BindCarModel implements Serializable {

    public String hpzl;
    public String hphm;
    public String jszh;
    public String device_token;
    public String jbtime;
    /**
     * Read with optInt, so it is 0 when "jb" is absent or not numeric.
     */
    public int jb;


    public static ArrayList<BindCarModel> jsonToModel(JSONObject jsonObject) {
        if (jsonObject == null) {
            return new ArrayList<>();
        }

        JSONArray jsonArray = jsonObject.optJSONArray("data");
        ArrayList<BindCarModel> bindCarModels = new ArrayList<>();

        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jb = jsonArray.optJSONObject(i);
                BindCarModel mm = new BindCarModel();
                mm.device_token = jb.optString("device_token");
                mm.hphm = jb.optString("hphm");
                mm.hpzl = jb.optString("hpzl");
                mm.jb = jb.optInt("jb");
                mm.jszh = jb.optString("jszh");
                // The JSON key "jb_time" maps to jbtime; absent keys become empty strings through
                // optString.
                mm.jbtime = jb.optString("jb_time");
                bindCarModels.add(mm);
            }
        }
        return bindCarModels;
    }
}
