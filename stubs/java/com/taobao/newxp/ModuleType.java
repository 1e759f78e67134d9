/* Stand-in for the Taobao (Alimama) exchange ad SDK: only the members the app calls; it has no ad to give. */
package com.taobao.newxp;

public enum ModuleType {
    LARGEIMAGE;

    public static ModuleType parse(String name) {
        for (ModuleType type : values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return LARGEIMAGE;
    }
}
