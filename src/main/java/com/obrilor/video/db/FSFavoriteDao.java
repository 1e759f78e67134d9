/*
 * Stores favourites as rows found by media type and media id: insert adds one, exist tells whether
 * one is there, and delete(type, mediaID) removes them. Each row also carries a check flag, which
 * countUpdated counts and setChecked clears per row. select lists rows newest first by create_tm.
 * Each database failure is rethrown as FSDbException.
 */
package com.obrilor.video.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obrilor.video.exception.FSDbException;

import java.util.ArrayList;
import java.util.List;

/**
 * Favourite medias and videos; the latest added comes first.
 */
public class FSFavoriteDao extends FSDao {
    public static final String TABLE_NAME = "fs_favorite";

    public static final String RECORD_ID = "record_id";
    public static final String CHANNEL = "channel";
    public static final String MEDIA_TYPE = "media_type";
    public static final String MEDIA_ID = "media_id";
    public static final String MEDIA_NAME = "media_name";
    public static final String UPDATE_INFO = "update_info";
    public static final String CHECK_FLAG = "check_flag";
    public static final String CREATE_TM = "create_tm";

    /**
     * check_flag of a favourite whose update the user has not looked at yet.
     */
    public static final String FLAG_UPDATED = "1";
    /**
     * check_flag of a favourite whose update has been seen; setChecked writes it.
     */
    public static final String FLAG_CHECKED = "0";

    public FSFavoriteDao(SQLiteDatabase db) {
        super(db);
    }

    /**
     * Only type, id, name and creation time are written; channel, update_info and check_flag take
     * the table's defaults. insert does not look for an existing row, so calling it twice for the
     * same type and id leaves two rows; exist answers whether one is already there.
     */
    public void insert(String type, String mediaID, String mediaName) throws FSDbException {
        try {
            ContentValues values = new ContentValues();
            values.put(MEDIA_TYPE, type);
            values.put(MEDIA_ID, mediaID);
            values.put(MEDIA_NAME, nonNull(mediaName));
            values.put(CREATE_TM, System.currentTimeMillis() / 1000);
            super.insert(TABLE_NAME, values);
        } catch (Exception e) {
            throw new FSDbException(e.getMessage(), e);
        }
    }

    public boolean exist(String type, String mediaID) throws FSDbException {
        try {
            // True for one or more matching rows, so duplicates still give true.
            return super.count(TABLE_NAME, MEDIA_TYPE + "=? and " + MEDIA_ID + "=?",
                    new String[]{type, mediaID}) > 0;
        } catch (Exception e) {
            throw new FSDbException(e.getMessage(), e);
        }
    }

    public List<FSDbFavoriteEntity> select() throws FSDbException {
        List<FSDbFavoriteEntity> list = new ArrayList<FSDbFavoriteEntity>();
        Cursor cursor = null;
        try {
            // create_tm is in seconds, so two favourites added in the same second fall back to
            // record_id to keep the later one first.
            cursor = super.query(TABLE_NAME, null, null, null, CREATE_TM + " desc, " + RECORD_ID + " desc");
            while (cursor.moveToNext()) {
                FSDbFavoriteEntity entity = new FSDbFavoriteEntity();
                entity.setRecordID(cursor.getInt(cursor.getColumnIndex(RECORD_ID)));
                entity.setChannel(cursor.getString(cursor.getColumnIndex(CHANNEL)));
                entity.setMediaID(cursor.getString(cursor.getColumnIndex(MEDIA_ID)));
                entity.setMediaName(cursor.getString(cursor.getColumnIndex(MEDIA_NAME)));
                entity.setUpdate(cursor.getString(cursor.getColumnIndex(UPDATE_INFO)));
                entity.setCheckFlag(cursor.getString(cursor.getColumnIndex(CHECK_FLAG)));
                list.add(entity);
            }
        } catch (Exception e) {
            throw new FSDbException(e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Counts rows whose flag is exactly "1"; rows still holding the table's default count only if
     * that default is "1".
     */
    public int countUpdated() throws FSDbException {
        try {
            return (int) super.count(TABLE_NAME, CHECK_FLAG + "=?", new String[]{FLAG_UPDATED});
        } catch (Exception e) {
            throw new FSDbException(e.getMessage(), e);
        }
    }

    /**
     * An unknown record id updates no row.
     */
    public void setChecked(int recordID) throws FSDbException {
        try {
            ContentValues values = new ContentValues();
            values.put(CHECK_FLAG, FLAG_CHECKED);
            super.update(TABLE_NAME, values, RECORD_ID + "=?", new String[]{String.valueOf(recordID)});
        } catch (Exception e) {
            throw new FSDbException(e.getMessage(), e);
        }
    }

    /**
     * Removes every row with this type and id, duplicates included.
     */
    public void delete(String type, String mediaID) throws FSDbException {
        try {
            super.delete(TABLE_NAME, MEDIA_TYPE + "=? and " + MEDIA_ID + "=?", new String[]{type, mediaID});
        } catch (Exception e) {
            throw new FSDbException(e.getMessage(), e);
        }
    }

    public void delete(int recordID) throws FSDbException {
        try {
            super.delete(TABLE_NAME, RECORD_ID + "=?", new String[]{String.valueOf(recordID)});
        } catch (Exception e) {
            throw new FSDbException(e.getMessage(), e);
        }
    }

    /**
     * A null where clause clears the whole table.
     */
    public void deleteAll() throws FSDbException {
        try {
            super.delete(TABLE_NAME, null, null);
        } catch (Exception e) {
            throw new FSDbException(e.getMessage(), e);
        }
    }
}
