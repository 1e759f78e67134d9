/* Stand-in for the Taobao (Alimama) exchange ad SDK: only the members the app calls; it has no ad to give. */
package com.taobao.newxp.common;

import android.content.Context;

public class AlimmContext {
    private static final AlimmContext mContext = new AlimmContext();

    public static AlimmContext getAliContext() {
        return mContext;
    }

    public void init(Context context) {
    }
}
