/*
 * Fetches one ad for a placement in the background and reports the outcome to a listener. load
 * checks the listener and starts an AdLoadTask; its doInBackground sends a GET carrying the Config
 * credentials, and its onPostExecute, on the UI thread, maps the HTTP status to a listener
 * callback.
 */
package jp.daldalor.iqon.ad;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Controller
 *
 */
public class Controller {

	private Context context;
	private Config config;

	/**
	 * コンストラクタ
	 *
	 * @param context
	 */
	public Controller(final Context context) {
		this.context = context;
		this.init();
	}

	private void init() {
		// Config is fetched once here and read by every task this controller starts.
		this.config = Config.getInstance(this.context);
	}

	/**
	 * Load広告情報
	 *
	 * @param placementId
	 * @param listener
	 * @throws AdException
	 */
	public void load(final String placementId, final OnLoadListener listener) throws AdException {
		// Every outcome goes through the listener, so a null one is rejected before any request is
		// made.
		if (listener == null) {
			throw new AdException();
		}
		AdLoadTask task = new AdLoadTask(placementId, listener);
		task.execute();
	}

	public void load(final String placementId, final OnLoadListener listener, final String userId)
			throws AdException {
		if (listener == null) {
			throw new AdException();
		}
		AdLoadTask task = new AdLoadTask(placementId, listener);
		// A null userId yields the same request as the two-argument load, since user_id is only
		// added when set.
		task.setUserId(userId);
		task.execute();
	}

	private static class LoadError {
		public static final String SYSTEM_ERROR = "システムエラー";
		public static final String EMPTY_ERROR = "広告がありません";
		public static final String INVALID_PARAMETER = "パラメータが不正です";
	}

	/**
	 * 広告情報取得タスク AsyncTask
	 *
	 */
	private class AdLoadTask extends AsyncTask<Void, Void, HttpRequest> {

		private String placementId;
		private String userId;
		private OnLoadListener onLoadListener;

		/**
		 * コンストラクタ
		 *
		 * @param placementId
		 * @param onLoadListener
		 */
		public AdLoadTask(final String placementId, final OnLoadListener onLoadListener) {
			this.placementId = placementId;
			this.onLoadListener = onLoadListener;
		}

		public void setUserId(final String userId) {
			this.userId = userId;
		}

		/**
		 * Http通信
		 */
		@Override
		protected HttpRequest doInBackground(final Void... params) {
			HttpRequest req = null;
			try {
				// プラットフォームドメイン
				String platformDomain = "ad.platform.example";
				req = new HttpRequest(platformDomain);
				req.setPath("placement/" + this.placementId);
				req.setParam("access_token", config.getAccessToken());
				req.setParam("uuid", config.getUuId());
				if (this.userId != null) {
					req.setParam("user_id", this.userId);
				}
				req.setUserAgentString(config.getUserAgent());
				req.executeGet();
			} catch (final Exception e) {
				e.printStackTrace();
				req = null;
			}
			return req;
		}

		/**
		 * リクエスト結果判定
		 */
		@Override
		protected void onPostExecute(final HttpRequest req) {
			try {
				int statusCode = 0;
				// A null request from doInBackground makes this call throw; the catch below then
				// reports SYSTEM_ERROR.
				statusCode = req.getResponseCode();
				switch (statusCode) {
				case 200:
					// If the body cannot be parsed into a Unit, the constructor throws before
					// onSucess runs and the catch reports a failure instead.
					onLoadListener.onSucess(new Unit(req.getJSONResponse()));
					break;
				case 404:
					onLoadListener.onEmpty(LoadError.EMPTY_ERROR);
					break;
				case 400:
					onLoadListener.onFailed(LoadError.INVALID_PARAMETER);
					break;
				case 500:
					onLoadListener.onFailed(LoadError.SYSTEM_ERROR);
					break;
				default:
					// Other statuses, e.g. 302 or 503, also end as SYSTEM_ERROR through the catch.
					throw new Exception();
				}
			} catch (final Exception e) {
				e.printStackTrace();
				onLoadListener.onFailed(LoadError.SYSTEM_ERROR);
			}
		}
	}

}
