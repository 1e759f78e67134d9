/*
 * Shows a channel's topics in a pull-to-refresh list, fetching one page at a time and adding
 * further pages as the user scrolls toward the end. reLoadData resets to page 1 only while the
 * list is empty, and loadData then sends the request for mCurrentPage through sendRequest, with
 * mDasHandler receiving the reply. onRequestSuccess merges the returned topics into mTopicList,
 * advances mCurrentPage and refreshes the adapter. A touch listener records whether the last
 * gesture ended lower than it began, and that mDown flag stops loading more while the user drags
 * downward.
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

import com.obrilor.fwidget.widget.FSErrorView;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.activity.VTopicDetailActivity;
import com.obrilor.video.adapter.VideoTopicsAdapter;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSVideoTopicsEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhadui.jl.R;

import java.util.List;

public class VideoTopicsFragment extends VideoTemplateBaseFragment {
    
    private PullToRefreshListView mRefreshListView;
    private VideoTopicsAdapter mTopicAdapter;
    private List<FSBaseEntity.Topic> mTopicList;
    /**
     * Y of the last ACTION_DOWN, compared against the ACTION_UP position to tell the gesture's
     * direction.
     */
    private float startY;
    /**
     * True after a gesture that ended lower on screen, false after one that ended higher; a
     * gesture ending at the same Y leaves it unchanged.
     */
    protected boolean mDown;
    
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Screen Y grows downward, so a larger Y on release means the finger moved down.
                if (event.getY() > startY) {
                    mDown = true;
                    FSLogger.getInstance().logi(FSLogger.LT.ACTION, mChannelName+"->" +mSubTitle.getName() + "->" + "下滑");
                } else if (event.getY() < startY) {
                    FSLogger.getInstance().logi(FSLogger.LT.ACTION, mChannelName+"->" +mSubTitle.getName() + "->" + "上滑");
                    mDown = false;
                }
                
                break;
            
            default:
                break;
            }
            // Returning false leaves the event unconsumed, so the ListView still scrolls and
            // pull-to-refresh still sees the drag.
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_topics, container, false);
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
    
    private void reLoadData() {
        // Loads only while there is no data, so returning to a tab that already has topics does
        // not refetch.
        if (mTopicList == null || mTopicList.size() == 0) {
            // Before onActivityCreated has read the arguments no request can go out, so the flag
            // is not set then.
            if (!mIsRefreshing && mChannelId != null) {    // 如果为false  是初始状态
                // Page 1 makes loadData take the branch that always sends.
                mCurrentPage = 1;
                // Set before the request goes out, so a second call arriving from
                // setUserVisibleHint while this one is in flight falls into the filtering branch.
                mIsRefreshing = true;
                onRequestData();
            } else {
                FSLogcat.d("ChannelBaseFragment", "过滤 ");
            }
        }
    }

    @Override
    protected boolean loadData() {
        boolean b = true;
        // Kept so it can be restored if sending throws.
        int lastRequestPage = mLastRequestPage;
        try {
            // Page 1 always goes out, even when repeated, so pull-to-refresh works; other pages
            // are dropped when equal to the last one sent, e.g. mCurrentPage 3 with
            // mLastRequestPage 3 returns false without a request.
            if (mCurrentPage == 1) {
                    sendRequest();
            } else if (mCurrentPage != mLastRequestPage) {
                // Recorded before sending, so a further scroll event asking for the same page is
                // filtered.
                mLastRequestPage = mCurrentPage;
                sendRequest();
            } else {
                FSLogcat.d("ChannelBaseFragment", "过虑掉重复的请求 : mCurrentPage=" + mCurrentPage + "  mLastRequestPage=" + mLastRequestPage);
                b = false;
            }
        } catch (Exception e) {
            FSLogcat.e("ChannelBaseFragment", "loadData", e);
            mLastRequestPage = lastRequestPage;
            mIsRefreshing = false;
            mIsLoadingMore = false;
            b = false;
        }

        return b;
    }
    
    private void sendRequest() {
        // Sends the channel id and the current page as "pg"; the reply arrives through mDasHandler
        // and only the returned URL is logged here.
        try {
            // 获取数据
            String url = FSDas.getInstance().get(FSDasReq.PV_VIDEO_TOPICS,
                    FSHttpParams.newParams().put("channel", mChannelId)
                    .put("pg", "" + this.mCurrentPage) , mDasHandler);

            FSLogcat.e("ChannelBaseFragment", url);

        } catch (FSDasException e) {
            // Ends the refresh animation before rethrowing, since the request never started.
            mRefreshListView.onRefreshComplete();
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void initView() {
        View root = getView();
        
        mRefreshListView = (PullToRefreshListView) root.findViewById(R.id.topics_listview);

        mLoadingContainer =  (LinearLayout) root.findViewById(R.id.loading_container_topics);
        
        mLoadMoreContainer = (LinearLayout) root.findViewById(R.id.load_more_container);
        
        mFSErrorView = (FSErrorView) root.findViewById(R.id.fs_error_view_topics);
        
    }

    @Override
    protected void setListener() {
        ListView lv = mRefreshListView.getRefreshableView();
        if (lv !=null) {
            lv.setOnTouchListener(mOnTouchListener);
            // Starts loading more once the visible rows reach within 5 items of the end.
            lv.setOnScrollListener(new OnVideoScrollListener(5));
        }
        
        mRefreshListView.setOnRefreshListener(mOnRefreshListener);
        
        mRefreshListView.setOnLastItemVisibleListener(mVisibleListener);
        
        mRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read from the parent's adapter rather than mTopicList, so position
                // is taken in that adapter's own indexing.
                FSBaseEntity.Topic topic = (FSBaseEntity.Topic) parent.getAdapter().getItem(position);
               if (topic != null) {
                   FSLogger.getInstance().logi(FSLogger.LT.ACTION, mChannelName+"->" +mSubTitle.getName() + "->" + topic.getId()+"|"+topic.getName());
                   VTopicDetailActivity.start(getActivity(), topic.getId(), mChannelCode, mChannelId);
               }
            }
        });
    }

    @Override
    protected void onRequestSuccess(FSHandler.SResp sresp) {
        FSVideoTopicsEntity topicsEntity = (FSVideoTopicsEntity) sresp.getEntity();
        List<FSBaseEntity.Topic> topics = topicsEntity != null ? topicsEntity.getTopics() : null;
        if (topics != null && topics.size() > 0) {
            if (mTopicList == null) {
                // The first non-empty reply's list becomes the backing list itself; later replies
                // are merged into it.
                mTopicList = topicsEntity.getTopics();
            }else {
                // Page 1 replaces the contents in place, so the adapter, which holds this same
                // list, sees the new data.
                if (mCurrentPage == 1) {
                    mTopicList.clear();
                    mTopicList.addAll(topicsEntity.getTopics());
                }else {
                    mTopicList.addAll(topicsEntity.getTopics());
                }
            }
            
            if (mCurrentPage == 1) {
                // After page 1, the page advances for a server reply, or for any other reply that
                // is not expired; an expired one leaves mCurrentPage at 1, so the next load asks
                // for page 1 again.
                if (sresp.getType() == FSHandler.SResp.Type.SERVER) {
                    mCurrentPage++;
                } else {
                    if (!sresp.isExpired()) {
                        mCurrentPage++;
                    }
                }
            } else {
                /*更新pg*/
                mCurrentPage++;
            }
            updateListViewData();
        } else {
            
            // An empty page means the end was reached; lowering mLastRequestPage lets the same
            // page pass loadData's repeat check later, e.g. page 4 sent with mLastRequestPage 4,
            // empty reply sets it to 3, so page 4 can be asked again.
            mLastRequestPage--;
            /*数据为空到底了*/
            if (getActivity() != null && !isQuietRequest) {
                Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
            } 
        }
    }
    
    private void updateListViewData() {
        // The adapter is built on the first data; afterwards it shares mTopicList, so notifying is
        // enough.
        if (mTopicAdapter == null) {
            mTopicAdapter = new VideoTopicsAdapter(getActivity(), mTopicList);
            mRefreshListView.setAdapter(mTopicAdapter);
        } else {
            mTopicAdapter.notifyDataSetChanged();
        }
    }
    
    @Override
    protected void setRefreshOrLoadMoreFlag() {
        // Clears both in-flight flags and ends the pull-to-refresh animation.
        mIsRefreshing = false;
        mRefreshListView.onRefreshComplete();
        mIsLoadingMore = false;
    }
    
    @Override
    public void onNetAvailable() {
        
    }
    
    /**
     * Pauses image loading while the list moves and starts loading more when the end comes near.
     */
    private class OnVideoScrollListener implements AbsListView.OnScrollListener{
        private int mLimit = 0;
        
        public OnVideoScrollListener(int limit){
            mLimit = limit;
        }
        
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Touch scrolling and fling pause the image loader; only reaching idle resumes it.
            switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                //滑动屏幕暂停加载图片
                ImageLoader.getInstance().pause();
              break;
             case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                 //暂停屏幕滑动恢复加载图片
                 ImageLoader.getInstance().resume();
              break;
            
           
            }
            

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            
            // With 20 items and a limit of 5, first visible 12 and 4 visible gives 16 >= 15, so
            // the next page is wanted; this stays true on many consecutive onScroll calls.
            boolean loadNext = totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount - mLimit);
            
            // Skipped while the last gesture pulled downward; clearing the quiet flag means an
            // empty reply shows the no-more-data toast.
            if (loadNext && !mDown) {
                isQuietRequest = false; // 关闭静态请求
                loadMore();
            }
            
        }
    }
    
    /**
     * Same mDown gate as the scroll listener, used when the library reports the last item in view.
     */
    protected PullToRefreshBase.OnLastItemVisibleListener mVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {
        @Override
        public void onLastItemVisible() {
            
            if (!mDown) {
                isQuietRequest = false;
                loadMore();
                FSLogcat.d("ChannelBaseFragment", "OnLastItemVisibleListener ----loadMore--- ");
            } else {
                FSLogcat.d("ChannelBaseFragment", "向下滑");
            }
        }
        
    };

    
    /**
     * Pull-down refresh logs the action, makes the request non-quiet and hands off to reFresh.
     */
    private PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            FSLogger.getInstance().logi(FSLogger.LT.ACTION, mChannelName+"->" +mSubTitle.getName() + "—>" + "下拉刷新");
            isQuietRequest = false;
            reFresh(); 
        }
    };
}
