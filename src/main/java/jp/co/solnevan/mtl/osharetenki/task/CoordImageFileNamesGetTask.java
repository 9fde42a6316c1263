/*
 * Gathers coordinate image entries for a wear id and umbrella type from the local database, off
 * the UI thread. setParameters must be called first; doInBackground then hands its fields to the
 * static getCoordImageFileNameDtoList. The listener receives the result on completion, or null on
 * cancel, and is then cleared so it fires at most once. The clothes detail info lives in a static
 * field shared by every instance: setParameters overwrites it, and it is built from the database
 * when it is null.
 */
package jp.co.solnevan.mtl.osharetenki.task;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.mtl.osharetenki.data.AvatarPatternData;
import jp.co.solnevan.mtl.osharetenki.data.LockStateCoordeManager;
import jp.co.solnevan.mtl.osharetenki.ds.dao.CoordinatesDao;
import jp.co.solnevan.mtl.osharetenki.ds.entity.CoordImageFileNameDto;
import jp.co.solnevan.mtl.osharetenki.ds.entity.CoordImageInfoDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseCoordinatesDataClotheDetailInfoDto;
import jp.co.solnevan.mtl.osharetenki.util.CompatibleUtils;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;

public class CoordImageFileNamesGetTask extends CompatibleUtils.AsyncTaskCompat<String , Void, CoordImageInfoDto>{

	public interface CoordImageFileNamesGetTaskListener {
		void onFinishTask(CoordImageInfoDto dto);
	}

	private CoordImageFileNamesGetTaskListener mListener;

	private Context mContext;
	private String mAreaCode;
	private int mWearId;
	private int mUmbrella;
	
	/**
	 * Static, so a value set by one task is seen by later tasks and by direct static calls alike.
	 */
	private static ApiResponseCoordinatesDataClotheDetailInfoDto mClotheDetailInfo = null;

	public void setParameters(
			Context context,
			CoordImageFileNamesGetTaskListener listener,
			int umbrellaType, int clothWearId, String areaCode,
			ApiResponseCoordinatesDataClotheDetailInfoDto clothes) {
		mContext = context;
		mListener = listener;
		mUmbrella = umbrellaType;
		mWearId = clothWearId;
		mAreaCode = areaCode;
		mClotheDetailInfo = clothes;
	}

	@Override
	public CoordImageInfoDto doInBackground(String... params) {
		return getCoordImageFileNameDtoList(mContext, mUmbrella, mWearId, mAreaCode);
	}

    @Override
    protected void onCancelled() {
    	// Cancellation still notifies the listener, passing null; clearing it afterwards stops a
    	// second callback.
    	if (mListener != null) {
			mListener.onFinishTask(null);
			mListener = null;
		}
        super.onCancelled();
    }
    @Override
    public void onPostExecute(CoordImageInfoDto result) {
    	if (mListener != null) {
    		mListener.onFinishTask(result);
    		mListener = null;
    	}
    }

    public static CoordImageInfoDto getCoordImageFileNameDtoList(final Context context, int umbrella, int clothesIndex, String areaCode) {
        CoordImageInfoDto ret = null;

        // Only 0 to 2 are accepted; for example, -1 or 3 becomes 0.
        if (umbrella < 0 || umbrella >= 3) {
            umbrella = 0;
        }
        CoordinatesDao coordinatesDao = CoordinatesDao.getInstance(context);
        // Without a DAO there is nothing to query, so the result is null.
        if (coordinatesDao == null) {
            return null;
        }

        int wearId = clothesIndex;

        // 存在しない wearId の場合は 1 を使う
        if (coordinatesDao.getWearName(wearId) == null) {
            // Falls back to wear id 1 when the requested one has no name in the database.
            wearId = 1;
        }

        // デフォルトコーデ取得
        List<List<CoordImageFileNameDto>> coordImageDtoLists = coordinatesDao.getDefaultCoordDtoLists(wearId, umbrella);

        // 開放分のコーデ取得
        List<List<CoordImageFileNameDto>> lockLists
                = LockStateCoordeManager.getUnlockedFileNamesList(context, wearId, umbrella, coordinatesDao);

        // Unlocked lists go after the defaults, so indexes into the combined list count the
        // default lists first.
        if (lockLists != null && lockLists.size() > 0) {
            coordImageDtoLists.addAll(lockLists);
        }

        List<CoordImageFileNameDto> coordImageWearDtoList = null;
        if (coordImageDtoLists != null && coordImageDtoLists.size() > 0) {
            // Clothes
            final int[] clothesPattern = AvatarPatternData.getPattern(context, coordImageDtoLists.size(), areaCode);

            // With no pattern, or only one list, the first list is used whole.
            if (clothesPattern != null && coordImageDtoLists.size() != 1) {
                coordImageWearDtoList = new ArrayList<CoordImageFileNameDto>();

                // カテゴリ数を単位に回す
                final int categoryNum = PreferenceUtils.getInt(context, "category_id_num", 0);
                // For category i, take element i of the list chosen by clothesPattern[i], skipping
                // i when the pattern, the list index or the element index is out of range. For
                // example, with pattern {2,0} and three lists, category 0 takes element 0 of list
                // 2 and category 1 takes element 1 of list 0. A stored count of 0 yields an empty
                // list.
                for (int i = 0; i < categoryNum; i++) {
                    // コーデリスト中で参照すべきコーデ indexを対象カテゴリidが含まれるリスト中での順番と想定
                    if (i >= clothesPattern.length) {
                        continue;
                    }
                    if (clothesPattern[i] >= coordImageDtoLists.size()) {
                        continue;
                    }

                    List<CoordImageFileNameDto> dtoList = coordImageDtoLists.get(clothesPattern[i]);
                    if (i >= dtoList.size()) {
                        continue;
                    }

                    // オリジナルコーデリスト中でそのカテゴリの順番に一致するindexのコーデ画像dtoを格納
                    coordImageWearDtoList.add(dtoList.get(i));
                }
            } else {
                coordImageWearDtoList = coordImageDtoLists.get(0);
            }

            // set parameter
            for (CoordImageFileNameDto dto : coordImageWearDtoList) {
                // Fills each entry in place with names looked up by its category and wear fields.
                dto.collection_name = coordinatesDao.getCollectionName(dto.category_type, dto.wear_id);
                dto.detail_items = coordinatesDao.getClothesDtailItemsNames(
                        dto.category_id, dto.category_type, dto.wear_id, dto.umbrella);
            }

            // 詳細情報が未設定ならDBから作成して保持する
            if (mClotheDetailInfo == null) {
                mClotheDetailInfo = new ApiResponseCoordinatesDataClotheDetailInfoDto(
                        coordinatesDao.getCoordinatesInfoMap());
            }

            // Built only when at least one list exists; otherwise null is returned.
            ret = new CoordImageInfoDto(coordImageWearDtoList, mClotheDetailInfo);
        }
        return ret;
    }

}
