package com.obrilor.fwidget.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a copy of the given items. Each row is drawn by the caller's
 * OnItemLoadingView, which gets the recycled view and the item.
 */
public class FSBaseAdapter<T> extends BaseAdapter {
	private final List<T> mItems = new ArrayList<T>();
	private final OnItemLoadingView<T> mLoadingView;

	public interface OnItemLoadingView<T> {
		View getView(View convertView, T t);
	}

	public FSBaseAdapter(List<T> items, OnItemLoadingView<T> loadingView) {
		mLoadingView = loadingView;
		if (items != null) {
			mItems.addAll(items);
		}
	}

	/** Replaces every item. */
	public void reload(List<T> items) {
		mItems.clear();
		addAll(items);
	}

	/** Inserts at position, clamped to 0..getCount(). */
	public void add(T t, int position) {
		mItems.add(Math.max(0, Math.min(position, mItems.size())), t);
		notifyDataSetChanged();
	}

	public void addAll(List<T> items) {
		if (items != null) {
			mItems.addAll(items);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public T getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mLoadingView.getView(convertView, getItem(position));
	}
}
