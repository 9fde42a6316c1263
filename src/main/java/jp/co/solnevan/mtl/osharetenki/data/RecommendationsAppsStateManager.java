/*
 * Tracks a per-recommendation state in static SparseIntArrays, mirrored to the
 * recommendations_apps_state_json preference. Each public method except preloadRecommendAppIcons
 * takes syncObject and reloads the map from the preference before using it. getNewAppsNum returns
 * 1 when a supported recommendation within its post period has no state 1. getStateAppsSetAndSave
 * snapshots the states, sets every given recommendation to 1, saves them, and returns the
 * snapshot. State 1 is what removes a recommendation from the new count.
 */
package jp.co.solnevan.mtl.osharetenki.data;

import android.content.Context;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.mtl.osharetenki.api.CoordinatesManager;
import jp.co.solnevan.mtl.osharetenki.db.dao.RecommendDao;
import jp.co.solnevan.mtl.osharetenki.dto.RecommendationsAppsStateDataDto;
import jp.co.solnevan.mtl.osharetenki.dto.RecommendationsAppsStateDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseRecommendationsDataRecommendationsDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseRecommendationsDto;
import jp.co.solnevan.mtl.osharetenki.util.GlideWrapper;
import jp.co.solnevan.mtl.osharetenki.util.PostPeriodControl;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;

import com.google.gson.Gson;

/**
 * 端末にインストールされているアプリの状態管理がある
 *
 */
public class RecommendationsAppsStateManager {
	/**
	 * Guards both maps; the private read and save helpers assume the caller already holds it.
	 */
	private static final Object syncObject = new Object();

	/** [PrewWearCoordeAppsState] アプリのインストールチェック結果保持 */
	private static SparseIntArray mAppsStateMap = new SparseIntArray();
	/**
	 * Holds the copy made by the last getStateAppsSetAndSave; that same object is returned and is
	 * overwritten by the next call.
	 */
	private static SparseIntArray mOldAppsStateMap = new SparseIntArray();

	/**
	 * @param apiData コレクションデータ
	 *
	 * 新着アプリ（WEAR）があるかを確認。あれば1、無ければ0
	 */
	public static int getNewAppsNum(Context context, ApiResponseRecommendationsDto apiData)
	{
		synchronized (syncObject) {
		if (null == apiData)
			return 0;

		// Recommendations are first filtered by checkRecommendations, then passed through
		// RecommendDao.
		List<ApiResponseRecommendationsDataRecommendationsDto> dataList = new RecommendDao(context)
				.getRecommendationWrapper(CoordinatesManager.checkRecommendations(context, apiData.data.recommendations));
		if(dataList == null || dataList.size() <= 0) return 0;

		// インストール済みアプリのステート読み込み
		readRecommendationsAppsState(context);

		// 保持がゼロなら前回起動時のインス卜ール済みアプリは存在しないので、検出アプリは「新着」とする
		// ex. 対応アプリがなければ「New」表示しない。一件でも対応アプリがあれば「New」を表示する。
		if ( 0 >= mAppsStateMap.size() )
		{
			// With no stored state, any supported collection counts as new.
			for ( ApiResponseRecommendationsDataRecommendationsDto data : dataList)
			{
				// With no stored state the first supported item returns 1 at once, with no
				// post-period check.
				if ( data.isSupported() )
					return 1;
			}
			return 0;
		}

		// 検出アプリリストから、未だ一回も"着てみよう"を押下していない新規のアプリを検出（ステートに"1"が保持されていない時）
		int sumNewApp = 0;
		PostPeriodControl c = new PostPeriodControl();
		int stateApp;
		for ( ApiResponseRecommendationsDataRecommendationsDto data : dataList)
		{
			// An id with no stored state reads as -1 and so counts as new. For example, with
			// stored {12:1}, item 12 is skipped and item 15 is counted if supported and in period.
			stateApp = mAppsStateMap.get(data.recommendation_id, -1);
			if ( data.isSupported()
				&& c.init(data.start, data.end, data.deletedAt).isValid(context) // 投稿期間外は対象外
				&& stateApp != 1){ // 過去に着てみたボタンを押したことがあるコレクションは新着マーク対象外
				sumNewApp++;
			}
		}
		// 新着が1件以上あれば1を返す
		return sumNewApp>0? 1: 0;
		}
	}

	/** [PrewWearCoordeAppsState] 全コレクションの状態を保存し、保存前の状態を返す */
	public static SparseIntArray getStateAppsSetAndSave(Context context, List<ApiResponseRecommendationsDataRecommendationsDto> arrayList)
	{
		synchronized (syncObject) {
			// A null or empty list returns null and leaves both the memory and the stored state
			// unchanged.
			if ( arrayList != null && arrayList.size() > 0 )
			{
				// インストール済みアプリのステートを保持
				readRecommendationsAppsState(context);
	
				// 検出前に、コレクションに対応するアプリのインストール状態を一時保存
				mOldAppsStateMap.clear();
				// The copy is taken before marking, so the caller can compare old and new states.
				for (int i=0; i<mAppsStateMap.size(); i++ ){
					int key = mAppsStateMap.keyAt(i);
					mOldAppsStateMap.put(key, mAppsStateMap.get(key));
				}
				// [PrewWearCoordeAppsState] 全てのコレクションでインストール調査し、jsonで保存
				for ( ApiResponseRecommendationsDataRecommendationsDto data : arrayList)
				{
					int statusCurrent = mAppsStateMap.get(data.recommendation_id, -1);
					// インストール状態がすでに着てみた(1)の場合そのままにして、それ以外は1を保存
					if (statusCurrent == 1) {
						// Both branches leave the id at 1; after the loop every listed id is 1.
						mAppsStateMap.put(data.recommendation_id, statusCurrent);
						continue;
					}
					mAppsStateMap.put(data.recommendation_id, 1);
				}
				saveRecommendationsAppsStateJson(context);
				return mOldAppsStateMap;
			}
	
			return null;
		}
	}

	/** インストール状態の一覧をreturn */
	public static SparseIntArray getRecommendationsAppsState(Context context)
	{
		synchronized (syncObject) {
			readRecommendationsAppsState(context);
			// Returns the shared map itself, so its contents change with later reads and saves.
			return mAppsStateMap;
		}
	}

	/** インストールされているアプリのステートを読み込み */
	private static void readRecommendationsAppsState(Context context)
	{
		final String recommendations_apps_state_json = PreferenceUtils.getString(context, "recommendations_apps_state_json", null);
		if(recommendations_apps_state_json != null && recommendations_apps_state_json.length() > 0)
		{
			RecommendationsAppsStateDto data;
			try
			{
				Gson gson = new Gson();
				data = gson.fromJson(recommendations_apps_state_json, RecommendationsAppsStateDto.class);
			}
			catch(Exception e)
			{
				// Unreadable JSON leaves the in-memory map as it was.
				return;
			}
			// The map is replaced only when stored data has entries; ids held only in memory are
			// then dropped.
			if ( data != null && data.data != null && data.data.size()>0 )
			{
				mAppsStateMap.clear();
				for (RecommendationsAppsStateDataDto item : data.data) {
					mAppsStateMap.put(item.recommendation_id, item.state_app);
				}
			}
		}
	}

	private static void saveRecommendationsAppsStateJson(Context context)
	{
		// An empty map is not written, so any JSON already stored stays.
		if ( 0 >= mAppsStateMap.size() )
			return;

		final RecommendationsAppsStateDto data = new RecommendationsAppsStateDto();
		data.data = new ArrayList<RecommendationsAppsStateDataDto>();
		int key;
		// SparseIntArray keys come out in ascending order, so the saved list is sorted by
		// recommendation id.
		for (int i=0; i<mAppsStateMap.size(); i++ ){
			key = mAppsStateMap.keyAt(i);
			RecommendationsAppsStateDataDto item = new RecommendationsAppsStateDataDto(key, mAppsStateMap.get(key));
			data.data.add(item);
		}
		final Gson gson = new Gson();
		final String recommendations_apps_state_json = gson.toJson(data);

		PreferenceUtils.putString(context, "recommendations_apps_state_json", recommendations_apps_state_json);
	}

	/** アイコン画像先読み **/
	public static void preloadRecommendAppIcons(Context context, List<ApiResponseRecommendationsDataRecommendationsDto> coordesList) {
		// Runs outside syncObject and only starts icon loads; it does not touch the state maps.
		for (ApiResponseRecommendationsDataRecommendationsDto coorde : coordesList) {
			GlideWrapper.preload(context,  ApiResponseRecommendationsDataRecommendationsDto.getIconUrl(coorde));
		}
	}

}
