/*
 * Runtime annotation describing an entity field's column: its SQL type, its name, and whether it
 * belongs to the primary key.
 */
package cn.org.lorlario.lorlario.utilsDB;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.TYPE, ElementType.FIELD})
public @interface DBColumn {

    /**
     * 数据类型
     */
    DBEnum.DBColumnType type() default DBEnum.DBColumnType.TEXT;

    // If the name is left empty, every mapping step skips the field.
    String name() default "";

    boolean primaryKey() default false;
}
