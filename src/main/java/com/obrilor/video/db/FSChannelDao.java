/*
 * Reads and writes channel rows in the fs_channel table, turning each FSDbChannelEntity into an
 * SQL string built by concatenation, with numbers written as they are and text passed through
 * quote. Rows are matched by channel_code rather than by record_id: update, exist and delete all
 * filter on it, and every row sharing a code is hit. Each failure is caught and rethrown with only
 * its message kept, as FSDbException except in the batch update. The batch update and deleteAll
 * run between beginTransaction and endTransaction, with setTransactionSuccessful reached only
 * after every statement ran.
 */
package com.obrilor.video.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obrilor.video.exception.FSDbException;

import java.util.ArrayList;
import java.util.List;

public class FSChannelDao extends FSDao {
    public static final String TABLE_NAME = "fs_channel";

    public static final String RECORD_ID = "record_id";
    public static final String ORDER_ID = "order_id";
    public static final String SELECTED = "selected";
    public static final String CREATE_TM = "create_tm";
    public static final String CHANNEL_NAME = "channel_name";
    public static final String CHANNEL_TEMPLATE = "channel_template";
    public static final String CHANNEL_CODE = "channel_code";
    public static final String CHANNEL_ID = "channel_id";
    public static final String CHANNEL_URL = "channel_url";
    public static final String CHANNEL_ICON1 = "channel_icon1";
    public static final String CHANNEL_ICON2 = "channel_icon2";
    public static final String CHANNEL_ICON3 = "channel_icon3";
    public static final String CHANNEL_ICON4 = "channel_icon4";

    /**
     * record_id is assigned by SQLite and, with AUTOINCREMENT, not reused after deletes; selected
     * holds the entity's int flag and create_tm its seconds value; every text column is not null
     * with default ''.
     */
    public static final String SQL_CREATE_TABLE_CHANNEL = "create table if not exists " + TABLE_NAME + "("
            + RECORD_ID +   " integer primary key autoincrement,"
            + ORDER_ID + " integer not null default 0,"
            + SELECTED + " boolean default 0,"
            + CREATE_TM + " bigint not null default 0,"
            + CHANNEL_NAME + " varchar(512) not null default '',"
            + CHANNEL_TEMPLATE + " varchar(512) not null default '',"
            + CHANNEL_CODE + " varchar(64) not null default '',"
            + CHANNEL_ID + " varchar(64) not null default '',"
            + CHANNEL_URL + "  varchar(512) not null default '',"
            + CHANNEL_ICON1 + " varchar(512) not null default '',"
            + CHANNEL_ICON2 + " varchar(512) not null default '',"
            + CHANNEL_ICON3 + " varchar(512) not null default '',"
            + CHANNEL_ICON4 + " varchar(512) not null default ''"
            + ");";

    public FSChannelDao(SQLiteDatabase db) {
        super(db);
    }

    /**
     * record_id is left out so SQLite assigns it; each value fragment carries its trailing comma
     * and the last one closes the list and the statement, so value order must follow the column
     * list.
     */
    public void insert(FSDbChannelEntity channel) throws FSDbException {
        try {
            String orderid = channel.getOrder_id() + ",";
            String selected = channel.getSelected() + ",";
            String createtm = channel.getCreate_tm() + ",";
            String name = quote(channel.getChannel_name()) + ",";
            String template = quote(channel.getChannel_template()) + ",";
            String code = quote(channel.getChannel_code()) + ",";
            String id = quote(channel.getChannel_id()) + ",";
            String url = quote(channel.getChannel_url()) + ",";
            String icon1 = quote(channel.getChannel_icon1()) + ",";
            String icon2 = quote(channel.getChannel_icon2()) + ",";
            String icon3 = quote(channel.getChannel_icon3()) + ",";
            String icon4 = quote(channel.getChannel_icon4()) + ");";
            // For order 3, selected 1 and create_tm 100, the values part begins values(3,1,100,
            // followed by the quoted text fields.
            String sql = "insert into fs_channel(order_id, selected, create_tm, channel_name, channel_template,"
                    + " channel_code, channel_id, channel_url,channel_icon1,channel_icon2,channel_icon3,channel_icon4) values("
                    + orderid + selected + createtm + name + template
                    + code + id + url + icon1 + icon2 + icon3 + icon4;
            super.execute(sql);
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }

    /**
     * The WHERE clause uses the entity's own code, so channel_code cannot be changed this way; no
     * matching row updates nothing and raises no error, and several rows with that code are all
     * overwritten.
     */
    public void update(FSDbChannelEntity channel) throws FSDbException {
        try {
            String sql = "update fs_channel set order_id=" + channel.getOrder_id()
                    + ",selected=" + channel.getSelected()
                    + ",create_tm=" + channel.getCreate_tm()
                    + ",channel_name=" + quote(channel.getChannel_name())
                    + ",channel_template=" + quote(channel.getChannel_template())
                    + ",channel_code=" + quote(channel.getChannel_code())
                    + ",channel_id=" + quote(channel.getChannel_id())
                    + ",channel_url=" + quote(channel.getChannel_url())
                    + ",channel_icon1=" + quote(channel.getChannel_icon1())
                    + ",channel_icon2=" + quote(channel.getChannel_icon2())
                    + ",channel_icon3=" + quote(channel.getChannel_icon3())
                    + ",channel_icon4=" + quote(channel.getChannel_icon4())
                    + " where channel_code=" + quote(channel.getChannel_code()) + ";";
            super.execute(sql);
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }

    /**
     * Applies the same per-row statement as the single update to each entity inside one
     * transaction; a null or empty list still opens and ends an empty transaction.
     */
    public void update(List<FSDbChannelEntity> entitys) throws Exception {
        try {
            super.beginTransaction();
            if (entitys != null && !entitys.isEmpty()) {
                for (FSDbChannelEntity channel : entitys) {
                    String sql = "update fs_channel set order_id=" + channel.getOrder_id()
                            + ",selected=" + channel.getSelected()
                            + ",create_tm=" + channel.getCreate_tm()
                            + ",channel_name=" + quote(channel.getChannel_name())
                            + ",channel_template=" + quote(channel.getChannel_template())
                            + ",channel_code=" + quote(channel.getChannel_code())
                            + ",channel_id=" + quote(channel.getChannel_id())
                            + ",channel_url=" + quote(channel.getChannel_url())
                            + ",channel_icon1=" + quote(channel.getChannel_icon1())
                            + ",channel_icon2=" + quote(channel.getChannel_icon2())
                            + ",channel_icon3=" + quote(channel.getChannel_icon3())
                            + ",channel_icon4=" + quote(channel.getChannel_icon4())
                            + " where channel_code=" + quote(channel.getChannel_code()) + ";";
                    super.execute(sql);
                }
            }
            // Marked successful only after every statement ran; endTransaction runs in finally
            // either way.
            super.setTransactionSuccessful();
        } catch (Exception e) {
            // Unlike the other methods this rethrows a plain Exception, keeping the message but
            // not the cause or its type.
            throw new Exception(e.getMessage());
        } finally {
            super.endTransaction();
        }
    }


    /**
     * Returns rows whose selected equals the argument, lowest order_id first; no match gives an
     * empty list, never null.
     */
    public List<FSDbChannelEntity> select(int select) throws FSDbException {
        List<FSDbChannelEntity> list;
        Cursor cursor = null;
        try {
            list = new ArrayList<FSDbChannelEntity>();
            String sql = "select * from " + TABLE_NAME + " where selected =" + select + " order by order_id asc;";
            cursor = super.query(sql);
            // moveToFirst is false for an empty result, so the loop body never runs.
            boolean moveFlag = cursor.moveToFirst();
            while (moveFlag) {
                FSDbChannelEntity entity = new FSDbChannelEntity();
                // Columns are looked up by name, so the column order returned by select * does not
                // matter.
                entity.setRecord_id(cursor.getInt(cursor.getColumnIndex(RECORD_ID)));
                entity.setOrder_id(cursor.getInt(cursor.getColumnIndex(ORDER_ID)));
                entity.setSelected(cursor.getInt(cursor.getColumnIndex(SELECTED)));
                entity.setCreate_tm(cursor.getLong(cursor.getColumnIndex(CREATE_TM)));
                entity.setChannel_name(cursor.getString(cursor.getColumnIndex(CHANNEL_NAME)));
                entity.setChannel_template(cursor.getString(cursor.getColumnIndex(CHANNEL_TEMPLATE)));
                entity.setChannel_code(cursor.getString(cursor.getColumnIndex(CHANNEL_CODE)));
                entity.setChannel_id(cursor.getString(cursor.getColumnIndex(CHANNEL_ID)));
                entity.setChannel_url(cursor.getString(cursor.getColumnIndex(CHANNEL_URL)));
                entity.setChannel_icon1(cursor.getString(cursor.getColumnIndex(CHANNEL_ICON1)));
                entity.setChannel_icon2(cursor.getString(cursor.getColumnIndex(CHANNEL_ICON2)));
                entity.setChannel_icon3(cursor.getString(cursor.getColumnIndex(CHANNEL_ICON3)));
                entity.setChannel_icon4(cursor.getString(cursor.getColumnIndex(CHANNEL_ICON4)));
                list.add(entity);
                moveFlag = cursor.moveToNext();
            }
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        } finally {
            // The cursor is closed whether reading succeeded or threw, and an error while closing
            // is ignored so it cannot replace the result or the first exception.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
        return list;
    }

    /**
     * Counts rows with the code: one or more, including duplicates, gives true.
     */
    public boolean exist(String code) throws FSDbException {
        Cursor cursor = null;
        try {
            String sql = "select record_id from fs_channel where channel_code="
                    + quote(code) + ";";
            cursor = super.query(sql);
            int i = cursor.getCount();
            if (i != 0) {
                return true;
            }
            return false;
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Removes every row with the code; an unknown code deletes nothing and raises no error.
     */
    public void delete(String code) throws FSDbException {
        try {
            String sql = "delete from fs_channel where channel_code=" + quote(code) + ";";
            super.execute(sql);
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        }
    }

    /**
     * Empties the table in one transaction; with AUTOINCREMENT, later inserts still get ids above
     * any used before.
     */
    public void deleteAll() throws FSDbException {
        try {
            super.beginTransaction();
            String sql = "delete from fs_channel";
            super.execute(sql);
            super.setTransactionSuccessful();
        } catch (Exception e) {
            throw new FSDbException(e.getMessage());
        } finally {
            super.endTransaction();
        }
    }
}
