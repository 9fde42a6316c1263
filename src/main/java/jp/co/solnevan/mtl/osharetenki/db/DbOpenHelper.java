/*
 * Creates and migrates the app's SQLite database from a fixed list of entity definitions.
 * getDatabase lazily builds a single shared helper and writable database for the process. An
 * upgrade copies each existing table to a temporary one, drops and recreates every table, restores
 * the rows and drops the temporary copies. A downgrade just drops and recreates, discarding the
 * stored rows.
 */
package jp.co.solnevan.mtl.osharetenki.db;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import jp.co.solnevan.mtl.osharetenki.db.entity.BaseEntity;
import jp.co.solnevan.mtl.osharetenki.db.entity.CollectionEntity;
import jp.co.solnevan.mtl.osharetenki.db.entity.DebugEntity;
import jp.co.solnevan.mtl.osharetenki.db.entity.DivinationContentsEntity;
import jp.co.solnevan.mtl.osharetenki.db.entity.FashionChannelEntity;
import jp.co.solnevan.mtl.osharetenki.db.entity.PastFashionEntity;
import jp.co.solnevan.mtl.osharetenki.db.entity.PastFashionItemEntity;
import jp.co.solnevan.mtl.osharetenki.db.entity.PopupAdEntity;
import jp.co.solnevan.mtl.osharetenki.db.entity.PopupEntity;
import jp.co.solnevan.mtl.osharetenki.db.entity.RawJsonEntity;
import jp.co.solnevan.mtl.osharetenki.db.entity.RecommendEntity;
import jp.co.solnevan.mtl.osharetenki.db.entity.TimeLineEntity;
import jp.co.solnevan.mtl.osharetenki.db.entity.TwitterEntity;
import jp.co.solnevan.mtl.osharetenki.db.entity.UnlockEntity;
import jp.co.solnevan.mtl.osharetenki.db.entity.WebCheckEntity;

public class DbOpenHelper  extends SQLiteOpenHelper{
	
	public static final String TAG = "DbOpenHelper";
	public static final String DB_NAME = "control.sqlite";
	
	/**
	 * Raising this number makes existing installs run onUpgrade on their next open, while lowering
	 * it runs onDowngrade, which empties every table.
	 */
	public static final int DB_VERSION = 15;
	
	
	/**
	 * Shared by every caller and set on first use in getDatabase.
	 */
	public static SQLiteDatabase database;
	public static DbOpenHelper helper;
	public Context context;
	
	// 有効テーブル定義
	private static final BaseEntity[] VALID_ENTITIES = {
		PopupAdEntity.getInstance(),
		PopupEntity.getInstance(),
		CollectionEntity.getInstance(),
		RecommendEntity.getInstance(),
		UnlockEntity.getInstance(),
		TimeLineEntity.getInstance(),
		TwitterEntity.getInstance(),
		PastFashionEntity.getInstance(),
		PastFashionItemEntity.getInstance(),
		WebCheckEntity.getInstance(),
		DebugEntity.getInstance(),
		RawJsonEntity.getInstance(),
		DivinationContentsEntity.getInstance(),
		FashionChannelEntity.getInstance()
	};
	
	/**
	 * Dropped in recreate with IF EXISTS, so a table that was never created causes no error.
	 */
	private static final String[] OBSOLETE_ENTITIES = {
		// 過去のバージョンで定義していたが、現在は存在しないテーブル
		"AnnounceNewFashion",
	};
	
	/**
	 * The helper and database are created once under the class lock, and later calls reuse them
	 * along with the first caller's context. The method then holds the database's monitor and
	 * polls every 200 ms until no transaction is in progress. An interrupt during the sleep is
	 * caught and polling goes on.
	 */
	public static SQLiteDatabase getDatabase(Context context){
		synchronized (DbOpenHelper.class) {
			// healperの取得
			if (helper == null){
				helper = new DbOpenHelper(context);
			}
			
			// Dbの取得
			if(database == null){
				database = helper.getWritableDatabase();
			}
		}
		
		// トランザクション中は終了まで待機
		synchronized (database) {
			while(database.inTransaction()){
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
			}
		}
		return database;
	}
	
	/**
	 * getDatabase runs first so the helper exists; every table is then dropped and recreated,
	 * losing its rows.
	 */
	public static void recreateDatabase(Context context) {
		helper.recreate(getDatabase(context));
	}
	
    /**
     * Private, so instances come only from getDatabase.
     */
    private DbOpenHelper(Context context){
    	super(context, DB_NAME, null, DB_VERSION);
    	this.context = context;
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Tables are created in VALID_ENTITIES order, each followed by its indexes, and a null or
		// empty index array is skipped. Any exception is printed and swallowed, so tables after a
		// failing statement are not created and the caller sees no error.
		try {
			for (BaseEntity entity : VALID_ENTITIES) {
				db.execSQL(entity.getSQLCreate());
				if (entity.getSQLCreateIndex() != null
						&& entity.getSQLCreateIndex().length > 0) {
					String[] indexes = entity.getSQLCreateIndex();
					for(String sql: indexes){
						db.execSQL(sql);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql;
		
		// 保存済みデータの一覧を取得。
		ArrayList<BaseEntity> entities = new ArrayList<BaseEntity>();
		for (BaseEntity entity : VALID_ENTITIES) {
			// Only tables that already exist are saved, so a table added in this version has
			// nothing to copy from.
			if (isExistTable(db, entity.getName())) {
				entities.add(entity);
			}
		}
		
		// 一時テーブルに退避。
		for (BaseEntity entity : entities) {
			sql = entity.getSQLSaveToTemporary();
			// A null statement means the entity has nothing to save.
			if (sql != null) db.execSQL(sql);
		}
		
		// 新バージョンでテーブルを作成。
		recreate(db);
		
		// データ復元。
		for (BaseEntity entity : entities) {
			// Both versions are passed so the entity can choose a restore statement that fits the
			// old schema.
			sql = entity.getSQLRestoreFromTemporary(oldVersion, newVersion);
			if (sql != null) db.execSQL(sql);
		}
		
		// 退避用テーブルを削除。
		for (BaseEntity entity : entities) {
			sql = entity.getSQLDropTemporary();
			if (sql != null) db.execSQL(sql);
		}
	}
	
	@Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		recreate(db);
	}
	
	private void recreate(SQLiteDatabase db) {
		for (BaseEntity entity : VALID_ENTITIES) {
			// Dropping every valid table before onCreate avoids conflicts with CREATE statements
			// for tables that already exist.
			db.execSQL(entity.getSQLDrop());
		}
		
		// 廃止テーブル削除。
		for (String name : OBSOLETE_ENTITIES) {
			db.execSQL("DROP TABLE IF EXISTS " + name + ";");
		}
		
		// Reusing onCreate gives a recreated database the same schema as a fresh install.
		onCreate(db);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}
	
	private boolean isExistTable(SQLiteDatabase db, String table_name) {
		Cursor cursor = null;
		try {
			// The name is quoted with sqlEscapeString, so a quote inside it cannot break the
			// statement.
			cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table'"
				+ " AND name=" + DatabaseUtils.sqlEscapeString(table_name) + ";", null);
			
			// False when there is no result row or the count is 0; the finally block closes the
			// cursor on every path.
			if (!cursor.moveToFirst())
				return false;
			
			int c = cursor.getInt(0);
			if (c <= 0)
				return false;
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return true;
	}
}
