/*
 * Tracks, for each data type, whether the server data needs fetching again, in a raw JSON table
 * keyed by type strings such as "updates", "recommendations" or "divination_03".
 * insertUpdates(dto) writes the server's update times per type and raises each row's needRefresh
 * flag. The isNeedToGet methods read those flags, the insert methods store fetched JSON and clear
 * the flag, and the get methods parse the stored JSON with Gson. Every read and write holds the
 * lock of the RawJsonEntity singleton, and each write tries an insert first and falls back to an
 * update of the existing type row.
 */
package jp.co.solnevan.mtl.osharetenki.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import java.util.ArrayList;

import jp.co.solnevan.mtl.osharetenki.db.DbOpenHelper;
import jp.co.solnevan.mtl.osharetenki.db.dto.RawJsonDto;
import jp.co.solnevan.mtl.osharetenki.db.entity.RawJsonEntity;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponsePopupAdsDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponsePopupsDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseRecommendationsDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseRegionalNoticesDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseUpdateDataLocalesDivinationDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseUpdateDataLocalesDto;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;

import com.google.gson.Gson;

public class RawJsonDao {

	private Context context = null;
	/**
	 * One Gson instance is reused by all the get methods to parse stored JSON.
	 */
	private Gson gson = null;

	public RawJsonDao(Context context) {
		this.context = context;
		this.gson = new Gson();
	}

	/**
	 * 更新情報のRawJsonをDBに格納する。
	 *
	 * @param dto
	 */
	public void insertUpdates(ApiResponseUpdateDataLocalesDto dto) {
		if (dto != null) {
			// Stamps the "updates" row with the device clock rather than a server time;
			// isNeedToGetUpdates measures its hourly interval from this stamp.
			insertUpdateAt("updates", System.currentTimeMillis(), true);
			if (dto.popup_ads != null) {
				insertUpdateAt("popup_ads", CommonUtilities.parseDateStringFromJST2GMT(dto.popup_ads.updated_at), false);
			}
			insertUpdateAt("coordinates", CommonUtilities.parseDateStringFromJST2GMT(dto.coordinates.updated_at), false);
			// Each call returns true only when a row was inserted or an existing row was updated.
			boolean recommendationsInserted = insertUpdateAt("recommendations", CommonUtilities.parseDateStringFromJST2GMT(dto.recommendations.android_updated_at), false);
			boolean extraRecommendationsInserted = insertUpdateAt("extra_recommendations", CommonUtilities.parseDateStringFromJST2GMT(dto.extra_recommendations.android_updated_at), false);
			boolean popupsNeedRefresh = false;
			// Example: if only the recommendations time moved forward, the flag is true, and the
			// popups and regional_notices rows are then updated by type alone, whatever their own
			// times.
			if (recommendationsInserted || extraRecommendationsInserted) {
				popupsNeedRefresh = true;
			}
			insertUpdateAt("popups", CommonUtilities.parseDateStringFromJST2GMT(dto.popups.android_updated_at), popupsNeedRefresh);
			if (dto.notices != null) {
				insertUpdateAt("regional_notices", CommonUtilities.parseDateStringFromJST2GMT(dto.notices.android_updated_at), popupsNeedRefresh);
			}
			if (dto.divinations != null) {
				for (ApiResponseUpdateDataLocalesDivinationDto divinationDto : dto.divinations) {
					// "%02d" pads the month, so 3 gives "divination_03", the same key used by
					// isNeedToGetDivination and resetAll.
					insertUpdateAt(String.format("divination_%02d", divinationDto.month), CommonUtilities.parseDateStringFromJST2GMT(divinationDto.updated_at), false);
				}
			}
		}
	}

	/**
	 * Goes through insert, so the "updates" row gets this JSON and a cleared flag.
	 */
	public void insertUpdates(String json) {
		insert("updates", json);
	}

	public String getUpdatesRawJson() {
		RawJsonDto dto = extract("updates");
		return (dto == null) ? null : dto.json;
	}

	/**
	 * Builds a row for the type with the given time, inserts it if the type is new, and otherwise
	 * updates it under the clause chosen by forceUpdate.
	 */
	private boolean insertUpdateAt(String type, Long at, boolean forceUpdate) {
		SQLiteDatabase db = DbOpenHelper.getDatabase(context);
		RawJsonEntity entity = RawJsonEntity.getInstance();
		synchronized (entity.getSync()) {
			boolean result = false;
			try {
				RawJsonDto dto = new RawJsonDto();
				dto.type = type;
				// A time that could not be parsed is stored as 0.
				if (at != null) {
					dto.updatedAt = at;
				}
				else {
					dto.updatedAt = 0L;
				}
				// Every type except "updates" is flagged for a new fetch; the "updates" row keeps
				// the dto's default value.
				if (!"updates".equals(type)) {
					dto.needRefresh = true;
				}
				ContentValues values = entity.getContentValues(dto);
				/* 基本はINSERTしてみる。存在する場合0 > insertIdになる。*/
				long insertId = db.insertWithOnConflict(entity.getName(), null, values, SQLiteDatabase.CONFLICT_IGNORE);
				// A non-negative id means the type had no row yet, which counts as a change.
				result = 0 <= insertId;
				if (!result) {
					if (forceUpdate) {
						// Forced updates match on type alone, so the row is rewritten regardless
						// of its stored time.
						int status = db.update(entity.getName(), values, entity.getWhereClauseMatchType(type), null);
						result = 0 < status;
					}
					else {
						// Otherwise the clause also carries the new time, and result is true only
						// if some row matched it.
						int status = db.update(entity.getName(), values, entity.getWhereClauseMatchTypeAndNewer(type, dto.updatedAt), null);
						result = 0 < status;
					}
				}
			} catch (SQLiteException e) {
				// Errors count as no change, so a failing write never forces popups to refresh.
				result = false;
			}
			return result;
		}
	}

	/**
	 * コーディネート情報を取得済みとしてDBに記録する。
	 */
	public void insertCoordinates() {
		// No JSON is stored; the row only records that coordinates were fetched and clears the
		// refresh flag.
		insert("coordinates", null);
	}

	/**
	 * おすすめカテゴリ情報のRawJsonをDBに格納する
	 *
	 * @param json
	 */
	public void insertRecommendations(String json) {
		insert("recommendations", json);
	}

	/**
	 * おすすめカテゴリ追加分情報のRawJsonをDBに格納する
	 *
	 * @param json
	 */
	public void insertExtraRecommendations(String json) {
		insert("extra_recommendations", json);
	}

	/**
	 * ポップ広告情報のRawJsonをDBに格納する
	 *
	 * @param json
	 */
	public void insertPopupAds(String json) {
		insert("popup_ads", json);
	}

	/**
	 * ポップアップ情報のRawJsonをDBに格納する
	 *
	 * @param json
	 */
	public void insertPopups(String json) {
		insert("popups", json);
	}

	/**
	 * 地域のお知らせ情報のRawJsonをDBに格納する
	 *
	 * @param json
	 */
	public void insertRegionalNotices(String json) {
		insert("regional_notices", json);
	}

	/**
	 * 占い情報のRawJsonをDBに格納する
	 *
	 * @param month
	 */
	public void insertDivination(int month) {
		insert(String.format("divination_%02d", month), null);
	}

	/**
	 * Writes the given JSON under the type and sets needRefresh to false, which marks the data as
	 * current.
	 */
	private void insert(String type, String json) {
		SQLiteDatabase db = DbOpenHelper.getDatabase(context);
		RawJsonEntity entity = RawJsonEntity.getInstance();
		synchronized (entity.getSync()) {
			try {
				RawJsonDto dto = new RawJsonDto();
				dto.type = type;
				dto.json = json;
				dto.needRefresh = false;
				ContentValues values = entity.getContentValues(dto);
				/* 基本はINSERTしてみる。存在する場合0 > insertIdになる。*/
				long insertId = db.insertWithOnConflict(entity.getName(), null, values, SQLiteDatabase.CONFLICT_IGNORE);
				if (0 > insertId) {
					// The row already exists, so it is overwritten by type, replacing its JSON and
					// clearing its flag.
					db.update(entity.getName(), values, entity.getWhereClauseMatchType(type), null);
				}
			} catch (SQLiteException e) {
			}
		}
	}

	/**
	 * RawJsonを取得する必要があるかを
	 *
	 * @return
	 */
	public boolean isNeedToGetUpdates() {
		RawJsonDto dto = extract("updates");
		// 60 * 60 * 1000 is 3,600,000 ms, one hour. Stamped at 10:00 and checked at 10:59, this
		// returns false; at 11:01 it returns true. A missing row also returns true.
		return ((dto == null) || (System.currentTimeMillis() - dto.updatedAt) > (60 * 60 * 1000));
	}

	public boolean isNeedToGetCoordinates() {
		RawJsonDto dto = extract("coordinates");
		// A missing row means the type was never fetched, so a fetch is needed.
		return (dto != null) ? dto.needRefresh : true;
	}

	public boolean isNeedToGetRecommendations() {
		RawJsonDto dto = extract("recommendations");
		return (dto != null) ? dto.needRefresh : true;
	}

	public boolean isNeedToGetExtraRecommendations() {
		RawJsonDto dto = extract("extra_recommendations");
		return (dto != null) ? dto.needRefresh : true;
	}

	public boolean isNeedToGetPopupAds() {
		RawJsonDto dto = extract("popup_ads");
		return (dto != null) ? dto.needRefresh : true;
	}

	public boolean isNeedToGetPopups() {
		RawJsonDto dto = extract("popups");
		return (dto != null) ? dto.needRefresh : true;
	}

	public boolean isNeedToGetRegionalNotices() {
		RawJsonDto dto = extract("regional_notices");
		return (dto != null) ? dto.needRefresh : true;
	}

	public boolean isNeedToGetDivination(int month) {
		RawJsonDto dto = extract(String.format("divination_%02d", month));
		// Unlike the other types, a missing divination row means no fetch is needed.
		return (dto != null) ? dto.needRefresh : false;
	}

	public ApiResponseRecommendationsDto getRecommendations() {
		RawJsonDto dto = extract("recommendations");
		// A null or empty JSON, as left by reset or insertCoordinates, yields null instead of a
		// parse.
		return (dto != null && !TextUtils.isEmpty(dto.json)) ? gson.fromJson(dto.json, ApiResponseRecommendationsDto.class) : null;
	}

	public ApiResponseRecommendationsDto getExtraRecommendations() {
		RawJsonDto dto = extract("extra_recommendations");
		return (dto != null && !TextUtils.isEmpty(dto.json)) ? gson.fromJson(dto.json, ApiResponseRecommendationsDto.class) : null;
	}

	public ApiResponsePopupAdsDto getPopupAds() {
		RawJsonDto dto = extract("popup_ads");
		return (dto != null && !TextUtils.isEmpty(dto.json)) ? gson.fromJson(dto.json, ApiResponsePopupAdsDto.class) : null;
	}

	public ApiResponsePopupsDto getPopups() {
		RawJsonDto dto = extract("popups");
		return (dto != null && !TextUtils.isEmpty(dto.json)) ? gson.fromJson(dto.json, ApiResponsePopupsDto.class) : null;
	}

	public ApiResponseRegionalNoticesDto getRegionalNotices() {
		RawJsonDto dto = extract("regional_notices");
		return (dto != null && !TextUtils.isEmpty(dto.json)) ? gson.fromJson(dto.json, ApiResponseRegionalNoticesDto.class) : null;
	}

	/**
	 * Returns the first row matched for the type, or null when there is none or the query fails;
	 * the cursor is closed after conversion.
	 */
	private RawJsonDto extract(String type) {
		SQLiteDatabase db = DbOpenHelper.getDatabase(context);
		RawJsonEntity entity = RawJsonEntity.getInstance();
		synchronized (entity.getSync()) {
			Cursor c = null;
			try {
				c = db.rawQuery(entity.getSQLSelectByType(type), null);
				ArrayList<RawJsonDto> dtoList = entity.convert(c);
				if (dtoList != null && dtoList.size() > 0) {
					RawJsonDto dto = dtoList.get(0);
					return dto;
				}
				else {
					return null;
				}
			} catch (SQLiteException e) {
				return null;
			} finally {
				if (c != null && !c.isClosed()) {
					c.close();
				}
			}
		}
	}

	/**
	 * "updates" and "popup_ads" are left unchanged. The twelve divination rows, divination_01 to
	 * divination_12, are cleared with the flag off, so they count as up to date until
	 * insertUpdates flags them again.
	 */
	public void resetAll() {
		reset("coordinates");
		reset("recommendations");
		reset("extra_recommendations");
		reset("popups");
		reset("regional_notices");
		for (int i = 1; i <= 12; i++) {
			reset(String.format("divination_%02d", i), false);
		}
	}

	public void resetCoordinates() {
		reset("coordinates");
	}

	public void resetRecommendations() {
		reset("recommendations");
	}

	public void resetExtraRecommendations() {
		reset("extra_recommendations");
	}

	public void resetPopups() {
		reset("popups");
	}

	public void resetRegionalNotices() {
		reset("regional_notices");
	}

	private void reset(String type) {
		reset(type, true);
	}

	/**
	 * Clears the row's time and JSON and sets its flag to forceUpdate, inserting the row first if
	 * the type has none yet.
	 */
	private void reset(String type, boolean forceUpdate) {
		SQLiteDatabase db = DbOpenHelper.getDatabase(context);
		RawJsonEntity entity = RawJsonEntity.getInstance();
		synchronized (entity.getSync()) {
			try {
				RawJsonDto dto = new RawJsonDto();
				dto.type = type;
				dto.updatedAt = 0L;
				dto.json = null;
				dto.needRefresh = forceUpdate;
				ContentValues values = entity.getContentValues(dto);
				/* 基本はINSERTしてみる。存在する場合0 > insertIdになる。*/
				long insertId = db.insertWithOnConflict(entity.getName(), null, values, SQLiteDatabase.CONFLICT_IGNORE);
				if (0 > insertId) {
					db.update(entity.getName(), values, entity.getWhereClauseMatchType(type), null);
				}
			} catch (SQLiteException e) {
			}
		}
	}

}
