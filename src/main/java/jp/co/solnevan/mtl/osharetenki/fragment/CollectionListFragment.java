/*
 * Shows the user's coordinate collection as a four-column grid and sends taps on an item to a
 * detail screen, an add-coordinate screen or an expired-post popup. On the first resume after the
 * view is created, it reads official recommendations from cached API responses (Japanese language
 * only) and pops an unlock dialog for each newly unlocked one. It then joins the collection rows
 * stored in the local database with those recommendations, or with a locally cached map, and
 * filters them by posting period and lock state. It attaches image URLs and hands the result to
 * the adapter. Taps are ignored until the transition animation ends, and unlock popups are kept by
 * key so the dialog callbacks for id 180 can close them.
 */
package jp.co.solnevan.mtl.osharetenki.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherActivity;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherBaseActivity;
import jp.co.solnevan.mtl.osharetenki.adapter.CollectionListAdapter;
import jp.co.solnevan.mtl.osharetenki.api.CoordinatesManager;
import jp.co.solnevan.mtl.osharetenki.api.DtoCache;
import jp.co.solnevan.mtl.osharetenki.api.JSONLoader;
import jp.co.solnevan.mtl.osharetenki.data.LockStateCoordeManager;
import jp.co.solnevan.mtl.osharetenki.db.dao.CollectionDao;
import jp.co.solnevan.mtl.osharetenki.db.dao.UnlockDao;
import jp.co.solnevan.mtl.osharetenki.db.dto.CollectionDto;
import jp.co.solnevan.mtl.osharetenki.dto.CustomDialogDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseRecommendationsDataRecommendationsDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseRecommendationsDto;
import jp.co.solnevan.mtl.osharetenki.popup.DialogCollection;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;
import jp.co.solnevan.mtl.osharetenki.util.PostPeriodControl;
import jp.co.solnevan.mtl.osharetenki.util.ReproUtils;
import jp.co.solnevan.mtl.osharetenki.util.SingleLineOperator;

/**
 * コレクションリストフラグメントクラス
 */
public class CollectionListFragment extends BaseFragment implements CustomDialogFragment.CustomDialogListener {


    /**
     * Also registered with the activity as its simple name and passed as the tag of unlock
     * dialogs.
     */
    public static final String TAG = "CollectionListFragment";

    /** FireAnalyticsスクリーン名：コレクション */
    private final static String FA_SCREEN_NAME = "コレクション";
    private final static String FA_SCREEN_CLASS = "coordinate_collection";

    // 動的
    private boolean isWindowsAppeared = false;

    // メンバ変数
    private RecyclerView mRecyclerView;
    private GridLayoutManager mGridLayoutManager;
    private CollectionListAdapter mListAdapter;
    /**
     * Rows shown in the grid; makeListItem clears and refills this same list on each build.
     */
    private List<ApiResponseRecommendationsDataRecommendationsDto> mCollectionList;
    /**
     * Null means the cached API responses were not available; an empty list is used for
     * non-Japanese users, so the build still runs using only the local map.
     */
    private List<ApiResponseRecommendationsDataRecommendationsDto> mRecommendations;
    private static final int REQUEST_CODE_UPDATE = 1;

    /**
     * Static, so it is shared by every instance of this fragment; keys are category type
     * concatenated with wear id, filled in setupViews and cleared in onDestroy.
     */
    private static final Map<String, ApiResponseRecommendationsDataRecommendationsDto> mCollectionMap = new LinkedHashMap<>();
    /**
     * Limits the list build to the first resume after onCreateView, so returning from a detail or
     * add screen does not rebuild it.
     */
    private boolean mIsFirstResume = true;

    private CollectionDao collectionDao;

    /**
     * Remembers the image URL per category type plus wear id, so a later build reuses it instead
     * of generating it again.
     */
    private Map<String, String> signedImageUrlMap = new HashMap<>();

    /**
     * Open unlock popups keyed the same way as mCollectionMap; PopupListener looks them up here to
     * close them.
     */
    private final Map<String, CustomDialogFragment> popups = new LinkedHashMap<>();

    @Override
    public HashMap<String, String> getFaScreenInfo() {
        // Map.of is immutable, so it is copied into a HashMap to match the declared return type.
        return new HashMap<>(Map.of("FA_SCREEN_NAME", FA_SCREEN_NAME,
                "FA_SCREEN_CLASS", FA_SCREEN_CLASS));
    }

    public static CollectionListFragment newInstance() {
        CollectionListFragment fragment = new CollectionListFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clears whatever the container held before this fragment's layout is created.
        container.removeAllViews();
        super.onCreateView(inflater, container, savedInstanceState);
        mBaseActivity.setDrawerWidth(mBaseActivity, (ViewGroup)getActivity().findViewById(R.id.left_drawer));
        View layout = inflater.inflate(R.layout.common_contents_parent, container, false);

        // タイトル設定
        setupActionBar(layout, getString(R.string.header_title_collection));

        // ドロワーをセットアップ
        mBaseActivity.setupNavigationDrawer();
        mBaseActivity.enableNavigationDrawer(true);
        mBaseActivity.syncDrawerToggle();

        // タグを設定
        mBaseActivity.setSimpleName(TAG);

        // Reset so that a newly created view builds its list on its next resume.
        mIsFirstResume = true;

        // setupViews returns early while mParent is set; clearing it lets the content be inflated
        // into the new layout.
        mParent = null;
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Safe to call on every resume because setupViews skips work once mParent is set.
        setupViews();

        if (mIsFirstResume) checkAndMakeList();
        mIsFirstResume = false;
    }

    /**
     * アイテムをクリックした際のリスナー
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        /**
         * ウィンドウが出終わった後のみ有効
         */
        @Override
        public void onClick(View v) {
            // Set by onTransitAnimationEnd, so taps during the entry animation do nothing.
            if (!isWindowsAppeared) return;
            // The clicked view's tag must carry the recommendation DTO; any other tag is ignored.
            if (v.getTag()==null || !(v.getTag() instanceof ApiResponseRecommendationsDataRecommendationsDto)) return;

            Context ctx = getWeatherActivity().getApplicationContext();
            ApiResponseRecommendationsDataRecommendationsDto recommendation = (ApiResponseRecommendationsDataRecommendationsDto) v.getTag();

            // Preloading runs before the branch is chosen, so it also happens when the expired
            // popup is shown.
            CoordinatesManager.preloadCollectionDetailImages(ctx, recommendation.category_type, recommendation.wear_id);

            switch (v.getId()) {
                case R.id.ollection_list_item_cover_view:
                    // With start and end null, only deletion is checked; lockType 1 bypasses even
                    // that. For example, lockType 0 with a past deletedAt falls to the expired
                    // popup.
                    if (1==recommendation.lockType || new PostPeriodControl(null, null, recommendation.deletedAt).isValid(ctx)) {
                        // A null kind opens the detail screen; otherwise the DTO is stored on the
                        // activity, which is cast to RecruitWeatherActivity, before the add screen
                        // opens for a result.
                        if (1==recommendation.lockType || recommendation.kind==null) {
                            transitFragment(CollectionDetailFragment.newInstance(recommendation));
                        } else {
                            RecruitWeatherActivity rwa = (RecruitWeatherActivity)getWeatherActivity();
                            if (rwa!=null) {
                                rwa.setRecommendationDataDto(recommendation);
                                transitFragmentForResult(AddCoordinateFragment.newInstance(), REQUEST_CODE_UPDATE);
                            }
                        }
                    } else {
                        // Zero is passed for every layout id this popup does not use; the popup
                        // cannot be cancelled and is closed through popup_close.
                        int standardInflateSize = 0;
                        final boolean CANCELABLE = false;
                        final CustomLayoutDialogFragment popup = CustomLayoutDialogFragment.newInstance(
                                standardInflateSize, R.layout.popup_expired_post, R.id.popup_title,
                                standardInflateSize, R.id.popup_close, standardInflateSize, standardInflateSize,
                                CANCELABLE, null);
                        popup.show(getWeatherActivity());
                    }
                    break;

                // The locked cover checks the full posting window (start, end and deletion),
                // unlike the unlocked cover above.
                case R.id.collection_list_item_lock_cover_view:
                    if (new PostPeriodControl(recommendation.start, recommendation.end, recommendation.deletedAt).isValid(ctx)) {
                        // Marks the DTO with a campaign name before it reaches either screen.
                        recommendation.app2apps_campaign_name = "Coordinate";
                        if (recommendation.kind==null) {
                            transitFragment(CollectionDetailFragment.newInstance(recommendation));
                        } else {
                            RecruitWeatherActivity rwa = (RecruitWeatherActivity)getWeatherActivity();
                            if (rwa!=null) {
                                rwa.setRecommendationDataDto(recommendation);
                                transitFragmentForResult(AddCoordinateFragment.newInstance(), REQUEST_CODE_UPDATE);
                            }
                        }
                    } else {
                        int standardInflateSize = 0;
                        final boolean CANCELABLE = false;
                        final CustomLayoutDialogFragment popup = CustomLayoutDialogFragment.newInstance(
                                standardInflateSize, R.layout.popup_expired_post, R.id.popup_title,
                                standardInflateSize, R.id.popup_close, standardInflateSize, standardInflateSize,
                                CANCELABLE, null);
                        popup.show(getWeatherActivity());
                    }
                    break;
            }
        }
    };

    private void setupViews() {
        // Each guard leaves setup to a later resume when the activity or view is not ready, or
        // when the views already exist.
        if (mBaseActivity==null || mBaseActivity.isFinishing()) return;
        View contentsView = getView();
        if (contentsView==null) return;
        if (mParent!=null) return;

        mParent = (ViewGroup)contentsView.findViewById(R.id.contents_parent);
        // Inflated directly into mParent so the RecyclerView can be found under contentsView
        // below.
        mInflater.inflate(R.layout.fragment_contents_collection_list, mParent);

        collectionDao = new CollectionDao(mContext);

        // localキャッシュ
        CoordinatesManager.getCollectionList(mContext, mCollectionMap);

        mRecyclerView = (RecyclerView)contentsView.findViewById(R.id.collectionScroll);
        // Four columns, scrolling vertically and not reversed.
        mGridLayoutManager = new GridLayoutManager(mBaseActivity, 4, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mGridLayoutManager);

        mListAdapter = new CollectionListAdapter(mBaseActivity, onClickListener);
        mRecyclerView.setAdapter(mListAdapter);

        // makeListItem returns early while this is null, so building the list depends on
        // setupViews having run.
        mCollectionList = new ArrayList<ApiResponseRecommendationsDataRecommendationsDto>();
    }

    /**
     * checkRecommendations must run first so makeListItem sees the current mRecommendations.
     */
    private void checkAndMakeList() {
        checkRecommendations();
        // In the Japan time zone the list is built at once; otherwise the build is handed to
        // SingleLineOperator's leave as an operation.
        if (CommonUtilities.isJapanTimeZone()) {
            makeListItem();
        } else {
            SingleLineOperator.getInstance().leave(new SingleLineOperator.Operation() {
                @Override
                public void operate() {
                    makeListItem();
                }
            });
        }
    }

    public void makeListItem() {
        // Returns before setupViews has created the adapter and list.
        if (mListAdapter==null || mCollectionList==null) return;

        // 公式コレクションのサーバー取得に失敗した場合はアダプター設定のみ
        if (mRecommendations==null) {
            // With no server data, the adapter gets null and the grid shows nothing.
            mListAdapter.setList(null);
            return;
        }

        // Unlock popups are shown before the list is rebuilt.
        checkApp();

        mCollectionList.clear();
        // The order of database rows sets the order of items in the grid.
        ArrayList<CollectionDto> collections = collectionDao.extract();

        Context ctx = getWeatherActivity().getApplicationContext();
        ApiResponseRecommendationsDataRecommendationsDto recommendation;
        PostPeriodControl ppc = new PostPeriodControl();
        for (CollectionDto cd : collections) {

                recommendation = null;
                // Unlocked rows look in the server recommendations first and fall back to the
                // local map; lockType 1 rows use only the local map.
                if (1!=cd.lockType) {
                    for (ApiResponseRecommendationsDataRecommendationsDto rd : mRecommendations) {
                        // Calls equals on the database row's values, so categoryType and wearId of
                        // each row must be non-null.
                        if (cd.categoryType.equals(rd.category_type) && cd.wearId.equals(rd.wear_id)) {
                            recommendation = rd;
                            break;
                        }
                    }
                    if (recommendation == null) {
                        recommendation = mCollectionMap.get(cd.categoryType + cd.wearId);
                    }
                } else {
                    recommendation = mCollectionMap.get(cd.categoryType+cd.wearId);
                }

                if (recommendation != null) {
                    recommendation.collection_name = CoordinatesManager.getCollectionName(ctx, recommendation.category_type, recommendation.wear_id.intValue(), false);
                    recommendation.detail_message_android = CoordinatesManager.getCollectionMessage(ctx, recommendation.category_type, recommendation.wear_id);
                    // Lock state from the database row is written onto the shared DTO, which the
                    // click listener later reads.
                    recommendation.lockType = cd.lockType;
                    recommendation.isUnlocked = cd.isUnlocked;
                    // Kept only if not deleted and either unlocked or within start to end. For
                    // example, a row that is not unlocked and whose end has passed is dropped.
                    if (ppc.init(null, null, recommendation.deletedAt).isValid(ctx) && (recommendation.isUnlocked || ppc.init(recommendation.start, recommendation.end, null).isValid(ctx))) {
                        // 解除済みの投稿アプリは明示的 or ロック状態は期間無し
                        if ((1==recommendation.lockType) || (null!=recommendation.kind || recommendation.isUnlocked)) {
                            mCollectionList.add(recommendation);
                        }
                    }
                }
        }

        // signedImageUrlの付加
        for (ApiResponseRecommendationsDataRecommendationsDto data : mCollectionList ) {
            // Key is category type concatenated with wear id, the same key used by the unlock
            // popups.
            data.signedImageUrl = signedImageUrlMap.get(data.category_type+data.wear_id);
            if (null == data.signedImageUrl) {
                String [] colVals = CoordinatesManager.getCollections(ctx, data.category_type, data.wear_id);
                if (colVals != null) {
                    // The first value from getCollections is used as the image base name, with
                    // .png appended.
                    data.imageFileName = colVals[0] + ".png";
                    data.signedImageUrl = CoordinatesManager.generateUrlCoordinateFolderImage(ctx, data.imageFileName);
                }
                // Stored even when null; a null entry is looked up again on the next build.
                signedImageUrlMap.put(data.category_type + data.wear_id, data.signedImageUrl);
            }
        }

        mListAdapter.setList(mCollectionList);
    }

    /** アンロックコレクションチェック */
    public void checkApp() {
        // Nothing to check when the list is null or empty.
        if (mRecommendations==null || mRecommendations.size()<=0) return;

        Context ctx = getWeatherActivity().getApplicationContext();

        // The name map is keyed by category type plus wear id; a missing entry falls back to
        // getCollectionName below.
        Map<String, String> unlockMap = LockStateCoordeManager.getUnlockCollectionNameMap(ctx, mRecommendations);
        RecruitWeatherBaseActivity activity = getWeatherActivity();
        UnlockDao unlockDao = new UnlockDao(ctx);

        String packageName, unlockName;
        CustomDialogFragment popup;
        for (ApiResponseRecommendationsDataRecommendationsDto recommendation : mRecommendations) {
            packageName = recommendation.category_type + recommendation.wear_id;

            // Each unlocked recommendation is shown once, because updateDisplayed marks it right
            // after the popup opens.
            if (recommendation.isUnlocked && !unlockDao.isDisplayed(packageName)) {
                unlockName = unlockMap.get(packageName);

                if (unlockName==null) {
                    unlockName = CoordinatesManager.getCollectionName(ctx, recommendation.category_type, recommendation.wear_id.intValue());
                }

                // Dialog id 180 is the id the three dialog callbacks below respond to.
                popup = DialogCollection.getCoordUnlockedDialog(
                        mContext,
                        TAG,
                        false,
                        unlockName,
                        packageName,
                        180
                );
                // A second popup for the same key replaces the earlier entry in the map.
                popups.put(packageName, popup);
                popup.show(activity, popup);

                unlockDao.updateDisplayed(packageName);

                // One tracking event is sent per popup shown.
                ReproUtils.track("unlock_finish");
            }
        }
    }

    private void checkRecommendations() {
        // Non-Japanese users get an empty list and skip the cached API data entirely.
        boolean isJapanese = CommonUtilities.isJapaneseLang(getWeatherActivity());
        if (!isJapanese) {
            mRecommendations = new ArrayList<>();
            return;
        }

        // チェックしながら取得
        mRecommendations = null;
        // The DAO may not exist yet because setupViews creates it only once its view is ready.
        Context context = getWeatherActivity().getApplicationContext();

        // 公式コレクションリストの取得
        if (collectionDao==null) collectionDao = new CollectionDao(context);

        ApiResponseRecommendationsDto recommendationsDto = DtoCache.getRecommendationsDto(context);
        ApiResponseRecommendationsDto recommendExtraDto = DtoCache.getExtraRecommendDto(context);
        // Both cached responses are required; the extra recommendations are appended after the
        // main ones.
        if (recommendationsDto != null && recommendExtraDto != null) {
            mRecommendations = collectionDao.getRecommendationsListWrapper(recommendationsDto.data.recommendations);
            mRecommendations.addAll(collectionDao.getRecommendationsListWrapper(recommendExtraDto.data.recommendations));
        } else {
            // When either cache is missing, mRecommendations stays null and a reload of all JSON
            // is requested, so the grid stays empty for this build.
            new JSONLoader(context).updateAll(false);
        }
    }

    @Override
    public void onDestroy() {
        // Detaches the adapter and layout manager and drops the references held by this fragment.
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
            mRecyclerView.setLayoutManager(null);
            mRecyclerView = null;
        }
        mGridLayoutManager = null;
        if (mListAdapter != null) {
            mListAdapter.cleanup();
            mListAdapter = null;
        }
        if (mCollectionList != null) {
            mCollectionList.clear();
            mCollectionList = null;
        }
        // Every value is set to null before the shared map is cleared.
        for (String key : mCollectionMap.keySet()) mCollectionMap.put(key, null);
        mCollectionMap.clear();
        super.onDestroy();
    }

    @Override
    protected void onTransitAnimationEnd() {
        // From here on, taps in onClickListener are handled.
        isWindowsAppeared = true;
    }

    /** アンロックPUクリック */
    private void onClickCoordUnlockedPU(CustomDialogDto dto) {
        // str_param_01 is used as the key into popups, so it must equal the key the popup was
        // stored under.
        new PopupListener(dto.str_param_01).onClick();
    }

    private class PopupListener implements CustomDialogFragment.CustomListener {
        private String appPackage;

        PopupListener(String appPackage) {
            super();
            this.appPackage = appPackage;
        }


        @Override
        public synchronized void onClick() {
            // Synchronized on the listener; an unknown or already closed key does nothing.
            final CustomDialogFragment popup = popups.get(appPackage);
            if (popup==null) return;
            popup.close();
            popups.remove(appPackage);
        }
    }

    /** コーデアンロックダイアログ Positive押下 */
    @Override
    public void onCustomDialogPosiClick(CustomDialogDto customDialogDto) {
        // Positive and cancel both close the unlock popup; negative leaves it open.
        switch (customDialogDto.dialog_id) {
            case 180:
                onClickCoordUnlockedPU(customDialogDto);
                break;
        }
    }

    /** コーデアンロックダイアログ Negative押下 */
    @Override
    public void onCustomDialogNegaClick(CustomDialogDto customDialogDto) {
        switch (customDialogDto.dialog_id) {
            case 180:
                break;

        }
    }

    /** コーデアンロックダイアログ キャンセル */
    @Override
    public void onCustomDialogCancel(CustomDialogDto customDialogDto) {
        switch (customDialogDto.dialog_id) {
            case 180:
                onClickCoordUnlockedPU(customDialogDto);
                break;
        }
    }

    @Override
    public String getGaCategoryName() {
        // Same value as FA_SCREEN_CLASS.
        return "coordinate_collection";
    }
}
