/*
 * Loads the key info that S3Manager needs, either from JSON cached in preferences or, when nothing
 * is cached, through a request made by WeatherAPI, and reports the outcome to every registered
 * listener. Cached and fetched JSON both pass through resultAwsKeysInfo, which parses it, hands it
 * to S3Manager.setKeys and keeps it in preferences only when that succeeds; every failure path
 * clears the cache so the next call fetches again. The listener list and the isRunningApi flag are
 * static and shared by all callers. A call made while a request is pending returns without
 * notifying, so listeners should be added before calling callAWSKeysInfoAPI.
 */
package jp.co.solnevan.mtl.osharetenki.api;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseKeysInfoDto;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import com.google.gson.Gson;

public class AWSKeyLoader {

    /**
     * Receives true when the keys were parsed and accepted by S3Manager, and false on a network,
     * HTTP or parsing failure.
     */
    public interface OnLoadListener {
        void onLoaded(boolean successful);
    }

    /**
     * Created on the first add and null until then; remove and notify both allow for null.
     */
    private static ArrayList<OnLoadListener> onLoadListeners;

    private static final Object syncListener = new Object();

    /**
     * AWSキー取得しました後に通知リスナー登録
     */
    public static void addOnLoadListener(OnLoadListener onLoadListener) {
        if (onLoadListeners == null) {
            onLoadListeners = new ArrayList<OnLoadListener>();
        }
        synchronized (syncListener) {
            // Null listeners are dropped here, so notification never meets a null entry.
            if (onLoadListener != null) {
                onLoadListeners.add(onLoadListener);
            }
        }
    }

    public static void removeOnLoadListener(OnLoadListener onLoadListener) {
        synchronized (syncListener) {
            if (onLoadListeners != null) {
                onLoadListeners.remove(onLoadListener);
            }
        }
    }

    /**
     * Runs on the thread that delivered the result: the thread invoking the OkHttp Callback for
     * fetched keys, or the caller's thread for cached keys. Listeners are called while the lock is
     * held.
     */
    private static void notifyOnLoadListener(boolean successful) {
        synchronized (syncListener) {
            if (onLoadListeners != null) {
                // A copy: listeners remove themselves while notified, which would skip the next one.
                for (OnLoadListener listener : new ArrayList<>(onLoadListeners)) {
                    listener.onLoaded(successful);
                }
            }
        }
    }

    /**AWSキー取得*/
    public static void callAWSKeysInfoAPI(final Context context) {
        final String jsonStr = PreferenceUtils.getAwsKeysInfoJson(context);
        // With no cached JSON the keys are fetched over the network; otherwise the cached JSON is
        // applied again and listeners are notified before this method returns.
        if (jsonStr == null) {
            // 実行中
            if (isRunningApi) {
                return;
            }

            // Set before the request and cleared first in both callbacks, so calls made in between
            // return early instead of sending a second request.
            isRunningApi = true;

            WeatherAPI.runAWSKeysInfoAPI(context, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    isRunningApi = false;
                    // Clearing the cache on failure makes the next call send the request again.
                    PreferenceUtils.clearAwsKeysInfoJson(context);
                    notifyOnLoadListener(false);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    isRunningApi = false;

                    final boolean success = response.isSuccessful();
                    // A failed response is closed and reported as false without reading its body;
                    // a successful body is read as a string and checked by resultAwsKeysInfo.
                    if (!success) {
                        response.close();
                    }

                    notifyOnLoadListener(success ? resultAwsKeysInfo(context, response.body().string()) : success);
                }
            });
        } else {
            notifyOnLoadListener(resultAwsKeysInfo(context, jsonStr));
        }
    }

    private static boolean resultAwsKeysInfo(Context context, String jsonStr) {
        ApiResponseKeysInfoDto response;

        try {
            Gson gson = new Gson();
            response = gson.fromJson(jsonStr, ApiResponseKeysInfoDto.class);
            // A missing data section or data.cf_key counts as invalid, as does any exception
            // thrown by Gson; both clear the cache and return false.
            if (response == null
                || response.data == null
                || response.data.cf_key == null) {
                PreferenceUtils.clearAwsKeysInfoJson(context);
                return false;
            }
        } catch (Exception e) {
            PreferenceUtils.clearAwsKeysInfoJson(context);
            return false;
        }

        // The JSON is saved only after S3Manager accepts the keys, so this path caches only JSON
        // that setKeys accepted.
        if (S3Manager.setKeys(context, response)) {
            PreferenceUtils.setAwsKeysInfoJson(context, jsonStr);
            return true;
        }

        PreferenceUtils.clearAwsKeysInfoJson(context);
        return false;
    }

    private static boolean isRunningApi;
}
