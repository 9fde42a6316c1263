/*
 * Keeps the local popup table in step with popup lists fetched from the server and returns the
 * popups still waiting to be shown. Each database method takes the lock object of the PopupEntity
 * singleton first, so reads and writes made through this class do not interleave. insertAll brings
 * the table in line with a fetched list in one transaction: it deletes rows whose ids are missing
 * from the list, inserts new rows and updates existing ones. The update methods rewrite a single
 * row after a user action, and the extract methods let the entity build a query from the stored
 * server time and the language setting. SQLite errors are printed and swallowed, and the extract
 * methods then return null.
 */
package jp.co.solnevan.mtl.osharetenki.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.mtl.osharetenki.db.DbOpenHelper;
import jp.co.solnevan.mtl.osharetenki.db.dto.PopupDto;
import jp.co.solnevan.mtl.osharetenki.db.entity.PopupEntity;
import jp.co.solnevan.mtl.osharetenki.db.util.DbUtils;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponsePopupsDataPopupsDto;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;

public class PopupDao {

	public static final String TAG = "PopupDao";

	/**
	 * Used to open the database and to read the server time and language preferences.
	 */
	private Context context;

	public PopupDao(Context context) {
		this.context = context;
	}

	/**
	 * 取得したポップアップ情報をDBに挿入する
	 *
	 * @param list
	 */
	public void insertAll(List<ApiResponsePopupsDataPopupsDto> list) {
		SQLiteDatabase db = DbOpenHelper.getDatabase(context);
		PopupEntity entity = PopupEntity.getInstance();
		// The same lock guards every other method here, so a reader never sees a half-applied
		// sync.
		synchronized (entity.getSync()) {
			Cursor c = null;
			try {
				// If anything below throws, the finally block ends the transaction without
				// setTransactionSuccessful, which rolls back the deletes and inserts together.
				db.beginTransaction();
				// 現在すべてのデータを取得
				String sql = entity.getSQLSelectAll();
				c = db.rawQuery(sql, null);
				// Snapshot of the current rows, used only to find ids that the new list no longer
				// contains.
				ArrayList<PopupDto> dtoList = entity.convert(c);
				// Closed early because the cursor is not needed past this point; the finally block
				// closes it only if it is still open.
				c.close();

				// モデルに格納
				ContentValues values;
				// 存在しないデータを削除
				List<Integer> ids = getDeletedIdList(dtoList, list);
				// Example: the table holds ids 1, 2 and 3 and the list holds 2, 3 and 4. Id 1 is
				// deleted here, 2 and 3 fail to insert below and are updated, and 4 is inserted.
				for (int id : ids) {
					db.delete(entity.getName(), DbUtils.Search.generate("popup_id", id, 1), null);
				}
				// データの挿入
				for (ApiResponsePopupsDataPopupsDto dto : list) {
					values = entity.getContentValues(dto);
					// A negative id means the row was not inserted, which is taken as a clash with
					// an existing popup_id.
					long insertId = db.insertWithOnConflict(entity.getName(), null, values, SQLiteDatabase.CONFLICT_IGNORE);
					if (insertId < 0) {
						// 挿入失敗の場合は更新してみる
						int updatedId = values.getAsInteger("popup_id").intValue();
						db.update(entity.getName(), values, DbUtils.Search.generate("popup_id", updatedId, 1), null);
					}
				}
				// Without this call, endTransaction in the finally block rolls the transaction
				// back.
				db.setTransactionSuccessful();
			} catch (SQLiteException e) {
				e.printStackTrace();
			} finally {
				if (c != null && !c.isClosed()) {
					c.close();
				}
				// Checked so the transaction is ended even when beginTransaction itself was the
				// call that threw.
				if (db.inTransaction()) {
					db.endTransaction();
				}
			}
		}
	}

	/**
	 * 消してもよさそうなデータを削除
	 */
	public void deleteNotDisplayed() {
		SQLiteDatabase db = DbOpenHelper.getDatabase(context);
		PopupEntity entity = PopupEntity.getInstance();
		synchronized (entity.getSync()) {
			try {
				db.beginTransaction();
				String where = DbUtils.Search.generate("displayed_at", 0L, 1);
				db.delete(entity.getName(), where, null);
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
	 * ユーザからのアクションに応じてレコードを書き換える
	 * @param dto
	 * @param isDisplayed true:表示済みとマークする
	 */
	public void update(ApiResponsePopupsDataPopupsDto dto, boolean isDisplayed) {
		SQLiteDatabase db = DbOpenHelper.getDatabase(context);
		PopupEntity entity = PopupEntity.getInstance();
		synchronized (entity.getSync()) {
			try {
				// Stays 0 unless the popup is being marked as displayed, in which case the stored
				// server time is written.
				long displayTime = 0L;
				if (isDisplayed) {
					displayTime = PreferenceUtils.getServerTime(context);
				}
				ContentValues values = entity.getContentValues(dto, displayTime);
				// A single statement, so no transaction is opened; the row is found by the
				// response dto's popup_id.
				db.update(entity.getName(), values, DbUtils.Search.generate("popup_id", dto.popup_id.intValue(), 1), null);
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * ユーザからのアクションに応じてレコードを書き換える
	 *
	 * @param dto
	 */
	public void update(PopupDto dto) {
		SQLiteDatabase db = DbOpenHelper.getDatabase(context);
		PopupEntity entity = PopupEntity.getInstance();
		synchronized (entity.getSync()) {
			try {
				ContentValues values = entity.getContentValues(dto);
				// Same as the other update, except the row key comes from the local dto's id
				// field.
				db.update(entity.getName(), values, DbUtils.Search.generate("popup_id", dto.id.intValue(), 1), null);
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 表示可能かつ表示されていないデータを引き出す
	 *
	 * @return ArrayList<PopupDto>
	 */
	public ArrayList<PopupDto> extractNotDisplayed() {
		SQLiteDatabase db = DbOpenHelper.getDatabase(context);
		PopupEntity entity = PopupEntity.getInstance();
		synchronized (entity.getSync()) {
			Cursor c = null;
			try {
				String language = PreferenceUtils.getLanguageParameterValue(context);
				// Filtering by server time and language happens in the SQL that the entity builds,
				// not in Java.
				c = db.rawQuery(entity.getSQLSelectNotDisplayed(context, PreferenceUtils.getServerTime(context), language), null);
				// convert runs before the finally block closes the cursor, so the returned list is
				// built in full first.
				return entity.convert(c);
			} catch (SQLiteException e) {
				e.printStackTrace();
			} finally {
				if (c != null && !c.isClosed()) {
					c.close();
				}
			}
			// Reached only after a SQLiteException, so callers must handle null as well as an
			// empty list.
			return null;
		}
	}

	/**
	 * 表示可能かつ表示されていないデータを引き出す
	 * (あくまで占いメニューのためだけに存在してるやつ)
	 *
	 * @return ArrayList<PopupDto>
	 */
	public ArrayList<PopupDto> extractNotDisplayedDivination() {
		SQLiteDatabase db = DbOpenHelper.getDatabase(context);
		PopupEntity entity = PopupEntity.getInstance();
		synchronized (entity.getSync()) {
			Cursor c = null;
			try {
				String language = PreferenceUtils.getLanguageParameterValue(context);
				c = db.rawQuery(entity.getSQLSelectNotDisplayedDivination(context, PreferenceUtils.getServerTime(context), language), null);
				return entity.convert(c);
			} catch (SQLiteException e) {
				e.printStackTrace();
			} finally {
				if (c != null && !c.isClosed()) {
					c.close();
				}
			}
			return null;
		}
	}

	/**
	 * 新しい取得データと比較し、指定の存在しないデータのIDリストを取得する
	 *
	 * @param dbList
	 * @param current
	 * @return
	 */
	private ArrayList<Integer> getDeletedIdList(ArrayList<PopupDto> dbList, List<ApiResponsePopupsDataPopupsDto> current) {
		// Nested scan comparing Integer ids with equals, so ids are matched by value. If current
		// is empty, every stored id is returned and insertAll then clears the table.
		ArrayList<Integer> deletedIds = new ArrayList<Integer>();
		for (PopupDto dbDto : dbList) {
			boolean isFind = false;
			for (ApiResponsePopupsDataPopupsDto currentDto : current) {
				if (dbDto.id.equals(currentDto.popup_id)) {
					isFind = true;
				}
			}
			if (!isFind) {
				deletedIds.add(dbDto.id);
			}
		}
		return deletedIds;
	}

	private class InsertThread extends Thread {
		private List<ApiResponsePopupsDataPopupsDto> list;

		public InsertThread(List<ApiResponsePopupsDataPopupsDto> list) {
			this.list = list;
		}

		@Override
		public void run() {
		}
	}

}
