/*
 * Turns the coordinates JSON from the server into the local coordinates database and serves
 * lookups from it. register parses and stores the JSON under a static lock, then maps the
 * resulting code to the listener. Storing first evicts image cache entries for collections whose
 * updated_at changed, then deletes the whole database and rebuilds it table by table. isValidDB
 * checks that the stored data still matches the app's current language, and cleanCoodinates
 * removes the data together with the preference counters that isValidDB reads. The other static
 * methods read collection names, messages and file names through CoordinatesDao, build signed S3
 * image URLs, and map coordinate ids to labels.
 */
package jp.co.solnevan.mtl.osharetenki.api;

import android.content.Context;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.db.dao.CollectionDao;
import jp.co.solnevan.mtl.osharetenki.ds.dao.CoordinatesDao;
import jp.co.solnevan.mtl.osharetenki.ds.db.CoordinatesDBHelper;
import jp.co.solnevan.mtl.osharetenki.ds.entity.CoordImageFileNameDto;
import jp.co.solnevan.mtl.osharetenki.ds.entity.CoordinatesInfoDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseCoordinatesDataClotheDetailInfoDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseCoordinatesDataCollectionsDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseCoordinatesDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseRecommendationsDataRecommendationsDto;
import jp.co.solnevan.mtl.osharetenki.task.CoordImageFileNamesGetOperation;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;
import jp.co.solnevan.mtl.osharetenki.util.GlideWrapper;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;
import jp.co.solnevan.mtl.osharetenki.util.SingleLineOperator;

import com.google.gson.Gson;

/*
 * 全コーディネート系処理を管理するクラス
 */
public class CoordinatesManager {

    /** キャッシュするかどうか */
    private static final boolean SHOULD_CACHE = false;

    /**
     * Codes passed as errorCode to CoordinatesListener.onError. registeredDBCoordinates also
     * returns the plain numbers 14 and 18, which register passes on as the operation argument.
     */
    public static final class ErrorCode {
        public static final int NO_URL = 1;
        public static final int VOLLEY = 2;
        public static final int OTHER = 99;
    }

    /**
     * Held for the whole of register, so two register calls never rebuild the database at the same
     * time.
     */
    private static final Object mLock = new Object();
    private static boolean mIsRequestCoordinates;

    public interface CoordinatesListener {
        /**
         * isUseNew is true when newly received data was stored.
         */
        void onFinishGetCoordinatesJson(boolean isUseNew);

        void onError(int errorCode, String method, int operation);
    }

    /**
     * A code of 0 calls onFinishGetCoordinatesJson(true) and 4 calls it with false. Any other code
     * goes to onError with ErrorCode.OTHER, a null method and the raw code as operation; for
     * example an empty json gives 14, which becomes onError(99, null, 14). With a null listener
     * the database is still written.
     */
    public static void register(Context context, String json, CoordinatesListener listener) {
        synchronized(mLock) {
            int errorCode = registeredDBCoordinates(context, json);
            if (listener != null) {
                switch (errorCode) {
                    case 0:
                        listener.onFinishGetCoordinatesJson(true);
                        break;
                    case 4:
                        listener.onFinishGetCoordinatesJson(false);
                        break;
                    default:
                        listener.onError(ErrorCode.OTHER, null, errorCode);
                        break;
                }
            }
        }
    }

    /*
     * DB に有効なデータが存在するかを確認する。
     * 1. カテゴリ（シーン）のタイトルが現在の言語のものと同じか
     * 2. 登録時のロケールが現在の言語と同じか
     */
    public static boolean isValidDB(Context context) {

        if (context == null) {
            return false;
        }

        // category_type_num is written near the end of a successful registration and cleared by
        // cleanCoodinates, so 0 means no complete data set is stored.
        int typeNum = PreferenceUtils.getInt(context, "category_type_num", 0);
        if (typeNum <= 0) {
            return false;
        }

        CoordinatesDao dao = CoordinatesDao.getInstance(context);
        if (dao == null) {
            return false;
        }

        // The stored name of category 1 must start with the localized R.string.category_name_1.
        // Because this is a prefix check, extra trailing text still passes. On a mismatch the
        // old-version marker is reset to 0.
        String imgtenki = dao.getCategoryName(String.valueOf(1));
        String title_imgtenki = context.getResources().getString(R.string.category_name_1);

        if (imgtenki == null || !imgtenki.startsWith(title_imgtenki)) {
            PreferenceUtils.setCoordinatesDBOldVersion(context, 0);
            return false;
        }

        // The locale saved at registration must start with the current language parameter; a
        // stored "en" fails when the current value is "ja". A missing or empty value on either
        // side also fails.
        String loginLocale = dao.getCoordinatesInfoValue("locale");
        String currentLocale = CommonUtilities.getLanguageParameterValue(context);
        if (loginLocale == null || loginLocale.length() <= 0 || currentLocale == null || currentLocale.length() <= 0) {
            PreferenceUtils.setCoordinatesDBOldVersion(context, 0);
            return false;
        }

        if (!loginLocale.startsWith(currentLocale)) {
            PreferenceUtils.setCoordinatesDBOldVersion(context, 0);
            return false;
        }

        return true;
    }

    //------------------------------------------------------------------------------
    /*
     * 取得したコーディネートJSONを解析してDBに登録する。
     * 成功時は 0、失敗時はエラーコードを返す。
     * 成功にするには updated_at と collections のデータが必要。
     */
    private static int registeredDBCoordinates(Context context,String json) {

        // Each step returns a code as soon as it fails. Once the old database has been deleted, a
        // later failure leaves only the tables written so far.
        if (context == null) {
            return ErrorCode.OTHER;
        }

        // 14 means null or empty json; 18 means a parse failure or a missing required section;
        // ErrorCode.OTHER (99) means no context or no DAO.
        if (json == null || json.length() <= 0) {
            return 14;
        }

        ApiResponseCoordinatesDto response;

        try {
            Gson gson = new Gson();
            response = gson.fromJson(json, ApiResponseCoordinatesDto.class);

        } catch (Exception e) {
            return 18;

        }

        CoordinatesDao dao = CoordinatesDao.getInstance(context);
        if (dao == null) {
            return ErrorCode.OTHER;
        }

        // updated_at and collections are checked before anything is deleted, so JSON that lacks
        // them leaves the existing database as it was.
        if (response == null || response.data == null) {
            return 18;
        }

        if (response.data.updated_at == null || response.data.updated_at.length() <= 0) {
            return 18;
        }

        if (response.data.collections == null || response.data.collections.size() <= 0) {
            return 18;
        }

        //先にキャッシュ・更新差分削除する
        String updated_at = dao.getCoordinatesInfoValue("updated_at");

        // Old data exists only if an updated_at row is stored. Eviction reads the old rows, so it
        // must run before cleanCoodinates deletes the file. The DAO is then fetched again because
        // closeDBandClean closes the previous instance.
        if (updated_at != null) {
            //画像キャッシュ・更新差分削除
            removeCollectionUpdatedImages(context, dao, response);
            //既存コーディネートデータ削除
            cleanCoodinates(context);

            dao = CoordinatesDao.getInstance(context);
        }

        List<CoordinatesInfoDto> listCoordInfo = new ArrayList<CoordinatesInfoDto>();

        // The same list is reused for the final write, which sends this empty updated_at again
        // followed by the real timestamp. Only that final write carries the real value, and it
        // runs only after every table insert has succeeded.
        addCoordInfo(listCoordInfo, "updated_at", "");

        long rowId = dao.insertCoordinatesInfo(listCoordInfo);
        if (rowId <= 0) {
            return 18;
        }

        if (response.data.categories == null) {
            return 18;
        }

        // category_id_num is saved as soon as categories are stored; category_type_num is saved
        // only after the clothes tables succeed.
        int categoryIdNum = dao.insertCategories(response.data.categories);
        if (categoryIdNum <= 0) {
            return 18;
        } else {
            PreferenceUtils.putInt(context, "category_id_num", categoryIdNum);
        }

        if (response.data.category_types == null) {
            return 18;
        }

        int categoryTypeNum = dao.insertCategoryTypes(response.data.category_types);
        if (categoryTypeNum <= 0) {
            return 18;
        }

        if (response.data.wears == null) {
            return 18;
        }

        dao.insertWears(response.data.wears);

        if (response.data.collections == null) {
            return 18;
        }

        // After the collections table is written, the separate collection list in CollectionDao is
        // overwritten with the same collections.
        int collectionNum = dao.insertCollections(response.data.collections);
        if (collectionNum <= 0) {
            return 18;
        }

        //コレクションリスト作成
        new CollectionDao(context).overwrite(response.data.collections);

        if (response.data.clothes == null) {
            return 18;
        }

        long clotheRowId = dao.insertClothes(response.data.clothes);
        if (clotheRowId <= 0) {
            return 18;
        }

        // The same clothes list fills two tables, and each insert must report a positive row id.
        long clotheDetailItemRowId = dao.insertClothesDtailItems(response.data.clothes);
        if (clotheDetailItemRowId <= 0) {
            return 18;
        }

        // Detail layout values are added only when the section exists; each null field is skipped,
        // and integers are stored as strings.
        addToCoordInfoClotheDetailInfo(listCoordInfo, response.data.clothe_detail_info);
        listCoordInfo.add(new CoordinatesInfoDto("updated_at", response.data.updated_at));

        // preferenceにもセット
        PreferenceUtils.putInt(context, "category_type_num", categoryTypeNum);

        //URL
        addCoordInfo(listCoordInfo, "base_url", response.data.base_url);
        // base_url and coord_folder are skipped when null. The locale saved here is the value
        // isValidDB compares on later launches.
        addCoordInfo(listCoordInfo, "coord_folder", response.data.coord_folder);
        addCoordInfo(listCoordInfo, "locale", CommonUtilities.getLanguageParameterValue(context));

        // All key/value info rows gathered above go to the database in one batch.
        dao.insertCoordinatesInfo(listCoordInfo);

        return 0;

    }

    /***
     * 更新日時が変わったコレクションの画像キャッシュを削除する。
     */
    private static void removeCollectionUpdatedImages(Context context, CoordinatesDao dao, ApiResponseCoordinatesDto newData) {
        // Stored collections are keyed by category_type joined with wear_id, so category "c1" with
        // wear 3 gives the key "c13".
        Map<String, ApiResponseCoordinatesDataCollectionsDto> oldData = new HashMap<String, ApiResponseCoordinatesDataCollectionsDto>();
        dao.getCollectionUpdatedAtList(oldData);

        // oldData starts with every stored collection, and an entry is removed when its images can
        // stay: both timestamps empty, or both equal. Entries left in the map are evicted: those
        // whose timestamp changed, those where only one side has a timestamp, and collections
        // missing from the new data, which the loop never visits. For example, old "20200101" and
        // new "20200201" stays and is evicted.
        for (ApiResponseCoordinatesDataCollectionsDto collection : newData.data.collections) {
            final String key = collection.category_type + collection.wear_id;
            ApiResponseCoordinatesDataCollectionsDto oldCollection = oldData.get(key);
            if(oldCollection == null) {
                continue;
            }

            if(oldCollection.updated_at == null || oldCollection.updated_at.isEmpty()) {
                //旧データの更新日時がない場合
                if(collection.updated_at == null || collection.updated_at.isEmpty()){
                    //新旧とも更新日時がなければ画像削除略
                    oldData.remove(key);
                }
                continue;
            }

            if(collection.updated_at == null || collection.updated_at.isEmpty()){
                continue;
            }

            if(oldCollection.updated_at.equals(collection.updated_at)) {
                // 一致の場合、画像削除略
                oldData.remove(key);
                continue;
            }
        }

        //画像の差分がある場合
        if (oldData.size() > 0) {
            Iterator<String> keys = oldData.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                ApiResponseCoordinatesDataCollectionsDto oldCollection = oldData.get(key);

                // 1.コレクション画像のキャッシュ削除
                String[] fileNames = dao.getCollections(oldCollection.category_type, oldCollection.wear_id);

                if (fileNames != null) {
                    for (int i = 0, length = fileNames.length; i < length; i++) {
                        // 写真ファイルのキャッシュを削除
                        String fileName = fileNames[i] + ".png";
                        OkClient.removeImageCachePatternMatching(context, fileName, OkClient.CacheKeyMatching.SUFFIX);
                    }
                }
                // 2.衣類画像のキャッシュ削除
                List<CoordImageFileNameDto> clothes = dao.getCollectionClotheNames(oldCollection.category_type, oldCollection.wear_id);

                if(clothes != null) {
                    for(CoordImageFileNameDto clotheDto : clothes) {
                        // 商品画像のキャッシュを削除
                        OkClient.removeImageCachePatternMatching(context, clotheDto.cloth_file_name, OkClient.CacheKeyMatching.SUFFIX);

                        // 商品画像のキャッシュを削除
                        OkClient.removeImageCachePatternMatching(context, clotheDto.cloth_detail_file_name, OkClient.CacheKeyMatching.SUFFIX);

                        // 商品画像のキャッシュを削除
                        OkClient.removeImageCachePatternMatching(context, clotheDto.cloth_large_file_name, OkClient.CacheKeyMatching.SUFFIX);
                    }
                }
            }
        }
    }

    private static void addToCoordInfoClotheDetailInfo(List<CoordinatesInfoDto> listCoordInfo, ApiResponseCoordinatesDataClotheDetailInfoDto clotheDetailInfo) {
        if (listCoordInfo == null || clotheDetailInfo == null) {
            return;
        }

        addCoordInfo(listCoordInfo, "clothe_detail_info_width", clotheDetailInfo.width);
        addCoordInfo(listCoordInfo, "clothe_detail_info_height", clotheDetailInfo.height);
        addCoordInfo(listCoordInfo, "clothe_detail_info_item_back_margin_left", clotheDetailInfo.item_back_margin_left);
        addCoordInfo(listCoordInfo, "clothe_detail_info_center_3_items_below", clotheDetailInfo.center_3_items_below);
        addCoordInfo(listCoordInfo, "clothe_detail_info_center_4_items", clotheDetailInfo.center_4_items);
        addCoordInfo(listCoordInfo, "clothe_detail_info_interval_4_items_below", clotheDetailInfo.interval_4_items_below);
        addCoordInfo(listCoordInfo, "clothe_detail_info_interval_5_items", clotheDetailInfo.interval_5_items);
        addCoordInfo(listCoordInfo, "clothe_detail_info_interval_6_items", clotheDetailInfo.interval_6_items);

    }

    /**
     * The Integer overload converts the value to a string; null values are dropped instead of
     * being stored.
     */
    private static void addCoordInfo(List<CoordinatesInfoDto> listCoordInfo, String colName, Integer integer) {
        if (listCoordInfo == null || colName == null || integer == null) {
            return;
        }

        addCoordInfo(listCoordInfo, colName, integer.toString());
    }

    private static void addCoordInfo(List<CoordinatesInfoDto> listCoordInfo, String colName, String value) {
        if (listCoordInfo == null || colName == null || value == null) {
            return;
        }

        listCoordInfo.add(new CoordinatesInfoDto(colName, value));
    }

    // -----------------------------------

    public static void cleanCoodinates(final Context context) {

        // The counters are cleared even when no database file exists, so isValidDB returns false
        // afterwards in both cases.
        PreferenceUtils.clearPreference(context, "category_id_num");
        PreferenceUtils.clearPreference(context, "category_type_num");

        if (!CoordinatesDBHelper.existsDataBase(context)) {
            return;
        }

        //DB削除: DAOクラス・インスタンスを閉じて初期化した後に安全に削除するためここで削除する
        CoordinatesDao.closeDBandClean();

        CoordinatesDBHelper.deleteDatabaseFile(context);
    }

    /**
     * The operation is configured, handed to SingleLineOperator.leave and returned at once; the
     * lookup itself does not run inside this call.
     */
    public static CoordImageFileNamesGetOperation startGetCoordImageFileNames(Context context,
                                                                              CoordImageFileNamesGetOperation.CoordImageFileNamesGetTaskListener l, int wearId, int imgType,
                                                                              String collectionSeq, ApiResponseCoordinatesDataClotheDetailInfoDto clotheDetailInfo) {
        CoordImageFileNamesGetOperation operation = new CoordImageFileNamesGetOperation();
        operation.setParameters(context, l, wearId, imgType, collectionSeq, clotheDetailInfo);
        SingleLineOperator.getInstance().leave(operation);
        return operation;
    }

    /**
     * The shorter overloads default isRecommendations to false and removeReturnSign to true.
     */
    public static String getCollectionName(Context context, String collectionSeq, int count) {
        return getCollectionName(context, false, collectionSeq, count);
    }

    public static String getCollectionName(Context context, String collectionSeq, int count, boolean removeReturnSign) {
        return getCollectionName(context, false, collectionSeq, count, removeReturnSign);
    }

    public static String getCollectionName(Context context, boolean isRecommendations, String collectionSeq, int count) {
        return getCollectionName(context, isRecommendations, collectionSeq, count, true);
    }

    /**
     * Returns null when the DAO or the name is missing. When asked, every "\n" is removed, so
     * "Spring\nLook" becomes "SpringLook".
     */
    public static String getCollectionName(Context context, boolean isRecommendations, String collectionSeq, int count, boolean removeReturnSign) {
        CoordinatesDao dao = CoordinatesDao.getInstance(context);
        if (dao == null) {
            return null;
        }

        String collectionName = dao.getCollectionName(collectionSeq, count, isRecommendations);

        if (collectionName == null) {
            return null;
        }

        if (removeReturnSign) {
            collectionName = collectionName.replace("\n", "");
        }

        return collectionName;
    }

    public static String getCollectionMessage(Context context, String collectionSeq, int count) {
        CoordinatesDao dao = CoordinatesDao.getInstance(context);
        if (dao == null) {
            return null;
        }

        return dao.getCollectionMessage(collectionSeq, count);
    }

    /**
     * Returns the file names of one collection, or null when no DAO is available. The caller adds
     * ".png" to each name.
     */
    public static String[] getCollections(Context context, String collectionSeq, Integer count) {
        CoordinatesDao dao = CoordinatesDao.getInstance(context);
        if (dao == null) {
            return null;
        }

        return dao.getCollections(collectionSeq, count);
    }

    /**
     * Fills the caller's map through the DAO; with no DAO the map is left unchanged.
     */
    public static void getCollectionList(Context context, Map<String, ApiResponseRecommendationsDataRecommendationsDto> map) {
        CoordinatesDao dao = CoordinatesDao.getInstance(context);
        if (dao == null) {
            return;
        }
        dao.getCollectionList(map);
    }

    /**
     * Builds the relative S3 path under images/v4/coordinates/ and returns S3Manager's signed URL
     * as a string, or null when it gives none.
     */
    public static String generateUrlCoordinateFolderImage(Context context, String fileName) {

        String path = "images/v4/coordinates/" + fileName;

        URL url = S3Manager.getSignedURL(context, path);

        if (url != null) {
            return url.toString();
        }
        return null;
    }


    /**
     * At least two file names are required because the detail image is at index 1. The same
     * "name.png" string serves as the file part of the URL and as the preload key.
     */
    public static void preloadCollectionDetailImages(Context context, String collectionSeq, Integer count) {

        String[] collectionNames = getCollections(context, collectionSeq, count);

        if (collectionNames == null || collectionNames.length <= 1) {
            return;
        }

        // 詳細表示用の画像は 2 番目
        String fileName = collectionNames[1] + ".png";

        GlideWrapper.preload(context, generateUrlCoordinateFolderImage(context, fileName), fileName);
    }

    /**
     * Items with an empty or null category_type are kept unchanged. Items whose wear_id is 99 or
     * whose category_type is "xx" are kept without a lookup. The rest get collection_name from the
     * DAO and are dropped when no name is found. The result is a new list, but collection_name is
     * set on the caller's objects.
     */
    public static List<ApiResponseRecommendationsDataRecommendationsDto> checkRecommendations(Context context, List<ApiResponseRecommendationsDataRecommendationsDto> item) {

        List<ApiResponseRecommendationsDataRecommendationsDto> list = new ArrayList<ApiResponseRecommendationsDataRecommendationsDto>();
        if (item == null) {
            return list;
        }

        Iterator<ApiResponseRecommendationsDataRecommendationsDto> iterator = item.iterator();
        while (iterator.hasNext()) {
            ApiResponseRecommendationsDataRecommendationsDto recommendation = iterator.next();
            if (recommendation.category_type == null || recommendation.category_type.isEmpty()) {
                list.add(recommendation);
                continue;
            }
            if (!recommendation.wear_id.equals(99) &&
                    !recommendation.category_type.equals("xx")) {
                recommendation.collection_name =
                        CoordinatesManager.getCollectionName(context, true, recommendation.category_type, recommendation.wear_id);
                if (recommendation.collection_name == null) {
                    continue;
                }
            }
            list.add(recommendation);
        }

        return list;
    }

    /**
     * Maps ids 0 to 3 to lowercase English labels; any other id gives null.
     */
    public static String getFACoordinate(int coordId) {
        if (coordId == 0) {
            return "feminine";
        } else if (coordId == 1) {
            return "casual";
        } else if (coordId == 2) {
            return "office";
        } else if (coordId == 3) {
            return "mode";
        }
        return null;
    }

    /**
     * Uses the same ids as the other mappers but returns escaped non-ASCII labels, and null for
     * any other id.
     */
    public static String getGACoordinate(int coordId) {
        if (coordId == 0) {
            return "\u30d5\u30a7\u30df\u30cb\u30f3";
        } else if (coordId == 1) {
            return "\u30ab\u30b8\u30e5\u30a2\u30eb";
        } else if (coordId == 2) {
            return "\u30aa\u30d5\u30a3\u30b9";
        } else if (coordId == 3) {
            return "\u30e2\u30fc\u30c9";
        }
        return null;
    }

    /**
     * Returns the same strings as getFACoordinate for ids 0 to 3, and null otherwise.
     */
    public static String getReproCoordinate(int coordId) {
        if (coordId == 0) {
            return "feminine";
        } else if (coordId == 1) {
            return "casual";
        } else if (coordId == 2) {
            return "office";
        } else if (coordId == 3) {
            return "mode";
        }
        return null;
    }

}
