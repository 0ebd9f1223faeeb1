/*
 * Describes one row of tb_hzbh_model: nine TEXT columns, each bound through DBColumn to the public
 * field beneath it, with huizhi_number as the primary key. The no-argument constructor uses
 * DBTable's default, and the other passes a table name through.
 */
package cn.org.lorlario.lorlario.model;

import cn.org.lorlario.lorlario.utilsDB.DBColumn;
import cn.org.lorlario.lorlario.utilsDB.DBEnum;
import cn.org.lorlario.lorlario.utilsDB.DBTable;
import cn.org.lorlario.lorlario.utilsDB.DBTableName;

@DBTableName(tableName = "tb_hzbh_model")
public class HZBHModel extends DBTable {

    public HZBHModel(String tableName) {
        super(tableName);
    }

    public HZBHModel() {
        super();
    }

    /**
     * As the primary key, huizhibianhao identifies the row. The other field names differ from
     * their column names; for example, xinming is stored as huizhi_name.
     */
    @DBColumn(name = "huizhi_number", type = DBEnum.DBColumnType.TEXT, primaryKey = true)
    public String huizhibianhao;
    @DBColumn(name = "huizhi_shenfen", type = DBEnum.DBColumnType.TEXT, primaryKey = false)
    public String shenfen;
    @DBColumn(name = "huizhi_fenlei", type = DBEnum.DBColumnType.TEXT, primaryKey = false)
    public String suoshufenlei;
    @DBColumn(name = "huizhi_diqu", type = DBEnum.DBColumnType.TEXT, primaryKey = false)
    public String suoshudiqu;
    @DBColumn(name = "huizhi_name", type = DBEnum.DBColumnType.TEXT, primaryKey = false)
    public String xinming;
    @DBColumn(name = "huizhi_haopai", type = DBEnum.DBColumnType.TEXT, primaryKey = false)
    public String haopai;
    @DBColumn(name = "huizhi_shijian", type = DBEnum.DBColumnType.TEXT, primaryKey = false)
    public String shijian;
    @DBColumn(name = "huizhi_shouji", type = DBEnum.DBColumnType.TEXT, primaryKey = false)
    public String shouji;
    @DBColumn(name = "huizhi_feedback", type = DBEnum.DBColumnType.TEXT, primaryKey = false)
    public String feedback;
}
