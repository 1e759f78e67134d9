/*
 * Binds media entries to cells of a two-column grid of wide still images. Cell size comes once
 * from the screen width reported by FSScreen and a spacing dimension. getView reuses tagged views
 * through a ViewHolder and fills the title, the aword line, score, update text and still image.
 * Each field is written on every bind, so recycled cells carry nothing over from earlier entries.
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
import com.obrilor.video.util.FSScreen;
import com.obrilor.video.utils.FSImageLoader;
import com.zhadui.jl.R;

import java.util.List;

public class NormalMediaAdapterStill extends BaseAdapterEx<FSBaseEntity.Media> {
    /**
     * Still size in pixels, fixed at construction and applied to the icon of each newly inflated
     * cell.
     */
    private int mStillRowItemWidth = 0;
    private int mStillRowItemHeight = 0;

    private static class ViewHolder {
        private TextView updateTextView;
        private TextView titleTextView;
        private TextView scoreTextView;
        /**
         * The score view's background as inflated, kept so a bind can restore it after making it
         * transparent.
         */
        private Drawable scoreBackground;
        private ImageView mediaIcon;
        private TextView stillMediaAword;
    }

    public NormalMediaAdapterStill(Context context, List<FSBaseEntity.Media> list) {
        super(context, list, R.drawable.icon_template_still_default);
        initItemSize(context);
    }

    /**
     * Same as the two-argument constructor, but also reports each bound position to the callback.
     */
    public NormalMediaAdapterStill(Context context, List<FSBaseEntity.Media> list, IGetViewCallback callback) {
        super(context, list, R.drawable.icon_template_still_default);
        initItemSize(context);
        mIGetViewCallback = callback;
    }

    private void initItemSize(Context context) {
        int verticalSpacing = (int) context.getResources().getDimension(R.dimen.gridview_item_spacing);

        int width = FSScreen.getScreenWidth(context);

        // two stills per row, three gaps
        mStillRowItemWidth = (width - (verticalSpacing * 3)) / 2;
        mStillRowItemHeight = (int) (0.56 * mStillRowItemWidth);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Untagged or absent views are inflated fresh, so every reused view is known to hold a
        // ViewHolder.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.view_normal_gridview_item_still, null);
            holder.updateTextView = (TextView) convertView.findViewById(R.id.still_update);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.still_media_name);
            holder.stillMediaAword = (TextView) convertView.findViewById(R.id.still_media_aword);
            holder.scoreTextView = (TextView) convertView.findViewById(R.id.still_score);
            holder.scoreBackground = holder.scoreTextView.getBackground();
            holder.mediaIcon = (ImageView) convertView.findViewById(R.id.still_icon);

            ViewGroup.LayoutParams layoutParams = holder.mediaIcon.getLayoutParams();
            layoutParams.height = mStillRowItemHeight;
            layoutParams.width = mStillRowItemWidth;

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Out-of-range positions and an empty or null list leave the view unbound.
        if (mList != null && mList.size() > 0 && position < mList.size()) {
            if (mIGetViewCallback != null) {
                mIGetViewCallback.getPosition(position);
            }

            FSBaseEntity.Media content = mList.get(position);

            if (null != content.getName()) {
                holder.titleTextView.setText(content.getName());
            } else {
                holder.titleTextView.setText("");
            }

            // Null text fields are cleared rather than skipped; otherwise a recycled cell would
            // keep the previous entry's text.
            if (null != content.getAword()) {
                holder.stillMediaAword.setText(content.getAword());
            } else {
                holder.stillMediaAword.setText("");
            }

            if (null != content.getScore()) {
                holder.scoreTextView.setText(content.getScore());
            } else {
                holder.scoreTextView.setText("");
            }

            // Non-empty update text makes the score background transparent. Empty or null update
            // text restores the saved background that an earlier bind may have replaced.
            if (content != null && content.getUpdate() != null && !content.getUpdate().equals("")) {
                holder.updateTextView.setText(content.getUpdate());
                holder.scoreTextView.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
            } else {
                holder.updateTextView.setText("");
                holder.scoreTextView.setBackgroundDrawable(holder.scoreBackground);
            }

            // The placeholder is shown first, and the loader replaces it only when the entry has a
            // still URL.
            holder.mediaIcon.setImageBitmap(mImageDefault);
            if (!TextUtils.isEmpty(content.getStill())) {
                FSImageLoader.displayStill(content.getStill(), holder.mediaIcon);
            }

        }

        return convertView;
    }

}
