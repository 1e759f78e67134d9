/*
 * Binds the episodes of one media entity into either a one-column list or a numbered grid, chosen
 * by the entity's template string "list" or "grid". getView builds a holder the first time a view
 * is inflated, fills its title and preview badge, then colours the row whose index equals the
 * inherited selected position mPosition. Row and text sizes come from field initializers that
 * scale fixed base values by the static FSMediaScreen width ratio once, when the adapter is
 * created. The same template string picks both the layout inflated in setViewHolder and the title
 * format in setViewText, so the two must stay in step.
 */
package com.obrilor.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilor.video.entity.FSMediaEpisodeEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.utils.FSMediaScreen;
import com.zhadui.jl.R;

public class PlayerInnerEpisodeAdapter extends PlayerInnerBaseAdapter {

    public static final String TAG = "MediaEpisodeAdapter";
    /**
     * Episode source; when it is null or holds a null or empty list, the adapter reports no rows.
     */
    private FSMediaEpisodeEntity mEntity;
    private LayoutInflater mInflater;
    private Context mContext;

    /**
     * Both colours are resolved once here; setItemState switches the title between them on every
     * bind.
     */
    private int mtextColor;
    private int mSelectTextColor;

    public PlayerInnerEpisodeAdapter(FSMediaEpisodeEntity entity, Context context) {
        this.mEntity = entity;
        this.mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mtextColor = mContext.getResources().getColor(R.color.mp_default_text);
        mSelectTextColor = mContext.getResources().getColor(R.color.mp_selected);
    }

    @Override
    public int getCount() {
        // Returns the episode count, or 0 when the entity or its list is missing or empty.
        if (mEntity != null && mEntity.getEpisodes() != null && mEntity.getEpisodes().size() > 0) {
            return mEntity.getEpisodes().size();
        }

        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Yields null for any position at or beyond the list size, which getView treats as a row
        // with nothing to fill.
        if (mEntity != null && mEntity.getEpisodes() != null && mEntity.getEpisodes().size() > 0){
            if (mEntity.getEpisodes().size() > position) {
                return mEntity.getEpisodes().get(position);
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as its id, so ids shift if the episode list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // A holder is created and attached as the tag only when a view is inflated; recycled views
        // get their holder back from that tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = setViewHolder(holder, convertView, parent, position);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FSMediaEpisodeEntity.Episode e = (FSMediaEpisodeEntity.Episode)getItem(position);
        if (e != null) {
            // Visibility is set in both branches because a recycled view may still show the badge
            // from an earlier episode.
            if (e.isPreview()) {
                holder.previewIcon.setVisibility(View.VISIBLE);
            } else {
                holder.previewIcon.setVisibility(View.GONE);
            }
            setViewText(e, holder);
        }

        // Runs even when no episode was found, so the highlight follows mPosition on every bind.
        setItemState(position, holder, convertView);
        return convertView;
    }

    /**
     * Background and title colour are always written as a pair, so a recycled row that was once
     * selected loses its highlight.
     */
    private void setItemState(int position, ViewHolder holder, View convertView) {
        if (position == mPosition) {
            convertView.setBackgroundResource(R.drawable.bg_mp_episode_selected);
            holder.mainTitle.setTextColor(mSelectTextColor);
        } else {
            convertView.setBackgroundResource(R.drawable.bg_mp_episode);
            holder.mainTitle.setTextColor(mtextColor);
        }
    }

    private View setViewHolder(ViewHolder holder, View convertView, ViewGroup parent, int position) {
        // The view is inflated only here; the caller passes a null view and keeps the one
        // returned.
        if (mEntity.getTemplate().equals("list")) {
            convertView = mInflater.inflate(R.layout.media_episode_item, parent, false);

            ViewGroup.LayoutParams lp = convertView.getLayoutParams();
            // The list layout keeps its own width and takes only the scaled height, e.g. 60 px at
            // a ratio of 1.0 or 90 px at 1.5.
            lp.height = mLHeight;
            convertView.setLayoutParams(lp);

            holder.mainTitle = (TextView) convertView.findViewById(R.id.mp_episode_text1);
            holder.mainTitle.setTextSize(mLTextSize);
            RelativeLayout.LayoutParams titlelp = (RelativeLayout.LayoutParams) holder.mainTitle.getLayoutParams();
            // The title gets a left margin of 9 base units scaled by the same ratio.
            titlelp.setMargins((int)( 9 * FSMediaScreen.mInnerWidthRatio), 0, 0, 0);
            holder.mainTitle.setLayoutParams(titlelp);

        } else if (mEntity.getTemplate().equals("grid")) {
            convertView = mInflater.inflate(R.layout.media_tv_episode_item, parent, false);

            ViewGroup.LayoutParams lp = convertView.getLayoutParams();
            // Grid cells are fixed on both axes: at a ratio of 1.5 each cell is 108 by 90 pixels.
            lp.width = mGWidth;
            lp.height = mGHeight;
            convertView.setLayoutParams(lp);

            holder.mainTitle = (TextView) convertView.findViewById(R.id.mp_tv_episode_text1);
            holder.mainTitle.setTextSize(mGTextSize);
        }

        if (holder != null && convertView != null) {
            // Both layouts are searched for the same preview icon id.
            holder.previewIcon = (ImageView)convertView.findViewById(R.id.mp_episode_preview_icon);
        }
        return convertView;
    }

    /**
     * set the View text
     */
    private void setViewText(FSMediaEpisodeEntity.Episode e, ViewHolder holder) {
        if (mEntity.getTemplate().equals("list")) {
            try {
                // In list mode the number is prefixed only when it parses above 100: "120" gives
                // "120  name", and "12" gives just the name. A non-numeric number throws, is
                // logged below, and the title falls back to just the name.
                if (e.getNum() != null && !e.getNum().trim().equals("")
                        && Integer.parseInt(e.getNum()) > 100) {
                    holder.mainTitle.setText(e.getNum() + "  " + e.getName());
                } else {
                    holder.mainTitle.setText(e.getName());
                }
            } catch (Exception e1) {
                FSLogcat.e(TAG, e1.getMessage());
                holder.mainTitle.setText(e.getName());
            }
        } else if (mEntity.getTemplate().equals("grid")) {
            // Grid cells show only the raw number string, with no name and no numeric check.
            holder.mainTitle.setText(e.getNum());
        }
    }

    /**
     * Field initializers run before the constructor body, so these sizes use the ratio
     * FSMediaScreen holds when the adapter is created and ignore later changes.
     */
    private int mGWidth = (int) (72 * FSMediaScreen.mInnerWidthRatio);
    private int mGHeight = (int) (60 * FSMediaScreen.mInnerWidthRatio);
    private int mLHeight = (int) (60 * FSMediaScreen.mInnerWidthRatio);
    /**
     * setTextSize(float) reads scaled-pixel units, so dividing by the scaled density makes the
     * text draw at 21 times the ratio in pixels; with a ratio of 2 and density 3, 42 / 3 = 14 sp
     * renders as 42 px.
     */
    private float mLTextSize = (21 * FSMediaScreen.mInnerWidthRatio / FSMediaScreen.mScaledDensity);
    private float mGTextSize = (24 * FSMediaScreen.mInnerWidthRatio / FSMediaScreen.mScaledDensity);

    /**
     * Caches the two views looked up once per inflated row so later binds skip findViewById.
     */
    private class ViewHolder {
        TextView mainTitle;
        ImageView previewIcon;
    }
}
