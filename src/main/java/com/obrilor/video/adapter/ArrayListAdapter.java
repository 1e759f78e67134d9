/*
 * Keeps a caller's ArrayList and Activity for subclasses that draw the rows. Counts and items come
 * straight from the list, and each item's id is its position.
 */
package com.obrilor.video.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/** Base of the list adapters over an ArrayList shown in an Activity. */
public abstract class ArrayListAdapter<T> extends BaseAdapter {
	protected ArrayList<T> mList;
	protected Activity mContext;

	public ArrayListAdapter(ArrayList<T> list, Activity context) {
		mList = list;
		mContext = context;
	}

	public ArrayList<T> getList() {
		return mList;
	}

	/** Shows list instead. */
	public void setList(ArrayList<T> list) {
		// The list is held by reference, not copied, so the caller's later changes to it show up
		// on the next redraw.
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list reads as zero rows, so a list view asks for no items.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
