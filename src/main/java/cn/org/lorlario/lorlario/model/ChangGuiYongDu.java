/*
 * Turns a JSON response into a list of congestion records: jsonToModel checks the status code,
 * walks data.rows, copies each row's strings into a new instance, rewrites the trend code into
 * text and splits the coordinate pair. Any failed check yields null rather than an empty list.
 */
package cn.org.lorlario.lorlario.model;

import cn.org.lorlario.lorlario.utilsDB.QDWObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 常规用堵实体类
 */
public class ChangGuiYongDu extends QDWObject {
    public String pubTime;                  //服务器入库时间
    public String jamSpeed;                 //拥堵平均车速
    public String createTime;               //事故发生时间
    public String eventId;                  //消息ID
    public String insertTime;               //事件发布时间
    public String jamDist;                  //拥堵距离
    public String handleState;              //处理情况
    public String pubRunStatus;             //拥堵趋势
    public String roadName;                 //详细地点
    public String longTime;                 //持续时间
    public String jingdu;                   //经度
    public String weidu;                    //纬度

    /**
     * Returns null when the input, status or data object is missing, when status.code is not 0 (a
     * missing code reads as 0 through optInt), or when rows is absent or empty.
     */
    public static List<ChangGuiYongDu> jsonToModel(JSONObject dataJson) {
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

        JSONArray array = dataObj.optJSONArray("rows");
        ChangGuiYongDu tempModel;
        List<ChangGuiYongDu> resultModel = new ArrayList<ChangGuiYongDu>();
        if (array == null || array.length() <= 0)
            return null;

        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            tempModel = new ChangGuiYongDu();

            tempModel.pubTime = obj.optString("pubTime");
            tempModel.jamSpeed = obj.optString("jamSpeed");
            tempModel.createTime = obj.optString("createTime");
            tempModel.eventId = obj.optString("eventId");
            tempModel.insertTime = obj.optString("insertTime");
            tempModel.jamDist = obj.optString("jamDist");
            tempModel.handleState = obj.optString("handleState");
            tempModel.pubRunStatus = obj.optString("pubRunStatus");
            // Only the codes 1, 2 and 3 are replaced by text; any other value, including the empty
            // string of a missing key, is kept as received.
            if (tempModel.pubRunStatus.equalsIgnoreCase("1"))
                tempModel.pubRunStatus = "拥堵";
            else if (tempModel.pubRunStatus.equalsIgnoreCase("2"))
                tempModel.pubRunStatus = "趋向严重";
            else if (tempModel.pubRunStatus.equalsIgnoreCase("3"))
                tempModel.pubRunStatus = "趋向疏通";


            tempModel.roadName = obj.optString("roadName");
            tempModel.longTime = obj.optString("longTime");
            // xy holds longitude and latitude joined by a comma: "116.3,39.9" gives jingdu "116.3"
            // and weidu "39.9". A missing xy reads as "", which splits to one empty part, so both
            // fields end up empty.
            String xy = obj.optString("xy");
            String[] xyParts = xy.split(",");
            tempModel.jingdu = xyParts[0];
            tempModel. weidu = xyParts.length > 1 ? xyParts[1] : "";
            resultModel.add(tempModel);
        }

        return resultModel.size() <= 0 ? null : resultModel;
    }
}
