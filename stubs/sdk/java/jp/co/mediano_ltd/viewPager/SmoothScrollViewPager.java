// Stand-in for the mediano_ltd SmoothScrollViewPager (not served by any registry):
// a ViewPager whose touch paging can be switched off.
package jp.co.mediano_ltd.viewPager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class SmoothScrollViewPager extends ViewPager {

	private boolean mPagingEnabled = true;

	public SmoothScrollViewPager(Context context) {
		super(context);
	}

	public SmoothScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** false: swipes no longer change the page (setCurrentItem still does) */
	public void setPagingEnabled(boolean enabled) {
		mPagingEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mPagingEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mPagingEnabled && super.onTouchEvent(ev);
	}
}
