/*
 * Holds one record of a server response as plain public String fields, and jsonToModel turns the
 * "data" array of such a response into a list of them. Every field is read with optString under a
 * key equal to its own name, so an absent key gives an empty string, never null.
 */
package cn.org.lorlario.lorlario.model;

import cn.org.lorlario.lorlario.utilsDB.QDWObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HeGeModel extends QDWObject {

    public String hphm;
    public String hpzl;

    public String id;
    public String yhbh; //银行编号
    public String syxz;   //使用性质
    public String yxqz;   //业务有效期止
    public String zt;   //车辆状态
    public String sfzmhm;
    public String bz;
    public String bxgs; //保险公司名称
    public String bxyxqz; //保险有效期止
    public String ccdjrq; //车辆登记日期
    public String handler; //处理人
    public String status; //状态
    public String insert_time; //插入时间
    public String zp1;
    public String zp2;
    public String zp3;
    public String gxsj; //最后更新时间
    public String lxr; //联系人
    public String lxdh; //联系电话
    public String address; //地址
    public String yzbm; //邮政编码
    public String zone; //地区
    public String rowno; //编号
    public String blfs; //办理方式

    /**
     * Returns null only for a null argument. A missing or empty "data" array gives an empty list,
     * and items keep their order from the array.
     */
    public static List<HeGeModel> jsonToModel(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        JSONArray array = jsonObject.optJSONArray("data");
        List<HeGeModel> list = new ArrayList<HeGeModel>();
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                // optJSONObject returns null for an element that is not an object, and the next
                // assignment then throws NullPointerException. Unlike in GuangGaoMM, nothing here
                // catches it, so the caller gets the exception and no list.
                JSONObject itemJson = array.optJSONObject(i);
                HeGeModel model = new HeGeModel();
                model.id = itemJson.optString("id");
                model.hphm = itemJson.optString("hphm");
                model.hpzl = itemJson.optString("hpzl");
                model.syxz = itemJson.optString("syxz");
                model.zt = itemJson.optString("zt");
                model.yxqz = itemJson.optString("yxqz");
                model.ccdjrq = itemJson.optString("ccdjrq");
                model.sfzmhm = itemJson.optString("sfzmhm");
                model.yhbh = itemJson.optString("yhbh");
                model.bxgs = itemJson.optString("bxgs");
                model.bxyxqz = itemJson.optString("bxyxqz");
                // insert_time and gxsj stay as the raw strings from the server, with no date
                // parsing, unlike the timestamps in GuangGaoMM.
                model.insert_time = itemJson.optString("insert_time");
                model.zp1 = itemJson.optString("zp1");
                model.zp2 = itemJson.optString("zp2");
                model.zp3 = itemJson.optString("zp3");
                model.gxsj = itemJson.optString("gxsj");
                model.status = itemJson.optString("status");
                model.handler = itemJson.optString("handler");
                model.bz = itemJson.optString("bz");
                model.rowno = itemJson.optString("rowno");
                model.blfs = itemJson.optString("blfs");
                model.lxr = itemJson.optString("lxr");
                model.lxdh = itemJson.optString("lxdh");
                model.address = itemJson.optString("address");
                model.yzbm = itemJson.optString("yzbm");
                model.zone = itemJson.optString("zone");
                list.add(model);
            }
        }
        return list;
    }
}
