/*
 * Feeds a list of search areas with three kinds of rows, chosen per item by its item_view_type:
 * mid-area section headers, country or prefecture parent rows, and city rows. Parent rows show a
 * tree mark. Its rotation is taken from a table of pre-rotated bitmaps, indexed by the expand
 * animation progress that ExpandAnimListViewAccess reports for that pref_code. City rows take
 * their height from the same interface, so they grow or shrink while a group opens or closes, and
 * onCloseEndAnim removes a group's city items once its close animation ends. Clicks on cover views
 * go to the supplied listener, with the row's item as the cover view's tag.
 */
package jp.co.solnevan.mtl.osharetenki.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherBaseActivity;
import jp.co.solnevan.mtl.osharetenki.data.AreaData;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseSearchAreaCommDataItemDto;
import jp.co.solnevan.mtl.osharetenki.util.OnExpandAnimListener;

import calvizo.core.util.DisplayUtil;

public class SearchAreaDetailAdapter extends BaseAdapter implements OnExpandAnimListener {

    // デバッグ用TAG
    public static final String TAG = "SearchAreaDetailAdapter";
    // 密度
    private float mDensity;

    /** アニメーションを行う時間 */
    private static final int ANIM_DURATION = 220;
    /** 国の高さ */
    private int mHeightSectionPx;
    /** 地域の高さ */
    private int mHeightCityPx;

    /**
     * Section row height in dp, converted once in the constructor to mHeightSectionPx and applied
     * as fixed layout params in createMidAreaViewHolder.
     */
    private static final int HEIGHT_SECTION = 34;
    /**
     * Default city row height: converted to pixels for use when no animation access is set, and
     * passed unconverted in dp to the access in setListViewInterface.
     */
    private static final int HEIGHT_CITY_DP = 35;
    /** 地域の高さ最小値 */
    private static final int HEIGHT_CITY_DP_MIN = 1;

    /**
     * コンテキスト
     */
    private Context mContext;

    /**
     * インフレーター
     */
    private LayoutInflater mInflater = null;
    /**
     * Stays null until setListViewInterface receives a non-null access; while null, city rows use
     * mHeightCityPx and the tree mark keeps the image from the layout.
     */
    private ExpandAnimListViewAccess mListViewAccess;

    /**
     * Assigned only while still null by setSearchAreaCommDataItemDto, and shrunk in place by
     * onCloseEndAnim.
     */
    private List<ApiResponseSearchAreaCommDataItemDto> mItemList;
    private int mIntentRequest;
    private boolean mIsMultiSelectMode;
    private View.OnClickListener mListener = null;
    /**
     * 選択されている地域リスト
     */
    private List<AreaData>  mAreaList;

    /**
     * If either this flag or mIsPrefArea is set, city rows show only the plain name, without the
     * prefecture in parentheses.
     */
    private boolean mIsWideArea;//広域の場合
    private boolean mIsPrefArea;//国内の場合

    // マークの回転テーブル
    private static int[] TBL_DEGREES = new int[] {
            0, 5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60, 65, 70, 75, 80, 85, 90,
    };
    /**
     * Static and shared by every instance, and refilled by each constructor. Slot 0 holds the
     * unrotated mark and slot i holds it rotated by TBL_DEGREES[i]; cleanup clears every slot
     * except 0.
     */
    private static BitmapDrawable[] TBL_DRAWABLE = new BitmapDrawable[TBL_DEGREES.length];

    /**
     * These values are what getItemViewType returns, so they must stay within 0 to
     * ITEM_VIEW_TYPE_COUNT - 1, as the adapter's view type contract requires.
     */
    public class ItemViewType {
    	/** 中間地域名 */
        public static final int MID_AREA_NAME = 0;
        /** 国名 */
        public static final int PREF_COUNTRY_NAME = 1;
        /** 地域名 */
        public static final int CITY_NAME = 2;

        // ビュータイプ
        public static final int ITEM_VIEW_TYPE_COUNT = 3;
    }

    /**
     * areaList holds the currently selected areas, and it is consulted only in multi-select mode
     * to show the check mark on city rows.
     */
    public SearchAreaDetailAdapter(Context context, View.OnClickListener listener,
    		                     int intentRequest, boolean isMultiSelectMode, List<AreaData> areaList) {

        mContext = context;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mListener = listener;
        mIntentRequest = intentRequest;
        mIsMultiSelectMode = isMultiSelectMode;
        mAreaList = areaList;
        mHeightSectionPx = DisplayUtil.dipToPx(mContext, HEIGHT_SECTION);
        mHeightCityPx = DisplayUtil.dipToPx(mContext,HEIGHT_CITY_DP);

            // 国のマークの画像を事前に生成しておく
            Resources res = context.getResources();
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // Disabling scaling keeps the mark at its resource pixel size, so each rotated copy
            // below matches the original's dimensions.
            opt.inScaled = false;
            opt.inPurgeable = true;
            Bitmap orgBitmap = BitmapFactory.decodeResource(res, R.drawable.area_mark_tree_right00, opt);
            TBL_DRAWABLE[0] = new BitmapDrawable(res, orgBitmap);
            for(int i = 1; i < TBL_DEGREES.length; ++i) {
                Matrix matrix = new Matrix();
                // Each copy is rotated about the bitmap's centre and drawn onto a transparent
                // ARGB_8888 bitmap of the same size, so any part rotated outside the original
                // bounds is clipped.
                matrix.postRotate(TBL_DEGREES[i], orgBitmap.getWidth() / 2, orgBitmap.getHeight() / 2);
                Bitmap newBitmap = Bitmap.createBitmap(orgBitmap.getWidth(), orgBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(newBitmap);
                canvas.drawBitmap(orgBitmap, matrix, new Paint());
                TBL_DRAWABLE[i] = new BitmapDrawable(res, newBitmap);
            }
    }

    /**
     * A null argument is ignored and any earlier access is kept. A non-null access receives the
     * 220 ms duration and the default city height in dp.
     */
    public void setListViewInterface(ExpandAnimListViewAccess listViewAccess){
        if(listViewAccess == null){
            return ;
        }
        mListViewAccess = listViewAccess;
        mListViewAccess.setDuration(ANIM_DURATION);
        mListViewAccess.setHeightRow(HEIGHT_CITY_DP);
    }

    public void setIsWideArea(boolean isWideArea){
    	mIsWideArea = isWideArea;
    }

    public void setIsPrefArea(boolean isPrefArea){
    	mIsPrefArea = isPrefArea;
    }

    /**
     * Only the first list is kept; later calls leave mItemList as it is, but still trigger a
     * redraw.
     */
    public void setSearchAreaCommDataItemDto(List<ApiResponseSearchAreaCommDataItemDto> data){
        if(mItemList == null){
            mItemList = data;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItemList == null ? 0 : mItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return mItemList == null ? null : mItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, which is consistent with hasStableIds returning false.
        return 0L;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getViewTypeCount() {
    	return ItemViewType.ITEM_VIEW_TYPE_COUNT;
    }

    /**
     * No row is selectable by the list itself; clicks are taken only by the cover views, through
     * mListener.
     */
    @Override
    public boolean isEnabled(int position) {
        // すべての行できない
        return false;
    }

    @Override
    public int getItemViewType(int position) {
    	// A missing or null type falls back to 0 (MID_AREA_NAME), because -1 is outside the
    	// allowed range when there are three view types.
    	if (mItemList == null || mItemList.size() <= 0 || mItemList.get(position).item_view_type == null) {
    		// ViewTypeCount = 3 で、ViewTypeId が -1 は NG
    		return 0;
    	}
    	return mItemList.get(position).item_view_type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	mDensity = RecruitWeatherBaseActivity.initDensity(mContext, mDensity, TAG + ",getView()");

        // The list recycles views per view type, so a reused convertView already carries the
        // holder that matches this row's type.
        Object tag = null;
        if(convertView == null){
            int type = getItemViewType(position);
            // レイアウトIDを指定する
            switch (type) {
                case ItemViewType.MID_AREA_NAME:
                    convertView = mInflater.inflate(R.layout.search_area_detail_section, parent, false);
                    tag = createMidAreaViewHolder(convertView);
                    break;
                case ItemViewType.PREF_COUNTRY_NAME:
                    convertView = mInflater.inflate(R.layout.search_area_row_parent, parent,false);
                    tag = createCountryViewHolder(convertView);
                    break;
                case ItemViewType.CITY_NAME:
                // Any unexpected type value also gets the city layout.
                default:
                    convertView = mInflater.inflate(R.layout.search_area_pref_row_multi, parent, false);
                    tag = createCityViewHolder(convertView);
                    break;
            }
            convertView.setTag(tag);
        }else{
            tag = convertView.getTag();
        }

        // The item records its current index, so a click listener that reads the dto from a cover
        // view's tag also gets the row position.
        ApiResponseSearchAreaCommDataItemDto dto = (ApiResponseSearchAreaCommDataItemDto)getItem(position);
        // 表示位置
        dto.position = position;

        if(tag instanceof MidAreaViewHolder){
        	setMidAreaView((MidAreaViewHolder)tag, dto);
        } else if(tag instanceof CountryViewHolder){
            setCountryView((CountryViewHolder)tag, dto);
        } else if(tag instanceof CityViewHolder){
            setCityView((CityViewHolder)tag, dto, convertView);
        }
        return convertView;
    }

    /**
     * フッタービューの取得
     * @param parent
     * @return　フッタービュー
     */
    public View getFooterView(ViewGroup parent){

    	mDensity = RecruitWeatherBaseActivity.initDensity(mContext, mDensity, TAG + ",getFooterView()");

    	View convertView = null;
		convertView = mInflater.inflate(R.layout.search_area_footer, parent, false);
		return convertView;
    }

    /**
     * Linear scan over the selected areas that returns true at the first area_code equal to
     * mets_code.
     */
    public boolean isAreaContained(String mets_code){
    	for( AreaData areaData : mAreaList)	{
			if( mets_code.equals(areaData.area_code)){
				return true;
			}
		}
		return  false;
    }

	/**
	 * Slot 0 of the mark table is kept. After this call the inflater and context are gone, so the
	 * adapter can no longer build rows.
	 */
	public void cleanup() {
        for (int i = 1; i < TBL_DRAWABLE.length; ++i) {
            TBL_DRAWABLE[i] = null;
        }
        mListViewAccess = null;
        mAreaList = null;
        mItemList = null;
        mListener = null;
        mInflater = null;
        mContext = null;
    }

    private Object createMidAreaViewHolder(View convertView){
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mHeightSectionPx);
        convertView.setLayoutParams(lp);

        MidAreaViewHolder holder = new MidAreaViewHolder();
        holder.midAreaTextView = (TextView)convertView.findViewById(R.id.search_area_row_parent_name_textview);
        return holder;
    }
    private void setMidAreaView(MidAreaViewHolder holder,ApiResponseSearchAreaCommDataItemDto dto){
        if(dto == null){
            return ;
        }
        holder.midAreaTextView.setText(dto.name);
    }

    private Object createCityViewHolder(View convertView){
        CityViewHolder holder = new CityViewHolder();
        holder.selectOnImageView = (ImageView)convertView.findViewById(R.id.select_on);
        holder.cityTextView = (TextView)convertView.findViewById(R.id.search_area_pref_row_multh_name_textview);
        holder.coverView = convertView.findViewById(R.id.search_area_pref_row_cover_view);
        holder.coverView.setOnClickListener(mListener);
        return holder;
    }

    private void setCityView(CityViewHolder holder,ApiResponseSearchAreaCommDataItemDto dto, View convertView){
        if(dto == null){
            return ;
        }
        // The animation access reports a pixel height for each pref_code, so every city row of a
        // group shares the current animated height.
        int currentHeight;
        if(mListViewAccess == null){
            currentHeight = mHeightCityPx;
        }else{
            currentHeight = mListViewAccess.getHeightRow(dto.pref_code);
        }
        // When a view has no layout params yet, this gives it a white background and a minimal
        // height before the real height is set below.
        if (convertView.getLayoutParams() == null) {
            // 市区町村側はここで背景色と縦幅を設定
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, HEIGHT_CITY_DP_MIN);
            convertView.setBackgroundColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
            convertView.setLayoutParams(lp);
        }
        // The height is clamped to at least 1 px; for example, a collapsed group reporting 0 gets
        // height 1, and a reported 70 stays 70.
        convertView.getLayoutParams().height = (currentHeight < HEIGHT_CITY_DP_MIN ? HEIGHT_CITY_DP_MIN : currentHeight);
        convertView.requestLayout();

        // INVISIBLE keeps the check mark's space, so the text does not shift. Outside multi-select
        // mode, the mark's visibility is left as the layout set it.
        if( mIsMultiSelectMode ){
            if(isAreaContained(dto.mets_code)){
            	holder.selectOnImageView.setVisibility(View.VISIBLE);
            }else{
            	holder.selectOnImageView.setVisibility(View.INVISIBLE);
            }
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        //広域または国内の場合は都道府県名を表示しない
        if(mIsWideArea == true || mIsPrefArea == true){
        	ssb.append(dto.name);
        }
        else{
        	// The HTML variants take precedence when present, producing text such as "name
        	// (pref_name)".
        	ssb.append(dto.html_name == null ? dto.name : dto.html_name);
	        ssb.append(" (");
	        ssb.append(dto.html_pref_name == null ? dto.pref_name : dto.html_pref_name);
	        ssb.append(")");
        }
        holder.cityTextView.setText(ssb);
        // The dto is stored on the cover view so the shared click listener can tell which city was
        // tapped.
        holder.coverView.setTag(dto);
    }

    private Object createCountryViewHolder(View convertView){
        CountryViewHolder holder = new CountryViewHolder();
        holder.markTreeImageView = (ImageView)convertView.findViewById(R.id.search_area_row_parent_mark_tree_imageview);
        holder.countryTextView = (TextView)convertView.findViewById(R.id.search_area_row_parent_name_textview);
        holder.coverView = convertView.findViewById(R.id.search_area_row_parent_cover_view);
        holder.coverView.setOnClickListener(mListener);
        return holder;
    }

    private void setCountryView(CountryViewHolder holder,ApiResponseSearchAreaCommDataItemDto dto){
        if(dto == null ){
            return ;
        }
        if(mListViewAccess != null){
            float interpolation = mListViewAccess.getInterpolation(dto.pref_code);
            // Maps progress 0 to 1 onto the 19 slots. For example, 0.5 × 19 = 9.5 gives index 9
            // (45°), and 0.99 gives 18; any value of 1 or more is forced to the last slot (90°).
            int index = (int) (interpolation >= 1.0f ? TBL_DRAWABLE.length - 1 : interpolation * TBL_DRAWABLE.length);
            // Slots cleared by cleanup are skipped, so the view keeps its previous image.
            if (TBL_DRAWABLE[index] != null) {
            	holder.markTreeImageView.setImageDrawable(TBL_DRAWABLE[index]);
            }
        }
        holder.countryTextView.setText(dto.name);
        holder.coverView.setTag(dto);
    }
    private class MidAreaViewHolder{
        private TextView midAreaTextView;
    }
    private class CountryViewHolder{
        private ImageView markTreeImageView;
        private TextView countryTextView;
        private View coverView;
    }
    private class CityViewHolder{
        private ImageView selectOnImageView;
        private TextView cityTextView;
        private View coverView;
    }

    /**
     * True only for a city row (non-null mets_code) of the given pref_code; positions at or beyond
     * the count give false.
     */
    @Override
    public boolean isTarget(int FromListViewPosition, String pref_code) {

        if(getCount() <= FromListViewPosition){
            return false;
        }
        ApiResponseSearchAreaCommDataItemDto item = (ApiResponseSearchAreaCommDataItemDto) getItem(FromListViewPosition);
        if(item != null && item.pref_code != null && item.pref_code.equals(pref_code) && item.mets_code != null){
            return true;
        }
        return false;
    }

    @Override
    public void onCloseEndAnim(String pref_code) {

        // Removes every city item of the closed group through the iterator, so removing while
        // looping does not throw. Section and parent items, whose mets_code is null, remain.
        Iterator<ApiResponseSearchAreaCommDataItemDto> iterator = mItemList.iterator();
        while(iterator.hasNext()){
            ApiResponseSearchAreaCommDataItemDto item = iterator.next();
            if(item.mets_code != null && item.pref_code.equals(pref_code)){
                iterator.remove();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 都道府県開閉アニメーションを操作するためのインターフェース
     *
     */
    public interface ExpandAnimListViewAccess{
        /**
         * アニメーション時間
         * @param duration アニメーション時間
         */
        void setDuration(int duration);
        /**
         * 市区町村のデフォルトの高さ
         * @param heightDp
         */
        void setHeightRow(int heightDp);
        /**
         * pref_codeに合わせたアニメーション値を返す
         * @param pref_code
         * @return 0ー1で都道府県のアニメーション値
         */
        float getInterpolation(String pref_code);

        /**
         * pref_codeに合わせたアニメーションが動いているか
         * @param pref_code
         * @return true :動いている
         */
        boolean isRun(String pref_code);

        /**
         * pref_codeに合わせた高さを返す
         * @param pref_code
         * @return 市区町村部分の高さ
         */
        int getHeightRow(String pref_code);
    }
}
