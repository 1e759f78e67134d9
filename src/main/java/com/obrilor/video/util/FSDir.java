package com.obrilor.video.util;

import java.io.File;

public class FSDir {

    /** makes the directory and its parents; true if it exists afterwards */
    public static boolean createDirs(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }
}
