/*
 * Shows a LoopPagerAdapter through ViewPager as a longer row of virtual pages, so paging goes on
 * past either end. setAdapter wraps it in a PagerAdapter whose count is getVirtualCount() and
 * which forwards every page call, then starts near the middle. Outward, positions are real:
 * getCurrentItem and the page listener convert with toRealPosition, and setCurrentItem converts
 * with toVirtualPosition relative to the current virtual page. Scroll states pass through
 * unchanged.
 */
package jp.co.solnevan.mtl.osharetenki.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import jp.co.solnevan.mtl.osharetenki.adapter.LoopPagerAdapter;

/**
 * 端がつながったViewPager。LoopPagerAdapterのページを getVirtualCount() 個並べて中央の周から始め、
 * 外には実際のページ位置(0～getCount()-1)だけを見せる(getCurrentItem、setCurrentItem、リスナ)。
 */
public class LoopViewPager extends ViewPager {

	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	private LoopPagerAdapter mLoopAdapter;
	/**
	 * One listener is kept and it gets real positions; listeners added through
	 * addOnPageChangeListener still get virtual ones.
	 */
	private OnPageChangeListener mOnPageChangeListener;

	public LoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (mOnPageChangeListener != null) {
					mOnPageChangeListener.onPageScrolled(toReal(position), positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				if (mOnPageChangeListener != null) {
					mOnPageChangeListener.onPageSelected(toReal(position));
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (mOnPageChangeListener != null) {
					mOnPageChangeListener.onPageScrollStateChanged(state);
				}
			}
		});
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mOnPageChangeListener = listener;
	}

	public void setAdapter(final LoopPagerAdapter adapter) {
		mLoopAdapter = adapter;
		final PagerAdapter virtual = new PagerAdapter() {
			@Override
			public int getCount() {
				return adapter.getVirtualCount();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return adapter.isViewFromObject(view, object);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				return adapter.instantiateItem(container, position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				adapter.destroyItem(container, position, object);
			}

			@Override
			public void setPrimaryItem(ViewGroup container, int position, Object object) {
				adapter.setPrimaryItem(container, position, object);
			}

			@Override
			public void startUpdate(ViewGroup container) {
				adapter.startUpdate(container);
			}

			@Override
			public void finishUpdate(ViewGroup container) {
				adapter.finishUpdate(container);
			}

			@Override
			public Parcelable saveState() {
				return adapter.saveState();
			}
		};
		// ViewPager observes only the wrapper, so data changes of the loop adapter reach it only
		// through this forwarding.
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				virtual.notifyDataSetChanged();
			}
		});
		super.setAdapter(virtual);
		// Starts in the middle round, on page 0, so both directions have room.
		super.setCurrentItem(adapter.toVirtualPosition(0, adapter.getVirtualCount() / 2), false);
	}

	/** 実際のページ位置 */
	@Override
	public int getCurrentItem() {
		return toReal(super.getCurrentItem());
	}

	/**
	 * @param item 実際のページ位置(今の周の中で移動する)
	 */
	@Override
	public void setCurrentItem(int item) {
		// Unlike ViewPager's own default, this always asks for a smooth scroll.
		setCurrentItem(item, true);
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(toVirtual(item), smoothScroll);
	}

	private int toReal(int position) {
		// Before an adapter is set, positions pass through unconverted.
		return mLoopAdapter == null ? position : mLoopAdapter.toRealPosition(position);
	}

	private int toVirtual(int item) {
		// ViewPager itself pages with raw positions (e.g. arrow keys), which are never below getCount().
		if (mLoopAdapter == null || item >= mLoopAdapter.getCount()) {
			return item;
		}
		// The current virtual page is passed so the real page is mapped relative to where the
		// pager stands now.
		return mLoopAdapter.toVirtualPosition(item, super.getCurrentItem());
	}
}
