/*
 * Shares the captured image and the message by e-mail. share shows the loading indicator and
 * captures the image. On success it builds an ACTION_SEND intent with the subject and body text,
 * and attaches the image when mShareImageUri is set. It then starts that intent from the fragment.
 * A failed capture resets the double-tap guard and returns without opening anything.
 */
package jp.co.solnevan.mtl.osharetenki.share;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import jp.co.solnevan.mtl.osharetenki.Exclusive;
import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherBaseActivity;

/**
 * Mail共有
 *
 */
public class ShareToMail extends ShareTarget {
	/** 件名 */
	private String subject;

	/**
	 * ShareToMailコンストラクタ
	 * @param activity activity
	 * @param fragment fragment
	 * @param shareMessage shareMessage
	 * @param subject subject
	 * @param parentView parentView
	 */
	public ShareToMail(RecruitWeatherBaseActivity activity, Fragment fragment, String shareMessage, String subject, View parentView) {
		super(activity, fragment, shareMessage, parentView, null);
		this.subject = subject;
	}

	@Override
	public void share(final String editedMessage, boolean isUpdateType) {
		mActivity.showLoading();
		sendMail(editedMessage, isUpdateType);
	}

	/**
	 * メール共有処理
	 * @param editedMessage 直接入力メッセージ
	 * @param isUpdateType 戦略的鮮度
	 */
	private void sendMail(final String editedMessage, boolean isUpdateType) {
		// 画像生成
		boolean result = captureShareImage(editedMessage, isUpdateType);
		if (!result) {
			// キャプション処理に失敗した場合は連打防止を解除
			Exclusive.mOnClickExclusiveShareFlag = false;
			setExecution(false);
			return;
		}

		// シェアする画像を添付してメール作成画面を起動
		bootMailApp(null);
	}

	/**
	 * メール作成Intentのセットアップ
	 * @return intent
	 */
	private Intent createMailIntent() {

		// The body is the shareMessage field; editedMessage affects only the captured image. The
		// type picks which apps can handle the intent: message/rfc822 with an EXTRA_STREAM
		// attachment when an image URI exists, text/plain otherwise.
		Intent intent = new Intent(android.content.Intent.ACTION_SEND, Uri.parse("mailto:"));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);

		if (mShareImageUri != null) {
			intent.setType("message/rfc822");
			intent.putExtra(android.content.Intent.EXTRA_STREAM, mShareImageUri);
		} else {
			intent.setType("text/plain");
		}

		return intent;
	}

	/**
	 * メールアプリ起動処理
	 * @param info information
	 */
	private void bootMailApp(ResolveInfo info) {
		Intent intent = createMailIntent();
		try {
			// The only caller here passes null, so the intent stays implicit and the system
			// resolves the mail app. A ResolveInfo would pin a specific activity. Either way the
			// result comes back to the fragment with request code 0.
			if (info != null) {
				intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
				fragment.startActivityForResult(intent, 0);
			} else {
				fragment.startActivityForResult(intent, 0);
			}
			mActivity.closeLoading();
		} catch (ActivityNotFoundException e) {
			showErrorMessageDialog(mActivity.getString(R.string.popup_error_share_not_found_app_text));
		} catch (Exception e) {
			showErrorDialog();
		}
	}
}
