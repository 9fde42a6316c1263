/*
 * Builds the shareable weather card. createView reads the chosen period, the composite outfit
 * image name and the cached weather JSON from preferences. It parses that JSON twice: once into
 * WeatherData and once with Gson for the area code and name. updateViews then fills the inflated
 * share_image_fragment layout, and the filled view is added as this layout's child. mWhen selects
 * which period's fields feed the telop, temperatures, rain probability, thumbnail and warning
 * badge. showCoordinate loads the composite image asynchronously, and its Glide callbacks swap the
 * image, spinner and reload button; onDraw paints a bitmap snapshot of the inflated child.
 */
package jp.co.solnevan.mtl.osharetenki.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.text.SimpleDateFormat;
import java.util.List;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherActivity;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherBaseActivity;
import jp.co.solnevan.mtl.osharetenki.api.CoordinatesManager;
import jp.co.solnevan.mtl.osharetenki.api.JSONParser;
import jp.co.solnevan.mtl.osharetenki.data.AreaData;
import jp.co.solnevan.mtl.osharetenki.data.WeatherData;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseTenkiDto;
import jp.co.solnevan.mtl.osharetenki.main.MainActivityViewManager;
import jp.co.solnevan.mtl.osharetenki.table.AlertCode;
import jp.co.solnevan.mtl.osharetenki.table.NumberToImage;
import jp.co.solnevan.mtl.osharetenki.table.TelopToImage;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;
import jp.co.solnevan.mtl.osharetenki.util.GlideWrapper;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;

import com.google.gson.Gson;

public class ShareImageLinearLayout extends LinearLayout {
    private static final String TAG = "ShareImageLinearLayout";
    private static final SimpleDateFormat mDateFormatMd = new SimpleDateFormat("M/d"); // "5/18"の部分

    private View myView;
    private Paint paint = new Paint();
    private ImageView mBaseImageView;
    private ImageView mCoordImageView;
    private View mCoordPleaseWaitView; // 合成画像が準備中のメッセージ表示
    /**
     * Period to show, read from the share_when preference: 1 is tonight, 2 is tomorrow, and 0 or
     * any other value is today.
     */
    private int mWhen = 0;
    /**
     * Name of the composite outfit image; null means there is none, which hides the coordinate
     * area and may show the please-wait message instead.
     */
    private String mCoordImageFileName = null;
    private ProgressBar mLoadingProgressBar;
    private ImageView mReloadImageView;    // リフレッシュ用
    /**
     * Set only by setWarn; at most one matching badge is shown, with emergency taking precedence
     * over warning and warning over advisory.
     */
    private boolean mIsEmergencyWarning = false;
    private boolean mIsWarning = false;
    private boolean mIsAdvisory = false;

    public ShareImageLinearLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Inflates with attachToRoot false so the view can be filled first and then added to this
     * layout explicitly, and returns that child. If preferences hold no usable JSON or it lacks an
     * area name, area stays null and updateViews leaves the layout unfilled.
     */
    public View createView(RecruitWeatherBaseActivity activity, final LayoutInflater inflater, ViewGroup parent, Bundle savedState) {
        View view = inflater.inflate(R.layout.share_image_fragment, parent, false);
        Context context = getContext();

        mWhen = PreferenceUtils.getInt(context, "share_when", 0);
        mCoordImageFileName = PreferenceUtils.getString(context, "share_coorde_image_file_name", null);
        String json = PreferenceUtils.getString(context, "share_weather_json", null);
        WeatherData weather = JSONParser.getWeatherDataFromAPI(context, json);

        // A second parse of the same JSON, used only to reach the area code and name that the null
        // checks below require.
        ApiResponseTenkiDto apiResponseTenkiDto = new Gson().fromJson(json, ApiResponseTenkiDto.class);
        AreaData area = null;
        if (apiResponseTenkiDto != null
                && apiResponseTenkiDto.data != null
                && apiResponseTenkiDto.data.weather != null
                && apiResponseTenkiDto.data.weather.area != null
                && apiResponseTenkiDto.data.weather.area.name != null) {
            // The raw JSON is passed along as the area's third value together with the code and
            // name.
            area = new AreaData(apiResponseTenkiDto.data.weather.area.code,
                    apiResponseTenkiDto.data.weather.area.name,
                    json);
        }
        updateViews(activity, view, area, weather);

        // Kept for onDraw, which does nothing until this is set.
        myView = view;
        addView(view);


        return view;
    }

    /**
     * Fills each part of the card from the chosen period's data. It returns at once if either
     * input is null. It also stops early for non-Japan areas when the background drawable cannot
     * be set, leaving the composite image and warning badges untouched.
     */
    private void updateViews(RecruitWeatherBaseActivity activity, View view, AreaData area, WeatherData weather) {
        if (weather == null || area == null) {
            return;
        }

        boolean isJapan = CommonUtilities.isJapan(area.area_code);
        Context context = activity.getApplicationContext();

        // エリア名をセット
        TextView areaNameTextView = (TextView) view.findViewById(R.id.share_send_area_name_text_view);
        areaNameTextView.setText(area.area_name);

        // メインテロップ
        int telopId = 0;            // テロップ
        int highTemp[] = null;      // 最高気温
        int lowTemp[] = null;       // 最低気温
        int rainProb[] = null;      // 降水確率
        boolean isCommentEmpty = false;
        int imageResourceId = 0;    // アイキャッチ
        // Each branch picks the telop, three number arrays and thumbnail for one period; only the
        // tomorrow branch reads its comment, so isCommentEmpty stays false for today and tonight.
        switch (mWhen) {
            case 1:     // 夜
                telopId = TelopToImage.convertShareMainTelopNight(weather.tonight_weather_code);
                // Night has its own telop mapping; a result of 0 means no night image for that
                // code, so the daytime mapping is used instead.
                if (telopId == 0) {
                    telopId = TelopToImage.convertShareMainTelop(weather.tonight_weather_code);
                }
                // The slot count (3, the number of image views in each row) is passed to every
                // converter so its output matches the views filled below.
                highTemp = NumberToImage.convertHighTmp(weather.tonight_high, HIGH_TEMP_IMAGE_VIEW_RES_IDS.length);
                lowTemp = NumberToImage.convertLowTmp(weather.tonight_low, LOW_TEMP_IMAGE_VIEW_RES_IDS.length);
                rainProb = NumberToImage.convertRain(weather.tonight_rainprob, RAIN_IMAGE_VIEW_RES_IDS.length);
                imageResourceId = R.drawable.share_thumbnail_tonight;
                break;
            case 2:     // 明日
                telopId = TelopToImage.convertShareMainTelop(weather.tomorrow_weather_code);
                highTemp = NumberToImage.convertHighTmp(weather.tomorrow_high, HIGH_TEMP_IMAGE_VIEW_RES_IDS.length);
                lowTemp = NumberToImage.convertLowTmp(weather.tomorrow_low, LOW_TEMP_IMAGE_VIEW_RES_IDS.length);
                rainProb = NumberToImage.convertRain(weather.tomorrow_rainprob, RAIN_IMAGE_VIEW_RES_IDS.length);
                isCommentEmpty = TextUtils.isEmpty(weather.tomorrow_comment);
                imageResourceId = R.drawable.share_thumbnail_tomorrow;
                break;
            case 0:     // 今日
            default:
                telopId = TelopToImage.convertShareMainTelop(weather.today_weather_code);
                highTemp = NumberToImage.convertHighTmp(weather.today_high, HIGH_TEMP_IMAGE_VIEW_RES_IDS.length);
                lowTemp = NumberToImage.convertLowTmp(weather.today_low, LOW_TEMP_IMAGE_VIEW_RES_IDS.length);
                rainProb = NumberToImage.convertRain(weather.today_rainprob, RAIN_IMAGE_VIEW_RES_IDS.length);
                imageResourceId = R.drawable.share_thumbnail_today;
                break;
        }

        // 日付を設定
        ViewGroup informationMain = (ViewGroup) view.findViewById(R.id.information_main);
        MainActivityViewManager.setInformationDateImages(context, informationMain, mWhen, weather);

        // アイキャッチを設定
        ImageView dayImageView = (ImageView) view.findViewById(R.id.share_send_day_image_view);
        dayImageView.setImageResource(imageResourceId);
        dayImageView.setVisibility(VISIBLE);

        // テロップを設定
        try {
            ImageView telopImageView = (ImageView) view.findViewById(R.id.telop_img_view);
            telopImageView.setImageResource(telopId);
            telopImageView.setVisibility(VISIBLE);
        } catch (Resources.NotFoundException e) {
            Log.d(TAG, String.format("テロップ画像が存在しない [mWhen]：%s", mWhen));
        }

        // 画像のImageViewを取得
        ImageView highTempImageViews[] = new ImageView[HIGH_TEMP_IMAGE_VIEW_RES_IDS.length];
        ImageView lowTempImageViews[] = new ImageView[LOW_TEMP_IMAGE_VIEW_RES_IDS.length];
        ImageView rainImageViews[] = new ImageView[RAIN_IMAGE_VIEW_RES_IDS.length];
        // Index i of each lookup array lines up with index i of the matching ID array, so the
        // converted values land in display order.
        for (int i = 0; i < HIGH_TEMP_IMAGE_VIEW_RES_IDS.length; ++i) {
            highTempImageViews[i] = (ImageView) view.findViewById(HIGH_TEMP_IMAGE_VIEW_RES_IDS[i]);
        }
        for (int i = 0; i < LOW_TEMP_IMAGE_VIEW_RES_IDS.length; ++i) {
            lowTempImageViews[i] = (ImageView) view.findViewById(LOW_TEMP_IMAGE_VIEW_RES_IDS[i]);
        }
        for (int i = 0; i < RAIN_IMAGE_VIEW_RES_IDS.length; ++i) {
            rainImageViews[i] = (ImageView) view.findViewById(RAIN_IMAGE_VIEW_RES_IDS[i]);
        }

        // 画像をセット
        NumberToImage.NumberImageSetter(highTempImageViews, highTemp, R.drawable.main_max_number_pink_hyphen, false);
        NumberToImage.NumberImageSetter(lowTempImageViews, lowTemp, R.drawable.main_min_number_blue_hyphen, false);
        NumberToImage.NumberImageSetter(rainImageViews, rainProb, R.drawable.humidity_number_navy_mid_hyphen, false);

        boolean isCelsius = CommonUtilities.isCelsius(context);

        // 背景画像を設定
        mBaseImageView = (ImageView) view.findViewById(R.id.base_image_view);
        // Japan with Celsius keeps the layout's own background, and Japan with Fahrenheit swaps in
        // the Japanese Fahrenheit base. Other regions get the English base for the current unit,
        // and their rain row is left-aligned.
        if (isJapan && !isCelsius) {
            RecruitWeatherActivity.setImageDrawable(activity, mBaseImageView, R.drawable.share_base_f_ja);
        }
        if (!isJapan) {
            int drawableId;
            if (isCelsius) {
                drawableId = R.drawable.share_base_c_en;
            } else {
                drawableId = R.drawable.share_base_f_en;
            }
            // If the drawable cannot be set, the remaining setup (composite image and warning
            // badges) is skipped.
            if (!RecruitWeatherActivity.setImageDrawable(activity, mBaseImageView, drawableId)) {
                return;
            }
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.rain_area);
            linearLayout.setGravity(Gravity.LEFT);
        }

        // 合成画像を設定
        View coordinateAreaView = view.findViewById(R.id.share_send_ｃoordinate_area);
        mCoordImageView = (ImageView) view.findViewById(R.id.share_send_ｃoord_image_view);
        mLoadingProgressBar = (ProgressBar) view.findViewById(R.id.share_send_loading_progressbar);
        mReloadImageView = (ImageView) view.findViewById(R.id.share_send_reload_image_view);
        mCoordPleaseWaitView = view.findViewById(R.id.coord_please_wait_text_view);
        if (mCoordImageFileName == null) {
            // 合成画像なしの場合、合成の準備中
            coordinateAreaView.setVisibility(View.INVISIBLE);
            // With no composite image, the please-wait text appears only when showing tomorrow and
            // its comment is empty; otherwise the area is simply blank.
            mCoordPleaseWaitView.setVisibility(isCommentEmpty ? View.VISIBLE : View.GONE);
        } else {
            // 合成画像ある場合
            coordinateAreaView.setVisibility(View.VISIBLE);
            mCoordPleaseWaitView.setVisibility(View.GONE);
            // Starts in the loading state: the image is hidden but keeps its space, the spinner is
            // shown and reload stays hidden until a failure.
            mCoordImageView.setVisibility(View.INVISIBLE);
            mLoadingProgressBar.setVisibility(View.VISIBLE);
            mReloadImageView.setVisibility(View.GONE);
            // Reload restores the loading state before retrying, because a failed load left the
            // image GONE and the spinner hidden.
            mReloadImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCoordImageView.setVisibility(View.INVISIBLE);
                    mLoadingProgressBar.setVisibility(View.VISIBLE);
                    mReloadImageView.setVisibility(View.GONE);
                    showCoordinate();
                }
            });
            showCoordinate();
        }

        // setWarn must run first because the checks below read the flags it sets; all three badges
        // are hidden before at most one is shown.
        setWarn(mWhen, weather);
        view.findViewById(R.id.emergency_warning_button).setVisibility(GONE);
        view.findViewById(R.id.warning_button).setVisibility(GONE);
        view.findViewById(R.id.advisory_button).setVisibility(GONE);
        if (mIsEmergencyWarning) {
            view.findViewById(R.id.emergency_warning_button).setVisibility(VISIBLE);
        } else if (mIsWarning) {
            view.findViewById(R.id.warning_button).setVisibility(VISIBLE);
        } else if (mIsAdvisory) {
            view.findViewById(R.id.advisory_button).setVisibility(VISIBLE);
        }
    }

    /**
     * Image view IDs for the three number slots of the high-temperature row, in display order; the
     * low and rain arrays below follow the same pattern, and each array's length sets the slot
     * count given to its converter.
     */
    private static final int HIGH_TEMP_IMAGE_VIEW_RES_IDS[] = {
        R.id.high_tmp_val1,
        R.id.high_tmp_val2,
        R.id.high_tmp_val3,
    };

    private static final int LOW_TEMP_IMAGE_VIEW_RES_IDS[] = {
            R.id.low_tmp_val1,
            R.id.low_tmp_val2,
            R.id.low_tmp_val3,
    };

    private static final int RAIN_IMAGE_VIEW_RES_IDS[] = {
            R.id.rain_val1,
            R.id.rain_val2,
            R.id.rain_val3,
    };

    /**
     * Only today (0) and tonight (1) have warning lists; tomorrow and any other value yield null,
     * so no badge is shown for them.
     */
    private List<String> getWarnList(int when, final WeatherData weatherData) {
        List<String> warnList = null;
        switch (when) {
            case 0:     // 今日
                warnList = weatherData.today_warn;
                break;
            case 1:     // 夜
                warnList = weatherData.tonight_warn;
                break;
            default:
                warnList = null;
        }
        return warnList;
    }

    private void setWarn(int when, final WeatherData weatherData) {
        // All three flags are cleared before anything else, so an earlier call's result never
        // carries over when the list is null.
        mIsEmergencyWarning = false;
        mIsWarning = false;
        mIsAdvisory = false;
        List<String> warnList = getWarnList(when, weatherData);
        if (warnList == null) {
            return;
        }
        mIsEmergencyWarning = AlertCode.hasEmergencyWarning(warnList);
        mIsWarning = AlertCode.hasWarning(warnList);
        mIsAdvisory = AlertCode.hasAdvisory(warnList);
    }

    /**
     * Builds the image URL from mCoordImageFileName and loads it into mCoordImageView through
     * GlideWrapper.cancelAndLoad, which also receives the file name. Both callbacks return false,
     * so Glide still updates the target itself; the callbacks only switch the spinner, image and
     * reload button.
     */
    private void showCoordinate() {
        Context context = getContext();
        String url = CoordinatesManager.generateUrlCoordinateFolderImage(context, mCoordImageFileName);
        GlideWrapper.cancelAndLoad(context, url, mCoordImageFileName, mCoordImageView, new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // On failure the image is removed, the spinner hidden and the reload
                        // button offered, whose click handler restarts the load.
                        if (mCoordImageView != null) {
                            mCoordImageView.setVisibility(GONE);
                        }
                        if (mLoadingProgressBar != null) {
                            mLoadingProgressBar.setVisibility(GONE);
                        }
                        if (mReloadImageView != null) {
                            mReloadImageView.setVisibility(VISIBLE);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        if (mCoordImageView != null) {
                            mCoordImageView.setVisibility(VISIBLE);
                        }
                        if (mLoadingProgressBar != null) {
                            mLoadingProgressBar.setVisibility(GONE);
                        }
                        if (mReloadImageView != null) {
                            mReloadImageView.setVisibility(GONE);
                        }
                        return false;
                    }
                });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (myView == null) return;

        // A new bitmap copy of the child is made on every draw pass and painted at the top-left
        // corner.
        Bitmap viewBitmap = getViewBitmap(myView);
        if (viewBitmap == null) return;
        canvas.drawBitmap(viewBitmap, 0, 0, paint);
    }

    /**
     * viewをBitmap化
     */
    public Bitmap getViewBitmap(View v) {
        // Copies the cache with createBitmap before caching is turned off, because disabling the
        // drawing cache releases the cached bitmap; returns null when the view yields no cache.
        v.setDrawingCacheEnabled(true);
        Bitmap cache = v.getDrawingCache();
        if (cache == null) return null;
        Bitmap bmp = Bitmap.createBitmap(cache);
        v.setDrawingCacheEnabled(false);

        return bmp;
    }

    public void destroy() {
    }
}
