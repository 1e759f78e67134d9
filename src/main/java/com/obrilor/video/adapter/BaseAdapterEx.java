package com.obrilor.video.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the list adapters over a caller's list. Subclasses draw the rows; mImageDefault is the
 * picture shown until an image has loaded, and mIGetViewCallback is told each row drawn (for
 * loading the next page early).
 */
public abstract class BaseAdapterEx<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> mList;
	protected LayoutInflater mInflater;
	protected Bitmap mImageDefault = null;
	protected IGetViewCallback mIGetViewCallback = null;

	public interface IGetViewCallback {
		void getPosition(int position);
	}

	public BaseAdapterEx(Context context, List<T> list) {
		this(context, list, 0);
	}

	public BaseAdapterEx(Context context, List<T> list, int defaultImgRes) {
		mContext = context;
		mList = list;
		mInflater = LayoutInflater.from(context);
		if (defaultImgRes != 0) {
			mImageDefault = BitmapFactory.decodeResource(context.getResources(), defaultImgRes);
		}
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** Called before the list is drawn again from its first page. */
	public void reSetData() {
	}

	/** Drops the default picture when the screen goes away. */
	public void releaseData() {
		mImageDefault = null;
	}
}
