package com.obrilor.fwidget.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilor.fwidget.adapter.FSBaseAdapter.OnItemLoadingView;
import com.zhadui.jl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled block: a head with the title and "more", and the items in rows of numColumns cells.
 * With complete rows on, a last row that is not full is left out (unless there is only one row).
 * The block shows the caller's list; add inserts into it.
 */
public class FSSectionView<T> extends LinearLayout implements View.OnClickListener {
	private final TextView mTitle;
	private final View mMore;
	private final LinearLayout mGrid;
	private final List<View> mCells = new ArrayList<View>();
	private List<T> mItems = new ArrayList<T>();
	private OnItemLoadingView<T> mLoadingView = null;
	private int mNumColumns = 1;
	private boolean mCompleteRow = false;
	private OnHeadClickListener mOnHeadClickListener = null;
	private OnBlockItemClickListener<T> mOnItemClickListener = null;

	public enum HeadItem {
		MORE, TITLE, ALL
	}

	public interface OnHeadClickListener {
		void onClick(HeadItem item);
	}

	public interface OnBlockItemClickListener<T> {
		void onItemClick(T t);
	}

	public FSSectionView(Context context) {
		this(context, null);
	}

	public FSSectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.view_fs_section, this, true);
		mTitle = (TextView) findViewById(R.id.section_title);
		mMore = findViewById(R.id.section_more);
		mGrid = (LinearLayout) findViewById(R.id.section_grid);
		mTitle.setOnClickListener(this);
		mMore.setOnClickListener(this);
		findViewById(R.id.section_head).setOnClickListener(this);
	}

	public void setTitleText(String title) {
		mTitle.setText(title);
	}

	public void setTitleText(int titleRes) {
		mTitle.setText(titleRes);
	}

	public void setMoreVisibility(int visibility) {
		mMore.setVisibility(visibility);
	}

	public void setOnClickListener(OnHeadClickListener listener) {
		mOnHeadClickListener = listener;
	}

	public void setOnItemClickListener(OnBlockItemClickListener<T> listener) {
		mOnItemClickListener = listener;
	}

	public void setNumColumns(int numColumns) {
		mNumColumns = Math.max(1, numColumns);
	}

	public void setCompleteRow(boolean completeRow) {
		mCompleteRow = completeRow;
	}

	/** Cells are reused only for the list that built them: a recycled view given another block's list drops them. */
	public void init(List<T> items, OnItemLoadingView<T> loadingView) {
		if (items != mItems) {
			mCells.clear();
		}
		mItems = items != null ? items : new ArrayList<T>();
		mLoadingView = loadingView;
		layoutCells();
	}

	/** Inserts into the shown list at position, clamped to 0..getCount(). */
	public void add(T t, int position) {
		mItems.add(Math.max(0, Math.min(position, mItems.size())), t);
		layoutCells();
	}

	/** The number of items, shown or not. */
	public int getCount() {
		return mItems.size();
	}

	private int getShownCount() {
		int count = mItems.size();
		if (mCompleteRow && count > mNumColumns) {
			count -= count % mNumColumns;
		}
		return count;
	}

	private void layoutCells() {
		for (int i = 0; i < mGrid.getChildCount(); i++) {
			((ViewGroup) mGrid.getChildAt(i)).removeAllViews();
		}
		mGrid.removeAllViews();
		int shown = getShownCount();
		int spacing = getResources().getDimensionPixelSize(R.dimen.gridview_item_spacing);
		LinearLayout row = null;
		for (int i = 0; i < shown; i++) {
			if (i % mNumColumns == 0) {
				row = new LinearLayout(getContext());
				row.setPadding(0, i == 0 ? 0 : spacing, 0, 0);
				mGrid.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			View cell = getCell(i);
			LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
			params.leftMargin = i % mNumColumns == 0 ? 0 : spacing;
			row.addView(cell, params);
		}
		// Empty cells keep the columns of a last row that is not full.
		for (int i = shown; row != null && i % mNumColumns != 0; i++) {
			LayoutParams params = new LayoutParams(0, 0, 1);
			params.leftMargin = spacing;
			row.addView(new View(getContext()), params);
		}
	}

	private View getCell(int position) {
		final T item = mItems.get(position);
		View cell = mLoadingView.getView(position < mCells.size() ? mCells.get(position) : null, item);
		if (position < mCells.size()) {
			mCells.set(position, cell);
		} else {
			mCells.add(cell);
		}
		cell.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(item);
				}
			}
		});
		return cell;
	}

	@Override
	public void onClick(View v) {
		if (mOnHeadClickListener != null) {
			int id = v.getId();
			mOnHeadClickListener.onClick(id == R.id.section_more ? HeadItem.MORE : id == R.id.section_title ? HeadItem.TITLE : HeadItem.ALL);
		}
	}
}
