package com.obrilor.video.dld;

import java.io.File;

public class DownloadHelper {

    /**
     * The size in bytes of the downloaded file; 0 if the path is empty or the file is gone.
     */
    public static long getDownloadedFileSize(String path) {
        if (path == null || path.length() == 0) {
            return 0;
        }
        File file = new File(path);
        return file.isFile() ? file.length() : 0;
    }
}
