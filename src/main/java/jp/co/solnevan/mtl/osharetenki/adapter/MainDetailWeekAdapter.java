/*
 * Renders one weekly forecast column per list item as images: day of month, day of week, weather
 * icon, high and low temperature, and rain chance. The constructor fills the caller's array with
 * pre-inflated columns. getView hands out the first one with a null tag or inflates a new one, and
 * caches a holder of ImageViews in the tag. The fixed column width is applied only when a view is
 * first handed out, and no column is dimmed or given a date-break separator. The separator bitmap
 * is decoded once into a static field.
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
import jp.co.solnevan.mtl.osharetenki.table.DayOfWeekToImage;
import jp.co.solnevan.mtl.osharetenki.table.NumberToImage;
import jp.co.solnevan.mtl.osharetenki.table.TelopToImage;

import calvizo.core.util.DisplayUtil;

/**
 * 週間詳細で天気を画像で表示するためのアダプター
 *
 */
public class MainDetailWeekAdapter extends ArrayAdapter<List<String>> {

    /**
     * Label passed, with the method name appended, to initDensity in the constructor.
     */
    private static final String TAG = "MainDetailWeekAdapter";


    /**
     * 天気を表示するtext viewの幅(dp)
     */
    private static final int COL_WIDTH = 40;

    /**
     * Taken from the context once and used both to fill the pool and to inflate extra columns when
     * every pooled one is taken.
     */
    private final LayoutInflater mInflater;

    /** 天気を表示するtext viewのarray */
    private View[] mViews;

    /** colViewのサイズ */
    private int mColWidth;

    /** セパレーター */
    private static Bitmap mBitmapLace;

	/**
	 * 週間表示
	 * @param context
	 * @param views
	 */
	public MainDetailWeekAdapter(Context context, View[] views) {
        super(context, R.layout.main_detail_weekly_col);

        RecruitWeatherBaseActivity.initDensity(context, TAG + ",MainDetailWeekAdapter()");

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The array passed in is filled in place, so the caller holds the same inflated columns; a
        // null tag marks a column as free for getView.
        mViews = views;
        // 各cellのview初期化
        for (int i = 0; i < mViews.length; i++) {
            mViews[i] = mInflater.inflate(R.layout.main_detail_weekly_col, new RelativeLayout(getContext()));
            mViews[i].setTag(null);
        }
        // Column width in pixels from the 40dp constant; it is the same for every column.
        mColWidth = DisplayUtil.dipToPx(getContext(), COL_WIDTH);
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
                // Viewを作成する
                convertView = mInflater.inflate(R.layout.main_detail_weekly_col,
                        new RelativeLayout(getContext()));
            }

            // Width is set only when a column is first taken; a recycled convertView keeps the
            // params it already has.
            convertView.setLayoutParams(new AbsListView.LayoutParams(mColWidth, ViewGroup.LayoutParams.MATCH_PARENT));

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
		setMainDetailWeekView((MainDetailWeekViewHolder) holder, position);

		return convertView;
	}

	/**
	 * 週間情報をviewに設定する
	 * @param holder
	 * @param position
	 */
	private void setMainDetailWeekView(MainDetailWeekViewHolder holder, int position) {

		// Item layout: 0 is the date, 1 the day-of-week key, 2 the telop, 4 the high, 5 the low
		// and 6 the rain chance; index 3 is not read here.
		List<String> hour = getItem(position);

    	// 1. 日付(day)
		String yyyyMMdd = hour.get(0);
		// Takes the last two characters as the day, so a date ending in "-07" gives "07", which
		// setDate draws as 7; the date needs at least two characters or substring throws.
		String dd = yyyyMMdd.substring(yyyyMMdd.length() - 2, yyyyMMdd.length());
		setDate(dd, holder);

    	// 2. 曜日
    	Bitmap bmp = DayOfWeekToImage.getWeeklyDayOfWeekBitmap(getContext()
				, hour.get(1));
        // The day-of-week image is looked up from the item's index-1 string.
        holder.dayOfWeek.setImageBitmap(bmp);

    	// 3. セパレータ
		setLace(holder);

		// 3. 天気アイコン
		bmp = TelopToImage.getWeeklyTelopBitmap(getContext(), hour.get(2));
		// Weekly columns use a single icon set, with no night variant as in the hourly view.
		holder.telop.setImageBitmap(bmp);

		// 4. 最高気温
		setHighTmp(hour.get(4), holder);

		// 5. 最低気温
		setLowTmp(hour.get(5), holder);

		// 6. 降水確率
		setRain(hour.get(6), holder);
	}

	/**
	 * 週間天気セパレーターの設定
	 * @param holder
	 */
	private void setLace(MainDetailWeekViewHolder holder){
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
					R.drawable.detail_lace_week, opts);
		}
		holder.separate.setImageBitmap(mBitmapLace);
    }
	/**
     * 週間 天気情報 日付部分
     * @param value
     * @param holder
     */
	private void setDate(final String value, MainDetailWeekViewHolder holder) {

		ImageView val1 = holder.detailDayOfMonthVal1;
		ImageView val2 = holder.detailDayOfMonthVal2;

    	// A null day shows a dash in both slots and leaves their visibility as it was last set.
    	if(value==null){
    		Bitmap hour = NumberToImage.getDetailDateBitmap(getContext(), '-');
    		val1.setImageBitmap(hour);
    		val2.setImageBitmap(hour);
    	}else{
    		// A leading zero is hidden: "07" hides val1 and shows 7 in val2, "1" shows 1 in val1
    		// and hides val2, and "15" shows both.
    		if(value.length() == 1 || value.length() >= 2 && value.charAt(0) > '0'){
    			val1.setImageBitmap(NumberToImage.getDetailDateBitmap(getContext(), value.charAt(0)));
    			val1.setVisibility(View.VISIBLE);
    		}else{
    			val1.setVisibility(View.GONE);
    		}
    		if(value.length() >= 2){
    			val2.setImageBitmap(NumberToImage.getDetailDateBitmap(getContext(), value.charAt(1)));
    			val2.setVisibility(View.VISIBLE);
    		}else{
    			val2.setVisibility(View.GONE);
    		}
    	}
		
	}
	/**
     * 週間 天気情報 最高気温
     * @param value
     * @param holder
     */
	private void setHighTmp(final String value, MainDetailWeekViewHolder holder) {

		ImageView val1 = holder.detailHighTmpVal1;
		ImageView val2 = holder.detailHighTmpVal2;
		ImageView val3 = holder.detailHighTmpVal3;

    	// A null high shows dashes in the first two slots and hides the third; val1's visibility
    	// is not touched.
    	if(value==null){
    		Bitmap hour = NumberToImage.getDetailWeeklyHighTmpBitmap(getContext(), '-');
    		val1.setImageBitmap(hour);
    		val2.setImageBitmap(hour);
    		val2.setVisibility(View.VISIBLE);
    		val3.setVisibility(View.GONE);
    	}else{
    		// Each of up to three characters maps to its own weekly high digit image, so "-3" puts
    		// a minus in val1 and 3 in val2 and hides val3; characters past the third are dropped.
    		if(value.length() >= 1){
    			val1.setImageBitmap(NumberToImage.getDetailWeeklyHighTmpBitmap(getContext()
    					, value.charAt(0)));
    		}
    		if(value.length() >= 2){
    			val2.setImageBitmap(NumberToImage.getDetailWeeklyHighTmpBitmap(getContext()
    					, value.charAt(1)));
    			val2.setVisibility(View.VISIBLE);
    		}else{
    			val2.setVisibility(View.GONE);
    		}
            if(value.length() >= 3){
            	val3.setImageBitmap(NumberToImage.getDetailWeeklyHighTmpBitmap(getContext()
            			, value.charAt(2)));
            	val3.setVisibility(View.VISIBLE);
    		}else{
    			val3.setVisibility(View.GONE);
    		}
    	}
		
	}

	/**
     * 週間 天気情報 最低気温
     * @param value
     * @param holder
     */
	private void setLowTmp(final String value, MainDetailWeekViewHolder holder) {

		ImageView val1 = holder.detailLowTmpVal1;
		ImageView val2 = holder.detailLowTmpVal2;
		ImageView val3 = holder.detailLowTmpVal3;

    	// Same null and length rules as setHighTmp, drawn with the weekly low digit images.
    	if(value==null){
    		Bitmap hour = NumberToImage.getDetailWeeklyLowTmpBitmap(getContext(), '-');
    		val1.setImageBitmap(hour);
    		val2.setImageBitmap(hour);
    		val2.setVisibility(View.VISIBLE);
    		val3.setVisibility(View.GONE);
    	}else{
    		if(value.length() >= 1){
    			val1.setImageBitmap(NumberToImage.getDetailWeeklyLowTmpBitmap(getContext()
    					, value.charAt(0)));
    		}
    		if(value.length() >= 2){
    			val2.setImageBitmap(NumberToImage.getDetailWeeklyLowTmpBitmap(getContext()
    					, value.charAt(1)));
    			val2.setVisibility(View.VISIBLE);
    		}else{
    			val2.setVisibility(View.GONE);
    		}
            if(value.length() >= 3){
            	val3.setImageBitmap(NumberToImage.getDetailWeeklyLowTmpBitmap(getContext()
            			, value.charAt(2)));
            	val3.setVisibility(View.VISIBLE);
    		}else{
    			val3.setVisibility(View.GONE);
    		}
    	}
		
	}
	/**
     * 週間 天気情報 降水確率
     * @param value
     * @param holder
     */
	private void setRain(final String value, MainDetailWeekViewHolder holder) {

		ImageView val1 = holder.detailRainVal1;
		ImageView val2 = holder.detailRainVal2;
		ImageView val3 = holder.detailRainVal3;

    	// Rain chance uses the hourly temperature digit images rather than a weekly set, with the
    	// same null and length rules; "100" fills all three slots.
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
		
	}

    /**
     * ViewHolderを生成する
     * @param view
     * @return
     */
    private Object createMainDetailHourViewHolder(View view){
        // Looking the ImageViews up once per column keeps findViewById out of every later getView
        // for that column.
        MainDetailWeekViewHolder holder = new MainDetailWeekViewHolder();

    	// 日付
    	holder.detailDayOfMonthVal1 = (ImageView) view.findViewById(R.id.detail_weekly_day_of_month_val1);
    	holder.detailDayOfMonthVal2 = (ImageView) view.findViewById(R.id.detail_weekly_day_of_month_val2);

    	// 曜日
    	holder.dayOfWeek = (ImageView)view.findViewById(R.id.day_of_week);

    	// セパレート
    	holder.separate = (ImageView)view.findViewById(R.id.separate);

    	// 天気アイコン
    	holder.telop = (ImageView)view.findViewById(R.id.telop);

    	// 最高気温
    	holder.detailHighTmpVal1 = (ImageView)view.findViewById(R.id.detail_high_tmp_val1);
    	holder.detailHighTmpVal2 = (ImageView)view.findViewById(R.id.detail_high_tmp_val2);
    	holder.detailHighTmpVal3 = (ImageView)view.findViewById(R.id.detail_high_tmp_val3);

    	// 最低気温
    	holder.detailLowTmpVal1 = (ImageView)view.findViewById(R.id.detail_low_tmp_val1);
    	holder.detailLowTmpVal2 = (ImageView)view.findViewById(R.id.detail_low_tmp_val2);
    	holder.detailLowTmpVal3 = (ImageView)view.findViewById(R.id.detail_low_tmp_val3);

    	// 降水確率
    	holder.detailRainVal1 = (ImageView)view.findViewById(R.id.detail_rain_val1);
    	holder.detailRainVal2 = (ImageView)view.findViewById(R.id.detail_rain_val2);
    	holder.detailRainVal3 = (ImageView)view.findViewById(R.id.detail_rain_val3);

        return holder;
    }

    /**
     * MainDetailWeekViewを管理するクラス
     */
    private static class MainDetailWeekViewHolder {

    	// 日付
        private ImageView detailDayOfMonthVal1;
        /**
         * Tens and ones digit of the day of month; the tens slot is hidden for a leading zero.
         */
        private ImageView detailDayOfMonthVal2;

    	// セパレートライン
    	private ImageView separate;

        // 曜日
        private ImageView dayOfWeek;

    	// 天気アイコン
    	private ImageView telop;

    	// 最高気温
        private ImageView detailHighTmpVal1;
        private ImageView detailHighTmpVal2;
        private ImageView detailHighTmpVal3;

    	// 最低気温
        private ImageView detailLowTmpVal1;
        private ImageView detailLowTmpVal2;
        private ImageView detailLowTmpVal3;

        // 降水確率
        private ImageView detailRainVal1;
        private ImageView detailRainVal2;
        private ImageView detailRainVal3;
    }

}
