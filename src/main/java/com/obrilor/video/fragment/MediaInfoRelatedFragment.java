/*
 * Shows media related to the current one in a three-column pull-to-refresh grid and opens a new
 * detail screen when an item is tapped. loadData requests PM_MEDIA_RELATE for the entering
 * entity's id. onRequestSuccess keeps the returned list in mMediaList and builds a new
 * NormalMediaAdapter over that same list, so grid positions index straight into mMediaList. Loads
 * start on becoming visible, and on network recovery while getCurrentFragment() returns 3, but
 * only while mMediaList is null or empty. A touch listener on the inner grid records the direction
 * of the last swipe, which decides whether reaching the last item shows a "no more data" toast.
 */
package com.obrilor.video.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obrilor.fwidget.widget.FSErrorView;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.activity.MediaInfoActivity;
import com.obrilor.video.adapter.BaseAdapterEx;
import com.obrilor.video.adapter.NormalMediaAdapter;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.entity.FSMediaRelateEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.mobile.FSAphoneApp;
import com.obrilor.video.utils.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.zhadui.jl.R;

import java.util.List;

public class MediaInfoRelatedFragment extends MediaInfoBaseFragment implements View.OnClickListener
{
    protected PullToRefreshGridView mGridView;
    private GridView mRealGridView = null;
    private BaseAdapterEx<FSBaseEntity.Media> mMediaRelatedAdapter;
    /**
     * Stays null until a non-empty response arrives; item clicks read from it by grid position.
     */
    private List<FSBaseEntity.Media> mMediaList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mediainfo_related, container, false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Reloads on every visible hint, including the first, and relies on reLoadData to skip
            // the request once a list is held.
            reLoadData();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }


    @Override
    public void onClick(View v)
    {

    }

    @Override
    protected void loadData()
    {
        FSLogcat.i("jdoe", "loaddata MediaInfoRelatedFragment");
        // With no entering entity or an empty id no request is sent and the grid stays empty.
        if (mEnterEntity != null && !StringUtils.isEmpty(mEnterEntity.getId()))
        {
            try
            {
                FSDas.getInstance().get(FSDasReq.PM_MEDIA_RELATE, FSHttpParams.newParams().put("id", mEnterEntity.getId()), mDasHandler);
            } catch (FSDasException e)
            {
                FSLogcat.e("MediaInfoBaseFragment", "loadData", e);
            }
        }
    }

    @Override
    protected void initView() {
        View root = getView();
        mGridView = (PullToRefreshGridView) root.findViewById(R.id.media_related_gridview);
        mLoadMoreContainer = (LinearLayout) root.findViewById(R.id.load_more_container_related);
        mLoadingContainer = (LinearLayout) root.findViewById(R.id.loading_container_related);
        mFSErrorView = (FSErrorView) root.findViewById(R.id.fs_error_view);
        mRealGridView = (GridView) root.findViewById(R.id.gridview);
    }

    @Override
    protected void setListener() {
        // The inner grid is looked up separately and may be absent, so the swipe tracker is
        // attached only when it exists.
        if(mRealGridView!=null){
            mRealGridView.setOnTouchListener(mOnTouchListener);
        }
        mGridView.setOnRefreshListener(mOnRefreshListener);
        mGridView.setOnLastItemVisibleListener(mVisibleListener);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onGridViewItemClick(position);
            }
        });
    }

    protected void onGridViewItemClick(int position)
    {
        // The click position is used directly as an index, which holds because the adapter was
        // built over this same list.
        FSBaseEntity.Media media = mMediaList.get(position);
        FSLogger.getInstance().logi(FSLogger.LT.ACTION, "媒体页->相关->" + media.getId() + "|" + media.getName());
        // Copies the current entering entity, points it at the tapped media, restarts play time at
        // 0 and clears eId and eNum before opening a new detail screen.
        FSEnterMediaEntity enterMediaEntity = new FSEnterMediaEntity(mEnterEntity);
        enterMediaEntity.setId(media.getId());
        enterMediaEntity.setPlayTime(0);
        enterMediaEntity.seteId(null);
        enterMediaEntity.seteNum(null);
        MediaInfoActivity.start(mActivity, enterMediaEntity);
    }

    @Override
    protected void onRequestSuccess(FSHandler.SResp sresp)
    {
        FSMediaRelateEntity mediaEntity = (FSMediaRelateEntity) sresp.getEntity();
        // A null entity, a null list or an empty list counts as no data; the toast appears only
        // when getCurrentFragment() returns 3, and any previous list and adapter are kept.
        if (mediaEntity == null || mediaEntity.getMedias()==null || mediaEntity.getMedias().size()<=0) {//如果没有数据，提示
            if(mIActivityListener.getCurrentFragment() == 3){
                Toast.makeText(getActivity(), R.string.no_data, Toast.LENGTH_SHORT).show();
            }
            return;
        } else {
            mMediaList = mediaEntity.getMedias();
            mMediaRelatedAdapter = new NormalMediaAdapter(FSAphoneApp.mFSAphoneApp, mMediaList, null);
            // Sets three columns on the inner grid each time a new adapter is attached.
            mRealGridView.setNumColumns(3);
            mGridView.setAdapter(mMediaRelatedAdapter);
        }
    }

    @Override
    protected void onRequestFail(FSHandler.EResp eResp) {

    }

    @Override
    protected void setRefreshOrLoadMoreFlag()
    {
        // Clears both the refresh and load-more flags and ends the pull animation, whichever
        // action was running.
        mIsRefreshing = false;
        mGridView.onRefreshComplete();
        mIsLoadingMore = false;
    }

    protected PullToRefreshBase.OnLastItemVisibleListener mVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener()
    {
        @Override
        public void onLastItemVisible()
        {
            // The toast appears only after an upward swipe; for example, a touch that goes down at
            // Y=800 and up at Y=300 sets mDown to false, so reaching the last item shows "no more
            // data".
            if(!mDown){
                Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
            }
        }
    };
    private PullToRefreshBase.OnRefreshListener<GridView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<GridView>()
    {
        @Override
        public void onRefresh(PullToRefreshBase<GridView> refreshView)
        {
            reFresh();
        }
    };

    private float startY = 0;
    /**
     * Starts true, so no toast is shown before the first upward swipe.
     */
    private boolean mDown = true;

    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {

            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    startY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    // A release at the same Y as the press, such as a tap, leaves mDown unchanged.
                    if (event.getY() > startY)
                    {
                        mDown = true;
                    } else if (event.getY() < startY)
                    {
                        mDown = false;
                    }
                    break;
            }
            // Returns false so the grid still handles the scroll and item clicks itself.
            return false;
        }
    };

    @Override
    public void onNetWorkAvailable()
    {
        // Network recovery reloads only when getCurrentFragment() returns 3.
        if(mIActivityListener.getCurrentFragment() == 3){
            reLoadData();
            FSLogcat.d("MediaInfoBaseFragment", "reLoadData onNetWorkAvailable");
        }
    }

    private void reLoadData()
    {
        // A list that has already loaded is never refetched here; pull-to-refresh goes through
        // reFresh instead.
        if (mMediaList == null || mMediaList.size() == 0)
        {
            onRequestData();
            FSLogcat.d("MediaInfoBaseFragment", "relate reLoadData");
        }
    }

    public interface IUpdate{

        public void update(String item);
    }
}
