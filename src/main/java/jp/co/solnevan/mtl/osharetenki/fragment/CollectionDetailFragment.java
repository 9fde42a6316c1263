/*
 * Shows one collection's detail: its name as the toolbar title, a message and an image.
 * newInstance stores the recommendation DTO as a Parcelable argument. onCreateView only inflates
 * the shared parent layout and sets up the toolbar and drawer, and onResume builds the content
 * once, guarded by mParent. The detail layout stays invisible until Glide reports the collection
 * image ready, and is hidden again if loading fails.
 */
package jp.co.solnevan.mtl.osharetenki.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.HashMap;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.api.CoordinatesManager;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseRecommendationsDataRecommendationsDto;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;
import jp.co.solnevan.mtl.osharetenki.util.GlideWrapper;

/**
 * コレクションの詳細Fragment
 */
public class CollectionDetailFragment extends BaseFragment {
    final private static String TAG = "CollectionDetailFragment";

    private static final String INTENT_EXTRA_KEY_RECOMMENDATIONS_DATA = "recommendations_data";


    public static CollectionDetailFragment newInstance(
            ApiResponseRecommendationsDataRecommendationsDto recommendationsDataDto) {
        CollectionDetailFragment fragment = new CollectionDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(INTENT_EXTRA_KEY_RECOMMENDATIONS_DATA, recommendationsDataDto);
        fragment.setArguments(args);
        return fragment;
    }

    public CollectionDetailFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any views already in the container are removed before this fragment's layout is created.
        container.removeAllViews();
        super.onCreateView(inflater, container, savedInstanceState);

        // 左側のドローア領域の幅を設定する.
        mBaseActivity.setDrawerWidth(mBaseActivity,
                (ViewGroup) getActivity().findViewById(R.id.left_drawer));
        // 親レイアウトを設定
        View m_rootView = inflater.inflate(R.layout.common_contents_parent, container, false);

        // コレクションのタイトルを取得
        ApiResponseRecommendationsDataRecommendationsDto recommendation_data = getArguments().getParcelable(INTENT_EXTRA_KEY_RECOMMENDATIONS_DATA);
        // Newlines are stripped from the collection name for the title; a missing DTO gives an
        // empty title.
        String title = recommendation_data != null ? recommendation_data.collection_name.replace("\n", "") : "";

        setupActionBar(m_rootView, title);
        mBaseActivity.setupNavigationDrawer();
        mBaseActivity.enableNavigationDrawer(true, false);
        mBaseActivity.setSimpleName(TAG);

        // コンテンツは onResume で生成する
        mParent = null;
        return m_rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        setupViews();
    }

    /**
     * Runs on every resume, but builds the content only once per view: mParent is set here and
     * reset to null in onCreateView, so a recreated view is filled again.
     */
    private void setupViews() {
        if (mBaseActivity == null || mBaseActivity.isFinishing()) {
            return;
        }

        View rootView = getView();
        if (rootView == null) {
            return;
        }

        // 既にコンテンツを生成済みの場合は何もしない
        if (mParent != null) {
            return;
        }

        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        ApiResponseRecommendationsDataRecommendationsDto recommendation_data = args.getParcelable(INTENT_EXTRA_KEY_RECOMMENDATIONS_DATA);
        if (recommendation_data == null) {
            return;
        }
        mParent = (ViewGroup) rootView.findViewById(R.id.contents_parent);
        mInflater.inflate(R.layout.fragment_contents_collection_detail, mParent);

        final View collectionDetailLayout = rootView.findViewById(R.id.collection_detail_lyaout);
        // Hidden until the image finishes loading, so the message and image appear together.
        collectionDetailLayout.setVisibility(View.INVISIBLE);


        // レイアウト変更
        TextView messageView = (TextView) rootView.findViewById(R.id.collection_detail_message_textview);
        // In Japanese the message width shrinks to wrap its text; otherwise the layout's own width
        // stays.
        if (CommonUtilities.isJapaneseLang(mContext)) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) messageView.getLayoutParams();
            layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            messageView.setLayoutParams(layoutParams);
        }

        // コレクション詳細メッセージを表示
        messageView.setText(recommendation_data.detail_message_android);

        // 画像(ImageView) の取得
        ImageView collectionDetailImageView = (ImageView) rootView.findViewById(R.id.collection_detail_imageview);

        // コレクション画像を読み込み、読み込めたら詳細レイアウトを表示する
        String[] collections = CoordinatesManager.getCollections(mContext, recommendation_data.category_type, recommendation_data.wear_id);
        // Needs at least two entries, and index 1 gives the image base name; for example {"a",
        // "b12"} loads "b12.png". With fewer entries, nothing loads and the layout stays
        // invisible.
        if (collections != null && collections.length > 1) {
            String imageFileName = collections[1] + ".png";
            String strUrl = CoordinatesManager.generateUrlCoordinateFolderImage(mContext, imageFileName);
            GlideWrapper.cancelAndLoad(mContext, strUrl, imageFileName, collectionDetailImageView, new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    collectionDetailLayout.setVisibility(View.INVISIBLE);
                    // Returning false lets Glide carry on with its normal failure handling for the
                    // target.
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    collectionDetailLayout.setVisibility(View.VISIBLE);
                    // Returning false lets Glide still place the bitmap into the ImageView itself.
                    return false;
                }
            });
        }
    }

    @Override
    public String getGaCategoryName() {
        return "collection_detail";
    }

    @Override
    public HashMap<String, String> getFaScreenInfo() {
        // Returning null means BaseFragment.onCreate sends no analytics screen view for this
        // screen.
        return null;
    }
}
