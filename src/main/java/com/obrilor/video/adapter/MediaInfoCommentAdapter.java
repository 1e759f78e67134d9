/*
 * Binds user comments on the media details page: each row shows the commenter's name, the comment
 * text and, when a URL is given, an avatar loaded from it. The list and inflater come from the
 * generic base adapter, which is built here with a placeholder drawable, and rows reuse a holder
 * kept in the view tag.
 */
package com.obrilor.video.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.utils.FSImageLoader;
import com.zhadui.jl.R;

import java.util.List;

/**
 * 
 * 
 * 类描述：媒体信息-评论
 * 
 */
public class MediaInfoCommentAdapter extends BaseAdapterEx<FSBaseEntity.Comment> {

    public MediaInfoCommentAdapter(Context context, List<FSBaseEntity.Comment> list) {
        super(context, list, R.drawable.pic_null);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null && mContext != null) {
            convertView = mInflater.inflate(R.layout.mediainfo_comment_adapter_item, null);
            holder = new ViewHolder();
            holder.uPic = (ImageView) convertView.findViewById(R.id.itemiv1);
            holder.uName = (TextView) convertView.findViewById(R.id.itemname1);
            holder.uStars = (RatingBar) convertView.findViewById(R.id.ratingbar1);
            holder.uContent = (TextView) convertView.findViewById(R.id.contenttv1);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null or empty list leaves the row unbound.
        if (mList != null && mList.size() > 0) {
            FSBaseEntity.Comment content = mList.get(position);
            holder.uName.setText(content.getUname());
            holder.uContent.setText(content.getContent());
            // The rating bar is hidden on every bind, so comments never show stars here.
            holder.uStars.setVisibility(View.INVISIBLE);
            // An empty icon URL skips the load and leaves the image view as it was.
            if (!TextUtils.isEmpty(content.getUicon())) {
                FSImageLoader.displayNoDef(content.getUicon(), holder.uPic);
            }
        }

        return convertView;
    }

    private static class ViewHolder {
        ImageView uPic;
        TextView uName;
        RatingBar uStars;
        TextView uContent;
    }
}
