/*
 * Shows favorite entries in a single section. Each row gives the media name, the channel with any
 * update text, and an update icon, and in delete mode a toggle whose state comes from mCheckMap.
 * Section headers are empty, hidden views, so the list reads as flat.
 */
package com.obrilor.video.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obrilor.video.db.FSDbFavoriteEntity;
import com.obrilor.video.logger.FSLogcat;
import com.zhadui.jl.R;

import java.util.List;

public class FavoriteAdapter extends ToggleButtonListBaseAdapter<FSDbFavoriteEntity> {
    public static String TAG = "FavoriteAdapter";

    /**
     * Fills section 0 from the list and then builds the check map.
     */
    public FavoriteAdapter(Context context, List<FSDbFavoriteEntity> list, boolean isdelete) {
        super(context, list, isdelete);
        initSectionMap(list);
        initCheckMap();
    }

    @Override
    public void initSectionMap(List<FSDbFavoriteEntity> list) {
        // All favorites go into section 0; no other section is created here.
        mSectionMap.put(0, list);
    }

    /**
     * @desc 更新收藏的Item
     */
    private void updateItem(ViewHolder holder, int section, int position) {
        FSLogcat.d(TAG, "updateItem--section=" + section + "position=" + position);
        // A new click listener on each bind ties the toggle to this row's section and position.
        holder.deleteButton.setOnClickListener(new ToggleButtonOnClick(section, position));
        FSDbFavoriteEntity entity = mSectionMap.get(section).get(position);
        holder.mediaName.setText(entity.getMediaName());
        String type = entity.getChannel();
        // Update text is appended only when it is non-empty and not the literal string "null". For
        // example, channel "Movie" with update "EP 10" gives "Movie | EP 10".
        if (!TextUtils.isEmpty(entity.getUpdate()) && !"null".equals(entity.getUpdate())) {
            type = type + " | " + entity.getUpdate();
        }
        holder.mediaType.setText(type);

        if (isDelete) {
            holder.updateIcon.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setChecked(mCheckMap.get(section).get(position));
            FSLogcat.d(TAG, "setChecked---section==" + section + "position===" + position);
            FSLogcat.d(TAG, "setChecked---===" + String.valueOf(mCheckMap.get(section).get(position)));
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }

        // Only a check flag of exactly "1" shows the update icon; null or any other value hides
        // it.
        if ("1".equals(entity.getCheckFlag())) {
            holder.updateIcon.setVisibility(View.VISIBLE);
        } else {
            holder.updateIcon.setVisibility(View.GONE);
        }

    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_favorite_item, null);
            holder = new ViewHolder();
            holder.mediaName = (TextView) convertView.findViewById(R.id.favorite_item_medianame);
            holder.mediaType = (TextView) convertView.findViewById(R.id.favorite_item_mediatype);
            holder.updateIcon = (ImageView) convertView.findViewById(R.id.favorite_item_update);
            holder.deleteButton = (ToggleButton) convertView.findViewById(R.id.favorite_item_delete);
            convertView.setTag(holder);
        }

        updateItem(holder, section, position);
        return convertView;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        // A new GONE view is returned on each call, so no header takes up space.
        View emptyView = new View(mContext);
        emptyView.setVisibility(View.GONE);
        return emptyView;
    }

    private class ViewHolder {
        TextView mediaName;
        TextView mediaType;
        ImageView updateIcon;
        ToggleButton deleteButton;
    }

}
