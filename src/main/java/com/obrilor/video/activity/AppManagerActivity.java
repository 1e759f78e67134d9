/*
 * Hosts two AppListFragment pages in a ViewPager, with tab labels above, a sliding bar under them
 * and a toggle that switches the current list into and out of delete mode. Every tab change,
 * whether from a tab click, a swipe or the first onResume, goes through setPagerCurItem. That
 * method recolours the tabs, animates the bar, moves the pager and resets delete mode in both
 * fragments. mCurrItem holds the selected page and starts at SELECT_TAB_INVALID, so the first
 * resume opens the second page without animation. onCreate runs initView and initViewPager before
 * setListener because the listeners and setPagerCurItem touch the fields they fill.
 */
package com.obrilor.video.activity;

import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilor.video.adapter.AppManagerFragmentAdapter;
import com.obrilor.video.fragment.AppListFragment;
import com.zhadui.jl.R;

import java.util.ArrayList;

public class AppManagerActivity extends FSBaseActionBarActivity implements View.OnClickListener {
    public static String TAG = AppManagerActivity.class.getSimpleName();
    /**
     * Means no tab has been chosen yet; setPagerCurItem treats it as the cue for a zero-length
     * animation.
     */
    private static final int SELECT_TAB_INVALID = -1;
    /**
     * Page indexes, matching the order in which the fragments are added to fragmentsList.
     */
    private static final int SELECT_INSTALL_TAB = 0;
    private static final int SELECT_UNINSTALL_TAB = 1;

    private LinearLayout mBackButton;
    private LinearLayout mDelLayout;
    private TextView installTab;
    private TextView uninstallTab;
    private ImageView mSelectBar;
    /**
     * Half the screen width in pixels, used both as the bar's width and as the distance it slides
     * between tabs.
     */
    private int mTabImageWidth;
    private int mCurrItem = -1;
    private ImageView mDeleteIcon;
    private AppListFragment mInstallFragment;
    private AppListFragment mUnInstallFragment;
    private ViewPager mPager;
    private AppManagerFragmentAdapter mPagerAdapter;
    private ArrayList<Fragment> fragmentsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        setContentView(R.layout.activity_app_manager);

        initView();              //初始化视图
        initViewPager();                 //初始化ViewPager
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // True only before the first selection, so returning to this screen keeps the tab the user
        // left on.
        if (mCurrItem == SELECT_TAB_INVALID) {
            setPagerCurItem(SELECT_UNINSTALL_TAB);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        fragmentsList = null;
        mPager = null;
    }

    private void initView() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // For example, a 1080-pixel-wide display gives 540, so the bar spans exactly one of the
        // two tabs.
        mTabImageWidth = dm.widthPixels / 2;                 //这里可以计算tab图片的宽度
        mBackButton = (LinearLayout) findViewById(R.id.leftButtonLayout);

        mDelLayout = (LinearLayout) findViewById(R.id.delete_layout);
        mDeleteIcon = (ImageView) findViewById(R.id.deleteicon);
        //初始化两个tab
        installTab = (TextView) findViewById(R.id.installed_item);
        uninstallTab = (TextView) findViewById(R.id.uninstalled_item);

        //初始化下面移动的tab图标
        mSelectBar = (ImageView) findViewById(R.id.select_image);
        ViewGroup.LayoutParams params = mSelectBar.getLayoutParams();
        params.width = mTabImageWidth;
        mSelectBar.setLayoutParams(params);
        // An identity shift, so the bar image starts at the left edge; later moves come from the
        // animations in setPagerCurItem.
        Matrix matrix = new Matrix();
        matrix.postTranslate(0, 0);
        mSelectBar.setImageMatrix(matrix);
    }

    private void initViewPager() {
        mPager = (ViewPager) findViewById(R.id.vpager);
        fragmentsList = new ArrayList<Fragment>(2);

        //创建两个Fragment
        mInstallFragment = new AppListFragment();
        Bundle installArg = new Bundle();
        // The two fragments differ only in this fragment_type argument, whose value is handed to
        // AppListFragment as it stands.
        installArg.putInt("fragment_type", 1);
        mInstallFragment.setArguments(installArg);

        mUnInstallFragment = new AppListFragment();
        Bundle unInstallArg = new Bundle();
        unInstallArg.putInt("fragment_type", 16);
        mUnInstallFragment.setArguments(unInstallArg);

        //把Fragment添加到List集合里面
        fragmentsList.add(mInstallFragment);
        fragmentsList.add(mUnInstallFragment);

        mPagerAdapter = new AppManagerFragmentAdapter(getSupportFragmentManager(), fragmentsList);
        mPager.setAdapter(mPagerAdapter);
        // Swipes report back through PageChangeListener, so they take the same path as tab clicks.
        mPager.setOnPageChangeListener(new PageChangeListener());
    }

    private void setListener() {
        //初始化控件监听器
        mBackButton.setOnClickListener(this);
        mDelLayout.setOnClickListener(this);
        installTab.setOnClickListener(this);
        uninstallTab.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.installed_item:
                setPagerCurItem(SELECT_INSTALL_TAB);                     //设置当前页
                break;
            case R.id.uninstalled_item:
                setPagerCurItem(SELECT_UNINSTALL_TAB);
                break;
            case R.id.leftButtonLayout:
                finish();
                break;

            case R.id.delete_layout:
                // The icon is chosen from the adapter's delete state before updateDeleteView is
                // called. If the adapter is not yet deleting, the highlighted icon is shown; if it
                // already is, the normal icon returns. While the fragment's adapter is still null,
                // the click does nothing.
                if (mCurrItem == SELECT_INSTALL_TAB) {
                    if (mInstallFragment.mAdapter != null) {
                        if (mInstallFragment.mAdapter.isDeleteState()) {
                            mDeleteIcon.setBackgroundResource(R.drawable.pic_delete_normal1);
                        } else {
                            mDeleteIcon.setBackgroundResource(R.drawable.pic_delete_highlight_normal1);
                        }
                        mInstallFragment.updateDeleteView();
                    }
                } else if (mCurrItem == SELECT_UNINSTALL_TAB) {
                    if (mUnInstallFragment.mAdapter != null) {
                        if (mUnInstallFragment.mAdapter.isDeleteState()) {
                            mDeleteIcon.setBackgroundResource(R.drawable.pic_delete_normal1);
                        } else {
                            mDeleteIcon.setBackgroundResource(R.drawable.pic_delete_highlight_normal1);
                        }
                        mUnInstallFragment.updateDeleteView();
                    }
                }
                break;

            default:
                break;
        }

    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // Also fires when setPagerCurItem itself moves the pager; by then mCurrItem already
            // holds the new index, so this call stops at the guard.
            AppManagerActivity.this.setPagerCurItem(position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }

    private void setPagerCurItem(int currItem) {
        if (mCurrItem != currItem) {
            initTitleAndTab(currItem);
            // Bar positions are 0 for the install tab and mTabImageWidth for the uninstall tab.
            // With a width of 540, moving to the uninstall tab slides the bar from 0 to 540 over
            // 300 ms. The first selection comes from SELECT_TAB_INVALID, so it uses duration 0 and
            // the bar simply appears in place.
            int duration = mCurrItem == SELECT_TAB_INVALID ? 0 : 300;
            int start = currItem == SELECT_UNINSTALL_TAB ? 0 : mTabImageWidth;
            int end = currItem == SELECT_UNINSTALL_TAB ? mTabImageWidth : 0;
            //设置滑块移动动画
            Animation animation = new TranslateAnimation(start, end, 0, 0);
            // Keeps the bar at the animation's end point; without it the view would spring back to
            // its layout position at 0.
            animation.setFillAfter(true);
            animation.setDuration(duration);
            mSelectBar.startAnimation(animation);

            // Set before setCurrentItem so that the re-entrant onPageSelected call sees the new
            // value and returns at once.
            mCurrItem = currItem;
            mPager.setCurrentItem(currItem);                //切换当前Tab
            // Delete mode is cleared on both pages at every tab change, so the icon is reset to
            // its normal look to match.
            mDeleteIcon.setBackgroundResource(R.drawable.pic_delete_normal1);
            mInstallFragment.resetDeleteView();
            mUnInstallFragment.resetDeleteView();
        }
    }

    /**
     * Shows the selected tab in black and the other in the dimmer download-manager colour; any
     * other index changes nothing.
     */
    private void initTitleAndTab(int index) {
        switch (index) {
            case SELECT_INSTALL_TAB:
                installTab.setTextColor(getResources().getColor(R.color.black));
                uninstallTab.setTextColor(getResources().getColor(R.color.download_manager_textcolor));
                break;
            case SELECT_UNINSTALL_TAB:
                installTab.setTextColor(getResources().getColor(R.color.download_manager_textcolor));
                uninstallTab.setTextColor(getResources().getColor(R.color.black));
                break;
        }
    }


}
