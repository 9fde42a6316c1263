/*
 * Stores and reads collection rows through the shared CollectionEntity, which supplies the SQL
 * text, table name, row conversion and a lock object that every method here synchronizes on.
 * overwrite replaces the whole table in one transaction. The read methods list rows, list
 * non-default rows, count locked rows against the server time, or merge stored lock state into
 * recommendation objects. The language values are read once in the constructor, so an instance
 * keeps using the setting that was current when it was built.
 */
package jp.co.solnevan.mtl.osharetenki.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.db.DbOpenHelper;
import jp.co.solnevan.mtl.osharetenki.db.dto.CollectionDto;
import jp.co.solnevan.mtl.osharetenki.db.entity.CollectionEntity;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseCoordinatesDataCollectionsDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseRecommendationsDataRecommendationsDto;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;

public class CollectionDao {

	public static final String TAG = "CollectionDao";
	
	private Context context;
	/**
	 * Compared with settingLanguage in extract to choose between the full select and the
	 * default-and-unlocked select.
	 */
	private String japanese;
	private String settingLanguage;

	public CollectionDao(Context context) {
		this.context = context;
		japanese = context.getString(R.string.label_app_settings_locale_japanese);
		settingLanguage = PreferenceUtils.getLanguageParameterValue(context);
	}

	/**
	 * Deletes every row and then inserts one row per DTO inside a single transaction, so an empty
	 * list leaves the table empty. If an SQLiteException is thrown, setTransactionSuccessful is
	 * skipped and endTransaction in the finally block rolls back, keeping the previous rows.
	 */
	public void overwrite(List<ApiResponseCoordinatesDataCollectionsDto> list) {
		SQLiteDatabase db = DbOpenHelper.getDatabase(context);
		CollectionEntity e = CollectionEntity.getInstance();
		synchronized (e.getSync()) {
			try {
				db.beginTransaction();

				// レコードを削除する
				String sql = e.getSQLDeleteAll();
				db.execSQL(sql);

				for (ApiResponseCoordinatesDataCollectionsDto dto : list) {
					ContentValues values = e.getContentValues(dto);
					db.insert(e.getName(), null, values);
				}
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


	/**
	 * Collects the map's non-null values in key iteration order and delegates to the list
	 * overload; returns null rather than an empty list when no value is non-null.
	 */
	public ArrayList<ApiResponseRecommendationsDataRecommendationsDto> getRecommendationsListWrapper(
			Map<String, ApiResponseRecommendationsDataRecommendationsDto> map) {
		List<ApiResponseRecommendationsDataRecommendationsDto> shareText = new ArrayList<ApiResponseRecommendationsDataRecommendationsDto>();
		for (String key : map.keySet()) {
			if (map.get(key) != null) {
				shareText.add(map.get(key));
			}
		}
		if (shareText.size() > 0) {
			return getRecommendationsListWrapper(shareText);
		}

		return null;
	}
	/**
	* description: Get Full  Recommendations list with lock /Unlock data
	*/
	public ArrayList<ApiResponseRecommendationsDataRecommendationsDto> getRecommendationsListWrapper(List<ApiResponseRecommendationsDataRecommendationsDto> recomendationslist ) {
		// Each recommendation object passed in is changed in place and the same objects are
		// returned in input order; null is returned only when an SQLiteException occurs.
		SQLiteDatabase db = DbOpenHelper.getDatabase(context);
		CollectionEntity e = CollectionEntity.getInstance();
		synchronized (e.getSync()) {
			Cursor cursor = null;
			try {
				ArrayList<ApiResponseRecommendationsDataRecommendationsDto> recommendationFilteredlist=new ArrayList<ApiResponseRecommendationsDataRecommendationsDto>();						
				String sql = e.getSQLSelectAll();
				cursor = db.rawQuery(sql, null);
				ArrayList<CollectionDto> list = e.convert(cursor);
				cursor.close();
				
				//by default
			 for (ApiResponseRecommendationsDataRecommendationsDto recomendationsDto : recomendationslist) {
				 	recomendationsDto.isUnlocked  = false;
				 	recomendationsDto.lockType = 0;
				 	 for (CollectionDto collectionsDto : list) {
				 		 // A row matches when both category type and wear id are equal, e.g.
				 		 // category "a" with wear "b" only matches a stored "a"/"b" row; only the
				 		 // first matching row is copied because of the break.
				 		 if ((collectionsDto.categoryType.equals(recomendationsDto.category_type)) && ( collectionsDto.wearId.equals(recomendationsDto.wear_id))){
				 			 
				 			 recomendationsDto.isUnlocked = collectionsDto.isUnlocked;
				 			 recomendationsDto.lockType = collectionsDto.lockType;
				 			 recomendationsDto.start = collectionsDto.start;
				 			 recomendationsDto.end = collectionsDto.end;
				 			 recomendationsDto.deletedAt = collectionsDto.deleted;				 			 
							 break;
				 		 }
				 	 }
				 	recommendationFilteredlist.add(recomendationsDto);
				}
			
				return recommendationFilteredlist;
			} catch (SQLiteException ex) {
				ex.printStackTrace();
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
			return null;
		}
		
	}

	public ArrayList<CollectionDto> extract() {
		SQLiteDatabase db = DbOpenHelper.getDatabase(context);
		CollectionEntity e = CollectionEntity.getInstance();
		synchronized (e.getSync()) {
			Cursor cursor = null;
			try {
				String sql = null;
				// Japanese users see all stored collections; any other language sees only default
				// and unlocked ones.
				if (japanese.equals(settingLanguage)) {
					sql = e.getSQLSelectAll();
				} else {
					sql = e.getSQLSelectDefaultAndUnlocked();
				}
				cursor = db.rawQuery(sql, null);
				ArrayList<CollectionDto> list = e.convert(cursor);
				return list;
			} catch (SQLiteException ex) {
				ex.printStackTrace();
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
			return null;
		}
	}

	
	/**
	 * description: Get collections other than the default ones
	 */
	public ArrayList<CollectionDto> extractNotDefault() {
		SQLiteDatabase db = DbOpenHelper.getDatabase(context);
		CollectionEntity e = CollectionEntity.getInstance();
		synchronized (e.getSync()) {
			Cursor cursor = null;
			try {
				String sql = e.getSQLSelectNotDefault();
				cursor = db.rawQuery(sql, null);
				ArrayList<CollectionDto> list = e.convert(cursor);
				return list;
			} catch (SQLiteException ex) {
				ex.printStackTrace();
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
			return null;
		}
	}

	/**
	 * Counts rows that the entity's locked query selects for the current server time by converting
	 * them and taking the list size; 0 is returned both when none are locked and when the query
	 * fails.
	 */
	public int countLocked() {
		SQLiteDatabase db = DbOpenHelper.getDatabase(context);
		CollectionEntity e = CollectionEntity.getInstance();
		synchronized (e.getSync()) {
			Cursor cursor = null;
			try {
				String sql = e.getSQLSelectLocked(PreferenceUtils
						.getServerTime(context));
				cursor = db.rawQuery(sql, null);
				ArrayList<CollectionDto> list = e.convert(cursor);
				return list.size();
			} catch (SQLiteException ex) {
				ex.printStackTrace();
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
			return 0;
		}
	}

	private class InsertThread extends Thread {
		private List<ApiResponseCoordinatesDataCollectionsDto> list;

		public InsertThread(List<ApiResponseCoordinatesDataCollectionsDto> list) {
			this.list = list;
		}

		@Override
		public void run() {
		}
		
		
	}

}
