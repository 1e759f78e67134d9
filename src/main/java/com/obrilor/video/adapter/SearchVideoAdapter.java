/*
 * Binds video search results to list rows, reusing each row's views through a ViewHolder stored as
 * the row's tag. For each position it fills the name with the characters that match the search
 * text highlighted, using SearchMediaAdapter.setMatchName. It also fills a view-count line with an
 * optional release suffix, the duration, and a still image or a placeholder.
 */
package com.obrilor.video.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.utils.FSImageLoader;
import com.zhadui.jl.R;

import java.util.ArrayList;

public class SearchVideoAdapter extends BaseAdapter {

	private ArrayList<FSBaseEntity.Video> mItems;
	private LayoutInflater mInflater;
	private String mSearchText;

	private class ViewHolder {
		ImageView videoImage;
		TextView videoName;
		TextView videoVinf;
		TextView timeLength;
	}

	public SearchVideoAdapter(Context context, ArrayList<FSBaseEntity.Video> mItems,
			String _searchName) {
		this.mItems = mItems;
		mInflater = LayoutInflater.from(context);
		mSearchText = _searchName;
	}

	public void setSearchText(String searchText) {
		this.mSearchText = searchText;
	}

	public void setItems(ArrayList<FSBaseEntity.Video> items) {
		this.mItems = items;
	}

	@Override
	public int getCount() {
		return mItems != null ? mItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null when the list is null or empty.
		return mItems != null && mItems.size() > 0 ? mItems.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(
					R.layout.view_search_result_video_item, null);
			holder = new ViewHolder();
			holder.videoImage = (ImageView) convertView
					.findViewById(R.id.search_result_video_image);
			holder.videoName = (TextView) convertView
					.findViewById(R.id.search_result_tv_name);
			holder.timeLength = (TextView) convertView
					.findViewById(R.id.search_result_video_timelength);
			holder.videoVinf = (TextView) convertView
					.findViewById(R.id.search_result_movie_description);
			convertView.setTag(holder);
		}
		// With no items the recycled row is returned untouched.
		if (mItems != null && mItems.size() > 0) {
			FSBaseEntity.Video videoItem = mItems.get(position);
			// The plain name is shown first so that an empty name hides the view; for a non-empty
			// name, setMatchName then replaces it with the highlighted span.
			setTextViewData(holder.videoName, videoItem.getName());
			// highlight the characters of the name that occur in the search text
			String itemName = videoItem.getName();
			SearchMediaAdapter.setMatchName(itemName, holder.videoName,
					mSearchText);
			// The view count comes from a number, so its string is never empty and this line stays
			// visible.
			setVinfData(holder.videoVinf,String.valueOf(videoItem.getVv()), videoItem.getRelease());
			setTextViewData(holder.timeLength, videoItem.getDuration());
			// Rows without a still get a loading placeholder, so a recycled row does not keep the
			// previous image.
			if (!TextUtils.isEmpty(videoItem.getStill())) {
				FSImageLoader.displayStill(videoItem.getStill(),
						holder.videoImage);
			} else {
				holder.videoImage
						.setImageResource(R.drawable.video_listview_loading_pic);
			}
		}
		return convertView;
	}

	private void setTextViewData(TextView targetTextView, String value) {
		if (targetTextView != null) {
			if (!TextUtils.isEmpty(value)) {
				targetTextView.setVisibility(View.VISIBLE);
				targetTextView.setText(value);
			} else {
				// INVISIBLE rather than GONE keeps the empty view's space in the layout.
				targetTextView.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void setVinfData(TextView targetTextView, String vv, String releasTime) {
		if (targetTextView != null) {
			if (!TextUtils.isEmpty(vv)) {
				targetTextView.setVisibility(View.VISIBLE);
				String value = vv;
				if (!TextUtils.isEmpty(releasTime)) {
					// The release text is appended only when present: 1200 and "x" give "1200 |
					// x", and 1200 alone gives "1200".
					value = vv + " | " + releasTime;
				}
				targetTextView.setText(value);
			} else {
				targetTextView.setVisibility(View.INVISIBLE);
			}
		}
	}

	public void recycleBitmap() {

	}

}
