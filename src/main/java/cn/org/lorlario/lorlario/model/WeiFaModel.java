/*
 * Maps a JSON "data" array into WeiFaModel objects whose fields take values from differently named
 * keys, such as weifadidian from "wfdd" and pageTime from "time".
 */
package cn.org.lorlario.lorlario.model;

import cn.org.lorlario.lorlario.utilsDB.QDWObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeiFaModel extends QDWObject {

	public String weifadidian;

	public String weifadiqu;

	public String weifaEvent;

	public String haopaihaoma;
	public String haopaizhonglei;
	public String weifashijian;
	public String chuliyijian;
	public String pageTime;

	public static List<WeiFaModel> jsonToModel(JSONObject jobj) {
		// Null input returns null, but a missing or empty "data" array returns an empty list
		// through the early exit below.
		if (jobj == null) {
			return null;
		}
		JSONArray jArr = jobj.optJSONArray("data");
		List<WeiFaModel> weifaLists = new ArrayList<WeiFaModel>();
		if (jArr == null || jArr.length() <= 0) {
			return weifaLists;
		}
		// Each element becomes one model, in array order, with missing keys read as empty strings.
		for (int i = 0; i < jArr.length(); i++) {
			JSONObject jsObj = jArr.optJSONObject(i);
			WeiFaModel weiFaModel = new WeiFaModel();
			weiFaModel.weifadidian = jsObj.optString("wfdd");
			weiFaModel.weifadiqu = jsObj.optString("wfdq");
			weiFaModel.weifaEvent = jsObj.optString("wfevent");
			weiFaModel.haopaihaoma = jsObj.optString("jbhphm");
			weiFaModel.haopaizhonglei = jsObj.optString("jbhpzl");
			weiFaModel.weifashijian = jsObj.optString("wftime");
			weiFaModel.chuliyijian = jsObj.optString("clyj");
			weiFaModel.pageTime = jsObj.optString("time");
			weifaLists.add(weiFaModel);
		}
		return weifaLists;
	}

}
