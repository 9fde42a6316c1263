/*
 * Runs a startup chain of requests. It loads or fetches the key info and installs it in S3Manager,
 * then may fetch the updates JSON. It compares that JSON with the stored copy to drop stale caches
 * and records, and then may fetch coordinates. Every step uses the context, listeners and
 * canceller that callAWSKeysInfoAPI keeps in static fields. So only one chain is tracked at a
 * time, and a new call replaces the listeners of one still running. Keys and updates failures go
 * to the APIResultListener; coordinates results, coordinates errors and the final completion go to
 * the ApiCompletionListener.
 */
package jp.co.solnevan.mtl.osharetenki.api;

import android.content.Context;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.data.Store;
import jp.co.solnevan.mtl.osharetenki.db.dao.PopupDao;
import jp.co.solnevan.mtl.osharetenki.db.dao.RecommendDao;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseKeysInfoDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseUpdateDataLocalesDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseUpdateDto;
import jp.co.solnevan.mtl.osharetenki.fragment.RecruitWeatherFragment;
import jp.co.solnevan.mtl.osharetenki.task.APIResultListener;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;
import jp.co.solnevan.mtl.osharetenki.volley.toolbox.StringRequestEx;

import com.google.gson.Gson;

public class StartupCommunication {

	private static Context mContext;
	private static ApiCompletionListener mApiCompletionListener;
	private static APIResultListener mAPIResultListener;
	private static S3RequestCanceller mCanceller;

	private static boolean mIsGetUpdatesCampaigns = false;
	/**
	 * The flag is passed to PreferenceUtils.isGetUpdates and reset to false once an updates
	 * request is started, so it only affects the next updates check.
	 */
	public static void setIsGetUpdatesCampaigns(boolean isGet) {mIsGetUpdatesCampaigns = isGet;}

	/**
	 * onComplete carries the coordinates step's updated flag, and is false when that step is
	 * skipped; onError is reached only from the coordinates listener, with type 12.
	 */
	public interface ApiCompletionListener {
		public void onComplete(boolean updated);
		public void onError(int APIType, int requestId, String message, int errorState);
	}

	/**
	 * Clears the stored JSON of the failing step (type 10 for keys, 11 for updates), so the next
	 * run fetches it again instead of reusing it. Reports with requestId -1 and a null message.
	 */
	private static void onErrorNoErrorMessage(int APIType, int errorState) {
		switch (APIType) {
		case 10:
			PreferenceUtils.clearAwsKeysInfoJson(mContext);
			break;
		case 11:
			PreferenceUtils.clearUpdatesJson(mContext);
			break;
		default:
			break;
		}
		if(mAPIResultListener!=null) mAPIResultListener.onError(APIType, -1, null, errorState);
	}

	/**
	 * Entry point of the chain; it must run before getCoordinates() so that mContext and the
	 * listeners are set.
	 */
	public static void callAWSKeysInfoAPI(Context context, ApiCompletionListener listener,
			APIResultListener apiResultListener, S3RequestCanceller canceller) {
		mContext = context;
		mApiCompletionListener = listener;
		mAPIResultListener = apiResultListener;
		mCanceller = canceller;

		String rawJson = PreferenceUtils.getAwsKeysInfoJson(mContext);
		// With no stored keys JSON a request is made; otherwise the stored JSON is parsed directly
		// and no request is sent. A null request is reported with error state 99.
		if (rawJson == null) {
			StringRequestEx stringRequest = WeatherAPI.runAWSKeysInfoAPI(mContext, createAWSKeysInfoListener(), mCanceller);
            if(stringRequest == null) {
                onErrorNoErrorMessage(10, 99);
            }
		}
		else {
			resultAwsKeysInfo(rawJson);
		}
	}

	/**
	 * Request errors are forwarded unchanged, without clearing any stored JSON, unlike the parse
	 * failures handled by onErrorNoErrorMessage.
	 */
	private static APIResultListener createAWSKeysInfoListener() {
		return new APIResultListener() {

			@Override
			public void onResult(int APIType, int requestId, String result) {
				resultAwsKeysInfo(result);
			}

			@Override
			public void onError(int APIType, int requestId, String message, int errorState) {
				if (mAPIResultListener!=null) mAPIResultListener.onError(APIType, requestId, message, errorState);
			}
		};
	}

	/**
	 * A parse exception, a null dto, a missing data field or cf_key, or a rejected key set all end
	 * in error state 18 for type 10.
	 */
	private static void resultAwsKeysInfo(String result) {
		ApiResponseKeysInfoDto dto;
		try {
			dto = new Gson().fromJson(result, ApiResponseKeysInfoDto.class);
			if (dto == null || dto.data == null || dto.data.cf_key == null ) {
				onErrorNoErrorMessage(10, 18);
				return;
			}
		} catch (Exception e) {
			onErrorNoErrorMessage(10, 18);
			return;
		}

		if(S3Manager.setKeys(dto)) {
			// The JSON is stored only after S3Manager accepts the keys, so a rejected key set is
			// not reused from preferences on a later run.
			PreferenceUtils.setAwsKeysInfoJson(mContext, result);
			callUpdatesAndCampaignsAPI(createUpdatesListener());
		} else {
			onErrorNoErrorMessage(10, 18);
		}
	}

	private static APIResultListener createUpdatesListener() {
		return new APIResultListener() {

			@Override
			public void onResult(int APIType, int requestId, String result) {
				resultUpdates(result);
			}

			@Override
			public void onError(int APIType, int requestId, String message, int errorState) {
				if (mAPIResultListener!=null) mAPIResultListener.onError(APIType, requestId, message, errorState);
			}
		};
	}

	private static void callUpdatesAndCampaignsAPI(APIResultListener listener) {
		// The flag is cleared before the request starts, so a forced fetch happens once. When no
		// fetch is due, the chain skips straight to coordinates.
		if (PreferenceUtils.isGetUpdates(mContext, mIsGetUpdatesCampaigns)) {
			mIsGetUpdatesCampaigns = false;
			StringRequestEx stringRequest = S3Manager.runUpdatesAPI(mContext, listener, false, mCanceller);
            if(stringRequest == null) {
                onErrorNoErrorMessage(11, 99);
            }
		} else {
			getCoordinates(true);
		}
	}

	private static void resultUpdates(String result) {
		// A null body reports error state 13. Unparsable JSON or a missing cf_key reports 18.
		if (result == null) {
			onErrorNoErrorMessage(11, 13);
			return;
		} else {
			ApiResponseUpdateDto dto;
			try {
				dto = new Gson().fromJson(result, ApiResponseUpdateDto.class);
				if (dto == null || dto.data == null || dto.data.cf_key == null) {
					onErrorNoErrorMessage(11, 18);
					return;
				}
			} catch (Exception e) {
				onErrorNoErrorMessage(11, 18);
				return;
			}

			String oldResult = PreferenceUtils.getUpdatesJson(mContext);
			ApiResponseUpdateDto oldDto = null;
			// With no stored copy, oldDto stays null and every comparison below is skipped, so a
			// first run only stores the result. A stored copy that cannot be parsed also errors
			// with type 11, which clears it, so the next run behaves as a first run.
			if(oldResult != null && oldResult.length() > 0) {
				try {
					oldDto = new Gson().fromJson(oldResult, ApiResponseUpdateDto.class);
					if (oldDto == null || oldDto.data == null || oldDto.data.cf_key == null) {
						onErrorNoErrorMessage(11, 18);
						return;
					}
				} catch (Exception e) {
					onErrorNoErrorMessage(11, 18);
					return;
				}
			}
			if(oldDto != null) {
				// If either key timestamp changed, the keys are fetched again and the chain
				// restarts from the keys step. This path stores the old updates JSON with the new
				// key timestamps, so the locale timestamps are still compared on a later run, and
				// returns before the coordinates step.
				if (!dto.data.cf_key.updated_at.equals(oldDto.data.cf_key.updated_at)
						|| !dto.data.s3_key.updated_at.equals(oldDto.data.s3_key.updated_at)) {
                    // Clearing the stored keys makes callAWSKeysInfoAPI fetch new keys instead of
                    // parsing the cached ones.
                    PreferenceUtils.clearAwsKeysInfoJson(mContext);
					callAWSKeysInfoAPI(mContext, mApiCompletionListener, mAPIResultListener, mCanceller);
					oldDto.data.cf_key = dto.data.cf_key;
					oldDto.data.s3_key = dto.data.s3_key;
                    PreferenceUtils.setUpdatesJson(mContext, new Gson().toJson(oldDto));
					return;
				}
				// A null locale on either side makes each check below fire, so every listed reset
				// and cache removal runs.
				ApiResponseUpdateDataLocalesDto newLocaleDto = getLocalesDto(dto);
				ApiResponseUpdateDataLocalesDto oldLocaleDto = getLocalesDto(oldDto);

				String new_updated_at, old_updated_at;

				new_updated_at = (newLocaleDto != null && newLocaleDto.coordinates != null ) ? newLocaleDto.coordinates.updated_at : null;
				old_updated_at = (oldLocaleDto != null && oldLocaleDto.coordinates != null ) ? oldLocaleDto.coordinates.updated_at : null;
				// The reset happens only when both timestamps are present and differ. For example,
				// "B" against "A" resets, while "B" against null or "A" against "A" does not.
				if(newLocaleDto == null
						|| oldLocaleDto == null
						|| new_updated_at != null && old_updated_at != null && !new_updated_at.equals(old_updated_at)) {
					PreferenceUtils.setCoordinatesDBOldVersion(mContext, 0);
				}

				// Collects whether recommendations or extra recommendations changed, so the shared
				// cleanup below runs once even if both changed.
				boolean isDelete = false;
				new_updated_at = (newLocaleDto != null && newLocaleDto.recommendations != null )  ? newLocaleDto.recommendations.android_updated_at : null;
				old_updated_at  = (oldLocaleDto != null&& oldLocaleDto.recommendations != null ) ? oldLocaleDto.recommendations.android_updated_at : null;
				if(newLocaleDto == null || oldLocaleDto == null
						|| new_updated_at != null && old_updated_at != null && !new_updated_at.equals(old_updated_at)) {

					RecruitWeatherFragment.removeJsonDiskCache(mContext, 9);
					isDelete = true;
				}
				new_updated_at = (newLocaleDto != null && newLocaleDto.extra_recommendations != null )  ? newLocaleDto.extra_recommendations.android_updated_at : null;
				old_updated_at  = (oldLocaleDto != null&& oldLocaleDto.extra_recommendations != null ) ? oldLocaleDto.extra_recommendations.android_updated_at : null;
				if(newLocaleDto == null || oldLocaleDto == null
						|| new_updated_at != null && old_updated_at != null && !new_updated_at.equals(old_updated_at)) {

					RecruitWeatherFragment.removeJsonDiskCache(mContext, 13);
					isDelete = true;
				}
				if(isDelete){
					// Deletes popups not yet displayed and all recommend rows, removes caches 14
					// and 18, and saves an emptied banner list.
					PopupDao dao = new PopupDao(mContext);
					dao.deleteNotDisplayed();
					RecommendDao recommendDao = new RecommendDao(mContext);
					recommendDao.deleteAll();
					RecruitWeatherFragment.removeJsonDiskCache(mContext, 14);
					RecruitWeatherFragment.removeJsonDiskCache(mContext, 18);
					Store.saveBanner(mContext, Store.loadBanner(mContext).clear());
				}

				new_updated_at = (newLocaleDto != null && newLocaleDto.popups != null )  ? newLocaleDto.popups.android_updated_at : null;
				// A popups change alone removes only cache 14, without touching the database rows.
				old_updated_at  = (oldLocaleDto != null&& oldLocaleDto.popups != null ) ? oldLocaleDto.popups.android_updated_at : null;
				if(newLocaleDto == null || oldLocaleDto == null
						|| new_updated_at != null && old_updated_at != null && !new_updated_at.equals(old_updated_at)) {
					RecruitWeatherFragment.removeJsonDiskCache(mContext, 14);
				}

				// 地域通知の更新があった場合、キャッシュとバナーを削除
				new_updated_at = (newLocaleDto != null && newLocaleDto.regional_notices != null )  ? newLocaleDto.regional_notices.android_updated_at : null;
				old_updated_at  = (oldLocaleDto != null&& oldLocaleDto.regional_notices != null ) ? oldLocaleDto.regional_notices.android_updated_at : null;
				if(newLocaleDto == null || oldLocaleDto == null
						|| new_updated_at != null && old_updated_at != null && !new_updated_at.equals(old_updated_at)) {

					RecruitWeatherFragment.removeJsonDiskCache(mContext, 18);
					Store.saveBanner(mContext, Store.loadBanner(mContext).clear());
				}
			}
            // The new JSON replaces the stored copy only after the comparisons, so the next run
            // compares against this response.
            PreferenceUtils.setUpdatesJson(mContext, result);
			getCoordinates(true);
		}
	}

	/**
	 * Returns the first locale entry equal to the app's api_language_parameter_value string, or
	 * null if none matches.
	 */
	private static ApiResponseUpdateDataLocalesDto getLocalesDto(ApiResponseUpdateDto dto) {
		String language = mContext.getString(R.string.api_language_parameter_value);
		for (ApiResponseUpdateDataLocalesDto localesDto : dto.data.locales) {
			if (localesDto.locale.equals(language)) {
				return localesDto;
			}
		}
		return null;
	}

	/**
	 * 座標JSONの取得のみ
	 */
	public static void getCoordinates() {
		// Uses the context and completion listener stored by the last callAWSKeysInfoAPI call.
		getCoordinates(false);
	}

	private static void getCoordinates(boolean isAppWidget) {
		// When no coordinates fetch is due, completion is reported at once with updated set to
		// false.
		if(PreferenceUtils.isGetCoordinates(mContext)) {
			CoordinatesManager.startGetCoordinatesJson(mContext, createCoordinatesListener(mContext));
		}else {
			if (mApiCompletionListener != null) mApiCompletionListener.onComplete(false);
		}
	}

	/**
	 * The coordinates outcome goes to the ApiCompletionListener rather than the APIResultListener,
	 * and errors are tagged with API type 12.
	 */
	private static CoordinatesManager.CoordinatesListener createCoordinatesListener(final Context context) {
		return new CoordinatesManager.CoordinatesListener() {
			@Override
			public void onFinishGetCoordinatesJson(boolean updated) {
				if (mApiCompletionListener != null) mApiCompletionListener.onComplete(updated);
			}

			@Override
			public void onError(int requestId, String message, int errorState) {
				if (mApiCompletionListener != null)
					mApiCompletionListener.onError(12
							, requestId, message, errorState);
			}

		};
	}
}
