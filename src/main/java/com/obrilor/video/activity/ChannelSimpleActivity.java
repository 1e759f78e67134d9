/*
 * Shared logic for a channel page that first fetches the order and filter choices from the server,
 * then pages through the channel's media list using them. On creation requestFilters sends the
 * filter request; the subclass's onSuccessFilters builds the widgets with loadOrder and loadFilter
 * and starts the first media load. Every media load, whether default, pull-down, order change,
 * filter change or next page, goes through requestMediaData. That method decides whether a load
 * may start from the inherited mLoadDataType, resets or keeps mPage, merges the filter into
 * mFliter and sends the request. mMediaDasHandler passes each result to the subclass and resets
 * mLoadDataType to NO_LOAD, which lets the next load start.
 */
package com.obrilor.video.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Toast;

import com.obrilor.fwidget.widget.FSRadioButtonList;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.utils.Utils;
import com.obrilor.video.widget.FSFilterView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhadui.jl.R;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class ChannelSimpleActivity extends ChannelBaseActivity {

    private final String TAG = "ChannelSimpleActivity";

    /**
     * 筛选组件
     */
    protected View                      mFSFilterViewHome   = null;
    /**
     * Built only by loadFilter; while it and mOrderGroup are null, reRequestFilters treats the
     * filter widgets as not built yet and asks for the filters again.
     */
    private FSFilterView                mFSFilterView       = null;

    /**
     * Set only by loadOrder when the server sends at least one order option; its listener is what
     * turns a tapped option into a LOAD_ORDER request.
     */
    private FSRadioButtonList<FSBaseEntity.OrderOpt> mOrderGroup = null;

    /**
     * 排序数据
     */
    protected String                    mOrder              = "";
    /**
     * 筛选数据
     */
    protected Map<String, String>       mFliter             = new HashMap<String, String>();

    /**
     * 第一页
     */
    private final int                   FIRST_PAGE          = 1;
    /**
     * 当前请求到第几页
     */
    protected int                       mPage               = FIRST_PAGE;
    /**
     * 标记还有没有更多数据
     */
    protected boolean                   hasMoreData         = true;

    /**
     * True from the moment a filter request is sent until mFilterHandler or the send's exception
     * handler clears it, so overlapping calls to requestFilters and reRequestFilters do nothing.
     */
    private boolean                     requestingFilters   = false;

    /**
     * Looked up lazily by showLoadingMore, so it stays null until the first show or hide.
     */
    protected View                      mLoadingMore        = null;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // Only the filters are requested here; the media list is first requested by the subclass's
        // onSuccessFilters, once the initial order and filter values are known.
        initData();
    }

    @Override
    protected void init()
    {
        super.init();
    }

    protected void initData()
    {
        // 请求筛选数据
        requestFilters();
    }

    @Override
    protected void onNetWorkAvailable()
    {
        // 1、请求筛选数据
        reRequestFilters();
    }

    /**
     * Runs when the network comes back. If the filter widgets were never built it starts over with
     * the filter request; otherwise it reloads the first page with the current mOrder and mFliter,
     * but only when the subclass's requestData() says a reload is needed.
     */
    private void reRequestFilters()
    {
        // 避免多次重复请求
        if ( requestingFilters )
            return;

        if ( mOrderGroup == null || mFSFilterView == null )
            requestFilters();
        else
        {
            // 筛选组件已经存在，调用Media接口
            if ( requestData() )
                requestMediaData( LoadDataType.LOAD_DEFAULT, mOrder, mFliter );
            else
                FSLogcat.d( TAG, "reRequestFilters-end" );
        }

    }

    /**
     * 请求筛选数据
     */
    private void requestFilters()
    {
        if ( requestingFilters )
            return;

        // The flag is raised before the send, so a second call made while this one is pending
        // returns at the guard above.
        requestingFilters = true;
        FSHttpParams params = FSHttpParams.newParams().put( "channel", getChannelId() );
        try
        {
            // 3、请求服务器
            FSDas.getInstance().get( getFiltersFsDasReq(), params, mFilterHandler );
        }
        catch ( Exception e )
        {
            // Cleared on a send failure too, otherwise every later requestFilters or
            // reRequestFilters call would be ignored for the life of the activity.
            requestingFilters = false;
            FSLogcat.e( TAG, e.getMessage() );
        }
    }

    /**
     * 请求筛选数据的回调
     */
    private FSHandler mFilterHandler = new FSHandler()
                                     {
                                         @Override
                                         public void onSuccess( SResp sresp )
                                         {
                                             // The flag is still true while onSuccessFilters
                                             // builds the widgets, so a network callback arriving
                                             // during that work cannot start a second filter
                                             // request.
                                             onSuccessFilters( sresp );
                                             requestingFilters = false;
                                         }

                                         @Override
                                         public void onFailed( EResp eresp )
                                         {
                                             FSLogcat.e(
                                                     TAG,
                                                     "errorMsg-"
                                                             + eresp.getErrMsg() );
                                             // Only the error toast is shown here; no media
                                             // request follows, and the next onNetWorkAvailable
                                             // retries through reRequestFilters.
                                             showErrorView( eresp );
                                             requestingFilters = false;
                                         }
                                     };

    /**
     * 获取初始的排序方式
     * 
     * @param order
     *            .Order
     * @return 排序方式
     */
    protected String getInitialOrder( FSBaseEntity.Order order )
    {
        // A missing order block gives an empty string, which getRequestMediaParams still sends as
        // the order parameter because it is not null.
        return order == null ? "" : order.getSelected();
    }

    /**
     * 获取初始的筛选条件
     * 
     * @param filters
     *            .Filter
     * @return 筛选条件
     */
    protected Map<String, String> getInitialFilters( List<FSBaseEntity.Filter> filters )
    {
        // Stays null for an empty or absent list. A later code overwrites an earlier one with the
        // same code, e.g. two filters coded area keep only the second's selected value.
        Map<String, String> init = null;
        if ( !Utils.isEmptyArray( filters ) )
        {
            init = new HashMap<String, String>();
            for ( FSBaseEntity.Filter filter : filters )
                init.put( filter.getCode(), filter.getSelected() );
        }
        return init;
    }

    /**
     * 初始化以及加载排序项
     * 
     * @param order
     * @return null or valid data
     */
    @SuppressWarnings( "unchecked" )
    protected final FSBaseEntity.Order loadOrder( FSBaseEntity.Order order )
    {
        // Nothing is built and mOrderGroup stays null when there is no order or it has no options;
        // the argument is returned as given in every case.
        if ( order == null || Utils.isEmptyArray( order.getOptions() ) )
            return order;

        final List<FSBaseEntity.OrderOpt> optios = order.getOptions();

        // Index of the option whose id matches order.getSelected(), falling back to 0. For options
        // with ids a, b, c and selected b, the loop stops at 1; for selected z, none match and the
        // first option is checked.
        int checked = 0;
        for ( int i = 0; i < optios.size(); i++ )
        {
            if ( TextUtils.equals( optios.get( i ).getId(),
                    order.getSelected() ) )
            {
                checked = i;
                break;
            }
        }

        // The unchecked cast assumes the layout's view_radiobtnlist is an FSRadioButtonList
        // holding OrderOpt items.
        mOrderGroup = (FSRadioButtonList<FSBaseEntity.OrderOpt>) findViewById( R.id.view_radiobtnlist );
        mOrderGroup.setShowDivider( true );
        mOrderGroup.init(
                optios,
                new FSRadioButtonList.RadioBtnListCallBack<FSBaseEntity.OrderOpt>()
                {
                    @Override
                    public int getBtnLayout( FSBaseEntity.OrderOpt data )
                    {
                        return 0;
                    }

                    @Override
                    public String getBtnText( FSBaseEntity.OrderOpt data )
                    {
                        return data.getName();
                    }
                } );
        // The initial check is set before the listener is attached, so this selection does not
        // fire a LOAD_ORDER request.
        mOrderGroup.check( checked );
        mOrderGroup
                .setOnCheckedChangeListener( new FSRadioButtonList.OnRadioBtnCheckedChangeListener<FSBaseEntity.OrderOpt>()
                {

                    @Override
                    public void onCheckedChanged( FSBaseEntity.OrderOpt old, FSBaseEntity.OrderOpt curr )
                    {
                        FSLogger.getInstance().logi(
                                FSLogger.LT.ACTION,
                                getChannelName() + "->" + curr.getName() );
                        // A refused request (another load running) puts the button back on the
                        // previous option, so the visible choice keeps matching mOrder, which was
                        // not changed.
                        if ( requestMediaData( LoadDataType.LOAD_ORDER, curr.getId(),
                                mFliter ) )
                            scroll2Top();
                        else
                            mOrderGroup.resetCheck( old );
                    };
                } );
        return order;
    }

    /**
     * 初始化以及加载筛选项
     * 
     * @param filters
     *            .List<Filter>
     * @return null or valid data
     */
    protected final List<FSBaseEntity.Filter> loadFilter( final List<FSBaseEntity.Filter> filters )
    {
        // With no filters the panel views are never looked up, so mFSFilterViewHome stays null and
        // hideFilter and setFilterVisibility do nothing.
        if ( !Utils.isEmptyArray( filters ) )
        {
            // 初始化筛选按钮
            mFSFilterViewHome = findViewById( R.id.filterview_base );
            // The touch listener hides the panel on ACTION_DOWN and returns false, so the click
            // listener on the same view still receives the tap.
            mFSFilterViewHome.setOnTouchListener( mFilterViewHomeTouch );
            mFSFilterViewHome.setOnClickListener( this );

            mFSFilterView = (FSFilterView) findViewById( R.id.filterview );
            mFSFilterView
                    .showDivider( true )
                    .setDividerColor( Color.parseColor( "#d9d9d9" ) )
                    .setScrollViewPadding( 10, 10, 10, 10 )
                    .setTextSize( 16.0F )
                    .setFliters( filters ).create();

            mFSFilterView
                    .setFSOnFilteredChangListener( new FSFilterView.FSOnFilteredChangListener()
                    {
                        @Override
                        public void OnFilterChangedId( HashMap<String, String> fliter )
                        {
                            HashMap<String, String> logi = new HashMap<String, String>();
                            logi.putAll( fliter );
                            logi.putAll( mFliter );

                            // The panel's own reset of a refused choice applies nothing new.
                            if ( mFliter.entrySet().containsAll( fliter.entrySet() ) )
                                return;
                            if ( requestMediaData( LoadDataType.LOAD_FILTER,
                                    mOrder, fliter ) )
                                scroll2Top();
                            else
                            {
                                // A refused request means another load is running. Each row is
                                // put back on the option in mFliter, so the panel keeps matching it.
                                HashMap<String, Integer> applied = new HashMap<String, Integer>();
                                // For each row, the index of the option whose id equals mFliter's
                                // value for that code is recorded. E.g. if mFliter holds year=2
                                // and the year options have ids 1, 2, 3, the row gets index 1. A
                                // row whose stored value matches no option is left out of the map.
                                for ( FSBaseEntity.Filter filter : filters )
                                    for ( int i = 0; i < filter.getOptions().size(); i++ )
                                        if ( TextUtils.equals( filter.getOptions().get( i ).getId(),
                                                mFliter.get( filter.getCode() ) ) )
                                            applied.put( filter.getCode(), i );
                                // This hands the panel the rows' positions as a code-to-index map
                                // rather than the ids themselves.
                                mFSFilterView.setChecked( applied );
                            }
                        }

                        @Override
                        public void OnFilterChanged(
                                HashMap<String, FSBaseEntity.FilterOpt> map,
                                HashMap<String, Integer> optPositionMap )
                        {
                            try
                            {
                                // Only builds a log line of the chosen option names joined by '|',
                                // e.g. a|b; the request itself is sent from OnFilterChangedId.
                                StringBuilder str = new StringBuilder();
                                Collection<FSBaseEntity.FilterOpt> opts = map.values();
                                for ( Iterator<FSBaseEntity.FilterOpt> it = opts.iterator(); it
                                        .hasNext(); )
                                {
                                    FSBaseEntity.FilterOpt f = it.next();
                                    str.append( String.valueOf( f.getName() ) );
                                    if ( it.hasNext() )
                                        str.append( '|' );
                                }
                                FSLogger.getInstance().logi(
                                        FSLogger.LT.ACTION,
                                        getChannelName() + "->筛选->"
                                                + str.toString() );
                            }
                            catch ( Exception e )
                            {
                            }
                        }
                    } );
        }
        return filters;
    }

    /**
     * 是否需要刷新数据
     * 
     * @return
     */
    protected abstract boolean requestData();

    /**
     * 请求服务器地址
     * 
     * @return
     */
    protected abstract FSDasReq getMediaFsDasReq();

    /**
     * 获取筛选条件地址
     * 
     * @return
     */
    protected abstract FSDasReq getFiltersFsDasReq();

    /**
     * 成功获取到筛选条件后要做的数据解析及处理
     * 
     * @param sresp
     */
    protected abstract void onSuccessFilters( FSHandler.SResp sresp );

    protected boolean requestMediaData( final LoadDataType loadType,
            final String order, Map<String, String> fliter )
    {
        boolean realRequest = false;
        // A load may start only when nothing is running, except that a filter load may also
        // replace a running filter load. E.g. while LOAD_FILTER is pending another LOAD_FILTER is
        // accepted, but LOAD_ORDER or LOAD_BOTTOM is refused with the waiting toast; while
        // LOAD_BOTTOM is pending a LOAD_FILTER is refused.
        if ( loadType != LoadDataType.LOAD_FILTER
                && mLoadDataType != LoadDataType.NO_LOAD )
            showToast( R.string.waiting_for_requesting_data );
        else if ( loadType == LoadDataType.LOAD_FILTER
                && mLoadDataType != LoadDataType.LOAD_FILTER
                && mLoadDataType != LoadDataType.NO_LOAD )
            showToast( R.string.waiting_for_requesting_data );
        else if ( loadType == LoadDataType.LOAD_BOTTOM && !hasMoreData )
            showToast( R.string.havenodata );
        else
        {
            // The type is set before sending. It stays set until onRecoverState puts it back to
            // NO_LOAD, and that is what refuses overlapping loads above.
            mLoadDataType = loadType;
            switch ( loadType )
            {
                case LOAD_BOTTOM:
                    break;
                case LOAD_TOP:
                case LOAD_FILTER:
                case LOAD_ORDER:
                case LOAD_DEFAULT:
                    // Every load other than a next-page load starts again at page 1, which also
                    // makes mMediaDasHandler treat the result as a full reload.
                    mPage = FIRST_PAGE;
                    break;
                default:
                    break;
            }
            realRequest = requestMediaData( order, mPage, fliter );
        }
        return realRequest;
    }

    /**
     * 请求媒资信息
     * 
     * @param order
     * @param pg
     * @param fliter
     * @return 是否已发出请求
     */
    private final boolean requestMediaData( String order, int pg,
            Map<String, String> fliter )
    {
        // mOrder is replaced even if the send then throws, so a failed order change still leaves
        // the new order in place for later loads.
        this.mOrder = order;
        // Filters are merged, never replaced: with mFliter holding area=1 and fliter holding
        // year=2, mFliter becomes area=1, year=2; with fliter holding area=3 it becomes area=3. A
        // key, once present, is never removed, and an empty map leaves mFliter as is.
        if ( !Utils.isEmptyMap( fliter ) )
            mFliter.putAll( fliter );

        // The merged mFliter is what gets sent, not the fliter argument, so every earlier filter
        // choice is sent along with the new one.
        FSHttpParams params = getRequestMediaParams( order, pg, mFliter );

        String result = "";
        boolean realRequest = false;
        try
        {
            result = FSDas.getInstance()
                    .get( getMediaFsDasReq(), params, mMediaDasHandler );
            FSLogcat.e( TAG, result );
            // True only when FSDas.get returns without throwing; the caller uses this to scroll to
            // top, show the loading footer, or undo a widget change.
            realRequest = true;
        }
        catch ( Exception e )
        {
            // A failed send clears the load state and hides the footer, otherwise every later load
            // would be refused as still running.
            onRecoverState();
        }
        return realRequest;
    }

    /**
     * 媒资信息请求的成功和失败回调
     */
    private FSHandler mMediaDasHandler = new FSHandler()
                                         {
                                             @Override
                                             public void onSuccess(
                                                     SResp sresp )
                                             {
                                                 // mPage is only advanced by the subclass after
                                                 // handling a page, so while it still equals
                                                 // FIRST_PAGE this response is the first page and
                                                 // replaces the list.
                                                 boolean reload = mPage == FIRST_PAGE;
                                                 // An expired cached response is still shown, but the
                                                 // load state is not reset below, so new loads stay
                                                 // refused until some later callback calls
                                                 // onRecoverState.
                                                 boolean reqService = sresp
                                                         .getType() == SResp.Type.CACHE
                                                         && sresp.isExpired();
                                                 onSuccessReqMedia( sresp, reload, reqService );
                                                 if ( !reqService )
                                                     onRecoverState();
                                             }

                                             @Override
                                             public void onFailed(
                                                     EResp eresp )
                                             {
                                                 FSLogcat.e( TAG, eresp.getErrMsg() );
                                                 // Shows the error toast for known codes and resets
                                                 // the load state, so a failed load can be retried.
                                                 onRequestError( eresp );
                                             }
                                         };

    /**
     * 列表最后一项可见时加载下一页
     */
    protected PullToRefreshBase.OnLastItemVisibleListener mVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener()
                                         {
                                             @Override
                                             public void onLastItemVisible()
                                             {
                                                 FSLogger.getInstance().logi(
                                                         FSLogger.LT.ACTION,
                                                         getChannelName() + "->翻页|" + mPage );
                                                 // The footer is shown only when a request was
                                                 // actually sent; a refused request, such as no more
                                                 // data or a load already running, leaves it hidden.
                                                 if ( requestMediaData( LoadDataType.LOAD_BOTTOM,
                                                         mOrder, mFliter ) )
                                                     showLoadingMore( true );
                                             }
                                         };

    /**
     * 请求媒资信息的成功回调后的数据处理操作
     * 
     * @param sresp
     * @param reload
     *            是否加载第一页
     * @param reqService
     *            是否需要请求服务器
     * @return
     */
    protected abstract boolean onSuccessReqMedia( FSHandler.SResp sresp, boolean reload,
            boolean reqService );

    /**
     * 获取请求Media的Dasreq其他参数
     * 
     * @param order
     * @param pg
     * @param fliter
     * @return
     */
    private final FSHttpParams getRequestMediaParams( String order, int pg,
            Map<String, String> fliter )
    {
        // Each filter entry becomes a request parameter by its code, alongside channel and the
        // page number as a decimal string, e.g. pg=2.
        FSHttpParams params = FSHttpParams.newParams()
                .put( "channel", getChannelId() ).put( "pg", String.valueOf( pg ) ).put( fliter );

        // A null order leaves the order parameter out; an empty string is still sent.
        if ( order != null )
            params.put( "order", order );
        return params;
    }

    /**
     * 筛选条件布局的触摸事件监听接口
     */
    @SuppressLint( "ClickableViewAccessibility" )
    private View.OnTouchListener mFilterViewHomeTouch = new View.OnTouchListener()
                                                      {
                                                          @Override
                                                          public boolean onTouch(
                                                                  View v,
                                                                  MotionEvent event )
                                                          {
                                                              if ( event
                                                                      .getAction() == MotionEvent.ACTION_DOWN )
                                                              {
                                                                  hideFilter();
                                                              }
                                                              return false;
                                                          }
                                                      };

    @Override
    public void onClick( View v )
    {
        switch ( v.getId() )
        {
            // Either channel's filter button toggles the panel; both ids are handled so one base
            // class serves both layouts.
            case R.id.channel_variety_filterbtn:
            case R.id.channel_video_filterbtn:
                setFilterVisibility();
                break;
            // A tap on the panel background hides it, but since the touch listener already hid it
            // on ACTION_DOWN this call usually finds it gone and returns false.
            case R.id.filterview_base:
                if ( hideFilter() )
                    return;
                break;
        }
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        // Back first closes an open filter panel and consumes the key; only when the panel was not
        // visible does the activity's normal back handling run.
        if ( keyCode == KeyEvent.KEYCODE_BACK )
            if ( hideFilter() )
                return true;
        return super.onKeyDown( keyCode, event );
    }

    /**
     * Returns true only when it actually hid a visible panel, which callers use to decide whether
     * the event was consumed.
     */
    private final boolean hideFilter()
    {
        // 隐藏筛选框
        if ( mFSFilterViewHome != null
                && mFSFilterViewHome.getVisibility() == View.VISIBLE )
        {
            mFSFilterViewHome.setVisibility( View.GONE );
            return true;
        }
        return false;
    }

    private final void setFilterVisibility()
    {
        if ( mFSFilterViewHome != null )
        {
            // Both GONE and INVISIBLE count as hidden, so the toggle shows the panel from either
            // state and hides it with GONE.
            boolean display = mFSFilterViewHome.getVisibility() == View.GONE
                    || mFSFilterViewHome.getVisibility() == View.INVISIBLE;
            FSLogger.getInstance().logi(
                    FSLogger.LT.ACTION, getChannelName() + "->筛选" );
            mFSFilterViewHome
                    .setVisibility( display ? View.VISIBLE : View.GONE );

            // Called on every toggle, whether showing or hiding; it does nothing here.
            showFilterData();
        }
    }

    protected void showFilterData()
    {
    };

    /**
     * 恢复状态，只涉及取消View
     * 
     * @return
     */
    protected boolean onRecoverState()
    {
        // Resetting mLoadDataType to NO_LOAD is what lets the next requestMediaData call through
        // the checks at its start.
        mLoadDataType = LoadDataType.NO_LOAD;
        showLoadingMore( false );
        return true;
    }

    /**
     * 显示底部加载更多
     * 
     * @param show
     */
    private void showLoadingMore( boolean show )
    {
        // The footer view is looked up once and then reused for every show and hide.
        if ( mLoadingMore == null )
            mLoadingMore = findViewById( R.id.loading_more );
        mLoadingMore.setVisibility( show ? View.VISIBLE : View.GONE );
    }

    /**
     * 请求失败的操作
     * 
     * @param eresp
     */
    private void onRequestError( FSHandler.EResp eresp )
    {
        FSLogcat.d( TAG, "onRequestError" );
        showErrorView( eresp );
        onRecoverState();
        FSLogcat.e( TAG, "errorMsg-" + eresp.getErrMsg() );
    }

    private void showErrorView( FSHandler.EResp eresp )
    {
        // Code 100 shows the built-in network-unavailable text, and codes 101 and 103 show the
        // server's message. Any other code shows nothing.
        switch ( eresp.getErrCode() )
        {
            case 100:
                showToast( R.string.error_msg_network_notavailable );
                break;
            case 101:
            case 103:
                showToast( eresp.getErrMsg() );
                break;
        }
    }

    /**
     * OnRefreshListener回滚到第一条数据
     */
    protected abstract void scroll2Top();

    protected void showToast( int strResourceId )
    {
        Toast.makeText( this, strResourceId, Toast.LENGTH_SHORT ).show();
    }

    protected void showToast( String tip )
    {
        Toast.makeText( this, tip, Toast.LENGTH_SHORT ).show();
    }

    /**
     * 列表滚动到距底部mLimit项以内时请求下一页
     */
    protected class ChannelOnSclollListener implements AbsListView.OnScrollListener
    {
        private int mLimit = 0;

        public ChannelOnSclollListener( int limit )
        {
            mLimit = limit;
        }

        @Override
        public void onScrollStateChanged( AbsListView view, int scrollState )
        {
            // Image loading is paused during touch scrolling and flinging and resumed only when
            // the list comes to rest.
            switch ( scrollState )
            {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    ImageLoader.getInstance().resume();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    ImageLoader.getInstance().pause();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    ImageLoader.getInstance().pause();
                    break;
            }
        }

        @Override
        public void onScroll( AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount )
        {
            // No next page is fetched before the first page has been handled and mPage advanced,
            // so scrolling a still-empty or first-loading list never triggers paging.
            if ( mPage == FIRST_PAGE )
                return;

            // A next-page load is already running; without this check every scroll event near the
            // end would run through requestMediaData again and show its waiting toast.
            if ( mLoadDataType == LoadDataType.LOAD_BOTTOM )
                return;

            // Triggers when the last visible item is within mLimit of the end. E.g. with limit 6,
            // first 10, visible 8 and total 24, 18 >= 18 is true; with total 0 it is always false.
            boolean canScroll2Bottom = totalItemCount > 0 && firstVisibleItem
                    + visibleItemCount >= totalItemCount - mLimit;
            if ( canScroll2Bottom && hasMoreData )
            {
                FSLogger.getInstance().logi(
                        FSLogger.LT.ACTION,
                        getChannelName() + "->翻页|" + mPage );
                
                requestMediaData( LoadDataType.LOAD_BOTTOM, mOrder, mFliter );
            }
        }
    }

}
