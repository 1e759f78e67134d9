/*
 * Builds a home screen made of a pull-to-refresh list. The list's header is an auto-scrolling
 * focus carousel, its rows are content blocks with feed ads inserted among them, and an optional
 * footer lists downloadable apps. The home request starts the first time the fragment becomes
 * visible, and again on pull-to-refresh or when the network returns while no blocks exist. Its
 * handler rebuilds the focus carousel and the blocks, asks for hot apps, then loads ads. Ad
 * results are merged into rows that are already built, so the blocks and mBlockItems must exist
 * before those callbacks arrive. isRequestHomePageData blocks overlapping requests and is cleared
 * by onRequestHomePageDataEnd, which also closes the pull indicator.
 */
package com.obrilor.video.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.obrilor.ad.bll.FSAdBllBase;
import com.obrilor.ad.bll.FSAdBllBase.OnAdClickListener;
import com.obrilor.ad.bll.FSAdBllBase.RequestDeliverCallBack;
import com.obrilor.ad.bll.FSAdCommon;
import com.obrilor.ad.bll.FSAdFeed;
import com.obrilor.ad.bll.FSAdFeed.LoadFeed;
import com.obrilor.ad.bll.FSAdFloating;
import com.obrilor.fwidget.adapter.FSBaseAdapter;
import com.obrilor.fwidget.adapter.FSBaseAdapter.OnItemLoadingView;
import com.obrilor.fwidget.adapter.FSRefreshAdapterCallBack;
import com.obrilor.fwidget.adapter.FSRefreshAdapterCallBack.Current;
import com.obrilor.fwidget.widget.FSCycleView;
import com.obrilor.fwidget.widget.FSCycleView.OnCycleItemClickListener;
import com.obrilor.fwidget.widget.FSCycleView.OnCycleItemSelectedListener;
import com.obrilor.fwidget.widget.FSSectionView;
import com.obrilor.fwidget.widget.FSSectionView.HeadItem;
import com.obrilor.fwidget.widget.FSSectionView.OnBlockItemClickListener;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.ad.FSAd;
import com.obrilor.video.appdld.AppDld;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.das.FSHandler.EResp;
import com.obrilor.video.das.FSHandler.SResp;
import com.obrilor.video.das.FSHandler.SResp.Type;
import com.obrilor.video.entity.FSAdEntity.AD;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSBaseEntity.Block;
import com.obrilor.video.entity.FSBaseEntity.Content;
import com.obrilor.video.entity.FSChannelsEntity;
import com.obrilor.video.entity.FSHomePageEntity;
import com.obrilor.video.entity.FSHotAppEntity;
import com.obrilor.video.entity.FSHotAppEntity.HotApp;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.logger.FSLogger.LT;
import com.obrilor.video.net.FSNetMonitor;
import com.obrilor.video.net.FSNetObserver;
import com.obrilor.video.net.FSNetObserver.NetAction;
import com.obrilor.video.report.FSAdReport;
import com.obrilor.video.report.FSAdReport.Receiver;
import com.obrilor.video.ui.FSHotAppTemplate;
import com.obrilor.video.ui.FSMediaTemplate;
import com.obrilor.video.ui.FocusItemAdView;
import com.obrilor.video.ui.FocusItemView;
import com.obrilor.video.util.FSScreen;
import com.obrilor.video.utils.FSAppStoreStrategy;
import com.obrilor.video.utils.FSAppStoreStrategy.RefreshAppStore;
import com.obrilor.video.utils.FSOpen;
import com.obrilor.video.utils.FSOpen.OpenChannel;
import com.obrilor.video.utils.FSOpen.OpenMovie;
import com.obrilor.video.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhadui.jl.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainAllFragment extends FSBaseFragment implements RefreshAppStore {
	private final String TAG = "MainAllFragment";
	/**
	 * Prefix for every action-log entry written here; onActivityCreated replaces it with a string
	 * resource, so entries logged before that use this literal.
	 */
	private String CLASS_ACTION = "首页";

	private PullToRefreshListView mRefreshListView = null;
	private FSBaseAdapter<MoreTypeItemView> mRefreshAdapter = null;
	private FSCycleView<FocusItemView> mFocusCycleView = null;
	/**
	 * Threshold for the scroll listener: the carousel auto-scrolls only while the first visible
	 * list index is 0 or 1.
	 */
	private final int FOCUS_AUTOCYCLE_CRITICAL_VALUE = 2;

	private FrameLayout mAdHome = null;
	private FSAdFloating mAdFloating = null;
	private FSAdFeed mAdFeed = null;
	private FSAdBllBase mAdBllFocusImg = null;
	private FSAdBllBase mAdBllFocusVideo = null;

	private HashMap<String, FSSectionView<FSBaseEntity.Content>> mSectionViews = new HashMap<String, FSSectionView<FSBaseEntity.Content>>();
	/**
	 * Block rows keyed by block id and refilled on every block rebuild; the focus-video ad
	 * callback looks rows up here by the ad's channel, and the network observer treats an empty
	 * map as no home data yet.
	 */
	private HashMap<String, BlockItemView> mBlockItems = new HashMap<String, BlockItemView>();
	/**
	 * Footer that currently holds the hot-app section, kept so a later refresh can remove it
	 * before adding a new one.
	 */
	private View mHotAppSectionView = null;

	/**
	 * True while a home request is pending; only onRequestHomePageDataEnd clears it.
	 */
	private boolean isRequestHomePageData = false;

	/**
	 * Makes the first home request happen once, on the first visible hint, instead of at creation.
	 */
	private boolean alreadyLoadView = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_home, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		CLASS_ACTION = getString(R.string.action_tab_homepage);
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume also runs for pages that are not on screen, so the carousel and floating ad
		// start only when the visible hint is set.
		if (getUserVisibleHint()) {
			startFocusAutoScroll();
			showFloatingAd();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		stopFocusAutoScroll();
	}

	@Override
	public void onDestroy() {
		// A failure while unregistering is swallowed so the rest of teardown still runs.
		try {
			FSNetMonitor.getInstance().delObserver(mNetObserver);
		} catch (Exception e) {
		}

		if (mAdFloating != null) {
			mAdFloating.destroy();
		}

		destroyFeed();

		if (mSectionViews != null) {
			mSectionViews.clear();
			mSectionViews = null;
		}

		if (mBlockItems != null) {
			mBlockItems.clear();
			mBlockItems = null;
		}

		if (mFocusCycleView != null) {
			mFocusCycleView.onDestory();
			mFocusCycleView = null;
		}

		super.onDestroy();
	}

	private void destroyFeed() {
		if (mAdFeed != null) {
			mAdFeed.destroy();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Becoming visible restarts the carousel and floating ad every time; becoming hidden only
		// stops the carousel.
		if (isVisibleToUser) {
			startFocusAutoScroll();
			showFloatingAd();

			if (!alreadyLoadView) {
				alreadyLoadView = true;
				requestHomePageData();
			}
		} else {
			stopFocusAutoScroll();
		}
	}

	private void startFocusAutoScroll() {
		if (mFocusCycleView != null) {
			mFocusCycleView.startAutoScroll();
		}
	}

	private void stopFocusAutoScroll() {
		if (mFocusCycleView != null) {
			mFocusCycleView.stopAutoScroll();
		}
	}

	/**
	 * Order matters: initView creates the list and carousel that initListener attaches to, and the
	 * network observer is registered last so its callback finds the list already set up.
	 */
	private void init() {
		View root = getView();
		initView(root);
		initListener(root);
		initData();

		try {
			FSNetMonitor.getInstance().addObserver(mNetObserver);
		} catch (Exception e) {
		}
	}

	private void initView(View root) {
		initAdHome();
		mRefreshListView = (PullToRefreshListView) root.findViewById(R.id.home_listview);
		addFocusCycleView();
	}

	private void initAdHome() {
		mAdHome = (FrameLayout) getView().findViewById(R.id.home_adhome);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mAdHome.getLayoutParams();
		int height = FSScreen.getScreenHeight(getActivity());
		// Places the ad container half a screen down; on a 1920-pixel-high screen the top margin
		// is 960.
		params.topMargin = (int) (height * 0.5);
		mAdHome.setLayoutParams(params);
	}

	@SuppressLint("InflateParams")
	private void addFocusCycleView() {
		// The carousel is inflated without a parent and added as a list header, so it scrolls with
		// the rows and sits above the blocks.
		View cycleView = LayoutInflater.from(getActivity()).inflate(R.layout.view_cycleview, null);
		mFocusCycleView = (FSCycleView<FocusItemView>) cycleView.findViewById(R.id.cycleview);
		mRefreshListView.getRefreshableView().addHeaderView(mFocusCycleView);
		mFocusCycleView.setOnItemClickListener(mCycleItemClickListener);
		mFocusCycleView.setOnCycleItemSelectedListener(mCycleItemSelectedListener);
	}

	private void initListener(View root) {
		mRefreshListView.setOnRefreshListener(mListViewRefreshListener);
		mRefreshListView.setOnScrollListener(mScrollListener);
	}

	private void initData() {
	}

	private void requestHomePageData() {
		// A call made while a request is pending sends nothing new; it clears the flag and
		// completes the pull indicator, so the next call requests again.
		if (isRequestHomePageData) {
			onRequestHomePageDataEnd();
		} else {
			isRequestHomePageData = true;
			FSLogcat.i(TAG, "requestHomePageData");
			// If the request cannot be started, the refresh is ended here so the pull indicator
			// does not stay open.
			try {
				FSDas.getInstance().get(FSDasReq.PO_HOME_V7, FSHttpParams.newParams(), mBlockDasHandler);
			} catch (FSDasException e) {
				onRequestHomePageDataEnd();
				FSLogcat.e(TAG, "requestHomePageData", e);
			}
		}
	}

	/**
	 * The floating ad object is created once and reused, and show runs on every resume or visible
	 * event; nothing happens until initAdHome has found the container.
	 */
	private void showFloatingAd() {
		if (mAdHome != null) {
			if (mAdFloating == null) {
				mAdFloating = new FSAdFloating(getActivity());
				mAdFloating.setOnClickListener(getOnFloatingClickListener());
			}
			mAdFloating.show(FSAd.Ad.AD_ICON, mAdHome);
		}
	}

	private OnAdClickListener getOnFloatingClickListener() {
		return new OnAdClickListener() {
			@Override
			public void onClick(AD ad) {
				FSOpen.OpenAd.getInstance().open(getActivity(), ad);
			}
		};
	}

	/**
	 * Implemented by a host activity that wants the hot-app channel; refreshAppStoreChannel hands
	 * it the channel after each hot-app response.
	 */
	public interface ResreshAppStoreChannel {
		void refreshAppStoreChannel(FSChannelsEntity.Channel channel);
	}

	/**
	 * requestHotApp passes this fragment to FSAppStoreStrategy, and a true flag here starts
	 * another hot-app request, which goes through the strategy check again.
	 */
	@Override
	public void refreshAppStore(boolean show) {
		if (show) {
			requestHotApp();
		}
	}

	private void requestHotApp() {
		// The hot-app list is requested only when the strategy allows the app store for this
		// activity.
		if (FSAppStoreStrategy.getInstance().showAppStore(getActivity(), this)) {
			try {
				FSDas.getInstance().get(FSDasReq.HOMEPAGE_HOT_APP, FSHttpParams.newParams(), mHotAppHandler);
			} catch (FSDasException e) {
				FSLogcat.e(TAG, "requestHotApp", e);
			}
		}
	}

	/**
	 * Called after home data is applied, or on some errors, so the focus-image and focus-video ads
	 * find the carousel and block rows already built.
	 */
	private void loadAd() {
		requestFocusImg();
		requestFocusVideo();
		loadFeedAd();
	}

	/**
	 * Each ad slot keeps its own FSAdBllBase, created once and reused on later refreshes.
	 */
	private void requestFocusImg() {
		if (mAdBllFocusImg == null) {
			mAdBllFocusImg = new FSAdBllBase();
		}
		mAdBllFocusImg.requestDeliver(FSAd.Ad.AD_FOCUS_IMG, getDeliverCallBackFocusImg());
	}

	private void requestFocusVideo() {
		if (mAdBllFocusVideo == null) {
			mAdBllFocusVideo = new FSAdBllBase();
		}
		mAdBllFocusVideo.requestDeliver(FSAd.Ad.AD_FOCUS_VIDEO, getDeliverCallBackFocusVideo());
	}

	private void loadFeedAd() {
		// Any previous feed is destroyed first, so only one feed object delivers rows.
		destroyFeed();

		mAdFeed = new FSAdFeed(getActivity());
		mAdFeed.setOnClickListener(new OnAdClickListener() {
			@Override
			public void onClick(AD ad) {
				FSOpen.OpenAd.getInstance().open(getActivity(), ad);
			}
		});
		mAdFeed.load(FSAd.Ad.AD_FEED, new LoadFeed() {
			@Override
			public void ready(View view, int position) {
				// Feed rows go in at the position the feed reports; if the block adapter does not
				// exist yet, the ad view is dropped.
				if (mRefreshAdapter != null) {
					// The plain MoreTypeItemView wrapper returns this same ad view as its row.
					MoreTypeItemView itemView = new MoreTypeItemView(view);
					mRefreshAdapter.add(itemView, position);
				}
			}
		});
	}

	/**
	 * The focus carousel is rebuilt first, then the old feed is destroyed before the rows are
	 * replaced; loadAd in the handler creates the next feed after this method returns.
	 */
	private void refreshHomePageData(FSHomePageEntity data) {
		refreshFocus(data.getFocus());
		destroyFeed();
		refreshBlocks(data.getBlocks());
		requestHotApp();
	}

	private void refreshFocus(List<Content> focuses) {
		OnItemLoadingView<FocusItemView> loadingView = new OnItemLoadingView<FocusItemView>() {
			@Override
			public View getView(View convertView, FocusItemView focusItem) {
				// If a focus item's view fails to build, an empty View is shown so the carousel
				// keeps working.
				View view = null;
				try {
					view = focusItem.getView(getActivity(), convertView);
				} catch (Exception e) {
					view = new View(getActivity());
				}
				return view;
			}
		};

		List<FocusItemView> focusItems = new ArrayList<FocusItemView>();
		// Entries whose movie template is UNKNOWN are left out of the carousel.
		for (Content content : focuses) {
			if (OpenMovie.Template.getTemplate(content.getTemplate()) != OpenMovie.Template.UNKNOWN) {
				focusItems.add(new FocusItemView(content));
			}
		}

		ViewGroup viewGroup = (ViewGroup) getActivity().findViewById(R.id.main_viewpager);
		mFocusCycleView.init(focusItems, loadingView, viewGroup, true);
	}

	private void refreshBlocks(List<Block> blocks) {
		// Cleared first because createMoreTypeItems refills it; when a block id appears twice, the
		// later row replaces the earlier one.
		mBlockItems.clear();
		List<MoreTypeItemView> itemViews = createMoreTypeItems(blocks);
		// The adapter is created and attached once; later refreshes reload its items, so the list
		// keeps the same adapter.
		if (mRefreshAdapter == null) {
			mRefreshAdapter = new FSBaseAdapter<MoreTypeItemView>(itemViews, new OnItemLoadingView<MoreTypeItemView>() {
				@Override
				public View getView(View convertView, MoreTypeItemView itemView) {
					return itemView.getView(convertView);
				}
			});
			mRefreshListView.setAdapter(mRefreshAdapter);
		} else {
			mRefreshAdapter.reload(itemViews);
		}
	}

	/**
	 * Blocks that yield no row are skipped, so the result can be shorter than blocks.
	 */
	private List<MoreTypeItemView> createMoreTypeItems(List<Block> blocks) {
		List<MoreTypeItemView> itemViews = new ArrayList<MoreTypeItemView>();
		MoreTypeItemView itemView = null;
		for (Block block : blocks) {
			itemView = createMoreTypeItems(block);
			if (itemView != null) {
				itemViews.add(itemView);
			}
		}
		return itemViews;
	}

	/**
	 * A block becomes a row only if it is non-null, its channel template is known and at least one
	 * content survives filtering; otherwise null is returned and nothing is put in mBlockItems.
	 */
	private MoreTypeItemView createMoreTypeItems(Block block) {
		MoreTypeItemView itemView = null;
		if (block != null) {
			FSBaseEntity.Channel channel = block.getChannel();
			if (channel != null && OpenChannel.Template.getTemplate(channel.getTemplate()) != OpenChannel.Template.UNKNOWN) {
				List<Content> contents = block.getContents();
				if (!Utils.isEmptyArray(contents)) {
					// drop contents whose template cannot be opened
					for (int i = 0; i < contents.size(); ++i) {
						// Removal edits the block's own list, and i-- rechecks the index the next
						// element shifts into; for [X, B, Y] with X and Y unknown, X is removed at
						// 0, B is then kept at 0 and Y is removed at 1, leaving [B].
						if (OpenMovie.Template.getTemplate(contents.get(i).getTemplate()) == OpenMovie.Template.UNKNOWN) {
							contents.remove(i--);
						}
					}
					if (!Utils.isEmptyArray(contents)) {
						itemView = new BlockItemView(block);
						mBlockItems.put(block.getId(), (BlockItemView) itemView);
					}
				}
			}
		}
		return itemView;
	}

	/**
	 * Reuses the section view passed in, or creates one if none is given, and returns null for a
	 * block with no contents; the column count comes from the block's template through
	 * FSMediaTemplate.
	 */
	private FSSectionView<Content> getSectionView(final Block block, FSSectionView<Content> view) {
		FSSectionView<Content> sectionView = null;
		if (block != null) {
			List<Content> contents = block.getContents();
			if (!Utils.isEmptyArray(contents)) {
				sectionView = view;
				if (sectionView == null) {
					sectionView = new FSSectionView<FSBaseEntity.Content>(getActivity());
				}
				setSectionViewHead(sectionView, block);
				// The item loader captures template, so every cell is built with the block's
				// template.
				final String template = block.getTemplate();
				int numColumns = FSMediaTemplate.getInstance(getActivity()).getNumColumns(template);
				sectionView.setNumColumns(numColumns);
				sectionView.setCompleteRow(true);
				sectionView.init(contents, new OnItemLoadingView<FSBaseEntity.Content>() {
					@Override
					public View getView(View convertView, Content content) {
						return FSMediaTemplate.getInstance(getActivity()).getView(convertView, content, template);
					}
				});
				setSectionViewItemClickListener(sectionView, block);
			}
		}
		return sectionView;
	}

	private void setSectionViewHead(FSSectionView<Content> sectionView, final Block block) {
		sectionView.setTitleText(block.getName());
		FSSectionView.OnHeadClickListener headClickListener = null;
		// The head's more control stays hidden and has no listener unless the channel has a
		// non-empty template other than NONE's name.
		int visibility = FSSectionView.GONE;
		final FSBaseEntity.Channel channel = block.getChannel();
		if (channel != null && !TextUtils.isEmpty(channel.getTemplate()) && !TextUtils.equals(channel.getTemplate(), OpenChannel.Template.NONE.name)) {
			visibility = FSSectionView.VISIBLE;
			headClickListener = new FSSectionView.OnHeadClickListener() {
				@Override
				public void onClick(HeadItem item) {
					// MORE, TITLE and ALL all open the channel; any other head item is ignored.
					switch (item) {
					case MORE:
					case TITLE:
					case ALL:
						// The channel's fields are copied one by one into an
						// FSChannelsEntity.Channel, the type passed to OpenChannel.open.
						FSChannelsEntity.Channel channel2 = new FSChannelsEntity.Channel();
						channel2.setTemplate(channel.getTemplate());
						channel2.setCode(channel.getCode());
						channel2.setId(channel.getId());
						channel2.setName(channel.getName());
						FSOpen.OpenChannel.getInstance().open(getActivity(), channel2);
						FSLogger.getInstance().logi(LT.ACTION, CLASS_ACTION + "->" + channel.getName() + "->更多");
						break;
					}
				}
			};
		}
		sectionView.setMoreVisibility(visibility);
		sectionView.setOnClickListener(headClickListener);
	}

	private void setSectionViewItemClickListener(FSSectionView<Content> sectionView, final Block block) {
		sectionView.setOnItemClickListener(new OnBlockItemClickListener<FSBaseEntity.Content>() {
			@Override
			public void onItemClick(Content content) {
				FSLogger.getInstance().logi(LT.ACTION, CLASS_ACTION + "->" + block.getName() + "->" + content.getMid() + "|" + content.getName());
				// Items tagged with an AD, which the focus-video callback inserts, open the ad and
				// report a click instead of opening a movie; with no channel, the movie opens with
				// an empty channel id and code.
				if (!reportClickAdForContent(content, false)) {
					FSBaseEntity.Channel channel = block.getChannel();
					String channelId = "";
					String channelCode = "";
					if (channel != null) {
						channelId = channel.getId();
						channelCode = channel.getCode();
					}
					FSOpen.OpenMovie.getIntance().open(getActivity(), content.getTemplate(), content.getMid(), channelId, channelCode, content.getUrl());
				}
			}
		});
	}

	/**
	 * Returns true for any content that carries a tag, even when opening or reporting throws, so
	 * tagged content never reaches the movie opener; reportOnly skips opening and only reports.
	 */
	private boolean reportClickAdForContent(Content content, boolean reportOnly) {
		boolean report = false;
		if (content.getTag() != null) {
			try {
				AD ad = (AD) content.getTag();
				if (!reportOnly) {
					FSOpen.OpenAd.getInstance().open(getActivity(), ad);
				}
				FSAdReport.getInstance().reportClicks(ad.getMonitor().getClick());
			} catch (Exception e) {
				FSLogcat.e(TAG, "reportClickAdForContent", e);
			}
			report = true;
		}
		return report;
	}

	@SuppressLint("InflateParams")
	private void refreshHotApp(FSHotAppEntity hotAppEntity) {
		// A null entity changes nothing; a non-null one updates the activity's app-store channel
		// even when the app list is empty, but the footer is replaced only when there are apps, so
		// an empty list leaves the old footer in place.
		if (hotAppEntity != null) {
			refreshAppStoreChannel(hotAppEntity);
			List<HotApp> hotapps = hotAppEntity.getHotapps();
			if (!Utils.isEmptyArray(hotapps)) {
				// Guarded because on the first call there is no footer yet.
				try {
					mRefreshListView.getRefreshableView().removeFooterView(mHotAppSectionView);
				} catch (Exception e) {
				}
				mHotAppSectionView = LayoutInflater.from(getActivity()).inflate(R.layout.view_home_blocks, null, false);
				mRefreshListView.getRefreshableView().addFooterView(mHotAppSectionView);
				FSSectionView<HotApp> sectionView = (FSSectionView<HotApp>) mHotAppSectionView.findViewById(R.id.section_view);
				sectionView.setTitleText(R.string.hot_app);
				sectionView.setMoreVisibility(TextUtils.isEmpty(hotAppEntity.getUrl()) ? View.GONE : View.VISIBLE);
				// Hot apps always use four columns, and the more control shows only when the
				// entity has a URL.
				sectionView.setNumColumns(4);
				sectionView.setCompleteRow(true);
				sectionView.init(hotapps, new OnItemLoadingView<FSHotAppEntity.HotApp>() {
					@Override
					public View getView(View view, HotApp hotApp) {
						return FSHotAppTemplate.getInstance(getActivity()).getView(view, hotApp, FSHotAppTemplate.Template.HOTAPP);
					}
				});
				setHotAppListener(sectionView, hotAppEntity);
			}
		}
	}

	private void refreshAppStoreChannel(FSHotAppEntity hotAppEntity) {
		// Only an activity that implements ResreshAppStoreChannel receives the channel; any other
		// activity is skipped.
		if (getActivity() instanceof ResreshAppStoreChannel) {
			ResreshAppStoreChannel refreshMenu = (ResreshAppStoreChannel) getActivity();
			refreshMenu.refreshAppStoreChannel(hotapp2Channel(hotAppEntity));
		}
	}

	private void setHotAppListener(FSSectionView<HotApp> sectionView, final FSHotAppEntity hotAppEntity) {
		sectionView.setOnClickListener(new FSSectionView.OnHeadClickListener() {
			@Override
			public void onClick(HeadItem item) {
				switch (item) {
				case MORE:
				case TITLE:
				case ALL:
					FSLogger.getInstance().logi(LT.ACTION, CLASS_ACTION + "->热门应用->更多");
					FSChannelsEntity.Channel channel = hotapp2Channel(hotAppEntity);
					// The more action opens the hot-app channel with url_bottom replacing the URL
					// that hotapp2Channel set.
					channel.setUrl(hotAppEntity.getUrl_bottom());
					FSOpen.OpenChannel.getInstance().open(getActivity(), channel);
					break;
				}
			}
		});
		sectionView.setOnItemClickListener(new OnBlockItemClickListener<FSHotAppEntity.HotApp>() {
			@Override
			public void onItemClick(HotApp hotApp) {
				FSLogger.getInstance().logi(LT.ACTION, CLASS_ACTION + "->热门应用->" + hotApp.getName());
				// Clicking an item reports it to the tracking receiver and queues a download under
				// the "hotapp" key with the app's link, name and icon.
				FSAdReport.getInstance().reportClick(Receiver.OBRILOR, hotApp.getReport());
				AppDld.getInstance().addTask("hotapp", hotApp.getLink(), hotApp.getName(), hotApp.getIcon());
			}
		});
	}

	/**
	 * An empty template becomes APP's name and an empty title becomes the hot_app string; the URL
	 * is copied as given.
	 */
	private FSChannelsEntity.Channel hotapp2Channel(FSHotAppEntity hotAppEntity) {
		FSChannelsEntity.Channel channel = new FSChannelsEntity.Channel();
		String template = hotAppEntity.getTemplate();
		if (TextUtils.isEmpty(template)) {
			template = OpenChannel.Template.APP.name;
		}
		channel.setTemplate(template);
		String name = hotAppEntity.getTitle();
		if (TextUtils.isEmpty(name)) {
			name = getActivity().getString(R.string.hot_app);
		}
		channel.setName(name);
		channel.setUrl(hotAppEntity.getUrl());
		return channel;
	}

	private RequestDeliverCallBack getDeliverCallBackFocusImg() {
		return new RequestDeliverCallBack() {
			@Override
			public void onSuccess(AD firstItem, List<AD> all) {
				// Ads that arrive after the carousel is gone are ignored.
				if (mFocusCycleView != null) {
					try {
						FSAdCommon.sortAdList(all);
						ArrayList<Current<FocusItemView>> currents = new ArrayList<FSRefreshAdapterCallBack.Current<FocusItemView>>(all.size());
						// The limit starts at the carousel's current size and rises by one per ad,
						// since each earlier ad makes the carousel one item longer; with 4 items
						// and two ads the limits are 4 then 5, so ads with location 10 land at 4
						// and 5.
						int maxLocation = mFocusCycleView.getCount();
						int location = 0;
						AD focusAd = null;
						FSRefreshAdapterCallBack.Current<FocusItemView> current = null;
						for (int index = 0; index < all.size(); ++index) {
							focusAd = all.get(index);
							location = getFocusLocation(focusAd, maxLocation++);
							current = new Current<FocusItemView>();
							current.position = location;
							current.t = new FocusItemAdView(getActivity(), focusAd);
							// When cancelled partway, nothing is added; otherwise all positions
							// are collected first and added together by addCurrentAll.
							if (isCancel()) {
								currents.clear();
								return;
							} else {
								currents.add(current);
							}
						}
						mFocusCycleView.addCurrentAll(currents);
					} catch (Exception e) {
						FSLogcat.e(TAG, "RequestDeliverCallBack.FocusImg", e);
					}
				}
			}

			@Override
			public void onFailed(String errMsg) {
				FSLogcat.d(TAG, errMsg);
			}
		};
	}

	private RequestDeliverCallBack getDeliverCallBackFocusVideo() {
		return new RequestDeliverCallBack() {
			@Override
			public void onSuccess(AD firstItem, List<AD> all) {
				try {
					FSAdCommon.sortAdList(all);
					int location = 0;
					Content content = null;
					BlockItemView blockItem = null;
					for (AD focusAd : all) {
						// Ads whose channel matches no block id built in this refresh are skipped.
						if (mBlockItems.containsKey(focusAd.getChannel())) {
							blockItem = mBlockItems.get(focusAd.getChannel());
							// The limit is the block's current count, so location 1 puts the ad
							// first and any larger value is capped at the end.
							location = getFocusLocation(focusAd, blockItem.getCount());
							content = ad2Content(focusAd);
							if (isCancel()) {
								return;
							} else {
								blockItem.update(content, location);
							}
							// Exposure is reported only after the content is inserted, and never
							// once the callback is cancelled.
							reportExposesAdForContent(content);
						}
					}
				} catch (Exception e) {
					FSLogcat.e(TAG, "RequestDeliverCallBack.FocusVideo", e);
				}
			}

			@Override
			public void onFailed(String errMsg) {
				FSLogcat.e(TAG, errMsg);
			}
		};
	}

	/**
	 * Like the click variant, returns true for any tagged content even if the report fails.
	 */
	private boolean reportExposesAdForContent(Content content) {
		boolean report = false;
		if (content.getTag() != null) {
			try {
				AD ad = (AD) content.getTag();
				FSAdReport.getInstance().reportExposes(ad.getMonitor().getView(), 0);
			} catch (Exception e) {
				FSLogcat.e(TAG, "reportExposesAdForContent", e);
			}
			report = true;
		}
		return report;
	}

	/**
	 * Turns a 1-based location into an index clamped to [0, maxLocation]; location 3 gives 2, 0
	 * gives 0, and 9 with maxLocation 5 gives 5.
	 */
	private int getFocusLocation(AD focusAd, int maxLocation) {
		int location = focusAd.getLocation() - 1;
		if (location < 0) {
			location = 0;
		}
		if (location > maxLocation) {
			location = maxLocation;
		}
		return location;
	}

	/**
	 * The material fills the focus, still and poster images, the description fills both aword and
	 * update, and the AD is kept as the tag so the click and exposure code can recognise the item.
	 */
	private Content ad2Content(AD ad) {
		Content content = new Content();
		content.setName(ad.getTitle());
		content.setFocus(ad.getMaterial());
		content.setStill(ad.getMaterial());
		content.setPoster(ad.getMaterial());
		content.setTemplate(ad.getOpen_type());
		content.setUrl(ad.getLink());
		content.setAword(ad.getDesc());
		content.setUpdate(ad.getDesc());
		content.setTag(ad);
		return content;
	}

	/**
	 * The shared end of every home request path: success, failure, a failed start, or a skipped
	 * call.
	 */
	private void onRequestHomePageDataEnd() {
		isRequestHomePageData = false;
		mRefreshListView.onRefreshComplete();
	}

	/**
	 * Row wrapper for the block adapter; this base form returns the view it was built with, as
	 * used for feed ad rows.
	 */
	public static class MoreTypeItemView {
		protected View oldView = null;

		private boolean usable = true;

		public MoreTypeItemView() {
		}

		public MoreTypeItemView(View view) {
			oldView = view;
		}

		/**
		 * After this call, useOld() returns false.
		 */
		public

		void unusable() {
			usable = false;
		}

		public View getView(View view) {
			return useOld() ? oldView : oldView;
		}

		protected boolean useOld() {
			return usable && (oldView != null);
		}
	}

	/**
	 * Row for one block; it is an inner class because it builds its view through the fragment's
	 * getSectionView and notifies mRefreshAdapter.
	 */
	public class BlockItemView extends MoreTypeItemView {
		private Block mBlock = null;

		public BlockItemView(Block block) {
			mBlock = block;
		}

		/**
		 * If a section view is held, the content goes straight into it; otherwise it is inserted
		 * into the block's list and the adapter redraws, which rebuilds the section from that
		 * list. This constructor leaves oldView unset, so the list path runs unless oldView is
		 * assigned elsewhere. Errors in either path are swallowed.
		 */
		protected void update(Content content, int position) {
			if (useOld()) {
				try {
					getBlockView().add(content, position);
				} catch (Exception e) {
				}
			} else {
				try {
					mBlock.getContents().add(position, content);
					mRefreshAdapter.notifyDataSetChanged();
				} catch (Exception e) {
				}
			}
		}

		/**
		 * Mirrors update: counts the held view or the block's list, and returns 0 when the list
		 * cannot be read.
		 */
		protected int getCount() {
			if (useOld()) {
				return getBlockView().getCount();
			} else {
				try {
					return mBlock.getContents().size();
				} catch (Exception e) {
				}
			}
			return 0;
		}

		private FSSectionView<Content> getBlockView() {
			return (FSSectionView<Content>) oldView;
		}

		/**
		 * A recycled view is reused only if it is an FSSectionView; the result may be null when
		 * the block has no contents.
		 */
		@Override
		public View getView(View view) {
			FSSectionView<Content> sView = null;
			if (view != null) {
				if (view instanceof FSSectionView<?>) {
					sView = (FSSectionView<Content>) view;
				}
			}
			return getSectionView(mBlock, sView);
		}
	}

	/**
	 * Logs the click with the position and the item's id and name, then leaves opening to the
	 * focus item.
	 */
	private OnCycleItemClickListener<FocusItemView> mCycleItemClickListener = new OnCycleItemClickListener<FocusItemView>() {
		@Override
		public void onItemClick(FocusItemView focusItem, int position) {
			Content content = focusItem.getContent();
			FSLogger.getInstance().logi(LT.ACTION, CLASS_ACTION + "->焦点图->" + position + "|" + content.getMid() + "|" + content.getName());
			focusItem.click(getActivity());
		}
	};

	/**
	 * Each time the carousel selects an item, that item reports its view.
	 */
	private OnCycleItemSelectedListener<FocusItemView> mCycleItemSelectedListener = new OnCycleItemSelectedListener<FocusItemView>() {
		@Override
		public void onItemSelected(FocusItemView focusItem, int position) {

			focusItem.reportView(getActivity());
		}
	};

	private FSHandler mBlockDasHandler = new FSHandler() {
		@Override
		public void onSuccess(SResp sresp) {
			// A failed cast or rebuild is swallowed so the refresh still ends below.
			try {
				refreshHomePageData((FSHomePageEntity) sresp.getEntity());
			} catch (Exception e) {
			}
			// Ads load for network responses and for fresh cache entries, but not for an expired
			// cache entry.
			if (sresp.getType() != Type.CACHE || !sresp.isExpired()) {
				loadAd();
			}
			onRequestHomePageDataEnd();
			FSLogcat.i(TAG, "onSuccess-requestdata");
		}

		@Override
		public void onFailed(EResp eresp) {
			FSLogcat.e(TAG, "errorMsg-" + eresp.getErrMsg());

			// Code 100 only shows the network-unavailable message; 101 and 103 still load ads and
			// show the server's message; any other code just ends the refresh.
			switch (eresp.getErrCode()) {
			case 100: {
				showToast(R.string.error_msg_network_notavailable);
			}
				break;
			case 101:
			case 103: {
				loadAd();
				showToast(eresp.getErrMsg());
			}
				break;
			}
			onRequestHomePageDataEnd();
		}
	};

	private FSHandler mHotAppHandler = new FSHandler() {
		// Errors while building the footer are swallowed, and a failed request is only logged.
		@Override
		public void onSuccess(SResp sresp) {
			try {
				refreshHotApp((FSHotAppEntity) sresp.getEntity());
			} catch (Exception e) {
			}
		}

		@Override
		public void onFailed(EResp eresp) {
			FSLogcat.e(TAG, eresp.getErrMsg());
		};
	};

	private OnRefreshListener<ListView> mListViewRefreshListener = new OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			FSLogger.getInstance().logi(LT.ACTION, CLASS_ACTION + "->下拉刷新");
			requestHomePageData();
		}
	};

	private OnScrollListener mScrollListener = new OnScrollListener() {
		private int firstVisibleItem = 0;

		// Image loading pauses while the list moves and resumes when it stops; only on stopping is
		// the carousel started or stopped, using the last first-visible index recorded by
		// onScroll.
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_FLING:
				ImageLoader.getInstance().pause();
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				ImageLoader.getInstance().pause();
				break;
			case OnScrollListener.SCROLL_STATE_IDLE:
				ImageLoader.getInstance().resume();

				if (firstVisibleItem < FOCUS_AUTOCYCLE_CRITICAL_VALUE) {
					startFocusAutoScroll();
				} else {
					stopFocusAutoScroll();
				}

				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			this.firstVisibleItem = firstVisibleItem;
		}
	};

	private FSNetObserver mNetObserver = new FSNetObserver() {

		// Requests again when the network comes back and no block rows exist yet, for example
		// after a first load that failed offline.
		@Override
		public void notify(NetAction action) {
			if (action.isAvailable() && Utils.isEmptyMap(mBlockItems)) {
				requestHomePageData();
			}
		}
	};

	protected void showToast(int id) {
		Toast.makeText(getActivity(), id, Toast.LENGTH_SHORT).show();
	}

	protected void showToast(String str) {
		Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
	}
}
