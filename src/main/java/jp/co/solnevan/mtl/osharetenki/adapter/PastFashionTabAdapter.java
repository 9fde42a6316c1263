/*
 * Supplies a row of clothing-item tab buttons that repeats in a cycle. The constructor copies the
 * first five codes of the given list into a 1000-entry list that repeats them, and getCount
 * reports all 1000 so the row looks endless. getView maps each position to one of five slots with
 * position % PAGE_COUNT and picks the normal and pressed drawables from the item code. It draws
 * the button as pressed when that slot equals the value stored by setSelectedPosition.
 */
package jp.co.solnevan.mtl.osharetenki.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherBaseActivity;
import jp.co.solnevan.mtl.osharetenki.widget.PastFashionTabBtnView;

/**
 * 服装アイテム選択タブ用のViewAdapter（循環表示）
 */
public class PastFashionTabAdapter extends BaseAdapter {
	public static final String TAG = "PastFashionTabAdapter";
	public static final int PAGE_COUNT = 5;
	public static final int MAX = 1000;
	/**
	 * Equals 500, and 500 % PAGE_COUNT is 0, so this position shows slot 0 with 500 positions on
	 * either side.
	 */
	public static final int BASE_POSITION = MAX / 2;

    private boolean visibleTitle = true;

    /**
     * Slot index compared with position % PAGE_COUNT in getView, so only values 0 to 4 can match a
     * row; the default 0 highlights slot 0.
     */
    private int selectedPosition;

	public static class ViewHolder {
        public PastFashionTabBtnView title;
        public LinearLayout          base;
        public int                   position;
    }

    private Context context;

	private ArrayList<Integer> list;

	public PastFashionTabAdapter(Context context, ArrayList<Integer> list) {
		this.context = context;
		this.list = new ArrayList<>();
        // The caller's list must hold at least PAGE_COUNT entries because indexes 0 to 4 are read;
        // entries past the fifth are ignored, and entry 7 copies list.get(2).
        for (int i = 0; i < MAX; i++) {
            this.list.add(list.get(i % PAGE_COUNT));
        }
	}

    @Override
	public int getCount() {
		// 無限大っぽく見せるために、最大値へ（基本、左右移動無しなので負荷は少ない、はず）
        return MAX;
	}

	@Override
	public Object getItem(int position) {
		// A position at or past MAX returns null instead of throwing.
		if (list != null && position < list.size()) {
			return list.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

    public void setSelectedPosition(int position) {
		// No refresh follows, so rows already drawn keep their old highlight until getView runs
		// for them again.
		selectedPosition = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecruitWeatherBaseActivity.initDensity(context, TAG + ",getView()");
		ViewHolder holder;

        // 循環させるために、割った余りの位置にいる物を使いまわう
        int changePos = position % PAGE_COUNT;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.past_fashion_tab, null);
            holder = new ViewHolder();
            holder.base = (LinearLayout)convertView.findViewById(R.id.past_fashion_tab_base);
            holder.title = (PastFashionTabBtnView) convertView.findViewById(R.id.past_fashion_tab_title);
            convertView.setTag(holder);
        } else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (position < list.size()) {
			Integer item = list.get(position);
			// Clears any pressed state left on a recycled view before its images are set.
			holder.title.setPressed(false);
			// Codes 3, 1, 7, 9 and 5 each pick a pressed and a normal drawable; any other code
			// matches no case and leaves the images from the view's last use. Example: position
			// 503 gives changePos 3 and the caller's fourth entry; with selectedPosition 3 the
			// pressed drawable is also the shown image.
			switch (item) {

			// 長袖
                case 3:

				holder.title.setPushImgResource(R.drawable.past_fashion_longsleeve_pressed);
                    if (changePos == selectedPosition) {
						holder.title.setImageResource(R.drawable.past_fashion_longsleeve_pressed);
					} else {
						holder.title.setImageResource(R.drawable.past_fashion_longsleeve);
					}
				break;

			// 半袖
                case 1:

				holder.title.setPushImgResource(R.drawable.past_fashion_shortsleeve_pressed);
                    if (changePos == selectedPosition) {
						holder.title.setImageResource(R.drawable.past_fashion_shortsleeve_pressed);
					} else {
						holder.title.setImageResource(R.drawable.past_fashion_shortsleeve);
					}
				break;

			// ジャケット
                case 7:
				holder.title.setPushImgResource(R.drawable.past_fashion_jacket_pressed);
                    if (changePos == selectedPosition) {
						holder.title.setImageResource(R.drawable.past_fashion_jacket_pressed);
					} else {
						holder.title.setImageResource(R.drawable.past_fashion_jacket);
					}
				break;

			// コート
                case 9:
				holder.title.setPushImgResource(R.drawable.past_fashion_coat_pressed);
                    if (changePos == selectedPosition) {
						holder.title.setImageResource(R.drawable.past_fashion_coat_pressed);
					} else {
						holder.title.setImageResource(R.drawable.past_fashion_coat);
					}
				break;

			// セーター
                case 5:
				holder.title.setPushImgResource(R.drawable.past_fashion_sweater_pressed);
                    if (changePos == selectedPosition) {
						holder.title.setImageResource(R.drawable.past_fashion_sweater_pressed);
					} else {
						holder.title.setImageResource(R.drawable.past_fashion_sweater);
					}
				break;

			}
			if (visibleTitle) {
				holder.title.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the button's space in the row.
				holder.title.setVisibility(View.INVISIBLE);
			}
			holder.position = position;
		}
		return convertView;
	}

	/**
	 * テキストの行を消したり、表示したりします
	 * 
	 * @param visible
	 *            true:表示、false:非表示
	 */
	public void setVisibleTitle(boolean visible) {
		// Like setSelectedPosition, this only stores the flag; rows show it when getView next
		// builds them.
		visibleTitle = visible;
	}
}
