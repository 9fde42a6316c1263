/*
 * Runs one URI fetch in the background. It first looks in the cache under getCacheKey. Otherwise
 * it downloads the bytes over HTTP, converts them with getContent, and stores a non-null result
 * unless the task was cancelled. Any exception is kept and the task returns null. onPostExecute
 * then routes the outcome to at most one of the error, cache or load listeners on the UI thread.
 */
package calvizo.core.task;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import calvizo.core.cache.Cache;

/**
 * URIの内容を取得して getContent で変換するタスク。キャッシュに期限内の値があればそれを返す
 */
public abstract class DownloadTask<Progress, Result> extends AsyncTask<String, Progress, Result> {

	public interface OnLoadListener<T> {
		void onLoad(T result);
	}

	public interface OnLoadErrorListener {
		void onLoadError(String uri, Exception e);
	}

	public interface OnLoadCacheListener<T> {
		void onCacheLoad(T result);
	}

	protected Cache<Result> cache;
	/** キャッシュの有効期間(ミリ秒)。0以下は無期限 */
	protected long maxAge;
	protected String mUri;
	protected OnLoadListener<Result> mOnLoadListener;
	protected OnLoadErrorListener mOnLoadErrorListener;
	protected OnLoadCacheListener<Result> mOnLoadCacheListener;
	/**
	 * Set in doInBackground to tell onPostExecute which listener gets the result.
	 */
	private boolean mFromCache;
	private Exception mException;

	public DownloadTask(final Cache<Result> cache) {
		this.cache = cache;
	}

	public DownloadTask<Progress, Result> withMaxAge(final long maxAge) {
		this.maxAge = maxAge;
		return this;
	}

	/** 取得したバイト列を結果に変換する。null は失敗 */
	protected abstract Result getContent(byte[] bytes);

	protected String getCacheKey(final String uri) {
		return uri;
	}

	protected Result getCache(final String key) {
		return cache.get(key, maxAge);
	}

	@Override
	protected Result doInBackground(final String... params) {
		mUri = params[0];
		final String key = getCacheKey(mUri);
		try {
			// A null cache skips both lookup and storage, so the task always downloads.
			Result result = cache == null ? null : getCache(key);
			if (result != null) {
				mFromCache = true;
				return result;
			}
			result = getContent(download(mUri));
			// A null result from getContent is never cached. A cancelled task skips put, since its
			// result is not delivered.
			if (result != null && cache != null && !isCancelled()) {
				cache.put(key, result);
			}
			return result;
		} catch (Exception e) {
			// Failures become a null result. The exception is handed to the error listener later.
			mException = e;
			return null;
		}
	}

	protected byte[] download(final String uri) throws IOException {
		final HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
		try {
			// Timeouts are in milliseconds: 15 s to connect and 30 s between reads.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Any status other than 200 becomes an IOException whose message names the status and
			// URI.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " " + uri);
			}
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				final byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
			}
			return out.toByteArray();
		} finally {
			// Runs on every path, including the status error.
			conn.disconnect();
		}
	}

	/** 失敗はエラーリスナー、キャッシュからはキャッシュリスナー、取得した物はロードリスナーへ */
	@Override
	protected void onPostExecute(final Result result) {
		// A null result means failure even when no exception was stored, such as when getContent
		// returns null; mException is then null.
		if (result == null) {
			if (mOnLoadErrorListener != null) {
				mOnLoadErrorListener.onLoadError(mUri, mException);
			}
		} else if (mFromCache) {
			if (mOnLoadCacheListener != null) {
				mOnLoadCacheListener.onCacheLoad(result);
			}
		} else if (mOnLoadListener != null) {
			mOnLoadListener.onLoad(result);
		}
	}
}
