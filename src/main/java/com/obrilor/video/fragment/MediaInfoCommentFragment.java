/*
 * Comments tab of the media-info screen: fetches comment pages for the entered media id and shows
 * them in a pull-to-refresh list. Pulling down reloads page 1, and reaching the last item asks for
 * the next page; both go through the base fragment's request cycle. An initial load happens when
 * the tab becomes visible, or when the network returns while index 2 is showing, and only while
 * the list is empty. The send button opens the comment screen or the login screen depending on the
 * stored login flag.
 */
package com.obrilor.video.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.fwidget.widget.FSErrorView;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.activity.LoginActivity;
import com.obrilor.video.activity.SendCommentActivity;
import com.obrilor.video.adapter.MediaInfoCommentAdapter;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSMediaCommentEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.mobile.FSAphoneApp;
import com.obrilor.video.utils.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zhadui.jl.R;

import java.util.ArrayList;
import java.util.List;

public class MediaInfoCommentFragment extends MediaInfoBaseFragment {

    private PullToRefreshListView mListView;
    private MediaInfoCommentAdapter mMediaCommentAdapter;
    /**
     * Shared with the adapter; it is changed in place and the adapter is notified, never replaced.
     */
    private List<FSBaseEntity.Comment> mCommentList = new ArrayList<FSBaseEntity.Comment>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mediainfo_comment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // reLoadData requests only when the list is empty, so returning to this tab does not fetch
        // again.
        if (isVisibleToUser) {
            reLoadData();
        }
    }

    private void initHeader(View rootView) {
        TextView sendComment = (TextView) rootView.findViewById(R.id.tv_send_comment);
        sendComment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FSLogger.getInstance().logi(FSLogger.LT.ACTION, "媒体页->评论->发表评论");
                boolean isLogined = FSPreference.getInstance().getBoolean(FSPreference.PrefID.PREF_USER_IS_LOGINED);
                // The login flag is read first, but a missing media id makes the click do nothing.
                if (mEnterEntity == null || StringUtils.isEmpty(mEnterEntity.getId())) {
                    return;
                }
                if (isLogined) {
                    SendCommentActivity.start(mActivity, mEnterEntity.getId());

                } else { // 跳转到登陆页面
                    LoginActivity.start(mActivity, mEnterEntity.getId(), true);
                }
            }
        });

    };

    @Override
    protected void loadData() {
        FSLogcat.i("devuser", "loaddata MediaInfoCommentFragment");
        try {
            // Without an id no request is made, so mDasHandler gets no callback.
            if (mEnterEntity == null || StringUtils.isEmpty(mEnterEntity.getId())) {
                return;
            }
            // The page number goes as a string next to the media id; the result arrives through
            // mDasHandler.
            FSDas.getInstance().get(FSDasReq.PU_MEDIA_COMMENT,
                    FSHttpParams.newParams().put("id", mEnterEntity.getId()).put("pg", mCurrentPage + ""),
                    mDasHandler);
        } catch (FSDasException e) {
            FSLogcat.e(TAG, "loadData", e);
        }
    }

    @Override
    protected void initView() {
        // getView is the layout inflated in onCreateView, so these ids come from
        // fragment_mediainfo_comment.
        View root = getView();
        mListView = (PullToRefreshListView) root.findViewById(R.id.comment_listview);
        mLoadingContainer = (LinearLayout) root.findViewById(R.id.loading_container_comment);
        mLoadMoreContainer = (LinearLayout) root.findViewById(R.id.load_more_container_comment);
        mFSErrorView = (FSErrorView) root.findViewById(R.id.fs_error_view_comment);
        initHeader(root);
        mMediaCommentAdapter = new MediaInfoCommentAdapter(FSAphoneApp.mFSAphoneApp, mCommentList);
        mListView.setAdapter(mMediaCommentAdapter);
    }

    @Override
    protected void setListener() {
        mListView.setOnRefreshListener(mOnRefreshListener);
        mListView.setOnLastItemVisibleListener(mVisibleListener);
    }

    @Override
    protected void onRequestSuccess(FSHandler.SResp sresp) {
        FSMediaCommentEntity commentEntity = (FSMediaCommentEntity) sresp.getEntity();
        // A page-1 response replaces the list: after a refresh with 40 comments loaded, they are
        // cleared before the new page is added.
        if (mCurrentPage == 1 && mCommentList.size() > 0) {
            mCommentList.clear();
            mMediaCommentAdapter.notifyDataSetChanged();
        }
        // A non-empty page is appended and the page advances, e.g. page 1 with 20 items makes the
        // next loadMore send pg 2; an empty page leaves the page unchanged and shows a toast only
        // when index 2 is showing.
        if (commentEntity != null && commentEntity.getComments() != null && commentEntity.getComments().size() > 0) {
            mCommentList.addAll(commentEntity.getComments());
            mCurrentPage++;
            mMediaCommentAdapter.notifyDataSetChanged();
        } else if (mIActivityListener.getCurrentFragment() == 2) {
            Toast.makeText(getActivity(), R.string.no_data, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onRequestFail(FSHandler.EResp eResp) {

    }

    @Override
    protected void setRefreshOrLoadMoreFlag() {
        // The base handler calls this before either result hook; it clears both busy flags and
        // ends the pull-to-refresh gesture.
        mIsRefreshing = false;
        mListView.onRefreshComplete();
        mIsLoadingMore = false;
    }

    @Override
    public void onNetWorkAvailable() {
        // Only index 2 reloads, so a hidden comments tab does not fetch when the network returns.
        if (mIActivityListener.getCurrentFragment() == 2) {
            reLoadData();
        }
    }

    private void reLoadData() {
        // Goes through onRequestData so the entity id is checked and the main loading container is
        // shown.
        if ((mCommentList == null || mCommentList.size() == 0)) {
            mCurrentPage = 1;
            onRequestData();
        }
    }

    protected PullToRefreshBase.OnLastItemVisibleListener mVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {

        @Override
        public void onLastItemVisible() {
            // The base loadMore ignores repeat calls until the current page request finishes.
            loadMore();

        }
    };

    private PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<ListView> refreshView) {
            // reFresh ignores the pull while a refresh is already in flight.
            reFresh();
        }
    };

}
