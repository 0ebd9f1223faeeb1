/*
 * Maps banner entries onto table tb_banner through DB annotations and parses them from a response
 * whose "data" array holds, in its first element, a "bannerlist" array. Each entry's "param"
 * string is itself parsed as JSON and replaced by its "url" value. The resulting list is sorted by
 * imageSort, ascending.
 */
package cn.org.lorlario.lorlario.model;

import android.text.TextUtils;

import cn.org.lorlario.lorlario.utilsDB.DBColumn;
import cn.org.lorlario.lorlario.utilsDB.DBEnum;
import cn.org.lorlario.lorlario.utilsDB.DBTable;
import cn.org.lorlario.lorlario.utilsDB.DBTableName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@DBTableName(tableName = "tb_banner")
public class BannerMM extends DBTable {

    /**
     * Used by jsonToModel for each parsed banner.
     */
    public BannerMM(){}

    public BannerMM(String dbKey){
        super(dbKey);

    }

    /**
     * Primary key of tb_banner, filled from the entry's "pic" value.
     */
    @DBColumn(name = "img_name", type = DBEnum.DBColumnType.TEXT, primaryKey = true)
    public String imageName;

    /**
     * 图片类型
     */
    @DBColumn(name = "img_type", type = DBEnum.DBColumnType.INTTEGER, primaryKey = false)
    public int imagetype;

    /**
     * 图片排序
     */
    @DBColumn(name = "img_sort", type = DBEnum.DBColumnType.INTTEGER, primaryKey = false)
    public int imageSort;

    /**
     * banner的点击事件 URL
     */
    @DBColumn(name = "img_url", type = DBEnum.DBColumnType.TEXT, primaryKey = false)
    public String imageUrl;


    public static List<BannerMM> jsonToModel(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        if (TextUtils.isEmpty(jsonObject.toString())) {
            return null;
        }


        List<BannerMM> bannerMMS = new ArrayList<>();


        try {
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            // A missing or empty "data" returns null, whereas a present but empty "bannerlist"
            // yields an empty list.
            if(jsonArray==null || jsonArray.length()<=0){
                return null;
            }
            // Only the first element of "data" is read; any further elements are ignored.
            JSONArray jsonArray1 = jsonArray.optJSONObject(0).optJSONArray("bannerlist");
            if (jsonArray1 != null && jsonArray1.length() > 0) {
                for (int i = 0; i < jsonArray1.length(); i++) {
                    JSONObject object = jsonArray1.optJSONObject(i);
                    BannerMM bannerMM = new BannerMM();
                    bannerMM.imageName = object.optString("pic");
                    bannerMM.imagetype = object.optInt("type");
                    bannerMM.imageSort = object.optInt("sort");
                    bannerMM.imageUrl = object.optString("param");
                    // For example, param {"url":"u"} gives imageUrl "u", and a param object
                    // without "url" gives "". If param is not valid JSON, the constructor throws
                    // and the catch ends parsing, so later entries are never read and the sort is
                    // skipped.
                    if(!TextUtils.isEmpty(bannerMM.imageUrl)){
                       JSONObject jsonObject1 = new JSONObject(bannerMM.imageUrl);
                        bannerMM.imageUrl = jsonObject1.optString("url");
                    }
                    bannerMMS.add(bannerMM);
                }
                // Collections.sort is stable, so banners with equal imageSort keep their response
                // order; comparing with < and > instead of subtraction avoids int overflow.
                Collections.sort(bannerMMS, new Comparator<BannerMM>() {
                    @Override
                    public int compare(BannerMM lhs, BannerMM rhs) {
                        return compareBySort(lhs, rhs);
                    }

                    public int compareBySort(BannerMM lhs, BannerMM rhs) {
                        if (lhs.imageSort < rhs.imageSort) {
                            return -1;
                        } else if (lhs.imageSort > rhs.imageSort) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });
            }
        }catch (Exception e){
            // malformed data: return what was parsed so far
        }
        return bannerMMS;
    }
}
