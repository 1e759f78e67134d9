/*
 * Shows the episode list of one media item, either as a list or as a grid depending on the
 * template the server returns, plus a separate list of titbit videos, and starts playback of a
 * default episode. The load path runs reLoadData, then loadData, which requests the episodes;
 * onRequestSuccess then copies them in, requests the titbit videos through videoHandler, shows the
 * view and calls playDefault. mEpisodeEntity and mVideoEntity are created once and handed to the
 * play callback in setmPlayCallback, so every load clears and refills them in place. The callback
 * reports the playing item back through mPlayedHandler, which moves the highlight in the lists.
 */
package com.obrilor.video.fragment;

import java.util.List;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obrilor.fwidget.widget.FSErrorView;
import com.obrilor.fwidget.widget.FSGridView;
import com.obrilor.fwidget.widget.FSListView;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.adapter.EpisodeGridAdapter;
import com.obrilor.video.adapter.EpisodeListAdapter;
import com.obrilor.video.adapter.MediaVideoAdapter;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.db.FSDbHistoryEntity;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSMediaEpisodeEntity;
import com.obrilor.video.entity.FSMediaVideoEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.play.IPlayCallback;
import com.obrilor.video.play.VideoParam;
import com.obrilor.video.playcontrol.MediaPlayCallback;
import com.obrilor.video.playcontrol.PlayUtil;
import com.obrilor.video.utils.ListUtil;
import com.obrilor.video.utils.StringUtils;
import com.zhadui.jl.R;

public class MediaInfoEpisodeFragment extends MediaInfoBaseFragment {

	/**
	 * Template values matched against the episode response; any other template shows neither the
	 * list nor the grid.
	 */
	public static final String SHOW_LIST = "list";
	public static final String SHOW_GRID = "grid";

	private LinearLayout mEpisodeLayout;
	private FSListView mEpisodeListView;
	private EpisodeListAdapter mEpisodeListAdapter;
	private FSGridView mEpisodeGridView;
	private EpisodeGridAdapter mEpisodeGridAdapter;
	private MediaVideoAdapter mMediaVideoAdapter;
	private LinearLayout mTitbitLayout;
	private FSListView mVideoListView;
	
	/**
	 * The same instance is passed to mPlayCallback, so it must be cleared and refilled rather than
	 * replaced, or the callback would keep reading the old object.
	 */
	private FSMediaEpisodeEntity mEpisodeEntity;
	private FSMediaVideoEntity mVideoEntity;
	private MediaPlayCallback mPlayCallback;
	
	/**
	 * Starts true because onActivityCreated already loads, so the first time the page becomes
	 * visible it does not request again.
	 */
	private boolean isFirstVisible;
	
	// 视频切换，selected
	@SuppressLint("HandlerLeak")
	private Handler mPlayedHandler;
	
	protected LayoutInflater mInflater;
	
	public MediaInfoEpisodeFragment() {
		super();
		mVideoEntity = new FSMediaVideoEntity();
		mEpisodeEntity = new FSMediaEpisodeEntity();
		isFirstVisible = true;
		
		// what 1 carries an episode position in arg1 and what 2 a titbit position; the other list
		// gets -1, so only one list keeps a highlight.
		mPlayedHandler = new Handler() {  
	        @Override  
	        public void handleMessage(Message msg) {  
	            if (msg.what == 1) {
	            	notifyPlaySelection(msg.arg1, -1);
	            } else if (msg.what == 2) { 
	            	notifyPlaySelection(-1, msg.arg1);
	            }
	        }
		};
	}
	
	/**
	 * Shares the entities and the handler with the callback so that it plays from the same lists
	 * this fragment fills. The click listeners, playDefault and onNetWorkAvailable call
	 * mPlayCallback without a null check.
	 */
	public void setmPlayCallback(MediaPlayCallback playCallback) {
		this.mPlayCallback = playCallback;
		this.mPlayCallback.setmFSMediaEpisodeEntity(mEpisodeEntity);
		this.mPlayCallback.setmVideoEntity(mVideoEntity);
		this.mPlayCallback.setmPlayedHandler(mPlayedHandler);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Resets the flag so that a stale value cannot make reLoadData skip the first load of this
		// view.
		mIsRefreshing = false;
		FSLogcat.i("devtag", "onActivityCreated");
		reLoadData();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_mediainfo_episode, container, false);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// A hidden page does nothing; later showings call reLoadData, which itself returns early
		// once episodes are present.
		if(isVisibleToUser) {
			// 显示时第一次不去访问服务器
			if(isFirstVisible) {
				isFirstVisible = false;
			} else {
				FSLogcat.i("devtag", "setUserVisibleHint reLoadData");
				reLoadData();
			}
		}
	}
	
	/**
	 * 清除视频列表数据
	 */
	private void clearVideoEntity() {
		// Notifies the adapter after clearing so that the list does not keep drawing rows whose
		// data is gone.
		if(mVideoEntity != null) {
			mVideoEntity.setMedia(null);
			mVideoEntity.getPrevues().clear();
			mVideoEntity.getVideos().clear();
			if(mMediaVideoAdapter != null) {
				mMediaVideoAdapter.notifyDataSetChanged();
			}
		}
	}
	
	
	private void showVideoListView() {
		if(mVideoEntity != null && mVideoListView != null) {
			// The adapter and click listener are created only on the first call; later calls only
			// refresh the rows.
			if(mMediaVideoAdapter == null) {
				mMediaVideoAdapter = new MediaVideoAdapter(mVideoEntity, this.mActivity.getApplicationContext());
				mVideoListView.setAdapter(mMediaVideoAdapter);
				mVideoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						try {
							FSLogger.getInstance().logi(FSLogger.LT.ACTION, "媒体页->选集->花絮");
							// 如果是不同视频的播放
							if(mPlayCallback.getmCurPlayType() != MediaPlayCallback.PlayType.VIDEO
									|| mPlayCallback.getmCurPosition() != position) {
								// Plays only when the tapped item differs from what is playing, by
								// type or by position, so tapping the current titbit does not
								// restart it.
								mPlayCallback.play(true, MediaPlayCallback.PlayType.VIDEO, position);
							}
						} catch (Exception e) {
							FSLogcat.e("MediaInfoBaseFragment", e.getMessage());
						}
					}
				});
				
			}
			mMediaVideoAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Appends one preview Episode for each prevue after the regular episodes, so the regular
	 * positions keep their indices. With 10 episodes and 2 prevues, the prevues land at positions
	 * 10 and 11 and are played as MEDIA items at those positions by episodeOnItemClickListener.
	 */
	private void addPreviewToEpisode(FSMediaVideoEntity videoEntity) {
		if(null != videoEntity) {
			List<FSBaseEntity.Video> preViews = videoEntity.getPrevues();
			if(preViews != null && preViews.size() > 0) {
				FSMediaEpisodeEntity.Episode preEpisode = null;
				FSBaseEntity.Video preVideo = null;
				for(int i = 0; i < videoEntity.getPrevues().size(); i++) {
					preVideo = videoEntity.getPrevues().get(i);
					preEpisode = new FSMediaEpisodeEntity.Episode();
					preEpisode.setPreview(true);
					preEpisode.setId(preVideo.getId());
					preEpisode.setName(preVideo.getName());
					preEpisode.setNum(preVideo.getNum());
					mEpisodeEntity.getEpisodes().add(preEpisode);
				}
				notifyAdapter();
			}
		}
	}
	
	private void notifyAdapter() {
		if(mEpisodeListAdapter != null) {
			mEpisodeListAdapter.notifyDataSetChanged();
		}
		if(mEpisodeGridAdapter != null) {
			mEpisodeGridAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Shared by the list and the grid, so a position always indexes mEpisodeEntity.getEpisodes(),
	 * whichever view is shown.
	 */
	AdapterView.OnItemClickListener episodeOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				FSLogger.getInstance().logi(FSLogger.LT.ACTION, "媒体页->选集->剧集");
				// 如果是不同视频的播放
				if(mPlayCallback.getmCurPlayType() != MediaPlayCallback.PlayType.MEDIA
						|| mPlayCallback.getmCurPosition() != position) {
					mPlayCallback.play(true, MediaPlayCallback.PlayType.MEDIA, position);
				}
			} catch (Exception e) {
				FSLogcat.e("MediaInfoBaseFragment", "createListView", e);
			}
		}
	};
	
	private void showListView() {
		// Drops the grid references so that notifyAdapter and notifyPlaySelection update only the
		// list that is shown.
		mEpisodeGridView = null;
		mEpisodeGridAdapter = null;
		if (mEpisodeListView == null) {
			// The list view is inflated once and reused; removeAllViews below detaches it from
			// mEpisodeLayout before it is added again, so it never has two parents.
			mEpisodeListView = (FSListView) mInflater.inflate(R.layout.listview_normal_fs, null);
			mEpisodeListView.setOnItemClickListener(this.episodeOnItemClickListener);
		}
		if (mEpisodeListAdapter == null) {
			mEpisodeListAdapter = new EpisodeListAdapter(this.mActivity.getApplicationContext(), mEpisodeEntity
					.getEpisodes());
			mEpisodeListView.setAdapter(mEpisodeListAdapter);
		}
		mEpisodeLayout.removeAllViews();
		mEpisodeLayout.addView(mEpisodeListView);
		mEpisodeListAdapter.notifyDataSetChanged();
	}
	
	private void showGridView() {
		// Mirror of showListView: releases the list so that only the grid receives updates.
		mEpisodeListView = null;
		mEpisodeListAdapter = null;
		if (mEpisodeGridView == null) {
			mEpisodeGridView = (FSGridView) mInflater.inflate(R.layout.gridview_normal_fs, null);
			mEpisodeGridView.setOnItemClickListener(this.episodeOnItemClickListener);
		}
		if (mEpisodeGridAdapter == null) {
			mEpisodeGridAdapter = new EpisodeGridAdapter(this.mActivity.getApplicationContext(), mEpisodeEntity
					.getEpisodes());
			mEpisodeGridView.setAdapter(mEpisodeGridAdapter);
		}
		mEpisodeLayout.removeAllViews();
		mEpisodeLayout.addView(mEpisodeGridView);
		mEpisodeGridAdapter.notifyDataSetChanged();
	}
	

	@Override
	protected void loadData() {
		FSLogcat.i("devtag", "MediaInfoEpisodeFragment loadData()");
		// Both entities are emptied first, so that reLoadData sees no episodes and a failed
		// request shows nothing stale.
		clearEpisodeEntity();
		clearVideoEntity();
		try {
			// The player's episode, download and relation panels stay hidden until their data
			// arrives; onRequestSuccess and videoHandler show them again.
			if(null != mPlayCallback.getmPlayer()) {
				mPlayCallback.getmPlayer().setParentViewVisible(IPlayCallback.ParentType.TYPE_EPISODE, false);
				mPlayCallback.getmPlayer().setParentViewVisible(IPlayCallback.ParentType.TYPE_DOWNLOAD, false);
				mPlayCallback.getmPlayer().setParentViewVisible(IPlayCallback.ParentType.TYPE_RELATION, false);
			}
		} catch(Exception e) {
			FSLogcat.e("MediaInfoBaseFragment", "loadData", e);
		}
		
		// The request is keyed by the entry id; without an id, no request is sent.
		if(mEnterEntity != null && !StringUtils.isEmpty(mEnterEntity.getId())) {
			try {
				FSDas.getInstance().get(FSDasReq.PM_MEDIA_EPISODE, 
						FSHttpParams.newParams().put("id", mEnterEntity.getId()), 
						mDasHandler);
			} catch (FSDasException e) {
				FSLogcat.e("MediaInfoBaseFragment", "loadData", e);
			}
		}
	}
	

	@Override
	protected void initView() {
		View rootView = getView();
		mEpisodeLayout = (LinearLayout) rootView.findViewById(R.id.episode_layout);
		mLoadingContainer = (LinearLayout) rootView.findViewById(R.id.loading_container_episode);
		mFSErrorView = (FSErrorView) rootView.findViewById(R.id.fs_error_view_episode);
		mTitbitLayout = (LinearLayout) rootView.findViewById(R.id.titbit_layout);
		mTitbitLayout.setVisibility(View.GONE);
		mVideoListView = (FSListView) rootView.findViewById(R.id.mp_select_video);
		// mInflater must be set here before showListView or showGridView can inflate their views.
		mInflater = (LayoutInflater)this.mActivity.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	protected void setListener() {
	}
	
	private void clearEpisodeEntity() {
		if(mEpisodeEntity != null) {
			mEpisodeEntity.setMedia(null);
			mEpisodeEntity.setName(null);
			mEpisodeEntity.setTemplate(null);
			// Clears the definition list as well, since onRequestSuccess appends to it instead of
			// replacing it.
			mEpisodeEntity.getDefinition().clear();
			mEpisodeEntity.getEpisodes().clear();
			if(null != mEpisodeListAdapter) {
				mEpisodeListAdapter.notifyDataSetChanged();
			}
			if(null != mEpisodeGridAdapter) {
				mEpisodeGridAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onRequestSuccess(FSHandler.SResp sResp) {
		FSMediaEpisodeEntity episodeEntity = (FSMediaEpisodeEntity)sResp.getEntity();
		if(episodeEntity == null) {
			// The toast appears only when this page is the current one (index 1), so an empty
			// response to a background page stays silent.
			if(mIActivityListener.getCurrentFragment() == 1) {
				Toast.makeText(getActivity(), R.string.no_data, Toast.LENGTH_SHORT).show();
			}
		} else {
			if(mEnterEntity != null && !StringUtils.isEmpty(mEnterEntity.getId())) {
				try {
					// The titbit request is sent before the episodes are copied; its answer
					// arrives later in videoHandler, which appends prevues after the episodes
					// copied here.
					FSDas.getInstance().get(FSDasReq.PV_MEDIA_VIDEO, 
							FSHttpParams.newParams().put("id", mEnterEntity.getId()), 
							videoHandler);
				} catch (FSDasException e) {
					FSLogcat.e("MediaInfoBaseFragment", "loadData", e);
				}
				
				if (episodeEntity != null) {
					// Data is copied only when the response has episodes; otherwise the template
					// stays null and neither view is shown.
					if(episodeEntity.getEpisodes() != null && episodeEntity.getEpisodes().size() > 0) {
						mEpisodeEntity.setMedia(episodeEntity.getMedia());
						mEpisodeEntity.setName(episodeEntity.getName());
						mEpisodeEntity.setTemplate(episodeEntity.getTemplate());
						ListUtil.addList(mEpisodeEntity.getEpisodes(), episodeEntity.getEpisodes());
						ListUtil.addList(mEpisodeEntity.getDefinition(), episodeEntity.getDefinition());
					}
				}
				
				// Marks the request as finished so that reLoadData may run again.
				mIsRefreshing = false;
				
				if(SHOW_LIST.equals(mEpisodeEntity.getTemplate())) {
					showListView();
				} else if(SHOW_GRID.equals(mEpisodeEntity.getTemplate())) {
					showGridView();
				}
				
				// Runs after the view is chosen, so the adapter exists when the callback reports
				// the playing position through mPlayedHandler.
				playDefault();
				
				try {
					if(null != mPlayCallback.getmPlayer()) {
						mPlayCallback.getmPlayer().setParentViewVisible(IPlayCallback.ParentType.TYPE_EPISODE, true);
						mPlayCallback.getmPlayer().setParentViewVisible(IPlayCallback.ParentType.TYPE_DOWNLOAD, true);
						// Null is passed to the inner episode and download views, which read the
						// shared entity themselves.
						mPlayCallback.getmInnerEpisode().notifyDataChanged(null);
						mPlayCallback.getmInnerDownload().notifyDataChanged(null);
					}
				} catch(Exception e) {
					FSLogcat.e("MediaInfoBaseFragment", "loaddata", e);
				}
			}
		}
	}
	
	
	/**
	 * Picks the start episode in this order: the saved history record with its playback
	 * parameters, then the entry's episode number, then the entry's episode id, and otherwise
	 * position 0. For example, with no history and an episode number of "3", getPositionByNum
	 * looks up "3" in the episode list and plays the position it returns.
	 */
	private void playDefault() {
		FSDbHistoryEntity historyEntity = null;
		if(mEnterEntity != null && !StringUtils.isEmpty(mEnterEntity.getId())) {
			historyEntity = FSLocal.getInstance().getMediaHistory(mEnterEntity.getId(), null);
			if(historyEntity != null) {
				VideoParam param = PlayUtil.MediaHistoryToVideoParam(historyEntity);
				int position = PlayUtil.getPositionByEpisodes(historyEntity.getEpisodeID(), mEpisodeEntity.getEpisodes());
				mPlayCallback.play(true, MediaPlayCallback.PlayType.MEDIA, position, param);
			} else if(StringUtils.isNotEmpty(mEnterEntity.geteNum())) {
				int position = PlayUtil.getPositionByNum(mEnterEntity.geteNum(), mEpisodeEntity.getEpisodes());
				mPlayCallback.play(true, MediaPlayCallback.PlayType.MEDIA, position);
			} else if(StringUtils.isNotEmpty(mEnterEntity.geteId())) {
				int position = PlayUtil.getPositionByEpisodes(mEnterEntity.geteId(), mEpisodeEntity.getEpisodes());
				mPlayCallback.play(true, MediaPlayCallback.PlayType.MEDIA, position);
			} else {
				mPlayCallback.play(true, MediaPlayCallback.PlayType.MEDIA, 0);
			}
		}
	}

	@Override
	protected void setRefreshOrLoadMoreFlag() {
		// Only resets the refresh flag; this fragment has no load-more paging.
		mIsRefreshing = false;	
	}
	
	/**
	 * 加载花絮及预告视频数据
	 */
	FSHandler videoHandler = new FSHandler() {
		@Override
		public void onSuccess(FSHandler.SResp sResp) {
			try {
				FSMediaVideoEntity videoEntity = (FSMediaVideoEntity)sResp.getEntity();
				if(null == videoEntity) {
					mTitbitLayout.setVisibility(View.GONE);
				} else {
					if (videoEntity.getVideos() != null && videoEntity.getVideos().size() > 0) {
						mTitbitLayout.setVisibility(View.VISIBLE);
						
						mVideoEntity.setMedia(videoEntity.getMedia());
						ListUtil.addList(mVideoEntity.getVideos(), videoEntity.getVideos());
						ListUtil.addList(mVideoEntity.getPrevues(), videoEntity.getPrevues());
						showVideoListView();
						// Runs after the titbit list is filled and appends the prevues to the
						// episode list shown by the list or the grid.
						addPreviewToEpisode(mVideoEntity);
						try {
							if(null != mPlayCallback.getmPlayer()) {
								mPlayCallback.getmPlayer().setParentViewVisible(IPlayCallback.ParentType.TYPE_RELATION, true);
								mPlayCallback.getmInnerInterralate().notifyDataChanged(null);
							}
						} catch(Exception e) {
							FSLogcat.e("MediaInfoBaseFragment", "loaddata", e);
						}
					} else {
						mTitbitLayout.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				// Any error while applying the response hides the section instead of leaving it
				// half filled.
				mTitbitLayout.setVisibility(View.GONE);
			}
		}

		@Override
		public void onFailed(FSHandler.EResp eResp) {
			// Clears what an earlier load may have left, so that the hidden section holds no old
			// data.
			clearVideoEntity();
			mTitbitLayout.setVisibility(View.GONE);
		}
	};
	
	@Override
	public void onNetWorkAvailable() {
		// Reloads only when the play callback reports that it has no episodes, so a network change
		// does not refetch a list that is already loaded.
		if(mPlayCallback.isEpisodesNull()) {
			reLoadData();
		}
	}
	
	/**
	 * 重新加载数据，仅在列表没有数据时刷新
	 */
	private void reLoadData() {
		// Returns while episodes are loaded or a request is in flight; clearing the episodes, as
		// loadData does, is what allows the next load.
		if(mEpisodeEntity != null && mEpisodeEntity.getEpisodes() != null && mEpisodeEntity.getEpisodes().size() > 0) {
			return;
		}
		
		if(mIsRefreshing) {
			return;
		}
		
		// Only the assignment is synchronized; the check above is outside the lock.
		synchronized(this) {
			mIsRefreshing = true;
		}
		onRequestData();
	}

	@Override
	protected void onRequestFail(FSHandler.EResp eResp) {
		// When the episode request fails, playback falls back to the saved history record, if one
		// exists, without an episode position.
		if(mEnterEntity != null && !StringUtils.isEmpty(mEnterEntity.getId())) {
			FSDbHistoryEntity historyEntity = FSLocal.getInstance().getMediaHistory(mEnterEntity.getId(), null);
			if(historyEntity != null) {
				VideoParam param = PlayUtil.MediaHistoryToVideoParam(historyEntity);
				mPlayCallback.play(true, param);
			}
		}
	}
	
	/**
	 * 更新列表中正在播放视频的选中位置
	 * @param mediaPosition 剧集视频列表位置
	 * @param videoPosition 花絮视频列表位置
	 */
	private void notifyPlaySelection(int mediaPosition, int videoPosition) {
		if(mEpisodeListAdapter != null) {
			mEpisodeListAdapter.setMCurPosition(mediaPosition);
		}
		if(mEpisodeGridAdapter != null) {
			mEpisodeGridAdapter.setMCurPosition(mediaPosition);
		}
		
		if(mMediaVideoAdapter != null) {
			mMediaVideoAdapter.setMCurPosition(videoPosition);
		}
	}
}
