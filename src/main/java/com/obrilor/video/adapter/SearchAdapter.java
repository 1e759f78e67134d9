/*
 * Shows a list of strings, one per row, each drawn by setting the text of an inflated or recycled
 * TextView. The default layout is view_search_item unless the caller gives another.
 */
package com.obrilor.video.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zhadui.jl.R;

import java.util.List;

/** Search words, one cell each; the cell layout's root is a TextView. */
public class SearchAdapter extends BaseAdapterEx<String> {
	private final int mLayout;

	public SearchAdapter(Context context, List<String> items) {
		this(context, items, R.layout.view_search_item);
	}

	public SearchAdapter(Context context, List<String> items, int layout) {
		super(context, items);
		mLayout = layout;
	}

	public void setItems(List<String> items) {
		// No notifyDataSetChanged is called here, so the caller must call it for a list already on
		// screen to redraw.
		mList = items;
	}

	@Override
	public String getItem(int position) {
		return mList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The layout's root must be a TextView or the cast fails. A recycled convertView is reused
		// as is, with only its text replaced.
		TextView view = (TextView) (convertView != null ? convertView : mInflater.inflate(mLayout, parent, false));
		view.setText(getItem(position));
		return view;
	}
}
