/*
 * Shows a channel's media as a filterable, paged, pull-to-refresh list. It first fetches the
 * channel's filter and order options and builds them twice: once in a list header and once in a
 * floating bar that appears after the header scrolls away. The selected filter and order ids are
 * kept in one map, which is sent with every media request. Media pages arrive in onRequestSuccess,
 * which accepts only responses for the most recently sent URL and advances the page counter.
 * Requests start only while the fragment is visible, and when no filter ids exist yet the filters
 * are loaded first.
 */
package com.obrilor.video.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.obrilor.fwidget.widget.FSErrorView;
import com.obrilor.fwidget.widget.FSErrorView.OnRetryClick;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.activity.MediaInfoActivity;
import com.obrilor.video.adapter.BaseAdapterEx;
import com.obrilor.video.adapter.BaseAdapterEx.IGetViewCallback;
import com.obrilor.video.adapter.RecommendAdapter;
import com.obrilor.video.adapter.RecommendAdapterStill;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.das.FSHandler.SResp;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSBaseEntity.FilterOpt;
import com.obrilor.video.entity.FSBaseEntity.Media;
import com.obrilor.video.entity.FSBaseEntity.OrderOpt;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.entity.FSMediaFiltersEntity;
import com.obrilor.video.entity.FSMediaRetrievalEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.mobile.FSAphoneApp;
import com.obrilor.video.utils.FSOpen;
import com.obrilor.video.widget.FSFilterView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhadui.jl.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 频道搜索界面
 */
public class ChannelSearchFragment extends ChannelBaseFragment {

	/**
	 * Pull-to-refresh wrapper; mRealListView is the inner ListView that holds the header and
	 * receives the touch and scroll listeners.
	 */
	private PullToRefreshListView mListView;
	/**
	 * Filter view in the floating bar of the fragment layout; mFilterView is its twin inside the
	 * list header.
	 */
	private FSFilterView mFSFilterView;
	private BaseAdapterEx<FSBaseEntity.Media> mNormalMediaAdapter;
	/**
	 * Stays null until the first non-empty page arrives; the adapter is built from this list and
	 * refreshed after it is cleared or appended.
	 */
	private List<Media> mMediaList;
	/**
	 * Root of the floating bar, shown only while two or more list rows are scrolled off the top.
	 */
	private LinearLayout mFiltrateRootView;
	/**
	 * Full floating filter panel; inside the bar it alternates with mParamParentView so that only
	 * one of the two is visible.
	 */
	private LinearLayout mFiltrateParentView;
	/**
	 * Row of buttons summarising the chosen order and filters; touching it opens the full panel.
	 */
	private LinearLayout mParamParentView;
	private LinearLayout mRadioBtnView;
	
	/**
	 * Position that last triggered a prefetch, so the same row being drawn again does not request
	 * the page twice; pull-to-refresh resets it to 0.
	 */
	private int lastLoadPos = 0;
	/**
	 * URL returned for the last media request; responses with any other URL are ignored.
	 */
	private String mUrl = null;
	private boolean mIsVisibleToUser = false;
	/**
	 * Set while a filter request is in flight so that repeated triggers do not start a second one;
	 * both filter callbacks clear it.
	 */
	private boolean isLoadingFilter = false;
	/**
	 * Tells the filter success handler to send the first media request once filters have been
	 * built.
	 */
	private boolean isReloadFilter = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {

		super.setUserVisibleHint(isVisibleToUser);
		try {
			mIsVisibleToUser = isVisibleToUser;
			if (isVisibleToUser) {
				if (mMediaList == null || mMediaList.size() == 0) {
					if (mParamIds == null || mParamIds.isEmpty()) {
						reLoadFilter();
					} else {
						FSLogcat.d("ChannelBaseFragment", "isVisibleToUser---->" + isVisibleToUser + " ChannelSearchFragment reFresh()");
						reFresh();
					}
				}
			} else {
				FSLogcat.d("ChannelBaseFragment", "isVisibleToUser--->" + isVisibleToUser);
			}
		} catch (Exception e) {
			FSLogcat.e("ChannelBaseFragment", "setUserVisibleHint(boolean isVisibleToUser)  ", e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_channel_search, container, false);
		return view;
	}
	
	public void reLoadFilter() {
		if (!isLoadingFilter) {
			isLoadingFilter = true;
			isReloadFilter = true;
			loadFilterData();
		}
	}
	
	/**
	 * Creates the adapter lazily on the first data, using the still-image variant for the CSTILL
	 * template; later calls only notify it of changes.
	 */
	private void updateGridViewData() {
		FSLogcat.d("ChannelBaseFragment", "updateGridViewData");
		if (mNormalMediaAdapter == null) {
			if(mTemplate == FSOpen.OpenChannel.Template.CSTILL){
			    mNormalMediaAdapter = new RecommendAdapterStill(FSAphoneApp.mFSAphoneApp, mMediaList, mIGetViewCallback);
			    FSLogcat.d("ChannelBaseFragment", "CSTILL template");
			}else{
				mNormalMediaAdapter = new RecommendAdapter(FSAphoneApp.mFSAphoneApp, mMediaList, mIGetViewCallback);
				FSLogcat.d("ChannelBaseFragment", "MEDIA template");
			}
			
			mNormalMediaAdapter.reSetData();
			mListView.setAdapter(mNormalMediaAdapter);
		} else {
			mNormalMediaAdapter.notifyDataSetChanged();
		}
	}

	private IGetViewCallback mIGetViewCallback = new IGetViewCallback() {

		@Override
		public void getPosition(int position) {
			// Prefetches when the adapter draws the row half a page before the end. Example: with
			// 40 items and pageSize 20, drawing row 30 while lastLoadPos < 30 sets lastLoadPos to
			// 30 and quietly requests the next page.
			int firsPos = mMediaList.size() - pageSize / 2;
			if (position == firsPos && lastLoadPos < firsPos) {
				lastLoadPos = firsPos;
				isQuietRequest = true;
				loadData(); // 下一页面
			}
		}
	};
	private int mFirstVisibleItem = 0;

	private OnScrollListener mOnScrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					ImageLoader.getInstance().resume();
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					ImageLoader.getInstance().pause();
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					ImageLoader.getInstance().pause();
					break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			mFirstVisibleItem = firstVisibleItem;
			// Once two rows starting with the header have scrolled off, the floating bar shows the
			// summary row. Otherwise the header filters are in view, so the whole bar is hidden.
			if (firstVisibleItem >= 2) {
				mFiltrateRootView.setVisibility(View.VISIBLE);
				mParamParentView.setVisibility(View.VISIBLE);
				mFiltrateParentView.setVisibility(View.GONE);
			} else {
				mFiltrateRootView.setVisibility(View.GONE);
				mFiltrateParentView.setVisibility(View.GONE);
			}

			// Loads more when the last visible row reaches the second-to-last item, but only after
			// an upward swipe. Example: total 22, first 15, visible 6 gives 21 >= 21.
			if (totalItemCount > 0 && ((firstVisibleItem + visibleItemCount) >= (totalItemCount - 1)) && !mDown) {
				isQuietRequest = false;
				loadMore();
			}
		}
	};

	/**
	 * 筛选条件改变之后，重新加载数据
	 */
	public void onFilterChanged(HashMap<String, String> kvs, HashMap<String, FilterOpt> params,
			FSBaseEntity.OrderOpt orderOpt, List<FSBaseEntity.Filter> filterList) {
		// A filter change always restarts from page 1. kvs becomes the parameter map that loadData
		// sends; while the fragment is hidden it is only stored.
		isQuietRequest = false;
		mParamIds = kvs;
		mCurrentPage = 1;
		if (mParamIds != null && !mParamIds.isEmpty()) {
			updateFilterView(params, orderOpt, filterList);
		}

		if (mIsVisibleToUser) {
			mState = STATE.LOADING;
			this.onRequestData();
		} else {
			FSLogcat.d("ChannelBaseFragment", "界面没显示，不用请求");
		}
	}

	/**
	 * 更新筛选结果显示
	 */
	private void updateFilterView(HashMap<String, FilterOpt> params, OrderOpt orderOpt, List<FSBaseEntity.Filter> filterList) {
		try {
			// Rebuilds the summary with the order name first, then each filter in server order
			// with its selected option name preceded by a divider. Options whose id is "0" are
			// left out.
			mParamParentView.removeAllViews();
			if (orderOpt != null) {
				mParamParentView.addView(getFilterView(orderOpt.getName()));
			}

			if (filterList != null && filterList.size() > 0) {
				for (int i = 0; i < filterList.size(); i++) {
					FilterOpt filterOpt = params.get(filterList.get(i).getCode());
					if (filterOpt != null && filterOpt.getId() != null && !filterOpt.getId().equals("0")) {
						mParamParentView.addView(getDividerView());
						mParamParentView.addView(getFilterView(filterOpt.getName()));
					}
				}
			}
		} catch (Exception e) {
			FSLogcat.e("ChannelBaseFragment", "updateFilterView", e);
		}
	}

	/**
	 * 分割线
	 */
	private View getDividerView() {
		// Same divider as between order buttons: 1 px wide and a third of the order button row
		// height.
		int dividerHeight = (int) getResources().getDimension(R.dimen.order_btn_layout_height) / 3;
		View divider = new View(mActivity);
		LinearLayout.LayoutParams dividerParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		dividerParam.width = 1;
		dividerParam.height = dividerHeight;
		divider.setLayoutParams(dividerParam);
		int color = getResources().getColor(R.color.separator_line_color);
		divider.setBackgroundColor(color);
		return divider;
	}

	/**
	 * 按钮文字
	 */
	private View getFilterView(String name) {
		// Summary buttons share the bar's touch listener, so touching one opens the full panel.
		Button btn = new Button(mActivity);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		param.setMargins(0, 0, 2, 0);
		int color = getResources().getColor(R.color.filter_text_color);
		btn.setLayoutParams(param);
		btn.setText(name);
		btn.setTextSize(14F);
		btn.setTextColor(color);
		btn.setBackgroundColor(getResources().getColor(R.color.transparent));
		btn.setOnTouchListener(mOnFiltrateViewTouchListener);
		return btn;
	}

	/**
	 * 加载数据
	 */
	@Override
	protected boolean loadData() {
		// Returns whether a request was sent. Page 1 is always sent (a refresh or filter change).
		// Later pages are sent only when they differ from mLastRequestPage, so the scroll,
		// prefetch and last-item triggers together send one request per page.
		boolean isWork = true;
		if (mParamIds != null && !mParamIds.isEmpty()) {
			try {
				if (mCurrentPage != 1) {
					if (mCurrentPage != mLastRequestPage) {
						mLastRequestPage = mCurrentPage;
						sendRequest();
					} else {
						isWork = false;
						FSLogcat.d("ChannelBaseFragment", "过虑掉重复的请求 : " + "mCurrentPage=" + mCurrentPage + "  mLastRequestPage=" + mLastRequestPage);
					}
				} else {
					sendRequest();
				}
			} catch (Exception e) {
				isWork = false;
				FSLogcat.e("ChannelBaseFragment", "loadData", e);
			}
		} else {
			isWork = false;
			FSLogcat.d("ChannelBaseFragment", "filter rquest failed");
			if (mFSErrorView != null) {
				mFSErrorView.show(0);
			}
		}
		return isWork;

	}

	/**
	 * Sends the channel, the page number and every selected filter/order id, and stores the URL
	 * that onRequestSuccess matches against. On failure only a log is written and mUrl keeps its
	 * earlier value.
	 */
	private void sendRequest() {
		try {
			mUrl = FSDas.getInstance().get(
					FSDasReq.PM_MEDIA_RETRIEVAL,
					FSHttpParams.newParams().put("channel", mChannelId)
							.put("pg", "" + mCurrentPage)
							.put(mParamIds), mDasHandler);
			FSLogcat.d("ChannelBaseFragment", mUrl);
		} catch (FSDasException e) {
			FSLogcat.e("ChannelBaseFragment", "sendRequest", e);
		}
	}

	@Override
	protected void initView() {
		// Requires the inflated layout. The header is added as not selectable, and the touch
		// listener records the swipe direction that gates load-more.
		View root = getView();
		this.mListView = (PullToRefreshListView) root.findViewById(R.id.channel_search_listview);
		mFiltrateRootView = (LinearLayout) root.findViewById(R.id.filtrate_root_view);
		mParamParentView = (LinearLayout) root.findViewById(R.id.param_parent_view);
		mFiltrateParentView = (LinearLayout) root.findViewById(R.id.filtrate_parent_view);
		mRadioBtnView = (LinearLayout) root.findViewById(R.id.radio_btn_view);
		mFSFilterView = (FSFilterView) root.findViewById(R.id.filter_view_channel_search);
		mFSErrorView = (FSErrorView) root.findViewById(R.id.fs_error_view_search);
		mLoadMoreContainer = (LinearLayout) root.findViewById(R.id.load_more_container_search);
		mLoadingContainer = (LinearLayout) root.findViewById(R.id.loading_container_search);

		mRealListView = (ListView) mListView.findViewById(android.R.id.list);
		if (mRealListView != null) {
			mRealListView.setOnTouchListener(mOnTouchListener);
			mRealListView.addHeaderView(getHeadView(), null, false);
			mRealListView.setOnScrollListener(mOnScrollListener);
		}
	}
	
	/**
	 * 筛选按钮点击事件
	 */
	public void onFilterBtnClick() {

		// The toggle between the summary and the full panel only happens while the floating bar is
		// showing.
		try {
			if (mParamParentView != null && mFiltrateParentView != null) {
				if (mFirstVisibleItem >= 2) {
					if (mParamParentView.getVisibility() == View.VISIBLE) {
						mParamParentView.setVisibility(View.GONE);
						mFiltrateParentView.setVisibility(View.VISIBLE);
					} else {
						mParamParentView.setVisibility(View.VISIBLE);
						mFiltrateParentView.setVisibility(View.GONE);
					}
				}
			}
		} catch (Exception e) {
			FSLogcat.e("ChannelBaseFragment", "onFilterBtnClick", e);
		}

	}

	ListView mRealListView;
	private View mChannelSearchFilterView;
	private FSFilterView mFilterView;
	private FSMediaFiltersEntity mFilter;
	/**
	 * Selected id per filter code, plus the order code with its selected option id. After the
	 * first updateFiltersParam this same map is also held by mParamIds, so edits here change the
	 * next request.
	 */
	private HashMap<String, String> mParamsId = new HashMap<String, String>();
	/**
	 * Selected option per filter code, used to label the summary row.
	 */
	private HashMap<String, FilterOpt> mParams = new HashMap<String, FSBaseEntity.FilterOpt>();
	private HashMap<String, String> mParamIds;
	/**
	 * Used only to place the prefetch trigger half a page before the end.
	 */
	private int pageSize = 20;
	private LinearLayout mRadioBtnLayout;

	private View getHeadView() {
		// Inflates a fresh header on each call and keeps its filter view and order button row for
		// the filter success handler.
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mChannelSearchFilterView = inflater.inflate(R.layout.channel_search_filter_layout, null);
		mFilterView = (FSFilterView) mChannelSearchFilterView.findViewById(R.id.filter_view_channel_media);
		mRadioBtnLayout = (LinearLayout) mChannelSearchFilterView.findViewById(R.id.radio_btn_layout);
		return mChannelSearchFilterView;
	}

	/**
	 * 加载筛选数据
	 */
	private void loadFilterData() {
		// Nothing is requested while mChannelId is null.
		try {
			if (mChannelId != null) {
				FSDas.getInstance().get(
						FSDasReq.PM_MEDIA_FILTERS,
						FSHttpParams.newParams().put("channel", mChannelId),
						mFiltersDasHandler);
			}
		} catch (FSDasException e) {
			FSLogcat.e("ChannelBaseFragment", "loadFilterData", e);
		}
	}

	/**
	 * 获取筛选UI界面
	 */
	private FSHandler mFiltersDasHandler = new FSHandler() {
		@Override
		public void onSuccess(SResp sresp) {
			// Seeds mParamsId with each filter's server-selected id and the selected order id.
			// Both order button rows and both filter views are then built from the same data, so
			// their positions line up for mSelectedPos and the mirrored selection. Only a reload
			// triggers the media request.
			isLoadingFilter = false;
			try {
				mFilter = (FSMediaFiltersEntity) sresp.getEntity();
				if (mFilter != null) {
					mParamsId = getInitialFilters(mFilter.getFilters());
					FSBaseEntity.Order order = mFilter.getOrders();
					if (order != null && mParamsId != null) {
						mParamsId.put(order.getCode(), order.getSelected());
					}
					createOrderBtn(mRadioBtnLayout, order, mHeaderOrderBtnList);

					initFilterView(mFilter.getFilters(), mFilterView, true);
					createOrderBtn(mRadioBtnView, order, mFloatingOrderBtnList);
					initFilterView(mFilter.getFilters(), mFSFilterView, false);
					if (isReloadFilter) {
						updateFiltersParam();
						isReloadFilter = false;
					}
				}
			} catch (Exception e) {
				FSLogcat.e("ChannelBaseFragment", e.getMessage());
				isLoadingFilter = false;
			}
		}

		@Override
		public void onFailed(EResp eresp) {
			// isLoadingFilter is cleared first so that retry or a later trigger can start a new
			// filter load. Error code 103 also toasts the server message.
			isLoadingFilter = false;
			if (eresp.getErrCode() == 103) {
				if (getActivity() != null)
					Toast.makeText(getActivity(), eresp.getErrMsg(), Toast.LENGTH_SHORT).show();
				mFSErrorView.show(1);
			} else if (eresp.getErrCode() == 100) {
				mFSErrorView.show(0);
			} else {
				mFSErrorView.show(1);
			}
		}

	};
	
	/**
	 * 筛选监听事件，重新加载筛选数据
	 */
	private FSFilterView.FSOnFilteredChangListener mFSOnFilteredChangListener1 = new FSFilterView.FSOnFilteredChangListener() {

		@Override
		public void OnFilterChanged(HashMap<String, FilterOpt> params, HashMap<String, Integer> posMap) {
			try {
				// Applies a change made in the header and mirrors its positions into the floating
				// view. The flag is cleared before the mirror so that, if the floating view
				// reports the change back, that report only resets the flag instead of requesting
				// again.
				if (setChecked) {
					setParam(params);
					setChecked = false;
					mFSFilterView.setChecked(posMap);
				} else {
					setChecked = true;
				}
				
				
			} catch (Exception e) {
				FSLogcat.e("ChannelBaseFragment", "OnFilterChanged", e);
			}
		}

		@Override
		public void OnFilterChangedId(HashMap<String, String> kvs) {
		}
	};
	/**
	 * Shared by both filter listeners so that a mirrored selection is not applied twice.
	 */
	boolean setChecked = true;
	private FSFilterView.FSOnFilteredChangListener mFSOnFilteredChangListener2 = new FSFilterView.FSOnFilteredChangListener() {

		@Override
		public void OnFilterChanged(HashMap<String, FilterOpt> params,HashMap<String, Integer> posMap) {
			
			try {
				// Same as the header listener in the other direction, and it also closes the
				// floating bar after a choice.
				if (setChecked) {
					setParam(params);
					
					mFiltrateRootView.setVisibility(View.GONE);
					mFiltrateParentView.setVisibility(View.GONE);
					
					setChecked = false;
					mFilterView.setChecked(posMap);
					
				} else {
					setChecked = true;
				}
				
				
			} catch (Exception e) {
				FSLogcat.e("ChannelBaseFragment", "OnFilterChanged", e);
			}
		}

		@Override
		public void OnFilterChangedId(HashMap<String, String> kvs) {
		}
	};
	
	/**
	 * Index of the selected order button, valid for both button lists because they are built from
	 * the same options.
	 */
	private int mSelectedPos = 0;
	private List<Button> mHeaderOrderBtnList = new ArrayList<Button>();
	private List<Button> mFloatingOrderBtnList = new ArrayList<Button>();
	private FSBaseEntity.OrderOpt mOrderOpt;

	/**
	 * 设置筛选数据
	 */
	private void setParam(HashMap<String, FSBaseEntity.FilterOpt> params) {
		// Merges each reported option into both maps, then sends one request for all of them.
		Iterator<Map.Entry<String, FilterOpt>> entryKeyIterator = params.entrySet().iterator();
		while (entryKeyIterator.hasNext()) {
			Map.Entry<String, FilterOpt> e = entryKeyIterator.next();
			FilterOpt filterOpt = e.getValue();
			mParams.put(e.getKey(), filterOpt);
			mParamsId.put(e.getKey(), filterOpt.getId());
			FSLogcat.d("ChannelBaseFragment", "filter name=" + filterOpt.getName());
			// Reads mOrderOpt, which is set when the order buttons are built or clicked, so it
			// may be null when no order option is selected.
			FSLogger.getInstance().logi(FSLogger.LT.ACTION, mChannelName + "->筛选->" + (mOrderOpt != null ? mOrderOpt.getName() : "") +
					"|" + filterOpt.getName());
		}

		updateFiltersParam();

	}
	
	/**
	 * 更新更新筛选数据
	 */
	private void updateFiltersParam() {
		// Does nothing until filters have loaded. It passes mParamsId itself, so it becomes
		// mParamIds.
		if (mFilter != null) {
			onFilterChanged(mParamsId,
					mParams, mOrderOpt, mFilter.getFilters());
		}
	}

	/**
	 * Builds one button per order option with a divider between neighbours; returning at the last
	 * option gives n options n-1 dividers. A null option stops the build, dropping the options
	 * after it. Example: three options with the second selected gives button, divider, red button,
	 * divider, button and mSelectedPos 1.
	 */
	private void createOrderBtn(LinearLayout layout, FSBaseEntity.Order order, List<Button> list) {
		if (order == null) {
			return;
		}
		List<FSBaseEntity.OrderOpt> optionList = order.getOptions();
		if (optionList == null || optionList.isEmpty()) {
			return;
		}
		if (layout == null) {
			return;
		}
		layout.removeAllViews();
		list.clear();
		
		int dividerHeight = (int) getResources().getDimension(R.dimen.order_btn_layout_height) / 3;

		for (int i = 0; i < optionList.size(); i++) {
			FSBaseEntity.OrderOpt orderOpt = optionList.get(i);
			if (orderOpt == null) {
				return;
			}
			Button btn = new Button(mActivity);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			param.setMargins(0, 0, 2, 0);
			btn.setLayoutParams(param);
			// Ids in one row differ by their index; reSetSelectedPos maps a clicked id back to a
			// position.
			btn.setId((int) System.currentTimeMillis() + i);
			btn.setText(orderOpt.getName());
			btn.setTextSize(14F);
			btn.setTag(orderOpt);
			btn.setBackgroundColor(getResources().getColor(R.color.transparent));
			if (TextUtils.equals((orderOpt.getId()), order.getSelected())) {
				mOrderOpt = orderOpt;
				mSelectedPos = i;
				btn.setTextColor(getResources().getColor(R.color.obrilor_textcolor_fire_red));
			} else {
				btn.setTextColor(getResources().getColor(R.color.filter_text_color));
			}
			btn.setOnClickListener(mOrderBtnClickListener);
			layout.addView(btn);
			list.add(btn);
			if (i == optionList.size() - 1) {
				return;
			}
			View divider = new View(mActivity);
			LinearLayout.LayoutParams dividerParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			dividerParam.width = 1;
			dividerParam.height = dividerHeight;
			divider.setLayoutParams(dividerParam);
			int dividerColor = getResources().getColor(R.color.separator_line_color);
			divider.setBackgroundColor(dividerColor);
			layout.addView(divider);
		}
	}

	private OnClickListener mOrderBtnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Greys the old selection in both rows, finds the clicked index by id, then marks it
			// red in both. The chosen id goes under the order code, and page 1 is refetched.
			mHeaderOrderBtnList.get(mSelectedPos).setTextColor(getResources().getColor(R.color.obrilor_textcolor_grey));
			mFloatingOrderBtnList.get(mSelectedPos).setTextColor(getResources().getColor(R.color.obrilor_textcolor_grey));

			reSetSelectedPos(v.getId());

			mHeaderOrderBtnList.get(mSelectedPos)
					.setTextColor(getResources().getColor(R.color.obrilor_textcolor_fire_red));
			mFloatingOrderBtnList.get(mSelectedPos)
					.setTextColor(getResources().getColor(R.color.obrilor_textcolor_fire_red));
			FSBaseEntity.OrderOpt opt = (FSBaseEntity.OrderOpt) v.getTag();
			if (null != opt) {
				mOrderOpt = opt;
				mParamsId.put(mFilter.getOrders().getCode(),
						opt.getId());
				FSLogger.getInstance().logi(FSLogger.LT.ACTION, mChannelName + "->筛选->排序->" + mOrderOpt.getName());
			}

			updateFiltersParam();
		}

	};
	
	private OnTouchListener mOnFiltrateViewTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// ACTION_DOWN swaps the summary for the full panel; returning true consumes the
			// gesture.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mParamParentView.setVisibility(View.GONE);
				mFiltrateParentView.setVisibility(View.VISIBLE);
				return true;
			}
			return false;
		}
	};
	
	/**
	 * True when the last completed swipe moved the finger down; it starts true, so load-more waits
	 * for the first upward swipe.
	 */
	private boolean mDown = true;
	private float startY = 0;
	
	private OnTouchListener mOnTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Any move closes the floating panel. On release the Y position is compared with the
			// press: equal positions leave mDown unchanged. Returning false lets the list keep
			// scrolling.
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					if (mFiltrateParentView.getVisibility() == View.VISIBLE) {
						mFiltrateParentView.setVisibility(View.GONE);
					}
					break;
				case MotionEvent.ACTION_UP:
					if (event.getY() > startY) {
						mDown = true;
						FSLogger.getInstance().logi(FSLogger.LT.ACTION, mChannelName + "->筛选->下滑");
					} else if (event.getY() < startY) {
						mDown = false;
						FSLogger.getInstance().logi(FSLogger.LT.ACTION, mChannelName + "->筛选->上滑");
					}
					break;
			}
			return false;
		}
	};
	
	/**
	 * Searches the header row first, then the floating row; an unmatched id leaves mSelectedPos
	 * unchanged.
	 */
	private void reSetSelectedPos(int id) {
		for (int i = 0; i < mHeaderOrderBtnList.size(); i++) {
			if (id == mHeaderOrderBtnList.get(i).getId()) {
				mSelectedPos = i;
				return;
			}
		}

		for (int i = 0; i < mFloatingOrderBtnList.size(); i++) {
			if (id == mFloatingOrderBtnList.get(i).getId()) {
				mSelectedPos = i;
				return;
			}
		}
	}
	
	/**
	 * Returns null for a null or empty list; duplicate codes keep the last selected id.
	 */
	private HashMap<String, String> getInitialFilters(List<FSBaseEntity.Filter> filters) {
		if (filters != null && !filters.isEmpty()) {
			HashMap<String, String> kvs = new HashMap<String, String>();
			for (FSBaseEntity.Filter f : filters) {
				kvs.put(f.getCode(), f.getSelected());
			}
			return kvs;
		}
		return null;
	}

	/**
	 * Nothing is set up for an empty list. Each view gets its own listener, so a change reveals
	 * which copy it came from.
	 */
	private final void initFilterView(List<FSBaseEntity.Filter> list, FSFilterView filterView, boolean isListHead) {
		if (list == null || list.isEmpty()) {
			return;
		}
		int color = getResources().getColor(R.color.separator_line_color);
		filterView
				.showDivider(true)
				.setDividerColor(color)
				// 设置分割线的颜色
				.setScrollViewPadding(10, 10, 10, 10)
				// 设置筛选栏，ScrollView内容间的边距
				.setTextSize(14.f)
				// 设置筛选字体大小
				.setFliters(list).setTextColorSelector(R.color.filter_textcolor_selector).create();
		if (isListHead) {
			filterView.setFSOnFilteredChangListener(mFSOnFilteredChangListener1);
		}else{
			filterView.setFSOnFilteredChangListener(mFSOnFilteredChangListener2);
		}
		
	}

	@Override
	protected void setListener() {
		this.mFiltrateRootView.setOnTouchListener(mOnFiltrateViewTouchListener);
		this.mParamParentView.setOnTouchListener(mOnFiltrateViewTouchListener);
		this.mFSErrorView.setOnRetryClick(new OnRetryClick() {

			@Override
			public void retry(FSErrorView v) {
				// Like the visibility hint, this retries the filter load first when no filter ids
				// exist.
				v.hide();
				mState = STATE.LOADING;
				if (mParamIds == null || mParamIds.isEmpty()) {
					reLoadFilter();
				} else {
					onRequestData();
				}
			}
		});
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The position is range-checked before opening the media's detail screen.
				if (mMediaList != null && position < mMediaList.size()) {
					Media media = mMediaList.get(position);
					FSLogger.getInstance().logi(FSLogger.LT.ACTION, mChannelName + "->筛选->" + media.getId() + "|" + media.getName());
					FSEnterMediaEntity entityVo = new FSEnterMediaEntity(media.getId(), null, null, 0, mChannelId, mChannelCode, null);
					MediaInfoActivity.start(mActivity, entityVo);
				}
			}
		});
		mListView.setOnRefreshListener(mOnRefreshListener);
		mListView.setOnLastItemVisibleListener(mVisibleListener);
	}

	/**
	 * 显示筛选View
	 */
	public void showFilterView() {
		if (mFiltrateRootView != null) {
			mFiltrateRootView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏筛选View
	 */
	public void hideFilterView() {
		if (mFiltrateRootView != null) {
			mFiltrateRootView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onRequestSuccess(SResp sresp) {
		// Stale responses, whose URL differs from mUrl, are dropped. Page 1 replaces the list and
		// resets the adapter; other pages append to it.
		FSMediaRetrievalEntity mediaEntity = (FSMediaRetrievalEntity) sresp.getEntity();
		
		if (mediaEntity != null && mediaEntity.getMedias() != null && mediaEntity.getMedias().size() > 0) {
			if (mUrl != null && mUrl.equals(sresp.getUrl())) {
				if (mMediaList == null) {
					mMediaList = new ArrayList<Media>();
					mMediaList.addAll(mediaEntity.getMedias());
					// The first page advances the counter only when it came from the server. A
					// cached page 1 therefore leaves it at 1, so a later response for that URL
					// replaces the list instead of appending.
					if (mCurrentPage == 1 && sresp.getType() == SResp.Type.SERVER) {
						mCurrentPage++;
					}
					updateGridViewData();

				} else {
					if (mCurrentPage == 1) {
						mMediaList.clear();
						mMediaList.addAll(mediaEntity.getMedias());
						mNormalMediaAdapter.reSetData();
						mListView.setAdapter(mNormalMediaAdapter);
					} else {

						mMediaList.addAll(mediaEntity.getMedias());
					}

					// Page 1 advances when it came from the server or from a cache entry that has
					// not expired; other pages always advance. Example: the page 3 response is
					// appended and mCurrentPage becomes 4.
					if (mCurrentPage == 1) {// first
						if (sresp.getType() == SResp.Type.SERVER) {
							mCurrentPage++;
						} else {
							if (!sresp.isExpired()) {
								mCurrentPage++;
							}
						}
					} else {// other
						mCurrentPage++;
					}

					updateGridViewData();
				}
			}
		} else if (mUrl != null && mUrl.equals(sresp.getUrl())) {
			// An empty page for the current URL steps mLastRequestPage back so that loadData will
			// send the same page again.
			mLastRequestPage--;

			// The rest runs only when the activity's getCurrentFragment() returns 3. An empty page
			// 1 clears the list, and the toast is skipped for quiet prefetches.
			if (mActivity != null && mActivity.getCurrentFragment() == 3) {
				// 第一页 没有数据
				if (mCurrentPage == 1 && null != mMediaList) {
					mMediaList.clear();

					mNormalMediaAdapter.reSetData();
					mListView.setAdapter(mNormalMediaAdapter);

					FSLogcat.d("ChannelBaseFragment", "notifyDataSetChanged");
				}

				if (!isQuietRequest) {
					Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
					FSLogcat.d("ChannelBaseFragment", "mCurrentPage=" + mCurrentPage);
				}
			}

		}
	}

	@Override
	protected void setRefreshOrLoadMoreFlag() {
		// Ends the pull-to-refresh animation and clears both loading flags.
		mIsRefreshing = false;
		mListView.onRefreshComplete();
		this.mIsLoadingMore = false;
	}
	
	protected PullToRefreshBase.OnLastItemVisibleListener mVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {
		@Override
		public void onLastItemVisible() {
			// Like the scroll check, this loads more only after an upward swipe; it is not quiet,
			// so running out shows the toast.
			if (!mDown) {
				isQuietRequest = false;
				loadMore();
			}
		}
	};

	private PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
			FSLogger.getInstance().logi(FSLogger.LT.ACTION, mChannelName + "->筛选—>下拉刷新");
			isQuietRequest = false;
			// Resetting lastLoadPos lets prefetch fire again on the reloaded list.
			lastLoadPos = 0;
			reFresh();
		}
	};
	
	@Override
	public void onNetAvailable() {
		// reLoadFilter ignores this while a filter request is already running.
		reLoadFilter();
	}
	
	@Override
	public void onDestroy() {
		// Adapter data is released before the base class tears down.
		if (mNormalMediaAdapter != null) {
			mNormalMediaAdapter.releaseData();
			mNormalMediaAdapter = null;
		}
		super.onDestroy();
	}
	
}
