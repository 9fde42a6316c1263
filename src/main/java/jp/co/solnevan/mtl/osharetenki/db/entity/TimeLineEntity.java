/*
 * Defines the TimeLine table in the local SQLite database and maps timeline data to and from it.
 * One lazily created instance supplies the create, drop, select and temporary-copy SQL that
 * BaseEntity works with. Writes go through getContentValues, which stores the JSON body as a blob
 * keyed by wear ID, umbrella and language. Reads use getSQLSelectByKey and then convert, which
 * turns the first matching row back into an ApiResponseTimeLineDto and applies the stored update
 * time and refresh flag on top.
 */
package jp.co.solnevan.mtl.osharetenki.db.entity;

import android.content.ContentValues;
import android.database.Cursor;

import jp.co.solnevan.mtl.osharetenki.db.dto.TimeLineDto;
import jp.co.solnevan.mtl.osharetenki.db.util.DbUtils;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseTimeLineDto;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * @brief TimeLineテーブルエンティティ.
 */
public class TimeLineEntity extends BaseEntity {

	/// ログ用タグ.
	public static final String TAG = "TimeLineEntity";

	/**
	 * Lock that guards the lazy creation of instance in getInstance.
	 */
	private static final Object syncInstance = new Object();
	private static TimeLineEntity instance = null;

	/**
	 * Lock that getSync returns for this table, kept apart from the creation lock.
	 */
	private static final Object syncEntity = new Object();

	/// テーブル名.
	public static final String TABLE_NAME = "TimeLine";
	/// ID.
	public static final String ID = "_id";
	/// 着こなしID.
	public static final String WEAR_ID = "wear_id";
	/// 傘.
	public static final String UMBRELLA = "umbrella";
	/// 言語情報.
	public static final String IS_JAPANESE = "is_japanese";
	/// 更新日時.
	public static final String UPDATED = "update_at";
	/// 生JSON.
	public static final String RAW_JSON = "raw_json";
	/// リフレッシュフラグ.
	public static final String NEED_REFRESH = "need_refresh";

	private TimeLineEntity() {
	}

	/**
	 * @brief インスタンスの生成.
	 * @return インスタンス
	 */
	public static TimeLineEntity getInstance() {
		// The check and the assignment both happen inside the lock, so two threads cannot each
		// create an instance.
		synchronized (syncInstance) {
			if (instance == null) {
				instance = new TimeLineEntity();
			}
			return instance;
		}
	}

	@Override
	public Object getSync() {
		return syncEntity;
	}

	@Override
	public final String getSQLSaveToTemporary() {
		return super.getSQLSaveToTemporary(TABLE_NAME);
	}

	@Override
	public final String getSQLRestoreFromTemporary(int oldVersion, int newVersion) {
		// バージョン14未満からの移行時は復元しない
		if (14 > oldVersion) {
			// An older version below 14, such as 13, gets null, so no restore statement is
			// produced and the saved rows are not put back.
			return null;
		}
		return super.getSQLRestoreFromTemporary(TABLE_NAME);
	}

	@Override
	public final String getSQLDropTemporary() {
		return super.getSQLDropTemporary(TABLE_NAME);
	}

	// ---------------------------------------------------------------------------//
	//                            以下継承用メソッド
	// ---------------------------------------------------------------------------//
	@Override
	public String getName() {
		return TABLE_NAME;
	}

	@Override
	public String getSQLCreate() {
		StringBuilder sb = new StringBuilder();
		sb.append("create table if not exists ");
		sb.append(TABLE_NAME);
		sb.append("(");
		sb.append(ID + " integer primary key");
		sb.append("," + WEAR_ID + " integer");
		sb.append("," + UMBRELLA + " integer");
		sb.append("," + IS_JAPANESE + " text");
		sb.append("," + UPDATED + " integer default 0");
		sb.append("," + RAW_JSON + " blob");
		sb.append("," + NEED_REFRESH + " text");
		// An insert whose wear ID, umbrella and language all match an existing row is silently
		// dropped. Because non-Japanese rows are stored as -1, -1, "false", at most one such row
		// can exist.
		sb.append(", unique (" + WEAR_ID + "," + UMBRELLA + "," + IS_JAPANESE + ") on conflict ignore");
		sb.append(");");

		return sb.toString();
	}

	@Override
	public String[] getSQLCreateIndex() {
		return new String[0];
	}

	@Override
	public String getSQLDrop() {
		StringBuilder sb = new StringBuilder();
		sb.append("drop table if exists ");
		sb.append(TABLE_NAME);
		sb.append(";");

		return sb.toString();
	}

	@Override
	public String getSQLSelectAll() {
		StringBuilder sb = new StringBuilder();
		sb.append("select * from ");
		sb.append(TABLE_NAME);
		sb.append(";");

		return sb.toString();
	}

	@Override
	public String getSQLSelectRange(int limit, int offset) {
		// No range query is provided for this table.
		return null;
	}

	/**
	 * @brief 指定したキーに該当するものを返す.
	 * @param wearId       着こなしID
	 * @param umbrella     傘界隈ID
	 * @param isJapanese   言語
	 * @return SQL文字列
	 */
	public String getSQLSelectByKey(final int wearId, final int umbrella, final boolean isJapanese) {
		// Japanese lookups match wear ID and umbrella. Every other lookup matches only is_japanese
		// = "false", because getContentValues stores every non-Japanese row with -1 for both IDs.
		if (isJapanese) {
			StringBuilder sb = new StringBuilder();
			sb.append("select * from ");
			sb.append(TABLE_NAME);
			sb.append(" where (");
			sb.append(DbUtils.Search.generate(WEAR_ID, wearId, 1));
			sb.append(" and ");
			sb.append(DbUtils.Search.generate(UMBRELLA, umbrella, 1));
			sb.append(");");

			return sb.toString();
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append("select * from ");
			sb.append(TABLE_NAME);
			sb.append(" where (");
			sb.append(DbUtils.Search.generate(IS_JAPANESE, String.valueOf(false), 1));
			sb.append(");");

			return sb.toString();
		}
	}

	@Override
	public void putContentValues(ContentValues values, Object data) {
		if (values != null) {
			// Only a Long or a Boolean changes values. Any other type, or a null values, leaves it
			// untouched.
			if (data instanceof Long) {
				// 更新日時
				values.put(UPDATED, (Long) data);
			}
			// The flag is kept as the text "true" or "false", which convert reads back with
			// Boolean.valueOf.
			if (data instanceof Boolean) {
				// リフレッシュフラグ
				values.put(NEED_REFRESH, String.valueOf(data));
			}
		}
	}

	@Override
	public ContentValues getContentValues(Object... datas) {
		ContentValues values = new ContentValues();

		// Each TimeLineDto writes the same keys, so when several are passed the last one wins.
		// Arguments of other types are skipped.
		for (Object data : datas) {
			if (data instanceof TimeLineDto) {
				TimeLineDto dto = (TimeLineDto) data;

				if (dto.isJapanese) {
					values.put(WEAR_ID, dto.wearId);
					values.put(UMBRELLA, dto.umbrella);
				} else {
					// Non-Japanese data drops its IDs, so it always lands on the same unique key.
					values.put(WEAR_ID, -1);
					values.put(UMBRELLA, -1);
				}
				values.put(IS_JAPANESE, Boolean.toString(dto.isJapanese));

				values.put(UPDATED, dto.updated);
				try {
					// If dto.json does not parse, the error is printed and RAW_JSON is left out of
					// values, while the other columns are still written.
					values.put(RAW_JSON, DbUtils.JSONObjectToByteArray(new JSONObject(dto.json)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Every write clears the refresh flag; putContentValues with a Boolean can set it
				// afterwards.
				values.put(NEED_REFRESH, Boolean.toString(false));
			}
		}

		return values;
	}

	/**
	 * @brief Cursorの先頭行より取得.
	 * @param cursor カーソルオブジェクト
	 * @return ApiResponseTimeLineDto
	 */
	public ApiResponseTimeLineDto convert(Cursor cursor) {
		// データなしのチェック
		if (cursor.moveToFirst()) {
			// Any exception here is swallowed and the method returns null. Examples are a missing
			// RAW_JSON column or JSON that Gson cannot map.
			try {
				int index = cursor.getColumnIndex(RAW_JSON);
				byte[] bytes = cursor.getBlob(index);
				JSONObject json = DbUtils.byteArrayToJSONObject(bytes);

				if (json != null) {
					// Only fields marked with Gson's @Expose annotation are filled from the stored
					// JSON.
					Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
					ApiResponseTimeLineDto dto = gson.fromJson(json.toString(), ApiResponseTimeLineDto.class);

					// The row's update time and refresh flag are written onto the DTO after
					// parsing, replacing any value Gson set for those fields.
					index = cursor.getColumnIndex(UPDATED);
					if (0 <= index) {
						dto.updatedAt = cursor.getLong(index);
					}
					index = cursor.getColumnIndex(NEED_REFRESH);
					if (0 <= index) {
						// Boolean.valueOf gives true only for "true" in any letter case; null or
						// any other text gives false.
						dto.needRefresh = Boolean.valueOf(cursor.getString(index));
					}

					return dto;
				}
			} catch (Exception e) {
			}
		}

		// Reached when the cursor is empty, when the blob decodes to null, or after a caught
		// exception.
		return null;
	}
}
