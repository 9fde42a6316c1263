/*
 * Sends one HTTP request in the background: a form-encoded POST when params are given, and a GET
 * otherwise. It reads the UTF-8 body and hands it to a ParseCallback. The error code from
 * transport, status or parser is kept in mErrorCode. That code decides on the UI thread whether
 * TaskCallback gets onError or onSuccess; cancellation goes to onCancelled instead.
 */
package calvizo.core.ws;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import calvizo.core.util.ConfigUtil;
import calvizo.core.util.KeyValue;

/**
 * Web APIにパラメータをPOST(パラメータが null ならGET)し、応答をParseCallbackで解析してTaskCallbackに返す
 */
public class WebApiTask<T> extends AsyncTask<Void, Void, T> {

	/** 応答本文を解析する。解析に失敗した場合は getErrorCode に0以外を返す */
	public interface ParseCallback<T> {
		T parse(String response);

		int getErrorCode();
	}

	/** 結果はUIスレッドで呼ばれる */
	public interface TaskCallback<T> {
		void onSuccess(T result);

		void onError(int errorCode);

		void onCancelled();
	}

	/** 通信できなかった */
	public static final int ERROR_CONNECTION = -101;
	/** HTTPステータスが200以外 */
	public static final int ERROR_HTTP_STATUS = -105;

	private final String mUrl;
	private final List<KeyValue<String, String>> mParams;
	private final ParseCallback<T> mParser;
	private final TaskCallback<T> mCallback;
	/**
	 * 0 means success. The negative constants mark transport and status failures; any other value
	 * is whatever the parser reported.
	 */
	private int mErrorCode;

	public WebApiTask(final String url, final List<KeyValue<String, String>> params,
			final ParseCallback<T> parser, final TaskCallback<T> callback) {
		mUrl = url;
		mParams = params;
		mParser = parser;
		mCallback = callback;
	}

	/** 並列実行で開始する */
	public WebApiTask<T> start() {
		// Like any AsyncTask, it can be started only once; a second call throws
		// IllegalStateException.
		executeOnExecutor(THREAD_POOL_EXECUTOR);
		return this;
	}

	@Override
	protected T doInBackground(final Void... v) {
		String response;
		try {
			final HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
			try {
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				if (mParams != null) {
					final StringBuilder body = new StringBuilder();
					for (KeyValue<String, String> kv : mParams) {
						// Joins pairs as key=value separated by &, URL-encoding both parts in
						// UTF-8 and sending a null value as empty. For example, pairs (q, "a b")
						// and (n, null) give q=a+b&n=.
						body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(kv.getKey(), "UTF-8"))
								.append('=').append(URLEncoder.encode(kv.getValue() == null ? "" : kv.getValue(), "UTF-8"));
					}
					// With setDoOutput set, HttpURLConnection sends a POST by default.
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					try (OutputStream out = conn.getOutputStream()) {
						out.write(body.toString().getBytes("UTF-8"));
					}
				}
				// getResponseCode sends the request. Any non-200 status stops here, without
				// reading or parsing the body.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					mErrorCode = ERROR_HTTP_STATUS;
					return null;
				}
				final ByteArrayOutputStream buf = new ByteArrayOutputStream();
				try (InputStream in = conn.getInputStream()) {
					final byte[] b = new byte[4096];
					for (int n; (n = in.read(b)) > 0;) {
						buf.write(b, 0, n);
					}
				}
				// Decoded only after the whole body is buffered, so multi-byte UTF-8 characters
				// split across reads stay intact.
				response = buf.toString("UTF-8");
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			// Logs only when the debug flag is on.
			if (ConfigUtil.isDebug()) {
				Log.w("r2core", "WebApiTask " + mUrl, e);
			}
			mErrorCode = ERROR_CONNECTION;
			return null;
		}
		// Parsing runs after the connection is closed. The parser's own error code then replaces
		// the 0 left from a good transfer.
		final T result = mParser.parse(response);
		mErrorCode = mParser.getErrorCode();
		return result;
	}

	@Override
	protected void onPostExecute(final T result) {
		if (mErrorCode != 0) {
			mCallback.onError(mErrorCode);
		} else {
			mCallback.onSuccess(result);
		}
	}

	@Override
	protected void onCancelled() {
		mCallback.onCancelled();
	}
}
