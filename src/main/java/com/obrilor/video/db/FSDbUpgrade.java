package com.obrilor.video.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Brings the tables of an older install up to the current layout. FSDbObrilor.onUpgrade runs the
 * create statements first, and "if not exists" leaves a table that is already there with its old
 * columns; this adds each column that the current layout has and the old table lacks, so the
 * DAOs find every column they read. The current layout is taken from a scratch in-memory
 * database that FSDbObrilor.onCreate fills.
 */
public class FSDbUpgrade {

    private SQLiteDatabase mDb;
    private Context mContext;

    public FSDbUpgrade(SQLiteDatabase db, Context context) {
        mDb = db;
        mContext = context;
    }

    public void upgradeDbData() {
        SQLiteDatabase current = SQLiteDatabase.create(null);
        try {
            new FSDbObrilor(mContext).onCreate(current);
            for (String table : tables(current)) {
                List<String> old = columns(mDb, table);
                Cursor cursor = current.rawQuery("pragma table_info(\"" + table + "\")", null);
                try {
                    while (cursor.moveToNext()) {
                        String name = cursor.getString(cursor.getColumnIndex("name"));
                        // A primary key cannot be added to an existing table.
                        if (!old.contains(name) && cursor.getInt(cursor.getColumnIndex("pk")) == 0) {
                            mDb.execSQL("alter table \"" + table + "\" add column " + definition(cursor));
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        } finally {
            current.close();
        }
    }

    private static List<String> tables(SQLiteDatabase db) {
        List<String> list = new ArrayList<String>();
        Cursor cursor = db.rawQuery("select name from sqlite_master where type = ? and name like ?",
                new String[]{"table", "fs_%"});
        try {
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static List<String> columns(SQLiteDatabase db, String table) {
        List<String> list = new ArrayList<String>();
        Cursor cursor = db.rawQuery("pragma table_info(\"" + table + "\")", null);
        try {
            while (cursor.moveToNext()) {
                list.add(cursor.getString(cursor.getColumnIndex("name")));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * The column as "add column" takes it. A "not null" column keeps that constraint only when it
     * has a default, which the rows already in the table then get.
     */
    private static String definition(Cursor column) {
        String sql = column.getString(column.getColumnIndex("name")) + " "
                + column.getString(column.getColumnIndex("type"));
        String def = column.getString(column.getColumnIndex("dflt_value"));
        if (def != null) {
            if (column.getInt(column.getColumnIndex("notnull")) == 1) {
                sql += " not null";
            }
            sql += " default " + def;
        }
        return sql;
    }
}
