/*
 * Saves timeline entries in a local SQLite table and reads them back as API response objects, with
 * TimeLineEntity supplying the table name, the SQL and the conversions. Each method gets the
 * shared database from DbOpenHelper and locks on the entity's sync object, so calls from different
 * threads do not interleave. SQLite errors are printed and swallowed, so extract returns null on
 * failure.
 */
package jp.co.solnevan.mtl.osharetenki.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import jp.co.solnevan.mtl.osharetenki.db.DbOpenHelper;
import jp.co.solnevan.mtl.osharetenki.db.dto.TimeLineDto;
import jp.co.solnevan.mtl.osharetenki.db.entity.TimeLineEntity;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseTimeLineDto;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;

public class TimeLineDao {
	public static final String TAG = "TimeLineDao";

	private Context context ;

	public TimeLineDao( Context context ){
		this.context = context ;
	}

	/**
	 * タイムラインのデータを登録します。
	 */
	public void insert( TimeLineDto dto ){
		SQLiteDatabase db = DbOpenHelper.getDatabase( context );
		TimeLineEntity entity = TimeLineEntity.getInstance();
		synchronized ( entity.getSync() ) {
			try {
				db.beginTransaction();
				ContentValues values = entity.getContentValues(dto);
				// CONFLICT_REPLACE removes any row with a clashing key before inserting, so saving
				// the same entry twice keeps only the latest values.
				db.insertWithOnConflict(entity.getName(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
				db.setTransactionSuccessful();
			} catch (SQLiteException e) {
				e.printStackTrace();
			} finally {
				if (db.inTransaction()) {
					db.endTransaction();
				}
			}
		}
	}

	/**
	 * 一致するデータを取り出すメソッドです。
	 *
	 * @param type
	 * @param key
	 */
	public ApiResponseTimeLineDto extract( int type, int key ){
		SQLiteDatabase db = DbOpenHelper.getDatabase( context );
		TimeLineEntity entity = TimeLineEntity.getInstance();
		synchronized ( entity.getSync() ) {
			Cursor cursor = null;
			try {
				// Whether the language setting is Japanese is passed to the SQL builder along with
				// type and key, so it shapes the query that runs.
				boolean bool =
					CommonUtilities.isJapaneseOnSettingLanguage(context);
				// クエリー実行
				cursor = db.rawQuery(entity.getSQLSelectByKey(type, key, bool), null);
				return entity.convert( cursor );
			} catch (SQLiteException e) {
				e.printStackTrace();
			} finally {
				if (cursor != null && !cursor.isClosed() ) {
					cursor.close();
				}
			}
		}
		return null;
	}

	/**
	 * すべてのタイムラインのUpdateAtをリセットします。
	 */
	public void resetUpdateAtAll(){
		SQLiteDatabase db = DbOpenHelper.getDatabase( context );
		TimeLineEntity entity = TimeLineEntity.getInstance();
		synchronized ( entity.getSync() ) {
			try {
				ContentValues values = new ContentValues();
				// putContentValues is overloaded by argument type, so this Long call and the
				// Boolean call below set different values. With a null where clause, each of these
				// updates applies to every row.
				entity.putContentValues(values, new Long(0));
				String whereClause = null;
				String[] whereArgs = null;
				db.update(entity.getName(), values, whereClause, whereArgs);
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * すべてのタイムラインに再取得が必要なフラグを設定します。
	 */
	public void setNeedRefreshAll(){
		SQLiteDatabase db = DbOpenHelper.getDatabase( context );
		TimeLineEntity entity = TimeLineEntity.getInstance();
		synchronized ( entity.getSync() ) {
			try {
				ContentValues values = new ContentValues();
				entity.putContentValues(values, new Boolean(true));
				String whereClause = null;
				String[] whereArgs = null;
				db.update(entity.getName(), values, whereClause, whereArgs);
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
	}
}
