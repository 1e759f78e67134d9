/*
 * Shows search results for one word in two swipeable tabs, films and short videos, each backed by
 * a paged list filled from FSDas requests. The word arrives in the launching Intent, and onCreate
 * builds the pager, wires the listeners and asks for the first film page; the video tab is only
 * requested the first time it is selected. Each reply lands in an FSHandler that appends items to
 * its tab's list and advances that tab's page counter only when items came back. A new search
 * swaps in fresh handlers, so late replies for the old word no longer match the current handler
 * and are dropped. Scrolling to the end of a list asks for the next page, and typing in the search
 * box fetches hint words into its dropdown.
 */
package com.obrilor.video.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.fwidget.widget.FSNoContentView;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.adapter.SearchMediaAdapter;
import com.obrilor.video.adapter.SearchVideoAdapter;
import com.obrilor.video.adapter.SearchViewPagerAdapter;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.entity.FSSearchHintWordEntity;
import com.obrilor.video.entity.FSSearchMediaEntity;
import com.obrilor.video.entity.FSSearchVideoEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.zhadui.jl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager page 0 holds the film list and page 1 the video list, matching MEDIA_INDEX and
 * VIDEO_INDEX, because initView adds the two inflated views in that order.
 */
public class SearchResultActivity extends FSBaseActivity
        implements View.OnClickListener, TextView.OnEditorActionListener {
    public static final String TAG = "SearchResultActivity";
    public static final String PAGE_NAME = "搜索结果页";
    private AutoCompleteTextView mSearchBox;
    private TextView mStartSearch;
    private ImageView mDeleteView;
    private ViewPager mViewPager;
    private ListView mMediaListView;
    private ListView mVideoListView;
    private View mMediaLoadingView;
    private View mVideoLoadingView;

    private FSNoContentView mMediaNoContentView;
    private FSNoContentView mVideoNoContentView;

    /**
     * Single "load more" footer from the activity layout, shared by both tabs; it is shown by
     * either tab's load-more and hidden on any reply or tab change.
     */
    private LinearLayout mLoadMore;

    private ArrayList<FSBaseEntity.Media> mMediaList; // ---影视列表
    private ArrayList<FSBaseEntity.Video> mVideoList; // ---微视频列表
    private SearchMediaAdapter mSearchMediaAdapter; // ---影视列表
    private SearchVideoAdapter mSearchVideoAdapter;



    /**
     * Rebuilt by showPromptWord for every non-empty hint list; stays null until the first hints
     * arrive.
     */
    private ArrayAdapter<String> mPromptAdapter;

    private int mMediaPage = 1; // ---影视页数
    private int mVideoPage = 1; // ---微视频页数
    private boolean isFirstRequestVideo = true; // ---是否是首次请求微视频

    private int mCurrIndex = 0; // ---当前页序号
    /**
     * Guards against sending a second page request while one is pending; the handlers clear it on
     * success and on failure.
     */
    private boolean isMediaLoadingMore = false;
    private boolean isVideoLoadingMore = false;

    private ImageView mSlideImageView;

    private int mImageWidth; // ---滑块宽度，为屏幕宽度的一半
    

    /**
     * Current search word; startSearch only replaces it with a different, non-empty word.
     */
    private String mSearchWord;

    private final int MEDIA_INDEX = 0;
    private final int VIDEO_INDEX = 1;
    /**
     * Must equal the extra name written by start(), which uses the same literal string.
     */
    private final String SEARCH_KEY = "searchKey";
    /**
     * Replaced on each new search; the handlers compare themselves with these fields to drop
     * replies for an old word.
     */
    private FSHandler mMediaHandler;
    private FSHandler mVideoHandler;

    /**
     * Created once and reused for every hint request.
     */
    private FSHandler mPromptHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search_result);
        initSliderImageView();
        // The word is read before initView puts it in the box, and the text watcher is only added
        // later in setListener, so the prefilled word sends no hint request.
        initSearchWord();
        initView();

        setListener();
        // Runs last because its first request needs the views and handlers set up above.
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Creates the handlers and the backing lists, binds the film adapter to mMediaList and starts
     * page 1 of the film search; the video adapter is created later by showVideo.
     */
    private void initData() {

        initMediaHandler();
        initPromptWordHandler();

        // The lists are created only here; reset clears them in place, so the adapters keep
        // reading the same objects.
        mMediaList = new ArrayList<FSBaseEntity.Media>();
        mVideoList = new ArrayList<FSBaseEntity.Video>();


        if (mSearchMediaAdapter == null) {
            mSearchMediaAdapter = new SearchMediaAdapter(this, mMediaList, mSearchWord);
            mMediaListView.setAdapter(mSearchMediaAdapter);
        }

        showMediaLoadingView();
        requestMediaData();
    }

    private void initSearchWord() {
        Intent intent = getIntent();
        // With no Intent the word stays null and requestMediaData sends nothing, since it skips
        // empty words.
        if (intent != null) {
            mSearchWord = intent.getStringExtra(SEARCH_KEY);
        }
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.search_viewpager);
        List<View> pagerViews = new ArrayList<View>();
        LayoutInflater mInflater = getLayoutInflater();
        View mediaView = mInflater.inflate(R.layout.view_search_result_media, null);
        View videoView = mInflater.inflate(R.layout.view_search_result_video, null);
        pagerViews.add(mediaView);
        pagerViews.add(videoView);
        mViewPager.setAdapter(new SearchViewPagerAdapter(pagerViews));
        // mCurrIndex is 0 here, so the page opens on the film tab, matching the slider's start
        // position.
        mViewPager.setCurrentItem(mCurrIndex);

        mSearchBox = (AutoCompleteTextView) findViewById(R.id.search_result_inputbox);
        mMediaListView = (ListView) mediaView.findViewById(R.id.search_mediat_listview);
        mVideoListView = (ListView) videoView.findViewById(R.id.search_video_listview);
        mDeleteView = (ImageView) findViewById(R.id.search_result_delete_text);
        mStartSearch = (TextView) findViewById(R.id.search_result_start);
        mMediaLoadingView = mediaView.findViewById(R.id.search_media_loading_view);
        mVideoLoadingView = videoView.findViewById(R.id.search_video_loading_view);

        mMediaNoContentView = (FSNoContentView) mediaView.findViewById(R.id.search_media_no_content);
        mVideoNoContentView = (FSNoContentView) videoView.findViewById(R.id.search_video_no_content);

        mLoadMore = (LinearLayout) findViewById(R.id.search_load_more);

        mSearchBox.setText(mSearchWord);
        // Not focusable at first so the keyboard stays closed on entry; handleBoxOnClick makes it
        // editable on the first tap.
        mSearchBox.setFocusable(false);
        mSearchBox.setThreshold(0);
        if (!TextUtils.isEmpty(mSearchWord)) {
            mDeleteView.setVisibility(View.VISIBLE);
        }
    }

    private void setListener() {
        findViewById(R.id.search_result_back_layout).setOnClickListener(this);
        findViewById(R.id.search_media_textview).setOnClickListener(this);
        findViewById(R.id.search_video_textview).setOnClickListener(this);
        mDeleteView.setOnClickListener(this);
        mStartSearch.setOnClickListener(this);
        mSearchBox.setOnClickListener(this);
        mSearchBox.addTextChangedListener(new SearchBoxOnTextWatcher());
        mSearchBox.setOnItemClickListener(new PromptListOnItemClickListener());
        mSearchBox.setOnEditorActionListener(this);
        mMediaListView.setOnScrollListener(new SearchOnScrollListener());
        mVideoListView.setOnScrollListener(new SearchOnScrollListener());
        mMediaListView.setOnItemClickListener(mMediaOnItemClickListener);
        mVideoListView.setOnItemClickListener(mVideoOnItemClickListener);
        mViewPager.setOnPageChangeListener(new PageOnChangeListener());
        mMediaNoContentView.setOnRetryClick(mMediaOnRetryClick);
        mVideoNoContentView.setOnRetryClick(mVideoOnRetryClick);
    }

    private void initSliderImageView() {
        mSlideImageView = (ImageView) findViewById(R.id.search_common_slider);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        //计算view的宽度
        mImageWidth = dm.widthPixels / 2;
        // Example: on a 1080-pixel-wide screen the slider is 540 pixels, exactly one of the two
        // tab labels.
        ViewGroup.LayoutParams para = mSlideImageView.getLayoutParams();
        para.width = mImageWidth;

        mSlideImageView.setLayoutParams(para);

        Matrix matrix = new Matrix();
        matrix.postTranslate(0, 0);//未滑动
        mSlideImageView.setImageMatrix(matrix);
    }

    /**
     * Sends the word and the page still to be fetched; mMediaPage only advances in onSuccess, so a
     * retry after a failure asks for the same page again.
     */
    private void requestMediaData() {

        try {
            if(!TextUtils.isEmpty(mSearchWord)) {
                FSDas.getInstance().get(FSDasReq.PS_SEARCH_MEDIA,
                        FSHttpParams.newParams().put("q",mSearchWord).put("pg",String.valueOf(mMediaPage)),
                        mMediaHandler);
            }
        } catch(FSDasException e) {
            FSLogcat.e(TAG,"error:",e);
        }


    }

    private void initMediaHandler() {
        mMediaHandler = new FSHandler() {
            @Override
            public void onSuccess(SResp sresp) {
                try {
                    // A reply for an earlier word arrives on a handler that is no longer
                    // mMediaHandler and must not touch the new lists.
                    if (this != mMediaHandler) {
                        return;
                    }

                    FSLogcat.e(TAG, "onSuccess----mediaList:" + String.valueOf(((FSSearchMediaEntity)sresp.getEntity()).getMedias()));
                    hideMoreLoadingView();
                    hideMediaLoadingView();

                    FSSearchMediaEntity mediaEntity = (FSSearchMediaEntity) sresp.getEntity();
                    isMediaLoadingMore = false;
                    // Example: page 1 returns 20 items, the list holds 20 and mMediaPage becomes
                    // 2, so the next scroll to the end asks for pg=2.
                    if (mediaEntity.getMedias() != null && mediaEntity.getMedias().size() > 0) {
                        mMediaPage++;

                        mMediaList.addAll(mediaEntity.getMedias());
                        reloadMediaData();
                    } else {
                        // An empty first page means nothing matched, so the no-content view is
                        // shown; an empty later page only means the results ran out.
                        if (mMediaPage == 1) {
                            showMediaNoContentView(false);
                            // Only moves while the video tab has not been requested; the page
                            // change then starts the first video request through onPageSelected.
                            setCurrentItemToVideo();
                        } else {
                            Toast.makeText(SearchResultActivity.this, R.string.havenodata, Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch(Exception e) {
                    FSLogcat.e(TAG,"error:",e);
                }
            }

            @Override
            public void onFailed(EResp eresp) {
                try {
                    if (this != mMediaHandler) {
                        return;
                    }
                    isMediaLoadingMore = false;
                    hideMoreLoadingView();
                    hideMediaLoadingView();
                    int errCode = eresp.getErrCode();

                    // Only error code 100 changes the screen; any other code just clears the
                    // loading state and the guard flag set above.
                    if(errCode == 100) {
                        if(mMediaPage == 1) {
                            showMediaNoContentView(true);
                            setCurrentItemToVideo();
                        } else {
                            Toast.makeText(SearchResultActivity.this, R.string.about_not_net, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch(Exception e) {
                    FSLogcat.e(TAG,"error:",e);
                }
            }
        };
    }

    /**
     * After the video tab has been opened once for this word, the user's current tab is left
     * alone.
     */
    private void setCurrentItemToVideo() {
        if (isFirstRequestVideo) {
            mViewPager.setCurrentItem(VIDEO_INDEX);
        }
    }


    private void showMediaNoContentView(boolean isNetError){
        if (isNetError){
            mMediaNoContentView.showNetError();
        }else{
            mMediaNoContentView.setImageAndText(R.drawable.nohistorydata, R.string.canfindresult);
        }
        mMediaNoContentView.setVisibility(View.VISIBLE);
    }

    private void hideMediaNoContentView(){
        // Skips the call when the view is not on screen, so repeated hides do nothing.
        if (mMediaNoContentView.isShown()) {
            mMediaNoContentView.setVisibility(View.GONE);
        }
    }

    private void showVideoNoContentView(boolean isNetError){
        if (isNetError){
            mVideoNoContentView.showNetError();

        }else{
            mVideoNoContentView.setImageAndText(R.drawable.nohistorydata, R.string.canfindresult);
        }
        mVideoNoContentView.setVisibility(View.VISIBLE);
    }

    private void hideVideoNoContentView(){
        mVideoNoContentView.setVisibility(View.GONE);
    }

    private void hideMoreLoadingView() {
        mLoadMore.setVisibility(View.GONE);
    }

    private void showMediaLoadingView() {
        // Checked so that repeated calls during one load do not reset an already visible view.
        if (!mMediaLoadingView.isShown()) {
            mMediaLoadingView.setVisibility(View.VISIBLE);
        }
    }

    private void hideMediaLoadingView() {
        mMediaLoadingView.setVisibility(View.GONE);
    }

    private void showVideoLoadingView() {
        if(!mVideoLoadingView.isShown()) {
        mVideoLoadingView.setVisibility(View.VISIBLE);
        }
    }

    private void hideVideoLoadingView() {
        mVideoLoadingView.setVisibility(View.GONE);
    }

    /**
     * The adapter reads mMediaList in place, so a refresh is enough to show the pages appended by
     * the handler.
     */
    private void reloadMediaData() {
        mSearchMediaAdapter.notifyDataSetChanged();
        mSearchMediaAdapter.setSearchText(mSearchWord);
    }

    /**
     * Same paging scheme as requestMediaData; mVideoHandler is set by initVideoHandler when the
     * video tab is first selected.
     */
    private void requestVideoData() {

        try {
            if(!TextUtils.isEmpty(mSearchWord)) {
                FSDas.getInstance().get(FSDasReq.PS_SEARCH_VIDEO,
                        FSHttpParams.newParams().put("q",mSearchWord).put("pg",String.valueOf(mVideoPage)),
                        mVideoHandler);
            }
        } catch(FSDasException e) {
            FSLogcat.e(TAG,"error:",e);
        }


    }

    /**
     * The adapter is created on the first non-empty video page and bound to mVideoList; later
     * pages only refresh it and pass the word again.
     */
    private void showVideo() {
        if (mSearchVideoAdapter == null) {
            mSearchVideoAdapter = new SearchVideoAdapter(SearchResultActivity.this, mVideoList, mSearchWord);
            mVideoListView.setAdapter(mSearchVideoAdapter);
        } else {
            mSearchVideoAdapter.setSearchText(mSearchWord);
            mSearchVideoAdapter.notifyDataSetChanged();
        }
    }

    private void initVideoHandler() {
        // Built once per search word. startSearch discards the previous handler, whose replies are
        // then ignored. The handler reads the current page and list fields.
        if (mVideoHandler == null) {
            mVideoHandler = new FSHandler() {
                @Override
                public void onSuccess(SResp sresp) {
                    try {
                        // Drops replies to a handler that startSearch has since replaced.
                        if (this != mVideoHandler) {
                            return;
                        }
                        hideMoreLoadingView();
                        hideVideoLoadingView();
                        isVideoLoadingMore = false;
                        FSSearchVideoEntity videoEntity = (FSSearchVideoEntity) sresp.getEntity();
                        if (videoEntity.getVideos() != null && videoEntity.getVideos().size() > 0) {
                            mVideoPage++;
                            mVideoList.addAll(videoEntity.getVideos());
                            showVideo();
                        } else {
                            // Unlike the film tab, an empty first page here does not switch tabs,
                            // since the video tab is already the one the user chose.
                            if (mVideoPage == 1) {
                                showVideoNoContentView(false);
                            }else {
                                Toast.makeText(SearchResultActivity.this, R.string.havenodata, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch(Exception e) {
                        FSLogcat.e(TAG,"exception:",e);
                    }
                }

                @Override
                public void onFailed(EResp eresp) {
                    try {
                        if (this != mVideoHandler) {
                            return;
                        }
                        hideMoreLoadingView();
                        hideVideoLoadingView();
                        isVideoLoadingMore = false;
                        int errCode = eresp.getErrCode();

                        // As with films, only error code 100 gives feedback; other codes silently
                        // end the load.
                        if(errCode == 100) {
                            if(mVideoPage == 1) {
                                showVideoNoContentView(true);
                            } else {
                                Toast.makeText(SearchResultActivity.this, R.string.about_not_net, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch(Exception e) {
                        FSLogcat.e(TAG,"error:",e);
                    }
                }
            };
        }
    }

    private void initPromptWordHandler() {
        if (mPromptHandler == null) {
            // Has no identity check, so whichever hint reply arrives last replaces the dropdown;
            // failures leave the current hints as they are.
            mPromptHandler = new FSHandler() {
                @Override
                public void onSuccess(SResp sresp) {

                    try {
                        FSSearchHintWordEntity entity = (FSSearchHintWordEntity) sresp.getEntity();
                        FSLogcat.e(TAG, "onSuccess---keys==" + String.valueOf(entity.getKeys()));
                        showPromptWord(entity.getKeys());
                    } catch(Exception e) {
                        FSLogcat.e(TAG,"exception:",e);
                    }
                }

                @Override
                public void onFailed(EResp eresp) {
                }
            };
        }
    }

    /**
     * A null or empty list keeps the previous adapter and opens no dropdown; a non-empty one gets
     * a new adapter and the dropdown opens.
     */
    private void showPromptWord(List<String> list) {
        FSLogcat.d(TAG, "list=" + String.valueOf(list));
        if (list != null && list.size() > 0) {
            mPromptAdapter = new ArrayAdapter<String>(SearchResultActivity.this,
                    R.layout.view_search_result_prompt, list);
            mSearchBox.setAdapter(mPromptAdapter);
            mPromptAdapter.notifyDataSetChanged();

            mSearchBox.showDropDown();
        }
    }

    /**
     * One instance per list, each with its own last-item flag, but the page to load is chosen from
     * mCurrIndex rather than from the list that scrolled.
     */
    private class SearchOnScrollListener implements AbsListView.OnScrollListener {
        private boolean mLastItemVisible;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Loads only once scrolling has stopped, not on every scroll frame near the end.
            if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && mLastItemVisible) {
                 FSLogcat.i(TAG, "scroll last");

                if (mCurrIndex == MEDIA_INDEX) {
                    loadMoreMediaData();
                } else {
                    loadMoreVideoData();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
             FSLogcat.i(TAG, "onScroll");
            // Example: 20 items, first visible 15, 4 visible gives 19 >= 19, so seeing the
            // next-to-last item already counts as reaching the end.
            mLastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= (totalItemCount - 1));
        }

        private void loadMoreMediaData() {
            try {
                // A second scroll-stop while a page is pending does nothing; the handler resets
                // the flag when the reply comes.
                if (!isMediaLoadingMore) {
                    isMediaLoadingMore = true;

                    if(!mLoadMore.isShown()) {
                        mLoadMore.setVisibility(View.VISIBLE);
                    }

                    requestMediaData();

                    // Logs mMediaPage, which still holds the page just requested because it
                    // advances only when the reply arrives.
                    FSLogger.getInstance().logi(FSLogger.LT.ACTION, PAGE_NAME + "->影视->上拉加载更多->"+mMediaPage);
                }
            } catch(Exception e) {
                FSLogcat.e(TAG,"Error:",e);
            }
        }

        private void loadMoreVideoData() {

            try{
                if (!isVideoLoadingMore) {
                    isVideoLoadingMore = true;

                    if(!mLoadMore.isShown()) {
                        mLoadMore.setVisibility(View.VISIBLE);
                    }

                    requestVideoData();

                    FSLogger.getInstance().logi(FSLogger.LT.ACTION, PAGE_NAME + "->微视频->上拉加载更多->"+mVideoPage);

                }
            } catch(Exception e) {
                FSLogcat.e(TAG,"loadMoreMediaDataError:",e);
            }
        }
    }

    private class PageOnChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int index) {

            // The footer is shared by both tabs, so a pending load in one tab must not leave it
            // visible in the other.
            hideMoreLoadingView();
            startAnimation(index);
            // The first selection of the video tab after opening or after a new search creates the
            // handler and requests page 1; clearing the flag stops later selections from repeating
            // it.
            if ((index == VIDEO_INDEX && isFirstRequestVideo)) {
                isFirstRequestVideo = false;
                initVideoHandler();
                showVideoLoadingView();
                requestVideoData();
            }

            if (index == MEDIA_INDEX) {
                FSLogger.getInstance().logi(FSLogger.LT.ACTION, PAGE_NAME + "->影视");
            } else {
                FSLogger.getInstance().logi(FSLogger.LT.ACTION, PAGE_NAME + "->微视频");
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        private void startAnimation(int tabIndex) {

            // Example: slider 540 wide, moving from tab 0 to tab 1 animates x from 0 to 540;
            // mCurrIndex is updated only after the start value was taken from the old index.
            Animation animation = new TranslateAnimation(mImageWidth * mCurrIndex, mImageWidth * tabIndex, 0, 0);
            mCurrIndex = tabIndex;
            // The animation does not move the view itself, so fill-after is what keeps the slider
            // under the selected tab.
            animation.setFillAfter(true);
            animation.setDuration(100);
            if (mSlideImageView != null) {
                mSlideImageView.startAnimation(animation);
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Accepts the Done action or an Enter key press; the press is matched on ACTION_DOWN only,
        // so one press starts one search.
        if (actionId == EditorInfo.IME_ACTION_DONE
            || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
            // An empty or unchanged word is ignored inside startSearch, with no toast, unlike the
            // search button.
            startSearch(mSearchBox.getText().toString().trim());
            handled = true;
        }
        return handled;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.search_media_textview:
            // Only moves the pager; onPageSelected does the animation and the first video request.
            mViewPager.setCurrentItem(MEDIA_INDEX);
            break;
        case R.id.search_video_textview:
            mViewPager.setCurrentItem(VIDEO_INDEX);
            break;
        case R.id.search_result_back_layout:
            collapseSoftInputMethod();
            // Returns to the search entry page instead of the previous back-stack entry, the same
            // path as the hardware back key.
            SearchActivity.start(SearchResultActivity.this);
            finish();
            FSLogger.getInstance().logi(FSLogger.LT.ACTION, PAGE_NAME + "->返回");
            FSLogcat.d(TAG, PAGE_NAME + "->返回");
            break;
        case R.id.search_result_start:
            // An empty box gets a toast; a word equal to the current one passes here but
            // startSearch ignores it.
            if (TextUtils.isEmpty(mSearchBox.getText().toString().trim())) {
                Toast.makeText(SearchResultActivity.this, R.string.search_text, Toast.LENGTH_SHORT).show();
            } else {
                startSearch(mSearchBox.getText().toString().trim());
                FSLogger.getInstance().logi(FSLogger.LT.ACTION, PAGE_NAME + "->搜索->" + mSearchBox.getText().toString().trim());
                FSLogcat.d(TAG, PAGE_NAME + "->搜索->" + mSearchBox.getText().toString().trim());
            }
            break;
        case R.id.search_result_inputbox:
            handleBoxOnClick();
            break;
        case R.id.search_result_delete_text:
            // Clearing the text also fires onTextChanged, which hides this button again and sends
            // no hint request for empty text.
            mSearchBox.setText("");
            mDeleteView.setVisibility(View.INVISIBLE);
            FSLogger.getInstance().logi(FSLogger.LT.ACTION, PAGE_NAME + "->搜索框->删除");
            FSLogcat.d(TAG, PAGE_NAME + "->搜索框->删除");
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle = false;
        // A repeat count of 0 reacts only to the first press, not to the repeats of a held key;
        // any other key returns false.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            SearchActivity.start(SearchResultActivity.this);
            finish();
            handle = true;
        }
        return handle;
    }

    private class SearchBoxOnTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable arg0) {

        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1,
                int arg2, int arg3) {

        }

        @Override
        public void onTextChanged(CharSequence text, int arg1, int arg2,
                int arg3) {
            String prompt = text.toString().trim();

            if (mDeleteView != null) {
                // The delete button is visible exactly while the trimmed text is non-empty.
                mDeleteView.setVisibility(TextUtils.isEmpty(prompt) ? View.INVISIBLE : View.VISIBLE);
            }
            FSLogcat.d(TAG, "onTextChanged--prompt=" + prompt);

            // isPerformingCompletion is true while a chosen dropdown item is written into the box,
            // so picking a hint does not fetch hints for it again; every other non-empty edit
            // sends one request.
            if (!TextUtils.isEmpty(prompt) && !mSearchBox.isPerformingCompletion()) {
                try {
                    FSDas.getInstance().get(FSDasReq.PS_SEARCH_HINTWORD,
                            FSHttpParams.newParams().put("q",prompt),
                            mPromptHandler);
                } catch (Exception e) {
                    FSLogcat.e(TAG, "search promptword exception:", e);
                }
            }
        }
    }

    private class PromptListOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View arg1,
                int index, long arg3) {
            // Looks the word up in mPromptAdapter, the adapter that produced the dropdown the user
            // tapped.
            startSearch(mPromptAdapter.getItem(index));

            FSLogger.getInstance().logi(FSLogger.LT.ACTION, PAGE_NAME + "->" + getString(R.string.prompt_search) + "->" + mPromptAdapter.getItem(index));
        }
    }

    /**
     * The first tap makes the box editable, focuses it and opens the keyboard; later taps only
     * reopen the dropdown when hints are loaded.
     */
    private void handleBoxOnClick() {
        try {
            if (!mSearchBox.isFocusableInTouchMode()) {
                mSearchBox.setFocusableInTouchMode(true);
                mSearchBox.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }

            if (mSearchBox.getAdapter().getCount() > 0) {
                mSearchBox.showDropDown();
            }
        } catch(Exception e) {
            FSLogcat.e(TAG,"error:",e);
        }

    }

    public void startSearch(String word) {
       
        // Empty input and the current word are both ignored, so repeating a search does not clear
        // results or reload.
        if (!TextUtils.isEmpty(word) && !word.equals(mSearchWord)) {
            FSLogcat.d(TAG, "mSearchWord:" + mSearchWord + "word:" + word);
            mSearchWord = word;
            // Resets pages, lists, flags and tab before the new handlers are created and the new
            // request is sent.
            reset();
            // New handlers for the new word, so replies still pending for the old word are ignored.
            initMediaHandler();
            // Nulling the field makes initVideoHandler build a fresh handler on the next video-tab
            // selection, and makes any pending video reply fail the identity check.
            mVideoHandler = null;
            // reset has emptied the lists, so the adapters are refreshed to show nothing while the
            // new word loads.
            mSearchMediaAdapter.notifyDataSetChanged();
            if (mSearchVideoAdapter != null) mSearchVideoAdapter.notifyDataSetChanged();
            SearchActivity.insertHistory(word);
            
            showMediaLoadingView();
            requestMediaData();
            collapseSoftInputMethod();
        }
    }

    /**
     * Returns everything to the state of a freshly opened page: film tab, page 1 for both tabs,
     * empty lists, video tab to be loaded on first selection.
     */
    private void reset() {

        isFirstRequestVideo = true;
        isMediaLoadingMore = false;
        isVideoLoadingMore = false;

        mMediaPage = 1;
        mMediaList.clear();
        mVideoPage = 1;
        mVideoList.clear();

        // Switching back to tab 0 runs onPageSelected, which also moves the slider.
        mViewPager.setCurrentItem(0);

        hideMediaNoContentView();
        hideVideoNoContentView();
    }

    public void collapseSoftInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Needs only a window token, and any view attached to this window provides it.
            imm.hideSoftInputFromWindow(mStartSearch.getWindowToken(), 0);
        }
    }

    /**
     * Launches this page with the word under the same key initSearchWord reads, then finishes the
     * caller.
     */
    public static void start(Activity context, String searchText) {
        Intent intent = new Intent(context, SearchResultActivity.class);
        intent.putExtra("searchKey", searchText);
        context.startActivity(intent);
        context.finish();
    }

    /**
     * The no-content view is hidden and the same page is requested again, since a failed or empty
     * reply does not advance mMediaPage.
     */
    private FSNoContentView.OnRetryButtonClick mMediaOnRetryClick = new FSNoContentView.OnRetryButtonClick() {
        @Override
        public void retry() {
            try{
                mMediaNoContentView.setVisibility(View.GONE);
                requestMediaData();
            } catch (Exception e){
                FSLogcat.e(TAG, "error:", e);
            }
        }
    };

    /**
     * Same pattern as the film retry, for the video tab and mVideoPage.
     */
    private FSNoContentView.OnRetryButtonClick mVideoOnRetryClick = new FSNoContentView.OnRetryButtonClick() {
        @Override
        public void retry() {
            try{
                mVideoNoContentView.setVisibility(View.GONE);
                requestVideoData();
            } catch ( Exception e ){
                FSLogcat.e(TAG, "error:", e);
            }

        }
    };

    /**
     * pos is used directly as an index into mMediaList, the list the film adapter was built on;
     * the opened entry carries only the id.
     */
    private AdapterView.OnItemClickListener mMediaOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View v, int pos, long arg3) {
            //点击影视
            String mediaId = mMediaList.get(pos).getId();
            FSEnterMediaEntity mediaEntry = new FSEnterMediaEntity(mediaId,null,null,0,null,null,null);
            MediaInfoActivity.start(SearchResultActivity.this,mediaEntry);
            FSLogger.getInstance().logi(FSLogger.LT.ACTION,PAGE_NAME + "->"+"影视"+"->" + mediaId +"|"+ mMediaList.get(pos).getName());
        }
    };

    /**
     * Same as the film click, reading mVideoList and opening the video detail page.
     */
    private AdapterView.OnItemClickListener mVideoOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View v, int pos, long arg3) {
           //点击微视频
           String videoId = mVideoList.get(pos).getId();
           FSEnterMediaEntity mediaEntry = new FSEnterMediaEntity(videoId,null,null,0,null,null,null);
           VideoInfoActivity.start(SearchResultActivity.this,mediaEntry);
            FSLogger.getInstance().logi(FSLogger.LT.ACTION,PAGE_NAME + "->"+"微视频"+"->" + videoId +"|"+ mVideoList.get(pos).getName());
        }
    };

}
