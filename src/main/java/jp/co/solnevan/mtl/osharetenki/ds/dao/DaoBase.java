package jp.co.solnevan.mtl.osharetenki.ds.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jp.co.solnevan.mtl.osharetenki.ds.db.CoordinatesDBHelper;

/**
 * Every instance shares one static helper, database handle and context. Closing through any DAO
 * closes the connection for all of them, and the next open call on any DAO reopens it.
 */
public abstract class DaoBase {

	private static final Object mLock = new Object();
	public static final String[] COUNT_COLUMNS = { "COUNT(*)" };
	
	private static CoordinatesDBHelper mOpenHelper = null;
	protected static SQLiteDatabase mDatabase = null;
	protected static Context mContext = null;
	
	public static final class After {
		/** 後処理終了後DB close*/
		public static final boolean CLOSE = true;
		/** 後処理終了後DB close しない*/
		public static final boolean DO_NOT_CLOSE = false;
	}

	/**
	 * 書き込み可能のDBを開く。
	 * 
	 * @param context Context
	 */
	public DaoBase(final Context context) {
		// A null context leaves the shared state as it is. Later opens still work if an earlier
		// DAO set a context.
		if (context == null) return;

		synchronized (mLock) {
			mContext = context;
			if (mOpenHelper == null) {
				mOpenHelper = new CoordinatesDBHelper(mContext);
			}
			if (mDatabase == null) {
				mDatabase = mOpenHelper.getWritableDatabase();
			}
		}
	}

	/**
	 * 読み込みDBを開く。
	 * 
	 * @return 処理結果
	 */
	protected boolean openReadableDB() {
		// Reads use the writable handle, so all DAOs share a single connection.
		return openWritableDB();
	}

	/**
	 * 書き込みDBを開く。
	 * 
	 * @return 処理結果
	 */
	protected boolean openWritableDB() {
		// A read-only handle is dropped here so that the block below reopens it as writable.
		if ((mDatabase != null) && (mDatabase.isReadOnly())) {
			closeDB();
		}
		synchronized (mLock) {
			// This is false only while no DAO has ever been given a context.
			if (mContext == null) return false;

			if (mOpenHelper == null) {
				mOpenHelper = new CoordinatesDBHelper(mContext);
			}

			if (mDatabase == null) {
				mDatabase = mOpenHelper.getWritableDatabase();
			}
		}
		return true;
	}

	/**
	 * テーブルの全レコード数を取得する
	 * 
	 * @param tableName
	 *            テーブル名
	 * @return 全レコード数
	 */
	public int getRecordNum(final String tableName) {
		return getRecordNum(tableName, After.DO_NOT_CLOSE);
	}
	
	/**
	 * テーブルの全レコード数を取得する
	 * 
	 * @param tableName テーブル名
	 * @return 全レコード数
	 */
	public int getRecordNum(final String tableName, final boolean after) {
		// Returns -1 both when no context is set and when the count query yields no row.
		if(mContext == null ) return -1;
		
		Cursor cursor = null;
		try {
			cursor = queryRecord(tableName, COUNT_COLUMNS, null, null, null, null, null, null);
			if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			} else {
				return -1;
			}
		} finally {
			// The cursor is closed even if the query throws. The database is closed only when
			// after is After.CLOSE.
			closeCursorDB(cursor, after);
		}
	}

	/**
	 * DBを閉じる
	 */
	protected void closeDB() {
		synchronized (mLock) {
			if (mDatabase != null) {
				mDatabase.close();
				mDatabase = null;
			}
			if (mOpenHelper != null) {
				mOpenHelper.close();
				mOpenHelper = null;
			}
		}
	}
	
	/**
	 * カーソルと、DB閉じる
	 */
	protected void closeCursorDB(final Cursor cursor, final boolean closeDB) {
		if (cursor != null) cursor.close();
		if (closeDB) closeDB();
	}

	/**
	 * SQL文を使ってテーブルから一致するレコードをすべて取得するメソッド
	 * 
	 * @param sql
	 *            SQL文
	 * @param selectionArgs
	 *            sql内の?の値
	 * @return 取得したCursor
	 */
	protected Cursor rawQuery(String sql, String[] selectionArgs) {
		
		synchronized (mLock) {
			// DBを開く
			if (!openReadableDB()) return null;

			// SQLを実行する
			Cursor cursor = mDatabase.rawQuery(sql, selectionArgs);

			// The caller owns the cursor and must close it. Closing the database is a separate step.
			return cursor;
		}
	}

	/**
	 * テーブルから一致するレコードをすべて取得するメソッド
	 * 
	 * @param tableName
	 *            テーブル名
	 * @param columns
	 *            取得するテーブルの列を指定する
	 * @param selection
	 *            SQL文のWHERE句
	 * @param selectionArgs
	 *            WHERE句内の?の値
	 * @param groupBy
	 *            SQL文のGROUP BY句
	 * @param having
	 *            SQL文のHAVING句
	 * @param orderBy
	 *            SQL文のORDER BY句
	 * @param limit
	 *            取得する行数のLimit
	 * @return 取得したCursor
	 */
	protected Cursor queryRecord(final String tableName, final String[] columns,
			final String selection, final String[] selectionArgs, final String groupBy,
			final String having, final String orderBy, final String limit) {
		
		synchronized (mLock) {
			// DBを開く
			if (!openReadableDB()) return null;

			// SQLを実行する
			Cursor cursor = mDatabase.query(tableName, columns, selection, selectionArgs, groupBy,
					having, orderBy, limit);

			return cursor;
		}
	}

	/**
	 * テーブルへレコードを挿入する。
	 * 
	 * @param tableName
	 *            テーブル名
	 * @param nullColumnHack
	 *            空行挿入時にNULLを入れる列名
	 * @param values
	 *            挿入する値
	 * @return 処理結果
	 */
	protected long insertRecord(final String tableName, final String nullColumnHack,
			final ContentValues values) throws Exception {

		// DBを開く
		if(!openWritableDB()) return 0;

		// insertOrThrow throws SQLException on a constraint failure such as a duplicate UNIQUE
		// key, rather than returning -1. Returns 0 when no database could be opened.
		long result = 0;
		result = mDatabase.insertOrThrow(tableName, nullColumnHack, values);

		return result;
	}

	/**
	 * テーブルのレコードを更新する。
	 * 
	 * @param tableName
	 *            テーブル名
	 * @param values
	 *            更新する値
	 * @param whereClause
	 *            SQL文のWHERE句
	 * @param whereArgs
	 *            SQL文のwhereClause内の?の値
	 * @return 処理対象件数
	 */
	protected int updateRecord(final String tableName, final ContentValues values,
			final String whereClause, final String[] whereArgs) throws Exception {

		// DBを開く
		if(!openWritableDB()) return 0;

		int result = 0;
		// Returns the number of rows changed, which is 0 when nothing matches.
		result = mDatabase.update(tableName, values, whereClause, whereArgs);

		return result;
	}
	

	/**
	 * テーブルからレコードを削除する。
	 * 
	 * @param tableName
	 *            テーブル名
	 * @param whereClause
	 *            SQL文のWHERE句
	 * @param whereArgs
	 *            SQL文のwhereClause内の?の値
	 * @return 処理対象件数
	 */
	protected int deleteRecord(final String tableName, final String whereClause,
			final String[] whereArgs) throws Exception {

		// DBを開く
		if(!openWritableDB()) return 0;

		// DBレコード削除
		int result = 0;
		// A null whereClause deletes every row in the table.
		result = mDatabase.delete(tableName, whereClause, whereArgs);
		return result;
	}
}
