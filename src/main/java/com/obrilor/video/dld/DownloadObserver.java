package com.obrilor.video.dld;

/**
 * Told by FSDld.notifyObservers that a download changed, on the thread that notifies.
 */
public interface DownloadObserver {
    void onDownloadChanged();
}
