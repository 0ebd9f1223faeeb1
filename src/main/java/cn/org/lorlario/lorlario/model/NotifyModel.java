/*
 * Turns the "data" array of a response into a list of message entries, copying each value with
 * optString so absent keys become empty strings.
 */
package cn.org.lorlario.lorlario.model;

import cn.org.lorlario.lorlario.utilsDB.QDWObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotifyModel extends QDWObject {

    public String fssj;//发送日期
    public String title;//标题
    public String msg;//消息
    public String sender;//发送者
    public String state;//阅读状态
    public String fyid;//消息id

    /**
     * Returns a list only when "data" holds at least one element. A null argument, a missing array
     * and an empty array all give null, so callers must check for null rather than for an empty
     * list.
     */
    public static List<NotifyModel> jsonToModel(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        List<NotifyModel> list = new ArrayList<NotifyModel>();
        JSONArray array = jsonObject.optJSONArray("data");
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject itemJson = array.optJSONObject(i);
                NotifyModel model = new NotifyModel();
                model.fssj = itemJson.optString("fssj");
                model.title = itemJson.optString("title");
                model.msg = itemJson.optString("msg");
                model.sender = itemJson.optString("sender");
                model.state = itemJson.optString("state");
                // The fyid field is read from the key "id".
                model.fyid = itemJson.optString("id");
                list.add(model);
            }
            return list;
        }
        return null;
    }
}
