package cn.org.lorlario.lorlario.model;

import cn.org.lorlario.lorlario.utilsDB.QDWObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A driving licence bound to a phone number (op type 1104, jblx 0).
 */
public class BindZhengModel extends QDWObject {
    public String name;
    public String zhengjianhao;
    public boolean isChecked = false;

    /**
     * Reads xm and sfzmhm from each "data" row; a missing "data" gives an empty list.
     */
    public static List<BindZhengModel> jsonToModel(JSONObject jsonObject) {
        List<BindZhengModel> models = new ArrayList<>();
        JSONArray jsonArray = jsonObject == null ? null : jsonObject.optJSONArray("data");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.optJSONObject(i);
                if (obj == null) continue;
                BindZhengModel model = new BindZhengModel();
                model.name = obj.optString("xm");
                model.zhengjianhao = obj.optString("sfzmhm");
                models.add(model);
            }
        }
        return models;
    }
}
