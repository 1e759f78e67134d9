/*
 * Groups play-history records into today, yesterday and earlier sections and binds each record to
 * a row with its name, play position and when it was watched. initSectionMap compares each
 * record's play time, stored in seconds, with the midnights that start today and yesterday. It
 * hands the three lists to putSectionMap under the HeaderId keys 0, 1 and 2. getSectionHeaderView
 * and getItemView read them back through the inherited mSectionMap. updateItem picks the text
 * layout by media type and shows either a delete toggle, checked from the inherited mCheckMap, or
 * a jump button whose taps go to mOnMediaButtonClick.
 */
package com.obrilor.video.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obrilor.video.activity.MediaInfoActivity;
import com.obrilor.video.activity.VideoInfoActivity;
import com.obrilor.video.db.FSDbHistoryEntity;
import com.obrilor.video.db.FSDbType;
import com.obrilor.video.entity.FSEnterMediaEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.util.FSDataFormat;
import com.obrilor.video.util.FSTime;
import com.zhadui.jl.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PlayHistoryAdapter extends ToggleButtonListBaseAdapter<FSDbHistoryEntity> {
    
    public static final String TAG = "PlayHistoryAdapter";
    /**
     * Time units in seconds, compared with the gap between now and a record's play time; for
     * example 5400 is at least HOUR but below DAY.
     */
    private final long SECOND = 1;
    private final long MINUTE = 60;
    private final long HOUR = 3600;
    private final long DAY = 86400;
    /**
     * Day offsets for getTimeOfZero: 0 gives the midnight that starts today, -1 the midnight that
     * starts yesterday.
     */
    private final int TODAY = 0;
    private final int YESTERDAY = -1;
    /**
     * Section keys under which initSectionMap passes its lists to putSectionMap, and which
     * generateHeader maps back to titles.
     */
    private enum HeaderId {
        TODAY (0),
        YESTERDAY (1), 
        EARLY(2);
        private HeaderId(int id) {
            this.headerId  = id;
            
        }
        private int headerId;
        public int getHeaderId() {
            return headerId;
        }
        
    }
    
    public PlayHistoryAdapter(Context context, List<FSDbHistoryEntity> mDataList, boolean isdelete) {
        super(context, mDataList, isdelete);
        initSectionMap(mDataList);
        initCheckMap();
    }

    /**
     * Each record goes into exactly one list: after today's midnight is today, after yesterday's
     * midnight and before today's is yesterday, anything else is earlier. An exception inside the
     * loop is logged before putSectionMap is reached.
     */
    @Override   // 初始化存储各节的Map
    public void initSectionMap(List<FSDbHistoryEntity> list) {
        try {
            // 初始化存储数据的数组，存储数据按照现在是否为观看历史的某一类别排列  
            Calendar todayTime = getTimeOfZero(TODAY);
            // Both boundaries are computed once, so every record in this call is compared with the
            // same two midnights.
            Calendar yestodayTime = getTimeOfZero(YESTERDAY);
            List<FSDbHistoryEntity> todayList = new ArrayList<FSDbHistoryEntity>();
            List<FSDbHistoryEntity> yestodayList = new ArrayList<FSDbHistoryEntity>();
            List<FSDbHistoryEntity> earlyList = new ArrayList<FSDbHistoryEntity>();
            for (FSDbHistoryEntity entity : list) {
                Calendar entityTime = Calendar.getInstance();
                // getPlayTM is in seconds; multiplying by 1000L gives milliseconds in long
                // arithmetic, so 90 becomes 90000.
                entityTime.setTimeInMillis(entity.getPlayTM() * 1000L);
                if (entityTime.after(todayTime)) {  // Item是当日观看历史。
                    todayList.add(entity);
                } else if (entityTime.after(yestodayTime) && entityTime.before(todayTime)) {    // Item是昨日观看历史。
                    yestodayList.add(entity);
                } else {  // Item是以往观看历史。
                    earlyList.add(entity);
                }
            }
            // 将每节（今天，昨天，更早）的List按顺序存入全局的Map(mSectionMap)中。
            putSectionMap(HeaderId.TODAY.getHeaderId(), todayList);
            putSectionMap(HeaderId.YESTERDAY.getHeaderId(), yestodayList);
            putSectionMap(HeaderId.EARLY.getHeaderId(), earlyList);
        } catch (Exception e) {
            FSLogcat.e(TAG, "error:", e);
        }
    }
    
    /**
     * 得到某日零点的Calendar日期
     * @param day  0代表是今日，-1代表昨日。
     * @return 零点的Calendar
     */
    private static Calendar getTimeOfZero(int day) {
        // Clears hour, minute, second and millisecond of the current time to reach the start of
        // today, then shifts by day; Calendar.add carries across months, so -1 on the first of a
        // month gives the last day of the previous month.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, day);
        return calendar;
    }
    
    @Override   // 设定每一节内的Item样式
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        // A recycled row already carries its ViewHolder in its tag; only a new row is inflated and
        // has its child views looked up.
        if (convertView != null) {
            mHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_playhistory_item, null);

            mHolder = new ViewHolder();
            mHolder.mMediaName = (TextView) convertView.findViewById(R.id.playhistory_item_medianame);
            mHolder.mDescriptText = (TextView) convertView.findViewById(R.id.playhistory_item_descriptext);
            mHolder.mWatchTime = (TextView) convertView.findViewById(R.id.playhistory_item_descript);
            mHolder.mDeleteButton = (ToggleButton) convertView.findViewById(R.id.playhistory_item_delete);
            mHolder.mJumpView = (ImageView) convertView.findViewById(R.id.playhistory_item_tomedia);
            convertView.setTag(mHolder);
        }
        // Runs for new and recycled rows alike, so everything updateItem sets is reset for the
        // current record.
        updateItem(mHolder, section, position);
        return convertView;
    }
    
    @Override   // 设定分页的页头样式
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        HeadHolder holder;
        if (convertView != null) {
            holder = (HeadHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_item_history_head, null);
            
            holder = new HeadHolder();
            holder.mHeadTView = (TextView) convertView.findViewById(R.id.history_head_text);
            convertView.setTag(holder);
        }
        holder.mHeadTView.setText(generateHeader(section));
        
        // mSectionMap.get(section) must return a list for every section asked for; an empty one
        // hides only the title text, and the header view is still returned.
        if (mSectionMap.get(section).size() > 0) {  // 当该节内不包含item时，不显示该节的section
            holder.mHeadTView.setVisibility(View.VISIBLE);
        } else {
            holder.mHeadTView.setVisibility(View.GONE);
        }
        
        FSLogcat.d(TAG, "getSectionHeaderView---SECTION=" + section);
        FSLogcat.d(TAG, "getSectionHeaderView---holder.mHeadTView=" + holder.mHeadTView.getVisibility());
        return convertView;
    }
    
    /**  
     * 显示分页中的标题栏
     * @param section
     */
    private String generateHeader(int section) {
        FSLogcat.d(TAG, "generateHeader---section=" + section + "---headId=" + HeaderId.TODAY.getHeaderId());
        // 0 maps to the today title and 1 to yesterday; every other number, including 2, gets the
        // earlier title.
        if (section ==  HeaderId.TODAY.getHeaderId()) {
            return mContext.getString(R.string.personal_play_history_today);
        } else if (section == HeaderId.YESTERDAY.headerId) {
            return mContext.getString(R.string.personal_play_history_yesterday);
        } else {
            return mContext.getString(R.string.personal_play_history_earlier);
        }
    }

    
    private void updateItem(ViewHolder holder, int section, int position) {
        try {
            FSLogcat.d(TAG, "updateItem--section=" + section + "position=" + position);
            // A new listener is bound on every call because a recycled row can show a different
            // section and position than before.
            holder.mDeleteButton.setOnClickListener(new ToggleButtonOnClick(section, position));
            FSDbHistoryEntity entity = mSectionMap.get(section).get(position);
            holder.mJumpView.setOnClickListener(mOnMediaButtonClick);   // 跳往详情页或播放页的button
            // The record rides on the jump view's tag so mOnMediaButtonClick can read it back on a
            // tap.
            holder.mJumpView.setTag(entity);
            if (entity != null) {
                if (FSDbType.MediaType.VIDEO.getName().equals(entity.getType())) {  // 如果该条目是视频
                    setVideoText(holder, entity);
                } else {    // 如果该条目是剧集或综艺
                    setMediaText(holder, entity);
                }
                holder.mWatchTime.setText(getDescriptContent(entity));  // Descript的TextView为时间类内容
                if (this.isDelete) {    // 当前属于处于删除模式（即ToggleButton可见）
                    holder.mDeleteButton.setVisibility(View.VISIBLE);
                    // The checked state is read at the same section and position, so mCheckMap
                    // needs an entry for every row held in mSectionMap.
                    holder.mDeleteButton.setChecked(mCheckMap.get(section).get(position));
                    holder.mJumpView.setVisibility(View.GONE);
                } else {
                    holder.mDeleteButton.setVisibility(View.GONE);
                    holder.mJumpView.setVisibility(View.VISIBLE);   // 前往媒资库的Button
                }
            }
 
        } catch (Exception e) {
            FSLogcat.e(TAG, "error:", e);
        }
    }
    
    
    /**
     * 设置剧集或综艺中的文本内容
     * Num大于10000时，在描述文本中显示期号和名称；否则由FSDataFormat生成显示名称。
     */
    private void setMediaText(ViewHolder holder, FSDbHistoryEntity entity) {
        // For example '10005' with episode name 'Finale' shows the media name as title and '10005
        // Finale' below it; '12' goes through FSDataFormat.getMediaDispName; an empty or
        // non-numeric number shows only the media name. A digit string too long for a long makes
        // parseLong throw, which updateItem's catch logs.
        if (!TextUtils.isEmpty(entity.getEpisodeNum()) && TextUtils.isDigitsOnly(entity.getEpisodeNum())) {
            if (Long.parseLong(entity.getEpisodeNum()) > 10000) {
                holder.mMediaName.setText(entity.getMediaName());
                if (!entity.getEpisodeName().isEmpty()) {
                    holder.mDescriptText.setVisibility(View.VISIBLE);
                    holder.mDescriptText.setText(entity.getEpisodeNum() + " " + entity.getEpisodeName());
                } else {
                    holder.mDescriptText.setVisibility(View.GONE);
                }
            } else {
                String name = FSDataFormat.getMediaDispName(entity.getMediaName(),
                        entity.getEpisodeNum(), entity.getEpisodeName());
                holder.mMediaName.setText(name);
                holder.mDescriptText.setVisibility(View.GONE);
            }
        } else {
            holder.mMediaName.setText(entity.getMediaName());
            holder.mDescriptText.setVisibility(View.GONE);
        }
    }
    
    /**  
     * 设置视频中的文本内容
     */
    private void setVideoText(ViewHolder holder, FSDbHistoryEntity entity) {
        holder.mMediaName.setText(entity.getMediaName());
        holder.mDescriptText.setVisibility(View.GONE);
    }
    
    /**
     * 获取Descript的TextView显示内容为观看历史播放位置和相对时间
     * @param entity 存储至数据库的历史实体
     * @return 播放位置和观看时间组成的字符串
     */
    private String getDescriptContent(FSDbHistoryEntity entity) {
        String playPos = FSTime.getFormatTimeStr(entity.getPlayPos());
        String whenPlay;
        // Both sides are in seconds: the current time is divided by 1000 before getPlayTM is
        // subtracted.
        long playHistoryTime = System.currentTimeMillis() / 1000;
        long diffHistoryTime = playHistoryTime - entity.getPlayTM();
        // A gap of 5400 seconds is under a day and becomes "1" plus the hours-ago text; a gap of
        // 90000, or a negative one from a play time ahead of the clock, is shown as month and day.
        if (diffHistoryTime < DAY && diffHistoryTime >= 0) {
            whenPlay = getRelativeTime(mContext, diffHistoryTime);    // 如果观看历史在一天之内，显示相对时间
        } else {
            whenPlay = formatAbsoluteTime(entity.getPlayTM() * 1000L);
        }
        // history_item_playto takes the formatted play position and the time text as its two
        // format arguments.
        String timeContent = mContext.getString(R.string.history_item_playto, playPos, whenPlay);
        return timeContent;
    }

    /**  
     * 将毫秒数的时间转为显示日期的格式：月-日
     * @param time
     */
    private String formatAbsoluteTime(Long time) {
        // A new formatter is built on each call in the default locale; format(Object) takes the
        // Long as milliseconds.
        SimpleDateFormat df = new SimpleDateFormat("MM-dd", Locale.getDefault()); 
        return df.format(time);
    }
    
    /**
     * 将前当时间和观看历史的相对时间转为秒/分钟/小时前的格式
     * @param time 当前时间与观看历史时间之差的秒数
     * @return 根据String.xml定义的显示
     */
    private String getRelativeTime(Context context, Long time) {
        StringBuffer playHistoryBuffer = new StringBuffer();
        // Integer division truncates: 45 gives 45 seconds, 150 gives 2 minutes and 7199 gives 1
        // hour.
        if (time < MINUTE) { // 小于一分钟的显示几秒钟前
            playHistoryBuffer.append(time / SECOND);
            playHistoryBuffer.append(context.getString(R.string.secondbefore));
        } else if (time < HOUR) {
            playHistoryBuffer.append(time / MINUTE);
            playHistoryBuffer.append(context.getString(R.string.minutebefore));
        } else if (time < DAY) {
            playHistoryBuffer.append(time / HOUR);
            playHistoryBuffer.append(context.getString(R.string.hoursbefore));
        } else {    // 大于一天，只记录日志
            FSLogcat.e(TAG, "'time' =  " + time);
            formatAbsoluteTime(time * 1000L);
        }
        return playHistoryBuffer.toString();
    }
    
    /**
     * One listener shared by every row's jump view; it relies on updateItem having stored the
     * record as the view's tag.
     */
    private View.OnClickListener mOnMediaButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FSDbHistoryEntity entity = (FSDbHistoryEntity) v.getTag();
            if (null != entity) {
                // Only the MEDIA type passes episode id, episode number and play position to the
                // media detail page; every other type, video included, opens the video page with
                // media id and play position.
                if (FSDbType.MediaType.MEDIA.getName().equals(entity.getType())) {  // 跳转至剧集或综艺详细页面
                    FSEnterMediaEntity info = new FSEnterMediaEntity(entity.getMediaID(),
                            entity.getEpisodeID(), entity.getEpisodeNum(), entity.getPlayPos(), null, null, null);
                    MediaInfoActivity.start(mContext, info);
                } else {   // 跳转至视频详细页面
                    FSEnterMediaEntity info = new FSEnterMediaEntity(entity.getMediaID(),
                            null, null, entity.getPlayPos(), null, null, null);
                    VideoInfoActivity.start(mContext, info);
                }
   
            }
        }
     };
    
    
    
    /**
     * Caches a row's child views so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView mMediaName;
        TextView mDescriptText;
        TextView mWatchTime;
        ToggleButton mDeleteButton;
        ImageView mJumpView;
    }
    
    private class HeadHolder {
        TextView mHeadTView;
    }
}
