/*
 * A ViewPager that shows one full-size image page per drawable id and tells a listener when the
 * guide starts and ends. init copies the ids, clears the ended flag, installs a new adapter and
 * calls onStart. The guide ends in one of two ways: a tap on the last page, or a drag that both
 * starts and settles on the last page without a page change. end() checks mEnded, so onEnd fires
 * at most once per init.
 */
package com.obrilor.fwidget.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Guide pages, one picture per drawable. onStart comes when the pages are set; onEnd when the
 * last page is tapped or swiped on past its end.
 */
public class FSGuideView extends ViewPager {
	private final List<Integer> mPictures = new ArrayList<Integer>();
	private OnGuideListener mListener = null;
	/**
	 * True while the current drag began on the last page. Any page selection clears it, so a swipe
	 * from the second-last page onto the last page does not end the guide.
	 */
	private boolean mDraggedOnLast = false;
	private boolean mEnded = false;

	public interface OnGuideListener {
		void onStart();

		void onEnd();
	}

	public FSGuideView(Context context) {
		super(context);
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				// With an empty list this compares against -1, so no page ever counts as last.
				boolean onLast = getCurrentItem() == mPictures.size() - 1;
				if (state == SCROLL_STATE_DRAGGING) {
					mDraggedOnLast = onLast;
				} else if (state == SCROLL_STATE_IDLE && mDraggedOnLast && onLast) {
					end();
				}
			}

			@Override
			public void onPageSelected(int position) {
				mDraggedOnLast = false;
			}
		});
	}

	public void init(ArrayList<Integer> pictures, OnGuideListener listener) {
		mPictures.clear();
		mPictures.addAll(pictures);
		mListener = listener;
		// Cleared so that a new set of pages can end again.
		mEnded = false;
		setAdapter(new GuideAdapter());
		if (mListener != null) {
			mListener.onStart();
		}
	}

	private void end() {
		// Repeated taps or swipes on the last page reach here more than once; only the first one
		// notifies.
		if (!mEnded) {
			mEnded = true;
			if (mListener != null) {
				mListener.onEnd();
			}
		}
	}

	private class GuideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mPictures.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView page = new ImageView(getContext());
			page.setScaleType(ImageView.ScaleType.CENTER_CROP);
			page.setImageResource(mPictures.get(position));
			page.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is fixed when the page is built, so only the page built for the
					// last index ends the guide.
					if (position == mPictures.size() - 1) {
						end();
					}
				}
			});
			// The page must be added to the container and returned as the key; isViewFromObject
			// matches the two by identity.
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
