package com.obrilor.video.util;

public class FSString {

    /** the string, or "" for null */
    public static String wrap(String str) {
        return str == null ? "" : str;
    }
}
