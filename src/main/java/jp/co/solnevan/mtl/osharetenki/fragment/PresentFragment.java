/*
 * Shows the list of recommended apps. onCreateView sets up the action bar and drawer, creates the
 * DAO and resets a stored count. Each onResume posts a delayed task that builds the list once,
 * then fills it from the cached recommendations or from a JSONLoader request whose onResult
 * rereads the cache, and finally restores the scroll position saved in onPause. Entries are
 * filtered by supported OS and posting period before they reach the adapter. A tapped row is
 * checked against its period again and then passed to MainDrawerFragment or answered with an
 * expired-post popup.
 */
package jp.co.solnevan.mtl.osharetenki.fragment;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.solnevan.mtl.collections.ListUtils;
import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherBaseActivity;
import jp.co.solnevan.mtl.osharetenki.adapter.PresentAdapter;
import jp.co.solnevan.mtl.osharetenki.api.CoordinatesManager;
import jp.co.solnevan.mtl.osharetenki.api.DtoCache;
import jp.co.solnevan.mtl.osharetenki.api.JSONLoader;
import jp.co.solnevan.mtl.osharetenki.data.RecommendationsAppsStateManager;
import jp.co.solnevan.mtl.osharetenki.db.dao.RecommendDao;
import jp.co.solnevan.mtl.osharetenki.dto.CustomDialogDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseRecommendationsDataRecommendationsDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseRecommendationsDto;
import jp.co.solnevan.mtl.osharetenki.task.APIResultListener;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;
import jp.co.solnevan.mtl.osharetenki.util.PostPeriodControl;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;

/**
 * もっとアプリを表示する画面
 */
public class PresentFragment extends BaseFragment implements View.OnClickListener, APIResultListener, CustomDialogFragment.CustomDialogListener {

    /**
     * ログ表示用の TAG
     */
    public final static String TAG = "PresentFragment";

    /**
     * リスト
     */
    private ListView mListView;

    /**
     * アダプタ
     */
    private PresentAdapter mAdapter;

    /**
     * もっとアプリ DB
     */
    private RecommendDao recommendDao;

    /**
     * もっとアプリ Dto
     */
    private ApiResponseRecommendationsDto recommendationsDto = null;

    /**
     * アプリ情報マップ
     */
    private Map<String, ApplicationInfo> mAppInfoMap;

    /**
     * インスタンス
     */
    public static PresentFragment newInstance() {
        return new PresentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Empties the shared container left by the previous screen before the base class builds
        // into it.
        container.removeAllViews();    // addViewToLeftPane()より先に行う

        super.onCreateView(inflater, container, savedInstanceState);

        // 表示座標の調整
        mBaseActivity.setDrawerWidth(mBaseActivity, (ViewGroup) getActivity().findViewById(R.id.left_drawer));

        // コンテントエリア
        View parentView = inflater.inflate(R.layout.common_contents_parent, container, false);

        // アクションバー
        setupActionBar(parentView, getString(R.string.header_title_present));

        // DrawerToggleにタイトルをセットする
        mBaseActivity.setupNavigationDrawer();
        mBaseActivity.enableNavigationDrawer(true);
        mBaseActivity.syncDrawerToggle();

        // スクリーン名
        mBaseActivity.setSimpleName(TAG);

        // Resetting mParent makes setupViews inflate the content again for this new view.
        mParent = null;

        // onPause uses recommendDao, so the DAO must be created here, before the first pause.
        recommendDao = new RecommendDao(mContext);
        // 最終取得件数カウントはここでクリアしてOK。
        PreferenceUtils.putInt(mContext, "new_extra_recommendation_num", 0);
        return parentView;
    }

    /**
     * 画面のView部品セット(遅らせてもいい部品)
     */
    private void setupViews() {
        // Activityが画面から見えなくなった場合は処理中断
        if (mBaseActivity == null || mBaseActivity.isFinishing()) {
            return;
        }

        // 画面から見えない場合は処理中断
        View parentView = getView();
        if (parentView == null) {
            return;
        }

        // コンテントエリアに画面イメージを切り替える時は先頭のみ行う
        if (mParent != null) return;

        // コンテントエリア(色付き背景)
        mParent = (ViewGroup) parentView.findViewById(R.id.contents_parent);

        // 画面イメージを追加する
        mInflater.inflate(R.layout.fragment_contents_present, mParent);

        // リスト
        mListView = (ListView) parentView.findViewById(R.id.present_listview);
        // The adapter gets this fragment as its click listener, so taps on rows arrive in onClick.
        mAdapter = new PresentAdapter(mBaseActivity, this);
        mListView.setAdapter(mAdapter);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // After the 200 ms delay, setupViews must run first, because checkExtraRecommend writes to
        // mAdapter, which setupViews creates.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                setupViews();

                // The first resume loads the data; later resumes reuse the held dto but filter it
                // again, so posts whose period has ended since then drop out.
                if (recommendationsDto == null) {
                    getExtraRecommendJson();
                } else {
                    checkExtraRecommend(recommendationsDto);
                }
                callSetSelectionFromTop();
            }
        }, 200);

    }

    /**
     * Posted with no delay, so it runs only after the fill and adapter work in the current task; a
     * position of -1 means nothing was saved and nothing is restored.
     */
    private void callSetSelectionFromTop() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Activityが画面から見えなくなった場合は処理中断
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // 表示
                if (mListView != null && mListViewPosition >= 0) {
                    mListView.setSelectionFromTop(mListViewPosition, mListViewY);
                }
            }
        }, 0);
    }

    /**
     * -1 marks "no saved position"; onPause overwrites both values on every pause.
     */
    private int mListViewPosition = -1;
    private int mListViewY = -1;

    @Override
    public void onPause() {
        recommendDao.updateRead(2);

        // リスナースクロールのポジションの保存
        if (mListView != null && mListView.getChildCount() > 0) {
            // E.g. first visible item 5 scrolled up by 30 px saves 5 and -30, and
            // setSelectionFromTop(5, -30) later brings back the same pixel offset.
            mListViewPosition = mListView.getFirstVisiblePosition();
            mListViewY = mListView.getChildAt(0).getTop();
        } else {
            // An empty or missing list stores -1, so the next resume leaves the scroll position
            // alone.
            mListViewPosition = -1;
            mListViewY = -1;
        }

        super.onPause();
    }

    // もっとアプリリストのJSONを取得
    private void getExtraRecommendJson() {
        // 一定期間のキャッシュを取得
        recommendationsDto = DtoCache.getExtraRecommendDto(mContext);
        // On a cache miss the request runs through the loader, and the result comes back in
        // onResult or onError; on a hit the list is filled at once.
        if (recommendationsDto == null) {
            JSONLoader loader = new JSONLoader(mContext);
            loader.setJsonListener(this);
            loader.updateAll(false);
        } else {
            // リストと詳細のリソースを取得
            resultExtraRecommendJson();
        }
    }

    private void resultExtraRecommendJson() {
        // Returns quietly when no weather activity is attached, e.g. when a late loader result
        // arrives after the fragment has left its activity.
        RecruitWeatherBaseActivity activity = getWeatherActivity();
        if (activity == null) {
            return;
        }

        // ActionBarのメニューを再作成させる
        activity.invalidateOptionsMenu();

        // チェックして表示する
        checkExtraRecommend(recommendationsDto);
    }

    private void checkExtraRecommend(ApiResponseRecommendationsDto dto) {
        // 取得データの検証
        boolean isSetData = false;
        // Only a non-empty recommendation list changes the adapter; a null or empty response
        // leaves whatever the list already showed.
        if (dto != null && dto.data != null && !ListUtils.isEmpty(dto.data.recommendations)) {
            isSetData = true;
        }

        if (isSetData) {
            Context context = getWeatherActivity().getApplicationContext();
            // アプリ情報マップを取得
            mAppInfoMap = CommonUtilities.getApplicationInfoMap(context);
            mAdapter.setApplicationInfoMap(mAppInfoMap);

            // 座標チェック
            List<ApiResponseRecommendationsDataRecommendationsDto> recommendations = CoordinatesManager.checkRecommendations(context, dto.data.recommendations);
            // The app state map is built from the full response list, while the filtering below
            // starts from the coordinate-checked list.
            SparseIntArray extraRecommendStateMap = RecommendationsAppsStateManager.getStateAppsSetAndSave(context, dto.data.recommendations);

            mAdapter.setExtraRecommendStateMap(extraRecommendStateMap);

            PostPeriodControl postPeriodControl = new PostPeriodControl();

            // (OS版、投稿期間などでフィルタリングする)
            List<ApiResponseRecommendationsDataRecommendationsDto> rc = recommendDao.getRecommendationWrapper(recommendations);
            // An explicit iterator is used so that entries can be removed in place; continue skips
            // the period check for rows already removed.
            for (Iterator<ApiResponseRecommendationsDataRecommendationsDto> iterator = rc.iterator(); iterator.hasNext(); ) {
                ApiResponseRecommendationsDataRecommendationsDto wrapper = iterator.next();
                // サポートOS外なら除去する
                if (!wrapper.isSupported()) {
                    iterator.remove();
                    continue;
                }
                // 期間外なら除去する
                if (!postPeriodControl.init(wrapper.start, wrapper.end, wrapper.deletedAt).isValid(context)) {
                    iterator.remove();
                }
            }
            mAdapter.setExtraRecommendDto(rc);
        }
    }

    @Override
    public void onResult(int apiType, int statusCode, String apiResponseString) {
        switch (apiType) {
            // Only api type 13 is handled; the dto is reread from DtoCache instead of being parsed
            // from apiResponseString.
            case 13:
                recommendationsDto = DtoCache.getExtraRecommendDto(mContext);
                resultExtraRecommendJson();
                break;
        }
    }

    @Override
    public void onError(int apiType, int httpStatusCode, String apiResponseString, int errorCode) {
        RecruitWeatherBaseActivity activity = getWeatherActivity();
        if (activity == null) {
            return;
        }

        // エラーが発生した場合は、キャッシュを消去する
        RecruitWeatherFragment.removeJsonDiskCache(activity.getApplicationContext(), apiType);

        // アクティビティが終了状態の場合、処理を中断する
        if (activity.isFinishing()) {
            return;
        }

        // エラーコード毎の処理
        CustomDialogFragment newFragment = RecruitWeatherFragment.onErrorDistributedByResultCode(mContext, TAG, errorCode, mFinishListener);

        // APIタイプごとに処理を分岐
        if (newFragment == null) {
            newFragment = RecruitWeatherFragment.onErrorDistributedByAPIType(mContext, TAG, apiType, apiResponseString, errorCode, mFinishListener);
        }

        // ダイアログをだす
        if (newFragment != null) {
            showCustomDialogFragment(newFragment);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // The id of each row's root layout, whose tag carries the row's recommendation dto.
            case R.id.present_row_root_lyout:
                tapRow(v);
                break;
        }
    }

    private void tapRow(View v) {

        // 選択された行情報を返す
        if (v.getTag() != null && v.getTag() instanceof ApiResponseRecommendationsDataRecommendationsDto) {
            ApiResponseRecommendationsDataRecommendationsDto appRecommend = (ApiResponseRecommendationsDataRecommendationsDto) v.getTag();
            // The period is checked again at tap time, since the list was filtered at resume and a
            // post may have ended while the screen stayed open.
            PostPeriodControl ppc = new PostPeriodControl(appRecommend.start, appRecommend.end, appRecommend.deletedAt);
            if (!ppc.isValid(getWeatherActivity().getApplicationContext())) {
                // 有効期限切れ
                CustomLayoutDialogFragment
                        .newInstance(0, R.layout.popup_expired_post, R.id.popup_title,
                                0, R.id.popup_close, 0, 0, true, null)
                        .show(getWeatherActivity());
                return;
            }
            // Valid rows are handled by the shared routine used for the drawer's recommendations,
            // using the installed-app map and this screen's category name.
            MainDrawerFragment.onRowTappedRecommendOrPresent(this, mAppInfoMap, appRecommend, getGaCategoryName());
        }
    }

    @Override
    public void onDestroy() {
        // The adapter is detached from the list before its cleanup runs, so the list stops calling
        // into it first.
        if (mListView != null) {
            mListView.setAdapter(null);
            mListView = null;
        }
        if (mAdapter != null) {
            mAdapter.cleanup();
            mAdapter = null;
        }
        if (mAppInfoMap != null) {
            mAppInfoMap.clear();
            mAppInfoMap = null;
        }
        super.onDestroy();
    }

    @Override
    public void onTransitAnimationEnd() {
    }

    /**
     * @see CustomDialogFragment.CustomDialogListener#onCustomDialogPosiClick(CustomDialogDto)
     */
    @Override
    public void onCustomDialogPosiClick(CustomDialogDto data) {

        switch (data.dialog_id.intValue()) {
            // Dialog id 90 calls mFinishListener both on the positive button and on cancel, so
            // either way of closing that dialog ends the same way.
            case 90: {
                // ok時の処理を実装
                mFinishListener.onClick();
                break;
            }
        }

    }

    /**
     * @see CustomDialogFragment.CustomDialogListener#onCustomDialogNegaClick(CustomDialogDto)
     */
    @Override
    public void onCustomDialogNegaClick(CustomDialogDto data) {

        data.dialog_id.intValue();

    }

    /**
     * @see CustomDialogFragment.CustomDialogListener#onCustomDialogCancel(CustomDialogDto)
     */
    @Override
    public void onCustomDialogCancel(CustomDialogDto data) {

        switch (data.dialog_id.intValue()) {
            case 90: {
                // キャンセル時の処理を実装(タッチ外し、バックキー含む)
                mFinishListener.onClick();
                break;
            }
        }

    }

    @Override
    public HashMap<String, String> getFaScreenInfo() {
        // Returns null, as this screen adds no extra screen info.
        return null;
    }

    @Override
    public String getGaCategoryName() {
        return "present";
    }
}
