/*
 * Keeps a per-type debug log table stamped with the server time, serialized on DebugEntity's lock.
 * insert adds a row and then prunes older rows of the same type in one transaction; extract runs
 * the same prune before selecting that type. extractLatestReceivedNotification queries by the
 * current server time and returns only the first row.
 */
package jp.co.solnevan.mtl.osharetenki.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;

import jp.co.solnevan.mtl.collections.ListUtils;
import jp.co.solnevan.mtl.osharetenki.db.DbOpenHelper;
import jp.co.solnevan.mtl.osharetenki.db.dto.DebugDto;
import jp.co.solnevan.mtl.osharetenki.db.entity.DebugEntity;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;

public class DebugDao {

	private Context context;

	public DebugDao(Context context) {
		this.context = context;
	}

	public void insert(String type, String log) {
		SQLiteDatabase db = DbOpenHelper.getDatabase(context);
		DebugEntity e = DebugEntity.getInstance();
		synchronized (e.getSync()) {
			try {
				db.beginTransaction();
				DebugDto dto = new DebugDto();
				dto.type = type;
				dto.log = log;
				dto.time = PreferenceUtils.getServerTime(context);
				ContentValues values = e.getContentValues(dto);
				// CONFLICT_IGNORE skips a row that violates a table constraint without raising an
				// error, and the prune below still runs and commits.
				db.insertWithOnConflict(e.getName(), null, values,
						SQLiteDatabase.CONFLICT_IGNORE);

				// 同じタイプのログで古いレコードを削除する
				String sql = e.getSQLDeleteOldRecordOver100(type);
				db.execSQL(sql);
				db.setTransactionSuccessful();
			} catch (SQLiteException ex) {
				// errors are ignored; the transaction is rolled back
			} finally {
				if (db.inTransaction()) {
					db.endTransaction();
				}
			}
		}
	}

	public ArrayList<DebugDto> extract(String type) {
		SQLiteDatabase db = DbOpenHelper.getDatabase(context);
		DebugEntity e = DebugEntity.getInstance();
		synchronized (e.getSync()) {
			Cursor cursor = null;
			try {
				db.beginTransaction();
				String sql = e.getSQLDeleteOldRecordOver100(type);
				db.execSQL(sql);
				sql = e.getSQLSelectByType(type);
				cursor = db.rawQuery(sql, null);
				db.setTransactionSuccessful();
				// The cursor is converted while the transaction is still open; the finally block
				// closes the cursor before ending the transaction.
				ArrayList<DebugDto> list = e.convert(cursor);
				return list;
			} catch (SQLiteException ex) {
				// errors are ignored; null is returned
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				if (db.inTransaction()) {
					db.endTransaction();
				}
			}
			return null;
		}
	}
	
	/**
	*description: Get last received notification from db
	*/
	public DebugDto extractLatestReceivedNotification() {
		SQLiteDatabase db = DbOpenHelper.getDatabase(context);
		DebugEntity e = DebugEntity.getInstance();
		synchronized (e.getSync()) {
			Cursor cursor = null;
			try {	
				String sql = e.getSQLSelectLatestReceivedNotification(PreferenceUtils.getServerTime(context));
				cursor = db.rawQuery(sql, null);
				ArrayList<DebugDto> list = e.convert(cursor);
				// Only the first converted row is returned; an empty result or an SQLiteException
				// gives null.
				if (!ListUtils.isEmpty(list)) {
					return list.get(0);
				}
			} catch (SQLiteException ex) {
				// errors are ignored; null is returned
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				if (db.inTransaction()) {
					db.endTransaction();
				}
			}
			return null;
		}
	}
}
