/*
 * Hands out DAO objects for each table over one shared SQLite helper. init builds the helper, open
 * maps a Dao enum value to a new DAO wrapping the helper's writable database, and destroy closes
 * the helper. Calls are expected in that order: init once, open as often as needed, then destroy.
 */
package com.obrilor.video.db;

import android.content.Context;

/**
 * The FSDb implementation backed by FSDbObrilor.
 */
public class FSDbImpl extends FSDb {

    /**
     * Created in init and closed in destroy; every DAO returned by open wraps a database taken
     * from this one helper.
     */
    private FSDbObrilor dbObrilor;

    /**
     * Must run before open. Until it does, dbObrilor is null.
     */
    @Override
    public void init(Context context) {
        dbObrilor = new FSDbObrilor(context);
    }

    @Override
    public FSDao open(FSDao.Dao dao) {
        FSDao ret = null;
        // Each call builds a fresh DAO object; a Dao value with no case here leaves ret null, and
        // a null dao makes the switch throw NullPointerException.
        switch (dao) {
            case PUSH:
                // The first getWritableDatabase call opens or creates obrilor.db, and that is when
                // onCreate or onUpgrade runs.
                ret = new FSPushDao(dbObrilor.getWritableDatabase());
                break;
            case DOWNLOAD:
                ret = new FSDownloadDao(dbObrilor.getWritableDatabase());
                break;
            case FAVORITE:
                ret = new FSFavoriteDao(dbObrilor.getWritableDatabase());
                break;
            case HISTORY:
                ret = new FSHistoryDao(dbObrilor.getWritableDatabase());
                break;
            case APP_DOWNLOAD:
                ret = new FSAppDownloadDao(dbObrilor.getWritableDatabase());
                break;
            case COOKIE:
                ret = new FSCookieDao(dbObrilor.getWritableDatabase());
                break;
            case LOCAL_VIDEO:
                ret = new FSLocalVideoDao(dbObrilor.getWritableDatabase());
                break;
            case LIVE_ORDER:
                ret = new FSLiveOrderDao(dbObrilor.getWritableDatabase());
                break;
            case CHANNEL:
                ret = new FSChannelDao(dbObrilor.getWritableDatabase());
                break;
        }
        return ret;
    }

    @Override
    public void destroy() {
        // The null check lets destroy run even when init never did.
        if (dbObrilor != null) {
            dbObrilor.close();
        }
    }
}
