/*
 * Maps entity classes annotated with DBTableName and DBColumn onto SQLite tables through
 * reflection. It builds the create statement, turns field values into ContentValues for inserts,
 * and turns each queried row into a JSON string that it passes to the entity's String constructor.
 * Each write method reports its outcome as a JSON string whose result is "0" on success and "-1"
 * otherwise, and swallows exceptions. The database handle is static and shared by every instance;
 * before each operation it is checked again and reopened from the helper when null.
 */
package cn.org.lorlario.lorlario.utilsDB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import cn.org.lorlario.lorlario.database.AbstractDbHelper;

/**
 * @ClassName: DBManager
 * @Description: 本地数据库更新表数据编辑类
 */
public class DBManager {


    /**
     * Shared by all instances; it is replaced by setDatabase or by constructing a new instance.
     */
    private static SQLiteDatabase database;
    private static DBManager instance;
    private static AbstractDbHelper provider;


    public static void setDatabase(SQLiteDatabase db) {
        DBManager.database = db;
    }

    /**
     * A new instance, with a new static handle, is built only when a different helper is passed;
     * the same helper returns the cached instance. Passing null before any helper was set returns
     * null.
     */
    public static DBManager getInstance(AbstractDbHelper value) {

        if (provider == null || provider != value) {

            synchronized (DBManager.class) {
                if (provider != value) {
                    provider = value;
                    instance = new DBManager();
                }
            }

        }

        return instance;

    }

    /**
     * Reads the static provider, so provider must already be assigned, as getInstance does before
     * calling this.
     */
    public DBManager() {
        database = provider.getDatabaseSafely();
    }

    /**
     * Reopens the handle through the helper when it is null, for example after setDatabase(null);
     * false makes every caller return its failure value.
     */
    private boolean checkDatabaseReady() {

        if (database == null && provider != null) {
            database = provider.getDatabaseSafely();
        }
        return database != null;
    }

    /*
     * 创建表
     */
    public String createTable(Class<? extends DBTable> cls) {

        if (!checkDatabaseReady()) {
            return "{\"result\":\"-1\"}";
        }

        String result = "{\"result\":\"-1\"}";

        DBTableName tableName = cls.getAnnotation(DBTableName.class);
        if (tableName == null) {
            return result;
        }

        // Only fields declared directly on cls are read, so annotated fields inherited from a
        // superclass get no column; a repeated column name overwrites its earlier entry.
        ContentValues values = new ContentValues();
        Field[] filds = cls.getDeclaredFields();

        String primaryKeys = "";
        String primaryKeySql = "";
        for (Field field : filds) {
            DBColumn dbColumn = field.getAnnotation(DBColumn.class);
            if (dbColumn != null && !TextUtils.isEmpty(dbColumn.name())) {

                // Key columns are joined with commas, so id and code give "id,code", which forms a
                // composite key.
                if (dbColumn.primaryKey()) {
                    if (TextUtils.isEmpty(primaryKeys)) {
                        primaryKeys = dbColumn.name();
                    } else {
                        primaryKeys += ("," + dbColumn.name());
                    }
                }

                values.put(dbColumn.name(), dbColumn.type().getValue());
            }
        }

        if (!TextUtils.isEmpty(primaryKeys)) {
            primaryKeySql = "primary key (" + primaryKeys + ")";
        } else {
            primaryKeySql = "";
        }

        try {
            StringBuffer stringBuffer = new StringBuffer("create table if not exists ");
            stringBuffer.append(tableName.tableName());
            stringBuffer.append("(");
            // Column order follows the ContentValues iteration order, which need not match field
            // declaration order.
            Iterator<Map.Entry<String, Object>> it = values.valueSet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Object> entry = it.next();
                stringBuffer.append(entry.getKey());
                stringBuffer.append(' ');
                stringBuffer.append(entry.getValue());
                stringBuffer.append(',');
            }

            // Every column ends with a comma, which is kept as the separator before the key clause
            // and removed only when there is no key. Columns id and name with key id give: create
            // table if not exists t(id <type>,name <type>,primary key (id)); where each type comes
            // from DBColumnType.getValue().
            if (TextUtils.isEmpty(primaryKeySql) && stringBuffer.charAt(stringBuffer.length() - 1) == ',') {
                stringBuffer.setLength(stringBuffer.length() - 1);
            }
            stringBuffer.append(primaryKeySql);
            String sql = stringBuffer.toString();

            sql += ");";
            database.execSQL(sql);
            result = "{\"result\":\"0\"}";

        } catch (Exception e) {
            e.printStackTrace();
            result = "{\"result\":\"-1\"}";

        }

        return result;
    }

    /**
     * insert(插入一行记录)
     *
     * @Title: insert
     * @param cls
     * @param table
     * @return String 返回类型
     */
    public String insert(Class<? extends DBTable> cls, DBTable table) {
        String result = "{\"result\":\"-1\"}";

        if (!checkDatabaseReady()) {
            return result;
        }

        try {
            DBTableName tableName = cls.getAnnotation(DBTableName.class);

            if (tableName == null) {
                return result;
            }

            Field[] filds = cls.getDeclaredFields();
            if (filds.length <= 0) {
                return result;
            }

            ContentValues values = new ContentValues();

            // Each field value is cast to the boxed type of its declared column type; a mismatched
            // value or an inaccessible field throws, is caught, and returns -1.
            for (Field field : filds) {
                DBColumn dbColumn = field.getAnnotation(DBColumn.class);
                if (dbColumn != null && !TextUtils.isEmpty(dbColumn.name())) {

                    if (dbColumn.type() == DBEnum.DBColumnType.FLOAT) {
                        values.put(dbColumn.name(), (Double) field.get(table));

                    } else if (dbColumn.type() == DBEnum.DBColumnType.INTTEGER) {
                        values.put(dbColumn.name(), (Integer) field.get(table));

                    } else if (dbColumn.type() == DBEnum.DBColumnType.LONG) {
                        values.put(dbColumn.name(), (Long) field.get(table));

                    } else if (dbColumn.type() == DBEnum.DBColumnType.TEXT) {
                        // A null TEXT field is stored as an empty string, while null numeric
                        // fields are put as null.
                        values.put(dbColumn.name(), field.get(table) == null ? "" : (String) field.get(table));
                    }
                }

            }

            // SQLiteDatabase.insert returns -1 on error and the new row id otherwise, so only a
            // positive id counts as success.
            long count = database.insert(tableName.tableName(), null, values);

            if (count > 0) {
                result = "{\"result\":\"0\"}";
            }

        } catch (Exception | Error e) {

        }

        return result;

    }

    /**
     * update(更新表中某一行)
     *
     * @Title: update
     * @param cls           数据库表
     * @param columnName    列名
     * @param columnValue   要更新的值
     * @param selectName    where语句子中要查询的列名
     * @param selectValue   要查询的列名对应的值
     * @return String 返回类型
     */
    public String update(Class<? extends DBTable> cls, String columnName, String columnValue, String selectName,
                         String selectValue) {

        String result = "{\"result\":\"-1\"}";

        if (!checkDatabaseReady()) {
            return result;
        }

        DBTableName tableName = cls.getAnnotation(DBTableName.class);
        if (tableName == null) {
            return result;
        }

        ContentValues values = new ContentValues();
        // The value is always stored as a string, whatever type the column was declared with.
        values.put(columnName, columnValue);

        // 修改条件
        String whereClause = selectName + " = ?";

        try {
            // selectValue is bound as an argument, and a null value becomes the text "null"; when
            // no row matches, the result stays -1.
            int count = database.update(tableName.tableName(), values, whereClause,
                    new String[]{String.valueOf(selectValue)});

            if (count > 0) {
                result = "{\"result\":\"0\"}";
            }
        } catch (Exception e) {

        }

        return result;
    }

    /**
     * delete()
     * 删除库中一张表的数据
     *
     * @Title: delete
     * @param cls
     * @param name   where中语句要查询的列名
     * @param value  列名对应的值
     * @return String 返回类型
     */
    public String delete(Class<? extends DBTable> cls, String name, String value) {
        String result = "{\"result\":\"-1\"}";

        if (!checkDatabaseReady()) {
            return result;
        }

        DBTableName tableName = cls.getAnnotation(DBTableName.class);
        if (tableName == null) {
            return result;
        }

        // 查询条件
        String whereName = name + " = ?";

        try {
            // An empty column name drops the where clause and deletes every row; deleting nothing,
            // including from an empty table, reports -1.
            int delCount = database.delete(tableName.tableName(), TextUtils.isEmpty(name) ? null : whereName,
                    TextUtils.isEmpty(name) ? null : new String[]{String.valueOf(value)});
            if (delCount > 0) {
                result = "{\"result\":\"0\"}";
            }

        } catch (Exception e) {

        }
        return result;
    }


    public <T> List<T> queryList(String where, String limit, Class<? extends DBTable> cls) {
        return query(where, limit, cls, null, null);
    }

    /**
     * where, groupBy, sortBy and limit are raw SQL fragments passed without bound arguments, so
     * callers must build them. Returns an empty list when no row matches, and null when the
     * database is not ready, the class has no table name, or any step throws.
     */
    public <T> List<T> query(String where, String limit, Class<? extends DBTable> cls, String groupBy, String sortBy) {
        if (!checkDatabaseReady()) {
            return null;
        }

        DBTableName tableName = cls.getAnnotation(DBTableName.class);
        if (tableName == null) {
            return null;
        }

        List<T> objs = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = database.query(tableName.tableName(), null, where, null, groupBy, null, sortBy, limit);

            while (cursor.moveToNext()) {

                JSONObject jsonObject = new JSONObject();

                Field[] filds = cls.getDeclaredFields();

                for (Field field : filds) {

                    DBColumn dbColumn = field.getAnnotation(DBColumn.class);

                    if (dbColumn == null || TextUtils.isEmpty(dbColumn.name())) {
                        continue;
                    }

                    Object obj = "";

                    if (dbColumn.type() == DBEnum.DBColumnType.INTTEGER) {
                        // getColumnIndex gives -1 for a column absent from the result; the getter
                        // then throws, and the whole query returns null.
                        obj = cursor.getInt(cursor.getColumnIndex(dbColumn.name()));

                    } else if (dbColumn.type() == DBEnum.DBColumnType.TEXT) {
                        obj = cursor.getString(cursor.getColumnIndex(dbColumn.name()));

                    } else if (dbColumn.type() == DBEnum.DBColumnType.LONG) {
                        obj = cursor.getLong(cursor.getColumnIndex(dbColumn.name()));

                    } else if (dbColumn.type() == DBEnum.DBColumnType.FLOAT) {
                        obj = cursor.getFloat(cursor.getColumnIndex(dbColumn.name()));
                    }

                    if (TextUtils.isEmpty(dbColumn.name())) {
                        continue;
                    }

                    // Every value is stored as a string, with null or the text "null" turned into
                    // "", so QDWObject's setter fallbacks do the type conversion.
                    jsonObject.put(dbColumn.name(), obj == null || obj.equals("null") ? "" : String.valueOf(obj));
                }

                // cls needs a public constructor that takes a String; without one, getConstructor
                // throws and the query returns null.
                Constructor<?> constructor = cls.getConstructor(String.class);
                T obj = (T) constructor.newInstance(jsonObject.toString());
                objs.add(obj);
            }

            return objs;

        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }


}
