/*
 * Lists episodes as rows, parsing the episode number to choose between showing the name alone and
 * showing the number above the name. The row at mCurPosition is marked with a play icon and red
 * text. setMCurPosition moves that mark and redraws the list.
 */
package com.obrilor.video.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilor.video.entity.FSMediaEpisodeEntity;
import com.zhadui.jl.R;

import java.util.List;

/**
 * @desc 剧集列表
 */
public class EpisodeListAdapter extends BaseAdapterEx<FSMediaEpisodeEntity.Episode> {

    /**
     * -1 matches no row, so none is marked until setMCurPosition is called.
     */
    private int mCurPosition = -1;

    public EpisodeListAdapter(Context context, List<FSMediaEpisodeEntity.Episode> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.view_episode_list_item, null);
            viewHolder.playIcon = (ImageView) convertView.findViewById(R.id.media_episode_image);
            viewHolder.firstTitle = (TextView) convertView.findViewById(R.id.media_episode_title);
            viewHolder.secondTitle = (TextView) convertView.findViewById(R.id.media_episode_second_title);
            viewHolder.previewIcon = (ImageView) convertView.findViewById(R.id.media_preview_icon_l);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (mList != null && mList.size() > 0) {
            FSMediaEpisodeEntity.Episode e = mList.get(position);
            if (e != null) {
                // A null or blank number skips parsing and shows the name alone.
                if (e.getNum() != null && !e.getNum().trim().equals("")) {
                    try {
                        // 集数小于100时只显示名称，否则同时显示集数和名称
                        int i = Integer.parseInt(e.getNum().trim());
                        if (i < 100) {
                            viewHolder.firstTitle.setText(e.getName());
                            viewHolder.secondTitle.setVisibility(View.GONE);
                        } else {
                            viewHolder.firstTitle.setText(e.getNum());
                            viewHolder.secondTitle.setText(e.getName());
                            viewHolder.secondTitle.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception ex) {
                        viewHolder.firstTitle.setText(e.getNum());
                        viewHolder.secondTitle.setText(e.getName());
                        viewHolder.secondTitle.setVisibility(View.VISIBLE);
                    }
                } else {
                    viewHolder.firstTitle.setText(e.getName());
                    viewHolder.secondTitle.setVisibility(View.GONE);
                }

                if (mCurPosition == position) {
                    viewHolder.playIcon.setVisibility(View.VISIBLE);
                    viewHolder.firstTitle.setTextColor(mContext.getResources().getColor(R.color.obrilor_textcolor_fire_red));
                    viewHolder.secondTitle.setTextColor(mContext.getResources().getColor(R.color.obrilor_textcolor_fire_red));
                } else {
                    // INVISIBLE rather than GONE keeps the icon's space, so the titles line up
                    // with the marked row.
                    viewHolder.playIcon.setVisibility(View.INVISIBLE);
                    viewHolder.firstTitle.setTextColor(mContext.getResources().getColor(R.color.aviablespacecolor));
                    viewHolder.secondTitle.setTextColor(mContext.getResources().getColor(R.color.aviablespacecolor));
                }
                if (e.isPreview()) {
                    viewHolder.previewIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.previewIcon.setVisibility(View.GONE);
                }
            }
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView playIcon;
        ImageView previewIcon;
        TextView firstTitle;
        TextView secondTitle;
    }

    /**
     * Redraws the whole list so the mark moves to the new position; -1 removes it.
     */
    public void setMCurPosition(int position) {
        mCurPosition = position;
        notifyDataSetChanged();
    }

}
