/*
 * Builds OkHttp requests and sends them through a lazily created shared client, and also keeps a
 * second client backed by a 25 MB disk cache for images. Request factories turn a base URL, a
 * slash-separated path, header and query maps, a method and a cache flag into one Request.
 * enqueueRequest or executeRequest then hand that Request to the shared client. Both clients are
 * guarded by syncClient, while the image disk cache and the scans that delete its entries by URL
 * are guarded by syncCache. Only the image client is built with a Cache, so removeCache affects
 * only responses fetched through it.
 */
package jp.co.solnevan.mtl.osharetenki.api;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jp.co.solnevan.mtl.osharetenki.util.SingleLineOperator;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkClient {
    /**
     * Held across the whole check-and-build, so each client field is created once per process even
     * with concurrent first calls.
     */
    private static final Object syncClient = new Object();
    /**
     * General-purpose client built without a disk cache.
     */
    private static OkHttpClient client;
    private static OkHttpClient imageClient;

    static OkHttpClient getOkClient(Context context) {
        synchronized (syncClient) {
            if (client == null) {
                client = newClient();
            }
            return client;
        }
    }

    static OkHttpClient getOkImageClient(Context context) {
        synchronized (syncClient) {
            if (imageClient == null) {
                // The disk cache comes from getImageCache, which takes syncCache while syncClient
                // is already held.
                imageClient = newClient(getImageCache(context));
            }
            // インターセプターは除外しておく。
            if (!imageClient.interceptors().isEmpty()) {
                OkHttpClient.Builder imageBuilder = imageClient.newBuilder();
                imageBuilder.interceptors().clear();
                imageClient = imageBuilder.build();
            }
            return imageClient;
        }
    }

    private static OkHttpClient newClient() {
        return newClient(null);
    }

    private static OkHttpClient newClient(Cache cache) {
        // 並列実行上限の調整
        Dispatcher dispatcher = new Dispatcher();
        // Caps concurrent asynchronous calls at 5 per client across all hosts, while OkHttp's
        // default is 64. Further enqueued calls wait in the queue, and synchronous execute calls
        // are not counted against this cap.
        dispatcher.setMaxRequests(5);

        // Only the connect timeout is changed, so read and write timeouts keep OkHttp's defaults.
        // A null cache leaves the client with no HTTP disk cache.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .dispatcher(dispatcher)
                .connectTimeout(10L, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .cache(cache);

        return builder.build();
    }

    public static void enqueueRequest(Context context, Request request, Callback callback) {
        OkHttpClient client = getOkClient(context);
        Call call = client.newCall(request);
        // Returns at once, and OkHttp invokes the callback later on one of its dispatcher threads,
        // not on the caller's thread.
        call.enqueue(callback);
    }

    public static Response executeRequest(Context context, Request request) throws IOException {
        OkHttpClient client = getOkClient(context);
        Call call = client.newCall(request);
        // Blocks the calling thread until the response headers arrive, and the caller must close
        // the returned Response.
        return call.execute();
    }

    public static void cancelAll() {
        // Cancels queued and running calls on the general client only; calls on the image client
        // continue.
        SingleLineOperator.getInstance().leave(new SingleLineOperator.Operation() {
            @Override
            public void operate() {
                if (client != null) {
                    client.dispatcher().cancelAll();
                }
            }
        });
    }

    ////////////////////////////////////////

    // HTTPメソッドの種類
    private enum Method {
        GET,
        PUT,
        POST,
        DELETE,
    }

    // キャッシュの使用
    public static class DoCache {
        /**
         * Named values for the isUseCache argument of the request factories.
         */
        public static final boolean YES = true;
        public static final boolean NO = false;
    }

    // キャッシュのキー比較方法
    public enum CacheKeyMatching {
        /**
         * Selects how removeCache compares each cached URL against the given key.
         */
        EQUAL,
        PREFIX,
        SUFFIX,
        PART,
    }

    ////////////////////////////////////////

    public static Request newRequest(String baseUrl, String withoutBaseUrl
            , Map<String, String> headers, Map<String, String> params, boolean isUseCache) {
        return newRequest(baseUrl, withoutBaseUrl, headers, params, isUseCache, Method.GET, null);
    }

    public static Request newPutRequest(String baseUrl, String withoutBaseUrl
            , Map<String, String> headers, Map<String, String> params, boolean isUseCache, RequestBody body) {
        // PUT and POST need a non-null body, because OkHttp's Request.Builder rejects these
        // methods without one.
        return newRequest(baseUrl, withoutBaseUrl, headers, params, isUseCache, Method.PUT, body);
    }

    public static Request newPostRequest(String baseUrl, String withoutBaseUrl
            , Map<String, String> headers, Map<String, String> params, boolean isUseCache, RequestBody body) {
        return newRequest(baseUrl, withoutBaseUrl, headers, params, isUseCache, Method.POST, body);
    }

    public static Request newDeleteRequest(String baseUrl, String withoutBaseUrl
            , Map<String, String> headers, Map<String, String> params, boolean isUseCache) {
        return newRequest(baseUrl, withoutBaseUrl, headers, params, isUseCache, Method.DELETE, null);
    }

    ////////////////////////////////////////

    private static Request newRequest(
            String baseUrl, String withoutBaseUrl
            , Map<String, String> headers, Map<String, String> params, boolean isUseCache
            , Method method, RequestBody body
    ) {
        Request request = null;

        try {
            // HttpUrl.parse returns null for a string that isn't a valid http or https URL, so
            // baseUrl must be one. Any path already in baseUrl is kept, and the segments below are
            // appended after it.
            HttpUrl.Builder httpUrlBuilder = HttpUrl.parse(baseUrl).newBuilder();

            // APIパスの整形
            if (withoutBaseUrl != null) {
                // パスはセグメント単位で入れる必要がある(OKHttp)
                String[] paths = withoutBaseUrl.split("/");
                // For example, "/api/v5/x.json" splits into "", "api", "v5" and "x.json". Empty
                // pieces are skipped, so leading, trailing or doubled slashes add no empty
                // segment.
                for (String path : paths) {
                    if (!TextUtils.isEmpty(path)) {
                        httpUrlBuilder.addPathSegment(path);
                    }
                }
            }

            // クエリパラメータの整形
            if (params != null) {
                for (String key : params.keySet()) {
                    // Parameters are added in the map's iteration order, and addQueryParameter
                    // percent-encodes both key and value.
                    httpUrlBuilder.addQueryParameter(key, params.get(key));
                }
            }

            // URLを厳しく変換
            String url = httpUrlBuilder.build().toString();

            Request.Builder builder;
            switch (method) {
                case GET:
                    builder = new Request.Builder().url(url).get();
                    break;
                case PUT:
                    builder = new Request.Builder().url(url).put(body);
                    break;
                case POST:
                    builder = new Request.Builder().url(url).post(body);
                    break;
                case DELETE:
                    builder = new Request.Builder().url(url).delete();
                    break;
                default:
                    return null;
            }

            if (headers != null) {
                // ヘッダーの整形
                Headers.Builder headersBuilder = new Headers.Builder();
                for (String key : headers.keySet()) {
                    headersBuilder.add(key, headers.get(key));
                }
                // headers() replaces the builder's whole header set. A Cache-Control entry from
                // the map is then overridden by the cache step below.
                builder.headers(headersBuilder.build());
            }

            // キャッシュ制御
            if (isUseCache) {
                // An empty CacheControl removes the Cache-Control header, so caching follows the
                // server's response headers. The noStore branch sends "no-store", so an OkHttp
                // cache neither serves nor stores that response.
                builder.cacheControl(new CacheControl.Builder().build());
            } else {
                builder.cacheControl(new CacheControl.Builder().noStore().build());
            }

            request = builder.build();
        } catch (IllegalStateException e) {
            // Builder failures of this type come back as a null Request, not as an exception.
            return null;
        }
        return request;
    }

    ////////////////////////////////////////

    public static void callRequest(Context context, URL url, Callback callback, boolean isUseCache) {
        // A null url with a non-null callback reports failure synchronously on the calling thread,
        // with both call and exception null, so callbacks must accept nulls. A null callback makes
        // the method do nothing.
        if (url != null && callback != null) {
            enqueueRequest(
                    context,
                    newRequest(url.toString(), null, null, null, isUseCache),
                    callback
            );
        } else if (callback != null) {
            callback.onFailure(null, null);
        }
    }

    public static void callRequest(Context context, URL url, Map<String, String> header, Callback callback, boolean isUseCache) {
        if (url != null && callback != null) {
            // Same as the overload above, but the header map is copied onto the request.
            enqueueRequest(
                    context,
                    newRequest(url.toString(), null, header, null, isUseCache),
                    callback
            );
        } else if (callback != null) {
            callback.onFailure(null, null);
        }
    }

    ////////////////////////////////////////

    private static final String IMAGE_DISK_CACHE_FILE = "ImageCache";
    /**
     * 1024 * 1024 * 25 = 26,214,400 bytes, and OkHttp evicts least recently used entries once the
     * directory grows past that.
     */
    private static final long IMAGE_DISK_CACHE_SIZE = 1024 * 1024 * 25;// 25MB
    private static Cache imageCache;
    private static final Object syncCache = new Object();

    private static Cache getImageCache(Context context) {
        synchronized (syncCache) {
            if (imageCache == null) {
                // Lives in the "ImageCache" directory under the app cache dir. It is created once
                // so the image client and every removal share one Cache instance on that
                // directory.
                imageCache = new Cache(new File(context.getCacheDir(), IMAGE_DISK_CACHE_FILE), IMAGE_DISK_CACHE_SIZE);
            }
            return imageCache;
        }
    }

    public static void removeImageCache(Context context, String key) {
        removeCache(getImageCache(context), key, CacheKeyMatching.EQUAL);
    }

    public static void removeImageCachePatternMatching(Context context, String key, CacheKeyMatching matching) {
        removeCache(getImageCache(context), key, matching);
    }

    private static void removeCache(Cache cache, String key, CacheKeyMatching matching) {
        if (cache == null) {
            return;
        }

        // The lock is held for the whole scan, so getImageCache callers wait until it ends.
        // iterator.remove evicts the matching entry from the disk cache.
        synchronized (syncCache) {
            try {
                Iterator<String> iterator = cache.urls();
                while (iterator.hasNext()) {
                    String url = iterator.next();
                    if (CacheKeyMatching.EQUAL.equals(matching)) {
                        if (url.equals(key)) {
                            iterator.remove();
                            break;
                        }
                    } else if (CacheKeyMatching.PREFIX.equals(matching)) {
                        if (url.startsWith(key)) {
                            iterator.remove();
                        }
                    } else if (CacheKeyMatching.SUFFIX.equals(matching)) {
                        if (url.endsWith(key)) {
                            iterator.remove();
                        }
                    } else if (CacheKeyMatching.PART.equals(matching)) {
                        if (url.contains(key)) {
                            iterator.remove();
                        }
                    }
                }
            } catch (IOException e) {
                // An I/O error from the cache ends the scan early and leaves the remaining entries
                // in place.
                e.printStackTrace();
            }
        }
    }
}
