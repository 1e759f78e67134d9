/* Stand-in for the Taobao (Alimama) exchange ad SDK: only the members the app calls; it has no ad to give. */
package com.taobao.newxp.net;

import com.taobao.newxp.Promoter;

import org.json.JSONObject;

import java.util.Collection;

public class PromoterParser<T> {
    public int parse(T reqEntity, Collection<? extends Promoter> result, Class<? extends Promoter> type, JSONObject object) {
        return 0;
    }
}
