/*
 * Converts a JSON response whose "data" array holds course entries into CourseModel objects, one
 * per array element, copying five string fields from their JSON keys in array order.
 */
package cn.org.lorlario.lorlario.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseModel {
    public String courseName;
    public String courseAddress;
    public String courseDate;
    public String examPlan;
    public String remainingQuota;

    /**
     * Json解析
     */
    public static List<CourseModel> jsonToModel(JSONObject j) {
        // A null response gives null, whereas a missing or empty "data" array gives an empty list.
        if (j == null) {
            return null;
        }
        JSONArray arr = j.optJSONArray("data");
        List<CourseModel> models = new ArrayList<CourseModel>();
        if (arr != null && arr.length() > 0) {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.optJSONObject(i);
                CourseModel courseModel = new CourseModel();
                // optString yields an empty string when a key is absent, so a missing key leaves
                // an empty string rather than null.
                courseModel.courseName = o.optString("kcmc");
                courseModel.courseAddress = o.optString("kcdz");
                courseModel.courseDate = o.optString("rq");
                courseModel.examPlan = o.optString("ksjh");
                courseModel.remainingQuota = o.optString("yl");
                models.add(courseModel);
            }
        }
        return models;
    }
}
