/*
 * Shows watch history in two swipeable tabs, one for media items and one for short videos, each
 * backed by its own history fragment inside a ViewPager. onCreate binds views, sizes the tab
 * indicator to half the screen width, builds the two fragments and the adapter, then wires
 * listeners. mCurrIndex records which tab is active, and the title-bar actions (back, edit, select
 * all, delete) are forwarded to the fragment at that index. The fragments report back through
 * OnViewSetCallBack to update the edit label, the select-all bar, the delete button and whether
 * editing is offered.
 */
package com.obrilor.video.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilor.video.adapter.HistoryFragmentAdapter;
import com.obrilor.video.fragment.HistoryBaseFragment;
import com.obrilor.video.fragment.HistoryMediaFragment;
import com.obrilor.video.fragment.HistoryVideoFragment;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.logger.FSLogger.LT;
import com.zhadui.jl.R;

import java.util.ArrayList;
import java.util.List;

public class PlayHistoryActivity extends FSBaseFragmentActivity implements
        View.OnClickListener, HistoryBaseFragment.OnViewSetCallBack {
    public final static String TAG = "PlayHistoryActivity";

    /**
     * Set in initView from the title string and used as the prefix of every action log line; being
     * static, it holds the value from the most recently created instance.
     */
    public static String PAGE_NAME;
    private TextView mMediaTab;
    private TextView mVideoTab;
    private ViewPager mViewPager;
    private HistoryFragmentAdapter mFragmentAdapter;
    private HistoryMediaFragment mMediaFragment;
    private HistoryVideoFragment mVideoFragment;
    /**
     * The two index constants match the order in which initData adds the fragments to mList, so a
     * pager position maps directly to a fragment.
     */
    public final static int MEDIA_INDEX = 0;
    public final static int VIDEO_INDEX = 1;
    /**
     * Active page; startAnimation reads it as the indicator's starting tab before overwriting it.
     */
    private int mCurrIndex = 0;
    private ImageView mSlideImageView;
    /**
     * Half the screen width, so tab i's indicator sits at an x offset of i * mImageWidth.
     */
    private int mImageWidth;
    private List<Fragment> mList;
    protected TextView mEditTView;
    protected LinearLayout mSelectAllView;
    protected TextView mSelectTView;
    protected TextView mDeleteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is set, so this call has to stay ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_playhistory);
        // initView must run first because initData uses mViewPager and setListener uses the tab
        // views it finds.
        initView();
        initSliderImageView();
        initData();
        setListener();
    }

    private void initView() {
        TextView titleText = (TextView) findViewById(R.id.view_comment_title);
        mMediaTab = (TextView) findViewById(R.id.viewpager_media_textview);
        mVideoTab = (TextView) findViewById(R.id.viewpager_video_textview);
        mSlideImageView = (ImageView) findViewById(R.id.viewpage_common_slider);
        mViewPager = (ViewPager) findViewById(R.id.history_viewpager);
        mEditTView = (TextView) findViewById(R.id.view_title_delete_text);
        mSelectAllView = (LinearLayout) findViewById(R.id.history_select_view);
        mSelectTView = (TextView) findViewById(R.id.view_select_all);
        mDeleteButton = (TextView) findViewById(R.id.view_delete_num);
        titleText.setText(R.string.watch_history);
        PAGE_NAME =  getString(R.string.watch_history);
    }

    private void initData() {

        mList = new ArrayList<Fragment>();
        mMediaFragment = new HistoryMediaFragment();
        mVideoFragment = new HistoryVideoFragment();
        mList.add(mMediaFragment);
        mList.add(mVideoFragment);

        mFragmentAdapter = new HistoryFragmentAdapter(getSupportFragmentManager(), mList);
        // Sets mCurrIndex and the tab colors for the media tab as the starting page.
        setCurrentPageIndex(MEDIA_INDEX);
        mViewPager.setAdapter(mFragmentAdapter);
    }

    private void setListener() {
        findViewById(R.id.view_back_layout).setOnClickListener(this);
        findViewById(R.id.view_title_delete_text).setOnClickListener(this);
        findViewById(R.id.view_select_all).setOnClickListener(this);
        findViewById(R.id.view_delete_num).setOnClickListener(this);
        mMediaTab.setOnClickListener(this);
        mVideoTab.setOnClickListener(this);
        // Page changes from swipes and from tab clicks (which only call setCurrentItem) both
        // arrive through this listener.
        mViewPager.setOnPageChangeListener(new PageOnChangeListener());
    }

    /**
     * Records the index, recolors the tabs, then moves the pager; when called from onPageSelected
     * the pager is already on that page.
     */
    private void setCurrentPageIndex(final int index) {
        mCurrIndex = index;
        changeTabColor();
        mViewPager.setCurrentItem(index);
    }

    /**
     * The active tab is drawn black and the other in download_manager_textcolor; an index outside
     * both cases leaves the colors unchanged.
     */
    private void changeTabColor() {
        switch (mCurrIndex) {
            case MEDIA_INDEX: {
                mMediaTab.setTextColor(this.getResources().getColor(R.color.black));
                mVideoTab.setTextColor(this.getResources().getColor(
                        R.color.download_manager_textcolor));
                break;
            }
            case VIDEO_INDEX: {
                mMediaTab.setTextColor(this.getResources().getColor(
                        R.color.download_manager_textcolor));
                mVideoTab.setTextColor(this.getResources().getColor(R.color.black));
                break;
            }
            default:
                break;
        }
    }

    private void initSliderImageView() {
        mSlideImageView = (ImageView) findViewById(R.id.viewpage_common_slider);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // For example, a 1080 px wide screen gives a 540 px indicator, covering exactly one of the
        // two tabs.
        mImageWidth = dm.widthPixels / 2;
        ViewGroup.LayoutParams params = mSlideImageView.getLayoutParams();
        params.width = mImageWidth;
        mSlideImageView.setLayoutParams(params);
        Matrix matrix = new Matrix();
        // A zero translation places the indicator under the media tab at start.
        matrix.postTranslate(0, 0);
        mSlideImageView.setImageMatrix(matrix);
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
     * Only onPageSelected does any work; scroll callbacks are ignored.
     */
    private class PageOnChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * Clears delete mode on the fragment now shown and sets edit-label visibility from its
         * list size, so an empty history hides the edit label.
         */
        @Override
        public void onPageSelected(int index) {
            if (index == MEDIA_INDEX) {
                mMediaFragment.revertDeleteState();
                setEditViewVisiblity(mMediaFragment.getListSize());
            } else {
                mVideoFragment.revertDeleteState();
                setEditViewVisiblity(mVideoFragment.getListSize());
            }
            // Must run before setCurrentPageIndex, because the animation starts from the old
            // mCurrIndex, which setCurrentPageIndex would already have replaced.
            startAnimation(index);
            setCurrentPageIndex(index);

            if (index == MEDIA_INDEX) {
                FSLogger.getInstance().logi(LT.ACTION, PAGE_NAME + "->影视");
            } else {
                FSLogger.getInstance().logi(LT.ACTION, PAGE_NAME + "->微视频");
            }
        }
    }

    /**
     * Slides the indicator from the current tab to toindex; with a 540 px width, moving from 0 to
     * 1 animates from x = 0 to x = 540, then stores toindex as current.
     */
    private void startAnimation(int toindex) {
        TranslateAnimation animation = new TranslateAnimation(mImageWidth * mCurrIndex,
                mImageWidth * toindex, 0, 0);
        mCurrIndex = toindex;
        animation.setFillAfter(true);// True:图片停在动画结束位置
        animation.setDuration(100);
        if (mSlideImageView != null) {
            mSlideImageView.startAnimation(animation);
        }
    }

    /**
     * Back first leaves delete mode on the current tab and closes the screen only outside it.
     * Other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Back is always consumed here; whether the screen closes is decided by
            // handleBackOnClick.
            if (mCurrIndex == MEDIA_INDEX) {
                handleBackOnClick(mMediaFragment);
            } else {
                handleBackOnClick(mVideoFragment);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_back_layout:

                if (mCurrIndex == MEDIA_INDEX) {
                    handleBackOnClick(mMediaFragment);
                } else {
                    handleBackOnClick(mVideoFragment);
                }
                FSLogger.getInstance().logi(LT.ACTION, PAGE_NAME +
                        "->返回");
                break;
            case R.id.view_title_delete_text:
                // The label is read so the log records whether it showed the edit or the cancel
                // text, which setEditView swaps.
                TextView textView = (TextView) findViewById(R.id.view_title_delete_text);
                FSLogger.getInstance().logi(LT.ACTION, PAGE_NAME
                        + "->"
                        + textView.getText());
                if (mCurrIndex == MEDIA_INDEX) {
                    mMediaFragment.handleEditOnClick();
                } else {
                    mVideoFragment.handleEditOnClick();
                }

                break;
            case R.id.view_select_all:

                if (mCurrIndex == MEDIA_INDEX) {
                    mMediaFragment.handleSelectAllClick();
                } else {
                    mVideoFragment.handleSelectAllClick();
                }
                break;
            case R.id.view_delete_num:

                if (mCurrIndex == MEDIA_INDEX) {
                    mMediaFragment.handleDeleteOnClick();
                } else {
                    mVideoFragment.handleDeleteOnClick();
                }
                break;
            case R.id.viewpager_media_textview:
                // Tab clicks only move the pager; colors, the indicator and the delete-state reset
                // follow from onPageSelected.
                mViewPager.setCurrentItem(MEDIA_INDEX);
                break;
            case R.id.viewpager_video_textview:
                mViewPager.setCurrentItem(VIDEO_INDEX);
                break;
        }
    }

    /**
     * In delete mode the fragment is asked to leave it and the select-all bar is hidden; otherwise
     * the activity finishes.
     */
    private void handleBackOnClick(HistoryBaseFragment baseFragment) {
        if (baseFragment.isDelete()) {
            baseFragment.handleBackOnClick();
            dissmissSelectAllWindow();
        } else {
            finish();
        }
    }

    public static void start(Context ctx) {
        Intent intent = new Intent(ctx, PlayHistoryActivity.class);
        ctx.startActivity(intent);
    }

    public void dissmissSelectAllWindow() {

        if (mSelectAllView.getVisibility() == View.VISIBLE) {
            mSelectAllView.setVisibility(View.GONE);

        }
    }

    /**
     * A positive count shows the count text in cancel_text color and enables clicks; zero restores
     * the plain delete text and disables clicks, so delete cannot be pressed with nothing
     * selected.
     */
    @Override
    public void setDeleteButton(int selectCount) {
        if (selectCount > 0) {
            String content = getString(R.string.selected_count, selectCount);
            mDeleteButton.setClickable(true);
            mDeleteButton.setText(content);
            mDeleteButton.setTextColor(getResources().getColor(R.color.cancel_text));
        } else {
            mDeleteButton.setText(R.string.delete);
            mDeleteButton.setTextColor(getResources().getColor(R.color.edit_text));
            mDeleteButton.setClickable(false);
        }
    }

    @Override
    public void setEditView(boolean isDelete) {
        // Errors while updating these views are only logged, so a failure here never reaches the
        // fragment that called in.
        try {
            if (isDelete) {
                mEditTView.setTextColor(getResources().getColor(R.color.cancel_text));
                mEditTView.setText(R.string.cancel);
                mSelectAllView.setVisibility(View.VISIBLE);

            } else {
                mEditTView.setTextColor(getResources().getColor(R.color.edit_text));
                mEditTView.setText(R.string.edit);
                dissmissSelectAllWindow();
            }
        } catch (Exception e) {
            FSLogcat.e(TAG, "error:", e);
        }
    }

    @Override
    public void setSelectView(int selectCount, int size) {
        // Shows deselect-all when every item is selected, e.g. 3 of 3; 2 of 3 shows select-all,
        // and 0 of 0 counts as all selected.
        if (selectCount == size) {

            mSelectTView.setText(getString(R.string.deselect_all));

        } else {

            mSelectTView.setText(getString(R.string.select_all));

        }
    }

    @Override
    public void setEditViewVisiblity(int size) {
        // An empty list hides the edit label so editing cannot start with nothing to delete.
        if (size == 0) {
            mEditTView.setVisibility(View.GONE);
        } else {
            mEditTView.setVisibility(View.VISIBLE);

        }
    }
}
