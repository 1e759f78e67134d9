/*
 * Shows the current media entity's videos as a list inside a given container and plays the one the
 * user picks. notifyDataChanged prepares the panel: it calls the inherited reset(), marks the
 * panel as shown, forces a rebuild and stores an outer click listener. addViewToParend then builds
 * the adapter and ListView from the callback's video entity and swaps the list into the container.
 * It also highlights the playing row. A click on a row other than the playing video goes to the
 * outer listener, closes the relation parent view and asks the callback to play that index.
 */
package com.obrilor.video.playerinner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obrilor.video.adapter.PlayerInnerRelatedAdapter;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSMediaVideoEntity;
import com.obrilor.video.play.IPlayCallback;
import com.obrilor.video.playcontrol.MediaPlayCallback;
import com.obrilor.video.utils.FSMediaScreen;
import com.zhadui.jl.R;

import java.util.List;

public class PlayerInnerInterralate extends PlayerInner {

	public PlayerInnerInterralate(Activity context, MediaPlayCallback playCallback) {
		super(context, playCallback);
	}

	@Override
	public View addViewToParend(ViewGroup viewGroup) {
		
		// If the container is null, the panel is not marked shown, or the callback reports no
		// videos, nothing is attached and the container comes back unchanged.
		if (viewGroup != null 
				&& mIsShow && !mPlayCallback.isVideosNull()) {
			if (mIsForceCreateView || mAdapter == null || mView == null) {
				FSMediaVideoEntity entity = mPlayCallback.getmVideoEntity();
				
				List<FSBaseEntity.Video> list = entity.getVideos();
				// With an empty list nothing is built and mIsForceCreateView stays true, so the
				// next call tries again.
				if (list.size() > 0) {
					mAdapter = new PlayerInnerRelatedAdapter(list,mContext.getApplicationContext());
					ListView listView = createListView();
					listView.setOnItemClickListener(mRalateItemClickListener);
					listView.setAdapter(mAdapter);
					mView = listView;
					mIsForceCreateView = false;
				}
			}

			if (mView != null) {
				// Clearing the container first means only this list occupies it. Its width comes
				// from FSMediaScreen.mInnerWidth and it fills the container's height.
				viewGroup.removeAllViews();
				viewGroup.addView(mView, new ViewGroup.LayoutParams(
						FSMediaScreen.mInnerWidth,
						ViewGroup.LayoutParams.MATCH_PARENT));
				mView.requestFocus();		
				
				// A row is highlighted only while a video plays. For other play types, -1 is
				// passed instead of a row index.
				if(mPlayCallback.getmCurPlayType() == MediaPlayCallback.PlayType.VIDEO){
					notifyAdapterByPosition(this.mPlayCallback
							.getmCurPosition());
				}else{
					notifyAdapterByPosition(-1);
				}
				
			}
		}

		return viewGroup;
	}

	@Override
	public void notifyDataChanged(AdapterView.OnItemClickListener itemClickListener) {
		// The flags are set after reset(), so they hold regardless of what reset() does to them.
		reset();
		mIsShow = true;
		mIsForceCreateView = true;
		mItemClickListener = itemClickListener;
	}

	@Override
	public void notifyAdapter() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void notifyAdapterByPosition(int positon) {
		if (mAdapter != null) {
			mAdapter.setCurrentPosition(positon);
		}
	}

	private ListView createListView() {
		// The padding scales 18 by the inner width ratio and truncates it; a ratio of 1.5 gives 27
		// on every side.
		int padding = (int) (18 * FSMediaScreen.mInnerWidthRatio);
		ListView lisView = createListView(1, padding);
		lisView.setDivider(mContext.getResources().getDrawable(
				R.color.mp_ralative_line));
		return lisView;
	}

	AdapterView.OnItemClickListener mRalateItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A click is ignored only when it hits the video that is already playing. While
			// another play type is active, every row, the current index included, starts playback.
			if (mPlayCallback.getmCurPlayType() != MediaPlayCallback.PlayType.VIDEO || mPlayCallback.getmCurPosition() != position) {
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(parent, view, position, id);
				}
				
				if (mPlayCallback.getmPlayer() != null) {
					mPlayCallback.getmPlayer()
							.dismissParentView(IPlayCallback.ParentType.TYPE_RELATION);
				}
				
				mPlayCallback.play(true, MediaPlayCallback.PlayType.VIDEO,position);
			}
		}
	};
}
