/*
 * Live channel screen with two pager tabs, recommended and orders, built by a lazily caching
 * fragment adapter. The menu's search item is turned into an edit action. It is hidden on the
 * first tab, and on the order tab it shows only when stored live orders exist. Edit, select-all
 * and delete clicks are forwarded to the order fragment, which owns the delete mode. Back and home
 * reset the edit label and let the order fragment handle back first; the activity finishes only
 * when the fragment does not.
 */
package com.obrilor.video.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilor.video.db.FSDbLiveOrderEntity;
import com.obrilor.video.fragment.LiveBaseFragment;
import com.obrilor.video.fragment.LiveOrderFragment;
import com.obrilor.video.fragment.LiveRecommendFragment;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.widget.TabPageIndicator;
import com.zhadui.jl.R;

import java.util.ArrayList;

/**
 * 频道-直播频道
 * 
 */
public class ChannelLiveActivity extends ChannelBaseActivity {

    /**
     * The tab titles array sets the page count and the adapter's cache size. Its index matches the
     * positions switched on in onPageSelected.
     */
    private static final String[] TITLE = {"推荐", "预约"};

    private LinearLayout mEditActionView;
    private ImageView mEditIcon;
    private TextView mEditText;
    private ChannelLiveAdapter mAdapter;
    private LinearLayout mSelectAllView;
    private MenuItem mEditItem;

    public static void start(Context ctx, String code, String id, String name) {
        start(ctx, ChannelLiveActivity.class, code, id, name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These views exist only after super.onCreate, because the base class calls setContentView
        // there.
        mSelectAllView = (LinearLayout) findViewById(R.id.live_select_view);
        setListener();
        mAdapter = new ChannelLiveAdapter(getSupportFragmentManager());
        ViewPager pager = (ViewPager) findViewById(R.id.channel_viewpager);
        pager.setAdapter(mAdapter);

        final TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                FSLogger.getInstance().logi(FSLogger.LT.ACTION,
                        getChannelName() + "->" + TITLE[position]);

                switch (position) {
                    // 切换至推荐的时候 直接隐藏删除和全选view
                    case 0:
                        mEditItem.setVisible(false);
                        mSelectAllView.setVisibility(View.GONE);
                        break;
                    case 1:
                        // Switching to the order tab recomputes edit-action visibility from the
                        // stored orders.
                        callback();
                        break;
                    default:
                        break;
                }

            }
        });
    }
    
    private void setListener() {
        findViewById(R.id.view_select_all).setOnClickListener(this);
        findViewById(R.id.view_delete_num).setOnClickListener(this);

    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_channel_live);

    }

    @Override
    protected void onNetWorkAvailable() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu itself and returns true without calling the base method, so the base
        // class does not inflate the same menu a second time.
        this.getMenuInflater().inflate(R.menu.menu_channel, menu);
        mEditActionView = (LinearLayout) this.getLayoutInflater().inflate(R.layout.action_view,
                null);
        mEditActionView.setOnClickListener(this);
        mEditIcon = (ImageView) mEditActionView.findViewById(R.id.ic_refresh);
        mEditIcon.setVisibility(View.GONE);
        mEditText = (TextView) mEditActionView.findViewById(R.id.txt_refresh);
        mEditText.setText(getString(R.string.edit));

        // The search item is given the edit action view and starts hidden. It appears only through
        // callback when orders exist.
        mEditItem = menu.findItem(R.id.channel_action_search);
        mEditItem = MenuItemCompat.setActionView(mEditItem, mEditActionView);
        mEditItem.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBack();
                break;
        }
        // Always returns true without calling super, so the base home logging and search launch
        // are skipped; home goes to onBack.
        return true;
    }

    @Override
    public void onClick(View v) {
        // getItem(1) returns the adapter's cached order fragment (the one the pager shows),
        // creating it on first use.
        LiveOrderFragment fragment = (LiveOrderFragment) mAdapter.getItem(1);
        switch (v.getId()) {
            case R.id.action_refresh:
                // When the clicked view's id is action_refresh, the fragment toggles delete mode
                // and the label then mirrors its isDelete flag: cancel while deleting, edit
                // otherwise.
                fragment.updateDeleteView();
                setEditView(fragment.isDelete);
                FSLogger.getInstance().logi(FSLogger.LT.ACTION, "直播->预约->删除");
                break;
            case R.id.view_select_all:
                fragment.handleSelectAllClick();
                break;
            case R.id.view_delete_num:
                fragment.handleDeleteOnClick();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here, so the base class's popup dismissal and back logging never
        // run for this screen.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void onBack() {
        LiveOrderFragment fragment = (LiveOrderFragment) mAdapter.getItem(1);
        // The label is reset to edit before the fragment handles back. If handleBackOnClick
        // returns false, nothing was left to undo and the activity finishes.
        setEditView(false);
        if (!fragment.handleBackOnClick()) {
            finish();
        }
    }

    private void setEditView(boolean isDelete) {
        // The label exists only after the options menu has been created, so calls made before that
        // change nothing.
        if (mEditText != null) {
            if (isDelete) {
                mEditText.setTextColor(getResources().getColor(R.color.cancel_text));
                mEditText.setText(getString(R.string.cancel));
            } else {
                mEditText.setTextColor(getResources().getColor(R.color.edit_text));
                mEditText.setText(getString(R.string.edit));
            }
        }
    }

    class ChannelLiveAdapter extends FragmentPagerAdapter {

        /**
         * One slot per tab, filled on first request or when the pager restores a fragment.
         */
        private LiveBaseFragment[] mFragments = new LiveBaseFragment[TITLE.length];

        public ChannelLiveAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public LiveBaseFragment getItem(int position) {
            LiveBaseFragment fragment = mFragments[position];
            if (fragment == null) {
                // Only positions 0 and 1 are built, which matches getCount of 2.
                switch (position) {
                    case 0:
                        fragment = new LiveRecommendFragment();
                        break;
                    case 1:
                        fragment = new LiveOrderFragment();
                        break;
                }
                Bundle b = new Bundle();
                b.putString(CHANNEL_ID, getChannelId());
                b.putString(CHANNEL_CODE, getChannelCode());
                // Every tab fragment receives the same channel id, code and name that this
                // activity got from its intent.
                b.putString(CHANNEL_NAME, getChannelName().toString());
                fragment.setArguments(b);
                mFragments[position] = fragment;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a re-creation the pager restores its own fragments; keep those, not new ones.
            mFragments[position] = (LiveBaseFragment) super.instantiateItem(container, position);
            return mFragments[position];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLE[position];
        }

        @Override
        public int getCount() {
            return TITLE.length;
        }

    }

    /**
     * The label is reset to "edit" each time, and the edit action shows only when there is data.
     * Before the menu exists, as when the screen is restored on the order page, there is no action.
     */
    public void callback(boolean hasData) {
        setEditView(false);
        if (mEditItem == null) {
            return;
        }
        // For example, with stored orders the edit action shows; with none it is hidden, even
        // while delete mode was active.
        if (hasData) {
            mEditItem.setVisible(true);
        } else {
            mEditItem.setVisible(false);
        }
    }

    public void callback() {
        // hasData starts true and turns false only when the stored list is null or empty. For
        // example, 3 stored orders show the edit action and 0 hide it.
        boolean hasData = true;
        ArrayList<FSDbLiveOrderEntity> list = (ArrayList) FSLocal.getInstance().getAllLiveOrder();
        if (list == null || list.size() == 0) {
            hasData = false;
        }
        callback(hasData);
    }
}
