/*
 * Lists the definitions of an episode as text rows. The row whose index equals the inherited
 * mPosition gets the selected color, and every other row gets the normal text color. Calling
 * setCurrentPosition on the base class changes that index and redraws the rows. Row height and
 * text size are scaled by FSMediaScreen.mInnerWidthRatio, which is read each time a row is
 * inflated.
 */
package com.obrilor.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.obrilor.video.entity.FSMediaEpisodeEntity;
import com.obrilor.video.entity.FSMediaEpisodeEntity.Definition;
import com.obrilor.video.utils.FSMediaScreen;
import com.zhadui.jl.R;

import java.util.List;

public class PlayerInnerDifinitionAdapter extends PlayerInnerBaseAdapter {

    private List<Definition> mList;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Both colors are resolved once in the constructor and reused on every bind.
     */
    private int mTextColor;
    private int mSelectedColor;
    
    public PlayerInnerDifinitionAdapter(List<Definition> list, Context context) {
        mList = list;
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mTextColor = mContext.getResources().getColor(R.color.mp_ralative_time_text);
        mSelectedColor = mContext.getResources().getColor(R.color.mp_selected);
    }
    
    @Override
    public int getCount() {
        int count = 0;
        // A null or empty list yields 0 rows.
        if (mList != null && mList.size() > 0) {
            count = mList.size();
            return count;
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns null when the list is missing or position is past its end; getView then leaves
        // the row text unchanged.
        if (mList != null && mList.size() > 0 && mList.size() > position) {
            return mList.get(position);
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
        
        FSMediaEpisodeEntity.Definition def = (FSMediaEpisodeEntity.Definition) getItem(position);
        if(def != null) {
            setViewText(def, holder);
        }
        // Applied to new and recycled rows alike, so a row that was highlighted loses the color
        // when it shows another index.
        setItemState(position, holder, convertView);
        return convertView;
    }

    private void setItemState(int position, ViewHolder holder, View convertView) {
        if(position == mPosition) {
            holder.mainTitle.setTextColor(mSelectedColor);
        } else {
            holder.mainTitle.setTextColor(mTextColor);
        }
    }
    
    private View setViewHolder(ViewHolder holder, View convertView, ViewGroup parent, int postion){
        convertView = mInflater.inflate(R.layout.media_download_definition_item, parent, false);
        holder.mainTitle = (TextView) convertView.findViewById(R.id.mp_dl_definition_text);
        
        LayoutParams layoutParams = convertView.getLayoutParams();
        // Height is 55 units scaled by the width ratio; for example ratio 2.0 gives 110 pixels.
        layoutParams.height = (int) ((FSMediaScreen.mInnerWidthRatio) * 55);
        convertView.setLayoutParams(layoutParams);
        
        // setTextSize takes sp, so dividing by mScaledDensity makes the drawn size 21 pixels times
        // the ratio; ratio 1.5 and scaled density 3.0 give 10.5 sp, which is 31.5 pixels.
        holder.mainTitle.setTextSize(21.0f * FSMediaScreen.mInnerWidthRatio / FSMediaScreen.mScaledDensity);
        return convertView;
    }
    
    
    private void setViewText(Definition def, ViewHolder holder) {
        holder.mainTitle.setText(def.getName());
    }
    
    private class ViewHolder {
        TextView mainTitle;
    }
}
