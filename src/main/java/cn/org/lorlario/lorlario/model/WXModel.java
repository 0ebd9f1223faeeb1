/*
 * Converts a JSON "data" array into WXModel objects, copying nine string fields one to one, in
 * array order, from keys with the same names.
 */
package cn.org.lorlario.lorlario.model;

import cn.org.lorlario.lorlario.utilsDB.QDWObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WXModel extends QDWObject {
    public String yhbh;
    public String type;
    public String nickname;
    public String openid;
    public String headimgurl;
    public String subscribe_time;
    public String sex;
    public String gxsj;
    public String unionid;

    /**
     * json 解析成对象
     */
    public static List<WXModel> jsonToModel(JSONObject j) {
        // Null input returns null, while a missing or empty "data" array returns an empty list.
        // Because optString is used throughout, missing keys become empty strings.
        if (j == null) {
            return null;
        }
        JSONArray jarr = j.optJSONArray("data");
        List<WXModel> wxs = new ArrayList<>();
        if (jarr != null && jarr.length() > 0) {
            for (int i = 0; i < jarr.length(); i++) {
                JSONObject jobj = jarr.optJSONObject(i);
                WXModel wx = new WXModel();
                wx.yhbh = jobj.optString("yhbh");
                wx.type = jobj.optString("type");
                wx.nickname = jobj.optString("nickname");
                wx.openid = jobj.optString("openid");
                wx.headimgurl = jobj.optString("headimgurl");
                // These values are kept as strings even when the JSON holds numbers, since
                // optString renders them as text.
                wx.subscribe_time = jobj.optString("subscribe_time");
                wx.sex = jobj.optString("sex");
                wx.gxsj = jobj.optString("gxsj");
                wx.unionid = jobj.optString("unionid");
                wxs.add(wx);
            }
        }
        return wxs;
    }
}
