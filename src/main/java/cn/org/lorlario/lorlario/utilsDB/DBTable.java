/*
 * Base class for table entities; its String constructor lets DBManager.query build each row
 * through QDWObject's JSON parsing.
 */
package cn.org.lorlario.lorlario.utilsDB;

import java.io.Serializable;

/**
 * @ClassName: DBTable
 * @Description: 数据库表的实体类基类
 */
public abstract class DBTable extends QDWObject implements Serializable {

    private static final long serialVersionUID = 1L;

    public DBTable() {

    }

    public DBTable(String json) {
        super(json);
    }

}
