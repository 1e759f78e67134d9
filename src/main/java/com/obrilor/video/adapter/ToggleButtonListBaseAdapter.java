/*
 * Base for sectioned list adapters whose rows carry a toggle button for multi-selection.
 * Subclasses fill mSectionMap, which maps a section key to its item list, through initSectionMap
 * or putSectionMap. initCheckMap then builds a parallel mCheckMap of false flags with the same
 * keys and sizes, and this must happen before any row is toggled. ToggleButtonOnClick updates one
 * flag and the running mSelectCount, selectAll and deselectAll reset them all, and the optional
 * ToggleOnClick callback is notified after each single toggle.
 */
package com.obrilor.video.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.ToggleButton;

import com.obrilor.fwidget.adapter.FSHeadListViewBaseAdapter;
import com.obrilor.video.logger.FSLogcat;

import java.util.ArrayList;
import java.util.List;

public abstract class ToggleButtonListBaseAdapter<T> extends
		FSHeadListViewBaseAdapter {
	public static final String TAG = "ToggleButtonBaseAdapter";
	protected Context mContext;
	/**
	 * Number of true flags in mCheckMap, kept in step by the toggle listener and the bulk methods
	 * rather than recounted.
	 */
	protected int mSelectCount;
	protected SparseArray<List<T>> mSectionMap = new SparseArray<List<T>>();

	protected ToggleOnClick mToggleOnClick;
	protected boolean isDelete;

	/**
	 * Per-section selected flags, index-aligned with the matching list in mSectionMap.
	 */
	protected SparseArray<List<Boolean>> mCheckMap = new SparseArray<List<Boolean>>();

	public ToggleButtonListBaseAdapter(Context context, List<T> list,
			boolean isdelete) {
		super();
		this.mContext = context;
		this.isDelete = isdelete;
	}

	/**
	 * 初始化SectionMap
	 * 
	 * @param list
	 */
	public abstract void initSectionMap(List<T> list);

	@SuppressWarnings("unchecked")
	@Override
	public Object getItem(int section, int position) {
		// Returns null for an unknown section or a position past its list instead of throwing.
		return mSectionMap.get(section) != null
				&& position < mSectionMap.get(section).size() ? mSectionMap
				.get(section).get(position) : null;
	}

	public void putSectionMap(int section, List<T> list) {
		this.mSectionMap.put(section, list);
	}

	@Override
	public long getItemId(int section, int position) {
		return position;
	}

	@Override
	public int getSectionCount() {
		return mSectionMap.size();
	}

	@Override
	public int getCountForSection(int section) {
		return mSectionMap.get(section) != null ? mSectionMap.get(section)
				.size() : 0;
	}

	public void setmToggleOnClick(ToggleOnClick mToggleOnClick) {
		this.mToggleOnClick = mToggleOnClick;
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	public void initCheckMap() {

		// mSectionMap is created at declaration, so the null check only matters if a subclass
		// replaces it.
		if (null == mSectionMap || mSectionMap.size() == 0) {
			return;
		}
		int sectionCount = mSectionMap.size();
		for (int i = 0; i < sectionCount; i++) {
			// Keys are read with keyAt because section keys need not be contiguous.
			int key = mSectionMap.keyAt(i);
			List<T> mList = mSectionMap.get(key);
			List<Boolean> mListBoolean = new ArrayList<Boolean>();
			for (int j = 0; j < mList.size(); j++) {
				mListBoolean.add(false);// 初始化数据,设置默认都不选择
			}
			// Replaces any earlier flags for this key; flags for keys no longer in mSectionMap
			// stay unless revertCheckList cleared the map first.
			mCheckMap.put(key, mListBoolean);
		}
	}

	public void revertCheckList() {
		mSelectCount = 0;
		// Clearing first drops flags for sections that no longer exist, then rebuilds all flags as
		// unselected.
		mCheckMap.clear();
		initCheckMap();
	}

	/***
	 * 全选
	 */
	public void selectAll() {
		int num = 0;
		for (int i = 0; i < mCheckMap.size(); i++) {
			int key = mCheckMap.keyAt(i);
			if (null == mCheckMap.get(key) || mCheckMap.get(key).size() == 0) {
				continue;
			}
			List<Boolean> mList = mCheckMap.get(key);
			for (int j = 0; j < mList.size(); j++) {
				mList.set(j, true);
			}
			// The count becomes the total number of flags, e.g. sections of 3 and 2 items give 5.
			num += mList.size();
		}
		/** 选择全部视频 */
		this.mSelectCount = num;
		FSLogcat.d("ToggleButtonBaseAdapter", "mSelectCount==" + mSelectCount);
		this.notifyDataSetChanged();
	}

	/**
	 * 全不选
	 */
	public void deselectAll() {
		for (int i = 0; i < mCheckMap.size(); i++) {
			int key = mCheckMap.keyAt(i);
			if (null == mCheckMap.get(key) || mCheckMap.get(key).size() == 0) {
				continue;
			}
			List<Boolean> mList = mCheckMap.get(key);
			for (int j = 0; j < mList.size(); j++) {
				mList.set(j, false);
			}
		}
		this.mSelectCount = 0;
		this.notifyDataSetChanged();
	}

	/**
	 * 设置监听
	 * 
	 **/
	public interface ToggleOnClick {
		public void notityButtonClick();
	}

	
	public SparseArray<List<Boolean>> getmCheckMap() {
		return mCheckMap;
	}

	public SparseArray<List<T>> getmSectionMap() {
		return this.mSectionMap;
	}

	public int getmSelectCount() {
		return mSelectCount;
	}

	public void setmSelectCount(int mSelectCount) {
		this.mSelectCount = mSelectCount;
	}

	public class ToggleButtonOnClick implements View.OnClickListener {
		private int position;
		private int section;

		public ToggleButtonOnClick(int section, int position) {
			this.position = position;
			this.section = section;
			FSLogcat.i(TAG, "ToggleButtonOnClick-----section==" + section
					+ "---position==" + position);
		}

		@Override
		public void onClick(View v) {

			// The button has already flipped its checked state when onClick runs, so isChecked
			// reports the new state.
			ToggleButton tb = (ToggleButton) v;
			
			if (tb.isChecked()) {
				// initCheckMap must have run for this section, otherwise the count changes while
				// no flag is stored.
				ToggleButtonListBaseAdapter.this.mSelectCount++;
				setCheckMap(section, position, true);
			} else {
				ToggleButtonListBaseAdapter.this.mSelectCount--;
				setCheckMap(section, position, false);
			}
			if (null != mToggleOnClick) {
				mToggleOnClick.notityButtonClick();
			}
			FSLogcat.i(TAG, "mSelectCount===" + mSelectCount);
			FSLogcat.i(TAG, "section===" + section);
			FSLogcat.i(TAG, "mPosition===" + position);
		}

	}
	
	/**
	 * Sections without flags are ignored; position must lie within the section's list, or set
	 * throws IndexOutOfBoundsException.
	 */
	public void setCheckMap(int section, int position, boolean value){
		List<Boolean> itemChecks = mCheckMap.get(section);
		if(itemChecks != null && itemChecks.size() != 0){
			itemChecks.set(position, value);
		}
	}
}
