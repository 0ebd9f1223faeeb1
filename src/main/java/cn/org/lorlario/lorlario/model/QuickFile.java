/*
 * Flattens a JSON response into QuickFile entries. Each object in "data" may hold a "media_info"
 * array, and each media element becomes one QuickFile tagged with the parent's id. The combined
 * list is then sorted by the numeric file type.
 */
package cn.org.lorlario.lorlario.model;

import cn.org.lorlario.lorlario.utilsDB.QDWObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuickFile extends QDWObject {

	public String ID;
	public String fileName;
	public int fileStatus;
	public String fileURL;
	public int fileStype;

	/**
	 * 将JSON数据，转为列表数据
	 */
	public static List<QuickFile> jsonToModel(JSONObject jobj) {
		// Null input or a missing "data" array returns null; items without media contribute
		// nothing, so the result can be an empty list.
		if (jobj == null || jobj.optJSONArray("data") == null) {
			return null;
		}
		List<QuickFile> qfList = new ArrayList<QuickFile>();

		JSONArray jarr = jobj.optJSONArray("data");
		if (jarr != null) {
			for (int i = 0; i < jarr.length(); i++) {
				JSONArray mediaArr = jarr.optJSONObject(i).optJSONArray(
						"media_info");
				// The parent id is read once and shared by every media entry of that item, so
				// several QuickFile objects can carry the same ID.
				String id = jarr.optJSONObject(i).optString("id");
				if (mediaArr != null && mediaArr.length() > 0) {
					for (int j = 0; j < mediaArr.length(); j++) {
						JSONObject mediaObj = mediaArr.optJSONObject(j);
						QuickFile qf = new QuickFile();
						qf.fileName = mediaObj.optString("fileName");
						qf.fileStatus = mediaObj.optInt("fileStatus");
						// fileStype is taken from the "fileType" key.
						qf.fileStype = mediaObj.optInt("fileType");
						qf.fileURL = mediaObj.optString("fileUrl");
						qf.ID = id;
						qfList.add(qf);
					}
				}
			}

			// Orders ascending by fileStype across all parents; the sort is stable, so entries of
			// equal type stay in JSON order.
			Collections.sort(qfList, new Comparator() {

				@Override
				public int compare(Object lhs, Object rhs) {
					QuickFile l = (QuickFile) lhs;
					QuickFile r = (QuickFile) rhs;
					return compareFiles(l, r);
				}

				public int compareFiles(QuickFile lhs, QuickFile rhs) {
					if (lhs.fileStype < rhs.fileStype) {
						return -1;
					}

					if (lhs.fileStype > rhs.fileStype) {
						return 1;
					}
					return 0;
				}
			});

		}

		return qfList;
	}

}
