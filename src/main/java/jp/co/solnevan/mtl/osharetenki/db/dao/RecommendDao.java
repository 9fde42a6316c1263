/*
 * Stores recommendation records from the API in a local SQLite table and merges the stored rows
 * back into API response objects. Every method gets the shared database from DbOpenHelper and
 * locks on the RecommendEntity sync object, so calls from different threads run one at a time.
 * RecommendEntity also supplies the table name, the SQL text and the row conversions. SQLite
 * errors are printed and swallowed, so reads return null or 0 instead of throwing.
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
import jp.co.solnevan.mtl.osharetenki.db.dto.RecommendDto;
import jp.co.solnevan.mtl.osharetenki.db.entity.RecommendEntity;
import jp.co.solnevan.mtl.osharetenki.db.util.DbUtils;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseRecommendationsDataRecommendationsDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseRecommendationsDto;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;

public class RecommendDao {
	public static final String TAG = "RecommendDao";

	private Context context ;

	public RecommendDao( Context context ){
		this.context = context ;
	}

	/**
	 * 帯封DTOを一括登録用のメソッドです。
	 *
	 * @param kind 無効化する種別
	 * @param list 登録するリスト
	 */
	public void insertAll( int kind , final List<ApiResponseRecommendationsDataRecommendationsDto> list ){
		SQLiteDatabase db = DbOpenHelper.getDatabase( context );
		RecommendEntity entity = RecommendEntity.getInstance();
		synchronized ( entity.getSync() ) {
			try {
				db.beginTransaction();
				// The invalidation of the given kind runs in the same transaction as the inserts,
				// so if a later statement throws, ending the transaction without success rolls the
				// invalidation back too. With an empty list, only this statement runs and is
				// committed.
				db.execSQL(entity.getSQLChangeToInvalid(kind));
				ContentValues values;
				for (Integer i = 0; i < list.size(); i++) {
					// The list index goes in with each item, so the values built for a row also
					// depend on its position in the list.
					values = entity.getContentValues(list.get(i), i);
					// With CONFLICT_IGNORE, SQLite returns -1 instead of throwing when the row
					// clashes with an existing key, and that is what the check below tests.
					long insert = db.insertWithOnConflict(entity.getName(), null, values, SQLiteDatabase.CONFLICT_IGNORE);
					// 既に登録済みの場合は更新する
					if( 0 > insert ){
						// The existing row is matched on both recommend_id and kind from the
						// values just built, so a row with the same id under another kind is not
						// changed.
						db.update(entity.getName(), values
								, DbUtils.Search.generate(
									"recommend_id", values.getAsInteger( "recommend_id" ), 1)
								+ " and " + DbUtils.Search.generate(
									"kind", values.getAsInteger("kind"), 1)
								, null
						);
					}
				}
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
	 * 帯封DTOを全件削除するメソッドです。
	 */
	public void deleteAll(){
		SQLiteDatabase db = DbOpenHelper.getDatabase( context );
		RecommendEntity entity = RecommendEntity.getInstance();
		synchronized ( entity.getSync() ) {
			try {
				db.beginTransaction();
				String whereClause = null ;
				String[] whereArgs = null ;
				db.delete(entity.getName(), whereClause, whereArgs);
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
	 * シェアでロック解除する帯封を取得するメソッドです。
	 * 一致した帯封すべてにDBの情報を反映し、最後に一致したものを返します。
	 */
	public ApiResponseRecommendationsDataRecommendationsDto getRecommendationShare(ApiResponseRecommendationsDto apiResponseRecommendationsDto){

		SQLiteDatabase db = DbOpenHelper.getDatabase( context );
		RecommendEntity entity = RecommendEntity.getInstance();
		synchronized ( entity.getSync() ) {
			Cursor cursor = null;
			try {
				// クエリー実行
				cursor = db.rawQuery(entity.getSQLSelectByLockType(2), null);
				ArrayList<RecommendDto> list = entity.convert(cursor);
				cursor.close();
				ApiResponseRecommendationsDataRecommendationsDto result = null;
				// 帯封一覧からDBの情報を参照し、isReadとループ処理を再利用
				for ( ApiResponseRecommendationsDataRecommendationsDto dto : apiResponseRecommendationsDto.data.recommendations ){
					for ( RecommendDto recommendDto : list ){
						// The inner break stops at the first stored row for each item, but result
						// keeps being overwritten. So the last API item with a match is returned:
						// if items A, B and C come in and only A and C match, both are updated and
						// C is returned.
						if ( recommendDto.recommendId.equals( dto.recommendation_id ) ){
							// An item counts as read only when its stored readAt is positive.
							dto.isRead = ( 0 < recommendDto.readAt );
							dto.isUnlocked = recommendDto.isUnlocked;
							dto.lockType = recommendDto.lockType;
							dto.start = recommendDto.start;
							dto.end = recommendDto.end;
							dto.deletedAt = recommendDto.deletedAt;
							result = dto;
							break;
						}
					}
				}
				return result;
			} catch (SQLiteException e) {
				e.printStackTrace();
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}

		return null;

	}

	public List<ApiResponseRecommendationsDataRecommendationsDto> getRecommendationWrapper(List<ApiResponseRecommendationsDataRecommendationsDto> list){
		SQLiteDatabase db = DbOpenHelper.getDatabase( context );
		RecommendEntity entity = RecommendEntity.getInstance();

		synchronized ( entity.getSync() ) {
			Cursor cursor = null;
			try {
				// Kind 0 rows are loaded once and reused for every item of the list.
				cursor = db.rawQuery(entity.getSQLSelectByKind(0), null);
				ArrayList<RecommendDto> recommendDtoList = entity.convert(cursor);
				cursor.close();

				// 帯封一覧からDBの情報を参照し、isReadとloop処理を再利用
				for (ApiResponseRecommendationsDataRecommendationsDto dto : list) {
					for ( RecommendDto recommendDto : recommendDtoList ){
						if (recommendDto.recommendId.equals(dto.recommendation_id)) {
							dto.isRead = ( 0 < recommendDto.readAt );
							dto.isUnlocked = recommendDto.isUnlocked;
							dto.lockType = recommendDto.lockType;
							dto.start = recommendDto.start;
							dto.end = recommendDto.end;
							dto.deletedAt = recommendDto.deletedAt;
							break;
						}
					}
				}
				return list;
			} catch (SQLiteException e) {
				e.printStackTrace();
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}

		// Reached only after a caught SQLiteException, so callers get null instead of the list.
		return null;
	}

	public void updateRead( int pastMinutes ){
		SQLiteDatabase db = DbOpenHelper.getDatabase( context );
		RecommendEntity entity = RecommendEntity.getInstance();
		synchronized ( entity.getSync() ) {
			try {
				// サーバのカレントタイムを使用する
				ContentValues values = entity.getContentValues( PreferenceUtils.getServerTime( context ) );
				// 0の場合は全件が対象
				String whereClause = ( 0 == pastMinutes ) ? null : entity.getWhereClauseUpdateRead( pastMinutes );
				// This is one UPDATE statement with no explicit transaction. With a null where
				// clause, every row gets the new values.
				db.update(entity.getName()
						, values
						, whereClause
						, null
				);
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 帯封未読件数を取得するメソッドです。
	 *
	 * @param kind 未読件数を数えるためのコード
	 * @return int 該当する未読件数
	 */
	public int countNotRead( int kind ){

		SQLiteDatabase db = DbOpenHelper.getDatabase( context );
		RecommendEntity entity = RecommendEntity.getInstance();
		synchronized ( entity.getSync() ) {
			Cursor cursor = null;
			try {
				// クエリー実行
				cursor = db.rawQuery(entity.getSQLCountNotRead(kind), null);
				// The count is the first column of the first row. An empty result or a caught
				// exception falls through to 0.
				if (cursor.moveToFirst()) {
					return cursor.getInt(0);
				}
			} catch (SQLiteException e) {
				e.printStackTrace();
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return 0;
	}

	private class InsertThread extends Thread {

		private List<ApiResponseRecommendationsDataRecommendationsDto> list ;

		public InsertThread( final List<ApiResponseRecommendationsDataRecommendationsDto> list ){
			this.list = list ;
		}

		@Override
		public void run() {
		}

	}
}
