/*
 * Keeps one scrolling timeline per area code, each held in a TimeLineHolder keyed by the area code
 * of its MainActivityViewManager, and turns timeline API responses into the rows each list shows.
 * For every area, generateMaster builds the full "master" list (a weather row first, then the
 * supported API contents, then a footer). A generateDisplay variant filters that master into the
 * "display" list that is handed to the adapter. getTimeLineViews and addTimeLine create, reuse or
 * drop holders to match the current manager list, and most other methods look up one holder and
 * change its list, scroll position or refresh state. View changes are mostly posted to a Handler,
 * and most methods lock on a static monitor shared by every instance.
 */
package jp.co.solnevan.mtl.osharetenki.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.mediano_ltd.util.ListViewUtils;
import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.adapter.TimeLineListAdapter;
import jp.co.solnevan.mtl.osharetenki.api.CoordinatesManager;
import jp.co.solnevan.mtl.osharetenki.dto.TimeLineItemDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponsePastFashionDataContentsDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseTimeLineDataContentsDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseTimeLineDataContentsFashionDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseTimeLineDto;
import jp.co.solnevan.mtl.osharetenki.lib.OnTimeLineScrollListener;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;
import jp.co.solnevan.mtl.osharetenki.util.GaPreferenceUtils;
import jp.co.solnevan.mtl.osharetenki.widget.SwipeProgressBarEx;
import jp.co.solnevan.mtl.osharetenki.widget.SwipeRefreshLayoutEx;

import com.google.gson.GsonBuilder;

/**
 * TimeLineManager.java
 * TimeLine表示管理クラス
 */
public class TimeLineManager {

	public static final String TAG = "TimeLineManager";

	/**
	 * Static, so every TimeLineManager instance shares this one lock. Java monitors are reentrant,
	 * so getTimeLineViews can call addTimeLine while already holding it.
	 */
	private static final Object syncObject = new Object();

	private Activity activity;
	private Context context;
	private String currentAreaCode;

	static public boolean mIsLoadingDivinationJson = false;

	private OnTimeLineScrollListener onTimeLineScrollListener;
	private TimeLineListener timeLineListener;
	private SwipeRefreshLayoutEx.OnRefreshListener refreshListener;
	private SwipeProgressBarEx.SwipeProgressListener progressListener;
	private SwipeRefreshLayoutEx.SwipeTouchListener touchListener;
	private AbsListView.OnScrollListener onScrollListener;
	private MainViewActionListener mainViewActionListener;
	private View.OnTouchListener onTouchListener;
	private SwipeRefreshLayoutEx.SynchronizeIndicatorListener synchronizeIndicatorListener;

	/**
	 * Built during construction, so the no-argument Handler posts to the looper of the thread that
	 * created this manager.
	 */
	private Handler handler = new Handler();
	/* アドメニューの一定期間非表示対応-Start- */
	private Handler mAdHandler = new Handler();
	private Runnable mAdRunnable = null;
	/* アドメニューの一定期間非表示対応-End- */
	
	public interface TimeLineListener {
		void onClick(View v, Object obj);
		void onDisplayed(int cloth, int umbrella, ArrayList<TimeLineItemDto> displayList);
	}

	public interface MainViewActionListener {
		void onClick(View v, MainActivityViewManager manager);
		void onAvatarShown(MainActivityViewManager manager);
	}

	/**
	 * Reused as the return value of getTimeLineViews and cleared on every call, so callers get the
	 * same list object each time.
	 */
	private ArrayList<View> timeLineViews = new ArrayList<View>();
	/**
	 * Key is the area code. A holder is only stored by addTimeLine, so lookups here return null
	 * for areas that have not been added yet.
	 */
	private Map<String, TimeLineHolder> timeLineHolderMap = new HashMap<String, TimeLineHolder>();

	/**
	 * Per-area state. master holds every row built from the response, and display is the filtered
	 * subset given to the adapter. isMinimumItems defaults to true, so a new timeline starts with
	 * the short list.
	 */
	private class TimeLineHolder {
		View base;
		SwipeRefreshLayoutEx refresh;
		ListView timeLine;
		boolean isMinimumItems = true;
		boolean isPendingInvalidate;
		TimeLineListAdapter adapter;
		ArrayList<TimeLineItemDto> master;
		ArrayList<TimeLineItemDto> display;
		int currentFirstVisibleItem;
		int scrollY;
		boolean reservedResetScrollPosition;
		/**
		 * Starts at -1, meaning no scroll callback has run yet. After that it holds the last
		 * firstVisibleItem reported to onScroll.
		 */
		int previousFirstVisibleItem = -1;
	}

	/* FacebookAudienceNetwork対応-Start- */
	private String placementId;
	private int displayWidth;
	private int displayHeight;
	/* FacebookAudienceNetwork対応-End- */

	/**
	 * TimeLineManagerクラスのコンストラクタ
	 * @param activity アクティビティオブジェクト
	 * @param onTimeLineScrollListener スクロール時のイベントリスナ
	 * @param timeLineListener TimeLineで発生したイベントのリスナ
	 * @param refreshListener リフレッシュのイベントリスナ
	 * @param progressListener リフレッシュ中のイベントリスナ
	 * @param touchListener タッチのイベントリスナ
	 * @param onScrollListener スクロール時のイベントリスナ
	 * @param mainViewActionListener 画面のイベントリスナ
 	 * @param onTouchListener TimeLineのタッチのリスナ
	 * @param synchronizeIndicatorListener リフレッシュ時のリスナ
	 */
	public TimeLineManager(
		Activity activity
		, OnTimeLineScrollListener onTimeLineScrollListener
		, TimeLineListener timeLineListener
		, SwipeRefreshLayoutEx.OnRefreshListener refreshListener
		, SwipeProgressBarEx.SwipeProgressListener progressListener
		, SwipeRefreshLayoutEx.SwipeTouchListener touchListener
		, AbsListView.OnScrollListener onScrollListener
		, MainViewActionListener mainViewActionListener
		, View.OnTouchListener onTouchListener
		, SwipeRefreshLayoutEx.SynchronizeIndicatorListener synchronizeIndicatorListener
	) {
		this.activity = activity;
		this.context = activity.getApplicationContext();
		this.onTimeLineScrollListener = onTimeLineScrollListener;
		this.timeLineListener = timeLineListener;
		this.refreshListener = refreshListener;
		this.progressListener = progressListener;
		this.touchListener = touchListener;
		this.onScrollListener = onScrollListener;
		this.mainViewActionListener = mainViewActionListener;
		this.onTouchListener = onTouchListener;
		this.synchronizeIndicatorListener = synchronizeIndicatorListener;

		/* FacebookAudienceNetwork対応-Start- */
		placementId = context.getString(R.string.facebook_ad_placement_id);

		// The screen size is read once here and never refreshed, so it reflects the default
		// display at construction time.
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = windowManager.getDefaultDisplay();
		Point size = new Point();
		disp.getSize(size);
		displayWidth = size.x;
		displayHeight = size.y;
		/* FacebookAudienceNetwork対応-End- */



	}

	/**
	 * TimeLineHolderを取得する
	 * @param id エリアコード
	 */
	private TimeLineHolder getTimeLineHolder(String id) {
		// Returns a fresh, unregistered holder when the area is unknown. The caller must put it
		// into timeLineHolderMap itself, as addTimeLine does.
		TimeLineHolder timeLineHolder = timeLineHolderMap.get(id);
		if (null == timeLineHolder) {
			timeLineHolder = new TimeLineHolder();
		}

		return timeLineHolder;
	}

	/**
	 * TimeLineを追加する
	 * @param manager MainActivityViewManager
	 */
	public void addTimeLine(final MainActivityViewManager manager) {
		// Builds the view tree and adapter for the manager's area, or reattaches them if they
		// exist, and registers the holder under that area code.
		synchronized (syncObject) {
			final TimeLineHolder holder = getTimeLineHolder(manager.mAreaData.area_code);
			if (holder.base == null) {
				// The base layout is inflated only once per holder, so a reused holder keeps its
				// views. Listener wiring below is repeated on every call, which rebinds it to the
				// current listeners.
				holder.base = LayoutInflater.from(activity).inflate(R.layout.main_time_line_base, null);
			}
			holder.refresh = (SwipeRefreshLayoutEx) holder.base.findViewById(R.id.refresh);
			holder.refresh.setOnRefreshListener(refreshListener);
			holder.refresh.setSwipeProgressListener(progressListener);
			holder.refresh.setSwipeTouchListener(touchListener);
			holder.refresh.setSynchronizeIndicatorListener(synchronizeIndicatorListener);
			// Height 0 means the refresh layout draws no visible progress bar of its own.
			holder.refresh.setProgressBarHeight(0);
			holder.timeLine = (ListView) holder.base.findViewById(R.id.time_line);
			// If the layout has no list view, the holder is stored without an adapter. Later calls
			// that require holder.adapter will then return early for this area.
			if (null == holder.timeLine) {
				timeLineHolderMap.put(manager.mAreaData.area_code, holder);
				return;
			}
			if (holder.adapter == null) {
				manager.setMainViewActionListener(mainViewActionListener);
				// A new adapter starts with only the bundled default weather row (dto is null), so
				// the screen shows weather before any timeline response arrives.
				generateTimeLineOnlyWeather(context, holder, manager, null);
				holder.adapter = new TimeLineListAdapter(activity, handler);
				holder.adapter.setListOnlyWeather(holder.display);
				holder.adapter.setManager(manager);
				holder.adapter.setTimeLineListener(timeLineListener);
			}
			holder.timeLine.setAdapter(holder.adapter);
			// Wraps both scroll listeners in one ExScrollListener, so a single list can feed the
			// timeline-specific callbacks and the plain AbsListView callbacks.
			ListViewUtils.setOnExScrollListener(holder.timeLine, new ListViewUtils.ExScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if (onTimeLineScrollListener != null) {
						onTimeLineScrollListener.onScrollStateChanged(view, scrollState);
					}
					if (onScrollListener != null) {
						onScrollListener.onScrollStateChanged(view, scrollState);
					}
				}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
									 int totalItemCount) {
					if (onTimeLineScrollListener != null) {
						onTimeLineScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
					}
					holder.previousFirstVisibleItem = firstVisibleItem;
					if (onScrollListener != null) {
						onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
					}
					// Looks the holder up again from the map rather than using the captured one,
					// so analytics stop once the area has been removed from the map.
					displayedImageGA(manager, timeLineHolderMap.get(manager.mAreaData.area_code));
				}

				@Override
				public void onScrollUp() {
					if (onTimeLineScrollListener == null) {
						return;
					}
					onTimeLineScrollListener.onScrollUp();
				}

				@Override
				public void onScrollTop() {
					if (onTimeLineScrollListener == null) {
						return;
					}
					onTimeLineScrollListener.onScrollTop();
				}

				@Override
				public void onScrollDown() {
					if (onTimeLineScrollListener == null) {
						return;
					}
					onTimeLineScrollListener.onScrollDown();
				}
			});
			holder.timeLine.setOnTouchListener(onTouchListener);
			// The adapter refresh is posted rather than run inline, so it runs on the handler's
			// thread after the current call returns.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (holder.adapter != null) {
						holder.adapter.notifyDataSetChanged();
					}
				}
			});
			timeLineHolderMap.put(manager.mAreaData.area_code, holder);
		}
	}

	/**
	 * GAに画像が表示されたことを記録する。
	 * @param manager MainActivityViewManager
	 * @param holder TimeLineHolder
	 */
	private void displayedImageGA(MainActivityViewManager manager, TimeLineHolder holder) {
		// Analytics are skipped until a master list exists and the manager reports a coordinate
		// image file name.
		if (manager == null || holder == null || holder.timeLine == null || holder.master == null) {
			return;
		} else if (manager.getNoExtensionCoordImageFileName() == null) {
			return;
		}
		int cloth = manager.getCloth();
		int umbrella = manager.getUmbrella();
		int start = holder.timeLine.getFirstVisiblePosition();
		int end = holder.timeLine.getLastVisiblePosition();
		// Walks only the rows currently on screen, bounded by display size. For example, with
		// visible positions 2 to 5 and a display of 4 rows, only 2 and 3 are checked.
		for (int i = start; i <= end && i < holder.display.size(); i++) {
			TimeLineItemDto item = holder.display.get(i);
			if (item == null) {
				continue;
			} else if (item.contents == null || item.contents.type == null) {
				continue;
			}
			// The reported index is the list position minus one, so display row 1, the first row
			// after the leading weather row, is recorded as 0.
			GaPreferenceUtils.setTimeLineDisplayed(context, cloth, umbrella, i - 1);
		}
	}

	/**
	 * TimeLine親Viewを取得する。
	 * @param mgrList List<MainActivityViewManager>
	 * @param force 強制的に再構築を行うか？
	 * @return TimeLine親View
	 */
	public ArrayList<View> getTimeLineViews(List<MainActivityViewManager> mgrList, boolean force) {
		// Returns the base views in the order of mgrList, keeping the holder map in step with that
		// list.
		synchronized (syncObject) {
			timeLineViews.clear();
			// Force mode throws every holder away. The old lists are hidden and detached through
			// posted runnables, then the map is cleared, so addTimeLine inflates brand-new views
			// for every manager.
			if (force) {
				for (String key : timeLineHolderMap.keySet()) {
					final TimeLineHolder holder = timeLineHolderMap.get(key);
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (holder.timeLine != null) {
								holder.timeLine.setVisibility(View.GONE);
								holder.timeLine.setOnScrollListener(null);
							}
							if (holder.adapter != null) {
								holder.adapter.setWeatherVisibility(false);
							}
							if (holder.refresh != null) {
								holder.refresh.setRefreshing(false);
							}
						}
					});
				}
				timeLineHolderMap.clear();
				for (MainActivityViewManager manager : mgrList) {
					addTimeLine(manager);
					TimeLineHolder holder = timeLineHolderMap.get(manager.mAreaData.area_code);
					timeLineViews.add(holder.base);
				}
			} else {
				// Otherwise existing holders are reused. Only areas without a holder or base view
				// are added, and areas missing from mgrList are hidden and removed.
				ArrayList<String> viewAreaCodes = new ArrayList<String>();
				for (MainActivityViewManager manager : mgrList) {
					viewAreaCodes.add(manager.mAreaData.area_code);
					TimeLineHolder holder = timeLineHolderMap.get(manager.mAreaData.area_code);
					if (holder == null || holder.base == null) {
						addTimeLine(manager);
						holder = timeLineHolderMap.get(manager.mAreaData.area_code);
					}
					timeLineViews.add(holder.base);
				}
				// Stale keys are collected first and removed in a second loop, because removing
				// entries while iterating keySet would throw ConcurrentModificationException.
				ArrayList<String> keys = new ArrayList<String>();
				for (String key : timeLineHolderMap.keySet()) {
					if (!viewAreaCodes.contains(key)) {
						keys.add(key);
					}
				}
				for (String key : keys) {
					TimeLineHolder holder = timeLineHolderMap.get(key);
					holder.timeLine.setVisibility(View.GONE);
					holder.timeLine.setOnScrollListener(null);
					holder.adapter.setWeatherVisibility(false);
					holder.refresh.setRefreshing(false);
					timeLineHolderMap.remove(key);
				}
			}
			return timeLineViews;
		}
	}

	/**
	 * JSONに基づきTimeLineを画面に反映させる
	 * @param json JSON文字列
	 */
	public void invalidateTimeLine(MainActivityViewManager manager, String json) {
		ApiResponseTimeLineDto dto = null;
		// A null or empty string leaves dto null, which makes generateMaster fall back to the
		// bundled default timeline. Gson maps only fields marked with @Expose.
		if (null != json && json.length() > 0) {
			dto =
				new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
				.create().fromJson(json, ApiResponseTimeLineDto.class);
		}
		invalidateTimeLine(manager, dto);
	}

	/**
	 * 天気部分のみのJSONに基づきTimeLineを画面に反映させる
	 * @param dto JSON
	 */
	public void invalidateWetherOnly(MainActivityViewManager manager, ApiResponseTimeLineDto dto) {
		// The holder is looked up before the lock is taken, and an unknown area is ignored.
		TimeLineHolder holder = timeLineHolderMap.get(manager.mAreaData.area_code);
		if (holder == null) {
			return;
		}
		synchronized (syncObject) {
			holder.master = generateMaster(context, dto);
			holder.display = new ArrayList<TimeLineItemDto>();
			for (TimeLineItemDto itemDto : holder.master) {
				if (true == itemDto.contents.isWeather) {
					holder.display.add(itemDto);
				}
			}
			holder.isPendingInvalidate = false;
			manager.isUpdated = true;
			if (holder.adapter != null) {
				holder.adapter.setList(holder.display);
			}
		}
	}

	/**
	 * JSONに基づきTimeLineを画面に反映させる
	 * @param dto JSON
	 */
	public void invalidateTimeLine(MainActivityViewManager manager, ApiResponseTimeLineDto dto) {
		TimeLineHolder holder = timeLineHolderMap.get(manager.mAreaData.area_code);
		if (holder == null) {
			return;
		}
		// Reuses the holder's current size mode, so this path always rebuilds master from dto
		// rather than only re-filtering.
		invalidateTimeLine(manager, dto, holder.isMinimumItems);
	}

	/**
	 * JSONに基づきTimeLineを画面に反映させる
	 * @param dto JSON
	 * @param isMinimumItems 最小件数か？
	 */
	public void invalidateTimeLine(MainActivityViewManager manager, ApiResponseTimeLineDto dto, boolean isMinimumItems) {
		synchronized (syncObject) {
			final TimeLineHolder holder = timeLineHolderMap.get(manager.mAreaData.area_code);
			if (holder == null || holder.adapter == null) {
				return;
			}
			if (holder.isMinimumItems != isMinimumItems) {
				holder.isMinimumItems = isMinimumItems;
				holder.display = generateDisplay(holder.master, holder.adapter.getManager(), holder.isMinimumItems);
			} else {
				generateTimeLine(context, holder, manager, dto, isMinimumItems);
				holder.isPendingInvalidate = false;
			}
			manager.isUpdated = true;
			if (holder.adapter != null) {
				holder.adapter.setList(holder.display);
			}
			if (holder.reservedResetScrollPosition) {
				resetScrollPosition(manager);
			}
			if (timeLineListener != null) {
				// The listener always receives the full, unlimited display list (isMinimumItems
				// false), whichever mode is on screen.
				timeLineListener.onDisplayed(manager.getCloth(), manager.getUmbrella(), generateDisplay(holder.master, holder.adapter.getManager(), false));
			}
			/* アドメニューの一定期間非表示対応-Start- */
			if(mAdRunnable != null) {
				mAdHandler.removeCallbacks(mAdRunnable);
				mAdRunnable = null;
			}
			/* アドメニューの一定期間非表示対応-End- */
		}
	}

	/**
	 * 画面にTimeLineを表示/非表示に切り替える
	 * @param isVisible true: 表示
	 */
	public void setTimeLineVisibility(MainActivityViewManager manager, boolean isVisible) {
		synchronized (syncObject) {
			TimeLineHolder holder = timeLineHolderMap.get(manager.mAreaData.area_code);
			if (holder != null) {
				// Assumes the holder has an adapter. addTimeLine can store a holder without one.
				holder.adapter.setAllVisibility(isVisible);
			}
		}
	}

	/**
	 * 画面にTimeLineの描画を遅延させるフラグを立てる。
	 */
	public void setPendingInvalidate(MainActivityViewManager manager) {
		synchronized (syncObject) {
			TimeLineHolder holder = timeLineHolderMap.get(manager.mAreaData.area_code);
			if (holder != null) {
				holder.isPendingInvalidate = true;
			}
		}
	}

	/**
	 * TimeLineの描画の遅延の有無のフラグを取得する。
	 * @return true なら描画を遅延中
	 */
	public boolean isPendingInvalidate(MainActivityViewManager manager) {
		synchronized (syncObject) {
			TimeLineHolder holder = timeLineHolderMap.get(manager.mAreaData.area_code);
			if (holder != null) {
				return holder.isPendingInvalidate;
			}
			return false;
		}
	}

	/**
	 * 画面の大きさと件数
	 * @param isMinimumItems true なら小画面、false なら大画面
	 */
	public void setMinimumItems(MainActivityViewManager manager, boolean isMinimumItems) {
		synchronized (syncObject) {
			TimeLineHolder holder = timeLineHolderMap.get(manager.mAreaData.area_code);
			if (holder != null) {
				holder.isMinimumItems = isMinimumItems;
			}
		}
	}

	/**
	 * 画面の大きさをゲットする
	 * @return true なら小画面、false なら大画面
	 */
	public boolean isMinimumItems(MainActivityViewManager manager) {
		synchronized (syncObject) {
			TimeLineHolder holder = timeLineHolderMap.get(manager.mAreaData.area_code);
			if (holder != null) {
				return holder.isMinimumItems;
			}
			return false;
		}
	}

	/**
	 * SwipeRefreshLayoutExのリフレッシュ中のフラグのセット
	 */
	public void setRefreshing(final boolean isRefreshing, MainActivityViewManager manager) {
		synchronized (syncObject) {
			final TimeLineHolder holder = timeLineHolderMap.get(manager.mAreaData.area_code);
			if (holder != null && holder.refresh != null) {
				// The view update is posted to the handler, while the null check is repeated
				// inside the runnable because the holder's references can be cleared before it
				// runs.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (holder.refresh != null) {
							holder.refresh.setRefreshing(isRefreshing);
						}
					}
				});
			}
		}
	}

	/**
	 * SwipeRefreshLayoutExのリフレッシュ中のフラグのゲット
	 */
	public boolean isRefreshing(MainActivityViewManager manager) {
		synchronized (syncObject) {
			TimeLineHolder holder = timeLineHolderMap.get(manager.mAreaData.area_code);
			if (holder != null && holder.refresh != null) {
				// Reads the view state directly, so a value set through setRefreshing that is
				// still queued is not yet visible here.
				return holder.refresh.isRefreshing();
			}
			return false;
		}
	}

	/**
	 * SwipeRefreshLayoutExのリフレッシュ中の有効・無効を指定するフラグのセット
	 */
	public void setEnabledRefresh(final boolean enabled, MainActivityViewManager manager) {
		synchronized (syncObject) {
			final TimeLineHolder holder = timeLineHolderMap.get(manager.mAreaData.area_code);
			if (holder != null && holder.refresh != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (holder.refresh != null) {
							holder.refresh.setEnabled(enabled);
						}
					}
				});
			}
		}
	}

	/**
	 * SwipeRefreshLayoutExの領域をタッチ時の再度タッチイベント送信を有効/無効にするフラグのセット
	 */
	public void requestDisallowInterceptTouchEventForTimeLine(boolean disallowIntercept, MainActivityViewManager manager) {
		synchronized (syncObject) {
			TimeLineHolder holder = timeLineHolderMap.get(manager.mAreaData.area_code);
			if (holder != null && holder.timeLine != null) {
				holder.timeLine.requestDisallowInterceptTouchEvent(disallowIntercept);
			}
		}
	}

	/**
	 * 表示中の地域コードをセットする
	 * @param areaCode 地域コード
	 */
	public void setCurrentAreaCode(String areaCode) {
		this.currentAreaCode = areaCode;
	}

	/**
	 * 表示中のTimeLineを更新する
	 */
	public void timeLineDataSetChanged() {
		timeLineDataSetChanged(false);
	}
	/**
	 * Only the holder whose key equals currentAreaCode is refreshed. With cancelHold true, the
	 * adapter-wide hold flag is cleared first, and the adapter is notified only if it had held
	 * back a notification. With false, it is always notified.
	 */
	public void timeLineDataSetChanged(final boolean cancelHold) {
		if (cancelHold) {
			/* 表示参加処理-Start- */
			TimeLineListAdapter.setNotNotifyDataSetChanged(false);
			/* 表示参加処理-End- */
		}
		for (String key : timeLineHolderMap.keySet()) {
			final TimeLineHolder holder = timeLineHolderMap.get(key);
			if (holder != null && holder.adapter != null) {
				if (currentAreaCode != null && currentAreaCode.equals(key)) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (holder.adapter == null) {
								return;
							}
							if (false == cancelHold
									|| true == holder.adapter.getHoldNotifyDataSetChanged()) {
								holder.adapter.notifyDataSetChanged();
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Scans the full master, not the filtered display, so a divination row cut off by minimum mode
	 * still counts.
	 */
	public boolean isDivinationExists(MainActivityViewManager manager) {
		synchronized (syncObject) {
			TimeLineHolder holder = timeLineHolderMap.get(manager.mAreaData.area_code);
			if (holder == null) {
				return false;
			}
			for (TimeLineItemDto dto : holder.master) {
				if ("divination".equals(dto.contents.type)) {
					return true;
				}
			}

			return false;
		}
	}

	/**
	 * Replaces both lists and stores the size mode, so the holder and its display stay consistent
	 * with each other.
	 */
	private void generateTimeLine(Context context, TimeLineHolder holder, MainActivityViewManager manager, ApiResponseTimeLineDto dto, boolean isMinimumItems) {
 		synchronized (syncObject) {
			holder.master = generateMaster(context, dto);
			holder.isMinimumItems = isMinimumItems;
			holder.display = generateDisplay(holder.master, manager, holder.isMinimumItems);
		}
	}

	/**
	 * Runs without the lock. addTimeLine calls it while already holding the lock.
	 */
	private void generateTimeLineOnlyWeather(Context context, TimeLineHolder holder, MainActivityViewManager manager, ApiResponseTimeLineDto dto) {
		holder.master = generateMaster(context, dto);
		holder.display = generateDisplayOnlyWeather(holder.master);
	}

	/**
	 * マスターTimeLineを作成する
	 */
	private ArrayList<TimeLineItemDto> generateMaster(Context context, ApiResponseTimeLineDto dto) {
		// A null dto is replaced by the bundled default timeline JSON, so master is always built
		// from some response.
		if (dto == null) {
			String defaultTimeLine = CommonUtilities.readRawFile(context, R.raw.time_line_default);
			dto = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
				.create().fromJson(defaultTimeLine, ApiResponseTimeLineDto.class);
		}
		ArrayList<TimeLineItemDto> mMaster = new ArrayList<TimeLineItemDto>();

		// 天気を生成する
		TimeLineItemDto weather = new TimeLineItemDto();
		ApiResponseTimeLineDataContentsDto contents = new ApiResponseTimeLineDataContentsDto();
		contents.isWeather = true;
		weather.contents = contents;
		weather.contents.type = "weather";
		// The weather row always comes first, and the footer row is always last, with or without
		// content.
		mMaster.add(weather);
		// 服装カテゴリIDごとの出現数
		int[] umbrellaCount = {0, 0, 0, 0};
		if(dto != null) {
			if (dto.data.contents != null) {
				// API contents are added only when the coordinates database is valid. Otherwise
				// master holds just weather and footer.
				if (CoordinatesManager.isValidDB(context)) {
					for (ApiResponseTimeLineDataContentsDto contents2 : dto.data.contents) {
						// コンテンツの種類が異なるものは生成しない
						if (contents2.isSupported()) {
							TimeLineItemDto item = new TimeLineItemDto();
							item.contents = contents2;

							/* 服装データの同カテゴリIDとの区別付け-Start- */
							if(item.contents.type.equals("fashion") && item.contents.fashion != null) {
								for (ApiResponseTimeLineDataContentsFashionDto contentsFashion : item.contents.fashion) {
									// Post-increment numbers the items of each category in arrival
									// order. For example, two fashion items that each have one
									// category-2 entry get 0 and then 1. An item with several
									// entries keeps the value from its last entry.
									item.indexOfEachFashionCategory = umbrellaCount[contentsFashion.category_id - 1]++;
								}
							}
							/* 服装データの同カテゴリIDとの区別付け-End- */

							mMaster.add(item);
						}
					}
				}
			}
		}

		// フッターを生成する
		TimeLineItemDto footer = new TimeLineItemDto();
		ApiResponseTimeLineDataContentsDto contents3 = new ApiResponseTimeLineDataContentsDto();
		contents3.isFooter = true;
		footer.contents = contents3;
		footer.contents.type = "footer";
		mMaster.add(footer);

		return mMaster;
	}

	/**
	 * 過去のコーデのTimeLineを作成する。fashionを1件のリストにし、orderedPositionはindexOfEachFashionCategoryに入れる
	 */
	public static ArrayList<TimeLineItemDto> generateMasterForPastFashion(ArrayList<ApiResponsePastFashionDataContentsDto> list) {
		ArrayList<TimeLineItemDto> mMaster = new ArrayList<TimeLineItemDto>();
		if (list != null) {
			for (ApiResponsePastFashionDataContentsDto pastFashion : list) {
				if (pastFashion.isSupported() && pastFashion.fashion != null) {
					TimeLineItemDto item = new TimeLineItemDto();
					item.contents = new ApiResponseTimeLineDataContentsDto();
					item.contents.type = pastFashion.type;
					item.contents.fashion = new ArrayList<ApiResponseTimeLineDataContentsFashionDto>();
					item.contents.fashion.add(pastFashion.fashion);
					item.indexOfEachFashionCategory = pastFashion.orderedPosition;
					mMaster.add(item);
				}
			}
		}
		return mMaster;
	}

	/**
	 * 実際に画面に表示するTimeLineを作成する
	 */
	private ArrayList<TimeLineItemDto> generateDisplay(ArrayList<TimeLineItemDto> mMaster, MainActivityViewManager manager, boolean isMinimumItems) {
		// In minimum mode at most the first four master rows are examined, counting weather and
		// any skipped rows. For example, with master [weather, fashion, article, admob, footer],
		// the loop stops before footer.
		ArrayList<TimeLineItemDto> mDisplay = new ArrayList<TimeLineItemDto>();

		int count = 0;
		for (TimeLineItemDto dto : mMaster) {
			if (isMinimumItems && 3 < count) {
				break;
			}
			if (dto.contents.isWeather) {
				mDisplay.add(dto);
			} else if ("admob".equals(dto.contents.type)) {
				mDisplay.add(dto);
			} else if ("divination".equals(dto.contents.type)) {
				mDisplay.add(dto);
			} else if ("fashion".equals(dto.contents.type)) {
				// Fashion rows are shown only when the manager has non-negative cloth and umbrella
				// values. A skipped row still uses one of the four minimum-mode slots.
				if (manager.getCloth() >= 0 && manager.getUmbrella() >= 0) {
					mDisplay.add(dto);
				}
			} else if ("article".equals(dto.contents.type)
					|| "outdoor".equals(dto.contents.type)
					|| "ranking".equals(dto.contents.type)) {
				mDisplay.add(dto);
			} else if (dto.contents.isFooter) {
				mDisplay.add(dto);
			}
			// Rows of any other type are dropped but still counted.
			count++;
		}
		return mDisplay;
	}

	/**
	 * 天気以外を除外した実際に画面に表示するTimeLineを作成する
	 */
	private ArrayList<TimeLineItemDto> generateDisplayOnlyWeather(ArrayList<TimeLineItemDto> mMaster) {
		// Keeps at most one row, the first weather row.
		ArrayList<TimeLineItemDto> mDisplay = new ArrayList<TimeLineItemDto>();

		for (TimeLineItemDto dto : mMaster) {
			if (dto.contents.isWeather) {
				mDisplay.add(dto);
				break;
			}
		}
		return mDisplay;
	}

	/**
	 * ローディングを除外した実際に画面に表示するTimeLineを作成する
	 */
	private ArrayList<TimeLineItemDto> generateDisplayExceptingLoading(ArrayList<TimeLineItemDto> mMaster) {
		ArrayList<TimeLineItemDto> mDisplay = new ArrayList<TimeLineItemDto>();

		for (TimeLineItemDto dto : mMaster) {
			if ("loading".equals(dto.contents.type) == false) {
				mDisplay.add(dto);
			}
		}

		return mDisplay;
	}

	/**
	 * 表示Viewのスクロール位置を覚える
	 */
	public void saveScrollPosition(MainActivityViewManager manager) {
		TimeLineHolder holder = timeLineHolderMap.get(manager.mAreaData.area_code);
		// Requires at least one laid-out child, otherwise the previously saved position is kept.
		if (holder != null && holder.timeLine != null && holder.timeLine.getChildCount() > 0) {
			holder.currentFirstVisibleItem = holder.timeLine.getFirstVisiblePosition();
			// The top of the first child is negative when that row is partly scrolled off. For
			// example, position 2 with a top of -40 restores row 2 shifted up 40 pixels.
			holder.scrollY = holder.timeLine.getChildAt(0).getTop();
		}
	}

	/**
	 * 表示Viewのスクロール位置を復元する
	 */
	public void resumeScrollPosition(MainActivityViewManager manager) {
		TimeLineHolder holder = timeLineHolderMap.get(manager.mAreaData.area_code);
		if (holder != null && holder.timeLine != null) {
			holder.timeLine.setSelectionFromTop(holder.currentFirstVisibleItem, holder.scrollY);
		}
	}

	/**
	 * Defers the reset. invalidateTimeLine performs it on the next full apply, and
	 * resetScrollPosition clears the flag.
	 */
	public void reserveResetScrollPosition(MainActivityViewManager manager) {
		TimeLineHolder holder = timeLineHolderMap.get(manager.mAreaData.area_code);
		if (holder != null) {
			holder.reservedResetScrollPosition = true;
		}
	}

	/**
	 * 表示Viewのスクロール位置をリセットする
	 */
	public void resetScrollPosition(MainActivityViewManager manager) {
		// Runs on the handler's thread. The saved position and the reservation flag are cleared
		// only if the list view still exists at that time.
		final TimeLineHolder holder = timeLineHolderMap.get(manager.mAreaData.area_code);
		if (holder != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (holder.timeLine != null) {
						holder.timeLine.scrollTo(0, 0);
						holder.timeLine.setSelection(0);
						holder.currentFirstVisibleItem = 0;
						holder.scrollY = 0;
						holder.reservedResetScrollPosition = false;
					}
				}
			});
		}
	}

	/**
	 * 占い部分にスクロール
	 */
	public void scrollToDivination(MainActivityViewManager manager) {
		TimeLineHolder holder = timeLineHolderMap.get(manager.mAreaData.area_code);
		if (holder.adapter == null || holder.timeLine == null) {
			return;
		}
		// The target row index comes from the adapter, which owns the list it was given.
		int result = holder.adapter.getDivinationPosition();
		holder.timeLine.setSelection(result);
	}

	/**
	 * マスターTimeLineを再生成する
	 * @param manager MainActivityViewManager
	 * @param dto TimeLine用dto
	 */
	public void recreateMaster(MainActivityViewManager manager, ApiResponseTimeLineDto dto) {
		TimeLineHolder holder = timeLineHolderMap.get(manager.mAreaData.area_code);
		if (holder == null || holder.adapter == null) {
			return;
		}
		// Replaces only master. The screen keeps the old display until recreateDisplay or an
		// invalidate rebuilds it.
		holder.master = generateMaster(context, dto);
	}

	/**
	 * 実際に画面に表示するTimeLineを再生成する
	 */
	public void recreateDisplay(MainActivityViewManager manager) {
		TimeLineHolder holder = timeLineHolderMap.get(manager.mAreaData.area_code);
		if (holder == null || holder.adapter == null) {
			return;
		}
		holder.display = generateDisplay(holder.master, manager, holder.isMinimumItems);
		// Re-filters with the holder's current size mode and pushes the result to the adapter.
		holder.adapter.setList(holder.display);
	}

	/**
	 * 天気以外を実際に画面に表示するTimeLineを作成する
	 */
	public void deleteExceptingWeather(MainActivityViewManager manager) {
		TimeLineHolder holder = timeLineHolderMap.get(manager.mAreaData.area_code);
		if (holder == null || holder.adapter == null) {
			return;
		}
		// master is left intact, so recreateDisplay can restore the full timeline later.
		holder.display = generateDisplayOnlyWeather(holder.master);
		holder.adapter.setList(holder.display);
	}

	/**
	 * ローディングを実際に画面に表示するTimeLineを作成する
	 */
	public void deleteLoading() {
		// Applies to every area. Each display becomes master minus "loading" rows, so minimum-mode
		// trimming applied earlier is dropped as well.
		for (String areaCode : timeLineHolderMap.keySet()) {
			TimeLineHolder holder = timeLineHolderMap.get(areaCode);
			if (holder != null && holder.adapter != null) {
				holder.display = generateDisplayExceptingLoading(holder.master);
				holder.adapter.setList(holder.display);
			}
		}
	}

	/**
	 * 破棄処理
	 */
	public void destroy() {
		/* アドメニューの一定期間非表示対応 -Start- */
		if(mAdRunnable != null) {
			mAdHandler.removeCallbacks(mAdRunnable);
			mAdRunnable = null;
		}
		/* アドメニューの一定期間非表示対応 -End- */
		for (String key : timeLineHolderMap.keySet()) {
			TimeLineHolder holder = timeLineHolderMap.get(key);
			if (holder == null || holder.adapter == null) {
				continue;
			}
			holder.adapter.destroy();
			holder.adapter = null;
			holder.master.clear();
			holder.display.clear();
			holder.timeLine.setAdapter(null);
			holder.timeLine = null;
			holder.base = null;
			holder.refresh = null;
		}
		timeLineHolderMap.clear();
	}

	public void onDisplayItem(MainActivityViewManager manager, int position, int contentsCount) {
		synchronized (syncObject) {
			TimeLineHolder holder = timeLineHolderMap.get(manager.mAreaData.area_code);
			if (holder == null || holder.display == null) {
				return;
			}
			// Runs only when the whole range position to position + contentsCount - 1 fits inside
			// display.
			int end = position + contentsCount;
			if (end <= holder.display.size()) {
				for (int i = position; i < end; i++) {
					TimeLineItemDto dto = holder.display.get(i);
					"divination".equals(dto.contents.type);
				}
			}
		}
	}

	public void clearAdSentDisplayGAFlag(MainActivityViewManager manager) {
		synchronized (syncObject) {
			TimeLineHolder holder = timeLineHolderMap.get(manager.mAreaData.area_code);
			for (TimeLineItemDto dto : holder.display) {
			}
		}
	}
}
