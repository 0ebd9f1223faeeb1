/*
 * Holds one row of a server list, built by jsonModel from each object of the "data" array in
 * order. All fields except mqshzt are strings copied with optString, which yields an empty string
 * for an absent key.
 */
package cn.org.lorlario.lorlario.model;

import cn.org.lorlario.lorlario.utilsDB.QDWObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MianQianModel extends QDWObject {

    public String id;
    public String hphm;
    public String hpzl;
    public String xglx;
    public String sjhm;
    public String jszh; //驾驶证号
    public String bz;
    public String shsj;
    public int mqshzt; //免签审核状态0待审核1审核通过2审核拒绝3已解绑
    public String insert_time;

    /**
     * Returns null only for a null argument, and an empty list when "data" is missing or empty.
     */
    public static List<MianQianModel> jsonModel(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        JSONArray array = jsonObject.optJSONArray("data");
        List<MianQianModel> list = new ArrayList<MianQianModel>();
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject itemJson = array.optJSONObject(i);
                MianQianModel model = new MianQianModel();
                model.id = itemJson.optString("id");
                model.xglx = itemJson.optString("xglx");
                model.hphm = itemJson.optString("hphm");
                model.hpzl = itemJson.optString("hpzl");
                model.jszh = itemJson.optString("jszh");
                model.sjhm = itemJson.optString("sjhm");
                // An absent or non-numeric mqshzt becomes 0, which the field comment lists as
                // waiting for review. A malformed record therefore shows as pending rather than
                // failing.
                model.mqshzt = itemJson.optInt("mqshzt", 0);
                model.insert_time = itemJson.optString("insert_time");
                model.shsj = itemJson.optString("shsj");
                model.bz = itemJson.optString("bz");
                list.add(model);
            }
        }
        return list;
    }
}
