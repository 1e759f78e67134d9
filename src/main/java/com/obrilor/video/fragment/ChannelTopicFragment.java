/*
 * Shows a pull-to-refresh list of media topics for one channel, fetched page by page from the data
 * service, and opens a topic's detail screen on tap. Becoming visible, regaining the network or
 * pulling down starts at page 1. Reaching the last row after an upward swipe, or the adapter
 * drawing a row halfway through the loaded topics, asks for the next page. loadData filters
 * repeated page requests and sendRequest issues them. onRequestSuccess merges the results into
 * mTopicList, which the adapter shares, and advances mCurrentPage.
 */
package com.obrilor.video.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.obrilor.fwidget.widget.FSErrorView;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.activity.TopicDetailActivity;
import com.obrilor.video.adapter.BaseAdapterEx;
import com.obrilor.video.adapter.ChannelTopicAdapter;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSMediaTopicsEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.mobile.FSAphoneApp;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zhadui.jl.R;

import java.util.List;

/**
 * 
 * @desc: 专题tab
 * 
 */
public class ChannelTopicFragment extends ChannelBaseFragment {

    private PullToRefreshListView mListView;
    /**
     * Once set from the first response, this list object is shared with the adapter; later pages
     * are cleared into it or appended to it rather than replacing it.
     */
    private List<FSBaseEntity.Topic> mTopicList;
    /**
     * Assumed page length, used only to place the quiet preload trigger.
     */
    private int pageSize = 30;
    /**
     * Highest trigger position already preloaded from; reset to 0 on pull-to-refresh so a fresh
     * list can preload again.
     */
    private int lastLoadPos = 0;
    private ChannelTopicAdapter mTopicAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_channel_topic, container, false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Fetches only when the tab becomes visible with nothing loaded yet; a filled list is left
        // as is.
        if (isVisibleToUser) {
            reLoadData();
        }
    }

    private void reLoadData() {
        if (mTopicList == null || mTopicList.size() == 0) {
            FSLogcat.d("ChannelBaseFragment", "isVisibleToUser----> ChannelTopicFragment reLoadData ");
            // Skips a second page-1 request while one is still in flight.
            if (!mIsRefreshing) {
                mCurrentPage = 1;
                mIsRefreshing = true;
                onRequestData();
            } else {
                FSLogcat.d("ChannelBaseFragment", "过滤 ");
            }
        }
    }

    private void updateListViewData() {
        // The adapter is built once around mTopicList; later updates only notify it, which works
        // because the list is changed in place.
        if (mTopicAdapter == null) {
            mTopicAdapter = new ChannelTopicAdapter(FSAphoneApp.mFSAphoneApp, mTopicList, mIGetViewCallback);
            mListView.setAdapter(mTopicAdapter);
        } else {
            mTopicAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the adapter's data and drops the activity reference before the base class
        // finishes destruction.
        if (mTopicAdapter != null) {
            mTopicAdapter.releaseData();
            mTopicAdapter = null;
        }
        if (mActivity != null) {
            mActivity = null;
        }
        super.onDestroy();
    }

    @Override
    protected boolean loadData() {
        boolean ret = true;
        try {
            // Page 1 is an explicit refresh and always sends. For later pages, a request for the
            // same page as the last one sent is dropped. For example, if page 2 was sent, a second
            // call before the response advances mCurrentPage finds 2 == 2 and returns false.
            if (mCurrentPage != 1) {
                if (mCurrentPage != mLastRequestPage) {
                    mLastRequestPage = mCurrentPage;
                    sendRequest();
                } else {
                    ret = false;
                    FSLogcat.d("ChannelBaseFragment", "过虑掉重复的请求 : mCurrentPage=" + mCurrentPage + "  mLastRequestPage="
                            + mLastRequestPage);
                }

            } else {// 主动刷新，不过滤
                sendRequest();
            }

        } catch (Exception e) {
            // Any failure while sending is logged and reported as false rather than thrown to the
            // caller.
            FSLogcat.e("ChannelBaseFragment", "loadData", e);
            ret = false;
        }
        return ret;
    }

    private void sendRequest() {
        try {
            // Requests the topic list with the channel id and the current page number as string
            // parameters; the response comes back through mDasHandler.
            String dasReq = FSDas.getInstance().get(FSDasReq.PM_MEDIA_TOPICS,
                    FSHttpParams.newParams().put("channel", mChannelId)
                            .put("pg", "" + mCurrentPage), mDasHandler);
            FSLogcat.d("ChannelBaseFragment", dasReq);
        } catch (FSDasException e) {
            FSLogcat.e("ChannelBaseFragment", "sendRequest", e);
        }
    }

    @Override
    protected void initView() {
        View root = getView();
        mListView = (PullToRefreshListView) root.findViewById(R.id.topic_listview);
        mFSErrorView = (FSErrorView) root.findViewById(R.id.fs_error_view_topic);
        mLoadingContainer = (LinearLayout) root.findViewById(R.id.loading_container_topic);
        mLoadMoreContainer = (LinearLayout) root.findViewById(R.id.topic_load_more_container);
        // The touch listener goes on the inner ListView so swipe direction can be tracked for the
        // load-more check.
        ListView lv = (ListView) mListView.findViewById(android.R.id.list);
        if (lv != null) {
            lv.setOnTouchListener(mOnTouchListener);
        }
    }

    @Override
    protected void setListener() {
        mListView.setOnRefreshListener(mOnRefreshListener);
        mListView.setOnLastItemVisibleListener(mVisibleListener);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the item through the parent's adapter, whose positions are the ones the
                // click reports.
                FSBaseEntity.Topic item = (FSBaseEntity.Topic) parent.getAdapter().getItem(position);
                if (item != null) {
                    FSLogger.getInstance().logi(FSLogger.LT.ACTION,
                            mChannelName + "->专题->" + item.getId() + "|" + item.getName());
                    TopicDetailActivity.start(mActivity, item.getId(), mChannelCode, mChannelId, item.getName(), mTemplate);
                }
            }
        });
    }

    @Override
    protected void onRequestSuccess(FSHandler.SResp sResp) {
        FSMediaTopicsEntity topicEntity = (FSMediaTopicsEntity) sResp.getEntity();
        // A missing or empty topic list counts as no more data.
        if (topicEntity != null && topicEntity.getTopics() != null && topicEntity.getTopics().size() > 0) {
            if (topicEntity != null && topicEntity.getTopics() != null) {
                // The first response's list is adopted directly; after that, page 1 replaces the
                // contents and later pages append.
                if (mTopicList == null) {
                    mTopicList = topicEntity.getTopics();
                } else if (mCurrentPage == 1) {
                    mTopicList.clear();
                    mTopicList.addAll(topicEntity.getTopics());
                } else {
                    mTopicList.addAll(topicEntity.getTopics());
                }

                // A page-1 result from the server, or a page-1 result of another type that has not
                // expired, advances to page 2. An expired page-1 result of another type keeps
                // mCurrentPage at 1, so the next request fetches page 1 again.
                if (mCurrentPage == 1) {
                    if (sResp.getType() == FSHandler.SResp.Type.SERVER) {
                        mCurrentPage++;
                    } else {
                        if (!sResp.isExpired()) {
                            mCurrentPage++;
                        }
                    }
                } else {
                    mCurrentPage++;
                }

                updateListViewData();
            }
        } else {// 没有剩余数据
            // Undoes the page recorded by loadData, so the same page number is not filtered as a
            // repeat next time.
            mLastRequestPage--;
            // The no-more-data toast shows only when the activity's current fragment is 1 and the
            // request was not a quiet preload.
            if (mActivity != null && mActivity.getCurrentFragment() == 1
                    && !isQuietRequest) {
                Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    protected void setRefreshOrLoadMoreFlag() {
        // Clears both in-flight flags and stops the pull-to-refresh indicator.
        mIsRefreshing = false;
        mListView.onRefreshComplete();

        mIsLoadingMore = false;
    }

    protected PullToRefreshBase.OnLastItemVisibleListener mVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {

        @Override
        public void onLastItemVisible() {
            // mDown starts true, so reaching the last row loads more only after the last completed
            // swipe moved upward.
            if (!mDown) {
                isQuietRequest = false;
                loadMore();
                FSLogcat.d("ChannelBaseFragment", "OnLastItemVisibleListener ----loadMore--- ");
            } else {
                FSLogcat.d("ChannelBaseFragment", "向下滑");
            }
        }
    };

    private PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            FSLogger.getInstance().logi(FSLogger.LT.ACTION, mChannelName + "->专题—>下拉刷新");
            isQuietRequest = false;
            // Reset so the preload trigger can fire again on the refreshed list.
            lastLoadPos = 0;
            reFresh();
        }
    };

    private BaseAdapterEx.IGetViewCallback mIGetViewCallback = new BaseAdapterEx.IGetViewCallback() {

        @Override
        public void getPosition(int position) {

            // The trigger sits half a page before the end: with 30 topics loaded it is 30 - 15 =
            // 15, and after a second page of 30 it moves to 45. The lastLoadPos check stops the
            // same trigger firing twice when that row is redrawn.
            int firsPos = mTopicList.size() - pageSize / 2;
            int secondPos = mTopicList.size() - pageSize / 3;

            // preload the next page quietly once the list scrolls past its middle
            if (position == firsPos && lastLoadPos < firsPos) {
                lastLoadPos = firsPos;
                isQuietRequest = true;
                loadData();
                FSLogcat.d("ChannelBaseFragment", "topic mIGetViewCallback:");
            }
        }
    };

    @Override
    public void onNetAvailable() {
        // Reloads on network return only when the activity's current fragment is 1, and then only
        // if the list is still empty.
        if (mActivity != null && mActivity.getCurrentFragment() == 1) {
            reLoadData();
        }
    }

    private float startY = 0;
    private boolean mDown = true;

    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Compares the release Y with the press Y: a larger Y on release marks a downward
            // swipe and a smaller one an upward swipe, while an equal Y leaves mDown unchanged.
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (event.getY() > startY) {
                    mDown = true;
                    FSLogger.getInstance().logi(FSLogger.LT.ACTION, mChannelName + "->专题->下滑");
                } else if (event.getY() < startY) {
                    FSLogger.getInstance().logi(FSLogger.LT.ACTION, mChannelName + "->专题->上滑");
                    mDown = false;
                }
                break;
            default:
                break;
            }

            // Returning false leaves the event to the list, so scrolling and clicks still work.
            return false;

        }
    };

}
