/*
 * Shows each block of a list as a section with a title and a grid of content items.
 * FSMediaTemplate picks the column count and builds each item's view from the block's template
 * name. Clicking an item logs the channel, block and item, then opens it through FSOpen with the
 * block's channel id and code. The adapter's context is cast to ChannelBaseActivity when an item
 * is clicked, so that context must be one.
 */
package com.obrilor.video.adapter;

import android.app.Activity;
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

public class PersonalizeAdapter extends ArrayListAdapter<FSBaseEntity.Block> {

    private LayoutInflater mInflater;

    private class ViewHolder {
        FSSectionView<FSBaseEntity.Content> sectionView;
    }

    public PersonalizeAdapter(ArrayList<FSBaseEntity.Block> mList, Activity context) {
        super(mList, context);
        mInflater = context.getLayoutInflater();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Any non-null view is taken as one inflated here, holding a ViewHolder tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.view_home_blocks,
                    null, false);
            holder.sectionView = (FSSectionView<FSBaseEntity.Content>) convertView.findViewById(R.id.section_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (mList != null) {

            final FSBaseEntity.Block block = mList.get(position);
            List<FSBaseEntity.Content> contents = block.getContents();
            final FSBaseEntity.Channel channel = block.getChannel();

            holder.sectionView.setTitleText(block.getName());
            holder.sectionView.setMoreVisibility(View.GONE); // hide the "more" entry
            final String template = block.getTemplate();
            // The template name decides the column count, and the same name is captured below so
            // each item view matches it.
            int colume = FSMediaTemplate.getInstance(mContext).getNumColumns(template);
            holder.sectionView.setNumColumns(colume);
            holder.sectionView.setCompleteRow(true);
            // The section is re-initialised with this block's contents on every bind, replacing
            // what a recycled row showed.
            holder.sectionView.init(contents, new FSBaseAdapter.OnItemLoadingView<FSBaseEntity.Content>() {

                @Override
                public View getView(View convertView, FSBaseEntity.Content entity) {
                    return FSMediaTemplate.getInstance(mContext).getView(convertView, entity, template);
                }
            });


            // The listener is set again on each bind so clicks use this block and channel, not
            // those of the row's earlier block.
            setSectionViewListener(holder.sectionView, channel, block);
        }
        return convertView;
    }

    private void setSectionViewListener(FSSectionView<FSBaseEntity.Content> sectionView,
                                        final FSBaseEntity.Channel channel, final FSBaseEntity.Block block) {
        sectionView.setOnItemClickListener(new FSSectionView.OnBlockItemClickListener<FSBaseEntity.Content>() {
            @Override
            public void onItemClick(FSBaseEntity.Content content) {
                // The log line joins the activity's channel name, the block name, the item's mid
                // and its name.
                FSLogger.getInstance().logi(FSLogger.LT.ACTION, ((ChannelBaseActivity)mContext).getChannelName() + "->" + block.getName() + "->" + content.getMid()+"|"+content.getName());
            // The item's own template, mid and url are passed together with the enclosing block's
            // channel id and code.
            FSOpen.OpenMovie.getIntance().open(mContext, content.getTemplate(), content.getMid(), channel.getId(), channel.getCode(),content.getUrl());
            }
        });
    }

}
