/*
 * Converts each element of a response's "data" array into an AlreadyBindCarModel holding a row
 * number and two string fields. A null input, a missing array or an empty array all return null
 * rather than an empty list.
 */
package cn.org.lorlario.lorlario.model;

import cn.org.lorlario.lorlario.utilsDB.QDWObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlreadyBindCarModel extends QDWObject {
    public String rowNumber;
    public String hphm;
    public String hpzl;
    /**
     * jsonToModel never sets this, so every parsed model starts unchecked.
     */
    public boolean isChecked = false;

    public static ArrayList<AlreadyBindCarModel> jsonToModel(JSONObject jsonObject) {
        if (jsonObject == null) return null;

        ArrayList<AlreadyBindCarModel> models = new ArrayList<>();
        JSONArray jsonArray = jsonObject.optJSONArray("data");
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.optJSONObject(i);
                AlreadyBindCarModel model = new AlreadyBindCarModel();
                model.rowNumber = obj.optString("rowno");
                model.hphm = obj.optString("hphm");
                model.hpzl = obj.optString("hpzl");
                models.add(model);
            }
            return models;
        }
        return null;
    }

}
