/*
 * Coordinates one MoPubLoader per ad unit, built from a list of MoPubRequest entries, and reports
 * onLoaded once no loader is still loading. Configure it with the chained setters and call
 * prepareMoPubLoader once before loadAds, which asks only loaders short of ads. Each loader's
 * callbacks forward to this manager's listener and pre-loader. A static lock shared by all
 * managers guards the loader map and isLoading. Expiry is opt-in through setEnableExpire and is
 * checked against a time the caller supplies.
 */
package jp.co.solnevan.mtl.osharetenki.ad.mopub;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.solnevan.mtl.osharetenki.ad.AdNetworkData;

public class MoPubManager {

    public static final String TAG = MoPubManager.class.getSimpleName();
    static final boolean IS_DEBUG = false;

    /**
     * Static, so every manager instance contends on the same lock.
     */
    private static final Object syncObject = new Object();

    /**
     * コンストラクタで宣言された場合はこのインスタンスを使う
     */
    private Context mContext;

    /**
     * 広告読み込み後に発行されるイベントハンドラ
     */
    private Listener listener;

    /**
     * 画像事前読み込み用のオプショナルハンドラ
     */
    private PreImageLoader preImageLoader;

    private Handler handler;

    /**
     * キー＝adUnitIdのMoPubLoader
     */
    private Map<String, MoPubLoader> loaders = new HashMap<>();

    /**
     * 広告データリクエスト
     */
    private ArrayList<MoPubRequest> requests = null;

    /**
     * 広告の有効期限
     */
    private boolean isEnableExpire = false;
    /**
     * In whatever time unit the caller uses; isExpired subtracts currentTime from it in that same
     * unit.
     */
    private long expireBaseTime;
    private long expireDuration;

    /**
     * アンロードなユニットIDの場合のフォールバック用
     */
    private String defaultUnitId;

    private boolean isLoading = false;

    public MoPubManager(Context context, Handler parent) {
        mContext = context;
        handler = parent;
    }

    public MoPubManager setRequest(ArrayList<MoPubRequest> request) {
        requests = request;
        return this;
    }

    public MoPubManager setDefaultUnitId(String id) {
        defaultUnitId = id;
        return this;
    }

    public MoPubManager setListener(Listener l) {
        listener = l;
        return this;
    }

    public MoPubManager setPreImageLoader(PreImageLoader loader) {
        preImageLoader = loader;
        return this;
    }

    public MoPubManager setEnableExpire(long baseTime, long duration) {
        isEnableExpire = true;
        expireBaseTime = baseTime;
        expireDuration = duration;
        return this;
    }

    public MoPubManager prepareMoPubLoader() {
        // Builds loaders only once; after that, setRequest and setDefaultUnitId have no effect on
        // them.
        if (requests == null || !loaders.isEmpty()) {
            return this;
        }

        for (final MoPubRequest request : requests) {

            // 有効なunitIdがない場合はデフォルトを使う
            String unitId = request.unitId;
            // A null or empty id falls back to defaultUnitId, which may itself be null.
            if (TextUtils.isEmpty(unitId)) {
                unitId = defaultUnitId;
            }

            // ローダーを生成
            MoPubLoader loader = new MoPubLoader(mContext, handler, unitId, request.number);
            // リスナーを切り替え
            loader.setListener(new MoPubLoader.Listener() {
                @Override
                public void onAdsLoaded() {
                    // Runs on the loader's RequestThread. The listener fires only when every
                    // loader reports not loading, while this manager's isLoading is reset on every
                    // callback.
                    synchronized (syncObject) {

                        boolean loading = false;
                        for (String key : loaders.keySet()) {
                            MoPubLoader loader = loaders.get(key);
                            if (loader == null) {
                                continue;
                            }
                            loading |= loader.isLoading();
                        }

                        // 自分のすべてのリクエストが完了
                        if (listener != null && loading == false) {
                            listener.onLoaded();
                        }
                        isLoading = false;
                    }
                }
            });
            loader.setPreImageLoader(new MoPubLoader.PreImageLoader() {
                @Override
                public void preImageLoad(List<String> imageUrl) {
                    if (preImageLoader != null) {
                        preImageLoader.preImageLoad(imageUrl);
                    }
                }
            });

            // マークしておく
            loaders.put(unitId, loader);
        }

        return this;
    }

    public void loadAds() {
        synchronized (syncObject) {
            // isLoading is cleared only inside a loader's onAdsLoaded callback.
            if (!isLoading) {
                isLoading = true;

                // 各Loaderを実行
                for (String key : loaders.keySet()) {
                    MoPubLoader loader = loaders.get(key);
                    if (loader == null) {
                        continue;
                    }
                    if (loader.isInsufficient()) {
                        loader.request();
                    }
                }
            }
        }
    }

    /**
     * Each loader.cancel only destroys ads once MoPubLoader.mIsCanceledAll is true; this method
     * does not set that flag.
     */
    public void cancelAds() {
        synchronized (syncObject) {
            if (loaders == null || loaders.size() <= 0) {
                return;
            }
            for (String key : loaders.keySet()) {
                MoPubLoader loader = loaders.get(key);
                if (loader == null) {
                    continue;
                }
                loader.cancel();
            }
        }
    }

    /**
     * Always false until setEnableExpire is called; elapsed time equal to the duration is not yet
     * expired.
     */
    public boolean isExpired(long currentTime) {
        long passedTime = currentTime - expireBaseTime;
        return (isEnableExpire && passedTime > expireDuration);
    }

    /**
     * Returns a copy of the loader's ads, or null for a null or unknown id. A request that fell
     * back to the default must be read with defaultUnitId.
     */
    public ArrayList<AdNetworkData> get(String unitId) {
        synchronized (syncObject) {
            ArrayList<AdNetworkData> ad = null;

            if (unitId == null) {
                return ad;
            }

            MoPubLoader loader = loaders.get(unitId);
            if (loader != null) {
                ad = loader.getAds();
            }

            return ad;
        }
    }

    /**
     * Sums unique loaded ads across all loaders.
     */
    public int getLoadedAdCount() {
        synchronized (syncObject) {
            int count = 0;
            for (String key : loaders.keySet()) {
                MoPubLoader loader = loaders.get(key);
                if (loader == null) {
                    continue;
                }
                count += loader.getUniqueAdCount();
            }
            return count;
        }
    }

    /**
     * True when any loader is below its target.
     */
    public boolean isInsufficient() {
        synchronized (syncObject) {
            boolean isInsufficient = false;
            for (String key : loaders.keySet()) {
                MoPubLoader loader = loaders.get(key);
                if (loader == null) {
                    continue;
                }
                isInsufficient |= loader.isInsufficient();
            }
            return isInsufficient;
        }
    }

    public interface Listener {
        public void onLoaded();
    }

    public interface PreImageLoader {
        public void preImageLoad(List<String> imageUrls);
    }
}
