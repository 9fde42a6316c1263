/*
 * Shows a pager of article categories, loading them from a local cache or from the network. On
 * each resume that is not a return from a detail page, it requests a last-update timestamp. It
 * shows the cached list when that list is at least as new; otherwise it downloads the list, saves
 * it and shows it. Any request or parse failure falls back to the cached list, or to an error
 * dialog when nothing is cached. Impression and click logs collect in three lists while the screen
 * is open. They are restored from preferences in onCreate and sent in onPause, and a failed send
 * writes them back to preferences.
 */
package jp.co.solnevan.mtl.osharetenki.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.viewpager.widget.ViewPager;

import com.nshmura.recyclertablayout.RecyclerTabLayout;

import icepick.Icepick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.adapter.FashionChannelPagerAdapter;
import jp.co.solnevan.mtl.osharetenki.api.JSONLoader;
import jp.co.solnevan.mtl.osharetenki.api.WeatherAPI;
import jp.co.solnevan.mtl.osharetenki.db.dao.FashionChannelDao;
import jp.co.solnevan.mtl.osharetenki.db.dto.FashionChannelDto;
import jp.co.solnevan.mtl.osharetenki.dto.CustomDialogDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseFashionChannelCategoryDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseFashionChannelTopDto;
import jp.co.solnevan.mtl.osharetenki.fragment.CustomDialogFragment;
import jp.co.solnevan.mtl.osharetenki.fragment.FashionChannelFragment;
import jp.co.solnevan.mtl.osharetenki.lib.FashionChannelAccessor;
import jp.co.solnevan.mtl.osharetenki.lib.FirebaseAnalyticsAccessor;
import jp.co.solnevan.mtl.osharetenki.lib.OnModeChangeButtonListener;
import jp.co.solnevan.mtl.osharetenki.lib.OnModeChangeButtonScrollListener;
import jp.co.solnevan.mtl.osharetenki.task.APIResultListener;
import jp.co.solnevan.mtl.osharetenki.util.ChromeTabUtils;
import jp.co.solnevan.mtl.osharetenki.util.GsonUtils;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;
import jp.co.solnevan.mtl.osharetenki.util.ReproUtils;
import jp.co.solnevan.mtl.osharetenki.util.SingleLineOperator;
import jp.co.solnevan.mtl.osharetenki.util.ViewGroupUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import calvizo.core.util.StringUtil;

/**
 * ファッションチャンネル画面
 */
public class FashionChannelActivity extends RecruitWeatherBaseActivity implements CustomDialogFragment.CustomDialogListener {
    public static final String TAG = "FashionChannelActivity";
    /**
     * Intent extra key for the category id to show first. When the extra is absent, -1 is read,
     * and update then selects a page only if some category really has id -1.
     */
    public static final String INIT_CATEGORY = "init_category";
    
    /**
     * Set by invokeDetail just before the detail page opens. onResume reads it and clears it, so
     * the resume that follows that page keeps the current pager instead of reloading the
     * categories.
     */
    boolean isInvokeDetail = false;
    private boolean isUnitTest = false;
    public boolean isInvokeDetail() {
        return isInvokeDetail;
    }
    public void setInvokeDetail(boolean invokeDetail) {
        isInvokeDetail = invokeDetail;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //icepickのSaveInstanceを呼び出し
        Icepick.saveInstanceState(this, outState);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //icepickの状態復元を行う
        Icepick.restoreInstanceState(this, savedInstanceState);
        RecruitWeatherBaseActivity.initDensity(mBaseActivity, TAG + ",onCreate()");

        // レイアウト設定
        setContentView(R.layout.activity_main);
        mBaseActivity = this;
        // メニュー
        setDrawerWidth(mBaseActivity, (ViewGroup) findViewById(R.id.left_drawer));

        // The main container is emptied and refilled with the common contents parent. If the
        // layout has no main view, everything below is skipped: no toolbar, no mode button
        // listener and no restored logs.
        ViewGroup v = (ViewGroup) findViewById(R.id.main);

        if (v == null) {
            return;
        }
        v.removeAllViews();
        ViewGroup parent = (ViewGroup) getLayoutInflater().inflate(R.layout.common_contents_parent, v, false);
        v.addView(parent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // アクションバー設定
        setupActionBar(getString(R.string.header_title_select_channel));
        // ナビゲーションドロワー設定
        setupNavigationDrawer();

        // ▼▼▼ メニュー
        enableNavigationDrawer(true);
        syncDrawerToggle();

        setSimpleName(TAG);

        // Stored in a field because update reads it later, possibly from a network callback, to
        // choose the starting page.
        initCategory = getIntent().getIntExtra(INIT_CATEGORY, -1);

        ViewGroup contentsParent = (ViewGroup)findViewById(R.id.contents_parent);
        ViewGroup layout = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_contents_fashion_channel, contentsParent, false);
        // Any fashion_channel view already in the hierarchy is detached before the freshly
        // inflated layout is added, so the content parent never holds two copies.
        ViewGroup mainWrap = (ViewGroup) findViewById(R.id.fashion_channel);

        if (mainWrap != null) {
            ViewGroupUtils.removeView(mainWrap);
        }
        contentsParent.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // 天気表示に変更
        ImageView aSwitch = (ImageView) findViewById(R.id.weather_mode_button);
        // The mode button sends its analytics events and then only finishes this activity,
        // returning to the screen beneath it.
        aSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Analytics
                Bundle bundle = new Bundle();
                bundle.putString("mode", "to_weather");
                FirebaseAnalyticsAccessor.sendEvent("footer_button_tap", bundle);
                ReproUtils.track("mode_change_weather_tap");

                FashionChannelActivity.this.finish();
            }
        });

        ReproUtils.track("article_list_imp");

        // Logs left unsent by an earlier onPause are moved into memory, and the stored copy is
        // cleared right away. This way an entry is either in preferences or in the list, never
        // both, until onPause tries to send it again.
        String articleImp = PreferenceUtils.getArticleImpLogData(getApplicationContext());
        if (articleImp != null) {
            logArticleImps = GsonUtils.objectsFromJson(articleImp, WeatherAPI.LogImp.class);
            PreferenceUtils.setArticleImpLogData(getApplicationContext(), null);
        }

        String articleClick = PreferenceUtils.getArticleClickLogData(getApplicationContext());
        if (articleClick != null) {
            logArticleClicks = GsonUtils.objectsFromJson(articleClick, WeatherAPI.LogClick.class);
            PreferenceUtils.setArticleClickLogData(getApplicationContext(), null);
        }

        String categoryImp = PreferenceUtils.getCategoryImpLogData(getApplicationContext());
        if (categoryImp != null) {
            logCategoryImps = GsonUtils.objectsFromJson(categoryImp, WeatherAPI.LogCategoryImp.class);
            PreferenceUtils.setCategoryImpLogData(getApplicationContext(), null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        RecruitWeatherBaseActivity.initDensity(mBaseActivity, TAG + ",onResume()");
        // The flag is cleared on every resume, so only the single resume right after invokeDetail
        // skips the reload.
        if (!isInvokeDetail) {
            loadCategories();
        }
        isInvokeDetail = false;

        // The screen view is sent on every resume, including the one that skips the reload.
        FirebaseAnalyticsAccessor.sendScreenView("\u8a18\u4e8b\u4e00\u89a7", "article_list");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each non-empty log list is sent asynchronously. A response whose data.result is 0 or -2
        // clears the list; any other result keeps it in memory for the next pause. A transport
        // error stores the list as JSON in preferences, where the next onCreate picks it up.
        if (null != logArticleImps && logArticleImps.size() > 0) {
            FashionChannelAccessor.sendImpLog(getApplicationContext(), logArticleImps, new FashionChannelAccessor.FashionChannelListener() {
                @Override
                public void onSuccess(String response) {
                    Gson gson = new Gson();
                    LogResult result = gson.fromJson(response, LogResult.class);
                    if (result.data.result == 0 || result.data.result == -2) {
                        logArticleImps.clear();
                    }
                }
                @Override
                public void onError(int statusCode) {
                    Gson gson = new Gson();
                    PreferenceUtils.setArticleImpLogData(getApplicationContext(), gson.toJson(logArticleImps));
                }
            });
        }
        if (null != logArticleClicks && logArticleClicks.size() > 0) {
            FashionChannelAccessor.sendClickLog(getApplicationContext(), logArticleClicks, new FashionChannelAccessor.FashionChannelListener() {
                @Override
                public void onSuccess(String response) {
                    Gson gson = new Gson();
                    LogResult result = gson.fromJson(response, LogResult.class);
                    if (result.data.result == 0 || result.data.result == -2) {
                        logArticleClicks.clear();
                    }

                }
                @Override
                public void onError(int statusCode) {
                    Gson gson = new Gson();
                    PreferenceUtils.setArticleClickLogData(getApplicationContext(), gson.toJson(logArticleClicks));
                }
            });
        }
        if (null != logCategoryImps && logCategoryImps.size() > 0) {
            FashionChannelAccessor.sendCategoryImpLog(getApplicationContext(), logCategoryImps, new FashionChannelAccessor.FashionChannelListener() {
                @Override
                public void onSuccess(String response) {
                    Gson gson = new Gson();
                    LogResult result = gson.fromJson(response, LogResult.class);
                    if (result.data.result == 0 || result.data.result == -2) {
                        logCategoryImps.clear();
                    }

                }
                @Override
                public void onError(int statusCode) {
                    Gson gson = new Gson();
                    PreferenceUtils.setCategoryImpLogData(getApplicationContext(), gson.toJson(logCategoryImps));
                }
            });
        }
    }

    /**
     * Shape of the log-send response. It is parsed with a plain Gson, so these fields need no
     * Expose annotation. Only data.result is read, in onPause.
     */
    class LogResult {
        Data data;
    }

    class Data {
        int result;
        Error error;
    }

    class Error {
        String error_code;
        String message;
    }

    /**
     * Shows the spinner and starts the update-date request, whose listener decides between cache
     * and network. The isFinishing check keeps a request from starting for a screen that is
     * closing.
     */
    private void loadCategories() {

        // 安全策
        if (isFinishing()) {
            return;
        }

        ProgressBar progressBar = (ProgressBar) findViewById(R.id.loading);
        progressBar.setVisibility(View.VISIBLE);

        if (isUnitTest) {
            loadJSON(JSONLoader.getUnitTestJSON(getApplicationContext(), "timeline_test.json"));
        } else {
            JSONLoader.getFashionChannelUpdateFile(mContext, apiUpdateResultListener); //更新日の取得
        }
    }


    /**
     * Parsed by a Gson that skips fields without Expose, so lastupdate is filled only while it
     * keeps its annotation. A response without the key leaves it null.
     */
    class LastUpdate {
        @Expose
        Long lastupdate;
    }
    /**
     * First stage of loading. Blank JSON, a syntax error or a null parse result all lead to
     * failProcess. Otherwise the server timestamp goes into dtoForSave.updated, where
     * apiTopResultListener later saves it alongside the downloaded list.
     */
    private APIResultListener apiUpdateResultListener = new APIResultListener() {
        @Override
        public void onResult(int apiMode, int status, String rawJSON) {
            boolean isTrue = true;
            if (StringUtil.isBlank(rawJSON)) {
                isTrue = false;
            } else {
                // レスポンス(更新チェック)
                if (dtoForSave == null) {
                    dtoForSave = new FashionChannelDto();
                }
                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                try {
                    LastUpdate lastUpdate = null;
                    try {
                        lastUpdate = gson.fromJson(rawJSON, LastUpdate.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    if (lastUpdate == null) {
                        isTrue = false;
                    } else {
                        Long lastupdate = lastUpdate.lastupdate;

                        dtoForSave.updated = lastupdate;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    isTrue = false;
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    isTrue = false;
                }
            }

            if (isTrue == true) {
                ApiResponseFashionChannelTopDto dto = null;
                // The labeled block lets a cache hit leave through break would and skip the list
                // request. For example, with a cached updatedAt of 1700 and a server lastupdate of
                // 1650, the cache is shown; with a server value of 1800, the list is fetched.
                would:
                {
                    FashionChannelDao dao = new FashionChannelDao(mContext);
                    dto = dao.extract();//保存済みの内容が返却された更新日以降ならそれを表示してbreakし、そうでなければ一覧を取得する

                    if (dto != null) {
                        // A null server timestamp skips the comparison, so the list is downloaded
                        // even when a cache exists.
                        if (dtoForSave.updated != null) {
                            if (dto.getUpdatedAt() >= dtoForSave.updated) {
                                update(dto);
                                break would;
                            }

                        }
                    }

                    JSONLoader.getFashionChannelTop(mContext, apiTopResultListener); //リストの取得

                }
            } else {
                failProcess();
            }
        }

        @Override
        public void onError(int apiMode, int status, String error, int statusCode) {
            failProcess();
        }
    };

    /**
     * 取得した一覧を保存して表示する
     */
    private APIResultListener apiTopResultListener = new APIResultListener() {
        @Override
        public void onResult(int apiMode, int status, final String rawJSON) {
            if (!StringUtil.isBlank(rawJSON)) {

                if (dtoForSave == null) {
                    dtoForSave = new FashionChannelDto();
                }

                SingleLineOperator.getInstance().leave(new SingleLineOperator.Operation() {
                    @Override
                    public void operate() {
                        // Guards the DAO construction, because the operation may run after this
                        // listener has returned.
                        if (mContext == null) {
                            return;
                        }
                        FashionChannelDao dao = new FashionChannelDao(mContext);
                        dao.resetAll();
                        dtoForSave.categoryId = -9999;
                        dtoForSave.page = 0;
                        dtoForSave.json = rawJSON;
                        dao.insert(dtoForSave);
                    }
                });

                // 解析に失敗したならエラー処理
                if (!loadJSON(rawJSON)) {
                    failProcess();
                }
            } else {
                failProcess();
            }
        }

        @Override
        public void onError(int apiMode, int status, String error, int statusCode) {
            failProcess();
        }
    };


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // 左上のボタン
        if (id == android.R.id.home) {
            // ナビゲーションドロワーが処理した場合は親メソッドを呼ばない
            if (mDrawerToggle != null && navigationDrawerEnabled) {
                if (mDrawerToggle.onOptionsItemSelected(item)) {
                    return true;
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    ///////////////////////////////////////////////////////////////////////////
    // ▼▼▼ ダイアログ
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onCustomDialogPosiClick(CustomDialogDto dto) {
        // Positive, negative and cancel actions on dialog 100 all run mCloseDialogListener, and
        // other dialog ids are ignored. The same code sits in all three handlers, so a change to
        // one must be repeated in the others.
        if (dto.dialog_id == 100) {
            mCloseDialogListener.onClick();
        }
    }

    @Override
    public void onCustomDialogNegaClick(CustomDialogDto dto) {
        if (dto.dialog_id == 100) {
            mCloseDialogListener.onClick();
        }
    }

    @Override
    public void onCustomDialogCancel(CustomDialogDto dto) {
        if (dto.dialog_id == 100) {
            mCloseDialogListener.onClick();
        }
    }

    /**
     * <pre>
     * データの取得失敗時に呼び出されるルーチン
     * </pre>
     *
     * <pre>
     * 保存済みデータがあれば表示、なければダイアログ（終了）
     * </pre>
     */
    private void failProcess() {

        FashionChannelDao dao = new FashionChannelDao(mContext);
        final ApiResponseFashionChannelTopDto dto = dao.extract();
        if (dto != null) {
            update(dto);
        } else {


            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProgressBar progressBar = (ProgressBar) findViewById(R.id.loading);
                    progressBar.setVisibility(View.INVISIBLE);

                    showFailedReceiveDataErrorFinishDialog(TAG);
                }
            });
        }

    }

    /**
     * Returns false only when Gson throws JsonSyntaxException or yields null, for example on the
     * literal input null. A true result means update has already been called with the parsed list.
     */
    private boolean loadJSON(String rawJSON) {
        // JSONの変換
        // DTOに変換（カテゴリDTO集）
        ApiResponseFashionChannelTopDto result = null;
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        try {
            result = gson.fromJson(rawJSON, ApiResponseFashionChannelTopDto.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            result = null;
        }

        if (result != null) {
            update(result);
            return true;
        } else {
            return false;
        }

    }

    /**
     * Builds one FashionChannelFragment per category on the calling thread, and touches views only
     * inside the posted Runnable. Every fragment shares one scroll listener, so scrolling any
     * category list reaches the same mode-button listener.
     */
    private void update(ApiResponseFashionChannelTopDto result) {
        if (result == null) {
            return;
        }

        ImageView weatherViewButton = (ImageView) findViewById(R.id.weather_mode_button);


        final OnModeChangeButtonListener onModeChangeButtonListener = new OnModeChangeButtonListener(mContext, weatherViewButton);
        final OnModeChangeButtonScrollListener onScrollListener = new OnModeChangeButtonScrollListener(onModeChangeButtonListener);
        final ArrayList<FashionChannelFragment> categoryFragments = new ArrayList<>();
        for (ApiResponseFashionChannelCategoryDto dto : result.getDatas()) {
            FashionChannelFragment fragment = FashionChannelFragment.newInstance(dto, onScrollListener);
            categoryFragments.add(fragment);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressBar progressBar = (ProgressBar) findViewById(R.id.loading);
                progressBar.setVisibility(View.INVISIBLE);

                RecyclerTabLayout recyclerTabLayout = (RecyclerTabLayout) findViewById(R.id.tabs);
                ViewPager mViewPager = (ViewPager) findViewById(R.id.pager);
                final FashionChannelPagerAdapter adapter = new FashionChannelPagerAdapter(getSupportFragmentManager(), categoryFragments);
                mViewPager.setAdapter(adapter);

                // 一致するカテゴリがなければ件数の位置になる
                int position;
                // Linear search for initCategory. With 5 categories and no match, the loop ends at
                // position 5, and that value is still passed to getCenterPosition to get the pager
                // item.
                for (position = 0; position < categoryFragments.size(); position++) {
                    if (categoryFragments.get(position).getCategoryId() == initCategory) {
                        break;
                    }
                }

                mViewPager.setCurrentItem(adapter.getCenterPosition(position));

                // Selecting a page cancels the shared scroll listener, marks and refreshes that
                // page, and queues a category impression only the first time that position is
                // selected. The adapter's per-position flag prevents duplicate entries.
                ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // The adapter is refreshed only once scrolling settles, never in
                        // mid-swipe.
                        if (state == ViewPager.SCROLL_STATE_IDLE) {
                            adapter.notifyDataSetChanged();

                        }
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        onScrollListener.onCancel();
                        adapter.setSelected(position, true);
                        adapter.refreshList(position);

                        //sendCategoryImpLog
                        boolean isSendCategoryImpLog = adapter.isSendCategoryImpLog(position);
                        int categoryId = adapter.getCategoryId(position);
                        if (!isSendCategoryImpLog) {
                            WeatherAPI.LogCategoryImp logCategoryImp = new WeatherAPI.LogCategoryImp();
                            logCategoryImp.setCategory_id(categoryId);
                            String log_date = getLogDate();
                            logCategoryImp.setLog_date(log_date);
                            logCategoryImp.setOs(1);
                            if (null == logCategoryImps) {
                                // The list is created lazily here, because onCreate assigns it
                                // only when preferences held pending entries.
                                logCategoryImps = new ArrayList<WeatherAPI.LogCategoryImp>();
                            }
                            logCategoryImps.add(logCategoryImp);
                            adapter.setSendCategoryImpLog(position, true);
                        }

                        ReproUtils.track("article_list_" + categoryId + "_imp");
                    }

                };
                mViewPager.addOnPageChangeListener(listener);
                // The first page was set before the listener was added, so this call runs the
                // selection logic by hand. Without it, the first category would get no impression
                // log and no refresh.
                listener.onPageSelected(mViewPager.getCurrentItem());
                recyclerTabLayout.setUpWithViewPager(mViewPager);
                adapter.notifyDataSetChanged();
            }
        });
    }

    int initCategory;

    ArrayList<WeatherAPI.LogCategoryImp> logCategoryImps;

    /**
     * Formats the current instant as yyyy/MM/dd HH:mm:ss in the zone looked up by the ID JST. A
     * new formatter is built on each call, and the result is used as log_date for category
     * impressions.
     */
    public String getLogDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("JST"));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("JST"));
        String log_date = format.format(calendar.getTime());
        return log_date;
    }

    /**
     * Category 0 is ignored. For any other id, the flag is set before the tab opens, so the
     * onResume that follows the detail page keeps the current pager.
     */
    public void invokeDetail(int categoryId) {
        if (categoryId == 0) {
            return;
        }
        String url = WeatherAPI.getFashionChannelDetailURL(FashionChannelActivity.this, categoryId);
        isInvokeDetail = true;
        ChromeTabUtils.invoke(mContext, url);

    }

    ArrayList<WeatherAPI.LogImp> logArticleImps;

    ArrayList<WeatherAPI.LogClick> logArticleClicks;

    /**
     * Ignores null, creates the list on first use, and appends the entry for onPause to send.
     */
    public void setLogArticleImps(WeatherAPI.LogImp log) {

        if (null == log) {
            return;
        }

        if (null == logArticleImps) {
            logArticleImps = new ArrayList<WeatherAPI.LogImp>();
        }
        logArticleImps.add(log);
    }

    /**
     * Same pattern as setLogArticleImps, for the click list sent in onPause.
     */
    public void setLogArticleClicks(WeatherAPI.LogClick log) {
        if (null == log) {
            return;
        }

        if (null == logArticleClicks) {
            logArticleClicks = new ArrayList<WeatherAPI.LogClick>();
        }
        logArticleClicks.add(log);
    }


    /**
     * Shared by both request listeners. The update-date listener creates it if needed and sets
     * updated. The list listener then fills categoryId, page and json and inserts it, so the saved
     * row pairs the downloaded list with the timestamp from the preceding request.
     */
    private FashionChannelDto dtoForSave;

}
