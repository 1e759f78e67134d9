/*
 * Lists channels, leaving each row's view, new or recycled, to FSChannelsTemplate's shared
 * instance, which gets the convertView and the channel at that position.
 */
package com.obrilor.video.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obrilor.video.entity.FSChannelsEntity.Channel;
import com.obrilor.video.ui.FSChannelsTemplate;

import java.util.List;

/** Channel cells of the channel switcher, drawn by the channel template. */
public class SortChannelAdapter extends BaseAdapterEx<Channel> {

	public SortChannelAdapter(Context context, List<Channel> channels) {
		super(context, channels);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return FSChannelsTemplate.getInstance(mContext).getView(convertView, mList.get(position));
	}
}
