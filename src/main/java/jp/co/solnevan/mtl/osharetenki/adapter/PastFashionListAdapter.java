/*
 * Feeds a ListView with past outfits for one wearId, read from PastFashionDao in pages and turned
 * into TimeLineItemDto rows by TimeLineManager.generateMasterForPastFashion. setData stores the
 * tab name used in analytics and replaces the list with the first records, and onScrolled appends
 * further pages as the user nears the end. Every change to list is made inside a Runnable posted
 * to the handler and is followed by notifyDataSetChanged. getView reuses TimeLineListAdapter's
 * ViewHolder and id tables, shows the one of seven outfit layouts that matches the outfit's item
 * count, and routes thumbnail taps to the TimeLineListener.
 */
package jp.co.solnevan.mtl.osharetenki.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.solnevan.mtl.collections.ListUtils;
import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.activity.PastFashionActivity;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherBaseActivity;
import jp.co.solnevan.mtl.osharetenki.db.dao.PastFashionDao;
import jp.co.solnevan.mtl.osharetenki.dto.TimeLineItemDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponsePastFashionDataContentsDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseTimeLineDataContentsDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseTimeLineDataContentsFashionItemsDto;
import jp.co.solnevan.mtl.osharetenki.lib.GoogleTrackerAccesser;
import jp.co.solnevan.mtl.osharetenki.main.TimeLineManager;
import jp.co.solnevan.mtl.osharetenki.util.GlideWrapper;
import jp.co.solnevan.mtl.osharetenki.util.SingleLineOperator;
import jp.co.solnevan.mtl.osharetenki.widget.FashionImageViewEx;
import jp.co.solnevan.mtl.osharetenki.widget.ProviderIconImageViewEx;

public class PastFashionListAdapter extends BaseAdapter {
	public final static String TAG = PastFashionListAdapter.class.getSimpleName();

	/**
	 * Number of records read by setData, at offset 0.
	 */
	private static final int ITEM_NUMBER_ON_INITIALIZING = 2;

	/**
	 * Used twice: as the page size of each paging query, and as how many rows before the end the
	 * first visible row must reach to trigger that query.
	 */
	private static final int ITEM_NUMBER_ON_PAGING = 5;

	/**
	 * Static, so all instances share it and each constructor replaces it; every instance then
	 * queries through the DAO made by the most recent constructor.
	 */
	private static PastFashionDao pastFashionDao;

	/**
	 * Rows shown by the list view; replaced by setData and appended to by paging, both on the
	 * handler's thread.
	 */
	public ArrayList<TimeLineItemDto> list;

	private Context context;

	/** 排他制御 */
	private static final Object syncObject = new Object();

	/** 表示中フラグ(GA送信の有無) */
	private boolean isDisplaying;
	/** GA送信用タブ名 */
	private String tabName;

	/**
	 * Which way a page extends the list; onScrolled only ever requests DOWN.
	 */
	private enum Direction {
		UP, DOWN;
	}
	// アイテムの表示種別を定義するクラスです。
	private static class ItemViewType {
		/**
		 * Position 0 is TOP, the last row BOTTOM, any other MIDDLE; all three inflate the same
		 * layout, so the type only keeps separate recycling pools.
		 */
		public static final int TOP = 0;
		public static final int MIDDLE = 1;
		public static final int BOTTOM = 2;
	}

	private Handler handler;
	private TimeLineManager.TimeLineListener timeLineListener;
	/**
	 * Top padding given to row 0 only, equal to the pager tab strip height dimension.
	 */
	private int paddingTopAtFirstItem;
	/**
	 * Key passed to every PastFashionDao.extract call, for the first load and every page.
	 */
	private int wearId;

	public PastFashionListAdapter (Context context, Handler handler, int wearId, TimeLineManager.TimeLineListener listener) {
		this.context		= context;
		this.handler		= handler;
		this.list			= new ArrayList<TimeLineItemDto>();
		this.wearId			= wearId;
		this.timeLineListener	= listener;
		paddingTopAtFirstItem = context.getResources().getDimensionPixelSize(R.dimen.pager_tab_strip_height);
		pastFashionDao				= new PastFashionDao(context);
	}


	/**
	 * データ取得
	 * @param tabName
	 */
	public void setData(String tabName){
		this.tabName = tabName;
		// Reads on the calling thread; only the swap into list is deferred to the handler.
		final ArrayList<ApiResponsePastFashionDataContentsDto> loadList =  pastFashionDao.extract(wearId, 0, ITEM_NUMBER_ON_INITIALIZING);
		final ArrayList<TimeLineItemDto> items = TimeLineManager.generateMasterForPastFashion(loadList);

		// The list is cleared and refilled in one posted step, so the view never sees it half
		// built.
		handler.post(new Runnable() {
			@Override
			public void run() {
				list.clear();
				list.addAll(items);
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public int getCount() {
		// Returns 0 rather than failing when list is null.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for an empty list; otherwise the row at position.
		return (list!=null && list.size()>0) ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row has id 0, so callers can't tell rows apart by id.
		return 0;
	}

	// アイテムの種類の数を返します。 デフォルトでViewTypeは1一つですが、複数種類にすることができます。
	@Override
	public int getViewTypeCount() {
		// Must match the three ItemViewType constants, or the list view could be given a type
		// outside its range.
		return 3;
	}

	// アイテムのViewTypeを設定します。
	@Override
	public int getItemViewType(int position) {

		int viewType = 0;

		int firstPosition = 0;

		// Position 0 is checked first, so a single-row list reports TOP, not BOTTOM.
		if (position == firstPosition) {
			// TOPの場合
			viewType = ItemViewType.TOP;
		} else if (list != null && list.size() > 0 && (list.size() - 1) == position) {
			// BOTTOMの場合
			viewType = ItemViewType.BOTTOM;
		} else {
			// TOP、BOTTOM以外
			viewType = ItemViewType.MIDDLE;
		}

		return viewType;
	}

	@Override
	public View getView(int position, View containerView, ViewGroup parent) {
		View rootView = null;
		TimeLineListAdapter.ViewHolder holder = null;

		RecruitWeatherBaseActivity.initDensity(context, TAG);

		// A recycled view normally carries its holder as its tag; one without a tag gets a new
		// holder here.
		if (containerView == null) {
			// 各表示種別のビュー生成
			rootView = createRootView(position);

			holder = createViewHolder(rootView);

			rootView.setTag(holder);

		} else {
			rootView	= containerView;
			holder		= (TimeLineListAdapter.ViewHolder) rootView.getTag();

			if (holder == null) {
				holder = createViewHolder(rootView);

				rootView.setTag(holder);
			}
		}

		TimeLineItemDto	itemDto		= list.get(position);
		ApiResponseTimeLineDataContentsDto	timeLine	= itemDto.contents;
		// Kept on the holder so tap listeners read the row the view shows now, not the row it was
		// first bound for.
		holder.position = new Integer(position);

		if (timeLine != null && holder.root != null) {

			// コーデ画像の表示レイアウトを制御
			if ("fashion" .equals(timeLine.type)) {
				// Layout j holds j+1 images, so an outfit of 3 items shows layout 2 and hides the
				// other six; 0 items or more than 7 leaves all hidden.
				for (int j = 0; j < 7; j++) {
					if ((timeLine.fashion.get(0).fashion_items.size() - 1) == j) {
						holder.fashionHolders.get(j).fashionLayout.setVisibility(View.VISIBLE);
					} else {
						holder.fashionHolders.get(j).fashionLayout.setVisibility(View.GONE);
					}
				}
			} else {
				for (int j = 0; j < 7; j++) {
					holder.fashionHolders.get(j).fashionLayout.setVisibility(View.GONE);
				}
			}

			// データの値設定
			if ("fashion" .equals(timeLine.type)) {
				// Records whether thumbnails were loaded for this bind.
				holder.attached = attachFashionIntoContents(holder, itemDto);
				// The event is sent on every bind of an outfit row while displaying is on, so
				// scrolling a row back into view sends it again.
				if (isDisplaying) {
					String label = new PastFashionActivity.GaLabel(context, tabName)
												.appendLabelFashionCategory(timeLine)
												.appendLabelFashionItemCount(timeLine)
												.appendLabelFashionId(timeLine)
												.getLabel();
					GoogleTrackerAccesser.trackEventGA(context, "select_coordinate" , "image_display" , label, null);
				}
			}
		}

		// root
		if (holder.root != null) {
			// Only row 0 shows the top lace and margin and gets the tab-strip padding; other rows
			// reset both, since a recycled view may have been row 0.
			if(position == 0){
				holder.root.findViewById(R.id.past_fashion_top_lace).setVisibility(View.VISIBLE);
				holder.root.findViewById(R.id.past_fashion_top_margin).setVisibility(View.VISIBLE);
				holder.root.setPadding(0, paddingTopAtFirstItem, 0, 0);
			}else{
				holder.root.findViewById(R.id.past_fashion_top_lace).setVisibility(View.GONE);
				holder.root.findViewById(R.id.past_fashion_top_margin).setVisibility(View.GONE);
				holder.root.setPadding(0, 0, 0, 0);
			}

			// The last row swaps its divider for the bottom lace and margin; a single row gets
			// both top and bottom decoration.
			if(position == list.size()-1){
				holder.root.findViewById(R.id.past_fashion_bottom_lace).setVisibility(View.VISIBLE);
				holder.root.findViewById(R.id.past_fashion_bottom_margin).setVisibility(View.VISIBLE);
				holder.root.findViewById(R.id.past_fashion_divider).setVisibility(View.GONE);
			}else{
				holder.root.findViewById(R.id.past_fashion_bottom_lace).setVisibility(View.GONE);
				holder.root.findViewById(R.id.past_fashion_bottom_margin).setVisibility(View.GONE);
				holder.root.findViewById(R.id.past_fashion_divider).setVisibility(View.VISIBLE);
			}
		}

		return rootView;
	}

	private View createRootView(int position) {

		View rootView = null;

		int itemViewType = getItemViewType(position);

		switch (itemViewType) {
			case ItemViewType.TOP:
			case ItemViewType.MIDDLE:
			case ItemViewType.BOTTOM:
				rootView = LayoutInflater.from(context).inflate(R.layout.item_past_fashion, null);
				break;
		}

		return rootView;
	}

	/**
	 * Builds the holder around rootView and resolves every child view once, so later binds skip
	 * findViewById for them.
	 */
	private TimeLineListAdapter.ViewHolder createViewHolder(View rootView) {

		TimeLineListAdapter.ViewHolder viewHolder = new TimeLineListAdapter.ViewHolder(rootView);

		// holderにViewをセット
		findViewsOnRoot(viewHolder);

		return viewHolder;
	}


	/**
	 * パーツ用のリソースを取得
	 * @param holder
	 */
	private void findViewsOnRoot(TimeLineListAdapter.ViewHolder holder) {

		// 共通のViewをセット
		holder.otherBase	= (ViewGroup) holder.root.findViewById(R.id.time_line_other_base);
		holder.loading		= (LinearLayout) holder.root.findViewById(R.id.time_line_loading_base);

		// 基点となるviewGroupを持っておく
		holder.contentsBase = (FrameLayout) holder.root.findViewById(R.id.time_line_contents_base);

		// 共通のViewをセット
		holder.icon		= (ProviderIconImageViewEx) holder.root.findViewById(R.id.time_line_icon);
		holder.title	= (TextView) holder.root.findViewById(R.id.time_line_title);
		holder.pr		= holder.root.findViewById(R.id.time_line_pr);

		// Seven layouts, one per outfit size; index j is used for outfits of j+1 items.
		holder.fashionHolders = new ArrayList<TimeLineListAdapter.FashionHolder>(7);

		for (int j = 0; j < 7; j++) {
			TimeLineListAdapter.FashionHolder fashionHolder = new TimeLineListAdapter.FashionHolder();
			// 基点となるviewGroupを持っておく
			fashionHolder.fashionLayout = (LinearLayout) holder.root.findViewById(TimeLineListAdapter.FASHION_LAYOUT_IDS[j]);
			fashionHolder.fashionImageHolders = new ArrayList<TimeLineListAdapter.FashionImageHolder>(
					TimeLineListAdapter.FASHION_IMAGE_VIEW_IDS[j].length);

			// The number of image views in layout j comes from the length of the id row in
			// FASHION_IMAGE_VIEW_IDS.
			for (int k = 0; k < TimeLineListAdapter.FASHION_IMAGE_VIEW_IDS[j].length; k++) {
				TimeLineListAdapter.FashionImageHolder fashionImageViewHolder = new TimeLineListAdapter.FashionImageHolder();
				fashionImageViewHolder.fashionImageViewEx = (FashionImageViewEx) holder.root.findViewById(TimeLineListAdapter.FASHION_IMAGE_VIEW_IDS[j][k]);

				fashionHolder.fashionImageHolders.add(fashionImageViewHolder);
			}

			holder.fashionHolders.add(fashionHolder);
		}
	}

	private OnClickFashionListener onClickFashionListener = new OnClickFashionListener() {
		@Override
		public void onClickFashion(View view, int position) {
			if(timeLineListener!=null){
				// The position may be stale after the list changes, so it is checked before
				// list.get.
				if(ListUtils.isExist(list, position)){
					TimeLineItemDto item = list.get(position);
					timeLineListener.onClick(view, item.contents);
				}
			}
		}
	};

	/**
	 * Loads the thumbnails into the layout for the item count (the one getView shows) and sends
	 * taps on them to onClickFashionListener with the row position. Other counts attach nothing.
	 */
	private boolean attachFashionIntoContents(final TimeLineListAdapter.ViewHolder holder, TimeLineItemDto itemDto) {
		ArrayList<ApiResponseTimeLineDataContentsFashionItemsDto> items = itemDto.contents.fashion.get(0).fashion_items;
		// Returns false when size minus one is not an index into the seven layouts, such as for an
		// empty outfit.
		if (!ListUtils.isExist(holder.fashionHolders, items.size() - 1)) return false;
		ArrayList<TimeLineListAdapter.FashionImageHolder> images = holder.fashionHolders.get(items.size() - 1).fashionImageHolders;
		for (int k = 0; k < items.size(); k++) {
			// Item k goes into image view k of the chosen layout, cancelling any load still
			// pending on that view from an earlier bind.
			GlideWrapper.cancelAndLoad(context, items.get(k).thumb_image_url, images.get(k).fashionImageViewEx);
			images.get(k).fashionImageViewEx.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onClickFashionListener.onClickFashion(view, holder.position);
				}
			});
		}
		return true;
	}

	public void setDisplaying(boolean isDisplaying) {
		this.isDisplaying = isDisplaying;
	}

	/**
	 * Called from the list's scroll handling; it only reads data for the DOWN direction and only
	 * one request at a time.
	 */
	public void onScrolled(ListView listView){
		final int totalCount		= getCount();
		final int firstPosition		= listView.getFirstVisiblePosition();

		// With 7 rows the threshold is 7 minus 5, so the load starts once the first visible row is
		// 2 or later.
		if(firstPosition >= totalCount - ITEM_NUMBER_ON_PAGING){

			// The orderedPosition of the last loaded item, or -1 for an empty list, sets where the
			// next page starts.
			final int edgePosition		= list == null || list.isEmpty() ? -1 : list.get(list.size()-1).indexOfEachFashionCategory;

			final Direction direction = Direction.DOWN;

			// loadingDown stays true until dataLoaderListener clears it, so scrolls during a
			// running load return here.
			if (direction != null && !loadingDown) {
				loadingDown = true;
			} else {
				return;
			}

			// 排他
			SingleLineOperator.getInstance().leave(new SingleLineOperator.Operation() {
				@Override
				public void operate() {
					// limit starts at the page size of 5; offset is set from edgePosition below.
					int offset		= 0;
					int limit		= ITEM_NUMBER_ON_PAGING;

					if(Direction.UP.equals(direction)){
						offset 	=	edgePosition - ITEM_NUMBER_ON_PAGING;
						if (offset < 0) {
							limit += offset;
							offset = 0;
						}
					}else{
						// Going down, the page starts after the last item, and an edge of -1 reads
						// from the beginning.
						if(edgePosition < 0){
							offset = 0;
						}else{
							// If the last row has index 6, the next page reads offset 7, limit 5.
							offset = edgePosition+1;
						}
					}
					ArrayList<ApiResponsePastFashionDataContentsDto> loadList = null;
					if (limit > 0 && pastFashionDao != null) {
						loadList = pastFashionDao.extract(wearId, offset, limit);
					}

					// Called even when nothing was read, so that loadingDown is reset.
					dataLoaderListener.onLoad(loadList, direction);
				}
			});
		}
	}

	private boolean loadingDown = false;
	private boolean loadingUp = false;

	private DataLoadListener dataLoaderListener = new DataLoadListener() {
		@Override
		public void onLoad(final ArrayList<ApiResponsePastFashionDataContentsDto> loadList, final Direction direction) {
			// Only a non-empty result posts work to the handler; an empty or null one just clears
			// the flag, and the next scroll near the end queries again.
			if(loadList!=null && loadList.size() > 0){
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The lock is static, so appends from all adapter instances are
						// serialized.
						synchronized (syncObject) {
							ArrayList<TimeLineItemDto> items = TimeLineManager.generateMasterForPastFashion(loadList);
							if(Direction.DOWN.equals(direction)){
								list.addAll(items);
								notifyDataSetChanged();
								// Cleared only after the rows are appended, so a scroll during the
								// post can't request the same offset twice.
								loadingDown = false;
							}else{
								loadingUp = false;
							}
						}
					}
				});
			}else{
				if(Direction.DOWN.equals(direction)){
					loadingDown = false;
				}else{
					loadingUp = false;
				}
			}
		}
	};


	/**
	 * Receives the row position stored on the holder at bind time.
	 */
	private interface OnClickFashionListener {
		void onClickFashion(View view, int position);
	}

	/**
	 * Receives each page read by onScrolled, with the direction it was read for, so the right
	 * loading flag is cleared.
	 */
	private interface DataLoadListener{
		public void onLoad(ArrayList<ApiResponsePastFashionDataContentsDto> loadList, Direction direction);
	}

}
