/*
 * Keeps a horizontal row of title tabs in step with a view pager whose events the owner forwards.
 * setViewPager rebuilds one single-line TextView per adapter page and wires each tap to
 * setCurrentItem. The pager callbacks store the current position and a fractional offset, which
 * indicatorLeft and indicatorWidth blend between a tab and its right neighbour. Those two values
 * both centre the row through scrollToTab and place the underline that dispatchDraw paints after
 * the children.
 */
package jp.co.solnevan.mtl.osharetenki.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * 地点ページャのタブ列。ページのタイトル(地点名)を横に並べ、選択中のタブの下に線を引く。
 * ページャのイベントは持ち主から onPageScrolled / onPageSelected / onPageScrollStateChanged で受け取り、
 * 線とスクロール位置をページに合わせる。タブのタップでそのページへ移動する。
 */
public class PagerTabContainer extends HorizontalScrollView {

	/** 選択線の高さ(dp) */
	private static final int INDICATOR_HEIGHT_DP = 3;
	/** タブの左右の余白(dp) */
	private static final int TAB_PADDING_DP = 12;

	private final LinearLayout mTabs;
	private final Paint mPaint = new Paint();
	private final float mDensity;
	private ViewPager mViewPager;
	/**
	 * When true, selection and idle changes jump to the tab instead of scrolling smoothly.
	 */
	private boolean mIgnoreAnimation;
	/**
	 * The page on the left during a drag, with mOffset the 0 to 1 fraction toward the next page.
	 */
	private int mPosition;
	private float mOffset;

	public PagerTabContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		mTabs = new LinearLayout(context);
		addView(mTabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * ページャのタイトルからタブを作り直す
	 * @param ignoreAnimation trueならタブ列を動かすときにアニメーションしない
	 */
	public void setViewPager(CustomViewPager viewPager, boolean ignoreAnimation) {
		mViewPager = viewPager;
		mIgnoreAnimation = ignoreAnimation;
		mTabs.removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		// Converts dp to px, e.g. 12dp is 36px at density 3.
		int padding = (int) (TAB_PADDING_DP * mDensity);
		for (int i = 0; i < count; i++) {
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setPadding(padding, 0, padding, 0);
			final int page = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mViewPager != null) {
						mViewPager.setCurrentItem(page);
					}
				}
			});
			mTabs.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		// Clamped to the last tab. With no pages it is 0, getChildAt returns null, and nothing is
		// drawn.
		mPosition = Math.min(viewPager.getCurrentItem(), Math.max(0, count - 1));
		mOffset = 0;
		invalidate();
	}

	/** i番目のタブの文字をページャのタイトルから読み直す */
	public void resetTitleText(int i) {
		if (mViewPager != null && mViewPager.getAdapter() != null && 0 <= i && i < mTabs.getChildCount()) {
			((TextView) mTabs.getChildAt(i)).setText(mViewPager.getAdapter().getPageTitle(i));
		}
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mPosition = position;
		mOffset = positionOffset;
		scrollToTab(false);
		invalidate();
	}

	public void onPageSelected(int position) {
		onPageSelected(position, false);
	}

	/**
	 * @param isScrolled ドラッグで移動した(タブ列は既に追従している)
	 */
	public void onPageSelected(int position, boolean isScrolled) {
		mPosition = position;
		mOffset = 0;
		for (int i = 0; i < mTabs.getChildCount(); i++) {
			// The selected state lets a colour selector mark the chosen tab, and dispatchDraw
			// copies that tab's current colour.
			mTabs.getChildAt(i).setSelected(i == position);
		}
		// After a drag, onPageScrolled has already moved the row, so only other changes animate.
		scrollToTab(!isScrolled && !mIgnoreAnimation);
		invalidate();
	}

	public void onPageScrollStateChanged(int state) {
		// Only at rest is the pager's item read again, which snaps away any fractional offset a
		// drag left behind.
		if (state == ViewPager.SCROLL_STATE_IDLE && mViewPager != null) {
			mPosition = mViewPager.getCurrentItem();
			mOffset = 0;
			scrollToTab(!mIgnoreAnimation);
			invalidate();
		}
	}

	/** 選択中のタブ(ページ移動中は途中の位置)が中央に来るようにスクロールする */
	private void scrollToTab(boolean smooth) {
		float center = indicatorLeft() + indicatorWidth() / 2f;
		// Puts the indicator's centre in the middle of the view, e.g. a centre at 500 in a
		// 360px-wide view gives x = 320.
		int x = (int) (center - getWidth() / 2f);
		if (smooth) {
			smoothScrollTo(x, 0);
		} else {
			scrollTo(x, 0);
		}
	}

	private float indicatorLeft() {
		View tab = mTabs.getChildAt(mPosition);
		View next = mTabs.getChildAt(mPosition + 1);
		if (tab == null) {
			return 0;
		}
		// Example: a tab at 100, the next at 220, and offset 0.25 give 100 + 0.25 * 120 = 130.
		return tab.getLeft() + (next == null ? 0 : mOffset * (next.getLeft() - tab.getLeft()));
	}

	private float indicatorWidth() {
		View tab = mTabs.getChildAt(mPosition);
		View next = mTabs.getChildAt(mPosition + 1);
		if (tab == null) {
			return 0;
		}
		// Width blends the same way, so the underline stretches smoothly between tabs of unequal
		// width.
		return tab.getWidth() + (next == null ? 0 : mOffset * (next.getWidth() - tab.getWidth()));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		TextView tab = (TextView) mTabs.getChildAt(mPosition);
		if (tab != null) {
			mPaint.setColor(tab.getCurrentTextColor());
			float left = indicatorLeft();
			// The bar covers the bottom INDICATOR_HEIGHT_DP dp of the view, e.g. 9px at density 3.
			canvas.drawRect(left, getHeight() - INDICATOR_HEIGHT_DP * mDensity, left + indicatorWidth(), getHeight(), mPaint);
		}
	}
}
