/*
 * Lists preview clips on the details page and marks the one that is playing with a play icon and
 * red text. The playing clip is identified by its id in mPlayingId. clearSelectId resets it and
 * redraws, so every row goes back to the normal look. Rows reuse a holder stored in the view tag.
 */
package com.obrilor.video.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilor.video.entity.FSBaseEntity;
import com.zhadui.jl.R;

import java.util.List;

/**
 * 
 * 类描述：预览图Adapter
 * 
 */
public class MediaInfoTitbitAdapter extends BaseAdapterEx<FSBaseEntity.Video> {
    /**
     * Null means no clip is playing; otherwise it is compared by string equality with each clip's
     * id.
     */
    private String mPlayingId = null;

    public MediaInfoTitbitAdapter(Context context, List<FSBaseEntity.Video> list) {
        super(context, list);
    }

    public void clearSelectId() {
        mPlayingId = null;
        // The redraw is needed because rows read mPlayingId only while binding.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.mediainfo_list_item, null);
            holder.playIcon = (ImageView) convertView.findViewById(R.id.media_episode_image);
            holder.firstTitle = (TextView) convertView.findViewById(R.id.media_episode_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (mList != null && mList.size() > 0) {
            FSBaseEntity.Video content = mList.get(position);
            if (null != content) {
                holder.firstTitle.setText(content.getName());
            }
            // Both branches set visibility and color, so a recycled row never keeps the playing
            // look of a clip it showed before.
            if (null != mPlayingId && content.getId().equals(mPlayingId)) {
                holder.playIcon.setVisibility(View.VISIBLE);
                holder.firstTitle.setTextColor(mContext.getResources().getColor(
                        R.color.obrilor_textcolor_fire_red));
            } else {
                holder.playIcon.setVisibility(View.INVISIBLE);
                holder.firstTitle.setTextColor(mContext.getResources().getColor(
                        R.color.aviablespacecolor));
            }
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView firstTitle;
        ImageView playIcon;
    }
}
