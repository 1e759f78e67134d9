/*
 * Shows the episodes of one FSMediaEpisodeEntity for download selection, as grid cells or list
 * rows depending on whether getTemplate returns grid or list. All sizes are scaled by
 * FSMediaScreen.mInnerWidthRatio once in the constructor and applied as each row is inflated. On
 * each bind the text is set from the episode. The background, icon and text color then follow its
 * download state: downloaded, selected or neither.
 */
package com.obrilor.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilor.video.entity.FSMediaEpisodeEntity;
import com.obrilor.video.entity.FSMediaEpisodeEntity.Episode;
import com.obrilor.video.entity.FSMediaEpisodeEntity.Episode.EpisodeDownloadState;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.utils.FSMediaScreen;
import com.zhadui.jl.R;

import java.util.List;

public class PlayerInnerDownloadAdapter extends PlayerInnerBaseAdapter {
    private static final String TAG = "PlayerInnerDownloadAdapter";
    private FSMediaEpisodeEntity mEntity;
    private Context mContext;
    private LayoutInflater mInflater;
    private int mTextColor;
    private int mSelectTextColor;
    
    /**
     * Grid cell width and height, list row height and the two text sizes, computed once; at ratio
     * 1.5 a grid cell is 108 by 90 pixels and a list row 90 pixels high.
     */
    private int mGWidth;
    private int mGHeight;
    private int mLHeight;
    private float mLTextSize;
    private float mGTextSize;
    
    public PlayerInnerDownloadAdapter(FSMediaEpisodeEntity entity, Context context) {
        this.mEntity = entity;
        this.mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mTextColor = mContext.getResources().getColor(R.color.mp_default_text);
        mSelectTextColor = mContext.getResources().getColor(R.color.mp_selected);
        
        mGWidth = (int) (72 * FSMediaScreen.mInnerWidthRatio);
        mGHeight = (int) (60 * FSMediaScreen.mInnerWidthRatio);
        mLHeight = (int) (60 * FSMediaScreen.mInnerWidthRatio);
        // Text sizes are in sp: dividing by mScaledDensity makes the drawn size 21 or 24 pixels
        // times the ratio.
        mLTextSize = 21.0f * FSMediaScreen.mInnerWidthRatio / FSMediaScreen.mScaledDensity;
        mGTextSize = 24.0f * FSMediaScreen.mInnerWidthRatio / FSMediaScreen.mScaledDensity;
    }

    @Override
    public int getCount() {
        int count = 0;
        // Counts only episodes whose isPreview is false; for example 12 episodes of which 2 are
        // previews give 10. A null entity, or a null or empty episode list, gives 0.
        if (mEntity != null && mEntity.getEpisodes() != null
                && mEntity.getEpisodes().size() > 0) {
            //过滤the preview part
            count = 0;
            List<Episode> episodeList = mEntity.getEpisodes();
            for (Episode episode : episodeList) {
                if (!episode.isPreview()) {
                    count += 1;
                }
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Looks the position up directly in the full episode list, returning null when the entity
        // or list is missing or position is past its end.
        if (mEntity != null && mEntity.getEpisodes() != null
                && mEntity.getEpisodes().size() > 0&& mEntity.getEpisodes().size() > position) {
            return mEntity.getEpisodes().get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = setViewHolder(holder, convertView, parent, position);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        Episode episode = (Episode) getItem(position);
        if(episode != null) {
            setViewText(episode, holder);
        }
        setItemState(convertView, episode, holder);
        return convertView;
    }

    /**
     * 根据剧集的下载状态设置条目的背景、图标和文字颜色
     */
    private void setItemState(View convertView, Episode episode, ViewHolder holder) {
        // Each branch sets background, icon and text color, so a recycled row does not keep the
        // look of the episode it showed before; INVISIBLE in the last branch keeps the icon's
        // space in the layout.
        if (episode.getState() == EpisodeDownloadState.downloaded) {
            convertView.setBackgroundResource(R.drawable.bg_mp_episode);
            holder.playIcon.setImageResource(R.drawable.icon_mp_download_yes);
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.mainTitle.setTextColor(mTextColor);
        } else if (episode.getState() == EpisodeDownloadState.selected) {
            convertView.setBackgroundResource(R.drawable.bg_mp_episode_selected);
            holder.playIcon.setImageResource(R.drawable.icon_mp_download_selected);
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.mainTitle.setTextColor(mSelectTextColor);
        } else {
            convertView.setBackgroundResource(R.drawable.bg_mp_episode);
            holder.playIcon.setVisibility(View.INVISIBLE);
            holder.mainTitle.setTextColor(mTextColor);
        }
    }

    private View setViewHolder(ViewHolder holder, View convertView, ViewGroup parent, int postion){
        
        // The template picks the layout; grid cells get a fixed width and height, list rows only a
        // fixed height.
        if(mEntity.getTemplate().equals("grid")) {
            convertView = mInflater.inflate(R.layout.media_dl_tv_episode_item, parent, false);
            
            LayoutParams layoutParams = convertView.getLayoutParams();
            layoutParams.width = mGWidth;
            layoutParams.height = mGHeight;
            convertView.setLayoutParams(layoutParams);
            
        } else if(mEntity.getTemplate().equals("list")) {
            convertView = mInflater.inflate(R.layout.media_dl_episode_item, parent, false);
            
            LayoutParams layoutParams = convertView.getLayoutParams();
            layoutParams.height = mLHeight;
            convertView.setLayoutParams(layoutParams);
        }    
        
        // Child views are looked up only when one of the two templates inflated a view.
        if (convertView != null) {
            holder.mainTitle = (TextView) convertView.findViewById(R.id.mp_dl_episode_text);
            holder.playIcon = (ImageView) convertView.findViewById(R.id.mp_dl_episode_icon);
        }
        
        if(mEntity.getTemplate().equals("grid")) {
            holder.mainTitle.setTextSize(mGTextSize);
        } else if(mEntity.getTemplate().equals("list")) {
            holder.mainTitle.setTextSize(mLTextSize);
            
            // 列表模式下设置标题的左边距
            LayoutParams params = holder.mainTitle.getLayoutParams();
            // The cast holds only while the title's layout params are RelativeLayout ones; the
            // left margin is 9 scaled units, for example 13 pixels at ratio 1.5 after truncation.
            RelativeLayout.LayoutParams layParams = (RelativeLayout.LayoutParams) params;
            layParams.setMargins((int)(9*FSMediaScreen.mInnerWidthRatio), 0, 0, 0);
            holder.mainTitle.setLayoutParams(layParams);
        }
        return convertView;
    }
    
    
    private void setViewText(Episode episode, ViewHolder holder) {
        if(mEntity.getTemplate().equals("list")){
            try {
                // In list mode the number is shown in front only above 100. For example, 101 shows
                // as "101  name", and 100 shows just the name. A non-numeric number throws in
                // parseInt; the exception is logged and just the name is shown.
                if(episode.getNum() != null && !episode.getNum().trim().equals("") && Integer.parseInt(episode.getNum()) > 100) {
                    holder.mainTitle.setText(episode.getNum() + "  " + episode.getName());
                }else{
                    holder.mainTitle.setText(episode.getName());
                }
            } catch (Exception e) {
                FSLogcat.e(TAG, e.getMessage());
                holder.mainTitle.setText(episode.getName());
            }
        }else if(mEntity.getTemplate().equals("grid")) {
            // Grid cells show only the episode number, without the name.
            holder.mainTitle.setText(episode.getNum());
        }
    }
    
    /**
     * Caches a row's child views so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView mainTitle;
        ImageView playIcon;
    }

}
