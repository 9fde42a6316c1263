/*
 * Fetches the app's remote JSON feeds through S3Manager, stores them with the DAOs and preference
 * helpers, and reports results through listeners and broadcast intents. updateAll first makes sure
 * keys are loaded, then either reuses or downloads the updates manifest. resultUpdates stores that
 * manifest, applies its locale settings, and starts one asynchronous request for each feed whose
 * RawJsonDao check says it is due: coordinates, recommendations, extra recommendations, popup ads,
 * popups, regional notices and two months of divinations. The static helpers for weather,
 * timeline, past fashion and fashion channel files forward the raw body to the caller's listener.
 * Each public entry point that needs keys defers itself through hasAWSKey and re-runs once the
 * keys arrive.
 */
package jp.co.solnevan.mtl.osharetenki.api;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import jp.co.solnevan.mtl.collections.ListUtils;
import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.data.LockStateCoordeManager;
import jp.co.solnevan.mtl.osharetenki.data.RecommendationsAppsStateManager;
import jp.co.solnevan.mtl.osharetenki.data.Store;
import jp.co.solnevan.mtl.osharetenki.db.dao.DivinationDao;
import jp.co.solnevan.mtl.osharetenki.db.dao.PopupAdDao;
import jp.co.solnevan.mtl.osharetenki.db.dao.PopupDao;
import jp.co.solnevan.mtl.osharetenki.db.dao.RawJsonDao;
import jp.co.solnevan.mtl.osharetenki.db.dao.RecommendDao;
import jp.co.solnevan.mtl.osharetenki.db.dto.DivinationDto;
import jp.co.solnevan.mtl.osharetenki.db.dto.PopupAdDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponsePopupAdsDataConditionTermDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponsePopupAdsDataDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponsePopupAdsDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponsePopupsDataPopupsDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponsePopupsDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseRecommendationsDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseRegionalNoticesDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseUpdateDataLocalesDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseUpdateDto;
import jp.co.solnevan.mtl.osharetenki.main.MainActivityViewManager;
import jp.co.solnevan.mtl.osharetenki.main.TimeLineManager;
import jp.co.solnevan.mtl.osharetenki.task.APIResultListener;
import jp.co.solnevan.mtl.osharetenki.task.APITimeLineResultListener;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;
import jp.co.solnevan.mtl.osharetenki.util.RandomTimeLine;
import jp.co.solnevan.mtl.osharetenki.util.SingleLineOperator;
import jp.co.solnevan.mtl.osharetenki.util.TempPreferenceUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import com.google.gson.Gson;

/**
 * Each instance keeps its own listeners and running flag, while the locks and the timeline retry
 * counter are static and shared by all instances.
 */
public class JSONLoader {
    /**
     * Intent actions broadcast after the matching feed has been stored;
     * ACTION_GET_DIVINATIONS_JSON is sent only for divination calls made with isOnlyThisMonth set.
     */
    public static final String ACTION_GET_COORDINATES_JSON = "jp.co.solnevan.mtl.osharetenki.ActionGetCoordinatesJson";
    public static final String ACTION_GET_RECOMMENDATIONS_JSON = "jp.co.solnevan.mtl.osharetenki.ActionGetRecommendationsJson";
    public static final String ACTION_GET_EXTRA_RECOMMENDATIONS_JSON = "jp.co.solnevan.mtl.osharetenki.ActionGetExtraRecommendationsJson";
    public static final String ACTION_GET_DIVINATIONS_JSON = "jp.co.solnevan.mtl.osharetenki.ActionGetDivinationsJson";
    public static final String ACTION_GET_POPUPS_JSON = "jp.co.solnevan.mtl.osharetenki.ActionGetPopupsJson";
    public static final String ACTION_GET_POPUP_ADS_JSON = "jp.co.solnevan.mtl.osharetenki.ActionGetPopupAdsJson";
    public static final String ACTION_GET_REGIONAL_NOTICES_JSON = "jp.co.solnevan.mtl.osharetenki.ActionGetRegionalNoticesJson";

    /**
     * Static lock, so the key check and the test-and-set of isRunningUpdate in updateAll run one
     * thread at a time across every instance, though the flag it guards belongs to each instance.
     */
    private static final Object syncUpdate = new Object();
    /**
     * Held by both the popups and the regional-notices handlers, because each one reads both
     * cached DTOs and rewrites the whole PopupDao list; the lock keeps one rebuild from
     * interleaving with the other.
     */
    private static final Object syncPopup = new Object();

    /**
     * Receives only the coordinates step's outcome; it may be null, and every call site checks for
     * that.
     */
    private Listener coordinatesListener;
    /**
     * Receives the raw JSON of the recommendation, extra recommendation, popup ad, popup and
     * regional notice feeds once each is stored, tagged with the codes 9, 13, 14, 14 and 18
     * respectively.
     */
    private APIResultListener jsonListener;
    private Context context;
    /**
     * True from the moment updateAll decides to run until the manifest step ends; it is cleared
     * before the per-feed requests started by resultUpdates have finished.
     */
    private boolean isRunningUpdate;
    private RawJsonDao rawJsonDao;

    /**
     * Callback contract for the coordinates download started from resultUpdates.
     */
    public interface Listener {
        void onComplete(boolean isSuccess);
        void onError(int progress, int responseCode, String message, int failureReason);
    }

    public JSONLoader(Context context) {
        this.context = context;
        this.rawJsonDao = new RawJsonDao(context);
    }

    /**
     * Returns this so the setters can be chained after the constructor.
     */
    public JSONLoader setCoordinateListener(Listener listener) {
        this.coordinatesListener = listener;
        return this;
    }

    public JSONLoader setJsonListener(APIResultListener listener) {
        this.jsonListener = listener;
        return this;
    }

    /**
     * Clears the stored raw JSON state and then forces an update, so the freshness shortcut in
     * updateAll is skipped and the manifest is downloaded again.
     */
    public void forcedUpdateAll() {
        rawJsonDao.resetAll();
        updateAll(true);
    }

    /**
     * Full update from the app side: neither widget mode nor manifest-only mode.
     */
    public void updateAll(final boolean isForcedUpdate) {
        updateAll(isForcedUpdate, false, false);
    }

    public void updateAll(final boolean isForcedUpdate, final boolean isWidget) {
        updateAll(isForcedUpdate, isWidget, false);
    }

    /**
     * Entry point for the update chain, which is asynchronous: it returns at once and the results
     * arrive through the listeners and broadcasts.
     */
    public void updateAll(final boolean isForcedUpdate, final boolean isWidget, final boolean isOnlyUpdates) {
        synchronized (syncUpdate) {
            // When keys are missing, hasAWSKey registers this listener and starts loading them. On
            // load the listener unregisters itself and, only if loading succeeded, re-runs
            // updateAll with the same three flags; a failed load leaves the update unrun.
            if (!hasAWSKey(context, new AWSKeyLoader.OnLoadListener() {
                @Override
                public void onLoaded(boolean isSuccess) {
                    AWSKeyLoader.removeOnLoadListener(this);
                    if (isSuccess) {
                        updateAll(isForcedUpdate, isWidget, isOnlyUpdates);
                    }
                }
            })) {
                return;
            }
            // A second call on this instance while the manifest step is running is dropped rather
            // than queued.
            if (isRunningUpdate) {
                return;
            }

            isRunningUpdate = true;
            // 座標DBのバージョンアップで新しい座標DBを対象とするために一旦更新日を0に戻す
            boolean isValid = true;
            // The coordinates database check runs only for a full update. An invalid database
            // resets the raw JSON state, and isValid becomes false so the shortcut below is not
            // taken and everything is fetched again.
            if (!isWidget && !isOnlyUpdates) {
                isValid = CoordinatesManager.isValidDB(context);
                if (!isValid) {
                    rawJsonDao.resetAll();
                }
            }
            // 大元のjson更新日時が当日（期限内）の場合は更新しない
            if (!rawJsonDao.isNeedToGetUpdates() && !isForcedUpdate && PreferenceUtils.isCorrectServerTime() && isValid) {
                // Reached only when the manifest is not due, the update is not forced, the stored
                // server time is marked correct and the database is valid; no network request is
                // made for the manifest.
                if (isWidget || isOnlyUpdates) {
                    isRunningUpdate = false;
                    // Manifest-only mode still reapplies the timeline pattern from the stored
                    // manifest, but unlike resultUpdates it leaves the current pattern alone when
                    // the number is missing or not above zero.
                    if (isOnlyUpdates) {
                        String json = rawJsonDao.getUpdatesRawJson();
                        if (json != null) {
                            ApiResponseUpdateDto apiResponseUpdateDto = parseUpdateJson(json);
                            if (apiResponseUpdateDto != null) {
                                ApiResponseUpdateDataLocalesDto apiResponseUpdateDataLocaleSDto = getLocalesDto(context, apiResponseUpdateDto);
                                // パターン番号がセッターに渡る
                                if (apiResponseUpdateDataLocaleSDto != null && apiResponseUpdateDataLocaleSDto.timeline_pattern_number > 0) {
                                    RandomTimeLine.getInstance(context).setPatternNumber(apiResponseUpdateDataLocaleSDto.timeline_pattern_number);
                                }
                            }
                        }
                    }
                } else {
                    // 更新が必要な項目が1つもないときはエラーではないので正常の受け皿を呼ぶ
                    SingleLineOperator.getInstance().leave(new SingleLineOperator.Operation() {
                        @Override
                        public void operate() {
                            // Passing null makes parseUpdateJson return null, so the manifest
                            // block in resultUpdates is skipped and only the per-feed due checks
                            // run; the flag is cleared after those requests are started.
                            resultUpdates(null);
                            isRunningUpdate = false;
                        }
                    });
                }
            } else {
                // Taken when the manifest is due, forced, or the server time or database can't be
                // trusted.
                S3Manager.runUpdatesAPI(context, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Clearing the stored manifest and marking the server time incorrect makes
                        // the next updateAll skip the shortcut and download the manifest again.
                        PreferenceUtils.clearUpdatesJson(context);
                        PreferenceUtils.setCorrectServerTime(false);
                        isRunningUpdate = false;
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            // 読み込み成功後にサーバー時間を保存
                            String date = response.header("Date", null);
                            // The HTTP Date header is parsed with English day and month names in
                            // the form the pattern gives. A missing or unparsable header leaves
                            // the stored server-time offset unchanged, yet the manifest is still
                            // processed.
                            if (date != null) {
                                SimpleDateFormat format = new SimpleDateFormat( "EEE, d MMM yyyy HH:mm:ss z", Locale.ENGLISH);
                                try {
                                    long dt = format.parse(date).getTime();
                                    PreferenceUtils.setDifferenceGMT(context, dt);
                                    TempPreferenceUtils.setTimeSaveServerDate(context);
                                }catch (ParseException e) {
                                }
                            }
                            // The body is read on the OkHttp callback thread, and every feed
                            // request below is started from here.
                            resultUpdates(response.body().string(), isOnlyUpdates);
                        } else {
                            // A non-success status is handled like a network failure, so the next
                            // call fetches the manifest again.
                            PreferenceUtils.clearUpdatesJson(context);
                            PreferenceUtils.setCorrectServerTime(false);
                        }
                        // Cleared only after resultUpdates returns, which means after the feed
                        // requests have been started but not after they complete.
                        isRunningUpdate = false;
                    }
                });
            }
        }
    }

    /**
     * 更新が必要なかった場合の正常受け皿
     */
    private void resultUpdates(String json) {
        // Used when no new manifest was downloaded, so the chain always goes on to the per-feed
        // checks.
        resultUpdates(json, false);
    }

    /**
     * @param json updates JSON
     * @param isOnlyUpdates 更新のみの更新かどうか
     */
    private void resultUpdates(String json, boolean isOnlyUpdates) {
        // json更新保存＆取得したdivination json削除
        ApiResponseUpdateDto updates = parseUpdateJson(json);

        // parseUpdateJson returns null for null, empty, unparsable or cf_key-less JSON; in each of
        // those cases this whole block is skipped and no stored manifest is replaced.
        if (updates != null) {
            // The raw manifest and this device's locale entry are stored separately; the locale
            // entry may be null when no locale matches.
            rawJsonDao.insertUpdates(json);
            ApiResponseUpdateDataLocalesDto locale = getLocalesDto(context, updates);
            rawJsonDao.insertUpdates(locale);
            if (locale != null && locale.divinations != null) {
                // 指定月以外の占いを削除する
                Integer[] months = new Integer[locale.divinations.size()];
                for (int i=0;i < locale.divinations.size();i++) {
                    months[i] = locale.divinations.get(i).month;
                }
                new DivinationDao(context).deleteExceptingDesignatedMonth(months);
            }

            // パターン番号がセッターに渡る
            if (locale != null
                && locale.timeline_pattern_number > 0) {
                // Falls back to pattern 1 when there is no matching locale or its number is 0 or
                // below.
                RandomTimeLine.getInstance(context).setPatternNumber(locale.timeline_pattern_number);
            }
            // パターン番号がない場合、デフォルト（1）をセット
            else {
                RandomTimeLine.getInstance(context).setPatternNumber(1);
            }

            // The previous manifest has to be read before setUpdatesJson overwrites it, because
            // the key comparison needs both versions.
            ApiResponseUpdateDto oldUpdates = parseUpdateJson(PreferenceUtils.getUpdatesJson(context));
            PreferenceUtils.setUpdatesJson(context, json);
            // On the first run there is no previous manifest, so no key comparison is made.
            if (oldUpdates != null) {
                // cf_keyまたはs3_keyのいずれかがアップデートされた場合にはAWSKeysをアップデートする
                if (needUpdatedAWSKeys(updates, oldUpdates)) {
                    // When either key's updated_at has changed, the stored key info is dropped and
                    // reloaded. The early return means no feed is fetched in this round, even for
                    // a full update.
                    PreferenceUtils.clearAwsKeysInfoJson(context);
                    AWSKeyLoader.callAWSKeysInfoAPI(context);
                    return;
                }
            }
        }

        // Manifest-only mode stops after the manifest and the pattern have been handled.
        if (isOnlyUpdates) {
            return;
        }

        // coordinates
        if (rawJsonDao.isNeedToGetCoordinates()) {
            // 座標を新しく読み込む場合にはDBバージョンを破棄
            PreferenceUtils.setCoordinatesDBOldVersion(context, 0);

            // Coordinates are downloaded only when this preference allows it. The old DB version
            // has already been reset to 0 at this point, whether or not the download is made.
            if (PreferenceUtils.isGetCoordinates(context)) {
                S3Manager.runCoordinatesAPI(context, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (coordinatesListener != null) {
                            // Reports the fixed values 12 and 99 with the exception message, or an
                            // empty string when there is no exception.
                            coordinatesListener.onError(12
                                , 99
                                , e != null ? e.getMessage() : ""
                                , S3Manager.getFailureReason(context));
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            // CoordinatesManager.register takes the body and reports back through
                            // onFinishGetCoordinatesJson, which records the fetch, notifies the
                            // listener and broadcasts whether isSuccess is true or false.
                            CoordinatesManager.register(context, response.body().string(),
                                    new CoordinatesManager.CoordinatesListener() {
                                        @Override
                                        public void onError(int progress
                                            , String message, int failureReason) {
                                        }

                                        @Override
                                        public void onFinishGetCoordinatesJson(boolean isSuccess) {
                                            // 座標の取得日を保存
                                            rawJsonDao.insertCoordinates();
                                            if (coordinatesListener != null) {
                                                coordinatesListener.onComplete(isSuccess);
                                            }
                                            context.sendBroadcast(
                                                    new Intent(ACTION_GET_COORDINATES_JSON));
                                        }
                                    });
                        } else {
                            if (coordinatesListener != null) {
                                coordinatesListener.onError(12
                                        , 99
                                        , response.message()
                                        , S3Manager.getFailureReason(context));
                            }
                        }
                    }
                });
            }
        } else {
            // When no coordinates download is due, the listener still gets a completion call, with
            // false.
            if (coordinatesListener != null) {
                coordinatesListener.onComplete(false);
            }
        }

        // recommendations
        if (rawJsonDao.isNeedToGetRecommendations()) {
            // Every feed handler below ignores network failures and non-success responses: nothing
            // is stored, and no listener or broadcast fires for them.
            S3Manager.runRecommendationsAPI(context, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String json = response.body().string();
                        // The raw JSON is stored first and the cached DTO is dropped, so the
                        // getter on the next line rebuilds the DTO from the newly stored data.
                        rawJsonDao.insertRecommendations(json);
                        // 新しくDB保存されたのでapiResponse更新
                        DtoCache.removeRecommendationDto(context);
                        ApiResponseRecommendationsDto api = DtoCache.getRecommendationsDto(context);
                        // 広告タブDB保存
                        RecommendDao dao = new RecommendDao(context);
                        // Rows of this feed are written with 1 as the first argument, while the
                        // extra recommendations are written with 2 through the same DAO.
                        dao.insertAll(1, api.data.recommendations);

                        // ロック中レコードの数を保存する
                        int addLockNum = LockStateCoordeManager.getLockCoordeNum(context,
                                CoordinatesManager.checkRecommendations(context, api.data.recommendations));
                        // The count is stored under the preference key "add_coord_num_locks" for
                        // other code to read.
                        PreferenceUtils.putInt(context, "add_coord_num_locks", addLockNum);

                        if (jsonListener != null) {
                            jsonListener.onResult(9, -1, json);
                        }
                        context.sendBroadcast(new Intent(ACTION_GET_RECOMMENDATIONS_JSON));
                    }
                }
            });
        }

        // extraRecommendations
        if (rawJsonDao.isNeedToGetExtraRecommendations()) {
            // Same sequence as recommendations: store the raw JSON, refresh the cache, write the
            // DAO rows, save a count, notify and broadcast.
            S3Manager.runExtraRecommendationsAPI(context, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String json = response.body().string();
                        rawJsonDao.insertExtraRecommendations(json);
                        // 新しくDB保存されたのでapiResponse更新
                        DtoCache.removeExtraRecommendDto(context);
                        ApiResponseRecommendationsDto api = DtoCache.getExtraRecommendDto(context);
                        // 広告タブDB保存
                        RecommendDao dao = new RecommendDao(context);
                        dao.insertAll(2, api.data.recommendations);

                        // NEWのレコードの数を保存する
                        int newAppsNum = RecommendationsAppsStateManager.getNewAppsNum(context, api);
                        // The NEW-app count goes under the preference key
                        // "new_extra_recommendation_num".
                        PreferenceUtils.putInt(context, "new_extra_recommendation_num", newAppsNum);

                        if (jsonListener != null) {
                            jsonListener.onResult(13, -1, json);
                        }
                        context.sendBroadcast(new Intent(ACTION_GET_EXTRA_RECOMMENDATIONS_JSON));
                    }
                }
            });
        }

        // popupAds
        if (rawJsonDao.isNeedToGetPopupAds()) {
            // Popup ads are flattened into one PopupAdDto per ad and term pair before they are
            // stored.
            S3Manager.runPopupAdsAPI(context, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String json = response.body().string();
                        rawJsonDao.insertPopupAds(json);
                        // 新しくDB保存されたのでapiResponse更新
                        DtoCache.removePopupAdsDto(context);
                        ApiResponsePopupAdsDto api = DtoCache.getPopupAdsDto(context);

                        List<PopupAdDto> list = new ArrayList<>();
                        // When getDatas is null nothing is written to PopupAdDao, but the listener
                        // and the broadcast below still fire.
                        if (api.getDatas() != null) {
                            for (ApiResponsePopupAdsDataDto apiRes : api.getDatas()) {
                                ArrayList<ApiResponsePopupAdsDataConditionTermDto> terms = apiRes.getTerms();
                                // An ad with no term list adds no rows; an ad with three terms
                                // adds three rows that share its id, each with one term's start.
                                if (terms == null) {
                                    continue;
                                }

                                for (ApiResponsePopupAdsDataConditionTermDto term : terms) {
                                    PopupAdDto popupAdDto = new PopupAdDto();
                                    popupAdDto.ad_id = apiRes.getId();
                                    popupAdDto.start = term.getStart();
                                    list.add(popupAdDto);
                                }
                            }
                            PopupAdDao dao = new PopupAdDao(context);
                            dao.insertAll(list);
                        }

                        if (jsonListener != null) {
                            // Uses the same code 14 as the popups feed.
                            jsonListener.onResult(14, -1, json);
                        }
                        context.sendBroadcast(new Intent(ACTION_GET_POPUP_ADS_JSON));
                    }
                }
            });
        }

        // popups
        if (rawJsonDao.isNeedToGetPopups()) {
            // Popups and regional notices share one popup table in PopupDao, so each of them
            // rebuilds it from both sources.
            S3Manager.runPopupsAPI(context, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String json = response.body().string();
                        // The raw insert, the cache refresh and the table rebuild all run under
                        // syncPopup so they don't mix with the regional-notices handler.
                        synchronized (syncPopup) {
                            rawJsonDao.insertPopups(json);
                            // 新しくDB保存されたのでapiResponse更新
                            DtoCache.removePopupsDto(context);

                            // 広告タブDB保存
                            ApiResponsePopupsDto api = DtoCache.getPopupsDto(context);
                            // Combines popups first and then regional notices, skipping a null DTO
                            // or an empty list; for example, two popups and one notice produce
                            // three rows.
                            ApiResponseRegionalNoticesDto apiRegion = DtoCache.getRegionalNoticesDto(context);
                            ArrayList<ApiResponsePopupsDataPopupsDto> list = new ArrayList<>();
                            if (api != null) {
                                if (!ListUtils.isEmpty(api.data.popups)) {
                                    list.addAll(api.data.popups);
                                }
                            }
                            if (apiRegion != null) {
                                if (!ListUtils.isEmpty(apiRegion.data.popups)) {
                                    list.addAll(apiRegion.data.popups);
                                }
                            }
                            PopupDao dao = new PopupDao(context);
                            dao.insertAll(list);
                        }
                        if (jsonListener != null) {
                            jsonListener.onResult(14, -1, json);
                        }
                        context.sendBroadcast(new Intent(ACTION_GET_POPUPS_JSON));
                    }
                }
            });
        }

        // regionalNotices
        if (rawJsonDao.isNeedToGetRegionalNotices()) {
            // Same rebuild as the popups handler, except that the regional notices raw JSON and
            // cache entry are the ones refreshed.
            S3Manager.runRegionalNoticesAPI(context, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String json = response.body().string();

                        synchronized (syncPopup) {
                            rawJsonDao.insertRegionalNotices(json);
                            // 新しくDB保存されたのでapiResponse更新
                            DtoCache.removeRegionalNoticesDto(context);

                            // 広告タブDB保存
                            ApiResponsePopupsDto api = DtoCache.getPopupsDto(context);
                            ApiResponseRegionalNoticesDto apiRegion = DtoCache.getRegionalNoticesDto(context);
                            ArrayList<ApiResponsePopupsDataPopupsDto> list = new ArrayList<>();
                            if (api != null) {
                                if (!ListUtils.isEmpty(api.data.popups)) {
                                    list.addAll(api.data.popups);
                                }
                            }
                            if (apiRegion != null) {
                                if (!ListUtils.isEmpty(apiRegion.data.popups)) {
                                    list.addAll(apiRegion.data.popups);
                                }
                            }
                            PopupDao dao = new PopupDao(context);
                            dao.insertAll(list);
                        }

                        // 取得後にバナーリストをクリアして保存しておく
                        Store.saveBanner(context, Store.loadBanner(context).clear());

                        if (jsonListener != null) {
                            jsonListener.onResult(18, -1, json);
                        }
                        context.sendBroadcast(new Intent(ACTION_GET_REGIONAL_NOTICES_JSON));
                    }
                }
            });
        }

        // divination
        Calendar calendar = Calendar.getInstance();
        // 大吉占いAPKの場合は常に現在の月を取得する
        // それ以外の場合はサーバー時刻の月を取得する
        if (context.getResources().getBoolean(R.bool.is_divination_apk)) {
            // Builds with is_divination_apk set use the device clock; all others use the stored
            // server time.
            calendar.setTimeInMillis(System.currentTimeMillis());
        } else {
            calendar.setTimeInMillis(PreferenceUtils.getServerTime(context));
        }
        // Calendar.MONTH counts from 0, so 1 is added to get months 1 to 12.
        int nowMonth = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);

        if (rawJsonDao.isNeedToGetDivination(nowMonth)) {
            // The current month is requested with isTimeLine true, so the timeline loading flag is
            // raised for it.
            getDivinationJson(context, rawJsonDao, year, nowMonth, true, false);
        }
        // Also fetches the next month, rolling year and month over after December; month 12 of
        // year Y becomes month 1 of year Y+1.
        nowMonth++;
        if (12 < nowMonth) {
            nowMonth = 1;
            year++;
        }
        if (rawJsonDao.isNeedToGetDivination(nowMonth)) {
            getDivinationJson(context, rawJsonDao, year, nowMonth, false, false);
        }
    }

    /**
     * Shortcut for a single on-demand month: it raises the timeline loading flag and broadcasts
     * ACTION_GET_DIVINATIONS_JSON when the request ends.
     */
    public static void getDivinationJson(final Context context
        , RawJsonDao rawJsonDao
        , int getYear
        , int getMonth) {
        getDivinationJson(context, rawJsonDao, getYear, getMonth, true, true);
    }

    /**
     * 運勢JSON取得（非同期）
     */
    public static void getDivinationJson(final Context context
            , final RawJsonDao rawJsonDao
            , final int getYear
            , final int getMonth
            , final boolean isTimeLine
            , final boolean isOnlyThisMonth) {
        // With isTimeLine, TimeLineManager.mIsLoadingDivinationJson stays true while the request
        // is in flight and is cleared on failure and on any response alike.
        if (isTimeLine) {
            TimeLineManager.mIsLoadingDivinationJson = true;
        }

        S3Manager.runGetDivinationAPI(context, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (isTimeLine) {
                    TimeLineManager.mIsLoadingDivinationJson = false;
                }

                // The broadcast also fires on failure, so receivers learn that the request ended,
                // not that data was stored.
                if (isOnlyThisMonth) {
                    context.sendBroadcast(new Intent(ACTION_GET_DIVINATIONS_JSON));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String json = response.body().string();
                    // 取得月を保存
                    rawJsonDao.insertDivination(getMonth);
                    // コンテンツDB保存
                    DivinationDto dto = new DivinationDto(getMonth, json);
                    // Only the month is recorded and stored with the content; the year is used
                    // solely to build the request.
                    DivinationDao dao = new DivinationDao(context);
                    dao.insert(dto);
                }

                // Runs for non-success responses too, which store nothing.
                if (isTimeLine) {
                    TimeLineManager.mIsLoadingDivinationJson = false;
                }

                if (isOnlyThisMonth) {
                    context.sendBroadcast(new Intent(ACTION_GET_DIVINATIONS_JSON));
                }
            }
        }, getYear,getMonth);
    }

    /**
     * Returns null for empty input, any Gson exception, or JSON that lacks data or data.cf_key, so
     * non-null results always carry both.
     */
    private static ApiResponseUpdateDto parseUpdateJson(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                Gson gson = new Gson();
                ApiResponseUpdateDto updates = gson.fromJson(json, ApiResponseUpdateDto.class);
                if (updates != null && updates.data != null && updates.data.cf_key != null) {
                    return updates;
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * updates JSONの中からこのデバイスの言語設定のものを返す
     */
    private static ApiResponseUpdateDataLocalesDto getLocalesDto(Context context
        , ApiResponseUpdateDto updates) {
        // Returns the first locale whose name equals the api_language_parameter_value resource, or
        // null when the list is missing or nothing matches; updates must not be null.
        String lang = context.getString(R.string.api_language_parameter_value);
        if (updates.data.locales == null) return null;
        for (ApiResponseUpdateDataLocalesDto locale: updates.data.locales) {
            if (lang.equals(locale.locale)) {
                return locale;
            }
        }
        return null;
    }

    /**
     * CFキー、またはS3の鍵が変更されているかどうかを返す
     * @param updates   新しいJSON
     * @param oldUpdates    既存のJSON
     */
    private static boolean needUpdatedAWSKeys(ApiResponseUpdateDto updates, ApiResponseUpdateDto oldUpdates) {
        // cf_keyがUpdateされている
        boolean isUpdateCF;
        // Compares the updated_at strings of the cf_key and the s3_key; a difference in either one
        // means the keys must be reloaded.
        isUpdateCF = !updates.data.cf_key.updated_at.equals(oldUpdates.data.cf_key.updated_at);
        // s3_keyがUpdateされている
        boolean isUpdateS3;
        isUpdateS3 = !updates.data.s3_key.updated_at.equals(oldUpdates.data.s3_key.updated_at);

        return isUpdateCF || isUpdateS3;
    }

    /**
     * Returns whether keys are loaded right now. When they are missing it registers the listener,
     * if one is given, and starts a key request, so each call made while keys are missing starts
     * another request; the caller is expected to return and let the listener retry.
     */
    private static boolean hasAWSKey(Context context, AWSKeyLoader.OnLoadListener listener) {
        boolean hasKeys = S3Manager.hasKeys();
        // AWSのKeyを取得していない場合、AWSKeyのAPIを実行する
        if (!hasKeys) {
            // 呼び出し結果を受け取れる場合のみ登録する
            if (listener != null) {
                AWSKeyLoader.addOnLoadListener(listener);
            }
            AWSKeyLoader.callAWSKeysInfoAPI(context);
        }
        return hasKeys;
    }

    /**
     * Weather request whose listener gets code 1 and the caller's id on success and on error.
     */
    public static void getWeatherData(final Context context, final String metsCode
            , final int id, final APIResultListener listener) {
        // Missing keys defer the call: the listener unregisters itself and re-runs it only when
        // key loading succeeds.
        if (!hasAWSKey(context, new AWSKeyLoader.OnLoadListener() {
            @Override
            public void onLoaded(boolean isSuccess) {
                AWSKeyLoader.removeOnLoadListener(this);
                if (isSuccess) {
                    getWeatherData(context, metsCode, id, listener);
                }
            }
        })) {
            return;
        }

        S3Manager.runWeatherDataAPI(context, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Unlike the other helpers, a missing exception gives a null message rather than
                // an empty string.
                listener.onError(1
                    , id
                    , e != null ? e.getMessage() : null
                    , S3Manager.getFailureReason(context));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    listener.onResult(1, id,
                            response.body().string());
                } else {
                    // A non-success response uses the fixed failure reason 99 instead of
                    // S3Manager's.
                    listener.onError(1, id
                            , response.message(), 99);
                }
            }
        }, metsCode);
    }

    /**
     * @param context       コンテキスト
     * @param mainVM        メイン画面の表示情報を持つ
     * @param apiListener   APIの結果を受け取るリスナー
     */
    public static void getTimeLine(final Context context
            , final MainActivityViewManager mainVM, final APITimeLineResultListener apiListener) {
        // A missing context or missing resources returns without notifying apiListener.
        if (context == null || context.getResources() == null) {
            return;
        }
        if (!hasAWSKey(context, new AWSKeyLoader.OnLoadListener() {
            @Override
            public void onLoaded(boolean isSuccess) {
                AWSKeyLoader.removeOnLoadListener(this);
                if (isSuccess) {
                    getTimeLine(context, mainVM, apiListener);
                }
            }
        })) {
            return;
        }

        // 日本名でタイムラインを取得
        final Boolean isJpName = CommonUtilities.isJapaneseOnSettingLanguage(context);
        // The language choice, the request time and the pattern suffix are captured before the
        // request, so the retry below reports the same isJpName and requestedAt as the first
        // attempt.
        final Long requestedAt = PreferenceUtils.getServerTime(context);
        final String suffix = RandomTimeLine.getInstance(context).getRandomSuffixOfTimeLine();
        // Reset on each call, which allows one retry per getTimeLine invocation.
        retryCountGetTimeLine = 0;
        S3Manager.runTimeLineAPI(context, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                apiListener.onError(
                        16
                        , e != null ? e.getMessage() : ""
                        , S3Manager.getFailureReason(context)
                        , mainVM);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The raw body is passed along with the captured request context so the
                    // listener can match it to this request.
                    apiListener.onResult(16
                        , response.body().string()
                        , mainVM
                        , isJpName
                        , requestedAt);
                } else {
                    // パターンを指定しているときにファイルがないエラーが出たらデフォルトパターンで1回だけリトライする
                    if (!TextUtils.isEmpty(suffix)
                                && HttpURLConnection.HTTP_NOT_FOUND == response.code()
                                && 1 > retryCountGetTimeLine) {
                        // Only a 404 while a pattern suffix is in use triggers one retry with the
                        // default pattern. The same callback object is passed again, so the
                        // retry's response lands here with the counter at 1 and any further
                        // failure goes to onError.
                        retryCountGetTimeLine++;
                        RandomTimeLine.getInstance(context).setDefaultPattern(); // デフォルトパターンに戻す
                        S3Manager.runTimeLineAPI(context, this, mainVM.getCloth(), mainVM.getUmbrella(), isJpName);
                    } else {
                        apiListener.onError(16
                                , response.message()
                                , 99
                                , mainVM);
                    }
                }
            }
        }, mainVM.getCloth(), mainVM.getUmbrella(), isJpName);
    }
    /**
     * Static, so every getTimeLine call shares this one counter.
     */
    private static int retryCountGetTimeLine;

    /**
     * アセットのJSONを文字列で取得する
     *
     * @apiNote Unitテストの場合でのみ使用する
     * @param context コンテキスト
     * @param fileName ファイル名
     * @return JSONテキスト
     */
    public static String getUnitTestJSON(final Context context, String fileName) {
        // Returns an empty string for a null context; otherwise it returns the asset's lines
        // joined without line breaks, or whatever was read before an IOException.
        if (context == null) return "";

        // JSON を読み込む
        AssetManager as = context.getApplicationContext().getResources().getAssets();
        StringBuilder builder = new StringBuilder();

        try {
            InputStream inputStream = as.open(fileName);
            InputStreamReader isReader = new InputStreamReader(inputStream);
            BufferedReader bufReader = new BufferedReader(isReader);

            String line;

            while ((line = bufReader.readLine()) != null) {
                builder.append(line);
            }

            bufReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return builder.toString();
    }

    /**
     * @param context コンテキスト
     * @param wearId コーディID
     * @param listener APIの結果を受け取るリスナー
     */
    public static void getPastFashion(final Context context, final int wearId
        , final APIResultListener listener) {
        // Past-fashion request: on success the listener gets code 16 and the wearId; on error the
        // id is -1.
        if (!hasAWSKey(context, new AWSKeyLoader.OnLoadListener() {
            @Override
            public void onLoaded(boolean isSuccess) {
                AWSKeyLoader.removeOnLoadListener(this);
                if (isSuccess) {
                    getPastFashion(context, wearId, listener);
                }
            }
        })) {
            return;
        }

        S3Manager.runPastFashionAPI(context, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onError(16
                    , -1
                    , e != null ? e.getMessage() : ""
                    , S3Manager.getFailureReason(context));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    listener.onResult(16
                        , wearId
                        , response.body().string());
                } else {
                    listener.onError(16
                        , -1
                        , response.message()
                        , 99);
                }
            }
        }, wearId);
    }

    /**
     * @param context コンテキスト
     * @param listener APIの結果を受け取るリスナー
     */
    public static void getFashionChannelUpdateFile(final Context context, final APIResultListener listener) {
        // Fashion channel update file: code 19 and id -1 for every outcome, with the key deferral
        // used by the other helpers.
        if (!hasAWSKey(context, new AWSKeyLoader.OnLoadListener() {
            @Override
            public void onLoaded(boolean isSuccess) {
                AWSKeyLoader.removeOnLoadListener(this);
                if (isSuccess) {
                    getFashionChannelUpdateFile(context, listener);
                }
            }
        })) {
            return;
        }

        S3Manager.runGetFashionChannelUpdateFile(context, new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                listener.onError(19
                    , -1
                    , e != null ? e.getMessage() : ""
                    , S3Manager.getFailureReason(context));
            }

            @Override public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    listener.onResult(19
                        , -1
                        , response.body().string());
                } else {
                    listener.onError(19
                        , -1
                        , response.message()
                        , 99);
                }
            }
        });
    }

    /**
     * @param context コンテキスト
     * @param listener APIの結果を受け取るリスナー
     */
    public static void getFashionChannelTop(final Context context, final APIResultListener listener) {
        // Fashion channel top JSON: the same codes and deferral as the update file helper,
        // differing only in the S3Manager call it makes.
        if (!hasAWSKey(context, new AWSKeyLoader.OnLoadListener() {
            @Override
            public void onLoaded(boolean isSuccess) {
                AWSKeyLoader.removeOnLoadListener(this);
                if (isSuccess) {
                    getFashionChannelTop(context, listener);
                }
            }
        })) {
            return;
        }

        S3Manager.runGetFashionChannelTopJSON(context, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onError(19
                    , -1
                    , e != null ? e.getMessage() : ""
                    , S3Manager.getFailureReason(context));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    listener.onResult(19
                        , -1
                        , response.body().string());
                } else {
                    listener.onError(19
                        , -1
                        , response.message()
                        , 99);
                }
            }
        });
    }
}
