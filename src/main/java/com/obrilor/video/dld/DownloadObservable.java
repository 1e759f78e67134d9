package com.obrilor.video.dld;

import java.util.Observable;

/**
 * Tells the screens outside the download manager (the personal tab's badge) that the downloads
 * changed.
 */
public class DownloadObservable extends Observable {

    private static final DownloadObservable instance = new DownloadObservable();

    public static DownloadObservable getInstance() {
        return instance;
    }

    @Override
    public void notifyObservers() {
        // Observable notifies only once changed is set.
        setChanged();
        super.notifyObservers();
    }
}
