/*
 * Pages through a fixed list of views. It adds the view for a position to the container and
 * removes it when the pager drops it, and each page's key object is the view itself.
 */
package com.obrilor.video.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/** Pages over fixed views. */
public class SearchViewPagerAdapter extends PagerAdapter {
	private final List<View> mViews;

	public SearchViewPagerAdapter(List<View> views) {
		mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(mViews.get(position));
		return mViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This works because instantiateItem returns the view itself as the page's key.
		return view == object;
	}
}
