/*
 * Fills the live-recommendation list: each row shows a still image loaded through FSImageLoader,
 * the channel name, the programme now playing and the next one. A ViewHolder kept in the row's tag
 * means the view lookups run only when a row is first inflated.
 */
package com.obrilor.video.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilor.video.entity.FSLiveListEntity;
import com.obrilor.video.entity.FSLiveListEntity.Recommend;
import com.obrilor.video.utils.FSImageLoader;
import com.zhadui.jl.R;

import java.util.ArrayList;

public class LiveRecommendAdapter extends
        ArrayListAdapter<FSLiveListEntity.Recommend> {

    private LayoutInflater mInflater;

    public LiveRecommendAdapter(ArrayList<FSLiveListEntity.Recommend> mList,
            Activity mContext) {
        super(mList, mContext);
        this.mInflater = mContext.getLayoutInflater();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the row's layout params come from the list when it is
            // attached.
            convertView = mInflater.inflate(R.layout.live_recommend_item, null);
            holder.live_icon = (ImageView) convertView
                    .findViewById(R.id.live_item_icon);
            holder.live_tv = (TextView) convertView.findViewById(R.id.live_tv);
            holder.live_name = (TextView) convertView
                    .findViewById(R.id.live_item_name);
            holder.next_name = (TextView) convertView
                    .findViewById(R.id.live_item_next);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (mList != null) {
            Recommend recommend = mList.get(position);
            // The still is loaded by URL into the icon view; recycled rows get their image
            // replaced on every bind.
            FSImageLoader
                    .displayStill(recommend.getStill(), holder.live_icon);
            holder.live_tv.setText(recommend.getName());
            // live_name shows what is playing now, and next_name shows the following programme.
            holder.live_name.setText(recommend.getPlaying());
            holder.next_name.setText(recommend.getNext());
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView live_icon;
        TextView live_tv;
        TextView live_name;
        TextView next_name;
    }
}
