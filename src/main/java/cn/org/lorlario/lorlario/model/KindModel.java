package cn.org.lorlario.lorlario.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A feedback category (op type 1048); feedback posts it as categoryCode + "x" + kindCode.
 */
public class KindModel {
    public String name;
    public String categoryCode;
    public String kindCode;

    /**
     * Returns null when the reply has no "data" array.
     */
    public static KindModel[] parseList(JSONObject json) {
        JSONArray array = json == null ? null : json.optJSONArray("data");
        if (array == null) {
            return null;
        }
        KindModel[] kinds = new KindModel[array.length()];
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            KindModel kind = new KindModel();
            if (obj != null) {
                kind.name = obj.optString("name");
                kind.categoryCode = obj.optString("categoryCode");
                kind.kindCode = obj.optString("kindCode");
            }
            kinds[i] = kind;
        }
        return kinds;
    }
}
