/*
 * Turns the version list and the notice list given to onNotify into at most one dialog per call,
 * or a call to the static after-notification listener when no dialog is shown. The order of
 * preference is service stop, then forced update, then recommended update, then the first notice.
 * Each dialog is built with an id from 1010 to 1040. The static click handlers switch on that id
 * from the returned CustomDialogDto to store progress in the "sds" preferences, open the store,
 * exit the app, or chain to the notice dialog. The listener and tag are static, so every instance
 * shares them, and they should be set before onNotify runs.
 */
package jp.co.solnevan.mtl.osharetenki.sds.notification;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.List;

import jp.co.solnevan.mtl.osharetenki.dto.CustomDialogDto;
import jp.co.solnevan.mtl.osharetenki.fragment.CustomDialogFragment;
import jp.co.solnevan.mtl.osharetenki.popup.DialogCollection;

import calvizo.sds.notification.DefaultNotificationListener;
import calvizo.sds.util.NotificationUtil;
import calvizo.sds.util.NotificationUtil.AppNotificationInfo;
import calvizo.sds.util.NotificationUtil.AppVersionInfo;
import calvizo.sds.util.NotificationUtil.OnCallAfterNotificationListener;

/**
 * スマホ定番セット版のお知らせ通知を処理するクラス.<br>
 */
public class CustomNotificationListener extends DefaultNotificationListener {

	/**
	 * お知らせメッセージのプロパティ名.<br>
	 */
	private static final String PROPERTY_NAME_MESSAGE = "title";

	/**
	 * 通知済みフラグをセットするプリファレンス名.<br>
	 */
	private static final String PREFS_NOTIFIED_INFO_NUMBER = "info_number";

	/**
	 * サイマルコールした値を返すリスナー.<br>
	 */
	private static OnCallAfterNotificationListener mListener;

	/**
	 * コンストラクタ<br>
	 * @param activity
	 */
	public CustomNotificationListener(Activity activity) {
		// The base class receives the application context, while the activity itself is kept
		// because the dialogs are shown on it.
		super(activity.getApplicationContext());
		mActivity = activity;
	}

	// 変数
	private Activity mActivity;
	/**
	 * Assigned at the start of each onNotify, before callVersionNotified, because
	 * procUpgradeNotified reads it to attach the first notice to the upgrade dialog.
	 */
	private List<AppNotificationInfo> mNotificationInfoList = null;
	/**
	 * Static tag passed into every dialog built here; it stays null until setSimpleNameTag is
	 * called.
	 */
	private static String mSimpleNameTag;

	/**
	 * サイマルコールした値を返す.<br>
	 */
	public static void setOnCallAfterNotificationListener(OnCallAfterNotificationListener listener) {
		// Static, so the most recently set listener is the one used by every instance and by the
		// dialog flows.
		mListener = listener;
	}

	/**
	 * 呼び出し元のダイアログで区別するクラスタグ.<br>
	 */
	public static void setSimpleNameTag(String tag) {
		mSimpleNameTag = tag;
	}

	@Override
	public void onNotify(List<AppVersionInfo> versionInfoList,
			List<AppNotificationInfo> notificationInfoList) {

		mNotificationInfoList = notificationInfoList;

		// バージョン通知の処理をコール
		boolean isCalled = callVersionNotified(versionInfoList);
		// バージョン通知処理中でない時
		if (! isCalled)
			// お知らせ通知処理をコール
			isCalled = procNotificationNotified(mNotificationInfoList);

		// 各種通知をしていなければサイマルコールをコール
		if (! isCalled) {
			// With no listener set, the chain simply ends here.
			if (mListener != null)
				mListener.onCallAfterNotification();
		}
	}

	/**
	 * バージョン通知を処理..<br>
	 *
	 * @param versionInfoList
	 * @return バージョン通知否の時は false
	 */
	private boolean callVersionNotified(List<AppVersionInfo> versionInfoList) {

		// 要求がない場合
		if (versionInfoList.isEmpty())
			return false;

		AppVersionInfo serviceStopInfo = null;
		AppVersionInfo forceUpgradeInfo = null;
		AppVersionInfo upgradeInfo = null;

		String version;
		// Keeps the first entry of each update kind, but a service-stop entry ends the scan at
		// once; for codes 1, 2, 9 in that order, all three are seen, the loop breaks at 9, and the
		// stop dialog wins.
		for (AppVersionInfo info : versionInfoList) {

			version = info.versionUpCd;
			if ("9".equals(version)) {
				// サービス停止メッセージ
				serviceStopInfo = info;
				break;
			} else if ("2".equals(version)) {
				// 強制アップデートメッセージ
				if (forceUpgradeInfo == null)
					// 一番上にあるメッセージだけを読み込む
					forceUpgradeInfo = info;
			} else if ("1".equals(version)) {
				// 推奨アップデートメッセージ
				if (upgradeInfo == null)
					// 一番上にあるメッセージだけを読み込む
					upgradeInfo = info;
			}
		}

		// A list holding only other codes, such as a lone "5", leaves all three null, so onNotify
		// goes on to the notice check.
		if (serviceStopInfo == null &&
				forceUpgradeInfo == null &&
				upgradeInfo == null) {
			return false;
		}

		boolean isCalled = false;
		if (serviceStopInfo != null) {
			// The check time stamp is cleared for service stop and forced update, but not on the
			// recommended path.
			NotificationUtil.clearCheckTimeStamp();
			isCalled = procStopServiceNotified(serviceStopInfo);
			// サービス未対応の時は、以降の処理行わない為、即 return
			return isCalled;
		} else if (forceUpgradeInfo != null) {
			NotificationUtil.clearCheckTimeStamp();
			isCalled = procForceUpgradeNotified(forceUpgradeInfo);
		} else {
			// upgradeInfo is non-null here because the all-null case already returned; this
			// returns false when that version was already answered.
			isCalled = procUpgradeNotified(upgradeInfo);
		}

		return isCalled;
	}

	/**
	 * 推奨アップデート通知済みか判定、通知済みの場合true<br>
	 *
	 * @param info
	 * @return 推奨アップデート通知済み（通知しない）の場合は false
	 */
	private boolean procUpgradeNotified(AppVersionInfo info) {

		// Same file and "notified" key that onClickSaveVersion and onCancel write; until one of
		// them runs, the default is compared, so any version is shown.
		SharedPreferences pref = mContext.getSharedPreferences("sds",
				Context.MODE_PRIVATE);
		String prefsNotifiedVersion = pref.getString("notified", "");

		// 通知していなければ通知
		String version = info.version;
		String title = null;
		int infoNumber = -1;
		if (! prefsNotifiedVersion.equals(version)) {
			// おしらせメッセージも通知する場合は追加
			if (! mNotificationInfoList.isEmpty()) {
				if (mNotificationInfoList.size() > 0) {
					// infoNumber comes from the first notice even when that notice was already
					// seen, but title is only set when its number beats the stored one; for
					// example, with 4 stored, notice 5 gets a title and notice 4 does not.
					int prefsNotifiedInfoNumber = pref.getInt(PREFS_NOTIFIED_INFO_NUMBER, -1);
					final AppNotificationInfo notificationInfo = mNotificationInfoList.get(0);
					int infoNumber2 = notificationInfo.number;
					infoNumber = infoNumber2;
					// 保存済みの通知No.より大きい場合(通知していなければ通知する)は、メッセージを取得
					if (infoNumber2 > prefsNotifiedInfoNumber) {
						title = notificationInfo.getProperty(PROPERTY_NAME_MESSAGE);
					}
				}
			}

			// Id 1010 routes this dialog's OK, negative and cancel clicks to the matching switch
			// cases below.
			final CustomDialogFragment fragment =
					DialogCollection.getUpgradeNotifiedDialog(
							mContext, mSimpleNameTag, version, info.message, infoNumber, title,
							1010);
			fragment.show(
					mActivity,
					fragment);
			// Returning true stops onNotify from showing a notice or calling the listener; the
			// chain resumes from the click handlers.
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 強制アップデート通知を表示する.
	 *
	 * @param info
	 * @return 常に true
	 */
	private boolean procForceUpgradeNotified(AppVersionInfo info) {

			// Always shown and always returns true; for id 1020, both OK and cancel open the store
			// and kill the app.
			final CustomDialogFragment fragment =
					DialogCollection.getForceUpgradeNotifiedDialog(
							mContext, mSimpleNameTag, info.message,
							1020);
			fragment.show(
					mActivity,
					fragment);
			return true;
	}

	/**
	 * サービス停止通知を表示する.
	 *
	 * @param info
	 * @return 常に true
	 */
	private boolean procStopServiceNotified(AppVersionInfo info) {

			// Id 1030 maps both OK and cancel to onClickExit, so the app is not usable past this
			// dialog.
			final CustomDialogFragment fragment =
					DialogCollection.getStopServiceNotifiedDialog(
							mContext, mSimpleNameTag, info.message,
							1030);
			fragment.show(
					mActivity,
					fragment);
			return true;
	}

	/**
	 * おしらせ通知を処理..<br>
	 *
	 * @param notificationInfoList
	 */
	private boolean procNotificationNotified(List<AppNotificationInfo> notificationInfoList) {

		if (notificationInfoList.isEmpty())
			return false;

		String title = null;

		// リストの一番上にあるメッセージをピックアップ
		AppNotificationInfo notificationInfo = null;
		if (notificationInfoList.size() > 0)
			notificationInfo = notificationInfoList.get(0);
		else
			return false;

		int infoNumber = notificationInfo.number;

		SharedPreferences pref = mContext.getSharedPreferences(
				"sds", Context.MODE_PRIVATE);

		// 通知No.をチェック
		int prefsNotifiedInfoNumber = pref.getInt(PREFS_NOTIFIED_INFO_NUMBER, -1);
		// A stored -1 means no notice has been recorded, so the comparison is skipped; otherwise
		// only a strictly larger number is shown, for example, with 7 stored, 7 is rejected and 8
		// is accepted.
		if (prefsNotifiedInfoNumber >= 0) {
			// すでに保存しているNo.以下の場合は通知しない
			if (infoNumber <= prefsNotifiedInfoNumber)
				return false;
		}

		// メッセージを取得
		title = notificationInfo.getProperty(PROPERTY_NAME_MESSAGE);

		// メッセージが空の時は、何もしない
		boolean isCalled = false;
		// A notice with no "title" property is not shown and its number is not stored, so onNotify
		// falls through to the listener.
		if (TextUtils.isEmpty(title)) {
			isCalled = false;
		} else {
			isCalled = true;
			showNotificationNotified(mActivity, infoNumber, title);
		}

		return isCalled;
	}

	/**
	 * 情報通知ダイアログを表示.<br>
	 *
	 * @param activity
	 * @param infoNumber
	 * @param title
	 */
	private static void showNotificationNotified(Activity activity,
			final int infoNumber, String title) {

		// Also reached from onClickSaveVersion after a click; if the activity is already
		// finishing, nothing is shown and no listener is called.
		if (activity == null || activity.isFinishing())
			return;

		// 通知を表示
		final CustomDialogFragment fragment =
				DialogCollection.getNotificationNotifiedDialog(
						activity.getApplicationContext(), mSimpleNameTag,
						infoNumber, title, 1040);
		fragment.show(
				activity,
				fragment);
	}

	/**
	 * バージョン通知の「OK」ボタンをクリック時の共通処理.<br>
	 * バージョン番号を保存し、次の処理へ<br>
	 */
	private static void onClickSaveVersion(Activity activity, final String version, int infoNumber,
			String title, OnCallAfterNotificationListener listener) {

		// When the activity is finishing, the version is not stored and the chain stops.
		if (activity == null || activity.isFinishing())
			return;

		// 通知済みフラグを立てる
		Context context = activity.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("sds",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("notified", version);
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// a later read sees the new version.
		editor.apply();

		// With a pending notice title, the 1040 notice dialog comes next and the listener waits
		// for its answer; otherwise the chain continues at once.
		if (TextUtils.isEmpty(title)) {
			if (listener != null)
				listener.onCallAfterNotification();
		} else {
			showNotificationNotified(activity, infoNumber, title);
		}
	}

	/**
	 * バージョン通知の「CANCEL」ボタンをクリック時の処理.<br>
	 * バージョン番号を保存し、次の処理へ<br>
	 *
	 * @param context
	 * @param version
	 */
	public static void onCancel(Context context, final String version, OnCallAfterNotificationListener listener) {

		// 通知済みフラグを立てる
		SharedPreferences pref = context.getSharedPreferences("sds",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Writes the same key as OK, so cancelling the recommended update also suppresses it for
		// this version.
		editor.putString("notified", version);
		editor.apply();

		if (listener != null) {
			listener.onCallAfterNotification();
		}
	}

	/**
	 * バージョン通知の「更新」ボタンをクリック時の処理.<br>
	 * Google Playを起動する.<br>
	 */
	private static void onClickGooglePlay(Activity activity, boolean kill,
			OnCallAfterNotificationListener listener) {
		// showGooglePlay and killApp are inherited, so a short-lived instance is built on the
		// activity; kill is true only on the forced-update paths.
		CustomNotificationListener obj = new CustomNotificationListener(activity);
		obj.showGooglePlay();

		if (kill) {
			obj = new CustomNotificationListener(activity);
			obj.killApp();
		}
	}

	/**
	 * サービス未対応通知の「OK」ボタンをクリック時の処理.<br>
	 * アプリ終了.<br>
	 *
	 * @param activity
	 */
	private static void onClickExit(Activity activity) {

		CustomNotificationListener obj = new CustomNotificationListener(activity);
		obj.killApp();
	}

	/**
	 * お知らせ通知でOKだった場合の共通処理.<br>
	 * お知らせ番号をプリファレンスに保存し、次へ<br>
	 *
	 * @param infoNumber
	 */
	private static void onClickSaveInfoNumber(Context context, final int infoNumber,
			OnCallAfterNotificationListener listener) {

		// 通知したことを記録
		SharedPreferences pref = context.getSharedPreferences("sds",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// The stored number becomes the floor that procNotificationNotified and
		// procUpgradeNotified compare against.
		editor.putInt(PREFS_NOTIFIED_INFO_NUMBER, infoNumber);
		editor.apply();

		if (listener != null) {
			listener.onCallAfterNotification();
		}
	}

	/**
	 * 画面内のカスタムダイアログがOK(はい)ボタンをクリックした.<br>
	 *
	 * @param dto
	 * @param listener 画面側のリスナー
	 */
	public static void onCustomDialogPosiClick(
			Activity activity, CustomDialogDto dto,
			OnCallAfterNotificationListener listener) {

		Integer dialogId = dto.dialog_id;
		// The id is unboxed for the switch; ids not listed here are ignored and no listener is
		// called.
		switch (dialogId) {
		case 1030:
			// ----- このアプリは..
			// アプリ終了
			onClickExit(activity);
			return;
		case 1020:
			// ---------- このアプリは..
			onClickGooglePlay(activity, true, listener);
			return;
		case 1010:
			// ---------- 新しいバージョンが..
			// バージョン番号保存し次へ
			onClickSaveVersion(activity, dto.str_param_01, dto.int_param_02, dto.str_param_02,
					listener);
			return;
		case 1040:
			// おしらせ番号保存と通知済みフラグ設定し次へ
			onClickSaveInfoNumber(activity, dto.int_param_01, listener);
			break;
		}
	}

	/**
	 * 画面内のカスタムダイアログがNG(いいえ)ボタンをクリックした.<br>
	 *
	 * @param dto
	 * @param listener 画面側のリスナー
	 */
	public static void onCustomDialogNegaClick(
			Activity activity, CustomDialogDto dto,
			OnCallAfterNotificationListener listener) {

		Integer dialogId = dto.dialog_id;
		switch (dialogId) {

		// Only the recommended-update dialog has a negative action: it opens the store without
		// calling a method here that stores the version, so procUpgradeNotified would offer that
		// version again.
		case 1010:
			// ---------- 新しいバージョンが..
			// Google Playへ
			onClickGooglePlay(activity, false, listener);
			return;
		}
	}

	/**
	 * 画面内のカスタムダイアログがキャンセルされた.<br>
	 * @param dto
	 * @param listener 画面側のリスナー
	 */
	public static void onCustomDialogCancel(
			Activity activity, CustomDialogDto dto,
			OnCallAfterNotificationListener listener) {

		Integer dialogId = dto.dialog_id;
		switch (dialogId) {
		// Cancel behaves like OK for ids 1030, 1020 and 1040; for 1010 it records the version as
		// OK does, but does not chain to a notice dialog.
		case 1030:
			// ----- このアプリは..
			// アプリ終了
			onClickExit(activity);
			return;
		case 1020:
			// ---------- このアプリは..
			// Google Playへ
			onClickGooglePlay(activity, true, listener);
			return;
		case 1010:
			// ---------- 新しいバージョンが..
			onCancel(activity, dto.str_param_01, listener);
			return;
		case 1040:
			// おしらせ番号保存と通知済みフラグ設定し次へ
			onClickSaveInfoNumber(activity, dto.int_param_01, listener);
			return;
		}
	}
}
