/*
 * Base fragment for a paged media-info list that runs one request cycle for its subclasses.
 * update, reFresh, loadMore and the error view's retry set mState and the busy flags, then call
 * the subclass's loadData, which passes mDasHandler as the callback. The handler clears those
 * flags, calls the subclass hooks and shows or hides the loading container that mState selects.
 * onActivityCreated fixes the call order: read the arguments, build the views, wire the error
 * view, then add listeners.
 */
package com.obrilor.video.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obrilor.fwidget.widget.FSErrorView;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.mobile.FSAphoneApp;
import com.zhadui.jl.R;

public abstract class MediaInfoBaseFragment extends Fragment {

    /**
     * Chooses which indicator showLoading toggles: LOADMORE uses the load-more container, LOADING
     * uses the main loading container, and REFRESH touches neither.
     */
    protected enum STATE {
        LOADING, REFRESH, LOADMORE
    }

    /**
     * Set by the host through setIActivityListener; subclasses ask it which page index is showing
     * before they toast or reload.
     */
    public interface IActivityListener {
        int getCurrentFragment();
    }

    protected static final String TAG = "MediaInfoBaseFragment";
    /** 每页加载数据条数 */
    protected static final int PAGE_SIZE = 20;

    /**
     * 1-based page number for the next request; update and reFresh reset it to 1, and subclasses
     * advance it after a successful page.
     */
    protected int mCurrentPage = 1;
    protected FSErrorView mFSErrorView;
    protected FSEnterMediaEntity mEnterEntity;
    protected Activity mActivity;
    /**
     * Blocks update and reFresh from starting a second request; success, failure and a rejected
     * onRequestData all clear it.
     */
    protected Boolean mIsRefreshing = false;
    protected Boolean mIsLoadingMore = false;
    protected LinearLayout mLoadingContainer;
    protected LinearLayout mLoadMoreContainer;
    protected IActivityListener mIActivityListener;
    protected boolean isFirstPlay = true;
    /**
     * Set by the first success and never reset, so later failures no longer bring up the error
     * view over data already shown.
     */
    private boolean isSuccess = false;
    protected STATE mState = STATE.LOADING;

    protected abstract void loadData();

    protected abstract void initView();

    protected abstract void setListener();

    protected abstract void onRequestSuccess(FSHandler.SResp sresp);

    protected abstract void onRequestFail(FSHandler.EResp eResp);

    protected abstract void setRefreshOrLoadMoreFlag();

    protected FSHandler mDasHandler = new FSHandler() {

        @Override
        public void onSuccess(SResp sresp) {
            // The subclass flag reset runs before onRequestSuccess; if anything throws, the
            // exception is only logged and mIsRefreshing cleared, so the loading indicator keeps
            // its state.
            try {
                isSuccess = true;
                mIsRefreshing = false;
                mFSErrorView.hide();
                setRefreshOrLoadMoreFlag();
                onRequestSuccess(sresp);
                showLoading(false);
            } catch (Exception ex) {
                FSLogcat.e(TAG, ex.getMessage());
                mIsRefreshing = false;
            }

        }

        @Override
        public void onFailed(EResp eresp) {
            // The flags and loading view are reset and the subclass is told before the error view
            // is considered.
            mIsRefreshing = false;
            showLoading(false);
            setRefreshOrLoadMoreFlag();
            onRequestFail(eresp);
            // 屏幕上无数据时才显示
            if (!isSuccess) {
                // Before any success, code 103 shows a toast with the response message and error
                // view mode 1, code 100 shows mode 0, and any other code shows mode 1.
                if (eresp.getErrCode() == 103) {
                    Toast.makeText(FSAphoneApp.mFSAphoneApp, eresp.getErrMsg(), Toast.LENGTH_SHORT).show();
                    mFSErrorView.show(1);
                } else if (eresp.getErrCode() == 100) {
                    mFSErrorView.show(0);
                } else {
                    mFSErrorView.show(1);
                }
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // getmArguments must run first so mEnterEntity is set; initView must assign mFSErrorView
        // and the containers before initCommontView uses the error view.
        super.onActivityCreated(savedInstanceState);
        getmArguments();
        initView();
        initCommontView();
        setListener();
    }

    /**
     * The entity and page are always replaced, but a request starts only when no refresh is in
     * flight.
     */
    public void update(FSEnterMediaEntity entity) {
        mEnterEntity = entity;
        mCurrentPage = 1;
        isFirstPlay = true;
        if (!mIsRefreshing) {
            synchronized (this) {
                mIsRefreshing = true;
            }
            mState = STATE.LOADING;
            onRequestData();
        }
    }

    protected void onRequestData() {
        // Without an entity id, the refreshing flag is cleared so later update or reFresh calls
        // are not blocked, and no loading view appears.
        if (mEnterEntity == null || TextUtils.isEmpty(mEnterEntity.getId())) {
            mIsRefreshing = false;
            return;
        }
        showLoading(true);
        loadData();
    }

    private void initCommontView() {
        mFSErrorView.hide();
        mFSErrorView.setOnRetryClick(new FSErrorView.OnRetryClick() {

            @Override
            public void retry(FSErrorView view) {
                view.hide();
                // Retry goes back to LOADING so the main loading container is shown during the new
                // attempt.
                mState = STATE.LOADING;
                onRequestData();
            }
        });

    }

    public void getmArguments() {
        Bundle bundle = getArguments();
        // With no arguments bundle, mEnterEntity keeps whatever value it already had.
        if (bundle != null) {
            mEnterEntity = (FSEnterMediaEntity) bundle.getSerializable("enterEntity");
        }

    }

    private void showLoading(boolean isShow) {
        if (mState == STATE.LOADMORE) {
            showLoading(mLoadMoreContainer, isShow);
        } else if (mState == STATE.REFRESH) {
            return;
        } else {
            showLoading(mLoadingContainer, isShow);
        }
    }

    /**
     * A null container is ignored; the loading view is inflated once, when the container first has
     * no children, and after that only the container's visibility changes.
     */
    private void showLoading(ViewGroup container, boolean isShow) {
        if (container != null) {
            // 构建LoadingView
            if (container.getChildCount() == 0) {
                View loadingView = getMoreLayout();
                loadingView.setVisibility(View.VISIBLE);
                container.addView(loadingView);
            }
            container.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    private View getMoreLayout() {
        LayoutInflater inflater = (LayoutInflater) FSAphoneApp.mFSAphoneApp
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewLoading = inflater.inflate(R.layout.view_common_loadmore, null);
        return viewLoading;
    }

    /**
     * mCurrentPage is left as is, so the request fetches the page after the last successful one;
     * the subclass's setRefreshOrLoadMoreFlag clears mIsLoadingMore.
     */
    protected void loadMore() {
        if (!mIsLoadingMore) {
            mIsLoadingMore = true;
            mState = STATE.LOADMORE;
            loadData();
        }
    }

    /**
     * Calls loadData directly rather than onRequestData, so the entity is not checked and no
     * loading view is shown.
     */
    protected void reFresh() {
        if (!mIsRefreshing) {
            mIsRefreshing = true;
            mState = STATE.REFRESH;
            mCurrentPage = 1;
            loadData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mActivity != null) {
            mActivity = null;
        }
    }

    public void setIActivityListener(IActivityListener iActivityListener) {
        mIActivityListener = iActivityListener;

    }

    public abstract void onNetWorkAvailable();

}
