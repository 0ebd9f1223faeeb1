/*
 * Single shared SQLite helper for the system database at schema version 6, built on the
 * application context. onCreate creates the four model tables through DBManager, and onUpgrade
 * applies every step an older install has missed, in order. getDatabaseSafely opens the writable
 * database while holding a one-permit semaphore. Callers can take and return the same permit with
 * acquireLock and releaseLock.
 */
package cn.org.lorlario.lorlario.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.org.lorlario.lorlario.GZJJApp;
import cn.org.lorlario.lorlario.model.BannerMM;
import cn.org.lorlario.lorlario.model.GuangGaoMM;
import cn.org.lorlario.lorlario.model.HZBHModel;
import cn.org.lorlario.lorlario.model.QDWMasterMM;
import cn.org.lorlario.lorlario.utils.GZJJLog;
import cn.org.lorlario.lorlario.utilsDB.DBManager;

import java.util.concurrent.Semaphore;

public class SystemDbHelper extends AbstractDbHelper {
	
	private static SystemDbHelper instance = null;
	private static String DATABASE_NAME = "db_lorlario_system";
	/**
	 * A single permit means only one thread holds it at a time, and acquire blocks until it is
	 * free.
	 */
	private Semaphore dbLock = new Semaphore(1);
	private final String journalSuffix;

	private SystemDbHelper(Context context) {
		// Raising this version runs onUpgrade on existing installs, so each raise needs a matching
		// step there.
		super(context, DATABASE_NAME, 6);
		this.journalSuffix = "-journal";
	}
	
	/**
	 * 使用双重检查加锁机制来实现类的单例实现，防止出现多线程下创建多个实例的问题
	 * 
	 * @return
	 */
	public static SystemDbHelper getInstance() {
		if (instance == null) {
			synchronized (SystemDbHelper.class) {
				if (instance == null) {
					// Built from the application context rather than from any caller's context.
					instance = new SystemDbHelper(GZJJApp.getAppContext());
				}
			}
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		GZJJLog.log(GZJJLog.LOGINFO.I, "zj", "create db----->");
		DBManager.setDatabase(db);
		// getInstance() already returns this helper here, because onCreate runs while this
		// helper's database is being opened.
		DBManager.getInstance(getInstance()).createTable(HZBHModel.class);
		DBManager.getInstance(getInstance()).createTable(BannerMM.class);
		DBManager.getInstance(getInstance()).createTable(QDWMasterMM.class);
		DBManager.getInstance(getInstance()).createTable(GuangGaoMM.class);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Steps are cumulative: from version 1 all five blocks run, and from version 4 only the
		// version 5 and version 6 steps run.
		if (oldVersion < 2) {
			db.execSQL("alter table tb_hzbh_model add column huizhi_diqu varchar(30)");
		}
		
		if (oldVersion < 3) {
			db.execSQL("alter table tb_hzbh_model add column huizhi_fenlei varchar(30)");
			db.execSQL("alter table tb_hzbh_model add column huizhi_haopai varchar(30)");
		}
		
		if (oldVersion < 4) {
			// The database being upgraded is handed to DBManager before each table is created, as
			// in onCreate.
			DBManager.setDatabase(db);
			DBManager.getInstance(getInstance()).createTable(BannerMM.class);
		}
		
		if (oldVersion < 5) {
			DBManager.setDatabase(db);
			DBManager.getInstance(getInstance()).createTable(QDWMasterMM.class);
		}
		
		if (oldVersion < 6) {
			DBManager.setDatabase(db);
			DBManager.getInstance(getInstance()).createTable(GuangGaoMM.class);
		}
		
	}
	
	
	@Override
	public SQLiteDatabase getDatabaseSafely() {
		try {
			acquireLock();
			// The permit is held only while the database is opened, and it is released before the
			// caller uses the database.
			return getWritableDatabase();
		} catch (Exception ex) {
			// Any failure to open returns null, so callers must check the result.
			return null;
		} finally {
			releaseLock();
		}
	}
	
	/**
	 * 获取数据库锁，与releaseLock()配合使用
	 * 
	 * @return
	 */
	public boolean acquireLock() {
		// Returns false if the thread is interrupted while waiting, in which case no permit was
		// taken.
		try {
			dbLock.acquire();
			return true;
		} catch (InterruptedException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * 释放数据库锁，与acquireLock()配合使用
	 * 
	 */
	public void releaseLock() {
		dbLock.release();
	}

}
