package jp.co.solnevan.mtl.osharetenki.lib;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

import jp.co.solnevan.mtl.osharetenki.api.WeatherAPI;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Fashion Channel requests: the article pages of a category and the impression/click logs. The
 * listener is called on the network thread: onSuccess with the body of a 2xx response, otherwise
 * onError with the HTTP status, or 99 when there is no response.
 */
public class FashionChannelAccessor {

	public interface FashionChannelListener {
		void onSuccess(String response);

		void onError(int statusCode);
	}

	/** Status passed to onError when the request got no response. */
	private static final int STATUS_NO_RESPONSE = 99;

	/**
	 * Reads count articles of a category from the 1-based offset from; articleId is the last
	 * article already shown.
	 */
	public static void getArticles(Context context, int os, int categoryId, int articleId, int from, int count,
			FashionChannelListener listener) {
		WeatherAPI.callFashionChannelListAPI(context, os, toCallback(listener), categoryId, articleId, from, count);
	}

	public static void sendImpLog(Context context, ArrayList<WeatherAPI.LogImp> logs, FashionChannelListener listener) {
		WeatherAPI.callFashionChannelArticleImpAPI(context, toCallback(listener), logs);
	}

	public static void sendClickLog(Context context, ArrayList<WeatherAPI.LogClick> logs, FashionChannelListener listener) {
		WeatherAPI.callFashionChannelArticleClickAPI(context, toCallback(listener), logs);
	}

	public static void sendCategoryImpLog(Context context, ArrayList<WeatherAPI.LogCategoryImp> logs,
			FashionChannelListener listener) {
		WeatherAPI.callFashionChannelCategoryImpAPI(context, toCallback(listener), logs);
	}

	private static Callback toCallback(final FashionChannelListener listener) {
		return new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				listener.onError(STATUS_NO_RESPONSE);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					if (response.isSuccessful()) {
						listener.onSuccess(response.body().string());
					} else {
						listener.onError(response.code());
					}
				} finally {
					response.close();
				}
			}
		};
	}
}
