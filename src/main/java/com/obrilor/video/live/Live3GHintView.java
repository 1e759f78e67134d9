/*
 * Shows a semi-transparent hint over live playback when the network monitor reports a usable
 * connection that is not Wi-Fi, and lets the user choose to continue. startMonitorNet registers
 * the inner observer with the FSNetMonitor singleton, and each qualifying notification makes the
 * view visible and calls on3GHint. Tapping the play button records the agreement, unregisters the
 * observer, hides the view and calls on3GAgreed. destroy unregisters the observer and drops the
 * callback, and after stopMonitorNet the observer field is null.
 */
package com.obrilor.video.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.net.FSNetMonitor;
import com.obrilor.video.net.FSNetObserver;
import com.zhadui.jl.R;

/**
 * 
 * 
 * Live3GHintView 
 *
 * 当在直播播放的时候，如果没有wifi网络，显示半透明遮罩，并显示 继续播放 按钮用户选择是否继续播放
 */
public class Live3GHintView extends LinearLayout {
	private static final String TAG = "Live3GHintView";
	private ImageButton mAgree3GPlayBtn;
	/**
	 * Once the button sets this to true it stays true, so later notifications only log instead of
	 * showing the hint again.
	 */
	private boolean isAgree3GPlay = false;
	private On3GAgreedCallback mCallback;
	private FSNetObserver mNetObserver = new FSNetObserver(){
		@Override
		public void notify(FSNetObserver.NetAction action) {
			// All four conditions must hold. A null action, no connectivity or a Wi-Fi connection
			// falls through to the log line.
			if (action != null && action.isAvailable() && !action.isWifi() && !isAgree3GPlay){
				setVisibility(View.VISIBLE);
				if (mCallback != null){
					mCallback.on3GHint();
				}
			}else{
				FSLogcat.d(TAG, "notify() isAgree3GPlay=" + isAgree3GPlay);
			}
		}
	};
	
	public Live3GHintView(Context context) {
		super(context);

		initView();
		initListener();
	}
	

	public void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_live_3g_hint, this,
				true);
		mAgree3GPlayBtn = (ImageButton) findViewById(R.id.live_3G_play_btn);
	}
	
	/**
	 * set On3GAgreed callback to onside,
	 */
	public void setOn3GAgreedCallBack(On3GAgreedCallback cb){
		mCallback = cb;
	}
	
	/**
	 *  真正销毁控件的接口
	 */
	public void destroy(){
		stopMonitorNet();
		mCallback = null;
		
	}
	
	public void startMonitorNet(){
		registerNetObserver();
	}
	
	public void stopMonitorNet(){
		// The null check makes stopping repeatable: the first call unregisters and clears the
		// observer, and later calls do nothing.
		if (mNetObserver != null){
			unregisterNetObserver();
			mNetObserver = null;
		}
	}
	
	/**
	 * click 3G continue play button callback
	 */
	public void initListener() {
		mAgree3GPlayBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Taps do nothing until a callback is set. The flag is set before unregistering,
				// so the hint is not shown again.
				if (mCallback != null){
					isAgree3GPlay = true;
					stopMonitorNet();
					Live3GHintView.this.setVisibility(View.GONE);
					mCallback.on3GAgreed();
				}
			}
		});
	}

	/**
	 * network monitor callback interface
	 */
	public interface On3GAgreedCallback{
		void on3GHint();
		void on3GAgreed();
	}
	
	/**
	 * register network observer
	 */
	private void registerNetObserver(){
		// Registration errors are only logged, and the view then receives no network
		// notifications.
		try {
			FSNetMonitor.getInstance().addObserver(mNetObserver);
		} catch (Exception e) {
			FSLogcat.d(TAG,"init() register network listener",e);
		}
	}
	
	/**
	 * unregister network observer
	 */
	private void unregisterNetObserver(){
		try {
			FSNetMonitor.getInstance().delObserver(mNetObserver);
		} catch (Exception e) {
			FSLogcat.d(TAG,"init() unregister network listener",e);
		}
	}
}
