/*
 * Serializable vehicle record with four string fields, built from each element of a response's
 * "data" array. A null input and a missing or empty array all return null, so callers must handle
 * null rather than an empty list.
 */
package cn.org.lorlario.lorlario.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarInfo implements Serializable {
    public String hphm;
    public String hpzl;
    public String hpdd;
    public String fdjh;

    public static ArrayList<CarInfo> jsonToModel(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        ArrayList<CarInfo> veModels = new ArrayList<>();

        JSONArray jsonArray = jsonObject.optJSONArray("data");
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.optJSONObject(i);
                CarInfo model = new CarInfo();
                // Every field is read with optString, so an absent key gives "" rather than null.
                model.hpdd = jsonObj.optString("hpdd");
                model.hpzl  = jsonObj.optString("hpzl");
                model.hphm=jsonObj.optString("hphm");
                model.fdjh=jsonObj.optString("fdjh");
                veModels.add(model);
            }
            return veModels;
        }
        return null;
    }
}
