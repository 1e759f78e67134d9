/*
 * Shows episodes as grid cells labelled with their episode number. The cell at mCurPosition gets
 * the selected style, and preview episodes get a preview icon. setMCurPosition moves the highlight
 * and redraws the grid.
 */
package com.obrilor.video.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilor.video.entity.FSMediaEpisodeEntity;
import com.zhadui.jl.R;

import java.util.List;

/**
 * @desc 剧集格子点
 */
public class EpisodeGridAdapter extends BaseAdapterEx<FSMediaEpisodeEntity.Episode> {

    /**
     * -1 matches no position, so no cell is highlighted until setMCurPosition is called.
     */
    private int mCurPosition = -1;

    public EpisodeGridAdapter(Context context, List<FSMediaEpisodeEntity.Episode> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.mediainfo_episode_grid_item, null);
            viewHolder.serialsText = (TextView) convertView.findViewById(R.id.tv_serials_number);
            // These initial colours are replaced on every bind by setDefaultItemBg or
            // setPlayingItemBg.
            viewHolder.serialsText.setTextColor(0xff4a4a4a);
            viewHolder.serialsText.setBackgroundResource(R.drawable.serials_griditem_selector);
            viewHolder.preImageView = (ImageView) convertView.findViewById(R.id.media_preview_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // With an empty list, recycled cells are returned without being rebound.
        if (mList != null && mList.size() > 0) {
            FSMediaEpisodeEntity.Episode e = mList.get(position);
            showItemText(e, viewHolder);

            if (mCurPosition == position) {
                setPlayingItemBg(viewHolder);

            } else {
                setDefaultItemBg(viewHolder);
            }
            if (e.isPreview()) {
                viewHolder.preImageView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.preImageView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * A null episode or an empty number sets empty text, so a recycled cell never keeps the
     * previous episode's number.
     */
    private void showItemText(FSMediaEpisodeEntity.Episode e, ViewHolder viewHolder) {
        if (null != e) {
            String showText;
            showText = e.getNum();
            if (!TextUtils.isEmpty(showText)) {
                viewHolder.serialsText.setText(showText);
            } else {
                viewHolder.serialsText.setText("");
            }
        } else {
            viewHolder.serialsText.setText("");
        }
    }

    private static class ViewHolder {
        TextView serialsText;
        ImageView preImageView;
    }

    /**
     * @desc 默认项背景
     */
    private void setDefaultItemBg(ViewHolder viewHolder) {
        viewHolder.serialsText.setTextColor(0xff4a4a4a);
        viewHolder.serialsText.setBackgroundResource(R.drawable.background_episode_normal);
    }

    /**
     * @desc 选中项背景
     */
    private void setPlayingItemBg(ViewHolder viewHolder) {
        viewHolder.serialsText.setTextColor(mContext.getResources().getColor(R.color.white));
        viewHolder.serialsText.setBackgroundResource(R.drawable.background_episode_selected);
    }

    /**
     * Calls notifyDataSetChanged so the old cell loses the selected style and the new one gains
     * it; passing -1 clears the highlight.
     */
    public void setMCurPosition(int position) {
        mCurPosition = position;
        notifyDataSetChanged();
    }

}
