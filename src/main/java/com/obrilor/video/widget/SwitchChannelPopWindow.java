/*
 * Shows a popup as wide as the screen with a grid of channels, four per row, fetched
 * asynchronously as soon as it is constructed. Picking a channel hands it to the caller's callback
 * and closes the popup. A click on the popup's content view, or a tap in the empty space to the
 * right of the last partial grid row, also closes it. Screen size is kept in static fields that
 * each new instance rewrites.
 */
package com.obrilor.video.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.adapter.SortChannelAdapter;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSChannelsEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.mobile.FSAphoneApp;
import com.zhadui.jl.R;

import java.util.List;

public class SwitchChannelPopWindow extends PopupWindow {
	private static final String TAG = "SwitchChannelPopWindow";
	public static int mScreenWidth; 
	public static  int mScreenHeight ; 
	private GridView mGridView ;
	private static final int COL_NUM = 4 ; 
	private BlankRect mBlankRect ;  
	private View contentView ; 
	private List<FSChannelsEntity.Channel> mChannelList = null;  
	private SortChannelAdapter mSortChannelAdapter ; 
	private ISwitchChannelCallBack mISwitchChannelCallBack ;  
	public SwitchChannelPopWindow(Activity context , ISwitchChannelCallBack iSwitchChannelCallBack) {
		super(context); 
		mISwitchChannelCallBack = iSwitchChannelCallBack; 
		initScreenParam(context); 
		setWidth(mScreenWidth);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		initView(); 
		loadData();
	}
	
	private void initScreenParam(Activity context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();  
		mScreenWidth = dm.widthPixels ; 
		mScreenHeight = dm.heightPixels; 
	}
	
	private void initView(){ 
		contentView = ((LayoutInflater) FSAphoneApp.mFSAphoneApp.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popuview_switch_channel, null);  
		contentView.setFocusable(true);  
		contentView.setFocusableInTouchMode(true);
		mGridView = (GridView) contentView.findViewById(R.id.grid_view_switch_channel);
		mGridView.setScrollContainer(true); 
		// 设置弹出窗体的背景  
		ColorDrawable cd = new ColorDrawable(0);  
		this.setBackgroundDrawable(cd);
		setContentView(contentView); 
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter is set only after data loads, so clicks can arrive only once
				// mSortChannelAdapter exists. A null item is ignored and the popup stays open.
				FSChannelsEntity.Channel channel = (FSChannelsEntity.Channel) mSortChannelAdapter.getItem(position); 
				if(channel != null){
					mISwitchChannelCallBack.callBack(channel); 
					dismiss(); 
				}
			} 
		});
		
		// a tap on the empty area after the last grid row closes the popup
		mGridView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) { 
				// Only the finger lift is tested, and only after channels have loaded, because
				// getBlankRect needs the list size. Returning false lets the grid still handle
				// scrolling and item clicks.
				if(event.getAction() == MotionEvent.ACTION_UP && mChannelList != null){
					if(getBlankRect().isInBlackRect((int)event.getX(), (int)event.getY())){
						dismiss(); 
					}
				}
				return false;
			}
		}); 
		
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	/**
	 * Runs when the channel request completes; a wrong entity type or any error while filling the
	 * grid is logged. A failed request is ignored, which leaves the grid empty.
	 */
	private FSHandler mChannelDashandler = new FSHandler() {
		@Override
		public void onSuccess(FSHandler.SResp sresp) {
			try{
				 FSChannelsEntity channels =(FSChannelsEntity) sresp.getEntity(); 
				 initGridViewData(channels);
			} catch (Exception e) {
				FSLogcat.e(TAG, "onSuccess", e) ;
			}
		}
		@Override
		public void onFailed(FSHandler.EResp eresp) {
		}
	};
	
	/**
	 * Ignores a missing response or list. The adapter is created only on the first load and is
	 * attached again on each call.
	 */
	private void initGridViewData(FSChannelsEntity channels){
		if(channels != null && channels.getChannels() != null ){
			mChannelList = channels.getChannels() ; 
			if(mSortChannelAdapter == null)
				mSortChannelAdapter = new SortChannelAdapter(FSAphoneApp.mFSAphoneApp, mChannelList) ; 
			mGridView.setAdapter(mSortChannelAdapter);  
		}
	}
	
	/**
	 * Computes the rectangle of empty cells to the right of the last partial row once, on the
	 * first lift after loading, then caches it, so it reflects the grid's size at that moment.
	 * Example: 10 channels give remainder 2 and 3 rows; with a grid 800 wide and 300 high whose
	 * bottom is at 300, the rect spans x from 400 to the right edge and y from 200 to 300. With a
	 * full last row all bounds stay 0.
	 */
	private BlankRect getBlankRect(){
		if(mBlankRect != null){
			return mBlankRect ; 
		}
		int left = 0 , right = 0 , top = 0 , bottom = 0  ; 
		int remainderValue = mChannelList.size()%COL_NUM  ; 
		int row_num = 0 ;
		if(remainderValue == 0){
			row_num = mChannelList.size()/COL_NUM ; 
		}else{
			row_num = mChannelList.size()/COL_NUM+1 ;  
			left = remainderValue*(mGridView.getWidth()/COL_NUM); 
			right = mGridView.getRight(); 
			bottom = mGridView.getBottom(); 
			if(row_num != 0 ){
				final int item_height = mGridView.getHeight()/row_num ; 
				top = bottom-item_height ;
			}
		}
		mBlankRect = new BlankRect(left, right, top, bottom) ; 
		return mBlankRect; 
	}
	
	private static class BlankRect{
		private int left , right , top , bottom ; 
		public BlankRect(int left , int right , int top , int bottom ){
			this.left = left ; 
			this.right = right;
			this.top = top ; 
			this.bottom = bottom ;
		}
		
		/**
		 * All four bounds are inclusive.
		 */
		public boolean isInBlackRect(int x , int y ){
			if(x>= left && x <= right && y >= top  && y <= bottom )
				return true; 
			return false;
		}
	}
	
	/**
	 * Starts the channel request, whose result arrives in mChannelDashandler. A request that
	 * cannot be issued is only logged, and the grid stays empty.
	 */
	private void loadData() {
		try {
			FSDas.getInstance().get(FSDasReq.PO_CHANNEL_V7 , FSHttpParams.newParams(), mChannelDashandler);
		} catch (FSDasException e) {
			FSLogcat.e(TAG, "loadData", e) ;
		}
	} 
	
	
	public interface ISwitchChannelCallBack {
		public void  callBack(FSChannelsEntity.Channel channel ) ;
	}	 
}
