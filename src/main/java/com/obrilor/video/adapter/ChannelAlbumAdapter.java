/*
 * Shows a list of content blocks, where each row is a section view with a title and a grid of
 * items. For every block, the column count and each item's view come from FSMediaTemplate, keyed
 * by the block's template. A click on an item logs the path and opens the item through FSOpen with
 * the hosting channel's id and code. The context must be a ChannelBaseActivity, since the click
 * handler casts it to read channel details.
 */
package com.obrilor.video.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrilor.fwidget.adapter.FSBaseAdapter;
import com.obrilor.fwidget.widget.FSSectionView;
import com.obrilor.video.activity.ChannelBaseActivity;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.ui.FSMediaTemplate;
import com.obrilor.video.utils.FSOpen;
import com.zhadui.jl.R;

import java.util.ArrayList;
import java.util.List;

public class ChannelAlbumAdapter extends ArrayListAdapter<FSBaseEntity.Block>
{
    
    private LayoutInflater mInflater;
    
    /**
     * Used only as the middle segment of the click log line.
     */
    private String mTitle;

    public ChannelAlbumAdapter(ArrayList<FSBaseEntity.Block> list,Activity context,String title)
    {
        super(list,context);
        this.mTitle = title;
        // Inflater taken once from the activity and reused for every row.
        mInflater = mContext.getLayoutInflater();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.view_home_blocks, null, false);
            holder.sectionView = (FSSectionView<FSBaseEntity.Content>) convertView.findViewById(R.id.section_view);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every bind sets the title, columns and contents again and rebinds the click listener,
        // since a recycled section may have held another block.
        if (mList != null)
        {
            FSBaseEntity.Block block = mList.get(position);
            List<FSBaseEntity.Content> contents = block.getContents();
            holder.sectionView.setTitleText(block.getName());
            // The "more" link is hidden for every block.
            holder.sectionView.setMoreVisibility(View.GONE);
            String template = block.getTemplate();
            // Columns follow the block's template, so blocks with different templates in one list
            // render with different grid widths.
            int numColumns = FSMediaTemplate.getInstance(mContext).getNumColumns(template);
            holder.sectionView.setNumColumns(numColumns);
            holder.sectionView.setCompleteRow(true);
            holder.sectionView.init(contents, new FSBaseAdapter.OnItemLoadingView<FSBaseEntity.Content>()
            {                
                @Override
                public View getView(View convertView, FSBaseEntity.Content t)
                {
                    // Item views use the same template as the column count above.
                    return FSMediaTemplate.getInstance(mContext).getView(convertView, t, template);
                }
            });
            setSectionViewListener(holder.sectionView, block);
        }
        return convertView;
    }
    
    private class ViewHolder
    {
        FSSectionView<FSBaseEntity.Content> sectionView;
    }
    
    private void setSectionViewListener(FSSectionView<FSBaseEntity.Content> sectionView, FSBaseEntity.Block block)
    {
        sectionView.setOnItemClickListener(new FSSectionView.OnBlockItemClickListener<FSBaseEntity.Content>()
        {            
            @Override
            public void onItemClick(FSBaseEntity.Content json)
            {
                // Uses mid when id is null or empty; if both are empty, the open call receives mid
                // as it is.
                String id = json.getId();
                if (TextUtils.isEmpty(id))
                {
                    id = json.getMid();
                }
                // The cast throws ClassCastException if the adapter was built with another
                // activity type.
                ChannelBaseActivity activity = (ChannelBaseActivity) mContext;
                String channelId = activity.getChannelId();
                String channelName = activity.getChannelName();
                String channelCode = activity.getChannelCode();
                // The log line has the form channel->section title->id|item name.
                FSLogger.getInstance().logi(FSLogger.LT.ACTION, channelName+"->"+mTitle+"->"+ id + "|" + json.getName());
                FSOpen.OpenMovie.getIntance().open(mContext, json.getTemplate(), id, channelId, channelCode, json.getUrl());
            }
        });
    }
}
