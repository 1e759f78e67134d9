/*
 * Stores app downloads in one table, identifying each row by a single text key built from the
 * app's id and version. Inserts replace a row with the same key. The update and delete helpers
 * rebuild that key to find the row, and select splits it back into id and version.
 */
package com.obrilor.video.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obrilor.video.exception.FSDbException;

import java.util.ArrayList;
import java.util.List;

/**
 * App downloads. The table has no id or version column: a row's unique key is the app's id and
 * version joined by "_", the name the downloaded apk file also gets.
 */
public class FSAppDownloadDao extends FSDao {
    public static final String TABLE_NAME = "fs_appdownload";

    /**
     * Holds "id_version", for example "1001_2.3".
     */
    public static final String KEY = "key";
    public static final String NAME = "name";
    public static final String ICON_URL = "icon_url";
    public static final String DOWNLOAD_URL = "download_url";
    public static final String SIZE = "size";
    public static final String STATE = "state";
    public static final String PATH = "path";
    public static final String PACKAGE_NAME = "package_name";

    public FSAppDownloadDao(SQLiteDatabase db) {
        super(db);
    }

    /**
     * String concatenation turns a null id or version into "null", so key(null, "2") gives
     * "null_2".
     */
    public static String key(String id, String version) {
        return id + "_" + version;
    }

    /**
     * Adds the row, replacing the one with the same id and version.
     */
    public void insert(FSDbAppDownloadEntity app) throws FSDbException {
        try {
            ContentValues values = new ContentValues();
            values.put(KEY, key(app.getId(), app.getVersion()));
            // Null text values become "" to satisfy the "not null" columns.
            values.put(NAME, nonNull(app.getName()));
            values.put(ICON_URL, nonNull(app.getIconURL()));
            values.put(DOWNLOAD_URL, nonNull(app.getDownloadURL()));
            values.put(SIZE, app.getSize());
            values.put(STATE, app.getState());
            values.put(PATH, nonNull(app.getPath()));
            values.put(PACKAGE_NAME, nonNull(app.getPackageName()));
            // A second insert of the same id and version deletes the old row first, so its state,
            // size and path are overwritten, not merged.
            super.replace(TABLE_NAME, values);
        } catch (Exception e) {
            // Any failure, including a constraint violation, comes out as FSDbException with the
            // cause kept.
            throw new FSDbException(e.getMessage(), e);
        }
    }

    public List<FSDbAppDownloadEntity> select() throws FSDbException {
        List<FSDbAppDownloadEntity> list = new ArrayList<FSDbAppDownloadEntity>();
        Cursor cursor = null;
        try {
            // Rows come back in rowid order.
            cursor = super.query(TABLE_NAME, null, null, null, "rowid asc");
            while (cursor.moveToNext()) {
                FSDbAppDownloadEntity entity = new FSDbAppDownloadEntity();
                String key = cursor.getString(cursor.getColumnIndex(KEY));
                // The split is at the last "_", so an id may contain "_" but the version may not.
                // For example, "a_b_3" gives id "a_b" and version "3".
                int split = key.lastIndexOf('_');
                entity.setId(key.substring(0, split));
                entity.setVersion(key.substring(split + 1));
                entity.setName(cursor.getString(cursor.getColumnIndex(NAME)));
                entity.setIconURL(cursor.getString(cursor.getColumnIndex(ICON_URL)));
                entity.setDownloadURL(cursor.getString(cursor.getColumnIndex(DOWNLOAD_URL)));
                entity.setSize(cursor.getLong(cursor.getColumnIndex(SIZE)));
                entity.setState(cursor.getInt(cursor.getColumnIndex(STATE)));
                entity.setPath(cursor.getString(cursor.getColumnIndex(PATH)));
                entity.setPackageName(cursor.getString(cursor.getColumnIndex(PACKAGE_NAME)));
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

    public void updateDownloadURL(String id, String version, String url) throws FSDbException {
        ContentValues values = new ContentValues();
        values.put(DOWNLOAD_URL, nonNull(url));
        // A null URL is stored as "".
        update(id, version, values);
    }

    public void updateState(String id, String version, int state) throws FSDbException {
        ContentValues values = new ContentValues();
        values.put(STATE, state);
        update(id, version, values);
    }

    public void updateSize(String id, String version, long size) throws FSDbException {
        ContentValues values = new ContentValues();
        values.put(SIZE, size);
        update(id, version, values);
    }

    private void update(String id, String version, ContentValues values) throws FSDbException {
        // Only the given columns change. If no row matches the key, nothing is updated and no
        // error is raised.
        try {
            super.update(TABLE_NAME, values, KEY + "=?", new String[]{key(id, version)});
        } catch (Exception e) {
            throw new FSDbException(e.getMessage(), e);
        }
    }

    public void delete(String id, String version) throws FSDbException {
        try {
            // Deleting an id and version with no row is not an error.
            super.delete(TABLE_NAME, KEY + "=?", new String[]{key(id, version)});
        } catch (Exception e) {
            throw new FSDbException(e.getMessage(), e);
        }
    }
}
