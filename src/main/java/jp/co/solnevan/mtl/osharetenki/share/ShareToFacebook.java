/*
 * Shares to apps whose package name contains "facebook"; because no view and no image URI are
 * passed, captureShareImage returns true at once and shareWith sends plain text.
 */
package jp.co.solnevan.mtl.osharetenki.share;

import android.app.Fragment;

import jp.co.solnevan.mtl.osharetenki.Exclusive;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherBaseActivity;

public class ShareToFacebook extends ShareTarget {

	public ShareToFacebook (RecruitWeatherBaseActivity activity, Fragment fragment,
			String shareMessage) {
		super(activity, fragment, shareMessage, null, null);
	}


	public void share(String tag, boolean canceledOnTouchOutside) {

		if (! captureShareImage(tag, canceledOnTouchOutside)) {
			Exclusive.mOnClickExclusiveShareFlag = false;
			// フラグの初期化
			setExecution(false);
			return;
		}
		
		shareWith("facebook",shareMessage);

	}

}
