/*
 * Shared base for the app's fragments that ties each fragment to its hosting activity. Dialogs,
 * loading indicators, the navigation drawer, the back stack, results and fragment transitions are
 * forwarded to that activity, and most forwarders return quietly when the fragment is detached.
 * The lifecycle hooks divide the work: onCreate sets up the handler and sends an analytics screen
 * view, onCreateView creates an API task canceller, onStop cancels tasks and calls
 * Exclusive.initExclusiveFlags, and onDestroyView releases the canceller, the loading view and the
 * receiver. setupActionBar stores the toolbar and its spinner so the later drop-down calls do
 * nothing when a layout lacks them. The handler, timer data and API listener are static, so every
 * fragment instance shares them.
 */
package jp.co.solnevan.mtl.osharetenki.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import java.util.HashMap;

import jp.co.solnevan.mtl.osharetenki.Exclusive;
import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherBaseActivity;
import jp.co.solnevan.mtl.osharetenki.adapter.AreaListSpinnerAdapter;
import jp.co.solnevan.mtl.osharetenki.api.APICanceller;
import jp.co.solnevan.mtl.osharetenki.api.JSONLoader;
import jp.co.solnevan.mtl.osharetenki.data.Store;
import jp.co.solnevan.mtl.osharetenki.data.TimerData;
import jp.co.solnevan.mtl.osharetenki.lib.FirebaseAnalyticsAccessor;
import jp.co.solnevan.mtl.osharetenki.popup.DialogCollection;
import jp.co.solnevan.mtl.osharetenki.push.FCMUtil;
import jp.co.solnevan.mtl.osharetenki.task.APIResultListener;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;

/**
 * 天気アプリ共通Fragmentのベースクラス
 */
public abstract class BaseFragment extends Fragment {
	private static final String TAG = "BaseFragment";
	/**
	 * Left false, onResume reapplies the activity's density through initDensity on every resume; a
	 * subclass sets it true to skip that step.
	 */
	protected boolean mIsOnlyDefaultDensity;
	/**
	 * Unregistered from the activity in onDestroyView whenever it is non-null.
	 */
	private BroadcastReceiver terminator;

	protected Context mContext;
	protected RecruitWeatherBaseActivity mBaseActivity;

	/**
	 * Collects AsyncTasks passed to addTask so they can be cancelled together in onStop (only
	 * while cancelAPIOnStop is true) and always in onDestroyView.
	 */
	protected APICanceller canceller;

	/**
	 * Static and created once by the first onCreate, then shared by all fragments;
	 * showFinishErrorMessage posts to it, so it needs an earlier onCreate to have run.
	 */
	protected static Handler handler;

	protected LayoutInflater mInflater;

	/** Fragmentが停止した時にAPIコールをキャンセルするか否か */
	private boolean cancelAPIOnStop = true;

	/**
	 * Package-private flag set to true in each onCreateView, readable by fragments in this
	 * package.
	 */
	boolean launch_flg=false;

	/**
	 * Static guard for push-area requests: once getPushAreaName stores a listener here, later
	 * requests return early while it stays non-null.
	 */
	protected static APIResultListener mAPIResultListener;
	protected static TimerData mTimerData;
	/** ActionBarの背景ドローアブル */
	private Drawable mActionBarBackDrawable;
	/** ActionBarの背景ドローアブルのID */
	private int mActionBarBackDrawableId;

	protected ViewGroup mParent;

	// ToolBar用
	private Toolbar toolbar;
	/** アクションバーのスピナー */
	private Spinner mSpinner;
	protected final String FA_SCREEN_NAME = "FA_SCREEN_NAME";
	protected final String FA_SCREEN_CLASS = "FA_SCREEN_CLASS";

	/**
	 * Loads the stored timer into the shared mTimerData and stops when it has no area code. It
	 * requests weather data only when the prefecture name is missing; for example, an area code
	 * with pref_name "" triggers the three-argument overload, while a filled pref_name does
	 * nothing.
	 */
	protected static void getPushAreaName(Context mContext, APIResultListener listener) {
		mTimerData = Store.loadTimer(mContext);
		if (mTimerData == null || mTimerData.area_data == null
				|| mTimerData.area_data.area_code == null) {
			return;
		}
		if (mTimerData.area_data.pref_name == null
				|| mTimerData.area_data.pref_name.length() <= 0) {
			getPushAreaName(mContext, mTimerData.area_data.area_code, listener);
		}
	}

	/**
	 * Does nothing while a listener is already stored or when any argument is null; otherwise it
	 * records the listener before starting the load, so a second call made during the load is
	 * ignored.
	 */
	protected static void getPushAreaName(Context mContext, String area_code, APIResultListener listener) {
		if (mAPIResultListener != null) {
			return;
		}
		if (mContext == null || area_code == null || listener == null) {
			return;
		}
		mAPIResultListener = listener;
		JSONLoader.getWeatherData(mContext, area_code, -1, listener);
	}

	protected void showFinishErrorMessage(final String className, final String method) {
		// The dialog is built and shown 100 ms later on the shared handler, not immediately;
		// handler must already exist.
		System.gc();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				CustomDialogFragment dialog = DialogCollection.getFinishErrorMessageDialog(
						mContext, className, false, method, 270);
				showCustomDialogFragment(dialog);
			}
		}, 100);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getActivity() == null || getActivity().isFinishing())
			return;

		// Uses the application context, which stays valid apart from the activity; both references
		// are cleared again in onDestroy.
		mContext = getActivity().getApplicationContext();
		mBaseActivity = getWeatherActivity();
		RecruitWeatherBaseActivity.defaultDensity(mBaseActivity, false, TAG + ",onCreate()");
		if (handler == null) {
			handler = new Handler();
		}
		// An analytics screen view is sent only when the subclass returns a map holding both
		// FA_SCREEN_NAME and FA_SCREEN_CLASS; a null map or a missing key skips it.
		HashMap<String, String> faInfo = getFaScreenInfo();
		if (faInfo != null) {
			String fa_screen_name = faInfo.get(FA_SCREEN_NAME);
			String fa_screen_class = faInfo.get(FA_SCREEN_CLASS);
			if (fa_screen_name != null && fa_screen_class != null) {
				FirebaseAnalyticsAccessor.sendScreenView(fa_screen_name, fa_screen_class);
			}
		}
	}

	/** フラグメントの遷移アニメーション終了時に呼ばれる関数 */
	protected void onTransitAnimationEnd() {

	}

	/**
	 * Attached only to enter animations by onCreateAnimator; its sole job is to call
	 * onTransitAnimationEnd when a fade-in finishes.
	 */
	private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
		@Override
		public void onAnimationStart(Animator animation) {

		}

		@Override
		public void onAnimationEnd(Animator animation) {
			onTransitAnimationEnd();
		}

		@Override
		public void onAnimationCancel(Animator animation) {

		}

		@Override
		public void onAnimationRepeat(Animator animation) {

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// The base implementation supplies the default view; subclasses inflate their own layout
		// after calling this.
		final View view = super.onCreateView(inflater, container, savedInstanceState);
		mInflater = inflater;
		mBaseActivity = getWeatherActivity();
		RecruitWeatherBaseActivity.defaultDensity(mBaseActivity, false, TAG + ",onCreateView()");
		//EXCLUSIVE
		Exclusive.mDialogFragment = null;
		// A fresh canceller is made for every view, because onDestroyView cancels and drops the
		// previous one.
		canceller = new APICanceller();

		launch_flg=true;
		return view;
	}

	/**
	 * Googleアカウント(プッシュ通知の登録状態)の確認
	 *
	 * @param account_name
	 * @param is_check_only trueの場合はダイアログを表示しない
	 * @return
	 */
	protected boolean checkGoogleAccount(String account_name, boolean is_check_only) {
		// Returns true only when the push permission check passes and a non-empty FCM registration
		// ID exists. Otherwise, unless is_check_only is set, it closes the loading indicator first
		// and then shows the account dialog, and returns false. A detached or finishing activity
		// also gives false without a dialog.
		Activity activity = getActivity();
		if (activity == null || activity.isFinishing()) {
			return false;
		}
		// パーミッションチェック
		boolean is_permission = CommonUtilities.hasGcmPermission(mContext);
		boolean is_registid = ! TextUtils.isEmpty(FCMUtil.getRegistrationId(mContext));
		if (is_registid && is_permission) {
			return true;
		}

		if (! is_check_only) {
			closeLoading();
			CustomDialogFragment errorDialog = DialogCollection.getGoogleCheckAccountDialog(mContext,
					account_name, 30);
			showCustomDialogFragment(errorDialog);
		}
		return false;
	}

	/**
	 * Creates the canceller on demand, since onDestroyView sets it to null and tasks may be added
	 * before the next onCreateView.
	 */
	protected void addTask(AsyncTask task) {
		if (canceller == null) {
			canceller = new APICanceller();
		}
		canceller.addTask(task);
	}

	protected void setAPICancelOnStop(boolean cancel) {
		this.cancelAPIOnStop = cancel;
	}

	/**
	 * アラートダイアログのOnClickListener.<br />
	 * finishメソッドを呼び出す.
	 *
	 */
	protected final CustomDialogFragment.CustomListener mFinishListener = new CustomDialogFragment.CustomListener() {
		@Override
		public void onClick() {
			// The dialog is closed before finish(), which pops the back stack.
			closeCustomDialogFragment();
			finish();
		}
	};

	/**
	 * アラートダイアログのOnClickListener<br />
	 * 単にダイアログを閉じる
	 *
	 */
	protected final CustomDialogFragment.CustomListener mCloseDialogListener = new CustomDialogFragment.CustomListener() {
		@Override
		public void onClick() {
			closeCustomDialogFragment();
		}
	};

	protected void showOutOfMemoryErrorFinishDialog(String className) {
		// The dialog is shown before the loading indicator is closed.
		System.gc();
		CustomDialogFragment dialog = DialogCollection.getOutOfMemoryErrorFinishDialog(mContext,
				className, false, 250);
		showCustomDialogFragment(dialog);
		closeLoading();
	}

	protected void showFailedReceiveDataErrorFinishDialog(String className) {
		CustomDialogFragment dialog = DialogCollection.getFailedReceiveDataErrorFinishDialog(
				mContext, className, false, 100);
		showCustomDialogFragment(dialog);
	}

	protected final CustomDialogFragment.CustomListener getGoToSettingsListener() {
		return getGoToSettingsListener(-1);
	}

	/**
	 * Opens this app's system detail settings page. Only a requestCode above zero goes through the
	 * activity's startActivityForResult; -1 from the no-argument overload, or 0, uses plain
	 * startActivity. It goes through the activity, so this class's startActivityForResult override
	 * does not add its extra.
	 */
	protected final CustomDialogFragment.CustomListener getGoToSettingsListener(final int requestCode) {
		return new CustomDialogFragment.CustomListener() {
			@Override
			public void onClick() {
				final Intent intent = new Intent();
				intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
				if (requestCode > 0) {
					getActivity().startActivityForResult(intent, requestCode);
				} else {
					getActivity().startActivity(intent);
				}
				closeCustomDialogFragment();
			}
		};
	}

	/**
	 * CustomDialogFragmentを開く
	 *
	 * @param fragment
	 * @return
	 */
	public boolean showCustomDialogFragment(CustomDialogFragment fragment) {
		// Returns the activity's result, or false when the dialog is null or the fragment is
		// detached.
		if (fragment != null && getWeatherActivity() != null) {
			return getWeatherActivity().showCustomDialogFragment(fragment);
		}
		return false;
	}

	/**
	 * CustomDialogFragmentを閉じる
	 *
	 */
	public void closeCustomDialogFragment() {
		if (getWeatherActivity() == null) {
			return;
		}
		getWeatherActivity().closeCustomDialogFragment();
	}

	/**
	 * ローディングを表示.
	 *
	 */
	public void showLoading() {
		// -1 is passed through unchanged as the sleep time.
		showLoading(-1);
	}

	public void showLoading(int sleepTime) {
		if (getWeatherActivity() == null) {
			return;
		}
		getWeatherActivity().showLoading(sleepTime);
	}

	public boolean isShowLoading() {
		if (this.getWeatherActivity() == null) {
			return false;
		}
		return getWeatherActivity().isShowLoading();
	}

	/**
	 * ダイアログ用のローディングを表示.
	 *
	 */
	public void visibleLoadingProgress() {
		if (getWeatherActivity() == null) {
			return;
		}
		getWeatherActivity().visibleLoadingProgress();
	}

	/**
	 * ダイアログ用のローディングを非表示.
	 *
	 */
	public void hideLoadingProgress() {
		if (getWeatherActivity() == null) {
			return;
		}
		getWeatherActivity().hideLoadingProgress();
	}

	/**
	 * ローディングを閉じる.
	 *
	 */
	public void closeLoading() {
		if (getWeatherActivity() == null) {
			return;
		}
		getWeatherActivity().closeLoading();
	}

	/**
	 * ソフトキーボード表示.
	 *
	 */
	protected void showSoftInput(View v) {
		// No null check: this requires an attached activity.
		InputMethodManager inputMethodManager = (InputMethodManager) getWeatherActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(v, 0);
	}

	/**
	 * ソフトキーボード非表示.
	 *
	 */
	protected void hideSoftKeyBoard() {
		RecruitWeatherBaseActivity activity = getWeatherActivity();
		// Needs an attached activity; with no focused view, the keyboard is left as it is.
		View v = activity.getCurrentFocus();
		if (v != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(
					v.getWindowToken(), 0);
		}
	}

	/**
	 * Fragmentが停止する時に呼ばれる.<br />
	 * 実行中の非同期処理があれば、キャンセルする.<br />
	 * Exclusiveの各種フラグを初期化する.
	 *
	 */
	@Override
	public void onStop() {

		// Tasks keep running past onStop when a subclass called setAPICancelOnStop(false);
		// onDestroyView still cancels them.
		if (cancelAPIOnStop && canceller != null) {
			canceller.cancel();
		}

		//EXCLUSIVE
		Exclusive.initExclusiveFlags();
		super.onStop();
	}

	/**
	 * Intentの"requestCode"に渡したリクエストコードを入れてから起動する
	 *
	 * @param intent
	 * @param requestCode
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// The request code is also copied into the intent as the "requestCode" extra so the
		// started activity can read it.
		intent.putExtra("requestCode", requestCode);
		super.startActivityForResult(intent, requestCode);
	}

	/**
	 * WebViewを親から外して破棄するメソッド
	 *
	 */
	protected void destroyWebView(final WebView webView) {
		// The view is removed from its parent before destroy(); the clients, context menu
		// registration and listeners are cleared so they no longer refer to this fragment.
		ViewGroup parent = (ViewGroup) webView.getParent();
		if (parent != null) {
			parent.removeView(webView);
		}
		webView.setWebChromeClient(null);
		webView.setWebViewClient(null);
		unregisterForContextMenu(webView);
		webView.setOnTouchListener(null);
		webView.setOnLongClickListener(null);
		webView.destroy();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Density is reinitialised on each resume unless the subclass asked for the default
		// density only.
		if (mIsOnlyDefaultDensity == false) {
			RecruitWeatherBaseActivity.initDensity(mBaseActivity, TAG + ",onResume()");
		}

		// Clears the transition flag under the shared click lock once the fragment is visible
		// again.
		synchronized (Exclusive.mOnClickExclusiveLock) {
			Exclusive.fragmentTransitioning = false;
		}
	}

	/**
	 * Viewをdestroyする.<br />
	 * 非同期処理をcancelし、ローディングを閉じる.<br />
	 * BroadcastReceiverも解除する.
	 *
	 */
	@Override
	public void onDestroyView() {
		// Fetched once; it may be null when detached, and the resulting exception from
		// unregisterReceiver is swallowed along with any other.
		RecruitWeatherBaseActivity activity = getWeatherActivity();

		if (canceller != null) {
			canceller.cancel();
			// Set to null so a later addTask or onCreateView creates a new canceller.
			canceller = null;
		}

		closeLoading();

		try {
			if (terminator != null) {
				activity.unregisterReceiver(terminator);
			}
		} catch (Exception e) {
		}

		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Drops the context and activity references at the end of the lifecycle; methods that use
		// them must not run after this.
		mContext = null;
		mBaseActivity = null;

		super.onDestroy();
	}

	public void onGetCompleteJson(String json){

	}

	/**
	 * Actionbarの初期設定.<br />
	 * ホームボタン、タイトルの設定など.
	 *
	 * @param rootView
	 * @param title
	 */
	public void setupActionBar(View rootView, String title) {
		setupActionBar(rootView, title, true);
	}

	/**
	 * Looks up the toolbar in rootView, and the spinner only inside a found toolbar. The toolbar
	 * becomes the support action bar with the logo off. Then the home/up buttons follow `module`,
	 * and the title is set, which also hides the spinner.
	 */
	public void setupActionBar(View rootView, String title, boolean module) {
		RecruitWeatherBaseActivity.defaultDensity(mBaseActivity, false, TAG + ",setupActionBar()");
		toolbar = (Toolbar) rootView.findViewById(R.id.tool_bar);
		mSpinner = toolbar != null ? (Spinner) toolbar.findViewById(R.id.tool_bar_spinner) : null;
		if (toolbar != null) {
			getWeatherActivity().setSupportActionBar(toolbar);
			ActionBar actionBar = getWeatherActivity().getSupportActionBar();
			if (actionBar != null) {
				actionBar.setDisplayUseLogoEnabled(false);
				actionBar.setDisplayShowHomeEnabled(true);
			}
		}
		//ホームボタンの設定
		setHomeButtonEnabled(module);
		//タイトルの設定
		setActionBarTitle(title);
	}

	/**
	 * ActionBarの背景を標準のドローアブルに変更する
	 *
	 */
	public void setDefaultActionBarBg() {
		setActionBarBg(R.drawable.actionbar_bg);
	}

	/**
	 * ActionBarの背景ドローアブルを変更する
	 *
	 * @param drawableId
	 */
	public void setActionBarBg(int drawableId) {
		// Skips redecoding when the same drawable ID is requested again. The ID is recorded before
		// the try block, so if decoding or applying fails, later calls with that ID still return
		// here.
		if (mActionBarBackDrawableId == drawableId) {
			// すでに設定済みのため、終了
			return;
		}

		RecruitWeatherBaseActivity.defaultDensity(mBaseActivity, false, TAG + ",setActionBarBg()");
		mActionBarBackDrawableId = drawableId;
		try {
			mActionBarBackDrawable = CommonUtilities
					.createBitmapDrawable(getResources(), drawableId);
			getWeatherActivity().getSupportActionBar().setBackgroundDrawable(
					mActionBarBackDrawable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * アクションバーのホームボタンの設定
	 */
	public void setHomeButtonEnabled(boolean module) {

		// Requires an attached activity; a missing support action bar is simply skipped.
		ActionBar actionBar = getWeatherActivity().getSupportActionBar();
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled(module);
			actionBar.setDisplayHomeAsUpEnabled(module);
		}
	}

	public abstract String getGaCategoryName();

	public abstract HashMap<String, String> getFaScreenInfo();


	/**
	 * アクションバーのタイトル設定
	 * @param title
	 */
	public void setActionBarTitle(String title) {
		ActionBar actionBar = getWeatherActivity().getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(title);
		}
		// Setting a title always hides the drop-down, so callers show it afterwards through
		// setActionBarDropDownList.
		setActionBarDropDownVisibility(View.GONE);
	}

	public void setActionBarDropDownList(AreaListSpinnerAdapter adapter,
			AdapterView.OnItemSelectedListener listener) {
		// Does nothing unless setupActionBar found both the toolbar and its spinner.
		if (toolbar == null || mSpinner == null) {
			return;
		}
		RecruitWeatherBaseActivity.defaultDensity(mBaseActivity, false, TAG + ",setActionBarDropDownList()");
		mSpinner.setVisibility(View.VISIBLE);
		mSpinner.setAdapter(adapter);
		mSpinner.setOnItemSelectedListener(listener);

	}

	public void setActionBarDropDownSelection(int position) {
		if (toolbar == null || mSpinner == null) {
			return;
		}
		RecruitWeatherBaseActivity.defaultDensity(mBaseActivity, false, TAG + ",setActionBarDropDownSelection()");
		mSpinner.setSelection(position);
	}

	public void setActionBarDropDownVisibility(int visibility) {
		if (toolbar == null || mSpinner == null) {
			return;
		}
		RecruitWeatherBaseActivity.defaultDensity(mBaseActivity, false, TAG + ",setActionBarDropDownVisibility()");
		mSpinner.setVisibility(visibility);
	}

	/**
	 * 戻るボタンを押したとき
	 *
	 */
	public interface BackPressedListener {
		/**
		 * 戻るボタンを押したとき
		 *
		 * @return 処理を行った場合はtrueを返す.
		 */
		public boolean onBackPressed();
	}

	/**
	 * ホームボタンを押したとき
	 *
	 */
	public interface HomePressedListener {
		/**
		 * ホームボタンを押したとき
		 *
		 * @return 処理を行った場合はtrueを返す.
		 */
		public boolean onHomePressed();
	}

	protected void popBackStack() {
		RecruitWeatherBaseActivity activity = getWeatherActivity();
		if (activity != null) {
			activity.popBackStack();
		}
	}

	/**
	 * FragmentからgetActivityしたものを返す.
	 * nullの場合がある.
	 *
	 * @return RecruitWeatherBaseActivity
	 */
	public RecruitWeatherBaseActivity getWeatherActivity() {
		Activity activity = getActivity();
		if (activity == null) {
			return null;
		}
		// Returns null when detached; a host of any other activity type throws ClassCastException
		// here.
		return (RecruitWeatherBaseActivity) activity;
	}


	protected void disappearFragment() {
		if (getWeatherActivity() == null) {
			return;
		}
		getWeatherActivity().disappearFragment();
	}

	protected void transitFragment(BaseFragment fragment) {
		if (getWeatherActivity() == null) {
			return;
		}
		getWeatherActivity().transitFragment(fragment);
	}

	protected void transitFragmentForResult(BaseFragment fragment, int requestCode) {
		if (getWeatherActivity() == null) {
			return;
		}
		getWeatherActivity().transitFragmentForResult(fragment, requestCode);
	}


	public void disappear() {

	}

	final void setResult(int resultCode) {
		setResult(resultCode, null);
	}

	/**
	 * Forwards the result to the activity, which holds it for the fragment started with
	 * transitFragmentForResult; it is dropped when the fragment is detached.
	 */
	final void setResult(int resultCode, Intent data) {
		if (getWeatherActivity() == null) {
			return;
		}
		getWeatherActivity().setFragmentResult(resultCode, data);
	}

	/**
	 * Fragmentを閉じる.
	 */
	public void finish() {
		popBackStack();
	}

	/**
	 * ナビゲーションドロワーの有効状態を設定.
	 *
	 * @param enabled 有効状態
	 */
	protected void enableNavigationDrawer(boolean enabled) {
		// No null check, unlike openNavigationDrawer: this needs an attached activity.
		getWeatherActivity().enableNavigationDrawer(enabled);
	}

	/**
	 * ナビゲーションドロワーの開閉状態を設定.
	 *
	 * @param open 開閉状態
	 */
	protected void openNavigationDrawer(boolean open) {
		if (getWeatherActivity() == null) {
			return;
		}
		getWeatherActivity().openNavigationDrawer(open);
	}

	/**
	 * 開閉処理.
	 *
	 * @param open
	 */
	public void onDrawerToggle(boolean open) {

	}

	/**
	 * 画面遷移のアニメーションを行う.
	 * trueの場合 フェードイン
	 * falseの場合 フェードアウトさせる
	 */
	@Override
	public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
		// transit and nextAnim are ignored: entering always fades in and leaving always fades out.
		Animator anim;
		if (enter) {
			anim = AnimatorInflater.loadAnimator(getActivity(), R.animator.fragment_fadein);
		} else {
			anim = AnimatorInflater.loadAnimator(getActivity(), R.animator.fragment_fadeout);
		}
		if (anim != null && enter) {
			// インアニメーション場合のみ終了時のコールバックを登録
			anim.removeListener(animatorListener);
			anim.addListener(animatorListener);
		}
		return anim;
	}
}
