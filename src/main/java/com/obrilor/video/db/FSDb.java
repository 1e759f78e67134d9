package com.obrilor.video.db;

import android.content.Context;

/**
 * The local database. init() must run before open(); destroy() closes it.
 */
public abstract class FSDb {

    private static FSDb instance = null;

    public static synchronized FSDb getInstance() {
        if (instance == null) {
            instance = new FSDbImpl();
        }
        return instance;
    }

    public abstract void init(Context context);

    /**
     * Returns the DAO for the given table, over the shared database.
     */
    public abstract FSDao open(FSDao.Dao dao);

    public abstract void destroy();
}
