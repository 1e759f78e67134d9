/*
 * A variety-channel page built on the shared channel logic, showing the media list in a
 * pull-to-refresh grid. init finds the grid and attaches the pull-down, last-item and scroll
 * listeners. After the filters arrive, onSuccessFilters builds the order and filter widgets and
 * sends the first media request. onSuccessReqMedia then either replaces the adapter's data for
 * page 1 or appends later pages. mAdapter is created on the first page only and reused afterwards,
 * and its existence is what requestData checks.
 */
package com.obrilor.video.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obrilor.fwidget.adapter.FSBaseAdapter;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSMediaFiltersEntity;
import com.obrilor.video.entity.FSMediaRetrievalEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.ui.FSMediaTemplate;
import com.obrilor.video.utils.FSOpen;
import com.obrilor.video.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.zhadui.jl.R;

import java.util.List;
import java.util.Map;

public class ChannelVarietyActivity extends ChannelSimpleActivity {

	private final String                              TAG         = "ChannelVarietyActivity";
	private PullToRefreshGridView                     mGridView   = null;
	private FSBaseAdapter<FSBaseEntity.Media>         mAdapter    = null;

	public static void start( Context ctx, String channelCode,
			String channelId, String channelName )
	{
		// Passes this class to the inherited start so the page opens as this activity with the
		// given channel code, id and name.
		start( ctx, ChannelVarietyActivity.class, channelCode, channelId,
				channelName );
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
	}

	@Override
	protected void setContentView()
	{
		setContentView( R.layout.activity_channel_variety );
	}

	@Override
	protected void init()
	{
		super.init();
		initView();
		initListener();
	}

	private void initView()
	{
		initGridView();
	}

	private void initListener()
	{
		// Six is the item margin passed to ChannelOnSclollListener, so the next page is requested
		// once the visible rows reach the last six items.
		findViewById( R.id.channel_variety_filterbtn ).setOnClickListener( this );
		// 下拉刷新事件
		mGridView.setOnRefreshListener( mRefreshListener );
		// 加载次页事件
		mGridView.setOnLastItemVisibleListener( mVisibleListener );
		// listview的事件
		mGridView.getRefreshableView()
				.setOnScrollListener(
						new ChannelOnSclollListener( 6 ) );
	}

	/**
	 * 下拉刷新事件
	 */
	private PullToRefreshBase.OnRefreshListener<GridView> mRefreshListener = new PullToRefreshBase.OnRefreshListener<GridView>()
	{
		@Override
		public void onRefresh( PullToRefreshBase<GridView> refreshView )
		{
			FSLogger.getInstance().logi(
					FSLogger.LT.ACTION,
					getChannelName() + "->下拉刷新" );
			// A refused pull-down, because another load is running, ends the refresh animation at
			// once, since no response will come to end it.
			if ( !requestMediaData( LoadDataType.LOAD_TOP, mOrder, mFliter ) )
				mGridView.onRefreshComplete();
		}
	};

	@Override
	protected void scroll2Top()
	{
		// Setting the same adapter again is how this class returns the grid to its start after an
		// accepted order or filter change.
		if ( mGridView != null )
			mGridView.setAdapter( mAdapter );
	};

	@Override
	protected boolean requestData()
	{
		// True only while no page has ever created the adapter and nothing is loading, so a
		// network return reloads the list only if it never loaded.
		return mAdapter == null
				&& mLoadDataType == LoadDataType.NO_LOAD;
	}

	@Override
	protected void onSuccessFilters( FSHandler.SResp sresp )
	{
		final FSMediaFiltersEntity entity = (FSMediaFiltersEntity) sresp.getEntity();

		if ( entity != null )
		{
			FSLogcat.d( TAG, "onSuccessFilters.request success" );
			// 成功获取筛选信息
			// 1、排序信息初始化组件
			FSLogcat.d( TAG, "onSuccessFilters.init order" );
			// The initial order and filters are computed from the entity before the widgets are
			// built, and they are what the first LOAD_DEFAULT sends. A null entity builds nothing
			// and sends no media request.
			String order = getInitialOrder( entity.getOrders() );
			loadOrder( entity.getOrders() );

			// 2、筛选信息初始化组件
			FSLogcat.d( TAG, "onSuccessFilters.init filters" );
			Map<String, String> filter = getInitialFilters( entity.getFilters() );
			loadFilter( entity.getFilters() );
			
			// 3、初始化List显示控件
			initGridView();
			
			//添加下拉刷新动画
			mGridView.setRefreshing();
			// 4、初始化列表
			if ( !requestMediaData( LoadDataType.LOAD_DEFAULT, order, filter ) )
				mGridView.onRefreshComplete();
		}
	}

	@Override
	protected FSDasReq getFiltersFsDasReq()
	{
		return FSDasReq.PM_MEDIA_FILTERS;
	}

	@Override
	protected FSDasReq getMediaFsDasReq()
	{
		return FSDasReq.PM_MEDIA_RETRIEVAL;
	}

	@Override
	protected boolean onSuccessReqMedia( FSHandler.SResp sresp, boolean reload,
			boolean reqService )
	{
		final FSMediaRetrievalEntity entity = (FSMediaRetrievalEntity) sresp.getEntity();
		// 1、拿到数据源
		List<FSBaseEntity.Media> medias = entity.getMedias();
		// 2、判断数据是否有效
		hasMoreData = !Utils.isEmptyArray( medias );
		// 3、成功获取数据，显示控件
		if ( reload )
			// 第一页，显示控件
			reloadMedia( medias );
		else
		{
			// 非第一页，继续加载数据
			addAllMedia( medias );
		}
		
		// The page advances only for a non-empty, non-expired result. E.g. a fresh page 1 with
		// items moves mPage to 2, while an expired cached page 1 leaves it at 1, so a later
		// response is still treated as the first page.
		if ( hasMoreData && !reqService )
		{
			mPage++;
		}

		// An empty page also sets hasMoreData to false, so later LOAD_BOTTOM requests are refused
		// with the no-data toast until a page-1 load resets it.
		if ( !hasMoreData )
			showToast( R.string.no_more_data );

		return true;
	}

	@Override
	protected boolean onRecoverState()
	{
		super.onRecoverState();
		// Every load end also stops the pull-to-refresh animation, whether the load began from a
		// pull-down or not.
		mGridView.onRefreshComplete();
		return true;
	}

	private void reloadMedia( final List<FSBaseEntity.Media> medias )
	{
		initGridView();

		// The adapter is created from the first page ever received and reused afterwards; later
		// first pages replace its contents through reload.
		if ( mAdapter == null )
		{
			mAdapter = new FSBaseAdapter<FSBaseEntity.Media>( medias, mLoadingMediaView );
			mGridView.setAdapter( mAdapter );
		}
		else
			mAdapter.reload( medias );
	}

	private void initGridView()
	{
		// The null check makes repeated calls harmless, so onSuccessFilters and reloadMedia can
		// both call it without attaching the click listener twice.
		if ( mGridView == null )
		{
			mGridView = (PullToRefreshGridView) findViewById( R.id.channel_variety_gridview );
			mGridView.setOnItemClickListener( new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick( AdapterView<?> parent, View view,
						int position, long id )
				{
					final FSBaseEntity.Media media = mAdapter.getItem( position );
					FSLogger.getInstance()
							.logi(
									FSLogger.LT.ACTION,
									getChannelName() + "->" + media.getId() + "|"
											+ media.getName() );

					// The tapped media opens with the MPLAY template, with this page's channel id
					// and code passed along.
					FSOpen.OpenMovie.getIntance()
							.open(
									ChannelVarietyActivity.this,
									FSOpen.OpenMovie.Template.MPLAY,
									media.getId(),
									getChannelId(),
									getChannelCode(),
									null );
				}
			} );
		}
	}

	private final void addAllMedia( final List<FSBaseEntity.Media> medias )
	{
		// Only reached for pages after the first, which come only after reloadMedia has created
		// mAdapter from an earlier first page.
		mAdapter.addAll( medias );
	}

	/**
	 * 列表加载item项
	 */
	private FSBaseAdapter.OnItemLoadingView<FSBaseEntity.Media> mLoadingMediaView = new FSBaseAdapter.OnItemLoadingView<FSBaseEntity.Media>()
													   {
														   @Override
														   public View getView(
																   View view,
																   FSBaseEntity.Media data )
														   {
															   // Each grid cell is built, or its view reused, by
															   // the shared media template in its VARIETY layout.
															   return FSMediaTemplate.getInstance( ChannelVarietyActivity.this )
																	   .getView(
																			   view,
																			   data,
																			   FSMediaTemplate.Template.VARIETY );
														   }
													   };

}
