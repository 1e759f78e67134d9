/*
 * Lists the video quality choices in the player and highlights the one that is selected. The list
 * is kept as passed in, and count and lookup guard against a null list and out-of-range positions,
 * returning zero rows or null. Rows reuse a holder kept in the view tag, and each bind sets the
 * name and then the selected look. The selected index is the mPosition field inherited from the
 * base adapter, compared against each row's position.
 */
package com.obrilor.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilor.video.entity.FSMediaEpisodeEntity;
import com.zhadui.jl.R;

import java.util.List;

/**
 * 
 * 类描述：播放器-视频质量列表适配器
 * 
 */
public class MediaDifinitionAdapter extends PlayerInnerBaseAdapter {

    private List<FSMediaEpisodeEntity.Definition> mList;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Both colors are read once in the constructor, so binding does not go back to resources for
     * every row.
     */
    private int mTextColor;
    private int mSelectedColor;

    public MediaDifinitionAdapter(List<FSMediaEpisodeEntity.Definition> list, Context context) {
        mList = list;
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mTextColor = mContext.getResources().getColor(R.color.mediainfo_pagertitle_textnormal);
        mSelectedColor = mContext.getResources().getColor(R.color.obrilor_textcolor_fire_red);
    }

    @Override
    public int getCount() {
        return (mList != null && mList.size() > 0) ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A position past the end returns null; getView then skips the text but still applies the
        // selection state.
        return (mList != null && mList.size() > 0 && mList.size() > position) ? mList
                .get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = setViewHolder(holder, convertView, parent, position);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 获取当前要显示的数据content
        FSMediaEpisodeEntity.Definition content = (FSMediaEpisodeEntity.Definition) getItem(position);
        if (content != null) {
            setViewText(content, holder);
        }
        // This runs on every bind, recycled rows included, so a row that was selected earlier does
        // not keep the red text and icon.
        setItemState(position, holder, convertView);
        return convertView;
    }

    /**
     * 设置选中项的状态
     * 
     * @param position
     * @param holder
     * @param convertView
     */
    private void setItemState(int position, ViewHolder holder, View convertView) {
        // 设置播放选中的项目效果
        if (position == mPosition) {
            holder.mainTitle.setTextColor(mSelectedColor);
            holder.imageView.setVisibility(View.VISIBLE);
        } else {
            holder.mainTitle.setTextColor(mTextColor);
            // INVISIBLE rather than GONE keeps the icon's space, so titles line up the same on
            // selected and unselected rows.
            holder.imageView.setVisibility(View.INVISIBLE);
        }
    }

    private View setViewHolder(ViewHolder holder, View view, ViewGroup parent, int position) {
        /*
         * 为视图加载对应的布局文件
         */
        view = mInflater.inflate(R.layout.view_definition_item, parent, false);
        holder.mainTitle = (TextView) view.findViewById(R.id.mp_dl_definition_text);
        holder.imageView = (ImageView) view.findViewById(R.id.iv_selected_icon_download);
        return view;
    }

    private void setViewText(FSMediaEpisodeEntity.Definition content, ViewHolder holder) {
        holder.mainTitle.setText(content.getName());
    }

    /**
     * 
     * 类描述：视频质量自定义控件ViewHolder
     * 
     */
    private class ViewHolder {
        TextView mainTitle;
        ImageView imageView;
    }
}
