/*
 * Adapts a list of per-area page managers to a ViewPager and drives weather and timeline loading
 * for them. Each MainActivityViewManager in managers is one page, and timeLines holds the page
 * Views built by TimeLineManager in the same order, which instantiateItem hands to the pager.
 * Weather loading runs as a chain of requests through ResultListener: the current page first, then
 * its two neighbours after a delay, then the remaining pages, with progress reported through
 * PagerManagerListener. Timeline data is read from TimeLineDao by cloth and umbrella values and
 * fetched again when stale. Most methods lock the static syncManager, and destroy sets mFinish so
 * queued timeline work stops.
 */
package jp.co.solnevan.mtl.osharetenki.main;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.solnevan.mtl.collections.ListUtils;
import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherActivity;
import jp.co.solnevan.mtl.osharetenki.api.JSONLoader;
import jp.co.solnevan.mtl.osharetenki.api.JSONParser;
import jp.co.solnevan.mtl.osharetenki.data.AreaData;
import jp.co.solnevan.mtl.osharetenki.data.AvatarPatternData;
import jp.co.solnevan.mtl.osharetenki.data.WeatherData;
import jp.co.solnevan.mtl.osharetenki.db.dao.TimeLineDao;
import jp.co.solnevan.mtl.osharetenki.db.dto.TimeLineDto;
import jp.co.solnevan.mtl.osharetenki.ds.entity.CoordImageFileNameDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseTimeLineDto;
import jp.co.solnevan.mtl.osharetenki.lib.OnTimeLineScrollListener;
import jp.co.solnevan.mtl.osharetenki.task.APIResultListener;
import jp.co.solnevan.mtl.osharetenki.task.APITimeLineResultListener;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;
import jp.co.solnevan.mtl.osharetenki.util.GaPreferenceUtils;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;
import jp.co.solnevan.mtl.osharetenki.util.SingleLineOperator;
import jp.co.solnevan.mtl.osharetenki.widget.FixedSpeedScroller;
import jp.co.solnevan.mtl.osharetenki.widget.SwipeProgressBarEx;
import jp.co.solnevan.mtl.osharetenki.widget.SwipeRefreshLayoutEx;
import jp.dm.extension.utils.DeployUtils;

/**
 * メインViewのPager管理クラス
 * @see PagerAdapter
 */
public class MainPagerManager extends PagerAdapter {
    private static final String TAG = "MainPagerManager";
    /**
     * Static, so one lock is shared by every instance of this class; the weather and timeline
     * callbacks take it too, and nested use (onError calling onResult) works because Java monitors
     * are reentrant.
     */
    private static final Object syncManager = new Object();
    /**
     * Scroll duration in milliseconds handed to FixedSpeedScroller in setViewPager for page moves.
     */
    private final int PAGER_SCROLL_MILLIS = 500;
	private static int ROOT_RESOURCE_ID = R.layout.main_base_full;
	/**
	 * Delay passed with prepareTimeLine's timeline request to SingleLineOperator.
	 */
	public static final long DELAY_UPDATE_TIME_LINE = 500;
    /**
     * Milliseconds refreshOneTimeLine waits after a weather-only update before redrawing the whole
     * current timeline.
     */
    public static final long DELAY_FIRST_TIME_LINE = 1000;
    /**
     * Milliseconds getWeatherDataPostDelayed waits before requesting each neighbour page.
     */
    public static final long DELAY_GET_WEATHER_DATA = 1200;
    /**
     * Handler and pending runnable for the delayed full timeline redraw; only one runnable is
     * kept, and a newer call or destroy removes the older one.
     */
    private Handler mFirstHandler = new Handler();
    private Runnable mFirstRunnable = null;
    /**
     * Set by destroy; refreshOneTimeLine, refreshTimeLineExceptingCurrentArea and the delayed
     * redraw check it so no timeline work starts after teardown.
     */
    private boolean mFinish = false;

    private static final long CURRENT_START_MARQUEE_DELAY_TIME = 1000;
	
	// 失敗リカバリ用
	private static final SparseIntArray mRetryCountArray = new SparseIntArray();
	/**
	 * Timeline retry counts keyed by area code; unlike the weather counts, a missing key here
	 * counts as exhausted in the timeline onError.
	 */
	private static final Map<String, Integer> mTimeLineRetryCountMap = new HashMap<String, Integer>();
	/**
	 * Counts 0, 1 and 2 still allow a retry, so a request is retried at most three times after its
	 * first failure.
	 */
	private static final int MAX_RETRY_COUNT = 3;
	/**
	 * Fragments searched for in a weather error response; a match marks the failure as worth
	 * retrying.
	 */
	private static final String MSG_ERROR_RESPONSE_CODE = "Could not retrieve response code from HttpUrlConnection.";
	private static final String MSG_ERROR_SSL_FAILED = "SSL shutdown failed: I/O error during system call, Broken pipe";
	private static final String MSG_ERROR_EOF_EXCEPTION = "java.io.EOFException";
	private static final String MSG_ERROR_SSL_EXCEPTION = "javax.net.ssl.SSLException";
	
	/** 要求IDがターゲットなし **/
	private static final int EMPTY_TARGET = -1;
	
    /**
     * Passed into each MainActivityViewManager this class creates.
     */
    private RecruitWeatherActivity.RecruitWeatherListener mRecruitWeatherListener;
    private Context mContext = null;
    /**
     * Main-thread handler used to post pager moves, delayed neighbour requests and cache loads,
     * and given to every page manager created here.
     */
    private Handler handler = new Handler();
    /**
     * Set by setViewPager and used by goPage; destroy clears it.
     */
    private ViewPager mViewPager = null;        
    /** ページ数 **/
    private int count = 0;
    /** 現在のページ位置 **/
    private int currentPosition = 0;
    /** 一時ページを表示しているか **/
    private boolean isShowingTemporaryPage = false;
    /** ページ用Managerリスト **/
    private List<MainActivityViewManager> managers = new ArrayList<MainActivityViewManager>();
	/**
	 * Update time from the weather data that finishes the far group; it is kept between rounds and
	 * sent with onAllFinishLoading, so a round whose last result failed reports the previous value
	 * again.
	 */
	private String lastUpdate = "";

    /** 隣り合うピッチページの天気情報モデル取得・表示待ちキュー **/
    private int[] nearLoadTargets = new int[2];
    /** 隣り合わないピッチページの天気情報モデル取得・表示待ちキュー **/
    private int[] farLoadTargets = new int[4];

	/** 現在ページの天気情報モデル取得・表示対象のインデックス */
    private int currentLoadTarget;
    
    // 天気情報モデルの取得結果を受け取るリスナー
	private ResultListener resultListener = null;
	
	// 天気情報取得中・取得完了を受け取るリスナー
	private PagerManagerListener managerListener = null;
	
	/**
	 * 縦長の端末かどうか
	 */
	private boolean isVerticallyLong = false;
	
	/**
	 * タイムライン表示処理管理クラス
	 */
	private TimeLineManager timeLineManager = null;
	
	/**
	 * タイムライン（会話）表示  
	 */
	private ArrayList<View> timeLines;
	
    /**
     * @param context コンテキスト
     */
	public MainPagerManager(
			Activity context,
			OnTimeLineScrollListener listener, 
			TimeLineManager.TimeLineListener timeListener, 
			SwipeRefreshLayoutEx.OnRefreshListener refreshlistener,
			SwipeProgressBarEx.SwipeProgressListener progressListener,
			SwipeRefreshLayoutEx.SwipeTouchListener touchListener,
			AbsListView.OnScrollListener scrollListener,
			TimeLineManager.MainViewActionListener mainViewActionListener,
			View.OnTouchListener onTouchListener,
			SwipeRefreshLayoutEx.SynchronizeIndicatorListener swipeListener) {
		// Kept for API calls and parsing; destroy sets it to null, after which delayed weather
		// requests and the timeline onError return early.
		mContext = context;
		// TimeLineManager receives every listener given here; it builds the page Views that
		// instantiateItem returns and handles all timeline display.
		timeLineManager = new TimeLineManager(context, listener, timeListener, refreshlistener, progressListener, touchListener, scrollListener, mainViewActionListener, onTouchListener, swipeListener);
		timeLineDao = new TimeLineDao(mContext);
    }
	
	/**
	 * 縦長の端末かどうかを設定
	 * @param isVerticallyLong
	 */
	public void setVerticallyLong(boolean isVerticallyLong){
		// Read only when a MainActivityViewManager is created, so it affects pages added after the
		// call.
		this.isVerticallyLong = isVerticallyLong;
	}
	
	/**
	 * Weather loading events: onStartLoading when a round starts with loading shown,
	 * onCurrentPreFinishLoading and onCurrentFinishLoading when the current page's step completes,
	 * onErrorLoading for each failure that is not retried, and onAllFinishLoading when the far
	 * group ends.
	 */
	public interface PagerManagerListener {
		public void onAllFinishLoading(String lastUpdate);
		public void onCurrentPreFinishLoading();
		public void onCurrentFinishLoading();
		public void onErrorLoading(int method, int requestId, String message, int statusCode);
		public void onStartLoading();
	}
	
    /**
     * Stored and passed to pages created afterwards; pages that already exist are not given the
     * new listener here.
     */
    public void setRecruitWeatherListener(RecruitWeatherActivity.RecruitWeatherListener listener) {
    	mRecruitWeatherListener = listener;
    }

    /**
     * ViewPagerを設定
     * @param pager
     */
    public void setViewPager(ViewPager pager) {
    	// The previous pager is detached from this adapter and its page-change listener before the
    	// new one is stored.
    	if (mViewPager != null) {
    		mViewPager.setOnPageChangeListener(null);
    		mViewPager.setAdapter(null);
    		mViewPager = null;
    	}
    	mViewPager = pager;
    	
        //ViewPagerのフリックのスピードを設定（mScrollerはViewPagerのprivateフィールド）
        try {
            // Reflection replaces the pager's private scroller with one that uses
            // PAGER_SCROLL_MILLIS; if the field is absent or cannot be set, the error is only
            // logged and the default scroller stays.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            FixedSpeedScroller fixedSpeedScroller = new FixedSpeedScroller(
                    mViewPager.getContext(), PAGER_SCROLL_MILLIS);
            scroller.set(mViewPager, fixedSpeedScroller);
        } catch (Exception e) {
        	DeployUtils.d(TAG, "ViewPager reflection error");
        }
    }

    /**
     * ページ変更時などの状態遷移イベントをキャッチするリスナー
     * @param listener
     */
    public void setManagerListener(PagerManagerListener listener) {
    	// Replaces any earlier listener; destroy sets it to null, after which loading events are
    	// dropped because every call site checks for null.
    	managerListener = listener;
    }

    /**
     * 指定ページのタイトルを取得する
     * @return
     */
    @Override public CharSequence getPageTitle(int position) {
    	synchronized(syncManager) {
	    	// A position at or past the end yields an empty title instead of an exception.
	    	if (position < managers.size()) {
	    		return managers.get(position).getAreaName();
	    	}
    	}
        return "";
    }

    /**
     * 指定されたページにスクロールを合わせる
     * @param position
     */
    public void goPage(final int position, final boolean isSmoothScroll) {
    				
		//ViewPagerにページを設置し終わるのを待つ
		handler.post(new Runnable() {
			@Override
			public void run() {
		    	// Runs on a later turn of the main looper, so the list and pager are checked again
		    	// because they may have changed or been destroyed since goPage was called.
		    	synchronized(syncManager) {
					if (managers == null || managers.size() <= 0 
							|| mViewPager == null) {
						return;
					}
					// 現在表示中のタブは「その他」情報ページを閉じる
					managers.get(currentPosition).putOtherInfoPage();
					// currentPosition is not changed here; it still names the page being left,
					// which is why that page's other-info page is closed before moving.
					mViewPager.setCurrentItem(position, isSmoothScroll);
					// 切り替え先のタブの「その他」情報ページのスクロールを変更する
					managers.get(position).changeOtherInfoScroll();
					// 常に表示する
					mViewPager.setVisibility(View.VISIBLE);
		    	}
			}
		});
    }

    /**
     * 現在の位置が表示上最左かどうかを取得する
     * @return
     */
    public boolean isLeftEnd() {
    	// Used with isRightEnd by planLoadTarget to decide whether a left neighbour exists.
    	return (currentPosition == 0);
    }

    /**
     * 現在の位置が表示上最右かどうかを取得する
     * @return
     */
    public boolean isRightEnd() {
    	// With no pages count - 1 is -1, so this is false; with a single page both ends are true
    	// and planLoadTarget picks no neighbours.
    	return (currentPosition == count - 1);
    }

    /**
     * 設定地域選択時の地域情報をセットする
     * 
     * 既に存在してる場合は表示モードを設定し、そうでない場合は仮ページとして先頭に新規追加
     * 
     * @param data
     * @param position 地域リスト上のポジション(0未満は既存にない地域新規選択)
     * @return セットした位置
     */
    public int setSelectAreaPage(Context context, AreaData data, int position) {
    	synchronized(syncManager) {
	    	// An empty pager or null data changes nothing and returns the given position
	    	// unchanged.
	    	if (managers == null || managers.size() <= 0 
	    			|| data == null) return position;
	
			// 表示モードを取得
			int dispMode = -100;
			// "day_select" is read once and cleared at once, so a selection stored elsewhere
			// applies only to this call. Values 0, 1 and 2 become the display mode; anything else,
			// including the -100 default, becomes -100, meaning no mode was chosen.
			int daySelect = PreferenceUtils.getInt(context, "day_select", -100);
			PreferenceUtils.clearPreference(context, "day_select");
			switch (daySelect) {
			case 0:
				dispMode = 0;
				break;
			case 1:
				dispMode = 1;
				break;
			case 2:
				dispMode = 2;
				break;
			default:
				dispMode = -100;
			}
			
			// 新規地域の仮ページ追加
			if (position < 0) {
				// 前地域の表示中の仮ページは除去する
				if (isShowingTemporaryPage) {
					// Only one temporary page exists at a time; an earlier one is removed first so
					// index 0 is free for the new one.
					removeTemporaryPage();
				}
				// 1件目として新規追加
				MainActivityViewManager manager = new MainActivityViewManager(context, handler, null, data, isVerticallyLong, mRecruitWeatherListener);
				manager.setFirstDispMode(dispMode);
				managers.add(0, manager);
				count = managers.size();
				// 仮ページ表示中
				isShowingTemporaryPage = true;
				// Inserting at index 0 shifts every existing page one step right, so
				// currentPosition is increased to stay on the same page: current 2 becomes 3.
				currentPosition ++;
				notifyDataSetChanged();
				// timeLines is rebuilt whenever managers changes so both lists stay index-aligned
				// for instantiateItem.
				timeLines = timeLineManager.getTimeLineViews(managers, false);
				// The returned position is the temporary page's index, 0.
				position = 0;
			} else {
				// 既存の地域ページの表示モード設定
				MainActivityViewManager manager = managers.get(position);
				int condition = manager.getCurrentDispMode();
				// When neither the stored preference nor the page has a mode (both -100) the page
				// is reset with initState; otherwise the chosen mode, which may itself be -100, is
				// set as the page's first mode.
				if (dispMode == -100 && condition == -100) {
					managers.get(position).initState();
				} else {
					manager.setFirstDispMode(dispMode);
				}
				notifyDataSetChanged();
			}
    	}
    	
    	return position;
    }

    /**
     * 仮Pageを除去する
     */
    public void removeTemporaryPage() {
    	synchronized(syncManager) {
	    	if (managers == null || managers.size() <= 0) return;
			
			if (isShowingTemporaryPage) {
				// 仮ページは常に0ページ目にあるので削除
				managers.get(0).destroy();
				// The temporary page's manager is destroyed before removal, and timeLines is
				// rebuilt so it stays aligned with managers.
				managers.remove(0);
				count = managers.size();
				timeLines = timeLineManager.getTimeLineViews(managers, false);
				isShowingTemporaryPage = false;
				// 削除に伴い現在ページを戻す
				currentPosition --;
				// Moving back keeps currentPosition on the same page after the shift; the clamp
				// covers the case where the temporary page at 0 was itself current.
				if (currentPosition < 0) currentPosition = 0;
				notifyDataSetChanged();
			}
    	}
    }
    
    /**
     * 現在ページ変更前処理
     * 
     * @param position
     */
    private void preSetCurrentPagePosition(final int position) {
    	// 現在ページ変更前処理
    	if (managers == null || managers.size() <= 0 || currentPosition >= managers.size()) return;
    	// Called under the lock before currentPosition changes, so the page being left closes its
    	// other-info page; it returns quietly when currentPosition is out of range.
    	if ( managers.get(currentPosition) == null) return;
		managers.get(currentPosition).putOtherInfoPage();
    }
    
    /**
     * 現在ページのキャラクター位置をセットする
     */
    public void setCurrentCharaIndex() {
		synchronized(syncManager) {
			if (managers == null || managers.size() <= 0 || currentPosition >= managers.size()) return;
			if ( managers.get(currentPosition) == null) return;
			managers.get(currentPosition).setCurrentCharaIndex();
		}
    }
    
    /**
     * 現在Viewのページ位置をセットする
     * @param position
     */
    public void setCurrentPagePosition(final int position) {
    	synchronized(syncManager) {
    		// Order matters: the old page is closed first, then currentPosition moves, then the
    		// new page gets its character index and other-info scroll, and TimeLineManager is told
    		// the new area code and redrawn.
    		preSetCurrentPagePosition(position);
    		currentPosition = position;
        	setCurrentCharaIndex();
    		managers.get(currentPosition).changeOtherInfoScroll();
    		if (timeLineManager != null) {
            	timeLineManager.setCurrentAreaCode(managers.get(currentPosition).mAreaData.area_code);
            	timeLineManager.timeLineDataSetChanged();
    		}
    	}
    }

    /**
     * 現在のページ位置を取得する
     * @return
     */
    public int getCurrentPosition() {
    	return currentPosition;
    }

    /**
     * 現在のページのManagerを取得する
     * @return
     */
    public MainActivityViewManager getCurrentManager() {
    	synchronized(syncManager) {
    		// Returns null when there are no pages, after destroy, or when currentPosition is past
    		// the end; the other current-page getters below follow the same checks.
    		if (managers != null && currentPosition < managers.size()) {
    			return managers.get(currentPosition);
    		}
    	}
    	return null;
    }
    
    /**
     * 指定位置のManagerを取得する
     * @return
     */
    public MainActivityViewManager getManager(int position) {
    	synchronized(syncManager) {
    		if (managers != null && position < managers.size()) {
    			return managers.get(position);
    		}
    	}
    	return null;
    }
    
    /**
     * Managerリストを取得する
     * @return
     */
    public List<MainActivityViewManager> getManagers() {
        // Returns the live list, not a copy; setAreaList replaces the field and destroy clears it,
        // so a reference taken earlier can go stale.
        return managers;
    }

    /**
     * 現在ページの地域情報を取得する
     * @return
     */
	public AreaData getCurrentArea() {
		synchronized(syncManager) {
	        if (managers != null && currentPosition < managers.size()) {
	        	return managers.get(currentPosition).mAreaData;
	        }
		}
        return null;
	}
	
    public AreaData getArea(int position) {
		synchronized(syncManager) {
	        if (managers != null && position < managers.size()) {
	        	return managers.get(position).mAreaData;
	        }
		}
        return null;
	}
	
    public List<AreaData> getAreaList() {
    	List<AreaData> list = new ArrayList<AreaData>();
    	// Builds a new list in page order without taking the lock; it is empty when there are no
    	// pages.
    	if (!ListUtils.isEmpty(managers)) {
    		for (MainActivityViewManager manager : managers) {
    			list.add(manager.mAreaData);
    		}
    	}
    	return list;
	}

	/**
	 * 現在ページの表示モードを取得する
	 * @return
	 */
	public int getCurrentDispMode() {
		synchronized(syncManager) {
	        if (managers != null && currentPosition < managers.size()) {
	        	return managers.get(currentPosition).getCurrentDispMode();
	        }
		}
		// -100 is the same no-mode value used by setSelectAreaPage and refreshOneTimeLine.
		return -100;
	}

	/**
	 * 現在ページの予報時間帯を取得する
	 * @return 予報時間帯
	 */
	public String getCurrentWhen() {
		synchronized(syncManager) {
			if (managers != null && currentPosition < managers.size()) {
				return managers.get(currentPosition).getCurrentWhen();
			}
		}
		return null;
	}

	/**
	 * 現在ページの服画像ファイル名を取得する
	 * @return
	 */
	public String getCoordImageFileName() {
		synchronized(syncManager) {
	        if (managers != null && currentPosition < managers.size()) {
	        	return managers.get(currentPosition).getCoordImageFileName();
	        }
		}
        return null;
	}
	
	/**
	 * 現在ページの服画像ファイル名を取得する
	 * @return
	 */
	public String getCoordImageFileName(int position) {
		synchronized(syncManager) {
	        if (managers != null && currentPosition < managers.size()) {
	        	// position is passed to the current page's manager, not used as a page index; the
	        	// page queried is always the current one.
	        	CoordImageFileNameDto dto = managers.get(currentPosition).getCoordImageFileName(position);
	        	if (dto != null) {
	        		return dto.cloth_file_name;
	        	}
	        }
		}
        return null;
	}
	
	/**
	 * 現在ページの服画像ファイル名(拡張子無し)を取得する
	 * @return
	 */
	public String getNoExtensionCoordImageFileName() {
		synchronized(syncManager) {
	        if (managers != null && currentPosition < managers.size()) {
	        	return managers.get(currentPosition).getNoExtensionCoordImageFileName();
	        }
		}
        return null;
	}
	
	/**
	 * 現在ページの地域名称と現在位置情報を結合した文字列を取得する
	 * @return
	 */
	public String getAreaNameCurrentStatus() {
		synchronized(syncManager) {
	        if (managers != null && currentPosition < managers.size()) {
	        	return managers.get(currentPosition).getAreaNameAndCurrentStatus();
	        }
		}
		return null;
	}
	
	/**
	 * 現在ページのコーディネート名を取得する
	 * 
	 * @return String
	 * */
	public String getCurrentCoordName(){
		synchronized(syncManager) {
	        if(managers != null && currentPosition < managers.size()){
	        	return managers.get(currentPosition).getCoordName();
	        }
		}
		return "";
	}
    /**
     * 現在ページのWeatherDataを取得する
     * @return
     */
	public WeatherData getCurrentWeatherData() {
		synchronized(syncManager) {
	        if (managers != null && currentPosition < managers.size()) {
	        	return managers.get(currentPosition).mWeatherData;
	        }
		}
        return null;
	}

    /**
     * 現在ページのWeatherDataのJsonを取得する
     * @return
     */
	public String getCurrentWeatherJson() {
		synchronized(syncManager) {
	        if (managers != null && currentPosition < managers.size()) {
	        	return managers.get(currentPosition).weatherJson;
	        }
		}
        return null;
	}
	
    /**
     * 現在ページのGAステータスを取得する
     * @return
     */
	public String getCurrentGAStatus(String currentPosition) {
		synchronized(syncManager) {
	        // The parameter shadows the field, so this.currentPosition selects the page while the
	        // argument is passed on to getCurrentStatus.
	        if (managers != null && this.currentPosition < managers.size()) {
	        	return managers.get(this.currentPosition).getCurrentStatus(currentPosition);
	        }
		}
		return null;
	}
	
    /**
     * 仮ページの地域情報を取得する
     * @return
     */
	public AreaData getTemporaryPageArea() {
		synchronized(syncManager) {
	        if (isShowingTemporaryPage && managers != null && managers.size() > 0) {
	        	return managers.get(0).mAreaData;
	        }
		}
	    // With no temporary page a fresh placeholder AreaData is returned instead of null.
	    return new AreaData("",  "", null);
	}
    
    /**
     * 現在ページの明示的なローディング状態へのセット
     */
	public void setCurrentPageLoadingMode(boolean isShowLoading) {
		// Passes the flag straight to the current page's setVisibility, the same call the weather
		// loading uses on each page.
		synchronized(syncManager) {
	        if (managers != null && currentPosition < managers.size()) {
	        	managers.get(currentPosition).setVisibility(isShowLoading);
	        }
		}
	}
    
    /***
     * 現在の表示中Pageがベースメインかどうか
     * @return
     */
    public boolean isVisibleCurrentPageBaseMain() {
		synchronized(syncManager) {
	        if (managers != null && currentPosition < managers.size()) {
	        	return managers.get(currentPosition).isVisibleBaseMain();
	        }
		}
		return false;
    }
    
    public int getCurrentDaySelect() {
		synchronized(syncManager) {
	        if (managers != null && currentPosition < managers.size()) {
	        	return managers.get(currentPosition).getCurrentDaySelect();
	        }
		}
		return -1;
    }
    
	public int getCurrentDetailSelect() {
		synchronized(syncManager) {
	        if (managers != null && currentPosition < managers.size()) {
	        	return managers.get(currentPosition).getCurrentDetailSelect();
	        }
		}
		return -1;
	}
	public int getCurrentCharaIndex() {
		synchronized(syncManager) {
	        if (managers != null && currentPosition < managers.size()) {
	        	return managers.get(currentPosition).getCurrentCharaIndex();
	        }
		}
		return -1;
	}
	
	/**
	 * 指定地域位置を取得する
	 * @param code
	 * @return
	 */
	public int getIndex(String code) {
		// Returns the index of the first page whose weather code matches; when none matches the
		// result equals the page count, e.g. 3 with three pages, and it is 0 after destroy.
		int index = 0;
		synchronized(syncManager) {
			if (managers == null) return index;
			for (MainActivityViewManager manager : managers) {
				if (manager.mWeatherData.getCode().equals(code)) break;
				index++;
			}
		}
		
		return index;
	}
	
	/**
	 * スワイプ処理(Up/Cancel) の対応表示処理を行う
	 * @param event
	 */
	public void onSwipeTouchUpCancel(MotionEvent event) {
		synchronized(syncManager) {
	        if (managers != null && managers.size() > 0) {
	        	managers.get(currentPosition).onSwipeTouchUpCancel(event);
	        }
		}
	}
	
	/**
	 * 地域設定結果のリストをセットする
	 * @param list
	 * @return 設定済の地域に無い地域が存在した場合true そうでない場合false
	 */
    public boolean setAreaList(Context context, List<AreaData> list, boolean refreshTimeLine) {
    	// An empty or null list leaves the pages as they are and returns false; otherwise the
    	// pages are rebuilt in list order and true means at least one area needed a new manager.
    	synchronized(syncManager) {
	    	// 設定結果の地域が無い場合はそのままリターン
	    	if (managers == null || list == null || list.size() <= 0) return false;
	    	
	    	boolean isAdded = false;
	    	boolean isFound = false;
	    	boolean isFocusFound = false;
	    	
    		MainActivityViewManager focusManager = null;
    		List<MainActivityViewManager> addManagers = new ArrayList<MainActivityViewManager>(list.size());
    		
    		// 仮ページ保持
    		if (isShowingTemporaryPage && managers.size() > 0) {
    			// The temporary page is taken out before matching so it is never reused as a
    			// regular page; what happens to it is decided after the loop.
    			focusManager = managers.get(0);
    			managers.remove(0);
    		}
	    	
	    	// An existing manager with the same area code is moved to the new list and removed
	    	// from managers so it is not destroyed below; otherwise a new manager is created with
	    	// isUpdated false so the next load picks it up. A code listed twice gets a new manager
	    	// the second time, because its first match was already removed.
	    	for (AreaData data : list) {
	    		isFound = false;
				for (int i = 0, n = managers.size(); i < n; i++) {
					MainActivityViewManager manager = managers.get(i);
					if (data.area_code.equals(manager.mAreaData.area_code)) {
						addManagers.add(manager);
						managers.remove(i);
						isFound = true;
						break;
					}
				}
				// 新規の地域の場合
				if (!isFound) {
					MainActivityViewManager newManager = new MainActivityViewManager(context, handler, null, data, isVerticallyLong, mRecruitWeatherListener);
					newManager.isUpdated = false;
					addManagers.add(newManager);
					isAdded = true;
				}
				if (focusManager != null && focusManager.mAreaData != null && focusManager.mAreaData.area_code.equals(data.area_code)) {
					isFocusFound = true;
				}
			}
			
	    	// 削除対象
		    for (MainActivityViewManager manager : managers) {
		    	manager.destroy();
				// 変更または削除があったので、アバターのデータを削除
		    	AvatarPatternData.removePattern(context, manager.mAreaData.area_code);
		    }
		    // The old list object is dropped, so references obtained from getManagers before this
		    // point no longer reflect the pager.
		    managers = addManagers;
		    
		    if (focusManager != null) {
		    	// If the temporary area is in the list a regular page now exists for it, so the
		    	// temporary manager is destroyed and the flag cleared; otherwise the temporary
		    	// page is put back at index 0.
		    	if (isFocusFound) {
		    		focusManager.destroy();
		    		isShowingTemporaryPage = false;
		    		if (currentPosition < 0) {
		    			currentPosition = 0;
		    		}
		    	} else {
		    		// 元々存在していない地域の場合は設定よりも優先して最初に表示する
		    		managers.add(0, focusManager);
		    	}
		    }
		    // count and timeLines are refreshed before notifyDataSetChanged so instantiateItem
		    // sees lists of the same length.
		    count = managers.size();
			timeLines = timeLineManager.getTimeLineViews(managers, refreshTimeLine);
		    // 再描画指定
		    notifyDataSetChanged();
		    
		    return isAdded;
    	}
    }
    
    /**
     * 全ての天気情報モデルを取得するAPIをキックする
     * 
     * 取得モデルに対するローディング表示もセット (ローディングキューをセットする場合はForce指定)
     * 
     * @param forceLoad
     */
    public void loadAllWeatherDataAPIAsync(boolean forceLoad) {
    	// Shows loading while it works; the two-argument form can suppress that.
    	loadAllWeatherDataAPIAsync(forceLoad, false);
    }

    /**
     * 全ての天気情報モデルを取得するAPIをキックする
     * 
     * 取得モデルに対するローディング表示もセット (ローディングキューをセットする場合はForce指定)
     * 
     * @param forceLoad
     * @param isBackgroundLoad ローディング表示を行わない場合 trueをセット
     */
    public void loadAllWeatherDataAPIAsync(boolean forceLoad, boolean isBackgroundLoad) {
    	synchronized(syncManager) {
	    	// 一斉ロードAPIによる受け取りリスナー生成
	    	if (resultListener != null) {
	    		// The previous listener is cancelled so callbacks of its requests still in flight
	    		// are ignored and cannot continue its chain alongside the new one.
	    		resultListener.cancel();
	    	}
	    	resultListener = new ResultListener();
    		// 既に表示されているページもリフレッシュ指定
    		if (forceLoad) {
    			// forceLoad clears isUpdated on every page so planLoadTarget keeps them all; a
    			// background forced load also resets each page's state.
    			for (MainActivityViewManager manager : managers) {
    				manager.isUpdated = false;
    				if (isBackgroundLoad) {
    					manager.initState();
    				}
    			}
    		}
	    	// 取得対象ロード予定が残っている場合のみ行う
	    	if (planLoadTarget(forceLoad)) {
	    		// ローディング状態に変更
	    		if (managerListener != null) {
	    			// バックグラウンドローディング表示指定の場合は出さない
	    			if (!isBackgroundLoad) {
	    				managerListener.onStartLoading();
	    			}
	    		}
		    	// 現在の位置(優先的に表示する位置の為、要求IDは先頭に)
				int currentRequestId = currentPosition + 100 + 0;
				// Request IDs encode group, slot and page: current page 2 gives 102, i.e. group 1,
				// slot 0, page 2. When the current page needs no load, onResult is called directly
				// with a null response so the chain still moves on to the neighbours.
				if (currentLoadTarget != EMPTY_TARGET) {
					if (managers == null || currentLoadTarget < 0 || currentLoadTarget >= managers.size())return;
					MainActivityViewManager manager = managers.get(currentLoadTarget);
					// バックグラウンドローディング表示指定の場合は出さない
	    			if (!isBackgroundLoad) {
	    				manager.setVisibility(false);
	    			}
			    	// リカバリカウントを初期化
			    	mRetryCountArray.put(currentRequestId, 0);
					// The retry count is reset first so onError can retry this ID up to three
					// times.
					JSONLoader.getWeatherData(mContext, manager.mAreaData.area_code, currentRequestId, resultListener);
				} else {
					resultListener.onResult(1, currentRequestId, null);
				}
	    	}
    	}
    }

    /**
     * 元取得が済んでいるページは除外し、今回APIをキックする必要があるページを選定する
     * @return
     */
    private boolean planLoadTarget(boolean isForceLoad) {
    	
    	// Fills currentLoadTarget and the two slot arrays from currentPosition and count, then
    	// empties the slots of pages already marked updated unless forced. Example with five pages
    	// and current page 2: near becomes [1, 3] and far [0, 4, -1, -1].
    	if (managers == null || managers.size() <= 0) return false;
    	
    	// 取得対象を指定
    	currentLoadTarget = currentPosition;
    	Arrays.fill(nearLoadTargets, EMPTY_TARGET);
    	Arrays.fill(farLoadTargets, EMPTY_TARGET);
    	// A neighbour slot is filled only away from the ends; at page 0 slot 0 stays EMPTY_TARGET.
    	if (!isLeftEnd()) nearLoadTargets[0] = currentPosition - 1;
    	if (!isRightEnd()) nearLoadTargets[1] = currentPosition + 1;
    	int farLoadCount = 0;
    	// Far slots take every remaining page in ascending order, skipping the current page and
    	// both neighbours.
    	for (int i = 0; i < count; i++) {
    		if (i == currentPosition ||
    				i == nearLoadTargets[0] ||
    				i == nearLoadTargets[1]) continue;
    		farLoadTargets[farLoadCount] = i;
    		farLoadCount++;
    	}
    	
    	// 強制ロードフラグが立っていない場合、既に更新済のものはロード対象から外す
    	if (!isForceLoad) {
    		// Without forcing, each slot whose page is marked isUpdated is emptied so that page is
    		// not requested again.
    		if (currentLoadTarget != EMPTY_TARGET && managers.get(currentLoadTarget).isUpdated) currentLoadTarget = EMPTY_TARGET;
            if (nearLoadTargets[0] != EMPTY_TARGET && managers.get(nearLoadTargets[0]).isUpdated) nearLoadTargets[0] = EMPTY_TARGET;
            if (nearLoadTargets[1] != EMPTY_TARGET && managers.get(nearLoadTargets[1]).isUpdated) nearLoadTargets[1] = EMPTY_TARGET;
            if (farLoadTargets[0] != EMPTY_TARGET && managers.get(farLoadTargets[0]).isUpdated) farLoadTargets[0] = EMPTY_TARGET;
            if (farLoadTargets[1] != EMPTY_TARGET && managers.get(farLoadTargets[1]).isUpdated) farLoadTargets[1] = EMPTY_TARGET;
            if (farLoadTargets[2] != EMPTY_TARGET && managers.get(farLoadTargets[2]).isUpdated) farLoadTargets[2] = EMPTY_TARGET;
            if (farLoadTargets[3] != EMPTY_TARGET && managers.get(farLoadTargets[3]).isUpdated) farLoadTargets[3] = EMPTY_TARGET;
    	}
    	// 全ての取得対象が無い場合はfalseを返す
    	if (currentLoadTarget + nearLoadTargets[0] + nearLoadTargets[1] + farLoadTargets[0] + farLoadTargets[1] + farLoadTargets[2] + farLoadTargets[3] == EMPTY_TARGET * 7) {
    		// Every value is at least -1, so the seven values add up to -7 only when all of them
    		// are EMPTY_TARGET; any page index of 0 or more lifts the sum above -7.
    		return false;
    	}
    	
    	return true;
    }
    
    /**
     * 全天気情報ロードのキャンセルを行う
     * 
     * 通信中のキャンセル手段は無いのでロードキュー順次呼び出し時の処理のresultを受け付けないようにして後続ロードを防ぐ
     */
    public void cancelLoad() {
    	// In-flight requests still complete; cancelling makes their callbacks return early, so the
    	// chain makes no further requests. Neighbour requests already posted still go out, but
    	// their results are dropped.
    	if (resultListener == null) return;
    	resultListener.cancel();
    	resultListener = null;
    }
    
    /**
     * 全ての天気情報モデル取得完了を通知するリスナー
     * 
     * ロードキューのページから順次ロードを行う時のイベントリスナー
     * 要求IDは 百の位:取得集団, 十の位:集団内の番号, 一の位:ページ位置
     */
    private class ResultListener implements APIResultListener {

    	/**
    	 * キャンセルの場合 falseセット
    	 */
		private boolean receiveResult = true;

		/**
		 * キャンセル処理
		 */
		public void cancel() {
			// Only goes from true to false; loadAllWeatherDataAPIAsync creates a new listener for
			// each round instead of reusing a cancelled one.
			receiveResult = false;
		}
		
		
    	///////////////////////////////////////////////////
    	/// 天気情報 API呼び出し コールバック
    	@Override
        public void onResult(int method, int requestId, String responseString) {
	    	// Decodes the request ID, stores a parsed response on its page, then advances the
	    	// chain by group. Example: 213 gives mode 2, slot 1, page 3; the page is read from the
	    	// last digit alone.
	    	synchronized(syncManager) {
	    		if (managers == null || managers.size() <= 0) return;
				if (!receiveResult)return;
				// The on-screen page's area code decides below whether this result also refreshes
				// the visible timeline.
				String originalAreaCode = managers.get(currentPosition).mAreaData.area_code;
		        int mode = requestId / 100;
		        int group = requestId / 10 % 10;
		        int position = requestId % 10;
		        
		        // Posted rather than called so the listener runs on the handler's thread after
		        // this callback has returned.
		        if(mode == 1){
		        	// 現在ページの取得完了前通知
		        	handler.postDelayed(new Runnable() {
		        		
		        		@Override
		        		public void run() {
		        			if (managerListener != null) {
				        		managerListener.onCurrentPreFinishLoading();
				        	}
		        		}
		        	}, 0);
		        }

		    	WeatherData weatherData = null;
		    	// A null response, as in the chained calls and in onError's forwarding, skips
		    	// parsing; a response that does not parse falls back to the cached JSON.
		    	if (responseString != null && managers != null && position < managers.size()) {
			    	MainActivityViewManager manager = managers.get(position);
			    	weatherData = JSONParser.getWeatherDataFromAPI(mContext, responseString);
			    	if(weatherData != null && manager != null){
				    	// The raw JSON is kept as weatherJson so setCacheWeatherData can rebuild
				    	// the page from it after a later failure.
				    	manager.weatherJson = responseString;
				    	manager.mWeatherData = weatherData;
						// 表示の更新
				        manager.isUpdated = false;
				        manager.isRefresh = true;
				        manager.refreshAreaName();
			    	} else {
			    		// 取得失敗したらキャッシュを読み込む
			    		setCacheWeatherData(position);
			    	}
		    		// 現在ページの場合はタイムラインを更新
		    		if (manager != null && manager.mAreaData.area_code.equals(originalAreaCode)) {
		    			// Only a page whose area matches the on-screen page gets its timeline
		    			// refreshed here.
		    			refreshOneTimeLine(manager, originalAreaCode);
		    		}
		    	}
		        switch (mode) {
		        	// 現在表示中の地域モデル
		            case 1:
		            	// ローディング解除
		            	if (managerListener != null) {DeployUtils.d(TAG, "current loaded");
		            		// JSONがあった場合のみ処理する
		            		if (weatherData != null) {
		            			// Sent only when this response parsed; a failed or skipped current
		            			// page does not send it.
		            			managerListener.onCurrentFinishLoading();
		            		}
		            	}
	                    // 次に近い地域モデルの取得
	                    if (nearLoadTargets[0] == EMPTY_TARGET && nearLoadTargets[1] == EMPTY_TARGET) {
	                    	// With no neighbours to load, a synthetic group-2 completion for slot
	                    	// 0 is fed back in so the chain goes straight to the far pages;
	                    	// current page 0 gives ID 200.
	                    	onResult(1, currentPosition + 200, null);
	                    }
	                    // Each neighbour has its own slot digit, left 20x and right 21x where x is
	                    // the page, and both are sent after DELAY_GET_WEATHER_DATA with fresh
	                    // retry counts.
	                    if(nearLoadTargets[0] != EMPTY_TARGET && managers != null && nearLoadTargets[0] < managers.size()){
		            		requestId = nearLoadTargets[0] + 200 + 0;
	                    	mRetryCountArray.put(requestId, 0);
	                    	getWeatherDataPostDelayed(nearLoadTargets[0], requestId);
		            	}
	                    if(nearLoadTargets[1] != EMPTY_TARGET && managers != null && nearLoadTargets[1] < managers.size()){
		            		requestId = nearLoadTargets[1] + 200 + 10;
	                    	mRetryCountArray.put(requestId, 0);
	                    	getWeatherDataPostDelayed(nearLoadTargets[1], requestId);
		            	}
		                break;
		                
		            // 第２集団に対する処理
		            case 2:
		                // The finished neighbour frees its own slot, chosen by the tens digit of
		                // its request ID. Once both slots are free, far pages are requested at once, with no delay.
		                nearLoadTargets[group] = EMPTY_TARGET;
		                if (nearLoadTargets[0] != EMPTY_TARGET || nearLoadTargets[1] != EMPTY_TARGET) {
		                	break;
		                }
	                    if (farLoadTargets[0] == EMPTY_TARGET
	        					&& farLoadTargets[1] == EMPTY_TARGET
	        					&& farLoadTargets[2] == EMPTY_TARGET
	        					&& farLoadTargets[3] == EMPTY_TARGET) {
	                    	// As with the neighbours, a synthetic group-3 completion ends the
	                    	// round when no far page is waiting.
	                    	onResult(1, currentPosition + 300, null);
	                    } else {
	                    	// Far IDs put the slot in the tens digit: slot 2 holding page 5 gives
	                    	// 325.
	                    	for (int i = 0; i < 4; i++) {
		        				if(farLoadTargets[i] != EMPTY_TARGET && managers != null && farLoadTargets[i] < managers.size()){
		        					requestId = 300 + i * 10 + farLoadTargets[i];
			        				mRetryCountArray.put(requestId, 0);
									JSONLoader.getWeatherData(mContext, managers.get(farLoadTargets[i]).mAreaData.area_code, requestId, this);
		        				}
		        			}
	                    }
		                break;
		                
		            // 第３集団に対する処理
                    case 3:
                        // Empties this page's far slot from the tens digit; the round ends only
                        // once all four slots are empty.
                        farLoadTargets[group] = EMPTY_TARGET;
                        if (farLoadTargets[0] == EMPTY_TARGET
                                && farLoadTargets[1] == EMPTY_TARGET
                                && farLoadTargets[2] == EMPTY_TARGET
                                && farLoadTargets[3] == EMPTY_TARGET) {
                        	// 最終更新日時をセットする
                        	if (weatherData != null) {
                        		// If the last far result failed, weatherData is null and the
                        		// previous lastUpdate is reported.
                        		lastUpdate = weatherData.update;
                        	}
                            if (managerListener != null) {
                                managerListener.onAllFinishLoading(lastUpdate);
                            }
                        }
                        break;
		            default:
		            	break;
		        }
	    	}
	    }
    	/**
    	 * Captures the manager at index now and checks it again when the delay ends; if the list
    	 * shrank or a different manager sits at that index the request is skipped, so a delayed
    	 * request is not sent for a page that moved.
    	 */
    	private void getWeatherDataPostDelayed(final int index, final int paraId) {
    		if (mContext == null || managers == null) return;
			final ResultListener listener = this;
			final MainActivityViewManager target = managers.get(index);
    		handler.postDelayed(new Runnable() {
				@Override
				public void run() {
		    		if (mContext == null || managers == null) return;
		    		if (index >= managers.size() || managers.get(index) != target) return;
					JSONLoader.getWeatherData(mContext, managers.get(index).mAreaData.area_code, paraId, listener);
				}
			}, DELAY_GET_WEATHER_DATA);
    	}
		/**
		 * Transient network failures on method 1, recognised by the listed fragments, are retried
		 * with the same request ID. Other failures and exhausted retries load the page from cached
		 * JSON, report onErrorLoading, then pass a null result to onResult so the rest of the
		 * chain still runs.
		 */
		@Override
		public void onError(int method, int requestId, String responseString, int responseCode) {
	    	synchronized(syncManager) {
	    		if (managers == null || managers.size() <= 0) return;
				if (!receiveResult)return;
				int position = requestId % 10;
				
				// 失敗リカバリ処理
				if (method == 1) {
					if (responseString != null && (
							responseString.indexOf(MSG_ERROR_RESPONSE_CODE) >= 0	// サーバエラー
							|| responseString.indexOf(MSG_ERROR_SSL_FAILED) >= 0	// SSLエラー
							|| responseString.indexOf(MSG_ERROR_EOF_EXCEPTION) >= 0	// サーバエラー
							|| responseString.indexOf(MSG_ERROR_SSL_EXCEPTION) >= 0	// SSLエラー
							|| responseString.contains("Canceled")
							|| responseString.contains("Unable to resolve host")
							|| responseString.contains("Socket closed")
					)) {	
	        			// Counts 0, 1 and 2 lead to retries and are stored as 1, 2 and 3; at 3 the
	        			// failure falls through to the cache path.
	        			int currentRetry = mRetryCountArray.get(requestId);
	    				if (currentRetry < MAX_RETRY_COUNT) {
	    					mRetryCountArray.put(requestId, currentRetry+1);
							JSONLoader.getWeatherData(mContext, managers.get(position).mAreaData.area_code, requestId, this);
							return;
	    				}
	        		}
				}
        		// キャッシュ読み込み
        		handler.post(new Runnable() {
        			@Override
        			public void run() {
        				// The cache load is posted to the handler instead of running inside this
        				// callback.
        				setCacheWeatherData(position);
        			}
        		});
        		
                // Sent for each failure that is not retried, before the chain moves on.
                if (managerListener != null) {
                    managerListener.onErrorLoading(method, requestId, responseString, responseCode);
                }

                // 今回エラーになった地域に関して次の地域モデルの取得に遷移する
                onResult(method, requestId, null);
	    	}
		}
    }
    
    /**
     * 指定indexのキャッシュWeatherDataを取得
     * @param position
     */
    private void setCacheWeatherData(int position) {
		// Rebuilds a page from the JSON kept in weatherJson. With usable cache the page is
		// redrawn, shown and marked isUpdated, so a non-forced load skips it; without it the page
		// gets setVisibility(false) and isUpdated false, so the next load picks it up.
		if (managers == null || managers.size() <= 0 || position < 0) return;

		MainActivityViewManager manager = managers.get(position);
		WeatherData cacheWeather = null;
    	// キャッシュを読み込み
    	if (manager.weatherJson != null) {
    		cacheWeather = JSONParser.getWeatherDataFromAPI(mContext, manager.weatherJson);
    	}
    	if (cacheWeather != null) {
    		manager.refreshDisplay(cacheWeather);
    		manager.setVisibility(true);
    		manager.isUpdated = true;
    	} else {
    		manager.isUpdated = false;
    		manager.setVisibility(false);
    	}
    }
    
    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean isViewFromObject(final View view, final Object obj) {
        // instantiateItem returns the page View itself as the key object, so equality of view and
        // key is the test.
        return view.equals(obj);
    }

    /**
     * No View is removed here, so a View can still be attached to the container when the pager
     * asks for its page again.
     */
    @Override
    public void destroyItem(final View container, final int position, final Object object) {
    	// Viewの破棄は行わない
    }
    
    @Override
    public int getItemPosition(Object object){
    	// notifyDataSetChanged()で全ページを再生成させる
    	return POSITION_NONE;
    }
    

    @Override
    public View instantiateItem(final ViewGroup container, final int position) {
    	synchronized(syncManager) {
	        if (managers == null || managers.size() <= 0) return null;
		
	        // timeLines is rebuilt when missing, empty or of a different size than managers,
	        // keeping View index and page index in step.
	        if (timeLines == null || timeLines.size() == 0 || managers.size() != timeLines.size()) {
	        	timeLines = timeLineManager.getTimeLineViews(managers, false);
	        }
	        
	        View view = timeLines.get(position);

	        // タイムライン
	        view.setVisibility(View.VISIBLE);

	        // A View is added only when it has no parent, because an earlier instantiateItem may
	        // have left it attached.
	        if (view.getParent() == null) {
		        container.addView(view);
	        }

	        return view;
    	}
    }
    
    /**
     * 表示更新が溜まっている現在ページをリフレッシュする
     */
    public void refreshDisplayCurrent() {
    	// Redraws only the current page and only if it is marked isUpdated; every other page, and
    	// the current page when not updated, gets isRefresh true so refreshDisplayOther considers
    	// it later.
    	int current = getCurrentPosition();
    	if(current < 0 || current >= getCount()){
    		return;
    	}
    	for (int i = 0; i < getCount(); i++) {
    		MainActivityViewManager manager = getManager(i);
	        if (manager != null) {
	        	if (i == current && manager.isUpdated) {
	        		manager.refreshDisplay();
	    			manager.isRefresh = false;
	    			// 発表日時を表示
                    manager.setVisibilityAnnouncedDate(View.VISIBLE);
	    		} else {
	    			manager.isRefresh = true;
	    		}
	        }
    	}
    }
    
    /**
     * 温度表示単位の変更に伴う表示更新
     */
    public void refreshDisplayOnChangedTempUnit() {
		// Redraws every page with refreshDisplay(true) regardless of its flags.
		for (int i = 0; i < getCount(); i++) {
			MainActivityViewManager manager = getManager(i);
			if (manager != null) {
				manager.refreshDisplay(true);
			}
		}
    }
    
    /**
     * 設定表示更新が溜まっているページをリフレッシュする
     */
    public void refreshDisplayOther() {
    	for (int i = 0; i < getCount(); i++) {
    		MainActivityViewManager manager = getManager(i);
	        // A page is redrawn only when it has a pending refresh, is marked updated and reports
	        // isCreated; the flag is then cleared so the redraw is not repeated.
	        if (manager != null && manager.isRefresh && manager.isUpdated && manager.isCreated()) {
	        	manager.refreshDisplay();
    			manager.isRefresh = false;
	        }
    	}
    }
    
    
    /**
     * 全てのManagerの服画像を表示にセットする
     */
    public void showCoordinateImages() {
    	synchronized(syncManager) {
	    	if (managers == null) return;
	    	for (MainActivityViewManager manager : managers) {
	    		manager.showAvatar();
	    	}
	    }
    }
    
    /**
     * 全てのManagerのVisibilityAnnouncement状態をセットする
     * @param visibility GONE or VISIBLE
     */
    public void setVisibilityAnnouncedDate(int visibility) {
    	synchronized(syncManager) {
		if (managers == null) return;
		for (MainActivityViewManager manager : managers) {
			manager.setVisibilityAnnouncedDate(visibility);
		}
	    }
    }
    
    /**
     * 全てのManagerの天気タブを現在時刻に合わせて切り替える
     */
    public void changeWeatherTabOnCurrentTime() {
    	synchronized(syncManager) {
	    	if (managers == null) return;
	    	for (MainActivityViewManager manager : managers) {
	    		manager.changeWeatherTabOnCurrentTime();
	    	}
    	}
    }
    
    /**
     * 引っ張ってリフレッシュが実行可能かどうかをセットする
     * @param isEnabled
     */
    public void setEnabledRefresh(boolean isEnabled) {
    	synchronized(syncManager) {
    		if (managers == null) return;
    		for (MainActivityViewManager manager : managers) {
                timeLineManager.setEnabledRefresh(isEnabled, manager);
	    	}
    	}
    }

    /**
     * 現在Viewに対してスワイプリフレッシュの更新状態をセットする
     * @param isRefreshing  スワイプリフレッシュが実行中かどうか
     */
    public void setRefreshing(boolean isRefreshing) {
    	
    	synchronized(syncManager) {
    		
    		if (managers == null) return;
    		
        	// Turning refreshing on affects only the current page; turning it off clears it on
        	// every page.
        	if (isRefreshing) {
        		if (currentPosition < managers.size()) {
        			timeLineManager.setRefreshing(isRefreshing, managers.get(currentPosition));
        		}
        	} else {
        		for (MainActivityViewManager manager : managers) {
                    timeLineManager.setRefreshing(isRefreshing, manager);
        		}
        	}
    	}
    }

    /**
     * 引っ張ってリフレッシュ処理中かどうかフラグを返す
     */
    public boolean isRefreshing() {
    	synchronized(syncManager) {
    		if (managers == null) return false;
    		if (currentPosition < managers.size()) {
    			return timeLineManager.isRefreshing(managers.get(currentPosition));
    		}
    	}
    	return false;
    }
    
    /**
     * 現在ページのスクロール位置リセットを予約する
     */
    public void reserveResetScrollPosition() {
    	synchronized(syncManager) {
	    	if (managers == null) return;
	    	if (currentPosition < managers.size()) {
	    		timeLineManager.reserveResetScrollPosition(managers.get(currentPosition));
	    	}
    	}
    }
    
    /**
     * 指定ページのスクロール位置をリセットする
     */
    public void resetScrollPosition(int position) {
    	synchronized(syncManager) {
	    	if (managers == null) return;
    		if (position < managers.size()) {
    			timeLineManager.resetScrollPosition(managers.get(position));
    		}
    	}
    }
    
    /**
     * タイムライン領域のタッチイベントの親Viewへの委譲不要フラグをセットする
     * @param disallowIntercept
     */
    public void requestDisallowInterceptTouchEventForTimeLine(boolean disallowIntercept) {
    	synchronized(syncManager) {
    		if (managers == null) return;
    		if (currentPosition < managers.size()) {
    			timeLineManager.requestDisallowInterceptTouchEventForTimeLine(disallowIntercept, managers.get(currentPosition));
    		}
    	}
    }

    /**
     * Cached timeline responses are looked up here by cloth and umbrella values, and the timeline
     * listener stores new ones.
     */
    private TimeLineDao timeLineDao;
    /**
     * 全てのManager内のタイムライン会話天気情報テロップ以外を一括削除する
     */
    public void deleteExceptingWeatherTimeLine() {
    	// For each page, a cached timeline that is missing, has no update time or is older than
    	// 1,800,000 ms (30 minutes) by server time has everything but the weather item cleared; a
    	// fresher one is redrawn from the cache. Example: updatedAt 1,000,000 and server time
    	// 2,900,000 differ by 1,900,000, which is stale.
    	synchronized(syncManager) {
	    	for (MainActivityViewManager manager : managers) {
	    		ApiResponseTimeLineDto dto = timeLineDao.extract(manager.getCloth(), manager.getUmbrella());
	    		if (dto == null || dto.updatedAt == null
                        || PreferenceUtils.getServerTime(mContext) - dto.updatedAt > 1800000) {
	    			timeLineManager.deleteExceptingWeather(manager);
	    		} else {
	    			timeLineManager.invalidateTimeLine(manager, dto);
	    		}
	    	}
    	}
    }
    
    /**
     * 現在Managerを除くManagerのタイムラインを更新する
     */
    public void refreshTimeLineExceptingCurrentArea() {
    	// Tells TimeLineManager the current area first, then refreshes every other page's
    	// timeline, stopping at once after destroy. areaCode stays null when currentPosition is
    	// out of range, and then every page is refreshed and marked pending.
    	synchronized(syncManager) {
	    	String areaCode = null;
	        if (currentPosition < managers.size()) {
	        	areaCode = managers.get(currentPosition).mAreaData.area_code;
	        }
        	if (timeLineManager != null) {
            	timeLineManager.setCurrentAreaCode(areaCode);
	        }
	    	for (MainActivityViewManager manager : managers) {
	    		if (mFinish) return;
	    		// 現在Managerは除く
	    		if (!manager.mAreaData.area_code.equals(areaCode)) {
	    			refreshOneTimeLine(manager, areaCode);
	    		}
	    	}
    	}
    }
    
    /**
     * Recomputes cloth and umbrella and shows the cached timeline for them: the on-screen page
     * gets an immediate weather-only update and a full redraw DELAY_FIRST_TIME_LINE later, other
     * pages are marked pending. A new timeline request follows when online and the cache is
     * missing, flagged needRefresh, has no or zero update time, or is older than 30 minutes.
     */
    private void refreshOneTimeLine(MainActivityViewManager manager, String originalAreaCode) {
    			if (mFinish) return;
    			if (timeLineManager == null || timeLineDao == null) return;
    			// -100 means no display mode, so the default calculation is used.
    			if (-100 == manager.getCurrentDispMode()) {
    				manager.calcClothAndUmbrella();
    			} else {
    				manager.calcClothAndUmbrella(manager.getCurrentDispMode());
    			}
    			final ApiResponseTimeLineDto response = timeLineDao.extract(manager.getCloth(), manager.getUmbrella());
    			if (mFinish) return;
    			if (manager.mAreaData.area_code.equals(originalAreaCode)) {
    				// 天気情報部分のみ更新
    				if (timeLineManager == null) return;
		    		timeLineManager.invalidateWetherOnly(manager, response);
		    		// 1秒後にタイムライン全体を再描画
		    		if (mFirstRunnable != null) {
		    			// Only one delayed redraw is kept; a newer call cancels the earlier one,
		    			// so quick successive results redraw once.
		    			mFirstHandler.removeCallbacks(mFirstRunnable);
		    			mFirstRunnable = null;
		    		}
		    		mFirstRunnable = new Runnable() {
		    			
		    			@Override
		    			public void run() {
		    				if (mFinish) return;
		    				// A null mFirstRunnable means destroy or a later call cleared it; a
		    				// null cached response leaves nothing to redraw.
		    				if (mFirstRunnable == null || timeLineManager == null || response == null) return;
		                	mFirstRunnable = null;
		                	timeLineManager.invalidateTimeLine(manager, response);
		    			}
		    		};
		    		mFirstHandler.postDelayed(mFirstRunnable, DELAY_FIRST_TIME_LINE);
	    		} else {
	    			if (mFinish) return;
		    		if (timeLineManager == null) return;
                    timeLineManager.setPendingInvalidate(manager);
    			}
	    		// 受取時間を超えていた場合のみ再取得
            	if (CommonUtilities.isConnected(mContext)
						&& (response == null || response.needRefresh
						|| response.updatedAt == null || 0 == response.updatedAt
                        || PreferenceUtils.getServerTime(mContext) - response.updatedAt > 1800000)) {
	                // Seeding the counter with 0 is what lets the timeline onError retry this
	                // area.
	                mTimeLineRetryCountMap.put(manager.mAreaData.area_code, 0);
            		if (mFinish) return;
					JSONLoader.getTimeLine(mContext, manager, timeLineResultListener);	
            	}
    }

    /**
     * 現在timelineの作成自体を引数の表示モードに従って行う
     * @param manager
     */
    public void prepareTimeLine(final MainActivityViewManager manager, final int dispMode) {
    	// Builds the timeline for an explicit display mode from the cache at once, then asks for a
    	// fresh copy if nothing is cached or the cache needs refreshing. Unlike
    	// refreshOneTimeLine, age is not checked and no retry counter is seeded here.
    	manager.calcClothAndUmbrella(dispMode);
    	int cloth = manager.getCloth();
    	int umbrella = manager.getUmbrella();
    	// ８日予報で服・傘が未算出の場合は0番目の値を使う
    	if (2 == dispMode && (cloth < 0 || umbrella < 0)) {
    		cloth = manager.getCloth(0);
    		umbrella = manager.getUmbrella(0);
    	}
    	final ApiResponseTimeLineDto response = timeLineDao.extract(cloth, umbrella);
		timeLineManager.recreateMaster(manager, response);
        // 未取得または更新が必要な場合のみ再取得
    	if (CommonUtilities.isConnected(mContext)
				&& (response == null || response.updatedAt == null || 0 == response.updatedAt || response.needRefresh)) {
    		// The request is handed to SingleLineOperator with DELAY_UPDATE_TIME_LINE instead of
    		// being sent directly.
    		SingleLineOperator.getInstance().leave(new SingleLineOperator.Operation() {
				
				@Override
				public void operate() {
	        		JSONLoader.getTimeLine(mContext, manager, timeLineResultListener);		
				}
			}, MainPagerManager.DELAY_UPDATE_TIME_LINE);
    	}
    }
    
    /**
     * 現在タイムラインの初期化を行う
     * 
     * @param isReset trueの場合、その他情報ページをリセットしトップへ移動、falseの場合、そのまま
     */
    public void invalidateCurrentTimeLine(boolean isReset) {
    	// Redraws the current timeline from the cache for the page's present cloth and umbrella
    	// values, without recomputing them.
    	synchronized(syncManager) {
        	if (currentPosition < managers.size()) {
        		MainActivityViewManager manager = managers.get(currentPosition);
        		if (manager != null) {
        	        ApiResponseTimeLineDto response = timeLineDao.extract(manager.getCloth(), manager.getUmbrella());
        			timeLineManager.invalidateTimeLine(manager, response, isReset);
        		}
        	}
    	}
    }
    
    /**
     * 現在タイムラインが天気情報を持っているかを返す。
     * 
     * 天気情報のjsonの有・無で返す
     * @return
     */
    public boolean havingWeatherDataOnCurrentTimeLine() {
    	synchronized(syncManager) {
        	if (currentPosition < managers.size()) {
        		MainActivityViewManager manager = managers.get(currentPosition);
        		if (manager != null) {
        			// Having weather means a non-empty weatherJson, which a successful weather
        			// load sets.
        			return !TextUtils.isEmpty(manager.weatherJson);
        		}
        	}
    	}
    	return false;
    }
    
    /**
     * 保留中のタイムラインの初期化を行う
     */
    public void invalidateTimeLineOnPending(int currentPosition) {
    	// The parameter shadows the field, so the page checked is the one passed in. Only a page
    	// marked by setPendingInvalidate is touched: its cloth and umbrella are recomputed and it
    	// is redrawn from the cache.
    	synchronized(syncManager) {
        	if (currentPosition < managers.size()) {
        		MainActivityViewManager manager = managers.get(currentPosition);
        		if (timeLineManager.isPendingInvalidate(manager)) {
        			// 服・傘を再計算する
        			manager.calcClothAndUmbrella();
        			ApiResponseTimeLineDto response = timeLineDao.extract(manager.getCloth(), manager.getUmbrella());
        			timeLineManager.invalidateTimeLine(manager, response);
        		}
        	}
    	}
    }
    
    /**
     * タイムラインの表示状態を設定する
     * @param manager
     * @param visibility
     */
    public void setTimeLineVisibility(MainActivityViewManager manager, boolean visibility) {
    	timeLineManager.setTimeLineVisibility(manager, visibility);
    }
    
    /**
     * 現在ページのタイムラインの表示項目を通知する
     * 
     * 見えている部分のみが対象
     * 
     * @param firstItem
     * @param visibleItemCount
     */
    public void onDisplayItem(int firstItem, int visibleItemCount) {
		synchronized(syncManager) {
			if (managers == null || currentPosition >= managers.size()) return;
        	MainActivityViewManager manager = managers.get(currentPosition);
        	timeLineManager.onDisplayItem(manager, firstItem, visibleItemCount);
		}
    }
    
    /**
     * 現在タイムラインの広告GA送信済みフラグをクリアする
     */
    public void clearAdSentDisplayGAFlag() {
		synchronized(syncManager) {
			if (managers == null || currentPosition >= managers.size()) return;
        	MainActivityViewManager manager = managers.get(currentPosition);
        	timeLineManager.clearAdSentDisplayGAFlag(manager);
		}
    }

    /**
     * 現在表示中のコメントのマルキーを停止する
     */
    public void stopMarqueeCurrentWeatherComment() {
		synchronized(syncManager) {
			if (managers == null || currentPosition >= managers.size()) return;
			managers.get(currentPosition).stopMarquee();
		}
    }
    
    /**
     * 現在ページのコメントのみマルキー表示し、他は停止する
     */
    public void autoMarqueeWeatherComment() {
		synchronized(syncManager) {
			if (managers == null) return;
			// Only the current page runs its comment marquee; every other page has its marquee
			// stopped.
			for (int i = 0, n = managers.size(); i < n; i++) {
		    	if (managers == null) return;
	    		if (i == currentPosition) {
	    			managers.get(i).autoMarquee();
	    		} else {
	    			managers.get(i).stopMarquee();
	    		}
			}
			
		}
    }
    
    /**
     * タイムライン表示データを最小データに置き換える
     * @param isEnd
     */
    public void setMinimumItems(boolean isEnd){
		synchronized(syncManager) {
			if (managers == null || currentPosition >= managers.size()) return;
			MainActivityViewManager manager = managers.get(currentPosition);
			if(manager != null){
				timeLineManager.setMinimumItems(manager,isEnd);
			}
		}
    }
    
    /**
     * タイムライン表示データが最小データ化
     *  @return 最小データ化かどうか
     */
    public boolean isMinimumItems(){
		synchronized(syncManager) {
			if (managers == null || currentPosition >= managers.size()) return false;
			MainActivityViewManager manager = managers.get(currentPosition);
			if(manager != null){
				return timeLineManager.isMinimumItems(manager);
			}
		}
		return false;
    }
    
    /**
     * 現在の地域のスクロール位置を保存する
     */
    public void saveCurrentTimeLineScrollPosition() {
    	synchronized(syncManager) {
        	if (managers != null && currentPosition < managers.size()) {
        		timeLineManager.saveScrollPosition(managers.get(currentPosition));
        	}
    	}
    }
    
    /**
     * 現在の地域のスクロール位置を復元する
     */
    public void resumeCurrentTimeLineScrollPosition() {
    	synchronized(syncManager) {
        	if (managers != null && currentPosition < managers.size()) {
        		timeLineManager.resumeScrollPosition(managers.get(currentPosition));
        	}
    	}
    }
    
    /**
     * 現在の地域のタイムラインを占いの位置にスクロールする
     */
    public void scrollToDivination() {
    	synchronized(syncManager) {
        	if (managers != null && currentPosition < managers.size()) {
        		MainActivityViewManager manager = managers.get(currentPosition);
        		timeLineManager.scrollToDivination(manager);
        		manager.stopMarquee();
        	}
    	}
    }
    
    /**
     * 表示中地域の占いライン存在チェック
     * @return
     */
    public boolean isDivinationExists () {
    	synchronized(syncManager) {
        	if (managers != null && currentPosition < managers.size()) {
        		MainActivityViewManager manager = managers.get(currentPosition);
        		return timeLineManager.isDivinationExists(manager);
        	}
    	}
    	return false;
    }
    
	///////////////////////////////////////////////////
	///  タイムライン取得 API呼び出し
	
    private APITimeLineResultListener timeLineResultListener = new APITimeLineResultListener() {

    	/** 
    	 * 取得成功時 
    	 */
    	@Override
        public void onResult(int method, String responseString, MainActivityViewManager manager, Boolean isRecruitWeather, Long updated) {
	    	// The response is stored keyed by the page's present cloth and umbrella, so a later
	    	// extract with the same values finds it, and the area's retry counter is dropped.
	    	synchronized(syncManager) {

	    		TimeLineDto dto = new TimeLineDto();
	    		dto.json = responseString;
	    		dto.wearId = manager.getCloth();
	    		dto.umbrella = manager.getUmbrella();
	    		dto.isJapanese = isRecruitWeather;
	    		dto.updated = updated;

	    		timeLineDao.insert(dto);
	    		
	    		mTimeLineRetryCountMap.remove(manager.mAreaData.area_code);
	    		
	    		if (timeLineManager != null) {
			
		    		// Redrawn at once only for the on-screen area; other pages are marked pending
		    		// for invalidateTimeLineOnPending.
		    		String currentAreaCode = (managers != null && managers.size() > 0 && currentPosition < managers.size() && managers.get(currentPosition).mAreaData != null)? managers.get(currentPosition).mAreaData.area_code : null;
		    		if (manager.mAreaData.area_code.equals(currentAreaCode)) {
		    			timeLineManager.invalidateTimeLine(manager, responseString);
		    		} else {
		    			timeLineManager.setPendingInvalidate(manager);
		    		}
	    		}
	    		GaPreferenceUtils.setTimeLineJson(mContext, dto);
			}
	    }
	    
		@Override
		public void onError(int method, String responseString, int responseCode, MainActivityViewManager manager) {

            // Returns at once after destroy, when mContext is null.
            if (mContext == null || mContext.getResources() == null) return;

			// 失敗リカバリ処理
			if (manager != null && manager.mAreaData != null && manager.mAreaData.area_code != null) {

				// A missing entry counts as MAX_RETRY_COUNT, so only areas whose counter was
				// seeded by refreshOneTimeLine are retried, at most three times; otherwise
				// TimeLineManager.deleteLoading is called.
				Integer current = mTimeLineRetryCountMap.get(manager.mAreaData.area_code);
				int currentRetry = ((current != null)? current : MAX_RETRY_COUNT);
				if (currentRetry < MAX_RETRY_COUNT) {
					mTimeLineRetryCountMap.put(manager.mAreaData.area_code, currentRetry+1);
					JSONLoader.getTimeLine(mContext, manager, timeLineResultListener);
					return;
				}
			}
			if (timeLineManager != null) {
				timeLineManager.deleteLoading();
			}

	    }
	};

	public void timeLineDataSetChanged() {
		timeLineDataSetChanged(false);
	}
	
    /**
     * TimeLine表示更新
     */
	public void timeLineDataSetChanged(boolean isUserScrollModeKeep) {
		if (timeLineManager != null) {
	    	timeLineManager.timeLineDataSetChanged(isUserScrollModeKeep);
		}
	}
	
    /**
     * 破棄処理
     */
	public void destroy() {
		// mFinish is set first so queued timeline work checks it and stops; the pending delayed
		// redraw is removed as well.
		mFinish = true;
		if (mFirstRunnable != null) {
			mFirstHandler.removeCallbacks(mFirstRunnable);
			mFirstRunnable = null;
		}
		synchronized(syncManager) {
	    	if (managers != null) {
	    		for (MainActivityViewManager manager : managers) {
	    			manager.destroy();
	    			
	    		}
	
	    		// managers becomes null, which the null checks throughout this class treat as no
	    		// pages.
	    		managers.clear();
	    		managers = null;
	    	}
		}
    	
    	if (mViewPager != null) {
    		mViewPager.setOnPageChangeListener(null);
    		mViewPager = null;
    	}

    	if (timeLineManager != null) {
    		timeLineManager.destroy();
    		timeLineManager = null;
    	}
    	
    	// 失敗リカバリ情報クリア
    	mRetryCountArray.clear();
    	
    	managerListener = null;
    	
    	mRecruitWeatherListener = null;
    	
    	// With mContext null, delayed weather requests and the timeline onError return early.
    	mContext = null;
    }
    
    /**
     * GAのカスタムメトリックで使用する為、
     * 各地域に応じたエリアコード（先頭1文字または先頭6桁）を取得する。
     * 先頭ページと現在ページの地域が異なる時は、取得しない。
     * 
     * @return エリアコード
     * */
    public String getAreaCode(){
        // Returns a code only when the first page and the current page share the same area code.
        if(managers == null){
            return null;
        }
    	String firstCode = managers.get(0).mAreaData.area_code;
        String currentCode;
        if(firstCode == null || firstCode.length() == 0){
            return null;
        }
        currentCode = managers.get(currentPosition).mAreaData.area_code;
        if(currentCode == null || currentCode.length() == 0){
            return null;
        }
        if(!firstCode.equals(currentCode)){
            return null;
        }
        
        char[] areaCodeChar = currentCode.toCharArray();
        
        // A code starting with one of these seven letters yields that letter alone, e.g. A12 gives
        // A.
        if(areaCodeChar[0] == 'A' || areaCodeChar[0] == 'M' || areaCodeChar[0] == 'O' || 
           areaCodeChar[0] == 'E' || areaCodeChar[0] == 'F' || areaCodeChar[0] == 'S' || areaCodeChar[0] == 'T'){
            return String.valueOf(areaCodeChar[0]);
        }
        
        // Any other code yields its first six characters, e.g. 1234567 gives 123456, or null when
        // shorter than six.
        if(currentCode.length() < 6){
            return null;
        }
        
        return currentCode.substring(0, 6);
    }
    
}
