package jp.co.solnevan.mtl.osharetenki.adapter;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Base of the adapters shown in an endless LoopViewPager. The subclass reports its real page count
 * in getCount(); the pager offers LOOP_ROUNDS rounds of those pages and hands its raw positions to
 * instantiateItem/destroyItem, where the subclass folds them with position % getCount().
 */
public abstract class LoopPagerAdapter extends PagerAdapter {

	/** Rounds of the real pages offered to the pager; starting in the middle pages both ways. */
	public static final int LOOP_ROUNDS = 1000;

	/** Number of raw pager positions. */
	public int getVirtualCount() {
		return getCount() * LOOP_ROUNDS;
	}

	/** The real page of a raw position, e.g. 12 is page 2 of 5. */
	public int toRealPosition(int position) {
		int count = getCount();
		return count == 0 ? 0 : position % count;
	}

	/** The raw position in the round of raw position current that shows the real page realPosition. */
	public int toVirtualPosition(int realPosition, int current) {
		return current - toRealPosition(current) + realPosition;
	}
}
