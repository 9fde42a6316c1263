/*
 * Shows five pages of past outfits (page indices 0 to 4, fetched by wear ids 1, 3, 5, 7 and 9) in
 * a looping pager. A horizontally scrolling tab strip is kept in step with the pager, a header
 * slides away as the list scrolls, and a floating button scrolls the list back to the top.
 * onCreate swaps in the content frame, and the first onResume builds the views, wires the pager
 * and tabs, and calls update. update starts one fetch per stale page; each result is written to
 * the database and handed to the pager adapter through SingleLineOperator. selectPageIndex is
 * shared by the pager, the tab strip and every analytics label, so each path that changes the page
 * must set it first.
 */
package jp.co.solnevan.mtl.osharetenki.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.solnevan.mtl.osharetenki.Exclusive;
import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.adapter.PastFashionPagerAdapter;
import jp.co.solnevan.mtl.osharetenki.adapter.PastFashionTabAdapter;
import jp.co.solnevan.mtl.osharetenki.api.JSONLoader;
import jp.co.solnevan.mtl.osharetenki.db.dao.PastFashionDao;
import jp.co.solnevan.mtl.osharetenki.db.dto.PastFashionDto;
import jp.co.solnevan.mtl.osharetenki.dto.CustomDialogDto;
import jp.co.solnevan.mtl.osharetenki.dto.TimeLineItemDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseTimeLineDataContentsDto;
import jp.co.solnevan.mtl.osharetenki.fragment.CustomDialogFragment;
import jp.co.solnevan.mtl.osharetenki.lib.ErrorTracker;
import jp.co.solnevan.mtl.osharetenki.lib.GoogleTrackerAccesser;
import jp.co.solnevan.mtl.osharetenki.lib.LeanplumTracker;
import jp.co.solnevan.mtl.osharetenki.main.MainActivityViewManager;
import jp.co.solnevan.mtl.osharetenki.main.TimeLineManager;
import jp.co.solnevan.mtl.osharetenki.popup.DialogCollection;
import jp.co.solnevan.mtl.osharetenki.task.APIResultListener;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;
import jp.co.solnevan.mtl.osharetenki.util.SingleLineOperator;
import jp.co.solnevan.mtl.osharetenki.widget.HorizontalListTabView;
import jp.co.solnevan.mtl.osharetenki.widget.HorizontalListViewEx;
import jp.co.solnevan.mtl.osharetenki.widget.LockView;
import jp.co.solnevan.mtl.osharetenki.widget.LoopViewPager;
import jp.co.solnevan.mtl.osharetenki.widget.SwipeProgressBarEx;
import jp.co.solnevan.mtl.osharetenki.widget.SwipeRefreshLayoutEx;

/**
 * Also receives the no-connection dialog's callbacks, because update shows that dialog with id 80
 * and this class is its listener.
 */
public class PastFashionActivity extends RecruitWeatherBaseActivity implements CustomDialogFragment.CustomDialogListener {

	public static final String TAG = PastFashionActivity.class.getSimpleName();
	public static final String GA_CATEGORY = "select_coordinate";
	/**
	 * Analytics labels indexed by selectPageIndex, so they must follow the page order produced by
	 * convertWearIdToPageIndex; an index outside 0..4 would throw.
	 */
	public static final String[] GA_TAB_NAMES = {"半袖", "長袖", "セーター", "ハーフコート", "コート"};

	/** 自動消去ボタンの遅延時間 */
	private static final int AUTO_DISPOSE_TIMER_DELAY = 1000;

	private PastFashionDao pastFashionDao;
	private LoopViewPager pager;
	private PastFashionPagerAdapter pagerAdapter;
	private HorizontalListTabView tab;
	private PastFashionTabAdapter tabAdapter;
	private LinearLayout mainHeader;
	private SwipeRefreshLayoutEx refresh;
	private LockView lockScreen;
	private Animation disposeButtonAnimation;
	/**
	 * Pixel height of the tab header; hideDistance is clamped to it in several places.
	 */
	private int mainHeaderHeight;
	private Timer disposeButtonTimer;
	/**
	 * Pixels by which the header is pushed up (translationY is -hideDistance); 0 means fully
	 * shown.
	 */
	private int hideDistance;
	/**
	 * Set on touch release when hideDistance has run past the header height, so the next scroll
	 * clamps it back before moving the header.
	 */
	private boolean isResettingHideHeader;
	private ImageButton mScrollUpButton;

	/**
	 * Fetches still outstanding; update increments it per request, and each result or error
	 * decrements it.
	 */
	private int refreshingCount = 0;
	private int tabWidth;
	/**
	 * -1 until the first onPageScrolled call, which seeds it with the current position.
	 */
	private int previousPosition = -1;
	/**
	 * Current page, 0..4; read by the tab, the pager adapter and all analytics labels.
	 */
	private int selectPageIndex;
	private float previousPositionOffset;
	/**
	 * Tab offset in pixels computed on the previous onPageScrolled call; the difference to the new
	 * offset is what the tabs are moved by.
	 */
	private int previousX;
	private int scrollDirection;
	/**
	 * Last pager scroll state: 0 stopped, 1 dragging, 2 scrolling on its own, as handled in
	 * onPageScrollStateChanged.
	 */
	private int previousState;
	/**
	 * The header and button only follow list scrolls while this is true; it is cleared on page
	 * changes and by the scroll-up button.
	 */
	private boolean isTouchingListView;

	/**
	 * Direction of the current pager swipe, decided once per swipe and reset to IDLE when the
	 * pager stops.
	 */
	public static class ScrollDirection {
		public static final int IDLE = 0;
		public static final int LEFT = 1;
		public static final int RIGHT = 2;
	}

	/** タブのスクロールを抑制 */
	private boolean isSuppressScrollingTab;
	/** ページの切り替えを抑制 */
	private boolean isSuppressChangingPage;

	/**
	 * Content is not built here: pager is set to null so the first onResume builds it in
	 * setupViews. If R.id.main is absent, neither the action bar nor the drawer is set up.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		mBaseActivity = this;

		// ドロワーの幅を調整
		setDrawerWidth(mBaseActivity, (ViewGroup) findViewById(R.id.left_drawer));

		ViewGroup mainVew = (ViewGroup) findViewById(R.id.main);
		if(mainVew != null) {
			// Viewの抜き換え
			mainVew.removeAllViews();
			ViewGroup contentsParent = (ViewGroup) getLayoutInflater().inflate(
					R.layout.common_contents_parent,
					mainVew,
					false);
			mainVew.addView(contentsParent, new ViewGroup.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT));

			// ActionBar
			setupActionBar(getString(R.string.header_title_select_coordinate));

			// NavigationDrawer
			setupNavigationDrawer();
			enableNavigationDrawer(true);
			syncDrawerToggle();

			setSimpleName(TAG);
			pager = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, whereas setupViews only does work the first time.
		initDensity(mBaseActivity, TAG + ",onResume()");
		setupViews();
	}

	/**
	 * Guarded by pager == null, so the views, listeners and adapters are created once per activity
	 * instance.
	 */
	private void setupViews() {
		if(!isFinishing() && pager == null) {
			ViewGroup contentView = (ViewGroup) getLayoutInflater().inflate(
					R.layout.activity_contents_past_fashion,
					(ViewGroup) findViewById(R.id.contents_parent),
					false);
			((ViewGroup) findViewById(R.id.contents_parent)).addView(contentView, new ViewGroup.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT));

			pastFashionDao = new PastFashionDao(mContext);
			// With no stored value the start id is 1, giving page 0; a stored id of 5 gives (5 -
			// 1) / 2 = 2.
			int startPageWaerId = PreferenceUtils.getInt(mContext, "past_fashion_start_wear_id", 1);
			selectPageIndex = convertWearIdToPageIndex(startPageWaerId);
			pager = (LoopViewPager) findViewById(R.id.past_fashion_pager);
			tab = (HorizontalListTabView) findViewById(R.id.past_fashion_tab);
			mainHeader = (LinearLayout) findViewById(R.id.past_fashion_tab_area);
			// The header height equals the tab strip height, so hiding it fully moves it up by
			// exactly one strip.
			mainHeaderHeight = getResources().getDimensionPixelSize(R.dimen.pager_tab_strip_height);

			refresh = (SwipeRefreshLayoutEx) findViewById(R.id.refresh);
			refresh.setOnRefreshListener(refreshListener);
			refresh.setSwipeProgressListener(progressListener);
			refresh.setColorScheme(
					R.color.swipe_refresh_layout_color_01,
					R.color.swipe_refresh_layout_color_02,
					R.color.swipe_refresh_layout_color_03,
					R.color.swipe_refresh_layout_color_04);

			lockScreen = (LockView) findViewById(R.id.lock_screen);

			mScrollUpButton = (ImageButton) findViewById(R.id.scroll_up_button);
			// Resets the current page's list to the top and hides the button at once. The pending
			// auto-hide timer is cancelled so it cannot start a second fade-out.
			mScrollUpButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(pagerAdapter != null) {
						isTouchingListView = false;
						pagerAdapter.resetScrollPosition(selectPageIndex);

						// ボタンが消えていない場合は消す
						if(!isScrollUpButtonAnimationRunning && scrollUpButtonShown) {
							if(disposeButtonTimer != null) disposeButtonTimer.cancel();
							mScrollUpButton.startAnimation(disposeButtonAnimation);
							scrollUpButtonShown = false;
						}
					}
				}
			});
			// The list must be scrolled at least this many pixels from the top (topPotision <=
			// -margin) before the button may appear.
			marginDisplayFloatingButton = getResources().getDimensionPixelSize(R.dimen.pager_tab_strip_height);
			loadScrollUpButtonAnimations();

			tabWidth = getResources().getDimensionPixelSize(R.dimen.past_fashion_tab_width);

			GoogleTrackerAccesser.trackPageGA(mContext, GA_CATEGORY);

			// Must run before update, which does nothing while pagerAdapter is null.
			initPagerAndTab();
			update(false);
		}
	}

	/**
	 * The home button goes to the drawer toggle only when the drawer is enabled and the toggle
	 * handles the item; otherwise the base class decides.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch(item.getItemId()) {
			case android.R.id.home:
				if(mDrawerToggle == null ||
						!navigationDrawerEnabled ||
						!mDrawerToggle.onOptionsItemSelected(item)) {
					result = super.onOptionsItemSelected(item);
				} else {
					result = true;
				}
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;
	}

	/** 過去コーデ取得結果 */
	private APIResultListener apiResultListener = new APIResultListener() {
		@Override
		public void onResult(int APIType, final int id, final String rawJSON) {
			refreshingCount--;

			if(rawJSON != null && rawJSON.length() > 0) {
				// id here is the wear id sent with the request, so it maps to the page whose list
				// must be refreshed.
				final int index = convertWearIdToPageIndex(id);
				// Insert and list refresh run as one queued operation, so the adapter reloads only
				// after the new row is written.
				SingleLineOperator.getInstance().leave(new SingleLineOperator.Operation() {
					@Override
					public void operate() {
						// DBに保存
						PastFashionDto dto = new PastFashionDto();
						dto.wearId = id;
						dto.json = rawJSON;
						pastFashionDao.insert(dto);

						// PastFashionPagerAdapter内のlistをリフレッシュ
						pagerAdapter.refreshList(index, handler);
					}
				});

				if(refresh != null) {
					// 現在のページか全件の取得が終わった時にインジケーターを止める
					if(selectPageIndex == index || refreshingCount == 0) {
						refresh.setRefreshing(false);
					}
				}
			}
		}

		@Override
		public void onError(int APIType, int errortype, String errorCode, int errorCodeInt) {
			// On failure the indicator stops only once no fetch remains pending.
			refreshingCount--;
			if(refresh != null && refreshingCount == 0) {
				refresh.setRefreshing(false);
			}
			ErrorTracker.getInstance(mContext).
				trackNetworkError(APIType, errorCode, errorCodeInt, null);
		}
	};

	/**
	 * A pull to refresh forces a refetch of all five pages, whatever their age.
	 */
	private SwipeRefreshLayoutEx.OnRefreshListener refreshListener = new SwipeRefreshLayoutEx.OnRefreshListener() {
		@Override
		public void onRefresh() {
			update(true);

			// GA Event
			String label = GA_TAB_NAMES[selectPageIndex];
			GoogleTrackerAccesser.trackEventGA(mContext, GA_CATEGORY, "reload", label, null);

			resetHeaderVerticalPosition();
		}

		@Override
		public void onCancel() {
			// The header is shown again, and a visible button gets its one-second auto-hide.
			resetHeaderVerticalPosition();

			if(scrollUpButtonShown || mScrollUpButton.getVisibility() == View.VISIBLE) {
				startDisposeButtonTimerTask();
			}
		}
	};

	private SwipeProgressBarEx.SwipeProgressListener progressListener = new SwipeProgressBarEx.SwipeProgressListener() {
		@Override
		public void onStart() {
		}

		@Override
		public void onFinish() {
			// When the progress bar finishes, a still-visible button is scheduled to fade out.
			if(scrollUpButtonShown || mScrollUpButton.getVisibility() == View.VISIBLE) {
				startDisposeButtonTimerTask();
			}
		}
	};

	/**
	 * Handed to the pager adapter so the page views can drive this activity's refresh layout: its
	 * refreshing state and its pull percentage.
	 */
	private SwipeRefreshLayoutEx.SynchronizeIndicatorListener synchronizeIndicatorListener = new SwipeRefreshLayoutEx.SynchronizeIndicatorListener() {
		@Override
		public void onSetRefreshing(boolean refreshing) {
			if (refresh != null) {
				refresh.setRefreshing(refreshing);
			}
		}

		@Override
		public void onChangePercentage(float percentage) {
			if (refresh != null) {
				refresh.setTriggerPercentage(percentage);
			}
		}
	};

	private TimeLineManager.TimeLineListener timeLineListener = new TimeLineManager.TimeLineListener() {
		@Override
		public void onClick(View view, Object tag) {
			// Exclusive's flag is a shared static, so a tap that arrives while it is set is
			// dropped; it is cleared at the end of the block whatever the outcome.
			synchronized(Exclusive.mOnClickExclusiveLock){
				if(!Exclusive.mOnClickExclusiveMainFlag){
					Exclusive.mOnClickExclusiveMainFlag = true;
				}else{
					return;
				}

				if(tag instanceof ApiResponseTimeLineDataContentsDto) {
					ApiResponseTimeLineDataContentsDto contentsDto = (ApiResponseTimeLineDataContentsDto) tag;
					// Only "fashion" entries open the detail screen; other types just release the
					// flag.
					if("fashion".equals(contentsDto.type)) {
						Intent intent = new Intent(mContext, FashionDetailActivity.class);
						intent.putExtra("fashion_data", contentsDto.fashion.get(0));

						GaLabel gaLabel = new GaLabel(mContext, GA_TAB_NAMES[selectPageIndex]).appendLabelFashionCategory(contentsDto);
						// The id fashion_image_N_K is the K-th image of an N-image layout, so it
						// selects fashion_items[K - 1]; for example, fashion_image_5_3 sends item
						// index 2. The same GaLabel is extended before the second event, so both
						// events get the full label.
						switch(view.getId()) {
							case R.id.fashion_image_1_1:
							case R.id.fashion_image_2_1:
							case R.id.fashion_image_3_1:
							case R.id.fashion_image_4_1:
							case R.id.fashion_image_5_1:
							case R.id.fashion_image_6_1:
							case R.id.fashion_image_7_1:
								intent.putExtra("selected_fashion", contentsDto.fashion.get(0).fashion_items.get(0));
								GoogleTrackerAccesser.trackEventGA(mContext, GA_CATEGORY, "image_tapped", gaLabel.appendLabelFashionItemCount(contentsDto).appendLabelFashionItemId(contentsDto, 0).getLabel(), null);
								LeanplumTracker.getInstance().track("select_coordinate_image_tapped", "coord_label", gaLabel.getLabel());
								break;
							case R.id.fashion_image_2_2:
							case R.id.fashion_image_3_2:
							case R.id.fashion_image_4_2:
							case R.id.fashion_image_5_2:
							case R.id.fashion_image_6_2:
							case R.id.fashion_image_7_2:
								intent.putExtra("selected_fashion", contentsDto.fashion.get(0).fashion_items.get(1));
								GoogleTrackerAccesser.trackEventGA(mContext, GA_CATEGORY, "image_tapped", gaLabel.appendLabelFashionItemCount(contentsDto).appendLabelFashionItemId(contentsDto, 1).getLabel(), null);
								LeanplumTracker.getInstance().track("select_coordinate_image_tapped", "coord_label", gaLabel.getLabel());
								break;
							case R.id.fashion_image_3_3:
							case R.id.fashion_image_4_3:
							case R.id.fashion_image_5_3:
							case R.id.fashion_image_6_3:
							case R.id.fashion_image_7_3:
								intent.putExtra("selected_fashion", contentsDto.fashion.get(0).fashion_items.get(2));
								GoogleTrackerAccesser.trackEventGA(mContext, GA_CATEGORY, "image_tapped", gaLabel.appendLabelFashionItemCount(contentsDto).appendLabelFashionItemId(contentsDto, 2).getLabel(), null);
								LeanplumTracker.getInstance().track("select_coordinate_image_tapped", "coord_label", gaLabel.getLabel());
								break;
							case R.id.fashion_image_4_4:
							case R.id.fashion_image_5_4:
							case R.id.fashion_image_6_4:
							case R.id.fashion_image_7_4:
								intent.putExtra("selected_fashion", contentsDto.fashion.get(0).fashion_items.get(3));
								GoogleTrackerAccesser.trackEventGA(mContext, GA_CATEGORY, "image_tapped", gaLabel.appendLabelFashionItemCount(contentsDto).appendLabelFashionItemId(contentsDto, 3).getLabel(), null);
								LeanplumTracker.getInstance().track("select_coordinate_image_tapped", "coord_label", gaLabel.getLabel());
								break;
							case R.id.fashion_image_5_5:
							case R.id.fashion_image_6_5:
							case R.id.fashion_image_7_5:
								intent.putExtra("selected_fashion", contentsDto.fashion.get(0).fashion_items.get(4));
								GoogleTrackerAccesser.trackEventGA(mContext, GA_CATEGORY, "image_tapped", gaLabel.appendLabelFashionItemCount(contentsDto).appendLabelFashionItemId(contentsDto, 4).getLabel(), null);
								LeanplumTracker.getInstance().track("select_coordinate_image_tapped", "coord_label", gaLabel.getLabel());
								break;
							case R.id.fashion_image_6_6:
							case R.id.fashion_image_7_6:
								intent.putExtra("selected_fashion", contentsDto.fashion.get(0).fashion_items.get(5));
								GoogleTrackerAccesser.trackEventGA(mContext, GA_CATEGORY, "image_tapped", gaLabel.appendLabelFashionItemCount(contentsDto).appendLabelFashionItemId(contentsDto, 5).getLabel(), null);
								LeanplumTracker.getInstance().track("select_coordinate_image_tapped", "coord_label", gaLabel.getLabel());
								break;
							case R.id.fashion_image_7_7:
								intent.putExtra("selected_fashion", contentsDto.fashion.get(0).fashion_items.get(6));
								GoogleTrackerAccesser.trackEventGA(mContext, GA_CATEGORY, "image_tapped", gaLabel.appendLabelFashionItemCount(contentsDto).appendLabelFashionItemId(contentsDto, 6).getLabel(), null);
								LeanplumTracker.getInstance().track("select_coordinate_image_tapped", "coord_label", gaLabel.getLabel());
								break;
						}
						// Starts even if no image id matched, in which case no selected_fashion
						// extra is attached.
						startActivity(intent);
					}
				}

				Exclusive.mOnClickExclusiveMainFlag = false;
			}
		}

		@Override
		public void onDisplayed(int listId, int drawCount, ArrayList<TimeLineItemDto> listTimeLineItemDto) {
		}
	};

	private AdapterView.OnItemClickListener tabListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// The first loop below finds which visible child was tapped. Child 1 is the selected
			// tab, so tapping it does nothing.
			if(pager == null || tabAdapter == null || tab == null) return;

			// タップされたタブの子View上の位置を求める
			int tabIndex;
			for(tabIndex = 0; tabIndex < tab.getChildCount(); tabIndex++) {
				if(view.equals(tab.getChildAt(tabIndex))) break;
			}
			final int tabIndexFinal = tabIndex;

			// 選択中のタブは移動しない
			if(1 == tabIndexFinal) return;
			isSuppressScrollingTab = false;
			// position is the tab adapter's looping index, so % 5 gives the page; for example, 502
			// gives page 2.
			selectPageIndex = (position % 5);

			final int positionFinal = position;
			pager.setCurrentItem(selectPageIndex, false);
			pagerAdapter.setScrollListener(selectPageIndex, onScrollListener);
			tabAdapter.setSelectedPosition(selectPageIndex);
			tab.setSuppressStickyScroll(true);

			// 遅延させてタブをスクロール
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					isSuppressChangingPage = true;
					// Both branches end at (position - 1) * tabWidth, which leaves the tapped tab
					// one after the first visible one, the slot used for the selected tab
					// elsewhere. A tap on child 0 starts one tab to the right of it.
					if(tabIndexFinal == 0) {
						tab.scroll(positionFinal * tabWidth, (positionFinal - 1) * tabWidth);
					} else {
						tab.scroll((positionFinal - 2) * tabWidth, (positionFinal - 1) * tabWidth);
					}
				}
			}, 100L);
		}
	};

	/**
	 * メインヘッダーの制御まわりの処理
	 */

	private int marginDisplayFloatingButton;

	/**
	 * Attached only to the current page's list via setScrollListener. It hides or shows the header
	 * by the scrolled distance and controls the floating button.
	 */
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		// Heights of the first item and of any later item, each captured once and used to estimate
		// how far the list has scrolled.
		int topHeight = 0;
		int middleHeight = 0;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// When scrolling stops, the button's auto-hide starts, or is deferred to the end of a
			// running show animation.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// FloatingButtonが表示されていたら1秒後に非表示にするタイマーを実行
				if(!isScrollUpButtonAnimationRunning) {
					if(scrollUpButtonShown || mScrollUpButton.getVisibility() == View.VISIBLE) {
						startDisposeButtonTimerTask();
					}
				} else {
					hasPendingDisposeAnimation = true;
				}

				// Near the top, the header cannot be hidden by more than the list has scrolled.
				// For example, with header 48, offset 20 and hideDistance 48, hideDistance becomes
				// 20.
				if(view != null && view.getChildCount() > 0) {
					int childOffset = Math.abs(view.getChildAt(0).getTop());
					if(view.getFirstVisiblePosition() == 0 && childOffset < hideDistance) {
						if(mainHeaderHeight > childOffset) {
							hideDistance = childOffset;
						} else {
							hideDistance = mainHeaderHeight;
						}
						mainHeader.setTranslationY(-hideDistance);
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if(view.getChildCount() > 0) {
				// 最初に見えているアイテムの高さを取得
				if(topHeight == 0 && firstVisibleItem == 0) {
					topHeight = view.getChildAt(0).getHeight();
				} else if(middleHeight == 0 && firstVisibleItem > 0) {
					middleHeight = view.getChildAt(0).getHeight();
				}
				// Approximate scroll offset in pixels, zero or negative. With topHeight 300,
				// middleHeight 200, firstVisibleItem 3 and child top -50, it is -300 - 600 - 50 =
				// -950.
				int topPotision = (firstVisibleItem > 0 ? -topHeight : 0) + (-middleHeight * firstVisibleItem) + view.getChildAt(0).getTop();
				// An offset of exactly 0 means the list is at the top, so the header is fully
				// restored instead.
				if(topPotision != 0) {
					if(isTouchingListView) {

						// A smaller offset means the content moved up, so the header hides by the
						// same number of pixels. This is not clamped here, so hideDistance can
						// exceed the header height until the touch-release reset applies.
						if(previousScrollY > topPotision) {
							// 上にスクロール(ヘッダーを非表示にする)
							hideDistance = hideDistance + Math.abs(topPotision - previousScrollY);

							// スクロールのアニメーションが終了した後でヘッダーの高さよりも非表示距離が長くなっていた場合ヘッダーの高さに修正
							if(isResettingHideHeader && mainHeaderHeight < hideDistance) {
								hideDistance = mainHeaderHeight;
							}
							mainHeader.setTranslationY(-hideDistance);

							// フローティングボタンを非表示にする
							if(!isScrollUpButtonAnimationRunning && scrollUpButtonShown) {
								if(disposeButtonTimer != null) disposeButtonTimer.cancel();
								mScrollUpButton.startAnimation(disposeButtonAnimation);
								scrollUpButtonShown = false;
							}
						} else if(previousScrollY < topPotision) {
							// 下にスクロール(ヘッダーを表示させる)
							if(isResettingHideHeader) {
								hideDistance = mainHeaderHeight;
								isResettingHideHeader = false;
							}
							hideDistance = hideDistance - Math.abs(topPotision - previousScrollY);
							if(hideDistance < 0) hideDistance = 0;

							mainHeader.setTranslationY(-hideDistance);

							// フローティングボタンを表示
							if(!isScrollUpButtonAnimationRunning && !scrollUpButtonShown && marginDisplayFloatingButton <= -previousScrollY) {
								isScrollUpButtonAnimationRunning = true;
								mScrollUpButton.startAnimation(showButtonAnimation);
								mScrollUpButton.setVisibility(View.VISIBLE);
								scrollUpButtonShown = true;
							}
						}

						if(!isScrollUpButtonAnimationRunning) {
							// Within the margin of the top the button is not wanted: it fades out
							// if shown, otherwise any pending timer is dropped.
							if(marginDisplayFloatingButton > -topPotision) {
								// ボタンが表示中ならボタンを消し、そうでなければタイマーを止める
								if(scrollUpButtonShown || mScrollUpButton.getVisibility() == View.VISIBLE) {
									mScrollUpButton.startAnimation(disposeButtonAnimation);
									scrollUpButtonShown = false;
								} else if(disposeButtonTimer != null) {
									disposeButtonTimer.cancel();
									disposeButtonTimer = null;
								}
							}
						} else if(marginDisplayFloatingButton > -topPotision && scrollUpButtonShown) {
							// An animation is running, so the fade-out is left for the animation
							// listener to schedule.
							hasPendingDisposeAnimation = true;
						}
					}
					// Stored only for non-zero offsets, so the next delta is measured from this
					// call.
					previousScrollY = topPotision;

					pagerAdapter.onScrolled();
				} else {
					resetHeaderVerticalPosition();
				}
			}
		}
	};

	// ListViewにタッチしたかを判断するリスナー
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					isTouchingListView = true;
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					if(mainHeaderHeight < hideDistance) {
						isResettingHideHeader = true;
					}
					break;
			}
			return false;
		}
	};

	/**
	 * One-shot: it removes itself first, so only the tab's first layout runs it.
	 */
	private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
		@Override
		public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			tab.removeOnLayoutChangeListener(layoutChangeListener);
			pagerAdapter.setScrollListener(selectPageIndex, onScrollListener);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(tab != null) {
						// The offset 500 is a multiple of 5, so this selects the tab before the
						// selected one as first visible. For example, page 2 selects 501 (501 % 5
						// = 1), which puts page 2 in child slot 1.
						tab.setSelection(selectPageIndex + 500 - 1);
					}
				}
			}, 100L);
			tabAdapter.setVisibleTitle(true);
			tabAdapter.notifyDataSetChanged();
			// Removes the lock screen that initPagerAndTab showed before the tabs were laid out.
			lockScreen.setVisibility(View.GONE);
		}
	};


	/**
	 * Builds a comma-separated analytics label in place; each append returns this, and skips
	 * itself when its data is missing.
	 */
	public static class GaLabel {
		private Context context;
		private StringBuffer label;
		private String delimiter = ",";

		public GaLabel(Context context, String label) {
			this.context = context;
			this.label = new StringBuffer(label);
		}

		public String getLabel() {
			return label.toString();
		}

		public GaLabel appendLabelFashionId(ApiResponseTimeLineDataContentsDto contentsDto){
			if(contentsDto.fashion != null) {
				label.append(delimiter + String.valueOf(contentsDto.fashion.get(0).fashion_id));
			}
			return this;
		}

		public GaLabel appendLabelFashionCategory(ApiResponseTimeLineDataContentsDto contentsDto){
			if(contentsDto.fashion != null) {
				label.append(delimiter + MainActivityViewManager.getCategoryNameFromId(
						context,
						contentsDto.fashion.get(0).category_id.intValue()));
			}
			return this;
		}

		public GaLabel appendLabelFashionItemCount(ApiResponseTimeLineDataContentsDto contentsDto) {
			if(contentsDto.fashion != null && contentsDto.fashion.get(0).fashion_items != null) {
				// The count is followed by the counter character "枚".
				label.append(delimiter + String.valueOf(contentsDto.fashion.get(0).fashion_items.size())+"枚");
			}
			return this;
		}

		public GaLabel appendLabelFashionItemId(ApiResponseTimeLineDataContentsDto contentsDto, int which) {
			if(contentsDto.fashion != null && contentsDto.fashion.get(0).fashion_items != null) {
				// An item index outside the list is skipped, leaving the label unchanged.
				if(which >= 0 && which < contentsDto.fashion.get(0).fashion_items.size()) {
					label.append(delimiter + String.valueOf(contentsDto.fashion.get(0).fashion_items.get(which).fashion_item_id));
				}
			}
			return this;
		}

	}


	/** 現在の位置 */
	private int previousScrollY = 0;
	/** ボタンのアニメーション実行中のフラグ */
	private boolean isScrollUpButtonAnimationRunning = false;
	/** ボタン表示のフラグ */
	private boolean scrollUpButtonShown = false;
	/** 自動消去待ちのフラグ */
	private boolean hasPendingDisposeAnimation = false;

	/**
	 *  アニメーションの設定
	 **/
	/** 表示アニメーション */
	private Animation showButtonAnimation;

	/**
	 * Shared by both button animations; the equals checks below tell them apart.
	 */
	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) {
			isScrollUpButtonAnimationRunning = false;
			// The fade-out does not change visibility, so it is set here after it ends.
			if(animation.equals(disposeButtonAnimation)) mScrollUpButton.setVisibility(View.INVISIBLE);
			// A fade-out requested while the show animation was running is scheduled now.
			if(animation.equals(showButtonAnimation) && hasPendingDisposeAnimation) {
				hasPendingDisposeAnimation = false;
				startDisposeButtonTimerTask();
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
			// isScrollUpButtonAnimationRunning is also set by hand before the show animation
			// starts, because this callback runs only after startAnimation.
			isScrollUpButtonAnimationRunning = true;
		}
	};

	/**
	 * Puts the header fully in view. previousScrollY is zeroed so the next scroll delta is
	 * measured from the top.
	 */
	private void resetHeaderVerticalPosition() {
		if(mainHeader != null) {
			previousScrollY = 0;
			hideDistance = 0;
			mainHeader.setTranslationY(0);
		}
	}

	/**
	 * The listener identifies animations by instance, so these two fields must hold the objects
	 * passed to startAnimation.
	 */
	private void loadScrollUpButtonAnimations() {
		showButtonAnimation	= AnimationUtils.loadAnimation(mContext, R.anim.scrollup_button_fadein);
		showButtonAnimation.setAnimationListener(animationListener);

		// 非表示アニメーション
		disposeButtonAnimation = AnimationUtils.loadAnimation(mContext, R.anim.scrollup_button_fadeout);
		disposeButtonAnimation.setAnimationListener(animationListener);
	}

	/** 一定時間後にボタンを非表示にするタイマーを開始 */
	private void startDisposeButtonTimerTask() {
		// Only one timer is pending at a time; each call restarts the 1000 ms countdown from now.
		if(disposeButtonTimer != null) disposeButtonTimer.cancel();
		disposeButtonTimer = new Timer();
		disposeButtonTimer.schedule(new DisposeButtonTimerTask(), AUTO_DISPOSE_TIMER_DELAY);
	}

	/** ボタンを非表示にするタスク */
	private class DisposeButtonTimerTask extends TimerTask {
		@Override
		public void run() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(scrollUpButtonShown || mScrollUpButton.getVisibility() == View.VISIBLE) {
						mScrollUpButton.startAnimation(disposeButtonAnimation);
						scrollUpButtonShown = false;
					}
				}
			});
		}
	}

	/**
	 * ヘッダー制御のエンド
	 */


	/**
	 * Pagerとタブの初期化
	 */
	private void initPagerAndTab() {
		// Runs once, while pagerAdapter is null. i takes 1, 3, 5, 7, 9, so list slot k holds wear
		// id 2k + 1, matching convertWearIdToPageIndex.
		if(pagerAdapter == null) {
			ArrayList<PastFashionDto> dtoList = new ArrayList<PastFashionDto>();
			ArrayList<Integer> titleList = new ArrayList<Integer>();
			for(int i = 1; i <= 9; i = i+2) {
				titleList.add(i);
				dtoList.add(pastFashionDao.extract(i));
			}
			// Blocks input until layoutChangeListener has positioned the tabs.
			lockScreen.setVisibility(View.VISIBLE);
			pagerAdapter = new PastFashionPagerAdapter(mBaseActivity, handler, dtoList, refreshListener, progressListener, synchronizeIndicatorListener, timeLineListener, onTouchListener);
			pager.setAdapter(pagerAdapter);

			pager.setOnPageChangeListener(new LoopViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					// An int compared to 0.0f: any horizontal movement resets the header.
					if(0.0f != positionOffsetPixels) {
						resetHeaderVerticalPosition();
					}

					if(-1 == previousPosition) previousPosition = position;

					// タブの制御
					if(tab == null) return;

					if(isSuppressScrollingTab) return;

					// 方向を調べる
					if(scrollDirection == ScrollDirection.IDLE) {
						// calculatedData is the distance between the previous and current
						// fractional positions; a move across the 4/0 loop seam gives a distance
						// between 4 and 5. For example, 2.0 to 1.8 and 0.0 to 4.7 both give LEFT,
						// while 0.0 to 0.3 gives RIGHT.
						float calculatedData = Math.abs((position + positionOffset) - (previousPosition + previousPositionOffset));
						if(((position + positionOffset) < (previousPosition + previousPositionOffset) && (4 > calculatedData  || 5 < calculatedData)) ||
								((position + positionOffset) > (previousPosition + previousPositionOffset) && 4 < calculatedData  && 5 > calculatedData )) {
							scrollDirection = ScrollDirection.LEFT;
							previousX = tabWidth;
						} else {
							scrollDirection = ScrollDirection.RIGHT;
							previousX = 0;
						}
					}
					// ドラッグ中に停止させたとき(=0.0fと1.0fになったとき)の補正
					if(1 == previousState) {
						if(0.1f > previousPositionOffset && 0.9f < positionOffset) {
							previousX = tabWidth;
						} else if(0.9f < previousPositionOffset && 0.1f > positionOffset) {
							previousX = 0;
						}
						// ページが切り替わったときの補正
						if(previousPosition != position) {
							adjustTabPosition();
						}
					}
					// オフセットの計算
					int x;
					// Not dragging and the offset is 0, so the pager has landed: x is a full tab
					// width if the page changed, otherwise 0.
					if(1 != previousState && 0.0f == positionOffset) {
						// ドラッグ中以外でオフセットが0のとき
						if(ScrollDirection.RIGHT == scrollDirection && previousPosition != position) {
							x = tabWidth;
						} else if(ScrollDirection.LEFT == scrollDirection && previousPosition != position) {
							x = tabWidth;
						} else {
							x = 0;
						}
					} else {
						// オフセットに応じた位置
						x = (int) (tabWidth * positionOffset);
					}
					// 移動量の計算
					int updateWidth = previousX - x;
					// タブの同期
					tab.layoutChildren(updateWidth);

					// スクロールの最終で消す
					if(2 == previousState && (0.01f > positionOffset || 0.99f < positionOffset)) {
						lockScreen.setVisibility(View.GONE);
					}

					previousX = x;
					previousPosition = position;
					previousPositionOffset = positionOffset;
				}

				@Override
				public void onPageSelected(int position) {
					// selectPageIndex comes from the pager itself, while the tab adapter and pager
					// adapter receive the callback's position.
					selectPageIndex = pager.getCurrentItem();
					tabAdapter.setSelectedPosition(position);

					changeTabHighLight();

					// GA Event
					String label = GA_TAB_NAMES[selectPageIndex];
					GoogleTrackerAccesser.trackEventGA(mContext, GA_CATEGORY, "display", label, null);

					LeanplumTracker.getInstance().track("select_coordinate_display", "tab_name", label);

					PastFashionPagerAdapter.ViewHolder viewHolder = pagerAdapter.getViewHolder(selectPageIndex);
					if(viewHolder != null && viewHolder.listView != null) {
						// Reports at most the first two items of the page, stopping early if the
						// list is missing or shorter.
						for(int i = 0; i < 2; i++) { // 先頭2件を計測
							if(viewHolder.adapter == null || viewHolder.adapter.list == null) break;
							if(i < viewHolder.adapter.list.size()) {
								ApiResponseTimeLineDataContentsDto contentsDto = viewHolder.adapter.list.get(i).contents;

								// GA Event 画像表示
								GaLabel gaLabel = new GaLabel(mContext, GA_TAB_NAMES[selectPageIndex]);
								label = gaLabel.appendLabelFashionCategory(contentsDto).appendLabelFashionItemCount(contentsDto).appendLabelFashionId(contentsDto).getLabel();
								GoogleTrackerAccesser.trackEventGA(mContext, GA_CATEGORY, "image_display", label, null);
							}
						}
					}
					pagerAdapter.setSelectedPosition(position);
				}

				@Override
				public void onPageScrollStateChanged(int state) {

					// ドラッグ開始
					if(1 == state) {
						tab.setSuppressStickyScroll(true);
						pagerAdapter.setScrollListener(selectPageIndex, null);
					}

					// 停止
					if(state == 0) {
						lockScreen.setVisibility(View.GONE);
						scrollDirection = ScrollDirection.IDLE;
						isSuppressScrollingTab = false;
						selectPageIndex = pager.getCurrentItem();
						isTouchingListView = false;
						pagerAdapter.setScrollListener(selectPageIndex, onScrollListener);

						// アライメント
						adjustTabPosition();
						changeTabHighLight();
					}

					// 自動スクロール中
					if(2 == state) {
						// The lock screen blocks touches until the pager stops.
						lockScreen.setVisibility(View.VISIBLE);
						isTouchingListView = false;
					}

					previousState = state;
				}
			});

			tabAdapter = new PastFashionTabAdapter(mBaseActivity, titleList);
			// Titles stay hidden until layoutChangeListener has scrolled the strip into place.
			tabAdapter.setVisibleTitle(false);
			tabAdapter.setSelectedPosition(selectPageIndex);
			tab.setAdapter(tabAdapter);
			tab.setOnItemClickListener(tabListener);
			tab.setOnScrollStateChangedListener(new HorizontalListViewEx.OnScrollStateChangedListener() {
				@Override
				public void onScrollStateChanged(HorizontalListViewEx.OnScrollStateChangedListener.ScrollState scrollState) {
					if(HorizontalListViewEx.OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE == scrollState) {
						// Posted so the strip's final positions are read. Unless a tab tap is in
						// progress, the page is the one after the first visible tab; for example,
						// 503 gives 504 % 5 = 4.
						handler.post(new Runnable() {
							@Override
							public void run() {
								if(!isSuppressChangingPage) {
									isSuppressScrollingTab = false;
									selectPageIndex = ((tab.getFirstVisiblePosition() + 1) % 5);
									pager.setCurrentItem(selectPageIndex, false);
									pagerAdapter.setScrollListener(selectPageIndex, onScrollListener);
									tabAdapter.setSelectedPosition(selectPageIndex);
								}
								adjustTabPosition();
								changeTabHighLight();

								// Clears the flag set by tabListener's delayed scroll, so later
								// idle events select pages again.
								isSuppressChangingPage = false;
							}
						});
					} else {
						// Any tab movement puts the header fully back in view.
						resetHeaderVerticalPosition();
					}
				}
			});
			tab.setOnTouchCancelListener(new HorizontalListViewEx.OnTouchCancelListener() {
				@Override
				public void onTouchCancel() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							changeTabHighLight();
						}
					});
				}
			});

			pager.setCurrentItem(selectPageIndex);
			isSuppressScrollingTab = false;
			// The one-shot listener finishes setup after the first layout.
			tab.addOnLayoutChangeListener(layoutChangeListener);
		}
	}

	/**
	 * TimeLineDataの取得
	 */
	private void update(boolean isForced) {
		// With no connection, dialog 80 is shown and the indicator stopped; nothing is fetched.
		CustomDialogFragment df = null;
		if(!CommonUtilities.isConnected(mContext)) {
			df = DialogCollection.getNoConnectionErrorDialog(mContext, TAG, true, 80);
			showCustomDialogFragment(df);
			refresh.setRefreshing(false);
		} else {
			if(pagerAdapter != null) {
				// The count restarts at zero for this round of requests.
				refreshingCount = 0;
				ArrayList<PastFashionDto> list = pagerAdapter.getList();
				for(PastFashionDto dto : list) {
					// 強制更新か、未取得か、前回の取得から30分を超えた場合のみ取得する
					if(isForced || dto.updated == null || 0 == dto.updated || PreferenceUtils.getServerTime(mContext) - dto.updated > 1800000L) {
						refreshingCount++;
						refresh.setRefreshing(true);
					} else {
						continue;
					}
					JSONLoader.getPastFashion(mContext, dto.wearId, apiResultListener);
				}
				// Every page was fresh, so no result will arrive to stop the indicator.
				if(refreshingCount == 0) {
					refresh.setRefreshing(false);
				}
			}
		}
	}

	// タッチを離した後のアライメント調整
	private void adjustTabPosition() {
		if(tab.getChildCount() > 0) {
			int widthModifier = tab.getChildAt(0).getLeft();
			int x;
			if(widthModifier != 0) {
				// 選択したアイテムのセット
				if(tabWidth / 2 < Math.abs(widthModifier) && 2 < tab.getChildCount()) {
					x = -(widthModifier + tabWidth);
					PastFashionTabAdapter.ViewHolder viewHolder = (PastFashionTabAdapter.ViewHolder) tab.getChildAt(2).getTag();
					if(viewHolder != null) {
						int tabPositionIndex = viewHolder.position % 5;
						if(selectPageIndex != tabPositionIndex) {
							x = x + ((tabPositionIndex - selectPageIndex) * tabWidth);
						}
					}
				} else if(1 < tab.getChildCount()) {
					x = -widthModifier;
					PastFashionTabAdapter.ViewHolder viewHolder = (PastFashionTabAdapter.ViewHolder) tab.getChildAt(1).getTag();
					if(viewHolder != null) {
						int tabPositionIndex = viewHolder.position % 5;
						if(selectPageIndex != tabPositionIndex) {
							x = x + ((tabPositionIndex - selectPageIndex) * tabWidth);
						}
					}
				} else {
					x = 0;
				}
				tab.layoutChildren(x);
			}

			// A second pass ensures child 1 shows the selected page; for example, child 1 on page
			// 3 with page 2 selected shifts by 200.
			if(1 < tab.getChildCount()) {
				View v1 = tab.getChildAt(1);
				PastFashionTabAdapter.ViewHolder viewHolder = (PastFashionTabAdapter.ViewHolder) v1.getTag();
				if(viewHolder != null) {
					int tabPositionIndex = viewHolder.position % 5;
					if(selectPageIndex != tabPositionIndex) {
						tab.layoutChildren((tabPositionIndex - selectPageIndex) * tabWidth);
					}
				}
			}
		}
	}

	// タブの色を変更する
	private void changeTabHighLight() {
		for(int i = 0; i < tab.getChildCount(); i++) {
			View v = tab.getChildAt(i);
			if(v != null) {
				PastFashionTabAdapter.ViewHolder viewHolder = (PastFashionTabAdapter.ViewHolder) v.getTag();
				if(viewHolder != null) {
					viewHolder.title.setPressed(false);
					int tabPositionIndex = viewHolder.position % 5;
					switch(tabPositionIndex) {
						case 0:
							viewHolder.title.setPushImgResource(R.drawable.past_fashion_shortsleeve_pressed);
							if(tabPositionIndex == selectPageIndex) {
								viewHolder.title.setImageResource(R.drawable.past_fashion_shortsleeve_pressed);
							} else {
								viewHolder.title.setImageResource(R.drawable.past_fashion_shortsleeve);
							}
							break;
						case 1:
							viewHolder.title.setPushImgResource(R.drawable.past_fashion_longsleeve_pressed);
							if(tabPositionIndex == selectPageIndex) {
								viewHolder.title.setImageResource(R.drawable.past_fashion_longsleeve_pressed);
							} else {
								viewHolder.title.setImageResource(R.drawable.past_fashion_longsleeve);
							}
							break;
						case 2:
							viewHolder.title.setPushImgResource(R.drawable.past_fashion_sweater_pressed);
							if(tabPositionIndex == selectPageIndex) {
								viewHolder.title.setImageResource(R.drawable.past_fashion_sweater_pressed);
							} else {
								viewHolder.title.setImageResource(R.drawable.past_fashion_sweater);
							}
							break;
						case 3:
							viewHolder.title.setPushImgResource(R.drawable.past_fashion_jacket_pressed);
							if(tabPositionIndex == selectPageIndex) {
								viewHolder.title.setImageResource(R.drawable.past_fashion_jacket_pressed);
							} else {
								viewHolder.title.setImageResource(R.drawable.past_fashion_jacket);
							}
							break;
						case 4:
							viewHolder.title.setPushImgResource(R.drawable.past_fashion_coat_pressed);
							if(tabPositionIndex == selectPageIndex) {
								viewHolder.title.setImageResource(R.drawable.past_fashion_coat_pressed);
							} else {
								viewHolder.title.setImageResource(R.drawable.past_fashion_coat);
							}
							break;
					}
				}
			}
		}
	}



	@Override
	public void onCustomDialogPosiClick(CustomDialogDto dialogDto) {
		// Id 80 is the no-connection dialog from update; positive and cancel are handled the same
		// way.
		switch(dialogDto.dialog_id) {
			case 80:
				mCloseDialogListener.onClick();
				break;
		}
	}

	@Override
	public void onCustomDialogNegaClick(CustomDialogDto dialogDto) {
		switch(dialogDto.dialog_id) {
		}
	}

	@Override
	public void onCustomDialogCancel(CustomDialogDto dialogDto) {
		switch(dialogDto.dialog_id) {
			case 80:
				mCloseDialogListener.onClick();
				break;
		}
	}


	/**
	 * Pages are wear ids 1, 3, 5, 7, 9. Even ids share a page with the id below them (4 gives 1),
	 * and any result outside 0..4 falls back to page 1: 11 gives 5, so 1. Java division truncates,
	 * so 0 gives (-1) / 2 = 0.
	 */
	public static int convertWearIdToPageIndex(int wearId) {
		int index = (wearId - 1) / 2;
		if(index < 0 || index > 4) index = 1;
		return index;
	}
}
