/*
 * Process-wide logger that formats typed lines and fans them out: logi, loge, logf and logs each
 * build one line from a one-letter level, the LT name and a millisecond timestamp, write it to
 * logcat through FSLogcat.d, then pass the same line to each registered LogTransmit in the order
 * it was added.
 */
package com.obrilor.video.logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Typed log lines ("[level][type][time] message"), written to logcat and handed to every
 * registered LogTransmit.
 */
public class FSLogger {

    private static final String TAG = "FSLogger";

    /** log types */
    public enum LT {
        ACTION, AD_LOAD_MATERIAL
    }

    /** receives every formatted log line */
    public interface LogTransmit {
        void transmit(String msg);
    }

    private static final FSLogger mInstance = new FSLogger();

    /**
     * A copy-on-write list lets log iterate while another thread adds a transmit; a running loop
     * sees the list as it was when the loop began.
     */
    private final List<LogTransmit> mTransmits = new CopyOnWriteArrayList<LogTransmit>();

    public static FSLogger getInstance() {
        return mInstance;
    }

    public void addLogTransmit(LogTransmit transmit) {
        // Null and an already registered transmit (by equals) are ignored, so each transmit
        // receives every line once.
        if (transmit != null && !mTransmits.contains(transmit)) {
            mTransmits.add(transmit);
        }
    }

    /** information */
    public void logi(LT type, String msg) {
        log("I", type, msg);
    }

    /** error */
    public void loge(LT type, String msg) {
        log("E", type, msg);
    }

    /** failure */
    public void logf(LT type, String msg) {
        log("F", type, msg);
    }

    /** success */
    public void logs(LT type, String msg) {
        log("S", type, msg);
    }

    private void log(String level, LT type, String msg) {
        // SimpleDateFormat is not thread-safe, so a new formatter per call keeps concurrent
        // callers from sharing one.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        // For example loge(LT.ACTION, "x") yields "[E][ACTION][<time>] x"; a null type throws here
        // at type.name().
        String line = "[" + level + "][" + type.name() + "][" + time + "] " + msg;
        FSLogcat.d(TAG, line);
        // An exception from one transmit propagates to the caller, and the transmits after it do
        // not get the line.
        for (LogTransmit transmit : mTransmits) {
            transmit.transmit(line);
        }
    }
}
