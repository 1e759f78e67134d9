/*
 * Shows the episodes of a title as list rows for choosing downloads, each row with a title, an
 * optional second line and a state icon. The count skips preview episodes, while binding indexes
 * the list directly by position. The episode number decides how the title is split between the two
 * text views, and the row's colors and icon follow its download state. Both text views get click
 * listeners that forward to the list's own item click listener with the row position.
 */
package com.obrilor.video.adapter;

import android.content.Context;
import android.graphics.Color;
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
public class MediainfoDownloadListAdapter extends BaseAdapterEx<FSMediaEpisodeEntity.Episode> {

    /**
     * 构造函数
     * 
     * @param context 上下文
     * @param list 数据
     */
    public MediainfoDownloadListAdapter(Context context, List<FSMediaEpisodeEntity.Episode> list) {
        super(context, list);

    }

    @Override
    public int getCount() {
        int count = 0;
        // Only non-preview episodes are counted; ten episodes with three previews give seven rows.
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
        // The position is checked only against the end of the list and counts from the raw list,
        // previews included.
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
            convertView = mInflater.inflate(R.layout.view_episode_list_item, null);
            holder.playIcon = (ImageView) convertView.findViewById(R.id.media_episode_image);
            holder.firstTitle = (TextView) convertView.findViewById(R.id.media_episode_title);
            holder.secondTitle = (TextView) convertView.findViewById(R.id.media_episode_second_title);
            holder.selectedIcon = (ImageView) convertView.findViewById(R.id.iv_selected_icon);
            // The play icon is hidden once at inflation and is never shown again by this adapter.
            holder.playIcon.setVisibility(View.INVISIBLE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (mList != null && mList.size() > 0) {

            FSMediaEpisodeEntity.Episode episode = mList.get(position);
            // Title rule: a null or blank number, or a number below 100, shows the name alone. A
            // number of 100 or more shows the number first and the name second. For example, "12"
            // shows the name, while "120" shows "120" over the name. A number that is not an
            // integer is shown the same way as a number of 100 or more.
            if ((episode != null) && ((episode.getNum() == null) || (episode.getNum().trim().equals("")))) {

                // The second line is hidden whenever the name is shown alone, so a recycled row
                // does not keep an earlier name there.
                holder.firstTitle.setText(episode.getName());
                holder.secondTitle.setVisibility(View.GONE);

            } else if (isNumBelowHundred(episode.getNum().trim())) {

                holder.firstTitle.setText(episode.getName());
                holder.secondTitle.setVisibility(View.GONE);

            } else {
                holder.firstTitle.setText(episode.getNum());
                holder.secondTitle.setText(episode.getName());
                holder.secondTitle.setVisibility(View.VISIBLE);
            }

            // Selected and other states both use the normal color and differ only in the icon;
            // downloaded rows turn both lines light gray and show the added icon.
            if (episode.getState() == FSMediaEpisodeEntity.Episode.EpisodeDownloadState.selected) {

                holder.firstTitle.setTextColor(mContext.getResources().getColor(R.color.aviablespacecolor));
                holder.secondTitle.setTextColor(mContext.getResources().getColor(R.color.aviablespacecolor));
                holder.selectedIcon.setImageResource(R.drawable.download_selected_icon);
                holder.selectedIcon.setVisibility(View.VISIBLE);

            } else if (episode.getState() == FSMediaEpisodeEntity.Episode.EpisodeDownloadState.downloaded) {
                holder.firstTitle.setTextColor(Color.parseColor("#C2C2C2"));
                holder.secondTitle.setTextColor(Color.parseColor("#C2C2C2"));
                holder.selectedIcon.setImageResource(R.drawable.download_added_icon);
                holder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.firstTitle.setTextColor(mContext.getResources().getColor(R.color.aviablespacecolor));
                holder.secondTitle.setTextColor(mContext.getResources().getColor(R.color.aviablespacecolor));
                holder.selectedIcon.setVisibility(View.GONE);
            }
            // Each bind makes new listeners that carry the current position, which is also passed
            // as the item id; the parent is cast to an AdapterView, so this adapter must back one.
            holder.secondTitle.setOnClickListener(new OnItemViewClickListener(
                    (AdapterView<?>) parent, convertView, position, position));

            holder.firstTitle.setOnClickListener(new OnItemViewClickListener(
                    (AdapterView<?>) parent, convertView, position, position));
        }
        return convertView;
    }

    /**
     * The check relies on Integer.parseInt, so a signed value such as "-3" counts as below 100 and
     * shows the name alone, "07" parses to 7, and digits beyond int range throw and return false.
     */
    private static boolean isNumBelowHundred(String num) {
        try {
            return Integer.parseInt(num) < 100;
        } catch (NumberFormatException e) {
            return false;
        }
    }

   /**
    * 
    * 类描述：下载选集的viewholder
    *
    */
    private static class ViewHolder {

        /** 剧集名称 */
        private TextView secondTitle;
        /** 选集序号或剧集名称 */
        private TextView firstTitle;
        /** 选中状态指示图标 */
        private ImageView selectedIcon;
        /** 播放图标 */
        private ImageView playIcon;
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
            // The listener is fetched at click time, so one attached after binding still gets the
            // tap; with none attached, the click is dropped.
            AdapterView.OnItemClickListener itemClickListener = mAdapterView.getOnItemClickListener();
            if (itemClickListener != null) {
                itemClickListener.onItemClick(mAdapterView, mParent, mPosition, mId);
            }
        }
    }
}
