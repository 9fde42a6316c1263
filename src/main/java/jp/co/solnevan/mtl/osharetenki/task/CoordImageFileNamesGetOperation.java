/*
 * Builds the coordinate image info to display for an umbrella flag, wear ID and area code, and
 * reports it through a listener when run as a SingleLineOperator operation. setParameters must be
 * called before operate; operate then calls the static getCoordImageFileNameDtoList and passes its
 * result, possibly null, to the listener. The lookup reads default and unlocked coordinate lists
 * from CoordinatesDao and picks one item per category using the avatar pattern. It fills in
 * collection and detail names, then pairs the items with the static clothes detail info that all
 * instances share.
 */
package jp.co.solnevan.mtl.osharetenki.task;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.solnevan.mtl.osharetenki.data.AvatarPatternData;
import jp.co.solnevan.mtl.osharetenki.data.LockStateCoordeManager;
import jp.co.solnevan.mtl.osharetenki.ds.dao.CoordinatesDao;
import jp.co.solnevan.mtl.osharetenki.ds.entity.CoordImageFileNameDto;
import jp.co.solnevan.mtl.osharetenki.ds.entity.CoordImageInfoDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseCoordinatesDataClotheDetailInfoDto;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;
import jp.co.solnevan.mtl.osharetenki.util.SingleLineOperator;

public class CoordImageFileNamesGetOperation implements SingleLineOperator.Operation {

    private Context mContext;
    /**
     * Static, so every instance and the static lookup share it; setParameters overwrites it, and a
     * null value is rebuilt from the database on the next successful lookup.
     */
    private static ApiResponseCoordinatesDataClotheDetailInfoDto mClotheDetailInfo;
    private CoordImageFileNamesGetTaskListener mListener;
    private int mUmbrella;
    private int mWearId;
    private String mAreaCode;

    @Override
    public void operate() {
        CoordImageInfoDto coordImageFileNameDtoList = getCoordImageFileNameDtoList(mContext, mUmbrella, mWearId, mAreaCode);
        if (mListener != null) {
            mListener.onFinishTask(coordImageFileNameDtoList);
            // The listener is cleared after one notification, so calling operate again without
            // setParameters still runs the lookup but notifies no one.
            mListener = null;
        }
    }

    public void setParameters(Context context, CoordImageFileNamesGetTaskListener listener, int umbrella, int wearId, String areaCode, ApiResponseCoordinatesDataClotheDetailInfoDto clotheDetailInfo) {
        mContext = context;
        mListener = listener;
        mUmbrella = umbrella;
        mWearId = wearId;
        mAreaCode = areaCode;
        mClotheDetailInfo = clotheDetailInfo;
    }

    public interface CoordImageFileNamesGetTaskListener {

        /**
         * 処理の終了時に実行されるリスナー
         *
         * @param result 取得したコーディネート画像情報 (取得できなかった場合は null)
         */
        public void onFinishTask(CoordImageInfoDto result);
    }

    /**
     * 表示するコーディネートの画像ファイル名情報を取得する
     *
     * @param context  コンテクスト
     * @param umbrella 傘フラグ
     * @param wearId   着こなしID
     * @param areaCode 地域コード
     * @return コーディネート画像情報 (取得できなかった場合は null)
     */
    public static CoordImageInfoDto getCoordImageFileNameDtoList(Context context, int umbrella, int wearId, String areaCode) {

        // もし傘フラグが異常な値の場合
        if (umbrella < 0 || umbrella > 2) {
            // Only 0, 1 and 2 are kept; any other flag, for example 5 or -1, falls back to 0.
            umbrella = 0;
        }

        CoordinatesDao c = CoordinatesDao.getInstance(context);
        if (null == c) {
            return null;
        }

        // 着こなしIDが存在しない場合
        if (c.getWearName(wearId) == null) {
            // An ID with no wear name falls back to wear ID 1.
            wearId = 1;
        }

        // コーデ情報を取得
        List<List<CoordImageFileNameDto>> defaultCoordDtoLists = c.getDefaultCoordDtoLists(wearId, umbrella);

        // アンロック済みのものを追加
        List<List<CoordImageFileNameDto>> unlockedFileNamesList = LockStateCoordeManager.getUnlockedFileNamesList(context, wearId, umbrella, c);
        if (unlockedFileNamesList != null && unlockedFileNamesList.size() > 0) {
            // Unlocked lists are appended after the default ones, so their indices in the avatar
            // pattern start at the default list count.
            defaultCoordDtoLists.addAll(unlockedFileNamesList);
        }

        // 返却値の準備
        List<CoordImageFileNameDto> resultDetailList;

        // もしコーデ情報が取れた場合
        if (defaultCoordDtoLists != null && defaultCoordDtoLists.size() > 0) {

            // アバターの着こなしを取得
            int[] wearAvatarPattern = AvatarPatternData.getPattern(context, defaultCoordDtoLists.size(), areaCode);

            // アバターの着こなしの取得に成功した場合
            if ((wearAvatarPattern != null) && (defaultCoordDtoLists.size() != 1)) {

                // 表示するコーデの準備
                resultDetailList = new ArrayList<CoordImageFileNameDto>();

                // カテゴリーIDの種類数の取得
                int categoryIdNum = PreferenceUtils.getInt(context, "category_id_num", 0);

                // カテゴリーIDの全種類について
                for (int category_type = 0; category_type < categoryIdNum; category_type++) {

                    // もし有効な着こなし情報ならば
                    if ((category_type < wearAvatarPattern.length) && (wearAvatarPattern[category_type] < defaultCoordDtoLists.size())) {
                        // The pattern value for a category chooses which coordinate list supplies
                        // that category's item. For example, with three lists and pattern {2, 0},
                        // category 0 takes item 0 of list 2 and category 1 takes item 1 of list 0.
                        // Categories whose pattern value or item index is out of range are
                        // skipped.
                        List<CoordImageFileNameDto> coordList = defaultCoordDtoLists.get(wearAvatarPattern[category_type]);

                        // 有効な着こなしならば
                        if (category_type < coordList.size()) {
                            CoordImageFileNameDto fileInfoDto = coordList.get(category_type);

                            // リストに追加
                            resultDetailList.add(fileInfoDto);
                        }
                    }
                }
            }
            // アバターの着こなしの取得に失敗した場合
            else {

                // アバターの着こなしが取得できない場合はシンプルに0番目の着こなしデータを使う
                resultDetailList = defaultCoordDtoLists.get(0);
            }

            // リストの各要素（各コーデ）について
            for (CoordImageFileNameDto fileInfoDto : resultDetailList) {
                String collectionName = c.getCollectionName(fileInfoDto.category_type, fileInfoDto.wear_id);

                fileInfoDto.collection_name = collectionName;

                // The DTOs are updated in place, so objects held in the DAO's lists gain these
                // names too.
                fileInfoDto.detail_items = c.getClothesDtailItemsNames(fileInfoDto.category_id, fileInfoDto.category_type, fileInfoDto.wear_id, fileInfoDto.umbrella);
            }

            // 服の詳細情報が未設定の場合はDBから作成する
            if (null == mClotheDetailInfo) {
                Map<String, String> coordinatesInfoMap = c.getCoordinatesInfoMap();
                mClotheDetailInfo = new ApiResponseCoordinatesDataClotheDetailInfoDto(coordinatesInfoMap);
            }

            // The result pairs the chosen items with the shared detail info.
            return new CoordImageInfoDto(resultDetailList, mClotheDetailInfo);
        }

        // Null is returned when no coordinate lists were found.
        return null;
    }
}
