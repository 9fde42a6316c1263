package jp.co.solnevan.mtl.osharetenki.share;

import android.app.Fragment;
import android.net.Uri;
import android.view.View;

import jp.co.solnevan.mtl.osharetenki.Exclusive;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherBaseActivity;

/**
 * Twitter共有
 *
 */
public class ShareToTwitter extends ShareTarget {

	/**
	 * ShareToTwitterコンストラクタ
	 * @param activity activity
	 * @param fragment fragment
	 * @param shareMessage shareMessage
	 * @param parentView parentView
	 */
	public ShareToTwitter(RecruitWeatherBaseActivity activity, Fragment fragment, String shareMessage, View parentView) {
		// Used when the share image is captured from parentView.
		super(activity, fragment, shareMessage, parentView, null);
	}

	/**
	 * ShareToTwitterコンストラクタ
	 * @param activity activity
	 * @param fragment fragment
	 * @param shareMessage shareMessage
	 * @param shareImageUri shareImageUri
	 */
	public ShareToTwitter(RecruitWeatherBaseActivity activity, Fragment fragment,
			String shareMessage, Uri shareImageUri) {
		// Used when an image Uri already exists, so no parent view is given.
		super(activity, fragment, shareMessage, null, shareImageUri);
	}

	@Override
	public void share(final String editedMessage, boolean isUpdateType) {
		// 画像生成
		boolean result = captureShareImage(editedMessage, isUpdateType);
		// Capture failed: release the double-tap guard and the execution flag so sharing can be
		// retried.
		if (!result) {
			// キャプション処理に失敗した場合は連打防止を解除
			Exclusive.mOnClickExclusiveShareFlag = false;
			setExecution(false);
			return;
		}

		// 画像＋文言をTwitterへ共有
		shareWith("twitter", shareMessage);
	}

}
