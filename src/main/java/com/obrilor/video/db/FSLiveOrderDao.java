/*
 * Stores booked live programmes in one table through FSDao's helpers and reads them back as
 * FSDbLiveOrderEntity lists ordered by start timestamp. insert stamps update_tm and create_tm with
 * one current time in seconds, select filters on the end timestamp, and the two delete methods
 * remove rows by epg id or remove them all. Every database failure leaves as an FSDbException
 * wrapping the original exception and its message.
 */
package com.obrilor.video.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obrilor.video.exception.FSDbException;

import java.util.ArrayList;
import java.util.List;

/**
 * Booked live programmes, keyed by their epg id, the earliest start first.
 */
public class FSLiveOrderDao extends FSDao {
    /**
     * Every query and delete in this class goes to this one table.
     */
    public static final String TABLE_NAME = "fs_live_order";

    public static final String RECORD_ID = "record_id";
    public static final String EPG_ID = "epg_id";
    public static final String NAME = "name";
    public static final String TIME = "time";
    public static final String TIMESTAMP = "timestamp";
    public static final String ENDTIMESTAMP = "endtimestamp";
    public static final String LIVE_ID = "live_id";
    public static final String TV = "tv";
    public static final String UPDATE_TM = "update_tm";
    public static final String CREATE_TM = "create_tm";

    public FSLiveOrderDao(SQLiteDatabase db) {
        super(db);
    }

    public void insert(FSDbLiveOrderEntity order) throws FSDbException {
        try {
            // Epoch seconds; the one value goes into both update_tm and create_tm, so a new row
            // shows them equal.
            long now = System.currentTimeMillis() / 1000;
            ContentValues values = new ContentValues();
            values.put(EPG_ID, order.getEpgId());
            values.put(NAME, nonNull(order.getName()));
            values.put(TIME, nonNull(order.getTime()));
            values.put(TIMESTAMP, order.getTimestamp());
            values.put(ENDTIMESTAMP, order.getEndtimestamp());
            // The entity's id is stored in the live_id column, and select reads that column back
            // through setId.
            values.put(LIVE_ID, nonNull(order.getId()));
            values.put(TV, nonNull(order.getTv()));
            values.put(UPDATE_TM, now);
            values.put(CREATE_TM, now);
            super.insert(TABLE_NAME, values);
        } catch (Exception e) {
            // Any exception, runtime ones included, becomes the one checked type callers handle.
            throw new FSDbException(e.getMessage(), e);
        }
    }

    /**
     * The bookings whose programme ends at or after the given time in seconds; all bookings for
     * a negative time.
     */
    public List<FSDbLiveOrderEntity> select(long time) throws FSDbException {
        List<FSDbLiveOrderEntity> list = new ArrayList<FSDbLiveOrderEntity>();
        Cursor cursor = null;
        try {
            // A negative time means no filter, so select(-1) returns every booking, still ordered
            // by start timestamp.
            if (time < 0) {
                cursor = super.query(TABLE_NAME, null, null, null, TIMESTAMP + " asc");
            } else {
                // The time is bound as an argument; with time 1000, a booking ending at 1000 is
                // kept and one ending at 999 is left out.
                cursor = super.query(TABLE_NAME, null, ENDTIMESTAMP + ">=?",
                        new String[]{String.valueOf(time)}, TIMESTAMP + " asc");
            }
            // Each row becomes a new entity; an empty table or no match gives an empty list, never
            // null.
            while (cursor.moveToNext()) {
                FSDbLiveOrderEntity entity = new FSDbLiveOrderEntity();
                entity.setEpgId(cursor.getString(cursor.getColumnIndex(EPG_ID)));
                entity.setName(cursor.getString(cursor.getColumnIndex(NAME)));
                entity.setTime(cursor.getString(cursor.getColumnIndex(TIME)));
                entity.setTimestamp(cursor.getLong(cursor.getColumnIndex(TIMESTAMP)));
                entity.setEndtimestamp(cursor.getLong(cursor.getColumnIndex(ENDTIMESTAMP)));
                entity.setId(cursor.getString(cursor.getColumnIndex(LIVE_ID)));
                entity.setTv(cursor.getString(cursor.getColumnIndex(TV)));
                list.add(entity);
            }
        } catch (Exception e) {
            throw new FSDbException(e.getMessage(), e);
        } finally {
            // Closing in finally frees the cursor even when reading a row throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public void deleteByEpgId(String epgId) throws FSDbException {
        try {
            // Every row with that epg id is removed, so duplicate bookings of one programme go
            // together.
            super.delete(TABLE_NAME, EPG_ID + "=?", new String[]{epgId});
        } catch (Exception e) {
            throw new FSDbException(e.getMessage(), e);
        }
    }

    public void deleteAll() throws FSDbException {
        try {
            // A null where clause matches all rows, emptying the table.
            super.delete(TABLE_NAME, null, null);
        } catch (Exception e) {
            throw new FSDbException(e.getMessage(), e);
        }
    }
}
