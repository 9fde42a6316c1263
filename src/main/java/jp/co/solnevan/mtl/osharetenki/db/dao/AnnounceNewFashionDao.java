/*
 * Records and queries announcement state for a (wear id, umbrella) pair in the AnnounceNewFashion
 * table. Every method gets SQL text, ContentValues and a shared lock from the entity's single
 * instance, so reads and writes that hold that lock cannot interleave across threads.
 * recordCreated stores a creation time with the announcement cleared. recordAnnounced stores the
 * same key with today's base time as its announcement, and the two query methods check for a
 * matching row. The umbrella value is folded to 0 or 1 on every insert, update and query, so
 * stored and searched keys agree.
 */
package jp.co.solnevan.mtl.osharetenki.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import jp.co.solnevan.mtl.osharetenki.db.DbOpenHelper;
import jp.co.solnevan.mtl.osharetenki.db.dto.AnnounceNewFashionDto;
import jp.co.solnevan.mtl.osharetenki.db.entity.AnnounceNewFashionEntity;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;

public class AnnounceNewFashionDao {
	public static final String TAG = AnnounceNewFashionDao.class.getSimpleName();
	
	private Context context;
		
	public AnnounceNewFashionDao(Context context) {
		this.context = context;
	}
	/**
	 * Folds any non-zero umbrella value to 1 and keeps 0 as 0, so 3 and -2 both become 1; using
	 * the same folding on every path keeps the key consistent.
	 */
	private int convertUmbrella(int num){
		int newNum = num;
		if(num != 0) newNum = 1; 
		return newNum;
	}
	/**
	 * Writes the key with announced text null and announced 0; if a row for the key already
	 * exists, it falls back to an update filtered by getWhereClauseUpdateCreated.
	 */
	public void recordCreated(int wearId, int umbrella, String createdAtText) {
		final SQLiteDatabase writableDB = DbOpenHelper.getDatabase(this.context);
		final AnnounceNewFashionEntity announceNewFashionEntity = AnnounceNewFashionEntity.getInstance();
		long ret = -1;
		// The lock is held across the whole transaction, so no other holder of the entity's lock
		// touches the table in between.
		synchronized(announceNewFashionEntity.getSync()) {
			try {
				writableDB.beginTransaction();
				final AnnounceNewFashionDto dto = new AnnounceNewFashionDto();
				dto.wearId = wearId;
				dto.umbrella = convertUmbrella(umbrella);
				dto.createdAtText = createdAtText;
				dto.createdAt = CommonUtilities.parseDateStringFromJST2GMT(createdAtText);
				dto.announcedAtText = null;
				dto.announcedAt = 0L;
				
				final ContentValues cv = announceNewFashionEntity.getContentValues(dto);

				// The table's unique (wear_id, umbrella) clause ignores a duplicate insert instead
				// of failing it; a negative return is taken as that case and triggers the update
				// below with the same values.
				ret = writableDB.insertWithOnConflict(announceNewFashionEntity.getName(), null, cv, SQLiteDatabase.CONFLICT_IGNORE);
				
				if(0L > ret) {
					writableDB.update(announceNewFashionEntity.getName(), cv, announceNewFashionEntity.getWhereClauseUpdateCreated(wearId, convertUmbrella(umbrella), dto.createdAt), null);
				}
				
				// Without this mark endTransaction rolls back, and an SQLiteException skips it, so
				// a failed insert or update leaves nothing written.
				writableDB.setTransactionSuccessful();
			} catch (SQLiteException e) {
				e.printStackTrace();
			} finally {
				// The transaction is ended only if one is open, which is not the case when
				// beginTransaction itself threw.
				if(writableDB.inTransaction()){
					writableDB.endTransaction();
				}
			}
		}
		
		return;
	}
		
	public void recordAnnounced(int wearId, int umbrella, String createdAtText) {
		final SQLiteDatabase writableDB = DbOpenHelper.getDatabase(this.context);
		final AnnounceNewFashionEntity announceNewFashionEntity = AnnounceNewFashionEntity.getInstance();
		long ret = -1;
		synchronized(announceNewFashionEntity.getSync()) {
			try {
				writableDB.beginTransaction();
				final AnnounceNewFashionDto dto = new AnnounceNewFashionDto();
				dto.wearId = wearId;
				dto.umbrella = convertUmbrella(umbrella);
				dto.createdAtText = createdAtText;
				dto.createdAt = CommonUtilities.parseDateStringFromJST2GMT(createdAtText);
				// announcedAt is derived from the same today-base-time string that
				// hasAnnouncedToday converts, so on the same day both produce the same number.
				dto.announcedAtText = CommonUtilities.generateTodayBaseTime(this.context);
				dto.announcedAt = CommonUtilities.parseDateStringFromJST2GMT(dto.announcedAtText);
				
				final ContentValues cv = announceNewFashionEntity.getContentValues(dto);

				ret = writableDB.insertWithOnConflict(announceNewFashionEntity.getName(), null, cv, SQLiteDatabase.CONFLICT_IGNORE);
				
				if(0L > ret) {
					// Uses the same fallback as recordCreated, but filters by
					// getWhereClauseUpdateAnnounced and writes today's announcement values.
					writableDB.update(announceNewFashionEntity.getName(), cv, announceNewFashionEntity.getWhereClauseUpdateAnnounced(wearId, convertUmbrella(umbrella), dto.createdAt), null);
				}
				
				writableDB.setTransactionSuccessful();
			} catch (SQLiteException e) {
				e.printStackTrace();
			} finally {
				if(writableDB.inTransaction()){
					writableDB.endTransaction();
				}
			}
		}
		
		return;
	}

	/**
	 * Returns true when the query from getSQLSelectByKey yields at least one row, and false when
	 * none does or an SQLiteException occurs; finally closes the cursor even on the early return.
	 */
	public boolean isAnnounced(int wearId, int umbrella, String createdAtText) {
		SQLiteDatabase readableDB = null;
		Cursor cursor = null;

	    readableDB = DbOpenHelper.getDatabase(this.context);
	    final AnnounceNewFashionEntity announceNewFashionEntity = AnnounceNewFashionEntity.getInstance();
		synchronized(announceNewFashionEntity.getSync()) {
			try{
				cursor = readableDB.rawQuery(announceNewFashionEntity.getSQLSelectByKey(wearId, convertUmbrella(umbrella), CommonUtilities.parseDateStringFromJST2GMT(createdAtText)), null);
				
				if(cursor.moveToNext()) {
					return true;
				}
			} catch (SQLiteException e){
				e.printStackTrace();
			} finally {
				if(null != cursor && !cursor.isClosed()){
					cursor.close();
				}
			}
			
			return false;
	    }
    }
	
	/**
	 * Returns true when any row's announced value equals today's base time as converted by
	 * CommonUtilities, and false otherwise or on SQLiteException.
	 */
	public boolean hasAnnouncedToday() {
		SQLiteDatabase readableDB = null;
		Cursor cursor = null;

	    readableDB = DbOpenHelper.getDatabase(this.context);
	    final AnnounceNewFashionEntity announceNewFashionEntity = AnnounceNewFashionEntity.getInstance();
		synchronized(announceNewFashionEntity.getSync()) {
			try{
				cursor = readableDB.rawQuery(announceNewFashionEntity.getSQLSelectAnnouncedToday(this.context), null);
				
				if(cursor.moveToNext()) {
					return true;
				}
			} catch (SQLiteException e){
				e.printStackTrace();
			} finally {
				if(null != cursor && !cursor.isClosed()){
					cursor.close();
				}
			}
			
			return false;
	    }
    }
}
