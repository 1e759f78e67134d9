/*
 * Shows a paged, pull-to-refresh list of videos for one sub-channel and opens the player when an
 * item is tapped. Page 1 is fetched when the activity is created, or when the fragment becomes
 * visible while holding no videos. Later pages are requested only after an upward swipe, once the
 * list nears its end. loadData drops repeat page requests by checking mLastRequestPage,
 * sendRequest issues the call with the base class's mDasHandler, and onRequestSuccess merges the
 * result into mVideos, advances mCurrentPage and updates the adapter. The base flags mIsRefreshing
 * and mIsLoadingMore allow only one refresh or load-more at a time, and setRefreshOrLoadMoreFlag
 * clears them.
 */
package com.obrilor.video.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.obrilor.fwidget.adapter.FSBaseAdapter;
import com.obrilor.fwidget.widget.FSErrorView;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSVideoSubChannelEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.ui.FSMediaTemplate;
import com.obrilor.video.utils.FSOpen;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhadui.jl.R;

import java.util.ArrayList;

public class VideoSubChannelFragment extends VideoTemplateBaseFragment {

    private PullToRefreshListView mRefreshListView;
    private FSBaseAdapter<FSBaseEntity.Video> mAdapter;
    /**
     * List shared with the adapter. It stays null until the first non-empty response, and the
     * returned list then becomes this list.
     */
    private ArrayList<FSBaseEntity.Video> mVideos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_subchannel, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the base class has read the arguments and bound the views, which
        // onRequestData and showLoading depend on.
        reLoadData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // If this fires before the activity is created, mChannelId is still null and onRequestData
        // does nothing, so the first load comes from onActivityCreated instead.
        if (isVisibleToUser) {
            reLoadData();
        }
    }

    private void reLoadData() {
        // Loads only when nothing is held, so returning to a filled tab keeps its position and
        // paging.
        if (mVideos == null || mVideos.size() == 0) {
            mCurrentPage = 1;
            onRequestData();
        }
    }

    @Override
    protected boolean loadData() {
        try {
            // Page 1 always goes out, for the first load or a refresh. For later pages, with
            // mCurrentPage 3 and mLastRequestPage 2, page 3 is sent and recorded; a second scroll
            // event before the reply sees 3 == 3 and is dropped.
            if (mCurrentPage != 1) {
                // 判断是否是重复请求，如果是则过虑掉
                if (mCurrentPage != mLastRequestPage) {
                    mLastRequestPage = mCurrentPage;
                    sendRequest();
                } else {
                    FSLogcat.d(TAG, "过虑掉重复的请求 : mCurrentPage=" + mCurrentPage + "  mLastRequestPage="
                            + mLastRequestPage);
                    return false;
                }

            } else {
                sendRequest();
            }

        } catch (Exception e) {
            FSLogcat.e(TAG, "loadData", e);
            // The page was not asked for, so its mark and the loading guards are released.
            if (mCurrentPage != 1) {
                mLastRequestPage = mCurrentPage - 1;
            }
            setRefreshOrLoadMoreFlag();
            return false;
        }
        // Tells onRequestData that a request went out, so it shows the loading view.
        return true;
    }

    private void sendRequest() {
        try {

            // The query carries the channel, the sub-title id (an empty string when no sub-title
            // is set) and the page number. The reply arrives on mDasHandler in the base class.
            String url = FSDas
                    .getInstance()
                    .get(FSDasReq.PV_VIDEO_SUB_CHANNEL, FSHttpParams.newParams().put("channel", mChannelId)
                                    .put("id", mSubTitle == null ? "" : mSubTitle.getId()).put("pg", mCurrentPage + ""),
                            mDasHandler);
            FSLogcat.e(TAG, url);
        } catch (FSDasException e) {
            // When the request cannot be issued, the pull-to-refresh animation is ended and loadData
            // is told that nothing went out.
            mRefreshListView.onRefreshComplete();
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void initView() {
        View root = getView();
        // Also assigns the base-class containers and error view, which initCommontView and
        // showLoading use right after this.
        mRefreshListView = (PullToRefreshListView) root.findViewById(R.id.subchannel_listview);
        mLoadingContainer = (LinearLayout) root.findViewById(R.id.loading_container_subchannel);
        mLoadMoreContainer = (LinearLayout) root.findViewById(R.id.album_load_more_container);
        mFSErrorView = (FSErrorView) root.findViewById(R.id.fs_error_view_subchannel);
    }

    @Override
    protected void setListener() {
        mRefreshListView.setOnRefreshListener(mRefreshListener);
        mRefreshListView.setOnLastItemVisibleListener(mVisibleListener);

        // The touch and scroll listeners go on the inner ListView, while the refresh and last-item
        // listeners go on the pull-to-refresh wrapper.
        ListView lv = mRefreshListView.getRefreshableView();
        if (lv != null) {
            lv.setOnTouchListener(mOnTouchListener);
            // Asks for more once the last visible row is within 5 rows of the end.
            lv.setOnScrollListener(new OnVideoScrollListener(5));
        }

        mRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FSBaseEntity.Video video = (FSBaseEntity.Video) parent.getAdapter().getItem(position);
                FSLogger.getInstance().logi(FSLogger.LT.ACTION,
                        mChannelName + "->" + mSubTitle.getName() + "->" + video.getId() + "|"
                                + video.getName());
                FSOpen.OpenMovie
                        .getIntance()
                        .open(getActivity(), FSOpen.OpenMovie.Template.VPLAY, video.getId(), mChannelId,
                                mChannelCode, null);
            }
        });
    }

    @Override
    protected void onRequestSuccess(FSHandler.SResp resp) {

        FSVideoSubChannelEntity object = (FSVideoSubChannelEntity) resp.getEntity();
        // A missing or empty video list is treated as having no more data.
        if (object != null && object.getVideos() != null && object.getVideos().size() > 0) {
            // The first response adopts the returned list. A page past 1 is appended unless a
            // pull-to-refresh is under way. Page 1 or a refresh replaces the contents in place.
            if (mVideos == null) {
                mVideos = (ArrayList) object.getVideos();
            } else if (mCurrentPage != 1 && mState != STATE.REFRESH) {
                mVideos.addAll(object.getVideos());
            } else {
                mVideos.clear();
                mVideos.addAll(object.getVideos());
            }

            // 第一页只有在数据来自服务器或缓存未过期时才翻页
            if (mCurrentPage == 1) {
                if (resp.getType() == FSHandler.SResp.Type.SERVER) {
                    mCurrentPage++;
                } else {
                    if (!resp.isExpired()) {
                        mCurrentPage++;
                    }
                }
            } else {
                // After a page past 1, the counter always moves on: receiving page 3 sets
                // mCurrentPage to 4.
                mCurrentPage++;
            }

            updateListViewData();
        } else {
            // Undoes the mark set in loadData. With mCurrentPage 3, mLastRequestPage goes from 3
            // to 2, so a later scroll can ask for page 3 again.
            --mLastRequestPage;
            if (!isQuietRequest) {
                Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void updateListViewData() {
        // The adapter is created around mVideos on the first data. Later calls pass the same list
        // to reload.
        if (mAdapter == null) {
            mAdapter = new FSBaseAdapter<FSBaseEntity.Video>(mVideos, mLoadingMediaView);
            mRefreshListView.setAdapter(mAdapter);
        } else {
            mAdapter.reload(mVideos);
        }
    }

    @Override
    protected void setRefreshOrLoadMoreFlag() {
        // Called after a success, after a failure and from loadData's catch. Clearing both flags
        // lets reFresh and loadMore start again.
        mIsRefreshing = false;
        mRefreshListView.onRefreshComplete();
        mIsLoadingMore = false;
    }

    //下拉刷新监听
    private PullToRefreshBase.OnRefreshListener<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            FSLogger.getInstance().logi(FSLogger.LT.ACTION, mChannelName + "->" + mSubTitle.getName() + "->下拉刷新");
            reFresh();
        }
    };


    /**
     * Starts true, so no load-more happens before the first upward swipe has been seen.
     */
    private boolean mDown = true; // 是否为下滑手势
    protected float startY = 0;
    // 滑动到底部监听
    protected PullToRefreshBase.OnLastItemVisibleListener mVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {
        public void onLastItemVisible() {
            // Loads more only when the last recorded gesture moved the finger up the screen.
            if (mDown == false) {
                isQuietRequest = false;
                loadMore();
            }

        }
    };
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only the start and end of a gesture are read. When both Y values are equal, mDown is
            // left as it was.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    if (event.getY() > startY) {
                        mDown = true;
                        FSLogger.getInstance().logi(FSLogger.LT.ACTION,
                                mChannelName + "->" + mSubTitle.getName() + "->下滑");
                    } else if (event.getY() < startY) {
                        FSLogger.getInstance().logi(FSLogger.LT.ACTION,
                                mChannelName + "->" + mSubTitle.getName() + "->上滑");
                        mDown = false;
                    }
                    break;
            }
            // Returning false leaves the touch unconsumed, so the list still scrolls.
            return false;
        }
    };

    private FSBaseAdapter.OnItemLoadingView<FSBaseEntity.Video> mLoadingMediaView = new FSBaseAdapter.OnItemLoadingView<FSBaseEntity.Video>() {
        @Override
        public View getView(View contentView, FSBaseEntity.Video item) {
            // Each row is built by the shared media template in its VIDEO form, reusing
            // contentView when one is passed in.
            return FSMediaTemplate.getInstance(getActivity()).getView(contentView, item, FSMediaTemplate.Template.VIDEO);
        }
    };

    @Override
    public void onNetAvailable() {

    }


    /**
     * Pauses the image loader while the list is being dragged or flung and resumes it when idle,
     * which keeps the scroll smooth. Also triggers load-more near the end of the list.
     */
    private class OnVideoScrollListener implements AbsListView.OnScrollListener {

        private int mLimit = 0;

        public OnVideoScrollListener(int limit) {
            mLimit = limit;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

                    ImageLoader.getInstance().resume();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    ImageLoader.getInstance().pause();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:

                    ImageLoader.getInstance().pause();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // With mLimit 5 and 20 rows, first row 10 and 6 visible: 16 >= 15, so a load can
            // start. An empty list never triggers one. This callback fires often, and repeats are
            // stopped by mIsLoadingMore and the page filter.
            boolean canLoadMore = totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount - mLimit);
            if (canLoadMore && mDown == false) {
                isQuietRequest = false;
                loadMore();
            }
        }

    }
}
