/*
 * Renders one forecast column per list item, drawing the hour, weather icon, temperature and rain
 * chance as digit and icon images. The constructor fills the caller's view array with pre-inflated
 * columns. getView hands out the first of those whose tag is null, inflates a new column if none
 * is free, and caches a holder of ImageViews in the tag. setParams must run before display,
 * because its date, current hour and mode decide which columns are dimmed as lying outside the
 * current JSON. setMainDetailHourView also computes the separator width that getView then applies
 * to the column's layout params, so that call has to come first.
 */
package jp.co.solnevan.mtl.osharetenki.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.List;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherBaseActivity;
import jp.co.solnevan.mtl.osharetenki.main.MainActivityViewManager;
import jp.co.solnevan.mtl.osharetenki.table.NumberToImage;
import jp.co.solnevan.mtl.osharetenki.table.TelopToImage;

import calvizo.core.util.DisplayUtil;

/**
 * 1時間刻み天気を画像で表示するためのアダプター
 *
 */
public class MainDetailHourAdapter extends ArrayAdapter<List<String>> {


    /**
     * Label passed, with the method name appended, to initDensity in the constructor and in
     * getView.
     */
    private static final String TAG = "MainDetailHourAdapter";

    /**
     * 天気を表示するtext viewの幅(dp)
     */
    public final static int COL_WIDTH = 36;

    /** セパレーターの幅(dp) */
    public final static int SEPALATOR_WIDTH = 2;

    /** JSONから取得した日付 （YYYY-MM-DD)の形式 */
    private String mCurrentDate;

    /** Viewの表示モード。0：1hour表示。それ以外：3hour表示 */
    private int mDetailMode;

    /** 現在の時間 */
    private int mHourOfDay;

    /** colViewのサイズ */
    private int mColWidth;

    /** セパレートの幅*/
    private int mSeparatorWidth;

    /**
     * Taken from the context once and used both to fill the pool and to inflate extra columns when
     * the pool runs out.
     */
    private final LayoutInflater mInflater;

    /** 天気を表示するtext viewのarray */
    private View[] mViews;

    /** セパレーター。日付の変更を表す */
    private static Bitmap mBitmapLace;


    /**
     * 1hour表示
     * @param context
     * @param views
     */
    public MainDetailHourAdapter(Context context, View[] views) {
        super(context, R.layout.main_detail_hour_col);

        RecruitWeatherBaseActivity.initDensity(context, TAG + ",MainDetailHourAdapter()");

        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The array passed in is filled in place, so the caller holds the same inflated columns; a
        // null tag marks a column as free for getView.
        mViews = views;
        // 各cellのview初期化
        for (int i = 0; i < mViews.length; i++) {
            mViews[i] = mInflater.inflate(R.layout.main_detail_hour_col,
                    new RelativeLayout(getContext()));
            mViews[i].setTag(null);
        }
        // Column width in pixels, fixed here from the 36dp constant and added to the separator
        // width in getView.
        mColWidth = DisplayUtil.dipToPx(getContext(), COL_WIDTH);
    }

    /**
     * viewを表示するのに必要な情報をセットする
     * @param detailMode 表示モード
     * @param currentDate JSONから取得した日付 （YYYY-MM-DD)の形式
     * @param hourOfDay 現在の時間
     */
    public void setParams(int detailMode, String currentDate, int hourOfDay){
    	// Mode 0 makes each item cover one hour and any other value three hours, which changes how
    	// late a slot may end before it is dimmed.
    	mDetailMode = detailMode;
    	mCurrentDate = currentDate;
    	mHourOfDay = hourOfDay;
    }

    /**
     * 配列の解放
     */
    public void clearColViews(){
    	// clear() and the pooled branch of getView both iterate this array, so neither may run
    	// after it is set to null.
    	mViews = null;
    }

    @Override
    public void clear() {
    	super.clear();

		// setTagを初期化する
		for (View v : mViews) {
			// Resetting every tag returns all pooled columns to the free state that getView
			// searches for.
			v.setTag(null);
		}
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
    	Object holder;

        // With no view to reuse, take the first pooled column whose tag is null; a non-null tag
        // means the column already shows an item.
        if (convertView == null) {

        	// 次回使うviewを選択する
            for (View v : mViews) {
                if (v.getTag() == null) {
                    convertView = v;
                    break;
                }
            }

            // Every pooled column is in use, so a new one is inflated; it is not stored in mViews
            // and so never joins the pool.
            if(convertView == null){
                RecruitWeatherBaseActivity.initDensity(getContext(), TAG + ",getView()");
                // Viewを作成する
                convertView = mInflater.inflate(R.layout.main_detail_hour_col,
                        new RelativeLayout(getContext()));
            }

            // tag初期化
            holder = createMainDetailHourViewHolder(convertView);
            // Setting the holder as the tag also marks a pooled column as taken for the next
            // search.
            convertView.setTag(holder);

        }else{
        	holder = convertView.getTag();
        	// A recycled column can arrive with a null tag after clear(), so its holder is
        	// rebuilt.
        	if (holder == null) {
        		holder = createMainDetailHourViewHolder(convertView);
        		convertView.setTag(holder);
        	}
        }
        // viewに値をセットする
        setMainDetailHourView((MainDetailHourViewHolder)holder, position);
		// Must follow setMainDetailHourView, which sets mSeparatorWidth for this position: a
		// column at hour 0 after the first gets 36dp plus 2dp converted to pixels, and every other
		// column gets just 36dp.
		convertView.setLayoutParams(new AbsListView.LayoutParams(mColWidth + mSeparatorWidth, ViewGroup.LayoutParams.MATCH_PARENT));

        return convertView;
    }

    /**
     * 1時間刻み天気情報をviewに設定する
     * @param holder
     * @param position
     */
    private void setMainDetailHourView(MainDetailHourViewHolder holder, int position){
    	// Item layout: 0 is the date as YYYY-MM-DD, 1 the hour, 2 the telop, 4 the temperature and
    	// 5 the rain chance; index 3 is not read here.
    	List<String> hour = getItem(position);
    	// Plain string comparison orders same-format YYYY-MM-DD dates chronologically; a result
    	// below zero means the item's day comes before the JSON date.
    	int afterCompare = hour.get(0).compareTo(mCurrentDate);

    	// jsonで取得していない時間かどうかの判定をする
    	boolean notInJson = false;

    	final String time = hour.get(1);
		// The hour string must parse as a decimal integer, or this throws before anything is
		// drawn.
		final int hhInt = Integer.valueOf(time);

		int span;
		if (mDetailMode == 0) {
			span = 1;
		} else {
			span = 3;
		}

		// 前の日付、または同じ日付でかつ表示する時間帯が現在の時間よりも前の場合は今取得したjsonに含まれていない
		if (afterCompare < 0 || afterCompare == 0 && hhInt + span - 1 < mHourOfDay) {
			// Example with span 3 and current hour 12: the slot at 9 ends at 9+3-1=11, which is
			// below 12, so it is dimmed; with current hour 11 it is not dimmed.
			notInJson = true;
		}

		// 4. お天気時間の設定
		setTime(time, holder, notInJson);

		// 5. セパレーターセット
		setLace(holder);

		// 6. お天気テロップ（画像）設定
		Bitmap bmp = null;
		String telop = hour.get(2);

		// Hours 18 to 23 and 0 to 5 try the night icon first; a null result falls through to the
		// day icon below.
		if (hhInt >= 18 || hhInt <= 5) {
			// 夜アイコンを取得する
			bmp = TelopToImage.getHourTelopNightBitmap(getContext(), telop);
		}

		if (bmp == null) {
			// 夜アイコン以外の天気アイコンを取得する
			bmp = TelopToImage.getHourTelopBitmap(getContext(), telop);
		}
		holder.telop.setImageBitmap(bmp);

		// The icon's alpha follows the same dimming as the time, temperature and rain digits.
		if (notInJson) {
			// 一部の天気データののためのdimmer設定
			MainActivityViewManager.setLowAlpha(holder.telop);
		} else {
			MainActivityViewManager.resetImageAlpha(holder.telop);
		}

		// 7. 気温 最高気温設定
		setTmp(hour.get(4), holder, notInJson);

		// 9. 気温 降水確率設定
		setRain(hour.get(5), holder, notInJson);

		// 10. 日付区切りにつけたセパレーターの幅を設定する
		mSeparatorWidth = 0;
		// The field is shared by all positions, so it is reset on every call before the day-break
		// case sets it.
		int visibility = View.GONE;
		// A column at hour 0 starts a new day; position 0 gets no separator because no column
		// comes before it.
		if (hhInt == 0 && position > 0) {
			mSeparatorWidth = DisplayUtil.dipToPx(getContext(), SEPALATOR_WIDTH);
			visibility = View.VISIBLE;
		}
		holder.separator.setVisibility(visibility);
	}

    /**
     * 1時間刻み天気の時間を設定する
     * @param date
     * @param holder
     * @param notInJson
     */
    private void setTime(final String date
    		, MainDetailHourViewHolder holder
    		, final boolean notInJson){

    	ImageView val1 = holder.detailDateVal1;
    	ImageView val2 = holder.detailDateVal2;

    	// A null time shows a dash in both digit slots and leaves their visibility as it was last
    	// set.
    	if(date==null){
    		Bitmap hour = NumberToImage.getDetailTimeBitmap(getContext(), '-');
    		val1.setImageBitmap(hour);
    		val2.setImageBitmap(hour);
    	}else{
    		// A leading zero is hidden: "09" hides val1 and shows 9 in val2, "1" shows 1 in val1
    		// and hides val2, and "15" shows both.
    		if(date.length() == 1 || date.length() >= 2 && date.charAt(0) > '0'){
    			val1.setImageBitmap(NumberToImage.getDetailTimeBitmap(getContext(), date.charAt(0)));
    			val1.setVisibility(View.VISIBLE);
    		}else{
    			val1.setVisibility(View.GONE);
    		}
    		if(date.length() >= 2){
    			val2.setImageBitmap(NumberToImage.getDetailTimeBitmap(getContext(), date.charAt(1)));
    			val2.setVisibility(View.VISIBLE);
    		}else{
    			val2.setVisibility(View.GONE);
    		}
    	}

        // Alpha is set on both slots whether or not they are visible, so a reused column always
        // gets the dim state of its current item.
        if(notInJson){
        	MainActivityViewManager.setLowAlpha(val1);
        	MainActivityViewManager.setLowAlpha(val2);
        }else{
        	MainActivityViewManager.resetImageAlpha(val1);
        	MainActivityViewManager.resetImageAlpha(val2);
        }
    }

    /**
     * 1時間刻み天気セパレーターの設定
     * @param holder
     */
    private void setLace(MainDetailHourViewHolder holder){
        // セパレーターデータは使いまわせるように変数として保持する
        if (mBitmapLace == null) {
            // Decoded once into the static field and reused by every column and every instance of
            // this adapter; inScaled false keeps the resource's pixel size, and RGB_565 stores no
            // alpha.
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inScaled = false;
            opts.inPurgeable = true;
            opts.inPreferredConfig = Bitmap.Config.RGB_565;

            mBitmapLace = BitmapFactory.decodeResource(getContext().getResources(),
                    R.drawable.detail_lace_1hour, opts);
        }
		holder.separate.setImageBitmap(mBitmapLace);
    }

    /**
     * 1時間刻み天気の最高気温を設定する
     * @param value
     * @param holder
     * @param notInJson
     */
    private void setTmp(final String value
    		, MainDetailHourViewHolder holder
    		, final boolean notInJson){

    	ImageView val1 = holder.detailTmpVal1;
    	ImageView val2 = holder.detailTmpVal2;
    	ImageView val3 = holder.detailTmpVal3;

    	// A null temperature shows dashes in the first two slots and hides the third; val1's
    	// visibility is not touched.
    	if(value==null){
    		Bitmap hour = NumberToImage.getDetailTmpBitmap(getContext(), '-');
    		val1.setImageBitmap(hour);
    		val2.setImageBitmap(hour);
    		val2.setVisibility(View.VISIBLE);
    		val3.setVisibility(View.GONE);
    	}else{
    		// Each of up to three characters maps to its own digit image, so "-3" puts a minus in
    		// val1 and 3 in val2 and hides val3; characters past the third are dropped, and val1's
    		// visibility is never changed here.
    		if(value.length() >= 1){
    			val1.setImageBitmap(NumberToImage.getDetailTmpBitmap(getContext(), value.charAt(0)));
    		}
    		if(value.length() >= 2){
    			val2.setImageBitmap(NumberToImage.getDetailTmpBitmap(getContext(), value.charAt(1)));
    			val2.setVisibility(View.VISIBLE);
    		}else{
    			val2.setVisibility(View.GONE);
    		}
            if(value.length() >= 3){
            	val3.setImageBitmap(NumberToImage.getDetailTmpBitmap(getContext(), value.charAt(2)));
            	val3.setVisibility(View.VISIBLE);
    		}else{
    			val3.setVisibility(View.GONE);
    		}
    	}

        if(notInJson){
        	MainActivityViewManager.setLowAlpha(val1);
        	MainActivityViewManager.setLowAlpha(val2);
        	MainActivityViewManager.setLowAlpha(val3);
        }else{
        	MainActivityViewManager.resetImageAlpha(val1);
        	MainActivityViewManager.resetImageAlpha(val2);
        	MainActivityViewManager.resetImageAlpha(val3);
        }
    }

    /**
     * 1時間刻み天気の降水確率を設定する
     * @param value
     * @param holder
     * @param notInJson
     */
    private void setRain(final String value
    		, MainDetailHourViewHolder holder
    		, final boolean notInJson){

    	ImageView val1 = holder.detailRainVal1;
    	ImageView val2 = holder.detailRainVal2;
    	ImageView val3 = holder.detailRainVal3;

    	// Rain chance reuses the temperature digit images with the same null and length rules as
    	// setTmp; "100" fills all three slots.
    	if(value==null){
    		Bitmap hour = NumberToImage.getDetailTmpBitmap(getContext(), '-');
    		val1.setImageBitmap(hour);
    		val2.setImageBitmap(hour);
    		val2.setVisibility(View.VISIBLE);
    		val3.setVisibility(View.GONE);
    	}else{
    		if(value.length() >= 1){
    			val1.setImageBitmap(NumberToImage.getDetailTmpBitmap(getContext(), value.charAt(0)));
    		}
    		if(value.length() >= 2){
    			val2.setImageBitmap(NumberToImage.getDetailTmpBitmap(getContext(), value.charAt(1)));
    			val2.setVisibility(View.VISIBLE);
    		}else{
    			val2.setVisibility(View.GONE);
    		}
            if(value.length() >= 3){
            	val3.setImageBitmap(NumberToImage.getDetailTmpBitmap(getContext(), value.charAt(2)));
            	val3.setVisibility(View.VISIBLE);
    		}else{
    			val3.setVisibility(View.GONE);
    		}
    	}

        if(notInJson){
        	MainActivityViewManager.setLowAlpha(val1);
        	MainActivityViewManager.setLowAlpha(val2);
        	MainActivityViewManager.setLowAlpha(val3);
        }else{
        	MainActivityViewManager.resetImageAlpha(val1);
        	MainActivityViewManager.resetImageAlpha(val2);
        	MainActivityViewManager.resetImageAlpha(val3);
        }
    }

    /**
     * ViewHolderを生成する
     * @param view
     * @return
     */
    private Object createMainDetailHourViewHolder(View view){
        // Looking the ImageViews up once per column keeps findViewById out of every later getView
        // for that column.
        MainDetailHourViewHolder holder = new MainDetailHourViewHolder();

    	// 時間
    	holder.detailDateVal1 = (ImageView)view.findViewById(R.id.detail_date_val1);
    	holder.detailDateVal2 = (ImageView)view.findViewById(R.id.detail_date_val2);

    	// セパレート
    	holder.separate = (ImageView)view.findViewById(R.id.separate);

		// 天気アイコン
		holder.telop = (ImageView)view.findViewById(R.id.telop);

		// 最高気温
		holder.detailTmpVal1 = (ImageView)view.findViewById(R.id.detail_tmp_val1);
		holder.detailTmpVal2 = (ImageView)view.findViewById(R.id.detail_tmp_val2);
		holder.detailTmpVal3 = (ImageView)view.findViewById(R.id.detail_tmp_val3);

        // 降水確率
        holder.detailRainVal1 = (ImageView) view.findViewById(R.id.detail_rain_val1);
        holder.detailRainVal2 = (ImageView) view.findViewById(R.id.detail_rain_val2);
        holder.detailRainVal3 = (ImageView) view.findViewById(R.id.detail_rain_val3);

        // 日付区切りを示すセパレーター
        holder.separator = view.findViewById(R.id.separator);

        return holder;
    }

    /**
     * MainDetailHourViewを管理するクラス
     */
    private static class MainDetailHourViewHolder {

    	// 時間
        private ImageView detailDateVal1;
        /**
         * Tens and ones digit of the hour; the tens slot is hidden for a leading zero.
         */
        private ImageView detailDateVal2;

        // セパレータ
        private ImageView separate;

    	// 天気アイコン
    	private ImageView telop;

    	// 最高気温
        private ImageView detailTmpVal1;
        private ImageView detailTmpVal2;
        private ImageView detailTmpVal3;

        // 降水確率
        private ImageView detailRainVal1;
        private ImageView detailRainVal2;
        private ImageView detailRainVal3;

		// 日付区切りを表す線
		private View separator;
    }


}
