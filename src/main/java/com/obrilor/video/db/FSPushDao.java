/*
 * Records received push message ids with their receive time, so exist can check for a message
 * before it is shown and deleteBefore can drop old records. The single-id insert builds the row
 * and passes it to the ContentValues insert, deleteBefore goes through the generic delete, and
 * every failure surfaces as FSDbException.
 */
package com.obrilor.video.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obrilor.video.exception.FSDbException;

/**
 * The push messages already received, by message id, so that each is shown once.
 */
public class FSPushDao extends FSDao {
    public static final String TABLE_NAME = "fs_push_history";

    public static final String RECORD_ID = "record_id";
    public static final String MESSAGE_ID = "message_id";
    public static final String PUSH_TIME = "push_time";

    public FSPushDao(SQLiteDatabase db) {
        super(db);
    }

    public long insert(ContentValues values) throws FSDbException {
        try {
            return super.insert(TABLE_NAME, values);
        } catch (Exception e) {
            throw new FSDbException(e.getMessage(), e);
        }
    }

    /**
     * Records the message as received now.
     */
    public long insert(String messageID) throws FSDbException {
        ContentValues values = new ContentValues();
        values.put(MESSAGE_ID, messageID);
        // Seconds, the unit deleteBefore compares push_time in.
        values.put(PUSH_TIME, System.currentTimeMillis() / 1000);
        // Goes through the ContentValues overload, so the exception wrapping lives in one place.
        return insert(values);
    }

    public boolean exist(String messageID) throws FSDbException {
        try {
            // Any count above zero means already received; a message inserted twice still gives
            // true.
            return super.count(TABLE_NAME, MESSAGE_ID + "=?", new String[]{messageID}) > 0;
        } catch (Exception e) {
            throw new FSDbException(e.getMessage(), e);
        }
    }

    /**
     * The caller closes the returned Cursor.
     */
    public Cursor query(String[] projection, String selection, String[] selectionArgs, String sortOrder)
            throws FSDbException {
        try {
            // Failures while building the cursor are wrapped; reading it later is the caller's
            // concern.
            return super.query(TABLE_NAME, projection, selection, selectionArgs, sortOrder);
        } catch (Exception e) {
            throw new FSDbException(e.getMessage(), e);
        }
    }

    public int update(ContentValues values, String selection, String[] selectionArgs) throws FSDbException {
        try {
            return super.update(TABLE_NAME, values, selection, selectionArgs);
        } catch (Exception e) {
            throw new FSDbException(e.getMessage(), e);
        }
    }

    public int delete(String selection, String[] selectionArgs) throws FSDbException {
        try {
            return super.delete(TABLE_NAME, selection, selectionArgs);
        } catch (Exception e) {
            throw new FSDbException(e.getMessage(), e);
        }
    }

    /**
     * Deletes the records received before the given time in seconds.
     */
    public void deleteBefore(long time) throws FSDbException {
        // Strict less-than: with time 1000, a record pushed at 1000 stays and one pushed at 999 is
        // deleted. Errors arrive already wrapped by delete.
        delete(PUSH_TIME + "<?", new String[]{String.valueOf(time)});
    }
}
