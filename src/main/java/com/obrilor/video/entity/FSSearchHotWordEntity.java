/*
 * Carries the hot search words as plain strings; keys has no initializer, so getKeys returns null
 * until filled.
 */
package com.obrilor.video.entity;

import java.util.ArrayList;
import java.util.List;

/** The hot search words. */
public class FSSearchHotWordEntity extends FSBaseEntity {
    private static final long serialVersionUID = 1L;
    private ArrayList<String> keys;

    public List<String> getKeys() {
        return keys;
    }
}
