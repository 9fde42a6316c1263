/*
 * Records followed screen names in a local SQLite table and answers whether a name is recorded,
 * with TwitterEntity supplying the table name, the SQL and the row reading. The context is a
 * static field, so the last non-null one passed to any constructor or to setContext serves every
 * instance.
 */
package jp.co.solnevan.mtl.osharetenki.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import jp.co.solnevan.mtl.osharetenki.db.DbOpenHelper;
import jp.co.solnevan.mtl.osharetenki.db.entity.TwitterEntity;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;

public class TwitterDao {
	public static final String TAG = "TwitterDao";

	private static Context context;

	public TwitterDao( Context _context ){
		if ( _context != null ){
			this.context = _context ;
		}
	}

	public static void setContext( Context _context ){
		context = _context;
	}

	/**
	 * スクリーン名でDBにフラグを登録するメソッドです。
	 *
	 * @param screenName
	 */
	public void insert( String screenName ){
		SQLiteDatabase db = DbOpenHelper.getDatabase( context );
		TwitterEntity entity = TwitterEntity.getInstance();
		synchronized ( entity.getSync() ){
			try {
				ContentValues values = entity.getContentValues( screenName, PreferenceUtils.getServerTime( context ) );
				// SQLiteDatabase.insert returns -1 instead of throwing on a constraint conflict,
				// so recording a name a second time reports nothing here.
				db.insert( entity.getName(), null, values );
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * スクリーン名でDBのフラグを参照するメソッドです。
	 *
	 * @return boolean f(false) : is not followed t(true) : is followed
	 */
	public boolean isFollowed( String screenName ){
		SQLiteDatabase db = DbOpenHelper.getDatabase( context );
		TwitterEntity entity = TwitterEntity.getInstance();
		synchronized ( entity.getSync() ){
			Cursor cursor = null ;
			try {
				// クエリー実行
				cursor = db.rawQuery(entity.getSQLSelectByScreenName( screenName ), null);
				return entity.convertFollowed( cursor );
			} catch (SQLiteException e) {
				e.printStackTrace();
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
			// Reached only after a SQLiteException, so a failed lookup reads as not followed.
			return false;
		}
	}
}
