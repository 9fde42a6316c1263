/*
 * Shows the area search screen and returns its result to the caller. On first creation it pushes a
 * SearchAreaFragment for result, and the result of the last popped fragment becomes the activity's
 * result. While the activity exists it listens for system-dialog-close broadcasts. When the reason
 * is the home key or recent apps and TempPreferenceUtils.isImproveLocationAccuracy is true, it
 * schedules WidgetDummyActivity to start in a cleared new task after 100 ms. The receiver is
 * created lazily, and a static lock guards the finishing flag and the unregistering.
 */
package jp.co.solnevan.mtl.osharetenki.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.appwidget.WidgetDummyActivity;
import jp.co.solnevan.mtl.osharetenki.fragment.SearchAreaFragment;
import jp.co.solnevan.mtl.osharetenki.util.TempPreferenceUtils;

/**
 * 地点選択画面
 */
public class SearchAreaActivity extends RecruitWeatherBaseActivity {

	public static final String TAG = "SearchAreaActivity";


	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";


	private BroadcastReceiver mCloseSystemDialogsReceiver;
	private boolean mIsFinishing = false;
	/**
	 * Static, so this lock is shared by every instance of the class, not just this activity.
	 */
	protected static final Object mLockObject = new Object();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		if (savedInstanceState == null) {
			//	地点選択画面のフラグメントをのせる
			int requestCode = getIntent().getIntExtra("requestCode", 10);
			// requestCode falls back to 10 when the launching intent has no "requestCode" extra.
			transitFragmentForResult(SearchAreaFragment.newInstance(), requestCode);
		}

	}

	@Override
	protected void onLastFragmentPopped(int resultCode, Intent data) {
		// Turns the result of the last fragment on the stack into this activity's result for its
		// caller.
		setResult(resultCode, data);
	}

	@Override
	public void onResume() {
		// The field stays non-null after the first registration and is cleared only in onDestroy,
		// so later resumes do not register again. The receiver also stays active while the
		// activity is paused.
		if(mCloseSystemDialogsReceiver == null) {
			registerReceiver(getCloseSystemDialogsReceiver(),
					new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		}
		super.onResume();
	}

	/**
	 * システムダイアログが閉じられたBroadcastReceiverを取得する
	 * @return システムダイアログが閉じられたBroadcastReceiver
	 */
	private BroadcastReceiver getCloseSystemDialogsReceiver() {
		if(mCloseSystemDialogsReceiver == null) {
			//システムダイアログを閉じる処理のレシーバを用意する
			mCloseSystemDialogsReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(final Context context, final Intent intent) {

					//イベントからダイアログを閉じた理由を取得する
					String reason = intent.getStringExtra(
							SYSTEM_DIALOG_REASON_KEY);
					//理由が未設定の場合は処理を行わない
					if (reason == null) {
						return;
					}

					synchronized (mLockObject) {
						// After one launch has been scheduled, any further broadcast to this
						// instance is ignored.
						if (mIsFinishing) {
							return;
						}

						//閉じられた理由がホームボタンまたは最近のアプリでない場合は処理を行わない
						if (!reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)
								&& !reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
							return;
						}

						// When the preference is false, nothing is scheduled and mIsFinishing
						// stays false, so later broadcasts are checked again.
						if (TempPreferenceUtils.isImproveLocationAccuracy(context)){
							//100ミリ秒後にアプリ終了用の暗転アクティビティを起動する
							final Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									//アプリ終了用の暗転のダミーアクティビティの起動Intentを生成する
									Intent ovIntent = new Intent(context,
											WidgetDummyActivity.class);
									// CLEAR_TASK only takes effect together with NEW_TASK. Here it
									// removes the existing task's activities before the dummy
									// activity starts.
									ovIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
											Intent.FLAG_ACTIVITY_CLEAR_TASK);
									//アクティビティを起動する
									context.startActivity(ovIntent);
								}
							}, 100);
							// The flag is set right away, before the 100 ms delay ends, so a
							// second home or recent-apps broadcast in that window cannot schedule
							// another launch.
							mIsFinishing = true;
						}
					}
				}
			};
		}
		return mCloseSystemDialogsReceiver;
	}

	@Override
	public void onDestroy() {
		//システムダイアログを閉じる処理のレシーバを開放する
		try {
			// Exceptions from unregistering are swallowed. Setting the field to null afterwards
			// keeps a repeat call from unregistering twice.
			synchronized (mLockObject) {
				if (mCloseSystemDialogsReceiver != null) {
					unregisterReceiver(mCloseSystemDialogsReceiver);
					mCloseSystemDialogsReceiver = null;
				}
			}
		} catch (Exception ignored) {
		}
		super.onDestroy();
	}
}
