/*
 * Parses each element of a response's "data" array into a BaoXianGongSiModel with text fields and
 * an integer sort key, then orders the list by that key, ascending. A null input, a missing array
 * or an empty array returns null.
 */
package cn.org.lorlario.lorlario.model;

import cn.org.lorlario.lorlario.utilsDB.QDWObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaoXianGongSiModel extends QDWObject {
    public String title;
    public String id;
    public String turnurl;
    public String image;
    public int sort;
    public String appID;

    public static ArrayList<BaoXianGongSiModel> jsonToModel(JSONObject jsonObject) {
        if (jsonObject == null)
            return null;

        ArrayList<BaoXianGongSiModel> baoXianGongSiModels = new ArrayList<>();

        JSONArray jsonArray = jsonObject.optJSONArray("data");
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                BaoXianGongSiModel model = new BaoXianGongSiModel();
                model.title = jsonObject1.optString("title");
                model.id = jsonObject1.optString("id");
                model.image = jsonObject1.optString("image");
                // The JSON key "url" is stored in turnurl.
                model.turnurl = jsonObject1.optString("url");
                // optInt returns 0 when "sort" is missing, so such entries come before any
                // positive key; for example, sorts 2, missing, 1 end up in the order missing (0),
                // 1, 2.
                model.sort = jsonObject1.optInt("sort");
                model.appID = jsonObject1.optString("appid");
                baoXianGongSiModels.add(model);
            }

            // The stable sort keeps equal keys in response order, and comparing with < and >
            // avoids the overflow that subtraction could cause.
            Collections.sort(baoXianGongSiModels, new Comparator<BaoXianGongSiModel>() {
                @Override
                public int compare(BaoXianGongSiModel lhs, BaoXianGongSiModel rhs) {
                    return compareBySort(lhs, rhs);
                }

                public int compareBySort(BaoXianGongSiModel lhs, BaoXianGongSiModel rhs) {
                    if (lhs.sort < rhs.sort) {
                        return -1;
                    } else if (lhs.sort > rhs.sort) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });

            return baoXianGongSiModels;
        }
        return null;
    }
}
