/*
 * Drives the main weather screen: a ViewPager of per-area pages, run by MainPagerManager, is tied
 * to the toolbar title or area spinner, a tab strip, a pull-to-refresh layout and a header that
 * slides away as the timeline scrolls. onCreate runs the storage check, onCreateView builds the
 * toolbar and pager manager and requests AWS keys, and onResume builds the pager views once per
 * view and then posts resumePages, which loads the saved area list and fetches weather. Loading
 * callbacks from the pager manager start and stop the refresh indicator, count launches and
 * finally call showPopup. showPopup tries a fixed chain of dialogs; each one checks and sets the
 * shared Exclusive.displayingAnyPopup flag, so once one opens the rest return early. First-use and
 * swipe guides are kept as preference flags, and while displayingGuide is set every popup stays
 * back.
 */
package jp.co.solnevan.mtl.osharetenki.fragment;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.viewpager.widget.ViewPager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.solnevan.mtl.osharetenki.Exclusive;
import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.RecruitWeatherWidget;
import jp.co.solnevan.mtl.osharetenki.activity.FashionChannelActivity;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherActivity;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherBaseActivity;
import jp.co.solnevan.mtl.osharetenki.adapter.AreaListSpinnerAdapter;
import jp.co.solnevan.mtl.osharetenki.adapter.TimeLineListAdapter;
import jp.co.solnevan.mtl.osharetenki.api.AWSKeyLoader;
import jp.co.solnevan.mtl.osharetenki.api.CoordinatesManager;
import jp.co.solnevan.mtl.osharetenki.api.DtoCache;
import jp.co.solnevan.mtl.osharetenki.api.JSONLoader;
import jp.co.solnevan.mtl.osharetenki.api.OkClient;
import jp.co.solnevan.mtl.osharetenki.api.S3Manager;
import jp.co.solnevan.mtl.osharetenki.api.WeatherAPI;
import jp.co.solnevan.mtl.osharetenki.data.AreaCodeData;
import jp.co.solnevan.mtl.osharetenki.data.AreaData;
import jp.co.solnevan.mtl.osharetenki.data.LockStateCoordeManager;
import jp.co.solnevan.mtl.osharetenki.data.Store;
import jp.co.solnevan.mtl.osharetenki.data.TimerData;
import jp.co.solnevan.mtl.osharetenki.db.dao.PopupAdDao;
import jp.co.solnevan.mtl.osharetenki.db.dao.PopupDao;
import jp.co.solnevan.mtl.osharetenki.db.dao.RecommendDao;
import jp.co.solnevan.mtl.osharetenki.db.dao.TimeLineDao;
import jp.co.solnevan.mtl.osharetenki.db.dao.TwitterDao;
import jp.co.solnevan.mtl.osharetenki.db.dto.PopupAdDto;
import jp.co.solnevan.mtl.osharetenki.db.dto.PopupDto;
import jp.co.solnevan.mtl.osharetenki.dto.CustomDialogDto;
import jp.co.solnevan.mtl.osharetenki.dto.TimeLineItemDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponsePopupAdsDataConditionDateTimeDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponsePopupAdsDataConditionDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponsePopupAdsDataConditionTermDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponsePopupAdsDataConditionWeatherDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponsePopupAdsDataDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponsePopupAdsDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponsePopupsDataPopupsDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponsePopupsDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseRecommendationsDataRecommendationsDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseRecommendationsDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseRegionalNoticesDataActionDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseRegionalNoticesDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseRegisterUserDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseTenkiDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseTimeLineDataContentsDto;
import jp.co.solnevan.mtl.osharetenki.lib.FirebaseAnalyticsAccessor;
import jp.co.solnevan.mtl.osharetenki.lib.OnForwardArrowListener;
import jp.co.solnevan.mtl.osharetenki.lib.OnForwardArrowScrollListener;
import jp.co.solnevan.mtl.osharetenki.lib.OnModeChangeButtonListener;
import jp.co.solnevan.mtl.osharetenki.lib.OnModeChangeButtonScrollListener;
import jp.co.solnevan.mtl.osharetenki.lib.OnTimeLineScrollListener;
import jp.co.solnevan.mtl.osharetenki.main.MainActivityViewManager;
import jp.co.solnevan.mtl.osharetenki.main.MainPagerManager;
import jp.co.solnevan.mtl.osharetenki.main.TimeLineManager;
import jp.co.solnevan.mtl.osharetenki.popup.DialogCollection;
import jp.co.solnevan.mtl.osharetenki.push.FCMUtil;
import jp.co.solnevan.mtl.osharetenki.push.PushUtils;
import jp.co.solnevan.mtl.osharetenki.sds.notification.CustomNotificationListener;
import jp.co.solnevan.mtl.osharetenki.task.APIResultListener;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;
import jp.co.solnevan.mtl.osharetenki.util.PostPeriodControl;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;
import jp.co.solnevan.mtl.osharetenki.util.RegionMatchControl;
import jp.co.solnevan.mtl.osharetenki.util.RemoteConfigHandler;
import jp.co.solnevan.mtl.osharetenki.util.ReproUtils;
import jp.co.solnevan.mtl.osharetenki.util.SingleFragmentManager;
import jp.co.solnevan.mtl.osharetenki.util.SingleLineOperator;
import jp.co.solnevan.mtl.osharetenki.util.WeatherUtils;
import jp.co.solnevan.mtl.osharetenki.widget.CustomViewPager;
import jp.co.solnevan.mtl.osharetenki.widget.GuideBackgroundView;
import jp.co.solnevan.mtl.osharetenki.widget.HorizontalListViewEx;
import jp.co.solnevan.mtl.osharetenki.widget.PagerTabContainer;
import jp.co.solnevan.mtl.osharetenki.widget.SwipeProgressBarEx;
import jp.co.solnevan.mtl.osharetenki.widget.SwipeRefreshLayoutEx;
import jp.co.solnevan.mtl.osharetenki.widget.ToolbarEx;

import pl.droidsonroids.gif.GifImageView;

import com.google.gson.Gson;
import calvizo.core.util.ConfigUtil;
import calvizo.core.util.StringUtil;
import calvizo.sds.util.NotificationUtil;

/**
 * The fragment is itself the listener for page changes, pager-manager loading events, drawer share
 * saving, fragment results, back presses, regional notice dialogs, both custom dialog kinds and
 * remote config. Because of that, dialog results and loading events all land on this instance and
 * share its fields.
 */
public class RecruitWeatherFragment extends BaseFragment
		implements ViewPager.OnPageChangeListener, MainPagerManager.PagerManagerListener,
		MainDrawerFragment.SaveShareInfoListener, SingleFragmentManager.FragmentResultListener,
		BaseFragment.BackPressedListener,
		RegionalNoticeDialogFragment.RegionalNoticeDialogListener,
		CustomLayoutDialogFragment.CustomLayoutDialogListener, CustomDialogFragment.CustomDialogListener,
		RemoteConfigHandler.OnConfigCompleteListener {

	/**
	 * Also set as the activity's simple name in onCreateView; onDrawerToggle compares against it
	 * to tell whether this fragment is still the one on screen.
	 */
	public final static String TAG = "RecruitWeatherFragment";

	/**
	 * Dialog ids are passed into the dialog fragments and come back in onPositive, onNegative and
	 * onSubmit. The value 1 is also used for one-day popups, but the widget dialog is built with a
	 * null listener, so it never reaches onPositive case 1.
	 */
	private static final int ID_DIALOG_RECOMMEND_WIDGET = 1;
	private static final int ID_DIALOG_REGIONAL_NOTICE = 2;
	private static final int ID_DIALOG_DIVINATION_NOTICE = 3;
	private static final int ID_DIALOG_ALERT = 10;
	private static final int ID_DIALOG_NOTICE = 11;

	/**
	 * Marker meaning "share the current coordinate image"; saveShareInfo compares it against the
	 * literal -1 to choose between getCoordImageFileName() and the per-category overload.
	 */
	private static final int SHARE_NORMAL = -1;

	/**
	 * Launch-count thresholds compared with <= against Store.getLaunchCount. For example,
	 * NUMBER_TIMES_WEATHER = 2 lets the weather-linkage popup appear from the second counted
	 * launch onward.
	 */
	public static final int NUMBER_TIMES_WEATHER = 2;
	public static final int NUMBER_TIMES_RECOMMEND_WIDGET = 3;
	public static final int NUMBER_TIMES_POPUPS = 6;
	public static final int NUMBER_TIMES_EVALUATE = 5;
	public static final int NUMBER_TIMES_DIVINATION_NOTICE = 2;

	/**
	 * Handler delays in milliseconds; refreshDisplayOther waits five times this value, that is 500
	 * ms after the current page refresh.
	 */
	private static final long SELECT_START_MARQUEE_DELAY_TIME = 100;
	public static final long CURRENT_START_MARQUEE_DELAY_TIME = 100;
	public static final long DELAY_TIME_FIRST_TOAST_POPUP = 200;

	/**
	 * initResume waits 50 ms while the pager has no pages and 170 ms once it already holds some.
	 */
	public static final long DELAY_TIME_ON_RESUME = 170;
	public static final long DELAY_TIME_ON_RESUME_FIRST = 50;

	public static final long DELAY_TIME_GET_JSON_RETRY = 1000;

	/**
	 * A zero delay still defers the work to a later turn of the message loop instead of running it
	 * inline.
	 */
	public static final long DELAY_TIME_RELOAD = 0;

	/**
	 * Arguments read by resumePages, putUrlScheme and checkSwipeGuide. They are filled lazily from
	 * getArguments() and replaced by the area-selection result extras in onFragmentResult. The
	 * "area" entry is removed once a rebuild has used it.
	 */
	private Bundle arguments;

	private long GA_display_start;

	private PagerTabContainer mTabContainer;
	private CustomViewPager mViewPager;
	/**
	 * SHARE_NORMAL, or a category index that saveShareInfo uses to pick which coordinate image
	 * file name goes into preferences.
	 */
	private int shareCategoryIdIndex = SHARE_NORMAL;
	private MainPagerManager pagerManager;

	/**
	 * Rebuild marker: -1 makes resumePages treat page data as lost and rebuild from the stored
	 * area list. resumePages sets it to 0 when it succeeds, onFragmentResult stores the area
	 * screen's result code here, and compareAreaList sets it back to -1 when it detects a change.
	 */
	public int intent_result = -1;

	/**
	 * Set when the storage check or an OutOfMemoryError fails; initResume stops early while it is
	 * true, so no pages load behind the fatal dialog.
	 */
	private boolean isOnCreateFailed = false;
	private boolean mShareBtnEnabled = false;

	/**
	 * Height-to-width ratio read from preferences; 1.575 or more counts as a tall screen. For
	 * example, 2.0 and 1.78 qualify but 1.5 does not, and the result is handed to the pager
	 * manager.
	 */
	private float aspectRatio;
	private boolean isVerticallyLong = false;

	/**
	 * The single pending display runnable shared by refreshDisplayCurrent, refreshDisplayOther and
	 * onPageSelected. Each new post cancels the previous one, so only the latest scheduled refresh
	 * runs; finish() cancels whatever is left.
	 */
	private Runnable mRunnableRefreshDisplay = null;

	private GifImageView mForwardArrow;
	private ImageView mNewsModeButton;

	private OnTimeLineScrollListener onTimeLineScrollListener;

	/**
	 * The one-day popup currently shown, as a server entry and its stored control row. While both
	 * are non-null, showOneDayDialog opens nothing more; onPositive clears them after a matching
	 * recommendation opens.
	 */
	private ApiResponsePopupsDataPopupsDto mDisplayedPopup;
	private PopupDto mDisplayedPopupControl;

	/**
	 * A static lock, so showPopup runs one pass at a time across all instances of this fragment.
	 */
	private static final Object syncPopup = new Object();

	private AppUpdateDialogFragment mUpdateDialog;
	private RemoteConfigHandler mRemoteConfigHandler;

	private boolean mIsFirstResume = true;
	/**
	 * Lets the register-user call run only on the first successful AWS key load of this instance.
	 */
	private boolean mIsFirstCallRegisterUserAPI = true;
	private TwitterDao twitterDao;
	/**
	 * Forces the JSON loader to fetch fresh data on the next onDisplayed. It is computed for each
	 * key request (true on reload or outside the Japan time zone) and reset after it is used once.
	 */
	private boolean forcedGetUpdates = false;
	/**
	 * True from the start of a drag until the pager goes idle or a page is selected.
	 * onPageSelected uses it to tell a user swipe from a programmatic page change.
	 */
	private boolean mIsPageScrolled = false;

	/**
	 * Set by initResume when the launch intent carries "from_push". It makes resumePages fall back
	 * to the saved timer area and lets onAllFinishLoading record a push launch.
	 */
	private boolean isCalledFromPush = false;
	/**
	 * True when the current load counts as an app launch. reloadWeatherInfo clears it so a
	 * pull-to-refresh is not counted, and onAllFinishLoading or a load error sets it back to true.
	 */
	private boolean countLoading = true;
	private CustomLayoutDialogFragment mEvaluationDialog;
	private CustomLayoutDialogFragment mRecommendWidgetDialog;
	private CustomLayoutDialogFragment mNoticeDialog;
	private CustomDialogFragment mValuationDialog;

	private ToolbarEx toolbar;
	private Spinner areaListSpinner;
	private AreaListSpinnerAdapter areaListSpinnerAdapter;
	private SwipeRefreshLayoutEx mSwipeRefreshLayoutEx;

	// ヘッダーの隠し表示制御
	private LinearLayout mainHeader;
	/**
	 * Height in pixels the header may slide up: the tab strip height plus the swipe progress bar
	 * height.
	 */
	private int mainHeaderHeight;
	/**
	 * The header's current upward offset in pixels, applied as translationY = -hideDistance. It
	 * normally lies between 0 and mainHeaderHeight.
	 */
	private int hideDistance;
	/**
	 * The timeline offset computed in the last onScroll, used to find the direction and size of
	 * each scroll step.
	 */
	private int previousScrollY;
	/**
	 * Only while this is true does a timeline scroll move the header. It is set on touch down or
	 * move and cleared on resume or on a page change.
	 */
	private boolean isTouchingTimeLine;
	/**
	 * Set on release after the header has been pushed past its height. On the next upward scroll
	 * the header restarts from fully hidden instead of from the larger distance.
	 */
	private boolean isResettingHideHeader;

	/**
	 * Blocks a second pull-to-refresh until onAllFinishLoading or the 5-second suppress timer
	 * clears it.
	 */
	private boolean isRefreshing;
	/**
	 * Set when resumePages reloads expired weather; the next onDisplayed uses it once to reset
	 * scrolling and switch the weather tab to the current time.
	 */
	private boolean updatingOnWeatherExpired = false;

	/**
	 * Non-null while the notification-permission flow is pending. The popups then wait for its
	 * callback, and onAllFinishLoading skips its own showPopup.
	 */
	private NotificationUtil.OnCallAfterNotificationListener mOnCallAfterNotificationListener;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a context nothing is set up, and no JSONLoader exists for onDisplayed to use
		// later.
		if (mContext == null) {
			return;
		}
		jsonLoader = new JSONLoader(mContext);
		initCreate();
	}

	/**
	 * While the drawer is open the options menu is left empty; onDrawerToggle keeps this field
	 * current.
	 */
	private boolean isDrawerOpened = false;

	private boolean forcedDismissOptionMenu = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Empties the container before the base class builds its views, so only this fragment's
		// layout remains in it.
		container.removeAllViews();

		super.onCreateView(inflater, container, savedInstanceState);

		// ドロワーの幅を設定
		mBaseActivity.setDrawerWidth(mBaseActivity, (ViewGroup) getActivity().findViewById(R.id.left_drawer));

		View v = mInflater.inflate(R.layout.fragment_main, container, false);

		/* ツールバー */
		setupActionBar(v.findViewById(R.id.tool_bar_layout), "");

		mBaseActivity.setupNavigationDrawer();
		mBaseActivity.enableNavigationDrawer(true);
		mBaseActivity.syncDrawerToggle();
		mBaseActivity.setSimpleName(TAG);

		setHasOptionsMenu(true);

		toolbar = (ToolbarEx) v.findViewById(R.id.tool_bar);
		toolbar.setTitle("");

		aspectRatio = PreferenceUtils.getFloat(mBaseActivity, "aspect_ratio", 0.0F);
		// A ratio of 1.575 or more marks the screen as vertically long for the pager manager.
		if (aspectRatio >= 1.575F) {
			isVerticallyLong = true;
		}

		// ActionBarDropDownList
		areaListSpinnerAdapter = new AreaListSpinnerAdapter(mBaseActivity);
		areaListSpinner = (Spinner) toolbar.findViewById(R.id.tool_bar_spinner);
		setActionBarDropDownList(areaListSpinnerAdapter, new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Spinner positions map one-to-one to pager pages; a position outside 0..count-1
				// is ignored.
				if (null != mViewPager && null != pagerManager) {
					if (0 <= position && pagerManager.getCount() > position) {
						mViewPager.setCurrentItem(position);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		mSwipeRefreshLayoutEx = (SwipeRefreshLayoutEx) v.findViewById(R.id.refresh);
		mSwipeRefreshLayoutEx.setOnRefreshListener(mOnRefreshListener);
		mSwipeRefreshLayoutEx.setSwipeProgressListener(mSwipeProgressListener);
		mSwipeRefreshLayoutEx.setSwipeTouchListener(mSwipeTouchListener);
		mSwipeRefreshLayoutEx.setColorScheme(R.color.swipe_refresh_layout_color_01,
				R.color.swipe_refresh_layout_color_02, R.color.swipe_refresh_layout_color_03,
				R.color.swipe_refresh_layout_color_04);
		// Starts disabled; refresh gestures are handled through the same listeners that are also
		// handed to the pager manager.
		mSwipeRefreshLayoutEx.setEnabled(false);
		mForwardArrow = (GifImageView) v.findViewById(R.id.forward_arrow);

		mNewsModeButton = (ImageView) v.findViewById(R.id.news_mode_button);

		// Must run after mForwardArrow and mNewsModeButton are found, because the scroll listeners
		// capture those views. If there are no pages yet, the refresh indicator and its 30-second
		// timeout start at once.
		createPagerManager();
		if (null != pagerManager && pagerManager.getCount() <= 0) {
			refreshStart();
		}
		// Cleared so that setupViewsOnResume, which returns early when a pager already exists,
		// binds the pager to this newly inflated view.
		mViewPager = null;

		callAWSKeysInfoAPI();
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The remote-config handler is created here and used by onResume's checkAppVersion; it
		// reports back through showUpdateDialog.
		mUpdateDialog = new AppUpdateDialogFragment();
		mRemoteConfigHandler = new RemoteConfigHandler(mContext);
		mRemoteConfigHandler.setOnCompleteListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		/* FCM登録ID */
		FCMUtil.checkRegistrationId(mContext);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() == null || getActivity().getApplicationContext() == null) {
			return;
		}

		if (null != pagerManager) {
			pagerManager.clearAdSentDisplayGAFlag();
		}

		View v = getView();
		if (v == null)
			return;

		// Layout差し替え途中に表示されるのを抑制する
		v.findViewById(R.id.contents_parent).setVisibility(View.INVISIBLE);
		v.findViewById(R.id.toolbar_shadow).setVisibility(View.VISIBLE);
		setHasOptionsMenu(false);
		if (!getWeatherActivity().showMain()) {
			return;
		}
		TimeLineListAdapter.setNotNotifyDataSetChanged(false);
		setupViewsOnResume();
		v.findViewById(R.id.contents_parent).setVisibility(View.VISIBLE);
		v.findViewById(R.id.toolbar_shadow).setVisibility(View.GONE);
		setHasOptionsMenu(true);
		checkFirstGuide();
		checkSwipeGuide();
		initResume();
		// Only the first resume refreshes the current page and then the others; later resumes just
		// redraw for a changed temperature unit.
		if (mIsFirstResume) {
			mIsFirstResume = false;
			refreshDisplayCurrent();

		} else {
			if (null != pagerManager) {
				pagerManager.refreshDisplayOnChangedTempUnit();
			}
		}
		RecruitWeatherBaseActivity activity = getWeatherActivity();
		if (mSwipeRefreshLayoutEx != null)
			mSwipeRefreshLayoutEx.setVisibility(View.VISIBLE);
		if (mTabContainer != null)
			mTabContainer.setVisibility(View.VISIBLE);
		if (mViewPager != null)
			mViewPager.setVisibility(View.VISIBLE);
		forcedDismissOptionMenu = false;
		activity.invalidateOptionsMenu();

		if (mainHeader != null) {
			// Reapplies the header offset kept in hideDistance, because the new or restored view
			// starts untranslated.
			mainHeader.setTranslationY(-hideDistance);
		}

		if (pagerManager != null && !pagerManager.isRefreshing()) {
			pagerManager.autoMarqueeWeatherComment();
		}

		// Restores the timeline position that onPause saved through saveCurrentPageScrollPosition.
		resumeCurrentPageScrollPosition();

		mRemoteConfigHandler.checkAppVersion();
	}

	@Override
	public void onPause() {
		if (null != pagerManager) {
			pagerManager.stopMarqueeCurrentWeatherComment();
		}
		saveCurrentPageScrollPosition();
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Teardown order: the static receiver is unregistered first, then the adapter is detached
		// from the pager before the manager is destroyed and nulled. Every later callback checks
		// pagerManager for null.
		unreceiverActionGetDivinationsJsonReceiver();

		getWeatherActivity().clearDrawer();

		if (null != mViewPager) {
			mViewPager.setAdapter(null);
		}
		if (null != pagerManager) {
			pagerManager.setViewPager(null);
			pagerManager.destroy();
			pagerManager = null;
		}
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private void setShareBtnEnabled(boolean enabled) {
		mShareBtnEnabled = enabled;
	}

	private APIResultListener createPushAreaNameAPIResultListener() {
		// Handles the area-name lookup for push setup. On a weather (type 1) response it stores
		// the area code and name into the saved timer data. Both success and error clear the
		// listener and timer fields, so a later push setup starts fresh.
		return new APIResultListener() {

			@Override
			public void onResult(int apiType, int subCode, String json) {
				if (apiType == 1 && null != json && null != mTimerData) {

					Gson gson = new Gson();
					ApiResponseTenkiDto dto = gson.fromJson(json, ApiResponseTenkiDto.class);
					if (dto != null && dto.data != null && dto.data.weather != null && dto.data.weather.area != null &&
							dto.data.weather.area.name != null) {
						String areaName = AreaCodeData.AreaCode.name(dto.data.weather.area.code);
						mTimerData.area_data = new AreaData(dto.data.weather.area.code, dto.data.weather.area.name, areaName);
						Store.saveTimer(getWeatherActivity(), mTimerData);
					}
				}
				mAPIResultListener = null;
				mTimerData = null;
			}

			@Override
			public void onError(int apiType, int subCode, String message, int resultCode) {
				mAPIResultListener = null;
				mTimerData = null;
			}
		};
	}

	private JSONLoader jsonLoader;

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (mBaseActivity == null || mBaseActivity.isFinishing() || mContext == null) {
			return;
		}

		String logText = TAG + "," + "onCreateOptionsMenu()";
		// Density is reset before the menu is inflated.
		RecruitWeatherBaseActivity.defaultDensity(mBaseActivity, false, logText);

		if (isDrawerOpened || forcedDismissOptionMenu) {
			return;
		}

		inflater.inflate(R.menu.main_menu, menu);

		// 座標ボタン初期化
		MenuItem bPoint = menu.findItem(R.id.menu_point);
		if (bPoint != null) {
			bPoint.setIcon(R.drawable.actionbar_point);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any open dialog fragment, or another click still in progress, makes menu taps do
		// nothing. The static click lock is taken here and released at the end for both handled
		// and unhandled items.
		if (Exclusive.mDialogFragment != null)
			return false;
		if (Exclusive.mOnClickExclusiveMainFlag)
			return false;
		Exclusive.mOnClickExclusiveMainFlag = true;

		boolean isDone = true;
		int itemId = item.getItemId();
		if (itemId == R.id.menu_point) {
			disappear();
			saveShareInfo();
			// Request code 17 comes back in onFragmentResult, which stores the result and the
			// chosen area for the next resumePages.
			transitFragmentForResult(SelectAreaFragment.newInstance(), 17);

		} else if (itemId == R.id.menu_share) {
			if (mShareBtnEnabled) {
				shareCategoryIdIndex = SHARE_NORMAL;
				onShareButtonClicked();
			}

		} else {
			isDone = false;
		}
		Exclusive.mOnClickExclusiveMainFlag = false;
		return isDone;
	}

	public static RecruitWeatherFragment newInstance(Bundle args) {
		RecruitWeatherFragment fragment = new RecruitWeatherFragment();
		fragment.setArguments(args);
		return fragment;
	}

	private boolean initCreate() {
		// initCreate returns false and sets isOnCreateFailed when free storage is below 10485760
		// bytes (10 × 1024 × 1024). The fatal dialog is posted, not shown inline, so it appears
		// after the current lifecycle step.
		GA_display_start = System.currentTimeMillis();
		NotificationUtil.init(getWeatherActivity());

		Exclusive.mOnClickExclusiveMainFlag = false;
		setAPICancelOnStop(false);

		// 空き容量が10MB未満の場合はエラー表示して終了
		if (!CommonUtilities.hasPhoneAvailableSpace(10485760L)) {
			final CustomDialogFragment dialog = DialogCollection.getFinishErrorMessageDialog(mContext, TAG, false,
					getString(R.string.popup_error_insufficient_storage_text), 270);
			isOnCreateFailed = true;
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					hideLoadingProgress();
					showCustomDialogFragment(dialog);
				}
			}, 0L);
			return false;
		}

		LockStateCoordeManager.convertToV240(mContext);
		LockStateCoordeManager.convertToV420(mContext);

		intent_result = -1;

		twitterDao = new TwitterDao(getWeatherActivity().getApplicationContext());
		return true;
	}

	private void createPagerManager() {
		// Each scroll listener wraps a view listener, and the two are merged into
		// onTimeLineScrollListener. It is kept in a field so onPageScrolled can cancel it during
		// horizontal swipes.
		OnForwardArrowListener onForwardArrowListener = new OnForwardArrowListener(mContext, mForwardArrow);
		OnForwardArrowScrollListener onForwardArrowScrollListener = new OnForwardArrowScrollListener(
				onForwardArrowListener);
		OnModeChangeButtonListener onModeChangeButtonListener = new OnModeChangeButtonListener(mContext, mNewsModeButton);
		OnModeChangeButtonScrollListener onModeChangeButtonScrollListener =
				new OnModeChangeButtonScrollListener(onModeChangeButtonListener);
		onTimeLineScrollListener = new OnTimeLineScrollListener(onForwardArrowScrollListener,
				onModeChangeButtonScrollListener);

		// The listener fields passed here are created when the fragment is constructed, so they
		// already exist even though this runs from onCreateView.
		pagerManager = new MainPagerManager(mBaseActivity, onTimeLineScrollListener, timeLineListener,
				mOnRefreshListener, mSwipeProgressListener, mSwipeTouchListener, onScrollListener,
				mainViewActionListener, onTouchListener, synchronizeIndicatorListener);

		pagerManager.setVerticallyLong(isVerticallyLong);
		pagerManager.setRecruitWeatherListener(mRecruitWeatherListener);
	}

	private void setupViewsOnResume() {
		// Runs once per inflated view: after mViewPager is set, later resumes skip straight on.
		if (mViewPager != null) {
			return;
		}

		String logText = TAG + "," + "setupViewsOnResume()";
		RecruitWeatherBaseActivity.initDensity(mBaseActivity, logText);

		ViewGroup v = (ViewGroup) getView();

		mainHeader = (LinearLayout) v.findViewById(R.id.main_header);
		mainHeaderHeight =
				getActivity().getResources().getDimensionPixelSize(R.dimen.pager_tab_strip_height)
						+
						getActivity().getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_height);

		// First Guide
		ViewGroup rootView = (ViewGroup) mInflater.inflate(R.layout.guide_first, v, false);
		if (rootView != null) {
			v.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}

		// Swipe Guide
		ViewGroup root = (ViewGroup) mInflater.inflate(R.layout.guide_swipe, v, false);
		if (root != null) {
			v.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}

		mForwardArrow = (GifImageView) v.findViewById(R.id.forward_arrow);
		mForwardArrow.setVisibility(View.INVISIBLE);

		mNewsModeButton = (ImageView) v.findViewById(R.id.news_mode_button);
		mNewsModeButton.setVisibility(View.INVISIBLE);

		mViewPager = (CustomViewPager) v.findViewById(R.id.mainpager);
		// The manager may have been destroyed in onDestroy while the view survived, so it is
		// rebuilt before being bound as the adapter.
		if (pagerManager == null) {
			createPagerManager();
		}
		pagerManager.setViewPager(mViewPager);
		mViewPager.setAdapter(pagerManager);

		mTabContainer = (PagerTabContainer) v.findViewById(R.id.pager_tab_container);

		// The mode-change button is wired only when the language setting matches the Japanese
		// label; for any other language it is removed from the layout.
		if (mContext.getString(R.string.label_app_settings_locale_japanese).equals(PreferenceUtils.getLanguageParameterValue(mContext))) {
			mNewsModeButton.setClickable(false);
			mNewsModeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(mContext, FashionChannelActivity.class));
					final Bundle bundle = new Bundle();
					bundle.putString("mode", "to_article");
					FirebaseAnalyticsAccessor.sendEvent("footer_button_tap", bundle);
					ReproUtils.track("mode_change_news_tap");
				}
			});
		} else {
			// 外国語の場合はモード切り替えボタンを非表示にする
			mNewsModeButton.setVisibility(View.GONE);
		}

		mViewPager.addOnPageChangeListener(this);
		pagerManager.setManagerListener(this);
		// One fade-out animation is shared by both guides. Its end hides both, clears
		// displayingGuide so popups may show again, and releases the click lock that the tap took.
		Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.guide_fadeout);

		final Animation finalAnim = anim;
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (guideFirst != null) {
					guideFirst.setVisibility(View.GONE);
				}
				if (guideSwipe != null) {
					guideSwipe.setVisibility(View.GONE);
				}
				displayingGuide = false;
				Exclusive.mOnClickExclusiveMainFlag = false;
			}
		});

		View.OnClickListener onClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tap takes the click lock and drops its own listener before the animation
				// starts, so a double tap cannot restart the fade.
				if (!Exclusive.mOnClickExclusiveMainFlag) {
					Exclusive.mOnClickExclusiveMainFlag = true;
					v.setOnClickListener(null);
					v.startAnimation(finalAnim);
				}
			}
		};

		// ガイド画像タップで非表示処理
		guideFirst = (RelativeLayout) v.findViewById(R.id.guide_first);
		if (guideFirst != null) {
			guideFirst.setOnClickListener(onClick);
		}

		guideBackground = (GuideBackgroundView) v.findViewById(R.id.guide_background);
		if (guideBackground != null) {
			guideAddAreaSettings = (TextView) v.findViewById(R.id.guide_first_add_area_settings);
			guideOtherInfo = (TextView) v.findViewById(R.id.guide_first_other_info);
		}

		guideSwipe = (RelativeLayout) v.findViewById(R.id.guide_swipe);
		if (guideSwipe != null) {
			guideSwipe.setOnClickListener(onClick);
		}
	}

	private void setVisibilityAllAnnouncedDate(int visibility) {
		if (pagerManager != null) {
			pagerManager.setVisibilityAnnouncedDate(visibility);
		}
	}

	private Timer refreshSuppressTimer;
	private Timer refreshTimeoutTimer;

	/**
	 * Restarting cancels any earlier timeout. After 30000 ms RefreshTimeoutTimerTask cancels all
	 * HTTP calls and shows the timeout error.
	 */
	private void startRefreshTimeoutTimer() {
		if (refreshTimeoutTimer != null) {
			refreshTimeoutTimer.cancel();
		}
		refreshTimeoutTimer = new Timer();
		refreshTimeoutTimer.schedule(new RefreshTimeoutTimerTask(), 30000);
	}

	private void cancelRefreshTimeoutTimer() {
		if (refreshTimeoutTimer != null) {
			refreshTimeoutTimer.cancel();
		}
		refreshTimeoutTimer = null;
	}

	/**
	 * Pairs with refreshCompletion: the pager manager is marked as refreshing and its marquee
	 * stops even when the refresh layout does not exist yet.
	 */
	private void refreshStart() {
		if (pagerManager != null) {
			pagerManager.setRefreshing(true);
			pagerManager.stopMarqueeCurrentWeatherComment();
		}

		if (mSwipeRefreshLayoutEx == null) {
			return;
		}
		mSwipeRefreshLayoutEx.setRefreshing(true);
		startRefreshTimeoutTimer();
	}

	private void refreshCompletion() {
		// Cancelling the timeout comes first, so a load that finishes just before 30 s does not
		// also show the timeout dialog.
		cancelRefreshTimeoutTimer();

		if (pagerManager != null) {
			pagerManager.setRefreshing(false);
			pagerManager.autoMarqueeWeatherComment();
		}

		if (mSwipeRefreshLayoutEx == null) {
			return;
		}
		mSwipeRefreshLayoutEx.setRefreshing(false);
	}

	private void pushSettings() {
		// Called after the register-user API answers; it registers for push and then looks up the
		// area name for the stored timer.
		RecruitWeatherBaseActivity activity = getWeatherActivity();
		if (null == activity || activity.isFinishing()) {
			return;
		}
		PushUtils.registerPush(activity.getApplicationContext());
		getPushAreaName(getWeatherActivity(), createPushAreaNameAPIResultListener());
	}

	APIResultListener mAPIResultRegisterUserListener = new APIResultListener() {

		@Override
		public void onResult(int apiType, int subCode, String json) {
			ApiResponseRegisterUserDto dto = new Gson().fromJson(json, ApiResponseRegisterUserDto.class);
			pushSettings();
		}

		@Override
		public void onError(int apiType, int subCode, String message, int resultCode) {
		}
	};

	private void callAWSKeysInfoAPI() {
		callAWSKeysInfoAPI(false);
	}

	private void callAWSKeysInfoAPI(boolean isReload) {
		// On a reload (countLoading false) the key callback only reloads all weather. Otherwise it
		// calls the register-user API, once per instance, when the play-services check passes. The
		// listener removes itself on its first callback.
		forcedGetUpdates = !countLoading || !CommonUtilities.isJapanTimeZone();

		// AWSキー取得
		AWSKeyLoader.addOnLoadListener(new AWSKeyLoader.OnLoadListener() {
			@Override
			public void onLoaded(boolean success) {
				AWSKeyLoader.removeOnLoadListener(this);
				if (success) {
					if (!countLoading) {
						if (pagerManager != null) {
							pagerManager.loadAllWeatherDataAPIAsync(true, true);
						}
						return;
					}
					if (mIsFirstCallRegisterUserAPI) {
						if (FCMUtil.checkPlayServices(getWeatherActivity())) {
							FCMUtil.callRegisterUserAPI(
									mContext, mAPIResultRegisterUserListener);
						}
						mIsFirstCallRegisterUserAPI = false;
					}
				}
			}
		});
		AWSKeyLoader.callAWSKeysInfoAPI(mContext);
	}

	private Map<String, ApplicationInfo> appInfoMap;

	private APIResultListener jsonLoadListener = new APIResultListener() {
		// Results are ignored here; errors first drop the cached JSON for that API type, so the
		// next load fetches it again.
		@Override
		public void onResult(int apiType, int subCode, String json) {
		}

		@Override
		public void onError(int apiType, int resultCode, String message, int errorBodyCode) {
			RecruitWeatherBaseActivity activity = getWeatherActivity();
			if (null == activity)
				return;
			removeJsonDiskCache(activity.getApplicationContext(), apiType);
			// A popups failure is retried quietly. Any other failure picks an error dialog, first
			// by result code and then by API type.
			if (apiType == WeatherAPI.ApiType.POPUPS_API) {
				retryGetRetry(apiType);
			} else {
				if (activity.isFinishing())
					return;

				countLoading = true;
				CustomDialogFragment dialog = onErrorDistributedByResultCode(
						mContext, TAG, errorBodyCode, mCloseDialogListener);

				if (dialog == null) {
					dialog = onErrorDistributedByAPIType(
							mContext, TAG, apiType, message, errorBodyCode, mCloseDialogListener);
				}
				if (dialog != null) {
					// A weather API (type 1) failure clears every timeline except weather's; other
					// failures rerun initResume.
					if (apiType != 1) {
						initResume();
					} else {
						pagerManager.deleteExceptingWeatherTimeLine();
					}
					showCustomDialogFragment(dialog);
					refreshCompletion();
				}

				if (pagerManager != null) {
					pagerManager.setEnabledRefresh(true);
					pagerManager.autoMarqueeWeatherComment();
				}
			}
		}
	};

	private void firstToastAndPopup() {
		// Returns at once when notifications are already enabled or a notification flow is
		// pending. Otherwise the installed listener shows the popups after that flow finishes.
		final RecruitWeatherBaseActivity activity = getWeatherActivity();
		if (null == activity || activity.getIntent() == null)
			return;

		if (mOnCallAfterNotificationListener != null)
			return;
		if (NotificationManagerCompat.from(getActivity().getApplicationContext()).areNotificationsEnabled()) {
			return;
		}

		try {
			mOnCallAfterNotificationListener = new NotificationUtil.OnCallAfterNotificationListener() {

				@Override
				public void onCallAfterNotification() {
					showPopup();
					mOnCallAfterNotificationListener = null;
				}
			};
			ConfigUtil.setDebug(getWeatherActivity());
			CustomNotificationListener.setOnCallAfterNotificationListener(mOnCallAfterNotificationListener);
			handler.post(new Runnable() {

				@Override
				public void run() {
					CustomNotificationListener.setSimpleNameTag(TAG);
					// When NotificationUtil.check returns false, nothing will call the listener
					// back, so the popups show immediately and the listener is cleared.
					if (!NotificationUtil.check(getWeatherActivity(), new CustomNotificationListener(
							activity), mOnCallAfterNotificationListener)) {
						showPopup();
						mOnCallAfterNotificationListener = null;
					}
				}
			});
		} catch (OutOfMemoryError e) {
			isOnCreateFailed = true;
			showOutOfMemoryErrorFinishDialog(TAG);
			return;
		}
		visibleLoadingProgress();
	}

	public void rebindTabs(boolean ignoreAnimation) {
		// Rebinding tabs needs all three objects. ignoreAnimation is true when the pager was empty
		// before resumePages filled it.
		if (mTabContainer != null && mViewPager != null && null != pagerManager) {
			mTabContainer.setViewPager(mViewPager, ignoreAnimation);
			mTabContainer.onPageSelected(pagerManager.getCurrentPosition());
		}
	}

	private void initResume() {
		if (getActivity() == null || getActivity().getApplicationContext() == null) {
			return;
		}
		String logText = TAG + "," + "initResume()";
		RecruitWeatherBaseActivity.initDensity(mBaseActivity, logText);

		Exclusive.mOnClickExclusiveMainFlag = false;
		if (isOnCreateFailed) {
			return;
		}
		isCalledFromPush = false;
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		Intent intent = getActivity().getIntent();
		// The "from_push" extra is removed after it is read, so later resumes of the same intent
		// are not treated as push launches.
		if (null != intent) {
			if (intent.hasExtra("from_push")) {
				isCalledFromPush = true;
				intent.removeExtra("from_push");
			}
		}
		long wait = DELAY_TIME_ON_RESUME_FIRST;
		if (pagerManager != null && pagerManager.getCount() > 0) {
			wait = DELAY_TIME_ON_RESUME;
		}
		// After the delay, resumePages runs first; firstToastAndPopup is then queued on
		// SingleLineOperator 200 ms later, so the popups follow the rebuilt pages.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				resumePages();
				SingleLineOperator.getInstance().leave(new SingleLineOperator.Operation() {

					@Override
					public void operate() {
						firstToastAndPopup();
					}
				}, DELAY_TIME_FIRST_TOAST_POPUP);
			}
		}, wait);
	}

	private void resumePages() {
		if (getActivity() == null || getActivity().getApplicationContext() == null) {
			return;
		}
		String logText = TAG + "," + "resumePages()";
		RecruitWeatherBaseActivity.initDensity(mBaseActivity, logText);
		AreaData argAreaData;
		boolean isEmptyPager;
		boolean isAddArea = false;
		List<AreaData> list;
		boolean isPageAdd = false;
		int position = -1;
		if (null == pagerManager) {
			return;
		}
		RecruitWeatherBaseActivity activity = getWeatherActivity();
		if (null == activity) {
			return;
		}

		try {
			// Records whether the pager was empty before this call, so rebindTabs can skip the tab
			// animation on the first fill.
			isEmptyPager = pagerManager.getCount() <= 0;
			if (arguments == null) {
				arguments = getArguments();
				if (arguments == null) {
					arguments = new Bundle();
				}
			}
			Context context = activity.getApplicationContext();

			// 保存されたエリアリストを読み込み
			list = Store.loadAreaList(activity);

			// 渡されたエリア情報
			argAreaData = (AreaData) arguments.getSerializable("area");
			// 通知からの起動時は通知のエリアを使う
			if (isCalledFromPush && argAreaData == null) {
				TimerData tmpTimerData = Store.loadTimer(context);
				if (tmpTimerData != null) {
					argAreaData = tmpTimerData.area_data;
				}
			}
			// With no explicit area, compareAreaList may still return one (the first stored area)
			// when the stored list order no longer matches the pages.
			argAreaData = compareAreaList(argAreaData);
			// The area's position in the stored list is looked up by area code. For example, with
			// stored [A, B] and argument B, position is 1. An empty stored list becomes
			// [argument], is saved, and the "area" argument is consumed.
			if (argAreaData != null) {
				disappearTitle();
				mViewPager.setVisibility(View.INVISIBLE);
				intent_result = -1;
				if (list.size() > 0) {
					// 渡されたエリアがリストに含まれていればその位置を使う
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).area_code.equals(argAreaData.area_code)) {
							position = i;
							break;
						}
					}
				} else {
					list.add(argAreaData);
					Store.saveAreaList(context, list);
					arguments.remove("area");
				}
			}
			if (list == null || list.size() == 0) {
				list = Store.loadAreaList(activity.getBaseContext());
			}

			putUrlScheme(context);

			// When intent_result is -1, the pages are rebuilt from the stored list; otherwise
			// existing pages are reloaded only when their weather is older than the allowed load
			// time.
			boolean isDataLost = intent_result == -1 ? true : false;

			if (!isDataLost && pagerManager.getCount() > 0) {
				// 天気データの期限切れなら再取得
				if (!WeatherUtils.checkWeatherLoadTime(activity)) {
					updatingOnWeatherExpired = true;
					pagerManager.reserveResetScrollPosition();
					pagerManager.loadAllWeatherDataAPIAsync(true);
				}

			} else {
				if (list != null) {
					if (list.size() > 0) {
						// エリアリストをアダプタにセット
						isPageAdd = pagerManager.setAreaList(mBaseActivity, list, isDataLost);

						// The area is read again because the first read may have been replaced by
						// compareAreaList. It is then removed so the same selection is not applied
						// twice.
						argAreaData = (AreaData) arguments.getSerializable("area");
						arguments.remove("area");

						// A known area (position >= 0) discards the temporary page; an unknown one
						// marks isAddArea. setSelectAreaPage returns the page position to show,
						// for example a new trailing page for an area not in the list.
						if (argAreaData != null && argAreaData.isEnable()) {
							if (position >= 0) {
								pagerManager.removeTemporaryPage();
							} else {
								isAddArea = true;
							}
							// 選択エリアをセット
							position = pagerManager.setSelectAreaPage(mBaseActivity, argAreaData, position);
						} else {
							pagerManager.removeTemporaryPage();
						}
						if (position >= 0) {
							pagerManager.setCurrentPagePosition(position);
						}

						// Weather loads at once when S3 keys are present; otherwise a one-shot key
						// listener starts the load after the keys arrive.
						if (S3Manager.hasKeys()) {
							pagerManager.loadAllWeatherDataAPIAsync(false);
						} else {
							AWSKeyLoader.addOnLoadListener(new AWSKeyLoader.OnLoadListener() {
								@Override
								public void onLoaded(boolean success) {
									AWSKeyLoader.removeOnLoadListener(this);
									if (success) {
										if (pagerManager != null) {
											pagerManager.loadAllWeatherDataAPIAsync(false);
										}
									}
								}
							});
						}

						if (isPageAdd || isAddArea) {
							setVisibilityAllAnnouncedDate(View.VISIBLE);
						}
					} else {
						// No stored areas: this dialog uses id 170, which onCustomDialogPosiClick
						// and onCustomDialogCancel route to mFinishListener.
						CustomDialogFragment dialog = DialogCollection
								.getNoAreaSettingDialog(mContext, TAG, 170);
						showCustomDialogFragment(dialog);
					}
				}
				previousScrollY = 0;
			}

			// Without an area argument, isAddArea is false, so any temporary page is removed
			// before jumping. A newly added area keeps its page.
			if (position >= 0) {
				if (!isAddArea) {
					pagerManager.removeTemporaryPage();
				}
				pagerManager.goPage(position, false);
				setActionBarDropDownSelection(position);
			} else {
				mViewPager.setVisibility(View.VISIBLE);
				pagerManager.goPage(pagerManager.getCurrentPosition(), false);
				setActionBarDropDownSelection(pagerManager.getCurrentPosition());
			}
			// Timelines rebuilt from still-fresh weather data are invalidated after 50 ms, once
			// the pages have been laid out.
			if (isDataLost && pagerManager.havingWeatherDataOnCurrentTimeLine()
					&& WeatherUtils.checkWeatherLoadTime(activity)) {
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (pagerManager == null)
							return;
						pagerManager.invalidateCurrentTimeLine(true);
					}
				}, 50);
			}

			if (null != pagerManager) {
				pagerManager.timeLineDataSetChanged(true);
			}

			// Marks the pages as consistent with storage, so the next resume takes the cheap path
			// unless a change is detected.
			intent_result = 0;

			updateAreaNameAsTitle();

			rebindTabs(isEmptyPager);

			setShareBtnEnabledCurrentPage();

			receiverActionGetDivinationsJsonReceiver();

		} catch (OutOfMemoryError e) {
			// An OutOfMemoryError shows the fatal dialog; a NullPointerException is only logged
			// and leaves the screen as far as it got.
			showOutOfMemoryErrorFinishDialog(TAG);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the first load error of a cycle shows a dialog; onAllFinishLoading clears this flag
	 * and, for that cycle, skips saving the load time and counting the launch.
	 */
	private boolean isErrorShowing;

	@Override
	public void onErrorLoading(int apiType, int subCode, String message, int resultCode) {
		cancelRefreshTimeoutTimer();

		displayingGuide = false;
		// Later errors in the same cycle only stop the refresh indicator and re-enable pulling.
		if (!isErrorShowing) {
			isErrorShowing = true;
			jsonLoadListener.onError(apiType, subCode, message, resultCode);

		} else {
			refreshCompletion();
			if (pagerManager != null) {
				pagerManager.setEnabledRefresh(true);
			}
		}
	}

	private AreaData compareAreaList(AreaData areaData) {
		// compareAreaList returns an area to show or null, and may set intent_result to -1. Empty
		// pages, a pending area result, or an explicit area pass straight through. Otherwise the
		// stored list is compared with the pages only when Store reports a change. Example: pages
		// [A, B] against stored [A, B, C] gives -1 and null; stored [B, A] gives -1 and returns B.
		AreaData pendingAreaData = null;
		List<AreaData> list = null;
		if (null == pagerManager || pagerManager.getCount() <= 0) {
			return areaData;
		}
		// エリア設定画面から戻ってきた
		if (intent_result != 0) {
			Store.intiIsAreaListChanged();
			return areaData;
		}
		if (areaData != null) {
			return areaData;
		}
		// 変更されていない
		if (!Store.isAreaListChanged()) {
			return null;
		}
		// 変更が検知されたのでフラグをリセット
		Store.intiIsAreaListChanged();
		list = Store.loadAreaList(mContext);
		if (list == null || list.size() <= 0) {
			return null;
		}

		// エリア数が変わった
		if (list.size() != pagerManager.getCount()) {
			intent_result = -1;
			return null;
		}

		for (int i = 0; i < pagerManager.getCount(); i++) {
			if (!pagerManager.getArea(i).area_code.equals(list.get(i).area_code)) {
				intent_result = -1;
				pendingAreaData = list.get(0);
				break;
			}
		}
		return pendingAreaData;
	}

	private void refreshDisplayCurrent() {
		// Only one display refresh stays pending. The current page refreshes after 100 ms, then
		// refreshDisplayOther schedules the other pages 500 ms after that.
		if (mRunnableRefreshDisplay != null) {
			handler.removeCallbacks(mRunnableRefreshDisplay);
			mRunnableRefreshDisplay = null;
		}
		mRunnableRefreshDisplay = new Runnable() {

			@Override
			public void run() {
				mRunnableRefreshDisplay = null;
				if (pagerManager == null)
					return;
				pagerManager.refreshDisplayCurrent();
				refreshDisplayOther();
			}
		};
		handler.postDelayed(mRunnableRefreshDisplay, CURRENT_START_MARQUEE_DELAY_TIME);
	}

	private void refreshDisplayOther() {
		mRunnableRefreshDisplay = new Runnable() {

			@Override
			public void run() {
				if (pagerManager == null)
					return;
				pagerManager.refreshDisplayOther();
			}
		};
		handler.postDelayed(mRunnableRefreshDisplay, SELECT_START_MARQUEE_DELAY_TIME * 5);
	}

	private void putUrlScheme(Context context) {
		// Link arguments override stored preferences. -100 marks a missing value for both the
		// avatar and the day. The day names today, tonight and tomorrow become 0, 1 and 2; any
		// other name leaves "day_select" untouched.
		int chara_index = PreferenceUtils.getInt(context, "chara_index", -100);
		short avatar = arguments.getShort("avatar", (short) -100);
		if (avatar != -100) {
			if (avatar != chara_index) {
				// urlSchemeで表示キャラが指定された場合
				PreferenceUtils.putInt(context, "chara_index", avatar);
			}
		}
		int day_select = -100;
		String url_scheme_day = arguments.getString("url_scheme_day");
		if (url_scheme_day != null) {
			if ("today".equals(url_scheme_day)) {
				day_select = 0;
			} else if ("tonight".equals(url_scheme_day)) {
				day_select = 1;
			} else if ("tomorrow".equals(url_scheme_day)) {
				day_select = 2;
			}
			if (day_select != -100) {
				PreferenceUtils.putInt(context, "day_select", day_select);
			}
		}
	}

	/**
	 * エリア名をツールバーのタイトル（複数の場合はスピナー）に表示する
	 */
	private void updateAreaNameAsTitle() {
		if (null == pagerManager) {
			return;
		}
		ArrayList<String> tempList = new ArrayList<String>();
		for (int i = 0; i < pagerManager.getCount(); i++) {
			tempList.add(pagerManager.getArea(i).area_name);
		}
		// With exactly one area its name becomes the toolbar title, sized to fit; with several the
		// spinner shows them; with none the toolbar is left as it was.
		if (1 == tempList.size()) {
			String title = tempList.get(0);
			toolbar.setTitleSize(AreaListSpinnerAdapter.getTextSize(title));
			toolbar.setTitle(title);
			areaListSpinner.setVisibility(View.GONE);
		} else if (1 < tempList.size()) {
			areaListSpinnerAdapter.setList(tempList);
			toolbar.setTitle("");
			areaListSpinner.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		// Request 17 is the area screen: its result code and extras drive the next resumePages,
		// and the swipe guide is re-checked against the new area count. Request 18 is the share
		// dialog closing, which releases the click lock.
		if (requestCode == 17) {// 右上のメニューからエリア選択へ遷移
			intent_result = resultCode;
			if (data != null && data.getExtras() != null) {
				arguments = data.getExtras();
			} else {
				arguments = new Bundle();
			}
			checkSwipeGuide();

		} else if (requestCode == 18) {
			Exclusive.mOnClickExclusiveMainFlag = false;
		}
	}

	private void reloadWeatherInfo() {
		// Clearing countLoading keeps a pull-to-refresh from counting as a launch; the key
		// callback then reloads all weather.
		if (pagerManager == null)
			return;
		pagerManager.stopMarqueeCurrentWeatherComment();
		setShareBtnEnabled(false);
		countLoading = false;
		callAWSKeysInfoAPI(true);
	}

	private void onShareButtonClicked() {
		// Menu-driven sharing anchors the share dialog at the centre of the content area.
		int width = RecruitWeatherBaseActivity.getContentsWidthPx() / 2;
		int height = RecruitWeatherBaseActivity.getContentsHeightPx() / 2;
		onShareButtonClicked(width, height);
	}

	private void onShareButtonClicked(int touchX, int touchY) {
		openNavigationDrawer(false);

		// When the current page has nothing to share, the click lock is released here. Otherwise
		// the share dialog (request 18) releases it through onFragmentResult.
		boolean fragmentEnabled = setShareBtnEnabledCurrentPage();
		if (!fragmentEnabled) {
			Exclusive.mOnClickExclusiveMainFlag = false;
			return;
		}
		saveShareInfo();
		ShareSendDialogFragment dialogFragment = ShareSendDialogFragment.newInstance(touchX, touchY);
		dialogFragment.setTargetFragment(this, 18);
		dialogFragment.show(getFragmentManager(), ShareSendDialogFragment.TAG);

		Exclusive.mShareDialogFragment = dialogFragment;
	}

	@Override
	public void onSaveShareInfo() {
		// Drawerから呼ばれる
		shareCategoryIdIndex = SHARE_NORMAL;
		saveShareInfo();
	}

	private void saveShareInfo() {
		// Prefsに保存
		int time = 0;
		// Display modes 0, 1 and 2 are stored unchanged as "share_when"; any other mode is stored
		// as 0.
		switch (pagerManager.getCurrentDispMode()) {
			case 2:
				time = 2;
				break;
			case 1:
				time = 1;
				break;
			case 0:
			default:
				time = 0;
				break;
		}
		PreferenceUtils.putInt(mContext, "share_when", time);
		if (-1 == shareCategoryIdIndex) {
			PreferenceUtils.putString(mContext, "share_coorde_image_file_name",
					pagerManager.getCoordImageFileName());
		} else {
			PreferenceUtils.putString(mContext, "share_coorde_image_file_name",
					pagerManager.getCoordImageFileName(shareCategoryIdIndex));
		}

		PreferenceUtils.putString(mContext, "share_area_name_current_status",
				pagerManager.getAreaNameCurrentStatus());
		PreferenceUtils.putString(mContext, "share_weather_json",
				pagerManager.getCurrentWeatherJson());
		PreferenceUtils.putInt(mContext, "main_current_day_select",
				pagerManager.getCurrentDaySelect());
		PreferenceUtils.putInt(mContext, "main_current_detail_select",
				pagerManager.getCurrentDetailSelect());
		PreferenceUtils.putInt(mContext, "main_current_chara_index",
				pagerManager.getCurrentCharaIndex());
	}

	// First Guide
	private RelativeLayout guideFirst;
	private GuideBackgroundView guideBackground;
	private TextView guideAddAreaSettings;
	private TextView guideOtherInfo;
	private boolean displayingGuide = false;
	private boolean needDisplayFirstGuide = false;

	private void checkFirstGuide() {
		// Guides are never armed in multi-window mode.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			if (mBaseActivity.isInMultiWindowMode()) {
				return;
			}
		}

		String versionNamePrefs = Store.loadCurrentVersion(mContext);
		String versionNo = CommonUtilities.getVersionName(mContext);
		// On an upgrade (a stored version that differs from the running one and is not "0.0.0")
		// both guides count as already seen.
		if (!versionNamePrefs.equals(versionNo) && !versionNamePrefs.equals("0.0.0")) {
			// アップデート時はガイドを表示済みとする
			PreferenceUtils.putBoolean(mContext, "first_guide", true);
			PreferenceUtils.putBoolean(mContext, "first_swipe_guide", true);
		}

		if (!PreferenceUtils.getBoolean(mContext, "first_guide", false)) {
			needDisplayFirstGuide = true;
			displayingGuide = true;
		}
	}

	private void showFirstGuide() {
		// Runs only after checkFirstGuide armed it and the current page has a root view; it sets
		// "first_guide" at the end, so it appears once.
		if ((null == pagerManager) || (null == guideFirst) || !displayingGuide || !needDisplayFirstGuide) {
			return;
		}

		if (PreferenceUtils.getBoolean(mContext, "first_guide", false)) {
			return;
		}
		final MainActivityViewManager vm = pagerManager.getCurrentManager();
		if ((null == vm) || (null == vm.getRootView())) {
			return;
		}
		String logText = TAG + "," + "showFirstGuide()";
		RecruitWeatherBaseActivity.initDensity(mBaseActivity, logText);

		Rect r = toolbar.getRectNaviButton();

		// 背景位置調整
		int[] position = new int[2];
		toolbar.getLocationOnScreen(position);

		// 「エリアを追加」の位置調整
		ViewGroup.MarginLayoutParams paramsAddAreaSettings = (ViewGroup.MarginLayoutParams) guideAddAreaSettings
				.getLayoutParams();
		// The "add area" text is placed just below the toolbar: the toolbar's screen y plus its
		// height.
		paramsAddAreaSettings.topMargin = position[1] + toolbar.getHeight();

		int otherInfoTop = 0;

		// 国内エリアの場合のみ「その他の情報」ガイドを表示する
		boolean isJapan = CommonUtilities.isJapaneseAreaCode(pagerManager.getCurrentArea().area_code);
		if (isJapan) {
			// 「その他の情報」の位置調整
			int[] basePosition = new int[2];
			View otherView = vm.getRootView().findViewById(R.id.other_right);
			otherView.getLocationOnScreen(basePosition);
			// ステータスバー分を加味した位置決め
			otherInfoTop = basePosition[1] - getResources().getDimensionPixelSize(R.dimen.status_bar_height);
			otherInfoTop = otherInfoTop - getResources().getDimensionPixelSize(R.dimen.guide_other_info_adjust_two_comment);
			ViewGroup.MarginLayoutParams paramsOtherInfo = (ViewGroup.MarginLayoutParams) guideOtherInfo.getLayoutParams();
			paramsOtherInfo.topMargin = otherInfoTop;
		}

		guideBackground.recreateForChangingOtherInfoGuide(otherInfoTop, isJapan, r);
		int visibility = isJapan ? View.VISIBLE : View.GONE;
		guideOtherInfo.setVisibility(visibility);

		guideFirst.setVisibility(View.VISIBLE);
		guideFirst.requestLayout();
		PreferenceUtils.putBoolean(mContext, "first_guide", true);
	}

	// Swipe Guide
	private RelativeLayout guideSwipe;
	private boolean needDisplaySwipeGuide = false;
	private int existingAreaCount = 0;

	private void checkSwipeGuide() {
		// Counts the areas the pager will hold, including an argument area that is not stored yet.
		// For example, stored [A] with argument B gives 2, which arms the swipe guide unless the
		// first guide is pending or already handled.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			if (mBaseActivity == null || mBaseActivity.isInMultiWindowMode()) {
				return;
			}
		}

		List<AreaData> list = Store.loadAreaList(mContext);
		existingAreaCount = list != null ? list.size() : 0;
		if (arguments == null) {
			arguments = getArguments();
		}
		if (arguments != null) {
			AreaData argAreaData = (AreaData) arguments.getSerializable("area");
			if (argAreaData != null) {
				if (list != null) {
					boolean exist = false;
					for (AreaData a : list) {
						if (a.area_code.equals(argAreaData.area_code)) {
							exist = true;
							break;
						}
					}
					if (!exist) {
						existingAreaCount++;
					}
				} else {
					existingAreaCount++;
				}
			}
		}
		if (!needDisplayFirstGuide) {
			if (!PreferenceUtils.getBoolean(mContext, "first_swipe_guide", false)
					&& 1 < existingAreaCount) {
				needDisplaySwipeGuide = true;
				displayingGuide = true;
			}
		}

	}

	private void showSwipeGuide() {
		// Swipe Guideの表示処理
		if (guideSwipe == null) {
			return;
		}
		if (!displayingGuide || !needDisplaySwipeGuide) {
			return;
		}

		// The preference is set right after the show is posted, so the swipe guide appears at most
		// once even if the view is rebuilt.
		if (PreferenceUtils.getBoolean(mContext, "first_swipe_guide", false)) {
			return;
		}

		String logText = TAG + "," + "showSwipeGuide()";
		RecruitWeatherBaseActivity.initDensity(mBaseActivity, logText);

		handler.post(new Runnable() {
			@Override
			public void run() {
				guideSwipe.setVisibility(View.VISIBLE);
			}
		});

		PreferenceUtils.putBoolean(mContext, "first_swipe_guide", true);
	}

	/** ポップアップを表示する */
	private void showPopup() {
		// Every dialog is skipped while the drawer is open or in multi-window mode. Within one
		// pass, the first dialog to set Exclusive.displayingAnyPopup makes every later one in this
		// order return early.
		synchronized (syncPopup) {
			if (null == getWeatherActivity() || getWeatherActivity().isFinishing()) {
				return;
			}
			if (getWeatherActivity().isDrawerOpen()) {
				return;
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				if (mBaseActivity.isInMultiWindowMode()) {
					return;
				}
			}

			showDivinationNoticeDialog();
			showRecommendWidgetDialog();
			showEvaluationDialog();

			// キャンペーン
			showWeatherLinkageDialog();
			showOneDayDialog();

			// exact alarm・通知許可
			showAlertDialog();
			showNoticeDialog();
		}

	}

	private void showWeatherLinkageDialog() {
		// Needs a Japanese language setting, an area code, a launch count of at least 2, and a
		// current page with weather data. It then shows the first popup ad whose terms and
		// conditions match and returns.
		if (displayingGuide) {
			return;
		}
		if (Exclusive.displayingAnyPopup) {
			// ほかのPopupが表示されている。
			return;
		}
		final RecruitWeatherBaseActivity activity = getWeatherActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		final Context context = activity.getApplicationContext();
		if (!CommonUtilities.isJapaneseLang(context)) {
			// 日本語以外は表示しない
			return;
		}

		String cd = this.pagerManager.getAreaCode();
		if (cd == null) {
			return;
		}
		if (activity != null && NUMBER_TIMES_WEATHER <= Store.getLaunchCount(mContext)) {
		} else {
			return;
		}
		if (this.pagerManager == null) {
			return;
		}
		MainActivityViewManager vm = this.pagerManager.getCurrentManager();
		if (vm == null || vm.mWeatherData == null) {
			return;
		}
		// Dates are compared as numbers after the slashes are stripped, so "yyyy/MM/dd" strings
		// become yyyyMMdd values that order like the calendar.
		Long today_date = toLong(vm.mWeatherData.today_date);
		if (today_date == null) {
			return;
		}

		ApiResponsePopupAdsDto dto = DtoCache.getPopupAdsDto(context);
		if (dto == null) {
			return;
		}

		PopupAdDao dao = new PopupAdDao(context);
		for (ApiResponsePopupAdsDataDto data : dto.getDatas()) {
			PopupAdDto control = null;
			// 期間チェック
			ArrayList<ApiResponsePopupAdsDataConditionTermDto> terms = data.getTerms();
			// Only ONCE terms that include today count; the first such term decides. The ad stays
			// eligible when that term has no control row or a launch_count of 0 or less. An ad
			// with no terms skips this check and is not counted.
			if (terms != null && terms.size() != 0) {
				boolean isEffective = false;
				for (ApiResponsePopupAdsDataConditionTermDto t : terms) {
					Long start = toLong(t.getStart());
					Long end = toLong(t.getEnd());
					if (!t.getType().equals(ApiResponsePopupAdsDataConditionTermDto.Type.ONCE.toString())
							|| (start > today_date || today_date > end)) {
						/* ONCE以外と期間外は無効 */
						continue;
					}
					// 該当する最初の期間で未表示かどうかを判定する
					control = dao.extract(data.getId(), t.getStart());
					isEffective = control == null || control.launch_count <= 0;
					break;
				}
				if (!isEffective) {
					continue;
				}
			}

			ApiResponsePopupAdsDataConditionDto cdto = data.getCondition();
			if (cdto != null) {
				if (!cdto.isValid()) {
					// 設定ミスは無効
					continue;
				}
				// エリアを含むかチェック（空の場合は無視）
				ArrayList<String> area_codes = cdto.getArea_codes();
				if (area_codes != null && area_codes.size() != 0) {
					boolean isValid = false;
					for (String code : area_codes) {
						if (cd.equals(code)) {
							isValid = true;
							break;
						}
					}
					if (isValid == false) {
						continue;
					}
				}

				// 降水確率チェック
				boolean timeValid = false;
				// A time slot matches when its rain probability is known and either there are no
				// weather conditions or any condition's range contains it. Without time slots,
				// every time matches.
				ArrayList<ApiResponsePopupAdsDataConditionDateTimeDto> dates = cdto.getDate_times();
				if (dates != null && dates.size() != 0) {
					for (ApiResponsePopupAdsDataConditionDateTimeDto date : dates) {
						Integer rainprob = getRain(vm, date);
						if (rainprob == null) {
							continue;
						}
						// 時間は合った。天気の条件を調べる
						ArrayList<ApiResponsePopupAdsDataConditionWeatherDto> weathers = cdto.getWeathers();
						if (weathers == null || weathers.size() == 0) {
							timeValid = true;
							break;
						}
						for (ApiResponsePopupAdsDataConditionWeatherDto w : weathers) {
							if (isBetweenCondition(w.getRain_prob(), rainprob)) {
								timeValid = true;
								break;
							}
						}

					}
				} else {
					timeValid = true;
				}

				if (timeValid == false) {
					continue;
				}

			}

			ApiResponsePopupAdsDataDto.GaItem gaItem = new ApiResponsePopupAdsDataDto.GaItem();
			// The analytics item records the first stored area, not necessarily the current page.
			// The start date is saved without slashes.
			AreaData area = pagerManager.getArea(0);
			gaItem.adId = data.getId();
			gaItem.areaData = area;
			gaItem.startDate = (control != null) ? control.start.replace("/", "") : "";
			data.setGaItem(gaItem);

			// The shown term's launch_count rises by one and is saved, so the same term does not
			// show again.
			if (control != null) {
				Long count = control.launch_count;
				control.launch_count = control.launch_count + 1;
				dao.update(control);
			}

			Exclusive.displayingAnyPopup = true;
			WeatherLinkageDialogFragment dialog = WeatherLinkageDialogFragment.newInstance(data);
			dialog.show(activity);
			return;
		}
	}

	private Long getToday() {
		// Today's date in the local time zone as a yyyyMMdd number.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.JAPAN);

		return Long.valueOf(format.format(date));
	}

	private Long toLong(String s) {
		if (s == null) {
			return null;
		}
		// A string that is not numeric after the slashes are stripped throws
		// NumberFormatException.
		s = s.replace("/", "");
		return Long.valueOf(s);
	}

	/**
	 * DateTimeが指す時間帯の降水確率を得る
	 */
	private Integer getRain(MainActivityViewManager vm, ApiResponsePopupAdsDataConditionDateTimeDto dateTime) {
		// Only TODAY and TONIGHT are mapped; an unknown type, another type, or a missing
		// probability gives null, and the caller then skips that time slot.
		ApiResponsePopupAdsDataConditionDateTimeDto.Type type = ApiResponsePopupAdsDataConditionDateTimeDto.Type.getEnum(dateTime.getType());
		if (type == null) {
			return null;
		}
		String rainprob = null;
		switch (type) {
			case TODAY:
				rainprob = vm.mWeatherData.today_rainprob;
				break;
			case TONIGHT:
				rainprob = vm.mWeatherData.tonight_rainprob;
				break;
		}
		if (rainprob == null) {
			return null;
		}
		return Integer.valueOf(rainprob);
	}

	// "^"区切りの条件文字列を数値配列に変換する
	private Integer[] parseCondition(String condition) {
		if (condition == null) {
			return null;
		}

		// Split with limit 0, so trailing empty parts are dropped. For example, "10^50" gives [10,
		// 50], "^50" gives [null, 50] and "10^" gives [10]. A blank part stays null and means "no
		// bound".
		String[] datas = condition.split("\\^", 0);
		if (datas.length == 0) {
			return null;
		}

		Integer fortune[] = new Integer[datas.length];
		for (int i = 0; i < datas.length; i++) {
			if (!StringUtil.isBlank(datas[i])) {
				fortune[i] = Integer.valueOf(datas[i]);
			}
		}
		return fortune;
	}

	private boolean isBetweenCondition(String condition, Integer value) {
		// Both bounds are inclusive and a null bound is open. For example, with "30^70", 30 and 50
		// pass and 80 fails; with "^70", any value up to 70 passes.
		Integer fortune[] = parseCondition(condition);
		if (fortune == null) {
			return false;
		}
		boolean valid = true;
		boolean valid_min = true;
		boolean valid_max = true;
		if (fortune[0] != null) {
			valid_min = fortune[0] > value ? false : true;
		}
		if (fortune.length != 1) { // If length is 2
			if (fortune[1] != null) {
				valid_max = value > fortune[1] ? false : true;
			}
		}
		valid = (valid_min && valid_max) ? true : false;
		return valid;
	}

	private void showEvaluationDialog() {
		// The evaluation popup needs at least 5 launches. Once shown it sets
		// "evaluate_recommendation", and onAllFinishLoading clears that flag again when the app
		// version changes. Its id 3 continues in onPositive case 3 and onNegative case 3.
		if (displayingGuide) {
			return;
		}
		if (Exclusive.displayingAnyPopup) {
			// ほかのPopupが表示されている。
			return;
		}

		if (mEvaluationDialog != null && mEvaluationDialog.getShowsDialog()) {
			return;
		}

		RecruitWeatherBaseActivity activity = getWeatherActivity();
		boolean recommendTwitter = PreferenceUtils.getBoolean(mContext, "evaluate_recommendation", false);
		if (activity != null && NUMBER_TIMES_EVALUATE <= Store.getLaunchCount(mContext) && !recommendTwitter) {
			Exclusive.displayingAnyPopup = true;
			mEvaluationDialog = CustomLayoutDialogFragment.newInstance(
					3, R.layout.popup_evaluate_top,
					R.id.popup_title, 0, R.id.popup_submit, R.id.popup_close, 0, true, RecruitWeatherFragment.this);
			mEvaluationDialog.show(activity);
			ReproUtils.track("review_popup_imp");
			PreferenceUtils.putBoolean(mContext, "evaluate_recommendation", true);
		}
	}

	private void showRecommendWidgetDialog() {
		if (displayingGuide) {
			return;
		}
		if (Exclusive.displayingAnyPopup) {
			// ほかのPopupが表示されている。
			return;
		}
		if (mRecommendWidgetDialog != null && mRecommendWidgetDialog.getShowsDialog()) {
			return;
		}

		RecruitWeatherBaseActivity activity = getWeatherActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		Context context = activity.getApplicationContext();

		// ウィジェットを使っているか調べる
		int widgetNumber = RecruitWeatherWidget.getWidgestNumber(context);
		if (0 < widgetNumber) {
			PreferenceUtils.setHasEverUsedWidget(context, true);
		}

		if (3 <= Store.getLaunchCount(context) && PreferenceUtils.getHasEverUsedWidget(context) == false) {
			Exclusive.displayingAnyPopup = true;
			mRecommendWidgetDialog = CustomLayoutDialogFragment.newInstance(
					ID_DIALOG_RECOMMEND_WIDGET, R.layout.popup_recommend_widget,
					R.id.popup_title, 0, R.id.popup_close, 0, 0, true, null);
			mRecommendWidgetDialog.show(activity);
			PreferenceUtils.setHasEverUsedWidget(context, true);
		}

	}

	public void showAlertDialog() {
		Context context = getActivity().getApplicationContext();

		// Runs only on Android 12 and later, and only when exact alarms cannot be scheduled. It
		// reuses the existing dialog fragment if that one still reports that it shows a dialog;
		// otherwise it builds a new one.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
			return;
		}

		AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (mAlarmManager.canScheduleExactAlarms()) {
			return;
		}
		if (displayingGuide) {
			return;
		}
		if (Exclusive.displayingAnyPopup) {
			// ほかのPopupが表示されている。
			return;
		}

		if (mRecommendWidgetDialog != null && mRecommendWidgetDialog.getShowsDialog()) {
			return;
		}
		if (mNoticeDialog != null && mNoticeDialog.getShowsDialog()) {
			return;
		}

		RecruitWeatherBaseActivity activity = getWeatherActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		Exclusive.displayingAnyPopup = true;
		if (mAlertDialog != null && mAlertDialog.getShowsDialog()) {
			mAlertDialog.show(activity);
		} else {
			mAlertDialog = CustomLayoutDialogFragment.newInstance(
					ID_DIALOG_ALERT, R.layout.popup_alarm_widget,
					R.id.popup_title, 0, R.id.popup_close, 0, 0, false, null);
			mAlertDialog.show(activity);
		}
	}

	private void showNoticeDialog() {
		Context context = getActivity().getApplicationContext();

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
			return;
		}

		// 3 × 24 × 3600 × 1000 = 259,200,000 ms, which fits in an int before widening. A last
		// display at time T blocks a new one until the server time passes T + 259,200,000.
		long NOTICE_PERIOD_MS = 3 * 24 * 3600 * 1000; // 3日に一回
		long now = PreferenceUtils.getServerTime(context);
		long last_notice = PreferenceUtils.getLong(context, "day_3days", -1);
		if (last_notice != -1 && (last_notice + NOTICE_PERIOD_MS) >= now) {
			// 前回表示から3日経過していない
			return;
		}

		NotificationManagerCompat nm = NotificationManagerCompat.from(context);
		// The notice goes only to users with notifications disabled, on Android 12 or later, and
		// never while another popup, the alert or the widget recommendation is showing.
		if (nm.areNotificationsEnabled()) {
			return;
		}

		if (displayingGuide) {
			return;
		}
		if (Exclusive.displayingAnyPopup) {
			// ほかのPopupが表示されている。
			return;
		}
		if (mRecommendWidgetDialog != null && mRecommendWidgetDialog.getShowsDialog()) {
			return;
		}
		if (mAlertDialog != null && mAlertDialog.getShowsDialog()) {
			return;
		}
		if (mNoticeDialog != null && mNoticeDialog.getShowsDialog()) {
			return;
		}

		RecruitWeatherBaseActivity activity = getWeatherActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		// ウィジェットを使っているか調べる
		int widgetNumber = RecruitWeatherWidget.getWidgestNumber(context);
		if (0 < widgetNumber) {
			PreferenceUtils.setHasEverUsedWidget(context, true);
		}

		Exclusive.displayingAnyPopup = true;
		mNoticeDialog = CustomLayoutDialogFragment.newInstance(
				ID_DIALOG_NOTICE, R.layout.popup_notice_widget,
				R.id.popup_title, 0, R.id.popup_close, 0, 0, true, null);
		mNoticeDialog.show(activity);
		// notice time
		PreferenceUtils.putLong(context, "day_3days", now);
	}

	private void showDivinationNoticeDialog() {
		// Needs a Japanese language setting, divination data, an undisplayed divination control
		// row, a launch count of at least 2, and no saved horoscope sign.
		if (displayingGuide) {
			return;
		}
		if (Exclusive.displayingAnyPopup) {
			// ほかのPopupが表示されている。
			return;
		}
		final RecruitWeatherBaseActivity activity = getWeatherActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		final Context context = activity.getApplicationContext();

		if (!CommonUtilities.isJapaneseLang(context)) {
			// 日本語以外は処理しない
			return;
		}

		if (!pagerManager.isDivinationExists()) {
			// 占いのデータがない場合は処理しない
			return;
		}
		PopupDao dao = new PopupDao(context);
		ArrayList<PopupDto> validPopupsControl = dao.extractNotDisplayedDivination();
		if (validPopupsControl == null || validPopupsControl.size() <= 0) {
			return;
		}
		if (activity != null && NUMBER_TIMES_DIVINATION_NOTICE <= Store.getLaunchCount(context)) {
		} else {
			return;
		}
		if (!TextUtils.isEmpty(PreferenceUtils.getDivinationHoroscopeSign(context))) {
			// 星座を選択済みの場合は処理しない
			return;
		}

		ApiResponseRegionalNoticesDto dto = DtoCache.getRegionalNoticesDto(context);
		ArrayList<ApiResponsePopupsDataPopupsDto> validPopups = new ArrayList<ApiResponsePopupsDataPopupsDto>();

		if (dto != null && dto.data.popups.size() > 0) {
			validPopups.addAll(dto.data.popups);
		}
		// The first control whose id matches a type 4 notice is shown, posted to the handler, and
		// marked with displayedAt, so it leaves the undisplayed set.
		for (PopupDto control : validPopupsControl) {
			for (ApiResponsePopupsDataPopupsDto popups : validPopups) {
				// type 4: 占い告知
				if (control.id.equals(popups.popup_id) && 4 == popups.type) {
					final RegionalNoticeDialogFragment dialog = RegionalNoticeDialogFragment.newInstance(
							ID_DIALOG_DIVINATION_NOTICE, popups,
							RecruitWeatherFragment.this);
					Exclusive.displayingAnyPopup = true;
					handler.post(new Runnable() {

						@Override
						public void run() {
							dialog.show(getFragmentManager(), RegionalNoticeDialogFragment.TAG);
						}
					});
					control.displayedAt = PreferenceUtils.getServerTime(context);
					dao.update(control);
					return;
				}
			}
		}
	}

	private void showOneDayDialog() {
		// Popups and regional notices are merged into one list and matched by id against the
		// undisplayed control rows. The outer loop stops after the first popup is shown.
		if (displayingGuide) {
			return;
		}
		if (Exclusive.displayingAnyPopup) {
			// ほかのPopupが表示されている。
			return;
		}

		/** 各種条件チェック */
		final RecruitWeatherBaseActivity activity = getWeatherActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}

		PopupDao dao = new PopupDao(mContext);
		ArrayList<PopupDto> validPopupsControl = dao.extractNotDisplayed();
		if (validPopupsControl == null) {
			return;
		}
		// 日本語のみ表示
		String lang = PreferenceUtils.getLanguageParameterValue(mContext);
		if (!mContext.getString(R.string.label_app_settings_locale_japanese).equals(lang)) {
			return;
		}

		/** 規定回数以上の起動の場合 */
		if (NUMBER_TIMES_POPUPS <= Store.getLaunchCount(mContext)) {
		} else {
			return;
		}

		ApiResponsePopupsDto popups = DtoCache.getPopupsDto(mContext);
		ApiResponseRegionalNoticesDto notices = DtoCache.getRegionalNoticesDto(mContext);
		ArrayList<ApiResponsePopupsDataPopupsDto> validPopups = new ArrayList<ApiResponsePopupsDataPopupsDto>();

		if (popups != null && popups.data.popups.size() > 0) {
			validPopups.addAll(popups.data.popups);
		}
		if (notices != null && notices.data.popups.size() > 0) {
			validPopups.addAll(notices.data.popups);
		}

		RegionMatchControl control = new RegionMatchControl(mContext);
		/** ひとつずつ判定 */
		for (PopupDto c : validPopupsControl) {
			for (ApiResponsePopupsDataPopupsDto p : validPopups) {
				if (!c.id.equals(p.popup_id) || !c.isMatchDisplayCondition(mContext)) {
					continue;
				}

				// マッチするポップアップはひとつだけ表示する
				if (null != mDisplayedPopup && null != mDisplayedPopupControl) {
					return;
				}
				// Types 1 and 2 use the two-button dialog with id 1, whose positive button is
				// handled by onPositive case 1. Type 3 shows only when one of its regions matches.
				if (2 == p.type || 1 == p.type) {
					c.popupTitle = p.title;
					c.popupMessage = p.caption;
					c.popupPositive = p.button_label_ok;
					c.popupNegative = p.button_label_cancel;
					final CustomLayoutDialogFragment dialog = CustomLayoutDialogFragment
							.newInstance(1,
									R.layout.popup_2buttons, R.id.popup_title,
									R.id.popup_message, R.id.popup_submit, R.id.popup_close, 0, true, this, p, c);
					mDisplayedPopup = p;
					mDisplayedPopupControl = c;
					Exclusive.displayingAnyPopup = true;
					handler.post(new Runnable() {

						@Override
						public void run() {
							dialog.show(getWeatherActivity());
						}
					});
					c.displayedAt = PreferenceUtils.getServerTime(mContext);
					dao.update(c);

				} else if (3 == p.type && control.isMatch(p.regions)) {
					final RegionalNoticeDialogFragment dialog = RegionalNoticeDialogFragment.newInstance(
							ID_DIALOG_REGIONAL_NOTICE, p, this);
					// The notice's app actions launch an app only when it is in this map.
					appInfoMap = CommonUtilities.getApplicationInfoMap(mContext);
					mDisplayedPopup = p;
					mDisplayedPopupControl = c;
					Exclusive.displayingAnyPopup = true;
					handler.post(new Runnable() {

						@Override
						public void run() {
							dialog.show(getFragmentManager(), RegionalNoticeDialogFragment.TAG);
						}
					});
					c.displayedAt = PreferenceUtils.getServerTime(mContext);
					dao.update(c);
				}
				// A popup matching by id ends the inner loop even when its type or region was not
				// shown, so each control row is tried against one popup at most.
				break;
			}
			// マッチするポップアップはひとつだけ表示する
			if (null != mDisplayedPopup && null != mDisplayedPopupControl) {
				return;
			}
		}
	}

	@Override
	public void onPositive(int id, ApiResponsePopupsDataPopupsDto dto, PopupDto control) {
		switch (id) {
			// Type 1 opens the linked outfit if its posting period is still valid; an expired
			// period shows the expired dialog instead. Type 2 opens the present screen.
			case 1: {
				if (null == dto || null == control) {
					break;
				}

				Context context = getWeatherActivity().getApplicationContext();
				switch (dto.type) {
					case 1: {
						PostPeriodControl postControl =
								new PostPeriodControl(control.start, control.end);
						if (!postControl.isValid(context)) {
							CustomLayoutDialogFragment dialog = CustomLayoutDialogFragment.newInstance(
									2, R.layout.popup_expired_post,
									R.id.popup_title, 0, R.id.popup_close, 0, 0, true, null);
							dialog.show(getWeatherActivity());
							break;
						}
						ApiResponseRecommendationsDto dtoWrapper;
						ApiResponseRecommendationsDto dtoWrapper2;
						dtoWrapper = DtoCache.getRecommendationsDto(context);
						dtoWrapper2 = DtoCache.getExtraRecommendDto(context);
						if (null == dtoWrapper && null == dtoWrapper2) {
							break;
						}
						RecommendDao dao = new RecommendDao(context);
						List<ApiResponseRecommendationsDataRecommendationsDto> recommends =
								new ArrayList<ApiResponseRecommendationsDataRecommendationsDto>();
						if (dtoWrapper != null) {
							recommends.addAll(dao.getRecommendationWrapper(dtoWrapper.data.recommendations));
						}
						if (dtoWrapper2 != null) {
							recommends.addAll(dao.getRecommendationWrapper(dtoWrapper2.data.recommendations));
						}
						// A recommendation matches only when its id, category type and wear id all
						// equal the popup's extra_coord. The displayed-popup pair is cleared so
						// later one-day popups may appear.
						for (ApiResponseRecommendationsDataRecommendationsDto recommend : recommends) {
							if (dto.extra_coord.recommendation_id.equals(recommend.recommendation_id)
									&& dto.extra_coord.category_type.equals(recommend.category_type)
									&& dto.extra_coord.wear_id.equals(recommend.wear_id)) {
								mDisplayedPopup = null;
								mDisplayedPopupControl = null;
								CoordinatesManager.preloadCollectionDetailImages(
										getWeatherActivity(), recommend.category_type, recommend.wear_id);
								disappearTitle();
								RecruitWeatherActivity activity =
										(RecruitWeatherActivity) getWeatherActivity();
								if (null != activity) {
									activity.setRecommendationDataDto(recommend);
									transitFragment(AddCoordinateFragment.newInstance());
								}
								break;
							}
						}
						break;
					}
					case 2: {
						disappearTitle();
						transitFragment(PresentFragment.newInstance());
						break;
					}
				}
			}
			break;
			// Answering the evaluation popup leads on: a positive answer opens dialog 5 and a
			// negative one opens dialog 4. Their buttons come back to these methods with those
			// ids.
			case 3: {
				ReproUtils.track("review_popup_yes_tap");
				CustomLayoutDialogFragment dialog = CustomLayoutDialogFragment.newInstance(
						5, R.layout.popup_evaluate_review,
						R.id.popup_title, 0, R.id.popup_submit, R.id.popup_close, 0,
						true, RecruitWeatherFragment.this);
				dialog.show(getWeatherActivity());
				return;
			}
			case 4: {
				ReproUtils.track("review_send_tap");
				disappearTitle();
				transitFragment(SurveyBrowserFragment.newInstance());
				return;
			}
			case 5: {
				ReproUtils.track("review_corporate_tap");
				// Opens this app's page in the store through a market: URI.
				Uri uri = Uri.parse("market://details?id=jp.co.solnevan.mtl.osharetenki");
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
				return;
			}
			case ID_DIALOG_NOTICE: {
				Intent intent = new Intent();
				// Opens the app's notification settings for the notice dialog, or the exact-alarm
				// permission screen for the alert dialog.
				intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
				intent.putExtra("android.provider.extra.APP_PACKAGE", getActivity().getPackageName());
				getActivity().startActivity(intent);
				break;
			}
			case ID_DIALOG_ALERT: {
				Intent intentalert = new Intent();
				intentalert.setAction("android.settings.REQUEST_SCHEDULE_EXACT_ALARM");
				intentalert.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
				getActivity().startActivityForResult(intentalert, 10132);
				break;
			}
		}
	}

	@Override
	public void onNegative(int id, ApiResponsePopupsDataPopupsDto dto, PopupDto control) {
		switch (id) {
			case 3:
				ReproUtils.track("review_popup_no_tap");
				CustomLayoutDialogFragment dialog = CustomLayoutDialogFragment.newInstance(
						4, R.layout.popup_evaluate_request,
						R.id.popup_title, 0, R.id.popup_submit, R.id.popup_help, R.id.popup_close, true,
						RecruitWeatherFragment.this);
				dialog.show(getWeatherActivity());
				break;
			case 5:
				ReproUtils.track("review_not_corporate_tap");
				break;
			case 4:
				ReproUtils.track("review_faq_tap");
				disappearTitle();
				transitFragment(HelpBrowserFragment.newInstance());
		}
	}

	@Override
	public void onCancel(int id) {
		if (id == 4) {
			ReproUtils.track("review_cancel_tap");
		}
	}

	/** RegionalNoticeダイアログ */
	@Override
	public void onClose(int id, ApiResponsePopupsDataPopupsDto dto) {

	}

	/** RegionalNoticeダイアログ */
	@Override
	public void onSubmit(int id, ApiResponsePopupsDataPopupsDto dto) {

		// Submit and image taps act the same way: regional notices run their configured action,
		// and divination notices scroll to the divination entry.
		if (null == dto) {
			return;
		}

		switch (id) {
			case ID_DIALOG_REGIONAL_NOTICE:
				doRegionalNoticeAction(getWeatherActivity(), appInfoMap, dto.action);
				break;
			case ID_DIALOG_DIVINATION_NOTICE:
				doDivinationNoticeAction();
				break;
		}
	}

	/** RegionalNoticeダイアログ */
	@Override
	public void onImageClick(int id, ApiResponsePopupsDataPopupsDto dto) {
		if (null == dto) {
			return;
		}

		switch (id) {
			case ID_DIALOG_REGIONAL_NOTICE:
				doRegionalNoticeAction(getWeatherActivity(), appInfoMap, dto.action);
				break;
			case ID_DIALOG_DIVINATION_NOTICE:
				doDivinationNoticeAction();
				break;
		}
	}

	@Override
	public HashMap<String, String> getFaScreenInfo() {
		return null;
	}

	/**
	 * 地域告知ダイアログのアクションを実行する
	 *
	 * @param appInfo
	 * @param action
	 */
	public static void doRegionalNoticeAction(Activity activity, Map<String, ApplicationInfo> appInfo,
			ApiResponseRegionalNoticesDataActionDto action) {
		// "browser" opens the web URL. "app_or_browser" and "app_or_store" launch the app when its
		// package is in appInfo and has a launch intent; otherwise they fall back to the web URL
		// or to the store. Any other transition does nothing.
		if ("browser".equals(action.transition)) {
			if (action.web == null)
				return;
			if (action.web.url == null || action.web.url.length() <= 0)
				return;
			if (activity == null || activity.isFinishing())
				return;
			Uri uri = Uri.parse(action.web.url);
			activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));

		} else if ("app_or_browser".equals(action.transition)) {
			if (action.app != null && action.app.package_name != null && appInfo != null
					&& appInfo.containsKey(action.app.package_name)) {
				if (activity == null || activity.isFinishing())
					return;
				// A launch intent may be missing even for a listed package; in that case nothing
				// opens and there is no fallback. A non-empty param becomes the intent's data URI.
				Intent intent = activity.getPackageManager().getLaunchIntentForPackage(action.app.package_name);
				if (null == intent)
					return;
				if (action.app.param != null && action.app.param.length() > 0) {
					intent.setData(Uri.parse(action.app.param));
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
			} else {
				// アプリがインストールされていない。Web画面表示する
				if (action.web == null)
					return;
				if (action.web.url == null || action.web.url.length() <= 0)
					return;
				Uri uri = Uri.parse(action.web.url);
				activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}

		} else if ("app_or_store".equals(action.transition)) {
			if (action.app != null && action.app.package_name != null && appInfo != null
					&& appInfo.containsKey(action.app.package_name)) {
				if (activity == null || activity.isFinishing())
					return;
				Intent intent = activity.getPackageManager().getLaunchIntentForPackage(action.app.package_name);
				if (null == intent)
					return;
				if (action.app.param != null && action.app.param.length() > 0) {
					intent.setData(Uri.parse(action.app.param));
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
			} else {
				// アプリがインストールされていない。ストア起動する
				Uri uri;
				// The configured install URL wins; otherwise a market: URI is built from the
				// package name with a fixed referrer.
				if (action.app.app_install_url != null && action.app.app_install_url.length() > 0) {
					uri = Uri.parse(action.app.app_install_url);
				} else {
					uri = Uri.parse("market://details?id=" + action.app.package_name + "&referrer=tenki_201303");
				}
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
			}
		}
	}

	@Override
	public void onCreateViews(Dialog dialog) {
	}

	@Override
	public void disappear() {
		// Drops the options menu and shows the toolbar shadow before another screen is pushed.
		setHasOptionsMenu(false);
		View v = getView();
		if (v == null)
			return;

		if ((v.findViewById(R.id.toolbar_shadow)) != null)
			v.findViewById(R.id.toolbar_shadow).setVisibility(View.VISIBLE);
	}

	private void disappearTitle() {
		if (getActivity() == null || getActivity().isFinishing() || getActivity().getApplicationContext() == null) {
			return;
		}

		if (toolbar != null) {
			toolbar.setTitle("");
		}
		if (areaListSpinner != null) {
			areaListSpinner.setVisibility(View.GONE);
		}
	}

	public void doDivinationNoticeAction() {
		if (null == pagerManager)
			return;
		// Both flags are set so the header slides with the programmatic scroll. A shortened
		// timeline is first expanded, and the scroll waits 100 ms for the new rows.
		isTouchingTimeLine = true;
		isResettingHideHeader = true;

		int dispDelay = 0;
		if (pagerManager.isMinimumItems()) {
			pagerManager.invalidateCurrentTimeLine(false);
			dispDelay = 100;
		}
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				pagerManager.scrollToDivination();
			}
		}, dispDelay);
	}

	public static void removeJsonDiskCache(Context context, int apiType) {
		// Only the recommendation, extra recommendation, regional notice and popup caches are
		// dropped; other API types keep theirs.
		switch (apiType) {
			case WeatherAPI.ApiType.RECOMMENDATIONS_API:
				DtoCache.removeRecommendationDto(context);
				break;
			case WeatherAPI.ApiType.EXTRA_RECOMMEND_API:
				DtoCache.removeExtraRecommendDto(context);
				break;
			case WeatherAPI.ApiType.REGIONAL_NOTICES_API:
				DtoCache.removeRegionalNoticesDto(context);
				break;
			case WeatherAPI.ApiType.POPUPS_API:
				DtoCache.removePopupsDto(context);
				break;
		}
	}

	private boolean retriedPopup = false;

	private void retryGetRetry(int apiType) {
		// retriedPopup limits this to the first popups error of each fragment instance.
		if (apiType == WeatherAPI.ApiType.POPUPS_API && !retriedPopup) {
			retriedPopup = true;
			SingleLineOperator.getInstance().leave(new SingleLineOperator.Operation() {

				@Override
				public void operate() {
				}
			}, DELAY_TIME_GET_JSON_RETRY);

		}
	}

	public static CustomDialogFragment onErrorDistributedByResultCode(
			Context context, String tag, int httpType, CustomDialogFragment.CustomListener listener) {

		// Result codes 10–18 (except 13–17 sharing a branch with 2) and 2 all map to the same
		// failed-receive dialog, which carries the code and dialog id 90. Any other code returns
		// null, so the caller falls back to the dialog for the API type.
		switch (httpType) {
			case 10:
			case 11:
			case 12:
			case 18:
				return DialogCollection.getFailedReceiveDataErrorDialog(
						context.getApplicationContext(), tag, true, httpType, 90);
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 2:
				return DialogCollection.getFailedReceiveDataErrorDialog(
						context.getApplicationContext(), tag, true, httpType, 90);
		}

		return null;
	}

	/** APIの種別に応じたエラーダイアログを返す */
	public static CustomDialogFragment onErrorDistributedByAPIType(
			Context context, String tag, int apiType, String message, int errorBodyCode,
			CustomDialogFragment.CustomListener listener) {

		// The API type replaces the error code: 1→17, 9→15, 11→13, 12→14, 13→16; other types keep
		// the code they were given. For example, a weather (type 1) failure always shows the
		// dialog for code 17.
		switch (apiType) {
			case 1:
				errorBodyCode = 17;
				break;
			case 9:
				errorBodyCode = 15;
				break;
			case 11:
				errorBodyCode = 13;
				break;
			case 12:
				errorBodyCode = 14;
				break;
			case 13:
				errorBodyCode = 16;
				break;
		}

		return DialogCollection.getFailedReceiveDataErrorDialog(context, tag, errorBodyCode, 90);
	}

	private void saveCurrentPageScrollPosition() {
		if (null != pagerManager) {
			pagerManager.saveCurrentTimeLineScrollPosition();
		}
	}

	private void resumeCurrentPageScrollPosition() {
		if (null != pagerManager) {
			isTouchingTimeLine = false;
			pagerManager.resumeCurrentTimeLineScrollPosition();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			mIsPageScrolled = true;
		} else if (state == ViewPager.SCROLL_STATE_IDLE) {
			mIsPageScrolled = false;
		}
		if (mTabContainer != null) {
			mTabContainer.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Any horizontal pixel offset fully shows the header and resets hideDistance, so a page
		// never appears with a header hidden by another page.
		if (positionOffsetPixels != 0) {
			if (mainHeader != null) {
				hideDistance = 0;
				mainHeader.setTranslationY(0);
			}
		}
		if (mTabContainer != null) {
			mTabContainer.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
		if (onTimeLineScrollListener != null) {
			onTimeLineScrollListener.onCancel();
		}
	}

	private int selectedPosition;

	@Override
	public void onPageSelected(int position) {
		// The page title is requested only for a user swipe between different pages of a
		// multi-page pager.
		if (mIsPageScrolled && (pagerManager != null && pagerManager.getCount() > 1
				&& pagerManager.getCurrentPosition() != position)) {
			pagerManager.getPageTitle(position);
		}

		pagerManager.setCurrentPagePosition(position);
		setActionBarDropDownSelection(position);
		// Cancels any pending display refresh and schedules a fresh one that shows the announced
		// date on the new page after 100 ms.
		if (mRunnableRefreshDisplay != null) {
			handler.removeCallbacks(mRunnableRefreshDisplay);
			mRunnableRefreshDisplay = null;
		}
		mRunnableRefreshDisplay = new Runnable() {

			@Override
			public void run() {
				if (pagerManager == null)
					return;
				MainActivityViewManager vm = pagerManager.getCurrentManager();
				if (null != vm) {
					vm.setVisibilityAnnouncedDate(View.VISIBLE);
				}
			}
		};
		handler.postDelayed(mRunnableRefreshDisplay, CURRENT_START_MARQUEE_DELAY_TIME);
		setShareBtnEnabledCurrentPage();
		if (mTabContainer != null) {
			mTabContainer.onPageSelected(position, mIsPageScrolled);
		}

		if (pagerManager != null) {
			pagerManager.autoMarqueeWeatherComment();
			pagerManager.clearAdSentDisplayGAFlag();
		}

		// On a real change of page, the previous page's scroll position is reset and header
		// tracking stops until the next touch.
		if (selectedPosition != position) {

			isTouchingTimeLine = false;
			pagerManager.resetScrollPosition(selectedPosition);
		}
		selectedPosition = position;
		pagerManager.invalidateTimeLineOnPending(position);

		mIsPageScrolled = false;
	}

	@Override
	public void onStartLoading() {
		refreshStart();
	}

	@Override
	public void onCurrentPreFinishLoading() {
		refreshCompletion();
	}

	@Override
	public void onCurrentFinishLoading() {
		// Finishing for the current page is posted, so the refresh stops after the current
		// message.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onCurrentFinish();
			}
		}, DELAY_TIME_RELOAD);
	}

	public void onCurrentFinish() {
		refreshCompletion();
	}

	public void memOverFllowDialog() {
		getWeatherActivity();
		// The low-memory dialog uses id 260, which the custom dialog callbacks route to
		// mCloseDialogListener.
		System.gc();

		CustomDialogFragment dialog = DialogCollection.getLowMemoryErrorDialog(mContext, TAG, 260);
		showCustomDialogFragment(dialog);
	}

	private boolean setShareBtnEnabledCurrentPage() {
		if (null == pagerManager) {
			return false;
		}
		boolean fragmentEnabled = false;
		String fileName = pagerManager.getCoordImageFileName();
		// Sharing needs the main view of the current page to be visible and a non-empty coordinate
		// image file name.
		if (pagerManager.isVisibleCurrentPageBaseMain() && fileName != null && fileName.length() > 0) {
			fragmentEnabled = true;
		}
		setShareBtnEnabled(fragmentEnabled);
		return fragmentEnabled;
	}

	private CustomLayoutDialogFragment mAlertDialog;

	@Override
	public void onAllFinishLoading(String logName) {
		isRefreshing = false;

		RecruitWeatherBaseActivity activity = getWeatherActivity();

		refreshCompletion();

		setShareBtnEnabledCurrentPage();

		// A cycle that reported an error only clears the flag. A successful cycle saves the load
		// time, refreshes the other pages, runs the memory check, counts the launch and then tries
		// the popups.
		if (isErrorShowing) {
			isErrorShowing = false;

		} else {
			long saveTime = System.currentTimeMillis();
			Store.saveWeatherDataLoadTime(activity.getBaseContext(), saveTime);

			if (pagerManager != null) {
				pagerManager.refreshTimeLineExceptingCurrentArea();
			}

			if (pagerManager != null) {
				pagerManager.setEnabledRefresh(true);
			}

			if (!CommonUtilities.memCheck()) {
				memOverFllowDialog();
				return;
			}

			// 通知からの起動
			if (isCalledFromPush && !Store.loadPushLaunch(activity)) {
				Store.savePushLaunch(activity, true);
			}

			// The version comparison must run before saveCurrentVersion at the end. For example,
			// when the stored version differs, the count is reset, the evaluation flag cleared,
			// and the count incremented once for this launch. A reload only restores countLoading.
			if (countLoading == true) {
				// アプリがバージョンアップしたときは、起動回数をクリアする
				if (CommonUtilities.getVersionName(activity).compareTo(
						Store.loadCurrentVersion(activity)) != 0) {
					Store.resetLaunchCount(activity);
					// 評価ポップアップを再表示できるようにする
					PreferenceUtils.putBoolean(mContext, "evaluate_recommendation", false);
				}
				Store.incLaunchCount(activity);
			} else {
				countLoading = true;
			}
			// While a notification flow is pending, its callback shows the popups instead.
			if (null == mOnCallAfterNotificationListener) {
				showPopup();
			}

			Store.saveCurrentVersion(activity);
		}
	}

	@Override
	public void finish() {
		// Cancels the pending display refresh and closes the valuation dialog before the base
		// finish runs.
		if (mRunnableRefreshDisplay != null) {
			handler.removeCallbacks(mRunnableRefreshDisplay);
			mRunnableRefreshDisplay = null;
		}

		// CustomDialogキャンセル処理
		if (null != mValuationDialog) {
			mValuationDialog.close();
			mValuationDialog = null;
		}
		super.finish();
	}

	/*
	 * Swipe Touch
	 */
	private SwipeRefreshLayoutEx.SwipeTouchListener mSwipeTouchListener = new SwipeRefreshLayoutEx.SwipeTouchListener() {

		@Override
		public boolean onTouchUpCancel(MotionEvent event) {
			pagerManager.onSwipeTouchUpCancel(event);
			return false;
		}
	};

	private TimeLineManager.TimeLineListener timeLineListener = new TimeLineManager.TimeLineListener() {

		@Override
		public void onClick(View view, Object item) {
			// Taps share the static click lock, which is released after the branch runs. A
			// divination card opens fortune settings; a recommendation opens the outfit screen, or
			// an expired dialog plus a list refresh when its period has ended; a String item is
			// opened as a URI.
			if (Exclusive.mOnClickExclusiveMainFlag) {
				return;
			}
			Exclusive.mOnClickExclusiveMainFlag = true;
			if (item instanceof ApiResponseTimeLineDataContentsDto) {
				if ("divination".equals(((ApiResponseTimeLineDataContentsDto) item).type)) {
					DialogCollection.getFortuneSettingDialog(getActivity(), pagerManager).show(getActivity());
				}
			} else if (item instanceof ApiResponseRecommendationsDataRecommendationsDto) {
				ApiResponseRecommendationsDataRecommendationsDto recommend =
						(ApiResponseRecommendationsDataRecommendationsDto) item;
				PostPeriodControl postControl =
						new PostPeriodControl(recommend.start, recommend.end, recommend.deletedAt);
				if (!postControl.isValid(getWeatherActivity().getApplicationContext())) {
					CustomLayoutDialogFragment dialog = CustomLayoutDialogFragment.newInstance(
							0, R.layout.popup_expired_post,
							R.id.popup_title, 0, R.id.popup_close, 0, 0, true, null);
					dialog.show(getWeatherActivity());
					if (pagerManager != null) {
						pagerManager.timeLineDataSetChanged();
					}
				} else {
					disappearTitle();
					RecruitWeatherActivity activity = (RecruitWeatherActivity) getWeatherActivity();
					if (null != activity) {
						activity.setRecommendationDataDto(recommend);
						transitFragment(AddCoordinateFragment.newInstance());
					}
				}
			} else if (item instanceof String) {
				Uri uri = Uri.parse((String) item);
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
			Exclusive.mOnClickExclusiveMainFlag = false;
		}

		@Override
		public void onDisplayed(int first, int count, ArrayList<TimeLineItemDto> items) {
			// Weather reloaded on expiry switches to the current time's tab once the new rows are
			// on screen.
			if (updatingOnWeatherExpired) {
				updatingOnWeatherExpired = false;
				pagerManager.reserveResetScrollPosition();
				pagerManager.changeWeatherTabOnCurrentTime();
			}
			// The coordinate listener clears itself on completion or error. Only an actual update
			// redraws the coordinate images and the current timeline, posted to the handler.
			JSONLoader.Listener coordinateListener = new JSONLoader.Listener() {

				@Override
				public void onComplete(boolean updated) {
					jsonLoader.setCoordinateListener(null);
					if (getWeatherActivity() != null) {
						getWeatherActivity().invalidateOptionsMenu();
					}
					if (updated) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (pagerManager != null) {
									pagerManager.showCoordinateImages();
									pagerManager.invalidateCurrentTimeLine(true);
								}
							}
						});
					}
				}

				@Override
				public void onError(int apiType, int subCode, String message, int resultCode) {
					jsonLoader.setCoordinateListener(null);
				}
			};
			// A pending forced-refresh preference wins and is cleared after one use; otherwise
			// forcedGetUpdates decides and is reset.
			if (PreferenceUtils.isNeedForcedRefreshAllJson(mContext)) {
				jsonLoader.setCoordinateListener(coordinateListener)
						.setJsonListener(jsonLoadListener).forcedUpdateAll();
				PreferenceUtils.setNeedForcedRefreshAllJson(mContext, false);
			} else {
				jsonLoader.setCoordinateListener(coordinateListener)
						.setJsonListener(jsonLoadListener).updateAll(forcedGetUpdates);
				forcedGetUpdates = false;
			}
		}
	};

	private SwipeRefreshLayoutEx.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayoutEx.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// Re-entry is blocked until onAllFinishLoading or the 5-second suppress timer clears
			// isRefreshing. The guides are re-armed from their preferences; the swipe guide still
			// needs more than one area.
			if (isRefreshing) {
				return;
			}
			isRefreshing = true;
			if (pagerManager != null) {
				pagerManager.setEnabledRefresh(false);
				pagerManager.clearAdSentDisplayGAFlag();
			}
			if (!PreferenceUtils.getBoolean(mContext, "first_guide", false)) {
				needDisplayFirstGuide = true;
				displayingGuide = true;
			}
			if (!needDisplayFirstGuide && !PreferenceUtils.getBoolean(mContext, "first_swipe_guide", false)
					&& 1 < existingAreaCount) {
				needDisplaySwipeGuide = true;
				displayingGuide = true;
			}
			// 連続した更新を5秒間抑止する
			if (refreshSuppressTimer != null) {
				refreshSuppressTimer.cancel();
			}
			refreshSuppressTimer = new Timer();
			refreshSuppressTimer.schedule(new RefreshSuppressTimerTask(), 5000);
			startRefreshTimeoutTimer();
			setVisibilityAllAnnouncedDate(View.INVISIBLE);
			SingleLineOperator.getInstance().leave(new SingleLineOperator.Operation() {

				@Override
				public void operate() {
					if (mContext != null) {
						// Marks every timeline for a full refresh before the weather reload
						// starts.
						new TimeLineDao(mContext).setNeedRefreshAll();
					}
					reloadWeatherInfo();
				}
			}, DELAY_TIME_RELOAD);
		}

		@Override
		public void onCancel() {
		}
	};

	private SwipeProgressBarEx.SwipeProgressListener mSwipeProgressListener = new SwipeProgressBarEx.SwipeProgressListener() {

		@Override
		public void onFinish() {
			setVisibilityAllAnnouncedDate(View.VISIBLE);
			updateAreaNameAsTitle();
		}

		@Override
		public void onStart() {
		}
	};

	private TimeLineManager.MainViewActionListener mainViewActionListener = new TimeLineManager.MainViewActionListener() {

		@Override
		public void onClick(View view, MainActivityViewManager vm) {
			// The day tabs map to display modes today 0, tonight 1 and tomorrow 2, the same
			// numbers putUrlScheme stores. A tap on the tab already shown does nothing.
			switch (view.getId()) {
				case R.id.today:
					if (pagerManager != null && pagerManager.getCurrentDispMode() != 0) {
						pagerManager.clearAdSentDisplayGAFlag();
						vm.onClick(view);
						pagerManager.prepareTimeLine(vm, 0);
						pagerManager.setMinimumItems(true);
					}
					break;
				case R.id.tomorrow:
					if (pagerManager != null && pagerManager.getCurrentDispMode() != 2) {
						pagerManager.clearAdSentDisplayGAFlag();
						vm.onClick(view);
						pagerManager.prepareTimeLine(vm, 2);
						pagerManager.setMinimumItems(true);
					}
					break;
				case R.id.tonight:
					if (pagerManager != null && pagerManager.getCurrentDispMode() != 1) {
						pagerManager.clearAdSentDisplayGAFlag();
						vm.onClick(view);
						pagerManager.prepareTimeLine(vm, 1);
						pagerManager.setMinimumItems(true);
					}
					break;
				default:
					break;
			}
		}

		@Override
		public void onAvatarShown(MainActivityViewManager vm) {
			if (pagerManager != null) {
				pagerManager.timeLineDataSetChanged();
			}
		}
	};

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		// Caches each row's height by adapter position the first time it is seen. The timeline
		// offset is then the first child's top minus the cached heights of the rows above it.
		int previousVisibleItemCount;
		// 表示済みの行の高さ
		Map<Integer, Integer> heights = new HashMap<>();

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == SCROLL_STATE_IDLE && view.getChildAt(0).getTop() != 0 && pagerManager != null
					&& pagerManager.isMinimumItems()) {
				pagerManager.invalidateCurrentTimeLine(false);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (view.getChildCount() > 0) {
				for (int i = firstVisibleItem; i - firstVisibleItem < visibleItemCount; i++) {
					if (!heights.containsKey(i)) {
						heights.put(i, view.getChildAt(i - firstVisibleItem).getHeight());
					}
				}
				// リスト先頭からのスクロール量
				int top = view.getChildAt(0).getTop();
				// Example: rows 0 and 1 cached at 200 and 150 px, first visible row 2 with top -30
				// gives -30 - 200 - 150 = -380.
				for (int i = 0; i < firstVisibleItem; i++) {
					if (heights.containsKey(i)) {
						top -= heights.get(i);
					}
				}
				if (top != 0) {
					if (isTouchingTimeLine) {
						// While the offset is within the header height and within the current hide
						// distance, the header follows it exactly. For example, with height 150,
						// hideDistance 150 and top -80, hideDistance becomes 80.
						if (mainHeaderHeight >= Math.abs(top) && hideDistance >= Math.abs(top)) {
							hideDistance = -top;
							mainHeader.setTranslationY(-hideDistance);
						} else if (previousScrollY > top) {
							hideDistance += Math.abs(top - previousScrollY);
							if (isResettingHideHeader && mainHeaderHeight < hideDistance) {
								hideDistance = mainHeaderHeight;
							}
							mainHeader.setTranslationY(-hideDistance);
						} else if (previousScrollY < top) {
							if (isResettingHideHeader) {
								hideDistance = mainHeaderHeight;
								isResettingHideHeader = false;
							}
							hideDistance -= Math.abs(top - previousScrollY);
							if (hideDistance < 0) {
								hideDistance = 0;
							}
							mainHeader.setTranslationY(-hideDistance);
						}
						if (-top >= 0 && pagerManager != null && pagerManager.isMinimumItems()) {
							pagerManager.invalidateCurrentTimeLine(false);
						}
					}
					previousScrollY = top;
				} else if (!isTouchingTimeLine) {
					hideDistance = 0;
					mainHeader.setTranslationY(-hideDistance);
				}
				if (pagerManager != null) {
					pagerManager.autoMarqueeWeatherComment();
					pagerManager.onDisplayItem(firstVisibleItem, visibleItemCount);
				}
				this.previousVisibleItemCount = visibleItemCount;
			}
			if (mSwipeRefreshLayoutEx != null) {
				// The pull indicator is set back to 0 on every scroll event.
				mSwipeRefreshLayoutEx.setTriggerPercentage(0.0F);
			}
		}
	};

	private SwipeRefreshLayoutEx.SynchronizeIndicatorListener synchronizeIndicatorListener =
			new SwipeRefreshLayoutEx.SynchronizeIndicatorListener() {

				@Override
				public void onSetRefreshing(boolean refreshing) {
					if (mSwipeRefreshLayoutEx != null) {
						mSwipeRefreshLayoutEx.setRefreshing(refreshing);
					}
				}

				@Override
				public void onChangePercentage(float percentage) {
					if (mSwipeRefreshLayoutEx != null) {
						mSwipeRefreshLayoutEx.setTriggerPercentage(percentage);
					}
				}
			};

	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getActionMasked()) {
				// Returns false, so the timeline still gets every touch. Releasing with the header
				// pushed past its height arms a reset for the next upward scroll.
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					isTouchingTimeLine = true;
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if (mainHeaderHeight < hideDistance) {
						isResettingHideHeader = true;
					}
					break;
			}
			return false;
		}
	};

	@Override
	public void onDrawerToggle(boolean isOpen) {

		// On close, the timeline is refreshed only when this fragment is still on screen. On open,
		// share info is saved, and the wear id for the current mode (or mode 0 if it is -1) is
		// stored for the past-fashion screen.
		isDrawerOpened = isOpen;
		if (pagerManager == null)
			return;
		if (!isOpen) {
			if (!TAG.equals(mBaseActivity.getSimpleName()))
				return;
			pagerManager.timeLineDataSetChanged(true);

		} else {
			MainActivityViewManager mvm;
			saveShareInfo();

			mvm = pagerManager.getCurrentManager();
			if (null != mvm) {
				int wearId = mvm.getCloth(mvm.getCurrentDispMode());
				if (-1 == wearId) {
					wearId = mvm.getCloth(0);
				}
				PreferenceUtils.putInt(getWeatherActivity().getApplicationContext(),
						"past_fashion_start_wear_id", wearId);
			}
		}
	}

	private RecruitWeatherActivity.RecruitWeatherListener mRecruitWeatherListener =
			new RecruitWeatherActivity.RecruitWeatherListener() {

				@Override
				public void onDayChanged(boolean isVisible) {
					setShareBtnEnabled(isVisible);
				}

				@Override
				public void onAreaNameChanged(AreaData areaData) {
					// The area is renamed by code in the stored list. If it is not found, i ends
					// equal to the list size and the pager's own index is used for the tab title.
					List<AreaData> areaList = Store.loadAreaList(getWeatherActivity());
					int i = 0;
					for (AreaData data : areaList) {
						if (data.area_code.equals(areaData.area_code)) {
							data.area_name = areaData.area_name;
							break;
						}
						i++;
					}
					Store.saveAreaList(getWeatherActivity(), areaList);

					if (i >= areaList.size() && pagerManager != null) {
						i = pagerManager.getIndex(areaData.area_code);
					}

					getActivity().sendBroadcast(new Intent("jp.co.solnevan.mtl.osharetenki.ACTION_AREA_NAME_CHANGED"));

					handler.post(new Runnable() {
						@Override
						public void run() {
							updateAreaNameAsTitle();
						}
					});
					if (mTabContainer != null) {
						mTabContainer.resetTitleText(i);
					}
				}

				@Override
				public boolean onTouchEvent(MotionEvent event) {
					// Touch down keeps the pager from intercepting, and a move leaves it blocked.
					// Up or cancel hand interception back, so a horizontal swipe inside the page
					// does not turn the pager.
					boolean disable = true;
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							pagerManager.requestDisallowInterceptTouchEventForTimeLine(true);
							break;
						case MotionEvent.ACTION_UP:
							pagerManager.requestDisallowInterceptTouchEventForTimeLine(false);
							disable = false;
							break;
						case MotionEvent.ACTION_MOVE:
							pagerManager.requestDisallowInterceptTouchEventForTimeLine(false);
							break;
						case MotionEvent.ACTION_CANCEL:
							pagerManager.requestDisallowInterceptTouchEventForTimeLine(false);
							disable = false;
							break;
					}
					mViewPager.requestDisallowInterceptTouchEvent(disable);
					return false;
				}

				@Override
				public void onVisibilityChanged(final MainActivityViewManager vm, final boolean isVisible) {
					// Waits 150 ms before changing timeline visibility. The guides are tried only
					// when the page becomes visible.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (pagerManager != null) {
								pagerManager.setTimeLineVisibility(vm, isVisible);
							}
							if (isVisible) {
								showFirstGuide();
								showSwipeGuide();
							}
						}
					}, 150);
				}

				@Override
				public void onDetailScrollStateChanged(HorizontalListViewEx.OnScrollStateChangedListener.ScrollState newState) {
				}
			};

	/**
	 * Static, so only one registration exists across instances. resumePages registers it if it is
	 * missing; onDestroy unregisters it and ignores IllegalArgumentException when it is not
	 * registered with this activity.
	 */
	private static BroadcastReceiver mGetDivinationsJsonReceiver;

	private void receiverActionGetDivinationsJsonReceiver() {
		if (mGetDivinationsJsonReceiver == null) {
			mGetDivinationsJsonReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					if (pagerManager != null) {
						pagerManager.timeLineDataSetChanged();
					}
				}
			};
			IntentFilter intentFilter = new IntentFilter("jp.co.solnevan.mtl.osharetenki.ActionGetDivinationsJson");
			getWeatherActivity().registerReceiver(mGetDivinationsJsonReceiver, intentFilter);
		}
	}

	private void unreceiverActionGetDivinationsJsonReceiver() {
		if (mGetDivinationsJsonReceiver != null) {
			try {
				getWeatherActivity().unregisterReceiver(mGetDivinationsJsonReceiver);
			} catch (IllegalArgumentException ignore) {
			}
			mGetDivinationsJsonReceiver = null;
		}
	}

	@Override
	public void onCustomDialogNegaClick(CustomDialogDto dto) {
		// Ids 1010 to 1040 belong to the notification flow and carry its pending listener.
		switch (dto.dialog_id) {
			case 1010:
			case 1020:
			case 1030:
			case 1040:
				CustomNotificationListener.onCustomDialogNegaClick(mBaseActivity, dto, mOnCallAfterNotificationListener);
				break;
		}
	}

	@Override
	public void onCustomDialogPosiClick(CustomDialogDto dto) {
		// Dialog ids 90 and 260 run the close listener, and 170, 250 and 270 the finish listener,
		// both for the positive button and for cancel.
		switch (dto.dialog_id) {
			case 90:
			case 260:
				mCloseDialogListener.onClick();
				break;
			case 170:
			case 250:
			case 270:
				mFinishListener.onClick();
				break;
			case 1010:
			case 1020:
			case 1030:
			case 1040:
				CustomNotificationListener.onCustomDialogPosiClick(mBaseActivity, dto, mOnCallAfterNotificationListener);
				break;
		}
	}

	@Override
	public void onCustomDialogCancel(CustomDialogDto dto) {
		switch (dto.dialog_id) {
			case 90:
			case 260:
				mCloseDialogListener.onClick();
				break;
			case 170:
			case 250:
			case 270:
				mFinishListener.onClick();
				break;
			case 1010:
			case 1020:
			case 1030:
			case 1040:
				CustomNotificationListener.onCustomDialogCancel(mBaseActivity, dto, mOnCallAfterNotificationListener);
				break;
		}
	}

	@Override
	public void showUpdateDialog() {
		// Skipped when the update dialog is already added, so repeated version checks show it only
		// once.
		if (mUpdateDialog.isAdded()) {
			return;
		}
		mUpdateDialog.show(mBaseActivity.getSupportFragmentManager(), "UpdateDialog");
	}

	/**
	 * Runs on the Timer thread: it cancels all HTTP calls there, then posts the indicator reset
	 * and the error dialog for code 18 to the UI handler.
	 */
	private class RefreshTimeoutTimerTask extends TimerTask {
		@Override
		public void run() {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}

			OkClient.cancelAll();
			refreshTimeoutTimer = null;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (getActivity() == null || getActivity().isFinishing()) {
						return;
					}
					if (pagerManager != null) {
						pagerManager.setRefreshing(false);
					}
					if (mSwipeRefreshLayoutEx != null) {
						mSwipeRefreshLayoutEx.setRefreshing(false);
					}
					// 更新タイムアウト時のエラー表示
					CustomDialogFragment dialog = DialogCollection.getFailedReceiveDataErrorDialog(mContext, TAG,
							18, 90);
					if (dialog != null) {
						showCustomDialogFragment(dialog);
					}
				}
			});
		}
	}

	/**
	 * After 5 s it re-enables pulling and clears isRefreshing on the UI thread, even if the load
	 * has not finished.
	 */
	private class RefreshSuppressTimerTask extends TimerTask {
		@Override
		public void run() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (null != pagerManager) {
						pagerManager.setEnabledRefresh(true);
					}
					isRefreshing = false;
				}
			});
		}
	}

	@Override
	public void onGetCompleteJson(String logName) {
		// A fresh popups or regional-notices download gives the one-day popup another chance,
		// because the first try may have run before the data arrived.
		if ("jp.co.solnevan.mtl.osharetenki.ActionGetRegionalNoticesJson".equals(logName) ||
				"jp.co.solnevan.mtl.osharetenki.ActionGetPopupsJson".equals(logName)) {
			showOneDayDialog();
		}
	}

	@Override
	public boolean onBackPressed() {
		// While a guide is shown, back dismisses it through performClick, which runs the fade-out;
		// while the drawer is open, back closes it. The method returns true only when neither
		// happened.
		if (displayingGuide) {
			if (needDisplayFirstGuide) {
				if (guideFirst != null) {
					guideFirst.performClick();
				}
			}
			if (needDisplaySwipeGuide) {
				if (guideSwipe != null) {
					guideSwipe.performClick();
				}
			}
		} else {
			if (isDrawerOpened) {
				RecruitWeatherBaseActivity activity = getWeatherActivity();
				if (activity != null) {
					activity.openNavigationDrawer(false);
				}
			} else {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getGaCategoryName() {
		return "main";
	}
}
