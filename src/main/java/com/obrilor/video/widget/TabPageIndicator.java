/*
 * setViewPager must be called before setCurrentItem or setCurItemSelected, because both read
 * mPager. setViewPager also registers the indicator as the pager's page listener, and it builds
 * the tabs. Afterwards each page change first marks its tab and scrolls it to the middle, and then
 * every pager event goes to the optional outside listener.
 */
package com.obrilor.video.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zhadui.jl.R;

/**
 * A scrolling row of tabs, one per page of a ViewPager, titled by the adapter's page titles. A tap
 * on a tab turns to its page; a tap on the current tab is reported as a reselect. The page
 * changes are passed on to the listener set here.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
	private final LinearLayout mTabs;
	private ViewPager mPager = null;
	private ViewPager.OnPageChangeListener mListener = null;
	private OnTabReselectedListener mReselectedListener = null;

	public interface OnTabReselectedListener {
		void onTabReselected(int position);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mTabs = new LinearLayout(context);
		addView(mTabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		// Unhooks the indicator from the previous pager, so that pager's page changes no longer
		// move these tabs.
		if (mPager != null) {
			mPager.removeOnPageChangeListener(this);
		}
		mPager = pager;
		mPager.addOnPageChangeListener(this);
		// buildTabs runs only here, so later changes to the adapter's count or titles show up only
		// after setViewPager is called again.
		buildTabs();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	public void setOnTabReselectedListener(OnTabReselectedListener listener) {
		mReselectedListener = listener;
	}

	public void setCurrentItem(int item) {
		mPager.setCurrentItem(item);
		// The tab is marked here as well, because the pager reports no selection when the item is
		// already current; this call also restores a mark that setCurItemSelected(false) cleared.
		markTab(item, true);
	}

	/** Shows the current tab as selected or, while another view stands in, as not selected. */
	public void setCurItemSelected(boolean selected) {
		markTab(mPager.getCurrentItem(), selected);
	}

	private void buildTabs() {
		mTabs.removeAllViews();
		PagerAdapter adapter = mPager.getAdapter();
		int padding = getResources().getDimensionPixelSize(R.dimen.fs_tab_padding);
		for (int i = 0; i < adapter.getCount(); i++) {
			// A final copy of i that the click listener can capture.
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, 0, padding, 0);
			tab.setTextColor(getResources().getColorStateList(R.color.fs_tab_text));
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap on the current tab goes to the reselect listener. Without that
					// listener it falls through to setCurrentItem, which leaves the pager on the
					// same page.
					if (mPager.getCurrentItem() == position && mReselectedListener != null) {
						mReselectedListener.onTabReselected(position);
					} else {
						mPager.setCurrentItem(position);
					}
				}
			});
			mTabs.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		markTab(mPager.getCurrentItem(), true);
	}

	private void markTab(int item, boolean selected) {
		for (int i = 0; i < mTabs.getChildCount(); i++) {
			// Only the tab at item is selected, and only when selected is true, so false clears
			// every tab; an item out of range leaves no tab selected.
			mTabs.getChildAt(i).setSelected(selected && i == item);
		}
		final View tab = mTabs.getChildAt(item);
		if (tab != null) {
			// The scroll is posted so that it reads the tab's position after layout; tabs added by
			// buildTabs have no position before then.
			post(new Runnable() {
				@Override
				public void run() {
					// Centres the tab in the strip. For example, a 100 px tab at left 500 in a 300
					// px wide view scrolls to 500 - (300 - 100) / 2 = 400; a negative result is
					// clamped to 0 by the scroll view.
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				}
			});
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// The tab is marked before the outside listener hears of the page, so that listener
		// already sees the new selection.
		markTab(position, true);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
