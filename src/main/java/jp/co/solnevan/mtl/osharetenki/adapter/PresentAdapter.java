/*
 * Feeds the present tab's list of recommended apps, one row per recommendation DTO.
 * setExtraRecommendDto moves DTOs that MainDrawerFragment.isAchievedRecommend reports as achieved
 * to the end, passing it the installed-app map stored by setApplicationInfoMap, then swaps the
 * list in and refreshes on the handler's thread. getView inflates a top, middle or bottom row
 * layout by position, and setPresentView fills it from the DTO, the state map from
 * setExtraRecommendStateMap and the installed-app map. The state map must be set before rows are
 * drawn, and no row may be drawn after cleanup drops the context and inflater.
 */
package jp.co.solnevan.mtl.osharetenki.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherBaseActivity;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseRecommendationsDataRecommendationsDto;
import jp.co.solnevan.mtl.osharetenki.fragment.MainDrawerFragment;
import jp.co.solnevan.mtl.osharetenki.util.GlideWrapper;

import calvizo.core.view.EllipsizingTextView;

/**
 * 「プレゼント」タブの内部のListで使うAdapter
 */
public class PresentAdapter extends BaseAdapter {
    public static final String TAG = "PresentAdapter";

	/**
	 * Caches a row's child views; stored as the row's tag so a recycled view skips the
	 * findViewById lookups.
	 */
	private class PresentViewHolder {
		private LinearLayout rootLyout;
		private View  rowNewBackView;
		private ImageView appIconImageView;
		private ImageView downloadIconImageView;
		private TextView  appNameTextView;
		private EllipsizingTextView appDescriptionETextView;
	}

    /**
     * Values must stay within 0 to getViewTypeCount() - 1, because the list view uses them to
     * index its pools of recycled views.
     */
    private class ItemViewType {
        public static final int TOP    = 0;
        public static final int MIDDLE = 1;
        public static final int BOTTOM = 2;
    }

    private Context mContext = null;
    private LayoutInflater mInflater = null;
    private View.OnClickListener mListener = null;
	/** おすすめアプリリスト */
	private List<ApiResponseRecommendationsDataRecommendationsDto> mRecommendedDataDtoList;

	/** インストール済みアプリリスト */
	private Map<String, ApplicationInfo> mAppInfoMap;

	/** おすすめアプリの状態 */
	private SparseIntArray mAppsStateMap;
	/**
	 * Created with no arguments, so it is bound to the looper of the thread that constructed the
	 * adapter.
	 */
	private Handler handler = new Handler();
    /**
     * Set to true by setApplicationInfoMap when a listed app's installed state differs between
     * maps, or when no map was held before.
     */
    private boolean mIsUpdate = false;

	/**
	 * Both colors are read once in the constructor; setPresentView chooses one of them per row.
	 */
	private int mNewArrivalsRowColor;
	private int mNormalRowColor;

    public PresentAdapter(Context context, View.OnClickListener l) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mListener = l;

        // 背景色をセットする
		mNewArrivalsRowColor = mContext.getResources().getColor(R.color.recommended_apps_new_arrivals_back);
		mNormalRowColor      = mContext.getResources().getColor(R.color.recommended_apps_list_back);
    }

	public void setExtraRecommendDto(List<ApiResponseRecommendationsDataRecommendationsDto> dtoList) {
		final List<ApiResponseRecommendationsDataRecommendationsDto> recommendList   = new ArrayList<ApiResponseRecommendationsDataRecommendationsDto>();
		List<ApiResponseRecommendationsDataRecommendationsDto> dtoedAchievedRecommendList = new ArrayList<ApiResponseRecommendationsDataRecommendationsDto>();
		// 達成済みのものはリストの末尾に並べる
        for (ApiResponseRecommendationsDataRecommendationsDto dto : dtoList) {
            if (MainDrawerFragment.isAchievedRecommend(dto, mAppInfoMap, null, null)) {
				dtoedAchievedRecommendList.add(dto);
			} else {
				recommendList.add(dto);
			}
		}

		recommendList.addAll(dtoedAchievedRecommendList);
		// Posted to the handler created at construction, so the list swap and refresh run
		// together on that thread's looper rather than the caller's.
		handler.post(new Runnable() {
			@Override
			public void run() {
                mRecommendedDataDtoList = recommendList;
                notifyDataSetChanged();
			}
		});
	}

	public void setApplicationInfoMap(Map<String, ApplicationInfo> mAppInfoMap) {
		// Change detection runs only when an old map and a list both exist. For each listed
		// package it compares membership in the old and new maps and stops at the first
		// difference. Example: an app missing from the old map but present in the new one sets
		// mIsUpdate.
		if (null != this.mAppInfoMap && null != mRecommendedDataDtoList) {
			for (ApiResponseRecommendationsDataRecommendationsDto targetDto: mRecommendedDataDtoList) {
                boolean oldMap = false;
                if (null != this.mAppInfoMap) {
                    oldMap = this.mAppInfoMap.containsKey(targetDto.package_name);
                }
                boolean newMap = false;
                if (null != mAppInfoMap) {
                    newMap = mAppInfoMap.containsKey(targetDto.package_name);
                }
                if (oldMap != newMap) {
                    mIsUpdate = true;
                    break;
                }
			}
		}
		// The old map is emptied in place before the new reference is stored, so any other holder
		// of that map object sees it empty afterwards. With no previous map, the assignment always
		// counts as an update.
		if (null != this.mAppInfoMap) {
			this.mAppInfoMap.clear();
			this.mAppInfoMap = null;
		} else {
			mIsUpdate = true;
		}
		this.mAppInfoMap = mAppInfoMap;
	}

    public void setExtraRecommendStateMap(SparseIntArray appsStateMap) {
        // Kept by reference; setPresentView reads it for every row, so it must be non-null before
        // the first getView.
        this.mAppsStateMap = appsStateMap;
    }

	/**
	 * Unlike cleanup, this keeps the context, inflater and listener and notifies the list, so the
	 * adapter can be filled again.
	 */
	public void clearData() {
		if (null != mRecommendedDataDtoList) {
			mRecommendedDataDtoList.clear();
			mRecommendedDataDtoList = null;
		}
		if (null != mAppInfoMap) {
			mAppInfoMap.clear();
			mAppInfoMap = null;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount(){
		return 3;
	}

	@Override
	public boolean hasStableIds() {
        return false;
    }

	/**
	 * Rows can't be selected through the list. Clicks come from mListener on each row's root
	 * layout, which carries the row's DTO as its tag.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public int getItemViewType(int position){
        // Example with 4 rows: 0 is TOP, 1 and 2 are MIDDLE, 3 is BOTTOM. With one row, position 0
        // is TOP because that test comes first. The list size is read, so this must only run while
        // a list is held.
        if (position == 0) {
            return ItemViewType.TOP;
		} else if (position >= mRecommendedDataDtoList.size() - 1) {
            return ItemViewType.BOTTOM;
        } else {
			return ItemViewType.MIDDLE;
		}
	}

	@Override
	public int getCount() {
		return mRecommendedDataDtoList == null ? 0 : mRecommendedDataDtoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mRecommendedDataDtoList == null ? null : mRecommendedDataDtoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, consistent with hasStableIds returning false.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecruitWeatherBaseActivity.initDensity(mContext, TAG + ",getView()");
		PresentViewHolder holder = null;
        // The layout is chosen only when inflating; a recycled view comes from the pool for the
        // same view type, so it already has the matching top, middle or bottom layout.
        if (convertView == null) {
			int type =  getItemViewType(position);
            switch (type) {
            case ItemViewType.TOP:
                convertView = mInflater.inflate(R.layout.present_row_top, null);
				break;
            case ItemViewType.BOTTOM:
                convertView = mInflater.inflate(R.layout.present_row_bottom, null);
				break;
			default:
				convertView = mInflater.inflate(R.layout.present_row_middle, null);
				break;
			}
            holder = createPresentViewHolder(convertView);
			convertView.setTag(holder);
        } else {
			holder = (PresentViewHolder)convertView.getTag();
		}
		// Runs for new and recycled rows alike, so every value a row shows is set again here.
		setPresentView(holder, position);
		return convertView;
    }

   /**
    * Afterwards mContext, mInflater and mListener are null, so getView must not run again; unlike
    * clearData, this does not notify the list.
    */
   public void cleanup() {
	  if (null != mRecommendedDataDtoList) {
		  mRecommendedDataDtoList.clear();
		  mRecommendedDataDtoList = null;
	  }
	  if (null != mAppInfoMap) {
		  mAppInfoMap.clear();
		  mAppInfoMap = null;
	  }
	  mContext = null;
	  mInflater = null;
	  mListener = null;
    }

	private PresentViewHolder createPresentViewHolder(View convertView) {
        PresentViewHolder holder = new PresentViewHolder();
        holder.rootLyout = (LinearLayout)convertView.findViewById(R.id.present_row_root_lyout);
        // The listener is attached once per inflated row; setPresentView updates the root's tag,
        // so the listener gets the DTO of the row's current position.
        holder.rootLyout.setOnClickListener(mListener);
        holder.rowNewBackView = convertView.findViewById(R.id.present_row_new_back_view);
        holder.appIconImageView = (ImageView)convertView.findViewById(R.id.present_row_app_icon_imageview);
        holder.downloadIconImageView = (ImageView)convertView.findViewById(R.id.present_row_download_icon_imageview);
        holder.appNameTextView = (TextView)convertView.findViewById(R.id.present_row_app_name_textview);
        holder.appDescriptionETextView = (EllipsizingTextView)convertView.findViewById(R.id.present_row_app_description_textview);
		return holder;
	}

	private void setPresentView(final PresentViewHolder holder, int position) {
		final ApiResponseRecommendationsDataRecommendationsDto dto = mRecommendedDataDtoList.get(position);

		// NEWマーク
		Integer recommendationId = mAppsStateMap.get(dto.recommendation_id.intValue());
		// SparseIntArray.get returns 0 for a missing key, so the boxed value is never null. State
		// 1 gives the normal background; anything else, including an id with no entry, gives the
		// new-arrivals background.
		if (recommendationId != null
				&& recommendationId == 1) {
			// 背景色をセットする(通常)
			holder.rowNewBackView.setBackgroundColor(mNormalRowColor);
		} else {
			// 背景色をセットする(New Arrivals)
			holder.rowNewBackView.setBackgroundColor(mNewArrivalsRowColor);
		}

		// ICON設定
        String         iconUrl = ApiResponseRecommendationsDataRecommendationsDto.getIconUrl(dto);
        // Returning false from both callbacks leaves Glide to update the view as usual. The
        // callbacks only toggle visibility: a failed load hides the icon, and a later success on a
        // reused row shows it again.
        GlideWrapper.cancelAndLoad(mContext, iconUrl, holder.appIconImageView, new RequestListener<Bitmap>() {
			@Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
				holder.appIconImageView.setVisibility(View.INVISIBLE);
				return false;
			}
			@Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
				holder.appIconImageView.setVisibility(View.VISIBLE);
				return false;
			}
		});
		holder.appNameTextView.setText(dto.app_name);
		holder.appDescriptionETextView.setText(dto.app_description);

        // ダウンロードボタンをセット
        boolean isDownloadVisible = true;
        // ウェアアプリはロック機能を利用する
        if (dto.category_type != null
        		&& dto.wear_id.intValue() > 0
        		&& !dto.isUnlocked) {
            // Locked wear apps get the lock background while isDownloadVisible stays true, so the
            // locked button is shown.
            holder.downloadIconImageView.setBackgroundResource(R.drawable.btn_present_locked_selector);
		} else {
            holder.downloadIconImageView.setBackgroundResource(R.drawable.recommend_install_icon_selector);
            // lockType 3 shows the install button unless the package is in a non-empty installed
            // map. An installed app's package makes the button INVISIBLE, and a null or empty map
            // leaves it visible. Any other lockType hides it.
            switch (dto.lockType.intValue()) {
                case 3:
                    // インストール済みのアプリはダウンロードボタンを表示しない
				if (null != mAppInfoMap && mAppInfoMap.size() > 0) {
					isDownloadVisible = !mAppInfoMap.containsKey(dto.package_name);
				}
                    break;
                default:
                    // これらの場合にダウンロードボタンは表示しない
                    isDownloadVisible = false;
                    break;
            }
		}
        // ダウンロードボタンの表示切替
        int visibility = isDownloadVisible ? View.VISIBLE : View.INVISIBLE;
        // INVISIBLE keeps the button's space in the row layout when it is hidden.
        holder.downloadIconImageView.setVisibility(visibility);

		// Set on every bind so the click listener reads the DTO of the position now shown, not the
		// one the view was first inflated for.
		holder.rootLyout.setTag(dto);
	}

}
