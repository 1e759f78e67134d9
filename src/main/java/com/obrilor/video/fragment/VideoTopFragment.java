/*
 * Shows one unpaged ranking list of videos for a channel and opens the player when an item is
 * tapped. The request goes to mTopDasHandler instead of the base mDasHandler, so the base page
 * rollback and the isSuccess check are not used, and each failure can show the error view. Each
 * successful reply builds a new VideoTopAdapter over the returned videos. Pull-to-refresh sets
 * REFRESH and requests again without showing a loading container. The private showLoading methods
 * choose containers the same way the base class does.
 */
package com.obrilor.video.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.obrilor.fwidget.widget.FSErrorView;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.adapter.VideoTopAdapter;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSVideoTopEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.mobile.FSAphoneApp;
import com.obrilor.video.utils.FSOpen;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zhadui.jl.R;

import java.util.List;

/**
 * 榜单
 */
public class VideoTopFragment extends VideoTemplateBaseFragment {

    private PullToRefreshListView mRefreshListView;
    private VideoTopAdapter adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_top, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requests on every activity creation. Unlike the sub-channel list, visibility changes do
        // not trigger a reload.
        reLoadData();
    }


    private void reLoadData() {
        onRequestData();
    }


    @Override
    protected boolean loadData() {

        try {
            // Only the channel is sent, with no page number, so each reply holds the whole list.
            String url = FSDas.getInstance().get(FSDasReq.PV_VIDEO_TOP,
                    FSHttpParams.newParams().put("channel", mChannelId),
                    mTopDasHandler);
            FSLogcat.e(TAG, url);
        } catch (FSDasException e) {
            // If the request cannot be issued, the refresh animation stops, and returning false
            // keeps the loading view hidden.
            setRefreshOrLoadMoreFlag();
            return false;
        }
        return true;
    }

    @Override
    protected void initView() {
        View root = getView();
        mLoadingContainer = (LinearLayout) root.findViewById(R.id.loading_container_top);
        mRefreshListView = (PullToRefreshListView) root.findViewById(R.id.top_listview);
        mFSErrorView = (FSErrorView) root.findViewById(R.id.fs_error_view);
    }


    @Override
    protected void setListener() {
        mRefreshListView.setOnRefreshListener(mRefreshListener);

        mRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FSBaseEntity.Video video = (FSBaseEntity.Video) parent.getAdapter().getItem(position);

                FSLogger.getInstance().logi(FSLogger.LT.ACTION, mChannelName + "->" + mSubTitle.getName() + "->" + video.getId() + "|" + video.getName());
                FSOpen.OpenMovie
                        .getIntance().open(getActivity(), FSOpen.OpenMovie.Template.VPLAY,
                        video.getId(), mChannelId,
                        mChannelCode, null);
            }
        });
    }


    @Override
    protected void onRequestSuccess(FSHandler.SResp resp) {

        FSVideoTopEntity object = (FSVideoTopEntity) resp.getEntity();

        if (object != null && object.getVideos() != null && object.getVideos().size() > 0) {
            List<FSBaseEntity.Video> videos = object.getVideos();
            // Builds a new adapter for each reply instead of reloading the old one, so a refresh
            // swaps the whole list.
            adapter = new VideoTopAdapter(getActivity(),videos);
            mRefreshListView.setAdapter(adapter);
        } else {
            if (getActivity() != null)
                Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void setRefreshOrLoadMoreFlag() {
        // Only ends the pull animation. mIsRefreshing and mIsLoadingMore are not used here,
        // because reFresh and loadMore are never called.
        mRefreshListView.onRefreshComplete();

    }


    private PullToRefreshBase.OnRefreshListener<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            FSLogger.getInstance().logi(FSLogger.LT.ACTION, mChannelName + "->" + mSubTitle.getName() + "->下拉刷新");
            requestData();
        }
    };

    protected void requestData() {
        // Sets REFRESH directly instead of calling reFresh, so mCurrentPage and the refresh flags
        // are left alone.
        mState = STATE.REFRESH;
        onRequestData();
    }

    private void showLoading(boolean isShow) {
        // mState is only ever LOADING or REFRESH here, so only mLoadingContainer can be shown.
        // mLoadMoreContainer is never assigned in this fragment.
        if (mState == STATE.LOADMORE) {
            showLoading(mLoadMoreContainer, isShow);
        } else if (mState != STATE.REFRESH) {
            showLoading(mLoadingContainer, isShow);
        }
    }

    private void showLoading(ViewGroup container, boolean isShow) {
        if (container != null) {

            if (container.getChildCount() == 0) {
                View view = getMoreLayout();
                view.setVisibility(View.VISIBLE);
                container.addView(view);
            }
            container.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    private View getMoreLayout() {
        LayoutInflater layoutInflater = (LayoutInflater) FSAphoneApp.mFSAphoneApp
                .getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
        View loadingLayout = layoutInflater.inflate(R.layout.view_common_loadmore, null);
        return loadingLayout;
    }

    /**
     * Handles replies for this fragment only. It does not touch mLastRequestPage or isSuccess.
     */
    private FSHandler mTopDasHandler = new FSHandler() {
        @Override
        public void onSuccess(FSHandler.SResp resp) {

            FSLogcat.i(TAG, "onSuccess-requestdata");
            try {
                mFSErrorView.hide();
                showLoading(false);
                setRefreshOrLoadMoreFlag();
                onRequestSuccess(resp);
            } catch (Exception e) {

            }
            setRefreshOrLoadMoreFlag();
        }

        @Override
        public void onFailed(EResp resp) {
            FSLogcat.e(TAG, "errorMsg-" + resp.getErrMsg());
            showLoading(false);
            setRefreshOrLoadMoreFlag();

            // Code 100 shows error mode 0, and codes 101 and 103 show mode 1, with a toast for
            // 103. Any other code leaves the error view hidden.
            switch (resp.getErrCode()) {
                case 100:
                    mFSErrorView.show(0);
                    break;
                case 103:
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), resp.getErrMsg(), Toast.LENGTH_SHORT).show();
                    mFSErrorView.show(1);
                case 101:
                    mFSErrorView.show(1);
                    break;
            }

        }
    };

    @Override
    public void onNetAvailable() {

    }
}
