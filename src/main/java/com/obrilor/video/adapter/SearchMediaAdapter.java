/*
 * Binds media search results to list rows, reusing each inflated row through a ViewHolder stored
 * as its tag. getView makes or reuses a row, then setViewData stores the item in the shared mMedia
 * field and calls the rating, actor, category, release, name and poster helpers in turn. Those
 * helpers read mMedia, so they must only run after setViewData has assigned it. The static
 * setMatchName colours each character of a name that occurs in the search text, and
 * SearchVideoAdapter reuses it.
 */
package com.obrilor.video.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.utils.FSImageLoader;
import com.zhadui.jl.R;

import java.util.ArrayList;

public class SearchMediaAdapter extends BaseAdapter {

	private ArrayList<FSBaseEntity.Media> mItems;
	private String mSearchText;
	/**
	 * Item currently being bound; setRatingBar, setReleaseTime and setOtherView read it instead of
	 * taking the item as a parameter, so it only holds meaning during one bind.
	 */
	private FSBaseEntity.Media mMedia;

	private class ViewHolder {
		ImageView videoImage;
		TextView videoMatchName;
		TextView actorsName;
		TextView gradeScore;
		TextView showTime;
		TextView category;
		RatingBar mRatingBar;
	}

	public SearchMediaAdapter(Context context, ArrayList<FSBaseEntity.Media> mItems,
			String _searchText) {
		this.mItems = mItems;
		this.mSearchText = _searchText;
		mContext = context;
	}

	public void setSearchText(String searchName) {
		this.mSearchText = searchName;
	}

	public void setItems(ArrayList<FSBaseEntity.Media> items) {
		this.mItems = items;
	}

	@Override
	public int getCount() {
		// A null list and an empty list both yield zero rows.
		return mItems != null && mItems.size() > 0 ? mItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// No null check here, so callers must pass a position below getCount.
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		// A recycled row already carries the ViewHolder set in the inflate branch, so the view
		// lookups are skipped.
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.view_search_result_media_item, null);
			viewHolder.videoImage = (ImageView) convertView
					.findViewById(R.id.search_item_adapter_image);
			viewHolder.videoMatchName = (TextView) convertView
					.findViewById(R.id.search_item_adapter_name_match);
			viewHolder.mRatingBar = (RatingBar) convertView
					.findViewById(R.id.search_item_adapter_ratingbar);
			// Five stars pair with setRatingBar halving the score, so a score of 8.6 shows as 4.3
			// stars.
			viewHolder.mRatingBar.setNumStars(5);
			viewHolder.gradeScore = (TextView) convertView
					.findViewById(R.id.search_item_adapter_movie_score);
			viewHolder.actorsName = (TextView) convertView
					.findViewById(R.id.search_item_adapter_actor_name);
			viewHolder.showTime = (TextView) convertView
					.findViewById(R.id.search_item_adapter_play_time);
			viewHolder.category = (TextView) convertView
					.findViewById(R.id.search_item_adapter_movie_type);
			convertView.setTag(viewHolder);
		}
		setViewData(viewHolder, position);
		return convertView;
	}

	private void setViewData(ViewHolder holdView, int position) {
		if (mItems != null && mItems.size() > 0) {
			mMedia = mItems.get(position);
			setRatingBar(holdView);
			setTextView(holdView.actorsName, mMedia.getActor(), true);
			setTextView(holdView.category, mMedia.getCategory(), false);
			setReleaseTime(holdView);
			FSLogcat.d("test", "mSearchText=" + mSearchText);
			setMatchName(mMedia.getName(), holdView.videoMatchName, mSearchText);
			setOtherView(holdView);
		}
	}

	private void setOtherView(ViewHolder holder) {
		holder.gradeScore.setText(mMedia.getScore());
		if (!TextUtils.isEmpty(mMedia.getPoster())) {
			FSImageLoader.displayPoster(mMedia.getPoster(), holder.videoImage);
		} else {
			holder.videoImage.setImageResource(R.drawable.meida_default_icon);
		}
	}

	private void setRatingBar(ViewHolder holder) {
		// Four stars is the fallback: a null or non-numeric score makes Float.valueOf throw, and
		// the empty catch leaves this value in place.
		float rating = 4;
		try {
			rating = Float.valueOf(mMedia.getScore()) / 2;
		} catch (Exception e) {
		}
		holder.mRatingBar.setRating(rating);
		// A 0.1 step lets the bar show fractions such as 4.3 instead of snapping to half stars.
		holder.mRatingBar.setStepSize((float) 0.1);
	}

	/**
	 * Colours the whole name dark grey, then recolours matching characters orange; a null or empty
	 * name leaves the TextView's previous text unchanged.
	 */
	public static void setMatchName(String name, TextView view,
			String SearchText) {
		if (!TextUtils.isEmpty(name)) {
			SpannableString mediaName = new SpannableString(name);
			mediaName.setSpan(
					new ForegroundColorSpan(0xFF333333), 0,
					name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			char[] searchName = name.toCharArray();
			// Matching is per character, not per substring: with search text "ab" and name "bad",
			// b and a at indices 0 and 1 turn orange and d stays grey.
			for (int i = 0; i < searchName.length; i++) {
				setMatchColor(mediaName, searchName[i], i, SearchText);
			}
			view.setText(mediaName);
		}
	}

	private static void setMatchColor(SpannableString mediaName, char ch, int i,
			String searchText) {
		int index = searchText.indexOf(ch);
		if (index >= 0) {
			mediaName.setSpan(
					new ForegroundColorSpan(0xFFEF5A00), i, i + 1,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * Hiding the view on empty input keeps a recycled row from showing the previous item's text;
	 * isActor picks which format string wraps the value.
	 */
	private void setTextView(TextView textView, String str, boolean isActor) {
		if (!TextUtils.isEmpty(str)) {
			textView.setVisibility(View.VISIBLE);
			if (isActor) {
				textView.setText(mContext.getString(R.string.actor, str));
			} else {
				textView.setText(mContext.getString(R.string.type, str));
			}
		} else {
			textView.setVisibility(View.GONE);
		}
	}

	private Context mContext;

	private void setReleaseTime(ViewHolder holder) {
		String timeTemp = mMedia.getRelease();
		// A null or empty release date shows a generic fallback string instead of the formatted
		// release text.
		if (timeTemp == null || timeTemp.equals("")) {
			holder.showTime.setText(R.string.common_other);
		} else {
			holder.showTime.setText(mContext.getString(R.string.release, timeTemp));
		}
	}

}
