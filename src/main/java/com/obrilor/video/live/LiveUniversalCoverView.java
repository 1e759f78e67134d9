/*
 * Overlay over the live player that shows one of four panels (loading, error, buffering, complete)
 * or none. showCorrespondView hides all four panels before revealing the requested one, while the
 * single show and hide methods toggle one panel and leave the rest alone. The LivePlayerControl
 * given through setLivePlayer supplies the buffering rate, and the retry buttons ask it to
 * restart.
 */
package com.obrilor.video.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilor.video.util.FSDevice;
import com.zhadui.jl.R;

public class LiveUniversalCoverView extends FrameLayout {
	
	private LinearLayout mLoadingView;
	private LinearLayout mErrorTipView;
	private LinearLayout mBufferingView;
	private LinearLayout mCompleteView;
	private TextView mBufferingRate;
	private TextView mErrTextView;
	private LinearLayout mErrRetryView;
	private LinearLayout mCompleteRetryView;
	private LiveCoverView.LivePlayerControl mPlayer;
	
	public LiveUniversalCoverView(Context context) {
		super(context);
		initView();
		initListener();
	}

	private void initView() {
		// The layout is attached to this view, so the lookups below find its children;
		// initListener runs after this because it needs the retry views.
		LayoutInflater.from(getContext()).inflate(R.layout.view_live_communal_cover, this, true);
		this.mLoadingView = (LinearLayout)findViewById(R.id.live_loading_root);
		this.mBufferingView =(LinearLayout)findViewById(R.id.live_player_buffering_layout);
		this.mCompleteView = (LinearLayout) findViewById(R.id.live_complete_root);
		this.mErrorTipView = (LinearLayout)findViewById(R.id.live_error_root);
		this.mBufferingRate = (TextView) findViewById(R.id.live_player_buffering_rate_text);
		this.mErrTextView = (TextView) findViewById(R.id.live_player_failed_error_text);
		this.mErrRetryView = (LinearLayout) findViewById(R.id.live_err_retry_layout);
		this.mCompleteRetryView = (LinearLayout) findViewById(R.id.live_complete_retry_layout);
	}
	
	private void initListener() {
		this.mErrRetryView.setOnClickListener(mRetryListener);
		this.mCompleteRetryView.setOnClickListener(mRetryListener);
	}
	
	public void setLivePlayer(LiveCoverView.LivePlayerControl player) {
		this.mPlayer = player;
	}
	
	public enum ViewType {
		LOADING, ERRORTIP, BUFFERING, COMPLETE, NONE
	}
	
	/**
	 * Passing NONE only hides all four panels.
	 */
	public void showCorrespondView(ViewType type) {
		mLoadingView.setVisibility(View.GONE); 
		mErrorTipView.setVisibility(View.GONE);
		mBufferingView.setVisibility(View.GONE); 
		mCompleteView.setVisibility(View.GONE); 
		switch (type) {
		case LOADING:
			mLoadingView.setVisibility(View.VISIBLE); 
			break;
		case ERRORTIP:
			// The message is picked from the network state at the moment the error is shown.
			if (!FSDevice.Network.isAvailable(getContext())) { 
				mErrTextView.setText(getContext().getString(R.string.error_network_inavailable));
			} else { 
				mErrTextView.setText(getContext().getString(R.string.error_play_failed));
			}
			mErrorTipView.setVisibility(View.VISIBLE); 
			break;
		case BUFFERING:
			// With no player set, the rate text keeps whatever it showed last.
			if (mPlayer != null) { 
				mBufferingRate.setText(formatBufferingRate(mPlayer.getBufferingRate()));
			}
			mBufferingView.setVisibility(View.VISIBLE);
			break;
		case COMPLETE:
			mCompleteView.setVisibility(View.VISIBLE); 
			break;
		default:
			break;
		}
	}
	
	public void hideErrorView() {
		mErrorTipView.setVisibility(View.GONE);
	}
	
	public void hideLoadingView() {
		mLoadingView.setVisibility(View.GONE);
	}
	
	public void showLoadingView() {
		mLoadingView.setVisibility(View.VISIBLE);
	}
	
	public void hideBufferingView() {
		mBufferingView.setVisibility(View.GONE);
	}
	
	/**
	 * The thresholds are strict and the division truncates: 1,500,000 gives "1MB/s", 2048 gives
	 * "2KB/s", exactly 1024 gives "1024B/s", and 0 or a negative rate gives "0B/s".
	 */
	private String formatBufferingRate(int rate) {
		return rate > 1024 * 1024 ? rate / (1024 * 1024) + "MB/s" :
			rate > 1024 ? rate / (1024) + "KB/s" : (rate > 0 ? rate + "B/s" : "0B/s");
	}
	
	/**
	 * Shared by the error and complete retry buttons; the loading panel is shown before restart so
	 * the user sees feedback at once.
	 */
	private OnClickListener mRetryListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			showCorrespondView(ViewType.LOADING);
			if(mPlayer != null) {
				mPlayer.restart();
			}
		}
	};

}
