/*
 * Parses records into DiYaModel objects, each with many string fields, two integer fields and a
 * list of FlowItem steps taken from its "flow" array. moreData picks the response shape. When it
 * is true, "data" is read as an array. When it is false, a single "data" object is wrapped in a
 * one-element array so that both shapes go through the same loop. A null input, or finding no
 * record, returns null. Each FlowItem also collects the strings of its own "url" array.
 */
package cn.org.lorlario.lorlario.model;

import cn.org.lorlario.lorlario.utilsDB.QDWObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiYaModel extends QDWObject {
    public String rowno;
    public String id;
    public String hphm;
    public String hpzl;
    public String clsbdh;
    public String djzsbh;
    public String clpp;
    public String clxh;
    public String fdjh;
    public String syr;
    public String sfzmmc;

    public String sfzmhm;
    public String sjhm;
    public String dyqr;
    public String tjr;
    public String tjsj;
    public String zhth;
    public String dyht;
    public String dkht;
    public String sfjl;
    public String bz;
    public String trtc_userid;
    public String trtc_appid;
    public String trtc_sign;
    public String yzbm;
    public String lxdz;
    public String wlfs;
    public String ksrq;
    public String jsrq;
    public String bldw;
    public String dyje;
    /**
     * Read from "checkmethod" with optInt, so it is 0 when absent.
     */
    public int checkmethod;
    /**
     * Integer from "status"; the separate text in "status_str" is kept in status_str.
     */
    public int status;
    public String status_str;

    public String dyqrname;
    public String dyqrsjhm;
    public String dyqrlxdz;
    public String dlr;
    public String dlrsfzmhm;
    public String dlrsjhm;

    /**
     * Appended in the order of the record's "flow" array; it stays empty when the record has no
     * "flow".
     */
    public List<FlowItem> diyaflowModels = new ArrayList<>();


    public static List<DiYaModel> jsonToModel(boolean moreData, JSONObject jsonObject) {
        if (jsonObject == null) return null;

        JSONArray jsonArray = null;
        List<DiYaModel> diYaModels = new ArrayList<>();
        if (moreData) {
            // If "data" is an object here instead of an array, optJSONArray returns null and the
            // method returns null.
            jsonArray = jsonObject.optJSONArray("data");
        } else {
            // For example, {"data":{"id":"7"}} with moreData false gives a list of one model with
            // id "7". If "data" is an array in this case, optJSONObject returns null, nothing is
            // wrapped, and the method returns null.
            jsonArray = new JSONArray();
            JSONObject data = jsonObject.optJSONObject("data");
            if (data != null) jsonArray.put(data);
        }
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.optJSONObject(i);
                DiYaModel model = new DiYaModel();
                model.rowno = object.optString("rowno");
                model.id = object.optString("id");
                model.hpzl = object.optString("hpzl");
                model.hphm = object.optString("hphm");
                model.clsbdh = object.optString("clsbdh");
                model.djzsbh = object.optString("djzsbh");
                model.clpp = object.optString("clpp");
                model.clxh = object.optString("clxh");
                model.fdjh = object.optString("fdjh");
                model.syr = object.optString("syr");
                model.sfzmmc = object.optString("sfzmmc");
                model.sfzmhm = object.optString("sfzmhm");
                model.sjhm = object.optString("sjhm");
                model.dyqr = object.optString("dyqr");
                model.tjr = object.optString("tjr");
                model.tjsj = object.optString("tjsj");
                model.status = object.optInt("status");
                model.status_str = object.optString("status_str");
                model.zhth = object.optString("zhth");
                model.dyht = object.optString("dyht");
                model.dkht = object.optString("dkht");
                model.sfjl = object.optString("sfjl");
                model.bz = object.optString("bz");
                model.checkmethod = object.optInt("checkmethod");
                model.trtc_userid = object.optString("trtc_userid");
                model.trtc_appid = object.optString("trtc_appid");
                model.trtc_sign = object.optString("trtc_sign");
                model.yzbm = object.optString("yzbm");
                model.lxdz = object.optString("lxdz");
                model.wlfs = object.optString("wlfs");
                model.bldw = object.optString("bldw");
                model.dyje = object.optString("dyje");
                model.ksrq = object.optString("ksrq");
                model.jsrq = object.optString("jsrq");
                model.dyqrname = object.optString("dyqrname");
                model.dyqrsjhm = object.optString("dyqrsjhm");
                model.dyqrlxdz = object.optString("dyqrlxdz");
                model.dlr = object.optString("dlr");
                model.dlrsfzmhm = object.optString("dlrsfzmhm");
                model.dlrsjhm = object.optString("dlrsjhm");

                // A missing "flow" key and an empty "flow" array both leave diyaflowModels empty.
                if (object.optJSONArray("flow") != null) {
                    for (int m = 0; m < object.optJSONArray("flow").length(); m++) {
                        JSONObject gz = object.optJSONArray("flow").optJSONObject(m);
                        FlowItem flowItem = new FlowItem();
                        flowItem.id = gz.optString("id");
                        // The key "gxsj" is stored as time, and "op_type" and "op_user" are stored
                        // as opType and opUser.
                        flowItem.time = gz.optString("gxsj");
                        flowItem.opType = gz.optString("op_type");
                        flowItem.opUser = gz.optString("op_user");
                        // 0 when "have_ems" is missing or not numeric.
                        flowItem.haveEms = gz.optInt("have_ems");
                        if (gz.optJSONArray("url") != null && gz.optJSONArray("url").length() > 0) {
                            for (int j = 0; j < gz.optJSONArray("url").length(); j++) {
                                // JSONArray.optString turns each element into text, so non-string
                                // entries are stored in their string form.
                                flowItem.urls.add(gz.optJSONArray("url").optString(j));
                            }
                        }

                        model.diyaflowModels.add(flowItem);
                    }
                }
                diYaModels.add(model);
            }
            return diYaModels;
        }
        return null;
    }

    /**
     * One step of a record's "flow", filled only by jsonToModel; urls holds that step's "url"
     * entries in order.
     */
    public static class FlowItem {
        public String id;
        public String time;
        public String opType;
        public String opUser;
        public int haveEms;
        public List<String> urls = new ArrayList<>();
    }
}
