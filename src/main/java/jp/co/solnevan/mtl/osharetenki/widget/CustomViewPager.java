package jp.co.solnevan.mtl.osharetenki.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * メイン画面の地点ページャ。
 * Children that scroll sideways (detail lists, avatar scroll) keep a gesture by calling
 * requestDisallowInterceptTouchEvent on it.
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
