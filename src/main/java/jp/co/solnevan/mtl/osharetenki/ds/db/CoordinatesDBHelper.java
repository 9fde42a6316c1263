/*
 * Defines the schema of the coordinates database file and the steps that bring older files up to
 * date, on top of the file helpers in DBOpenHelperBase. SQLiteOpenHelper calls onCreate when the
 * file has no tables yet and onUpgrade when its stored version is below DB_VERSION. onUpgrade
 * checks each column with existsColumn before adding it. The static methods pass DB_NAME to the
 * base helpers, so callers need no file name.
 */
package jp.co.solnevan.mtl.osharetenki.ds.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;

public class CoordinatesDBHelper extends DBOpenHelperBase {
	
	private static final String DB_NAME = "coordinates.db";
	public static final int DB_VERSION = 5;
	
	/**
	 * onUpgrade applies its column additions only when oldVersion is below this value; files at
	 * this version or above go through onUpgrade without any change.
	 */
	public static final int V420_DB_VER = 3;
	
	public CoordinatesDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// Each table has an autoincrement _id plus a UNIQUE constraint on its own key, so
		// inserting a key that already exists fails, which insertOrThrow in DaoBase reports as an
		// exception.
		db.execSQL("CREATE TABLE IF NOT EXISTS t_coordinates_info ("
				+ "_id INTEGER PRIMARY KEY autoincrement not null,"
				+ "info_key TEXT not null,"
				+ "info_value TEXT not null,"
				+ "UNIQUE(info_key));");

		db.execSQL("CREATE TABLE IF NOT EXISTS t_categories ("
				+ "_id INTEGER PRIMARY KEY autoincrement not null,"
				+ "category_id TEXT not null,"
				+ "category_name TEXT not null,"
				+ "UNIQUE(category_id));");

		db.execSQL("CREATE TABLE IF NOT EXISTS t_category_types ("
				+ "_id INTEGER PRIMARY KEY autoincrement not null,"
				+ "category_type TEXT not null,"
				+ "UNIQUE(category_type));");

		db.execSQL("CREATE TABLE IF NOT EXISTS t_wears ("
				+ "_id INTEGER PRIMARY KEY autoincrement not null,"
				+ "wear_id TEXT not null,"
				+ "wear_name TEXT not null,"
				+ "UNIQUE(wear_id));");

		// コレクション
		db.execSQL("CREATE TABLE IF NOT EXISTS t_collections ("
				+ "_id INTEGER PRIMARY KEY autoincrement not null,"
				+ "category_type TEXT not null,"
				+ "wear_id TEXT not null,"
				+ "collection_name TEXT not null,"
				+ "collection_glance TEXT not null,"
				+ "collection_detail TEXT not null,"
				+ "order_android INTEGER,"
				+ "lock_type_android INTEGER,"
				+ "detail_message_android TEXT,"
				+ "term_start TEXT,"
				+ "term_end TEXT,"
				+ "updated_at TEXT,"
				+ "deleted_at TEXT,"
				+ "term_start_time_millis INTEGER,"
				+ "term_end_time_millis INTEGER,"
				+ "updated_at_time_millis INTEGER,"
				+ "deleted_at_time_millis INTEGER,"
				+ "UNIQUE(category_type,wear_id));");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS t_clothes ("
				+ "_id INTEGER PRIMARY KEY autoincrement not null,"
				+ "category_id TEXT not null,"
				+ "category_type TEXT not null,"
				+ "wear_id TEXT not null,"
				+ "cloth_id TEXT not null,"
				+ "cloth_name TEXT not null,"
				+ "cloth_detail_name TEXT not null,"
				+ "cloth_large_name TEXT not null,"
				+ "umbrella TEXT not null,"
				+ "comment TEXT not null,"
				+ "UNIQUE( cloth_id ));");
		// The index serves filters that start with category_type, then wear_id, then umbrella; a
		// filter on wear_id or umbrella alone cannot use it.
		db.execSQL("CREATE INDEX IF NOT EXISTS index_clothes ON t_clothes (category_type,wear_id,umbrella);");

		db.execSQL("CREATE TABLE IF NOT EXISTS t_clothes_detail_items ("
				+ "_id INTEGER PRIMARY KEY autoincrement not null,"
				+ "category_id TEXT not null,"
				+ "category_type TEXT not null,"
				+ "wear_id TEXT not null,"
				+ "cloth_id TEXT not null,"
				+ "umbrella TEXT not null,"
				+ "order_imte INTEGER not null,"
				+ "name TEXT not null,"
				+ "UNIQUE( cloth_id,order_imte ));");
		db.execSQL("CREATE INDEX IF NOT EXISTS index_clothes_detail_items ON t_clothes_detail_items "
				+ "(category_type,wear_id,umbrella,order_imte);");

		// mContext is already set here: the constructor stores it, and SQLiteOpenHelper calls
		// onCreate later, from getWritableDatabase, only when it creates a new file.
		PreferenceUtils.setCoordinatesDBOldVersion(mContext, DB_VERSION);
	}

	/**
	 * データベースを更新する。
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every ALTER below is guarded by existsColumn because SQLite's ADD COLUMN fails on a
		// column that already exists, so a file that already has some of these columns passes
		// through without an error.
		if(oldVersion < V420_DB_VER) {
			// 追加
			if(!existsColumn(db,"t_collections", "order_android")){
				db.execSQL("ALTER TABLE t_collections"
						+ " add column order_android INTEGER");
			}
			if(!existsColumn(db,"t_collections", "lock_type_android")){
				db.execSQL("ALTER TABLE t_collections"
						+ " add column lock_type_android INTEGER");
			}
			// 旧列 rock_type_android の値を lock_type_android へ移す
			if(existsColumn(db,"t_collections", "rock_type_android")){
				// The correlated subquery matches on category_type and wear_id, the pair declared
				// UNIQUE in onCreate, so each row takes its own old value; it needs
				// lock_type_android, which the step above adds if missing.
				db.execSQL("UPDATE t_collections"
						+ " SET lock_type_android = ("
						+ "   SELECT c02.rock_type_android FROM t_collections AS c02"
						+ "   WHERE t_collections.category_type = c02.category_type"
						+ "   AND t_collections.wear_id = c02.wear_id"
						+ " );");
			}
			if(!existsColumn(db,"t_collections", "updated_at")){
				db.execSQL("ALTER TABLE t_collections"
						+ " add column updated_at TEXT");
			}
			// DEFAULT 0 gives existing rows 0 in this column; the other columns added in this
			// method are left NULL in existing rows.
			if(!existsColumn(db,"t_collections", "deleted_at_time_millis")){
				db.execSQL("ALTER TABLE t_collections"
						+ " add column deleted_at_time_millis INTEGER"
						+ " DEFAULT 0");
			}
			if(!existsColumn(db,"t_clothes", "cloth_detail_name")){
				db.execSQL("ALTER TABLE t_clothes"
						+ " add column cloth_detail_name TEXT");
			}
			if(!existsColumn(db,"t_clothes", "cloth_large_name")){
				db.execSQL("ALTER TABLE t_clothes"
						+ " add column cloth_large_name TEXT");
			}
			
			if(!existsColumn(db,"t_clothes", "comment")){
				db.execSQL("ALTER TABLE t_clothes"
						+ " add column comment TEXT");
			}
		}
	}
	
	private boolean existsColumn(SQLiteDatabase db
			,String tableName, String columnName) {
		Cursor cursor = db.rawQuery(
				"PRAGMA table_info(" + tableName + ")", null);
		try {
			if (cursor.moveToFirst()) {
				do {
					String name = cursor.getString(1);
					if (columnName.equals(name)) {
						return true;
					}
				} while (cursor.moveToNext());
			}
			return false;
		} finally {
			cursor.close();
		}
	}

	public static String getDatabasePath(Context context) {
		return getDatabasePath(context, DB_NAME);
	}

	public static boolean deleteDatabaseFile(Context context) {
		return deleteDatabaseFile(context, DB_NAME);
	}
	
	public static long getDatabaseFileSize(Context context) {
		return getDatabaseFileSize(context, DB_NAME);
	}
	
	public static boolean existsDataBase(Context context) {
		return existsDataBase(context, DB_NAME);
	}
}
