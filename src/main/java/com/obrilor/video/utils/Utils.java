package com.obrilor.video.utils;

import java.util.Collection;
import java.util.Map;

public class Utils {

    public static boolean isEmptyArray(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isEmptyMap(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
