/*
 * Shows a channel's recommended media as a pull-to-refresh list whose first item of the first page
 * is moved into a large header card. Loading starts in reLoadData or in the paging triggers, goes
 * through loadData to sendRequest, and sends a request with mDasHandler. The result comes back in
 * onRequestSuccess, which fills mMediaList and the header, advances mCurrentPage and refreshes the
 * adapter. Three triggers page in more data: the last-item listener, onScroll near the end, and
 * the adapter's getPosition callback, which prefetches quietly. A touch listener records the swipe
 * direction in mDown, and the two loadMore triggers check it.
 */
package com.obrilor.video.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.fwidget.widget.FSErrorView;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.activity.MediaInfoActivity;
import com.obrilor.video.adapter.BaseAdapterEx;
import com.obrilor.video.adapter.BaseAdapterEx.IGetViewCallback;
import com.obrilor.video.adapter.RecommendAdapter;
import com.obrilor.video.adapter.RecommendAdapterStill;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler.SResp;
import com.obrilor.video.das.FSHandler.SResp.Type;
import com.obrilor.video.entity.FSBaseEntity.Media;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.entity.FSMediaRecommendEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.fudid.FSUdid;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.logger.FSLogger.LT;
import com.obrilor.video.mobile.FSAphoneApp;
import com.obrilor.video.utils.FSImageLoader;
import com.obrilor.video.utils.FSOpen.OpenChannel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhadui.jl.R;

import java.util.List;

/**
 * The view state is created in initView and setListener, and the shared paging state
 * (mCurrentPage, mLastRequestPage, isQuietRequest) comes from ChannelBaseFragment.
 */
public class ChannelRecommendFragment extends ChannelBaseFragment
{
    private PullToRefreshListView mListView;

    /**
     * Stays null until the first non-empty response, which adopts the response's own list. The
     * adapter holds this same reference, so later changes only need notifyDataSetChanged.
     */
    private List<Media> mMediaList;
    private BaseAdapterEx<Media> mNormalMediaAdapter;

    private View mRecommendHeadLayout;

    private ImageView mRecommendHeadImg;
    private ImageView mRecommendHeadImgShade;

    private TextView mRecommendHeadUpdateTo;
    private TextView mRecommendHeadScore;
    private TextView mRecommendHeadVideoName;
    private TextView mRrecommendHeadVideoAword;

    /**
     * headWidth is the screen width minus the padding on both sides, and headHight is 0.56 of
     * that. For example, width 1080 and padding 24 give 1032 by (int)577.92 = 577.
     */
    private int mScreenWidth;

    private int headWidth;
    private int headHight;

    /**
     * This is not sent with the request; it is used only to place the quiet prefetch threshold in
     * mIGetViewCallback.
     */
    private int pageSize = 30;

    /**
     * Holds the highest prefetch threshold already acted on, so that rebinding the same row does
     * not request again; pull-to-refresh resets it to 0.
     */
    private int lastLoadPos = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_channel_recommend,
                container,
                false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Requests only when nothing is loaded yet; see reLoadData.
        reLoadData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
        {
            // Becoming visible loads data only for an empty list, so switching back to a filled
            // tab sends no request.
            reLoadData();
        }
    }

    private void reLoadData()
    {
        // A null or empty list means nothing has been shown. Resetting mCurrentPage to 1 makes
        // loadData skip the duplicate check and makes onRequestSuccess treat the reply as a first
        // page.
        if (mMediaList == null || mMediaList.size() == 0)
        {
            FSLogcat.d("ChannelBaseFragment",
                    "isVisibleToUser----> ChannelRecommendFragment reFresh()");
            mCurrentPage = 1;
            onRequestData();
            FSLogcat.d("ChannelBaseFragment",
                    "reLoadData -------------");
        }
    }

    /**
     * 获取分辨率
     */
    private void initScreenParam(Activity context)
    {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;

        // The padding dimension is applied on both sides of the header image.
        int spacing = (int) context.getResources()
                .getDimension(R.dimen.fragment_channel_recommend_padding);

        headWidth = mScreenWidth - spacing * 2;
        headHight = (int) (headWidth * 0.56);
    }

    /**
     * @Description: 初始化头部
     */
    private void initHeadView(Media media)
    {
        // A null media leaves the header exactly as it was.
        if (media != null)
        {
            // The tag carries the media to the header click listener, which reads it back to know
            // what to open.
            mRecommendHeadImgShade.setTag(media);

            if (!TextUtils.isEmpty(media.getStill()))
            {
                FSImageLoader.displayStill(media.getStill(),
                        mRecommendHeadImg);
            }

            // update_to
            if (media.getUpdate() != null && !media.getUpdate().equals(""))
            {
                mRecommendHeadUpdateTo.setText(media.getUpdate());
            }
            else
            {
                mRecommendHeadUpdateTo.setText("");
            }

            mRecommendHeadVideoName.setText(media.getName());
            mRecommendHeadScore.setText(media.getScore());
            // The score is filled but always hidden, so the check below depends only on whether
            // the update text is empty.
            mRecommendHeadScore.setVisibility(View.GONE);
            mRrecommendHeadVideoAword.setText(media.getAword());

            // 排除两个控件都不显示的情况
            if (mRecommendHeadUpdateTo.getText().equals("")
                    && mRecommendHeadScore.getVisibility() == View.GONE)
            {
                mRecommendHeadUpdateTo.setVisibility(View.GONE);
            }
            else
            {
                mRecommendHeadUpdateTo.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * @Description: 更新gridview视图
     */
    private void updateGridViewData()
    {
        FSLogcat.d("ChannelBaseFragment", "updateGridViewData");
        // The adapter is built once, on the first data, and its type is fixed by mTemplate at that
        // moment; later calls only notify it of changes in mMediaList.
        if (mNormalMediaAdapter == null)
        {
            if (mTemplate == OpenChannel.Template.CSTILL)
            {
                mNormalMediaAdapter = new RecommendAdapterStill(
                        FSAphoneApp.mFSAphoneApp,
                        mMediaList,
                        mIGetViewCallback);
                FSLogcat.d("ChannelBaseFragment",
                        "CSTILL template");
            }
            else
            { // MEDIA
                mNormalMediaAdapter = new RecommendAdapter(
                        FSAphoneApp.mFSAphoneApp,
                        mMediaList,
                        mIGetViewCallback);
                FSLogcat.d("ChannelBaseFragment",
                        "MEDIA template");
            }

            mListView.setAdapter(mNormalMediaAdapter);
        }
        else
        {
            mNormalMediaAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy()
    {
        if (mNormalMediaAdapter != null)
        {
            // Lets the adapter drop its data before the fragment goes away; the field is nulled so
            // it is not used again.
            mNormalMediaAdapter.releaseData();
            mNormalMediaAdapter = null;
        }
        super.onDestroy();
    }

    @Override
    protected boolean loadData()
    {
        boolean result = true;
        try
        {
            // Page 1 is always sent. Later pages are sent once each: with mCurrentPage 3 and
            // mLastRequestPage 2, it records 3 and sends. A second trigger then sees 3 == 3 and
            // returns false. onRequestSuccess lowers mLastRequestPage after an empty reply so the
            // page can be retried.
            if (mCurrentPage != 1)
            {
                if (mCurrentPage != mLastRequestPage)
                {
                    mLastRequestPage = mCurrentPage;
                    sendRequest();
                }
                else
                {
                    FSLogcat.d("ChannelBaseFragment",
                            "过虑掉重复的请求 : mCurrentPage="
                                    + mCurrentPage
                                    + "  mLastRequestPage="
                                    + mLastRequestPage);
                    result = false;
                }
            }
            else
            {
                sendRequest();
            }
        }
        catch (Exception e)
        {
            FSLogcat.e("ChannelBaseFragment", "loadData", e);
            result = false;
        }
        return result;
    }

    /** 加载数据（第一次加载/刷新/加载更多） **/
    private void sendRequest()
    {
        try
        {
            // Sends the channel id, the page number as a string and the device id. The reply goes
            // to mDasHandler, and the returned request URL is only logged.
            String reqUrl = FSDas.getInstance().get(FSDasReq.PM_MEDIA_RECOMMEND,
                    FSHttpParams.newParams().put("channel", mChannelId)
                            .put("pg",
                                    "" + mCurrentPage)
                            .put("fudid", FSUdid.getInstance().get()),
                    mDasHandler);
            FSLogcat.d("ChannelBaseFragment", reqUrl);
        }
        catch (FSDasException e)
        {
            FSLogcat.e("ChannelBaseFragment",
                    "sendRequest",
                    e);
        }
    }

    @Override
    protected void initView()
    {
        // This must run before initHeadView, which sizes the header image from headWidth and
        // headHight.
        initScreenParam(mActivity);
        LayoutInflater inflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = getView();
        mListView = (PullToRefreshListView) root
                .findViewById(R.id.recommend_listview);
        mLoadingContainer = (LinearLayout) root
                .findViewById(R.id.loading_container_recommend);

        mLoadMoreContainer = (LinearLayout) root
                .findViewById(R.id.recommend_load_more_container);

        mFSErrorView = (FSErrorView) root
                .findViewById(R.id.fs_error_view_recommend);

        // This overload builds the header views; initHeadView(Media) fills them once data arrives.
        initHeadView(inflater);
    }

    /** 列头 **/
    @SuppressLint("InflateParams")
    private void initHeadView(LayoutInflater inflater)
    {
        // The layout is inflated without a parent because it is handed to ListView.addHeaderView
        // below.
        mRecommendHeadLayout = inflater.inflate(
                R.layout.view_channel_recommend_head,
                null);

        mRecommendHeadImg = (ImageView) mRecommendHeadLayout
                .findViewById(R.id.recommend_head_img);
        mRecommendHeadImgShade = (ImageView) mRecommendHeadLayout
                .findViewById(R.id.recommend_head_img_shade);
        mRecommendHeadUpdateTo = (TextView) mRecommendHeadLayout
                .findViewById(R.id.recommend_head_update_to);
        mRecommendHeadScore = (TextView) mRecommendHeadLayout
                .findViewById(R.id.score_recommend_head);
        mRecommendHeadVideoName = (TextView) mRecommendHeadLayout
                .findViewById(R.id.recommend_head_video_name);
        mRrecommendHeadVideoAword = (TextView) mRecommendHeadLayout
                .findViewById(R.id.recommend_head_video_aword);

        mRecommendHeadImg.getLayoutParams().width = headWidth;
        mRecommendHeadImg.getLayoutParams().height = headHight;
        mRecommendHeadLayout.setVisibility(View.VISIBLE);

        mRecommendHeadImg.setFocusable(true);
        mRecommendHeadImg.setFocusableInTouchMode(true);
        mRecommendHeadImg.requestFocus();
        // The touch listener, scroll listener and header go on the ListView inside the
        // pull-to-refresh wrapper. The header is added as not selectable.
        ListView lv = (ListView) mListView.findViewById(android.R.id.list);
        if (lv != null)
        {
            lv.setOnTouchListener(mOnTouchListener);
            lv.addHeaderView(mRecommendHeadLayout, null, false);
            lv.setOnScrollListener(mOnScrollListener);
        }
    }

    @Override
    protected void setListener()
    {
        mListView.setOnRefreshListener(mOnRefreshListener);
        mListView.setOnLastItemVisibleListener(mVisibleListener);
        mRecommendHeadImgShade.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The media comes from the tag set in initHeadView(Media), so a click before any
                // data arrives does nothing.
                Media media = (Media) mRecommendHeadImgShade.getTag();
                if (media != null)
                {
                    FSLogger.getInstance().logi(
                            LT.ACTION,
                            mChannelName
                                    + "->推荐—>Head->"
                                    + media.getId()
                                    + "|"
                                    + media.getName());

                    FSEnterMediaEntity enterMediaEntity = new FSEnterMediaEntity(
                            media.getId(),
                            null,
                            null,
                            0,
                            mChannelId,
                            mChannelCode,
                            null);

                    MediaInfoActivity.start(mActivity, enterMediaEntity);
                }
            }
        });

        mListView.setOnItemClickListener(new OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent,
                    View view,
                    int position,
                    long id)
            {
                // The position is checked against the list size before it is used as an index into
                // mMediaList.
                if (mActivity != null && position < mMediaList.size())
                {
                    Media media = mMediaList.get(position);
                    FSLogger.getInstance().logi(
                            LT.ACTION,
                            mChannelName
                                    + "->推荐->"
                                    + media.getId()
                                    + "|"
                                    + media.getName());

                    FSEnterMediaEntity enterMediaEntity = new FSEnterMediaEntity(
                            media.getId(),
                            null,
                            null,
                            0,
                            mChannelId,
                            mChannelCode,
                            null);

                    MediaInfoActivity.start(mActivity, enterMediaEntity);
                }
            }
        });
    }

    @Override
    protected void onRequestSuccess(SResp sresp)
    {
        try
        {
            // The first non-empty reply adopts its list and pops item 0 into the header. A later
            // page-1 reply resets the adapter and replaces the list and header the same way. Any
            // other page is appended in full.
            FSMediaRecommendEntity mediaEntity = (FSMediaRecommendEntity) sresp
                    .getEntity();
            if (mediaEntity != null && mediaEntity.getMedias() != null
                    && mediaEntity.getMedias().size() > 0)
            {
                if (mMediaList == null)
                {
                    mMediaList = mediaEntity.getMedias();
                    Media media = mMediaList.get(0);
                    mMediaList.remove(0);
                    initHeadView(media);
                }
                else
                {
                    if (mCurrentPage == 1)
                    {
                        mNormalMediaAdapter.reSetData();
                        mMediaList.clear();
                        mMediaList.addAll(mediaEntity.getMedias());
                        Media media = mMediaList.get(0);
                        mMediaList.remove(0);
                        initHeadView(media);
                    }
                    else
                    {
                        mMediaList.addAll(mediaEntity.getMedias());
                    }
                }

                // A page-1 reply advances the page if it came from the server or is not expired.
                // An expired non-server reply leaves mCurrentPage at 1, so the next reply is again
                // handled as page 1 and replaces the list and header.
                if (mCurrentPage == 1)
                {
                    if (sresp.getType() == Type.SERVER)
                    {
                        mCurrentPage++;
                    }
                    else if (!sresp.isExpired())
                    {
                        mCurrentPage++;
                    }
                }
                else
                {
                    mCurrentPage++;
                }

                updateGridViewData();
            }
            else
            {
                // On an empty reply mCurrentPage stays put and mLastRequestPage drops back. For
                // example, page 4 empty gives 4→3, so the next trigger sends page 4 again instead
                // of being filtered as a duplicate.
                mLastRequestPage--;
                // 到达底部
                if (mActivity != null
                        && mActivity.getCurrentFragment() == 0
                        && !isQuietRequest)
                {
                    // The toast shows only for user-driven requests while fragment 0 is current.
                    Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
        catch (Exception e)
        {
            // Any failure while applying the reply clears the refresh and load-more flags and
            // stops the pull indicator.
            setRefreshOrLoadMoreFlag();
        }
    }

    @Override
    protected void setRefreshOrLoadMoreFlag()
    {
        mIsRefreshing = false;
        // This stops the pull-to-refresh header animation.
        mListView.onRefreshComplete();
        mIsLoadingMore = false;
    }

    protected OnLastItemVisibleListener mVisibleListener = new OnLastItemVisibleListener()
    {
        @Override
        public void onLastItemVisible()
        {
            // mDown starts true and stays true after a downward swipe, so load-more runs only
            // after the last gesture moved the finger up.
            if (!mDown)
            {
                isQuietRequest = false;
                loadMore();
                FSLogcat.d("ChannelBaseFragment",
                        "loadMore -------------");
            }
            else
            {
                FSLogcat.d("ChannelBaseFragment", "向下滑");
            }
        }
    };

    private OnRefreshListener<ListView> mOnRefreshListener = new OnRefreshListener<ListView>()
    {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView)
        {
            FSLogger.getInstance().logi(
                    LT.ACTION,
                    mChannelName + "->推荐—>下拉刷新");
            isQuietRequest = false;
            lastLoadPos = 0;
            // lastLoadPos is reset so that prefetch thresholds for the reloaded list can fire
            // again.
            reFresh();
        }
    };

    private IGetViewCallback mIGetViewCallback = new IGetViewCallback()
    {
        @Override
        public void getPosition(int position)
        {
            // The prefetch row is half a page before the end of the list. After the first page of
            // 30, the header is removed, leaving 29 items, so firsPos = 29 - 15 = 14. When row 14
            // is bound and lastLoadPos (0) < 14, it records 14 and quietly calls loadData for the
            // next page. After 59 items the row becomes 44.
            int firsPos = mMediaList.size() - pageSize / 2;
            int secondPos = mMediaList.size() - pageSize / 3;

            if (position == firsPos)
            {
                if (lastLoadPos < firsPos)
                {
                    lastLoadPos = firsPos;
                    isQuietRequest = true;
                    // This calls loadData directly, not loadMore, and sets isQuietRequest so an
                    // empty reply shows no toast.
                    loadData();
                    FSLogcat.d("ChannelBaseFragment",
                            "mIGetViewCallback -------------");
                }
            }
        }

    };

    private float startY = 0;
    private boolean mDown = true;
    private OnTouchListener mOnTouchListener = new OnTouchListener()
    {

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // The swipe direction is judged by comparing the Y of the finger at release with its Y
            // at touch-down; equal values leave mDown unchanged.
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                {
                    startY = event.getY();
                    break;
                }
                case MotionEvent.ACTION_UP:
                    if (event.getY() > startY)
                    {
                        mDown = true;
                        FSLogger.getInstance().logi(
                                LT.ACTION,
                                mChannelName + "->推荐->下滑");
                    }
                    else if (event.getY() < startY)
                    {
                        FSLogger.getInstance().logi(
                                LT.ACTION,
                                mChannelName + "->推荐->上滑");
                        mDown = false;
                    }
                default:
                    break;
            }
            // Returning false lets the ListView still handle every touch for scrolling and clicks.
            return false;
        }
    };

    private OnScrollListener mOnScrollListener = new OnScrollListener()
    {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            switch (scrollState)
            {
                /* 滚动停止 */
                case OnScrollListener.SCROLL_STATE_IDLE:
                    // Image loading is paused while the list is dragged or flung and resumed when
                    // it stops, so scrolling is not slowed by decoding.
                    ImageLoader.getInstance().resume();
                    break;
                /* 正在滚动 */
                case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    ImageLoader.getInstance().pause();
                    break;
                /* 惯性滚动 */
                case OnScrollListener.SCROLL_STATE_FLING:
                    ImageLoader.getInstance().pause();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view,
                int firstVisibleItem,
                int visibleItemCount,
                int totalItemCount)
        {
            if (totalItemCount > 0)
            {
                // This fires when the last visible row is within one of the end. For example, with
                // 32 rows, first 25 and 6 visible, 31 >= 31 triggers it. loadData's duplicate
                // filter stops the repeated calls while scrolling.
                if (firstVisibleItem + visibleItemCount >= totalItemCount - 1)
                {
                    if (!mDown)
                    {
                        isQuietRequest = false;
                        loadMore();
                    }
                }
            }
        }
    };

    @Override
    public void onNetAvailable()
    {
        // A returning network reloads only when the activity's current fragment index is 0, and
        // reLoadData still requests only for an empty list.
        if (mActivity != null && mActivity.getCurrentFragment() == 0)
        {
            reLoadData();
        }
    }
}
