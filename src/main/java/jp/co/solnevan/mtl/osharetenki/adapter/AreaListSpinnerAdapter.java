/*
 * Backs an area spinner with seven prebuilt views for the closed spinner and seven for the
 * drop-down, all inflated once in the constructor and picked by position instead of recycled
 * through convertView. setList replaces the names only when their content differs, and it records
 * the smallest text size among them so every drop-down row uses one size. The closed view sizes
 * each name by its own length. The three size steps are static, so each constructor call
 * overwrites them for the static getTextSize.
 */
package jp.co.solnevan.mtl.osharetenki.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherBaseActivity;

/**
 * エリアリストのAdapter。
 *
 */
public class AreaListSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

	public static final String TAG = "AreaListSpinnerAdapter";

	/**
	 * Static, so setList calls on every instance share one lock.
	 */
	private static final Object syncObject = new Object();

	/**
	 * Written by each constructor and read by the static getTextSize; they stay 0 until a
	 * constructor with a non-null context has run.
	 */
	private static float mTitleTextNormal;
	private static float mTitleTextSmall;
	private static float mTitleTextTiny;
	/**
	 * Smallest size among the current names, applied to every drop-down row.
	 */
	private float mMinTextSize;

	private ArrayList<String> list;

	/**
	 * inflate with a non-null root attaches the layout to that new LinearLayout and returns the
	 * wrapper, so each slot holds its own container.
	 */
	private View[] mDropDownViews = new View[7];
	private View[] mViews = new View[7];

	public AreaListSpinnerAdapter(final Context context) {
		super();
		// With a null context nothing is inflated, so every array slot stays null.
		if (context == null) {
			return;
		}
		String errorLog = TAG+",AreaListSpinnerAdapter()";
		RecruitWeatherBaseActivity.defaultDensity(context,false,errorLog);
		mTitleTextNormal = context.getResources().getDimension(R.dimen.title_text_normal);
		mTitleTextSmall = context.getResources().getDimension(R.dimen.title_text_small);
		mTitleTextTiny = context.getResources().getDimension(R.dimen.title_text_tiny);
		LayoutInflater infletar = (LayoutInflater)context.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < mDropDownViews.length; i++) {
			mDropDownViews[i] =
					infletar.inflate(R.layout.item_area_list_spinner_drop_down, new LinearLayout(context));
		}
		for (int i = 0; i < mViews.length; i++) {
			mViews[i] = infletar.inflate(R.layout.item_area_list_spinner, new LinearLayout(context));
		}
	}

	/**
	 * セットするリストを設定します。
	 * @param list
	 */
	public void setList(ArrayList<String> list){
		// A null or empty list is ignored and the previous names stay shown, so this cannot clear
		// the spinner.
		if (null == list || list.size() <= 0) {
			return;
		}
		synchronized (syncObject) {
			// Compares element by element; for ["A","B"] against an equal ["A","B"] the count
			// stays 0 and the method returns without notifying.
			if (null != this.list && this.list.size() == list.size()) {
				int count = 0;
				for (int i = 0; i < this.list.size(); i++) {
					if (!this.list.get(i).equals(list.get(i))) {
						count++;
					}
				}
				if (0 == count) {
					return;
				}
			}
			// For names of length 5 and 12 the minimum drops from normal to small.
			mMinTextSize = mTitleTextNormal;
			for (String name : list) {
				float size = getTextSize(name);
				if (size < mMinTextSize) {
					mMinTextSize = size;
				}
			}
			// Keeps the caller's list object itself, not a copy.
			this.list = list;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		if (this.list != null) {
			return this.list.size();
		}
		return 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		if (this.list != null) {
			return this.list.get(position);
		}
		return null;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View item = mDropDownViews[position];
		View divider = item.findViewById(R.id.divider);
		// Only the first row hides its divider.
		divider.setVisibility(0 == position ? View.GONE : View.VISIBLE);
		// Passing true skips the per-name size so the shared minimum set next applies to all rows.
		TextView tv = setTextAndSize(item, position, true);
		if (null != tv) {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mMinTextSize);
		}

		item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.MATCH_PARENT));

		return item;
	}

	/**
	 * テキスト・サイズ設定
	 * @param position
	 */
	private void setTextAndSize(View view, int position) {
		setTextAndSize(view, position, false);
	}

	/**
	 * Always sets the text; returns null when the view or its area_name TextView is absent.
	 */
	private TextView setTextAndSize(View view, int position, boolean isDropDown) {
		if (null == view) {
			return null;
		}
		TextView textName = (TextView) view.findViewById(R.id.area_name);
		if (null == textName) {
			return null;
		}
		// Out-of-range positions show "".
		final String name = getTitle(position);
		textName.setText(name);

		if (isDropDown) {
			return textName;
		}

		// テキストのサイズを変更する
		final float size = getTextSize(name);
		textName.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		return textName;
	}

	/**
	 * Over 14 characters gives tiny, 11 to 14 gives small, anything shorter or null gives normal;
	 * e.g. length 12 → small, 15 → tiny.
	 */
	public static float getTextSize(String name) {
		float size = mTitleTextNormal;
		if (null != name && 14 < name.length()) {
			size = mTitleTextTiny;
		} else if (null != name && 10 < name.length()) {
			size = mTitleTextSmall;
		}
		return size;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View item = null;
		// convertView is ignored; the prebuilt view for this position is reused.
		item = mViews[position];

		setTextAndSize(item, position);

		return item;
	}

	private String getTitle(int position) {
		if (null != list && 0 <= position && position < list.size()) {
			return list.get(position);
		} else {
			return "";
		}
	}

}
