/*
 * Shows the episodes of a title as grid cells for choosing downloads, each cell holding its
 * episode number and a state icon. The count skips preview episodes, while binding reads the list
 * directly by position. Each cell's text view gets its own click listener, which forwards to the
 * grid's item click listener with the row position, so a tap on the text reaches the same handler
 * as a tap on the cell. Rows reuse a holder stored in the view tag.
 */
package com.obrilor.video.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilor.video.entity.FSMediaEpisodeEntity;
import com.zhadui.jl.R;

import java.util.List;

/**
 * 
 * 类描述：详情页-选集下载Adapter
 * 
 */
public class MediainfoDownloadAdapter extends BaseAdapterEx<FSMediaEpisodeEntity.Episode> {

    /**
     * 构造函数
     * 
     * @param context 上下文
     * @param list 数据
     */
    public MediainfoDownloadAdapter(Context context, List<FSMediaEpisodeEntity.Episode> list) {
        super(context, list);

    }

    @Override
    public int getCount() {
        // Only non-preview episodes are counted; a list of ten with two previews reports eight
        // cells, so the grid asks for positions 0 to 7.
        int count = 0;
        for (int i = 0; i < mList.size(); i++) {
            FSMediaEpisodeEntity.Episode content = mList.get(i);
            // 如果不是预告片就以正片来计数
            if (!content.isPreview()) {
                count++;
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return (mList != null && position < mList.size()) ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.mediainfo_episode_grid_item, null);
            holder.serialsText = (TextView) convertView.findViewById(R.id.tv_serials_number);
            // The color and background set here are only defaults for a new cell; binding below
            // replaces both on every pass.
            holder.serialsText.setTextColor(Color.parseColor("#4A4A4A"));
            holder.serialsText.setBackgroundResource(R.drawable.serials_griditem_selector);
            holder.selectedIcon = (ImageView) convertView.findViewById(R.id.iv_selected_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (mList != null && mList.size() > 0) {

            FSMediaEpisodeEntity.Episode e = mList.get(position);
            showItemText(e, holder);
            // The background is reset before the state branches, so a recycled cell does not keep
            // an earlier look.
            holder.serialsText.setBackgroundResource(R.drawable.background_episode_normal);
            // Selected shows the selected icon with dark text, downloaded shows the added icon
            // with light gray text, and any other state hides the icon.
            if (e.getState() == FSMediaEpisodeEntity.Episode.EpisodeDownloadState.selected) {
                holder.serialsText.setTextColor(Color.parseColor("#4A4A4A"));
                holder.selectedIcon.setVisibility(View.VISIBLE);
                holder.selectedIcon.setImageResource(R.drawable.download_selected_icon);
            } else if (e.getState() == FSMediaEpisodeEntity.Episode.EpisodeDownloadState.downloaded) {
                holder.serialsText.setTextColor(Color.parseColor("#C2C2C2"));
                holder.selectedIcon.setImageResource(R.drawable.download_added_icon);
                holder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.serialsText.setTextColor(Color.parseColor("#4A4A4A"));
                holder.selectedIcon.setVisibility(View.GONE);
            }
            // A new listener is made on every bind so it carries this bind's position, which is
            // also passed as the item id; the parent is cast to an AdapterView, so this adapter
            // must back one.
            holder.serialsText.setOnClickListener(new OnItemViewClickListener((AdapterView<?>) parent, convertView, position, position));
        }

        return convertView;
    }

    private void showItemText(FSMediaEpisodeEntity.Episode e, ViewHolder holder) {
        if (e != null) {
            String showText = e.getNum();

            // A null or empty number clears the text, so a recycled cell does not show an earlier
            // number.
            if (!TextUtils.isEmpty(showText)) {
                holder.serialsText.setText(showText);
            } else {
                holder.serialsText.setText("");
            }
        }
    }

    /**
     * 
     * 类描述：选集自定义控件
     * 
     */
    private static class ViewHolder {

        /** 选集序号 */
        private TextView serialsText;
        /** 选中状态指示图标 */
        private ImageView selectedIcon;
    }

    private class OnItemViewClickListener implements View.OnClickListener {
        private int mPosition;
        private AdapterView<?> mAdapterView;
        private View mParent;
        private int mId;

        public OnItemViewClickListener(AdapterView<?> adapter, View view, int pos, int id) {
            mPosition = pos;
            mAdapterView = adapter;
            mParent = view;
            mId = id;
        }

        @Override
        public void onClick(View v) {
            // The listener is looked up at click time, so one set after the cell was bound still
            // receives the tap; with none set, the tap does nothing.
            AdapterView.OnItemClickListener itemClickListener = mAdapterView.getOnItemClickListener();
            if (itemClickListener != null) {
                itemClickListener.onItemClick(mAdapterView, mParent, mPosition, mId);
            }
        }
    }
}
