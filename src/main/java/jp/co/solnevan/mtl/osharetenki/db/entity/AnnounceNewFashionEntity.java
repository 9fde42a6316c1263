/*
 * Holds the SQL text, column names and row conversions for the AnnounceNewFashion table, served
 * through one lazily created instance. The DAO takes SQL strings and ContentValues from it and
 * locks on its sync object. Schema code can use its create, index, drop and temporary save/restore
 * statements. Each row is keyed uniquely by (wear_id, umbrella) and stores a creation time and an
 * announcement time, each as text and as a number.
 */
package jp.co.solnevan.mtl.osharetenki.db.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import jp.co.solnevan.mtl.osharetenki.db.dto.AnnounceNewFashionDto;
import jp.co.solnevan.mtl.osharetenki.db.util.DbUtils;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;

public class AnnounceNewFashionEntity extends BaseEntity {
	/**
	 * Set on the first getInstance call, under syncInstance.
	 */
	private static AnnounceNewFashionEntity instance = null;
	
	public static final String TAG = AnnounceNewFashionEntity.class.getSimpleName();
	
	public static final String TABLE_NAME = "AnnounceNewFashion";
	public static final String ID = "_id";
	public static final String WEAR_ID = "wear_id";
	public static final String UMBRELLA = "umbrella";
	public static final String LATEST_CREATED = "latest_created";
	public static final String ANNOUNCED = "announced";
	public static final String LATEST_CREATED_TEXT = "latest_created_text";
	public static final String ANNOUNCED_TEXT = "announced_text";
	
	/**
	 * syncInstance guards only the creation of the singleton; syncEntity is the lock that getSync
	 * hands out for table access.
	 */
	private static final Object syncInstance = new Object();
	private static final Object syncEntity = new Object();
	
	private AnnounceNewFashionEntity() {
	}
	
	/**
	 * The lock makes concurrent first calls all receive the same object.
	 */
	public static AnnounceNewFashionEntity getInstance() {
		synchronized(syncInstance) {
			if(null == instance) {
				instance = new AnnounceNewFashionEntity();
			}
			
			return instance;
		}
	}
	
	@Override
	public String getName() {
		return TABLE_NAME;
	}
	
	@Override
	public Object getSync() {
		return syncEntity;
	}
	
	@Override
	public String getSQLCreate() {
		StringBuilder builder = new StringBuilder();
		
		builder.append("create table if not exists ");
		builder.append(TABLE_NAME);
		builder.append("(");
		builder.append(ID);
		builder.append(" integer primary key,");
		
		builder.append(WEAR_ID);
		builder.append(" integer,");
		
		builder.append(UMBRELLA);
		builder.append(" integer,");
		
		builder.append(LATEST_CREATED_TEXT);
		builder.append(" text,");
		
		builder.append(LATEST_CREATED);
		builder.append(" integer default 0,");
		
		builder.append(ANNOUNCED_TEXT);
		builder.append(" text,");
		
		builder.append(ANNOUNCED);
		builder.append(" integer default 0,");
		
		// With unique(wear_id, umbrella) on conflict ignore, the table holds at most one row per
		// wear id and umbrella value, and inserting a duplicate pair silently writes nothing.
		builder.append(" unique ");
		builder.append("(");
		
		builder.append(WEAR_ID);
		builder.append(",");
		
		builder.append(UMBRELLA);
		builder.append(")");
		builder.append(" on conflict ignore");
		builder.append(");");
		
		return builder.toString();
	}
	
	@Override
	public String[] getSQLCreateIndex() {
		StringBuilder builder1 = new StringBuilder();
		
		builder1.append("create index ");
		builder1.append(TABLE_NAME);
		builder1.append("_index1 on ");
		builder1.append(TABLE_NAME);
		builder1.append(" ");
		builder1.append("(");
		
		builder1.append(WEAR_ID);
		builder1.append(",");
		
		builder1.append(UMBRELLA);
		
		builder1.append(");");
		
		return new String[] { builder1.toString() };
	}
	
	@Override
	public String getSQLDrop() {
		return "drop table if exists " + TABLE_NAME + ";";
	}
	
	@Override
	public final String getSQLSaveToTemporary() {
		return super.getSQLSaveToTemporary(TABLE_NAME);
	}
	
	@Override
	public final String getSQLRestoreFromTemporary(int oldVer, int newVer) {
		return super.getSQLRestoreFromTemporary(TABLE_NAME);
	}
	
	@Override
	public final String getSQLDropTemporary() {
		return super.getSQLDropTemporary(TABLE_NAME);
	}
	
	@Override
	public String getSQLSelectAll() {
		return "select * from " + TABLE_NAME + ";";
	}
	
	@Override
	public String getSQLSelectRange(int offset, int limit) {
		return null;
	}
	
	/**
	 * Builds a select for one key: wear id, umbrella, creation time and an announced condition
	 * with 0, joined with and. A null creation time is searched as 0.
	 */
	public String getSQLSelectByKey(int wearId, int umbrella, Long latest_created){
		StringBuilder builder = new StringBuilder();
		
		long latest_created_ISO = 0L;
		
		if(null != latest_created) {
			latest_created_ISO = latest_created;
		}

		builder.append("select * from ");
		builder.append(TABLE_NAME);
		builder.append(" where ");
		builder.append("(");
		
		builder.append(DbUtils.Search.generate(WEAR_ID         , wearId     ,  16));
		builder.append(" and ");
		builder.append(DbUtils.Search.generate(UMBRELLA        , umbrella   ,  16));
		builder.append(" and ");
		builder.append(DbUtils.Search.generate(LATEST_CREATED  , latest_created_ISO,  128));
		builder.append(" and ");
		builder.append(DbUtils.Search.generate(ANNOUNCED , 0L   ,  32));
		builder.append(");");
		
		return new String(builder);
	}
	
	/**
	 * Converts today's base time through the same CommonUtilities pair that recordAnnounced uses,
	 * so a row announced today matches by exact number.
	 */
	public String getSQLSelectAnnouncedToday(Context context) {
		StringBuilder builder = new StringBuilder();
		
		String todayDate = CommonUtilities.generateTodayBaseTime(context);
		
		Long todayDateInISO8601 = CommonUtilities.parseDateStringFromJST2GMT(todayDate);
		
		builder.append("select * from ");
		builder.append(TABLE_NAME);
		builder.append(" where ");
		builder.append("(");
		
		builder.append(DbUtils.Search.generate(ANNOUNCED           , todayDateInISO8601.longValue(),  16));
		builder.append(");");
		
		return new String(builder);
	}
	
	@Override
	public void putContentValues(ContentValues cv, Object object) {	
		
	}
	
	@Override
	public ContentValues getContentValues(Object... objects) {
		ContentValues cv = null;
		
		if(1 == objects.length && objects[0] instanceof AnnounceNewFashionDto) {
			cv = new ContentValues();
			final AnnounceNewFashionDto announceNewFashionDto = (AnnounceNewFashionDto)objects[0];
			
			cv.put(WEAR_ID         , announceNewFashionDto.wearId);
			cv.put(UMBRELLA        , announceNewFashionDto.umbrella);
			cv.put(LATEST_CREATED_TEXT  , announceNewFashionDto.createdAtText);
			cv.put(LATEST_CREATED  , announceNewFashionDto.createdAt);
			cv.put(ANNOUNCED_TEXT  , announceNewFashionDto.announcedAtText);
			cv.put(ANNOUNCED  , announceNewFashionDto.announcedAt);
		}

		return cv;
	}
	

	
	/**
	 * Reads rows from the cursor's current position onward into DTOs; a column absent from the
	 * result leaves that field null. The cursor is neither reset nor closed here, so the caller
	 * owns it.
	 */
	public ArrayList<AnnounceNewFashionDto> convert(Cursor cursor) {
		final ArrayList<AnnounceNewFashionDto> list = new ArrayList<AnnounceNewFashionDto>();
		while(cursor.moveToNext()) {
			AnnounceNewFashionDto dto = new AnnounceNewFashionDto();
			
			int index = -1;
			
			if(0 <= (index = cursor.getColumnIndex(WEAR_ID))) {
				dto.wearId = cursor.getInt(index);
			}
			
			if(0 <= (index = cursor.getColumnIndex(UMBRELLA))) {
				dto.umbrella = cursor.getInt(index);
			}
			
			if(0 <= (index = cursor.getColumnIndex(LATEST_CREATED_TEXT))) {			
				dto.createdAtText = cursor.getString(index);
			}
			
			if(0 <= (index = cursor.getColumnIndex(LATEST_CREATED))) {
				dto.createdAt = cursor.getLong(index);
			}
			
			if(0 <= (index = cursor.getColumnIndex(ANNOUNCED_TEXT))) {			
				dto.announcedAtText = cursor.getString(index);
			}
			
			if(0 <= (index = cursor.getColumnIndex(ANNOUNCED))) {
				dto.announcedAt = cursor.getLong(index);
			}

			list.add(dto);
		}
		
		return list;
	}
	

	/**
	 * Where clause for the creation-path update: wear id, umbrella and creation time, with a null
	 * time treated as 0. It differs from getWhereClauseUpdateAnnounced only in the last argument
	 * passed to DbUtils.Search.generate.
	 */
	public String getWhereClauseUpdateCreated(int wearId, int umbrella, Long latest_created) {
		StringBuilder builder = new StringBuilder();
		long latest_created_ISO = 0L;
		
		if(null != latest_created) {
			latest_created_ISO = latest_created;
		}
		
		builder.append(DbUtils.Search.generate(WEAR_ID               , wearId       ,  16));
		builder.append(" and ");
		builder.append(DbUtils.Search.generate(UMBRELLA              , umbrella     ,  16));
		builder.append(" and ");	
		builder.append(DbUtils.Search.generate(LATEST_CREATED , latest_created_ISO  ,  256));	
		return new String(builder);
	}
	/**
	 * Same shape as getWhereClauseUpdateCreated, used by recordAnnounced when its insert is
	 * ignored.
	 */
	public String getWhereClauseUpdateAnnounced(int wearId, int umbrella, Long latest_created) {
		StringBuilder builder = new StringBuilder();
		long latest_created_ISO = 0L;
		
		if(null != latest_created) {
			latest_created_ISO = latest_created;
		}
		
		builder.append(DbUtils.Search.generate(WEAR_ID               , wearId       ,  16));
		builder.append(" and ");
		builder.append(DbUtils.Search.generate(UMBRELLA              , umbrella     ,  16));
		builder.append(" and ");
		builder.append(DbUtils.Search.generate(LATEST_CREATED , latest_created_ISO  ,  512));	

		return new String(builder);
	}

}
