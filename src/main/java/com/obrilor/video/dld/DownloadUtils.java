package com.obrilor.video.dld;

import java.util.Locale;

/**
 * Sizes for display, in MB with one decimal: 1572864 bytes gives "1.5".
 */
public class DownloadUtils {

    public static String getDownloadedSize(long size) {
        return toMB(size);
    }

    public static String getTotalSize(long size) {
        return toMB(size);
    }

    private static String toMB(long size) {
        return String.format(Locale.US, "%.1f", size / (1024f * 1024f));
    }
}
