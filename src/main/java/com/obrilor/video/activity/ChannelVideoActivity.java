/*
 * Shows a channel's videos in one pull-to-refresh list, with ChannelSimpleActivity issuing the
 * filter and retrieval requests and calling back here. When the filter response arrives, the
 * initial order and filters are read from it, the filter UI is loaded, and a default media request
 * starts with the list already in its refreshing state. Each retrieval response either replaces
 * the adapter contents (reload) or appends to them. A pull-down issues a LOAD_TOP request with the
 * current mOrder and mFliter, and tapping a row opens that video's player page.
 */
package com.obrilor.video.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obrilor.fwidget.adapter.FSBaseAdapter;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSVideoFiltersEntity;
import com.obrilor.video.entity.FSVideoRetrievalEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.ui.FSMediaTemplate;
import com.obrilor.video.utils.FSOpen;
import com.obrilor.video.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zhadui.jl.R;

import java.util.List;
import java.util.Map;

public class ChannelVideoActivity extends ChannelSimpleActivity
{
  private final String TAG = "ChannelVideoActivity";
  private PullToRefreshListView mListView = null;
  private FSBaseAdapter<FSBaseEntity.Video>  mAdapter = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void setContentView() 
  {
    setContentView(R.layout.activity_channel_vedio);
  }

  public static void start(Context ctx, String code, String id, String name)
  {
    start( ctx, ChannelVideoActivity.class, code, id, name);
  }
  /**
   * Calls super.init first, then initView before initListener, because initListener dereferences
   * mListView, which initView assigns.
   */
  protected void init() 
  {
    super.init();
    initView();
    initListener();
  }
  
  private void initView()
  {
    initListView();
  }
  
  private void initListener()
  {
    findViewById(R.id.channel_video_filterbtn).
    setOnClickListener(this);
    // mVisibleListener is not declared in this class, so it comes from ChannelSimpleActivity and
    // drives loading when the last row becomes visible.
    mListView.setOnRefreshListener(mRefreshListener);
    mListView.setOnLastItemVisibleListener(mVisibleListener);
    mListView.getRefreshableView().setOnScrollListener(
        new ChannelOnSclollListener(3));
  }

  /**
   * Setting the same adapter again makes the list start over from its first row; before the list
   * view has been found this does nothing.
   */
  protected void scroll2Top()
  {
    if (mListView != null)
    {
      mListView.setAdapter(mAdapter);
    }
  }

  @Override
  protected void onSuccessFilters(FSHandler.SResp sresp)
  {
    FSVideoFiltersEntity filter = (FSVideoFiltersEntity)sresp.getEntity();
    if (null != filter)
    {
      FSLogcat.d(TAG, "onSuccessFilters." + "request success");
      String order  = getInitialOrder(filter.getOrders());
      loadOrder(filter.getOrders());
      Map<String, String> filters = getInitialFilters(filter.getFilters());
      loadFilter(filter.getFilters());
      // Ensures mListView is assigned before setRefreshing is called on it.
      initListView();
      mListView.setRefreshing();
      // requestMediaData returns false when no request went out; the spinner is then stopped here,
      // otherwise it would keep spinning.
      if (!requestMediaData(LoadDataType.LOAD_DEFAULT, order, filters))
      {
        mListView.onRefreshComplete();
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
    FSVideoRetrievalEntity video = (FSVideoRetrievalEntity) sresp.getEntity();
    List<FSBaseEntity.Video> list = video.getVideos();
    // An empty page sets hasMoreData to false, which shows the no-more-data toast and leaves mPage
    // unchanged; a non-empty page with reqService false moves mPage, for example, from 2 to 3.
    hasMoreData = !Utils.isEmptyArray(list);
    if (reload)
    {
      reloadMedia(list);
    }
    else 
    {
      // Appending assumes a reload response has already created mAdapter.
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
    return true;
  }

  /**
   * Stops the refresh indicator after the base class restores its state; always reports true.
   */
  protected boolean onRecoverState()
  {
    super.onRecoverState();
    mListView.onRefreshComplete();
    return true;
  }

  /**
   * The first reload creates the adapter with the row factory and attaches it; later reloads only
   * swap its contents.
   */
  private void reloadMedia(List<FSBaseEntity.Video> l)
  {
    initListView();
    if (mAdapter == null)
    {
      mAdapter = new FSBaseAdapter<FSBaseEntity.Video>(l, mLoadingMediaView);
      mListView.setAdapter(mAdapter);
    }
    else 
    {
      mAdapter.reload(l);
    }
  }

  /**
   * Looks up the list lazily and registers the click listener only once; init, onSuccessFilters
   * and reloadMedia all rely on this guard.
   */
  private void initListView()
  {
    if (mListView == null)
    {
      mListView = (PullToRefreshListView) findViewById(R.id.channel_video_listview);
      mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
      {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
          FSBaseEntity.Video video = (FSBaseEntity.Video) parent.getAdapter().getItem(position);
          FSLogger.getInstance().logi(FSLogger.LT.ACTION, getChannelName() + "->" + video.getId() + "|" + video.getName());
          FSOpen.OpenMovie.getIntance().open(ChannelVideoActivity.this, FSOpen.OpenMovie.Template.VPLAY, video.getId(), getChannelId(), getChannelCode(), null);
        }
      });
    }
  }
  
  private void addAllMedia(List<FSBaseEntity.Video> l)
  {
    mAdapter.addAll(l);
  }

  private PullToRefreshBase.OnRefreshListener<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>()
  {
    public void onRefresh(PullToRefreshBase<ListView> refreshView)
    {
      FSLogger.getInstance().logi(FSLogger.LT.ACTION, getChannelName() + "->" + "下拉刷新");
      if (!requestMediaData(LoadDataType.LOAD_TOP, mOrder, mFliter))
      {
        mListView.onRefreshComplete();
      }
    }
  };

  /**
   * Rows are built by FSMediaTemplate with the VIDEO template, and convertView is passed through
   * for reuse.
   */
  private FSBaseAdapter.OnItemLoadingView<FSBaseEntity.Video> mLoadingMediaView = new FSBaseAdapter.OnItemLoadingView<FSBaseEntity.Video>()
  {
    @Override
    public View getView(View convertView, FSBaseEntity.Video video)
    {
      return FSMediaTemplate.getInstance(ChannelVideoActivity.this).getView(convertView, video, FSMediaTemplate.Template.VIDEO);
    }
  };
  
  /**
   * True only while no video adapter exists and mLoadDataType is NO_LOAD.
   */
  @Override
  protected boolean requestData()
  {
    return mAdapter == null && mLoadDataType == LoadDataType.NO_LOAD;
  }
}
