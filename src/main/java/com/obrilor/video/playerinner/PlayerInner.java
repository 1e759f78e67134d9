/*
 * Abstract base for content shown under the video player. Subclasses supply the view attached to a
 * parent and the adapter refresh methods. The base holds the shared context, view, adapter, click
 * listener, callback and display flags. It also builds GridView and ListView instances with common
 * styling on the mp_inner_bg background.
 */
package com.obrilor.video.playerinner;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.obrilor.video.adapter.PlayerInnerBaseAdapter;
import com.obrilor.video.playcontrol.MediaPlayCallback;
import com.zhadui.jl.R;

/**
 * 视频播放器底部相关内容
 */
public abstract class PlayerInner {
	
	/**
	 * @Description: 将视图添加到 parend 中
	 */
	public abstract View addViewToParend(ViewGroup parend);

	protected Activity mContext;
	
	protected View mView;
	
	protected PlayerInnerBaseAdapter mAdapter;
	
	protected AdapterView.OnItemClickListener mItemClickListener;
	
	protected MediaPlayCallback  mPlayCallback;
	
	protected boolean mIsShow = false;
	
	/**
	 * Starts true and is set back to true by reset().
	 */
	protected boolean mIsForceCreateView = true;
	
	public PlayerInner(Activity context, MediaPlayCallback playCallback) {
		this.mContext = context;
		this.mPlayCallback = playCallback;
	}
	
	/**
	 * @Description: 重新设置为默认值
	 */
	protected void reset(){
		// Restores the field defaults and drops the view, adapter and listener references.
		mIsShow = false;
		mIsForceCreateView = true;
		mView = null;
		mAdapter = null;
		mItemClickListener = null;
	}

	/**
	 * 创建GridView
	 * @param vS 垂直间距
	 * @param hS 水平间距
	 * @param padding 内边距
	 */
	public GridView createGridView(int vS,int hS,int padding){
		GridView gridView=new GridView(mContext);
		gridView.setVerticalSpacing(vS);
		gridView.setHorizontalSpacing(hS);
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.setVerticalScrollBarEnabled(false);
		gridView.setScrollbarFadingEnabled(true);
		gridView.setGravity(Gravity.CENTER);
		// The column count is fixed at five whatever spacing is passed; stretch mode widens the
		// columns to fill the width.
		gridView.setNumColumns(5);//列数
		gridView.setSelector(android.R.color.transparent);//选中背景
		// Combined with the transparent selector, no highlight color is drawn over the background.
		gridView.setCacheColorHint(0);
		gridView.setPadding(padding, padding, padding, padding);
		gridView.setBackgroundColor(mContext.getResources().getColor(R.color.mp_inner_bg));
		return gridView;
	}
	
	/**
	 * 创建ListView
	 * @param dHeight 分割线高度
	 * @param padding 内边距
	 */
	public ListView createListView(int dHeight,int padding){
		ListView listView = new ListView(mContext);
		listView.setVerticalScrollBarEnabled(false);
		listView.setScrollbarFadingEnabled(true);
		listView.setSelector(android.R.color.transparent);//选中背景
		listView.setCacheColorHint(0);
		listView.setPadding(padding, padding, padding, padding);
		// The divider is transparent, so dHeight only adds empty space between rows.
		listView.setDivider(mContext.getResources().getDrawable(android.R.color.transparent));
		listView.setDividerHeight(dHeight);
		listView.setBackgroundColor(mContext.getResources().getColor(R.color.mp_inner_bg));
		return listView;
	}
	
	public abstract void notifyDataChanged(AdapterView.OnItemClickListener listener);
	
	public abstract void notifyAdapter();
	
	public abstract void notifyAdapterByPosition(final int position);

}
