/*
 * Turns each element of a JSON "data" array into a TuiJianModel with a title, image path, insert
 * time and blog link, and derives a file name from the image path.
 */
package cn.org.lorlario.lorlario.model;

import android.text.TextUtils;

import cn.org.lorlario.lorlario.utilsDB.QDWObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TuiJianModel extends QDWObject {

	public String imagePath;
	public String title;
	public String sendTime;
	public String fileName;
	public String blogURL;

	/**
	 * 对Json数据进行解析
	 */
	public static List<TuiJianModel> jsonModel(JSONObject j) {
		// Null input gives null; a missing or empty "data" array gives an empty list.
		if (j == null)
			return null;
		JSONArray jarr = j.optJSONArray("data");
		List<TuiJianModel> tjmList = new ArrayList<TuiJianModel>();
		if (jarr != null && jarr.length() > 0) {
			for (int i = 0; i < jarr.length(); i++) {
				JSONObject jobj = jarr.optJSONObject(i);
				TuiJianModel tjm = new TuiJianModel();
				tjm.title = jobj.optString("title");
				tjm.imagePath = jobj.optString("image_url");
				tjm.sendTime = jobj.optString("insert_time");
				tjm.blogURL = jobj.optString("blog_url");
				// fileName is the last path segment of image_url, so "img/a.png" gives "a.png";
				// with an empty image path it stays null.
				if (!TextUtils.isEmpty(tjm.imagePath)) {
					File fileD = new File(tjm.imagePath);
					tjm.fileName = fileD.getName();
				}
				tjmList.add(tjm);
			}
		}

		return tjmList;
	}

}
