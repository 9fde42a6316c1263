/*
 * Feeds a ListView with fashion-channel articles in large and small layouts. getCount and getItem
 * both go through getNonAdList, which copies the list and drops entries with a nonzero ad id, so
 * positions index the ad-free list. As a result the ad checks in getItemViewType and getView only
 * ever see non-ad entries. getView can still return an entry's cached ad view while it is under a
 * minute old; otherwise it inflates or reuses a layout and loads the image through GlideWrapper.
 */
package jp.co.solnevan.mtl.osharetenki.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherBaseActivity;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseFashionChannelArticleDto;
import jp.co.solnevan.mtl.osharetenki.util.GlideWrapper;

import calvizo.core.util.StringUtil;

public class FashionChannelListAdapter extends BaseAdapter {

	public static final String TAG = "FashionChannelListAdapter";

	static final Long AD_SAVE_TIME_FOR_MINUTES  = 1l; // 1分間
	/**
	 * 1 × 60 × 1000 = 60000 ms.
	 */
	static final Long AD_SAVE_TIME_FOR_MILLIS   = (AD_SAVE_TIME_FOR_MINUTES * 60 * 1000); // 1分間(ミリ秒)
	Context context;
	LayoutInflater layoutInflater = null;
	int categoryId;
	List<ApiResponseFashionChannelArticleDto> list;
	final boolean isShoAd = false;

	public FashionChannelListAdapter(Context context) {
		super();
		this.context = context;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		list = new ArrayList<ApiResponseFashionChannelArticleDto>();
	}

	/**
	 * Stores the reference and does not notify, so the caller must call notifyDataSetChanged for
	 * the ListView to refresh; a null list makes the count 0.
	 */
	public void setList(int categoryId, List<ApiResponseFashionChannelArticleDto> list) {
		this.categoryId = categoryId;
		this.list = list;
	}

	public List<ApiResponseFashionChannelArticleDto> getList() {
		return this.list;
	}


	/**
	 * Filters a copy, leaving the stored list intact; [article, ad with ad_id 5, article] yields
	 * the two articles.
	 */
	public List<ApiResponseFashionChannelArticleDto> getNonAdList() {
		if (this.list == null) {
			return null;
		}
		List<ApiResponseFashionChannelArticleDto> nonAdList = new ArrayList<ApiResponseFashionChannelArticleDto>(this.list);
		Iterator<ApiResponseFashionChannelArticleDto> iterator = nonAdList.iterator();
		while (iterator.hasNext()) {
			ApiResponseFashionChannelArticleDto dto = iterator.next();
			if (isAd(dto)) {
				iterator.remove();
			}
		}
		return nonAdList;
	}

	@Override
	public int getCount() {
		if (this.list == null) {
			return 0;
		}
		// 広告は除いたもののカウントを返す
		return getNonAdList().size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * This returns the number of view types: large and small articles, and their ad variants.
	 */
	@Override
	public int getViewTypeCount() {
		// 0 large, 1 small, 2 and 3 their ad variants (type + 2).
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		if (isAd(position)) {
			return getViewType(position) + 2;
		} else {
			return getViewType(position);
		}
	}

	public int getViewType(int position) {
		ApiResponseFashionChannelArticleDto list = (ApiResponseFashionChannelArticleDto) getItem(position);
		return getViewType(list);
	}

	/**
	 * view_type 1 means large (0); any other value, or a null entry, means small (1).
	 */
	public int getViewType(ApiResponseFashionChannelArticleDto dto) {
		if (dto == null) {
			return 1;
		}
		if (dto.getView_type() == 1) {
			return 0;
		}
		return 1;
	}

	@Override
	public Object getItem(int position) {
		if (this.list == null) {
			return null;
		}
		return getNonAdList().get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String errorLog = TAG+",getView()";
		RecruitWeatherBaseActivity.initDensity(this.context, errorLog);

		ApiResponseFashionChannelArticleDto list = (ApiResponseFashionChannelArticleDto) getItem(position);
		if (list == null) {
			return convertView;
		}
		// 広告の場合
		View adView = list.getAdView();
		// An entry saved 30000 ms ago returns its cached ad view; one saved 90000 ms ago falls
		// through to the normal layout.
		if (adView != null) {
			// 保存時間を取得する
			Long saveTime = list.getAdSaveTime();
			Long nowTime = System.currentTimeMillis();
			Long decTime  = Long.valueOf(nowTime - saveTime);
			if (decTime < AD_SAVE_TIME_FOR_MILLIS) {
				return adView;
			}
		}

		int viewType = getViewType(list);
		boolean isViewTypeLarge = true;
		switch (viewType) {
		case 0:
			// Large
			isViewTypeLarge = true;
			break;
		case 1:
			// Small
			isViewTypeLarge = false;
			break;
		// getViewType returns only 0 or 1, so this branch is not reached.
		default:
			return convertView;
		}
		// A recycled view is used only if it exists; the ListView passes one of the same item view
		// type.
		if (convertView == null || isAd(list)) {
			int layoutId = R.layout.fragment_contents_fashion_channel_item_small;
			if (isViewTypeLarge) {
				layoutId = R.layout.fragment_contents_fashion_channel_item_large;
			}
			convertView = layoutInflater.inflate(layoutId, parent, false);
		}
		if (isAd(list)) {
			// 広告の場合はここで View を割り当てる
			if (adView != null) {
				return adView;
			}
			return convertView;
		}
		ImageView descriptionImage 	= (ImageView) convertView.findViewById(R.id.description_image);
		TextView articleTitle 		= (TextView) convertView.findViewById(R.id.article_title);
		TextView deliverySourceName = (TextView) convertView.findViewById(R.id.delivery_source_name);

		String imageUrl = list.getImageUrl();
		// With a blank URL, the image from the recycled view is cleared.
		if (!StringUtil.isBlank(imageUrl)) {
			GlideWrapper.cancelAndLoad(this.context, imageUrl, descriptionImage);
		} else {
			// A load still pending on the recycled view would bring the old image back.
			Glide.with(this.context).clear(descriptionImage);
			descriptionImage.setImageDrawable(null);
		}
		articleTitle.setText(list.getArticle_title());
		deliverySourceName.setText(list.getDelivery_source_name());

		return convertView;
	}

	/**
	 * 広告かを調べるメソッド
	 * @param position
	 * @return
	 */
	private boolean isAd(int position) {
		ApiResponseFashionChannelArticleDto list = (ApiResponseFashionChannelArticleDto) getItem(position);
		if (list == null) {
			return false;
		}
		return isAd(list);
	}

	private boolean isAd(ApiResponseFashionChannelArticleDto list) {
		if (list == null) {
			return false;
		}
		// An ad id of 0 marks an ordinary article.
		if (list.getAd_id() == 0) {
			// 広告ではない
			return false;
		}
		// 広告である
		return true;
	}

}
