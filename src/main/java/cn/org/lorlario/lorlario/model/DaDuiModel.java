/*
 * Turns each element of a response's "data" array into a DaDuiModel with four string fields read
 * from the keys "glbm", "bmmc", "xxdz" and "lxdh". A null input and a missing or empty array
 * return null.
 */
package cn.org.lorlario.lorlario.model;

import cn.org.lorlario.lorlario.utilsDB.QDWObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DaDuiModel extends QDWObject {
    public String guanliBUMNE;
    public String bumenMINGCHENG;
    public String guanliBUMNEADDRESS;
    public String lianxidianhua;

    public static ArrayList<DaDuiModel> jsonToModel(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        ArrayList<DaDuiModel> daDuiModels = new ArrayList<>();

        JSONArray ja = jsonObject.optJSONArray("data");
        if (ja != null && ja.length() > 0) {
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jsonObject1 = ja.optJSONObject(i);
                DaDuiModel daDuiModel = new DaDuiModel();
                // Every value goes through optString, so absent keys become empty strings rather
                // than null.
                daDuiModel.guanliBUMNE = jsonObject1.optString("glbm");
                daDuiModel.bumenMINGCHENG = jsonObject1.optString("bmmc");
                daDuiModel.guanliBUMNEADDRESS = jsonObject1.optString("xxdz");
                daDuiModel.lianxidianhua = jsonObject1.optString("lxdh");
                daDuiModels.add(daDuiModel);
            }

            return daDuiModels;
        }
        return null;
    }
}
