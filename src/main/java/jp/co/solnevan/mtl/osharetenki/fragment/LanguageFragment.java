/*
 * Language settings screen: one row is built per entry of the language and locale resource arrays,
 * the stored locale is marked, and tapping a row only changes the pending choice in mNewLocale.
 * The menu save item then picks one of three paths: close if nothing changed, save locally when
 * push is off, or first register the user with the server using the new locale. Server results
 * arrive on an OkHttp callback thread and are posted to the main looper. Success stores the
 * server's locale and joins the local path: completion dialog 200, widget refresh, banner clear
 * and a terminate broadcast. Dismissing that dialog waits 1500 ms, then finishes the activity and
 * schedules RebootWorker. The shared static Exclusive.mOnClickExclusiveLanguageFlag keeps taps and
 * saves from overlapping.
 */
package jp.co.solnevan.mtl.osharetenki.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.HashMap;

import jp.co.solnevan.mtl.osharetenki.Exclusive;
import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.RecruitWeatherWidget;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherBaseActivity;
import jp.co.solnevan.mtl.osharetenki.api.S3Manager;
import jp.co.solnevan.mtl.osharetenki.api.WeatherAPI;
import jp.co.solnevan.mtl.osharetenki.data.Store;
import jp.co.solnevan.mtl.osharetenki.dto.CustomDialogDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseRegisterUserDto;
import jp.co.solnevan.mtl.osharetenki.popup.DialogCollection;
import jp.co.solnevan.mtl.osharetenki.push.FCMUtil;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;
import jp.co.solnevan.mtl.osharetenki.util.CompatibleUtils;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;
import jp.co.solnevan.mtl.osharetenki.worker.RebootWorker;
import jp.dm.extension.utils.ActivityManagerUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import com.google.gson.Gson;

/**
 * 言語設定フラグメント
 *
 */
public class LanguageFragment extends BaseFragment implements View.OnClickListener, BaseFragment.HomePressedListener,
		BaseFragment.BackPressedListener, CustomDialogFragment.CustomDialogListener {
	/**
	 * TAG serves as the activity's simple name, the dialog tag and the density log label.
	 */
	private static final String TAG = LanguageFragment.class.getSimpleName();

	// 遅延時間処理完了までの遅延時間
	private static final long DELAY_TIME_FINISH_LANGUAGE = 1500L; // 言語設定完了を表示する遅延時間
	private static final long DELAY_TIME_RESTART = 1500L; // 言語変更後にターミネートを及びREBOOTさせる遅延時間

	/* 複数回呼ばれないようにするフラグ */
	private boolean finishCalled = false;

	// ライフサイクル
	private Handler mHandler;

	/**
	 * インスタンスを生成する
	 * @return
	 */
	public static LanguageFragment newInstance() {
		return new LanguageFragment();
	}

	/**
	 * フラグメントのビューを作成．
	 * common_contents_parent.xmlからViewオブジェクトを作成して返す
	 *
	 * 修正内容<br>
	 * (1)setupNavigationDrawer()をコール<br>
	 * (2)個別設定のレイアウトを独自のものに交換する．<br>
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The container is emptied before the base inflation, so views already in it do not stay
		// under this fragment's content.
		container.removeAllViews();
		super.onCreateView(inflater, container, savedInstanceState);
		mBaseActivity.setDrawerWidth(mBaseActivity, (ViewGroup)getActivity().findViewById(R.id.left_drawer));

		/* 個別設定のレイアウトを独自のものに交換する．
		 */
		View rootLayout = mInflater.inflate(R.layout.common_contents_parent, container, false);

		// titleをセットする
		setupActionBar(rootLayout, getString(R.string.header_title_language));

		// setup the navigation drawer
		mBaseActivity.setupNavigationDrawer();
		mBaseActivity.enableNavigationDrawer(true, false);
		mBaseActivity.setSimpleName(TAG);

		setHasOptionsMenu(true);
		// Both texts are resolved here once; startChangeLanguage later uses them to build dialog
		// 200, including when it runs from the network callback.
		mSavedFinishDialogTitle = getString(R.string.popup_language_save_title);
		mSavedFinishDialogMessage = getString(R.string.popup_language_save_text);

		//resume時にレイアウトを作れるようにnullに戻しておく
		mParent = null;
		return rootLayout;
	}

	/**
	 * レイアウトを生成し、排他フラグを解除する
	 */
	@Override
	public void onResume() {
		super.onResume();
		setupViews();
		// The save path in onOptionsItemSelected sets this flag and never clears it, so resuming
		// is where taps and saves become possible again, for example after a failed registration.
		Exclusive.mOnClickExclusiveLanguageFlag = false;
	}

	/**
	 * Viewを設定する
	 */
	private void setupViews() {
		// 画面がすでに存在しない場合はなにもしない
		if(mBaseActivity == null || mBaseActivity.isFinishing()) {
			return;
		}
		final View parentView = getView();
		if(parentView == null) {
			// getView is null when no view exists yet or it was already destroyed.
			return;
		}
		/*
		 * contents_parentを取得しフラグメントのレイアウトを取得しセットする
		 */
		if (mParent != null) {
			// すでに作った後であれば何もしない
			return;
		}
		mParent = (ViewGroup) parentView.findViewById(R.id.contents_parent);
		mInflater.inflate(R.layout.fragment_contents_language, mParent);

		// 言語名と識別子を取得
		mLanguageArray = getResources().getStringArray(R.array.label_app_settings_language_array);
		// Both arrays are indexed by the same i, so the locale array must have at least as many
		// entries as the language array; row i's tag is mLocaleArray[i].
		mLocaleArray = getResources().getStringArray(R.array.label_app_settings_locale_array);
		mSelectImageViews = new ImageView[mLanguageArray.length];
		// ライフサイクル
		mHandler = new Handler();
		/*
		 * 言語設定リスト枠を生成し、言語設定リストを生成していく
		 */
		final LinearLayout layout = (LinearLayout) parentView.findViewById(R.id.app_settings_language_parent);
		for (int i = 0; i < mLanguageArray.length; i++) {
			// リスト枠に1行を追加する
			LinearLayout itemLayout = (LinearLayout) mInflater.inflate(
					R.layout.app_settings_language_row, layout, false);
			layout.addView(itemLayout);
			View itemLayoutBody = itemLayout
					.findViewById(R.id.app_settings_language_row_layout);
			// レイアウトのタップリスナーを設定する
			itemLayoutBody.setOnClickListener(this);
			// The tag carries the locale identifier that onClick reads as the new choice.
			itemLayoutBody.setTag(mLocaleArray[i]);

			// 選択マークのImageViewを保持
			mSelectImageViews[i] = (ImageView) itemLayout.findViewById(R.id.app_settings_language_row_select_on);

			// 言語テキストを指定
			TextView languageText = (TextView) itemLayout.findViewById(R.id.app_settings_language_row_language);
			languageText.setText(mLanguageArray[i]);
			// 最後の言語の区切り線は消す
			if (i >= mLanguageArray.length-1) {
				View separatorLayout = itemLayout.findViewById(R.id.app_settings_language_row_separator);
				separatorLayout.setVisibility(View.GONE);
			}
		}
		// 選択がONになっているものを記録
		mOldLocale = CommonUtilities.getLanguageParameterValue(mContext);
		mNewLocale = mOldLocale;
		// 選択に従ってOnになっているものを変化させる
		setLanguageSelectionState(mOldLocale);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		RecruitWeatherBaseActivity.defaultDensity(mBaseActivity, false, TAG + ",onCreateOptionsMenu()");
		inflater.inflate(R.menu.language_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case R.id.menu_push_settings_check:
				// 排他チェック
				synchronized (Exclusive.mOnClickExclusiveLock) {
					if (Exclusive.mOnClickExclusiveLanguageFlag) {
						// Returning false reports the item as not handled while a save is already
						// running.
						return false;
					}
					Exclusive.mOnClickExclusiveLanguageFlag = true;
					onNaviRightClicked();
					return true;
				}
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * 言語選択状態を画面に反映する
	 */
	private void setLanguageSelectionState(final String languageState) {
		// After onDestroyView nulls mHandler, selection updates are dropped.
		if(languageState != null && mHandler != null) {
			// The update is posted and runs later, so the runnable checks the handler and the
			// arrays again before touching views.
			mHandler.post(new Runnable() {
				public void run() {
					if(mHandler == null || mLocaleArray == null || mSelectImageViews == null
							|| mSelectImageViews.length <= 0 || mLanguageArray == null || mLanguageArray.length <= 0) {
						return;
					}

					for(int i = 0; i < mLocaleArray.length; i++) {
						// If languageState equals mLocaleArray[1], only mSelectImageViews[1]
						// becomes VISIBLE; INVISIBLE keeps the other marks' space in the row
						// layout.
						int visibility = (languageState.equals(mLocaleArray[i])) ? View.VISIBLE : View.INVISIBLE;
						mSelectImageViews[i].setVisibility(visibility);
					}
				}
			});
		}
	}

	/**
	 * 終了処理
	 * ・遅延して再起動
	 */
	@Override
	public void finish() {
		// finish is reached from both onNaviRightClicked and finishSelf; the flag keeps the reboot
		// from being scheduled twice.
		if( finishCalled ) return;
		finishCalled = true;

		// 遅延して再起動する
		RebootWorker.startIntentService(mContext, 1500);
		getWeatherActivity().finish();
	}

	/**
	 * タップリスナー
	 */
	@Override
	public synchronized void onClick(View view) {
		// 排他ONの時は動かない
		if (Exclusive.mDialogFragment != null) {
			// Taps are ignored while any shared dialog is showing.
			return;
		}
		if (Exclusive.mOnClickExclusiveLanguageFlag) {
			return;
		}
		// ONにする
		Exclusive.mOnClickExclusiveLanguageFlag = true;
		// 言語設定行のタップの場合
		if(view.getId() == R.id.app_settings_language_row_layout) {
			String tag = (String) view.getTag();
			mNewLocale = tag;
			if(mNewLocale == null) {
				// A row without a tag releases the flag, so later taps still work.
				Exclusive.mOnClickExclusiveLanguageFlag = false;
				return;
			}
			// タップされた言語に全ての選択状態を切り替える
			setLanguageSelectionState(tag);
		}
		// The flag is released right away. A save holding the flag still blocks taps, because this
		// check returns before the flag is touched.
		Exclusive.mOnClickExclusiveLanguageFlag = false;
	}

	/**
	 * 言語保存ボタンクリックアクション
	 */
	private void onNaviRightClicked() {
		// The application context is stored, and the network callbacks and broadcasts later use
		// it.
		mContext = this.getActivity().getApplicationContext();
		// 言語の選択状態が変化しない場合は画面を閉じるのみ
		if(mOldLocale.equals(mNewLocale)) {
			finish();
		} else if (!Store.isPushOn(mContext)) {
			// 言語を書き換える
			showLoading();
			// With push off, the locale is persisted locally and applied without contacting the
			// server.
			PreferenceUtils.setLanguageParameterValue(getWeatherActivity(), mNewLocale);
			startChangeLanguage();
		} else {
			// 選択した言語でユーザー登録リクエストをサーバーに投げる
			startRegisterUserAPI();
		}
	}

	/**
	 * 言語設定の変更を開始する
	 */
	private void startChangeLanguage() {
		// 成功表示する
		showCustomDialogFragment(DialogCollection.getLanguageSavedFinishDialog(mContext, TAG, mSavedFinishDialogTitle, mSavedFinishDialogMessage, 200));
		// デフォルト言語を変更したデータに変更する
		RecruitWeatherBaseActivity.changeLanguage(mContext);
		// The stored banner data is replaced with a cleared copy.
		Store.saveBanner(mContext, Store.loadBanner(mContext).clear());
		Intent intent = new Intent("jp.co.solnevan.mtl.osharetenki.WIDGET_ALL_UPDATE");
		intent.putExtra("extra_data_get", true);
		// Widgets receive WIDGET_ALL_UPDATE with extra_data_get set to true.
		RecruitWeatherWidget.sendBroadcast(getActivity(), "jp.co.solnevan.mtl.osharetenki.WIDGET_ALL_UPDATE", intent.getExtras());
		// ターミネートを投げる
		sendTerminateBroadcast(getWeatherActivity());
	}

	/**
	 * ユーザー登録APIを投げるのみ
	 */
	private void startRegisterUserAPI() {
		RecruitWeatherBaseActivity activity = getWeatherActivity();
		if(activity != null && !activity.isFinishing()) {
			String registrationId = FCMUtil.getRegistrationId(mContext);
			showLoading();
			// OkHttp runs callbacks off the main thread, so every view and preference update is
			// posted through this main-looper handler.
			final Handler mainHandler = new Handler(Looper.getMainLooper());
			// 通信完了後のcallback処理を定義する
			Callback callback = new Callback() {

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					try {
					if (response.isSuccessful()) {
						// 処理成功
						final String json = response.body().string();
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								// 画面が存在しない場合は抜ける
								RecruitWeatherBaseActivity activity = getWeatherActivity();
								if (activity == null || activity.isFinishing()) {
									return;
								}
								ApiResponseRegisterUserDto dto = new Gson().fromJson(json, ApiResponseRegisterUserDto.class);
								PreferenceUtils.setUserId(getWeatherActivity(), dto.data.user_id);
								// 言語選択終了後のローケルを取得する
								mNewLocale = dto.data.locale;
								PreferenceUtils.setLanguageParameterValue(getWeatherActivity(), mNewLocale);
								// 選択言語にする
								setLanguageSelectionState(mNewLocale);

								startChangeLanguage();
							}
						});
					} else {
						// APIの通信が失敗した場合
						final String message = response.message();
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								// A non-2xx response always uses result code 99 to choose the
								// error dialog.
								onFailureRegisterUser(message, 99);
							}
						});
					}
					} finally {
						// Closing in finally releases the response on both the success and the
						// error branch.
						response.close();
					}
				}

				@Override
				public void onFailure(Call call, IOException e) {
					// 通信失敗・例外発生
					String msg = "";
					// A null exception gives an empty message.
					if (e != null) {
						msg = e.getMessage();
					}
					final String failureMsg = msg;
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							// For transport failures, the result code comes from
							// S3Manager.getFailureReason.
							onFailureRegisterUser(failureMsg, S3Manager.getFailureReason(mContext));
						}
					});
				}
			};
			// The request is only enqueued here; the loading indicator stays until a callback
			// either finishes the change or calls onFailureRegisterUser.
			WeatherAPI.registerUserAPI(mContext, callback, registrationId, mNewLocale);
		}
	}

	/**
	 * 登録ユーザーの失敗処理
	 * @param msg
	 * @param resultCode
	 */
	private void onFailureRegisterUser(String msg, int resultCode) {
		// 画面が存在しない場合は抜ける
		RecruitWeatherBaseActivity activity = getWeatherActivity();
		// If the screen is already gone, a late failure is dropped.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		// ローディングを閉じる
		activity.closeLoading();
		// 失敗なので、保存される言語選択パラメータをもとに戻す
		PreferenceUtils.setLanguageParameterValue(mContext, mOldLocale);
		// 画面上の選択言語を戻す
		setLanguageSelectionState(mOldLocale);
		// 失敗ダイアログを表示する
		showCustomDialogFragment(RecruitWeatherFragment.onErrorDistributedByResultCode(mContext, TAG, resultCode, mCloseDialogListener));
	}

	/**
	 * ターミネートを投げる
	 */
	private void sendTerminateBroadcast(RecruitWeatherBaseActivity activity) {
		// 根源のアクティビティーであれば何もしない
		if (ActivityManagerUtils.numActivities(activity) <= 1) {
			return;
		}
		// ターミネートを送信
		Intent termIntent = new Intent("jp.co.solnevan.mtl.osharetenki.ACTION_FINISH_CALL");
		termIntent.putExtra("except_language", true);
		activity.sendBroadcast(termIntent);
	}

	/**
	 * Viewを破棄
	 */
	@Override
	public void onDestroyView() {
		// ライフサイクル
		mHandler = null;

		/*
		 * 背景などのViewを破棄する
		 */
		final View parentView = getView();
		if(parentView != null) {
			// 背景を消す
			final LinearLayout layout = (LinearLayout) parentView.findViewById(R.id.app_settings_language_parent);
			// List backgrounds are cleared before the base class tears down the view.
			CompatibleUtils.clearBackgroundDrawables(layout);
		}
		super.onDestroyView();
		// System.gc only requests a collection after the drawables are released.
		System.gc();
	}

	/**
	 * 画面を閉じる
	 *
	 * 遅延してターミネートを送信し、終了処理を行う
	 *
	 */
	private void finishSelf( ) {
		// The dialog closes first; then the terminate broadcast and finish wait
		// DELAY_TIME_FINISH_LANGUAGE (1500 ms).
		closeCustomDialogFragment();
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				final RecruitWeatherBaseActivity activity = getWeatherActivity();
				// The activity is checked again because it may have finished during the delay.
				if(activity != null && !activity.isFinishing()) {
					sendTerminateBroadcast(activity);
					finish();
				}
			}
		}, DELAY_TIME_FINISH_LANGUAGE);
	}

	/* Called when Positive button clicked and closes dialog */
	@Override
	public void onCustomDialogPosiClick(CustomDialogDto dto) {
		// ダイアログの種類によって処理を変える
		switch ( dto.dialog_id ) {

			// 言語設定完了ダイアログからタップされた
			case 200:
				// 200 is the id startChangeLanguage gives the completion dialog; positive and
				// cancel both lead to finishSelf.
				showLoading();
				finishSelf();
				break;

			// 汎用エラーダイアログからタップされた
			case 90:
				// 90 is the generic error dialog; closing it runs the shared close listener.
				mCloseDialogListener.onClick();
				break;

			default:
				break;
		}
	}

	/* Called when Negative button clicked and cancels dialog */
	@Override
	public void onCustomDialogNegaClick(CustomDialogDto dto) {
		// No dialog id has a negative-button action.
		switch (dto.dialog_id) {
			default:
				break;
		}
	}

	/* Called when cancelled and cancels dialog */
	@Override
	public void onCustomDialogCancel(CustomDialogDto dto) {
		switch ( dto.dialog_id ) {

			// 言語設定完了ダイアログからキャンセルされた
			case 200:
				showLoading();
				finishSelf();
				break;

			// 汎用エラーダイアログからキャンセルされた
			case 90:
				mCloseDialogListener.onClick();
				break;

			default:
				break;
		}
	}

	/**============================================================================
	 * Section: Google Analytics Screen Tracking
	 *==========================================================================*/

	@Override
	public String getGaCategoryName() {
		// Category name used for the analytics screen event.
		return "language";
	}

	/**
	 * Google Analytics Screen Tracking
	 * FAのスクリーンタイプに応じてInfoをセットする処理
	 */
	@Override
	public HashMap<String, String> getFaScreenInfo() {
		// Null means no extra screen info is added for this screen.
		return null;
	}

	/**
	 * Property
	 */
	// ビュー
	private ImageView[] mSelectImageViews;
	// 言語定義
	private String[] mLanguageArray;
	// 言語識別子定義
	private String[] mLocaleArray;
	// 設定されている言語
	private String mOldLocale;
	// 変更したい言語
	private String mNewLocale;
	// 言語設定完了ダイアログのタイトル
	private String mSavedFinishDialogTitle = null;
	// 言語設定完了ダイアログのテキスト
	private String mSavedFinishDialogMessage = null;

	@Override
	public boolean onBackPressed() {
		return true;	// Nothing to do.
	}

	@Override
	public boolean onHomePressed() {
		return true;	// Nothing to do.
	}
}
