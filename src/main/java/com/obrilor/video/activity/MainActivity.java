/*
 * Hosts the app's three-page home screen: a ViewPager whose pages are built from fragment classes,
 * kept in step with action-bar tabs in both directions (a tab tap moves the pager, a swipe selects
 * the tab). Work that is not needed for the first frame, the network-error observer and the launch
 * update check, waits until the window first gains focus. Visibility of the app-store menu item
 * comes from FSAppStoreStrategy and from a fragment callback, with a default channel filled in
 * when none was supplied. The back key needs two presses within a configured interval to exit, and
 * an app-wide flag marks while this screen is alive.
 */
package com.obrilor.video.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.obrilor.video.adapter.FSFragmentStatePagerAdapter;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.config.FSConfig;
import com.obrilor.video.entity.FSChannelsEntity;
import com.obrilor.video.fragment.MainAllFragment;
import com.obrilor.video.fragment.MainChannelFragment;
import com.obrilor.video.fragment.MainPersonalFragment;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.mobile.ExitHandler;
import com.obrilor.video.net.FSNetMonitor;
import com.obrilor.video.net.FSNetObserver;
import com.obrilor.video.update.UpdateProcessor;
import com.obrilor.video.utils.FSAppStoreStrategy;
import com.obrilor.video.utils.FSOpen;
import com.zhadui.jl.R;

import java.util.ArrayList;

public class MainActivity extends FSBaseActionBarActivity implements ActionBar.TabListener,
		MainAllFragment.ResreshAppStoreChannel, FSAppStoreStrategy.RefreshAppStore {
	/**
	 * Prefix of every action log line written by this screen.
	 */
	public static final String CLASS_ACTION = "主页";
	protected final String TAG = MainActivity.class.getSimpleName();

	private View mNetErrorView = null;
	private ViewPager mViewPager = null;
	/**
	 * Guards delayOperation so it runs at most once per instance, even though focus is gained
	 * again after every dialog or return.
	 */
	private boolean alreadyLoadView = false;
	/**
	 * Channel opened by the shop menu item; set by refreshAppStoreChannel, or defaulted by
	 * createDefAppStoreChannel once the menu exists.
	 */
	private FSChannelsEntity.Channel mAppStoreChannel = null;
	/**
	 * Null until onCreateOptionsMenu runs; until then refreshAppStoreMenu does nothing.
	 */
	private MenuItem mAppStoreMenuItem=null;
	private ExitHandler mExitHandler = null;
	/**
	 * Starts at 0, so the first back press is measured against the epoch and always takes the hint
	 * branch.
	 */
	private long mLastClickBackTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setUiOptionsForSmartBar();
		super.onCreate(savedInstanceState);
		// MediaBaseFragmentActivity.closeActivity reads this flag to decide whether to relaunch
		// this screen before finishing.
		FSApp.getInstance().setMainStartted(true);

		setContentView(R.layout.activity_main);

		// List order fixes both page index and tab position; onTabSelected and onPageSelected pass
		// positions across unchanged, so the two must match.
		final ArrayList<MainTabItem> items = new ArrayList<MainTabItem>();
		items.add(new MainTabItem(R.string.action_tab_homepage, MainAllFragment.class));
		items.add(new MainTabItem(R.string.action_tab_chancel, MainChannelFragment.class));
		items.add(new MainTabItem(R.string.action_tab_personal_center, MainPersonalFragment.class));
		// The pager must exist before tabs are added, because adding the first tab selects it and
		// calls onTabSelected, which uses mViewPager.
		initFragments(items);
		initActionBar(items);
	}

	/**
	 * Pairs a tab title resource with the fragment class shown on the matching page.
	 */
	private class MainTabItem {
		public int titleId;
		public Class<?> clazz;

		public MainTabItem(int titleId, Class<?> cas) {
			this.titleId = titleId;
			clazz = cas;
		}
	}

	private void initFragments(ArrayList<MainTabItem> items) {
		mViewPager = (ViewPager) findViewById(R.id.main_viewpager);
		final ArrayList<Class<?>> classes = new ArrayList<Class<?>>(items.size());
		for (MainTabItem item : items) {
			classes.add(item.clazz);
		}
		mViewPager.setOnPageChangeListener(new MainSimpleOnPageChangeListener());
		mViewPager.setAdapter(new FSFragmentStatePagerAdapter(getSupportFragmentManager(), classes));
		// With three pages a limit of 2 keeps every page alive from any position: from page 0,
		// pages 1 and 2 are both within two.
		mViewPager.setOffscreenPageLimit(2);
	}

	private void initActionBar(ArrayList<MainTabItem> items) {
		final ActionBar bar = getSupportActionBar();

		bar.setHomeButtonEnabled(false);
		bar.setDisplayHomeAsUpEnabled(false);
		bar.setDisplayShowTitleEnabled(true);
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		for (MainTabItem item : items) {
			ActionBar.Tab tab = bar.newTab();
			tab.setText(getString(item.titleId));
			tab.setTabListener(this);
			bar.addTab(tab);
		}
	}

	/**
	 * Entry point also used by closeActivity when the home screen is not running.
	 */
	public static void start(Context ctx) {
		Intent intent = new Intent(ctx, MainActivity.class);
		ctx.startActivity(intent);
	}

	/** Runs the deferred start-up work once the window first gains focus. */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && !alreadyLoadView) {
			alreadyLoadView = true;
			delayOperation();
		}
	}

	private void delayOperation() {
		initNetErrorObserver();

		UpdateProcessor.getInstance().checkUpdate(UpdateProcessor.CheckTiming.onLaunch);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		getMenuInflater().inflate(R.menu.menu_main, menu);

		try {
			mAppStoreMenuItem = menu.findItem(R.id.main_action_shop);
			// Passing this as the RefreshAppStore listener lets the strategy later call
			// refreshAppStore with a new visibility.
			refreshAppStoreMenu(FSAppStoreStrategy.getInstance().showAppStore(this, this));
		} catch (Exception e) {
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void refreshAppStore(boolean v) {
		refreshAppStoreMenu(v);
	}

	@Override
	public void refreshAppStoreChannel(FSChannelsEntity.Channel ch) {
		mAppStoreChannel = ch;
		// Visibility is recomputed after the channel changes.
		refreshAppStoreMenu(FSAppStoreStrategy.getInstance().showAppStore(this, this));
	}

	private void refreshAppStoreMenu(boolean v) {
		if (mAppStoreMenuItem != null) {
			// Runs before the item can become visible, so a shop tap always has a channel to open.
			createDefAppStoreChannel();
			mAppStoreMenuItem.setVisible(v);
		}
	}

	/**
	 *  没有应用商店频道时创建默认频道
	 */
	private void createDefAppStoreChannel() {
		if (mAppStoreChannel == null) {
			final FSChannelsEntity.Channel ch = new FSChannelsEntity.Channel();
			ch.setUrl("http://agc.video-portal.example/?site=agc_top_default");
			ch.setTemplate(FSOpen.OpenChannel.Template.APP.name);
			ch.setName(getString(R.string.hot_app));

			if (mAppStoreChannel == null)
				mAppStoreChannel = ch;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Logs the tapped item's title; every branch then returns true, marking the item as
		// handled.
		FSLogger.getInstance().logi(FSLogger.LT.ACTION, CLASS_ACTION + "->" + item.getTitle());

		switch (item.getItemId()) {
		case R.id.main_action_search:// 切换到搜索界面
			SearchActivity.start(this);
			break;
		case R.id.main_action_watch_history:// 切换到历史界面
			PlayHistoryActivity.start(this);
			break;
		case R.id.main_action_download_manager:// 切换到下载管理界面
			DownloadActivity.show(this, DownloadActivity.class);
			break;
		case R.id.main_action_shop:
			try {
				mAppStoreMenuItem.setIcon(R.drawable.icon_action_shop_selector);
			} catch (Exception e) {
			}

			FSOpen.OpenChannel.getInstance().open(this, mAppStoreChannel);
			break;
		}

		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		FSApp.getInstance().setMainStartted(false);
		try {
			FSNetMonitor.getInstance().delObserver(mNetObserver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_BACK ? onKeyDownBack(
				keyCode, event) : super.onKeyDown(keyCode, event);
	}

	private boolean onKeyDownBack(int keyCode, KeyEvent event) {
		// Repeat count 0 skips the auto-repeat events sent while the key is held.
		if (event.getRepeatCount() == 0) {
			if (null == mExitHandler)
				mExitHandler = new ExitHandler();

			// With an interval of 2000 ms: a press at t=10000 shows the hint and records 10000; a
			// press at t=11500 (gap 1500) goes to exitCheck; a press at t=13000 (gap 3000) shows
			// the hint again.
			if (System.currentTimeMillis() - mLastClickBackTime > FSConfig.getInstance().getInt(FSConfig.ConfigID.EXIT_KEY_BACK_INTERVAL_TIME)) {
				Toast.makeText(this, getString(R.string.exit_hint,
						getString(R.string.app_name)), Toast.LENGTH_SHORT)
						.show();
				mLastClickBackTime = System.currentTimeMillis();
				FSLogger.getInstance().logi(FSLogger.LT.ACTION, CLASS_ACTION + "->弹出退出窗");
				mExitHandler.exit(this, mLastClickBackTime);
			} else {
				FSLogger.getInstance().logi(FSLogger.LT.ACTION, CLASS_ACTION + "->2次点击退出应用");
				mExitHandler.exitCheck(this);
			}
		}
		return false;
	}

	@Override
	public void onTabReselected(android.support.v7.app.ActionBar.Tab tab, android.support.v4.app.FragmentTransaction ft) {

	}

	@Override
	public void onTabSelected(android.support.v7.app.ActionBar.Tab tab, android.support.v4.app.FragmentTransaction ft) {
		// Tab position equals page index because both come from the same items list.
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(android.support.v7.app.ActionBar.Tab tab, android.support.v4.app.FragmentTransaction ft) {

	}

	private class MainSimpleOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
			super.onPageScrollStateChanged(state);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			super.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}

		@Override
		public void onPageSelected(int position) {
			super.onPageSelected(position);
			// Selecting the tab triggers onTabSelected, which sets the pager to the page it is
			// already on, so the round trip settles.
			getSupportActionBar().setSelectedNavigationItem(position);
			FSLogger.getInstance().logi(FSLogger.LT.ACTION, CLASS_ACTION + "->" + getSupportActionBar().getSelectedTab().getText());
		}
	}

	public ViewPager getViewPager() {
		return mViewPager;
	}

	/**
	 * 处理网络状态错误页面
	 */
	private void initNetErrorObserver() {
		try {
			mNetErrorView = findViewById(R.id.net_error_layout);
			FSNetMonitor.getInstance().addObserver(mNetObserver);
		} catch (Exception e) {
		}
	}

	/**
	 * Created with the activity, so the same instance is registered in initNetErrorObserver and
	 * removed in onDestroy.
	 */
	private FSNetObserver mNetObserver = new FSNetObserver() {
		@Override
		public void notify(FSNetObserver.NetAction action) {
			// Null until initNetErrorObserver runs; notifications arriving earlier change nothing.
			if (mNetErrorView != null) {
				if (action.isAvailable()) {
					mNetErrorView.setVisibility(View.GONE);
				} else {
					mNetErrorView.setVisibility(View.VISIBLE);
				}
			}
		}
	};
}
