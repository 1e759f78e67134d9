/*
 * Shows a channel's album blocks in a pull-to-refresh list that loads the server's results one
 * page at a time. loadData and sendRequest send the channel id and mCurrentPage to FSDas with
 * mDasHandler. onRequestSuccess then merges the reply into mBlocks, moves the page forward and
 * updates the single adapter. A pull from the top calls reFresh. Reaching the end of the list
 * loads the next page, but only if the user's last finished swipe went upward, which the touch
 * listener records in mDown. mLastRequestPage stops the same later page from being sent twice
 * while a reply is pending.
 */
package com.obrilor.video.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.obrilor.fwidget.widget.FSErrorView;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.adapter.ChannelAlbumAdapter;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSVideoAlbumEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhadui.jl.R;

import java.util.ArrayList;

/**
 * 专辑内容
 */
public class VideoAlbumFragment extends VideoTemplateBaseFragment {

    private PullToRefreshListView mRefreshListView;
    private ChannelAlbumAdapter adapter;

    /**
     * Holds every block loaded so far, across pages. After the first response it is the same list
     * object the adapter was built with, so it is only cleared and appended to, never replaced.
     */
    private ArrayList<FSBaseEntity.Block> mBlocks;

    private float startY = 0;
    /**
     * True while the last finished swipe went downward or no swipe has happened yet. Both
     * load-more triggers check it, so paging waits until the user swipes upward at least once.
     */
    private boolean mDown = true;
    /**
     * 下拉刷新监听器
     */
    private PullToRefreshBase.OnRefreshListener<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            FSLogger.getInstance().logi(FSLogger.LT.ACTION, mChannelName + "->" + mSubTitle.getName() + "->下拉刷新");
            reFresh();
        }
    };
    /**
     * 下拉到ListView的底部
     */
    protected PullToRefreshBase.OnLastItemVisibleListener mVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {
        @Override
        public void onLastItemVisible() {
            if (!mDown) {
                // Marks the load as started by the user, so an empty page shows the no-more-data
                // toast in onRequestSuccess.
                isQuietRequest = false;
                loadMore();
            }
        }
    };
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Compares finger Y at down and at up. A release below the start point (Y grew) is a
            // downward swipe and a release above it is upward; equal Y, as in a tap, leaves mDown
            // unchanged.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startY = event.getY();
                    break;

                case MotionEvent.ACTION_UP:
                    if (event.getY() > startY) {
                        mDown = true;
                        FSLogger.getInstance().logi(FSLogger.LT.ACTION, mChannelName + "->" + mSubTitle.getName() + "->下滑");
                    } else if (event.getY() < startY) {
                        FSLogger.getInstance().logi(FSLogger.LT.ACTION, mChannelName + "->" + mSubTitle.getName() + "->上滑");
                        mDown = false;
                    }
                    break;
            }
            // Returning false leaves the event unconsumed, so the list still scrolls and handles
            // clicks.
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_album, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        reLoadData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            reLoadData();
        }
    }

    @Override
    protected void initView() {
        View root = getView();
        mRefreshListView = (PullToRefreshListView) root.findViewById(R.id.album_listview);
        mLoadingContainer = (LinearLayout) root.findViewById(R.id.loading_container_album);
        mLoadMoreContainer = (LinearLayout) root.findViewById(R.id.album_load_more_container);
        mFSErrorView = (FSErrorView) root.findViewById(R.id.fs_error_view_album);
    }

    /**
     * Restarts from page 1 only when nothing is loaded yet, so becoming visible again after a
     * successful load does not refetch.
     */
    private void reLoadData() {
        if (mBlocks == null || mBlocks.size() == 0) {
            mCurrentPage = 1;
            onRequestData();
        }
    }

    @Override
    protected boolean loadData() {
        boolean isSent = false;
        int lastRequestPage = mLastRequestPage;
        try {
            // Page 1 is always sent, so refreshes skip the duplicate check. Later pages are sent
            // only when they differ from mLastRequestPage, which is recorded before sending.
            // Example: mCurrentPage 3 and mLastRequestPage 2 sets it to 3 and sends; another
            // trigger before the reply sees 3 == 3 and is dropped.
            if (mCurrentPage == 1) {
                sendRequest();
                isSent = true;
            } else {
                if (mCurrentPage != mLastRequestPage) {
                    mLastRequestPage = mCurrentPage;
                    sendRequest();
                    isSent = true;
                } else {
                    FSLogcat.d("ChannelBaseFragment", "过虑掉重复的请求 : mCurrentPage=" + mCurrentPage + "  mLastRequestPage=" + mLastRequestPage);// 过虑掉重复的请求
                }
            }
        } catch (Exception e) {
            // sendRequest rethrows its request failure as a RuntimeException. Restoring the
            // previous mLastRequestPage lets the same page be requested again, and clearing the
            // flags leaves no refresh or load-more marked pending.
            mLastRequestPage = lastRequestPage;
            setRefreshOrLoadMoreFlag();
            FSLogcat.e("ChannelBaseFragment", "loadData", e);
        }
        return isSent;
    }

    private void sendRequest() {
        String url;
        try {
            url = FSDas.getInstance().get(FSDasReq.PV_VIDEO_ALBUM, FSHttpParams.newParams().put("channel", mChannelId).put("pg", mCurrentPage + ""),
                    mDasHandler);// 请求
            FSLogcat.e("ChannelBaseFragment", url);
        } catch (FSDasException e) {
            // Stops the pull-to-refresh indicator before the failure reaches the catch in
            // loadData.
            mRefreshListView.onRefreshComplete();
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void setListener() {
        mRefreshListView.setOnRefreshListener(mRefreshListener);
        mRefreshListView.setOnLastItemVisibleListener(mVisibleListener);
        ListView lv = mRefreshListView.getRefreshableView();
        if (lv != null) {
            // The touch listener feeds mDown. The scroll listener pauses image loading and starts
            // paging near the end of the list.
            lv.setOnTouchListener(mOnTouchListener);
            lv.setOnScrollListener(new OnVideoScrollListener(5));
        }
    }

    @Override
    protected void onRequestSuccess(FSHandler.SResp sresp) {
        FSVideoAlbumEntity videoAlbumEntity = (FSVideoAlbumEntity) sresp.getEntity();

        if (videoAlbumEntity != null && videoAlbumEntity.getBlocks() != null && videoAlbumEntity.getBlocks().size() > 0) {
            // The first non-empty response's list becomes mBlocks itself. Later responses are
            // copied into it, so the adapter's list reference stays valid.
            if (mBlocks == null) {
                mBlocks = (ArrayList<FSBaseEntity.Block>) videoAlbumEntity.getBlocks();
            } else {
                if (mCurrentPage == 1) {// 刷新
                    mBlocks.clear();
                    mBlocks.addAll(videoAlbumEntity.getBlocks());
                } else {// 加载更多
                    mBlocks.addAll(videoAlbumEntity.getBlocks());
                }
            }

            // On page 1 the counter moves forward for a server response, or for a response of
            // another type that is not expired. An expired non-server response leaves mCurrentPage
            // at 1, so the next request asks for page 1 again. Pages past 1 always move forward.
            if (mCurrentPage == 1) {
                if (sresp.getType() == FSHandler.SResp.Type.SERVER) {
                    mCurrentPage++;
                } else {
                    if (!sresp.isExpired()) {
                        mCurrentPage++;
                    }
                }
            } else {
                mCurrentPage++;
            }

            updateListViewData();
        } else {// 没有数据时回退mLastRequestPage
            // Lowering the value lets the same page be sent again later. Example: sending page 4
            // sets mLastRequestPage to 4; an empty reply drops it to 3 while mCurrentPage stays 4,
            // so the next trigger passes the 4 != 3 check.
            mLastRequestPage--;
            if (!isQuietRequest) {
                Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void updateListViewData() {
        // The adapter is built once over mBlocks. Later updates only notify it, which relies on
        // mBlocks being changed in place.
        if (adapter == null) {
            adapter = new ChannelAlbumAdapter(mBlocks, getActivity(), mSubTitle.getName());
            mRefreshListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void setRefreshOrLoadMoreFlag() {
        // Clears both in-progress flags and ends the refresh animation. Called when a request
        // fails to go out.
        mIsRefreshing = false;
        mRefreshListView.onRefreshComplete();
        mIsLoadingMore = false;
    }

    @Override
    public void onNetAvailable() {

    }

    private class OnVideoScrollListener implements AbsListView.OnScrollListener {
        /**
         * How many items before the true end still count as reaching the end; setListener passes
         * 5.
         */
        private int mLimit = 0;

        public OnVideoScrollListener(int limit) {
            mLimit = limit;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Image loading is paused during touch scrolling and flinging, and resumed once the
            // list is idle.
            switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    ImageLoader.getInstance().resume();
                    break;
                case SCROLL_STATE_TOUCH_SCROLL:
                    ImageLoader.getInstance().pause();
                    break;
                case SCROLL_STATE_FLING:
                    ImageLoader.getInstance().pause();
                    break;
                default:// 未知的状态
                    break;
            }

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Example with mLimit 5: first 10, visible 6, total 20 gives 16 >= 15, so the list is
            // near its end. An empty list (total 0) never counts. The test can be true on many
            // scroll callbacks in a row, so load-more may be asked for repeatedly.
            boolean isLast = totalItemCount > 0 && ((firstVisibleItem + visibleItemCount) >= totalItemCount - mLimit);

            if (isLast && !mDown) {
                isQuietRequest = false;
                loadMore();
            }
        }

    }

}
