/*
 * Makes a ViewPager of FashionChannelFragment tabs appear endless. The page count is the number of
 * fragments times 10000, and getValueAt maps every position to fragments[position % size].
 * getCenterPosition gives a mid-range start so the user can swipe both ways. The per-position
 * accessors delegate to that fragment and return a default when the list is empty. getItemPosition
 * always returns POSITION_NONE, so each notifyDataSetChanged makes the pager rebuild every page.
 */
package jp.co.solnevan.mtl.osharetenki.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

import jp.co.solnevan.mtl.osharetenki.fragment.FashionChannelFragment;

/**
 *ファッションチャネルのView Pagerでつかうadapter
 *
 */
public class FashionChannelPagerAdapter extends FragmentPagerAdapter{


	/**
	 * ループ回数
	 */
	private final static int NUMBER_OF_LOOPS = 10000;

	/**
	 * 表示するFragmentのリスト
	 */
	ArrayList<FashionChannelFragment> fragments;

	public FashionChannelPagerAdapter(FragmentManager fm,
			ArrayList<FashionChannelFragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public long getItemId(int position) {
		Fragment fragment = getValueAt(position);
		if (fragment == null) {
			// Returned only when the fragment list is empty.
			return -9999;
		}
		// FragmentPagerAdapter builds fragment tags from this id; with 3 fragments, position 7
		// gives hashCode + 1, the same as position 1.
		return fragment.hashCode() + position % fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		if (fragments == null) {
			return null;
		}
		Fragment fragment = getValueAt(position);
		return fragment;
	}

	@Override
	public int getCount() {
		if (this.fragments == null) {
			return 0;
		}
		// With 3 fragments the pager reports 30000 pages.
		return fragments.size() * NUMBER_OF_LOOPS;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		FashionChannelFragment fragment = (FashionChannelFragment) getValueAt(position);
		if (fragment == null) {
			return "";
		}
		return fragment.getTabTitle();
	}

	public void setSelected(int position, boolean isSelected) {
		FashionChannelFragment fragment = (FashionChannelFragment) getValueAt(position);
		if (fragment == null) {
			return;
		}
		fragment.setSelected(isSelected);
		// Clears every other fragment, so at most one stays selected; passing false leaves none
		// selected.
		for (FashionChannelFragment item : fragments) {
			if (!fragment.equals(item)) {
				item.setSelected(false);
			}
		}
	}

	public boolean isSelected(int position) {
		FashionChannelFragment fragment = (FashionChannelFragment) getValueAt(position);
		if (fragment == null) {
			return false;
		}
		return fragment.isSelected();
	}

	public void setSendCategoryImpLog(int position, boolean isSelected) {
		FashionChannelFragment fragment = (FashionChannelFragment) getValueAt(position);
		if (fragment == null) {
			return;
		}
		fragment.setSendCategoryImpLog(isSelected);
	}

	public boolean isSendCategoryImpLog(int position) {
		FashionChannelFragment fragment = (FashionChannelFragment) getValueAt(position);
		if (fragment == null) {
			return false;
		}
		return fragment.isSendCategoryImpLog();
	}

	public int getCategoryId(int position) {
		FashionChannelFragment fragment = (FashionChannelFragment) getValueAt(position);
		if (fragment == null) {
			return 0;
		}
		return fragment.getCategoryId();
	}

	public void refreshList(int position) {
		FashionChannelFragment fragment = (FashionChannelFragment) getValueAt(position);
		if (fragment == null) {
			return;
		}
		fragment.refreshList();
	}

	public int getCenterPosition(int position) {
		if (this.fragments == null) {
			return 0;
		}
		// 10000 × size is even, so half of it is a multiple of size; with 3 fragments and position
		// 1 this gives 15001, and 15001 % 3 = 1 maps back to the same fragment.
		return NUMBER_OF_LOOPS * fragments.size() / 2 + position;
	}

	public Fragment getValueAt(int position) {
		// An empty list yields null, which every caller treats as no fragment.
		if (this.fragments.size() == 0) {
			return null;
		}
		return this.fragments.get(position % this.fragments.size());
	}
}
