/*
 * Lists the user's stored live bookings, showing time, programme name, channel and a status worked
 * out from the device clock. In delete mode each row's status badge is swapped for a toggle.
 * Toggle states sit in mChecked, indexed by position, and mSelectCount keeps a running count; each
 * toggle then notifies the registered ToggleOnClick. setDelete and revertCheckList do not refresh
 * the list themselves, while selectAll and deselectAll do.
 */
package com.obrilor.video.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obrilor.video.db.FSDbLiveOrderEntity;
import com.zhadui.jl.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class LiveOrderAdapter extends ArrayListAdapter<FSDbLiveOrderEntity> {

    private LayoutInflater mInflater;
    /**
     * Delete mode; read in deleteStateHandler on each bind.
     */
    private boolean isDelete;
    /**
     * Checked flags parallel to mList by position; public, so callers read the selection straight
     * from it.
     */
    public ArrayList<Boolean> mChecked;
    /**
     * Raised or lowered by each toggle, set to the full count or 0 by selectAll and deselectAll.
     */
    private int mSelectCount;

    private static final long GAP = 1 * 60 * 1000L;

    public LiveOrderAdapter(ArrayList<FSDbLiveOrderEntity> mList,
            Activity mContext) {
        super(mList, mContext);
        this.mInflater = mContext.getLayoutInflater();
        // Sized to the list at construction; deleteStateHandler pads it if later binds reach
        // beyond it.
        mChecked = new ArrayList<Boolean>();
        for (int i = 0; i < mList.size(); i++) {
            mChecked.add(false);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.live_order_item, null);
            holder.order_name = (TextView) convertView
                    .findViewById(R.id.order_item_name);
            holder.order_tv = (TextView) convertView
                    .findViewById(R.id.order_item_tv);
            holder.status = (TextView) convertView.findViewById(R.id.status);
            holder.btnDelete = (ToggleButton) convertView.findViewById(R.id.delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (mList != null) {
            FSDbLiveOrderEntity epg = mList.get(position);
            // Rows starting today show the entity's own time string. Other rows
            // show "MM/dd HH:mm".
            String timeStr = getDateStr(epg);
            holder.order_name.setText(timeStr + " "
                    + epg.getName());
            holder.order_tv.setText(epg.getTv());
            setStatus(holder.status, epg);
            this.deleteStateHandler(holder, position);
            // A fresh listener per bind keeps a recycled toggle tied to the row position shown
            // now.
            holder.btnDelete.setOnClickListener(new DeleteListener(position));
        }
        return convertView;
    }

    @SuppressLint("SimpleDateFormat") 
    private String getDateStr(FSDbLiveOrderEntity epg) {
        String timeStr;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("MM/dd HH:mm");
            Calendar Cal = Calendar.getInstance();
            int cToDay = Cal.get(Calendar.YEAR) * 1000 + Cal.get(Calendar.DAY_OF_YEAR);
            Cal.setTimeInMillis(epg.getTimestamp() * 1000L);
            int cCheckDay = Cal.get(Calendar.YEAR) * 1000 + Cal.get(Calendar.DAY_OF_YEAR);
            if(cToDay == cCheckDay) {
                timeStr = epg.getTime();
            } else {
                timeStr = formatter.format(Cal.getTime());
            }
        } catch (Exception e) {
            timeStr = epg.getTime();
        }
        return timeStr;
    }

    /**
     * In delete mode it shows the toggle and restores its state from mChecked. Short lists are
     * padded up to position + 1 entries: size 3 at position 5 adds entries for i = 2, 3, 4, giving
     * size 6. Outside delete mode the badge returns.
     */
    private void deleteStateHandler(ViewHolder holder, int position) {
        if (isDelete) {
            holder.btnDelete.setVisibility(View.VISIBLE);
            if (position >= mChecked.size()) {
                for (int i = mChecked.size() - 1; i < position; i++) {
                    mChecked.add(false);
                }
            }
            if (position < mChecked.size()) {
                holder.btnDelete.setChecked(mChecked.get(position));
            }
            holder.status.setVisibility(View.GONE);
        } else {
            holder.btnDelete.setVisibility(View.GONE);
            holder.status.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Compares now against start and end, both converted from seconds to ms. A moment exactly at
     * start or end counts as live. With start 1000 s, end 2000 s and now 1,500,000 ms, the state
     * is 3.
     */
    private void setStatus(TextView view, FSDbLiveOrderEntity epg) {
        long startTime = epg.getTimestamp() * 1000L;
        long endTime = epg.getEndtimestamp() * 1000L;
        int state;
        if (System.currentTimeMillis() < startTime) {
            state = 1;
        } else if (System.currentTimeMillis() > endTime) {
            state = 2;
        } else {
            state = 3;
        }

        switch (state) {
        case 1:
            view.setText("未开始");
            view.setTextColor(mContext.getResources().getColor(
                    R.color.download_text));
            view.setBackgroundResource(R.drawable.live_status_normal_shape);
            break;
        case 2:
            view.setText("已结束");
            view.setTextColor(mContext.getResources().getColor(
                    R.color.download_text));
            view.setBackgroundResource(R.drawable.live_status_normal_shape);
            break;
        case 3:
            view.setText("正在直播");
            view.setTextColor(mContext.getResources().getColor(R.color.white));
            view.setBackgroundColor(mContext.getResources().getColor(
                    R.color.obrilor_textcolor_fire_red));
            break;
        }
    }
    
    public int getSelectCount() {
        return mSelectCount;
    }
    
    /**
     * Only sets the flag; the caller must call notifyDataSetChanged for rows to switch between
     * toggle and badge.
     */
    public void setDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

    /**
     * Marks each flag whose index is below getCount and sets the count to getCount. Flags beyond
     * mChecked's current size are not added here.
     */
    public void selectAll() {
        for (int i = 0; i < mChecked.size(); i++) {
            if (i < getCount())
                mChecked.set(i, true);
        }

        mSelectCount = getCount();
        this.notifyDataSetChanged();
    }

    public void deselectAll() {
        for (int i = 0; i < mList.size(); i++) {
            mChecked.set(i, false);
        }
        mSelectCount = 0;
        this.notifyDataSetChanged();
    }
    
    /**
     * Clears all flags and the count without refreshing, so the caller decides when rows are
     * redrawn.
     */
    public void revertCheckList() {
        mSelectCount = 0;
        for (int i = 0; i < mChecked.size(); i++) {
            mChecked.set(i, false);
        }
    }
    
    private class ViewHolder {
        TextView order_name;
        TextView order_tv;
        TextView status;
        ToggleButton btnDelete;
    }
    
    private class DeleteListener implements View.OnClickListener {

        public int mPosition;

        public DeleteListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            // The toggle has already flipped when onClick runs, so isChecked gives the new state
            // that the count follows.
            ToggleButton deleteBtn = (ToggleButton) v;
            if (deleteBtn.isChecked()) {
                mSelectCount++;
            } else {
                mSelectCount--;
            }
            mChecked.set(mPosition, deleteBtn.isChecked());
            if (mToggleOnClick != null) {
                mToggleOnClick.notityButtonClick();
            }
        }
    }
    
    /**
     * Optional callback, told after every toggle so the host can react to the new selection count.
     */
    protected ToggleOnClick mToggleOnClick;

    public void setToggleOnClick(ToggleOnClick toggleOnClick) {
        mToggleOnClick = toggleOnClick;
    }

    public interface ToggleOnClick {
        public void notityButtonClick();
    }
}
