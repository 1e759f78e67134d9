package com.obrilor.video.utils;

import java.util.List;

public class ListUtil {

    /** adds every item of src to dst; either may be null */
    public static <T> void addList(List<T> dst, List<? extends T> src) {
        if (dst != null && src != null) {
            dst.addAll(src);
        }
    }
}
