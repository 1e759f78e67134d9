package com.obrilor.fwidget.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obrilor.fwidget.adapter.FSBaseAdapter.OnItemLoadingView;
import com.obrilor.fwidget.adapter.FSRefreshAdapterCallBack.Current;
import com.zhadui.jl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Focus carousel: one page per item with dots for the current page. With cycle on, the pages go
 * round (after the last comes the first) both by swipe and by auto-scroll; with cycle off,
 * auto-scroll jumps back from the last page to the first. While a finger is on it, the outer
 * pager given to init does not take the swipe and auto-scroll waits.
 */
public class FSCycleView<T> extends FrameLayout {
	private static final long SCROLL_DELAY_MS = 5000;
	/** Rounds of items a cycling pager offers on each side of its start page. */
	private static final int ROUNDS = 500;

	private final ViewPager mPager;
	private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<T> mItems = new ArrayList<T>();
	private OnItemLoadingView<T> mLoadingView = null;
	private ViewGroup mOuterPager = null;
	private boolean mCycle = false;
	private boolean mAutoScroll = false;
	private boolean mTouching = false;
	private boolean mRefreshing = false;
	private OnCycleItemClickListener<T> mOnItemClickListener = null;
	private OnCycleItemSelectedListener<T> mOnItemSelectedListener = null;

	public interface OnCycleItemClickListener<T> {
		void onItemClick(T t, int position);
	}

	public interface OnCycleItemSelectedListener<T> {
		void onItemSelected(T t, int position);
	}

	private final Runnable mScrollTask = new Runnable() {
		@Override
		public void run() {
			if (mAutoScroll && !mTouching && mItems.size() > 1) {
				int next = mPager.getCurrentItem() + 1;
				mPager.setCurrentItem(next < mPager.getAdapter().getCount() ? next : 0, true);
			}
			scheduleScroll();
		}
	};

	public FSCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPager = new ViewPager(context);
		addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				invalidate();
				if (!mRefreshing) {
					notifySelected();
				}
			}
		});
		setWillNotDraw(false);
	}

	/**
	 * Shows the items from the first one. outerPager is the swipeable container around this view,
	 * or null; cycle makes the pages go round.
	 */
	public void init(List<T> items, OnItemLoadingView<T> loadingView, ViewGroup outerPager, boolean cycle) {
		mItems.clear();
		if (items != null) {
			mItems.addAll(items);
		}
		mLoadingView = loadingView;
		mOuterPager = outerPager;
		mCycle = cycle;
		refresh(0);
	}

	/** Inserts each item at its position, clamped to the items there are, keeping the shown one. */
	public void addCurrentAll(ArrayList<Current<T>> currents) {
		int shown = getCurrentPosition();
		for (Current<T> current : currents) {
			int position = Math.max(0, Math.min(current.position, mItems.size()));
			mItems.add(position, current.t);
			if (position <= shown) {
				shown++;
			}
		}
		refresh(Math.max(0, Math.min(shown, mItems.size() - 1)));
	}

	public int getCount() {
		return mItems.size();
	}

	/** Index of the shown item, or -1 with no items. */
	private int getCurrentPosition() {
		return mItems.isEmpty() ? -1 : mPager.getCurrentItem() % mItems.size();
	}

	public void setOnItemClickListener(OnCycleItemClickListener<T> listener) {
		mOnItemClickListener = listener;
	}

	public void setOnCycleItemSelectedListener(OnCycleItemSelectedListener<T> listener) {
		mOnItemSelectedListener = listener;
	}

	public void startAutoScroll() {
		mAutoScroll = true;
		scheduleScroll();
	}

	public void stopAutoScroll() {
		mAutoScroll = false;
		mHandler.removeCallbacks(mScrollTask);
	}

	public void onDestory() {
		stopAutoScroll();
		mOnItemClickListener = null;
		mOnItemSelectedListener = null;
		mOuterPager = null;
	}

	private void scheduleScroll() {
		mHandler.removeCallbacks(mScrollTask);
		if (mAutoScroll) {
			mHandler.postDelayed(mScrollTask, SCROLL_DELAY_MS);
		}
	}

	private boolean cycles() {
		return mCycle && mItems.size() > 1;
	}

	private void refresh(int position) {
		mRefreshing = true;
		mPager.setAdapter(new CycleAdapter());
		int start = cycles() ? ROUNDS * mItems.size() : 0;
		mPager.setCurrentItem(start + position, false);
		mRefreshing = false;
		requestLayout();
		invalidate();
		notifySelected();
		scheduleScroll();
	}

	private void notifySelected() {
		int position = getCurrentPosition();
		if (position >= 0 && mOnItemSelectedListener != null) {
			mOnItemSelectedListener.onItemSelected(mItems.get(position), position);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			setTouching(true);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setTouching(false);
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void setTouching(boolean touching) {
		mTouching = touching;
		if (mOuterPager != null) {
			mOuterPager.requestDisallowInterceptTouchEvent(touching);
		}
		if (!touching) {
			scheduleScroll();
		}
	}

	/** With an open height (as a list header) the view is as high as its tallest page. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
			int height = 0;
			for (int i = 0; i < mPager.getChildCount(); i++) {
				View page = mPager.getChildAt(i);
				page.measure(width, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				height = Math.max(height, page.getMeasuredHeight());
			}
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int count = mItems.size();
		if (count > 1) {
			float radius = getResources().getDimension(R.dimen.fs_cycle_dot_radius);
			float step = radius * 4;
			float x = (getWidth() - step * (count - 1)) / 2;
			float y = getHeight() - step;
			int current = getCurrentPosition();
			for (int i = 0; i < count; i++) {
				mDotPaint.setColor(getResources().getColor(i == current ? R.color.fs_cycle_dot_selected : R.color.fs_cycle_dot));
				canvas.drawCircle(x + step * i, y, radius, mDotPaint);
			}
		}
	}

	private class CycleAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return cycles() ? mItems.size() * ROUNDS * 2 : mItems.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int pagerPosition) {
			final int position = pagerPosition % mItems.size();
			final T item = mItems.get(position);
			FrameLayout page = new FrameLayout(getContext());
			View view = mLoadingView.getView(null, item);
			// An item may hand back one view for every call; it can sit on one page only.
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			page.addView(view);
			page.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick(item, position);
					}
				}
			});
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
