/*
 * Builds a list of OrgModel entries, each holding a name, address and region string, from the
 * "data" array of a JSON response.
 */
package cn.org.lorlario.lorlario.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrgModel {
    public String orgName;// 机构名称
    public String orgAddress;// 机构地址
    public String region;// 所属地区

    /**
     * 解析得到机构列表
     */
    public static List<OrgModel> jsonToModel(JSONObject j) {
        // Null input yields null; an absent or empty "data" array yields an empty list, and
        // missing keys are read as empty strings.
        if (j == null) {
            return null;
        }
        JSONArray arr = j.optJSONArray("data");
        List<OrgModel> models = new ArrayList<OrgModel>();
        if (arr != null && arr.length() > 0) {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.optJSONObject(i);
                OrgModel m = new OrgModel();
                m.orgName = o.optString("jgmc");
                m.orgAddress = o.optString("jgdz");
                m.region = o.optString("ssdq");
                models.add(m);
            }
        }
        return models;
    }
}
