/*
 * Shows the related videos of a video-info screen as a list inside a given container and hands row
 * clicks to a fragment instead of starting playback itself. notifyDataChanged must come first: it
 * clears all state through reset(), marks the panel shown, forces a rebuild and stores the outer
 * listener and the fragment. addViewToParend builds the adapter from the callback's
 * FSVideoRelateEntity only when it has videos, swaps the list into the container and highlights
 * the current position. The click listener reads the stored listener and fragment, so clicks
 * depend on the last notifyDataChanged call.
 */
package com.obrilor.video.playerinner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obrilor.video.adapter.PlayerInnerBaseAdapter;
import com.obrilor.video.adapter.PlayerInnerRelatedAdapter;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSVideoRelateEntity;
import com.obrilor.video.fragment.VideoinfoRelatedFragment;
import com.obrilor.video.play.IPlayCallback;
import com.obrilor.video.playcontrol.VideoPlayCallback;
import com.obrilor.video.utils.FSMediaScreen;
import com.zhadui.jl.R;

import java.util.List;

public class PlayerInnerVideoralate {

	/**
	 * The panel stays hidden until notifyDataChanged; until then addViewToParend attaches nothing.
	 */
	private boolean mIsShow = false;
	/**
	 * Starts true so the first addViewToParend builds the list.
	 */
	private boolean mIsForceCreateView = true;

	private PlayerInnerBaseAdapter mAdapter;
	private Activity mContext;
	private View mView;
	private AdapterView.OnItemClickListener mItemClickListener;
	private VideoPlayCallback mPlayCallback;
	private VideoinfoRelatedFragment mFragment;

	public PlayerInnerVideoralate(Activity context,
			VideoPlayCallback playCallback) {
		this.mContext = context;
		this.mPlayCallback = playCallback;
	}

	public View addViewToParend(ViewGroup viewGroup) {
		// A null container, a hidden panel or a callback reporting no videos leaves the container
		// untouched.
		if (viewGroup != null && mIsShow && !mPlayCallback.isVideosNull()) {
			if (mIsForceCreateView || mAdapter == null || mView == null) {
				FSVideoRelateEntity entity = mPlayCallback.getmEntity();
				List<FSBaseEntity.Video> list = entity.getVideos();
				// If the list is empty, nothing is built and the force flag stays set, so a later
				// call retries.
				if (list.size() > 0) {
					mAdapter = new PlayerInnerRelatedAdapter(list, mContext.getApplicationContext());
					ListView listView = createListView();
					listView.setOnItemClickListener(mRalateItemClickListener);
					listView.setAdapter(mAdapter);
					mView = listView;
					mIsForceCreateView = false;
				}
			}

			if (mView != null) {
				viewGroup.removeAllViews();
				viewGroup.addView(mView, new ViewGroup.LayoutParams(FSMediaScreen.mInnerWidth, ViewGroup.LayoutParams.MATCH_PARENT));
				mView.requestFocus();
				// Unlike the media variant, the current position is highlighted without checking
				// the play type.
				notifyAdapterByPosition(this.mPlayCallback.getmCurPosition());
			}
		}

		return viewGroup;
	}

	/**
	 * The fragment passed here receives every row click through onGridViewItemClick.
	 */
	public void notifyDataChanged(AdapterView.OnItemClickListener itemClickListener,VideoinfoRelatedFragment fragment) {
		reset();
		mIsShow = true;
		mIsForceCreateView = true;
		mItemClickListener = itemClickListener;
		mFragment = fragment; 
	}

	public void notifyAdapter() {
		if (null != mAdapter) {
			mAdapter.notifyDataSetChanged();
		}
	}

	public void notifyAdapterByPosition(int positon) {
		if (null != mAdapter) {
			mAdapter.setCurrentPosition(positon);
		}
	}

	private ListView createListView() {
		int padding = (int) (18 * FSMediaScreen.mInnerWidthRatio);

		ListView listView = new ListView(mContext);
		listView.setVerticalScrollBarEnabled(false);
		listView.setScrollbarFadingEnabled(true);
		// A transparent selector and a zero cache hint let rows draw over the inner background
		// without a pressed highlight or a dark scroll cache.
		listView.setSelector(android.R.color.transparent);
		listView.setCacheColorHint(0);
		listView.setPadding(padding, padding, padding, padding);

		listView.setDivider(mContext.getResources().getDrawable(
				R.color.mp_ralative_line));
		// Dividers use the relation line colour at one pixel high.
		listView.setDividerHeight(1);
		listView.setBackgroundColor(mContext.getResources().getColor(
				R.color.mp_inner_bg));

		return listView;
	}

	AdapterView.OnItemClickListener mRalateItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Clicks on the row at the callback's current position are ignored. No play type is
			// compared.
			if (mPlayCallback.getmCurPosition() != position) {
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(parent, view, position, id);
				}
				if (mPlayCallback.getmPlayer() != null) {
					mPlayCallback.getmPlayer().dismissParentView(IPlayCallback.ParentType.TYPE_RELATION);
				}
				// The fragment, not this class, starts the chosen video.
				mFragment.onGridViewItemClick(position);
			}
		}
	};

	/**
	 * Clears every field, the fragment too, so a later show rebuilds from scratch.
	 */
	protected void reset() {
		mIsShow = false;
		mIsForceCreateView = true;
		mView = null;
		mAdapter = null;
		mItemClickListener = null;
		mFragment = null;
	}
}
