/*
 * Shows a channel's recommendations as a pull-to-refresh list topped by a large header still.
 * loadData sends a single request with the channel id and the value from FSUdid, with no paging.
 * onRequestSuccess takes the first item of the first block out of its list and draws it into the
 * header through initHeadView(Content). It then builds a new adapter over the remaining blocks.
 * setListener adds the header built and sized in initView, along with a click handler that opens
 * the item stored in the shade image's tag. Becoming visible or being pulled down calls
 * onRequestData again for the whole list.
 */
package com.obrilor.video.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obrilor.fwidget.widget.FSErrorView;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.adapter.ChannelAlbumAdapter;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSVideoRecommendEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.fudid.FSUdid;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.utils.FSImageLoader;
import com.obrilor.video.utils.FSOpen;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhadui.jl.R;

import java.util.ArrayList;

/**
 * 推荐内容
 */
public class VideoRecommendFragment extends VideoTemplateBaseFragment {

    private PullToRefreshListView mListView;
    private ChannelAlbumAdapter mAdapter;

    private ArrayList<FSBaseEntity.Block> mBlockList;

    /**
     * The shade image holds the header's Content as its tag and is the view that takes header
     * clicks.
     */
    private ImageView mRecommendHeadImg, mRecommendHeadImgShade;
    private TextView mHeadUpdate;
    private TextView mHeadDuration;
    private TextView mHeadTitle;
    private View mRecommendHeadLayout;
    private View mHeadSpecialMark;

    // 根据屏幕分辨率动态调整Still的宽高
    private int mScreenWidth;
    private int headWidth;
    private int headHight;
    private int spacing;

    private PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            FSLogger.getInstance().logi(FSLogger.LT.ACTION, mChannelName + "->" + mSubTitle.getName() + "—>下拉刷新");
            // A pull re-requests the whole list in refresh state rather than loading another page.
            requestData();
        }
    };

    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Image loading is paused while the list scrolls or flings and resumed when it is
            // idle.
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

        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_recommend, container, false);
    }

    @Override
    protected void initView() {
        initScreenParam(getActivity());

        View root = getView();
        mListView = (PullToRefreshListView) root.findViewById(R.id.recommend_listview);
        mLoadingContainer = (LinearLayout) root.findViewById(R.id.loading_container_recommend);
        mLoadMoreContainer = (LinearLayout) root.findViewById(R.id.recommend_load_more_container);
        mFSErrorView = (FSErrorView) root.findViewById(R.id.fs_error_view_recommend);

        initHeadView();
    }

    private void initScreenParam(Activity context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        // The header still spans the screen minus one spacing margin on each side, with height at
        // 0.56 of width. Example: 1080 px wide with 30 px spacing gives 1020 x 571 (1020 * 0.56 =
        // 571.2, truncated).
        spacing = (int) context.getResources().getDimension(R.dimen.fragment_channel_recommend_padding);
        headWidth = mScreenWidth - spacing * 2;
        headHight = (int) (headWidth * 0.56);
    }

    @SuppressLint("InflateParams")
    private void initHeadView() {
        LayoutInflater diggInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because setListener adds it later as a list header. Its size
        // comes from initScreenParam, so that must run first, as initView does.
        mRecommendHeadLayout = diggInflater.inflate(R.layout.view_template_content_still, null);
        mRecommendHeadImg = (ImageView) mRecommendHeadLayout.findViewById(R.id.still_icon);
        mRecommendHeadImgShade = (ImageView) mRecommendHeadLayout.findViewById(R.id.still_icon_shade);
        mHeadSpecialMark = mRecommendHeadLayout.findViewById(R.id.still_special_mark);
        mHeadUpdate = (TextView) mRecommendHeadLayout.findViewById(R.id.still_update);
        mHeadDuration = (TextView) mRecommendHeadLayout.findViewById(R.id.still_duration);
        mHeadTitle = (TextView) mRecommendHeadLayout.findViewById(R.id.still_title);

        mRecommendHeadImg.getLayoutParams().width = headWidth;
        mRecommendHeadImg.getLayoutParams().height = headHight;
        mRecommendHeadLayout.setPadding(0, spacing, 0, 0);
        mRecommendHeadLayout.setVisibility(View.VISIBLE);

        mRecommendHeadImg.setFocusable(true);
        mRecommendHeadImg.setFocusableInTouchMode(true);
        mRecommendHeadImg.requestFocus();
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
        // Unlike a paged list, this does not check for loaded data. Every call, including each
        // time the fragment becomes visible, asks for the whole recommendation list again.
        onRequestData();
    }

    @Override
    protected boolean loadData() {
        try {
            // The value from FSUdid goes with the channel id, and there is no page parameter. On a
            // request failure the refresh flags are cleared and false is returned, so nothing
            // stays marked in progress.
            String url = FSDas.getInstance().get(FSDasReq.PV_VIDEO_RECOMMEND, FSHttpParams.newParams()
                    .put("channel", mChannelId)
                    .put("fudid", FSUdid.getInstance().get()), mDasHandler); // 请求
            FSLogcat.d("ChannelBaseFragment", url);
            return true;
        } catch (FSDasException e) {
            setRefreshOrLoadMoreFlag();
            return false;
        }
    }

    @Override
    protected void setListener() {
        mListView.setOnRefreshListener(mOnRefreshListener);
        ListView lv = mListView.getRefreshableView();
        if (lv != null) {
            // Adds the header built in initHeadView. This needs initView to have run first, or
            // mRecommendHeadLayout is null.
            lv.addHeaderView(mRecommendHeadLayout);
            lv.setOnScrollListener(mOnScrollListener);
        }

        mRecommendHeadImgShade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is set only in initHeadView(Content), so a click before the first
                // successful load finds null and does nothing.
                FSBaseEntity.Content content = (FSBaseEntity.Content) mRecommendHeadImgShade.getTag();
                if (content != null) {
                    String id = content.getId();

                    // Falls back to mid when id is empty. The same id is then both logged and
                    // passed to the opener.
                    if (TextUtils.isEmpty(id)) {
                        id = content.getMid();
                    }

                    FSLogger.getInstance().logi(FSLogger.LT.ACTION,
                            mChannelName + "->" + mSubTitle.getName() + "—>Head->" + id + "|" + content.getName());

                    FSOpen.OpenMovie.getIntance().open(getActivity(),
                            content.getTemplate(),
                            id, mChannelId,
                            mChannelCode, content.getUrl());
                }
            }
        });
    }

    private void initHeadView(FSBaseEntity.Content content) {// head设置
        // The content is stored as a tag so the click listener from setListener can open it later.
        mRecommendHeadImgShade.setTag(content);

        FSImageLoader.displayStill(content.getStill(), mRecommendHeadImg);
        mHeadSpecialMark.setVisibility(isSpecial(content.getTemplate()) ? View.VISIBLE : View.GONE);
        resetText(mHeadUpdate, content.getUpdate());
        // A duration of "0" counts as none. It is set to null on the content itself, so resetText
        // hides the duration view.
        if (TextUtils.equals(content.getDuration(), "0")) {
            content.setDuration(null);
        }
        resetText(mHeadDuration, content.getDuration());
        String title = content.getName();
        String aword = content.getAword();
        // A non-empty aword goes on a second line in grey. Example: name A and aword B give A<br
        // /><font color='#959da3'>B</font>, which Html.fromHtml turns into styled text.
        if (!TextUtils.isEmpty(aword)) {
            aword = "<font color='#959da3'>" + aword + "</font>";
            title = title + "<br />" + aword;
        }
        // 标题含HTML标记，需解析后显示
        resetText(mHeadTitle, TextUtils.isEmpty(title) ? title : Html.fromHtml(title));
    }

    private void resetText(TextView textView, CharSequence text) {
        // Empty or null text hides the view rather than leaving a blank line. Non-empty text makes
        // it visible again, since an earlier response may have hidden the same header view.
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }

    private boolean isSpecial(String template) {
        // Templates ending in topic show the special mark; a null or empty template never does.
        return TextUtils.isEmpty(template) ? false : template.endsWith("topic");
    }

    protected void requestData() {
        // Sets refresh state before requesting. loadData itself ignores the state, because every
        // load fetches the full list.
        mState = VideoTemplateBaseFragment.STATE.REFRESH;

        onRequestData();
    }

    @Override
    protected void onRequestSuccess(FSHandler.SResp sresp) {
        try {
            // The first content of the first block is removed from its list and shown in the
            // header, so it does not also appear in the list. A null entity, a null block list or
            // an empty first block throws. The catch then clears the refresh flags so the list is
            // not left refreshing.
            FSVideoRecommendEntity videoRecommendEntity = (FSVideoRecommendEntity) sresp.getEntity();
            mBlockList = (ArrayList<FSBaseEntity.Block>) videoRecommendEntity.getBlocks();

            FSBaseEntity.Block block = mBlockList.get(0);
            FSBaseEntity.Content content = block.getContents().remove(0);
            initHeadView(content);

            updateGridViewData();
        } catch (Exception e) {
            setRefreshOrLoadMoreFlag();
        }
    }

    private void updateGridViewData() {
        // A new adapter is built on every response, since mBlockList is replaced rather than
        // merged.
        mAdapter = new ChannelAlbumAdapter(mBlockList, getActivity(), mSubTitle.getName());
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void setRefreshOrLoadMoreFlag() {
        // Clears both progress flags and ends the pull-to-refresh animation. Called when sending
        // fails or a response cannot be used.
        mIsRefreshing = false;
        mListView.onRefreshComplete();
        mIsLoadingMore = false;
    }

    @Override
    public void onNetAvailable() {

    }

}
