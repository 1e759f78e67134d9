/*
 * Shows one channel's programme guide as rows of time, name and a status badge, and lets the user
 * book or cancel upcoming programmes from that badge. The constructor caches all stored bookings,
 * and getView uses that cache to turn a bookable entry (status "4") into ORDERED. Tapping the
 * badge is decided by its current label. Booking saves a FSDbLiveOrderEntity through FSLocal and
 * schedules a wake-up broadcast to FSAlarmReceiver. Cancelling deletes the booking, reloads the
 * cache, and removes the matching alarm and notification. The alarm request code and the
 * notification id are both the EPG id parsed as an int.
 */
package com.obrilor.video.adapter;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrilor.video.db.FSDbLiveOrderEntity;
import com.obrilor.video.entity.FSLiveEpgEntity;
import com.obrilor.video.entity.FSLiveEpgEntity.Epg;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.receiver.FSAlarmReceiver;
import com.zhadui.jl.R;

import java.util.ArrayList;

public class LiveEpgAdapter extends ArrayListAdapter<FSLiveEpgEntity.Epg> {

    /**
     * Live id copied into every booking this adapter saves, via setId.
     */
    private String mId;
    
    /**
     * Channel name copied into every booking via setTv.
     */
    private String mTv;

    private LayoutInflater mInflater;

    /**
     * Status code this adapter gives to booked entries; setStatus renders it, and onClick switches
     * an entry between it and "4".
     */
    private static final String ORDERED = "100";

    /**
     * Lead time of 3 minutes (180,000 ms) subtracted from a programme's start when its alarm is
     * scheduled.
     */
    private static final long GAP = 3 * 60 *1000L;

    /**
     * Snapshot of stored bookings that isHasOrdered scans; replaced after each cancel.
     */
    private ArrayList<FSDbLiveOrderEntity> list;

    public LiveEpgAdapter(ArrayList<FSLiveEpgEntity.Epg> mList,
            Activity mContext, String tv, String liveId) {
        super(mList, mContext);
        this.mInflater = mContext.getLayoutInflater();
        mTv = tv;
        mId = liveId;
        // Bookings are read from the database here. Later bookings update each Epg's status
        // directly; a cancel reloads this snapshot.
        list = getOrderFromDb();
    }

    /**
     * The cast needs getAllLiveOrder to return an ArrayList at runtime; any other List type throws
     * ClassCastException here.
     */
    private ArrayList<FSDbLiveOrderEntity> getOrderFromDb() {
        return (ArrayList<FSDbLiveOrderEntity>) FSLocal.getInstance()
                .getAllLiveOrder();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and caches the three views only for new rows; recycled rows reuse the holder
        // stored in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.live_order_item, null);
            holder.order_name = (TextView) convertView
                    .findViewById(R.id.order_item_name);
            holder.order_tv = (TextView) convertView
                    .findViewById(R.id.order_item_tv);
            holder.status = (TextView) convertView.findViewById(R.id.status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (mList != null) {
            Epg epg = mList.get(position);
            holder.order_name.setText(epg.getTimeshow() + " "
                    + epg.getName());
            // The channel column stays hidden in this list, since every row belongs to the channel
            // in mTv.
            holder.order_tv.setVisibility(View.GONE);
            
            // Only status "4" is checked against bookings, so live or finished entries keep their
            // own badge even when booked. The promotion writes into the Epg itself, so later binds
            // and getSelected see ORDERED without rescanning.
            if ("4".equals(epg.getStatus())&& this.isHasOrdered(epg)) {
            	epg.setStatus(ORDERED);
            }
            setStatus(holder.status, epg.getStatus());
            // A fresh listener on every bind ties a recycled badge to the entry now shown, not to
            // the row it showed before.
            holder.status.setOnClickListener(new OnOrderListener(
                    holder.status, epg));
        }
        return convertView;
    }

    /**
     * Linear scan of the cached bookings, comparing ids with equals; an empty or null cache means
     * nothing counts as booked.
     */
    private boolean isHasOrdered(Epg epg) {
    	boolean orderState = false;
        if (this.list != null) {
            for (FSDbLiveOrderEntity entity : this.list) {
                if (entity.getEpgId().equals(epg.getId())) {
                	orderState = true;
                	break;
                }
            }
        }

        return orderState;
    }

    /**
     * Maps a status code to label, text colour and background. Status "3" gets a solid colour
     * where the others use shape drawables. A code outside "1"–"4" and ORDERED leaves the view as
     * it was, which on a recycled row keeps the previous row's look.
     */
    private void setStatus(TextView view, String status) {
        if ("1".equals(status)) {
            view.setText("暂不支持");
            view.setTextColor(mContext.getResources().getColor(
                    R.color.download_text));
            view.setBackgroundResource(R.drawable.live_status_normal_shape);
        } else if ("2".equals(status)) {
            view.setText("已结束");
            view.setTextColor(mContext.getResources().getColor(
                    R.color.download_text));
            view.setBackgroundResource(R.drawable.live_status_normal_shape);
        } else if ("3".equals(status)) {
            view.setText("正在直播");
            view.setTextColor(mContext.getResources().getColor(R.color.white));
            view.setBackgroundColor(mContext.getResources().getColor(
                    R.color.obrilor_textcolor_fire_red));
        } else if ("4".equals(status)) {
            view.setText("预约");
            view.setTextColor(mContext.getResources().getColor(
                    R.color.obrilor_textcolor_fire_red));
            view.setBackgroundResource(R.drawable.live_status_order_shape);
        } else if (ORDERED.equals(status)) {
            view.setText("已预约");
            view.setTextColor(mContext.getResources().getColor(
                    R.color.download_text));
            view.setBackgroundResource(R.drawable.live_status_normal_shape);
        }
    }
    
    private class ViewHolder {
        TextView order_name;
        TextView order_tv;
        TextView status;
    }
    
    private class OnOrderListener implements View.OnClickListener {

        private Epg epg;
        private TextView view;
        
        public OnOrderListener(TextView view, Epg epg) {
            this.view = view;
            this.epg = epg;
        }
        
        @Override
        public void onClick(View v) {
            // Behaviour follows the label on screen rather than epg.getStatus(), so these strings
            // must match the ones setStatus writes.
            if ("预约".equals(view.getText().toString())) {
                view.setText("已预约");
                epg.setStatus(ORDERED);
                view.setTextColor(mContext.getResources().getColor(
                        R.color.download_text));
                view.setBackgroundResource(R.drawable.live_status_normal_shape);
                // The booking is built from the entry, then given channel and live id before it is
                // stored and passed to the alarm.
                FSDbLiveOrderEntity entity = new FSDbLiveOrderEntity(epg);
                entity.setTv(mTv);
                entity.setId(mId);
                FSLocal.getInstance().addLiveOrder(entity);
                setAlarm(entity);
                FSLogger.getInstance()
                  .logi(FSLogger.LT.ACTION, "直播播放->播放列表->预约—>EpgID|" + epg.getId());
            } else if ("已预约".equals(view.getText().toString())) {
                view.setText("预约");
                epg.setStatus("4");
                view.setTextColor(mContext.getResources().getColor(
                        R.color.obrilor_textcolor_fire_red));
                view.setBackgroundResource(R.drawable.live_status_order_shape);
                FSLocal.getInstance().delLiveOrder(epg.getId());
                // Reloading the cache keeps isHasOrdered from marking this entry booked again on
                // its next bind.
                list = getOrderFromDb();
                // The cancel rebuilds an Intent for the same receiver with the same request code;
                // PendingIntent matching ignores extras, so the alarm set with the "entity" extra
                // is found.
                cannelAlarm(epg.getId());
                cannelNotification(epg.getId());
                FSLogger.getInstance()
                  .logi(FSLogger.LT.ACTION, "直播播放->播放列表->取消预约—>EpgID|" + epg.getId());
            }
        }
    }
    
    /**
     * Schedules the reminder broadcast carrying the booking as the "entity" extra. The EPG id must
     * parse as an int, or NumberFormatException is thrown. The trigger time is timestamp seconds ×
     * 1000 − GAP; for example, 3600 s gives 3,600,000 − 180,000 = 3,420,000 ms.
     */
    private void setAlarm(FSDbLiveOrderEntity entity) {
        Intent intent = new Intent(mContext, FSAlarmReceiver.class);
        intent.putExtra("entity", entity);
        intent.setClass(mContext, FSAlarmReceiver.class);
        int notifyId = Integer.parseInt(entity.getEpgId());
        PendingIntent sender = PendingIntent.getBroadcast(mContext, notifyId,
                intent, 0);

        AlarmManager alarm = (AlarmManager) mContext
                .getSystemService(mContext.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
        alarm.set(AlarmManager.RTC_WAKEUP, entity.getTimestamp() * 1000L
                - GAP, sender);
    }
    
    private void cannelAlarm(String epgId) {
        Intent intent = new Intent(mContext, FSAlarmReceiver.class);
        int notifyId = Integer.parseInt(epgId);
        PendingIntent sender = PendingIntent.getBroadcast(mContext, notifyId,
                intent, 0);

        AlarmManager alarm = (AlarmManager) mContext
                .getSystemService(mContext.ALARM_SERVICE);
        alarm.cancel(sender);
    }
    
    /**
     * Uses the same int as the alarm request code as the notification id. Any failure, such as a
     * non-numeric id, is printed and ignored.
     */
    private void cannelNotification(String epgId) {
        try {
            NotificationManager notificationManager = (NotificationManager) mContext
                    .getSystemService(mContext.NOTIFICATION_SERVICE);
            int notifyId = Integer.parseInt(epgId);
            notificationManager.cancel(notifyId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns the index of the first entry whose status is "3", or 0 if there is none; statuses
     * [2, 2, 3, 4] give 2.
     */
    public int getSelected() {
        int selected = 0;
        for (int i = 0; i < mList.size(); i++) {
            if ("3".equals(mList.get(i).getStatus())) {
                selected = i;
                break;
            }
        }
        return selected;
    }
}
