/*
 * Holds one row of tb_qidong_guanggao, with each annotated public field bound to the column named
 * in its DBColumn and guanggao_id as the primary key. jsonToModel builds these rows from a server
 * response. It reads every object in the "data" array, turns the kssj and jssj strings into long
 * values through CommonUtils.parseDate, and returns the list ordered by ascending sort.
 */
package cn.org.lorlario.lorlario.model;

import android.text.TextUtils;

import cn.org.lorlario.lorlario.utils.CommonUtils;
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

@DBTableName(tableName = "tb_qidong_guanggao")
public class GuangGaoMM extends DBTable {

    public GuangGaoMM(String tableName) {
        super(tableName);
    }

    public GuangGaoMM() {
        super();
    }

    @DBColumn(name = "guanggao_id", type = DBEnum.DBColumnType.INTTEGER, primaryKey = true)
    public int id; //广告id
    @DBColumn(name = "guanggao_sort", type = DBEnum.DBColumnType.INTTEGER, primaryKey = false)
    public int sort; //广告展示顺序, 越小展示越靠前
    @DBColumn(name = "guanggao_kssj", type = DBEnum.DBColumnType.LONG, primaryKey = false)
    public long kssj; //广告开始时间戳
    @DBColumn(name = "guanggao_jssj", type = DBEnum.DBColumnType.LONG, primaryKey = false)
    public long jssj;//广告结束时间戳
    @DBColumn(name = "guanggao_zydz", type = DBEnum.DBColumnType.TEXT, primaryKey = false)
    public String zydz;//资源地址
    @DBColumn(name = "guanggao_zylx", type = DBEnum.DBColumnType.TEXT, primaryKey = false)
    public String zylx;//资源类型
    @DBColumn(name = "guanggao_zssc", type = DBEnum.DBColumnType.INTTEGER, primaryKey = false)
    public int zssc; //资源播放时长
    @DBColumn(name = "guanggao_param", type = DBEnum.DBColumnType.TEXT, primaryKey = false)
    public String param; //参数
    @DBColumn(name = "guanggao_status", type = DBEnum.DBColumnType.INTTEGER, primaryKey = false)
    public int status; //状态
    /**
     * The action field is stored in the img_name column, so any query on this table must use that
     * name rather than one built from the field name.
     */
    @DBColumn(name = "img_name", type = DBEnum.DBColumnType.TEXT, primaryKey = false)
    public String action; //页面跳转


    /**
     * Returns null for a null argument. Otherwise it returns a list, which is empty when "data" is
     * missing or holds no elements.
     */
    public static List<GuangGaoMM> jsonToModel(JSONObject json) {
        if (json == null) {
            return null;
        }
        if (TextUtils.isEmpty(json.toString())) {
            return null;
        }
        List<GuangGaoMM> list = new ArrayList<GuangGaoMM>();
        // Any exception in this block is swallowed, and the list built so far is returned. For
        // example, a non-object element at index 2 makes jsonObject null and throws, which leaves
        // items 0 and 1 in JSON order because the sort below is skipped.
        try {
            JSONArray array = json.optJSONArray("data");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.optJSONObject(i);
                    GuangGaoMM model = new GuangGaoMM();
                    model.id = jsonObject.optInt("id");
                    // An absent or empty kssj gives 0 without calling parseDate; jssj follows the
                    // same rule.
                    model.kssj = TextUtils.isEmpty(jsonObject.optString("kssj")) ? 0 : CommonUtils.parseDate(jsonObject.optString("kssj"));
                    model.jssj = TextUtils.isEmpty(jsonObject.optString("jssj")) ? 0 : CommonUtils.parseDate(jsonObject.optString("jssj"));
                    model.zydz = jsonObject.optString("zydz");
                    model.zylx = jsonObject.optString("zylx");
                    // optInt gives 0 for a missing or non-numeric value, so id, zssc, sort and
                    // status all default to 0.
                    model.zssc = jsonObject.optInt("zssc");
                    model.action = jsonObject.optString("action");
                    model.param = jsonObject.optString("param");
                    model.sort = jsonObject.optInt("sort");
                    model.status = jsonObject.optInt("status");
                    list.add(model);
                }
                // Collections.sort is stable, so ads with equal sort keep their JSON order: sort
                // values 3, 1, 1 come out as 1, 1, 3, with the two 1s in input order. Comparing
                // with < and > rather than subtracting avoids int overflow on extreme values.
                Collections.sort(list, new Comparator<GuangGaoMM>() {
                    @Override
                    public int compare(GuangGaoMM lhs, GuangGaoMM rhs) {
                        if (lhs.sort < rhs.sort) {
                            return -1;
                        } else if (lhs.sort > rhs.sort) {
                            return 1;
                        }
                        return 0;
                    }
                });
            }
        } catch (Exception e) {

        }


        return list;
    }


}
