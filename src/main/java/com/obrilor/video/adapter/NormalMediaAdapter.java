/*
 * Binds media entries to cells of a three-column poster grid. The constructors compute one poster
 * size from the screen width and a spacing dimension. getView inflates a cell and keeps its views
 * in a ViewHolder tag. It then fills the title, score, update text and poster from the entry at
 * that position. Every field is rewritten on each bind because cells are recycled, and the poster
 * is shown by FSImageLoader after a placeholder is set.
 */
package com.obrilor.video.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.utils.FSImageLoader;
import com.obrilor.video.utils.FSMediaScreen;
import com.zhadui.jl.R;

import java.util.List;

public class NormalMediaAdapter extends BaseAdapterEx<FSBaseEntity.Media> {

    /**
     * Poster size in pixels, set once by initItemSize and applied to the icon of each newly
     * inflated cell.
     */
    private int mPosterRowItemWidth     = 0;
    private int mPosterRowItemHeight    = 0;

    private static class ViewHolder {
        private TextView  posterUpdate;
        private TextView  posterTitle;
        private TextView  poster_score;
        /**
         * The score view's original background, captured at inflation so it can be restored after
         * a bind has replaced it with a transparent colour.
         */
        private Drawable  posterScoreBackground;
        private ImageView posterIcon;
        private ImageView posterSpecialMark;
    }

    /**
     * The callback, if given, is told each position that getView binds.
     */
    public NormalMediaAdapter(Context context, List<FSBaseEntity.Media> list, IGetViewCallback callback) {
        super(context, list, R.drawable.icon_template_poster_default);
        initItemSize(context);
        mIGetViewCallback = callback;
    }

    public NormalMediaAdapter(Context context, List<FSBaseEntity.Media> list, boolean isTopic){
        super(context,list, R.drawable.icon_template_poster_default);
        initItemSize(context);
    }


    private void initItemSize(Context context){
        int verticalSpacing = (int) context.getResources().getDimension(R.dimen.gridview_item_spacing);
        int width = FSMediaScreen.mWidth;

        // three posters per row, four gaps
        mPosterRowItemWidth = (width - (verticalSpacing  * 4)) / 3;
        mPosterRowItemHeight = (int) (mPosterRowItemWidth * 1.33);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A view is reused only if it carries a ViewHolder tag; otherwise a fresh cell is inflated
        // and its icon sized.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.view_normal_gridview_item, null);
            holder.posterUpdate = (TextView) convertView.findViewById(R.id.poster_update);
            holder.posterTitle = (TextView) convertView.findViewById(R.id.poster_title);
            holder.poster_score = (TextView) convertView.findViewById(R.id.poster_score);
            holder.posterScoreBackground = holder.poster_score.getBackground();
            holder.posterIcon = (ImageView) convertView.findViewById(R.id.poster_icon);
            holder.posterSpecialMark = (ImageView) convertView.findViewById(R.id.poster_special_mark);

            ViewGroup.LayoutParams layoutParams = holder.posterIcon.getLayoutParams();
            layoutParams.height = mPosterRowItemHeight;
            layoutParams.width = mPosterRowItemWidth;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A position outside the list returns the view without binding it.
        if ( mList !=null && mList.size() > 0 && position < mList.size()) {
            if (mIGetViewCallback != null) {
                mIGetViewCallback.getPosition(position);
            }

            holder.posterSpecialMark.setVisibility(View.GONE);

            FSBaseEntity.Media video = mList.get(position);

            if(null != video.getName()){
                holder.posterTitle.setText(video.getName());
            } else{
                holder.posterTitle.setText("");
            }

            if(null != video.getScore()){
                holder.poster_score.setText(video.getScore());
            } else{
                holder.poster_score.setText("");
            }

            // With update text present, the score background is made transparent. Otherwise the
            // saved drawable is put back, since a recycled cell may still hold the transparent
            // colour.
            if (video != null && video.getUpdate() != null && !video.getUpdate().equals("")) {
                holder.posterUpdate.setText(video.getUpdate());
                holder.poster_score.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
            } else{
                holder.posterUpdate.setText("");
                holder.poster_score.setBackgroundDrawable(holder.posterScoreBackground);
            }
            // The placeholder is set first, so a recycled cell never shows the previous entry's
            // poster while loading or when this entry has none.
            holder.posterIcon.setImageBitmap(mImageDefault);
            if (!TextUtils.isEmpty(video.getPoster())) {
                FSImageLoader.displayPoster(video.getPoster(), holder.posterIcon);
            }

        }


        return convertView;
    }


}
