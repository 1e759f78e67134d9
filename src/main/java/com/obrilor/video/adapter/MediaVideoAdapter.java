/*
 * Lists the main episodes of a video in the player and highlights the one at the current position.
 * The videos come from the entity passed to the constructor, and count and lookup treat a null
 * entity, a null video list or an out-of-range position as empty or null. The highlight is tracked
 * by index in mCurPosition, which setMCurPosition updates before redrawing; rows reuse a holder
 * kept in the view tag.
 */
package com.obrilor.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSMediaVideoEntity;
import com.zhadui.jl.R;

/**
 * 
 * 类描述：播放器-正片适配器
 * 
 */
public class MediaVideoAdapter extends BaseAdapter {
    private FSMediaVideoEntity mEntity;
    private Context mContext;
    /**
     * -1 matches no row, so nothing is highlighted until a position is set.
     */
    private int mCurPosition = -1;
    LayoutInflater mInflater;

    public MediaVideoAdapter(FSMediaVideoEntity mediaVideoEntity, Context context) {
        this.mEntity = mediaVideoEntity;
        this.mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return (mEntity != null && mEntity.getVideos() != null && mEntity.getVideos().size() > 0) ? mEntity
                .getVideos().size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // The entity's video list is read on each call, not cached in the adapter.
        return (mEntity != null && mEntity.getVideos() != null && mEntity.getVideos().size() > 0 && mEntity
                .getVideos().size() > position) ? mEntity.getVideos().get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.mediainfo_list_item, parent, false);
            holder = new ViewHolder();
            holder.playIcon = (ImageView) convertView.findViewById(R.id.media_episode_image);
            holder.mainTitle = (TextView) convertView.findViewById(R.id.media_episode_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FSBaseEntity.Video video = (FSBaseEntity.Video) getItem(position);
        if (video != null) {
            holder.mainTitle.setText(video.getName());
        }
        if (mCurPosition == position) {
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.mainTitle.setTextColor(mContext.getResources().getColor(
                    R.color.obrilor_textcolor_fire_red));
        } else {
            // GONE drops the icon's space on rows that are not highlighted; both branches also set
            // the color, so a recycled row never keeps the highlight.
            holder.playIcon.setVisibility(View.GONE);
            holder.mainTitle.setTextColor(mContext.getResources().getColor(
                    R.color.aviablespacecolor));
        }

        return convertView;
    }

    public void setMCurPosition(int pos) {
        mCurPosition = pos;
        // The redraw is required because the highlight is applied only while binding.
        this.notifyDataSetChanged();
    }

    /**
     * 
     * 类描述：正片选集自定义控件ViewHolder
     * 
     */
    private class ViewHolder {
        ImageView playIcon;
        TextView mainTitle;
    }

}
