/*
 * Defines a persisted record, mapped through DBTableName and DBColumn annotations onto the
 * tb_master_info table, and fills it from the first element of a JSON response's "data" array.
 * Every column is declared TEXT, and yhbh is the only one flagged as primary key. One constructor
 * takes no arguments; the other forwards a string tn to DBTable.
 */
package cn.org.lorlario.lorlario.model;

import cn.org.lorlario.lorlario.utilsDB.DBColumn;
import cn.org.lorlario.lorlario.utilsDB.DBEnum;
import cn.org.lorlario.lorlario.utilsDB.DBTable;
import cn.org.lorlario.lorlario.utilsDB.DBTableName;

import org.json.JSONArray;
import org.json.JSONObject;

@DBTableName(tableName = "tb_master_info")
public class QDWMasterMM extends DBTable {
	private static final long serialVersionUID = 1L;

	/**
	 * The no-argument constructor is the one jsonToMode uses.
	 */
	public QDWMasterMM() {

	}

	public QDWMasterMM(String tn) {
		super(tn);
	}

	/**
	 * Column names follow the pattern user_ plus the field name, and this is the only field that
	 * sets primaryKey to true.
	 */
	@DBColumn(name = "user_yhbh", type = DBEnum.DBColumnType.TEXT, primaryKey = true)
	public String yhbh;

	@DBColumn(name = "user_yhlx", type = DBEnum.DBColumnType.TEXT, primaryKey = false)
	public String yhlx;

	@DBColumn(name = "user_sfzmlx", type = DBEnum.DBColumnType.TEXT, primaryKey = false)
	public String sfzmlx;

	@DBColumn(name = "user_sfzmhm", type = DBEnum.DBColumnType.TEXT, primaryKey = false)
	public String sfzmhm;

	@DBColumn(name = "user_sjhm", type = DBEnum.DBColumnType.TEXT, primaryKey = false)
	public String sjhm;

	@DBColumn(name = "user_xm", type = DBEnum.DBColumnType.TEXT, primaryKey = false)
	public String xm;

	@DBColumn(name = "user_zt", type = DBEnum.DBColumnType.TEXT, primaryKey = false)
	public String zt;

	@DBColumn(name = "user_fzjg", type = DBEnum.DBColumnType.TEXT, primaryKey = false)
	public String fzjg;

	@DBColumn(name = "user_gxsj", type = DBEnum.DBColumnType.TEXT, primaryKey = false)
	public String gxsj;

	@DBColumn(name = "user_zcsj", type = DBEnum.DBColumnType.TEXT, primaryKey = false)
	public String zcsj;

	@DBColumn(name = "user_scdlsj", type = DBEnum.DBColumnType.TEXT, primaryKey = false)
	public String scdlsj;

	@DBColumn(name = "user_scdlip", type = DBEnum.DBColumnType.TEXT, primaryKey = false)
	public String scdlip;

	@DBColumn(name = "user_email", type = DBEnum.DBColumnType.TEXT, primaryKey = false)
	public String email;

	@DBColumn(name = "user_devicetoken", type = DBEnum.DBColumnType.TEXT, primaryKey = false)
	public String devicetoken;

	/**
	 * Filled by jsonToMode from the JSON key "mm", not "mima".
	 */
	@DBColumn(name = "user_mima", type = DBEnum.DBColumnType.TEXT, primaryKey = false)
	public String mima;

	@DBColumn(name = "user_lxdz", type = DBEnum.DBColumnType.TEXT, primaryKey = false)
	public String lxdz;

	@DBColumn(name = "user_yzbm", type = DBEnum.DBColumnType.TEXT, primaryKey = false)
	public String yzbm;

	/**
	 * jsonToMode does not read this field, so a freshly parsed model leaves it null.
	 */
	@DBColumn(name = "user_shou_shi_pwd", type = DBEnum.DBColumnType.TEXT, primaryKey = false)
	public String shou_shi_pwd;
	
	@DBColumn(name = "user_logontoken", type = DBEnum.DBColumnType.TEXT, primaryKey = false)
	public String logontoken;



	/**
	 * Only element 0 of "data" is read; any further elements are ignored.
	 */
	public static QDWMasterMM jsonToMode(JSONObject j) {
		if (j == null) {
			return null;
		}
		try {
			// A missing "data" array skips this block and reaches the final return null.
			JSONArray jarr = j.optJSONArray("data");
			if (jarr != null) {
				QDWMasterMM model = new QDWMasterMM();
				// With an empty array jobj is null, and the next call throws. The catch then
				// returns null, so callers see null for null input, missing data or empty data
				// alike.
				JSONObject jobj = jarr.optJSONObject(0);
				model.yhbh = jobj.optString("yhbh");
				model.yhlx = jobj.optString("yhlx");
				model.sfzmlx = jobj.optString("sfzmlx");
				model.sfzmhm = jobj.optString("sfzmhm");
				model.sjhm = jobj.optString("sjhm");
				model.xm = jobj.optString("xm");
				model.zt = jobj.optString("zt");
				model.fzjg = jobj.optString("fzjg");
				model.gxsj = jobj.optString("gxsj");
				model.zcsj = jobj.optString("zcsj");
				model.scdlsj = jobj.optString("scdlsj");
				model.scdlip = jobj.optString("scdlip");
				model.email = jobj.optString("email");
				model.devicetoken = jobj.optString("devicetoken");
				model.mima = jobj.optString("mm");
				model.lxdz = jobj.optString("lxdz");
				model.yzbm = jobj.optString("yzbm");
				model.logontoken = jobj.optString("logontoken");
				return model;
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

}
