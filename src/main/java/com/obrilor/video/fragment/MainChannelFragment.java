/*
 * Shows a pull-to-refresh grid of channels fetched through FSDas with the PO_CHANNEL_V7 request. A
 * fetch starts the first time the fragment becomes visible, on each pull, when the network becomes
 * available before any adapter exists, and when the app-store strategy calls back with show set to
 * true. mChannelDashandler receives the response, drops channels by template in reloadChannel,
 * then creates or reloads the adapter, whose cell views come from the shared FSChannelsTemplate.
 * The refresh indicator is ended by the success path, the failure path, or by onRefresh when the
 * request throws before it is sent.
 */
package com.obrilor.video.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.obrilor.fwidget.adapter.FSBaseAdapter;
import com.obrilor.fwidget.adapter.FSBaseAdapter.OnItemLoadingView;
import com.obrilor.http.FSHttpParams;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSChannelsEntity;
import com.obrilor.video.entity.FSChannelsEntity.Channel;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.logger.FSLogger.LT;
import com.obrilor.video.net.FSNetMonitor;
import com.obrilor.video.net.FSNetObserver;
import com.obrilor.video.ui.FSChannelsTemplate;
import com.obrilor.video.utils.FSAppStoreStrategy;
import com.obrilor.video.utils.FSOpen;
import com.obrilor.video.utils.FSOpen.OpenChannel.Template;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.zhadui.jl.R;

public class MainChannelFragment extends FSBaseFragment implements AdapterView.OnItemClickListener,
		FSAppStoreStrategy.RefreshAppStore {
	/**
	 * Default action label for log entries; onActivityCreated replaces it with a string resource.
	 */
	private String CLASS_ACTION = "频道";
	private final String TAG = "MainChannelFragment";

	private PullToRefreshGridView mRefreshGridView = null;
	private FSBaseAdapter<Channel> mGridViewAdapter;
	/**
	 * Ensures only the first visible hint starts a request; later tab switches do not refetch.
	 */
	private boolean alreadyLoadView = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_channels, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		CLASS_ACTION = getString(R.string.action_tab_chancel);
		// Runs after super so getView() already returns the inflated layout that initView
		// searches.
		init();
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && alreadyLoadView == false) {
            alreadyLoadView = true;
            requestChannels();
        }
    }
	
	@Override
	public void onDestroy() {
		try{
			// Unregisters the observer so network changes stop triggering requests; any exception
			// here is ignored so destruction continues.
			FSNetMonitor.getInstance().delObserver(mNetObserver);
		} catch(Exception e){
			;
		}
		
		if (mGridViewAdapter !=null){
			mGridViewAdapter = null;
		}
		
		try{
			// Releases the shared template that mLoadingView builds cell views from.
			FSChannelsTemplate.getInstance(getActivity()).destory();
		}catch(Exception e){
			;
		}
		
		super.onDestroy();
	}
	
	private void init() {
		initView();
		try{
			FSNetMonitor.getInstance().addObserver(mNetObserver);
		} catch(Exception e){
			;
		}
	}

	private void initView() {
		mRefreshGridView = (PullToRefreshGridView) getView().findViewById(
				R.id.channels_gridview);
		mRefreshGridView.setOnRefreshListener(mRefreshListener);
		mRefreshGridView.setOnItemClickListener(this);
	}

	/**
	 * Returns false only when FSDas.get throws FSDasException at once; otherwise the outcome
	 * arrives later through mChannelDashandler, and true means only that the request was issued.
	 */
	private boolean requestChannels() {
		boolean ret = true;
		try {
			FSDas.getInstance().get(FSDasReq.PO_CHANNEL_V7, FSHttpParams.newParams(),
					mChannelDashandler);
		} catch (FSDasException e) {
			ret = false;
			FSLogcat.e(TAG, "requestChannels", e);
		}

		return ret;
	}

	private FSHandler mChannelDashandler = new FSHandler() {
		@Override
		public void onSuccess(SResp sresp) {
			// A bad cast or an error while filtering is swallowed; the refresh indicator is still
			// ended below.
			try {
				FSChannelsEntity channels = (FSChannelsEntity) sresp.getEntity();
				reloadChannel(channels);
			} catch (Exception e) {
				;
			}

			mRefreshGridView.onRefreshComplete();
		}

		@Override
		public void onFailed(EResp eresp) {
			mRefreshGridView.onRefreshComplete();
			// Code 100 shows a fixed resource message, 101 and 103 show the server-supplied
			// message, and any other code shows nothing.
			switch (eresp.getErrCode()) {
			case 100:
				showToast(R.string.error_msg_network_notavailable);
				break;
			case 101:
			case 103:
				showToast(eresp.getErrMsg());
				break;
			default:
				break;
			}
		}
	};

	private FSBaseAdapter.OnItemLoadingView<Channel> mLoadingView = new OnItemLoadingView<Channel>() {
		@Override
		public View getView(View convertView, Channel channel) {
			// Passes convertView through so the template can reuse recycled cells.
			return FSChannelsTemplate.getInstance(getActivity()).getView(convertView, channel);
		}
	};

	private OnRefreshListener<GridView> mRefreshListener = new OnRefreshListener<GridView>() {

		@Override
		public void onRefresh(PullToRefreshBase<GridView> refreshView) {
			FSLogger.getInstance().logi(LT.ACTION, CLASS_ACTION + "->下拉刷新");
			// On false no handler callback will come, so the indicator has to be ended here.
			if (!requestChannels()) { // request fail
				mRefreshGridView.onRefreshComplete();
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position indexes the adapter's filtered list, not the raw response.
		Channel channel = mGridViewAdapter.getItem(position);
		if (channel != null) {
			FSLogger.getInstance().logi(
					LT.ACTION,
					CLASS_ACTION + "->" + channel.getCode() + "|" + channel.getName());
			FSOpen.OpenChannel.getInstance().open(getActivity(), channel);
		}
	}

	private void reloadChannel(FSChannelsEntity channels) {
		// Passes this as the callback, so a later refreshAppStore(true) reissues the request.
		boolean showAppStore = FSAppStoreStrategy.getInstance().showAppStore(getActivity(), this);

		// Removes in place and steps i back so the element shifted into slot i is checked next.
		// Example with showAppStore false and [A(APP), B(UNKNOWN), C]: A removed, i back to 0, B
		// removed, i back to 0, C kept, result [C].
		for (int i = 0; i<channels.getChannels().size();++i) {
			Channel ch = channels.getChannels().get(i);
			Template t = FSOpen.OpenChannel.Template.getTemplate(ch.getTemplate());

			if (!showAppStore && t == Template.APP) {
				channels.getChannels().remove(ch);
				--i;
			} else if (t == Template.UNKNOWN) {
				channels.getChannels().remove(ch);
				--i;
			}
		}

		// The first successful response creates and attaches the adapter; later ones reload it
		// with the filtered list.
		if (mGridViewAdapter == null) {
			mGridViewAdapter = new FSBaseAdapter<Channel>(channels.getChannels(), mLoadingView);
			mRefreshGridView.setAdapter(mGridViewAdapter);
		} else {
			mGridViewAdapter.reload(channels.getChannels());
		}

	}

	protected void showToast(int resId) {
		Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
	}

	protected void showToast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
     * 网络连接的监听器
     */
	private FSNetObserver mNetObserver = new FSNetObserver() {

		@Override
		public void notify(NetAction netAction) {
			// Refetches only while no adapter exists, meaning no response has yet reached
			// reloadChannel's adapter creation.
			if (netAction.isAvailable() && mGridViewAdapter == null) {
				requestChannels();
			}
		}
	};

	@Override
	public void refreshAppStore(boolean show) {
		FSLogcat.d(TAG, "refreshAppStore");
		// Only show=true starts a new request; false logs and does nothing more.
		if (show) {
			requestChannels();
		}
	}
}
