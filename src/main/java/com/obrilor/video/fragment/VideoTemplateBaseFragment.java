/*
 * Base for the channel list fragments. It reads the channel arguments, wires the error view's
 * retry, and runs a request cycle whose steps the subclasses fill in. onActivityCreated calls
 * getmArguments, initView, initCommontView and setListener in that order, so initView must assign
 * mFSErrorView before initCommontView uses it. onRequestData calls loadData and shows a loading
 * view only if a request went out. mDasHandler then hands the reply to onRequestSuccess, or on
 * failure steps back mLastRequestPage and may show the error view. reFresh and loadMore set
 * mState, which chooses the loading container.
 */
package com.obrilor.video.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obrilor.fwidget.widget.FSErrorView;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSSubTitlesEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.mobile.FSAphoneApp;
import com.zhadui.jl.R;

/**
 * 基类
 */
public abstract class VideoTemplateBaseFragment extends Fragment {

    protected static final String TAG = "ChannelBaseFragment";
    /**
     * mCurrentPage is the next page to ask for. mLastRequestPage is the last page past 1 that was
     * sent, and subclasses use it to filter repeats.
     */
    protected int mCurrentPage = 1;
    protected int mLastRequestPage = 1;
    protected String mChannelId = null;
    protected String mChannelCode = null;
    protected boolean mIsRefreshing = false;
    protected boolean mIsLoadingMore = false;
    /**
     * When true, the subclass skips its "no more data" toast.
     */
    protected boolean isQuietRequest = false;
    protected STATE mState = STATE.LOADING;
    /**
     * Set on the first successful reply and never reset here. After that, failures no longer show
     * the error view.
     */
    private boolean isSuccess = false;
    // 数据加载中
    protected LinearLayout mLoadingContainer;
    protected LinearLayout mLoadMoreContainer;
    protected FSErrorView mFSErrorView;
    protected FSSubTitlesEntity.Subtitle mSubTitle;
    protected String mChannelName;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getmArguments();
        initView();
        initCommontView();
        setListener();
    }

    protected void onRequestData() {

        // Without a channel id, nothing is requested and no loading view appears.
        if (mChannelId != null) {
            boolean isSend = loadData();
            if (isSend) {
                showLoading(true);
            }
        }
    }

    private void initCommontView() {
        mFSErrorView.hide();
        mFSErrorView.setOnRetryClick(new FSErrorView.OnRetryClick() {
            @Override
            public void retry(FSErrorView errorView) {
                errorView.hide();
                // Going back to LOADING makes showLoading use the full-page container for the
                // retry.
                mState = STATE.LOADING;
                onRequestData();
            }
        });
    }

    public void getmArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mChannelId = bundle.getString("CHANNEL_ID");
            mChannelCode = bundle.getString("CHANNEL_CODE");
            mChannelName = bundle.getString("CHANNEL_NAME");
        }
    }

    //请求结果回调
    protected FSHandler mDasHandler = new FSHandler() {

        @Override
        public void onSuccess(SResp resp) {

            try {
                isSuccess = true;
                mFSErrorView.hide();
                showLoading(false);
                // onRequestSuccess runs before the flags are cleared, so no new refresh or
                // load-more starts during the merge. If it throws, the catch still clears the
                // flags.
                onRequestSuccess(resp);
                setRefreshOrLoadMoreFlag();

            } catch (Exception e) {
                setRefreshOrLoadMoreFlag();
            }

        }

        @Override
        public void onFailed(EResp resp) {
            // Pairs with the page mark set by the subclass's loadData, so the failed page can be
            // asked for again.
            --mLastRequestPage;
            showLoading(false);
            setRefreshOrLoadMoreFlag();

            // The error view appears only if no request has ever succeeded. After that, a failure
            // leaves the current list on screen.
            if (!isSuccess) {
                if (resp.getErrCode() == 103) {
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), resp.getErrMsg(), Toast.LENGTH_SHORT).show();
                    mFSErrorView.show(1);
                } else if (resp.getErrCode() == 100) {
                    mFSErrorView.show(0);
                } else {
                    mFSErrorView.show(1);
                }
            }


        }
    };

    protected enum STATE {
        LOADING, REFRESH, LOADMORE;
    }

    protected abstract boolean loadData();

    protected abstract void initView();

    protected abstract void setListener();

    protected abstract void onRequestSuccess(FSHandler.SResp resp);

    protected abstract void setRefreshOrLoadMoreFlag();

    public abstract void onNetAvailable();

    private void showLoading(boolean isShow) {

        // LOADMORE uses the footer container, REFRESH shows no container, and any other state uses
        // the full-page container.
        if (mState == STATE.LOADMORE) {
            showLoading(mLoadMoreContainer, isShow);
        } else if (mState != STATE.REFRESH) {
            showLoading(mLoadingContainer, isShow);
        }

    }

    private void showLoading(ViewGroup container, boolean isShow) {
        if (container != null) {

            // The first call inflates the shared loading layout into an empty container. Later
            // calls only toggle its visibility.
            if (container.getChildCount() == 0) {
                View view = getMoreLayout();
                view.setVisibility(View.VISIBLE);
                container.addView(view);
            }
            container.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    private View getMoreLayout() {
        // Inflates through the application-wide instance with no parent, so no layout parameters
        // come from the container.
        LayoutInflater layoutInflater = (LayoutInflater) FSAphoneApp.mFSAphoneApp
                .getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
        View loadingLayout = layoutInflater.inflate(R.layout.view_common_loadmore, null);
        return loadingLayout;
    }

    protected void reFresh() {
        if (!mIsRefreshing && !mIsLoadingMore) {
            mIsRefreshing = true;
            mState = STATE.REFRESH;
            // A refresh restarts paging from page 1.
            mCurrentPage = 1;
            onRequestData();
        }
    }

    protected void loadMore() {

        // Leaves mCurrentPage as it is, because onRequestSuccess already moved it to the next
        // page.
        if (!mIsLoadingMore && !mIsRefreshing) {
            mIsLoadingMore = true;
            mState = STATE.LOADMORE;
            onRequestData();
            FSLogcat.d(TAG, "base loadMore:");
        }
    }

    public static Bitmap decodeResource(Context context, int id) {
        // Delegates to ChannelBaseFragment.decodeResource.
        return ChannelBaseFragment.decodeResource(context, id);
    }

    public void setSubTitle(FSSubTitlesEntity.Subtitle subTitle) {
        this.mSubTitle = subTitle;
    }
}
