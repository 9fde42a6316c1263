/*
 * Runs the launch screen: it routes first-time users to the tutorial, migrates stored settings
 * when the app version changes, and may request the accounts permission before anything else
 * proceeds. On each resume, prestart reads an optional VIEW deep link (area code, day, outfit
 * index). With an area code it waits for AWSKeyLoader, then calls the weather API to resolve the
 * area name. Without one it goes straight on. Every path ends in startActivityDelayed, which posts
 * startNextActivity. That method runs at most once and picks the main screen or area search from
 * the saved area list and the deep-link fields. A pending permission dialog holds navigation
 * through mIsStartActivityWait until onRequestPermissionsResult clears it and posts again.
 */
package jp.co.solnevan.mtl.osharetenki;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.IntStream;

import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherActivity;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherBaseActivity;
import jp.co.solnevan.mtl.osharetenki.activity.SearchAreaActivity;
import jp.co.solnevan.mtl.osharetenki.activity.TutorialActivity;
import jp.co.solnevan.mtl.osharetenki.api.AWSKeyLoader;
import jp.co.solnevan.mtl.osharetenki.api.JSONLoader;
import jp.co.solnevan.mtl.osharetenki.api.S3Manager;
import jp.co.solnevan.mtl.osharetenki.data.AreaData;
import jp.co.solnevan.mtl.osharetenki.data.Store;
import jp.co.solnevan.mtl.osharetenki.data.TimerData;
import jp.co.solnevan.mtl.osharetenki.data.WidgetData;
import jp.co.solnevan.mtl.osharetenki.db.dao.RawJsonDao;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseTenkiDto;
import jp.co.solnevan.mtl.osharetenki.push.FCMUtil;
import jp.co.solnevan.mtl.osharetenki.push.PushUtils;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;
import jp.co.solnevan.mtl.osharetenki.util.SingleLineOperator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import com.google.gson.Gson;

/**
 * スプラッシュ画面表示クラス
 */
public class SplashActivity extends RecruitWeatherBaseActivity
{
	/** メイン画面へ遷移するまでの待ち時間(ミリ秒) */
	public static final long DELAY_TIME_START_MAIN = 0;

	/** WebAPI失敗時の最大リトライ回数 */
	private static final int MAX_RETRY_COUNT = 3;

	/** コンテキスト */
	private Context context;

	/** スプラッシュ画面切り替え状態 */
	private boolean startingNextActivity = false;

	private ImageView mSplashImageView;  // SplashActivityが終了したら解放する

	// URLSchemeで指定された情報
	private AreaData mAreaData;
	/**
	 * Set only from a deep link: mAreacode is a 12-character numeric string and mDay is one of
	 * today, tonight or tomorrow; both stay null when absent or invalid.
	 */
	private String mAreacode, mDay;
	/**
	 * Zero-based outfit index from 0 to 3, taken from the 1 to 4 deep-link value; -1 means not
	 * given.
	 */
	private int mCoordinate = -1;
	/**
	 * Kept only when the launching intent carries select_area=true; used when no area is saved
	 * yet.
	 */
	private Intent mWidgetIntent; // ウィジェットから起動した場合のintent

	// ハンドラオブジェクト
	private Handler handler = new Handler();
	/**
	 * True while the first-time permission dialog is open; startNextActivity returns early until
	 * the result handler clears it and posts again.
	 */
	private boolean mIsStartActivityWait = false;

	/**
	 * Static lock, so the check-and-set of startingNextActivity is serialized even across
	 * instances.
	 */
	private static final Object syncObject = new Object();

	/**
	 * Registered only on the deep-link path, before the key request, so the load result reaches
	 * this activity.
	 */
	private AWSKeyLoader.OnLoadListener onLoadListener = new AWSKeyLoader.OnLoadListener()
	{
		// Unregisters itself first so a later key load does not run this launch flow again.
		// Success goes on to the weather lookup and user registration; failure navigates with no
		// resolved area.
		@Override
		public void onLoaded(boolean isSuccess)
		{
			// リスナーだけ取り外す
			AWSKeyLoader.removeOnLoadListener(this);

			// データを更新
			JSONLoader jsonLoader = new JSONLoader(context);
			jsonLoader.updateAll(false, false, true);

			if (isSuccess)
			{
				runWeatherDataAPI();

				// register_user api 呼び出し
				FCMUtil.callRegisterUserAPI(context, null);
			} else
			{
				startActivityDelayed();
			}
		}
	};

	/**
	 * Counts weather API failures; the call is retried while the count is 3 or less, so at most 4
	 * attempts are made before navigating.
	 */
	private int mRetryCount = 0;

	/** アクティビティの生成 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 初回起動時のみTutorialActivity開始
		if (!PreferenceUtils.getBoolean(mContext, "tutorial", false)) {
			Intent intentTutorial = new Intent(getApplication(), TutorialActivity.class);
			intentTutorial.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intentTutorial);
			finish();
			return;
		}

		// スプラッシュ画像の設定
		setContentView(R.layout.splash);
		// Application context kept for the network and key-loading callbacks.
		context = this.getApplicationContext();

		// 終了通知のブロードキャスト
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Intent finishReservedGet = new Intent("jp.co.solnevan.mtl.osharetenki.ACTION_FINISH_CALL");
				sendBroadcast(finishReservedGet);
			}
		}, 0);

		// ver.5.1.8より前のバージョンからの更新判定（おすすめ情報をリセット）
		try {
			// Dots are stripped and the rest read as an integer, e.g. "5.1.7" gives 517 < 518 and
			// resets both recommendation sets, while "5.1.8" gives 518 and skips. Any parse error
			// is swallowed.
			int currentVersion = Integer.valueOf(Store.loadCurrentVersion(context).replaceAll("\\.", "")).intValue();
			if (518 > currentVersion) {
				RawJsonDao mRawJsonDao = new RawJsonDao(context);
				mRawJsonDao.resetRecommendations();
				mRawJsonDao.resetExtraRecommendations();
			}
		} catch (Exception e) {
		}

		String beforeAppVersion = Store.loadCurrentVersion(context);

		// バージョン更新
		if (!Store.loadCurrentVersion(context).equals(CommonUtilities.getVersionName(context))) {

			// タイマー登録状態をリセット
			Store.saveTimerRegistered(context, false);

			// 言語を日本語に設定
			Resources res = context.getResources();
			// On any version mismatch the language is forced to Japanese and applied at once.
			PreferenceUtils.setLanguageParameterValue(context, res.getString(R.string.label_app_settings_locale_japanese));
			changeLanguage(mContext);

			// When the stored version is "0.0.0" the area, timer and widget rewrite below is
			// skipped.
			if (!beforeAppVersion.equals("0.0.0")) {
				// 地域リスト取得
				List<AreaData> areaList = Store.loadAreaList(context);
				// 地域リストから国外のものだけを削除
				Iterator<AreaData> it = areaList.iterator();
				// Removes through the iterator so the list can be changed while it is being
				// walked.
				while (it.hasNext()) {
					AreaData area = it.next();
					if (!CommonUtilities.isJapan(area.area_code)) {
						it.remove();
					}
				}
				// 地域が一つもなくなった場合
				if (areaList.size() == 0) {
					// If every saved area was non-Japanese, the fixed default area is added so the
					// list is never left empty.
					AreaData data = new AreaData();
					data.area_code = "003006003017";
					data.area_name = "新宿区";
					data.pref_name = "東京都";
					areaList.add(data);
				}
				// 地域を更新
				Store.saveAreaList(context, areaList);

				// アラームの地域変更
				TimerData timerData = Store.loadTimer(context);

				// The alarm's area is swapped for the same default and the push timer is
				// rescheduled with it.
				if (!CommonUtilities.isJapan(timerData.area_data.area_code)) {
					timerData.area_data.area_code = "003006003017";
					timerData.area_data.area_name = "新宿区";
					timerData.area_data.pref_name = "東京都";

					//アラームを更新
					Store.saveTimer(context, timerData);

					// (アラーム通知)
					PushUtils.setPushTimer(context, timerData);
				}

				// ウィジェットの地域変更
				int[] widgetIds2x1 = new int[0];
				// 2x1のIDを取得
				int[] widgetIds2x1Tmp = RecruitWeatherWidget
						.getWidgetIds(context, RecruitWeatherWidget2x1.class);
				// Each array is built by prepending the previous one, so widgetIds4x2 ends up
				// holding every size. E.g. 2x1 {5}, 2x2 {7}, 4x2 {9} gives {5, 7, 9}, and the loop
				// visits all three.
				widgetIds2x1 = IntStream.concat(IntStream.of(widgetIds2x1), IntStream.of(widgetIds2x1Tmp)).toArray();
				int[] widgetIds2x2 = RecruitWeatherWidget
						.getWidgetIds(context, RecruitWeatherWidget2x2.class);
				widgetIds2x2 = IntStream.concat(IntStream.of(widgetIds2x1), IntStream.of(widgetIds2x2)).toArray();
				int[] widgetIds4x2 = RecruitWeatherWidget
						.getWidgetIds(context, RecruitWeatherWidget4x2.class);
				widgetIds4x2 = IntStream.concat(IntStream.of(widgetIds2x2), IntStream.of(widgetIds4x2)).toArray();

				for (int widgetId : widgetIds4x2) {
					WidgetData widgetData = Store.loadWidgetData(context, widgetId);
					// IDs that have no saved widget data are skipped.
					if (widgetData == null) {
						continue;
					}

					AreaData widgetAreaData = widgetData.getArea();
					if (!CommonUtilities.isJapan(widgetAreaData.area_code)) {
						widgetAreaData.area_code = "003006003017";
						widgetAreaData.area_name = "新宿区";
						widgetAreaData.pref_name = "東京都";

						// 天気情報を初期化
						widgetData.setArea(widgetAreaData);
						// The stored update time is cleared along with the changed area.
						widgetData.setWeatherUpdated(null);

						Store.saveWidgetData(context, widgetId, widgetData);
					}
				}
			}
		}

		List<String> permissions = new LinkedList<>();
		// Accountsパーミッション
		if (!CommonUtilities.hasGcmPermission(context) &&
				!PreferenceUtils.isRequestAccountsPermissionsAfterFirstTime(context) &&
				!CommonUtilities.hasAccountsPermissions(context)) {
			// Requested only when the GCM permission is missing, the account permission is not
			// held, and it has never been requested before.
			permissions.add(Manifest.permission.GET_ACCOUNTS);
		}

		if (permissions.size() > 0) {
			// Set before the request, so navigation posted from onResume waits for the dialog
			// result.
			mIsStartActivityWait = true;
			CommonUtilities.requestFirstTimePermissions(this, permissions.toArray(new String[permissions.size()]));
		}

		// PushUtilsにHandlerをセット（Push用）
		PushUtils.setHandler(handler);

		// FCM関連の初期化処理（Push用）
		FCMUtil.setHandler(handler);
		// Starts the FCM registration check, with the shared handler set just above.
		FCMUtil.checkRegistrationId(context, false);

		// チェック用ファイルの削除
		Store.deleteFile(context, "VersionName.dat");
		// Both legacy marker files are deleted on every launch.
		Store.deleteFile(context, "LastInfoDate.dat");

		// 地域設定を一度もしたことがない場合
		if (Store.loadAreaList(this.getBaseContext()).size() <= 0) {
			// 旧保存ファイルから情報取得
			AreaData oldArea = Store.loadAreaOld(this.getBaseContext());
			// Migrates the legacy single-area file into the area list only when its code is
			// non-empty, then deletes that file.
			if (!oldArea.area_code.equals("")) {
				List<AreaData> areaList = new ArrayList<AreaData>();
				areaList.add(oldArea);
				Store.saveAreaList(context, areaList);

				Store.deleteFile(context, "Areadata.dat");
			}
		}
	}

	/** アクティビティの終了時処理 */
	@Override
	public void onStop() {
		super.onStop();

	}

	/**  アクティビティのスタート処理 */
	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, so the deep link is read again and navigation is attempted again;
		// the startingNextActivity guard keeps it to one navigation.
		prestart();
	}

	private void runWeatherDataAPI() {
		S3Manager.runWeatherDataAPI(context, new Callback() {
			/**
			 * API成功時
			 * @param call
			 * @param response
			 * @throws IOException
			 */
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response.isSuccessful()) {

					// The response body is read as a string and parsed with Gson. The returned
					// area name is paired with the deep-link code to form mAreaData.
					ApiResponseTenkiDto item = new Gson().fromJson(response.body().string(),
							ApiResponseTenkiDto.class);

					if ( item != null && item.data != null && item.data.weather != null && item.data.weather.area != null
							&& item.data.weather.area.name != null) {
						mAreaData = new AreaData(mAreacode, item.data.weather.area.name, null);
					}

					// If no name came back, all deep-link fields are cleared and navigation
					// becomes a plain start.
					if (mAreaData == null) {
						initUrlSchemeData();
					}

					startActivityDelayed();
				} else {
					// On a non-success status the body is closed and navigation goes ahead without
					// mAreaData; day and outfit extras can still apply.
					response.close();
					startActivityDelayed();
				}
			}

			/**
			 * API失敗
			 * @param call
			 */
			@Override
			public void onFailure(Call call, IOException e) {
				mRetryCount++;
				if (mRetryCount > SplashActivity.MAX_RETRY_COUNT) {
					startActivityDelayed();
					return;
				}

				// Retries 100 ms later on the shared handler.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						runWeatherDataAPI();
					}
				}, 100);
			}
		}, mAreacode);
	}

	/**
	 * 初起動処理
	 */
	private void prestart() {
		{
			// URLScheme関係
			Intent intent = getIntent();

			if (intent.getBooleanExtra("select_area", false)) {
				mWidgetIntent = intent;
			}

			getUrlSchemeData(intent);
			// Non-null only if a valid 12-character areacode was parsed just above.
			if (mAreacode != null) {
				// 地域コードからAPI叩いてnext
				// 同期する
				SingleLineOperator.getInstance().leave(new SingleLineOperator.Operation() {
					@Override
					public void operate() {
						// AWSキー取得後にリスナーから天気APIを呼ぶ
						AWSKeyLoader.addOnLoadListener(onLoadListener);
						AWSKeyLoader.callAWSKeysInfoAPI(context);
					}
				});

			} else { // 普通に起動
				// The plain start fires the key request without a listener and posts navigation at
				// once, without waiting for keys or data.
				AWSKeyLoader.callAWSKeysInfoAPI(context);

				// データを更新
				JSONLoader jsonLoader = new JSONLoader(context);
				jsonLoader.updateAll(false, false, true);

				//次の画面(メイン画面)へ直で移る
				startActivityDelayed();
			}
		}
	}

	/**
	 * UrlScheme関係のデータを取得
	 * @param intent
	 */
	private void getUrlSchemeData(Intent intent) {
		// Only ACTION_VIEW intents with a data URI are parsed; otherwise every field keeps its
		// current value.
		if (!Intent.ACTION_VIEW.equals(intent.getAction())) return;
		Uri uri = intent.getData();
		if (uri == null) return;

		String areacode = uri.getQueryParameter("areacode");
		String day = uri.getQueryParameter("day");
		String coordinate = uri.getQueryParameter("coordinate");

		// areacode
		if (areacode != null) {
			// An invalid areacode or day clears every deep-link field and stops parsing the
			// remaining parameters.
			if (checkNumber(areacode, 12)) {
				mAreacode = areacode;
			} else {
				initUrlSchemeData();
				return;
			}
		}
		// day
		if (day != null) {
			if (!Arrays.asList("today", "tonight", "tomorrow").contains(day))
			{
				initUrlSchemeData();
				return;
			} else {
				mDay = day;
			}
		}
		// coordinate
		if (coordinate != null) {
			// Must be a single digit: "3" becomes index 2, while "0", "5" or "x" clear all
			// deep-link fields.
			if (checkNumber(coordinate, 1)) {
				int _coordinate = Integer.valueOf(coordinate);

				// 1～4のみ有効
				if (_coordinate <= 0 || _coordinate > 4) {
					initUrlSchemeData();
				} else {
					mCoordinate = _coordinate - 1;
				}
			} else {
				initUrlSchemeData();
			}
		}

	}

	/**
	 * UrlSchemeデータを初期化
	 */
	private void initUrlSchemeData() {
		// Restores the no-deep-link state that startNextActivity tests.
		mAreacode = mDay = null;
		mCoordinate = -1;
	}

	/**
	 * UrlScheme関係を追加
	 * @param intent 呼び出し前のintent
	 */
	private void setExtraUrlSchemeData(Intent intent) {
		// The area extras are added only once the area name has been resolved. The outfit index is
		// sent as a short under "avatar".
		if (mAreaData != null) {
			intent.putExtra("area", mAreaData);
			intent.putExtra("select_area", true);
		}
		if (mDay != null) {
			intent.putExtra("url_scheme_day", mDay);
		}
		if (mCoordinate >= 0) {
			intent.putExtra("avatar", (short) mCoordinate);
		}
	}

	/**
	 * numberの正当性を判定
	 * @param number チェック対象
	 * @param comp 文字数
	 * @return 変換の可否
	 */
	public boolean checkNumber(String number, int comp)
	{
		// 指定した文字数か、数値変換の可否
		if (number == null || number.length() != comp)
		{
			return false;
		} else {
			try {
				Double.parseDouble(number);
			} catch (NumberFormatException e) {
				return false;
			}
		}

		return true;
	}

	/** アクティビティの遅延起動 */
	private void startActivityDelayed() {
		// Even with a delay of 0 the call is posted, so startNextActivity runs after the current
		// callback on the thread that created the handler.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startNextActivity();
			}
		}, DELAY_TIME_START_MAIN);
	}

	/** アクティビティの起動 */
	private void startNextActivity() {

		synchronized (syncObject) {
			// パーミッション許可待ちのことがあるので、それを判断
			if (mIsStartActivityWait) return;
			// Set on the first pass, so later posts from retries, resumes or the permission result
			// do nothing.
			if (!startingNextActivity) {
				startingNextActivity = true;
				List<AreaData> areaList = Store.loadAreaList(this.getBaseContext());
				// メイン画面起動用intent
				Intent intent = new Intent(getApplication(), RecruitWeatherActivity.class);
				intent.putExtra("normal_start", true);

				// 地域を一つ以上設定してあり、URLSchemeの指定がある場合
				if (areaList.size() >0 && (mAreacode != null || mDay != null || mCoordinate >= 0)) {
					setExtraUrlSchemeData(intent);
					startActivity(intent);

					overridePendingTransition(0 , 0);
					finish();

					return;
				}
				// 地域を1つも設定してなければ
				else if (areaList.size() <= 0 &&
					mWidgetIntent !=null && mWidgetIntent.getBooleanExtra("select_area", false)) {
					intent = new Intent(getApplication(), RecruitWeatherActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.putExtra("normal_start", true);
					areaList.add((AreaData) mWidgetIntent.getSerializableExtra("area"));
					Store.saveAreaList(context, areaList);
					startActivity(intent);
					finish();
					return;
				}

				else if (areaList.size() <= 0) {
					// No saved area at all: opens area search, passing the resolved deep-link area
					// if there is one.
					intent = new Intent(getApplication(), SearchAreaActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("normal_start", true);

					if (mAreaData != null) setExtraUrlSchemeData(intent);

					startActivityForResult(intent, 11);
					finish();
					overridePendingTransition(R.anim.activity_fadein, R.anim.activity_pause);
					return;
				}

				// セットアップ済みのユーザーなのでメインに移動
				Intent intentParent = getIntent();
				// A select_area launch forwards its area to the main screen and clears the task.
				if (intentParent.getBooleanExtra("select_area", false)) {
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.putExtra("area", intentParent.getSerializableExtra("area"));
					intent.putExtra("select_area", true);
				}

				// Pushからの場合のみ
				if (getIntent() != null && getIntent().hasExtra("from_push")) {
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.putExtra("from_push", "push");
					intent.putExtra("area", getIntent().getSerializableExtra("area"));
					intent.putExtra("select_area", true);
				}

				startActivityForResult(intent, 10);
				finish();
				return;
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty permissions array, as when the request is interrupted, still releases the wait
		// and resumes navigation.
		if (permissions.length <= 0){
			mIsStartActivityWait = false;
			startActivityDelayed();
			return;
		}

		switch (requestCode) {
			// REQUEST_CODE_FIRST_TIME is handled here for the accounts permission. Other codes go
			// to the base class.
			case CommonUtilities.REQUEST_CODE_FIRST_TIME: {
				// Tracks the position in grantResults, which runs parallel to permissions.
				int i = 0;
				for (String name : permissions) {
					if (Manifest.permission.GET_ACCOUNTS.equals(name)) {
						execAccountsPermissionsFirstTime(grantResults[i]);
					}
					i++;
				}
				break;
			}
			default: { // パーミッション許可ダイアログ以外のresultを呼び出し
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			}
		}
	}

	/**
	 * パーミッション許可ダイアログの結果を受けて、アクティビティ駆動開始
	 * @param grantResultCode 許可ダイアログの結果 0成功 -1拒否
	 */
	private void execAccountsPermissionsFirstTime(int grantResultCode) {
		// Whatever the result, the wait is cleared and the request is recorded as done so it is
		// not asked again; only a grant also registers the user.
		if (grantResultCode == PackageManager.PERMISSION_GRANTED) {
			// grant成功したらregister
			FCMUtil.callRegisterUserAPI(context, null);
		}
		mIsStartActivityWait = false;
		PreferenceUtils.setRequestAccountsPermissionsFirstTime(context, true);
		startActivityDelayed();
	}

	/**
	 * バックキーが押された状態
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * アクティビティの終了処理
	 */
	@Override
	public void onDestroy() {
		// Drops the drawable reference before the activity is destroyed.
		if (mSplashImageView != null) {
			mSplashImageView.setImageDrawable(null);
			mSplashImageView = null;
		}
		super.onDestroy();
	}
}
