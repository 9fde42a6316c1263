/*
 * Handles the outcome of sending one queued feedback request and then moves the queue forward. On
 * success or error it removes the sent request from the pending list and, if any remain, hands
 * that same list to FeedbackUtil.sendFirstParam, so requests go out one at a time, each with a new
 * callback. For some error codes the failed request is first appended to the feedback file. When
 * the list is empty and FeedbackUtil reports that resending is needed, it registers a lifecycle
 * listener built from that file on API 14 and above. Cancellation does nothing, so the remaining
 * requests are not sent from here.
 */
package calvizo.sds.ws.callback.feedback;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.util.List;

import calvizo.core.util.ConfigUtil;
import calvizo.core.ws.WebApiTask;
import calvizo.sds.util.FeedbackUtil;
import calvizo.sds.ws.dto.feedback.FeedbackRequestDto;
import calvizo.sds.ws.dto.feedback.FeedbackResponseDto;

/**
 * フィードバック送信用コールバッククラス
 */
public class FeedbackCallback implements WebApiTask.TaskCallback<FeedbackResponseDto> {
	
	private final Application mApplication;
	private final FeedbackRequestDto mParam;
	private final File mFeedbackFile;
	/**
	 * Pending requests, passed on to sendFirstParam. Every completion removes one entry from this
	 * same list, so it shrinks until it is empty.
	 */
	private final List<FeedbackRequestDto> mParams;
	private final String mUrl;
	
	public FeedbackCallback(final Application application,
			final File feedbackFile, final FeedbackRequestDto param,
			final List<FeedbackRequestDto> params, final String url) {
		this.mApplication = application;
		this.mFeedbackFile = feedbackFile;
		this.mParam = param;
		this.mParams = params;
		this.mUrl = url;
	}
	
	@Override
	public void onSuccess(final FeedbackResponseDto result) {
		// 送信完了
		if (ConfigUtil.isDebug()) {
			Log.d("r2core", "ご意見送信成功");
		}
		sendNext();
	}
	
	@Override
	public void onError(final int errorCode) {
		// The parser sets -102 for an empty response, -103 for a non-OK status and -104 for
		// unreadable JSON. Only -102 and the other two listed codes save the request, but every
		// error still continues the queue.
		if (ConfigUtil.isDebug()) {
			Log.d("r2core", "ご意見送信エラー");
		}
		// 特定のエラーの場合は送信失敗したパラメータをファイルに追記
		if (errorCode == -105 || errorCode == -101 || errorCode == -102) {
			// パラメータ保存(エラーは無視)
			appendFailedParam();
			if (ConfigUtil.isDebug()) {
				Log.d("r2core", "データ不正ではないので次回送信のためにローカルに保存");
			}
		}
		sendNext();
	}
	
	/**
	 * sendNext is not called here, so a cancelled send leaves the rest of the list unsent by this
	 * callback.
	 */
	@Override
	public void onCancelled() {
	}
	
	/** 送信失敗パラメータをファイルに書き込む */
	private void appendFailedParam() {
		// Without a file, a failed request is not kept anywhere.
		if (mFeedbackFile != null) {
			FeedbackUtil.appendFeedback(mFeedbackFile, mParam);
		}
	}
	
	/** 次の項目を送信 */
	@SuppressLint("NewApi")
	private void sendNext() {
		// 送信済みの項目を除去
		mParams.remove(mParam);
		
		// FeedbackRequestDto does not override equals, so the remove above matches this exact
		// instance. Any duplicate instances are left in the list.
		if (mParams != null && mParams.size() > 0) {
			// 残っている項目がある場合はそれを送る
			FeedbackUtil.sendFirstParam(mApplication, mParams, mFeedbackFile,
					mUrl);
		} else if (FeedbackUtil.isRequiredResending(mFeedbackFile)) {
			// ご意見送信に失敗している場合
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				// 再送チェックのためのListenerをセット
				mApplication
						.registerActivityLifecycleCallbacks(new FeedbackResendingActivityLifecycleCallbacks(
								mFeedbackFile));
			}
		}
	}
}
