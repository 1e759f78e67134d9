/*
 * Binds video entries to cells of a two-column still grid. One entry can be highlighted by
 * colouring its title. Sizes and the two title colours are resolved once at construction. getView
 * reuses tagged views, fills a two-line title, puts the duration in the score slot, clears the
 * update and aword fields, and loads the still after a placeholder. setMCurPosition changes the
 * highlighted index and rebinds, so the colour moves to the new entry.
 */
package com.obrilor.video.adapter;

import android.content.Context;
import android.graphics.Color;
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

public class NormalVideoAdapterStill extends BaseAdapterEx<FSBaseEntity.Video> {
    private int         mStillRowItemWidth  = 0;
    private int         mStillRowItemHeight = 0;
    private int         mNormalTextColor;
    private int         mSelectTextColor;
    /**
     * Index of the highlighted entry; -1 matches no position, so nothing is highlighted until
     * setMCurPosition is called.
     */
    private int         mCurPosition        = -1;

    private static class ViewHolder {
        private TextView    updateTextView;
        private TextView    titleTextView;
        private TextView    scoreTextView;
        private ImageView   mediaIcon;
        private TextView    stillMediaAword;
    }


    public NormalVideoAdapterStill(Context context, List<FSBaseEntity.Video> list) {
        super(context, list, R.drawable.icon_template_still_default);
        initItemSize(context);
    }

    /**
     * Besides the callback, this constructor passes the poster placeholder resource to the base
     * class, where the two-argument one passes the still placeholder.
     */
    public NormalVideoAdapterStill(Context context, List<FSBaseEntity.Video> list, IGetViewCallback callback) {
        super(context, list, R.drawable.icon_template_poster_default);
        initItemSize(context);
        mIGetViewCallback = callback;
    }

    private void initItemSize(Context context) {
        int verticalSpacing = (int) context.getResources().getDimension(R.dimen.gridview_item_spacing);
        int width = FSMediaScreen.mWidth;

        // two stills per row, three gaps
        mStillRowItemWidth = (width - (verticalSpacing  * 3)) / 2;
        mStillRowItemHeight = (int) (0.56 * mStillRowItemWidth);

        // Both title colours are looked up once here, so binding only switches between stored
        // ints.
        mNormalTextColor = context.getResources().getColor(R.color.textcolor_channel_template_item_black);
        mSelectTextColor = context.getResources().getColor(R.color.obrilor_textcolor_fire_red);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.view_normal_gridview_item_still, null);
            holder.updateTextView = (TextView) convertView.findViewById(R.id.still_update);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.still_media_name);
            holder.scoreTextView = (TextView) convertView.findViewById(R.id.still_score);
            holder.mediaIcon = (ImageView) convertView.findViewById(R.id.still_icon);
            holder.stillMediaAword = (TextView) convertView.findViewById(R.id.still_media_aword);

            // Titles wrap to exactly two lines and end with an ellipsis when longer. This is set
            // once per inflated cell, so reused cells keep it.
            holder.titleTextView.setSingleLine(false);
            holder.titleTextView.setLines(2);
            holder.titleTextView.setMaxLines(2);
            holder.titleTextView.setEllipsize(TextUtils.TruncateAt.END);

            ViewGroup.LayoutParams layoutParams = holder.mediaIcon.getLayoutParams();
            layoutParams.height = mStillRowItemHeight;
            layoutParams.width = mStillRowItemWidth;

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Position outside the list, or a null or empty list: the view is returned as it was.
        if (mList !=null && mList.size() > 0 && position < mList.size()) {
            FSBaseEntity.Video video = mList.get(position);

            if (null != video.getName()) {
                holder.titleTextView.setText(video.getName());
            } else {
                holder.titleTextView.setText("");
            }

            // highlight the currently selected item
            if (mCurPosition == position) {
                holder.titleTextView.setTextColor(mSelectTextColor);
            } else {
                holder.titleTextView.setTextColor(mNormalTextColor);
            }

            // The aword line is hidden for every video cell.
            holder.stillMediaAword.setVisibility(View.GONE);

            // The score view shows the duration in white here; when the duration is null the text
            // is cleared.
            if (null != video.getDuration()) {
                holder.scoreTextView.setText(video.getDuration());
                holder.scoreTextView.setTextColor(Color.WHITE);
            } else {
                holder.scoreTextView.setText("");
            }

            // Update text is always blank for videos; it is cleared so a recycled cell shows
            // nothing left over.
            holder.updateTextView.setText("");
            holder.mediaIcon.setImageBitmap(mImageDefault);
            if (!TextUtils.isEmpty(video.getStill())) {
                FSImageLoader.displayStill(video.getStill(), holder.mediaIcon);
            }
        }

        return convertView;
    }

    /**
     * notifyDataSetChanged makes visible cells rebind, which moves the highlight from the old
     * position to the new one.
     */
    public void setMCurPosition(int position) {
        mCurPosition = position;
        notifyDataSetChanged();
    }

}
