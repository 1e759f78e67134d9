/*
 * Shows topic rows as a title over a wide still image whose size is worked out once from the
 * screen width. Both constructors compute that size before any row is bound. The second one also
 * registers a callback that getView tells each bound position. Images load through FSImageLoader,
 * with the feature_image_bg drawable as fallback.
 */
package com.obrilor.video.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilor.fwidget.util.FSScreen;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.utils.FSImageLoader;
import com.zhadui.jl.R;

import java.util.List;

public class ChannelTopicAdapter extends BaseAdapterEx<FSBaseEntity.Topic>
{

    /**
     * Image width and height in pixels. A value of 0 means unset, and getView then leaves that
     * dimension of the layout alone.
     */
    private int mWidth = 0;

    private int mHeight = 0;
    
    public ChannelTopicAdapter(Context context, List<FSBaseEntity.Topic> list)
    {
        super(context, list, R.drawable.feature_image_bg);
        initPictureParam();
    }
    
    public ChannelTopicAdapter(Context context, List<FSBaseEntity.Topic> list,BaseAdapterEx.IGetViewCallback iGetViewCallback)
    {
        super(context, list, R.drawable.feature_image_bg);
        initPictureParam();
        // Stored after the size setup, so only this constructor reports bound positions.
        mIGetViewCallback = iGetViewCallback;
    }
    
    /**
     * 
     * 初始化图片大小
     */
    private void initPictureParam()
    {
        int margin = (int) mContext.getResources().getDimension(
                R.dimen.feature_layout_item_line_margin_left_and_right);
        // Width is the screen width less the left and right margins, and height is 0.57 of it,
        // truncated. For example, a 1080 screen with 30 margins gives 1020 by 581.
        mWidth = FSScreen.getScreenWidth(mContext) - margin * 2;
        mHeight = (int) (mWidth *0.57);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        if (convertView == null)
        {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.view_topic_list_item, null);
            viewHolder.media_title_textview = (TextView) convertView
                    .findViewById(R.id.special_layout_item_videoname_tv);
            viewHolder.media_img_view = (ImageView) convertView
                    .findViewById(R.id.special_layout_item_pic_iv);
            viewHolder.imgLayout = (RelativeLayout) convertView
                    .findViewById(R.id.feature_layout_item_main_layout);
            // Layout params are set only when a row is inflated; recycled rows keep the width they
            // already have.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.width = mWidth;
            viewHolder.imgLayout.setLayoutParams(lp);
            
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (mList != null && mList.size() > 0 && position < mList.size())
        {
            // The callback receives every bound position before the row's data is read.
            if (mIGetViewCallback != null) {
            	mIGetViewCallback.getPosition(position);
			}

            FSBaseEntity.Topic topic = mList.get(position);
            String title = topic.getName();
            // A null title becomes empty text so a recycled row does not keep the previous title.
            if (title == null || title.equals(""))
            {
                title = "";
            }
            viewHolder.media_title_textview.setText(title);
            // The size goes into the image view's existing layout params on every bind.
            if (mWidth != 0)
            {
                viewHolder.media_img_view.getLayoutParams().width = mWidth;
            }
            if (mHeight != 0)
            {
                viewHolder.media_img_view.getLayoutParams().height = mHeight;
            }
            String picUrl = topic.getStill();
            // Only a null URL shows the fallback drawable; an empty one still goes to the loader.
            if (picUrl != null)
            {
                FSImageLoader.displayStill(picUrl,viewHolder.media_img_view);
            }
            else
            {
                viewHolder.media_img_view.setImageResource(R.drawable.feature_image_bg);
            }
        }
        return convertView;
    }
    
    private static class ViewHolder
    {
        private RelativeLayout imgLayout;

        private ImageView media_img_view;

        private TextView media_title_textview;
    }

}
