/*
 * Runtime annotation naming an entity's table; DBManager methods read it and return -1 or null
 * when it is absent.
 */
package cn.org.lorlario.lorlario.utilsDB;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.TYPE})
public @interface DBTableName {

    String tableName() default "";

}
