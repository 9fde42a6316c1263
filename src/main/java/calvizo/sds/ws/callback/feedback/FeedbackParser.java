/*
 * Turns the feedback API response into a FeedbackResponseDto read from its "results" object, and
 * keeps an error code that WebApiTask can read through getErrorCode. An empty response gives -102
 * and null. Bad JSON or a missing required field gives -104 and null. A status other than "OK"
 * gives -103 but still returns the filled dto.
 */
package calvizo.sds.ws.callback.feedback;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import calvizo.core.util.ConfigUtil;
import calvizo.core.util.StringUtil;
import calvizo.core.ws.WebApiTask;
import calvizo.sds.ws.dto.feedback.FeedbackResponseDto;

/**
 * フィードバック送信レスポンスパーサー
 */
public class FeedbackParser implements WebApiTask.ParseCallback<FeedbackResponseDto> {
	
	/**
	 * Stays 0 on success. It is only ever set to a nonzero value and never reset, so a reused
	 * instance keeps its earlier code.
	 */
	private int errorCode = 0;
	
	@Override
	public FeedbackResponseDto parse(final String response) {
		FeedbackResponseDto dto = null;
		if (StringUtil.isEmpty(response)) {
			errorCode = -102;
		} else {
			JSONObject results = null;
			try {
				JSONObject jsonObj;
				jsonObj = new JSONObject(response);
				results = jsonObj.getJSONObject("results");
				
				dto = new FeedbackResponseDto();
				dto.apiVersion = results.getString("api_version");
				dto.resultsAvailable = results.getInt("results_available");
				dto.resultsReturned = results.getInt("results_returned");
				dto.resultsStart = results.getInt("results_start");
				dto.status = results.getString("status");
				if (!StringUtil.equals(dto.status, "OK")) {
					errorCode = -103;
				}
				// The message is optional. isNull is true for an absent key or a JSON null, so no
				// exception is thrown.
				if (!results.isNull("message")) {
					dto.message = results.getString("message");
					Log.d("r2core", "ご意見送信エラーメッセージあり : " + dto.message);
				}
			} catch (JSONException e) {
				if (ConfigUtil.isDebug()) {
					Log.e("r2core", "レスポンスjsonのパースに失敗しました。 ", e);
				}
				errorCode = -104;
				// Drops the partly filled dto so that a half-read response is never returned.
				dto = null;
			}
		}
		return dto;
	}
	
	@Override
	public int getErrorCode() {
		return errorCode;
	}
}
