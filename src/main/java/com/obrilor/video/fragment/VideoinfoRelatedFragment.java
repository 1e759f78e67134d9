/*
 * Lists videos related to the one being played and keeps that list in step with a
 * VideoPlayCallback. The callback and this fragment share one FSVideoRelateEntity, which loadData
 * empties before requesting PV_VIDEO_RELATE for the current id, and which onRequestSuccess fills
 * before rebuilding the grid adapter and showing the related panel. setmPlayCallback must be
 * called before data arrives, since onRequestSuccess and onGridViewItemClick use mPlayCallback
 * directly. Clicking a video posts the new entry to the activity's handler and reloads this list
 * for it, while mPlayedHandler receives the playing position from the callback.
 */
package com.obrilor.video.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.activity.VideoInfoActivity;
import com.obrilor.video.adapter.NormalVideoAdapterStill;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.entity.FSVideoRelateEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.mobile.FSAphoneApp;
import com.obrilor.video.play.IPlayCallback;
import com.obrilor.video.playcontrol.VideoPlayCallback;
import com.obrilor.video.utils.ListUtil;
import com.obrilor.video.utils.StringUtils;
import com.zhadui.jl.R;

public class VideoinfoRelatedFragment extends MediaInfoRelatedFragment {
    /**
     * One instance for the fragment's lifetime, handed to the callback, so clearing and filling it
     * in place is seen by both.
     */
    private FSVideoRelateEntity mVideoRelateEntity = new FSVideoRelateEntity();
    private VideoPlayCallback mPlayCallback;
    private NormalVideoAdapterStill mVideoInfoRelatedAdapter;
    
    public void setmPlayCallback(VideoPlayCallback pc) {
        mPlayCallback = pc;
        // The callback gets the shared entity and the handler through which it reports the playing
        // position.
        mPlayCallback.setmEntity(mVideoRelateEntity);
        mPlayCallback.setmPlayedHandler(mPlayedHandler);
    }

    @Override
    public void getmArguments() {
        super.getmArguments();
        Bundle bundle = getArguments();
        if(bundle != null){
            // Without an "enterEntity" argument mEnterEntity stays unset and loadData returns at
            // once.
            mEnterEntity = (FSEnterMediaEntity)bundle.getSerializable("enterEntity");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mIsRefreshing = false;
        onRequestData();
    }

    /**
     * Does not call super and starts no load; loading happens only on activity creation, reLoad
     * and network return.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    }

    @SuppressLint("HandlerLeak")
    private Handler mPlayedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.arg1 is the position to mark in the adapter; before the first data there is no
            // adapter and the message is dropped.
            if (mVideoInfoRelatedAdapter != null) {
                mVideoInfoRelatedAdapter.setMCurPosition(msg.arg1);
            }
        }
    };

    
    @Override
    protected void loadData() {
        FSLogcat.i("wanglin","loaddataMediaInfoBaseFragment");
        if (mEnterEntity == null || StringUtils.isEmpty(mEnterEntity.getId())) {
            return;
        }
        try {
            // Clears old videos and hides the related panel before the new request; a failure here
            // is logged and the request is still sent.
            clearEntity();
            mPlayCallback.setmPlayEntity(mEnterEntity);
            if (mPlayCallback.getmPlayer() != null) {
                mPlayCallback.getmPlayer().setParentViewVisible(IPlayCallback.ParentType.TYPE_RELATION, false);
            }
        } catch (Exception e) {
            FSLogcat.e("MediaInfoBaseFragment", "loaddata", e);
        }
        try {
            FSDas.getInstance().get(FSDasReq.PV_VIDEO_RELATE,
                    FSHttpParams.newParams().put("id", mEnterEntity.getId()), mDasHandler);
        } catch (FSDasException e) {
            FSLogcat.e("MediaInfoBaseFragment", "loadData", e);
        }
    }
    
    /**
     * Empties the shared list in place, so the callback and the adapter both see it empty, and
     * redraws the grid.
     */
    private void clearEntity() {
        try {
            mPlayCallback.clear();
            mVideoRelateEntity.getVideos().clear();
            if (mVideoInfoRelatedAdapter != null) {
                mVideoInfoRelatedAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            FSLogcat.e("MediaInfoBaseFragment", "clearEntity()", e);
        }
    }
    
    @Override
    protected void onRequestSuccess(FSHandler.SResp sresp) {
        FSVideoRelateEntity videoEntity = (FSVideoRelateEntity) sresp.getEntity();
        if (videoEntity != null && videoEntity.getVideos() != null
                && videoEntity.getVideos().size() > 0) {
            // Fills the shared list, emptied by loadData, with the new videos.
            ListUtil.addList(mVideoRelateEntity.getVideos(), videoEntity.getVideos());
            mPlayCallback.setmEntity(mVideoRelateEntity);
            // A new adapter over the shared list is built on every success, using the application
            // context.
            mVideoInfoRelatedAdapter = new NormalVideoAdapterStill(FSAphoneApp.mFSAphoneApp, mVideoRelateEntity.getVideos());
            mGridView.setAdapter(mVideoInfoRelatedAdapter);
            try {
                if (mPlayCallback.getmPlayer() != null) {
                    mPlayCallback.getmPlayer().setParentViewVisible(IPlayCallback.ParentType.TYPE_RELATION, true);
                    mPlayCallback.getmInnerInterralate().notifyDataChanged(null,this);
                }
            } catch (Exception e) {
                FSLogcat.e("MediaInfoBaseFragment", "loaddata", e);
            }
        } else {
            // An empty reply leaves the list cleared and shows a toast.
            Toast.makeText(getActivity(), R.string.no_data, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onGridViewItemClick(int position) {
        // Clicking the video already playing does nothing.
        if(position == mPlayCallback.getmCurPosition()){
            return;
        }
        FSBaseEntity.Video video = mVideoRelateEntity.getVideos().get(position);
        FSLogger.getInstance().logi(FSLogger.LT.ACTION, "视频页->"+"相关视频->"+video.getId()+"|"+video.getName());
        // A copy of the current entry with only the id changed; it goes to the activity as message
        // 1, then this list reloads for that video.
        FSEnterMediaEntity enterMediaEntity = new FSEnterMediaEntity(mEnterEntity);
        enterMediaEntity.setId(video.getId());
        VideoInfoActivity activity = (VideoInfoActivity) mActivity;
        Message message = activity.mHandler.obtainMessage(1, enterMediaEntity);
        activity.mHandler.sendMessage(message);
        reLoad(enterMediaEntity);
    }

    public void reLoad(FSEnterMediaEntity entity) {
        this.mEnterEntity = entity;
        mCurrentPage = 1;
        onRequestData();
    }

    @Override
    public void onNetWorkAvailable() {
        // Retries only when the list is empty and an id exists, since loadData clears whatever is
        // shown.
        if (mVideoRelateEntity.getVideos().size() == 0 && mEnterEntity != null && !StringUtils.isEmpty(mEnterEntity.getId())) {
            loadData();
        }
    }
}
