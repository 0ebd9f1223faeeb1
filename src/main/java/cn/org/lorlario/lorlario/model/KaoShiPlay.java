/*
 * Holds one entry of a listing as Serializable String fields. jsonToModel converts the "data"
 * array of a response into an ArrayList of these entries, in array order.
 */
package cn.org.lorlario.lorlario.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class KaoShiPlay implements Serializable {
    public String kcmc; //考场名称
    public String kcdz; //考场地址
    public String ksjh; //考试计划
    public String kskm; //考试科目
    public String kyyl; //可用余量
    public String riqi;
    public String ssdq; //所属地区

    //json 转 model
    public static ArrayList<KaoShiPlay> jsonToModel(JSONObject jsonObject) {
        // Unlike the other parsers here, a missing "data" array gives null rather than an empty
        // list; an empty array still gives an empty list.
        if (jsonObject == null || jsonObject.optJSONArray("data") == null) {
            return null;
        }
        JSONArray array = jsonObject.optJSONArray("data");
        ArrayList<KaoShiPlay> list = new ArrayList<KaoShiPlay>();
        if (array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject itemJson = array.optJSONObject(i);
                KaoShiPlay model = new KaoShiPlay();
                model.kcmc = itemJson.optString("kcmc");
                model.kcdz = itemJson.optString("kcdz");
                model.ssdq = itemJson.optString("ssdq");
                // The riqi field is read from the key "rq", not "riqi".
                model.riqi = itemJson.optString("rq");
                model.ksjh = itemJson.optString("ksjh");
                model.kyyl = itemJson.optString("kyyl");
                model.kskm = itemJson.optString("kskm");
                list.add(model);
            }
        }
        return list;
    }


}
