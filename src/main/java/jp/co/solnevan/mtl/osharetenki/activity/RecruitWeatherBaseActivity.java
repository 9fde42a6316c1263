/*
 * Base activity for the app's screens: it hosts one content fragment at a time in R.id.main
 * through SingleFragmentManager, plus a navigation drawer, a toolbar, a loading overlay and a
 * single shared custom dialog. Static state is shared by every screen: a cached display density
 * guarded by syncDensityObject, the measured content width and height, and an out-of-memory flag.
 * Exclusive.fragmentTransitioning is the shared gate between back, home and transition calls, and
 * Exclusive.mDialogFragment is the shared gate for dialogs. onCreate resets per-device preferences
 * and wires up receivers, the toolbar and window insets. onResume replaces the density with one
 * computed from the screen width, and onStop restores the cached density and cancels pending API
 * tasks. An ACTION_FINISH_CALL broadcast closes the other screens.
 */
package jp.co.solnevan.mtl.osharetenki.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatCallback;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.List;

import jp.co.solnevan.mtl.osharetenki.Exclusive;
import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.SplashActivity;
import jp.co.solnevan.mtl.osharetenki.api.APICanceller;
import jp.co.solnevan.mtl.osharetenki.api.WeatherAPI;
import jp.co.solnevan.mtl.osharetenki.data.AreaData;
import jp.co.solnevan.mtl.osharetenki.data.Store;
import jp.co.solnevan.mtl.osharetenki.data.TimerData;
import jp.co.solnevan.mtl.osharetenki.db.dao.PopupDao;
import jp.co.solnevan.mtl.osharetenki.db.dao.RawJsonDao;
import jp.co.solnevan.mtl.osharetenki.db.dao.RecommendDao;
import jp.co.solnevan.mtl.osharetenki.fragment.AddCoordinateFragment;
import jp.co.solnevan.mtl.osharetenki.fragment.BaseFragment;
import jp.co.solnevan.mtl.osharetenki.fragment.ConfigurationFragment;
import jp.co.solnevan.mtl.osharetenki.fragment.CustomDialogFragment;
import jp.co.solnevan.mtl.osharetenki.fragment.DivinationSignSelectDialogFragment;
import jp.co.solnevan.mtl.osharetenki.fragment.MainAlertWarningDialogFragment;
import jp.co.solnevan.mtl.osharetenki.fragment.MainDrawerFragment;
import jp.co.solnevan.mtl.osharetenki.fragment.RecruitWeatherFragment;
import jp.co.solnevan.mtl.osharetenki.fragment.SearchAreaDetailFragment;
import jp.co.solnevan.mtl.osharetenki.fragment.SearchAreaFragment;
import jp.co.solnevan.mtl.osharetenki.fragment.SelectAreaFragment;
import jp.co.solnevan.mtl.osharetenki.fragment.ShareSendDialogFragment;
import jp.co.solnevan.mtl.osharetenki.lib.FirebaseAnalyticsAccessor;
import jp.co.solnevan.mtl.osharetenki.popup.CustomLoading;
import jp.co.solnevan.mtl.osharetenki.popup.DialogCollection;
import jp.co.solnevan.mtl.osharetenki.push.FCMUtil;
import jp.co.solnevan.mtl.osharetenki.task.APIResultListener;
import jp.co.solnevan.mtl.osharetenki.ui.OnePaneController;
import jp.co.solnevan.mtl.osharetenki.ui.ViewMode;
import jp.co.solnevan.mtl.osharetenki.util.ActionBarDrawerToggleEx;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;
import jp.co.solnevan.mtl.osharetenki.util.CompatibleUtils;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;
import jp.co.solnevan.mtl.osharetenki.util.ReproUtils;
import jp.co.solnevan.mtl.osharetenki.util.SingleFragmentManager;
import jp.co.solnevan.mtl.osharetenki.util.TempPreferenceUtils;
import jp.dm.extension.utils.ActivityManagerUtils;
import jp.dm.extension.utils.DeployUtils;

public class RecruitWeatherBaseActivity extends AppCompatActivity implements
		ActionBarDrawerToggleEx.DrawerToggleListener, AppCompatCallback {
	/**
	 * Used as the log tag and as the tag of the finish-error dialog built in
	 * showFinishErrorMessage.
	 */
	private static final String TAG = RecruitWeatherBaseActivity.class.getSimpleName();

	/** ダイアログを閉じて終了するリスナー */
	public final CustomDialogFragment.CustomListener mFinishListener = new CustomDialogFragment.CustomListener() {
		// The shared dialog is closed before finishing, so Exclusive.mDialogFragment is cleared
		// and a later showCustomDialogFragment call is not refused.
		public void onClick() {
			closeCustomDialogFragment();
			finish();
		}
	};

	protected static APIResultListener mAPIResultListener;

	/**
	 * ダイアログを閉じるだけのリスナー
	 */
	public final CustomDialogFragment.CustomListener mCloseDialogListener = new CustomDialogFragment.CustomListener() {
		// Clears the shared dialog slot and shows the loading progress view again if a loading
		// overlay exists; the activity keeps running.
		public void onClick() {
			closeCustomDialogFragment();
		}
	};

	protected static TimerData mTimerData;

	/** 解像度設定の排他用オブジェクト */
	public static final Object syncDensityObject = new Object();
	
	/**
	 * Every transition, back-stack pop and current-fragment lookup in this class goes through this
	 * manager, which swaps fragments inside the R.id.main container.
	 */
	protected final SingleFragmentManager singleFragmentManager = new SingleFragmentManager(getFragmentManager(), R.id.main);
	
	protected Context mContext;
	
	/**
	 * Drawer state changes and delayed loading overlays are posted here, so they run on a later
	 * message of the thread that built the activity.
	 */
	protected Handler handler = new Handler();

	private TelephonyManager telephonyManager;

	private PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
		}
	};

	private BroadcastReceiver mBatteryChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};
  	/**
  	 * Finishes the screen when the system locale changes. onResume registers it at most once,
  	 * guarded by mIsLocaleChangedReceiver, and onDestroy unregisters it.
  	 */
  	private BroadcastReceiver mLocaleChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
				finish();
			}
		}
	};
    /**
     * A manual clock or time-zone change marks the stored server-time correction as invalid. The
     * receiver is registered in onCreate and unregistered in onDestroy, so the two calls must stay
     * paired.
     */
    private BroadcastReceiver mTimeChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_TIME_CHANGED) || action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
				PreferenceUtils.setCorrectServerTime(false);
			}
		}
	};

	/**
	 * Changed only inside the runnable that enableNavigationDrawer posts, so it lags that call by
	 * one handler message.
	 */
	protected boolean navigationDrawerEnabled = false;

	/** ACTION_FINISH **/
	private BroadcastReceiver terminator;
	
	/** 起動時フラグ（フォーカス取得時に解除） */
	private boolean launch_flg = false;
	
	/**
	 * Set by onUserLeaveHint when another package is in front, and cleared by onRestart after it
	 * logs the return.
	 */
	private boolean isLeavedByHome = false;

	protected DrawerLayout mDrawerLayout;
	protected ActionBarDrawerToggleEx mDrawerToggle;
	private CustomLoading mLoading;
	/**
	 * Static and shared by every screen; the global layout listener in onCreate rewrites it on
	 * each layout pass, and it stays 0 until the first pass.
	 */
	private static int mContentsHeightPx;
	/**
	 * Written only by setDrawerWidth, so it stays 0 until a screen sets the drawer width.
	 */
	private static int mContentsWidthPx;
	/**
	 * Cached device density and densityDpi, recorded by defaultDensity and used to undo the
	 * width-based override that initDensity applies.
	 */
	private static Float mDensity = null;
	private static Integer mDensityDpi = null;
	protected boolean mDrawerIndicatorEnabled;
	protected ViewGroup mParent;
	protected MainDrawerFragment mDrawerFragment;
  
	/** ActionBar背景のDrawable */
	private Drawable mActionBarBackDrawable;
	/** ActionBar背景のDrawableID */
	private int             mActionBarBackDrawableId;
	
	/**
	 * Collects AsyncTasks through addTask. onStop cancels them when cancelAPIOnStop is true, and
	 * onDestroy always cancels them and drops the instance.
	 */
	protected APICanceller canceller;

	/**
	 * Static flag shared by every screen; each call to isOutOfMemoryError resets it before
	 * inspecting the exception.
	 */
	private static boolean mIsOutOfMemoryError = false;
	
	protected RecruitWeatherBaseActivity mBaseActivity;
	
	/** 複数ウィンドウモードでのダミーView可視/不可視フラグ */
	private boolean mIsDummyViewVisible = true;
	
	private OnePaneController    mController;
	private ViewMode             mViewMode;
	private View                 mDecorView;
	/**
	 * Prevents registering the locale receiver again on every resume and tells onDestroy whether
	 * there is anything to unregister.
	 */
	private boolean mIsLocaleChangedReceiver = false;
	
  // アクティビティのライフサイクルに合わせたメソッド
	/**
	 * アクティビティの生成
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    mContext = getApplicationContext();

		// Runs before any layout so the first call on a device records the real density, and later
		// calls restore it if a previous screen overrode it.
		defaultDensity(this, false, TAG + ",onCreate()");

		// コンテンツをステータスバーの下まで広げる
		View veiw = findViewById(android.R.id.content);
		if (veiw != null) {
			// The content is laid out under the status bar; the insets listener below gives
			// top_dummy_view the status bar height so the views are not covered.
			veiw.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}
    
		// 温度単位を読み込んでおく
		PreferenceUtils.getUnitTemp(mContext);
		
		// Clears the shared dialog slot; a reference still set from a previous screen would make
		// showCustomDialogFragment return false here.
		Exclusive.mDialogFragment = null;

		String model = PreferenceUtils.getString(mContext, "build_model", null);
		// Runs on first launch, when no model is stored, as well as after a device change.
		// Clearing the aspect ratio and density forces them to be measured again. The push
		// registration ID is emptied and the timer is marked as not registered.
		if (TextUtils.isEmpty(model) || !android.os.Build.MODEL.equals(model)) {
			// 機種変更した時の処理
			PreferenceUtils.clearPreference(mContext, "aspect_ratio");
			PreferenceUtils.clearPreference(mContext, "display_density");
			PreferenceUtils.putString(mContext, "build_model", android.os.Build.MODEL);
			// FCMのレジストレーションIDを初期化
			FCMUtil.storeRegistrationId(mContext, "");
			// タイマーを未設定に
			Store.saveTimerRegistered(mContext, false);
		}
		
		// 保存済みのアスペクト比が1.575未満の場合は取得し直して保存する
		float aspect_ratio = PreferenceUtils.getFloat(mContext, "aspect_ratio",  0.0f);
		// An unset preference reads as 0.0f, so the ratio is always measured on first launch and
		// after the device-change branch above cleared it. For example, a stored 1.5 is measured
		// again, while a stored 1.78 is kept.
		if (aspect_ratio < 1.575f) {
			aspect_ratio = CommonUtilities.getAspectRatioContentArea(this);
			PreferenceUtils.putFloat(mContext, "aspect_ratio", aspect_ratio);
		}
		
    // 縦画面に固定する
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
 
		canceller = new APICanceller();
		// Cleared at the first onWindowFocusChanged call, whether focus was gained or lost.
		launch_flg = true;
		
		// 言語変更時の処理
		changeLanguage(mContext);
		
      Intent intent = getIntent();
	  // terminate指定時は他の画面を終了させる
	  if(intent != null && intent.hasExtra("terminate")) {
		  // Every other screen whose terminator receiver is registered finishes when it receives
		  // this broadcast, within the exceptions listed in getTerminator.
		  sendBroadcast(new Intent("jp.co.solnevan.mtl.osharetenki.ACTION_FINISH_CALL"));
	  }
	  
	  // 端末の時間に関するブロードキャストレシーバー
      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
      intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
      // Registered once per instance here; onDestroy unregisters it unconditionally, so this
      // registration must not be moved into a conditional path.
      registerReceiver(mTimeChangedReceiver, intentFilter);
      
	  // ActionBarのセットアップ
	  setupActionBar("");
		
	  // ローカル変数等の初期化
	  initialize();

		// マルチウィンドウモード対応
		mDecorView = getWindow().getDecorView();
		// On each layout pass this listener records the visible frame height in the static
		// mContentsHeightPx. In multi-window mode on N and later, the status bar dummy view is
		// shown only when the window's top edge is under 200 px. For example, top 0 shows it and
		// top 960 hides it.
		mDecorView.getViewTreeObserver().addOnGlobalLayoutListener(
			new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if (mDecorView == null) return;
					Rect rect = new Rect();
					mDecorView.getWindowVisibleDisplayFrame(rect);
					mContentsHeightPx = rect.height();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						if (isInMultiWindowMode()) {
							mIsDummyViewVisible = (rect.top < 200);
							View view = mDecorView.findViewById(R.id.status_bar_dummy_view);
							if (view != null) {
								view.setVisibility(mIsDummyViewVisible ? View.VISIBLE : View.GONE);
							}
						}
					}
				}
			}
		);
				
		// ステータスバーの高さをダミーViewに反映する
		ViewCompat.setOnApplyWindowInsetsListener(mDecorView, new OnApplyWindowInsetsListener() {
			@Override
			public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
				// DrawerLayoutを取得
				View view = v.findViewById(R.id.drawer_layout);
				// The listener stays attached until drawer_layout exists. Insets arriving before
				// the layout is inflated pass through unchanged and do not remove the listener.
				if (view == null) {
					return insets;
				}
				// The listener removes itself once the drawer layout is found, so the dummy view
				// height is set only once per activity.
				ViewCompat.setOnApplyWindowInsetsListener(v, null);
				view = view.findViewById(R.id.top_dummy_view);
				if (view == null) {
					return insets;
				}
				// WindowInsets（StatusBar）のtopを取得
				Insets statusBar = insets.getInsets(WindowInsetsCompat.Type.statusBars());
				// ダミーViewの高さを変える
				view.getLayoutParams().height = statusBar.top;

				// DecorViewにもインセットを適用する
				WindowInsetsCompat.toWindowInsetsCompat(
						v.onApplyWindowInsets(insets.toWindowInsets())
				);				
				return insets;
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();		
		// The SingleFragmentManager's record of the current fragment is refreshed each time the
		// screen becomes visible.
		resetFragmentInfo();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The hamburger icon is synced only when the toggle exists and its indicator is enabled.
		if (mDrawerToggle != null) {
			if (mDrawerToggle.isDrawerIndicatorEnabled()) {
				mDrawerToggle.syncState();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();	
		// コンテンツ表示
		View contentsParent = findViewById(R.id.contents_parent);
		// Undoes the INVISIBLE state that disappearFragment sets on the content.
		if (contentsParent != null) {
			contentsParent.setVisibility(View.VISIBLE);
		}
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			// Paired with LISTEN_NONE in onPause, so the listener is attached only while the
			// screen is resumed.
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		// Registered on every resume and unregistered on every pause, so each registration has
		// exactly one matching removal.
		registerReceiver(mBatteryChangedReceiver, filter);
		
		if(!mIsLocaleChangedReceiver) {
			mIsLocaleChangedReceiver = true;
			IntentFilter localeFilter = new IntentFilter();
			localeFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
			registerReceiver(mLocaleChangedReceiver, localeFilter);
		}		
		
	    // The density is replaced by the width-based value while any screen other than the splash
	    // screen is in front; onStop restores the cached value.
	    if(getClass() != SplashActivity.class) {
	    	// スプラッシュ以外で設定
	  	    initDensity(this, TAG + ",onResume()");
	    }
	    
		try {
			// The terminator is registered on each resume, and any exception from registering it
			// is ignored so resume continues. Only onDestroy unregisters it.
			registerReceiver(getTerminator(), new IntentFilter(
					"jp.co.solnevan.mtl.osharetenki.ACTION_FINISH_CALL"));
		} catch (Exception e) {}
		
		// Resets the transition gate under its lock, so a transition still marked in progress does
		// not block back, home or new transitions on this screen.
		synchronized (Exclusive.mOnClickExclusiveLock) {
			Exclusive.fragmentTransitioning = false;
		}
	}

	@Override
	protected void onPause() {
		// In multi-window mode, the alert, share and sign-select dialogs are dismissed by tag
		// before super.onPause runs.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			if (isInMultiWindowMode()) {
				// 複数ウィンドウの場合は開いているダイアログを閉じる
				dismissDialogFragment(MainAlertWarningDialogFragment.TAG);
				dismissDialogFragment(ShareSendDialogFragment.TAG);
				dismissDialogFragment(DivinationSignSelectDialogFragment.TAG);
			}
		}
		super.onPause();
  		// PhoneStateリスナー解除
		if (telephonyManager != null) {
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		// バッテリデータレシーバー解除
		unregisterReceiver(mBatteryChangedReceiver);
	}

	@Override
	public void onStop() {

    // アクティビティが非表示になった時に通信を中断する設定がされている場合のみ通信中断
		if (cancelAPIOnStop) {
			if (canceller != null) {	
				canceller.cancel();				
			}
		}
		
		Exclusive.initExclusiveFlags();
		super.onStop();
		
		// The splash screen keeps whatever density it has; every other screen hands back the
		// cached device density when it stops.
		if(!(this instanceof SplashActivity)) {
			defaultDensity(this, false, TAG + ",onStop()");
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Logs a return to the app only when onUserLeaveHint saw another package in front.
		if (isLeavedByHome) {
			DeployUtils.d(TAG, "USERLOG: on Restart");
			isLeavedByHome = false;
		}
	}

	@Override
	public void onDestroy() {
		
		// The canceller is nulled after cancelling; addTask builds a new one if a task is added
		// later.
		if (canceller != null) {
			canceller.cancel();
			canceller = null;
		}
		
		// Unregisters only if onResume actually registered the receiver, and resets the flag
		// first.
		if(mIsLocaleChangedReceiver) {
      mIsLocaleChangedReceiver = false;			
			unregisterReceiver(mLocaleChangedReceiver);
		}
		
		unregisterReceiver(mTimeChangedReceiver);

		// The loading overlay is closed before cleanupView runs over the decor view tree.
		closeLoading();
		CommonUtilities.cleanupView(getWindow().getDecorView());
		if (ActivityManagerUtils.isLastActivity(this)) {
			DeployUtils.d("Google Analytics", "stop Session!");
		}
		if(terminator != null) {
			// terminator exists only if onResume ran; any unregister failure is swallowed so
			// destruction continues.
			try {
				unregisterReceiver(terminator);
			} catch (Exception e) {
			}
		}
		final Intent intent = getIntent();
		if (intent != null) {
			// Removes this extra from the launch intent, so it is gone if the same intent is read
			// again.
			intent.removeExtra("normal_start");
		}
		super.onDestroy();
	}
  
	/**
	 * コンテンツ領域の高さ(px)を返す
	 * 
	 * @return mContentsHeightPx
	 */
	public static int getContentsHeightPx() {
		// Returns 0 until the global layout listener from onCreate has run at least once.
		return mContentsHeightPx;
	}
	
	/**
	 * コンテンツ領域の幅(px)を返す
	 * 
	 * @return mContentsWidthPx
	 */
	public static int getContentsWidthPx() {
		// Returns 0 until setDrawerWidth has run.
		return mContentsWidthPx;
	}
	
	public boolean isDrawerOpen() {
		// The open state is read statically from ActionBarDrawerToggleEx, but false is returned
		// whenever this screen has no toggle.
		return (mDrawerToggle == null) ? false : ActionBarDrawerToggleEx.isDrawerOpen();
	}

	/**
	 * デフォルトの解像度設定
	 * 保存済みのdensityDpiが端末と一致する場合は保存済みのdensityを戻し、それ以外は現在の値を保存する
	 * @param context
	 * @param forceClear
	 * @return
	 */
	public static float defaultDensity(Context context, boolean forceClear, String callSource) {
		// If the cached dpi matches the current densityDpi, the cached density is written back
		// into the shared DisplayMetrics, undoing initDensity. Otherwise the current density and
		// dpi become the cache. For example, the first call caches 3.0 at 480 dpi, initDensity
		// sets 3.375, and the next call restores 3.0.
		if (context == null) return 0.0f;
    	synchronized (syncDensityObject) {
			if (mDensity != null
				&& mDensityDpi != null
				&& mDensityDpi == context.getResources().getDisplayMetrics().densityDpi) {
    		context.getResources().getDisplayMetrics().density = mDensity;
			} else {
				mDensity = context.getResources().getDisplayMetrics().density;
				mDensityDpi = context.getResources().getDisplayMetrics().densityDpi;
			}
    	}

    	// Read outside the lock, after any restore above.
    	return context.getResources().getDisplayMetrics().density;
	}
	
	/**
	 * OutOfMemoryError発生チェック
	 * @param e 発生した例外
	 * @return true：原因がOutOfMemoryError、false：それ以外
	 */
	public static boolean isOutOfMemoryError(final Exception e) {
		// Checks only the exception's cause and the cause's own cause, never the exception itself.
		// For example, a wrapper around a wrapper around an OutOfMemoryError is true, while a
		// third level of wrapping is false.
		mIsOutOfMemoryError = false;
		if(e == null) return false;
		Throwable cause = e.getCause();
		if(cause == null) return false;
		
		if(cause instanceof OutOfMemoryError) {
			// Requests garbage collection and raises the static flag, which setImageDrawable and
			// setBackgroundDrawable read to decide on a retry.
			System.gc();
			mIsOutOfMemoryError = true;
			return true;
		}else{
			cause = cause.getCause();
			if(cause == null) return false;
			if(cause instanceof OutOfMemoryError) {
				System.gc();
				mIsOutOfMemoryError = true;
				return true;
			}else{
				return false;
			}
		}
	}

	/**
	 * OutOfMemoryErrorが発生したか
	 * @return true：OutOfMemoryError発生
	 */
	public static boolean getIsOutOfMemoryError() {
		return mIsOutOfMemoryError;
	}

	/**
	 * 画面幅から解像度を設定する
	 */
	public static float initDensity(Context context, String callSource) {
		// A displayOverride of 0.0f selects the width-based calculation.
		return initDensity(context, 0.0f, callSource);
	}
	public static float initDensity(Context context, float displayOverride, String callSource) {
		if (context == null) return 0.0f;
		synchronized (syncDensityObject) {
			float density;
			// A positive override is written as-is. Otherwise the density becomes screen width /
			// 320, so 1080 px gives 3.375 and 720 px gives 2.25. Both paths change the shared
			// DisplayMetrics under the same lock that defaultDensity uses.
			if (displayOverride > 0.0f) {
	    		// サイズが指定されていれば、それを設定
				context.getResources().getDisplayMetrics().density = displayOverride; 
	    		density = displayOverride;
			} else {
	    		int displayWidth = CompatibleUtils.getDisplayWidth(context);
	    		// 再計算
	    		context.getResources().getDisplayMetrics().density = displayWidth / 320.0f; 
	    		density = context.getResources().getDisplayMetrics().density;
			}
        	return density;
		}
	}

	/**
	 * 指定したリソースの画像をImageViewに設定する
	 * OutOfMemoryError時は一度だけ再試行する
	 * 
	 * @param id 画像のリソースID
	 * @return boolean
	 */
	public static boolean setImageDrawable(RecruitWeatherBaseActivity activity,
			ImageView imageView, int id) {
		// The first attempt either succeeds, raises the out-of-memory flag, or fails with another
		// exception. A failure that is not out-of-memory, even in a nested cause, shows the
		// finish-error dialog and returns false straight away.
		Context context = activity.getApplicationContext();
		Resources res = context.getResources();

		Drawable drawable = null;
		int msgId = R.string.popup_common_error_other_text;
		try {
			drawable = CommonUtilities.createBitmapDrawable(res, id);
			imageView.setImageDrawable(drawable);
		} catch (OutOfMemoryError e) {
			System.gc();
			mIsOutOfMemoryError = true;
		} catch (Exception e) {
			if (!isOutOfMemoryError(e)) {
				msgId = R.string.popup_common_error_other_text;
				showFinishErrorMessage(activity, msgId);
				return false;
			}
		}

		try {
			// The second load runs only while the static out-of-memory flag is set.
			if (getIsOutOfMemoryError()) {
				drawable = CommonUtilities.createBitmapDrawable(res, id);
				imageView.setImageDrawable(drawable);
			}
		} catch (OutOfMemoryError e) {
			// A second out-of-memory failure shows the out-of-memory finish dialog instead of the
			// generic error.
			msgId = R.string.popup_out_of_memory_error_text;
			showFinishErrorMessage(activity, msgId);
			return false;
		} catch (Exception e) {
			msgId = isOutOfMemoryError(e) ? R.string.popup_out_of_memory_error_text
					: R.string.popup_common_error_other_text;
			showFinishErrorMessage(activity, msgId);
			return false;
		}
		return true;
	}

	/**
	 * 指定したリソースの画像をViewの背景に設定する
	 * OutOfMemoryError時は一度だけ再試行する
	 * 
	 * @param id 画像のリソースID
	 * @return boolean
	 */
	public static boolean setBackgroundDrawable(
			RecruitWeatherBaseActivity activity, View view, int id) {
		// Follows the same two-attempt pattern as setImageDrawable, but sets the image as the
		// view's background.
		Context context = activity.getApplicationContext();
		Resources res = context.getResources();

		Drawable drawable = null;
		int msgId = R.string.popup_common_error_other_text;
		try {
			drawable = CommonUtilities.createBitmapDrawable(res, id);
			CompatibleUtils.setBackgroundDrawable(view, drawable);
		} catch (OutOfMemoryError e) {
			System.gc();
			mIsOutOfMemoryError = true;
		} catch (Exception e) {
			if (!isOutOfMemoryError(e)) {
				msgId = R.string.popup_common_error_other_text;
				showFinishErrorMessage(activity, msgId);
				return false;
			}
		}

		try {
			if (getIsOutOfMemoryError()) {
				drawable = CommonUtilities.createBitmapDrawable(res, id);
				CompatibleUtils.setBackgroundDrawable(view, drawable);
			}
		} catch (OutOfMemoryError e) {
			msgId = R.string.popup_out_of_memory_error_text;
			showFinishErrorMessage(activity, msgId);
			return false;
		} catch (Exception e) {
			msgId = isOutOfMemoryError(e) ? R.string.popup_out_of_memory_error_text
					: R.string.popup_common_error_other_text;
			showFinishErrorMessage(activity, msgId);
			return false;
		}
		return true;
	}
	
	public static void changeLanguage(Context context) {
		// Runs only when the current language differs from the stored one. The new language is
		// stored first, so the cleanup below runs once per change.
		if(PreferenceUtils.isLanguageChange(context)) {
			// 前回アプリ起動時と言語設定が異なる場合
			// 言語設定の保存
			PreferenceUtils.setOldLanguageValue(context);
			
			// 全項目再取得のフラグON
			PreferenceUtils.setNeedForcedRefreshAllJson(context, true);
			
			// キャッシュのクリア
			new RawJsonDao(context);
			
			// 現在地情報だけは言語変更時にリセットされるように
			PreferenceUtils.setCoordinatesDBOldVersion(context, 0);
			// ポップアップ情報削除
			new PopupDao(context).deleteNotDisplayed();
			// オススメ情報
			new RecommendDao(context).deleteAll();

			// The disk caches for recommendations, extra recommendations, popups and regional
			// notices are dropped, so these responses are fetched again.
			RecruitWeatherFragment.removeJsonDiskCache(context, WeatherAPI.ApiType.RECOMMENDATIONS_API);
			RecruitWeatherFragment.removeJsonDiskCache(context, WeatherAPI.ApiType.EXTRA_RECOMMEND_API);
			RecruitWeatherFragment.removeJsonDiskCache(context, WeatherAPI.ApiType.POPUPS_API);
			RecruitWeatherFragment.removeJsonDiskCache(context, WeatherAPI.ApiType.REGIONAL_NOTICES_API);

			// The loaded banner data is cleared and written back.
			Store.saveBanner(context, Store.loadBanner(context).clear());

			// 地域情報
			PreferenceUtils.clearAllResponseWideAreaJson(context);
			PreferenceUtils.clearAllResponsePrefAreaJson(context);

			// タイマー
			TimerData timerData = Store.loadTimer(context);
			// Only the timer area's prefecture name is cleared; the other timer fields are saved
			// back unchanged.
			timerData.area_data.pref_name = null;
			Store.saveTimer(context, timerData);
		}
	}
  
	public void clearDrawer() {

		// The drawer listener is removed before the toggle is cleared. With mDrawerFragment
		// nulled, a later setupNavigationDrawer call builds everything again.
		navigationDrawerEnabled = false;
		if (mDrawerLayout != null) {
			if (mDrawerToggle != null) {
				mDrawerLayout.removeDrawerListener(mDrawerToggle);
			}
			mDrawerLayout = null;
		}
		if (mDrawerToggle != null) {
			mDrawerToggle.clear();
			mDrawerToggle = null;
		}
		if (mDrawerFragment != null) {
			mDrawerFragment.clear();

			mDrawerFragment = null;
		}
	}

	public void setSimpleName(String name) {
		// Does nothing when no drawer fragment exists; otherwise the name is stored and the drawer
		// menu is refreshed.
		if (mDrawerFragment == null)
			return;
		mDrawerFragment.setSimpleName(name);
		mDrawerFragment.setShowingMenu();		
	}

	public String getSimpleName() {
		if (mDrawerFragment == null)
			return null;
		return mDrawerFragment.getSimpleName();
	}

	public boolean showMain() {
		// Returns true when no drawer fragment exists; otherwise the drawer fragment's own answer
		// is used.
		return mDrawerFragment == null || mDrawerFragment.showMain();
	}
  
    public void setDrawerLockModeLockedClosed() {
        // Looks the layout up directly instead of using mDrawerLayout, so this also works before
        // setupNavigationDrawer has run.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer == null) {
            return;
        }
        
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

	public void setupNavigationDrawer(){
		
		// Returns at once while a drawer fragment exists, so repeated calls keep the existing
		// drawer.
		if (mDrawerFragment != null)
			return;
		

	    mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		
		setDrawerFragment();
		
		// Any previous toggle is detached and cleared before the new one is attached.
		if (mDrawerToggle != null) {
			mDrawerLayout.removeDrawerListener(mDrawerToggle);
			mDrawerToggle.clear();
			mDrawerToggle = null;
		}

		// The new toggle reports open and close events back to onDrawerToggle through this
		// activity's DrawerToggleListener.
		mDrawerToggle = new ActionBarDrawerToggleEx(this, mDrawerLayout,
				R.string.desc, R.string.desc);
		mDrawerLayout.addDrawerListener(mDrawerToggle);
		mDrawerToggle.setDrawerToggleListener(this);
		mDrawerToggle.setDrawerFragment(mDrawerFragment);
	}
    public void setDrawerWidth(Context context, ViewGroup parent) {
		// The drawer width is the screen width minus the right margin, capped at the maximum. For
		// example, 1080 − 168 gives 912, and 1440 − 168 = 1272 is capped at a 960 maximum. A
		// result of 0 or less leaves the layout as it is.
		if (context == null || context.getResources() == null || parent == null)
			return;
		// Restoring the device density first means the dimension pixel sizes below are converted
		// with it rather than with the width-based density.
		defaultDensity(context, false, TAG + ",setDrawerWidth()");
		DisplayMetrics displayMetrics = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		if (display == null) {
			return;
		}
		display.getMetrics(displayMetrics);
		// Also records the full screen width for getContentsWidthPx.
		mContentsWidthPx = displayMetrics.widthPixels;
		
		int margin = context.getResources().getDimensionPixelSize(R.dimen.drawer_navigation_right_margin);
		int drawer_max_width = context.getResources().getDimensionPixelSize(R.dimen.drawer_max_width);
		
		int drawer_width = displayMetrics.widthPixels - margin;
		
		if( drawer_width > drawer_max_width) drawer_width = drawer_max_width;
		
		if(drawer_width > 0) {
		  parent.getLayoutParams().width = drawer_width;
		}
    }
	
    public void syncDrawerToggle() {
	if (mDrawerToggle != null) {
	    mDrawerToggle.syncState();
	}
    }

	public void enableDrawerSearchAction(boolean enable) {
		// Keeps the indicator setting from the last enableNavigationDrawer call.
		enableNavigationDrawer(enable,mDrawerIndicatorEnabled);
	}
  
	public void enableNavigationDrawer(boolean enable) {
		// The two-argument form always leaves the drawer indicator enabled.
		enableNavigationDrawer(enable,true);
	}

	public void enableNavigationDrawer(final boolean enable, boolean mDrawerMenuEnabled) {
		
		// ドロワーインジケーターの表示可否を保持
		this.mDrawerIndicatorEnabled=mDrawerMenuEnabled;
		
		if ( mDrawerFragment != null && enable)
			mDrawerFragment.setShowingMenu();
		
		final boolean b=mDrawerMenuEnabled;
		handler.post(new Runnable() {
			@Override
			public void run() {
				navigationDrawerEnabled = enable;
				if (mDrawerToggle != null) {
					// The hamburger icon is shown only when the drawer is enabled and the
					// indicator is allowed.
					mDrawerToggle.setDrawerIndicatorEnabled(enable && b);
				}
        
        if(mDrawerLayout != null) {
    			// 無効時はドロワーを閉じた状態でロックする
    			mDrawerLayout.setDrawerLockMode(enable ? DrawerLayout.LOCK_MODE_UNLOCKED
  							: DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    			
				// Disabling the drawer also closes it, on top of locking it closed.
				if (enable == false) {
					mDrawerLayout.closeDrawers();
				}
          
  	      }
			}
		});
	}
  
	public void showOutOfMemoryErrorFinishDialog(String uniqueTag, boolean isVisibleBtn) {
	    // The dialog is shown before the loading overlay is closed; showCustomDialogFragment hides
	    // the progress view first.
	    System.gc();
		showCustomDialogFragment(DialogCollection.getOutOfMemoryErrorFinishDialog(mContext, uniqueTag, isVisibleBtn, 250));

		closeLoading();
	}

	public boolean isShowingCustomDialogFragment() {
		// Reads the shared slot under the dialog lock.
		synchronized (Exclusive.mDialogLock) {
			return (Exclusive.mDialogFragment != null);
		}
	}

	/**
	 * ダイアログを表示する
	 * 
	 * @return 表示した場合true
	 */
	public boolean showCustomDialogFragment(CustomDialogFragment dialogFragment) {

		synchronized (Exclusive.mDialogLock) {
			// Only one dialog can show at a time: a second call returns false and its dialog is
			// never shown. The loading progress view is hidden while a dialog is up, and
			// closeCustomDialogFragment shows it again.
			if (Exclusive.mDialogFragment == null) {
				hideLoadingProgress();
				Exclusive.mDialogFragment = dialogFragment;
				Exclusive.mDialogFragment.show(this, dialogFragment);
				return true;
			}
			return false;
		}
	}

	/**
	 * ダイアログを閉じる
	 */
	public void closeCustomDialogFragment() {
		synchronized (Exclusive.mDialogLock) {
			// Resets the exclusive flags even when no dialog is open.
			Exclusive.initExclusiveFlags();
			if (Exclusive.mDialogFragment != null) {
				Exclusive.mDialogFragment.close();
				Exclusive.mDialogFragment = null;
				visibleLoadingProgress();
			}
		}
	}

	public void showLoading() {
		// A delay of -1 shows the overlay at once.
		showLoading(-1);
	}
	public void showLoading(int delayMs) {
		// A negative delay shows the overlay only when a new one is created. A delay of 0 or more
		// creates it now and shows it later, unless closeLoading nulls it first. For example,
		// showLoading(500) followed by closeLoading at 200 ms shows nothing.
		if (delayMs < 0) {
			if (mLoading == null) {
				mLoading = new CustomLoading(handler);
				mLoading.show(this);
			}
		} else {
			if (mLoading == null) {
				mLoading = new CustomLoading(handler);
			}
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mLoading == null) {
						return;
					}
					mLoading.show(RecruitWeatherBaseActivity.this);
				}
			}, delayMs);
		}
	}
	
	public boolean isShowLoading() {
		// True as soon as an overlay instance exists, even before a delayed show has run.
		return mLoading != null;
	}

	public void visibleLoadingProgress() {
		if (mLoading == null) {
			return;
		}
		mLoading.visibleProgressView();
	}

	public void hideLoadingProgress() {
		if (mLoading == null) {
			return;
		}
		mLoading.hideProgressView();
	}
	
	public void closeLoading() {
		// Resets the exclusive flags before closing the overlay.
		Exclusive.initExclusiveFlags();
		if (mLoading != null) {
			mLoading.close();
			mLoading = null;
		}
	}
	
	public void setupActionBar(String title) {
		setupActionBar(title, true);
	}
	
	/**
	 * The action bar is bound only when the layout has a tool_bar. The home button and title calls
	 * still run; each skips its action bar changes when there is none, but the title call still
	 * hides the dropdown.
	 */
	public void setupActionBar(String title, boolean homeButtonEnable) {
		Toolbar toolbar = findViewById(R.id.tool_bar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setDisplayUseLogoEnabled(false);
				actionBar.setDisplayShowHomeEnabled(true);
			}
		}
		setHomeButtonEnabled(homeButtonEnable);
		setActionBarTitle(title);
	}
	
	/**
	 * ActionBarの背景をデフォルトにする
	 */
	public void setDefaultActionBarBg() {
		
		setActionBarBg(R.drawable.actionbar_bg);
	}
	
	/**
	 * ActionBarの背景を設定
	 * @param defResId
	 */
	public void setActionBarBg(int defResId) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			try {
				// Returns early when the resource ID matches the last one, so the same background
				// bitmap is not decoded again.
				if(mActionBarBackDrawableId == defResId) return;
				mActionBarBackDrawableId = defResId;

				mActionBarBackDrawable = CommonUtilities.createBitmapDrawable(getResources(), defResId);
				actionBar.setBackgroundDrawable(mActionBarBackDrawable);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setHomeButtonEnabled(boolean Enabled) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// The home button's clickability and its up arrow are always set together.
			actionBar.setHomeButtonEnabled(Enabled);
			actionBar.setDisplayHomeAsUpEnabled(Enabled);
		}
	}
	
	public void setActionBarTitle(String title) {
		// Setting a title also hides the toolbar spinner, so a screen that needs the dropdown must
		// show it after setting the title.
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(title);
		}
		// ActionBarドロップダウン非表示
		setActionBarDropDownVisibility(View.GONE);
	}
	
	/**
	 * ActionBarドロップダウンの表示/非表示
	 */
	public void setActionBarDropDownVisibility(int visibility) {
		Spinner spinner = findViewById(R.id.tool_bar_spinner);
		if (spinner != null) {
			spinner.setVisibility(visibility);
		}
	}
	
	/**
	 * フラグメントを非表示にする
	 */
	public void disappearFragment() {		
		// The content is made INVISIBLE, which keeps its layout space, and the title is blanked.
		// The current fragment's disappear is called unless the activity is finishing. onResume
		// makes the content visible again.
		if (singleFragmentManager == null) {
			return;
		}
		// コンテンツ非表示
		View contentsParent = findViewById(R.id.contents_parent);
		if (contentsParent != null) {
			contentsParent.setVisibility(View.INVISIBLE);
		}
		Toolbar toolbar = findViewById(R.id.tool_bar);
		if (toolbar != null) {
			toolbar.setTitle("");
		}
		// ActionBarドロップダウン非表示
		setActionBarDropDownVisibility(View.GONE);
		
		BaseFragment fragment = (BaseFragment) singleFragmentManager.getCurrentFragment();
		
		if (fragment != null && !isFinishing()) {
			fragment.disappear();
		}
	}
	
	/**
	 * Fragment遷移（スタックなし）
	 * @param nextFragment 遷移先Fragmentを指定
	 */
	public void transitFragment(BaseFragment nextFragment) {
		
        // Returns while another transition is marked in progress. Otherwise this marks one in
        // progress, which onResume, a drawer close on back, or a vetoed back or home press clears.
        synchronized (Exclusive.mOnClickExclusiveLock) {
            if (Exclusive.fragmentTransitioning) {
                return;
            }
        }
		Exclusive.fragmentTransitioning = true;
		enableNavigationDrawer(false);
		singleFragmentManager.transitFragment(nextFragment);
	}

	/**
	 * Fragment遷移（スタック有）
	 * @param nextFragment 遷移先Fragmentを指定
	 */
	public void transitFragment(BaseFragment nextFragment, boolean addBackStack) {
		
		
		// If the next fragment's arguments carry an AreaData with an area code, the gate is
		// cleared, so the transition goes ahead even while another is marked in progress. This
		// variant never sets the gate itself.
		Bundle bundle = nextFragment.getArguments();
		if (bundle != null) {
			AreaData areaData = (AreaData) bundle.getSerializable("area");
			if (areaData != null && areaData.area_code != null) {
				Exclusive.fragmentTransitioning = false;
			}
		}
		
        synchronized (Exclusive.mOnClickExclusiveLock) {
            if (Exclusive.fragmentTransitioning) {
                return;
            }
        }

	  
		enableNavigationDrawer(false);
		singleFragmentManager.transitFragment(nextFragment, addBackStack);
	}
	
	/**
	 * Fragment遷移（スタック有＋結果を戻す）
	 * @param nextFragment 遷移先Fragmentを指定
	 */
	public void transitFragmentForResult(BaseFragment nextFragment, int requestCode) {
		
        // Checks the transition gate but does not set it.
        synchronized (Exclusive.mOnClickExclusiveLock) {
            if (Exclusive.fragmentTransitioning) {
                return;
            }
        }
		enableNavigationDrawer(false);
		singleFragmentManager.transitFragmentForResult(nextFragment, requestCode);
	}
	
	/**
	 * 最後のFragmentがスタックから抜けさった時に呼ばれる
	 */
	protected void onLastFragmentPopped(int requestCode, Intent data) {
	}
	
	/**
	 * 最後のFragmentがスタックから抜けさった時にFragmentからActivityに返す結果を設定
	 */
	public void setFragmentResult(int requestCode, Intent data) {
		// Stores the result that popBackStack passes to onLastFragmentPopped when the stack
		// empties.
		singleFragmentManager.setResult(requestCode, data);
	}
	
	/**
	 * BackStackから削除
	 */
	public void popBackStack() {
		// A false return from the manager means there was nothing left to pop. The stored result
		// goes to onLastFragmentPopped, then the activity finishes.
		if(!singleFragmentManager.popBackStack()) {
			// スタック空っぽ
			onLastFragmentPopped(singleFragmentManager.getResultCode(), singleFragmentManager.getResultData());
			finish();
		}
	}

	public void popBackStackMain() {
		singleFragmentManager.popBackStackMain();
	}
	
	public void popBackStackImmediateAll() {
		singleFragmentManager.popBackStackImmediateAll();
	}
	
	public void openNavigationDrawer(boolean open){
		// true opens the left drawer, and false closes every drawer; nothing happens if the layout
		// has no drawer_layout.
		DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (drawerLayout == null) {
			return;
		}
		if (open) {			
			drawerLayout.openDrawer(Gravity.LEFT);
		} else {
			drawerLayout.closeDrawers();
		}
	}
	
	public void resetFragmentInfo() {
		if (singleFragmentManager == null) {
			return;
		}
		singleFragmentManager.resetFragmentInfo();
	}
	
	public BaseFragment getCurrentFragment(){
		return (BaseFragment)singleFragmentManager.getCurrentFragment();
	}
	
    public OnePaneController getController() {
        return mController;
    }
    
    public ViewMode getViewMode() {
        return mViewMode;
    }
  
	// ここまでアクティビティのライフサイクルに合わせたメソッド

	// static

	/**
	 * 終了エラーメッセージのダイアログを表示する
	 * 
	 * @param msgId メッセージのリソースID
	 */
	protected static void showFinishErrorMessage(final Activity activity, final int msgId) {
		// Nothing happens for a null or finishing activity. The dialog is posted to the main
		// looper after 100 ms, and the activity must be a RecruitWeatherBaseActivity for the cast.
		// If another dialog is already showing, this one is dropped.
		if (activity == null)
			return;
		if (activity.isFinishing()) {
			return;
		}
		System.gc();
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				String msg = activity.getResources().getString(msgId);
				CustomDialogFragment fragment = DialogCollection.getFinishErrorMessageDialog(activity.getApplicationContext(), TAG, true, msg, 270);
				((RecruitWeatherBaseActivity) activity).showCustomDialogFragment(fragment);
			}
		}, 100L);
	}

	protected void addTask(AsyncTask task) {
		// Creates a new canceller if onDestroy already cleared it.
		if(canceller == null){
		  canceller = new APICanceller();
		}
		canceller.addTask(task);
	}
	
	/** アクティビティが非表示になった時にAPI処理もキャンセルする場合はtrue */
	private boolean cancelAPIOnStop = true;
	
	/**
	 * Passing false keeps API tasks running across onStop; onDestroy still cancels them.
	 */
	protected void setAPICancelOnStop(boolean isCancel) {
		cancelAPIOnStop = isCancel;
	}

  /**
   * 
   * @param errorMsg
   */
	protected void showFailedReceiveDataErrorFinishDialog(String errorMsg) {
		showCustomDialogFragment(DialogCollection.getFailedReceiveDataErrorFinishDialog(mContext, errorMsg, true, 100));
	}

	/**
	 * 指定Viewにソフトキーボードを表示
	 * 
	 */
	protected void showSoftInput(View target) {
		InputMethodManager inputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The keyboard is requested for the given view with no extra flags.
		inputMgr.showSoftInput(target, 0);
	}

	/**
	 * ソフトキーボードを隠す
	 * 
	 */
	protected void hideSoftKeyBoard() {
		View focusView = getCurrentFocus();
		// Hiding needs the window token of a focused view, so nothing happens when no view has
		// focus.
		if (focusView != null) {
			InputMethodManager inputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputMgr.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
		}
	}

	/**
	 * ホームボタン押下時のメソッド
	 * 
	 */
	protected void onHomeButtonClicked() {
		// A fragment implementing HomePressedListener can veto the pop by returning false, which
		// also clears the transition gate. Otherwise the gate stays set while popBackStack runs
		// and may finish the activity.
		boolean doPopBackStack = true;
		synchronized (Exclusive.mOnClickExclusiveLock) {
			if (Exclusive.fragmentTransitioning) {
				// 排他制御
				return;
			}

			Exclusive.fragmentTransitioning = true;
			Fragment fragment = getFragmentManager().findFragmentById(R.id.main);
			if (fragment != null && fragment instanceof BaseFragment.HomePressedListener) {
				doPopBackStack = ((BaseFragment.HomePressedListener) fragment).onHomePressed();
			}
			if (doPopBackStack) {
				popBackStack();
			} else {
				Exclusive.fragmentTransitioning = false;
			}
		}
	}
	
	private void setDrawerFragment() {		
		// A new drawer fragment replaces whatever sits in left_drawer, under
		// MainDrawerFragment.TAG; the transaction is committed rather than run immediately.
		mDrawerFragment = MainDrawerFragment.newInstance();
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.left_drawer, mDrawerFragment, MainDrawerFragment.TAG);
		fragmentTransaction.commit();
	}
	
  /**
   * Fragment削除
   * @param dialogTag　Fragmentのタグ
   */
	private void dismissDialogFragment(String dialogTag) {
		// Does nothing for an empty tag or when no fragment has the tag; a matching fragment must
		// be a DialogFragment.
		if (!TextUtils.isEmpty(dialogTag) && getFragmentManager() != null) {
			DialogFragment dialog = (DialogFragment) getFragmentManager().findFragmentByTag(dialogTag);
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}

	// ここからブロードキャストでFinish
	@SuppressWarnings("deprecation")
	private boolean isMe() {
		// Compares this app's package name with the package of the top activity in the front task.
		String topPackageName = getTopPackageName();
		boolean isIt = getPackageName().equals(topPackageName);
		if(isIt) return true;
		return false;
	}

	@SuppressWarnings("deprecation")
	private String getTopPackageName() {
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Only the front task is requested, and its first entry is read.
		List<ActivityManager.RunningTaskInfo> list = manager
				.getRunningTasks(1);
		ActivityManager.RunningTaskInfo topActivityInfo = list.get(0);
		ComponentName topActivity = topActivityInfo.topActivity;
		return topActivity.getPackageName();
	}

	private void simpleFinish() {
		// Calls super.finish directly with RESULT_CANCELED, so any finish override in this class
		// hierarchy is skipped.
		setResult(Activity.RESULT_CANCELED);
		super.finish();
	}

	private BroadcastReceiver getTerminator() {
		// One receiver is built lazily per activity. The splash screen always ignores the
		// broadcast. RecruitWeatherActivity ignores it when except_main is true, and
		// LanguageActivity ignores it when except_language is true. Every other screen finishes
		// unless it is already finishing, so with except_main=true only the main screen survives.
		if(terminator == null) {
			terminator = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
						
					// スプラッシュ以外はFinish
					if(RecruitWeatherBaseActivity.this.getClass() == SplashActivity.class) {
						return;
					} else if (RecruitWeatherBaseActivity.this.getClass() == RecruitWeatherActivity.class && intent.getBooleanExtra("except_main", false) == true) {
						// except_main指定時はメイン画面を残す
						return;
					} else if(intent.getBooleanExtra("except_language", false) && RecruitWeatherBaseActivity.this.getClass() == LanguageActivity.class) {
						// 言語設定
					} else if(!isFinishing()) {					  
						simpleFinish();
					}
				}
			};
		}
		return terminator;
	}
	// ここまでブロードキャストでFinish
	
	/**
	 * 画面制御の初期化
	 */
	private void initialize() {
		// getController and getViewMode return null until onCreate reaches this call.
		mViewMode = new ViewMode();
    mController = new OnePaneController(this, mViewMode);
    
	}

	private void setVisibilityActionModeDummyView(ActionMode mode, int visibility) {
		// Returns on M and later, so the forwarding below runs only on older versions. It reaches
		// the current fragment only when its simple name equals the search-area or
		// search-area-detail TAG, and that fragment must implement SupportActionModeListener.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return;
		}
		Fragment fragment = singleFragmentManager.getCurrentFragment();
		if (fragment == null || fragment.getClass() == null) {
			return;
		}

		String simpleName = fragment.getClass().getSimpleName();
		if (SearchAreaFragment.TAG.equals(simpleName) || SearchAreaDetailFragment.TAG.equals(simpleName)) {
			((SupportActionModeListener) fragment).onSupportActionMode(mode, visibility);
		}
	}

	@Override				
	public void onConfigurationChanged(Configuration newConfig) {
		// The cached device density is restored before super handles the new configuration.
		defaultDensity(this, false, TAG + ",onConfigurationChanged()");

	    super.onConfigurationChanged(newConfig);
		
	    if (mDrawerToggle != null) {
			mDrawerToggle.onConfigurationChanged(newConfig);
	    }
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Cleared on the first focus change, whether focus was gained or lost.
		if(launch_flg) launch_flg = false;
  	
		if (!hasFocus) {
			// フォーカス取れてなければreturn
			return;	
		}
		// The fortune setting, birth number and sign user properties are refreshed every time the
		// window gains focus.
		FirebaseAnalyticsAccessor.setUserProperty("fortune_setting", CommonUtilities.isFortuneEnabled(mContext) ? "on" : "off");
		FirebaseAnalyticsAccessor.setUserProperty("birthdate_number", WeatherAPI.getBirthdayNumber(mContext));
		FirebaseAnalyticsAccessor.setUserProperty("sign", CommonUtilities.getSignNumber(mContext));

	}
	
	@Override				
	public void startActivityForResult(Intent intent, int requestCode) {
		// Every launch for a result carries its request code as the "requestCode" extra, so the
		// started activity can read it.
		intent.putExtra("requestCode", requestCode);
		super.startActivityForResult(intent, requestCode);
	}

	@Override				
	public void onAttachFragment(androidx.fragment.app.Fragment fragment) {
	    super.onAttachFragment(fragment);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		switch (item.getItemId()) {
		// The toolbar home or up button goes through the same gated pop as onHomeButtonClicked,
		// and the event is consumed.
		case android.R.id.home:			
			onHomeButtonClicked();
			return true;
		default:
			return super.onOptionsItemSelected(item);			
		}				
	}

	@Override
	public void onBackPressed() {	

		// Returns while a transition is marked in progress. An open drawer is just closed and the
		// gate cleared. Otherwise a BackPressedListener fragment can veto, and the last pop
		// finishes the activity.
		boolean doPopBackStack = true;
        
		synchronized (Exclusive.mOnClickExclusiveLock) {           
			if (Exclusive.fragmentTransitioning) {
				// 排他制御
				return;
			}

			Exclusive.fragmentTransitioning = true;
        
			// ドロワーが開いていれば閉じるだけ
			if (isDrawerOpen()) {
				openNavigationDrawer(false);
				Exclusive.fragmentTransitioning = false;
				return;
			}
			Fragment fragment = getFragmentManager().findFragmentById(R.id.main);
			if (fragment != null && fragment instanceof BaseFragment.BackPressedListener) {
				doPopBackStack = ((BaseFragment.BackPressedListener) fragment).onBackPressed();
			}
			if (doPopBackStack) {
				popBackStack();
			} else {
				Exclusive.fragmentTransitioning = false;
			}
		}
	}
  
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// The flag is set only when another package is in front, which onRestart reads to log the
		// return.
		if (!isMe()) {
			DeployUtils.d(TAG, "USERLOG: on UserLeaveHint");
			isLeavedByHome = true;
		}
	}
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 各Fragmentでのstartactivityforresultの結果受け取り
		Fragment current_fragment = singleFragmentManager.getCurrentFragment();
		if (current_fragment == null || current_fragment.getClass() == null) {
			return;
		}
		
		String currentFragmentClassName = current_fragment.getClass().getSimpleName();
		
		if (requestCode == 10001) {
			TempPreferenceUtils.setImproveLocationAccuracy(getApplicationContext(), false);
			if (SearchAreaFragment.TAG.equals(currentFragmentClassName)) {
				((SingleFragmentManager.FragmentResultListener) current_fragment).onFragmentResult(requestCode, resultCode, data);
			}
		} else if (requestCode == 10002) {
			TempPreferenceUtils.setImproveLocationAccuracy(getApplicationContext(), false);
			if (SelectAreaFragment.TAG.equals(currentFragmentClassName)) {
				((SingleFragmentManager.FragmentResultListener) current_fragment).onFragmentResult(requestCode, resultCode, data);
			}
		} else if (requestCode == 10110) {
			if (ConfigurationFragment.TAG.equals(currentFragmentClassName)) {
				((SingleFragmentManager.FragmentResultListener) current_fragment).onFragmentResult(requestCode, resultCode, data);
			}
		} else if (requestCode == 10130) {
			if (AddCoordinateFragment.TAG.equals(currentFragmentClassName)) {
				((SingleFragmentManager.FragmentResultListener) current_fragment).onFragmentResult(requestCode, resultCode, data);
			}
    } else if(requestCode == 10132){
      // Code 10132 first asks RecruitWeatherFragment to show its alert, then forwards the result
      // to the current fragment whatever its type.
      if(RecruitWeatherFragment.TAG.equals(currentFragmentClassName)){
        ((RecruitWeatherFragment)current_fragment).showAlertDialog();
      }
      ((SingleFragmentManager.FragmentResultListener) current_fragment).onFragmentResult(requestCode, resultCode, data);
		} else if (requestCode == 10131) {
			Fragment fragment = getFragmentManager().findFragmentByTag(ShareSendDialogFragment.TAG);
			if (fragment == null) {
				return;
			}
			((SingleFragmentManager.FragmentResultListener) fragment).onFragmentResult(requestCode, resultCode, data);
		}else {
		    if (mController != null) {
                mController.onActivityResult(requestCode, resultCode, data);
            }
		}
	}
	
	/**
	 * Implemented by the search-area fragments to toggle their dummy view when an action mode
	 * starts or finishes.
	 */
	public interface SupportActionModeListener {
		void onSupportActionMode(ActionMode mode, int visibility);
	}
		
	/**
	 * ドロワーが開閉された時に呼ばれる
	 * @param isOpen
	 */
	@Override
	public void onDrawerToggle(boolean isOpen) {
		// Skipped while finishing. In multi-window mode, the top dummy view takes the visibility
		// that the layout listener last worked out. The options menu is invalidated and the event
		// forwarded only when a current fragment exists.
		if (isFinishing()) {
			return;
		}
		// マルチウィンドウのときはダミーViewの表示/非表示を切り替える
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			if (isInMultiWindowMode() && mDrawerLayout != null) {
				View view = mDrawerLayout.findViewById(R.id.top_dummy_view);
				if (view != null) {
					view.setVisibility(mIsDummyViewVisible ? View.VISIBLE : View.GONE);
				}
			}
		}
		if (isOpen) {
      // Records a side-menu impression only when the drawer opens.
      ReproUtils.track("side_menu_imp");
		}

		BaseFragment fragment = (BaseFragment) singleFragmentManager.getCurrentFragment();
		if (fragment == null) {
			return;
		}
		invalidateOptionsMenu();
		fragment.onDrawerToggle(isOpen);
	}

	@Override
	public void onSupportActionModeStarted(ActionMode mode) {
		super.onSupportActionModeStarted(mode);
		// A started action mode shows the fragment's dummy view, and onSupportActionModeFinished
		// hides it with GONE.
		setVisibilityActionModeDummyView(mode, View.VISIBLE);
	}

	@Override
	public void onSupportActionModeFinished(ActionMode mode) {
		super.onSupportActionModeFinished(mode);
		setVisibilityActionModeDummyView(mode, View.GONE);
	}
} // end of Activity
