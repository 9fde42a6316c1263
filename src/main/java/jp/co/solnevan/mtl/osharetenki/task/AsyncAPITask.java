/*
 * Runs one HTTP GET off the UI thread and reports the outcome to an APIResultListener, tagged with
 * the API type and caller id. setOptions must be called before execution so that params, listener
 * and tags are in place. doInBackground stores the status code in a field and returns the body or
 * error text. onPostExecute or onCancelled then choose between onResult and onError from that
 * state. A status of -1 marks a failure before any reply status was read.
 */
package jp.co.solnevan.mtl.osharetenki.task;

import java.util.ArrayList;

import jp.co.solnevan.mtl.osharetenki.api.APICanceller;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;
import jp.co.solnevan.mtl.osharetenki.util.CompatibleUtils;
import jp.dm.extension.utils.DeployUtils;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class AsyncAPITask extends CompatibleUtils.AsyncTaskCompat<String, String, String> {
	private int APIType = 0;
	private final static String className = "AsyncAPITask";
	private int id = -1;
	private APIResultListener listener = null;
	private HttpClient httpclient = null;
	private ArrayList<NameValuePair> params = null;
	private int statusCode = 0;
	
	/**
	 * コンストラクタ
	 */
	public AsyncAPITask() {
		// Each task gets its own client, whose connection manager is shut down once the request
		// ends, so a new task is needed for each request.
		httpclient = new DefaultHttpClient();
	}

	/**
	 * リクエスト送信時に必要な情報を設定する
	 * @param APIType		API種別を表すタグ
	 * @param params		パラメータ
	 * @param listener		レスポンス取得時に結果を伝えるリスナ
	 * @param canceller		APIの強制終了を管理するクラス
	 */
	public void setOptions(
			int APIType, 
			ArrayList<NameValuePair> params,
			APIResultListener listener,
			APICanceller canceller) {
		// Passes -1 as the id that the listener receives back.
		setOptions(APIType, -1, params, listener, canceller);
	}
	
	/**
	 * リクエスト送信時に必要な情報を設定する
	 * @param APIType		API種別を表すタグ
	 * @param id			結果とともにリスナへ渡すID
	 * @param params		パラメータ
	 * @param listener		レスポンス取得時に結果を伝えるリスナ
	 * @param canceller		APIの強制終了を管理するクラス
	 */
	public void setOptions(
			int APIType,
			int id,
			ArrayList<NameValuePair> params,
			APIResultListener listener,
			APICanceller canceller) {
		this.APIType = APIType;
		this.id = id;
		this.params = params;
		this.listener = listener;
		
		// Registering lets the canceller stop this task later; with a null canceller the task is
		// not registered anywhere.
		if(canceller != null)
			canceller.addTask(this);
	}

	@Override
	protected String doInBackground(String... url) {
		DeployUtils.d(className, "### ASYNC API REQUEST RUNNING ###");
		String res = "";
		try {
			// Only the first URL argument is used; any others are ignored.
			HttpResponse httpResponse = CommonUtilities.sendHttpRequestGet(httpclient, url[0], params);
			
			// A cancel during the request or a null response ends early with status -1 and a fixed
			// failure message as the result.
			if(isCancelledCompat() || httpResponse == null) {
				statusCode = -1;
				res = "HttpConnection Failed";
				return res;
			}
			statusCode = httpResponse.getStatusLine().getStatusCode();
			
			// JSONデータの取得
			res = CommonUtilities.getStringFromResponse(httpResponse);
		} catch (Exception e) {
			statusCode = -1;
			res = e.toString();
		} finally {
			// The connection manager is shut down on every path, after the body has been read into res.
			try {
				httpclient.getConnectionManager().shutdown();
			} catch(Exception e) {}
		}
		return res;
	}
	
	@Override
	protected void onCancelled() {
		try {
			httpclient.getConnectionManager().shutdown();
		} catch(Exception e) {}
		// The error message is always "cancel" here, whatever the request had returned.
		if(listener != null)
			listener.onError(APIType, id, "cancel", 1);
		DeployUtils.d(className, "### ASYNC API REQUEST CANCELED ###");
	}

	@Override
	protected void onPostExecute(String result) {
		DeployUtils.d(className, "### ASYNC API REQUEST FINISHED ###");
		if(listener != null) {
			// Only a 200 status on an uncancelled task counts as success; for example, a 404
			// passes the response body to onError as the message, and a failure passes the
			// exception text.
			if(statusCode == 200 && !isCancelledCompat())
				listener.onResult(APIType, id, result);
			else
				listener.onError(APIType, id, 
						isCancelledCompat() ? "cancel" : result, 1);
		}
	}
}
