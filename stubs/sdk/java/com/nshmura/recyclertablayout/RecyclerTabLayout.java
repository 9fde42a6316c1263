// Stand-in for RecyclerTabLayout (com.nshmura:recyclertablayout, not served): a horizontal
// RecyclerView of page-title tabs bound to a ViewPager, with an indicator under the current tab.
package com.nshmura.recyclertablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

public class RecyclerTabLayout extends RecyclerView {

	private final LinearLayoutManager mLayoutManager;
	private final Paint mIndicatorPaint = new Paint();
	private final int mIndicatorHeight;
	private ViewPager mViewPager;
	private int mCurrent;

	public RecyclerTabLayout(Context context) {
		this(context, null);
	}

	public RecyclerTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The attrs go no further than RecyclerView here, so the library's own tab attributes, such as
	 * indicator colour and height, have no effect: the bar is always 2dp, in the theme accent or a
	 * fixed colour.
	 */
	public RecyclerTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mLayoutManager = new LinearLayoutManager(context, HORIZONTAL, false);
		setLayoutManager(mLayoutManager);
		setItemAnimator(null);
		mIndicatorHeight = dp(2);
		final TypedValue tv = new TypedValue();
		mIndicatorPaint.setColor(context.getTheme().resolveAttribute(android.R.attr.colorAccent, tv, true)
				? tv.data : 0xFF3F51B5);
		addItemDecoration(new ItemDecoration() {
			@Override
			public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull State state) {
				final View tab = mLayoutManager.findViewByPosition(mCurrent);
				if (tab != null) {
					c.drawRect(tab.getLeft(), tab.getBottom() - mIndicatorHeight, tab.getRight(), tab.getBottom(),
							mIndicatorPaint);
				}
			}
		});
	}

	private int dp(int dp) {
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Shows one tab per page (its page title); a tap selects the page, a page change moves the indicator. */
	public void setUpWithViewPager(final ViewPager viewPager) {
		mViewPager = viewPager;
		mCurrent = viewPager.getCurrentItem();
		setAdapter(new Adapter<ViewHolder>() {
			@NonNull
			@Override
			public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
				final TextView tv = new TextView(parent.getContext());
				tv.setGravity(Gravity.CENTER);
				tv.setPadding(dp(16), 0, dp(16), 0);
				tv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
				final ViewHolder holder = new ViewHolder(tv) {
				};
				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						final int pos = holder.getAdapterPosition();
						if (pos != NO_POSITION) {
							mViewPager.setCurrentItem(pos);
						}
					}
				});
				return holder;
			}

			@Override
			public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
				final TextView tv = (TextView) holder.itemView;
				tv.setText(mViewPager.getAdapter().getPageTitle(position));
				tv.setSelected(position == mCurrent);
				tv.setAlpha(position == mCurrent ? 1f : 0.6f);
			}

			@Override
			public int getItemCount() {
				return mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
			}
		});
		// Only page selection is followed, so the indicator jumps once a page settles, whereas the
		// library slides it along with the swipe.
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
		select(mCurrent);
	}

	private void select(int position) {
		final int old = mCurrent;
		mCurrent = position;
		getAdapter().notifyItemChanged(old);
		getAdapter().notifyItemChanged(position);
		final View tab = mLayoutManager.findViewByPosition(position);
		if (tab != null) {
			smoothScrollBy(tab.getLeft() + tab.getWidth() / 2 - getWidth() / 2, 0);
		} else {
			mLayoutManager.scrollToPositionWithOffset(position, getWidth() / 3);
		}
	}
}
