package com.obrilor.video.util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Finds resources by name in an R class.
 */
public class FSResources {

    /** the id of drawable name in package pkg's R, or 0 */
    public static int findDrawable(String pkg, String name) {
        try {
            return Class.forName(pkg + ".R$drawable").getField(name).getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }

    /** the ids of every field of rClass whose name starts with prefix, ordered by name */
    public static ArrayList<Integer> findResourseList(Class<?> rClass, String prefix) {
        Map<String, Integer> found = new TreeMap<String, Integer>();
        for (Field field : rClass.getFields()) {
            if (field.getName().startsWith(prefix) && field.getType() == int.class) {
                try {
                    found.put(field.getName(), field.getInt(null));
                } catch (IllegalAccessException e) {
                    // not readable: not a resource id
                }
            }
        }
        return new ArrayList<Integer>(found.values());
    }
}
