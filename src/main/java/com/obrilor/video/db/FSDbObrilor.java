/*
 * Creates and upgrades the schema of obrilor.db: nine tables holding push history, watch history,
 * favorites, app downloads, video downloads, cookies, local videos, live orders and channels.
 * SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the stored version is lower
 * than DB_VERSION. Both hooks run the same create-if-not-exists statements, and onUpgrade then
 * passes the database to FSDbUpgrade. Exceptions in either hook are logged and not rethrown.
 */
package com.obrilor.video.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obrilor.video.logger.FSLogcat;

/**
 * Opens obrilor.db at schema version 12; one instance is shared by every DAO that FSDbImpl opens.
 */
public class FSDbObrilor extends SQLiteOpenHelper {
    /**
     * Log tag for the error messages from onCreate and onUpgrade.
     */
    private static final String TAG = "FSDbObrilor";
    /**
     * File name in the app's database directory; changing it makes the helper start from a new,
     * empty file.
     */
    private static final String DB_NAME = "obrilor.db";
    /**
     * Version stored in the database file; raising it makes SQLiteOpenHelper call onUpgrade on
     * existing installs.
     */
    private static final int DB_VERSION = 12;
    /**
     * Kept only to hand to FSDbUpgrade during onUpgrade.
     */
    private Context mContext;

    public FSDbObrilor(Context context) {
        // A null CursorFactory gives queries the default cursor type. No file is opened here; that
        // waits for the first getReadableDatabase or getWritableDatabase call.
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // One try covers all nine statements, so the first one that throws skips every statement
        // after it; this order decides which tables exist after a partial failure.
        try {
            db.execSQL(SQL_CREATE_TABLE_PUSH);
            db.execSQL(SQL_CREATE_TABLE_HISTORY);
            db.execSQL(SQL_CREATE_TABLE_FAVORITE);
            db.execSQL(SQL_CREATE_TABLE_APP_DOWNLOAD);
            db.execSQL(SQL_CREATE_TABLE_DOWNLOAD);
            db.execSQL(SQL_CREATE_TABLE_COOKIE);
            db.execSQL(SQL_CREATE_TABLE_LOCAL_VIDEO);
            db.execSQL(SQL_CREATE_TABLE_LIVE_ORDER);
            // Written inline rather than as a constant, so it has to be kept matching the copy in
            // onUpgrade for new and upgraded installs to get the same columns. Every column except
            // the id has a default, so inserts may leave any of them out.
            db.execSQL("create table if not exists fs_channel(record_id integer primary key autoincrement,order_id integer not null default 0,selected boolean default 0,create_tm bigint not null default 0,channel_name varchar(512) not null default '',channel_template varchar(512) not null default '',channel_code varchar(64) not null default '',channel_id varchar(64) not null default '',channel_url  varchar(512) not null default '',channel_icon1 varchar(512) not null default '',channel_icon2 varchar(512) not null default '',channel_icon3 varchar(512) not null default '',channel_icon4 varchar(512) not null default '');");
        } catch (Exception e) {
            // Because the exception is swallowed, SQLiteOpenHelper still commits and records
            // DB_VERSION, and onCreate does not run again for this file on the next open.
            FSLogcat.e(TAG, "Error in onCreate !");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // newVersion is always the DB_VERSION passed to the constructor, so this case always
        // matches. Any older version, for example 5 or 11, takes this same path to 12. Because the
        // statements use if not exists, tables that already exist keep their rows and columns, and
        // only absent tables are created.
        switch (newVersion) {
            case DB_VERSION:
                try {
                    db.execSQL(SQL_CREATE_TABLE_PUSH);
                    db.execSQL(SQL_CREATE_TABLE_HISTORY);
                    db.execSQL(SQL_CREATE_TABLE_FAVORITE);
                    db.execSQL(SQL_CREATE_TABLE_APP_DOWNLOAD);
                    db.execSQL(SQL_CREATE_TABLE_DOWNLOAD);
                    db.execSQL(SQL_CREATE_TABLE_COOKIE);
                    db.execSQL(SQL_CREATE_TABLE_LOCAL_VIDEO);
                    db.execSQL(SQL_CREATE_TABLE_LIVE_ORDER);
                    db.execSQL("create table if not exists fs_channel(record_id integer primary key autoincrement,order_id integer not null default 0,selected boolean default 0,create_tm bigint not null default 0,channel_name varchar(512) not null default '',channel_template varchar(512) not null default '',channel_code varchar(64) not null default '',channel_id varchar(64) not null default '',channel_url  varchar(512) not null default '',channel_icon1 varchar(512) not null default '',channel_icon2 varchar(512) not null default '',channel_icon3 varchar(512) not null default '',channel_icon4 varchar(512) not null default '');");

                    // Reached only when all nine create statements succeed, since an earlier
                    // failure jumps to the catch. A failure inside FSDbUpgrade is caught by the
                    // same handler and only logged.
                    FSDbUpgrade fsDbUpgrade = new FSDbUpgrade(db, mContext);
                    fsDbUpgrade.upgradeDbData();
                } catch (Exception e) {
                    FSLogcat.e(TAG, "Error in onUpgrade !");
                }
                break;
        }
    }


    /**
     * message_id has no default, so every insert into fs_push_history must supply it.
     */
    private static final String SQL_CREATE_TABLE_PUSH = "create table if not exists fs_push_history(record_id            integer primary key autoincrement,message_id           integer not null,push_time            bigint not null default 0);";

    /**
     * media_type and media_id have no default and must be given on insert. play_pos and media_time
     * are integers defaulting to 0, and play_tm is a bigint. Tab characters inside the string are
     * plain whitespace to SQLite.
     */
    private static final String SQL_CREATE_TABLE_HISTORY = "create table if not exists fs_history(record_id            integer primary key autoincrement,channel           \t  varchar(32) not null default '',media_type           varchar(16) not null,media_id             varchar(32) not null,media_name           varchar(32) not null default '',episode_id           varchar(32) not null default '',episode_num          varchar(32) not null default '',episode_name         varchar(32) not null default '',poster               varchar(512) not null default '',still                varchar(512) not null default '',director             varchar(512) not null default '',actor                varchar(512) not null default '',category             varchar(32) not null default '',area           \t  varchar(32) not null default '',release_date         varchar(32) not null default '',score                varchar(8) not null default '',aword                varchar(512) not null default '',play_pos             integer not null default 0,media_time           integer not null default 0,add_state            integer not null default 0,play_tm              bigint not null default 0);";

    /**
     * isend defaults to the text '1' and check_flag to the text '0', not to numbers. media_type
     * and media_id must be supplied.
     */
    private static final String SQL_CREATE_TABLE_FAVORITE = "create table if not exists fs_favorite(record_id            integer primary key autoincrement,channel           \t  varchar(32) not null default '',media_type           varchar(16) not null,media_id             varchar(32) not null,media_name           varchar(32) not null default '',poster               varchar(512) not null default '',still                varchar(512) not null default '',director             varchar(512) not null default '',actor                varchar(512) not null default '',category             varchar(32) not null default '',area                 varchar(32) not null default '',release_date         varchar(32) not null default '',score                varchar(8) not null default '',aword                varchar(512) not null default '',update_info          varchar(32) not null default '',isend\t\t\t\t  varchar(8) not null default '1',check_flag           varchar(8) not null default '0',add_state            integer not null default 0,create_tm            bigint not null default 0);";

    /**
     * fs_appdownload has no record_id. key is UNIQUE, so inserting a second row with the same key
     * fails, while rows with a null key do not conflict, because SQLite treats NULLs as distinct.
     */
    private static final String SQL_CREATE_TABLE_APP_DOWNLOAD = "create table if not exists fs_appdownload(key            \t    varchar(128) UNIQUE,name             \tvarchar(64) not null default '',icon_url            varchar(128) not null default '',download_url        varchar(128) not null default '',md5            \t\tvarchar(64) not null default '',size             \tbigint not null default 0,state           \tinteger not null default 0,path           \t\tvarchar(64) not null default '',package_name        varchar(64) not null default '',detail_url          varchar(128) not null default '');";

    /**
     * media_id and episode_num are the required columns, and definition_code defaults to 'sd'.
     */
    private static final String SQL_CREATE_TABLE_DOWNLOAD = "create table if not exists fs_download(record_id            integer primary key autoincrement,infohash             varchar(64) not null default '',channel           \t  varchar(32) not null default '',media_id             varchar(32) not null,media_name           varchar(32) not null default '',episode_id           varchar(32) not null default '',episode_num          varchar(32) not null,episode_name         varchar(32) not null default '',file_size            bigint not null default 0,poster               varchar(512) not null default'',still                varchar(512) not null default '',director             varchar(512) not null default '',actor                varchar(512) not null default '',category             varchar(32) not null default '',area            \t  varchar(32) not null default '',release_date         varchar(32) not null default '',score                varchar(8) not null default '',aword                varchar(512) not null default '',download_state       integer not null default 0,add_state            integer not null default 0,definition_code      varchar(32) not null default 'sd',definition_name      varchar(32) not null default '',path            \t  varchar(512) not null default '',update_tm            bigint not null default 0,create_tm            bigint not null default 0);";

    /**
     * Apart from the autoincrement id, value is the only column without a default. httponly
     * defaults to 1, while discard and secure default to 0.
     */
    private static final String SQL_CREATE_TABLE_COOKIE = "create table if not exists fs_cookie(record_id            integer primary key autoincrement,uri             \t varchar(128) not null default '',domain             \t varchar(128) not null default '',name           \t \t varchar(64) not null default '',value            \t varchar(512) not null,path           \t\t varchar(64) not null default '',expires           \t bigint not null default 0,discard          \t boolean default 0,secure         \t\t boolean default 0,version              integer not null default 0,comment              varchar(64) not null default'',commenturl           varchar(64) not null default '',httponly             boolean default 1,portlist             varchar(64) not null default '',create_tm            bigint not null default 0);";
    /**
     * name, path and thumbnail have no default. The type name long contains none of SQLite's
     * affinity keywords, so size, play_tm and duration get numeric affinity.
     */
    private static final String SQL_CREATE_TABLE_LOCAL_VIDEO = "create table if not exists fs_local_video(record_id            integer primary key autoincrement,name             \t varchar(128) not null,path             \t varchar(512) not null,thumbnail            varchar(128) not null,size           \t \t long not null default 0,play_tm            \t long not null default 0,duration\t\t\t long not null default 0);";

    /**
     * epg_id, time and live_id are required. timestamp and endtimestamp use the long type name and
     * so have numeric affinity, while update_tm and create_tm are bigint.
     */
    private static final String SQL_CREATE_TABLE_LIVE_ORDER = "create table if not exists fs_live_order(record_id            integer primary key autoincrement,epg_id             \t varchar(128) not null,name             \t varchar(512) not null default '',time                 varchar(64) not null,timestamp            long not null default 0,endtimestamp         long not null default 0,live_id            \t varchar(64) not null,tv\t\t\t \t\t varchar(64) not null default '',update_tm            bigint not null default 0,create_tm            bigint not null default 0);";

}
