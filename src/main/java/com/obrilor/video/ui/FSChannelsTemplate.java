/*
 * Builds channel grid cells through one lazily created shared instance. getInstance creates it
 * with the first caller's context. init keeps an inflater and computes a square cell size. getView
 * reuses or inflates a cell, fills the name and icon, then sizes the shadow image and the title
 * margin from that cell size. destory drops the inflater and the shared instance, so the next
 * getInstance builds a new one and recomputes the size from the screen.
 */
package com.obrilor.video.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilor.video.entity.FSChannelsEntity;
import com.obrilor.video.util.FSScreen;
import com.obrilor.video.utils.FSImageLoader;
import com.zhadui.jl.R;

public class FSChannelsTemplate {
	
	/**
	 * Later getInstance calls ignore their context while this is set.
	 */
	private static FSChannelsTemplate mInstance = null;
	private LayoutInflater mInflater;
	private int mRowItemWidth = 0;
	private int mRowItemHeight = 0;
	
	private FSChannelsTemplate(Context ctx)
	{
		init(ctx);
	}
	
	public static FSChannelsTemplate getInstance(Context ctx)
	{
		if(mInstance == null)
		{
			mInstance = new FSChannelsTemplate(ctx);
		}
		
		return mInstance;
	}
	
	private void init(Context ctx)
	{
		mInflater = LayoutInflater.from(ctx);
		initItmeSize(ctx);
	}
	
	public void destory()
	{
		try
		{
			mInflater = null;
		}
		catch(Exception e)
		{}
		// Clearing the singleton makes the next getInstance recompute the sizes, for example after
		// a screen change.
		mInstance = null;
	}
	
	private void initItmeSize(Context ctx)
	{
		int width = FSScreen.getScreenWidth(ctx);
		int height = FSScreen.getScreenHeight(ctx);
		// The cell is a third of the shorter screen side, so 1080 by 1920 gives 360 for both width
		// and height.
		int size = Math.min(width, height);
		int itemSize = size / 3;
		
		mRowItemWidth = itemSize;
		mRowItemHeight = itemSize;
	}
	
	@SuppressLint("InflateParams")
	public View getView(View convertView, FSChannelsEntity.Channel item)
	{	
		VidewHolder mVidewHolder = null;
		
		// A recycled view carries its holder in the tag, so views are inflated and looked up only
		// when convertView is null.
		if (convertView != null) {
			mVidewHolder = (VidewHolder) convertView.getTag();
		} 
		else {
			mVidewHolder = new VidewHolder();
			convertView = mInflater.inflate(R.layout.view_template_channel, null);
			mVidewHolder.title = (TextView) convertView.findViewById(R.id.channel_title);
			mVidewHolder.icon = (ImageView)convertView.findViewById(R.id.channel_icon);
			mVidewHolder.shadow = (ImageView)convertView.findViewById(R.id.channel_icon_shadow);
			convertView.setTag(mVidewHolder);
		}
		
		mVidewHolder.title.setText(item.getName());
		// The icon is cleared first so a recycled cell does not keep the previous channel's image.
		mVidewHolder.icon.setImageDrawable(null);
		FSImageLoader.displayChannel(item.getIcon1(), mVidewHolder.icon);
		setCurrentItemSize(mVidewHolder);
		
		return convertView;
	}
	
	private void setCurrentItemSize(VidewHolder viewHolder)
	{
		// Zero means the size was never computed, and the layout's own size is kept.
		if(mRowItemWidth != 0)
		{
			viewHolder.shadow.getLayoutParams().width = mRowItemWidth;
		}
		
		if(mRowItemHeight != 0)
		{
			viewHolder.shadow.getLayoutParams().height = mRowItemHeight;
			
			// The title sits eight elevenths down the cell: 360 * 8 / 11 gives 261 through integer
			// division.
			int bottomHeight = (mRowItemHeight * 8) / 11;
			
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.title.getLayoutParams(); 
			lp.topMargin = bottomHeight;
			viewHolder.title.setLayoutParams(lp);  
		}
	}
	
	private class VidewHolder
	{
		TextView title;
		ImageView icon;
		ImageView shadow;
	}

}
