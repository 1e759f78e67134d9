/*
 * Keeps play history in fs_history, one row per media or video told apart by media_type and
 * media_id, converting rows to and from FSDbHistoryEntity. Full rows go in through insert and
 * update, both built by values(); updatePlayPos then changes only the position, duration and play
 * time. All reads pass through the private select, ordered by play_tm then record_id descending,
 * so find and select(type) both put the most recently played row first. Each failure is rethrown
 * as FSDbException.
 */
package com.obrilor.video.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obrilor.video.exception.FSDbException;

import java.util.ArrayList;
import java.util.List;

/**
 * Watch history, one row per media or video; the latest play comes first.
 */
public class FSHistoryDao extends FSDao {
    public static final String TABLE_NAME = "fs_history";

    public static final String RECORD_ID = "record_id";
    public static final String CHANNEL = "channel";
    public static final String MEDIA_TYPE = "media_type";
    public static final String MEDIA_ID = "media_id";
    public static final String MEDIA_NAME = "media_name";
    public static final String EPISODE_ID = "episode_id";
    public static final String EPISODE_NUM = "episode_num";
    public static final String EPISODE_NAME = "episode_name";
    public static final String PLAY_POS = "play_pos";
    public static final String MEDIA_TIME = "media_time";
    public static final String PLAY_TM = "play_tm";

    public FSHistoryDao(SQLiteDatabase db) {
        super(db);
    }

    public void insert(FSDbHistoryEntity history) throws FSDbException {
        try {
            // values() carries no record_id, so the database assigns it; the new id is not
            // returned here and is only known after reading the row back through find or select.
            super.insert(TABLE_NAME, values(history));
        } catch (Exception e) {
            throw new FSDbException(e.getMessage(), e);
        }
    }

    /**
     * Rewrites the row with the entity's record id.
     */
    public void update(FSDbHistoryEntity history) throws FSDbException {
        try {
            // Writes every column from the entity, including its playTM as set rather than the
            // current time.
            super.update(TABLE_NAME, values(history), RECORD_ID + "=?",
                    new String[]{String.valueOf(history.getRecordID())});
        } catch (Exception e) {
            throw new FSDbException(e.getMessage(), e);
        }
    }

    /**
     * Saves the play position and the duration of a media's episode, given by its number, or of a
     * video when episodeNum is null, and marks it as played now.
     */
    public void updatePlayPos(String type, String mediaID, String episodeNum, int position, int duration)
            throws FSDbException {
        try {
            ContentValues values = new ContentValues();
            values.put(PLAY_POS, position);
            values.put(MEDIA_TIME, duration);
            values.put(PLAY_TM, System.currentTimeMillis() / 1000);
            String where = MEDIA_TYPE + "=? and " + MEDIA_ID + "=?";
            String[] args = new String[]{type, mediaID};
            // With an episode number the where clause gains a third test and args a third value,
            // e.g. ("media", "42", "3"); without one, every row of that type and id is updated.
            if (episodeNum != null) {
                where += " and " + EPISODE_NUM + "=?";
                args = new String[]{type, mediaID, episodeNum};
            }
            // A media that has no history row yet gets none from this call, since update does not
            // insert.
            super.update(TABLE_NAME, values, where, args);
        } catch (Exception e) {
            throw new FSDbException(e.getMessage(), e);
        }
    }

    /**
     * The row of a media or video, or null. A null episodeID matches any episode of the media.
     */
    public FSDbHistoryEntity find(String type, String mediaID, String episodeID) throws FSDbException {
        // Same two-or-three-argument pattern as updatePlayPos, but keyed on episode_id rather than
        // episode_num.
        String where = MEDIA_TYPE + "=? and " + MEDIA_ID + "=?";
        String[] args = new String[]{type, mediaID};
        if (episodeID != null) {
            where += " and " + EPISODE_ID + "=?";
            args = new String[]{type, mediaID, episodeID};
        }
        List<FSDbHistoryEntity> list = select(where, args);
        // Because of the private select's ordering, this is the most recently played match.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The rows of one type, or all rows when type is null.
     */
    public List<FSDbHistoryEntity> select(String type) throws FSDbException {
        if (type == null) {
            // A null where clause and null args select every row.
            return select(null, null);
        }
        return select(MEDIA_TYPE + "=?", new String[]{type});
    }

    private List<FSDbHistoryEntity> select(String where, String[] args) throws FSDbException {
        List<FSDbHistoryEntity> list = new ArrayList<FSDbHistoryEntity>();
        Cursor cursor = null;
        try {
            // play_tm is in seconds, so rows played within the same second are ordered by the
            // newer record id.
            cursor = super.query(TABLE_NAME, null, where, args, PLAY_TM + " desc, " + RECORD_ID + " desc");
            while (cursor.moveToNext()) {
                FSDbHistoryEntity entity = new FSDbHistoryEntity();
                entity.setRecordID(cursor.getInt(cursor.getColumnIndex(RECORD_ID)));
                entity.setChannel(cursor.getString(cursor.getColumnIndex(CHANNEL)));
                entity.setType(cursor.getString(cursor.getColumnIndex(MEDIA_TYPE)));
                entity.setMediaID(cursor.getString(cursor.getColumnIndex(MEDIA_ID)));
                entity.setMediaName(cursor.getString(cursor.getColumnIndex(MEDIA_NAME)));
                entity.setEpisodeID(cursor.getString(cursor.getColumnIndex(EPISODE_ID)));
                entity.setEpisodeNum(cursor.getString(cursor.getColumnIndex(EPISODE_NUM)));
                entity.setEpisodeName(cursor.getString(cursor.getColumnIndex(EPISODE_NAME)));
                entity.setPlayPos(cursor.getInt(cursor.getColumnIndex(PLAY_POS)));
                entity.setMediaTime(cursor.getInt(cursor.getColumnIndex(MEDIA_TIME)));
                entity.setPlayTM(cursor.getLong(cursor.getColumnIndex(PLAY_TM)));
                list.add(entity);
            }
        } catch (Exception e) {
            throw new FSDbException(e.getMessage(), e);
        } finally {
            // cursor stays null when query threw before returning one.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Removes one row by its key; an unknown id deletes nothing.
     */
    public void delete(int recordID) throws FSDbException {
        try {
            super.delete(TABLE_NAME, RECORD_ID + "=?", new String[]{String.valueOf(recordID)});
        } catch (Exception e) {
            throw new FSDbException(e.getMessage(), e);
        }
    }

    /**
     * Deletes the rows of one type, or all rows when type is null.
     */
    public void deleteAll(String type) throws FSDbException {
        try {
            if (type == null) {
                super.delete(TABLE_NAME, null, null);
            } else {
                // Only rows of that type go; e.g. deleting the "video" rows leaves the "media"
                // rows.
                super.delete(TABLE_NAME, MEDIA_TYPE + "=?", new String[]{type});
            }
        } catch (Exception e) {
            throw new FSDbException(e.getMessage(), e);
        }
    }

    /**
     * Shared by insert and update; record_id is left out, so update never changes the key.
     */
    private static ContentValues values(FSDbHistoryEntity history) {
        ContentValues values = new ContentValues();
        values.put(CHANNEL, nonNull(history.getChannel()));
        // media_type and media_id are written as given, while the other text columns go through
        // nonNull.
        values.put(MEDIA_TYPE, history.getType());
        values.put(MEDIA_ID, history.getMediaID());
        values.put(MEDIA_NAME, nonNull(history.getMediaName()));
        values.put(EPISODE_ID, nonNull(history.getEpisodeID()));
        values.put(EPISODE_NUM, nonNull(history.getEpisodeNum()));
        values.put(EPISODE_NAME, nonNull(history.getEpisodeName()));
        values.put(PLAY_POS, history.getPlayPos());
        values.put(MEDIA_TIME, history.getMediaTime());
        // Taken from the entity, so the caller sets the play time before insert or update.
        values.put(PLAY_TM, history.getPlayTM());
        return values;
    }
}
