/*
 * Keeps the list of video files on the device in one table. Batches of entities are inserted, or
 * deleted by path, inside one transaction per call, and select returns all rows in record id
 * order. Database errors are rethrown as FSDbException with the cause attached.
 */
package com.obrilor.video.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obrilor.video.exception.FSDbException;

import java.util.ArrayList;
import java.util.List;

/**
 * Video files found on the device, identified by their path.
 */
public class FSLocalVideoDao extends FSDao {
    public static final String TABLE_NAME = "fs_local_video";

    public static final String RECORD_ID = "record_id";
    public static final String NAME = "name";
    public static final String PATH = "path";
    public static final String THUMBNAIL = "thumbnail";
    public static final String SIZE = "size";
    public static final String DURATION = "duration";

    public FSLocalVideoDao(SQLiteDatabase db) {
        super(db);
    }

    public void insert(List<FSDbLocalVideoEntity> videos) throws FSDbException {
        try {
            // setTransactionSuccessful is reached only after every insert in the loop returns, so
            // a throw part way skips it.
            super.beginTransaction();
            for (FSDbLocalVideoEntity video : videos) {
                ContentValues values = new ContentValues();
                // Text columns go through nonNull; size and duration are stored as given.
                values.put(NAME, nonNull(video.getName()));
                values.put(PATH, nonNull(video.getPath()));
                values.put(THUMBNAIL, nonNull(video.getThumbnail()));
                values.put(SIZE, video.getSize());
                values.put(DURATION, video.getDuration());
                super.insert(TABLE_NAME, values);
            }
            super.setTransactionSuccessful();
        } catch (Exception e) {
            throw new FSDbException(e.getMessage(), e);
        } finally {
            // In finally, so the transaction is ended on success and on failure; an empty list
            // still begins and ends a transaction with no rows.
            super.endTransaction();
        }
    }

    public List<FSDbLocalVideoEntity> select() throws FSDbException {
        List<FSDbLocalVideoEntity> list = new ArrayList<FSDbLocalVideoEntity>();
        Cursor cursor = null;
        try {
            // Record id is used only to order the rows; the entities read back carry no record id.
            cursor = super.query(TABLE_NAME, null, null, null, RECORD_ID + " asc");
            while (cursor.moveToNext()) {
                FSDbLocalVideoEntity entity = new FSDbLocalVideoEntity();
                entity.setName(cursor.getString(cursor.getColumnIndex(NAME)));
                entity.setPath(cursor.getString(cursor.getColumnIndex(PATH)));
                entity.setThumbnail(cursor.getString(cursor.getColumnIndex(THUMBNAIL)));
                entity.setSize(cursor.getLong(cursor.getColumnIndex(SIZE)));
                entity.setDuration(cursor.getLong(cursor.getColumnIndex(DURATION)));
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

    public void delete(List<FSDbLocalVideoEntity> videos) throws FSDbException {
        try {
            super.beginTransaction();
            for (FSDbLocalVideoEntity video : videos) {
                // Rows are matched on path alone, so every row sharing that path is deleted,
                // whatever its name or size.
                super.delete(TABLE_NAME, PATH + "=?", new String[]{nonNull(video.getPath())});
            }
            // Marks the batch done only when no delete threw.
            super.setTransactionSuccessful();
        } catch (Exception e) {
            throw new FSDbException(e.getMessage(), e);
        } finally {
            super.endTransaction();
        }
    }

    public void deleteAll() throws FSDbException {
        try {
            // A null where clause deletes every row.
            super.delete(TABLE_NAME, null, null);
        } catch (Exception e) {
            throw new FSDbException(e.getMessage(), e);
        }
    }
}
