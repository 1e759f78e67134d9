/*
 * Shows the episode picker for the player. It builds a grid or list of episodes from the
 * callback's entity, and that grid or list itself becomes mView. It highlights the episode now
 * playing, and a tap on another episode closes the panel and plays it. notifyDataChanged arms a
 * rebuild and addViewToParend builds lazily and attaches, as in the download panel.
 */
package com.obrilor.video.playerinner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.obrilor.video.adapter.PlayerInnerEpisodeAdapter;
import com.obrilor.video.entity.FSMediaEpisodeEntity;
import com.obrilor.video.play.IPlayCallback;
import com.obrilor.video.playcontrol.MediaPlayCallback;
import com.obrilor.video.utils.FSMediaScreen;

public class PlayerInnerEpisode extends PlayerInner {
	public PlayerInnerEpisode(Activity context, MediaPlayCallback callback) {
		super(context, callback);
	}

	@Override
	public View addViewToParend(ViewGroup viewGroup) {
		if (viewGroup != null && mIsShow && !mPlayCallback.isEpisodesNull()) {
			// 由于数据没有加载完成，不能加载布局
			if (mIsForceCreateView || (null == mAdapter) || (null == mView)) {
				FSMediaEpisodeEntity mFSMediaEpisodeEntity = mPlayCallback.getmFSMediaEpisodeEntity();
				// With no episodes nothing is built and the rebuild flag stays set, so the next
				// call retries.
				if (mFSMediaEpisodeEntity.getEpisodes().size() > 0) {
					createView(mFSMediaEpisodeEntity);
					mIsForceCreateView = false;
				}
			}

			// 显示视图
			if (null != mView) {
				viewGroup.removeAllViews();
				viewGroup.addView(mView, new ViewGroup.LayoutParams(FSMediaScreen.mInnerWidth, ViewGroup.LayoutParams.MATCH_PARENT));
				mView.requestFocus();
				// The playing episode is highlighted only while MEDIA is playing; -1 clears any
				// highlight.
				if (mPlayCallback.getmCurPlayType() == MediaPlayCallback.PlayType.MEDIA) {
					notifyAdapterByPosition(mPlayCallback.getmCurPosition());
				} else {
					notifyAdapterByPosition(-1);
				}
			}
		}
		return viewGroup;
	}

	@Override
	public void notifyDataChanged(AdapterView.OnItemClickListener itemClickListener) {
		reset();
		mIsShow = true;
		mIsForceCreateView = true;
		mItemClickListener = itemClickListener;
	}

	@Override
	public void notifyAdapter() {
		if (null != mAdapter) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void notifyAdapterByPosition(int positon) {
		if (null != mAdapter) {
			mAdapter.setCurrentPosition(positon);
		}
	}

	AdapterView.OnItemClickListener	mEpisodeItemClickListener	= new AdapterView.OnItemClickListener() {
																		@Override
																		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
																			// Tapping the episode already playing is ignored:
																			// nothing is replayed and the panel stays open.
																			if (mPlayCallback.getmCurPlayType() == MediaPlayCallback.PlayType.MEDIA && mPlayCallback.getmCurPosition() == position) {
																				return;
																			}
																			if (null != mItemClickListener) {
																				mItemClickListener.onItemClick(parent, view, position, id);
																			}
																			if (null != mPlayCallback.getmPlayer()) {
																				// The panel closes before playback of the tapped
																				// position begins.
																				mPlayCallback.getmPlayer().dismissParentView(IPlayCallback.ParentType.TYPE_EPISODE);
																			}
																			mPlayCallback.play(true, MediaPlayCallback.PlayType.MEDIA, position);
																		}
																	};

	/**
	 * 生成视图
	 * 
	 * @param mFSMediaEpisodeEntity
	 * @return 分集列表视图
	 */
	private View createView(FSMediaEpisodeEntity mFSMediaEpisodeEntity) {
		// 创建适配器
		mAdapter = new PlayerInnerEpisodeAdapter(mFSMediaEpisodeEntity, mContext.getApplicationContext());
		// 选择列表类型
		if (mFSMediaEpisodeEntity.getTemplate().equals("grid")) {
			// 创建GridView
			GridView gridView = createGridView();
			gridView.setOnItemClickListener(mEpisodeItemClickListener);
			gridView.setAdapter(mAdapter);
			mView = gridView;
		} else {
			// 创建ListView
			ListView listView = createListView();
			listView.setOnItemClickListener(mEpisodeItemClickListener);
			listView.setAdapter(mAdapter);
			mView = listView;
		}
		return mView;
	}

	private GridView createGridView() {
		int hSpacing = (int) (15 * FSMediaScreen.mInnerWidthRatio);
		int vSpacing = (int) (12 * FSMediaScreen.mInnerWidthRatio);
		// The 18-unit padding sits on the grid or list itself, because here it is the root view
		// with no padded layout around it.
		int paddingVal = (int) (18 * FSMediaScreen.mInnerWidthRatio);
		return createGridView(vSpacing, hSpacing, paddingVal);
	}

	private ListView createListView() {
		int paddingVal = (int) (18 * FSMediaScreen.mInnerWidthRatio);
		int dividerHeight = (int) (15 * FSMediaScreen.mInnerWidthRatio);
		return createListView(dividerHeight, paddingVal);
	}
}
