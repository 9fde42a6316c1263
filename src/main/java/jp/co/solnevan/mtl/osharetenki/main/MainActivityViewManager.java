/*
 * Drives the main weather screen: it attaches two inflated layouts under a root view, then renders
 * a main board (telop, high and low temperatures with their difference from normal, rain,
 * comment), a detail strip of hourly, three-hourly or weekly columns, a four-page outfit carousel
 * and a paged extra-info scroller. Data flows from the raw weatherJson through JSONParser into
 * WeatherData. refreshDisplay(WeatherData) then picks today, tonight or tomorrow,
 * initWithWeatherData precomputes per-mode image resources and the detail lists, and the show*
 * methods render the chosen mode from those precomputed boards and mBaseDate. Button taps pass
 * through onClick to procOnClick, which redraws one part. The Calendar and date formats are static
 * and shared by every instance, so each user sets the time right before reading it.
 */
package jp.co.solnevan.mtl.osharetenki.main;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.LoadAdError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.solnevan.mtl.collections.ListUtils;
import jp.co.solnevan.mtl.osharetenki.Exclusive;
import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherActivity;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherBaseActivity;
import jp.co.solnevan.mtl.osharetenki.adapter.MainDetailHourAdapter;
import jp.co.solnevan.mtl.osharetenki.adapter.MainDetailWeekAdapter;
import jp.co.solnevan.mtl.osharetenki.api.CoordinatesManager;
import jp.co.solnevan.mtl.osharetenki.api.JSONParser;
import jp.co.solnevan.mtl.osharetenki.data.AreaData;
import jp.co.solnevan.mtl.osharetenki.data.WeatherData;
import jp.co.solnevan.mtl.osharetenki.ds.entity.CoordImageFileNameDto;
import jp.co.solnevan.mtl.osharetenki.ds.entity.CoordImageInfoDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseCoordinatesDataClotheDetailInfoDto;
import jp.co.solnevan.mtl.osharetenki.fragment.MainAlertWarningDialogFragment;
import jp.co.solnevan.mtl.osharetenki.fragment.MainAvatarZoomDialogFragment;
import jp.co.solnevan.mtl.osharetenki.fragment.MainBaseDialogFragment;
import jp.co.solnevan.mtl.osharetenki.lib.AdMobManager;
import jp.co.solnevan.mtl.osharetenki.lib.FirebaseAnalyticsAccessor;
import jp.co.solnevan.mtl.osharetenki.table.AlertCode;
import jp.co.solnevan.mtl.osharetenki.table.ColdToImage;
import jp.co.solnevan.mtl.osharetenki.table.DayOfWeekToImage;
import jp.co.solnevan.mtl.osharetenki.table.MoistnessToImage;
import jp.co.solnevan.mtl.osharetenki.table.MonthToImage;
import jp.co.solnevan.mtl.osharetenki.table.NumberToImage;
import jp.co.solnevan.mtl.osharetenki.table.PollenToImage;
import jp.co.solnevan.mtl.osharetenki.table.TelopToImage;
import jp.co.solnevan.mtl.osharetenki.table.UVToImage;
import jp.co.solnevan.mtl.osharetenki.task.CoordImageFileNamesGetOperation;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;
import jp.co.solnevan.mtl.osharetenki.util.CompatibleUtils;
import jp.co.solnevan.mtl.osharetenki.util.GlideWrapper;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;
import jp.co.solnevan.mtl.osharetenki.util.ReproUtils;
import jp.co.solnevan.mtl.osharetenki.util.SingleLineOperator;
import jp.co.solnevan.mtl.osharetenki.widget.CustomImageButtonView;
import jp.co.solnevan.mtl.osharetenki.widget.HorizontalListViewEx;
import jp.co.solnevan.mtl.osharetenki.widget.HorizontalPageScrollView;
import jp.co.solnevan.mtl.osharetenki.widget.MultiLineMarqueeTextView;
import jp.co.solnevan.mtl.osharetenki.widget.OtherInformationScrollView;

import calvizo.core.util.DisplayUtil;

/**
 * メインページの各パートを表示を管理する
 */
public class MainActivityViewManager implements Parcelable, View.OnClickListener, HorizontalListViewEx.OnScrollListener, HorizontalListViewEx.OnScrollStateChangedListener {

	/**
	 * Log tag; genDetail also passes it as a label to initDensity.
	 */
	private static final String TAG = "MainActivityViewManager";

	// === コメント文言 ===
	/** 一行の幅 ※dp */
	private static int COMMENT_WIDTH = 250;
	/** 一行の幅(-)の補正値 ※dp */
	private static int COMMENT_WIDTH_MINUS = 0;
	/** フォントサイズ ※dp */
	private static int COMMENT_TEXT_SIZE = 12;
	/** コメントを一行にした時のコメント領域 高さ ※dp */
	private static final int SINGLE_LINE_COMMENT_AREA_HEIGHT= 20;

	/**
	 * Shared static formatter used by every instance; the constructor sets its zone to GMT, so the
	 * dates it produces match the fields of the GMT calendar below.
	 */
	private static final SimpleDateFormat mDateFormatGMTyMd = new SimpleDateFormat("yyyyMMdd");
	/**
	 * GMT calendar reused by createAnnouncedDate, genDetail, setAutoScroll and showDetail;
	 * getScrollHour may also add a day to it, so its value is only meaningful right after a
	 * setTimeInMillis.
	 */
	private static final Calendar mCalendarGMT = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
	/**
	 * Shared HHmm formatter; createAnnouncedDate sets its zone to GMT on every call before
	 * formatting.
	 */
	private static final SimpleDateFormat mDateFormatGMTHHmm = new SimpleDateFormat("HHmm");

	/** アバターの数 */
	public static final int AVATAR_NUM = 4;

	// === 定数 表示 ===
	/** 今日 */
	public static final int DISPLAY_TODAY = 0;
	/** 今夜 */
	public static final int DISPLAY_TONIGHT = 1;
	/** 明日 */
	public static final int DISPLAY_TOMORROW = 2;

	/** 1時間毎表示 */
	public static final int DISPLAY_DETAIL_1HOUR = 0;
	/** 3時間毎表示 */
	public static final int DISPLAY_DETAIL_3HOUR = 1;
	/** 1週間表示 */
	public static final int DISPLAY_DETAIL_WEEKLY = 2;

	/** ボタン：表示 今日 今夜 明日 */
	public static final int BUTTON_TODAY_OR_ONE = 0;
	/**
	 * Same indices as ButtonType.TONIGHT and ButtonType.TOMORROW in buttons; procOnClick mixes
	 * both naming schemes for the first three buttons.
	 */
	public static final int BUTTON_TONIGHT_OR_THREE = 1;
	public static final int BUTTON_TOMORROW_OR_WEEK = 2;

	/**
	 * Size of buttons; it must equal the nine ids in buttonKonomekazuId and the ButtonType indices
	 * 0 to 8.
	 */
	private static int NUMBER_OF_BUTTONS = 9;

	/**
	 * Digit ImageView ids for the high temperature, one per position of a value shaped like **.*;
	 * genOneInformationTmp walks these lists with an index from 0 to 2, so each digit list must
	 * keep three entries.
	 */
	private static final int[] HIGH_TMP_TARGET_LIST = {
		R.id.high_tmp_val1,
		R.id.high_tmp_val2,
		R.id.high_tmp_val3
	};
	private static final int[] LOW_TMP_TARGET_LIST = {
		R.id.low_tmp_val1,
		R.id.low_tmp_val2,
		R.id.low_tmp_val3
	};
	private static final int[] HIGH_TMP_DIFF_TARGET_LIST = {
		R.id.high_tmp_diff_val1,
		R.id.high_tmp_diff_val2,
		R.id.high_tmp_diff_val3
	};
	private static final int[] LOW_TMP_DIFF_TARGET_LIST = {
		R.id.low_tmp_diff_val1,
		R.id.low_tmp_diff_val2,
		R.id.low_tmp_diff_val3
	};
	/**
	 * Left and right bracket views around the difference values; showInformation shows them only
	 * in the today mode.
	 */
	private static final int[] HIGH_TMP_DIFF_BRACKET_TARGET_LIST = {
		R.id.high_tmp_bracket_left,
		R.id.high_tmp_bracket_right
	};
	private static final int[] LOW_TMP_DIFF_BRACKET_TARGET_LIST = {
		R.id.low_tmp_bracket_left,
		R.id.low_tmp_bracket_right
	};
	private static final int[] RAIN_TARGET_LIST = {
		R.id.rain_val1,
		R.id.rain_val2,
		R.id.rain_val3
	};
	/**
	 * Fade duration, also used by changeOtherInfoScroll as its retry delay in milliseconds.
	 */
	private static final int ANIMATION_DURATION = 200;
	private static final int TELOP_TARGET = R.id.telop_img_view;
	private static final int TELOP_TEXT_TARGET = R.id.telop_str;

	/** 詳細リストの長さ ※dp */
	private static final int DETAIL_LIST_HEIGHT = 122;

	/** 詳細リストのスクロールのアニメーション時間 ※msec */
	private static final int DETAIL_SCROLL_DURATION = 800;
	/** 過去の詳細アイテムの透明度 255 * 0.33 */
	private static final int PAST_DETAIL_ITEM_OPACITY = 85;
	/** 過去の詳細アイテムの透明度(float) */
	private static final float PAST_DETAIL_ITEM_OPACITY_FLOAT = 0.33333333f;

	/**
	 * Weekday abbreviations indexed 0 to 6 starting at Sunday; getDivinationDateString looks them
	 * up with a day-of-week number, e.g. "3" gives "WED".
	 */
	private static final String[] TBL_DAY_OF_WEEK = {
		"SUN","MON","TUE","WED","THU","FRI","SAT"
	};

	private Context mContext = null;
	/**
	 * Handler on which visibility changes, comments and post-fetch avatar updates are posted; it
	 * is not restored from a Parcel.
	 */
	private Handler handler;

	private ViewGroup root;

	/**
	 * Device-side today and tomorrow dates, hour and current time; null until refreshDisplay,
	 * calcClothAndUmbrella or procOnClick sets it, and read by genDetail, setAutoScroll,
	 * showDetail, showInformationOther and getUmbrella.
	 */
	private JSONParser.TodayAndTomorrow mBaseDate = null;
	/**
	 * One-shot index left by setAutoScroll for the column it scrolled to; onScroll uses it in
	 * place of the reported index once and then resets it to -1, which means none is pending.
	 */
	private int mAdapterIndex = -1;

	/**
	 * Column view caches handed to the three adapters, sized 30, 15 and 10; destroy clears every
	 * slot.
	 */
	private final View[] detailOneHourViews = new View[30];
	private final View[] detailThreeHourViews = new View[15];
	private final View[] detailWeekViews = new View[10];

	/** true:初期化終了, false:未実施/実施中 */
	public boolean isUpdated = false;
	/**
	 * Copied into and out of the Parcel along with the other flags.
	 */
	public boolean isRefresh = false;
	/** アクティビティの初回表示の時だけ保持 */
	private int mFirstDispMode = INT_INITIAL_VALUE;

	/**
	 * Mode shown on the main board, 0 today, 1 tonight, 2 tomorrow, or INT_INITIAL_VALUE when
	 * none; showComment, showAvatar and getCurrentStatus do nothing or return null while it is
	 * negative.
	 */
	private int mCurrentDispMode = INT_INITIAL_VALUE;
	/**
	 * Last selected day button and detail button; refreshDisplay replays both taps only when
	 * neither is INT_INITIAL_VALUE.
	 */
	private int mCurrentDaySelect = INT_INITIAL_VALUE;
	private int mCurrentDetailSelect = INT_INITIAL_VALUE;
	/** アバターの現在地 */
	private short mCurrentCharaIndex = -1;
	/** 表示中の詳細 0:1時間毎 1:3時間毎 2:週間 */
	private short curMainDetail;
	/**
	 * Area being shown; refreshAreaName may overwrite its name, and its code decides mIsJapan.
	 */
	public AreaData mAreaData;
	/**
	 * Stays false until initViews has sized the comment area, and showComment returns early while
	 * it is false; setRootView clears it before rebuilding.
	 */
	private boolean initializedMarqueeArea = false;

	/**
	 * Receives scroll-state, day, visibility and area-name callbacks; destroy sets it to null.
	 */
	private RecruitWeatherActivity.RecruitWeatherListener mRecruitWeatherListener;

	// === メイン表示管理：右部分 アバター ===
	private static class Avatar {
		/**
		 * Carousel whose page index doubles as the outfit image index and the saved preference
		 * value "chara_index"; every array below holds AVATAR_NUM slots indexed the same way.
		 */
		HorizontalPageScrollView mainAvatarScrollView;
		RelativeLayout avatarPageIndicator;
		ImageView[] avatarImageView = new ImageView[AVATAR_NUM];
		ProgressBar[] loadingProgressbar = new ProgressBar[AVATAR_NUM];
		ImageView[] reloadImageView = new ImageView[AVATAR_NUM];
		ImageView[] avatarSign = new ImageView[AVATAR_NUM];
	}
	/**
	 * Rebuilt by each initViews; destroy empties its arrays but keeps the holder, so image
	 * callbacks check both the holder and each slot.
	 */
	private Avatar AVATAR;

	// === メイン表示管理：左部分 ===
	private static class Mainboard {
		/**
		 * Views and precomputed resources of the left board. Each *ResourceList row is indexed by
		 * display mode (0 today, 1 tonight, 2 tomorrow) and holds one drawable per digit, so
		 * showInformation can switch modes without touching the forecast again.
		 */
		TextView announcedDate;
		MultiLineMarqueeTextView comment;
		// 気温：高温・小数点 **.*
		ImageView[] highTmpList = new ImageView[3];
		// 気温：高温イメージ
		int[][] highTmpResourceList = new int[3][3];
		// 気温：低温・小数点 **.*
		ImageView[] lowTmpList = new ImageView[3];
		// 気温：低温イメージ
		int[][] lowTmpResourceList = new int[3][3];
		// 気温差の括弧
		View[] highTmpDiffBracket = new View[2];
		View[] lowTmpDiffBracket = new View[2];

		// 気温：高温差・小数点 **.*
		ImageView[] highTmpDiffList = new ImageView[3];
		// 気温：高温差イメージ
		int[][] highTmpDiffResourceList = new int[3][3];
		// 気温：低温差・小数点 **.*
		ImageView[] lowTmpDiffList = new ImageView[3];
		// 気温：低温差イメージ
		int[][] lowTmpDiffResourceList = new int[3][3];

		// 降水確率: **
		ImageView[] rainList = new ImageView[3];
		// 降水確率イメージ
		int[][] rainResourceList = new int[3][3];
		// テロップ
		ImageView telopImage;
		ImageView telopTextImage;

		// 気温： 摂氏、華氏
		View tempHighUnitC;
		/**
		 * Only one view of each unit pair is shown, chosen by mIsCelsius in showInformation.
		 */
		View tempHighUnitF;
		View tempLowUnitC;
		View tempLowUnitF;
		// 降水： %、mm
		View rainUnitPercent;
		/**
		 * Percent is shown for Japanese areas and millimetres elsewhere.
		 */
		View rainUnitMillimeter;

		/**
		 * Telop picture and telop text resources by display mode, filled in
		 * genOneInformationTelop.
		 */
		int[] telopResourceList = new int[3];
		int[] telopTextResourceList = new int[3];

		/**
		 * Comment and clothes comment by display mode; createCommentText joins them for the
		 * marquee.
		 */
		String[] commentTextList = new String[3];
		String[] clothesCommentTextList = new String[3];
	};
	private Mainboard MAINBOARD;

	// === 詳細表示管理 ===
	private static class DetailBoard {
		// 詳細表示リスト 1時間毎
		HorizontalListViewEx detailOneHourList;
		// 詳細表示リスト 3時間毎
		HorizontalListViewEx detailThreeHourList;
		// 詳細表示リスト 週間
		HorizontalListViewEx detailWeeklyList;

		/**
		 * Views of the detail area looked up in initViews; the three list views are created by
		 * genDetail and switched between visible and gone by showDetail.
		 */
		View detailTitle;
		View detailDate;

		ImageView dayOfMonth10;
		ImageView dayOfMonth1;
		ImageView dayOfWeek;
		
		/**
		 * Lace image above the header, swapped between the hourly and weekly artwork in
		 * showDetail.
		 */
		ImageView detailLace;

		View telopAreaHour;
		View telopAreaWeek;
		RelativeLayout tempAreaHour;
		RelativeLayout tempAreaWeek;
		/**
		 * Dummy areas follow the same visibility as the real hour or week areas in showDetail.
		 */
		View telopAreaHourDummy;
		View telopAreaWeekDummy;
		View tempAreaHourDummy;
		View tempAreaWeekDummy;

		/**
		 * Separators recoloured for each detail kind.
		 */
		View separate1;
		View separate2;

		// 詳細表示領域
		RelativeLayout detailContainer;
	};
	private DetailBoard DETAILBOARD;

	private TimeLineManager.MainViewActionListener mainViewActionListener;
	/**
	 * Adapters created once in the constructor and reused for every refresh; genDetail clears and
	 * refills them, and destroy clears their column views and sets them to null.
	 */
	private MainDetailHourAdapter detailOneHourAdapter;
	private MainDetailHourAdapter detailThreeHourAdapter;
	private MainDetailWeekAdapter detailWeekAdapter;

	/**
	 * Alert flags derived from mWarnList by setWarn; showInformation shows at most one alert
	 * button, in the order emergency, warning, advisory.
	 */
	private boolean mIsEmergencyWarning = false;
	private boolean mIsWarning = false;
	private boolean mIsAdvisory = false;
	/**
	 * Alert codes for the shown mode; the same list object is refilled on each setWarn and handed
	 * to the alert dialog.
	 */
	private ArrayList<String> mWarnList = new ArrayList<String>();
	/**
	 * Screen aspect ratio read from preferences; below 1.7 the board is shortened to one comment
	 * line or none, and the announced date uses the smaller text size.
	 */
	private float mAspectRatio = 0.0f;
	/**
	 * True for layouts with room for the comment; when false showComment does nothing.
	 */
	private boolean isVerticallyLong = false;

	/**
	 * Parsed forecast; refreshDisplay rebuilds it from weatherJson when it is null or when the
	 * temperature unit changed.
	 */
	public WeatherData mWeatherData;
	/**
	 * Derived from the area code; non-Japanese areas lose the hourly and three-hourly buttons and
	 * the extra-info paging, and show millimetre rain units.
	 */
	private boolean mIsJapan = true;
	private boolean mIsLangJapanese = true;
	/**
	 * Extra-info pager and its two arrows, looked up again on each showInformationOther.
	 */
	private OtherInformationScrollView mInfoOtherScrollView = null;
	public CustomImageButtonView[] buttons;
	private View mOtherLeftView;
	private View mOtherRightView;

	/**
	 * Non-null while an outfit file-name fetch runs; showAvatar starts no new fetch meanwhile, and
	 * the listener drops results once destroy has cleared it.
	 */
	private CoordImageFileNamesGetOperation mCoordImageFileNamesGetTask = null;
	/**
	 * Outfit file names per carousel page; replaced by each fetch result and cleared when the
	 * forecast has no outfit pattern.
	 */
	private ArrayList<CoordImageFileNameDto> mCoordImageFileNameList = new ArrayList<CoordImageFileNameDto>();
	/**
	 * Comment line width in pixels: 250dp minus 0dp, e.g. 500px at a density of 2.0.
	 */
	private int mWidthCommentView = 0;

	/**
	 * Paint given the 12dp comment text size and anti-aliasing in initViews.
	 */
	private Paint mPaintComment = new Paint();

	/**
	 * Height of each detail list, 122dp converted to pixels in the constructor.
	 */
	private int mDetailListHeight;

	/** 詳細リストの各コマのWidth ※px */
	private final int mColWidthPx;
	/**
	 * Column and separator widths in pixels (36dp and 2dp); setAutoScroll adds them up to find the
	 * scroll offset.
	 */
	private final int mSepalatorWidthPx;

	/**
	 * Marker for "not selected yet" in the mode and selection fields.
	 */
	public static final int INT_INITIAL_VALUE = -100;
	/**
	 * Negative top margin in dp applied to the board in the one-line and no-comment layouts.
	 */
	private static final int BASE_BOARD_MARGIN_TOP_SINGLE_LINE = -5;

	/**
	 * Delay in milliseconds before refreshDisplay sets the comment text.
	 */
	private static final long DELAY_SET_COMMENT = 100;

	/**
	 * Board width and heights in dp for the three comment layouts; two lines is 270 + 29 = 299dp.
	 */
	private static final int BASE_BOARD_WIDTH = 310;
	private static final int BASE_BOARD_HEIGHT_NO_COMMENT = 218;
	/**
	 * Bottom margin in dp for the rain area when the comment is removed.
	 */
	private static final int TAIN_AREA_MARGIN_BOTTOM_NO_COMMENT = 3;
	private static final int BASE_BOARD_HEIGHT_SINGLE_LINE = 270;
	private static final int BASE_BOARD_HEIGHT_TWO_LINES = 270 + 29;

	private static final int COMMENT_AREA_AREA_MARGIN_BOTTOM_SINGLE_LINE = 14;
	private static final int COMMENT_AREA_AREA_WIDTH = -1;
	private static final int COMMENT_AREA_AREA_HEIGHT_SINGLE_LINE = 20;
	/**
	 * Announced-date sizes in dp: 10.5 on screens below aspect ratio 1.7, 12.0 otherwise.
	 */
	private static final float ANNOUNCED_DATE_TEXT_SIZE_1 = 10.5f;
	private static final float ANNOUNCED_DATE_TEXT_SIZE_2 = 12.0f;

	private LayoutInflater inflater;
	/**
	 * Layouts inflated once in the constructor without a parent; initViews moves them into
	 * baseMain and baseDetail each time a root is set.
	 */
	private LinearLayout mMainBaseMainLayout;
	private RelativeLayout mDetailBaseLayout;
	private ViewGroup baseMain;
	private RelativeLayout baseDetail;
	/**
	 * Native ad unit passed to AdMobManager.loadNativeAd in initViews.
	 */
	private static final String AD_UNIT_ID_TOP_NATIVE = "ca-app-pub-0000000000000000/0000000000";
	/**
	 * Container that receives the loaded native ad view.
	 */
	private LinearLayout adFrameView;

	/**
	 * Outfit and umbrella pattern of the last computed mode; a cloth value of 0 or less, or an
	 * umbrella value below 0, means no outfit is available.
	 */
	private int mCloth = 0;
	private int mUmbrella = 0;
	/**
	 * Extra outfit detail from the last fetch result, sent back with the next fetch request.
	 */
	private ApiResponseCoordinatesDataClotheDetailInfoDto mClotheDetailInfo;
	/**
	 * Unit in effect when the data was last rendered; refreshDisplay(boolean) compares it with the
	 * current setting.
	 */
	private boolean mIsCelsius;

	/**
	 * Raw forecast JSON; refreshDisplay parses it, and getWorldTodayAndTomorrow reads it for areas
	 * outside Japan.
	 */
	public String weatherJson;

	// =========================================================================
	// コンストラクタ
	// =========================================================================
	public MainActivityViewManager(Context context, Handler handler, ViewGroup viewGroup, AreaData areaData, boolean isVerticallyLong, RecruitWeatherActivity.RecruitWeatherListener recruitWeatherListener) {

		// Converts fixed dp sizes to pixels, reads the area and language flags, creates the three
		// adapters and inflates the main and detail layouts. When a root is given, views are built
		// at once and hidden until refreshDisplay shows them; otherwise setRootView has to run
		// before anything that touches views.
		mContext = context;
		this.handler = handler;
		this.root = viewGroup;
		// 36dp per detail column; at density 2.0 that is 72px.
		mColWidthPx = DisplayUtil.dipToPx(mContext, 36);
		mSepalatorWidthPx = DisplayUtil.dipToPx(mContext, 2);
		mAreaData = areaData;
		this.isVerticallyLong = isVerticallyLong;
		mRecruitWeatherListener = recruitWeatherListener;
		mIsJapan = CommonUtilities.isJapan(mAreaData.area_code);
		mIsLangJapanese = CommonUtilities.isJapaneseLang(mContext);
		// Sets the zone on the shared static formatter, which affects all instances.
		mDateFormatGMTyMd.setTimeZone(TimeZone.getTimeZone("GMT"));
		mAspectRatio = PreferenceUtils.getFloat(mContext, "aspect_ratio", 0.0f);

		inflater = LayoutInflater.from(context);
		this.detailOneHourAdapter = new MainDetailHourAdapter(mContext, this.detailOneHourViews);
		this.detailThreeHourAdapter = new MainDetailHourAdapter(mContext, this.detailThreeHourViews);
		this.detailWeekAdapter = new MainDetailWeekAdapter(mContext, this.detailWeekViews);
		this.mDetailListHeight = DisplayUtil.dipToPx(mContext, DETAIL_LIST_HEIGHT);
		// Inflated with no parent so initViews can attach them under whichever root is current.
		this.mMainBaseMainLayout = (LinearLayout) inflater.inflate(R.layout.main_base_main, null);
		this.mDetailBaseLayout = (RelativeLayout) inflater.inflate(R.layout.main_detail_base, null);
		
		if (root != null) {
			baseMain = (ViewGroup) root.findViewById(R.id.base_main);
			baseDetail = (RelativeLayout) root.findViewById(R.id.base_detail);
			adFrameView = (LinearLayout) root.findViewById(R.id.ad_view);
			initViews();
			// setVisibility posts its work, so the views become invisible on the next handler
			// turn.
			setVisibility(false);
		}
	}

	/**
	 * 同クラスを新規作成した場合、rootViewを後から指定する
	 */
	public void setRootView(ViewGroup view) {
		// Cleared first so showComment cannot write to the old comment view before initViews
		// rebuilds the references.
		this.initializedMarqueeArea = false;

		root = view;
		baseMain = (ViewGroup) root.findViewById(R.id.base_main);
		baseDetail = (RelativeLayout) root.findViewById(R.id.base_detail);
		adFrameView = (LinearLayout) root.findViewById(R.id.ad_view);
		initViews();
		setVisibility(false);
	}

	/**
	 * Attaches the inflated layouts, starts the native ad load, sizes the comment area for the
	 * screen, creates fresh holders and looks up every view under root, then wires the button,
	 * reload and carousel listeners. It assumes root, baseMain, baseDetail and adFrameView are set
	 * and that the layout contains every id used.
	 */
	private void initViews() {
		baseMain.removeAllViews();
		// A view may have only one parent, so each layout is detached from a previous root before
		// being added here.
		ViewGroup baseParent = (ViewGroup) this.mMainBaseMainLayout.getParent();
		if (baseParent != null) baseParent.removeView(this.mMainBaseMainLayout);
		baseMain.addView(this.mMainBaseMainLayout);

		baseDetail.removeAllViews();
		ViewGroup detailParent = (ViewGroup) this.mDetailBaseLayout.getParent();
		if (detailParent != null) detailParent.removeView(this.mDetailBaseLayout);
		baseDetail.addView(this.mDetailBaseLayout);

		AdMobManager.ViewBinder viewBinder = new AdMobManager.ViewBinder.Builder(R.layout.item_top_ad).mainImageId(R.id.ad_media).titleId(R.id.ad_headline).descriptionId(R.id.ad_description).callToActionId(R.id.ad_call_to_action).build();
		// On success the ad replaces whatever the frame holds; a failure leaves the frame
		// unchanged.
		AdMobManager.loadNativeAd(mContext, AD_UNIT_ID_TOP_NATIVE, Collections.singletonList(viewBinder), new AdMobManager.onAdLoadListener() {
			@Override
			public void onSuccess(View adView) {
				adFrameView.removeAllViews();
				adFrameView.addView(adView);
			}

			@Override
			public void onFail(LoadAdError adError) {

			}
		});

		// Screens shorter than aspect ratio 1.7 lose comment room: tall layouts keep a single
		// comment line, others drop the comment entirely; at 1.7 or more the layout keeps its own
		// sizes.
		if (mAspectRatio < 1.7f) {
			if (isVerticallyLong == true) {
				setLayoutCommentOneLine();
			} else {
				setLayoutNoCommentLine();
			}
		}
		// From here on showComment may write comments.
		this.initializedMarqueeArea = true;
		mWidthCommentView = DisplayUtil.dipToPx(mContext, COMMENT_WIDTH) - DisplayUtil.dipToPx(mContext, COMMENT_WIDTH_MINUS);
		mPaintComment.setTextSize(DisplayUtil.dipToPx(mContext, COMMENT_TEXT_SIZE));
		mPaintComment.setAntiAlias(true);

		setMainBackDrawable();

		// 詳細画面の再表示は、再生成でViewが作り変わるため一度外しておく
		if (DETAILBOARD != null && DETAILBOARD.detailOneHourList != null) DETAILBOARD.detailContainer.removeView(DETAILBOARD.detailOneHourList);
		// Lists held by the previous DETAILBOARD are detached here, before it is replaced below,
		// because the new holder does not reference them.
		if (DETAILBOARD != null && DETAILBOARD.detailThreeHourList != null) DETAILBOARD.detailContainer.removeView(DETAILBOARD.detailThreeHourList);
		if (DETAILBOARD != null && DETAILBOARD.detailWeeklyList != null) DETAILBOARD.detailContainer.removeView(DETAILBOARD.detailWeeklyList);

		// Every holder is replaced, so references into a previous root are dropped.
		this.buttons = new CustomImageButtonView[NUMBER_OF_BUTTONS];
		MAINBOARD = new Mainboard();
		DETAILBOARD = new DetailBoard();
		AVATAR = new Avatar();

		// アバタースクロールView
		AVATAR.mainAvatarScrollView = (HorizontalPageScrollView) root.findViewById(R.id.main_avatar_avatar_horizontal_page_scroll_view);

		// アバターページインディケータ
		AVATAR.avatarPageIndicator = (RelativeLayout) root.findViewById(R.id.main_avatar_page_indicator);

		// Only tall screens at 1.7 or more get the page indicator moved 5dp down and 15dp in from
		// the right.
		if (isVerticallyLong == true && mAspectRatio >= 1.7f) {
			ViewGroup.LayoutParams layoutParams = AVATAR.avatarPageIndicator.getLayoutParams();
			ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
			marginLayoutParams.topMargin = DisplayUtil.dipToPx(root.getContext(), 5);
			marginLayoutParams.rightMargin = DisplayUtil.dipToPx(root.getContext(), 15);

			AVATAR.avatarPageIndicator.setLayoutParams(layoutParams);
			AVATAR.avatarPageIndicator.requestLayout();
		}

		// アバターの準備中表示
		mCoordPleaseWaitView = root.findViewById(R.id.coord_please_wait_text_view);

		// Order must match ButtonType: indices 0 to 2 are the day buttons, 3 to 5 the detail
		// buttons and 6 to 8 the alert buttons.
		int[] buttonKonomekazuId = {
			R.id.today,
			R.id.tonight,
			R.id.tomorrow,
			R.id.one_hour,
			R.id.three_hour,
			R.id.weekly,
			R.id.emergency_warning_button,
			R.id.warning_button,
			R.id.advisory_button
		};

		for (int i = 0 ; i < buttons.length ; ++i) {
			 buttons[i] = (CustomImageButtonView) root.findViewById(buttonKonomekazuId[i]);
		}

		// 発表日時
		MAINBOARD.announcedDate = (TextView) root.findViewById(R.id.announced_date);
		MAINBOARD.announcedDate.setVisibility(View.INVISIBLE);

		// メインコメント
		MAINBOARD.comment = (MultiLineMarqueeTextView) root.findViewById(R.id.comment);
		MAINBOARD.comment.setTapReset(true);

		// 詳細部分
		DETAILBOARD.detailTitle = root.findViewById(R.id.detail_head);
		DETAILBOARD.detailDate = root.findViewById(R.id.detail_date);
		DETAILBOARD.dayOfMonth10 = (ImageView) root.findViewById(R.id.detail_base_day_of_month_val1);
		DETAILBOARD.dayOfMonth1 = (ImageView) root.findViewById(R.id.detail_base_day_of_month_val2);
		DETAILBOARD.dayOfWeek = (ImageView) root.findViewById(R.id.day_of_week);
		DETAILBOARD.detailLace = (ImageView) root.findViewById(R.id.header_lace);

		// テロップエリア
		DETAILBOARD.telopAreaHour = root.findViewById(R.id.telop_area_hour);
		DETAILBOARD.telopAreaWeek = root.findViewById(R.id.telop_area_week);
		DETAILBOARD.tempAreaHour = (RelativeLayout) root.findViewById(R.id.temp_area_hour);
		DETAILBOARD.tempAreaWeek = (RelativeLayout) root.findViewById(R.id.temp_area_week);
		DETAILBOARD.telopAreaHourDummy = root.findViewById(R.id.telop_area_hour_dummy);
		DETAILBOARD.telopAreaWeekDummy = root.findViewById(R.id.telop_area_week_dummy);
		DETAILBOARD.tempAreaHourDummy = root.findViewById(R.id.temp_area_hour_dummy);
		DETAILBOARD.tempAreaWeekDummy = root.findViewById(R.id.temp_area_week_dummy);

		// セパレータ部分の取得
		DETAILBOARD.separate1 = root.findViewById(R.id.detail_separate1);
		DETAILBOARD.separate2 = root.findViewById(R.id.detail_separate2);

		DETAILBOARD.detailContainer = (RelativeLayout) root.findViewById(R.id.detail_layer);
		
		// 画像読込み中ImageViewとProgressBarとReload
		AVATAR.avatarImageView[0] = (ImageView) root.findViewById(R.id.avatar_image_view_01);
		AVATAR.avatarImageView[1] = (ImageView) root.findViewById(R.id.avatar_image_view_02);
		AVATAR.avatarImageView[2] = (ImageView) root.findViewById(R.id.avatar_image_view_03);
		AVATAR.avatarImageView[3] = (ImageView) root.findViewById(R.id.avatar_image_view_04);
		AVATAR.loadingProgressbar[0] = (ProgressBar) root.findViewById(R.id.loading_progressbar_01);
		AVATAR.loadingProgressbar[1] = (ProgressBar) root.findViewById(R.id.loading_progressbar_02);
		AVATAR.loadingProgressbar[2] = (ProgressBar) root.findViewById(R.id.loading_progressbar_03);
		AVATAR.loadingProgressbar[3] = (ProgressBar) root.findViewById(R.id.loading_progressbar_04);

		AVATAR.reloadImageView[0] = (ImageView) root.findViewById(R.id.reload_image_view_01);
		AVATAR.reloadImageView[1] = (ImageView) root.findViewById(R.id.reload_image_view_02);
		AVATAR.reloadImageView[2] = (ImageView) root.findViewById(R.id.reload_image_view_03);
		AVATAR.reloadImageView[3] = (ImageView) root.findViewById(R.id.reload_image_view_04);

		AVATAR.reloadImageView[0].setOnClickListener(mCoordReloadOnClickListener);
		AVATAR.reloadImageView[1].setOnClickListener(mCoordReloadOnClickListener);
		AVATAR.reloadImageView[2].setOnClickListener(mCoordReloadOnClickListener);
		AVATAR.reloadImageView[3].setOnClickListener(mCoordReloadOnClickListener);

		// The tag is the slot index that mCoordReloadOnClickListener reads back to know which
		// image to reload.
		AVATAR.reloadImageView[0].setTag(0);
		AVATAR.reloadImageView[1].setTag(1);
		AVATAR.reloadImageView[2].setTag(2);
		AVATAR.reloadImageView[3].setTag(3);

		// All slots start hidden; showAvatar and the fetch listener later decide which of image,
		// spinner or reload icon appears.
		for(int intCnt = 0; intCnt < AVATAR.avatarImageView.length; intCnt++) {
			/** アバター */
			AVATAR.avatarImageView[intCnt].setVisibility(View.INVISIBLE);
			/** ローディング処理中のProgressBar */
			AVATAR.loadingProgressbar[intCnt].setVisibility(View.GONE);
			/** リロード */
			AVATAR.reloadImageView[intCnt].setVisibility(View.GONE);
		}

		// アバター表示部分のインジケータ部分
		AVATAR.avatarSign[0] = (ImageView) root.findViewById(R.id.page1);
		AVATAR.avatarSign[1] = (ImageView) root.findViewById(R.id.page2);
		AVATAR.avatarSign[2] = (ImageView) root.findViewById(R.id.page3);
		AVATAR.avatarSign[3] = (ImageView) root.findViewById(R.id.page4);

		// リスナー設定
		for (CustomImageButtonView button : buttons) {
			button.setOnClickListener(this);
		}

		// On a page change, the page becomes the current outfit index, is saved under
		// "chara_index", and only its indicator dot is switched on.
		AVATAR.mainAvatarScrollView.setOnPageChangedListener(new HorizontalPageScrollView.OnPageChangeListener() {
			@Override
			public void onPageChanged(int page, View v) {

				// Guard for callbacks arriving after destroy or before the indicators exist.
				if (AVATAR == null ||
					AVATAR.avatarSign == null ||
					AVATAR.avatarSign.length <= 0) {
					return;
				}
				short prevIndex = mCurrentCharaIndex;
				mCurrentCharaIndex = (short) page;
				PreferenceUtils.putInt(mContext, "chara_index", mCurrentCharaIndex);
				short currentIndex = mCurrentCharaIndex;
				
				for (ImageView imageView : AVATAR.avatarSign) {
					if (imageView != null) imageView.setImageResource(R.drawable.fashion_select_off);
				}

				// page is used as an array index, so it must be within 0 to 3.
				if (AVATAR.avatarSign[page] != null) AVATAR.avatarSign[page].setImageResource(R.drawable.fashion_select_on);
			}

			@Override
			public void onTaped(int page, View v) {
				showCoordinateDialog(page,v);
			}
			
			/**
			 * アバター画像を詳細タップ
			 */
			private void showCoordinateDialog(int page, View v) {
				Context context = root.getContext();
				// The dialog needs an Activity for its FragmentManager, so other contexts show
				// nothing.
				if (context instanceof Activity == false) return;
				// The dialog gets the file-name list; when the user pages inside it, onChange
				// moves the carousel to the same index.
				MainAvatarZoomDialogFragment dialog = MainAvatarZoomDialogFragment.newInstance(page, v, mCoordImageFileNameList);
				dialog.setMainAvatarZoomDialogFragmentListener(new MainAvatarZoomDialogFragment.MainAvatarZoomDialogFragmentListener() {
					@Override
					public void onChange(int pos) {
						setCurrentCharaIndex(pos);
					}
				});
				dialog.setMainBaseDialogFragmentListener(new MainBaseDialogFragment.MainBaseDialogFragmentListener() {

					@Override
					public void onClose() {
						// ダイアログを閉じたタイミング
						Context context = mContext;
					}
				});
				dialog.show(((Activity) context).getFragmentManager(), "MAIN_ZOOM_DIALOG");

				Bundle bundle = new Bundle();
				// The analytics type comes from mCurrentCharaIndex through
				// CoordinatesManager.getFACoordinate.
				bundle.putString("type", CoordinatesManager.getFACoordinate(mCurrentCharaIndex));
				FirebaseAnalyticsAccessor.sendEvent("corded_doll_tap", bundle);

				ReproUtils.track("home_doll_tap");
			}
		});

		MAINBOARD.announcedDate.setText(" ");
	}

	/**
	 * Please-wait view shown instead of the carousel when the forecast has no outfit pattern.
	 */
	private View mCoordPleaseWaitView;

	/**
	 * True once initViews has found the carousel view.
	 */
	public boolean isCreated() {
		return (this.AVATAR != null && this.AVATAR.mainAvatarScrollView != null);
	}

	/**
	 * リフレッシュ時等の初期状態に戻す
	 */
	public void initState() {
		// Returning all selections to INT_INITIAL_VALUE makes the next refreshDisplay choose the
		// day from the clock instead of replaying earlier button taps.
		this.mFirstDispMode = INT_INITIAL_VALUE;
		this.mCurrentDispMode = INT_INITIAL_VALUE;
		this.mCurrentDaySelect = INT_INITIAL_VALUE;
		this.mCurrentDetailSelect = INT_INITIAL_VALUE;
	}

	/** コメント文言 2行 */
	private void setLayoutCommentTwoLines() {
		// コメント文言 表示領域
		RelativeLayout infomationBase = (RelativeLayout) root.findViewById(R.id.information_base);
		// Sizes the board to 310 by 299dp for two comment lines.
		ViewGroup.LayoutParams marqueTextViewLayoutParams = infomationBase.getLayoutParams();
		marqueTextViewLayoutParams.width = DisplayUtil.dipToPx(mContext, BASE_BOARD_WIDTH);
		marqueTextViewLayoutParams.height = DisplayUtil.dipToPx(mContext, BASE_BOARD_HEIGHT_TWO_LINES);
		infomationBase.setLayoutParams(marqueTextViewLayoutParams);
		infomationBase.requestLayout();
	}

	/** コメント文言 1行 */
	private void setLayoutCommentOneLine() {

		// N-05Eではレイアウトを変更しない
		if (Build.MODEL.equals("N-05E")) return;
		// コメント文言 表示領域
		RelativeLayout infomationBase = (RelativeLayout) root.findViewById(R.id.information_base);
		// Sizes the board to 310 by 270dp with a -5dp top margin and shrinks the comment view to
		// 20dp high; the whole method is skipped for the one device model checked just before.
		ViewGroup.LayoutParams marqueTextViewLayoutParams = infomationBase.getLayoutParams();
		marqueTextViewLayoutParams.width = DisplayUtil.dipToPx(mContext, BASE_BOARD_WIDTH);
		marqueTextViewLayoutParams.height = DisplayUtil.dipToPx(mContext, BASE_BOARD_HEIGHT_SINGLE_LINE);
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) marqueTextViewLayoutParams;
		mlp.topMargin = DisplayUtil.dipToPx(mContext, BASE_BOARD_MARGIN_TOP_SINGLE_LINE);
		infomationBase.setLayoutParams(marqueTextViewLayoutParams);
		infomationBase.requestLayout();
		MultiLineMarqueeTextView commentTextView = (MultiLineMarqueeTextView) root.findViewById(R.id.comment);
		if (commentTextView != null) {
			ViewGroup.LayoutParams layoutParams = commentTextView.getLayoutParams();
			// The height is changed on the existing params object, and requestLayout applies it
			// without a new setLayoutParams call.
			layoutParams.height = DisplayUtil.dipToPx(mContext, COMMENT_AREA_AREA_HEIGHT_SINGLE_LINE);
			commentTextView.requestLayout();
		}
	}


	/** コメントを表示しない場合 */
	private void setLayoutNoCommentLine() {

		// コメント文言 表示領域
		RelativeLayout infomationBase = (RelativeLayout) root.findViewById(R.id.information_base);
		// Sizes the board to 310 by 218dp, hides the comment, and sets the rain area's bottom
		// margin to 3dp so the rain graphic stays clear of where the comment was.
		ViewGroup.LayoutParams marqueTextViewLayoutParams = infomationBase.getLayoutParams();
		marqueTextViewLayoutParams.width = DisplayUtil.dipToPx(mContext, BASE_BOARD_WIDTH);
		marqueTextViewLayoutParams.height = DisplayUtil.dipToPx(mContext, BASE_BOARD_HEIGHT_NO_COMMENT);
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) marqueTextViewLayoutParams;
		mlp.topMargin = DisplayUtil.dipToPx(mContext, BASE_BOARD_MARGIN_TOP_SINGLE_LINE);
		infomationBase.setLayoutParams(marqueTextViewLayoutParams);
		infomationBase.requestLayout();

		View commentView = root.findViewById(R.id.comment);
		commentView.setVisibility(View.GONE);
		
		// 雨ロゴが上のメインコメントViewと重なる為
		RelativeLayout layout = (RelativeLayout) root.findViewById(R.id.rain_area);
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
		layoutParams.bottomMargin = DisplayUtil.dipToPx(mContext, TAIN_AREA_MARGIN_BOTTOM_NO_COMMENT);
		layout.setLayoutParams(layoutParams);
	}

	/**
	 * 情報エリアの背景画像をセットする
	 */
	private void setMainBackDrawable() {
		// Decodes the board background chosen by layout: tall screens at 1.7 or more get the
		// comment background, tall screens below 1.7 the one-line version, and other layouts the
		// plain one.
		Resources resources = root.getContext().getResources();

		BitmapFactory.Options options = new BitmapFactory.Options();
		// inScaled false decodes the bitmap at its stored pixel size without density scaling.
		options.inScaled = false;
		options.inPurgeable = true;

		/** 背景画像 */
		int mainBackImageId = 0;
		if (isVerticallyLong == true) {
			if (mAspectRatio >= 1.7f) {
				mainBackImageId = R.drawable.main_tenki_area_new_comment;
			} else {
				mainBackImageId = R.drawable.main_tenki_area_new_comment_1line;
			}
		} else {
			mainBackImageId = R.drawable.main_tenki_area_new;
		}

		BitmapDrawable mainBackDrawable = new BitmapDrawable(resources, BitmapFactory.decodeResource(resources, mainBackImageId, options));
		View infomationBase = root.findViewById(R.id.information_base);
		if (infomationBase != null) CompatibleUtils.setBackgroundDrawable(infomationBase, mainBackDrawable);
	}
	
	
	/**
	 * 発表日時を時刻文字列にして返す
	 * 
	 * @param context
	 * @param announced_date 元になる時刻文字列
	 * @param isJapan true:日本 false:日本以外
	 * @return 時刻文字列
	 */
	public static String createAnnouncedDate(Context context, String announced_date, boolean isJapan) {
		/** 発表日時文字列 */
		String retval_announced_date = null;
		
		// Needs at least 12 characters shaped yyyyMMddHHmm, read as Asia/Tokyo time; null or
		// shorter input yields null. The instant is shifted by the device zone's raw offset and
		// formatted as GMT HHmm, which gives device wall-clock time without daylight saving, and
		// the hour loses a leading zero. For example Tokyo 08:05 is 23:05 GMT; an offset of +9
		// adds 540 minutes to give 08:05, shown as hour "8" and minute "05".
		if (announced_date != null && 12 <= announced_date.length()) {

			final TimeZone tokyoTimeZone = TimeZone.getTimeZone("Asia/Tokyo");
			Calendar calendarTokyo = Calendar.getInstance(tokyoTimeZone);

			calendarTokyo.set(Integer.valueOf(announced_date.substring(0,4)),
				Integer.valueOf(announced_date.substring(4,6)) ,Integer.valueOf(announced_date.substring(6,8))
				,Integer.valueOf(announced_date.substring(8,10)),Integer.valueOf(announced_date.substring(10,12)),0);

			mCalendarGMT.setTimeInMillis(calendarTokyo.getTimeInMillis());

			// デフォルトタイムゾーンのGMT時からのオフセットを取得
			TimeZone timeZoneDefault = TimeZone.getDefault();
			// Hours from GMT kept as a float so half-hour zones work: +5.5 becomes 330 minutes
			// below.
			float defaultGmtOffset = timeZoneDefault.getRawOffset() / 1000.0f / 3600.0f;

			// 発表日時
			int plus_minute = 0;
			if (defaultGmtOffset != 0) plus_minute = (int) (60 * defaultGmtOffset);
			// A zero offset leaves the GMT time unchanged.
			if (plus_minute != 0)	mCalendarGMT.add(Calendar.MINUTE,plus_minute);
			
			// Set on every call because the formatter is shared.
			mDateFormatGMTHHmm.setTimeZone(TimeZone.getTimeZone("GMT"));
			String str_announced_date_HHmm = mDateFormatGMTHHmm.format(mCalendarGMT.getTime());
			String str_HH = "";
			String str_mm = "";
			String str_remove_zero_HH = "";
			
			str_HH = str_announced_date_HHmm.substring(0, 2);
			if (str_HH.startsWith("0")) {
			
			str_remove_zero_HH = str_HH.substring(1);
			}else {
			
				str_remove_zero_HH = str_HH;
			}
			str_mm = str_announced_date_HHmm.substring(2, 4);
			retval_announced_date = context.getString(R.string.label_main_announce, str_remove_zero_HH,str_mm);

		}

		return retval_announced_date;
	}

	/**
	 * 発表日時表示、隠す
	 */
	public void setVisibilityAnnouncedDate(final int visibility) {
		// Fades the label in over 200ms only when it is becoming visible from another state; the
		// visibility itself is applied on the handler.
		if (MAINBOARD == null || MAINBOARD.announcedDate == null) return;
		if (visibility == View.VISIBLE) {
			if (MAINBOARD.announcedDate.getVisibility() != View.VISIBLE) {
				AlphaAnimation animAlpha = new AlphaAnimation(0.0f, 1.0f);
				animAlpha.setDuration(200);
				MAINBOARD.announcedDate.startAnimation(animAlpha);
			}
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				MAINBOARD.announcedDate.setVisibility(visibility);
			}
		});

	}

	// =========================================================================
	// データセット
	// =========================================================================
	/**
	 * メイン表示で必要なデータをセット。
	 * 
	 * @param whichDate 何の時間か
	 * @param weatherData データセット
	 */
	private void initWithWeatherData(int whichDate, final WeatherData weatherData) {
		// ------------------------------------------------
		// 画面の状態を初期化
		// ------------------------------------------------
		if (root == null) return;
		
		// Renders what does not depend on the chosen mode: background, announced date, main-board
		// resources for all three modes, detail unit images, the three detail lists and the alert
		// list for whichDate. It returns early when root is null, and also stops before the detail
		// lists and alerts if a unit image cannot be set.
		mIsCelsius = CommonUtilities.isCelsius(mContext);

		// 表示画像セット
		setMainBackDrawable();

		View fullMarginTopView = root.findViewById(R.id.main_base_full_margin_top_view);
		// Any exception while formatting or sizing the date leaves a single space in the label
		// instead.
		try {
			fullMarginTopView.setVisibility(View.GONE);

			/** 発表日時 */
			String announced_date = createAnnouncedDate(this.mContext, weatherData.announced_date, this.mIsJapan);
			MAINBOARD.announcedDate.setText(announced_date);
			// 文字サイズを指定する
			float announcedDateTextSize = ANNOUNCED_DATE_TEXT_SIZE_2;
			// 10.5dp below aspect ratio 1.7, 12.0dp otherwise.
			if (mAspectRatio < 1.7f) announcedDateTextSize = ANNOUNCED_DATE_TEXT_SIZE_1;
			MAINBOARD.announcedDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, announcedDateTextSize);
		} catch (Exception e) {
			// 発表日時をセットできなかった場合は空にする
			MAINBOARD.announcedDate.setText(" ");
		}

		// ------------------------------------------------
		// 天気情報をセット｜詳細
		// ------------------------------------------------
		// 既に展開されていたら削除
		if (DETAILBOARD.detailOneHourList != null) DETAILBOARD.detailContainer.removeView(DETAILBOARD.detailOneHourList);
		// Lists from a previous call are detached so genDetail can add fresh ones without stacking
		// duplicates in the container.
		if (DETAILBOARD.detailThreeHourList != null) DETAILBOARD.detailContainer.removeView(DETAILBOARD.detailThreeHourList);
		if (DETAILBOARD.detailWeeklyList != null) DETAILBOARD.detailContainer.removeView(DETAILBOARD.detailWeeklyList);

		// 詳細用上段領域
		genOneInformationTmp(weatherData);
		// 詳細用テロップ領域
		genOneInformationTelop(weatherData);
		// 詳細用下段領域
		ImageView hourTempUnit = (ImageView) DETAILBOARD.detailContainer.findViewById(R.id.temp_area_hour_unit_temp);
		ImageView weekTempUnit = (ImageView) DETAILBOARD.detailContainer.findViewById(R.id.temp_area_week_unit_temp);

		// 詳細領域の気温単位イメージを設定
		int hourTempUnitImageId = R.drawable.detail_tenki_unit_v4_f;
		int weekTempUnitImageId = R.drawable.detail_tenki_unit_v4_f;
		// Celsius swaps both unit images from the Fahrenheit default.
		if (mIsCelsius == true) {
			hourTempUnitImageId = R.drawable.detail_tenki_unit_v4_c;
			weekTempUnitImageId = R.drawable.detail_tenki_unit_v4_c;
		}
		// When the context is a RecruitWeatherBaseActivity and setImageDrawable reports failure,
		// the rest of the setup, including the detail lists and alerts, is skipped.
		if (root.getContext() instanceof RecruitWeatherBaseActivity) {
			if (false == RecruitWeatherBaseActivity.setImageDrawable((RecruitWeatherBaseActivity) root.getContext(), hourTempUnit, hourTempUnitImageId)) {
				return;
			}
			if (false == RecruitWeatherBaseActivity.setImageDrawable((RecruitWeatherBaseActivity) root.getContext(), weekTempUnit, weekTempUnitImageId)) {
				return;
			}
		}

		// １時間毎・3時間毎・週間の詳細情報生成
		genDetail(MainActivityViewManager.DISPLAY_DETAIL_1HOUR, weatherData);
		// Each call inflates and adds one list; all three exist at once and showDetail toggles
		// which is visible.
		genDetail(MainActivityViewManager.DISPLAY_DETAIL_3HOUR, weatherData);
		genDetail(MainActivityViewManager.DISPLAY_DETAIL_WEEKLY, weatherData);

		// ------------------------------------------------
		// 天気情報をセット｜注意報・警報
		// ------------------------------------------------
		// 注意報・警報をセット
		setWarn(whichDate, weatherData);
	}

	/**
	 * Builds "description/mode/detail/outfit", e.g. "area/tonight/3h/office"; returns null when
	 * the mode, the detail kind or the outfit index has no known name.
	 */
	public String getCurrentStatus(String description) {
		StringBuilder path = new StringBuilder(description);

		if (mCurrentDispMode == 0) {
			path.append("/today");
		} else if (mCurrentDispMode == 1) {
			path.append("/tonight");
		} else if (mCurrentDispMode == 2) {
			path.append("/tomorrow");
		} else {
			return null;
		}

		if (curMainDetail == 0) {
			path.append("/1h");
		} else if (curMainDetail == 1) {
			path.append("/3h");
		} else if (curMainDetail == 2) {
			path.append("/week");
		} else {
			return null;
		}

		if (getCoordinateStatus(path) == false) return null;
		return path.toString();
	}

	/**
	 * Appends the outfit name for indices 0 to 3 and reports false for anything else, such as the
	 * initial -1.
	 */
	private boolean getCoordinateStatus(StringBuilder path) {
		if (mCurrentCharaIndex == 0) {
			path.append("/feminine");
		} else if (mCurrentCharaIndex == 1) {
			path.append("/natural");
		} else if (mCurrentCharaIndex == 2) {
			path.append("/office");
		} else if (mCurrentCharaIndex == 3) {
			path.append("/mode");
		} else {
			return false;
		}

		return true;
	}

	/**
	 * Prefers the name from the forecast, then the stored area, and falls back to the empty
	 * string.
	 */
	public String getAreaName() {
		if (mWeatherData != null && mWeatherData.area_name != null) {
			return mWeatherData.area_name;
		}
		
		if (mAreaData != null && mAreaData.area_name != null) {
			return mAreaData.area_name;
		}

		return "";
	}

	/**
	 * Every index other than 1, 2 or 3, including -1, maps to "feminine".
	 */
	public String getCoordName() {
		if (mCurrentCharaIndex == 1) return "natural";
		else if (mCurrentCharaIndex == 2) return "office";
		else if (mCurrentCharaIndex == 3) return "mode";
		else return "feminine";
	}

	/**
	 * Japanese areas take today and tomorrow from the device; others read them from the forecast
	 * JSON, so weatherJson has to be set first.
	 */
	private JSONParser.TodayAndTomorrow getWorldTodayAndTomorrow() {
		if (mIsJapan) {
			return JSONParser.getJapanTodayAndTomorrow(mContext);
		}

		return JSONParser.getWorldTodayAndTomorrow(mContext, weatherJson);
	}

	/**
	 * Inflates one horizontal list, fills its adapter and adds it to the detail container right of
	 * the header. Weekly uses weatherData.weekly as is; hourly and three-hourly take rows from
	 * one_hour dated on or after today_date, stepping by 1 or 3 rows, and pass the GMT date and
	 * hour of mBaseDate to the adapter. mBaseDate must be set before this runs.
	 */
	private void genDetail(
		/** 詳細リストインデックス */
		int detailListIndex,
		/** JSON */
		final WeatherData weatherData) {
		RecruitWeatherBaseActivity.initDensity(mContext, TAG + ",genDetail;()");

		// Inflated against the container without attaching, so the returned params are
		// RelativeLayout params that accept the rule set at the end.
		HorizontalListViewEx view = (HorizontalListViewEx) inflater.inflate(R.layout.main_detail_horizontal_list, DETAILBOARD.detailContainer, false);
		if (detailListIndex == MainActivityViewManager.DISPLAY_DETAIL_WEEKLY) {
			DETAILBOARD.detailWeeklyList = view;

			// スクロールが止まった時のリスナ
			DETAILBOARD.detailWeeklyList.setOnScrollStateChangedListener(this);
			DETAILBOARD.detailWeeklyList.setRecruitWeatherListener(mRecruitWeatherListener);
			detailWeekAdapter.clear();
			detailWeekAdapter.addAll(weatherData.weekly);
			DETAILBOARD.detailWeeklyList.setAdapter(detailWeekAdapter);
		} else {
			List<List<String>> weatherDataOneHour = weatherData.one_hour;
			// With no hourly rows the method returns before any list is added.
			if (weatherDataOneHour == null || weatherDataOneHour.size() <= 0) return;
			/** 先頭の時 */
			String beginingHour = weatherDataOneHour.get(0).get(1);
			List<List<String>> items = new ArrayList<List<String>>();

			// The shared GMT calendar is set to the device time first, so todayDate and the
			// current hour given to the adapter are the GMT fields of that instant.
			mCalendarGMT.setTimeInMillis(mBaseDate.currentTimeMillis);

			String mTodayDate = mDateFormatGMTyMd.format(mCalendarGMT.getTime());
			int mCurrentHour = mCalendarGMT.get(Calendar.HOUR_OF_DAY);

			if (detailListIndex == MainActivityViewManager.DISPLAY_DETAIL_1HOUR) {
				// Up to 39 rows normally, or 48 (two full days) when the data starts at hour 0.
				int max = 39;
				int count = 0;
				if (Integer.parseInt(beginingHour) == 0) {
					// 0時から始まる場合
					max = 48;
				}
				for (List<String> item : weatherDataOneHour) {
					// String comparison works because both values are yyyyMMdd, so rows dated
					// before today are skipped.
					if (0 <= item.get(0).compareTo(weatherData.today_date)) {
						items.add(item);
						count++;
						if (count >= max) break;
					}
				}

				DETAILBOARD.detailOneHourList = view;

				// スクロールが止まった時のリスナ
				DETAILBOARD.detailOneHourList.setOnScrollStateChangedListener(this);
				DETAILBOARD.detailOneHourList.setOnScrollListener(this);
				DETAILBOARD.detailOneHourList.setRecruitWeatherListener(mRecruitWeatherListener);
				detailOneHourAdapter.setParams(DISPLAY_DETAIL_1HOUR, mTodayDate, mCurrentHour);
				detailOneHourAdapter.clear();
				detailOneHourAdapter.addAll(items);
				DETAILBOARD.detailOneHourList.setAdapter(detailOneHourAdapter);
			} else {
				// Every third row is sampled: up to 13 columns, or 16 (16 × 3 = 48 hours) when the
				// data starts at hour 0; the step counts from the first row of the data, before
				// the date filter.
				int max = 13;
				if (Integer.parseInt(beginingHour) == 0) {
					// 0時から始まる場合
					max = 16;
				}
				int count = 0;
				for (int i = 0; i < weatherDataOneHour.size(); i = i+3) {
					List<String> item = weatherDataOneHour.get(i);
					if (0 <= item.get(0).compareTo(weatherData.today_date)) {
						items.add(item);
						count++;
						if (count >= max) break;
					}
				}
				DETAILBOARD.detailThreeHourList = view;

				// スクロールが止まった時のリスナ
				DETAILBOARD.detailThreeHourList.setOnScrollStateChangedListener(this);
				DETAILBOARD.detailThreeHourList.setOnScrollListener(this);
				DETAILBOARD.detailThreeHourList.setRecruitWeatherListener(mRecruitWeatherListener);
				detailThreeHourAdapter.setParams(DISPLAY_DETAIL_3HOUR, mTodayDate, mCurrentHour);
				detailThreeHourAdapter.clear();
				detailThreeHourAdapter.addAll(items);
				DETAILBOARD.detailThreeHourList.setAdapter(detailThreeHourAdapter);
			}
		}

		// 詳細リストの場所設定
		RelativeLayout.LayoutParams parmas = (RelativeLayout.LayoutParams) view.getLayoutParams();
		parmas.addRule(RelativeLayout.RIGHT_OF,R.id.detail_head);
		parmas.width = ViewGroup.LayoutParams.MATCH_PARENT;
		parmas.height = this.mDetailListHeight;

		DETAILBOARD.detailContainer.addView(view, parmas);
	}

	@Override
	public void onScrollStateChanged(HorizontalListViewEx.OnScrollStateChangedListener.ScrollState scrollState) {
		// Forwards scroll-state changes only when a listener is set.
		if (mRecruitWeatherListener == null) return;
		mRecruitWeatherListener.onDetailScrollStateChanged(scrollState);
	}

	/**
	 * Updates the header's day-of-month digits and weekday image to the column reported by the
	 * list, so the header follows the date while scrolling. Each row holds the date as yyyyMMdd at
	 * index 0 and the weekday string at index 6.
	 */
	@Override
	public void onScroll(ListAdapter adapter, int targetAdapterIndex) {
		if (adapter == null) return;
		if (adapter.getCount() <= 0) return;
		if (DETAILBOARD == null || DETAILBOARD.dayOfMonth1 == null) return;

		int adapterIndex = targetAdapterIndex;
		// After setAutoScroll the stored index wins once over the reported one: if it stored 10
		// and the list reports 9, column 10 is used and the stored value is reset to -1.
		if (0 <= mAdapterIndex) {
			// 自動スクロール後は、その位置を優先する
			if (targetAdapterIndex != mAdapterIndex) {
				adapterIndex = mAdapterIndex;
			}
			
			if (adapter.getCount() <= adapterIndex) {
				adapterIndex = adapter.getCount() - 1;
			}
			mAdapterIndex = -1;
		}

		// Clamped to the last column, e.g. index 20 with 16 items becomes 15.
		if (adapter.getCount() <= adapterIndex) {
			adapterIndex = adapter.getCount() - 1;
		}
		List<String> times = (List<String>) adapter.getItem(adapterIndex);
		String fullDateTimeString = times.get(0);
		String dayOfMonth = null;

		// Only an 8-character date gives a day; anything else shows hyphens in both digits.
		if (fullDateTimeString != null && fullDateTimeString.length() == 8) { // - yyyyMMdd
			dayOfMonth = fullDateTimeString.substring(6, 8);
		}

		ImageView dayOfMonth10 = DETAILBOARD.dayOfMonth10;
		ImageView dayOfMonth1 = DETAILBOARD.dayOfMonth1;

		if (dayOfMonth == null) {
			Bitmap emptyBitmap = NumberToImage.getDetailTimeBitmap(mContext, '-');
			dayOfMonth10.setImageBitmap(emptyBitmap);
			dayOfMonth1.setImageBitmap(emptyBitmap);
		} else {
			// A leading '0' hides the tens digit, so "05" shows just 5.
			if (dayOfMonth.length() >= 2 && dayOfMonth.charAt(0) > '0') {
				dayOfMonth10.setImageBitmap(NumberToImage.getDetailTimeBitmap(mContext, dayOfMonth.charAt(0)));
				dayOfMonth10.setVisibility(View.VISIBLE);
			} else {
				dayOfMonth10.setVisibility(View.INVISIBLE);
			}
			dayOfMonth1.setImageBitmap(NumberToImage.getDetailTimeBitmap(mContext, dayOfMonth.charAt(1)));
		}

		// The weekday string at row index 6 picks the weekday image.
		String dayOfWeekString = times.get(6);
		Bitmap dayOfWeekBitmap = DayOfWeekToImage.getDayOfWeekToBitmap(mContext, dayOfWeekString);
		DETAILBOARD.dayOfWeek.setImageBitmap(dayOfWeekBitmap);
	}

	/**
	 * 今日・今夜・明日の「日時」をセットする。
	 * 
	 * @param context Context
	 * @param rootView メイン画面のView
	 * @param whichDate (表示したい日付)
	 */
	public static ViewGroup setInformationDateImages(Context context, ViewGroup rootView, int whichDate, WeatherData weatherData) {

		// Draws the month, day and weekday images for a mode from the forecast dates: today and
		// tonight use today_date, tomorrow uses tomorrow_date with weekday (today + 1) mod 7, so 6
		// becomes 0. It returns rootView unchanged when there is no weekday, and a
		// NullPointerException inside the try leaves the remaining images as they were.
		if (weatherData == null || weatherData.today_day_of_week == null) return rootView;

		/** m/d(WEEK)文字列 */
		String date = null;
		int day_of_week = Integer.parseInt(weatherData.today_day_of_week);
		int day_of_week_detail_id = 0;
		// 1 is tonight and 2 tomorrow; every other value, including negatives, uses today.
		if (whichDate == 1) {
			// 今夜の【m/d WEEK】を出す
			date = weatherData.today_date.substring("yyyy".length()); // yyyy(4)を取り除く
			day_of_week_detail_id = DayOfWeekToImage.convertDayOfWeekDetail(day_of_week);
		} else if (whichDate == 2) {
			// 明日の【m/d WEEK】を出す
			date = weatherData.tomorrow_date.substring("yyyy".length());
			day_of_week_detail_id = DayOfWeekToImage.convertDayOfWeekDetail((day_of_week + 1) % 7);
		} else {
			// 今日の【m/d WEEK】を出す
			date = weatherData.today_date.substring("yyyy".length());
			day_of_week_detail_id = DayOfWeekToImage.convertDayOfWeekDetail(day_of_week);
		}

		try {
			if (date != null) {
				rootView.setVisibility(View.VISIBLE);

				/** 月日の変数｜例：[0,7,0,3] */
				int[] convertedMonth = NumberToImage.convertMainDate(date);
				// 月の表示（※日本語以外の場合は英語アルファベットイメージを表示する）
				if (CommonUtilities.isJapaneseLang(context)) {
					// 日本語の場合、数字を表示する
					int[] monthList = {
						convertedMonth[0],
						convertedMonth[1]
					};
					int monthResources[] = {
						R.id.main_date_month_val10,
						R.id.main_date_month_val1
					};
					NumberToImage.NumberImageSetter(rootView, monthResources, monthList, R.drawable.main_max_number_pink_hyphen, true);

					View maindateSlash = rootView.findViewById(R.id.main_date_slash);
					maindateSlash.setVisibility(View.VISIBLE);
				} else {
					// 英語アルファベットを表示する
					ImageView maindateMonthImage = (ImageView) rootView.findViewById(R.id.main_date_month);

					// 月(1～12)の文字列を取得
					String monthString = date.substring(0, "MM".length());
					// Non-Japanese UI shows the month as a word image; MonthToImage is indexed
					// from 0, so "07" becomes index 6.
					int month = Integer.parseInt(monthString);

					// 英語のアルファベット「JAN」、「FEB」、「MAR」とかのイメージ
					// 配列の位置的にindexを合わせる
					maindateMonthImage.setImageResource(MonthToImage.convertMonth(month - 1));
					// アルファベットImageViewを表示する
					maindateMonthImage.setVisibility(View.VISIBLE);
				}

				// 日の表示
				int[] dateList = {
					convertedMonth[2],
					convertedMonth[3]
				};
				int dayResources[] = {
					R.id.main_date_day_val10,
					R.id.main_date_day_val1
				};
				NumberToImage.NumberImageSetter(rootView, dayResources, dateList, R.drawable.main_max_number_pink_hyphen, true);

				// 曜日英語アルファベットを表示する
				ImageView maindateDayOfWeekimage = (ImageView) rootView.findViewById(R.id.main_date_day_of_week);
				maindateDayOfWeekimage.setImageResource(day_of_week_detail_id);

				maindateDayOfWeekimage.setVisibility(View.VISIBLE);
			} else {
				rootView.setVisibility(View.INVISIBLE);
			}
		} catch (NullPointerException e) {
			;
		}
		
		return rootView;
	}

	/**
	 * 気温・降水状態一覧（それぞれ最高気温、最低気温、降水確率）を作って領域に収める
	 *
	 * @param weatherData
	 */
	private void genOneInformationTmp(final WeatherData weatherData) {
		/** 気温・降水状態一覧 */
		final LinearLayout informationTmp = (LinearLayout) root.findViewById(R.id.information_tmp);
		// Looks up the digit and unit views and precomputes, for all three modes, the digit
		// resources for high, low and rain plus the comment texts. Only today gets differences
		// from normal, high minus synop high, e.g. 25 − 22 gives "3"; a missing value passes null
		// to the converter. Rows 1 and 2 of the difference lists keep their zero defaults, and
		// showInformation hides those digits in the other modes.
		if (informationTmp == null) return;

		// 最高気温の数値＋単位(℃)領域
		final RelativeLayout highTmpArea = (RelativeLayout) informationTmp.findViewById(R.id.high_tmp_area);
		// 最低気温の数値＋単位(℃)領域
		final RelativeLayout lowTmpArea = (RelativeLayout) informationTmp.findViewById(R.id.low_tmp_area);
		// 降水確率領域
		final RelativeLayout rainArea = (RelativeLayout) informationTmp.findViewById(R.id.rain_area);

		MAINBOARD.tempHighUnitC = informationTmp.findViewById(R.id.main_info_temp_high_unit_c);
		MAINBOARD.tempHighUnitF = informationTmp.findViewById(R.id.main_info_temp_high_unit_f);
		MAINBOARD.tempLowUnitC = informationTmp.findViewById(R.id.main_info_temp_low_unit_c);
		MAINBOARD.tempLowUnitF = informationTmp.findViewById(R.id.main_info_temp_low_unit_f);
		MAINBOARD.rainUnitPercent = informationTmp.findViewById(R.id.main_info_rain_percent);
		MAINBOARD.rainUnitMillimeter = informationTmp.findViewById(R.id.main_info_rain_millimeter);

		// 各桁のImageViewを取得
		for (int i = 0; i < 3; i++) {
			MAINBOARD.highTmpList[i] = (ImageView) highTmpArea.findViewById(HIGH_TMP_TARGET_LIST[i]);
			MAINBOARD.lowTmpList[i] = (ImageView) lowTmpArea.findViewById(LOW_TMP_TARGET_LIST[i]);
			MAINBOARD.highTmpDiffList[i] = (ImageView) highTmpArea.findViewById(HIGH_TMP_DIFF_TARGET_LIST[i]);
			MAINBOARD.lowTmpDiffList[i] = (ImageView) lowTmpArea.findViewById(LOW_TMP_DIFF_TARGET_LIST[i]);
			MAINBOARD.rainList[i] = (ImageView) rainArea.findViewById(RAIN_TARGET_LIST[i]);
		}
		for (int i = 0 ; i < 2 ; i++) {
			MAINBOARD.highTmpDiffBracket[i] = highTmpArea.findViewById(HIGH_TMP_DIFF_BRACKET_TARGET_LIST[i]);
			MAINBOARD.lowTmpDiffBracket[i] = lowTmpArea.findViewById(LOW_TMP_DIFF_BRACKET_TARGET_LIST[i]);
		}
		// 気温：高温イメージ
		MAINBOARD.highTmpResourceList[0] = NumberToImage.convertHighTmp(weatherData.today_high, MAINBOARD.highTmpList.length);
		MAINBOARD.lowTmpResourceList[0] = NumberToImage.convertLowTmp(weatherData.today_low, MAINBOARD.lowTmpList.length);
		MAINBOARD.commentTextList[0] = getComment(weatherData, 0);
		MAINBOARD.clothesCommentTextList[0] = getClothesComment(weatherData, 0);
		/** 最高気温差 */
		String high_tmp_diff = null;
		if (weatherData.today_high != null && weatherData.today_synop_high != null) {
			// Both values must parse as integers; the difference is turned back into a string for
			// the converter.
			int right_high_tmp_diff = Integer.parseInt(weatherData.today_high) - Integer.parseInt(weatherData.today_synop_high);
			high_tmp_diff = Integer.toString(right_high_tmp_diff);
		}
		// 気温：高温差イメージ
		MAINBOARD.highTmpDiffResourceList[0] = NumberToImage.convertHighTmpDiff(high_tmp_diff, MAINBOARD.highTmpDiffList.length);
		/** 最低気温差 */
		String low_tmp_diff = null;
		if (weatherData.today_low != null && weatherData.today_synop_low != null) {
			int right_low_tmp_diff = Integer.parseInt(weatherData.today_low) - Integer.parseInt(weatherData.today_synop_low);
			low_tmp_diff = Integer.toString(right_low_tmp_diff);
		}
		// 気温：低温差イメージ
		MAINBOARD.lowTmpDiffResourceList[0] = NumberToImage.convertLowTmpDiff(low_tmp_diff, MAINBOARD.lowTmpDiffList.length);
		// 降水確率イメージ
		MAINBOARD.rainResourceList[0] = NumberToImage.convertRain(weatherData.today_rainprob, MAINBOARD.rainList.length);

		// 気温：高温イメージ
		MAINBOARD.highTmpResourceList[1] = NumberToImage.convertHighTmp(weatherData.tonight_high, MAINBOARD.highTmpList.length);
		MAINBOARD.lowTmpResourceList[1] = NumberToImage.convertLowTmp(weatherData.tonight_low, MAINBOARD.lowTmpList.length);
		MAINBOARD.highTmpResourceList[2] = NumberToImage.convertHighTmp(weatherData.tomorrow_high, MAINBOARD.highTmpList.length);
		MAINBOARD.lowTmpResourceList[2] = NumberToImage.convertLowTmp(weatherData.tomorrow_low, MAINBOARD.lowTmpList.length);
		MAINBOARD.rainResourceList[1] = NumberToImage.convertRain(weatherData.tonight_rainprob, MAINBOARD.rainList.length);
		MAINBOARD.rainResourceList[2] = NumberToImage.convertRain(weatherData.tomorrow_rainprob, MAINBOARD.rainList.length);
		MAINBOARD.commentTextList[1] = getComment(weatherData, 1);
		MAINBOARD.commentTextList[2] = getComment(weatherData, 2);
		MAINBOARD.clothesCommentTextList[1] = getClothesComment(weatherData, 1);
		MAINBOARD.clothesCommentTextList[2] = getClothesComment(weatherData, 2);
	}

	/**
	 * 天気を大きく表示するテロップを作って領域に収める
	 *
	 * @param weatherData
	 */
	private void genOneInformationTelop(final WeatherData weatherData) {
		// Resources for all three modes are resolved now, so switching modes later only sets
		// images.
		MAINBOARD.telopImage = (ImageView) root.findViewById(TELOP_TARGET);
		MAINBOARD.telopTextImage = (ImageView) root.findViewById(TELOP_TEXT_TARGET);

		// 画像を先に取得しておく
		MAINBOARD.telopResourceList[0] = TelopToImage.convertMainTelop(mContext, weatherData.today_weather_code);
		MAINBOARD.telopTextResourceList[0] = TelopToImage.convertMainTelopStr(weatherData.today_weather_code);

		// 今夜表示
		MAINBOARD.telopResourceList[1] = TelopToImage.convertMainTelopNight(mContext, weatherData.tonight_weather_code);
		// A 0 resource means no night picture exists, so tonight falls back to the day picture of
		// the same weather code.
		if (MAINBOARD.telopResourceList[1] == 0) {
			// 夜画像がない場合は昼画像を出す
			MAINBOARD.telopResourceList[1] = TelopToImage.convertMainTelop(mContext, weatherData.tonight_weather_code);
		}

		MAINBOARD.telopTextResourceList[1] = TelopToImage.convertMainTelopStr(weatherData.tonight_weather_code);
		MAINBOARD.telopResourceList[2] = TelopToImage.convertMainTelop(mContext, weatherData.tomorrow_weather_code);
		MAINBOARD.telopTextResourceList[2] = TelopToImage.convertMainTelopStr(weatherData.tomorrow_weather_code);
	}

	/**
	 * Returns the comment for pos 0, 1 or 2 (today, tonight, tomorrow). With Japanese UI it is the
	 * comment alone, possibly empty; otherwise the weather name is prefixed, e.g. "Sunny" and "Dry
	 * air" give "Sunny. Dry air", "Sunny." when only a clothes comment exists, and "" when neither
	 * exists. Null data returns null.
	 */
	private String getComment(WeatherData weatherData, int pos) {
		if (weatherData == null) return null;
		String weatherName = null;
		String comment = "";
		String clothesComment = null;

		switch (pos) {
		case 0 :
			weatherName = (weatherData.today_weather_name != null) ? weatherData.today_weather_name : "";
			comment = (weatherData.today_comment != null) ? weatherData.today_comment : "";
			clothesComment = (weatherData.today_clothes_comment != null) ? weatherData.today_clothes_comment : "";
			break;
		case 1 :
			weatherName = (weatherData.tonight_weather_name != null) ? weatherData.tonight_weather_name : "";
			comment = (weatherData.tonight_comment != null) ? weatherData.tonight_comment : "";
			clothesComment = (weatherData.tonight_clothes_comment != null) ? weatherData.tonight_clothes_comment : "";
			break;
		case 2 :
			weatherName = (weatherData.tomorrow_weather_name != null) ? weatherData.tomorrow_weather_name : "";
			comment = (weatherData.tomorrow_comment != null) ? weatherData.tomorrow_comment : "";
			clothesComment = (weatherData.tomorrow_clothes_comment != null) ? weatherData.tomorrow_clothes_comment : "";
			break;
		default :
			break;
		}

		// 海外版
		if (mIsLangJapanese == false) {
			if (comment != null && comment.length() > 0) {
				return weatherName + ". " + comment;
			} else if (clothesComment != null && clothesComment.length() > 0) {
				return weatherName + ".";
			}
			
			return "";
		}
		// 日本版
		return comment;
	}

	/**
	 * Clothes comment for pos 0 to 2, or "" when it is missing or pos is anything else; null data
	 * returns null.
	 */
	private String getClothesComment(WeatherData weatherData, int pos) {
		if (weatherData == null) return null;
		String clothesComment = "";

		switch (pos) {
		case 0 :
			clothesComment = (weatherData.today_clothes_comment != null) ? weatherData.today_clothes_comment : "";
			break;
		case 1 :
			clothesComment = (weatherData.tonight_clothes_comment != null) ? weatherData.tonight_clothes_comment : "";
			break;
		case 2 :
			clothesComment = (weatherData.tomorrow_clothes_comment != null) ? weatherData.tomorrow_clothes_comment : "";
			break;
		default :
			break;
		}

		return clothesComment;
	}

	/**
	 * 気温の単位が変わった場合に再表示する
	 */
	public void refreshDisplay(boolean mightChange) {

		// Only a changed temperature setting triggers work: the JSON, when present, is parsed
		// again and the display rebuilt; mightChange false or an unchanged unit returns at once.
		if (mightChange == false) return; // mightChangeがfalse＝単位変更の可能性がない
		if (mIsCelsius != CommonUtilities.isCelsius(mContext)) { // 単位変更があるのでデータの作り直しが必要
			if (weatherJson != null) {
				mWeatherData = JSONParser.getWeatherDataFromAPI(mContext, weatherJson);
			}
			refreshDisplay();
		}
	}

	/**
	 * 再表示
	 */
	public void refreshDisplay() {

		// Parses weatherJson only when no data exists yet, then posts a full redraw, or posts
		// hiding the views when there is still no data.
		if (mWeatherData == null) {
			if (weatherJson != null) {
				mWeatherData = JSONParser.getWeatherDataFromAPI(mContext, weatherJson);
			}
		}

		if (mWeatherData != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					refreshDisplay(mWeatherData);
				}
			});
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					setVisibility(false);
				}
			});
		}
	}

	/**
	 * 天気データで再表示
	 * @param weatherData
	 */
	public void refreshDisplay(WeatherData weatherData) {
		// Full redraw with the given data. It restores the saved outfit index, recomputes the area
		// and language flags and mBaseDate, hiding everything if the date is null, then builds all
		// parts with initWithWeatherData. Saved day and detail selections are replayed as taps
		// without analytics; otherwise the day comes from getTargetDispMode, consuming the
		// first-display mode, and the detail view defaults to hourly, or weekly outside Japan.
		if (root == null) return;
		setCurrentCharaIndex();
		mIsJapan = CommonUtilities.isJapan(mAreaData.area_code);
		mIsLangJapanese = CommonUtilities.isJapaneseLang(mContext);
		this.mWeatherData = weatherData;
		
		// Assigns and tests in one step; a null result hides the views and stops.
		if ((mBaseDate = getWorldTodayAndTomorrow()) == null) {
			setVisibility(false);
			return;
		}

		if (root == null) return;
		setVisibility(true);

		refreshAreaName();

		// メイン動作に入る
		int whichDate = getDispModeMainFromTime();
		initWithWeatherData(whichDate, weatherData);
		this.mCurrentDispMode = whichDate;
		// Replay happens only when both selections exist; passing false to procOnClick skips
		// analytics events.
		if (this.mCurrentDetailSelect != MainActivityViewManager.INT_INITIAL_VALUE && this.mCurrentDaySelect != MainActivityViewManager.INT_INITIAL_VALUE) {
			// 選択済みのボタンを再現する
			switch (this.mCurrentDaySelect) {
			case 0:
				procOnClick(buttons[ButtonType.TODAY], false);
				break;
			case 1:
				procOnClick(buttons[ButtonType.TONIGHT], false);
				break;
			case 2:
				procOnClick(buttons[ButtonType.TOMORROW], false);
				break;
			default:
				break;
			}
			switch (this.mCurrentDetailSelect) {
			case 0:
				procOnClick(buttons[ButtonType.ONE_HOUR], false);
				break;
			case 1:
				procOnClick(buttons[ButtonType.THREE_HOUR], false);
				break;
			case 2:
				procOnClick(buttons[ButtonType.WEEKLY], false);
				break;
			default:
				break;
			}
			return;
		}

		// 今日・今夜・明日、1時間毎・3時間毎・1週間の選択　初期状態
		int flag = getTargetDispMode(weatherData.today_date, weatherData.tomorrow_date, true);
		// Case 1 flips the tonight button and renders mCurrentDispMode as set from
		// getDispModeMainFromTime; case 2 renders tomorrow and then records it as the current
		// mode. Each case sets the comment 100ms later on the handler.
		switch (flag) {
		case 1:
			flipDayButtons(1);
			showAvatar(this.mCurrentDispMode, weatherData, true);
			showInformation(this.mCurrentDispMode);
			showInformationOther(this.mCurrentDispMode, weatherData);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showComment(mCurrentDispMode);
				}
				
			}, DELAY_SET_COMMENT);
			break;

		case 2:
			flipDayButtons(2);
			showAvatar(2, weatherData, true);
			showInformation(2);
			showInformationOther(2, weatherData);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showComment(2);
				}
			}, DELAY_SET_COMMENT);
			this.mCurrentDispMode = 2;
			break;

		case 0:
		default:
			flipDayButtons(0);
			showAvatar(this.mCurrentDispMode, weatherData, true);
			showInformation(this.mCurrentDispMode);
			showInformationOther(this.mCurrentDispMode, weatherData);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showComment(mCurrentDispMode);
				}
			}, DELAY_SET_COMMENT);
			break;
		}
		int displayDetail = MainActivityViewManager.DISPLAY_DETAIL_1HOUR;
		// Outside Japan the hourly and three-hourly buttons are hidden and the weekly list is
		// shown instead.
		if (mIsJapan == false) {
			// 日本以外は1時間毎・3時間毎のボタンを隠して週間表示
			displayDetail = MainActivityViewManager.DISPLAY_DETAIL_WEEKLY;
			this.buttons[ButtonType.ONE_HOUR].setVisibility(View.GONE);
			this.buttons[ButtonType.THREE_HOUR].setVisibility(View.GONE);
		}
		showDetail(displayDetail, weatherData, false);
		flipDetailButtons(displayDetail);

		// comment
		this.MAINBOARD.comment.setEnabled(true);
	}
	
	/**
	 * When the forecast has the same area code but a different name, the stored area takes the new
	 * name and the listener is told; a different code changes nothing.
	 */
	public void refreshAreaName() {
		if (mWeatherData != null) {

			String newAreaCode = mWeatherData.getCode();

			String newAreaName = mWeatherData.area_name;

			if (newAreaCode.equals(mAreaData.area_code)) {
				if (newAreaName.equals(mAreaData.area_name) == false) {
					// レスポンス名で再設定 ※同コードの名前が変更されたことにより発生する
					mAreaData.area_name = newAreaName;
					if (mRecruitWeatherListener != null) mRecruitWeatherListener.onAreaNameChanged(mAreaData);
				}
			}
		}
	}

	/**
	 * メモリ不足が起きていなければtrue
	 */
	public boolean isRefreshSuccessful() {
		// False once RecruitWeatherBaseActivity has recorded an out-of-memory error.
		if (RecruitWeatherBaseActivity.getIsOutOfMemoryError() == true) return false;
		return true;
	}

	/**
	 * 現在時刻から、表示するデータを取得
	 */
	public int getDispModeMainFromTime() {
		// A first-display mode of today or tonight wins; otherwise hours 18 to 23 give tonight and
		// every other hour today, e.g. hour 19 gives 1 and hour 9 gives 0. Tomorrow is never
		// returned, and mBaseDate must be set.
		int whichDate = 0;
		// 初回表示モードが今日・今夜なら、それを表示する
		if (this.mFirstDispMode >= 0 && this.mFirstDispMode != DISPLAY_TOMORROW) {
			whichDate = this.mFirstDispMode;
		} else {
			if (mBaseDate.hourOfDay >= 18 && mBaseDate.hourOfDay < 24) whichDate = DISPLAY_TONIGHT;
		}
		return whichDate;
	}

	/**
	 * 本日表示すべきデータを取得
	 * 
	 * @param todayDate 本日日付文字列
	 * @param tomorrowDate 明日日付文字列
	 * @param needDispModeReset true:初回表示モードを初期値に戻す　false:それ以外
	 * @return 0:今日 1:今夜 2:明日
	 */
	public int getTargetDispMode(String todayDate, String tomorrowDate, boolean needDispModeReset) {
		// A stored first-display mode of 0 or more is returned as is and, when needDispModeReset
		// is true, cleared so it applies once. Otherwise the device date is compared with the
		// forecast: equal to todayDate gives tonight for hours 18 to 23 and today otherwise, equal
		// to tomorrowDate (a forecast issued the day before) gives tomorrow, and any other date
		// gives today.
		int firstDispMode = this.mFirstDispMode;
		if (firstDispMode >= 0) {
			if (needDispModeReset) this.mFirstDispMode = INT_INITIAL_VALUE; // アクティビティの初期表示は1回しか実行させないため
			return firstDispMode;
		}

		int hour = mBaseDate.hourOfDay;

		// 現在時刻に従って表示するデータを決める
		if (mBaseDate.today.equals(todayDate)) {
			if (hour >= 18 && hour < 24) {
				// 今夜表示
				return DISPLAY_TONIGHT;
			} else {
				// 今日表示
				return DISPLAY_TODAY;
			}
		} else if (mBaseDate.today.equals(tomorrowDate)) {
			// 明日表示
			return DISPLAY_TOMORROW;
		} else {
			// 今日とセット
			return DISPLAY_TODAY;
		}
	}

	/**
	 * 占いの日付を取得
	 */
	public DivinationDate getDivinationDateString() {
		// Returns null until mBaseDate is set. In the divination build the date comes from the
		// device clock, plus one day in tomorrow mode; otherwise it comes from the forecast. The
		// yyyyMMdd string is split by position (0–4, 4–6, 6–8) and the title formatted from month,
		// day and weekday abbreviation.
		if (mBaseDate == null) return null;
		String dateString = null;
		String dayOfWeekString = null;
		boolean isDivinationApk = mContext.getResources().getBoolean(R.bool.is_divination_apk);
		if (isDivinationApk) {
			Calendar dCalendar = Calendar.getInstance();
			dCalendar.setTimeInMillis(System.currentTimeMillis());
			if (mCurrentDispMode == 2) {
				dCalendar.add(Calendar.DATE, 1);
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
				dateString = simpleDateFormat.format(dCalendar.getTime());
			} else {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
				dateString = simpleDateFormat.format(dCalendar.getTime());
			}
			// Calendar weekdays run from 1 (Sunday) to 7, so subtracting 1 gives the 0 to 6 index
			// into TBL_DAY_OF_WEEK.
			dayOfWeekString = String.valueOf(dCalendar.get(Calendar.DAY_OF_WEEK) - 1);
		} else {
			if (mCurrentDispMode == 2) {

				dateString = mWeatherData.tomorrow_date;
				dayOfWeekString = mWeatherData.tomorrow_day_of_week;
			} else {
				dateString = mWeatherData.today_date;
				dayOfWeekString = mWeatherData.today_day_of_week;
			}
		}

		DivinationDate divinationDate = new DivinationDate();
		divinationDate.year = Integer.valueOf(dateString.substring(0, "yyyy".length()));
		divinationDate.month = Integer.valueOf(dateString.substring("yyyy".length(), "yyyyMM".length()));
		divinationDate.day = Integer.valueOf(dateString.substring("yyyyMM".length(), "yyyyMMdd".length()));
		Object[] param = {
			divinationDate.month, divinationDate.day, TBL_DAY_OF_WEEK[Integer.valueOf(dayOfWeekString)]
		};
		divinationDate.title = mContext.getResources().getString(R.string.label_time_line_divination_date, param);
		return divinationDate;
	}

	public void setCurrentCharaIndex() {
		// Saved index, defaulting to 0.
		int indexChara = PreferenceUtils.getInt(mContext, "chara_index", 0);
		setCurrentCharaIndex(indexChara);
	}

	/**
	 * Switches all indicators off, jumps the carousel to the page without animation, lights its
	 * indicator and saves the index. The index is used as an array index, so it must be 0 to 3;
	 * nothing happens before initViews.
	 */
	public void setCurrentCharaIndex(int indexChara) {
		if (mContext == null || AVATAR == null || AVATAR.mainAvatarScrollView == null || AVATAR.avatarSign == null) return;
		this.mCurrentCharaIndex = (short) indexChara;

		for (ImageView imageView : AVATAR.avatarSign) {
			if (imageView != null) imageView.setImageResource(R.drawable.fashion_select_off);
		}
		AVATAR.mainAvatarScrollView.setCurrentPage(indexChara, false);
		if (AVATAR.avatarSign[indexChara] != null) AVATAR.avatarSign[indexChara].setImageResource(R.drawable.fashion_select_on);
		PreferenceUtils.putInt(mContext, "chara_index", indexChara);
	}

	public int getCurrentCharaIndex() {
		return mCurrentCharaIndex;
	}

	/**
	 * タッチを離したか、タッチをキャンセル
	 */
	public void onSwipeTouchUpCancel(MotionEvent event) {
		// Both scroll views receive the release so their paging can settle; nothing happens until
		// the info pager exists.
		if (AVATAR == null || AVATAR.mainAvatarScrollView == null || mInfoOtherScrollView == null) return;
		AVATAR.mainAvatarScrollView.onTouchUpOrCancel(event);
		mInfoOtherScrollView.onTouchUpOrCancel(event);
	}

	public android.view.View getRootView() {
		return root;
	}
	
	/**
	 * ImageViewのリロード処理
	 */
	private void reloadCoordImages(int coordImageIndex) {
		// Does nothing unless a file name exists for the index. Shows the spinner, loads the image
		// by URL through GlideWrapper with the file name as memory cache key, and on failure shows
		// the reload icon again; the callbacks return false so Glide still updates the target as
		// usual.
		if ( !ListUtils.isExist(mCoordImageFileNameList, coordImageIndex))	return;
		
		/** コーディネートイメージが存在する */
		AVATAR.avatarImageView[coordImageIndex].setVisibility(View.INVISIBLE);
		AVATAR.loadingProgressbar[coordImageIndex].setVisibility(View.VISIBLE);
		AVATAR.reloadImageView[coordImageIndex].setVisibility(View.GONE);

		/** コーディネートイメージファイル名 */
		String coordImageFileName = mCoordImageFileNameList.get(coordImageIndex).cloth_file_name;
		/** コーディネートイメージファイルのURL */
		String coordImageFileNameApiPath = CoordinatesManager.generateUrlCoordinateFolderImage(mContext,coordImageFileName);

		final String memoryCacheKey = coordImageFileName;

		GlideWrapper.cancelAndLoad(mContext, coordImageFileNameApiPath, memoryCacheKey, AVATAR.avatarImageView[coordImageIndex], new RequestListener<Bitmap>() {

			@Override
			public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
				/** 画像Get失敗 */
				if (AVATAR == null) return false;
				// Each slot is checked because destroy may have emptied the arrays before the load
				// finished.
				if (ListUtils.isExist(AVATAR.avatarImageView, coordImageIndex) && AVATAR.avatarImageView[coordImageIndex] != null) AVATAR.avatarImageView[coordImageIndex].setVisibility(View.INVISIBLE);
				if (ListUtils.isExist(AVATAR.loadingProgressbar, coordImageIndex) && AVATAR.loadingProgressbar[coordImageIndex] != null) AVATAR.loadingProgressbar[coordImageIndex].setVisibility(View.GONE);
			
				if (ListUtils.isExist(AVATAR.reloadImageView, coordImageIndex) && AVATAR.reloadImageView[coordImageIndex] != null) AVATAR.reloadImageView[coordImageIndex].setVisibility(View.VISIBLE);
				return false;
			}

			@Override
			public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
				/** 画像Get成功 */
				if (AVATAR == null) return false;
				if (ListUtils.isExist(AVATAR.avatarImageView, coordImageIndex) && AVATAR.avatarImageView[coordImageIndex] != null) AVATAR.avatarImageView[coordImageIndex].setVisibility(View.VISIBLE);
				if (ListUtils.isExist(AVATAR.loadingProgressbar, coordImageIndex) && AVATAR.loadingProgressbar[coordImageIndex] != null) AVATAR.loadingProgressbar[coordImageIndex].setVisibility(View.GONE);
			
				if (ListUtils.isExist(AVATAR.reloadImageView, coordImageIndex) && AVATAR.reloadImageView[coordImageIndex] != null) AVATAR.reloadImageView[coordImageIndex].setVisibility(View.GONE);
				return false;
			}
		});
	}
	
	/**
	 * Retries the tapped slot first and then the three others, so one tap reloads all four images.
	 */
	private View.OnClickListener mCoordReloadOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			// A missing tag or one outside 0 to 3 stops the retry.
			Integer tag = (Integer) v.getTag();

			/** タグなし時 */
			if (tag == null || tag < 0 || tag >= MainActivityViewManager.AVATAR_NUM) return;

			// ボタンがタップされたアバター画像のreloadをする
			reloadCoordImages(tag);
			for(int i = 0; i < AVATAR.avatarImageView.length; i++) {
				if (i != tag) {
					// 残りもreloadさせる
					reloadCoordImages(i);
				}
			}
		}
	};

	/**
	 * Starts loading the outfit image for slot n when its file name exists; the spinner shows
	 * until success makes the image visible or failure shows the reload icon.
	 */
	private void showCoordinateImage(int n) {
		if (!ListUtils.isExist(mCoordImageFileNameList, n)) return;

		/** コーディネートイメージファイル名 */
		String fileName = mCoordImageFileNameList.get(n).cloth_file_name;

		/** 画像のURL */
		String fileUrl = CoordinatesManager.generateUrlCoordinateFolderImage(mContext, fileName);

		/** メモリキャッシュ名 */
		final String memoryCacheIndex = fileName;

		if (ListUtils.isExist(AVATAR.loadingProgressbar, n) && AVATAR.loadingProgressbar[n] != null) AVATAR.loadingProgressbar[n].setVisibility(View.VISIBLE);
		if (ListUtils.isExist(AVATAR.avatarImageView, n)) {
			GlideWrapper.cancelAndLoad(mContext, fileUrl, memoryCacheIndex, AVATAR.avatarImageView[n], new RequestListener<Bitmap>() {

				@Override
				public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
					/** 画像Get失敗 */
					if (AVATAR == null) return false;
					if (ListUtils.isExist(AVATAR.avatarImageView, n) && AVATAR.avatarImageView[n] != null) AVATAR.avatarImageView[n].setVisibility(View.INVISIBLE);
					if (ListUtils.isExist(AVATAR.reloadImageView, n) && AVATAR.reloadImageView[n] != null) AVATAR.reloadImageView[n].setVisibility(View.VISIBLE);
					if (ListUtils.isExist(AVATAR.loadingProgressbar, n) && AVATAR.loadingProgressbar[n] != null) AVATAR.loadingProgressbar[n].setVisibility(View.GONE);

					return false;
				}

				@Override
				public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
					/** 画像Get成功 */
					if (AVATAR == null) return false;
					if (ListUtils.isExist(AVATAR.avatarImageView, n) && AVATAR.avatarImageView[n] != null) AVATAR.avatarImageView[n].setVisibility(View.VISIBLE);
					if (ListUtils.isExist(AVATAR.loadingProgressbar, n) && AVATAR.loadingProgressbar[n] != null) AVATAR.loadingProgressbar[n].setVisibility(View.GONE);

					return false;
				}
			});
		}
	}

	/**
	 * Loads the shown outfit first so it appears soonest, then the other slots; an empty list does
	 * nothing.
	 */
	private void showCoordImages() {
		
		if (mCoordImageFileNameList == null || mCoordImageFileNameList.size() <= 0) return;

		// 表示中のキャラを先に読み込む
		if (mCurrentCharaIndex >= 0) showCoordinateImage(mCurrentCharaIndex);
		for(int i = 0; i < AVATAR.avatarImageView.length; i++) {
			if (i != mCurrentCharaIndex) showCoordinateImage(i);
		}
	}

	/**
	 * Builds the fetch callback. A result arriving after destroy cleared the task field is
	 * dropped, and a null result only clears the field. Otherwise the file names and detail info
	 * are replaced, and on the handler every slot is reset, all images are loaded and the
	 * main-view listener is told; the field is cleared at the end so the next showAvatar may
	 * fetch.
	 */
	private CoordImageFileNamesGetOperation.CoordImageFileNamesGetTaskListener createCoordImageFileNamesGetTaskListener(final boolean track) {
		return new CoordImageFileNamesGetOperation.CoordImageFileNamesGetTaskListener() {
			@Override
			public void onFinishTask(CoordImageInfoDto coordImageInfoDto) {
				if (mCoordImageFileNamesGetTask == null) return;
				if (coordImageInfoDto == null) {
					mCoordImageFileNamesGetTask = null;
					return;
				}
				
				mCoordImageFileNameList.clear();
				mCoordImageFileNameList.addAll(coordImageInfoDto.coord_image_file_names);
				mClotheDetailInfo = coordImageInfoDto.clothe_detail_info;
				handler.post(new Runnable() {
					@Override
					public void run() {
						for(int i = 0; i < AVATAR.avatarImageView.length; i++) {
							if(AVATAR.avatarImageView[i] != null) AVATAR.avatarImageView[i].setVisibility(View.INVISIBLE);
							if(AVATAR.loadingProgressbar[i] != null) AVATAR.loadingProgressbar[i].setVisibility(View.GONE);
							if(AVATAR.reloadImageView[i] != null) AVATAR.reloadImageView[i].setVisibility(View.GONE);
						}

						showCoordImages();
						if (mainViewActionListener != null) mainViewActionListener.onAvatarShown(MainActivityViewManager.this);
					}
				});
				
				if (track && mAreaData != null && mAreaData.area_name != null && 
					mCoordImageFileNameList != null && ListUtils.isExist(mCoordImageFileNameList, mCurrentCharaIndex)) {
					String clothFileName = mCoordImageFileNameList.get(mCurrentCharaIndex).cloth_file_name;
					TextUtils.isEmpty(clothFileName);
				}
				mCoordImageFileNamesGetTask = null;
			}
		};
	}

	/**
	 * 服装・傘のパターンからコーディネートイメージのファイル名を取得し、アバターを表示する
	 *
	 * @param dispMode 0:今日 1:今夜 2:明日
	 * @param weatherData
	 * @param track
	 */
	private void showAvatar(int dispMode, WeatherData weatherData, boolean track) {
		
		/** 取得中のタスクがあれば実行しない */
		if (mCoordImageFileNamesGetTask != null) return;
		// Starts a fetch of outfit file names for the mode's cloth and umbrella pattern; it is
		// skipped while a fetch runs, when the outfit database is invalid, or before initViews.
		// With no usable pattern the list is cleared, onDayChanged(false) is sent, the carousel is
		// hidden and the please-wait view and spinners are shown; otherwise onDayChanged(true) is
		// sent.
		if (CoordinatesManager.isValidDB(mContext) == false) return;
		if (AVATAR == null) return;
		getClothUmbrellaPattern(dispMode, weatherData);
		// For example cloth 0 or umbrella -1 counts as no pattern.
		if (mCloth <= 0 || mUmbrella < 0) {
			if (mCoordImageFileNameList != null) {
				mCoordImageFileNameList.clear();
				if (mRecruitWeatherListener != null) mRecruitWeatherListener.onDayChanged(false);
			}
			if (AVATAR.mainAvatarScrollView != null) AVATAR.mainAvatarScrollView.setVisibility(View.INVISIBLE);
			if (AVATAR.avatarPageIndicator != null) AVATAR.avatarPageIndicator.setVisibility(View.GONE);
			if (mCoordPleaseWaitView != null) mCoordPleaseWaitView.setVisibility(View.VISIBLE);
			if (AVATAR.avatarImageView != null) {
				for (int i = 0; i < AVATAR.avatarImageView.length; i++) {
					if (AVATAR.avatarImageView[i] != null) AVATAR.avatarImageView[i].setVisibility(View.INVISIBLE);
					if (AVATAR.loadingProgressbar[i] != null) AVATAR.loadingProgressbar[i].setVisibility(View.VISIBLE);
					if (AVATAR.reloadImageView[i] != null) AVATAR.reloadImageView[i].setVisibility(View.GONE);
				}
			}
			return;
		} else {
			if (mRecruitWeatherListener != null) mRecruitWeatherListener.onDayChanged(true);
		}

		if (AVATAR.mainAvatarScrollView != null) AVATAR.mainAvatarScrollView.setVisibility(View.VISIBLE);
		if (AVATAR.avatarPageIndicator != null) AVATAR.avatarPageIndicator.setVisibility(View.VISIBLE);

		if (mCoordPleaseWaitView != null) mCoordPleaseWaitView.setVisibility(View.GONE);

		// mClotheDetailInfo from the previous result is sent along with the new request.
		mCoordImageFileNamesGetTask = CoordinatesManager.startGetCoordImageFileNames(mContext, createCoordImageFileNamesGetTaskListener(track), mUmbrella, mCloth, mAreaData.area_code, mClotheDetailInfo);
	}

	/**
	 * 現在時刻に応じた服装・傘のパターンを計算する
	 */
	public void calcClothAndUmbrella() {
		
		// Recomputes the pattern for the mode the clock calls for, refreshing mBaseDate first;
		// passing false keeps any first-display mode for later use.
		if (mWeatherData == null) return;

		mIsJapan = CommonUtilities.isJapan(mAreaData.area_code);
		mIsLangJapanese = CommonUtilities.isJapaneseLang(mContext);
		this.mBaseDate = getWorldTodayAndTomorrow();
		
		int dispMode = getTargetDispMode(mWeatherData.today_date, mWeatherData.tomorrow_date, false);
		getClothUmbrellaPattern(dispMode, mWeatherData);
	}

	/**
	 * 指定の表示モードの服装・傘のパターンを計算する
	 * 
	 * @param dispMode 0:今日 1:今夜 2:明日
	 */
	public void calcClothAndUmbrella(int dispMode) {
		// Reads mWeatherData and, for today, mBaseDate; both must already be set.
		getClothUmbrellaPattern(dispMode, mWeatherData);
	}

	public int getCloth() {
		return mCloth;
	}

	public int getUmbrella() {
		return mUmbrella;
	}

	/**
	 * 指定の表示モードの服装パターンを取得
	 */
	public int getCloth(int whichDate) {
		// -1 signals that no forecast is loaded yet.
		if (mWeatherData == null) return -1;
		int clothes = getCloth(whichDate,  mWeatherData);
		return clothes;
	}

	public int getUmbrella(int whichDate) {
		if (mWeatherData == null) return -1;
		int umbrellaType = getUmbrella(whichDate, mWeatherData);
		return umbrellaType;
	}

	/**
	 * Stores the pattern that showAvatar and the getCloth() and getUmbrella() getters read.
	 */
	private void getClothUmbrellaPattern(int whichDate, WeatherData weatherData) {
		mCloth = getCloth(whichDate, weatherData);
		mUmbrella = getUmbrella(whichDate, weatherData);
	}

	/**
	 * Any mode other than tonight or tomorrow uses today's value.
	 */
	private int getCloth(int whichDate, WeatherData weatherData) {
		if (whichDate == DISPLAY_TONIGHT) return weatherData.tonight_cloth;
		if (whichDate == DISPLAY_TOMORROW) return weatherData.tomorrow_cloth;

		return weatherData.today_cloth;
	}

	/**
	 * Today's umbrella depends on the device hour: 0 to 11 use the morning value and every later
	 * hour the afternoon value, e.g. hour 14.
	 */
	private int getUmbrella(int whichDate, WeatherData weatherData) {
		if (whichDate == DISPLAY_TONIGHT) return weatherData.tonight_umbrella;
		if (whichDate == DISPLAY_TOMORROW) return weatherData.tomorrow_umbrella;
		
		return mBaseDate.hourOfDay >= 0 && mBaseDate.hourOfDay < 12 ? weatherData.today_umbrella0_12 : weatherData.today_umbrella12_18;
	}

	/**
	 * Redraws the carousel for the shown mode without the tracking flag.
	 */
	public void showAvatar() {
		if (mCurrentDispMode < 0 || mWeatherData == null) return;
		showAvatar(mCurrentDispMode, mWeatherData, IsTrackEventGA.OFF);
	}

	/**
	 * Null when nothing is loaded or the current index has no entry.
	 */
	public String getCoordImageFileName() {
		if (mCoordImageFileNameList == null || mCurrentCharaIndex < 0 || mCoordImageFileNameList.size() <= 0 || mCoordImageFileNameList.size() <= mCurrentCharaIndex) return null;
		return mCoordImageFileNameList.get(mCurrentCharaIndex).cloth_file_name;
	}
	
	/**
	 * 拡張子なしのコーディネートのファイル名を返す
	 * @return String
	 */
	public String getNoExtensionCoordImageFileName() {
		// Cuts at the last dot, so "a.b.png" becomes "a.b"; a name without a dot is returned
		// whole.
		String fileName = getCoordImageFileName();
		if (fileName == null || fileName.length() <= 0) return null;
		int pos = fileName.lastIndexOf(".");	
		return (pos != -1) ? fileName.substring(0,pos) : fileName;
	}
	
	/**
	 * Null when the list is shorter than i + 1.
	 */
	public CoordImageFileNameDto getCoordImageFileName(int i){
		if (mCoordImageFileNameList == null) return null;
		return mCoordImageFileNameList.size() <= 0 || mCoordImageFileNameList.size() <= i ? null : mCoordImageFileNameList.get(i);
	}

	/** ボタンタップ時の処理 */
	@Override
	public void onClick(View v) {
		// The shared lock and flag keep two taps from being handled at once. Taps are ignored
		// before the first update, while any dialog is open, or while another tap is being
		// handled; the flag is released here only when procOnClick opened no dialog, otherwise it
		// stays set.
		synchronized (Exclusive.mOnClickExclusiveLock) {
			if (isUpdated == false) return;
			if (Exclusive.mDialogFragment != null) return;
			if (Exclusive.mOnClickExclusiveMainFlag) return;
			Exclusive.mOnClickExclusiveMainFlag = true;
			if (mainViewActionListener != null) {
				mainViewActionListener.onClick(v, this);
			}
			if (procOnClick(v, true)) return;
			Exclusive.mOnClickExclusiveMainFlag = false;
		}
	}
	
	/**
	 * タップされたボタンに応じて表示を切り替える。
	 * @return 警報・注意報のダイアログを表示した場合true
	 */
	public boolean procOnClick(View v, boolean isTrackEventGA) {

		// mBaseDate is refreshed on each tap so the day and detail views use the current clock.
		this.mBaseDate = getWorldTodayAndTomorrow();
		if (root == null || mBaseDate == null) return false;

		// Day buttons stop the marquee, redraw the board, outfit, extra info and comment for that
		// mode, and log the tap when isTrackEventGA is true.
		if (v.equals(buttons[MainActivityViewManager.BUTTON_TODAY_OR_ONE])) {
			this.stopMarquee();

			this.flipDayButtons(0);
			showInformation(0);
			showAvatar(0, mWeatherData, false);
			showInformationOther(0, mWeatherData);
			showComment(0);
			if (isTrackEventGA) {
				Bundle bundle = new Bundle();
				bundle.putString("date", "today");
				FirebaseAnalyticsAccessor.sendEvent("weather_tab_tap", bundle);
			}
		} else if (v.equals(buttons[MainActivityViewManager.BUTTON_TONIGHT_OR_THREE])) {
			this.stopMarquee();

			this.flipDayButtons(1);
			showInformation(1);
			showAvatar(1, mWeatherData, false);
			showInformationOther(1, mWeatherData);
			showComment(1);
			if (isTrackEventGA) {
				Bundle bundle = new Bundle();
				bundle.putString("date", "tonight");
				FirebaseAnalyticsAccessor.sendEvent("weather_tab_tap", bundle);
			}
		} else if (v.equals(buttons[MainActivityViewManager.BUTTON_TOMORROW_OR_WEEK])) {

			this.stopMarquee();

			this.flipDayButtons(2);
			showInformation(2);
			showAvatar(2, mWeatherData, false);
			showInformationOther(2, mWeatherData);

			if (isTrackEventGA) {
				Bundle bundle = new Bundle();
				bundle.putString("date", "tomorrow");
				FirebaseAnalyticsAccessor.sendEvent("weather_tab_tap", bundle);
			}
			showComment(2);
		} else if (v.equals(buttons[ButtonType.ONE_HOUR])) {
			// Detail buttons only switch which list is visible.
			this.flipDetailButtons(0);
			showDetail(0, mWeatherData, false);
			if (isTrackEventGA) FirebaseAnalyticsAccessor.sendEvent("weather_hour_tap", null);
		} else if (v.equals(buttons[ButtonType.THREE_HOUR])) {
			this.flipDetailButtons(1);
			showDetail(1, mWeatherData, false);
			if (isTrackEventGA) FirebaseAnalyticsAccessor.sendEvent("weather_3hours_tap", null);
		} else if (v.equals(buttons[ButtonType.WEEKLY])) {
			this.flipDetailButtons(2);
			showDetail(2, mWeatherData, false);
			if (isTrackEventGA) FirebaseAnalyticsAccessor.sendEvent("weather_week_tap", null);
		} else if (v.equals(buttons[ButtonType.EMERGENCY_WARNING])
			|| v.equals(buttons[ButtonType.WARNING])
			|| v.equals(buttons[ButtonType.ADVISORY])) {
			// Returns true when the alert dialog opened so onClick keeps its flag set.
			if (alarmButton(v, mWeatherData)) return true;
		}

		// After a day change the detail list is shown again with animation so it scrolls to the
		// new day's hour; outside Japan only the weekly view remains.
		if (v.equals(buttons[MainActivityViewManager.BUTTON_TODAY_OR_ONE])
			|| v.equals(buttons[MainActivityViewManager.BUTTON_TONIGHT_OR_THREE])
			|| v.equals(buttons[MainActivityViewManager.BUTTON_TOMORROW_OR_WEEK])) { // 日本以外は1時間毎、3時間毎のボタン表示なし
			int visibility = View.GONE;
			if (mIsJapan == true) visibility = View.VISIBLE;
			this.buttons[ButtonType.ONE_HOUR].setVisibility(visibility);
			this.buttons[ButtonType.THREE_HOUR].setVisibility(visibility);
			// 日本以外は週間表示にする
			if (mIsJapan == false) mCurrentDetailSelect = DISPLAY_DETAIL_WEEKLY;
			showDetail(mCurrentDetailSelect, mWeatherData, true);
		}
		return false;
	}

	/**
	 * Posts a redraw for the mode the clock now calls for, consuming any first-display mode, by
	 * rebuilding the data and simulating a tap on the matching day button without analytics.
	 * Nothing happens before data and mBaseDate exist.
	 */
	public void changeWeatherTabOnCurrentTime() {
		if (mWeatherData == null || mBaseDate == null) return;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (buttons == null) return;
				int whichDate = getTargetDispMode(mWeatherData.today_date, mWeatherData.tomorrow_date, true);
				initWithWeatherData(whichDate, mWeatherData);
				mCurrentDispMode = whichDate;
				switch (whichDate) {
				case 0:
					procOnClick(buttons[0], false);
					break;
				case 1:
					procOnClick(buttons[1], false);
					break;
				case 2:
					procOnClick(buttons[2], false);
					break;
				default:
					break;
				}
			}
		});

	}
	
	/**
	 * Releases views and listeners. root goes first so methods that check root, such as
	 * refreshDisplay and setVisibility, return early; the running fetch is cancelled and its field
	 * cleared so its callback drops the result.
	 */
	public void destroy() {
		root = null;
		if (detailOneHourAdapter != null) {
			detailOneHourAdapter.clearColViews();
			detailOneHourAdapter = null;
		}
		if (detailThreeHourAdapter != null) {
			detailThreeHourAdapter.clearColViews();
			detailThreeHourAdapter = null;
		}
		if (detailWeekAdapter != null) {
			detailWeekAdapter.clearColViews();
			detailWeekAdapter = null;
		}

		for (int i = 0 ; i < detailOneHourViews.length ; ++i) {
			detailOneHourViews[i] = null;
		}
		for (int i = 0 ; i < detailThreeHourViews.length ; ++i) {
			detailThreeHourViews[i] = null;
		}
		for (int i = 0 ; i < detailWeekViews.length ; ++i) {
			detailWeekViews[i] = null;
		}
		if (mCoordImageFileNamesGetTask != null) {
			SingleLineOperator.getInstance().cancel(mCoordImageFileNamesGetTask);
			mCoordImageFileNamesGetTask = null;
		}

		if (buttons != null) {
			for (CustomImageButtonView button : buttons) {
				// Each of the nine buttons found in initViews loses this listener.
				button.setOnClickListener(null);
			}
		}
		if (DETAILBOARD != null) {
			if (DETAILBOARD.detailOneHourList != null) {
				DETAILBOARD.detailOneHourList.setOnFocusChangeListener(null);
				DETAILBOARD.detailOneHourList.setOnScrollListener(null);
				DETAILBOARD.detailOneHourList = null;
			}
			if (DETAILBOARD.detailThreeHourList != null) {
				DETAILBOARD.detailThreeHourList.setOnFocusChangeListener(null);
				DETAILBOARD.detailThreeHourList.setOnScrollListener(null);
				DETAILBOARD.detailThreeHourList = null;
			}
			if (DETAILBOARD.detailWeeklyList != null) {
				DETAILBOARD.detailWeeklyList.setOnFocusChangeListener(null);
				DETAILBOARD.detailWeeklyList.setOnScrollListener(null);
				DETAILBOARD.detailWeeklyList = null;
			}
		}
		ImageView avatarView = null;
		ImageView reloadView = null;
		ImageView signView = null;
		if (AVATAR != null) {
			for (int i = 0, size = AVATAR.avatarImageView.length; i < size ; i++) {
				avatarView = AVATAR.avatarImageView[i];
				if(avatarView != null) avatarView.setImageDrawable(null);
				
				reloadView = AVATAR.reloadImageView[i];
				if(reloadView != null) reloadView.setImageDrawable(null);
				
				signView = AVATAR.avatarSign[i];
				if(signView != null) signView.setImageDrawable(null);

				AVATAR.avatarImageView[i] = null;
				AVATAR.loadingProgressbar[i] = null;
				AVATAR.reloadImageView[i] = null;
				AVATAR.avatarSign[i] = null;
			}
		}

		mRecruitWeatherListener= null;
	}

	// =========================================================================
	// 警報・注意報
	// =========================================================================
	private boolean alarmButton(View view, WeatherData weatherData) { // 警報・注意報のダイアログを表示する

		// Opens the alert dialog centred on the tapped view; it needs an Activity context and
		// returns false otherwise. The dialog receives the current alert codes and the centre
		// point, and when it closes the comment is set again.
		if (root.getContext() instanceof Activity == false) return false;

		if (MAINBOARD != null && MAINBOARD.comment != null) MAINBOARD.comment.stopMarquee();

		MainAlertWarningDialogFragment newFragment = new MainAlertWarningDialogFragment();
		Bundle argBundle = new Bundle();
		Rect r = new Rect();
		view.getGlobalVisibleRect(r);
		// Centre of the visible rect in screen pixels, e.g. left 100 and width 40 give x 120.
		int x = r.left + r.width() / 2;
		int y = r.top + r.height() / 2;
		argBundle.putStringArrayList("ARGUMENT_KEY_WARN_LIST", mWarnList);
		argBundle.putInt("_X", x);
		argBundle.putInt("_Y", y);
		newFragment.setArguments(argBundle);
		FragmentManager fragmentManager = ((Activity) root.getContext()).getFragmentManager();
		newFragment.setMainBaseDialogFragmentListener(new MainBaseDialogFragment.MainBaseDialogFragmentListener() {
			@Override
			public void onClose() {
				showComment();
			}
		});
		newFragment.show(fragmentManager, MainAlertWarningDialogFragment.TAG);
		return true;
	}

	// =========================================================================
	// 今日・今夜・明日の情報表示
	private void showInformation(int dispMode) {
		// Renders the main board for one mode from the precomputed resources: date, alert buttons,
		// telop, digits, units and difference brackets. Negative modes do nothing; at the end the
		// mode becomes mCurrentDispMode.
		if (dispMode < 0) return;
		setInformationDateImages(mContext, root, dispMode, mWeatherData);

		setWarn(dispMode, mWeatherData);
		final View emergencyWarningBtn = root.findViewById(R.id.emergency_warning_button);
		final View warningBtn = root.findViewById(R.id.warning_button);
		final View advisoryBtn = root.findViewById(R.id.advisory_button);
		// Only one alert button is shown, in order of severity.
		if (emergencyWarningBtn != null && warningBtn != null && advisoryBtn != null) {
			if (mIsEmergencyWarning) {
				emergencyWarningBtn.setVisibility(View.VISIBLE);
				warningBtn.setVisibility(View.GONE);
				advisoryBtn.setVisibility(View.GONE);
			} else {
				if (mIsWarning) {
					emergencyWarningBtn.setVisibility(View.GONE);
					warningBtn.setVisibility(View.VISIBLE);
					advisoryBtn.setVisibility(View.GONE);
				} else if (mIsAdvisory) {
					emergencyWarningBtn.setVisibility(View.GONE);
					warningBtn.setVisibility(View.GONE);
					advisoryBtn.setVisibility(View.VISIBLE);
				} else {
					emergencyWarningBtn.setVisibility(View.GONE);
					warningBtn.setVisibility(View.GONE);
					advisoryBtn.setVisibility(View.GONE);
				}
			}
		}
		View.OnClickListener onClickListener = null;
		// The clickable area is enabled only when an alert exists; its click follows the same lock
		// and flag rules as onClick, releasing the flag when no dialog opened.
		if (mIsEmergencyWarning || mIsWarning || mIsAdvisory) {
			onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					synchronized (Exclusive.mOnClickExclusiveLock) {
						if (isUpdated == false) return; // メイン画面の更新が完了していない
						if (Exclusive.mDialogFragment != null) return; // ダイアログが展開されている
						if (Exclusive.mOnClickExclusiveMainFlag) return; // 他のタップ処理の実行中
						Exclusive.mOnClickExclusiveMainFlag = true;

						if (alarmButton(v, mWeatherData) == false) Exclusive.mOnClickExclusiveMainFlag = false;
					}
				}
			};
		}
		View warningClickableArea = root.findViewById(R.id.warning_clickable_area);
		if (warningClickableArea != null) {
			warningClickableArea.setEnabled(onClickListener != null ? true : false);
			warningClickableArea.setOnClickListener(onClickListener);
		}
		
		if (MAINBOARD == null) return;

		try {
			// 天気マーク
			if (MAINBOARD.telopImage != null && ListUtils.isExist(MAINBOARD.telopResourceList, dispMode)) MAINBOARD.telopImage.setImageResource(MAINBOARD.telopResourceList[dispMode]);
			// The telop text image is set only for Japanese UI.
			if (mIsLangJapanese == true && (MAINBOARD.telopTextImage != null && ListUtils.isExist(MAINBOARD.telopTextResourceList, dispMode)))	MAINBOARD.telopTextImage.setImageResource(MAINBOARD.telopTextResourceList[dispMode]);
		} catch (Resources.NotFoundException e) {
			Log.d(TAG, String.format("テロップ画像が存在しない [dispMode]：%s", dispMode));
		}

		// 最高最低気温の値
		if (MAINBOARD.highTmpList != null && ListUtils.isExist(MAINBOARD.highTmpResourceList, dispMode)) NumberToImage.NumberImageSetter(MAINBOARD.highTmpList, MAINBOARD.highTmpResourceList[dispMode], R.drawable.main_max_number_pink_hyphen, false);
		if (MAINBOARD.lowTmpList != null && ListUtils.isExist(MAINBOARD.lowTmpResourceList, dispMode))	NumberToImage.NumberImageSetter(MAINBOARD.lowTmpList, MAINBOARD.lowTmpResourceList[dispMode], R.drawable.main_min_number_blue_hyphen, false);

		// 最高最低気温の差
		if (MAINBOARD.highTmpDiffList != null && ListUtils.isExist(MAINBOARD.highTmpDiffResourceList, dispMode))	NumberToImage.NumberImageSetter(MAINBOARD.highTmpDiffList, MAINBOARD.highTmpDiffResourceList[dispMode], R.drawable.main_max_dif_number_pink_small_hyphen, false);
		if (MAINBOARD.lowTmpDiffList != null && ListUtils.isExist(MAINBOARD.lowTmpDiffResourceList, dispMode)) NumberToImage.NumberImageSetter(MAINBOARD.lowTmpDiffList, MAINBOARD.lowTmpDiffResourceList[dispMode], R.drawable.main_min_dif_number_blue_small_hyphen, false);

		// 降水確率
		if (MAINBOARD.rainList != null && ListUtils.isExist(MAINBOARD.rainResourceList, dispMode))	NumberToImage.NumberImageSetter(MAINBOARD.rainList, MAINBOARD.rainResourceList[dispMode], R.drawable.humidity_number_navy_mid_hyphen, false);

		int tempUnitCVisible = View.INVISIBLE;
		int tempUnitFVisible = View.INVISIBLE;
		
		if (mIsCelsius == true) {
			tempUnitCVisible = View.VISIBLE;
		} else {
			tempUnitFVisible = View.VISIBLE;
		}
		
		if (MAINBOARD.tempHighUnitC != null) MAINBOARD.tempHighUnitC.setVisibility(tempUnitCVisible);
		if (MAINBOARD.tempHighUnitF != null) MAINBOARD.tempHighUnitF.setVisibility(tempUnitFVisible);
		if (MAINBOARD.tempLowUnitC != null) MAINBOARD.tempLowUnitC.setVisibility(tempUnitCVisible);
		if (MAINBOARD.tempLowUnitF != null) MAINBOARD.tempLowUnitF.setVisibility(tempUnitFVisible);

		int rainPercentVisible = View.GONE;
		int rainMillimeterVisible = View.VISIBLE;
		// Japanese areas use percent, others millimetres.
		if (mIsJapan == true) {
			rainPercentVisible = View.VISIBLE;
			rainMillimeterVisible = View.GONE;
		}
		if (MAINBOARD.rainUnitPercent != null) MAINBOARD.rainUnitPercent.setVisibility(rainPercentVisible);
		if (MAINBOARD.rainUnitMillimeter != null) MAINBOARD.rainUnitMillimeter.setVisibility(rainMillimeterVisible);

		// Differences from normal exist only for today, so other modes hide the brackets and the
		// difference digits.
		if (dispMode == DISPLAY_TODAY) {
			if (MAINBOARD.highTmpDiffBracket != null) for (View view : MAINBOARD.highTmpDiffBracket) if (view != null) view.setVisibility(View.VISIBLE);
			if (MAINBOARD.lowTmpDiffBracket != null) for (View view : MAINBOARD.lowTmpDiffBracket) if (view != null) view.setVisibility(View.VISIBLE);
		} else {
			
			if (MAINBOARD.highTmpDiffBracket != null) {
				for (View view : MAINBOARD.highTmpDiffBracket) {
					if (view != null) view.setVisibility(View.INVISIBLE);
				}
			}

			final int tempDiffVisibility = View.INVISIBLE;
			if (MAINBOARD.highTmpDiffList != null) {
				for (ImageView imageView : MAINBOARD.highTmpDiffList) {
					if (imageView != null) imageView.setVisibility(tempDiffVisibility);
				}
			}

			if (MAINBOARD.lowTmpDiffBracket != null) {
				for (View view : MAINBOARD.lowTmpDiffBracket) {
					if (view != null) view.setVisibility(View.INVISIBLE);
				}
			}
			
			if (MAINBOARD.lowTmpDiffList != null) {
				for (ImageView imageView : MAINBOARD.lowTmpDiffList) {
					if (imageView != null) imageView.setVisibility(tempDiffVisibility);
				}
			}
		}
		this.mCurrentDispMode = dispMode;
	}

	/**
	 * All three flags are reset first, so a mode with no alerts ends with none set.
	 */
	private void setWarn(int dispMode, WeatherData weatherData) {
		mIsEmergencyWarning = false;
		mIsWarning = false;
		mIsAdvisory = false;

		setWarnList(dispMode, weatherData);
		if (mWarnList == null) return;

		mIsEmergencyWarning = AlertCode.hasEmergencyWarning(mWarnList);
		mIsWarning = AlertCode.hasWarning(mWarnList);
		mIsAdvisory = AlertCode.hasAdvisory(mWarnList);
	}

	/**
	 * Tomorrow and any other mode have no alert list, so the list stays empty for them.
	 */
	private void setWarnList(int dispMode, WeatherData weatherData) {
		mWarnList.clear();
		switch (dispMode) {
		case MainActivityViewManager.DISPLAY_TODAY :
			if (weatherData.today_warn != null) mWarnList.addAll(weatherData.today_warn);
			break;
		case MainActivityViewManager.DISPLAY_TONIGHT :
			if (weatherData.tonight_warn != null) mWarnList.addAll(weatherData.tonight_warn);
			break;
		default :
			break;
		}
	}

	/**
	 * Scrolls a detail list to the first column on the scroll date whose span reaches the scroll
	 * hour. Columns before it add 36dp each and each hour-0 column after the first adds a 2dp
	 * separator. With a three-hour list and scroll hour 7, the column at 6 matches because 6 + 2 ≥
	 * 7, so the offset is two columns; with no match the offset is the full list width and
	 * mAdapterIndex stays -1.
	 */
	private void setAutoScroll(HorizontalListViewEx detailList, ArrayAdapter<List<String>> detailAdapter, int hour, boolean isAnimation) {
		mCalendarGMT.setTimeInMillis(mBaseDate.currentTimeMillis);
		// getScrollHour may move the calendar a day ahead, so todayDate is formatted after it.
		int currentHour = getScrollHour(mCalendarGMT);
		String todayDate = mDateFormatGMTyMd.format(mCalendarGMT.getTime());
		int position = 0;
		int separator = 0;
		mAdapterIndex = -1;

		for (int i = 0; i < detailAdapter.getCount(); i++) { // スクロール位置を変更
			List<String> item = detailAdapter.getItem(i);
			String date = item.get(0);
			int itemHour = Integer.parseInt(item.get(1));
			if (itemHour == 0 && i > 0) {
				separator += mSepalatorWidthPx;
			}
			// Only rows on the scroll date can match; adding hour − 1 lets a three-hour column
			// match any of the hours it covers.
			if (todayDate.equals(date) && itemHour + (hour - 1) >= currentHour) {
				mAdapterIndex = i;
				break;
			}
			position += mColWidthPx;
		}
		// With animation the scroll takes 800ms; otherwise it jumps.
		detailList.scrollTo(position + separator, isAnimation ? DETAIL_SCROLL_DURATION : 0);
	}

	/**
	 * Today uses the current hour, tonight at least hour 18, and tomorrow hour 6 after adding one
	 * day to the calendar passed in.
	 */
	private int getScrollHour(Calendar calendar) {
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		if (mCurrentDaySelect == DISPLAY_TONIGHT) {
			if (hour < 18) {
				// 今夜は18時以降を表示
				hour = 18;
			}
		} else if (mCurrentDaySelect == DISPLAY_TOMORROW) {
			// 明日は6時を表示
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			hour = 6;
		}
		return hour;
	}

	/**
	 * 日・週・時表示の「表示替え」
	 */
	private void showDetail(final int whichTime, final WeatherData weatherData, boolean isAnimation) {
		// Switches the detail area to hourly, three-hourly or weekly: visibility of the three
		// lists and their hour or week areas, header, lace, colours, and an auto-scroll for the
		// hourly kinds. If the background cannot be set, the header and colours stay as they were
		// and curMainDetail is not updated.
		mCalendarGMT.setTimeInMillis(mBaseDate.currentTimeMillis);
		/** 選択ボタンごとの背景色 */
		int bgColor;
		/** 詳細ウィンドウ header領域のレースのイメージ */
		int detailHeadLaceImageId = R.drawable.head_lace_3hour;
		/** 詳細ウィンドウのheader・背景の画像ID */
		int detailHeadImageId = R.drawable.detail_tenki_head_1hour;
		int detailBaseImageId = R.drawable.detail_tenki_unit_1hour;
		/** セパレータの色 */
		int separatorColor1;
		int separatorColor2;

		// Any value other than 1 or 2 falls to the hourly branch.
		if (whichTime == DISPLAY_DETAIL_3HOUR) {
			bgColor = Color.argb(0xff, 0xf5, 0xed, 0xd4);
			DETAILBOARD.detailDate.setVisibility(View.VISIBLE);
			if (DETAILBOARD.detailOneHourList != null) DETAILBOARD.detailOneHourList.setVisibility(View.GONE);
			if (DETAILBOARD.detailThreeHourList != null) {
				DETAILBOARD.detailThreeHourList.setVisibility(View.VISIBLE);
				setAutoScroll(DETAILBOARD.detailThreeHourList, detailThreeHourAdapter, 3, isAnimation);
			}
			if (DETAILBOARD.detailWeeklyList != null) DETAILBOARD.detailWeeklyList.setVisibility(View.GONE);

			DETAILBOARD.telopAreaHour.setVisibility(View.VISIBLE);
			DETAILBOARD.telopAreaWeek.setVisibility(View.GONE);
			DETAILBOARD.tempAreaHour.setVisibility(View.VISIBLE);
			DETAILBOARD.tempAreaWeek.setVisibility(View.GONE);

			DETAILBOARD.telopAreaHourDummy.setVisibility(View.VISIBLE);
			DETAILBOARD.telopAreaWeekDummy.setVisibility(View.GONE);
			DETAILBOARD.tempAreaHourDummy.setVisibility(View.VISIBLE);
			DETAILBOARD.tempAreaWeekDummy.setVisibility(View.GONE);

			separatorColor1 = Color.rgb(0xff, 0xca, 0xc7);
			separatorColor2 = Color.rgb(0xff, 0xca, 0xc7);

			detailBaseImageId = R.drawable.detail_tenki_unit_3hour;
			detailHeadImageId = R.drawable.detail_tenki_head_3hour;
		} else if (whichTime == DISPLAY_DETAIL_WEEKLY) {
			if (mIsJapan == true) {
				detailHeadImageId = R.drawable.detail_tenki_head_week;
			} else {
				detailHeadImageId = R.drawable.detail_tenki_head_week_world;
			}
			bgColor = Color.argb(0xff, 0xe4, 0xf0, 0xf0);
			DETAILBOARD.detailDate.setVisibility(View.INVISIBLE);
			if (DETAILBOARD.detailOneHourList != null) DETAILBOARD.detailOneHourList.setVisibility(View.GONE);
			if (DETAILBOARD.detailThreeHourList != null) DETAILBOARD.detailThreeHourList.setVisibility(View.GONE);
			if (DETAILBOARD.detailWeeklyList != null) DETAILBOARD.detailWeeklyList.setVisibility(View.VISIBLE);
			
			DETAILBOARD.telopAreaHour.setVisibility(View.GONE);
			DETAILBOARD.telopAreaWeek.setVisibility(View.VISIBLE);
			DETAILBOARD.tempAreaHour.setVisibility(View.GONE);
			DETAILBOARD.tempAreaWeek.setVisibility(View.VISIBLE);

			DETAILBOARD.telopAreaHourDummy.setVisibility(View.GONE);
			DETAILBOARD.telopAreaWeekDummy.setVisibility(View.VISIBLE);
			DETAILBOARD.tempAreaHourDummy.setVisibility(View.GONE);
			DETAILBOARD.tempAreaWeekDummy.setVisibility(View.VISIBLE);

			separatorColor1 = Color.rgb(0xa5, 0xd6, 0xdd);
			separatorColor2 = Color.rgb(0xa5, 0xd6, 0xdd);
			detailBaseImageId = R.drawable.detail_tenki_unit_week;
			detailHeadLaceImageId = R.drawable.head_lace_week;
		} else {
			bgColor = Color.argb(0xff, 0xff, 0xeb, 0xe4);
			DETAILBOARD.detailDate.setVisibility(View.VISIBLE);
			if (DETAILBOARD.detailOneHourList != null) {
				DETAILBOARD.detailOneHourList.setVisibility(View.VISIBLE);
				setAutoScroll(DETAILBOARD.detailOneHourList, detailOneHourAdapter, 1, isAnimation);
			}
			if (DETAILBOARD.detailThreeHourList != null) DETAILBOARD.detailThreeHourList.setVisibility(View.GONE);
			if (DETAILBOARD.detailWeeklyList != null) DETAILBOARD.detailWeeklyList.setVisibility(View.GONE);
			
			DETAILBOARD.telopAreaHour.setVisibility(View.VISIBLE);
			DETAILBOARD.telopAreaWeek.setVisibility(View.GONE);
			DETAILBOARD.tempAreaHour.setVisibility(View.VISIBLE);
			DETAILBOARD.tempAreaWeek.setVisibility(View.GONE);

			DETAILBOARD.telopAreaHourDummy.setVisibility(View.VISIBLE);
			DETAILBOARD.telopAreaWeekDummy.setVisibility(View.GONE);
			DETAILBOARD.tempAreaHourDummy.setVisibility(View.VISIBLE);
			DETAILBOARD.tempAreaWeekDummy.setVisibility(View.GONE);

			separatorColor1 = Color.rgb(0xff, 0xca, 0xc7);
			separatorColor2 = Color.rgb(0xff, 0xca, 0xc7);

			detailBaseImageId = R.drawable.detail_tenki_unit_1hour;
			detailHeadImageId = R.drawable.detail_tenki_head_1hour;
		}
		if (root.getContext() instanceof RecruitWeatherBaseActivity
			&& false == RecruitWeatherBaseActivity.setBackgroundDrawable((RecruitWeatherBaseActivity) root.getContext(), DETAILBOARD.detailContainer, detailBaseImageId)) {
			return;
		}
		DETAILBOARD.detailTitle.setBackgroundResource(detailHeadImageId);
		DETAILBOARD.detailLace.setImageResource(detailHeadLaceImageId);
		DETAILBOARD.detailDate.setBackgroundColor(bgColor);
		DETAILBOARD.separate1.setBackgroundColor(separatorColor1);
		DETAILBOARD.separate2.setBackgroundColor(separatorColor2);
		// getCurrentStatus reads this to name the detail view.
		curMainDetail = (short) whichTime;
	}

	/**
	 * 湿度・風速・UV・乾燥・風邪・花粉の情報をセットする。
	 * 
	 * @param dispMode 0:今日 1:今夜 2:明日
	 * @param weatherData
	 */
	private void showInformationOther(int dispMode, WeatherData weatherData) {
		// Fills the extra-info pager for one mode. Today's humidity and wind come from maps keyed
		// by base date and the unpadded device hour, e.g. "<base>_9"; tonight uses the 18 o'clock
		// values and tomorrow the 9 o'clock ones. Outside Japan paging, arrows and the UV icon are
		// switched off and the level pages are not updated; in Japan a level of 0 shows the "none"
		// view.
		if (root == null) return;

		mInfoOtherScrollView = (OtherInformationScrollView) root.findViewById(R.id.other_scroll);
		mOtherLeftView = (CustomImageButtonView) root.findViewById(R.id.other_left);
		mOtherRightView = (CustomImageButtonView) root.findViewById(R.id.other_right);
		if (mInfoOtherScrollView == null || mOtherLeftView == null || mOtherRightView == null) return;
		String baseDate = weatherData.base_date;
		String uv = null;
		String humidity = null;
		String wind = null;
		String huminityFromApi = null;
		int moistnessLevel = 0;
		int coldLevel = 0;
		int pollenLevel = 0;
		switch (dispMode) {
		case 0:
			uv = weatherData.today_uv;
			// 湿度
			huminityFromApi = baseDate + "_" + Integer.toString(mBaseDate.hourOfDay);
			humidity = weatherData.humidity.get(huminityFromApi);
			wind = weatherData.wind.get(huminityFromApi);
			moistnessLevel = weatherData.today_rough_skin_level;
			coldLevel = weatherData.today_cold_level;
			pollenLevel = weatherData.today_pollen_level;
			break;
		case 1:
			uv = weatherData.tonight_uv;
			// 湿度
			humidity = weatherData.humidity_today_18;
			wind = weatherData.wind_today_18;
			moistnessLevel = weatherData.tonight_rough_skin_level;
			coldLevel = weatherData.tonight_cold_level;
			pollenLevel = weatherData.tonight_pollen_level;
			break;
		case 2:
			uv = weatherData.tomorrow_uv;
			// 湿度
			humidity = weatherData.humidity_tomorrow_9;
			wind = weatherData.wind_tomorrow_9;
			moistnessLevel = weatherData.tomorrow_rough_skin_level;
			coldLevel = weatherData.tomorrow_cold_level;
			pollenLevel = weatherData.tomorrow_pollen_level;
			break;
		default:
			break;
		}
		{
			// 湿度
			int[] humidityTargetList = {
				R.id.humidity_val1,
				R.id.humidity_val2,
				R.id.humidity_val3
			};
			int[] humidityResourceList = NumberToImage.convertHumidity(humidity, 3);
			NumberToImage.NumberImageSetter(mInfoOtherScrollView, humidityTargetList, humidityResourceList, R.drawable.humidity_number_navy_mid_hyphen, false);
		}

		{
			// 風
			int[] humidityTargetList = {
				R.id.wind_val1,
				R.id.wind_val2
			};
			int[] Wind1ResourceList = NumberToImage.convertHumidity(wind, 2);
			NumberToImage.NumberImageSetter(mInfoOtherScrollView, humidityTargetList, Wind1ResourceList, R.drawable.humidity_number_navy_mid_hyphen, false);
		}

		{
			final View uvIcon = mInfoOtherScrollView.findViewById(R.id.uv_icon);
			if (mIsJapan == false) {
				mInfoOtherScrollView.setTouchEnabled(mContext, false);
				mOtherRightView.setVisibility(View.GONE);
				mOtherLeftView.setVisibility(View.GONE);
				uvIcon.setVisibility(View.INVISIBLE);
			} else {
				uvIcon.setVisibility(View.VISIBLE);
				
				// UV
				final ImageView uvImageView = (ImageView) mInfoOtherScrollView.findViewById(R.id.uv);
				final View uvNone = mInfoOtherScrollView.findViewById(R.id.uv_none);
				if (uv != null) {
					uvImageView.setVisibility(View.VISIBLE);
					uvImageView.setImageResource(UVToImage.convertUV(Integer.parseInt(uv)));
					uvNone.setVisibility(View.INVISIBLE);
				} else {
					uvImageView.setVisibility(View.INVISIBLE);
					uvNone.setVisibility(View.VISIBLE);
				}
	
				final ImageView moistnessImageView = (ImageView) mInfoOtherScrollView.findViewById(R.id.moistness_val);
				final View moistnessNone = mInfoOtherScrollView.findViewById(R.id.moistness_val_none);
				
				
				if (moistnessLevel != 0) {
					moistnessImageView.setVisibility(View.VISIBLE);
					moistnessImageView.setImageResource(MoistnessToImage.convertMoistness(moistnessLevel));
					moistnessNone.setVisibility(View.INVISIBLE);
				} else {
					moistnessImageView.setVisibility(View.INVISIBLE);
					moistnessNone.setVisibility(View.VISIBLE);
				}
				
				final ImageView coldImageView = (ImageView) mInfoOtherScrollView.findViewById(R.id.cold_val);
				final View coldNone = mInfoOtherScrollView.findViewById(R.id.cold_val_none);
				if (coldLevel != 0) {
					coldImageView.setVisibility(View.VISIBLE);
					coldImageView.setImageResource(ColdToImage.convertCold(coldLevel));
					coldNone.setVisibility(View.INVISIBLE);
				} else {
					coldImageView.setVisibility(View.INVISIBLE);
					coldNone.setVisibility(View.VISIBLE);
				}
				
				final ImageView pollenImageView = (ImageView) mInfoOtherScrollView.findViewById(R.id.pollen);
				final View pollenNone = mInfoOtherScrollView.findViewById(R.id.pollen_none);
				if (pollenLevel != 0) {
					pollenImageView.setVisibility(View.VISIBLE);
					pollenImageView.setImageResource(PollenToImage.convertPollen(pollenLevel));
					pollenNone.setVisibility(View.INVISIBLE);
				} else {
					pollenImageView.setVisibility(View.INVISIBLE);
					pollenNone.setVisibility(View.VISIBLE);
				}
				
				// Arrow taps page with animation; the listeners are set again on every call,
				// replacing the old ones.
				mOtherRightView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mInfoOtherScrollView.setCurrentPage(1, true, true);
					}
				});
				mOtherLeftView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mInfoOtherScrollView.setCurrentPage(0, true, true);
					}
				});
				changeOtherInfoArrow();
				// Arrows hide while a swipe or page change runs and come back for the new page.
				mInfoOtherScrollView.setOnPageChangedListener(new OtherInformationScrollView.OnPageChangeListener() {

					@Override
					public void onSwipeBegan() {
						hideOtherInfoArrows();
					}

					@Override
					public void onPageChangeBegan(int page) {
						hideOtherInfoArrows();
					}

					@Override
					public void onPageChanged(int page) {
						changeOtherInfoArrow();
					}
				});
			}
		}
	}

	/**
	 * Restores the saved page in Japan only; if the pager does not exist yet, one retry runs after
	 * 200ms and does nothing if it is still missing.
	 */
	public void changeOtherInfoScroll() {
		if (mIsJapan == false) return;
		final int page = PreferenceUtils.getInt(mContext, "other_info_page", 0);
		if (mInfoOtherScrollView != null) {
			mInfoOtherScrollView.setCurrentPage(page, true, true);
			putOtherInfoPage();
		} else {
			// まだ生成されていない場合は少し待ってから反映する
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mInfoOtherScrollView == null) return;
					mInfoOtherScrollView.setCurrentPage(page, true, true);
					putOtherInfoPage();
				}
			}, ANIMATION_DURATION);
		}
	}

	/**
	 * Saves the current page, or 0 when there is no pager.
	 */
	public void putOtherInfoPage() {
		if (mIsJapan == false) return;
		final int curPage = (mInfoOtherScrollView == null) ? 0 : mInfoOtherScrollView.getCurrentPage();
		PreferenceUtils.putInt(mContext, "other_info_page", curPage);
	}

	/**
	 * Page 0 shows only the right arrow and any other page only the left; without a pager the
	 * right arrow shows.
	 */
	public void changeOtherInfoArrow() {
		if (mIsJapan == false) return;
		if (mOtherRightView == null || mOtherLeftView == null) return;
		if (mInfoOtherScrollView == null || mInfoOtherScrollView.getCurrentPage() == 0) {
			mOtherRightView.setVisibility(View.VISIBLE);
			mOtherLeftView.setVisibility(View.GONE);
		} else {
			mOtherRightView.setVisibility(View.GONE);
			mOtherLeftView.setVisibility(View.VISIBLE);
		}
	}

	private void hideOtherInfoArrows() {
		if (mIsJapan == false) return;
		if (mOtherRightView == null || mOtherLeftView == null) return;
		mOtherRightView.setVisibility(View.GONE);
		mOtherLeftView.setVisibility(View.GONE);
	}

	// コメント文言を作成
	private String createCommentText(int whichDate) {
		// Joins the comment and the clothes comment with a newline when both exist, e.g. "A" and
		// "B" give "A\nB"; an empty part is left out. whichDate must be 0 to 2.
		String comment = MAINBOARD.commentTextList[whichDate];
		String clothesComment = MAINBOARD.clothesCommentTextList[whichDate];
		StringBuilder builder = new StringBuilder();
		if (TextUtils.isEmpty(comment) == false) builder.append(comment);
		if (TextUtils.isEmpty(clothesComment) == false) {
			if (0 < builder.length()) builder.append("\n");
			builder.append(clothesComment);
		}
		return builder.toString();
	}

	public void showComment() {
		if (mCurrentDispMode < 0) return;
		showComment(mCurrentDispMode);
	}

	private void showComment(int whichDate) {
		// Writes the comment for a mode only on tall layouts and after initViews; an empty result
		// shows the please-wait label.
		if (isVerticallyLong == false) return; // コメント表示なし

		if (whichDate < 0) return;
		if (initializedMarqueeArea == false) return;
		String comment = createCommentText(whichDate);

		if (MAINBOARD == null || MAINBOARD.comment == null) return;
		if (comment != null && comment.length() > 0) {
			MAINBOARD.comment.setText(comment);
		} else {
			MAINBOARD.comment.setText(R.string.label_main_please_wait);
		}
	}

	public void stopMarquee() {
		if (MAINBOARD == null || MAINBOARD.comment == null) return;
		MAINBOARD.comment.stopMarquee();
	}

	public void autoMarquee() {
		if (MAINBOARD == null || MAINBOARD.comment == null) return;
		MAINBOARD.comment.autoMarquee();
	}

	/**
	 * Japanese labels for the shown mode, or null when none is shown.
	 */
	public String getCurrentWhen() {
		switch (this.getCurrentDispMode()) {
		case MainActivityViewManager.DISPLAY_TODAY:
			return "今日";
		case MainActivityViewManager.DISPLAY_TONIGHT:
			return "今夜";
		case MainActivityViewManager.DISPLAY_TOMORROW:
			return "明日";
		default:
			return null;
		}
	}

	public int getCurrentDispMode() {
		return mCurrentDispMode;
	}

	public void setCurrentDispMode(int dispMode) {
		this.mCurrentDispMode = dispMode;
	}
	
	/**
	 * A mode of 0 or more here overrides the clock once; see getTargetDispMode.
	 */
	public void setFirstDispMode(int dispMode) {
		this.mFirstDispMode = dispMode;
	}

	public int getCurrentDaySelect() {
		return mCurrentDaySelect;
	}

	public void setCurrentDaySelect(int daySelect) {
		this.mCurrentDaySelect = daySelect;
	}

	public int getCurrentDetailSelect() {
		return mCurrentDetailSelect;
	}

	public void setCurrentDetailSelect(int detailSelect) {
		this.mCurrentDetailSelect = detailSelect;
	}

	/**
	 * ボタン選択表示 今日・今夜・明日
	 * @param select 0:今日 1:今夜 2:明日
	 */
	private void flipDayButtons(int select) {
		// Records the day selection that refreshDisplay replays and shows the pressed image only
		// on the chosen button.
		this.mCurrentDaySelect = select;
		this.buttons[MainActivityViewManager.BUTTON_TODAY_OR_ONE].setImageResource(select == 0 ? R.drawable.btn_today_pressed
				: R.drawable.btn_today_normal);
		this.buttons[MainActivityViewManager.BUTTON_TONIGHT_OR_THREE].setImageResource(select == 1 ? R.drawable.btn_tonight_pressed
				: R.drawable.btn_tonight_normal);
		this.buttons[MainActivityViewManager.BUTTON_TOMORROW_OR_WEEK].setImageResource(select == 2 ? R.drawable.btn_tomorrow_pressed
				: R.drawable.btn_tomorrow_normal);
	}

	/**
	 * ボタン選択表示 1時間毎・3時間毎・１週間
	 * @param select 0:1時間毎 1:3時間毎 2:1週間
	 */
	private void flipDetailButtons(int select) {
		// Same for the detail buttons and mCurrentDetailSelect.
		this.mCurrentDetailSelect = select;
		this.buttons[ButtonType.ONE_HOUR].setImageResource(select == 0 ? R.drawable.btn_1hour_pressed
				: R.drawable.btn_1hour_normal);
		this.buttons[ButtonType.THREE_HOUR].setImageResource(select == 1 ? R.drawable.btn_3hour_pressed
				: R.drawable.btn_3hour_normal);
		this.buttons[ButtonType.WEEKLY].setImageResource(select == 2 ? R.drawable.btn_week_pressed
				: R.drawable.btn_week_normal);
	}

	/** メイン・詳細・下部領域の表示切替 */
	public void setVisibility(final boolean visible) {
		// Shows or hides the main, detail and bottom areas on the handler, looking the areas up
		// again if they were not found yet, and notifies the listener; returns at once when root
		// is already null.
		if (root == null) return;
		handler.post(new Runnable() {
			@Override
			public void run() {
				
				if (baseMain == null) {
					baseMain = (ViewGroup) root.findViewById(R.id.base_main);
				}

				baseMain.clearAnimation();
				baseMain.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

				if (baseDetail == null) {
					baseDetail = (RelativeLayout) root.findViewById(R.id.base_detail);
				}
				baseDetail.clearAnimation();
				baseDetail.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
				if (mRecruitWeatherListener != null) mRecruitWeatherListener.onVisibilityChanged(MainActivityViewManager.this, visible);

				if (root == null) return;

				View baseBottom = root.findViewById(R.id.base_bottom);
				baseBottom.setVisibility((visible) ? View.VISIBLE : View.INVISIBLE);
			}
		});
	}
	
	public boolean isVisibleBaseMain() {
		if (baseMain == null) return false;
		return (baseMain.getVisibility() == View.VISIBLE) ? true : false;
	}

	/**
	 * Japanese category names for ids 1 to 4; any other id, or a null context, gives null.
	 */
	public static final String getCategoryNameFromId(Context context, int id) {
		if (context == null) return null;
		String categoryName = null;
		switch (id) {
			case 1:
				categoryName = "フェミニン";
				break;
			case 2:
				categoryName = "カジュアル";
				break;
			case 3:
				categoryName = "オフィス";
				break;
			case 4:
				categoryName = "モード";
				break;
			default :
				break;
		}
		return categoryName;
	}

	/**
	 * Inner and non-static, so each instance is tied to the manager that created it.
	 */
	public class DivinationDate {
		public int month;
		public int day;
		public String title;
		public int year;
	}

	public void setMainViewActionListener(TimeLineManager.MainViewActionListener mainViewActionListener) {
		this.mainViewActionListener = mainViewActionListener;
	}

	/**
	 * Uses the stored area name and may return null like getCurrentStatus.
	 */
	public String getAreaNameAndCurrentStatus() {
		return getCurrentStatus(mAreaData.area_name);
	}

	// ==========================================================================
	// ボタン配列のインデックス
	private static class ButtonType {
		/**
		 * Indexes into buttons, in the order of buttonKonomekazuId.
		 */
		static final int TODAY = 0;
		static final int TONIGHT = 1;
		static final int TOMORROW = 2;
		static final int ONE_HOUR = 3;
		static final int THREE_HOUR = 4;
		static final int WEEKLY = 5;
		static final int EMERGENCY_WARNING = 6;
		static final int WARNING = 7;
		static final int ADVISORY = 8;
	}

	private static final class IsTrackEventGA {
		private static final boolean ON = true;
		private static final boolean OFF = false;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads fields in the exact order writeToParcel writes them, so a change on one side must be
	 * made on the other. Context, handler, views, adapters and the area and weather objects are
	 * not restored and stay null; weatherJson is kept so the data can be parsed again.
	 */
	protected MainActivityViewManager(Parcel in) { // writeToParcelと同じ順番で読み込む
		mWarnList = in.createStringArrayList();
		mIsEmergencyWarning = in.readByte() != 0;
		mIsWarning = in.readByte() != 0;
		mIsAdvisory = in.readByte() != 0;
		mAspectRatio = in.readFloat();
		isVerticallyLong = in.readByte() != 0;
		mIsJapan = in.readByte() != 0;
		mIsLangJapanese = in.readByte() != 0;
		mCloth = in.readInt();
		mUmbrella = in.readInt();
		mCoordImageFileNameList = in.createTypedArrayList(CoordImageFileNameDto.CREATOR);
		mClotheDetailInfo = in.readParcelable(ApiResponseCoordinatesDataClotheDetailInfoDto.class.getClassLoader());
		mIsCelsius = in.readByte() != 0;
		mWidthCommentView = in.readInt();
		mAdapterIndex = in.readInt();
		mColWidthPx = in.readInt();
		mSepalatorWidthPx = in.readInt();
		mDetailListHeight = in.readInt();
		weatherJson = in.readString();
		isUpdated = in.readByte() != 0;
		isRefresh = in.readByte() != 0;
		mFirstDispMode = in.readInt();
		mCurrentDispMode = in.readInt();
		mCurrentDaySelect = in.readInt();
		mCurrentDetailSelect = in.readInt();
		// The short index was written as an int, so it is narrowed back.
		mCurrentCharaIndex = (short) in.readInt();
		curMainDetail = (short) in.readInt();
		initializedMarqueeArea = in.readByte() != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) { // 読み込みと同じ順番で書き込む
		dest.writeStringList(mWarnList);
		dest.writeByte((byte) (mIsEmergencyWarning ? 1 : 0));
		dest.writeByte((byte) (mIsWarning ? 1 : 0));
		dest.writeByte((byte) (mIsAdvisory ? 1 : 0));
		dest.writeFloat(mAspectRatio);
		dest.writeByte((byte) (isVerticallyLong ? 1 : 0));
		dest.writeByte((byte) (mIsJapan ? 1 : 0));
		dest.writeByte((byte) (mIsLangJapanese ? 1 : 0));
		dest.writeInt(mCloth);
		dest.writeInt(mUmbrella);
		dest.writeTypedList(mCoordImageFileNameList);
		dest.writeParcelable(mClotheDetailInfo, flags);
		dest.writeByte((byte) (mIsCelsius ? 1 : 0));
		dest.writeInt(mWidthCommentView);
		dest.writeInt(mAdapterIndex);
		dest.writeInt(mColWidthPx);
		dest.writeInt(mSepalatorWidthPx);
		dest.writeInt(mDetailListHeight);
		dest.writeString(weatherJson);
		dest.writeByte((byte) (isUpdated ? 1 : 0));
		dest.writeByte((byte) (isRefresh ? 1 : 0));
		dest.writeInt(mFirstDispMode);
		dest.writeInt(mCurrentDispMode);
		dest.writeInt(mCurrentDaySelect);
		dest.writeInt(mCurrentDetailSelect);
		// Written as int and narrowed back to short when read.
		dest.writeInt(mCurrentCharaIndex);
		dest.writeInt(curMainDetail);
		dest.writeByte((byte) (initializedMarqueeArea ? 1 : 0));
	}

	/**
	 * Recreates the manager through the Parcel constructor.
	 */
	public static final Parcelable.Creator<MainActivityViewManager> CREATOR = new Parcelable.Creator<MainActivityViewManager>() {
		@Override
		public MainActivityViewManager createFromParcel(Parcel in) {
			return new MainActivityViewManager(in);
		}

		@Override
		public MainActivityViewManager[] newArray(int size) {
			return new MainActivityViewManager[size];
		}
	};

	/**
	 * 指定IDのImageViewを半透明にする
	 *
	 * @param rootView
	 * @param modeList ImageViewのID一覧
	 */
	public static void setLowAlpha(View rootView, int[] modeList) {
		// Dims each listed view to alpha 85 of 255, about one third, the opacity used for past
		// columns.
		for (int mode : modeList) {
			setLowAlpha(rootView, mode);
		}
	}

	public static void setLowAlpha(View rootView, int id) {
		ImageView imageView = (ImageView) rootView.findViewById(id);
		setLowAlpha(imageView);
	}

	/**
	 * Null views are skipped.
	 */
	public static void setLowAlpha(ImageView imageView) {
		if (imageView == null) return;
		imageView.setImageAlpha(MainActivityViewManager.PAST_DETAIL_ITEM_OPACITY);
	}

	/**
	 * Restores full opacity, 255.
	 */
	public static void resetImageAlpha(ImageView imageView) {
		if (imageView == null) return;
		imageView.setImageAlpha(255);
	}

}
