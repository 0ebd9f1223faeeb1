/*
 * Fills its own DBColumn fields from a JSON string keyed by column name, as DBManager.query
 * produces. For each field the JSON constructor tries setters in turn (raw value, float, long,
 * boolean, int) and stops at the first that does not throw; if the string is malformed, every
 * field keeps its default.
 */
package cn.org.lorlario.lorlario.utilsDB;

import android.text.TextUtils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.text.DecimalFormat;

import org.json.JSONObject;

public abstract class QDWObject implements Serializable {

    private static final long serialVersionUID = 1L;

    protected DecimalFormat mDescimalFormat = new DecimalFormat("######0.00");

    public QDWObject() {
    }

    public QDWObject(String json) {

        try {

            JSONObject jsonObject = new JSONObject(json);

            // getClass() is the runtime subclass, and only its own declared fields are filled; a
            // field that cannot be accessed by reflection keeps its default, since every failure
            // is swallowed.
            Field fields[] = getClass().getDeclaredFields();

            for (int i = 0; i < fields.length; i++) {

                Field field = fields[i];

                DBColumn dbColumn = field.getAnnotation(DBColumn.class);

                if (dbColumn == null || TextUtils.isEmpty(dbColumn.name())) {
                    continue;
                }

                boolean isSuc = false;

                // 依次尝试以不同类型为字段赋值，直到成功
                try {

                    // A missing key gives null here, which fills reference fields with null; a
                    // string value succeeds only for fields that can hold a String.
                    field.set(this, jsonObject.opt(dbColumn.name()));
                    isSuc = true;

                } catch (Exception e) {

                }

                if (!isSuc) {

                    try {

                        // optDouble yields NaN for a missing or non-numeric value; setFloat also
                        // fits double fields, so "0.1" is stored as about 0.10000000149.
                        field.setFloat(this, (float) jsonObject.optDouble(dbColumn.name()));
                        isSuc = true;

                    } catch (Exception e) {

                    }

                }

                if (!isSuc) {

                    try {

                        field.setLong(this, jsonObject.optLong(dbColumn.name()));
                        isSuc = true;

                    } catch (Exception e) {

                    }

                }

                if (!isSuc) {

                    try {

                        field.setBoolean(this, jsonObject.optBoolean(dbColumn.name()));
                        isSuc = true;

                    } catch (Exception e) {

                    }

                }

                if (!isSuc) {

                    try {

                        field.setInt(this, jsonObject.optInt(dbColumn.name()));

                    } catch (Exception e) {

                    }

                }

            }
        } catch (Exception e) {

        }

    }

}
