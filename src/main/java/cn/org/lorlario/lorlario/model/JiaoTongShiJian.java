/*
 * Parses a traffic event response into a flat list: jsonToModel checks the status code, takes the
 * first element of data.rows, and reads four arrays keyed "100", "200", "300" and "900" from it.
 * Every entry of every array becomes one instance, with its coordinate string split into longitude
 * and latitude.
 */
package cn.org.lorlario.lorlario.model;

import cn.org.lorlario.lorlario.utilsDB.QDWObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 交通事件实体类
 */
public class JiaoTongShiJian extends QDWObject {
    public String brief;    //正常(100),迟缓(200),拥堵(300)，管制(900)
    public String eventOverview;    //事件概括
    public String nickName; //拥堵道路
    public String updateTime;
    public String startTime;    //管制开始时间
    public String eventType;    //点类型
    public String endTime;      //管制结束数据
    public String picture;      //事件图标
    public String jingdu;       //经度
    public String weidu;        //纬度
    public String shape;        //坐标集合

    /**
     * A missing input, status or data object, or a non-zero status.code, gives null; a missing
     * rows array or a missing first row gives an empty list instead, so callers must handle both.
     */
    public static List<JiaoTongShiJian> jsonToModel(JSONObject dataJson) {
        if (dataJson == null)
            return null;

        JSONObject statusObj = dataJson.optJSONObject("status");
        if (statusObj == null)
            return null;
        else {
            int code = statusObj.optInt("code");
            if (code != 0)
                return null;
        }

        JSONObject dataObj = dataJson.optJSONObject("data");
        if (dataObj == null)
            return null;

        JSONArray rows = dataObj.optJSONArray("rows");
        // Only the first element of rows is read; any further rows are ignored.
        JSONObject rowObj = rows == null ? null : rows.optJSONObject(0);
        if (rowObj == null)
            return new ArrayList<JiaoTongShiJian>();
        JSONArray array100 = rowObj.optJSONArray("100");
        JSONArray array200 = rowObj.optJSONArray("200");
        JSONArray array300 = rowObj.optJSONArray("300");
        JSONArray array900 = rowObj.optJSONArray("900");
        JiaoTongShiJian tempModel;
        List<JiaoTongShiJian> resultModel = new ArrayList<JiaoTongShiJian>();
        // The fixed order of this array sets the output order: all "100" entries come first, then
        // "200", "300" and "900", each in its source order. A missing or empty group is skipped.
        JSONArray[] modelArray = new JSONArray[4];
        modelArray[0] = array100;
        modelArray[1] = array200;
        modelArray[2] = array300;
        modelArray[3] = array900;

        for (int k = 0; k < modelArray.length; k++) {
            JSONArray array = modelArray[k];
            if (array == null || array.length() <= 0)
                continue;

            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                tempModel = new JiaoTongShiJian();

                tempModel.brief = obj.optString("brief");
                tempModel.eventOverview = obj.optString("eventOverview");
                tempModel.nickName = obj.optString("nickName");
                tempModel.updateTime = obj.optString("updateTime");
                tempModel.startTime = obj.optString("startTime");
                tempModel.eventType = obj.optString("eventType");
                tempModel.endTime = obj.optString("endTime");
                tempModel.picture = obj.optString("picture");
                // The coordinate key here is lnglat; "120.1,30.2" gives jingdu "120.1" and weidu
                // "30.2", and a value without a comma leaves weidu empty.
                String xy = obj.optString("lnglat");
                String[] parts = xy.split(",");
                tempModel.jingdu = parts[0];
                tempModel.weidu = parts.length > 1 ? parts[1] : "";
                resultModel.add(tempModel);
            }
        }

        return resultModel;
    }
}
