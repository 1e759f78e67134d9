/*
 * Holds one fs_channel row in memory, one field per column, for FSChannelDao to write and read
 * back. A new instance stamps create_tm with the current time in seconds, and the second
 * constructor fills the text fields from a FSChannelsEntity.Channel, leaving them null when that
 * argument is null. The selected flag is kept as an int, with boolean views for callers.
 */
package com.obrilor.video.db;

import com.obrilor.video.entity.FSChannelsEntity;

import java.io.Serializable;

public class FSDbChannelEntity implements Serializable {
    /**
     * A fixed serialVersionUID lets serialized instances load across rebuilds as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 5282059409848460085L;
    private int record_id;              //  int    记录编号(自动生成)；
    private int order_id;               //  int    WEB显示排序；
    private int selected;               //  int    已经选定；
    private long create_tm;             //  long   创建时间;
    private String channel_name;        //  char   栏目名称；
    private String channel_template;    //  char   模板类型；
    private String channel_code;        //  char   栏目代码；
    private String channel_id;          //  char   栏目代码id；
    private String channel_url;         //  char   单页频道；web页；
    private String channel_icon1;       //  char   默认栏目Logo(分辨率图片：123 * 123)；
    private String channel_icon2;       //  char   选定栏目Logo(分辨率图片：123 * 123)；
    private String channel_icon3;       //  char   添加栏目Logo(分辨率图片：48 * 48)；
    private String channel_icon4;       //  char   删除栏目Logo(分辨率图片：48 * 48)；

    public FSDbChannelEntity() {
        // Milliseconds divided by 1000 with truncation, so 12,345,678 ms becomes 12,345 s; the DAO
        // writes this into create_tm.
        create_tm = System.currentTimeMillis() / 1000;
    }

    /**
     * this() runs first so create_tm is set; order and selected are applied even when channel is
     * null.
     */
    public FSDbChannelEntity(int order, boolean select, FSChannelsEntity.Channel channel) {
        this();
        setOrder_id(order);
        setSelected(select);
        if (channel != null) {
            setChannel_name(channel.getName());
            setChannel_template(channel.getTemplate());
            setChannel_code(channel.getCode());
            setChannel_id(channel.getId());
            setChannel_url(channel.getUrl());
            setChannel_icon1(channel.getIcon1());
            setChannel_icon2(channel.getIcon2());
            setChannel_icon3(channel.getIcon3());
            setChannel_icon4(channel.getIcon4());
        }
    }

    /**
     * Stays 0 until set from a read row; insert leaves it out because SQLite assigns the id.
     */
    public int getRecord_id() {
        return record_id;
    }

    public void setRecord_id(int record_id) {
        this.record_id = record_id;
    }

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    /**
     * Raw flag, written as is into SQL by FSChannelDao.
     */
    public int getSelected() {
        return selected;
    }

    /**
     * True only for exactly 1; a stored 2 or -1 reads as not selected.
     */
    public boolean isSelected() {
        return (this.selected == 1) ? true : false;
    }

    /**
     * Maps true to 1 and false to 0, the values isSelected understands.
     */
    public void setSelected(boolean select) {
        this.selected = (select) ? 1 : 0;
    }

    /**
     * Stores the value unchanged, as read from the database, without folding it to 0 or 1.
     */
    public void setSelected(int select) {
        this.selected = select;
    }

    public long getCreate_tm() {
        return create_tm;
    }

    public void setCreate_tm(long create_tm) {
        this.create_tm = create_tm;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    public String getChannel_template() {
        return channel_template;
    }

    public void setChannel_template(String channel_template) {
        this.channel_template = channel_template;
    }

    /**
     * The code is the key FSChannelDao uses to update, find and delete rows.
     */
    public String getChannel_code() {
        return channel_code;
    }

    public void setChannel_code(String channel_code) {
        this.channel_code = channel_code;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public String getChannel_url() {
        return channel_url;
    }

    public void setChannel_url(String channel_url) {
        this.channel_url = channel_url;
    }

    public String getChannel_icon1() {
        return channel_icon1;
    }

    public void setChannel_icon1(String channel_icon1) {
        this.channel_icon1 = channel_icon1;
    }

    public String getChannel_icon2() {
        return channel_icon2;
    }

    public void setChannel_icon2(String channel_icon2) {
        this.channel_icon2 = channel_icon2;
    }

    public String getChannel_icon3() {
        return channel_icon3;
    }

    public void setChannel_icon3(String channel_icon3) {
        this.channel_icon3 = channel_icon3;
    }

    public String getChannel_icon4() {
        return channel_icon4;
    }

    public void setChannel_icon4(String channel_icon4) {
        this.channel_icon4 = channel_icon4;
    }
}
