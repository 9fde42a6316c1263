/*
 * Feeds a ListView whose row 0 is the weather screen, whose last row is a footer and whose rows in
 * between are timeline cards for fortune, outfit, article and ad content, all read from a list of
 * TimeLineItemDto. getView picks or builds a root view and a ViewHolder, checkHolder restores
 * missing view references, onBindViewHolder dispatches on contents.type to the attach methods, and
 * generateTimeLineView fills a feed or carousel container with item views built by
 * getBaseItemViews. Built item views are cached on their DTOs and reused, and ad views are
 * reloaded once a one-minute window has passed. The list is replaced only inside Runnables posted
 * to the handler, and most reads of it hold the shared syncObject lock, while a static flag can
 * hold back notifyDataSetChanged.
 */
package jp.co.solnevan.mtl.osharetenki.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jp.co.mediano_ltd.tracker.ImpressionListener;
import jp.co.mediano_ltd.tracker.ImpressionTracker;
import jp.co.solnevan.mtl.osharetenki.Exclusive;
import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.activity.FashionChannelActivity;
import jp.co.solnevan.mtl.osharetenki.activity.FashionDetailActivity;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherBaseActivity;
import jp.co.solnevan.mtl.osharetenki.api.JSONLoader;
import jp.co.solnevan.mtl.osharetenki.api.S3Constants;
import jp.co.solnevan.mtl.osharetenki.api.WeatherAPI;
import jp.co.solnevan.mtl.osharetenki.db.dao.DivinationDao;
import jp.co.solnevan.mtl.osharetenki.db.dao.RawJsonDao;
import jp.co.solnevan.mtl.osharetenki.db.dao.RecommendDao;
import jp.co.solnevan.mtl.osharetenki.dto.TimeLineItemDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseDivinationDataDivinationConstellationDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseRecommendationsDataRecommendationsDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseRecommendationsDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseTimeLineDataContentsAdDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseTimeLineDataContentsArticleDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseTimeLineDataContentsDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseTimeLineDataContentsFashionDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseTimeLineDataContentsFashionItemsDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseTimeLineDataContentsItemBaseDto;
import jp.co.solnevan.mtl.osharetenki.lib.AdMobManager;
import jp.co.solnevan.mtl.osharetenki.lib.FirebaseAnalyticsAccessor;
import jp.co.solnevan.mtl.osharetenki.main.MainActivityViewManager;
import jp.co.solnevan.mtl.osharetenki.main.TimeLineManager;
import jp.co.solnevan.mtl.osharetenki.util.ChromeTabUtils;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;
import jp.co.solnevan.mtl.osharetenki.util.GlideWrapper;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;
import jp.co.solnevan.mtl.osharetenki.util.ReproUtils;
import jp.co.solnevan.mtl.osharetenki.util.ViewGroupUtils;
import jp.co.solnevan.mtl.osharetenki.widget.FashionImageViewEx;
import jp.co.solnevan.mtl.osharetenki.widget.ProviderIconImageViewEx;

import org.apache.commons.io.FilenameUtils;

import calvizo.core.util.StringUtil;

/**
 * タイムラインのAdapter
 */
public class TimeLineListAdapter extends BaseAdapter {
    /**
     * LOG_TAG
     */
	private static final String TAG = "TimeLineListAdapter";		//$NON-NLS-1$

    /**
     * 星座
     */
    @SuppressWarnings("unused")
	public enum Sign {
    	/**
    	 * Each constant pairs a code from 1 to 12 with a Japanese sign name; those names are the
    	 * same strings used as keys of MAP_HOROSCOPE_MAIN_ILLUST and matched against the sign
    	 * stored in preferences, so a name changed here must be changed in both places.
    	 */
    	Aries      ( 1, "牡羊座"),
        Taurus     ( 2, "牡牛座"),
        Gemini     ( 3, "双子座"),
        Cancer     ( 4, "蟹座"),
        Leo        ( 5, "獅子座"),
        Virgo      ( 6, "乙女座"),
        Libra      ( 7, "天秤座"),
        Scorpio    ( 8, "蠍座"),
        Sagittarius( 9, "射手座"),
        Capricorn  (10, "山羊座"),
        Aquarius   (11, "水瓶座"),
        Pisces     (12, "魚座");

        private final int signCode;
        private final String signName;
        private Sign(int signCode, String name) { this.signCode = signCode; this.signName = name; }

        public int code() { return signCode; }

        /**
         * Returns the Japanese name rather than the constant name, so string concatenation of
         * Aries yields its Japanese label.
         */
        @Override
        public String toString() { return signName; }

        /**
         * Linear search over the twelve constants; a code outside 1 to 12, such as 0, gives null.
         */
        public static String name(int code) {
            for(Sign sign: Sign.values()) {
                if(sign.signCode == code) {
                    return sign.signName;
                }
            }
            return null;
        }
        /**
         * Reverse lookup by Japanese name, used when building the fortune detail URL; equals is
         * called on the stored name, not on the argument, so a null or unknown name gives -1
         * instead of throwing.
         */
        public static int code(String name) {
        	for(Sign sign: Sign.values()) {
                if(sign.signName.equals(name)) {
                	return sign.code();
                }
            }
            return -1;
        }
    };

	/**
	 * ViewType
	 */
    public enum ViewType {FEED, CAROUSEL}

    /**
     * ItemViewType
     */
	private static class ItemViewType {
		/**
		 * Values returned by getItemViewType; they must stay within 0 to 2 because
		 * getViewTypeCount reports 3, and ListView uses the value as an index into its recycling
		 * pools.
		 */
		static final int WEATHER = 0;
		static final int OTHERS = 1;
		static final int FOOTER = 2;
	}

	/**
	 * Static lock shared by every adapter instance, held while the list is read or swapped in
	 * onBindViewHolder, getCount, getItem, getDivinationPosition and the posted setters; it is
	 * public, so it can also be held from outside this class.
	 */
	public static final Object syncObject = new Object();
	/**
	 * Makes the two sign-selection click handlers check Exclusive.displayingAnyPopup and call the
	 * listener as one step.
	 */
	private static final Object signSelectObject = new Object();
	private Context context;
	private List<TimeLineItemDto> list;
	/**
	 * Static, so each adapter construction replaces the animation loaded by the previous one.
	 */
	private static Animation fadeInAnimation;

	/**
	 * Seven layout ids; entry i pairs with row i of FASHION_IMAGE_VIEW_IDS, and findViewsOnRoot
	 * indexes both arrays with the same i, so they must have the same length.
	 */
	static final int[] FASHION_LAYOUT_IDS = {
		R.id.time_line_contents_fashion_1,
		R.id.time_line_contents_fashion_2,
		R.id.time_line_contents_fashion_3,
		R.id.time_line_contents_fashion_4,
		R.id.time_line_contents_fashion_5,
		R.id.time_line_contents_fashion_6,
		R.id.time_line_contents_fashion_7,
	};

	/**
	 * Row i lists i+1 image ids, so the triangle holds 1+2+…+7 = 28 ids, and each ViewHolder gets
	 * 28 FashionImageHolder entries.
	 */
	static final int[][] FASHION_IMAGE_VIEW_IDS = {
		{R.id.fashion_image_1_1},
		{R.id.fashion_image_2_1, R.id.fashion_image_2_2},
		{R.id.fashion_image_3_1, R.id.fashion_image_3_2, R.id.fashion_image_3_3},
		{R.id.fashion_image_4_1, R.id.fashion_image_4_2, R.id.fashion_image_4_3, R.id.fashion_image_4_4},
		{R.id.fashion_image_5_1, R.id.fashion_image_5_2, R.id.fashion_image_5_3, R.id.fashion_image_5_4, R.id.fashion_image_5_5,},
		{R.id.fashion_image_6_1, R.id.fashion_image_6_2, R.id.fashion_image_6_3, R.id.fashion_image_6_4, R.id.fashion_image_6_5, R.id.fashion_image_6_6},
		{R.id.fashion_image_7_1, R.id.fashion_image_7_2, R.id.fashion_image_7_3, R.id.fashion_image_7_4, R.id.fashion_image_7_5, R.id.fashion_image_7_6, R.id.fashion_image_7_7},
	};

	/**
	 * Per-row cache of view lookups. position records the last bound row, attached holds the
	 * result of the last attach call and contents the last contents kept by onBindViewHolder.
	 * destroyHolder nulls most references, and checkHolder looks them up again on the next bind.
	 */
	public static class ViewHolder {
		ListView listView;
		Integer position;
		ViewGroup root;
		LinearLayout loading;
		ViewGroup otherBase;
		FrameLayout contentsBase;
		View header;
		ProviderIconImageViewEx icon;
		TextView title;
		View pr;
		View horoscopeChange;
		BaseHolder baseHolder;
		ArrayList<FashionHolder> fashionHolders;
		ApiResponseTimeLineDataContentsDto contents;
		boolean attached;
		View top_border;
		View content_border;
		DivinationHolder divinationHolder;

		public ViewHolder(View root) {
			super();
			this.root = (ViewGroup) root;
		}
	}

	/**
	 * frame wraps the feed and carousel containers; getBaseTargetView hides both and then shows
	 * the one that matches the row's view_type.
	 */
	private static class BaseHolder{
		View frame;
		View feed;
		View carousel;
	}

	/**
	 * One per FASHION_LAYOUT_IDS entry, holding that layout and its image views in id order.
	 */
	static class FashionHolder{
		LinearLayout fashionLayout;
		ArrayList<FashionImageHolder> fashionImageHolders;
	}

	static class FashionImageHolder{
		FashionImageViewEx fashionImageViewEx;
	}

	/**
	 * Views that attachDivinationIntoContents switches between the top layout (sign selection or
	 * loading) and the main layout (the fortune result).
	 */
	private static class DivinationHolder {
		View timeLineContentsDivination;
		View itemDivinationTopLayout;
		View divinationTopSelectButtonView;
		View divinationTopLoadingImageView;
		View divinationTopLoadingProgressBar;
		View itemDivinationMainLayout;
		ImageView divinationMainIllustImageView;
		ImageView divinationMainRankingImageView;
		TextView divinationMainCommentTextView;
	}

	/**
	 * One minute, so AD_SAVE_TIME_FOR_MILLIS is 1 × 60 × 1000 = 60,000 ms: the age under which
	 * getAdItemView returns a cached ad view without reloading.
	 */
	static final Long AD_SAVE_TIME_FOR_MINUTES = 1L;
	static final Long AD_SAVE_TIME_FOR_MILLIS = AD_SAVE_TIME_FOR_MINUTES * 60 * 1000L;

	/**
	 * Single holder for row 0, kept across getView calls instead of going through ListView
	 * recycling; setManager drops it so that the next getView(0) inflates a fresh weather root.
	 */
	private ViewHolder weatherHolder;

	private TimeLineManager.TimeLineListener listener;

	/**
	 * setList, setListOnlyWeather and destroy post their list changes to this handler, so the swap
	 * and its notifyDataSetChanged run on the handler's thread.
	 */
	private Handler handler;

	/**
	 * Header margins read from the layout by getBaseTargetView; 0 means "not yet captured", so
	 * they are read on the first call and kept, unless the layout value itself is 0.
	 */
	private int defaultHeaderTopMargin = 0;
	private int defaultHeaderBottomMargin = 0;

    /**
     * Maps the Japanese sign name of a fortune result (dto.sign) to its illustration drawable;
     * every sign the fortune data can return must be a key here, because the looked-up Integer is
     * unboxed for setImageResource.
     */
    private static final HashMap<String, Integer> MAP_HOROSCOPE_MAIN_ILLUST = new HashMap<>();
	static {
		MAP_HOROSCOPE_MAIN_ILLUST.put("牡羊座", R.drawable.ohitsujiza);
		MAP_HOROSCOPE_MAIN_ILLUST.put("牡牛座", R.drawable.oushiza);
		MAP_HOROSCOPE_MAIN_ILLUST.put("双子座", R.drawable.futagoza);
		MAP_HOROSCOPE_MAIN_ILLUST.put("蟹座", R.drawable.kaniza);
		MAP_HOROSCOPE_MAIN_ILLUST.put("獅子座", R.drawable.shishiza);
		MAP_HOROSCOPE_MAIN_ILLUST.put("乙女座", R.drawable.otomeza);
		MAP_HOROSCOPE_MAIN_ILLUST.put("天秤座", R.drawable.tenbinza);
		MAP_HOROSCOPE_MAIN_ILLUST.put("蠍座", R.drawable.sasoriza);
		MAP_HOROSCOPE_MAIN_ILLUST.put("射手座", R.drawable.iteza);
		MAP_HOROSCOPE_MAIN_ILLUST.put("山羊座", R.drawable.yagiza);
		MAP_HOROSCOPE_MAIN_ILLUST.put("水瓶座", R.drawable.mizugameza);
		MAP_HOROSCOPE_MAIN_ILLUST.put("魚座", R.drawable.uoza);
	}

	private MainActivityViewManager manager;

	/**
	 * Text size is set in init from the comment font dimension.
	 */
	private Paint paint = new Paint();

	/**
	 * True until onBindViewHolder first hands a weather root to the manager; after that, the
	 * cached weatherHolder only triggers refreshDisplay when manager.isRefresh is set.
	 */
	private boolean isFirstAttachWeather = true;

	/**
	 * Pixel sizes loaded once in init from dimension resources.
	 */
	private int othersHeight = 0;
	private int othersMarginTop = 0;
	private int othersMarginBottom = 0;
	/**
	 * Decides whether timeline rows are bound VISIBLE or INVISIBLE; weather and footer rows are
	 * not affected. setAllVisibility changes it and rebinds all rows.
	 */
	private boolean isAllVisibility = false;

	/** 表示端 margin */
    private int contentsPagesLeftEdgeMargin;
    /** 表示端 margin */
    private int contentsPagesRightEdgeMargin;

    /**
     * タイムラインのimpressionユーティリティ
     */
    private final ImpressionTracker mImpressionTracker;

    /**
     * 画面の幅
     */
    private int displayWidth;

    /**
     * 画面の高さ
     */
    private int displayHeight;

    /**
     * 広告タイプ BANNER
     */
    private static String BANNER = "BANNER";														//$NON-NLS-1$

    /**
     * 広告タイプ RECTANGLE
     */
    private static String RECTANGLE = "RECTANGLE";													//$NON-NLS-1$

    /**
     * 上部 margin
     */
    private int timeLineSingleMargin01Top;

    /**
     * 下部 margin
     */
    private int timeLineSingleMargin02Bottom;

    /**
     * 下部 margin
     */
    private int timeLineSingleMargin03Bottom;

    /**
     * 上部 margin (FAN CTA)
     */
    private int timeLineSingleFanCtaMargin01Top;

    /**
     * 下部 margin (FAN CTA)
     */
    private int timeLineSingleFanCtaMargin02Bottom;

    /**
     * 下部 margin (FAN CTA)
     */
    private int timeLineSingleFanCtaMargin03Bottom;

    /**
     * 上部 margin
     */
    private int timeLineMultipleMargin01Top;

    /**
     * 下部 margin
     */
    private int timeLineMultipleMargin02Bottom;

    /**
     * 下部 margin
     */
    private int timeLineMultipleMargin03Bottom;

    /**
     * 上部 margin (FAN CTA)
     */
    private int timeLineMultipleFanCtaMargin01Top;

    /**
     * 下部 margin (FAN CTA)
     */
    private int timeLineMultipleFanCtaMargin02Bottom;

    /**
     * 下部 margin (FAN CTA)
     */
    private int timeLineMultipleFanCtaMargin03Bottom;

    /**
     * Static lock for the notification flags. mNotNotifyDataSetChanged is static, so one call to
     * setNotNotifyDataSetChanged affects every adapter instance; mHoldNotifyDataSetChanged belongs
     * to each instance and records that a refresh was skipped.
     */
    private static final Object syncNotifyDataSetChanged = new Object();
    private static boolean mNotNotifyDataSetChanged = false;

    private boolean mHoldNotifyDataSetChanged = false;
    /**
     * Pool of prebuilt row roots that getView hands out when ListView supplies no convertView; a
     * pooled view is used only while it has no tag, and getView tags it with its holder on first
     * use.
     */
    private View[] mViews = new View[0];

    /**
     * Loads resources through init, then records the default display size in pixels; if the window
     * service is unavailable, width and height stay 0.
     */
    public TimeLineListAdapter(Context context, Handler handler) {
		this.handler = handler;
		init(context);

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if(wm != null) {
			Display display = wm.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			displayWidth = size.x;
			displayHeight = size.y;
		}

		// One ImpressionTracker per adapter; every impression listener registered in this class
		// sets a flag on its DTO, and that flag stops it from being registered again.
		mImpressionTracker = new ImpressionTracker(context);
	}

	/**
	 * Reads every dimension once per construction, so binding never fetches margins from
	 * resources; getDimensionPixelSize returns values already scaled to device pixels.
	 */
	private void init(final Context context){
		this.context = context;
		RecruitWeatherBaseActivity.initDensity(context, TAG+",init()");								//$NON-NLS-1$
		othersHeight = context.getResources().getDimensionPixelSize(R.dimen.time_line_others_item_height);
		othersMarginTop =  context.getResources().getDimensionPixelSize(R.dimen.time_line_others_item_top_margin);
		othersMarginBottom = context.getResources().getDimensionPixelSize(R.dimen.time_line_others_item_bottom_margin);
		fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.timeline_contents_fadein);

		contentsPagesLeftEdgeMargin = context.getResources().getDimensionPixelSize(R.dimen.time_line_contents_page_left_edge_margin);
    	contentsPagesRightEdgeMargin = context.getResources().getDimensionPixelSize(R.dimen.time_line_contents_page_right_edge_margin);
    	// getDimension keeps the fractional pixel size, which Paint.setTextSize accepts as a
    	// float, unlike the rounded values read above and below.
    	float size = context.getResources().getDimension(R.dimen.time_line_base_comment_font);
    	paint.setTextSize(size);

    	timeLineSingleMargin01Top = context.getResources().getDimensionPixelSize(R.dimen.time_line_single_margin_01_top);
    	timeLineSingleMargin02Bottom = context.getResources().getDimensionPixelSize(R.dimen.time_line_single_margin_02_bottom);
    	timeLineSingleMargin03Bottom = context.getResources().getDimensionPixelSize(R.dimen.time_line_single_margin_03_bottom);
    	timeLineSingleFanCtaMargin01Top = context.getResources().getDimensionPixelSize(R.dimen.time_line_single_fan_cta_margin_01_top);
    	timeLineSingleFanCtaMargin02Bottom = context.getResources().getDimensionPixelSize(R.dimen.time_line_single_fan_cta_margin_02_bottom);
    	timeLineSingleFanCtaMargin03Bottom = context.getResources().getDimensionPixelSize(R.dimen.time_line_single_fan_cta_margin_03_bottom);

    	timeLineMultipleMargin01Top = context.getResources().getDimensionPixelSize(R.dimen.time_line_multiple_margin_01_top);
    	timeLineMultipleMargin02Bottom = context.getResources().getDimensionPixelSize(R.dimen.time_line_multiple_margin_02_bottom);
    	timeLineMultipleMargin03Bottom = context.getResources().getDimensionPixelSize(R.dimen.time_line_multiple_margin_03_bottom);
    	timeLineMultipleFanCtaMargin01Top = context.getResources().getDimensionPixelSize(R.dimen.time_line_multiple_fan_cta_margin_01_top);
    	timeLineMultipleFanCtaMargin02Bottom = context.getResources().getDimensionPixelSize(R.dimen.time_line_multiple_fan_cta_margin_02_bottom);
    	timeLineMultipleFanCtaMargin03Bottom = context.getResources().getDimensionPixelSize(R.dimen.time_line_multiple_fan_cta_margin_03_bottom);

    	// Position 1 is passed so that createRootView inflates the ordinary timeline layout: list
    	// is still null here, so getItemViewType(1) can return neither WEATHER nor FOOTER.
    	for(int i = 0; i < mViews.length; i++){
    		final int position = 1;
    		mViews[i] = createRootView(position);
    	}
	}

	/**
	 * List clearing and the final notifyDataSetChanged are posted to the handler, but manager,
	 * listener and all tracked holders are released right away, so a bind that runs before the
	 * Runnable finds a null manager and skips the weather branch.
	 */
	public void destroy(){
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Clearing in place also empties the list object the caller passed to setList,
				// because the adapter stores that same reference.
				if(list != null){
					list.clear();
				}
				list = null;
				TimeLineListAdapter.this.notifyDataSetChanged();
			}

		});
		manager = null;
		listener = null;
		destroyHolder();
	}

    /**
     * Detaches and forgets the cached row-0 holder so that the next getView(0) inflates a new
     * weather root, then sets manager.isRefresh so that the next weather bind calls
     * refreshDisplay. The argument must not be null, because isRefresh is written on it.
     */
    public void setManager(MainActivityViewManager manager) {
        if(weatherHolder != null && weatherHolder.root != null) {
            weatherHolder.root.removeAllViews();
            weatherHolder.root = null;
            holderList.remove(weatherHolder);
            weatherHolder = null;
        }

        this.manager = manager;
        manager.isRefresh = true;
    }

    public void setTimeLineListener(TimeLineManager.TimeLineListener listener) {
		this.listener = listener;
	}

	/**
	 * Every row reports id 0; BaseAdapter's hasStableIds defaults to false, so ListView does not
	 * rely on these ids.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * One type per ItemViewType constant, so ListView keeps weather, timeline and footer roots in
	 * separate recycling pools.
	 */
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	/**
	 * Returns the root for a row, pairing it with a ViewHolder that is stored as the root's tag,
	 * binds the row's item, and registers the holder for destroyHolder.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// For timeline and footer rows with no recycled view, takes the first pooled root whose
		// tag is still null; a tagged pooled view already belongs to another row.
		if(position > 0) {
			if(null == convertView) {
				for(View v : mViews) {
					if(null != v) {
						Object holder = v.getTag();
						if(null == holder) {
							convertView = v;
							break;
						}
					}
				}
			}
		}

		RecruitWeatherBaseActivity.initDensity(context, TAG+",getView()");							//$NON-NLS-1$
		View newView = null;
		ViewHolder holder = null;
        // Row 0 never uses convertView: it always gets the weatherHolder root, which is created on
        // the first call or after setManager cleared it. That root is never tagged.
        if(position == 0 ) {
            if (weatherHolder == null) {
                newView = createRootView(position);
                weatherHolder = createViewHolder(newView);
            }
            newView = weatherHolder.root;
            holder = weatherHolder;
        } else {
            // A new row is inflated for its view type and tagged with its holder, so that a later
            // recycle can recover the holder through getTag.
            if(convertView == null){
                newView = createRootView(position);
                holder = createViewHolder(newView);
                // parent is cast to ListView because the footer's upper button scrolls it back to
                // row 0, so this adapter can only back a ListView.
                holder.listView = (ListView) parent;
                if(newView != null){
                    newView.setTag(holder);
                }
            }else{
                newView = convertView;
                holder = (ViewHolder) convertView.getTag();
                // A recycled or pooled view that has no tag gets a holder built on the spot.
                if(holder == null){
                    holder = createViewHolder(newView);
                    holder.listView = (ListView) parent;
                    newView.setTag(holder);
                }
            }
        }
		// checkHolder restores references that destroyHolder cleared before binding uses them, and
		// addHolder registers the holder afterwards so that a later destroyHolder can release it.
		checkHolder(holder, position);
		this.onBindViewHolder(holder, position);
		addHolder(holder);

		return newView;
	}

	/**
	 * Looks up every view reference again when any of five key views is null, as happens after
	 * destroyHolder; a null root is first replaced by a new inflation for the row's view type so
	 * that findViewsOnRoot has something to search.
	 */
	private void checkHolder(ViewHolder holder, int position) {
		if(holder.root == null) {
			holder.root = createRootView(position);
		}
		if (holder.title == null
		|| holder.icon == null
		|| holder.pr == null
		|| holder.header == null
		|| holder.contentsBase == null) {
            findViewsOnRoot(holder);
        }
	}

	/**
	 * Registers each holder once; contains compares with equals, which ViewHolder does not
	 * override, so the check is by identity.
	 */
	private void addHolder(ViewHolder holder) {
		if (!holderList.contains(holder)) {
			holderList.add(holder);
		}
	}

	/**
	 * Every holder bound since the last destroyHolder; setManager removes the weather holder from
	 * it when it discards that holder.
	 */
	private ArrayList<ViewHolder> holderList = new ArrayList<>();
	/**
	 * Cuts each holder's references to its views and empties its root; click listeners on fashion
	 * images are cleared before those views are dropped. holderList is emptied at the end, so
	 * holders bound later start a new set.
	 */
	private void destroyHolder() {
		for(ViewHolder holder: holderList) {
			holder.contents = null;
			holder.otherBase = null;
			holder.loading = null;
			holder.contentsBase = null;
			holder.header = null;
			holder.icon = null;
			holder.title = null;
			holder.pr = null;
			for(FashionHolder fHolder: holder.fashionHolders) {
				fHolder.fashionLayout = null;
				if (fHolder.fashionImageHolders != null) {
					for(FashionImageHolder fiHolder: fHolder.fashionImageHolders) {
						if (fiHolder.fashionImageViewEx != null) {
							fiHolder.fashionImageViewEx.setOnClickListener(null);
							fiHolder.fashionImageViewEx = null;
						}
					}
				}
				if (fHolder.fashionImageHolders != null) {
					fHolder.fashionImageHolders.clear();
				}
				fHolder.fashionImageHolders = null;
			}
			holder.fashionHolders = null;
			holder.root.removeAllViews();
			holder.root = null;
		}
		holderList.clear();
	}

	/**
	 * Chooses the layout from getItemViewType: the full weather layout for row 0, the footer
	 * layout for the last row and the base card layout otherwise. Inflating with a null parent
	 * means the XML root's layout params are applied only when ListView adds the view.
	 */
	private ViewGroup createRootView(int position ){
		ViewGroup vGroup = null;
		switch (getItemViewType(position)) {
		case ItemViewType.WEATHER:
			vGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.main_base_full, null);
			break;
		case ItemViewType.FOOTER:
            vGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.item_time_line_footer, null);
			break;
		default:
			vGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.item_time_line_base, null);
			break;
		}
		return vGroup;
	}

	public ViewHolder createViewHolder(View root) {
        ViewHolder holder = new ViewHolder(root);
        findViewsOnRoot(holder);
		return holder;
	}

	/**
	 * Looks up every view any row type might use; ids missing from the inflated layout stay null,
	 * which is why most bind code checks them. Each call creates a new DivinationHolder, a new
	 * BaseHolder and seven FashionHolders holding 28 image holders in all.
	 */
	private void findViewsOnRoot(ViewHolder holder) {
		holder.otherBase = (ViewGroup) holder.root.findViewById(R.id.time_line_other_base);
		holder.loading = (LinearLayout) holder.root.findViewById(R.id.time_line_loading_base);
		holder.contentsBase = (FrameLayout) holder.root.findViewById(R.id.time_line_contents_base);
		holder.header = holder.root.findViewById(R.id.time_line_header);
		holder.top_border = holder.root.findViewById(R.id.top_border);
		holder.content_border = holder.root.findViewById(R.id.content_border);
		holder.icon = (ProviderIconImageViewEx) holder.root.findViewById(R.id.time_line_icon);
		holder.title = (TextView) holder.root.findViewById(R.id.time_line_title);
		holder.pr = holder.root.findViewById(R.id.time_line_pr);
		holder.horoscopeChange = holder.root.findViewById(R.id.time_line_divination_horoscope_change_button_view);

		holder.divinationHolder = new DivinationHolder();
		holder.divinationHolder.timeLineContentsDivination = holder.root.findViewById(R.id.time_line_contents_divination);
		holder.divinationHolder.itemDivinationTopLayout = holder.root.findViewById(R.id.item_divination_top_layout);
		holder.divinationHolder.divinationTopSelectButtonView = holder.root.findViewById(R.id.divination_top_select_button_view);
		holder.divinationHolder.divinationTopLoadingImageView = holder.root.findViewById(R.id.divination_top_loading_imageview);
		holder.divinationHolder.divinationTopLoadingProgressBar = holder.root.findViewById(R.id.divination_top_loading_progressbar);
		holder.divinationHolder.itemDivinationMainLayout = holder.root.findViewById(R.id.item_divination_main_layout);
		holder.divinationHolder.divinationMainIllustImageView = (ImageView) holder.root.findViewById(R.id.divination_main_illust_imageview);
		holder.divinationHolder.divinationMainRankingImageView = (ImageView) holder.root.findViewById(R.id.divination_main_ranking_imageview);
		holder.divinationHolder.divinationMainCommentTextView = (TextView) holder.root.findViewById(R.id.divination_main_comment_textview);

		holder.baseHolder = new BaseHolder();
		holder.baseHolder.frame = holder.root.findViewById(R.id.time_line_contents_base_frame);
		holder.baseHolder.feed = holder.root.findViewById(R.id.feed);
		holder.baseHolder.carousel = holder.root.findViewById(R.id.carousel);

		holder.fashionHolders = new ArrayList<>(FASHION_LAYOUT_IDS.length);
		for(int i = 0; i < FASHION_LAYOUT_IDS.length; i++) {
			FashionHolder fashionHolder = new FashionHolder();
			fashionHolder.fashionLayout = (LinearLayout) holder.root.findViewById(FASHION_LAYOUT_IDS[i]);
			fashionHolder.fashionImageHolders = new ArrayList<>(FASHION_IMAGE_VIEW_IDS[i].length);
			for(int j = 0; j < FASHION_IMAGE_VIEW_IDS[i].length; j++) {
				FashionImageHolder fashionImageHolder = new FashionImageHolder();
				fashionImageHolder.fashionImageViewEx = (FashionImageViewEx) holder.root.findViewById(FASHION_IMAGE_VIEW_IDS[i][j]);
				fashionHolder.fashionImageHolders.add(fashionImageHolder);
			}
			holder.fashionHolders.add(fashionHolder);
		}
	}

	/**
	 * Runs under syncObject, so setList cannot swap the list mid-bind. position must lie inside
	 * the list, because unlike getItem this method does no range check. The weather,
	 * supported-timeline, footer and loading branches are tried in that order, and the first that
	 * matches binds the row.
	 */
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		synchronized (syncObject) {
			final TimeLineItemDto item = list.get(position);
			final ApiResponseTimeLineDataContentsDto contents = item.contents;
			holder.position = new Integer(position);
			if (contents != null && holder.root != null) {
				// 天気
				if(contents.isWeather && manager != null){

				    // メイン天気追加
				    if(isFirstAttachWeather || !holder.equals(weatherHolder)) {
                        // The manager is given this root on the first weather bind and whenever
                        // the holder is not the cached weatherHolder; otherwise it refreshes only
                        // when isRefresh was set, for example by setManager, and the flag is
                        // cleared so that later scrolls do not refresh again.
                        manager.setRootView(holder.root);
						manager.refreshDisplay();
						isFirstAttachWeather = false;
				    } else {
				        if(manager.isRefresh) {
				            manager.refreshDisplay();
				            manager.isRefresh = false;
				        }
				    }
					holder.contents = contents;
				}
				// タイムライン
				else if(contents.isSupported()){
				    // Rows stay INVISIBLE, which keeps their height, until setAllVisibility(true).
				    holder.root.setVisibility(isAllVisibility ? View.VISIBLE : View.INVISIBLE);
					if(holder.otherBase != null){
						holder.otherBase.setVisibility(View.VISIBLE);
					}
					if(holder.loading != null){
						holder.loading.setVisibility(View.GONE);
					}
					// Borders, header and frames are set from contents.type first, then
					// clearContents resets the icon, title, PR mark and sign-change button, and
					// only then does the attach method for the type fill the row.
					changeContentsVisibility(holder, contents, position);
					clearContents(holder);
					if("admob".equals(contents.type)){
						holder.attached = attachIntoContents(holder, item);
					}else if("divination".equals(contents.type)){
						holder.attached = attachDivinationIntoContents(holder, item);
					}else if("fashion".equals(contents.type)){
						holder.attached = attachFashionIntoContents(holder, item);
					}else if("article".equals(contents.type)){
						holder.attached = attachArticleIntoContents(holder, item);
					}else if("outdoor".equals(contents.type)){
						holder.attached = attachOutdoorIntoContents(holder, item);
					}else if("ranking".equals(contents.type)){
						holder.attached = attachRankingIntoContents(holder, item);
					}else {
						// For a supported type without an attach method, contents is kept only if
						// the holder's previous bind attached successfully.
						if(holder.attached){
							holder.contents = contents;
						}
					}
				}

                else if(contents.isFooter && manager != null) {

					// The upper button scrolls the ListView saved in the holder back to row 0;
					// each bind sets a new listener in place of the previous one.
					final View upperButton = holder.root.findViewById(R.id.upper_button);
					upperButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

							if(holder == null) {
								return;
							}

							if(holder.listView == null) {
								return;
							}

							holder.listView.setSelection(0);
                        }
                    });
					// The impression listener is registered on every bind until the tracker first
					// reports an impression for this footer item; after that, it is not added
					// again.
					if (!item.isImpressionForFooter) {
						mImpressionTracker.addView(upperButton, new ImpressionListener() {
							@Override
							public void recordImpression(View view) {
								item.isImpressionForFooter = true;
							}
						});
					}
					holder.contents = contents;
                } else if("loading".equals(contents.type) || contents.isLoading) {
					// Loading rows hide the normal card and show only the loading base.
					holder.otherBase.setVisibility(View.GONE);
					holder.loading.setVisibility(View.VISIBLE);
					holder.contents = contents;
				}
			}
			// Records which holder last displayed this item, even when contents was null and
			// nothing else was bound.
			item.bindingViewHolder = holder;
		}
	}

	/* (非 Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// 0 before any setList and after destroy's posted Runnable has set the list to null.
		synchronized (syncObject) {
			if(list != null){
				return list.size();
			}
			return 0;
		}
	}

	/* (非 Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		// Null when no list is set or the position is at or past the end.
		synchronized (syncObject) {
			if(list != null && position < list.size()){
				return list.get(position);
			}
			return null;
		}
	}

	/**
	 * Row 0 is always WEATHER and the last row FOOTER; position 0 is tested first, so a one-item
	 * list consists of a weather row only. Example: with 6 items, row 5 is FOOTER and rows 1 to 4
	 * are OTHERS.
	 */
	@Override
	public int getItemViewType(int position) {
		int result = ItemViewType.OTHERS;
		if(position == 0) {
		    return ItemViewType.WEATHER;
		}

		if(list != null && list.size() - 1 == position) {
			return ItemViewType.FOOTER;
		}

		return result;
	}

	/**
	 * Resets views that only some content types fill, so a recycled row does not keep the icon,
	 * title, PR mark or sign-change button of the item it showed before.
	 */
	private void clearContents(ViewHolder holder){
		if(holder.contentsBase != null){
			holder.contentsBase.setVisibility(View.VISIBLE);
		}
		if(holder.icon != null){
			holder.icon.setVisibility(View.GONE);
		}
		if(holder.title != null){
			holder.title.setText("");
		}
		if(holder.pr != null){
			holder.pr.setVisibility(View.GONE);
		}

		if(holder.horoscopeChange != null){
			holder.horoscopeChange.setVisibility(View.GONE);
		}
	}

	/**
	 * Row 1, the first card below the weather row, shows the top border; every later row shows the
	 * between-card border instead. Only divination rows show the header and the fortune block, and
	 * the five frame-based types show the base frame with feed and carousel hidden until
	 * getBaseTargetView picks one.
	 */
	private void changeContentsVisibility(ViewHolder holder, ApiResponseTimeLineDataContentsDto contents, int position) {

		if(position == 1) {
			if(holder.top_border != null) {
				holder.top_border.setVisibility(View.VISIBLE);
			}
			if(holder.content_border != null) {
				holder.content_border.setVisibility(View.GONE);
			}
		} else {
			if(holder.top_border != null) {
				holder.top_border.setVisibility(View.GONE);
			}
			if(holder.content_border != null) {
				holder.content_border.setVisibility(View.VISIBLE);
			}
		}

		if("divination".equals(contents.type)) {
			if(holder.header != null) {
				holder.header.setVisibility(View.VISIBLE);
			}
			if(holder.divinationHolder != null && holder.divinationHolder.timeLineContentsDivination != null) {
				holder.divinationHolder.timeLineContentsDivination.setVisibility(View.VISIBLE);
			}
		} else {
			if(holder.header != null) {
				holder.header.setVisibility(View.GONE);
			}
			if(holder.divinationHolder != null && holder.divinationHolder.timeLineContentsDivination != null) {
				holder.divinationHolder.timeLineContentsDivination.setVisibility(View.GONE);
			}
		}

        if("admob".equals(contents.type) ||
        "fashion".equals(contents.type) ||
        "article".equals(contents.type) ||
        "outdoor".equals(contents.type) ||
        "ranking".equals(contents.type)) {
            if(holder.baseHolder != null && holder.baseHolder.frame != null) {
                holder.baseHolder.frame.setVisibility(View.VISIBLE);
            }

            if(holder.baseHolder != null && holder.baseHolder.feed != null) {
                holder.baseHolder.feed.setVisibility(View.GONE);
            }

            if(holder.baseHolder != null && holder.baseHolder.carousel != null) {
                holder.baseHolder.carousel.setVisibility(View.GONE);
            }
        } else {
            if(holder.baseHolder != null && holder.baseHolder.frame != null) {
                holder.baseHolder.frame.setVisibility(View.GONE);
            }
        }
	}

	/**
	 * Used for admob rows; always reports success, because ad loading happens later inside
	 * getAdItemView.
	 */
	private boolean attachIntoContents(ViewHolder holder, TimeLineItemDto item){
		generateTimeLineView(holder, item);

        return true;
	}

	/**
	 * Fills the fortune card from DivinationDao data for the date the manager supplies, so it
	 * needs a non-null manager. A stored result for the chosen sign shows the main layout; with no
	 * result, the top layout shows loading while TimeLineManager is fetching the JSON, and
	 * otherwise shows the select view, fetching the month's data when a sign is already chosen.
	 */
	private boolean attachDivinationIntoContents(final ViewHolder holder, final TimeLineItemDto item){

        // A null holder, item or contents gives false, which onBindViewHolder stores in
        // holder.attached.
        if(holder == null || item == null ||  item.contents == null){
            return false;
        }

        holder.contentsBase.setVisibility(View.VISIBLE);
        holder.icon.setVisibility(View.VISIBLE);
        holder.icon.setUri("res://drawable/recommend_blue");
        holder.icon.setImageResource(R.drawable.uranai_icon);

        holder.title.setVisibility(View.VISIBLE);
        MainActivityViewManager.DivinationDate date = manager.getDivinationDateString();
        holder.title.setText(date.title);

        final String sign = PreferenceUtils.getDivinationHoroscopeSign(context);
		DivinationDao dao = new DivinationDao(context);
		boolean isData = dao.hasDivinationData(date.month);
		// The result is looked up only when a sign is stored and the DAO reports data for the
		// month; otherwise dto stays null and the select or loading state is shown.
		final ApiResponseDivinationDataDivinationConstellationDto dto = (!TextUtils.isEmpty(sign) && isData) ? dao.extract(date.month, date.day, sign) : null;

        if (dto == null) {
        	holder.horoscopeChange.setVisibility(View.GONE);
            holder.divinationHolder.itemDivinationMainLayout.setVisibility(View.GONE);
            holder.divinationHolder.itemDivinationTopLayout.setVisibility(View.VISIBLE);

	        // The flag is static on TimeLineManager, so every fortune card shows the loading state
	        // while any fortune JSON request is running.
	        if (TimeLineManager.mIsLoadingDivinationJson) {
	        	setDivinationLoadingVisibility(holder);
	        } else {
	        	holder.divinationHolder.divinationTopLoadingImageView.setVisibility(View.GONE);
				holder.divinationHolder.divinationTopLoadingProgressBar.setVisibility(View.GONE);
				holder.divinationHolder.divinationTopSelectButtonView.setVisibility(View.VISIBLE);

				// The tap opens sign selection only when no sign is stored; when a sign is stored,
				// the branch below removes this listener right after it is set.
				holder.divinationHolder.timeLineContentsDivination.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	if (TextUtils.isEmpty(sign)) {
			                synchronized (signSelectObject) {
			            		// While Exclusive.displayingAnyPopup is set, a tap does nothing,
			            		// so no second selection screen opens.
			            		if (Exclusive.displayingAnyPopup) {
							    	return;
							    }

			            		if (listener != null) {

			            			listener.onClick(holder.divinationHolder.divinationTopSelectButtonView, item.contents);
                                    ReproUtils.track("home_fortune_first_tap");
                                }
			            	}
		            	}
		            }
		        });

		        // A sign is chosen but this month has no data: taps are disabled, loading is
		        // shown, and the month's fortune JSON is requested so that a later bind can find
		        // the result.
		        if(!StringUtil.isBlank(sign)){
		        	holder.divinationHolder.timeLineContentsDivination.setOnClickListener(null);
		        	// 占いjsonの取得中はローディングを表示
		        	setDivinationLoadingVisibility(holder);
			        // 占いjsonをGETする
		        	JSONLoader.getDivinationJson(context, new RawJsonDao(context),date.year, date.month);
		        } else {
		        	  // The impression for the card with no sign chosen is registered on each bind
		        	  // until the tracker first reports it for this item.
		        	  if (!item.isImpressionForFirstDivination) {
		        	        mImpressionTracker.addView(holder.divinationHolder.timeLineContentsDivination, new ImpressionListener() {
		          	            @Override
		          	            public void recordImpression(View view) {
		          	            	item.isImpressionForFirstDivination = true;
		          	            }
		          	        });
		          	    }
		        }
	        }
        } else {
        	// With a result, the card itself stops being clickable; the change button reopens sign
        	// selection through the listener, and the main layout opens the detail page.
        	holder.divinationHolder.timeLineContentsDivination.setOnClickListener(null);
        	holder.horoscopeChange.setVisibility(View.VISIBLE);
        	holder.horoscopeChange.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	synchronized (signSelectObject) {
	            		if (Exclusive.displayingAnyPopup) {
					    	return;
					    }

	            		if (listener != null) {
						    listener.onClick(holder.horoscopeChange, item.contents);
			            }
	            	}
	            }
	        });

            holder.divinationHolder.itemDivinationTopLayout.setVisibility(View.GONE);
            holder.divinationHolder.itemDivinationMainLayout.setVisibility(View.VISIBLE);
            holder.divinationHolder.itemDivinationMainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	if(context == null) {
                		return;
                	}
                    FirebaseAnalyticsAccessor.sendScreenView("占い詳細", "fortune_detail");
                    ReproUtils.track("home_fortune_tap");

                    // The stored Japanese sign name is turned back into its 1 to 12 code for the
                    // URL; an unknown name gives -1.
                    int code = Sign.code(sign);
                    String url = WeatherAPI.getDivinationDetailURL(context, code, date.year, date.month, date.day);
                    ChromeTabUtils.invoke(context, url);
                }
            });
            if (!item.isImpressionForDivination) {
        		mImpressionTracker.addView(holder.divinationHolder.timeLineContentsDivination, new ImpressionListener() {
		            @Override
		            public void recordImpression(View view) {
		            	item.isImpressionForDivination = true;
		            }
		        });
        	}
            // The result's sign picks the illustration, so dto.sign must be one of the twelve keys
            // of MAP_HOROSCOPE_MAIN_ILLUST.
            holder.divinationHolder.divinationMainIllustImageView.setImageResource(MAP_HOROSCOPE_MAIN_ILLUST.get(dto.sign));
            // Builds a two-digit drawable name from the rank: rank 3 gives "no03" and rank 12
            // gives "no12".
            String preFix = "no";
            if (dto.rank < 10) {
                preFix = preFix + "0";
            }
            String textResourceName = preFix + dto.rank;
            int rankResourceId = CommonUtilities.getResourceDrawableId(context, textResourceName);
            // When no drawable has that name the id is 0, the image is left unchanged and the view
            // is made INVISIBLE, so the layout keeps its space.
            if (rankResourceId > 0) {
                holder.divinationHolder.divinationMainRankingImageView.setImageResource(rankResourceId);
            }
            holder.divinationHolder.divinationMainRankingImageView.setVisibility(rankResourceId > 0 ? View.VISIBLE : View.INVISIBLE);
            holder.divinationHolder.divinationMainCommentTextView.setText(dto.comment);
        }

		return true;
	}

	/**
	 * Shows the loading image and progress bar along with the select button view; callers have
	 * already hidden the main layout and shown the top layout.
	 */
	private void setDivinationLoadingVisibility(final ViewHolder holder) {
		holder.divinationHolder.divinationTopLoadingImageView.setVisibility(View.VISIBLE);
		holder.divinationHolder.divinationTopLoadingProgressBar.setVisibility(View.VISIBLE);
		holder.divinationHolder.divinationTopSelectButtonView.setVisibility(View.VISIBLE);
	}

	/**
	 * Fashion rows reuse the shared frame builder and always report success.
	 */
	private boolean attachFashionIntoContents(ViewHolder holder, TimeLineItemDto item){
		generateTimeLineView(holder, item);

        return true;
	}

    /**
     * Article rows reuse the shared frame builder and always report success.
     */
    private boolean attachArticleIntoContents(ViewHolder holder, TimeLineItemDto item){
        generateTimeLineView(holder, item);

        return true;
    }

    /**
     * Outdoor rows reuse the shared frame builder and always report success.
     */
    private boolean attachOutdoorIntoContents(ViewHolder holder, TimeLineItemDto item){
        generateTimeLineView(holder, item);

        return true;
    }

    /**
     * Ranking rows reuse the shared frame builder and always report success.
     */
    private boolean attachRankingIntoContents(ViewHolder holder, TimeLineItemDto item){
        generateTimeLineView(holder, item);

        return true;
    }

    /**
     * Picks the container for the row's view_type, then moves each item view into it. Item views
     * are cached on their DTOs and may still belong to another recycled row, and Android does not
     * allow adding a view that already has a parent, so each one goes through
     * ViewGroupUtils.removeView before addView. Nothing happens when the holder has no base frame.
     */
    private void generateTimeLineView(final ViewHolder holder, final TimeLineItemDto item) {
        if(holder.baseHolder != null && holder.baseHolder.frame != null) {
            final ViewGroup targetGroup = getBaseTargetView(holder, item.contents);
            List<View> base = getBaseItemViews(context, item.contents);
            for(View v: base) {
                ViewGroupUtils.removeView(v);
                targetGroup.addView(v);
            }
        }
    }

    /**
     * Maps the five known view_type strings to FEED or CAROUSEL; any other string gives null,
     * which getBaseItemViews treats as not FEED.
     */
    private ViewType getViewType(final ApiResponseTimeLineDataContentsDto contents) {

        ViewType result = null;

        switch(contents.view_type) {
        case "feed_icon":
        case "feed_banner":
        case "feed":
            result = ViewType.FEED;
            break;
        case "carousel_small":
        case "carousel_big":
            result = ViewType.CAROUSEL;
            break;
        }

        return result;
    }

    /**
     * Prepares the frame for a new bind and returns the feed or carousel container that matches
     * view_type, emptied and made visible; an unknown view_type returns null. It also decides
     * which "more" buttons appear and sizes the header from title_image.
     */
    private ViewGroup getBaseTargetView(ViewHolder holder, final ApiResponseTimeLineDataContentsDto contents) {

        if(holder.baseHolder.frame == null) {
            return null;
        }

        // 一旦全てを非表示にする
        if(holder.baseHolder.feed != null) {
            holder.baseHolder.feed.setVisibility(View.GONE);
        }
        if(holder.baseHolder.carousel != null) {
            holder.baseHolder.carousel.setVisibility(View.GONE);
        }

        ViewGroup vGroup = null;
        List<View> subViews = new ArrayList<>();

        // top_more and bottom_more are looked up inside the frame; feed_icon and feed_banner show
        // neither, carousels show only the top one, and feed shows both.
        View more0 = holder.baseHolder.frame.findViewById(R.id.top_more);
        View more1 = holder.baseHolder.frame.findViewById(R.id.bottom_more);

        switch(contents.view_type) {
        case "feed_icon":
        case "feed_banner":
        	more0.setVisibility(View.GONE);
            more1.setVisibility(View.GONE);
            vGroup = (ViewGroup) holder.baseHolder.feed;
            break;
        case "carousel_small":
        case "carousel_big":
            more0.setVisibility(View.VISIBLE);
            more1.setVisibility(View.GONE);
            subViews.add(more0);
            vGroup = (ViewGroup) holder.baseHolder.carousel;
            break;
        case "feed":
            more0.setVisibility(View.VISIBLE);
            more1.setVisibility(View.VISIBLE);
            subViews.add(more0);
            subViews.add(more1);
            vGroup = (ViewGroup) holder.baseHolder.feed;
            break;
        default:
            break;
        }

        if(vGroup != null) {
            // Both clearing calls run, and the platform removeAllViews leaves the container empty
            // before generateTimeLineView adds the new item views.
            ViewGroupUtils.removeAllViews(vGroup);
            vGroup.removeAllViews();
            vGroup.setVisibility(View.VISIBLE);
        }

        // Listeners are set again on every bind, so the captured contents is the current row's and
        // not that of whatever row the recycled frame showed earlier.
        for(View view: subViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	// The event name embeds ga_text; for ga_text "coord" it is
                	// "timeline_coord_more_tap".
                	FirebaseAnalyticsAccessor.sendEvent(String.format("timeline_%s_more_tap", contents.ga_text), null);
					Intent intent = new Intent(context, FashionChannelActivity.class);
					// FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an
					// Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("init_category" , contents.more);
					context.startActivity(intent);
                }
            });
        }

        final ViewGroup headerFrame = (ViewGroup) holder.baseHolder.frame.findViewById(R.id.header_frame);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) headerFrame.getLayoutParams();
        // Captured from the first frame seen and reused afterwards, because the branch below can
        // overwrite the frame's own margins.
        if(this.defaultHeaderTopMargin == 0) {
        	this.defaultHeaderTopMargin = params.topMargin;
        }
        if(this.defaultHeaderBottomMargin == 0) {
        	this.defaultHeaderBottomMargin = params.bottomMargin;
        }

        ImageView headerImage = (ImageView) holder.baseHolder.frame.findViewById(R.id.header_image);
        headerImage.setImageResource(0);
        if(headerImage != null) {
            // title_image is first matched by its base filename to a bundled drawable: for
            // "images/summer.png" the base name is "summer". When no drawable has that name (id
            // 0), the image is loaded through GlideWrapper from the URL built by S3Constants.
            final String url = contents.title_image;
            final String name = FilenameUtils.getBaseName(url);

            final int resId = CommonUtilities.getResourceDrawableId(context, name);
            if(!StringUtil.isBlank(url)) {
            	if(resId == 0) {
	                final String imageUrl = S3Constants.generateUrlTimelineFolderImage(context, url);
	                GlideWrapper.cancelAndLoad(context, imageUrl, headerImage);
            	} else {
            		headerImage.setImageResource(resId);
            	}
            	// With a title image the layout's own margins are restored, since a recycled frame
            	// may have been shrunk by the other branch; without one the header gets only a 5
            	// dp top margin.
            	params.setMargins(0, defaultHeaderTopMargin, 0, defaultHeaderBottomMargin);
            } else {
            	params.setMargins(0, convertDp2Px(5), 0, 0);
            }
            headerFrame.setLayoutParams(params);
        }

        return vGroup;
    }

    /**
     * Multiplies by display density and truncates toward zero: 5 dp at density 2.75 gives 13.75,
     * returned as 13 px.
     */
    public int convertDp2Px(float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale);
    }

    /**
     * Builds one view per element of contents, in data order: each item of each fashion group,
     * each article, or each ad entry. Non-ad items also get an impression listener and a click
     * handler. For feed rows, only the last view shows its bottom line. An unrecognised type gives
     * an empty list.
     */
    private List<View> getBaseItemViews(final Context context, final ApiResponseTimeLineDataContentsDto contents) {

        RecruitWeatherBaseActivity.initDensity(context, TAG);

        if(context == null) {
            return null;
        }

        List<View> views = new ArrayList<>();
        final ViewType viewType = getViewType(contents);

        switch(contents.type) {
        case "fashion": {
        	// index counts across all groups rather than restarting in each group: groups of 3 and
        	// 2 items get view_no 1 to 5.
        	int index = 0;
            for(final ApiResponseTimeLineDataContentsFashionDto fashion : contents.fashion) {
                for(final ApiResponseTimeLineDataContentsFashionItemsDto fashionItem: fashion.fashion_items) {
                	index++;
                	ApiResponseTimeLineDataContentsItemBaseDto dto = new ApiResponseTimeLineDataContentsItemBaseDto();
                	dto.view_no = index;
                	getBaseLabel(contents, dto);
                    final View view = getFashionItemView(context, contents.view_type, fashionItem);
                    views.add(view);

                    // The impression listener is registered until the tracker first reports this
                    // item, then it is no longer added.
                    if (!fashionItem.isImpression) {
                        mImpressionTracker.addView(view, new ImpressionListener() {
                            @Override
                            public void recordImpression(View view) {
                                fashionItem.isImpression = true;
                            }
                        });
                    }

                    // The tap opens FashionDetailActivity with both the whole group and the tapped
                    // item as extras.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        	if(context == null) {
                        		return;
                        	}

                        	ReproUtils.track("home_" + contents.ga_text + "_tap");
                            Intent intent = new Intent(context, FashionDetailActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("fashion_data", fashion);
                            intent.putExtra("selected_fashion", fashionItem);
                            context.startActivity(intent);
                        }
                    });

                }
            }
        }
            break;
        case "article":
        case "outdoor":
        case "ranking":
            for(final ApiResponseTimeLineDataContentsArticleDto article : contents.article) {

                final View view = getArticleItemView(context, contents, article);
                views.add(view);

                // Ad entries in an article list get no label, impression listener or click handler
                // here; their view comes from getAdItemView.
                if(!article.isAd()) {
                    getBaseLabel(contents, article);

                    if(!article.isImpression) {
                        mImpressionTracker.addView(view, new ImpressionListener() {
                            @Override
                            public void recordImpression(View view) {
                                article.isImpression = true;
                            }
                        });
                    }
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Articles without an id do nothing on tap; invokeDetail also ignores
                            // id 0.
                            if(article.article_id == null) {
                                return;
                            }

                            // Four tracking events are sent before the detail page opens: a tap
                            // event and a detail-impression event, each sent once as a content
                            // event carrying the id and category and once as a named event built
                            // from ga_text or more.
                            ReproUtils.trackViewContent("home_article_tap", article.article_id, contents.more);
                            ReproUtils.track("home_" + contents.ga_text + "_tap");
                            ReproUtils.trackViewContent("article_detail_imp", article.article_id, contents.more);
                            ReproUtils.track("article_detail_" + contents.more + "_imp");
                            invokeDetail(article.article_id);
                        }
                    });
                }
            }
            break;
        case "admob":
            // A null ad list adds no views.
            if(contents.admob == null) {
                break;
            }
            for(final ApiResponseTimeLineDataContentsAdDto admob: contents.admob) {

                final View view = getAdItemView(context, contents, admob);

                views.add(view);
            }
            break;
        }

        // Only the final view of a feed row shows its bottom line, which closes the list; carousel
        // rows and rows with an unknown view_type skip this.
        if(views.size() > 0 && ViewType.FEED.equals(viewType)) {
            View last = views.get(views.size() - 1);
            View template = last.findViewById(R.id.content_line_bottom);
            if(template != null) {
                template.setVisibility(View.VISIBLE);
            }
        }

        return views;
    }

    /**
     * Builds "ga_text_viewNo" plus a size suffix for carousels: ga_text "coord", view_no 3 and
     * carousel_small give "coord_3_小"; a null contents or dto gives an empty builder.
     */
    private StringBuilder getBaseLabel(final ApiResponseTimeLineDataContentsDto contents, final ApiResponseTimeLineDataContentsItemBaseDto dto) {

        StringBuilder builder = new StringBuilder();
        if(contents == null || dto == null) {
            return builder;
        }

        // A null ga_text counts as empty, so the label then starts with "_".
        builder.append(StringUtil.defaultString(contents.ga_text, ""));     //$NON-NLS-1$
        builder.append("_");
        builder.append(dto.view_no);

        switch(contents.view_type) {
        case "carousel_small":
            builder.append("_小");
            break;
        case "carousel_big":
            builder.append("_大");
            break;
        }

        return builder;
    }

    /**
     * Shorthand overloads of the three-argument form below, passing null for the missing ad or
     * label.
     */
    private String getActionFillText(final ApiResponseTimeLineDataContentsDto contents, final ApiResponseTimeLineDataContentsAdDto ad) {
        return getActionFillText(contents, ad, null);
    }

    private String getActionFillText(final ApiResponseTimeLineDataContentsDto contents, final String label) {

        return getActionFillText(contents, null, label);
    }

    private String getActionFillText(final ApiResponseTimeLineDataContentsDto contents) {
        return getActionFillText(contents, null, null);
    }

    /**
     * Appends an optional "_label" and then "_フィル" to the base text. Example: an article feed row
     * with no ad and label "3" gives "タイムライン_インフィード_3_フィル"; a blank label is left out entirely.
     */
    private String getActionFillText(final ApiResponseTimeLineDataContentsDto contents, final ApiResponseTimeLineDataContentsAdDto ad, final String label) {

        StringBuilder builder = new StringBuilder();
        builder.append(getActionBaseText(contents, ad));

        if(!StringUtil.isBlank(label)) {
            builder.append("_");
            builder.append(label);
        }

        builder.append("_");												//$NON-NLS-1$
        builder.append("フィル");

        return builder.toString();
    }

    /**
     * Shorthand overloads of the three-argument impression form below.
     */
    private String getActionImpressionText(final ApiResponseTimeLineDataContentsDto contents, final ApiResponseTimeLineDataContentsAdDto ad) {

        return getActionImpressionText(contents, ad, null);
    }

    private String getActionImpressionText(final ApiResponseTimeLineDataContentsDto contents, final String label) {

        return getActionImpressionText(contents, null, label);
    }

    private String getActionImpressionText(final ApiResponseTimeLineDataContentsDto contents) {
        return getActionImpressionText(contents, null, null);
    }

    /**
     * Built the same way as the fill text but ends in "_IMP": a fashion row with no label gives
     * "タイムライン_コーデ_IMP".
     */
    private String getActionImpressionText(final ApiResponseTimeLineDataContentsDto contents, final ApiResponseTimeLineDataContentsAdDto ad, final String label) {

        StringBuilder builder = new StringBuilder();
        builder.append(getActionBaseText(contents, ad));

        if(!StringUtil.isBlank(label)) {
            builder.append("_");
            builder.append(label);
        }

        builder.append("_");											    //$NON-NLS-1$
        builder.append("IMP");

        return builder.toString();
    }

    /**
     * Shorthand overloads of the three-argument click form below.
     */
    private String getActionClickText(final ApiResponseTimeLineDataContentsDto contents, final ApiResponseTimeLineDataContentsAdDto ad) {

        return getActionClickText(contents, ad, null);
    }

    private String getActionClickText(final ApiResponseTimeLineDataContentsDto contents, final String label) {

        return getActionClickText(contents, null, label);
    }

    private String getActionClickText(final ApiResponseTimeLineDataContentsDto contents) {
        return getActionClickText(contents, null, null);
    }

    /**
     * Built the same way but ends in "_クリック": an admob carousel_big row with no label gives
     * "タイムライン_カルーセル広告_クリック".
     */
    private String getActionClickText(final ApiResponseTimeLineDataContentsDto contents, final ApiResponseTimeLineDataContentsAdDto ad, final String label) {

        StringBuilder builder = new StringBuilder();
        builder.append(getActionBaseText(contents, ad));

        if(!StringUtil.isBlank(label)) {
            builder.append("_");
            builder.append(label);
        }

        builder.append("_");												//$NON-NLS-1$
        builder.append("クリック");

        return builder.toString();
    }

    private String getActionBaseText(final ApiResponseTimeLineDataContentsDto contents) {
        return getActionBaseText(contents, null);
    }

    /**
     * Footer contents return a fixed name before the type is examined. Article, outdoor and
     * ranking rows name their layout family and add "広告" only when the ad argument is non-null and
     * isAd() is true; fashion ignores view_type; admob names already include the ad marker. An
     * unlisted type or view_type gives an empty string.
     */
    private String getActionBaseText(final ApiResponseTimeLineDataContentsDto contents, final ApiResponseTimeLineDataContentsAdDto ad) {

    	if(contents.isFooter) {
    		return "タイムライン_フッター";
    	}

        StringBuilder builder = new StringBuilder();

        switch(contents.type) {
        case "article":
        case "outdoor":
        case "ranking": {
            String adLabel = "";
            if(ad != null && ad.isAd()) {
                adLabel = "広告";
            }

            switch(contents.view_type) {
            case "feed_icon":
            case "feed_banner":
            case "feed":
                builder.append("タイムライン_インフィード");				//$NON-NLS-1$
                builder.append(adLabel);
                break;
            case "carousel_small":
            case "carousel_big":
                builder.append("タイムライン_カルーセル");				//$NON-NLS-1$
                builder.append(adLabel);
                break;
            }
        }
            break;
        case "fashion":
            builder.append("タイムライン_コーデ");					//$NON-NLS-1$
            break;
        case "admob":

            switch(contents.view_type) {
            case "feed_icon":
            case "feed_banner":
            case "feed":
                builder.append("タイムライン_インフィード広告");			//$NON-NLS-1$
                break;
            case "carousel_small":
            case "carousel_big":
                builder.append("タイムライン_カルーセル広告");			//$NON-NLS-1$
                break;
            }

            break;
        }

        return builder.toString();
    }

    /**
     * Builds the article URL with WeatherAPI and passes it to ChromeTabUtils.invoke; a null
     * context or an article id of 0 does nothing.
     */
    public void invokeDetail(int articleId) {

    	if(context == null) {
    		return;
    	}

    	if(articleId == 0) {
    		return;
    	}

        String url = WeatherAPI.getFashionChannelDetailURL(context, articleId, "top");
        ChromeTabUtils.invoke(context, url);
    }

    /**
     * Returns the view for an ad entry, reusing ad.createdView while it is younger than
     * AD_SAVE_TIME_FOR_MILLIS. Once that time has passed, the cached view is kept but a new load
     * is started into it; a placeholder is inflated only when no view exists yet, and it starts
     * GONE. A null context, a null contents or a non-ad entry gives null.
     */
    private View getAdItemView(final Context context, final ApiResponseTimeLineDataContentsDto contents, final ApiResponseTimeLineDataContentsAdDto ad) {

        if(context == null) {
            return null;
        }

        if(contents == null) {
            return null;
        }

        if(!ad.isAd()) {
            return null;
        }

        // 保存時間内であれば作成済みのViewをそのまま使う
        if(ad.createdView != null) {
            // Example: saveTime 10,000 and now 55,000 give an age of 45,000 ms, which is under
            // 60,000, so the cached view is returned without reloading.
            if(System.currentTimeMillis() - ad.saveTime < AD_SAVE_TIME_FOR_MILLIS) {
                return ad.createdView;
            }
        }

        final View itemView = getTargetView(context, contents.view_type, ad.createdView, true);

        if(itemView == null) {
            return null;
        }

        // The time is stamped before the load starts, so binds during the next minute reuse this
        // view while the request is still pending instead of starting another load.
        ad.saveTime = System.currentTimeMillis();
        ad.createdView = itemView;

        if(ad.isAdmob()) {

            // feed_icon and feed load a native ad, feed_banner loads a banner ad, and carousel
            // view types match neither, so their placeholder stays GONE.
            String adSize = getSize(contents.view_type);

            if(BANNER.equals(adSize)) {

                // Two binders map the same four view ids onto two layouts, one for the default
                // native format and one for the mediation type named in the second builder.
                AdMobManager.ViewBinder adMobBinder = new AdMobManager.ViewBinder.Builder(R.layout.item_time_line_contents_base_feed_item_google)
                        .mainImageId(R.id.ad_icon)
                        .titleId(R.id.ad_title)
                        .descriptionId(R.id.ad_description)
                        .callToActionId(R.id.ad_cta)
                        .build();

                AdMobManager.ViewBinder facebookBinder = new AdMobManager.ViewBinder.Builder(AdMobManager.ViewBinder.MediationType.Facebook, R.layout.item_time_line_contents_base_feed_item_facebook)
                        .iconImageId(R.id.ad_icon)
                        .titleId(R.id.ad_title)
                        .descriptionId(R.id.ad_description)
                        .callToActionId(R.id.ad_cta)
                        .build();

                AdMobManager.loadNativeAd(
                        context,
                        ad.ad_frame_id,
                        Arrays.asList(adMobBinder, facebookBinder),
                        new AdMobManager.onAdLoadListener() {
                            @Override
                            public void onSuccess(View adView) {

                                // 保存時間更新
                            	ad.saveTime = System.currentTimeMillis();
                            	// On success, ad.createdView becomes the loaded ad view itself,
                            	// which the placeholder now holds as its only child.
                            	ad.createdView = adView;

                                // The bottom-line visibility that getBaseItemViews gave the
                                // placeholder of the last feed view is copied onto the loaded ad
                                // before the placeholder's children are replaced.
                                if(itemView.findViewById(R.id.content_line_bottom) != null
                                && itemView.findViewById(R.id.content_line_bottom).getVisibility() == View.VISIBLE) {
                                	adView.findViewById(R.id.content_line_bottom).setVisibility(View.VISIBLE);
                                }
                                ((ViewGroup) itemView).removeAllViews();
                                ((ViewGroup) itemView).addView(adView);

                                itemView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onFail(LoadAdError adError) {
                            	// Moving saveTime back by one window marks the cached view as
                            	// expired: a failure 2,000 ms after the stamp leaves an age of
                            	// 62,000 ms, so the next bind starts a new load.
                            	ad.saveTime -= AD_SAVE_TIME_FOR_MILLIS;
                            	adError.getCode();
                            }

                        }, new AdMobManager.onAdEventListener() {
                            @Override
                            public void onTap() {
                            }

                            @Override
                            public void onImpression() {
                            }
                        }
                );
            }

            if(RECTANGLE.equals(adSize)) {

                // Only feed_banner reaches this call, so getAdSize returns MEDIUM_RECTANGLE here.
                AdMobManager.loadBannerAd(
                        context,
                        ad.ad_frame_id,
                        getAdSize(contents.view_type),
                        new AdMobManager.onAdLoadListener() {
                            @Override
                            public void onSuccess(View adView) {
                                // 保存時間更新
                            	ad.saveTime = System.currentTimeMillis();
                            	ad.createdView = adView;

                                ((ViewGroup) itemView).removeAllViews();
                                ((ViewGroup) itemView).addView(adView);

                                itemView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onFail(LoadAdError adError) {
                            	ad.saveTime -= AD_SAVE_TIME_FOR_MILLIS;
                            	adError.getCode();
                            }

                        }, new AdMobManager.onAdEventListener() {
                            @Override
                            public void onTap() {
                            }

                            @Override
                            public void onImpression() {
                            }
                        }
                );
            }
        }

        return itemView;
    }

    /**
     * Non-ad articles build their view once and keep it on article.createdView with no expiry; ad
     * entries go to getAdItemView with its one-minute reload. The view gets the article image, a
     * rank badge, the event date, the title and the source name wherever the chosen layout has
     * those views.
     */
    private View getArticleItemView(final Context context, ApiResponseTimeLineDataContentsDto contents, final ApiResponseTimeLineDataContentsArticleDto article) {

        if(context == null) {
            return null;
        }

        if(article == null) {
            return null;
        }

        if(article.isAd()) {
            return getAdItemView(context, contents, article);
        }

        if(article.createdView != null) {
            return article.createdView;
        }

        // No cached view and no ad flag, so a fresh visible view is always inflated here.
        final View view = getTargetView(context, contents.view_type, null, false);

        if(view == null) {
            return null;
        }

        ImageView descriptionImageView = (ImageView) view.findViewById(R.id.description_image);

        final String articleImageUrl = article.getImageUrl();

        if(!StringUtil.isBlank(articleImageUrl)) {
            GlideWrapper.cancelAndLoad(context, articleImageUrl, descriptionImageView);
        }

        ImageView rankingImageView = (ImageView) view.findViewById(R.id.ranking_image);
        if(rankingImageView != null) {
	        if(article.ranking != null) {
	            // Ranks map to drawables named "ranking1" to "ranking10"; a rank of 0 or 11, or a
	            // null rank, leaves the badge unchanged.
	            if(1 <= article.ranking && article.ranking <= 10) {

	                int rankingResId = CommonUtilities.getResourceDrawableId(context, "ranking" + article.ranking);
	                rankingImageView.setImageResource(rankingResId);
	            }
	        }
        }

        TextView eventDateTextView = (TextView) view.findViewById(R.id.event_date);
        if(article.event_date != null) {
            if(eventDateTextView != null) {
                eventDateTextView.setText(article.event_date);
            }
        }

        TextView articleTitleTextView = (TextView) view.findViewById(R.id.article_title);
        if(articleTitleTextView != null) {
            articleTitleTextView.setText(article.article_title);
        }

        TextView deliverySourceNameTextView = (TextView) view.findViewById(R.id.delivery_source_name);
        if(deliverySourceNameTextView != null) {
            deliverySourceNameTextView.setText(article.delivery_source_name);
        }

        article.createdView = view;

        return view;
    }

    /**
     * Builds an outfit item view once and caches it on fashionItem.createdView with no expiry;
     * unlike ads, the view is inflated visible. The thumbnail loads only when its URL is not
     * blank.
     */
    private View getFashionItemView(final Context context, final String viewType, final ApiResponseTimeLineDataContentsFashionItemsDto fashionItem) {

        if(context == null) {
            return null;
        }

        if(fashionItem == null) {
            return null;
        }

        if(fashionItem.createdView != null) {
            return fashionItem.createdView;
        }

        final View view = getInflateView(context, viewType);

        if(view == null) {
            return null;
        }

        ImageView descriptionImageView = (ImageView) view.findViewById(R.id.description_image);
        final String fashionImageUrl = fashionItem.thumb_image_url;

        if(!StringUtil.isBlank(fashionImageUrl)) {
            GlideWrapper.cancelAndLoad(context, fashionImageUrl, descriptionImageView);
        }

        TextView articleTitleTextView = (TextView) view.findViewById(R.id.article_title);
        if(articleTitleTextView != null) {
            articleTitleTextView.setText(fashionItem.name);
        }

        fashionItem.createdView = view;

        return view;
    }

    /**
     * Returns the supplied cached view when there is one; otherwise it inflates a view for
     * view_type and, for ads, hides it until a load succeeds.
     */
    private View getTargetView(Context context, String viewType, View createdView, boolean isAd) {

        if(createdView != null) {
            return createdView;
        }

        View itemView = getInflateView(context, viewType);

        if(isAd) {
            itemView.setVisibility(View.GONE);
        }

        return itemView;
    }

    /**
     * Inflates without a parent, so the root's layout params are applied only once the view is
     * added to its container; an unknown view_type inflates nothing and gives null.
     */
    private View getInflateView(final Context context, final String viewType) {

        if(context == null) {
            return null;
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = null;

        Integer layoutRes = getInflateLayoutId(viewType);

        if(layoutRes != null) {
            view = inflater.inflate(layoutRes, null, false);
        }

        return view;
    }

    /**
     * feed_icon and feed share one layout, and each other known view_type has its own; any other
     * string gives null.
     */
    private Integer getInflateLayoutId(final String viewType) {
        Integer resId = null;
        switch(viewType) {
        case "feed_icon":
        case "feed":
            resId = R.layout.item_time_line_contents_base_feed_item;
            break;
        case "carousel_small":
            resId = R.layout.item_time_line_contents_base_carousel_small_item;
            break;
        case "feed_banner":
            resId = R.layout.item_time_line_contents_base_feed_banner_item;
            break;
        case "carousel_big":
            resId = R.layout.item_time_line_contents_base_carousel_big_item;
            break;
        }

        return resId;
    }

    /**
     * feed_icon and feed give LARGE_BANNER, feed_banner gives MEDIUM_RECTANGLE, and anything else
     * gives null.
     */
    private AdSize getAdSize(final String viewType) {
        AdSize adSize = null;
        switch(viewType) {
        case "feed_icon":
        case "feed":
            adSize = AdSize.LARGE_BANNER;
            break;
        case "feed_banner":
            adSize = AdSize.MEDIUM_RECTANGLE;
            break;
        }

        return adSize;
    }

    /**
     * Chooses the ad loading path: BANNER (native ad) for feed_icon and feed, RECTANGLE (banner
     * ad) for feed_banner, and null, meaning no load, for carousels.
     */
    private String getSize(final String viewType) {
        String adSize = null;
        switch(viewType) {
        case "feed_icon":
        case "feed":
        	adSize = BANNER;
            break;
        case "feed_banner":
        	adSize = RECTANGLE;
            break;
        }

        return adSize;
    }

    public MainActivityViewManager getManager() {
        return manager;
    }

    /**
     * Walks the list from row 0 and returns the index of the first divination item. Example:
     * weather, article, divination gives 2. With no such item the result is 0, the same index as
     * the weather row.
     */
    public int getDivinationPosition(){

    	int result = 0;
    	boolean findFlag = false;
    	synchronized (syncObject) {
        	if(list == null) {
        		return result;
        	}
        	// タイムライン先頭から探索する
        	for (TimeLineItemDto item : list) {
				if(item != null && "divination".equals( item.contents.type )){
					findFlag = true;
					break;
				}
				result++;
			}
		}
    	// Without this reset, a list with no divination item would return list.size().
    	if(!findFlag){
    		result = 0;
    	}
		return result;
	}

    /**
     * Static switch: while it is true, notifyDataSetChanged on any instance only marks the refresh
     * as held and returns. Turning it off does not replay the held refresh by itself;
     * getHoldNotifyDataSetChanged reports whether one was skipped.
     */
    public static void setNotNotifyDataSetChanged(boolean force) {
        synchronized(syncNotifyDataSetChanged) {
            mNotNotifyDataSetChanged = force;
        }
    }

    public boolean getHoldNotifyDataSetChanged() {
        synchronized(syncNotifyDataSetChanged){
            return mHoldNotifyDataSetChanged;
        }
    }

    /**
     * setList, setListOnlyWeather, setAllVisibility and destroy all refresh through this override,
     * so all of them are subject to the suppression flag.
     */
    @Override
    public void notifyDataSetChanged() {
        synchronized (syncNotifyDataSetChanged) {
            if (mNotNotifyDataSetChanged) {
                mHoldNotifyDataSetChanged = true;
                return;
            }

            mHoldNotifyDataSetChanged = false;
            super.notifyDataSetChanged();
        }
    }

    /**
     * Delegates to the manager, so it must not be called after destroy, which sets the manager to
     * null.
     */
    public void setWeatherVisibility(boolean flag) {
        manager.setVisibility(flag);
    }

    /**
     * タイムライン全ての項目の表示/非表示
     * @param flag 表示する場合はtrue
     */
    public void setAllVisibility(boolean flag) {
        // Stores the flag and rebinds, so every timeline row switches between VISIBLE and
        // INVISIBLE at its next bind.
        isAllVisibility = flag;
        notifyDataSetChanged();
    }

	/**
	 * The list is stored by reference, not copied, so later changes the caller makes to it appear
	 * at the next bind. The swap and the notification run together under syncObject inside the
	 * posted Runnable, so a bind never sees the old list after the new one is set.
	 */
	public void setList(final List<TimeLineItemDto> list) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (syncObject) {
					TimeLineListAdapter.this.list = list;
					TimeLineListAdapter.this.notifyDataSetChanged();
				}
			}

		});
	}

    /**
     * Keeps only the first item of objects, which becomes row 0, the weather row; a null or empty
     * argument changes nothing. An existing list is cleared in place, which also empties the list
     * object previously passed to setList.
     */
    public void setListOnlyWeather(final List<TimeLineItemDto> objects) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (syncObject) {

                    if(objects != null && objects.size() > 0) {

                        if(list == null) {
                            list = new ArrayList<>();
                        } else {
                            list.clear();
                        }

                        list.add(objects.get(0));
                        TimeLineListAdapter.this.notifyDataSetChanged();
                    }
                }
            }
        });
    }

	/**
	 * recommend取得
	 * @param context
	 * @param response
	 * @param recommendation_id 必要なrecommendation_id
	 * @return ApiResponseRecommendationsDataRecommendationsDto 取得できない場合はnull
	 */
    public static ApiResponseRecommendationsDataRecommendationsDto searchRecommend(Context context, ApiResponseRecommendationsDto response, int recommendation_id) {
		// Null when the response is missing or has no recommendations; otherwise the entries are
		// passed through RecommendDao's wrapper, and the first one whose recommendation_id matches
		// is returned, or null if none matches.
		if(response==null || response.data.recommendations==null || response.data.recommendations.size()<=0){
			return null;
		}
		List<ApiResponseRecommendationsDataRecommendationsDto> list = new RecommendDao(context).getRecommendationWrapper(response.data.recommendations);
		for (ApiResponseRecommendationsDataRecommendationsDto recommendationsDto : list ) {
			if(recommendationsDto.recommendation_id == recommendation_id ){
				return recommendationsDto;
			}
		}
		return null;
	}
}
