package com.obrilor.video.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base of every DAO: holds the shared database and the helpers the DAOs run their SQL through.
 * New statements take their values as bound arguments; quote() serves the statements that build
 * their values into the text.
 */
public abstract class FSDao {

    /**
     * One value per DAO that FSDb.open() can return.
     */
    public enum Dao {
        PUSH, DOWNLOAD, FAVORITE, HISTORY, APP_DOWNLOAD, COOKIE, LOCAL_VIDEO, LIVE_ORDER, CHANNEL
    }

    private SQLiteDatabase mDb;

    public FSDao(SQLiteDatabase db) {
        mDb = db;
    }

    protected void execute(String sql) {
        mDb.execSQL(sql);
    }

    protected Cursor query(String sql) {
        return mDb.rawQuery(sql, null);
    }

    protected Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String orderBy) {
        return mDb.query(table, columns, selection, selectionArgs, null, null, orderBy);
    }

    protected long insert(String table, ContentValues values) {
        return mDb.insertOrThrow(table, null, values);
    }

    /**
     * Inserts the row, first deleting any row that has the same unique key.
     */
    protected long replace(String table, ContentValues values) {
        return mDb.replaceOrThrow(table, null, values);
    }

    protected int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return mDb.update(table, values, whereClause, whereArgs);
    }

    protected int delete(String table, String whereClause, String[] whereArgs) {
        return mDb.delete(table, whereClause, whereArgs);
    }

    protected long count(String table, String selection, String[] selectionArgs) {
        return DatabaseUtils.queryNumEntries(mDb, table, selection, selectionArgs);
    }

    /**
     * An SQL string literal: the value in single quotes, with inner quotes doubled. A null value
     * gives the empty string, since the text columns are "not null".
     */
    protected String quote(String value) {
        return DatabaseUtils.sqlEscapeString(nonNull(value));
    }

    /**
     * The value for a "not null default ''" column: an explicit null would fail the constraint.
     */
    protected static String nonNull(String value) {
        return value == null ? "" : value;
    }

    protected void beginTransaction() {
        mDb.beginTransaction();
    }

    protected void setTransactionSuccessful() {
        mDb.setTransactionSuccessful();
    }

    protected void endTransaction() {
        mDb.endTransaction();
    }
}
