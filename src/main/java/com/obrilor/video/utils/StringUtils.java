package com.obrilor.video.utils;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /** the string, or "" for null or the text "null" */
    public static String flagStrNull(String str) {
        return str == null || "null".equals(str) ? "" : str;
    }
}
