/*
 * Shows a channel's ranked media in a pull-to-refresh list, with three text tabs that switch
 * between the daily, weekly and monthly ranks. Touching a tab sets mCurrentRankValue. If that rank
 * already has a non-empty list and an adapter, the cached adapter is reused; otherwise loadData
 * asks FSDas for that rank and passes the reply to mRankDasHandler. A non-empty reply is stored,
 * and a new adapter is built for the rank that is current when the reply arrives. The showLoading
 * flag decides whether loadData shows the loading overlay, and every reply path sets it back to
 * true.
 */
package com.obrilor.video.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.fwidget.widget.FSErrorView;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.activity.ChannelMediaActivity;
import com.obrilor.video.activity.MediaInfoActivity;
import com.obrilor.video.adapter.ChannelRankAdapter;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.entity.FSMediaTopEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.mobile.FSAphoneApp;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhadui.jl.R;

import java.util.List;

public class ChannelRankFragment extends FSBaseFragment implements
		View.OnTouchListener {
	protected static final String TAG = "ChannelBaseFragment";
	/**
	 * Host activity taken from the cast in onAttach. onNetAvailable and the no-data toast use it
	 * to check whether this page is the one in front.
	 */
	private ChannelMediaActivity mActivity;

	/**
	 * 一周
	 */
	@SuppressWarnings("unused")
	private ChannelRankAdapter mRankWeekAdapter;

	/**
	 * 一月
	 */
	@SuppressWarnings("unused")
	private ChannelRankAdapter mRankMonthAdapter;
	private TextView mRankTodayTextView, mRankWeekTextView,
			mRankMonthTextView;
	private PullToRefreshListView mListView;

	/**
	 * Each rank list stays null until its first non-empty successful reply.
	 */
	private List<FSBaseEntity.Media> mWeekList = null;
	private List<FSBaseEntity.Media> mMonthList = null;
	private List<FSBaseEntity.Media> mTodayList = null;
	/**
	 * Bundle.getString returns null for a missing key, so getBundle can replace this default with
	 * null; loadData then sends no request.
	 */
	private String mChannelId = "";
	private String mChannelCode = null;
    private String mChannelName;
	/**
	 * Holds a Rank value string. It is both the "rank" request parameter and the key that picks
	 * which list and adapter a reply fills.
	 */
	private String mCurrentRankValue = Rank.TODAY.getValue();
	private ChannelRankAdapter mChannelRankAdapter;
	private LinearLayout mLoadingContainer;
	private FSErrorView mFSErrorView;

	/**
	 * The tab now drawn in the highlight colour. init sets it before setTextColor first reads it.
	 */
	private TextView mCurrentText = null;
	/**
	 * When true, loadData shows the overlay. Only pull-to-refresh clears it, so that request shows
	 * no overlay.
	 */
	private boolean showLoading = true;

	/**
	 * Maps each tab to the string sent to the server and compared against mCurrentRankValue.
	 */
	private enum Rank {
		TODAY("daily"), WEEK("weekly"), MONTH("monthly");

		private String value;

		private String getValue() {
			return value;
		}

		private Rank(String value) {
			this.value = value;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (ChannelMediaActivity) activity;
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_channel_rank, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getBundle();
		init();
		setListener();

		mRankTodayTextView.performClick();
	}

	/**
	 * This can run before onActivityCreated. In that case mLoadingContainer is still null, so
	 * reLoadData does nothing.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			reLoadData();
		}
	}

	public void reLoadData() {
		// Only the daily list is checked here; reFreshData then decides by the rank that is
		// current.
		if (mTodayList == null || mTodayList.size() == 0) {
			FSLogcat.d(TAG, "isVisibleToUser----> ChannelRankFragment reFresh()");
			
			// A visible overlay means a request with the overlay is still pending, so no second
			// request is started.
			if (mLoadingContainer != null && mLoadingContainer.getVisibility() == View.GONE) {
				reFreshData();
			}
		}
	}

	public void onNetAvailable() {
		// 只有当前为排行页面时才重新加载数据
		if (mActivity != null
				&& mActivity.getCurrentFragment() == 2) {
			reLoadData();
		}
	}
    
    @Override
    public void onResume() {
        super.onResume();
    }

	private void getBundle() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			mChannelId = bundle.getString("CHANNEL_ID");
			mChannelCode = bundle.getString("CHANNEL_CODE");
			mChannelName = bundle.getString("CHANNEL_NAME");
		}
	}

	private void init() {
		View root = getView();
		if (root != null) {
			mListView = (PullToRefreshListView) root
					.findViewById(R.id.rank_listview);
			mRankTodayTextView = (TextView) root
					.findViewById(R.id.rank_today_textview);
			mRankWeekTextView = (TextView) root
					.findViewById(R.id.rank_week_textview);
			mRankMonthTextView = (TextView) root
					.findViewById(R.id.rank_month_textview);

			// The daily tab starts highlighted to match the initial value of mCurrentRankValue.
			mCurrentText = mRankTodayTextView;
			mCurrentText.setTextColor(getResources().getColor(
					R.color.obrilor_textcolor_fire_red));

			mLoadingContainer = (LinearLayout) root
					.findViewById(R.id.loading_container_rank);
			mFSErrorView = (FSErrorView) root.findViewById(R.id.fs_error_view);
			mFSErrorView.hide();
		}
	}

	private void setListener() {
		mListView.setOnRefreshListener(mOnRefreshListener);

		mFSErrorView.setOnRetryClick(new FSErrorView.OnRetryClick() {

			@Override
			public void retry(FSErrorView view) {
				// A retry always shows the overlay and asks again for whichever rank is current.
				view.hide();
				showLoading = true;
				loadData(mCurrentRankValue);
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The item is read through the list's own adapter, so the position is resolved
				// against the same adapter the list uses, including any header rows.
				FSBaseEntity.Media media = (FSBaseEntity.Media) parent.getAdapter().getItem(position);

				FSLogger.getInstance().logi(FSLogger.LT.ACTION,                        
                        mChannelName + "->排序->" + media.getId() + "|" + media.getName());

				// Only the media id and the channel id and code are passed on; the other slots are
				// null or 0.
				FSEnterMediaEntity enterMediaEntity 
                = new FSEnterMediaEntity
                    (media.getId(), null, null, 0, mChannelId, mChannelCode, null);
				MediaInfoActivity.start(getActivity(), enterMediaEntity);
			}
		});

		mRankTodayTextView.setOnTouchListener(this);
		mRankWeekTextView.setOnTouchListener(this);
		mRankMonthTextView.setOnTouchListener(this);
		// Image loading pauses during touch scrolls and flings and resumes once the list is idle.
		mListView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    ImageLoader.getInstance().resume();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    ImageLoader.getInstance().pause();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    ImageLoader.getInstance().pause();
                    break;
                default:
                    break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });
	}


    /**
     * A pull reloads the current rank without the overlay, since showLoading is cleared just
     * before loadData.
     */
    private PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {

            FSLogger.getInstance().logi(FSLogger.LT.ACTION, mChannelName + "->排序—>下拉刷新");

			showLoading = false;
			loadData(mCurrentRankValue);
		}
	};

	private void loadData(final String rankType) {
		if (showLoading) {
			mLoadingContainer.setVisibility(View.VISIBLE);
		}
		// A response that arrives after the current rank has changed away from the requested rank
		// is dropped.
		mCurrentRankValue = rankType;

		try {
			// When the channel id or the rank is null, no request is sent and neither handler
			// runs.
			if (mChannelId != null && rankType != null) {
				String url = FSDas.getInstance().get(
						FSDasReq.PM_MEDIA_TOP,
						FSHttpParams.newParams().put("channel", mChannelId).put("rank",
								rankType), new FSHandler() {

							@Override
							public void onSuccess(FSHandler.SResp resp) {
								// Example: a "daily" request is sent, then the user touches the
								// week tab before the reply arrives. mCurrentRankValue is now
								// "weekly", so this reply only ends the wait and fills no list.
								if (rankType.equals(mCurrentRankValue)) {
									mRankDasHandler.onSuccess(resp);
								} else {
									endLoading();
								}
							}

							@Override
							public void onFailed(FSHandler.EResp resp) {
								// Failures go to the shared handler whatever rank is current.
								mRankDasHandler.onFailed(resp);
							}
						});
				FSLogcat.d(TAG, url);
			}
		} catch (FSDasException e) {
			// If FSDas.get throws, the overlay and pull indicator are cleared as if a reply had
			// come.
			FSLogcat.e(TAG, "loadData", e);
			endLoading();
		}
	}

	/** Ends the wait of a request that shows no result: overlay, pull indicator and flag. */
	private void endLoading() {
		// Setting the flag back to true means the next loadData shows the overlay unless a pull
		// clears it again.
		showLoading = true;
		mLoadingContainer.setVisibility(View.GONE);
		mListView.onRefreshComplete();
	}

    /**
     * Requests the current rank only when it lacks a non-empty list or an adapter. Example: with
     * weekly cached and "weekly" current, nothing is sent.
     */
    private void reFreshData() {
		showLoading = true;

		if (mCurrentRankValue.equals(Rank.TODAY.getValue())) {

			if (mTodayList == null || mTodayList.size() <= 0
					|| mChannelRankAdapter == null) {
				loadData(mCurrentRankValue);
			}

		} else if (mCurrentRankValue.equals(Rank.WEEK.getValue())) {

			if (mWeekList == null || mWeekList.size() <= 0
					|| mRankWeekAdapter == null) {
				loadData(mCurrentRankValue);
			}

		} else {

			if (mMonthList == null || mMonthList.size() <= 0
					|| mRankMonthAdapter == null) {
				loadData(mCurrentRankValue);
			}
		}
	}

    /**
     * Called after a tab touch. It shows the cached adapter for the chosen rank, or fetches that
     * rank if nothing usable is cached.
     */
    private void updateListViewData() {
		showLoading = true;
        
        if (mCurrentRankValue.equals(Rank.TODAY.getValue())) {

            if (mTodayList != null && mTodayList.size() > 0 && mChannelRankAdapter != null) {
                mListView.setAdapter(mChannelRankAdapter);
            } else {
                loadData(mCurrentRankValue);
            }

        } else if (mCurrentRankValue.equals(Rank.WEEK.getValue())) {

            if (mWeekList != null && mWeekList.size() > 0 && mRankWeekAdapter != null) {
                mListView.setAdapter(mRankWeekAdapter);
            } else {
                loadData(mCurrentRankValue);
            }

		} else {

            if (mMonthList != null && mMonthList.size() > 0 && mRankMonthAdapter != null) {
                mListView.setAdapter(mRankMonthAdapter);
            } else {
                loadData(mCurrentRankValue);
            }
        }
	}

	/**
	 * The list is stored under the rank current at reply time, and a fresh adapter built on the
	 * application context replaces any earlier one for that rank.
	 */
	private void updateListViewData(List<FSBaseEntity.Media> list) {
        if (mCurrentRankValue.equals(Rank.TODAY.getValue())) {
            mTodayList = list;
            mChannelRankAdapter = new ChannelRankAdapter(FSAphoneApp.mFSAphoneApp, mTodayList);
            mListView.setAdapter(mChannelRankAdapter);
        } else if (mCurrentRankValue.equals(Rank.WEEK.getValue())) {
            mWeekList = list;
            mRankWeekAdapter = new ChannelRankAdapter(FSAphoneApp.mFSAphoneApp, mWeekList);
            mListView.setAdapter(mRankWeekAdapter);
        } else {
            mMonthList = list;
            mRankMonthAdapter = new ChannelRankAdapter(FSAphoneApp.mFSAphoneApp, mMonthList);
            mListView.setAdapter(mRankMonthAdapter);
        }
	}

	/**
	 * Shared by all rank requests. Each path hides the overlay, resets showLoading and completes
	 * the pull indicator.
	 */
	FSHandler mRankDasHandler = new FSHandler() {

		@Override
		public void onSuccess(FSHandler.SResp resp) {
			mLoadingContainer.setVisibility(View.GONE);
			showLoading = true;
			try {
				mListView.onRefreshComplete();
				mFSErrorView.hide();

				FSMediaTopEntity mediaEntity = (FSMediaTopEntity) resp
						.getEntity();
				// A null or empty media list leaves the adapter on screen unchanged. The user sees
				// a toast only when this page is current.
				if (mediaEntity != null && mediaEntity.getMedias() != null
						&& mediaEntity.getMedias().size() > 0) {
					updateListViewData(mediaEntity.getMedias());
				} else {
					if (mActivity != null
							&& mActivity.getCurrentFragment() == 2) {
						Toast.makeText(getActivity(), R.string.no_more_data,
								Toast.LENGTH_SHORT).show();
					}
				}

			} catch (Exception e) {
				// Any exception while reading or showing the reply only completes the pull
				// indicator; the overlay was already hidden above.
				mListView.onRefreshComplete();
			}
		}

		@Override
		public void onFailed(FSHandler.EResp resp) {
			showLoading = true;
			mLoadingContainer.setVisibility(View.GONE);
			mListView.onRefreshComplete();
			// Code 103 also toasts the server's message before showing the error view with 1. Code
			// 100 shows it with 0, and every other code shows it with 1.
			if (resp.getErrCode() == 103) {
				if (getActivity() != null)
					Toast.makeText(getActivity(), resp.getErrMsg(),
							Toast.LENGTH_SHORT).show();
				mFSErrorView.show(1);
			} else if (resp.getErrCode() == 100) {
				mFSErrorView.show(0);
			} else {
				mFSErrorView.show(1);
			}
		}

	};

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {

		// Tabs switch only on ACTION_UP. Returning false leaves the event unconsumed, so the
		// view's own touch handling still runs.
		if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
			switch (view.getId()) {
			case R.id.rank_today_textview:
			    FSLogger.getInstance().logi(FSLogger.LT.ACTION, mChannelName
                        + "->" + "推荐->今日");
				setTextColor(mRankTodayTextView);
				mCurrentRankValue = Rank.TODAY.getValue();
                updateListViewData();
				break;

			case R.id.rank_week_textview:
			    FSLogger.getInstance().logi(FSLogger.LT.ACTION, mChannelName
                        + "->" + "推荐->本周");
				setTextColor(mRankWeekTextView);
				mCurrentRankValue = Rank.WEEK.getValue();
                updateListViewData();
				break;

			case R.id.rank_month_textview:
			    FSLogger.getInstance().logi(FSLogger.LT.ACTION, mChannelName
                        + "->" + "推荐->本月");
				setTextColor(mRankMonthTextView);
				mCurrentRankValue = Rank.MONTH.getValue();
                updateListViewData();
				break;

			default:
				break;
			}
		}

		return false;
	}

	private void setTextColor(TextView tv) {
		// Resets the old tab to the normal colour before moving the highlight, so exactly one tab
		// stays highlighted.
		mCurrentText.setTextColor(getResources().getColor(
				R.color.rank_sort_text));
		mCurrentText = tv;
		mCurrentText.setTextColor(getResources().getColor(
				R.color.obrilor_textcolor_fire_red));
	}

	@Override
	public void onDestroy() {
		// Only the daily adapter is released here.
		if (mChannelRankAdapter!=null){
			mChannelRankAdapter.releaseData();
			mChannelRankAdapter = null;		
		}
		super.onDestroy();
	}

}
