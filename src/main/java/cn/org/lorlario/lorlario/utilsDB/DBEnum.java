package cn.org.lorlario.lorlario.utilsDB;

/**
 * Column types for {@link DBColumn}; getValue() is the SQL type name used in "create table".
 */
public class DBEnum {

    public enum DBColumnType {
        TEXT("text"), INTTEGER("integer"), LONG("integer"), FLOAT("real");

        private final String value;

        DBColumnType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
