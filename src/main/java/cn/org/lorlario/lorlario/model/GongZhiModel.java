/*
 * Parses each element of a response's "data" array into a GongZhiModel. Two values arrive as JSON
 * text inside strings: "media_info" is decoded into the media_info list, and "flow_json" is
 * decoded into XinFangFlowModel steps in res_info, each step with its own "media" thumbnails.
 * httpsImg decides which form media_info takes. A null input returns null, while a missing or
 * empty array gives an empty list. The raw element text is kept in allJson.
 */
package cn.org.lorlario.lorlario.model;

import android.text.TextUtils;

import cn.org.lorlario.lorlario.utilsDB.QDWObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GongZhiModel extends QDWObject {
    public String id;
    public String type;
    public String type_ms;
    public String yhbh;

    public String handler;
    public List<XinFangFlowModel> res_info = new ArrayList<>();

    public String insert_time;
    public String glbm;
    public String detail;
    public String sfzmhm;
    public String media_path;
    /**
     * When httpsImg is true, each entry is the string form of an array element; when false, it is
     * that element's "thumbnail" value.
     */
    public List<String> media_info = new ArrayList<>();

    /**
     * Full text of the source element, so fields that are not mapped can still be read later.
     */
    public String allJson;

    public String clsj;
    public String clyj;
    public String xm;
    public String sjhm;
    public String status;
    public String rowno;
    public String pf;
    public String pf1;
    public String pl;

    public static List<GongZhiModel> jsonToModel(JSONObject jsonObject,boolean httpsImg) {
        if (jsonObject == null) return null;
        JSONArray jsonArray = jsonObject.optJSONArray("data");
        List<GongZhiModel> models = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.optJSONObject(i);
                GongZhiModel model = new GongZhiModel();
                model.id = object.optString("id");
                model.type = object.optString("type");
                model.yhbh = object.optString("yhbh");
                model.insert_time = object.optString("insert_time");
                model.glbm = object.optString("glbm");
                model.detail = object.optString("detail");
                model.sfzmhm = object.optString("sfzmhm");
                model.media_path = object.optString("media_path");

                // "media_info" holds JSON array text, not a nested array, so it is parsed with new
                // JSONArray. For example, text [{"thumbnail":"t1"}] gives ["t1"] when httpsImg is
                // false, and the whole object's text when true. A parse failure is printed and
                // keeps any entries added before it.
                if(!TextUtils.isEmpty(object.optString("media_info"))){
                    try{
                        JSONArray array = new JSONArray(object.optString("media_info"));
                        for(int m=0;m<array.length();m++){
                            if(httpsImg){
                                model.media_info.add(array.optString(m));
                            }else {
                                model.media_info.add(array.optJSONObject(m).optString("thumbnail"));
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                // "flow_json" is also JSON text. A failure stops reading further steps but keeps
                // the model and the steps already added.
                if(!TextUtils.isEmpty(object.optString("flow_json"))){
                    try {
                        JSONArray array = new JSONArray(object.optString("flow_json"));
                        if(array.length()>0){
                            for(int b=0;b<array.length();b++){
                                XinFangFlowModel xinFangFlowModel = new XinFangFlowModel();
                                xinFangFlowModel.time = array.optJSONObject(b).optString("time");
                                xinFangFlowModel.bmmc = array.optJSONObject(b).optString("bmmc");
                                xinFangFlowModel.handler = array.optJSONObject(b).optString("handler");
                                xinFangFlowModel.remark = array.optJSONObject(b).optString("remark");
                                xinFangFlowModel.clyj = array.optJSONObject(b).optString("clyj");

                                // Each step's "media" is nested JSON text with its own try, so a
                                // failure there affects only that step's res_info.
                                if(!TextUtils.isEmpty(array.optJSONObject(b).optString("media"))){
                                    try{
                                        JSONArray array1 = new JSONArray(array.optJSONObject(b).optString("media"));
                                        for(int a=0;a<array1.length();a++){
                                            xinFangFlowModel.res_info.add(array1.optJSONObject(a).optString("thumbnail"));
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                                // Added after its media parse, so a step with bad media is still
                                // kept.
                                model.res_info.add(xinFangFlowModel);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                model.clsj = object.optString("clsj");
                model.handler = object.optString("handler");
                model.clyj = object.optString("clyj");
                model.rowno = object.optString("rowno");
                model.type_ms = object.optString("type_ms");
                model.xm = object.optString("xm");
                model.sjhm = object.optString("sjhm");
                model.status = object.optString("status");
                model.pf = object.optString("pf");
                model.pf1 = object.optString("pf1");
                model.pl = object.optString("pl");
                // Captured after all parsing, using the element's toString output.
                model.allJson = object.toString();
                models.add(model);
            }
        }
        return models;
    }

    /**
     * One handling step decoded from "flow_json"; it is Serializable, and res_info holds thumbnail
     * strings taken from the step's "media".
     */
    public static class XinFangFlowModel implements Serializable{
        public String time;
        public String bmmc;
        public String handler;
        public String remark;
        public String clyj;
        public List<String> res_info = new ArrayList<>();
    }
}
