/*
 * Reacts to the version entries of a notification check: a service stop ("9") or a forced update
 * ("2") ends the app, and a forced update first opens the app's store page. onNotify picks the
 * code, calls showGooglePlay only for "2", and then calls killApp. killApp closes the app's own
 * tasks before ending its process, because nothing runs after the process is killed. The
 * notification list passed in is not read here.
 */
package calvizo.sds.notification;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;

import java.util.List;

import calvizo.sds.util.NotificationUtil.AppNotificationInfo;
import calvizo.sds.util.NotificationUtil.AppVersionInfo;

/**
 * お知らせ確認の結果を受け取るリスナーの既定実装.<br>
 * サービス停止(9)ならアプリを終了し、強制アップデート(2)ならGoogle Playを開いて終了する。
 */
public class DefaultNotificationListener {

	/**
	 * Kept so that subclasses can start activities and look up system services with the same
	 * context.
	 */
	protected Context mContext;

	public DefaultNotificationListener(final Context context) {
		mContext = context;
	}

	public void onNotify(final List<AppVersionInfo> versionInfoList,
			final List<AppNotificationInfo> notificationInfoList) {
		String code = null;
		for (AppVersionInfo info : versionInfoList) {
			// && binds tighter than ||, so "9" always overwrites code while "2" is taken only when
			// nothing was chosen yet, and "9" wins in either order: [2, 9] gives "9", and [9, 2]
			// keeps "9". Other codes such as "1" are ignored.
			if ("9".equals(info.versionUpCd) || "2".equals(info.versionUpCd) && code == null) {
				code = info.versionUpCd;
			}
		}
		// The store page is started before killApp, so the request to open it is sent while this
		// process is still alive.
		if ("2".equals(code)) {
			showGooglePlay();
		}
		if (code != null) {
			killApp();
		}
	}

	/** このアプリのGoogle Playのページを開く */
	public void showGooglePlay() {
		final String id = mContext.getPackageName();
		// FLAG_ACTIVITY_NEW_TASK is needed because mContext need not be an Activity, and it puts
		// the store page in a task of its own.
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id))
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// Used when no app handles the market: scheme. The same intent is sent again with the
			// https store page as its data, so a browser can open it.
			mContext.startActivity(intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
		}
	}

	/** アプリのタスクを閉じてプロセスを終了する */
	public void killApp() {
		final ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null) {
			// finishAndRemoveTask also takes each task out of the recent apps list, so the app
			// does not reappear there after its process ends.
			for (ActivityManager.AppTask task : am.getAppTasks()) {
				task.finishAndRemoveTask();
			}
		}
		// Ends only this app's own process, so this method does not return normally.
		Process.killProcess(Process.myPid());
	}
}
