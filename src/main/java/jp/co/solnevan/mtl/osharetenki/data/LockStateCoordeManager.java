/*
 * Moves stored lock data through two storage formats and decides which recommended collections are
 * locked or unlocked. convertToV240 turns the old OuterApp.dat map into LockStateCoordeJson, and
 * convertToV420 reads that JSON, records the entries with state_lock 1 in UnlockDao, then clears
 * it, so running them in that order carries old data through both steps. isLocked and
 * getUnlockCollectionNameMap check lockType against UnlockDao. getUnlockCollectionNameMap also
 * unlocks collections when an app is installed or a share flag is set, and records each such
 * unlock. getUnlockedFileNamesList gathers image file names for unlocked collections of one wear
 * id.
 */
package jp.co.solnevan.mtl.osharetenki.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.solnevan.mtl.osharetenki.api.CoordinatesManager;
import jp.co.solnevan.mtl.osharetenki.db.dao.CollectionDao;
import jp.co.solnevan.mtl.osharetenki.db.dao.UnlockDao;
import jp.co.solnevan.mtl.osharetenki.db.dto.CollectionDto;
import jp.co.solnevan.mtl.osharetenki.ds.dao.CoordinatesDao;
import jp.co.solnevan.mtl.osharetenki.ds.entity.CoordImageFileNameDto;
import jp.co.solnevan.mtl.osharetenki.dto.LockStateCoordeDataDto;
import jp.co.solnevan.mtl.osharetenki.dto.LockStateCoordeDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseRecommendationsDataRecommendationsDto;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;
import jp.co.solnevan.mtl.osharetenki.util.PostPeriodControl;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;

import com.google.gson.Gson;

public class LockStateCoordeManager {
	private static final String OLD_CAMPAIGN_CATEGORY_TYPE = "B";
	/**
	 * Maps an old package name to the wear id its migrated entry gets; a package missing from this
	 * map yields a null lookup.
	 */
	private static final Map<String, Integer> OLD_CAMPAIGN_APP_INFO = new LinkedHashMap<String, Integer>() {
		private static final long serialVersionUID = 1L;
		{
			put("jp.co.solnevan.mtl.beslim", 7);
			put("jp.co.solnevan.mtl.cameran.android", 8);
			put("jp.co.solnevan.mtl.asatokei", 9);
		}
	};

	/**
	 * v2.4.0
	 *
	 * OuterApp.datからLockStateCoordeJsonに変更する
	 */
	public static void convertToV240(Context context)
	{
		// 過去データが無いなら何もしない
		if(!Store.isFileExists(context, "OuterApp.dat")) return;

		// マルチWEAR対応前の過去データを取得
		Map<String, Boolean> oldDataMap = Store.loadOuterApp(context);

		// データが無いなら処理しない
		if(oldDataMap.size() <= 0) return;

		// データを移行する
		LockStateCoordeDto lockStateCoordeDto = new LockStateCoordeDto();
		lockStateCoordeDto.data = new ArrayList<LockStateCoordeDataDto>();
		for(String packageName : oldDataMap.keySet())
		{
			// A stored true becomes 1 and false becomes 0; convertToV420 later registers only the
			// entries with 1.
			int state_lock = oldDataMap.get(packageName).booleanValue()? 1: 0;
			// Every migrated entry gets the same category type "B", whatever its package.
			LockStateCoordeDataDto dataDto = new LockStateCoordeDataDto(packageName, OLD_CAMPAIGN_APP_INFO.get(packageName), OLD_CAMPAIGN_CATEGORY_TYPE, state_lock);
			lockStateCoordeDto.data.add(dataDto);
		}

		// 変換したデータをセット
		PreferenceUtils.setLockStateCoordeJson(context, new Gson().toJson(lockStateCoordeDto));

		// 役目を終えたファイルは削除する
		Store.deleteFile(context, "OuterApp.dat");
	}

	/**
	 *	v4.2.0
	 *
	 *  LockStateCoordeJsonからstate_lockが1のものだけを取り出し、
	 *  そのCategoryTypeとWearIdをUnlockDaoに登録する
	 */
	public static void convertToV420(Context context)
	{
		// LockStateCoordeJsonが無いなら処理しない
		if(PreferenceUtils.getLockStateCoordeJson(context) == null) return;

		// ロックの状態を取得
		LockStateCoordeDto lockStateCoordeDto = getLockStateCoordeDtoList(context);

		// ロックが取得できたらUnlockDaoへ登録
		if(lockStateCoordeDto != null)
		{
			// Entries are inserted with a third argument of true, unlike the two-argument inserts
			// used when unlocking by app install or share.
			UnlockDao unlockDao = new UnlockDao(context);
			for(LockStateCoordeDataDto dto : lockStateCoordeDto.data)
			{
				if(1 == dto.state_lock) // state_lock=1だけをみる
				{
					unlockDao.insert(dto.category_type, dto.wear_id, true);
				}
			}
		}

		// 役目を終えたLockStateCoordeJsonは消す
		PreferenceUtils.setLockStateCoordeJson(context, null);
	}

	/**
	 * 保存済みのLockStateCoordeJsonを読み込む。読み込めなければnull
	 */
	private static LockStateCoordeDto getLockStateCoordeDtoList(Context context)
	{
		// A null or empty string, or JSON that fails to parse, gives null; convertToV420 then
		// inserts nothing but still clears the stored JSON.
		LockStateCoordeDto lockStateCoordeDto = null;
		try
		{
			String json = PreferenceUtils.getLockStateCoordeJson(context);
			if(json != null && json.length() > 0)
			{
				lockStateCoordeDto = new Gson().fromJson(json, LockStateCoordeDto.class);
			}
		}catch(Exception e)
		{
		}
		return lockStateCoordeDto;
	}

	/**
	 * ロックされているか状態を取得
	 *
	 * @return true:ロックされている、false:ロックされていない
	 */
	public static boolean isLocked(Context context, ApiResponseRecommendationsDataRecommendationsDto data)
	{
		// ロックされているかの判断
		if(context == null || data == null) return true;

		// Lock types 0 and 1 are never locked. Any other type is locked until UnlockDao has a
		// record for its category type and wear id. For example, lockType 5 with no such record
		// returns true.
		if(data.lockType == 0 || 1 == data.lockType)
		{
			return false;
		}
		else
		{
			UnlockDao unlockDao = new UnlockDao(context);
			boolean ret = !unlockDao.isUnlocked(data.category_type, data.wear_id);
			return ret;
		}
	}

	/**
	 * ロック中コーデ数カウント
	 */
	public static int getLockCoordeNum(Context context, List<ApiResponseRecommendationsDataRecommendationsDto> data)
	{
		// The count comes from the database; the list argument does not affect it. A null context
		// gives 0.
		int result = 0;
		if (context != null) {
			result = new CollectionDao(context).countLocked();
		}
		return result;
	}

	/**
	 * ロックフラグとアンロックフラグから表示するコレクション名のマップを取得
	 *	@param recommends api呼び出しから受け取ったコレクション情報
	 */
	public static Map<String, String> getUnlockCollectionNameMap(Context context, List<ApiResponseRecommendationsDataRecommendationsDto> recommends)
	{
		// LinkedHashMap keeps the names in the order of recommends.
		Map<String, String> unlockNames = new LinkedHashMap<String, String>();


		// インストール済みアプリ一覧を取得
		Map<String, ApplicationInfo> appMap = CommonUtilities.getApplicationInfoMap(context);

		// アンロックされていないコレクションへ行うロック解除判定処理
		UnlockDao unlockDao = new UnlockDao(context);

		// 全コレクションをループする
		for(ApiResponseRecommendationsDataRecommendationsDto data : recommends)
		{
			// 取得時点アンロック済みのコレクションはスキップ
			if(data.isUnlocked) continue;

			// ロック種類に応じてアンロック判定する
			switch(data.lockType)
			{
			// Type 5 only reads existing unlock records and never inserts one.
			case 5:
				if(	unlockDao.isUnlocked(data.category_type, data.wear_id) // アンロック済み判定
				) {
					data.isUnlocked = true;
				}
				break;

			// Once the package is installed the unlock is stored, so it persists even if the app
			// is later removed.
			case 3: // アプリインストールロック
				if(appMap.containsKey(data.package_name))
				{
					unlockDao.insert(data.category_type, data.wear_id); // DBへ登録
					data.isUnlocked = true;
				}
				break;

			case 2: // 初回シェア済みならアンロック
				// The share flag counts only when it is exactly 1; the default of 0 keeps the
				// collection locked.
				if(1 == PreferenceUtils.getInt(context, "share_first_twitter_facebook_", 0))
				{
					unlockDao.insert(data.category_type, data.wear_id); // DBへ登録
					data.isUnlocked = true;
				}
				break;
			}

			// アンロックされていたら
			if(data.isUnlocked)
			{
				// コレクション名を取得
				String name = CoordinatesManager.getCollectionName(context, data.category_type, data.wear_id);
				if(name != null)
				{
					String newName = name;
					// The key joins category type and wear id. Collections whose name lookup
					// returns null are left out of the map.
					String key = data.category_type + data.wear_id;
					unlockNames.put(key, newName);
				}
			}
		}

		return unlockNames;
	}


	/**
	 * アンロック済みかつ有効なコレクションについて、画像ファイル名のリストを返す
	 *
	 * @param _wearId	wearId
	 * @return List<List<CoordImageFileNameDto>>
	 */
	public static List<List<CoordImageFileNameDto>> getUnlockedFileNamesList(Context context, int _wearId, int wearCount, CoordinatesDao dao) {
		List<List<CoordImageFileNameDto>> result = new ArrayList<List<CoordImageFileNameDto>>();

		// get collection
		ArrayList<CollectionDto> collections = new CollectionDao(context).extractNotDefault();

		// has unlock coordinate list
		PostPeriodControl c = new PostPeriodControl();
		for (CollectionDto item : collections) {
			// PostPeriodControl is reused through init for each item and gets only the deleted
			// value, with no start or end.
			if (item.isUnlocked && item.wearId == _wearId && c.init(null, null, item.deleted).isValid(context)) {
					List<CoordImageFileNameDto> coordeList = dao.getClotheNames(item.categoryType, _wearId, wearCount);
					// One inner list per matching collection; null results are skipped, so the
					// outer list can be shorter than the number of matches.
					if (coordeList != null){
						result.add(coordeList);
					}
			}
		}

		return result;
	}
}
