/*
 * Shows four horizontally paged, enlarged outfit avatars in a dialog, one per entry of the passed
 * coordinate list, opening on the caller's chosen page. newInstance packs the page index, the list
 * and the centre of the tapped view into arguments, and onCreateDialog reads the index and list
 * back into fields. setViews, given the root view, gathers every page's views into the Avatar
 * holder, lays out the clothing-item labels, and starts a Glide load for each avatar image. Page
 * changes move the indicator dots, re-sync label visibility on the next main-loop pass and notify
 * an optional listener. A native ad is requested only when the device language is Japanese.
 */
package jp.co.solnevan.mtl.osharetenki.fragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.LoadAdError;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherBaseActivity;
import jp.co.solnevan.mtl.osharetenki.api.CoordinatesManager;
import jp.co.solnevan.mtl.osharetenki.ds.dao.CoordinatesDao;
import jp.co.solnevan.mtl.osharetenki.ds.entity.CoordImageFileNameDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseCoordinatesDataClotheDetailInfoDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseCoordinatesDataClothesDetailItemsDto;
import jp.co.solnevan.mtl.osharetenki.lib.AdMobManager;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;
import jp.co.solnevan.mtl.osharetenki.util.GlideWrapper;
import jp.co.solnevan.mtl.osharetenki.util.ReproUtils;
import jp.co.solnevan.mtl.osharetenki.util.ZoomPageListener;
import jp.co.solnevan.mtl.osharetenki.widget.HorizontalPageScrollView;

import calvizo.core.util.DisplayUtil;

/**
 * Page state lives in the AVATAR holder and the coordinate list; each array slot and each list
 * entry at the same index describe the same page.
 */
public class MainAvatarZoomDialogFragment extends MainBaseDialogFragment {

    public static final String FRAGMENT_TAG = "MAIN_ZOOM_DIALOG";

    private static final String TAG = "MainAvatarZoomDialogFragment";

    /**
     * Fallback size in dp for the image area, used only when that view has no layout params;
     * DisplayUtil.dipToPx converts it to pixels.
     */
    private static final int ZOOM_PAGE_WIDTH = 280;
    private static final int ZOOM_PAGE_HEIGHT = 300;
    public static final String ARGUMENT_KEY_COORD_IMAGE_FILE_NAME_LIST = "ARGUMENT_KEY_COORD_IMAGE_FILE_NAME_LIST";
    public static final String ARGUMENT_KEY_CURRENT_CHARA_INDEX = "ARGUMENT_KEY_CURRENT_CHARA_INDEX";

    /**
     * Page count; it sizes every Avatar array, and the reload bounds check and the wrap-around
     * loading rely on it matching the four page ids in the layout.
     */
    private static final int AVATAR_NUM = 4;

    /**
     * Source of the layout metrics (design height, row intervals, label centres); setZoomPage
     * creates it with the default constructor if it is still null.
     */
    private ApiResponseCoordinatesDataClotheDetailInfoDto mClotheDetailInfo;
    /**
     * Read from arguments; entry i supplies the image file name, collection name, category id and
     * detail items for page i.
     */
    private ArrayList<CoordImageFileNameDto> mCoordImageFileNameList = null;
    /**
     * Page shown first; stays -1 until onCreateDialog reads the argument.
     */
    private int mCurrentCharaIndex = -1;
    private MainAvatarZoomDialogFragmentListener mMainAvatarZoomDialogFragmentListener;

    /**
     * Holds view references indexed by page number 0 to 3, filled once in setViews and read by
     * every loader and listener below.
     */
    private static class Avatar {
        ViewGroup mainAvatarZoom;
        LinearLayout avatarPagerZoom;

        View[] zoomPageImageLayoutView = new View[AVATAR_NUM];
        View[] zoomPageLayoutView = new View[AVATAR_NUM];
        TextView[] zoomCollectionName = new TextView[AVATAR_NUM];
        View[] zoomCollectionUnderLine = new View[AVATAR_NUM];
        LinearLayout[] zoomPageDetailItems = new LinearLayout[AVATAR_NUM];
        TextView[] zoomCategoryName = new TextView[AVATAR_NUM];

        ImageView[] zoomAvatarImageView = new ImageView[AVATAR_NUM];

        ProgressBar[] zoomLoadingProgressbar = new ProgressBar[AVATAR_NUM];
        ImageView[] zoomReloadImageView = new ImageView[AVATAR_NUM];

        View popupAd;

        ImageView[] avatarSignZoom = new ImageView[AVATAR_NUM];
    }

    /**
     * Assigned only in setViews; the delayed visibility runnable checks it for null before use.
     */
    private MainAvatarZoomDialogFragment.Avatar AVATAR;

    /**
     * Centre of the tapped view's visible rect, e.g. left 100, top 200, width 80, height 60 gives
     * x 140 and y 230; it is stored under the _X and _Y keys, which this class does not read
     * itself.
     */
    public static MainAvatarZoomDialogFragment newInstance(int currentCharaIndex, View animView, ArrayList<CoordImageFileNameDto> coordImageNames) {
        MainAvatarZoomDialogFragment fragment = new MainAvatarZoomDialogFragment();
        Bundle args = new Bundle();
        Rect r = new Rect();
        animView.getGlobalVisibleRect(r);
        int x = r.left + r.width() / 2;
        int y = r.top + r.height() / 2;
        args.putInt(ARGUMENT_KEY_CURRENT_CHARA_INDEX, currentCharaIndex);
        args.putParcelableArrayList(ARGUMENT_KEY_COORD_IMAGE_FILE_NAME_LIST, coordImageNames);
        args.putInt("_X", x);
        args.putInt("_Y", y);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.main_avatar_zoom;
    }

    /**
     * With no arguments the base dialog is returned untouched and the list and index keep their
     * defaults.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getArguments() == null) {
            return super.onCreateDialog(savedInstanceState);
        }
        mCoordImageFileNameList = getArguments().getParcelableArrayList(ARGUMENT_KEY_COORD_IMAGE_FILE_NAME_LIST);
        // The cast through short keeps only the low 16 bits, so page indices 0 to 3 pass
        // unchanged.
        mCurrentCharaIndex = (short) getArguments().getInt(ARGUMENT_KEY_CURRENT_CHARA_INDEX);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // From here the dialog's context serves the URL building, the DAO lookup and the ad load.
        mContext = dialog.getContext();
        RecruitWeatherBaseActivity.initDensity(mContext, TAG);
        return dialog;
    }

    /**
     * Optional; with no listener a page change only updates this dialog's own views.
     */
    public void setMainAvatarZoomDialogFragmentListener(MainAvatarZoomDialogFragmentListener mainAvatarZoomDialogFragmentListener) {
        mMainAvatarZoomDialogFragmentListener = mainAvatarZoomDialogFragmentListener;
    }

    /**
     * Order matters: the view arrays must be filled before setAvatarZoomLayout, which reads every
     * slot, and the ad section runs last because it may return early.
     */
    @Override
    protected void setViews(View root) {
        AVATAR = new MainAvatarZoomDialogFragment.Avatar();
        AVATAR.mainAvatarZoom = (ViewGroup)root;

        // ViewPager部分のレイアウト
        LinearLayout pagerArea = root.findViewById(R.id.pager_area);
        // LayoutInflater.inflate with a non-null root attaches the pager layout and returns
        // pagerArea itself, so the indicator lookups below search the whole pager area.
        AVATAR.avatarPagerZoom = (LinearLayout)mInflater.inflate(R.layout.main_avatar_zoom_pager, pagerArea);

        AVATAR.zoomPageLayoutView[0] = AVATAR.mainAvatarZoom.findViewById(R.id.main_avatar_zoom_page_layout_01);
        AVATAR.zoomPageLayoutView[1] = AVATAR.mainAvatarZoom.findViewById(R.id.main_avatar_zoom_page_layout_02);
        AVATAR.zoomPageLayoutView[2] = AVATAR.mainAvatarZoom.findViewById(R.id.main_avatar_zoom_page_layout_03);
        AVATAR.zoomPageLayoutView[3] = AVATAR.mainAvatarZoom.findViewById(R.id.main_avatar_zoom_page_layout_04);

        // Counter for the for-each loop; each page layout reuses the same child ids, so searching
        // inside one page finds that page's own views.
        int i = 0;

        for (View view : AVATAR.zoomPageLayoutView) {
            // 縮尺が変わる部分
            AVATAR.zoomPageImageLayoutView[i] = view.findViewById(R.id.main_avatar_zoom_page_image_layout);

            AVATAR.zoomCollectionName[i] = view.findViewById(R.id.main_avatar_zoom_page_collection_name_textview);
            AVATAR.zoomCollectionUnderLine[i] = view.findViewById(R.id.main_avatar_zoom_page_collection_underline);
            AVATAR.zoomPageDetailItems[i] = view.findViewById(R.id.main_avatar_zoom_page_detail_items_layout);
            AVATAR.zoomAvatarImageView[i] = view.findViewById(R.id.main_avatar_zoom_avatar_imageview);
            AVATAR.zoomLoadingProgressbar[i] = view.findViewById(R.id.main_avatar_zoom_loading_progressbar);
            AVATAR.zoomReloadImageView[i] = view.findViewById(R.id.main_avatar_zoom_reload_imageview);
            AVATAR.zoomReloadImageView[i].setOnClickListener(mZoomCoordReloadOnClickListener);
            // The page index is kept as the tag so the shared reload listener knows which page was
            // tapped.
            AVATAR.zoomReloadImageView[i].setTag(Integer.valueOf(i));

            AVATAR.zoomCategoryName[i] = view.findViewById(R.id.main_avatar_zoom_page_category_name_textview);
            i++;
        }

        AVATAR.avatarSignZoom[0] = AVATAR.avatarPagerZoom.findViewById(R.id.page1_zoom);
        AVATAR.avatarSignZoom[1] = AVATAR.avatarPagerZoom.findViewById(R.id.page2_zoom);
        AVATAR.avatarSignZoom[2] = AVATAR.avatarPagerZoom.findViewById(R.id.page3_zoom);
        AVATAR.avatarSignZoom[3] = AVATAR.avatarPagerZoom.findViewById(R.id.page4_zoom);

        // 広告スペース
        AVATAR.popupAd = AVATAR.mainAvatarZoom.findViewById(R.id.popup_ad_root);

        // ページ切り替えリスナーを登録
        HorizontalPageScrollView zoomPager = AVATAR.mainAvatarZoom.findViewById(R.id.avatar_zoom);
        // On a page change every dot is reset, then the current one is lit, label visibility is
        // re-synced, the listener is told, and a tracking event named after the page's coordinate
        // is sent.
        HorizontalPageScrollView.OnPageChangeListener pageListener = new HorizontalPageScrollView.OnPageChangeListener() {
            @Override
            public void onPageChanged(int currentPage, View view) {
                for (ImageView imageView : AVATAR.avatarSignZoom) {
                    imageView.setImageResource(R.drawable.fashion_select_off);
                }
                AVATAR.avatarSignZoom[currentPage].setImageResource(R.drawable.fashion_select_on);

                mZoomPageListener.onDisplayed(currentPage);

                if (mMainAvatarZoomDialogFragmentListener != null) {
                    mMainAvatarZoomDialogFragmentListener.onChange(currentPage);
                }
                ReproUtils.track("doll_"+ CoordinatesManager.getReproCoordinate(currentPage)+"_imp");
            }

            @Override
            public void onTaped(int currentPage, View view) {
            }
        };
        zoomPager.setOnPageChangedListener(pageListener);
        // Resets every page, starts the image loads and moves the pager to the starting page.
        setAvatarZoomLayout(root);

        ReproUtils.track("doll_imp");

        // For non-Japanese locales the ad space is hidden and setViews returns here, so no ad
        // request is made.
        if (!CommonUtilities.isJapaneseLang(mContext)) {
            AVATAR.popupAd.setVisibility(View.GONE);
            return;
        }

        // Same view id as popupAd, looked up from the root this time.
        final ViewGroup adFrameView = root.findViewById(R.id.popup_ad_root);

        // Two binders, one per layout; both map the same id names, so either inflated ad layout
        // fills the same slots.
        final AdMobManager.ViewBinder binderGoogle = new AdMobManager.ViewBinder.Builder(R.layout.main_avatar_zoom_ad_google)
                .mainImageId(R.id.ad_icon)
                .titleId(R.id.ad_title)
                .descriptionId(R.id.ad_description)
                .callToActionId(R.id.ad_cta)
                .build();
        final AdMobManager.ViewBinder binderFacebook = new AdMobManager.ViewBinder.Builder(AdMobManager.ViewBinder.MediationType.Facebook,R.layout.main_avatar_zoom_ad_facebook)
                .iconImageId(R.id.ad_icon)
                .titleId(R.id.ad_title)
                .descriptionId(R.id.ad_description)
                .callToActionId(R.id.ad_cta)
                .build();

        // 広告設定
        AdMobManager.loadNativeAd(mContext,
                "ca-app-pub-0000000000000000/0000000000",
                Arrays.asList(binderGoogle, binderFacebook),
                new AdMobManager.onAdLoadListener() {
                    @Override
                    public void onSuccess(View adView) {
                        // The frame is cleared first so it never holds more than one ad view.
                        adFrameView.removeAllViews();
                        adFrameView.addView(adView);
                    }

                    @Override
                    public void onFail(LoadAdError errorCode) {
                        errorCode.getCode();
                    }
                },
                new AdMobManager.onAdEventListener() {
                    @Override
                    public void onImpression() {
                        // 広告がインプレッションしたときに呼ばれる場合があります。
                    }

                    @Override
                    public void onTap() {
                        // 広告をタップしたときに呼ばれる場合があります。
                    }
                });
    }

    /**
     * Reloads the tapped page first, then the others in order; tapping page 2 reloads 2, 0, 1, 3.
     */
    private View.OnClickListener mZoomCoordReloadOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Integer position = (Integer)view.getTag();
            // A missing tag or an index outside 0 to 3 is ignored.
            if (position != null && position >= 0 && position < AVATAR_NUM) {
                reloadZoomCoordImages(position);
                for (int i = 0; i < AVATAR.zoomAvatarImageView.length; ++i) {
                    if (i != position) {
                        reloadZoomCoordImages(i);
                    }
                }
            }
        }
    };

    /**
     * Returns a page to its loading state, then starts a Glide load whose callbacks show either
     * the reload button or the image with its labels; nothing happens when the list is null or
     * empty.
     */
    private void reloadZoomCoordImages(int position) {
        if (mCoordImageFileNameList != null && mCoordImageFileNameList.size() > 0) {
            AVATAR.zoomLoadingProgressbar[position].setVisibility(View.VISIBLE);
            AVATAR.zoomReloadImageView[position].setVisibility(View.GONE);
            AVATAR.zoomPageLayoutView[position].setVisibility(View.VISIBLE);
            AVATAR.zoomAvatarImageView[position].setVisibility(View.GONE);
            AVATAR.zoomCategoryName[position].setVisibility(View.GONE);
            AVATAR.zoomCollectionName[position].setVisibility(View.GONE);
            AVATAR.zoomCollectionUnderLine[position].setVisibility(View.GONE);
            AVATAR.zoomPageDetailItems[position].setVisibility(View.GONE);

            View[] imageLoadingGones = {
                    AVATAR.zoomCollectionName[position],
                    AVATAR.zoomCollectionUnderLine[position],
                    AVATAR.zoomPageDetailItems[position]
            };

            // Reads list entry position, so the list needs an entry for every page that is
            // reloaded.
            String coordImageFileName = mCoordImageFileNameList.get(position).cloth_file_name;
            String imageUrl = CoordinatesManager.generateUrlCoordinateFolderImage(mContext, coordImageFileName);
            final int index = position;
            GlideWrapper.cancelAndLoad(mContext, imageUrl, AVATAR.zoomAvatarImageView[position], new RequestListener<Bitmap>() {
                // Returning false from either callback lets Glide go on and update the target
                // itself.
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    AVATAR.zoomLoadingProgressbar[index].setVisibility(View.INVISIBLE);
                    AVATAR.zoomReloadImageView[index].setVisibility(View.VISIBLE);
                    AVATAR.zoomAvatarImageView[index].setVisibility(View.GONE);
                    AVATAR.zoomCategoryName[index].setVisibility(View.GONE);
                    AVATAR.zoomCollectionName[index].setVisibility(View.GONE);
                    AVATAR.zoomCollectionUnderLine[index].setVisibility(View.GONE);
                    AVATAR.zoomPageDetailItems[index].setVisibility(View.GONE);

                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    AVATAR.zoomLoadingProgressbar[index].setVisibility(View.INVISIBLE);
                    AVATAR.zoomReloadImageView[index].setVisibility(View.GONE);
                    AVATAR.zoomAvatarImageView[index].setVisibility(View.VISIBLE);
                    AVATAR.zoomCategoryName[index].setVisibility(View.VISIBLE);
                    AVATAR.zoomCollectionName[index].setVisibility(View.VISIBLE);
                    AVATAR.zoomCollectionUnderLine[index].setVisibility(View.VISIBLE);
                    AVATAR.zoomPageDetailItems[index].setVisibility(View.VISIBLE);

                    return false;
                }
            });
        }
    }

    /**
     * Puts all four pages into the loading state and builds their label rows, then loads the
     * images starting from the current page.
     */
    private void setAvatarZoomLayout(View rootView) {
        for (int i = 0; i < AVATAR.zoomAvatarImageView.length; i++) {
            AVATAR.zoomLoadingProgressbar[i].setVisibility(View.VISIBLE); // ローディング表示
            AVATAR.zoomPageImageLayoutView[i].setVisibility(View.VISIBLE);
            AVATAR.zoomPageLayoutView[i].setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the image's space while the spinner shows.
            AVATAR.zoomAvatarImageView[i].setVisibility(View.INVISIBLE); // 画像表示に切り替わるまで見えないようにしておく
            AVATAR.zoomCategoryName[i].setVisibility(View.INVISIBLE); // 画像表示に切り替わるまで見えないようにしておく
            AVATAR.zoomCollectionName[i].setVisibility(View.GONE);
            AVATAR.zoomCollectionUnderLine[i].setVisibility(View.GONE);
            // Hidden here; becomes visible only after the page's image loads.
            AVATAR.zoomPageDetailItems[i].setVisibility(View.GONE); // setZoomPage(i)で中のviewのサイズが変わるので非表示からスタート
            AVATAR.zoomReloadImageView[i].setVisibility(View.GONE); // リロードボタン非表示

            AVATAR.zoomReloadImageView[i].setBackgroundResource(R.drawable.reload_bg);

            // Old rows are removed so setZoomPage does not add a second set on top of them.
            AVATAR.zoomPageDetailItems[i].removeAllViews();
            setZoomPage(i);
        }

        // Loading wraps past the end, so starting at index 2 the order is 2, 3, 0, 1, and the
        // visible page is requested first.
        if (mCoordImageFileNameList != null && mCoordImageFileNameList.size() > 0) {
            // 現在のキャラから順に読み込み、末尾を超えたら先頭に戻る
            int initPosition = mCurrentCharaIndex;
            for (int i = 0; i < AVATAR.zoomAvatarImageView.length; ++i) {
                // Wrap back to the first page once the index reaches the page count.
                if (AVATAR.zoomAvatarImageView.length <= initPosition) {
                    initPosition = 0;
                }
                String coordImageFileName = mCoordImageFileNameList.get(initPosition).cloth_file_name;
                String imageUrl = CoordinatesManager.generateUrlCoordinateFolderImage(mContext, coordImageFileName);
                final int position = initPosition;
                GlideWrapper.cancelAndLoad(mContext, imageUrl, AVATAR.zoomAvatarImageView[initPosition], new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        AVATAR.zoomLoadingProgressbar[position].setVisibility(View.INVISIBLE);
                        AVATAR.zoomReloadImageView[position].setVisibility(View.VISIBLE);
                        AVATAR.zoomAvatarImageView[position].setVisibility(View.GONE);
                        AVATAR.zoomCategoryName[position].setVisibility(View.GONE);
                        AVATAR.zoomCollectionName[position].setVisibility(View.GONE);
                        AVATAR.zoomCollectionUnderLine[position].setVisibility(View.GONE);
                        AVATAR.zoomPageDetailItems[position].setVisibility(View.GONE);

                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        AVATAR.zoomLoadingProgressbar[position].setVisibility(View.INVISIBLE);
                        AVATAR.zoomReloadImageView[position].setVisibility(View.GONE);
                        AVATAR.zoomAvatarImageView[position].setVisibility(View.VISIBLE);
                        AVATAR.zoomCategoryName[position].setVisibility(View.VISIBLE);
                        AVATAR.zoomCollectionName[position].setVisibility(View.VISIBLE);
                        AVATAR.zoomCollectionUnderLine[position].setVisibility(View.VISIBLE);
                        AVATAR.zoomPageDetailItems[position].setVisibility(View.VISIBLE);

                        return false;
                    }
                });
                initPosition++;
            }
        }

        HorizontalPageScrollView zoomPager = AVATAR.mainAvatarZoom.findViewById(R.id.avatar_zoom);
        // The indicator dots are set directly to the starting page here, as well as by the
        // page-change listener.
        zoomPager.setCurrentPage(mCurrentCharaIndex, true);
        setZoomIndicatorSign(mCurrentCharaIndex);
    }

    /**
     * Fills one page's collection name, category name and clothing rows, scaling design-pixel
     * spacing by the image area's height; for example a 900 px area against a design height of
     * 1200 gives ratio 0.75, so a 40-pixel interval becomes a 30 px margin.
     */
    private void setZoomPage(int position) {
        if (mCoordImageFileNameList != null && mCoordImageFileNameList.size() > 0
                && mCoordImageFileNameList.get(position) != null) {
            CoordImageFileNameDto zoomPageSource = mCoordImageFileNameList.get(position);
            if (zoomPageSource == null) {
                return;
            }

            if (mClotheDetailInfo == null) {
                mClotheDetailInfo = new ApiResponseCoordinatesDataClotheDetailInfoDto();
            }

            // 縮尺から画面とテキストの比率を決定
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) AVATAR.zoomPageLayoutView[3].findViewById(R.id.main_avatar_zoom_page_image_layout).getLayoutParams();
            if (lp == null) {
                lp = new RelativeLayout.LayoutParams(DisplayUtil.dipToPx(mContext, ZOOM_PAGE_WIDTH), DisplayUtil.dipToPx(mContext, ZOOM_PAGE_HEIGHT));
            }
            float ratio = (float)lp.height / (float)mClotheDetailInfo.height;

            // Line breaks are removed so the collection name shows on one line.
            final String zoomPageCollectionNameText = zoomPageSource.collection_name.replace("\n", "");
            AVATAR.zoomCollectionName[position].setText(zoomPageCollectionNameText);

            // With no detail items, only the collection name is set and the category text and rows
            // are left as they were.
            if (zoomPageSource.detail_items == null) {
                return;
            }

            // カテゴリ名
            CoordinatesDao coordinatesDao = new CoordinatesDao(mContext);
            String categoryName = coordinatesDao.getCategoryName(zoomPageSource.category_id.toString());
            AVATAR.zoomCategoryName[position].setText("- "+categoryName+" -");

            // Five items use interval_5_items, six use interval_6_items, and any other count,
            // including seven or more, uses interval_4_items_below.
            int intervalPix = mClotheDetailInfo.interval_4_items_below;
            int itemCount = mCoordImageFileNameList.get(position).detail_items.size();
            switch (itemCount) {
                case 5:
                    intervalPix = mClotheDetailInfo.interval_5_items;
                    break;
                case 6:
                    intervalPix = mClotheDetailInfo.interval_6_items;
                    break;
                default:
                    break;
            }
            int index = 0;
            for (ApiResponseCoordinatesDataClothesDetailItemsDto cloth : mCoordImageFileNameList.get(position).detail_items) {
                LinearLayout row = (LinearLayout)mInflater.inflate(R.layout.main_avatar_zoom_detail_item, AVATAR.zoomPageDetailItems[position], false);
                LinearLayout.LayoutParams rLp = (LinearLayout.LayoutParams)row.getLayoutParams();

                index++;
                // Every row but the last gets a bottom margin; with 5 items, rows 1 to 4 get one
                // and row 5 does not.
                if (index < itemCount) {
                    rLp.setMargins(0, 0, 0, (int)((float)intervalPix * ratio));
                }

                TextView name = row.findViewById(R.id.main_avatar_zoom_detail_item_name_textview);
                name.setText(cloth.name);

                AVATAR.zoomPageDetailItems[position].addView(row, rLp);
            }

            // Three or fewer items use center_3_items_below, otherwise center_4_items.
            int centerPix = mClotheDetailInfo.center_4_items;
            if (itemCount <= 3) {
                centerPix = mClotheDetailInfo.center_3_items_below;
            }

            // The top margin shifts the label block from the image centre, e.g. centre 700 with
            // height 1200 gives 100, times 0.75 is 75 px; non-positive values leave the margins
            // unchanged.
            if (centerPix > 0 && mClotheDetailInfo.height > 0) {
                int top = centerPix - mClotheDetailInfo.height / 2;
                top = (int)((float)top * ratio);
                LinearLayout clothesLayout = AVATAR.zoomPageDetailItems[position];
                LinearLayout.LayoutParams cllp = (LinearLayout.LayoutParams)clothesLayout.getLayoutParams();
                cllp.setMargins(lp.leftMargin, top, cllp.rightMargin, cllp.bottomMargin);
                clothesLayout.setLayoutParams(cllp);
            }
        }
    }

    /**
     * Posted to the main looper with no delay, so the update runs after the current page-change
     * callback returns.
     */
    private ZoomPageListener mZoomPageListener = new ZoomPageListener() {
        @Override
        public void onDisplayed(int newPosition) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (AVATAR != null &&
                            AVATAR.zoomAvatarImageView != null &&
                            AVATAR.zoomCollectionName != null &&
                            AVATAR.zoomPageDetailItems != null) {
                        // Labels follow the image: if the image is still loading (INVISIBLE) or
                        // failed (GONE), its labels are hidden.
                        int visibility = AVATAR.zoomAvatarImageView[newPosition].getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE;
                        AVATAR.zoomCategoryName[newPosition].setVisibility(visibility);
                        AVATAR.zoomCollectionName[newPosition].setVisibility(visibility);
                        AVATAR.zoomCollectionUnderLine[newPosition].setVisibility(visibility);
                        AVATAR.zoomPageDetailItems[newPosition].setVisibility(visibility);
                    }
                }
            }, 0);
        }
    };

    /**
     * Same dot logic as the page-change listener, used for the starting page.
     */
    private void setZoomIndicatorSign(int position){
        for (ImageView imageView : AVATAR.avatarSignZoom) {
            imageView.setImageResource(R.drawable.fashion_select_off);
        }
        AVATAR.avatarSignZoom[position].setImageResource(R.drawable.fashion_select_on);
    }

    /**
     * Receives the new page index, 0 to 3, after each page change.
     */
    public interface MainAvatarZoomDialogFragmentListener {
        void onChange(int position);
    }
}
