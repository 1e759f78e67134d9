/*
 * Hosts a two-page ViewPager, the download list first and the local video list second, with two
 * tab labels, a sliding bar under the tabs and one shared edit/select/delete toolbar. Tab clicks
 * and page swipes both go through setPagerCurItem. It restyles the tabs, resets the toolbar and
 * records the page in the static mCurrItem. onClick and the back handling then send each toolbar
 * action to the fragment that mCurrItem names. The public deleteView, restoreDeleteView and
 * toggleSDFullView methods let other code update the toolbar or the download fragment. Back leaves
 * the current page's delete mode first and only finishes the activity when no delete mode is
 * active.
 */
package com.obrilor.video.activity;

import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilor.video.config.FSPreference;
import com.obrilor.video.dld.ContainSizeManager;
import com.obrilor.video.fragment.DownloadListFragment;
import com.obrilor.video.fragment.DownloadSlidePagerAdapter;
import com.obrilor.video.fragment.LocalVideoListFragment;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.thread.ScanLocalVideoThread;
import com.zhadui.jl.R;

import java.util.ArrayList;

public class DownloadActivity extends FSBaseActionBarActivity implements
		View.OnClickListener
{
    /**
     * Page indices; they must match the order in which initViewPager adds the fragments to
     * fragmentsList.
     */
    private static final int DOWNLOAD_MANAGER_PAGE = 0;
    private static final int LOCAL_VIDEOS_PAGE = 1;
    /**
     * Static, so it is shared by every instance; onCreate resets it so a value left by an earlier
     * instance does not pick the first page.
     */
    public static int mCurrItem = 0;
    private DownloadListFragment mDownloadFragment;
    private LocalVideoListFragment mLocalVideoFragment;
    private DownloadSlidePagerAdapter mPagerAdapter;
    private ArrayList<Fragment> fragmentsList;
    private ViewPager  mPager;
    private LinearLayout mRefreshLayout;
    private LinearLayout mDelLayout;
    private TextView mDeleteIcon;
    private TextView downloadTab;
    private TextView localVideoTab;
    private LinearLayout mLeftButton;
    
    private LinearLayout mSelectAllView;
    private TextView mDeleteButton;
    private TextView mSelectTView;
    private ImageView mSelectBar;
    private int mImageWidth;
    private int mOffset = 0;
    
    /**
     * Static handle to the storage-size manager, assigned in initView.
     */
    public static ContainSizeManager mSizeManager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before initView, because initViewPager passes mCurrItem to setPagerCurItem.
        mCurrItem = DOWNLOAD_MANAGER_PAGE;
        this.getSupportActionBar().hide();
        setContentView(R.layout.activity_download);
        initView();
        setListeners();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Only the download page refreshes its delete icon on resume; the local page does nothing
        // here.
        if (mCurrItem == DOWNLOAD_MANAGER_PAGE)
        {
            mDownloadFragment.updateDeleteIcon(mDelLayout);
        } else if (mCurrItem == LOCAL_VIDEOS_PAGE)
        {
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }
    
    /**
     * init view.
     */
    private void initView()
    {
        mRefreshLayout = (LinearLayout) findViewById(R.id.refresh_layout);
        mDelLayout = (LinearLayout) findViewById(R.id.delete_layout);
        mDeleteIcon = (TextView) findViewById(R.id.deleteicon);
        downloadTab = (TextView) findViewById(R.id.download_tv);
        localVideoTab = (TextView) findViewById(R.id.localvideo_tv);
        mLeftButton = (LinearLayout) findViewById(R.id.leftButtonLayout);
        mSelectAllView = (LinearLayout) findViewById(R.id.list_select_view);
        mDeleteButton = (TextView) findViewById(R.id.view_delete_num);
        mSelectTView = (TextView)findViewById(R.id.view_select_all);
        mDeleteButton.setOnClickListener(this);
        mSelectTView.setOnClickListener(this);
        // The slider must be set up before the pager, because PageChangeListener reads mImageWidth
        // in its field initializer when initViewPager constructs it.
        initSliderImageView();
        initViewPager();
        mSizeManager=new ContainSizeManager(this);
        mSizeManager.ansynHandlerSdcardSize();
    }

    private void setListeners()
    {
        mRefreshLayout.setOnClickListener(this);
        mDelLayout.setOnClickListener(this);
        downloadTab.setOnClickListener(tabClickListener);
        localVideoTab.setOnClickListener(tabClickListener);
        mLeftButton.setOnClickListener(this);
    }

    private void initSliderImageView()
    {
        mSelectBar = (ImageView)findViewById(R.id.select_image);
        DisplayMetrics dm=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);            
        // Each tab gets half the screen width; for example, a 1080 px wide display gives a 540 px
        // bar.
        mImageWidth = dm.widthPixels/2; 
        ViewGroup.LayoutParams params = mSelectBar.getLayoutParams();
        params.width = mImageWidth;
        mSelectBar.setLayoutParams(params);
        Matrix matrix = new Matrix();
        // The bar starts with no offset, under the first (download) tab.
        matrix.postTranslate(0, 0);
        mSelectBar.setImageMatrix(matrix); 
    }
    
    private void initViewPager()
    {
        mPager = (ViewPager) findViewById(R.id.vpager);
        fragmentsList = new ArrayList<Fragment>(2);
        mDownloadFragment = new DownloadListFragment();
        mLocalVideoFragment = new LocalVideoListFragment();
        fragmentsList.add(mDownloadFragment);
        fragmentsList.add(mLocalVideoFragment);
        mPagerAdapter = new DownloadSlidePagerAdapter(
                getSupportFragmentManager(), fragmentsList);
        // Styles the tabs and toolbar for the starting page before the adapter is attached;
        // mDelLayout and the other views already exist from initView.
        setPagerCurItem(mCurrItem);       
        mPager.setAdapter(mPagerAdapter);
        mPager.setOnPageChangeListener(new PageChangeListener());
    }

    /**
     * The literals 0 and 1 here are the same values as DOWNLOAD_MANAGER_PAGE and
     * LOCAL_VIDEOS_PAGE.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            switch(v.getId())
            {
                case R.id.download_tv:
                    setPagerCurItem(0);
                    break;
                case R.id.localvideo_tv:
                    setPagerCurItem(1);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Single entry point for changing pages. When the pager's page changes,
     * PageChangeListener.onPageSelected calls this method again with the same index.
     */
    private void setPagerCurItem (int index) 
    {
        initTitleAndTab(index);
        mCurrItem = index;
        mPager.setCurrentItem(index);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.leftButtonLayout:
            FSLogger.getInstance().logi(FSLogger.LT.ACTION,"下载管理->返回");
            onClickBackButton();
            break;

        // Edit/cancel toggle for the current page; on the local page it is ignored while that
        // fragment reports a scan in progress.
        case R.id.delete_layout:
            if (mCurrItem == DOWNLOAD_MANAGER_PAGE)
            {
                mDownloadFragment.updateDeleteView();
                FSLogger.getInstance().logi(FSLogger.LT.ACTION,"下载管理->下载视频->删除");
            } else if (mCurrItem == LOCAL_VIDEOS_PAGE)
            {
                FSLogger.getInstance().logi(FSLogger.LT.ACTION,"下载管理->本地视频->删除");
                if (!mLocalVideoFragment.isScaning)
                {
                    mLocalVideoFragment.updateDeleteView();                    
                }
            }
            break;

        // A refresh starts a new local scan only on the local page and only when
        // ScanLocalVideoThread is not already scanning; the log line runs in every case.
        case R.id.refresh_layout:
        if (mCurrItem == LOCAL_VIDEOS_PAGE
        && !ScanLocalVideoThread.mIsScaning)
        {
            mLocalVideoFragment.refresh();
            mLocalVideoFragment.showScanTipLayout(R.string.scaning);
        }
        FSLogger.getInstance().logi(FSLogger.LT.ACTION,"下载管理->刷新");
            
            break;
        case R.id.view_select_all:
            if (mCurrItem == DOWNLOAD_MANAGER_PAGE)
            {
                mDownloadFragment.selectDownloadVideo();
            } else if (mCurrItem == LOCAL_VIDEOS_PAGE)
            {
                mLocalVideoFragment.localVideoSelected();
            }
            break;
        // The delete button asks for confirmation only when the current page's adapter exists and
        // has at least one item selected.
        case R.id.view_delete_num:
            if (mCurrItem == DOWNLOAD_MANAGER_PAGE)
            {
                if (mDownloadFragment.adapter != null
                        && mDownloadFragment.adapter.deletedNum > 0)
                {
                    mDownloadFragment.deleteTip();
                }
            } else if (mCurrItem == LOCAL_VIDEOS_PAGE)
            {
                if (mLocalVideoFragment.mLocalVideoAdapter != null
                        && mLocalVideoFragment.mLocalVideoAdapter
                                .getmUserDeleteNum() > 0)
                {
                    mLocalVideoFragment.showDeleteTip(mLocalVideoFragment.mLocalVideoAdapter);
                }
            }
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event)
    {
        boolean handled = false;
        // A repeat count of 0 handles only the first event of a held back key, so holding it does
        // not close the screen or cancel delete mode more than once; all other keys fall back to
        // the default handling.
        if (keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0)
        {
            onClickBackButton();
            handled = true;
        }else
        {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
    
    /**
     * Method to init title and tab.
     * @param index of DownloadListFragment or LocalVideoListFragment
     */
    private void initTitleAndTab(int index)
    {
        switch (index)
        {
        // On the download page the refresh button is hidden, and the fragment's updateDeleteIcon
        // decides whether the delete layout shows. If the adapter is in delete state and has
        // items, delete mode is left.
        case DOWNLOAD_MANAGER_PAGE:
            mRefreshLayout.setVisibility(View.GONE);
            mDownloadFragment.updateDeleteIcon(mDelLayout);
            downloadTab.setTextColor(getResources().getColor(R.color.black));
            localVideoTab
                    .setTextColor(getResources().getColor(R.color.download_manager_textcolor));
            cancelDelete(false);
            if (mDownloadFragment.adapter != null
                    && mDownloadFragment.adapter.isDeleteState())
            {
                if (mDownloadFragment.adapter != null
                        && mDownloadFragment.adapter.getCount() > 0)
                {
                    mDownloadFragment.handleBackOnDelete();
                }
            }
            break;

        // On the local page the refresh and edit controls are always shown. A non-empty adapter
        // still in delete state has its selection reset.
        case LOCAL_VIDEOS_PAGE:
            mRefreshLayout.setVisibility(View.VISIBLE);
            mDelLayout.setVisibility(View.VISIBLE);
            localVideoTab.setTextColor(getResources().getColor(R.color.black));
            downloadTab
                    .setTextColor(getResources().getColor(R.color.download_manager_textcolor));
            cancelDelete(false);
            mDeleteIcon.setVisibility(View.VISIBLE);
            if (mLocalVideoFragment.mLocalVideoAdapter != null && mLocalVideoFragment.mLocalVideoAdapter.getCount() > 0
                    && mLocalVideoFragment.mLocalVideoAdapter.isDeleteState())
            {
                mLocalVideoFragment.resetDeleteList();
            }
            break;
        default:
            break;
        }
    }
    
    /**
     * restore delete view
     */
    public void restoreDeleteView()
    {
        // The delete layout is shown again only if the download adapter has items; either way the
        // delete button goes back to its plain, non-clickable state.
        if (mDownloadFragment.adapter != null
                && mDownloadFragment.adapter.getCount() > 0)
        {
            mDelLayout.setVisibility(View.VISIBLE);
        }

        mDeleteButton.setText(getString(R.string.delete));
        mDeleteButton.setTextColor(getResources().getColor(R.color.edit_text));
        mDeleteButton.setClickable(false);
    }
    
    /**
     * enter delete view
     */
    public void deleteView(int deleteNum)
    {
        // Enters the toolbar's delete mode: the edit label becomes cancel and the delete button
        // shows the selected count and becomes clickable.
        mSelectAllView.setVisibility(View.VISIBLE);
        mDeleteIcon.setText(R.string.cancel);
        mDeleteIcon.setTextColor(getResources().getColor(R.color.cancel_text));
        String content = getString(R.string.selected_count, deleteNum);
        mDeleteButton.setClickable(true);
        mDeleteButton.setText(content);
        mDeleteButton
                .setTextColor(getResources().getColor(R.color.cancel_text));
        // The select-all label flips to "deselect all" only when every item is selected. For
        // example, 3 selected of 3 gives deselect, while 2 of 3 gives select all. The else branch
        // covers any page other than the download page.
        if (mCurrItem == DOWNLOAD_MANAGER_PAGE)
        {
            if (mDownloadFragment.adapter != null
                    && mDownloadFragment.adapter.deletedNum ==  mDownloadFragment.getItemCount()
                    )
            {
                mSelectTView.setText(getString(R.string.deselect_all));
            } else
            {
                mSelectTView.setText(getString(R.string.select_all));
            }
        } else
        {
            if (mLocalVideoFragment.mLocalVideoAdapter != null
                    && mLocalVideoFragment.mLocalVideoAdapter
                            .getmUserDeleteNum() == mLocalVideoFragment.mLocalVideoAdapter
                        .getCount())
            {
                mSelectTView.setText(getString(R.string.deselect_all));
            } else
            {
                mSelectTView.setText(getString(R.string.select_all));
            }
        }
    }
    
    /**
     * Puts the toolbar back in its non-delete look: edit label, select-all row hidden, select-all
     * text reset and delete button disabled. It does not touch the fragments' own selection state.
     */
    private void cancelDelete(boolean deleteState)
    {
        mDeleteIcon.setTextColor(getResources().getColor(R.color.edit_text));
        mDeleteIcon.setText(getString(R.string.edit));

        if (mSelectAllView.getVisibility() == View.VISIBLE)
            mSelectAllView.setVisibility(View.GONE);

        mSelectTView.setText(getString(R.string.select_all));

        mDeleteButton.setText(getString(R.string.delete));
        mDeleteButton.setTextColor(getResources().getColor(R.color.edit_text));
        mDeleteButton.setClickable(false);
    }
    
    /**
     * Method to click back button.
     */
    private void onClickBackButton()
    {
        // Back first leaves delete mode on the current page if its adapter is in delete state and
        // has items, then returns without finishing. An empty adapter, even one in delete state,
        // falls through to finish().
        if (mCurrItem == DOWNLOAD_MANAGER_PAGE)
        {
            if (mDownloadFragment.adapter != null
                    && mDownloadFragment.adapter.isDeleteState())
            {
                if (mDownloadFragment.adapter != null
                        && mDownloadFragment.adapter.getCount() > 0)
                {
                    cancelDelete(false);
                    mDownloadFragment.handleBackOnDelete();
                    return;
                }
            }
        } else if (mCurrItem == LOCAL_VIDEOS_PAGE)
        {
            if (mLocalVideoFragment.mLocalVideoAdapter != null
                    && mLocalVideoFragment.mLocalVideoAdapter.isDeleteState())
            {
                if (mLocalVideoFragment.mLocalVideoAdapter != null
                        && mLocalVideoFragment.mLocalVideoAdapter.getCount() > 0)
                {
                    cancelDelete(false);
                    // Refresh is shown again because the local page's delete mode may hide it.
                    mRefreshLayout.setVisibility(View.VISIBLE);
                    mLocalVideoFragment.handleBackOnDelete();
                    return;
                }
            }
        }
        FSLogger.getInstance().logi(FSLogger.LT.ACTION,"下载管理->返回键");
        finish();
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener
    {
        /**
         * Distance the bar moves per page, computed once when the listener is built. With mOffset
         * 0 and mImageWidth 540 it is 540, so moving from page 0 to page 1 animates x from 0 to
         * 540.
         */
        int one = mOffset* 2 + mImageWidth;
        @Override
        public void onPageScrollStateChanged(int arg0){}

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2){}

        @Override
        public void onPageSelected(int index)
        {
            Animation animation = new TranslateAnimation(one * mCurrItem, one * index, 0, 0);
            if (index == DOWNLOAD_MANAGER_PAGE)
            {
                FSLogger.getInstance().logi(FSLogger.LT.ACTION, "下载管理->下载视频");
            }
            else
            {
                FSLogger.getInstance().logi(FSLogger.LT.ACTION, "下载管理->本地视频");
            }
            mCurrItem = index;
            setPagerCurItem(mCurrItem);
            // fillAfter keeps the bar at its end position after the 300 ms animation instead of
            // snapping back.
            animation.setFillAfter(true);
            animation.setDuration(300);
            if(null!=mSelectBar)
            {
                mSelectBar.startAnimation(animation);
            }
            autoScanLocalVideo();                
        }
    }

	/**
	 * Method to start a local video scan when the local video tab is shown and no scan has been done before.
	 */ 
	private void autoScanLocalVideo()
	{
	    // Starts a scan only when the local page is shown and the preference says no scan has been
	    // done yet; otherwise the existing list stays as it is.
	    if (mCurrItem == LOCAL_VIDEOS_PAGE && mLocalVideoFragment != null)
	    {
	        if (!FSPreference
	                .getInstance()
	                .getBoolean(FSPreference.PrefID.PREF_LOCAL_VIDEO_HAS_SCANED))
	        {

	            mLocalVideoFragment.refresh();

	        }
	    }
	}
	
	/**
	 * Method to set the view if sd card has no free space.
	 * @param isVisible true if the sd card is full
	 */
	public  void toggleSDFullView(boolean isVisible) 
	{
		// Forwards only to the download fragment; the local video page is not affected.
		mDownloadFragment.toggleSDFullView(isVisible);
	}
	
}
