/*
 * Singleton owning two daemon worker threads for the app's background tasks. submit runs a task
 * when a thread is free, and submitDelay runs it after the given milliseconds; both return a
 * Future the caller can cancel.
 */
package com.obrilor.video.task;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The app's background worker threads.
 */
public class FSExecutor {

    private static final FSExecutor mInstance = new FSExecutor();

    /**
     * Daemon threads do not keep the process's JVM alive, and both threads carry the same name.
     */
    private final ScheduledExecutorService mExecutor = Executors.newScheduledThreadPool(2, r -> {
        Thread thread = new Thread(r, "FSExecutor");
        thread.setDaemon(true);
        return thread;
    });

    public static FSExecutor getInstance() {
        return mInstance;
    }

    public Future<?> submit(Runnable task) {
        return mExecutor.submit(task);
    }

    public Future<?> submitDelay(Runnable task, long delayMs) {
        return mExecutor.schedule(task, delayMs, TimeUnit.MILLISECONDS);
    }
}
