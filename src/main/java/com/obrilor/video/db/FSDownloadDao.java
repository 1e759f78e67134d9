/*
 * Reads and writes fs_download rows through the query, insert, update and delete methods of FSDao,
 * converting between rows and FSDbDownloadEntity. After insert, which hands back the new
 * record_id, rows are addressed by that id. select returns rows in ascending record id, either all
 * of them or only one media's. Every write stamps update_tm in seconds, and each failure inside a
 * try is rethrown as FSDbException with the original exception as cause.
 */
package com.obrilor.video.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obrilor.video.exception.FSDbException;

import java.util.ArrayList;
import java.util.List;

/**
 * Episode downloads, in the order they were added.
 */
public class FSDownloadDao extends FSDao {
    public static final String TABLE_NAME = "fs_download";

    public static final String RECORD_ID = "record_id";
    public static final String INFOHASH = "infohash";
    public static final String CHANNEL = "channel";
    public static final String MEDIA_ID = "media_id";
    public static final String MEDIA_NAME = "media_name";
    public static final String EPISODE_ID = "episode_id";
    public static final String EPISODE_NUM = "episode_num";
    public static final String EPISODE_NAME = "episode_name";
    public static final String DOWNLOAD_STATE = "download_state";
    public static final String DEFINITION_CODE = "definition_code";
    public static final String DEFINITION_NAME = "definition_name";
    public static final String PATH = "path";
    public static final String UPDATE_TM = "update_tm";
    public static final String CREATE_TM = "create_tm";

    public FSDownloadDao(SQLiteDatabase db) {
        super(db);
    }

    /**
     * Returns the new row's record id.
     */
    public int insert(FSDbDownloadEntity download) throws FSDbException {
        try {
            // Seconds, not milliseconds: e.g. 12,345,678 ms becomes 12,345. The same value goes
            // into both update_tm and create_tm.
            long now = System.currentTimeMillis() / 1000;
            ContentValues values = new ContentValues();
            values.put(INFOHASH, nonNull(download.getInfohash()));
            values.put(CHANNEL, nonNull(download.getChannel()));
            // media_id and episode_num are stored as given, while the other text columns go
            // through nonNull.
            values.put(MEDIA_ID, download.getMediaID());
            values.put(MEDIA_NAME, nonNull(download.getMediaName()));
            values.put(EPISODE_ID, nonNull(download.getEpisodeID()));
            values.put(EPISODE_NUM, download.getEpisodeNum());
            values.put(EPISODE_NAME, nonNull(download.getEpisodeName()));
            values.put(DOWNLOAD_STATE, download.getDownloadState());
            if (download.getDefinitionCode() != null) {
                values.put(DEFINITION_CODE, download.getDefinitionCode());
            }
            values.put(DEFINITION_NAME, nonNull(download.getDefinitionName()));
            values.put(PATH, nonNull(download.getPath()));
            values.put(UPDATE_TM, now);
            values.put(CREATE_TM, now);
            // Narrows the long row id from the superclass to int, matching the int recordID used
            // everywhere else in this DAO.
            return (int) super.insert(TABLE_NAME, values);
        } catch (Exception e) {
            throw new FSDbException(e.getMessage(), e);
        }
    }

    /**
     * The downloads of one media, or all downloads when mediaID is null.
     */
    public List<FSDbDownloadEntity> select(String mediaID) throws FSDbException {
        List<FSDbDownloadEntity> list = new ArrayList<FSDbDownloadEntity>();
        Cursor cursor = null;
        try {
            if (mediaID == null) {
                // A null mediaID means no where clause, so every row comes back.
                cursor = super.query(TABLE_NAME, null, null, null, RECORD_ID + " asc");
            } else {
                cursor = super.query(TABLE_NAME, null, MEDIA_ID + "=?", new String[]{mediaID}, RECORD_ID + " asc");
            }
            // Columns are looked up by name on each row, so their order in the table does not
            // matter, but each named column must exist in the table.
            while (cursor.moveToNext()) {
                FSDbDownloadEntity entity = new FSDbDownloadEntity();
                entity.setRecordID(cursor.getInt(cursor.getColumnIndex(RECORD_ID)));
                entity.setInfohash(cursor.getString(cursor.getColumnIndex(INFOHASH)));
                entity.setChannel(cursor.getString(cursor.getColumnIndex(CHANNEL)));
                entity.setMediaID(cursor.getString(cursor.getColumnIndex(MEDIA_ID)));
                entity.setMediaName(cursor.getString(cursor.getColumnIndex(MEDIA_NAME)));
                entity.setEpisodeID(cursor.getString(cursor.getColumnIndex(EPISODE_ID)));
                entity.setEpisodeNum(cursor.getString(cursor.getColumnIndex(EPISODE_NUM)));
                entity.setEpisodeName(cursor.getString(cursor.getColumnIndex(EPISODE_NAME)));
                entity.setDownloadState(cursor.getInt(cursor.getColumnIndex(DOWNLOAD_STATE)));
                entity.setDefinitionCode(cursor.getString(cursor.getColumnIndex(DEFINITION_CODE)));
                entity.setDefinitionName(cursor.getString(cursor.getColumnIndex(DEFINITION_NAME)));
                entity.setPath(cursor.getString(cursor.getColumnIndex(PATH)));
                list.add(entity);
            }
        } catch (Exception e) {
            throw new FSDbException(e.getMessage(), e);
        } finally {
            // cursor stays null if query itself threw, so it is only closed when it was opened.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Goes through update, which also stamps update_tm; a record id that matches no row changes
     * nothing.
     */
    public void updateState(int recordID, int state) throws FSDbException {
        ContentValues values = new ContentValues();
        values.put(DOWNLOAD_STATE, state);
        update(recordID, values);
    }

    public void updatePath(int recordID, String path) throws FSDbException {
        ContentValues values = new ContentValues();
        values.put(PATH, nonNull(path));
        update(recordID, values);
    }

    /**
     * Adds update_tm to the caller's ContentValues, so each caller passes a fresh instance; the
     * where clause matches the single row with that record id.
     */
    private void update(int recordID, ContentValues values) throws FSDbException {
        try {
            values.put(UPDATE_TM, System.currentTimeMillis() / 1000);
            super.update(TABLE_NAME, values, RECORD_ID + "=?", new String[]{String.valueOf(recordID)});
        } catch (Exception e) {
            throw new FSDbException(e.getMessage(), e);
        }
    }

    /**
     * Removes the one row with this record id; an unknown id deletes no row.
     */
    public void delete(int recordID) throws FSDbException {
        try {
            super.delete(TABLE_NAME, RECORD_ID + "=?", new String[]{String.valueOf(recordID)});
        } catch (Exception e) {
            throw new FSDbException(e.getMessage(), e);
        }
    }

    /**
     * A null where clause removes every row in the table.
     */
    public void deleteAll() throws FSDbException {
        try {
            super.delete(TABLE_NAME, null, null);
        } catch (Exception e) {
            throw new FSDbException(e.getMessage(), e);
        }
    }
}
