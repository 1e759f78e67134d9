/*
 * One helper that checks free disk space before task data is written.
 */
package com.obrilor.video.mobile.p2p;

import java.io.File;

/**
 * p2p任务的工具方法
 */
public class P2PUtils {

    /**
     * path所在的磁盘是否还有size字节的可用空间。path可以还不存在，此时看它最近的已存在的上级目录
     */
    public static boolean isSpaceAvailable(String path, long size) {
        File dir = new File(path);
        // Walks up to the nearest existing directory: for /a/b/c with only /a present it measures
        // /a; a relative path with no existing ancestor gives false, and a size of 0 passes once a
        // directory is found.
        while (dir != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        return dir != null && dir.getUsableSpace() >= size;
    }
}
