/*
 * Shows a list of related videos, each row with a still image, a name and a duration label, and
 * highlights the row at the inherited selected position mPosition. A new row is inflated, sized
 * from the static FSMediaScreen width ratio and tagged with a holder in fillHolder; a recycled row
 * reuses that tag. Every bind then reloads the image and texts through setViewContent and resets
 * the name colour.
 */
package com.obrilor.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.utils.FSImageLoader;
import com.obrilor.video.utils.FSMediaScreen;
import com.obrilor.video.utils.StringUtils;
import com.zhadui.jl.R;

import java.util.List;

public class PlayerInnerRelatedAdapter extends PlayerInnerBaseAdapter {

    /**
     * May be null or empty; getCount then returns 0 and getItem returns null.
     */
    private List<FSBaseEntity.Video> mVideos;
    private Context mContext;
    private LayoutInflater mInflater;

    private int mSelectColor;
    private int mDefaultColor;

    public PlayerInnerRelatedAdapter(List<FSBaseEntity.Video> videos, Context context) {
        this.mVideos = videos;
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSelectColor = mContext.getResources().getColor(R.color.mp_selected);
        mDefaultColor = mContext.getResources().getColor(R.color.mp_default_text);
    }

    @Override
    public int getCount() {
        if (mVideos != null && mVideos.size() > 0) {
            return mVideos.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end give null, and setViewContent then leaves the row's views
        // as they were.
        if (mVideos != null && mVideos.size() > 0 && mVideos.size() > position) {
            return mVideos.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            // Row height and vertical padding are applied only at inflation, since recycled rows
            // already carry them.
            convertView = inflateView(parent);

            ViewGroup.LayoutParams lp = convertView.getLayoutParams();
            // At a width ratio of 1.0 the row is 121 px tall with 9 px of padding above and below.
            lp.height = (int)(121 * FSMediaScreen.mInnerWidthRatio);
            convertView.setLayoutParams(lp);
            convertView.setPadding(0, (int) (9 * FSMediaScreen.mInnerWidthRatio), 0, (int) (9 * FSMediaScreen.mInnerWidthRatio));

            holder = new ViewHolder();
            fillHolder(holder, convertView);

        } else {
            // The holder is present because fillHolder tags every row it sets up.
            holder = (ViewHolder) convertView.getTag();
        }

        setViewContent(holder, position);

        // The colour is written in both branches so a recycled row does not keep an old highlight.
        if (position == mPosition) {
            holder.nameTextView.setTextColor(mSelectColor);
        } else {
            holder.nameTextView.setTextColor(mDefaultColor);
        }

        return convertView;
    }

    private View inflateView(ViewGroup parent) {
        return mInflater.inflate(R.layout.media_video_related_item, parent, false);
    }

    private void fillHolder(ViewHolder holder, View convertView) {
        holder.mediaImageView = (ImageView) convertView.findViewById(R.id.mp_select_related_image);
        holder.nameTextView = (TextView) convertView.findViewById(R.id.mp_select_related_name_text);
        holder.dateTextView = (TextView) convertView.findViewById(R.id.mp_select_related_update_text);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.mediaImageView.getLayoutParams();
        // The image is 186 base units wide and 0.56 of that tall: at a ratio of 1.0 that is 186 by
        // 104 px after the int cast.
        lp.width = (int) (186 * FSMediaScreen.mInnerWidthRatio);
        lp.height = (int) (186 * FSMediaScreen.mInnerWidthRatio * 0.56);
        holder.mediaImageView.setLayoutParams(lp);

        RelativeLayout.LayoutParams dlp = (RelativeLayout.LayoutParams) holder.dateTextView.getLayoutParams();
        dlp.setMargins(0, 0, (int) (3 * FSMediaScreen.mInnerWidthRatio), (int) (3 * FSMediaScreen.mInnerWidthRatio));
        holder.dateTextView.setLayoutParams(dlp);

        holder.dateTextView.setPadding((int) (4.5 * FSMediaScreen.mInnerWidthRatio), 0, (int) (4.5 * FSMediaScreen.mInnerWidthRatio), 0);
        // Sizes are divided by the scaled density because setTextSize(float) reads scaled pixels,
        // so the label renders at 15 times the ratio in pixels.
        holder.dateTextView.setTextSize(15 * FSMediaScreen.mInnerWidthRatio / FSMediaScreen.mScaledDensity);

        RelativeLayout.LayoutParams namelp = (RelativeLayout.LayoutParams) holder.nameTextView.getLayoutParams();
        namelp.setMargins((int) (15 * FSMediaScreen.mInnerWidthRatio), (int) (4.5 * FSMediaScreen.mInnerWidthRatio), 0, 0);
        holder.nameTextView.setLayoutParams(namelp);

        holder.nameTextView.setTextSize(18 * FSMediaScreen.mInnerWidthRatio / FSMediaScreen.mScaledDensity);
        holder.nameTextView.setLineSpacing((int)(4.5 * FSMediaScreen.mInnerWidthRatio), 1.0f);

        // Tagging comes last, after every holder field and layout tweak is set, so getView can
        // reuse a recycled row from its tag alone.
        convertView.setTag(holder);
    }

    /**
     * set the view content
     */
    private void setViewContent(ViewHolder holder, int position) {
        FSBaseEntity.Video video = (FSBaseEntity.Video)getItem(position);
        if (video != null) {
            // The image shown is the video's still URL, passed to displayPoster.
            FSImageLoader.displayPoster(video.getStill(), holder.mediaImageView);
            holder.nameTextView.setText(StringUtils.flagStrNull(video.getName()));
            // The date label is filled with the duration value, not a date.
            holder.dateTextView.setText(StringUtils.flagStrNull(video.getDuration()));
        }
    }

    private class ViewHolder {
        ImageView mediaImageView;
        TextView nameTextView;
        TextView dateTextView;
    }
}
