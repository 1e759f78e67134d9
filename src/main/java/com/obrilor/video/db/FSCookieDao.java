/*
 * Stores cookies in one table. insert adds a row with a creation time, select reads them back in
 * record-id order, and deleteExpired removes rows by their expiry value.
 */
package com.obrilor.video.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obrilor.video.exception.FSDbException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stored cookies.
 */
public class FSCookieDao extends FSDao {
    public static final String TABLE_NAME = "fs_cookie";

    /**
     * Never written by insert; the table assigns it, and select orders by it.
     */
    public static final String RECORD_ID = "record_id";
    public static final String URI = "uri";
    public static final String DOMAIN = "domain";
    public static final String NAME = "name";
    public static final String VALUE = "value";
    public static final String PATH = "path";
    public static final String EXPIRES = "expires";
    public static final String SECURE = "secure";
    /**
     * Written in seconds, not milliseconds, and never read back by select.
     */
    public static final String CREATE_TM = "create_tm";

    public FSCookieDao(SQLiteDatabase db) {
        super(db);
    }

    public void insert(FSDbCookieEntity cookie) throws FSDbException {
        try {
            ContentValues values = new ContentValues();
            values.put(URI, nonNull(cookie.getUri()));
            values.put(DOMAIN, nonNull(cookie.getDomain()));
            values.put(NAME, nonNull(cookie.getName()));
            values.put(VALUE, nonNull(cookie.getValue()));
            values.put(PATH, nonNull(cookie.getPath()));
            values.put(EXPIRES, cookie.getExpires());
            // ContentValues stores the boolean as 1 or 0, which select turns back with == 1.
            values.put(SECURE, cookie.isSecure());
            values.put(CREATE_TM, System.currentTimeMillis() / 1000);
            // This is a plain insert, so saving the same cookie twice leaves two rows. A failure
            // throws, wrapped in FSDbException.
            super.insert(TABLE_NAME, values);
        } catch (Exception e) {
            throw new FSDbException(e.getMessage(), e);
        }
    }

    public List<FSDbCookieEntity> select() throws FSDbException {
        List<FSDbCookieEntity> list = new ArrayList<FSDbCookieEntity>();
        Cursor cursor = null;
        try {
            // Oldest record first, so when a name repeats, the later entry in the list is the
            // newer row.
            cursor = super.query(TABLE_NAME, null, null, null, RECORD_ID + " asc");
            while (cursor.moveToNext()) {
                FSDbCookieEntity entity = new FSDbCookieEntity();
                entity.setUri(cursor.getString(cursor.getColumnIndex(URI)));
                entity.setDomain(cursor.getString(cursor.getColumnIndex(DOMAIN)));
                entity.setName(cursor.getString(cursor.getColumnIndex(NAME)));
                entity.setValue(cursor.getString(cursor.getColumnIndex(VALUE)));
                entity.setPath(cursor.getString(cursor.getColumnIndex(PATH)));
                entity.setExpires(cursor.getLong(cursor.getColumnIndex(EXPIRES)));
                entity.setSecure(cursor.getInt(cursor.getColumnIndex(SECURE)) == 1);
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
     * Deletes the cookies that expire before the given time.
     */
    public void deleteExpired(long time) throws FSDbException {
        try {
            // The time must use the same unit as the stored expires values; rows equal to the time
            // are kept.
            super.delete(TABLE_NAME, EXPIRES + "<?", new String[]{String.valueOf(time)});
        } catch (Exception e) {
            throw new FSDbException(e.getMessage(), e);
        }
    }
}
