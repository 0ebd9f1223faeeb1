/*
 * SQLiteOpenHelper base that passes a null cursor factory and requires subclasses to supply
 * getDatabaseSafely for opening the database.
 */
package cn.org.lorlario.lorlario.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class AbstractDbHelper extends SQLiteOpenHelper {
	
	public AbstractDbHelper(Context context, String dbName, int dbVersion) {
		super(context, dbName, null, dbVersion);
	}
	
	public abstract SQLiteDatabase getDatabaseSafely();

}
