/*
 * Channel screen whose content area switches between a tabbed ViewPager of subtitle pages and a
 * pull-to-refresh list of filtered videos. On creation it requests the channel's subtitles. A
 * non-empty response shows the top bar and builds a fragment pager that receives a bundle holding
 * the channel id, code and name. A failure shows the error view, whose retry button repeats the
 * request. toggleView moves between the tab view and the list. A filter response turns the sort
 * order into a leading filter, merges the chosen order into the filter map and issues a
 * LOAD_FILTER request. Retrieval responses fill mBaseAdapter and bring the list to the front.
 */
package com.obrilor.video.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.fwidget.adapter.FSBaseAdapter;
import com.obrilor.fwidget.widget.FSErrorView;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.adapter.ChannelVideoFragmentAdapter;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSSubTitlesEntity;
import com.obrilor.video.entity.FSVideoFiltersEntity;
import com.obrilor.video.entity.FSVideoRetrievalEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.ui.FSMediaTemplate;
import com.obrilor.video.utils.FSOpen;
import com.obrilor.video.utils.Utils;
import com.obrilor.video.widget.TabPageIndicator;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zhadui.jl.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChannelVideoV1Activity extends ChannelSimpleActivity
{
  public static final String TAG = "ChannelVideoV1Activity";

  private TabPageIndicator mIndicator;
  private ViewPager mPager;
  private PullToRefreshListView mListView;
  private FSErrorView mFSErrorView;
  private LinearLayout mTopBar;
  private FSBaseAdapter<FSBaseEntity.Video> mBaseAdapter;
  private ChannelVideoFragmentAdapter mAdapter;
  private TextView mFilterBtn;
  /**
   * Built once in initBundleData before the subtitle request is sent, and handed to each
   * ChannelVideoFragmentAdapter created from a subtitle response.
   */
  private Bundle b;

  public static void start(Context ctx, String code, String id, String name)
  {
    start(ctx, ChannelVideoV1Activity.class, code, id, name);
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // initView must run before initBundleData, because the subtitle request it sends reports back
    // through views found in initView; setListener also needs mListView to be assigned.
    initView();
    initBundleData();
    setListener();
  }

  private void initBundleData()
  {
    b = new Bundle();
    b.putString("CHANNEL_ID", getChannelId());
    b.putString("CHANNEL_CODE", getChannelCode());
    b.putString("CHANNEL_NAME", getChannelName());
    requestSubtitles();
  }

  private void initView()
  {
    mTopBar = (LinearLayout) findViewById(R.id.channel_video_topbar);

    mFSErrorView = (FSErrorView) findViewById(R.id.fs_error_view);
    mFSErrorView.setOnRetryClick(new FSErrorView.OnRetryClick()
    {
      @Override
      public void retry(FSErrorView view)
      {
        view.hide();
        requestSubtitles();
      }

    });

    mListView = (PullToRefreshListView) findViewById(R.id.channel_video_listview);

    mPager = (ViewPager) findViewById(R.id.pager);
    mIndicator = (TabPageIndicator) findViewById(R.id.indicator);

    // mFSFilterViewHome is inherited; toggleView reads it, so it has to be assigned before the
    // toggleView(true) call below.
    mFSFilterViewHome = findViewById(R.id.filterview_base);
    mFilterBtn = (TextView) findViewById(R.id.channel_video_filterbtn);
    mFilterBtn.setOnClickListener(this);
    mFilterBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_more_down_arrow, 0);

    // 设置默认显示tab列表
    toggleView(true);
    // Selecting a page logs its title and returns to the tab view; reselecting the current tab
    // does the same and marks the tab as selected again.
    mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
    {
      @Override
      public void onPageSelected(int position)
      {
        FSLogger.getInstance().logi(FSLogger.LT.ACTION, getChannelName() + "->" + mAdapter.getPageTitle(position));
        toggleView(true);
      }

      @Override
      public void onPageScrolled(int arg0, float arg1, int arg2)
      {
      }

      @Override
      public void onPageScrollStateChanged(int arg0)
      {
      }
    });
    mIndicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener()
    {
      @Override
      public void onTabReselected(int position)
      {
        toggleView(true);
        mIndicator.setCurItemSelected(true);
      }
    });
  }

  private void setListener()
  {
    mListView.setOnRefreshListener(mRefreshListener);
    mListView.setOnLastItemVisibleListener(mVisibleListener);
    mListView.getRefreshableView().setOnScrollListener(
        new ChannelOnSclollListener(3));
  }

  @Override
  protected void setContentView()
  {
    setContentView(R.layout.activity_channel_video_v1);
  }

  /**
   * A null entity or an empty subtitle list leaves the top bar and pager unchanged, so no fragment
   * adapter is created.
   */
  private FSHandler mSubtitleHandler = new FSHandler()
  {
    @Override
    public void onSuccess(FSHandler.SResp sresp)
    {
      FSSubTitlesEntity subTitlesEntity = (FSSubTitlesEntity) sresp.getEntity();
      if (subTitlesEntity != null && subTitlesEntity.getSubtitles().size() > 0)
      {
        mTopBar.setVisibility(View.VISIBLE);
        toggleView(true);
        mAdapter = new ChannelVideoFragmentAdapter(getSupportFragmentManager(), subTitlesEntity.getSubtitles(), b);
        mPager.setAdapter(mAdapter);
        mIndicator.setViewPager(mPager);
      }
    }

    @Override
    public void onFailed(FSHandler.EResp eresp)
    {
      FSLogcat.e(TAG, "onFailed--:" + eresp.getErrMsg());
      showError(eresp);
    }
  };

  /**
   * The request URL is only logged; an exception while sending is also only logged, so the error
   * view is not shown in that case.
   */
  private void requestSubtitles()
  {
    try
    {
      String url = FSDas.getInstance().get(FSDasReq.PV_VIDEO_SUB_TITLE, FSHttpParams.newParams().put("channel", getChannelId()), mSubtitleHandler);
      FSLogcat.e(TAG, url);
    }
    catch (Exception e)
    {
      FSLogcat.e(TAG, e.getMessage());
    }
  }

  /**
   * Error code 103 shows the server message as a toast and then show(1); code 100 shows show(0);
   * any other code shows show(1).
   */
  private void showError(FSHandler.EResp eresp)
  {
    if (eresp.getErrCode() == 103)
    {
      Toast.makeText(this, eresp.getErrMsg(), Toast.LENGTH_SHORT).show();
      mFSErrorView.show(1);
    }
    else if (eresp.getErrCode() == 100)
    {
      mFSErrorView.show(0);
    }
    else
    {
      mFSErrorView.show(1);
    }
  }

  protected void scroll2Top()
  {
    if (mListView != null)
    {
      mListView.setAdapter(mBaseAdapter);
    }
  }

  @Override
  protected void onSuccessFilters(FSHandler.SResp sresp)
  {
    FSVideoFiltersEntity filter = (FSVideoFiltersEntity) sresp.getEntity();
    if (null != filter)
    {
      FSLogcat.d(TAG, "onSuccessFilters." + "request success");
      String order = getInitialOrder(filter.getOrders());
      // Converts the sort order into a Filter so that it can be shown as a row of the filter
      // panel.
      FSBaseEntity.Filter fil = order2Filter(filter.getOrders());
      Map<String, String> filters = getInitialFilters(filter.getFilters());
      // The chosen order travels inside the filter map under the "order" key, which is why
      // requestMediaData receives null for its order argument.
      filters.put("order", order);
      List<FSBaseEntity.Filter> list = filter.getFilters();
      // Inserts the order row at index 0 of the entity's own filter list, so it is shown above
      // every other filter.
      list.add(0, fil);
      loadFilter(list);
      requestMediaData(LoadDataType.LOAD_FILTER, null, filters);
    }
  }

  /**
   * Acts only while the filter panel is visible: it switches to the list, recolors the filter
   * button and marks the current tab as not selected.
   */
  @Override
  protected void showFilterData()
  {
    if (mFSFilterViewHome.getVisibility() == View.VISIBLE)
    {
      toggleView(false);
      mFilterBtn.setTextColor(getResources().getColor(R.color.textcolor_action_tab_opt));
      mIndicator.setCurItemSelected(false);
    }
  }

  /**
   * Overrides the base hook with an empty body, so regaining the network starts nothing on this
   * screen.
   */
  @Override
  protected void onNetWorkAvailable()
  {
  }

  /**
   * Copies selected, code and name, then turns each OrderOpt into a FilterOpt with the same id and
   * name, keeping their order; an order with three options yields a filter with three options.
   * With null or empty options the filter gets no options at all.
   */
  private FSBaseEntity.Filter order2Filter(FSBaseEntity.Order order)
  {
    if (order == null)
    {
      return null;
    }

    FSBaseEntity.Filter filter = new FSBaseEntity.Filter();
    filter.setSelected(order.getSelected());
    filter.setCode(order.getCode());
    filter.setName(order.getName());
    List<FSBaseEntity.OrderOpt> oOpts = order.getOptions();
    if (oOpts == null || oOpts.isEmpty())
    {
      return filter;
    }

    List<FSBaseEntity.FilterOpt> fOpts = new ArrayList<FSBaseEntity.FilterOpt>();
    for (FSBaseEntity.OrderOpt oOpt : oOpts)
    {
      FSBaseEntity.FilterOpt fOpt = new FSBaseEntity.FilterOpt();
      fOpt.setId(oOpt.getId());
      fOpt.setName(oOpt.getName());
      fOpts.add(fOpt);
    }
    filter.setOptions(fOpts);
    return filter;
  }

  /**
   * Called on every reload, and each call installs a new click listener that replaces the previous
   * one.
   */
  private void initListView()
  {
    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        FSBaseEntity.Video video = (FSBaseEntity.Video) parent.getAdapter().getItem(position);
        FSLogger.getInstance().logi(FSLogger.LT.ACTION, getChannelName() + "—>" + "筛选->" + video.getId() + "|" + video.getName());
        FSOpen.OpenMovie.getIntance().open(ChannelVideoV1Activity.this, FSOpen.OpenMovie.Template.VPLAY, video.getId(), getChannelId(), getChannelCode(), null);
      }
    });
  }

  /**
   * With true, the filter panel and the list become INVISIBLE, the pager is shown and the button
   * takes the tab color. With false, the pager is hidden and the list is shown, while the filter
   * panel and button color stay as they are.
   */
  private void toggleView(boolean isShowTab)
  {
    if (isShowTab)
    {
      mFSFilterViewHome.setVisibility(View.INVISIBLE);
      mPager.setVisibility(View.VISIBLE);
      mListView.setVisibility(View.INVISIBLE);
      mFilterBtn.setTextColor(getResources().getColor(R.color.textcolor_action_tab));
    }
    else
    {
      if (mPager.getVisibility() == View.VISIBLE)
      {
        mPager.setVisibility(View.INVISIBLE);
      }
      if (mListView.getVisibility() == View.INVISIBLE || mListView.getVisibility() == View.GONE)
      {
        mListView.setVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  protected FSDasReq getFiltersFsDasReq()
  {
    return FSDasReq.PV_VIDEO_FILTERS;
  }

  @Override
  protected FSDasReq getMediaFsDasReq()
  {
    return FSDasReq.PV_VIDEO_RETRIEVAL;
  }

  @Override
  protected boolean onSuccessReqMedia(FSHandler.SResp sresp, boolean reload, boolean reqService)
  {
    FSLogcat.e(TAG, "onSuccessReqMedia:" + reload + ":" + reqService);
    // Stops the pull-to-refresh indicator on every response, whether it reloads or appends.
    mListView.onRefreshComplete();
    FSVideoRetrievalEntity video = (FSVideoRetrievalEntity) sresp.getEntity();
    List<FSBaseEntity.Video> list = video.getVideos();
    // An empty page sets hasMoreData to false, which shows the toast and leaves mPage as it is.
    hasMoreData = !Utils.isEmptyArray(list);
    if (reload)
    {
      reloadMedia(list);
    }
    else
    {
      // Appending assumes an earlier reload has already created mBaseAdapter.
      addAllMedia(list);
    }
    if ((hasMoreData) && (!reqService))
    {
      mPage++;
    }
    if (!hasMoreData)
    {
      showToast(R.string.no_more_data);
    }
    // When the filter panel is up, this puts the list in front and hides the pager; the panel
    // briefly goes GONE but ends VISIBLE again.
    if (mFSFilterViewHome.getVisibility() == View.VISIBLE)
    {
      mFSFilterViewHome.setVisibility(View.GONE);
      mListView.setVisibility(View.VISIBLE);
      mPager.setVisibility(View.INVISIBLE);
      mFSFilterViewHome.setVisibility(View.VISIBLE);
    }
    return true;
  }

  protected boolean onRecoverState()
  {
    super.onRecoverState();
    mListView.onRefreshComplete();
    return true;
  }

  /**
   * The first call creates and attaches mBaseAdapter; later calls replace its contents in place.
   */
  private void reloadMedia(List<FSBaseEntity.Video> videolist)
  {
    initListView();
    if (mBaseAdapter == null)
    {
      mBaseAdapter = new FSBaseAdapter<FSBaseEntity.Video>(videolist, mLoadingMediaView);
      mListView.setAdapter(mBaseAdapter);
    }
    else
    {
      mBaseAdapter.reload(videolist);
    }
  }

  private void addAllMedia(List<FSBaseEntity.Video> videolist)
  {
    mBaseAdapter.addAll(videolist);
  }

  private PullToRefreshBase.OnRefreshListener<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>()
  {
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView)
    {
      FSLogger.getInstance().logi(FSLogger.LT.ACTION, getChannelName() + "—>" + "筛选->" + "下拉刷新");

      // When no request is sent, the spinner is stopped here so it does not stay visible.
      if (!requestMediaData(LoadDataType.LOAD_TOP, mOrder, mFliter))
      {
        mListView.onRefreshComplete();
      }
    }
  };

  /**
   * Rows are rendered by FSMediaTemplate with the VIDEO template, reusing convertView.
   */
  private FSBaseAdapter.OnItemLoadingView<FSBaseEntity.Video> mLoadingMediaView = new FSBaseAdapter.OnItemLoadingView<FSBaseEntity.Video>()
  {
    @Override
    public View getView(View convertView, FSBaseEntity.Video video)
    {
      return FSMediaTemplate.getInstance(ChannelVideoV1Activity.this).getView(convertView, video, FSMediaTemplate.Template.VIDEO);
    }
  };

  /**
   * Checks mAdapter, the pager adapter rather than mBaseAdapter, so it stays true only until
   * subtitles build the pager and only while mLoadDataType is NO_LOAD.
   */
  @Override
  protected boolean requestData()
  {
    return mAdapter == null && mLoadDataType == LoadDataType.NO_LOAD;
  }
}
