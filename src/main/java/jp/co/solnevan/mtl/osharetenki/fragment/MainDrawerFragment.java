/*
 * Drives the app's navigation drawer. It builds the menu, highlights the entry for the screen
 * named by mSimpleName, and rotates a promotional banner and a list of recommended apps and
 * outfits inside it. A tap in onClick only records the tapped view in pendingItem and closes the
 * drawer. The host's later call to onDrawerClosed, or onResume while a tap is still pending, pops
 * the back stack and performs the navigation. Banners come from cached regional notices with a
 * rotation index saved through Store, and recommendations come from DtoCache or from a JSONLoader
 * whose callback arrives in onResult or onError.
 */
package jp.co.solnevan.mtl.osharetenki.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.solnevan.mtl.osharetenki.Exclusive;
import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherActivity;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherBaseActivity;
import jp.co.solnevan.mtl.osharetenki.api.CoordinatesManager;
import jp.co.solnevan.mtl.osharetenki.api.DtoCache;
import jp.co.solnevan.mtl.osharetenki.api.JSONLoader;
import jp.co.solnevan.mtl.osharetenki.data.BannerControlData;
import jp.co.solnevan.mtl.osharetenki.data.LockStateCoordeManager;
import jp.co.solnevan.mtl.osharetenki.data.RecommendationsAppsStateManager;
import jp.co.solnevan.mtl.osharetenki.data.Store;
import jp.co.solnevan.mtl.osharetenki.db.dao.RecommendDao;
import jp.co.solnevan.mtl.osharetenki.db.dao.TwitterDao;
import jp.co.solnevan.mtl.osharetenki.db.dao.WebCheckDao;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseBannersDataBannersDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseRecommendationsDataRecommendationsDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseRecommendationsDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseRegionalNoticesDto;
import jp.co.solnevan.mtl.osharetenki.task.APIResultListener;
import jp.co.solnevan.mtl.osharetenki.util.ActionBarDrawerToggleEx;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;
import jp.co.solnevan.mtl.osharetenki.util.GlideWrapper;
import jp.co.solnevan.mtl.osharetenki.util.PostPeriodControl;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;
import jp.co.solnevan.mtl.osharetenki.util.RegionMatchControl;
import jp.co.solnevan.mtl.osharetenki.util.SingleLineOperator;
import jp.co.solnevan.mtl.osharetenki.widget.ImageViewEx;

/**
 * Implements View.OnClickListener for every menu entry, the banner and each recommendation row,
 * and APIResultListener for the recommendations load started in checkRecommendations and the
 * regional-notices completion.
 */
public class MainDrawerFragment extends BaseFragment implements View.OnClickListener, APIResultListener {

    public static final String TAG = "MainDrawerFragment";

    /**
     * Implemented by the fragment in R.id.main that must store its share data before the
     * collection screen replaces it; onDrawerClosed checks for it only when the collection entry
     * was chosen.
     */
    public interface SaveShareInfoListener {
        void onSaveShareInfo();
    }

    /** アニメーションの時間 */
    private final static int VIEW_ANIM_ALPHA_DURATION = 350;

    /**
     * Static, so the view tapped in onClick survives until onDrawerClosed or the next onResume
     * runs the navigation, and it is shared by every instance; it is set back to null once
     * handled.
     */
    private static View pendingItem;

    private LinearLayout baseLinearLayout;
    private LayoutInflater inflater;
    /**
     * Lets onResume skip the badge refresh on the first resume after creation and do it on every
     * later one.
     */
    private boolean isFirstResume = true;

    private ScrollView scroll;
    private BannerControlData bannerControl;

    private LinearLayout parentLinearLayout;

    // 今回表示しているバナーのDto
    private ApiResponseBannersDataBannersDto displayingBannerData;
    /**
     * Holds only the banners whose isSupported() passed in loadBanner; bannerControl's current
     * index points into this list, so the two are rebuilt together.
     */
    private ArrayList<ApiResponseBannersDataBannersDto> bannersList = new ArrayList<>();

    /**
     * Static id of the destination chosen in prePopBackStack, or 0 when going to or already on the
     * main screen; it is read once and reset by showMain.
     */
    private static int mNextItemId;

    /**
     * Example: after choosing Configuration from a sub-screen, mNextItemId is R.id.configuration,
     * so this returns false; because of the reset, a second call returns true.
     */
    public boolean showMain() {
        boolean result = (mNextItemId == R.id.drawer_main || mNextItemId == 0);
        // 毎回リセット
        mNextItemId = 0;
        return result;
    }

    private String mSimpleName;
    /**
     * Set by the host to the TAG of the fragment on screen; onClick, setShowingMenu and
     * prePopBackStack compare it with each destination's TAG so the current screen is neither
     * reopened nor popped.
     */
    public void setSimpleName(String name) {
        mSimpleName = name;
    }
    public String getSimpleName() {
        return mSimpleName;
    }

    public static MainDrawerFragment newInstance() {
        return new MainDrawerFragment();
    }

    private ImageViewEx bannerButton;
    private View drawerMainLayout;
    private View drawerMainButton;
    private View selectAreaLayout;
    private View selectAreaButton;
    private View collectionLayout;
    private View collectionButton;
    private View presentLayout;
    private View presentButton;
    private View shareLayout;
    private View shareButton;
    private View faqContactLayout;
    private View faqContactButton;
    private View configurationLayout;
    private View configurationButton;

    private View debugLayout;
    private View debugButton;

    private TwitterDao twitterDao;

    private WebCheckDao webCheckDao;

    private int mRecommendAppCount = 0;
    /**
     * Pool of 20 row views inflated up front for the Japanese locale; addViewRecommendItem takes
     * them in order through mRecommendAppCount and inflates extra rows once all are used.
     */
    private View[] mRecommendAppRows = new View[20];

    private Map<String, ApplicationInfo> appInfoMap;
    private List<ApiResponseRecommendationsDataRecommendationsDto> recommendations;
    private View loadingRecommendApp;
    private LinearLayout recommendAppsList;
    /**
     * Per-recommendation-id state from RecommendationsAppsStateManager; a value of 1 paints a row
     * in the normal colour, and anything else paints it in the new-arrivals colour.
     */
    private SparseIntArray appsStateMap;
    private View recommendLayoutView;
    private LinearLayout bannerArea;

    private RecommendDao recommendDao;

    private int mNewArrivalsRowColor;
    private int mNormalRowColor;

    // 未ロック状態のコーデ数
    private int lockNum = 0;

    /**
     * Badge images for 1 to 9 locked outfits plus a final star used for 10 or more;
     * updateCollectionBadge picks the entry at the count minus one, capped at the last index.
     */
    private static final int[] BADGE_TABLE = new int[] {
            R.drawable.main_navi_drawer_1,
            R.drawable.main_navi_drawer_2,
            R.drawable.main_navi_drawer_3,
            R.drawable.main_navi_drawer_4,
            R.drawable.main_navi_drawer_5,
            R.drawable.main_navi_drawer_6,
            R.drawable.main_navi_drawer_7,
            R.drawable.main_navi_drawer_8,
            R.drawable.main_navi_drawer_9,
            R.drawable.main_navi_drawer_star,
    };

    private ImageView collectionBadgeImageView;
    private View presentBadgeImageView;

    /**
     * Drops the installed-app map; checkRecommendations rebuilds it the next time badges are
     * refreshed, and until then the row tap handlers receive null.
     */
    public void clear() {
        if (appInfoMap != null) {
            appInfoMap.clear();
            appInfoMap = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 全ての親viewを解放する
        container.removeAllViews();

        super.onCreateView(inflater, container, savedInstanceState);
        mIsOnlyDefaultDensity = true;
        View view = inflater.inflate(R.layout.fragment_drawer, container, false);
        appsStateMap = RecommendationsAppsStateManager.getRecommendationsAppsState(mContext);
        mNewArrivalsRowColor = getResources().getColor(R.color.recommended_apps_new_arrivals_back);
        mNormalRowColor = getResources().getColor(R.color.recommended_apps_list_back);

        // Clears the shared click guard so that a flag left set earlier cannot block taps in the
        // new view.
        Exclusive.mOnClickExclusiveDrawerFlag = false;

        initViews(inflater, view);

        // loadBanner runs as an operation handed to SingleLineOperator.leave rather than inline;
        // showBanner is passed the same way in onResume and onDrawerClosed, so the banner steps
        // all go through this one operator.
        SingleLineOperator.getInstance().leave(new SingleLineOperator.Operation() {

            @Override
            public void operate() {
                loadBanner();
            }
        });

        // The inflater field and the three DAOs are assigned only after initViews, which therefore
        // uses its inflater parameter; resultRecommendations and addViewRecommendItem rely on
        // these fields.
        this.inflater = inflater;
        recommendDao = new RecommendDao(mContext);
        twitterDao = new TwitterDao(mContext);
        webCheckDao = new WebCheckDao(mContext);

        return view;
    }

    private void initViews(LayoutInflater inflater, View view) {
        // isJapaneseLang decides whether the recommendation area exists at all; otherwise
        // loadingRecommendApp and recommendAppsList stay null, which checkRecommendations tests
        // before using them.
        boolean isTargetLocale = CommonUtilities.isJapaneseLang(getWeatherActivity());

        if (isTargetLocale) {
            for (int i = 0; i < mRecommendAppRows.length; i++) {
                mRecommendAppRows[i] = inflater.inflate(R.layout.recommended_apps_row, null);
            }
            mRecommendAppCount = 0;
        }

        view.setOnClickListener(this);

        scroll = (ScrollView) view.findViewById(R.id.scroll);

        parentLinearLayout = (LinearLayout) view.findViewById(R.id.drawer_main_parent);
        // With a non-null root, inflate attaches the contents to parentLinearLayout and returns
        // that root, so baseLinearLayout is the parent layout now holding the inflated menu.
        baseLinearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_drawer_contents, parentLinearLayout);

        bannerButton = (ImageViewEx) baseLinearLayout.findViewById(R.id.banner);
        bannerButton.setOnClickListener(this);

        recommendLayoutView = baseLinearLayout.findViewById(R.id.drawer_recommend_app_area);
        if (!isTargetLocale) {
            recommendLayoutView.setVisibility(View.GONE);
        } else {
            recommendAppsList = (LinearLayout) baseLinearLayout.findViewById(R.id.recommended_apps_list);

            loadingRecommendApp = baseLinearLayout.findViewById(R.id.app_settings_recommend_app_loading_layout);
            loadingRecommendApp.setOnClickListener(this);
            loadingRecommendApp.setVisibility(View.GONE);
        }

        collectionBadgeImageView = (ImageView) baseLinearLayout.findViewById(R.id.app_settings_collection_badge_imageview);
        collectionBadgeImageView.setVisibility(View.GONE);
        presentBadgeImageView = baseLinearLayout.findViewById(R.id.app_present_badge_imageview);

        final String japanese = mContext.getString(R.string.label_app_settings_locale_japanese);

        bannerArea  = (LinearLayout) baseLinearLayout.findViewById(R.id.banner_area);
        drawerMainLayout  = baseLinearLayout.findViewById(R.id.drawer_main_layout);
        drawerMainButton = baseLinearLayout.findViewById(R.id.drawer_main);

        selectAreaLayout = baseLinearLayout.findViewById(R.id.select_area_layout);
        selectAreaButton = baseLinearLayout.findViewById(R.id.select_area);

        collectionLayout = baseLinearLayout.findViewById(R.id.collection_layout);
        collectionButton = baseLinearLayout.findViewById(R.id.collection);

        presentLayout = baseLinearLayout.findViewById(R.id.present_layout);
        presentButton = baseLinearLayout.findViewById(R.id.present);

        shareLayout = baseLinearLayout.findViewById(R.id.share_layout);
        shareButton = baseLinearLayout.findViewById(R.id.share);

        faqContactLayout = baseLinearLayout.findViewById(R.id.faq_contact_layout);
        faqContactButton = baseLinearLayout.findViewById(R.id.faq_contact);

        configurationLayout = baseLinearLayout.findViewById(R.id.configuration_layout);
        configurationButton = baseLinearLayout.findViewById(R.id.configuration);

        debugLayout = baseLinearLayout.findViewById(R.id.debug_log_layout);
        debugButton = baseLinearLayout.findViewById(R.id.debug_log);
        debugButton.setVisibility(View.GONE);

        // This is a separate test on the language preference: any value other than the Japanese
        // label widens the bottom margins of the menu entries, hides the present entry and swaps
        // the header and divider.
        if (!japanese.equals(PreferenceUtils.getLanguageParameterValue(mContext))) {
            ViewGroup.MarginLayoutParams params = null;

            params = (ViewGroup.MarginLayoutParams) selectAreaLayout.getLayoutParams();
            params.bottomMargin = (int) getResources().getDimensionPixelSize(R.dimen.drawer_list_item_margin_for_not_japanese);
            selectAreaLayout.setLayoutParams(params);

            params = (ViewGroup.MarginLayoutParams) collectionLayout.getLayoutParams();
            params.bottomMargin = (int) getResources().getDimensionPixelSize(R.dimen.drawer_list_item_margin_for_not_japanese);
            collectionLayout.setLayoutParams(params);

            presentLayout.setVisibility(View.GONE);

            params = (ViewGroup.MarginLayoutParams) shareLayout.getLayoutParams();
            params.bottomMargin = (int) getResources().getDimensionPixelSize(R.dimen.drawer_list_item_margin_for_not_japanese);
            shareLayout.setLayoutParams(params);

            params = (ViewGroup.MarginLayoutParams) faqContactLayout.getLayoutParams();
            params.bottomMargin = (int) getResources().getDimensionPixelSize(R.dimen.drawer_list_item_margin_for_not_japanese);
            faqContactLayout.setLayoutParams(params);

            params = (ViewGroup.MarginLayoutParams) configurationLayout.getLayoutParams();
            params.bottomMargin = (int) getResources().getDimensionPixelSize(R.dimen.drawer_list_item_margin_for_not_japanese);
            configurationLayout.setLayoutParams(params);

            view.findViewById(R.id.header_for_not_japanese).setVisibility(View.VISIBLE);
            view.findViewById(R.id.divider_for_japanese).setVisibility(View.GONE);
        }
        closeLoading();

        // ViewのAnimation設定
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(VIEW_ANIM_ALPHA_DURATION);
        baseLinearLayout.startAnimation(alphaAnimation);

        //ステータスバーと通知バーを含まないビューサイズを取得する。
        Rect rectangle= new Rect();
        Window window = getActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        Log.d("", "rect: " + rectangle);
    }

    // Badgeの更新を行う
    private void checkRecommendAndBadge() {
        // Clearing first means both badge counts read 0 until resultRecommendations rewrites them.
        // With cached recommendations this happens synchronously inside checkRecommendations, so
        // the two badge updates below see fresh counts. A network load leaves the badges hidden
        // until onResult.
        clearBadge();

        // コーデデータが存在しない場合、おすすめや未ロック数のバッジは表示しない
        int category_type_num = PreferenceUtils.getInt(mContext, "category_type_num", 0);
        // Returning here leaves the badges hidden, because clearBadge has already run.
        if (category_type_num <= 0) {
            return;
        }

        checkRecommendations();
        updateCollectionBadge();
        updatePresentBadge();
    }

    private void clearBadge() {
        if (collectionBadgeImageView != null) {
            collectionBadgeImageView.setVisibility(View.GONE);
        }
        // Removing these keys makes updateCollectionBadge and updatePresentBadge read their
        // default of 0, which hides both badges.
        PreferenceUtils.clearPreference(getWeatherActivity(), "add_coord_num_locks");
        PreferenceUtils.clearPreference(getWeatherActivity(), "new_extra_recommendation_num");
    }

    /**
     * Re-enables taps under the same lock that onClick holds and refreshes the badges. When
     * recommendations have been loaded, it also recomputes and saves their states into
     * appsStateMap, which sets the row colours.
     */
    public void onDrawerOpened() {
        synchronized (Exclusive.mOnClickExclusiveLock) {
            Exclusive.mOnClickExclusiveDrawerFlag = false;
        }
        checkRecommendAndBadge();

        if (recommendations != null) {
            appsStateMap = RecommendationsAppsStateManager.getStateAppsSetAndSave(mContext, recommendations);
        }
    }

    public void setShowingMenu() {
        // Does nothing before the view exists or before the host has set the screen name.
        if (mContext == null || drawerMainLayout == null || mSimpleName == null) {
            return;
        }
        int backgroundColor = ContextCompat.getColor(mContext, R.color.cover_view_enabled);
        // The entry whose fragment TAG equals mSimpleName gets the cover colour, and every other
        // entry gets 0, a transparent background; share has no highlight.
        drawerMainLayout.setBackgroundColor(RecruitWeatherFragment.TAG.equals(mSimpleName) ? backgroundColor : 0);
        selectAreaLayout.setBackgroundColor(SelectAreaFragment.TAG.equals(mSimpleName) ? backgroundColor : 0);
        collectionLayout.setBackgroundColor(CollectionListFragment.TAG.equals(mSimpleName) ? backgroundColor : 0);
        presentLayout.setBackgroundColor(PresentFragment.TAG.equals(mSimpleName) ? backgroundColor : 0);
        faqContactLayout.setBackgroundColor(HelpBrowserFragment.TAG.equals(mSimpleName) ? backgroundColor : 0);
        configurationLayout.setBackgroundColor(ConfigurationFragment.TAG.equals(mSimpleName) ? backgroundColor : 0);
    }

    /**
     * Performs the navigation recorded in pendingItem once the drawer has closed. When
     * prePopBackStack returns false, the activity is finishing and the method stops before the
     * banner rotation and badge refresh.
     */
    public void onDrawerClosed() {
        // Each reopen starts the menu scrolled to the top.
        scroll.scrollTo(0, 0);

        // These steps run only after recommendations have loaded: their states are saved and
        // RecommendDao's read update runs as the drawer closes.
        if (recommendations != null) {
            // drawerが閉じられたら状態を保存する
            RecruitWeatherActivityStateSave();
            recommendDao.updateRead(1);
        }

        if (pendingItem != null) {
            if (!prePopBackStack(pendingItem.getId())) {
                return;
            }
            switch (pendingItem.getId()) {
                case R.id.drawer_main:
                    // トップ画面に戻った以外では何もしない。
                    break;
                case R.id.banner:
                    // Acts on the banner at bannerControl's current index, the same one onClick
                    // checked. Type 1 opens the present screen, type 2 opens its web URL in a
                    // browser, and type 3 goes to RecruitWeatherFragment.doRegionalNoticeAction.
                    if (bannersList != null && bannerControl.getCurrent() >= 0 ) {
                        ApiResponseBannersDataBannersDto bannerData = bannersList.get(bannerControl.getCurrent());
                        if (1 == bannerData.type.intValue()) {
                            transitFragment(PresentFragment.newInstance());
                        } else if (2 == bannerData.type.intValue()) {
                            Uri uri = Uri.parse(bannerData.action.web.url);
                            startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        } else if (3 == bannerData.type.intValue()) {
                            RecruitWeatherFragment.doRegionalNoticeAction(getWeatherActivity(), appInfoMap, bannerData.action);
                        }
                    }
                    break;
                case R.id.select_area:
                    // This is the only entry opened for a result, using code 17.
                    transitFragmentForResult(SelectAreaFragment.newInstance(), 17);
                    break;
                case R.id.collection:
                    // Before leaving, the fragment in R.id.main is asked to save its share
                    // information if it implements SaveShareInfoListener.
                    Fragment noteFragment = getFragmentManager().findFragmentById(R.id.main);
                    if (noteFragment != null) {
                        if (noteFragment instanceof SaveShareInfoListener) {
                            // シェア情報を保存させる
                            ((RecruitWeatherFragment) noteFragment).onSaveShareInfo();
                        }
                    }
                    transitFragment(CollectionListFragment.newInstance());
                    break;
                case R.id.present:
                    transitFragment(PresentFragment.newInstance());
                    break;
                case R.id.share:
                    // シェアダイアログ
                    int width = RecruitWeatherBaseActivity.getContentsWidthPx() / 2;
                    int height = RecruitWeatherBaseActivity.getContentsHeightPx() / 2;
                    ShareSendDialogFragment fragment =
                            ShareSendDialogFragment.newInstance(width, height);
                    fragment.setTargetFragment(this, 18);
                    fragment.show(getFragmentManager(), ShareSendDialogFragment.TAG);
                    // Kept in the static Exclusive holder next to the click guard, where code
                    // outside this fragment can reach it.
                    Exclusive.mShareDialogFragment = fragment;
                    break;
                case R.id.faq_contact:
                    transitFragment(HelpBrowserFragment.newInstance());
                    break;
                case R.id.configuration:
                    transitFragment(ConfigurationFragment.newInstance());
                    break;
                case R.id.recommended_apps_row:
                    // DrawerLayoutを一旦閉じるよう指示
                    this.openNavigationDrawer(false);
                    if (pendingItem.getTag() != null && pendingItem.getTag() instanceof ApiResponseRecommendationsDataRecommendationsDto) {
                        ApiResponseRecommendationsDataRecommendationsDto dto = (ApiResponseRecommendationsDataRecommendationsDto)pendingItem.getTag();
                        // Outfit rows (a category other than "xx" and a wear id neither 0 nor 99)
                        // and plain apps both go to onRowTappedRecommendOrPresent. Web rows open
                        // their URL and are recorded in webCheckDao, so isAchievedRecommend
                        // reports them done on the next build.
                        if (dto.category_type != null && !dto.category_type.equals("xx")
                                && dto.wear_id != null && dto.wear_id.intValue() != 0 && !dto.wear_id.equals(99)) {
                            MainDrawerFragment.onRowTappedRecommendOrPresent(this, appInfoMap, dto, getGaCategoryName());
                        } else if (dto.web != null) {
                            Uri uri = Uri.parse(dto.web.url);
                            startActivity(new Intent(Intent.ACTION_VIEW, uri));
                            webCheckDao.insert(dto.web.url);
                        } else {
                            MainDrawerFragment.onRowTappedRecommendOrPresent(this, appInfoMap, dto, getGaCategoryName());
                        }
                    }
                    break;
                default: break;
            }
            // Cleared only after the navigation has run, so onResume will not replay it.
            pendingItem = null;
        } else {
            // With nothing pending, any destination left from an earlier prePopBackStack is
            // discarded, so showMain reports the main screen.
            mNextItemId = 0;
        }

        // Every close advances the rotation index and redraws the banner, so the next opening
        // shows the next valid banner.
        if (bannerControl != null) {
            bannerControl.setNext();
            SingleLineOperator.getInstance().leave(new SingleLineOperator.Operation() {

                @Override
                public void operate() {
                    showBanner(true);
                }
            });
        }

        // Badges are recomputed on every close as well as on every open.
        checkRecommendAndBadge();
    }

    /**
     * Saves recommendation states through RecommendationsAppsStateManager; unlike onDrawerOpened,
     * it discards the returned state map.
     */
    private void RecruitWeatherActivityStateSave() {
        RecommendationsAppsStateManager.getStateAppsSetAndSave(getWeatherActivity(), recommendations);
    }

    /**
     * Drawerで動き出す前に現在のFragmentを破棄します。
     * @param fragmentType 押されたViewのID
     */
    private boolean prePopBackStack(int fragmentType) {
        // For menu destinations other than share, records the destination in mNextItemId (0 when
        // the current screen is the main one) and calls popBackStackMain when more than one entry
        // is on the back stack. Outside RecruitWeatherActivity it finishes the activity and
        // returns false. Example: from the configuration screen with 3 entries, choosing
        // collection sets mNextItemId to R.id.collection, pops, and returns true.
        switch (fragmentType) {
            case R.id.drawer_main:
            case R.id.banner:
            case R.id.select_area:
            case R.id.collection:
            case R.id.present:
            case R.id.faq_contact:
            case R.id.recommended_apps_row:
            case R.id.configuration:
                mNextItemId = RecruitWeatherFragment.TAG.equals(mSimpleName)?0:fragmentType;
                if(getActivity() != null){
                    if(getActivity() instanceof RecruitWeatherActivity){
                        if (1 < getWeatherActivity().getFragmentManager().getBackStackEntryCount()) {
                            getWeatherActivity().popBackStackMain();
                        } else {
                            return true;
                        }
                    } else{
                        getActivity().finish();
                        return false;
                    }
                }
                break;
            // Share and unknown ids keep the current screen and leave no destination.
            default: mNextItemId = 0;
                break;
        }
        return true;
    }

    /**
     * Acts on a tapped recommendation. An outfit with a category and a positive wear id preloads
     * its images, hands the dto to RecruitWeatherActivity and opens AddCoordinateFragment. An
     * installed app is launched, and anything else opens its install link. It is public and
     * static, so the fragment and app map come in as arguments.
     */
    public static void onRowTappedRecommendOrPresent(
            BaseFragment fragment, Map<String, ApplicationInfo> appInfoMap, ApiResponseRecommendationsDataRecommendationsDto pData, String gaCategoryName) {
        if (fragment == null) {
            return;
        }
        Activity activity = fragment.getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Context context = activity.getApplicationContext();

        // 既インストール判定
        boolean isInstalled = false;

        // A null or empty map counts every app as not installed, which sends the user to the
        // install link.
        if (appInfoMap != null && appInfoMap.size() > 0) {
            isInstalled = appInfoMap.containsKey(pData.package_name);
        }
        // This test needs only a non-null category and a wear id above 0; the "xx" and 99
        // exclusions applied by the callers are not repeated here.
        if (pData.category_type != null && pData.wear_id != null && pData.wear_id.intValue() > 0) {
            // コーデ画像を事前に読み込み、コーデ追加画面へ遷移する
            CoordinatesManager.preloadCollectionDetailImages(context, pData.category_type, pData.wear_id);
            if (activity != null) {
                ((RecruitWeatherActivity) activity).setRecommendationDataDto(pData);
                fragment.transitFragment(AddCoordinateFragment.newInstance());
            }
        } else {
            Uri uri = null;
            if (isInstalled) {
                // getLaunchIntentForPackage returns null when the package has no launchable
                // activity, and then nothing starts.
                Intent intent = activity.getPackageManager().getLaunchIntentForPackage(pData.package_name);
                if (intent != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    fragment.startActivity(intent);
                }
            } else {
                // A non-empty install URL from the dto wins; otherwise a market URI is built from
                // the package name.
                if (pData.app_install_url != null && pData.app_install_url.length() > 0) {
                    // インストール用URLがあれば利用する
                    uri = Uri.parse(pData.app_install_url);
                } else {
                    // 存在しない場合は、package_name を元にアプリマーケットに飛ばす。
                    uri = Uri.parse("market://details?id=" + pData.package_name + "&referrer=tenki_201303");
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (intent != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    fragment.startActivity(intent);
                }
            }
        }
        if (pData.lockType != null && pData.lockType.intValue() > 1 && pData.lockType.intValue() != 3) {
            // ロック有り
            if (pData.isUnlocked) {
                // ロック解除後
            } else {
                // ロック未解除
            }
        }
    }

    @Override
    public void onResume() {
        // Re-enables taps and highlights the current screen. Badges refresh on every resume except
        // the first, the banner is redrawn, and the click listeners removed in onPause are
        // reattached.
        super.onResume();

        Exclusive.mOnClickExclusiveDrawerFlag = false;
        setShowingMenu();
        if (!isFirstResume) {
            checkRecommendAndBadge();
        }
        isFirstResume = false;

        SingleLineOperator.getInstance().leave(new SingleLineOperator.Operation() {

            @Override
            public void operate() {
                showBanner(true);
            }
        });

        CommonUtilities.setOnClickListeners(this, drawerMainButton, selectAreaButton, collectionButton,
                presentButton, shareButton, faqContactButton, configurationButton, bannerButton, debugButton);

        // Replays a navigation that was tapped but not yet cleared by onDrawerClosed.
        if(pendingItem != null){
            onDrawerClosed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaching the listeners stops menu taps while paused, and onResume attaches them again;
        // recommendation rows keep the listener set in addViewRecommendItem.
        CommonUtilities.setOnClickListeners(null, drawerMainButton, selectAreaButton, collectionButton, presentButton,
                shareButton, faqContactButton, configurationButton, bannerButton, debugButton);
    }

    private void checkRecommendations() {
        boolean isTargetLocale = CommonUtilities.isJapaneseLang(getWeatherActivity());

        if (!isTargetLocale) {
            return;
        }

        if (loadingRecommendApp == null) {
            return;
        }

        // Rebuilt on each check, so install state reflects apps added or removed since the last
        // opening.
        appInfoMap = CommonUtilities.getApplicationInfoMap(getWeatherActivity());

        // A cached dto is rendered at once. Otherwise a full JSON refresh starts with this
        // fragment as the listener, and the spinner shows until onResult or onError with type 9
        // hides it.
        ApiResponseRecommendationsDto pData = DtoCache.getRecommendationsDto(mContext);
        if (pData == null) {
            JSONLoader loader = new JSONLoader(mContext);
            loader.setJsonListener(this);
            loader.updateAll(false);
            loadingRecommendApp.setVisibility(View.VISIBLE);
        } else {
            resultRecommendations(pData);
        }
    }

    /**
     * Rebuilds bannersList from the cached regional notices and reloads the saved rotation state;
     * an invalid state is reset for the new list size, for example init(4) for four supported
     * banners. Nothing is drawn here, since showBanner does that.
     */
    private void loadBanner() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if(mContext == null){
            return;
        }

        // Cleared first, so a missing cache leaves an empty list rather than stale banners.
        bannersList.clear();
        ApiResponseRegionalNoticesDto pData = DtoCache.getRegionalNoticesDto(mContext);
        if (pData != null) {
            for (ApiResponseBannersDataBannersDto banners : pData.data.banners ) {
                if (banners.isSupported()) {
                    bannersList.add(banners);
                }
            }
        }
        bannerControl = Store.loadBanner(mContext);

        if(bannersList != null && (bannerControl != null) && !bannerControl.isValid()) {
            bannerControl.init(bannersList.size());
        }
    }

    /**
     * Shows the banner at the current rotation index, or the next valid one. A banner is valid
     * when it is supported, listed for the current language, inside its period and matching the
     * user's region. The reflesh flag allows one retry: an IndexOutOfBoundsException clears the
     * stored rotation, reloads, and calls back with false, so it cannot recurse further.
     */
    private void showBanner(boolean reflesh) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // No current index means no banner; the area is hidden through the handler rather than
        // inline.
        if(bannersList == null || (bannerControl.getCurrent() < 0) ){
            handler.post(new Runnable(){
                @Override
                public void run() {
                    if(bannerArea != null){
                        bannerArea.setVisibility(View.GONE);
                    }
                }});
            return;
        }

        if(mContext == null){
            return;
        }

        String locale = PreferenceUtils.getLanguageParameterValue(mContext);
        final String japanese = mContext.getString(R.string.label_app_settings_locale_japanese);
        boolean isValid = false;

        if (!japanese.equals(locale)) {
            // 日本以外では、表示否
            handler.post(new Runnable(){
                @Override
                public void run() {
                    if(bannerArea != null){
                        bannerArea.setVisibility(View.GONE);
                    }
                }});
            return;
        }

        try {
            ApiResponseBannersDataBannersDto pData = bannersList.get(bannerControl.getCurrent());

            // 期間が有効か否か検証
            PostPeriodControl postPeriodControl = new PostPeriodControl();
            RegionMatchControl recionMatchControl = new RegionMatchControl(mContext);

            if (pData != null) {
                isValid = (pData.isSupported() && pData.locales.contains(locale)
                        && postPeriodControl.init(pData.term).isValid(mContext) && recionMatchControl.isMatch(pData.regions));
            }

            if(!isValid) {
                // 安全のため最大回数を設ける
                for(int i = 0; i < bannersList.size() * 2; i++) {
                    bannerControl.setNext();
                    pData = bannersList.get(bannerControl.getCurrent());
                    if (pData != null) {
                        isValid = (pData.isSupported() && pData.locales.contains(locale)
                                && postPeriodControl.init(pData.term).isValid(mContext) && recionMatchControl.isMatch(pData.regions));
                        // 日本語以外の場合は、type 1 のバナーはスキップする
                        if (isValid && 1 == pData.type.intValue() && !japanese.equals(locale)) {
                            isValid = false;
                        }
                        if (isValid) {
                            break;
                        }
                    }
                    pData = null;
                }
            }

            if(pData != null){
                // The bitmap callback posts to the main looper 50 ms later and shows the area and
                // button with the image, or hides both when the bitmap is null.
                final String pUrl = pData.image.url;

                GlideWrapper.getBitmap(mContext, pUrl, null, new GlideWrapper.OnGetBitmapListener() {
                    @Override
                    public void onGetBitmap(final Bitmap bitmap){
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (bitmap == null) {
                                    if(bannerArea != null){
                                        bannerArea.setVisibility(View.GONE);
                                    }
                                    if (bannerButton != null) {
                                        bannerButton.setVisibility(View.GONE);
                                    }
                                } else {
                                    if(bannerArea != null){
                                        bannerArea.setVisibility(View.VISIBLE);
                                    }
                                    if (bannerButton != null) {
                                        bannerButton.setVisibility(View.VISIBLE);
                                        bannerButton.setImageBitmap(bitmap);
                                    }
                                }
                            }
                        }, 50);
                    }
                });

                displayingBannerData = pData;
            } else {
                handler.post(new Runnable(){
                    @Override
                    public void run() {
                        if(bannerArea != null){
                            bannerArea.setVisibility(View.GONE);
                        }
                    }});

                displayingBannerData = null;
            }
            // Saving on every call persists the index reached, so the rotation continues across
            // drawer openings and restarts.
            Store.saveBanner(mContext, bannerControl);
        } catch (IndexOutOfBoundsException e) {
            Store.saveBanner(mContext, Store.loadBanner(mContext).clear());
            if (reflesh) {
                loadBanner();
                showBanner(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        synchronized (Exclusive.mOnClickExclusiveLock) {
            // ダイアログが開いているときは、メニュー選択させない
            if(Exclusive.mDialogFragment != null){
                return;
            }
            // すでにOnClick中の場合は反応しない
            if (Exclusive.mOnClickExclusiveDrawerFlag) {
                return;
            }

            Exclusive.mOnClickExclusiveDrawerFlag = true;

            // A new tap replaces any earlier unhandled one.
            pendingItem = null;
            switch (v.getId()) {
                case R.id.drawer_main:
                    if(!RecruitWeatherFragment.TAG.equals(mSimpleName)){
                        setPendingItem(v);
                    }
                    this.openNavigationDrawer(false);
                    break;
                case R.id.banner:
                    boolean pendingFlg = false;
                    if (bannersList != null&& bannerControl.getCurrent() >= 0) {
                        ApiResponseBannersDataBannersDto pData = bannersList.get(bannerControl.getCurrent());
                        // アクションがある場合のみ、有効期限チェックを行う。
                        if ( (2 == pData.type.intValue()) || (3 == pData.type.intValue())) {
                            PostPeriodControl control = new PostPeriodControl(pData.term);
                            pendingFlg = !control.isValid(mContext);
                        }
                    }
                    if (pendingFlg) {
                        // 有効期限切れの場合に、有効期限切れのポップアップを表示させる
                        // 開いているメニューを閉じる
                        this.openNavigationDrawer(false);
                        CustomLayoutDialogFragment.newInstance(
                                0, R.layout.popup_expired_post, R.id.popup_title, 0, R.id.popup_close, 0, 0, true, null)
                            .show(getWeatherActivity());
                    } else {
                        setPendingItem(v);
                        this.openNavigationDrawer(false);
                    }
                    break;
                case R.id.select_area:
                    if(!SelectAreaFragment.TAG.equals(mSimpleName)){
                        setPendingItem(v);
                    }
                    this.openNavigationDrawer(false);
                    break;
                case R.id.collection:
                    if(!CollectionListFragment.TAG.equals(mSimpleName)){
                        setPendingItem(v);
                    }
                    this.openNavigationDrawer(false);
                    break;
                case R.id.present:
                    if(!PresentFragment.TAG.equals(mSimpleName)){
                        setPendingItem(v);
                    }
                    this.openNavigationDrawer(false);
                    break;
                case R.id.share:
                    // Share is always made pending, even when repeated, and it does not call
                    // disappearFragment.
                    pendingItem = v;
                    this.openNavigationDrawer(false);
                    break;
                case R.id.faq_contact:
                    if(!HelpBrowserFragment.TAG.equals(mSimpleName)){
                        setPendingItem(v);
                    }
                    this.openNavigationDrawer(false);
                    break;
                case R.id.configuration:
                    if(!ConfigurationFragment.TAG.equals(mSimpleName)){
                        setPendingItem(v);
                    }
                    this.openNavigationDrawer(false);
                    break;
                case R.id.recommended_apps_row:
                    pendingItem = v;
                    this.openNavigationDrawer(false);
                    // The tag is the dto set in addViewRecommendItem. disappearFragment runs for
                    // outfits and for any row without a Twitter target, so a non-outfit follow row
                    // keeps the current fragment.
                    ApiResponseRecommendationsDataRecommendationsDto dto = (ApiResponseRecommendationsDataRecommendationsDto)v.getTag();
                    if ((dto.category_type != null && !dto.category_type.equals("xx")
                        && dto.wear_id != null && dto.wear_id.intValue() != 0 && !dto.wear_id.equals(99))
                            || dto.twitter == null) {
                        disappearFragment();
                    }
                    break;
                default: break;
            }

            // The guard is released at the end of every accepted tap.
            Exclusive.mOnClickExclusiveDrawerFlag = false;
        }
    }

    /**
     * Records the destination and calls disappearFragment on the current screen before the drawer
     * closes.
     */
    private void setPendingItem(View v) {
        pendingItem = v;
        disappearFragment();
    }

    @Override
    public void onResult(int resultType, int resultCode, String jstr) {
        switch (resultType) {
            case 9:
                resultRecommendations(DtoCache.getRecommendationsDto(mContext));
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if(loadingRecommendApp != null){
                            loadingRecommendApp.setVisibility(View.GONE);
                        }

                        updateCollectionBadge();
                        updatePresentBadge();

                    }});
                break;
            default: break;
        }
    }

    /**
     * Example: a count of 4 shows BADGE_TABLE[3], the fourth image; 12 shows the star at the last
     * index; 0 or a negative value hides the badge.
     */
    private void updateCollectionBadge() {
        if (collectionBadgeImageView != null) {
            // 未ロック数（ロックが解除されてない数）未ロックのコーデがあればバッジを表示
            lockNum = PreferenceUtils.getInt(getWeatherActivity(), "add_coord_num_locks", 0);
            if (lockNum <= 0) {
                collectionBadgeImageView.setVisibility(View.GONE);
            } else {
                int badgeImageResId = 0;
                if (lockNum >= BADGE_TABLE.length) {
                    badgeImageResId = BADGE_TABLE[BADGE_TABLE.length - 1];
                } else {
                    badgeImageResId = BADGE_TABLE[lockNum - 1];
                }
                // 表示
                collectionBadgeImageView.setImageResource(badgeImageResId);
                collectionBadgeImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shown when the new-extra-recommendations count is positive; INVISIBLE rather than GONE keeps
     * its space in the layout.
     */
    private void updatePresentBadge() {
        if (presentBadgeImageView != null) {
            int extraRecommendationNum = PreferenceUtils.getInt(mContext, "new_extra_recommendation_num", 0);
            if (extraRecommendationNum > 0) {
                presentBadgeImageView.setVisibility(View.VISIBLE);
            } else {
                presentBadgeImageView.setVisibility(View.INVISIBLE);

            }
        }
    }

    /**
     * Renders the recommendation list and stores the two badge counts, and a null dto goes to
     * onError with type 9 so the area is hidden. Rows are built on the handler and only while the
     * drawer is open: in-period items not yet achieved come first and achieved ones after them,
     * with edge rows at the top and bottom. The counts are written on the calling thread before
     * the posted rows are built.
     */
    private void resultRecommendations(ApiResponseRecommendationsDto pData) {
        if (pData == null) {
            onError(9, -1, null, 0);
            return;
        }

        recommendations = CoordinatesManager.checkRecommendations(mContext, pData.data.recommendations);
        // おすすめ一覧のアイコンを事前ロードする。
        RecommendationsAppsStateManager.preloadRecommendAppIcons(mContext, recommendations);
        handler.post(new Runnable() {

            @Override
            public void run() {
                // tmpcnt is the last index, so -1 means an empty list and the area is hidden; it
                // also caps the loop at the list size.
                int tmpcnt = recommendations.size() - 1;
                if (tmpcnt >= 0) {
                    recommendLayoutView.setVisibility(View.VISIBLE);
                    recommendAppsList.removeAllViews();
                    // Resetting the pool counter lets the 20 pre-inflated rows be reused now that
                    // removeAllViews has detached them.
                    mRecommendAppCount = 0;

                    // Drawerが開いているときだけ行を追加する
                    if (!ActionBarDrawerToggleEx.isDrawerOpen()) {
                        // When the drawer is closed, the area stays visible but empty until the
                        // next build.
                        return;
                    }
                    // 先頭の端の行
                    inflater.inflate(R.layout.recommended_apps_row_edge, recommendAppsList);

                    PostPeriodControl postPeriodControl = new PostPeriodControl();
                    // The list is replaced by RecommendDao's wrapped version before filtering.
                    recommendations = recommendDao.getRecommendationWrapper(recommendations);
                    List<ApiResponseRecommendationsDataRecommendationsDto> doneRecommendations =
                            new ArrayList<ApiResponseRecommendationsDataRecommendationsDto>();

                    int i = 0;
                    boolean isSupported = false;
                    for (ApiResponseRecommendationsDataRecommendationsDto dto : recommendations) {
                        // Items that are unsupported, or outside their start, end and deletion
                        // dates, are skipped and do not count toward the cap.
                        isSupported = (dto.isSupported() && postPeriodControl.init(dto.start, dto.end, dto.deletedAt).isValid(mContext));
                        if (!isSupported) {
                            continue;
                        }
                        boolean isDone = isAchievedRecommend(dto, appInfoMap, webCheckDao, twitterDao);
                        if (isDone) {
                            // 達成済みは配列に貯めておく（未達成アイテムを先にリストに追加して達成済みを下側に表示させたい）
                            doneRecommendations.add(dto);
                        } else {
                            addViewRecommendItem(mContext, dto, appsStateMap, isDone);
                        }
                        i++;
                        if (i > tmpcnt) {
                            break;
                        }
                    }

                    // 達成済みのものを一番下に追加する。
                    for (ApiResponseRecommendationsDataRecommendationsDto dto : doneRecommendations) {
                        addViewRecommendItem(mContext, dto, appsStateMap, true);
                    }

                    // Counts only real rows, not edges or separator lines; with none, even the top
                    // edge is removed so no empty frame shows.
                    int recommendRow = 0;
                    for (int index = 0; index < recommendAppsList.getChildCount(); ++index) {
                        if (R.id.recommended_apps_row == recommendAppsList.getChildAt(index).getId()) {
                            recommendRow++;
                        }
                    }

                    if (recommendRow == 0) {
                        recommendAppsList.removeAllViews();
                        mRecommendAppCount = 0;
                    } else {
                        // 末尾の端の行
                        inflater.inflate(R.layout.recommended_apps_row_edge, recommendAppsList);
                    }

                } else {
                    recommendLayoutView.setVisibility(View.GONE);
                }
            }});
        // Both counts go to preferences for updateCollectionBadge and updatePresentBadge. The lock
        // count uses the unfiltered recommendations from the dto, and the new-app count comes from
        // the separately cached extra recommendations.
        PreferenceUtils.putInt(mContext, "add_coord_num_locks",
                LockStateCoordeManager.getLockCoordeNum(mContext, pData.data.recommendations));
        // 新着のおすすめアプリの数を覚えておく
        ApiResponseRecommendationsDto extraRecommendDto =
                DtoCache.getExtraRecommendDto(mContext);
        int newAppsNum = RecommendationsAppsStateManager.getNewAppsNum(mContext, extraRecommendDto);
        PreferenceUtils.putInt(mContext, "new_extra_recommendation_num", newAppsNum);
    }

    /**
     * おすすめアイテム1行を追加する
     * @param context 対象のコンテキスト
     * @param dto おすすめアプリのデータ
     * @param appStateMap おすすめアプリの状態
     * @param isDone 達成済みフラグ
     */
    private void addViewRecommendItem(Context context, ApiResponseRecommendationsDataRecommendationsDto dto, SparseIntArray appStateMap, boolean isDone) {
        // A separator goes in only when a row is already last. Example: the first row follows the
        // top edge alone (one child) and gets none; the second sees two children ending in a row
        // and gets a line.
        if (1 < recommendAppsList.getChildCount()) {
            // 前の行との区切り線
            if (R.id.recommended_apps_row == recommendAppsList.getChildAt(recommendAppsList.getChildCount() - 1).getId()) {
                inflater.inflate(R.layout.recommended_apps_row_line, recommendAppsList);
            }
        }

        View v;
        // The first 20 rows come from the pool, and the 21st and later are inflated fresh.
        if (mRecommendAppCount < mRecommendAppRows.length) {
            v = mRecommendAppRows[mRecommendAppCount++];
        } else {
            v = inflater.inflate(R.layout.recommended_apps_row, null);
        }

        View recommendedAppsRowNewBackView = v.findViewById(R.id.recommended_apps_row_new_back_view);
        if (recommendedAppsRowNewBackView != null) {
            // 新着のものは背景色を変える
            Integer appState = appStateMap.get(dto.recommendation_id.intValue());
            if (appState != null && appState.intValue() == 1) {
                recommendedAppsRowNewBackView.setBackgroundColor(mNormalRowColor);
            } else {
                recommendedAppsRowNewBackView.setBackgroundColor(mNewArrivalsRowColor);
            }
        }

        TextView recommendedAppsRowAppNameTextview = (TextView) v.findViewById(R.id.recommended_apps_row_app_name_textview);
        if (recommendedAppsRowAppNameTextview != null) {
            recommendedAppsRowAppNameTextview.setText(dto.app_name);
        }

        TextView recommendedAppsRowAppDescriptionTextview =
                (TextView) v.findViewById(R.id.recommended_apps_row_app_description_textview);
        if (recommendedAppsRowAppDescriptionTextview != null) {
            recommendedAppsRowAppDescriptionTextview.setText(dto.app_description);
        }

        String appIconUrl = ApiResponseRecommendationsDataRecommendationsDto.getIconUrl(dto);
        ImageView recommendedAppsRowAppIconImageview =
                (ImageView) v.findViewById(R.id.recommended_apps_row_app_icon_imageview);
        if (recommendedAppsRowAppIconImageview != null) {
            GlideWrapper.cancelAndLoad(context, appIconUrl, recommendedAppsRowAppIconImageview);
        }

        ImageView recommendedAppsRowDownloadIconImageview =
                (ImageView) v.findViewById(R.id.recommended_apps_row_download_icon_imageview);
        if (recommendedAppsRowDownloadIconImageview != null) {
            // Starts with the install icon, then swaps it for a lock on locked outfits, a check on
            // web items or a follow icon on Twitter items; unlocked outfits keep the install icon.
            recommendedAppsRowDownloadIconImageview.setBackgroundResource(R.drawable.recommend_install_icon_selector);

            if (dto.category_type != null && !dto.category_type.equals("xx")
                    && dto.wear_id != null && dto.wear_id.intValue() > 0
                    && !dto.wear_id.equals(99)) {
                // ロック未解除のコーデはロックアイコン
                if (!dto.isUnlocked) {
                    recommendedAppsRowDownloadIconImageview.setBackgroundResource(R.drawable.btn_present_locked_selector);
                }
            } else if (dto.web != null) {
                recommendedAppsRowDownloadIconImageview.setBackgroundResource(R.drawable.recommend_check_icon_selector);
            } else if (dto.twitter != null) {
                recommendedAppsRowDownloadIconImageview.setBackgroundResource(R.drawable.recommend_follow_icon_selector);
            }

            // Achieved rows hide the icon but keep its space.
            recommendedAppsRowDownloadIconImageview.setVisibility(isDone ? View.INVISIBLE : View.VISIBLE);
        }
        // The dto tag is what onClick and onDrawerClosed read back when the row is tapped.
        v.setTag(dto);
        v.setOnClickListener(this);
        recommendAppsList.addView(v);
    }

    /**
     * 達成しているおすすめかどうか判定します
     * @param dto おすすめのデータ
     * @param appInfoMap インストール済みアプリの情報
     * @param webCheckDao 公式サイトの確認状態
     * @param twitterDao フォロー状態
     * @return 達成済みならtrue
     */
    public static boolean isAchievedRecommend(ApiResponseRecommendationsDataRecommendationsDto dto, Map<String, ApplicationInfo> appInfoMap, WebCheckDao webCheckDao, TwitterDao twitterDao) {
        // Starts as achieved, so any case without the data to decide counts as done, such as a
        // plain app with a null or empty app map or a web item with no webCheckDao.
        boolean isDone = true;
        if (dto.category_type != null && !dto.category_type.equals("xx")
                && dto.wear_id != null && dto.wear_id.intValue() > 0
                && !dto.wear_id.equals(99)) {
            // コーデ
            if (!dto.isUnlocked) {
                isDone = false;
            } else if (dto.lockType != null && dto.lockType.equals(2)) {
                isDone = dto.isUnlocked;
            } else if (dto.web == null && dto.twitter == null && appInfoMap != null && appInfoMap.size() > 0) {
                isDone = appInfoMap.containsKey(dto.package_name);
            }
        } else if (dto.web != null && webCheckDao != null) {
            // 公式サイトチェック
            isDone = webCheckDao.isChecked(dto.web.url);
        } else if (dto.twitter != null && twitterDao != null) {
            // フォロー
            isDone = twitterDao.isFollowed(dto.twitter.screen_name);
        } else if (appInfoMap != null && appInfoMap.size() > 0) {
            // 通常アプリはインストールされているか
            isDone = appInfoMap.containsKey(dto.package_name);
        }

        return isDone;
    }

    @Override
    public void onError(int resultType, int resultCode, String jstr, int responseCode) {
        // Only type 9 is handled, and only while the activity is alive. The area is hidden, the
        // spinner removed, and the badges redrawn from whatever counts remain in preferences,
        // which clearBadge may have set to 0.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        switch (resultType) {
            case 9:
                resultRecommendationsGetError();
                loadingRecommendApp.setVisibility(View.GONE);
                updateCollectionBadge();
                updatePresentBadge();
                break;
            default:
                break;
        }
    }

    /**
     * The function that is called when recommendations API get error.
     */
    private void resultRecommendationsGetError() {
        recommendLayoutView.setVisibility(View.GONE);
    }

    @Override
    public void onStop() {

        CommonUtilities.cleanupOnClickListeners(collectionButton, faqContactButton);

        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Drops the view hierarchy and the button references; the loading view's listener is
        // removed before its reference is cleared.
        if(parentLinearLayout != null) {
            parentLinearLayout.removeAllViews();
            parentLinearLayout = null;
        }

        baseLinearLayout = null;

        if (loadingRecommendApp != null) {
            loadingRecommendApp.setOnClickListener(null);
            loadingRecommendApp = null;
        }
        bannerButton = null;

        selectAreaButton = null;
        collectionButton = null;
        presentButton = null;
        shareButton = null;
        faqContactButton = null;
        configurationButton = null;

        super.onDestroyView();
    }

    @Override
    public void onGetCompleteJson(String action) {
        // When the regional-notices JSON finishes, the banner list and rotation are rebuilt and
        // the banner is redrawn with one retry allowed.
        if("jp.co.solnevan.mtl.osharetenki.ActionGetRegionalNoticesJson".equals(action)) {
            loadBanner();
            showBanner(true);
        }
    }

    @Override
    public HashMap<String, String> getFaScreenInfo() {
        return null;
    }


    @Override
    public String getGaCategoryName() {
        // The category string this drawer passes to onRowTappedRecommendOrPresent.
        return "drawer";
    }
}
